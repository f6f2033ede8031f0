/*
 * Finds faces in camera preview frames and builds landmark points for each one. processFrame
 * samples the frame's luminance into a small grey array on the caller's thread, then posts
 * detection to the handler thread that start creates. detect stores each face as width-relative
 * fractions under the object's lock. detectFaces later reads those fractions under the same lock
 * and expands each face into points through shape and ring. start must run before processFrame, or
 * every frame is dropped.
 */
package com.velsarex.camera.main.effect.processor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;

import com.velsarex.camera.main.effect.PreviewProcessor;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Finds faces in the camera frames for the face effects. No 106-point landmark detector ships with
 * the app: this stand-in finds up to 5 faces with the platform's FaceDetector (eye midpoint and
 * eye distance) on a small grey copy of each frame and lays the 106 landmarks out on a fixed face
 * shape scaled to each face. Detection runs on its own thread; the callback hears when a frame is
 * done.
 */
public final class DefaultPreviewProcessor implements PreviewProcessor {
    private static final int MAX_FACES = 5;
    /**
     * Downsampling step on both axes: a 640x480 frame becomes a 160x120 grey array, with sixteen
     * times fewer pixels to search.
     */
    private static final int SCALE = 4;
    private final Callback callback;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Set by processFrame and cleared by the posted task, both under the lock, so frames that
     * arrive during a search are dropped rather than queued.
     */
    private boolean busy;
    private int orientation;
    /**
     * Per face: eye midpoint x, y and eye distance, as fractions of the upright frame's width.
     */
    private final float[][] faces = new float[MAX_FACES][3];
    /**
     * Height over width of the image searched last; detectFaces uses it to turn width-relative y
     * fractions into view pixels.
     */
    private float frameAspect = 1f;
    private boolean mirrored;
    private int faceCount;

    public DefaultPreviewProcessor(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        thread = new HandlerThread("PreviewProcessor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void stop() {
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    @Override
    public void release() {
        stop();
        reset();
    }

    @Override
    public synchronized void reset() {
        faceCount = 0;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Takes a copy of the frame's luminance and searches it for faces unless a search is running.
     */
    @Override
    public void processFrame(int textureId, final int width, final int height, final Rotation rotation, final boolean flipHorizontal, byte[] cameraOutput) {
        // Reads handler once so that the null check and the post use the same reference even if
        // stop runs meanwhile.
        final Handler target = handler;
        synchronized (this) {
            // The length check keeps every sampled index, y * SCALE * width + x * SCALE, below
            // width * height.
            if (target == null || busy || cameraOutput == null || cameraOutput.length < width * height) {
                return;
            }
            busy = true;
        }
        final int smallWidth = width / SCALE;
        final int smallHeight = height / SCALE;
        final int[] grey = new int[smallWidth * smallHeight];
        for (int y = 0; y < smallHeight; y++) {
            for (int x = 0; x < smallWidth; x++) {
                // Only the first width * height bytes are read, as luminance; for example, with x
                // = 2, y = 1 and width 640 the index is 4 * 640 + 8 = 2568.
                int luminance = cameraOutput[y * SCALE * width + x * SCALE] & 0xff;
                grey[y * smallWidth + x] = 0xff000000 | luminance << 16 | luminance << 8 | luminance;
            }
        }
        // The grey array is a fresh copy, so the task never reads cameraOutput after processFrame
        // returns.
        target.post(new Runnable() {
            @Override
            public void run() {
                detect(grey, smallWidth, smallHeight, rotation, flipHorizontal);
                // busy is cleared before the callback, so a frame sent from onComplete can start
                // the next search.
                synchronized (DefaultPreviewProcessor.this) {
                    busy = false;
                }
                callback.onComplete();
            }
        });
    }

    private void detect(int[] grey, int width, int height, Rotation rotation, boolean mirror) {
        Bitmap frame = Bitmap.createBitmap(grey, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Rotates by the given degrees so the detector sees the face upright.
        matrix.postRotate(rotation.asInt());
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, false);
        // FaceDetector needs an even bitmap width, so an odd width such as 121 loses its last
        // column and becomes 120.
        int uprightWidth = upright.getWidth() & ~1;
        // RGB_565 is the only format findFaces accepts.
        Bitmap image = Bitmap.createBitmap(upright, 0, 0, uprightWidth, upright.getHeight()).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(image.getWidth(), image.getHeight(), MAX_FACES).findFaces(image, found);
        synchronized (this) {
            PointF middle = new PointF();
            for (int i = 0; i < count; i++) {
                found[i].getMidPoint(middle);
                faces[i][0] = middle.x / image.getWidth();
                // y is also divided by width, so all three values share one unit; frameAspect
                // converts y back later.
                faces[i][1] = middle.y / image.getWidth();
                faces[i][2] = found[i].eyesDistance() / image.getWidth();
            }
            frameAspect = image.getHeight() / (float) image.getWidth();
            mirrored = mirror;
            // Writing every field inside one lock lets detectFaces see only a complete result;
            // rows past count keep old values but are never read.
            faceCount = count;
        }
    }

    /**
     * Fills the landmarks of the faces found last, in pixels of a width x height view; rotation is
     * the one the search already applied.
     */
    @Override
    public synchronized int detectFaces(PointF[][] landmarks, int width, int height, int rotationInDegrees) {
        int count = Math.min(faceCount, landmarks.length);
        // For a 720x1280 view and frameAspect 4/3, scaleY = 1280 / 960 = 1.333, so a y fraction of
        // 0.5 lands at 0.5 * 720 * 1.333 = 480 px.
        float scaleY = height / (frameAspect * width);
        for (int f = 0; f < count; f++) {
            float eyes = faces[f][2] * width;
            // Mirroring reflects only the face centre about the view's vertical middle.
            float centerX = mirrored ? width - faces[f][0] * width : faces[f][0] * width;
            float centerY = faces[f][1] * width * scaleY;
            // Stops at 106 points or the row length, whichever is smaller; the rows must already
            // hold PointF objects because set is called on them.
            for (int i = 0; i < landmarks[f].length && i < 106; i++) {
                float[] offset = shape(i);
                landmarks[f][i].set(centerX + offset[0] * eyes, centerY + offset[1] * eyes);
            }
        }
        return count;
    }

    /**
     * Landmark i of a face with its eyes one unit apart, from the eye midpoint, y downward:
     * 0-32 the contour from the left temple round the chin, 33-42 the brows, 43-46 the nose
     * bridge to its tip, 47-51 the nostrils, 52-63 and 64-75 the eyes, 76-83 the eye centres,
     * 84-95 the outer lips from the left corner (90 the right corner), 96-103 the inner lips,
     * 104-105 the pupils.
     */
    static float[] shape(int i) {
        if (i <= 32) {
            // The angle runs from pi down to 0: i = 0 gives (-1.1, 0.3), i = 16 gives the chin at
            // (0, 1.9), and i = 32 gives (1.1, 0.3).
            double angle = Math.PI - Math.PI * i / 32;
            return new float[]{(float) (1.1 * Math.cos(angle)), (float) (0.3 + 1.6 * Math.sin(angle))};
        }
        if (i <= 42) {
            // k counts inward: the left brow (33-37) runs x from -0.9 to -0.2, and the right brow
            // mirrors it.
            int k = (i - 33) % 5;
            float side = i < 38 ? -1 : 1;
            return new float[]{side * (0.9f - 0.175f * k), -0.45f - 0.0125f * k};
        }
        if (i <= 46) {
            return new float[]{0, 0.05f + 0.2167f * (i - 43)};
        }
        if (i <= 51) {
            return new float[]{-0.25f + 0.125f * (i - 47), 0.75f};
        }
        if (i <= 75) {
            return ring(i < 64 ? -0.5f : 0.5f, 0, 0.25f, 0.1f, (i - 52) % 12, 12);
        }
        if (i <= 83) {
            return ring(i < 80 ? -0.5f : 0.5f, 0, 0.08f, 0.05f, (i - 76) % 4, 4);
        }
        if (i <= 95) {
            return ring(0, 1.15f, 0.45f, 0.2f, i - 84, 12);
        }
        if (i <= 103) {
            return ring(0, 1.15f, 0.3f, 0.08f, i - 96, 8);
        }
        // 104 is the left pupil; every other index reaching here gets the right one.
        return new float[]{i == 104 ? -0.5f : 0.5f, 0};
    }

    private static float[] ring(float x, float y, float radiusX, float radiusY, int k, int n) {
        // Starts at the leftmost point and passes through the lower half first: with n = 12, k = 3
        // is the lowest point and k = 6 the rightmost.
        double angle = Math.PI - 2 * Math.PI * k / n;
        return new float[]{(float) (x + radiusX * Math.cos(angle)), (float) (y + radiusY * Math.sin(angle))};
    }
}
