/*
 * Runnable that switches the screen into doodle mode, but only when the fragment has an activity
 * with a source bitmap. It shows the zoom tip, reveals the gesture layout and doodle view, and
 * links doodleView to the activity's commit and compare buttons and to the gesture layout. It then
 * loads the source bitmap, hides the main and compare images, and shows the stroke-size panel.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.base.common.media.ZoomTipDialog;

// 涂鸦模式
final class DoodleInitTask implements Runnable
{
    final DoodleFragment fragment;

    DoodleInitTask(DoodleFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        // Without an activity or a bitmap, nothing is shown and every view stays as it was.
        if (fragment.activity == null || fragment.activity.sourceBitmap == null)
            return;
        ZoomTipDialog.showIfNeeded();
        fragment.gestureLayout.setVisibility(View.VISIBLE);
        fragment.doodleView.setVisibility(View.VISIBLE);
        fragment.doodleView.setBtnCommit(fragment.activity.doneIcon);
        fragment.doodleView.setCompareBtn(fragment.activity.compareBtn);
        fragment.doodleView.setPaintGestureView(fragment.gestureLayout);
        fragment.doodleView.setSourceBitmap(fragment.activity.sourceBitmap, fragment.activity.mainImage);
        fragment.activity.mainImage.setVisibility(View.GONE);
        fragment.activity.compareImage.setVisibility(View.GONE);

        // 设置画笔和橡皮擦的rangeBar
        fragment.sizeLayout.setVisibility(View.VISIBLE);
    }
}
