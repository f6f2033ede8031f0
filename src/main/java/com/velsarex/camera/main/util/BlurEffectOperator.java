/*
 * Produces a blurred, smaller copy of a bitmap: it scales the source down, then runs a horizontal
 * and a vertical box pass three times over an int pixel array and writes the result back.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap shrunk by scale, with three box passes of the given radius.
 */
public final class BlurEffectOperator {

    public static Bitmap blur(Context context, Bitmap source, int radius, float scale) {
        // Scale 0.25 on a 400 by 300 source gives 100 by 75; each side is at least 1 so very small
        // scales still yield a bitmap.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The mutable ARGB_8888 copy is what setPixels writes into; the source bitmap is left as
        // it was.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Passes alternate between the two arrays, one as input and the other as output.
        int[] buffer = new int[pixels.length];
        // Each round goes rows into buffer, then columns back into pixels, so the finished result
        // always ends up in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box pass along rows (horizontal) or columns, each channel averaged over 2 * radius + 1
     * pixels clamped at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the ends, so edge pixels average fewer samples: radius
                // 2 at index 0 averages indexes 0 to 2, a count of 3; radius 0 leaves the pixel
                // unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make alpha
                    // above 127 negative.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                // Integer division rounds each channel average down before the channels are packed
                // back into one ARGB int.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
