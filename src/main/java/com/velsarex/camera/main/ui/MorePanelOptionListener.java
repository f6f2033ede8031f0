/*
 * Handles taps on the more-options list, with each index calling one activity toggle or mode
 * switch. Index 0 opens settings behind a one-second debounce and closes the panel first; index 10
 * switches food mode on or off and may show a first-use tip. Every other case hands off entirely
 * to the activity, so the listener holds no state of its own.
 */
package com.velsarex.camera.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.util.ScreenUtils;

/**
 * Dispatches setting options by index 0 to 12. Any other index does nothing.
 */
final class MorePanelOptionListener implements HdrAdapter.OptionSelectListener {
    final CameraPreviewActivity activity;

    MorePanelOptionListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int i) {
        // The index comes from HdrAdapter's callback; each case must stay in step with the order
        // of its options.
        switch (i) {
            case 0:
                // Debounce: a click within 1000 ms of lastShotTime is dropped.
                if (System.currentTimeMillis() - this.activity.lastShotTime > 1000) {
                    // The local variable shadows the field with the same reference, so both names
                    // reach the same activity.
                    CameraPreviewActivity activity = this.activity;
                    // An active countdown is cancelled and the panel hidden even when a dialog
                    // then blocks the settings screen.
                    if (activity.isCountdownActive()) {
                        activity.cancelCountdown();
                    }
                    activity.hideMorePanel();
                    // Settings opens only when no dialog is showing, yet lastShotTime is updated
                    // either way, so a blocked click still starts a new 1000 ms window.
                    if (!ScreenUtils.isShowing(activity.activeDialog)) {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        // The extras tell settings which way the camera faces and whether
                        // burstEnabled is set, under the key isCollageMode.
                        intent.putExtra("isCameraFacingFront", activity.glRender.isFrontCamera);
                        intent.putExtra("isCollageMode", activity.burstEnabled);
                        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP. If SettingsActivity is already in
                        // the task, the activities above it are cleared and it is brought to the
                        // front.
                        intent.setFlags(67108864);
                        activity.startActivity(intent);
                        // The settings screen slides in with activity_in while the camera screen
                        // plays no exit animation.
                        activity.overridePendingTransition(R.anim.activity_in, 0);
                    }
                    this.activity.lastShotTime = System.currentTimeMillis();
                    return;
                }
                // A click inside the window falls through to the end of the switch and does
                // nothing.
                break;
            case 1:
                // Indexes 1 to 9 and 11 pass the activity to static helpers on
                // CameraPreviewActivity, which make the state changes.
                CameraPreviewActivity.toggleHdr(this.activity);
                return;
            case 2:
                CameraPreviewActivity.toggleProMode(this.activity);
                return;
            case 3:
                CameraPreviewActivity.toggleGrid(this.activity);
                return;
            case 4:
                CameraPreviewActivity.toggleTouchShot(this.activity);
                return;
            case 5:
                CameraPreviewActivity.switchTimer(this.activity);
                return;
            case 6:
                CameraPreviewActivity.toggleShutterSound(this.activity);
                return;
            case 7:
                CameraPreviewActivity.toggleVignette(this.activity);
                return;
            case 8:
                CameraPreviewActivity.toggleTiltShift(this.activity);
                return;
            case 9:
                CameraPreviewActivity.toggleReduction(this.activity);
                return;
            case 10:
                // Food mode toggles only on the rear camera with glRender present. Otherwise the
                // option is ignored.
                if (this.activity.glRender != null && !this.activity.glRender.isFrontCamera) {
                    // Only the exact value "food_off" turns food mode on; any other stored value
                    // turns it off.
                    if (this.activity.settingValues.get(10).equals("food_off")) {
                        this.activity.enableFoodMode();
                        // The first-use tip flag lives in the default preferences of the
                        // activity's context.
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                        // The tip is shown at most once. The flag is cleared after the first
                        // attempt, even if showing the toast threw.
                        if (defaultSharedPreferences.getBoolean("preference_first_open_color_temperature", true)) {
                            try {
                                // Screen height is read inside the try, so a failure there also
                                // just skips the toast.
                                int screenHeight = ScreenUtils.getScreenHeight();
                                Toast makeText = ToastUtil.makeText(this.activity, this.activity.getResources().getString(R.string.first_open_food_mode_tip), Toast.LENGTH_SHORT);
                                // Gravity 80 is BOTTOM. The offset scales with screen height, e.g.
                                // 1920 / 3.5 = 548.57, rounded to 549 px.
                                makeText.setGravity(80, 0, Math.round(screenHeight / 3.5f));
                                makeText.show();
                            } catch (Exception e) {
                            }
                            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            edit.putBoolean("preference_first_open_color_temperature", false);
                            edit.apply();
                            return;
                        }
                        return;
                    }
                    // Disabling shows no tip and leaves the first-open flag untouched.
                    this.activity.disableFoodMode();
                    return;
                }
                return;
            case 11:
                CameraPreviewActivity.exitReductionMode(this.activity);
                return;
            case 12:
                // Night scene is applied on every selection, with no camera-facing check.
                this.activity.applyNightScene();
                break;
            default:
                return;
        }
    }
}
