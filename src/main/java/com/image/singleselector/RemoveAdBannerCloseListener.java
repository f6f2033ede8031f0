/*
 * Close button of primeRemoveAdBanner, the banner shown instead of primeBanner for some packages.
 * It reports through the same onPrimeBannerClosed callback as PrimeBannerCloseListener and keeps
 * no state.
 */
package com.image.singleselector;

import android.view.View;

final class RemoveAdBannerCloseListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    RemoveAdBannerCloseListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // Notifies the activity first, then removes the ad banner from layout with GONE (8).
        this.activity.onPrimeBannerClosed();
        this.activity.primeRemoveAdBanner.setVisibility(View.GONE);
    }
}
