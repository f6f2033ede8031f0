package com.brinelin.imageeditlibrary.editimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.base.common.media.MediaStoreUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Utility class for common bitmap operations.
 */
public final class BitmapUtils {

    /**
     * Capture an entire view as a Bitmap.
     *
     * @param view the view to capture
     * @return a Bitmap snapshot, or null on failure
     */
    public static Bitmap captureView(View view) {
        // A view with zero width or height makes createBitmap throw, which is caught below, so the
        // result is null, not an empty bitmap.
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The background is painted first so the view's own drawing lands on top of it.
            Drawable background = view.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scale a bitmap to fit within the given dimensions while preserving aspect ratio.
     *
     * @param source    the source bitmap
     * @param maxWidth  maximum width
     * @param maxHeight maximum height
     * @return the scaled bitmap (may be the same instance if no scaling needed)
     */
    public static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        // Returns the same instance when both sides already fit, so callers must not recycle
        // source on the assumption that they got a copy.
        int width = source.getWidth();
        int height = source.getHeight();
        boolean needsScaling = width > maxWidth || height > maxHeight;
        if (needsScaling) {
            // Images wider than the bounds' ratio keep the maximum width, all others keep the maximum height
            if ((float) width / height > (float) maxWidth / maxHeight) {
                // Example: 2000x1000 into 1000x1000 gives maxHeight = 1000 * (1000 / 2000) = 500,
                // so the result is 1000x500. The int cast truncates.
                maxHeight = (int) (height * ((float) maxWidth / width));
            } else {
                maxWidth = (int) (width * ((float) maxHeight / height));
            }
        }
        if (needsScaling) {
            return Bitmap.createScaledBitmap(source, maxWidth, maxHeight, true);
        }
        return source;
    }

    /**
     * Decode a sampled bitmap from a file URI or path, scaled to fit within the given dimensions.
     *
     * @param context   the context
     * @param uri       the file path or URI string
     * @param reqWidth  target width in pixels
     * @param reqHeight target height in pixels
     * @return the decoded bitmap, or null on failure
     */
    public static Bitmap decodeSampledBitmap(Context context, String uri, int reqWidth, int reqHeight) {
        // On Q and later the string is resolved through MediaStoreUtils.getImageUri and read
        // through the content resolver, not by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions into options. If it fails, outWidth/outHeight
            // stay non-positive and the sample size falls back to 1.
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = context.getApplicationContext().getContentResolver()
                        .openFileDescriptor(MediaStoreUtils.getImageUri(context, uri), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                }
            } catch (Exception ignored) {
            }
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                // A fresh descriptor is opened because the bounds pass has already read through
                // the first one.
                if (parcelFileDescriptor != null) parcelFileDescriptor.close();
                parcelFileDescriptor = context.getApplicationContext().getContentResolver()
                        .openFileDescriptor(MediaStoreUtils.getImageUri(context, uri), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                }
            } catch (Exception | OutOfMemoryError e) {
            } finally {
                try {
                    if (parcelFileDescriptor != null) parcelFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                return BitmapFactory.decodeFile(uri, options);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * Calculate the sample size for decoding a bitmap.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The size is halved until one more halving would drop below the request, so the result is
        // always a power of two. Example: 4000x3000 with request 1000x750 gives halves 2000x1500,
        // then 1 -> 2 -> 4, and the decoded size is 1000x750.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            while ((heightRatio / inSampleSize) >= reqHeight
                    && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Save a bitmap as a JPEG file.
     *
     * @param bitmap the bitmap to save
     * @param path   output file path
     * @return true if saved successfully
     */
    public static boolean saveAsJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        // An existing file at path is deleted first, so the bitmap replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 gives the least JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save a bitmap as a PNG file.
     */
    public static boolean saveAsPng(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
