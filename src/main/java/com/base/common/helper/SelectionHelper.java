/*
 * Two list helpers. scrollToPosition centres an item in a linear list, and saveRatioIndex stores
 * an int under the key ratio_index in the default shared preferences.
 */
package com.base.common.helper;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Brings the item a user picked into view in its list. */
public final class SelectionHelper {

    /**
     * Scrolls the list smoothly so that the item at position sits in its middle. An item that is
     * not laid out yet is scrolled to first.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        // Only linear layouts are handled; a null list or any other layout manager does nothing.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View item = layoutManager.findViewByPosition(position);
        if (item == null) {
            // An item with no view has no bounds to measure, so the list only scrolls until the
            // item appears, without centring it.
            recyclerView.smoothScrollToPosition(position);
        } else if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Distance between the item's centre and the list's centre. For example, an item from
            // 300 to 500 in a list 1080 wide gives (800 - 1080) / 2 = -140, scrolling back 140
            // pixels so the item's centre moves from 400 to 540.
            recyclerView.smoothScrollBy((item.getLeft() + item.getRight() - recyclerView.getWidth()) / 2, 0);
        } else {
            recyclerView.smoothScrollBy(0, (item.getTop() + item.getBottom() - recyclerView.getHeight()) / 2);
        }
    }

    /** Remembers the index of the aspect ratio picked in the square-photo editor. */
    public static void saveRatioIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ratio_index", index).apply();
    }
}
