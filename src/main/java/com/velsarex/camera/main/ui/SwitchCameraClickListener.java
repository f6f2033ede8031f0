/*
 * Handles the switch-camera button. The toast and hint are cleared first, then switchCamera is
 * called with 0 only when the TextureUtils check on the button id returns false and the static
 * autoFocus flag is true.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.R;

/**
 * Clears the toast and hint on every click; the rest is throttled.
 */
final class SwitchCameraClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;


	@Override
	public final void onClick(View view) {
		CameraPreviewActivity cp = activity;
		cp.cancelToast();
		cp.hideHintView();
		// The throttle is keyed by the switch-camera view id.
		if (!TextureUtils.isFeatureSupported(String.valueOf(R.id.ib_switch_camera))) {
			// Any exception from the switch is caught and dropped, so the click then simply ends.
			try {
				// Acts only when the static autoFocus flag is set.
				if (CameraPreviewActivity.autoFocus) {
					CameraPreviewActivity.switchCamera(cp, 0);
				}
			} catch (Exception e) {

			}
		}
	}

	SwitchCameraClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
