package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The round tilt-shift focus area: a ring a quarter of the preview wide, centred. */
public class RoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int previewWidth;
    private final int previewHeight;

    public RoundView(Context context, int previewWidth, int previewHeight) {
        super(context);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(previewWidth, previewHeight) / 4f, paint);
    }
}
