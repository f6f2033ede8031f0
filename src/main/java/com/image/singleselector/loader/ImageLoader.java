/*
 * Queries images and videos through the content resolver, merges them into one list sorted by
 * Image's own ordering reversed, and groups that list by parent folder name. load runs loadFolders
 * on a new thread and passes the result to the callback through runOnUiThread, so the callback
 * always runs on the UI thread. The favourites album is not queried; it reuses the list held in
 * SelectionStore.
 */
package com.image.singleselector.loader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.image.singleselector.R;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.util.SelectionStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Reads the device's photos and videos from the media store on a background thread and hands back
 * the albums: 0 the favourites, 1 every item, then all videos when there are any, then one album
 * per folder. Items are newest first; albums follow their newest item.
 */
public final class ImageLoader {

    public interface Callback {
        void onLoaded(ArrayList<Folder> folders);
    }

    public static void load(final Activity activity, final Callback callback) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Folder> folders = loadFolders(context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(folders);
                    }
                });
            }
        }).start();
    }

    private static ArrayList<Folder> loadFolders(Context context) {
        Folder favorites = new Folder(context.getString(R.string.my_favorite));
        // Same list object as SelectionStore.favorites, so favourites added later appear in this
        // album without reloading.
        favorites.images = SelectionStore.favorites;
        Folder all = new Folder(context.getString(R.string.all_media));
        Folder videos = new Folder(context.getString(R.string.all_videos));
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added"}, all.images);
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added", "duration"}, videos.images);
        // Videos go into the all-media list too, so they also land in their folder albums below.
        all.images.addAll(videos.images);
        // Re-sorted after the merge because each query was only ordered within itself.
        Collections.sort(all.images, Collections.reverseOrder(new Image()));

        // The LinkedHashMap keeps insertion order, which is the order of each folder's first,
        // newest item, and that gives the album order.
        LinkedHashMap<String, Folder> albums = new LinkedHashMap<>();
        for (Image image : all.images) {
            // Keyed by the folder's name alone, so two folders with the same name in different
            // places share one album.
            String name = new File(image.path).getParentFile().getName();
            Folder album = albums.get(name);
            if (album == null) {
                album = new Folder(name);
                albums.put(name, album);
            }
            album.images.add(image);
        }
        ArrayList<Folder> folders = new ArrayList<>();
        folders.add(favorites);
        folders.add(all);
        // The videos album is left out when no videos were found, which shifts every folder album
        // down by one index.
        if (!videos.images.isEmpty()) {
            folders.add(videos);
        }
        folders.addAll(albums.values());
        return folders;
    }

    /**
     * Rows whose file is gone are left out.
     */
    private static void query(Context context, android.net.Uri uri, String[] columns, ArrayList<Image> out) {
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, "date_added DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Column 0 is the path, 1 date_added and, for the video query only, 2 duration; image
            // rows get duration 0.
            if (path != null && new File(path).isFile()) {
                long duration = columns.length > 2 ? cursor.getLong(2) : 0;
                out.add(new Image(path, cursor.getLong(1), new File(path).getName(), duration));
            }
        }
        cursor.close();
    }
}
