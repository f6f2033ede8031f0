/*
 * Copies the stored "camera_orientation" value (0 when it was never saved) into the overlay's
 * rotationOffset, then has the overlay rotate its controls by it.
 */
package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;

/**
 * Turns the controls to the orientation stored the last time the device was turned, once the
 * screen is laid out.
 */
final class RestoreOrientationRunnable implements Runnable {
	final CameraPreviewActivity activity;

	@Override
	public final void run() {
		activity.cameraOverlay.rotationOffset = PreferenceManager.getDefaultSharedPreferences(activity).getInt("camera_orientation", 0);
		// Runs only after the offset is assigned, so the rotation uses the restored value.
		activity.cameraOverlay.rotateControls();
	}

	RestoreOrientationRunnable(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
