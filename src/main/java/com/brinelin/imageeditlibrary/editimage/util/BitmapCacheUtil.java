/*
 * Holds two static slots: commit moves the cached bitmap into the committed slot and empties the
 * cache, and clear empties both.
 */
package com.brinelin.imageeditlibrary.editimage.util;

import android.graphics.Bitmap;

/**
 * Keeps a rotated bitmap until the rotation is committed; cleared when the editor closes.
 */
public final class BitmapCacheUtil {
    private static Bitmap cached;
    private static Bitmap committed;

    /**
     * True only while the cache slot holds a bitmap, so it is false again after commit or clear.
     */
    public static boolean isCached() {
        return cached != null;
    }

    public static void commit() {
        committed = cached;
        cached = null;
    }

    public static void clear() {
        cached = null;
        committed = null;
    }
}
