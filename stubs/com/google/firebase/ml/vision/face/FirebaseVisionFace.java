// Stand-in for Firebase ML Vision (not served): one detected face and its contour.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFace {
    private final List<FirebaseVisionPoint> allPoints;

    FirebaseVisionFace(List<FirebaseVisionPoint> allPoints) {
        this.allPoints = allPoints;
    }

    /** ALL_POINTS gives every contour point; any other type, or contours turned off, gives none. */
    public FirebaseVisionFaceContour getContour(int contourType) {
        // Any contour type but ALL_POINTS gives an empty list here, while the library returns the
        // points of that particular contour, such as the face oval or one eye.
        if (contourType != FirebaseVisionFaceContour.ALL_POINTS) {
            return new FirebaseVisionFaceContour(new ArrayList<FirebaseVisionPoint>());
        }
        return new FirebaseVisionFaceContour(allPoints);
    }
}
