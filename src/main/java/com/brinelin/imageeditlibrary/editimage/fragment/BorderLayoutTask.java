/*
 * Lays borderView over the main image. It copies the image's on-screen bounds and the unscaled
 * source bitmap, insets the inner edges by borderSize, then shows the view with a white fill and
 * zero size and radius. Any exception stops the setup silently.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.RectF;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.view.BorderView;

// Lays the border view over the current image bounds
final class BorderLayoutTask implements Runnable {
    final BorderFragment2 fragment;

    BorderLayoutTask(BorderFragment2 borderFragment) {
        fragment = borderFragment;
    }

    public final void run() {
        try {
                RectF bitmapRect = fragment.editActivity.mainImage.getBitmapRect();
                fragment.borderView.bitmapRect = bitmapRect;
                fragment.editActivity.mainImage.setVisibility(View.GONE);
                fragment.editActivity.compareImage.setVisibility(View.GONE);
                BorderView borderView = fragment.borderView;
                // The source bitmap is used as is, so bitmapWidth and bitmapHeight are its real
                // pixel size, not the on-screen size.
                borderView.bitmap = fragment.editActivity.sourceBitmap;
                borderView.bitmapWidth = borderView.bitmap.getWidth();
                borderView.bitmapHeight = borderView.bitmap.getHeight();
                borderView.rectLeft = borderView.bitmapRect.left;
                borderView.rectTop = borderView.bitmapRect.top;
                borderView.rectRight = borderView.bitmapRect.right;
                borderView.rectBottom = borderView.bitmapRect.bottom;
                // Inner edges sit borderSize inside the outer bounds. For example, left 0 and
                // right 1080 with a borderSize of 20 give an inner left of 20 and an inner right
                // of 1060.
                borderView.innerLeft = borderView.rectLeft + borderView.borderSize;
                borderView.innerTop = borderView.rectTop + borderView.borderSize;
                borderView.innerRight = borderView.rectRight - borderView.borderSize;
                borderView.innerBottom = borderView.rectBottom - borderView.borderSize;
                borderView.invalidate();
                fragment.borderView.setVisibility(View.VISIBLE);
                fragment.borderView.setIsFillColor(true);
                fragment.borderView.setFillColor(0xffffffff);
                fragment.borderView.setSize(0.0f);
                fragment.borderView.setRadius(0.0f);
        } catch (Exception ignored) {
        }
    }
}
