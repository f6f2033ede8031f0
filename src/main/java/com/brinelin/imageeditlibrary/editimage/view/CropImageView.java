/*
 * Keeps a crop frame inside an image rect and turns touch events into moving the frame or resizing
 * it from a corner. The set methods reset the image rect and the frame. getCropRect gives a copy
 * of the frame in view coordinates.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the image: dims what lies outside it. Dragging inside moves the frame,
 * dragging a corner resizes it (keeping the ratio when one is set); it always stays inside the
 * image rect it was given.
 */
public class CropImageView extends View {
    /**
     * Serves both as the distance within which a touch grabs a corner and as the smallest width or
     * height a resize allows.
     */
    private static final float CORNER_TOUCH = 60;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * A width / height ratio; 0 or less means the frame is free.
     */
    private float ratio;
    /**
     * The drag target chosen on touch down: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, 4 move the whole frame, -1 nothing.
     */
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /** Frames the whole image rect, free of any ratio. */
    public void setCropRect(RectF rect) {
        imageRect.set(rect);
        cropRect.set(rect);
        ratio = 0;
        invalidate();
    }

    /** The largest frame of width / height ratio centred in the image rect; ratio 0 frees it. */
    public void setRatioCropRect(RectF rect, float ratio) {
        imageRect.set(rect);
        this.ratio = ratio;
        if (ratio <= 0) {
            cropRect.set(rect);
        } else {
            // Takes the full width first and falls back to the full height if that is too tall.
            // For a 400x300 rect and ratio 1, height 400 > 300, so the frame is 300x300, centred
            // at x 50..350.
            float width = rect.width(), height = width / ratio;
            if (height > rect.height()) {
                height = rect.height();
                width = height * ratio;
            }
            cropRect.set(rect.centerX() - width / 2, rect.centerY() - height / 2, rect.centerX() + width / 2, rect.centerY() + height / 2);
        }
        invalidate();
    }

    public RectF getCropRect() {
        // Returns a copy so that callers cannot change the frame.
        return new RectF(cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four strips cover everything outside the frame (above, below, left, right), so the frame
        // itself stays undimmed.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] cornersX = {cropRect.left, cropRect.right, cropRect.left, cropRect.right};
                float[] cornersY = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
                corner = -1;
                // Every corner is tested and the last match wins. On a frame of minimum size,
                // where corners lie within reach of each other, the later index takes the touch.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cornersX[i]) < CORNER_TOUCH && Math.abs(y - cornersY[i]) < CORNER_TOUCH) {
                        corner = i;
                    }
                }
                // A move is chosen only when no corner was hit and the touch is inside the frame.
                if (corner == -1 && cropRect.contains(x, y)) {
                    corner = 4;
                }
                lastX = x;
                lastY = y;
                // Returning true on down is needed to receive the following move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner == 4) {
                    // The step is clamped so that no edge passes the image rect. With the frame's
                    // left edge at 50 and the image's at 0, dx cannot go below -50.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (corner >= 0) {
                    resizeCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and other actions end the drag.
                corner = -1;
                return true;
        }
    }

    /**
     * Resizes about the corner opposite the dragged one, which stays fixed. The finger is first
     * clamped into the image rect.
     */
    private void resizeCorner(float x, float y) {
        float minSize = CORNER_TOUCH;
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        boolean left = corner == 0 || corner == 2, top = corner == 0 || corner == 1;
        float fixedX = left ? cropRect.right : cropRect.left, fixedY = top ? cropRect.bottom : cropRect.top;
        // Each side is at least CORNER_TOUCH, even when the finger crosses the fixed corner. The
        // frame always grows away from the fixed corner.
        float width = Math.max(minSize, Math.abs(fixedX - x)), height = Math.max(minSize, Math.abs(fixedY - y));
        if (ratio > 0) {
            // With a ratio, the height follows the width and is then limited by the vertical room
            // between the fixed edge and the image edge. With ratio 2 and width 300, the height is
            // 150; if the room is only 100, the height becomes 100 and the width 200.
            height = width / ratio;
            float room = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
            if (height > room) {
                height = room;
                width = height * ratio;
            }
        }
        // The frame is rebuilt outward from the fixed corner, toward the dragged side.
        cropRect.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }
}
