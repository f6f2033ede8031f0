/*
 * A drawable placed by a Matrix. Drawing, corners, centre and hit testing all map the drawable's
 * intrinsic rectangle through that one matrix. Moving, scaling, rotating or flipping a sticker is
 * therefore only a change to matrix.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

/**
 * One sticker placed on a StickerView. matrix maps the drawable's own bounds into view
 * coordinates. group is the list position of the decor it came from, and side tells the two
 * stickers of a face pair apart (1 and 2).
 */
public class Sticker {
    /**
     * Starts as identity, which puts the drawable's top-left corner at the view's origin.
     */
    public Matrix matrix = new Matrix();
    public int group;
    public int side;
    public int position;
    /**
     * Toggled by StickerView.flipCurrentSticker together with the mirroring scale.
     */
    public boolean flipped;
    public boolean selected;
    public boolean focused;
    protected BitmapDrawable drawable;

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Sizes are the drawable's intrinsic ones, measured before the matrix is applied.
     */
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public int getAlpha() {
        return drawable.getAlpha();
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix from affecting anything drawn afterwards.
        canvas.save();
        canvas.concat(matrix);
        // Bounds are reset to the intrinsic size on each draw, so the matrix alone decides
        // placement.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The four corners in view coordinates: left-top, right-top, right-bottom, left-bottom.
     */
    public float[] getCorners() {
        float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    public float[] getCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with no inverse, such as one scaled to zero, never reports a hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points on the edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
