/*
 * Handles a pick in the scene list: stores the raw scene under "preference_scene", reports it,
 * shows its display name on the photo mode label and countdown text, then restarts the camera.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.SceneAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class ScenePreferenceListener implements SceneAdapter.SceneSelectListener {
    final SharedPreferences.Editor editor;
    final CameraPreviewActivity activity;

    ScenePreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // Assumes the position is within activity.sceneItems.
        String scene = (String) this.activity.sceneItems.get(i);
        this.editor.putString("preference_scene", scene);
        this.editor.apply();
        AnalyticsTracker.logEvent(this.activity, "pro_click_scn_para", scene);
        // Display conversion happens after storing and logging, so both keep the raw value.
        scene = ClickUtil.getDisplayName(scene);
        this.activity.photoModeLabel.setText(scene);
        this.activity.countdownText.setText(scene);
        // A new ScenePanelTask goes to schedulePanelTask after each pick.
        this.activity.schedulePanelTask(this.activity.new ScenePanelTask());
        this.activity.cameraEngine.camera.restartCamera();
    }
}
