/*
 * Drives the full-screen viewer over a saved list of photo, video and other, dated days 1 to 3. It
 * covers paging to the tapped position, favourites kept in favorite_table, video playback and a
 * newly broadcast photo. It also covers sharing, edit, details, rate and delete, plus the
 * remove-ads entries of a subclass that reports another package name. viewer saves the paths to
 * ImageStore before building the activity, because the viewer finds its item there by
 * select_position. It then waits until the list is shown and the snackbar is gone.
 */
package com.image.singleselector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.ImageStore;
import com.image.singleselector.util.SelectionStore;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {
    private String photo, video, other;

    @Before
    public void setUp() throws Exception {
        HostMediaStore.register();
        // favorites is a static field, reset so each test starts with no favourites.
        SelectionStore.favorites = new ArrayList<>();
        photo = TestMedia.addImage("Camera", "IMG_1.jpg", 86400, 0xFFFF0000);
        // The video sits between the two photos, at position 1 of the saved list.
        video = TestMedia.addVideo("Camera", "VID_2.mp4", 2 * 86400);
        other = TestMedia.addImage("Camera", "IMG_3.jpg", 3 * 86400, 0xFF0000FF);
    }

    /**
     * Generic over the activity class so the same setup also builds PrimeViewer. The controller is
     * returned so tests can stop and restart the activity.
     */
    private <T extends ShowProductionImageActivity> ActivityController<T> viewer(Class<T> type, int position) throws Exception {
        ImageStore.saveImages(new ArrayList<>(Arrays.asList(photo, video, other)));
        Intent intent = new Intent().putExtra("select_image_from_where", "select_image_from_gallery")
                .putExtra("select_position", position);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        final T activity = controller.get();
        // Returns only once the recycler is fully opaque and the snackbar is gone, which the tests
        // take as the end of loading.
        TestMedia.waitFor(() -> activity.recyclerView.getAlpha() == 1f && activity.snackbarLayout.getVisibility() == View.GONE);
        return controller;
    }

    // Opens at the tapped page, toggles a favourite (the removal of the last one is stored
    // too), shows a newly saved photo first and plays a video in ShowVideoActivity.
    @Test
    public void pagesFavouritesNewPhotosAndVideos() throws Exception {
        ActivityController<ShowProductionImageActivity> controller = viewer(ShowProductionImageActivity.class, 1);
        ShowProductionImageActivity activity = controller.get();
        // select_position 1 becomes both the selector's position and the first visible page.
        assertEquals(1, activity.imageSelector.position);
        assertEquals(1, activity.layoutManager.findFirstVisibleItemPosition());

        // The first tap makes the video the only favourite, and its row is counted only after
        // pause and stop.
        activity.findViewById(R.id.favorite).performClick();
        assertEquals(video, SelectionStore.favorites.get(0).path);
        controller.pause().stop();
        assertEquals(1, favouriteRows(activity));
        controller.restart().resume();
        // The same button, tapped again on the same page, turns the favourite off.
        activity.findViewById(R.id.favorite).performClick();
        controller.pause().stop();
        assertEquals(0, favouriteRows(activity));
        controller.restart().resume();

        // Holder 1 is bound because the viewer is already paged to position 1, and its video_icon
        // is visible for the video.
        View playIcon = activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_icon);
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        playIcon.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The player is matched by its class name and receives the video's path in
        // saved_media_file.
        assertEquals("com.velsarex.camera.main.ui.ShowVideoActivity", play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("saved_media_file"));

        // The new photo goes into the media store under another folder, dated day 4. It is then
        // announced with a local refresh_gallery_image broadcast carrying its path.
        String saved = TestMedia.addImage("Wow Camera", "IMG_4.jpg", 4 * 86400, 0xFF00FF00);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_gallery_image").putExtra("save_image_path", saved));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the main looper has handled the broadcast, the new path comes first and the adapter
        // grows from three items to four.
        assertEquals(saved, activity.imagePaths.get(0));
        assertEquals(4, activity.adapter.getItemCount());
    }

    private static int favouriteRows(ShowProductionImageActivity activity) {
        // Counts every row of favorite_table, whatever its path, and closes the cursor before
        // returning.
        Cursor rows = FavoriteDbHelper.getInstance(activity).getReadableDatabase().query("favorite_table", null, null, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    // Share to an installed app or through the chooser, delete, edit, details and rate.
    @Test
    public void sharesDeletesEditsAndShowsDetails() throws Exception {
        // A package with this name, whose ApplicationInfo carries the same name, is installed in
        // the shadow package manager. The test then waits for hasInstagram because the activity
        // finds the package only after setup.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        final ShowProductionImageActivity activity = viewer(ShowProductionImageActivity.class, 0).get();
        TestMedia.waitFor(() -> activity.hasInstagram);

        activity.findViewById(R.id.share).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_instagram).getVisibility());
        activity.findViewById(R.id.share_instagram).performClick();
        // getNextStartedActivity returns the outer intent; the share intent itself is its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        activity.findViewById(R.id.share_more).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The viewer opened at position 0, so edit hands the editor the path of photo.
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo, edit.getStringExtra("file_path"));

        // The details open in an AlertDialog, which is dismissed so that the later getLatestDialog
        // calls return the rate and delete dialogs.
        activity.findViewById(R.id.detail).performClick();
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("80 x 60", ((TextView) details.findViewById(R.id.image_resolution)).getText().toString());
        details.dismiss();

        activity.findViewById(R.id.rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Delete asks for confirmation. The positive button drops photo from imagePaths, keeping
        // video and other in order, and deletes its media-store row, so the _data query finds
        // nothing.
        activity.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(video, other), activity.imagePaths);
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{photo}, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    /** The viewer as built for one of the packages that show the remove-ads entries. */
    public static class PrimeViewer extends ShowProductionImageActivity {
        /**
         * Only the package name is overridden, so the viewer runs as it would when installed under
         * that name.
         */
        @Override
        public String getPackageName() {
            return "com.camera.s9.camera";
        }
    }

    // The prime button and banner open RemoveAdActivity, which answers unpaid.
    @Test
    public void removeAdEntriesOpenThePurchaseThatAnswersUnpaid() throws Exception {
        ShowProductionImageActivity activity = viewer(PrimeViewer.class, 0).get();
        // The prime button and the prime banner both start RemoveAdActivity, and the first started
        // intent is reused to build it.
        activity.findViewById(R.id.prime).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveAdActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.prime_banner_layout).performClick();
        assertEquals(RemoveAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RemoveAdActivity purchase = Robolectric.buildActivity(RemoveAdActivity.class, started).setup().get();
        // Tapping buy leaves is_remove_ad unset, so after onResume the prime button stays visible.
        purchase.findViewById(R.id.remove_ad_buy).performClick();
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false));
        activity.onResume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prime).getVisibility());
    }
}
