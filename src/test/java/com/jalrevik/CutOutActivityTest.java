/*
 * Drives CutOutActivity on a 400 by 200 photo, red on the left and blue on the right, through
 * erase, repair, colour tap, lasso, undo and redo, zoom and saving. Results are checked by the
 * alpha or colour of pixels in the draw view's current bitmap. openPhoto runs before every test
 * and idles the looper so the bitmap exists before drawView is read. stroke feeds one touch path
 * and idles afterwards, so each assertion sees the finished edit.
 */
package com.jalrevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.base.common.ShareActivity;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutActivityTest {
    private CutOutActivity activity;
    private DrawView drawView;

    /** Opens the screen on a photo whose left half is red and right half blue. */
    @Before
    public void openPhoto() throws Exception {
        HostMediaStore.register();
        // AsyncTask work then runs inline on the calling thread, so idling the main looper is
        // enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutOutActivity.class)
                .putExtra("CUTOUT_EXTRA_SOURCE", file.getPath()).putExtra("CUTOUT_EXTRA_BORDER_COLOR", 0);
        activity = Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
        idle();
        drawView = activity.drawView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Sends ACTION_DOWN at the first x,y pair, ACTION_MOVE at each later pair and ACTION_UP at the
     * last pair, all with one timestamp. A single pair makes a tap, because down and up land on
     * the same point.
     */
    private void stroke(float... points) {
        long time = SystemClock.uptimeMillis();
        drawView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            drawView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        drawView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
        idle();
    }

    private int alphaAt(int x, int y) {
        // A value of 0 means the pixel was cleared, and 255 means it is fully opaque.
        return Color.alpha(drawView.currentBitmap.getPixel(x, y));
    }

    @Test
    public void opensThePhotoFittedOverTheCheckerboard() {
        assertTrue(activity.contentLayout.getBackground() instanceof CheckerDrawable);
        Bitmap shown = drawView.currentBitmap;
        assertEquals(activity.contentLayout.getWidth(), shown.getWidth());
        // The 2:1 photo is fitted to the layout width, so the height is half the width, with 1
        // pixel allowed for rounding.
        assertEquals(shown.getWidth() / 2, shown.getHeight(), 1);
        // OR-ing in 0xff000000 forces full alpha so that only the colour channels are compared. x
        // = 10 lies in the red half and width - 10 in the blue half.
        assertEquals(Color.RED, shown.getPixel(10, 10) | 0xff000000);
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 10, 10) | 0xff000000);
    }

    @Test
    public void eraseClearsAlongTheStrokeAndRepairRestoresIt() {
        int y = drawView.currentBitmap.getHeight() / 2;
        activity.brushSizeBar.setProgress(10);
        stroke(20, y, 60, y, 100, y, 140, y);
        // At brush progress 10 the stroke clears its own line at mid-height but leaves a pixel 15
        // below it, so the brush reaches less than 15 pixels from the path.
        assertEquals(0, alphaAt(80, y));
        assertEquals(255, alphaAt(80, y + 15));

        activity.brushSizeBar.setProgress(40);
        stroke(20, y - 40, 60, y - 40, 100, y - 40, 140, y - 40);
        // At progress 40 a stroke 40 above the middle clears a point 15 below it, which shows that
        // the brush has widened.
        assertEquals(0, alphaAt(80, y - 25));

        activity.findViewById(R.id.repair_clear).performClick();
        stroke(20, y, 60, y, 100, y, 140, y);
        assertEquals(255, alphaAt(80, y));
    }

    @Test
    public void tapClearsTheTouchedColourAndALassoClearsItsInside() {
        int width = drawView.currentBitmap.getWidth();
        activity.findViewById(R.id.auto_clear).performClick();
        // A tap at (10, 10) in the red half clears other red pixels such as (30, 20), while the
        // blue half keeps its alpha.
        stroke(10, 10);
        assertEquals(0, alphaAt(30, 20));
        assertEquals(255, alphaAt(width - 10, 20));

        activity.findViewById(R.id.auto_button).performClick();
        // The five points trace a closed box in the blue half, from width - 60 to width - 20
        // across and from y 5 to 40 down, ending one pixel below the start. Afterwards the test
        // expects the seek bar at its maximum.
        stroke(width - 60, 5, width - 20, 5, width - 20, 40, width - 60, 40, width - 60, 6);
        assertEquals(drawView.seekBar.getMax(), drawView.seekBar.getProgress());
        stroke(width - 40, 20);
        // A tap inside the box clears (width - 40, 20), while (width - 40, 60), below the box,
        // stays opaque.
        assertEquals(0, alphaAt(width - 40, 20));
        assertEquals(255, alphaAt(width - 40, 60));
    }

    @Test
    public void undoAndRedoStepThroughTheLastTenStrokes() {
        activity.brushSizeBar.setProgress(4);
        int y = drawView.currentBitmap.getHeight() / 2;
        stroke(20, y, 60, y, 100, y);
        activity.findViewById(R.id.undo_button).performClick();
        assertEquals(255, alphaAt(40, y));
        activity.findViewById(R.id.redo_button).performClick();
        assertEquals(0, alphaAt(40, y));

        for (int i = 1; i <= 10; i++) {
            stroke(20, i * 8, 60, i * 8, 100, i * 8);
        }
        // Ten more strokes follow the mid-height one, eleven in all, yet the stack holds ten
        // states, so the oldest is dropped. None of the kept bitmaps may be recycled.
        assertEquals(10, drawView.undoStack.size());
        for (Bitmap state : drawView.undoStack) {
            assertTrue(!state.isRecycled());
        }
        // Index 0 is the state after the y = 8 stroke, with that row cleared and y = 16 not yet
        // cleared. Index 9, after the last stroke, has y = 80 cleared.
        assertEquals(0, Color.alpha(drawView.undoStack.get(0).getPixel(40, 8)));
        assertEquals(255, Color.alpha(drawView.undoStack.get(0).getPixel(40, 16)));
        assertEquals(0, Color.alpha(drawView.undoStack.get(9).getPixel(40, 80)));
    }

    @Test
    public void zoomModePinchesAndPans() {
        activity.findViewById(R.id.zoom).performClick();
        GestureFrameLayout zoomView = activity.findViewById(R.id.zoom_view);
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        zoomView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        zoomView.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pointers, 110));
        // Moves the second finger out to 300 px in 20-px steps. 300 / 110 is about 2.7, well past
        // the 1.5 the zoom must exceed.
        for (int span = 120; span <= 300; span += 20) {
            zoomView.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_MOVE, pointers, span));
        }
        zoomView.dispatchTouchEvent(pinch(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pointers, 300));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(zoomView.getController().getState().getZoom() > 1.5f);

        float x = zoomView.getController().getState().getX();
        zoomView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int dx = 10; dx <= 100; dx += 10) {
            zoomView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        }
        zoomView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, 100, 0));
        assertNotEquals(x, zoomView.getController().getState().getX(), 1f);
    }

    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] pointers, int span) {
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        first.x = 100;
        first.y = 100;
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        second.x = 100 + span;
        second.y = 100;
        // Both pointers sit at y = 100, the second span pixels to the right. The trailing
        // arguments are meta state, button state, x and y precision, device id, edge flags, source
        // and flags.
        return MotionEvent.obtain(time, time, action, 2, pointers, new MotionEvent.PointerCoords[]{first, second},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void saveDialogWritesAPngIntoDcimAndOpensShare() {
        activity.findViewById(R.id.cutout_save).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("extra_output");
        // The share screen receives the written file's path in extra_output. It must be a .png
        // whose name starts with IMG_ inside the app's album under DCIM.
        assertTrue(path, path.contains("DCIM/Wow Camera/IMG_") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        assertEquals(drawView.currentBitmap.getWidth(), saved.getWidth());
    }

    @Test
    public void theRememberedChoiceSavesWithoutTheDialogAndAFailedWriteShowsTheErrorToast() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cutout_save_dialog_need_show", false)
                .putString("cutout_save_quality_without_show_save_dialog", "Original")
                .putString("cutout_save_format_without_show_save_dialog", ".jpg").apply();
        // Registering null for the media authority removes its provider, and with it gone the test
        // expects the save to fail.
        ShadowContentResolver.registerProviderInternal("media", null);
        activity.findViewById(R.id.cutout_save).performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
