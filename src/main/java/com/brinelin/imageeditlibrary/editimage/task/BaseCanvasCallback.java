/*
 * Subclasses override drawOverlay to paint their overlay and onBitmapReady to receive the result;
 * the caller's bitmap itself is never drawn into.
 */
package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Draws a tool's overlay into a copy of the given bitmap off the main thread. The overlay is laid
 * out on screen, so it is drawn through the inverse of imageMatrix (the bitmap's on-screen matrix)
 * to land on the bitmap's own pixels. The result, or null on failure, goes to onBitmapReady.
 */
public abstract class BaseCanvasCallback extends AsyncTask<Bitmap, Void, Bitmap> {

    public Matrix imageMatrix;

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            // A Canvas needs a mutable bitmap, so the overlay goes into a mutable ARGB_8888 copy.
            Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
            Matrix inverse = new Matrix();
            // With no imageMatrix the inverse stays the identity, so screen coordinates are used
            // as bitmap pixels.
            if (imageMatrix != null) {
                imageMatrix.invert(inverse);
            }
            drawOverlay(new Canvas(result), inverse);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread, so subclasses may touch views here.
        onBitmapReady(result);
    }

    /**
     * Draws the overlay; the matrix maps screen coordinates onto the bitmap.
     */
    public void drawOverlay(Canvas canvas, Matrix matrix) {
    }

    public abstract void onBitmapReady(Bitmap bitmap);
}
