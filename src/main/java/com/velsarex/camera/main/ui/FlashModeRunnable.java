/*
 * Pushes the activity's current flashMode to the camera preview when the engine accepts it through
 * isSceneModeSupported.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.preview.CameraPreview;

final class FlashModeRunnable implements Runnable {
    final CameraPreviewActivity activity;

    FlashModeRunnable(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // flashMode is read when the runnable runs, not when it was posted; an unsupported value
        // or a missing engine or preview leaves the camera untouched.
        if (this.activity.cameraEngine != null && this.activity.cameraEngine.isSceneModeSupported(this.activity.flashMode)) {
            CameraPreview cameraPreview = this.activity.cameraEngine.camera;
            if (cameraPreview != null) {
                cameraPreview.setFlashMode(this.activity.flashMode);
            }
        }
    }
}
