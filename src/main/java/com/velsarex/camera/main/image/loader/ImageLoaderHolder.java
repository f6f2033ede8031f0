/*
 * Supplies a process-wide ImageLoader through a replaceable static field. The default
 * implementation routes URLs by scheme prefix to BitmapLoader, decodes raw byte ranges, and
 * reports every result through the caller's callback.
 */
package com.velsarex.camera.main.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsarex.camera.main.image.loader2.ImageLoader;

public final class ImageLoaderHolder {

    public static ImageLoader loader = new DefaultImageLoader();

    public static ImageLoader getLoader() {
        return loader;
    }

    static final class DefaultImageLoader implements ImageLoader {

        @Override
        public final void load(String url, BitmapCallback callback) {
            Bitmap bitmap = null;

            if (url.startsWith("http://")) {
                // remote
            } else if (url.startsWith("file://")) {
                // local files
                bitmap = BitmapLoader.loadBitmapFromFile(url.substring(7));
            } else if (url.startsWith("assets://")){
                // assets directory
                bitmap = BitmapLoader.loadBitmapFromAssets(url.substring(9));
            }

            // The callback runs synchronously on every path and receives null when nothing was
            // decoded.
            callback.onBitmapLoaded(url, bitmap);
        }

        @Override
        public final void decode(String tag, byte[] imageData, int offset, int length, BitmapCallback callback) {
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(imageData, offset, length);
            callback.onBitmapLoaded(tag, bitmap);
        }

    }

}
