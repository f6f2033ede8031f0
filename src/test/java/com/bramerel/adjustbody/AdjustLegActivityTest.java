/*
 * Robolectric tests for the body-shaping editor, each opened through AdjustLegActivity.launch on a
 * generated 300×400 photo saved as PNG. Tests act through clicks, seek-bar listener calls and raw
 * touch events. They then check the warp mesh against basePoints, the baked resultBitmap, the
 * tattoo overlay, undo and redo, and saving. AsyncTask work is held in a list and run by idle
 * between main-looper runs, so each step's background work finishes before the assertions that
 * follow it.
 */
package com.bramerel.adjustbody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.base.common.ShareActivity;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustLegActivityTest {
    /**
     * Tasks handed to the AsyncTask executor wait here until idle runs them, in the order they
     * were queued.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Bitmap photo;
    private AdjustLegActivity activity;
    private PhotoSurfaceView photoView;

    /** Opens the editor the way the beauty screen does, on a photo shaded along both axes. */
    @Before
    public void launch() throws Exception {
        HostMediaStore.register();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                // Red follows x, green follows y and blue alternates in 10-pixel squares, so any
                // moved pixel changes the image: at (15, 5) red is 15 * 255 / 300 = 12 and blue is
                // (1 + 0) % 2 * 255 = 255.
                photo.setPixel(x, y, Color.rgb(x * 255 / 300, y * 255 / 400, (x / 10 + y / 10) % 2 * 255));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beauty.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless at any quality, so the editor can load pixels exactly equal to
            // photo.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor is built from the very intent that launch started from a plain activity, so
        // the test exercises whatever launch puts into it.
        Activity beauty = Robolectric.setupActivity(Activity.class);
        AdjustLegActivity.launch(beauty, file.getPath(), "");
        Intent intent = shadowOf(beauty).getNextStartedActivity();
        activity = Robolectric.buildActivity(AdjustLegActivity.class, intent).setup().get();
        idle();
        photoView = activity.photoView;
    }

    /** Runs the background work queued so far, then the main looper. */
    private void idle() {
        // A finished task can post results or queue further tasks, so the looper runs after every
        // task and the loop repeats until the list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** One drag of a slider, as the user makes it. */
    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, change with fromUser true, and stop reach the listener as one drag; nothing idles
        // afterwards, so the effects checked must happen synchronously.
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void opensThePhotoOnTheMesh() {
        assertEquals("null", activity.getIntent().getAction());
        assertTrue(photoView.getSaveBitmap().sameAs(photo));
        // As the assertions place them, the mesh holds x,y pairs row by row with 32 points per row
        // over 31 steps. Point 1 has x = 300 / 31 ≈ 9.68, point 32 starts the second row at y =
        // 400 / 31 ≈ 12.90, and the last point sits on the corner (300, 400).
        float[] mesh = photoView.meshPoints;
        assertEquals(300 / 31f, mesh[2], 0.01f);
        assertEquals(400 / 31f, mesh[32 * 2 + 1], 0.01f);
        assertEquals(300f, mesh[mesh.length - 2], 0.01f);
        assertEquals(400f, mesh[mesh.length - 1], 0.01f);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
    }

    @Test
    public void waistChestAndLegsDeformByTheirSlidersThenDoneBakesAndCancelReverts() {
        click(R.id.slim_body_ll);
        slide(R.id.slim_body, 100);
        assertFalse(Arrays.equals(photoView.basePoints, photoView.meshPoints));
        click(R.id.cancelBtn);
        // Cancel restores the rest mesh exactly and bakes nothing, so resultBitmap stays null.
        assertArrayEquals(photoView.basePoints, photoView.meshPoints, 0f);
        assertNull(activity.resultBitmap);

        click(R.id.plumper_ll);
        slide(R.id.plumper, 500);
        assertFalse(Arrays.equals(photoView.basePoints, photoView.meshPoints));
        click(R.id.doneBtn);
        // Done bakes the warp into a new resultBitmap and resets the mesh, so the next tool starts
        // from the baked image.
        assertFalse(activity.resultBitmap.sameAs(photo));
        assertArrayEquals(photoView.basePoints, photoView.meshPoints, 0f);

        Bitmap chest = activity.resultBitmap;
        click(R.id.longerLeg_ll);
        slide(R.id.changeStrength, 200);
        float[] mesh = photoView.meshPoints;
        // The last point's y moves more than 1 away from 400, and mesh.length - 3, the y of the
        // point before it, matches it, so the bottom row shifts together.
        assertNotEquals(400f, mesh[mesh.length - 1], 1f);
        assertEquals(mesh[mesh.length - 3], mesh[mesh.length - 1], 0.01f);
        slide(R.id.slimWaist, 100);
        // the waist drag builds on the longer legs
        assertNotEquals(400f, mesh[mesh.length - 1], 1f);
        click(R.id.doneBtn);
        assertFalse(activity.resultBitmap.sameAs(chest));
    }

    @Test
    public void aTattooIsAddedMovedBakedInAndDeleted() {
        click(R.id.tattoo_ll);
        click(R.id.tattoos_constellation);
        RecyclerView list = activity.findViewById(R.id.muscle_list);
        assertEquals(24, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.muscle_select_IB).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chosen_picture).getVisibility());
        AbdominalMusclesView overlay = activity.muscleView;
        assertNotNull(overlay.getmBitmap());
        assertEquals(View.VISIBLE, activity.compareButton.getVisibility());

        // The point (60, 60) in the tattoo's own coordinates is mapped to the screen, dragged by
        // (20, 30) and mapped again; landing 20 and 30 further shows the drag translated the
        // tattoo's matrix.
        float[] centre = {60, 60};
        overlay.getmMatrix().mapPoints(centre);
        touch(overlay, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(overlay, MotionEvent.ACTION_MOVE, centre[0] + 20, centre[1] + 30);
        touch(overlay, MotionEvent.ACTION_UP, centre[0] + 20, centre[1] + 30);
        float[] moved = {60, 60};
        overlay.getmMatrix().mapPoints(moved);
        assertEquals(centre[0] + 20, moved[0], 0.5f);
        assertEquals(centre[1] + 30, moved[1], 0.5f);

        photoView.imageMatrix.getValues(photoView.matrixValues);
        // Screen to photo pixels: subtract the translation (matrix values 2 and 5), then divide by
        // the x scale (value 0) on both axes. With scale 0.5 and offset (10, 20), screen (70, 80)
        // maps to (120, 120).
        int x = (int) ((moved[0] - photoView.matrixValues[2]) / photoView.matrixValues[0]);
        int y = (int) ((moved[1] - photoView.matrixValues[5]) / photoView.matrixValues[0]);
        click(R.id.doneBtn);
        // After done, that pixel differs from the photo, so the tattoo was baked into the result.
        assertNotEquals(photo.getPixel(x, y), activity.resultBitmap.getPixel(x, y));

        click(R.id.tattoo_ll);
        list.getChildAt(1).findViewById(R.id.muscle_select_IB).performClick();
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] corner = {0, 0};
        overlay.getmMatrix().mapPoints(corner);
        // A tap 48 pixels up and left of the tattoo's mapped top-left corner removes the tattoo
        // from the overlay.
        touch(overlay, MotionEvent.ACTION_DOWN, corner[0] - 48, corner[1] - 48);
        touch(overlay, MotionEvent.ACTION_UP, corner[0] - 48, corner[1] - 48);
        assertNull(overlay.getmBitmap());
    }

    @Test
    public void backInTheTattooToolDropsThePlacedTattoo() {
        click(R.id.tattoo_ll);
        RecyclerView list = activity.findViewById(R.id.muscle_list);
        list.getChildAt(0).findViewById(R.id.muscle_select_IB).performClick();
        assertNotNull(activity.muscleView.getmBitmap());
        // Back is taken by the tool: the activity stays open and the overlay loses its tattoo.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isFinishing());
        // a later done in the tattoo tool must not bake the discarded tattoo
        assertNull(activity.muscleView.getmBitmap());
    }

    @Test
    public void undoRedoAndHoldToCompare() {
        click(R.id.slim_body_ll);
        slide(R.id.slim_body, 100);
        // Cloned so the copy keeps the slimmed values whatever undo later does to the array.
        float[] slimmed = photoView.meshPoints.clone();
        click(R.id.lastBtn);
        assertArrayEquals(photoView.basePoints, photoView.meshPoints, 0f);
        click(R.id.nextBtn);
        assertArrayEquals(slimmed, photoView.meshPoints, 0f);

        touch(activity.compareButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.INVISIBLE, activity.slimerWaistView.getVisibility());
        touch(activity.compareButton, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, activity.slimerWaistView.getVisibility());

        click(R.id.doneBtn);
        Bitmap result = activity.resultBitmap;
        // Three press-and-release rounds each show the original photo, and the baked result is
        // back afterwards.
        for (int i = 0; i < 3; i++) {
            touch(activity.compareView, MotionEvent.ACTION_DOWN, 1, 1);
            assertTrue(photoView.getSaveBitmap().sameAs(photo));
            touch(activity.compareView, MotionEvent.ACTION_UP, 1, 1);
        }
        assertTrue(photoView.getSaveBitmap().sameAs(result));
        assertEquals(1, photoView.getLastListSize());

        // undo in the next tool goes back to the baked image, not to the warp it holds
        click(R.id.plumper_ll);
        slide(R.id.plumper, 500);
        click(R.id.lastBtn);
        assertArrayEquals(photoView.basePoints, photoView.meshPoints, 0f);
    }

    @Test
    public void saveWritesIntoDcimAndBackReturnsTheResultFile() {
        click(R.id.slim_body_ll);
        slide(R.id.slim_body, 100);
        click(R.id.doneBtn);
        // These preferences skip the save dialog and pick original quality and the .jpg format.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("adjustbody_save_dialog_need_show", false)
                .putString("adjustbody_save_quality_without_show_save_dialog", "Original")
                .putString("adjustbody_save_format_without_show_save_dialog", ".jpg").apply();
        click(R.id.save_btn);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("extra_output");
        // Saving opens the share screen with a DCIM path named IMG_ and ending in .jpg; the file
        // keeps the photo's width of 300.
        assertTrue(path, path.contains("DCIM/Wow Camera/IMG_") && path.endsWith(".jpg"));
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());

        // Back writes bodyshape.jpg into the files folder, records its path under
        // body_shape_result_file_path, and finishes the activity.
        click(R.id.back_btn);
        File result = new File(activity.getFilesDir(), "bodyshape.jpg");
        assertEquals(result.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("body_shape_result_file_path", null));
        assertEquals(300, BitmapFactory.decodeFile(result.getPath()).getWidth());
        assertTrue(activity.isFinishing());
    }
}
