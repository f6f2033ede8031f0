/*
 * Toggles the white balance panel, using videoModeBar's selected state as the open flag. When the
 * flag is set, the tap closes the panel and hides countdownText. Otherwise it marks the bar
 * selected and shows the white balance icon, list and label colour. It shows the saved setting's
 * display name, closes the ISO, scene, colour, exposure and focus controls, and then schedules a
 * WhiteBalancePanelTask on the activity.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Toggles the white balance panel. Opening it closes the other five panels, so only one stays
 * open.
 */
final class WhiteBalancePanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	final SharedPreferences preferences;


	@Override
	public final void onClick(View view) {
		if (activity.videoModeBar.isSelected()) {
			activity.hideWhiteBalancePanel();
			// 4 is INVISIBLE, so the label keeps its layout space.
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			// Setting the flag first means the next tap takes the closing branch.
			activity.videoModeBar.setSelected(true);
			activity.whiteBalanceButton.setImageResource(R.drawable.ic_white_balance_slt);
			activity.whiteBalanceRecycler.setVisibility(View.VISIBLE);
			activity.videoModeLabel.setTextColor(activity.getResources().getColor(R.color.primary_color));
			activity.countdownText.setVisibility(View.VISIBLE);
			// Shows the saved white balance, or "auto" if none has been saved yet.
			String whiteBalance = this.preferences.getString("preference_white_balance", "auto");
			activity.countdownText.setText(ClickUtil.getDisplayName(whiteBalance));
			// The other panels are closed before the white balance action is applied.
			activity.hideIsoPanel();
			activity.hideScenePanel();
			activity.hideColorPanel();
			activity.resetExposureControls();
			activity.hideFocusPanel();
			// The task is built as an inner instance of this activity, so it acts on the same
			// activity that the panels were closed on.
			activity.schedulePanelTask(activity.new WhiteBalancePanelTask());
		}
	}

	WhiteBalancePanelClickListener(CameraPreviewActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
}
