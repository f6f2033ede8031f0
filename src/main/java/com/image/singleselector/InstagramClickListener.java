/*
 * Handles taps on the Instagram share button. When the activity reports the app as installed it
 * opens the app package, and otherwise it shows a toast; taps are debounced by 500 ms against the
 * activity's shared click timestamp.
 */
package com.image.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

final class InstagramClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    InstagramClickListener(final ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A tap counts only if more than 500 ms have passed since the last tap accepted by any
        // listener sharing pendingDelay.
        if ((System.currentTimeMillis() - this.activity.pendingDelay) > 500L) {
            if (this.activity.hasInstagram) {
                ShowProductionImageActivity.openAppPackage(this.activity, "com.instagram.android");
            } else {
                try {
                    ToastUtil.makeText(this.activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (Exception ignore) {
                }
            }
            // The timestamp is updated after either outcome.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
