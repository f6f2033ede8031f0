/*
 * Keeps one decoded copy of the sticker edit icon in a static field, so every caller gets the same
 * bitmap instance.
 */
package com.brinelin.imageeditlibrary.editimage.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.imageeditlibrary.R;

/**
 * Decodes the edit handle icon once and hands the same bitmap to every sticker that shows it.
 */
public final class ImageEditBitmapCache {
    private static Bitmap editIcon;

    public static Bitmap getEditIcon(Activity activity) {
        // The icon is decoded again only when none is held yet or the held one was recycled, so a
        // recycled icon is replaced on the next call.
        if (editIcon == null || editIcon.isRecycled()) {
            editIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_edit_icon);
        }
        return editIcon;
    }
}
