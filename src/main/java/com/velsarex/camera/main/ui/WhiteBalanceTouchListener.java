package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reschedules the white balance panel task on every touch. Returning false passes the event on.
 */
final class WhiteBalanceTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity this$0;

    WhiteBalanceTouchListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.this$0.schedulePanelTask(this.this$0.new WhiteBalancePanelTask());
        return false;
    }
}
