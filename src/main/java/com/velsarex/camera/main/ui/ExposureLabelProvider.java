package com.velsarex.camera.main.ui;

import android.util.SparseArray;

import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;

/**
 * Seek-bar index i stands for exposure step minValue + i, scaled by exposureStep for display.
 */
final class ExposureLabelProvider implements BubbleSeekBar.BubbleTextProvider {
    final int val$max;
    final int val$minValue;
    final CameraPreviewActivity this$0;

    ExposureLabelProvider(CameraPreviewActivity activity, int i, int i2) {
        this.this$0 = activity;
        this.val$max = i;
        this.val$minValue = i2;
    }

    @Override
    public final SparseArray<String> getSectionTexts() {
        SparseArray<String> stringSparseArray = new SparseArray<>();
        for (int i = 0; i <= this.val$max; i++) {
            // This requires cameraEngine to be non-null.
            float f = ((float) (this.val$minValue + i)) * this.this$0.cameraEngine.exposureStep;
            // Only label whole-number values
            if (Math.abs(f - ((float) ((int) f))) < 0.01f) {
                stringSparseArray.put(i, String.valueOf(CameraPreviewActivity.roundToOneDecimal(f)));
            }
        }
        return stringSparseArray;
    }
}
