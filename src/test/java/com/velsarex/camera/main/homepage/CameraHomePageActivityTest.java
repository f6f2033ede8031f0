package com.velsarex.camera.main.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.base.common.media.AppHelper;
import com.image.singleselector.ImageProductionActivity;
import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.landmarks.FacePoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraHomePageActivityTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /** Taps closer than 500 ms apart are dropped; the test's taps come faster than that. */
    private static void waitPastDebounce(CameraHomePageActivity home) {
        home.lastClickTime = 0;
    }

    private static String startedClass(CameraHomePageActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesAndIconsOpenTheirScreensAndDoubleBackExits() {
        ActivityController<CameraHomePageActivity> controller = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        controller.windowFocusChanged(true);
        CameraHomePageActivity home = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        waitPastDebounce(home);

        RecyclerView tiles = home.findViewById(R.id.rv_home_btn);
        assertEquals(8, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ImageProductionActivity.class.getName(), startedClass(home));
        assertTrue(prefs.getBoolean("from_homepage_cutout", false));
        assertTrue(prefs.getBoolean("is_enter_from_homepage", false));

        waitPastDebounce(home);
        home.findViewById(R.id.homepage_slim_face).performClick();
        assertEquals(CameraPreviewActivity.class.getName(), startedClass(home));
        assertTrue(prefs.getBoolean("open_camera_slim_face", false));

        waitPastDebounce(home);
        home.findViewById(R.id.setting).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(home));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void faceRequestGetsTheStandInsContourOrAnEmptyList() throws Exception {
        CameraHomePageActivity home = Robolectric.buildActivity(CameraHomePageActivity.class).setup().get();
        File photo = temp.newFile("face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", photo.getPath())
                .putExtra("beauty_face_detect_image_width", 400f)
                .putExtra("beauty_face_detect_image_height", 600f)
                .putExtra("beauty_face_detect_image_left", 10f)
                .putExtra("beauty_face_detect_image_top", 20f);
        LocalBroadcastManager.getInstance(home).sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<FacePoint> points = BeautyActivity.getResults();
        assertEquals(131, points.size());
        for (FacePoint point : points) {
            assertTrue(point.x >= 10 && point.x <= 410 && point.y >= 20 && point.y <= 620);
        }
        // the face oval starts at its top, in the middle of the scaled image, shifted by left/top
        assertEquals(210f, (float) points.get(0).x, 0.5f);
        assertEquals(80f, (float) points.get(0).y, 0.5f);
        assertTrue(AppHelper.isInitDone);

        AppHelper.isInitDone = false;
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", new File(temp.getRoot(), "missing.png").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BeautyActivity.getResults().isEmpty());
        assertTrue(AppHelper.isInitDone);
    }
}
