/*
 * Persists the focus mode picked from the option list, pushes it to the camera controller, logs
 * it, and shows its readable name in two labels before rescheduling the focus panel task.
 */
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
	public final void onItemSelected(int position) {
		// The position indexes focusItems, which holds the full stored values, and the same full
		// string is what gets written to the preference.
		String focusMode = (String)activity.focusItems.get(position);
		this.editor.putString("preference_focus_mode", focusMode);

		FocusController fc = activity.cameraEngine;
		// When pendingOrientation is 2 the mode is stored but not applied to the camera.
		if (fc.pendingOrientation != 2) {
			fc.setFocusModeIfSupported(focusMode, false, true);
		}

		// strip the "focus_mode_" prefix
		focusMode = focusMode.substring(11, focusMode.length());
		// The event gets the bare mode without its prefix.
		AnalyticsTracker.logEvent(activity, "pro_click_focus_para", focusMode);
		// The same display name goes to focusText and countdownText, so both labels agree after
		// every selection.
		focusMode = ClickUtil.getDisplayName(focusMode);
		activity.focusText.setText(focusMode);
		activity.countdownText.setText(focusMode);
		activity.schedulePanelTask(activity.new FocusPanelTask());
		// The preference write is committed only here, after the UI has been updated.
		this.editor.apply();
	}

	FocusModeSelectListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}
}
