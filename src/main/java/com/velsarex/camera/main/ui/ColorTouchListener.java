/*
 * Any touch on the color panel hands a new ColorPanelHideTask to schedulePanelTask.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class ColorTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity activity;

    ColorTouchListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.schedulePanelTask(this.activity.new ColorPanelHideTask());
        // Returning false leaves the event unconsumed so the view still handles it.
        return false;
    }
}
