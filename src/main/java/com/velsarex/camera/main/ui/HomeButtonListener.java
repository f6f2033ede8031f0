/*
 * Leaves the preview for CameraHomePageActivity on a click, ignored unless
 * CameraPreviewActivity.autoFocus is set. Before the home page starts, it clears the toast and
 * effect selection. If a recording is active or a video save is pending, it clears both flags,
 * stops the countdown, resets the progress bar and stops recording through cameraEngine when
 * present.
 */
package com.velsarex.camera.main.ui;

import android.content.Intent;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;

final class HomeButtonListener implements View.OnClickListener {

    HomeButtonListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
        activity.cancelToast();
        activity.resetEffectSelection();
        if (CameraApplication.recordingActive || CameraApplication.videoSavePending) {
            CameraApplication.recordingActive = false;
            CameraApplication.videoSavePending = false;
            activity.cancelCountdownTimer();
            activity.resetProgressBar();
            activity.enableMoreButton();
            if (activity.cameraEngine != null) {
                activity.cameraEngine.stopRecording();
                activity.enableMoreButton();
            }
        }
        activity.startActivity(new Intent(activity, CameraHomePageActivity.class));
        // An exit animation of 0 means the preview leaves without an animation of its own.
        activity.overridePendingTransition(R.anim.activity_homepage_in, 0);
    }

    final CameraPreviewActivity activity;
}
