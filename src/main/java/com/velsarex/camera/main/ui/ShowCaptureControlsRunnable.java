/*
 * Makes the shutter button, avatar image, gallery thumbnail and bottom bar visible on the
 * activity, each checked and shown on its own.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Shows the capture controls again.
 */
final class ShowCaptureControlsRunnable implements Runnable {
	/**
	 * Each view is read from this activity when run executes, not when the runnable is built, so
	 * views set in between are still shown.
	 */
	final CameraPreviewActivity activity;

	@Override
	public final void run() {
		// Each view is null-checked, so this is harmless if it runs before the views are set.
		if (activity.takePhotoButton != null) {
			activity.takePhotoButton.setVisibility(View.VISIBLE);
		}
		if (activity.avatarImage != null) {
			activity.avatarImage.setVisibility(View.VISIBLE);
		}
		if (activity.galleryThumbnail != null) {
			activity.galleryThumbnail.setVisibility(View.VISIBLE);
		}
		if (activity.bottomBar != null) {
			activity.bottomBar.setVisibility(View.VISIBLE);
		}
	}

	ShowCaptureControlsRunnable(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
