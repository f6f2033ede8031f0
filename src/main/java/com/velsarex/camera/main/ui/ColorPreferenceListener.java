/*
 * Reacts to a pick in the color list by saving the chosen value, reporting it, showing its display
 * name and restarting the camera preview.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.velsarex.camera.main.ui.adapter.ColorAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.ClickUtil;

final class ColorPreferenceListener implements ColorAdapter.ColorSelectListener {
    final SharedPreferences.Editor editor;
    final CameraPreviewActivity activity;

    ColorPreferenceListener(CameraPreviewActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int i) {
        // The position indexes activity.colorItems, so it must be in range for that list.
        String color = (String) this.activity.colorItems.get(i);
        this.editor.putString("preference_color", color);
        // apply() writes asynchronously; the raw value, including "none", is what gets stored.
        this.editor.apply();
        // "none" is reported and displayed as "standard", but only after the raw value was saved.
        if (color.equals("none")) {
            color = "standard";
        }
        AnalyticsTracker.logEvent(this.activity, "pro_click_color_para", color);
        color = ClickUtil.getDisplayName(color);
        this.activity.collageModeLabel.setText(color);
        // Unlike the other preference listeners, this one also makes the countdown text visible
        // before setting it.
        this.activity.countdownText.setVisibility(View.VISIBLE);
        this.activity.countdownText.setText(color);
        // Each pick hands a new ColorPanelHideTask to schedulePanelTask.
        this.activity.schedulePanelTask(this.activity.new ColorPanelHideTask());
        this.activity.cameraEngine.camera.restartCamera();
    }
}
