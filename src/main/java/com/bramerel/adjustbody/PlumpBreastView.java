/*
 * Draws a circle over the photo that the user can drag; its centre is kept inside a horizontal
 * track and a vertical band of contentHeight centred in the view. A touch that starts inside the
 * circle moves it. Every touch that is not part of such a drag is passed on to
 * PhotoSurfaceView.handleTouch, so the photo can still be panned and zoomed. The controller is
 * told when any touch starts and, after configure, where the centre is. Both the controller and
 * the surface view must be set before touches arrive.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PlumpBreastView extends View {

    public interface SeekBarController {
        void onCentreChanged(Point loc);
        void onDragStart();
    }

    private float radius = 130F;
    public float centreX = 0F, centreY = 0F;
    /**
     * The allowed range for centreY is derived from contentHeight in updateGeometry.
     */
    private float contentHeight = 0F, minCentreY = 0F, maxCentreY = 0F;
    private int viewHeight = 0, marginLeft = 0, trackWidth = 0;
    float lastTouchY, lastTouchX;
    private boolean dragging = false;

    private PhotoSurfaceView surfaceView;
    private Paint paint;
    private SeekBarController controller;

    public PlumpBreastView(Context context) {
        super(context);
        initPaint();
    }

    public PlumpBreastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PlumpBreastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * trackWidth is read from getWidth() again by the posted task, once laid out. The posted task
     * needs the controller to be set already.
     */
    public final void configure(float contentHeight, int marginLeft) {
        this.contentHeight = contentHeight;
        this.marginLeft = marginLeft;
        this.trackWidth = getWidth() - marginLeft * 2;
        post(new Runnable() {
            @Override
            public final void run() {
                updateGeometry();
                // The centre is reported only after layout has recomputed it from the new height
                // and margin.
                controller.onCentreChanged(new Point((int) centreX, (int) centreY));
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout puts the circle back in the middle of the track and of the band.
        updateGeometry();
    }

    private void updateGeometry() {
        viewHeight = getMeasuredHeight();
        trackWidth = getWidth() - marginLeft * 2;
        // viewHeight / 2 uses integer division. For example, with a height of 1000 and a
        // contentHeight of 600, the band runs from 200 to 800 and the centre starts at 500.
        minCentreY = (viewHeight / 2) - (contentHeight / 2);
        maxCentreY = (viewHeight / 2) + (contentHeight / 2);
        centreX = marginLeft + trackWidth / 2F;
        centreY = minCentreY + contentHeight / 2F;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5F);
        paint.setAntiAlias(true);
        paint.setColor(0xFFF7B935);
    }

    public void setSeekBarController(SeekBarController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float y = event.getY();
        final float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float dx = x - centreX;
                final float dy = y - centreY;
                // The squared distances are compared without a square root. For example, with
                // radius 130, an offset of (100, 80) gives 10000 + 6400 = 16400 ≤ 16900, so a drag
                // starts.
                if (dx * dx + dy * dy <= radius * radius)
                    dragging = true;
                lastTouchY = y;
                lastTouchX = x;
                // This is called on every down, including touches that do not hit the circle.
                controller.onDragStart();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Each axis step is applied only if the new centre stays within bounds;
                    // otherwise that axis does not move on this event, and it does not stop at the
                    // edge.
                    centreX += (centreX + (x - lastTouchX) >= marginLeft && centreX + (x - lastTouchX) <= trackWidth + marginLeft) ? (x - lastTouchX) : 0;
                    centreY += (centreY + (y - lastTouchY) >= minCentreY && centreY + (y - lastTouchY) <= maxCentreY) ? (y - lastTouchY) : 0;
                    invalidate();
                }
                // Updated even when not dragging, so that a drag never sees a stale jump.
                lastTouchY = y;
                lastTouchX = x;
                break;
        }

        // Once a drag starts, all events until up or cancel stay with the circle and are not
        // forwarded.
        if (!dragging)
            surfaceView.handleTouch(event);

        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centreX, centreY, radius, paint);
    }

    public Point getCentrePoint() {
        // Coordinates are truncated to whole pixels.
        return new Point((int) centreX, (int) centreY);
    }

    public void setCentrePoint(Point centre) {
        if (centre == null) return;
        centreX = centre.x;
        centreY = centre.y;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Also changes the hit area used in onTouchEvent.
     */
    public void setRadius(float newRadius) {
        radius = newRadius;
        invalidate();
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }
}
