package com.brinelin.imageeditlibrary.editimage.asset;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Asset and path management for shape elements (frames, textures).
 */
public final class ShapeAssets {

    // Shape zip file locations
    public static final String[] shapeZipPaths = {
            EncodedConstants.encodedValue + "ShapeFrame.zip",
            EncodedConstants.encodedValue + "ShapeTexture.zip",
    };

    // Preference keys, also used as folder names of the unpacked shapes
    public static final String[] shapePrefKeys = {
            "shape_frame",
            "shape_texture",
    };

    // Shape directory paths
    public static final String shapeDir = File.separator + "PhotoEditor" + File.separator + "Shape";

    /**
     * Check if frame assets are downloaded and ready.
     */
    public static boolean isFrameReady(Context context) {
        // Ready needs both the frame folder and a stored preference value. Either alone gives
        // false.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(shapePrefKeys[0], null);
        return new File(frameFilePath(context)).exists() && value != null;
    }

    /**
     * Get frame directory path.
     */
    public static String frameFilePath(Context context) {
        // shapePrefKeys index 0 matches shapeZipPaths index 0; the arrays must stay in the same
        // order.
        return getShapeRoot(context) + File.separator + shapePrefKeys[0];
    }

    private static String getShapeRoot(Context context) {
        return context.getFilesDir() + shapeDir;
    }
}
