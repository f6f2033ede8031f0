/*
 * Drives SquarePhotoActivity end to end on an 80 by 60 photo from the media store. It covers
 * loading onto a blurred square, blur, colour, ratio, shadow, gradient and texture backgrounds,
 * reselecting through the gallery, and saving. editor builds the activity from an intent and waits
 * until the photo is decoded and the canvas is laid out, so every test starts there. panel and
 * tapItem reach fragments and list items, and tapItem idles the main looper so clicks take effect
 * before the assertions.
 */
package com.melvozo.squarephoto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.TestMedia;
import com.image.singleselector.util.SelectionStore;
import com.melvozo.squarephoto.b.BlurFragment;
import com.melvozo.squarephoto.view.SquareLayoutView;
import com.velsarex.camera.HostMediaStore;
import com.velsarex.camera.PublicDirectoryShadow;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PublicDirectoryShadow.class)
public class SquarePhotoActivityTest {
    private String photo;

    @Before
    public void setUp() throws Exception {
        HostMediaStore.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectionStore.favorites = new ArrayList<>();
        // An 80 by 60 JPEG, red on the left half and white on the right, that every test opens.
        photo = TestMedia.addImage("Camera", "IMG_1.jpg", 86400, 0xFFFF0000);
    }

    private ActivityController<SquarePhotoActivity> editor(String path) throws Exception {
        Intent intent = new Intent().putExtra("file_path", path).putExtra("extra_output", "");
        ActivityController<SquarePhotoActivity> controller = Robolectric.buildActivity(SquarePhotoActivity.class, intent).setup();
        final SquarePhotoActivity activity = controller.get();
        // Waits until the canvas holds the decoded photo and has been laid out. Before that, its
        // fields and sizes cannot be relied on.
        TestMedia.waitFor(() -> activity.layoutView.sourceBitmap != null && activity.layoutView.getWidth() > 0);
        return controller;
    }

    private static <T extends Fragment> T panel(SquarePhotoActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no panel " + type);
    }

    private static void tapItem(RecyclerView list, int position, int viewId) throws Exception {
        // RecyclerView binds holders only after layout, so the test waits for the holder at this
        // position before clicking its child view.
        TestMedia.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Opened from the gallery with a photo, which shows on its blurred copy in a square;
    // an empty path only toasts.
    @Test
    public void showsThePhotoOnItsBlurredSquare() throws Exception {
        final SquarePhotoActivity activity = editor(photo).get();
        SquareLayoutView canvas = activity.layoutView;
        // 80 is the width TestMedia draws, so the photo was loaded at full size.
        assertEquals(80, canvas.sourceBitmap.getWidth());
        assertEquals(SquareLayoutView.STATUS.BLUR, canvas.currentStatus);
        assertNotNull(canvas.blurBackground);
        assertSame(canvas.blurBackground, canvas.currentBackground);
        // Equal width and height mean the foreground is square at the default ratio.
        assertEquals(canvas.foregroundView.getWidth(), canvas.foregroundView.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());

        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        SquarePhotoActivity.startEditor(gallery, "", "");
        // An empty path starts no activity and toasts no_choose instead.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_choose), ShadowToast.getTextOfLatestToast());
    }

    // Blur radius, colour, ratio and shadow change the canvas; a gradient tab without its pack
    // ends in the download's failure path, a texture pack that is present works.
    @Test
    public void backgroundsRatiosAndShadowChangeTheCanvas() throws Exception {
        final SquarePhotoActivity activity = editor(photo).get();
        final SquareLayoutView canvas = activity.layoutView;
        Bitmap lightBlur = canvas.blurBackground;
        SeekBar blur = (SeekBar) activity.findViewById(R.id.seekbar_blur);
        blur.setProgress(100);
        // setProgress alone does not call the tracking callbacks, so the fragment's
        // onStopTrackingTouch is called by hand to apply the change.
        panel(activity, BlurFragment.class).onStopTrackingTouch(blur);
        assertEquals(24, canvas.blurRadius);
        // right of the red half's edge: white under the light blur, tinted under the strong one
        int x = lightBlur.getWidth() / 2 + 10;
        // For the 80-pixel background x is 50, ten pixels right of the colour edge at 40. That
        // pixel must differ between the old and the new background.
        assertNotEquals(lightBlur.getPixel(x, 10), canvas.currentBackground.getPixel(x, 10));

        activity.findViewById(R.id.iv_bg_color).performClick();
        tapItem((RecyclerView) activity.findViewById(R.id.rv_color_list), 3, R.id.color);
        assertEquals(SquareLayoutView.STATUS.COLOR, canvas.currentStatus);
        // Colour item 3 should fill the background with 0xFFF44336, read here at its corner.
        assertEquals(0xFFF44336, canvas.currentBackground.getPixel(0, 0));

        activity.findViewById(R.id.iv_bg_ratio).performClick();
        RecyclerView ratios = (RecyclerView) activity.findViewById(R.id.ratio_list);
        assertEquals(11, ratios.getAdapter().getItemCount());
        tapItem(ratios, 2, R.id.ratio);
        // The ratio is 16:9 when width × 9 equals height × 16. For example, 480 by 270 gives 4320
        // on both sides, and the test allows a difference below 32 for rounding.
        TestMedia.waitFor(() -> Math.abs(canvas.foregroundView.getWidth() * 9 - canvas.foregroundView.getHeight() * 16) < 16 * 2);
        assertEquals(16f / 9f, canvas.getRatio(), 0.001f);

        activity.findViewById(R.id.iv_shadow).performClick();
        // Child 1 of the canvas turns visible when the shadow is switched on.
        assertEquals(View.VISIBLE, canvas.getChildAt(1).getVisibility());

        activity.findViewById(R.id.iv_bg_gradient).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        TestMedia.waitFor(() -> activity.findViewById(R.id.gradient_download_icon).getVisibility() == View.VISIBLE);
        // The download icon showing again and the pager staying off page 2 mark the failed
        // download.
        assertNotEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.bottom_gallery)).getCurrentItem());

        File pack = new File(BackgroundAssets.typeFourPath(activity));
        pack.mkdirs();
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xFF795548);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "texture_1.png"))) {
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A brown 8 by 8 tile in the texture folder, plus the ready flag under prefKeys[2], make
        // the texture pack count as present.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(BackgroundAssets.prefKeys[2], "ready").apply();
        activity.findViewById(R.id.iv_bg_texture).performClick();
        tapItem((RecyclerView) activity.findViewById(R.id.rv_texture_list), 0, R.id.texture);
        assertEquals(SquareLayoutView.STATUS.TEXTURE, canvas.currentStatus);
        // The first texture fills the background, so its corner pixel equals the tile colour.
        assertEquals(0xFF795548, canvas.currentBackground.getPixel(0, 0));
    }

    // "reselect photo" goes through the home page's gallery route (its own receiver) and the
    // editor goes on with the photo chosen there.
    @Test
    public void reselectsThePhotoThroughTheGallery() throws Exception {
        // The home page is started first and kept alive to the end, because the reselect request
        // goes to it.
        ActivityController<CameraHomePageActivity> home = Robolectric.buildActivity(CameraHomePageActivity.class).setup();
        ActivityController<SquarePhotoActivity> controller = editor(photo);
        final SquarePhotoActivity activity = controller.get();
        activity.findViewById(R.id.iv_select).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The gallery intent is started by the home page, not by the editor.
        Intent galleryIntent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), galleryIntent.getComponent().getClassName());

        // A second photo, blue and with a later date, for the gallery to offer.
        String other = TestMedia.addImage("Camera", "IMG_2.jpg", 2 * 86400, 0xFF0000FF);
        // The editor is paused while the gallery is in front and resumed after the gallery
        // finishes, and then it picks up the chosen path.
        controller.pause();
        final ImageProductionActivity gallery = Robolectric.buildActivity(ImageProductionActivity.class, galleryIntent).setup().get();
        TestMedia.waitFor(() -> gallery.findViewById(R.id.tv_folder_name) != null && galleryShows(gallery, other));
        gallery.finish();
        controller.resume();
        // (10, 30) lies in the left half. A blue channel above 200 there means the blue photo has
        // replaced the red one, whose blue channel is near 0.
        TestMedia.waitFor(() -> (activity.layoutView.sourceBitmap.getPixel(10, 30) & 0xFF) > 200);
        // The handed-over path is removed from preferences once the editor has used it.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("instagram_reselect_photo_path", null));
        // Runs the home page through pause, stop and destroy to end it before the next test.
        home.pause().stop().destroy();
    }

    private static boolean galleryShows(ImageProductionActivity gallery, String path) {
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) gallery.findViewById(R.id.viewPager)).getChildAt(0);
        // Returning false here keeps waitFor polling until the grid is fully shown and has items.
        if (grid.getAlpha() != 1f || grid.getAdapter().getItemCount() == 0) {
            return false;
        }
        // Measuring and laying out the grid at 480 by 800 by hand gives it bound holders to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Position 1 is clicked, and the test counts on it being the newly added photo.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Passes only once the click has stored the path under the reselect key and the gallery is
        // finishing.
        return path.equals(PreferenceManager.getDefaultSharedPreferences(gallery).getString("instagram_reselect_photo_path", null))
                && gallery.isFinishing();
    }

    // Save through the save dialog into DCIM by the media store, then the share screen; leaving
    // after a save hands the path back to the gallery, leaving unsaved asks first.
    @Test
    public void savesIntoDcimAndHandsThePathBack() throws Exception {
        final SquarePhotoActivity activity = editor(photo).get();
        activity.findViewById(R.id.iv_shadow).performClick();
        // Turning the shadow on leaves an unsaved change, so back asks exit_or_save, and cancel
        // must keep the editor open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_or_save), ((TextView) ask.findViewById(R.id.exit_msg)).getText().toString());
        ask.findViewById(R.id.cancel).performClick();
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.save_confirm).performClick();
        TestMedia.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("extra_output");
        assertTrue(saved, saved.contains("DCIM" + File.separator + "Wow Camera" + File.separator + "IMG_"));
        assertTrue(new File(saved).length() > 0);
        // Exactly one media store row must carry the saved path in _data, so the file was also
        // registered there.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{saved}, null);
        assertEquals(1, row.getCount());
        row.close();

        // A one-element array lets the anonymous receiver hand the value out.
        final String[] handedBack = new String[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handedBack[0] = intent.getStringExtra("save_image_path");
            }
        }, new IntentFilter("refresh_gallery_image"));
        // After a save, back_up broadcasts the saved path locally and finishes with result code
        // 17.
        activity.findViewById(R.id.back_up).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(saved, handedBack[0]);
        assertEquals(17, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
