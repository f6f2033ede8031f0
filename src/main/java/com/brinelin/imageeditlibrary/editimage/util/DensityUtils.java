/*
 * Turns a length in density-independent pixels into screen pixels, using the display metrics of
 * the given context's resources.
 */
package com.brinelin.imageeditlibrary.editimage.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
public final class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density, so 10 dp at density 2.0 gives 20
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
