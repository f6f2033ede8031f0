/*
 * Coin button of ShowProductionImageActivity. It asks, through a local broadcast, for the coin
 * view to be shown, and sends nothing else.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class CoinViewClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    CoinViewClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // Throttled like the other buttons. Taps within 500 ms of pendingDelay are ignored, and a
        // sent broadcast restarts the window.
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("show_coin_system_view"));
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
