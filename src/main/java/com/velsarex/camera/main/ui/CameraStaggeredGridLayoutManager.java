/*
 * A vertical staggered grid layout manager whose layout pass absorbs any exception thrown by the
 * stock layout code, so a failed pass ends quietly instead of propagating.
 */
package com.velsarex.camera.main.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class CameraStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CameraStaggeredGridLayoutManager(int spanCount) {
        // Orientation is fixed to vertical; only the span count is chosen by the caller.
        super(spanCount, VERTICAL);
    }

    /**
     * Used when the manager is inflated from XML, where span count and orientation come from the
     * attributes.
     */
    public CameraStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Layout failures are swallowed so the grid keeps running.
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
            return;
        } catch (IndexOutOfBoundsException e) {
            return;
        } catch (Exception e) {
            return;
        }
    }
}
