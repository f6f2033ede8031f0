/*
 * Receives the outcome of a face detection run: points on success, or a call with no argument on
 * failure.
 */
package image.beauty.com.imagebeauty;

import image.beauty.com.imagebeauty.landmarks.FacePoint;

import java.util.ArrayList;

/**
 * Result of a BeautyActivity.FaceDetectTask: the landmark list, or the failure when none came back.
 */
public interface FaceDetectCallback {
    void onFaceDetected(ArrayList<FacePoint> result);

    void onFaceDetectFailed();
}
