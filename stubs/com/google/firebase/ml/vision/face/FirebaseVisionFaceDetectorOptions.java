// Stand-in for Firebase ML Vision (not served): detector options.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    public static final int NO_CONTOURS = 1;
    public static final int ALL_CONTOURS = 2;
    public static final int FAST = 1;
    public static final int ACCURATE = 2;

    final int contourMode;
    /**
     * The stub's detector stores this value but never reads it. The library uses it to trade speed
     * against accuracy.
     */
    final int performanceMode;

    FirebaseVisionFaceDetectorOptions(int contourMode, int performanceMode) {
        this.contourMode = contourMode;
        this.performanceMode = performanceMode;
    }

    public static class Builder {
        private int contourMode = NO_CONTOURS;
        private int performanceMode = FAST;

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(contourMode, performanceMode);
        }
    }
}
