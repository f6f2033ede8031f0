/*
 * Decodes bitmaps from a filesystem path or from a path inside the application's assets. Both
 * methods return null instead of throwing when decoding fails.
 */
package com.velsarex.camera.main.image.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsarex.camera.main.ui.CameraApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {

    public static Bitmap loadBitmapFromFile(String filePath) {
        File file = new File(filePath);

        // A missing file returns null before any decode is attempted.
        if (!file.exists()) {
            return null;
        }

        try {
            return BitmapFactory.decodeFile(filePath);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static Bitmap loadBitmapFromAssets(String assetsPath) {
        AssetManager assetManager = CameraApplication.getInstance().getAssets();

        // Try-with-resources closes the asset stream, and an IOException such as a missing asset
        // falls through to null.
        try (InputStream inputStream = assetManager.open(assetsPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            return bitmap;
        } catch (IOException ignored) {
        }

        return null;
    }

}
