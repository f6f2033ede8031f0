/*
 * Process-wide static state for effect downloads, shared by the screens that list and fetch
 * effects. Each load method reads one group's count from the default shared preferences and falls
 * back to the current static value, so a count changes only when a value has been saved.
 * syncEnabled and downloadingTags are plain static fields that other code writes and reads.
 * checkRemoteUpdate only clears syncEnabled.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Catalogues of the downloadable effect groups: the number of items of each group and the hidden
 * download addresses on the two servers (Cn in debug mode, Us otherwise). The addresses come from
 * the remote catalogue, whose own address is not part of this build, so the lists stay empty and
 * a download ends in the adapters' failure path. Frames and glasses ship 15 items each; a count
 * saved in the preferences ("frames_count" ...) replaces the shipped one.
 */
public final class StickerSync {
    /**
     * False by default, so the Us lists apply until something sets it.
     */
    public static boolean isDebugMode;
    /**
     * Set after a failed or slow download, so that the catalogue is checked again.
     */
    public static boolean syncEnabled;
    /**
     * Stays 0 until loadSummer finds a saved count; scenesCount and newCount also start at 0.
     */
    public static int summerCount;
    public static int glassesCount = 15;
    public static int framesCount = 15;
    public static int scenesCount;
    public static int newCount;
    /**
     * Read by loadNew under its own key, next to newCount.
     */
    public static int newRedPointCount;
    /**
     * Preference keys whose download was started in this process and has not yet reported
     * success. A list's bind leaves such a key's "downloading" value in place.
     */
    public static final Set<String> downloadingTags = new HashSet<>();
    /**
     * Every address list starts empty and nothing in this class adds to it, so any index into it
     * is out of range until other code adds entries.
     */
    public static ArrayList<String> summerCnUrls = new ArrayList<>();
    public static ArrayList<String> summerUsUrls = new ArrayList<>();
    public static ArrayList<String> glassesCnUrls = new ArrayList<>();
    public static ArrayList<String> glassesUsUrls = new ArrayList<>();
    public static ArrayList<String> framesCnUrls = new ArrayList<>();
    public static ArrayList<String> framesUsUrls = new ArrayList<>();
    public static ArrayList<String> scenesCnUrls = new ArrayList<>();
    public static ArrayList<String> scenesUsUrls = new ArrayList<>();
    public static ArrayList<String> newCnUrls = new ArrayList<>();
    public static ArrayList<String> newUsUrls = new ArrayList<>();
    public static ArrayList<String> newCnThumbnails = new ArrayList<>();
    public static ArrayList<String> newUsThumbnails = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and a missing active network both give false, and so does a network that
        // exists but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The remote catalogue cannot be reached from this build (its address is hidden), so a pending
     * check ends at once.
     */
    public static void checkRemoteUpdate(Context context) {
        // The context is not used; the call only closes the pending check flag.
        syncEnabled = false;
    }

    public static void loadSummer(Context context) {
        summerCount = savedCount(context, "summer_count", summerCount);
    }

    public static void loadGlasses(Context context) {
        glassesCount = savedCount(context, "glasses_count", glassesCount);
    }

    public static void loadFrames(Context context) {
        framesCount = savedCount(context, "frames_count", framesCount);
    }

    public static void loadScenes(Context context) {
        scenesCount = savedCount(context, "scenes_count", scenesCount);
    }

    public static void loadNew(Context context) {
        newCount = savedCount(context, "new_count", newCount);
        newRedPointCount = savedCount(context, "new_red_point_count", newRedPointCount);
    }

    private static int savedCount(Context context, String key, int count) {
        // If "frames_count" is saved as 20, framesCount becomes 20. With nothing saved,
        // framesCount keeps 15 and summerCount keeps 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, count);
    }
}
