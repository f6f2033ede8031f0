/*
 * Places, moves, turns, scales and deletes stickers drawn over the preview. bank keeps insertion
 * order, which is the draw order, so the last entry is on top, and stickerAt searches from the
 * end. onTouchEvent keeps the last finger position, distance and angle between events and applies
 * only the change to the picked sticker's matrix, then refreshes its bounds. A tap near the picked
 * sticker's top-left corner deletes it.
 */
package com.velsarex.camera.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The stamps placed over the preview. A touch picks the topmost sticker under the finger; one
 * finger moves it, two fingers turn and scale it. The picked sticker shows a frame with a delete
 * corner at its top left; deleting the last sticker calls the close listener.
 */
public final class StickerView extends View {
    private static final float CORNER_RADIUS = 24f;
    /**
     * Keys come from nextId and are never reused.
     */
    private final LinkedHashMap<Integer, Sticker> bank = new LinkedHashMap<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId;
    private Sticker current;
    private OnCloseListener closeListener;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
    }

    /**
     * Returns the live map, so changes made through it affect what is drawn.
     */
    public LinkedHashMap<Integer, Sticker> getBank() {
        return bank;
    }

    /**
     * The new sticker is centred in the view and picked.
     */
    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(bitmap);
        // Example: a 1080-wide view and a 200-wide bitmap give an offset of 440. Before layout the
        // view size is 0, so the offset is negative half the bitmap.
        sticker.matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        sticker.updateBounds();
        bank.put(nextId++, sticker);
        current = sticker;
        invalidate();
    }

    public void clearStickers() {
        bank.clear();
        current = null;
        invalidate();
    }

    public void setOnDeleteSticker(OnCloseListener listener) {
        closeListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insertion order, so stickers added later are drawn on top.
        for (Sticker sticker : bank.values()) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
        }
        if (current != null) {
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(current.bounds, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(current.bounds.left, current.bounds.top, CORNER_RADIUS, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit radius is 24 * 1.5 = 36 px around the corner, and this check runs before
                // picking, so it wins over any sticker under the finger.
                if (current != null && Math.hypot(event.getX() - current.bounds.left, event.getY() - current.bounds.top) < CORNER_RADIUS * 1.5f) {
                    delete(current);
                    return true;
                }
                current = stickerAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // Returning false when no sticker was hit means this gesture's later events are
                // not delivered here.
                return current != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The second finger sets the baseline distance and angle.
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    if (lastDistance > 0) {
                        // Example: fingers moving from 200 px to 300 px apart give a scale of 1.5.
                        float scale = distance / lastDistance;
                        current.matrix.postScale(scale, scale, current.bounds.centerX(), current.bounds.centerY());
                    }
                    // The change of angle in degrees turns the sticker about its centre.
                    current.matrix.postRotate(angle - lastAngle, current.bounds.centerX(), current.bounds.centerY());
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // One finger moves it by the change since the last event.
                    current.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                current.updateBounds();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When pointer 0 lifts, index 1 stays, and otherwise index 0; taking its position
                // keeps the one-finger drag from jumping, and zeroing lastDistance skips scaling
                // on the next two-finger move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                return true;
            default:
                return current != null;
        }
    }

    private Sticker stickerAt(float x, float y) {
        // Copied into a list because the map cannot be walked backwards; walking from the end
        // finds the topmost sticker.
        List<Sticker> stickers = new ArrayList<>(bank.values());
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).bounds.contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void delete(Sticker sticker) {
        // Removal goes through values() because only the object is known, not its key.
        bank.values().remove(sticker);
        current = null;
        invalidate();
        // The listener is told only when the last sticker is gone.
        if (bank.isEmpty() && closeListener != null) {
            closeListener.onClose();
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle of the line from the first to the second finger, in degrees between -180 and
        // 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface OnCloseListener {
        void onClose();
    }
}
