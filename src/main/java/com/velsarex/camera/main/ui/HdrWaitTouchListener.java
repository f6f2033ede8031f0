package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch by returning true, so views below never receive it.
 */
final class HdrWaitTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity this$0;

    HdrWaitTouchListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
