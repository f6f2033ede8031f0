/*
 * Checks the photo review screen under Robolectric. The setup writes a portrait JPEG into the
 * app's DCIM folder with an EXIF 90° rotation, resolves its media-store URI and points
 * `GLRender.savedPath` at it. `review()` then opens the activity with the same path and rotation.
 * One test checks the upright display and the edit, share and save screens, including the share
 * that targets an installed package. The other checks that cancel removes both the file and its
 * media-store row.
 */
package com.velsarex.camera.main.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.base.common.ShareActivity;
import com.base.common.media.MediaStoreUtils;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.GLRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPictureActivityTest {
    private File photo;
    private Uri photoUri;

    @Before
    public void takePhoto() throws Exception {
        HostMediaStore.register();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Wow Camera");
        // `mkdirs` returns false when the folder already exists, so this also asserts that each
        // test starts with a fresh folder.
        assertTrue(folder.mkdirs());
        photo = new File(folder, "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 300 wide and 400 high, so a correct rotation shows up as swapped
            // dimensions in the first test.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The EXIF tag has to be written after the JPEG bytes exist, because `saveAttributes`
        // rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        photoUri = MediaStoreUtils.getImageUri(RuntimeEnvironment.getApplication(), photo.getPath());
        GLRender.savedPath = photo.getPath();
    }

    private ShowPictureActivity review() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class)
                .putExtra("saved_image_file", photo.getPath()).putExtra("saved_image_rotation", 90);
        return Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoUprightAndSaveEditAndShareOpenTheirScreens() throws Exception {
        // Registers a package with this name in the shadow package manager, so the activity's
        // installed-app check can succeed.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        ShowPictureActivity review = review();
        // A 300×400 source turned by 90° must show as 400 wide by 300 high.
        Bitmap shown = ((BitmapDrawable) ((ImageView) review.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());

        review.findViewById(R.id.edit_layout).performClick();
        assertEquals(EditImageActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        // The loop only sleeps and never idles the looper, so it depends on the flag being set by
        // work that does not wait on the main looper; it gives up after 5 s.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!review.instagramInstalled && System.nanoTime() < end) Thread.sleep(20);
        review.findViewById(R.id.share_layout).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.my_snackbar).getVisibility());
        review.findViewById(R.id.share_instagram).performClick();
        // The started intent is a chooser, and the targeted share intent sits inside it under
        // `EXTRA_INTENT`.
        Intent chooser = shadowOf(review).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(photoUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        review.findViewById(R.id.save_layout).performClick();
        // Advances the main looper clock by 600 ms so that work the save click posted with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent saved = shadowOf(review).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(photo.getPath(), saved.getStringExtra("extra_output"));
        assertTrue(review.isFinishing());
        // Saving keeps the file, unlike cancel in the next test.
        assertTrue(photo.exists());
    }

    @Test
    public void cancelOnAnUnsavedPhotoDeletesIt() throws Exception {
        ShowPictureActivity review = review();
        review.findViewById(R.id.cancel_layout).performClick();
        long end = System.nanoTime() + 5_000_000_000L;
        // Each pass idles the main looper so posted completion work runs, for up to 5 s in total.
        while (!review.isFinishing() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(review.isFinishing());
        assertFalse(photo.exists());
        // A count of 0 means the media-store row for the photo was removed along with the file.
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver()
                .query(photoUri, null, null, null, null).getCount());
    }
}
