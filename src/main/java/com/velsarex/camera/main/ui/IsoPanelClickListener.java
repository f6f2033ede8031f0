/*
 * Opens or closes the ISO options panel, treating the ISO layout's selected state as the open
 * flag; opening highlights the ISO button and label, shows the saved ISO in the countdown label
 * and closes the other panels.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Toggles the ISO panel. Opening it closes the other five panels, so only one stays open.
 */
final class IsoPanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	final SharedPreferences preferences;


	@Override
	public final void onClick(View view) {
		if (activity.isoLayout.isSelected()) {
			activity.hideIsoPanel();
			// 4 is INVISIBLE, so the label keeps its layout space.
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			// Marking the layout selected first makes the next click take the closing branch.
			activity.isoLayout.setSelected(true);
			activity.isoButton.setImageResource(R.drawable.ic_iso_slt);
			activity.isoRecycler.setVisibility(View.VISIBLE);
			activity.isoText.setTextColor(activity.getResources().getColor(R.color.primary_color));
			activity.countdownText.setVisibility(View.VISIBLE);
			// Shows the saved ISO, or "auto" if none has been saved yet.
			String iso = this.preferences.getString("preference_iso", "auto");
			// countdownText is shared with the focus panel, so opening ISO replaces any focus mode
			// shown there.
			activity.countdownText.setText(ClickUtil.getDisplayName(iso));
			// The other panels are closed before the ISO action is applied.
			activity.hideScenePanel();
			activity.hideColorPanel();
			activity.hideWhiteBalancePanel();
			activity.resetExposureControls();
			activity.hideFocusPanel();
			// The ISO task is scheduled only when opening; closing schedules nothing.
			activity.schedulePanelTask(activity.new IsoPanelTask());
		}
	}

	IsoPanelClickListener(CameraPreviewActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
}
