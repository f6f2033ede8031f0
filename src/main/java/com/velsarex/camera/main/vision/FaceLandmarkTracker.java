/*
 * Derives signals from the landmark points of the first face. A ratio of two point distances is
 * compared across successive calls to flag a sudden rise, and two other distance pairs classify
 * mouth openness.
 */
package com.velsarex.camera.main.vision;

import android.graphics.PointF;

public final class FaceLandmarkTracker {

    public int faceCount;

    /**
     * Indexed as [face][point]. Only face 0 is read, at point indices up to 93.
     */
    public PointF[][] landmarks;

    double lastRatio;

    boolean changed;

    public FaceLandmarkTracker() {
        faceCount = 0;
        landmarks = null;
        lastRatio = 0.0;
        changed = false;
    }

    /**
     * The ratio is the distance from the midpoint of points 36 and 39 to point 43, divided by the
     * distance from 43 to 46. A rise above 15% sets changed; for example, 1.0 followed by 1.2
     * gives 0.2.
     */
    public final boolean checkAbruptChange() {
        changed = false;

        if (faceCount > 0) {
            double ratio1 = Math.sqrt(
                    Math.pow(0.5 * (landmarks[0][39].x + landmarks[0][36].x) - landmarks[0][43].x, 2)
                            + Math.pow(0.5 * (landmarks[0][39].y + landmarks[0][36].y) - landmarks[0][43].y, 2));
            double ratio2 = Math.sqrt(
                    Math.pow(landmarks[0][46].x - landmarks[0][43].x, 2) + Math.pow(landmarks[0][46].y - landmarks[0][43].y, 2));
            double ratio = ratio1 / ratio2;

            // Zero means there is no earlier sample, so the first call never reports a change.
            if (lastRatio != 0.0) {
                double changeRatio = (ratio - lastRatio) / lastRatio;

                if (changeRatio > 0.15) {
                    changed = true;
                }
            }

            lastRatio = ratio;
        }

        return changed;
    }

    public final boolean isMouthOpen() {
        if (landmarks[0] == null)
            return false;

        double pt90 = distance(90, 84);
        double pt93 = distance(93, 87);
        // Open when the 93–87 distance exceeds 60% of the 90–84 distance, for example 7 against
        // 10.
        return pt93 > 0.6 * pt90;
    }

    public final boolean isMouthSmall() {
        if (landmarks[0] == null)
            return false;

        double pt90 = distance(90, 84);
        double pt93 = distance(93, 87);
        // The ratio must lie strictly between 0.3 and 0.5; for example, 4 over 10 gives 0.4.
        double ratio = (float)pt93 / (float)pt90;
        return ratio > 0.3 && ratio < 0.5;
    }


    private double distance(int a, int b) {
        return Math.sqrt(Math.pow(landmarks[0][a].x - landmarks[0][b].x, 2) + Math.pow(landmarks[0][a].y - landmarks[0][b].y, 2));
    }
}
