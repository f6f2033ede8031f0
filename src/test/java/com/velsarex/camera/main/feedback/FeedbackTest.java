/*
 * Drives FeedBackMoreActivity against a local FeedbackServer. The server's URL is written into the
 * feedback_server preference before each test, and the server is stopped after it. send fills the
 * message and address fields and taps submit. Posting and fetching replies happen off the main
 * thread, so await alternates short sleeps with draining the main looper until both the server and
 * the activity show the expected state. The tests cover a post with a picked image, replies
 * fetched by GetFeedBackService, and the offline path, which caches the text instead of posting
 * it.
 */
package com.velsarex.camera.main.feedback;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.velsarex.camera.HostMediaStore;

import com.velsarex.camera.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import feedbackserver.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    private FeedbackServer server;

    @Before
    public void pointTheSettingAtTheReplacementServer() throws Exception {
        // commit writes synchronously, so the URL is stored before any test builds the activity.
        server = new FeedbackServer(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("feedback_server", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is five seconds, 5_000_000_000 ns, measured by nanoTime. The condition is
        // checked before the first sleep, so one that already holds returns at once.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            // Idling after each sleep runs work that background threads posted back to the main
            // thread, where the conditions read their results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the activity so callers can wait on its messages list. The address is always the
     * same, so tests compare only the message text.
     */
    private static FeedBackMoreActivity send(ActivityController<FeedBackMoreActivity> controller, String message) {
        FeedBackMoreActivity feedback = controller.get();
        ((EditText) feedback.findViewById(R.id.feedback_et_message)).setText(message);
        ((EditText) feedback.findViewById(R.id.feedback_et_address)).setText("me@example.com");
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        return feedback;
    }

    @Test
    public void messageWithAPickedImageIsPostedAndKeptInTheChatHistory() throws Exception {
        // The media provider has to exist before getImageUri, so the file gets a content Uri the
        // activity can open.
        HostMediaStore.register();
        // A 40x30 PNG is written into the app's external files directory. Its name "bug.png" is
        // later expected both on screen and in the posted "screenshot" field.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "bug.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri pictureUri = MediaStoreUtils.getImageUri(RuntimeEnvironment.getApplication(), picture.getPath());
        ActivityController<FeedBackMoreActivity> controller = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        // Delivers the picked image the way a chooser result arrives, with request code 1,
        // RESULT_OK and the Uri as the intent data.
        controller.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(pictureUri));
        assertEquals("bug.png", ((TextView) controller.get().findViewById(R.id.feedback_tv_image_name)).getText().toString());
        final FeedBackMoreActivity feedback = send(controller, "The timer is great");
        // Waits for both sides: the server has received the post, and the activity has added it to
        // its own list.
        await(() -> server.getMessages().size() == 1 && feedback.messages.size() == 1);

        JSONObject posted = server.getMessages().get(0);
        assertEquals("The timer is great", posted.getString("content"));
        assertEquals("me@example.com", posted.getString("email"));
        assertEquals(FeedbackUtil.getUid(), posted.getString("uid"));
        assertEquals("bug.png", posted.getString("screenshot"));
        // Only the presence of image data is asserted, not its encoding or size.
        assertTrue(posted.getString("image").length() > 0);
        assertEquals("The timer is great", feedback.messages.get(0).content);
        assertEquals(1, ((ListView) feedback.findViewById(R.id.feedback_lv_message)).getAdapter().getCount());
        // a later text-only message does not send the earlier image again
        send(controller, "Text only");
        await(() -> server.getMessages().size() == 2 && feedback.messages.size() == 2);
        // has() is used, so the keys must be absent entirely; an empty value would fail.
        assertFalse(server.getMessages().get(1).has("image"));
        assertFalse(server.getMessages().get(1).has("screenshot"));

        // The history file is checked only after pause and stop. Files.readAllBytes throws if the
        // file is missing, and await does not catch it, so the file must already exist at the
        // first check; only its content may lag.
        controller.pause().stop();
        final File history = new File(FeedbackFileUtil.getFeedbackFile(FeedBackMoreActivity.productName), "CHATDATA.txt");
        await(() -> new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8).contains("The timer is great"));
    }

    @Test
    public void pollingServiceFetchesRepliesAndTheChatShowsThem() throws Exception {
        final FeedBackMoreActivity feedback = Robolectric.buildActivity(FeedBackMoreActivity.class).setup().get();
        // The reply is queued for this uid and product before the service exists, so the service's
        // first fetch can find it.
        server.reply(FeedbackUtil.getUid(), FeedBackMoreActivity.productName, "Thanks, it is fixed");
        GetFeedBackService service = Robolectric.buildService(GetFeedBackService.class).create().get();
        // The test calls onBind and onUnbind directly around the wait, bracketing the service's
        // fetch.
        service.onBind(new Intent());
        await(() -> feedback.messages.size() == 1);
        service.onUnbind(new Intent());

        assertEquals("Thanks, it is fixed", feedback.messages.get(0).content);
        // A reply fetched from the server is stored with type 1.
        assertEquals(1, feedback.messages.get(0).type);
    }

    @Test
    public void withoutNetworkTheMessageIsKeptAndATipShows() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network Robolectric reports is marked DISCONNECTED, so any connectivity check the
        // activity makes finds no network.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ActivityController<FeedBackMoreActivity> controller = Robolectric.buildActivity(FeedBackMoreActivity.class).setup();
        FeedBackMoreActivity feedback = send(controller, "Offline note");
        // The toast is only readable after the main looper has run the posted work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(feedback.getString(R.string.feedback_fail_by_without_network), ShadowToast.getTextOfLatestToast());
        // The unsent text is kept under "content_cache" in the "cache" preferences file.
        assertEquals("Offline note", feedback.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("content_cache", null));
        assertTrue(server.getMessages().isEmpty());
    }
}
