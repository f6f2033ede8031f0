/*
 * Applies zoom gestures from the shutter button. Each change resets camera facing, zooms the
 * preview by the given percentage, and shows the engine's zoom ratio with an "x " prefix. The
 * avatar and gallery thumbnail stay hidden until the gesture ends.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.ClickUtil;

final class ZoomListener implements TakePhotoButton.OnZoomListener {

    ZoomListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onZoomChanged(float percentage) {
        activity.resetCameraFacing();
        CameraPreview camera = activity.cameraEngine.camera;
        // With no preview camera, no zoom or message happens, but the two views are still hidden.
        if (camera != null) {
            camera.adjustZoom(percentage);
            activity.showMessage("x " + ClickUtil.formatZoom(activity.cameraEngine.getZoomRatio()), 18);
        }
        activity.avatarImage.setVisibility(View.INVISIBLE);
        activity.galleryThumbnail.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onZoomFinished() {
        // The views come back only while the activity is not paused, so a zoom that ends during a
        // pause leaves them hidden.
        if (!activity.isPaused) {
            activity.avatarImage.setVisibility(View.VISIBLE);
            activity.galleryThumbnail.setVisibility(View.VISIBLE);
        }
    }

    final CameraPreviewActivity activity;
}
