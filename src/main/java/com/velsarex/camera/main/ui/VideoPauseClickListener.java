/*
 * Gives one button three roles. While the static flashOn flag is set, it toggles pause on a
 * recording: hdrSupported holds the paused state, the engine tracks pause times, and the video and
 * audio encoders pause or resume. While paused, ll_video_time blinks. Otherwise, with
 * galleryBlinkEnabled set, it stops recording and loads the latest gallery image, provided
 * autoFocus is set. Failing both, it shows a toast saying a video or an image is being generated.
 */
package com.velsarex.camera.main.ui;

import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.record.FrameSource;
import com.velsarex.camera.main.util.ScreenUtils;

final class VideoPauseClickListener implements View.OnClickListener {
    VideoPauseClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (CameraPreviewActivity.flashOn) {
            // hdrSupported false means not paused, so this branch pauses and sets it.
            if (!CameraPreviewActivity.hdrSupported) { //视频暂停
                CameraPreviewActivity.hdrSupported = true;
                if (activity.cameraEngine != null) {
                    FocusController engine = activity.cameraEngine;
                    // pauseTime holds the pause start as clock time here; the resume branch turns
                    // it into a duration.
                    engine.pauseTime = System.currentTimeMillis();
                    // Each link from engine to renderer to frame source to encoder is
                    // null-checked, so pausing without an active recorder changes only the icon
                    // and the blink.
                    if (engine.renderer != null) {
                        GLRender render = engine.renderer;
                        if (render.frameSource != null) {
                            FrameSource recorder = render.frameSource;
                            if (recorder.videoEncoder != null)
                                recorder.videoEncoder.pause();
                            if (recorder.audioEncoder != null)
                                recorder.audioEncoder.pause();
                        }
                    }
                }
                activity.avatarImage.setImageResource(R.drawable.ic_video_pause);
                View videoTimeView = activity.findViewById(R.id.ll_video_time);
                // The animator is built once and kept on the activity for later pauses; alpha goes
                // 0 to 1 to 0 over each second and restarts endlessly (repeat mode 1, count -1).
                if (activity.videoTimeAnimator == null) {
                    activity.videoTimeAnimator = ObjectAnimator.ofFloat(videoTimeView, "alpha", new float[]{0.0F, 1.0F, 0.0F});
                    activity.videoTimeAnimator.setRepeatMode(1);
                    activity.videoTimeAnimator.setRepeatCount(-1);
                    activity.videoTimeAnimator.setDuration(1000L);
                }
                activity.videoTimeAnimator.start();
                return;
            } else {
                CameraPreviewActivity.hdrSupported = false; //继续录制
                if (activity.cameraEngine != null) {
                    FocusController engine = activity.cameraEngine;
                    // length of this pause, added to the total paused time
                    engine.pauseTime = System.currentTimeMillis() - engine.pauseTime;
                    // For example, a pause at clock 10000 ms and a resume at 13500 ms set
                    // pauseTime to 3500 and add 3500 ms to totalPauseTime.
                    engine.totalPauseTime += engine.pauseTime;
                    if (engine.renderer != null) {
                        GLRender render = engine.renderer;
                        if (render.frameSource != null) {
                            FrameSource recorder = render.frameSource;
                            if (recorder.videoEncoder != null)
                                recorder.videoEncoder.resume();
                            if (recorder.audioEncoder != null)
                                recorder.audioEncoder.resume();
                        }
                    }
                }
                activity.avatarImage.setImageResource(R.drawable.ic_video_play);
                // Alpha is forced back to 1 because cancelling the animator leaves the view at
                // whatever alpha it had reached.
                activity.findViewById(R.id.ll_video_time).setAlpha(1.0F);
                if (activity.videoTimeAnimator != null)
                    activity.videoTimeAnimator.cancel();
                return;
            }
        }
        if (activity.galleryBlinkEnabled) {
            // Without autoFocus the click is ignored and nothing is stopped.
            if (!CameraPreviewActivity.autoFocus)
                return;
            activity.stopRecording();
            activity.enableMoreButton();
            activity.loadLatestGalleryImage();
            return;
        }
        try {
            // The toast sits at the bottom, raised by a third of the screen height; a 1920 px
            // screen gives a 640 px offset.
            final int screenHeight = ScreenUtils.getScreenHeight(); /*** 得到屏幕的高度 */
            ToastUtil toast = ToastUtil.makeText(activity, "", Toast.LENGTH_SHORT);
            View toastView = View.inflate(activity, R.layout.toast_generating_view, null);
            TextView textView = (TextView) toastView.findViewById(R.id.text);
            // Video mode gets the literal text Generating video, and photo mode gets the
            // generating_image string resource.
            if (CameraPreviewActivity.cameraReady) {
                textView.setText("Generating video");
            } else {
                textView.setText(activity.getResources().getString(R.string.generating_image));
            }
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, screenHeight / 3);
            toast.show();
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    final CameraPreviewActivity activity;
}
