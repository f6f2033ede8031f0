/*
 * Handles a click on the sleep tip. It restarts the preview camera when both the engine and its
 * camera exist. Then, unless TextureUtils.isFeatureSupported(currentMode) returns true, it hides
 * the hint text, cancels a pending hint message and records the click time as the last activity.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.main.preview.CameraPreview;

final class SleepTipClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;


	@Override
	public final void onClick(View view) {
		CameraPreview cp;
		// The camera that sleep mode released is reopened before the throttle check.
		if (activity.cameraEngine != null) {
			cp = activity.cameraEngine.camera;
			if (cp != null) {
				cp.restartCamera();
			}
		}
		// Only hiding the hint and updating the activity timestamp are throttled.
		if (TextureUtils.isFeatureSupported(activity.currentMode)) {
			return;
		}
		activity.hintTextView.setVisibility(View.GONE);
		// Cancels any pending hint message with this what value.
		activity.hintHandler.removeMessages(273);
		// Stored in wall-clock milliseconds, so later comparisons against lastActivityTime count
		// from this click.
		activity.lastActivityTime = System.currentTimeMillis();
	}

	SleepTipClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
