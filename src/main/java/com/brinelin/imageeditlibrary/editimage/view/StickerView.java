/*
 * Draws the stickers in map order and routes touches to them. Touch down picks a sticker and a
 * mode: delete, scale or move. Move events then change only that sticker until the touch ends.
 * Selection is kept in the items' selected flags and in currentItem.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Holds the stickers placed on the image. A touch selects the sticker under it and drags it; the
 * bottom-right handle scales it, the top-left handle removes it.
 */
public class StickerView extends View {
    private static final int MODE_IDLE = 0, MODE_MOVE = 1, MODE_SCALE = 2;

    /**
     * Keyed by an id; insertion order is draw order, so later stickers are drawn on top.
     */
    public LinkedHashMap<Integer, StickerItem> itemMap = new LinkedHashMap<>();
    public int itemCount;
    public StickerItem currentItem;
    public StickerItem lastAddedItem;
    public boolean itemAdded;
    private int mode = MODE_IDLE;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the live map, so changes through it affect what is drawn.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return itemMap;
    }

    public void clearStickers() {
        itemMap.clear();
        currentItem = null;
        lastAddedItem = null;
        itemAdded = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : itemMap.values()) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_IDLE;
                Integer hit = null;
                for (Integer id : itemMap.keySet()) {
                    StickerItem item = itemMap.get(id);
                    // Only a selected sticker's top-left handle deletes it. The method returns
                    // right after the removal, so the loop does not go on over the changed map.
                    if (item.topLeftDetectRect.contains(x, y) && item.selected) {
                        itemMap.remove(id);
                        currentItem = null;
                        invalidate();
                        return true;
                    }
                    // A selected sticker's scale handle beats any body hit, and after that later
                    // body hits are ignored. Among body hits the last one in map order, the
                    // topmost sticker, wins.
                    if (item.bottomRightDetectRect.contains(x, y) && item.selected) {
                        hit = id;
                        mode = MODE_SCALE;
                    } else if (item.dstRect.contains(x, y) && mode != MODE_SCALE) {
                        hit = id;
                        mode = MODE_MOVE;
                    }
                }
                // The previous selection is cleared and the hit sticker, if any, is selected. A
                // touch on empty space deselects everything.
                if (currentItem != null) {
                    currentItem.selected = false;
                }
                currentItem = hit == null ? null : itemMap.get(hit);
                if (currentItem != null) {
                    currentItem.selected = true;
                }
                lastX = x;
                lastY = y;
                invalidate();
                // The gesture is claimed when a sticker was hit; otherwise the View default
                // decides.
                return currentItem != null || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    break;
                }
                if (mode == MODE_MOVE) {
                    currentItem.translate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE) {
                    float cx = currentItem.dstRect.centerX(), cy = currentItem.dstRect.centerY();
                    // The scale factor is the change in finger distance from the sticker centre.
                    // Going from 100 px to 120 px gives 1.2.
                    float before = (float) Math.hypot(lastX - cx, lastY - cy);
                    float after = (float) Math.hypot(x - cx, y - cy);
                    // A zero distance is skipped so that the division cannot give 0 or infinity.
                    if (before > 0 && after > 0) {
                        currentItem.scale(after / before);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up and cancel end the gesture; the sticker stays selected.
                mode = MODE_IDLE;
                break;
        }
        return true;
    }
}
