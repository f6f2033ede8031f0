/*
 * Fits the source image into the view, lets a drag shift it, and lays a stretched,
 * semi-transparent frame bitmap over it. Frames are picked by position among the sorted file names
 * of the current category, read from assets or from a folder. drawFramed is shared by onDraw and
 * getFrameCanvasBitmap. The export scales the drag offset by the ratio between image pixels and
 * the on-screen rect from the last draw.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

/**
 * The image fitted in the view with a shape frame laid over it. Frames come from a category: an
 * asset folder (the colour frames) or a folder of downloaded frames; setOptimizationFrame picks one
 * by its position in the category. When touch is enabled, a drag moves the image inside the frame.
 */
public class FrameView extends View {
    public Bitmap sourceBitmap;
    public Bitmap frameBitmap;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Paint maskPaint = new Paint();
    public Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public FrameHelper frameHelper;
    public Matrix frameMatrix = new Matrix();
    /**
     * Only its translation is read when drawing, and touch only ever translates it; savedMatrix
     * holds its value at touch down.
     */
    public Matrix drawMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public PointF touchPoint = new PointF();
    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF();
    public RectF bitmapRect = new RectF();
    public RectF frameRect = new RectF();
    /**
     * Run after every setOptimizationFrame call, before the redraw.
     */
    public Runnable listener;
    public int currentFrame;
    private String category;
    private boolean canTouch;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setAlpha(204);
    }

    public static void recycle(Bitmap bitmap) {
        FrameHelper.recycle(bitmap);
    }

    /**
     * A new image clears any drag offset. It also builds a new FrameHelper for its size, which
     * takes the current category as baseDir.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        drawMatrix.reset();
        if (bitmap != null) {
            frameHelper = new FrameHelper(this, bitmap.getWidth(), bitmap.getHeight());
            frameHelper.baseDir = category;
        }
        invalidate();
    }

    /** The folder the frames are read from: FrameHelper.frameColorDir (assets) or FrameHelper.appDir. */
    public void setCategory(String category) {
        this.category = category;
        if (frameHelper != null) {
            frameHelper.baseDir = category;
        }
    }

    public void setOptimizationFrame(int position) {
        currentFrame = position;
        String[] names = frameNames();
        // No helper or a position outside the list gives no frame, and the image is shown bare.
        // The names are listed again on every call.
        frameBitmap = frameHelper != null && position >= 0 && position < names.length ? frameHelper.loadBitmap(names[position]) : null;
        if (listener != null) {
            listener.run();
        }
        invalidate();
    }

    /** The frame files of the current category, in name order. */
    public String[] frameNames() {
        String[] names = null;
        try {
            // The colour-frame category is listed from assets, anything else as a file folder. Any
            // exception is swallowed, and File.list returns null for a path that is not a folder;
            // both end in an empty array.
            names = FrameHelper.frameColorDir.equals(category) ? getContext().getAssets().list(category) : new File(category).list();
        } catch (Exception e) {
        }
        if (names == null) {
            return new String[0];
        }
        // The names are sorted because neither listing promises an order, and positions must point
        // to the same frame each time.
        Arrays.sort(names);
        return names;
    }

    public void setFrameAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        invalidate();
    }

    public void setIsCanTouchAble(boolean canTouch) {
        this.canTouch = canTouch;
    }

    private void drawFramed(Canvas canvas, RectF rect, float offsetScale) {
        srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        float[] values = new float[9];
        drawMatrix.getValues(values);
        dstRect.set(rect);
        // The drag offset in screen pixels, times offsetScale. This is 1 on screen; in the export
        // it is image width over on-screen width, so with 1200 versus 400 a 10 px drag moves the
        // image 30 px.
        dstRect.offset(values[Matrix.MTRANS_X] * offsetScale, values[Matrix.MTRANS_Y] * offsetScale);
        canvas.save();
        // The clip keeps a shifted image from spilling out of the frame rect.
        canvas.clipRect(rect);
        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);
        canvas.restore();
        if (frameBitmap != null) {
            frameRect.set(rect);
            // The frame is stretched over the whole rect without keeping its aspect ratio.
            frameMatrix.setRectToRect(new RectF(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), frameRect, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        // Fit scale, the smaller ratio. A 2000x1000 image in a 1080x1500 view gives 0.54, so it is
        // drawn 1080x540 with its top at 480.
        float scale = Math.min((float) getWidth() / sourceBitmap.getWidth(), (float) getHeight() / sourceBitmap.getHeight());
        float width = sourceBitmap.getWidth() * scale, height = sourceBitmap.getHeight() * scale;
        bitmapRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        drawFramed(canvas, bitmapRect, 1);
    }

    /** The framed image at the image's own size. */
    public Bitmap getFrameCanvasBitmap() {
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Relies on bitmapRect from the last onDraw. Before any draw its width is 0, and the
        // factor falls back to 1.
        float offsetScale = bitmapRect.width() > 0 ? sourceBitmap.getWidth() / bitmapRect.width() : 1;
        drawFramed(new Canvas(result), new RectF(0, 0, result.getWidth(), result.getHeight()), offsetScale);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touch is off lets the event go to other views.
        if (!canTouch) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            savedMatrix.set(drawMatrix);
            touchPoint.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move restarts from the matrix saved at touch down and adds the whole movement
            // since then, so steps do not pile up.
            drawMatrix.set(savedMatrix);
            drawMatrix.postTranslate(event.getX() - touchPoint.x, event.getY() - touchPoint.y);
            invalidate();
        }
        return true;
    }
}
