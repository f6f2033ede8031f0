/*
 * Runs OkGo file downloads against a JDK HttpServer on a free loopback port that serves only
 * /pack.zip, whose body is 20000 bytes all set to 7. Recorder keeps what each FileCallback hook
 * receives. await idles the main looper until onFinish has run or 10 s have passed, and fails
 * otherwise.
 */
package com.lzy.okgo;

import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkGoDownloadTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    private final byte[] payload = new byte[20000];

    @Before
    public void startServer() throws Exception {
        Arrays.fill(payload, (byte) 7);
        // Port 0 lets the system pick a free port, and url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            // Sends the exact length as Content-Length before writing the body, so the client
            // knows the full size.
            exchange.sendResponseHeaders(200, payload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(payload);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once with no grace delay, which frees the port for the next test.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Recorder extends FileCallback {
        Response<File> success, error;
        long lastProgress;
        boolean finished;

        Recorder(String folder, String name) {
            super(folder, name);
        }

        @Override public void onSuccess(Response<File> response) { success = response; }
        @Override public void onError(Response<File> response) { error = response; }
        /**
         * Keeps only the latest currentSize, so after a complete download it should equal the
         * whole body length.
         */
        @Override public void downloadProgress(Progress progress) { lastProgress = progress.currentSize; }
        @Override public void onFinish() { finished = true; }
    }

    private static void await(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the download finished", recorder.finished);
    }

    @Test
    public void downloadWritesTheBodyIntoTheFolderAndReportsProgress() throws Exception {
        File folder = new File(temp.getRoot(), "camera");
        Recorder recorder = new Recorder(folder.getPath(), "summer_1.zip");
        // Downloads into a folder that does not exist yet under the temporary root.
        OkGo.<File>get(url("/pack.zip")).tag(3).execute(recorder);
        await(recorder);
        assertNull(recorder.error);
        File file = recorder.success.body();
        assertEquals(new File(folder, "summer_1.zip"), file);
        assertArrayEquals(payload, Files.readAllBytes(file.toPath()));
        assertEquals(payload.length, recorder.lastProgress);
    }

    @Test
    public void missingFileAndEscapingNameEndInOnError() throws Exception {
        Recorder missing = new Recorder(temp.getRoot().getPath(), "a.zip");
        // Only /pack.zip has a handler, so this path gets the server's 404. The callback must
        // report an error and leave no file behind.
        OkGo.<File>get(url("/nothing.zip")).execute(missing);
        await(missing);
        assertNull(missing.success);
        assertFalse(new File(temp.getRoot(), "a.zip").exists());

        File folder = temp.newFolder("inner");
        // A name starting with ../ would resolve to the temporary root, outside the folder named
        // inner. The download must fail rather than write there.
        Recorder escaping = new Recorder(folder.getPath(), "../escaped.zip");
        OkGo.<File>get(url("/pack.zip")).execute(escaping);
        await(escaping);
        assertNull(escaping.success);
        assertFalse(new File(temp.getRoot(), "escaped.zip").exists());
    }
}
