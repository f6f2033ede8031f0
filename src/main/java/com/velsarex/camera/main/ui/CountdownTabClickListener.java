package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Selects pager page 1 and sets isCountingDown2, clearing the other three tab flags. Does nothing
 * if already selected.
 */
final class CountdownTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    CountdownTabClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.this$0.isCountingDown2) {
            return;
        }
        this.this$0.isBeautyTab = false;
        this.this$0.isCountingDown2 = true;
        this.this$0.isFaceliftTab = false;
        this.this$0.isBigEyesTab = false;
        this.this$0.updateBeautyTabs();
        this.this$0.beautyPager.setCurrentItem(1);
    }
}
