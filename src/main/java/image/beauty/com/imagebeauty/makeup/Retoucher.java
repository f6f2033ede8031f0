/*
 * Builds per-channel summed-area tables, so each pixel's 9 by 9 box mean costs four lookups. Each
 * colour channel is then blended toward that mean unless it differs from it by EDGE_THRESHOLD or
 * more. Alpha is kept per pixel, and the source is only read.
 */
package image.beauty.com.imagebeauty.makeup;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Retouch: evens out small blemishes while keeping edges. Each pixel moves toward the mean of its
 * neighbourhood, but only where it differs from that mean by less than an edge threshold, so
 * outlines such as eyes and lips stay sharp.
 */
public final class Retoucher {
    private static final int RADIUS = 4;
    private static final int EDGE_THRESHOLD = 40;

    /**
     * Returns a new bitmap; level 0 to 100 sets how far pixels move toward the mean.
     */
    public Bitmap retouch(Bitmap source, int level) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The tables are one row and one column larger than the image, with row 0 and column 0
        // left at zero, so box sums need no edge checks. Entry (y+1, x+1) holds the sum of every
        // pixel up to and including (x, y).
        long[][] sums = new long[3][(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            long[] row = new long[3];
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                row[0] += Color.red(p);
                row[1] += Color.green(p);
                row[2] += Color.blue(p);
                for (int c = 0; c < 3; c++) {
                    // Each entry is the entry above plus the running sum of the current row; long
                    // values keep large images from overflowing.
                    sums[c][(y + 1) * (width + 1) + x + 1] = sums[c][y * (width + 1) + x + 1] + row[c];
                }
            }
        }
        float strength = level / 100f;
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            // The box is clipped at the borders, so count shrinks: a corner pixel averages 5 by 5
            // = 25 pixels instead of 81.
            int top = Math.max(0, y - RADIUS), bottom = Math.min(height, y + RADIUS + 1);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - RADIUS), right = Math.min(width, x + RADIUS + 1);
                int count = (bottom - top) * (right - left);
                int p = pixels[y * width + x];
                int[] channels = {Color.red(p), Color.green(p), Color.blue(p)};
                for (int c = 0; c < 3; c++) {
                    long[] s = sums[c];
                    long sum = s[bottom * (width + 1) + right] - s[top * (width + 1) + right]
                            - s[bottom * (width + 1) + left] + s[top * (width + 1) + left];
                    // Integer division rounds the mean down.
                    int mean = (int) (sum / count);
                    if (Math.abs(mean - channels[c]) < EDGE_THRESHOLD) {
                        // Example: with a mean of 120, a channel of 100 and level 50, the gap of
                        // 20 is under 40, so the channel becomes 110. A gap of 40 or more counts
                        // as an edge and is left alone. The result always lies between the channel
                        // and the mean, so it stays within 0 to 255.
                        channels[c] += Math.round((mean - channels[c]) * strength);
                    }
                }
                result[y * width + x] = Color.argb(Color.alpha(p), channels[0], channels[1], channels[2]);
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}
