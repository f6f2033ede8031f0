package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.ColorAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class ColorPreferenceListener implements ColorAdapter.ColorSelectListener {
    final SharedPreferences.Editor val$editor;
    final CameraPreviewActivity this$0;

    ColorPreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.this$0 = activity;
        this.val$editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // "none" is stored as is, but logged and shown as "standard".
        String str = (String) this.this$0.colorItems.get(i);
        this.val$editor.putString("preference_color", str);
        this.val$editor.apply();
        if (str.equals("none")) {
            str = "standard";
        }
        AnalyticsTracker.logEvent(this.this$0, "pro_click_color_para", str);
        str = ClickUtil.getDisplayName(str);
        this.this$0.collageModeLabel.setText(str);
        // countdownText is made visible here before its text is set.
        this.this$0.countdownText.setVisibility(0);
        this.this$0.countdownText.setText(str);
        this.this$0.schedulePanelTask(this.this$0.new ColorPanelHideTask());
        // Restarts the camera so it picks up the new preference. Requires a non-null cameraEngine
        // and camera.
        this.this$0.cameraEngine.camera.restartCamera();
    }
}
