package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;

/**
 * Click handler that makes VGA the video size for whichever camera is currently facing.
 */
final class VgaVideoSizeClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    VgaVideoSizeClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        // The second bottom bar comes back if timer, food mode or night scene is on. Otherwise it
        // keeps its current visibility.
        if (this.this$0.isProMode() || this.this$0.isFoodOn() || ((String) this.this$0.settingValues.get(12)).equals("night_on")) {
            this.this$0.bottomBar2.setVisibility(0);
        }
        this.this$0.filterPanel2.setVisibility(8);
        this.this$0.shutterButton.setImageResource(R.drawable.ic_video_vga);
        this.this$0.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
        this.this$0.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
        this.this$0.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
        this.this$0.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
        this.this$0.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
        // -1 is white and -256 is yellow, so only the VGA label is highlighted.
        this.this$0.labelOne.setTextColor(-1);
        this.this$0.fhdSizeText.setTextColor(-1);
        this.this$0.hdSizeText.setTextColor(-1);
        this.this$0.squareSizeText.setTextColor(-1);
        this.this$0.vgaSizeText.setTextColor(-256);
        // The choice is stored separately for each facing, under front or rear keys for both the
        // changed flag and the size.
        boolean isFront = this.this$0.glRender.isFrontCamera;
        if (isFront) {
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_front_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putString("front_camera_video_size", "video_size_vga").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putString("rear_camera_video_size", "video_size_vga").apply();
        }
        // VGA is 640x480, and 640 / 480 = 4 / 3, so the preview ratio matches.
        this.this$0.setPreviewRatio("4x3", 0);
    }
}
