/*
 * Opens or closes the settings panel depending on whether moreButton is selected, after the toast
 * and hint are cleared, and does nothing more when TextureUtils.isFeatureSupported accepts the app
 * package name. Opening shows the panel and posts a MoreButtonRunnable 100 ms later to refresh the
 * overlay's floating button.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.preference.PreferenceManager;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.velsarex.camera.main.util.ClickUtil;

final class MoreButtonListener implements View.OnClickListener {

    MoreButtonListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cancelToast();
        activity.hideHintView();
        if (TextureUtils.isFeatureSupported(String.valueOf(AppUtils.getAppPackageName()))) {
            return;
        }
        if (!activity.moreButton.isSelected()) {
            // first_open_more defaults to true and is set false after use, so settingValues entry
            // 1 is set to hdr_off or hdr_useless, chosen by canUseHdr, only on the first opening.
            boolean open = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_open_more", true);
            if (open) {
                if (activity.canUseHdr()) {
                    activity.settingValues.set(1, "hdr_off");
                } else {
                    activity.settingValues.set(1, "hdr_useless");
                }
                activity.settingsAdapter.notifyDataSetChanged();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("first_open_more", false).apply();
            }
            CameraPreviewActivity.showMorePanel(activity);
            activity.moreButton.postDelayed(new MoreButtonRunnable(this), 100);
            return;
        }
        activity.hideMorePanel();
    }

    final CameraPreviewActivity activity;
}
