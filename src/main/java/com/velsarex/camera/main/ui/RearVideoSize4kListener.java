/*
 * Handles a new choice in the rear-camera video size list when SettingsFragment has found
 * is_support_4k_record set. Picking video_size_uhd sets the 4K summary, stores
 * is_select_4k_record_item as true and shows a fixed warning toast every time. Each of the four
 * other recognised values stores the flag as false and warns only under the getStartTime() bound.
 * Afterwards, change_rear_video_size is stored as true for any value, and true is returned so the
 * framework keeps the choice.
 */
package com.velsarex.camera.main.ui;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;

final class RearVideoSize4kListener implements Preference.OnPreferenceChangeListener {

    /**
     * Owning fragment, used for its Activity and Resources; assigned only in the constructor.
     */
    final SettingsFragment settingsFragment;

    RearVideoSize4kListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Entry value of the picked item, compared against the keys of the 4K-capable rear video
        // size arrays.
        final String value = newValue.toString();
        if(value !=null) {
            if(value.equals("video_size_uhd")) {
                preference.setSummary("UHD 4K, 3840x2160");
                // The flag write shares this try with the toast. If anything here throws before
                // the write, is_select_4k_record_item keeps its old value while the summary and
                // the change flag below are still updated.
                try {

                    PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", true).apply();
                    ToastUtil.makeText(settingsFragment.getActivity(), "4K video need phone support, it may fail in some cases", Toast.LENGTH_SHORT).show();
                }catch (Exception ignored) {
                }


            } else if(value.equals("video_size_fhd")) {
                preference.setSummary("FHD 1920x1080");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
                // Sizes below 4K warn only while CameraApplication.getStartTime() returns 2048 or
                // less. Toast failures are ignored so the selection still goes through.
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored) {

                    }

                }
            } else if(value.equals("video_size_1_1")) {
                preference.setSummary("1:1 1440x1440");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item", false).apply();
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
                    }catch (Exception ignored) {

                    }

                }

            }  else if(value.equals("video_size_vga")) {
                preference.setSummary("VGA 640x480");
                PreferenceManager.getDefaultSharedPreferences(settingsFragment.getActivity()).edit().putBoolean("is_select_4k_record_item",false).apply();
                if (CameraApplication.getStartTime() <= 2048L) {
                    try {
                        ToastUtil.makeText(settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.might_fail_record_video), Toast.LENGTH_SHORT).show();
                    }catch (Exception ignored) {

                    }

                }
            }
        }

        // Stored for every value, recognised or not. From now on SettingsFragment shows the stored
        // rear value instead of recomputing a default from getStartTime().
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
        return true;
    }
}
