/*
 * Finishes a long-press recording start 50 ms after the camera container is shown for an aspect
 * mismatch. It sets cameraReady, restarts the camera, refreshes the floating button, and scales
 * the progress bar to 1.2 over 350 ms, queuing message 275 for when that animation ends.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class ShowRecordIndicatorRunnable implements Runnable {

    ShowRecordIndicatorRunnable(LongPressListener listener) {
        this.listener = listener;
    }

    public final void run() {
        CameraPreviewActivity.cameraReady = true;
        listener.activity.cameraEngine.camera.restartCamera();
        listener.activity.cameraOverlay.updateFloatingButton();
        listener.activity.progressBar.setVisibility(View.VISIBLE);
        listener.activity.progressBar.animate().scaleX(1.2F).scaleY(1.2F).setDuration(350L).start();
        listener.activity.flashHandler.sendEmptyMessageDelayed(275, 350L);
    }

    final LongPressListener listener;
}
