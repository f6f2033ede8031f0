/*
 * Wraps SeekBar so callers get a single callback carrying the new position instead of the
 * three-method change listener.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The colour temperature slider; it reports each new position to its listener. */
public class ColorTemperatureSeekBar extends SeekBar {

    public interface ColorTemperatureChangeListener {
        void onColorTemperatureChanged(int progress);
    }

    public ColorTemperatureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs its own OnSeekBarChangeListener, replacing any set earlier; the touch start and
     * stop callbacks do nothing.
     */
    public void setOnProgressChangedListener(final ColorTemperatureChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is forwarded, including ones set in code, since fromUser is not
                // checked; a null listener makes changes silent.
                if (listener != null) listener.onColorTemperatureChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
