/*
 * Hides the activity's camera container when run; LongPressListener posts it 200 ms after a long
 * press that ends before recording began.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class HideCountdownRunnable implements Runnable {
    HideCountdownRunnable(LongPressListener listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.activity.cameraContainer.setVisibility(View.GONE);
    }

    final LongPressListener listener;
}
