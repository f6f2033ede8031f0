/*
 * Builds one matrix per draw: centre the image at the origin, mirror, rotate, fit the rotated
 * bounds into the view, and centre it. It draws with that matrix and records the on-screen bounds
 * in imageRect. Setting a new bitmap resets the turns, the angle and the mirroring.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the image turned by quarter turns and a fine angle, optionally mirrored, fitted into the
 * view. While the editor captures the view (setIsToSaveBitmap(true)) the quarter turns are left
 * out, because the editor turns the captured image itself. imageRect is the rect the image covers
 * on screen after the last draw.
 */
public class RotateImageView extends View {
    public final RectF imageRect = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int quarterTurns;
    private float angle;
    private boolean mirrored;
    private boolean toSaveBitmap;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        quarterTurns = 0;
        angle = 0;
        mirrored = false;
        invalidate();
    }

    public void setQuarterTurns(int quarterTurns) {
        this.quarterTurns = quarterTurns;
        invalidate();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        invalidate();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setIsToSaveBitmap(boolean toSaveBitmap) {
        this.toSaveBitmap = toSaveBitmap;
        invalidate();
    }

    public boolean isToSaveBitmap() {
        return toSaveBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, and imageRect is left as it was, before layout or without a usable
        // bitmap.
        if (bitmap == null || bitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Moving the centre to the origin makes the mirroring and the rotation happen about the
        // image centre.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        if (mirrored) {
            // Mirroring comes before rotating, so the flip is along the image's own horizontal
            // axis.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(angle + (toSaveBitmap ? 0 : quarterTurns * 90));
        // The bounds of the turned image are measured so that the fit uses its real extent. A
        // 400x200 image turned 90° measures 200x400; in a 600x600 view the scale is min(3, 1.5) =
        // 1.5.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bounds.offset(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.mapRect(bounds);
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        // imageRect is the axis-aligned box of the drawn image, so at a fine angle it is larger
        // than the image itself.
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
