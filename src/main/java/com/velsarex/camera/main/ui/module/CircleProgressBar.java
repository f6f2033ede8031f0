/*
 * Draws a red arc whose sweep follows a progress clamped to 0..100, starting at the top and
 * running clockwise.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The ring around the shutter that fills as a recording runs (progress out of 100). */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        // The stroke is 6 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0; invalidate
        // schedules the redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the bounds by half the stroke keeps the whole stroke inside the view instead
        // of clipped at its edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A start of -90 degrees is the top of the ring, and progress 25 sweeps 360 * 25 / 100 =
        // 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, paint);
    }
}
