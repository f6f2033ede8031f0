/*
 * Registers files with the Android MediaStore and moves image and video data between app files,
 * the shared DCIM collections and Bitmaps. The path-based inserters add a row with the _data
 * column and then start a MediaScanClient, which connects, scans the path once and disconnects
 * when the scan reports back. getVideoUri and getImageUri look a path up by _data to get a content
 * URI, inserting a row when none matches and the file exists. getImageUri feeds the bitmap
 * loaders, which open that URI read-only, decode it and rotate it by the EXIF angle from
 * AppHelper. The save and copy methods first insert a row by display name and a relative_path
 * under DCIM, then stream into the URI that insert returns.
 */
package com.base.common.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaStoreUtils {
    /**
     * Returns the text after the last dot, so "clip.mp4" gives "mp4". A null or empty name, a name
     * with no dot, or a trailing dot as in "clip." gives the empty string, which the gallery
     * inserters replace with a default.
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int lastIndexOf = fileName.lastIndexOf('.');
            if (lastIndexOf >= 0 && lastIndexOf < fileName.length() - 1) {
                return fileName.substring(lastIndexOf + 1);
            }
        }
        return "";
    }

    /**
     * Each instance drives exactly one scan: the constructor connects, onMediaScannerConnected
     * asks for a scan of the stored path, and onScanCompleted disconnects. Callers only construct
     * it and never keep the reference.
     */
    public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private String path;

        public MediaScanClient(Context context, String path) {
            this.path = path;
            this.connection = new MediaScannerConnection(context, this);
            MediaScannerConnection mediaScannerConnection = this.connection;
            if (mediaScannerConnection != null) {
                mediaScannerConnection.connect();
            }
        }

        @Override
        public final void onMediaScannerConnected() {
            try {
                if (this.connection != null) {
                    // A null MIME type lets the scanner infer the type from the file extension.
                    this.connection.scanFile(this.path, null);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onScanCompleted(String scannedPath, Uri uri) {
            MediaScannerConnection mediaScannerConnection = this.connection;
            if (mediaScannerConnection != null) {
                mediaScannerConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing for an empty path or a null context. For "/sdcard/a.png" it inserts mime_type
     * "image/png" with _data set to the path, then scans the file; a path without an extension
     * gets "image/jpeg". Unlike insertVideoToGallery, an exception from insert reaches the caller.
     */
    public static void insertImageToGallery(Context context, String path) {
        if (!TextUtils.isEmpty(path) && context != null) {
            ContentValues contentValues = new ContentValues(2);
            String fileExtension = getFileExtension(path);
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = "jpeg";
            }
            contentValues.put("mime_type", "image/" + fileExtension);
            contentValues.put("_data", path);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            new MediaScanClient(context, path);
        }
    }

    public static Uri getVideoUri(Context context, String path) {
        try {
            ContentValues contentValues = new ContentValues();
            Cursor query = context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            // A null cursor and an empty result are handled alike, and the cursor is closed before
            // the fallback insert.
            if (query == null || !query.moveToFirst()) {
                Uri uri = null;
                if (query != null) {
                    query.close();
                }
                if (new File(path).exists()) {
                    contentValues.put("_data", path);
                    uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                return uri;
            }
            // When several rows share the path, only the first row's id is used.
            int id = query.getInt(query.getColumnIndex("_id"));
            Uri parse = Uri.parse("content://media/external/video/media");
            query.close();
            return Uri.withAppendedPath(parse, String.valueOf(id));
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri getImageUri(Context context, String path) {
        try {
            ContentValues contentValues = new ContentValues();
            Cursor query = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            if (query == null || !query.moveToFirst()) {
                Uri uri = null;
                if (query != null) {
                    query.close();
                }
                if (new File(path).exists()) {
                    contentValues.put("_data", path);
                    uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                return uri;
            }
            int id = query.getInt(query.getColumnIndex("_id"));
            Uri parse = Uri.parse("content://media/external/images/media");
            query.close();
            return Uri.withAppendedPath(parse, String.valueOf(id));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same registration as insertImageToGallery, using video/ MIME types and mp4 as the default
     * extension. Every exception is caught, so when insert fails the scan is skipped and the
     * method returns normally.
     */
    public static void insertVideoToGallery(Context context, String path) {
        try {
            if (!TextUtils.isEmpty(path) && context != null) {
                ContentValues contentValues = new ContentValues(2);
                String fileExtension = getFileExtension(path);
                if (TextUtils.isEmpty(fileExtension)) {
                    fileExtension = "mp4";
                }
                contentValues.put("mime_type", "video/" + fileExtension);
                contentValues.put("_data", path);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                new MediaScanClient(context, path);
            }
        } catch (IllegalArgumentException | UnsupportedOperationException | SQLiteFullException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when any listed string occurs anywhere in the path, not only at its end.
     * Entries are checked in array order and the loop stops at the first hit. A null path throws
     * NullPointerException.
     */
    public static boolean isImageFile(String path) {
        for (String extension : new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg"}) {
            if (path.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new image row named fileName under DCIM/folder and writes the bitmap into it as JPEG at
     * quality 100. The relative_path column exists from Android 10 (API 29) on. Returns false on
     * any failure, including a null URI from insert.
     */
    public static boolean saveBitmapAsJpeg(Context context, Bitmap bitmap, String fileName, String folder) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", fileName);
            contentValues.put("mime_type", "image/*");
            contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + folder);
            Uri insert = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream openOutputStream = context.getApplicationContext().getContentResolver().openOutputStream(insert);
            // compress returns false when encoding fails. The stream is still flushed and closed
            // before that value is returned.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream);
            openOutputStream.flush();
            openOutputStream.close();
            return written;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Same insert-then-write as saveBitmapAsJpeg, but encoding PNG. Because PNG is lossless, the
     * quality argument of 100 does not change the output.
     */
    public static boolean saveBitmapAsPng(Context context, Bitmap bitmap, String fileName, String folder) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", fileName);
            contentValues.put("mime_type", "image/*");
            contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + folder);
            Uri insert = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream openOutputStream = context.getApplicationContext().getContentResolver().openOutputStream(insert);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
            openOutputStream.flush();
            openOutputStream.close();
            return written;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Resolves the path through getImageUri and decodes the whole file at full size from a
     * read-only descriptor. It then rotates the result by the EXIF angle read from the same path.
     * On any exception the result stays null, and the descriptor is closed in finally either way.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        try {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(getImageUri(context, path), "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                bitmap = AppHelper.rotateBitmap(AppHelper.getExifRotation(context, path), BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor()));
            }
        } catch (Exception ignored) {
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Same as loadBitmapFromPath, but the caller's options drive decoding. For example,
     * inSampleSize 4 yields a bitmap a quarter as wide and a quarter as high before rotation. The
     * options object also receives outWidth and outHeight.
     */
    public static Bitmap loadBitmapWithOptions(Context context, String path, BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        try {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(getImageUri(context, path), "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                bitmap = AppHelper.rotateBitmap(AppHelper.getExifRotation(context, path), BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options));
            }
        } catch (Exception ignored) {
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Copies a file from the app's private files directory into a new video row named fileName under
     * DCIM/folder. Only the name part of sourcePath is used to open the source, so "/x/y/clip.mp4" opens
     * "clip.mp4" in getFilesDir().
     */
    public static void copyVideoToGallery(Context context, String sourcePath, String fileName, String folder) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", fileName);
        contentValues.put("mime_type", "video/*");
        contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + folder);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        // The row is inserted before the copy starts. A null URI here means nothing gets written,
        // and the source is then kept.
        Uri insert = contentResolver.insert(uri, contentValues);
        OutputStream outputStream = null;
        boolean copied = false;
        InputStream openFileInput = null;
        try {
            // openFileInput takes a bare name, hence getName(). If that file is missing, this
            // throws, nothing is copied and the source is kept.
            openFileInput = context.openFileInput(new File(sourcePath).getName());
            if (insert != null) {
                outputStream = contentResolver.openOutputStream(insert);
            }
            if (outputStream != null) {
                // Copies in 4096-byte chunks and writes exactly the count read, so a 10000-byte
                // file goes out as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = openFileInput.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                // Set only after the loop reaches end of input. An exception mid-copy leaves it
                // false, so the source is not deleted after a partial copy.
                copied = true;
            }
        } catch (Exception ignored) {
        } finally {
            // The private source file is removed once the copy has completed
            try {
                if (openFileInput != null) {
                    openFileInput.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (copied) {
                    // Deletes by the sourcePath as passed, while the copy read
                    // getFilesDir()/<name>. The two are the same file only when callers pass a
                    // path inside getFilesDir().
                    com.blankj.utilcode.util.FileUtils.delete(sourcePath);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same copy as copyVideoToGallery, into the image collection, except that the source is kept.
     */
    public static void copyImageToGallery(Context context, String sourcePath, String fileName, String folder) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", fileName);
        contentValues.put("mime_type", "image/*");
        contentValues.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + folder);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Uri insert = contentResolver.insert(uri, contentValues);
        OutputStream outputStream = null;
        InputStream openFileInput = null;
        try {
            // Uses the same bare-name lookup in getFilesDir() as copyVideoToGallery.
            openFileInput = context.openFileInput(new File(sourcePath).getName());
            if (insert != null) {
                outputStream = contentResolver.openOutputStream(insert);
            }
            // When insert returned null there is no output stream, so the source is opened and
            // closed without any bytes being copied.
            if (outputStream != null) {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = openFileInput.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The private source stays for the picture review, which reads it after the copy
            try {
                if (openFileInput != null) {
                    openFileInput.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
