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

        public JSONObject json() {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }

    /** An answer: status and body text (JSON as a string). */
    public static final class Response {
        public final int status;
        public final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response ok(Object json) {
            return new Response(200, json.toString());
        }

        public static Response error(int status, String message) {
            return new Response(status, new JSONObject().put("message", message).toString());
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static StandInServer running;

    public final Map<String, String> strings;
    public JSONObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;

    public StandInServer(File projectDir) throws Exception {
        strings = readStrings(new File(projectDir, "src/main/res/values/strings_protocol.xml"));
        data = new JSONObject(new String(Files.readAllBytes(new File(projectDir, "stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8));
        Routes.register(this);
    }

    /** The stand-in of this JVM, started on first use (tests and the start command share it). */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(new File(System.getProperty("user.dir")));
            running.listen();
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://localhost:" + PORT + "/");
    }

    public void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::serve);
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
        String url = s(base) + (path == null ? "" : s(path));
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        String p = url.replaceFirst("^https?://[^/]+", "");
        routes.put(p, handler);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The user that a token names, or null. */
    public synchronized JSONObject userForToken(String token) {
        if (token == null) return null;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (token.equals(user.optString("token"))) return user;
        }
        return null;
    }

    public synchronized JSONObject userNamed(String name) {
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
            Handler handler = routes.get(path);
            if (handler == null) {
                response = Response.error(404, "no such path: " + path);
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
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
