package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The linear tilt-shift focus band: two lines a quarter of the preview apart, centred. */
public class LineView extends View {
    private final Paint paint = new Paint();
    private final int previewHeight;

    public LineView(Context context, int previewWidth, int previewHeight) {
        super(context);
        this.previewHeight = previewHeight;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float band = previewHeight / 8f;
        canvas.drawLine(0, getHeight() / 2f - band, getWidth(), getHeight() / 2f - band, paint);
        canvas.drawLine(0, getHeight() / 2f + band, getWidth(), getHeight() / 2f + band, paint);
    }
}
