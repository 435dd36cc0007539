package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONObject;
import org.torvotor.alerts.data.model.Recipient;

/**
 * Base for pivot and lateral controllers. It holds the reported machine state and its table
 * arrays, fetches tables by URL, parses them in the same call, and announces each result with a
 * local broadcast.
 */
public abstract class PivotController extends Unit {

    public static double ENDGUN_STROKE_WIDTH = 0.3;
    public static double GLANCE_ENDGUN_STROKE_WIDTH = 0.0625;

    /**
     * The array order is NW, NE, SE, SW. The provider strings only label each corner.
     */
    public Location[] cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};
    public Location[] startingSide;
    public double pivotSpeed = -1.0;
    public double pivotAngle = -1.0;
    public double errorAngle = -1.0;
    public double startAngle;
    public double min_angle;
    public double max_angle;
    public double ipm;
    public double linearLength;
    public double pivotLength;
    public double panelPivotLength;
    public double panelFlowRate;
    public boolean isPanelMismatch = true;
    public double roadAngle;
    public boolean roadAngleEnabled;
    public boolean lateralInverseFlag;
    public double yearlyAllotmentInches;
    public double yearlyAllotmentUsedInches;
    public int yearlyAllotmentUsed;
    public int yearlyAllotment;
    public Date yearStartDate;
	public int sisDir;
	public int sisAngle;
	public int timeToSIS;
    public int sisDirState;
    public boolean sisEnabled;
    public ArrayList<Location[]> crashZoneArray = new ArrayList<>();

    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    public RenraRenApplication.pivotTypeNumber pivotType;
    public double flowRate;
    public double acreInches;
    public int towerNum;

    public double travelDistance;
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public boolean showAngleIndicators;
    public RenraRenApplication.pivotIndicatorSelectionType indicatorSelectionType = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_NONE;
    public int sim_dir_start;
    public double currDistance;

    public boolean pumpState;
    public boolean hasZoneVRI;
    public boolean hasVRIisGrid;
    public boolean hasVRIis;
    public boolean wfpFlag;
    public boolean programFlag;
    public boolean underSpeedOverride;
    public boolean endgunState;
    public boolean hasEndgun2Control, hasEndgun3Control, hasEndgun4Control;
    public boolean endgun2State, endgun3State, endgun4State;
    public boolean hasEndgunDisplay;
    public boolean hasEndgunControl, hasVFDControl;
    public boolean hasSpeedControl;
    public int activeSpeedTable;
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public int activeProgram;
    public int remainingRevTime;
    public int fullRevTime;
    public int fullHr;
    public int fullMin;
    public int linearFullHr;
    public int linearFullMin;
    public int currentCycleTime;
    public boolean hasDirectionalSpeedControl;
    public boolean hasChangeDir;
    public boolean hasStart;
    public boolean hasStop;
    public boolean hasStartTime;
    public boolean hasStartDir;
    public boolean hasStopTime;
    public boolean hasStopAngle;

    public boolean hasCrashZones;
    public boolean dualFlatRateEnabled;

    public boolean OTEnabled;
    public double OTPosition;
    public double timeToOneTimePosition;

    public boolean stopAngleEnabled;
    public boolean autoRestartFlag;

    private HashMap<Integer, ArrayList<Integer>> values = new HashMap<>();
    private HashMap<Integer, ArrayList<PivotTable>> valuesEmptyTables = new HashMap<>();

    public double last_lat, last_lng;
    public double endgunLength;
    public double pressureMV;
    public double endgunFlowRate;
    public double minRate;
    public double maxRate;
    public double zpsi;
    public boolean hasBigSpeedTables;
    public RenraRenApplication.FaultCategoryType faultCategory;

    public SpeedTable[] speedTables;
    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;
    public VFDTable[] vfdTables;
    public Program[] programs;

    public ArrayList<String> selectedPanelSyncItems;
    public String[] resolvedPanelSyncItems;

    // SpeedTable Options
    public LinkedHashMap<String, String> mappedSpeedRatesWithAngle = new LinkedHashMap<>();

    public boolean isCalculatingRate;
    public double minAppDepth;

    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    public RenraRenApplication.OTOffSet OTOffset = RenraRenApplication.OTOffSet.AT_ANGLE;
    public String OTDescription = "";
    public double stopAtAngle;
    public ArrayList<Recipient> OTRecipientsArray = new ArrayList<>();

    private ArrayList<Integer> pivotZoom = new ArrayList<>();
    private ArrayList<Double> pivotZoneLatitude = new ArrayList<>();
    private ArrayList<Double> pivotZoneLongitude = new ArrayList<>();

    // Faults
    public ArrayList<Fault> faults;

    public PivotController(JSONObject pivotJSON) {
        super(pivotJSON);
    }

    public PivotController(Context ctx, JSONObject pivotJSON) {
        super(ctx, pivotJSON);
    }

    public PivotController() {
    }

    /**
     * Builds five empty endgun tables for one endgun. The numbers 2, 3 and 4 fill endgun2Tables,
     * endgun3Tables and endgun4Tables. Any other number, including 1 or 0, fills endgunTables. The
     * new array replaces the old field before it is filled, so readers never see a partly built
     * array under another endgun's field.
     */
    public void initEndgunTables(int endgunTableNumber) {
        EndgunTable tables[];
        RenraRenApplication.pivotTableType tableType;
        switch (endgunTableNumber) {
            case 2:
                tables = new EndgunTable[5];
                endgun2Tables = tables;
                tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                break;
            case 3:
                tables = new EndgunTable[5];
                endgun3Tables = tables;
                tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                break;
            case 4:
                tables = new EndgunTable[5];
                endgun4Tables = tables;
                tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                break;
            default:
                tables = new EndgunTable[5];
                endgunTables = tables;
                tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                break;
        }
        // Table numbers start at 1, so slot i holds table i + 1 and requests use that number as
        // tblnum.
        for (int i = 0; i < 3; i++) {
            EndgunTable table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, i + 1);
            table.type = tableType;
            tables[i] = table;
        }
        // Tables 4 and 5 hold a single stop each
        EndgunTable table = new EndgunTable(context, 1, 4);
        table.type = tableType;
        // This reads lateral and travelDistance at call time, so both must be set before this
        // method runs. A circle gets 359; a lateral gets its travel distance, for example 1250.0
        // when travelDistance is 1250.0. Table 5 keeps whatever stop its constructor gives.
        table.stops[0] = lateral == RenraRenApplication.lateralType.CIRCLE ? 359 : travelDistance;
        tables[3] = table;
        table = new EndgunTable(context, 1, 5);
        table.type = tableType;
        tables[4] = table;
    }

    public void initPrograms() {
        programs = new Program[3];
        RenraRenApplication.pivotTableType tableType = RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS;
        for (int i = 0; i < 3; i++) {
            Program prg = new Program(context, RenraRenApplication.FIELD_COMMANDER_PROGRAM_STEPS_SIZE, i + 1);
            prg.type = tableType;
            programs[i] = prg;
        }
    }

    /**
     * Returns 12 tables and leaves vfdTables untouched, so the caller has to store the result.
     * Slots 0 to 2 hold regular tables 1 to 3. Slots 3 to 11 hold the big tables.
     */
    public VFDTable[] initNewAPIVFDTables() {
        VFDTable tables[] = new VFDTable[3 + 9];
        for (int i = 0; i < 3; i++) {
            VFDTable vfdTable = new VFDTable(context, RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE, i + 1);
            vfdTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
            tables[i] = vfdTable;
        }

        // Big tables are numbered 10, 20, ... 90 and follow the regular ones
        for (int i = 0; i < 9; i++) {
            // Slot i + 3 gets number (i + 1) * 10. For example, i = 2 gives slot 5 and table 30.
            VFDTable vfdTable = new VFDTable(context, RenraRenApplication.PIVOT_CONTROLLER_BIG_VFD_TABLE_SIZE, (i + 1) * 10);
            vfdTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
            tables[i + 3] = vfdTable;
        }
        return tables;
    }

    /**
     * The fetch and the parse both happen inside this call, on the caller's thread. The broadcast
     * goes out only after the fields are assigned, so receivers see the new data. A VFD request
     * does not stop here; it falls through to super and loses its crop link serial, so VFD
     * requests must use the three-argument overload.
     */
    @Override
    public void assignJSONParametersFromRequest(String url, RenraRenApplication.requestType reqtype) {
        // -1 means "send no broadcast"; every other value is a string resource id used as the
        // broadcast action.
        int notifcationKey = -1;
        JSONObject jObj;
        switch (reqtype) {

            case NEW_API_SPEED_TABLE_REQUEST:
                jObj = JSONParser.getJSONFromUrl(url, context);
                // isNull is also true when the key is missing, so a response without the table
                // changes nothing and sends no broadcast.
                if (!jObj.isNull(context.getString(R.string.kPCSpeed))) {
                    notifcationKey = R.string.kTableDownloadedBroadcast;
                    assignSpeedTable(ParseTool.parseJSONObject(jObj, context.getString(R.string.kPCSpeed)), false);
                }
                break;
            case NEW_API_ENDGUN_TABLE_REQUEST:
                jObj = JSONParser.getJSONFromUrl(url, context);
                if (!jObj.isNull(context.getString(R.string.kPCEndgun))) {
                    notifcationKey = R.string.kTableDownloadedBroadcast;
                    assignEndgunTable(ParseTool.parseJSONObject(jObj, context.getString(R.string.kPCEndgun)), false);
                }
                break;
            case NEW_API_PROGRAM_REQUEST:
                jObj = JSONParser.getJSONFromUrl(url, context);
                if (!jObj.isNull(context.getString(R.string.kRunTableList))) {
                    notifcationKey = R.string.kTableDownloadedBroadcast;
                    assignPrograms(ParseTool.parseJSONObject(jObj, context.getString(R.string.kRunTableList)), false);
                }

                break;
            case NEW_API_WATER_ALLOTMENT_DATA_REQUEST:
                jObj = JSONParser.getJSONFromUrl(url, context);
                // Unlike the table cases, this always broadcasts, even when the response holds no
                // allotment fields.
                notifcationKey = R.string.kWaterAllotmentDownloadedBroadcast;
                assignWaterAllotment(jObj);
                break;
            default:
                super.assignJSONParametersFromRequest(url, reqtype);
                break;
        }

        // Receivers have to register for the action string read from the same resource.
        if (notifcationKey != -1) {
            // Send notification about the parsed data
            Intent broadcastMessageIntent = new Intent(context.getString(notifcationKey));
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastMessageIntent);
        }
    }

    /**
     * Only VFD tables need the crop link serial. Every other type ignores it and goes to the
     * two-argument version.
     */
    public void assignJSONParametersFromRequest(String url, RenraRenApplication.requestType reqtype, String cropLinkSerial) {
        if (reqtype != RenraRenApplication.requestType.NEW_API_VFD_TABLE_REQUEST) {
            assignJSONParametersFromRequest(url, reqtype);
        } else {
            int notifcationKey = -1;
            JSONObject jObj;
            jObj = JSONParser.getJSONFromUrl(url, context);
            if (!jObj.isNull(context.getString(R.string.kVFD))) {
                notifcationKey = R.string.kTableDownloadedBroadcast;
                assignVFDTable(ParseTool.parseJSONObject(jObj, context.getString(R.string.kVFD)), false, cropLinkSerial);
            }
            if (notifcationKey != -1) {
                // Send notification about the parsed data
                Intent broadcastMessageIntent = new Intent(context.getString(notifcationKey));
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastMessageIntent);
            }
        }
    }

    /**
     * Derives status from power and dir, so call it after both are updated. When power is on but
     * dir is neither forward nor reverse, the status is ON. Any power other than on or idle gives
     * OFF.
     */
    public void assignStatus() {
        switch (this.power) {

            case POWER_ON:
                switch (this.dir) {

                    case DIRECTION_FORWARD:
                        status = RenraRenApplication.pivotStatus.FWD;
                        break;
                    case DIRECTION_REVERSE:
                        status = RenraRenApplication.pivotStatus.REV;
                        break;
                    default:
                        status = RenraRenApplication.pivotStatus.ON;
                        break;
                }
                break;
            case POWER_IDLE:
                status = RenraRenApplication.pivotStatus.IDLE;
                break;
            default:
                status = RenraRenApplication.pivotStatus.OFF;
                break;
        }
    }

    public void requestSpeedTable(int tableNumber) {

        String rootURL = context.getString(R.string.apiPath);

        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        // The serial is appended straight after the path resource, so that resource has to end
        // where the serial value begins. The username is URI-encoded because it may hold
        // characters that are not allowed in a query.
        rootURL += context.getString(R.string.getNewAPISpeedTableURL) + serial;
        rootURL += "&username=" + Uri.encode(app.name()) + "&tblnum=" + tableNumber;
        rootURL += "&token=" + app.token();

        assignJSONParametersFromRequest(rootURL, RenraRenApplication.requestType.NEW_API_SPEED_TABLE_REQUEST);
    }

    public void requestEndgunTable(int tableNumber, int endgunNumber) {

        String rootURL = context.getString(R.string.apiPath);

        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        rootURL += context.getString(R.string.getNewAPIEndgunTableURL) + serial;
        rootURL += "&username=" + Uri.encode(app.name()) + "&egnum=" + endgunNumber + "&tblnum=" + tableNumber;
        rootURL += "&token=" + app.token();

        assignJSONParametersFromRequest(rootURL, RenraRenApplication.requestType.NEW_API_ENDGUN_TABLE_REQUEST);
    }

    public void requestVFDTable(int tableNumber, String cropLinkSerial) {

        String rootURL = context.getString(R.string.apiPath);

        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        rootURL += context.getString(R.string.getNewAPIVFDTableURL) + serial;
        // Java concatenation writes a null cropLinkSerial as the text "null". That is what happens
        // when the table comes through requestTable(pTable).
        rootURL += "&username=" + Uri.encode(app.name()) + "&tblnum=" + tableNumber + "&clserial=" + cropLinkSerial;
        rootURL += "&token=" + app.token();

        assignJSONParametersFromRequest(rootURL, RenraRenApplication.requestType.NEW_API_VFD_TABLE_REQUEST, cropLinkSerial);
    }

    public void requestPrograms() {

        String rootURL = context.getString(R.string.apiPath);

        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        rootURL += context.getString(R.string.getNewAPIRunTableURL) + serial;
        rootURL += "&username=" + Uri.encode(app.name());
        rootURL += "&token=" + app.token();

        assignJSONParametersFromRequest(rootURL, RenraRenApplication.requestType.NEW_API_PROGRAM_REQUEST);
    }

    public void requestWaterAllotment() {
        String rootURL = context.getString(R.string.apiPath);

        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        rootURL += context.getString(R.string.getNewAPIWaterAllotmentURL) + serial;
        rootURL += "&username=" + Uri.encode(app.name()) ;
        rootURL += "&token=" + app.token();

        assignJSONParametersFromRequest(rootURL, RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
    }

    public void requestTable(PivotTable pTable) {
        requestTable(pTable, null);
    }

    /**
     * Routes a table to the request that reloads it by its own number. Types with no case here do
     * nothing.
     */
    public void requestTable(PivotTable pTable, String cropLinkSerial) {
        switch (pTable.type) {
            // All rate and speed variants live in the speed table set, so they share one request.
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
                requestSpeedTable(pTable.index);
                break;
            case PIVOT_TABLE_ENDGUN:
                // The base endgun is sent as egnum 1, and endguns 2 to 4 use their own numbers.
                requestEndgunTable(pTable.index, 1);
                break;
            case PIVOT_TABLE_ENDGUN_2:
                requestEndgunTable(pTable.index, 2);
                break;
            case PIVOT_TABLE_ENDGUN_3:
                requestEndgunTable(pTable.index, 3);
                break;
            case PIVOT_TABLE_ENDGUN_4:
                requestEndgunTable(pTable.index, 4);
                break;
            case PIVOT_TABLE_AUXILIARY:
                // The cast is guarded by unitType, so this branch only runs for that unit type.
                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
                    ((PrecisionLink) this).requestAuxiliaryTables();
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                // Both unit types are cast to CommanderVP, so an icon link unit has to be a
                // CommanderVP as well.
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                        unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    ((CommanderVP) this).requestAuxTable(pTable.index, 1);
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                        unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    ((CommanderVP) this).requestAuxTable(pTable.index, 2);
                break;
            case PIVOT_TABLE_VFD:
                requestVFDTable(pTable.index, cropLinkSerial);
                break;
            case PIVOT_TABLE_PROGRAMS:
                requestPrograms();
                break;
        }
    }

    /**
     * Every call replaces requests and completedRequests with empty lists, which drops any
     * progress tracked in them. Only the last-reading task is critical.
     */
    @Override
    public ArrayList<Runnable> getCriticalRequests() {
        // Get reference to global variables object
        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());
        requests = new ArrayList<>();
        completedRequests = new ArrayList<>();

        ArrayList<Runnable> criticalRequests = new ArrayList<>();

        // Add last reading related request
        criticalRequests.add(new RenraRenApplication.LastReadingRequestTask(this));

        return criticalRequests;
    }

    /**
     * Basic requests are the same list as critical ones, so calling this also resets the request
     * tracking lists.
     */
    @Override
    public ArrayList<Runnable> getBasicRequests() {
        // Get reference to global variables object
        RenraRenApplication app = ((RenraRenApplication) context.getApplicationContext());

        ArrayList<Runnable> basicRequests = getCriticalRequests();

        return basicRequests;
    }

}
