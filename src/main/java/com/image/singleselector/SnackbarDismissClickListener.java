/*
 * Starts the animated dismiss of the activity's snackbar. SnackbarDismissEndListener finishes the
 * job when the slide ends, and SnackbarShowClickListener plays the opposite slide. Both handlers
 * pass through the shared 500 ms pendingDelay gate.
 */
package com.image.singleselector;

import android.animation.ObjectAnimator;
import android.view.View;

final class SnackbarDismissClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    SnackbarDismissClickListener(final ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            // Slides down by the snackbar's own height over 350 ms. It becomes GONE only in the
            // end listener, so it stays visible while moving.
            ObjectAnimator objectAnimatorDismiss = ObjectAnimator.ofFloat(activity.snackbarLayout, "translationY",
                    new float[]{0.0F, activity.snackbarLayout.getHeight()});
            objectAnimatorDismiss.setDuration(350L);
            objectAnimatorDismiss.start();
            objectAnimatorDismiss.addListener(new SnackbarDismissEndListener(this));
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
