/*
 * Animator listener that switches the activity from its content to the HDR waiting screen when an
 * animation ends, reading the three views from the activity at that moment.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * On animation end, hides contentView, shows hdrWaitView and starts the loading indicator. Each
 * view is null-checked on its own, so a missing one skips only its step.
 */
public final class ShowHdrWaitListener extends AnimatorListenerAdapter {
    final CameraPreviewActivity activity;

    public ShowHdrWaitListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.activity.contentView != null) {
            // INVISIBLE rather than GONE keeps the content view's layout space reserved while it
            // is hidden.
            this.activity.contentView.setVisibility(View.INVISIBLE);
        }
        if (this.activity.hdrWaitView != null) {
            this.activity.hdrWaitView.setVisibility(View.VISIBLE);
        }
        if (this.activity.loadingView != null) {
            // The indicator starts only after the wait view has been made visible, so it is never
            // running on a hidden screen.
            this.activity.loadingView.start();
        }
    }
}
