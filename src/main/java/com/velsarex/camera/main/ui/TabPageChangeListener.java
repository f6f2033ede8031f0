package com.velsarex.camera.main.ui;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tab flags in step with swipes between pages.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final CameraPreviewActivity this$0;

    TabPageChangeListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Pages 0 to 3 match the setCurrentItem indices used by the tab click listeners. A click
        // that changes the page also lands here and writes the same flags again. Other indices are
        // ignored.
        switch (i) {
            case 0:
                this.this$0.isBeautyTab = true;
                this.this$0.isCountingDown2 = false;
                this.this$0.isFaceliftTab = false;
                this.this$0.isBigEyesTab = false;
                this.this$0.updateBeautyTabs();
                return;
            case 1:
                this.this$0.isBeautyTab = false;
                this.this$0.isCountingDown2 = true;
                this.this$0.isFaceliftTab = false;
                this.this$0.isBigEyesTab = false;
                this.this$0.updateBeautyTabs();
                return;
            case 2:
                this.this$0.isBeautyTab = false;
                this.this$0.isCountingDown2 = false;
                this.this$0.isFaceliftTab = true;
                this.this$0.isBigEyesTab = false;
                this.this$0.updateBeautyTabs();
                return;
            case 3:
                this.this$0.isBeautyTab = false;
                this.this$0.isCountingDown2 = false;
                this.this$0.isFaceliftTab = false;
                this.this$0.isBigEyesTab = true;
                this.this$0.updateBeautyTabs();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
