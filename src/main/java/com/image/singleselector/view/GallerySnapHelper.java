/*
 * Adds a deferred scroll to PagerSnapHelper so the viewer opens on a chosen page.
 */
package com.image.singleselector.view;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Snaps the viewer to one page at a time. position is the page shown; attachTo scrolls there once
 * the list has been laid out.
 */
public final class GallerySnapHelper extends PagerSnapHelper {
    public int position;

    public void attachTo(final RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
        // Reads position when the posted task runs, not when attachTo is called, so a value set
        // right after attachTo still applies.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }
}
