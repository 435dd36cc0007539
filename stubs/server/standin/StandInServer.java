// Stand-in for the app's server (a server that commands irrigation machines, which cannot be had here).
// An HTTP server on this machine that answers the paths the app builds from its own string resources
// (src/main/res/values/strings_protocol.xml: apiPath + …URL paths, k… JSON keys), keeps its state in
// memory, seeded from stubs/server/data.json, and changes it with what the app sends.
// Start it alone with: mvn -q test-compile exec:java … or from a test / the start command (StartApp).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int PORT = 18080;

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            return query.get(name);
        }

        /** A query parameter, or "" when it is missing. */
        public String p(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The last segment of the path (a path parameter such as a payment method id). */
        public String tail() {
            String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            return p.substring(p.lastIndexOf('/') + 1);
        }

        public JSONArray jsonArray() throws Exception {
            return new JSONArray(body.isEmpty() ? "[]" : body);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }

    /** An answer: status and body text (JSON as a string). */
    public static final class Response {
        public final int status;
        public final String body;
        public final String type;

        public Response(int status, String body) {
            this(status, body, "application/json; charset=utf-8");
        }

        public Response(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Response html(String page) {
            return new Response(200, page, "text/html; charset=utf-8");
        }

        public static Response ok(Object json) {
            return new Response(200, json.toString());
        }

        public static Response error(int status, String message) {
            return new Response(status, "{\"message\":" + JSONObject.quote(message) + "}");
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static StandInServer running;

    public final Map<String, String> strings;
    public JSONObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Handlers that wait (SignalR long polling) and so run without the state lock. */
    private final java.util.Set<Handler> waiting = new java.util.HashSet<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;

    public StandInServer(File projectDir) throws Exception {
        File values = new File(projectDir, "src/main/res/values");
        strings = readStrings(new File(values, "strings_protocol.xml"));
        // Strings that other resource files add (e.g. the sign-in and device-list paths) are read too;
        // strings_protocol.xml keeps precedence.
        File[] files = values.listFiles((dir, n) -> n.endsWith(".xml"));
        if (files != null) {
            for (File f : files) readStrings(f).forEach(strings::putIfAbsent);
        }
        seedFile = new File(projectDir, "stubs/server/data.json");
        data = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        Routes.register(this);
    }

    private final File seedFile;

    /** The stand-in of this JVM, started on first use (tests and the start command share it). */
    public static synchronized StandInServer start() throws Exception {
        if (running != null && System.getProperties().get(HttpServer.class.getName()) != running.server) {
            // a stand-in of another sandbox took the port over: this sandbox's one takes it back
            running.server = null;
            running.listen();
        }
        if (running == null) {
            StandInServer server = new StandInServer(new File(System.getProperty("user.dir")));
            server.listen();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://localhost:" + PORT + "/");
    }

    public void listen() throws IOException {
        // Robolectric loads this class anew for each sandbox (test configuration) of one JVM: the server
        // of an earlier sandbox, kept where every sandbox sees it, gives the port up first.
        Object earlier = System.getProperties().get(HttpServer.class.getName());
        if (earlier instanceof HttpServer) ((HttpServer) earlier).stop(0);
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (java.net.BindException busy) {
                // another test run on this machine holds the port: wait for it to end
                if (tries == 600) throw busy;
                try { Thread.sleep(1000); } catch (InterruptedException e) { throw busy; }
            }
        }
        System.getProperties().put(HttpServer.class.getName(), server);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value of a protocol string resource (a key, a path, an address). */
    public String s(String name) {
        String value = strings.get(name);
        if (value == null) throw new IllegalArgumentException("no protocol string " + name);
        return value;
    }

    /**
     * Registers a handler for the request path that base (a server address string, e.g. apiPath) and
     * path (an endpoint string, e.g. userDetailsByUsernameURL) make, its query part left off.
     */
    public void route(String base, String path, Handler handler) {
        routeAt(base, path == null ? "" : s(path), handler);
    }

    /** True when the resource named exists (paths that other parts of the app define). */
    public boolean has(String name) {
        return strings.containsKey(name);
    }

    /**
     * Registers a handler for a path written in the app's code (a Retrofit annotation such as
     * "payment/getpaymentmethods"), relative to the server address string base. A path ending in
     * "/*" also answers every longer path under it (path parameters).
     */
    public void routeAt(String base, String literal, Handler handler) {
        String b = s(base);
        routeUrl(b.endsWith("/") || literal.isEmpty() || literal.startsWith("?") || literal.startsWith("/")
                ? b + literal : b + "/" + literal, handler);
    }

    /** Like routeUrl, for a handler that waits and takes the state lock itself when it needs it. */
    public void routeWaiting(String url, Handler handler) {
        waiting.add(handler);
        routeUrl(url, handler);
    }

    /** Registers a handler for the path of a full address (its query part left off). */
    public void routeUrl(String url, Handler handler) {
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        String p = url.replaceFirst("^https?://[^/]+", "");
        routes.put(normal(p), handler);
    }

    private static String normal(String path) {
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private Handler find(String path) {
        String p = normal(path);
        Handler h = routes.get(p);
        if (h != null) return h;
        // Case-insensitive match (the app's paths mix "GetPaymentMethodById" and "getpaymentmethods").
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (e.getKey().equalsIgnoreCase(p)) return e.getValue();
        }
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("/*") && p.toLowerCase().startsWith(k.substring(0, k.length() - 1).toLowerCase())) {
                return e.getValue();
            }
        }
        return null;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /**
     * A copy of a state object with every key that names a protocol string resource (kDevice,
     * kAngle, kEndgun1 = kEndgun + "1", ...) replaced by that string's value. The seed data and the
     * state keep resource names as keys, so the values live only in the string resources.
     */
    /** The keys of a JSON object (android's org.json has no keySet). */
    public static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    public static List<String> keys(Map<String, ?> m) {
        return new ArrayList<>(m.keySet());
    }

    public Object out(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value;
            JSONObject o = new JSONObject();
            for (String key : StandInServer.keys(in)) o.put(key(key), out(in.get(key)));
            return o;
        }
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value;
            JSONArray o = new JSONArray();
            for (int i = 0; i < in.length(); i++) o.put(out(in.get(i)));
            return o;
        }
        return value;
    }

    public JSONObject out(JSONObject value) throws Exception {
        return (JSONObject) out((Object) value);
    }

    /** The wire name of a state key: the value of the resource it names, else the key itself. */
    public String key(String name) {
        if (name.length() < 2 || (name.charAt(0) != 'k' && name.charAt(0) != 'K')) return name;
        String v = strings.get(name);
        if (v != null) return v;
        Matcher m = Pattern.compile("^(.*?)(\\d+)$").matcher(name);
        if (m.matches() && strings.containsKey(m.group(1))) return strings.get(m.group(1)) + m.group(2);
        return name;
    }

    // ---- hooks for tests (no request path reaches these) ----

    /** Puts the state back to the seed (data.json), as after a fresh start. */
    public synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        SignInRoutes.seed(this);
    }

    /** The first reading of a device as the app receives it (wire names), e.g. to check a command's effect. */
    public synchronized JSONObject lastReading(String serial) throws Exception {
        return out(DeviceRoutes.reading(Routes.device(this, serial)));
    }

    /** Changes one value of a device's reading (state name, e.g. kAngle) as the device would report it: a new reading, pushed to the hub. */
    public synchronized void changeReading(String serial, String name, Object value) throws Exception {
        JSONObject device = Routes.device(this, serial);
        DeviceRoutes.reading(device).put(name, value);
        DeviceRoutes.touch(this, device, null, null);
    }

    /** The token a user has now (null before sign-in), for tests that call paths directly. */
    public synchronized String tokenOf(String user) throws Exception {
        String t = userNamed(user).optString("token");
        return t.isEmpty() ? null : t;
    }

    /** Locks a user's sign-in with a message code (LoginErrorMessageType) and reason code; 0 unlocks. */
    public synchronized void setLock(String user, int messageCode, int reasonCode, String lockMessage) throws Exception {
        JSONObject u = userNamed(user);
        u.put("messageCode", messageCode).put("reasonCode", reasonCode).put("lockMessage", lockMessage);
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The user that a token names, or null. */
    public synchronized JSONObject userForToken(String token) throws Exception {
        if (token == null || token.isEmpty()) return null;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (token.equals(user.optString("token"))) return user;
        }
        return null;
    }

    public synchronized JSONObject userNamed(String name) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equalsIgnoreCase(name == null ? "" : name)) return user;
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = new HashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            Handler handler = find(path);
            if (handler == null) {
                response = Response.error(404, "no such path: " + path);
            } else if (waiting.contains(handler)) {
                response = handler.handle(new Request(exchange.getRequestMethod(), path, query, body,
                        exchange.getRequestHeaders()));
            } else {
                synchronized (this) {
                    response = handler.handle(new Request(exchange.getRequestMethod(), path, query, body,
                            exchange.getRequestHeaders()));
                }
            }
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> readStrings(File file) throws IOException {
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL)
                .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            values.put(m.group(1), m.group(2).replace("\\'", "'").replace("&amp;", "&").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\""));
        }
        return values;
    }
}
