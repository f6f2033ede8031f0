package com.brinelin.imageeditlibrary.editimage.util;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Factory for creating Paint instances with common configurations.
 */
public final class PaintFactory {

    /**
     * Create a semi-transparent black paint for overlay rectangles.
     *
     * @return a Paint configured with alpha 0xB0 black
     */
    public static Paint createOverlayPaint() {
        Paint paint = new Paint();
        // 0xB0 alpha is 176 of 255, about 69% opaque black.
        paint.setColor(Color.parseColor("#B0000000"));
        return paint;
    }

}
