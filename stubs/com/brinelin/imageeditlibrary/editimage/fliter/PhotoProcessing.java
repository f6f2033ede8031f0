// Stand-in for the editor's native photo filters (a JNI library, not served): the vintage filters,
// the skin whitening and smoothing are computed in Java on the bitmap's pixels.
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

public final class PhotoProcessing {

    /** The number of vintage filters; filterPhoto takes 1 to FILTER_COUNT. */
    public static final int FILTER_COUNT = 6;

    public static boolean isNativeLibraryLoaded() {
        return true;
    }

    public static boolean isRunning() {
        return true;
    }

    /**
     * Applies vintage filter number index (1 to FILTER_COUNT) to the mutable bitmap and returns it;
     * any other index leaves it as it is.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int gray = (r * 77 + g * 151 + b * 28) >> 8;
            switch (index) {
                case 1: // sepia
                    r = gray + 40; g = gray + 20; b = gray - 20;
                    break;
                case 2: // faded warm film
                    r = 40 + r * 3 / 4 + 20; g = 40 + g * 3 / 4 + 5; b = 40 + b * 3 / 4 - 10;
                    break;
                case 3: // cool
                    r = r * 85 / 100; b = b + 30;
                    break;
                case 4: // high contrast black and white
                    r = g = b = (gray - 128) * 3 / 2 + 128;
                    break;
                case 5: // cross processed
                    r = (r - 128) * 13 / 10 + 128; g = g + 10; b = b * 70 / 100 + 40;
                    break;
                case 6: // inverted
                    r = 255 - r; g = 255 - g; b = 255 - b;
                    break;
                default:
                    break;
            }
            pixels[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Lightens the mutable bitmap with a logarithmic curve; strength 0 leaves it as it is, larger
     * values lighten more.
     */
    public static void handleWhiteSkin(Bitmap bitmap, float strength) {
        if (strength <= 0) {
            return;
        }
        double base = 1 + strength * 2;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = clamp((int) Math.round(255 * Math.log(v / 255.0 * (base - 1) + 1) / Math.log(base)));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (curve[(c >> 16) & 0xff] << 16) | (curve[(c >> 8) & 0xff] << 8) | curve[c & 0xff];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Smooths the mutable bitmap: each pixel moves toward the mean of its 5x5 neighbourhood (cut
     * at the edges) by strength, 0 leaving it as it is and 1 giving the mean.
     */
    public static void handleSmooth(Bitmap bitmap, float strength) {
        if (strength <= 0) {
            return;
        }
        float amount = Math.min(strength, 1f);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] smoothed = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0, count = 0;
                for (int ny = Math.max(0, y - 2); ny <= Math.min(height - 1, y + 2); ny++) {
                    for (int nx = Math.max(0, x - 2); nx <= Math.min(width - 1, x + 2); nx++) {
                        int n = pixels[ny * width + nx];
                        r += (n >> 16) & 0xff;
                        g += (n >> 8) & 0xff;
                        b += n & 0xff;
                        count++;
                    }
                }
                int c = pixels[y * width + x];
                int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
                cr = Math.round(cr + (r / (float) count - cr) * amount);
                cg = Math.round(cg + (g / (float) count - cg) * amount);
                cb = Math.round(cb + (b / (float) count - cb) * amount);
                smoothed[y * width + x] = (c & 0xff000000) | (clamp(cr) << 16) | (clamp(cg) << 8) | clamp(cb);
            }
        }
        bitmap.setPixels(smoothed, 0, width, 0, 0, width, height);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
