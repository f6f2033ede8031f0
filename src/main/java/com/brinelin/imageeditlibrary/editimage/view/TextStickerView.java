/*
 * Draws a multi-line text centred on a point and lets a drag move that point. The centre starts at
 * -1, meaning not placed yet. The first drawText puts it at the middle of the view, and resetText
 * sets it back to -1 so the next draw centres it again. setText also shows the compare button only
 * while there is text. onTouchEvent keeps the last touch point, so each move shifts the centre by
 * exactly the finger's change.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The typed text laid over the image, one line per line of input, centred on a point that a drag
 * moves. drawText draws it in the view's coordinates.
 */
public class TextStickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * -1 means no position yet. Only centerX is tested in drawText, and resetText always resets
     * both together.
     */
    private float centerX = -1, centerY = -1;
    private float lastX, lastY;
    private View compareBtn;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 28 sp converted to pixels for the current display density and font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
    }

    public void setCompareBtn(View compareBtn) {
        this.compareBtn = compareBtn;
    }

    public void setText(String text) {
        // Null becomes "" so drawText's split never gets null. An empty text splits into one empty
        // line and draws nothing visible.
        this.text = text == null ? "" : text;
        if (compareBtn != null) {
            compareBtn.setVisibility(TextUtils.isEmpty(this.text) ? View.GONE : View.VISIBLE);
        }
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void drawText(Canvas canvas) {
        if (centerX < 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float y = centerY - lineHeight * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, centerX, y, paint);
            y += lineHeight;
        }
    }

    public void resetText() {
        text = "";
        centerX = centerY = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            centerX += event.getX() - lastX;
            centerY += event.getY() - lastY;
            invalidate();
        }
        // Recorded on every event, including ACTION_DOWN, so the first move measures from where
        // the finger landed. Returning true keeps the rest of the gesture coming here.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
