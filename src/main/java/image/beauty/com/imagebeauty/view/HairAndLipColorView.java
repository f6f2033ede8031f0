/*
 * Lets the user brush a colour tint onto parts of a bitmap, with an eraser, a magnifier popup and
 * export of the finished image. loadImage must run first, because onLayout and onTouchEvent both
 * do nothing useful until the image size is known. Touches are mapped from view to image
 * coordinates through imageRect, which onLayout sets. Each stroke is kept in strokes and drawn
 * live into strokeBitmap with brushPaint. On finger up it is added to the mask strokeLayer, and
 * paintBitmap is rebuilt as the tinted image kept only where that mask is opaque. onDraw stacks
 * the image, paintBitmap and the live preview inside imageRect, and a second finger hands pan and
 * zoom to the surrounding GestureFrameLayout.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.base.common.media.DebugLog;
import com.blankj.utilcode.util.ImageUtils;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

import java.util.ArrayList;
import java.util.List;

public class HairAndLipColorView extends View {
    /**
     * Values of mode and of Stroke.mode: 1 records an additive stroke, 2 records an erasing
     * stroke.
     */
    public final int modePaint, modeEraser;

    public int mode = 1;// 当前模式 1画笔模式 0不可以画 2橡皮模式
    /**
     * Holds whichever of measureRectWidth or measureRectHeight ran last, so it is a width or a
     * height depending on call order.
     */
    public int rectSpan;
    Paint circlePaint;
    /**
     * Copy of imageRect taken by resetRect just before getSaveBitmap resizes imageRect to the full
     * image.
     */
    public Rect savedRect;
    public int scaledWidth;
    public BeautyActivity activity;
    /**
     * Set by setLips; when it holds exactly two paths, redrawStrokes restyles additive strokes
     * with setLipsPaint instead of the brush style.
     */
    Path[] lipPaths;
    private int cornerRadius = 20;// 画笔的路径效果
    private boolean canDraw = true;// 是否可以画
    private int drawMode = 0;
    private float radius;// 触摸处圆圈的半径
    /**
     * 手指是否已移动超过阈值
     **/
    private boolean moved;
    private float downX;
    private float downY;
    private boolean showStroke;
    /**
     * 1 while a single finger is down and strokes may grow, 2 after a second finger lands, which
     * hands the touch to pan and zoom.
     */
    private int touchState = 1;
    /**
     * The image as loaded; onDraw shows it alone while showOriginal is set, and the non-camera
     * export restores baseBitmap from it.
     */
    public Bitmap originalBitmap;
    public boolean autoMode;
    private int imageWidth, imageHeight;
    private int originalWidth, originalHeight;
    private Paint brushPaint;
    public Path currentPath;
    /**
     * 画笔宽度
     **/
    private float paintWidth = 36;
    /**
     * Image the strokes sample and tint; brushPaint and teeth paints shade with it, so a stroke
     * shows the photo's own pixels.
     */
    public Bitmap baseBitmap;
    public boolean paintMode = true;
    public boolean magnifierEnabled = true;
    private int magnifierSize;
    private View magnifierView;
    private PopupWindow magnifierPopup;
    private ImageView magnifierImage;
    private Bitmap magnifierBitmap;
    public Bitmap screenshot;
    private int viewWidth, viewHeight;
    private int viewLeft, viewRight;
    private boolean canShowLeft = true, canShowRight = true;
    private Paint bitmapPaint;
    private Rect imageRect;
    private Context context;
    private float blurRadius;
    private BlurMaskFilter blurMaskFilter;
    /**
     * Stroke under the finger; its paint is the same object as the recorded Stroke's paint, so
     * styling one styles both.
     */
    public ActiveStroke currentStroke;
    public int paintColor = 0xF6F9FA;// 上次画笔的颜色
    private Paint colorPaint;
    private int paintAlpha = 255 / 2; // 画笔的透明度
    private Paint compositePaint;
    /**
     * Every recorded stroke in drawing order; redrawStrokes replays the whole list, so order
     * decides which erasures apply to which strokes.
     */
    public List<Stroke> strokes;
    private Paint originalAlphaPaint = new Paint();
    /**
     * Cleared, and redoStep reset, on every new touch down while drawing is allowed, so starting a
     * stroke drops any redo history.
     */
    public List<Stroke> pendingStrokes = null;
    /**
     * Canvas over strokeBitmap, created lazily by drawBrushToLayer and reused until recycle sets
     * it to null.
     */
    public Canvas compositeCanvas = null;
    private OnTouchStrokeListener touchListener;
    public int redoStep = 0;
    /**
     * Shared DST_IN mode: when the mask is drawn over the tinted image with it, only pixels where
     * the mask has alpha are kept.
     */
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private boolean teethWhite = false; // 是否牙齿美白
    private boolean showCircle = false;// 是否画外面的圆圈
    private GestureFrameLayout gestureLayout;
    public int screenWidth;
    private int screenHeight;

    public void setHairAndLipColorGestureView(GestureFrameLayout gestureLayout) {
        this.gestureLayout = gestureLayout;
    }

    public HairAndLipColorView(Context mContext) {
        super(mContext);
        modePaint = 1;
        modeEraser = 2;
        this.context = mContext;
        // Software layer, because BlurMaskFilter on the brush paints is not drawn by
        // hardware-accelerated canvases.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView();
    }

    public HairAndLipColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        modePaint = 1;
        modeEraser = 2;
        this.context = context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView();
    }

    /**
     * 是否显示原始图
     **/
    private boolean showOriginal = false;

    /**
     * paintBitmap is the tinted image masked by strokeLayer, and strokeLayer is the accumulated
     * stroke mask; both are image-sized.
     */
    public Bitmap backupBitmap;
    public Bitmap paintBitmap;
    public Bitmap strokeLayer;
    private Canvas drawCanvas;

    /**
     * 手机像素密度
     */
    private int densityDpi;

    @SuppressWarnings("deprecation")
    private void initView() {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // The context must be a BeautyActivity, since touch handling and redrawStrokes update its
        // buttons and the camera path reads its mainImage.
        activity = (BeautyActivity) context;
        strokes = new ArrayList<>();
        radius = 19;
        circlePaint = new Paint();
        circlePaint.setColor(0xffffffff);// 放大镜的颜色
        circlePaint.setStyle(Paint.Style.STROKE);
        imageRect = new Rect();
        setWillNotDraw(false);
        brushPaint = new Paint();
        initCompositePaint();
        initColorPaint();
        setColorPaintColor(paintColor);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Crop size and popup size are both screenHeight / 6, so the cropped snapshot fills the
        // popup at one-to-one. For example, a 1920 px screen gives 320.
        magnifierSize = screenHeight / 6;
        // 放大镜的UI相关
        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * In drawMode 1 with the camera, the photo is scaled to mainImage's bitmap rect and
     * centred on a canvas the size of mainImage. That makes image coordinates match that
     * view's layout. originalWidth and originalHeight are only set in drawMode 1, and
     * getSaveBitmap reads them there. baseBitmap must be set before updateBrushPaint builds its
     * BitmapShader.
     */
    public final void loadImage(int mode, Bitmap bitmap, boolean isOpenCamera) {
        this.drawMode = mode;
        if (drawMode == 1) {
            if (isOpenCamera) {
                originalBitmap = Bitmap.createBitmap(activity.mainImage.getWidth(),
                        activity.mainImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(originalBitmap);
                Bitmap bit1 = Bitmap.createScaledBitmap(bitmap,
                        Math.round(activity.mainImage.getBitmapRect().width()),
                        Math.round(activity.mainImage.getBitmapRect().height()), true);
                // Centres the scaled photo on the mainImage-sized canvas; for a 1080x1920 view
                // with a 1080x540 bitmap rect, it is drawn at (0, 690).
                cas.drawBitmap(bit1, (activity.mainImage.getWidth() - activity.mainImage.getBitmapRect().width()) / 2f,
                        (activity.mainImage.getHeight() - activity.mainImage.getBitmapRect().height()) / 2f, bitmapPaint);
                baseBitmap = originalBitmap;
                imageWidth = baseBitmap.getWidth();
                imageHeight = baseBitmap.getHeight();
                originalWidth = originalBitmap.getWidth();
                originalHeight = originalBitmap.getHeight();
            } else {
                originalBitmap = bitmap;
                baseBitmap = originalBitmap;
                imageWidth = baseBitmap.getWidth();
                imageHeight = baseBitmap.getHeight();
                originalWidth = originalBitmap.getWidth();
                originalHeight = originalBitmap.getHeight();
            }
        } else {
            originalBitmap = bitmap;
            baseBitmap = originalBitmap;
            imageWidth = baseBitmap.getWidth();
            imageHeight = baseBitmap.getHeight();
        }
        // Images taller than 400 px get an 8 px blur and smaller ones 1 px. blurStrength also
        // enlarges the touch circle radius in onTouchEvent.
        blurRadius = imageHeight > 400 ? 8.0f : 1.0f;
        blurStrength = blurRadius;
        blurMaskFilter = new BlurMaskFilter(blurStrength, BlurMaskFilter.Blur.NORMAL);
        updateBrushPaint();
        setTempPaintColor(paintColor);
        requestLayout();
        invalidate();
    }

    private float blurStrength = 8.0f;

    /**
     * Brush for the live preview. Its BitmapShader paints baseBitmap's pixels along the path, and
     * the colour filter from setTempPaintColor or applyBrushTint tints them.
     */
    private void updateBrushPaint() {
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        brushPaint.setMaskFilter(blurMaskFilter);
        brushPaint.setAlpha(paintAlpha);
        brushPaint.setShader(
                new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    // 显示放大镜
    private void showMagnifier(int x) {
        if (magnifierPopup == null) {
            magnifierPopup = new PopupWindow(magnifierView, screenHeight / 6,
                    screenHeight / 6, false);
            magnifierView.measure(0, 0);
            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.more_dialog_background_big_white);
            magnifierPopup.setBackgroundDrawable(drawable);
        }
        if (magnifierBitmap != null)
            magnifierImage.setImageBitmap(magnifierBitmap);
        magnifierPopup.showAtLocation(((BeautyActivity) context).contentContainer, Gravity.NO_GRAVITY,
                x, 0);
    }

    /**
     * Recycles the previous crop first. It returns null, leaving magnifierBitmap null, when the
     * square would run past the bitmap's right or bottom edge.
     */
    private Bitmap cropMagnifier(Bitmap bitmap, int left, int top, int width, int height) {
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }
        if ((top + height > bitmap.getHeight()) || (left + width > bitmap.getWidth())) {
            return null;
        } else {
            magnifierBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
            return magnifierBitmap;
        }
    }

    /**
     * 应用自动模式
     */
    public final void applyAutoMode() {
        // Auto mode turns off manual drawing until setCanDrawPath(true) and setIsPaintMode restore
        // it.
        if (autoMode) {
            mode = 0;
            canDraw = false;
        }
    }

    /**
     * 是否画笔模式
     */
    public void setIsPaintMode(boolean isPaintMode) {
        this.paintMode = isPaintMode;
        if (paintMode) {// 是画笔模式
            mode = 1;
        } else {// 橡皮模式
            mode = 2;
        }
    }

    /**
     * 返回是否是画笔模式
     */
    public final boolean isMosaicMode() {
        // True only in mode 1. Mode 0 (drawing off) and mode 2 (eraser) both return false, so
        // those touches record eraser strokes.
        return mode == 1;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Releases every bitmap, including baseBitmap and originalBitmap passed in by the caller, so
     * the caller must not use them afterwards. It empties strokes and puts brush alpha, drawing
     * and mode back to their starting values; loadImage is needed again before drawing.
     */
    public final boolean recycle() {
        if (backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (paintBitmap != null) {
            paintBitmap.recycle();
            paintBitmap = null;
        }
        if (strokeLayer != null) {
            strokeLayer.recycle();

            strokeLayer = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (strokes != null) {
            strokes.clear();
        }
        if (currentStroke != null) {
            currentStroke = null;
        }
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        if (compositeCanvas != null) {
            compositeCanvas = null;
        }
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }
        // Calls the int overload below, which sets the brush alpha to 127, not View's float
        // opacity.
        setAlpha(127);
        canDraw = true;
        mode = 1;
        autoMode = false;
        lipPaths = null;
        return true;
    }

    public void setRadius(int radiu) {
        this.radius = radiu;
    }

    private void dismissMagnifier() {// 消失放大镜
        try {
            if (magnifierPopup != null && magnifierPopup.isShowing()) {// 放大镜消失
                canShowLeft = true;
                canShowRight = true;
                magnifierPopup.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private float touchX, touchY;

    /**
     * Each event is handled in two passes. The switch updates UI state (circle, magnifier, tap
     * detection, gesture lock). The if-chain after it builds the stroke in image coordinates from
     * touchX and touchY. It always returns true, so this view consumes every touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int clickType = event.getAction() & MotionEvent.ACTION_MASK;
        switch (clickType) {
            case MotionEvent.ACTION_DOWN:// 当触屏的时候
                touchState = 1;
                unlockGestures();
                downX = event.getX();
                downY = event.getY();
                touchX = event.getX();
                touchY = event.getY();
                showCircle = true;
                if (canDraw) {
                    int txPos = (int) event.getX();
                    int tyPos = (int) event.getY();
                    if (magnifierEnabled) {// 显示放大镜
                        // Snapshot is the view's current rendering, so the magnifier shows the
                        // image together with the strokes already drawn.
                        screenshot = takeSnapshot();
                        int offsetLeft = magnifierSize / 2;
                        int offsetTop = magnifierSize / 2;
                        // Clamps the crop square into the view. With size 320 and viewWidth 1080,
                        // touch x 100 gives 0 and x 1000 gives 760; either way the crop lies fully
                        // inside.
                        int left = txPos - offsetLeft <= 0 ? 0 : viewWidth - (txPos - offsetLeft) <= magnifierSize ? viewWidth - magnifierSize : txPos - offsetLeft;
                        int top = tyPos - offsetTop <= 0 ? 0
                                : viewHeight - (tyPos - offsetTop) <= magnifierSize ? viewHeight - magnifierSize : tyPos - offsetTop;
                        cropMagnifier(screenshot, left, top, magnifierSize, magnifierSize);
                        // A touch in the top-left square of screenHeight / 4 would be covered by a
                        // popup on the left, so it is shown against the right edge.
                        if (txPos < screenHeight / 4
                                && tyPos < screenHeight / 4) {
                            showMagnifier(viewRight - screenHeight / 6);
                        } else {
                            showMagnifier(viewLeft);
                        }
                    }
                    if (pendingStrokes != null) {
                        pendingStrokes.clear();
                    }
                    if (redoStep != 0) {
                        redoStep = 0;
                        activity.redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                        activity.redoButton.setEnabled(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moved = false;
                if (mode != 0) {
                    activity.undoButton.setEnabled(true);
                    activity.undoButton.setImageResource(R.drawable.undo_click);
                }
                // Counts as a tap when both axes moved less than 10 px.
                if (Math.abs(event.getX() - downX) < 10.0f && Math.abs(event.getY() - downY) < 10.0f) {
                    showStroke = true;
                    touchX = event.getX() + 5.0f;
                    touchY = event.getY() + 5.0f;
                } else {
                    showStroke = false;
                }
                showCircle = false;
                dismissMagnifier();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    // Strokes only start growing after the finger leaves a 10 px box around the
                    // down point, so small jitter does not draw.
                    if ((Math.abs(event.getX() - downX) > 10.0F || Math.abs(event.getY() - downY) > 10.0F) && !moved) {
                        moved = true;
                    }
                    if (moved) {
                        showStroke = true;
                        touchX = event.getX();
                        touchY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 触屏的时候(多点触摸下)
                showCircle = false;
                touchState = 2;
                lockGestures();
                dismissMagnifier();
                break;
            case MotionEvent.ACTION_POINTER_UP:// 有某一个点离开的时候
                moved = false;
                break;
            default:
                break;
        }
        int action = event.getAction();
        int x = (int) touchX;
        int y = (int) touchY;
        // Without an image or with drawing off, only the circle and preview state change; no
        // stroke is recorded.
        if (imageWidth <= 0 || imageHeight <= 0 || !canDraw) {
            invalidate();
            return true;
        }
        // Reverses onLayout's fit. With imageRect (0, 690, 1080, 1230) for a 2000x1000 image, the
        // scale is 0.54, and touch (540, 960) maps to image point (1000, 500).
        float scaleX = (float) (imageRect.right - imageRect.left) / imageWidth;
        float scaleY = (float) (imageRect.bottom - imageRect.top) / imageHeight;
        int imgX = (int) ((x - imageRect.left) / scaleX);
        int imgY = (int) ((y - imageRect.top) / scaleY);
        // Created for every event but only used on ACTION_DOWN. There it becomes both the live
        // stroke's paint and the recorded Stroke's paint.
        Paint curPaint = new Paint();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {//多点触摸
            touchState = 2;
            lockGestures();
        } else if (action == MotionEvent.ACTION_DOWN) {
            touchState = 1;
            unlockGestures();
            downX = event.getX();
            downY = event.getY();
            // Two separate paths receive the same points: currentPath is stored in strokes for
            // later replays, and currentStroke.path drives the live preview and compositing.
            currentPath = new Path();
            currentPath.moveTo(imgX, imgY);
            currentStroke = new ActiveStroke(curPaint);
            currentStroke.path.moveTo(imgX, imgY);
            if (teethWhite) {
                currentStroke.paint.setShader(new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                currentStroke.paint.setColorFilter(createTintFilter(paintColor));
                currentStroke.paint.setAlpha(paintAlpha);
            }
            // Equals 1 while imageRect is as onLayout set it, giving a stroke width of paintWidth.
            // For example, 36 with blur 8 gives a circle radius of (36 + 16) / 2 = 26.
            float scaleRatio1 = imageRect.width() * 1.0f / scaledWidth;
            float width = paintWidth / scaleRatio1;
            radius = (paintWidth + blurStrength * 2 * scaleRatio1) / 2;
            originalAlphaPaint.setStrokeWidth(width);
            currentStroke.paint.setStrokeWidth(width);
            brushPaint.setStrokeWidth(width);
            // Eraser strokes get a CLEAR transfer mode, so when they are replayed or composited
            // they cut holes in strokeLayer.
            if (isMosaicMode()) {
                strokes.add(new Stroke(currentPath, curPaint, 1));
                setMosicPaint(currentStroke.paint);
            } else {
                strokes.add(new Stroke(currentPath, curPaint, 2));
                setEraserPaint(currentStroke.paint);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (touchState == 1) {
                if ((Math.abs(event.getX() - downX) > 10.0F || Math.abs(event.getY() - downY) > 10.0F) && !moved) {
                    moved = true;
                }
                if (moved) {
                    if (currentPath != null)
                        currentPath.lineTo(imgX, imgY);
                    if (currentStroke != null)
                        currentStroke.addPoint(imgX, imgY);
                    updateMagnifier(x, y);
                    // Rewrites the preview with the whole path so far, not just the newest
                    // segment.
                    drawBrushToLayer();
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            moved = false;
            if (touchState == 1 && (Math.abs(event.getX() - downX) < 10.0F || Math.abs(event.getY() - downY) < 10.0F)) {
                if (currentPath != null)
                    currentPath.lineTo(imgX, imgY);
                if (currentStroke != null)
                    currentStroke.addPoint(imgX, imgY);
                updateMagnifier(x, y);
                drawBrushToLayer();
            }
            // Teeth strokes skip the mask and are painted straight into paintBitmap at alpha 100
            // using their tinted image shader. onDraw then shows paintBitmap at full opacity.
            if (teethWhite) {
                if (imageWidth > 0 && imageHeight > 0) {
                    if (paintBitmap == null)
                        paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    drawCanvas = new Canvas(paintBitmap);
                    if (currentStroke != null) {
                        currentStroke.paint.setAlpha(100);
                        drawCanvas.drawPath(currentStroke.path, currentStroke.paint);
                    }
                }
            } else {
                compositeLayers();
            }
            // The listener hears only about finished additive or teeth strokes; eraser strokes do
            // not notify it.
            if (touchListener != null && (isMosaicMode() || teethWhite)) {
                touchListener.onStrokeFinished();
            }
            if (isMosaicMode() && !activity.doneIcon.isShown()) {
                activity.doneIcon.setVisibility(View.VISIBLE);
            }
            dismissMagnifier();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            moved = false;
            dismissMagnifier();
        }
        invalidate();
        return true;
    }

    public void setPaintWidth(int i) {
        paintWidth = i;
    }

    /**
     * If an ARGB_8888 bitmap runs out of memory, it retries with ARGB_4444, which uses half the
     * bytes per pixel.
     */
    private static Bitmap snapshotView(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Recycles the previous screenshot before replacing it, so only the newest snapshot is kept.
     */
    private Bitmap takeSnapshot() {// 快照
        if (screenshot != null) {
            screenshot.recycle();
        }
        screenshot = snapshotView(this);
        return screenshot;
    }

    public void setStartMagnifier(boolean pBoolean) {
        this.magnifierEnabled = pBoolean;
    }

    // 设置放大镜的内容
    private void updateMagnifier(int x, int y) {
        if (magnifierEnabled) {
            screenshot = takeSnapshot();
            int offsetLeft = magnifierSize / 2;
            int offsetTop = magnifierSize / 2;
            int left = x - offsetLeft <= 0 ? 0 : viewWidth - (x - offsetLeft) <= magnifierSize ? viewWidth - magnifierSize : x - offsetLeft;
            int top = y - offsetTop <= 0 ? 0 : viewHeight - (y - offsetTop) <= magnifierSize ? viewHeight - magnifierSize : y - offsetTop;
            cropMagnifier(screenshot, left, top, magnifierSize, magnifierSize);
            // The canShowLeft and canShowRight flags make the popup close only once per change of
            // side. That lets showMagnifier reopen it at the new x instead of on every move.
            if (x < screenHeight / 4 && y < screenHeight / 4) {// 放大镜移动到右边
                if (canShowLeft) {
                    canShowLeft = false;
                    canShowRight = true;
                    if (magnifierPopup != null)
                        magnifierPopup.dismiss();
                }
                showMagnifier(viewRight - screenHeight / 6);
            }
            // A touch near the top-right corner moves the popup back to the left edge.
            if (x > viewWidth - screenHeight / 4 && y < screenHeight / 4) {
                if (canShowRight) {
                    canShowRight = false;
                    canShowLeft = true;
                    if (magnifierPopup != null)
                        magnifierPopup.dismiss();
                }
                showMagnifier(viewLeft);
            }
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
    }

    public void setAlpha(int pAlpha) {
        paintAlpha = pAlpha;
    }

    /**
     * Overrides View.getAlpha, so any caller gets the brush alpha on a 0–255 scale rather than the
     * view's opacity.
     */
    @Override
    public float getAlpha() {
        return paintAlpha;
    }

    // 修改画笔效果
    public final void redrawStrokes() {
        if (imageWidth <= 0 || imageHeight <= 0)
            return;
        if (null != paintBitmap)
            paintBitmap.recycle();
        if (null != strokeLayer)
            strokeLayer.recycle();
        try {
            paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            strokeLayer = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // If allocation fails, the old bitmaps are already recycled and the following draws
            // work on them.
            System.gc();
        }
        Canvas strokeCanvas = new Canvas(strokeLayer);
        Paint temPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temPaint.setStyle(Paint.Style.STROKE);
        temPaint.setAntiAlias(true);
        temPaint.setStrokeJoin(Paint.Join.ROUND);
        temPaint.setStrokeCap(Paint.Cap.ROUND);
        temPaint.setPathEffect(new CornerPathEffect(100));
        temPaint.setStrokeWidth(paintWidth);
        if (strokes != null && strokes.size() == 0) {// 删除所有的画笔
            activity.doneIcon.setVisibility(View.GONE);
            activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
            activity.undoButton.setEnabled(false);
            activity.compareButton.setVisibility(View.GONE);
        } else if (strokes != null && strokes.size() > 0) {
            activity.compareButton.setVisibility(View.VISIBLE);
        }
        if (strokes != null && strokes.size() != 0) {
            int strokeCount = strokes.size();
            for (int i = 0; i < strokeCount; i++) {
                Stroke stroke = strokes.get(i);
                int mode = stroke.mode;
                // Additive strokes are restyled on each replay, so changes to blurMaskFilter or
                // cornerRadius apply to older strokes too.
                if (1 == mode) {
                    if (lipPaths != null && lipPaths.length == 2) {
                        setLipsPaint(stroke.paint);
                    } else {
                        Paint paint = stroke.paint;
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAntiAlias(true);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setPathEffect(new CornerPathEffect(cornerRadius));
                        paint.setMaskFilter(blurMaskFilter);
                    }
                    strokeCanvas.drawPath(stroke.path, stroke.paint);
                } else if (2 == mode) {
                    Paint paint = stroke.paint;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new CornerPathEffect(cornerRadius));
                    paint.setMaskFilter(blurMaskFilter);
                    // Erasers clear strokeLayer pixels, removing earlier additive coverage
                    // wherever an erase path passes.
                    paint.setColor(0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    strokeCanvas.drawPath(stroke.path, stroke.paint);
                }
            }
        }
        // Second phase: the canvas switches to paintBitmap, draws the image tinted by colorPaint,
        // and then keeps it only under the mask with DST_IN.
        strokeCanvas.setBitmap(paintBitmap);
        strokeCanvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        strokeCanvas.drawBitmap(baseBitmap, 0, 0, colorPaint);
        // After reset, only anti-aliasing and DST_IN apply to the mask draw.
        temPaint.reset();
        temPaint.setAntiAlias(true);
        temPaint.setXfermode(dstInMode);
        strokeCanvas.drawBitmap(strokeLayer, 0, 0, temPaint);
        temPaint.setXfermode(null);
        strokeCanvas.save();
    }

    /**
     * Tints only the live preview brush; the recorded layers use colorPaint from
     * setColorPaintColor.
     */
    public void setTempPaintColor(int color) {
        ColorMatrixColorFilter filter = createTintFilter(color);
        brushPaint.setColorFilter(filter);
    }

    // 恢复画笔的透明度和颜色滤镜
    public final void applyBrushTint() {
        brushPaint.setAlpha(paintAlpha);
        ColorMatrixColorFilter filter = createTintFilter(paintColor);
        brushPaint.setColorFilter(filter);
    }

    // 画笔不透明并去掉颜色滤镜
    public final void resetBrushTint() {
        brushPaint.setAlpha(255);
        if (baseBitmap != null) {
            brushPaint.setShader(new BitmapShader(baseBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT));
        }
        brushPaint.setColorFilter(null);
    }

    public Bitmap strokeBitmap;

    /**
     * The layer is cleared before each draw so it always holds just the current stroke's full
     * path. onDraw shows it only while showStroke is set.
     */
    private void drawBrushToLayer() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        try {
            if (strokeBitmap == null) {
                strokeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        if (compositeCanvas == null && strokeBitmap != null) {
            compositeCanvas = new Canvas(strokeBitmap);
        }
        if (currentStroke != null && compositeCanvas != null) {
            compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            compositeCanvas.drawPath(currentStroke.path, brushPaint);
        }
    }

    private void initColorPaint() {
        colorPaint = new Paint();
    }

    /**
     * 设置前景色
     */
    public void setColorPaintColor(int pColor) {
        colorPaint.setColorFilter(createTintFilter(pColor));
    }

    private void initCompositePaint() {
        compositePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compositePaint.setAntiAlias(true);
    }

    /**
     * Adds only currentStroke to the existing strokeLayer mask, unlike redrawStrokes, and then
     * rebuilds paintBitmap as the tinted image masked by it. Any exception or out-of-memory error
     * leaves the layers as far as they got.
     */
    public final void compositeLayers() {
        try {
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            if (paintBitmap == null) {
                paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            if (strokeLayer == null) {
                strokeLayer = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            if (drawCanvas == null) {
                drawCanvas = new Canvas();
            }
            drawCanvas.setBitmap(strokeLayer);
            if (currentStroke != null) {
                drawCanvas.drawPath(currentStroke.path, currentStroke.paint);
            }
            drawCanvas.setBitmap(paintBitmap);
            drawCanvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            if (baseBitmap != null) {
                drawCanvas.drawBitmap(baseBitmap, 0, 0, colorPaint);
            }
            compositePaint.setXfermode(dstInMode);
            drawCanvas.drawBitmap(strokeLayer, 0, 0, compositePaint);
            compositePaint.setXfermode(null);
        } catch (Exception e) {

        } catch (OutOfMemoryError error) {

        }
    }

    /**
     * 设置是否牙齿美白
     */
    public void setIsTeethWhite(boolean isTeethWhite) {
        this.teethWhite = isTeethWhite;
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        showCircle = needDrawCircle;
    }

    /**
     * 记录矩形框的高度
     */
    private int measureRectHeight() {
        // Both measure methods overwrite rectSpan with their own result.
        rectSpan = Math.abs(imageRect.bottom - imageRect.top);
        return rectSpan;
    }

    /**
     * 记录矩形框的宽度
     */
    private int measureRectWidth() {
        rectSpan = Math.abs(imageRect.right - imageRect.left);
        return rectSpan;
    }

    /**
     * 将矩形框设置为原大小
     */
    private void resetRect() {
        // Makes imageRect the full image at the origin, so draw() into a canvas of that size
        // renders at native resolution. imageRect is not restored afterwards.
        savedRect = new Rect(imageRect);
        imageRect.set(0, 0, imageWidth, imageHeight);
    }

    /**
     * 设置是否显示原始图
     */
    public void setNeedShowOriginal(boolean flag) {
        showOriginal = flag;
    }

    public void setAuto(boolean isAuto) {
        autoMode = isAuto;
    }

    /**
     * 设置是否可以画图
     */
    public void setCanDrawPath(boolean isCan) {
        canDraw = isCan;
        if (!isCan) {
            mode = 0;
        }
    }

    /**
     * 设置嘴唇路径
     */
    public void setLips(Path[] paths) {
        try {
            lipPaths = paths;
            strokes.clear();
            Paint paint = new Paint();
            setLipsPaint(paint);
            paint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));
            for (int i = 0; i < paths.length; i++) {
                Path path = paths[i];
                strokes.add(new Stroke(path, paint, 1));
            }
            if (imageWidth <= 0 || imageHeight <= 0)
                return;
            if (paintBitmap == null) {
                paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            if (strokeLayer == null) {
                strokeLayer = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            drawCanvas = new Canvas(strokeLayer);
            if (strokes != null && strokes.size() != 0) {
                int strokeCount = strokes.size();
                for (int i = 0; i < strokeCount; i++) {
                    Stroke stroke = strokes.get(i);
                    if (stroke != null) {
                        drawCanvas.drawPath(stroke.path, stroke.paint);
                    }
                }
            }
            drawCanvas.setBitmap(paintBitmap);
            drawCanvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            if (baseBitmap != null) {
                drawCanvas.drawBitmap(baseBitmap, 0, 0, colorPaint);
            }
            compositePaint.setXfermode(dstInMode);
            drawCanvas.drawBitmap(strokeLayer, 0, 0, compositePaint);
            compositePaint.setXfermode(null);
        } catch (Exception e) {

        } catch (OutOfMemoryError error) {

        }
    }

    /**
     * Leaves style untouched, so a fresh Paint stays in the default fill style and fills the lip
     * shapes rather than outlining them.
     */
    private void setLipsPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setAlpha(200);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showOriginal) {
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                DebugLog.log();
                canvas.drawBitmap(originalBitmap, null, imageRect, bitmapPaint);
            }
            return;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, null, imageRect, bitmapPaint);
        }
        if (paintBitmap != null
                && !paintBitmap.isRecycled()) {
            if (teethWhite) {
                canvas.drawBitmap(paintBitmap, null, imageRect, bitmapPaint);
            } else {
                originalAlphaPaint.setAlpha(paintAlpha);
                canvas.drawBitmap(paintBitmap, null, imageRect, originalAlphaPaint);
            }
        }
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            if (showStroke) {
                canvas.drawBitmap(strokeBitmap, null, imageRect, bitmapPaint);
            }
        }
        if (canDraw && showCircle) {// 是否画光圈
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
        }
    }

    /**
     * 获取保存的图片
     */
    public Bitmap getSaveBitmap() {
        if (drawMode == 1) {
            imageWidth = originalWidth;
            imageHeight = originalHeight;
            resetRect();
            Bitmap bitmap = Bitmap.createBitmap(measureRectWidth(), measureRectHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas cas = new Canvas(bitmap);
            draw(cas);
            int w = measureRectWidth();
            int h = measureRectHeight();
            Bitmap bit = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
            float raw = activity.mainImage.getBitmapRect().width();// 获取原图宽度
            float rah = activity.mainImage.getBitmapRect().height();// 获取原图高度
            RectF des = null;
            Canvas cas1 = new Canvas(bit);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // Portrait source: crops the band that mainImage's bitmap occupies inside the
            // letterboxed canvas. For example, with raw 1000, rah 1500, w 1080 and h 1920, the
            // ratio is 1.5 and dstheight is 1280, which is more than w. Since h is more than rah,
            // the band is (0, 210, 1080, 1710).
            if (rah > raw) {
                // When dstheight is at most w, the band is a centred vertical strip. For example,
                // raw 1000, rah 2000, w 1080 and h 1920 give ratio 2 and dstheight 960, so the
                // strip is (60, 0, 1020, 1920).
                float ratio = rah * 1.0f / raw * 1.0f;
                int dstheight = Math.round(h * 1.0f / ratio);
                if (dstheight > w) {
                    if (h > rah) {
                        float top = (h - rah) / 2.0f;
                        float bottom = rah + top;
                        des = new RectF(0, top, w, bottom);
                    } else {
                        des = new RectF(0, 0, w, h);
                    }
                } else {
                    int left = (w - dstheight) / 2;
                    int right = left + dstheight;
                    des = new RectF(left, 0, right, h);
                }
                cas1.drawBitmap(bitmap, null, des, paint);
            } else if (rah < raw) {
                // Landscape source takes a centred horizontal band. For example, raw 1000, rah
                // 500, w 1080 and h 1920 give ratio 2 and dstheight 540, so the band is (0, 690,
                // 1080, 1230).
                float ratio = raw * 1.0f / rah * 1.0f;
                int dstheight = Math.round(w * 1.0f / ratio);
                int top = (h - dstheight) / 2;
                int bottom = top + dstheight;
                des = new RectF(0, top, w, bottom);
                cas1.drawBitmap(bitmap, null, des, paint);
            } else {// 正方形
                int top = (h - w) / 2;
                int bottom = top + w;
                des = new RectF(0, top, w, bottom);
                cas1.drawBitmap(bitmap, null, des, paint);
            }
            // The result is the band cut from the full render, bitmap, by ImageUtils.clip, using
            // des rounded to whole pixels.
            bit = ImageUtils.clip(bitmap, Math.round(des.left),
                    Math.round(des.top), Math.round(des.width()),
                    Math.round(des.height()));
            return bit;
        } else {
            baseBitmap = originalBitmap;
            imageWidth = baseBitmap.getWidth();
            imageHeight = baseBitmap.getHeight();
            resetRect();
            Bitmap bitmap = Bitmap.createBitmap(measureRectWidth(), measureRectHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas cas = new Canvas(bitmap);
            draw(cas);
            return bitmap;
        }
    }

    public float scale;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        viewLeft = left;
        viewRight = right;
        int widthMinusPadding = right - left;
        int heightMinusPadding = bottom - top;
        viewWidth = widthMinusPadding;
        viewHeight = heightMinusPadding;
        float scaleWidth = (float) viewWidth / imageWidth;
        float scaleHeight = (float) viewHeight / imageHeight;
        float localScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        scale = localScale;
        int newImageWidth = (int) (imageWidth * localScale);
        int newImageHeight = (int) (imageHeight * localScale);
        int offsetX = (widthMinusPadding - newImageWidth) / 2;
        int offsetY = (heightMinusPadding - newImageHeight) / 2;
        scaledWidth = newImageWidth;
        imageRect.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + newImageHeight);
    }

    private void setMosicPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setMaskFilter(blurMaskFilter);
    }

    private void setEraserPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        paint.setMaskFilter(blurMaskFilter);
        paint.setColor(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Builds a tint from colour c. Every channel first becomes the sum R+G+B, weighted by c's
     * fully saturated hue, and is then desaturated to c's saturation. It is then scaled by twice
     * c's average brightness over 255. For 0xFF0000: the hue gives red only, saturation 1 changes
     * nothing, and a = 85 / 255 × 2 ≈ 0.67, so a grey pixel of 100 becomes red min(300 × 0.67,
     * 255) = 200.
     */
    private static ColorMatrixColorFilter createTintFilter(int c) {
        float a = averageBrightness(c) / 255f * 2f;

        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);

        int redColor = Color.HSVToColor(new float[]{hsv[0], 1, 1});

        float r = ((redColor >> 16) & 0xff) / 255f;
        float g = ((redColor >> 8) & 0xff) / 255f;
        float b = ((redColor) & 0xff) / 255f;

        ColorMatrix hue = new ColorMatrix(new float[]

                {r, r, r, 0, 0, g, g, g, 0, 0, b, b, b, 0, 0, 0, 0, 0, 1, 0});

        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(hsv[1]);
        hue.postConcat(sat);

        ColorMatrix scale = new ColorMatrix(new float[]{a, 0, 0, 0, 0, 0, a,
                0, 0, 0, 0, 0, a, 0, 0, 0, 0, 0, 1, 0});
        hue.postConcat(scale);
        return new ColorMatrixColorFilter(hue);
    }

    private static int averageBrightness(int c) {
        // Averages the low 24 bits as three bytes, ignoring alpha. For example, 0xFF0000 gives 255
        // / 3 = 85.
        return ((c & 0xff) + ((c >> 8) & 0xff) + ((c >> 16) & 0xff)) / 3;
    }

    public void setOnFingerTouchListener(OnTouchStrokeListener listener) {
        this.touchListener = listener;
    }

    /**
     * Notified on finger up after an additive or teeth stroke is committed.
     */
    public interface OnTouchStrokeListener {
        void onStrokeFinished();
    }

    /**
     * Live stroke: its path grows with every move, and its paint is shared with the matching entry
     * in strokes.
     */
    public final class ActiveStroke {
        public Path path;
        public Paint paint;

        public ActiveStroke(Paint bPaint) {
            this.paint = bPaint;
            this.path = new Path();
        }

        public final void addPoint(float x, float y) {
            path.lineTo(x, y);
        }
    }

    /**
     * Recorded stroke for replay; mode 1 adds to the mask and mode 2 clears it.
     */
    public final class Stroke {
        public Path path;
        public Paint paint;
        public int mode;

        public Stroke(Path bPath, Paint bPaint, int cMode) {
            this.path = bPath;
            this.paint = bPaint;
            this.mode = cMode;
        }
    }

    /**
     * Runs when a second finger lands. It lets the gesture layout pan and zoom, up to an overzoom
     * factor of 2, with bounds off, rotation off and double-tap zoom off.
     */
    private void lockGestures() {
        Settings beautySettings = gestureLayout.getController().getSettings();
        Settings settings = beautySettings.enableGestures();
        settings.setDoubleTapZoom(-1f);
        settings.setPanEnabled(true);
        settings.setZoomEnabled(true);
        settings.setRotationEnabled(false);
        settings.disableBounds().setOverzoomFactor(2f);
    }

    /**
     * Runs on each single-finger down so the gesture layout stops panning and zooming and the
     * finger draws instead. It leaves gestures enabled, so calling lockGestures again only needs
     * to turn pan and zoom back on.
     */
    private void unlockGestures() {
        Settings settings = gestureLayout.getController().getSettings();
        settings.setPanEnabled(false);
        settings.setZoomEnabled(false);
        settings.setRotationEnabled(false);

    }
}
