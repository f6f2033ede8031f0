package com.velsarex.camera.main.ui;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Sets exposure compensation to minExposure plus the seek-bar offset, then shows the exposure
 * controls. An offset of 0 uses step 6 instead.
 */
final class ExposureOffsetRunnable implements Runnable {
    final int val$n;
    final CameraPreviewActivity this$0;

    ExposureOffsetRunnable(CameraPreviewActivity activity, int i) {
        this.this$0 = activity;
        this.val$n = i;
    }

    @Override
    public final void run() {
        if (this.this$0.cameraEngine != null) {
            CameraPreview cameraPreview = this.this$0.cameraEngine.camera;
            if (cameraPreview != null) {
                CameraPreview.CameraCapabilities cameraCapabilities = cameraPreview.getCapabilities();
                if (cameraCapabilities != null) {
                    // An offset of 0 falls back to the default step of 6
                    if (this.val$n == 0) {
                        // Compensation is set only while previewing, checked under the preview's
                        // lock. A camera RuntimeException becomes a toast, and a failure to show
                        // that toast is ignored.
                        synchronized (cameraPreview) {
                            if (cameraPreview.previewing) {
                                try {
                                    // For example, minExposure -12 gives compensation -6.
                                    cameraPreview.setExposureCompensation(cameraCapabilities.minExposure + 6);
                                } catch (RuntimeException e) {
                                    try {
                                        ToastUtil.makeText(this.this$0, this.this$0.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                        }
                        // The seek bar moves even when not previewing or when setting failed, so
                        // it can show a value the camera did not take.
                        this.this$0.exposureSeekBar.setProgress(6);
                    } else {
                        synchronized (cameraPreview) {
                            if (cameraPreview.previewing) {
                                try {
                                    cameraPreview.setExposureCompensation(cameraCapabilities.minExposure + this.val$n);
                                } catch (RuntimeException e3) {
                                    try {
                                        ToastUtil.makeText(this.this$0, this.this$0.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                                    } catch (Exception e4) {
                                    }
                                }
                            }
                        }
                        this.this$0.exposureSeekBar.setProgress(this.val$n);
                    }
                }
                // These views update whenever the preview exists, even with null capabilities and
                // no exposure change.
                this.this$0.exposureButton.setSelected(true);
                this.this$0.exposureButton.setImageResource(R.drawable.ic_led_on);
                // 0 is View.VISIBLE and 4 is View.INVISIBLE.
                this.this$0.exposureSeekBar.setVisibility(0);
                this.this$0.exposureLockButton.setVisibility(4);
                this.this$0.exposureMinIcon.setVisibility(0);
                this.this$0.exposureLessView.setVisibility(0);
            }
        }
    }
}
