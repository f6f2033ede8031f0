/*
 * Opens the editor on a newly written photo before each test, then taps a resource that needs
 * downloading. The download dialog is expected to reach its failure message while the resource's
 * preference stays unset. assertFails waits on the latest shown dialog, then closes it so that a
 * later tap in the same test starts over. tapListItem first makes a tool's RecyclerView bind the
 * row it taps.
 */
package com.brinelin.imageeditlibrary.editimage.asset;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditorAccess;
import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The download dialogs of the backgrounds, shape frames, fonts and tags: each opens, asks OkGo for
 * the file and, the address being hidden, ends in its failure path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResourceDownloadDialogTest {
    /**
     * Set anew by openEditor before every test, so no test sees another's tool state.
     */
    private EditImageActivity editor;

    @Before
    public void openEditor() throws Exception {
        HostMediaStore.register();
        editor = EditorAccess.open("wide.jpg");
    }

    /** Waits for the open download dialog to report the failure, and checks the pref stays unset. */
    private void assertFails(final Dialog dialog, String pref) {
        EditorAccess.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView content = dialog.findViewById(R.id.content);
                // The dialog's content view must equal this exact failure text; any other text
                // keeps the loop waiting.
                return "The server is busy, please try later".contentEquals(content.getText());
            }
        });
        // The key is expected to be absent: getString with a null default fails the check if any
        // string was stored.
        assertNull(PreferenceManager.getDefaultSharedPreferences(editor).getString(pref, null));
        // The dialog is closed through its own close button and then settled, so the dismissal
        // finishes before the caller taps again.
        dialog.findViewById(R.id.close).performClick();
        EditorAccess.settle();
    }

    private static void tapListItem(Fragment tool, int listId, int position) {
        RecyclerView list = tool.getView().findViewById(listId);
        // A RecyclerView binds no holders until it is measured and laid out, and without this pass
        // findViewHolderForAdapterPosition returns null and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Rows that have a font_panel_view take the tap there; other rows are tapped on the item
        // view itself.
        View font = item.findViewById(R.id.font_panel_view);
        (font != null ? font : item).performClick();
        EditorAccess.settle();
    }

    @Test
    public void backgroundPackDownloadFails() {
        EditorAccess.click(editor, R.id.btn_background);
        EditorAccess.click(editor, R.id.bg_dream);
        // getLatestDialog returns the dialog this tap just showed. Its failure must leave the
        // first background key unset and the pack's download marker visible.
        assertFails(ShadowDialog.getLatestDialog(), BackgroundAssets.prefKeys[0]);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.download_dream).getVisibility());
    }

    @Test
    public void shapeFramePackDownloadFails() {
        EditorAccess.click(editor, R.id.btn_shape);
        EditorAccess.click(editor, R.id.frame_simple);
        assertFails(ShadowDialog.getLatestDialog(), ShapeAssets.shapePrefKeys[0]);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.download_simple).getVisibility());
    }

    @Test
    public void fontAndTagDownloadsFail() {
        EditorAccess.click(editor, R.id.btn_tag);
        // Position 2 of the font list is expected to be the agentletouch.ttf font, whose file name
        // doubles as its preference key.
        tapListItem(editor.tagFragment, R.id.paint_font_list, 2);
        assertFails(ShadowDialog.getLatestDialog(), "agentletouch.ttf");

        // The sticker at position 4 uses StickerHelper.names[4] as its key. The font dialog was
        // closed first, so getLatestDialog now returns the sticker's.
        tapListItem(editor.tagFragment, R.id.stickers_list, 4);
        assertFails(ShadowDialog.getLatestDialog(), StickerHelper.names[4]);
    }
}
