package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Selects pager page 3 and sets isBigEyesTab, clearing the other tab flags. Does nothing if
 * already selected.
 */
final class BigEyesTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    BigEyesTabClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.this$0.isBigEyesTab) {
            this.this$0.isBeautyTab = false;
            this.this$0.isCountingDown2 = false;
            this.this$0.isFaceliftTab = false;
            this.this$0.isBigEyesTab = true;
            this.this$0.updateBeautyTabs();
            this.this$0.beautyPager.setCurrentItem(3);
        }
    }
}
