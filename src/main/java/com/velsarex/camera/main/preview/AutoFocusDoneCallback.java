/*
 * Autofocus callback that takes a photo through CameraPreview when focusing ends, whether or not
 * it succeeded, then cancels autofocus.
 */
package com.velsarex.camera.main.preview;

import android.hardware.Camera;

public final class AutoFocusDoneCallback implements Camera.AutoFocusCallback {
    final CameraPreview preview;

    public AutoFocusDoneCallback(CameraPreview reviewEngine) {
        this.preview = reviewEngine;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // When an activity exists, takePhoto only schedules the capture 120 ms later, so
        // cancelFocus runs before the picture is taken.
        preview.takePhoto();
        preview.cancelFocus();
    }
}
