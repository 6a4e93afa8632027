package sapi.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (SAPI), which can't be reached from here: a small HTTP server on
 * this machine's loopback address that keeps one user's data in memory and answers every call
 * the app's REST clients make, computed from what it holds and what it is sent.
 *
 * Every answer is the envelope {"responsetime": ms, "data": ...}, or {"responsetime": ms,
 * "error": {"code", "message"}} when the call is refused (an unknown path, a bad request, wrong
 * credentials), with HTTP status 200 unless the refusal names another. A call that gives bytes
 * (a file's content, a page) is answered with them as they are, typed by their first bytes.
 * Authenticated calls carry the user's name and password by HTTP Basic authentication. Each area
 * of the server registers its calls in {@link #reset()}. While {@link #down} is set, every call is
 * answered 503, as by a server that is out of service.
 */
public class SapiStandIn {

    /** The port of the app's default server address. */
    public static final int DEFAULT_PORT = 8787;

    /** The one user's credentials. */
    public static final String USERNAME = "user";
    public static final String PASSWORD = "secret";
    public static final String USER_ID = "u1";

    private static SapiStandIn running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Object> areas = new HashMap<>();

    /** The server is out of service: every call is refused with HTTP status 503. */
    public volatile boolean down;

    /** One call of the server. */
    public interface Handler {
        Object handle(Request request) throws Refused;
    }

    /** A call the server refuses, with its error code. */
    public static class Refused extends Exception {
        final int status;
        final String code;

        public Refused(String code, String message) {
            this(200, code, message);
        }

        public Refused(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** What a call was sent. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        /** The body as sent, when it is not JSON (a file's content). */
        public final byte[] content;
        public final List<String> pathParams;

        Request(String method, String path, Map<String, String> query, JsonObject body, byte[] content,
                List<String> pathParams) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.content = content;
            this.pathParams = pathParams;
        }

        /** The body's "data" object; refused when it has none. */
        public JsonObject data() throws Refused {
            if (body == null || !body.has("data") || !body.get("data").isJsonObject()) {
                throw new Refused("SAPI-400", "The request has no data");
            }
            return body.getAsJsonObject("data");
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String path, boolean authenticated, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.authenticated = authenticated;
            this.handler = handler;
        }

        /** The values of the path's {} parts, or null when the path is not this route's. */
        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("{}")) {
                    params.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private SapiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sapi-stand-in");
            t.setDaemon(true);
            return t;
        }));
        reset();
        server.start();
    }

    /**
     * The stand-in on the default port, started on first use; its data is reset on each call.
     */
    public static synchronized SapiStandIn start() throws IOException {
        if (running == null) {
            running = new SapiStandIn(DEFAULT_PORT);
        } else {
            running.reset();
        }
        return running;
    }

    /**
     * Forgets everything the calls stored: each area starts again with its first data.
     */
    public synchronized void reset() {
        routes.clear();
        areas.clear();
        down = false;
        area(new SystemArea());
        area(new ProfileArea());
        area(new AccountArea());
        area(new MediaArea());
        area(new PicOfTheDayArea());
        area(new PagesArea());
        area(new FamilyArea());
        area(new ItemsArea());
        area(new SharedLinksArea());
        area(new FoldersArea());
        area(new BlogArea());
        area(new LabelsArea());
    }

    /** Registers an area's calls and keeps it, so that a test can look at its data. */
    private void area(Area area) {
        area.register(this);
        areas.put(area.getClass().getSimpleName(), area);
    }

    /** The area of the given class. */
    public synchronized <T> T get(Class<T> type) {
        return type.cast(areas.get(type.getSimpleName()));
    }

    /** A part of the server with its own data and calls. */
    interface Area {
        void register(SapiStandIn server);
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(method, path, true, handler));
    }

    void publicRoute(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(method, path, false, handler));
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/sapi/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("responsetime", System.currentTimeMillis());
        int status = 200;
        try {
            Object data = dispatch(exchange);
            if (data instanceof byte[]) {
                String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream((byte[]) data));
                send(exchange, 200, type == null ? "application/octet-stream" : type, (byte[]) data);
                return;
            }
            envelope.add("data", gson.toJsonTree(data));
        } catch (Refused refused) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refused.code);
            error.addProperty("message", refused.getMessage());
            envelope.add("error", error);
            status = refused.status;
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws Refused, IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/sapi/")) {
            throw new Refused("SAPI-404", "No such call: " + path);
        }
        if (down) {
            throw new Refused(503, "SAPI-503", "The server is out of service");
        }
        String[] parts = path.substring("/sapi/".length()).split("/");
        String method = exchange.getRequestMethod();
        Route route = null;
        List<String> params = null;
        synchronized (this) {
            // a path's fixed parts win over a {} part: "media/items" before "media/{}"
            for (Route candidate : routes.values()) {
                List<String> candidateParams = candidate.match(method, parts);
                if (candidateParams != null && (params == null || candidateParams.size() < params.size())) {
                    route = candidate;
                    params = candidateParams;
                }
            }
        }
        if (route == null) {
            throw new Refused("SAPI-404", "No such call: " + method + " " + path);
        }
        if (route.authenticated && !authenticated(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new Refused("AUTH-401", "Wrong user name or password");
        }
        JsonObject body = null;
        byte[] content = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8);
            if (type != null && !type.startsWith("application/json")) {
                content = bytes;
            } else if (!text.isEmpty()) {
                JsonElement json = JsonParser.parseString(text);
                if (!json.isJsonObject()) {
                    throw new Refused("SAPI-400", "The body is not a JSON object");
                }
                body = json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            throw new Refused("SAPI-400", "The body is not JSON");
        }
        Request request = new Request(method, path, query(exchange.getRequestURI().getRawQuery()), body, content, params);
        synchronized (this) {
            return route.handler.handle(request);
        }
    }

    private static boolean authenticated(String header) {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        return expected.equals(header);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
