/*
 * Builds the section labels for the exposure seek bar, labelling only indexes whose scaled
 * exposure lands on a whole number.
 */
package com.velsarex.camera.main.ui;

import android.util.SparseArray;

import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;

/**
 * Seek-bar index i stands for exposure step minValue + i, scaled by exposureStep for display.
 */
final class ExposureLabelProvider implements BubbleSeekBar.BubbleTextProvider {
    final int max;
    final int minValue;
    final CameraPreviewActivity activity;

    ExposureLabelProvider(CameraPreviewActivity activity, int i, int i2) {
        this.activity = activity;
        this.max = i;
        this.minValue = i2;
    }

    @Override
    public final SparseArray<String> getSectionTexts() {
        SparseArray<String> stringSparseArray = new SparseArray<>();
        // Inclusive bound: max + 1 indexes, 0 through max.
        for (int i = 0; i <= this.max; i++) {
            float f = ((float) (this.minValue + i)) * this.activity.cameraEngine.exposureStep;
            // Only label whole-number values
            if (Math.abs(f - ((float) ((int) f))) < 0.01f) {
                stringSparseArray.put(i, String.valueOf(CameraPreviewActivity.roundToOneDecimal(f)));
            }
        }
        return stringSparseArray;
    }
}
