/*
 * Toggles the image or video shown in ShowProductionImageActivity in and out of the shared
 * SelectionStore.favorites list. On a debounced click it reads the selected index from the
 * activity's selector and resolves the path from imagePaths. It then scans the MediaStore for that
 * file's date added, plus the duration for videos. Finally it either removes an existing entry
 * with that path or appends a new Image, and updates the favorite icon, the activity's needsReload
 * flag and a toast to match.
 */
package com.image.singleselector;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.image.singleselector.store.SelectionStore;
import com.image.singleselector.entry.Image;

import java.io.File;

final class FavoriteClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    FavoriteClickListener(final ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Ignore clicks that come too soon after the previous one
        if ((System.currentTimeMillis() - this.activity.pendingDelay) > 500L) {
            // Any exception from the query through to the toast is swallowed, and the click then
            // falls through to the timestamp update at the end.
            try {
                Cursor cursor;
                Image newImage = new Image();
                // An out-of-range index, such as -1 when nothing is selected, skips all the work
                // and only refreshes the click timestamp.
                final int index = this.activity.imageSelector.selectedIndex;
                if ((index >= 0) && (index < this.activity.imagePaths.size())) {
                    // The resolved path is stored on the activity as well as in the new entry.
                    this.activity.currentImagePath = this.activity.imagePaths.get(index);
                    newImage.path = this.activity.currentImagePath;
                    // This is a plain substring test, so any path containing ".mp4" takes the
                    // video branch, even when the text is part of a folder name.
                    if (this.activity.currentImagePath.contains(".mp4")) {
                        long duration = 0;
                        long addedTime = 0;
                        final String[] projection = new String[]{
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DURATION,
                                MediaStore.Video.VideoColumns.DATE_ADDED,
                        };
                        final ContentResolver contentResolver = this.activity.getApplicationContext().getContentResolver();
                        // The query has no selection, so it returns every external video row, and
                        // the loop below does the matching in memory.
                        cursor = contentResolver.query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        final File realPath = new File(this.activity.currentImagePath);
                        if ((cursor != null)) {
                            while (cursor.moveToNext()) {
                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                                // Rows are compared against File.getPath(), the normalized form of
                                // the path. If several rows match, the last one's values win; if
                                // none match, both values stay 0.
                                if(filePath.equals(realPath.getPath())) {
                                    // MediaStore defines DATE_ADDED in seconds since the epoch and
                                    // DURATION in milliseconds, so a 12-second clip stores a
                                    // duration of 12000.
                                    addedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED));
                                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                }
                            }
                            cursor.close();
                        }
                        // Both branches add in the same way; only the non-empty branch first scans
                        // for an existing entry to toggle off.
                        if (SelectionStore.favorites.size() > 0) {
                            final int count = SelectionStore.favorites.size();
                            for (int i = 0; i < count; i++) {
                                // Paths are matched by exact string equality, so the same file
                                // written as a different path string counts as a new favorite.
                                if (SelectionStore.favorites.get(i).path.equals(this.activity.currentImagePath)) {
                                    // Only the first matching entry is removed. The return also
                                    // skips the timestamp update at the end of onClick, so a
                                    // removal does not restart the 500 ms window.
                                    SelectionStore.favorites.remove(i);
                                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                                    // The theme preference defaults to true, which selects the
                                    // default unselected icon; false selects the dark variant.
                                    if (preferences.getBoolean("use_default_theme", true)) {
                                        this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    } else {
                                        this.activity.favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
                                    }
                                    // needsReload ends up false after a removal and true after an
                                    // add.
                                    this.activity.needsReload = false;
                                    return;
                                }
                            }
                            // No entry in the non-empty list had this path, so the item is
                            // appended with the metadata looked up above.
                            newImage.dateAdded = addedTime;
                            newImage.duration = duration;
                            SelectionStore.favorites.add(newImage);
                            this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            this.activity.needsReload = true;
                            this.activity.animateFavoriteIcon();
                            ToastUtil.makeText(this.activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        } else {
                            // With an empty list there is nothing to toggle off, so the item is
                            // always added.
                            newImage.dateAdded = addedTime;
                            newImage.duration = duration;
                            SelectionStore.favorites.add(newImage);
                            this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            this.activity.needsReload = true;
                            this.activity.animateFavoriteIcon();
                            ToastUtil.makeText(this.activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        }
                    }

                    else {
                        // The image branch mirrors the video branch, but it reads only DATA and
                        // DATE_ADDED from the images table and always stores a duration of 0.
                        long addedTime = 0;
                        final String[] projection = new String[]{
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DATE_ADDED,
                        };
                        final ContentResolver contentResolver = this.activity.getApplicationContext().getContentResolver();
                        cursor = contentResolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, null, null, null);
                        final File realPath = new File(this.activity.currentImagePath);
                        if ((cursor != null)) {
                            while (cursor.moveToNext()) {
                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                                if(filePath.equals(realPath.getPath())) {
                                    addedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                                }
                            }
                            cursor.close();
                        }

                        // This is the same toggle as the video branch: an existing path is removed
                        // and the icon is reset by theme; otherwise the image is appended and the
                        // selected icon shown.
                        if (SelectionStore.favorites.size() > 0) {
                            final int count = SelectionStore.favorites.size();
                            for (int i = 0; i < count; i++) {
                                if (SelectionStore.favorites.get(i).path.equals(this.activity.currentImagePath)) {
                                    SelectionStore.favorites.remove(i);
                                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
                                    if (preferences.getBoolean("use_default_theme", true)) {
                                        this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    } else {
                                        this.activity.favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
                                    }
                                    this.activity.needsReload = false;
                                    return;
                                }
                            }
                            newImage.dateAdded = addedTime;
                            newImage.duration = 0;
                            SelectionStore.favorites.add(newImage);
                            this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            this.activity.needsReload = true;
                            this.activity.animateFavoriteIcon();
                            ToastUtil.makeText(this.activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        } else {
                            newImage.dateAdded = addedTime;
                            newImage.duration = 0;
                            SelectionStore.favorites.add(newImage);
                            this.activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                            this.activity.needsReload = true;
                            this.activity.animateFavoriteIcon();
                            ToastUtil.makeText(this.activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            catch (final Exception ignore) {
            }
            // This is reached after an add, a skipped index or a swallowed exception, and it
            // restarts the 500 ms window for every listener that reads pendingDelay.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
