/*
 * Debounced button whose action depends on the running app's package name: it shows RateDialogs'
 * rate dialog, calls the activity's shareApp, or calls its privacyPolicy. It uses the activity's
 * shared pendingDelay, so it keeps the same 500 ms window as the other buttons.
 */
package com.image.singleselector;

import android.content.Context;
import android.view.View;

import com.base.common.media.RateDialogs;

final class RateClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    RateClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            // The package name picks the action: a rate dialog for one package, sharing for
            // another, and the privacy policy for all others.
            if (this.activity.getPackageName().equals("com.camera.one.hw.camera")) {
                // A branch is picked only by an exact, case-sensitive match of getPackageName.
                RateDialogs.showRateDialog((Context) this.activity);
            } else {
                if (this.activity.getPackageName().equals("camera.one.s20.camera")) {
                    this.activity.shareApp();
                } else {
                    this.activity.privacyPolicy();
                }
            }
            // Restarts the shared 500 ms throttle window.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
