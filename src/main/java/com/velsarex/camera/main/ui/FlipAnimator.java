/*
 * Flips a view in 3D using the platform's rotation properties. A Builder carries the container,
 * the ids of its front and back children and the axis, and rotate animates the container's angle
 * with a ValueAnimator. Every frame goes through apply, which sets the rotation on the chosen axis
 * and swaps which child is visible. A new rotate cancels the one before, so only one animation
 * drives the view at a time.
 */
package com.velsarex.camera.main.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns a container about its vertical (direction 1) or horizontal (direction 2) axis, showing
 * its front child while that side faces the viewer and its back child past 90 degrees.
 */
public final class FlipAnimator {

    public static final class Builder {
        final View view;
        public int frontViewId;
        public int backViewId;
        /**
         * Only 2 selects the horizontal axis, so the default of -1, like any value other than 2,
         * rotates about the vertical axis.
         */
        public int direction = -1;
        // -1 leaves the limit unset; a caller sets either a distance or a count.
        public float rotationDistance = -1.0F;
        public float rotationCount = -1.0F;

        public Builder(View view) {
            this.view = view;
        }
    }

    private final View view;
    private final View front;
    private final View back;
    private final int direction;
    /** When true, every rotation continues from where the last one ended. */
    public boolean autoRotate = true;
    private float angle;
    private ValueAnimator running;

    public FlipAnimator(Builder builder) {
        this.view = builder.view;
        // Both children are looked up inside the container; a missing id leaves front or back
        // null, and apply skips it.
        this.front = view.findViewById(builder.frontViewId);
        this.back = view.findViewById(builder.backViewId);
        this.direction = builder.direction;
    }

    public static boolean isValidDirection(int direction) {
        // The constructor accepts any direction; this check is for callers that want to test one
        // first.
        return direction == 1 || direction == 2;
    }

    /**
     * Rotates to the given angle over the duration in ms; 0 ms jumps there at once. With
     * autoRotate off, each call starts from the angle the last call set.
     */
    public void rotate(float degrees, int duration) {
        if (running != null) {
            running.cancel();
        }
        // With autoRotate on, the start is the view's live rotation, so a cancelled flip resumes
        // from mid-turn. With it off, the start is the last target even if the view never reached
        // it.
        float from = autoRotate ? currentAngle() : angle;
        angle = degrees;
        if (duration <= 0) {
            apply(degrees);
            return;
        }
        // ofFloat with only values makes an animation with no target, so the update listener is
        // what moves the view.
        running = ObjectAnimator.ofFloat(from, degrees);
        running.setDuration(duration);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        running.start();
    }

    private float currentAngle() {
        return direction == 2 ? view.getRotationX() : view.getRotationY();
    }

    private void apply(float degrees) {
        if (direction == 2) {
            view.setRotationX(degrees);
        } else {
            view.setRotationY(degrees);
        }
        // The back face is seen between 90 and 270 degrees (either way round), and it is drawn
        // mirrored back so that it reads the right way.
        float turned = Math.abs(degrees) % 360.0F;
        boolean backFacing = turned > 90.0F && turned < 270.0F;
        if (front != null) {
            front.setVisibility(backFacing ? View.INVISIBLE : View.VISIBLE);
        }
        if (back != null) {
            back.setVisibility(backFacing ? View.VISIBLE : View.INVISIBLE);
            if (direction == 2) {
                // The back child's 180-degree turn is set again on every frame with the same
                // value.
                back.setRotationX(180.0F);
            } else {
                back.setRotationY(180.0F);
            }
        }
    }
}
