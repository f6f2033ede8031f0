/*
 * Switches the front camera between two zoom steps on each click, keeping two flags on the
 * activity in step with the icon and the renderer's zoom index.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Toggles front zoom between 1x (index 0) and 2x (index 15), tracked by two flags.
 */
final class FrontZoomClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    FrontZoomClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same gate as the rear zoom button: no change until autoFocus is true.
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        // frontCameraSelected marks the 1x step; this branch moves to 2x.
        if (this.activity.frontCameraSelected) {
            this.activity.frontCameraSelected = false;
            this.activity.frontCameraUnlocked = true;
            this.activity.frontCameraIcon.setImageResource(R.drawable.ic_front_camera_faous_2x);
            CameraPreview renderer = this.activity.cameraEngine.camera;
            // Flags and icon are updated before the null check, so the UI shows the new step even
            // when no renderer exists.
            if (renderer != null) {
                renderer.setZoomIndex(15);
                return;
            }
            return;
        }
        // If neither flag is set, the click does nothing.
        if (this.activity.frontCameraUnlocked) {
            this.activity.frontCameraSelected = true;
            this.activity.frontCameraUnlocked = false;
            this.activity.frontCameraIcon.setImageResource(R.drawable.ic_front_camera_faous_1x);
            CameraPreview renderer = this.activity.cameraEngine.camera;
            if (renderer != null) {
                renderer.setZoomIndex(0);
            }
        }
    }
}
