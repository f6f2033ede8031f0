/*
 * Reacts to long presses on the shutter button in one of two modes read from the
 * preference_long_press setting, which defaults to long_press_record_video. In record mode, a
 * press start checks the audio permission, clears stickers and effects, then either animates the
 * progress bar and queues message 275 on flashHandler, or shows the camera container and posts
 * ShowRecordIndicatorRunnable. A press end stops a running recording, at once or later through
 * ResetCaptureRunnable, or undoes a start that had not begun recording. Picture mode sets the
 * continuous-shooting state on start and clears it on end. Each method rereads the preference, so
 * a change between start and end picks the branch that handles the end.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.module.TakePhotoButton;

final class LongPressListener implements TakePhotoButton.OnLongPressListener {

    LongPressListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLongPressStart() {
        // The preference is read before the feature check; a null value ends the method at the
        // null check below.
        String action = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_long_press", "long_press_record_video");

        if (TextureUtils.isFeatureSupported(CameraApplication.processName))
            return;

        // When either the filter or the sticker prime flag is set, the press only sends a local
        // show_prime_view broadcast and starts neither a recording nor a burst.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) || PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));
            return;
        }
        if (action == null)
            return;
        switch (action) {
            case "long_press_record_video":
                // Nothing starts while the static cameraReady flag is already set or burst mode is
                // on.
                if (CameraPreviewActivity.cameraReady || activity.burstEnabled)
                    return;
                // Any exception from the permission check or the view calls is swallowed, so UI
                // changes made before the failure stay in place.
                try {
                    // Without RECORD_AUDIO the method requests the permission and returns, so a
                    // new long press is needed after the permission is granted.
                    if (!CameraPreviewActivity.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        activity.requestMicrophonePermission();
                        return;
                    }
                    if (activity.hasStickers())
                        activity.stickerView.hide();
                    if (activity.recording)
                        activity.resetEffectSelection();
                    activity.cancelToast();
                    activity.hideHintView();
                    // On an aspect mismatch only the container is shown now, and
                    // ShowRecordIndicatorRunnable does the rest 50 ms later. Otherwise the
                    // progress bar scales to 1.2 over 350 ms, and message 275 is timed to arrive
                    // as that animation ends.
                    if (CameraPreviewActivity.isVideoAspectMismatch(activity)) {
                        activity.cameraContainer.setVisibility(View.VISIBLE);
                        activity.getWindow().getDecorView().postDelayed(new ShowRecordIndicatorRunnable(this), 50L);
                    } else {
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.progressBar.animate().scaleX(1.2F).scaleY(1.2F).setDuration(350L).start();
                        activity.flashHandler.sendEmptyMessageDelayed(275, 350L);
                    }
                } catch (Exception ignored) {}
                break;
            case "long_press_take_pictures":
                // A burst is refused while cameraReady is set, while setting slot 1 is hdr_on, or
                // while burst mode is on; the cast expects a String in slot 1.
                if (CameraPreviewActivity.cameraReady || ((String) activity.settingValues.get(1)).equals("hdr_on") || activity.burstEnabled)
                    return;
                // isCountingDown and continuousShooting are set before countdown message 0 is
                // sent, and onLongPressEnd clears both in its picture branch.
                activity.isCountingDown = true;
                activity.cancelToast();
                CameraApplication.continuousShooting = true;
                activity.countdownHandler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    public final void onLongPressEnd() {
        // The preference is read again here, not carried over from onLongPressStart.
        String action = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_long_press", "long_press_record_video");
        if (action != null) {
            switch (action) {
                case "long_press_record_video":
                    // ShutterClickListener sets dualCamera when it switches to video mode, and
                    // while it is set the end of a record-mode press does nothing.
                    if (activity.dualCamera)
                        return;
                    if (CameraApplication.recordingActive) {
                        // The flag is cleared before the stop is scheduled. The icon then uses the
                        // prime set if either prime flag is set, and the _s8 variant when
                        // aspectRatio is above 1.8; for example, a ratio of 2.0 with both flags
                        // false gives ic_take_photo_pressed_s8.
                        CameraApplication.recordingActive = false;
                        if (activity.takePhotoButton != null) {
                            if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false))
                                if (CameraPreviewActivity.aspectRatio > 1.8D)
                                    activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
                                else
                                    activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
                            else if (CameraPreviewActivity.aspectRatio > 1.8D)
                                activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
                            else
                                activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
                        }
                        // too short or stale recording: finish it after a delay
                        if (System.currentTimeMillis() - activity.recordDuration < 1200L || System.currentTimeMillis() - activity.recordDuration > 10000L) {
                            // The delay is 1900 ms minus the elapsed time, so 700 ms elapsed gives
                            // a 1200 ms delay, and the stop lands about 1.9 s after
                            // recordDuration.
                            activity.getWindow().getDecorView().postDelayed(new ResetCaptureRunnable(this), 1900L - (System.currentTimeMillis() - activity.recordDuration));
                            return;
                        }
                        // From 1200 to 10000 ms elapsed, the same stop steps that
                        // ResetCaptureRunnable performs run at once.
                        if (CameraPreviewActivity.isVideoAspectMismatch(activity) && (activity.cameraContainer != null))
                            activity.cameraContainer.setVisibility(View.VISIBLE);
                        activity.cancelCountdownTimer();
                        activity.resetProgressBar();
                        if (activity.cameraEngine != null) {
                            activity.cameraEngine.stopRecording();
                            activity.enableMoreButton();
                        }
                    } else {
                        // No recording is active here, so removing message 275 keeps the message
                        // queued at press start from being handled, and the timer and progress bar
                        // are reset.
                        activity.flashHandler.removeMessages(275);
                        activity.cancelCountdownTimer();
                        activity.resetProgressBar();
                        if (CameraPreviewActivity.isVideoAspectMismatch(activity)) {
                            if (activity.cameraContainer != null)
                                activity.cameraContainer.setVisibility(View.VISIBLE);
                            // In the mismatch case this reverses what ShowRecordIndicatorRunnable
                            // set: cameraReady is cleared, the camera restarts, the floating
                            // button refreshes, and the idle photo icon returns.
                            CameraPreviewActivity.cameraReady = false;
                            activity.cameraEngine.camera.restartCamera();
                            activity.cameraOverlay.updateFloatingButton();
                            if (activity.takePhotoButton != null) {
                                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
                                    if (CameraPreviewActivity.aspectRatio > 1.8D)
                                        activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                    else
                                        activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                } else if (CameraPreviewActivity.aspectRatio > 1.8D)
                                    activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                                else
                                    activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                            }
                            // The container that was shown for the mismatch is hidden 200 ms later
                            // by HideCountdownRunnable.
                            if (activity.cameraContainer != null)
                                activity.cameraContainer.postDelayed(new HideCountdownRunnable(this), 200L);
                        }
                    }
                    break;
                case "long_press_take_pictures":
                    // The end of a picture-mode press clears the countdown flag, the capture UI,
                    // continuous shooting and the countdown label, whatever state the start left
                    // behind.
                    activity.isCountingDown = false;
                    activity.resetCaptureUi();
                    CameraApplication.continuousShooting = false;
                    activity.countdownLabel.setText("");
                    activity.countdownLabel.setVisibility(View.GONE);
                    break;
            }
        }
    }

    final CameraPreviewActivity activity;
}
