/*
 * Gives every RecyclerView item equal insets on all four sides, computed from one fixed spacing.
 */
package com.velsarex.camera.main.homepage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing on each side of every grid item, so neighbours sit one spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Halving uses integer division: an odd spacing of 9 gives 4 per side, so neighbours end
        // up 8 apart, and the outer edges get only the half.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
