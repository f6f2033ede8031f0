/*
 * Robolectric tests of the photo editor screen as a whole: opening a photo, saving it, leaving it
 * with back, and the intents it accepts. Each test builds a two-colour JPEG with photo(name,
 * width, height, EXIF orientation), opens the editor on it, and checks the result through the
 * activity's fields, the media store, local broadcasts, dialogs and toasts. The left half of every
 * test photo is red and the right half blue, so where a colour lands shows how the image was
 * turned, fitted or cropped. isRed and isBlue are shared with EditToolsTest.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Color;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.click;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.open;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.photo;
import static com.brinelin.imageeditlibrary.editimage.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps decode and draw real pixels. The qualifiers fix a 360×640 dp
 * screen at xhdpi, and the size checks below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditImageActivityTest {

    @Before
    public void registerMediaStore() {
        // This runs before every test, so each test finds the media store registered whatever
        // order the tests run in.
        HostMediaStore.register();
    }

    /**
     * The thresholds are loose because JPEG compression shifts colours. A pixel counts as red when
     * its red channel is above 200 and its blue channel is below 80; isBlue uses the same rule
     * with the channels swapped.
     */
    static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 80;
    }

    static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 80;
    }

    @Test
    public void opensThePhotoFittedToTheScreenTurnedByItsExifAndShowsTheOriginalWhileHeld() throws Exception {
        // A 1600×800 photo tagged ORIENTATION_ROTATE_90 is expected to load in portrait, with its
        // EXIF turn already applied to the pixels.
        Bitmap turned = open(photo("turned.jpg", 1600, 800, ExifInterface.ORIENTATION_ROTATE_90)).sourceBitmap;
        assertTrue(turned.getHeight() > turned.getWidth());
        // turned clockwise: the red left half is now on top
        assertTrue(isRed(turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4)));

        EditImageActivity activity = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));

        Bitmap bitmap = activity.sourceBitmap;
        // At w360dp and xhdpi (density 2) the screen is 720 px wide, so the 1600×800 photo is
        // expected at 720×360 with its aspect ratio kept.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, bitmap.getWidth());
        assertEquals(screenWidth / 2, bitmap.getHeight());
        // The samples at a quarter and three quarters of the width lie well inside each half, away
        // from the red/blue seam.
        assertTrue(isRed(bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2)));
        assertTrue(isBlue(bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2)));
        assertEquals(View.GONE, activity.compareImage.getVisibility());
        View compare = activity.findViewById(R.id.compare_view);
        // The arguments are downTime, eventTime, action, x, y and metaState. Holding the compare
        // view shows the unedited image, and lifting the finger hides it again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, activity.compareImage.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, activity.compareImage.getVisibility());
    }

    /** The first IMG_ image in the media store, decoded; its display name goes into name[0]. */
    private static Bitmap savedImage(String[] name) throws Exception {
        // Reads the media store rows in query order and returns the first whose display name
        // starts with IMG_. When no row matches it returns null and leaves name[0] unset, so
        // callers fail at their asserts.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                if (displayName != null && displayName.startsWith("IMG_")) {
                    name[0] = displayName;
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    // The stream comes from the row's content uri and is closed by
                    // try-with-resources after decoding.
                    try (InputStream in = resolver.openInputStream(uri)) {
                        return BitmapFactory.decodeStream(in);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void savesTheEditedImageIntoTheMediaStoreAndFinishesWithItsPath() throws Exception {
        final EditImageActivity activity = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));
        final String[] savedPath = new String[1];
        // The receiver is registered before saving so it catches the refresh_gallery_image
        // broadcast. If that broadcast never comes, savedPath[0] stays null and the final assert
        // fails.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                savedPath[0] = intent.getStringExtra("save_image_path");
            }
        }, new IntentFilter("refresh_gallery_image"));
        click(activity, R.id.save_btn);
        // Tapping save opens a dialog, and saving only starts once its confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_confirm).performClick();
        // Saving ends asynchronously with the activity finishing, so the test waits for that
        // before it reads the media store.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        String[] name = new String[1];
        Bitmap saved = savedImage(name);
        // 1600 is the photo's own width, not the 720 px of the screen-fitted bitmap, so the save
        // is expected to work at full resolution.
        assertEquals(1600, saved.getWidth());
        assertTrue(name[0].endsWith(".jpg"));
        assertTrue(savedPath[0].endsWith("DCIM/Wow Camera/" + name[0]));
    }

    @Test
    public void savesWithTheRememberedChoiceWithoutTheDialog() throws Exception {
        // These preferences switch off the save dialog and supply the quality and format it would
        // otherwise ask for. They are written before the editor opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("edit_save_dialog_need_show", false)
                .putString("edit_save_quality_without_show_save_dialog", "Original")
                .putString("edit_save_format_without_show_save_dialog", ".png").apply();
        final EditImageActivity activity = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));
        // With the remembered choice no dialog appears, so a single tap must start the save.
        click(activity, R.id.save_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        String[] name = new String[1];
        assertTrue(savedImage(name) != null);
        // The extension follows the remembered .png format rather than the .jpg used when the
        // dialog is shown.
        assertTrue(name[0].endsWith(".png"));
    }

    @Test
    public void backLeavesAtOnceWhenUnchangedAndAsksWhenChanged() throws Exception {
        EditImageActivity unchanged = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));
        // Back on an untouched image finishes the activity without asking.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        EditImageActivity changed = open(photo("wide.jpg", 1600, 800, ExifInterface.ORIENTATION_NORMAL));
        // A right turn that is committed counts as a change, so back must now ask before leaving.
        click(changed, R.id.btn_rotate);
        click(changed, R.id.rotate_right);
        click(changed, R.id.btn_commit);
        changed.onBackPressed();
        assertTrue(!changed.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(changed.getString(R.string.exit_or_save), ((TextView) dialog.findViewById(R.id.exit_msg)).getText().toString());
        // The exit button in that dialog leaves without saving.
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(changed.isFinishing());
    }

    @Test
    public void opensAnImageSentOrHandedForEditingAndRefusesAMissingPath() throws Exception {
        File file = photo("sent.jpg", 800, 400, ExifInterface.ORIENTATION_NORMAL);
        // ACTION_SEND passes the image uri in EXTRA_STREAM. The editor is also expected to pick a
        // new IMG_ output path in the camera folder under DCIM.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        EditImageActivity sent = EditorTestSupport.start(send);
        assertTrue(sent.sourceBitmap != null);
        assertTrue(sent.outputPath.contains("DCIM/Wow Camera/IMG_"));

        // ACTION_EDIT passes the same uri as the intent's data instead.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        assertTrue(EditorTestSupport.start(edit).sourceBitmap != null);

        // An empty source path is refused with the no_choose toast, and no activity is started.
        EditImageActivity.startEditor(sent, "", "", "single_image_to_edit");
        assertEquals(sent.getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(sent).getNextStartedActivity() == null);
    }
}
