package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.SceneAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class ScenePreferenceListener implements SceneAdapter.SceneSelectListener {
    final SharedPreferences.Editor val$editor;
    final CameraPreviewActivity this$0;

    ScenePreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.this$0 = activity;
        this.val$editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The raw value is stored and logged. Only the labels get the display name.
        String str = (String) this.this$0.sceneItems.get(i);
        this.val$editor.putString("preference_scene", str);
        this.val$editor.apply();
        AnalyticsTracker.logEvent(this.this$0, "pro_click_scn_para", str);
        str = ClickUtil.getDisplayName(str);
        this.this$0.photoModeLabel.setText(str);
        this.this$0.countdownText.setText(str);
        this.this$0.schedulePanelTask(this.this$0.new ScenePanelTask());
        // Restarts the camera so it picks up the new preference. Requires cameraEngine and its
        // camera to be non-null.
        this.this$0.cameraEngine.camera.restartCamera();
    }
}
