/*
 * Debounced tap handler that slides the activity's snackbar up into view. It shares pendingDelay
 * with the other buttons, so a show tap and a dismiss tap less than 500 ms apart cannot both start
 * animations. The banner hiding here must keep the same conditions as SnackbarDismissEndListener.
 * If they differ, a banner could stay hidden after the dismiss, or reappear for the wrong package.
 */
package com.image.singleselector;

import android.animation.ObjectAnimator;
import android.preference.PreferenceManager;
import android.view.View;

import com.base.common.media.PackageNames;

/**
 * Opens the snackbar. It first hides the prime banner under the same conditions that
 * SnackbarDismissEndListener uses to restore it.
 */
final class SnackbarShowClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    SnackbarShowClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            // Both flags default to false, so with neither key stored and isOneHwCamera false, one
            // banner is hidden.
            if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false) && !PackageNames.isOneHwCamera(activity.getPackageName())) {
                if (!PackageNames.isOneS10Camera(activity.getPackageName())) {
                    if (!activity.bannerClosed && activity.primeBanner != null) {
                        activity.primeBanner.setVisibility(View.GONE);
                    }
                } else if (!activity.bannerClosed && activity.primeRemoveAdBanner != null) {
                    activity.primeRemoveAdBanner.setVisibility(View.GONE);
                }
            }

            // Made visible before sliding up from its own height to 0 over 350 ms, the reverse of
            // the dismiss in SnackbarDismissClickListener.
            activity.snackbarLayout.setVisibility(View.VISIBLE);
            // With a 120 px high snackbar, translationY goes from 120 to 0, so the snackbar rises
            // from one height below its place.
            ObjectAnimator objectAnimatorShow = ObjectAnimator.ofFloat(activity.snackbarLayout, "translationY",
                    new float[]{activity.snackbarLayout.getHeight(), 0.0F});
            objectAnimatorShow.setDuration(350L);
            objectAnimatorShow.start();
            // The stamp is taken when the slide starts, so a dismiss tap is ignored for the whole
            // 350 ms slide and for 150 ms after it.
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
