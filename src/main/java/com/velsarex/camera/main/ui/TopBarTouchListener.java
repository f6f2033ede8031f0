/*
 * Touch listener for the top bar that reports every event as handled; it keeps the activity passed
 * in, but onTouch never reads it or its arguments.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes every touch, so the view's own touch and click handling never runs.
 */
final class TopBarTouchListener implements View.OnTouchListener {
	final CameraPreviewActivity activity;

	TopBarTouchListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
