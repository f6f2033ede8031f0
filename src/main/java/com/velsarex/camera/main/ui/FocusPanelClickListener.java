/*
 * Opens or closes the focus options panel, using the focus layout's selected state as the open
 * flag; opening highlights the controls, shows the saved mode in the countdown label and closes
 * the other settings panels.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Toggles the focus panel. Opening it closes the other five panels, so only one stays open.
 */
final class FocusPanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	final SharedPreferences preferences;


	@Override
	public final void onClick(View view) {
		// A selected layout means the panel is open, so this click closes it and hides the shared
		// label.
		if (activity.focusLayout.isSelected()) {
			activity.hideFocusPanel();
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			// Selecting the layout first marks the panel open, so the next click takes the closing
			// branch.
			activity.focusLayout.setSelected(true);
			activity.confirmButton.setImageResource(R.drawable.ic_focus_slt);
			activity.focusRecycler.setVisibility(View.VISIBLE);
			activity.focusText.setTextColor(activity.getResources().getColor(R.color.primary_color));
			// countdownText is shared with the ISO panel; here it is filled with the stored focus
			// mode.
			activity.countdownText.setVisibility(View.VISIBLE);
			// The default "focus_mode_auto" is shown as "auto".
			String focusMode = this.preferences.getString("preference_focus_mode", "focus_mode_auto");
			// strip the "focus_mode_" prefix
			activity.countdownText.setText(ClickUtil.getDisplayName(focusMode.substring(11, focusMode.length())));
			// The other panels are closed before the focus action is applied.
			activity.hideIsoPanel();
			activity.hideScenePanel();
			activity.hideColorPanel();
			activity.hideWhiteBalancePanel();
			activity.resetExposureControls();
			activity.schedulePanelTask(activity.new FocusPanelTask());
		}
	}

	FocusPanelClickListener(CameraPreviewActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
}
