/*
 * Toggles the exposure panel, using exposureLayout's selected state as the open flag. Opening
 * highlights the button and label, shows the bubble seek bar and writes its current value into
 * countdownText. It then closes the other five setting panels and schedules an
 * ExposurePanelHideTask. Closing goes through resetExposureControls and hides countdownText.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;

/**
 * Toggles the exposure panel, which uses a seek bar rather than a stored preference.
 */
final class ExposurePanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;

	public final void onClick(View view) {
		if (activity.exposureLayout.isSelected()) {
			activity.resetExposureControls();
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			activity.exposureLayout.setSelected(true);
			activity.exposureButton2.setImageResource(R.drawable.ic_exposure_btn_slt);
			activity.exposureBubbleSeekBar.setVisibility(View.VISIBLE);
			activity.exposureText.setTextColor(activity.getResources().getColor(R.color.primary_color));
			activity.countdownText.setVisibility(View.VISIBLE);
			// The label comes from the live seek bar value, e.g. -1.5f gives "-1.5".
			String exposure = String.valueOf(activity.exposureBubbleSeekBar.getProgressFloat());
			// A zero value is shown as "0" rather than "0.0".
			if (exposure.equals("0.0")) {
				activity.countdownText.setText("0");
			} else {
				activity.countdownText.setText(exposure);
			}
			// The other panels are closed before the exposure action is applied.
			activity.hideIsoPanel();
			activity.hideScenePanel();
			activity.hideColorPanel();
			activity.hideWhiteBalancePanel();
			activity.hideFocusPanel();
			// The task goes through schedulePanelTask, the same path the color panel uses for its
			// hide task.
			activity.schedulePanelTask(activity.new ExposurePanelHideTask());
		}
	}

	ExposurePanelClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
