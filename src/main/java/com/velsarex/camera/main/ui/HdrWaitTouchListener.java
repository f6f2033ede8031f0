/*
 * Swallows every touch on the view it is set on, whatever the event type, so input is blocked for
 * as long as it stays attached.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch by returning true, so views below never receive it.
 */
final class HdrWaitTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity activity;

    HdrWaitTouchListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
