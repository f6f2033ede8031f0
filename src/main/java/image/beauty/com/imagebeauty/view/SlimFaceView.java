/*
 * Displays a photo fitted inside the view and lets the user reshape it by warping a mesh of grid
 * vertices laid over the bitmap. A single-finger drag records its start and end in bitmap pixels.
 * On release, a background thread saves the current mesh to a capped history, pushes vertices near
 * the start point along the drag, draws the bitmap through the mesh and posts the result to the
 * activity's UI handler. warpImage does the same automatically between two face points. While
 * dragging, a popup magnifier shows a crop of the view's own rendering; a second finger hands
 * control to the surrounding gesture layout for pan and zoom.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.base.common.media.DebugLog;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.makeup.ImageWarper;

import java.util.ArrayList;

public class SlimFaceView extends View {

    /**
     * The unwarped image that manual strokes draw through the mesh. onDraw also shows it when no
     * result exists or when the original is requested.
     */
    public Bitmap sourceBitmap;
    /**
     * Latest warped output; onDraw prefers it over sourceBitmap, and getSaveBitmap returns a copy
     * of it.
     */
    public Bitmap resultBitmap;
    public Bitmap snapshotBitmap;
    private Bitmap magnifierBitmap;
    /**
     * Base grid of (gridColumns+1)*(gridRows+1) vertices, stored row by row as interleaved x,y
     * pairs in bitmap pixels. warpImage and the first manual stroke copy it instead of changing
     * it.
     */
    public float[] meshVertices;
    /**
     * Mesh that manual strokes keep deforming. It is created from meshVertices on the first
     * stroke, so each later stroke builds on all earlier ones.
     */
    public float[] workingMesh;
    /**
     * Mesh copies taken before each stroke, at most 10, dropping the oldest first. While this list
     * is null, nothing is recorded.
     */
    public ArrayList<float[]> meshHistory;

    public Canvas resultCanvas;
    private Paint bitmapPaint;
    private GestureFrameLayout gestureLayout;

    private ImageView magnifierImage;
    private PopupWindow magnifierPopup;
    private View magnifierView;
    private Rect imageRect;
    public PaintFlagsDrawFilter drawFilter;

    /**
     * Edge in pixels of the square area cropped for the magnifier; it is one sixth of the display
     * height, the same as the popup's edge.
     */
    private int magnifierSize;
    /**
     * Warp radius for manual strokes, default 80. The mesh uses it in bitmap pixels, while the
     * guide circle draws it in view pixels.
     */
    private int brushRadius;
    public int bitmapWidth;
    public int bitmapHeight;
    public int screenWidth;
    private int screenHeight;

    private float startX, startY;
    private float lastX, lastY;
    private float touchX, touchY;
    private float mappedTouchX, mappedTouchY;
    private float mappedStartX, mappedStartY;

    private int meshPointCount;
    public int gridColumns = ImageWarper.gridWidth;
    public int gridRows = ImageWarper.gridHeight;
    private boolean needShowOriginalBitmap = false;
    /**
     * When true, touches also capture a snapshot and show the magnifier.
     */
    public boolean isManualSetManualR = true;
    /**
     * True while automatic slimming is active; onTouchEvent draws manual strokes only when this is
     * false.
     */
    private boolean slimEnabled = true;
    /**
     * Record which side the magnifier was last moved to, so it is dismissed only on a change of
     * side; hideMagnifier resets both.
     */
    private boolean showLeftMagnifier = true;
    private boolean showRightMagnifier = true;
    private OnStepChangeListener stepChangeListener;
    /**
     * Cleared when a second finger lands, so the stroke in progress is not applied on release.
     */
    private boolean isOneTouch = true;

    /**
     * 1 after a single finger went down, 2 once another finger was added; moves are drawn only in
     * state 1.
     */
    private int touchState = 1;
    private Context context;


    private Paint circlePaint;
    private boolean hasDragged;

    private int viewWidth;
    private int viewHeight;
    public BeautyActivity activity;
    /**
     * Left and right edges from the last layout, used as the popup's x position.
     */
    private int rightEnd;
    private int leftEnd;

    public void setSlimFaceGestureView(GestureFrameLayout gestureLayout) {
        this.gestureLayout = gestureLayout;
    }

    public interface OnStepChangeListener {
    }

    public SlimFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SlimFaceView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * Sizes meshVertices once from the grid dimensions, so gridColumns and gridRows must not
     * change later without reallocating the array.
     */
    private void init() {
        // The hosting context is cast to BeautyActivity, so the cast throws if the view is created
        // in any other context.
        activity = (BeautyActivity) this.context;
        imageRect = new Rect();
        brushRadius = 80;
        drawFilter = new PaintFlagsDrawFilter(0, 3);
        meshPointCount = (gridColumns + 1) * (gridRows + 1);
        meshVertices = new float[2 * meshPointCount];

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(10.0F);
        circlePaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        display.getMetrics(displayMetrics);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Despite the local names, this.screenWidth receives the display width and
        // this.screenHeight the display height.
        int screenHeight = display.getWidth();
        int screenWidth = display.getHeight();
        this.screenWidth = screenHeight;
        this.screenHeight = screenWidth;
        // This local holds the display height, so magnifierSize equals screenHeight / 6.
        magnifierSize = screenWidth / 6;

        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
        bitmapPaint = new Paint(1);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    private int touchPixelX;
    private int touchPixelY;

    /**
     * Spaces the vertices evenly over the bitmap, so vertex k of row i sits at
     * (k*width/gridColumns, i*height/gridRows). With 2 columns, 1 row and a 100x50 bitmap, the
     * array becomes 0,0, 50,0, 100,0, 0,50, 50,50, 100,50. It must run before any warp, because
     * meshVertices starts out all zero.
     */
    public final void resetMeshPoints(Bitmap bitmap) {
        float height = bitmap.getHeight();
        float width = bitmap.getWidth();
        int j = 0;
        for (int i = 0; i < this.gridRows + 1; i++) {
            float f = i * height / this.gridRows;
            for (int k = 0; k < this.gridColumns + 1; k++) {
                float f2 = k * width / this.gridColumns;
                float[] fArr = this.meshVertices;
                int i2 = j * 2;
                fArr[i2] = f2;
                fArr[i2 + 1] = f;
                j++;
            }
        }
    }

    private FacePoint startPoint, endPoint;

    /**
     * warpImage reads both points, so they must be set before it is called.
     */
    public final void setFacePoints(FacePoint startPoint, FacePoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Starts from a fresh copy of meshVertices, so repeated calls with different pixelCount values
     * do not compound. Exceptions are swallowed, leaving resultBitmap at whatever stage was
     * reached.
     */
    public final void warpImage(Bitmap originalBitmap, int pixelCount) {
        try {
            float[] meshCopy = this.meshVertices.clone();
            if (this.resultBitmap != null) {
                this.resultBitmap.recycle();
            }
            this.resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            this.resultCanvas = new Canvas(this.resultBitmap);
            this.resultCanvas.setDrawFilter(this.drawFilter);

            // The first pass moves vertices near the start point toward the end point. The second
            // pass, applied to the already moved mesh, moves vertices near the end point back
            // toward the start, so the two areas are pulled together; pixelCount is the radius of
            // each pass.
            deformMeshAlong(startPoint, endPoint, pixelCount, meshCopy);
            deformMeshAlong(endPoint, startPoint, pixelCount, meshCopy);
            this.resultCanvas.drawBitmapMesh(originalBitmap, this.gridColumns, this.gridRows, meshCopy, 0, null, 0, null);
            this.resultCanvas.setBitmap(this.resultBitmap);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the given bitmap as the result; getSaveBitmap later rescales it to bitmapWidth x
     * bitmapHeight.
     */
    public void setAutoBitmap(Bitmap bitmap) {
        this.resultBitmap = bitmap;
    }

    /**
     * Passing true turns off manual drawing in onTouchEvent.
     */
    public void setIsAuto(boolean z) {
        this.slimEnabled = z;
    }

    /**
     * Runs on the worker thread that onTouchEvent starts. It deforms workingMesh in place, so
     * strokes accumulate, then draws sourceBitmap through that mesh into a new bitmap-sized image.
     * If anything throws, it returns sourceBitmap unchanged.
     */
    private Bitmap renderWarp(float start_x, float start_y, float touch_x, float touch_y, int pixelCount) {
        try {
            if (this.workingMesh == null) {
                this.workingMesh = this.meshVertices.clone();
            }
            Bitmap bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            this.resultCanvas = new Canvas(bitmap);
            this.resultCanvas.setDrawFilter(this.drawFilter);
            deformMesh(start_x, start_y, touch_x, touch_y, pixelCount, this.workingMesh, false);
            this.resultCanvas.drawBitmapMesh(this.sourceBitmap, this.gridColumns, this.gridRows, this.workingMesh, 0, null, 0, null);
            this.resultCanvas.setBitmap(bitmap);
            return bitmap;
        } catch (Exception ignored) {
        }
        return this.sourceBitmap;
    }


    /**
     * Builds the popup once and reuses it. i is the x offset passed to showAtLocation with gravity
     * 0 and y 0, so the popup sits along the top edge.
     */
    private void showMagnifier(int i) {
        if (this.magnifierPopup == null) {
            this.magnifierPopup = new PopupWindow(this.magnifierView, this.screenHeight / 6, this.screenHeight / 6, false);
            this.magnifierView.measure(0, 0);
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
            this.magnifierPopup.setBackgroundDrawable(drawable);
        }
        if (this.magnifierBitmap != null) {
            this.magnifierImage.setImageBitmap(this.magnifierBitmap);
        }
        this.magnifierPopup.showAtLocation(((BeautyActivity) this.context).rootLayout, 0, i, 0);
    }


    /**
     * Acts only on a showing popup; resetting both side flags means the next corner touch always
     * repositions it.
     */
    private void hideMagnifier() {
        try {
            if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
                this.showLeftMagnifier = true;
                this.showRightMagnifier = true;
                this.magnifierPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Recycles the previous crop before checking bounds, so an out-of-range request returns null
     * and leaves magnifierBitmap null. Callers clamp x and y to at least 0.
     */
    private Bitmap cropMagnifier(Bitmap bitmap, int x, int y, int width, int height) {
        if (this.magnifierBitmap != null) {
            this.magnifierBitmap.recycle();
            this.magnifierBitmap = null;
        }
        if (y + height > bitmap.getHeight() || x + width > bitmap.getWidth()) {
            return null;
        }
        this.magnifierBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        return this.magnifierBitmap;
    }

    /**
     * Renders the whole view, including the guide line and circles from onDraw, into a view-sized
     * bitmap for the magnifier to crop; the previous snapshot is recycled first.
     */
    private Bitmap captureSnapshot() {
        if (this.snapshotBitmap != null) {
            this.snapshotBitmap.recycle();
        }
        Bitmap createBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(createBitmap));
        this.snapshotBitmap = createBitmap;
        return this.snapshotBitmap;
    }

    public void setNeedShowOriginal(boolean z) {
        needShowOriginalBitmap = z;
    }

    private boolean isLineVisible;
    private boolean isCircleVisible;

    /**
     * Scales the image into imageRect from onLayout. When the original is requested, only
     * sourceBitmap is drawn and the guide overlays are skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.needShowOriginalBitmap) {
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                DebugLog.log();
                canvas.drawBitmap(this.sourceBitmap, null, this.imageRect, this.bitmapPaint);
            }
            return;
        } else if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            canvas.drawBitmap(this.resultBitmap, null, this.imageRect, this.bitmapPaint);
        } else if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            canvas.drawBitmap(this.sourceBitmap, null, this.imageRect, this.bitmapPaint);
        }
        // The line joins the touch-down point to the last move point.
        if (this.isLineVisible) {
            canvas.drawLine(this.touchX, this.touchY, this.lastX, this.lastY, this.circlePaint);
        }
        if (this.isCircleVisible) {
            // The full-radius circle stays at the touch-down point, and the half-radius one
            // follows the finger.
            canvas.drawCircle(this.touchX, this.touchY, this.brushRadius, this.circlePaint);
            canvas.drawCircle(this.touchPixelX, this.touchPixelY, this.brushRadius / 2, this.circlePaint);
        }
    }

    /**
     * Sets the radius used both for deforming the mesh and for the guide circle.
     */
    public void setManualR(int i) {
        this.brushRadius = i;
    }

    /**
     * Consumes every event and redraws. scaleX and scaleY are displayed size over bitmap size, so
     * a view point maps to bitmap ((x - left)/scaleX, (y - top)/scaleY). For example, a
     * 2000-pixel-wide bitmap shown 1000 pixels wide from left 40 gives scaleX 0.5, and a touch at
     * x 540 maps to bitmap x 1000.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        float scaleX = 1.0F;
        float scaleY = 1.0F;
        try {
            int bitmapWidth = this.imageRect.right - this.imageRect.left;
            int bitmapHeight = this.imageRect.bottom - this.imageRect.top;
            scaleX = (float) bitmapWidth / this.bitmapWidth;
            scaleY = (float) bitmapHeight / this.bitmapHeight;
        } catch (Exception ignored) {
        }
        // The masked actions handled are 0 down, 1 up, 2 move, 5 another finger down and 6 a
        // finger up.
        int action = motionEvent.getAction() & 255;
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 5) {
                        if (action == 6) {
                            this.hasDragged = false;
                        }
                    } else {
                        // A second finger returns pan and zoom to the gesture layout, with
                        // rotation off and double-tap zoom off. It also hides the overlays and
                        // magnifier and marks the stroke so it is not applied on release.
                        this.touchState = 2;
                        Settings settings = this.gestureLayout.getController().getSettings().enableGestures();
                        settings.setDoubleTapZoom(-1.0f);
                        settings.setPanEnabled(true);
                        settings.setZoomEnabled(true);
                        settings.setRotationEnabled(false);
                        settings.disableBounds().setOverzoomFactor(2.0f);
                        this.isCircleVisible = false;
                        this.isOneTouch = false;
                        this.isLineVisible = false;
                        hideMagnifier();
                    }
                } else if (this.touchState == 1) {
                    // A drag begins once the finger has moved more than 10 pixels from the down
                    // point on either axis, and stays flagged until a finger lifts.
                    if (Math.abs(motionEvent.getX() - this.startX) > 10.0f || Math.abs(motionEvent.getY() - this.startY) > 10.0f) {
                        if (!this.hasDragged) {
                            this.hasDragged = true;
                        }
                    }
                    if (this.hasDragged && !this.slimEnabled & this.isOneTouch) {
                        int i = (int) x;
                        int i2 = (int) y;
                        if (this.isManualSetManualR) {
                            captureSnapshot();
                            // The crop origin is the finger position minus half the magnifier
                            // size, clamped into [0, viewWidth - magnifierSize]. With size 300,
                            // width 1080 and the finger at 1000, the origin is 850; that leaves
                            // 230, which is at most 300, so it moves to 780.
                            int halfSize = i - (this.magnifierSize / 2);
                            if (halfSize <= 0) {
                                halfSize = 0;
                            } else if (this.viewWidth - halfSize <= this.magnifierSize) {
                                halfSize = this.viewWidth - this.magnifierSize;
                            }
                            int halfSize2 = i2 - (this.magnifierSize / 2);
                            if (halfSize2 <= 0) {
                                halfSize2 = 0;
                            } else if (this.viewHeight - halfSize2 <= this.magnifierSize) {
                                halfSize2 = this.viewHeight - this.magnifierSize;
                            }
                            cropMagnifier(this.snapshotBitmap, halfSize, halfSize2, this.magnifierSize, this.magnifierSize);
                            // Touch in the top-left corner: move the magnifier to the right side
                            if (i < this.screenHeight / 4 && i2 < this.screenHeight / 4) {
                                // Dismissing on a change of side lets the next showAtLocation
                                // place the popup afresh, because showAtLocation does not move a
                                // popup that is already showing. The corner zone is a square one
                                // quarter of the display height on each side.
                                if (this.showLeftMagnifier) {
                                    this.showLeftMagnifier = false;
                                    this.showRightMagnifier = true;
                                    if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
                                        this.magnifierPopup.dismiss();
                                    }
                                }
                                showMagnifier(this.rightEnd - (this.screenHeight / 6));
                            }
                            // Touch in the top-right corner: move the magnifier to the left side
                            if (i > this.viewWidth - (this.screenHeight / 4) && i2 < this.screenHeight / 4) {
                                if (this.showRightMagnifier) {
                                    this.showRightMagnifier = false;
                                    this.showLeftMagnifier = true;
                                    if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
                                        this.magnifierPopup.dismiss();
                                    }
                                }
                                showMagnifier(this.leftEnd);
                            }
                            this.magnifierImage.setImageBitmap(this.magnifierBitmap);
                        }
                        // touchX and touchY stay at the down point; only the moving end of the
                        // guide is updated.
                        this.touchPixelX = i;
                        this.touchPixelY = i2;
                        this.lastX = x;
                        this.lastY = y;
                        this.isLineVisible = true;
                    }
                }
            } else {
                this.hasDragged = false;
                if (!this.slimEnabled & this.isOneTouch) {
                    this.isCircleVisible = false;
                    this.isLineVisible = false;
                    this.activity.loadingDialog.show();
                    this.activity.loadingDialog.setCancelable(false);
                    // The release point, truncated to whole bitmap pixels, becomes the stroke's
                    // end. A release without movement still records history and renders, but its
                    // zero offset leaves the mesh unchanged.
                    this.mappedTouchX = (int) ((x - this.imageRect.left) / scaleX);
                    this.mappedTouchY = (int) ((y - this.imageRect.top) / scaleY);

                    // Warping runs off the UI thread, and the result is posted to the activity's
                    // uiHandler as message 1 instead of being set here.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            if (meshHistory != null) {
                                // Removing the oldest entry before adding one keeps the history at
                                // no more than 10 entries. The entry is the mesh before this
                                // stroke, which is the base grid if no stroke has been made yet.
                                if (meshHistory.size() >= 10) {
                                    meshHistory.remove(0);
                                }
                                if (workingMesh == null) {
                                    meshHistory.add(meshVertices.clone());
                                } else {
                                    meshHistory.add(workingMesh.clone());
                                }
                            }
                            Bitmap warpedBitmap = renderWarp(mappedStartX, mappedStartY, mappedTouchX, mappedTouchY, brushRadius);
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = warpedBitmap;
                            activity.uiHandler.sendMessage(message);
                        }
                    }).start();

                    this.activity.undoButton.setImageResource(R.drawable.undo_click);
                    this.activity.undoButton.setEnabled(true);
                    this.activity.doneIcon.setVisibility(View.VISIBLE);
                    hideMagnifier();
                }
            }
        } else {
            // In manual mode, the gesture layout's pan and zoom are turned off so one finger draws
            // instead of moving the image.
            this.touchState = 1;
            if (!this.slimEnabled) {
                Settings settings = gestureLayout.getController().getSettings();
                settings.setPanEnabled(false);
                settings.setZoomEnabled(false);
                settings.setRotationEnabled(false);
                this.startX = motionEvent.getX();
                this.startY = motionEvent.getY();
                this.isCircleVisible = true;
                this.isOneTouch = true;
                this.touchX = x;
                this.touchY = y;
                // The int casts truncate the start point to whole bitmap pixels.
                this.mappedStartX = (int) ((x - this.imageRect.left) / scaleX);
                this.mappedStartY = (int) ((y - this.imageRect.top) / scaleY);
                this.touchPixelX = (int) x;
                this.touchPixelY = (int) y;
                try {
                    if (this.isManualSetManualR) {
                        captureSnapshot();

                        int halfSize = this.touchPixelX - (this.magnifierSize / 2);
                        if (halfSize <= 0) {
                            halfSize = 0;
                        } else if (this.viewWidth - halfSize <= this.magnifierSize) {
                            halfSize = this.viewWidth - this.magnifierSize;
                        }

                        int halfSize2 = this.touchPixelY - (this.magnifierSize / 2);
                        if (halfSize2 <= 0) {
                            halfSize2 = 0;
                        } else if (this.viewHeight - halfSize2 <= this.magnifierSize) {
                            halfSize2 = this.viewHeight - this.magnifierSize;
                        }

                        cropMagnifier(this.snapshotBitmap, halfSize, halfSize2, this.magnifierSize, this.magnifierSize);
                        // On touch-down, the magnifier goes right only for the top-left zone and
                        // left otherwise; the side flags are not updated here.
                        if (this.touchPixelX < this.screenHeight / 4 && this.touchPixelY < this.screenHeight / 4) {
                            showMagnifier(this.rightEnd - (this.screenHeight / 6));
                        } else {
                            showMagnifier(this.leftEnd);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * Fits the bitmap inside the view, keeping its aspect ratio, and centres it. For a 1080x1500
     * view and a 2000x1000 bitmap the scales are 0.54 and 1.5; the smaller one gives 1080x540
     * placed at left 0, top 480. Until bitmapWidth and bitmapHeight are set, imageRect stays
     * empty.
     */
    @Override
    protected void onLayout(boolean z, int l, int i2, int r, int i4) {
        if (this.bitmapWidth > 0 && this.bitmapHeight > 0) {
            this.leftEnd = l;
            this.rightEnd = r;

            int width = r - l;
            int height = i4 - i2;

            this.viewWidth = width;
            this.viewHeight = height;

            float widthScale = (float) this.viewWidth / this.bitmapWidth;
            float heightScale = (float) this.viewHeight / this.bitmapHeight;
            float scale = widthScale < heightScale ? widthScale : heightScale;

            int scaledWidth = (int) (this.bitmapWidth * scale);
            int scaledHeight = (int) (this.bitmapHeight * scale);

            int left = (width - scaledWidth) / 2;
            int top = (height - scaledHeight) / 2;

            this.imageRect.set(left, top, left + scaledWidth, top + scaledHeight);
        }
    }

    /**
     * Returns a new mutable bitmap taken from the warped result if there is one, otherwise from
     * the original, and null if neither is set. Scaling brings any result, including one set
     * through setAutoBitmap, to bitmapWidth x bitmapHeight.
     */
    public Bitmap getSaveBitmap() {
        if (this.resultBitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.resultBitmap, this.bitmapWidth, this.bitmapHeight, true);
            return scaledBitmap.copy(scaledBitmap.getConfig(), true);
        } else if (this.sourceBitmap != null) {
            return this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
        } else {
            return null;
        }
    }

    /**
     * Uses the automatic mode of deformMesh, where the strength equals the segment length.
     */
    private void deformMeshAlong(FacePoint firstPoint, FacePoint secondPoint, int r, float[] meshPoints) {
        deformMesh((float) firstPoint.x, (float) firstPoint.y, (float) secondPoint.x, (float) secondPoint.y, r, meshPoints, true);
    }

    /**
     * Moves each vertex closer than r to the first point by (second - first) times
     * ((r²-d²)/(r²-d²+s²))², where d is the vertex's distance and s the strength. The factor falls
     * to 0 at the radius and stays below 1, so the warped area blends into the rest. meshPoints
     * must hold at least meshPointCount pairs.
     */
    private void deformMesh(float firstX, float firstY, float secondX, float secondY, int r, float[] meshPoints, boolean flag) {
        // 计算沿该线段的偏移值和强度
        float xOffset = secondX - firstX;
        float yOffset = secondY - firstY;
        float strength = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float strengthFactor;
        // In automatic mode, with r 100 and a 50-pixel segment, a vertex at the first point gets
        // (10000/12500)² = 0.64 and moves 32 pixels.
        if (flag) {
            strengthFactor = strength;
        } else {
            // For manual strokes, s is 500 minus the stroke length, clamped into [250, 300]: a
            // 100-pixel stroke gives 300 and a 300-pixel stroke gives 250.
            strengthFactor = 500.0F - strength;
            if (strengthFactor <= 250.0F) {
                strengthFactor = 250.0F;
            }
            if (strengthFactor > 300.0F) {
                strengthFactor = 300.0F;
            }
        }

        for (int i = 0; i < this.meshPointCount * 2; i += 2) {
            float distanceX = meshPoints[i] - firstX;
            float distanceY = meshPoints[i + 1] - firstY;
            float distanceSquared = distanceX * distanceX + distanceY * distanceY;
            float radiusDistance = (float) Math.sqrt(distanceSquared);

            // 如果超出变形半径，则该点不进行变形
            if (radiusDistance < r) {
                // 变形因子算法
                float r2MinusDist2 = r * r - distanceSquared;
                float denominator = r2MinusDist2 + strengthFactor * strengthFactor;

                // With r 80 and s 300, a vertex at the centre gets (6400/96400)² ≈ 0.0044, so a
                // 100-pixel stroke moves it about 0.44 pixels.
                double reduceFactor = (r2MinusDist2 * r2MinusDist2) / (denominator * denominator);

                meshPoints[i] = (float) ((double) meshPoints[i] + (double) xOffset * reduceFactor);
                meshPoints[i + 1] = (float) ((double) meshPoints[i + 1] + reduceFactor * (double) yOffset);
            }
        }
    }

    /**
     * Recycles the original and result bitmaps and drops the stroke mesh and history, so the next
     * manual stroke starts again from meshVertices.
     */
    public final void release() {
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        if (this.resultBitmap != null) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
        if (this.workingMesh != null) {
            this.workingMesh = null;
        }
        if (this.meshHistory != null) {
            this.meshHistory.clear();
            this.meshHistory = null;
        }
    }

    public void setOnStepChangeListener(OnStepChangeListener onStepChangeListener) {
        this.stepChangeListener = onStepChangeListener;
    }
}
