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
    final CameraPreviewActivity this$0;

    MorePanelOptionListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onOptionSelected(int i) {
        switch (i) {
            case 0:
                // Debounce: a click within 1000 ms of lastShotTime is dropped.
                if (System.currentTimeMillis() - this.this$0.lastShotTime > 1000) {
                    CameraPreviewActivity activity = this.this$0;
                    if (activity.isCountdownActive()) {
                        activity.cancelCountdown();
                    }
                    activity.hideMorePanel();
                    // Settings opens only when no dialog is showing, yet lastShotTime is updated
                    // either way, so a blocked click still starts a new 1000 ms window.
                    if (!ScreenUtils.isShowing(activity.activeDialog)) {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        intent.putExtra("isCameraFacingFront", activity.glRender.isFrontCamera);
                        intent.putExtra("isCollageMode", activity.burstEnabled);
                        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP. If SettingsActivity is already in
                        // the task, the activities above it are cleared and it is brought to the
                        // front.
                        intent.setFlags(67108864);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_in, 0);
                    }
                    this.this$0.lastShotTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 1:
                CameraPreviewActivity.toggleHdr(this.this$0);
                return;
            case 2:
                CameraPreviewActivity.toggleProMode(this.this$0);
                return;
            case 3:
                CameraPreviewActivity.toggleGrid(this.this$0);
                return;
            case 4:
                CameraPreviewActivity.toggleTouchShot(this.this$0);
                return;
            case 5:
                CameraPreviewActivity.switchTimer(this.this$0);
                return;
            case 6:
                CameraPreviewActivity.toggleShutterSound(this.this$0);
                return;
            case 7:
                CameraPreviewActivity.toggleVignette(this.this$0);
                return;
            case 8:
                CameraPreviewActivity.toggleTiltShift(this.this$0);
                return;
            case 9:
                CameraPreviewActivity.toggleReduction(this.this$0);
                return;
            case 10:
                // Food mode toggles only on the rear camera with glRender present. Otherwise the
                // option is ignored.
                if (this.this$0.glRender != null && !this.this$0.glRender.isFrontCamera) {
                    if (this.this$0.settingValues.get(10).equals("food_off")) {
                        this.this$0.enableFoodMode();
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.this$0);
                        // The tip is shown at most once. The flag is cleared after the first
                        // attempt, even if showing the toast threw.
                        if (defaultSharedPreferences.getBoolean("preference_first_open_color_temperature", true)) {
                            try {
                                int screenHeight = ScreenUtils.getScreenHeight();
                                Toast makeText = ToastUtil.makeText(this.this$0, this.this$0.getResources().getString(R.string.first_open_food_mode_tip), 0);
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
                    this.this$0.disableFoodMode();
                    return;
                }
                return;
            case 11:
                CameraPreviewActivity.exitReductionMode(this.this$0);
                return;
            case 12:
                // Night scene is applied on every selection, with no camera-facing check.
                this.this$0.applyNightScene();
                break;
            default:
                return;
        }
    }
}
