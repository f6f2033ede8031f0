/*
 * Builds the palette once, in the constructor, from one frame's pixels. getIndex then maps any
 * colour to a palette slot and caches the answer for each 5-bit box in nearest.
 */
package com.velsarex.camera.main.gif.encoder;

/**
 * Picks a palette of at most 256 colours for a frame: the pixels are counted in boxes of 32 levels
 * a channel (5 bits), the most frequent boxes become the palette entries (the average colour of
 * their pixels), and every colour maps to the nearest entry. Pixels and palette are given as
 * blue, green, red triples.
 */
public final class ColorQuantizer {
    private final byte[] colorTable;
    private final int[] palette;
    /**
     * One slot per 15-bit box, holding -1 until the box's nearest palette entry has been found.
     */
    private final int[] nearest = new int[32768];

    public ColorQuantizer(byte[] pixels, int length) {
        int[] counts = new int[32768];
        long[][] sums = new long[32768][3];
        // Reads whole triples only; one or two bytes left after the last full triple are skipped.
        for (int i = 0; i + 2 < length; i += 3) {
            int b = pixels[i] & 0xff, g = pixels[i + 1] & 0xff, r = pixels[i + 2] & 0xff;
            int box = box(b, g, r);
            counts[box]++;
            sums[box][0] += b;
            sums[box][1] += g;
            sums[box][2] += r;
        }
        java.util.List<Integer> used = new java.util.ArrayList<>();
        for (int box = 0; box < 32768; box++) {
            if (counts[box] > 0) {
                used.add(box);
            }
        }
        // Most frequent boxes come first; counts are never negative, so the subtraction cannot
        // overflow.
        java.util.Collections.sort(used, (a, b) -> counts[b] - counts[a]);
        // There is always at least one entry: with no pixels the palette is a single black colour,
        // because an empty box's average is taken as 0.
        int size = Math.max(1, Math.min(256, used.size()));
        int[] boxes = new int[size];
        for (int n = 0; n < size && n < used.size(); n++) {
            boxes[n] = used.get(n);
        }
        palette = new int[size * 3];
        colorTable = new byte[size * 3];
        for (int n = 0; n < size; n++) {
            int box = boxes[n];
            for (int c = 0; c < 3; c++) {
                int value = counts[box] == 0 ? 0 : (int) (sums[box][c] / counts[box]);
                palette[n * 3 + c] = value;
                colorTable[n * 3 + c] = (byte) value;
            }
        }
        java.util.Arrays.fill(nearest, -1);
    }

    private static int box(int b, int g, int r) {
        // Blue goes in bits 10–14, green in 5–9 and red in 0–4: blue 255, green 0, red 8 gives
        // 31<<10 | 1 = 31745.
        return (b >> 3) << 10 | (g >> 3) << 5 | (r >> 3);
    }

    /**
     * Blue, green, red triples, 3 bytes for each of at most 256 entries.
     */
    public byte[] getColorTable() {
        return colorTable;
    }

    public int getIndex(int b, int g, int r) {
        int box = box(b, g, r);
        // The first colour asked for in a box decides the entry for the whole box; on a tie the
        // lower, more frequent entry wins because the test is strict.
        if (nearest[box] < 0) {
            int best = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (int n = 0; n < palette.length / 3; n++) {
                int db = palette[n * 3] - b, dg = palette[n * 3 + 1] - g, dr = palette[n * 3 + 2] - r;
                int distance = db * db + dg * dg + dr * dr;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = n;
                }
            }
            nearest[box] = best;
        }
        return nearest[box];
    }
}
