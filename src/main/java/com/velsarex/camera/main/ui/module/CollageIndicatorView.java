/*
 * Draws the parent's collage grid lines, then an outline around the whole view.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The frame shown around the preview while collage mode is on, with the chosen grid's cells. */
public class CollageIndicatorView extends CollageMaskView {

    public CollageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inherited paint is switched to stroke so drawRect outlines rather than fills; the
        // style stays set for later draws.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
