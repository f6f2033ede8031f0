/*
 * Confirm-and-delete flow for ImageProductionActivity's selection. A debounced tap builds a custom
 * Dialog whose message depends on how many images are selected, and wires its cancel button to
 * GalleryDeleteCancelClickListener and its delete button to an inline handler. That handler shows
 * the activity's loadingDialog, then starts a new Thread that walks adapter.selectedImages. For
 * each file that still exists, the thread removes its MediaStore row, the file itself, any
 * SharedPreferences entry keyed by its path (images only) and matching SelectionStore.favorites
 * entries. It then posts back to the UI thread to dismiss the loading dialog and work out from the
 * adapter's items whether any media remain. It then either hands off through a broadcast and
 * SelectionStore.open or leaves selection mode and reloads. The adapter's selectedImages list is
 * shared by all of these steps and is cleared only at the very end.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.image.singleselector.entry.Image;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.image.singleselector.util.SelectionStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Delete button handler. It asks for confirmation, deletes every selected file and its MediaStore
 * row on a background thread, then updates the screen on the UI thread.
 */
final class GalleryDeleteClickListener implements View.OnClickListener {
    /**
     * The gallery screen whose adapter, views, loadingDialog, lastClickTime, hasRemaining and
     * pendingPath are all read or written here. The listener keeps no state of its own.
     */
    final ImageProductionActivity activity;

    GalleryDeleteClickListener(ImageProductionActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // Uses the activity's shared 500 ms debounce, and updates the timestamp only when the tap
        // is accepted.
        if (System.currentTimeMillis() - this.activity.lastClickTime > 500L) {
            // 显示确认删除对话框
            View dialogView = View.inflate(this.activity, R.layout.dialog_delete, null);
            // These three ids must exist in R.layout.dialog_delete. findViewById returns null for
            // a missing id, and the later setText or setOnClickListener calls need real views.
            TextView messageText = (TextView) dialogView.findViewById(R.id.delete_msg);
            TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel);
            TextView deleteBtn = (TextView) dialogView.findViewById(R.id.delete);

            try {
                // The plural message is used for more than one selected image. Any failure reading
                // the list falls back to the singular message.
                if (this.activity.adapter.selectedImages.size() > 1) {
                    messageText.setText(R.string.gallery_delete_more_tips);
                } else {
                    messageText.setText(R.string.gallery_delete_one_tips);
                }
            } catch (Exception ignored) {
                messageText.setText(R.string.gallery_delete_one_tips);
            }

            // A new Dialog is built on every accepted tap; nothing is reused between taps.
            final Dialog dialog = new Dialog(this.activity);
            dialog.setContentView(dialogView);
            // The transparent background removes the default window frame behind the inflated
            // layout.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Looks up the platform title divider by name. The null check covers themes that have
            // no such view.
            View divider = dialog.findViewById(this.activity.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (divider != null) {
                // Colour 0 is fully transparent, which hides the divider line without removing the
                // view.
                divider.setBackgroundColor(0);
            }

            // Cancel receives this same dialog instance, so it closes the same window the delete
            // button closes.
            cancelBtn.setOnClickListener(new GalleryDeleteCancelClickListener(this, dialog));
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View dv) {
                    // The confirmation closes first, so only the loading dialog is visible while
                    // the delete runs.
                    dialog.dismiss();

                    try {
                        // The loading dialog is shown only when it exists and is not already up.
                        // Its message is set back to Loading... when the work finishes.
                        if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) {
                            activity.loadingDialog.setMessage("Deleting...");
                            activity.loadingDialog.show();
                        }
                    } catch (Exception ignored) {
                    }

                    activity.adapter.deleting = false;
                    (new Thread(new Runnable() {
                        public final void run() {
                            try {
                                // This is the adapter's own list, not a copy. The UI-thread block
                                // reads its size and then clears it, so it must not be cleared
                                // before that block runs.
                                final ArrayList<Image> imagesToDelete = activity.adapter.selectedImages;
                                // An empty selection skips the loop but still posts the UI update
                                // below.
                                if (imagesToDelete != null && imagesToDelete.size() > 0) {
                                    int count = imagesToDelete.size();

                                    // Per-file failures are caught inside the loop, so one bad
                                    // file does not stop the remaining ones.
                                    for (int i = 0; i < count; ++i) {
                                        // The same path string is used for the File, the
                                        // MediaStore match, the favorites match and, for images,
                                        // the preference key.
                                        String path = imagesToDelete.get(i).path;

                                        Cursor cursor;
                                        File file;
                                        // Any path containing ".mp4" anywhere uses the video
                                        // table; every other path uses the image table.
                                        if (path.contains(".mp4")) {
                                            // 删除视频
                                            try {
                                            file = new File(path);
                                            // A file that is already gone is skipped entirely: no
                                            // MediaStore row or favorite is removed for it.
                                            if (file.exists()) {
                                                // Scans every row for an exact _data match and
                                                // deletes the first match by _id. The file is
                                                // deleted afterwards whether or not a row matched.
                                                String[] columns = new String[]{"_id", "_data"};
                                                // The query has no selection clause, so every video
                                                // row is fetched and compared in Java. The cost
                                                // grows with the size of the video table.
                                                cursor = activity.getApplicationContext().getContentResolver().query(
                                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                                                // A null cursor skips only the MediaStore step; the
                                                // file is still deleted below.
                                                if (cursor != null) {
                                                    while (cursor.moveToNext()) {
                                                        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                        // This is an exact String.equals against
                                                        // file.getPath(), so a row stored under a
                                                        // differently written path is not deleted.
                                                        if (data.equals(file.getPath())) {
                                                            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                            // For a row whose _id is 42, the clause is _id=42;
                                                            // no selection arguments are passed.
                                                            String where = "_id=" + String.valueOf(id);
                                                            activity.getApplicationContext().getContentResolver().delete(
                                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, null);
                                                            // The break stops at the first matching row, so at
                                                            // most one row is deleted per file.
                                                            break;
                                                        }
                                                    }
                                                    cursor.close();
                                                }

                                                // The boolean result of delete() is ignored; the
                                                // MediaScanClient is created for the path either
                                                // way.
                                                file.delete();
                                                new MediaStoreUtils.MediaScanClient(activity.getApplicationContext(), file.getPath());

                                                try {
                                                    // Favorites entries whose path equals the deleted
                                                    // one are dropped. This block has its own catch, so
                                                    // a failure here is ignored after the file is
                                                    // already gone.
                                                    if (SelectionStore.favorites.size() > 0) {
                                                        int favSize = SelectionStore.favorites.size();

                                                        for (int fi = 0; fi < favSize; ++fi) {
                                                            if (SelectionStore.favorites.get(fi).path.equals(path)) {
                                                                SelectionStore.favorites.remove(fi);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            } catch (Exception ignored) {
                                            }
                                        } else {
                                            // 删除图片
                                            try {
                                                // This is the same sequence as the video branch, run
                                                // against the image table, plus removal of the
                                                // path's preference entry.
                                                file = new File(path);
                                                // As in the video branch, a missing file leaves its
                                                // MediaStore row, favorite and preference entry in
                                                // place.
                                                if (file.exists()) {
                                                    String[] columns = new String[]{"_id", "_data"};
                                                    cursor = activity.getApplicationContext().getContentResolver().query(
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

                                                    if (cursor != null) {
                                                        while (cursor.moveToNext()) {
                                                            String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                            if (data.equals(file.getPath())) {
                                                                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                String where = "_id=" + String.valueOf(id);
                                                                activity.getApplicationContext().getContentResolver().delete(
                                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
                                                                break;
                                                            }
                                                        }
                                                        cursor.close();
                                                    }

                                                    file.delete();
                                                    if (file.exists()) {
                                                    }

                                                    new MediaStoreUtils.MediaScanClient(activity.getApplicationContext(), file.getPath());

                                                    // Any preference stored under this path as its key
                                                    // is removed together with the file.
                                                    if (PreferenceManager.getDefaultSharedPreferences(activity).getString(path, null) != null) {
                                                        // apply() writes asynchronously, so the removal is
                                                        // visible in memory at once but may reach disk
                                                        // later.
                                                        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(path).apply();
                                                    }

                                                    // Unlike the video branch, this favorites pass has
                                                    // no inner catch. The surrounding try still confines
                                                    // a failure here to this file.
                                                    if (SelectionStore.favorites.size() > 0) {
                                                        int favSize = SelectionStore.favorites.size();

                                                        for (int fi = 0; fi < favSize; ++fi) {
                                                            if (SelectionStore.favorites.get(fi).path.equals(path)) {
                                                                SelectionStore.favorites.remove(fi);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }

                                // Dialog and view updates must run on the UI thread, so they are
                                // posted back to it.
                                activity.runOnUiThread(new Runnable() {
                                    // This Runnable captures imagesToDelete, the same list object
                                    // as adapter.selectedImages, so the size read below is the
                                    // selection size at the time it runs.
                                    public final void run() {
                                        // The message is reset to Loading... for the next time the
                                        // activity shows this dialog.
                                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                            activity.loadingDialog.dismiss();
                                            activity.loadingDialog.setMessage("Loading...");
                                        }

                                        // Counts the date headers (selected == 0). Media remain
                                        // when more items than headers are left: 3 headers and 3
                                        // photos with 1 deleted give 6 - 1 = 5, which is greater
                                        // than 3, so hasRemaining is true.
                                        ArrayList<Image> allImages = activity.adapter.images;
                                        int totalCount = allImages.size();
                                        int unselectedCount = 0;
                                        if (totalCount > 0) {
                                            for (int i2 = 0; i2 < totalCount; ++i2) {
                                                if (allImages.get(i2).selected == 0) {
                                                    ++unselectedCount;
                                                }
                                            }
                                        }

                                        // imagesToDelete.size() counts the selected items whether
                                        // or not each deletion succeeded. For example, 2 headers
                                        // and 2 photos with both selected give 4 - 2 = 2, which is
                                        // not greater than 2, so nothing remains.
                                        if (totalCount - imagesToDelete.size() > unselectedCount) {
                                            activity.hasRemaining = true;
                                        } else {
                                            activity.hasRemaining = false;
                                        }

                                        // With nothing remaining, it hands "finish_activity" to
                                        // LocalBroadcastManager, calls SelectionStore.open with
                                        // pendingPath, and clears the album name.
                                        if (!activity.hasRemaining) {
                                            activity.hasRemaining = false;
                                            // The broadcast goes out before SelectionStore.open is
                                            // called. albumName is cleared only after open()
                                            // returns, so open() still sees the previous value.
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_activity"));
                                            SelectionStore.open(activity, activity.pendingPath);
                                            SelectionStore.albumName = null;
                                        } else {
                                            // Otherwise it leaves selection mode, keeps the album
                                            // title when one is stored, and reloads the images.
                                            if (activity.imageRecycler != null) {
                                                // Alpha 0 hides the grid while it reloads; nothing
                                                // in this listener sets it back.
                                                activity.imageRecycler.setAlpha(0.0F);
                                            }

                                            // These visibility changes swap the selection controls
                                            // back to the back button before
                                            // updateFooterVisibility is called.
                                            activity.btnBack.setVisibility(View.VISIBLE);
                                            activity.btnClose.setVisibility(View.GONE);
                                            activity.shareImage.setVisibility(View.GONE);
                                            activity.deleteImage.setVisibility(View.GONE);
                                            activity.favoriteImage.setVisibility(View.GONE);
                                            activity.updateFooterVisibility();
                                            // selectionMode, selectedPositions and selectionHelper
                                            // are reset together so the adapter keeps nothing of
                                            // the old selection. selectedPositions becomes null
                                            // rather than empty, so code reading it must allow
                                            // null.
                                            activity.adapter.selectionMode = false;
                                            activity.adapter.selectedPositions = null;
                                            activity.adapter.selectionHelper.clear();

                                            if (SelectionStore.albumName != null) {
                                                // When albumName is set, it restores the folder
                                                // title that selection mode replaced; otherwise the
                                                // generic albums string is shown.
                                                activity.folderNameText.setText(SelectionStore.albumName);
                                            } else {
                                                activity.folderNameText.setText(activity.getResources().getString(R.string.albums));
                                            }

                                            // hasRemaining is reset before reloadImages runs,
                                            // having served only to choose the branch above.
                                            activity.hasRemaining = false;
                                            activity.reloadImages();
                                        }

                                        // Runs in both branches, after the size comparison above
                                        // that needed the list.
                                        activity.adapter.selectedImages.clear();
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }
                    })).start();
                }
            });

            // The attributes are applied after show(): a width of 330 dp and a height of -2
            // (WRAP_CONTENT). The dialog closes with back but not with an outside touch.
            try {
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = Math.round(DensityUtils.dpToPx(this.activity, 330.0F));
                lp.height = -2;
                // 16 is Gravity.CENTER_VERTICAL, so the dialog sits vertically centred.
                lp.gravity = 16;
                // setCancelable(true) lets the back key dismiss the dialog without running either
                // button's handler.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lp);
            } catch (Exception ignored) {
            }

            // This is set after the dialog is shown, even if showing it threw, since that error is
            // caught above.
            this.activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
