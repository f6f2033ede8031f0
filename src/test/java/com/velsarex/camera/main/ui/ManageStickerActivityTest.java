/*
 * Checks that the sticker manager lists downloaded effect folders and deletes one on confirmation.
 * Two folders are created under the online effect directory and two unlock flags are seeded before
 * the activity starts. Deleting the first row should remove only that folder and its flag and
 * shrink the list.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageStickerActivityTest {

    @Test
    public void listsDownloadedStickersAndDeletesOne() {
        File emoji = new File(EffectPaths.getOnlineEffectDir(), "emoji_3");
        File scenes = new File(EffectPaths.getOnlineEffectDir(), "scenes_4");
        // The "sticker" subfolder makes emoji_3 a nested tree, so its removal after the delete
        // shows the folder is deleted with its contents.
        assertTrue(new File(emoji, "sticker").mkdirs() && scenes.mkdirs());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both flags are set before the activity opens, so the checks after the delete can show
        // that one flag is cleared and the other is kept.
        prefs.edit().putBoolean("unlock_emoji_2", true).putBoolean("unlock_scenes_4", true).commit();

        ManageStickerActivity manager = Robolectric.buildActivity(ManageStickerActivity.class).setup().get();
        // Idling the main looper runs posted work, so the adapter is filled before its count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stickers = manager.findViewById(R.id.rv_manage_sticker);
        // Two rows are expected, one for each created folder.
        assertEquals(2, stickers.getAdapter().getItemCount());

        // Row 0 is taken to be emoji_3, since the assertions below expect that folder and its flag
        // to be gone.
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete runs when this click is handled, because the checks follow without idling the
        // looper.
        confirm.findViewById(R.id.delete).performClick();

        assertFalse(emoji.exists());
        assertTrue(scenes.exists());
        assertFalse(prefs.getBoolean("unlock_emoji_2", true));
        assertTrue(prefs.getBoolean("unlock_scenes_4", false));
        assertEquals(1, stickers.getAdapter().getItemCount());
    }
}
