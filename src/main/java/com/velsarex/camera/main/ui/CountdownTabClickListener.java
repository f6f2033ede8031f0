/*
 * Click handler for the tab tracked by isCountingDown2: makes it the only active tab flag,
 * refreshes the tab views and shows beauty pager page 1.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class CountdownTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    CountdownTabClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Early return keeps a repeat click on the active tab from reselecting the page.
        if (this.activity.isCountingDown2) {
            return;
        }
        this.activity.isBeautyTab = false;
        this.activity.isCountingDown2 = true;
        this.activity.isFaceliftTab = false;
        this.activity.isBigEyesTab = false;
        this.activity.updateBeautyTabs();
        this.activity.beautyPager.setCurrentItem(1);
    }
}
