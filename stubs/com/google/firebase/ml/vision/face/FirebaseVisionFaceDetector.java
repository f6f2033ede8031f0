// Stand-in for Firebase ML Vision (not served): finds one face filling the middle of the image
// and lays its 131 contour points out from the image size, in the library's contour order.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector implements Closeable {
    private final FirebaseVisionFaceDetectorOptions options;
    private boolean closed;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /** No image, an empty one or a closed detector fails; otherwise one face is found. */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (closed || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Tasks.forException(new IllegalArgumentException("no image to detect in"));
        }
        // Every valid image yields exactly one face, with points worked out from the width and
        // height alone and never from the pixels. The library instead finds faces in the image
        // content and may return an empty list.
        List<FirebaseVisionPoint> points = new ArrayList<>();
        if (options.contourMode == FirebaseVisionFaceDetectorOptions.ALL_CONTOURS) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float cx = w / 2f, cy = h / 2f;
            // face oval (36), starting at the top and going clockwise
            arc(points, cx, cy, w * 0.3f, h * 0.4f, -90, 270, 36);
            // eyebrows: top (5) and bottom (5), left then right
            for (float side : new float[]{-1, 1}) {
                line(points, cx + side * w * 0.22f, cy - h * 0.2f, cx + side * w * 0.06f, cy - h * 0.22f, 5);
                line(points, cx + side * w * 0.22f, cy - h * 0.17f, cx + side * w * 0.06f, cy - h * 0.19f, 5);
            }
            // eyes (16 each)
            arc(points, cx - w * 0.13f, cy - h * 0.1f, w * 0.06f, h * 0.025f, 180, 540, 16);
            arc(points, cx + w * 0.13f, cy - h * 0.1f, w * 0.06f, h * 0.025f, 180, 540, 16);
            // lips: upper top (11), upper bottom (9), lower top (9), lower bottom (9)
            line(points, cx - w * 0.12f, cy + h * 0.2f, cx + w * 0.12f, cy + h * 0.2f, 11, -h * 0.03f);
            line(points, cx + w * 0.1f, cy + h * 0.21f, cx - w * 0.1f, cy + h * 0.21f, 9, -h * 0.01f);
            line(points, cx - w * 0.1f, cy + h * 0.215f, cx + w * 0.1f, cy + h * 0.215f, 9, h * 0.01f);
            line(points, cx + w * 0.12f, cy + h * 0.2f, cx - w * 0.12f, cy + h * 0.2f, 9, h * 0.05f);
            // nose bridge (2) and bottom (3)
            line(points, cx, cy - h * 0.1f, cx, cy + h * 0.05f, 2);
            line(points, cx - w * 0.05f, cy + h * 0.08f, cx + w * 0.05f, cy + h * 0.08f, 3, h * 0.01f);
        }
        // This task is already complete when returned, whereas the library runs detection in the
        // background and completes the task later.
        return Tasks.forResult(Collections.singletonList(new FirebaseVisionFace(points)));
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }

    private static void arc(List<FirebaseVisionPoint> out, float cx, float cy, float rx, float ry,
                            float fromDegrees, float toDegrees, int count) {
        float step = (toDegrees - fromDegrees) / count;
        for (int i = 0; i < count; i++) {
            double a = Math.toRadians(fromDegrees + step * i);
            out.add(new FirebaseVisionPoint(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a)));
        }
    }

    private static void line(List<FirebaseVisionPoint> out, float x0, float y0, float x1, float y1, int count) {
        line(out, x0, y0, x1, y1, count, 0f);
    }

    /** count points from (x0, y0) to (x1, y1), bent by bulge at the middle. */
    private static void line(List<FirebaseVisionPoint> out, float x0, float y0, float x1, float y1, int count, float bulge) {
        for (int i = 0; i < count; i++) {
            float t = count == 1 ? 0f : i / (float) (count - 1);
            float bend = bulge * 4f * t * (1f - t);
            out.add(new FirebaseVisionPoint(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t + bend));
        }
    }
}
