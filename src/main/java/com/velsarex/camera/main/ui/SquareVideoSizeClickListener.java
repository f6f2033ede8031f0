/*
 * Applies the 1:1 video size from the size panel. It closes the panel, puts the square icon on the
 * shutter button, marks only the square item as selected and stores the size for whichever camera
 * is active. Last, it resizes the preview. The other four size items get their plain icons and
 * white text on every click, so an earlier selection never stays marked.
 */
package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * Selects the 1:1 video size. Its icon and label get the selected look (-256, yellow), and the
 * rest stay white (-1).
 */
final class SquareVideoSizeClickListener
    implements android.view.View.OnClickListener
{

    SquareVideoSizeClickListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // HDR, panorama or night mode keep bottomBar2 visible while the size panel is removed (8 =
        // GONE).
        if(activity.isProMode() || activity.isFoodOn() || ((String)activity.settingValues.get(12)).equals("night_on"))
            activity.bottomBar2.setVisibility(View.VISIBLE);
        // The size panel closes on every click, whichever branch ran above.
        activity.filterPanel2.setVisibility(View.GONE);
        activity.shutterButton.setImageResource(com.velsarex.camera.R.drawable.ic_video_1_1);
        activity.iconOne.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_uhd);
        activity.fhdSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_fhd);
        // Only the square item gets a _sel drawable; the other four items get their plain
        // drawables.
        activity.squareSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_1_1_sel);
        activity.hdSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_hd);
        activity.vgaSizeIcon.setImageResource(com.velsarex.camera.R.drawable.ic_video_item_vga);
        activity.labelOne.setTextColor(-1);
        activity.fhdSizeText.setTextColor(-1);
        activity.hdSizeText.setTextColor(-1);
        activity.squareSizeText.setTextColor(-256);
        activity.vgaSizeText.setTextColor(-1);
        // The size is saved under the active camera's keys. The change flag goes to the
        // application's default preferences and the size to the activity's.
        if(activity.glRender.isFrontCamera)
        {
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_front_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("front_camera_video_size", "video_size_1_1").apply();
        } else
        {
            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("rear_camera_video_size", "video_size_1_1").apply();
        }
        // This is the only size handler that passes "1x1" instead of "fs".
        activity.setPreviewRatio("1x1", 0);
    }

    /**
     * The activity whose views and preferences this listener updates on every click.
     */
    final CameraPreviewActivity activity;
}
