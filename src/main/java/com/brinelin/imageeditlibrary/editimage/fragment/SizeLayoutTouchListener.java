/*
 * When a finger lifts (the last one or an extra pointer), it starts a 50 ms fade-in on the doodle
 * size panel and shows it. It returns false, so the event keeps going to other handlers.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

// 涂鸦模式
final class SizeLayoutTouchListener implements View.OnTouchListener
{
    final DoodleFragment fragment;

    SizeLayoutTouchListener(DoodleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_POINTER_UP)
        {
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(50);
            fragment.sizeLayout.startAnimation(alpha);
            fragment.sizeLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
