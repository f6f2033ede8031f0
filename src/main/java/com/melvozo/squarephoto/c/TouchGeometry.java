/*
 * Two-finger gesture math on a MotionEvent. It reads pointer indexes 0 and 1, so the event must
 * hold at least two pointers.
 */
package com.melvozo.squarephoto.c;

import android.view.MotionEvent;

public final class TouchGeometry
{
    /**
     * 计算两指之间的距离
     * <p>
     *
     * @return 两指之间的距离
     */
    public static float getPointerDistance(MotionEvent event)
    {
        final float deltaX = event.getX(0) - event.getX(1);
        final float deltaY = event.getY(0) - event.getY(1);
        // 使用勾股定理返回两点之间的距离
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * 计算两指之间的夹角
     * <p>
     *
     * @return 两指之间的夹角
     */
    public static float getPointerAngle(MotionEvent event)
    {
        final double deltaX = event.getX(0) - event.getX(1);
        final double deltaY = event.getY(0) - event.getY(1);
        // 返回极坐标弧度 >>> 转换成 角度
        final double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }
}
