// Stand-in for the app's backend servers (the bbs, tools, news, search and upload hosts); not the real service.
// A small HTTP server with an in-memory store seeded from data.json beside this file. Each host of the app is
// one path prefix here (/tools, /floor, /news, /search, /upload), so the app's saved-hosts setting points at
// http://127.0.0.1:<port>/<prefix>. Runs alone (main) or in-process in the launcher and the tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    /** One endpoint: answers a request from the store with an object that is sent as JSON. */
    public interface Route {
        Object handle(Request request) throws IOException;
    }

    /** A request's path, query and form parameters (query and url-encoded body merged). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];
        /** The Range header ("bytes=N-") or null; a route answering part of a file sets status 206. */
        public String range;
        public int status = 200;
        /** Set by a file route to send its bytes at this pace (0: all at once). */
        public int bytesPerSecond;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key, String fallback) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public long getLong(String key, long fallback) {
            try {
                return Long.parseLong(get(key, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final JsonObject store;
    /** The paths asked for, in order, so a test can see which requests reached the stand-in. */
    public final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    /** Paths whose answers wait until a test opens their latch, so it can set the order answers arrive in. */
    public final Map<String, java.util.concurrent.CountDownLatch> held = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Routes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + stub.host("tools") + " " + stub.host("floor") + " "
                + stub.host("news") + " " + stub.host("search"));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL that stands for one of the app's hosts: tools, floor, news, search or upload. */
    public String host(String name) {
        return "http://127.0.0.1:" + getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers a route for a path, with its host prefix, such as /tools/game/detail/ANDROID/3.6. A path
     * ending in "/" names a folder: its route answers each path in it that has no route of its own.
     */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    JsonArray list(String name) {
        return store.getAsJsonArray(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            request.body = buffer.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        String path = request.path;
        requests.add(path);
        java.util.concurrent.CountDownLatch hold = held.get(path);
        if (hold != null) {
            try {
                hold.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
        }
        request.range = exchange.getRequestHeaders().getFirst("Range");
        // a picture that the store holds no file for (no route of its own) gets a placeholder
        if ((path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) && !routes.containsKey(path)) {
            out = placeholderPng(path);
            contentType = "image/png";
        } else {
            Route route = routes.getOrDefault(path, routes.get(path.substring(0, path.lastIndexOf('/') + 1)));
            if (route == null) {
                status = 404;
                out = GSON.toJson(Routes.fail("no such endpoint " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer;
                try {
                    answer = route.handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    answer = Routes.fail(String.valueOf(e));
                }
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    status = request.status;
                    contentType = "application/octet-stream";
                } else if (answer instanceof String) {
                    out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                    status = request.status;
                    contentType = "text/html; charset=utf-8";
                } else {
                    out = GSON.toJson(answer instanceof JsonElement ? answer : GSON.toJsonTree(answer))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            int step = request.bytesPerSecond > 0 ? Math.max(1, request.bytesPerSecond / 20) : Math.max(1, out.length);
            for (int i = 0; i < out.length; i += step) {
                os.write(out, i, Math.min(step, out.length - i));
                if (request.bytesPerSecond > 0) {
                    os.flush();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                // a malformed pair is skipped
            }
        }
    }

    /** A 64x64 one-colour PNG; the colour comes from the path, so different images look different. */
    static byte[] placeholderPng(String path) {
        int hash = path.hashCode();
        byte[] rgb = {(byte) (0x40 | (hash & 0x7f)), (byte) (0x40 | ((hash >> 8) & 0x7f)), (byte) (0x40 | ((hash >> 16) & 0x7f))};
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb, 0, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(chunk, 0, deflater.deflate(chunk));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
