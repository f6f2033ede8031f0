/*
 * Checks the home page. Its tiles and icons must start the right screens, and two back presses
 * must exit. The editor tiles must pass through the image picker into each editor with the tapped
 * photo, and a local broadcast asking for face points must get a contour or an empty list. Each
 * test must assign controller, because the @After method tears the activity down through it.
 */
package com.velsarex.camera.main.homepage;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.media.AppHelper;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.TestMedia;
import com.jalrevik.CutOutActivity;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.SettingsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
    /**
     * A fresh directory per test, deleted afterwards; it holds the face photos.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private ActivityController<CameraHomePageActivity> controller;

    /** A live home page keeps answering local broadcasts, the next test's included. */
    @After
    public void leaveHome() {
        controller.pause().stop().destroy();
    }

    /** Taps closer than 500 ms apart are dropped; the test's taps come faster than that. */
    private static void waitPastDebounce(CameraHomePageActivity home) {
        // Zero puts the last click far in the past, so the next click passes the debounce check
        // whatever the clock reads.
        home.lastClickTime = 0;
    }

    private static String startedClass(CameraHomePageActivity home) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. If nothing was started it returns null, and getComponent then throws.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesAndIconsOpenTheirScreensAndDoubleBackExits() {
        controller = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        // Window focus is delivered after setup, as a real window would receive it.
        controller.windowFocusChanged(true);
        CameraHomePageActivity home = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        waitPastDebounce(home);

        // The home grid must hold eight tiles.
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.rv_home_btn)).getAdapter().getItemCount());
        home.findViewById(R.id.homepage_slim_face).performClick();
        assertEquals(CameraPreviewActivity.class.getName(), startedClass(home));
        // The slim-face icon must set open_camera_slim_face before it starts the camera screen.
        assertTrue(prefs.getBoolean("open_camera_slim_face", false));

        waitPastDebounce(home);
        home.findViewById(R.id.setting).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(home));

        // The same key event is sent twice: the first press must leave the page open and the
        // second must finish it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    // The edit, beautify, square and cut-out tiles reach their editors with the photo tapped in
    // the gallery; the filter tile opens the filter store.
    @Test
    public void tilesReachEachEditorWithTheTappedPhotoAndTheFilterStore() throws Exception {
        HostMediaStore.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The returned path is what each editor must receive in its extra.
        String photo = TestMedia.addImage("Camera", "IMG_1.jpg", 86400, 0xFFFF0000);
        controller = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        CameraHomePageActivity home = controller.get();
        RecyclerView tiles = home.findViewById(R.id.rv_home_btn);
        // The three arrays line up by tile index: the editor class, the extra that carries the
        // photo path, and the request code. The cut-out tile uses 368 and the others use 2.
        Class<?>[] editors = {EditImageActivity.class, BeautyActivity.class, SquarePhotoActivity.class, CutOutActivity.class};
        String[] photoExtras = {"file_path", "beautyPhotoPath", "file_path", "CUTOUT_EXTRA_SOURCE"};
        int[] requestCodes = {2, 2, 2, 368};
        for (int tile = 0; tile < editors.length; tile++) {
            waitPastDebounce(home);
            tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
            Intent galleryIntent = shadowOf(home).getNextStartedActivity();
            assertEquals(ImageProductionActivity.class.getName(), galleryIntent.getComponent().getClassName());
            // Home is paused and stopped as when the picker covers it; the restart and resume at
            // the end of the loop bring it back for the next tile.
            controller.pause().stop();
            ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent).setup().get();
            RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(com.image.singleselector.R.id.viewPager)).getChildAt(0);
            // waitFor blocks until the grid has faded in and holds two items. The photo is the one
            // clicked at position 1.
            TestMedia.waitFor(() -> grid.getAlpha() == 1f && grid.getAdapter().getItemCount() == 2);
            // A RecyclerView creates view holders only after layout, so it is measured and laid
            // out at 480x800 by hand; otherwise findViewHolderForAdapterPosition would return
            // null.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The picker starts the editor for a result, so the class, the photo extra and the
            // request code are all taken from that recorded intent.
            ShadowActivity.IntentForResult editor = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(editors[tile].getName(), editor.intent.getComponent().getClassName());
            assertEquals(photo, editor.intent.getStringExtra(photoExtras[tile]));
            assertEquals(requestCodes[tile], editor.requestCode);
            // back on the home page, which clears the tile's choice
            controller.restart().resume();
        }

        waitPastDebounce(home);
        // Position 5 is the filter tile. It starts the filter store with a plain start, which
        // startedClass reads.
        tiles.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(FilterShopActivity.class.getName(), startedClass(home));
    }

    @Test
    public void faceRequestGetsTheStandInsContourOrAnEmptyList() throws Exception {
        controller = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        CameraHomePageActivity home = controller.get();
        File photo = temp.newFile("face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is a blank 200x300 PNG. The request asks for points scaled to a 400x600
            // image placed at left 10 and top 20.
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", photo.getPath())
                .putExtra("beauty_face_detect_image_width", 400f)
                .putExtra("beauty_face_detect_image_height", 600f)
                .putExtra("beauty_face_detect_image_left", 10f)
                .putExtra("beauty_face_detect_image_top", 20f);
        LocalBroadcastManager.getInstance(home).sendBroadcast(request);
        // LocalBroadcastManager delivers on the main looper, so idling it runs the receiver before
        // the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<FacePoint> points = BeautyActivity.getResults();
        // 131 points are expected, all inside (10,20)-(410,620): the 400x600 image shifted by left
        // and top.
        assertEquals(131, points.size());
        for (FacePoint point : points) {
            assertTrue(point.x >= 10 && point.x <= 410 && point.y >= 20 && point.y <= 620);
        }
        // the face oval starts at its top, in the middle of the scaled image, shifted by left/top
        assertEquals(210f, (float) points.get(0).x, 0.5f);
        assertEquals(80f, (float) points.get(0).y, 0.5f);
        assertTrue(AppHelper.isInitDone);

        // The flag is cleared first, so the second request shows it is set again even when
        // detection fails.
        AppHelper.isInitDone = false;
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", new File(temp.getRoot(), "missing.png").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BeautyActivity.getResults().isEmpty());
        assertTrue(AppHelper.isInitDone);
    }
}
