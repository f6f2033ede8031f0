/*
 * Every test registers a rear camera as id 0, a front one as id 1 and storage statistics, then
 * launches from the package's launch intent. It gives the window focus, runs the looper, and plays
 * the GL thread's part by calling onSurfaceCreated and onSurfaceChanged at 320 by 470. Tests act
 * through clicks, key events, listeners and preferences, then read fields, preferences, started
 * intents, dialogs, toasts, MediaStore rows and files. Work done on worker threads is awaited by
 * bounded polling, with short real sleeps between looper runs.
 */
package com.velsarex.camera.main.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velsarex.camera.HostMediaStore;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.velsarex.camera.R;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.glessential.CameraRig;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;
import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen's jobs, each from the launcher start with the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    /**
     * Granted together by start, and passed back with four results in the
     * onRequestPermissionsResult calls.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void cameras() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Capture is refused below 10 MB free; the host's storage reads as empty otherwise.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Advances the main looper's clock, running everything posted up to that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher start after the first run: permissions granted, the dialog already shown once. */
    private CameraPreviewActivity start() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Marks the permission dialog as already shown, so launch goes straight to the preview.
        prefs.edit().putBoolean("show_permission_dialog", false).apply();
        return launch().get();
    }

    private ActivityController<CameraPreviewActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<CameraPreviewActivity> controller =
                Robolectric.buildActivity(CameraPreviewActivity.class, launcher).setup();
        // Window focus and a second of looper time let the work posted during creation run.
        controller.windowFocusChanged(true);
        idle(1000);
        // There is no GL thread here: the test gives the renderer its surface and draws frames,
        // which runs the work the screen queues for the end of a frame.
        controller.get().glRender.onSurfaceCreated(null, null);
        controller.get().glRender.onSurfaceChanged(null, 320, 470);
        return controller;
    }

    private static void frames(CameraPreviewActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            activity.glRender.onDrawFrame(null);
            // Each frame is followed by 700 ms of looper time so that the work it posts can run.
            idle(700);
        }
    }

    private static void click(CameraPreviewActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click gets 1100 ms of looper time for delayed reactions.
        idle(1100);
    }

    @Test
    public void firstRunAsksForThePermissionsAndStartsThePreview() {
        // Without start, no permissions are granted and the dialog flag is unset, so the
        // permission dialog appears.
        CameraPreviewActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.permission_accept).performClick();
        // Accepting requests the permissions with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.cameraEngine.camera.stopPreview();
        // The preview is stopped first, so previewing can only be true again if the all-granted
        // result, all zeros, restarts it.
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, 0, 0, 0});
        idle(500);
        assertTrue(activity.cameraEngine.camera.previewing);

        // A refusal asks once more; a final refusal offers the settings screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(101, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        // The second request uses code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shutterTimerAndLongPressTakePhotos() throws Exception {
        CameraPreviewActivity activity = start();
        activity.toggleRecordOrCapture();
        // An immediate shutter press marks a capture in progress; two seconds let it finish.
        assertTrue(activity.captureInProgress);
        idle(2000);

        prefs.edit().putString("preference_timer", "3").apply();
        idle(1100);
        // With a 3-second timer, the first press starts a countdown, and a second press a second
        // later cancels it with a toast.
        activity.toggleRecordOrCapture();
        assertTrue(activity.isCountdownActive());
        idle(1100);
        activity.toggleRecordOrCapture();
        assertFalse(activity.isCountdownActive());
        assertEquals(app.getString(R.string.cancelled_timer), ShadowToast.getTextOfLatestToast());

        prefs.edit().putString("preference_timer", "0").putString("preference_long_press", "long_press_take_pictures").apply();
        // The long-press preference selects burst shooting before the press starts.
        new LongPressListener(activity).onLongPressStart();
        idle(10);
        // The shots run on as fast as they are saved: the label counts them, up to 5.
        assertTrue(activity.countdownLabel.getText().toString().matches("[1-5]"));
        // Each saved shot asks for the next; after the fifth the count is cleared. Shots are saved
        // on a worker thread, so the test waits in real time between looper runs.
        for (int i = 0; i < 100 && activity.countdownLabel.getText().length() > 0; i++) {
            // Real sleeps let the worker save; at most 100 rounds, each with 400 ms of looper
            // time, ending once the label is empty.
            Thread.sleep(20);
            idle(400);
        }
        assertEquals("", activity.countdownLabel.getText().toString());
        // The burst leaves continuousShooting cleared, and volume down is still consumed as a key.
        assertFalse(CameraApplication.continuousShooting);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void videoModeRecordsAndKeepsItsSizePerCamera() {
        ShadowMediaCodec.CodecConfig codec = new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in));
        // Stub encoders for H.264 and AAC, plus codec-list entries whose capabilities carry each
        // format; only the video entry lists a colour format, while the audio one passes null.
        for (MediaFormat format : new MediaFormat[]{MediaFormat.createVideoFormat("video/avc", 640, 480),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)}) {
            ShadowMediaCodec.addEncoder(format.getString(MediaFormat.KEY_MIME), codec);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(format.getString(MediaFormat.KEY_MIME))
                    .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(format).setIsEncoder(true)
                            .setColorFormats(format.containsKey(MediaFormat.KEY_WIDTH) ? new int[]{0x7F000789} : null).build()).build());
        }
        HostMediaStore.register();
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_switch_video);
        // The switch button enters video mode.
        assertTrue(CameraPreviewActivity.isVideoMode());
        // A full-screen size is kept as chosen, not replaced by the default one.
        click(activity, R.id.ib_video_size);
        click(activity, R.id.vidoe_size_hd_layout);
        // HD is stored as the rear camera's video size.
        assertEquals("video_size_hd", prefs.getString("rear_camera_video_size", null));
        activity.toggleRecordOrCapture();
        // Starting a recording sets filterVisible; stopping it later clears it.
        assertTrue(activity.filterVisible);
        // While recording, the gallery thumbnail pauses and resumes.
        idle(100);
        // Two taps on the thumbnail while recording turn hdrSupported on and then off again.
        click(activity, R.id.civ_gallery);
        assertTrue(CameraPreviewActivity.hdrSupported);
        click(activity, R.id.civ_gallery);
        assertFalse(CameraPreviewActivity.hdrSupported);
        activity.toggleRecordOrCapture();
        assertFalse(activity.filterVisible);

        // A long-press recording in photo mode opens the video review with its file.
        click(activity, R.id.ib_switch_video);
        new LongPressListener(activity).onLongPressStart();
        idle(400);
        new LongPressListener(activity).onLongPressEnd();
        // The recording is held for 400 ms; after 3 s of looper time, the review screen gets a
        // saved_media_file ending in .mp4.
        idle(3000);
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getStringExtra("saved_media_file").endsWith(".mp4"));

        click(activity, R.id.ib_video_size);
        // The size panel shows filterPanel2, and VGA then replaces HD as the rear size.
        assertEquals(View.VISIBLE, activity.filterPanel2.getVisibility());
        click(activity, R.id.vidoe_size_vga_layout);
        assertEquals("video_size_vga", prefs.getString("rear_camera_video_size", null));
    }

    @Test
    public void flashCyclesAndTheCameraSwitches() {
        CameraPreviewActivity activity = start();
        String before = prefs.getString("preference_flash", "flash_off");
        click(activity, R.id.ib_flash);
        // One tap on the flash button changes the stored flash mode.
        assertFalse(before.equals(prefs.getString("preference_flash", "flash_off")));

        boolean front = activity.glRender.isFrontCamera;
        click(activity, R.id.ib_switch_camera);
        // Three frames run the switch queued for the renderer; the camera facing then flips.
        frames(activity, 3);
        assertEquals(!front, activity.glRender.isFrontCamera);
    }

    @Test
    public void ratioAndCollageGridsChangeThePreview() {
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_collage);
        View panel = activity.findViewById(R.id.rl_collage_bg);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.setPreviewRatio("4x3", 0);
        idle(1500);
        // setPreviewRatio stores a rear resolution that parseAspectRatio reads back as 4x3.
        assertEquals("4x3", CameraPreviewActivity.parseAspectRatio(prefs.getString("rear_camera_resolution", " ")));

        activity.setCollageType("2x2");
        idle(1500);
        // A 2x2 collage turns on burstEnabled and sets settingValues entry 11 to collage_on.
        assertTrue(activity.burstEnabled);
        assertEquals("collage_on", activity.settingValues.get(11));

        // The fourth shot fills the 2x2 grid: the collage is saved and shown as the thumbnail.
        activity.hasGalleryThumbnail = false;
        // hasGalleryThumbnail is cleared just above so that only the finished collage can set it;
        // three filled cells of four set nothing yet.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            activity.collageController.addFrame(frame);
        }
        idle(100);
        assertFalse(activity.hasGalleryThumbnail);
        activity.collageController.addFrame(frame);
        idle(100);
        assertTrue(activity.hasGalleryThumbnail);
    }

    @Test
    public void filtersBeautyAndCompare() {
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_filter);
        assertEquals(View.VISIBLE, activity.filterList.getVisibility());
        // the store entry, the last built-in filter, opens the filter store
        int store = FilterHelper.BUILT_IN_COUNT - 1;
        activity.filterList.scrollToPosition(store);
        // Scrolling and idling bind the store entry's view holder before it is clicked.
        idle(100);
        activity.filterList.findViewHolderForAdapterPosition(store).itemView.performClick();
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilterShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The filter store opens for a result, with request code 3.
        assertEquals(3, shop.requestCode);
        click(activity, R.id.ib_random_filter);
        // A random filter sets beautyActive; removing the effect clears it again.
        assertTrue(activity.beautyActive);
        click(activity, R.id.remove_filter_effect);
        assertFalse(activity.beautyActive);

        View compare = activity.findViewById(R.id.ib_compare);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding compare shows the original label in show_message.
        assertEquals(app.getString(R.string.original), ((android.widget.TextView) activity.findViewById(R.id.show_message)).getText().toString());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        click(activity, R.id.ib_beauty);
        activity.findViewById(R.id.skin_level_3).performClick();
        // Level 3 on the smoothing page is stored as the rear beauty level.
        assertEquals(3, prefs.getInt("preference_rear_beauty_level", 0));
        // a level picked on the face-lift page is the face-lift level, not the smoothing one
        click(activity, R.id.face_lift);
        activity.findViewById(R.id.facelift_level_2).performClick();
        assertEquals(2, prefs.getInt("preference_beauty_facelift_level", 0));
        assertEquals(3, prefs.getInt("preference_rear_beauty_level", 0));
    }

    @Test
    public void stickerTabsAndShareToUnlock() throws Exception {
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_sticker);
        View panel = activity.findViewById(R.id.rl_effect);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The sticker panel is fully slid in, at translation 0, with its settings scroll and
        // bottom list shown.
        assertEquals(0f, panel.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, activity.settingsScroll.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomList.getVisibility());

        // The stamp grid shows the bundled stamps; a tap puts one on the preview.
        GalleryAdapter stamps = (GalleryAdapter) activity.emojiList.getAdapter();
        // There is one grid cell for each entry in the stickers/watermark asset folder.
        assertEquals(app.getAssets().list("stickers/watermark").length, stamps.getItemCount());
        GalleryAdapter.ViewHolder cell = stamps.createViewHolder(activity.emojiList, 0);
        // The cell for position 1 is built and bound by hand; a click places one sticker in the
        // sticker view's bank and shows that view.
        stamps.bindViewHolder(cell, 1);
        cell.itemView.performClick();
        assertEquals(View.VISIBLE, activity.stickerView.getVisibility());
        assertEquals(1, activity.stickerView.getBank().size());

        CameraPreviewActivity.currentEffectId = "new_6";
        activity.toggleRecordOrCapture();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share).performClick();
        // With effect new_6 chosen, the shutter shows a share dialog; sharing opens a chooser and
        // stores share_to_get_sticker as true.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("share_to_get_sticker", false));
    }

    @Test
    public void morePanelItemsToggleWhatTheyName() {
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_more);
        RecyclerView grid = activity.findViewById(R.id.rv_more);
        // The more panel lists 13 options.
        assertEquals(13, grid.getAdapter().getItemCount());
        MorePanelOptionListener items = new MorePanelOptionListener(activity);
        // Each option index flips the setting it names: 3 grid, 4 touch, 5 timer to 3 s, 6 shutter
        // sound, 7 vignette, 8 tilt-shift, 10 food, 12 night scene; 0 opens the settings screen.
        items.onOptionSelected(3);
        assertEquals("grid_3x3", activity.settingValues.get(3));
        items.onOptionSelected(4);
        assertEquals("touch_on", activity.settingValues.get(4));
        items.onOptionSelected(5);
        assertEquals("3", prefs.getString("preference_timer", "0"));
        items.onOptionSelected(6);
        assertTrue(prefs.getBoolean("preference_shutter_sound", false));
        items.onOptionSelected(7);
        assertEquals("vignette_on", activity.settingValues.get(7));
        items.onOptionSelected(8);
        assertEquals("tilt_shift_on", activity.settingValues.get(8));
        items.onOptionSelected(10);
        assertEquals("food_on", activity.settingValues.get(10));
        items.onOptionSelected(12);
        assertTrue(prefs.getBoolean("preference_photo_night_scene", false));
        items.onOptionSelected(0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proModeRowsOpenTheirListsAndHideAgain() throws Exception {
        CameraPreviewActivity activity = start();
        // A tap on the preview shows the exposure slider, which sets the camera's compensation.
        View preview = activity.cameraEngine.glRootView;
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 200, 0));
        assertEquals(View.VISIBLE, activity.exposureSeekBar.getVisibility());
        activity.exposureSeekBar.setProgress(9);
        assertEquals(3, activity.cameraEngine.camera.getExposureCompensation());

        CameraPreviewActivity.toggleProMode(activity);
        idle(500);
        // Pro mode shows its panel and hides the filter button.
        assertTrue(activity.isProMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_mode).getVisibility());
        assertEquals(View.INVISIBLE, activity.filterButton.getVisibility());
        // The host camera steps by 0.5 EV, so +2.0 EV is compensation index 4.
        click(activity, R.id.ll_exposure);
        ((BubbleSeekBar) activity.findViewById(R.id.bsb_exposure)).setProgress(2.0f);
        assertEquals(4, activity.cameraEngine.camera.getExposureCompensation());
        // The label echoes the chosen exposure as 2.0.
        assertEquals("2.0", activity.countdownText.getText().toString());
        click(activity, R.id.ll_scene);
        assertEquals(View.VISIBLE, activity.sceneRecycler.getVisibility());
        // The list hides on a java.util.Timer 10 s later; its task is run here instead of waiting.
        java.lang.reflect.Field task = CameraPreviewActivity.class.getDeclaredField("hideTimerTask");
        task.setAccessible(true);
        ((java.util.TimerTask) task.get(activity)).run();
        idle(100);
        assertEquals(View.INVISIBLE, activity.sceneRecycler.getVisibility());

        prefs.edit().putString("preference_volume", "volume_zoom").apply();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // With the volume key set to zoom, volume up shows a zoom message starting with x and a
        // space.
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.show_message)).getText().toString().startsWith("x "));
        click(activity, R.id.rear_zoom);
        // A tap on rear_zoom sets isGridOn.
        assertTrue(activity.isGridOn);
    }

    /** The host camera, handing over JPEGs whose grey follows the exposure each shot is taken at. */
    @Implements(Camera.class)
    public static class BracketCamera extends ShadowCamera {
        /**
         * Holds the compensation at each takePicture, in order; it is static, so it outlives a
         * single test, and the HDR test clears it before shooting.
         */
        static final List<Integer> exposures = new ArrayList<>();
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            int exposure = camera.getParameters().getExposureCompensation();
            exposures.add(exposure);
            // Grey is 128 + 25 × exposure: 28 at -4, 128 at 0 and 228 at 4. The JPEG callback runs
            // at once, on the calling thread.
            int grey = Color.rgb(128 + exposure * 25, 128 + exposure * 25, 128 + exposure * 25);
            jpeg.onPictureTaken(CameraRig.jpeg(64, 48, grey, grey), camera);
        }
    }

    @Test
    @Config(shadows = BracketCamera.class)
    public void hdrShutterTakesABracketAndSavesOneMergedPhoto() throws Exception {
        HostMediaStore.register();
        CameraPreviewActivity activity = start();
        // More-panel option 1 turns HDR on.
        new MorePanelOptionListener(activity).onOptionSelected(1);
        assertTrue(activity.isHdrOn());
        BracketCamera.exposures.clear();
        View shutter = activity.findViewById(R.id.tpb);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Each shot is handled on a worker thread, which asks for the next one; the merged photo
        // is then copied into DCIM.
        String[] inDcim = {"%" + File.separator + "DCIM" + File.separator + "%"};
        Cursor rows = null;
        // Up to 200 rounds of 20 ms real sleep and 200 ms of looper time, until a row whose path
        // contains a DCIM folder appears; the previous cursor is closed before each new query.
        for (int i = 0; i < 200 && (rows == null || rows.getCount() == 0); i++) {
            if (rows != null) {
                rows.close();
            }
            Thread.sleep(20);
            idle(200);
            rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_data"}, "_data LIKE ?", inDcim, null);
        }
        // The base, then the darker and the brighter shot within the camera's -6..6; the base is
        // set again afterwards.
        assertEquals(Arrays.asList(0, -4, 4), BracketCamera.exposures);
        assertEquals(0, activity.cameraEngine.camera.getExposureCompensation());
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        Bitmap merged = BitmapFactory.decodeFile(rows.getString(0));
        rows.close();
        assertEquals(64, merged.getWidth());
        // The merged photo keeps the 64-pixel width, and its centre lies strictly between 60 and
        // 220, away from the dark 28 and bright 228 shots.
        int level = Color.red(merged.getPixel(32, 24));
        assertTrue(level > 60 && level < 220);
    }

    @Test
    public void galleryThumbnailOpensTheViewerAndReviewFollowsAShot() throws Exception {
        HostMediaStore.register();
        CameraPreviewActivity activity = start();
        click(activity, R.id.civ_gallery);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // The host camera hands over an empty JPEG, so the test gives the renderer a picture.
        prefs.edit().putBoolean("preference_review_pictures", true).apply();
        // Review is switched on and a capture is marked as running before the JPEG is handed to
        // frameCallback.
        activity.captureInProgress = true;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.cameraEngine.camera.frameCallback.onPictureTaken(jpeg.toByteArray());
        Intent review = shadowOf(app).getNextStartedActivity();
        // A shot with review on opens ShowPictureActivity.
        assertEquals(ShowPictureActivity.class.getName(), review.getComponent().getClassName());
        // The review reads its picture after the copy into the gallery.
        assertTrue(new File(review.getStringExtra("saved_image_file")).length() > 0);
    }

    @Test
    public void backClosesPanelsThenGoesHomeAndTheScreenSleeps() {
        CameraPreviewActivity activity = start();
        click(activity, R.id.ib_more);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only closes the more panel; the second starts the home screen.
        assertFalse(activity.moreButton.isSelected());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(CameraHomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("preference_sleep_mode", true).apply();
        CameraPreviewActivity.startSleepTimer(activity);
        // With sleep mode on, the last activity 90 s ago and the handler message sent directly,
        // the hint shows and the preview stops.
        activity.lastActivityTime = System.currentTimeMillis() - 90000L;
        activity.hintHandler.sendEmptyMessage(273);
        idle(100);
        assertEquals(View.VISIBLE, activity.hintTextView.getVisibility());
        assertFalse(activity.cameraEngine.camera.previewing);
        // A tap on the tip wakes the camera.
        click(activity, R.id.sleep_tip);
        assertTrue(activity.cameraEngine.camera.previewing);
    }

    @Test
    public void startupUnpacksThumbnailsAndCreatesTheAlbumFolder() throws Exception {
        CameraPreviewActivity activity = start();
        idle(4000);
        assertFalse(prefs.getBoolean("create_folder", true));
        // The keep-alive job and the notification job (push on by default) are both pending.
        assertEquals(2, ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
        // The thumbnails are unpacked on a worker thread.
        File thumbs = new File(activity.getFilesDir(), "thumbs");
        // Polls up to 100 × 20 ms for a non-empty thumbs folder.
        for (int i = 0; i < 100 && !(thumbs.isDirectory() && thumbs.list().length > 0); i++) {
            Thread.sleep(20);
        }
        assertTrue(thumbs.list().length > 0);
    }
}
