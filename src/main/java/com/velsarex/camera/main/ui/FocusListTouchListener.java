/*
 * Reschedules the focus panel task whenever the focus option list is touched, without consuming
 * the touch.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning false leaves the touch unconsumed, so the view's normal handling still runs.
 */
final class FocusListTouchListener implements View.OnTouchListener {
	final CameraPreviewActivity activity;

	public final boolean onTouch(View view, MotionEvent event) {
		// Every event of a gesture, whether down, move or up, schedules a fresh task.
		activity.schedulePanelTask(activity.new FocusPanelTask());
		return false;
	}

	FocusListTouchListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
