package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.WhiteBalanceAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class WhiteBalancePreferenceListener implements WhiteBalanceAdapter.WhiteBalanceSelectListener {
    final SharedPreferences.Editor val$editor;
    final CameraPreviewActivity this$0;

    WhiteBalancePreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.this$0 = activity;
        this.val$editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The raw value is stored and logged. The display name goes to videoModeLabel and
        // countdownText.
        String str = (String) this.this$0.whiteBalanceItems.get(i);
        this.val$editor.putString("preference_white_balance", str);
        this.val$editor.apply();
        AnalyticsTracker.logEvent(this.this$0, "pro_click_wb_para", str);
        str = ClickUtil.getDisplayName(str);
        this.this$0.videoModeLabel.setText(str);
        this.this$0.countdownText.setText(str);
        this.this$0.schedulePanelTask(this.this$0.new WhiteBalancePanelTask());
        // Restarts the camera so it picks up the new preference. Requires cameraEngine and its
        // camera to be non-null.
        this.this$0.cameraEngine.camera.restartCamera();
    }
}
