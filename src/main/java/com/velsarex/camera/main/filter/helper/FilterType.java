/*
 * Lists every live filter with its display label. The declaration order is the filter list's row
 * order, and FilterHelper reads ordinals to tell built-in rows from LUT packs, so a new type must
 * go in the right section.
 */
package com.velsarex.camera.main.filter.helper;

/**
 * The live filters in the order of the filter list: the built-in ones from NONE to STORE, then
 * one type for each downloadable LUT pack of the filter store, then the vignette the renderer adds
 * on its own.
 */
public enum FilterType {
    NONE("Original"),
    AMARO("Amaro"), BROOKLYN("Brooklyn"), CRAYON("Crayon"), FREUD("Freud"), HUDSON("Hudson"),
    KEVIN("Kevin"), LOMO("Lomo"), LOOK_UP("Fairy tale"), N1977("1977"), NASHVILLE("Nashville"),
    BEACH("Beach"), BRANNAN("Brannan"), CLEAN("Clean"), CORAL("Coral"), CRISP("Crisp"), FRESH("Fresh"),
    FU_ORIGIN("Origin"), GRASS("Grass"), INKWELL("Inkwell"), LOLITA("Lolita"), NATURE("Nature"),
    PINK("Pink"), ROCOCO("Rococo"), ROSY("Rosy"), SUNSET("Sunset"), SWEETY("Sweety"), URBAN("Urban"),
    VALENCIA("Valencia"), VINTAGE("Vintage"), VIVID("Vivid"), WALDEN("Walden"),
    GRAY_SCALE("Gray"), INVERT_COLOR("Invert"),
    STORE("Store"),
    /**
     * These labels are the lower-case type names, which are also the pack group strings that
     * FilterHelper.getFilterTypes upper-cases back into these constants.
     */
    OUTSIDE_R("outside_r"), BLACKWHITE("blackwhite"), LIFE("life"), PORTRAIT_B("portrait_b"),
    PORTRAIT_M("portrait_m"), SEASIDE_A("seaside_a"), FOODIE_A("foodie_a"), STILLLIFE_C("stilllife_c"),
    ARCHITECTURE_M("architecture_m"), OUTSIDE_V("outside_v"), SEASON("season"),
    VIGNETTE_FILTER("Vignette");

    final String label;

    FilterType(String label) {
        this.label = label;
    }
}
