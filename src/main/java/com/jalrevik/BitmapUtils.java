/*
 * A single helper for aspect-preserving scaling with bitmap filtering on.
 */
package com.jalrevik;

import android.graphics.Bitmap;

public final class BitmapUtils {

    /**
     * Scales the bitmap to the largest size that fits inside width x height with its aspect ratio
     * kept: 2000x1000 into 1000x1000 gives 1000x500.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio is the one that keeps both sides inside the box; the result is larger
        // than the source when the box is bigger.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
