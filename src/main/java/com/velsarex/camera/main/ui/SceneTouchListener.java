package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reschedules the scene panel task on every touch. Returning false leaves the event to the view.
 */
final class SceneTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity this$0;

    SceneTouchListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.this$0.schedulePanelTask(this.this$0.new ScenePanelTask());
        return false;
    }
}
