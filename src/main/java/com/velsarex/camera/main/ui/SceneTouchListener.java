/*
 * Any touch on the scene panel hands a new ScenePanelTask to schedulePanelTask.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class SceneTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity activity;

    SceneTouchListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.schedulePanelTask(this.activity.new ScenePanelTask());
        // Not consuming the event lets the view handle it normally.
        return false;
    }
}
