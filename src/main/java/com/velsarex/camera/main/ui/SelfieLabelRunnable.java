/*
 * Shows a camera label that fades out over one second and is then hidden. The text comes from
 * glRender.isFrontCamera: the selfie string for the front camera, the auto string otherwise.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.velsarex.camera.R;

final class SelfieLabelRunnable implements Runnable {
    final CameraPreviewActivity activity;
    final TextView textView;

    SelfieLabelRunnable(CameraPreviewActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void run() {
        // With no renderer the text view keeps whatever text it already had.
        if (this.activity.glRender != null) {
            if (this.activity.glRender.isFrontCamera) {
                this.textView.setText(this.activity.getResources().getString(R.string.camera_selfie));
            } else {
                this.textView.setText(this.activity.getResources().getString(R.string.camera_auto));
            }
        }
        this.textView.setVisibility(View.VISIBLE);
        // The explicit start alpha of 1 makes each run begin fully opaque, even after an earlier
        // fade left the view at 0.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.textView, "alpha", new float[]{1.0f, 0.0f});
        ofFloat.setDuration(1000);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }

            // Setting GONE at the end frees the label's layout space; its alpha stays 0 until the
            // next run.
            @Override
            public final void onAnimationEnd(Animator animator) {
                SelfieLabelRunnable.this.textView.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }
        });
        ofFloat.start();
    }
}
