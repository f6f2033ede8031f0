/*
 * Plays a short flash over the camera preview: contentView becomes visible with a fixed background
 * color, takes previewContainer's margins and size, and its alpha runs 0 → 0.5 → 1 → 0.5 → 0 over
 * 100 ms.
 */
package com.velsarex.camera.main.preview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.OverlayFadeListener;

/**
 * Same overlay flash as CameraPreview.takePhoto, but tracked in the activity's animatorSet and
 * finished by OverlayFadeListener. It changes views, so it must run on the UI thread.
 */
public final class FlashOverlayRunnable implements Runnable {
    final CameraPreview preview;

    public FlashOverlayRunnable(CameraPreview cameraPreview) {
        this.preview = cameraPreview;
    }

    public final void run() {
        // Any exception ends the flash silently, including one from a missing activity.
        try {
            CameraPreviewActivity activity = preview.activity;

            if (activity.contentView != null) {
                activity.contentView.setVisibility(View.VISIBLE);
                activity.contentView.setBackgroundColor(-2130706433);

                RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) activity.previewContainer.getLayoutParams();
                RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) activity.contentView.getLayoutParams();

                // Copies the container's margins and size so the overlay covers exactly the
                // preview area.
                contentViewLayoutParams.topMargin = previewLayoutParams.topMargin;
                contentViewLayoutParams.bottomMargin = previewLayoutParams.bottomMargin;
                contentViewLayoutParams.width = previewLayoutParams.width;
                contentViewLayoutParams.height = previewLayoutParams.height;

                activity.contentView.setLayoutParams(contentViewLayoutParams);

            }

            // An animation still running from an earlier flash is cancelled, so only one animator
            // drives contentView at a time.
            if (activity.animatorSet != null) {
                activity.animatorSet.cancel();
                activity.animatorSet = null;
            }

            activity.animatorSet = new AnimatorSet();

            ObjectAnimator anim = ObjectAnimator.ofFloat(activity.contentView, "alpha", 0.0F, 0.5F, 1.0F, 0.5F, 0.0F);
            activity.animatorSet.setDuration(100L);
            activity.animatorSet.play(anim);
            activity.animatorSet.start();
            activity.animatorSet.addListener(new OverlayFadeListener(activity));
        } catch (Exception exception) {
        }

    }
}
