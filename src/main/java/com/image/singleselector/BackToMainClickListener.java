/*
 * Back-to-main button of ShowProductionImageActivity, with the same 500 ms throttle on the shared
 * pendingDelay. It closes this screen and tells other screens, through local broadcasts, to finish
 * and possibly start the main screen.
 */
package com.image.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class BackToMainClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    BackToMainClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            // Both paths broadcast "finish_activity" and close this screen. When the
            // "notification" preference is set, "start_main_activity" is broadcast as well.
            if (PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("notification", false)) {
                // Local broadcasts are delivered later on the main thread, so receivers run after
                // finish() returns, not during it.
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("finish_activity"));
                this.activity.finish();
                this.activity.overridePendingTransition(0, R.anim.activity_out);
                // Sent after finish and the transition. Receivers still get it, because local
                // broadcasts do not depend on the sender staying alive.
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("start_main_activity"));
            } else {
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("finish_activity"));
                this.activity.finish();
                this.activity.overridePendingTransition(0, R.anim.activity_out);
            }
            // Stamped in both branches, so a second tap during the exit animation does nothing.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
