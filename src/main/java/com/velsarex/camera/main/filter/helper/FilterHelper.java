/*
 * Maps filter types to list rows, display names, LUT pack entries and thumbnail bitmaps, using
 * FilterType's declaration order as the row order. The row logic rests on ordinals: built-in rows
 * run from ordinal 0 to STORE, and every type after STORE except the vignette counts as a LUT
 * pack.
 */
package com.velsarex.camera.main.filter.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class FilterHelper {

    /**
     * The filter list's built-in rows: every FilterType up to and including STORE. The LUT rows
     * come after them.
     */
    public static final int BUILT_IN_COUNT = FilterType.STORE.ordinal() + 1;

    /**
     * The types between STORE and VIGNETTE_FILTER stand for the LUT packs; the LUT image itself
     * is named by its path.
     */
    public static boolean isLutFilter(FilterType type) {
        return type.ordinal() > FilterType.STORE.ordinal() && type != FilterType.VIGNETTE_FILTER;
    }

    public static String getFilterName(FilterType type) {
        return type.label;
    }

    /**
     * One entry per LUT of the pack, in the order of the pack's files.
     */
    public static ArrayList<FilterType> getFilterTypes(String group) {
        // Locale.ROOT keeps the upper-casing independent of the device language, so "seaside_a"
        // always becomes SEASIDE_A; a group with no matching type makes valueOf throw
        // IllegalArgumentException.
        FilterType type = FilterType.valueOf(group.toUpperCase(Locale.ROOT));
        ArrayList<FilterType> types = new ArrayList<>();
        // Only the length of the returned path array is read here, so an empty base path is
        // passed.
        int count = FilterShop.buildFilterPaths("", group).length;
        for (int i = 0; i < count; i++) {
            types.add(type);
        }
        return types;
    }

    /**
     * Thumbnails of the built-in filters come from assets filter/thumbs/thumbs.zip, unpacked into
     * the files folder at start: thumbs/<name of the type in lower case>.jpg.
     */
    public static Bitmap loadThumbnail(Context context, FilterType type) {
        // NONE, for example, reads thumbs/none.jpg; a missing file makes decodeFile return null.
        File file = new File(context.getFilesDir(), "thumbs" + File.separator + type.name().toLowerCase(Locale.ROOT) + ".jpg");
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
