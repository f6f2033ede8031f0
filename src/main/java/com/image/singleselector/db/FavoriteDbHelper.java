/*
 * One SQLiteOpenHelper for the whole process over "favorite.db" at schema version 1. getInstance
 * is synchronized and keeps the application context, so callers on any thread and in any Activity
 * share one helper without holding on to an Activity.
 */
package com.image.singleselector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites database. Its one table, favorite_table, is created with the database, so a read
 * at startup finds it before the first write.
 */
public final class FavoriteDbHelper extends SQLiteOpenHelper {
    private static FavoriteDbHelper instance;

    private FavoriteDbHelper(Context context) {
        super(context, "favorite.db", null, 1);
    }

    public static synchronized FavoriteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favorite_path is the primary key, so each path is stored at most once; the other two
        // columns hold integers.
        db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
