/*
 * Exercises OnlineEffectAdapter2 on a camera screen started by CameraRig. A bound first item shows
 * its download icon, and the first tap only sets the rate-prompt preference without opening a
 * dialog. A second tap starts a download that must fail, clear its state preference, show the icon
 * again and leave the dialog with the server-busy text. The download finishes off the main thread,
 * so the test alternates sleeps with main-looper time until the state key disappears.
 */
package com.velsarex.camera.main.effect;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.common.media.RateDialogs;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.CameraRig;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A downloadable effect picker: the prompt gate on taps, then a download that fails. */
@RunWith(RobolectricTestRunner.class)
public class OnlineEffectAdapter2Test {

    @Test
    public void firstTapArmsThePromptAndTheNextDownloadEndsInTheFailurePath() throws Exception {
        CameraPreviewActivity activity = CameraRig.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        OnlineEffectAdapter2 picker = new OnlineEffectAdapter2(activity);
        // 29 is the number of items the adapter builds for this activity, so any change to the
        // effect list changes this number.
        assertEquals(29, picker.getItemCount());
        OnlineEffectAdapter2.EffectViewHolder holder = picker.onCreateViewHolder(new FrameLayout(activity), 0);
        picker.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.downloadIcon.getVisibility());

        holder.rootLayout.performClick();
        assertTrue(prefs.getBoolean("prime_first_show_mix_rate_dialog", false));
        // The first tap is taken by the prompt gate, so no download dialog exists yet.
        assertNull(picker.downloadDialog);

        // shownCount is a static field and keeps its value across taps and tests. It is zeroed
        // before the second tap so that tap goes on to the download.
        RateDialogs.shownCount = 0;
        holder.rootLayout.performClick();
        // The key "50109_12" holds "downloading" while the fetch runs and is removed when it ends,
        // and the loop below polls for that removal.
        assertEquals("downloading", prefs.getString("50109_12", null));
        assertTrue(picker.downloadDialog.isShowing());
        // The loop runs at most 100 rounds of a 50 ms sleep plus 10 ms of looper time, roughly
        // five seconds. The assertions run afterwards whether or not the key cleared.
        for (int i = 0; i < 100 && prefs.getString("50109_12", null) != null; i++) {
            Thread.sleep(50);
            CameraRig.idle(10);
        }
        assertNull(prefs.getString("50109_12", null));
        // After the failure the item returns to its not-downloaded look, and the same dialog stays
        // open with the error text.
        assertEquals(View.VISIBLE, holder.downloadIcon.getVisibility());
        TextView message = picker.downloadDialog.findViewById(R.id.content);
        assertEquals("The server is busy, please try later", message.getText().toString());
    }
}
