/*
 * Handles a pick in the ISO list: saves the value under "preference_iso", reports it, shows its
 * display name and restarts the camera.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;

import com.velsarex.camera.main.ui.adapter.IsoAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class IsoPreferenceListener implements IsoAdapter.IsoSelectListener {
    final SharedPreferences.Editor editor;
    final CameraPreviewActivity activity;

    IsoPreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The position must be valid for activity.isoItems.
        String iso = (String) this.activity.isoItems.get(i);
        this.editor.putString("preference_iso", iso);
        // The write is applied asynchronously before the restart.
        this.editor.apply();
        AnalyticsTracker.logEvent(this.activity, "pro_click_iso_para", iso);
        iso = ClickUtil.getDisplayName(iso);
        // The label and countdown text get the display name, while the stored and logged value
        // stays raw.
        this.activity.isoText.setText(iso);
        this.activity.countdownText.setText(iso);
        // Each pick hands a new IsoPanelTask to schedulePanelTask.
        this.activity.schedulePanelTask(this.activity.new IsoPanelTask());
        this.activity.cameraEngine.camera.restartCamera();
    }
}
