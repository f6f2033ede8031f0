/*
 * Draws a single dark rectangle with a blurred shadow layer, placed by a rect and a matrix that
 * callers copy in. The rect is shrunk by a 5dp inset when it is set, and the matrix is applied
 * around the draw. The view never consumes touches, so it can sit over other views as an overlay.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.media.DebugLog;

public class ShadowView extends View
{
    private int   shadowInset;
    private Rect  shadowRect;
    private Paint shadowPaint;
    private Matrix shadowMatrix;

    public ShadowView(Context context)
    {
        super(context);
        initShadow();
    }

    public ShadowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initShadow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initShadow()
    {
        // 5dp in pixels; at density 2 that is 10px, giving a 15px shadow blur radius below.
        shadowInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        shadowPaint = new Paint();
        int shadowColor = Color.parseColor("#dd000000");
        shadowPaint.setColor(shadowColor);
        shadowPaint.setShadowLayer(shadowInset * 1.5f, 0, 0, shadowColor);

        // Older Android versions do not draw setShadowLayer on shapes under hardware acceleration,
        // so the view renders in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowRect = new Rect();
        shadowMatrix = new Matrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        long startTime = System.currentTimeMillis();

        // save and restore keep the matrix from applying to later drawing on the same canvas.
        canvas.save();
        canvas.concat(shadowMatrix);
        canvas.drawRect(shadowRect, shadowPaint);
        canvas.restore();

        long endTime = System.currentTimeMillis();
        new StringBuilder("阴影绘制时间： ").append(endTime - startTime);
        DebugLog.log();
    }

    /**
     * Copies the rect and shrinks each side by the inset. Neither setter invalidates, so callers
     * must trigger the redraw.
     */
    public void setShadowRect(Rect shadowRect)
    {
        this.shadowRect.set(shadowRect);
        this.shadowRect.inset(shadowInset, shadowInset);
    }

    public void setMatrix(Matrix matrix)
    {
        this.shadowMatrix.set(matrix);
    }
}
