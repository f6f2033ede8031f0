/*
 * Applies an exposure offset to the preview and shows the exposure controls. The offset counts
 * from the camera's minimum exposure, so offset n sets compensation minExposure + n and moves the
 * seek bar to n. The engine, its preview and the capabilities are each checked for null; the
 * control visibility changes need only the engine and the preview.
 */
package com.velsarex.camera.main.ui;

import android.view.View;
import android.widget.Toast;
import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

final class ExposureOffsetRunnable implements Runnable {
    /**
     * Offset from the minimum compensation index; 0 selects the default described below.
     */
    final int offset;
    final CameraPreviewActivity activity;

    ExposureOffsetRunnable(CameraPreviewActivity activity, int i) {
        this.activity = activity;
        this.offset = i;
    }

    @Override
    public final void run() {
        if (this.activity.cameraEngine != null) {
            CameraPreview cameraPreview = this.activity.cameraEngine.camera;
            if (cameraPreview != null) {
                CameraPreview.CameraCapabilities cameraCapabilities = cameraPreview.getCapabilities();
                if (cameraCapabilities != null) {
                    // An offset of 0 falls back to the default step of 6
                    if (this.offset == 0) {
                        // Locking on the preview and checking previewing means compensation is set
                        // only while the preview runs; the seek bar is moved either way.
                        synchronized (cameraPreview) {
                            if (cameraPreview.previewing) {
                                try {
                                    cameraPreview.setExposureCompensation(cameraCapabilities.minExposure + 6);
                                } catch (RuntimeException e) {
                                    try {
                                        ToastUtil.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        }
                        this.activity.exposureSeekBar.setProgress(6);
                    } else {
                        synchronized (cameraPreview) {
                            if (cameraPreview.previewing) {
                                try {
                                    // Example: minExposure -12 and offset 8 set compensation -4
                                    // and seek bar progress 8.
                                    cameraPreview.setExposureCompensation(cameraCapabilities.minExposure + this.offset);
                                } catch (RuntimeException e3) {
                                    try {
                                        ToastUtil.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e4) {
                                    }
                                }
                            }
                        }
                        this.activity.exposureSeekBar.setProgress(this.offset);
                    }
                }
                // These run even when capabilities are null and no exposure was applied: the
                // exposure button is marked selected with the on icon, the seek bar, its min icon
                // and the less view are shown, and the lock button is hidden while keeping its
                // layout space.
                this.activity.exposureButton.setSelected(true);
                this.activity.exposureButton.setImageResource(R.drawable.ic_led_on);
                this.activity.exposureSeekBar.setVisibility(View.VISIBLE);
                this.activity.exposureLockButton.setVisibility(View.INVISIBLE);
                this.activity.exposureMinIcon.setVisibility(View.VISIBLE);
                this.activity.exposureLessView.setVisibility(View.VISIBLE);
            }
        }
    }
}
