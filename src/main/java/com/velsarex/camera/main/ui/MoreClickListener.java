/*
 * Handles a click on the more button: it shuts the beauty filter, hides the filter panel, and
 * shows the clear-filter button again only when recording or beautyLevelActive is set.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.main.util.ClickUtil;

final class MoreClickListener implements View.OnClickListener {

    MoreClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The click is dropped, before any panel changes, while the feature check holds for this
        // process.
        if (TextureUtils.isFeatureSupported(CameraApplication.processName))
            return;

        activity.shutBeautyFilter(); //滤镜面板
        activity.filterPanel.setVisibility(View.INVISIBLE);
        activity.clearFilterButton.setVisibility(View.INVISIBLE);
        // The clear button is hidden first, so with both flags false it stays hidden.
        if (activity.recording || activity.beautyLevelActive)
            activity.clearFilterButton.setVisibility(View.VISIBLE);
        // Leaving collage mode also resets the filter adapter's selection to position 6 and
        // scrolls the filter list back to its first item.
        if (activity.isCollageMode) {
            activity.isCollageMode = false;
            activity.filterAdapter.setSelectedPosition(6);
            activity.filterList.scrollToPosition(0);
        }
    }

    final CameraPreviewActivity activity;
}
