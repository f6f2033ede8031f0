/*
 * Tests MediaStoreUtils on the Robolectric file system. It covers saving bitmaps as JPEG and PNG
 * into a DCIM subfolder and finding their content URI, and copying images and videos into the
 * gallery. It also covers loading a bitmap turned by its EXIF. setUp registers HostMediaStore and
 * keeps the application context for every test. AppHelperTest reuses rotatedJpeg.
 */
package com.base.common.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaStoreUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        HostMediaStore.register();
        context = RuntimeEnvironment.getApplication();
    }

    /** A 40 x 30 JPEG in the files dir whose EXIF says to turn it by 90 degrees. */
    static File rotatedJpeg(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels stay 40 x 30; only the orientation tag added below asks for a 90 degree
            // turn.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void savesBitmapsIntoTheGalleryFolderAndFindsTheirUri() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Both saves below name "Velsa" as the folder, so the files are expected under DCIM/Velsa
        // in public storage.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Velsa");
        assertTrue(MediaStoreUtils.saveBitmapAsJpeg(context, bitmap, "IMG_1.jpg", "Velsa"));
        assertTrue(MediaStoreUtils.saveBitmapAsPng(context, bitmap, "IMG_2.png", "Velsa"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding reads type and size from the header without making a bitmap. The
        // same options object is reused, so each decode overwrites the previous out fields.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dir, "IMG_1.jpg").getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        BitmapFactory.decodeFile(new File(dir, "IMG_2.png").getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(40, bounds.outWidth);

        Uri uri = MediaStoreUtils.getImageUri(context, new File(dir, "IMG_2.png").getPath());
        // Id 2 matches the PNG being the second image inserted in this test, after the JPEG.
        assertEquals("content://media/external/images/media/2", uri.toString());
    }

    @Test
    public void copiesAPrivateFileIntoTheGalleryAndKeepsTheSource() throws Exception {
        File source = rotatedJpeg(context, "private.jpg");
        long length = source.length();
        MediaStoreUtils.copyImageToGallery(context, source.getPath(), "IMG_3.jpg", "Velsa");
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Velsa/IMG_3.jpg");
        // Equal length shows the bytes were copied as they are, EXIF included, not re-encoded; the
        // source stays in place.
        assertEquals(length, copy.length());
        assertTrue(source.exists());
    }

    @Test
    public void aVideoCopyThatGetsNoGalleryRowKeepsItsSource() throws Exception {
        File first = new File(context.getFilesDir(), "first.mp4");
        try (FileOutputStream out = new FileOutputStream(first)) {
            out.write(new byte[5000]);
        }
        MediaStoreUtils.copyVideoToGallery(context, first.getPath(), "VID_1.mp4", "Velsa");
        // A video copy that gets its gallery row removes the private source.
        assertFalse(first.exists());

        // a second recording stamped with the same name gets no new row
        File second = new File(context.getFilesDir(), "second.mp4");
        try (FileOutputStream out = new FileOutputStream(second)) {
            out.write(new byte[3000]);
        }
        MediaStoreUtils.copyVideoToGallery(context, second.getPath(), "VID_1.mp4", "Velsa");
        assertTrue(second.exists());
    }

    @Test
    public void loadsABitmapTurnedByItsExifAndRefusesWhatIsNoImage() throws Exception {
        File photo = rotatedJpeg(context, "photo.jpg");
        // The 90 degree tag is applied while loading, so the 40 x 30 file comes back 30 x 40.
        Bitmap loaded = MediaStoreUtils.loadBitmapFromPath(context, photo.getPath());
        assertEquals(30, loaded.getWidth());
        assertEquals(40, loaded.getHeight());

        File notes = new File(context.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        // A text file is neither recognised as an image nor loaded; loading it gives null.
        assertFalse(MediaStoreUtils.isImageFile(notes.getPath()));
        assertNull(MediaStoreUtils.loadBitmapFromPath(context, notes.getPath()));
    }
}
