/*
 * AsyncTask that builds the grid's list off the main thread and hands it over in onPostExecute.
 * doInBackground sorts a copy, so the Folder's own list keeps its order. The grid adapter's images
 * field is replaced only on the main thread, just before refresh. The two broadcasts then reach
 * the receivers of "show_folder_image" and "dismiss_progressdialog".
 */
package com.image.singleselector.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.image.singleselector.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Puts an album into the grid: its items newest first, with a header before each day. Then the
 * gallery is told to show the grid and drop its loading dialog.
 */
public final class FolderImagesTask extends AsyncTask<Void, Void, ArrayList<Image>> {
    final ImageGridAdapter adapter;
    final ArrayList<Image> folderImages;

    public FolderImagesTask(ImageGridAdapter adapter, ArrayList<Image> folderImages) {
        this.adapter = adapter;
        this.folderImages = folderImages;
    }

    @Override
    protected ArrayList<Image> doInBackground(Void... params) {
        ArrayList<Image> media = new ArrayList<>(folderImages);
        // reverseOrder of Image's comparator gives descending dateAdded.
        Collections.sort(media, Collections.reverseOrder(new Image()));
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<Image> items = new ArrayList<>();
        String lastDay = null;
        for (Image image : media) {
            // dateAdded is in seconds, hence the * 1000 for Date; for example 86400 becomes
            // 86400000 ms. Days are cut in the device's default time zone.
            String day = dayFormat.format(new Date(image.dateAdded * 1000));
            if (!day.equals(lastDay)) {
                // A header carries the first item's timestamp and the formatted day as its name.
                // Its selected field stays 0, which the grid draws as a full-width header.
                items.add(new Image("", image.dateAdded, day, 0));
                lastDay = day;
            }
            // Marks every real item as media (1) so the grid lays it out as a tile. The list copy
            // is shallow, so the folder's own Image objects change too.
            image.selected = 1;
            items.add(image);
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<Image> items) {
        adapter.images = items;
        adapter.refresh();
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("show_folder_image"));
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("dismiss_progressdialog"));
    }
}
