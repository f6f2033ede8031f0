/*
 * Static state shared by several screens; open hands a folder path to
 * ImageProductionActivity.startSingleSelect.
 */
package com.image.singleselector.util;

import android.app.Activity;

import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * State the gallery, the viewer and the camera share: the open album's name and the favourites,
 * which are stored in favorite_table when the gallery or the viewer stops.
 */
public final class SelectionStore {
    public static String albumName;
    /**
     * ImageLoader shows this same list as its favourites album, so changes here show up there.
     */
    public static ArrayList<Image> favorites = new ArrayList<>();

    /**
     * Adds a favourite; its date is the file's last change in seconds, like date_added.
     */
    public static void addPreviewItem(String path) {
        // A file modified 5000 ms after the epoch gets date 5; a missing file reports 0 from
        // lastModified, so its date is 0.
        favorites.add(new Image(path, new File(path).lastModified() / 1000, null, 0));
    }

    /**
     * Opens the gallery again after the shown folder lost its last item.
     */
    public static void open(Activity activity, String folderPath) {
        ImageProductionActivity.startSingleSelect(activity, folderPath);
    }
}
