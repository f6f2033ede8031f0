/*
 * Final step of the dismiss that SnackbarDismissClickListener starts. After the 350 ms slide it
 * checks the same preference flags and PackageNames tests that SnackbarShowClickListener checked
 * when it hid a banner. The matching banner is restored only if those tests and the banner's own
 * state allow it.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.preference.PreferenceManager;
import android.view.View;

import com.base.common.media.PackageNames;

/**
 * Runs when the snackbar's slide-down ends. It hides the snackbar, then shows again the banner
 * that opening the snackbar hid.
 */
final class SnackbarDismissEndListener extends AnimatorListenerAdapter {
    final SnackbarDismissClickListener parent;

    SnackbarDismissEndListener(SnackbarDismissClickListener iParent) {
        this.parent = iParent;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.parent.activity.snackbarLayout.setVisibility(View.GONE);
        // The banner returns only when neither "is_remove_ad" nor "is_prime_month" is set and
        // isOneHwCamera is false. isOneS10Camera chooses primeRemoveAdBanner over primeBanner, and
        // bannerClosed keeps either one hidden.
        if (!PreferenceManager.getDefaultSharedPreferences(this.parent.activity).getBoolean("is_remove_ad", false)
                && !PreferenceManager.getDefaultSharedPreferences(this.parent.activity).getBoolean("is_prime_month", false) && !PackageNames.isOneHwCamera(this.parent.activity.getPackageName())) {
            // Both flags come from the default SharedPreferences with false as the default, so
            // with neither key stored the banner is shown again.
            if (!PackageNames.isOneS10Camera(this.parent.activity.getPackageName())) {
                if (!this.parent.activity.bannerClosed && this.parent.activity.primeBanner != null) {
                    this.parent.activity.primeBanner.setVisibility(View.VISIBLE);
                }
            } else if (!this.parent.activity.bannerClosed && this.parent.activity.primeRemoveAdBanner != null) {
                // For packages where isOneS10Camera is true, only primeRemoveAdBanner is touched
                // and primeBanner keeps its visibility.
                this.parent.activity.primeRemoveAdBanner.setVisibility(View.VISIBLE);
            }
        }

    }
}
