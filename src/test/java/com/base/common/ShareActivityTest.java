/*
 * Robolectric tests for ShareActivity, the screen shown after an image is saved. Each test starts
 * the activity with an intent whose "extra_output" extra holds a path. It then clicks the
 * activity's buttons and checks what the activity finishes, broadcasts, starts or toasts. setUp
 * writes a real 40 x 30 PNG into the app's files directory. It also records every local broadcast
 * of "receiver_finish" or "start_main_activity" in a list, which the tests compare as a string.
 */
package com.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.velsarex.camera.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The receiver in setUp fills this in arrival order; JUnit builds a new test instance per
     * test, so the list starts empty each time.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private String imagePath;

    @Before
    public void setUp() throws Exception {
        HostMediaStore.register();
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real encoded PNG, so the activity's image load has something it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imagePath = image.getPath();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these two actions are recorded; any other local broadcast the activity sends is
        // invisible to the asserts.
        IntentFilter filter = new IntentFilter("receiver_finish");
        filter.addAction("start_main_activity");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private ShareActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("extra_output", path);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        return controller.get();
    }

    /** Waits for the background work of the screen (image load, installed-app scan). */
    private static void settle(ShareActivity activity) throws InterruptedException {
        // Polls at most 100 times with a 20 ms sleep, about 2 seconds in all. Each round idles the
        // main looper so results posted from background work are applied.
        for (int i = 0; i < 100 && ((ImageView) activity.findViewById(R.id.profile_image)).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The app scan leaves no visible trace to poll for, so a fixed extra wait and idle follow.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSavedImageAndClosesOnBack() throws Exception {
        ShareActivity activity = start(imagePath);
        settle(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.profile_image)).getDrawable());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToHomeAndMakeAgainCloseTheEditors() throws Exception {
        ShareActivity home = start(imagePath);
        home.findViewById(R.id.back_to_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // Going home sends only receiver_finish.
        assertEquals("[receiver_finish]", broadcasts.toString());

        // Set before make_again; with it true, make_again is expected to send start_main_activity
        // after its own receiver_finish, giving three entries counting the earlier one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notification", true).commit();
        ShareActivity again = start(imagePath);
        again.findViewById(R.id.make_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertEquals("[receiver_finish, receiver_finish, start_main_activity]", broadcasts.toString());
    }

    @Test
    public void shareRowSendsTheImageToThatAppOrSaysItIsMissing() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        // Registers a fake installed package so the app scan finds Instagram; Twitter is never
        // installed, which drives the toast case below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        ShareActivity activity = start(imagePath);
        settle(activity);
        activity.findViewById(R.id.instagram).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI with the "media" authority, not a raw file path.
        assertEquals("media", stream.getAuthority());

        ShareActivity other = start(imagePath);
        settle(other);
        other.findViewById(R.id.twitter).performClick();
        // Nothing is started when the target app is missing.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreShareOpensThePlainChooserAndAMissingFileIsAnError() throws Exception {
        ShareActivity activity = start(imagePath);
        activity.findViewById(R.id.more_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The plain chooser wraps a send intent with no target package, so any app may take it.
        assertNull(send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Covers a path that names no file and a missing extra; resetting toasts first makes the
        // latest toast belong to this round.
        for (String missing : new String[]{imagePath + ".gone", null}) {
            ShadowToast.reset();
            ShareActivity empty = start(missing);
            empty.findViewById(R.id.more_share).performClick();
            assertNull(shadowOf(empty).getNextStartedActivity());
            assertEquals(empty.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }
}
