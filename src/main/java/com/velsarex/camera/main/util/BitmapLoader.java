/*
 * Saves captured photos to a path: saveBitmap encodes a bitmap as JPEG on the calling thread, and
 * SaveBytesTask writes ready bytes when run, on whatever thread runs it. Both catch any failure,
 * close the stream in finally, and only then report to the optional callback.
 */
package com.velsarex.camera.main.util;

import android.graphics.Bitmap;

import com.velsarex.camera.main.preview.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes captured photos: an edited bitmap is encoded as JPEG, unedited camera bytes are written
 * as they are. The callback, when given, gets null on success or the failure.
 */
public final class BitmapLoader {

    /**
     * Any exception, from preparing the path to encoding, is handed to the callback instead of
     * being thrown.
     */
    public static void saveBitmap(Bitmap bitmap, String path, SaveCallback callback) {
        Exception error = null;
        FileOutputStream out = null;
        try {
            // Removes a file left under the same name and makes missing parent folders before the
            // stream opens.
            prepareOutputFile(path);
            out = new FileOutputStream(path);
            // compress reports failure by returning false rather than throwing, so this turns it
            // into an error the callback can see; 95 is the quality out of 100.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("JPEG encoding failed: " + path);
            }
        } catch (Exception e) {
            error = e;
        } finally {
            // Closing in finally releases the file on failure as well; an error from close itself
            // is dropped.
            closeQuietly(out);
        }
        // The callback runs only after the stream is closed, so the file is complete when it hears
        // success.
        if (callback != null) {
            callback.onSaveFinished(error);
        }
    }

    /**
     * Creates the parent folders and removes an older file of the same name.
     */
    public static void prepareOutputFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A Runnable, so the write can run away from the calling thread; unlike saveBitmap it does not
     * make parent folders first.
     */
    public static final class SaveBytesTask implements Runnable {
        final String path;
        final byte[] data;
        final SaveCallback callback;

        public SaveBytesTask(String path, byte[] data, SaveCallback callback) {
            this.path = path;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void run() {
            Exception error = null;
            FileOutputStream out = null;
            try {
                // Opening the stream truncates any existing file, so the old content is replaced.
                out = new FileOutputStream(path);
                out.write(data);
            } catch (Exception e) {
                error = e;
            } finally {
                closeQuietly(out);
            }
            if (callback != null) {
                callback.onSaveFinished(error);
            }
        }
    }
}
