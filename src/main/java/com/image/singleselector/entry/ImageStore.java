/*
 * Holds one static list of paths between screens; saveImages must run before the viewer calls
 * loadAll, which otherwise returns an empty list.
 */
package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * Hands the media paths of the gallery or the camera to the viewer, which reads them in onCreate.
 */
public final class ImageStore {
    private static ArrayList<String> paths = new ArrayList<>();

    public static void saveImages(ArrayList<String> imagePaths) {
        // Copies, so later edits to the caller's list don't change what the viewer loads.
        paths = new ArrayList<>(imagePaths);
    }

    /**
     * A copy, so the viewer's removals do not change the stored list.
     */
    public static ArrayList<String> loadAll() {
        return new ArrayList<>(paths);
    }
}
