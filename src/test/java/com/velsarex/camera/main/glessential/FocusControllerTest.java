/*
 * Each test gets a running camera screen from CameraRig.start and reaches into its cameraEngine,
 * camera and glRender fields. With no camera or GL thread on the host, tests call the renderer's
 * onDrawFrame, the camera's onPreviewFrame and touch dispatch themselves. Where recording runs,
 * encoders are stubbed through ShadowMediaCodec.
 */
package com.velsarex.camera.main.glessential;

import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.record.FrameSource;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The preview, its gestures, the camera switch and recording, as the camera screen builds them. */
@RunWith(RobolectricTestRunner.class)
public class FocusControllerTest {

    @Test
    public void previewOpensTheChosenCameraWithTheSavedSizes() {
        // The front camera is the default, with a saved front size of 640 by 480, so camera id 1
        // is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_default_camera", "default_front_camera")
                .putString("front_camera_resolution", "640 480").apply();
        CameraPreviewActivity activity = CameraRig.start();
        CameraPreview camera = activity.cameraEngine.camera;
        assertTrue(activity.glRender.isFrontCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.previewing);
        Camera.Size picture = camera.camera.getParameters().getPictureSize();
        assertEquals(640, picture.width);
        assertEquals(480, picture.height);
        assertSame(activity.glRender, camera.glRender);

        Camera.Size preview = camera.camera.getParameters().getPreviewSize();
        int queued = activity.glRender.renderQueue.size();
        // A buffer of width × height × 3 / 2 bytes, 12 bits per pixel (640 × 480 gives 460 800),
        // adds exactly one entry to the render queue.
        camera.onPreviewFrame(new byte[preview.width * preview.height * 3 / 2], camera.camera);
        assertEquals(queued + 1, activity.glRender.renderQueue.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gesturesSwipeTapAndMoveTheTiltShiftCentre() throws Exception {
        CameraPreviewActivity activity = CameraRig.start();
        FocusController engine = activity.cameraEngine;
        final String[] heard = new String[1];
        engine.swipeListener = new FocusController.SwipeListener() {
            public void onSwipeUp() { heard[0] = "up"; }
            public void onSwipeDown() { heard[0] = "down"; }
            public void onSwipeLeft() { heard[0] = "left"; }
            public void onSwipeRight() { heard[0] = "right"; }
        };
        engine.touchListener = new FocusController.TouchListener() {
            public void onTap(MotionEvent event) { heard[0] = "tap"; }
        };
        // A 300-pixel drag downward is reported as a swipe down; a touch that doesn't move is a
        // tap.
        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_UP, 100, 400);
        assertEquals("down", heard[0]);
        touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        touch(engine, MotionEvent.ACTION_UP, 100, 100);
        assertEquals("tap", heard[0]);

        Field settings = CameraPreviewActivity.class.getDeclaredField("settingValues");
        settings.setAccessible(true);
        ((List<String>) settings.get(activity)).set(8, "tilt_shift_on");
        engine.setRoundFocusVisibility(true);
        touch(engine, MotionEvent.ACTION_DOWN, 120, 160);
        touch(engine, MotionEvent.ACTION_UP, 120, 160);
        // The tap at (120, 160) becomes the tilt centre divided by 480 and 640, with y counted
        // from the bottom: x = 0.25 and y = 1 - 0.25 = 0.75. The tilt-shift group key is also
        // added.
        assertEquals(120 / 480f, activity.glRender.tiltCenterX, 1e-4);
        assertEquals(1 - 160 / 640f, activity.glRender.tiltCenterY, 1e-4);
        assertTrue(activity.glRender.groupKeys.contains("group_tilt_shift"));
    }

    private static void touch(FocusController engine, int action, float x, float y) {
        // Every event shares down time 0 and event time 200, and each goes to glRootView.
        engine.glRootView.dispatchTouchEvent(MotionEvent.obtain(0, 200, action, x, y, 0));
    }

    @Test
    public void switchingCamerasReopensTheOtherOneMirrored() {
        CameraPreviewActivity activity = CameraRig.start();
        assertFalse(activity.glRender.isFrontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // One onDrawFrame runs the work the switch queued; the front camera, id 1, then previews
        // with flipX set.
        activity.cameraEngine.switchCamera();
        activity.glRender.onDrawFrame(null);
        assertTrue(activity.glRender.isFrontCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.cameraEngine.camera.previewing);
        assertTrue(activity.glRender.flipX);
    }

    @Test
    public void videoRecordsPausesAndHandsTheFileToTheReview() {
        // A stub codec with 1024-byte buffers copies input to output; it backs both the video and
        // the audio encoder.
        ShadowMediaCodec.CodecConfig codec = new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", codec);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", codec);
        CameraPreviewActivity activity = CameraRig.start();
        final String[] saved = new String[1];
        activity.glRender.photoSavedListener = path -> saved[0] = path;
        activity.cameraEngine.startRecording();
        activity.filterVisible = true;
        FrameSource recorder = activity.glRender.frameSource;
        assertNotNull(recorder.videoEncoder);
        assertNotNull(recorder.audioEncoder);
        // Each encoder is paused and resumed before recording stops.
        recorder.videoEncoder.pause();
        recorder.audioEncoder.pause();
        recorder.videoEncoder.resume();
        recorder.audioEncoder.resume();
        activity.cameraEngine.stopRecording();
        // Stopping clears filterVisible at once; after 600 ms of looper time, the listener
        // receives an .mp4 path.
        assertFalse(activity.filterVisible);
        CameraRig.idle(600);
        assertNotNull(saved[0]);
        assertTrue(saved[0].endsWith(".mp4"));
    }

    @Test
    public void aRecorderThatCannotBeSetUpEndsTheRecordingAsAFailure() {
        CameraPreviewActivity activity = CameraRig.start();
        // the recorder's file can't be written: a folder stands in its place
        assertTrue(new java.io.File(activity.glRender.tempVideoPath).mkdirs());
        final String[] saved = {"none"};
        activity.glRender.photoSavedListener = path -> saved[0] = path;
        activity.filterVisible = true;
        activity.cameraEngine.startRecording();
        // The failed set-up clears filterVisible and calls the listener with null instead of a
        // path.
        CameraRig.idle(600);
        assertFalse(activity.filterVisible);
        assertNull(saved[0]);
    }
}
