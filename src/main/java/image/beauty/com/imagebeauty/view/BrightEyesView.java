/*
 * Lets the user brighten parts of a photo by tapping: a brightened copy of the image sits under an
 * overlay copy, and each tap lowers the overlay's alpha inside a circular brush so the brighter
 * base shows through. setBitmap builds both layers, onLayout fits them into a centered rectangle
 * (bounds) and converts the brush radius to image pixels, and onDraw paints base then overlay into
 * that rectangle. onTouchEvent handles two-finger pinch and pan by resizing or shifting bounds.
 * Unless autoMode is set, it also shows a magnifier popup cut from a snapshot of the view, and on
 * finger lift fades the overlay on a worker thread. The worker hands its result to the UI thread
 * through pendingOverlay, guarded by strokeLock.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.base.common.media.DebugLog;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.makeup.WarpParams;

import java.util.ArrayList;

public class BrightEyesView extends View {
    private Bitmap originBitmap;
    private Bitmap baseBitmap;
    Bitmap overlayBitmap;
    private Bitmap magnifierBitmap;

    Canvas overlayCanvas;
    Paint fillPaint;
    Paint outlinePaint;

    /**
     * Screen pixels per image pixel when the whole image fits the view; fitWidth records whether
     * width was the limiting axis.
     */
    private float displayScale;
    private boolean fitWidth;

    private Bitmap viewSnapshot;
    private Bitmap snapshotBitmap;

    public int screenWidth;
    private int screenHeight;
    /**
     * Side of the square cut from the view snapshot for the magnifier, equal to the popup's own
     * size of a sixth of the screen height.
     */
    private int cropSize;

    /**
     * Cleared after the magnifier has been moved for a touch in the top-left (showLeftPopup) or
     * top-right (showRightPopup) zone, so the popup is dismissed only once per switch;
     * dismissMagnifier sets both back.
     */
    private boolean showLeftPopup = true;
    private boolean showRightPopup = true;

    private int viewWidth;
    private int viewHeight;

    private int viewLeft;
    private int viewRight;

    /**
     * innerRadius is the 3dp dot at the touch point; outerRadius is the brush ring's radius in
     * screen pixels, set by setOuterRadius.
     */
    private float innerRadius;
    private float outerRadius;

    /**
     * Brush radius in image pixels; holds 30 until onLayout or setBrightEyesSize converts
     * outerRadius.
     */
    int brightEyesSize = 30;
    private boolean autoMode = true;
    /**
     * Set when a second finger touches down and cleared on ACTION_UP, so a gesture that included a
     * pinch neither strokes nor updates the magnifier.
     */
    private boolean moving = false;
    private boolean multiTouch = false;

    /**
     * Size of bounds divided by the view size along the fitted axis; 1 right after layout, larger
     * after a pinch enlarges the image.
     */
    private float zoomRatio = 1.0f;
    private float minZoom = WarpParams.defaultBrushSize;

    public boolean brightEyesEnabled = true;

    private Path path = new Path();

    private boolean needRedraw = false;
    private boolean showOriginal = false;
    private boolean pressed = false;

    private int dpi;
    private int imageWidth;
    private int imageHeight;

    private int[] pixelBuffer;
    private int[] pixelBufferCopy;
    /**
     * Serializes stroke threads and guards pendingOverlay between them and the UI thread.
     */
    private final Object strokeLock = new Object();
    /**
     * Newest stroke result not yet copied into overlayBitmap by the UI thread; the next stroke
     * starts from it so no fade is lost.
     */
    private Bitmap pendingOverlay;
    private ArrayList<Bitmap> bitmapCache;

    private PopupWindow magnifierPopup;
    private View magnifierView;
    private ImageView magnifierImage;

    OnBrightEyesTouchListener touchListener;

    private float pinchStartDistance;
    private PointF pinchCenter;

    public BeautyActivity activity;
    private float touchX, touchY;
    /**
     * On-screen rectangle of the image in view coordinates; every layer is scaled into it and
     * touches are mapped back through it.
     */
    private Rect bounds;
    private Context context;

    public BrightEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.dpi = this.context.getResources().getDisplayMetrics().densityDpi;
        // The hosting context must be a BeautyActivity; the cast throws otherwise, and touch
        // handling uses its done icon and undo button.
        activity = (BeautyActivity) this.context;
        innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        float outlineStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(outlineStroke);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        bounds = new Rect();

        // Needed so onDraw runs for this view.
        setWillNotDraw(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displayMetrics);

        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        cropSize = screenHeight / 6;

        magnifierView = LayoutInflater.from(this.context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
    }

    public BrightEyesView(Context context) {
        this(context, null);
    }

    public void setAuto(boolean value) {
        this.autoMode = value;
    }

    /**
     * Starts an edit of bitmap, which stays the caller's. The overlay is a copy of it and the base
     * under it a brightened copy, so every tap that fades the overlay lets the brighter image show
     * there.
     */
    public void setBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        overlayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        overlayBitmap.setHasAlpha(true);
        overlayCanvas = new Canvas(overlayBitmap);
        synchronized (strokeLock) {
            pendingOverlay = null;
        }
        baseBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        ColorMatrix brighten = new ColorMatrix();
        brighten.setScale(1.3f, 1.3f, 1.3f, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(brighten));
        new Canvas(baseBitmap).drawBitmap(bitmap, 0, 0, paint);
        requestLayout();
        invalidate();
    }

    /**
     * Creates the popup lazily as a non-focusable square of cropSize and shows it along the top of
     * the activity's content container at horizontal position x.
     */
    private void showMagnifier(int x) {
        if (magnifierPopup == null) {
            magnifierPopup = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6, false);
            magnifierView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            Drawable bgDrawable = context.getResources().getDrawable(
                    R.drawable.more_dialog_background_big_white);
            magnifierPopup.setBackgroundDrawable(bgDrawable);
        }
        if (magnifierBitmap != null) {
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
        magnifierPopup.showAtLocation(((BeautyActivity) context).contentContainer,
                Gravity.NO_GRAVITY, x, 0);
    }

    /**
     * Recycles the previous crop first, so only one crop is alive at a time. It returns null,
     * leaving magnifierBitmap null, when the square would run past the bitmap's right or bottom
     * edge.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }
        if (y + height > bitmap.getHeight() || x + width > bitmap.getWidth()) {
            return null;
        }
        magnifierBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        return magnifierBitmap;
    }

    /**
     * Frees the layers this view allocated; originBitmap stays the caller's and is not recycled.
     */
    public final boolean release() {
        BitmapUtils.recycleBitmap(this.overlayBitmap, this.baseBitmap, magnifierBitmap);
        this.pixelBuffer = null;
        this.pixelBufferCopy = null;
        this.overlayCanvas = null;
        if (this.bitmapCache != null) {
            this.bitmapCache.clear();
            this.bitmapCache = null;
        }
        return true;
    }

    public void setOuterRadius(int radius) {
        this.outerRadius = radius;
    }

    /**
     * Converts a screen radius to image pixels: 60 px at zoomRatio 1 and displayScale 0.5 gives
     * 120. Meaningful only after onLayout has set displayScale.
     */
    public void setBrightEyesSize(int bright_eyes_size) {
        brightEyesSize = (int) ((bright_eyes_size / zoomRatio) / displayScale);
    }

    public void setIsMove(boolean isMoving) {
        this.moving = isMoving;
    }

    private void dismissMagnifier() {
        if ((magnifierPopup != null) && (magnifierPopup.isShowing())) {
            showLeftPopup = true;
            showRightPopup = true;
            magnifierPopup.dismiss();
        }
    }

    /**
     * Runs two switches per event. The first, on the masked action, handles pinch, pan and finger
     * lift in every mode. The second, only when not in autoMode, maps the last touch into image
     * pixels, strokes on ACTION_UP and moves the magnifier on ACTION_MOVE. It always consumes the
     * event and redraws.
     */
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!autoMode) {
                    touchX = event.getX();
                    touchY = event.getY();
                    pressed = true;
                    if (!moving) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        if (brightEyesEnabled) {
                            // pressed is already true, so the snapshot includes the brush ring
                            // drawn by onDraw.
                            updateSnapshot();

                            // Centers the crop on the finger but clamps it inside the view: with
                            // viewWidth 1080, cropSize 320 and x 1000, x2 is 840 and 1080 - 840 =
                            // 240 <= 320, so x1 becomes 760.
                            int x2 = x - cropSize / 2;
                            int x1 = x2 <= 0 ? 0 : (viewWidth - x2) <= cropSize ? viewWidth - cropSize : x2;
                            int y2 = y - cropSize / 2;
                            int y1 = y2 <= 0 ? 0 : (viewHeight - y2) <= cropSize ? viewHeight - cropSize : y2;

                            cropBitmap(viewSnapshot, x1, y1, cropSize, cropSize);
                            // In the top-left zone the popup would sit over the finger, so it goes
                            // to the right edge, its left side placed cropSize short of viewRight.
                            if (x < screenHeight / 4 && y < screenHeight / 4) {
                                showMagnifier(viewRight - screenHeight / 6);

                            } else {
                                showMagnifier(viewLeft);
                            }
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moving = true;
                multiTouch = true;
                pressed = false;
                // Baseline distance and midpoint for the incremental zoom and pan in ACTION_MOVE.
                pinchStartDistance = pointerDistance(event);
                pinchCenter = pointerMidpoint(event);
                dismissMagnifier();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                if (multiTouch) {
                    if (bounds != null && event.getPointerCount() >= 2) {

                        float newDistance = pointerDistance(event);
                        // Ratio since the previous move: fingers going from 200 to 220 px apart
                        // give 1.1.
                        float scale = newDistance / pinchStartDistance;
                        // A pinch-in while zoomRatio is above minZoom drops it to 0 so the resize
                        // below still runs.
                        if (scale < 1 && zoomRatio > minZoom)
                            zoomRatio = 0;

                        if (zoomRatio <= minZoom) {
                            Rect m = bounds;
                            float w = m.width();
                            float h = m.height();
                            // Grows or shrinks bounds evenly about its center: width 1000 at scale
                            // 1.1 gives dx 50, so left moves out 50, right out 50, and the width
                            // becomes 1100.
                            float dx = (scale * w - w) / 2F;
                            float dy = (scale * h - h) / 2F;

                            m.left = (int) (m.left - dx);
                            m.top = (int) (m.top - dy);
                            m.right = (int) (m.right + dx);
                            m.bottom = (int) (m.bottom + dy);
                        }

                        if (fitWidth) {
                            zoomRatio = 1.0f * bounds.width() / viewWidth;
                        } else {
                            zoomRatio = 1.0f * bounds.height() / viewHeight;
                        }

                        // Resetting the baseline makes each move scale relative to the last one
                        // rather than to the first touch.
                        pinchStartDistance = newDistance;

                    }

                    // Pans only when the midpoint moved more than 2 px on an axis, then shifts
                    // bounds by that delta and tracks the new midpoint.
                    if (pinchCenter != null) {
                        if (Math.abs(pointerMidpoint(event).x - pinchCenter.x) > 2
                                || Math.abs(pointerMidpoint(event).y - pinchCenter.y) > 2) {
                            bounds.offset((int) (pointerMidpoint(event).x - pinchCenter.x),
                                    (int) (pointerMidpoint(event).y - pinchCenter.y));
                            pinchCenter = pointerMidpoint(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // moving stays true, so lifting the remaining finger does not stroke.
                multiTouch = false;
                break;
            // Value 1 is ACTION_UP: shows the done icon and enables undo after a touch in manual
            // mode.
            case 1:
                if (!autoMode) {
                    pressed = false;
                    if (!activity.doneIcon.isShown()) {
                        activity.doneIcon.setVisibility(View.VISIBLE);
                    }

                    activity.undoButton.setImageResource(R.drawable.undo_click);
                    activity.undoButton.setEnabled(true);

                    dismissMagnifier();
                }
                break;
        }

        // Switches on the raw action, so pointer-down and pointer-up events, which carry index
        // bits, match no case here.
        if (!autoMode) {
            int action = event.getAction();
            // For ACTION_UP these are the coordinates of the last down or move, since ACTION_UP
            // does not update touchX and touchY.
            int eventX = (int) this.touchX;
            int eventY = (int) this.touchY;

            int x2 = eventX - cropSize / 2;
            int x1 = x2 <= 0 ? 0 : (viewWidth - x2) <= cropSize ? viewWidth - cropSize : x2;
            int y2 = eventY - cropSize / 2;
            int y1 = y2 <= 0 ? 0 : (viewHeight - y2) <= cropSize ? viewHeight - cropSize : y2;

            if (imageWidth <= 0 || imageHeight <= 0) {
                invalidate();
                return true;
            }

            // Maps view to image pixels: with bounds.left 0, a bounds width of 1080 and imageWidth
            // 2160, scaleX is 0.5, so eventX 540 becomes imageX 1080.
            Float scaleX = Float.valueOf((bounds.right - bounds.left) / (float) imageWidth);
            Float scaleY = Float.valueOf((bounds.bottom - bounds.top) / (float) imageHeight);
            int imageX = (int) ((eventX - bounds.left) / scaleX);
            int imageY = (int) ((eventY - bounds.top) / scaleY);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // After a pinch, the lift only refreshes the brush radius for the new zoom
                    // instead of stroking.
                    if (moving) {
                        moving = false;
                        final Float scale = outerRadius / zoomRatio / displayScale;
                        brightEyesSize = scale.intValue();
                        break;
                    }
                    // Strokes only when the whole brush circle lies inside the image. Rows then
                    // run from imageY - r to imageY + r - 1, which keeps every index below within
                    // the pixel array.
                    final int brushRadius = brightEyesSize;
                    if (imageHeight >= brushRadius + imageY && imageWidth >= brushRadius + imageX
                            && imageY - brushRadius >= 0 && imageX - brushRadius >= 0) {
                        DebugLog.log();
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                long currentTime = System.currentTimeMillis();
                                Bitmap bitmap;
                                // Holding the lock for the whole stroke keeps two quick taps from
                                // reading the same source and losing one fade.
                                synchronized (strokeLock) {
                                try {
                                    // Prefers the previous stroke's result while the UI thread has
                                    // not yet copied it into the overlay.
                                    Bitmap source = pendingOverlay != null ? pendingOverlay : overlayBitmap;
                                    int radius = brushRadius;
                                    if (source != null && !source.isRecycled()) {
                                        int width = source.getWidth();
                                        int height = source.getHeight();
                                        int[] pixels = new int[width * height];
                                        source.getPixels(pixels, 0, width, 0, 0, width, height);
                                        int radiusSquared = radius * radius;
                                        // Fade the overlay inside the brush circle by lowering each pixel's alpha
                                        for (int dy = -radius; dy < radius; dy++) {
                                            for (int dx = -radius; dx < radius; dx++) {
                                                // Only points within the circle are faded; the
                                                // square loop covers dx and dy from -r to r - 1.
                                                if (dy * dy + dx * dx <= radiusSquared) {
                                                    int index = (imageY + dy) * width + (imageX + dx);
                                                    int pixel = pixels[index];
                                                    int alpha = Color.alpha(pixel);
                                                    // Fully transparent pixels are skipped, and the
                                                    // subtraction is floored at 0. One tap takes alpha
                                                    // 255 to 230; after ten taps it is 5, and the
                                                    // eleventh reaches 0.
                                                    if (alpha != 0) {
                                                        int red = Color.red(pixel);
                                                        int green = Color.green(pixel);
                                                        int blue = Color.blue(pixel);
                                                        alpha -= 25;
                                                        pixels[index] = Color.argb(Math.max(0, alpha), red, green, blue);
                                                    }
                                                }
                                            }
                                        }
                                        bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
                                                Bitmap.Config.ARGB_8888);
                                    } else {
                                        DebugLog.log();
                                        bitmap = null;
                                    }
                                } catch (OutOfMemoryError e) {
                                    bitmap = null;
                                } catch (IllegalStateException e) {
                                    bitmap = null;
                                }
                                final Bitmap result = bitmap;
                                if (result != null) {
                                    // Published under the lock so the next stroke thread starts
                                    // from this result.
                                    pendingOverlay = result;
                                }
                                // Canvas drawing into overlayBitmap happens on the UI thread, the
                                // same thread that draws it in onDraw.
                                post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (result != null && !result.isRecycled() && overlayCanvas != null) {
                                            // Clearing first makes the overlay exactly equal to
                                            // result; drawing over the old pixels would blend
                                            // their alpha back in.
                                            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                            overlayCanvas.drawBitmap(result, 0.0F, 0.0F, null);
                                        }
                                        // Cleared only once the overlay holds result, so a stroke
                                        // starting meanwhile reads result, not a half-drawn overlay.
                                        synchronized (strokeLock) {
                                            // A newer stroke may have replaced pendingOverlay
                                            // meanwhile; only this stroke's own result is cleared.
                                            if (pendingOverlay == result) {
                                                pendingOverlay = null;
                                            }
                                        }
                                        long currentTime2 = System.currentTimeMillis();
                                        new StringBuilder("涂抹 耗时： ").append(currentTime2 - currentTime);
                                        DebugLog.log();
                                        if (touchListener != null) {
                                            OnBrightEyesTouchListener listener = touchListener;
                                        }
                                    }
                                });
                                }
                            }
                        }).start();
                    }
                    moving = false;
                    break;
                // Value 2 is ACTION_MOVE: refreshes the magnifier crop under the finger while
                // drawing in manual mode.
                case 2:
                    if (moving) {
                        break;
                    }
                    if (!brightEyesEnabled)
                        break;

                    updateSnapshot();
                    cropBitmap(viewSnapshot, x1, y1, cropSize, cropSize);
                    // Entering the top-left zone dismisses the popup once, then shows it at the
                    // right edge. PopupWindow ignores showAtLocation while it is already showing,
                    // so without the dismiss it would not move.
                    if (eventX < screenHeight / 4 && eventY < screenHeight / 4) {
                        if (showLeftPopup) {
                            showLeftPopup = false;
                            showRightPopup = true;
                            magnifierPopup.dismiss();
                        }
                        showMagnifier(viewRight - screenHeight / 6);
                    }

                    // Mirror case: the top-right zone moves the popup back to the left edge.
                    if (eventX > (viewWidth - screenHeight / 4) && eventY < screenHeight / 4) {
                        if (showRightPopup) {
                            showRightPopup = false;
                            showLeftPopup = true;
                            magnifierPopup.dismiss();
                        }
                        showMagnifier(viewLeft);
                    }
                    magnifierImage.setImageBitmap(magnifierBitmap);
                    break;
                default:
                    break;
            }
        }

        invalidate();
        return true;
    }

    /**
     * Uses pointers 0 and 1; the pointer-down path implies at least two, and the move path checks
     * the count.
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns null unless exactly two pointers are down.
     */
    private static PointF pointerMidpoint(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(x, y);
        }
        return null;
    }


    /**
     * Renders the whole view, including the brush ring when pressed, into a new view-sized bitmap.
     */
    private Bitmap snapshot(View view) {
        snapshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshotBitmap);
        view.draw(canvas);
        return snapshotBitmap;
    }

    /**
     * Recycles the previous snapshot before replacing it, so only one is kept.
     */
    private Bitmap updateSnapshot() {
        if (viewSnapshot != null)
            viewSnapshot.recycle();
        viewSnapshot = snapshot(this);
        return viewSnapshot;
    }

    public void setNeedShowOriginal(boolean bln) {
        showOriginal = bln;
    }

    /**
     * The original replaces both layers while showOriginal is set, allowing a before-and-after
     * comparison.
     */
    public void onDraw(Canvas c) {
        if (showOriginal) {
            if (originBitmap != null && !originBitmap.isRecycled()) {
                DebugLog.log();
                c.drawBitmap(originBitmap, null, bounds, null);
            }

            return;
        }
        // When needRedraw is set, the original is painted onto the overlay before drawing.
        if (this.needRedraw) {
            if (this.overlayCanvas != null && originBitmap != null && !originBitmap.isRecycled()) {
                this.overlayCanvas.drawBitmap(originBitmap, 0.0f, 0.0f, null);
            }
            this.needRedraw = false;
        }
        // The base goes first and the overlay on top, so the brightened image shows only where
        // strokes lowered the overlay's alpha.
        if (this.autoMode) {
            DebugLog.log();
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                c.drawBitmap(baseBitmap, null, bounds, null);
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                c.drawBitmap(overlayBitmap, null, bounds, null);
            }
        } else {
            DebugLog.log();
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                c.drawBitmap(baseBitmap, null, bounds, null);
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                c.drawBitmap(overlayBitmap, null, bounds, null);
            }
        }
        // While a finger is down, a filled dot and an outlined ring of the brush radius mark the
        // touch point.
        if (pressed) {
            c.drawCircle(touchX, touchY, innerRadius, fillPaint);
            c.drawCircle(touchX, touchY, outerRadius, outlinePaint);
        }
    }

    /**
     * Composes the same two layers as onDraw, but at full image resolution into a new bitmap owned
     * by the caller.
     */
    public Bitmap getSaveBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (this.baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
        }
        if (this.overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, null);
        }
        return bitmap;
    }

    /**
     * Fits the image into the view by the smaller ratio and centers it. With a 1080x1600 view and
     * a 2000x2000 image, ratioW 0.54 beats ratioH 0.8, so fitWidth holds and the image becomes
     * 1080x1080 with top 260.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DebugLog.log();
        if (imageWidth <= 0 || imageHeight <= 0)
            return;

        viewLeft = left;
        viewRight = right;
        int w = viewWidth = right - left;
        int h = viewHeight = bottom - top;

        float ratioW = 1.0f * viewWidth / imageWidth;
        float ratioH = 1.0f * viewHeight / imageHeight;

        if (ratioW < ratioH) {
            fitWidth = true;
            displayScale = ratioW;
        } else {
            fitWidth = false;
            displayScale = ratioH;
        }
        int width = (int) (imageWidth * displayScale);
        int height = (int) (imageHeight * displayScale);

        left = (w - width) / 2;
        top = (h - height) / 2;

        // Any pinch zoom or pan is lost here, since bounds is rebuilt on every layout.
        bounds.set(left, top, left + width, top + height);

        if (fitWidth) {
            zoomRatio = 1.0f * bounds.width() / viewWidth;
        } else {
            zoomRatio = 1.0f * bounds.height() / viewHeight;
        }
        // Brush radius in image pixels: outerRadius 60 at zoomRatio 1 and displayScale 0.54 gives
        // 111.
        brightEyesSize = (int) (outerRadius / zoomRatio / displayScale);
    }

    public void setOnBrightEyesTouchListener(OnBrightEyesTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Declares no methods; a registered listener is stored but never called with any event.
     */
    public interface OnBrightEyesTouchListener {
    }
}
