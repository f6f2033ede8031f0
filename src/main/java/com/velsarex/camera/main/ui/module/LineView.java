/*
 * Draws two full-width horizontal lines, half a band height above and below a centre line, with
 * positions held in pixels.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The linear tilt-shift focus band: two lines across the preview, bandHeight apart around
 * centerY, by default a quarter of the preview apart and centred; moved with setLine.
 */
public class LineView extends View {
    private final Paint paint = new Paint();
    private float centerY;
    private float bandHeight;

    public LineView(Context context, int previewWidth, int previewHeight) {
        super(context);
        // For a 1200-pixel-tall preview the centre is 600 and the band 300, putting the lines at
        // 450 and 750.
        setLine(previewHeight / 2f, previewHeight / 4f);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Only stores the values; nothing here calls invalidate, so a change shows on the next redraw
     * the caller triggers.
     */
    public void setLine(float centerY, float bandHeight) {
        this.centerY = centerY;
        this.bandHeight = bandHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each line sits half the band from the centre.
        canvas.drawLine(0, centerY - bandHeight / 2, getWidth(), centerY - bandHeight / 2, paint);
        canvas.drawLine(0, centerY + bandHeight / 2, getWidth(), centerY + bandHeight / 2, paint);
    }
}
