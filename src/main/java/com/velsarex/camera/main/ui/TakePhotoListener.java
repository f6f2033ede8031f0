/*
 * Handles a tap on the take-photo button: it clears the toast and hint and, in photo mode,
 * increments pendingCount. It then calls toggleRecordOrCapture unless the feature check on the tpb
 * id string holds.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.module.TakePhotoButton;

final class TakePhotoListener implements TakePhotoButton.OnTakePhotoListener {
    TakePhotoListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTakePhoto() {
        activity.cancelToast();
        activity.hideHintView();
        if (!CameraPreviewActivity.cameraReady) { //拍照按钮
            if (activity.glRender != null && !activity.glRender.isFrontCamera) {
            }
            activity.pendingCount++;
            if (activity.pendingCount == 3) {
            }
        }
        // The toast, hint and counter are updated even when this check drops the tap.
        if (!TextureUtils.isFeatureSupported(String.valueOf(R.id.tpb)))
            activity.toggleRecordOrCapture();
    }
    final CameraPreviewActivity activity;
}
