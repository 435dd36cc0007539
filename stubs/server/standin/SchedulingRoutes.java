// Forecast & Plan (feature id 1): the user's features and engagement, the FC plan configuration,
// and the scheduling data (weather, device cards, soil moisture, root zone, field decisions), all
// from the user's "scheduling" unit in data.json (its region's weather and its equipment's fields).
// Nobody is subscribed (the seed's subscribedFeatures are empty and no request path adds one; only a
// test's own helper does); the scheduling data of an unsubscribed user is empty. A "contact me" /
// "see how it works" request only records engagement.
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
        server.routeAt("v365scheduling", "SoilMoistureFCByField/*", req -> soilMoistureForecast(server, req));
        server.routeAt("v365scheduling", "SoilMoistureByEquipment/*", req -> probeReadings(server, req));
        server.routeAt("v365scheduling", "FieldRootZoneByField/*", req -> rootZone(server, req));
        server.routeAt("v365scheduling", "FieldDecisionByEquipment/*", req -> fieldDecisions(server, req));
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

    /** The user's scheduling equipment (data.json "scheduling"); empty unless subscribed. */
    private static JSONArray equipment(JSONObject user) throws Exception {
        JSONObject s = user.optJSONObject("scheduling");
        return s == null || !subscribed(user) ? new JSONArray() : s.getJSONArray("equipment");
    }

    private static JSONObject equipmentWithId(JSONObject user, int id) throws Exception {
        JSONArray all = equipment(user);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    private static JSONObject fieldWithId(JSONObject user, int id) throws Exception {
        JSONArray all = equipment(user);
        for (int i = 0; i < all.length(); i++) {
            JSONArray fields = all.getJSONObject(i).getJSONArray("fields");
            for (int j = 0; j < fields.length(); j++) if (fields.getJSONObject(j).getInt("id") == id) return fields.getJSONObject(j);
        }
        return null;
    }

    /** Today plus the given days, in the service's date-time form. */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    private static String alias(StandInServer server, JSONObject equipment) throws Exception {
        return Routes.device(server, equipment.getString("serial")).getJSONObject("device").optString("kAlias");
    }

    private static StandInServer.Response fcPlans(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONArray all = equipment(u);
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            String serial = e.getString("serial");
            out.put(new JSONObject().put("forecast_And_Plan_Configuration_Id", 100 + i).put("uid", Integer.parseInt(u.getString("uid")))
                    .put("scheduling_Username", u.getString("username")).put("integration_Device_Id", serial)
                    .put("equipment_Name", alias(server, e)).put("rtuid", serial)
                    .put("irrigation_Integration", "true").put("scheduling_Equipment_Id", e.getInt("id"))
                    .put("scheduling_Farm_Name", e.getString("farmName")).put("scheduling_Farm_Id", e.getInt("farmId")).put("serial_Id", serial)
                    .put("vri_Field_Name", "").put("vri_Field_Id", "").put("created_By", Integer.parseInt(u.getString("uid")))
                    .put("created_Date", "2026-01-01T00:00:00").put("modified_By", Integer.parseInt(u.getString("uid")))
                    .put("modified_Date", "2026-01-01T00:00:00").put("is_Active", 1));
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** The region's weather, day 0 being today; the forecast carries the farm and region too. */
    private static StandInServer.Response weather(StandInServer server, StandInServer.Request req, boolean forecast) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONObject s = u.optJSONObject("scheduling");
        int regionId = Integer.parseInt(req.tail());
        if (subscribed(u) && s != null && s.getJSONObject("region").getInt("id") == regionId) {
            JSONObject region = s.getJSONObject("region");
            JSONArray days = s.getJSONArray("weather");
            for (int i = 0; i < (forecast ? days.length() : 1); i++) {
                JSONObject w = new JSONObject(days.getJSONObject(i).toString()).put("date", day(i));
                if (forecast) {
                    JSONObject e = s.getJSONArray("equipment").getJSONObject(0);
                    w.put("farm_ID", e.getInt("farmId")).put("farm_Name", e.getString("farmName")).put("region_ID", regionId)
                            .put("region_Name", region.getString("name")).put("region_Main", region.getString("main"));
                } else {
                    w.remove("rainfall_Probability");
                    w.put("iD_Region", regionId);
                }
                out.put(w);
            }
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** The cards of the equipment the app asked for (equipmentsByUserArray), grouped by farm. */
    private static StandInServer.Response deviceCards(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray asked = req.json().optJSONArray("equipmentsByUserArray");
        JSONArray farms = new JSONArray();
        JSONObject farm = null;
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject e = equipmentWithId(u, asked.getJSONObject(i).optInt("equipmentId"));
            if (e == null) continue;
            JSONArray fields = new JSONArray();
            JSONArray fs = e.getJSONArray("fields");
            for (int j = 0; j < fs.length(); j++) {
                JSONObject f = fs.getJSONObject(j);
                JSONArray forecast = new JSONArray();
                JSONArray sm = f.getJSONArray("soilMoistureForecast");
                for (int d = 0; d < sm.length(); d++) {
                    JSONObject m = sm.getJSONObject(d);
                    forecast.put(new JSONObject().put("forecastDateTime", day(d)).put("forecastDateTimeString", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + d * 86_400_000L)))
                            .put("color", f.getInt("color")).put("colorHexCode", f.getString("colorHexCode")).put("fcPercentage", m.getDouble("fc"))
                            .put("irrigationDepth", m.getDouble("irrigationDepth")).put("degreesDays", 0.0).put("degreesDaysAccumulated", 0.0)
                            .put("duration", 0.0).put("speed", 0.0).put("rainFall", String.valueOf(u.getJSONObject("scheduling").getJSONArray("weather")
                                    .getJSONObject(Math.min(d, 4)).getDouble("rainfall"))).put("rainFallPerc", "").put("eto", 0.0).put("rainFallDto", ""));
                }
                JSONArray c = f.getJSONArray("center");
                fields.put(new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name")).put("foreCast", forecast)
                        .put("latLongCoordinates", f.getString("coordinates")).put("xyCoordinates", "").put("color", f.getInt("color"))
                        .put("colorHexCode", f.getString("colorHexCode")).put("fieldCenterLatitude", c.getDouble(0)).put("fieldCenterLongitude", c.getDouble(1)));
            }
            if (farm == null) farms.put(farm = new JSONObject().put("id", e.getInt("farmId")).put("name", e.getString("farmName")).put("equipment", new JSONArray()));
            farm.getJSONArray("equipment").put(new JSONObject().put("id", e.getInt("id")).put("name", alias(server, e))
                    .put("typeId", e.getInt("typeId")).put("type", e.getString("type")).put("farmName", e.getString("farmName"))
                    .put("schedulingUsername", u.getString("username")).put("equipmentTypeId", e.getInt("typeId"))
                    .put("equipmentName", alias(server, e)).put("fields", fields));
        }
        return StandInServer.Response.ok(new JSONObject().put("farms", farms));
    }

    /** SoilMoistureFCByField/{fieldId}: the field's soil-moisture forecast, day 0 being today. */
    private static StandInServer.Response soilMoistureForecast(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONObject f = fieldWithId(u, Integer.parseInt(req.tail()));
        JSONArray sm = f == null ? new JSONArray() : f.getJSONArray("soilMoistureForecast");
        for (int d = 0; d < sm.length(); d++) {
            JSONObject m = sm.getJSONObject(d);
            out.put(new JSONObject().put("date", day(d)).put("irrigation", m.getDouble("irrigation")).put("deficit", m.getDouble("deficit"))
                    .put("irrigationDepth", m.getDouble("irrigationDepth")).put("minimumIrrigationDepth", 0.0).put("irrigationTime", 0.0)
                    .put("irrigationExcess", 0.0).put("totalExcess", 0.0));
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** SoilMoistureByEquipment/{equipmentId}/{typeId}/{start}/{end}: the probe's daily readings in the window. */
    private static StandInServer.Response probeReadings(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        String[] parts = req.path.split("/");
        JSONObject e = equipmentWithId(u, Integer.parseInt(parts[parts.length - 4]));
        String start = parts[parts.length - 2];
        String end = parts[parts.length - 1];
        JSONArray out = new JSONArray();
        JSONArray probe = e == null ? new JSONArray() : e.getJSONArray("fields").getJSONObject(0).getJSONArray("probe");
        for (int d = probe.length() - 1; d >= 0; d--) {
            String date = day(-d).substring(0, 10);
            if (date.compareTo(start) < 0 || date.compareTo(end) > 0) continue;
            JSONObject r = new JSONObject().put("equipment_ID", e.getInt("id")).put("equipment_Type_ID", e.getInt("typeId"))
                    .put("reading_Date", date + "T00:00:00").put("reading_Time", "06:00:00");
            JSONArray sensors = probe.getJSONArray(d);
            for (int n = 0; n < sensors.length(); n++) {
                r.put("sensor_" + (n + 1) + "_Soil_Moisture", sensors.getDouble(n)).put("sensor_" + (n + 1) + "_Temperature", 12.0)
                        .put("sensor_" + (n + 1) + "_Electrical_Conductivity", 0.3);
            }
            out.put(r);
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** FieldRootZoneByField/{fieldId}: the field's layers [color, thickness, depth, moisture]. */
    private static StandInServer.Response rootZone(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        JSONObject f = fieldWithId(u, Integer.parseInt(req.tail()));
        if (f != null) {
            JSONArray layers = f.getJSONArray("rootZone");
            JSONObject z = new JSONObject().put("field_ID", f.getInt("id")).put("field_Name", f.getString("name"))
                    .put("number_of_Layers", layers.length()).put("root_Depth", f.getDouble("rootDepth") / 1000);
            double total = 0;
            for (int n = 1; n <= 12; n++) {
                JSONArray l = n <= layers.length() ? layers.getJSONArray(n - 1) : new JSONArray("[0, 0, 0, 0]");
                z.put("layer_" + n + "_Color", l.getInt(0)).put("layer_" + n + "_Thickness", l.getDouble(1))
                        .put("layer_" + n + "_Depth", l.getDouble(2)).put("layer_" + n + "_Moisture", l.getDouble(3));
                total += l.getDouble(1);
            }
            out.put(z.put("total_Depth", total));
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** FieldDecisionByEquipment/{equipmentId}/{type}: today's decision for each field of the equipment. */
    private static StandInServer.Response fieldDecisions(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        String[] parts = req.path.split("/");
        JSONObject e = equipmentWithId(u, Integer.parseInt(parts[parts.length - 2]));
        JSONArray out = new JSONArray();
        JSONArray fs = e == null ? new JSONArray() : e.getJSONArray("fields");
        for (int j = 0; j < fs.length(); j++) {
            JSONObject f = fs.getJSONObject(j);
            JSONObject t = f.getJSONObject("totals");
            JSONObject today = f.getJSONArray("soilMoistureForecast").getJSONObject(0);
            out.put(new JSONObject().put("farm_ID", e.getInt("farmId")).put("farm_Name", e.getString("farmName")).put("field_ID", f.getInt("id"))
                    .put("field_Name", f.getString("name")).put("color", f.getInt("color")).put("date", day(0)).put("area", f.getDouble("area"))
                    .put("day", 0.0).put("days_To_Stress", f.getDouble("daysToStress")).put("allowable_Depletion", f.getDouble("allowableDepletion"))
                    .put("fC_Percentage", today.getDouble("fc")).put("root_Depth", f.getDouble("rootDepth"))
                    .put("irrigation_Depth", today.getDouble("irrigationDepth")).put("last_7_Days_Irrigation", t.getDouble("irrigation"))
                    .put("last_7_Days_Rainfall", t.getDouble("rainfall")).put("next_7_Days_ETc_Maintain", t.getDouble("etc"))
                    .put("next_7_Days_ETc_Soil", t.getDouble("etc")).put("stress_Index", f.getDouble("stressIndex"))
                    .put("equipment_ID", e.getInt("id")).put("equipment_Name", alias(server, e)).put("equipment_Type_ID", e.getInt("typeId"))
                    .put("equipment_Type", e.getString("type")).put("integration", "Irrigation").put("device_ID", e.getInt("id"))
                    .put("device_Name", alias(server, e)).put("device_Type", e.getString("type")).put("rtuid", e.getString("serial"))
                    .put("probe_ID", e.getInt("id")).put("total_Irrigation", t.getDouble("irrigation")).put("total_Rainfall", t.getDouble("rainfall"))
                    .put("total_Effective_Irrigation_MM", t.getDouble("effectiveMM")).put("total_Effective_Irrigation_PERC", t.getDouble("effectivePerc"))
                    .put("total_ETp", t.getDouble("etp")).put("total_ETc", t.getDouble("etc")));
        }
        return new StandInServer.Response(200, out.toString());
    }

    /** RootZoneEquipmentDetailsByEquipment/{equipmentId}/{type}: the equipment and its weather region. */
    private static StandInServer.Response equipmentDetails(StandInServer server, StandInServer.Request req) throws Exception {
        JSONObject u = Routes.user(server, req);
        if (u == null) return Routes.unauthorized(server);
        JSONArray out = new JSONArray();
        String[] parts = req.path.split("/");
        JSONObject e = equipmentWithId(u, Integer.parseInt(parts[parts.length - 2]));
        if (e != null) {
            out.put(new JSONObject().put("equipment_ID", e.getInt("id")).put("equipment_Name", alias(server, e)).put("equipment_Type_ID", e.getInt("typeId"))
                    .put("equipment_Type", e.getString("type")).put("region_ID", u.getJSONObject("scheduling").getJSONObject("region").getInt("id")));
        }
        return new StandInServer.Response(200, out.toString());
    }
}
