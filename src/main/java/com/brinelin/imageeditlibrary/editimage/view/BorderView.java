/*
 * Draws a filled border rect and, inside it, the image through a bitmap shader so that its corners
 * can be rounded. The caller sets the outer rect edges. setSize derives the inner rect from them.
 * onDraw draws at screen size, and getCompoundBitmap scales border and radius up to the bitmap's
 * own pixels.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The image inside a border: the border (a colour) fills the image rect and the image is drawn
 * into the rect inset by the border size, its corners rounded by the radius. getCompoundBitmap
 * renders the same at the bitmap's own size.
 */
public class BorderView extends View {
    public RectF bitmapRect;
    public Bitmap bitmap;
    public int bitmapWidth, bitmapHeight;
    public float rectLeft, rectTop, rectRight, rectBottom;
    /**
     * The inner rect is derived from the outer rect only when setSize runs, so the rect edges must
     * be set before setSize is called.
     */
    public float innerLeft, innerTop, innerRight, innerBottom;
    public float borderSize;
    private float radius;
    private boolean fillColor = true;
    private int color = 0xffffffff;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsFillColor(boolean fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setFillColor(int color) {
        this.color = color;
        invalidate();
    }

    /** The border width in screen pixels. */
    public void setSize(float size) {
        borderSize = size;
        // Each edge moves inward by size. For an outer rect of 0,0,400,300 and size 20, the inner
        // rect is 20,20,380,280.
        innerLeft = rectLeft + size;
        innerTop = rectTop + size;
        innerRight = rectRight - size;
        innerBottom = rectBottom - size;
        invalidate();
    }

    /** The corner radius of the image in screen pixels. */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Resets border and radius to 0 and drops the image; the fill colour and the rect edges are
     * kept.
     */
    public void clear() {
        bitmap = null;
        borderSize = 0;
        radius = 0;
        invalidate();
    }

    private void drawPicture(Canvas canvas, RectF outer, RectF inner, float cornerRadius) {
        Paint fill = new Paint();
        // When fillColor is false, the border is white instead of the chosen colour.
        fill.setColor(fillColor ? color : 0xffffffff);
        canvas.drawRect(outer, fill);
        Matrix matrix = new Matrix();
        // FILL maps the whole bitmap onto the inner rect without keeping its aspect ratio.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), inner, Matrix.ScaleToFit.FILL);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        // Drawing the round rect with the shader paint paints the image only inside the rounded
        // shape. This is how the corners get cut.
        paint.setShader(shader);
        canvas.drawRoundRect(inner, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there is no image or it was recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            drawPicture(canvas, new RectF(rectLeft, rectTop, rectRight, rectBottom),
                    new RectF(innerLeft, innerTop, innerRight, innerBottom), radius);
        }
    }

    /** The bordered image at the bitmap's size; border and radius are scaled from the screen. */
    public Bitmap getCompoundBitmap() {
        // The ratio between bitmap pixels and on-screen width. It is applied to the border and the
        // radius on both axes. With bitmapWidth 1200 and a 400 px wide screen rect, the scale is
        // 3: a 20 px border becomes 60 and a radius of 10 becomes 30.
        float scale = bitmapWidth / (rectRight - rectLeft);
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        float size = borderSize * scale;
        drawPicture(new Canvas(result), new RectF(0, 0, bitmapWidth, bitmapHeight),
                new RectF(size, size, bitmapWidth - size, bitmapHeight - size), radius * scale);
        return result;
    }
}
