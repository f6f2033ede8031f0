/*
 * Runnable that asks the preview's activity to play its shutter flash, ignoring any exception such
 * as a missing activity.
 */
package com.velsarex.camera.main.preview;

public final class PlayShutterFlashRunnable implements Runnable {
    final CameraPreview preview;

    public PlayShutterFlashRunnable(CameraPreview reviewEngine) {
        this.preview = reviewEngine;
    }

    public final void run() {
        try {
            preview.activity.playShutterFlash();
        } catch (Exception exception) {
        }

    }
}
