// Pivot tables under apiPath: speed, endgun, VFD, auxiliary, run tables (programs), water
// allotment / report, pump PLC information. Each device keeps its tables in "tables"; what the app
// sends replaces the stored table, and the next read returns it.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class TableRoutes {
    private TableRoutes() {
    }

    static void register(StandInServer server) throws Exception {
        server.route("apiPath", "getNewAPISpeedTableURL", req -> read(server, req, "speed", req.p("tblnum"), "kPCSpeed"));
        server.route("apiPath", "sendNewAPISpeedTableURL", req -> sendSpeed(server, req));
        server.route("apiPath", "sendNewAPISpeedTableNameURL", req -> name(server, req, "speed", req.p("sel")));
        server.route("apiPath", "getNewAPIEndgunTableURL",
                req -> read(server, req, "endgun", req.p("egnum") + "_" + req.p("tblnum"), "kPCEndgun"));
        server.route("apiPath", "sendNewAPIEndgunTableURL", req -> sendEndgun(server, req));
        server.route("apiPath", "sendNewAPIEndgunTableNameURL",
                req -> name(server, req, "endgun", req.p("egnum") + "_" + req.p("tblnum")));
        server.route("apiPath", "getNewAPIVFDTableURL", req -> read(server, req, "vfd", req.p("tblnum"), "kVFD"));
        server.route("apiPath", "sendNewAPIVFDTableURL", req -> sendRows(server, req, "vfd", req.p("sel"), "kHertz"));
        server.route("apiPath", "getNewAPIAuxTableURL",
                req -> read(server, req, "aux", req.p("auxnum") + "_" + req.p("tblnum"), "kAux"));
        server.route("apiPath", "sendNewAPIAuxTableURL", req -> sendRows(server, req, "aux", req.p("aux") + "_" + req.p("tblnum"), "kValue"));
        server.route("apiPath", "sendNewAPIAuxTableNameURL", req -> name(server, req, "aux", req.p("aux") + "_" + req.p("tblnum")));
        server.route("apiPath", "sendNewAPIPLAuxTableURL", req -> sendRows(server, req, "plaux", req.p("spdir"), "kValue"));
        server.route("apiPath", "getNewAPIRunTableURL", req -> runTables(server, req));
        server.route("apiPath", "runTableSaveAndSend", req -> saveProgram(server, req, true));
        server.route("apiPath", "runTablesSaveTabletoDB", req -> saveProgram(server, req, false));
        server.route("apiPath", "sendDeleteAPIProgramTableURL", req -> deleteProgram(server, req, req.p("tblnum"), false));
        server.route("apiPath", "clearProgram", req -> deleteProgram(server, req, req.json().optString("tblnum"), true));
        server.route("apiPath", "deleteProgram", req -> deleteProgram(server, req, req.json().optString("tblnum"), false));
        server.route("apiPath", "getNewAPIWaterAllotmentURL", req -> stored(server, req, "waterAllotment"));
        server.route("apiPath", "getNewAPIWaterReportURL", req -> waterReport(server, req));
        server.route("apiPath", "getNewAPIPLCInfoURL", req -> stored(server, req, "plcInfo"));
    }

    /** The device's table store of one kind, made on first use. */
    private static JSONObject kind(JSONObject device, String kind) throws Exception {
        JSONObject tables = device.optJSONObject("tables");
        if (tables == null) device.put("tables", tables = new JSONObject());
        JSONObject k = tables.optJSONObject(kind);
        if (k == null) tables.put(kind, k = new JSONObject());
        return k;
    }

    /** A stored table under its wire key; an unknown number answers table number 0 (no table). */
    private static StandInServer.Response read(StandInServer server, StandInServer.Request req, String kind, String id, String key) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject table = kind(c.device, kind).optJSONObject(id);
        if (table == null) table = new JSONObject().put("kTableNumber", 0);
        return StandInServer.Response.ok(new JSONObject().put(server.s(key), server.out(table)));
    }

    /** Speed table: sel, dir, base (+ baserate), tbltry = start,stop,value,... */
    private static StandInServer.Response sendSpeed(StandInServer server, StandInServer.Request req) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        boolean base = "1".equals(req.param("base"));
        JSONObject table = table(kind(c.device, "speed"), req.p("sel"));
        table.put("kDirection", Integer.parseInt(req.p("dir").isEmpty() ? "0" : req.p("dir")));
        table.put("kBase", base ? 1 : 0);
        if (base) table.put("kBaseInches", Double.parseDouble(req.p("baserate")));
        // Pivot Point, Field Commander and Tracker SP (sidType 0, 1, 3) send speeds; the rate-table kinds send rates (kDepth).
        int sid = c.device.optInt("sidType");
        table.put("kTable", rows(req.p("tbltry"), 3, base ? "kBase" : sid == 0 || sid == 1 || sid == 3 ? "kSpeed" : "kDepth"));
        table.put("kTableSize", table.getJSONArray("kTable").length());
        table.put("kTblState", !"0".equals(req.param("send")));
        DeviceRoutes.touch(server, c.device, "Speed table " + req.p("sel"), c.user);
        return Routes.commandOk(server);
    }

    /** Endgun table: eg, tblnum, start0/stop0, start1/stop1, ... */
    private static StandInServer.Response sendEndgun(StandInServer server, StandInServer.Request req) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject table = table(kind(c.device, "endgun"), req.p("eg") + "_" + req.p("tblnum"));
        table.put("kEndgunNumber", Integer.parseInt(req.p("eg").isEmpty() ? "1" : req.p("eg")));
        table.put("kHasEndgun", true);
        table.put("kTable", startStopRows(req, new JSONArray()));
        DeviceRoutes.touch(server, c.device, "Endgun table " + req.p("tblnum"), c.user);
        return Routes.commandOk(server);
    }

    /** VFD / auxiliary tables: rows of start, stop, value in tbltry (or send). */
    private static StandInServer.Response sendRows(StandInServer server, StandInServer.Request req, String kind, String id, String valueKey) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject table = table(kind(c.device, kind), id);
        String tbl = req.param("tbltry") != null ? req.p("tbltry") : req.p("send");
        // Aux relay tables come as start0/stop0, start1/stop1, ... (as endgun tables do).
        table.put("kTable", startStopRows(req, rows(tbl, 3, valueKey)));
        JSONObject sent = new JSONObject();
        for (String k : StandInServer.keys(req.query)) {
            if (!k.equals(server.s("kToken"))) sent.put(k, req.query.get(k));
        }
        table.put("sent", sent);
        DeviceRoutes.touch(server, c.device, "Table " + id, c.user);
        return Routes.commandOk(server);
    }

    /** Appends the request's start0/stop0, start1/stop1, ... pairs to rows. */
    private static JSONArray startStopRows(StandInServer.Request req, JSONArray rows) throws Exception {
        for (int i = 0; req.param("start" + i) != null; i++) {
            rows.put(new JSONObject().put("kStartPrefix", Double.parseDouble(req.p("start" + i)))
                    .put("kStopPrefix", Double.parseDouble(req.p("stop" + i))));
        }
        return rows;
    }

    private static StandInServer.Response name(StandInServer server, StandInServer.Request req, String kind, String id) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        String name = new String(Base64.getMimeDecoder().decode(req.p("name")), StandardCharsets.UTF_8);
        table(kind(c.device, kind), id).put("kName", name);
        return Routes.commandOk(server);
    }

    private static JSONObject table(JSONObject kind, String id) throws Exception {
        JSONObject t = kind.optJSONObject(id);
        if (t == null) {
            String n = id.contains("_") ? id.substring(id.indexOf('_') + 1) : id;
            kind.put(id, t = new JSONObject().put("kTableNumber", Integer.parseInt(n.isEmpty() ? "1" : n)));
        }
        return t;
    }

    private static JSONArray rows(String csv, int width, String valueKey) throws Exception {
        JSONArray rows = new JSONArray();
        String[] v = csv.isEmpty() ? new String[0] : csv.split(",");
        for (int i = 0; i + width - 1 < v.length; i += width) {
            rows.put(new JSONObject().put("kStartPrefix", Double.parseDouble(v[i])).put("kStopPrefix", Double.parseDouble(v[i + 1]))
                    .put(valueKey, Double.parseDouble(v[i + 2])));
        }
        return rows;
    }

    /** The run tables (programs): {kRunTableList:{kRunTables:[{kTblId, kSteps, kIsPersistent}]}}. */
    private static StandInServer.Response runTables(StandInServer server, StandInServer.Request req) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject programs = kind(c.device, "programs");
        JSONArray list = new JSONArray();
        for (String id : StandInServer.keys(programs)) list.put(programs.get(id));
        return StandInServer.Response.ok(new JSONObject().put(server.s("kRunTableList"),
                server.out(new JSONObject().put("kRunTables", list))));
    }

    /** A program sent as a JSON body (serial, go_table, RunTables, isPersistant, ...); saved, and run when asked. */
    private static StandInServer.Response saveProgram(StandInServer server, StandInServer.Request req, boolean send) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject body = req.json();
        String id = body.optString("go_table", body.optString("tblnum", "1"));
        kind(c.device, "programs").put(id, new JSONObject().put("kTblId", Integer.parseInt(id))
                .put("kSteps", steps(body.optJSONArray("RunTables")))
                .put("kIsPersistent", body.optInt("isPersistant", 0)).put("sent", body));
        if (send) {
            // Started (sendstart 1): the reading tells a program on, and the program is the active command.
            if (body.optInt("sendstart") == 1) DeviceRoutes.reading(c.device).put("kProgramRunning", "on").put("kActiveCmds", new JSONArray()
                    .put(new JSONObject().put("kCommandPrefix", "Program " + id).put("kCommandId", Routes.nextId(server)).put("kTblNumber", Integer.parseInt(id))));
            DeviceRoutes.touch(server, c.device, "Program " + id, c.user);
        }
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess"))
                .put(server.s("kError"), new JSONObject().put(server.s("kCode"), 0)));
    }

    /** The sent steps (cmd_sel, endlocdur, startangle, dc, sp_sel, eg_sel, eg2_sel or rctlpmp_sel) as a program's steps. */
    private static JSONArray steps(JSONArray sent) throws Exception {
        JSONArray steps = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            int cmd = s.optInt("cmd_sel");
            JSONObject step = new JSONObject().put("kConditional", cmd).put("kStepsAngle", s.optDouble("endlocdur", 0))
                    .put("kStartAngle", s.optInt("startangle")).put("kStepsSpeedValue", s.optInt("sp_sel"))
                    .put("kStepsEgValue", s.optInt("eg_sel")).put("kStepsEg2Value", s.optInt("eg2_sel"))
                    .put("kStepsRemotepumpValue", s.optInt("rctlpmp_sel"));
            if (s.has("dc") && cmd == 5) step.put("kStepsDelay", s.optInt("dc"));
            else if (s.has("dc")) step.put("kStepsSpeedPercent", s.optDouble("dc"));
            steps.put(step);
        }
        return steps;
    }

    /** Deletes (or clears the steps of) a program; also the DELETE of programtable/delete. */
    private static StandInServer.Response deleteProgram(StandInServer server, StandInServer.Request req, String id, boolean clear) throws Exception {
        String serial = req.param("serial") != null ? req.param("serial") : req.json().optString("serial");
        JSONObject user = Routes.user(server, req);
        JSONObject device = Routes.device(server, serial);
        if (user == null) return Routes.status(server, false, "Invalid token");
        if (!Routes.canSee(user, device)) return Routes.status(server, false, "Device unavailable");
        JSONObject programs = kind(device, "programs");
        if (clear && programs.has(id)) programs.getJSONObject(id).put("kSteps", new JSONArray());
        else programs.remove(id);
        return Routes.status(server, true, clear ? "Program cleared" : "Program deleted");
    }

    /** Stored answers read as they are (water allotment, water report, PLC info). */
    /**
     * A crop link's water report, {status, kFlowTotal: {input: gallons}}: for each flow meter of its configuration,
     * the gallons its stored flow readings add up to (each reading's gallons per minute until the next reading) from
     * the meter's year start ("MM/dd" kYearStart, else January 1, in the device's zone) to its last reading.
     */
    private static StandInServer.Response waterReport(StandInServer server, StandInServer.Request req) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject config = DeviceRoutes.state(c.device).optJSONObject("kConfig");
        JSONObject digitals = config == null ? null : config.optJSONObject("kDigitals");
        JSONArray history = c.device.optJSONArray("history");
        JSONObject totals = new JSONObject();
        for (String n : digitals == null ? new java.util.ArrayList<String>() : StandInServer.keys(digitals)) {
            JSONObject flow = digitals.optJSONObject(n) == null ? null : digitals.getJSONObject(n).optJSONObject("kFlow");
            if (flow == null) continue;
            long from = yearStart(c.device, flow.optString("kYearStart"));
            double gallons = 0;
            for (int i = 1; history != null && i < history.length(); i++) {
                JSONObject before = history.getJSONObject(i - 1);
                long start = Math.max(before.getLong("t"), from), end = history.getJSONObject(i).getLong("t");
                JSONObject gpm = before.optJSONObject("flow");
                if (end > start && gpm != null) gallons += gpm.optDouble(n, 0) * (end - start) / 60.0;
            }
            totals.put(n, String.valueOf(Math.round(gallons)));
        }
        return StandInServer.Response.ok(server.out(new JSONObject().put("status", "success").put("kFlowTotal", totals)));
    }

    /** The last start of a year that begins on "MM/dd" (January 1 when none), in unix seconds of the device's zone. */
    private static long yearStart(JSONObject device, String monthDay) {
        java.util.Calendar now = java.util.Calendar.getInstance(Routes.zone(device));
        java.util.Calendar start = (java.util.Calendar) now.clone();
        start.clear();
        String[] md = monthDay.matches("\\d{1,2}/\\d{1,2}") ? monthDay.split("/") : new String[] {"1", "1"};
        start.set(now.get(java.util.Calendar.YEAR), Integer.parseInt(md[0]) - 1, Integer.parseInt(md[1]));
        if (start.after(now)) start.add(java.util.Calendar.YEAR, -1);
        return start.getTimeInMillis() / 1000;
    }

    private static StandInServer.Response stored(StandInServer server, StandInServer.Request req, String what) throws Exception {
        DeviceRoutes.Call c = DeviceRoutes.open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject v = c.device.optJSONObject(what);
        return StandInServer.Response.ok(server.out(v == null ? new JSONObject() : v));
    }
}
