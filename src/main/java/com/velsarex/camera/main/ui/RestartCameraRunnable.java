/*
 * Reads cameraEngine only when run, so the check reflects the state at that moment rather than
 * when the runnable was created.
 */
package com.velsarex.camera.main.ui;

/**
 * Restarts the camera when a camera engine exists, and does nothing otherwise.
 */
final class RestartCameraRunnable implements Runnable {
    final CameraPreviewActivity activity;

    RestartCameraRunnable(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.cameraEngine != null) {
            this.activity.cameraEngine.camera.restartCamera();
        }
    }
}
