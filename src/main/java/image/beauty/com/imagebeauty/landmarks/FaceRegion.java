/*
 * Pairs a rectangle with an integer flag that starts at zero.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.graphics.RectF;

public final class FaceRegion {
    public int flag = 0;
    public RectF rect;

    public FaceRegion(RectF points) {
        this.rect = points;
        this.flag = 0;
    }

}
