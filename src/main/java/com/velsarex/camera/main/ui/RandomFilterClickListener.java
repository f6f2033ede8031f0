/*
 * Applies a randomly chosen built-in filter: the same index drives the renderer's filter type, the
 * shown name, the list scroll and the adapter highlight, then the filter panel is shown and the
 * stored filter key and type are cleared.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.view.View;

import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.util.CameraUtil;

import java.util.Random;

final class RandomFilterClickListener
    implements android.view.View.OnClickListener
{

    RandomFilterClickListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Clicks are ignored while the camera is busy.
        if(TextureUtils.isFeatureSupported(CameraApplication.processName))
        {
            return;
        } else
        {
            activity.isCollageMode = true;
            Random random = new Random();
            // Picks one of the built-in rows and uses it for the renderer, the list and the adapter
            // alike.
            int i = random.nextInt(FilterHelper.BUILT_IN_COUNT);
            activity.glRender.setFilterType(FilterType.values()[i]);
            activity.showMessage(FilterHelper.getFilterName(FilterType.values()[i]), 18);
            activity.filterList.scrollToPosition(i);
            activity.filterAdapter.setSelectedPosition(i);
            activity.beautyActive = true;
            // 0 is VISIBLE; 4 is INVISIBLE, which hides the effect panel but keeps its layout
            // space.
            activity.filterPanel.setVisibility(View.VISIBLE);
            activity.effectPanel.setVisibility(View.INVISIBLE);
            activity.filterButton.setImageResource(com.velsarex.camera.R.drawable.selector_filter_slt);
            activity.clearFilterButton.setVisibility(View.VISIBLE);
            activity.updateHdrState();
            // Both are cleared after the UI update, so no earlier filter key or type stays
            // recorded.
            activity.currentFilterKey = null;
            activity.currentFilterType = null;
            return;
        }
    }

    final CameraPreviewActivity activity;
}
