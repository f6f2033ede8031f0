/*
 * Overrides only smoothScrollToPosition, swapping in a scroller with a higher speed.
 */
package com.image.singleselector.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * The viewer's layout manager. A smooth scroll to a page runs fast, so a jump over many pages
 * takes little time.
 */
public final class PhotoLinearLayoutManager extends LinearLayoutManager {

    public PhotoLinearLayoutManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is about 0.0042, so 1080 pixels take
                // about 4.5 ms, against 25 / densityDpi in LinearSmoothScroller's default.
                return 2f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
