package com.velsarex.camera.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velsarex.camera.main.feedback.FeedBackMoreActivity;
import com.velsarex.camera.main.privacy.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private SettingsActivity settings;
    private SettingsFragment fragment;
    private SharedPreferences prefs;

    private void open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    private void change(String key, Object value) {
        Preference preference = fragment.findPreference(key);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else ((SwitchPreference) preference).setChecked((Boolean) value);
    }

    private String click(String key) {
        // taps closer than 500 ms apart are dropped; the test's taps come faster than that
        ReflectionHelpers.setField(fragment, "lastClickTime", 0L);
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent started = shadowOf(settings).getNextStartedActivity();
        return started == null ? null : started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
    }

    @Test
    public void preferencesShowSummariesStoreValuesAndSizeVideoByMemory() {
        CameraApplication.startTime = 1500;
        open();
        assertEquals("HD 1280x720", fragment.findPreference("rear_camera_video_size").getSummary());
        assertEquals("video_size_hd", prefs.getString("rear_camera_video_size", null));
        assertEquals("HD 1280x720", fragment.findPreference("front_camera_video_size").getSummary());

        change("preference_grid", "preference_grid_square");
        assertEquals("Square", fragment.findPreference("preference_grid").getSummary());
        assertEquals("preference_grid_square", prefs.getString("preference_grid", null));
        change("preference_timer", "5");
        assertEquals("5s", fragment.findPreference("preference_timer").getSummary());
        change("rear_camera_video_size", "video_size_vga");
        assertTrue(prefs.getBoolean("change_rear_video_size", false));

        CameraApplication.startTime = 4096;
        open();
        assertEquals("Square", fragment.findPreference("preference_grid").getSummary());
        assertEquals("VGA 640x480", fragment.findPreference("rear_camera_video_size").getSummary());
        assertEquals("video_size_vga", prefs.getString("rear_camera_video_size", null));
    }

    @Test
    public void notificationPushSchedulesAndCancelsItsJob() {
        open();
        JobScheduler scheduler = (JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        change("preference_notification_push", true);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertTrue(prefs.getBoolean("preference_notification_push", false));
        change("preference_notification_push", false);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void saveLocationChooserMakesFoldersAndMovesToParentAndDcim() {
        open();
        fragment.findPreference("preference_save_location").getOnPreferenceClickListener()
                .onPreferenceClick(fragment.findPreference("preference_save_location"));
        shadowOf(Looper.getMainLooper()).idle();
        FolderChooserDialog chooser = (FolderChooserDialog) settings.getFragmentManager().findFragmentByTag("FOLDER_FRAGMENT");
        AlertDialog folders = (AlertDialog) chooser.getDialog();
        File start = chooser.currentFolder;

        folders.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Trips");
        name.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(start, "Trips").isDirectory());

        ListView list = (ListView) shadowOf(folders).getView();
        list.performItemClick(null, 0, 0);
        assertEquals(start.getParentFile(), chooser.currentFolder);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FolderChooserDialog.FolderEntry) list.getAdapter().getItem(i)).file.equals(dcim)) list.performItemClick(null, i, i);
        }
        assertEquals(dcim, chooser.currentFolder);

        folders.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(dcim.getAbsolutePath(), prefs.getString("preference_save_location", null));
    }

    @Test
    public void resetClearsEverythingAndRestartsTheCamera() {
        open();
        prefs.edit().putString("preference_grid", "preference_grid_3x3").putBoolean("show_permission_dialog", true).commit();
        final int[] restarts = {0};
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restarts[0]++;
            }
        }, new IntentFilter("restart_main_activity"));

        fragment.findPreference("preference_reset").getOnPreferenceClickListener().onPreferenceClick(fragment.findPreference("preference_reset"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(prefs.getString("preference_grid", null));
        assertFalse(prefs.getBoolean("show_permission_dialog", true));
        assertEquals(1, restarts[0]);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void linksOpenFeedbackShareHelpAndStickerManager() {
        open();
        assertEquals(FeedBackMoreActivity.class.getName(), click("preference_feedback"));
        assertEquals(Intent.ACTION_CHOOSER, click("preference_share"));
        assertEquals(HelpActivity.class.getName(), click("preference_privacy_policy"));
        assertEquals(ManageStickerActivity.class.getName(), click("preference_manage_sticker_res"));
    }
}
