// Stand-in for the host's media store (authority "media") under Robolectric: rows in SQLite, files under external storage.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Keeps the rows of the images, video and audio collections (content://media/<volume>/<type>/media
 * and .../media/<id>) and the files they name. A row inserted with relative_path and
 * _display_name gets _data = <public directory relative_path>/<_display_name>; a row inserted
 * with only _data gets its display name from the file. openFile opens the row's file, creating it
 * for writing; delete removes rows and their files. _size follows the file. _data is unique, as
 * on the host: an insert whose _data is already stored adds no row and returns null.
 */
public class MediaProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT, _data TEXT UNIQUE COLLATE NOCASE,"
            + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, date_added INTEGER,"
            + " date_modified INTEGER, datetaken INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
            + " orientation INTEGER, duration INTEGER, bucket_display_name TEXT";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The volume segment is never read, so all volumes share one table here, whereas the host
        // keeps the internal and external volumes apart.
        row.put("media_type", uri.getPathSegments().get(1));
        String data = row.getAsString("_data");
        if (data == null) {
            // With no relative_path the file goes to the external storage root, whereas the host
            // puts new images, video and audio under Pictures, Movies and Music.
            String relativePath = row.containsKey("relative_path") ? row.getAsString("relative_path") : "";
            data = new File(Environment.getExternalStoragePublicDirectory(relativePath),
                    row.getAsString("_display_name")).getPath();
            row.put("_data", data);
        } else if (!row.containsKey("_display_name")) {
            row.put("_display_name", new File(data).getName());
        }
        File file = new File(data);
        row.put("bucket_display_name", file.getParentFile().getName());
        long now = System.currentTimeMillis();
        if (!row.containsKey("date_added")) {
            row.put("date_added", now / 1000);
        }
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", now);
        }
        row.put("date_modified", now / 1000);
        row.put("_size", file.length());
        long id = database.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor sizes = database.query("files", new String[]{"_id", "_data"}, null, null, null, null, null);
        while (sizes.moveToNext()) {
            database.execSQL("UPDATE files SET _size = ? WHERE _id = ?",
                    new Object[]{new File(sizes.getString(1)).length(), sizes.getLong(0)});
        }
        sizes.close();
        return database.query("files", projection, where(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the host, update and delete send no change notification here.
        return database.update("files", values, where(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = database.query("files", new String[]{"_data"}, where(uri, selection), arguments(uri, selectionArgs), null, null, null);
        while (rows.moveToNext()) {
            new File(rows.getString(0)).delete();
        }
        rows.close();
        return database.delete("files", where(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor row = database.query("files", new String[]{"_data"}, where(uri, null), arguments(uri, null), null, null, null);
        String data = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        if (data == null) {
            throw new FileNotFoundException("no row for " + uri);
        }
        File file = new File(data);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // A collection uri gives the first row's mime_type here, or null when the collection is
        // empty, whereas the host answers with the collection's directory type.
        Cursor row = database.query("files", new String[]{"mime_type"}, where(uri, null), arguments(uri, null), null, null, null);
        String type = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        return type;
    }

    /** content://media/<volume>/<type>/media of uri. */
    private static Uri collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return uri.buildUpon().path(segments.get(0) + "/" + segments.get(1) + "/media").build();
    }

    /** The caller's selection limited to uri's collection and, for .../media/<id>, to that row. */
    private static String where(Uri uri, String selection) {
        String where = "media_type = ?";
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id = ?";
        }
        return selection == null || selection.trim().isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] arguments(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        int own = segments.size() > 3 ? 2 : 1;
        String[] arguments = new String[own + (selectionArgs == null ? 0 : selectionArgs.length)];
        arguments[0] = segments.get(1);
        if (own == 2) {
            arguments[1] = segments.get(3);
        }
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, arguments, own, selectionArgs.length);
        }
        return arguments;
    }
}
