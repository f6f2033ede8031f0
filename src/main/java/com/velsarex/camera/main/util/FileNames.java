/*
 * Builds photo and video file names with one shared timestamp routine, so both kinds sort by
 * capture time. PhotoSavedListener hands the path of a saved photo back to whoever asked for it.
 */
package com.velsarex.camera.main.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of saved photos and videos from the current time, down to the millisecond so that a
 * burst of shots never reuses a name.
 */
public final class FileNames {

    public static String newImageFileName() {
        return "IMG_" + timestamp() + ".jpg";
    }

    public static String newVideoFileName() {
        return "VID_" + timestamp() + ".mp4";
    }

    /**
     * A new SimpleDateFormat is made on every call because the class keeps mutable state and must
     * not be shared between threads; Locale.US keeps the digits ASCII.
     */
    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public interface PhotoSavedListener {
        void onSaved(String path);
    }
}
