/*
 * Hides the activity's content view once an animation finishes, reading the view at that moment
 * rather than when the listener was made.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides contentView when the animation ends. INVISIBLE (4) keeps its layout space, and a null view
 * is skipped.
 */
public final class HideFlashViewListener extends AnimatorListenerAdapter {
    final CameraPreviewActivity activity;

    public HideFlashViewListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // AnimatorListenerAdapter's own handler has an empty body, so this call changes nothing.
        super.onAnimationEnd(animator);
        if (this.activity.contentView != null) {
            this.activity.contentView.setVisibility(View.INVISIBLE);
        }
    }
}
