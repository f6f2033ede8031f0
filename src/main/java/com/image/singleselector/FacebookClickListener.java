/*
 * Handles taps on the Facebook share button of ShowProductionImageActivity. After a 500 ms
 * debounce against the activity's click timestamp, it opens the app package if the activity has
 * flagged it as installed, and otherwise shows a short toast.
 */
package com.image.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

final class FacebookClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    FacebookClickListener(final ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // pendingDelay is shared with the activity's other click listeners, so a tap within 500 ms
        // of any accepted tap is dropped.
        if ((System.currentTimeMillis() - this.activity.pendingDelay) > 500L) {
            if (this.activity.hasFacebook) {
                ShowProductionImageActivity.openAppPackage(this.activity, "com.facebook.katana");
            } else {
                try {
                    ToastUtil.makeText(this.activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (final Exception ignore) {
                }
            }
            // The timestamp is recorded whether or not the app opened.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
