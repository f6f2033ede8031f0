/*
 * Sets the preview's flash mode to "flash_off" when the engine reports that value as supported
 * through isSceneModeSupported.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.preview.CameraPreview;

final class FlashOffRunnable implements Runnable {
    final CameraPreviewActivity activity;

    FlashOffRunnable(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without an engine, support for the value or a preview, nothing changes.
        if (this.activity.cameraEngine != null && this.activity.cameraEngine.isSceneModeSupported("flash_off")) {
            CameraPreview cameraPreview = this.activity.cameraEngine.camera;
            if (cameraPreview != null) {
                cameraPreview.setFlashMode("flash_off");
            }
        }
    }
}
