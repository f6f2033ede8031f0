/*
 * Maps preview swipes to actions. Vertical swipes call updateBeautyLevel, with 1 for up and 2 for
 * down, when no pinch scaling is in progress, the filter view is hidden and
 * CameraPreviewActivity.autoFocus is set. Horizontal swipes step through FilterType while paused
 * with filterList showing. Otherwise a left swipe opens the effect and sticker lists, and a right
 * swipe while paused shows the controls.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;

final class SwipeGestureListener implements FocusController.SwipeListener {

    SwipeGestureListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwipeUp() {
        activity.cancelToast();
        activity.hideHintView();
        if (!FocusController.isScaling && !activity.filterVisible) {
            // An exception from updateBeautyLevel is caught and ignored, so it does not reach the
            // gesture code.
            try {
                if (CameraPreviewActivity.autoFocus) {
                    activity.updateBeautyLevel(1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onSwipeDown() {
        activity.cancelToast();
        activity.hideHintView();
        if (!FocusController.isScaling && !activity.filterVisible) {
            try {
                if (CameraPreviewActivity.autoFocus) {
                    activity.updateBeautyLevel(2);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onSwipeLeft() {
        if (activity.isPaused && activity.filterList.getVisibility() == 0) {
            int nextPosition = activity.filterAdapter.selectedPosition;
            // Left steps forward: positions below length - 2 keep filterPanel visible, the step
            // into the last position hides it, and at the last position the swipe ends. With 10
            // types, 7 becomes 8 with the panel shown, 8 becomes 9 with it hidden, and 9 does
            // nothing.
            if (nextPosition < FilterType.values().length - 2) {
                nextPosition++;
                activity.beautyActive = true;
                activity.filterPanel.setVisibility(View.VISIBLE);
                activity.effectPanel.setVisibility(View.INVISIBLE);
                activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
            } else if (nextPosition == FilterType.values().length - 2) {
                nextPosition = FilterType.values().length - 1;
                activity.beautyActive = true;
                activity.filterPanel.setVisibility(View.INVISIBLE);
                activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
            } else {
                return;
            }
            // The new position goes to the adapter, the renderer and the list scroll together,
            // with its name shown and the HDR state refreshed, so they all stay on the same
            // filter.
            activity.filterAdapter.setSelectedPosition(nextPosition);
            activity.glRender.setFilterType(FilterType.values()[nextPosition]);
            activity.showMessage(FilterHelper.getFilterName(FilterType.values()[nextPosition]), 18);
            activity.filterList.scrollToPosition(nextPosition);
            activity.updateHdrState();
            activity.clearFilterButton.setVisibility(View.VISIBLE);
            return;
        }
        // Outside filter browsing, the effect and sticker lists open only when not paused and not
        // in pro mode, with beautyButton visible and no collage active.
        if (!activity.isPaused && !activity.isProMode() && activity.beautyButton != null && activity.beautyButton.getVisibility() == View.VISIBLE && !activity.collageActive) {
            activity.settingsScroll.setVisibility(View.VISIBLE);
            CameraPreviewActivity.showEffectList(activity);
            activity.emojiList.setVisibility(View.INVISIBLE);
            activity.bottomList.setVisibility(View.VISIBLE);
            CameraPreviewActivity.showStickerTab(activity);
            activity.beautyLayout.setVisibility(View.INVISIBLE);
            // While recording, the effect panel is shown and the filter panel hidden; with
            // beautyActive, only the filter panel is hidden; otherwise both keep their visibility.
            if (activity.recording) {
                activity.effectPanel.setVisibility(View.VISIBLE);
                activity.filterPanel.setVisibility(View.INVISIBLE);
                return;
            } else if (activity.beautyActive) {
                activity.filterPanel.setVisibility(View.INVISIBLE);
                return;
            } else {
                return;
            }
        }
        return;
    }

    @Override
    public final void onSwipeRight() {
        if (activity.isPaused && activity.filterList.getVisibility() == 0) {
            int nextPosition = activity.filterAdapter.selectedPosition;
            // Right steps back: position 0 is where beautyActive becomes false, the filter button
            // returns to its plain selector and the clear button is hidden, and from 0 the swipe
            // does nothing.
            if (nextPosition > 1) {
                nextPosition--;
                activity.beautyActive = true;
                activity.filterPanel.setVisibility(View.VISIBLE);
                activity.effectPanel.setVisibility(View.INVISIBLE);
                activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
                activity.clearFilterButton.setVisibility(View.VISIBLE);
            } else if (nextPosition == 1) {
                nextPosition = 0;
                activity.beautyActive = false;
                activity.filterPanel.setVisibility(View.INVISIBLE);
                activity.filterButton.setImageResource(R.drawable.selector_filter);
                activity.clearFilterButton.setVisibility(View.INVISIBLE);
            } else {
                return;
            }
            activity.filterAdapter.setSelectedPosition(nextPosition);
            activity.glRender.setFilterType(FilterType.values()[nextPosition]);
            activity.filterList.scrollToPosition(nextPosition);
            activity.showMessage(FilterHelper.getFilterName(FilterType.values()[nextPosition]), 18);
            activity.updateHdrState();
            return;
        }
        if (activity.isPaused) {
            activity.showControls();
        }
    }

    final CameraPreviewActivity activity;
}
