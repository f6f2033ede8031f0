/*
 * Runnable that calls takePictureSimple on the given preview on whatever thread runs it.
 */
package com.velsarex.camera.main.preview;

public final class TakePictureSimpleRunnable implements Runnable {
    final CameraPreview preview;

    public TakePictureSimpleRunnable(CameraPreview reviewEngine) {
        this.preview = reviewEngine;
    }

    public final void run() {
        preview.takePictureSimple();
    }
}
