/*
 * Stand-in for the app's server, which can't be had. It answers the app's config, promo list,
 * house-ad list, image and ffmpeg download requests from the files in stubs/server/data (or the
 * directory named by the system property stubserver.data), whatever the Host header says.
 * Run alone from /work/main: java stubs/server/stubserver/StubServer.java [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens only on the loopback address and handles requests on a cached thread pool. handle maps a
 * GET path and its query either to a data file name or to the local ffmpeg executable: config
 * version 1001 gives home.json and 1002 gives promo.json, action_id 1002 or 1003 gives ads.json,
 * and a single-level /img/ name gives that file. read looks the name up in the override map before
 * the data directory. Any request that is not GET, matches no route or has no file gets a 404.
 * stop halts at once and ends the pool.
 */
public class StubServer {
    private final Path dataDir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
    private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Makes the data file name (relative to the data directory, e.g. "home.json" or
     * "img/header.png") answer body instead of its content.
     */
    public void override(String name, byte[] body) {
        overrides.put(name, body);
    }

    public void override(String name, String body) {
        override(name, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String name = null;
            String type = "application/json";
            byte[] body = null;
            if (!"GET".equals(exchange.getRequestMethod())) {
                // only GET requests are known
            } else if (path.equals("/api/config/") || path.equals("/api/config2/")) {
                String version = query.get("version");
                name = "1001".equals(version) ? "home.json" : "1002".equals(version) ? "promo.json" : null;
            } else if (path.equals("/api/action/")) {
                String actionId = query.get("action_id");
                name = "1002".equals(actionId) || "1003".equals(actionId) ? "ads.json" : null;
            } else if (path.startsWith("/img/") && path.lastIndexOf('/') == 4 && !path.startsWith("/img/.")) {
                name = "img/" + path.substring(5);
                type = path.endsWith(".mp4") ? "video/mp4" : "image/png";
            } else if (path.matches("/com\\.aldaren\\.slideshow\\.videomaker/[^/]+/ffmpeg")) {
                type = "application/octet-stream";
                Path ffmpeg = findFfmpeg();
                body = ffmpeg == null ? null : Files.readAllBytes(ffmpeg);
            }
            if (name != null) {
                body = read(name);
            }
            if (body == null) {
                send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, type, body);
            }
        } finally {
            exchange.close();
        }
    }

    private byte[] read(String name) throws IOException {
        byte[] body = overrides.get(name);
        if (body != null) {
            return body;
        }
        Path file = dataDir.resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    /** The ffmpeg executable on PATH, else /usr/bin/ffmpeg, or null when there is none. */
    private static Path findFfmpeg() {
        String pathEnv = System.getenv("PATH");
        String dirs = (pathEnv == null ? "" : pathEnv + File.pathSeparator) + "/usr/bin";
        for (String dir : dirs.split(File.pathSeparator)) {
            Path candidate = Paths.get(dir.isEmpty() ? "." : dir, "ffmpeg");
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** Sends body with its Content-Length (an empty body is sent with length 0, not chunked). */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        StubServer server = start(port);
        System.out.println("Stub server on port " + port + ", data in " + server.dataDir.toAbsolutePath());
    }
}
