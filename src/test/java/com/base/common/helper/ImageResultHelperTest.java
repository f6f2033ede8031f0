/*
 * Checks ImageResultHelper.notifyImageSelected on a plain activity. It must broadcast the chosen
 * path locally under "refresh_gallery_image" with the "save_image_path" extra. It must also set
 * result code 17 with a "reselect_image_Action" intent and finish the activity.
 */
package com.base.common.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageResultHelperTest {

    @Test
    public void handsTheImageToTheGalleryAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> paths = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paths.add(intent.getStringExtra("save_image_path"));
            }
        }, new IntentFilter("refresh_gallery_image"));

        ImageResultHelper.notifyImageSelected(activity, "/sdcard/DCIM/IMG_1.jpg");
        // LocalBroadcastManager.sendBroadcast delivers through a main-looper handler, so the
        // receiver has run only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[/sdcard/DCIM/IMG_1.jpg]", paths.toString());
        // setResult is observed through the shadow because no calling activity exists here.
        assertEquals(17, shadowOf(activity).getResultCode());
        assertEquals("reselect_image_Action", shadowOf(activity).getResultIntent().getAction());
        assertTrue(activity.isFinishing());
    }
}
