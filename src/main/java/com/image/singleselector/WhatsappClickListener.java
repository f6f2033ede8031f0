/*
 * Button that calls the static ShowProductionImageActivity.openApp when the activity's hasWhatsapp
 * flag is true, and otherwise shows a short "not installed" toast through ToastUtil. It is gated
 * by pendingDelay, the 500 ms timestamp that all of the activity's buttons read and write.
 */
package com.image.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

/**
 * Opens the app with the package named below, or tells the user it is missing.
 */
final class WhatsappClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    WhatsappClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same shared 500 ms debounce. The timestamp is reset even when only the toast is shown.
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            if (activity.hasWhatsapp) {
                ShowProductionImageActivity.openApp(activity, "com.whatsapp");
            } else {
                // Any toast error is swallowed, so the timestamp line below still runs.
                try {
                    ToastUtil.makeText(activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
