/*
 * Holds one sticker's bitmap, the matrix it is drawn with, and the rects used to draw it and test
 * touches on it. translate and scale change the matrix and all rects together, so what is drawn
 * and what is hit-tested stay in step. draw adds the help box and its two handles only while
 * selected.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinelin.imageeditlibrary.R;

/**
 * One sticker on the sticker view: its bitmap, the matrix that places it on screen, its on-screen
 * rect and, while selected, a help box with a delete handle (top left) and a scale handle (bottom
 * right).
 */
public class StickerItem {
    /** The handle icon drawn on the help box corners. */
    public static Bitmap toolBitmap;
    private static final float HELP_BOX_PAD = 10;

    /**
     * The constructor only sets up the help paint. The bitmap, matrix and rects start as null and
     * must be assigned before updateHelpBox, translate, scale or draw are called.
     */
    public Bitmap bitmap;
    public Rect srcRect;
    public RectF dstRect;
    public Matrix matrix;
    public float initWidth;
    public boolean selected;
    public RectF helpBox;
    public Rect toolSrcRect;
    public RectF topLeftRect;
    public RectF bottomRightRect;
    public RectF topLeftDetectRect;
    public RectF bottomRightDetectRect;
    private final Paint helpPaint = new Paint();

    public StickerItem(Context context) {
        if (toolBitmap == null) {
            toolBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete_white);
        }
        helpPaint.setColor(Color.WHITE);
        helpPaint.setStyle(Paint.Style.STROKE);
        helpPaint.setStrokeWidth(4);
    }

    /** Puts the help box around dstRect. */
    public void updateHelpBox() {
        helpBox.set(dstRect);
        // A negative inset grows the box by HELP_BOX_PAD on every side.
        helpBox.inset(-HELP_BOX_PAD, -HELP_BOX_PAD);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        // Every rect moves with the matrix, so the touch tests line up with the drawn sticker.
        for (RectF rect : new RectF[]{dstRect, helpBox, topLeftRect, bottomRightRect, topLeftDetectRect, bottomRightDetectRect}) {
            rect.offset(dx, dy);
        }
    }

    /** Scales the sticker about its centre so that its width becomes scale times as large. */
    public void scale(float scale) {
        float cx = dstRect.centerX(), cy = dstRect.centerY();
        // The matrix and dstRect both scale about the same centre. A 200x100 rect centred at
        // (300,300) with scale 1.5 becomes 300x150, spanning 150..450 by 225..375.
        matrix.postScale(scale, scale, cx, cy);
        float halfWidth = dstRect.width() * scale / 2, halfHeight = dstRect.height() * scale / 2;
        dstRect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        updateHelpBox();
        // The handles keep their size and are re-centred on the help box corners.
        topLeftRect.offsetTo(helpBox.left - topLeftRect.width() / 2, helpBox.top - topLeftRect.height() / 2);
        bottomRightRect.offsetTo(helpBox.right - bottomRightRect.width() / 2, helpBox.bottom - bottomRightRect.height() / 2);
        // The touch areas become exactly the drawn handle rects.
        topLeftDetectRect.set(topLeftRect);
        bottomRightDetectRect.set(bottomRightRect);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            canvas.drawRect(helpBox, helpPaint);
            // Both handles draw the same toolSrcRect region of the same icon.
            canvas.drawBitmap(toolBitmap, toolSrcRect, topLeftRect, null);
            canvas.drawBitmap(toolBitmap, toolSrcRect, bottomRightRect, null);
        }
    }
}
