/*
 * Toggles the color-effect panel, using collageModeBar's selected state as the open flag. Opening
 * highlights the button and label, shows the color list, and shows the stored color in
 * countdownText. It then closes the ISO, scene, white balance, exposure and focus panels and
 * schedules a ColorPanelHideTask through the activity. Closing goes through hideColorPanel and
 * hides countdownText.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Toggles the color panel. Opening it closes the other five panels, so only one stays open.
 */
final class ColorPanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	final SharedPreferences preferences;


	@Override
	public final void onClick(View view) {
		// The bar's selected state is the only record of whether the panel is open; hideColorPanel
		// is expected to clear it.
		if (activity.collageModeBar.isSelected()) {
			activity.hideColorPanel();
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			activity.collageModeBar.setSelected(true);
			activity.colorButton.setImageResource(R.drawable.ic_color_slt);
			activity.colorRecycler.setVisibility(View.VISIBLE);
			activity.collageModeLabel.setTextColor(activity.getResources().getColor(R.color.primary_color));
			activity.countdownText.setVisibility(View.VISIBLE);
			// "none" is the default for an unsaved color.
			String color = this.preferences.getString("preference_color", "none");
			// It is displayed as "standard"; the stored preference is left unchanged.
			if (color.equals("none")) {
				color = "standard";
			}
			activity.countdownText.setText(ClickUtil.getDisplayName(color));
			// The other panels are closed before the color action is applied.
			activity.hideIsoPanel();
			activity.hideScenePanel();
			activity.hideWhiteBalancePanel();
			activity.resetExposureControls();
			activity.hideFocusPanel();
			// ColorPanelHideTask is an inner class of the activity, so it is created through that
			// instance.
			activity.schedulePanelTask(activity.new ColorPanelHideTask());
		}
	}

	ColorPanelClickListener(CameraPreviewActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
}
