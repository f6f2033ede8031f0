/*
 * Runs after MoreButtonListener posts it 100 ms after the more panel opens, reaching the activity
 * through the listener to update the overlay's floating button when cameraOverlay exists.
 */
package com.velsarex.camera.main.ui;

final class MoreButtonRunnable implements Runnable {

    MoreButtonRunnable(MoreButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.activity.cameraOverlay != null) {
            listener.activity.cameraOverlay.updateFloatingButton();
        }
    }

    final MoreButtonListener listener;
}
