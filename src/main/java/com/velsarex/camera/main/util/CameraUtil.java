/*
 * Finds where photos and videos are saved and produces the output file there. The folder comes
 * from a preference read on every call, so a change applies to the next save; a value starting
 * with "/" is used as an absolute path, and any other value names a folder under public DCIM.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

/**
 * The save folder of photos and videos: preference "preference_save_location", a folder name
 * under DCIM or an absolute path, "Wow Camera" by default.
 */
public final class CameraUtil {
    private final Context context;
    public Bitmap pendingThumbnail;

    public CameraUtil(Context context) {
        this.context = context;
    }

    public static File getBaseFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static File getSaveDirectory(String folder) {
        // Only a leading slash marks an absolute path; any other value, such as the default,
        // becomes a folder inside DCIM.
        if (folder.startsWith("/")) {
            return new File(folder);
        }
        return new File(getBaseFolder(), folder);
    }

    public String getSaveFolder() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("preference_save_location", "Wow Camera");
    }

    /**
     * The folder is created when missing; a folder that cannot be created throws.
     */
    public File getOutputFile(String fileName) throws IOException {
        File dir = getSaveDirectory(getSaveFolder());
        // An existing folder skips mkdirs; the returned file itself is not created here.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("failed to create directory: " + dir);
        }
        return new File(dir, fileName);
    }
}
