/*
 * Frees bitmap memory for the beauty tools through a varargs helper that skips null and already
 * recycled entries.
 */
package image.beauty.com.imagebeauty.makeup;

import android.graphics.Bitmap;

/**
 * Bitmap release for the beauty tools.
 */
public final class BitmapUtils {

    /**
     * Recycles each bitmap that is set and not yet recycled; null entries are skipped.
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        // A single null Bitmap argument arrives as a one-element array holding null, so it is
        // skipped too.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
