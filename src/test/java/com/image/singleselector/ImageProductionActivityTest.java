/*
 * Exercises the gallery activity on three media-store images dated day 1, 2 and 3. It covers the
 * album list, folder grids, where a tap leads depending on a preference or a PICK intent, and
 * multi-select with share, favourite and delete. setUp resets the static SelectionStore state,
 * since it outlives each test, and adds camera1, camera2 and trip. open and the inline waits then
 * block until folders is set and the grid's alpha is back at 1. Grid positions count the day
 * headers, so each day's photo sits one after its header.
 */
package com.image.singleselector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageStore;
import com.image.singleselector.util.SelectionStore;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {
    /**
     * 86400 is the number of seconds in a day; DAY, 2 * DAY and 3 * DAY give each image its own
     * day, and so its own header in the grid.
     */
    private static final long DAY = 86400;
    private String camera1, camera2, trip;

    @Before
    public void setUp() throws Exception {
        HostMediaStore.register();
        // Write access to external storage is granted before any activity starts, so the
        // activity's permission check finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // favorites and albumName are static fields, so they are reset here; otherwise state from
        // an earlier test would carry into this one.
        SelectionStore.favorites = new ArrayList<>();
        SelectionStore.albumName = null;
        // Added oldest first: camera1 on day 1 and camera2 on day 2 in Camera, trip on day 3 in
        // Trip, each filled with its own colour.
        camera1 = TestMedia.addImage("Camera", "IMG_1.jpg", DAY, 0xFFFF0000);
        camera2 = TestMedia.addImage("Camera", "IMG_2.jpg", 2 * DAY, 0xFF00FF00);
        trip = TestMedia.addImage("Trip", "IMG_3.jpg", 3 * DAY, 0xFF0000FF);
    }

    private ImageProductionActivity open(Intent intent) throws Exception {
        final ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup().get();
        // The test takes folders being set and the grid's alpha back at 1f as the sign that
        // loading has finished.
        TestMedia.waitFor(() -> activity.folders != null && activity.imageRecycler.getAlpha() == 1f);
        return activity;
    }

    private static RecyclerView folderList(ImageProductionActivity activity) {
        // The pager's children are its page views. Every page is cast to RecyclerView, and the one
        // with a FolderAdapter is the album list, wherever the pager placed it.
        ViewGroup pager = activity.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((RecyclerView) page).getAdapter() instanceof FolderAdapter) {
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no folder list");
    }

    private static void tapGridItem(ImageProductionActivity activity, String path) {
        // The adapter list mixes headers and photos, so the index found here is already the
        // adapter position to lay out and tap.
        for (int i = 0; i < activity.adapter.images.size(); i++) {
            if (path.equals(activity.adapter.images.get(i).path)) {
                // Measuring and laying out the grid at 480 by 800 makes it bind holders, which
                // findViewHolderForAdapterPosition needs; a position outside that area would give
                // null.
                activity.imageRecycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                activity.imageRecycler.layout(0, 0, 480, 800);
                RecyclerView.ViewHolder holder = activity.imageRecycler.findViewHolderForAdapterPosition(i);
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("not in the grid: " + path);
    }

    // The albums, favourites first; a folder opens its grid; back leaves it, then the gallery.
    @Test
    public void listsAlbumsAndOpensAFolder() throws Exception {
        // The pref is set and a favourite of camera1 is added before the activity opens, so the
        // album list is built with both.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("from_homepage_instagram", true).apply();
        SelectionStore.favorites.add(new Image(camera1, DAY, null, 0));
        final ImageProductionActivity activity = open(new Intent());

        assertEquals("My Favorites", activity.folders.get(0).name);
        assertEquals("All", activity.folders.get(1).name);
        assertEquals("Trip", activity.folders.get(2).name);
        assertEquals("Camera", activity.folders.get(3).name);
        // All holds all three images. In the grid of all items, index 0 is the day-3 header, so
        // trip, the only day-3 photo, sits at 1.
        assertEquals(3, activity.folders.get(1).images.size());
        // the grid of all items: the newest day first, each day under a header
        assertEquals(trip, activity.adapter.images.get(1).path);

        RecyclerView folders = folderList(activity);
        folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 480, 800);
        // Position 3 of the album list is Camera, matching folders.get(3) above.
        folders.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The Camera grid has four entries: a header and camera2 for day 2, then a header and
        // camera1 for day 1.
        TestMedia.waitFor(() -> activity.adapter.images.size() == 4 && activity.imageRecycler.getAlpha() == 1f);
        assertEquals("Camera", activity.folderNameText.getText().toString());
        assertEquals(camera2, activity.adapter.images.get(1).path);
        assertTrue(activity.inFolder);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only closes the folder and leaves the pager on page 1; the second back
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.inFolder);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    // A tap goes to the feature the home tile's pref names, else to the viewer, or back to a
    // PICK caller.
    @Test
    public void tappedImageGoesToItsFeatureOrToThePickCaller() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("from_homepage_instagram", true).apply();
        // With the pref true, a tap in the grid opens SquarePhotoActivity with the tapped path in
        // file_path.
        ImageProductionActivity gallery = open(new Intent());
        tapGridItem(gallery, camera2);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SquarePhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(camera2, started.getStringExtra("file_path"));

        // With the pref false, the tap opens the viewer instead. Its select_position is an index
        // into the list ImageStore saved, and here it must resolve to camera2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("from_homepage_instagram", false).apply();
        ImageProductionActivity viewer = open(new Intent());
        tapGridItem(viewer, camera2);
        started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(camera2, ImageStore.loadAll().get(started.getIntExtra("select_position", -1)));

        // With ACTION_PICK the activity finishes with RESULT_OK and returns a content URI whose
        // _data column is the tapped file's path.
        ImageProductionActivity picker = open(new Intent(Intent.ACTION_PICK));
        tapGridItem(picker, trip);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(shadowOf(picker).getResultIntent().getData(), new String[]{"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(trip, row.getString(0));
        row.close();
    }

    // Long press selects; share sends the selection, favourite keeps it in favorite_table,
    // delete removes files and rows.
    @Test
    public void multiSelectSharesFavouritesAndDeletes() throws Exception {
        // The controller is kept so that the test can later pause, stop and restart this same
        // activity.
        ActivityController<ImageProductionActivity> controller =
                Robolectric.buildActivity(ImageProductionActivity.class, new Intent()).setup();
        final ImageProductionActivity activity = controller.get();
        TestMedia.waitFor(() -> activity.folders != null && activity.imageRecycler.getAlpha() == 1f);
        activity.imageRecycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.imageRecycler.layout(0, 0, 480, 800);
        // grid: header, trip, header, camera2, header, camera1
        activity.imageRecycler.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        // The long press on position 3 (camera2) started selection mode, so this plain click on
        // camera1 adds it to the selection instead of opening it.
        activity.imageRecycler.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("2 selected", activity.selectCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.shareImage.getVisibility());

        // Sharing puts an ACTION_SEND_MULTIPLE intent with one stream per selected photo inside a
        // chooser.
        activity.shareImage.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.lastClickTime = 0;
        // Favouriting the selection stores camera2 and then camera1, so the second entry carries
        // camera1's date, DAY.
        activity.favoriteImage.performClick();
        assertEquals(2, SelectionStore.favorites.size());
        assertEquals(DAY, SelectionStore.favorites.get(1).dateAdded);
        // a photo that is a favourite already is not added twice
        TestMedia.waitFor(() -> activity.adapter.images.size() == 6 && activity.imageRecycler.getAlpha() == 1f);
        // Once the grid is back at six entries with alpha 1f, it is laid out again before camera2
        // is long-pressed and favourited a second time.
        activity.imageRecycler.layout(0, 0, 480, 800);
        activity.imageRecycler.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        activity.lastClickTime = 0;
        activity.favoriteImage.performClick();
        assertEquals(2, SelectionStore.favorites.size());
        // favorite_table is read only after pause and stop. The count of two shows that the
        // repeated favourite of camera2 was not stored twice.
        controller.pause().stop();
        Cursor rows = FavoriteDbHelper.getInstance(activity).getReadableDatabase()
                .query("favorite_table", null, null, null, null, null, "favorite_time");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // Ordered by favorite_time, the first row is camera1.
        assertEquals(camera1, rows.getString(rows.getColumnIndex("favorite_path")));
        rows.close();
        // After the restart the grid must be back at six entries with selection mode off before
        // the next long press.
        controller.restart().resume();
        TestMedia.waitFor(() -> activity.adapter.images.size() == 6 && !activity.adapter.selectionMode);

        activity.imageRecycler.layout(0, 0, 480, 800);
        // Position 1 is trip; deleting it goes through a confirmation dialog whose delete button
        // removes both the file and its media-store row.
        activity.imageRecycler.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        activity.lastClickTime = 0;
        activity.deleteImage.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete).performClick();
        // Four entries remain, because the day-3 header goes together with its only photo.
        TestMedia.waitFor(() -> activity.adapter.images.size() == 4);
        assertFalse(new File(trip).exists());
        Cursor left = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
        // Two media-store rows are left: camera1 and camera2.
        assertEquals(2, left.getCount());
        left.close();
        assertNotNull(activity.folders);
    }
}
