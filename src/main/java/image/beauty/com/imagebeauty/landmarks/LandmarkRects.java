/*
 * Builds two equal-width face rectangles from landmark points. Both take their top from
 * points[84].y and their bottom from points[10].y. The result is returned as left then right. At
 * least 131 points are needed.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.graphics.RectF;

import java.util.ArrayList;

public final class LandmarkRects {

    public static FaceRegion[] buildRects(ArrayList<FacePoint> points) {
        // Simplifies to points[128].x - (points[7].x - points[130].x). With 128 at 100, 130 at 200
        // and 7 at 260, this gives 40.
        float left_left = (float) (
                points.get(130).x - (points.get(130).x - points.get(128).x) - (points.get(7).x - points.get(130).x));
        float left_top = (float) points.get(84).y;
        // Simplifies to points[128].x. With the same numbers the left box spans 40 to 100, the
        // same 60-pixel width as the right box.
        float left_right = (float) (points.get(7).x - (points.get(130).x - points.get(128).x) - (points.get(7).x - points.get(130).x));
        float left_bottom = (float) points.get(10).y;

        RectF rectLeft = new RectF(left_left, left_top, left_right, left_bottom);

        // The right box spans x from points[130] to points[7], 200 to 260 in the example above.
        float right_left = (float) points.get(130).x;
        float right_top = (float) points.get(84).y;
        float right_right = (float) points.get(7).x;
        float right_bottom = (float) points.get(10).y;

        RectF rectRight = new RectF(right_left, right_top, right_right, right_bottom);

        return new FaceRegion[]{new FaceRegion(rectLeft), new FaceRegion(rectRight)};
    }

}
