// The SignalR hub the app's SignalR client connects to (the address the function-level negotiate
// gives): hub negotiate, then the long-polling transport with the JSON hub protocol (records end
// with 0x1E). After a device changes, its users' connections get "ReceiveReadings" (and
// "ReceiveCommandStatus" for commands) with the device's serial.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class SignalRHub {
    private SignalRHub() {
    }

    static final char RS = '\u001e';
    private static final long POLL_MILLIS = 20_000;

    /** One client connection: its user, the records waiting for its next poll, and whether it ended. */
    static final class Connection {
        final String username;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        boolean polled;
        volatile boolean closed;

        Connection(String username) {
            this.username = username;
        }
    }

    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    static void register(StandInServer server) throws Exception {
        String hub = server.s("signalRBaseURL") + "hub";
        server.routeUrl(hub + "/negotiate", req -> negotiate(server, req));
        server.routeWaiting(hub, req -> transport(server, req));
    }

    /** The hub's negotiate: one connection for the user of the access token ("hub-" + token). */
    private static StandInServer.Response negotiate(StandInServer server, StandInServer.Request req) throws Exception {
        String auth = req.header("Authorization");
        String token = auth == null ? req.p("access_token") : auth.replaceFirst("(?i)^Bearer\\s+", "");
        JSONObject u = server.userForToken(token.startsWith("hub-") ? token.substring(4) : token);
        if (u == null) return new StandInServer.Response(401, "{\"error\":\"Invalid token\"}");
        String id = SignInRoutes.newToken();
        synchronized (CONNECTIONS) {
            CONNECTIONS.put(id, new Connection(u.getString("username")));
        }
        return StandInServer.Response.ok(new JSONObject().put("negotiateVersion", 1).put("connectionId", id)
                .put("connectionToken", id).put("availableTransports", new JSONArray()
                        .put(new JSONObject().put("transport", "LongPolling").put("transferFormats", new JSONArray().put("Text")))));
    }

    /** GET polls, POST sends records (handshake, ping, close), DELETE ends the connection. */
    private static StandInServer.Response transport(StandInServer server, StandInServer.Request req) throws Exception {
        Connection c;
        synchronized (CONNECTIONS) {
            c = CONNECTIONS.get(req.p("id"));
        }
        if (c == null) return new StandInServer.Response(404, "");
        switch (req.method) {
            case "GET":
                if (c.closed) return new StandInServer.Response(204, "", "text/plain");
                if (!c.polled) {
                    c.polled = true;
                    return new StandInServer.Response(200, "", "text/plain");
                }
                StringBuilder body = new StringBuilder();
                String first = c.out.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
                if (first != null) body.append(first);
                for (String more; (more = c.out.poll()) != null; ) body.append(more);
                return new StandInServer.Response(c.closed && body.length() == 0 ? 204 : 200, body.toString(), "text/plain");
            case "POST":
                for (String record : req.body.split(String.valueOf(RS))) {
                    if (record.trim().isEmpty()) continue;
                    JSONObject m = new JSONObject(record);
                    if (m.has("protocol")) {
                        c.out.add("{}" + RS);
                    } else if (m.optInt("type") == 7) {
                        c.closed = true;
                    }
                }
                return new StandInServer.Response(200, "", "text/plain");
            case "DELETE":
                c.closed = true;
                c.out.add("");
                return new StandInServer.Response(202, "", "text/plain");
            default:
                return new StandInServer.Response(405, "", "text/plain");
        }
    }

    /** Tells the connections of every user who sees the device that it has a new reading. */
    static void deviceChanged(StandInServer server, String serial, boolean command) throws Exception {
        JSONObject device = Routes.device(server, serial);
        List<Connection> targets = new ArrayList<>();
        synchronized (CONNECTIONS) {
            for (Connection c : CONNECTIONS.values()) {
                if (!c.closed && Routes.canSee(server.userNamed(c.username), device)) targets.add(c);
            }
        }
        JSONObject payload = new JSONObject().put("serial", serial)
                .put(server.s("kTime"), DeviceRoutes.reading(device).optString("kTime"));
        for (Connection c : targets) {
            c.out.add(new JSONObject().put("type", 1).put("target", "ReceiveReadings")
                    .put("arguments", new JSONArray().put(payload)).toString() + RS);
            if (command) {
                c.out.add(new JSONObject().put("type", 1).put("target", "ReceiveCommandStatus")
                        .put("arguments", new JSONArray().put(new JSONObject(payload.toString()).put("status", "acknowledged"))).toString() + RS);
            }
        }
    }
}
