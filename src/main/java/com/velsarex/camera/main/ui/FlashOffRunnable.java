package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Turns the flash off only if the engine lists "flash_off" as supported. With no engine or preview
 * it does nothing.
 */
final class FlashOffRunnable implements Runnable {
    final CameraPreviewActivity this$0;

    FlashOffRunnable(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        if (this.this$0.cameraEngine != null && this.this$0.cameraEngine.isSceneModeSupported("flash_off")) {
            CameraPreview cameraPreview = this.this$0.cameraEngine.camera;
            if (cameraPreview != null) {
                cameraPreview.setFlashMode("flash_off");
            }
        }
    }
}
