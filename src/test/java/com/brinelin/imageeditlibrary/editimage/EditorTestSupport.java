/*
 * Builds a test JPEG in the app cache, starts EditImageActivity on it under Robolectric and drives
 * the main looper until the editor's asynchronous work has landed. photo writes the file and open
 * wraps its path in the editor's intent. start builds the activity and blocks in waitFor until a
 * source bitmap exists or the activity gives up. settle and click then advance the looper after
 * later taps. Everything runs on the test thread, and the only thing the methods share is the main
 * looper.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor on a made-up photo and waits for its background work.
 */
final class EditorTestSupport {

    /** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    static File photo(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // For 1600 by 800 the red rectangle covers x 0 to 800 and the blue one x 800 to 1600, so
        // the two halves stay distinguishable after a rotation or crop.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // EXIF is written only for a non-normal orientation; the tag goes into the already
        // compressed JPEG, after its stream has been closed.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Starts the editor the way startEditor does and waits until the photo is on screen. */
    static EditImageActivity open(File photo) {
        // The extras carry the photo path, an empty output path and the source marker, and the
        // action is the literal string "null".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .setAction("null").putExtra("file_path", photo.getPath()).putExtra("extra_output", "")
                .putExtra("image_from_where", "single_image_to_edit");
        return start(intent);
    }

    static EditImageActivity start(Intent intent) {
        ActivityController<EditImageActivity> controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        final EditImageActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A finishing activity also ends the wait, so an editor that rejects the photo
                // returns at once instead of running into the timeout; callers get the activity
                // either way.
                return activity.sourceBitmap != null || activity.isFinishing();
            }
        });
        return activity;
    }

    /** Runs the main looper (and so the results of background tasks) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, 20 seconds from now, not looper time.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Each round advances the looper clock by 100 ms, running posted and delayed
                // messages. It then sleeps 10 ms of real time so background threads can post their
                // results.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // A timeout is rethrown unchanged; any other exception from the condition is wrapped,
            // so callers only ever see an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Once the condition holds, one more idle runs whatever is already queued, such as work
        // posted by the callback that made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work (delayed runnables, fragment transactions) run. */
    static void settle() {
        // Advances the looper clock by two seconds, so runnables delayed by up to that long run
        // before the call returns.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void click(Activity activity, int id) {
        // findViewById gives null when the id is not in the activity's layout, and the click then
        // fails with a NullPointerException.
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    private EditorTestSupport() {
    }
}
