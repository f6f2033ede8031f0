/*
 * Behaves the same as PrimeViewClickListenerFirst. The activity is only the Context that
 * LocalBroadcastManager.getInstance needs, and the receivers of "show_prime_view" decide what
 * appears.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class PrimeViewClickListenerSecond implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    PrimeViewClickListenerSecond(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    /**
     * Sends "show_prime_view" on every tap, with no 500 ms throttle and no timestamp update.
     */
    @Override
    public final void onClick(View v) {
        // Two quick taps therefore send two broadcasts.
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("show_prime_view"));
    }
}
