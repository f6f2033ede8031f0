/*
 * Checks the filter shop both ways. A pack whose files are already on disk is listed as downloaded
 * and, when applied, hands its group back to the editor, which then shows that group's tab and
 * adapter. A pack without files goes through a download that ends in the failed state. placePack
 * must run before the shop or editor is opened, and row finds a list entry by its group tag.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditorAccess;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.SeasonFilterAdapter;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterShopActivityTest {

    @Before
    public void registerMediaStore() {
        HostMediaStore.register();
    }

    /** Puts the files of a filter pack into its folder: small colour lookup images. */
    private static void placePack(String group) throws Exception {
        // One 8 by 8 PNG of a single colour is reused for every path that buildFilterPaths lists
        // for the group.
        Bitmap lut = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        lut.eraseColor(0xff336699);
        for (String path : FilterShop.buildFilterPaths(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), group)) {
            // Parent folders are created first, because FileOutputStream does not create missing
            // directories.
            new File(path).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(path)) {
                lut.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static View row(FilterShopActivity shop, String group) {
        ViewGroup list = shop.findViewById(R.id.filter_shop_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry their group name as the view tag; an absent group fails the test with the
            // name as the message.
            if (group.equals(list.getChildAt(i).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(group);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appliesAPresentPackAndTheEditorOpensItsTab() throws Exception {
        placePack("season");
        EditImageActivity editor = EditorAccess.open("wide.jpg");
        // The filter tool is opened first, then its shop entry, which starts FilterShopActivity
        // for a result rather than with a plain start.
        EditorAccess.click(editor, R.id.btn_fliter);
        EditorAccess.click(editor, R.id.filter_shop);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FilterShopActivity.class.getName(), started.intent.getComponent().getClassName());

        // The shop is built from the very intent the editor sent, so any extras the editor passes
        // reach it.
        FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class, started.intent).setup().get();
        // Right after setup the list holds eleven child views, one per group.
        assertEquals(11, ((ViewGroup) shop.findViewById(R.id.filter_shop_list)).getChildCount());
        View season = row(shop, "season");
        assertEquals(shop.getString(R.string.downloaded), text(season, R.id.filter_group_state));
        assertEquals(shop.getString(R.string.not_downloaded), text(row(shop, "life"), R.id.filter_group_state));

        // Tapping the action of a downloaded pack applies it at once: the shop finishes with
        // result code 1, records the group in preferences and in the static
        // selectedFilterCategory, and returns it in apply_filter.
        season.findViewById(R.id.filter_group_action).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(1, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals("season", result.getStringExtra("apply_filter"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(shop).getInt("season", 0));
        assertEquals("season", FilterShopActivity.selectedFilterCategory);

        // The result is delivered back to the editor by hand together with the original request
        // intent. settle then lets the fragment work it posts run before the tab and adapter are
        // checked.
        shadowOf(editor).receiveResult(started.intent, 1, result);
        EditorAccess.settle();
        assertTrue(editor.filterFragment.seasonSelected);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filters_season).getVisibility());
        assertTrue(((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.filters_list)).getAdapter() instanceof SeasonFilterAdapter);
    }

    @Test
    public void downloadOfAMissingPackEndsInItsFailurePath() {
        // Built with no intent, so this path runs without the editor.
        final FilterShopActivity shop = Robolectric.buildActivity(FilterShopActivity.class).setup().get();
        final View life = row(shop, "life");
        life.findViewById(R.id.filter_group_action).performClick();
        // The wait ends only when the row's state text reads download_failed; if it never does,
        // the wait times out after 20 seconds.
        EditorAccess.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(life, R.id.filter_group_state).equals(shop.getString(R.string.download_failed));
            }
        });
        // A failed download leaves the group's preference at its default 0, and the action button
        // goes back to its download label.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(shop).getInt("life", 0));
        assertEquals(shop.getString(R.string.download), text(life, R.id.filter_group_action));
    }
}
