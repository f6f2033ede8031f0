/*
 * Pairs a face landmark with the rectangle around it into which a sticker is placed.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.graphics.RectF;

/**
 * The region one sticker of a face pair is fitted into, with the landmark at its centre.
 */
public final class EyeObject {
    public FacePoint center;
    public RectF rect;

    public EyeObject(FacePoint center, RectF rect) {
        this.center = center;
        this.rect = rect;
    }
}
