package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Selects the beauty tab, pager page 0. Exactly one of the four tab flags stays true. Clicking the
 * current tab does nothing.
 */
final class BeautyTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    BeautyTabClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.this$0.isBeautyTab) {
            this.this$0.isBeautyTab = true;
            this.this$0.isCountingDown2 = false;
            this.this$0.isFaceliftTab = false;
            this.this$0.isBigEyesTab = false;
            this.this$0.updateBeautyTabs();
            this.this$0.beautyPager.setCurrentItem(0);
        }
    }
}
