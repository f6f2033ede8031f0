/*
 * Forwards touches on the size panel to the stroke seek bar. X is taken relative to the bar's hit
 * rect and clamped to its width, and Y is pinned to the bar's vertical middle, so a drag anywhere
 * in the panel moves the bar. The return value is whatever the seek bar reports, so an unhandled
 * event can pass on.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

// 涂鸦模式
final class StrokeSeekTouchListener implements View.OnTouchListener
{
    final DoodleFragment fragment;

    StrokeSeekTouchListener(DoodleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        Rect localRect = new Rect();
        fragment.strokeSeekBar.getHitRect(localRect);
        float hitY = localRect.top + localRect.height() / 2;
        float hitX = event.getX() - localRect.left;
        if (hitX < 0.0F)
        {
            hitX = 0.0F;
        }
        else if (hitX > localRect.width())
        {
            hitX = localRect.width();
        }
        MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(),
                event.getEventTime(), event.getAction(), hitX, hitY,
                event.getMetaState());
        return fragment.strokeSeekBar.onTouchEvent(newEvent);
    }
}
