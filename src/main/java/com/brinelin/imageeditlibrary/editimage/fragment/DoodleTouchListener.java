/*
 * Listens to stroke start and end on the DoodleView. When a stroke starts, it hides the size panel
 * after starting a 50 ms fade-out. When the stroke ends, it starts a 50 ms fade-in and shows the
 * panel again.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

// 涂鸦模式
final class DoodleTouchListener implements DoodleView.OnDoodleTouchListener
{
    final DoodleFragment fragment;

    DoodleTouchListener(DoodleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onDoodleStart()
    {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(50L);
        fragment.sizeLayout.startAnimation(animation);
        fragment.sizeLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onDoodleEnd()
    {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(50L);
        fragment.sizeLayout.startAnimation(animation);
        fragment.sizeLayout.setVisibility(View.VISIBLE);
    }

}
