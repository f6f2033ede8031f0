package com.velsarex.camera.main.ui;

final class CameraPreviewActivity$92$1 implements Runnable {

    CameraPreviewActivity$92$1(ShutterClickListener preview) {
        this.owner = preview;
    }

    @Override
    public final void run() {
        // Hands the overlay restart to the UI thread, where view calls must run.
        this.owner.activity.runOnUiThread(new CameraPreviewActivity$92$1$1(this));
    }

    final ShutterClickListener owner;
}
