/*
 * Returns the display's current width in pixels, taken from the context's resources, so it follows
 * the current orientation.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;

/**
 * Screen measures for the tilt-shift panel.
 */
public final class TiltShiftUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
