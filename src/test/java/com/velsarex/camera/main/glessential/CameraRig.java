/*
 * Starts CameraPreviewActivity in a Robolectric test. Before starting it, registers a rear camera
 * (id 0, orientation 90) and a front camera (id 1, orientation 270), grants the runtime
 * permissions and turns off the permission dialog preference. After setup it advances the main
 * looper 500 ms, then calls the renderer's surface callbacks for a 480x640 surface by hand. The
 * other helpers advance the main-looper clock, read the newest media-store image, and build
 * two-colour JPEGs for camera input.
 */
package com.velsarex.camera.main.glessential;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the camera screen with both cameras and the GL surface steps the host leaves out. */
public final class CameraRig {
    private CameraRig() {
    }

    public static CameraPreviewActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static CameraPreviewActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The media store is registered before the activity exists, so anything the screen queries
        // or writes at startup finds the provider.
        HostMediaStore.register();
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        // The ids 0 and 1 are the indices Camera.open takes for these two cameras.
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // apply updates the in-memory preferences at once, so the activity built below already
        // reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_permission_dialog", false).apply();
        // setClass overrides any component on a caller's intent while keeping its action, data and
        // extras, so start(intent) always opens the camera screen.
        intent.setClass(app, CameraPreviewActivity.class);
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        // 500 ms of main-looper time lets delayed startup posts run before the surface callbacks.
        idle(500);
        GLRender renderer = activity.glRender;
        // The callbacks follow a GLSurfaceView's order: created, then changed with the size, with
        // the GL10 and EGLConfig arguments null.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 640);
        return activity;
    }

    public static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // window, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest picture in the gallery, where a capture ends up once its temp file is copied. */
    public static Bitmap lastGalleryImage() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // No sort order is given, so "newest" is the last row in the provider's default order. A
        // null cursor or an empty table returns null.
        Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        if (rows == null || !rows.moveToLast()) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0));
        rows.close();
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A JPEG whose left half is left and right half is right. */
    public static byte[] jpeg(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // The split is at width / 2 as a float. For width 100, left fills x 0 to 50 and right
        // fills 50 to 100. JPEG is lossy even at quality 100, so pixels near the seam may blend.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
