package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.TextView;

import com.velsarex.camera.R;

/**
 * Briefly shows the current mode label, fades it from opaque to transparent over 1000 ms, then
 * hides it.
 */
final class SelfieLabelRunnable implements Runnable {
    final CameraPreviewActivity this$0;
    final TextView val$textView;

    SelfieLabelRunnable(CameraPreviewActivity activity, TextView textView) {
        this.this$0 = activity;
        this.val$textView = textView;
    }

    @Override
    public final void run() {
        // With no renderer the text stays as it was, but it is still shown and faded.
        if (this.this$0.glRender != null) {
            if (this.this$0.glRender.isFrontCamera) {
                this.val$textView.setText(this.this$0.getResources().getString(R.string.camera_selfie));
            } else {
                this.val$textView.setText(this.this$0.getResources().getString(R.string.camera_auto));
            }
        }
        // 0 is View.VISIBLE.
        this.val$textView.setVisibility(0);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.val$textView, "alpha", new float[]{1.0f, 0.0f});
        ofFloat.setDuration(1000);
        ofFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                // 8 is View.GONE, so the faded view stops taking layout space.
                SelfieLabelRunnable.this.val$textView.setVisibility(8);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }
        });
        ofFloat.start();
    }
}
