package com.brinelin.imageeditlibrary.editimage.asset;

import android.content.Context;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * Asset and path management for background/wallpaper resources.
 */
public final class BackgroundAssets {

    // Background zip file locations
    public static final String[] backgroundZipPaths = {
            EncodedConstants.encodedValue + "BgTypeOne.zip",
            EncodedConstants.encodedValue + "BgTypeThree.zip",
            EncodedConstants.encodedValue + "BgTypeFour.zip",
    };

    // Preference keys, also used as folder names of the unpacked backgrounds
    public static final String[] prefKeys = {
            "bg_type_one_new",
            "bg_type_three_new",
            "bg_type_four_new",
    };

    // Background directory paths
    public static final String backgroundDir = File.separator + "PhotoEditor" + File.separator + "Background";
    /**
     * Folder names that clearBackgrounds removes under the background root.
     */
    public static final String[] backgroundFolders = {"bg_type_one", "bg_type_three", "bg_type_four"};

    /**
     * Clear all downloaded background files.
     */
    public static void clearBackgrounds(Context context) {
        // Best effort: any failure stops the clearing silently, with nothing reported to the
        // caller.
        try {
            String[] paths = new String[backgroundFolders.length];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = getBackgroundRoot(context) + File.separator + backgroundFolders[i];
            }
            for (String path : paths) {
                if (path != null) {
                    FileUtils.delete(new File(path));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Check if type-one backgrounds are downloaded and ready.
     */
    public static boolean isTypeOneReady(Context context) {
        // Ready needs both the unpacked folder and a stored preference value. Either alone gives
        // false.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKeys[0], null);
        return new File(typeOnePath(context)).exists() && value != null;
    }

    /**
     * Check if type-three backgrounds are downloaded and ready.
     */
    public static boolean isTypeThreeReady(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKeys[1], null);
        return new File(typeThreePath(context)).exists() && value != null;
    }

    /**
     * Check if type-four backgrounds are downloaded and ready.
     */
    public static boolean isTypeFourReady(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKeys[2], null);
        return new File(typeFourPath(context)).exists() && value != null;
    }

    /**
     * Get type-one background directory path.
     */
    public static String typeOnePath(Context context) {
        // prefKeys index 0 matches backgroundZipPaths index 0; the arrays must stay in the same
        // order.
        return getBackgroundRoot(context) + File.separator + prefKeys[0];
    }

    /**
     * Get type-three background directory path.
     */
    public static String typeThreePath(Context context) {
        return getBackgroundRoot(context) + File.separator + prefKeys[1];
    }

    /**
     * Get type-four background directory path.
     */
    public static String typeFourPath(Context context) {
        return getBackgroundRoot(context) + File.separator + prefKeys[2];
    }

    private static String getBackgroundRoot(Context context) {
        // Under the app's internal files directory, for example files/PhotoEditor/Background.
        return context.getFilesDir() + backgroundDir;
    }
}
