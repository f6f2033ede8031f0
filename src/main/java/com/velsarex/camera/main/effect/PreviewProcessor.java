package com.velsarex.camera.main.effect;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public interface PreviewProcessor {
    void start();

    void stop();

    void setOrientation(int orientation);

    /**
     * Rotation is given here as plain degrees, while processFrame takes a Rotation value.
     */
    int detectFaces(PointF[][] facesLandmarks, int width, int height, int rotationInDegrees);

    void processFrame(int textureId, int width, int height, Rotation rotation, boolean flipHorizontal, byte[] cameraOutput);

    void release();

    /**
     * Forgets the faces found so far, as when the frame size changes.
     */
    void reset();

    interface Callback {
        void onComplete();
    }
}
