/*
 * Runs on any thread and forwards the overlay refresh to the activity's UI thread through its
 * shutter listener owner.
 */
package com.velsarex.camera.main.ui;

final class PostOverlayRefreshRunnable implements Runnable {

    PostOverlayRefreshRunnable(ShutterClickListener preview) {
        this.owner = preview;
    }

    @Override
    public final void run() {
        // Hands the overlay restart to the UI thread, where view calls must run.
        this.owner.activity.runOnUiThread(new RefreshOverlayRunnable(this));
    }

    final ShutterClickListener owner;
}
