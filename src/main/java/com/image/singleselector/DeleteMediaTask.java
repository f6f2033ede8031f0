/*
 * Deletes the media file at the activity's currentImagePath, then updates the activity's list and
 * selection. doInBackground removes the MediaStore row, the file and a SharedPreferences entry
 * keyed by the path. onPostExecute uses the Boolean result either to shrink imagePaths, drop
 * matching SelectionStore entries and refresh icons, or to launch the system prompt kept from a
 * RecoverableSecurityException. All state is reached through parent: first the runnable, then the
 * confirm listener holding dialog and position, then the listener that exposes the activity. The
 * task writes the activity fields currentFile, isLoading and securityException, and onPostExecute
 * reads them.
 */
package com.image.singleselector;

import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.base.common.media.MediaStoreUtils;
import com.image.singleselector.util.SelectionStore;

import java.io.File;

/**
 * Deletes currentImagePath off the UI thread, then updates the list on the UI thread. It branches
 * on video or image (".mp4" in the path) and on API 29+ or older.
 */
final class DeleteMediaTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Start of the chain. parent.parent is the confirm listener with dialog and position, and
     * parent.parent.parent.activity is the screen whose fields are read and written throughout.
     */
    final DeleteStartRunnable parent;

    DeleteMediaTask(DeleteStartRunnable iParent) {
        this.parent = iParent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on a worker thread, and the value returned is passed to onPostExecute on the UI
        // thread.
        return this.deleteMedia();
    }

    /**
     * Returns true only when the file existed and every removal call returned without throwing. A
     * missing file dismisses the dialog and returns false.
     */
    private Boolean deleteMedia() {
        try {
            // Stays false on every path where the file is missing, so only the branches that reach
            // the removal calls can return true.
            boolean deleted = false;
            // Videos are recognised only by ".mp4" anywhere in the path, the same test the dialog
            // uses to pick its message.
            if (this.parent.parent.parent.activity.currentImagePath.contains(".mp4")) {
                // From API 29 the MediaStore row is deleted through its content Uri. For media the
                // app does not own, this throws the RecoverableSecurityException caught below.
                if (Build.VERSION.SDK_INT >= 29) {
                    // currentFile is stored on the activity rather than in a local, and the later
                    // lines of the branch read it from there.
                    this.parent.parent.parent.activity.currentFile = new File(this.parent.parent.parent.activity.currentImagePath);
                    if (!this.parent.parent.parent.activity.currentFile.exists()) {
                        try {
                            // DeleteStartRunnable has already dismissed the dialog before this
                            // task ran. This call sits in its own try, so whatever it throws is
                            // dropped and the method still returns false.
                            this.parent.parent.dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // The row goes first, so a throw here leaves both the file and the
                        // preference entry untouched.
                        this.parent.parent.parent.activity.getApplicationContext().getContentResolver()
                                .delete(MediaStoreUtils.getVideoUri(this.parent.parent.parent.activity, this.parent.parent.parent.activity.currentImagePath), (String) null, (String[]) null);
                        this.parent.parent.parent.activity.currentFile.delete();
                        // The path is also a key in the default SharedPreferences, and its entry
                        // is removed together with the file.
                        if (PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).getString(this.parent.parent.parent.activity.currentImagePath, (String) null) != null) {
                            // apply() updates the in-memory preferences at once and writes to disk
                            // asynchronously, so this worker thread does not wait for the write.
                            PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).edit().remove(this.parent.parent.parent.activity.currentImagePath).apply();
                        }

                        deleted = true;
                    }
                } else {
                    this.parent.parent.parent.activity.currentFile = new File(this.parent.parent.parent.activity.currentImagePath);
                    if (!this.parent.parent.parent.activity.currentFile.exists()) {
                        try {
                            this.parent.parent.dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Before API 29 the row is found by scanning all video rows for a "_data"
                        // equal to the file path, then deleted by "_id". Only the first match is
                        // removed.
                        String[] projection = new String[]{"_id", "_data"};
                        // No selection or sort order is given, so every row under the external
                        // video Uri is returned and matched in the loop.
                        Cursor cursor = this.parent.parent.parent.activity.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                // The raw _data string is compared against currentFile.getPath(),
                                // which is the java.io.File form of the stored path.
                                if (path.equals(this.parent.parent.parent.activity.currentFile.getPath())) {
                                    String deleteId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                    // The id read from the matching row is placed into the where
                                    // clause, so only that one row is removed.
                                    this.parent.parent.parent.activity.getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + deleteId, (String[]) null);
                                    break;
                                }
                            }

                            // The break above leaves only the loop, so the cursor is closed
                            // whether or not a row matched.
                            cursor.close();
                        }

                        // A MediaStoreUtils.MediaScanClient is created for the path before the
                        // file is deleted. The new instance is not kept in any field.
                        new MediaStoreUtils.MediaScanClient(this.parent.parent.parent.activity.getApplicationContext(), this.parent.parent.parent.activity.currentFile.getPath());
                        this.parent.parent.parent.activity.currentFile.delete();
                        if (PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).getString(this.parent.parent.parent.activity.currentImagePath, (String) null) != null) {
                            PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).edit().remove(this.parent.parent.parent.activity.currentImagePath).apply();
                        }

                        deleted = true;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 29) {
                this.parent.parent.parent.activity.currentFile = new File(this.parent.parent.parent.activity.currentImagePath);
                if (!this.parent.parent.parent.activity.currentFile.exists()) {
                    try {
                        this.parent.parent.dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                } else {
                    // The content Uri comes from MediaStoreUtils.getImageUri for this path. As
                    // with videos, a throw here skips the file and preference removal.
                    this.parent.parent.parent.activity.getApplicationContext().getContentResolver().delete(MediaStoreUtils.getImageUri(this.parent.parent.parent.activity, this.parent.parent.parent.activity.currentImagePath), (String) null, (String[]) null);
                    this.parent.parent.parent.activity.currentFile.delete();
                    if (PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).getString(this.parent.parent.parent.activity.currentImagePath, (String) null) != null) {
                        PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).edit().remove(this.parent.parent.parent.activity.currentImagePath).apply();
                    }

                    deleted = true;
                }
            } else {
                this.parent.parent.parent.activity.currentFile = new File(this.parent.parent.parent.activity.currentImagePath);
                if (!this.parent.parent.parent.activity.currentFile.exists()) {
                    try {
                        this.parent.parent.dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                } else {
                    String[] projection = new String[]{"_id", "_data"};
                    // Same full scan as the video branch, over
                    // MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
                    Cursor cursor = this.parent.parent.parent.activity.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            if (path.equals(this.parent.parent.parent.activity.currentFile.getPath())) {
                                String deleteId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                this.parent.parent.parent.activity.getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + deleteId, (String[]) null);
                                break;
                            }
                        }

                        cursor.close();
                    }

                    // Same order as the video branch: scan client first, then file delete, then
                    // preference removal.
                    new MediaStoreUtils.MediaScanClient(this.parent.parent.parent.activity.getApplicationContext(), this.parent.parent.parent.activity.currentFile.getPath());
                    this.parent.parent.parent.activity.currentFile.delete();
                    if (PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).getString(this.parent.parent.parent.activity.currentImagePath, (String) null) != null) {
                        PreferenceManager.getDefaultSharedPreferences(this.parent.parent.parent.activity).edit().remove(this.parent.parent.parent.activity.currentImagePath).apply();
                    }

                    deleted = true;
                }
            }

            // Reached only when no exception was thrown, so false here means the file did not
            // exist.
            return deleted;
        } catch (RecoverableSecurityException e) {
            // Keep the exception so the user can be asked to allow the deletion
            this.parent.parent.parent.activity.isLoading = true;
            // securityException holds the caught instance until onPostExecute reads its user
            // action.
            this.parent.parent.parent.activity.securityException = e;
            // Returning false with isLoading set sends onPostExecute to the permission prompt
            // instead of the list update.
            return Boolean.FALSE;
        } catch (Exception e) {
            // Any other failure counts as not deleted, so imagePaths and the selection stay
            // unchanged.
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        super.onPostExecute(deleted);

        try {
            // True means the file existed and its removal calls completed. False leads to the
            // isLoading check at the end.
            if (deleted.booleanValue()) {
                // With more than one item the list shrinks in place. Deleting the only item
                // finishes this screen and broadcasts "finish_activity" to its receivers.
                if (this.parent.parent.parent.activity.imagePaths != null && this.parent.parent.parent.activity.imagePaths.size() > 1) {
                    // When the deleted item was last, the selection must move back. The recycler
                    // is hidden and the reselect runs 100 ms later in ReselectLastRunnable.
                    if (this.parent.parent.position == this.parent.parent.parent.activity.imagePaths.size() - 1) {
                        // position is an int, so this removes by index, not by value.
                        this.parent.parent.parent.activity.imagePaths.remove(this.parent.parent.position);
                        // The adapter is pointed at the same list object, now one item shorter,
                        // and its observers are told the data changed.
                        this.parent.parent.parent.activity.adapter.images = this.parent.parent.parent.activity.imagePaths;
                        this.parent.parent.parent.activity.adapter.dataObservable.notifyChanged();
                        // Setting the adapter again resets the recycler's views before the delayed
                        // reselect runs.
                        this.parent.parent.parent.activity.recyclerView.setAdapter(this.parent.parent.parent.activity.adapter);
                        // size() is read after removal. For example, with 3 items and index 2
                        // deleted, 2 remain and the recycler is faded out.
                        if (this.parent.parent.parent.activity.imagePaths.size() > 1) {
                            this.parent.parent.parent.activity.recyclerView.setAlpha(0.0F);
                        }

                        // ReselectLastRunnable receives this task, so it reaches the same activity
                        // through the parent chain.
                        this.parent.parent.parent.activity.recyclerView.postDelayed(new ReselectLastRunnable(this), 100L);
                    } else {
                        // selectedPosition is left as is, so it now points at the item that
                        // followed the deleted one.
                        this.parent.parent.parent.activity.imagePaths.remove(this.parent.parent.position);
                        this.parent.parent.parent.activity.adapter.images = this.parent.parent.parent.activity.imagePaths;
                        this.parent.parent.parent.activity.adapter.dataObservable.notifyChanged();
                    }
                } else {
                    // Sent through LocalBroadcastManager, so only receivers in this app process
                    // that are registered for "finish_activity" get it.
                    Intent finishIntent = new Intent("finish_activity");
                    LocalBroadcastManager.getInstance(this.parent.parent.parent.activity).sendBroadcast(finishIntent);
                    this.parent.parent.parent.activity.finish();
                    // finish() only schedules the close, so the activity can still serve as the
                    // context here.
                    SelectionStore.notifyFolderChanged(this.parent.parent.parent.activity, this.parent.parent.parent.activity.folderPath);
                }

                // Set on both branches, including the one that has just finished the activity.
                this.parent.parent.parent.activity.imageDeleted = true;
                if (SelectionStore.items.size() > 0) {
                    // size is a local copy, so it can be lowered after each removal and keep i
                    // inside the shrinking list.
                    int size = SelectionStore.items.size();

                    // Removes every entry with this path. i and size step back after each removal
                    // so the element shifted into slot i is checked too. For example, with matches
                    // at 1 and 2, the old 2 moves to 1 and is tested next.
                    for (int i = 0; i < size; ++i) {
                        // Entries are matched by path against currentImagePath, the path that was
                        // deleted, not by list index.
                        if (SelectionStore.items.get(i).path.equals(this.parent.parent.parent.activity.currentImagePath)) {
                            SelectionStore.items.remove(i);
                            i--;
                            size--;
                        }
                    }

                }

                // Refreshed after imagePaths and SelectionStore are updated, so they reflect the
                // new state.
                this.parent.parent.parent.activity.refreshFavoriteIcon();
                // Called after refreshFavoriteIcon. Both run even when the activity has just been
                // finished above.
                this.parent.parent.parent.activity.refreshEditIcon();
            } else if (this.parent.parent.parent.activity.isLoading) {
                if (Build.VERSION.SDK_INT >= 29) {
                    // The exception's user action supplies the IntentSender for the system prompt,
                    // and the user's answer comes back to the activity with request code 1. No
                    // fill-in intent or flags are passed.
                    this.parent.parent.parent.activity.startIntentSenderForResult(this.parent.parent.parent.activity.securityException.getUserAction().getActionIntent().getIntentSender(), 1, null, 0, 0, 0, null);
                }

                // Cleared so that a later false result without a new security exception does not
                // launch the prompt again.
                this.parent.parent.parent.activity.isLoading = false;
            }
        } catch (Exception ignored) {
        }

    }
}
