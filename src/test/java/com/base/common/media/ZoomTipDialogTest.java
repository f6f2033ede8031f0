/*
 * Tests that ZoomTipDialog shows whenever asked until the user continues with the don't-show box
 * ticked. That choice stores 1 under "showZoomTip" in a preferences file of the same name. After
 * that, a freshly created dialog stays hidden.
 */
package com.base.common.media;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.base.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZoomTipDialogTest {

    @Test
    public void showsUntilContinueWithDontShowIsChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomTipDialog.createDialog(activity);
        ZoomTipDialog.showIfNeeded();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_continue).performClick();
        assertFalse(dialog.isShowing());

        ZoomTipDialog.showIfNeeded();
        // Continuing without the box ticked leaves the tip showable, so the same dialog reappears.
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_not_show)).setChecked(true);
        dialog.findViewById(R.id.bt_continue).performClick();
        assertEquals(1, activity.getSharedPreferences("showZoomTip", 0).getInt("showZoomTip", 0));

        ZoomTipDialog.createDialog(activity);
        ZoomTipDialog.showIfNeeded();
        // createDialog replaced the static dialog, so it is the new one that is checked.
        assertFalse(ZoomTipDialog.dialog.isShowing());
    }
}
