/*
 * Renders the ImageView's normal drawing into an offscreen ARGB_8888 bitmap sized to the view,
 * then copies that bitmap onto the screen canvas. setImageDrawable records the drawable's bounds
 * as the original rect. setShadowMode marks those bounds dirty, so the next onDraw either shrinks
 * the drawable by a 5dp inset or restores the original bounds. Only the two-argument constructor
 * sets up the paint, inset and draw filter; with the others inset stays 0 and the draw filter is
 * null.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.base.common.media.DebugLog;

public class SquareImageView extends AppCompatImageView
{
    private Matrix        imageMatrix;
    private int           inset;
    private Rect      originImageRect    = new Rect();
    private Rect      insetRect          = new Rect();
    /**
     * Set by setShadowMode. onDraw clears it only when switching back to normal bounds, so in
     * shadow mode the inset bounds are reapplied on every draw.
     */
    private boolean       boundsDirty;
    private boolean       shadowMode         = false;
    private Paint         paint;
    private Canvas        bufferCanvas;
    private Bitmap        bufferBitmap;
    private Drawable      drawable;
    private Paint         drawablePaint;
    private PaintFlagsDrawFilter drawFilter;

    public SquareImageView(Context context)
    {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // Adds anti-aliasing and bitmap filtering to every draw on the canvases it is set on,
        // smoothing scaled or transformed images.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old buffer is recycled before a new one replaces it, so a size change does not keep
        // two full-view bitmaps alive.
        if (null != bufferBitmap && !bufferBitmap.isRecycled()) bufferBitmap.recycle();

        // A zero or negative size leaves no buffer, and onDraw then skips both the offscreen pass
        // and the copy.
        if (w <= 0 || h <= 0)
        {
            bufferBitmap = null;
            bufferCanvas = null;
            return;
        }

        // The buffer costs w×h×4 bytes, so a 1080×1080 view holds about 4.7 MB.
        bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The canvas is created once and then pointed at each new buffer.
        if (bufferCanvas == null)
        {
            bufferCanvas = new Canvas(bufferBitmap);
        }
        else
        {
            bufferCanvas.setBitmap(bufferBitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);

        if (null != drawable)
        {
            DebugLog.log();
            this.drawable = drawable;
            // Captured right after the superclass call; these are the bounds restored when shadow
            // mode is turned off.
            originImageRect.set(drawable.getBounds());

            if (this.drawable instanceof BitmapDrawable)
            {
                // The bitmap drawable's own paint is also switched to anti-aliased, filtered
                // drawing.
                drawablePaint = ((BitmapDrawable) this.drawable).getPaint();
                if (null != drawablePaint)
                {
                    drawablePaint.setAntiAlias(true);
                    drawablePaint.setFilterBitmap(true);
                }
            }
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix)
    {
        DebugLog.log();
        super.setImageMatrix(matrix);
        this.imageMatrix = matrix;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        long startTime = System.currentTimeMillis();

        canvas.setDrawFilter(drawFilter);

        // 前景图绘制 - 处理偏移产生的控件内缩
        if (null != drawable && shadowMode)
        {
            DebugLog.log();
            new StringBuilder("onDraw() mOriginImageRect: ").append(originImageRect.toString());
            DebugLog.log();

            if (boundsDirty)
            {
                insetRect.set(originImageRect);
                insetRect.inset(inset, inset);
                drawable.setBounds(insetRect);
            }
        }
        else if (null != drawable && !shadowMode)
        {
            new StringBuilder("mOriginImageRect： ").append(originImageRect.toString());
            DebugLog.log();

            if (boundsDirty)
            {
                drawable.setBounds(originImageRect);
                boundsDirty = false;
            }
        }

        if (null != bufferCanvas)
        {
            bufferCanvas.setDrawFilter(drawFilter);
            // Clearing to transparent removes the previous frame first; otherwise areas the
            // drawable no longer covers would keep old pixels.
            bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            super.onDraw(bufferCanvas);
        }

        // 前景图绘制 - 渲染视图
        if (null != bufferBitmap && !bufferBitmap.isRecycled())
        {
            canvas.drawBitmap(bufferBitmap, 0.0f, 0.0f, null);
        }

        long endTime = System.currentTimeMillis();
        new StringBuilder("前景图绘制时间： ").append(endTime - startTime);
        DebugLog.log();
    }

    /**
     * 开关阴影
     * <p>
     *
     * @param isVisible 阴影是否绘制
     */
    public void setShadowMode(boolean isVisible)
    {
        shadowMode = isVisible;
        // The new mode takes effect in the next onDraw, which invalidate schedules.
        boundsDirty = true;
        invalidate();
    }
}
