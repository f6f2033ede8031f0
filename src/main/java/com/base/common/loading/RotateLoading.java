/*
 * Spinner view animated by redrawing itself. While started, each onDraw draws two arcs at the
 * current angle, advances the angle and posts the next frame.
 */
package com.base.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Two arcs turning round while started; draws nothing when stopped. */
public class RotateLoading extends View {
    public boolean started;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp stroke, turned into pixels by the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // Inset by the stroke width so the round stroke is not cut at the view edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 100, false, paint);
        canvas.drawArc(bounds, angle + 180, 100, false, paint);
        // 10 degrees every 16 ms, so a full turn takes 36 frames, about 0.6 s.
        angle = (angle + 10) % 360;
        // The loop lasts only while started; after stop, the next onDraw returns before posting.
        postInvalidateDelayed(16);
    }
}
