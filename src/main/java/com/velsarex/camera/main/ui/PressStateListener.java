/*
 * Chooses the shutter button image for the pressed and the idle state. Both methods follow the
 * same tree. cameraReady selects video icons: record_end while filterVisible is set, record
 * otherwise. With cameraReady false, photo icons are used. Either prime preference flag selects
 * the prime set, except for record_end. An aspectRatio above 1.8 picks the _s8 variant. The two
 * methods differ only in the _pressed suffix, so any new icon state has to be added to both.
 */
package com.velsarex.camera.main.ui;

import android.preference.PreferenceManager;

import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.module.TakePhotoButton;

final class PressStateListener implements TakePhotoButton.OnPressStateListener {
    PressStateListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void showPressedIcon() {
        // cameraReady is a static flag that ShutterClickListener and the long-press code flip, so
        // the icon follows the mode they last set.
        if (CameraPreviewActivity.cameraReady) {
            // While filterVisible is set, the record-end icon is used without checking the prime
            // flags, so this video state has no prime variant.
            if (activity.filterVisible) {
                // The cutoff is strict: a ratio of exactly 1.8 gets the regular icon, while 2.0
                // gets the _s8 one.
                if (CameraPreviewActivity.aspectRatio > 1.8D) {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed_s8);
                } else {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_end_pressed);
                }
            } else {
                // Preferences are reread on every press, so toggling either prime flag changes the
                // next icon without recreating the listener.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) || PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record_pressed);
                    }
                } else if (CameraPreviewActivity.aspectRatio > 1.8D) {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_pressed_s8);
                } else {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_pressed);
                }
            }
        } else if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
            if (CameraPreviewActivity.aspectRatio > 1.8D) {
                activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
            } else {
                activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_pressed);
            }
        } else if (CameraPreviewActivity.aspectRatio > 1.8D) {
            activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed_s8);
        } else {
            activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_pressed);
        }
    }

    @Override
    public final void showIdleIcon() {
        // Mirrors showPressedIcon branch for branch with the unpressed resources, so releasing the
        // button restores the icon for the current mode.
        if (CameraPreviewActivity.cameraReady) {
            if (activity.filterVisible) {
                if (CameraPreviewActivity.aspectRatio > 1.8D) {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                } else {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_end);
                }
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) || PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
                    if (CameraPreviewActivity.aspectRatio > 1.8D) {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                    } else {
                        activity.takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                    }
                } else if (CameraPreviewActivity.aspectRatio > 1.8D) {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                } else {
                    activity.takePhotoButton.setImageResource(R.drawable.ic_record);
                }
            }
        } else if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("take_sticker_photo_to_prime", false)) {
            if (CameraPreviewActivity.aspectRatio > 1.8D) {
                activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
            } else {
                activity.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
            }
        } else if (CameraPreviewActivity.aspectRatio > 1.8D) {
            activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
        } else {
            activity.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
        }
    }

    final CameraPreviewActivity activity;
}
