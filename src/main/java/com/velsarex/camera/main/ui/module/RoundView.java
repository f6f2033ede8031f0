/*
 * Draws one anti-aliased ring whose centre and radius are held in pixels and changed through
 * setCircle.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The round tilt-shift focus area: a ring, by default a quarter of the preview wide and centred,
 * moved and sized with setCircle.
 */
public class RoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public RoundView(Context context, int previewWidth, int previewHeight) {
        super(context);
        // For a 1080 by 1920 preview the centre is (540, 960) and the radius 270, a quarter of the
        // shorter side.
        setCircle(previewWidth / 2f, previewHeight / 2f, Math.min(previewWidth, previewHeight) / 4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Only stores the values; nothing here calls invalidate, so a change shows on the next redraw
     * the caller triggers.
     */
    public void setCircle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is in stroke style, so only the outline is drawn.
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
