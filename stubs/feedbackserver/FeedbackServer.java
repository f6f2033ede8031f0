// Stand-in for the feedback web server (not reachable): insertdb_back.php and reply.php on the
// loopback address. It keeps the messages users post and the replies given to them.
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * insertdb_back.php takes a feedback JSON object (uid, content, product_name, ...) and stores it.
 * reply.php takes {uid, product_name, time} and answers a JSON array of the replies to that user
 * newer than time, each {content, source: 1, time: epoch ms}. Replies are added with
 * {@link #reply}. Run standalone with: java feedbackserver.FeedbackServer [port]
 */
public class FeedbackServer {
    private final HttpServer server;
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> replies = new ArrayList<>();

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/web_feedback_wallpaper/feedback/insertdb_back.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                insert(exchange);
            }
        });
        server.createContext("/web_feedback_wallpaper/feedback/reply.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The folder the app's feedback_server setting points at. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/web_feedback_wallpaper/feedback/";
    }

    /** Stores a reply from the support side for the user uid of the product. */
    public synchronized void reply(String uid, String productName, String content) {
        try {
            replies.add(new JSONObject().put("uid", uid).put("product_name", productName)
                    .put("content", content).put("time", System.currentTimeMillis()));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The feedback messages posted so far. */
    public synchronized List<JSONObject> getMessages() {
        return new ArrayList<>(messages);
    }

    public void stop() {
        server.stop(0);
    }

    private void insert(HttpExchange exchange) throws IOException {
        try {
            JSONObject message = new JSONObject(readBody(exchange));
            if (message.optString("uid").isEmpty() || message.optString("content").isEmpty()) {
                send(exchange, 400, "missing uid or content");
                return;
            }
            synchronized (this) {
                messages.add(message.put("time", System.currentTimeMillis()));
            }
            send(exchange, 200, "ok");
        } catch (Exception e) {
            send(exchange, 400, "bad request");
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(readBody(exchange));
            String uid = request.getString("uid");
            String productName = request.optString("product_name");
            long since = request.optLong("time", 0);
            JSONArray answer = new JSONArray();
            synchronized (this) {
                for (JSONObject reply : replies) {
                    if (uid.equals(reply.getString("uid")) && productName.equals(reply.getString("product_name"))
                            && reply.getLong("time") > since) {
                        answer.put(new JSONObject().put("content", reply.getString("content"))
                                .put("source", 1).put("time", String.valueOf(reply.getLong("time"))));
                    }
                }
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 400, "bad request");
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("feedback server at " + server.getUrl());
    }
}
