/*
 * Runs request and image loading against a local HTTP server bound to a free port. The server
 * counts hits per path and answers /text with an ETag and a 304 on revalidation, /packed with a
 * gzip body, /cut with a body shorter than its declared length, /icon.png with a small image, and
 * anything else with 404. get() wraps one cacheable GET with 5-second timeouts in a NetworkTask
 * and returns its Response synchronously. The server is started before and stopped after each
 * test, so hit counts never carry over.
 */
package com.ixvotec.gamebox.base.netimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.ixvotec.gamebox.SdkTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class RequestAndImageTest extends SdkTestCase {
    /**
     * Body served at /icon.png, tagged with its own ETag so the image loader can cache it.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D',
            'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D',
            'A', 'T', 0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, (byte) 0xf0, 0x1f, 0, 5, 0, 1,
            (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42,
            0x60, (byte) 0x82};
    /**
     * Written on the server's thread and read by the test thread, hence a concurrent map.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
    private HttpServer http;
    private String base;

    @Before
    public void startHttp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                hits.put(path, hits.containsKey(path) ? hits.get(path) + 1 : 1);
                if ("/text".equals(path)) {
                    // When the client sends back the ETag it was given, the server answers 304
                    // with no body (-1), so the client must use the body it kept.
                    if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                        exchange.sendResponseHeaders(304, -1);
                        exchange.close();
                        return;
                    }
                    exchange.getResponseHeaders().add("ETag", "\"v1\"");
                    send(exchange, "hello".getBytes("UTF-8"));
                } else if ("/packed".equals(path)) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(packed);
                    gzip.write("unpacked text".getBytes("UTF-8"));
                    gzip.close();
                    // The header tells the client that the body is gzip-compressed and must be
                    // unpacked before use.
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    send(exchange, packed.toByteArray());
                } else if ("/cut".equals(path)) {
                    // Says 100 bytes and closes after 5.
                    exchange.sendResponseHeaders(200, 100);
                    exchange.getResponseBody().write("hello".getBytes("UTF-8"));
                    exchange.close();
                } else if ("/icon.png".equals(path)) {
                    exchange.getResponseHeaders().add("ETag", "\"i1\"");
                    send(exchange, PNG);
                } else {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    private static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The length must be sent before the body is written; closing the stream ends the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Response get(final String url) {
        // isCacheable returning true lets the first /text body be stored for revalidation;
        // needRawData returning false makes the result text, which the tests compare as a string.
        NetworkTask task = new NetworkTask(app) {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public Request.RequestMethod getRequestMethod() {
                return Request.RequestMethod.GET;
            }

            @Override
            public boolean isCacheable() {
                return true;
            }

            @Override
            public String getBody() {
                return null;
            }

            @Override
            public boolean needRawData() {
                return false;
            }

            @Override
            public int getConnectTimeout() {
                return 5000;
            }

            @Override
            public int getSocketTimeout() {
                return 5000;
            }

            @Override
            public Object buildResult(Response response, boolean success) {
                return null;
            }
        };
        return task.executeRequest();
    }

    @Test
    public void aSecondGetAnsweredNotModifiedGivesTheKeptBody() {
        initSdk();
        Response first = get(base + "/text");
        assertEquals(Response.ResponseCode.Succeed, first.getResponseCode());
        assertEquals("hello", first.getResult());

        Response second = get(base + "/text");
        assertEquals(Response.ResponseCode.Succeed, second.getResponseCode());
        assertEquals("hello", second.getResult());
        // Two hits show that the second call did reach the server and was answered 304, not served
        // locally without asking.
        assertEquals(2, (int) hits.get("/text"));
    }

    @Test
    public void aGzipBodyIsUnpacked() {
        initSdk();
        Response response = get(base + "/packed");
        assertEquals(Response.ResponseCode.Succeed, response.getResponseCode());
        assertEquals("unpacked text", response.getResult());
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        initSdk();
        assertEquals(Response.ResponseCode.NotFound, get(base + "/missing").getResponseCode());
        assertEquals(Response.ResponseCode.NetworkError, get(base + "/cut").getResponseCode());
        // Binding and closing a socket yields a port with nothing listening, so the connection is
        // refused and must map to NetworkError.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        assertEquals(Response.ResponseCode.NetworkError, get("http://127.0.0.1:" + closedPort + "/text").getResponseCode());
    }

    @Test
    public void anImageLoadsIntoTheViewAndAgainFromTheCache() throws Exception {
        initSdk();
        final AppIconImageView view = new AppIconImageView(app);
        view.loadImage(base + "/icon.png", true);
        // The first load is asynchronous, so this polls until a bitmap is set.
        assertTrue(waitFor(() -> view.getDrawable() instanceof BitmapDrawable));

        AppIconImageView second = new AppIconImageView(app);
        second.loadImage(base + "/icon.png", true);
        // The second view has its bitmap right after loadImage, and the single hit shows that it
        // came from the cache without a second request.
        assertNotNull(second.getDrawable());
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, (int) hits.get("/icon.png"));
    }
}
