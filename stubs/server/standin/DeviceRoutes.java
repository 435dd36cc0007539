// Device calls under apiPath: last reading (the poll), commands (immediate, timed, load control,
// reading request), notes, field information, main configuration, device card, graph data and
// defaults, readings list, machine-diagnostics details. Answers come from the device's state in
// data.json ("devices"), which the commands change.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(StandInServer server) throws Exception {
        server.route("apiPath", "getNewAPILastReadingURL", req -> lastReading(server, req));
        // PolledRefresh sends the same path through Retrofit as a relative @Url; its leading "/"
        // resolves against the host, so it arrives without apiPath's own path.
        server.routeUrl(server.s("getNewAPILastReadingURL"), req -> lastReading(server, req));
        server.route("apiPath", "getMDDeviceDetails", req -> mdDetails(server, req));
        server.route("apiPath", "sendNewAPICommandURL", req -> command(server, req));
        server.route("apiPath", "sendNewAPINoteURL", req -> note(server, req, false));
        server.route("apiPath", "sendNewAPIEditNoteURL", req -> note(server, req, true));
        server.route("apiPath", "sendNewAPIDeleteNoteURL", req -> deleteNote(server, req));
        server.route("apiPath", "sendNewAPISaveFieldInfoURL", req -> saveFieldInfo(server, req));
        server.route("apiPath", "sendNewAPIDeleteFieldDescriptionURL", req -> deleteFieldInfo(server, req));
        server.route("apiPath", "sendNewAPIMainConfigURL", req -> mainConfig(server, req));
        server.route("apiPath", "SetDeviceCardConfig", req -> deviceCard(server, req));
        server.route("apiPath", "getNewAPIGraphDataURL", req -> graphData(server, req));
        server.route("apiPath", "getNewAPISolarGraphDataURL", req -> {
            req.query.put("serial", req.p("deviceid"));
            return graphData(server, req);
        });
        server.route("apiPath", "sendNewAPIGraphDefaultsURL", req -> graphDefaults(server, req));
        server.route("apiPath", "getReadingsData", req -> readings(server, req));
    }

    /** The device a device call names (?serial=), checked against the token; else the error answer. */
    static final class Call {
        JSONObject user;
        JSONObject device;
        StandInServer.Response refusal;
    }

    static Call open(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = new Call();
        c.user = Routes.user(server, req);
        // A solar unit is asked for with serial 0 and its solar id.
        if ("0".equals(req.param("serial")) && req.param(server.s("kSolarId")) != null) {
            req.query.put("serial", req.p(server.s("kSolarId")));
        }
        if (c.user == null) {
            c.refusal = Routes.deviceError(server, 7, "Invalid token");
            return c;
        }
        c.device = Routes.device(server, req.param("serial"));
        if (!Routes.canSee(c.user, c.device)) {
            c.refusal = Routes.deviceError(server, 8, "Device unavailable");
        }
        return c;
    }

    static JSONObject state(JSONObject device) throws Exception {
        return device.getJSONObject("device");
    }

    static JSONObject reading(JSONObject device) throws Exception {
        return state(device).getJSONArray("kReading").getJSONObject(0);
    }

    /** A reading's flow meters: digital input number to its gallons per minute (none: empty). */
    static JSONObject flows(JSONObject reading) throws Exception {
        JSONObject flows = new JSONObject();
        JSONObject digitals = reading.optJSONObject("kDigitals");
        for (String n : digitals == null ? new java.util.ArrayList<String>() : StandInServer.keys(digitals)) {
            JSONObject value = digitals.getJSONObject(n).optJSONObject("kSensorValue");
            if (value != null && value.has("kGallonsPerMin")) flows.put(n, value.getDouble("kGallonsPerMin"));
        }
        return flows;
    }

    /** The last-reading answer: {device:{…}} with the shares when the asker owns the device. */
    static JSONObject lastReadingJson(StandInServer server, JSONObject user, JSONObject device) throws Exception {
        JSONObject d = new JSONObject(state(device).toString());
        // A pivot's stored speed, endgun and VFD tables come as the device's table lists (TableRoutes keeps them).
        JSONObject tables = device.optJSONObject("tables");
        for (String[] kind : new String[][] {{"speed", "kSpeed"}, {"endgun", "kPCEndgun"}, {"vfd", "kVFD"}}) {
            JSONObject stored = tables == null ? null : tables.optJSONObject(kind[0]);
            for (String id : stored == null ? new java.util.ArrayList<String>() : StandInServer.keys(stored)) d.append(kind[1], stored.get(id));
        }
        // An endgun's active selection comes last for that endgun, so it is the one the app keeps as active.
        for (int n = 1; n <= 4; n++) {
            if (!d.has("activeEndgun" + n)) continue;
            int t = d.getInt("activeEndgun" + n);
            d.remove("activeEndgun" + n);
            JSONObject stored = tables == null || tables.optJSONObject("endgun") == null ? null : tables.getJSONObject("endgun").optJSONObject(n + "_" + t);
            d.append("kPCEndgun", stored != null ? stored : new JSONObject().put("kEndgunNumber", n).put("kHasEndgun", true).put("kTableNumber", t));
        }
        // So do its aux relay tables (aux id "relay_table"), each with its relay number.
        JSONObject aux = tables == null ? null : tables.optJSONObject("aux");
        for (String id : aux == null ? new java.util.ArrayList<String>() : StandInServer.keys(aux)) {
            d.append("kAux", new JSONObject(aux.get(id).toString()).put("kAuxNumber", Integer.parseInt(id.split("_")[0])));
        }
        // A unit with flow meters: the years its meters' year start may take, "0" (recurring, which the app leaves out)
        // first, then this year and the last (a year start not yet reached this year lies in the last).
        if (d.optJSONObject("kConfig") != null && d.getJSONObject("kConfig").has("kDigitals")) {
            int year = Calendar.getInstance(Routes.zone(device)).get(Calendar.YEAR);
            d.put("KConfigYearLists", new JSONArray().put("0").put(String.valueOf(year)).put(String.valueOf(year - 1)));
        }
        if (device.getString("owner").equalsIgnoreCase(user.getString("username"))) {
            d.put("kSharedWith", sharedWith(server, device));
        }
        // The device card: the items it can show (with their current values) and those chosen.
        JSONObject card = device.optJSONObject("card");
        if (card != null) {
            JSONObject r = reading(device);
            JSONArray available = new JSONArray();
            JSONArray items = card.getJSONArray("available");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                available.put(new JSONObject().put("type", item.getString("type")).put("label", item.getString("label"))
                        .put("value", String.valueOf(r.opt(item.getString("reading")) == null ? "" : r.opt(item.getString("reading")))));
            }
            JSONArray chosen = new JSONArray();
            JSONArray types = card.optJSONArray("selected") != null ? card.getJSONArray("selected") : card.getJSONArray("defaults");
            for (int t = 0; t < types.length(); t++) {
                for (int i = 0; i < available.length(); i++) {
                    if (available.getJSONObject(i).getString("type").equals(types.getString(t))) chosen.put(available.getJSONObject(i));
                }
            }
            d.put("kDeviceCard", new JSONObject().put(card.optJSONArray("selected") != null ? "kSelectedItems" : "kDefaultItems", chosen)
                    .put("kAvailableItems", available));
        }
        // What a shared user may do follows the share's control code (255 full, 254 no
        // configuration, 50 notes and speed, 1 notes only, 0 none).
        int control = Routes.control(user, device);
        JSONObject abilities = d.optJSONObject("kCommandAbilities");
        if (abilities != null && control < 255) {
            if (control == 0) {
                d.remove("kCommandAbilities");
            } else if (control == 254) {
                abilities.remove("kConfig");
            } else {
                JSONObject kept = new JSONObject().put("kNotes", 1);
                if (control >= 50 && abilities.has("kSpeed")) kept.put("kSpeed", abilities.get("kSpeed"));
                d.put("kCommandAbilities", kept);
            }
        }
        return new JSONObject().put(server.s("kDevice"), server.out(d));
    }

    /** The shares of a device as DeviceSharedWithUser (literal Gson names). */
    static JSONArray sharedWith(StandInServer server, JSONObject device) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray shares = device.optJSONArray("sharedWith");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            JSONObject s = shares.getJSONObject(i);
            JSONObject u = server.userNamed(s.getString("username"));
            out.put(new JSONObject().put("control", Routes.controlName(s.getInt("control")))
                    .put("control_code", String.valueOf(s.getInt("control")))
                    .put("shared_with_username", s.getString("username"))
                    .put("shared_with_id", u == null ? "" : u.getString("uid"))
                    .put("shared_by", device.getString("owner"))
                    .put("first_name", u == null ? "" : u.optString("first_name"))
                    .put("last_name", u == null ? "" : u.optString("last_name")));
        }
        return out;
    }

    private static StandInServer.Response lastReading(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        return StandInServer.Response.ok(lastReadingJson(server, c.user, c.device));
    }

    /** Machine-diagnostics details: status plus the device's stored details. */
    private static StandInServer.Response mdDetails(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject md = new JSONObject(c.device.optJSONObject("mdDetails") == null ? "{}"
                : c.device.getJSONObject("mdDetails").toString());
        md.put(server.s("kstatus"), server.s("kSuccess"));
        return StandInServer.Response.ok(server.out(md));
    }

    /** Marks a new reading: time stamps now, the last commands list and the graph history. */
    static void touch(StandInServer server, JSONObject device, String commandText, JSONObject user) throws Exception {
        Date now = new Date();
        JSONObject r = reading(device);
        r.put("kDate", Routes.stamp(device, now));
        r.put("kTime", String.valueOf(now.getTime() / 1000));
        if (commandText != null) {
            JSONArray last = state(device).optJSONArray("kLastCmds");
            if (last == null) state(device).put("kLastCmds", last = new JSONArray());
            JSONObject cmd = new JSONObject().put("kCommandPrefix", commandText).put("kCommandId", Routes.nextId(server))
                    .put("kTime", Routes.stamp(device, now)).put("kAck", server.data.getJSONObject("wire").getString("ackDone"))
                    .put("kSender", user.getString("username"));
            JSONArray newer = new JSONArray().put(cmd);
            for (int i = 0; i < last.length() && i < 4; i++) newer.put(last.get(i));
            state(device).put("kLastCmds", newer);
        }
        JSONArray history = device.optJSONArray("history");
        if (history == null) device.put("history", history = new JSONArray());
        history.put(new JSONObject().put("t", now.getTime() / 1000).put("batt", r.optDouble("kBatt", 0))
                .put("sig", r.optInt("kSignal", 0)).put("angle", r.optDouble("kAngle", 0)).put("flow", flows(r)));
        SignalRHub.deviceChanged(server, device.getString("serial"), commandText != null);
    }

    private static StandInServer.Response command(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject wire = server.data.getJSONObject("wire");
        JSONObject r = reading(c.device);
        JSONObject st = state(c.device);
        StringBuilder text = new StringBuilder();
        int control = Routes.control(c.user, c.device);
        boolean speedOnly = req.param(server.s("kPCSpeed")) != null || req.param(server.s("kPCDutyCycle")) != null;
        if (control < 50 || (control < 254 && !speedOnly && req.param("request") == null)) {
            return Routes.deviceError(server, 4, "This user may not command the device");
        }

        if (req.param("request") != null) {
            text.append("Reading request");
        }
        if (req.param("start_timing") != null || req.param("stop_timing") != null) {
            timedCommand(server, req, c.device);
            text.append(req.param("start") != null ? "Timed start" : "Timed stop");
        }
        // time_id with time_days: the weekday taken off a recurring command (the others stay); one left with no day is dropped.
        if (req.param("time_id") != null) {
            JSONArray timed = st.optJSONArray("kTimedCmds");
            for (int i = timed == null ? -1 : timed.length() - 1; i >= 0; i--) {
                JSONObject t = timed.getJSONObject(i);
                if (!String.valueOf(t.optInt("kId")).equals(req.p("time_id"))) continue;
                t.put("kDays", t.optInt("kDays") & ~Integer.parseInt(req.p("time_days")));
                if (t.getInt("kDays") == 0) timed.remove(i);
            }
            text.append("Timed command changed");
        }
        if (req.param("lc") != null) {
            loadControl(server, req, c.device, c.user);
            text.append("Load control");
        }
        // Load-control settings (auto restart, ignore timed commands, auto stop, restart waits for pressure) =1/0 are kept in kLoadControlPrefix.
        for (String key : new String[] {"kLoadControlAutoRestart", "kLoadControlIgnoreTimedCmds", "kLoadControlAutoStop", "kLoadControlRestartWFP"}) {
            if (req.param(server.s(key)) == null) continue;
            if (st.optJSONObject("kLoadControlPrefix") == null) st.put("kLoadControlPrefix", new JSONObject());
            st.getJSONObject("kLoadControlPrefix").put(key, "1".equals(req.param(server.s(key))));
            text.append(" Load control setting");
        }
        // A timed start or stop (start_timing/stop_timing) is only scheduled, not carried out now.
        boolean timing = req.param("start_timing") != null || req.param("stop_timing") != null;
        if (!timing && "1".equals(req.param(server.s("kPCStop")))) {
            r.put("kPower", wire.getString("powerOff"));
            if (r.has("kDir")) {
                if (!wire.getString("dirIdle").equals(r.optString("kDir"))) r.put("kLastDir", r.optString("kDir"));
                r.put("kDir", wire.getString("dirIdle"));
                r.put("kWater", "OFF");
            }
            text.append("Stop");
        }
        String dir = req.param(server.s("kPCDirection"));
        if (dir != null && wire.getJSONObject("dirByInt").has(dir)) {
            r.put("kDir", wire.getJSONObject("dirByInt").getString(dir));
            r.put("kLastDir", r.getString("kDir"));
            text.append(text.length() > 0 ? " " : "").append("Direction ").append(r.getString("kDir"));
        }
        if (!timing && "1".equals(req.param(server.s("kPCStart")))) {
            r.put("kPower", wire.getString("powerOn"));
            if (r.has("kDir") && wire.getString("dirIdle").equals(r.optString("kDir"))) {
                String last = r.optString("kLastDir");
                r.put("kDir", last.isEmpty() || last.equals(wire.getString("dirIdle")) ? wire.getString("dirFwd") : last);
            }
            text.insert(0, "Start ");
        }
        pumpController(server, req, r);
        String pump = req.param(server.s("kPCPumpState"));
        if (pump != null) {
            r.put("kWater", "1".equals(pump) ? "ON" : "OFF");
            text.append(" Water ").append(r.getString("kWater"));
        }
        String duty = req.param(server.s("kPCDutyCycle"));
        if (duty == null) duty = req.param(server.s("kLinearDutyCycle"));
        if (duty != null) {
            // The depth follows the speed as the app reckons it: the full-speed depth (the panel's, else the one the reading's
            // depth gives at its speed) over the speed's share of full speed. A panel's readings (Tracker SP, Commander VP)
            // give the depth as kDepth too.
            JSONObject panel = st.optJSONObject("kPanelCfg");
            double speed = Double.parseDouble(duty);
            double full = panel != null && panel.has("kTrackerSPMinRate") ? panel.getDouble("kTrackerSPMinRate")
                    : r.optDouble("kAcreInches", 0) * r.optDouble("kSpeed", 0) / 100;
            if (full > 0 && speed > 0) {
                r.put("kAcreInches", full * 100 / speed);
                if (panel != null) r.put("kDepth", full * 100 / speed);
            }
            r.put("kSpeed", speed);
            text.append(" Speed ").append(duty);
        }
        String table = req.param(server.s("kPCSpeed"));
        if (table != null) st.put("activeSpeedTable", table);
        String depth = req.param(server.s("kPCAppDepth"));
        if (depth != null) {
            r.put("kAcreInches", Double.parseDouble(depth));
            text.append(" Depth ").append(depth);
        }
        for (int n = 1; n <= 4; n++) {
            String eg = req.param(server.s(n == 1 ? "kPCEndgun" : "kPCEndgun" + n));
            if (eg != null) {
                // The active selection: 4 always on, 5 always off, else a table number (the stand-in keeps a table's gun off).
                st.put("activeEndgun" + n, Integer.parseInt(eg));
                r.put("kEndgun" + n, "4".equals(eg) ? "ON" : "OFF");
                text.append(" Endgun ").append(n).append(' ').append(r.getString("kEndgun" + n));
            }
        }
        for (int n = 1; n <= 2; n++) {
            String aux = req.param(server.s("kPCAux" + n + "State"));
            if (aux != null) {
                r.put("kAux" + n + "Output", "1".equals(aux) ? "ON" : "OFF");
                text.append(" Aux ").append(n);
            }
        }
        String sis = req.param(server.s("kPCSISAngle"));
        if (sis != null) {
            r.put("kStopInSlotAngle", Double.parseDouble(sis));
            r.put("kStopInSlot", "1");
            text.append(" Stop in slot ").append(sis);
        }
        // Cruise control on/off with its hours per pass, kept in the reading.
        String cruise = req.param(server.s("kPCCruiseControl"));
        if (cruise != null) {
            r.put("kCruiseControlEnabled", "1".equals(cruise));
            String hours = req.param(server.s("kPCCruiseControlHours"));
            if (hours != null) r.put("kCCSettings", new JSONObject().put("kCCHoursPerPass", Double.parseDouble(hours)));
            text.append(" Cruise control ").append(cruise);
        }
        // Auto reverse (angle type, forward and reverse angles) and stop at direction change, kept in the reading.
        for (String key : new String[] {"kPCDirAngleType", "kPCDirFwdAngle", "kPCDirRevAngle", "kPCStopAtDirChange"}) {
            String v = req.param(server.s(key));
            if (v == null) continue;
            r.put(key, key.endsWith("Angle") ? (Object) Double.parseDouble(v) : (Object) Integer.parseInt(v));
            text.append(' ').append(key.substring(3)).append(' ').append(v);
        }
        // One-time position (oTPEnabled=1 with oTPAngle and oTPOffset, or =0): kept in the device's kOneTimePosition.
        String otp = req.param(server.s("kOTPEnabled"));
        if (otp != null) {
            JSONObject one = st.optJSONObject("kOneTimePosition");
            if (one == null) st.put("kOneTimePosition", one = new JSONObject().put("kPosition", 0.0).put("kTimeToAlert", 0));
            one.put("kIsEnabled", "1".equals(otp));
            if (req.param(server.s("kOTPAngle")) != null) one.put("kPosition", Double.parseDouble(req.p(server.s("kOTPAngle"))));
            if (req.param(server.s("kOTPOffset")) != null) one.put("kOffset", Integer.parseInt(req.p(server.s("kOTPOffset"))));
            text.append(" One-time position ").append("1".equals(otp) ? one.get("kPosition") : "off");
        }
        // pCLinkedRelaysN=<crop link serial>,<relay 1 to 4 command type>: stored on the crop link's relays.
        JSONObject links = st.optJSONObject("kCropLinks");
        for (int n = 1; req.param(server.s("kPCLinkedRelays") + n) != null; n++) {
            String[] v = req.p(server.s("kPCLinkedRelays") + n).split(",");
            JSONArray units = links == null ? new JSONArray() : links.optJSONArray("kCropLinkUnits");
            for (int i = 0; units != null && i < units.length(); i++) {
                JSONArray relays = units.getJSONObject(i).optJSONArray("kRelays");
                if (!v[0].equals(units.getJSONObject(i).optString("kSerial")) || relays == null) continue;
                for (int j = 0; j < relays.length(); j++) {
                    int num = relays.getJSONObject(j).optInt("kRelayNum");
                    if (num >= 1 && num < v.length) relays.getJSONObject(j).put("kRelaySel", Integer.parseInt(v[num]));
                }
            }
            text.append(" Relays ").append(v[0]);
        }
        touch(server, c.device, text.length() == 0 ? "Command" : text.toString().trim(), c.user);
        return Routes.commandOk(server);
    }

    private static final String[] PUMP_MODES = {"Off", "Auto", "Manual", "Manual Local"};

    /** A pump controller's reading: system status, pumps running, mode, set point, relays. */
    private static void pumpController(StandInServer server, StandInServer.Request req, JSONObject r) throws Exception {
        JSONObject pumps = r.optJSONObject("kPumps");
        if (pumps == null) return;
        boolean start = "1".equals(req.param(server.s("kPCStart")));
        boolean stop = "1".equals(req.param(server.s("kPCStop")));
        if (start || stop) {
            r.put("kSysStatus", start ? "On" : "Off").put("kOpState", start ? "Running" : "Stopped");
            JSONArray list = pumps.getJSONArray("kList");
            boolean first = true;
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                boolean run = start && first && "Enabled".equalsIgnoreCase(p.optString("kEnabled"));
                if (run) first = false;
                p.put("kRunningFlag", run).put("kVFDSpeed", run ? 60.0 : 0.0).put("kMotorAmps", run ? 42.0 : 0.0);
            }
            r.put("kFlow", start ? 850.0 : 0.0).put("kDischargePressure", start ? r.optDouble("kDischargeSetPoint", 0) : 0.0);
        }
        String mode = req.param(server.s("kPCSystemMode"));
        if (mode != null && Integer.parseInt(mode) >= 0 && Integer.parseInt(mode) < PUMP_MODES.length) {
            r.put("kSystemMode", PUMP_MODES[Integer.parseInt(mode)]);
        }
        // pCPumpEnable=N / pCPumpDisable=N: pump N (its kId) is enabled or disabled.
        for (String key : new String[] {"kPCPumpEnable", "kPCPumpDisable"}) {
            String n = req.param(server.s(key));
            JSONArray list = pumps.getJSONArray("kList");
            for (int i = 0; n != null && i < list.length(); i++) {
                if (n.equals(list.getJSONObject(i).optString("kId"))) list.getJSONObject(i).put("kEnabled", key.equals("kPCPumpEnable") ? "Enabled" : "Disabled");
            }
        }
        if ("1".equals(req.param(server.s("kPCResetAlarms")))) r.put("kAlarms", new JSONArray());
        String setPoint = req.param(server.s("kPCSetPointPressure"));
        if (setPoint != null) r.put("kDischargeSetPoint", Double.parseDouble(setPoint));
        for (int n = 1; n <= 4; n++) {
            String relay = req.param(server.s("kPCRelay" + n));
            if (relay != null) r.put("kRelay" + n, "1".equals(relay) ? "ON" : "OFF");
        }
    }

    /** start/stop with start_timing 1 (once) or 2 (repeating) stores a timed command; 3 deletes one by id. */
    private static void timedCommand(StandInServer server, StandInServer.Request req, JSONObject device) throws Exception {
        JSONObject wire = server.data.getJSONObject("wire");
        boolean start = req.param("start") != null;
        String pre = start ? "start" : "stop";
        JSONObject st = state(device);
        JSONArray timed = st.optJSONArray("kTimedCmds");
        if (timed == null) st.put("kTimedCmds", timed = new JSONArray());
        String timing = req.p(pre + "_timing");
        if (timing.equals("3")) {
            String id = req.p(pre + "_id");
            for (int i = timed.length() - 1; i >= 0; i--) {
                if (String.valueOf(timed.getJSONObject(i).optInt("kId")).equals(id)) timed.remove(i);
            }
            return;
        }
        Calendar cal = Calendar.getInstance(Routes.zone(device));
        if (timing.equals("1")) {
            cal.set(Calendar.MONTH, Integer.parseInt(req.p(pre + "_m")) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(req.p(pre + "_d")));
        }
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(req.p(pre + "_hr")));
        cal.set(Calendar.MINUTE, Integer.parseInt(req.p(pre + "_min")));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A one-time command for a minute already gone is for next year; the current minute stays today.
        if (timing.equals("1") && cal.getTimeInMillis() < System.currentTimeMillis() / 60000 * 60000) cal.add(Calendar.YEAR, 1);
        StringBuilder prefix = new StringBuilder(start ? "Start" : "Stop");
        String dir = req.param("dir");
        if (dir != null && wire.getJSONObject("dirByInt").has(dir)) {
            prefix.append(wire.getJSONObject("dirByInt").getString(dir).equals(wire.getString("dirRev")) ? " REV" : " FWD");
        }
        if ("1".equals(req.param("pmp"))) prefix.append(" WET");
        if ("0".equals(req.param("pmp"))) prefix.append(" DRY");
        if ("1".equals(req.param("w2cp"))) prefix.append(" WFP");
        timed.put(new JSONObject().put("kCommandPrefix", prefix.toString()).put("kId", Routes.nextId(server))
                .put("kTime", Routes.stamp(device, cal.getTime()))
                .put("kType", timing.equals("1") ? wire.getInt("frequencyOnce") : wire.getInt("frequencyAlways"))
                .put("kDays", timing.equals("1") ? 0 : Integer.parseInt(req.p(pre + "_days").isEmpty() ? "0" : req.p(pre + "_days"))));
    }

    /** lc=1&lcstart&lcstop adds a load-control override; lc=0&lcid removes one. */
    private static void loadControl(StandInServer server, StandInServer.Request req, JSONObject device, JSONObject user) throws Exception {
        JSONObject st = state(device);
        JSONObject lc = st.optJSONObject("kLoadControlPrefix");
        if (lc == null) st.put("kLoadControlPrefix", lc = new JSONObject());
        JSONArray overrides = lc.optJSONArray("kLoadControlOverride");
        if (overrides == null) lc.put("kLoadControlOverride", overrides = new JSONArray());
        if ("1".equals(req.param("lc"))) {
            overrides.put(new JSONObject().put("kOverrideID", Routes.nextId(server))
                    .put("kOverrideStartTime", Routes.stamp(device, new Date(Long.parseLong(req.p("lcstart")) * 1000)))
                    .put("kOverrideStopTime", Routes.stamp(device, new Date(Long.parseLong(req.p("lcstop")) * 1000)))
                    .put("kOverrideUserID", user.getString("username")).put("kOverrideEvent", "scheduled").put("kOverrideDelete", true));
            lc.put("kPendingOverride", true);
        } else {
            for (int i = overrides.length() - 1; i >= 0; i--) {
                if (String.valueOf(overrides.getJSONObject(i).opt("kOverrideID")).equals(req.p("lcid"))) overrides.remove(i);
            }
            lc.put("kPendingOverride", overrides.length() > 0);
        }
    }

    /** The app sends note text Base64-encoded. */
    private static String decodeNote(String base64) throws Exception {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static StandInServer.Response note(StandInServer server, StandInServer.Request req, boolean edit) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject st = state(c.device);
        JSONArray notes = st.optJSONArray("kNotes");
        if (notes == null) st.put("kNotes", notes = new JSONArray());
        String text = decodeNote(req.p("note"));
        if (Routes.control(c.user, c.device) < 1) return Routes.deviceError(server, 4, "This user may not write notes");
        if (edit) {
            for (int i = 0; i < notes.length(); i++) {
                JSONObject n = notes.getJSONObject(i);
                if (String.valueOf(n.optInt("kId")).equals(req.p("id"))) {
                    n.put("kBody", text).put("kTimestamp", Routes.stamp(c.device, new Date()));
                    return Routes.commandOk(server);
                }
            }
            return Routes.deviceError(server, 1, "No such note");
        }
        notes.put(new JSONObject().put("kId", Routes.nextId(server)).put("kBody", text).put("kType", req.p("type"))
                .put("kTimestamp", Routes.stamp(c.device, new Date())).put("kNoteby", c.user.getString("username"))
                .put("finfo", req.p("type").equals(server.s("kfinfo")) ? "1" : "0")
                .put("pserv", req.p("type").equals(server.s("kpserv")) ? "1" : "0"));
        return Routes.commandOk(server);
    }

    private static StandInServer.Response deleteNote(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONArray notes = state(c.device).optJSONArray("kNotes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            if (String.valueOf(notes.getJSONObject(i).optInt("kId")).equals(req.p("id"))) {
                notes.remove(i);
                return Routes.commandOk(server);
            }
        }
        return Routes.deviceError(server, 1, "No such note");
    }

    private static final String[][] FIELD_INFO = {
            {"start_angle", "kCCStartAngle"}, {"stop_angle", "kCCStopAngle"}, {"begindate", "kBegindate"},
            {"middate", "kMiddate"}, {"enddate", "kEnddate"}, {"color", "kColor"}, {"description", "kDescription"},
            {"variety", "kVariety"}};

    /** Saves field information (new when fid is empty or unknown); the app reads the answer as a last reading. */
    private static StandInServer.Response saveFieldInfo(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONObject st = state(c.device);
        JSONArray fields = st.optJSONArray("kFieldInfo");
        if (fields == null) st.put("kFieldInfo", fields = new JSONArray());
        JSONObject field = null;
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).optString("kFid").equals(req.p("fid"))) field = fields.getJSONObject(i);
        }
        if (field == null) {
            field = new JSONObject().put("kFid", String.valueOf(Routes.nextId(server)));
            fields.put(field);
        }
        for (String[] f : FIELD_INFO) {
            if (req.param(f[0]) != null) field.put(f[1], req.p(f[0]));
        }
        return StandInServer.Response.ok(lastReadingJson(server, c.user, c.device));
    }

    private static StandInServer.Response deleteFieldInfo(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        JSONArray fields = state(c.device).optJSONArray("kFieldInfo");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            if (fields.getJSONObject(i).optString("kFid").equals(req.p("fid"))) {
                fields.remove(i);
                return Routes.commandOk(server);
            }
        }
        return Routes.deviceError(server, 1, "No such field");
    }

    private static final String[][] MAIN_CONFIG = {
            {"lateral", "kLateral"}, {"pivot_length", "kLength"}, {"linear_length", "kLinearLength"},
            {"field_length", "kLinearLength"}, {"pivot_type", "kPivotType"}, {"pivot_runtime", "kPivotRuntime"},
            {"linear_runtime", "kLinearRuntime"}, {"min_angle", "kMinAngle"}, {"max_angle", "kMaxAngle"},
            {"pivot_road", "kPivotRoad"}, {"estflow", "kEstimatedFlow"}, {"estegflow", "kEstimatedEndgunFlow"},
            {"yrallot", "kYearAllotment"}, {"yrstart", "kYearStart"}, {"dcp", "kDcp"}};

    /**
     * Settings held where the app reads them back: a sent name (a pattern; {kName} stands for that protocol string) and
     * its path in the unit's state ($1: the endgun, relay or input number).
     */
    private static final String[][] HELD = {
            {"eg([34])sel", "kConfig/kEndgun$1Selection"}, {"{kDealerControl}", "kUnitPageSetup/kDealerControl"},
            {"{kCLBinType}", "kConfig/kBTFlag"}, {"{kCLSmType}", "kConfig/kSMTypeOpt"},
            {"relay(\\d)alias", "kConfig/kRelays/$1/kAlias"}, {"relay(\\d){kRelayDis}", "kConfig/kRelays/$1/kRelayDis"},
            {"relay(\\d){kRelayMomentary}", "kConfig/kRelays/$1/kRelayMomentary"},
            {"{kZeroHz}", "kConfig/kVFD/kHertzMin"}, {"{kTenHz}", "kConfig/kVFD/kHertzMax"}, {"{kZeroGph}", "kConfig/kVFD/kVFDFlowRateMin"},
            {"{kTenGph}", "kConfig/kVFD/kVFDFlowRateMax"}, {"{kVFDUnits}", "kConfig/kVFD/kVFDUnits"},
            {"an(\\d+)alias", "kConfig/kAnalogs/$1/kAlias"}, {"dig(\\d+)opt1", "kConfig/kDigitals/$1/kFlow/kYearStart"}};

    /** Puts each sent setting of HELD at its path in the unit's state. */
    private static void hold(StandInServer server, StandInServer.Request req, JSONObject st) throws Exception {
        for (String[] h : HELD) {
            java.util.regex.Matcher names = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(h[0]);
            StringBuffer pattern = new StringBuffer();
            while (names.find()) names.appendReplacement(pattern, java.util.regex.Matcher.quoteReplacement(server.s(names.group(1))));
            names.appendTail(pattern);
            for (String name : StandInServer.keys(req.query)) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern.toString()).matcher(name);
                if (!m.matches()) continue;
                String[] path = m.replaceFirst(h[1]).split("/");
                JSONObject at = st;
                for (int i = 0; i < path.length - 1; i++) {
                    if (at.optJSONObject(path[i]) == null) at.put(path[i], new JSONObject());
                    at = at.getJSONObject(path[i]);
                }
                at.put(path[path.length - 1], number(req.p(name)));
            }
        }
    }

    /** Main configuration: name, position and machine settings go into the device's config. */
    private static StandInServer.Response mainConfig(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        if (Routes.control(c.user, c.device) < 255) return Routes.deviceError(server, 11, "Configuration not allowed");
        JSONObject st = state(c.device);
        JSONObject config = st.optJSONObject("kConfig");
        if (config == null) st.put("kConfig", config = new JSONObject());
        if (req.param("alias") != null) st.put("kAlias", req.p("alias"));
        String lat = req.param("lat") != null ? req.param("lat") : req.param("centerLat");
        String lng = req.param("lng") != null ? req.param("lng") : req.param("centerLng");
        if (lat != null && lng != null) {
            String key = config.has("kLocation") ? "kLocation" : "kCenter";
            config.put(key, new JSONObject().put("kCenterLat", Double.parseDouble(lat)).put("kCenterLng", Double.parseDouble(lng)));
        }
        for (String[] f : MAIN_CONFIG) {
            String v = req.param(f[0]);
            if (v != null) config.put(f[1], number(v));
        }
        hold(server, req, st);
        // A crop link without a VFD drops its VFD settings; its device links are the fCLinkN serials it sends.
        if ("0".equals(req.param(server.s("kCl_VRI_type")))) config.remove("kVFD");
        if (req.param(server.s("kCl_VRI_type")) != null) {
            JSONArray links = new JSONArray();
            for (String k : StandInServer.keys(req.query)) if (k.matches(server.s("kFCLink") + "\\d+")) links.put(req.p(k));
            config.put("kLinkedSerials", links);
        }
        if (req.param("yrallot") != null && c.device.optJSONObject("waterAllotment") != null) {
            c.device.getJSONObject("waterAllotment").put("kYearlyAllotment", number(req.p("yrallot")));
        }
        JSONObject sent = new JSONObject();
        for (String k : StandInServer.keys(req.query)) {
            if (!k.equals(server.s("kToken"))) sent.put(k, req.query.get(k));
        }
        c.device.put("mainConfigSent", sent);
        touch(server, c.device, "Configuration", c.user);
        return Routes.commandOk(server);
    }

    static Object number(String v) throws Exception {
        try {
            double d = Double.parseDouble(v);
            return d == Math.rint(d) && !v.contains(".") ? (Object) (long) d : (Object) d;
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** Device-card configuration: POST {"items":[type, "" (empty slot), …]}; only the status code is read, 200 = saved. */
    private static StandInServer.Response deviceCard(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return new StandInServer.Response(401, c.refusal.body);
        JSONArray items = req.json().optJSONArray("items");
        JSONObject card = c.device.optJSONObject("card");
        if (items == null || card == null) return new StandInServer.Response(400, "{\"status\":\"fail\"}");
        JSONArray selected = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (!items.getString(i).isEmpty()) selected.put(items.getString(i));
        }
        card.put("selected", selected);
        return StandInServer.Response.ok(new JSONObject().put(server.s("kstatus"), server.s("kSuccess")));
    }

    /** Graph data from the device's reading history between the asked days (unix seconds). */
    private static StandInServer.Response graphData(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        Calendar from = Calendar.getInstance(Routes.zone(c.device));
        from.clear();
        from.set(Integer.parseInt(req.p(server.s("kGraphStartYear"))), Integer.parseInt(req.p(server.s("kGraphStartMonth"))) - 1,
                Integer.parseInt(req.p(server.s("kGraphStartDay"))));
        Calendar to = Calendar.getInstance(Routes.zone(c.device));
        to.clear();
        to.set(Integer.parseInt(req.p(server.s("kGraphStopYear"))), Integer.parseInt(req.p(server.s("kGraphStopMonth"))) - 1,
                Integer.parseInt(req.p(server.s("kGraphStopDay"))));
        to.add(Calendar.DAY_OF_MONTH, 1);
        String[] lines = c.device.optString("graphDefaults", "batt,sig").split(",");
        // A grain bin's cable (&cable=): the temperatures its sensors read now, at each stored time.
        JSONObject bin = req.param("cable") == null ? null : reading(c.device).optJSONObject("kBin");
        JSONObject cable = bin == null ? null : bin.getJSONObject("kReading").optJSONObject(req.p("cable"));
        if (cable != null) lines = StandInServer.keys(cable.getJSONObject("kSensors")).stream().map(n -> "s" + n).toArray(String[]::new);
        JSONArray times = new JSONArray();
        JSONArray values = new JSONArray();
        for (String ignored : lines) values.put(new JSONArray());
        JSONArray history = c.device.optJSONArray("history");
        for (int i = 0; history != null && i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            long t = h.getLong("t");
            if (t * 1000 < from.getTimeInMillis() || t * 1000 >= to.getTimeInMillis()) continue;
            times.put(String.valueOf(t));
            for (int l = 0; l < lines.length; l++) {
                Object v = cable != null ? cable.getJSONObject("kSensors").opt(lines[l].substring(1)) : h.opt(lines[l]);
                values.getJSONArray(l).put(String.valueOf(v == null ? "-" : v));
            }
        }
        JSONArray selection = new JSONArray();
        JSONObject labels = server.data.getJSONObject("graphLines");
        for (String line : lines) {
            JSONObject label = labels.optJSONObject(line);
            selection.put(new JSONObject().put("kAlias", label == null ? line : label.getString("alias"))
                    .put("kGraphSensor", line).put("kColor", label == null ? "#1565C0" : label.getString("color")));
        }
        JSONObject graph = new JSONObject()
                .put("kDisplay", new JSONObject().put("kGraphSelection", selection)
                        .put("kDefaults", new JSONObject().put("kDuration", 31).put("kSelected", new JSONArray(java.util.Arrays.asList(lines)))))
                .put("kGraphData", new JSONObject().put("kTimestamp", times).put("kGraphSelection", values));
        return StandInServer.Response.ok(server.out(new JSONObject().put("kGraph", graph)));
    }

    private static StandInServer.Response graphDefaults(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) return c.refusal;
        String lines = req.param(server.s("kPCGraphDefaultLines"));
        if (lines != null && !lines.isEmpty()) c.device.put("graphDefaults", lines);
        // A soil probe's sums to reset (soil moisture or watermark): the sensors now left out of its sum.
        String sums = req.param(server.s("kPCSoilMoisutreSums")) != null ? req.param(server.s("kPCSoilMoisutreSums")) : req.param(server.s("kPCWatermarkSums"));
        JSONObject config = state(c.device).optJSONObject("kConfig");
        JSONObject sm = config == null ? null : config.optJSONObject("kSMConfig");
        if (sums != null && sm != null) {
            JSONArray exclusions = new JSONArray();
            for (String n : sums.split(",")) if (!n.isEmpty()) exclusions.put(Integer.parseInt(n));
            sm.put("kExclusions", exclusions);
        }
        return Routes.commandOk(server);
    }

    /** The readings list: the history, newest first, up to num rows. */
    private static StandInServer.Response readings(StandInServer server, StandInServer.Request req) throws Exception {
        Call c = open(server, req);
        if (c.refusal != null) {
            int code = Routes.user(server, req) == null ? 7 : 8;
            return StandInServer.Response.ok(new JSONObject().put("error", new JSONObject()
                    .put("txt", code == 7 ? "Invalid token" : "Device unavailable").put("code", code)));
        }
        int num = req.param("num") == null ? 50 : Integer.parseInt(req.p("num"));
        JSONArray headers = new JSONArray().put("Date").put("Battery").put("Signal").put("Angle");
        JSONArray rows = new JSONArray();
        JSONArray history = c.device.optJSONArray("history");
        for (int i = history == null ? -1 : history.length() - 1; i >= 0 && rows.length() < num; i--) {
            JSONObject h = history.getJSONObject(i);
            rows.put(new JSONArray().put(Routes.stamp(c.device, new Date(h.getLong("t") * 1000)))
                    .put(String.valueOf(h.opt("batt"))).put(String.valueOf(h.opt("sig"))).put(String.valueOf(h.opt("angle"))));
        }
        return StandInServer.Response.ok(new JSONObject().put("readinglist", new JSONObject().put("headers", headers)
                .put("numheaders", headers.length()).put("numreadings", rows.length()).put("readings", rows))
                .put("error", new JSONObject().put("txt", "").put("code", 0)));
    }
}
