/*
 * Builds a pair of anchor point and rectangle regions from a face landmark list, one for each
 * side. A screen taller than 1.9 times its width gets larger dp padding: 2160 / 1080 = 2.0 takes
 * the padded branch, 1920 / 1080 ≈ 1.78 the default. The list needs at least 77 points.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class BrowRegions {
    public static EyeObject[] buildBrowRegions(Context context, ArrayList<FacePoint> points) {
        RectF rectLeft;
        RectF rectRight;
        FacePoint left;
        FacePoint right;
        // Uses the display's pixel size, not the image size, to pick the padding.
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        float ratio = screenHeight / screenWidth;
        // elongated screens use a wider padding
        if (ratio > 1.9) {
            // The tall-screen branch pads 2dp sideways and 5dp vertically around points 59, 61, 67
            // and 69.
            rectLeft = new RectF((float) (points.get(59).x - SizeUtils.dp2px(2)), (float) (points.get(61).y - SizeUtils.dp2px(5)),
                    (float) (points.get(67).x + SizeUtils.dp2px(2)), (float) (points.get(69).y + SizeUtils.dp2px(5)));

            // The right rectangle is the left one shifted right by points[76].x - points[61].x;
            // with 120 and 300 it moves 180 pixels.
            rectRight = new RectF((float) (points.get(59).x - SizeUtils.dp2px(2) + points.get(76).x - points.get(61).x),
                    (float) (points.get(61).y - SizeUtils.dp2px(5)),
                    (float) (points.get(67).x + SizeUtils.dp2px(2) + points.get(76).x - points.get(61).x),
                    (float) (points.get(69).y + SizeUtils.dp2px(5)));
            left = new FacePoint(points.get(60).x, points.get(60).y);
            // The right anchor takes its y from point 60, so both anchors sit at the same height.
            right = new FacePoint(points.get(76).x, points.get(60).y);
            return new EyeObject[]{new EyeObject(left, rectLeft), new EyeObject(right, rectRight)};
        }
        // On other screens the left rectangle gets no horizontal padding and 3dp vertically, while
        // the right one below gets 2dp.
        rectLeft = new RectF((float) points.get(59).x, (float) (points.get(61).y - SizeUtils.dp2px(3)), (float) points.get(67).x, (float) (points.get(69).y + SizeUtils.dp2px(3)));
        rectRight = new RectF((float) (points.get(59).x + points.get(76).x - points.get(61).x),
                (float) (points.get(61).y - SizeUtils.dp2px(2)),
                (float) (points.get(67).x + points.get(76).x - points.get(61).x),
                (float) (points.get(69).y + SizeUtils.dp2px(2)));
        left = new FacePoint(points.get(60).x, points.get(60).y);
        right = new FacePoint(points.get(76).x, points.get(60).y);
        return new EyeObject[]{new EyeObject(left, rectLeft), new EyeObject(right, rectRight)};
    }

}
