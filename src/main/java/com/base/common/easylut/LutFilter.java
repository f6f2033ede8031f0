/*
 * Recolours a bitmap through a lookup image. apply reads the whole lookup table and all source
 * pixels into int arrays, maps each pixel's RGB to one table cell, and writes the results into a
 * fresh ARGB_8888 bitmap, leaving source untouched.
 */
package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * A colour filter given as a lookup image. The image holds a colour cube of side n as n x n
 * tiles of n x n pixels, laid out in rows (512 x 512 holds a cube of 64 in 8 x 8 tiles): blue
 * picks the tile, red the column and green the row in it.
 */
public class LutFilter {
    private final Bitmap lut;

    public LutFilter(Bitmap lut) {
        this.lut = lut;
    }

    /** Returns a new bitmap with every colour of source looked up; alpha is kept. */
    public Bitmap apply(Bitmap source) {
        int lutWidth = lut.getWidth();
        // Cube side from the pixel count: 512 x 512 = 262144 pixels, whose cube root is 64. The
        // lookup image must hold a whole cube of tiles.
        int side = (int) Math.round(Math.cbrt((double) lutWidth * lut.getHeight()));
        int tilesPerRow = lutWidth / side;
        int[] table = new int[lutWidth * lut.getHeight()];
        lut.getPixels(table, 0, lutWidth, 0, 0, lutWidth, lut.getHeight());
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // Each channel is scaled from 0..255 down to 0..side-1 with integer division, so
            // values truncate: with side 64, 128 gives 128*63/255 = 31.
            int red = ((color >> 16) & 0xFF) * (side - 1) / 255;
            int green = ((color >> 8) & 0xFF) * (side - 1) / 255;
            int blue = (color & 0xFF) * (side - 1) / 255;
            // Blue 31 with 8 tiles per row is tile column 7, row 3, so x = 7*64 + red and y = 3*64
            // + green.
            int x = (blue % tilesPerRow) * side + red;
            int y = (blue / tilesPerRow) * side + green;
            // Keeps the source alpha and takes only the table's RGB.
            pixels[i] = (color & 0xFF000000) | (table[y * lutWidth + x] & 0xFFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
