/*
 * Gathers small device and photo helpers as static methods, next to public static flags that the
 * whole app shares. getInstalledApps scans the package manager for user apps and updated system
 * apps. getExifRotation reads a photo's EXIF orientation as 0, 90, 180 or 270 degrees, a value
 * rotateBitmap can apply to the decoded bitmap. isNetworkConnected checks the active network.
 * getInstalledApps and getExifRotation swallow their exceptions and fall back to an empty list or
 * 0 instead of throwing.
 */
package com.base.common.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.base.common.AppInfo;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {
    /**
     * getInstalledApps builds and returns its own new list and does not fill this one.
     */
    public static ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
    public static boolean isDialogShown = false;
    public static boolean isPaused = false;
    public static boolean isLoading = false;
    public static boolean isLoaded = false;
    public static int pendingCount = 0;
    public static boolean hasNetwork = false;
    public static boolean isScanning = false;
    public static boolean isReady;
    /**
     * Unlike the other flags this one is volatile, so a write on one thread is seen by reads on
     * other threads without extra locking.
     */
    public static volatile boolean isInitDone = false;
    public static boolean isSyncing = false;
    /** False once the user picks an aspect ratio in the square-photo editor. */
    public static boolean isOriginalRatio = true;

    /**
     * Returns a new list with one AppInfo, holding icon, label and package name, for each app that
     * is either not a system app or is a system app that has been updated. A null context or a
     * failing package manager call lands in the outer catch and yields an empty list.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
        try {
            // Locking on the class lets only one thread run the scan at a time, and the lock
            // covers the whole loop including icon loading.
            synchronized (AppHelper.class) {
                PackageManager manager = context.getPackageManager();
                manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                List<ApplicationInfo> packageList = manager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
                for (ApplicationInfo application : packageList) {
                    try {
                        // keep user apps and updated system apps
                        boolean isUserApp = (application.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                || (application.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                        // Example: a preinstalled app with FLAG_SYSTEM set and
                        // FLAG_UPDATED_SYSTEM_APP clear is skipped, and once an update sets
                        // FLAG_UPDATED_SYSTEM_APP it is kept.
                        if (isUserApp) {
                            AppInfo app = new AppInfo();
                            // If loading an icon or label throws, even with an OutOfMemoryError,
                            // the inner catch drops just this app and the loop moves on to the
                            // next one.
                            app.icon = application.loadIcon(manager);
                            app.label = application.loadLabel(manager).toString();
                            app.packageName = application.packageName;
                            mApps.add(app);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return mApps;
    }
    /**
     * Returns a bitmap turned clockwise by orientation degrees, with filtering on. For 90 or 270
     * the width and height swap, so 400x300 becomes 300x400. The input bitmap is not recycled
     * here.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    //获取相片角度
    public static int getExifRotation(Context context, String filePath) {
        // Stays 0 unless a rotate tag is read. Flips, transposes, ORIENTATION_NORMAL, a missing
        // tag and any exception all give 0.
        int digree = 0;
        // From API 29 the image is read through a read-only descriptor from the content resolver,
        // for the URI that MediaStoreUtils.getImageUri returns, and not by the raw path used
        // below.
        if (Build.VERSION.SDK_INT >= 29) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreUtils.getImageUri(context, filePath), "r");
                if(null != parcelFileDescriptor && null != parcelFileDescriptor.getFileDescriptor()) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    ExifInterface exifInterface = new ExifInterface(fileDescriptor);
                    int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            digree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            digree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            digree = 270;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {

            } finally {
                // Closing in finally releases the descriptor whether or not EXIF parsing threw.
                if(null != parcelFileDescriptor) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            int orientation = 0;
            try {
                // Below API 29 EXIF is read straight from the file path. An unreadable file or a
                // bad path throws into the empty catch and the result stays 0.
                ExifInterface exifInterface = new ExifInterface(filePath);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        digree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        digree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        digree = 270;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
        return digree;
    }
    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false. Otherwise the result is
        // NetworkInfo.isAvailable, which reports that connectivity is possible rather than that a
        // connection is already up.
        if (context != null) {
            ConnectivityManager manager= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match of Build.MANUFACTURER against one fixed manufacturer string, so
     * any other capitalisation gives false.
     */
    public static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

}
