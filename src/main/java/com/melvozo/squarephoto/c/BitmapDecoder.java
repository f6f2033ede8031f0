/*
 * Decodes an image at reduced size in two passes. A bounds-only pass reads its dimensions,
 * calculateInSampleSize picks a power-of-two reduction, and a second pass decodes the pixels in
 * RGB_565. From API 29 the file is reached through a content URI from MediaStoreUtils and a
 * read-only descriptor; earlier versions read the path directly. Null comes back when decoding
 * fails.
 */
package com.melvozo.squarephoto.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.base.common.media.MediaStoreUtils;

import java.io.FileDescriptor;

public final class BitmapDecoder
{
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;
        Options options;
        if (Build.VERSION.SDK_INT >= 29)
        {
            options = new Options();
            options.inJustDecodeBounds = true;

            ParcelFileDescriptor parcelFileDescriptor = null;
            try
            {
                // Any exception while opening or decoding is swallowed and leaves bitmap null; the
                // finally block closes the descriptor whenever one was opened.
                parcelFileDescriptor = context.getApplicationContext()
                        .getContentResolver()
                        .openFileDescriptor(MediaStoreUtils.getImageUri(context, path), "r");

                if (null != parcelFileDescriptor && null != parcelFileDescriptor.getFileDescriptor())
                {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (null != parcelFileDescriptor)
                    {
                        parcelFileDescriptor.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;
    }
    /**
     * 计算图片缩放比例
     */
    private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        // Example: a 4000×3000 image requested at 1000×1000 halves to 2000×1500. At 1 both halves
        // pass, so the size becomes 2; at 2, 1500/2 = 750 < 1000 stops the loop, giving a
        // 2000×1500 bitmap. An image already within the requested size returns 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // largest power of two that keeps both sides at least the requested size
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
