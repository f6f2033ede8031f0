/*
 * Scroll listener for the single-image viewer's RecyclerView. When scrolling settles, it makes the
 * list fully opaque again and works out which item to treat as current from the layout manager's
 * first and last visible positions. It stores that item in imageSelector.position, then refreshes
 * the favorite and edit icons so they match it. Other scroll states only reach the superclass.
 */
package com.image.singleselector;

import android.support.v7.widget.RecyclerView;

final class IdleScrollListener extends RecyclerView.OnScrollListener {
    final ShowProductionImageActivity activity;

    IdleScrollListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only when scrolling reaches idle (0) does this restore full opacity and pick a current
        // item.
        if (newState == 0) {
            // The null check skips only the opacity reset when recyclerView is not set;
            // layoutManager is used below regardless.
            if (this.activity.recyclerView != null) {
                this.activity.recyclerView.setAlpha(1.0f);
            }
            // Picks the item after firstPosition when several are visible: 4 and 6 give 5, 0 and 0
            // give 0, and equal values give that value.
            int firstPosition = this.activity.layoutManager.findFirstVisibleItemPosition();
            int lastPosition = this.activity.layoutManager.findLastVisibleItemPosition();
            if (firstPosition == 0 && lastPosition == 0) {
                this.activity.imageSelector.position = 0;
            } else {
                // Here 0 and 1 give 1, the same result as the general firstPosition + 1 rule
                // below.
                if (firstPosition == 0 && lastPosition == 1) {
                    this.activity.imageSelector.position = 1;
                } else {
                    if (firstPosition == lastPosition) {
                        this.activity.imageSelector.position = lastPosition;
                    } else {
                        this.activity.imageSelector.position = firstPosition + 1;
                    }
                }
            }
            // Runs only after currentPosition has been updated.
            this.activity.refreshFavoriteIcon();
            this.activity.refreshEditIcon();
        }
    }
}
