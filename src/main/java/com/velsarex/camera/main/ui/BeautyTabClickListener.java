/*
 * Click handler for the beauty tab: selects it among the activity's four tab flags, refreshes the
 * tab views and shows page 0 of the beauty pager.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class BeautyTabClickListener implements View.OnClickListener {
    final CameraPreviewActivity activity;

    BeautyTabClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the already active tab does nothing; otherwise exactly one of the four flags is
        // left true.
        if (!this.activity.isBeautyTab) {
            this.activity.isBeautyTab = true;
            this.activity.isCountingDown2 = false;
            this.activity.isFaceliftTab = false;
            this.activity.isBigEyesTab = false;
            this.activity.updateBeautyTabs();
            this.activity.beautyPager.setCurrentItem(0);
        }
    }
}
