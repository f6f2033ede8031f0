package com.velsarex.camera.main.ui;

final class CameraPreviewActivity$92$1$1 implements Runnable {

    CameraPreviewActivity$92$1$1(CameraPreviewActivity$92$1 runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        // Reset comes before start, so each run begins from a reset overlay.
        this.owner.owner.activity.cameraOverlay.updateFloatingButton();
        this.owner.owner.activity.cameraOverlay.rotateControls();
    }

    final CameraPreviewActivity$92$1 owner;
}
