package com.velsarex.camera.main.ui;

/**
 * Restarts the camera when a camera engine exists, and does nothing otherwise.
 */
final class RestartCameraRunnable implements Runnable {
    final CameraPreviewActivity val$a;

    RestartCameraRunnable(CameraPreviewActivity activity) {
        this.val$a = activity;
    }

    @Override
    public final void run() {
        if (this.val$a.cameraEngine != null) {
            this.val$a.cameraEngine.camera.restartCamera();
        }
    }
}
