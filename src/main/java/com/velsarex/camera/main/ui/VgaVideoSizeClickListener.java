/*
 * Handles a tap on the VGA entry of the video size panel. It closes the panel and gives only VGA
 * its selected drawable and label colour. It then saves VGA under the front or rear preference
 * keys, depending on the renderer's current facing, and sets a 4x3 preview. It resets the same
 * shared activity views as the other size listeners.
 */
package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;

/**
 * Click handler that makes VGA the video size for whichever camera is currently facing.
 */
final class VgaVideoSizeClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    VgaVideoSizeClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The second bottom bar comes back if timer, food mode or night scene is on. Otherwise it
        // keeps its current visibility.
        if (this.activity.isProMode() || this.activity.isFoodOn() || ((String) this.activity.settingValues.get(12)).equals("night_on")) {
            // bottomBar2 is only ever shown here, never hidden.
            this.activity.bottomBar2.setVisibility(View.VISIBLE);
        }
        // The panel closes on every tap, after the bar check above.
        this.activity.filterPanel2.setVisibility(View.GONE);
        // The shutter icon shows the chosen size, so it changes together with the selected entry.
        this.activity.shutterButton.setImageResource(R.drawable.ic_video_vga);
        // iconOne gets its plain UHD drawable so that a previous UHD choice no longer looks
        // selected.
        this.activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
        this.activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
        this.activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
        this.activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
        this.activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
        // -1 is white and -256 is yellow, so only the VGA label is highlighted.
        this.activity.labelOne.setTextColor(-1);
        this.activity.fhdSizeText.setTextColor(-1);
        this.activity.hdSizeText.setTextColor(-1);
        this.activity.squareSizeText.setTextColor(-1);
        this.activity.vgaSizeText.setTextColor(-256);
        // The choice is stored separately for each facing, under front or rear keys for both the
        // changed flag and the size.
        boolean isFront = this.activity.glRender.isFrontCamera;
        // The facing is read once per tap from glRender.isFrontCamera, so the size is saved only
        // for the camera active at the moment of the click.
        if (isFront) {
            // The flag is written through the application context and the size through the
            // activity. Each edit is applied on its own, so the two writes are not one atomic
            // commit.
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_front_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("front_camera_video_size", "video_size_vga").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("rear_camera_video_size", "video_size_vga").apply();
        }
        // VGA is 640x480, and 640 / 480 = 4 / 3, so the preview ratio matches.
        this.activity.setPreviewRatio("4x3", 0);
    }
}
