/*
 * Lists fonts by file name. Positions 0 and 1 ship in assets. Each later font gets a download
 * address, a shared prefix plus its file name, and counts as available once a file of that name
 * sits in the font folder.
 */
package com.brinelin.imageeditlibrary.editimage.asset.download;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.asset.EncodedConstants;

import java.io.File;

/**
 * The font catalogue: the first two fonts ship in assets, the others are downloaded by name into
 * getFontDir.
 */
public final class FontAssets {

    public static final String[] fontNames = {"brookes8.ttf", "firstcrush.ttf", "agentletouch.ttf", "agnezlovely.ttf",
            "beneathyourbeautiful.ttf", "bpilialena.ttf", "cool.ttf", "crusogp.ttf", "cutiepatootiehollow.ttf",
            "cutiepatootieskinny.ttf", "deltahey.ttf", "eutemia.ttf"};

    public static final String[] fontUrls = new String[fontNames.length];

    static {
        // Begins at 2, so fontUrls[0] and fontUrls[1] stay null, since the bundled fonts have no
        // address.
        for (int i = 2; i < fontNames.length; i++) {
            fontUrls[i] = EncodedConstants.encodedValue + fontNames[i];
        }
    }

    public static String getFontDir(Context context) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + "Font";
    }

    public static boolean isFontAvailable(Context context, int position) {
        // Positions below 2 return true without touching the disk, and a position past the array
        // end throws ArrayIndexOutOfBoundsException.
        return position < 2 || new File(getFontDir(context), fontNames[position]).exists();
    }
}
