/*
 * Throttled button for the prime view. It reads and writes pendingDelay, the timestamp the
 * activity's other buttons share, so its tap blocks them for 500 ms and their taps block it.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class PrimeViewThrottledClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    PrimeViewThrottledClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // Sends the same "show_prime_view" broadcast as the unthrottled buttons, but taps within
        // 500 ms of the last throttled action are dropped.
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("show_prime_view"));
            // The time is stamped after the send. A second tap 300 ms later fails the check and is
            // lost, while one at 600 ms passes.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
