/*
 * A sticker's bitmap plus a matrix that places it; bounds holds the axis-aligned box of the
 * transformed bitmap and is refreshed by updateBounds.
 */
package com.velsarex.camera.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker on the preview: its bitmap, where the matrix puts it, and the resulting bounds in view
 * pixels.
 */
public final class Sticker {
    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    public final RectF bounds = new RectF();

    Sticker(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateBounds();
    }

    /**
     * Turns the sticker about its centre.
     */
    public void rotate(float degrees) {
        // Turning about the box's centre; for rotations that are not multiples of 90 degrees the
        // axis-aligned box grows, since it must cover the turned corners.
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        updateBounds();
    }

    void updateBounds() {
        // updateBounds must follow every matrix change, or hit tests and the frame use stale
        // bounds.
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
    }
}
