/*
 * Handles clicks on the scene control, where photoModeBar's selected state decides whether the
 * click closes the scene panel or opens it. Opening marks the bar selected, swaps the button icon,
 * shows the scene list and the saved scene's display name, and closes the other panels through the
 * activity. Last, it schedules a ScenePanelTask on the activity.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.ClickUtil;

/**
 * Toggles the scene panel. Opening it closes the other five panels, so only one is open at a time.
 */
final class ScenePanelClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	final SharedPreferences preferences;


	@Override
	public final void onClick(View view) {
		// A selected bar means the panel is open now, so this click takes the closing path.
		if (activity.photoModeBar.isSelected()) {
			activity.hideScenePanel();
			// 4 is INVISIBLE, so the label keeps its layout space.
			activity.countdownText.setVisibility(View.INVISIBLE);
		} else {
			activity.photoModeBar.setSelected(true);
			activity.rotateButton.setImageResource(R.drawable.ic_scene_slt);
			activity.sceneRecycler.setVisibility(View.VISIBLE);
			activity.photoModeLabel.setTextColor(activity.getResources().getColor(R.color.primary_color));
			activity.countdownText.setVisibility(View.VISIBLE);
			// Shows the saved scene, or "auto" if none has been saved yet.
			String scene = this.preferences.getString("preference_scene", "auto");
			activity.countdownText.setText(ClickUtil.getDisplayName(scene));
			// The other panels are closed before the scene panel action is applied.
			activity.hideIsoPanel();
			activity.hideColorPanel();
			activity.hideWhiteBalancePanel();
			activity.resetExposureControls();
			activity.hideFocusPanel();
			// Scheduled last, once every other panel has been closed and the scene views are set.
			activity.schedulePanelTask(activity.new ScenePanelTask());
		}
	}

	ScenePanelClickListener(CameraPreviewActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
}
