package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Toggles front zoom between 1x (index 0) and 2x (index 15), tracked by two flags.
 */
final class FrontZoomClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    FrontZoomClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same gate as the rear zoom button: no change until autoFocus is true.
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        if (this.this$0.frontCameraSelected) {
            this.this$0.frontCameraSelected = false;
            this.this$0.frontCameraUnlocked = true;
            this.this$0.frontCameraIcon.setImageResource(R.drawable.ic_front_camera_faous_2x);
            CameraPreview renderer = this.this$0.cameraEngine.camera;
            if (renderer != null) {
                renderer.setZoomIndex(15);
                return;
            }
            return;
        }
        // If neither flag is set, the click does nothing.
        if (this.this$0.frontCameraUnlocked) {
            this.this$0.frontCameraSelected = true;
            this.this$0.frontCameraUnlocked = false;
            this.this$0.frontCameraIcon.setImageResource(R.drawable.ic_front_camera_faous_1x);
            CameraPreview renderer = this.this$0.cameraEngine.camera;
            if (renderer != null) {
                renderer.setZoomIndex(0);
            }
        }
    }
}
