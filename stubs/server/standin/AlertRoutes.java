// Alerts under apiPath: contacts (recipients), carriers, alert profiles, alert history, test
// messages, and the one-time position alert of a pivot. Literal Gson names of org/torvotor/alerts.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class AlertRoutes {
    private AlertRoutes() {
    }

    static void register(StandInServer server) throws Exception {
        server.route("apiPath", "getContactsByUser", req -> contacts(server, req));
        server.route("apiPath", "getCarriersByUser", req -> carriers(server, req));
        server.route("apiPath", "getAlertProfilesByUser", req -> profiles(server, req));
        server.route("apiPath", "getAlertsHistory", req -> history(server, req));
        server.routeAt("apiPath", "SendAlertMsg", req -> sendTest(server, req));
        server.routeAt("apiPath", "CreateRecipient", req -> saveContact(server, req, false));
        server.routeAt("apiPath", "EditRecipientByID", req -> saveContact(server, req, true));
        server.routeAt("apiPath", "DeleteRecipientsByID", req -> deleteContacts(server, req));
        server.routeAt("apiPath", "DeleteAlertProfilesByID", req -> deleteProfiles(server, req));
        server.routeAt("apiPath", "CreateAlertProfile", req -> createProfile(server, req));
        server.routeAt("apiPath", "CopyAlertSetting", req -> copySettings(server, req));
        server.routeAt("apiPath", "MuteAlertProfilesByID", req -> mute(server, req));
        server.routeAt("apiPath", "SetOneTimePositionConfig", req -> oneTimePosition(server, req));
    }

    private static String carrierName(StandInServer server, Object id) throws Exception {
        JSONArray carriers = server.data.getJSONArray("carriers");
        for (int i = 0; i < carriers.length(); i++) {
            if (String.valueOf(carriers.getJSONObject(i).getInt("id")).equals(String.valueOf(id))) {
                return carriers.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    private static int profileCount(JSONObject user, int recipientId) throws Exception {
        int n = 0;
        JSONArray profiles = user.getJSONArray("alertProfiles");
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.getJSONObject(i).optInt("recipient_id") == recipientId) n++;
        }
        return n;
    }

    private static StandInServer.Response contacts(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONArray contacts = u.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            boolean otp = false;
            for (String serial : StandInServer.keys(u.getJSONObject("otp"))) {
                JSONArray r = u.getJSONObject("otp").getJSONArray(serial);
                for (int j = 0; j < r.length(); j++) otp |= r.getInt(j) == c.getInt("recipient_id");
            }
            out.put(new JSONObject(c.toString()).put("uid", Integer.parseInt(u.getString("uid"))).put("is_disabled", 0)
                    .put("created_by", Integer.parseInt(u.getString("uid"))).put("created_dt", "2026-01-01 00:00:00")
                    .put("updated_by", Integer.parseInt(u.getString("uid"))).put("updated_dt", "2026-01-01 00:00:00")
                    .put("is_active", 1).put("carrier_name", c.isNull("carrier") ? JSONObject.NULL : carrierName(server, c.get("carrier")))
                    .put("profile_count", profileCount(u, c.getInt("recipient_id"))).put("is_otp_contact", otp ? "1" : "0"));
        }
        return StandInServer.Response.ok(new JSONObject().put("recipients", out));
    }

    private static StandInServer.Response carriers(StandInServer server, StandInServer.Request req) throws Exception {
        if (Routes.user(server, req) == null) return Routes.unauthorized(server);
        return StandInServer.Response.ok(new JSONObject().put("carriers", server.data.getJSONArray("carriers")));
    }

    private static StandInServer.Response profiles(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONArray profiles = u.getJSONArray("alertProfiles");
        for (int i = 0; i < profiles.length(); i++) {
            out.put(new JSONObject(profiles.getJSONObject(i).toString()).put(server.s("kstatus"), server.s("kSuccess")));
        }
        return StandInServer.Response.ok(new JSONObject().put("alert_profiles", out));
    }

    /** Alerts of the last days; txt_time "E MMM d HH:mm:ss yyyy" (US words). */
    private static StandInServer.Response history(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), "error").put(server.s("kmessage"), "Invalid token"));
        SimpleDateFormat txt = new SimpleDateFormat("E MMM d HH:mm:ss yyyy", Locale.US);
        SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONArray out = new JSONArray();
        JSONArray alerts = u.getJSONArray("alerts");
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject a = alerts.getJSONObject(i);
            Date when = new Date(System.currentTimeMillis() - a.optLong("daysAgo", 0) * 86_400_000L);
            out.put(new JSONObject(a.toString()).put("uid", Integer.parseInt(u.getString("uid")))
                    .put("txt_time", txt.format(when)).put("created_dt", created.format(when))
                    .put("alert_extended_info_key", a.optString("alert_extended_info_key")));
        }
        if ("1".equals(req.param("isCount"))) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put("count", out.length()));
        }
        return StandInServer.Response.ok(new JSONObject().put("alerts", out));
    }

    /** A test text or e-mail: {type:"text"|"email", carrier?, to}. */
    private static StandInServer.Response sendTest(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        boolean ok = !body.optString("to").isEmpty() && ("email".equals(body.optString("type")) || !body.optString("carrier").isEmpty());
        JSONArray sent = server.data.optJSONArray("sentTests");
        if (sent == null) server.data.put("sentTests", sent = new JSONArray());
        if (ok) sent.put(body.put("from", u.getString("username")));
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s(ok ? "kSuccess" : "kFail"))
                .put(server.s("kmessage"), ok ? "Test message sent" : "No address or carrier").put("msg_code", ok ? 0 : 400));
    }

    /** {RecipientName, AlertTypeId 1 phone / 2 e-mail, PhoneNumber | Email, CarrierId, RecipientId (edit)}. */
    private static StandInServer.Response saveContact(StandInServer server, StandInServer.Request req, boolean edit) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONArray contacts = u.getJSONArray("contacts");
        JSONObject c = null;
        if (edit) {
            for (int i = 0; i < contacts.length(); i++) {
                if (contacts.getJSONObject(i).getLong("recipient_id") == body.optLong("RecipientId")) c = contacts.getJSONObject(i);
            }
            if (c == null) {
                return new StandInServer.Response(404, new JSONObject().put(server.s("kstatus"), server.s("kFail"))
                        .put(server.s("kmessage"), "No such contact").put("msg_code", 404).toString());
            }
        } else {
            c = new JSONObject().put("recipient_id", Routes.nextId(server));
            contacts.put(c);
        }
        boolean phone = body.optInt("AlertTypeId") == 1;
        c.put("name", body.optString("RecipientName")).put("alert_type_id", phone ? 1 : 2)
                .put("phone_number", phone ? body.optString("PhoneNumber") : JSONObject.NULL)
                .put("carrier", phone ? (Object) body.optInt("CarrierId") : JSONObject.NULL)
                .put("email", phone ? JSONObject.NULL : body.optString("Email"));
        if (edit) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put(server.s("kmessage"), "Contact saved").put("msg_code", 0));
        }
        return StandInServer.Response.ok(new JSONObject().put("recipient_id", String.valueOf(c.getInt("recipient_id"))));
    }

    /** DELETE with body {Recipient_ids:[id]}: {success:[ids], error:[ids]}. */
    private static StandInServer.Response deleteContacts(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        return removeAll(u.getJSONArray("contacts"), "recipient_id", req.json().optJSONArray("Recipient_ids"));
    }

    private static StandInServer.Response deleteProfiles(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        return removeAll(u.getJSONArray("alertProfiles"), "alert_profile_id", req.json().optJSONArray("Alert_profile_ids"));
    }

    private static StandInServer.Response removeAll(JSONArray list, String idKey, JSONArray ids) throws Exception {
        JSONArray success = new JSONArray();
        JSONArray error = new JSONArray();
        for (int k = 0; ids != null && k < ids.length(); k++) {
            boolean found = false;
            for (int i = list.length() - 1; i >= 0; i--) {
                if (String.valueOf(list.getJSONObject(i).get(idKey)).equals(String.valueOf(ids.get(k)))) {
                    list.remove(i);
                    found = true;
                }
            }
            (found ? success : error).put(String.valueOf(ids.get(k)));
        }
        return StandInServer.Response.ok(new JSONObject().put("success", success).put("error", error));
    }

    /** {ProfileName, RecipientId, SequenceNumber, isCopy}: a new profile for a contact. */
    private static StandInServer.Response createProfile(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        int recipient = body.optInt("RecipientId");
        String recipientName = "";
        JSONArray contacts = u.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getInt("recipient_id") == recipient) recipientName = contacts.getJSONObject(i).getString("name");
        }
        JSONObject p = new JSONObject().put("alert_profile_id", Routes.nextId(server)).put("alert_profile_name", body.optString("ProfileName"))
                .put("alert_profile_is_disabled", 0).put("profile_status", 1).put("alert_profile_recipient_id", Routes.nextId(server))
                .put("recipient_id", recipient).put("selection_num", body.optInt("SequenceNumber")).put("recipient_name", recipientName);
        u.getJSONArray("alertProfiles").put(p);
        return StandInServer.Response.ok(new JSONObject().put("alert_profile_id", String.valueOf(p.getInt("alert_profile_id")))
                .put("alert_profile_recipient_id", String.valueOf(p.getInt("alert_profile_recipient_id")))
                .put("profile_status", 1).put("selection_num", p.getInt("selection_num")));
    }

    /** {sourceAlertProfileId, duplicateAlertProfileId, SequenceNumber} (their alert_profile_recipient_ids): the copy takes the source's settings. */
    private static StandInServer.Response copySettings(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject source = null;
        JSONObject copy = null;
        JSONArray profiles = u.getJSONArray("alertProfiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject p = profiles.getJSONObject(i);
            if (String.valueOf(p.get("alert_profile_recipient_id")).equals(body.optString("sourceAlertProfileId"))) source = p;
            if (String.valueOf(p.get("alert_profile_recipient_id")).equals(body.optString("duplicateAlertProfileId"))) copy = p;
        }
        if (source == null || copy == null) {
            return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail")).put(server.s("kmessage"), "No such profile"));
        }
        copy.put("settings", source.optJSONObject("settings") == null ? new JSONObject() : source.getJSONObject("settings"));
        copy.put("selection_num", body.optInt("SequenceNumber", copy.optInt("selection_num")));
        return StandInServer.Response.ok(new JSONObject().put("profile_status", 1)
                .put("alert_profile_recipient_id", String.valueOf(copy.get("alert_profile_recipient_id")))
                .put("sequence_number", copy.getInt("selection_num")).put(server.s("kstatus"), server.s("kSuccess")).put(server.s("kmessage"), "Settings copied"));
    }

    /** [{Id, IsDisabled}]: mutes or unmutes profiles. */
    private static StandInServer.Response mute(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray changes = req.jsonArray();
        JSONArray success = new JSONArray();
        JSONArray error = new JSONArray();
        JSONArray profiles = u.getJSONArray("alertProfiles");
        for (int k = 0; k < changes.length(); k++) {
            JSONObject ch = changes.getJSONObject(k);
            boolean found = false;
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject p = profiles.getJSONObject(i);
                if (p.getInt("alert_profile_id") == ch.optInt("Id")) {
                    p.put("alert_profile_is_disabled", ch.optInt("IsDisabled"));
                    found = true;
                }
            }
            (found ? success : error).put(String.valueOf(ch.optInt("Id")));
        }
        return StandInServer.Response.ok(new JSONObject().put("success", success).put("error", error));
    }

    /** {uid, serial, position, offset, description, recipients:[id]}: the pivot's one-time position alert. */
    private static StandInServer.Response oneTimePosition(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject d = Routes.device(server, body.optString("serial"));
        if (!Routes.canSee(u, d)) return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail")).put(server.s("kmessage"), "Device unavailable"));
        JSONArray ids = body.optJSONArray("recipients") == null ? new JSONArray() : body.getJSONArray("recipients");
        JSONArray recipients = new JSONArray();
        JSONArray contacts = u.getJSONArray("contacts");
        for (int k = 0; k < ids.length(); k++) {
            for (int i = 0; i < contacts.length(); i++) {
                if (contacts.getJSONObject(i).getInt("recipient_id") == ids.getInt(k)) {
                    recipients.put(new JSONObject().put("kId", ids.getInt(k)).put("kName", contacts.getJSONObject(i).getString("name")));
                }
            }
        }
        u.getJSONObject("otp").put(body.optString("serial"), ids);
        DeviceRoutes.state(d).put("kOneTimePosition", new JSONObject().put("kPosition", body.optDouble("position", 0))
                .put("kOffset", body.optInt("offset")).put("kDescription", body.optString("description"))
                .put("kTimeToAlert", 0).put("kRecipients", recipients).put("kIsEnabled", true));
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put(server.s("kmessage"), "One-time position saved"));
    }
}
