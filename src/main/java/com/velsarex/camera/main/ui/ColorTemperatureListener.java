/*
 * Maps the color temperature bar position to a white balance value on the GL renderer and, outside
 * pro mode, remembers the raw bar position.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velsarex.camera.main.ui.module.ColorTemperatureSeekBar;

final class ColorTemperatureListener implements ColorTemperatureSeekBar.ColorTemperatureChangeListener {
    final CameraPreviewActivity activity;

    ColorTemperatureListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onColorTemperatureChanged(int i) {
        // Below the midpoint the scale is half as steep as above it
        if (i < 50) {
            // Worked values: position 0 gives -0.3, 50 gives 0, 100 gives 0.6.
            this.activity.glRender.setWhiteBalanceValue(((float) (i - 50)) * 3.0f / 500.0f);
        } else {
            this.activity.glRender.setWhiteBalanceValue(((float) (i - 50)) * 3.0f / 250.0f);
        }
        // In pro mode the value still reaches the renderer but is not persisted.
        if (!this.activity.isProMode()) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
            edit.putInt("preference_color_temperature_value", i);
            edit.apply();
        }
    }
}
