package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch by returning true, so views below never receive it.
 */
final class CameraPreviewActivity$131 implements View.OnTouchListener {
    final CameraPreviewActivity this$0;

    CameraPreviewActivity$131(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
