/*
 * Draws an adjustable rectangle over a photo, marked by three stretched line bitmaps and five
 * handle icons, and turns drags on those handles into new rectangle edges. computeLayout derives
 * the starting edges from the view size, waistSize and leftPadding on every layout pass and after
 * updateWaist, and updateIconPositions places the strips and icons from those edges. onTouchEvent
 * hit-tests the handles on ACTION_DOWN, moves one edge or the whole rectangle on ACTION_MOVE, and
 * forwards any event that starts or continues no drag to photoSurfaceView. setmPhotoSurfaceView
 * and setSeekBarController must be called before touches arrive, since onTouchEvent uses both.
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

/**
 * 腰部调节工具显示
 */
public class SlimerWaistView extends View {

    private PhotoSurfaceView photoSurfaceView;
    /**
     * Live rectangle edges in view pixels; waistRect mirrors them for outside readers and is
     * rebuilt from them after each change.
     */
    private int topY = 0;
    private int bottomY = 0;
    private int leftX = 0;
    private int rightX = 0;
    // 编辑区域
    public Rect waistRect;
    // 腰部中点,圆形拖拽控件中点
    private int waistCenterX;
    private int waistCenterY;
    // 左右最小移动距离
    private int limitLR = 50;
    // 三条线条
    private Bitmap leftLineBitmap, rightLineBitmap, centerLineBitmap;
    // 顶部圆
    private Bitmap topIconBitmap;
    // 底部圆
    private Bitmap bottomIconBitmap;
    // 左边箭头
    private Bitmap leftIconBitmap;
    // 右边箭头
    private Bitmap rightIconBitmap;
    // 中心拖动箭头
    private Bitmap moveIconBitmap;

    /**
     * Vertical band, centred in the view and waistSize tall, inside which the rectangle's centre
     * may be moved.
     */
    private float minY = 0;
    private float maxY = 0;
    /**
     * -1 means idle; here 1 drags the top edge and 2 the bottom edge, sideDragState uses 1 for
     * left and 2 for right, and moveDragState uses 1 for the whole rectangle. One press can set
     * more than one of them where hit boxes overlap.
     */
    private int topDragState = -1;
    private int sideDragState = -1;
    private int moveDragState = -1;

    /**
     * The left and right rects are limitLR-wide strips along the rectangle's side edges;
     * centerLineRect is a 2-pixel strip down its middle.
     */
    private Rect leftHandleRect, rightHandleRect, centerLineRect;

    // 记录上次的触摸点的位置，移动时需要计算移动的起始点和终点
    float lastTouchY, lastTouchX;
    // 本view高度
    private int viewHeight = 0;
    private int leftPadding = 0;
    private int contentWidth = 0;

    // 图标位置
    private int topIconX, topIconY, bottomIconX, bottomIconY, leftIconX, leftIconY, rightIconX, rightIconY, moveIconX, moveIconY;
    /**
     * Band height in pixels set by updateWaist; while it is 0, minY and maxY both sit at the
     * view's middle.
     */
    private float waistSize = 0;

    private WaistChangeListener seekBarController;

    public interface WaistChangeListener {
        void onWaistChanged();
    }

    /**
     * The controller receives onWaistChanged on every ACTION_DOWN, whether or not a handle was
     * hit.
     */
    public void setSeekBarController(WaistChangeListener controller) {
        seekBarController = controller;
    }

    public SlimerWaistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    public SlimerWaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public SlimerWaistView(Context context) {
        super(context);
        initBitmaps();
    }

    /**
     * contentWidth is set at once, but the edges are computed in a posted runnable so the size is
     * read later on the UI thread; computeLayout recalculates contentWidth itself.
     */
    public final void updateWaist(float waistSize, int leftPadding) {
        this.waistSize = waistSize;
        this.leftPadding = leftPadding;
        this.contentWidth = getWidth() - leftPadding * 2;

        post(new Runnable() {
            @Override
            public void run() {
                computeLayout();
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass resets the rectangle to its default place, discarding edges the user
        // has dragged.
        computeLayout();
    }


    private void computeLayout() {
        viewHeight = getMeasuredHeight();
        contentWidth = getWidth() - leftPadding * 2;

        // viewHeight / 2 is integer division before the float math. Example: height 1000,
        // waistSize 400, leftPadding 20 and width 1000 give minY 300, maxY 700, topY 440, bottomY
        // 554, contentWidth 960, leftX 337 and rightX 653, so the rectangle starts in the middle
        // third of the content and about the middle 30% of the band.
        minY = viewHeight / 2 - waistSize / 2;
        maxY = viewHeight / 2 + waistSize / 2;

        // The int casts truncate, so adding 0.5 rounds non-negative values to the nearest pixel.
        this.topY = (int) (minY + waistSize * 0.35f + 0.5f);
        this.bottomY = (int) (maxY - waistSize * 0.35f - 5.5f);
        this.leftX = (int) (leftPadding + contentWidth * 0.33f + 0.5f);
        this.rightX = (int) (leftPadding + contentWidth * 0.66f - 0.5f);
        this.waistRect = new Rect(leftX, topY, rightX, bottomY);
        // 设置腰部中点,圆形拖拽控件中点
        waistCenterX = waistRect.centerX();
        waistCenterY = waistRect.centerY();
        updateIconPositions();
        invalidate();
    }

    /**
     * Icons are placed by their top-left corner: the left arrow sits flush with the inner edge of
     * the left strip, the right arrow at the inner edge of the right strip, and the top, bottom
     * and move icons are centred on waistCenterX over the top edge, bottom edge and centre.
     */
    private void updateIconPositions() {
        leftHandleRect.set(leftX, topY, leftX + limitLR, bottomY);
        rightHandleRect.set(rightX - limitLR, topY, rightX, bottomY);
        centerLineRect.set(waistCenterX - 1, topY, waistCenterX + 1, bottomY);
        leftIconX = leftHandleRect.right - leftIconBitmap.getWidth();
        leftIconY = leftHandleRect.centerY() - leftIconBitmap.getHeight() / 2;
        this.topIconX = waistCenterX - topIconBitmap.getWidth() / 2;
        this.topIconY = topY - topIconBitmap.getHeight() / 2;
        this.rightIconX = rightHandleRect.left;
        this.rightIconY = rightHandleRect.centerY() - bottomIconBitmap.getHeight() / 2;
        this.bottomIconX = waistCenterX - bottomIconBitmap.getWidth() / 2;
        this.bottomIconY = bottomY - bottomIconBitmap.getHeight() / 2;

        this.moveIconX = waistCenterX - moveIconBitmap.getWidth() / 2;
        this.moveIconY = waistCenterY - moveIconBitmap.getHeight() / 2;
    }

    private void initBitmaps() {
        // 左侧线条
        leftLineBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.adjust_line1);
        // 右侧线条
        rightLineBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.adjust_line3);
        // 中间线条
        centerLineBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.adjust_line2);
        // 左侧控制点
        leftIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_adjust1);
        // 顶部控制点
        topIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_adjust4);
        // 右侧控制点
        rightIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_adjust2);
        // 底部控制点
        bottomIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_adjust3);
        //中心移动控制点
        moveIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_move);

        // Allocated here, before any layout, because updateIconPositions only calls set on them.
        this.leftHandleRect = new Rect();
        this.rightHandleRect = new Rect();
        this.centerLineRect = new Rect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 触屏位置
        float y = ev.getY();
        float x = ev.getX();
        switch (ev.getAction()) {
            // Each hit box is the icon grown by a third of its size on every side, so a 60-pixel
            // icon at x 100 accepts x from 80 to 180. Tests run top, bottom, left, right, centre,
            // so where boxes overlap bottom overrides top and right overrides left; the centre
            // area lies between the arrows and between the top icon and bottomIconY.
            case MotionEvent.ACTION_DOWN:// 刚按下时，判断按在哪个控制点上
                // 上
                if (topIconX - topIconBitmap.getWidth() / 3.0f <= x
                        && x <= topIconX + 4.0f * topIconBitmap.getWidth() / 3
                        && topIconY - topIconBitmap.getHeight() / 3.0f <= y
                        && y <= topIconY + 4.0f * topIconBitmap.getHeight() / 3) {
                    topDragState = 1;
                }
                // 下
                if (bottomIconX - bottomIconBitmap.getWidth() / 3.0f <= x
                        && x <= bottomIconX + 4.0f * bottomIconBitmap.getWidth() / 3
                        && bottomIconY - bottomIconBitmap.getHeight() / 3.0f <= y
                        && y <= bottomIconY + 4.0f * bottomIconBitmap.getHeight() / 3) {
                    topDragState = 2;
                }
                // 左
                if (leftIconX - leftIconBitmap.getWidth() / 3.0f <= x
                        && x <= leftIconX + 4.0f * leftIconBitmap.getWidth() / 3
                        && leftIconY - leftIconBitmap.getHeight() / 3.0f <= y
                        && y <= leftIconY + 4.0f * leftIconBitmap.getHeight() / 3) {
                    sideDragState = 1;
                }
                // 右
                if (rightIconX - rightIconBitmap.getWidth() / 3.0f <= x
                        && x <= rightIconX + 4.0f * rightIconBitmap.getWidth() / 3
                        && rightIconY - rightIconBitmap.getHeight() / 3.0f <= y
                        && y <= rightIconY + 4.0f * rightIconBitmap.getHeight() / 3) {
                    sideDragState = 2;
                }
                // 中心
                if (leftIconX + leftIconBitmap.getWidth() < x && x < rightIconX && topIconY + topIconBitmap.getHeight() < y && y < bottomIconY) {
                    moveDragState = 1;
                }

                // Baseline for the first ACTION_MOVE delta.
                lastTouchY = y;
                lastTouchX = x;
                seekBarController.onWaistChanged();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing all states here also makes the release that ends a handle drag fall
                // through to photoSurfaceView below.
                topDragState = -1;
                sideDragState = -1;
                moveDragState = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: topY 440, bottomY 554 and a delta of +130 give topY 570, which passes
                // bottomY, so the state flips to 2 and the branch below moves bottomY by the same
                // delta to 684; the drag carries on with the bottom edge.
                if (topDragState == 1) {
                    float moveDownY = y - lastTouchY;
                    // 正常移动
                    topY = (int) (topY + moveDownY);
                    if (topY > bottomY) {
                        topDragState = 2;
                    }
                }
                if (topDragState == 2) {
                    bottomY = (int) (bottomY + (y - lastTouchY));
                    // When the bottom edge crosses the top, topY is pulled to it, leaving zero
                    // height, and the drag passes to the top edge.
                    if (bottomY < topY) {
                        topY = bottomY;
                        topDragState = 1;
                    }
                }
                if (sideDragState == 1) {
                    // 正常移动
                    leftX = (int) (leftX + (x - lastTouchX));
                    // leftX may not come within limitLR of rightX; crossing that gap hands this
                    // same delta to the right edge in the next branch.
                    if (leftX > rightX - limitLR) {
                        sideDragState = 2;
                    }
                }

                if (sideDragState == 2) {
                    rightX = (int) (rightX + (x - lastTouchX));
                    // Keeps the width at least limitLR by moving the left edge along with the
                    // right one, then hands the drag back to the left edge.
                    if (rightX < leftX + limitLR) {
                        leftX = rightX - limitLR;
                        sideDragState = 1;
                    }
                }


                // Both edges on each axis get the same clamped delta, so the size is kept; an axis
                // whose new centre would leave its allowed range does not move for this event.
                if (moveDragState == 1) {

                    // 整体移动，中点超出范围的方向不移动
                    leftX = (int) (leftX + clampDeltaX(x - lastTouchX));
                    rightX = (int) (rightX + clampDeltaX(x - lastTouchX));
                    topY = (int) (topY + clampDeltaY(y - lastTouchY));
                    bottomY = (int) (bottomY + clampDeltaY(y - lastTouchY));
                }

                waistRect.set(leftX, topY, rightX, bottomY);
                waistCenterX = waistRect.centerX();
                waistCenterY = waistRect.centerY();
                updateIconPositions();
                invalidate();
                // 记录本次触屏位置
                lastTouchY += (float) Math.floor(y - lastTouchY);
                lastTouchX += (float) Math.floor(x - lastTouchX);
                break;
            default:
                break;
        }


        // Includes a press that misses every handle, which is then passed on to the photo view.
        if (moveDragState == -1 && sideDragState == -1 && topDragState == -1) {
            photoSurfaceView.handleTouch(ev);
        }

        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private float clampDeltaX(float deltaX) {
        //移动后的中点
        float targetX = waistCenterX + deltaX;
        //在控件范围内移动
        if (targetX > leftPadding && targetX < leftPadding + contentWidth - 2) {
            return deltaX;
        }
        return 0;
    }

    private float clampDeltaY(float deltaY) {
        float targetY = waistCenterY + deltaY;
        // With minY 300 and maxY 700, centres must lie strictly between 300 and 698.
        if (targetY > minY && targetY < maxY - 2) {
            return deltaY;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制线条
        canvas.drawBitmap(leftLineBitmap, null, leftHandleRect, null);
        canvas.drawBitmap(rightLineBitmap, null, rightHandleRect, null);
        canvas.drawBitmap(centerLineBitmap, null, centerLineRect, null);
        canvas.drawBitmap(topIconBitmap, topIconX, topIconY, null);
        canvas.drawBitmap(bottomIconBitmap, bottomIconX, bottomIconY, null);
        canvas.drawBitmap(leftIconBitmap, leftIconX, leftIconY, null);
        canvas.drawBitmap(rightIconBitmap, rightIconX, rightIconY, null);
        canvas.drawBitmap(moveIconBitmap, moveIconX, moveIconY, null);

        // While any drag is active, waistRect is reset from the edge fields after drawing.
        if (topDragState != -1
                || sideDragState != -1
                || moveDragState != -1) {
            waistRect.set(leftX, topY, rightX, bottomY);
        }
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView photoSurfaceView) {
        this.photoSurfaceView = photoSurfaceView;
    }
}
