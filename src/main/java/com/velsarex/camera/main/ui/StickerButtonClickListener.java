/*
 * Handles the sticker button. It first closes the more panel if it is open, and the collage
 * background, then returns early when
 * TextureUtils.isFeatureSupported(CameraApplication.processName) is true. Otherwise it hides the
 * filter list, beauty layout and emoji list and shows the settings scroll, effect list, bottom
 * list and sticker tab.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.main.util.ClickUtil;

/**
 * Opens the settings scroll and bottom list.
 */
final class StickerButtonClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;


	@Override
	public final void onClick(View view) {
		// The popup and menus close even when the click is throttled.
		if (activity.isMoreSelected()) {
			activity.hideMorePanel();
		}
		activity.hideCollageBackground();
		if (TextureUtils.isFeatureSupported(CameraApplication.processName)) {
			return;
		}
		activity.filterList.setVisibility(View.INVISIBLE);
		activity.settingsScroll.setVisibility(View.VISIBLE);
		activity.beautyLayout.setVisibility(View.INVISIBLE);
		CameraPreviewActivity.showEffectList(activity);
		activity.emojiList.setVisibility(View.INVISIBLE);
		activity.bottomList.setVisibility(View.VISIBLE);
		CameraPreviewActivity.showStickerTab(activity);
		// While recording, the effect panel replaces the filter panel.
		if (activity.recording) {
			activity.effectPanel.setVisibility(View.VISIBLE);
			activity.filterPanel.setVisibility(View.INVISIBLE);
		} else if (activity.beautyActive) {
			activity.filterPanel.setVisibility(View.INVISIBLE);
		}
	}

	StickerButtonClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
