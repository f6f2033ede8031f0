/*
 * Paints a background and then the source image over it, both into any canvas, so onDraw and
 * getCompoundBitmap share one drawing routine. The caller sets the public rect edges that place
 * the image. The setters only store state and invalidate. clear returns to a white colour
 * background with no image.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The image at its on-screen rect over a background that fills the whole view: a colour, or a
 * bitmap scaled to cover the view. getCompoundBitmap renders the same picture at the view's size.
 */
public class BackgroundView extends View {
    public RectF bitmapRect;
    /**
     * The on-screen edges the source image is stretched into, set directly by the caller. Nothing
     * here keeps them in step with the view size.
     */
    public float rectLeft, rectTop, rectRight, rectBottom;
    public Bitmap sourceBitmap;
    public int bitmapWidth, bitmapHeight;
    private String fillBitmapType;
    private boolean fillColor = true;
    private int color = 0xffffffff;
    private Bitmap fillBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The kind of background in use: type_two for colours, the others for image packs. */
    public void setFillBitmapType(String type) {
        fillBitmapType = type;
    }

    public void setIsFillColor(boolean fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setFillColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setFillBitmap(Bitmap bitmap) {
        fillBitmap = bitmap;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Resets to the starting state: white colour fill, no fill bitmap, no image.
     */
    public void clear() {
        sourceBitmap = null;
        fillBitmap = null;
        fillColor = true;
        color = 0xffffffff;
        invalidate();
    }

    private void drawPicture(Canvas canvas, int width, int height) {
        // The colour is used whenever fillColor is true or no fill bitmap was given, so
        // setIsFillColor(false) without a bitmap still shows the colour.
        if (fillColor || fillBitmap == null) {
            canvas.drawColor(color);
        } else {
            // Cover scale: the larger of the two ratios, so the bitmap fills both sides and
            // overflows one. For a 1080x1920 target and a 500x500 bitmap, max(2.16, 3.84) = 3.84
            // gives 1920x1920, centred with left edge -420. The canvas bounds cut off the
            // overflow.
            float scale = Math.max((float) width / fillBitmap.getWidth(), (float) height / fillBitmap.getHeight());
            float w = fillBitmap.getWidth() * scale, h = fillBitmap.getHeight() * scale;
            canvas.drawBitmap(fillBitmap, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
        }
        // The image is drawn after the background, so it is always on top.
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, null, new RectF(rectLeft, rectTop, rectRight, rectBottom), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas, getWidth(), getHeight());
    }

    /** The background and the image as one bitmap of the view's size. */
    public Bitmap getCompoundBitmap() {
        // Uses the view's current size, so the view must be laid out first; Bitmap.createBitmap
        // throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(bitmap), getWidth(), getHeight());
        return bitmap;
    }
}
