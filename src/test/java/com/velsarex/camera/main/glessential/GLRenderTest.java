/*
 * Feeds JPEG bytes from CameraRig.jpeg into the renderer's picture callbacks and checks what comes
 * out. A front-camera photo must be mirrored, stamped and watermarked into the gallery, and no
 * exif temp file may be left behind. A burst of unequal sizes must save nothing, a capture intent
 * must get the photo at its output URI, and a filtered photo that can't be read back must end in
 * the failure toast. Native graphics mode makes Bitmap pixels real so that colours can be
 * compared.
 */
package com.velsarex.camera.main.glessential;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velsarex.camera.R;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the renderer does with captured pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLRenderTest {

    /**
     * This is the copy of the last capture in the app's files dir. The mirrored-photo test expects
     * it to exist, and the burst test expects it to be absent.
     */
    private static File tempJpeg(CameraPreviewActivity activity) {
        return new File(activity.getFilesDir(), "temp.jpg");
    }

    @Test
    public void frontPhotoIsMirroredStampedWatermarkedAndSavedToTheGallery() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_default_camera", "default_front_camera")
                .putInt("preference_front_beauty_level", 0)
                .putString("preference_stamp_dateformat", "preference_stamp_dateformat_yyyymmdd")
                .putBoolean("preference_photo_watermark", true).apply();
        CameraPreviewActivity activity = CameraRig.start();
        // After the horizontal mirror, the pixel near the left edge must be blue and the one near
        // the right edge red. A bottom-right pixel that differs from the top-right one shows
        // something was drawn over that corner.
        activity.glRender.cameraPreview.frameCallback.onPictureTaken(CameraRig.jpeg(600, 300, Color.RED, Color.BLUE));
        CameraRig.idle(100);

        Bitmap saved = CameraRig.lastGalleryImage();
        assertEquals(Color.BLUE, nearest(saved.getPixel(20, 20)));
        assertEquals(Color.RED, nearest(saved.getPixel(580, 20)));
        assertTrue(saved.getPixel(580, 290) != saved.getPixel(580, 20));
        assertTrue(tempJpeg(activity).exists());
    }

    /**
     * JPEG compression shifts colours, so each pixel is classed by whether red outweighs blue
     * rather than compared exactly.
     */
    private static int nearest(int color) {
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }

    @Test
    public void captureLeavesNoExifTempFileBehind() {
        CameraPreviewActivity activity = CameraRig.start();
        // Files starting with "scamera_exif" in java.io.tmpdir are counted before and after a
        // capture; an equal count means any temp file made for the exif data was removed.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        int before = exifTempFiles(tmp);
        activity.glRender.cameraPreview.frameCallback.onPictureTaken(CameraRig.jpeg(64, 48, Color.RED, Color.BLUE));
        assertEquals(before, exifTempFiles(tmp));
    }

    private static int exifTempFiles(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("scamera_exif"));
        // File.list returns null when the directory can't be listed, and that case counts as zero.
        return names == null ? 0 : names.length;
    }

    @Test
    public void burstOfUnequalSizesSavesNothing() throws Exception {
        CameraPreviewActivity activity = CameraRig.start();
        // The two frames are 64x48 and 32x24. Because of that mismatch, neither the temp copy nor
        // a gallery image may appear.
        activity.glRender.cameraPreview.burstCallback.onBurstCaptured(Arrays.asList(
                CameraRig.jpeg(64, 48, Color.GRAY, Color.GRAY), CameraRig.jpeg(32, 24, Color.GRAY, Color.GRAY)));
        assertFalse(tempJpeg(activity).exists());
        assertEquals(null, CameraRig.lastGalleryImage());
    }

    @Test
    public void captureIntentGetsThePhotoAtItsOutputUri() {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.jpg");
        // "output" is the key MediaStore.EXTRA_OUTPUT uses. The photo must be written to that
        // file, and the activity must finish with RESULT_OK, but only while
        // deal_with_third_party_camera_photo is true.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("output", Uri.fromFile(target));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("deal_with_third_party_camera_photo", true).apply();
        CameraPreviewActivity activity = CameraRig.start(intent);
        activity.glRender.cameraPreview.frameCallback.onPictureTaken(CameraRig.jpeg(64, 48, Color.RED, Color.BLUE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // A width of 64 shows that the file holds the captured photo at full size.
        assertEquals(64, BitmapFactory.decodeFile(target.getPath()).getWidth());
    }

    /**
     * The timeout fails the test instead of letting it hang if the filtered capture path never
     * returns.
     */
    @Test(timeout = 20000)
    public void emptyReadBackOfAFilteredPhotoEndsInItsFailureToast() {
        CameraPreviewActivity activity = CameraRig.start();
        activity.glRender.setFilterType(FilterType.AMARO);
        // The two null arguments go to processCapturedPhoto with the AMARO filter set. The
        // expected outcome is the failed_to_take_picture toast after 100 ms of looper time.
        activity.glRender.processCapturedPhoto(CameraRig.jpeg(800, 600, Color.RED, Color.BLUE), null, null);
        CameraRig.idle(100);
        assertEquals(activity.getString(R.string.failed_to_take_picture), ShadowToast.getTextOfLatestToast());
    }
}
