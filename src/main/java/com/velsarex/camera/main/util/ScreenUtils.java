/*
 * Static helpers for screen size, system bars and dialogs. Sizes come from the AndroidUtilCode
 * ScreenUtils of the same name; the bar and cutout checks ask the activity's window and display
 * directly. Two static flags keep results for other code: applyScreenSettings sets
 * navigationBarHidden, and callers write hasNotch from checkNotch.
 */
package com.velsarex.camera.main.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen metrics of the camera screen.
 */
public final class ScreenUtils {
    /**
     * Set by the camera screen from checkNotch once its window is attached.
     */
    public static boolean hasNotch;
    /**
     * Set by applyScreenSettings, which hides the navigation bar.
     */
    public static boolean navigationBarHidden;

    /**
     * Width in pixels as reported by the AndroidUtilCode helper; getScreenHeight works the same
     * way.
     */
    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }

    /**
     * Does not depend on orientation: 1080 x 2340 gives 1080 here and 2340 from getLongSide,
     * however the device is held.
     */
    public static int getShortSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getLongSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    /**
     * Full screen with the navigation bar hidden until the user swipes it in.
     */
    public static void applyScreenSettings(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode lets a swipe show the bar briefly before it hides again. Laying
        // out as if the bar were gone keeps the content from shifting when the bar appears.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        navigationBarHidden = true;
    }

    public static boolean checkNotch(Activity activity) {
        // Display cutouts are exposed from API 28, so older releases always report no notch.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        // getRootWindowInsets returns null while the view is not attached, and that case also
        // yields false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * True when the display's full height exceeds the height given to apps.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        // getSize leaves out system decorations and getRealSize does not, so 1080 x 2340 real
        // against 1080 x 2210 usable returns true. x is compared too, to catch a bar at the side
        // in landscape.
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /**
     * Screens longer than 18:9 count as full-screen devices.
     */
    public static boolean isFullScreenDevice(Context context) {
        Point realSize = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);
        // 1080 x 2160 gives 2.0 and returns true, while 1080 x 1920 gives about 1.78 and returns
        // false. A zero short side returns false before any division.
        float longSide = Math.max(realSize.x, realSize.y);
        float shortSide = Math.min(realSize.x, realSize.y);
        return shortSide > 0 && longSide / shortSide >= 1.97f;
    }

    public static boolean isShowing(Dialog dialog) {
        // Null-safe, so callers can test a dialog that was never created.
        return dialog != null && dialog.isShowing();
    }
}
