/*
 * Toggles the collage background panel on a click. When the panel is visible it hides it and, only
 * in pro, food or night mode, makes bottomBar2 visible again; otherwise it shows the controls if
 * paused, clears the toast and hint, and calls applyCollageLayout(false).
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;

final class CollageCloseListener implements View.OnClickListener {

    CollageCloseListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        View backgroundView = activity.findViewById(R.id.rl_collage_bg);
        if (backgroundView.getVisibility() == View.VISIBLE) {
            if (activity.isProMode() || activity.isFoodOn() || activity.settingValues.get(12).equals("night_on")) {
                activity.bottomBar2.setVisibility(View.VISIBLE);
            }
            backgroundView.setVisibility(View.GONE);
        } else {
            if (activity.isPaused) {
                activity.showControls();
            }
            activity.cancelToast();
            activity.hideHintView();
            activity.applyCollageLayout(false);
        }
    }

    final CameraPreviewActivity activity;
}
