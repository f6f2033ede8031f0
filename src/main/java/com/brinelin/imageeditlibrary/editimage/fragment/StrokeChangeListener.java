/*
 * Maps size-bar progress to a stroke width. Progress is divided by 3 in integer math and then
 * converted from dp to pixels, so 20 gives 6 dp, which is 12 px at density 2. Progress values 0 to
 * 2 give a width of 0.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.util.TypedValue;

import com.base.common.imageanim.MySeekBarView;

// 涂鸦模式 画笔大小
final class StrokeChangeListener implements MySeekBarView.OnProgressChangedListener
{
    final DoodleFragment fragment;

    StrokeChangeListener(DoodleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(int progress)
    {
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress / 3, fragment.getResources().getDisplayMetrics());

        fragment.doodleView.setStrokeWidth(strokeWidth);
    }

}
