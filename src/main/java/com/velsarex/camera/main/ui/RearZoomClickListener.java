/*
 * Steps the rear camera zoom on each click, using three activity flags as the current step and
 * setting the matching icon and renderer zoom index.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Cycles rear zoom 1x → 2x → 3x → 1x. Exactly one of the three flags marks the current step.
 */
final class RearZoomClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    RearZoomClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored until the camera switch sequence sets autoFocus back to true.
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        // isShutterEnabled marks the 1x step, and this branch moves to 2x by setting isGridOn.
        // Branches are tested in order, so if two flags were set, the earlier one wins.
        if (this.activity.isShutterEnabled) {
            this.activity.isShutterEnabled = false;
            this.activity.isGridOn = true;
            this.activity.frontCameraLocked = false;
            this.activity.previewIconOne.setImageResource(R.drawable.ic_rear_camera_faous_2x);
            CameraPreview renderer = this.activity.cameraEngine.camera;
            // The flags and icon change even when no renderer exists. Only the zoom call is
            // skipped.
            if (renderer != null) {
                // Zoom index 15 is used for 2x, 30 for 3x and 0 for 1x.
                renderer.setZoomIndex(15);
                return;
            }
            return;
        }
        // isGridOn marks 2x; this branch moves to 3x by setting frontCameraLocked.
        if (this.activity.isGridOn) {
            this.activity.isShutterEnabled = false;
            this.activity.isGridOn = false;
            this.activity.frontCameraLocked = true;
            this.activity.previewIconOne.setImageResource(R.drawable.ic_rear_camera_faous_3x);
            CameraPreview renderer = this.activity.cameraEngine.camera;
            if (renderer != null) {
                renderer.setZoomIndex(30);
                // Each branch returns right after its zoom change, so only one step is taken per
                // click.
                return;
            }
            return;
        }
        // If none of the three flags is set, the click does nothing.
        if (this.activity.frontCameraLocked) {
            this.activity.isShutterEnabled = true;
            this.activity.isGridOn = false;
            this.activity.frontCameraLocked = false;
            this.activity.previewIconOne.setImageResource(R.drawable.ic_rear_camera_faous_1x);
            CameraPreview renderer = this.activity.cameraEngine.camera;
            if (renderer != null) {
                renderer.setZoomIndex(0);
            }
        }
    }
}
