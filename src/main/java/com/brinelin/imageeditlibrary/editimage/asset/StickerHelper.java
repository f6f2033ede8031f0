/*
 * Maps tag positions to background files. Built-in tags need nothing. Each later tag has a file
 * name and a download address, built by appending that name to a shared prefix. A later tag counts
 * as present once its file exists in the download folder, and init creates that folder.
 */
package com.brinelin.imageeditlibrary.editimage.asset;

import android.content.Context;

import com.brinelin.imageeditlibrary.R;

import java.io.File;

/**
 * The tag catalogue: positions 0 to 3 are the built-in tags, the later ones are text tags whose
 * backgrounds are downloaded (file name in names, address in urls) into getDownloadDir.
 */
public final class StickerHelper {

    public static final String[] names = {null, null, null, null, "tag7.9.png", "tag9.9.png", "tag10.9.png",
            "tag11.9.png", "tag12.9.png", "tag13.9.png", "tag14.9.png", "tag15.9.png", "tag16.9.png",
            "tag19.9.png", "tag20.9.png"};

    public static final String[] urls = new String[names.length];

    static {
        // Starts at 4 because the first four names are null, so their urls stay null too.
        for (int i = 4; i < names.length; i++) {
            urls[i] = EncodedConstants.encodedValue + names[i];
        }
    }

    public static void init(Context context) {
        new File(getDownloadDir(context)).mkdirs();
    }

    public static String getDownloadDir(Context context) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + "Tag";
    }

    public static boolean isDownloaded(Context context, int position) {
        // The short-circuit returns true for positions under 4 before names[position], which is
        // null there, is read. A position past the array end throws
        // ArrayIndexOutOfBoundsException.
        return position < 4 || new File(getDownloadDir(context), names[position]).exists();
    }

    public static String getTagText(Context context, int position) {
        return context.getString(R.string.input_hint);
    }
}
