// The paths the stand-in answers, registered by area, and the helpers the handlers share.
// State keys are the names of the protocol string resources (kDevice, kAlias, ...); StandInServer.out
// turns them into the wire names when an answer is sent.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Routes {
    private Routes() {
    }

    public static void register(StandInServer server) throws Exception {
        SignInRoutes.register(server);
        DeviceRoutes.register(server);
        TableRoutes.register(server);
        AccountRoutes.register(server);
        AlertRoutes.register(server);
        BillingRoutes.register(server);
        SchedulingRoutes.register(server);
        ExtraRoutes.register(server);
        SignalRHub.register(server);
    }

    // ---- who is asking ----

    /** The user that the request's token names (query "token", or the token header), or null. */
    static JSONObject user(StandInServer server, StandInServer.Request req) throws Exception {
        String token = req.param(server.s("kToken"));
        if (token == null || token.isEmpty()) token = req.header(server.s("kToken"));
        if (token == null || token.isEmpty()) token = tokenInAuthorization(req.header("Authorization"));
        return server.userForToken(token);
    }

    /** Retrofit sends a @Header Map as its toString(): "{username=…, token=…}". */
    private static String tokenInAuthorization(String header) {
        if (header == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("token=([^,}\\s]+)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** The answer to a device call with a bad token: error code 7 (invalid token), as Unit.handleError reads it. */
    static StandInServer.Response deviceError(StandInServer server, int code, String text) throws Exception {
        JSONObject error = new JSONObject().put(server.s("kCode"), code).put(server.s("kErrorText"), text);
        return StandInServer.Response.ok(new JSONObject().put(server.s("kError"), error)
                .put(server.s("kCommandPrefix"), new JSONObject().put(server.s("kError"), error)));
    }

    /** A command acknowledged: {kCommandPrefix:{kError:{kCode:0}}}. */
    static StandInServer.Response commandOk(StandInServer server) throws Exception {
        JSONObject error = new JSONObject().put(server.s("kCode"), 0).put(server.s("kErrorText"), "");
        return StandInServer.Response.ok(new JSONObject()
                .put(server.s("kCommandPrefix"), new JSONObject().put(server.s("kError"), error)));
    }

    /** {status, message} answers (literal keys in the app's code). */
    static StandInServer.Response status(StandInServer server, boolean success, String message) throws Exception {
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s(success ? "kSuccess" : "kFail"))
                .put(server.s("kmessage"), message));
    }

    /** The plain refusal of a Retrofit call without a valid token (HTTP 401). */
    static StandInServer.Response unauthorized(StandInServer server) throws Exception {
        return new StandInServer.Response(401, new JSONObject().put(server.s("kstatus"), server.s("kFail"))
                .put(server.s("kmessage"), "Invalid token").put("msg_code", 401).toString());
    }

    // ---- state helpers ----

    static JSONObject device(StandInServer server, String serial) throws Exception {
        JSONObject devices = server.data.getJSONObject("devices");
        return serial != null && devices.has(serial) ? devices.getJSONObject(serial) : null;
    }

    /** True when the user owns the device or it is shared with the user. */
    static boolean canSee(JSONObject user, JSONObject device) throws Exception {
        if (device == null || user == null) return false;
        if (device.getString("owner").equalsIgnoreCase(user.getString("username"))) return true;
        JSONArray shares = device.optJSONArray("sharedWith");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            if (shares.getJSONObject(i).getString("username").equalsIgnoreCase(user.getString("username"))) return true;
        }
        return false;
    }

    /** The control code a user has over a device: 255 for the owner, else the share's code. */
    static int control(JSONObject user, JSONObject device) throws Exception {
        if (device.getString("owner").equalsIgnoreCase(user.getString("username"))) return 255;
        JSONArray shares = device.optJSONArray("sharedWith");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            JSONObject s = shares.getJSONObject(i);
            if (s.getString("username").equalsIgnoreCase(user.getString("username"))) return s.getInt("control");
        }
        return 0;
    }

    static int nextId(StandInServer server) throws Exception {
        int id = server.data.optInt("nextId", 5000);
        server.data.put("nextId", id + 1);
        return id;
    }

    /** The device's own time zone (its reading's kTimezone is the standard offset + 4 h, in seconds). */
    static TimeZone zone(JSONObject device) {
        return TimeZone.getTimeZone(device.optString("zone", "America/Chicago"));
    }

    /** "MM/dd/yy HH:mm:ss" in the device's time zone: the date format every reading and note uses. */
    static String stamp(JSONObject device, Date when) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        f.setTimeZone(zone(device));
        return f.format(when);
    }

    static String controlName(int code) {
        switch (code) {
            case 1: return "Notes only";
            case 50: return "Notes and speed";
            case 254: return "No configuration";
            case 255: return "Full control";
            default: return "No control";
        }
    }
}
