/*
 * Static file-name tables for the filter packs. Each pack name is expanded once, at class load,
 * into six LUT names and six thumbnail names with the same numbering. So index i of a Files array
 * and of its Thumbs array belong to the same filter.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

/**
 * The files of each filter pack: its LUT images and their thumbnails, kept in a folder named
 * groupDirPrefix plus the group name.
 */
public final class FilterConstants {
    /**
     * A pack named "life" is kept in the folder "filter_life".
     */
    public static final String groupDirPrefix = "filter_";
    /**
     * Size of every pack; both tables of a pack have this length.
     */
    static final int FILTERS_PER_GROUP = 6;

    public static final String[] outsideRFiles = files("outside_r"), outsideRThumbs = thumbs("outside_r");
    public static final String[] blackwhiteFiles = files("blackwhite"), blackwhiteThumbs = thumbs("blackwhite");
    public static final String[] lifeFiles = files("life"), lifeThumbs = thumbs("life");
    public static final String[] portraitBFiles = files("portrait_b"), portraitBThumbs = thumbs("portrait_b");
    public static final String[] portraitMFiles = files("portrait_m"), portraitMThumbs = thumbs("portrait_m");
    public static final String[] foodieFiles = files("foodie_a"), foodieThumbs = thumbs("foodie_a");
    public static final String[] seasideFiles = files("seaside_a"), seasideThumbs = thumbs("seaside_a");
    public static final String[] stillLifeFiles = files("stilllife_c"), stillLifeThumbs = thumbs("stilllife_c");
    public static final String[] architectureFiles = files("architecture_m"), architectureThumbs = thumbs("architecture_m");
    public static final String[] outsideVFiles = files("outside_v"), outsideVThumbs = thumbs("outside_v");
    public static final String[] seasonFiles = files("season"), seasonThumbs = thumbs("season");

    private static String[] files(String group) {
        String[] names = new String[FILTERS_PER_GROUP];
        for (int i = 0; i < names.length; i++) {
            // Numbered from 1: "life" gives "life_1.png" through "life_6.png".
            names[i] = group + "_" + (i + 1) + ".png";
        }
        return names;
    }

    private static String[] thumbs(String group) {
        String[] names = new String[FILTERS_PER_GROUP];
        for (int i = 0; i < names.length; i++) {
            // Same numbering with a suffix, such as "life_1_thumb.jpg".
            names[i] = group + "_" + (i + 1) + "_thumb.jpg";
        }
        return names;
    }
}
