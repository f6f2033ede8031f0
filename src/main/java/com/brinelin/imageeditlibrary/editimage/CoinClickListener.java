package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Click listener that broadcasts the request to show the coin system view.
 */
final class CoinClickListener implements View.OnClickListener {

    private final EditImageActivity activity;

    CoinClickListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Delivered only inside this app's process. Nothing happens if no receiver for
        // "show_coin_system_view" is registered.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("show_coin_system_view"));
    }
}
