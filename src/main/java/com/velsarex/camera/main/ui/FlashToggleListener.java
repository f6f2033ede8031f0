/*
 * Cycles the rear flash mode on each click, keeping activity.flashMode, the camera's flash mode
 * and the button icon in step. Clicks are ignored unless CameraPreviewActivity.autoFocus is set.
 * They also stop after the toast and hint are cleared when TextureUtils.isFeatureSupported accepts
 * the current mode. Three branches are tried in order: a camera-ready two-state toggle, a
 * food-mode two-state toggle that persists a boolean, and a general four-step cycle persisted as
 * preference_flash.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FlashToggleListener implements View.OnClickListener {

    FlashToggleListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        activity.cancelToast();
        activity.hideHintView();
        if (TextureUtils.isFeatureSupported(activity.currentMode)) {
            return;
        }
        CameraPreview camera = activity.cameraEngine.camera;
        // When cameraReady is set, only off and torch alternate and nothing is persisted; any mode
        // other than flash_off goes to flash_off.
        if (CameraPreviewActivity.cameraReady) {
            if (activity.flashMode.equals("flash_off")) {
                activity.flashMode = "flash_torch";
                camera.setFlashMode("flash_torch");
                activity.flashButton.setImageResource(R.drawable.ic_flash_on);
            } else {
                activity.flashMode = "flash_off";
                camera.setFlashMode("flash_off");
                activity.flashButton.setImageResource(R.drawable.ic_flash_off);
            }
            return;
        }
        // Food mode uses its own icons and stores under preference_open_torch_in_food whether the
        // torch is now on.
        if (activity.foodModeOn) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            if (activity.flashMode.equals("flash_off")) {
                activity.flashMode = "flash_torch";
                camera.setFlashMode("flash_torch");
                activity.flashButton.setImageResource(R.drawable.ic_food_flash_torch);
                editor.putBoolean("preference_open_torch_in_food", true);
            } else {
                activity.flashMode = "flash_off";
                camera.setFlashMode("flash_off");
                activity.flashButton.setImageResource(R.drawable.ic_food_flash_off);
                editor.putBoolean("preference_open_torch_in_food", false);
            }
            editor.apply();
            return;
        }
        List<String> supported = new ArrayList<>();
        supported.add("flash_off");
        supported.add("flash_auto");
        supported.add("flash_on");
        supported.add("flash_torch");
        // indexOf gives -1 for a mode outside the list, so the cycle restarts at flash_off; from
        // flash_torch (index 3) the next index is 4, equal to size, and wraps to 0.
        int nextIndex = supported.indexOf(activity.flashMode) + 1;
        if (nextIndex == supported.size()) {
            nextIndex = 0;
        }
        String nextValue = supported.get(nextIndex);
        // An unsupported next mode leaves flashMode unchanged, so the preference write below
        // stores the current mode again.
        if (activity.cameraEngine.isSceneModeSupported(nextValue)) {
            camera.setFlashMode(nextValue);
            Map<String, Integer> iconMap = CameraPreviewActivity.createFlashIconMap();
            activity.flashButton.setImageResource((int) iconMap.get(nextValue));
            activity.flashMode = nextValue;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("preference_flash", activity.flashMode).apply();
    }

    final CameraPreviewActivity activity;
}
