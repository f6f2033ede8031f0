/*
 * Adds one public flag that turns off the RecyclerView's interception of child touches.
 */
package com.image.singleselector.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The viewer's pager. While doubleTapEnabled is set (the page is zoomed in) it leaves drags to the
 * page, so they pan the photo instead of turning the page.
 */
public class SpeedRecyclerView extends RecyclerView {
    /**
     * Set from outside; nothing here changes it.
     */
    public boolean doubleTapEnabled;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without interception the child page gets the whole drag; while the flag is false the
        // RecyclerView scrolls as usual.
        return !doubleTapEnabled && super.onInterceptTouchEvent(event);
    }
}
