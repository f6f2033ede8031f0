/*
 * processHDR checks the bracket, then builds the merged picture one row at a time. For each row it
 * reads that row from every shot, weights and averages each pixel, tone maps it and writes the row
 * into a new ARGB_8888 bitmap. Only one row per shot is held in arrays at any time.
 */
package com.velsarex.camera.main.hdr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Merges an exposure bracket into one picture, which replaces the first bitmap of the list. Each
 * pixel is the average of the shots weighted by how well exposed that pixel is in each shot (mid
 * grey counts most); the result is tone mapped.
 */
public final class HDRProcessor {
    private final Context context;

    public enum TonemappingAlgorithm {
        TONEMAPALGORITHM_REINHARD
    }

    public HDRProcessor(Context context) {
        this.context = context;
    }

    public void processHDR(List<Bitmap> bitmaps, TonemappingAlgorithm algorithm) throws HDRProcessorException {
        int count = bitmaps.size();
        // Both checks run before anything is changed, so when an exception is thrown the list is
        // untouched.
        if (count < 2) {
            throw new HDRProcessorException(HDRProcessorException.INVALID_N_IMAGES);
        }
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                throw new HDRProcessorException(HDRProcessorException.UNEQUAL_SIZES);
            }
        }
        int[][] rows = new int[count][width];
        int[] out = new int[width];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < count; i++) {
                bitmaps.get(i).getPixels(rows[i], 0, width, 0, y, width, 1);
            }
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0, total = 0;
                for (int i = 0; i < count; i++) {
                    int color = rows[i][x];
                    float red = ((color >> 16) & 0xff) / 255f;
                    float green = ((color >> 8) & 0xff) / 255f;
                    float blue = (color & 0xff) / 255f;
                    float luminance = 0.299f * red + 0.587f * green + 0.114f * blue - 0.5f;
                    // A Gaussian in luminance around mid grey: a grey of 0.5 weighs about 1.0,
                    // pure black or white about 0.044. The added 1e-4 keeps total above 0, so the
                    // division below is always defined.
                    float weight = (float) Math.exp(-luminance * luminance / 0.08f) + 1e-4f;
                    r += red * weight;
                    g += green * weight;
                    b += blue * weight;
                    total += weight;
                }
                // Alpha is forced opaque; the input alpha is ignored.
                out[x] = 0xff000000 | tonemap(r / total) << 16 | tonemap(g / total) << 8 | tonemap(b / total);
            }
            result.setPixels(out, 0, width, 0, y, width, 1);
        }
        // The list must support set; the other shots stay in place.
        bitmaps.set(0, result);
    }

    /**
     * Reinhard's operator with its white point at 1.5 after a 1.5 times exposure lift, so 0 stays
     * black and 1 stays white.
     */
    private static int tonemap(float value) {
        float v = value * 1.5f;
        float mapped = v * (1f + v / 2.25f) / (1f + v);
        // For example, 0.5 is lifted to 0.75 and maps to 1.0/1.75 ≈ 0.571, which gives 146.
        return Math.min(255, Math.round(mapped * 255f));
    }
}
