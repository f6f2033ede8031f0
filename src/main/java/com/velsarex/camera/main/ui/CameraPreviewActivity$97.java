package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Opens the gallery from the thumbnail: the newest photos and videos in the viewer, or the empty
 * production screen when there are none.
 */
final class CameraPreviewActivity$97 implements View.OnClickListener {
	final CameraPreviewActivity activity;

	@Override
	public final void onClick(View paramView) {
		CameraPreviewActivity.openProductionGallery(activity);
	}

	CameraPreviewActivity$97(CameraPreviewActivity paramCameraPreviewActivity) {
		activity = paramCameraPreviewActivity;
	}
}
