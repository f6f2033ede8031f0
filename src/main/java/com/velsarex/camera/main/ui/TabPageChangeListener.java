/*
 * Keeps the four beauty tab flags in step with the pager when the selected page changes. Page
 * indexes match the click listeners: 0 beauty, 1 isCountingDown2, 2 facelift, 3 big eyes. Each
 * case leaves exactly one flag true and then refreshes the tab views; any other index is ignored.
 */
package com.velsarex.camera.main.ui;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final CameraPreviewActivity activity;

    TabPageChangeListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress is not used.
     */
    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Unlike the click listeners, this does not skip when the page's flag is already set, so
        // updateBeautyTabs runs on every selection.
        switch (i) {
            case 0:
                this.activity.isBeautyTab = true;
                this.activity.isCountingDown2 = false;
                this.activity.isFaceliftTab = false;
                this.activity.isBigEyesTab = false;
                this.activity.updateBeautyTabs();
                return;
            case 1:
                this.activity.isBeautyTab = false;
                this.activity.isCountingDown2 = true;
                this.activity.isFaceliftTab = false;
                this.activity.isBigEyesTab = false;
                this.activity.updateBeautyTabs();
                return;
            case 2:
                this.activity.isBeautyTab = false;
                this.activity.isCountingDown2 = false;
                this.activity.isFaceliftTab = true;
                this.activity.isBigEyesTab = false;
                this.activity.updateBeautyTabs();
                return;
            case 3:
                this.activity.isBeautyTab = false;
                this.activity.isCountingDown2 = false;
                this.activity.isFaceliftTab = false;
                this.activity.isBigEyesTab = true;
                this.activity.updateBeautyTabs();
                return;
            default:
                return;
        }
    }

    /**
     * Scroll state changes need no handling.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
