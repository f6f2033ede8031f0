/*
 * Advances the front-camera flash setting through front_flash_off, front_flash_on and
 * front_led_on, in that cycle, on each click, updating flashMode2, the exposureButton icon and the
 * preference_front_flash preference together. Clicks are ignored unless
 * CameraPreviewActivity.autoFocus is set. They end after the toast and hint are cleared when
 * TextureUtils.isFeatureSupported accepts CameraApplication.processName, and they change nothing
 * in pro mode.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;

final class FrontFlashToggleListener implements View.OnClickListener {

    FrontFlashToggleListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        activity.cancelToast();
        activity.hideHintView();
        if (TextureUtils.isFeatureSupported(CameraApplication.processName)) {
            return;
        }
        // A flashMode2 value outside the three states matches no branch, so the click only shows
        // the controls when paused.
        if (!activity.isProMode()) {
            if (activity.isPaused) {
                activity.showControls();
            }
            // Only front_flash_on sets CameraApplication.frontFlashOn; the other two states
            // clear it.
            if (activity.flashMode2.equals("front_flash_off")) {
                CameraApplication.frontFlashOn = true;
                activity.flashMode2 = "front_flash_on";
                activity.exposureButton.setImageResource(R.drawable.ic_flash_on);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_flash_on").apply();
            } else if (activity.flashMode2.equals("front_flash_on")) {
                CameraApplication.frontFlashOn = false;
                // Entering front_led_on calls enableFrontExposure, and the next click, leaving it,
                // calls resetExposureControls, so each call is tied to one state transition.
                CameraPreviewActivity.enableFrontExposure(activity);
                activity.flashMode2 = "front_led_on";
                activity.exposureButton.setImageResource(R.drawable.ic_led_on);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_led_on").apply();
            } else if (activity.flashMode2.equals("front_led_on")) {
                CameraApplication.frontFlashOn = false;
                activity.resetExposureControls();
                activity.flashMode2 = "front_flash_off";
                activity.exposureButton.setImageResource(R.drawable.ic_flash_off);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_front_flash", "front_flash_off").apply();
            }
        }
    }

    final CameraPreviewActivity activity;
}
