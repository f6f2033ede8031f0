/*
 * Handles a pick in the white balance list: stores the raw value under "preference_white_balance",
 * reports it, shows its display name on the video mode label and countdown text, and restarts the
 * camera.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.WhiteBalanceAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class WhiteBalancePreferenceListener implements WhiteBalanceAdapter.WhiteBalanceSelectListener {
    final SharedPreferences.Editor editor;
    final CameraPreviewActivity activity;

    WhiteBalancePreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The position must be valid for activity.whiteBalanceItems.
        String whiteBalance = (String) this.activity.whiteBalanceItems.get(i);
        this.editor.putString("preference_white_balance", whiteBalance);
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // before restartCamera runs.
        this.editor.apply();
        AnalyticsTracker.logEvent(this.activity, "pro_click_wb_para", whiteBalance);
        whiteBalance = ClickUtil.getDisplayName(whiteBalance);
        this.activity.videoModeLabel.setText(whiteBalance);
        this.activity.countdownText.setText(whiteBalance);
        // Each pick hands a new WhiteBalancePanelTask to schedulePanelTask.
        this.activity.schedulePanelTask(this.activity.new WhiteBalancePanelTask());
        this.activity.cameraEngine.camera.restartCamera();
    }
}
