/*
 * Asks the app to show its prime view through LocalBroadcastManager. Whatever registered for
 * "show_prime_view" in this process does the work, and the activity serves only as the Context.
 */
package com.image.singleselector;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Sends the local "show_prime_view" broadcast. Unlike most buttons here, taps are not throttled.
 */
final class PrimeViewClickListenerFirst implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    PrimeViewClickListenerFirst(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("show_prime_view"));
    }
}
