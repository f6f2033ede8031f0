/*
 * Routes thumbnail taps either to the pause handler or to the production gallery, depending on
 * three activity flags.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Opens the gallery from the thumbnail: the newest photos and videos in the viewer, or the empty
 * production screen when there are none. During a recording it is the pause button.
 */
final class GalleryThumbnailClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;

	@Override
	public final void onClick(View view) {
		// While a video records or a capture is saved, the thumbnail pauses, stops or says so.
		if (CameraPreviewActivity.flashOn || activity.filterVisible || !activity.galleryBlinkEnabled) {
			// Any one of the three conditions is enough; a fresh pause listener is made per click
			// and handed the same view.
			new VideoPauseClickListener(activity).onClick(view);
			return;
		}
		CameraPreviewActivity.openProductionGallery(activity);
	}

	GalleryThumbnailClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
