/*
 * Stand-in for the servers the SDK talks to, which can't be had: the ad server, the report
 * server, the cloud config server and the crash dump-key and upload servers, all on one port of
 * 127.0.0.1. It answers from a folder and keeps what it receives there:
 *   GET  /b/?posid=P&pg=N  the ad list <root>/ads/P.json for page 0, <root>/ads/P_N.json after
 *   GET  /<path>           the file <root>/<path>
 *   POST /<path>           the body, kept as <root>/received/<n>_<name>, where name is the
 *                          request's "name" parameter or else its last path segment
 * Every request line is appended to <root>/received/requests.txt. A missing file answers 404.
 * Run it alone with: java com.ixvotec.gamebox.localserver.LocalServer <root> <port>
 */
package com.ixvotec.gamebox.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServer implements HttpHandler {
    private final File root;
    private final File received;
    private final HttpServer server;
    private final AtomicInteger count = new AtomicInteger();

    private LocalServer(File root, int port) throws IOException {
        this.root = root;
        this.received = new File(root, "received");
        received.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Serves root on 127.0.0.1; port 0 takes a free one.
     */
    public static LocalServer start(File root, int port) throws IOException {
        return new LocalServer(root, port);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The folder that keeps what the server received.
     */
    public File getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        append(new File(received, "requests.txt"),
                (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n").getBytes("UTF-8"));
        byte[] body = read(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod())) {
            String name = query.containsKey("name") ? query.get("name") : path.substring(path.lastIndexOf('/') + 1);
            append(new File(received, count.incrementAndGet() + "_" + name), body);
            answer(exchange, 200, "ok".getBytes("UTF-8"));
            return;
        }
        File file;
        if ("/b/".equals(path)) {
            String page = query.get("pg");
            String posId = query.get("posid");
            file = new File(root, "ads/" + posId + (page == null || "0".equals(page) ? "" : "_" + page) + ".json");
        } else {
            file = new File(root, path);
        }
        if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            answer(exchange, 200, read(new FileInputStream(file)));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static synchronized void append(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
