/*
 * Sends the local broadcast "show_prime_view" through LocalBroadcastManager, using the activity as
 * the context.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Click listener that broadcasts the request to show the Prime view.
 */
final class PrimeClickListener implements View.OnClickListener {

    private final EditImageActivity activity;

    PrimeClickListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only receivers registered with LocalBroadcastManager in this app process get this
        // action.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("show_prime_view"));
    }
}
