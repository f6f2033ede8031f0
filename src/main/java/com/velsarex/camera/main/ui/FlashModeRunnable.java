package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.preview.CameraPreview;

final class FlashModeRunnable implements Runnable {
    final CameraPreviewActivity this$0;

    FlashModeRunnable(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // The mode is applied only when isSceneModeSupported accepts it. Otherwise, or with no
        // preview, nothing changes.
        if (this.this$0.cameraEngine != null && this.this$0.cameraEngine.isSceneModeSupported(this.this$0.flashMode)) {
            CameraPreview cameraPreview = this.this$0.cameraEngine.camera;
            if (cameraPreview != null) {
                cameraPreview.setFlashMode(this.this$0.flashMode);
            }
        }
    }
}
