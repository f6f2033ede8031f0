/*
 * Click handler that launches an installed app by package name through
 * ShowProductionImageActivity.openApp when the activity's hasLinkedin flag is set, and otherwise
 * shows a short toast. The flag is read as stored; nothing is checked again at tap time.
 */
package com.image.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

/**
 * Opens the app with the package named below, or tells the user it is missing.
 */
final class LinkedinClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    LinkedinClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Shares pendingDelay with the other buttons, so quick taps across different buttons are
        // debounced together.
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            if (activity.hasLinkedin) {
                ShowProductionImageActivity.openApp(activity, "com.linkedin.android");
            } else {
                try {
                    ToastUtil.makeText(activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            // This runs after either branch, so showing the toast also starts the 500 ms window.
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
