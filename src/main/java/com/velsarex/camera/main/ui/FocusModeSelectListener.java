package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.ui.adapter.OptionAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Saves the chosen focus mode, applies it to the camera, and updates the focus labels.
 */
final class FocusModeSelectListener implements OptionAdapter.OnItemSelectedListener {
	final CameraPreviewActivity activity;
	final SharedPreferences.Editor editor;


	@Override
	public final void onItemSelected(int paramInt) {
		String str = (String)activity.focusItems.get(paramInt);
		this.editor.putString("preference_focus_mode", str);

		FocusController fc = activity.cameraEngine;
		// When pendingOrientation is 2 the mode is stored but not applied to the camera.
		if (fc.pendingOrientation != 2) {
			fc.setFocusModeIfSupported(str, false, true);
		}

		// strip the "focus_mode_" prefix
		str = str.substring(11, str.length());
		// The event gets the bare mode without its prefix.
		AnalyticsTracker.logEvent(activity, "pro_click_focus_para", str);
		str = ClickUtil.getDisplayName(str);
		activity.focusText.setText(str);
		activity.countdownText.setText(str);
		activity.schedulePanelTask(activity.new FocusPanelTask());
		// The preference write is committed only here, after the UI has been updated.
		this.editor.apply();
	}

	FocusModeSelectListener(CameraPreviewActivity paramCameraPreviewActivity, SharedPreferences.Editor paramEditor) {
		activity = paramCameraPreviewActivity;
		editor = paramEditor;
	}
}
