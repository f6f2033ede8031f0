/*
 * Creates real photo and video files under the public DCIM folder and inserts a matching row for
 * each into the media store through the application's content resolver. addImage and addVideo both
 * call file(), which builds DCIM/album/name and makes the album folder, then write the bytes, then
 * call insert(). The write must come first because insert reads the file's length for the size
 * column. waitFor lets a test block until work posted to the main looper has produced its result.
 */
package com.image.singleselector;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Photos and videos in DCIM, listed in the host's media store, for the gallery and editor tests. */
public final class TestMedia {

    public static String addImage(String album, String name, long dateAdded, int color) throws Exception {
        File file = file(album, name);
        // the left half in the given colour, the right half white
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // The clip limits drawColor to columns 0 to 39 of the 80-pixel width, so the white erase
        // stays in columns 40 to 79.
        canvas.clipRect(0, 0, 40, 60);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, dateAdded, "image/jpeg", 0);
        return file.getPath();
    }

    public static String addVideo(String album, String name, long dateAdded) throws Exception {
        File file = file(album, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // The 3000 goes into the duration column, which the loader test reads back from the video
        // folder.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, dateAdded, "video/mp4", 3000);
        return file.getPath();
    }

    private static File file(String album, String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album + File.separator + name);
        file.getParentFile().mkdirs();
        return file;
    }

    private static void insert(android.net.Uri table, File file, long dateAdded, String mimeType, long duration) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("date_added", dateAdded);
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        // Images pass 0, so only video rows get a duration column.
        if (duration > 0) {
            values.put("duration", duration);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * Runs the main looper, 20 ms at a time, until the condition holds; loaders and tasks post their
     * results to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds. Each round advances the main looper by 20 ms and then sleeps 10
        // ms of real time so background threads can post, which gives about 5 s of real waiting
        // before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
