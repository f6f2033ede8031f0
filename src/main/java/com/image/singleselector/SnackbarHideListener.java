/*
 * Animator listener that sets snackbarLayout to GONE when its animation ends. Unlike
 * SnackbarDismissEndListener, it leaves both prime banners as they are.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SnackbarHideListener extends AnimatorListenerAdapter {
    final ShowProductionImageActivity activity;

    SnackbarHideListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.activity.snackbarLayout.setVisibility(View.GONE);
    }
}
