/*
 * Builds a pair of anchor point and rectangle regions from a face landmark list, one for each
 * side. Each rectangle is taken from its own four points (56/60/64/68 and 72/76/80/84), not
 * shifted from the other side. A screen taller than 1.9 times its width widens the padding from
 * 15dp sideways and 20dp vertically to 25dp and 30dp. The list must hold at least 85 points.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class CheekRegions {
    public static EyeObject[] buildCheekRegions(Context context, ArrayList<FacePoint> points) {
        RectF rectLeft;
        RectF rectRight;
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        float ratio = screenHeight / screenWidth;
        // elongated screens use a wider padding
        if (ratio > 1.9) {
            rectLeft = new RectF((float) (points.get(56).x - SizeUtils.dp2px(25)), (float) (points.get(60).y - SizeUtils.dp2px(30)),
                    (float) (points.get(64).x + SizeUtils.dp2px(25)), (float) (points.get(68).y + SizeUtils.dp2px(30)));

            rectRight = new RectF((float) (points.get(72).x - SizeUtils.dp2px(25)),
                    (float) (points.get(76).y - SizeUtils.dp2px(30)),
                    (float) points.get(80).x + SizeUtils.dp2px(25),
                    (float) (points.get(84).y + SizeUtils.dp2px(30)));
            FacePoint left_point = new FacePoint(points.get(60).x, points.get(60).y);
            // The right anchor uses point 76's x with point 60's y, so both anchors share one
            // height.
            FacePoint right_point = new FacePoint(points.get(76).x, points.get(60).y);
            return new EyeObject[]{new EyeObject(left_point, rectLeft), new EyeObject(right_point, rectRight)};
        }
        rectLeft = new RectF((float) (points.get(56).x - SizeUtils.dp2px(15)), (float) (points.get(60).y - SizeUtils.dp2px(20)),
                (float) (points.get(64).x + SizeUtils.dp2px(15)), (float) (points.get(68).y + SizeUtils.dp2px(20)));

        rectRight = new RectF((float) (points.get(72).x - SizeUtils.dp2px(15)),
                (float) (points.get(76).y - SizeUtils.dp2px(20)),
                (float) (points.get(80).x + SizeUtils.dp2px(15)),
                (float) (points.get(84).y + SizeUtils.dp2px(20)));
        // On a 1920 x 1080 display, 1920 / 1080 ≈ 1.78 is below 1.9, so these 15dp and 20dp
        // margins apply.
        FacePoint left = new FacePoint(points.get(60).x, points.get(60).y);
        FacePoint right = new FacePoint(points.get(76).x, points.get(60).y);
        return new EyeObject[]{new EyeObject(left, rectLeft), new EyeObject(right, rectRight)};
    }

}
