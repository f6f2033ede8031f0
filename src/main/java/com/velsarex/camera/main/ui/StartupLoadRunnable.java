/*
 * Runs one pass of startup loading at background priority and writes the results into the activity
 * and shared stores. The order is fixed. First come the codec flag and the effect-name list, then
 * the one-time wipe of old thumbnail and effect folders. After that come the thumbnail archive
 * unpack into the files directory, the one-time copy of asset effects and the favorites reload
 * from the database. The sticker groups load last. Each step that can fail catches its own
 * exceptions, so one failed step does not stop the ones after it.
 */
package com.velsarex.camera.main.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.image.singleselector.util.SelectionStore;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.Image;
import com.velsarex.camera.main.e.effects.EffectLoader;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.device.DeviceSupport;
import com.velsarex.camera.main.util.StickerSync;

import java.io.File;

/**
 * Startup work kept off the UI path. It probes codec support and builds the downloaded-effect name
 * list. It refreshes bundled assets when their flags are set, reloads favorites, and then loads
 * each sticker group.
 */
final class StartupLoadRunnable
    implements Runnable
{

    StartupLoadRunnable(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // 10 is THREAD_PRIORITY_BACKGROUND, so this work yields to the preview and UI threads.
        android.os.Process.setThreadPriority(10);
        boolean flag;
        // Example: a camera level of 1 with a video level of 2 gives false.
        if(DeviceSupport.getCameraLevel() == 1 && DeviceSupport.getVideoLevel() == 1)
            flag = true;
        else
            flag = false;
        // Codec support is true only when both the camera level and the video level equal 1.
        activity.mediaCodecSupported = flag;
        try
        {
            // Cleared first, so a second run rebuilds the list instead of appending to the names
            // left from the previous one.
            activity.downloadNames.clear();
            // "delete" always takes index 0, ahead of the folder names.
            activity.downloadNames.add("delete");
            File file = new File(EffectPaths.getOnlineEffectDir());
            // A missing path, or one that is not a directory, adds no names, leaving only "delete"
            // before the padding.
            if(file.exists() && file.isDirectory())
            {
                // listFiles returns null on an I/O error; afile.length then throws, and the catch
                // below resets the list. Names are added in whatever order listFiles returns,
                // which is not sorted.
                File afile[] = file.listFiles();
                if(afile.length > 0)
                {
                    for(int i1 = 0; i1 < afile.length; i1++)
                        activity.downloadNames.add(afile[i1].getName());
                }
            }
            // Pad the list up to 20 entries
            if(activity.downloadNames.size() < 20)
            {
                // Example: 3 folders give 1 + 3 = 4 entries, so 16 "null" placeholders follow.
                // With 19 or more folders nothing is added, and the list is not trimmed.
                int i1 = 20 - activity.downloadNames.size();
                // The count is computed once before the loop, so the entries it adds do not change
                // how many are added.
                for(int i = 0; i < i1; i++)
                    activity.downloadNames.add("null");
            }
        }
        catch(Exception exception)
        {
            try
            {
                // Any failure while scanning resets the list to "delete" followed by 20 "null"
                // placeholders.
                activity.downloadNames.clear();
                activity.downloadNames.add("delete");
                for(int i = 0; i < 20; i++)
                    activity.downloadNames.add("null");
            }
            catch(Exception exception1) { }
        }
        // These three calls get the activity and run on this background thread, after the name
        // list is settled and before any file work.
        CameraPreviewActivity.initCountryCode(activity);
        CameraPreviewActivity.reportCameraApiSupport(activity);
        StickerSync.checkRemoteUpdate(activity);
        File filesDir = activity.getFilesDir();
        // The flag defaults to true. The first run wipes the old thumbs and effect folders, then
        // clears the flag so later runs skip this. The wipe must come before the unpack below so
        // stale thumbs are replaced.
        if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("do_update_filter_thumbs", true))
        {
            // Only the thumbs folder is checked for existence first; the three effect folders are
            // passed straight to deleteRecursive.
            File thumbsDir = new File(filesDir, "thumbs");
            if(thumbsDir.exists() && thumbsDir.isDirectory())
                EffectLoader.deleteRecursive(thumbsDir.getAbsolutePath());
            EffectLoader.deleteRecursive(EffectPaths.getLocalEffectDir());
            EffectLoader.deleteRecursive(EffectPaths.getOnlineEffectDir());
            EffectLoader.deleteRecursive(EffectPaths.getStickerDir());
            // Cleared with apply right after the deletions, so later runs skip the wipe even if
            // the unpack below fails.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("do_update_filter_thumbs", false).apply();
        }
        if(filesDir != null)
        {
            // Unpack the bundled filter thumbnails, falling back to internal storage for the temp file
            try
            {
                // The archive is first copied out of the app's assets into a temp file on external
                // app storage, because unzipFile takes file paths rather than a stream.
                File tempFile = new File(activity.getExternalFilesDir(null), "temp");
                FileIOUtils.writeFileFromIS(tempFile, activity.getResources().getAssets().open((new StringBuilder()).append("filter").append(File.separator).append("thumbs").append(File.separator).append("thumbs.zip").toString()));
                ZipUtils.unzipFile(tempFile.getAbsolutePath(), filesDir.getAbsolutePath());
                // Reached only when both the copy and the unzip succeed; a failure leaves the temp
                // file in place and moves to the fallback.
                tempFile.delete();
            }
            catch(Exception exception)
            {
                try
                {
                    // Same three steps with the temp file under internal storage. They run when
                    // any external step throws, and a failure here is ignored, leaving the
                    // thumbnails unpacked or not.
                    File tempFile = new File(activity.getFilesDir(), "temp");
                    FileIOUtils.writeFileFromIS(tempFile, activity.getResources().getAssets().open((new StringBuilder()).append("filter").append(File.separator).append("thumbs").append(File.separator).append("thumbs.zip").toString()));
                    ZipUtils.unzipFile(tempFile.getAbsolutePath(), filesDir.getAbsolutePath());
                    tempFile.delete();
                }
                catch(Exception exception1) { }
            }
        }
        try
        {
            // The flag is cleared only after the copy returns. If the copy throws, the flag stays
            // true and the copy is retried on the next run.
            if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("need_to_refresh_local_effect", true))
            {
                EffectLoader.copyAssetEffects(activity);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("need_to_refresh_local_effect", false).apply();
            }
        }
        catch(Exception exception) { }
        try
        {
            // A query with all-null arguments reads every column of every row in favorite_table,
            // with no ordering.
            Cursor cursor = FavoriteDbHelper.getInstance(activity).getReadableDatabase().query("favorite_table", null, null, null, null, null, null, null);
            // The store is emptied before reading, so it holds only this query's rows. On an empty
            // table it stays empty.
            SelectionStore.favorites.clear();
            // Each row becomes one Image holding path, time and duration, and a path that appears
            // twice gives two entries.
            if(cursor != null && cursor.getCount() > 0)
                while(cursor.moveToNext()) 
                {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
                    // The catch below swallows it and keeps any rows already added.
                    String s = cursor.getString(cursor.getColumnIndexOrThrow("favorite_path"));
                    long l = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_time"));
                    long l1 = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_duration"));
                    Image image = new Image();
                    image.path = s;
                    image.dateAdded = l;
                    image.duration = l1;
                    SelectionStore.favorites.add(image);
                }
            cursor.close();
        }
        catch(IllegalArgumentException | SQLiteException exception) { }
        // The groups load in a fixed order with no exception handling here, so a throw from one
        // group stops the groups after it.
        StickerSync.loadNew(activity);
        StickerSync.loadGlasses(activity);
        StickerSync.loadScenes(activity);
        StickerSync.loadFrames(activity);
        StickerSync.loadSummer(activity);
    }

    /**
     * The activity whose fields this runnable fills and whose context it uses for preferences,
     * files, assets and the database.
     */
    final CameraPreviewActivity activity;
}
