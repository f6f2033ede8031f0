/*
 * Tests SaveDialog with resolution options built by ResolutionPicker for a 1440 x 1920 image. The
 * user picks the second size, PNG and don't-show. The callback must then receive that option
 * object, ".png" and showAgain false. The label derived from that choice is passed to a new dialog
 * as the remembered quality. Its confirm button must reproduce the same option and format.
 */
package com.base.common.save;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.base.common.R;
import com.base.common.media.ResolutionPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {
    /**
     * Each onSave adds {config, showAgain} and onError adds null, so an error would fail at the
     * index reads below.
     */
    private final List<Object[]> saves = new ArrayList<>();
    private final SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveConfig config, boolean showAgain) {
            saves.add(new Object[]{config, showAgain});
        }

        @Override
        public void onError() {
            saves.add(null);
        }
    };

    @Test
    public void savesTheSizeAndFormatTheUserPicksAndLaterThePresetOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Resolution> options = ResolutionPicker.buildResolutionOptions(activity.getResources(), 1440, 1920);
        assertEquals("Original", options.get(0).name);
        // Matches a 0.75 scale of the image: 1440 x 0.75 = 1080 and 1920 x 0.75 = 1440.
        assertEquals(1080, options.get(1).width);
        assertEquals(1440, options.get(1).height);

        SaveDialog dialog = new SaveDialog(activity, "Original", ".jpg", "/sdcard/DCIM/IMG_1.jpg", options, callback);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((RadioGroup) shown.findViewById(R.id.save_sizes)).getChildAt(1).performClick();
        shown.findViewById(R.id.save_png).performClick();
        ((CheckBox) shown.findViewById(R.id.save_not_show)).setChecked(true);
        dialog.confirmButton.performClick();
        assertFalse(shown.isShowing());
        SaveConfig picked = (SaveConfig) saves.get(0)[0];
        // assertSame: the config must hold the very option object from the list, not an equal
        // copy.
        assertSame(options.get(1), picked.resolution);
        assertEquals(".png", picked.format);
        assertEquals(false, saves.get(0)[1]);

        String rememberedQuality = ResolutionPicker.getSaveOptionLabel(picked);
        new SaveDialog(activity, rememberedQuality, picked.format, "/sdcard/DCIM/IMG_2.jpg", options, callback)
                .confirmButton.performClick();
        SaveConfig preset = (SaveConfig) saves.get(1)[0];
        assertSame(options.get(1), preset.resolution);
        assertEquals(".png", preset.format);
        assertEquals(true, saves.get(1)[1]);
    }
}
