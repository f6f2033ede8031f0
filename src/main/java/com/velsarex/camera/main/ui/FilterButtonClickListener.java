/*
 * Handles the filter button. It closes the more panel and collage background first. Then, unless
 * TextureUtils.isFeatureSupported returns true for the application's process name, it shows the
 * filter list and close button and hides the other lists, dividers and controls. The filter and
 * effect panels are set from beautyActive and recording.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.CameraUtil;

/**
 * Opens the filter list and hides the other lists.
 */
final class FilterButtonClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;

	/**
	 * The popup and menus close even when the click is throttled.
	 */
	public final void onClick(View view) {
		if (activity.isMoreSelected()) {
			activity.hideMorePanel();
		}
		activity.hideCollageBackground();
		// This check comes after the popup is closed. BeautyButtonClickListener checks before
		// changing anything.
		if (TextureUtils.isFeatureSupported(CameraApplication.processName)) {
			return;
		}
		activity.settingsScroll.setVisibility(View.INVISIBLE);
		activity.stickerList.setVisibility(View.INVISIBLE);
		activity.beautyList.setVisibility(View.INVISIBLE);
		activity.filterList.setVisibility(View.VISIBLE);
		activity.emojiList.setVisibility(View.INVISIBLE);
		activity.bottomList.setVisibility(View.INVISIBLE);
		activity.beautyLayout.setVisibility(View.INVISIBLE);
		// Only this path shows closeButton; the beauty path leaves it as it was.
		activity.closeButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
		activity.findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
		activity.findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
		activity.hideControls();
		// When the filter panel is inactive and no recording is running, neither panel's
		// visibility is changed.
		if (activity.beautyActive) {
			activity.filterPanel.setVisibility(View.VISIBLE);
			activity.effectPanel.setVisibility(View.INVISIBLE);
		} else if (activity.recording) {
			activity.effectPanel.setVisibility(View.INVISIBLE);
		}
	}

	FilterButtonClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
