// Stand-in for the photo filter library's filter (not served): a colour matrix and an optional
// vignette, applied in Java to the bitmap's pixels.
package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;

public final class Filter {
    private final float[] matrix;
    private final float vignette;

    /**
     * @param matrix   4x5 colour matrix, rows r, g, b, a, last column an offset in 0..255
     * @param vignette how much the corners darken, 0 for none, 1 for black corners
     */
    public Filter(float[] matrix, float vignette) {
        this.matrix = matrix;
        this.vignette = vignette;
    }

    /** Filters the (mutable) bitmap in place and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = width / 2f, cy = height / 2f;
        float maxDistance = cx * cx + cy * cy;
        float[] m = matrix;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                float shade = 1f;
                if (vignette > 0) {
                    float dx = x - cx, dy = y - cy;
                    shade = 1f - vignette * (dx * dx + dy * dy) / maxDistance;
                }
                int nr = clamp((m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) * shade);
                int ng = clamp((m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) * shade);
                int nb = clamp((m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]) * shade);
                int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
                pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
