package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * On animation end, hides contentView, shows hdrWaitView and starts the loading indicator. Each
 * view is null-checked on its own, so a missing one skips only its step.
 */
public final class ShowHdrWaitListener extends AnimatorListenerAdapter {
    final CameraPreviewActivity val$a;

    public ShowHdrWaitListener(CameraPreviewActivity activity) {
        this.val$a = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.val$a.contentView != null) {
            this.val$a.contentView.setVisibility(4);
        }
        if (this.val$a.hdrWaitView != null) {
            this.val$a.hdrWaitView.setVisibility(0);
        }
        if (this.val$a.loadingView != null) {
            this.val$a.loadingView.start();
        }
    }
}
