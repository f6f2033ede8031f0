/*
 * Toggles filterPanel2, where visibility 0 is View.VISIBLE. Opening first closes the more panel if
 * it is selected, shows the controls when paused, hides bottomBar2 in pro, food or night mode,
 * shows the panel and refreshes the video-size icons; closing restores bottomBar2 in those same
 * modes.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class MoreFilterListener implements View.OnClickListener {

    MoreFilterListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.filterPanel2 != null && activity.filterPanel2.getVisibility() == 0) {
            if (activity.isProMode() || activity.isFoodOn() || activity.settingValues.get(12).equals("night_on")) {
                activity.bottomBar2.setVisibility(View.VISIBLE);
            }
            activity.filterPanel2.setVisibility(View.GONE);
        } else {
            if (activity.isMoreSelected()) {
                activity.hideMorePanel();
            }
            if (activity.isPaused) {
                activity.showControls();
            }
            if (activity.isProMode() || activity.isFoodOn() || activity.settingValues.get(12).equals("night_on")) {
                activity.bottomBar2.setVisibility(View.GONE);
            }
            // A null filterPanel2 skips only this step; the other opening steps still run.
            if (activity.filterPanel2 != null) {
                activity.filterPanel2.setVisibility(View.VISIBLE);
            }
            CameraPreviewActivity.updateVideoSizeIcons(activity);
        }
    }

    final CameraPreviewActivity activity;
}
