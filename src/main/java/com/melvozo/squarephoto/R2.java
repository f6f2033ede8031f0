/*
 * Constant tables only; no code reads or parses them here.
 */
package com.melvozo.squarephoto;

/**
 * Data of the background panels: the solid colours (hex without '#') and how many tiles of a
 * downloaded gradient or texture pack can be chosen.
 */
public final class R2 {
    /**
     * 24 entries of six hex digits with no alpha, so a caller must add the '#' and treat them as
     * opaque.
     */
    public static final String[] colors = {
            "FFFFFF", "000000", "9E9E9E", "F44336", "E91E63", "9C27B0", "673AB7", "3F51B5",
            "2196F3", "03A9F4", "00BCD4", "009688", "4CAF50", "8BC34A", "CDDC39", "FFEB3B",
            "FFC107", "FF9800", "FF5722", "795548", "607D8B", "FCE4EC", "E1F5FE", "FFF8E1"
    };
    public static final int gradientCount = 50;
    public static final int textureCount = 50;
}
