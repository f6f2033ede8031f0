package com.image.singleselector.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels.
 */
public final class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
