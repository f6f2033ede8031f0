/*
 * Builds pairs of anchor point and rectangle regions from a face landmark list for two cases, both
 * padded more on screens taller than 1.9 times their width. buildContourRegions takes separate
 * corner points for each side. buildLipRegions builds one rectangle and copies it sideways by the
 * gap between points 45 and 46. Each pair is returned as a two-element EyeObject array, left
 * first.
 */
package image.beauty.com.imagebeauty.landmarks;

import android.content.Context;
import android.graphics.RectF;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public final class ContourRegions {
    /**
     * Matches buildCheekRegions exactly: points 56/60/64/68 bound the left box and 72/76/80/84 the
     * right, padded 25dp sideways and 30dp vertically when tall, otherwise 15dp and 20dp. At least
     * 85 points are needed.
     */
    public static EyeObject[] buildContourRegions(Context context, ArrayList<FacePoint> points) {
        RectF rectLeft;
        RectF rectRight;
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        // The ratio uses display pixels; 2160 / 1080 = 2.0 selects the wider padding.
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
            // The right anchor takes point 76's x but point 60's y, keeping both anchors level.
            FacePoint right_point = new FacePoint(points.get(76).x, points.get(60).y);
            return new EyeObject[]{new EyeObject(left_point, rectLeft), new EyeObject(right_point, rectRight)};
        }
        rectLeft = new RectF((float) (points.get(56).x - SizeUtils.dp2px(15)), (float) (points.get(60).y - SizeUtils.dp2px(20)),
                (float) (points.get(64).x + SizeUtils.dp2px(15)), (float) (points.get(68).y + SizeUtils.dp2px(20)));

        rectRight = new RectF((float) (points.get(72).x - SizeUtils.dp2px(15)),
                (float) (points.get(76).y - SizeUtils.dp2px(20)),
                (float) (points.get(80).x + SizeUtils.dp2px(15)),
                (float) (points.get(84).y + SizeUtils.dp2px(20)));
        FacePoint left = new FacePoint(points.get(60).x, points.get(60).y);
        FacePoint right = new FacePoint(points.get(76).x, points.get(60).y);
        return new EyeObject[]{new EyeObject(left, rectLeft), new EyeObject(right, rectRight)};
    }

    /**
     * Needs at least 49 points. Both rectangles run from points[36].x - 5dp to points[45].x + 5dp.
     * Vertically they run from points[38].y to points[43].y, padded 40dp on tall screens and 30dp
     * otherwise.
     */
    public static EyeObject[] buildLipRegions(Context context, ArrayList<FacePoint> points) {
        RectF rectLeft;
        RectF rectRight;
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
        float ratio = screenHeight / screenWidth;
        // elongated screens use a wider padding
        if (ratio > 1.9) {
            rectLeft = new RectF((float) (points.get(36).x - SizeUtils.dp2px(5)), (float) (points.get(38).y - SizeUtils.dp2px(40)),
                    (float) (points.get(45).x + SizeUtils.dp2px(5)), (float) (points.get(43).y + SizeUtils.dp2px(40)));

            // The right rectangle is the left one shifted by points[46].x - points[45].x; with 400
            // and 430 it moves 30 pixels right.
            rectRight = new RectF((float) (points.get(36).x - SizeUtils.dp2px(5) + points.get(46).x - points.get(45).x),
                    (float) (points.get(38).y - SizeUtils.dp2px(40)),
                    (float) (points.get(45).x + SizeUtils.dp2px(5) + points.get(46).x - points.get(45).x),
                    (float) (points.get(43).y + SizeUtils.dp2px(40)));
            FacePoint left_point = new FacePoint(points.get(38).x, points.get(38).y);
            // The right anchor uses point 48's x with point 38's y, so both anchors are level.
            FacePoint right_point = new FacePoint(points.get(48).x, points.get(38).y);
            return new EyeObject[]{new EyeObject(left_point, rectLeft), new EyeObject(right_point, rectRight)};
        }
        // On non-tall screens only the vertical padding shrinks, from 40dp to 30dp; the horizontal
        // 5dp stays.
        rectLeft = new RectF((float) (points.get(36).x - SizeUtils.dp2px(5)), (float) (points.get(38).y - SizeUtils.dp2px(30)),
                (float) (points.get(45).x + SizeUtils.dp2px(5)), (float) (points.get(43).y + SizeUtils.dp2px(30)));

        rectRight = new RectF((float) (points.get(36).x - SizeUtils.dp2px(5) + points.get(46).x - points.get(45).x),
                (float) (points.get(38).y - SizeUtils.dp2px(30)),
                (float) (points.get(45).x + SizeUtils.dp2px(5) + points.get(46).x - points.get(45).x),
                (float) (points.get(43).y + SizeUtils.dp2px(30)));
        FacePoint left = new FacePoint(points.get(38).x, points.get(38).y);
        FacePoint right = new FacePoint(points.get(48).x, points.get(38).y);
        return new EyeObject[]{new EyeObject(left, rectLeft), new EyeObject(right, rectRight)};

    }

}
