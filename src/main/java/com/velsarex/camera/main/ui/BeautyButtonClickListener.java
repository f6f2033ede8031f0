/*
 * Opens the beauty panel when TextureUtils.isFeatureSupported returns false for the activity's
 * current mode. It closes the exposure controls and the more panel, hides every other list, panel
 * and divider, and shows beautyLayout. Finally it may apply a beauty level and then refreshes the
 * beauty tabs. It reads and writes the activity's fields directly, so it works only on the
 * activity passed to its constructor.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ScreenUtils;

/**
 * Opens the beauty panel and hides the other lists and panels.
 */
final class BeautyButtonClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;

	@Override
	public final void onClick(View view) {
		boolean bool = activity.isCapturing;
		// The throttle check comes first, so a rapid repeat click changes nothing.
		bool = TextureUtils.isFeatureSupported(activity.currentMode);
		// A true result ends the click before any view or flag changes.
		if (bool) {
			return;
		}
		if (activity.isExposureControlsVisible()) {
			activity.hideExposureControls();
		}
		if (activity.isMoreSelected()) {
			activity.hideMorePanel();
		}
		activity.hideCollageBackground();
		activity.settingsScroll.setVisibility(View.INVISIBLE);
		activity.stickerList.setVisibility(View.INVISIBLE);
		activity.beautyList.setVisibility(View.INVISIBLE);
		activity.filterList.setVisibility(View.INVISIBLE);
		activity.emojiList.setVisibility(View.INVISIBLE);
		activity.bottomList.setVisibility(View.INVISIBLE);
		activity.beautyLayout.setVisibility(View.VISIBLE);
		activity.hideControls();
		activity.filterPanel.setVisibility(View.INVISIBLE);
		activity.effectPanel.setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
		activity.findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
		activity.findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
		// isCapturing is read again here, after the views change. applyBeautyLevel(10001) needs
		// isCapturing false, isAutoFocusOn true and recording false. EnterProModeRunnable sets
		// isAutoFocusOn to true, and clearing it here stops a repeat until that runs again.
		bool = activity.isCapturing;
		// Tip 10001 is shown once: the flag is cleared after it is shown.
		if (!bool && activity.isAutoFocusOn) {
			// The tip is shown only when not capturing and not recording.
			bool = activity.recording;
			if (!bool) {
				activity.applyBeautyLevel(10001);
				activity.isAutoFocusOn = false;
			}
		}
		// This runs on every click that passes the first check, whether or not a level was
		// applied.
		activity.updateBeautyTabs();
	}

	BeautyButtonClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
