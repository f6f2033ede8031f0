/*
 * Overlays two horizontal and two vertical bars, each with a draggable icon, and exposes the area
 * between them as the public selectedRect. updateLayout places the bars from the measured size,
 * margin and heightSpan on every layout and after setOffsetAndMargin, and updateIconPositions
 * derives the bar rectangles and icon spots from the four coordinates. onTouchEvent picks a bar on
 * ACTION_DOWN, moves it by clamped deltas on ACTION_MOVE, and passes touches that grab no bar to
 * the PhotoSurfaceView. Both that view and the SeekBarController must be set before touches
 * arrive.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdjustLegView extends View {

    private Rect topBarRect, bottomBarRect, leftBarRect, rightBarRect;
    private int topY = 0, bottomY = 0, leftX = 0, rightX = 0; //bars的坐标
    private int leftIconX, leftIconY, topIconX, topIconY, rightIconX, rightIconY, bottomIconX, bottomIconY; //图标的坐标
    private Bitmap horizontalLineBitmap, verticalLineBitmap, leftIconBitmap, topIconBitmap, rightIconBitmap, bottomIconBitmap;
    /**
     * The vertical band, heightSpan tall and centred in the view, that limits the top and bottom
     * bars.
     */
    private float minY = 0, maxY = 0;
    private int verticalDragMode = -1;
    private int horizontalDragMode = -1;
    /**
     * MODE_TOP equals MODE_LEFT and MODE_BOTTOM equals MODE_RIGHT; they do not clash because
     * vertical and horizontal modes live in separate fields, where -1 means no bar.
     */
    private static final int MODE_TOP = 1, MODE_BOTTOM = 2, MODE_LEFT = 1, MODE_RIGHT = 2;
    private PhotoSurfaceView photoSurfaceView;
    public Rect selectedRect;//中间的选择区域
    float lastY;
    float lastX;
    private SeekBarController seekBarController;
    private int measuredHeight = 0;
    private int margin = 0;
    private int contentWidth = 0;
    private float heightSpan = 0.0f;
    public AdjustLegView(Context context) {
        super(context);
        init();
    }

    public AdjustLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustLegView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout update is posted so it runs with a measured size; it takes contentWidth from
     * getWidth() again.
     */
    public final void setOffsetAndMargin(float y, int margin){
        heightSpan = y;
        this.margin = margin;
        contentWidth = (this.getWidth() - 2 * margin);
        post(new Runnable() { @Override public void run() {
            updateLayout();
        } });
    }

    private void init() {
        horizontalLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adjust_line4);
        verticalLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adjust_line2);
        leftIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust1);
        topIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust4);
        rightIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust2);
        bottomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust3);
        topBarRect = new Rect();
        bottomBarRect = new Rect();
        leftBarRect = new Rect();
        rightBarRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }

    private void updateLayout(){
        measuredHeight = getMeasuredHeight();
        contentWidth = (this.getWidth() - 2 * margin);
        // Height 1000 and span 400 give minY 300 and maxY 700, topY 300 + 200 + 0.5 = 500, and
        // bottomY 700 - 100 - 5.5 truncated to 594.
        minY = measuredHeight / 2 - heightSpan / 2;
        maxY = measuredHeight / 2 + heightSpan / 2;
        topY = (int) (minY + heightSpan * 0.5f + 0.5f);
        bottomY = (int) (maxY - heightSpan * 0.25f - 5.5f);
        // Width 1080 and margin 40 give contentWidth 1000, leftX 370.5 truncated to 370 and rightX
        // 699.5 truncated to 699.
        leftX = (int) (margin + contentWidth * 0.33f + 0.5f);
        rightX = (int) (margin + contentWidth * 0.66f - 0.5f);
        // A new Rect each layout; its top starts below the 3 px top bar.
        selectedRect = new Rect(leftX, topY + 3, rightX, bottomY);
        updateIconPositions();
        invalidate();

    }

    private void updateIconPositions() {
        // Bars are 3 px thick: horizontal ones span the content width, vertical ones run from topY
        // to bottomY.
        topBarRect.set(margin, topY, margin + contentWidth, topY + 3);
        bottomBarRect.set(margin, bottomY, margin + contentWidth, bottomY + 3);
        leftBarRect.set(leftX, topY, leftX + 3, bottomY);
        rightBarRect.set(rightX, topY, rightX + 3, bottomY);

        // Each icon is centred on its bar's midpoint.
        leftIconX = leftBarRect.centerX() - leftIconBitmap.getWidth() / 2;
        leftIconY = leftBarRect.centerY() - leftIconBitmap.getHeight() / 2;
        topIconX = topBarRect.centerX() - topIconBitmap.getWidth() / 2;
        topIconY = topBarRect.centerY() - topIconBitmap.getHeight() / 2;
        rightIconX = rightBarRect.centerX() - bottomIconBitmap.getWidth() / 2;
        rightIconY = rightBarRect.centerY() - bottomIconBitmap.getHeight() / 2;
        bottomIconX = bottomBarRect.centerX() - bottomIconBitmap.getWidth() / 2;
        bottomIconY = bottomBarRect.centerY() - bottomIconBitmap.getHeight() / 2;
    }

    public void setSeekBarController(SeekBarController seekBarController) {
        this.seekBarController = seekBarController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each hit zone is the icon grown by a third of its size on every side; later
                // checks win, so bottom overrides top and right overrides left.
                if (topIconX - topIconBitmap.getWidth() / 3f <= x && x <= topIconX + topIconBitmap.getWidth() * 4f / 3f && topIconY - topIconBitmap.getHeight() / 3f <= y && y <= topIconY + topIconBitmap.getHeight() * 4f / 3f) {
                    verticalDragMode = MODE_TOP;
                }
                if (bottomIconX - bottomIconBitmap.getWidth() / 3f <= x && x <= bottomIconX + bottomIconBitmap.getWidth() * 4f / 3f && bottomIconY - bottomIconBitmap.getHeight() / 3f <= y && y <= bottomIconY + bottomIconBitmap.getHeight() * 4f / 3f) {
                    verticalDragMode = MODE_BOTTOM;
                }
                if (leftIconX - leftIconBitmap.getWidth() / 3f <= x && x <= leftIconX + leftIconBitmap.getWidth() * 4f / 3f && leftIconY - leftIconBitmap.getHeight() / 3f <= y && y <= leftIconY + leftIconBitmap.getHeight() * 4f / 3f) {
                    horizontalDragMode = MODE_LEFT;
                }
                if (rightIconX - rightIconBitmap.getWidth() / 3f <= x && x <= rightIconX + rightIconBitmap.getWidth() * 4f / 3f && rightIconY - rightIconBitmap.getHeight() / 3f <= y && y <= rightIconY + rightIconBitmap.getHeight() * 4f / 3f) {
                    horizontalDragMode = MODE_RIGHT;
                }
                lastY = y;
                lastX = x;
                // Called on every ACTION_DOWN, whether or not an icon was hit.
                seekBarController.onTouchStart();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                verticalDragMode = -1; //-1是未选中
                horizontalDragMode = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (verticalDragMode == MODE_TOP) {
                    // The compound assignment truncates the sum back to an int.
                    topY += clampVerticalDelta(y - lastY);
                    // Dragging top past bottom switches to the bottom bar, which the next block
                    // then moves by the same delta in this event.
                    if (topY > bottomY) {
                        verticalDragMode = MODE_BOTTOM;
                    }
                }
                if (verticalDragMode == MODE_BOTTOM) {
                    bottomY += clampVerticalDelta(y - lastY);
                    // Dragging bottom above top snaps top onto it and switches to the top bar.
                    if (bottomY < topY) {
                        topY = bottomY;
                        verticalDragMode = MODE_TOP;
                    }
                }

                if (horizontalDragMode == MODE_LEFT) {
                    leftX += clampHorizontalDelta(x - lastX);
                    if (leftX > rightX) {
                        horizontalDragMode = MODE_RIGHT;
                    }
                }
                if (horizontalDragMode == MODE_RIGHT) {
                    rightX += clampHorizontalDelta(x - lastX);
                    if (rightX < leftX) {
                        leftX = rightX;
                        horizontalDragMode = MODE_LEFT;
                    }
                }

                updateIconPositions();
                invalidate();
                // The last position advances by whole pixels only, so a fraction carries into the
                // next delta: lastY 100 and y 100.7 leave lastY at 100, and a next y of 101.2
                // gives delta 1.2 and a 1 px move.
                lastY += (float) Math.floor(y - lastY);
                lastX += (float) Math.floor(x - lastX);
                break;
        }
        if (horizontalDragMode == -1 && verticalDragMode == -1) {
            photoSurfaceView.handleTouch(event);
        }
        return true;
    }


    private float clampVerticalDelta(float delta) {
        // A delta that would put the bar outside the band is dropped whole, not shortened, so a
        // fast overshooting drag stops short; minY 300, topY 302 and delta -5 give 0. The bottom
        // bar also keeps 3 px off maxY for its thickness.
        if (verticalDragMode == MODE_TOP && topY + delta > minY && topY + delta < maxY) {
            return delta;
        } else if (verticalDragMode == MODE_BOTTOM && bottomY + delta > minY && bottomY + delta < maxY - 3) {
            return delta;
        }
        return 0;
    }

    private float clampHorizontalDelta(float delta) {
        // The vertical bars stay strictly between margin and the content's right edge minus the 3
        // px bar width.
        if (horizontalDragMode == MODE_LEFT && (leftX + delta) > margin && leftX + delta < (contentWidth + margin - 3)) {
            return delta;
        } else if (horizontalDragMode == MODE_RIGHT && rightX + delta > margin && rightX + delta < contentWidth + margin - 3) {
            return delta;
        }
        return 0;
    }


    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passing a null source rect stretches the whole line bitmap into each bar rectangle.
        canvas.drawBitmap(horizontalLineBitmap, null, topBarRect, null);
        canvas.drawBitmap(topIconBitmap, topIconX, topIconY, null);
        canvas.drawBitmap(horizontalLineBitmap, null, bottomBarRect, null);
        canvas.drawBitmap(bottomIconBitmap, bottomIconX, bottomIconY, null);
        canvas.drawBitmap(verticalLineBitmap, null, leftBarRect, null);
        canvas.drawBitmap(leftIconBitmap, leftIconX, leftIconY, null);
        canvas.drawBitmap(verticalLineBitmap, null, rightBarRect, null);
        canvas.drawBitmap(rightIconBitmap, rightIconX, rightIconY, null);
        // selectedRect is only refreshed while a bar is dragged, so after release it keeps the
        // last dragged area.
        if (verticalDragMode != -1 || horizontalDragMode != -1) {
            selectedRect.set(leftX, topY + 3, rightX, bottomY);
        }
    }


    public void setmPhotoSurfaceView(PhotoSurfaceView photoSurfaceView) {
        this.photoSurfaceView = photoSurfaceView;
    }

    public interface SeekBarController {
        void onTouchStart();
    }
}
