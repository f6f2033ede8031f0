package com.velsarex.camera.main.ui;

import android.view.View;

/**
 * Selects pager page 2 and sets isFaceliftTab, clearing the other tab flags. Does nothing if
 * already selected.
 */
final class FaceliftTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity this$0;

    FaceliftTabClickListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.this$0.isFaceliftTab) {
            this.this$0.isBeautyTab = false;
            this.this$0.isCountingDown2 = false;
            this.this$0.isFaceliftTab = true;
            this.this$0.isBigEyesTab = false;
            this.this$0.updateBeautyTabs();
            this.this$0.beautyPager.setCurrentItem(2);
        }
    }
}
