/*
 * Click handler for the facelift tab: leaves it as the only active flag of the four, refreshes the
 * tab views and shows beauty pager page 2.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class FaceliftTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    FaceliftTabClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens when this tab is already active.
        if (!this.activity.isFaceliftTab) {
            this.activity.isBeautyTab = false;
            this.activity.isCountingDown2 = false;
            this.activity.isFaceliftTab = true;
            this.activity.isBigEyesTab = false;
            this.activity.updateBeautyTabs();
            this.activity.beautyPager.setCurrentItem(2);
        }
    }
}
