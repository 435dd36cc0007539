// Sign-in and password reset (RenraRenApplication.getTokenandLockMessges / getResetResponse), and
// the seed's set-up: names taken from string resources, readings dated now, a reading history.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Date;

final class SignInRoutes {
    private SignInRoutes() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer server) throws Exception {
        seed(server);
        // The sign-in paths are defined by the app's own resources (the sign-in part of the app).
        if (server.has("loginURL")) server.route("apiPath", "loginURL", req -> signIn(server, req));
        if (server.has("resetPasswordURL")) server.route("apiPath", "resetPasswordURL", req -> resetPassword(server, req));
        if (server.has("acceptLicenseURL")) server.route("apiPath", "acceptLicenseURL", req -> acceptLicense(server, req));
        if (server.has("logoutURL")) server.route("apiPath", "logoutURL", req -> logout(server, req));
        if (server.has("checkLoginURL")) server.route("apiPath", "checkLoginURL", req -> checkLogin(server, req));
        if (server.has("license_agreement_url")) {
            server.route("license_agreement_url", null, req -> StandInServer.Response.html(
                    "<html><body style=\"color:#222;background:#fff\"><h2>Licence agreement</h2>"
                            + "<p>Terms of use of the irrigation service.</p></body></html>"));
        }
    }

    /** The MD5 hash of the user's current password (a changed one is kept as the hash sent). */
    static String passwordHash(JSONObject u) throws Exception {
        return u.has("passwordHash") ? u.getString("passwordHash") : StandInServer.md5(u.getString("password"));
    }

    static String newToken() {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 32; i++) t.append(Integer.toHexString(RANDOM.nextInt(16)));
        return t.toString();
    }

    /** Names from string resources (the demo users), readings dated now, two days of history. */
    static void seed(StandInServer server) throws Exception {
        JSONArray users = server.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.has("usernameFrom")) u.put("username", server.s(u.getString("usernameFrom")));
            if (u.has("passwordFrom")) u.put("password", server.s(u.getString("passwordFrom")));
        }
        JSONObject devices = server.data.getJSONObject("devices");
        long now = System.currentTimeMillis() / 1000;
        for (String serial : StandInServer.keys(devices)) {
            JSONObject d = devices.getJSONObject(serial);
            d.put("serial", serial);
            if (d.has("ownerFrom")) d.put("owner", server.s(d.getString("ownerFrom")));
            JSONArray shares = d.getJSONArray("sharedWith");
            for (int j = 0; j < shares.length(); j++) {
                JSONObject s = shares.getJSONObject(j);
                if (s.has("usernameFrom")) s.put("username", server.s(s.getString("usernameFrom")));
            }
            JSONObject r = DeviceRoutes.reading(d);
            JSONObject flows = DeviceRoutes.flows(r);
            JSONArray history = new JSONArray();
            for (int h = 48; h > 0; h--) {
                // Flow meters read their current flow in the day's first twelve hours, nothing in the others.
                JSONObject flow = new JSONObject();
                for (String n : StandInServer.keys(flows)) flow.put(n, h % 24 < 12 ? flows.getDouble(n) : 0.0);
                history.put(new JSONObject().put("t", now - h * 3600L)
                        .put("batt", Math.round((r.optDouble("kBatt", 12) - 0.1 * Math.sin(h / 4.0)) * 100) / 100.0)
                        .put("sig", Math.max(0, r.optInt("kSignal", 20) - (h % 5)))
                        .put("angle", Math.round(((r.optDouble("kAngle", 0) + 360 - h * 7.5) % 360) * 10) / 10.0).put("flow", flow));
            }
            d.put("history", history);
            r.put("kDate", Routes.stamp(d, new Date(now * 1000)));
            r.put("kTime", String.valueOf(now));
        }
    }

    /**
     * ?user…&password=MD5(password). A wrong name or password: kError{kCode: 1001 (LOGIN_INVALID_ERROR)}.
     * A lock set on the user (StandInServer.setLock): its message code; the token is still given for
     * the codes that let the user in (payment lock, future locks).
     */
    private static StandInServer.Response signIn(StandInServer server, StandInServer.Request req) throws Exception {
        String path = server.s("loginURL");
        String userParam = path.contains("?") && path.endsWith("=") ? path.substring(path.indexOf('?') + 1, path.length() - 1) : "username";
        JSONObject u = server.userNamed(req.p(userParam));
        String hash = req.p("password");
        boolean good = u != null && passwordHash(u).equalsIgnoreCase(hash);
        if (!good) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kError"), new JSONObject()
                    .put(server.s("kCode"), 1001).put(server.s("kErrorText"), "The user name or password is not correct")));
        }
        int code = u.optInt("messageCode");
        JSONObject out = new JSONObject().put(server.s("kMessageCode"), code)
                .put(server.s("kLockMessage"), u.optString("lockMessage"))
                .put(server.s("kReasonCode"), u.optInt("reasonCode"))
                .put(server.s("kmessage"), code == 0 ? "" : u.optString("lockMessage"));
        // Locked out (closed account, account information, too many attempts): no token.
        boolean lockedOut = code == 1034 || code == 1036 || code == 1037;
        out.put(server.s("kIsLocked"), lockedOut);
        if (lockedOut) return StandInServer.Response.ok(out);
        if (u.optString("token").isEmpty()) u.put("token", newToken());
        u.put("last_login", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date()));
        JSONObject p = profile(server, u);
        for (String k : StandInServer.keys(p)) out.put(k, p.get(k));
        return StandInServer.Response.ok(out);
    }

    /** What sign-in tells about the user: token, id, type, names, flags and settings. */
    static JSONObject profile(StandInServer server, JSONObject u) throws Exception {
        JSONObject settings = u.getJSONObject("settings");
        return new JSONObject().put(server.s("kToken"), u.getString("token")).put(server.s("kUserId"), u.getString("uid"))
                .put(server.s("kUserType"), u.optString("type"))
                .put(server.s("kFullName"), (u.optString("first_name") + " " + u.optString("last_name")).trim())
                .put(server.s("kLanguage"), "en").put(server.s("kProsperaToken"), "")
                .put(server.s("kIsAccountValidated"), u.optString("is_account_validated", "1"))
                .put(server.s("kIsInternationalUser"), !"United States".equals(u.optString("country", "United States")))
                .put(server.s("kIsNewLicenseVersionAvailable"), u.optBoolean("newLicenseVersion") && !u.optBoolean("licenseAccepted"))
                .put(server.s("kIsPasswordNotSecured"), u.optBoolean("passwordNotSecured"))
                .put(server.s("kIsAnnualPwdUpdate"), u.optBoolean("annualPwdUpdate"))
                .put(server.s("kSettings"), new JSONObject()
                        .put(server.s("kTimezone"), settings.optString("time_zone"))
                        .put(server.s("kObserveDST"), "1".equals(settings.optString("dst")))
                        .put(server.s("kUnitSystem"), settings.optString("unit_sys"))
                        .put(server.s("kLandingPage"), settings.optString("landing_page"))
                        .put(server.s("kMapLabel"), Integer.parseInt(settings.optString("map_label", "1")))
                        .put(server.s("kDefaultFarmId"), Integer.parseInt(settings.optString("kFarmId_default", "0")))
                        .put(server.s("kDefaultGroupId"), Integer.parseInt(settings.optString("kGroupId_default", "0"))));
    }

    /** The user accepts the current licence: {status: success}. */
    private static StandInServer.Response acceptLicense(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail")));
        u.put("licenseAccepted", true);
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")));
    }

    /** POST ?username&token: the token stops working. */
    private static StandInServer.Response logout(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) {
            return new StandInServer.Response(401, new JSONObject().put("msg_code", 401).put(server.s("kmessage"), "Invalid token")
                    .put(server.s("kstatus"), server.s("kFail")).toString());
        }
        u.put("token", "");
        return StandInServer.Response.ok(new JSONObject().put("msg_code", 0).put(server.s("kmessage"), "Signed out").put(server.s("kstatus"), server.s("kSuccess")));
    }

    /** ?username&token (a dealer's impersonation token): the user's sign-in profile, or status ERROR. */
    private static StandInServer.Response checkLogin(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null || !u.getString("username").equalsIgnoreCase(req.p("username"))) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), "ERROR").put(server.s("kmessage"), "Invalid token"));
        }
        return StandInServer.Response.ok(profile(server, u).put(server.s("kstatus"), "OK"));
    }

    /** ?user…&deliveryType=email|sms: {status: success|fail, message}. Nothing is sent anywhere. */
    private static StandInServer.Response resetPassword(StandInServer server, StandInServer.Request req) throws Exception {
        String path = server.s("resetPasswordURL");
        String userParam = path.contains("?") && path.endsWith("=") ? path.substring(path.indexOf('?') + 1, path.length() - 1) : "username";
        JSONObject u = server.userNamed(req.p(userParam));
        boolean ok = u != null && (!"sms".equalsIgnoreCase(req.p("deliveryType")) || !u.optString("phone1").isEmpty());
        if (ok) {
            JSONArray resets = server.data.optJSONArray("passwordResets");
            if (resets == null) server.data.put("passwordResets", resets = new JSONArray());
            resets.put(new JSONObject().put("username", u.getString("username")).put("deliveryType", req.p("deliveryType")));
        }
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s(ok ? "kSuccess" : "kFail"))
                .put(server.s("kmessage"), ok ? "A reset link was sent" : "No user with this name"));
    }
}
