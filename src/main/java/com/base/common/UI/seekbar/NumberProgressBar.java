/*
 * Subclass of the library's NumberProgressBar under this package's name, adding only the
 * constructor that XML inflation uses.
 */
package com.base.common.UI.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/** Progress bar with the percentage drawn on it (the NumberProgressBar library's view). */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
