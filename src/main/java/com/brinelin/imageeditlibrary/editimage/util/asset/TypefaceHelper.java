/*
 * Builds the file path of a downloaded font from the font folder and the font name at a list
 * position.
 */
package com.brinelin.imageeditlibrary.editimage.util.asset;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.asset.download.FontAssets;

import java.io.File;

/**
 * The file of a downloaded font by its position in the font list.
 */
public final class TypefaceHelper {

    public static String getTypeface(Context context, int position) {
        // The position indexes fontNames directly, so a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return FontAssets.getFontDir(context) + File.separator + FontAssets.fontNames[position];
    }
}
