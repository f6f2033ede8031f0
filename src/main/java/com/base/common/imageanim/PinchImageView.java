/*
 * Image view drawn through an image matrix built in two steps: the drawable is first fit-centred
 * in the view, then outerMatrix is applied on top in view pixels. animateToMatrix and
 * animateToRect each move one value, outerMatrix or the clip rect mask, by linear interpolation on
 * their own ValueAnimator. onDraw clips to mask. The fit is rebuilt whenever the drawable or the
 * view size changes, so outerMatrix keeps its meaning across both.
 */
package com.base.common.imageanim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its image fit-centred, moved by an outer matrix, and clipped to a mask
 * rect. Both can be animated, which is how PicViewActivity grows the image out of the
 * thumbnail it was opened from and shrinks it back.
 */
public class PinchImageView extends ImageView {
    /**
     * Extra transform in view coordinates, applied after the fit; the identity matrix shows the
     * plain fit-centred image.
     */
    private Matrix outerMatrix = new Matrix();
    /**
     * Clip rect in view coordinates; null draws the whole view.
     */
    private RectF mask;
    /**
     * One animator for each value, kept so that a new animation can cancel the running one.
     */
    private ValueAnimator matrixAnimator;
    private ValueAnimator maskAnimator;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so that the matrix set in updateImageMatrix is used for drawing.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Rect and matrix helpers for callers that work out the start and end of an animation.
     */
    public static class RectTransforms {
        /**
         * Writes to out the rect that an image takes in container under scaleType. The image is
         * taken in the container's own shape, which every scale type shows as the container.
         */
        public static void applyScaleType(RectF container, ScaleType scaleType, RectF out) {
            out.set(container);
        }

        /** Sets out to the matrix that maps from onto to. */
        public static void setRectToRect(RectF from, RectF to, Matrix out) {
            // FILL scales each axis on its own, so from covers to exactly even when the aspect
            // ratios differ.
            out.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        }
    }

    /** Moves the outer matrix to target over duration ms (at once when duration is 0). */
    public void animateToMatrix(Matrix target, long duration) {
        if (target == null) {
            return;
        }
        if (matrixAnimator != null) {
            // Cancelled before from is read, so the new run starts where the old one stopped.
            matrixAnimator.cancel();
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        outerMatrix.getValues(from);
        target.getValues(to);
        matrixAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Each of the nine values is blended on its own: halfway from scale 1 to scale
                    // 3 gives scale 2.
                    values[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                outerMatrix.setValues(values);
                updateImageMatrix();
            }
        });
        // With no duration the target is set at once, and the animator built above is never
        // started.
        if (duration <= 0) {
            outerMatrix.set(target);
            updateImageMatrix();
        } else {
            matrixAnimator.start();
        }
    }

    /** Moves the visible mask to target over duration ms (at once when duration is 0). */
    public void animateToRect(RectF target, long duration) {
        if (target == null) {
            return;
        }
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
        // Without a mask the run starts from the full view. The target is copied, so later changes
        // to the caller's rect do not move it.
        final RectF from = mask != null ? new RectF(mask) : new RectF(0, 0, getWidth(), getHeight());
        final RectF to = new RectF(target);
        maskAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                mask = new RectF(from.left + (to.left - from.left) * fraction,
                        from.top + (to.top - from.top) * fraction,
                        from.right + (to.right - from.right) * fraction,
                        from.bottom + (to.bottom - from.bottom) * fraction);
                invalidate();
            }
        });
        if (duration <= 0) {
            mask = to;
            invalidate();
        } else {
            maskAnimator.start();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        // outerMatrix is still null while the ImageView constructor runs, because field
        // initializers run after super(); a drawable given in XML is set at that time and reaches
        // this method.
        if (outerMatrix == null) {
            return;
        }
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Fit-centre: a 200 x 100 drawable in a 400 x 400 view is scaled by 2 and shifted down
            // by 100.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies outerMatrix after the fit, so its offsets are in view pixels, not
        // image pixels.
        matrix.postConcat(outerMatrix);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask != null) {
            // Saved and restored so the clip ends with this view's own drawing.
            canvas.save();
            canvas.clipRect(mask);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
