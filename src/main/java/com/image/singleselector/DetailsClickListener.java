/*
 * Builds and shows a details dialog for the selected item in the activity's imagePaths. onClick
 * checks the 500 ms throttle and the position, then takes a video or image branch. Each branch
 * reads width and height, either from a decoded frame or from decode bounds. It then scans the
 * MediaStore table for the row whose _data equals the path and stores the found values in activity
 * fields before copying them into a dialog_detail layout. The fields a branch uses are cleared
 * before its scan, and each dialog's OK row gets a listener built with that dialog.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.MediaStoreUtils;
import com.base.common.toast.ToastUtil;
import com.image.singleselector.util.DensityUtil;

import java.io.File;
import java.util.Date;

/**
 * Shows a details dialog for the item at imageSelector.currentPosition: title, date, width,
 * height, size and path, plus duration for videos. Taps within 500 ms of the last throttled action
 * are ignored.
 */
final class DetailsClickListener implements View.OnClickListener {
    /**
     * The screen whose fields this listener reads and overwrites. No state is kept in the listener
     * itself.
     */
    final ShowProductionImageActivity activity;

    DetailsClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // pendingDelay holds the time of the last throttled action in milliseconds. Example: a tap
        // 300 ms after it gives 300, which is not above 500, so the tap is ignored. A tap 501 ms
        // after it proceeds.
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            // The index comes from imageSelector.currentPosition and is checked against imagePaths
            // below before use.
            int i = this.activity.imageSelector.currentPosition;
            // Declared ahead of the branches, and each branch assigns only the views it uses.
            TextView textView;
            TextView textView1;
            TextView textView2;
            TextView textView3;
            TextView textView4;
            TextView textView5;
            LinearLayout linearLayout;
            TextView textView6;
            View inflate;
            Dialog dialog;
            WindowManager.LayoutParams attributes;
            View findViewById;
            // An out-of-range position, including an empty imagePaths list, only shows an error
            // toast. The timestamp is still refreshed below.
            if (i < 0 || i >= this.activity.imagePaths.size()) {
                try {
                    // ToastUtil.makeText is wrapped, so a failure to show the toast does not stop
                    // the timestamp update.
                    ToastUtil.makeText(this.activity, this.activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            } else {
                // Overwrites the activity's currentImagePath with the path at index i, and the
                // rest of the method reads it from there.
                this.activity.currentImagePath = (String) this.activity.imagePaths.get(i);
                // Any path that contains ".mp4" anywhere takes the video branch, not only a path
                // ending with it.
                if (this.activity.currentImagePath.contains(".mp4")) {
                    // Every failure in this branch, such as a null frame or a missing cursor
                    // column, is swallowed and no dialog appears.
                    try {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        // From API 29 the retriever is given a content URI built from the path.
                        // Older releases read the file path directly.
                        if (Build.VERSION.SDK_INT >= 29) {
                            // The activity is the Context the retriever uses to open that URI.
                            mediaMetadataRetriever.setDataSource(this.activity, MediaStoreUtils.getVideoUri(this.activity, this.activity.currentImagePath));
                        } else {
                            mediaMetadataRetriever.setDataSource(this.activity.currentImagePath);
                        }
                        // getFrameAtTime() with no argument returns a frame chosen by the
                        // retriever. Only its size is used.
                        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime();
                        // Width and height are stored as strings in shareTitle and shareText,
                        // taken from the decoded frame. The bitmap is recycled once both are read.
                        this.activity.shareTitle = String.valueOf(frameAtTime.getWidth());
                        this.activity.shareText = String.valueOf(frameAtTime.getHeight());
                        frameAtTime.recycle();
                        // Queries every video row with no selection and matches on _data here in
                        // the loop.
                        Cursor query = this.activity.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "_data", "_size", "width", "height", "duration", "datetaken"}, null, null, null);
                        // getPath() gives java.io.File's normalized form of the path, for example
                        // with a trailing slash dropped, and _data is compared against that form.
                        File file = new File(this.activity.currentImagePath);
                        // Cleared before the scan so values from a previously viewed item never
                        // appear when no row matches. The code stores _display_name in lastPath,
                        // datetaken in outputPath, _size in previousPath, duration in elapsedTime
                        // and _data in tempPath.
                        this.activity.lastPath = null;
                        this.activity.outputPath = null;
                        this.activity.previousPath = null;
                        this.activity.elapsedTime = 0;
                        this.activity.tempPath = null;
                        // There is no break, so the last matching row wins. If no row matches,
                        // these fields stay cleared.
                        if (query != null) {
                            while (query.moveToNext()) {
                                if (query.getString(query.getColumnIndexOrThrow("_data")).equals(file.getPath())) {
                                    this.activity.lastPath = query.getString(query.getColumnIndexOrThrow("_display_name"));
                                    this.activity.outputPath = query.getString(query.getColumnIndexOrThrow("datetaken"));
                                    this.activity.previousPath = query.getString(query.getColumnIndexOrThrow("_size"));
                                    // duration is the only column read with getLong. The others
                                    // are kept as strings and parsed later.
                                    this.activity.elapsedTime = query.getLong(query.getColumnIndexOrThrow("duration"));
                                    this.activity.tempPath = query.getString(query.getColumnIndexOrThrow("_data"));
                                }
                            }
                            // Closed only after the whole table has been walked, since the loop
                            // has no early exit.
                            query.close();
                        }
                        // Inflated with no parent, so the layout becomes the dialog's content view
                        // below.
                        inflate = View.inflate(this.activity, R.layout.dialog_detail, null);
                        textView5 = (TextView) inflate.findViewById(R.id.title);
                        ((TextView) inflate.findViewById(R.id.address)).setVisibility(View.GONE);
                        textView3 = (TextView) inflate.findViewById(R.id.time);
                        textView2 = (TextView) inflate.findViewById(R.id.width);
                        textView4 = (TextView) inflate.findViewById(R.id.height);
                        TextView textView7 = (TextView) inflate.findViewById(R.id.duration);
                        // Made visible explicitly here, since the image branch sets the same view
                        // to GONE.
                        textView7.setVisibility(View.VISIBLE);
                        textView1 = (TextView) inflate.findViewById(R.id.size);
                        TextView textView8 = (TextView) inflate.findViewById(R.id.path);
                        // The OK row is a LinearLayout, and it gets its click listener once the
                        // dialog exists.
                        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.ok);
                        // Strips only the final extension: "clip.v2.mp4" becomes "clip.v2". A name
                        // with no dot is kept as is.
                        if (this.activity.lastPath != null && this.activity.lastPath.contains(".")) {
                            ShowProductionImageActivity showProductionImageActivity = this.activity;
                            String str2 = this.activity.lastPath;
                            // Example: lastIndexOf gives 7 for "clip.v2.mp4", so substring(0, 7)
                            // keeps "clip.v2".
                            showProductionImageActivity.lastPath = str2.substring(0, showProductionImageActivity.lastPath.lastIndexOf("."));
                        }
                        // If no row matched, lastPath is null, and Java string concatenation shows
                        // the text null after the label.
                        textView5.setText(this.activity.getResources().getString(R.string.image_title) + ": " + this.activity.lastPath);
                        // datetaken is a string of epoch milliseconds. A null or non-numeric value
                        // shows "failure" instead of dropping the dialog.
                        try {
                            textView3.setText(this.activity.getResources().getString(R.string.image_time) + ": " + this.activity.dateFormat.format(Long.valueOf(this.activity.outputPath)));
                        } catch (Exception e2) {
                            textView3.setText(this.activity.getResources().getString(R.string.image_time) + ": " + "failure");
                        }
                        // Width and height come from the decoded frame read earlier, not from the
                        // cursor.
                        textView2.setText(this.activity.getResources().getString(R.string.image_width) + ": " + this.activity.shareTitle);
                        textView4.setText(this.activity.getResources().getString(R.string.image_height) + ": " + this.activity.shareText);
                        // elapsedTime holds the duration column in milliseconds and is formatted
                        // as a Date.
                        textView7.setText(this.activity.getResources().getString(R.string.video_duration) + ": " + this.activity.durationFormat.format(new Date(this.activity.elapsedTime)));
                        // previousPath holds the _size string. It stays null when no row matched,
                        // and the row then shows failure.
                        if (this.activity.previousPath != null) {
                            // Sizes are bytes and the division truncates. 1,572,864 bytes is 1536
                            // KB and shows "1 MB". 1,048,576 bytes is 1024 KB, which is not above
                            // 1024, so it shows "1024 KB".
                            if (Long.valueOf(this.activity.previousPath).longValue() / 1024 > 1024) {
                                // Long.valueOf throws NumberFormatException on a non-numeric
                                // string, and the branch's catch then drops the dialog.
                                textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + ((Long.valueOf(this.activity.previousPath).longValue() / 1024) / 1024) + " MB");
                            } else {
                                textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + (Long.valueOf(this.activity.previousPath).longValue() / 1024) + " KB");
                            }
                        } else {
                            textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + "failure");
                        }
                        // tempPath is the _data value of the matched row, or null when no row
                        // matched.
                        textView8.setText(this.activity.getResources().getString(R.string.image_path) + ": " + this.activity.tempPath);
                        // The dialog uses the activity as its context and is rebuilt on every tap.
                        dialog = new Dialog(this.activity);
                        dialog.setContentView(inflate);
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                        // getIdentifier returns 0 when the name does not resolve, and the null
                        // check covers a lookup that finds no view.
                        findViewById = dialog.findViewById(this.activity.getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (findViewById != null) {
                            findViewById.setBackgroundColor(0);
                        }
                        // The OK row's listener is given this dialog instance.
                        linearLayout2.setOnClickListener(new ShowProductionImageActivity$19$1(this, dialog));
                        dialog.show();
                        // Window attributes are read and written after show(): the width is 330 dp
                        // and the height is -2 (wrap content).
                        attributes = dialog.getWindow().getAttributes();
                        // Math.round turns the float returned by DensityUtil.dpToPx into whole
                        // pixels for the width.
                        attributes.width = Math.round(DensityUtil.dpToPx(this.activity, 330.0f));
                        attributes.height = -2;
                        attributes.gravity = 16;
                        // The back key closes the dialog, but touches outside it do not.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        // Changes to the attributes object take effect only once it is passed back
                        // through setAttributes.
                        dialog.getWindow().setAttributes(attributes);
                    } catch (Exception e3) {
                    }
                } else {
                    ParcelFileDescriptor openFileDescriptor;
                    // From API 29 the bounds come from a descriptor opened on the content URI.
                    // Earlier releases decode from the file path.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Set to null before the try, so each handler can test whether the open
                        // succeeded before closing.
                        openFileDescriptor = null;
                        // The descriptor is closed on success, on Exception and on any other
                        // Throwable, which is rethrown. Decode exceptions are otherwise ignored.
                        try {
                            openFileDescriptor = this.activity.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreUtils.getImageUri(this.activity, this.activity.currentImagePath), "r");
                            if (!(openFileDescriptor == null || openFileDescriptor.getFileDescriptor() == null)) {
                                // A null descriptor or a null FileDescriptor skips the decode
                                // without any error.
                                BitmapFactory.decodeFileDescriptor(openFileDescriptor.getFileDescriptor(), null, this.activity.decodeOptions);
                            }
                            if (openFileDescriptor != null) {
                                try {
                                    // Each close has its own try, so a close failure is ignored
                                    // and never replaces the original outcome.
                                    openFileDescriptor.close();
                                } catch (Exception e4) {
                                }
                            }
                        } catch (Exception e5) {
                            if (openFileDescriptor != null) {
                                try {
                                    openFileDescriptor.close();
                                } catch (Exception e6) {
                                }
                            }
                        } catch (Throwable th) {
                            if (openFileDescriptor != null) {
                                try {
                                    openFileDescriptor.close();
                                } catch (Exception e7) {
                                }
                            }
                            // Only throwables that are not Exceptions reach here. They are
                            // rethrown after the close and leave onClick.
                            throw th;
                        }
                        // Dimensions are read back from the activity's shared decodeOptions after
                        // the decode call.
                        this.activity.shareTitle = String.valueOf(this.activity.decodeOptions.outWidth);
                        this.activity.shareText = String.valueOf(this.activity.decodeOptions.outHeight);
                    } else {
                        // Before API 29 the bounds are decoded straight from currentImagePath into
                        // the same shared decodeOptions.
                        BitmapFactory.decodeFile(this.activity.currentImagePath, this.activity.decodeOptions);
                        this.activity.shareTitle = String.valueOf(this.activity.decodeOptions.outWidth);
                        this.activity.shareText = String.valueOf(this.activity.decodeOptions.outHeight);
                    }
                    // This is the same row match as in the video branch, except that rows with a
                    // null _data are skipped instead of throwing.
                    Cursor cursor = this.activity.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "_data", "_size", "datetaken"}, null, null, null);
                    // elapsedTime is left alone here, since the image dialog hides the duration
                    // row.
                    File file2 = new File(this.activity.currentImagePath);
                    this.activity.lastPath = null;
                    this.activity.outputPath = null;
                    this.activity.previousPath = null;
                    this.activity.tempPath = null;
                    // Without a cursor every field stays null, and the dialog shows the text null
                    // for title and path and failure for time and size.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            if (dataPath != null && dataPath.equals(file2.getPath())) {
                                this.activity.lastPath = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                this.activity.outputPath = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                                this.activity.previousPath = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                                this.activity.tempPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            }
                        }
                        cursor.close();
                    }
                    // Same extension strip as the video branch, applied to the image's display
                    // name.
                    if (this.activity.lastPath != null && this.activity.lastPath.contains(".")) {
                        ShowProductionImageActivity showProductionImageActivity2 = this.activity;
                        String str3 = this.activity.lastPath;
                        showProductionImageActivity2.lastPath = str3.substring(0, showProductionImageActivity2.lastPath.lastIndexOf("."));
                    }
                    inflate = View.inflate(this.activity, R.layout.dialog_detail, null);
                    textView5 = (TextView) inflate.findViewById(R.id.title);
                    textView3 = (TextView) inflate.findViewById(R.id.time);
                    // Unlike the video branch, the address view is kept in a local and hidden
                    // further down.
                    textView = (TextView) inflate.findViewById(R.id.address);
                    textView2 = (TextView) inflate.findViewById(R.id.width);
                    textView4 = (TextView) inflate.findViewById(R.id.height);
                    textView6 = (TextView) inflate.findViewById(R.id.duration);
                    textView1 = (TextView) inflate.findViewById(R.id.size);
                    TextView textView9 = (TextView) inflate.findViewById(R.id.path);
                    linearLayout = (LinearLayout) inflate.findViewById(R.id.ok);
                    // Images hide the duration and address rows. The video branch shows duration.
                    textView6.setVisibility(View.GONE);
                    // As in the video branch, a null lastPath appears as the text null.
                    textView5.setText(this.activity.getResources().getString(R.string.image_title) + ": " + this.activity.lastPath);
                    try {
                        // A datetaken string such as "1000" parses to 1000 ms and is passed to
                        // dateFormat. A null string throws and shows failure.
                        textView3.setText(this.activity.getResources().getString(R.string.image_time) + ": " + this.activity.dateFormat.format(Long.valueOf(this.activity.outputPath)));
                    } catch (Exception e8) {
                        textView3.setText(this.activity.getResources().getString(R.string.image_time) + ": " + "failure");
                    }
                    textView.setVisibility(View.GONE);
                    // These are the decodeOptions out fields from the decode above, stored as
                    // strings.
                    textView2.setText(this.activity.getResources().getString(R.string.image_width) + ": " + this.activity.shareTitle);
                    textView4.setText(this.activity.getResources().getString(R.string.image_height) + ": " + this.activity.shareText);
                    if (this.activity.previousPath != null) {
                        // Example: 512,000 bytes gives 500 KB, which is not above 1024, so the row
                        // reads 500 KB.
                        if (Long.valueOf(this.activity.previousPath).longValue() / 1024 > 1024) {
                            textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + ((Long.valueOf(this.activity.previousPath).longValue() / 1024) / 1024) + " MB");
                        } else {
                            textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + (Long.valueOf(this.activity.previousPath).longValue() / 1024) + " KB");
                        }
                    } else {
                        textView1.setText(this.activity.getResources().getString(R.string.image_size) + ": " + "failure");
                    }
                    // When a row is found, tempPath equals its _data, so this shows the same path
                    // the scan compared against.
                    textView9.setText(this.activity.getResources().getString(R.string.image_path) + ": " + this.activity.tempPath);
                    Dialog dialog2 = new Dialog(this.activity);
                    dialog2.setContentView(inflate);
                    dialog2.getWindow().setBackgroundDrawableResource(17170445);
                    View findViewById2 = dialog2.findViewById(this.activity.getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (findViewById2 != null) {
                        findViewById2.setBackgroundColor(0);
                    }
                    // The listener receives this listener and dialog2, the dialog its OK row
                    // belongs to.
                    linearLayout.setOnClickListener(new ShowProductionImageActivity$19$2(this, dialog2));
                    // Showing and sizing the dialog are wrapped, so a failure there is ignored.
                    try {
                        dialog2.show();
                        WindowManager.LayoutParams attributes2 = dialog2.getWindow().getAttributes();
                        attributes2.width = Math.round(DensityUtil.dpToPx(this.activity, 330.0f));
                        attributes2.height = -2;
                        attributes2.gravity = 16;
                        // Same cancel rules as the video dialog: the back key closes it, touches
                        // outside do not.
                        dialog2.setCancelable(true);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.getWindow().setAttributes(attributes2);
                    } catch (Exception e9) {
                    }
                }
            }
            // Runs whether or not a dialog opened, and starts a new 500 ms window.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
