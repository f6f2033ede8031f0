/*
 * Relays clicks on the floating camera button to the preview activity, which holds all recording
 * and capture state; this listener keeps none.
 */
package com.velsarex.camera.main.ui;

final class FloatingCameraClickListener
    implements FloatingCameraButton.OnFloatingCameraButtonClickListener
{

    FloatingCameraClickListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick()
    {
        // The floating button only toggles recording or capture.
        activity.toggleRecordOrCapture();
    }

    final CameraPreviewActivity activity;
}
