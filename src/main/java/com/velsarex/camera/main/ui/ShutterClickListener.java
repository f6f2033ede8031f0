/*
 * Switches the camera between photo and video mode on click, acting only while the static
 * autoFocus flag is set. It first clears the toast, hint and panels, and may pass the click to the
 * timer instead. It then resets the shutter, floating and gallery icons, the flash button,
 * settings slots 1 and 11, and the switch and shutter buttons to match the new mode. Both paths
 * end by restarting the camera and queuing PostOverlayRefreshRunnable on the GL view's thread. The
 * cameraReady flag it flips is the one PressStateListener and LongPressListener read to choose
 * video or photo behaviour.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.preference.PreferenceManager;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.velsarex.camera.R;

final class ShutterClickListener implements View.OnClickListener {
    ShutterClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        if (CameraPreviewActivity.autoFocus) {
            activity.cancelToast();
            activity.hideHintView();
            // The feature checks come after the toast and hint are cleared, so a dropped click
            // still hides them.
            if (TextureUtils.isFeatureSupported(String.valueOf(R.id.ib_switch_video)) || TextureUtils.isFeatureSupported(String.valueOf(AppUtils.getAppPackageName())))
                return;
            if (activity.isMoreSelected()) //隐藏面板
                activity.hideMorePanel();
            activity.hideCollageBackground();
            // restoreFlashState runs only when collage, countdown and food mode are all off.
            if (!activity.collageActive && !activity.isCountdownActive() && !activity.isFoodOn())
                activity.restoreFlashState();
            // With flashOn and filterVisible both set, the click goes to the timer handler and the
            // mode stays unchanged.
            if (CameraPreviewActivity.flashOn && activity.filterVisible) {
                activity.onTimerButtonClicked();
                return;
            }
            // cameraReady true means video mode is active, so this branch switches to photo mode.
            if (CameraPreviewActivity.cameraReady) {     //拍照UI
                if (activity.filterVisible) {
                    // A filter recording still running is finished before the mode flips.
                    activity.glRender.finishRecording();
                    activity.enableMoreButton();
                }
                activity.dualCamera = false;
                CameraPreviewActivity.refreshSettingValues(activity);
                CameraPreviewActivity.cameraReady = false;
                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                    }
                    activity.floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                } else {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                    }
                    activity.floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                }
                activity.galleryThumbnail.setImageResource(R.drawable.selector_switch_video);
                // The flash button shows only for the back camera in photo mode.
                if (activity.glRender.isFrontCamera) {
                    activity.flashButton.setVisibility(View.INVISIBLE);
                } else {
                    activity.flashButton.setVisibility(View.VISIBLE);
                }
                // Slot 1 becomes hdr_off when isHdrOn returns true and hdr_useless otherwise, and
                // slot 11 becomes collage_off; notifyDataSetChanged then redraws the settings list
                // with these values.
                if (activity.isHdrOn()) {
                    activity.settingValues.set(1, "hdr_off");
                } else {
                    activity.settingValues.set(1, "hdr_useless");
                }
                activity.settingValues.set(11, "collage_off");
                activity.settingsAdapter.notifyDataSetChanged();
                activity.cameraSwitchButton.setVisibility(View.VISIBLE);
                activity.shutterButton.setVisibility(View.GONE);
                // VideoPauseClickListener takes its pause branch on flashOn and keeps the paused
                // state in hdrSupported, so clearing both leaves no pause behind in photo mode.
                CameraPreviewActivity.flashOn = false;
                CameraPreviewActivity.hdrSupported = false;
            } else {                 //录制视频UI
                // While dualCamera is set, LongPressListener ignores the end of record-mode
                // presses until photo mode clears the flag.
                activity.dualCamera = true;
                if (activity.hasStickers())
                    activity.stickerView.hide();
                if (activity.recording)
                    activity.resetEffectSelection();
                CameraPreviewActivity.cameraReady = true;
                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_record);
                    }
                    activity.floatingCameraButton.setImageResource(R.drawable.ic_record);
                } else {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                    }
                    activity.floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                }
                activity.galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
                // The flash button is hidden when the engine lacks flash_torch; it is not made
                // visible here, so it keeps its earlier visibility otherwise.
                if (!activity.cameraEngine.isSceneModeSupported("flash_torch"))
                    activity.flashButton.setVisibility(View.INVISIBLE);
                // Video mode marks both HDR and collage as useless in the settings list.
                activity.settingValues.set(1, "hdr_useless");
                activity.settingValues.set(11, "collage_useless");
                activity.settingsAdapter.notifyDataSetChanged();
                activity.cameraSwitchButton.setVisibility(View.GONE);
                activity.shutterButton.setVisibility(View.VISIBLE);
                CameraPreviewActivity.updateVideoSizeIcons(activity);
            }
            // The restart runs in both modes after all flags and slots are updated, so the camera
            // comes up in the new mode.
            activity.cameraEngine.camera.restartCamera();
            activity.glRootView.queueEvent(new PostOverlayRefreshRunnable(this));
        }
    }
    final CameraPreviewActivity activity;
}
