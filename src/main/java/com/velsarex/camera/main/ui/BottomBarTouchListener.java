/*
 * Handles any touch on the bottom bar by closing the more panel if it is selected, resetting all
 * controls and hiding the collage background. It returns true, so the bar keeps the whole gesture
 * and views beneath it get none of it.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the popup, touch panels and menus, then consumes the touch.
 */
final class BottomBarTouchListener implements View.OnTouchListener {
	final CameraPreviewActivity activity;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (activity.isMoreSelected()) {
			activity.hideMorePanel();
		}
		activity.resetAllControls();
		activity.hideCollageBackground();
		return true;
	}

	BottomBarTouchListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
