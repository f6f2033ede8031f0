package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.IsoAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class IsoPreferenceListener implements IsoAdapter.IsoSelectListener {
    final SharedPreferences.Editor val$editor;
    final CameraPreviewActivity this$0;

    IsoPreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.this$0 = activity;
        this.val$editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The raw value is stored and logged. Only isoText and countdownText get the display name.
        String str = (String) this.this$0.isoItems.get(i);
        this.val$editor.putString("preference_iso", str);
        this.val$editor.apply();
        AnalyticsTracker.logEvent(this.this$0, "pro_click_iso_para", str);
        str = ClickUtil.getDisplayName(str);
        this.this$0.isoText.setText(str);
        this.this$0.countdownText.setText(str);
        this.this$0.schedulePanelTask(this.this$0.new IsoPanelTask());
        // Restarts the camera so it picks up the new preference. Requires cameraEngine and its
        // camera to be non-null.
        this.this$0.cameraEngine.camera.restartCamera();
    }
}
