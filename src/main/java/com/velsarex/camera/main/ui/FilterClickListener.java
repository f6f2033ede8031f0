/*
 * Handles a click on the effect button: the click is dropped when the feature check on the app
 * package name holds, otherwise it clears the effect selection and hides the effect panel.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.velsarex.camera.main.util.ClickUtil;

final class FilterClickListener implements View.OnClickListener { //特效按钮

    FilterClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (TextureUtils.isFeatureSupported(String.valueOf(AppUtils.getAppPackageName())))
            return;
        activity.resetEffectSelection();
        activity.effectPanel.setVisibility(View.INVISIBLE);
        // The clear-filter button is hidden first, so it ends visible only when beautyActive or
        // beautyLevelActive is true; with both false it stays hidden.
        activity.clearFilterButton.setVisibility(View.INVISIBLE);
        if (activity.beautyActive || activity.beautyLevelActive)
            activity.clearFilterButton.setVisibility(View.VISIBLE);
    }

    final CameraPreviewActivity activity;
}
