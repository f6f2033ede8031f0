/*
 * Removes the activity's content view from layout when the animation ends, using GONE so it also
 * gives up its space; a null view is ignored.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the capture flash overlay once its fade ends; a cancelled fade ends too, so the overlay
 * never stays up.
 */
public final class OverlayFadeListener extends AnimatorListenerAdapter {
    final CameraPreviewActivity activity;

    public OverlayFadeListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.contentView != null) {
            activity.contentView.setVisibility(View.GONE);
        }
    }
}
