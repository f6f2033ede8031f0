/*
 * Turns a seek bar value back into an exposure compensation index, applies it to the camera and
 * echoes it in the exposure and countdown texts.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;

final class ExposureProgressListener implements BubbleSeekBar.OnProgressChangedListener {
    final int max;
    final int minValue;
    final CameraPreviewActivity activity;

    ExposureProgressListener(CameraPreviewActivity activity, int i, int i2) {
        this.activity = activity;
        this.max = i;
        this.minValue = i2;
    }

    @Override
    public final void onProgressChanged(float f) {
        // Scans indexes 0 through max for the one whose scaled value matches f within 0.01.
        // Example with minValue -6 and step 0.5: f = -1.0 matches i = 4, so compensation -2 is set
        // and the label is built from -1.0; a label of "0.0" is shown as "0". No match leaves the
        // camera unchanged.
        for (int i = 0; i <= this.max; i++) {
            try {
                if (this.activity.cameraEngine != null && Math.abs(f - ((float) (this.minValue + i)) * this.activity.cameraEngine.exposureStep) < 0.01f) {
                    this.activity.cameraEngine.camera.setExposureCompensation(this.minValue + i);
                    String valueOf = String.valueOf(CameraPreviewActivity.roundToOneDecimal(((float) (this.minValue + i)) * this.activity.cameraEngine.exposureStep));
                    if (valueOf.equals("0.0")) {
                        valueOf = "0";
                    }
                    if (this.activity.exposureText != null) {
                        this.activity.exposureText.setText(valueOf);
                    }
                    if (this.activity.countdownText != null) {
                        this.activity.countdownText.setText(valueOf);
                    }
                }
            } catch (Exception e) {
            }
        }
        // schedulePanelTask gets a new ExposurePanelHideTask on every change, matched or not.
        this.activity.schedulePanelTask(this.activity.new ExposurePanelHideTask());
    }
}
