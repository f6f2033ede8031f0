package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hides contentView when the animation ends. INVISIBLE (4) keeps its layout space, and a null view
 * is skipped.
 */
public final class HideFlashViewListener extends AnimatorListenerAdapter {
    final CameraPreviewActivity val$a;

    public HideFlashViewListener(CameraPreviewActivity activity) {
        this.val$a = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.val$a.contentView != null) {
            this.val$a.contentView.setVisibility(4);
        }
    }
}
