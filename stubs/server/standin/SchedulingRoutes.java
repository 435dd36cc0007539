// Forecast & Plan (feature id 1): the user's features and engagement, the FC plan configuration,
// and the scheduling data (weather, device cards, soil moisture, root zone, field decisions).
// Nobody is subscribed unless a test calls StandInServer.setSubscribed; the scheduling data of an
// unsubscribed user is empty. A "contact me" / "see how it works" request only records engagement.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class SchedulingRoutes {
    private SchedulingRoutes() {
    }

    static final int FORECAST_AND_PLAN = 1;

    static void register(StandInServer server) throws Exception {
        server.routeAt("v365core", "UserEngagement/getFeatures", req -> features(server, req));
        server.routeAt("v365core", "UserEngagement/upsertSchedulingStatus", req -> upsert(server, req));
        server.routeAt("v365core", "GetFCPlanConfigurationByUser", req -> fcPlans(server, req));
        server.routeAt("v365scheduling", "CurrentWeatherByRegion/*", req -> weather(server, req, false));
        server.routeAt("v365scheduling", "WeatherForecastByRegion/*", req -> weather(server, req, true));
        server.routeAt("v365scheduling", "GetDeviceCardByEquipmentAndType", req -> deviceCards(server, req));
        server.routeAt("v365scheduling", "SoilMoistureFCByField/*", req -> subscribedList(server, req));
        server.routeAt("v365scheduling", "SoilMoistureByEquipment/*", req -> subscribedList(server, req));
        server.routeAt("v365scheduling", "FieldRootZoneByField/*", req -> subscribedList(server, req));
        server.routeAt("v365scheduling", "FieldDecisionByEquipment/*", req -> subscribedList(server, req));
        server.routeAt("v365scheduling", "RootZoneEquipmentDetailsByEquipment/*", req -> equipmentDetails(server, req));
    }

    static boolean subscribed(JSONObject user) throws Exception {
        JSONArray s = user.optJSONArray("subscribedFeatures");
        for (int i = 0; s != null && i < s.length(); i++) {
            if (s.getInt(i) == FORECAST_AND_PLAN) return true;
        }
        return false;
    }

    private static StandInServer.Response features(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONArray features = server.data.getJSONArray("features");
        JSONObject e = u.getJSONObject("engagement");
        for (int i = 0; i < features.length(); i++) {
            JSONObject f = features.getJSONObject(i);
            JSONArray s = u.optJSONArray("subscribedFeatures");
            boolean on = false;
            for (int j = 0; s != null && j < s.length(); j++) on |= s.getInt(j) == f.getInt("featureId");
            out.put(new JSONObject().put("userEngagementId", e.getInt("userEngagementId")).put("featureId", f.getInt("featureId"))
                    .put("featureName", f.getString("featureName")).put("userEngagementStatusId", e.getInt("userEngagementStatusId"))
                    .put("userEngagementStatusName", e.getInt("userEngagementStatusId") == 0 ? "Not contacted" : "Contact requested")
                    .put("isCurrentlySubscribed", on));
        }
        return StandInServer.Response.ok(new JSONObject().put("availableFeatures", out)
                .put("errorObj", new JSONObject().put("errorCode", 0).put(server.s("kmessage"), "")));
    }

    /** {userEngagementId, userEngagementStatusId, featureId}: records the user's interest. */
    private static StandInServer.Response upsert(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONObject body = req.json();
        JSONObject e = u.getJSONObject("engagement");
        boolean inserted = body.optInt("userEngagementId", 0) == 0;
        if (body.has("userEngagementStatusId")) e.put("userEngagementStatusId", body.getInt("userEngagementStatusId"));
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")).put("userEngagementId", e.getInt("userEngagementId"))
                .put("errorObj", new JSONObject().put("errorCode", 0).put(server.s("kmessage"), "")).put("isInserted", inserted));
    }

    /** The user's own pivots (sidType of a pivot panel) for the FC plan list. */
    private static JSONArray pivots(StandInServer server, JSONObject user) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject devices = server.data.getJSONObject("devices");
        for (String serial : StandInServer.keys(devices)) {
            JSONObject d = devices.getJSONObject(serial);
            if (d.getString("owner").equalsIgnoreCase(user.getString("username")) && d.getJSONObject("device").has("kTimedCmds")) {
                out.put(serial);
            }
        }
        return out;
    }

    private static StandInServer.Response fcPlans(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        if (subscribed(u)) {
            JSONArray serials = pivots(server, u);
            for (int i = 0; i < serials.length(); i++) {
                String serial = serials.getString(i);
                JSONObject d = Routes.device(server, serial);
                out.put(new JSONObject().put("forecast_And_Plan_Configuration_Id", 100 + i).put("uid", Integer.parseInt(u.getString("uid")))
                        .put("scheduling_Username", u.getString("username")).put("integration_Device_Id", serial)
                        .put("equipment_Name", d.getJSONObject("device").optString("kAlias")).put("rtuid", serial)
                        .put("irrigation_Integration", true).put("scheduling_Equipment_Id", 500 + i)
                        .put("scheduling_Farm_Name", "Home Farm").put("scheduling_Farm_Id", 1).put("serial_Id", serial)
                        .put("vri_Field_Name", "").put("vri_Field_Id", 0).put("created_By", u.getString("username"))
                        .put("created_Date", "2026-01-01T00:00:00").put("modified_By", u.getString("username"))
                        .put("modified_Date", "2026-01-01T00:00:00").put("is_Active", true));
            }
        }
        return new StandInServer.Response(200, out.toString());
    }

    private static StandInServer.Response weather(StandInServer server, StandInServer.Request req, boolean forecast) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        if (subscribed(u)) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US);
            int days = forecast ? 5 : 1;
            for (int i = 0; i < days; i++) {
                JSONObject w = new JSONObject().put("date", day.format(new Date(System.currentTimeMillis() + i * 86_400_000L)))
                        .put("temperature_Min", 2.0 + i).put("temperature_Avg", 8.0 + i).put("temperature_Max", 14.0 + i)
                        .put("air_Humidity", 55.0).put("wind_Speed", 3.5).put("radiation", 12.0).put("rainfall", i == 2 ? 6.0 : 0.0);
                if (forecast) {
                    w.put("farm_ID", 1).put("farm_Name", "Home Farm").put("region_ID", Integer.parseInt(req.tail()))
                            .put("region_Name", "Lincoln").put("region_Main", "Nebraska").put("rainfall_Probability", i == 2 ? 70.0 : 10.0);
                } else {
                    w.put("iD_Region", Integer.parseInt(req.tail()));
                }
                out.put(w);
            }
        }
        return new StandInServer.Response(200, out.toString());
    }

    private static StandInServer.Response deviceCards(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray farms = new JSONArray();
        if (subscribed(u)) {
            JSONArray equipment = new JSONArray();
            JSONArray serials = pivots(server, u);
            for (int i = 0; i < serials.length(); i++) {
                JSONObject d = Routes.device(server, serials.getString(i));
                equipment.put(new JSONObject().put("id", 500 + i).put("name", d.getJSONObject("device").optString("kAlias"))
                        .put("typeId", 1).put("type", "Pivot").put("farmName", "Home Farm").put("schedulingUsername", u.getString("username"))
                        .put("equipmentTypeId", 1).put("equipmentName", d.getJSONObject("device").optString("kAlias")).put("fields", new JSONArray()));
            }
            farms.put(new JSONObject().put("id", 1).put("name", "Home Farm").put("equipment", equipment));
        }
        return StandInServer.Response.ok(new JSONObject().put("farms", farms));
    }

    private static StandInServer.Response subscribedList(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        return new StandInServer.Response(200, new JSONArray().toString());
    }

    private static StandInServer.Response equipmentDetails(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        if (subscribed(u)) {
            String[] parts = req.path.split("/");
            int id = Integer.parseInt(parts[parts.length - 2]);
            out.put(new JSONObject().put("equipment_ID", id).put("equipment_Name", "Pivot " + id).put("equipment_Type_ID", 1)
                    .put("equipment_Type", "Pivot").put("region_ID", 1));
        }
        return new StandInServer.Response(200, out.toString());
    }
}
