/*
 * Two public wrappers pick the format and share one write routine that reports success as a
 * boolean.
 */
package com.melvozo.squarephoto.c;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap to a file path, creating its folder. Used before Android 10, where images are
 * saved by path instead of through the media store.
 */
public final class ImageWriter {

    public static boolean writePng(Bitmap bitmap, String path) {
        return write(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean writeJpeg(Bitmap bitmap, String path) {
        return write(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean write(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality and PNG ignores it; try-with-resources
            // closes the stream, and any exception, such as a failed open, returns false.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
