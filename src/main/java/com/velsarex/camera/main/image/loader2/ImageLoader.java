/*
 * Contract for getting a bitmap either by URI or by decoding a byte array, with each result
 * delivered together with its URI to BitmapCallback.
 */
package com.velsarex.camera.main.image.loader2;

import android.graphics.Bitmap;

public interface ImageLoader {
    void load(String uri, BitmapCallback callback);

    void decode(String uri, byte[] bytes, int offset, int viewSizeTag, BitmapCallback callback);

    interface BitmapCallback {
        void onBitmapLoaded(String uri, Bitmap bitmap);
    }
}
