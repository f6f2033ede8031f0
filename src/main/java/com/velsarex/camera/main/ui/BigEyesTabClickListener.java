/*
 * Click handler for the big-eyes tab: marks it as the only active tab among the four flags,
 * refreshes the tabs and moves the beauty pager to page 3.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class BigEyesTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    BigEyesTabClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A repeat click on the active tab is ignored, so the pager is not moved again.
        if (!this.activity.isBigEyesTab) {
            this.activity.isBeautyTab = false;
            this.activity.isCountingDown2 = false;
            this.activity.isFaceliftTab = false;
            this.activity.isBigEyesTab = true;
            this.activity.updateBeautyTabs();
            this.activity.beautyPager.setCurrentItem(3);
        }
    }
}
