/*
 * Toggles the color temperature seek bar, using the button's selected state as the open flag.
 * Nothing happens when TextureUtils.isFeatureSupported returns true for the application's process
 * name. Otherwise, a selected button is reset through the activity. An unselected one is selected,
 * given the selected icon and has its seek bar shown.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.module.ColorTemperatureSeekBar;
import com.velsarex.camera.main.util.CameraUtil;

/**
 * Toggles the color temperature slider.
 */
final class ColorTemperatureClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;


	@Override
	public final void onClick(View view) {
		// A throttled click does nothing at all.
		if (TextureUtils.isFeatureSupported(CameraApplication.processName)) {
			return;
		} else if (activity.colorTemperatureButton.isSelected()) {
			// Closing is left entirely to resetColorTemperatureButton; this method does not hide
			// the seek bar itself.
			activity.resetColorTemperatureButton();
		} else {
			CameraPreviewActivity cp = activity;
			// Pro settings are closed before the slider is shown, so the two are not open
			// together.
			if (cp.isExposureControlsVisible()) {
				cp.hideExposureControls();
			}
			cp.colorTemperatureButton.setSelected(true);
			cp.colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature_slt);
			((ColorTemperatureSeekBar) cp.findViewById(R.id.sb_color_temperature)).setVisibility(View.VISIBLE);
		}
	}

	ColorTemperatureClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
