/*
 * Paints a two-colour checkerboard. The constructor renders one tile of 2×2 cells into a bitmap
 * once and puts it in a repeating BitmapShader on the paint. draw() then floods the canvas with
 * that paint, so no cells are drawn per frame.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Checkerboard background drawable.
 */
public final class CheckerDrawable extends Drawable {
    private Paint paint;
    private int cellSize;
    private int colorA;
    private int colorB;

    /**
     * Holds only construction defaults. create() passes a fresh Builder, so each instance gets a
     * 40 px cell and these two ARGB colour ints.
     */
    public static final class Builder {
        int cellSize;
        int colorA;
        int colorB;

        public Builder() {
            this.cellSize = 40;
            this.colorA = -4013374;
            this.colorB = -789517;
        }
    }

    private CheckerDrawable(Builder builder) {
        this.paint = new Paint(1);
        this.cellSize = builder.cellSize;
        this.colorA = builder.colorA;
        this.colorB = builder.colorB;
        Bitmap cellBitmap = Bitmap.createBitmap(this.cellSize * 2, this.cellSize * 2, Bitmap.Config.ARGB_8888);
        Paint cellPaint = new Paint(1);
        cellPaint.setStyle(Paint.Style.FILL);
        Canvas cellCanvas = new Canvas(cellBitmap);
        // With cellSize 40 the tile is 80×80. The cell at (0,0) and, after offset(40,40), the cell
        // at (40,40) get colorA. offset(-40,0) gives the cell at (0,40) and offset(40,-40) gives
        // the cell at (40,0), and both get colorB.
        Rect rect = new Rect(0, 0, this.cellSize, this.cellSize);
        cellPaint.setColor(this.colorA);
        cellCanvas.drawRect(rect, cellPaint);
        rect.offset(this.cellSize, this.cellSize);
        cellCanvas.drawRect(rect, cellPaint);
        cellPaint.setColor(this.colorB);
        rect.offset(-this.cellSize, 0);
        cellCanvas.drawRect(rect, cellPaint);
        rect.offset(this.cellSize, -this.cellSize);
        cellCanvas.drawRect(rect, cellPaint);
        this.paint.setShader(new BitmapShader(cellBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public static CheckerDrawable create() {
        return new CheckerDrawable(new CheckerDrawable.Builder());
    }

    @Override
    public final void draw(Canvas canvas) {
        // drawPaint covers the whole clip, and the shader tiles from the canvas origin, not from
        // getBounds().
        canvas.drawPaint(this.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // -1 is PixelFormat.OPAQUE, and it is returned regardless of setAlpha.
        return -1;
    }
}
