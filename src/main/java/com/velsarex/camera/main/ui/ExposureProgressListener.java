package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;

final class ExposureProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    final int val$max;
    final int val$minValue;
    final CameraPreviewActivity this$0;

    ExposureProgressListener(CameraPreviewActivity activity, int i, int i2) {
        this.this$0 = activity;
        this.val$max = i;
        this.val$minValue = i2;
    }

    /**
     * Applies the step whose scaled value lies within 0.01 of f. If no step matches, the camera is
     * untouched, but the panel task is still scheduled.
     */
    @Override
    public final void onProgressChanged(float f) {
        for (int i = 0; i <= this.val$max; i++) {
            // An exception in one step is swallowed and the loop moves on.
            try {
                if (this.this$0.cameraEngine != null && Math.abs(f - ((float) (this.val$minValue + i)) * this.this$0.cameraEngine.exposureStep) < 0.01f) {
                    this.this$0.cameraEngine.camera.setExposureCompensation(this.val$minValue + i);
                    String valueOf = String.valueOf(CameraPreviewActivity.roundToOneDecimal(((float) (this.val$minValue + i)) * this.this$0.cameraEngine.exposureStep));
                    // Zero is shown as "0" rather than "0.0".
                    if (valueOf.equals("0.0")) {
                        valueOf = "0";
                    }
                    if (this.this$0.exposureText != null) {
                        this.this$0.exposureText.setText(valueOf);
                    }
                    if (this.this$0.countdownText != null) {
                        this.this$0.countdownText.setText(valueOf);
                    }
                }
            } catch (Exception e) {
            }
        }
        this.this$0.schedulePanelTask(this.this$0.new ExposurePanelHideTask());
    }
}
