package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reschedules the ISO panel task on every touch. Returning false passes the event on.
 */
final class IsoTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity this$0;

    IsoTouchListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.this$0.schedulePanelTask(this.this$0.new IsoPanelTask());
        return false;
    }
}
