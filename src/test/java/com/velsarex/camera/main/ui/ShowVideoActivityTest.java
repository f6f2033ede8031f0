/*
 * Checks the video review screen under Robolectric. The setup creates an empty file in the app's
 * DCIM folder and attaches shadow frames and media info to its content URI, so the retriever and
 * player behave as if a real one-second clip were there. `review()` opens the activity on that
 * file, and `await` polls a condition while idling the main looper. The tests cover looping
 * playback, the gallery save, GIF export and sharing, and cancel deleting the file.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.base.common.media.MediaStoreUtils;
import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowVideoActivityTest {
    private File video;

    @Before
    public void recordVideo() throws Exception {
        HostMediaStore.register();
        Context app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Wow Camera");
        assertTrue(folder.mkdirs());
        video = new File(folder, "VID_1.mp4");
        // The file stays empty; the frames and duration come from the shadows registered below,
        // keyed on the file's content URI.
        assertTrue(video.createNewFile());
        // The shadows look up data by this source, so the activity has to open the video through
        // the same URI for its frames and duration to be found.
        DataSource source = DataSource.toDataSource(app, MediaStoreUtils.getVideoUri(app, video.getPath()));
        // Adds frames at 0, 250 000, 500 000 and 750 000 µs, four in all across the first second.
        for (long us = 0; us < 1_000_000; us += 250_000) {
            ShadowMediaMetadataRetriever.addFrame(source, us, Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaMetadataRetriever.addFrame(source, -1, Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Gives the shadow player a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ShowVideoActivity review() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)
                .putExtra("saved_media_file", video.getPath()).putExtra("video_time", 1);
        return Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
    }

    /**
     * Polls for at most 10 s of real time, idling the main looper each pass so that results posted
     * from background work get applied.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void videoLoopsSavesToTheGalleryAndExportsAGifToShare() throws Exception {
        final ShowVideoActivity review = review();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Reaches the `MediaPlayer` in two steps: the activity's `player` field, then that
        // object's `mediaPlayer` field.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(review, "player"), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // At 1800 ms in all, playback has run past the 1000 ms duration. A STARTED state here
        // therefore means the video restarted instead of completing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        review.findViewById(R.id.save_layout).performClick();
        Cursor rows = review.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{video.getPath()}, null);
        assertEquals(1, rows.getCount());
        rows.close();

        review.findViewById(R.id.gif_layout).performClick();
        // The GIF is built off the click, so the test waits for `converting` to clear before
        // reading `gifPath`.
        await(() -> !review.converting);
        File gif = new File(review.gifPath);
        assertTrue(gif.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(gif)) {
            assertEquals(4, in.read(header));
        }
        // Every GIF file starts with the ASCII bytes "GIF8", so this proves the export wrote a GIF
        // and not just an empty file.
        assertEquals("GIF8", new String(header, "US-ASCII"));

        review.findViewById(R.id.share_more).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.share_gif).performClick();
        // The started intent is a chooser, and the share intent is read from its `EXTRA_INTENT`.
        Intent share = shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The GIF is shared as an image URI resolved from the media store for the same path.
        assertEquals(MediaStoreUtils.getImageUri(review, gif.getPath()), (Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelOnAnUnsavedVideoDeletesIt() throws Exception {
        final ShowVideoActivity review = review();
        review.findViewById(R.id.cancel_layout).performClick();
        // The cancel result is applied off the click, so the test polls until the activity
        // finishes before checking the file.
        await(review::isFinishing);
        assertFalse(video.exists());
    }
}
