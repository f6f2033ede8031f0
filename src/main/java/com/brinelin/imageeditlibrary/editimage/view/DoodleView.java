/*
 * Lets the user paint, erase or pixelate strokes over an image, keeping the strokes in an
 * offscreen layer (paintBitmap) drawn above the source image. setSourceBitmap or setBitmap sizes
 * everything: getGridMosaic works out where the image sits on screen, renders the source, builds a
 * blocky mosaic copy, and the stroke layer and its canvas are recreated at that size. Touches are
 * mapped into bitmap coordinates, queued as DoodlePath objects and rasterised by commitPaths; when
 * the finger lifts, the layer is snapshotted into committedBitmap and the queue is cleared. A
 * second finger hands pan and zoom to the GestureFrameLayout, so setPaintGestureView must be
 * called before any touch arrives.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class DoodleView extends View {
    /**
     * Canvas over paintBitmap that commitPaths and the down handler draw into; it is replaced
     * whenever paintBitmap is recreated.
     */
    private Canvas drawCanvas = null;
    /**
     * Strokes waiting to be rasterised; commitPaths redraws all of them on every move, and the
     * list is cleared after each single-finger lift.
     */
    private List<DoodlePath> doodlePaths;
    private Paint doodlePaint;
    /**
     * Stroke layer of bitmapWidth × bitmapHeight pixels, transparent where nothing is drawn, and
     * scaled into drawRect over sourceBitmap.
     */
    private Bitmap paintBitmap;
    private boolean doodleEnabled = true;
    /**
     * Copy of paintBitmap taken at the end of each stroke and drawn back onto drawCanvas when the
     * next stroke starts.
     */
    private Bitmap committedBitmap;
    private CornerPathEffect cornerEffect;
    private DiscretePathEffect discreteEffect;
    private ComposePathEffect composeEffect;

    private ImageViewTouch imageViewTouch;
    /**
     * Unscaled image from setSourceBitmap; getBaseBitmap renders it through the ImageViewTouch
     * matrix into sourceBitmap.
     */
    private Bitmap baseBitmap;
    /**
     * Where the image sits in view coordinates; its rounded width and height become bitmapWidth
     * and bitmapHeight.
     */
    private RectF bitmapRect;
    private Bitmap sourceBitmap;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Latches true once the finger is more than 10 pixels from the down point, so small jitter is
     * not drawn as a line; any finger lift resets it.
     */
    private boolean moved;
    private float downX, downY;
    private GestureFrameLayout paintGestureView;
    /**
     * 1 while one finger draws, 2 after a second finger goes down; move and up only draw in state
     * 1, which is restored at the next down.
     */
    private int touchState = 1;

    private OnDoodleTouchListener touchListener;

    private float minBrushWidth, eraserWidth;
    private Paint brushPaint, eraserPaint;
    private int color;

    public void setPaintGestureView(GestureFrameLayout paintGestureView) {
        this.paintGestureView = paintGestureView;
    }

    public enum Mode {
        /**
         * doodle
         */
        DOODLE,

        /**
         * mosaic
         */
        MOSAIC,

        /**
         * Eraser
         */
        ERASER
    }

    private Mode mode = Mode.DOODLE;

    public void setIsNeedToShowOriginal(boolean isNeedToShowOriginal) {
        showOriginal = isNeedToShowOriginal;
        invalidate();
    }

    private boolean showOriginal;

    /**
     * When true, onSizeChanged rebuilds the mosaic grid and recreates paintBitmap at bitmap size.
     */
    public boolean mosaicEnabled = false;
    private int viewWidth;
    private int viewHeight;
    private Canvas mosaicCanvas;
    private int[] mosaicPixels;
    /**
     * CLEAR punches eraser strokes out of the layer; SRC_IN keeps mosaic pixels only where a
     * mosaic stroke was drawn.
     */
    private PorterDuffXfermode clearXfermode;
    private PorterDuffXfermode srcInXfermode;
    private Bitmap mosaicBitmap;
    /**
     * Side of one mosaic block in pixels: 7dp rounded, e.g. 21 at a density of 3.
     */
    private int pixelSize;
    /**
     * Destination of both layers in onDraw; normally a copy of bitmapRect, swapped for a moment by
     * getSaveBitmap.
     */
    private RectF drawRect = new RectF();
    private int bitmapWidth;
    private int bitmapHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        if (mosaicEnabled) {
            mosaicBitmap = getGridMosaic();

            // Guarded because createBitmap rejects non-positive sizes, which stay in place until
            // getGridMosaic has computed a rectangle.
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                recycleBitmap(paintBitmap);
                paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(paintBitmap);
            }
        }
    }

    private ImageView btnCommit;

    public void setBtnCommit(ImageView btnCommit) {
        this.btnCommit = btnCommit;
    }

    private FrameLayout compareBtn;

    public void setCompareBtn(FrameLayout compareBtn) {
        this.compareBtn = compareBtn;
    }

    public DoodleView(Context context) {
        super(context);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        initPaints();
        pixelSize = Math.round(DensityUtils.dpToPx(context, 7f));
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        doodlePaths = new ArrayList<>();
    }

    /**
     * doodlePaint is the template for every stroke: round joins and caps, stroke style. Each
     * stroke gets its own copy at down, so later colour or width changes leave queued strokes as
     * they were.
     */
    private void initPaints() {
        doodlePaint = new Paint();
        doodlePaint.setStrokeJoin(Paint.Join.ROUND);
        doodlePaint.setStrokeCap(Paint.Cap.ROUND);
        doodlePaint.setAntiAlias(true);
        doodlePaint.setStyle(Paint.Style.STROKE);
        doodlePaint.setFilterBitmap(true);
        doodlePaint.setDither(true);

        minBrushWidth = DensityUtils.dpToPx(getContext(), 15);
        eraserWidth = DensityUtils.dpToPx(getContext(), 10);
        // ComposePathEffect applies its inner effect first: the path is cut into 12-pixel segments
        // jittered by up to 1.5, and the corners are then rounded with radius 5.
        cornerEffect = new CornerPathEffect(5f);
        discreteEffect = new DiscretePathEffect(12, 1.5f);
        composeEffect = new ComposePathEffect(cornerEffect, discreteEffect);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // brushPaint only carries the current colour and width, which are copied into each new
        // stroke's paint at down.
        brushPaint = new Paint(doodlePaint);
        brushPaint.setColor(Color.BLACK);

        eraserPaint = new Paint(doodlePaint);
        eraserPaint.setAlpha(0x00);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setDither(true);
        eraserPaint.setStrokeWidth(minBrushWidth);
    }

    /**
     * The colour is kept separately so setMode can restore it after eraser mode has set the brush
     * to transparent.
     */
    public void setColor(int color) {
        this.color = color;
        brushPaint.setColor(this.color);
    }

    public int getColor() {
        return color;
    }

    /**
     * Only strokes started afterwards use the new width, because each stroke copies the width at
     * down.
     */
    public void setStrokeWidth(float width) {
        brushPaint.setStrokeWidth(width);
    }

    public float getStrokeWidth() {
        return brushPaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (showOriginal) {
                canvas.save();
                canvas.setDrawFilter(drawFilter);
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    canvas.drawBitmap(sourceBitmap, null, drawRect, doodlePaint);
                }
                canvas.restore();
                return;
            }

            if (paintBitmap == null || paintBitmap.isRecycled()) {
                return;
            }

            canvas.save();
            canvas.setDrawFilter(drawFilter);
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, null, drawRect, doodlePaint);
            }

            canvas.drawBitmap(paintBitmap, null, drawRect, doodlePaint);
            canvas.restore();

        } catch (Exception e) {
        }
    }

    public void setIsDoodle(boolean isDoodle) {
        doodleEnabled = isDoodle;
    }

    /**
     * Stroke being drawn, in bitmap coordinates; created on down and extended on move and up.
     */
    Path currentPath;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The default View result is kept for actions that the switch does not decide.
        boolean consumed = super.onTouchEvent(event);
        if (!doodleEnabled) {
            return false;
        }

        float touchX = event.getX();
        float touchY = event.getY();

        // Example: drawRect.left 100, width 500 and bitmapWidth 1000 give a factor of 0.5, so a
        // touch at x 350 maps to (350 − 100) / 0.5 = 500 in the bitmap.
        float mScaleFactor = drawRect.width() / bitmapWidth;
        float x = (int) ((touchX - drawRect.left) / mScaleFactor);
        float y = (int) ((touchY - drawRect.top) / mScaleFactor);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchState = 1;
                // A single finger draws, so pan, zoom and rotation are frozen; paintGestureView
                // must already be set or this throws.
                Settings s = paintGestureView.getController().getSettings();
                s.setPanEnabled(false);
                s.setZoomEnabled(false);
                s.setRotationEnabled(false);

                downX = event.getX();
                downY = event.getY();
                // Resets the layer to the last committed snapshot before the new stroke is added.
                if (committedBitmap != null && !committedBitmap.isRecycled()) {
                    drawCanvas.setDrawFilter(drawFilter);
                    drawCanvas.drawBitmap(committedBitmap, 0, 0, doodlePaint);
                }

                currentPath = new Path();
                currentPath.moveTo(x, y);
                // A private paint copy lets commitPaths change xfermode and path effect per stroke
                // without touching the brush.
                Paint tempPaint = new Paint(doodlePaint);
                tempPaint.setColor(brushPaint.getColor());
                tempPaint.setStrokeWidth(brushPaint.getStrokeWidth());
                doodlePaths.add(new DoodlePath(currentPath, tempPaint, mode));

                if (touchListener != null) {
                    touchListener.onDoodleStart();
                }
                consumed = true;
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    // The threshold is in raw view pixels and is passed by movement on either
                    // axis.
                    if (Math.abs(event.getX() - downX) > 10f
                            || Math.abs(event.getY() - downY) > 10f) {
                        if (!moved) {
                            moved = true;
                        }
                    }

                    if (moved) {
                        // commitPaths draws the whole queued path from its start each time, over
                        // what the layer already holds.
                        currentPath.lineTo(x, y);
                        commitPaths();
                        invalidate();
                        consumed = true;
                    }
                }
                break;
            // Lifting one of several fingers stops drawing; touchState stays 2, so later moves
            // draw nothing until the next down.
            case MotionEvent.ACTION_POINTER_UP:
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                if (touchState == 1) {
                    // When the finger ends within 10 pixels of the down point on at least one
                    // axis, a one-pixel diagonal segment is added so the round cap leaves a
                    // visible dot.
                    if (Math.abs(event.getX() - downX) < 10f
                            || Math.abs(event.getY() - downY) < 10f) {
                        currentPath.lineTo(x + 1, y + 1);
                        commitPaths();
                        invalidate();
                    }

                    try {
                        // The old snapshot is recycled before copying. If the copy fails, the
                        // error is swallowed and the next down skips the recycled snapshot through
                        // its isRecycled check.
                        recycleBitmap(committedBitmap);
                        committedBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        if (touchListener != null) {
                            touchListener.onDoodleEnd();
                        }

                        if (btnCommit != null && btnCommit.getVisibility() == View.GONE) {
                            btnCommit.setVisibility(View.VISIBLE);
                        }

                        if (compareBtn != null && compareBtn.getVisibility() == View.GONE) {
                            compareBtn.setVisibility(View.VISIBLE);
                        }
                        doodlePaths.clear();
                    } catch (Exception | OutOfMemoryError e) {
                    }
                    // A finished stroke reports the up as not consumed.
                    consumed = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to gesture mode: pan and zoom are enabled with bounds
                // disabled, and rotation stays off.
                touchState = 2;

                Settings s = paintGestureView.getController().getSettings().enableGestures();
                s.setDoubleTapZoom(-1f);
                s.setPanEnabled(true);
                s.setZoomEnabled(true);
                s.setRotationEnabled(false);
                s.disableBounds().setOverzoomFactor(2);
                break;
        }

        // When doodling is disabled the handler returns false above, before any drawing.
        return doodleEnabled ? consumed : false;
    }

    @SuppressWarnings("all")
    private void commitPaths() {
        if (doodlePaths == null || doodlePaths.size() == 0) return;

        for (final DoodlePath doodlePath : doodlePaths) {
            if (doodlePath.mode == Mode.MOSAIC) {
                try {
                    // The stroke is drawn into an offscreen layer first, so SRC_IN keeps mosaic
                    // only inside that stroke and not where earlier strokes already lie.
                    final Rect bounds = drawCanvas.getClipBounds();
                    int layerId = drawCanvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                    drawCanvas.drawPath(doodlePath.path, doodlePath.paint);
                    doodlePath.paint.setXfermode(srcInXfermode);
                    drawCanvas.drawBitmap(mosaicBitmap, 0, 0, doodlePath.paint);
                    // The xfermode is cleared because the same paint is reused when the path is
                    // redrawn on the next move.
                    doodlePath.paint.setXfermode(null);
                    drawCanvas.restoreToCount(layerId);
                } catch (Exception e) {
                }
            } else if (doodlePath.mode == Mode.ERASER) {
                try {
                    Paint paint = doodlePath.paint;
                    // A transparent colour with CLEAR removes pixels of the layer along the path,
                    // so the source shows through again.
                    paint.setColor(Color.TRANSPARENT);
                    paint.setXfermode(clearXfermode);
                    paint.setPathEffect(cornerEffect);
                    drawCanvas.save();
                    drawCanvas.drawPath(doodlePath.path, doodlePath.paint);
                    drawCanvas.restore();
                } catch (Exception e) {
                }

            } else if (doodlePath.mode == Mode.DOODLE) {
                try {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, doodlePath.paint);
                    Paint paint = doodlePath.paint;
                    paint.setAntiAlias(true);
                    // The composed effect gives doodle strokes a slightly jittered, rounded edge.
                    paint.setPathEffect(composeEffect);
                    if (drawCanvas != null) {
                        drawCanvas.setDrawFilter(drawFilter);
                        drawCanvas.save();
                        drawCanvas.drawPath(doodlePath.path, doodlePath.paint);
                        drawCanvas.restore();
                    }
                    setLayerType(View.LAYER_TYPE_HARDWARE, doodlePath.paint);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Applies only to strokes started afterwards. Eraser mode sets the brush to transparent;
     * doodle and mosaic use the stored colour, and a mosaic stroke's colour is replaced by mosaic
     * pixels in commitPaths.
     */
    public void setMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }

        if (this.mode != Mode.MOSAIC) {
            brushPaint.setColor(color);
        }

        if (this.mode == Mode.ERASER) {
            //橡皮擦是透明的
            brushPaint.setColor(Color.TRANSPARENT);
        } else {
            //普通画笔
            brushPaint.setColor(color);
        }
    }

    public Bitmap getPaintBit() {
        return paintBitmap;
    }

    /**
     * 合成新的图片
     *
     * @return new bitmap
     */
    public Bitmap getSaveBitmap() {
        try {
            RectF oldRect = new RectF(drawRect);
            drawRect.set(bitmapRect);
            // Example: bitmapRect (40, 120, 1040, 920) becomes drawRect (0, 0, 1000, 800), which
            // fills the 1000 × 800 output exactly.
            drawRect.offset(-bitmapRect.left, -bitmapRect.top);
            Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            draw(canvas);
            drawRect.set(oldRect);

            return bmp;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 擦除
     */
    public final void clearDoodle() {
        try {
            // The snapshot is dropped rather than recycled, so the next down restores nothing and
            // the stroke starts on an empty layer.
            committedBitmap = null;
            doodlePaths.clear();
            if (paintBitmap != null) {
                paintBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * recycle bitmap
     */
    private static void recycleBitmap(Bitmap bitmap) {
        try {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * getGridMosaic must run before createBitmap because it computes bitmapWidth and bitmapHeight.
     * When an ImageViewTouch is set, it also replaces sourceBitmap with the rendered base image.
     */
    public void setBitmap(Bitmap sourceBitmap) {
        try {
            this.sourceBitmap = sourceBitmap;
            mosaicBitmap = getGridMosaic();

            recycleBitmap(paintBitmap);
            paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(paintBitmap);
        } catch (Exception e) {
        }
    }

    /**
     * 设置背景图片
     */
    public final void setSourceBitmap(Bitmap bitmap, ImageViewTouch imageViewTouch) {
        // Only the first ImageViewTouch given is kept; later ones are ignored.
        try {
            baseBitmap = bitmap;
            if (this.imageViewTouch == null) {
                this.imageViewTouch = imageViewTouch;
            }

            recycleBitmap(mosaicBitmap);

            mosaicBitmap = getGridMosaic();

            recycleBitmap(paintBitmap);
            paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(paintBitmap);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * 将背景图按照当前的Matrix 绘制到一幅bitmap上
     */
    @SuppressWarnings("all")
    private Bitmap getBaseBitmap() {
        Bitmap bitmap = null;
        try {
            if (null != baseBitmap && imageViewTouch != null) {

                bitmapRect = imageViewTouch.getBitmapRect();
                bitmap = Bitmap.createBitmap(Math.round(bitmapRect.width()), Math.round(bitmapRect.height()), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(drawFilter);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                Matrix matrix = new Matrix(imageViewTouch.getImageViewMatrix());
                // Shifts the image so the displayed rectangle's top-left corner lands at (0, 0);
                // e.g. a rectangle starting at (40, 120) moves every pixel by (−40, −120).
                matrix.postTranslate(-bitmapRect.left, -bitmapRect.top);
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    canvas.drawBitmap(baseBitmap, matrix, paint);
                }
                canvas.save();

                sourceBitmap = bitmap;
            }
        } catch (OutOfMemoryError e) {
            // On out of memory the unscaled base image is returned, and sourceBitmap keeps its
            // previous value.
            bitmap = baseBitmap;
        }
        return bitmap;
    }

    @SuppressWarnings("all")
    private Bitmap getGridMosaic() {
        Bitmap gridMosaic;
        if (imageViewTouch == null) {
            if (viewWidth <= 0 || viewHeight <= 0) {
                return null;
            }

            if (bitmapRect == null) {
                bitmapRect = new RectF();
            }

            // Without an ImageViewTouch, the image is assumed to fill the view from its padding
            // corner at full view size.
            bitmapRect.left = getPaddingLeft();
            bitmapRect.top = getPaddingTop();
            bitmapRect.right = bitmapRect.left + viewWidth;
            bitmapRect.bottom = bitmapRect.top + viewHeight;

            bitmapWidth = Math.round(bitmapRect.width());
            bitmapHeight = Math.round(bitmapRect.height());
        } else {
            getBaseBitmap();
            bitmapRect = imageViewTouch.getBitmapRect();

            if (bitmapRect != null) {
                bitmapWidth = Math.round(bitmapRect.width());
                bitmapHeight = Math.round(bitmapRect.height());
            }
        }

        if (drawRect != null && bitmapRect != null) {
            drawRect.set(bitmapRect);
        }

        if (sourceBitmap == null) {
            return null;
        }

        gridMosaic = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        if (mosaicCanvas == null) {
            mosaicCanvas = new Canvas(gridMosaic);
        } else {
            mosaicCanvas.setBitmap(gridMosaic);
        }

        //number of mosaic blocks per row and per column
        int horizontalNum = (int) Math.ceil(bitmapWidth * 1.0f / pixelSize);
        // Example: bitmapWidth 1000 and pixelSize 21 give ceil(47.6) = 48 columns, the last one
        // clipped to span 987 to 1000.
        int verticalNum = (int) Math.ceil(bitmapHeight * 1.0f / pixelSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        mosaicPixels = new int[bitmapWidth * bitmapHeight];
        try {
            sourceBitmap.getPixels(mosaicPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        } catch (Exception e) {
        }

        for (int i = 0; i < horizontalNum; i++) {
            for (int j = 0; j < verticalNum; j++) {
                int pixelLeft = i * pixelSize;
                int pixelTop = j * pixelSize;
                int pixelRight = pixelLeft + pixelSize;

                if (pixelRight > bitmapWidth) {
                    pixelRight = bitmapWidth;
                }

                int pixelBottom = pixelTop + pixelSize;
                if (pixelBottom > bitmapHeight) {
                    pixelBottom = bitmapHeight;
                }

                // Each block takes the colour of its top-left source pixel.
                int pixel = sourceBitmap.getPixel(pixelLeft, pixelTop);
                rect.set(pixelLeft, pixelTop, pixelRight, pixelBottom);
                paint.setColor(pixel);
                mosaicCanvas.drawRect(rect, paint);
            }
        }
        mosaicCanvas.save();
        return gridMosaic;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the stroke layer is freed here; onDraw draws nothing until setBitmap or
        // setSourceBitmap creates a new one.
        recycleBitmap(paintBitmap);
    }

    public void setOnDoodlerTouchListener(OnDoodleTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Receives a call when each single-finger stroke begins and when it ends.
     */
    public interface OnDoodleTouchListener {
        void onDoodleStart();

        void onDoodleEnd();
    }

    /**
     * One stroke: its path in bitmap coordinates, its own paint, and the mode it was started in.
     */
    final class DoodlePath {
        public Path path;
        public Paint paint;
        public Mode mode = Mode.DOODLE;

        DoodlePath(Path path, Paint paint, Mode mode) {
            this.path = path;
            this.paint = paint;
            this.mode = mode;
        }
    }
}
