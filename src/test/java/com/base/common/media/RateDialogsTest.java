/*
 * Tests the two rating dialogs of RateDialogs on a plain activity. On the plain dialog, go-rate
 * closes it and opens this app's store page, while later closes it and opens nothing. On the prime
 * dialog, go-rate also records in default preferences that it was clicked and when.
 */
package com.base.common.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.base.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogsTest {

    @Test
    public void goRateOpensTheStorePageOfThisAppAndLaterCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialogs.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_rate).performClick();
        assertFalse(dialog.isShowing());
        // The store intent is started from the application, so it is read from the application's
        // shadow, not the activity's.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velsarex.camera", store.getDataString());

        RateDialogs.showRateDialog(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.later).performClick();
        assertFalse(second.isShowing());
        // Null here also shows that getNextStartedActivity consumed the earlier store intent.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void primeGoRateRecordsTheClickAndOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialogs.showPrimeRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_rate).performClick();
        // Idles the main looper so any work posted by the click has run before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("prime_is_click_btn_to_rate", false));
        // Only a positive value is checked; the default of 0 would mean nothing was stored.
        assertTrue(prefs.getLong("prime_click_btn_to_rate_time", 0) > 0);
        assertEquals("market://details?id=com.velsarex.camera",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
