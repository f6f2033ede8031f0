/*
 * Holds the centre, radius and fade state of the round focus circle and pushes them to roundView.
 * Touch code calls hitCorner to choose between dragging and resizing, writes center and radius,
 * then calls update to redraw. As with the band, playAnimation stores a mode that the end listener
 * from setupAnimation reads to decide whether the circle fades out or stays. roundView and
 * photoAlphaOutAnim are assigned from outside and must be set before update runs or a fade ends.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.velsarex.camera.main.ui.module.RoundView;

/**
 * State of the round tilt-shift focus circle that the user drags and resizes on the preview.
 */
public final class LayoutSizeListener {
    public Context context;
    public RoundView roundView;
    public Animation alphaInAnim;
    public Animation photoAlphaInAnim;
    public Animation photoAlphaOutAnim;
    /**
     * Circle centre in view pixels; both x and y go to roundView.
     */
    public final PointF center = new PointF();
    public final PointF lastTouch = new PointF();
    public final PointF currentTouch = new PointF();
    public boolean moved;
    public boolean resizing;
    public long downTime;
    /**
     * 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right corner of the circle's square.
     */
    public int resizeCorner;
    public float resizeLastX;
    public float resizeLastY;
    /**
     * Circle radius in pixels; the corners that hitCorner tests sit at the centre plus or minus
     * this value on each axis.
     */
    public float radius;
    /**
     * 2 while a drag keeps the circle shown; the other modes fade it out after showing it.
     */
    int animationMode;

    public LayoutSizeListener(Context context) {
        this.context = context;
        center.set(ScreenUtils.getScreenWidth() / 2f, ScreenUtils.getScreenHeight() / 2f);
        // The radius starts at 40% of the screen width (432 px on a 1080 px wide screen) until
        // onPreviewSizeChanged caps it.
        radius = ScreenUtils.getScreenWidth() * 0.4f;
    }

    /**
     * The corner of the circle's bounding square within a third of the radius of the touch, or 0.
     */
    public int hitCorner(MotionEvent event) {
        // The slop never drops below 40 px: radius 300 gives 100 and radius 90 gives 40. With
        // centre (540, 960) and radius 300, a touch at (250, 670) is near left 240 and top 660, so
        // it returns 1.
        float slop = Math.max(radius / 3f, 40f);
        boolean left = Math.abs(event.getX() - (center.x - radius)) < slop;
        boolean right = Math.abs(event.getX() - (center.x + radius)) < slop;
        boolean top = Math.abs(event.getY() - (center.y - radius)) < slop;
        boolean bottom = Math.abs(event.getY() - (center.y + radius)) < slop;
        // Top is tested before bottom and left before right, which settles ties when the radius is
        // under 40 px and both opposite sides match.
        if (top && left) {
            return 1;
        }
        if (top && right) {
            return 2;
        }
        if (bottom && left) {
            return 3;
        }
        if (bottom && right) {
            return 4;
        }
        return 0;
    }

    public void playAnimation(View view, Animation animation, int mode) {
        animationMode = mode;
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * After a fade-in the circle fades out, unless a drag holds it; after the fade-out it hides.
     */
    public void setupAnimation(final Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // The captured animation is compared with the current photoAlphaOutAnim when a
                // fade ends; ending the fade-out hides the circle rather than chaining another
                // fade.
                if (animation == photoAlphaOutAnim) {
                    roundView.setVisibility(View.GONE);
                } else if (animationMode != 2) {
                    roundView.startAnimation(photoAlphaOutAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
    }

    public void update() {
        roundView.setCircle(center.x, center.y, radius);
        roundView.invalidate();
    }

    /**
     * Centres the circle in a preview of the new size.
     */
    public void onPreviewSizeChanged(int width, int height) {
        center.set(width / 2f, height / 2f);
        // Unlike the band, the circle is recentred but not resized, except that the radius shrinks
        // to fit half the shorter side: 432 in a 720 x 960 preview becomes 360. A larger preview
        // never enlarges it.
        radius = Math.min(radius, Math.min(width, height) / 2f);
        if (roundView != null) {
            update();
        }
    }
}
