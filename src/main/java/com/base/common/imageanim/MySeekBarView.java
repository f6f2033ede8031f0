/*
 * Seek bar that forwards only the new progress value. Each call to setOnProgressChangedListener
 * replaces the single seek-bar listener the view holds.
 */
package com.base.common.imageanim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Slider that reports each new value to one OnProgressChangedListener. */
public class MySeekBarView extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwarded whether the change came from the user or from code, since fromUser is
                // dropped; listener must not be null.
                listener.onProgressChanged(progress);
            }

            // Touch start and stop are not reported.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
