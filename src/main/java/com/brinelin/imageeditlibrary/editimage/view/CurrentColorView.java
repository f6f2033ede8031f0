/*
 * Draws a filled circle in the current colour, starting with black.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of the colour in use.
 */
public class CurrentColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CurrentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff000000);
    }

    public void setCurrentColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so a non-square view shows a centred circle
        // touching its shorter edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
