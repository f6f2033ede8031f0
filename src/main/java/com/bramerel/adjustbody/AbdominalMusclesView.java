/*
 * Shows one bitmap that the user can move, pinch-scale, rotate, stretch by its four corners or
 * delete, all held in a single Matrix from bitmap space to view space. setBitmap resets that
 * matrix and places the image from margin, contentWidth and baseY, which only setOffsetAndMargin
 * sets. onTouchEvent turns gestures into matrix changes. onDraw paints the image and, through
 * updateHandles, recomputes the view-space corners and moves the handle hit areas that the next
 * touch is tested against. Touches that start no gesture of this view go to the PhotoSurfaceView
 * given through setmPhotoSurfaceView.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class AbdominalMusclesView extends View {

    private Bitmap bitmap;
    private Bitmap rotateIcon, deleteIcon;
    /**
     * imageRect holds the bitmap bounds in bitmap coordinates; the handle rects are hit areas in
     * view coordinates that onDraw moves onto the drawn corners and icons.
     */
    private RectF imageRect, rotateHandleRect, deleteHandleRect, topLeftHandleRect, topRightHandleRect, bottomLeftHandleRect, bottomRightHandleRect;
    /**
     * srcPoints holds the bitmap corners clockwise from top-left; dstPoints holds where they land
     * in the view, plus the mapped centre at indices 8 and 9, which scaling and rotation use as
     * pivot.
     */
    private float[] srcPoints, dstPoints;
    private Matrix matrix;
    private Paint fillPaint, strokePaint;
    private Path outlinePath;
    /**
     * The gesture flags are set on ACTION_DOWN or ACTION_POINTER_DOWN and all cleared on ACTION_UP
     * or ACTION_CANCEL; drawOutside switches the outline and handles on.
     */
    private boolean moving, rotating, dragTopLeft, dragTopRight, dragBottomLeft, dragBottomRight, scaling, drawOutside;
    float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private PhotoSurfaceView photoSurfaceView;
    private float baseY = 0;
    private int measuredHeight = 0;
    private int margin = 0;
    private int contentWidth = 0;
    private float offset = 0f;

    public AbdominalMusclesView(Context context) {
        super(context);
        init(context);
    }

    public AbdominalMusclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbdominalMusclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFF7B935);
        // 加载图标资源
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_change);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.handle_delete);
        // 初始化句柄矩形
        rotateHandleRect = new RectF(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
        deleteHandleRect = new RectF(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

        // Each corner hit area is a 60 px square that onDraw centres on its corner, so a touch
        // within 30 px of a corner on both axes grabs it.
        topLeftHandleRect = new RectF(0, 0, 60, 60);
        topRightHandleRect = new RectF(0, 0, 60, 60);
        bottomLeftHandleRect = new RectF(0, 0, 60, 60);
        bottomRightHandleRect = new RectF(0, 0, 60, 60);

        // 四个角点 x0,y0 ... x3,y3
        srcPoints = new float[8];
        // 四个角点加中心点 xc,yc
        dstPoints = new float[10];
        matrix = new Matrix();
        outlinePath = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(0xFFF7B935);

        imageRect = new RectF();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                //获取缩放因子
                float scale = scaleGestureDetector.getScaleFactor();
                // Pinch scaling pivots on the image centre last computed by updateHandles, not on
                // the fingers' focus point.
                matrix.postScale(scale, scale, dstPoints[8], dstPoints[9]);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

            }
        });
    }

    /**
     * measuredHeight is reset so the posted task recomputes baseY, and contentWidth from
     * getWidth(), once measured: height 1000 and y 200 give baseY 600.
     */
    public final void setOffsetAndMargin(float y, int margin){
        this.offset = y;
        measuredHeight = 0;
        this.margin = margin;
        contentWidth = (getWidth() - margin * 2);
        post(new Runnable() {
            @Override
            public void run() {
                contentWidth = (getWidth() - margin * 2);
                if(measuredHeight == 0) {
                    measuredHeight = getMeasuredHeight();
                    // measuredHeight is an int, so the halving truncates: height 1001 with offset
                    // 200 gives 500 + 100 = 600.
                    baseY = measuredHeight / 2 + offset / 2;
                }
            }
        });
    }

    public void setBitmap(Bitmap b) {
        if (b == null) {
            return;
        }
        // Bitmap.copy returns a new mutable ARGB_8888 bitmap, so later changes to the caller's
        // bitmap do not show here.
        this.bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        int bm_w = bitmap.getWidth();
        int bm_h = bitmap.getHeight();
        // The longest side is scaled to 300 px: a 600x400 bitmap gives 0.5 and draws as 300x200.
        float scale = 300f / (float) (bm_w > bm_h ? bm_w : bm_h);
        // With margin 40, contentWidth 1000 and a scaled width of 300, x = 40 + 500 - 150 = 390; y
        // puts the scaled image's bottom one rotate-icon height above 80% of baseY.
        float x = margin + contentWidth * 0.5f - bm_w * scale * 0.5f;
        float y = baseY * 0.8f - bitmap.getHeight() * scale - rotateIcon.getHeight();
        imageRect.set(0f, 0f, (float) bm_w, (float) bm_h);
        srcPoints[0] = 0f;
        srcPoints[1] = 0f;
        srcPoints[2] = (float) bm_w;
        srcPoints[3] = 0f;
        srcPoints[4] = (float) bm_w;
        srcPoints[5] = (float) bm_h;
        srcPoints[6] = 0f;
        srcPoints[7] = (float) bitmap.getHeight();
        dstPoints[0] = 0f;
        dstPoints[1] = 0f;
        dstPoints[2] = (float) bm_w;
        dstPoints[3] = 0f;
        dstPoints[4] = (float) bm_w;
        dstPoints[5] = (float) bm_h;
        dstPoints[6] = 0f;
        dstPoints[7] = (float) bitmap.getHeight();
        dstPoints[8] = bm_w / 2f;
        dstPoints[9] = bm_h / 2f;
        // src and dst are identical here, so setPolyToPoly yields identity and the matrix ends as
        // just the scale then the translate; dstPoints stays in bitmap coordinates until
        // updateHandles maps it.
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mapping the touch through the inverse matrix tests it against the untransformed
                // bitmap bounds, so the hit follows any rotation, scale or stretch.
                float[] testPoint = new float[]{x, y};
                Matrix invertMatrix = new Matrix();
                matrix.invert(invertMatrix);
                invertMatrix.mapPoints(testPoint);
                if (bitmap != null && imageRect.contains(testPoint[0], testPoint[1])) {
                    moving = true;
                    drawOutside = true;
                } else {
                    drawOutside = false;
                }
                // Only the first corner hit, in the order top-left, top-right, bottom-right,
                // bottom-left, is taken.
                if (bitmap != null && topLeftHandleRect.contains(x, y)) {
                    dragTopLeft = true;
                } else if (bitmap != null && topRightHandleRect.contains(x, y)) {
                    dragTopRight = true;
                } else if (bitmap != null && bottomRightHandleRect.contains(x, y)) {
                    dragBottomRight = true;
                } else if (bitmap != null && bottomLeftHandleRect.contains(x, y)) {
                    dragBottomLeft = true;
                }
                // A corner or rotate drag cancels moving, so touching a handle that overlaps the
                // image does not also translate it.
                if (dragTopLeft || dragTopRight || dragBottomRight || dragBottomLeft) {
                    moving = false;
                }
                if (bitmap != null && rotateHandleRect.contains(x, y)) {
                    rotating = true;
                    moving = false;
                }
                // The delete icon only reacts when the touch missed the image.
                if (!drawOutside) {
                    if (deleteHandleRect.contains(x, y)) {
                        bitmap = null;
                        drawOutside = false;
                        invalidate();
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // Translates by the finger's movement since the previous event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                if (rotating) {
                    // Refreshes the view-space corners and centre so the ratio and angle below use
                    // the current placement.
                    updateHandles();
                    // 计算缩放比例
                    float centerX = dstPoints[8];
                    float centerY = dstPoints[9];
                    // The touch is shifted back by 1.414 icon sizes on each axis before measuring
                    // its distance to the centre; that distance over half the diagonal is the
                    // scale, e.g. 165 over 150 gives 1.1, applied as a postScale on this move
                    // event.
                    float currentDistance = (float) Math.sqrt(Math.pow(x - rotateHandleRect.width() * 1.414f - centerX, 2) + Math.pow(y - rotateHandleRect.height() * 1.414f - centerY, 2));
                    //获取对角线长度dstPoints[0], dstPoints[1]    dstPoints[4], dstPoints[5]
                    float diagonalDistance = (float) Math.sqrt(Math.pow(dstPoints[4] - dstPoints[0], 2) + Math.pow(dstPoints[5] - dstPoints[1], 2));
                    float scale = (float) currentDistance / (diagonalDistance / 2f); // 当前距离与半条对角线长度之比
                    matrix.postScale(scale, scale, centerX, centerY);
                    // 计算旋转角度
                    PointF a = new PointF();
                    PointF b = new PointF();
                    a.set(lastX - centerX, lastY - centerY);
                    b.set(x - centerX, y - centerY);
                    // The unsigned angle between centre-to-previous-touch and
                    // centre-to-current-touch comes from the normalised dot product; clamping at 1
                    // keeps acos from returning NaN when rounding pushes it just above.
                    double a1 = Math.sqrt(a.x * a.x + a.y * a.y);
                    double a2 = Math.sqrt(b.x * b.x + b.y * b.y);
                    double cosv = (a.x * b.x + a.y * b.y) / (a1 * a2);
                    if (cosv > 1.0) {
                        cosv = 1.0;
                    }
                    double angle = Math.acos(cosv) * 180.0 / Math.PI;
                    a.x /= a1;
                    a.y /= a1;
                    b.x /= a2;
                    b.y /= a2;
                    // c is b turned a quarter turn, so a·c equals the cross product of a and b;
                    // with y growing downward a positive value means a clockwise turn, the
                    // direction of a positive postRotate. Example: a = (1,0), b = (0,1) gives a·c
                    // = 1 and the angle stays +90.
                    PointF c = new PointF(b.y, -b.x);
                    if (!(a.x * c.x + a.y * c.y > 0)) {
                        angle = -angle;
                    }
                    matrix.postRotate((float) angle, centerX, centerY);
                    drawOutside = true;

                }
                if (scaling) {
                    // The detector only receives moves once a second finger has set scaling.
                    scaleDetector.onTouchEvent(event);
                }
                boolean moved = false;

                // A dragged corner is accepted only outside the triangle of the other three
                // corners and inside the wedge the opposite corner forms with its two neighbours,
                // that is, beyond the diagonal joining those neighbours; this keeps the quad
                // convex with no crossing edges, and otherwise the corner stays put for this
                // event.
                if (dragTopLeft) {
                    if (isOutsideTriangle(x, y, dstPoints[2], dstPoints[3], dstPoints[4], dstPoints[5], dstPoints[6], dstPoints[7]) && crossProduct(x, y, dstPoints[4], dstPoints[5], dstPoints[6], dstPoints[7]) > 0 && crossProduct(x, y, dstPoints[4], dstPoints[5], dstPoints[2], dstPoints[3]) < 0) {
                        dstPoints[0] = x;
                        dstPoints[1] = y;
                        drawOutside = true;
                        moved = true;
                    }
                }
                // Same rule for top-right, with bottom-left as the opposite corner.
                if (dragTopRight) {
                    if (isOutsideTriangle(x, y, dstPoints[0], dstPoints[1], dstPoints[4], dstPoints[5], dstPoints[6], dstPoints[7]) && crossProduct(x, y, dstPoints[6], dstPoints[7], dstPoints[0], dstPoints[1]) > 0 && crossProduct(x, y, dstPoints[6], dstPoints[7], dstPoints[4], dstPoints[5]) < 0) {
                        dstPoints[2] = x;
                        dstPoints[3] = y;
                        drawOutside = true;
                        moved = true;
                    }
                }
                // Same rule for bottom-right, with top-left as the opposite corner.
                if (dragBottomRight) {
                    if (isOutsideTriangle(x, y, dstPoints[2], dstPoints[3], dstPoints[0], dstPoints[1], dstPoints[6], dstPoints[7]) && crossProduct(x, y, dstPoints[0], dstPoints[1], dstPoints[2], dstPoints[3]) > 0 && crossProduct(x, y, dstPoints[0], dstPoints[1], dstPoints[6], dstPoints[7]) < 0) {
                        dstPoints[4] = x;
                        dstPoints[5] = y;
                        drawOutside = true;
                        moved = true;
                    }

                }
                // Same rule for bottom-left, with top-right as the opposite corner.
                if (dragBottomLeft) {
                    if (isOutsideTriangle(x, y, dstPoints[2], dstPoints[3], dstPoints[4], dstPoints[5], dstPoints[0], dstPoints[1]) && crossProduct(x, y, dstPoints[2], dstPoints[3], dstPoints[4], dstPoints[5]) > 0 && crossProduct(x, y, dstPoints[2], dstPoints[3], dstPoints[0], dstPoints[1]) < 0) {
                        dstPoints[6] = x;
                        dstPoints[7] = y;
                        drawOutside = true;
                        moved = true;
                    }

                }
                if (moved) {
                    // This replaces the whole matrix, so the placement then comes only from
                    // dstPoints, which updateHandles last filled with view coordinates.
                    matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
                }

                invalidate();
                lastY = y;
                lastX = x;

                break;
            // CANCEL falls through to UP: both end every gesture and pass the event on so the
            // detector can end its scale.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                scaleDetector.onTouchEvent(event);
                moving = false;
                rotating = false;
                dragTopLeft = false;
                dragTopRight = false;
                dragBottomRight = false;
                dragBottomLeft = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (scaling) {
                    scaleDetector.onTouchEvent(event);
                }
                // Continues from the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            // Scaling starts only when a second finger lands during an image move and the first
            // two pointers are more than 1 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (moving) {
                    float point_x = event.getX(0) - event.getX(1); // 获取两个触摸点之间的距离变化量
                    float point_y = event.getY(0) - event.getY(1);
                    float distance = (float) Math.sqrt(point_x * point_x + point_y * point_y);
                    if (distance > 1) { // 设置一个阈值，用于判断是否有足够的缩放变化量
                        scaling = true;
                    }
                }
                break;
        }
        // photoSurfaceView must be set before touches that start no gesture arrive here.
        if (!moving && !rotating && !dragTopLeft && !dragTopRight && !dragBottomRight && !dragBottomLeft && !scaling) {
            photoSurfaceView.handleTouch(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        if (drawOutside) {
            updateHandles();
            // 绘制删除和旋转图标
            float icon_x = dstPoints[0] - deleteHandleRect.width() * 1.5f;
            float icon_y = dstPoints[1] - deleteHandleRect.height() * 1.5f;
            deleteHandleRect.offsetTo(icon_x, icon_y);
            canvas.drawBitmap(deleteIcon, icon_x, icon_y, null);
            // The rotate icon's top-left sits one icon size down and right of the bottom-right
            // corner.
            float icon_x2 = dstPoints[4] + rotateHandleRect.width();
            float icon_y2 = dstPoints[5] + rotateHandleRect.height();
            rotateHandleRect.offsetTo(icon_x2, icon_y2);
            canvas.drawBitmap(rotateIcon, icon_x2, icon_y2, null);
            // Corner hit areas are only repositioned here, so touches are tested against where the
            // last outlined draw put them.
            float bx_x = dstPoints[0] - topLeftHandleRect.width() / 2f;
            float bx_y = dstPoints[1] - topLeftHandleRect.height() / 2f;
            topLeftHandleRect.offsetTo(bx_x, bx_y);
            canvas.drawCircle(dstPoints[0], dstPoints[1], 10, fillPaint);
            float bx2_x = dstPoints[2] - topRightHandleRect.width() / 2f;
            float bx2_y = dstPoints[3] - topRightHandleRect.height() / 2f;
            topRightHandleRect.offsetTo(bx2_x, bx2_y);
            canvas.drawCircle(dstPoints[2], dstPoints[3], 10, fillPaint);

            float bx3_x = dstPoints[4] - bottomRightHandleRect.width() / 2f;
            float bx3_y = dstPoints[5] - bottomRightHandleRect.height() / 2f;
            bottomRightHandleRect.offsetTo(bx3_x, bx3_y);
            canvas.drawCircle(dstPoints[4], dstPoints[5], 10, fillPaint);

            float bx4_x = dstPoints[6] - bottomLeftHandleRect.width() / 2f;
            float bx4_y = dstPoints[7] - bottomLeftHandleRect.height() / 2f;
            bottomLeftHandleRect.offsetTo(bx4_x, bx4_y);
            canvas.drawCircle(dstPoints[6], dstPoints[7], 10, fillPaint);

            outlinePath.reset();
            outlinePath.moveTo(dstPoints[0], dstPoints[1]);
            outlinePath.lineTo(dstPoints[2], dstPoints[3]);
            outlinePath.lineTo(dstPoints[4], dstPoints[5]);
            outlinePath.lineTo(dstPoints[6], dstPoints[7]);
            outlinePath.close();
            canvas.drawPath(outlinePath, strokePaint);
        }
    }

    /**
     * Overwrites dstPoints with the four corners and centre of imageRect mapped through the
     * current matrix, giving view coordinates for drawing, hit placement and the rotate pivot.
     */
    private void updateHandles() {
        dstPoints[0] = imageRect.left;
        dstPoints[1] = imageRect.top;
        dstPoints[2] = imageRect.right;
        dstPoints[3] = imageRect.top;
        dstPoints[4] = imageRect.right;
        dstPoints[5] = imageRect.bottom;
        dstPoints[6] = imageRect.left;
        dstPoints[7] = imageRect.bottom;
        dstPoints[8] = imageRect.centerX();
        dstPoints[9] = imageRect.centerY();
        matrix.mapPoints(dstPoints);
    }


    public void setDrawOutside(boolean drawOutside) {
        this.drawOutside = drawOutside;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public Bitmap getmBitmap() {
        return bitmap;
    }

    /**
     * Returns the live matrix, so changes by the caller move the drawn image.
     */
    public Matrix getmMatrix() {
        return matrix;
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView photoSurfaceView) {
        this.photoSurfaceView = photoSurfaceView;
    }

    /**
     * The matrix is kept; the next setBitmap resets it.
     */
    public final void clear() {
        this.bitmap = null;
        drawOutside = false;
        this.invalidate();
    }

    /**
     * Sign of the cross product of p1→p2 and p1→(x,y): p1 = (0,0), p2 = (1,0), point (0,1) gives
     * 1, and a point on the line gives 0.
     */
    private static float crossProduct(float x, float y, float x1, float y1, float x2, float y2) {
        return (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
    }

    /**
     * Uses barycentric weights, reporting outside when any falls outside 0..1: for the triangle
     * (0,0), (1,0), (0,1) and point (1,1) the denominator is 1 and lambda1 is -1. A collinear
     * triangle makes the denominator 0, and the resulting infinite or NaN weights fail the range
     * checks, so it always reports outside.
     */
    private static boolean isOutsideTriangle(float x, float y, float x1, float y1, float x2, float y2, float x3, float y3) {
        float denominator = ((y2 - y3) * (x1 - x3) + (x3 - x2) * (y1 - y3));
        float lambda1 = ((y2 - y3) * (x - x3) + (x3 - x2) * (y - y3)) / denominator;
        float lambda2 = ((y3 - y1) * (x - x3) + (x1 - x3) * (y - y3)) / denominator;
        float lambda3 = 1 - lambda1 - lambda2;
        return !(0 <= lambda1) || !(lambda1 <= 1) || !(0 <= lambda2) || !(lambda2 <= 1) || !(0 <= lambda3) || !(lambda3 <= 1);
    }

}
