/*
 * Shows the brightness, contrast and saturation change on screen as a colour filter, and bakes the
 * same matrix into pixels on demand. setAdjust stores the three values and refreshes the filter.
 * getColorMatrix builds the matrix that both the filter and apply use, so the preview and the
 * result match.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Previews the image with a brightness (-100..100), contrast (-100..100) and saturation
 * (-100..100) adjustment; apply computes the same adjustment on a bitmap's pixels.
 */
public class ColorMatrixImageView extends ImageView {
    private float brightness, contrast, saturation;

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjust(float brightness, float contrast, float saturation) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
    }

    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation maps -100..100 onto a factor of 0..2: -100 gives grey, 0 leaves the colours
        // as they are.
        matrix.setSaturation(1 + saturation / 100f);
        float scale = 1 + contrast / 100f;
        // Contrast scales each channel around 128, and brightness shifts it by up to ±128. With
        // contrast 50 the scale is 1.5 and the offset is 128 × -0.5 = -64, so a value of 128 stays
        // at 128 and 200 becomes 236.
        float offset = 128 * (1 - scale) + brightness * 1.28f;
        // postConcat applies the contrast and brightness step after the saturation step.
        matrix.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset,
                0, 0, scale, 0, offset, 0, 0, 0, 1, 0}));
        return matrix;
    }

    /** A copy of the bitmap with the adjustment applied to every pixel. */
    public Bitmap apply(Bitmap source) {
        // getArray is the 4x5 row-major matrix: indices 0-2 and 4 form the red row, 5-7 and 9 the
        // green row, 10-12 and 14 the blue row. The alpha row is not used.
        float[] m = getColorMatrix().getArray();
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Alpha is copied unchanged from the source pixel. Each colour channel is recomputed
            // from the original r, g and b and clamped to 0..255.
            pixels[i] = (c & 0xff000000) | (clamp(m[0] * r + m[1] * g + m[2] * b + m[4]) << 16)
                    | (clamp(m[5] * r + m[6] * g + m[7] * b + m[9]) << 8) | clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Values in range are cut down to an int, so 127.9 becomes 127.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
