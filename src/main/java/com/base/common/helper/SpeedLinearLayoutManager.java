/*
 * Linear layout manager that puts its own LinearSmoothScroller behind smoothScrollToPosition, so
 * RecyclerView.smoothScrollToPosition runs slower. Layout itself is the standard one.
 */
package com.base.common.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/** LinearLayoutManager whose smooth scrolls run at a quarter of the usual speed. */
public class SpeedLinearLayoutManager extends LinearLayoutManager {

    public SpeedLinearLayoutManager(Context context) {
        super(context);
    }

    /** A horizontal list. */
    public SpeedLinearLayoutManager(Context context, byte unused) {
        // Horizontal and not reversed, so position 0 sits at the start edge.
        super(context, HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel: 100 ms per inch, four times
                // LinearSmoothScroller's default of 25. At 480 dpi a pixel takes about 0.21 ms.
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
