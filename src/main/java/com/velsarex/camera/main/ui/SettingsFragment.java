package com.velsarex.camera.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.base.common.media.AppLinkSender;
import com.base.common.media.RateDialogs;
import com.velsarex.camera.R;
import com.velsarex.camera.main.feedback.FeedBackMoreActivity;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.privacy.HelpActivity;
import com.velsarex.camera.main.service.NotificationJobService;
import com.velsarex.camera.main.service.NotificationService;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;
import com.velsarex.camera.main.util.ScreenUtils;
import com.velsarex.camera.main.util.TextureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the camera. Picture sizes are probed once per process and kept in static
 * fields, so later instances rebuild the resolution lists without opening a camera again.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Wall-clock time of the last accepted click. Several link-style preferences share it, so they
     * form one 500 ms debounce window together.
     */
    private long lastClickTime;
    /**
     * Taken from the "isCollageMode" argument. When true, both resolution lists are disabled and
     * their summary shows a fixed collage text instead of the chosen size.
     */
    private boolean collageMode;

    /**
     * Null until a camera has been opened successfully. Shared by every instance of this fragment
     * in the process.
     */
    private static List<Camera.Size> rearPictureSizes;
    private static List<Camera.Size> frontPictureSizes;
    /**
     * Every loadCameraSizes call overwrites this, so the camera probed last decides its value. It
     * stays false when no camera could be opened, and then the face detection switch is removed.
     */
    private static boolean faceDetectionSupported;

    private ListPreference rearResolutionPref;
    private ListPreference frontResolutionPref;
    private ListPreference rearVideoSizePref;
    private ListPreference frontVideoSizePref;

    /**
     * Builds the whole screen: picks the layout, seeds summaries from stored values, wires
     * listeners and fills the resolution and video size lists. Every key looked up here must exist
     * in both preference layouts, or the first call on a missing one throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An arguments bundle is required; without one the next line throws.
        final Bundle extras = getArguments();
        collageMode = extras.getBoolean("isCollageMode", false);

        // From Lollipop on, small and normal screens use the regular layout. Large and xlarge
        // screens, and all older releases, use the 4_x layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Size classes are ordered values, so ">= LARGE" also matches xlarge.
            boolean isLayoutLarge = (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (!isLayoutLarge) {
                addPreferencesFromResource(R.xml.preferences);
            } else {
                addPreferencesFromResource(R.xml.preferences_4_x);
            }
        } else {
            addPreferencesFromResource(R.xml.preferences_4_x);
        }

        final ListPreference longPressPreference = (ListPreference) findPreference("preference_long_press");

        // A summary is only set when a value is stored. On first run, or for a stored value not
        // listed below, the summary from the layout stays as it is.
        final String longPressValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_long_press", null);
        if (longPressValue != null) {
            if(longPressValue.equals("long_press_record_video")) {
                longPressPreference.setSummary(getResources().getString(R.string.preference_long_press_record_video));
            } else if(longPressValue.equals("long_press_take_pictures")) {
                longPressPreference.setSummary(getResources().getString(R.string.preference_long_press_take_pictures));
            }
        }

        // Returning true lets the new value be persisted. The value keys must match the ones used
        // for the initial summary above.
        longPressPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if(value !=null) {
                    if (value.equals("long_press_record_video")) {
                        preference.setSummary(getResources().getString(R.string.preference_long_press_record_video));
                        // Analytics labels are literal text and do not follow the localized
                        // summary.
                        AnalyticsTracker.logEvent(getActivity(), "set_click_long_press", "Record video");
                    } else if (value.equals("long_press_take_pictures")) {
                        preference.setSummary(getResources().getString(R.string.preference_long_press_take_pictures));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_long_press", "Take pictures");
                    }
                }

                return true;
            }
        });

        final ListPreference defaultCameraPreference = (ListPreference) findPreference("preference_default_camera");

        final String defaultCameraValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_default_camera", null);
        if (defaultCameraValue != null) {
            if(defaultCameraValue.equals("default_rear_camera")) {
                defaultCameraPreference.setSummary(getResources().getString(R.string.preference_rear_camera));
            } else if(defaultCameraValue.equals("default_front_camera")) {
                defaultCameraPreference.setSummary(getResources().getString(R.string.preference_front_camera));
            }
        }

        defaultCameraPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if(value !=null) {
                    if (value.equals("default_rear_camera")) {
                        preference.setSummary(getResources().getString(R.string.preference_rear_camera));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_defaultcam_para", "Rear camera");
                    } else if (value.equals("default_front_camera")) {
                        preference.setSummary(getResources().getString(R.string.preference_front_camera));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_defaultcam_para", "Front camera");
                    }
                }

                return true;
            }
        });

        // Preference runs its own onClick, which opens the list dialog, before calling this
        // listener. Returning true only stops the click from going further up the preference tree.
        defaultCameraPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        final ListPreference dateStampFormatPreference = (ListPreference) findPreference("preference_stamp_dateformat");


        final String dateStampValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_stamp_dateformat", null);
        if (dateStampValue != null) {
            if (dateStampValue.equals("preference_stamp_dateformat_default")) {
                dateStampFormatPreference.setSummary(getResources().getString(R.string.preference_default));
            } else if (dateStampValue.equals("preference_stamp_dateformat_yyyymmdd")) {
                // These date patterns are shown as literal text and are not localized.
                dateStampFormatPreference.setSummary("yyyy/mm/dd");
            } else if (dateStampValue.equals("preference_stamp_dateformat_ddmmyyyy")) {
                dateStampFormatPreference.setSummary("dd/mm/yyyy");
            } else if (dateStampValue.equals("preference_stamp_dateformat_mmddyyyy")) {
                dateStampFormatPreference.setSummary("mm/dd/yyyy");
            } else if (dateStampValue.equals("preference_stamp_dateformat_none")) {
                dateStampFormatPreference.setSummary(getResources().getString(R.string.preference_none));
            }
        }

        dateStampFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if(value != null) {
                    if (value.equals("preference_stamp_dateformat_default")) {
                        preference.setSummary(getResources().getString(R.string.preference_default));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_datestamp_para", "Default");
                    } else if (value.equals("preference_stamp_dateformat_yyyymmdd")) {
                        preference.setSummary("yyyy/mm/dd");
                        AnalyticsTracker.logEvent(getActivity(), "set_click_datestamp_para", "yyyy/mm/dd");
                    } else if (value.equals("preference_stamp_dateformat_ddmmyyyy")) {
                        preference.setSummary("dd/mm/yyyy");
                        AnalyticsTracker.logEvent(getActivity(), "set_click_datestamp_para", "dd/mm/yyyy");
                    } else if (value.equals("preference_stamp_dateformat_mmddyyyy")) {
                        preference.setSummary("mm/dd/yyyy");
                        AnalyticsTracker.logEvent(getActivity(), "set_click_datestamp_para", "mm/dd/yyyy");
                    } else if (value.equals("preference_stamp_dateformat_none")) {
                        preference.setSummary(getResources().getString(R.string.preference_none));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_datestamp_para", "None");
                    }
                }

                return true;
            }
        });

        dateStampFormatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        final ListPreference timeStampFormatPreference = (ListPreference) findPreference("preference_stamp_timeformat");

        final String timeStampValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_stamp_timeformat", null);
        if (timeStampValue != null) {
            if (timeStampValue.equals("preference_stamp_timeformat_default")) {
                timeStampFormatPreference.setSummary(getResources().getString(R.string.preference_default));
            } else if (timeStampValue.equals("preference_stamp_timeformat_12hour")) {
                timeStampFormatPreference.setSummary(getResources().getString(R.string.preference_12_hour));
            } else if (timeStampValue.equals("preference_stamp_timeformat_24hour")) {
                timeStampFormatPreference.setSummary(getResources().getString(R.string.preference_24_hour));
            } else if (timeStampValue.equals("preference_stamp_timeformat_none")) {
                timeStampFormatPreference.setSummary(getResources().getString(R.string.preference_none));
            }
        }

        timeStampFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if(value != null) {
                    if (value.equals("preference_stamp_timeformat_default")) {
                        preference.setSummary(getResources().getString(R.string.preference_default));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_timestamp_para", "Default");
                    } else if (value.equals("preference_stamp_timeformat_12hour")) {
                        preference.setSummary(getResources().getString(R.string.preference_12_hour));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_timestamp_para", "12 hour");
                    } else if (value.equals("preference_stamp_timeformat_24hour")) {
                        preference.setSummary(getResources().getString(R.string.preference_24_hour));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_timestamp_para", "24 hour");
                    } else if (value.equals("preference_stamp_timeformat_none")) {
                        preference.setSummary(getResources().getString(R.string.preference_none));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_timestamp_para", "None");
                    }
                }


                return true;
            }
        });

        timeStampFormatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        final ListPreference volumePreference = (ListPreference) findPreference("preference_volume");

        final String volumeValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_volume", null);
        if (volumeValue != null) {
            if (volumeValue.equals("volume_take_pictures")) {
                volumePreference.setSummary(getResources().getString(R.string.preference_take_pictures));
            } else if (volumeValue.equals("volume_record_video")) {
                volumePreference.setSummary(getResources().getString(R.string.preference_record_video));
            } else if (volumeValue.equals("volume_zoom")) {
                volumePreference.setSummary(getResources().getString(R.string.preference_zoom));
            } else if (volumeValue.equals("volume_system_volume")) {
                volumePreference.setSummary(getResources().getString(R.string.preference_system_volum));
            }
        }

        volumePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if (value != null) {
                    if (value.equals("volume_take_pictures")) {
                        preference.setSummary(getResources().getString(R.string.preference_take_pictures));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_volumekey_para", "Take pictures");

                    } else if (value.equals("volume_record_video")) {
                        preference.setSummary(getResources().getString(R.string.preference_record_video));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_volumekey_para", "Record video");
                    } else if (value.equals("volume_zoom")) {
                        preference.setSummary(getResources().getString(R.string.preference_zoom));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_volumekey_para", "Zoom");
                    } else if (value.equals("volume_system_volume")) {
                        preference.setSummary(getResources().getString(R.string.preference_system_volum));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_volumekey_para", "System volume");
                    }
                }


                return true;
            }
        });

        volumePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        final ListPreference gridPreference = (ListPreference) findPreference("preference_grid");

        final String gridValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_grid", null);
        if (gridValue != null) {
            if (gridValue.equals("preference_grid_none")) {
                gridPreference.setSummary(getResources().getString(R.string.preference_none));
            } else if (gridValue.equals("preference_grid_3x3")) {
                gridPreference.setSummary("3x3");
            } else if (gridValue.equals("preference_grid_square")) {
                gridPreference.setSummary(getResources().getString(R.string.preference_square));
            }

        }

        gridPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if (value != null) {
                    if (value.equals("preference_grid_none")) {
                        preference.setSummary(getResources().getString(R.string.preference_none));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_grid_para", "None");
                    } else if (value.equals("preference_grid_3x3")) {
                        preference.setSummary("3x3");
                        AnalyticsTracker.logEvent(getActivity(), "set_click_grid_para", "3x3");
                    } else if (value.equals("preference_grid_square")) {
                        preference.setSummary(getResources().getString(R.string.preference_square));
                        AnalyticsTracker.logEvent(getActivity(), "set_click_grid_para", "Square");
                    }
                }

                return true;
            }
        });

        gridPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        final ListPreference timerPreference = (ListPreference) findPreference("preference_timer");

        final String timerValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preference_timer", null);
        if (timerValue != null) {

            // The stored value is shown as is, with the unit string appended. For example, a
            // stored "3" shows "3" followed by that unit.
            timerPreference.setSummary(timerValue + getResources().getString(R.string.preference_unit_s));

        }


        timerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String value = newValue.toString();
                if (value != null) {

                    preference.setSummary(value + getResources().getString(R.string.preference_unit_s));
                    // Analytics gets the raw value followed by a literal "S", for example "3S".
                    AnalyticsTracker.logEvent(getActivity(), "set_click_timer_para", value + "S");

                }

                return true;
            }
        });

        timerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

        final Preference version = (Preference) findPreference("preference_version");
        synchronized (SettingsFragment.class) {
            try {
                version.setSummary("v1.0.0(1)");
            } catch (Exception e) {
            }

        }
        // While the TextureUtils check passes, the click is neither consumed nor debounced.
        // lastClickTime only moves when the package name is sent.
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                long currentClickTime = System.currentTimeMillis();
                // Example: after an accepted click at 10000 ms, clicks are ignored up to and
                // including 10500 ms, because the test is strict.
                if (currentClickTime - lastClickTime > 500) {
                    if (!TextureUtils.isFeatureSupported(com.blankj.utilcode.util.b.a())) {
                        AppLinkSender.openRatePage(getActivity(), getActivity().getPackageName());
                        lastClickTime = System.currentTimeMillis();
                        // Returning false lets the click continue to the preference tree and to
                        // any intent set on the preference.
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        final Preference feedback = (Preference) findPreference("preference_feedback");
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 500) {
                    try {
                        final Intent intent = new Intent(getActivity(), FeedBackMoreActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The activity starts only if it resolves, so a missing target skips the
                        // launch instead of throwing. Any other failure is swallowed.
                        if (getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }catch (Exception e){
                    }
                    // Updated even when the launch was skipped or failed, so retries within 500 ms
                    // are ignored as well.
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        final Preference rate = (Preference) findPreference("preference_rate");
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 500) {
                    // The rate dialog only appears when the check returns false. The debounce
                    // window starts either way.
                    if (!TextureUtils.isFeatureSupported(com.blankj.utilcode.util.b.a())) {
                        RateDialogs.showRateDialog(getActivity());
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        final Preference share = (Preference) findPreference("preference_share");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 500) {
                    // When ClickUtil reports blocked, nothing is shared, but the debounce window
                    // still starts below.
                    boolean isBlocked = ClickUtil.isBlocked(com.blankj.utilcode.util.b.a());
                    if (!isBlocked) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.preference_share_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
                            // A chooser is used, so the user picks a target every time even if a
                            // default handler exists.
                            getActivity().startActivity(Intent.createChooser(intent, getResources().getString(R.string.preference_share)));
                        }catch (Exception ignored) {

                        }

                    }
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }
        });

        final Preference watermarkPreference = findPreference("preference_photo_watermark");
        watermarkPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference zoomLensPreference = findPreference("preference_photo_zoom_lens");
        zoomLensPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference faceDetectionPreference = findPreference("preference_face_detection");
        faceDetectionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference focusShootPreference = findPreference("preference_photo_focus_shoot");
        focusShootPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference zdgPreference = findPreference("preference_straighten");
        zdgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final SwitchPreference reviewPreference = (SwitchPreference) findPreference("preference_review_pictures");
        // Reads from the application context. Default preferences are per package, so this is the
        // same store that getActivity() uses. setChecked persists its value, so a missing key is
        // written as false here.
        final boolean isShowReviewPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_review_pictures", false);
        if (isShowReviewPreferences) {
            reviewPreference.setChecked(true);
        } else {
            reviewPreference.setChecked(false);
        }
        reviewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference mirrorPreference = findPreference("preference_f_camera_mirror");
        mirrorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference soundPreference = findPreference("preference_shutter_sound");
        soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference fcbPreference = findPreference("preference_floating_camera_button");
        fcbPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final Preference slmPreference = findPreference("preference_sleep_mode");
        slmPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final boolean value = (boolean) newValue;
                if (value) {

                }

                return true;
            }
        });

        final SwitchPreference notificationPushPreference = (SwitchPreference) findPreference("preference_notification_push");
        // A missing key reads as false and is written back as false by setChecked.
        final boolean isShowNotificationPush = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_notification_push", false);
        if (isShowNotificationPush) {
            notificationPushPreference.setChecked(true);
        } else {
            notificationPushPreference.setChecked(false);
        }
        notificationPushPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Returns true in every case, so the switch is saved even if starting or stopping
                // the service failed. Errors are caught as well as exceptions.
                final boolean value = (boolean) newValue;
                if (value) {
                    try {
                        // Lollipop and later use the job service, older releases use the plain
                        // service. Start and stop must branch the same way so that the running one
                        // is the one stopped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NotificationJobService.start(CameraApplication.getInstance());
                        } else {
                            NotificationService.start(CameraApplication.getInstance());
                        }
                    } catch (Exception | Error e) {
                    }

                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NotificationJobService.stop(CameraApplication.getInstance());
                        } else {
                            NotificationService.stop(CameraApplication.getInstance());
                        }
                    } catch (Exception | Error e) {
                    }
                }

                return true;
            }
        });

        final Preference privacyPolicy = (Preference) findPreference("preference_privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                long currentClickTime = System.currentTimeMillis();
                // Debounced with the same shared 500 ms window as the other link preferences.
                if (currentClickTime - lastClickTime > 500) {

                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    intent.putExtra("show_or_hide_title", 101);
                    intent.putExtra("switch_webview_select", 205);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, 0);

                    lastClickTime = System.currentTimeMillis();
                }

                return false;
            }
        });


        rearResolutionPref = (ListPreference) findPreference("rear_camera_resolution");
        frontResolutionPref = (ListPreference) findPreference("front_camera_resolution");
        rearVideoSizePref = (ListPreference) findPreference("rear_camera_video_size");
        frontVideoSizePref = (ListPreference) findPreference("front_camera_video_size");


        // Placeholder entries give every list non-null entries and values before probing, because
        // ListPreference cannot open its dialog without them. The resolution lists are replaced
        // only when probing yields sizes. The video size lists are always replaced by resource
        // arrays below.
        String[] arry = new String[]{"1", "2", "3"};
        rearResolutionPref.setEntries(arry);
        rearResolutionPref.setEntryValues(arry);
        rearResolutionPref.setDefaultValue("1");
        frontResolutionPref.setEntries(arry);
        frontResolutionPref.setEntryValues(arry);
        frontResolutionPref.setDefaultValue("1");
        rearVideoSizePref.setEntries(arry);
        rearVideoSizePref.setEntryValues(arry);
        rearVideoSizePref.setDefaultValue("1");
        frontVideoSizePref.setEntries(arry);
        frontVideoSizePref.setEntryValues(arry);
        frontVideoSizePref.setDefaultValue("1");

        // The cameras are probed when nothing is cached or when both cached lists are empty. If
        // either list holds sizes, the cache is reused. A null list for one camera then leaves
        // that camera's placeholders in place.
        if (rearPictureSizes == null && frontPictureSizes == null) {
            // Front is probed first and back last, so faceDetectionSupported reflects the rear
            // camera whenever that one opens.
            loadCameraSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
            loadCameraSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else if (rearPictureSizes != null && rearPictureSizes.size() == 0 && frontPictureSizes != null && frontPictureSizes.size() == 0) {
            loadCameraSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
            loadCameraSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            applyCachedSizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
            applyCachedSizes(Camera.CameraInfo.CAMERA_FACING_BACK);
        }


        // With the 4K flag, the lists that include "video_size_uhd" are used; otherwise the
        // rear-only lists are used. In both cases "is_support_preview_square_1440" selects the
        // square variant.
        if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("is_support_4k_record", false)) {

            if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("is_support_preview_square_1440", false)) {
                rearVideoSizePref.setEntries(R.array.preference_video_size_square_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_video_size_square_values);
            } else {
                rearVideoSizePref.setEntries(R.array.preference_video_size_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_video_size_values);
            }

            // Until the user changes the rear size, the default is recomputed on every visit from
            // CameraApplication.getStartTime(). Up to 1024 gives VGA, 1025 to 2048 gives HD, and
            // anything higher gives FHD. setValue persists the value but does not set
            // "change_rear_video_size".
            if (!PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("change_rear_video_size", false)) {

                if (CameraApplication.getStartTime() <= 1024L) {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_camera_video_size));
                    // The summary is written here as literal text. It is not derived from the
                    // string resource stored by setValue.
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getStartTime() > 1024L && CameraApplication.getStartTime() <= 2048L) {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {

                // After the user has chosen a size, the summary follows the stored value. A value
                // not listed below leaves the summary unchanged.
                final String videoSizeValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("rear_camera_video_size", null);
                if (videoSizeValue != null) {
                    if (videoSizeValue.equals("video_size_uhd")) {
                        rearVideoSizePref.setSummary("UHD 4K, 3840x2160");
                    } else if (videoSizeValue.equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if (videoSizeValue.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    } else if (videoSizeValue.equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (videoSizeValue.equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }

            // This listener also sets "change_rear_video_size", which makes later visits read the
            // stored value instead of a default.
            rearVideoSizePref.setOnPreferenceChangeListener(new RearVideoSize4kListener(SettingsFragment.this));
        } else {

            if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("is_support_preview_square_1440", false)) {
                rearVideoSizePref.setEntries(R.array.preference_rear_video_size_square_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_rear_video_size_square_values);
            } else {
                rearVideoSizePref.setEntries(R.array.preference_rear_video_size_entries);
                rearVideoSizePref.setEntryValues(R.array.preference_rear_video_size_values);
            }

            if (!PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("change_rear_video_size", false)) {
                // Same start-time tiers as the 4K branch above.
                if (CameraApplication.getStartTime() <= 1024L) {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_camera_video_size));
                    rearVideoSizePref.setSummary("VGA 640x480");
                } else if (CameraApplication.getStartTime() > 1024L && CameraApplication.getStartTime() <= 2048L) {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_front_camera_video_size));
                    rearVideoSizePref.setSummary("HD 1280x720");
                } else {
                    rearVideoSizePref.setValue(getResources().getString(R.string.preference_default_rear_camera_video_size));
                    rearVideoSizePref.setSummary("FHD 1920x1080");
                }
            } else {

                final String videoSizeValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("rear_camera_video_size", null);
                if (videoSizeValue != null) {
                    if (videoSizeValue.equals("video_size_fhd")) {
                        rearVideoSizePref.setSummary("FHD 1920x1080");
                    } else if(videoSizeValue.equals("video_size_1_1")) {
                        rearVideoSizePref.setSummary("1:1 1440x1440");
                    }else if (videoSizeValue.equals("video_size_hd")) {
                        rearVideoSizePref.setSummary("HD 1280x720");
                    } else if (videoSizeValue.equals("video_size_vga")) {
                        rearVideoSizePref.setSummary("VGA 640x480");
                    }
                }
            }

            rearVideoSizePref.setOnPreferenceChangeListener(new RearVideoSizeListener(SettingsFragment.this));

        }


        if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("is_support_preview_square_1440", false)) {
            frontVideoSizePref.setEntries(R.array.preference_front_video_size_square_entries);
            frontVideoSizePref.setEntryValues(R.array.preference_front_video_size_square_values);
        } else {
            frontVideoSizePref.setEntries(R.array.preference_front_video_size_entries);
            frontVideoSizePref.setEntryValues(R.array.preference_front_video_size_values);
        }

        // The front camera has only two tiers. Up to 1024 gives VGA and anything higher gives HD,
        // so FHD is never a front default.
        if (!PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("change_front_video_size", false)) {
            if (CameraApplication.getStartTime() <= 1024L) {
                frontVideoSizePref.setValue(getResources().getString(R.string.preference_default_camera_video_size));
                frontVideoSizePref.setSummary("VGA 640x480");
            } else {
                frontVideoSizePref.setValue(getResources().getString(R.string.preference_default_front_camera_video_size));
                frontVideoSizePref.setSummary("HD 1280x720");
            }
        } else {

            final String videoSizeValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("front_camera_video_size", null);
            if (videoSizeValue != null) {
                if (videoSizeValue.equals("video_size_fhd")) {
                    frontVideoSizePref.setSummary("FHD 1920x1080");
                }else if(videoSizeValue.equals("video_size_1_1")) {
                    frontVideoSizePref.setSummary("1:1 1440x1440");
                } else if (videoSizeValue.equals("video_size_hd")) {
                    frontVideoSizePref.setSummary("HD 1280x720");
                } else if (videoSizeValue.equals("video_size_vga")) {
                    frontVideoSizePref.setSummary("VGA 640x480");
                }
            }
        }

        frontVideoSizePref.setOnPreferenceChangeListener(new FrontVideoSizeListener(SettingsFragment.this));


        // Collage mode locks both resolutions; the summary set during probing says so.
        if (collageMode) {
            rearResolutionPref.setEnabled(false);
            frontResolutionPref.setEnabled(false);
        } else {
            rearResolutionPref.setEnabled(true);
            frontResolutionPref.setEnabled(true);
        }


        // The dialog has already opened by the time this runs. Returning true does not prevent it.
        rearResolutionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        frontResolutionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        final Preference saveLocation = (Preference) findPreference("preference_save_location");
        saveLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // A new dialog is created on each click, and failures to show it are
                    // swallowed. The chosen folder is saved in SaveLocationDialog.onDismiss.
                    SaveLocationDialog saveLocationDialog = new SaveLocationDialog();
                    saveLocationDialog.show(getFragmentManager(), "FOLDER_FRAGMENT");
                }catch (Exception ignored) {

                }

                return true;
            }
        });

        final Preference deleteSticker = (Preference) findPreference("preference_manage_sticker_res");
        deleteSticker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 500) {

                    Intent intent = new Intent(getActivity(), ManageStickerActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, 0);

                    lastClickTime = System.currentTimeMillis();
                }

                return false;
            }
        });

        final Preference resetPreference = (Preference) findPreference("preference_reset");
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (resetPreference.getKey().equals("preference_reset")) {
                    try {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.preference_reset)
                                .setMessage(R.string.preference_reset_question)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears every default preference, then sets
                                        // "show_permission_dialog" afterwards. apply() updates
                                        // memory in call order, so the flag survives the clear.
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                        editor.clear();
                                        editor.apply();
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("show_permission_dialog", false).apply();

                                        try {

                                            // After the clear, the push switch reads as off, so
                                            // the notification service is stopped to match.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                NotificationJobService.stop(CameraApplication.getInstance());
                                            } else {
                                                NotificationService.stop(CameraApplication.getInstance());
                                            }

                                        } catch (Exception | Error e) {
                                        }
                                        // The local broadcast stays within this process. It asks
                                        // for the main activity to restart, and then the settings
                                        // screen closes.
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("restart_main_activity"));
                                        getActivity().finish();

                                    }
                                })
                                .setNegativeButton(R.string.answer_no, null)
                                .show();
                    }catch (Exception ignored) {

                    }
                }


                return false;
            }
        });

        // The flag starts false, so the switch is also removed when no camera could be opened. The
        // listener attached above goes with it.
        if (!faceDetectionSupported) {
            final PreferenceCategory generalCategory = (PreferenceCategory) findPreference("preference_common");
            generalCategory.removePreference(findPreference("preference_face_detection"));
        }
    }
    /**
     * Static nested class so the framework can recreate it through its no-argument constructor.
     * The host must be a SettingsActivity; any other host fails on the cast.
     */
    public static final class SaveLocationDialog extends FolderChooserDialog {

        @Override
        public void onDismiss(DialogInterface dialog) {

            final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            final String absolutePath = selectedPath;
            // A null path means nothing is saved.
            if (settingsActivity != null && absolutePath != null) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(settingsActivity);
                // Writes only when the path differs from the current save location, so closing on
                // the same folder changes nothing.
                if (!settingsActivity.storageHelper.getSaveLocation().equals(absolutePath)) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("preference_save_location", absolutePath);
                    editor.apply();
                }
            }

            // Called last, after the path has been saved.
            super.onDismiss(dialog);
        }
    }

    /**
     * The styling is reapplied on every resume. It removes the list dividers, the overscroll
     * effect and the scrollbar from the PreferenceFragment list.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setBackgroundColor(0xFFFFFFFF);
        //noinspection ConstantConditions
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);


    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Opens the camera, caches its picture sizes and face detection support, then fills the
     * matching resolution list. The facing constants are used directly as camera ids, so id 0 is
     * taken as the rear camera and id 1 as the front. If the open fails, for example while another
     * app holds the camera, the cache and the placeholders stay untouched.
     */
    private void loadCameraSizes(int cameraId) {
        try {
            Camera camera;
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                return;
            }
            if (camera == null) {
                return;
            }

            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> picSizes = params.getSupportedPictureSizes();
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                rearPictureSizes = picSizes;
            } else {
                frontPictureSizes = picSizes;
            }
            faceDetectionSupported = params.getMaxNumDetectedFaces() > 0;
            // The camera is released right after its parameters are read. Everything below works
            // on the size list alone.
            camera.release();

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            // Screen height over width is compared with camera width over height. Example: a 1080
            // by 2340 screen gives 2.1667. If no size is close to that, 16:9 (1.7778) is tried,
            // and then 4:3 (1.3333) is used.
            double screenRatio = (double) screenHeight / (double) screenWidth;

            // Fall back to 16:9, else 4:3, when no size matches the screen ratio
            if (!hasSizeNearRatio(picSizes, screenRatio)) {
                if (!hasSizeNearRatio(picSizes, 16f / 9f)) {
                    screenRatio = 4f / 3f;
                } else {
                    screenRatio = 16f / 9f;
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {

                // At most nine entries. For each group (wide, 4:3, 1:1, in that order) the list
                // gets the largest size, the pickVideoSize choice and the size nearest the screen
                // width, with duplicates removed.
                List<Camera.Size> filteredSizes = filterSizesByRatio(picSizes);
                if (filteredSizes != null && filteredSizes.size() != 0) {
                    List<String> sizeLabels = new ArrayList<>();
                    List<String> sizeValues = new ArrayList<>();

                    for (int i = 0; i < filteredSizes.size(); i++) {
                        Camera.Size s = filteredSizes.get(i);
                        String label = formatResolutionLabel(s.width, s.height);
                        sizeLabels.add(label);
                        // Values use the form "W H" with a single space, for example "3264 2448".
                        // The parsing below and in the change listener depends on that form.
                        sizeValues.add(s.width + " " + s.height);
                    }

                    String[] labelArray = new String[sizeLabels.size()];
                    String[] valueArray = new String[sizeValues.size()];
                    for (int i = 0; i < sizeLabels.size(); i++) {
                        labelArray[i] = sizeLabels.get(i);
                    }
                    for (int i = 0; i < sizeValues.size(); i++) {
                        valueArray[i] = sizeValues.get(i);
                    }

                    rearResolutionPref.setEntries(labelArray);
                    rearResolutionPref.setEntryValues(valueArray);

                    // A single space means no size was ever stored. In that case the size nearest
                    // the screen ratio is picked through pickSize. The picked size need not be one
                    // of the listed entries.
                    String savedRearResolution = prefs.getString("rear_camera_resolution", " ");
                    if (savedRearResolution.equals(" ")) {
                        Camera.Size bestSize = pickSize(picSizes, screenRatio, false);
                        if (bestSize != null) {
                            savedRearResolution = bestSize.width + " " + bestSize.height;
                        }
                    }

                    // setValue persists, so the first visit saves the picked default and later
                    // visits read it back.
                    rearResolutionPref.setValue(savedRearResolution);
                    rearResolutionPref.setKey("rear_camera_resolution");

                    String[] parts = String.valueOf(savedRearResolution).split(" ");
                    // A stored value without a space shows "error". A non-numeric part throws and
                    // is swallowed by the outer catch, which leaves the summary unset.
                    if (parts.length < 2) {
                        rearResolutionPref.setSummary("error");
                    } else {
                        int w = Integer.valueOf(parts[0]);
                        int h = Integer.valueOf(parts[1]);
                        if (collageMode) {
                            rearResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                        } else {
                            rearResolutionPref.setSummary(describeRatio(w, h));
                        }
                    }

                    rearResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // New values come from the entry values built above, so they always
                            // split into width and height.
                            String[] resParts = String.valueOf(newValue).split(" ");
                            if (resParts.length < 2) {
                                preference.setSummary("error");
                            } else {
                                int chosenW = Integer.valueOf(resParts[0]);
                                int chosenH = Integer.valueOf(resParts[1]);
                                preference.setSummary(describeRatio(chosenW, chosenH));
                                AnalyticsTracker.logEvent(getActivity(), "set_click_rearratio_para",
                                        FocusController.getAspectRatioLabel(chosenW, chosenH));
                            }
                            return true;
                        }
                    });
                }
            } else {

                List<Camera.Size> filteredSizes = filterSizesByRatio(picSizes);
                if (filteredSizes != null && filteredSizes.size() != 0) {
                    List<String> sizeLabels = new ArrayList<>();
                    List<String> sizeValues = new ArrayList<>();

                    for (int i = 0; i < filteredSizes.size(); i++) {
                        Camera.Size s = filteredSizes.get(i);
                        String label = formatResolutionLabel(s.width, s.height);
                        sizeLabels.add(label);
                        sizeValues.add(s.width + " " + s.height);
                    }

                    String[] labelArray = new String[sizeLabels.size()];
                    String[] valueArray = new String[sizeValues.size()];
                    for (int i = 0; i < sizeLabels.size(); i++) {
                        labelArray[i] = sizeLabels.get(i);
                    }
                    for (int i = 0; i < sizeValues.size(); i++) {
                        valueArray[i] = sizeValues.get(i);
                    }

                    frontResolutionPref.setEntries(labelArray);
                    frontResolutionPref.setEntryValues(valueArray);

                    // Same as for the rear camera, except that the default is the largest size
                    // near the screen ratio.
                    String savedFrontResolution = prefs.getString("front_camera_resolution", " ");
                    if (savedFrontResolution.equals(" ")) {
                        Camera.Size bestSize = pickSize(picSizes, screenRatio, true);
                        if (bestSize != null) {
                            savedFrontResolution = bestSize.width + " " + bestSize.height;
                        }
                    }

                    frontResolutionPref.setValue(savedFrontResolution);
                    frontResolutionPref.setKey("front_camera_resolution");

                    String[] parts = String.valueOf(savedFrontResolution).split(" ");
                    if (parts.length < 2) {
                        frontResolutionPref.setSummary("error");
                    } else {
                        int w = Integer.valueOf(parts[0]);
                        int h = Integer.valueOf(parts[1]);
                        if (collageMode) {
                            frontResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                        } else {
                            frontResolutionPref.setSummary(describeRatio(w, h));
                        }
                    }

                    frontResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String[] resParts = String.valueOf(newValue).split(" ");
                            if (resParts.length < 2) {
                                preference.setSummary("error");
                            } else {
                                int chosenW = Integer.valueOf(resParts[0]);
                                int chosenH = Integer.valueOf(resParts[1]);
                                preference.setSummary(describeRatio(chosenW, chosenH));
                                AnalyticsTracker.logEvent(getActivity(), "set_click_forntratio_para",
                                        FocusController.getAspectRatioLabel(chosenW, chosenH));
                            }
                            return true;
                        }
                    });
                }
            }

        } catch (Exception e) {
            // ignore camera and size parsing errors
        }
    }

    /**
     * Builds the same lists as loadCameraSizes from the cached sizes, without opening a camera. A
     * null cache for this camera leaves its placeholders, and faceDetectionSupported keeps its
     * earlier value.
     */
    private void applyCachedSizes(int cameraId) {
        try {
            List<Camera.Size> picSizes;

            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                picSizes = rearPictureSizes;
            } else {
                picSizes = frontPictureSizes;
            }

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            double screenRatio = (double) screenHeight / (double) screenWidth;

            // Fall back to 16:9, else 4:3, when no size matches the screen ratio
            if (!hasSizeNearRatio(picSizes, screenRatio)) {
                if (!hasSizeNearRatio(picSizes, 16f / 9f)) {
                    screenRatio = 4f / 3f;
                } else {
                    screenRatio = 16f / 9f;
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {

                List<Camera.Size> filteredSizes = filterSizesByRatio(picSizes);
                if (filteredSizes != null && filteredSizes.size() != 0) {
                    List<String> sizeLabels = new ArrayList<>();
                    List<String> sizeValues = new ArrayList<>();

                    for (int i = 0; i < filteredSizes.size(); i++) {
                        Camera.Size s = filteredSizes.get(i);
                        String label = formatResolutionLabel(s.width, s.height);
                        sizeLabels.add(label);
                        sizeValues.add(s.width + " " + s.height);
                    }

                    String[] labelArray = new String[sizeLabels.size()];
                    String[] valueArray = new String[sizeValues.size()];
                    for (int i = 0; i < sizeLabels.size(); i++) {
                        labelArray[i] = sizeLabels.get(i);
                    }
                    for (int i = 0; i < sizeValues.size(); i++) {
                        valueArray[i] = sizeValues.get(i);
                    }

                    rearResolutionPref.setEntries(labelArray);
                    rearResolutionPref.setEntryValues(valueArray);

                    String savedRearResolution = prefs.getString("rear_camera_resolution", " ");
                    if (savedRearResolution.equals(" ")) {
                        Camera.Size bestSize = pickSize(picSizes, screenRatio, false);
                        if (bestSize != null) {
                            savedRearResolution = bestSize.width + " " + bestSize.height;
                        }
                    }

                    rearResolutionPref.setValue(savedRearResolution);
                    rearResolutionPref.setKey("rear_camera_resolution");

                    String[] parts = String.valueOf(savedRearResolution).split(" ");
                    if (parts.length < 2) {
                        rearResolutionPref.setSummary("error");
                    } else {
                        int w = Integer.valueOf(parts[0]);
                        int h = Integer.valueOf(parts[1]);
                        if (collageMode) {
                            rearResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                        } else {
                            rearResolutionPref.setSummary(describeRatio(w, h));
                        }
                    }

                    rearResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String[] resParts = String.valueOf(newValue).split(" ");
                            if (resParts.length < 2) {
                                preference.setSummary("error");
                            } else {
                                int chosenW = Integer.valueOf(resParts[0]);
                                int chosenH = Integer.valueOf(resParts[1]);
                                preference.setSummary(describeRatio(chosenW, chosenH));
                                AnalyticsTracker.logEvent(getActivity(), "set_click_rearratio_para",
                                        FocusController.getAspectRatioLabel(chosenW, chosenH));
                            }
                            return true;
                        }
                    });
                }
            } else {

                List<Camera.Size> filteredSizes = filterSizesByRatio(picSizes);
                if (filteredSizes != null && filteredSizes.size() != 0) {
                    List<String> sizeLabels = new ArrayList<>();
                    List<String> sizeValues = new ArrayList<>();

                    for (int i = 0; i < filteredSizes.size(); i++) {
                        Camera.Size s = filteredSizes.get(i);
                        String label = formatResolutionLabel(s.width, s.height);
                        sizeLabels.add(label);
                        sizeValues.add(s.width + " " + s.height);
                    }

                    String[] labelArray = new String[sizeLabels.size()];
                    String[] valueArray = new String[sizeValues.size()];
                    for (int i = 0; i < sizeLabels.size(); i++) {
                        labelArray[i] = sizeLabels.get(i);
                    }
                    for (int i = 0; i < sizeValues.size(); i++) {
                        valueArray[i] = sizeValues.get(i);
                    }

                    frontResolutionPref.setEntries(labelArray);
                    frontResolutionPref.setEntryValues(valueArray);

                    String savedFrontResolution = prefs.getString("front_camera_resolution", " ");
                    if (savedFrontResolution.equals(" ")) {
                        Camera.Size bestSize = pickSize(picSizes, screenRatio, true);
                        if (bestSize != null) {
                            savedFrontResolution = bestSize.width + " " + bestSize.height;
                        }
                    }

                    frontResolutionPref.setValue(savedFrontResolution);
                    frontResolutionPref.setKey("front_camera_resolution");

                    String[] parts = String.valueOf(savedFrontResolution).split(" ");
                    if (parts.length < 2) {
                        frontResolutionPref.setSummary("error");
                    } else {
                        int w = Integer.valueOf(parts[0]);
                        int h = Integer.valueOf(parts[1]);
                        if (collageMode) {
                            frontResolutionPref.setSummary(getResources().getString(R.string.keep_3x4_in_collage_mode));
                        } else {
                            frontResolutionPref.setSummary(describeRatio(w, h));
                        }
                    }

                    frontResolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String[] resParts = String.valueOf(newValue).split(" ");
                            if (resParts.length < 2) {
                                preference.setSummary("error");
                            } else {
                                int chosenW = Integer.valueOf(resParts[0]);
                                int chosenH = Integer.valueOf(resParts[1]);
                                preference.setSummary(describeRatio(chosenW, chosenH));
                                AnalyticsTracker.logEvent(getActivity(), "set_click_forntratio_para",
                                        FocusController.getAspectRatioLabel(chosenW, chosenH));
                            }
                            return true;
                        }
                    });
                }
            }

        } catch (Exception e) {
            // ignore size parsing errors
        }
    }

    /**
     * Keeps sizes within 0.05 (exclusive) of targetRatio. From those, the front camera gets the
     * largest by height and the rear camera gets the pickVideoSize choice. If none match, the
     * first listed size is returned, so sizes must not be empty.
     */
    private static Camera.Size pickSize(List<Camera.Size> sizes, double targetRatio, final boolean isFront) {
        List<Camera.Size> ratioSizes = new ArrayList<>();
        for (Camera.Size s : sizes) {
            double ratio = (double) s.width / (double) s.height;
            if (Math.abs(ratio - targetRatio) < 0.05) {
                ratioSizes.add(s);
            }
        }

        Camera.Size result = null;
        if (isFront) {
            result = largestByHeight(ratioSizes);
        } else {
            result = pickVideoSize(ratioSizes);
        }

        if (result != null) {
            return result;
        } else {
            return sizes.get(0);
        }
    }

    /**
     * Returns the size whose height is nearest the screen width while at or above it, or null for
     * an empty list. The search starts from the first entry whatever its height, and that entry is
     * kept unless a later one at or above the width is closer. Example: heights 3000, 2448, 1536
     * and 1080 with a screen width of 1080 give 1080.
     */
    private static Camera.Size smallestAboveScreen(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        int screenWidth = ScreenUtils.getScreenWidth();
        Camera.Size smallest = sizes.get(0);

        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (Math.abs(s.height - screenWidth) < Math.abs(smallest.height - screenWidth) && s.height >= screenWidth) {
                smallest = s;
            }
        }

        return smallest;
    }

    /**
     * Groups sizes into 1:1, 4:3 and wide (screen ratio or 16:9), each within 0.05. The else-if
     * order puts a size that fits two groups into the earlier one, and other ratios are dropped.
     * Returns null for null or empty input; otherwise the list may still be empty.
     */
    private static List<Camera.Size> filterSizesByRatio(List<Camera.Size> sizes) {

        if (sizes != null && sizes.size() != 0) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();

            List<Camera.Size> result = new ArrayList<>();

            List<Camera.Size> sixteenByNine = new ArrayList<>();
            List<Camera.Size> fourByThree = new ArrayList<>();
            List<Camera.Size> oneByOne = new ArrayList<>();


            for (Camera.Size s : sizes) {
                double sizeRatio = (double) s.width / (double) s.height;
                if (Math.abs(sizeRatio - 1.0) < 0.05) {
                    oneByOne.add(s);
                } else if (Math.abs(sizeRatio - (4.0 / 3.0)) < 0.05) {
                    fourByThree.add(s);
                } else if (Math.abs(sizeRatio - ((double) screenHeight / (double) screenWidth)) < 0.05 || Math.abs(sizeRatio - (16.0 / 9.0)) < 0.05) {
                    sixteenByNine.add(s);
                }
            }

            // This order (wide, then 4:3, then 1:1, largest first in each group) is the order of
            // the entries in the dialog.
            result.add(largestByHeight(sixteenByNine));
            result.add(pickVideoSize(sixteenByNine));
            result.add(smallestAboveScreen(sixteenByNine));

            result.add(largestByHeight(fourByThree));
            result.add(pickVideoSize(fourByThree));
            result.add(smallestAboveScreen(fourByThree));

            result.add(largestByHeight(oneByOne));
            result.add(pickVideoSize(oneByOne));
            result.add(smallestAboveScreen(oneByOne));


            // Empty groups give null, and the same size can be picked more than once. contains
            // works because Camera.Size equality compares width and height, so each size appears
            // only once.
            List<Camera.Size> distinctResult = new ArrayList<>();
            for (Camera.Size s : result) {
                if (s != null && !distinctResult.contains(s)) {
                    distinctResult.add(s);
                }
            }
            return distinctResult;
        } else {
            return null;
        }

    }

    /**
     * On equal heights the earlier entry is kept. Returns null for an empty list.
     */
    private static Camera.Size largestByHeight(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        Camera.Size largest = sizes.get(0);

        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (s.height > largest.height) {
                largest = s;
            }
        }

        return largest;
    }

    /**
     * Picks a size between the largest and the one nearest the screen width, aiming at their mean
     * height. If two or more sizes are at or above that middle, the closest of them wins.
     * Otherwise the closest size at or below the middle wins; both cases also require at least the
     * screen width. If neither exists, the smallestAboveScreen result is returned. Example:
     * heights 3000, 2448, 1536 and 1080 with a width of 1080 give middle 2040, candidates 3000 and
     * 2448, and the result 2448.
     */
    private static Camera.Size pickVideoSize(List<Camera.Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        int screenWidth = ScreenUtils.getScreenWidth();

        Camera.Size largest = largestByHeight(sizes);
        Camera.Size smallest = smallestAboveScreen(sizes);

        // Integer division, so heights 3000 and 1081 give 2040.
        int middle = (largest.height + smallest.height) / 2;
        List<Camera.Size> middleToLargest = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (s.height >= middle && s.height >= screenWidth) {
                middleToLargest.add(s);
            }
        }

        List<Camera.Size> smallerToMiddle = new ArrayList<>();

        // A single candidate is not used directly. The search then moves on to sizes at or below
        // the middle.
        if (middleToLargest.size() > 1) {
            Camera.Size closest = middleToLargest.get(0);
            for (int i = 1; i < middleToLargest.size(); i++) {
                Camera.Size s = middleToLargest.get(i);
                if (Math.abs(s.height - middle) < Math.abs(closest.height - middle)) {
                    closest = s;
                }
            }
            // On one device model, matched by Build.MODEL and Build.MANUFACTURER, 3840x2160 is
            // avoided. The first candidate that differs in both width and height is returned, in
            // list order rather than by distance. If no such candidate exists, 3840x2160 is kept.
            if (Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi") && closest.height == 2160 && closest.width == 3840) {
                for (int i = 0; i < middleToLargest.size(); i++) {
                    Camera.Size s = middleToLargest.get(i);
                    if (s.height != 2160 && s.width != 3840) {
                        return s;
                    }
                }
            }
            return closest;
        } else {
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size s = sizes.get(i);
                if (s.height <= middle && s.height >= screenWidth) {
                    smallerToMiddle.add(s);
                }
            }

            if (smallerToMiddle.size() > 0) {
                Camera.Size closest = smallerToMiddle.get(0);
                for (int i = 1; i < smallerToMiddle.size(); i++) {
                    Camera.Size s = smallerToMiddle.get(i);
                    if (Math.abs(middle - s.height) < Math.abs(middle - closest.height)) {
                        closest = s;
                    }
                }
                return closest;
            }
        }

        return smallest;
    }


    /**
     * Compares width over height with targetRatio using an inclusive 0.05 tolerance. A null list
     * gives false.
     */
    private static boolean hasSizeNearRatio(List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return false;
        }

        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            double ratio = (double) s.width / (double) s.height;
            if (!(Math.abs(ratio - targetRatio) > 0.05)) {
                return true;
            }
        }

        return false;
    }


    /**
     * The label is the ratio, two spaces, then "(W x H", plus ", full screen" for ratios other
     * than 4:3 and 1:1, and finally the megapixel text from FocusController. Example: 4000x3000
     * labelled "4:3" gives "4:3  (4000 x 3000, " followed by the megapixel text and ")".
     */
    private static String formatResolutionLabel(int width, int height) {
        String ratioLabel = FocusController.getAspectRatioLabel(width, height);
        String label;
        if (ratioLabel.equals("4:3") || ratioLabel.equals("1:1")) {
            label = ratioLabel + "  (" + width + " x " + height;
        } else {
            label = ratioLabel + "  (" + width + " x " + height + ", full screen";
        }
        return label + ", " + FocusController.formatMegapixels(width, height) + ")";
    }

    /**
     * The summary form has no megapixel text. For example, 4000x3000 labelled "4:3" gives "4:3
     * (4000 x 3000)".
     */
    public static String describeRatio(int width, int height) {
        return FocusController.getAspectRatioLabel(width, height) + "  (" + width + " x " + height + ")";
    }
}
