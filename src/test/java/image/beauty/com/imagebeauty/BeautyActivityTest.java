/*
 * Exercises each beauty tool end to end under Robolectric, starting from `open()`, which launches
 * the editor through `BeautyActivity.start` and waits for `sourceBitmap`. Face-based tools get
 * their points either from `respondWithFace`, which registers a local-broadcast receiver that
 * calls `setResults` with the synthetic face from `face()`, or from a real home page used as host.
 * The static face results are reset in `setUp`, and the receiver and home page are torn down in
 * `tearDown`, so no test sees another's faces. Small helpers click tools, synthesise touches and
 * slider drags, count differing pixels and commit an edit.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.bramerel.adjustbody.AdjustLegActivity;
import image.beauty.com.imagebeauty.makeup.MakeupAssets;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.base.common.media.AppHelper;
import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;

import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.BrightEyesView;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;
import image.beauty.com.imagebeauty.view.sticker.Sticker;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beauty editor's jobs, each from BeautyActivity.start as the gallery calls it. Face points
 * come from the home page's responder (big eyes) or a stand-in for it that a test registers;
 * without either the face-based steps take their no-face path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyActivityTest {
    /**
     * The activity that calls `BeautyActivity.start`. It is a plain activity unless a test swaps
     * in the home page.
     */
    private Activity host;
    private BeautyActivity activity;
    /**
     * Kept so that tests can drive lifecycle steps such as pause and resume, which make the editor
     * re-read its preferences.
     */
    private ActivityController<BeautyActivity> controller;
    private File photo;
    /**
     * Set only by `respondWithFace`; `tearDown` unregisters it when it is not null.
     */
    private BroadcastReceiver responder;
    /**
     * Set only by tests that need the home page's own face responder; `tearDown` destroys it.
     */
    private ActivityController<CameraHomePageActivity> home;

    @Before
    public void setUp() throws Exception {
        HostMediaStore.register();
        // 240×320 is the size that `differing` and the fixed sample points such as (120, 200)
        // assume.
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 150, 120));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 40, 30));
        // A darker band fills the top 60 rows.
        canvas.drawRect(0, 0, 240, 60, paint);
        paint.setColor(Color.rgb(172, 122, 96));
        // One-pixel columns on every even x from row 60 down give neighbouring pixels different
        // colours. Tools that mix neighbours therefore have pixels to change.
        for (int x = 0; x < 240; x += 2) {
            canvas.drawRect(x, 60, x + 1, 320, paint);
        }
        paint.setColor(Color.rgb(160, 110, 90));
        for (int i = 0; i < 12; i++) {
            // Twelve dots of radius 3, at x = 30, 47, …, 217 and y cycling through 160, 200 and
            // 240.
            canvas.drawCircle(30 + i * 17, 160 + (i % 3) * 40, 3, paint);
        }
        // PNG keeps the drawn pixels exact. The bright-eyes test re-encodes the image as JPEG when
        // it needs a photo without alpha.
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The face results are static, so they are cleared here before each test; otherwise one
        // test's points would carry into the next.
        BeautyActivity.setResults(new ArrayList<FacePoint>());
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        if (responder != null) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(responder);
        }
        // the home page's responder would otherwise answer the next test's requests too
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** Starts the editor the way the gallery does and waits for the photo to load. */
    private void open() {
        // An empty third argument and the gallery's mode string match how the gallery calls
        // `start`. The launch intent is only recorded on `host` and is replayed below.
        BeautyActivity.start(host, photo.getPath(), "", "single_image_to_beauty");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // `setup()` drives the activity through create, start and resume before the photo finishes
        // loading.
        controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.sourceBitmap != null);
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    private static void waitFor(Callable<Boolean> condition) {
        // The uptime clock moves only when the looper is advanced, so the +10 ms per pass below
        // makes this a limit of about 2000 passes.
        long end = SystemClock.uptimeMillis() + 20000;
        try {
            while (true) {
                // Idles first, so work that is already queued can satisfy the condition without
                // any waiting.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > 0 && SystemClock.uptimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // The real sleep gives background threads time to post their results. The
                // fake-clock advance then lets delayed posts fire.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Answers face requests like the home page: a face laid out over the shown bitmap. */
    private void respondWithFace() {
        responder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each missing extra reads as 0, which collapses the face to a point at the
                // origin.
                float w = intent.getFloatExtra("beauty_face_detect_image_width", 0);
                float h = intent.getFloatExtra("beauty_face_detect_image_height", 0);
                float left = intent.getFloatExtra("beauty_face_detect_image_left", 0);
                float top = intent.getFloatExtra("beauty_face_detect_image_top", 0);
                // The face is centred on the image rect, 60% of its width and 70% of its height.
                // For a rect at 0,0 sized 240×320, that gives a centre of (120, 160), fw = 144 and
                // fh = 224, and the first point lands at (120, 48).
                BeautyActivity.setResults(face(left + w / 2, top + h / 2, w * 0.6f, h * 0.7f));
                // Sets the same ready flag that the editor's face path checks.
                AppHelper.isInitDone = true;
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(responder,
                new IntentFilter("beauty_function_face_detect_points"));
    }

    /** 131 contour points in the order of the face contour detector the home page uses. */
    static ArrayList<FacePoint> face(float cx, float cy, float fw, float fh) {
        // Builds 36 + 20 + 32 + 38 + 2 + 3 = 131 points. The big-eyes test asserts that count.
        ArrayList<FacePoint> p = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            // Steps 10° at a time from −90°. Because y grows downwards, the outline starts at the
            // top (cx, cy − fh/2) and runs clockwise.
            double a = Math.toRadians(-90 + i * 10);
            p.add(new FacePoint((float) (cx + fw / 2 * Math.cos(a)), (float) (cy + fh / 2 * Math.sin(a))));
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int row = 0; row < 2; row++) {
                for (int i = 0; i < 5; i++) {
                    float x = cx + side * fw * 0.3f + (side < 0 ? i : 4 - i) * fw * 0.05f * -side;
                    // For each side, two rows of five points 0.05·fw apart. The left rows start at
                    // cx − 0.3·fw and the right rows at cx + 0.1·fw, placed at cy − 0.2·fh and cy
                    // − 0.16·fh.
                    p.add(new FacePoint(side < 0 ? cx - fw * 0.3f + i * fw * 0.05f : cx + fw * 0.1f + i * fw * 0.05f,
                            cy - fh * (row == 0 ? 0.2f : 0.16f)));
                }
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int j = 0; j < 16; j++) {
                // Sixteen points per side on small ellipses centred at cx ± 0.2·fw, cy − 0.1·fh,
                // with radii 0.1·fw and 0.04·fh, starting from the left-most point.
                double a = Math.toRadians(180 + j * 22.5);
                p.add(new FacePoint((float) (cx + side * fw * 0.2f + fw * 0.1f * Math.cos(a)),
                        (float) (cy - fh * 0.1f + fh * 0.04f * Math.sin(a))));
            }
        }
        // The last point groups are placed around y = cy + 0.25·fh over a width of 0.3·fw.
        float my = cy + fh * 0.25f, mw = fw * 0.3f;
        for (int i = 0; i < 11; i++) {
            // Eleven points span the full width, then three runs of nine points, the last two
            // listed right to left.
            p.add(new FacePoint(cx - mw / 2 + i * mw / 10, my - fh * 0.04f));
        }
        for (int i = 0; i < 9; i++) {
            p.add(new FacePoint(cx - mw * 0.4f + i * mw * 0.1f, my));
        }
        for (int i = 0; i < 9; i++) {
            p.add(new FacePoint(cx + mw * 0.4f - i * mw * 0.1f, my + fh * 0.005f));
        }
        for (int i = 0; i < 9; i++) {
            p.add(new FacePoint(cx + mw * 0.4f - i * mw * 0.1f, my + fh * 0.05f));
        }
        // Five closing points lie on or near the vertical centre line, between cy − 0.05·fh and cy
        // + 0.08·fh.
        p.add(new FacePoint(cx, cy - fh * 0.05f));
        p.add(new FacePoint(cx, cy));
        for (int i = -1; i <= 1; i++) {
            p.add(new FacePoint(cx + i * fw * 0.05f, cy + fh * 0.08f));
        }
        return p;
    }

    private void tool(int id) {
        activity.beautyToolsFragment.getView().findViewById(id).performClick();
        // Idles so the fragment switch and the mode change that the click posts are applied before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same down time and event time. The views under test only read the action and
        // position.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends 12 events: a down at the start, ten moves at tenths of the way, then an up at the end.
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void userProgress(SeekBar bar, int progress) {
        // `setProgress` alone notifies with fromUser false. The listener is then called directly
        // as a user drag would, so code gated on fromUser also runs.
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Compares every second pixel in both directions over the shared area, for example 120×160 =
     * 19 200 samples for 240×320. Any count above zero means the images differ.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        for (int x = 0; x < Math.min(a.getWidth(), b.getWidth()); x += 2) {
            for (int y = 0; y < Math.min(a.getHeight(), b.getHeight()); y += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    private void commit() {
        // The done icon applies the current tool. Idling lets the posted commit work finish before
        // the assertions.
        activity.doneIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePhotoAndComparesWithTheOriginal() {
        // An empty path must not launch anything; it only shows the "no choose" toast.
        BeautyActivity.start(host, "", "", "single_image_to_beauty");
        assertEquals(activity(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        open();
        assertEquals(activity.sourceBitmap, shown());
        // Pressing the overlay swaps the display to the untouched backup for comparison, and
        // releasing it swaps back to `sourceBitmap`.
        touch(activity.overlayView, MotionEvent.ACTION_DOWN, 5, 5);
        assertNotEquals(activity.sourceBitmap, shown());
        assertTrue(shown().sameAs(activity.backupBitmap));
        touch(activity.overlayView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(activity.sourceBitmap, shown());
    }

    @Test
    public void hairColourBrushTintsWithTheSwatchErasesAndUndoes() {
        open();
        tool(R.id.ll_hair_color);
        assertEquals(1, activity.editMode);
        HairAndLipColorView view = activity.hairAndLipView;
        waitFor(() -> view.getWidth() > 0);
        int y = view.getHeight() / 2;
        // Draws a horizontal stroke through the middle quarter to three quarters of the view. The
        // paint layer's centre pixel therefore gets paint.
        stroke(view, view.getWidth() / 4f, y, view.getWidth() * 3 / 4f, y);
        assertEquals(1, view.strokes.size());
        int tinted = view.paintBitmap.getPixel(view.paintBitmap.getWidth() / 2, view.paintBitmap.getHeight() / 2);
        assertNotEquals(0, Color.alpha(tinted));

        // Choosing a different swatch recolours the strokes that already exist, not only future
        // ones.
        activity.hairColorFragment.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        int retinted = view.paintBitmap.getPixel(view.paintBitmap.getWidth() / 2, view.paintBitmap.getHeight() / 2);
        assertNotEquals(tinted, retinted);

        activity.eraserButton.performClick();
        // With the eraser on, the same path clears the paint layer back to alpha 0 and adds a
        // second entry to `strokes`.
        stroke(view, view.getWidth() / 4f, y, view.getWidth() * 3 / 4f, y);
        assertEquals(0, Color.alpha(view.paintBitmap.getPixel(view.paintBitmap.getWidth() / 2, view.paintBitmap.getHeight() / 2)));

        // Undo removes the eraser stroke and restores the paint. Redo brings it back, and the
        // final undo leaves only the tinted stroke for the commit.
        activity.undoButton.performClick();
        assertEquals(1, view.strokes.size());
        assertNotEquals(0, Color.alpha(view.paintBitmap.getPixel(view.paintBitmap.getWidth() / 2, view.paintBitmap.getHeight() / 2)));
        activity.redoButton.performClick();
        assertEquals(2, view.strokes.size());
        activity.undoButton.performClick();

        commit();
        assertEquals(0, activity.editMode);
        assertTrue(differing(activity.sourceBitmap, activity.backupBitmap) > 0);
    }

    @Test
    public void lipColourPlacesTheLipsFromFacePointsWithAlpha() {
        respondWithFace();
        open();
        tool(R.id.ll_lip_color);
        // With face points available, the tool places strokes itself; `autoMode` becomes true once
        // that is done.
        waitFor(() -> activity.hairAndLipView.autoMode);
        assertEquals(2, activity.editMode);
        // The face points yield two strokes without any touch input.
        assertEquals(2, activity.hairAndLipView.strokes.size());
        assertEquals(View.VISIBLE, activity.doneIcon.getVisibility());
        assertEquals(127, activity.paintAlphaBar.getMax());
        userProgress(activity.paintAlphaBar, 60);
        // Slider progress 60 sets the view alpha to 60 directly, on a bar whose maximum is 127.
        assertEquals(60f, activity.hairAndLipView.getAlpha(), 0f);
        commit();
        assertTrue(differing(activity.sourceBitmap, activity.backupBitmap) > 0);
        // After the commit, the shared bottom bars are back to the size slider.
        assertEquals(View.GONE, activity.paintAlphaBar.getVisibility());
        assertEquals(View.VISIBLE, activity.paintSizeBar.getVisibility());
    }


    @Test
    public void teethWhiteningBrushBrightensTheStroke() {
        open();
        tool(R.id.ll_teeth_white);
        assertEquals(3, activity.editMode);
        HairAndLipColorView view = activity.hairAndLipView;
        waitFor(() -> view.getWidth() > 0);
        stroke(view, view.getWidth() / 4f, view.getHeight() / 2f, view.getWidth() * 3 / 4f, view.getHeight() / 2f);
        commit();
        int x = activity.sourceBitmap.getWidth() / 2, y = activity.sourceBitmap.getHeight() / 2;
        // The stroke through the centre must raise the blue channel there compared with the
        // untouched backup.
        assertTrue(Color.blue(activity.sourceBitmap.getPixel(x, y)) > Color.blue(activity.backupBitmap.getPixel(x, y)));
    }

    @Test
    public void brightSkinFollowsItsSliderAndSkinToneSnapsToTheOriginal() {
        open();
        tool(R.id.ll_bright_skin);
        // Opening the tool already produces a result at the slider's starting value, which is used
        // as the middle reference.
        waitFor(() -> activity.brightColorFragment.processedBitmap != null);
        Bitmap half = activity.brightColorFragment.processedBitmap;
        // A point on one of the one-pixel columns, clear of the dots.
        int x = 120, y = 200;
        int halfGreen = Color.green(half.getPixel(x, y));
        SeekBar brighten = activity.brightColorFragment.getView().findViewById(R.id.brighten_seekbar);
        userProgress(brighten, brighten.getMax());
        // A new slider value creates a new bitmap, so the test waits for the reference to change.
        waitFor(() -> activity.brightColorFragment.processedBitmap != half);
        int full = Color.green(activity.brightColorFragment.processedBitmap.getPixel(x, y));
        assertTrue(full > halfGreen && halfGreen > Color.green(activity.sourceBitmap.getPixel(x, y)));
        commit();
        // The commit copies exactly the full-strength result into `sourceBitmap`.
        assertEquals(full, Color.green(activity.sourceBitmap.getPixel(x, y)));

        tool(R.id.ll_skin_color);
        SeekBar bar = activity.skinColorFragment.getView().findViewById(R.id.skintone_seekbar);
        userProgress(bar, 20);
        waitFor(() -> activity.doneIcon.getVisibility() == View.VISIBLE);
        // At progress 20 the shown red channel is the source value plus 7.
        assertEquals(Color.red(activity.sourceBitmap.getPixel(x, y)) + 7, Color.red(shown().getPixel(x, y)));
        userProgress(bar, 49);
        // Progress 49 snaps to 50. At 50 the display goes back to the unchanged `sourceBitmap` and
        // the compare button is hidden.
        assertEquals(50, bar.getProgress());
        assertEquals(activity.sourceBitmap, shown());
        assertEquals(View.GONE, activity.compareButton.getVisibility());
    }

    @Test
    public void smootherAndRetouchChangeThePixelsByTheirSliders() {
        open();
        tool(R.id.ll_smoother);
        // The smoother starts from a result it has already computed, so no slider input is needed.
        waitFor(() -> activity.smootherFragment.bitmap != null);
        assertEquals(7, activity.editMode);
        assertTrue(differing(activity.smootherFragment.bitmap, activity.sourceBitmap) > 0);
        commit();
        // The next tool starts from the smoothed commit, so retouch changes are measured against
        // it.
        Bitmap smoothed = activity.sourceBitmap;

        tool(R.id.ll_retouch);
        assertEquals(8, activity.editMode);
        userProgress(activity.retouchFragment.seekBar, 30);
        Bitmap light = activity.retouchFragment.resultBitmap;
        int lightChanges = differing(light, smoothed);
        userProgress(activity.retouchFragment.seekBar, 100);
        assertTrue(lightChanges > 0);
        // A stronger setting must change at least as many sampled pixels as the weaker one.
        assertTrue(differing(activity.retouchFragment.resultBitmap, smoothed) >= lightChanges);
        commit();
        // The commit takes over the retouch result object itself, not a copy.
        assertEquals(activity.retouchFragment.resultBitmap, activity.sourceBitmap);
    }


    // The face points come from the home page's own responder, as when the app runs.
    @Test
    public void bigEyesWarpsFromFacePointsAndByTapsWithUndo() {
        // The real home page as host answers the face request, so the points below come from its
        // responder and not from `face()`.
        home = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        host = home.get();
        open();
        tool(R.id.ll_big_eyes);
        BigEyesView view = activity.bigEyesView;
        // The wait covers detection finishing, the busy flag clearing and the done icon appearing.
        // Until all three hold, the points may not yet be final.
        waitFor(() -> activity.faceDetected && !activity.faceDetectRunning && activity.doneIcon.getVisibility() == View.VISIBLE);
        // the stand-in's face oval starts at its top, a tenth down the shown bitmap
        RectF shown = activity.mainImage.getBitmapRect();
        assertEquals(131, activity.faceResults.size());
        // The first point is the top of the face outline, so it sits on the horizontal centre of
        // the shown rect within 1 px.
        assertEquals(shown.centerX(), (float) activity.faceResults.get(0).x, 1f);
        assertEquals(shown.top + shown.height() * 0.1f, (float) activity.faceResults.get(0).y, 1f);
        waitFor(() -> view.getSaveBitmap() != null);
        assertTrue(differing(view.getSaveBitmap(), activity.sourceBitmap) > 0);

        // Switches to manual mode, where taps warp the image instead of the face points.
        activity.bigEyesFragment.getView().findViewById(R.id.ll_auto_manual).performClick();
        waitFor(() -> view.getWidth() > 0);
        Bitmap before = view.editBitmap;
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        // A tap replaces `editBitmap` with a new object whose pixels differ.
        assertNotEquals(before, view.editBitmap);
        assertTrue(differing(view.editBitmap, before) > 0);
        activity.undoButton.performClick();
        // Undo restores the same bitmap object, and with nothing left to undo it disables the
        // button.
        assertEquals(before, view.editBitmap);
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void slimFaceWarpsFromFacePointsAndByDragWithUndo() {
        home = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        host = home.get();
        open();
        tool(R.id.ll_slim_face);
        SlimFaceView view = activity.slimFaceView;
        waitFor(() -> view.resultBitmap != null);
        assertEquals(10, activity.editMode);
        SeekBar size = activity.slimFaceFragment.getView().findViewById(R.id.sb_slim_face_size);
        userProgress(size, size.getMax());
        // At the largest size the automatic slim result differs from the source.
        assertTrue(differing(view.resultBitmap, view.sourceBitmap) > 0);

        activity.slimFaceFragment.getView().findViewById(R.id.ll_auto_manual).performClick();
        waitFor(() -> view.getWidth() > 0);
        Bitmap auto = view.resultBitmap;
        // Drags rightwards from 30% across the view in two steps of 30 px, which records one mesh
        // history entry.
        float x = view.getWidth() * 0.3f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(view, MotionEvent.ACTION_UP, x + 60, y);
        waitFor(() -> view.resultBitmap != auto);
        assertTrue(differing(view.resultBitmap, view.sourceBitmap) > 0);
        assertEquals(1, view.meshHistory.size());
        activity.undoButton.performClick();
        // After undo the result matches the source pixel for pixel, and the empty history disables
        // undo.
        assertEquals(0, differing(view.resultBitmap, view.sourceBitmap));
        assertFalse(activity.undoButton.isEnabled());
        commit();
        assertEquals(0, activity.editMode);
    }

    @Test
    public void brightEyesTapsBrightenTheTappedArea() throws Exception {
        // a JPEG photo decodes without alpha
        Bitmap decoded = BitmapFactory.decodeFile(photo.getPath());
        // Reassigning `photo` before `open()` makes the editor load the JPEG.
        photo = new File(photo.getParentFile(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            decoded.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        open();
        tool(R.id.ll_bright_eyes);
        assertEquals(11, activity.editMode);
        BrightEyesView view = activity.brightEyesView;
        waitFor(() -> view.getWidth() > 0);
        int cx = activity.sourceBitmap.getWidth() / 2, cy = activity.sourceBitmap.getHeight() / 2;
        int before = Color.green(view.getSaveBitmap().getPixel(cx, cy));
        int previous = before;
        // Four taps at the centre must each raise the green value at the centre above the previous
        // tap's result.
        for (int i = 0; i < 4; i++) {
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
            // each tap's pixel work ends before the next tap and before the commit
            int last = previous;
            waitFor(() -> Color.green(view.getSaveBitmap().getPixel(cx, cy)) > last);
            previous = Color.green(view.getSaveBitmap().getPixel(cx, cy));
        }
        // A corner pixel far from the taps matches the source, so the brightening stays local.
        assertEquals(Color.green(view.getSaveBitmap().getPixel(5, 5)), Color.green(activity.sourceBitmap.getPixel(5, 5)));
        commit();
        assertTrue(Color.green(activity.sourceBitmap.getPixel(cx, cy)) > before);
        // The result is fully opaque at the centre, and the bottom pager comes back after the
        // commit.
        assertEquals(255, Color.alpha(activity.sourceBitmap.getPixel(cx, cy)));
        assertEquals(View.VISIBLE, activity.bottomViewPager.getVisibility());
    }

    @Test
    public void makeupStickersPairOnTheFaceWithAlphaMoveFlipAndDelete() {
        respondWithFace();
        open();
        tool(R.id.ll_eye_lash);
        // The sticker list is usable only after the fragment reports `ready`.
        waitFor(() -> activity.stickerFragment.ready);
        assertEquals(12, activity.editMode);
        activity.stickerFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_decor).performClick();
        // One decor tap places a pair of stickers from the face points: side 1 on the left and
        // side 2 on the right, with the right one flipped.
        waitFor(() -> activity.stickerView.getStickerCount() == 2);
        Sticker first = activity.stickerView.getStickers().get(0), second = activity.stickerView.getStickers().get(1);
        assertEquals(1, first.side);
        assertEquals(2, second.side);
        assertTrue(second.flipped && !first.flipped);
        assertTrue(first.getCenter()[0] < second.getCenter()[0]);

        userProgress(activity.decorAlphaSeekBar, 50);
        // Slider progress 50 sets both stickers of the pair to alpha 153.
        assertEquals(153, first.getAlpha());
        assertEquals(153, second.getAlpha());

        float[] c = first.getCenter();
        // Dragging from the first sticker's centre by (20, 10) moves it, and its x centre must
        // follow within 0.5 px.
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(activity.stickerView, MotionEvent.ACTION_MOVE, c[0] + 20, c[1] + 10);
        touch(activity.stickerView, MotionEvent.ACTION_UP, c[0] + 20, c[1] + 10);
        assertEquals(c[0] + 20, first.getCenter()[0], 0.5f);
        float[] corners = first.getCorners();
        // A tap on the corner held at indexes 2 and 3 flips the sticker; the corners are read
        // again afterwards because the flip changes them.
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
        touch(activity.stickerView, MotionEvent.ACTION_UP, corners[2], corners[3]);
        assertTrue(first.flipped);
        corners = first.getCorners();
        // A tap on the corner held at indexes 0 and 1 deletes that sticker and leaves only its
        // partner.
        touch(activity.stickerView, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(activity.stickerView, MotionEvent.ACTION_UP, corners[0], corners[1]);
        assertEquals(1, activity.stickerView.getStickerCount());

        commit();
        assertTrue(differing(activity.sourceBitmap, activity.backupBitmap) > 0);
        // The commit also writes the result as `beauty.jpg` in the app's files folder.
        assertTrue(new File(activity.getFilesDir(), "beauty.jpg").exists());
    }


    @Test
    public void commitAppliesAToolCancelRollsItBackAndTheFilterPageFilters() {
        open();
        tool(R.id.ll_skin_color);
        userProgress((SeekBar) activity.skinColorFragment.getView().findViewById(R.id.skintone_seekbar), 90);
        waitFor(() -> activity.doneIcon.getVisibility() == View.VISIBLE);
        // The back icon cancels the tool. The edit mode returns to 0 and the source pixels match
        // the backup again.
        activity.backIcon.performClick();
        assertEquals(0, activity.editMode);
        assertTrue(activity.sourceBitmap.sameAs(activity.backupBitmap));
        assertEquals(activity.sourceBitmap, shown());

        tool(R.id.ll_beauty_filter);
        waitFor(() -> activity.editMode == 9);
        RecyclerView list = activity.beautyFilterFragment.getView().findViewById(R.id.filters_list);
        // A RecyclerView creates its view holders only during layout, so it is measured and laid
        // out by hand at 1000×200 before position 1 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        View target = item.findViewById(R.id.img);
        (target != null && target.hasOnClickListeners() ? target : item).performClick();
        waitFor(() -> activity.beautyFilterFragment.currentBitmap != activity.sourceBitmap);
        commit();
        // the commit's mask task hands the filtered bitmap over, then clears the filter state
        waitFor(() -> activity.editMode == 0 && activity.beautyFilterFragment.currentBitmap == null);
        assertTrue(differing(activity.sourceBitmap, activity.backupBitmap) > 0);
        assertEquals(activity.sourceBitmap, shown());
    }


    @Test
    public void bodyShapeOpensTheBodyEditorAndTakesItsResultBack() throws Exception {
        open();
        activity.beautyToolsFragment.getView().findViewById(R.id.goto_bodyshape).performClick();
        Intent body = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjustLegActivity.class.getName(), body.getComponent().getClassName());
        // The body editor gets the path of the photo that was opened.
        assertEquals(photo.getPath(), body.getStringExtra("input_path"));

        Bitmap shaped = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        shaped.eraseColor(Color.rgb(10, 200, 30));
        File result = new File(activity.getCacheDir(), "shaped.png");
        try (FileOutputStream out = new FileOutputStream(result)) {
            shaped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path of the body editor's result is passed back through this preference and read
        // when the editor resumes.
        prefs().edit().putString("body_shape_result_file_path", result.getPath()).apply();
        // Pause and resume trigger the read. The result replaces `sourceBitmap`, the key is
        // cleared and `beauty_result_file_path` points at `beauty.jpg`.
        controller.pause().resume();
        assertEquals(200, activity.sourceBitmap.getWidth());
        assertEquals(Color.rgb(10, 200, 30), activity.sourceBitmap.getPixel(100, 100));
        assertNull(prefs().getString("body_shape_result_file_path", null));
        assertEquals(new File(activity.getFilesDir(), "beauty.jpg").getPath(), prefs().getString("beauty_result_file_path", null));
    }

    @Test
    public void aMissingBodyShapeResultKeepsTheCurrentImage() {
        open();
        Bitmap before = activity.sourceBitmap;
        // The stored path points at a file that does not exist.
        prefs().edit().putString("body_shape_result_file_path", new File(activity.getCacheDir(), "gone.png").getPath()).apply();
        controller.pause().resume();
        // The current bitmap stays in place and in use, and the key is still cleared so it is not
        // read again.
        assertEquals(before, activity.sourceBitmap);
        assertFalse(activity.sourceBitmap.isRecycled());
        assertNull(prefs().getString("body_shape_result_file_path", null));
    }

    @Test
    public void savesIntoDcimThenSharesAndLeavingReturnsThePath() {
        open();
        tool(R.id.ll_skin_color);
        userProgress((SeekBar) activity.skinColorFragment.getView().findViewById(R.id.skintone_seekbar), 90);
        waitFor(() -> activity.doneIcon.getVisibility() == View.VISIBLE);
        commit();
        // Back with a committed edit asks whether to exit or save. Cancel closes the dialog and
        // leaves the editor open.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(activity(R.string.exit_or_save), ((TextView) exit.findViewById(R.id.exit_msg)).getText().toString());
        exit.findViewById(R.id.cancel).performClick();

        activity.titleView.performClick();
        // The title opens the save dialog. Confirming it saves and then starts the share screen,
        // once the background save is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("extra_output");
        assertTrue(saved, saved.contains("DCIM/Wow Camera/IMG_"));
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "relative_path = ?", new String[]{"DCIM/Wow Camera"}, null)) {
            assertTrue(rows.moveToFirst());
            assertTrue(new File(rows.getString(0)).length() > 0);
        }

        final String[] returned = new String[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                returned[0] = intent.getStringExtra("save_image_path");
            }
        }, new IntentFilter("refresh_gallery_image"));
        // Leaving after the save broadcasts the saved path back to the gallery and finishes the
        // activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, returned[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidDecorItemNotOnDiskDownloadsOrToastsWithoutNetwork() {
        open();
        tool(R.id.ll_eye_lash);
        waitFor(() -> !activity.loadingDialog.isShowing());
        RecyclerView list = activity.stickerFragment.recyclerView;
        // Position 7 is off screen, so the list is scrolled and the test waits for its holder to
        // be bound.
        list.scrollToPosition(7);
        waitFor(() -> list.findViewHolderForAdapterPosition(7) != null);
        View item = list.findViewHolderForAdapterPosition(7).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.download).getVisibility());
        prefs().edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, a tap on an undownloaded item only shows the no-network toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        item.findViewById(R.id.iv_decor).performClick();
        assertEquals(activity(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        item.findViewById(R.id.iv_decor).performClick();
        // With the network back, the tap opens a download dialog instead of adding a sticker.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        waitFor(() -> item.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        assertTrue(download.isShowing());
        // The download has not completed: no asset path is stored for item 7 and no sticker was
        // added.
        assertNull(prefs().getString(MakeupAssets.getPreferenceKey("EyeLash", 7), null));
        assertEquals(0, activity.stickerView.getStickerCount());
    }

    @Test
    public void faceRequestsWithoutAResponderEndInTheNoFacePath() {
        open();
        tool(R.id.ll_big_eyes);
        View noFace = activity.bigEyesFragment.getView().findViewById(R.id.tv_big_eyes_noface);
        // With a plain activity as host and no receiver, nothing answers the face request. The
        // tool ends in its no-face message with the loading dialog closed.
        waitFor(() -> noFace.getVisibility() == View.VISIBLE);
        assertFalse(activity.faceDetected);
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void aFailedStickerCommitKeepsALiveImageOnScreen() {
        open();
        tool(R.id.ll_eye_lash);
        waitFor(() -> !activity.loadingDialog.isShowing());
        Bitmap before = activity.sourceBitmap;
        // Removing the sticker view's bitmap makes the commit fail.
        activity.stickerView.setBitmap(null);
        commit();
        // The old `sourceBitmap` is kept and not recycled, so the screen still has a usable image,
        // and an error toast is shown.
        assertEquals(before, activity.sourceBitmap);
        assertFalse(activity.sourceBitmap.isRecycled());
        assertEquals(activity(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slimFaceUndoWithoutHistoryOnlyDisablesUndo() {
        open();
        tool(R.id.ll_slim_face);
        waitFor(() -> !activity.loadingDialog.isShowing());
        // With a null history, undo must not throw; it only disables the button.
        activity.slimFaceView.meshHistory = null;
        activity.undoButton.setEnabled(true);
        activity.undoButton.performClick();
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void aPrimeStickerAsksForPrimeInsteadOfCommitting() {
        open();
        tool(R.id.ll_blush);
        waitFor(() -> !activity.loadingDialog.isShowing());
        prefs().edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
        // Item 3 of the blush list adds a single sticker, not a pair.
        activity.stickerFragment.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_decor).performClick();
        assertEquals(1, activity.stickerView.getStickerCount());
        final boolean[] asked = new boolean[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0] = true;
            }
        }, new IntentFilter("show_prime_view"));
        // Without prime, the commit broadcasts the prime request and stays in the sticker mode.
        commit();
        assertTrue(asked[0]);
        assertEquals(12, activity.editMode);

        // Once `is_prime_month` is true, the same commit is applied and the edit mode returns to
        // 0.
        prefs().edit().putBoolean("is_prime_month", true).apply();
        commit();
        assertEquals(0, activity.editMode);
        assertTrue(differing(activity.sourceBitmap, activity.backupBitmap) > 0);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }


    private Bitmap shown() {
        // Reads the bitmap that `mainImage` currently shows, so tests can check which bitmap
        // object is on screen.
        return ((IBitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
    }

    private static String activity(int id) {
        // Returns the string resource for `id`, used to compare toast and dialog text.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
