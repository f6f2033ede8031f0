/*
 * Handles a new choice in the rear-camera video size list when 4K recording is not flagged as
 * supported, so only the FHD, 1:1, HD and VGA values are recognised. Each of those rewrites the
 * summary and stores is_select_4k_record_item as false. Each also shows a warning toast while
 * CameraApplication.getStartTime() returns 2048 or less. A video_size_uhd or any other value
 * changes neither the summary nor the 4K flag. Every call ends by storing change_rear_video_size
 * as true and returning true so the value is saved.
 */
package com.velsarex.camera.main.ui;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;

final class RearVideoSizeListener implements Preference.OnPreferenceChangeListener {

            /**
             * Owning fragment, giving the Activity for preferences and toasts and the Resources
             * for the warning string.
             */
            final SettingsFragment settingsFragment;

            RearVideoSizeListener(SettingsFragment settingsFragment) {
                this.settingsFragment = settingsFragment;
            }

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Entry value of the picked list item; the branches below compare it against the
                // rear video size value keys.
                final String value = newValue.toString();
                if(value !=null) {
                    if(value.equals("video_size_fhd")) {
                        preference.setSummary("FHD 1920x1080");
                        PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
                        // The toast is shown only when getStartTime() is at most 2048, and any
                        // exception it raises is dropped so the change is not blocked.
                        if (CameraApplication.getStartTime() <= 2048L) {
                            try {
                                ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {

                            }
                        }
                    } else if(value.equals("video_size_1_1")) {
                        preference.setSummary("1:1 1440x1440");
                        PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
                        if (CameraApplication.getStartTime() <= 2048L) {
                            try {
                                ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    } else if(value.equals("video_size_hd")) {
                        preference.setSummary("HD 1280x720");
                        PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
                        if (CameraApplication.getStartTime() <= 2048L) {
                            try {
                                ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }  else if(value.equals("video_size_vga")) {
                        preference.setSummary("VGA 640x480");
                        PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
                        if (CameraApplication.getStartTime() <= 2048L) {
                            try {
                                ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }

                        }
                    }
                }

                // Same key the 4K listener writes. Whichever listener SettingsFragment installed,
                // this one flag tells it that the user has chosen a rear size.
                PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
                return true;
            }
        }
