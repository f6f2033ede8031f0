/*
 * Handles the mode button by stopping recording and then leaving whichever special mode is active;
 * a settingValues entry 12 equal to night_on marks night scene. With isBeautyEnabled, pro, night
 * and food are checked in that order, at most one is handled, and toggleProMode always follows.
 * Otherwise pro mode is exited, or food mode is disabled, or applyNightScene runs, and each of
 * these ends the click.
 */
package com.velsarex.camera.main.ui;

import android.view.View;
import android.widget.TextView;

import com.velsarex.camera.R;

final class ModeButtonListener implements View.OnClickListener {
    ModeButtonListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.stopRecording();
        if (activity.isBeautyEnabled) {
            if (activity.isProMode()) {
                activity.exitProMode();
            } else if (activity.settingValues.get(12).equals("night_on")) {
                activity.applyNightScene();
                if (activity.isFoodOn()) {
                    ((TextView) activity.findViewById(R.id.tv_pro_mode)).setText(activity.getResources().getString(R.string.food_mode));
                    activity.bottomBar2.setVisibility(View.VISIBLE);
                } else {
                    activity.bottomBar2.setVisibility(View.GONE);
                }
            } else if (activity.isFoodOn()) {
                activity.disableFoodMode();
            }
            CameraPreviewActivity.toggleProMode(activity);
            return;
        }
        if (activity.isProMode()) {
            activity.exitProMode();
            return;
        }
        if (activity.isFoodOn()) {
            activity.disableFoodMode();
            // After food mode is turned off, a still-active night scene takes over the label and
            // bottomBar2.
            if (activity.settingValues.get(12).equals("night_on")) {
                ((TextView) activity.findViewById(R.id.tv_pro_mode)).setText(activity.getResources().getString(R.string.more_night_scene));
                activity.bottomBar2.setVisibility(View.VISIBLE);
            } else {
                activity.bottomBar2.setVisibility(View.GONE);
            }
            return;
        }
        if (activity.settingValues.get(12).equals("night_on")) {
            activity.applyNightScene();
        }
    }

    final CameraPreviewActivity activity;
}
