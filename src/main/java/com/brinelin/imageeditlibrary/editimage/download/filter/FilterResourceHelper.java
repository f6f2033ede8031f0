/*
 * Locates the two filter packs: index 0 of filterFolderNames and filterUrls is the Art pack, index
 * 1 the Halo pack. Both packs unpack into the same Filter directory and are told apart only by
 * folder name. A pack counts as downloaded only when its folder exists and a preference keyed by
 * that folder name holds a value, so a folder without that preference does not count.
 */
package com.brinelin.imageeditlibrary.editimage.download.filter;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.editimage.asset.EncodedConstants;

import java.io.File;

/**
 * Where the Art and Halo filter packs come from and where they are unpacked: each pack's zip holds
 * a folder named like its entry in filterFolderNames, which is also the preference key set once the
 * pack is in place.
 */
public final class FilterResourceHelper {

    public static final String[] filterFolderNames = {"filter_art", "filter_halo"};

    public static final String[] filterUrls = {EncodedConstants.encodedValue + "ArtFilters.zip",
            EncodedConstants.encodedValue + "HaloFilters.zip"};

    public static String getArtSavePath(Context context) {
        return context.getFilesDir() + File.separator + "PhotoEditor" + File.separator + "Filter";
    }

    public static String getHaloSavePath(Context context) {
        // Same directory as Art, so the two packs differ only in their folder name.
        return getArtSavePath(context);
    }

    public static boolean isArtDownloaded(Context context) {
        return isDownloaded(context, getArtSavePath(context), filterFolderNames[0]);
    }

    public static boolean isHaloDownloaded(Context context) {
        return isDownloaded(context, getHaloSavePath(context), filterFolderNames[1]);
    }

    /** The pack's files, in name order, or none when it is not downloaded. */
    public static File[] listFilters(String savePath, String folderName) {
        // listFiles gives null when the folder is missing or is not a directory, and that case
        // becomes an empty array below.
        File[] files = new File(savePath, folderName).listFiles();
        if (files == null) {
            return new File[0];
        }
        // Sorts by File's natural order, comparing the paths as text, so callers get the same
        // order on every call.
        java.util.Arrays.sort(files);
        return files;
    }

    private static boolean isDownloaded(Context context, String savePath, String folderName) {
        return new File(savePath, folderName).isDirectory()
                && PreferenceManager.getDefaultSharedPreferences(context).getString(folderName, null) != null;
    }
}
