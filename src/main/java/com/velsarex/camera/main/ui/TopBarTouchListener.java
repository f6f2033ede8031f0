package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes every touch, so the view's own touch and click handling never runs.
 */
final class TopBarTouchListener implements View.OnTouchListener {
	final CameraPreviewActivity activity;

	TopBarTouchListener(CameraPreviewActivity paramCameraPreviewActivity) {
		activity = paramCameraPreviewActivity;
	}

	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		return true;
	}
}
