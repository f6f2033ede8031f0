/*
 * Debounced share-target button. If the activity's hasTwitter flag is set, it calls the static
 * ShowProductionImageActivity.openApp with the package id; otherwise it shows a short toast
 * through ToastUtil. The flag is read from the activity and is not checked again here.
 */
package com.image.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

/**
 * Opens the app with the package named below, or tells the user it is missing.
 */
final class TwitterClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    TwitterClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // All buttons share pendingDelay, so a tap within 500 ms of the last handled tap on any
        // button here is ignored.
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            if (activity.hasTwitter) {
                ShowProductionImageActivity.openApp(activity, "com.twitter.android");
            } else {
                // Any exception from building or showing the toast is swallowed, so the tap still
                // counts as handled and the timestamp below is still updated.
                try {
                    ToastUtil.makeText(activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
