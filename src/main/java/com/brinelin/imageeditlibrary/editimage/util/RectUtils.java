package com.brinelin.imageeditlibrary.editimage.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Geometry utility methods for RectF manipulation.
 */
public final class RectUtils {

    /**
     * Inflate a RectF by a scale factor, keeping the center fixed.
     *
     * @param rect  the rectangle to inflate
     * @param scale scale factor (e.g., 1.1 for 10% larger)
     */
    public static void inflateRect(RectF rect, float scale) {
        float width = rect.width();
        float height = rect.height();
        // Half the growth goes on each side. Example: width 100 with scale 1.1 gives dx = 5, so
        // the width becomes 110. A scale below 1 shrinks the rect.
        float dx = (scale * width - width) / 2.0F;
        float dy = (scale * height - height) / 2.0F;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }

    /**
     * Rotate a rectangle around a pivot point.
     *
     * @param rect         the rectangle to rotate (modified in place)
     * @param pivotX       X coordinate of the pivot point
     * @param pivotY       Y coordinate of the pivot point
     * @param rotationAngle angle in degrees
     */
    public static void rotateRect(RectF rect, float pivotX, float pivotY, float rotationAngle) {
        // Only the center is rotated. The rect is moved to the new center, keeping its size and
        // its axis alignment.
        float originCenterX = rect.centerX();
        float originCenterY = rect.centerY();
        float sin = (float) Math.sin(Math.toRadians(rotationAngle));
        float cos = (float) Math.cos(Math.toRadians(rotationAngle));
        float dCenterX = originCenterX - pivotX;
        float dCenterY = originCenterY - pivotY;

        // Example: center (10,0) about pivot (0,0) by 90 degrees moves to (0,10). With y pointing
        // down, that is clockwise on screen.
        rect.offset(pivotX + dCenterX * cos - dCenterY * sin - originCenterX,
                pivotY + dCenterY * cos + dCenterX * sin - originCenterY);

    }

    /**
     * Widen the rect to at least the content width and extend its bottom
     * by the content height (at least 60) plus 10.
     */
    public static void adjustRect(Rect rect, Rect backupRect) {
        // backupRect must be non-null; only rect may be null.
        if (rect == null) {
            return;
        }

        int oldLeft = rect.left;
        int oldTop = rect.top;
        int oldRight = rect.right;
        int oldBottom = rect.bottom;
        // Example: rect (0,0,50,20) with backup 80x30 becomes (0,0,80,90). The width is raised to
        // 80, and the bottom becomes 20 + max(30,60) + 10.
        if (rect.width() <= backupRect.width()) {
            oldRight = oldLeft + backupRect.width();
        }

        int minHeight = Math.max(backupRect.height(), 60);
        oldBottom = oldBottom + minHeight + 10;
        rect.set(oldLeft, oldTop, oldRight, oldBottom);
    }
}
