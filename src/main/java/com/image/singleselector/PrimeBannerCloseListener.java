/*
 * Close button of the prime banner. A tap first calls onPrimeBannerClosed on
 * ShowProductionImageActivity, then hides primeBanner. It keeps no state beyond the activity it
 * was built with.
 */
package com.image.singleselector;

import android.view.View;

final class PrimeBannerCloseListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    PrimeBannerCloseListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // Notifies the activity before hiding primeBanner. GONE (8) also frees its layout space.
        this.activity.onPrimeBannerClosed();
        this.activity.primeBanner.setVisibility(View.GONE);
    }
}
