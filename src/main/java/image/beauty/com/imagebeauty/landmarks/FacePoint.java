/*
 * Holds one landmark position as a mutable pair of view coordinates.
 */
package image.beauty.com.imagebeauty.landmarks;

/**
 * One face landmark in the coordinates of the main image view.
 */
public final class FacePoint {
    public float x;
    public float y;

    public FacePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
