package com.velsarex.camera.main.ui;

final class CameraPreviewActivity$103
    implements FloatingCameraButton.OnFloatingCameraButtonClickListener
{

    CameraPreviewActivity$103(CameraPreviewActivity cameraactivity)
    {
        activity = cameraactivity;
    }

    @Override
    public final void onClick()
    {
        // The floating button only toggles recording or capture.
        activity.toggleRecordOrCapture();
    }

    final CameraPreviewActivity activity;
}
