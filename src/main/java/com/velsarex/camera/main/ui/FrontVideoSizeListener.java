/*
 * Handles a new choice in the front-camera video size list. For each of the four recognised entry
 * values, it rewrites the preference summary to that resolution and stores
 * is_select_4k_record_item as false. It may also show a warning toast. An unrecognised value
 * leaves the summary alone. In every case it then stores change_front_video_size as true, which
 * SettingsFragment.onCreate checks to choose between showing the stored value and applying a
 * computed default. Returning true lets the framework save the value.
 */
package com.velsarex.camera.main.ui;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;

final class FrontVideoSizeListener implements Preference.OnPreferenceChangeListener {

    /**
     * Owning fragment, set once by the constructor; it supplies the Activity used as preferences
     * and toast context and the Resources for the warning text.
     */
    final SettingsFragment settingsFragment;

    FrontVideoSizeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list delivers the selected entry value as a string, and that string is matched below
        // against the value keys of the front video size arrays.
        final String value = newValue.toString();
        if(value !=null) {
            if(value.equals("video_size_fhd")) {
                preference.setSummary("FHD 1920x1080");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item",false).apply();
                // The warning appears only while CameraApplication.getStartTime() returns 2048 or
                // less, the same bound under which SettingsFragment defaults to HD or VGA. Any
                // exception from building or showing the toast is swallowed, so the change is
                // still accepted.
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored) {
                    }

                }
            } else if(value.equals("video_size_1_1")) {
                preference.setSummary("1:1 1440x1440");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item",false).apply();
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored) {
                    }

                }
            } else if(value.equals("video_size_hd")) {
                preference.setSummary("HD 1280x720");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item",false).apply();
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }

                }
            } else if(value.equals("video_size_vga")) {
                preference.setSummary("VGA 640x480");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item",false).apply();
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Written through the application context, which opens the same default preferences file
        // as the Activity. SettingsFragment therefore sees the flag the next time it builds the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_front_video_size", true).apply();
        return true;
    }
}
