/*
 * Small null-tolerant view helpers: one pads a view above the navigation bar, the other sets a
 * click listener.
 */
package com.velsarex.camera.main.util;

import android.app.Activity;
import android.view.View;

public final class ViewHelper {

    /**
     * Keeps the view's bottom above the navigation bar on devices that show one.
     */
    public static void adjustLayout(View view, Activity activity) {
        if (view != null && ScreenUtils.hasNavigationBar(activity)) {
            // The bar height is added to the bottom padding already there, so a second call on the
            // same view pads twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom() + com.blankj.utilcode.util.BarUtils.getNavBarHeight());
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
