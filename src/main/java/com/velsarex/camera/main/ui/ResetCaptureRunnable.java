/*
 * Runs the stop that LongPressListener delays when a recording ends under 1200 ms or over 10000 ms
 * after recordDuration. It shows the container on an aspect mismatch, cancels the timer, resets
 * the progress bar, and stops recording and re-enables the more button when an engine exists.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class ResetCaptureRunnable implements Runnable {

    ResetCaptureRunnable(LongPressListener listener1) {
        listener = listener1;
    }

    public final void run() {
        if (CameraPreviewActivity.isVideoAspectMismatch(listener.activity) && listener.activity.cameraContainer != null)
            listener.activity.cameraContainer.setVisibility(View.VISIBLE);
        listener.activity.cancelCountdownTimer();
        listener.activity.resetProgressBar();
        if (listener.activity.cameraEngine != null) {
            listener.activity.cameraEngine.stopRecording();
            listener.activity.enableMoreButton();
        }
    }

    final LongPressListener listener;
}
