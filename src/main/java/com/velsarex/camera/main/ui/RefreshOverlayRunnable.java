/*
 * Posted to the UI thread by PostOverlayRefreshRunnable, it reaches the activity through two owner
 * links and updates the overlay's floating button before rotating its controls.
 */
package com.velsarex.camera.main.ui;

final class RefreshOverlayRunnable implements Runnable {

    RefreshOverlayRunnable(PostOverlayRefreshRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        // Reset comes before start, so each run begins from a reset overlay.
        this.owner.owner.activity.cameraOverlay.updateFloatingButton();
        this.owner.owner.activity.cameraOverlay.rotateControls();
    }

    final PostOverlayRefreshRunnable owner;
}
