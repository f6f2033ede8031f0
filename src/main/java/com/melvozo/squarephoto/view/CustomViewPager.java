/*
 * Disables every touch path of ViewPager while keeping its programmatic paging.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The editor's panel pager. Panels change only through the tabs (setCurrentItem), never by a swipe,
 * so a gradient or texture panel opens only once its pack is ready.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from both methods means the pager never steals a drag from a panel and
        // never turns a page itself, so panels keep their own scrolling.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
