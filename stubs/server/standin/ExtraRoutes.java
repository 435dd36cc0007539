// Smaller services: SignalR negotiate / group join, news feed, insights, in-app (marketing)
// messages and their blobs, SIS favourites, panel-sync resolution, and the web pages the app opens
// (support, contact form, learn-more pages).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers handlers for configured endpoint keys and answers them from in-memory JSON held by the
 * server: most handlers first resolve the caller with Routes.user and return a 401 or failure
 * reply when that gives null. Group joins, seen marketing message groups and SIS favourites are
 * written into the user's own JSON object, and panel-sync resolutions into the device's state, so
 * later calls see earlier ones: for example, messages skips any group that trackViews has
 * recorded. News and marketing messages come from server.data, with every post dated today and
 * posted by "Service team". SIS lists report a fixed limit of 5, a .png blob is sent with an empty
 * body, and each web page only echoes its name and query parameters.
 */
final class ExtraRoutes {
    private ExtraRoutes() {
    }

    static void register(StandInServer server) throws Exception {
        server.route("signalRBaseURL", "negotiateSignalR", req -> negotiate(server, req));
        server.route("signalRBaseURL", "addUsersToGroupSignalR", req -> addToGroup(server, req));
        server.route("newsFeedURL", null, req -> news(server, req));
        server.route("apiPath", "insightsInfoURL", req -> insights(server, req));
        server.routeAt("v365core", "marketingmessage/getMessages", req -> messages(server, req));
        server.routeAt("v365core", "marketingmessage/trackmultiview", req -> trackViews(server, req));
        server.routeUrl(server.s("v365BlobURL").replace("%1$s", "*"), req -> blob(server, req));
        server.routeAt("apiPath", "GetSIS/", req -> sis(server, req));
        server.routeAt("apiPath", "SaveSISFav/", req -> saveSis(server, req, true));
        server.routeAt("apiPath", "DeleteSISFav/", req -> saveSis(server, req, false));
        server.routeAt("apiPath", "setPanelSyncResolve", req -> panelSync(server, req));
        for (String page : new String[]{"getHubSpotFormWebPage", "support_page_url", "learnMoreUrl", "tutorialLink",
                "valley365WebAppLink", "panelMismatchLearnMoreLink", "valleySchedulingLink"}) {
            server.route(page, null, req -> page(page, req));
        }
    }

    /** The function-level negotiate: the hub address and an access token for the signed-in user. */
    private static StandInServer.Response negotiate(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return new StandInServer.Response(401, new JSONObject().put(server.s("kmessage"), "Invalid token").toString());
        return StandInServer.Response.ok(new JSONObject().put("url", server.s("signalRBaseURL") + "hub")
                .put("accessToken", "hub-" + u.getString("token")));
    }

    /** {groupNames:[serial]}: the user joins the readings group of a device it can see. */
    private static StandInServer.Response addToGroup(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return new StandInServer.Response(401, new JSONObject().put("statusCode", 401).put(server.s("kmessage"), "Invalid token").toString());
        JSONArray names = req.json().optJSONArray("groupNames");
        JSONArray joined = u.optJSONArray("signalRGroups");
        if (joined == null) u.put("signalRGroups", joined = new JSONArray());
        for (int i = 0; names != null && i < names.length(); i++) {
            if (!Routes.canSee(u, Routes.device(server, names.getString(i)))) {
                return new StandInServer.Response(403, new JSONObject().put("statusCode", 403).put(server.s("kmessage"), "Device unavailable").toString());
            }
            joined.put(names.getString(i));
        }
        return StandInServer.Response.ok(new JSONObject().put("statusCode", 200).put(server.s("kmessage"), "Added to group"));
    }

    /** One line of JSON: {"posts":[{postedby, title, body, date "MM/dd/yy"}]}, dated today. */
    private static StandInServer.Response news(StandInServer server, StandInServer.Request req) throws Exception {
        JSONArray posts = new JSONArray();
        JSONArray news = server.data.getJSONArray("news");
        String today = new SimpleDateFormat("MM/dd/yy", Locale.US).format(new Date());
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            posts.put(new JSONObject().put("postedby", "Service team").put("title", n.getString("title"))
                    .put("body", n.getString("text")).put("date", today));
        }
        return StandInServer.Response.ok(new JSONObject().put("posts", posts));
    }

    private static StandInServer.Response insights(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kFail")).put(server.s("kmessage"), "Invalid token"));
        JSONArray insights = u.optJSONArray("insights");
        int unread = 0;
        for (int i = 0; insights != null && i < insights.length(); i++) unread += insights.getJSONObject(i).optBoolean("read") ? 0 : 1;
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put(server.s("kmessage"), "")
                .put("count", insights == null ? 0 : insights.length()).put("unreadinsights", unread));
    }

    /** Marketing messages not yet seen by the user. */
    private static StandInServer.Response messages(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray seen = u.optJSONArray("seenMessageGroups");
        JSONArray out = new JSONArray();
        JSONArray all = server.data.getJSONArray("marketingMessages");
        for (int i = 0; i < all.length(); i++) {
            boolean wasSeen = false;
            for (int j = 0; seen != null && j < seen.length(); j++) wasSeen |= seen.getInt(j) == all.getJSONObject(i).getInt("messageGroupId");
            if (!wasSeen) out.put(all.getJSONObject(i));
        }
        return StandInServer.Response.ok(new JSONObject().put("marketingMessages", out).put("error", JSONObject.NULL));
    }

    /** {uid, messageGroupIds:[..]}: the messages were shown. */
    private static StandInServer.Response trackViews(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray ids = req.json().optJSONArray("messageGroupIds");
        JSONArray seen = u.optJSONArray("seenMessageGroups");
        if (seen == null) u.put("seenMessageGroups", seen = new JSONArray());
        for (int i = 0; ids != null && i < ids.length(); i++) seen.put(ids.getInt(i));
        return StandInServer.Response.ok(new JSONObject().put("trackerId", Routes.nextId(server)).put("error", JSONObject.NULL));
    }

    /** In-app message content: a small HTML page, or a 1x1 PNG for images. */
    private static StandInServer.Response blob(StandInServer server, StandInServer.Request req) throws Exception {
        String name = req.tail();
        if (name.endsWith(".png")) {
            return new StandInServer.Response(200, "", "image/png");
        }
        return StandInServer.Response.html("<html><body><h2>" + name + "</h2><p>In-app message content.</p></body></html>");
    }

    private static StandInServer.Response sis(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray values = u.getJSONObject("sisFavorites").optJSONArray(req.p("serial"));
        return StandInServer.Response.ok(new JSONObject().put("sis_values", values == null ? new JSONArray() : values).put("maxSisCount", 5));
    }

    /** {serial, sis}: adds (at most 5) or removes a favourite stop-in-slot angle. */
    private static StandInServer.Response saveSis(StandInServer server, StandInServer.Request req, boolean add) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.body.trim().startsWith("{") ? req.json() : new JSONObject();
        String serial = body.optString("serial", req.p("serial"));
        double angle = Double.parseDouble(body.optString("sis", req.p("sis")));
        if (!Routes.canSee(u, Routes.device(server, serial))) return Routes.status(server, false, "Device unavailable");
        JSONObject favorites = u.getJSONObject("sisFavorites");
        JSONArray list = favorites.optJSONArray(serial);
        if (list == null) favorites.put(serial, list = new JSONArray());
        for (int i = list.length() - 1; i >= 0; i--) {
            if (Math.abs(list.getDouble(i) - angle) < 1e-6) {
                if (add) return Routes.status(server, false, "This angle is already a favourite");
                list.remove(i);
                return Routes.status(server, true, "Favourite removed");
            }
        }
        if (!add) return Routes.status(server, false, "No such favourite");
        if (list.length() >= 5) return Routes.status(server, false, "At most 5 favourites");
        list.put(angle);
        return Routes.status(server, true, "Favourite saved");
    }

    /** {serial, user_id, runtime_status, flowrate_status}: the panel mismatch is resolved. */
    private static StandInServer.Response panelSync(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject d = Routes.device(server, body.optString("serial"));
        if (!Routes.canSee(u, d)) {
            return StandInServer.Response.ok(new JSONObject().put("msg_code", 404).put(server.s("kmessage"), "Device unavailable").put(server.s("kstatus"), server.s("kFail")));
        }
        // The app reads what the user dismissed from the configuration's panel sync statuses.
        DeviceRoutes.state(d).getJSONObject("kConfig").put("kPanelSyncResolve", new JSONObject()
                .put("kFulRunTimeStatus", body.optBoolean("runtime_status")).put("kFlowRateStatus", body.optBoolean("flowrate_status")));
        JSONArray resolved = d.optJSONArray("panelSyncResolved");
        if (resolved == null) d.put("panelSyncResolved", resolved = new JSONArray());
        resolved.put(body);
        return StandInServer.Response.ok(new JSONObject().put("msg_code", 0).put(server.s("kmessage"), "Resolved").put(server.s("kstatus"), server.s("kSuccess")));
    }

    private static StandInServer.Response page(String name, StandInServer.Request req) throws Exception {
        StringBuilder q = new StringBuilder();
        for (String k : StandInServer.keys(req.query)) q.append("<li>").append(k).append(" = ").append(req.query.get(k)).append("</li>");
        return StandInServer.Response.html("<html><body style=\"color:#222;background:#fff\"><h2>" + name + "</h2><ul>" + q
                + "</ul></body></html>");
    }
}
