/*
 * Handles a tap on the UHD entry of the video size panel. It closes the panel and gives only UHD
 * its selected drawable and label colour. It then stores UHD as the rear video size and switches
 * the preview to the "fs" ratio. It shares the activity's size views and settingValues with the
 * other size listeners, so each of them must reset every entry, not just its own.
 */
package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * Selects the UHD video size. -256 (0xFFFFFF00, yellow) marks the chosen label; -1 (white) marks
 * the others.
 */
final class UhdVideoSizeClickListener
    implements android.view.View.OnClickListener
{

    UhdVideoSizeClickListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // In HDR, panorama or night mode, bottomBar2 is made visible again before the size panel
        // is removed (8 = GONE).
        if(activity.isProMode() || activity.isFoodOn() || ((String)activity.settingValues.get(12)).equals("night_on"))
            activity.bottomBar2.setVisibility(View.VISIBLE);
        // The size panel is closed on every tap, whether or not bottomBar2 was made visible above.
        activity.filterPanel2.setVisibility(View.GONE);
        activity.shutterButton.setImageResource(com.velsarex.camera.R.drawable.ic_video_uhd);
        // iconOne and labelOne carry the UHD entry. Each entry has a plain and a _sel drawable, so
        // all five icons are set again to clear whichever entry was chosen before.
        activity.iconOne.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_uhd_sel);
        activity.fhdSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_fhd);
        activity.squareSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_1_1);
        activity.hdSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_hd);
        activity.vgaSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_vga);
        activity.labelOne.setTextColor(-256);
        activity.fhdSizeText.setTextColor(-1);
        activity.hdSizeText.setTextColor(-1);
        activity.squareSizeText.setTextColor(-1);
        activity.vgaSizeText.setTextColor(-1);
        // UHD is written only under the rear-camera keys, whichever camera is active.
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("rear_camera_video_size", "video_size_uhd").apply();
        // Unlike the VGA handler, which passes "4x3", this passes "fs" as the ratio; the second
        // argument is 0 in both.
        activity.setPreviewRatio("fs", 0);
    }

    final CameraPreviewActivity activity;
}
