/*
 * Tests the open and close animation of PicViewActivity, which is launched with an image file, the
 * on-screen rect of the thumbnail it came from and a scale type. The shown image size is measured
 * by mapping the drawable bounds through the ImageView's matrix. Choreographer frames are paused
 * first so the starting state can be caught. They are then resumed so the enter animation grows to
 * full width. A tap then plays the animation back toward the thumbnail before the activity
 * finishes.
 */
package com.base.common.imageanim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.base.common.R;
import com.velsarex.camera.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicViewActivityTest {

    private static RectF shown(ImageView image) {
        RectF bounds = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    @Test
    public void growsTheImageOutOfTheThumbnailAndShrinksItBackOnTap() throws Exception {
        HostMediaStore.register();
        // Frames stay paused until the start state is checked, so the animation cannot advance
        // while the image loads.
        ShadowChoreographer.setPaused(true);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "viewed.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Rect thumbnail = new Rect(20, 40, 100, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewActivity.class)
                .putExtra("image_file", file.getPath())
                .putExtra("rect", thumbnail)
                .putExtra("scaleType", ImageView.ScaleType.FIT_CENTER);
        PicViewActivity activity = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ImageView image = (ImageView) activity.findViewById(R.id.pic);
        View background = activity.findViewById(R.id.background);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // The thumbnail is 80 px wide, so the image must start below 96 px; the backdrop starts
        // almost transparent.
        assertTrue(shown(image).width() < thumbnail.width() * 1.2f);
        assertTrue(background.getAlpha() < 0.2f);

        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After 300 ms the image spans the view within 1 px and the backdrop is opaque.
        assertEquals(image.getWidth(), shown(image).width(), 1f);
        assertEquals(1f, background.getAlpha(), 0.01f);

        image.performClick();
        // The tap starts the reverse animation; the activity does not finish at once, only after
        // the shrink has played.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shown(image).width() < thumbnail.width() * 1.2f);
        assertTrue(activity.isFinishing());
    }
}
