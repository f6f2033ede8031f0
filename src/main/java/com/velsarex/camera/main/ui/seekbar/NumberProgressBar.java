package com.velsarex.camera.main.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/** The download progress bar with its percentage, as drawn by the numberprogressbar library. */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {
    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
