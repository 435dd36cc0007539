// Account calls: user details (password reset), account details, password change, app settings,
// farms and groups (list, rename), device sharing, customer creation, admin users / impersonation,
// admin device list, serial swap.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static handlers. register binds each one to a route, and each handler answers with a
 * StandInServer.Response built from JSON held in server.data or in the user object that
 * Routes.user returns.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    /**
     * The first seventeen routes are bound every time. The last five are bound only when
     * server.has reports their key, so without that key these handlers are never reached.
     */
    static void register(StandInServer server) throws Exception {
        server.route("apiPath", "userDetailsByUsernameURL", req -> userDetails(server, req));
        server.route("apiPath", "sendAccountDetailsURL", req -> accountDetails(server, req));
        server.route("apiPath", "sendChangePasswordURL", req -> changePassword(server, req));
        server.route("apiPath", "updateSettings", req -> updateSettings(server, req));
        server.route("apiPath", "getFarmsByUserId", req -> farms(server, req));
        server.route("apiPath", "updateFarm", req -> updateFarm(server, req));
        server.route("apiPath", "updateGroup", req -> updateGroup(server, req));
        server.route("apiPath", "sendNewAPIGroupNameURL", req -> groupName(server, req));
        // This path is answered by shares, which returns the device's sharedWith list.
        server.routeAt("apiPath", "GetLastReading/", req -> shares(server, req));
        server.routeAt("apiPath", "ShareSerialToUser/", req -> share(server, req, false));
        server.routeAt("apiPath", "UpdateShare/", req -> share(server, req, true));
        server.routeAt("apiPath", "UnShareSerialFromUser/", req -> unshare(server, req));
        server.route("apiPath", "createCustomerURL", req -> createCustomer(server, req));
        server.routeAt("apiPath", "GetUsers", req -> users(server, req));
        server.routeAt("apiPath", "GetUserToken", req -> userToken(server, req));
        server.route("apiPath", "getDevicesURL", req -> adminDevices(server, req));
        server.route("apiPath", "postSwapURL", req -> swap(server, req));
        if (server.has("getNewAPIGroupsURL")) server.route("apiPath", "getNewAPIGroupsURL", req -> groups(server, req));
        if (server.has("performOTapURL")) server.route("apiPath", "performOTapURL", req -> otap(server, req));
        if (server.has("getUserAccountURL")) server.route("apiPath", "getUserAccountURL", req -> account(server, req));
        if (server.has("getCountriesURL")) server.route("apiPath", "getCountriesURL", req -> places(server, req, "countries", null));
        // The country filter is read inside the lambda, so each states request uses its own
        // country_id. The countries route passes null instead, which places treats as keeping
        // every entry.
        if (server.has("getStatesURL")) server.route("apiPath", "getStatesURL", req -> places(server, req, "states", req.p("country_id")));
    }

    /**
     * Any type other than "customer", in any letter case, counts as a dealer or admin, so a user
     * with no type at all passes. For example, type "" gives true, "Customer" gives false, and a
     * null user gives false.
     */
    static boolean isAdmin(JSONObject user) throws Exception {
        return user != null && !"customer".equalsIgnoreCase(user.optString("type"));
    }

    /** The user a request names by ?username= (already decoded), for calls that carry no token. */
    private static JSONObject named(StandInServer server, StandInServer.Request req) throws Exception {
        return server.userNamed(req.p("username"));
    }

    /**
     * Looks the user up by name alone, with no token check. email is "" when unset, and getString
     * throws for a stored user without a "username".
     */
    private static StandInServer.Response userDetails(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = named(server, req);
        if (u == null) return StandInServer.Response.error(404, "No user with this name");
        return StandInServer.Response.ok(new JSONObject().put("email", u.optString("email"))
                .put("username", u.getString("username")).put("mobilephone", phone(u)));
    }

    /** The phone number as the app reads it: its parts (phone1-3, as the contact form sends them) in one. */
    static String phone(JSONObject u) {
        // Missing parts read as "" through optString and so drop out: phone1 "555", no phone2 and
        // phone3 "0100" give "5550100".
        return u.optString("phone1") + u.optString("phone2") + u.optString("phone3");
    }

    /** Account details as query parameters; each one sent replaces the stored value. */
    static final String[] ACCOUNT_FIELDS = {"email", "first_name", "last_name", "zip", "city", "country", "country_id",
            "address", "address2", "is_same_bill_email", "bill_email", "is_same_bill_address", "b_address", "b_address2",
            "b_city", "b_zip", "b_country", "b_country_id", "state", "b_state", "business_name", "phone1", "phone2", "phone3",
            "is_account_validated"};

    /**
     * A valid token is required. Each field in ACCOUNT_FIELDS is taken from the query when it is
     * there, otherwise from the JSON body. changed only picks the message, so a call that names no
     * field just echoes the details.
     */
    private static StandInServer.Response accountDetails(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.deviceError(server, 7, "Invalid token");
        int changed = 0;
        // A body whose trimmed text does not start with "{" is treated as an empty object rather
        // than parsed, so a query-only call never fails on its body.
        JSONObject body = req.body.trim().startsWith("{") ? req.json() : new JSONObject();
        for (String f : ACCOUNT_FIELDS) {
            if (req.param(f) != null) {
                // The query wins over the body: when both name a field, the body's value is
                // ignored.
                u.put(f, req.p(f));
                changed++;
            } else if (body.has(f)) {
                // Body values keep their JSON type, so {"zip": 12345} stores a number, while the
                // same field sent in the query stores a string.
                u.put(f, body.get(f));
                changed++;
            }
        }
        JSONObject details = new JSONObject();
        // Every field is echoed, with "" for those never set, so the answer always holds all 25
        // keys plus username and type.
        for (String f : ACCOUNT_FIELDS) details.put(f, u.opt(f) == null ? "" : u.opt(f));
        details.put("username", u.getString("username")).put("type", u.optString("type"));
        // Always answers 200 with the success status and error code 0; only the message tells a
        // save from a plain read.
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess"))
                .put(server.s("kmessage"), changed > 0 ? "Account details saved" : "Account details")
                .put("account", details).put(server.s("kError"), new JSONObject().put(server.s("kCode"), 0)));
    }

    /**
     * The device list: {kGroups:[{kGroupId, kName, kFarmId, kUnits:[{kbrand, ksidType, kSerial, kAlias,
     * kIsOwned, kTankNum, kBinNum}]}]}, the user's groups in farm order, then a group of the devices
     * shared with the user that none of its groups holds.
     */
    private static StandInServer.Response groups(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.deviceError(server, 7, "Invalid token");
        JSONArray out = new JSONArray();
        // listed collects every serial placed in one of the user's groups. The trailing shared
        // group then takes only visible devices that none of the user's groups already shows.
        List<String> listed = new ArrayList<>();
        JSONArray farms = u.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            JSONObject farm = farms.getJSONObject(i);
            JSONArray groups = farm.getJSONArray("groups");
            for (int j = 0; j < groups.length(); j++) {
                JSONObject g = groups.getJSONObject(j);
                JSONArray units = new JSONArray();
                JSONArray serials = g.getJSONArray("devices");
                for (int k = 0; k < serials.length(); k++) {
                    JSONObject d = Routes.device(server, serials.getString(k));
                    // Devices that canSee rejects are left out of the group and of listed. The
                    // same check runs again below, so they cannot turn up in the shared group
                    // either.
                    if (!Routes.canSee(u, d)) continue;
                    units.put(listEntry(u, d));
                    listed.add(serials.getString(k));
                }
                // The group name is stored as "KGroupName" with a capital K, the name that
                // updateGroup and groupName write, and it goes out as kName. kGroupId and kFarmId
                // keep their stored types.
                out.put(new JSONObject().put("kGroupId", g.get("kGroupId")).put("kName", g.getString("KGroupName"))
                        .put("kFarmId", farm.get("kFarmId")).put("kUnits", units));
            }
        }
        JSONArray shared = new JSONArray();
        // Walks every device in server.data, not just the user's own, and relies on canSee to keep
        // only the ones the user may see.
        JSONObject devices = server.data.getJSONObject("devices");
        for (String serial : StandInServer.keys(devices)) {
            JSONObject d = devices.getJSONObject(serial);
            if (!listed.contains(serial) && Routes.canSee(u, d)) shared.put(listEntry(u, d));
        }
        // The extra group is added only when it holds devices, and it carries group id 0 and farm
        // id 0.
        if (shared.length() > 0) {
            out.put(new JSONObject().put("kGroupId", 0).put("kName", "Shared with me").put("kFarmId", 0).put("kUnits", shared));
        }
        // Unlike accountDetails, kGroups and kError are literal key names here, and the whole
        // object then passes through server.out.
        return StandInServer.Response.ok(server.out(new JSONObject().put("kGroups", out)
                .put("kError", new JSONObject().put("kCode", 0))));
    }

    /** A device as the list names it (Unit.initWithDictionary). */
    private static JSONObject listEntry(JSONObject user, JSONObject d) throws Exception {
        // kIsOwned compares the device owner with the username, ignoring case. sidType, serial,
        // owner and the nested "device" object must exist, or the getters throw; brand and alias
        // default to "", and tank and bin numbers to 0.
        JSONObject e = new JSONObject().put("kbrand", d.optString("brand")).put("ksidType", d.getInt("sidType"))
                .put("kSerial", d.getString("serial")).put("kAlias", d.getJSONObject("device").optString("kAlias"))
                .put("kIsOwned", d.getString("owner").equalsIgnoreCase(user.getString("username")))
                .put("kTankNum", d.optInt("tankNum", 0)).put("kBinNum", d.optInt("binNum", 0));
        // kptDeviceId is added only for devices that store ptDeviceId, so for every other device
        // the key is absent rather than 0.
        if (d.has("ptDeviceId")) e.put("kptDeviceId", d.getInt("ptDeviceId"));
        return e;
    }

    /** A dealer starts (otap=1) or cancels (0) a firmware update of a device: {status}. */
    private static StandInServer.Response otap(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        JSONObject d = Routes.device(server, req.param("serial"));
        // One refusal covers every case, always with HTTP 200 and the fail status. "Invalid token"
        // appears only when the token fails; an unknown serial or a customer gets "Not allowed".
        if (u == null || d == null || !isAdmin(u)) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail"))
                    .put(server.s("kmessage"), u == null ? "Invalid token" : "Not allowed"));
        }
        // The value is stored as sent, and adminDevices reports it back ("0" until it is set).
        // Only exactly "1" reads as scheduled, so "2" is stored yet answered as cancelled.
        d.put("otap", req.p("otap"));
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess"))
                .put(server.s("kmessage"), "1".equals(req.p("otap")) ? "Update scheduled" : "Update cancelled"));
    }

    /** The account as the save request names its fields, plus phone and account_type. */
    private static StandInServer.Response account(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.deviceError(server, 7, "Invalid token");
        JSONObject details = new JSONObject();
        for (String f : ACCOUNT_FIELDS) details.put(f, u.opt(f) == null ? "" : u.opt(f));
        // Holds the same 25 fields that accountDetails echoes, with "" for unset ones.
        // account_type is DEALER for every isAdmin user, an admin included, and CUSTOMER only for
        // type customer.
        return StandInServer.Response.ok(details.put("username", u.getString("username")).put("phone", phone(u))
                .put("account_type", isAdmin(u) ? "DEALER" : "CUSTOMER"));
    }

    /** Countries [{country_id, country_name, country_code}], or a country's states [{state_id, state_name, state_code}]. */
    private static StandInServer.Response places(StandInServer server, StandInServer.Request req, String kind, String country)
            throws Exception {
        // Without a valid token the answer is 401 with an empty JSON array as its body.
        if (Routes.user(server, req) == null) return new StandInServer.Response(401, "[]");
        // kind names the array in server.data, either "countries" or "states"; getJSONArray throws
        // if the data lacks it.
        JSONArray all = server.data.getJSONArray(kind);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            // IDs are compared as text, so a stored number 12 matches the parameter "12". The
            // countries route passes null and keeps every entry.
            if (country == null || String.valueOf(p.opt("country_id")).equals(country)) out.put(p);
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** ?username&password=MD5(old)&newpassword=MD5(new): {status, message, msg_code}. */
    private static StandInServer.Response changePassword(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = named(server, req);
        // An unknown user and a wrong current hash get the same 400 and code 1023. The hash is
        // compared ignoring case, so upper- or lower-case hex both pass.
        if (u == null || !SignInRoutes.passwordHash(u).equalsIgnoreCase(req.p("password"))) {
            return new StandInServer.Response(400, new JSONObject().put(server.s("kstatus"), server.s("kFail"))
                    .put(server.s("kmessage"), "The current password is not correct").put("msg_code", 1023).toString());
        }
        // The new hash is compared with the old one as sent, which has just matched the stored
        // hash, so resending the current password gets code 1015.
        if (req.p("newpassword").equalsIgnoreCase(req.p("password"))) {
            return new StandInServer.Response(400, new JSONObject().put(server.s("kstatus"), server.s("kFail"))
                    .put(server.s("kmessage"), "The new password must differ from the last one").put("msg_code", 1015).toString());
        }
        // The stand-in keeps the hash it is sent; sign-in compares hashes either way. A new
        // password is neither unsafe nor due for its yearly change.
        u.put("passwordHash", req.p("newpassword").toLowerCase());
        u.put("passwordNotSecured", false).put("annualPwdUpdate", false);
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess"))
                .put(server.s("kmessage"), "Password changed").put("msg_code", 0));
    }

    /** App settings: a JSON object of setting name -> value (landing page, units, time zone, ...). */
    private static StandInServer.Response updateSettings(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        // A token failure answers through Routes.status with false, not in the deviceError shape
        // that accountDetails uses.
        if (u == null) return Routes.status(server, false, "Invalid token");
        JSONObject body = req.json();
        // Writes into the user's own settings object, which must already exist or getJSONObject
        // throws. Keys absent from the body keep their values.
        JSONObject settings = u.getJSONObject("settings");
        // The settings keep their keys as the request names them; the k… ones under their resource name.
        List<String> named = java.util.Arrays.asList("kTimezone", "kFarmId_default", "kGroupId_default", "kDeviceCategoryId");
        // Each body key is stored as sent, unless it equals server.s of one of the four names;
        // then it is stored under that name. For example, if server.s("kFarmId_default") were
        // "default_farm_id", a body {"default_farm_id": 12} would set settings.kFarmId_default,
        // which farms reads.
        for (String k : StandInServer.keys(body)) {
            String stateKey = k;
            for (String n : named) {
                if (server.s(n).equals(k)) stateKey = n;
            }
            settings.put(stateKey, body.get(k));
        }
        return Routes.status(server, true, "Settings saved");
    }

    /** The user's farms: [{kFarmId, kFarmName, ..., default_farm}]. */
    private static StandInServer.Response farms(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        // Without a valid token the answer is an empty array with status 200, not an error.
        if (u == null) return StandInServer.Response.ok(new JSONArray());
        JSONArray out = new JSONArray();
        JSONArray farms = u.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            // Copies the farm by reparsing its text, so removing "groups" only trims the answer
            // and leaves the stored farm with its groups.
            JSONObject f = new JSONObject(farms.getJSONObject(i).toString());
            f.remove("groups");
            // The default comes from settings and is "0" when unset; optString turns a stored
            // number 12 into "12".
            String def = u.getJSONObject("settings").optString("kFarmId_default", "0");
            // With "0", the first farm is marked as the default. Otherwise the farm whose kFarmId
            // reads the same as text is marked: a default of "12" marks farm 12 only, and when no
            // farm matches, none is marked.
            f.put(server.s("default_farm"), def.equals("0") ? i == 0 : def.equals(String.valueOf(f.opt("kFarmId"))));
            out.put(server.out(f));
        }
        return new StandInServer.Response(200, out.toString());
    }

    /**
     * Finds the user's farm by kFarmId compared as text, so both 7 and "7" match "7". The first
     * match wins, and the result is null when there is none.
     */
    static JSONObject farm(JSONObject user, String id) throws Exception {
        JSONArray farms = user.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            if (String.valueOf(farms.getJSONObject(i).opt("kFarmId")).equals(id)) return farms.getJSONObject(i);
        }
        return null;
    }

    /**
     * Searches the groups of every farm and returns the first whose kGroupId reads as id, so a
     * group id is not tied to one farm. null means the user has no such group.
     */
    static JSONObject group(JSONObject user, String id) throws Exception {
        JSONArray farms = user.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            JSONArray groups = farms.getJSONObject(i).getJSONArray("groups");
            for (int j = 0; j < groups.length(); j++) {
                if (String.valueOf(groups.getJSONObject(j).opt("kGroupId")).equals(id)) return groups.getJSONObject(j);
            }
        }
        return null;
    }

    /** PUT with username/token headers and the farm as JSON (name and the other farm fields). */
    private static StandInServer.Response updateFarm(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.status(server, false, "Invalid token");
        JSONObject body = req.json();
        // The farm id is read from the JSON body under server.s("kFarmId"), never from the query.
        JSONObject f = farm(u, body.optString(server.s("kFarmId")));
        if (f == null) return Routes.status(server, false, "No such farm");
        String[] keys = {"kFarmName", "kFarmDesc", "kFarmCountryId", "kFarmStateId", "kCity", "kFarmLat"};
        for (String k : keys) {
            // A field is copied only when present and not empty as text, so a blank value cannot
            // clear a stored one. It is read under server.s(k) but stored under k itself, keeping
            // its JSON type.
            if (body.has(server.s(k)) && !body.optString(server.s(k)).isEmpty()) f.put(k, body.get(server.s(k)));
        }
        // Longitude arrives as kFarmLong but is stored as kFarmLon, the name that createCustomer
        // gives it, so it needs its own step outside the loop.
        if (body.has(server.s("kFarmLong")) && !body.optString(server.s("kFarmLong")).isEmpty()) {
            f.put("kFarmLon", body.get(server.s("kFarmLong")));
        }
        return Routes.status(server, true, "Farm updated");
    }

    private static StandInServer.Response updateGroup(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.status(server, false, "Invalid token");
        JSONObject body = req.json();
        JSONObject g = group(u, body.optString(server.s("kGroupId")));
        if (g == null) return Routes.status(server, false, "No such group");
        String name = body.optString(server.s("KGroupName"));
        // A blank or all-space name is refused. A valid name is stored exactly as sent,
        // surrounding spaces included.
        if (name.trim().isEmpty()) return Routes.status(server, false, "The group name is empty");
        g.put("KGroupName", name);
        return Routes.status(server, true, "Group updated");
    }

    /** ?username&groupnum&groupname: the older group rename; answers a command result. */
    private static StandInServer.Response groupName(StandInServer server, StandInServer.Request req) throws Exception {
        // This older rename answers in the deviceError and commandOk shapes and, unlike
        // updateGroup, accepts an empty name. groupnum is matched against kGroupId as text.
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.deviceError(server, 7, "Invalid token");
        JSONObject g = group(u, req.p("groupnum"));
        if (g == null) return Routes.deviceError(server, 1, "No such group");
        g.put("KGroupName", req.p("groupname"));
        return Routes.commandOk(server);
    }

    // ---- device sharing (Retrofit, literal Gson names) ----

    private static StandInServer.Response shares(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject d = Routes.device(server, req.param("serial"));
        // Only the owner, matched ignoring case, may list shares. An unknown serial and someone
        // else's device both get 404 with code 1084.
        if (d == null || !d.getString("owner").equalsIgnoreCase(u.getString("username"))) {
            return shareError(404, "1084", "This device is not yours to share");
        }
        return StandInServer.Response.ok(new JSONObject().put("device",
                new JSONObject().put("sharedWith", DeviceRoutes.sharedWith(server, d))));
    }

    private static StandInServer.Response shareError(int status, String code, String message) throws Exception {
        // Errors go out as an "errors" object holding the code as a string key, with the given
        // HTTP status. For example, code "1081" gives {"errors":{"1081":"No user with this
        // name"}}.
        return new StandInServer.Response(status, new JSONObject().put("errors", new JSONObject().put(code, message)).toString());
    }

    /** {ctl, serial, shareToUserName}: shares a device or changes a share's control. */
    private static StandInServer.Response share(StandInServer server, StandInServer.Request req, boolean update) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        // The serial is read from the JSON body, whereas shares reads it from the query, and a
        // non-owner gets 400 here rather than 404.
        JSONObject d = Routes.device(server, body.optString("serial"));
        if (d == null || !d.getString("owner").equalsIgnoreCase(u.getString("username"))) {
            return shareError(400, "1084", "This device is not yours to share");
        }
        JSONObject target = server.userNamed(body.optString("shareToUserName"));
        if (target == null) return shareError(400, "1081", "No user with this name");
        // Compares by reference, so it refuses only when the name lookup returns the very object
        // that Routes.user gave for the caller.
        if (target == u) return shareError(400, "1082", "A device cannot be shared with its owner");
        JSONArray shares = d.getJSONArray("sharedWith");
        // Existing shares are matched to the target's username ignoring case, so this method never
        // adds a second share for a name it finds.
        for (int i = 0; i < shares.length(); i++) {
            JSONObject s = shares.getJSONObject(i);
            if (s.getString("username").equalsIgnoreCase(target.getString("username"))) {
                // Sharing an already-shared pair again is refused with 1087; only UpdateShare
                // changes the control.
                if (!update) return shareError(400, "1087", "The device is already shared with this user");
                // ctl becomes 0 when the body lacks it, through optInt.
                s.put("control", body.optInt("ctl"));
                // update is always true when this line runs, since a plain share has already
                // returned, so the answer is "Share updated".
                return shareOk(server, update ? "Share updated" : "Device shared");
            }
        }
        // Updating a share that does not exist reuses code 1084.
        if (update) return shareError(400, "1084", "The device is not shared with this user");
        // The new share records the target's stored spelling of the name, not the spelling sent,
        // together with ctl or 0.
        shares.put(new JSONObject().put("username", target.getString("username")).put("control", body.optInt("ctl")));
        return shareOk(server, "Device shared");
    }

    private static StandInServer.Response unshare(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject d = Routes.device(server, body.optString("serial"));
        if (d == null || !d.getString("owner").equalsIgnoreCase(u.getString("username"))) {
            return shareError(400, "1084", "This device is not yours to share");
        }
        JSONArray shares = d.getJSONArray("sharedWith");
        for (int i = 0; i < shares.length(); i++) {
            // Matches unShareFromUserName ignoring case, removes only the first matching entry and
            // stops. No match falls through to 1084, the same code a non-owner gets.
            if (shares.getJSONObject(i).getString("username").equalsIgnoreCase(body.optString("unShareFromUserName"))) {
                shares.remove(i);
                return shareOk(server, "Share removed");
            }
        }
        return shareError(400, "1084", "The device is not shared with this user");
    }

    private static StandInServer.Response shareOk(StandInServer server, String message) throws Exception {
        // msg_code here is the string "0", while changePassword sends the number 0.
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put(server.s("kmessage"), message).put("msg_code", "0"));
    }

    // ---- dealers ----

    /** A dealer creates a customer: JSON body {Username, FarmName, FirstName, ..., EmailId}. */
    private static StandInServer.Response createCustomer(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject dealer = Routes.user(server, req);
        // Dealer errors use the shareError shape: 401 for a bad token, and 403 with 1090 for a
        // customer.
        if (dealer == null) return shareError(401, "401", "Invalid token");
        if (!isAdmin(dealer)) return shareError(403, "1090", "Only a dealer can create a customer");
        // A JSON body wins; anything else falls back to building the fields from req.query.
        JSONObject body = req.body.trim().startsWith("{") ? req.json() : new JSONObject(req.query);
        String name = body.optString("Username");
        // An empty Username gives 1041 and a name that userNamed already finds gives 1042, both
        // before any id is drawn.
        if (name.isEmpty()) return shareError(400, "1041", "The user name is empty");
        if (server.userNamed(name) != null) return shareError(400, "1042", "This user name is taken");
        // There are two separate nextId calls: the first gives the user's uid, the second its
        // single farm's id.
        int id = Routes.nextId(server);
        // The farm starts with no groups, zero coordinates and kIsOwner 1, and its longitude key
        // is kFarmLon, as updateFarm writes it.
        JSONObject farm = new JSONObject().put("kFarmId", Routes.nextId(server)).put("kFarmName", body.optString("FarmName"))
                .put("kFarmDesc", "").put("kFarmCountryId", 0).put("kFarmStateId", 0).put("kCity", body.optString("City"))
                .put("kFarmLat", 0).put("kFarmLon", 0).put("kIsOwner", 1).put("groups", new JSONArray());
        // dealer_id ties the customer to the calling dealer's uid, which users, userToken and
        // adminDevices test. settings is a deep copy of defaultSettings, so updateSettings on one
        // customer leaves the defaults alone. messageCode 0 reads as Active in users and as
        // unlocked in userToken.
        JSONObject user = new JSONObject().put("username", name).put("password", "").put("uid", String.valueOf(id))
                .put("type", "customer").put("dealer_id", dealer.getString("uid")).put("first_name", body.optString("FirstName"))
                .put("last_name", body.optString("LastName")).put("email", body.optString("EmailId"))
                .put("phone1", body.optString("Phone1")).put("phone2", body.optString("Phone2")).put("phone3", body.optString("Phone3"))
                .put("address", body.optString("Address1")).put("address2", body.optString("Address2"))
                .put("city", body.optString("City")).put("state", body.optString("State")).put("zip", body.optString("ZipCode"))
                .put("country", body.optString("Country")).put("is_account_validated", "0")
                .put("settings", new JSONObject(server.data.getJSONObject("defaultSettings").toString()))
                .put("farms", new JSONArray().put(farm)).put("balance", 0.0).put("billing", new JSONArray())
                .put("paymentMethods", new JSONArray()).put("subscribedFeatures", new JSONArray())
                .put("contacts", new JSONArray()).put("alertProfiles", new JSONArray()).put("alerts", new JSONArray())
                .put("messageCode", 0).put("reasonCode", 0).put("lockMessage", "");
        // The customer is appended to server.data's users array, the same array that users walks.
        server.data.getJSONArray("users").put(user);
        // gen_time is in seconds with the milliseconds kept as a fraction: 5123 ms gives 5.123.
        return StandInServer.Response.ok(new JSONObject().put("gen_time", System.currentTimeMillis() / 1000.0)
                .put("customer_id", user.getString("uid")).put("dealer_id", dealer.getString("uid")));
    }

    /** The users a dealer sees: its customers (an admin: everyone), sorted by name, a page at a time. */
    private static StandInServer.Response users(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = server.data.getJSONArray("users");
        String q = req.p("q").toLowerCase();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            // A caller of type "admin" sees everyone; any other caller sees only users whose
            // dealer_id is its own uid.
            boolean mine = "admin".equalsIgnoreCase(u.optString("type")) || u.getString("uid").equals(o.optString("dealer_id"));
            // The isAdmin test leaves a customer with an empty list. o != u drops the caller by
            // reference, and names match when they contain q, compared in lower case.
            if (isAdmin(u) && mine && o != u && o.getString("username").toLowerCase().contains(q)) list.add(o);
        }
        // Sorted by username ignoring case. DESC, in any case, reverses the whole list before
        // paging, so the first page then holds the last names.
        list.sort((a, b) -> a.optString("username").compareToIgnoreCase(b.optString("username")));
        if ("DESC".equalsIgnoreCase(req.p("SortOrder"))) java.util.Collections.reverse(list);
        // Paging defaults to offset 0 and 20 per page; a non-numeric OffSet or Limit makes
        // parseInt throw NumberFormatException.
        int off = req.p("OffSet").isEmpty() ? 0 : Integer.parseInt(req.p("OffSet"));
        int lim = req.p("Limit").isEmpty() ? 20 : Integer.parseInt(req.p("Limit"));
        JSONArray out = new JSONArray();
        // Takes the existing indexes from off up to off + lim - 1. For example, 45 matches with
        // OffSet 40 and Limit 20 give entries 40 to 44, five in all, while record_count stays 45.
        for (int i = off; i < list.size() && i < off + lim; i++) {
            JSONObject o = list.get(i);
            // A nonzero messageCode shows as Locked, with lockMessage as the reason; type and
            // last_login are "" when unset.
            out.put(new JSONObject().put("user_id", o.getString("uid")).put("username", o.getString("username"))
                    .put("type", o.optString("type")).put("last_login", o.optString("last_login"))
                    .put("first_name", o.optString("first_name")).put("last_name", o.optString("last_name"))
                    .put("dealer_id", o.optString("dealer_id")).put(server.s("kstatus"), o.optInt("messageCode") == 0 ? "Active" : "Locked")
                    .put("lock_reason", o.optString("lockMessage")));
        }
        return StandInServer.Response.ok(new JSONObject().put("users", out).put("record_count", list.size())
                .put("gen_time", System.currentTimeMillis() / 1000.0));
    }

    /** A dealer views the app as one of its customers: that customer's token. */
    private static StandInServer.Response userToken(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject t = server.userNamed(req.p("targetUserName"));
        // Same rule as users: an admin may take any user's token, a dealer only its own
        // customers'. An unknown target never counts as one of the caller's.
        boolean mine = t != null && ("admin".equalsIgnoreCase(u.optString("type")) || u.getString("uid").equals(t.optString("dealer_id")));
        // A customer, an unknown name and another dealer's customer all get 403 "Not your
        // customer".
        if (!isAdmin(u) || !mine) return new StandInServer.Response(403, new JSONObject().put(server.s("kmessage"), "Not your customer").toString());
        // A token is made only when the target has none, and it is stored on the target, so
        // repeated calls hand out the same token.
        if (t.optString("token").isEmpty()) t.put("token", SignInRoutes.newToken());
        // locked is 0 or 1 from messageCode, and reason_code goes out as text: reasonCode 3 gives
        // "3".
        return StandInServer.Response.ok(new JSONObject().put("targetUserNameToken", t.getString("token"))
                .put("locked", t.optInt("messageCode") == 0 ? 0 : 1).put("reason_code", String.valueOf(t.optInt("reasonCode")))
                .put("lock_reason", t.optString("lockMessage")).put("gen_time", System.currentTimeMillis() / 1000.0));
    }

    /** The admin device list: devices of the dealer's customers, sorted by serial, a page at a time. */
    private static StandInServer.Response adminDevices(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.deviceError(server, 7, "Invalid token");
        JSONObject devices = server.data.getJSONObject("devices");
        // Copies the keys so sorting leaves the data alone. Serials sort ignoring case, and DESC
        // reverses them before filtering and paging.
        List<String> serials = new ArrayList<>(StandInServer.keys(devices));
        serials.sort(String::compareToIgnoreCase);
        if ("DESC".equalsIgnoreCase(req.p("SortOrder"))) java.util.Collections.reverse(serials);
        List<JSONObject> list = new ArrayList<>();
        for (String serial : serials) {
            JSONObject d = devices.getJSONObject(serial);
            // An admin sees every device. Any other caller sees devices whose owner lookup returns
            // the caller's own object, plus devices whose owner has dealer_id equal to the
            // caller's uid; there is no isAdmin test here, so a customer sees its own devices.
            JSONObject owner = server.userNamed(d.getString("owner"));
            boolean mine = "admin".equalsIgnoreCase(u.optString("type")) || owner == u
                    || (owner != null && u.getString("uid").equals(owner.optString("dealer_id")));
            // searchString is matched as a substring of the serial, both in lower case.
            if (mine && serial.toLowerCase().contains(req.p("searchString").toLowerCase())) list.add(d);
        }
        int off = req.p("OffSet").isEmpty() ? 0 : Integer.parseInt(req.p("OffSet"));
        int lim = req.p("Limit").isEmpty() ? 20 : Integer.parseInt(req.p("Limit"));
        JSONArray out = new JSONArray();
        for (int i = off; i < list.size() && i < off + lim; i++) {
            JSONObject d = list.get(i);
            JSONObject st = d.getJSONObject("device");
            // otap is "0" until otap() stores a value. currentVersion is the nested device's
            // kVersion as text, "0" when missing.
            out.put(new JSONObject().put("serial", d.getString("serial")).put("alias", st.optString("kAlias"))
                    .put("ownerUsername", d.getString("owner")).put("deviceType", d.optString("typeName"))
                    .put("serviceType", st.optString("kDevService")).put("otap", d.optString("otap", "0"))
                    .put("currentVersion", String.valueOf(st.optInt("kVersion"))).put("latestVersion", d.optString("latestVersion")));
        }
        // record_count counts every match before paging.
        return StandInServer.Response.ok(new JSONObject().put("record_count", list.size()).put("devices", out));
    }

    /** Serial swap: body {old serial, new serial} moves a device's state to the new serial. A refusal names its code:
     *  1101 not a dealer, 1102 no device with the old serial, 1103 no new serial, 1104 the new serial is taken. */
    private static StandInServer.Response swap(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.status(server, false, "Invalid token");
        // A customer gets 1101 before the body is read.
        if (!isAdmin(u)) return swapError(server, 1101, "Only a dealer can swap");
        JSONObject body = req.json();
        String from = body.optString("originalSerial");
        String to = body.optString("swapSerial");
        JSONObject devices = server.data.getJSONObject("devices");
        // The checks run in order, so a body missing both serials answers 1102, about the old one.
        if (!devices.has(from)) return swapError(server, 1102, "No device " + from);
        if (to.isEmpty()) return swapError(server, 1103, "No new serial");
        // A swap to the same serial also lands here, since that serial is in use, and gets 1104.
        if (devices.has(to)) return swapError(server, 1104, "Serial " + to + " is in use");
        JSONObject d = devices.getJSONObject(from);
        // Moves the same object, so its owner, sharedWith and everything else travel with it; only
        // its key and its serial field change.
        devices.remove(from);
        devices.put(to, d.put("serial", to));
        return Routes.status(server, true, "Swapped " + from + " to " + to);
    }

    /** The app reads the error object's last key as the refusal's code. */
    private static StandInServer.Response swapError(StandInServer server, int code, String message) throws Exception {
        // Always answers HTTP 200 with the fail status, and the error object holds a single key,
        // the code as text: 1104 gives {"1104": "Serial … is in use"}.
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail")).put("errors", new JSONObject().put(String.valueOf(code), message)));
    }
}
