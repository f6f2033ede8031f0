/*
 * Holds the position, size and fade state of the horizontal focus band and pushes them to
 * lineView. Touch code calls hitEdge to choose between moving and resizing, writes center and
 * bandHeight, then calls update to redraw. playAnimation records a mode before it starts a fade,
 * and the listener installed by setupAnimation reads that mode when the fade ends to decide
 * whether the band fades out or stays. lineView and lineAlphaOutAnim are assigned from outside and
 * must be set before update runs or a fade ends.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.velsarex.camera.main.ui.module.LineView;

/**
 * State of the linear tilt-shift focus band that the user drags and resizes on the preview.
 */
public final class LayoutChangeListener {
    public Context context;
    public LineView lineView;
    public Animation lineAlphaInAnim;
    public Animation alphaInLineAnim;
    public Animation lineAlphaOutAnim;
    /**
     * Band centre in view pixels; only y is passed to lineView.
     */
    public final PointF center = new PointF();
    public final PointF lastTouch = new PointF();
    public final PointF currentTouch = new PointF();
    public float downX;
    public float downY;
    public boolean moved;
    public boolean resizing;
    public long downTime;
    /**
     * 1 the upper edge, 2 the lower edge of the band.
     */
    public int resizeEdge;
    public float resizeLastX;
    public float resizeLastY;
    /**
     * Band height in pixels: 40% of the view height at start and again after every preview size
     * change.
     */
    public float bandHeight;
    /**
     * The constructor sets this from the screen height, and onPreviewSizeChanged from the preview
     * height.
     */
    public float viewHeight;
    /**
     * 2 while a drag keeps the band shown; the other modes fade it out after showing it.
     */
    int animationMode;

    /**
     * The screen size is used until onPreviewSizeChanged reports the preview; a 2000 px tall
     * screen gives centre y 1000 and an 800 px band.
     */
    public LayoutChangeListener(Context context) {
        this.context = context;
        viewHeight = ScreenUtils.getScreenHeight();
        center.set(ScreenUtils.getScreenWidth() / 2f, viewHeight / 2f);
        bandHeight = viewHeight * 0.4f;
    }

    /**
     * The band edge within 40 px of the touch, or 0.
     */
    public int hitEdge(MotionEvent event) {
        // With centre y 1000 and a band of 800, the edges sit at 600 and 1400, so a touch at y 620
        // returns 1 and one at y 900 returns 0. The upper edge is tested first, so it wins when a
        // band under 80 px matches both edges.
        if (Math.abs(event.getY() - (center.y - bandHeight / 2f)) < 40f) {
            return 1;
        }
        if (Math.abs(event.getY() - (center.y + bandHeight / 2f)) < 40f) {
            return 2;
        }
        return 0;
    }

    public void playAnimation(View view, Animation animation, int mode) {
        // The mode is stored before the fade starts so that the end listener sees the mode of this
        // run.
        animationMode = mode;
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * After a fade-in the band fades out, unless a drag holds it; after the fade-out it hides.
     */
    public void setupAnimation(final Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // The captured animation is compared with the current lineAlphaOutAnim, which must
                // be assigned by the time any fade ends. The end of the fade-out hides the band
                // instead of starting another fade.
                if (animation == lineAlphaOutAnim) {
                    lineView.setVisibility(View.GONE);
                } else if (animationMode != 2) {
                    lineView.startAnimation(lineAlphaOutAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
    }

    public void update() {
        // Needs lineView; the band is drawn from the centre's y and the height only.
        lineView.setLine(center.y, bandHeight);
        lineView.invalidate();
    }

    /**
     * Centres the band in a preview of the new size.
     */
    public void onPreviewSizeChanged(int width, int height) {
        // Centre and height are reset, so any move or resize by the user is dropped. The lineView
        // check allows this call before a view is attached to this object.
        viewHeight = height;
        center.set(width / 2f, height / 2f);
        bandHeight = height * 0.4f;
        if (lineView != null) {
            update();
        }
    }
}
