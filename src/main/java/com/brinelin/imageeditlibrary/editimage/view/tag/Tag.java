/*
 * A FrameLayout holding one centred TextView. dispatchDraw draws a white 3 px rectangle over the
 * children while the border flag is set. The tag view sets that flag to mark its current tag, and
 * it reads the text, colour and font back through the getters.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tag on the tag view: a text on the tag's background picture. While it is being edited it
 * shows a border. applied marks a tag that stays when the tag tool closes.
 */
public class Tag extends FrameLayout {
    public final TextView textView;
    public boolean applied;
    private boolean needDrawBorder;
    private String textFont;
    private final Paint borderPaint = new Paint();

    public Tag(Context context) {
        super(context);
        // Clears the flag FrameLayout sets by default that marks the view as not drawing itself.
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    public void setOnTagTouchListener(TagStickerView.TagTouchListener listener) {
        // The shared listener from the tag view handles both selection and dragging of this tag.
        setOnTouchListener(listener);
    }

    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        invalidate();
    }

    public String getText() {
        return textView.getText().toString();
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public String getTextFont() {
        // Holds whichever path the tag view last set successfully, an asset path or a file path.
        // It is null until a font is chosen.
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (needDrawBorder) {
            // Drawn after the children, so the border lies on top of the text and its background.
            // It is inset by one pixel from the edges.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }
}
