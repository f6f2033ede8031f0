/*
 * Sets exposure compensation from an offset above the camera's minimum, but only while the
 * activity reports isCapturing, and moves the exposure seek bar to the same offset. It touches
 * only the camera and the seek bar, not the exposure buttons or icons.
 */
package com.velsarex.camera.main.ui;

import android.widget.Toast;
import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

final class ExposureStepRunnable implements Runnable {
    final int offset;
    final CameraPreviewActivity activity;

    ExposureStepRunnable(CameraPreviewActivity activity, int i) {
        this.activity = activity;
        this.offset = i;
    }

    @Override
    public final void run() {
        if (this.activity.cameraEngine != null) {
            CameraPreview cameraPreview = this.activity.cameraEngine.camera;
            if (cameraPreview != null) {
                CameraPreview.CameraCapabilities cameraCapabilities = cameraPreview.getCapabilities();
                // Null capabilities or isCapturing false make the whole run a no-op, including the
                // seek bar.
                if (cameraCapabilities != null && this.activity.isCapturing) {
                    // An offset of 0 falls back to the default step of 4
                    if (this.offset == 0) {
                        // The lock on the preview pairs with the previewing check so compensation
                        // is set only during a running preview; the seek bar still moves
                        // otherwise.
                        synchronized (cameraPreview) {
                            if (cameraPreview.previewing) {
                                try {
                                    cameraPreview.setExposureCompensation(cameraCapabilities.minExposure + 4);
                                } catch (RuntimeException e) {
                                    try {
                                        ToastUtil.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        }
                        this.activity.exposureSeekBar.setProgress(4);
                        // Returning here keeps the default branch from also applying offset 0
                        // below.
                        return;
                    }
                    synchronized (cameraPreview) {
                        if (cameraPreview.previewing) {
                            try {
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
        }
    }
}
