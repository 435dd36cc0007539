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
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.util.Log;
import java.util.Calendar;
import android.util.Base64;
import com.torvotor.valley365.dataobjects.ProgramSteps;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import com.google.android.gms.maps.model.Marker;
import net.renraren.wagnetmobile.utilities.Vector;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.torvotor.valley365.utilities.ColorManager;
import android.graphics.Bitmap;
import android.view.View;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import java.util.concurrent.TimeUnit;
import java.util.Iterator;
import com.torvotor.valley365.utilities.Utils;
import java.text.NumberFormat;
import java.util.Arrays;
import net.renraren.wagnetmobile.utilities.ImageManager;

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
                // Recorded only once an answer has arrived, before the broadcast that redraws the
                // allotment widget.
                if (jObj != null) {
                    requests.add(reqtype);
                }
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

/**
 * Base for pivot-style units. Most public fields below are refreshed from the device block of each
 * last-reading JSON in assignLastReading.
 */
	
	@Override
	public void assignLastReading(JSONObject lastReading) {
		JSONObject innerDeviceObject, tempReading;
		JSONArray crashZoneJSONArray ;
		
		// Set before the error check, so a reading that only carries an error still counts as new.
		hasNewReading = true;
		
		// Check for an error block
		JSONObject errorObject = ParseTool.parseJSONObject(lastReading, context.getString(R.string.kError));
		if (errorObject != null) {
			int errorNumber = ParseTool.parseInt(errorObject, context.getString(R.string.kCode));
			
			// When handleError returns true, nothing else is parsed and super is not called, so
			// every field keeps its previous value.
			if (handleError(errorNumber))
				return;
		}

		super.assignLastReading(lastReading);
		
		try {
			if (lastReading == null || lastReading.isNull(context.getString(R.string.kDevice))) {
				return;
			}
			innerDeviceObject = lastReading.getJSONObject(context.getString(R.string.kDevice));
			
			alias = ParseTool.parseString(innerDeviceObject, context.getString(R.string.kAlias));
			
			// The field is filled from the panel-sync key and becomes true when that key is
			// absent.
			isPanelMismatch = ParseTool.parseBoolean(innerDeviceObject, context.getString(R.string.kIsPanelSync), true);
			
			minAppDepth = ParseTool.parseDouble(innerDeviceObject, context.getString(R.string.kServerMinAppDepth));
			panelFlowRate = ParseTool.parseDouble(innerDeviceObject, context.getString(R.string.kPanelFlowRate));
			
			// Take the first entry of the reading array; a failure here does not stop the rest of the parsing
			if (!innerDeviceObject.isNull(context.getString(R.string.kReading))) {
				try {
					// Only the first reading entry is used. An empty array throws here, and the
					// catch at the end of this block skips the remaining reading fields while
					// keeping those already assigned.
					tempReading = innerDeviceObject.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
					
					pumpState = ParseTool.parseString(tempReading, context.getString(R.string.kWater)).equals("ON");
					
					if (!tempReading.isNull(context.getString(R.string.kDir))) {
						try {
							dir = RenraRenApplication.directionStatus.setStatus(tempReading.getString(context.getString(R.string.kDir)));
						} catch (JSONException jse) {
							
						}
					}
					
					if (!tempReading.isNull(context.getString(R.string.kLastDir))) {
						try {
							lastDir = RenraRenApplication.directionStatus.setStatus(tempReading.getString(context.getString(R.string.kLastDir)));
						} catch (JSONException jse) {
							
						}
					}
					
					if (!tempReading.isNull(context.getString(R.string.kAngle))) {
						try {
							double tempAngle = tempReading.getDouble(context.getString(R.string.kAngle));
							// Angles from 0 to 360 inclusive are accepted, and errorAngle -1 means
							// no error. Out of range, for example 400.5, gives pivotAngle 0 and
							// errorAngle 400.5. A missing key leaves both unchanged.
							if (tempAngle >= 0.0 && tempAngle <= 360.0) {
								pivotAngle = tempAngle;
								errorAngle = -1.0;
							} else {
								pivotAngle = 0.0;
								errorAngle = tempAngle;
							}
						} catch (JSONException jse) {
							pivotAngle = 0;
							errorAngle = -1.0;
						} catch (NumberFormatException nfe) {
							pivotAngle = 0;
							errorAngle = -1.0;
						}
					}
					
					currDistance = ParseTool.parseDouble(tempReading, context.getString(R.string.kCurrDistance));
					
					// Reset on every reading. hasEndgunDisplay turns true whenever the endgun-1
					// value is a string, even one that matches no known state.
					endgunState = false;
					hasEndgunDisplay = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "1")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "1");
							// "2" counts as on. Any other unrecognised value leaves the endgun
							// off.
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgunState = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgunState = true;
							else if (endgunstr.equals("2"))
								endgunState = true;
							hasEndgunDisplay = true;
						} catch (JSONException jse) {
							
						}
					}
					
					// Endgun2 is read regardless of the Pivot's controller type
					endgun2State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "2")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "2");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun2State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun2State = true;
							else if (endgunstr.equals("2"))
								endgun2State = true;
						} catch (JSONException jse) {
							
						}
					}
					
					// For field commanders, relay2 mirrors endgun 2.
					if (this.isFieldCommander()) {
						relay2.state = endgun2State;
					}
					
					endgun3State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "3")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "3");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun3State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun3State = true;
							else if (endgunstr.equals("2"))
								endgun3State = true;
						} catch (JSONException jse) {
							
						}
					}
					endgun4State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "4")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "4");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun4State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun4State = true;
							else if (endgunstr.equals("2"))
								endgun4State = true;
						} catch (JSONException jse) {
							
						}
					}
					
					pivotSpeed = ParseTool.parseDouble(tempReading, context.getString(R.string.kSpeed));
					pressureMV = ParseTool.parseDouble(tempReading, context.getString(R.string.kPress));
					
					underSpeedOverride = ParseTool.parseBoolean(tempReading, context.getString(R.string.kRemoteSpeedOverride));
					
					String stopAngleEnabledString = ParseTool.parseString(tempReading, context.getString(R.string.kStopInSlot));
					// "enabled" in any case, or "1", turns the stop angle on. Any other value
					// falls back to the boolean parse of the same key.
					if (stopAngleEnabledString.toLowerCase(Locale.US).equals("enabled") || stopAngleEnabledString.equals("1")) {
						stopAngleEnabled = true;
					} else {
						stopAngleEnabled = ParseTool.parseBoolean(tempReading, context.getString(R.string.kStopInSlot));
					}
					
					if (!tempReading.isNull(context.getString(R.string.kSis))) {
						sisDirState = ParseTool.parseInt(ParseTool.parseJSONObject(tempReading, context.getString(R.string.kSis)), context.getString(R.string.kDirection));
					} else {
						// A missing stop-in-slot block means direction state 0.
						sisDirState = 0;
					}
					
					if (!tempReading.isNull(context.getString(R.string.kStopInSlotAngle))) {
						try {
							double tempAngle = tempReading.getDouble(context.getString(R.string.kStopInSlotAngle));
							// Negative angles clamp to 0 and a missing key gives 0. A value that
							// fails to parse keeps the previous angle.
							if (tempAngle < 0) {
								stopAtAngle = 0;
							} else {
								stopAtAngle = tempAngle;
							}
						} catch (JSONException jse) {
							
						}
					} else {
						stopAtAngle = 0;
					}
					
					startAngle = ParseTool.parseDouble(tempReading, context.getString(R.string.kCCStartAngle));
					fullRevTime = ParseTool.parseInt(tempReading, context.getString(R.string.kFullRevTime));
					remainingRevTime = ParseTool.parseInt(tempReading, context.getString(R.string.kRemRevTime));
					timeToSIS = ParseTool.parseInt(tempReading, context.getString(R.string.kTimeToSIS));
					currentCycleTime = ParseTool.parseInt(tempReading, context.getString(R.string.kCycleTime));
					
					wfpFlag = ParseTool.parseBoolean(tempReading, context.getString(R.string.kWfpFlag));
					
					acreInches = ParseTool.parseDouble(tempReading, context.getString(R.string.kAcreInches));
					
					// The same key is read twice: as a number for acreInches and as text, where
					// any "calc" in it marks the rate as still being calculated.
					String acreInchesStr = ParseTool.parseString(tempReading, context.getString(R.string.kAcreInches));
					isCalculatingRate = acreInchesStr.toLowerCase(Locale.US).contains("calc");
					
					if (!tempReading.isNull(context.getString(R.string.kFaults))) {
						try {
							assignFaults(tempReading.getJSONArray(context.getString(R.string.kFaults)));
						} catch (JSONException jse) {
							
						}
					}
					
					String tempProgramStr = ParseTool.parseString(tempReading, context.getString(R.string.kProgramRunning));
					programFlag = tempProgramStr.toLowerCase(Locale.US).equals("on");
					
					travelDistance = ParseTool.parseDouble(tempReading, context.getString(R.string.kTravelDistance));
					// Non-circle units reporting zero travel distance get it computed locally
					// instead.
					if (lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0) {
						calculateTravelDistance();
					}
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kCommandAbilities))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kCommandAbilities));
					sisDir = ParseTool.parseInt(cmdAbilities, context.getString(R.string.kSisDir));
					assignPermissions(tempReading);
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kMDCfgCmdAbility))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kMDCfgCmdAbility));
					assignMdPermissions(tempReading);
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kMDWarnings))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kMDWarnings));
					assignAlignmentArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kAlignment)));
					assignTpmsArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kTpms)));
					assignWpArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kWp)));
					assignXTecArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kXTec)));
				} catch (JSONException jse) {
					
				}
			}
			
			// Cleared on every reading. crashZoneArray is only rebuilt when the crash-zone key is
			// present, so it keeps its old entries when the key is absent.
			hasCrashZones = false;
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kHasCrashZones))) {
				crashZoneJSONArray = ParseTool.parseJSONArray(innerDeviceObject, context.getString(R.string.kHasCrashZones));
				
				if (crashZoneJSONArray != null) {
					if (crashZoneJSONArray.length() > 0) {
						hasCrashZones = true;
					}
					
					crashZoneArray = new ArrayList<Location[]>();
					
					for (int i = 0; i < crashZoneJSONArray.length(); i++) {
						try {
							JSONObject tempCrashZoneObject = (JSONObject) crashZoneJSONArray.get(i);
							
							JSONObject tempMainCrashZoneObject = tempCrashZoneObject.getJSONObject(context.getString(R.string.kMain)); 
							JSONObject tempBuddyCrashZoneObject = tempCrashZoneObject.getJSONObject(context.getString(R.string.kBuddy));
							
							String startCoords = ParseTool.parseString(tempMainCrashZoneObject, context.getString(R.string.kStartPrefix));
							String stopCoords = ParseTool.parseString(tempMainCrashZoneObject, context.getString(R.string.kStopPrefix));
							
							String buddyStartCoords = ParseTool.parseString(tempBuddyCrashZoneObject, context.getString(R.string.kStartPrefix));
							String buddyStopCoords = ParseTool.parseString(tempBuddyCrashZoneObject, context.getString(R.string.kStopPrefix));
							
							// A zone is skipped unless all four coordinate strings are non-empty.
							if (startCoords == null || startCoords.equals("") || stopCoords == null || stopCoords.equals("") || 
									buddyStartCoords == null || buddyStartCoords.equals("") || buddyStopCoords == null || buddyStopCoords.equals("")) {
								continue;
							}
							
							// Each coordinate string is "first,second". The first part becomes
							// latitude and the second longitude, so "41.2,-96.0" gives latitude
							// 41.2 and longitude -96.0.
							double startCoordsX = Double.parseDouble(startCoords.split(",")[0]);
							double startCoordsY = Double.parseDouble(startCoords.split(",")[1]);
							
							double stopCoordsX = Double.parseDouble(stopCoords.split(",")[0]);
							double stopCoordsY = Double.parseDouble(stopCoords.split(",")[1]);
							
							double buddyStartCoordsX = Double.parseDouble(buddyStartCoords.split(",")[0]);
							double buddyStartCoordsY = Double.parseDouble(buddyStartCoords.split(",")[1]);
							
							double buddyStopCoordsX = Double.parseDouble(buddyStopCoords.split(",")[0]);
							double buddyStopCoordsY = Double.parseDouble(buddyStopCoords.split(",")[1]);
							
							// Four corners: X1Y1 bottom, X2Y2 bottom, X1Y1 top, X2Y2 top
							Location X1Y1Bottom = new Location("");
							X1Y1Bottom.setLatitude(startCoordsX);
							X1Y1Bottom.setLongitude(startCoordsY);
							
							Location X2Y2Bottom = new Location("");
							X2Y2Bottom.setLatitude(stopCoordsX);
							X2Y2Bottom.setLongitude(stopCoordsY);
							
							Location X1Y1Top = new Location("");
							X1Y1Top.setLatitude(buddyStartCoordsX);
							X1Y1Top.setLongitude(buddyStartCoordsY);
							
							Location X2Y2Top = new Location("");
							X2Y2Top.setLatitude(buddyStopCoordsX);
							X2Y2Top.setLongitude(buddyStopCoordsY);
							
							
							// The main start/stop pair fills the first two slots and the buddy
							// pair the last two. reorderCornerCoords receives the array before it
							// is stored.
							Location[] coordsObject = new Location[] {X1Y1Bottom, X2Y2Bottom, X1Y1Top, X2Y2Top};
							this.reorderCornerCoords(coordsObject);
							crashZoneArray.add(coordsObject);
						} catch (JSONException jse) {
							// A zone missing its main or buddy object is skipped without stopping
							// the loop.
							continue;
						}
					}
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kOneTimePosition))) {
				// getDouble throws when the position or time-to-alert value is missing. The outer
				// catch then ends parsing, so assignStatus and everything after it are skipped.
				tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kOneTimePosition));
				this.OTPosition = tempReading.getDouble(context.getString(R.string.kPosition));
				this.OTOffset = RenraRenApplication.OTOffSet.setType(ParseTool.parseInt(tempReading, context.getString(R.string.kOffset)));
				this.OTDescription = ParseTool.parseString(tempReading, context.getString(R.string.kDescription));
				this.timeToOneTimePosition = tempReading.getDouble(context.getString(R.string.kTimeToAlert));
				
				JSONArray tempRecipientJSONArray = ParseTool.parseJSONArray(tempReading, context.getString(R.string.kRecipients));
				// Recipients are replaced only by a non-empty array. A missing or empty array
				// keeps the previous list.
				if (tempRecipientJSONArray != null && tempRecipientJSONArray.length() > 0) {
					this.OTRecipientsArray.clear();
					for (int i = 0; i < tempRecipientJSONArray.length(); i++) {
						JSONObject tempRecipientObj = tempRecipientJSONArray.optJSONObject(i);
						if (tempRecipientObj != null) {
							int tempId = ParseTool.parseInt(tempRecipientObj, context.getString(R.string.kId));
							String tempName = ParseTool.parseString(tempRecipientObj, context.getString(R.string.kName));
							Recipient tempRecipientObject = new Recipient(tempId, tempName);
							this.OTRecipientsArray.add(tempRecipientObject);
						}
					}
				}
				
				this.OTEnabled = ParseTool.parseBoolean(tempReading, context.getString(R.string.kIsEnabled));
			}
			
			// This is the end of the parsing for the last reading, now assign the status of the device 
			// off of all the parsed data
			assignStatus();
			
			if (this.isPrecisionLink()) {
				// Pass the panel configuration on to the link
				PrecisionLink link = (PrecisionLink) this;
				JSONObject tempConfigObject = ParseTool.parseJSONObject(innerDeviceObject, context.getString(R.string.kPanelCfg));
				if (tempConfigObject != null) {
					link.assignPanelConfiguration(tempConfigObject);
				}
			}
			
			if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()) {
				JSONObject tempConfigObject = ParseTool.parseJSONObject(innerDeviceObject, context.getString(R.string.kPanelCfg));
				
				if (tempConfigObject != null) {
					this.minRate = ParseTool.parseDouble(tempConfigObject, context.getString(R.string.kTrackerSPMinRate));
				}
				
				// minRate is not reset when the panel configuration is absent. Zero, whether sent
				// or left from earlier, triggers a local calculation.
				if (this.minRate == 0) {
					this.calculateMinandMaxRates();
				}
			}
			
			if (this.unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
				// Defaults applied before the speed tables are read: forward and reverse 0, active
				// table 1.
				this.activeFwdSpeedTable = 0;
				this.activeRevSpeedTable = 0;
				
				this.activeSpeedTable = 1;
				
				if (!innerDeviceObject.isNull(context.getString(R.string.kSpeed))) {
					try {
						JSONArray speedTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kSpeed));
						// With VRI and more than one table, only one table is assigned. That is
						// the last one typed "vriis" or "vriisgrid", or the first table if none
						// matches. Otherwise every table is assigned in array order.
						if ((this.hasVRIis || this.hasVRIisGrid) && speedTableArray.length() > 1) {
							JSONObject vriSpeedTable = null;
							for (int i = 0; i < speedTableArray.length(); i++) {
								try {
									JSONObject tempTable = speedTableArray.getJSONObject(i);
									String tableType = ParseTool.parseString(tempTable, "type");
									if (tableType.equals("vriis") || tableType.equals("vriisgrid")) {
										vriSpeedTable = tempTable;
									}
								} catch (JSONException e) {
									continue;
								}
							}
							
							if (vriSpeedTable == null)
								vriSpeedTable = speedTableArray.getJSONObject(0);
							
							this.assignSpeedTable(vriSpeedTable, true);
						} else {
							for (int i = 0; i < speedTableArray.length(); i++) {
								try {
									this.assignSpeedTable((JSONObject) speedTableArray.get(i), true);
								} catch (JSONException jse) {
									continue;
								}
							}
						}
					} catch (JSONException jse) {
						
					}
				}
				
				this.dualFlatRateEnabled = false;
				// Forward table 6 together with reverse table 8 marks dual flat rate. Any other
				// pair leaves it off.
				if (this.activeFwdSpeedTable == 6 && this.activeRevSpeedTable == 8) {
					this.dualFlatRateEnabled = true;
				}
			}
			
			if (this.unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
				// Endgun
				if (!innerDeviceObject.isNull(context.getString(R.string.kPCEndgun))) {
					try {
						JSONArray endgunTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kPCEndgun));
						for (int i = 0; i < endgunTableArray.length(); i++) {
							try {
								this.assignEndgunTable((JSONObject) endgunTableArray.get(i), true);
							} catch (JSONException jse) {
								continue;
							}
						}
					} catch (JSONException jse) {
						
					}
				}
			}
			
			// Program
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				if (hasAvailableCommandForKey(context.getString(R.string.kProgramCmdAbility), null)) {
					// The active program is the table number of the first active command with a
					// positive table number, or 0 if none. It is left unchanged when the program
					// command is not available.
					this.activeProgram = 0;
					for (int i = 0; i < activeCmds.size(); i++) {
						Command tempcmd = activeCmds.get(i);
						if (tempcmd.tblNum > 0) {
							this.activeProgram = tempcmd.tblNum;
							break;
						}
					}
				}
			}
			
			// Timed Commands
			if (!innerDeviceObject.isNull(context.getString(R.string.kTimedCmds))) {
				try {
					this.assignTimedCmds(innerDeviceObject.getJSONArray(context.getString(R.string.kTimedCmds)));
				} catch (JSONException jse) {
					
				}
			}
			
			// The VFD tables below depend on crop links. A missing crop-link object, a missing VFD
			// array or an empty linked-CL map ends parsing here.
			if (innerDeviceObject.isNull(context.getString(R.string.kCropLinks))) {
				return;
			}
			
			JSONObject cropLinkObject = innerDeviceObject.getJSONObject(context.getString(R.string.kCropLinks));
			this.assignLinkedCLs(cropLinkObject);
			
			if (innerDeviceObject.isNull(context.getString(R.string.kVFD))) {
				return;
			}
			
			JSONArray vfdTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kVFD));
			
			if (this.linkedCLs.isEmpty()) {
				return;
			}
			
			String modIdForVFD = (String) this.linkedCLs.keySet().toArray()[0]; // This is to default to the first module ID in the linked CLs
			
			// The module used for VFD tables is the last key, in key-set order, whose map has a
			// "vfd" entry. It falls back to the first key when none has one.
			for (int j = 0; j < this.linkedCLs.size(); j++) {
				String tempModId = (String) this.linkedCLs.keySet().toArray()[j];
				
				HashMap<?, ?> tempModHMap = (HashMap<?, ?>) this.linkedCLs.get(tempModId);
				if (tempModHMap.containsKey("vfd")) {
					modIdForVFD = tempModId;
				}
			}
			
			// Each VFD entry that fails to read or assign is skipped, and the remaining entries
			// are still processed.
			for(int i = 0; i < vfdTableArray.length(); i++) {
				try {
					JSONObject vfdTableObject = (JSONObject) vfdTableArray.get(i);
					try {
						this.assignVFDTable(vfdTableObject, true, modIdForVFD);
					} catch(Exception jse) {
						continue;
					} 
				} catch(JSONException jse) {
					continue;
				}
			}
		} catch (JSONException jse) {
			
		}
	}
	
	/**
	 * Assigns any commands that will be needed to execute on this controller to the appropriate member variables
	 * @param jsonData	A JSONArray containing all pending commands reported by this controller
	 */
	public void assignTimedCmds( JSONArray jsonData ) {
		
		// Times are read as US-format month/day/year in the controller's own time zone, not the
		// phone's, so "03/04/24 06:00:00" means 6 AM where the unit is.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(this.timezone);
		
		// Each call replaces the whole list, so commands from an earlier report are dropped rather
		// than merged.
		timedCommands = new ArrayList<TimedCommand>();
		for(int i = 0; i < jsonData.length(); i++)
		{
			JSONObject jCmd;
			try {
				jCmd = jsonData.getJSONObject(i);
				
				TimedCommand newCmd = new TimedCommand();
				String cmdPrefix = ParseTool.parseString(jCmd, this.context.getString(R.string.kCommandPrefix));
				// kId takes precedence over kCommandId; when both are null or missing the
				// identifier stays 0.
				int cmdId = 0;
				if (!jCmd.isNull (this.context.getString(R.string.kId))) {
					cmdId = ParseTool.parseInt(jCmd, this.context.getString(R.string.kId));
				}
				else if (!jCmd.isNull (this.context.getString(R.string.kCommandId))) {
					cmdId = ParseTool.parseInt(jCmd, this.context.getString(R.string.kCommandId));
				}
				
				String cmdTime = ParseTool.parseString(jCmd, this.context.getString(R.string.kTime));
				int cmdType = ParseTool.parseInt(jCmd, this.context.getString(R.string.kType));
				
				// Any type value other than the ALWAYS code, including unknown ones, is treated as
				// a one-time command.
				if (cmdType == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					newCmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					newCmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}			
				newCmd.days= ParseTool.parseInt(jCmd, this.context.getString(R.string.kDays));
				
				// Start is tested before Stop, so a prefix containing both words becomes a start
				// command. Matching is case-sensitive, so "start" in lower case matches neither
				// branch and the entry is ignored.
				if ( (cmdPrefix.contains("Start")) || (cmdPrefix.contains("START"))) {
					newCmd.identifier = cmdId;
					newCmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
				
					// The wait-for-pressure flag is honoured only on field commanders at version
					// 38 or later. Elsewhere "WFP" in the prefix has no effect.
					if (this.isFieldCommander() &&
						this.version >= 38)
					{
						if (cmdPrefix.contains("WFP"))
							newCmd.waitForPressure = true;
					}

					
					boolean handledForward = false;
					boolean handledReverse = false;
					boolean handledDry = false;
					boolean handledWet = false;
					newCmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					if (  (cmdPrefix.contains("FWD")) || (cmdPrefix.contains("Fwd")) ||
					      (cmdPrefix.contains("FORWARD")) || (cmdPrefix.contains("Forward"))
					   ) {
						handledForward = true;
					}
					
					if (  (cmdPrefix.contains("REV")) || (cmdPrefix.contains("Rev")) ||
					      (cmdPrefix.contains("REVERSE")) || (cmdPrefix.contains("Reverse"))
					   ) {
						handledReverse = true;
					}
					if ( (cmdPrefix.contains("DRY")) || (cmdPrefix.contains("Dry"))) {
						handledDry = true;
					}
					if ( (cmdPrefix.contains("WET")) || (cmdPrefix.contains("Wet"))) {
						handledWet = true;
					}
					
					// The order of this chain decides conflicts. Forward wins over reverse and dry
					// wins over wet. For example, "FWD REV DRY WET" gives FORWARD_DRY and "DRY
					// WET" gives DRY_ONLY. The branches cover every flag combination, so one of
					// them always sets startSide.
					if ((handledForward) && (handledDry)){					
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					} else if ((handledReverse) && (handledDry)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
					} else if ((handledForward) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_WET;
					} else if ((handledReverse) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_WET;
					} else if ((handledForward) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_ONLY;
					} else if ((handledReverse) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (handledDry)){
						newCmd.startSide = RenraRenApplication.startSideType.DRY_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.WET_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.NONE;
					}
					
		
					if (cmdTime != null) {

						try {
							Date temp = sdf.parse(cmdTime);

							Date currentTime = new Date();
							// A future time is kept as given. A past time is kept only for
							// repeating commands, which are moved to their next run. Past one-time
							// commands are discarded.
							if(temp.after(currentTime))
							{
								newCmd.time = temp;	
								this.timedCommands.add(newCmd);
							} else if (newCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
								newCmd.time = temp;
								newCmd.time = this.getNextExecutionTimeForCommand(newCmd);
								this.timedCommands.add(newCmd);
							}
						} catch (ParseException e) {
								e.printStackTrace();
						} catch (Exception e) {
								e.printStackTrace();
						}
					}
				}
				else if ( (cmdPrefix.contains("Stop")) || (cmdPrefix.contains("STOP")))
				{
					newCmd.identifier = cmdId;
					newCmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

					try {
						// A missing time also lands in the catch below, so the stop command is
						// skipped.
						Date temp = sdf.parse(cmdTime);
						
						Date currentTime = new Date();
						if(temp.after(currentTime))
						{
							newCmd.time = temp;	
							this.timedCommands.add(newCmd);
						} else if (newCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
							newCmd.time = temp;
							newCmd.time = this.getNextExecutionTimeForCommand(newCmd);
							this.timedCommands.add(newCmd);
						}
					} catch (ParseException e) {
							e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			catch (JSONException e) {
				// A malformed entry skips only itself. Commands already collected stay in the
				// list.
				continue;	//	If there was a problem just move on to the next entry
			}
			
		}
		
		return;
	}

	
	/**
	 * Assigns any linked control units that report to this controller to the appropriate member variables
	 * @param jsonData	A JSONObject containing all linked CLs of this controller
	 */	
	public void assignLinkedCLs( JSONObject jsonData ) {
		
		// The insertion order keeps CLs in the order the server sent them. A repeated serial
		// overwrites the earlier entry but keeps its first position.
		this.linkedCLs = new LinkedHashMap<String, Object>();
					
		// A missing key and an explicit JSON null both leave the map empty.
		if (jsonData.isNull(this.context.getString(R.string.kCropLinkUnits))) return;	//	If there are no Linked CLs then return
		
		JSONArray jCLs = null;
			
		try {
			jCLs = jsonData.getJSONArray(this.context.getString(R.string.kCropLinkUnits));
			for(int i = 0; i < jCLs.length(); i++) {

				//	Grab this CL object
				JSONObject jCL = (JSONObject) jCLs.get(i);			
				
				//	Get all of the vital information for the CL
				String serNum = Integer.toString(ParseTool.parseInt(jCL,this.context.getString(R.string.kSerial)));
				String cLName = ParseTool.parseString(jCL,this.context.getString(R.string.kAlias));
				
				//	Make a new CL Hash and assign its name
				HashMap<String, Object> tempCL = new HashMap<String, Object>();
				tempCL.put("alias", cLName);
				
				//	Here we will now get all the relays for this CL (still within this loop). 
				//		1. Grab the list of relays
				//		2. For each object, find the relay number, alias, disabled/momentary flags and cmd type
				//		3. Make a Relay object for it
				//		4. Add the Relay into the ArrayList and then add the Array to the CL Hash 
				ArrayList<Relay> tempRelayArray = new ArrayList<Relay>();
						
				//	If the linked CL has relays then find them not all CLs will have relays
				JSONArray jRelays = null;
				if (!jCL.isNull(this.context.getString(R.string.kRelays))) {
										
					try {
						jRelays = ParseTool.parseJSONArray(jCL,this.context.getString(R.string.kRelays));

						if(jRelays != null) {
							for(int x = 0; x < jRelays.length(); x++) {
								
								JSONObject jRelay = (JSONObject) jRelays.get(x);
								int relayNum = ParseTool.parseInt(jRelay,this.context.getString(R.string.kRelayNum));
								String relayName = ParseTool.parseString(jRelay,this.context.getString(R.string.kAlias));
								boolean relayDisabledFlag = ParseTool.parseBoolean(jRelay, this.context.getString(R.string.kRelayDisabled));
								boolean relayMomentaryFlag = ParseTool.parseBoolean(jRelay, this.context.getString(R.string.kRelayMomentary));
								int cmdType = 0;
								// A missing or non-integer selector leaves cmdType at 0 before it
								// is mapped to a command type.
								if (!jRelay.isNull(this.context.getString(R.string.kRelaySel))) { 
									try {
										cmdType = jRelay.getInt(this.context.getString(R.string.kRelaySel));
									}
									catch (JSONException e) {
										// cmdType stays 0
									}
								}
													
								Relay tempRelay = new Relay();
								tempRelay.alias = relayName;
								tempRelay.disabledFlag = relayDisabledFlag;
								tempRelay.momentaryFlag = relayMomentaryFlag;
								tempRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(cmdType);
								tempRelay.relayNum = relayNum;
								
								// Every relay on a linked CL gets the OTHER control type, whatever
								// its data says.
								tempRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
								
								tempRelayArray.add(tempRelay);		//	Add this relay to the array
							} // end for
						}	// end of jRelays != null
					} catch (JSONException e) {
						// skip the remaining relays of this CL
					}
				}
				
				//	Now add the relay array to the linked CL
				if(tempRelayArray.size() > 0) {
					// The "relays" key exists only when at least one relay was read, so readers
					// must handle its absence.
					tempCL.put("relays", tempRelayArray);
				}
				
				if( ParseTool.parseBoolean(jCL, this.context.getString(R.string.kVFD)) ) {
					double vfdFreqMin = ParseTool.parseDouble(jCL, this.context.getString(R.string.kHertzMin));
					double vfdFreqMax = ParseTool.parseDouble(jCL, this.context.getString(R.string.kHertzMax));
					double vfdFlowRateMin = ParseTool.parseDouble(jCL, this.context.getString(R.string.kVFDFlowRateMin));
					double vfdFlowRateMax = ParseTool.parseDouble(jCL, this.context.getString(R.string.kVFDFlowRateMax));
					// "gph" is used when the unit string is absent.
					String vfdUnits = ParseTool.parseString(jCL, this.context.getString(R.string.kVFDUnits), "gph");
					
					HashMap<String,Object> vfdSettings = new HashMap<String, Object>();
					vfdSettings.put("vfdFrequencyMin",vfdFreqMin);
					vfdSettings.put("vfdFrequencyMax", vfdFreqMax);
					vfdSettings.put("vfdFlowRateMin", vfdFlowRateMin);
					vfdSettings.put("vfdFlowRateMax", vfdFlowRateMax);
					vfdSettings.put("vfdUnitString", vfdUnits);
					// This fixes the active table at 1, since no table selection is read from the
					// data.
					vfdSettings.put("activeVFDTable", 1);		//	Active table is assumed to be table 1
					
					tempCL.put("vfd", vfdSettings);
				}
				
				//	If even the relays are null then only the name will be assigned in this entire CL hash
				if(tempCL.size() > 0) {
					//	Add this info to the CL dictionary of the control unit
					this.linkedCLs.put(serNum, tempCL); 
				}
			} // end for
		} catch (JSONException e) {
			// stop reading the remaining CLs
		}
			
		return;
	}
	
	/**
	 * Assigns any system go/stop reasons from the JSONArray.  These should be assigned to the faults variable on pivot.
	 * @param jsonData	A JSONArray that holds all reasons why a system is not moving.
	 */
	public void assignFaults(JSONArray jsonData ) {
		
		// These three fields are reset first, so an empty array means no faults, NO_FAULT and
		// tower 0.
		this.faults = new ArrayList<Fault>();
		this.faultCategory = RenraRenApplication.FaultCategoryType.NO_FAULT;
		this.towerNum = 0;
		for(int i = 0; i < jsonData.length(); i++) {
			JSONObject jFault;
			try {
				jFault = (JSONObject)jsonData.get(i);
				
				String fault = ParseTool.parseString(jFault,this.context.getString(R.string.kFault));
				int faultNum = ParseTool.parseInt(jFault,this.context.getString(R.string.kFaultNum));
				
				// An entry with an empty name is not listed, but its tower number and category
				// below still apply.
				if(!fault.equals("")) {
					Fault faultObject = new Fault();
					faultObject.faultName = fault;
					faultObject.faultNum = faultNum;
					faults.add(faultObject);
				}
				
				// Tower and category are overwritten on every entry, so the last readable entry
				// decides both. For example, entries with numbers 5 then 0 end with the category
				// for 0.
				this.towerNum = ParseTool.parseInt(jFault,this.context.getString(R.string.kTowerNum));
				this.faultCategory = RenraRenApplication.FaultCategoryType.setType(faultNum);
				
			} catch (JSONException e) {
				continue;
			}
		}
		
	}

/**
 * Abstract base for pivot and lateral controllers. It reads the unit's main config section into
 * these fields and builds speed tables from their JSON sections.
 */

    @Override
    public void assignMainConfig(JSONObject section) {

        super.assignMainConfig(section);

        pivotType = RenraRenApplication.pivotTypeNumber.setType(ParseTool.parseInt(section, context.getString(R.string.kPivotType)));
        lateral = RenraRenApplication.lateralType.setType(ParseTool.parseInt(section, context.getString(R.string.kLateral)));

        pivotLength = ParseTool.parseDouble(section, context.getString(R.string.kLength));
        linearLength = ParseTool.parseDouble(section, context.getString(R.string.kLinearLength));
        panelPivotLength = ParseTool.parseDouble(section, context.getString(R.string.kPanelPivotLength));
        endgunLength = ParseTool.parseDouble(section, context.getString(R.string.kTrackerSPEndgunLength));

        if (!section.isNull(context.getString(R.string.kLateralConfig))) {
            try {
                JSONObject object2 = section.getJSONObject(context.getString(R.string.kLateralConfig));
                if (!object2.isNull(context.getString(R.string.kBounds))) {
                    try {
                        JSONArray bounds = object2.getJSONArray(context.getString(R.string.kBounds));
                        int matched = 0;

                        // Get the bounds coordinate strings.
                        String bounds_nw;
                        String bounds_ne;
                        String bounds_se;
                        String bounds_sw;
                        // A bound that is just "," marks a missing corner. If any corner is
                        // missing, none of the corners or the starting side are set below.
                        if (!bounds.get(0).equals(",")) {
                            bounds_nw = (String) bounds.get(0);
                        } else {
                            bounds_nw = null;
                        }
                        if (!bounds.get(1).equals(",")) {
                            bounds_ne = (String) bounds.get(1);
                        } else {
                            bounds_ne = null;
                        }
                        if (!bounds.get(2).equals(",")) {
                            bounds_se = (String) bounds.get(2);
                        } else {
                            bounds_se = null;
                        }
                        if (!bounds.get(3).equals(",")) {
                            bounds_sw = (String) bounds.get(3);
                        } else {
                            bounds_sw = null;
                        }

                        // Get the latitude and longitude values by splitting the bounds coordinate at ",".
                        if (bounds_nw != null && bounds_ne != null && bounds_se != null && bounds_sw != null) {
                            double nw_lat;
                            double nw_lon;
                            double ne_lat;
                            double ne_lon;
                            double se_lat;
                            double se_lon;
                            double sw_lat;
                            double sw_lon;

                            String[] nw_split = bounds_nw.split(",");
                            nw_lat = Double.parseDouble(nw_split[0]);
                            nw_lon = Double.parseDouble(nw_split[1]);

                            String[] ne_split = bounds_ne.split(",");
                            ne_lat = Double.parseDouble(ne_split[0]);
                            ne_lon = Double.parseDouble(ne_split[1]);

                            String[] se_split = bounds_se.split(",");
                            se_lat = Double.parseDouble(se_split[0]);
                            se_lon = Double.parseDouble(se_split[1]);

                            String[] sw_split = bounds_sw.split(",");
                            sw_lat = Double.parseDouble(sw_split[0]);
                            sw_lon = Double.parseDouble(sw_split[1]);

                            // Set the corner Location objects to the bounds coordinates.

                            Location coordNW = cornerCoords[0];
                            Location coordNE = cornerCoords[1];
                            Location coordSE = cornerCoords[2];
                            Location coordSW = cornerCoords[3];

                            coordNW.setLatitude(nw_lat);
                            coordNW.setLongitude(nw_lon);
                            coordNE.setLatitude(ne_lat);
                            coordNE.setLongitude(ne_lon);
                            coordSE.setLatitude(se_lat);
                            coordSE.setLongitude(se_lon);
                            coordSW.setLatitude(sw_lat);
                            coordSW.setLongitude(sw_lon);

                            // corners on the starting side are moved to the front of the list
                            ArrayList<Location> cornerCoordsArray = new ArrayList();

                            //determine which bounds is the starting position
                            JSONArray startingSideJSON = ParseTool.parseJSONArray(object2,context.getString(R.string.kStartingSide));
                            // Without a starting side, matched stays 0 and the default corner
                            // order is kept.
                            if (startingSideJSON != null) {
                                String startPosition1 = (String) startingSideJSON.get(0);
                                String startPosition2 = (String) startingSideJSON.get(1);

                                double startPos1Lat = Double.parseDouble(startPosition1.split(",")[0]);
                                double startPos1Lon = Double.parseDouble(startPosition1.split(",")[1]);
                                double startPos2Lat = Double.parseDouble(startPosition2.split(",")[0]);
                                double startPos2Lon = Double.parseDouble(startPosition2.split(",")[1]);

                                Location startingSidePos1 = new Location("");
                                startingSidePos1.setLatitude(startPos1Lat);
                                startingSidePos1.setLongitude(startPos1Lon);

                                Location startingSidePos2 = new Location("");
                                startingSidePos2.setLatitude(startPos2Lat);
                                startingSidePos2.setLongitude(startPos2Lon);


                                startingSide = new Location[]{
                                        startingSidePos1,
                                        startingSidePos2
                                };

                                // Matching is exact string equality with the bound strings. A
                                // coordinate written with different digits, such as "41.10"
                                // against "41.1", does not match.
                                if (startPosition1 != null && startPosition2 != null) {
                                    if (startPosition1.equals(bounds_nw) || startPosition2.equals(bounds_nw)) {
                                        matched++;
                                        cornerCoordsArray.add(0, coordNW);
                                    } else {
                                        cornerCoordsArray.add(coordNW);
                                    }
                                    if (startPosition1.equals(bounds_ne) || startPosition2.equals(bounds_ne)) {
                                        cornerCoordsArray.add(0, coordNE);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordNE);
                                    }
                                    if (startPosition1.equals(bounds_se) || startPosition2.equals(bounds_se)) {
                                        cornerCoordsArray.add(0, coordSE);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordSE);
                                    }
                                    if (startPosition1.equals(bounds_sw) || startPosition2.equals(bounds_sw)) {
                                        cornerCoordsArray.add(0, coordSW);
                                        matched++;
                                    } else {
                                        cornerCoordsArray.add(coordSW);
                                    }

                                    // matched becomes a yes/no flag here. At least two matching
                                    // corners are needed before the reordered list is used.
                                    if (matched < 2) {
                                        matched = 0;
                                    } else {
                                        matched = 1;
                                    }
                                }
                            }
                            if (matched != 0) {
                                cornerCoords[0] = cornerCoordsArray.get(0);
                                cornerCoords[1] = cornerCoordsArray.get(1);
                                cornerCoords[2] = cornerCoordsArray.get(2);
                                cornerCoords[3] = cornerCoordsArray.get(3);
                            }
                            else {

                                cornerCoords[0] = coordNW;
                                cornerCoords[1] = coordNE;
                                cornerCoords[2] = coordSE;
                                cornerCoords[3] = coordSW;
                            }

                            // FieldCommander, CommanderVP and IconLink units use a reorder step
                            // that also sets flags. All others only reorder.
                            if(isFieldCommander() || isCommanderVP() || isIconLink()){
                                reorderCornerCoordsAndDefineFlags(cornerCoords);
                            }
                            else {
                                reorderCornerCoords(cornerCoords);
                            }



                        } else if ( isLinear() ) {
                            // incomplete bounds: fall back to a north/south linear
                            lateral = RenraRenApplication.lateralType.LATERAL_NS;
                            lateralInverseFlag = false;
                        }
                    } catch (JSONException e) {
                    } catch (NullPointerException e) {
                        if ( isLinear() ) {
                            lateral = RenraRenApplication.lateralType.LATERAL_NS;
                            lateralInverseFlag = false;
                        }
                    }
                }
                travelDistance = ParseTool.parseDouble(object2, context.getString(R.string.kTravelDistance));
            } catch (JSONException e) {
            }
        }
        // The section-level travel distance replaces any value read from the lateral config above.
        travelDistance = ParseTool.parseDouble(section, context.getString(R.string.kTravelDistance));

        // Only a non-circle unit with zero travel distance gets it calculated from its geometry.
        if ( ! (lateral == RenraRenApplication.lateralType.CIRCLE || travelDistance != 0) ) {
            calculateTravelDistance();
        }

        min_angle = ParseTool.parseDouble(section, context.getString(R.string.kMinAngle));
        max_angle = ParseTool.parseDouble(section, context.getString(R.string.kMaxAngle));

        // A missing road angle defaults to -1, which means off. An angle of 0.00 is a valid road
        // angle and enables the setting.
        roadAngle = ParseTool.parseDouble(section, context.getString(R.string.kPivotRoad), -1.00);

        // state for road angle setting
        if (roadAngle < 0) {
            roadAngleEnabled = false;
            roadAngle = 0;
        } else {
            roadAngleEnabled = true;
        }

        flowRate = ParseTool.parseDouble(section, context.getString(R.string.kEstimatedFlow), 0.00);

        endgunFlowRate = ParseTool.parseDouble(section, context.getString(R.string.kEstimatedEndgunFlow), 0.00);

        yearlyAllotment = ParseTool.parseInt(section, context.getString(R.string.kYearAllotment), 0);

        yearlyAllotmentInches = ParseTool.parseDouble(section, context.getString(R.string.kYearAllotmentInches), 0.00);
        // The pattern has no year, so a parsed value such as "03/15" becomes March 15, 1970 at
        // midnight in the unit's time zone. Only the month and day are meaningful.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
        sdf.setTimeZone(timezone);
        String tempDate = ParseTool.parseString(section, context.getString(R.string.kYearStart));
        try {
            yearStartDate = sdf.parse(tempDate);
        } catch (ParseException e) {
            //this is the event that the date was not correctly parsed
            //default to Jan 1st
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            yearStartDate = cal.getTime();
        }

        // Runtimes arrive in minutes. For example, 135 becomes 2 h and 15 min.
        int temp = ParseTool.parseInt(section, context.getString(R.string.kLinearRuntime));
        linearFullHr = temp / 60;
        linearFullMin = temp - linearFullHr * 60;

        temp = ParseTool.parseInt(section, context.getString(R.string.kPivotRuntime));
        fullHr = temp / 60;
        fullMin = temp - fullHr * 60;

        // The zone lists are cleared and rebuilt only when the zone key is present. Otherwise the
        // earlier values stay.
        if (!section.isNull(context.getString(R.string.kPivotZoneGps))) {

            try {
                JSONArray zoneArray = section.getJSONArray(context.getString(R.string.kPivotZoneGps));
                pivotZoom.clear();
                pivotZoneLatitude.clear();
                pivotZoneLongitude.clear();

                if (zoneArray.length() > 0) {
                    for (int i = 0; i < zoneArray.length(); i++) {
                        JSONObject object2 = zoneArray.getJSONObject(i);
                        // The zone number is read so that an entry without it throws and stops the
                        // zone parsing. Each entry also needs a zoom and a center with both
                        // coordinates.
                        object2.getInt(context.getString(R.string.kZone));
                        int zoom = object2.getInt(context.getString(R.string.kZoom));
                        pivotZoom.add(zoom);
                        object2 = object2.getJSONObject(context.getString(R.string.kCenter));
                        double centerLat = object2.getDouble(context.getString(R.string.kCenterLat));
                        double centerLng = object2.getDouble(context.getString(R.string.kCenterLng));
                        pivotZoneLatitude.add(centerLat);
                        pivotZoneLongitude.add(centerLng);
                    }
                }

                // copy the first four zones into the unit's zone fields; a zone not listed keeps its value
                if (!pivotZoom.isEmpty()) {
                    pivotZoneZoom[0] = pivotZoom.get(0);
                    if (pivotZoom.size() > 1) pivotZoneZoom[1] = pivotZoom.get(1);
                    if (pivotZoom.size() > 2) pivotZoneZoom[2] = pivotZoom.get(2);
                    if (pivotZoom.size() > 3) pivotZoneZoom[3] = pivotZoom.get(3);
                }
                if (!pivotZoneLatitude.isEmpty()) {
                    pivotALatitude = pivotZoneLatitude.get(0);
                    if (pivotZoneLatitude.size() > 1) pivotBLatitude = pivotZoneLatitude.get(1);
                    if (pivotZoneLatitude.size() > 2) pivotCLatitude = pivotZoneLatitude.get(2);
                    if (pivotZoneLatitude.size() > 3) pivotDLatitude = pivotZoneLatitude.get(3);
                }
                if (!pivotZoneLongitude.isEmpty()) {
                    pivotALongitude = pivotZoneLongitude.get(0);
                    if (pivotZoneLongitude.size() > 1) pivotBLongitude = pivotZoneLongitude.get(1);
                    if (pivotZoneLongitude.size() > 2) pivotCLongitude = pivotZoneLongitude.get(2);
                    if (pivotZoneLongitude.size() > 3) pivotDLongitude = pivotZoneLongitude.get(3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        // Relay 2 is configured only when a second endgun is present and a control type other than
        // none is selected. The relay state is copied from endgun2State as it stands when this
        // runs.
        if (ParseTool.parseBoolean(section, context.getString(R.string.kHasEndgun2))) {
            RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
            int selection = ParseTool.parseInt(section, context.getString(R.string.kEndgun2Selection));
            relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(selection);
            if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
                relay2.disabledFlag = false;
                if(relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    // FieldCommander units label the pump relay with the water title instead of
                    // the pump title.
                    if(isFieldCommander())
                        relay2.alias = context.getString(R.string.water_title);
                    else
                        relay2.alias = context.getString(R.string.pump_title);
                } else if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                    String name = ParseTool.parseString(section,context.getString(R.string.kEndgun2SelectionName));
                    // An empty name keeps the relay's current alias.
                    if(!name.equals(""))
                        relay2.alias = name;
                }
                relay2.state = endgun2State;
            }
        }

        if (this.serial.equals("42202")) {
            Log.d("PivotController", "assignMainConfig 42202");
        }
    }



    /**
     * Only EW and NS laterals count as linear. Circles and any other lateral types do not.
     */
    public boolean isLinear() {
        return lateral == RenraRenApplication.lateralType.LATERAL_EW || lateral == RenraRenApplication.lateralType.LATERAL_NS;
    }

    /**
     * Builds one speed table from its JSON section and registers it. The table array is created on
     * the first call. A table number of 0 returns null. When setActive is set, the active table
     * indexes may change.
     */
    public SpeedTable assignSpeedTable(JSONObject section, boolean setActive) {

        if (speedTables == null) {
            initSpeedTables();
        }

        int index = ParseTool.parseInt(section, context.getString(R.string.kTableNumber));
        if (index == 0) {
            return null;
        }

        int size = ParseTool.parseInt(section, context.getString(R.string.kTableSize));
        // A size of 0 or a missing size falls back to the default table size for this unit.
        if (size == 0) {
            size = getSpeedTableSize();
        }
        SpeedTable table = new SpeedTable(context, size, index);

        if (isTrackerSP()) {
            table.name = context.getResources().getString(R.string.table) + " " + index;
            table.isEditable = true;
        }

        table.direction = RenraRenApplication.directionStatus.setStatus(ParseTool.parseInt(section, context.getString(R.string.kDirection)));

        // FieldCommander and IconLink tables allow fractional speeds. Fractional angles apply only
        // on circles.
        if (unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE ||
                unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            table.hasFractionalSpeeds = true;
            if (lateral == RenraRenApplication.lateralType.CIRCLE) {
                table.hasFractionalAngles = true;
            }
        }
        boolean autoStart = false;
        if (setActive) {
            // set the active tables
            autoStart = true;
            // Directional control keeps separate forward and reverse tables. A table becomes the
            // overall active one only when it fits the current direction.
            if (hasDirectionalSpeedControl) {
                autoStart = false;
                if (table.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = index;
                    if (dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        autoStart = true;
                    }
                } else if (table.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // A reverse table numbered 6 is stored as 8, in both the active reverse index
                    // and the table's own index.
                    if (index == 6) {
                        activeRevSpeedTable = 8;
                        table.index = 8;
                    } else {
                        activeRevSpeedTable = index;
                        table.index = index;
                    }
                    if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        autoStart = true;
                    }
                } else {
                    // An undirected table fills a directional slot only while moving and only when
                    // the forward or reverse index it checks is still 0. When idle it just becomes
                    // active.
                    if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                        if (activeFwdSpeedTable == 0) {
                            activeRevSpeedTable = index;
                            autoStart = true;
                        }
                    } else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        if (activeRevSpeedTable == 0) {
                            activeFwdSpeedTable = index;
                            autoStart = true;
                        }
                    } else {
                        autoStart = true;
                    }
                }
            } else {
                autoStart = true;
            }

            // activeSpeedTable is left unchanged when the table does not fit the current
            // direction.
            if (autoStart) {
                activeSpeedTable = index;
            }
        }


        if (isTrackerSP()) {
            //always base rate for Tracker SP
            table.hasBaseRate = true;
        } else {
            table.hasBaseRate = ParseTool.parseInt(section, context.getString(R.string.kBase)) == 1;
        }


        if (isPrecisionLink()) {
            if ( table.hasBaseRate ) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
            }
        }
        else if(isTrackerSP()) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        }
        else if (table.hasBaseRate) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            // A plain speed table is used unless flow, pivot length and whole runtime hours are
            // all nonzero. For example, a 45-minute runtime gives fullHr 0 and therefore a speed
            // table.
            if ((flowRate == 0) || (fullHr == 0) || (pivotLength == 0)) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
            }
        }

        JSONArray speedList = ParseTool.parseJSONArray(section, context.getString(R.string.kTable));
        // FieldCommander entries carry their value under the speed key rather than the depth key.
        String levelOrRate = context.getString(R.string.kDepth);
        if (isFieldCommander()) {
            levelOrRate = context.getString(R.string.kSpeed);
        }

        // Without an entry list, the table is returned with default entries and is not registered
        // in the table array.
        if (speedList == null) {
            return table;
        }

        // loop to spool the array of entries
        for (int j = 0; j < size; j++) {
            if (j < speedList.length()) {
                try {
                    JSONObject object = (JSONObject) speedList.get(j);
                    double start = ParseTool.parseDouble(object, context.getString(R.string.kStartPrefix));
                    double stop = ParseTool.parseDouble(object, context.getString(R.string.kStopPrefix));
                    double base = ParseTool.parseDouble(object, context.getString(R.string.kBase));
                    double percent = ParseTool.parseDouble(object, levelOrRate);

                    table.starts[j] = start;
                    table.stops[j] = stop;
                    table.bases[j] = base;

                    // PrecisionLink and Tracker SP (except table 7) give rates instead of speeds
                    if (isPrecisionLink() || (isTrackerSP() && index != 7)) {
                        try {
                            table.rates[j] = percent;
                        } catch (NumberFormatException e) {
                            table.rates[j] = 0;
                        }
                        table.speeds[j] = getSpeedForRate(table.rates[j]);
                    } else {
                        try {
                            table.speeds[j] = percent;
                        } catch (NumberFormatException e) {
                            table.speeds[j] = 0;
                        }
                        if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE ||
                                table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
                            table.rates[j] = getRateForSpeed(table.speeds[j]);
                        }
                    }
                } catch(JSONException e) {
                }
            }
        }

        // The current base rate is read only for base-rate tables.
        if (table.hasBaseRate) {
            table.currentBaseRate = ParseTool.parseDouble(section, context.getString(R.string.kBaseInches));
        }

        // for Tracker SP we will allow user defined names
        if (table.canEditName() || isTrackerSP()) {
            table.name = ParseTool.parseString(section, context.getString(R.string.kName), table.name);
        }

        // for Tracker SP tables will be on or off
        if (!section.isNull(context.getString(R.string.kTblState))) {
            table.tblState = ParseTool.parseBoolean(section, context.getString(R.string.kTblState));
        }

        // Registers the finished table, so every field above must be set before this call.
        updateSpeedTableArray(table);

        return table;
    }

/**
 * Holds a pivot's endgun, program and VFD tables, its command permissions and its water allotment,
 * and builds the requests that send tables.
 */


    /**
     * Builds an endgun table from JSON and stores it under its endgun number. With activeTable
     * set, it also records that table as the active one.
     */
    public void assignEndgunTable(JSONObject j, boolean activeTable) {
    	int tableNumber, numEntries, endgunNumber;
    	double starts, stops;
    	JSONArray jsonTable;
    	JSONObject tableEntry;
    	
    	endgunNumber = ParseTool.parseInt(j, context.getString(R.string.kEndgunNumber), 1);

    	// unknown endgun numbers fall back to the first endgun
    	boolean shouldInit;
    	switch (endgunNumber) {
	    	case 2:
	    		shouldInit = endgun2Tables == null;
	    		break;
	    	case 3:
	    		shouldInit = endgun3Tables == null;
	    		break;
	    	case 4:
	    		shouldInit = endgun4Tables == null;
	    		break;
	    	case 1:
	    	default:
	    		shouldInit = endgunTables == null;
			break;
    	}

    	if (shouldInit) {
    		initEndgunTables(endgunNumber);
    	}

    	// Precision Link units never read the endgun flag here, so their has-endgun flags keep
    	// their earlier values.
    	if (unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            // A missing or null flag leaves the earlier value in place.
            if (!j.isNull(context.getString(R.string.kHasEndgun))) {
                boolean hasControl = ParseTool.parseBoolean(j, context.getString(R.string.kHasEndgun));
                switch (endgunNumber) {
                    case 2:
                        hasEndgun2Control = hasControl;
                        break;
                    case 3:
                        hasEndgun3Control = hasControl;
                        break;
                    case 4:
                        hasEndgun4Control = hasControl;
                        break;
                    case 1:
                    default:
                        hasEndgunControl = hasControl;
                        break;
                }
            }
    	}
    	
    	tableNumber = ParseTool.parseInt(j, context.getString(R.string.kTableNumber));
    	// Table number 0 means no table. An active one resets the active index to 1, and nothing
    	// is stored and currentTable is left as it was.
    	if (tableNumber == 0) {
    		if (activeTable) {
    			switch (endgunNumber) {
	    			case 2:
	    				activeEndgun2Table = 1;
	    				break;
	    			case 3:
	    				activeEndgun3Table = 1;
	    				break;
	    			case 4:
	    				activeEndgun4Table = 1;
	    				break;
	    			case 1:
	    			default:
	    				activeEndgunTable = 1;
	    			break;
    			}
    		}
        	return;
        }
    	
    	// The size comes from getEndgunTableSize, not the JSON. Extra JSON entries are ignored,
    	// and slots past the JSON length keep their constructor values.
    	numEntries = getEndgunTableSize();
        EndgunTable newTable = new EndgunTable(context, numEntries, tableNumber);
        
    	if (activeTable) {
	        switch (endgunNumber) {
	        	case 2:
	                activeEndgun2Table = tableNumber;
	        		break;
	        	case 3:
	                activeEndgun3Table = tableNumber;
	        		break;
	        	case 4:
	                activeEndgun4Table = tableNumber;
	        		break;
	        	case 1:
	        	default:
	                activeEndgunTable = tableNumber;
	        	break;
	        }
    	}

        switch (endgunNumber) {
        	case 2:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        		break;
        	case 3:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
        		break;
        	case 4:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
        		break;
        	case 1:
        	default:
                newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        		break;
        }

        if (lateral == RenraRenApplication.lateralType.CIRCLE)
        	newTable.hasFractionalAngles = true;
        
        jsonTable = ParseTool.parseJSONArray(j, context.getString(R.string.kTable));
        // Only entry 0 is zeroed when the table array is absent. The other entries keep their
        // constructor values.
        if (jsonTable == null) {
        	newTable.starts[0] = 0;
        	newTable.stops[0] = 0;
        } else {
	        for (int i = 0; i < numEntries; ++i) {
	        	if (i < jsonTable.length()) {
		        	try {
						tableEntry = (JSONObject)jsonTable.get(i);
						starts = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStartPrefix));
						stops = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStopPrefix));
						newTable.starts[i] = starts;
						newTable.stops[i] = stops;
					} catch (JSONException e) {}
	        	}
	        }
        }

        // The name is only taken when the table allows editing and the key holds a non-null value.
        if (newTable.canEditName() && !j.isNull(context.getString(R.string.kName))) {
            newTable.name = ParseTool.parseString(j, context.getString(R.string.kName), newTable.name);
        }

        // only endguns 1 to 4 are stored
        switch (endgunNumber) {
            case 1:
                updateEndgunTableArray(newTable);
                break;
            case 2:
                updateEndgun2TableArray(newTable);
                break;
            case 3:
                updateEndgun3TableArray(newTable);
                break;
            case 4:
                updateEndgun4TableArray(newTable);
                break;
        }
        
        // A table loaded as the active one never replaces the application's currentTable.
        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
        }
    }

	/**
	 * Rebuilds one Program per run table in the JSON and stores each one.
	 */
	private void assignPrograms(JSONObject j, boolean activeTable) {
    	JSONArray jsonTables;
    	JSONObject jsonTable;
    	int numEntries;
		int tableNumber;
		
		if (programs == null) {
			initPrograms();
		}
		
		jsonTables = ParseTool.parseJSONArray(j, context.getString(R.string.kRunTables));
		if (jsonTables != null) {
	        for (int i = 0; i < jsonTables.length(); ++i) {
	        	try {
	        		jsonTable = jsonTables.getJSONObject(i);
		        	
					tableNumber = ParseTool.parseInt(jsonTable, context.getString(R.string.kTblId));
					
			        JSONArray steps = ParseTool.parseJSONArray(jsonTable, context.getString(R.string.kSteps));
	    
			        // stepsCount below keeps the real JSON count. When the array is empty,
			        // numEntries falls back to the default size, every steps.get(i) then throws
			        // JSONException, and no steps are stored.
			        numEntries = steps.length();
					
					if (numEntries == 0) {
						numEntries = getProgramsSize();
					}
					
			        Program newTable = new Program(context, numEntries, tableNumber);

			        if (lateral == RenraRenApplication.lateralType.CIRCLE)
			        	newTable.hasFractionalAngles = true;
			        
			        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS;

			        newTable.isPersistentProgram = ParseTool.parseBoolean(jsonTable, context.getString(R.string.kIsPersistent));

			        newTable.stepsCount = steps.length();

					if (numEntries > 0) {
				        assignProgramStepsArraylist(newTable, numEntries, steps);
					}
				        
			        updateProgramsArray(newTable);
			        
			        if (!activeTable) {
			            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
			        }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

	        }
		}
    }
	
	/**
	 * Steps are keyed by their JSON index, so skipped steps leave gaps in programStepsList.
	 */
	private void assignProgramStepsArraylist (Program newTable, int numEntries, JSONArray steps) {
		if (numEntries > 0) {
			for (int i = 0; i < numEntries; i++) {
				int startAngle;
				double stepAngle;
				int stepSpeedValue;
				int stepDelay;
				int stepEGValue;
				int stepEG2Value;
				double stepSpeedPercent;
				int conditional = 0;
				int stepRemotePumpValue;
				String stepPower;
				String stepDirection;
				String stepRemotePumpLabel;
				JSONObject step;
				
				try {
					step = (JSONObject) steps.get(i);
					
					conditional = ParseTool.parseInt(step, context.getString(R.string.kConditional));
					
					// steps without a condition are skipped
					if (conditional <= 0) {
						continue;
					}
					
					ProgramSteps stepModel = new ProgramSteps();
					
					ParseTool.parseString(step, context.getString(R.string.kConditionalLabel));
					stepPower = ParseTool.parseString(step, context.getString(R.string.kStepsPower));
					startAngle = ParseTool.parseInt(step, context.getString(R.string.kStartAngle));
					stepAngle = ParseTool.parseDouble(step, context.getString(R.string.kStepsAngle));
					stepDirection = ParseTool.parseString(step, context.getString(R.string.kStepsDirection));
					stepDelay = ParseTool.parseInt(step, context.getString(R.string.kStepsDelay));
					ParseTool.parseString(step, context.getString(R.string.kStepsSpeedLabel));
					stepSpeedValue = ParseTool.parseInt(step, context.getString(R.string.kStepsSpeedValue));
					stepSpeedPercent = ParseTool.parseDouble(step, context.getString(R.string.kStepsSpeedPercent), 0.0);
					ParseTool.parseString(step, context.getString(R.string.kStepsEgLabel));
					stepEGValue = ParseTool.parseInt(step, context.getString(R.string.kStepsEgValue));
					ParseTool.parseString(step, context.getString(R.string.kStepsEg2Label));
					stepEG2Value = ParseTool.parseInt(step, context.getString(R.string.kStepsEg2Value));
					stepRemotePumpLabel = ParseTool.parseString(step, context.getString(R.string.kStepsRemotepumpLabel));
					stepRemotePumpValue = ParseTool.parseInt(step, context.getString(R.string.kStepsRemotepumpValue));
					
					stepModel.conditional = conditional;
					
					// Labels are derived from the numeric codes rather than from the label strings
					// in the JSON.
					stepModel.conditionalLabel = RenraRenApplication.ProgramsConditionTypes.getStringLabel(context, conditional);
					
							stepModel.power = stepPower;
					stepModel.startAngle = startAngle;
					stepModel.angle = stepAngle;
							
					stepModel.power = stepPower;
					stepModel.direction = stepDirection;
					stepModel.delay = stepDelay;
					stepModel.speedLabel = RenraRenApplication.ProgramSpeedTypes.getStringLabel(context, stepSpeedValue);
					stepModel.speedValue = stepSpeedValue;
					stepModel.speedPercent = stepSpeedPercent;
					stepModel.egLabel = RenraRenApplication.ProgramEndGunTypes.getStringLabel(context, stepEGValue);
					stepModel.egValue = stepEGValue;
					stepModel.eg2Label = RenraRenApplication.ProgramEndGunTypes.getStringLabel(context, stepEG2Value);
					stepModel.eg2Value = stepEG2Value;
					stepModel.remotepumpLabel = stepRemotePumpLabel;
					stepModel.remotepumpValue = stepRemotePumpValue;
					
					// Only index 0 is marked selected. If step 0 was skipped, no step starts
					// selected.
					if (i == 0) {
					    stepModel.isStepSelected = true;
					} else {
					    stepModel.isStepSelected = false;
					}
					
					stepModel.speedInches = 0;
					newTable.programStepsList.put(i, stepModel);

					
				} catch (JSONException e) {}
				
			}
		}
	}

	/**
	 * VFD state lives in the linked CropLink entry for cropLinkSerial. An unknown serial, a null
	 * entry or a missing "vfd" dict changes nothing.
	 */
	public void assignVFDTable(JSONObject j, boolean activeTable, String cropLinkSerial) {
        HashMap<String, Object> vfdDict;

        if (linkedCLs == null || !linkedCLs.containsKey(cropLinkSerial)) {
        	return;
        }
        
        HashMap<String, Object> subUnit = (HashMap<String, Object>) linkedCLs.get(cropLinkSerial);
        
        if (subUnit == null) return;
        
        vfdDict = (HashMap<String, Object>) subUnit.get("vfd");

        if (vfdDict == null) return;

        // The controller's own vfdTables wins over the array kept in the dict, and a new set is
        // built only when neither exists. The chosen array is written back into this dict at the
        // end, so with vfdTables set, the dict holds that same array.
        VFDTable[] newVFDTables = vfdTables;
        
        if (newVFDTables == null) {
        	if (vfdDict.containsKey("vfdTables")) {
	        	newVFDTables = (VFDTable[]) vfdDict.get("vfdTables");
        	} else {
        		newVFDTables = initNewAPIVFDTables();
            }
        }
        
        int tableNumber = ParseTool.parseInt(j, context.getString(R.string.kTableNumber));
        // Table number 0 returns before the active index is recorded.
        if (tableNumber == 0) return;
        int numEntries = ParseTool.parseInt(j, context.getString(R.string.kTableSize));
        // A size of 0 or a missing size falls back to the regular VFD table size.
        if (numEntries == 0) numEntries = RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE;
        VFDTable newTable = new VFDTable(context, numEntries, tableNumber);
        // A non-active table only sets activeVFDTable to 1 when no value exists, so it never
        // overrides an active one.
        if (activeTable) {
            vfdDict.put("activeVFDTable", tableNumber);
        } else {
            if (!vfdDict.containsKey("activeVFDTable")) {
                vfdDict.put("activeVFDTable", 1);
            }
        }
        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
        newTable.cropLinkSerial = cropLinkSerial;

        // These dict values must be Double or String, or the casts throw ClassCastException.
        if (vfdDict.containsKey("vfdFrequencyMin")) {
        	newTable.vfdFrequencyMin = (Double) vfdDict.get("vfdFrequencyMin");
        }
        if (vfdDict.containsKey("vfdFrequencyMax")) {
        	newTable.vfdFrequencyMax = (Double) vfdDict.get("vfdFrequencyMax");
        }
        if (vfdDict.containsKey("vfdFlowRateMin")) {
        	newTable.vfdFlowRateMin = (Double) vfdDict.get("vfdFlowRateMin");
        }
        if (vfdDict.containsKey("vfdFlowRateMax")) {
        	newTable.vfdFlowRateMax = (Double) vfdDict.get("vfdFlowRateMax");
        }
        if (vfdDict.containsKey("vfdUnitString")) {
        	newTable.vfdUnitString = (String) vfdDict.get("vfdUnitString");
        }

        JSONArray jsonTable = ParseTool.parseJSONArray(j, context.getString(R.string.kTable));
        
        if (lateral == RenraRenApplication.lateralType.CIRCLE)
        	newTable.hasFractionalAngles = true;

        // Without a table array the method returns here, so nothing is stored and currentTable is
        // untouched, although activeVFDTable above may already have been changed.
        if (jsonTable == null) return;

        for (int i = 0; i < numEntries; ++i) {
	       	if (i < jsonTable.length()) {
	        	try {
	        		JSONObject tableEntry = (JSONObject)jsonTable.get(i);
					double starts = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStartPrefix));
					double stops = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStopPrefix));
					double hertz = ParseTool.parseDouble(tableEntry, context.getString(R.string.kHertz));

					newTable.starts[i] = starts;
					newTable.stops[i] = stops;
					newTable.frequencies[i] = hertz;
				} catch (JSONException e) {}
	       	}
        }

        newTable.name = ParseTool.parseString(j, context.getString(R.string.kName), newTable.name);

        updateVFDTableArray(newVFDTables, newTable);

        vfdDict.put("vfdTables", newVFDTables);
        
        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
        }
    }
	
    /**
     * Command abilities become the flags that decide which pivot controls are offered.
     */
    @Override
    public void assignPermissions(JSONObject json) {
        super.assignPermissions(json);
        hasStart = this.hasCommandForKey(context.getString(R.string.kStartPrefix), null);
        hasStartTime = this.hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
        hasStartDir = this.hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                this.hasCommandForKey(context.getString(R.string.kStartRevCmdAbility), null);
        hasStop = this.hasCommandForKey(context.getString(R.string.kStopPrefix), null);
        hasStopTime = this.hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);
        hasChangeDir = this.hasCommandForKey(context.getString(R.string.kFwdCmdAbility), null) ||
                this.hasCommandForKey(context.getString(R.string.kRevCmdAbility), null);
        // Speed control counts as present when any one of the percent, application depth or VRI
        // speed commands exists.
        hasSpeedControl = this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kPercentCmdAbility)) ||
                this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kAppDepthCmdAbility)) ||
                this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRI));
        hasVFDControl = this.hasCommandForKey(context.getString(R.string.kVFDCmdAbility), null);
    }

    public void assignWaterAllotment(JSONObject json) {
        yearlyAllotment = ParseTool.parseInt(json, context.getString(R.string.kYearlyAllotment), 0);
        yearlyAllotmentUsed = ParseTool.parseInt(json, context.getString(R.string.kYearlyAllotmentUsed), 0);
        yearlyAllotmentUsedInches = ParseTool.parseDouble(json, context.getString(R.string.kYearlyAllotmentInchesUsed), 0.0);
        // The inches figure is computed only once, while it is still 0 and an allotment is set.
        // Later calls keep it even if the allotment changes.
        if (yearlyAllotmentInches == 0 && yearlyAllotment > 0) {
            yearlyAllotmentInches = calculateYearAllotment();
        }
    }

    @Override
    public void sendGraphDefaults(HashMap<String, Object> updateFields) {
        if (updateFields != null && updateFields.size() > 0) {
            ArrayList<DataLine> lines = (ArrayList<DataLine>)updateFields.get(context.getString(R.string.kPCGraphDefaultLines));
            if (lines != null && lines.size() > 0) {
                RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        
                String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + serial; //new api
                url += "&username=" + Uri.encode(app.name());
                url += "&" + context.getString(R.string.kPCGraphDefaultLines) + "=";

                for (int i = 0; i < lines.size(); ++i) {
                	DataLine dataLine = lines.get(i);
                	
                	url += dataLine.sen;
                	if (i != lines.size() - 1)
                		url += ",";
                }
                
                url += "&os=droid&v=3.8.9";
                
                url += "&token=" + app.token();
        
        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);
            }
        }
    }

    /**
     * Sends the table with send=1.
     */
    public void sendSpeedTable(SpeedTable table) {
    	sendSpeedTable(table, false); 
    }
    
    /**
     * This sends a delete request for program table table.index.
     */
    private void sendProgramTable(Program table) {
    	RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendDeleteAPIProgramTableURL) + serial;
        url += "&username=" + Uri.encode(app.name());
        url += "&tblnum=" + table.index;
         
        url += "&os=droid&v=3.8.9";
        
        url += "&token=" + app.token();
      
        assignJSONParametersFromDeleteRequest(url, RenraRenApplication.requestType.NEW_API_DELETE_PROGRAM_REQUEST);
    }
    
    public void sendSpeedTable(SpeedTable table, boolean isSilent) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableURL) + serial; //new api
        url += "&username=" + Uri.encode(app.name());

        // Direction 0 is sent when directional control is absent or the direction is idle or
        // unknown.
        if (!hasDirectionalSpeedControl || table.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || table.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
            url += "&dir=" + 0;
        } else {
            url += "&dir=" + table.direction.toInt();
        }

    	// Locale.US keeps the decimal separator a dot on every device locale, so 2.5 is sent as
    	// "2.50" and never "2,50".
    	DecimalFormat numFormatTwo = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    	DecimalFormat numFormatOne = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    	DecimalFormat numFormatZero = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
    	
        if (table.hasBaseRate) {
            url += "&base=" + 1;
            url += "&baserate=" + numFormatTwo.format(table.currentBaseRate);
        }

        url += "&sel=" + table.index;

        // A silent send passes send=0.
        url += "&send=" + (isSilent ? 0 : 1);
        
        url += "&tbltry=";
        
        DecimalFormat start_stop_format;
        DecimalFormat speeds_format;

	    if (table.hasFractionalAngles)
	    	start_stop_format = numFormatOne;
		else
			start_stop_format = numFormatZero;
        
	    if (table.hasFractionalSpeeds)
	    	speeds_format = numFormatOne;
		else
			speeds_format = numFormatZero;
		
        // Each entry adds start,stop,value, with no trailing comma after the last. With fractional
        // angles and whole speeds, two entries give "0.0,90.0,50,90.0,360.0,75". The value is the
        // base when there is a base rate, a two-decimal rate for Precision Link, Commander VP or
        // Icon Link, and otherwise the speed.
        for (int i = 0; i < table.numEntries; ++i) {
            url += start_stop_format.format(table.starts[i]) + ",";
            url += start_stop_format.format(table.stops[i]) + ",";

            if (table.hasBaseRate) {
       	        double base = table.bases[i];
                if (i != table.numEntries - 1) {
                    url += numFormatZero.format(base) + ",";
                } else {
                    url += numFormatZero.format(base);
                }
            } else if (isPrecisionLink() || isCommanderVP() || isIconLink()) {
                double rate = table.rates[i];

                if (i != table.numEntries - 1) {
                    url += numFormatTwo.format(rate) + ",";
                } else {
                    url += numFormatTwo.format(rate);
                }
            } else {
                double speed = table.speeds[i];

                if (i != table.numEntries - 1) {
                    url += speeds_format.format(speed) + ",";
                } else {
                    url += speeds_format.format(speed);
                }
            }
        }
        
       
         
        url += "&os=droid&v=3.8.9";
        
        url += "&token=" + app.token();
        
        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

     public void sendSpeedTableName(SpeedTable table) {
	        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
	        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableNameURL) + serial; //send-new-api
	        url += "&username=" + Uri.encode(app.name());

	        url += "&sel=" + table.index;

	        // Base64.DEFAULT wraps lines and ends with a newline. URL encoding then turns that
	        // newline and the '+', '/' and '=' characters into percent escapes, so they survive in
	        // the query.
	        String b64EncodedStr = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
	        try {
	            b64EncodedStr = URLEncoder.encode(b64EncodedStr, "ISO-8859-1");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        url += "&name=" + b64EncodedStr;
	         
	        url += "&os=droid&v=3.8.9";
	        
	        url += "&token=" + app.token();
	      
	        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	    }
    
    /**
     * Sends the table without the silent flag.
     */
    public void sendEndgunTable(EndgunTable table) {
    	sendEndgunTable(table, false);
    }

/**
 * Base class for pivot units. Each request builds a URL: apiPath, then endpoint, then serial and
 * username, then the specific parameters, with os/v and token appended last.
 */

    /**
     * True when the unit has any table-driven feature. Precision Link counts regardless of its
     * flags.
     */
    public boolean usesTables ()
    {

        // Precision Link always uses tables, that's why we give it special
        // treatment.  The other units have tables if they are SpeedControl, EndgunControl or Endgun2Control enabled.

        if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
            return true;
        else
            return hasSpeedControl || hasEndgunControl || hasEndgun2Control;

    }

    public void sendEndgunTable (EndgunTable table, boolean turnCheckOn)
    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEndgunTableURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // What number endgun is this?
        int eg_num = 1;
        // Unknown table types fall back to endgun 1.
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN:

                eg_num = 1;

                break;
            case PIVOT_TABLE_ENDGUN_2:

                eg_num = 2;

                break;
            case PIVOT_TABLE_ENDGUN_3:

                eg_num = 3;

                break;
            case PIVOT_TABLE_ENDGUN_4:

                eg_num = 4;

                break;
            default:

                eg_num = 1;

                break;
        }

        command = command + "&eg=" + eg_num;

        int index = 0;

        DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));

        // Whole-degree tables drop the decimal: 45.0 is sent as "45" rather than "45.0". Locale.US
        // keeps '.' as the separator on every device.
        if (!table.hasFractionalAngles) {

            formatter = intFormatter;
        }

        // starts and stops must hold at least numEntries values. With zero entries, no start or
        // stop pairs are sent.
        while (index <  table.numEntries) {

            command = command + "&start" + index + "=" + formatter.format(table.starts[index]);
            command = command + "&stop" + index + "=" + formatter.format(table.stops[index]);

            index += 1;
        }

        // Tell the unit what table number this is
        command = command + "&tblnum=" + table.index;

        // Send the command to the pivot to be activated
        command = command + "&send=" + (turnCheckOn ? 0 : 1);

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    public void sendEndgunTableName (EndgunTable table)

    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        int eg_num = 1;

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEndgunTableNameURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        switch (table.type) {
            case PIVOT_TABLE_ENDGUN:

                eg_num = 1;

                break;
            case PIVOT_TABLE_ENDGUN_2:

                eg_num = 2;

                break;
            case PIVOT_TABLE_ENDGUN_3:

                eg_num = 3;

                break;
            case PIVOT_TABLE_ENDGUN_4:

                eg_num = 4;

                break;
            default:

                eg_num = 1;

                break;
        }

        // The name request uses the parameter egnum where the table request uses eg.
        command = command + "&egnum=" + eg_num;

        // Tell the unit what table number this is
        command = command + "&tblnum=" + table.index;

        // Add the table's name
        String base64Name = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
        // Base64 output can contain '+', '/' and '=', and Base64.DEFAULT ends with a newline, so
        // it is URL-encoded. If encoding fails, the raw Base64 text is sent.
        try {
            base64Name = URLEncoder.encode(base64Name, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        command = command + "&name=" + base64Name;

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    public void sendVFDTable (VFDTable table)

    {

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIVFDTableURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // Tell the unit what table we're sending
        command = command + "&sel=" + table.index;

        // Tell the unit what direction we're setting the frequency table for
        command = command + "&dir=0";

        DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFormatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));

        command = command + "&tbltry=";

        // Locale.US matters here: a comma decimal separator would split one angle into two fields
        // of the comma-separated tbltry list.
        if (!table.hasFractionalAngles) {

            formatter = intFormatter;
        }

        for (int index = 0; index < table.numEntries; index++) {

            // Add the start angle
            command = command + formatter.format(table.starts[index]) + ",";

            // Add the stop angle
            command = command + formatter.format(table.stops[index]) + ",";

            // Add the frequency
            double freq = table.frequencies[index];

            // The list is start,stop,frequency per entry, joined by commas with none trailing. Two
            // entries give "0,90,30,90,180,45". Frequencies are always whole numbers. Zero entries
            // leave tbltry empty.
            if (index != table.numEntries - 1)

                command = command + intFormatter.format(freq) + ",";

            else

                // No comma at the end
                command = command + intFormatter.format(freq);

        }

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    @Override
    public void sendTimedCommand(TimedCommand aTimedCommand, boolean sim_mode)
    {

        if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {

            // Commands due now take the immediate path on a copy of this controller and return
            // before any timed URL is built.
            PivotController controller = (PivotController) copy();

            controller.sendImmediateTimedCommand (aTimedCommand);

            return;
        }

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        app.userID();

        String command = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL);

        command = command + serial;

        // Add the username
        command = command + "&username=" + Uri.encode(app.name());

        // Every command type other than PC_START_NOW is built as a stop command.
        if (aTimedCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {

            // Add the string specifying that this will be a start command
            command = command + "&start=1";

            // The start timing will be by absolute time or later by ID.

            if (sim_mode) {
                // In sim mode the start is keyed to the command identifier (timing 3). The clock
                // fields and the direction and pump parameters below are never added in that case.
                command = command + "&start_timing=3&start_id=" + aTimedCommand.identifier;
            } else {

                // Hour and minute are read in the unit's timezone, not the phone's. With no
                // command time set, the calendar keeps the current time, so the current clock
                // values are sent.
                Calendar theCalendar = Calendar.getInstance(timezone);

                if (aTimedCommand.time != null) {
                    theCalendar.setTime(aTimedCommand.time);
                }

                if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    command = command + "&start_timing=1";
                    // Calendar.MONTH is zero-based, so one is added to give 1 to 12; March reads
                    // as 2 and is sent as 3.
                    command = command + "&start_m=" + (theCalendar.get(Calendar.MONTH) + 1);
                    command = command + "&start_d=" + theCalendar.get(Calendar.DAY_OF_MONTH);
                    command = command + "&start_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&start_min=" + theCalendar.get(Calendar.MINUTE);
                } else {
                    // Recurring commands (timing 2) send hour, minute and days but no month or
                    // day. One-shot commands (timing 1) send a month and day but no days.
                    command = command + "&start_timing=2";
                    command = command + "&start_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&start_min=" + theCalendar.get(Calendar.MINUTE);
                    command = command + "&start_days=" + aTimedCommand.days;
                }

                // Unit types not listed here get no direction or pump parameters.
                switch (unitType) {
                    case FIELD_COMMANDER_UNIT_TYPE:

                        // Field Commander sends a direction only if the unit has a start direction
                        // or a positive sim_dir_start. NONE maps to -1 and sends no dir. DRY_ONLY
                        // and WET_ONLY fall to the default and go forward.
                        if (hasStartDir || (sim_dir_start > 0)) {
                            // -1 means no direction is sent
                            int direction;

                            switch (aTimedCommand.startSide) {
                                case NONE:

                                    direction = -1;

                                    break;
                                case FORWARD_DRY:
                                case FORWARD_WET:
                                case FORWARD_ONLY:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                    break;
                                case REVERSE_DRY:
                                case REVERSE_WET:
                                case REVERSE_ONLY:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                    break;
                                default:

                                    direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                            }

                            if (direction != -1)
                                command = command + "&dir=" + direction;
                        }

                        // The wait-for-pressure flag is only sent to units at version 38 or later.
                        if (version >= 38 && aTimedCommand.waitForPressure) {
                            command = command + "&w2cp=1";
                        }

                        break;
                    case PRECISION_LINK_UNIT_TYPE:
                    case TRACKER_SP_UNIT_TYPE:
                    case COMMANDER_VP_UNIT_TYPE:
                    case ICON_LINK_UNIT_TYPE:


                        // These unit types get no start-direction check. DRY_ONLY and WET_ONLY set
                        // only the pump. The *_ONLY sides set only the direction. Any other value
                        // falls to the default: forward with the pump off.
                        switch (aTimedCommand.startSide) {
                            case DRY_ONLY:

                                // Leave the direction unspecified, but turn the pump off.
                                command = command + "&pmp=0";

                                break;
                            case WET_ONLY:

                                // Leave the direction unspecified, but turn the pump on.
                                command = command + "&pmp=1";

                                break;
                            case NONE:

                                // Nothing is added to the command in this case

                                break;
                            case FORWARD_DRY:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                // Indicate that the pump should be turned off
                                command = command + "&pmp=" + 0;

                                break;
                            case FORWARD_WET:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                // Indicate that the pump should be turned on
                                command = command + "&pmp=" + 1;

                                break;
                            case FORWARD_ONLY:
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();

                                break;
                            case REVERSE_DRY:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                // Indicate that the pump should be turned off
                                command = command + "&pmp=" + 0;

                                break;
                            case REVERSE_WET:

                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                // Indicate that the pump should be turned on
                                command = command + "&pmp=" + 1;

                                break;
                            case REVERSE_ONLY:
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();

                                break;
                            default:

                                // Tell the unit to go forward and turn the pump off
                                command = command + "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                command = command + "&pmp=" + 0;
                        }

                        break;
                }
            }

        } else {

            // Add in the string specifying that this is a stop command
            command = command + "&stop=1";

            if (sim_mode) {
                command = command + "&stop_timing=3&stop_id=" + aTimedCommand.identifier;
            } else {

                Calendar theCalendar = Calendar.getInstance(timezone);

                if (aTimedCommand.time != null) {
                    theCalendar.setTime(aTimedCommand.time);
                }

                if (aTimedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    // Add the timing string indicating this will be a single one shot command
                    command = command + "&stop_timing=1";
                    command = command + "&stop_m=" + (theCalendar.get(Calendar.MONTH) + 1);
                    command = command + "&stop_d=" + theCalendar.get(Calendar.DAY_OF_MONTH);
                    command = command + "&stop_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&stop_min=" + theCalendar.get(Calendar.MINUTE);
                } else {
                    command = command + "&stop_timing=2";
                    command = command + "&stop_hr=" + theCalendar.get(Calendar.HOUR_OF_DAY);
                    command = command + "&stop_min=" + theCalendar.get(Calendar.MINUTE);
                    command = command + "&stop_days=" + aTimedCommand.days;
                }

            }

        }

        command = command + "&os=droid&v=3.8.9";

        command = command + "&token=" + app.token();

        assignJSONParametersFromRequest(command, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }

    /**
     * The table object must match its type, or the cast throws. Unlisted types send nothing.
     */
    public void sendTable(PivotTable table, boolean turnCheckOn)
    {
        switch (table.type) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:

                sendSpeedTable ((SpeedTable) table, turnCheckOn);

                break;
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:

                sendEndgunTable((EndgunTable) table, turnCheckOn);

                break;
            case PIVOT_TABLE_VFD:

                sendVFDTable ((VFDTable) table);

                break;
            case PIVOT_TABLE_PROGRAMS:

                sendProgramTable ((Program) table);

                break;
        }
    }

    /**
     * Only speed and endgun tables have their names sent. Other table types are ignored.
     */
    public void sendTableName(PivotTable table)
    {
        switch (table.type) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:

                sendSpeedTableName((SpeedTable) table);

                break;
            case PIVOT_TABLE_ENDGUN:
            case PIVOT_TABLE_ENDGUN_2:
            case PIVOT_TABLE_ENDGUN_3:
            case PIVOT_TABLE_ENDGUN_4:

                sendEndgunTableName((EndgunTable) table);

                break;
        }
    }

/**
 * Base class for pivot-type units. It holds the capability flags and state that decide which
 * widgets and commands are offered. New units start OFF with a CIRCLE lateral.
 */

    @Override
    public boolean showWidgetOfType(String className) {

        boolean res = false;

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        if (className.equals("RequestReadingBtnWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kRequestCmdAbility), null);
        } else if (className.equals("TimeStartStopWidgetView")) {
            boolean hasStart = hasCommandForKey(context.getString(R.string.kStartCmdAbility), null);
            boolean hasTStart = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
            boolean hasStartFwd = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null);
            boolean hasStartRev = hasCommandForKey(context.getString(R.string.kStartRevCmdAbility), null);
            boolean thereIsAStartCmd = hasStart || hasTStart || hasStartFwd || hasStartRev;

            boolean hasStop = hasCommandForKey(context.getString(R.string.kStopCmdAbility), null);
            boolean hasTStop = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);
            boolean thereIsAStopCmd = hasStop || hasTStop;

            if (thereIsAStartCmd || thereIsAStopCmd) {
                res = true;
            }
        } else if (className.equals("DirectionWidgetView")) {
            boolean hasRevDir = false;

            if (isFieldCommander()) {
                FieldCommander fcu = (FieldCommander) this;
                hasRevDir = fcu.rndir;
            }
            if (hasStartDir || hasChangeDir || hasRevDir) {
                res = true;
            }
        } else if (className.equals("WFPWidgetView")) {
            // This widget needs all of the following: a Field Commander unit, PRO service, a
            // pressure sensor, w2cp set, and firmware version 38 or later.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO && hasPressureSensor()) {
                FieldCommander fcu = (FieldCommander) this;
                if (fcu.w2cp && fcu.version >= 38) {
                    res = true;
                }
            }
        } else if (className.equals("PumpWidgetView")) {
            if (isFieldCommander()) {
                // On Field Commander units relay2 drives only one of the Pump, Relay or Endgun2
                // widgets, chosen by its controlType. Each of these widgets then follows
                // hasEndgun2Control.
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            } else {
                boolean hasWavOn = hasCommandForKey(context.getString(R.string.kWaterOnCmdAbility), null);
                boolean hasWavOff = hasCommandForKey(context.getString(R.string.kWaterOffCmdAbility), null);
                boolean thereIsAWavCmd = hasWavOn || hasWavOff;
                if (thereIsAWavCmd) {
                    res = true;
                }
            }
        }else if (className.equals("RelayWidgetView")) {
            if (isFieldCommander()) {
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            }
        }else if (className.equals("LinkedRelayWidgetView")) {
            boolean isPlUnitWithPump = hasCommandForKey(context.getString(R.string.kRemotePumpCmdAbility), null);
            boolean hasRelays = false;
            // Shows only when the remote pump ability exists and at least one enabled relay is
            // found in any linked control list. The inner break ends only the relay loop, so the
            // outer loop checks the flag again.
            for (Object item : this.linkedCLs.values()) {
                ArrayList<Relay> relays = (ArrayList)((HashMap) item).get("relays");
                if (relays != null) {
                    if (relays.size() > 0) {
                        for (int i = 0; i < relays.size(); i++) {
                            Relay relay = relays.get(i);
                            if (!relay.disabledFlag) {
                                hasRelays = true;
                                break; // for
                            }
                        }
                    }
                }
                if (hasRelays) {
                    break;
                }
            }
            if (isPlUnitWithPump && hasRelays) {
                res = true;
            }
        } else if (className.equals("SISWidgetView")) {
            // Field Commander units use the SIS1 ability for stop-in-slot, and all other units use
            // kPCStopInSlot.
            res = this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE ?
                    hasCommandForKey(context.getString(R.string.kSIS1CmdAbility), null)
                    : hasCommandForKey(context.getString(R.string.kPCStopInSlot), null);
        } else if (className.equals("OneTimePositionWidgetView")) {
            // One-time positioning is offered only on circle machines that are neither PivoTrac
            // nor FCV.
            if (!isPivoTrac() && !isFCV() && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
                res = true;
            }
        } else if (className.equals("DualSISWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
        } else if (className.equals("StopAtDirChangeWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kStopAtDirChangeCmdAbility), null);
        } else if (className.equals("AutoReverseWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kDirTableCmdAbility), null);
        } else if (className.equals("SpeedWidgetView")) {
            res = hasSpeedControl;
        } else if (className.equals("VFDTableWidgetView")) {
            res = hasVFDControl;
        } else if (className.equals("CruiseControlWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);
        } else if (className.equals("EndgunWidgetView")) {
            boolean hasAlwaysOn = false;
            boolean hasAlwaysOff = false;
            boolean hasTable = false;
            // Precision Link units list their endgun under the generic endgun key, and other units
            // use Endgun1. Any one of always-on, always-off or table is enough.
            if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kAlwaysOnCmdAbility));
                hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kAlwaysOffCmdAbility));
                hasTable = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility),context.getString(R.string.kTableCmdAbility));
            } else {
                hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kAlwaysOnCmdAbility));
                hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kAlwaysOffCmdAbility));
                hasTable = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility),context.getString(R.string.kTableCmdAbility));
            }
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("Endgun2WidgetView")) {
            if (isFieldCommander()) {
                if (this.relay2.controlType  == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) {
                    res = hasEndgun2Control;
                } else {
                    res = false;
                }
            } else {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            }
        } else if (className.equals("Endgun3WidgetView")) {
            boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
            boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
            boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kTableCmdAbility));
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("Endgun4WidgetView")) {
            boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
            boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
            boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kTableCmdAbility));
            res = hasAlwaysOn || hasAlwaysOff || hasTable;
        } else if (className.equals("AuxRelay1ControlView")) {
            // TrackerSP units always show the aux relay views without checking abilities.
            if (isCommanderVP() || isIconLink()) {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay2ControlView")) {
            if (isCommanderVP() || isIconLink()) {
                boolean hasAlwaysOn = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
                boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
                boolean hasTable = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
                res = hasAlwaysOn || hasAlwaysOff || hasTable;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay1WidgetView")) {
            if (isCommanderVP() || isIconLink()) {
                // The cast requires Icon Link units to be CommanderVP instances as well. Anything
                // else throws ClassCastException.
                CommanderVP cmc = (CommanderVP) this;
                res = cmc.hasAuxRelay1Control;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxRelay2WidgetView")) {
            if (isCommanderVP() || isIconLink()) {
                CommanderVP cmc = (CommanderVP) this;
                res = cmc.hasAuxRelay2Control;
            } else if (isTrackerSP()) {
                res = true;
            }
        } else if (className.equals("AuxTableWidgetView")) {
            if (isPrecisionLink()) {
                // On Precision Link units the aux table reuses the speed control flag.
                res = hasSpeedControl;
            }
        } else if (className.equals("PLAutoRestartWidgetView")) {
            if (isPrecisionLink() || isFieldCommander() || isCommanderVP() || isIconLink()) {
                res = hasCommandForKey(context.getString(R.string.kAutoRestartCmdAbility), null);
            }
        } else if (className.equals("PLARASWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && isPrecisionLink()) {
                res = true;
            }
        } else if (className.equals("ARASQuickCommandsWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && (isCommanderVP() || isIconLink())) {
                res = true;
            }
        } else if (className.equals("ARASWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && !isCommanderVP()) {
                res = isIconLink();
            }
        } else if (className.equals("YearlyAllotmentWidgetView")) {
            // A yearly allotment of zero or less hides the widget.
            if ((isCommanderVP() || isIconLink() || isFieldCommander()) && (yearlyAllotment > 0)) {
                res = true;
            }
        } else if (className.equals("LoadControlStatusWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kLoadControlCmdAbility), null);
        } else if (className.equals("ForwardReversePositionWidgetView")) {
            boolean hasARAS = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
            if (hasARAS && isIconLink()) {
                CommanderVP cvpu = (CommanderVP) this;
                if (cvpu.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_REVERSE) {
                    res = hasCommandForKey(context.getString(R.string.kDirTableCmdAbility), null);
                }
                if (cvpu.autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_STOP) {
                    res = hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
                }
            }
        } else if (className.equals("ProgramsWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kProgramCmdAbility), null);
        } else if (className.equals("MachineDiagnosticsWidgetView")) {
            res = hasCommandForKey(context.getString(R.string.kMDCmdAbility), null);
        }

        return res;
    }

    /**
     * Direction changes are always allowed except on Field Commander units, which need
     * hasStartDir. Pump wet/dry is never allowed on Field Commander units. For start and stop,
     * FREQUENCY_NOW checks the plain prefix key and any other frequency checks the timed key.
     * Every other command type is refused.
     */
    public boolean hasPermisssionForCommand(RenraRenApplication.pendingCommandType pendingCmdType, RenraRenApplication.commandFrequency frequency) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        boolean hasPermisssionForCommand;

        if (pendingCmdType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD || pendingCmdType == RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE) {
            if (this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
                hasPermisssionForCommand = true;
            } else {
                hasPermisssionForCommand = this.hasStartDir;
            }
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_PUMP_WET || pendingCmdType == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
            hasPermisssionForCommand = this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            if (frequency  == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kStartPrefix), null);
            } else {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStartCmdAbility), null);
            }
        } else if (pendingCmdType  == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
            if (frequency  == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kStopPrefix), null);
            } else {
                hasPermisssionForCommand = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStopCmdAbility), null);
            }
        } else {
            hasPermisssionForCommand = false;
        }
        return hasPermisssionForCommand;
    }

    @Override
    public boolean showQuickCommands() {
        boolean res = false;
        if (!this.isMoving()) {
            if ((status == RenraRenApplication.pivotStatus.IDLE ? (
                                hasAvailableCommandForKey(context.getString(R.string.kStartRevCmdAbility), null) ||
                                hasAvailableCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                                        hasAvailableCommandForKey(context.getString(R.string.kPCStart), null)
                        )
                        : (!this.isPivoTrac() || status != RenraRenApplication.pivotStatus.OFF ? false : (
                        hasAvailableCommandForKey(context.getString(R.string.kStartRevCmdAbility), null) ||
                                hasAvailableCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                                        hasAvailableCommandForKey(context.getString(R.string.kPCStart), null)
                        )))) {
                res = true;
            }
        } else if (hasAvailableCommandForKey(context.getString(R.string.kPCStop), null)) {
            res = true;
        }
        return res;
    }

    /**
     * Rewrites lcc in place to clockwise order from the top-left: NW, NE, SE, SW. For example,
     * (lat,lng) inputs (10,5), (20,1), (20,3), (10,2) become (20,1), (20,3), (10,5), (10,2). lcc
     * needs at least four non-null entries.
     */
    public void reorderCornerCoords(Location[] lcc) {
        // Corners without coordinates are left as they are.
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            // Zero is treated as unset, so a corner lying exactly on the equator or the prime
            // meridian also stops the reordering.
            if ((loc.getLatitude() == 0) || (loc.getLongitude() == 0)) {
                return;
            }
        }
        // Sort the four corners by latitude, highest first.
        ArrayList<Location> ordered = new ArrayList();
        // This is an insertion sort by descending latitude. Because the test is strict, a corner
        // with an equal latitude goes after the ones already placed.
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            int count = ordered.size();
            if (count == 0) {
                ordered.add(loc);
            } else {
                for (int k = 0; k < count; k++) {
                    Location nloc = ordered.get(k);
                    if (loc.getLatitude() > nloc.getLatitude()) {
                        ordered.add(k, loc);
                        break;
                    } else if (k == (count - 1)) {
                        ordered.add(loc);
                    }
                }
             }
        }
        // The two top locations are ordered by longitude.
        Location loc1 = ordered.get(0);
        Location loc2 = ordered.get(1);
        // Equal longitudes also swap here, so of two identical longitudes the later one is placed
        // first.
        if (!(loc1.getLongitude() < loc2.getLongitude())) {
            ordered.set(0, loc2);
            ordered.set(1, loc1);
        }
        // The two bottom locations are ordered by longitude.
        loc1 = ordered.get(2);
        loc2 = ordered.get(3);
        // The bottom pair is sorted the opposite way (east first), which keeps the overall order
        // clockwise.
        if (loc1.getLongitude() < loc2.getLongitude()) {
            ordered.set(2, loc2);
            ordered.set(3, loc1);
        }
        for (int i = 0; i < 4; i++) {
            lcc[i] = ordered.get(i);
        }
    }

    /**
     * Orders the corners like reorderCornerCoords and, for linear units, derives lateral and
     * lateralInverseFlag from which edge the original first two corners ended up on. The array
     * needs at least four non-null entries.
     */
    public void reorderCornerCoordsAndDefineFlags(Location[] lcc) {
        for (int i = 0; i < 4; i++) {
            Location loc = lcc[i];
            // A zero latitude or longitude counts as unset, so the array stays untouched and a
            // linear unit gets the NS, non-inverted default.
            if ((loc.getLatitude() == 0) || (loc.getLongitude() == 0)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // The first two entries are taken before reordering as the two endgun corners. They are
        // later compared by reference, which works because reorderCornerCoords only moves the same
        // Location objects around and never copies them.
        Location firstEndgunLoc = lcc[0];
        Location secondEndgunLoc = lcc[1];
        reorderCornerCoords(lcc);
        Location loc1 = lcc[0];
        Location loc2 = lcc[1];
        Location loc3 = lcc[2];
        Location loc4 = lcc[3];
        // After reordering, loc1..loc4 are NW, NE, SE and SW. Endgun corners on the top edge (NW,
        // NE) give LATERAL_NS, not inverted.
        if ((firstEndgunLoc == loc1) || (firstEndgunLoc == loc2)) {
            if ((secondEndgunLoc == loc1) || (secondEndgunLoc == loc2)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // Endgun corners on the west edge (NW, SW) give LATERAL_EW, not inverted.
        if ((firstEndgunLoc == loc1) || (firstEndgunLoc == loc4)) {
            if ((secondEndgunLoc == loc1) || (secondEndgunLoc == loc4)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_EW;
                    lateralInverseFlag = false;
                }
                return;
            }
        }
        // Endgun corners on the bottom edge (SE, SW) give LATERAL_NS, inverted.
        if ((firstEndgunLoc == loc4) || (firstEndgunLoc == loc3)) {
            if ((secondEndgunLoc == loc4) || (secondEndgunLoc == loc3)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_NS;
                    lateralInverseFlag = true;
                }
                return;
            }
        }
        // Endgun corners on the east edge (NE, SE) give LATERAL_EW, inverted.
        if ((firstEndgunLoc == loc2) || (firstEndgunLoc == loc3)) {
            if ((secondEndgunLoc == loc2) || (secondEndgunLoc == loc3)) {
                if (isLinear()) {
                    lateral = RenraRenApplication.lateralType.LATERAL_EW;
                    lateralInverseFlag = true;
                }
                return;
            }
        }
        // A diagonal pair, or the same object twice if it matches none of the edges above, falls
        // back to NS, not inverted. Only linear units ever have their lateral fields changed here.
        if (isLinear()) {
            lateral = RenraRenApplication.lateralType.LATERAL_NS;
            lateralInverseFlag = false;
        }
    }

    /**
     * Expects markers in the NW, NE, SE, SW order that reorderCornerCoords produces. It rotates
     * them so the two endgun-edge corners come first and the order stays clockwise. Any other
     * lateral value, including CIRCLE, returns an empty list. Fewer than four markers throws.
     */
    public ArrayList<Marker> getOrderedCoordsForSetCornersGraphic(ArrayList<Marker> lccArray) {
        ArrayList<Marker> res = new ArrayList();
        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            if (lateralInverseFlag) {
                // Inverse NS starts at the bottom edge: SE, SW, NW, NE.
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
            } else {
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
            }
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
            if (lateralInverseFlag) {
                // Inverse EW starts at the east edge: NE, SE, SW, NW.
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
            } else {
                // Non-inverse EW starts at the west edge: SW, NW, NE, SE.
                res.add(lccArray.get(3));
                res.add(lccArray.get(0));
                res.add(lccArray.get(1));
                res.add(lccArray.get(2));
            }
        }
        return res;
    }

// Pivot controller geometry: the bounding extent of a pivot, its pin and overlay locations,
// accessory positioning, and travel and watered-area calculations.

    /*
        Bounding Box API
     */
    @Override
    public double getMaxLatitude() {

        // The longest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            // A pivot length that is zero or negative falls back to a 1300 ft radius.
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double max = latitude + lengthInMeters / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;

            // Only the highest endgun flag that is set widens the extent: endgun 4 by three
            // strokes, 3 by two, and 2 by one.
            if (hasEndgun4Control) {
                max += (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun3Control) {
                max += (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun2Control) {
                max += (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            }
            return max;
        } else {
            // Otherwise we iterate through corners and return the highest latitude
            double max = cornerCoords[0].getLatitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                max = Math.max(max, cornerCoords[i].getLatitude());
            }
            // All-zero corners are treated as unset. The extent then falls back to the last known
            // latitude and then the unit's own latitude, and returns 0 only if both are zero.
            if (max == 0.0) {
                if (last_lat != 0.0) {
                    return last_lat;
                } else if (this.latitude != 0.0) {
                    return this.latitude;
                }
            }
            return max;
        }
    }

    @Override
    public double getMaxLongitude() {

        // The longest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            // A degree of longitude shrinks with latitude, so meters are converted at the center's
            // latitude.
            double max = longitude + lengthInMeters / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);

            if (hasEndgun4Control) {
                max += (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun3Control) {
                max += (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun2Control) {
                max += (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            }
            return max;
        } else {

            // Otherwise we iterate through corners and return the highest longitude
            double max = cornerCoords[0].getLongitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                max = Math.max(max, cornerCoords[i].getLongitude());
            }
            // Zero longitude means the corners are unset, so the same fallback order applies: the
            // last known longitude, then the unit's longitude.
            if (max == 0.0) {
                if (last_lng != 0.0) {
                    return last_lng;
                } else if (this.longitude != 0.0) {
                    return this.longitude;
                }
            }
            return max;
        }
    }

    @Override
    public double getMinLatitude() {
        // The lowest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double min = latitude - lengthInMeters / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;

            if (hasEndgun4Control) {
                min -= (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun3Control) {
                min -= (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            } else if (hasEndgun2Control) {
                min -= (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
            }
            return min;
        } else {

            // Otherwise we iterate through corners and return the lowest latitude
            double min = cornerCoords[0].getLatitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                min = Math.min(min, cornerCoords[i].getLatitude());
            }
            if (min == 0.0) {
                if (last_lat != 0.0) {
                    return last_lat;
                } else if (this.latitude != 0.0) {
                    return this.latitude;
                }
            }
            return min;
        }
    }

    @Override
    public double getMinLongitude() {

        // The lowest point from the center of the circle
        if (getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
            double lengthInMeters = RenraRenApplication.FEET2METERS * 1300.0;
            if (pivotLength > 0.0) {
                lengthInMeters = pivotLength * RenraRenApplication.FEET2METERS;
            }

            double min = longitude - lengthInMeters / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);

            if (hasEndgun4Control) {
                min -= (3.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun3Control) {
                min -= (2.0 * lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            } else if (hasEndgun2Control) {
                min -= (lengthInMeters * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude);
            }
            return min;
        } else {
            // Otherwise we iterate through corners and return the lowest longitude
            double min = cornerCoords[0].getLongitude();
            for (int i = 1; i < cornerCoords.length; i++) {
                min = Math.min(min, cornerCoords[i].getLongitude());
            }
            if (min == 0.0) {
                if (last_lng != 0.0) {
                    return last_lng;
                } else if (this.longitude != 0.0) {
                    return this.longitude;
                }
            }
            return min;
        }
    }

    /*
        Used for Map API
     */
    @Override
    public Location getPinLocation() {
        Location pinLocation = new Location(this.alias);

        double minLat = getMinLatitude();
        double maxLat = getMaxLatitude();
        double maxLng = getMaxLongitude();
        double minLng = getMinLongitude();
        // The position is expressed as a % of the lateral's travel; the pin is placed at that
        // fraction along the bounding box, centered on the other axis
        double normalizedPosition;
        switch (lateral) {
            case LATERAL_NS:
                normalizedPosition = getLateralPositionValue(currDistance) / 100.0;

                // For north-south travel, 0% sits on the north edge and 100% on the south edge. A
                // position of 25 places the pin a quarter of the way down from the top.
                pinLocation.setLatitude(maxLat - normalizedPosition * (maxLat - minLat));
                pinLocation.setLongitude((maxLng + minLng) / 2.0);
                break;
            case LATERAL_EW:
                normalizedPosition = getLateralPositionValue(currDistance) / 100.0;

                pinLocation.setLatitude((maxLat + minLat) / 2.0);
                // For east-west travel, 0% sits on the west edge and 100% on the east edge.
                pinLocation.setLongitude(minLng + normalizedPosition * (maxLng - minLng));
                break;
            default:
                pinLocation = super.getPinLocation();
                break;
        }


        return pinLocation;
    }

    @Override
    public Location getOverlayLocation() {

        Location location = new Location(this.alias);
        double minLat = this.getMinLatitude();
        double maxLat = this.getMaxLatitude();
        double minLng = this.getMinLongitude();
        double maxLng = this.getMaxLongitude();
        // Circles place the overlay at the pin. Linear types use the bounding-box center.
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            location = getPinLocation();
        } else {
            // All other types use the center for the overlay
            location.setLatitude((minLat + maxLat) / 2.0);
            location.setLongitude((minLng + maxLng) / 2.0);
        }
        return location;
    }

    @Override
    public Location getAccessoryLocation(RenraRenApplication.cardinalDirection _direction) {
        Location location = new Location(this.alias);

        Location overlayLocation = getOverlayLocation();

        double legLength = RenraRenApplication.FEET2METERS * 1300.0;
        // Unlike the bounding box, only a zero pivot length falls back to 1300 ft here.
        if (pivotLength != 0) {
            legLength = RenraRenApplication.FEET2METERS * pivotLength;
        }

        // Accessory calculates based off of the cardinalDirection value (N, S, E, W)
        double drawingBoundary = legLength;

        // North and South accessories use a smaller base factor than East and West
        double directionScale = (_direction == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH || _direction == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH) ? .75 : 1.0;

        // Endguns push the accessory further out
        if (hasEndgun4Control && activeEndgun4Table != 5) {
            // Only the first endgun that is present and whose active table is not 5 adds to the
            // leg. With a 1000 ft leg, north with endgun 4 gives 0.75 + 0.375 = 1.125 times the
            // leg, and east with endgun 2 also gives 1.125. With no qualifying endgun the full leg
            // length is used in every direction.
            drawingBoundary *= directionScale + .375;
        } else if (hasEndgun3Control && activeEndgun3Table != 5) {
            drawingBoundary *= directionScale + .25;
        } else if (hasEndgun2Control && activeEndgun2Table != 5) {
            drawingBoundary *= directionScale + .125;
        }

        // The boundary is converted from meters to degrees at the overlay latitude.
        double drawingBoundaryOffset = drawingBoundary / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(overlayLocation.getLatitude());

        double lat = overlayLocation.getLatitude();
        double lng = overlayLocation.getLongitude();
        if (_direction != RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE) {
            // The direction's integer is used as an angle in degrees. Sine moves the latitude and
            // cosine moves the longitude, so 0 shifts east and 90 shifts north by the same offset.
            lat = overlayLocation.getLatitude() + Math.sin(RenraRenApplication.DEG2RAD * _direction.toInt()) * drawingBoundaryOffset;
            lng = overlayLocation.getLongitude() + drawingBoundaryOffset * Math.cos(RenraRenApplication.DEG2RAD * _direction.toInt());
        }

        location.setLatitude(lat);
        location.setLongitude(lng);

        return location;
    }

    /*
        Used for LINEAR Pivot calculations
     */

    public boolean hasCornerCoordsDefined() {
        boolean valid = false;

        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            valid = true;

            // Determine validity
            for (int i = 0; i < 4; i++) {
                Location coord = cornerCoords[i];
                // A zero latitude or longitude counts as an unset corner. Circles never report
                // defined corners.
                if (coord == null || coord.getLatitude() == 0.0 || coord.getLongitude() == 0.0) {
                    valid = false;
                }
            }
        }
        return valid;
    }

    public double getLateralPositionValue(double _val) {
        return getLateralPositionValue(_val, true);
    }

    public double getLateralPositionValue(double _val, boolean _checkInverse) {
        double lateralPositionValue;
        // Position is a percentage of the travel distance. A zero travel distance gives 0 rather
        // than dividing by zero, and the result is clamped to 0..100. For example, 250 of 1000
        // gives 25.
        lateralPositionValue = travelDistance == 0.0 ? 0.0 : _val / travelDistance * 100.0;
        lateralPositionValue = Math.min(100.0, Math.max(0.0, lateralPositionValue));

        if (lateralInverseFlag && _checkInverse) {
            // The inverse flag mirrors the percentage around the midpoint, so the result is 100
            // minus the value: 30 becomes 70, and 50 stays 50.
            lateralPositionValue += (50.0 - lateralPositionValue) * 2.0;
        }
        return lateralPositionValue;
    }

    public void calculateTravelDistance() {


        // The distance between the midpoints of the two opposing sides
        // For N-S laterals the sides are (NW - NE) and (SW - SE)
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circles leave travelDistance unchanged.
            return;
        }
        Location NW = cornerCoords[0];
        Location NE = cornerCoords[1];
        Location SE = cornerCoords[2];
        Location SW = cornerCoords[3];

        Location point1 = new Location("");
        Location point2 = new Location("");
        // North-south laterals measure between the midpoints of the north and south edges. All
        // other linear types measure between the midpoints of the west and east edges.
        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {

            point1.setLatitude((NW.getLatitude() + NE.getLatitude()) / 2.0);
            point1.setLongitude((NW.getLongitude() + NE.getLongitude()) / 2.0);

            point2.setLatitude((SW.getLatitude() + SE.getLatitude()) / 2.0);
            point2.setLongitude((SW.getLongitude() + SE.getLongitude()) / 2.0);
        } else {
            point1.setLatitude((NW.getLatitude() + SW.getLatitude()) / 2.0);
            point1.setLongitude((NW.getLongitude() + SW.getLongitude()) / 2.0);

            point2.setLatitude((NE.getLatitude() + SE.getLatitude()) / 2.0);
            point2.setLongitude((NE.getLongitude() + SE.getLongitude()) / 2.0);
        }

        double xdiff = (point2.getLatitude() - point1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
        double ydiff = (point2.getLongitude() - point1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(point1.getLatitude());

        double eq = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
        // The travel distance is stored in whole feet, and getLateralPositionValue divides by it.
        this.travelDistance = Math.round(RenraRenApplication.convertValue(eq, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET));
    }

    public double getWateredArea() {
        double area;

        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            double radius = (pivotLength + endgunLength);
            // The radius is taken in feet, and 43560 square feet make an acre. A 1300 ft radius
            // with no endgun gives about 121.9 acres.
            area = (Math.PI * radius * radius) / 43560.0;
        } else {
            Location NW = cornerCoords[0];
            Location NE = cornerCoords[1];
            Location SE = cornerCoords[2];
            Location SW = cornerCoords[3];

            Vector vecN = getRelativeVectorBetweenLocations(NW, NE);
            Vector vecW = getRelativeVectorBetweenLocations(NW, SW);
            Vector vecE = getRelativeVectorBetweenLocations(SE, NE);
            Vector vecS = getRelativeVectorBetweenLocations(SE, SW);

            // The four corners are split into two triangles, NW-NE-SW and SE-NE-SW. Half of each
            // cross product's magnitude is that triangle's area in square feet.
            Vector c1 = vecW.cross(vecN);
            Vector c2 = vecE.cross(vecS);

            // Square feet to approximate acres
            area = (c1.magnitude() / 2.0 + c2.magnitude() / 2.0) * 2.3e-05;
        }

        return area;
    }

    public Vector getRelativeVectorBetweenLocations(Location _locA, Location _locB) {
        double deltaLong = (_locB.getLongitude() - _locA.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(_locA.getLatitude());
        double deltaLat = (_locB.getLatitude() - _locA.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
        deltaLong = RenraRenApplication.convertValue(deltaLong, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        deltaLat = RenraRenApplication.convertValue(deltaLat, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);

        // x is feet east and y is feet north of the first location. Longitude is scaled at the
        // first location's latitude.
        return new Vector(deltaLong, deltaLat);
    }

    public RenraRenApplication.lateralType getPivotType() {

        RenraRenApplication.lateralType _type = lateral;

        // Swing-around and universal linears that are IconLinks report a direction derived from
        // their starting side while in linear mode, and report CIRCLE otherwise. The bounding box
        // follows this type, while pin placement uses the raw lateral field.
        if (this.isIconLink() && (_type == RenraRenApplication.lateralType.SWING_AROUND_LINEAR || _type == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR)) {
            IconLink link = (IconLink) this;
            if (link.isLinearMode()) {
                _type = this.getPivotDirection();
            } else {
                _type = RenraRenApplication.lateralType.CIRCLE;
            }
        }

        return _type;
    }

    public RenraRenApplication.lateralType getPivotDirection() {

        RenraRenApplication.lateralType direction;
        if (startingSide != null) {
            Location point1 = startingSide[0];
            Location point2 = startingSide[1];

            // A starting side that spans more latitude than longitude runs north-south, so the
            // machine travels east-west. This needs at least two entries in startingSide.
            boolean vertical = Math.abs(point1.getLatitude() - point2.getLatitude()) > Math.abs(point1.getLongitude() - point2.getLongitude());

            direction = vertical ? RenraRenApplication.lateralType.LATERAL_EW : RenraRenApplication.lateralType.LATERAL_NS;
        } else {
            // Default is N-S
            direction = RenraRenApplication.lateralType.LATERAL_NS;
        }

        return direction;
    }

/**
 * This is the base for pivot and lateral units, and it draws their glance status graphic: a circle
 * sector for circle pivots, or a square for laterals.
 */

    /**
     * Draws the glance graphic centred in a width x height area offset by xAdj and yAdj. The
     * layers are drawn in this order: base fill, irrigated area, program, pump and WFP, tables,
     * lines, position marker, then status images. Each later layer covers the earlier ones.
     */
    public void drawGlanceGraphic(Canvas canvas, float width, float height, float xAdj, float yAdj)
    {
        int statusColor = 0, irrigatedColor = 0;
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
        ColorManager colorManager = new ColorManager(context);
        Paint.Cap lineCap = colorManager.getLineCapStyle();
        canvas.save();

        // A missing key leaves the colour at 0, which is fully transparent, so that layer draws
        // nothing visible.
        HashMap<String, Integer> statusColorMap = getStatusColor(false);
        if (statusColorMap.containsKey("statusColor")) {
            statusColor = statusColorMap.get("statusColor");
        }
        if (statusColorMap.containsKey("irrigatedColor")) {
            irrigatedColor = statusColorMap.get("irrigatedColor");
        }

        float minP = Math.min(height / 2, width / 2);
        int xLoc = (int)(xAdj + (width / 2.0));
        int yLoc = (int)(yAdj + (height / 2.0));

        // The base stroke unit is 1/16 of half the smaller side: a 200 x 160 area gives minP 80
        // and weight 5. The value is truncated to int, so a short side under 32 px gives weight 0.
        int weight = (int)(minP * GLANCE_ENDGUN_STROKE_WIDTH);
        int weightForSIS = (int)(minP * GLANCE_ENDGUN_STROKE_WIDTH);
        float radius = getPivotGraphicRadius(minP, weight);
        double direction = 0;
        boolean doDirection = false;
        double dirFactor;

        if (this.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            direction = 1;
            doDirection = true;
        } else if (this.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            direction = -1;
            doDirection = true;
        }
        RenraRenApplication.lateralType ltType = this.getPivotType();
        dirFactor = direction;
        // Inversion applies only to laterals; a circle always uses the reported direction.
        // dirFactor stays 0 when no direction is known.
        if (ltType != RenraRenApplication.lateralType.CIRCLE) {
            if (lateralInverseFlag) {
                dirFactor = -direction;
            }
        }

        // The default widths scale with the radius. A radius of 64 gives thickness 14,
        // thicknessRatio 10.5 and outlineWidth (14 - 10.5) / 2 = 1.75. The theme tested below sets
        // both widths to weight, so its outlineWidth is 0.
        float thickness = (0.875f * radius) / 4f;
        float thicknessRatio = radius / 4f * 0.65625f;
        if (theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            thickness = weight;
            thicknessRatio = weight;
        }
        // This is the border left on each side when a bar of thicknessRatio is drawn over a bar of
        // thickness.
        float outlineWidth = (thickness - thicknessRatio) * 0.5f;

        if (ltType == RenraRenApplication.lateralType.CIRCLE) {
            double startAngle;
            double endAngle;
            double tgtAngle;

            startAngle = this.getGraphicalMin();
            endAngle = this.getGraphicalMax();
            // Equal bounds mean no sector is set, so a full circle from 0 to 360 is drawn.
            if (startAngle == endAngle) {
                startAngle = 0; endAngle = 360;
            }

            tgtAngle = endAngle - startAngle;
            if (tgtAngle == 359 || tgtAngle == 360) {
                tgtAngle = 360;
            } else {
                // Adding 360 before the modulo keeps negative spans positive. A graphical min of
                // 300 and max of 60 give 60 - 300 = -240, and (-240 + 360) % 360 = 120 degrees. A
                // span of 359 is treated as a full circle.
                tgtAngle = ((tgtAngle + 360) % 360);
            }

            RectF rect = new RectF();
            rect.set(xLoc - radius, yLoc - radius,
                    xLoc + radius,
                    yLoc + radius);

            Paint irrigatedPaint = new Paint();
            irrigatedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            irrigatedPaint.setColor(statusColor);
            // Android's drawArc measures from the 3 o'clock position clockwise; subtracting 90
            // moves 0 degrees to the top.
            float startAngle_start = (float) (startAngle - 90);
            float sweepAngle_start = (float) (tgtAngle);
            canvas.drawArc (rect, startAngle_start, sweepAngle_start, true, irrigatedPaint);
            double pEnd = this.getPivotAngle();

            // An angle outside the sector is clamped to one edge: the start when dirFactor is 1,
            // otherwise the end. This keeps the irrigated wedge inside the drawn sector.
            if (!between(pEnd, startAngle, endAngle)) {
                pEnd = (dirFactor == 1) ? startAngle : endAngle;
            }
            double pStart = this.getStartAngle();
            if (!between(pStart, startAngle, endAngle)) {
                pStart = (dirFactor == 1) ? startAngle : endAngle;
            }
            irrigatedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            irrigatedPaint.setColor(irrigatedColor);
            double angleDiff = pEnd - pStart;
            // The sweep sign follows the travel direction because Java's % keeps the sign of the
            // dividend, so forward gives 0 to 359 and reverse gives -359 to 0. With pStart 30 and
            // pEnd 100, forward sweeps (70 + 360) % 360 = 70 clockwise, and reverse sweeps (70 -
            // 360) % 360 = -290 counter-clockwise. A dirFactor of 0 takes the forward path, and
            // equal angles sweep 0 either way.
            if (dirFactor == -1) {
                angleDiff -= 360;
            } else {
                angleDiff += 360;
            }
            angleDiff = angleDiff % 360;
            float startAngle_irrigated = (float) (pStart - 90.0f);
            float sweepAngle_irrigated = (float) (angleDiff);
            canvas.drawArc(rect, startAngle_irrigated, sweepAngle_irrigated, true, irrigatedPaint);
            // Without data, only the base shape and the irrigated area are drawn. This return also
            // skips the WFP image at the end of the method.
            if (!dataIsAvailable)
                return;

            // The wedge path is closed through the centre, so the program overlay covers the same
            // sector as the base arc.
            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addArc(rect, startAngle_start, sweepAngle_start);
                path.lineTo(xLoc, yLoc);
                path.close();

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }

            boolean pumpRunning = false;
            // These unit types take the pump state from pumpState; the rest infer it from pressure
            // above 0. Either way, nothing is shown while behind is set.
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPrecisionLink() || this.isPivoTrac()) {
                pumpRunning = pumpState && !behind;
            } else {
                pumpRunning = pressure() > 0 && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                RectF rect2 = new RectF();
                int dR = (int) (0.5f * radius);
                // For these types, a pump reported running at zero pressure draws a half-size
                // wedge: a radius of 64 gives dR 32, reduced to 16.
                if ((this.isPrecisionLink() || this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()) && pressure() == 0)
                    dR = dR / 2;
                rect2.set (xLoc - dR, yLoc - dR, xLoc + dR, yLoc + dR);
                Paint paint2 = new Paint();
                paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint2.setStyle(Paint.Style.FILL);
                int pivotColor = colorManager.getPumpPivotColor();
                // Alpha 128 makes the pump wedge about half transparent, so the irrigated arc
                // stays visible under it.
                pivotColor = Color.argb(128, Color.red(pivotColor), Color.green(pivotColor), Color.blue(pivotColor));
                paint2.setColor(pivotColor);
                canvas.drawArc(rect2, startAngle_start, sweepAngle_start, true, paint2);
                if (wfpFlag) {
                    canvas.save();

                    // WFP is marked by two outline arcs, one at dR and one at 3 * dR / 5. A dR of
                    // 32 gives a stroke of 6.4 and an inner radius of 19.2.
                    float sw = (float) dR / 5f;
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setColor(colorManager.getWfpPivotColor());
                    paint2.setStrokeWidth(sw);
                    canvas.drawArc(rect2, startAngle_start, sweepAngle_start, false, paint2);
                    float swAdj = 3f * sw;
                    rect2.set(xLoc - swAdj, yLoc - swAdj, xLoc + swAdj, yLoc + swAdj);
                    canvas.drawArc(rect2, startAngle_start, sweepAngle_start, false, paint2);
                    canvas.restore();
                }
            }

            EndgunTable endgunTable = this.getCurrentEndgunTable();
            // fs and fe hold the sector after equal bounds were widened to 0 through 360.
            double fs = startAngle, fe = endAngle;

            if (endgunTable != null) {
                // Only a table whose index matches the active index is drawn.
                if (endgunTable.index == this.activeEndgunTable) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgunTable, fs, fe);
                    // The endgun bands are stacked outward, one weight apart. weight / 2 is
                    // integer division, so a radius of 64 and weight 5 put the four bands at 62,
                    // 66, 71 and 76.
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius - weight / 2), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, 1));
                }
            }
            EndgunTable endgun2Table = this.getCurrentEndgun2Table();
            if (endgun2Table != null) {
                if (endgun2Table.index == this.activeEndgun2Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun2Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + weight / 2), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, 1));
                }
            }
            EndgunTable endgun3Table = this.getCurrentEndgun3Table();
            if (endgun3Table != null) {
                if (endgun3Table.index == this.activeEndgun3Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun3Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + (3 * weight / 2)), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, 1));
                }
            }
            EndgunTable endgun4Table = this.getCurrentEndgun4Table();
            if (endgun4Table != null) {
                if (endgun4Table.index == this.activeEndgun4Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun4Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + (5 * weight / 2)), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, 1));

                }
            }

            // These casts require every unit that passes either check to be of the cast type;
            // otherwise they throw ClassCastException.
            if (this.isCommanderVP() || this.isIconLink()) {

                EndgunTable auxRelay1Table = ((CommanderVP)this).getCurrentAuxRelay1Table();
                if (auxRelay1Table != null) {
                    if (auxRelay1Table.index == ((CommanderVP)this).activeAuxRelay1Table) {
                        EndgunTable adjTable = this.getEndgunTableForDisplay(auxRelay1Table, fs, fe);
                        // The aux relay bands sit inside the rim, with relay 1 one weight further
                        // in than relay 2. Both move in by another half weight when field
                        // information is drawn, which leaves room for its band at radius - 1.4 *
                        // weight.
                        int startLoc = fieldinformation.isEmpty() ? (int) (radius - (3 * weightForSIS)) : (int) (radius - (3.5 * weightForSIS));
                        this.drawEndgunTable(canvas, adjTable,  xLoc, yLoc, startLoc, weightForSIS, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, 1));
                    }
                }
                EndgunTable auxRelay2Table = ((CommanderVP)this).getCurrentAuxRelay2Table();
                if (auxRelay2Table != null) {
                    if (auxRelay2Table.index == ((CommanderVP)this).activeAuxRelay2Table) {
                        EndgunTable adjTable = this.getEndgunTableForDisplay(auxRelay2Table, fs, fe);
                        int startLoc = fieldinformation.isEmpty() ? (int) (radius - (2 * weightForSIS)) : (int) (radius - (2.5 * weightForSIS));
                        this.drawEndgunTable(canvas, adjTable,  xLoc, yLoc, startLoc, weightForSIS, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, 1));
                    }
                }
            }
            if (!fieldinformation.isEmpty()) {
                // The cast requires getEndgunTableForDisplay to return the same subclass it was
                // given.
                FieldInfoTable adjTable = (FieldInfoTable) this.getEndgunTableForDisplay(new FieldInfoTable(context, fieldinformation, 0), fs, fe);
                this.drawFieldInfoTable(canvas, adjTable, xLoc, yLoc, (int) (radius - (1.4 * weight)), weight);
            }
            Paint aPaint = new Paint();
            aPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            float arrowRad;
            float scaleFactor = 0.1f;
            if (this.roadAngleEnabled == true) {
                arrowRad = scaleFactor * (radius);
                // The line stops half a stroke width short of the rim, so a round or square cap
                // reaches the rim without passing it.
                float linelen = radius - 0.5f * (arrowRad);
                aPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                aPaint.setStyle(Paint.Style.STROKE);
                aPaint.setStrokeCap(lineCap);
                aPaint.setAntiAlias(true);
                aPaint.setDither(true);
                aPaint.setStrokeWidth(arrowRad);
                float dseg = radius / 11.0f;
                // The gap is 1.5 times the dash length. A radius of 66 gives dashes of 6 and gaps
                // of 9.
                float dgap = 0.13636364f * radius;

                aPaint.setPathEffect(new DashPathEffect( new float[] { dseg, dgap }, 0 ) );
                aPaint.setColor(colorManager.getRoadPivotColor());
                // (sx, sy) equals (sin a, -cos a), a unit vector measured clockwise from the top
                // in screen coordinates. An angle of 0 points up and 90 points right, matching the
                // arc convention above.
                double sx = -Math.cos(Math.toRadians(this.getRoadAngle() + 90));
                double sy = -Math.sin(Math.toRadians(this.getRoadAngle() + 90));
                canvas.drawLine(xLoc, yLoc, (float) (xLoc + sx * linelen), (float) (yLoc + sy * linelen), aPaint);
            }
            // Forward and reverse lines are drawn for this type only on the PRO service, but for
            // the next type regardless of service. A negative angle means no line is set.
            if (this.isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander commander = (FieldCommander) this;
                if (commander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (commander.fwdAngle >= 0)
                        drawPivotLineAtAngle(canvas, commander.fwdAngle, xLoc, yLoc, radius, 1.0f, colorManager.getArPivotColor());
                    if (commander.revAngle >= 0)
                        drawPivotLineAtAngle(canvas, commander.revAngle, xLoc, yLoc, radius, -1.0f, colorManager.getArPivotColor());

                }
            } else if (this.isIconLink()) {
                IconLink commander = (IconLink) this;
                if (commander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (commander.fwdAngle >= 0)
                        this.drawPivotLineAtAngle(canvas, commander.getFwdAngle(), xLoc, yLoc, radius, 1.0f, colorManager.getArPivotColor());
                    if (commander.revAngle >= 0)
                        this.drawPivotLineAtAngle(canvas, commander.getRevAngle(), xLoc, yLoc, radius, -1.0f, colorManager.getArPivotColor());

                }
            }
            // Swing-universal-linear units show the stop line only when canDisplaySIS is set, and
            // they must be of the cast type.
            if (this.stopAngleEnabled == true) {
                if (this.isSwingUniversalLinear()) {
                    IconLink iconLink = (IconLink) this;
                    if (iconLink.canDisplaySIS)
                        this.drawPivotLineAtAngle(canvas, this.getStopAtAngle(), xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                } else {
                    this.drawPivotLineAtAngle(canvas, this.getStopAtAngle(), xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            }

            if (this.isFieldCommander()) {
                if (((FieldCommander) this).dualSISEnabled == true) {
                    double auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    double auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                    this.drawPivotLineAtAngle(canvas, auxAngle1, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                    this.drawPivotLineAtAngle(canvas, auxAngle2, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            } else if (this.isIconLink()) {
                if (((IconLink) this).dualSISEnabled == true) {
                    double auxAngle1 = ((IconLink) this).dualSISAngle;
                    double auxAngle2 = ((IconLink) this).dualSISAngle2;
                    // The extent is the sector size in whole degrees. fs 300 and fe 60 give (60 -
                    // 300 + 360) % 360 = 120, which is below 359, so panelZero is added to both
                    // angles before drawing.
                    int extent = ((int) fe - (int) fs + 360) % 360;
                    if ( fe - fs != 360 && extent < 359 ) {
                        auxAngle1 = Double.sum(auxAngle1, ((IconLink) this).panelZero);
                        auxAngle2 = Double.sum(auxAngle2, ((IconLink) this).panelZero);
                    }
                    this.drawPivotLineAtAngle(canvas, auxAngle1, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                    this.drawPivotLineAtAngle(canvas, auxAngle2, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            }

            // The pivot angle line is drawn after the other lines so it lies on top of them.
            if (this.hasValidPivotAngle()) {
                this.drawPivotLineAtAngle(canvas, this.getPivotAngle(), xLoc, yLoc, radius, dirFactor, colorManager.getAnglePivotColor());
            }

            // The load-control image takes precedence; a fault image is drawn only when no
            // load-control state applies.
            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

            if (this.OTEnabled == true) {
                this.drawDiamondOnEdge(canvas, xLoc, yLoc, radius);
            }
        } else if (ltType == RenraRenApplication.lateralType.LATERAL_NS) {

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(statusColor);

            RectF rect = new RectF(xLoc - radius, yLoc - radius,
                    xLoc + radius, yLoc + radius);
            canvas.drawRect(rect, paint);
            drawIrrigatedArea(canvas, xLoc, yLoc, radius, irrigatedColor);
            if (!dataIsAvailable)
                return;

            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addRect(rect, Path.Direction.CW);

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }

            boolean pumpRunning = false;
            // In the lateral branches, isPrecisionLink units fall to the pressure test.
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPivoTrac()) {
                pumpRunning = pumpState && !behind;
            } else {
                pumpRunning = pressure() > 0 && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                paint.setShader(null);
                paint.setColor(colorManager.getPumpPivotColor());

                // In this branch stripeYWidth is the horizontal extent: a vertical band 7 * weight
                // wide runs the full height, centred on xLoc.
                float stripeYWidth = 7f * weight; // Stripe should represent the width of a lateral track
                float stripeXWidth = 2f * radius; // and the diameter of the pivot bar display

                float xOffset = 0.5f * stripeYWidth;
                float yOffset = 0.5f * stripeXWidth;

                RectF pumpRect = new RectF(xLoc - xOffset, yLoc - yOffset, (xLoc - xOffset)+stripeYWidth, (yLoc - yOffset)+stripeXWidth);
                canvas.drawRect(pumpRect, paint);
                if (wfpFlag) {
                    canvas.save();
                    float totalWidth = stripeYWidth;
                    float divisor = 7f;
                    float wfpWidth = totalWidth / divisor;

                    paint.setColor(colorManager.getWfpPivotColor());
                    // Draw stripes across the pivot arm
                    for (int j = 0; j < 7; j += 2) {
                        float ytoffset = j * wfpWidth;
                        float yboffset = (j + 1) * wfpWidth;
                        RectF wfpRect = new RectF((xLoc - xOffset) + ytoffset, yLoc - yOffset, ((xLoc - xOffset) + yboffset),
                                (yLoc - yOffset) + stripeXWidth);
                        canvas.drawRect(wfpRect, paint);
                    }
                    canvas.restore();
                }
            }

            ArrayList<EndgunTable> topTables = new ArrayList<>();
            ArrayList<EndgunTable> bottomTables = new ArrayList<>();
            if (this.hasEndgunControl == true) {
                // endgunTables is read whenever hasEndgunControl is set, so it must be non-null
                // then.
                for (int j = 0; j < this.endgunTables.length; j++) {
                    EndgunTable tmpTable = this.endgunTables[j];
                    // A lateralSide of 0 goes to the top list; any other value goes to the bottom
                    // list.
                    if (tmpTable.index == this.activeEndgunTable) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            if (this.hasEndgun2Control == true && this.endgun2Tables != null) {
                for (int j = 0; j < this.endgun2Tables.length; j++) {
                    EndgunTable tmpTable = this.endgun2Tables[j];
                    if (tmpTable.index == this.activeEndgun2Table) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            // Each list is drawn in reverse, so the last table added gets slot 0. With a top
            // endgun and a top endgun 2, endgun 2 takes slot 0.
            for (int j = 0; j < topTables.size(); j++) {
                EndgunTable tmpTable = topTables.get(topTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }
            for (int j = 0; j < bottomTables.size(); j++) {
                EndgunTable tmpTable = bottomTables.get(bottomTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }

            if (this.stopAngleEnabled == true && (!this.isSwingUniversalLinear() || this.canDisplaySISLine())) {
                float halfLat = 0.95f * radius;
                double stop = this.getLateralPositionValue(this.stopAtAngle);
                // A position value from 0 to 100 maps onto 95% of the half height either side of
                // the centre. A radius of 64 gives halfLat 60.8, so 0 lands at yLoc - 60.8, 50 at
                // yLoc and 100 at yLoc + 60.8. The int cast truncates to whole pixels.
                float yVector = (int)(yLoc - halfLat + radius * 1.9f * (stop / 100.0));

                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                // The outlined theme draws a wider bar first and the coloured bar over it;
                // reversing the order would hide the colour.
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paint.setColor(colorManager.getOuterStrokePivotColor());
                    paint.setStrokeWidth(thickness);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                }
                paint.setColor(colorManager.getSisPivotColor());
                paint.setStrokeWidth(thicknessRatio);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
            }
            if (this.isFieldCommander() || this.isIconLink()) {

                boolean isDualEnabled = false;
                double auxAngle1 = 0.0f;
                double auxAngle2 = 0.0f;
                if (this.isFieldCommander()) {
                    isDualEnabled = ((FieldCommander) this).dualSISEnabled;
                    auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    isDualEnabled = ((IconLink) this).dualSISEnabled;
                    auxAngle1 = ((IconLink) this).dualSISAngle;
                    auxAngle2 = ((IconLink) this).dualSISAngle2;
                }
                if (isDualEnabled == true) {

                    float halfLat = 0.95f * radius;
                    double step1 = radius * 1.9f * (this.getLateralPositionValue(auxAngle1) / 100.0);
                    float yVector = (int)(yLoc - halfLat + step1);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);

                    double step2 = radius * 1.9f * (this.getLateralPositionValue(auxAngle2) / 100.0);
                    yVector = (int)(yLoc - halfLat + step2);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                } else {
                    if (this.isIconLink()) {
                        IconLink unit = (IconLink)this;
                        this.drawLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    } else if (this.isFieldCommander()) {
                        FieldCommander unit = (FieldCommander) this;
                       this.drawLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                            paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    }
                }
            }
            // This uses the same mapping as the stop line, applied to the current position.
            float halfLat = 0.95f * radius;
            double stop = this.getLateralPositionValue(this.currDistance);
            float yVector = (int)(yLoc - halfLat + radius * 1.9f * (stop / 100.0));

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(thickness);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
            }

            float lRotFactor = outlineWidth;
            float lHeadWidth = 1.6f * thicknessRatio;
            float arrowHeadY;

            boolean dirChanged = false;
            // This predicts where the arrow tip would fall beyond the bar. If the tip would leave
            // the rect, the arrow is drawn on the trailing side instead. The same bound is used
            // for both themes.
            arrowHeadY = (float) (yVector + (lHeadWidth + lRotFactor) * dirFactor);
            if (doDirection == true && (arrowHeadY < rect.top || arrowHeadY > rect.bottom))
                dirChanged = true;

            // Direction arrow
            if (doDirection == true && dirChanged == false) {
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xLoc - barAngledW - lRotFactor, yVector);
                    triangleStroke.lineTo(xLoc + barAngledW + lRotFactor, yVector);
                    // The triangle's base lies on the bar, and its tip is 1.6 * thicknessRatio
                    // further along the travel direction.
                    triangleStroke.lineTo(xLoc, (float) (yVector + 1.6f * dirFactor * thicknessRatio));
                    triangleStroke.lineTo(xLoc - barAngledW - lRotFactor, yVector);
                    triangleStroke.close();
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    // Here arrowRad is radius / 8. The chevron's arms start that far from the bar,
                    // and its point lies 1.5 * thicknessRatio beyond. The path is left open and
                    // stroked, so it draws as a chevron, not a filled triangle.
                    float arrowRad = radius * 2.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowOffset = (float) (yVector + arrowRad * dirFactor);
                    float arrowWidth = (float) (yVector + (thicknessRatio * 3f / 2f + arrowRad) * dirFactor);
                    Path pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(xLoc + 1.5f * thicknessRatio, arrowOffset);
                    pipeFilledPath.lineTo(xLoc, arrowWidth);
                    pipeFilledPath.lineTo(xLoc - 1.5f * thicknessRatio, arrowOffset);
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }
            // Angle marker bar
            paint.setColor(colorManager.getAnglePivotColor());
            paint.setStrokeWidth( thicknessRatio);
            paint.setStrokeCap(lineCap);
            // The bar is drawn after the arrow, so it covers the arrow's base.
            canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);

            if (dirChanged == true) {
                // Arrow drawn on the other side of the bar when it would fall outside the rect
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;
                    // The flipped arrow sits behind the bar but still points along travel. With
                    // dirFactor 1, the base is 2.3 * thicknessRatio above the bar and the tip lies
                    // below the base, nearer the bar.
                    float baseY = (float) (yVector - 2.3f * dirFactor * thicknessRatio);

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xLoc - barAngledW - lRotFactor, baseY);
                    triangleStroke.lineTo(xLoc + barAngledW + lRotFactor, baseY);
                    triangleStroke.lineTo(xLoc, (float) (yVector - dirFactor * ((0.5f * thicknessRatio) + 2f * lRotFactor)));
                    triangleStroke.lineTo(xLoc - barAngledW - lRotFactor, baseY);
                    triangleStroke.close();

                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Paint pipeFillPaint;
                    Path pipeFilledPath;
                    // The flipped chevron starts radius / 4 behind the bar, with its point 1.5 *
                    // thicknessRatio closer to the bar, so it still points along travel.
                    float arrowRad = radius * 4.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (yVector - arrowRad * dirFactor);
                    float arrowLen2 = (float) (yVector - dirFactor * (arrowRad - (thicknessRatio * 3f) / 2f));
                    pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(xLoc + 1.5f * thicknessRatio, arrowLen);
                    pipeFilledPath.lineTo(xLoc, arrowLen2);
                    pipeFilledPath.lineTo(xLoc - 1.5f * thicknessRatio, arrowLen);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

        } else   {
            // draw for EW lateral line

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(statusColor);

            RectF rect = new RectF(xLoc - radius, yLoc - radius,
                    xLoc + radius, yLoc + radius);
            canvas.drawRect(rect, paint);
            drawIrrigatedArea(canvas, xLoc, yLoc, radius, irrigatedColor);
            if (!dataIsAvailable)
                return;

            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addRect(rect, Path.Direction.CW);

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }


            boolean pumpRunning = false;
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPivoTrac()) {
                // East-west laterals also require a status other than OFF for the pump to count as
                // running.
                pumpRunning = pumpState && status != RenraRenApplication.pivotStatus.OFF && !behind;
            } else {
                pumpRunning = pressure() > 0 && status != RenraRenApplication.pivotStatus.OFF && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                paint.setShader(null);
                paint.setColor(colorManager.getPumpPivotColor());

                float stripeYWidth = 7f * weight; // Stripe should represent the width of a lateral track
                float stripeXWidth = 2f * radius; // and the diameter of the pivot bar display

                // Here the band runs the full width and is 7 * weight tall, centred on yLoc;
                // stripeYWidth is the vertical extent.
                float xOffset = 0.5f * stripeXWidth;
                float yOffset = 0.5f * stripeYWidth;

                RectF pumpRect = new RectF(xLoc - xOffset, yLoc - yOffset, (xLoc - xOffset)+stripeXWidth, (yLoc - yOffset)+stripeYWidth);
                canvas.drawRect(pumpRect, paint);
                if (wfpFlag) {
                    canvas.save();
                    float totalHeight = stripeYWidth;
                    float divisor = 7f;
                    float wfpHeight = totalHeight / divisor;

                    // Draw stripes across the pivot arm
                    paint.setColor(colorManager.getWfpPivotColor());
                    // Horizontal slices 0, 2, 4 and 6 of seven are painted, alternating with the
                    // pump colour.
                    for (int j = 0; j < 7; j += 2) {
                        float ytoffset = (j * wfpHeight);
                        float yboffset = ((j + 1) * wfpHeight);
                        RectF wfpRect = new RectF((xLoc - xOffset), (yLoc - yOffset) + ytoffset, (xLoc - xOffset) + stripeXWidth,
                                (yLoc - yOffset) + yboffset);
                        canvas.drawRect(wfpRect, paint);
                    }
                    canvas.restore();
                }
            }

            ArrayList<EndgunTable> topTables = new ArrayList<>();
            ArrayList<EndgunTable> bottomTables = new ArrayList<>();
            if (this.hasEndgunControl == true) {
                for (EndgunTable tmpTable : this.endgunTables) {
                    if (tmpTable.index == this.activeEndgunTable) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            if (this.hasEndgun2Control == true) {
                // endgun2Tables is iterated without a null test here, so it must be non-null
                // whenever hasEndgun2Control is set.
                for (EndgunTable tmpTable : this.endgun2Tables) {
                    if (tmpTable.index == this.activeEndgun2Table) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            for (int j = 0; j < topTables.size(); j++) {
                EndgunTable tmpTable = topTables.get(topTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }
            for (int j = 0; j < bottomTables.size(); j++) {
                EndgunTable tmpTable = bottomTables.get(bottomTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }

            float half = 0.95f * radius;
            if (this.stopAngleEnabled == true && (!this.isSwingUniversalLinear() || this.canDisplaySISLine())) {
                double stop = this.getLateralPositionValue(this.stopAtAngle);
                // East-west uses the same factors on the x axis: 0 to 100 maps left to right
                // across 95% of the half width.
                int xVector = (int) (xLoc - half + radius * 1.9f * (stop / 100.0));

                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paint.setColor(colorManager.getOuterStrokePivotColor());
                    paint.setStrokeWidth(thickness);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                }
                paint.setColor(colorManager.getSisPivotColor());
                paint.setStrokeWidth(thicknessRatio);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
            }
            if (this.isFieldCommander() || this.isIconLink()) {
                boolean isDualEnabled = false;
                double auxAngle1 = 0.0f;
                double auxAngle2 = 0.0f;
                if (this.isFieldCommander()) {
                    isDualEnabled = ((FieldCommander) this).dualSISEnabled;
                    auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    isDualEnabled = ((IconLink) this).dualSISEnabled;
                    auxAngle1 = ((IconLink) this).dualSISAngle;
                    auxAngle2 = ((IconLink) this).dualSISAngle2;
                }
                if (isDualEnabled == true) {
                    int xVector = (int) (xLoc - half +
                            radius * 1.9f * (this.getLateralPositionValue(auxAngle1) / 100.0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);

                    xVector = (int) (xLoc - half +
                            radius * 1.9f * (this.getLateralPositionValue(auxAngle2) / 100.0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                } else {
                    if (this.isIconLink()) {
                        IconLink unit = (IconLink)this;
                        this.drawEWLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    } else if (this.isFieldCommander()) {
                        FieldCommander unit = (FieldCommander) this;
                        this.drawEWLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    }
                }
            }

            double stop = this.getLateralPositionValue(this.currDistance);
            int xVector = (int) (xLoc - half + radius * 1.9f * (stop / 100.0));

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(thickness);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
            }

            float lRotFactor = outlineWidth;
            float lHeadWidth = 1.6f * thicknessRatio;
            float arrowHeadY;

            boolean dirChanged = false;
            // In this branch arrowHeadY holds an x coordinate. It is the exact tip of the outlined
            // arrow, (1.6 * thicknessRatio + outlineWidth) past the bar.
            arrowHeadY = (float) (xVector + (lHeadWidth + lRotFactor) * dirFactor);
            if (doDirection == true && (arrowHeadY < rect.left || arrowHeadY > rect.right))
                dirChanged = true;

            // Direction arrow
            if (doDirection == true && dirChanged == false) {
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xVector, yLoc - barAngledW - lRotFactor);
                    triangleStroke.lineTo(xVector, yLoc + barAngledW + lRotFactor);
                    triangleStroke.lineTo(arrowHeadY, yLoc);
                    triangleStroke.lineTo(xVector, yLoc - barAngledW - lRotFactor);
                    triangleStroke.close();
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Path pipeFilledPath;
                    Paint pipeFillPaint;
                    float arrowRad = radius * 2.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (xVector + arrowRad * dirFactor);
                    float arrowWidth = (float) (xVector + (thicknessRatio * 3f / 2f + arrowRad) * dirFactor);
                    pipeFilledPath = new Path();
                    pipeFilledPath.setFillType(Path.FillType.EVEN_ODD);
                    pipeFilledPath.moveTo(arrowLen, yLoc + 1.5f * thicknessRatio);
                    pipeFilledPath.lineTo(arrowWidth, yLoc);
                    pipeFilledPath.lineTo(arrowLen, yLoc - 1.5f * thicknessRatio);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }
            // Angle marker bar
            paint.setColor(colorManager.getAnglePivotColor());
            paint.setStrokeWidth(thicknessRatio);
            paint.setStrokeCap(lineCap);
            canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);

            if (dirChanged == true) {
                // Arrow drawn on the other side of the bar when it would fall outside the rect
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;
                    float baseX = (float) (xVector - 2.3f * dirFactor * thicknessRatio);

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(baseX, yLoc - barAngledW - lRotFactor);
                    triangleStroke.lineTo(baseX, yLoc + barAngledW + lRotFactor);
                    triangleStroke.lineTo((float) (xVector - dirFactor * ((0.5f * thicknessRatio) + 2f * lRotFactor)), yLoc);
                    triangleStroke.lineTo(baseX, yLoc - barAngledW - lRotFactor);
                    triangleStroke.close();

                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Path pipeFilledPath;
                    Paint pipeFillPaint;

                    float arrowRad = radius * 4.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (xVector - arrowRad * dirFactor);
                    float arrowLen2 = (float) (xVector - dirFactor * (arrowRad - (thicknessRatio * 3f) / 2f));
                    pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(arrowLen, yLoc + 1.5f * thicknessRatio);
                    pipeFilledPath.lineTo(arrowLen2, yLoc);
                    pipeFilledPath.lineTo(arrowLen, yLoc - 1.5f * thicknessRatio);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

        }

        // WFP is drawn as an image only in the weight-based theme, since the other theme marks it
        // inside the shape. This is not reached when data is unavailable.
        if ((this.isFieldCommander() || this.isIconLink() || this.isCommanderVP()) && wfpFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            this.drawPivotWfpImage(canvas, xLoc, yLoc, radius);
        }
    }

    @Override
    public void drawGlanceGraphic(View graphicView, Canvas graphicCanvas) {
        this.drawGlanceGraphic(graphicCanvas, graphicView.getWidth(), graphicView.getHeight(), 0, 0);
    }

    public Bitmap drawOverlayBitmap() {
        return drawOverlayBitmap(0, true);
    }

    public Bitmap drawOverlayBitmap(double unitAngle) { return drawOverlayBitmap(unitAngle, true); }

    /**
     * Both branches build the same overlay at unitAngle; includeTravelCircle only decides whether
     * a white border ring is added on top of it, and only for pivot controllers.
     */
    public Bitmap drawCircleOnBitmapOverlay(double unitAngle, boolean includeTravelCircle) {
        Bitmap bitmap;

        if (includeTravelCircle) {
            bitmap = drawOverlayBitmap(unitAngle, true);

            if (this.isPivotController()) {
                Canvas canvas = new Canvas(bitmap);

                String shape = this.alias;
                float radius = bitmap.getWidth() / 2f;
                int cx = bitmap.getWidth() / 2;
                int cy = bitmap.getHeight() / 2;
                ColorManager colorManager = new ColorManager(this.context);
                Paint.Cap cap = colorManager.getLineCapStyle();
                int borderColor = Color.WHITE;
                Paint borderPaint = new Paint();
                borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(5);
                borderPaint.setStrokeCap(cap);
                borderPaint.setColor(borderColor);

                // The ring is inset 2 px from the bitmap's half width, so most of the 5 px stroke,
                // which straddles the path, stays inside the bitmap edge.
                canvas.drawCircle(cx, cy, radius - 2, borderPaint);
            }
        } else {
            bitmap = drawOverlayBitmap(unitAngle, true);
        }

        return bitmap;
    }

    private void drawDiamondOnEdge(Canvas canvas, float centerPointX, float centerPointY, float radius) {
        float adjustedTopOffset = (float)getOTPosition();
        float diamondRadius = 18.0f;
        float angleOffset = 90.0f;

        // position modifier to center diamond on pivot-point rather then from corner
        float adjustment = radius * .05f/2;
        double a2 = radius - adjustment;

        // The 90 degree offset puts an OT position of 0 at the top centre; with screen y pointing
        // down, 90 lands at the right edge, so positions run clockwise.
        float x = (float)(centerPointX - a2 * Math.cos(Math.toRadians(angleOffset + adjustedTopOffset)));
        float y = (float)(centerPointY - a2 * Math.sin(Math.toRadians(angleOffset + adjustedTopOffset)));

        ColorManager colorManager = new ColorManager(this.context);
        int colorOn = colorManager.getOtpPivotColor();

        drawDiamondAtAngle(canvas, colorOn, x, y, adjustedTopOffset, diamondRadius);
    }

    private void drawIrrigatedArea(Canvas canvas, int centerX, int centerY, float radius, int irrigatedAreaColor) {
        // draw irrigation area
        Paint paint = new Paint();
        // Only this theme sets fill and colour; under other themes the area is drawn with a
        // default Paint.
        if(((RenraRenApplication) context.getApplicationContext()).deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME){
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(irrigatedAreaColor);
        }
        float leftIndex;
        float rightIndex;
        float topIndex;
        float bottomIndex;
        Path pivotPath = new Path();
        RenraRenApplication.lateralType pivotType = this.getPivotType();
        if (pivotType == RenraRenApplication.lateralType.LATERAL_NS) {
            // The area spans 95% of the radius, and the lateral position values are read as a
            // percentage of that full width. Example: radius 100 becomes 95, and a value of 50
            // places the edge 95 px below the top.
            radius = radius * 0.95f;
            leftIndex = centerX - radius;
            rightIndex = centerX + radius;
            topIndex = centerY - radius;
            int startY = (int) (topIndex + ((radius * 2) * (getLateralPositionValue(this.startAngle) / 100)));
            int endY = (int) (topIndex + ((radius * 2) * (getLateralPositionValue(this.currDistance) / 100)));
            pivotPath.moveTo(leftIndex, startY);
            pivotPath.lineTo(rightIndex, startY);
            pivotPath.lineTo(rightIndex, endY);
            pivotPath.lineTo(leftIndex, endY);
        } else if (pivotType == RenraRenApplication.lateralType.LATERAL_EW) {
            radius = radius * 0.95f;
            leftIndex = centerX - radius;
            topIndex = centerY - radius;
            bottomIndex = centerY + radius;
            int startX = (int) (leftIndex + ((radius * 2) * (getLateralPositionValue(this.startAngle) / 100)));
            int endX = (int) (leftIndex + ((radius * 2) * (getLateralPositionValue(this.currDistance) / 100)));
            pivotPath.moveTo(startX, topIndex);
            pivotPath.lineTo(startX, bottomIndex);
            pivotPath.lineTo(endX, bottomIndex);
            pivotPath.lineTo(endX, topIndex);
        }
        // For any other pivot type the path stays empty, so nothing is drawn.
        pivotPath.close();
        canvas.drawPath(pivotPath, paint);
    }

    private boolean isFault(){
        boolean result = false;
        // A null fault list yields false. Faults in the SIS and COMMAND categories are ignored,
        // and the rest only count for IconLink or CommanderVP units.
        if(this.faults != null) {
            ArrayList<Fault> categoryType = new ArrayList<Fault>();
            for (int i = 0; i < this.faults.size(); i++) {
                Fault fault = this.faults.get(i);
                RenraRenApplication.FaultCategoryType type = RenraRenApplication.FaultCategoryType.setType(fault.faultNum);
                if (((type != RenraRenApplication.FaultCategoryType.SIS) &&
                        (type != RenraRenApplication.FaultCategoryType.COMMAND))) {
                    categoryType.add(fault);
                }
            }
            if ((categoryType.size() > 0) && (isIconLink() || isCommanderVP())) {
                result = true;
            }
        }
        return result;
    }

/**
 * Overlay drawing shared by circular pivots and laterals. drawOverlayBitmap casts this to
 * CommanderVP, FieldCommander or IconLink after the matching is...() check, so those checks must
 * only be true for instances of those classes.
 */

    /**
     * Builds a new bitmap for the map. Circles are drawn as arcs about the bitmap centre; other
     * types are drawn as the cornerCoords quadrilateral, scaled to fit and centred. Later draws
     * cover earlier ones, so the order of steps is the layering.
     */
    public Bitmap drawOverlayBitmap(double currentMapZoom, boolean isSharingFragment) {
        RenraRenApplication.DeviceStatusTheme dst = ((RenraRenApplication) context.getApplicationContext()).deviceStatusTheme;

        ColorManager manager = new ColorManager(context);
        Paint.Cap cap = manager.getLineCapStyle();

        HashMap<String, Integer> colorMap = getStatusColor(false, currentMapZoom);

        // getStatusColor must return both keys; a missing key unboxes null and throws
        // NullPointerException.
        int overlayColor = colorMap.get("statusColor").intValue();
        int irrigatedColor = colorMap.get("irrigatedColor").intValue();
        int bitmapWidth = context.getResources().getInteger(R.integer.width_bitmap);
        int bitmapHeight = context.getResources().getInteger(R.integer.height_bitmap);

        RenraRenApplication.lateralType type = getPivotType();

        // Non-circle types always use 1024 x 1024, whatever the resources say.
        if (type != RenraRenApplication.lateralType.CIRCLE) {
            bitmapWidth = 1024;
            bitmapHeight = 1024;
        }

        // Example: 1024 px gives endGunSize 51, auxTableSize 32, halfWidth 512.
        int endGunSize = bitmapWidth / 20;
        int auxTableSize = bitmapWidth / 32;
        int halfWidth = bitmapWidth / 2;
        float centerX = halfWidth;

        // leave room outside the pivot for every extra endgun ring
        float radiusOffset;
        // The flags are tested from the highest endgun down, so endgun 4 alone still reserves
        // three rings. Example at 1024 px with endgun 4: 512 - 51*3 = 359, and ring 4's outer edge
        // reaches 359 + 3*51 = 512, the bitmap edge.
        if (hasEndgun4Control) {
            radiusOffset = halfWidth - endGunSize * 3;
        } else if (hasEndgun3Control) {
            radiusOffset = halfWidth - endGunSize * 2;
        } else if (hasEndgun2Control) {
            radiusOffset = halfWidth - endGunSize * 1;
        } else {
            radiusOffset = centerX;
        }
        int halfHeight = bitmapHeight / 2;

        // 1 forward, -1 reverse, 0 stopped
        boolean isMoving;
        double rotateArrow;
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            rotateArrow = 1.0;
            isMoving = true;
        } else if (getDirectionForDisplay() != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            rotateArrow = 0.0;
            isMoving = false;
        } else {
            rotateArrow = -1.0;
            isMoving = true;
        }

        // Only laterals flip the arrow for the inverse flag; circles keep it.
        if (type != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            rotateArrow = -rotateArrow;
        }

        //bitmap overlay
        Bitmap midPoints = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasMidPoints = new Canvas(midPoints);

        if (type == RenraRenApplication.lateralType.CIRCLE) {
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();
            // Equal limits mean a full circle.
            if (graphicalMin == graphicalMax) {
                graphicalMin = 0.0;
                graphicalMax = 360.0;
            }
            double span = graphicalMax - graphicalMin;
            // Sweep in degrees, clockwise from graphicalMin. Example: min 300, max 60 gives span
            // -240 and sweep (120 % 360) = 120. A span of 359 or 360 is drawn as a full circle.
            // Adding 360 before % keeps the result non-negative for any span above -360, because
            // Java's % keeps the sign of the left operand.
            double sweep = span != 359.0 && span != 360.0 ? (span + 360.0) % 360.0 : 360.0;

            RectF mainRect = new RectF();
            float centerY = halfHeight;
            mainRect.set(centerX - radiusOffset, centerY - radiusOffset, centerX + radiusOffset, centerY + radiusOffset);

            Paint paintMidPoints = new Paint();
            // Flag 1 is Paint.ANTI_ALIAS_FLAG; setFlags replaces every other flag.
            paintMidPoints.setFlags(1);
            paintMidPoints.setColor(overlayColor);
            // Canvas arcs start at 3 o'clock and sweep clockwise; subtracting 90 puts 0 degrees at
            // 12 o'clock.
            float arcStart = (float) (graphicalMin - 90.0);
            float arcSweep = (float) sweep;
            canvasMidPoints.drawArc(mainRect, arcStart, arcSweep, true, paintMidPoints);

            double currentAngle = getPivotAngle();
            // An angle outside the graphical range snaps to min when moving forward and to max
            // otherwise, including when stopped.
            if (!between(currentAngle, graphicalMin, graphicalMax)) {
                currentAngle = rotateArrow == 1.0 ? graphicalMin : graphicalMax;
            }
            double currentStartAngle = getStartAngle();
            if (!between(currentStartAngle, graphicalMin, graphicalMax)) {
                currentStartAngle = rotateArrow == 1.0 ? graphicalMin : graphicalMax;
            }

            // irrigated part, swept in the direction of travel
            paintMidPoints.setFlags(1);
            paintMidPoints.setColor(irrigatedColor);
            double irrigatedSweep = currentAngle - currentStartAngle;
            // Forward or stopped adds 360 and reverse subtracts it, so the arc runs clockwise or
            // counter-clockwise from the start angle. Example: start 10, current 100, forward
            // gives (90+360)%360 = 90; start 100, current 10, reverse gives (-90-360)%360 = -90.
            // Equal angles draw nothing.
            canvasMidPoints.drawArc(mainRect, (float) (currentStartAngle - 90.0),
                    (float) ((rotateArrow == -1.0 ? irrigatedSweep - 360.0 : irrigatedSweep + 360.0) % 360.0),
                    true, paintMidPoints);

            // Valley theme only. Alpha is 255 below the transparency zoom and 128 otherwise, and a
            // zoom of 0 counts as not below it.
            if (programFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path programPath = new Path();
                programPath.addArc(mainRect, arcStart, arcSweep);
                programPath.lineTo(centerX, centerY);
                programPath.close();
                drawProgramRunningGraphic(canvasMidPoints, mainRect, programPath, (float) (endGunSize / 2.0),
                        currentMapZoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentMapZoom != 0.0 ? 255 : 128,
                        false);
            }

            // Most types count the pump as running from pressure; the listed types use the
            // reported pumpState. behind always counts as not running.
            boolean pumpRunning = !isTrackerSP() && !isCommanderVP() && !isIconLink() && !isPrecisionLink() && !isPivoTrac()
                    ? pressure() > 0.0 && !behind
                    : pumpState && !behind;

            // Valley theme skips these rings; it draws the water flow image at the end instead.
            if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                RectF pumpRect = new RectF();
                // Example: radiusOffset 512 gives a pump circle of 204 px, or 102 for the listed
                // types when they report zero pressure.
                int pumpRadius = (int) (radiusOffset * 0.4);
                if ((isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink()) && pressure() == 0.0) {
                    pumpRadius /= 2;
                }
                pumpRect.set(halfWidth - pumpRadius, halfHeight - pumpRadius, halfWidth + pumpRadius, halfHeight + pumpRadius);

                int wfpPivotColor = manager.getWfpPivotColor();
                int pumpPivotColor = manager.getPumpPivotColor();

                if (wfpFlag) {
                    canvasMidPoints.save();

                    // rings alternating between the water flow and pump colors
                    float ringWidth = pumpRadius / 5.0F;
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    paintMidPoints.setStrokeWidth(ringWidth);
                    for (int i = 0; i < 5; i++) {
                        if (i % 2 == 0 && i != 0) {
                            paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                        } else {
                            paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        }
                        float ringRadius = i * ringWidth;
                        canvasMidPoints.drawArc(new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, ringRadius + centerY),
                                arcStart, arcSweep, false, paintMidPoints);
                    }
                    canvasMidPoints.restore();
                } else {
                    Paint p1 = new Paint();
                    p1.setFlags(1);
                    p1.setStyle(Paint.Style.FILL);
                    p1.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                    canvasMidPoints.drawArc(pumpRect, arcStart, arcSweep, true, p1);
                }
            }

            //Draw end-gun tables:
            EndgunTable endgunTable = getCurrentEndgunTable();
            // A table is drawn only when its index matches the active index for that slot.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                // Endgun 1 is centred half a ring inside radiusOffset; rings 2 to 4 sit outside
                // it. At 1024 px with all four: radii 334, 384, 435 and 486, using integer
                // division (51*3/2 = 76, 51*5/2 = 127).
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgunTable, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (radiusOffset - endGunSize / 2), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, currentMapZoom));
            }
            EndgunTable endgun2Table = getCurrentEndgun2Table();
            if (endgun2Table != null && endgun2Table.index == activeEndgun2Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun2Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, currentMapZoom));
            }
            EndgunTable endgun3Table = getCurrentEndgun3Table();
            if (endgun3Table != null && endgun3Table.index == activeEndgun3Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun3Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize * 3 / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, currentMapZoom));
            }
            EndgunTable endgun4Table = getCurrentEndgun4Table();
            if (endgun4Table != null && endgun4Table.index == activeEndgun4Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun4Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize * 5 / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, currentMapZoom));
            }

            // Both checks cast this to CommanderVP, so an IconLink must also be a CommanderVP, or
            // this throws ClassCastException.
            if (isCommanderVP() || isIconLink()) {
                CommanderVP commanderVP = (CommanderVP) this;
                EndgunTable auxRelay1Table = commanderVP.getCurrentAuxRelay1Table();
                if (auxRelay1Table != null && auxRelay1Table.index == commanderVP.activeAuxRelay1Table) {
                    // Aux rings sit inside the pivot. With field info present they move in half a
                    // ring to clear the field info ring at radiusOffset - 1.5*auxTableSize.
                    // Example, aux 32: relay 1 at r-96, relay 2 at r-64 without field info; r-112
                    // and r-80 with it.
                    drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(auxRelay1Table, graphicalMin, graphicalMax), centerX, centerY,
                            fieldinformation.isEmpty() ? (int) (radiusOffset - auxTableSize * 3) : (int) (radiusOffset - auxTableSize * 3.5),
                            auxTableSize,
                            getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, currentMapZoom));
                }
                EndgunTable auxRelay2Table = commanderVP.getCurrentAuxRelay2Table();
                if (auxRelay2Table != null && auxRelay2Table.index == commanderVP.activeAuxRelay2Table) {
                    drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(auxRelay2Table, graphicalMin, graphicalMax), centerX, centerY,
                            fieldinformation.isEmpty() ? (int) (radiusOffset - auxTableSize * 2) : (int) (radiusOffset - auxTableSize * 2.5),
                            auxTableSize,
                            getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, currentMapZoom));
                }
            }

            if (!fieldinformation.isEmpty()) {
                drawFieldInfoTable(canvasMidPoints,
                        (FieldInfoTable) getEndgunTableForDisplay(new FieldInfoTable(context, fieldinformation, 0), graphicalMin, graphicalMax),
                        centerX, centerY, (int) (radiusOffset - auxTableSize * 1.5), auxTableSize);
            }

            Paint roadPaint = new Paint();
            roadPaint.setFlags(1);
            if (roadAngleEnabled) {
                float roadWidth = 0.1F * radiusOffset;
                roadPaint.setFlags(1);
                roadPaint.setStyle(Paint.Style.STROKE);
                roadPaint.setStrokeCap(cap);
                roadPaint.setAntiAlias(true);
                roadPaint.setDither(true);
                roadPaint.setStrokeWidth(roadWidth);
                roadPaint.setPathEffect(new DashPathEffect(new float[]{radiusOffset / 11.0F, 0.13636364F * radiusOffset}, 0.0F));
                roadPaint.setColor(manager.getRoadPivotColor());
                double roadLength = radiusOffset - roadWidth / 2.0F;
                // Endpoint is centre + (sin a, -cos a) * length, so a road angle of 0 points up
                // and 90 points right. length is shortened by half the stroke so the cap stays
                // inside the circle. Example: radiusOffset 512 gives a width of 51.2, dashes 46.5
                // on and 69.8 off, and a length of 486.4.
                canvasMidPoints.drawLine(centerX, centerY,
                        (float) (halfWidth - Math.cos(Math.toRadians(getRoadAngle() + 90.0)) * roadLength),
                        (float) (halfHeight - roadLength * Math.sin(Math.toRadians(getRoadAngle() + 90.0))), roadPaint);
            }

            // Direction lines appear for FieldCommander only on the PRO service, and for any
            // IconLink. A negative angle is skipped.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (fieldCommander.fwdAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, fieldCommander.fwdAngle, centerX, centerY, radiusOffset, 1.0, manager.getArPivotColor());
                    }
                    if (fieldCommander.revAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, fieldCommander.revAngle, centerX, centerY, radiusOffset, -1.0, manager.getArPivotColor());
                    }
                }
            } else if (isIconLink()) {
                IconLink iconLink = (IconLink) this;
                if (iconLink.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (iconLink.fwdAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, iconLink.getFwdAngle(), centerX, centerY, radiusOffset, 1.0, manager.getArPivotColor());
                    }
                    if (iconLink.revAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, iconLink.getRevAngle(), centerX, centerY, radiusOffset, -1.0, manager.getArPivotColor());
                    }
                }
            }

            if (stopAngleEnabled) {
                //If this for IC/IL/Pt, consider display SIS
                if (isSwingUniversalLinear()) {
                    // Casts this to IconLink, so a swing universal linear must be an IconLink.
                    if (((IconLink) this).canDisplaySIS) {
                        drawPivotLineAtAngle(canvasMidPoints, getStopAtAngle(), centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    }
                } else {
                    drawPivotLineAtAngle(canvasMidPoints, getStopAtAngle(), centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            }

            if (isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.dualSISEnabled) {
                    drawPivotLineAtAngle(canvasMidPoints, fieldCommander.dualSISAngle, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    drawPivotLineAtAngle(canvasMidPoints, fieldCommander.dualSISAngle2, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            } else if (isIconLink()) {
                IconLink iconLink = (IconLink) this;
                if (iconLink.dualSISEnabled) {
                    double dualSISAngle = iconLink.dualSISAngle;
                    double dualSISAngle2 = iconLink.dualSISAngle2;
                    // partial circles report the angles relative to the panel zero
                    if (graphicalMax - graphicalMin != 360 && ((int) graphicalMax - (int) graphicalMin + 360) % 360 < 359) {
                        dualSISAngle = Double.sum(dualSISAngle, iconLink.panelZero);
                        dualSISAngle2 = Double.sum(dualSISAngle2, iconLink.panelZero);
                    }
                    drawPivotLineAtAngle(canvasMidPoints, dualSISAngle, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    drawPivotLineAtAngle(canvasMidPoints, dualSISAngle2, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            }

            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvasMidPoints, getPivotAngle(), centerX, centerY, radiusOffset, rotateArrow, manager.getAnglePivotColor());
            }

            // The load control image takes precedence over the fault image.
            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                drawLoadControlImage(canvasMidPoints, centerX, centerY, radiusOffset);
            } else if (isFault()) {
                drawFaultImage(canvasMidPoints, centerX, centerY, radiusOffset);
            }

            if (OTEnabled) {
                drawDiamondOnEdge(canvasMidPoints, centerX, centerY, radiusOffset);
            }
        } else {
            getMinLatitude();
            double maxLatitude = getMaxLatitude();
            double minLongitude = getMinLongitude();
            getMaxLongitude();
            double heightMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double widthMeters = Math.abs((getMaxLongitude() - getMinLongitude())
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

            Location[] corners = this.cornerCoords;
            Location nw = corners[0];
            Location ne = corners[1];
            Location se = corners[2];
            Location sw = corners[3];

            // corner positions in meters, measured from the north-west of the bounding box
            float nwMetersX = (float) ((nw.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            // Negated so the north edge is 0 and y grows southward, matching canvas y.
            float nwMetersY = (float) (-(nw.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float neMetersX = (float) ((ne.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float neMetersY = (float) (-(ne.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float seMetersX = (float) ((se.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float seMetersY = (float) (-(se.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swMetersX = (float) ((sw.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float swMetersY = (float) (-(sw.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            // When the west side lies exactly on the min longitude, SW is nudged 0.1 m so swX -
            // nwX, the denominator of the west slope below, is not zero.
            if (nwMetersX == 0.0F && swMetersX == 0.0F) {
                swMetersX = 0.1F;
            }

            double scale;
            // Fits the larger dimension into half the bitmap. Example: 1024 px, a field 400 m high
            // and 200 m wide gives 512/400 = 1.28 px per metre. A zero-size box divides by zero
            // and gives an infinite scale.
            if (heightMeters > widthMeters) {
                scale = bitmapHeight / 2.0F / heightMeters;
            } else {
                scale = bitmapWidth / 2.0F / widthMeters;
            }
            float pixelsPerMeter = (float) scale;
            float nwX = pixelsPerMeter * nwMetersX;
            float nwY = nwMetersY * pixelsPerMeter;
            float neX = neMetersX * pixelsPerMeter;
            float neY = neMetersY * pixelsPerMeter;
            float seX = seMetersX * pixelsPerMeter;
            float seY = seMetersY * pixelsPerMeter;
            float swX = swMetersX * pixelsPerMeter;
            float swY = pixelsPerMeter * swMetersY;

            Path mainPath = new Path();
            mainPath.moveTo(nwX, nwY);
            mainPath.lineTo(neX, neY);
            mainPath.lineTo(seX, seY);
            mainPath.lineTo(swX, swY);
            mainPath.close();
            RectF mainRect = new RectF();
            mainPath.computeBounds(mainRect, true);

            float width = bitmapWidth;
            float midX = width / 2.0F;
            float height = bitmapHeight;
            float midY = height / 2.0F;
            // Centres the shape in the bitmap. The bar and arrows are built in the unshifted
            // coordinates and get this same offset before barCenter is added.
            mainPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());

            Paint paintMidPoints = new Paint();
            paintMidPoints.setStyle(Paint.Style.FILL);
            paintMidPoints.setFlags(1);
            getStatusColor(false);
            if (isSharingFragment) {
                getStatusColor(true, currentMapZoom);
            }
            paintMidPoints.setColor(overlayColor);
            canvasMidPoints.drawPath(mainPath, paintMidPoints);
            drawIrrigatedArea(canvasMidPoints, irrigatedColor);

            // Stroke is 1% of the larger of the shape's width and height taken from the min
            // corners.
            if (programFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                float minLeft = Math.min(nwX, swX);
                float minRight = Math.min(neX, seX);
                float minTop = Math.min(nwY, neY);
                float minBottom = Math.min(swY, seY);
                float extent = Math.max(Math.abs(minRight - minLeft), Math.abs(minBottom - minTop));
                drawProgramRunningGraphic(canvasMidPoints, new RectF(0.0F, 0.0F, width, height), mainPath, 0.01F * extent,
                        currentMapZoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentMapZoom != 0.0 ? 255 : 128,
                        true);
            }

            // Same rule as the circle branch, except PrecisionLink is not in the pumpState list
            // here and is judged by pressure.
            boolean pumpRunning = !isTrackerSP() && !isCommanderVP() && !isIconLink() && !isPivoTrac()
                    ? pressure() > 0.0 && !behind
                    : pumpState && !behind;

            // Percentage turned into a 0..1 fraction along the travel direction, clamped below.
            float fraction = (float) (getLateralPositionValue(currDistance) / 100.0);

            //Draw end-gun tables:
            EndgunTable endgunTable;
            int endgunLateralSide1;
            int endgunLateralSide2;
            // Endgun 1 is always drawn with 0; its lateralSide only decides the value endgun 2
            // receives.
            if (hasEndgunControl && (endgunTable = getCurrentEndgunTable()) != null) {
                if (endgunTable.lateralSide == 0) {
                    endgunLateralSide1 = 1;
                    endgunLateralSide2 = 0;
                } else {
                    endgunLateralSide1 = 0;
                    endgunLateralSide2 = 1;
                }
                drawLateralEndgunTableOverlayBitmap(canvasMidPoints, getColorForEndgunType(endgunTable.type, currentMapZoom), endgunTable, 0);
            } else {
                endgunLateralSide1 = 0;
                endgunLateralSide2 = 0;
            }

            if (hasEndgun2Control) {
                EndgunTable endgun2Table = getCurrentEndgun2Table();
                if (endgun2Table != null) {
                    // Endgun 2 gets 1 when both tables have lateralSide 0 or both nonzero, and 0
                    // otherwise. It is always 0 when endgun 1 is absent or has no table.
                    int tempLateralSide = (endgun2Table.lateralSide == 0) ? endgunLateralSide1 : endgunLateralSide2;
                    drawLateralEndgunTableOverlayBitmap(canvasMidPoints, getColorForEndgunType(endgun2Table.type, currentMapZoom), endgun2Table, tempLateralSide);
                }
            }

            // LATERAL_NS draws a west-to-east bar that moves from the north edge to the south
            // edge; the other branch draws a north-to-south bar that moves from west to east.
            if (type == RenraRenApplication.lateralType.LATERAL_NS) {
                if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                    // The pump area spans the middle half (25% to 75%) of the north and south
                    // edges.
                    double topDx = neX - nwX;
                    double topDy = neY - nwY;
                    float left_top = (float) (nwX + topDx * 0.25);
                    float left_top_y = (float) (nwY + topDy * 0.25);
                    float right_top = (float) (nwX + topDx * 0.75);
                    float right_top_y = (float) (nwY + topDy * 0.75);
                    double bottomDx = seX - swX;
                    double bottomDy = seY - swY;
                    float left_bottom_y = (float) (swY + 0.25 * bottomDy);
                    float right_bottom = (float) (swX + bottomDx * 0.75);
                    float right_bottom_y = (float) (swY + bottomDy * 0.75);

                    Path path1 = new Path();
                    path1.moveTo(left_top, left_top_y);
                    path1.lineTo(right_top, right_top_y);
                    path1.lineTo(right_bottom, right_bottom_y);
                    float left_bottom = (float) (swX + bottomDx * 0.25);
                    path1.lineTo(left_bottom, left_bottom_y);
                    path1.close();
                    RectF rect1 = new RectF();
                    path1.computeBounds(rect1, true);
                    path1.offset(midX - rect1.centerX(), midY - rect1.centerY());

                    int wfpPivotColor = manager.getWfpPivotColor();
                    int pumpPivotColor = manager.getPumpPivotColor();

                    if (wfpFlag) {
                        canvasMidPoints.save();

                        // 7 stripes alternating between the water flow and pump colors
                        double mXStepLeft = (right_top - left_top) / 7.0;
                        double mYStepLeft = (right_top_y - left_top_y) / 7.0;
                        double mXStepRight = (right_bottom - left_bottom) / 7.0;
                        double mYStepRight = (right_bottom_y - left_bottom_y) / 7.0;
                        for (int i = 0; i < 7; i++) {
                            Path stripe = new Path();
                            paintMidPoints = new Paint();

                            if (i % 2 == 0) {
                                paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                            } else {
                                paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                            }

                            float left_y1 = (float) (left_top_y + (i + 1) * mYStepLeft);
                            float right_x0 = (float) (left_bottom + i * mXStepRight);
                            float right_y0 = (float) (left_bottom_y + i * mYStepRight);
                            float right_x1 = (float) (left_bottom + (i + 1) * mXStepRight);
                            float right_y1 = (float) (left_bottom_y + (i + 1) * mYStepRight);

                            stripe.moveTo((float) (left_top + i * mXStepLeft), (float) (left_top_y + i * mYStepLeft));
                            stripe.lineTo((float) (left_top + (i + 1) * mXStepLeft), left_y1);
                            stripe.lineTo(right_x1, right_y1);
                            stripe.lineTo(right_x0, right_y0);
                            stripe.close();
                            RectF stripeRect = new RectF();
                            stripe.computeBounds(stripeRect, true);
                            stripe.offset(midX - rect1.centerX(), midY - stripeRect.centerY());

                            paintMidPoints.setStyle(Paint.Style.FILL);
                            paintMidPoints.setFlags(1);
                            paintMidPoints.setShader(null);
                            canvasMidPoints.drawPath(stripe, paintMidPoints);
                        }
                        canvasMidPoints.restore();
                    } else {
                        paintMidPoints = new Paint();
                        paintMidPoints.setStyle(Paint.Style.FILL);
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setShader(null);
                        paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        canvasMidPoints.drawPath(path1, paintMidPoints);
                    }
                }

                // For sharing, the dash scales inversely with field size (500 m gives 50, width
                // 36). Otherwise it follows the bitmap: 1024 px gives length 89.6, width 64.5 and
                // offset 12.5.
                double dashLength = 25000.0 / heightMeters;
                double dashWidth = 0.72 * dashLength;
                double offset = (dashLength - dashWidth) * 0.707;
                if (!isSharingFragment) {
                    double size = bitmapWidth;
                    dashLength = 0.125 * size * 0.7;
                    dashWidth = size * 0.09 * 0.7;
                    offset = (dashLength - dashWidth) * 0.5;
                }
                // The Valley theme always uses a 10 px bar; other themes use the dash width.
                double lineWidth = dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME ? 10.0 : dashWidth;

                // keep the whole bar inside the bitmap
                double dashHalf = dashLength / 2.0;
                // Keeps the bar centre at least half a dash from either end. Example: 1024 px and
                // dashLength 89.6 limit fraction to 0.04375..0.95625.
                float clampedFraction = Math.min((float) (bitmapHeight - dashHalf) / height, Math.max((float) dashHalf / height, fraction));

                float startMidY = (nwY + neY) / 2.0F;
                float startMidX = (nwX + neX) / 2.0F;
                // Bar centre interpolates between the midpoints of the north and south edges by
                // the clamped fraction.
                float barCenterY = startMidY + ((swY + seY) / 2.0F - startMidY) * clampedFraction;
                float barCenterX = startMidX + clampedFraction * ((swX + seX) / 2.0F - startMidX);

                // A vertical edge divides by zero in float and gives an infinite or NaN slope,
                // which is passed through eliminateInfinities before use.
                float westSlope = RenraRenApplication.eliminateInfinities((swY - nwY) / (swX - nwX));
                float eastSlope = RenraRenApplication.eliminateInfinities((seY - neY) / (seX - neX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));

                // bar end on the west side, then its extent to the east side
                float crossX = 1.0F / (westSlope - northSlope) * (barCenterY - northSlope * barCenterX + westSlope * nwX - nwY);
                float crossY = westSlope * (crossX - nwX) + nwY;
                float barSlope = (barCenterY - crossY) / (barCenterX - crossX);
                // Same method against the east edge: the x where the bar line meets the east side,
                // minus crossX, so distance is the bar's length from the west side to the east
                // side.
                float barDx = 1.0F / (eastSlope - barSlope) * (eastSlope * neX - neY - barSlope * crossX + crossY) - crossX;
                float barDy = barSlope * barDx + crossY - crossY;
                float distance = (float) Math.sqrt(barDx * barDx + barDy * barDy);
                float angle = (float) Math.atan2(barDy, barDx);

                Matrix m = new Matrix();
                // 57.2957... is degrees per radian; Matrix.postRotate takes degrees.
                m.postRotate((float) (angle * 57.29577951308232), 0.0F, 0.0F);

                if (stopAngleEnabled) {
                    //If this for IC/IL/Pt, consider display SIS
                    if (isSwingUniversalLinear()) {
                        if (((IconLink) this).canDisplaySIS) {
                            drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                        }
                    } else {
                        drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                    }
                }

                if (isFieldCommander() || isIconLink()) {
                    boolean canDisplayDualSIS;
                    double dualSISAngle2;
                    double dualSISAngle;
                    if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        canDisplayDualSIS = fieldCommander.dualSISEnabled;
                        dualSISAngle = fieldCommander.dualSISAngle;
                        dualSISAngle2 = fieldCommander.dualSISAngle2;
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        canDisplayDualSIS = iconLink.dualSISEnabled;
                        dualSISAngle = iconLink.dualSISAngle;
                        dualSISAngle2 = iconLink.dualSISAngle2;
                    } else {
                        dualSISAngle = 0.0;
                        dualSISAngle2 = 0.0;
                        canDisplayDualSIS = false;
                    }
                    if (canDisplayDualSIS) {
                        if (dualSISAngle >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle, manager.getSisPivotColor(), type);
                        }
                        if (dualSISAngle2 >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle2, manager.getSisPivotColor(), type);
                        }
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        drawLateralLineAtDistanceForAutoReverse(iconLink.directionFrequency, iconLink.fwdAngle, iconLink.revAngle,
                                canvasMidPoints, manager, type);
                    } else if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        drawLateralLineAtDistanceForAutoReverse(fieldCommander.directionFrequency, fieldCommander.fwdAngle,
                                fieldCommander.revAngle, canvasMidPoints, manager, type);
                    }
                }

                paintMidPoints.setShader(null);
                Path barPath = new Path();
                barPath.moveTo(-distance / 2.0F, 0.0F);
                barPath.lineTo(distance / 2.0F, 0.0F);
                barPath.transform(m);
                barPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                barPath.offset(barCenterX, barCenterY);

                // Wider outline drawn before the bar, so the bar drawn later leaves a rim of
                // (dashLength - lineWidth)/2 on each side, 12.5 px at 1024.
                if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                    paintMidPoints.setStrokeWidth((float) dashLength);
                    paintMidPoints.setStrokeCap(cap);
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    canvasMidPoints.drawPath(barPath, paintMidPoints);
                }

                // an arrow that would leave the bitmap is drawn on the other side of the bar
                float arrowOffset = (float) (barCenterY + (lineWidth * 1.6f + offset) * rotateArrow);
                boolean arrowBeyondEdge;
                if (isMoving) {
                    // halfHeight - midY is 0 and halfHeight + midY is the bitmap height, so this
                    // tests the whole bitmap.
                    arrowBeyondEdge = arrowOffset < halfHeight - midY || arrowOffset > halfHeight + midY;
                } else {
                    arrowBeyondEdge = false;
                }

                // Drawn before the bar so the bar covers the arrow's base. A stopped unit has
                // rotateArrow 0 and gets no arrow.
                if (isMoving && !arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(baseFlip, 0.0F);
                        comps.lineTo((float) (lineWidth * 1.5 + offset), 0.0F);
                        comps.lineTo(0.0F, (float) (rotateArrow * 1.6f * lineWidth + offset));
                        comps.lineTo(baseFlip, 0.0F);
                        comps.close();
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                        paintMidPoints.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, paintMidPoints);
                    } else {
                        // Open chevron stroked at half the line width. Example, lineWidth 10: base
                        // corners at 20 px from the bar and 15 px either side, tip at 35.
                        float arrowWidth = (float) lineWidth;
                        float arrowBase = arrowWidth * 2.0F;
                        float baseY = (float) (arrowBase * rotateArrow);
                        Path path = new Path();
                        path.moveTo(arrowWidth * -1.5F, baseY);
                        path.lineTo(0.0F, (float) ((arrowWidth * 3.0F / 2.0F + arrowBase) * rotateArrow));
                        path.lineTo(arrowWidth * 1.5F, baseY);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setStrokeWidth(arrowWidth / 2.0F);
                        paintMidPoints.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, paintMidPoints);
                    }
                }

                paintMidPoints.setColor(manager.getAnglePivotColor());
                float lineWidthF = (float) lineWidth;
                paintMidPoints.setStrokeWidth(lineWidthF);
                paintMidPoints.setStrokeCap(cap);
                paintMidPoints.setStyle(Paint.Style.STROKE);
                canvasMidPoints.drawPath(barPath, paintMidPoints);

                // Drawn after the bar on the opposite side, still pointing in the direction of
                // travel.
                if (arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(baseFlip, 0.0F);
                        comps.lineTo((float) (lineWidth * 1.5 + offset), 0.0F);
                        comps.lineTo(0.0F, (float) (rotateArrow * 1.6f * lineWidth));
                        comps.lineTo(baseFlip, 0.0F);
                        comps.close();
                        // Shifts the triangle 2.3 line widths against the direction of travel,
                        // onto the other side of the bar.
                        comps.offset(0.0F, (float) (-rotateArrow * 2.3f * lineWidth));
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        Paint p2 = new Paint();
                        p2.setFlags(1);
                        p2.setStyle(Paint.Style.STROKE);
                        p2.setColor(manager.getOuterStrokePivotColor());
                        p2.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, p2);
                    } else {
                        float arrowBase = 4.0F * lineWidthF;
                        double backwards = -rotateArrow;
                        float baseY = (float) (arrowBase * backwards);
                        Path path = new Path();
                        path.moveTo(lineWidthF * -1.5F, baseY);
                        // Base at 4*lineWidth and tip at 2.5*lineWidth on the far side, so the tip
                        // faces the bar. Example, lineWidth 10: base -40, tip -25 for forward.
                        path.lineTo(0.0F, (float) (backwards * (-(lineWidthF * 3.0F) / 2.0F + arrowBase)));
                        path.lineTo(1.5F * lineWidthF, baseY);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        Paint p1 = new Paint();
                        p1.setFlags(1);
                        p1.setStyle(Paint.Style.STROKE);
                        p1.setStrokeWidth(lineWidthF / 2.0F);
                        p1.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, p1);
                    }
                }
            } else {
                if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                    // The pump area spans the middle half (25% to 75%) of the west and east edges.
                    double westDx = swX - nwX;
                    double westDy = swY - nwY;
                    float left_top = (float) (nwX + westDx * 0.25);
                    float left_top_y = (float) (nwY + westDy * 0.25);
                    double eastDx = seX - neX;
                    double eastDy = seY - neY;
                    float right_top = (float) (neX + eastDx * 0.25);
                    float right_top_y = (float) (neY + 0.25 * eastDy);
                    float right_bottom = (float) (neX + eastDx * 0.75);
                    float right_bottom_y = (float) (neY + eastDy * 0.75);

                    Path path1 = new Path();
                    path1.moveTo(left_top, left_top_y);
                    path1.lineTo(right_top, right_top_y);
                    path1.lineTo(right_bottom, right_bottom_y);
                    float left_bottom = (float) (nwX + westDx * 0.75);
                    float left_bottom_y = (float) (nwY + westDy * 0.75);
                    path1.lineTo(left_bottom, left_bottom_y);
                    path1.close();
                    RectF rect1 = new RectF();
                    path1.computeBounds(rect1, true);
                    path1.offset(midX - rect1.centerX(), midY - rect1.centerY());

                    int wfpPivotColor = manager.getWfpPivotColor();
                    int pumpPivotColor = manager.getPumpPivotColor();

                    if (wfpFlag) {
                        canvasMidPoints.save();

                        // 7 stripes alternating between the water flow and pump colors
                        double mXStepLeft = (left_bottom - left_top) / 7.0;
                        double mYStepLeft = (left_bottom_y - left_top_y) / 7.0;
                        double mXStepRight = (right_bottom - right_top) / 7.0;
                        double mYStepRight = (right_bottom_y - right_top_y) / 7.0;
                        for (int i = 0; i < 7; i++) {
                            Path stripe = new Path();
                            paintMidPoints = new Paint();

                            if (i % 2 == 0) {
                                paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                            } else {
                                paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                            }

                            float right_x0 = (float) (right_top + i * mXStepRight);
                            float right_y0 = (float) (i * mYStepRight + right_top_y);
                            float right_x1 = (float) (right_top + (i + 1) * mXStepRight);
                            float right_y1 = (float) (right_top_y + (i + 1) * mYStepRight);

                            stripe.moveTo((float) (left_top + i * mXStepLeft), (float) (left_top_y + i * mYStepLeft));
                            stripe.lineTo(right_x0, right_y0);
                            stripe.lineTo(right_x1, right_y1);
                            stripe.lineTo((float) (left_top + (i + 1) * mXStepLeft), (float) (left_top_y + (i + 1) * mYStepLeft));
                            stripe.close();
                            RectF stripeRect = new RectF();
                            stripe.computeBounds(stripeRect, true);
                            stripe.offset(midX - stripeRect.centerX(), midY - rect1.centerY());

                            paintMidPoints.setStyle(Paint.Style.FILL);
                            paintMidPoints.setFlags(1);
                            paintMidPoints.setShader(null);
                            canvasMidPoints.drawPath(stripe, paintMidPoints);
                        }
                        canvasMidPoints.restore();
                    } else {
                        paintMidPoints = new Paint();
                        paintMidPoints.setStyle(Paint.Style.FILL);
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setShader(null);
                        paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        canvasMidPoints.drawPath(path1, paintMidPoints);
                    }
                }

                double dashLength = 25000.0 / widthMeters;
                double dashWidth = 0.72 * dashLength;
                double offset = (dashLength - dashWidth) * 0.707;
                if (!isSharingFragment) {
                    double size = bitmapWidth;
                    dashLength = 0.125 * size * 0.7;
                    dashWidth = size * 0.09 * 0.7;
                    offset = (dashLength - dashWidth) * 0.5;
                }
                double lineWidth = dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME ? 10.0 : dashWidth;

                // keep the whole bar inside the bitmap
                double dashHalf = dashLength / 2.0;
                float clampedFraction = Math.min((float) (bitmapWidth - dashHalf) / width, Math.max((float) dashHalf / width, fraction));

                float startMidY = (nwY + swY) / 2.0F;
                float startMidX = (nwX + swX) / 2.0F;
                float barCenterY = startMidY + ((neY + seY) / 2.0F - startMidY) * clampedFraction;
                float barCenterX = startMidX + clampedFraction * ((neX + seX) / 2.0F - startMidX);

                float southSlope = RenraRenApplication.eliminateInfinities((seY - swY) / (seX - swX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                float negWestSlope = RenraRenApplication.eliminateInfinities(-(swY - nwY) / (swX - nwX));

                // bar end on the south side, then its extent to the north side
                float crossX = 1.0F / (southSlope + negWestSlope) * (negWestSlope * barCenterX + barCenterY + southSlope * swX - swY);
                float crossY = southSlope * (crossX - swX) + swY;
                float barSlope = (barCenterY - crossY) / (barCenterX - crossX);
                // x where the bar line meets the north edge, minus crossX, giving the bar's run
                // from the south side to the north side.
                float barDx = 1.0F / (northSlope - barSlope) * (northSlope * nwX - nwY - barSlope * crossX + crossY) - crossX;
                float barDy = barSlope * barDx + crossY - crossY;
                float distance = (float) Math.sqrt(barDx * barDx + barDy * barDy);
                // atan2(-dx, dy) measures the bar from the vertical axis because the bar path
                // below is built along y; 57.2957... converts radians to degrees.
                float angle = (float) ((float) Math.atan2(-barDx, barDy) * 57.29577951308232);
                // For an inverse lateral, a negative angle is turned half a turn so the bar's
                // local axis, and the arrow built on it, faces the other way.
                float rotation = angle < 0.0F && lateralInverseFlag ? angle + 180.0F : angle;

                Matrix m = new Matrix();
                m.postRotate(rotation, 0.0F, 0.0F);

                if (stopAngleEnabled) {
                    drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                }

                if (isFieldCommander() || isIconLink()) {
                    boolean canDisplayDualSIS;
                    double dualSISAngle2;
                    double dualSISAngle;
                    if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        canDisplayDualSIS = fieldCommander.dualSISEnabled;
                        dualSISAngle = fieldCommander.dualSISAngle;
                        dualSISAngle2 = fieldCommander.dualSISAngle2;
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        canDisplayDualSIS = iconLink.dualSISEnabled;
                        dualSISAngle = iconLink.dualSISAngle;
                        dualSISAngle2 = iconLink.dualSISAngle2;
                    } else {
                        dualSISAngle = 0.0;
                        dualSISAngle2 = 0.0;
                        canDisplayDualSIS = false;
                    }
                    if (canDisplayDualSIS) {
                        if (dualSISAngle >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle, manager.getSisPivotColor(), type);
                        }
                        if (dualSISAngle2 >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle2, manager.getSisPivotColor(), type);
                        }
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        drawLateralLineAtDistanceForAutoReverse(iconLink.directionFrequency, iconLink.fwdAngle, iconLink.revAngle,
                                canvasMidPoints, manager, type);
                    } else if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        drawLateralLineAtDistanceForAutoReverse(fieldCommander.directionFrequency, fieldCommander.fwdAngle,
                                fieldCommander.revAngle, canvasMidPoints, manager, type);
                    }
                }

                paintMidPoints.setShader(null);
                Path barPath = new Path();
                barPath.moveTo(0.0F, -distance / 2.0F);
                barPath.lineTo(0.0F, distance / 2.0F);
                barPath.transform(m);
                barPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                barPath.offset(barCenterX, barCenterY);

                if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                    paintMidPoints.setStrokeWidth((float) dashLength);
                    paintMidPoints.setStrokeCap(cap);
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    canvasMidPoints.drawPath(barPath, paintMidPoints);
                }

                //check for end of field
                float arrowOffset = (float) (barCenterX + (lineWidth * 1.6f + offset) * rotateArrow);
                // centerX - midX is 0 and centerX + midX is the bitmap width, so the arrow must
                // stay within 0..width.
                boolean arrowBeyondEdge = isMoving && (arrowOffset < centerX - midX || arrowOffset > centerX + midX);

                if (isMoving && !arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(0.0F, baseFlip);
                        comps.lineTo(0.0F, (float) (lineWidth * 1.5 + offset));
                        comps.lineTo((float) -(rotateArrow * 1.6f * lineWidth), 0.0F);
                        comps.lineTo(0.0F, baseFlip);
                        comps.close();
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                        paintMidPoints.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, paintMidPoints);
                    } else {
                        float arrowWidth = (float) lineWidth;
                        float arrowBase = arrowWidth * 2.0F;
                        double backwards = -rotateArrow;
                        float baseX = (float) (arrowBase * backwards);
                        Path path = new Path();
                        path.moveTo(baseX, arrowWidth * -1.5F);
                        path.lineTo((float) (backwards * (arrowWidth * 3.0F / 2.0F + arrowBase)), 0.0F);
                        path.lineTo(baseX, arrowWidth * 1.5F);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setStrokeWidth(arrowWidth / 2.0F);
                        paintMidPoints.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, paintMidPoints);
                    }
                }

                paintMidPoints.setColor(manager.getAnglePivotColor());
                float lineWidthF = (float) lineWidth;
                paintMidPoints.setStrokeWidth(lineWidthF);
                paintMidPoints.setStrokeCap(cap);
                paintMidPoints.setStyle(Paint.Style.STROKE);
                canvasMidPoints.drawPath(barPath, paintMidPoints);

                if (arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(0.0F, baseFlip);
                        comps.lineTo(0.0F, (float) (lineWidth * 1.5 + offset));
                        comps.lineTo((float) (-rotateArrow * 1.6f * lineWidth), 0.0F);
                        comps.lineTo(0.0F, baseFlip);
                        comps.close();
                        comps.offset((float) (2.3f * rotateArrow * lineWidth), 0.0F);
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        Paint p2 = new Paint();
                        p2.setFlags(1);
                        p2.setStyle(Paint.Style.STROKE);
                        p2.setColor(manager.getAnglePivotColor());
                        p2.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, p2);
                    } else {
                        float arrowBase = 4.0F * lineWidthF;
                        float baseX = (float) (arrowBase * rotateArrow);
                        Path path = new Path();
                        path.moveTo(baseX, lineWidthF * -1.5F);
                        path.lineTo((float) ((-(lineWidthF * 3.0F) / 2.0F + arrowBase) * rotateArrow), 0.0F);
                        path.lineTo(baseX, 1.5F * lineWidthF);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        Paint p1 = new Paint();
                        p1.setFlags(1);
                        p1.setStyle(Paint.Style.STROKE);
                        p1.setStrokeWidth(lineWidthF / 2.0F);
                        p1.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, p1);
                    }
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                drawLoadControlImage(canvasMidPoints, centerX, halfHeight, radiusOffset / 2.0F);
            } else if (isFault()) {
                drawFaultImage(canvasMidPoints, centerX, halfHeight, radiusOffset);
            }
        }

        // Valley theme shows water flow as an image drawn last, over both shapes.
        if ((isFieldCommander() || isIconLink() || isCommanderVP()) && wfpFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            drawPivotWfpImage(canvasMidPoints, centerX, halfHeight, radiusOffset);
        }

        // A new bitmap on every call, owned by the caller.
        return midPoints;
    }

    /**
     * draws the icon for a pivot on a canvas
     * @param canvas the canvas on which the icon will be drawn
     * @param drawX the x coordinate of the center of the icon
     * @param drawY the y coordinate of the center of the icon
     * @param drawWidth the reference size; the icon is scaled to 60% of it
     */
    public void drawPivotWfpImage(Canvas canvas, float drawX, float drawY, float drawWidth) {
        // The icon is 60% of drawWidth and is centred on (drawX, drawY).
        Bitmap image = getScaledBitmap(R.drawable.icon_pivot_wfp, drawWidth * 0.6F);
        float height = image.getHeight();
        canvas.drawBitmap(image, drawX - image.getWidth()/2f, drawY - height/2, null);
    }

    /**
     * gets the google maps marker icon for the specified zoom level and title
     * @param mapZoom the current zoom level of the map
     * @param pinTitle the title to show on the icon
     * @return the google maps marker icon
     */
    @Override
    public BitmapDescriptor getMarkerIcon(double mapZoom, String pinTitle) {
        // At zoom levels where the marker should not be shown, the default red pin is returned at
        // the default height, with no title.
        if(!shouldShowMarkerForZoomLevel(mapZoom)) {
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics());
            Bitmap imageResult = getScaledBitmap(R.drawable.default_map_marker_red, height);
            return BitmapDescriptorFactory.fromBitmap(imageResult);
        }

        return getMarkerIcon(pinTitle);
    }

    /**
     * draws the google maps marker icon for the specified title
     * @param pinTitle the title to show on the icon
     * @return the google maps marker icon
     */
    @Override
    public BitmapDescriptor getMarkerIcon(String pinTitle) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        double height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
        // The title band is one third of the pin height. The result bitmap is taller than the pin
        // by that amount.
        double topHeight = pinTitle != null ?  height / 3.0: 0.0;
        Bitmap pinBitmap = getScaledBitmap(R.drawable.custom_pin, height);
        Bitmap resultBitmap = Bitmap.createBitmap(pinBitmap.getWidth(), (int)(pinBitmap.getHeight() + topHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        if(pinTitle != null) {
            Paint solidPainter = new Paint();
            solidPainter.setStyle(Paint.Style.FILL);
            solidPainter.setFlags(Paint.ANTI_ALIAS_FLAG);

            solidPainter.setColor(ContextCompat.getColor(context, R.color.primary_color));
            canvas.drawRect(0, 0, pinBitmap.getWidth(), (int)topHeight, solidPainter);

            Paint textPainter = new Paint();
            textPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPainter.setStyle(Paint.Style.FILL);
            textPainter.setColor(Color.WHITE);
            textPainter.setTextAlign(Paint.Align.CENTER);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.getResources().getDisplayMetrics());
            textPainter.setTextSize((int)textSize);
            Rect textBounds = new Rect();
            textPainter.getTextBounds(pinTitle, 0, pinTitle.length(), textBounds);
            // Baseline at (textHeight + bandHeight) / 2 centres the text vertically in the band.
            // For example, a band of 30 px and text of 10 px give a baseline of 20.
            canvas.drawText(pinTitle, (float)pinBitmap.getWidth() / 2, (float)((textBounds.height() + topHeight) / 2.0), textPainter);
        }

        // The pin is drawn below the title band.
        canvas.drawBitmap(pinBitmap, 0, (int)topHeight, null);

        // the overlay area is 90% of the pin width, inset by 5% of the pin width
        float drawWidth = (float)(pinBitmap.getWidth() * (double) 0.9f);
        // For example, a pin width of 100 gives drawWidth 90 and a margin of 5.
        double margin = pinBitmap.getWidth() * (double) 0.05f;
        float drawX = (float) margin;
        float drawY = (float)(margin + topHeight);

        if(app.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            // In the monitor-control module, resultBitmap is replaced outright, so the title and
            // pin drawn above are not returned.
            resultBitmap = getMapColorPin();
        } else if(app.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
            // If the table is neither type handled below, this blank bitmap is what gets scaled
            // and drawn.
            Bitmap image = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            SpeedTable table = this.getCurrentSpeedTable();

            if(table instanceof ZoneVRITable) {
                image = drawZoneVRITableOverlayBitmap(((ZoneVRITable)(table)), false);
            } else if(table instanceof SpeedTable) {
                image = drawSpeedTableOverlayBitmap(table, false, false, -1, false);
            }

            // Zero-size bitmaps are skipped, since createScaledBitmap cannot build a zero-size
            // image.
            if (image != null && image.getWidth() != 0 && image.getHeight() != 0) {
                // The overlay is 90% of drawWidth. With a pin width of 100 it is 81 px, drawn at x
                // = 5 + (int)4.5 = 9.
                float imageSize = drawWidth * .9f;
                image = Bitmap.createScaledBitmap(image, (int)(imageSize), (int)(imageSize), true);
                canvas.drawBitmap(image, drawX + (int)(drawWidth * 0.05f), drawY + (int)(drawWidth * 0.05f), null);
            }
        }

        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }

    /**
     * Draws a colored overlay based on the provided speed table data in the same perspecitve
     * of the center pivot.
     * @param table the speed table to draw
     * @param removePivotArc for circles, draws within the middle half of the bitmap; for laterals,
     *                       draws the field shape from its corner coordinates
     * @param isForGallery for laterals with removePivotArc, if true the field background is drawn
     * @param fillColor for laterals with removePivotArc, the color for every section, or -1 to color by speed
     * @return the bitmap containing the pivot overlay drawing drawn as the center pivot would look
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable table, boolean removePivotArc, boolean isForGallery, int fillColor) {
        return this.drawSpeedTableOverlayBitmap(table, removePivotArc, isForGallery, fillColor, false);

    }

    /**
     * Draws a colored overlay based on the provided speed table data in the same perspecitve
     * of the center pivot.
     * @param table the speed table to draw
     * @param removePivotArc for circles, draws within the middle half of the bitmap; for laterals,
     *                       draws the field shape from its corner coordinates
     * @param isForGallery for laterals with removePivotArc, if true the field background is drawn
     * @param fillColor for laterals with removePivotArc, the color for every section, or -1 to color by speed
     * @param forLegend if true the drawing is sized to the pivot graphic radius for legend display
     * @return the bitmap containing the pivot overlay drawing drawn as the center pivot would look
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable table, boolean removePivotArc, boolean isForGallery,  int fillColor, boolean forLegend) {

        int width = context.getResources().getInteger(R.integer.width_bitmap);
        int height = context.getResources().getInteger(R.integer.height_bitmap);

        // Laterals use a fixed 1024 × 1024 bitmap, which matches the size hard-coded in
        // drawLateralSpeedTableOverlayBitmap.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            width = 1024;
            height = 1024;
        }
        int centerX = width/2;
        int centerY = height/2;


        Bitmap overlayImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayImage);

        // A null table yields false here. Only the circle branch checks table for null before use.
        boolean isBaseRateTable = table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

        double pivotMinHorizontalMargin = (Math.min(centerY, centerX));
        // The stroke width is a fraction of the margin. For example, a margin of 512 gives
        // (int)(0.0625 * 512) = 32.
        double scale = getPivotGraphicRadius((float) pivotMinHorizontalMargin, (int)(GLANCE_ENDGUN_STROKE_WIDTH*pivotMinHorizontalMargin));

        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            if(removePivotArc) {
                drawLateralSpeedTableOverlayBitmap(canvas, fillColor, table, isForGallery);
            } else {
        if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                Paint painter = new Paint();
                painter.setStyle(Paint.Style.FILL);
                painter.setFlags(Paint.ANTI_ALIAS_FLAG);
                painter.setColor(Color.argb(128, 230, 230, 230));

                // draw a wide rect to represent the field
                if (forLegend) {
                    // The legend size changes the width and height, but centerX and centerY stay
                    // at the original bitmap centre.
                    width = (int) scale;
                    height = width;
                }
                int span = (int)((double)width/2.0);
                RectF rect = new RectF(centerX - span, 0, centerX + span, height);

                canvas.drawRect(rect, painter);

                // A non-positive travelDistance returns the bare field, which avoids dividing by
                // zero when placing passes.
                if(this.travelDistance <= 0.0) {
                    return overlayImage;
                }

                canvas.save();

                for(int i = 0; i < table.starts.length; i++) {
                    float start = (float)table.starts[i];
                    float stop = (float)table.stops[i];
                    final double speed = table.speeds[i];

                    // Each pass starts from the state saved before the loop.
                    canvas.restore();
                    canvas.save();

                    if (start != stop) {
                        if(lateralInverseFlag) {
                            // Inverse positions are measured up from the bottom. For example, with
                            // height 1024, travelDistance 400 and start 100, the edge is at 1024 -
                            // 256 = 768 instead of 256.
                            rect = new RectF(centerX - span, height - (int)((start/travelDistance) * height), centerX + span, height - (int)((stop/travelDistance) * height));

                        } else {
                            rect = new RectF(centerX - span, (int)((start/travelDistance) * height), centerX + span, (int)((stop/travelDistance) * height));

                        }

                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));

                        canvas.drawRect(rect, painter);
                    }
                }
                } else {
                    Paint painter = new Paint();
                    painter.setStyle(Paint.Style.FILL);
                    painter.setFlags(Paint.ANTI_ALIAS_FLAG);
                    painter.setColor(Color.argb(136, 255, 0, 0));

                    // draw a wide rect to represent the field
                    if (forLegend) {
                        width = (int) scale;
                        height = width;
                    }
                    // The span is half the height, so without the legend size the band covers the
                    // full bitmap height.
                    int span = (int)((double)height/2.0);
                    RectF rect = new RectF(0, centerY - span, width, centerY + span);

                    canvas.drawRect(rect, painter);

                    if(this.travelDistance <= 0.0) {
                        return overlayImage;
                    }

                    canvas.save();

                    for(int i = 0; i < table.starts.length; i++) {
                        float start = (float)table.starts[i];
                        float stop = (float)table.stops[i];
                        final double speed = table.speeds[i];

                        canvas.restore();
                        canvas.save();

                        if (start != stop) {
                            if(lateralInverseFlag) {
                                // Inverse positions are measured leftward from the right edge.
                                rect = new RectF(width - (int)((start/travelDistance) * width), centerY - span, width - (int)((stop/travelDistance) * width), centerY + span);

                            } else {
                                rect = new RectF((int)((start/travelDistance) * width), centerY - span, (int)((stop/travelDistance) * width), centerY + span);

                            }

                            painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));

                            canvas.drawRect(rect, painter);
                        }
                    }
                }
        }

        } else {
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();

            // An empty graphical range is drawn as a full circle.
            if(graphicalMin == graphicalMax) {
                graphicalMin = 0;
                graphicalMax = 360;
            }

            // by default draw a full circle for borders
            double sweepAngle = 360.0;

            if (forLegend) {
                width = (int) scale;
                height = width;
            }
            RectF rect = new RectF();
            if (removePivotArc) {
                // Draws within the middle half. For example, a width of 1024 gives a range of 256
                // to 768.
                rect.set(width / 4, height / 4, width * 3 / 4, height * 3 / 4);

            } else {
                rect.set(0, 0, width, height);
            }

            // android arc start degrees are relative to 3 o'clock and moves clockwise, and we want to start at 12:00 clockwise
            // so we subtract out the 90 degrees to get 12:00
            final double startAngle = graphicalMin - 90;
            // For example, a graphicalMin of 0 gives a startAngle of -90, which is 12 o'clock.
            final double graphicalSweep = graphicalMax - graphicalMin;

            // add 360 to the sweep to ensure it is positive
            // also, if sweeps is 359 or 360 round it up to 360
            if(graphicalSweep == 359 || graphicalSweep == 360){
                // A sweep of 359 is treated as a full circle.
                sweepAngle = 360;
            }
            else {
                // Adding 360 before the modulo maps a range that wraps past 0 to a positive sweep.
                // For example, min 300 and max 60 give -240, which becomes 120.
                sweepAngle = (float) ((graphicalSweep + 360) % 360);
            }

            Paint painter = new Paint();
            painter.setFlags(Paint.ANTI_ALIAS_FLAG);
            painter.setStyle(Paint.Style.FILL);
            painter.setColor(Color.argb(128, 230, 230, 230));

            // first, draw the grey background for the table
            canvas.drawArc(rect, (float) startAngle, (float)sweepAngle, true, painter);

            // With a null table, only the grey background and the optional angle indicators are
            // drawn.
            if (table != null) {
                // draw the passes
                // If the table is an auxiliary table, it should already be virtual.
                SpeedTable processedTable = table;
                // Non-auxiliary tables are converted for the current graphical range before
                // drawing.
                if (table.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    processedTable = this.getSpeedTableForDisplay(table, graphicalMin, graphicalMax);
                }

                canvas.save();

                for(int i = 0; i < processedTable.starts.length; i++) {
                    // Indexes beyond the stops or speeds arrays are skipped, so arrays of unequal
                    // length do not throw.
                    if(i >= processedTable.stops.length || i >= processedTable.speeds.length){
                        continue;
                    }

                    float start = (float)(processedTable.starts[i] - 90);
                    float stop = (float)(processedTable.stops[i] - 90);
                    double speed = processedTable.speeds[i];

                    // When present, the base rate replaces the speed as the value to color.
                    if(processedTable.hasBaseRate && i < processedTable.bases.length){
                        speed = processedTable.bases[i];
                    }

                    canvas.restore();
                    canvas.save();

                    if (start != stop) {
                        // The color range comes from the passed table, not from processedTable.
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));
                        // The modulo handles passes that cross 0°. For example, start 350 and stop
                        // 10 give (10 - 350 + 360) % 360 = 20.
                        canvas.drawArc(rect, start, (float)(((stop - start) + 360) % 360), true, painter);
                    }
                }
            }

            if(showAngleIndicators) {
                drawAngleIndicators(canvas);
            }

        }
        return overlayImage;
    }

    /**
     * Draws a lateral field outline and its speed tiles in a fixed 1024 × 1024 space, whatever the
     * canvas size. It does nothing for circles, and table must be non-null. A fillColor of -1
     * colors each tile by speed.
     */
    public void drawLateralSpeedTableOverlayBitmap(Canvas canvas, int fillColor, SpeedTable table, boolean drawBackground) {
        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }

        // Base-rate coloring applies only to base-rate tables.
        boolean includeBaseRates = table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

        Path boundsPath = new Path();

        // Longitude is converted to metres at the max latitude, for both the extent here and every
        // corner below.
        double realWorldHeight = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double realWorldWidth = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

        // Relies on the cornerCoords order NW, NE, SE, SW. Y values are negated metres south of
        // the max latitude, so the northernmost point maps to y = 0 and y grows downward, as on
        // the canvas.
        Location nwLoc = cornerCoords[0];
        Location neLoc = cornerCoords[1];
        Location seLoc = cornerCoords[2];
        Location swLoc = cornerCoords[3];

        /*
         * Bitmap size will be 1024 x 1024 pixels,
         *  but lat long degrees are non-square and actual meters per degree varies as well,
         *  so the corner coordinates are converted to meters before scaling to keep the bitmap square.
         */
        float realNWy = (float)-((nwLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realNWx = (float)((nwLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realNEy = (float)-((neLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realNEx = (float)((neLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realSEy = (float)-((seLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realSEx = (float)((seLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realSWy = (float)-((swLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realSWx = (float)((swLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

        // scale by the larger real-world extent so the field fits into half the bitmap size
        // on that axis without distortion on the other axis.
        float yScale;
        // Both axes use one scale. For example, a field 800 m tall and 400 m wide gives 512 / 800
        // = 0.64 px/m, so it spans 512 × 256 px.
        if(realWorldHeight > realWorldWidth) {
            // height is larger -- use the height relative to the bitmap height:
            yScale = (float)(1024 / 2f / realWorldHeight);
        } else {
            // width is larger --- use the width relative to the bitmap width:
            yScale = (float)(1024 / 2f / realWorldWidth);
        }

        float realNWxp = realNWx * yScale;
        float realNWyp = realNWy * yScale;
        float realNExp = realNEx * yScale;
        float realNEyp = realNEy * yScale;

        float realSWxp = realSWx * yScale;
        float realSWyp = realSWy * yScale;
        float realSExp = realSEx * yScale;
        float realSEyp = realSEy * yScale;

        boundsPath.moveTo(realNWxp, realNWyp);
        boundsPath.lineTo(realNExp, realNEyp);
        boundsPath.lineTo(realSExp, realSEyp);
        boundsPath.lineTo(realSWxp, realSWyp);
        boundsPath.close();

        RectF boundsRect = new RectF();
        boundsPath.computeBounds(boundsRect, true);

        // Centers the field's bounding box in the 1024 × 1024 bitmap. Tile paths reuse this
        // offset.
        boundsPath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

        Paint painter = new Paint();
        painter.setStyle(Paint.Style.FILL);
        painter.setFlags(Paint.ANTI_ALIAS_FLAG);
        painter.setColor(Color.argb(128, 230, 230, 230));

        if (drawBackground) {
            canvas.drawPath(boundsPath, painter);
        }

        // The clip is set after the background is drawn, so every tile below is trimmed to the
        // field outline.
        canvas.clipPath(boundsPath);

        // north-south lateral: tiles span from the left side to the right side,
        // with their edges parallel to the top side
        if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            float leftBoundStartX = realNWxp;
            float leftBoundStartY = realNWyp;

            float leftBoundEndX = realSWxp;
            float leftBoundEndY = realSWyp;

            float rightBoundStartX = realNExp;
            float rightBoundStartY = realNEyp;

            float rightBoundEndX = realSExp;
            float rightBoundEndY = realSEyp;


            float topBoundsMidpointX = (leftBoundStartX + rightBoundStartX) / 2;
            float topBoundsMidpointY = (leftBoundStartY + rightBoundStartY) / 2;

            float bottomBoundsMidpointX = (leftBoundEndX + rightBoundEndX) / 2;
            float bottomBoundsMidpointY = (leftBoundEndY + rightBoundEndY) / 2;

            // Slopes are float divisions. A vertical side divides by zero and yields an infinite
            // value before eliminateInfinities is applied.
            float leftBoundSlope = RenraRenApplication.eliminateInfinities((float) (leftBoundEndY - leftBoundStartY) / (float) (leftBoundEndX - leftBoundStartX));
            float rightBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundEndY - rightBoundStartY) / (float) (rightBoundEndX - rightBoundStartX));
            float topBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundStartY - leftBoundStartY) / (float) (rightBoundStartX - leftBoundStartX));

            canvas.save();

            for (int i = 0; i < table.starts.length; i++) {
                float start = (float) table.starts[i];
                float stop = (float) table.stops[i];
                final double speed = table.speeds[i];

                if (start != stop) {

                    // getLateralPositionValue is read as a percentage. For example, 25 becomes
                    // 0.25, which places the point a quarter of the way down the midline.
                    float fraction = (float)(getLateralPositionValue(start) / 100);

                    // Despite the names, lineEquationNumeratorX holds the y coordinate and
                    // lineEquationNumeratorY holds the x coordinate. Together they give the point
                    // a fraction of the way from the top midpoint to the bottom midpoint.
                    float lineEquationNumeratorX = topBoundsMidpointY + (fraction * (bottomBoundsMidpointY - topBoundsMidpointY));
                    float lineEquationNumeratorY = topBoundsMidpointX + (fraction * (bottomBoundsMidpointX - topBoundsMidpointX));

                    // Solves for point A, where the left side meets a line through the position
                    // point with the top side's slope. From y = mL(x - x0) + y0 and y = mT(x - px)
                    // + py we get x = (py - mT*px + mL*x0 - y0) / (mL - mT). If the left side is
                    // parallel to the top side, this factor is infinite.
                    float lineEquationDenominatorM = ((float) 1 / (leftBoundSlope - topBoundSlope));

                    // A: intersection of the left side with the line through the position parallel to the top side
                    float lineXA = lineEquationDenominatorM * (lineEquationNumeratorX - (topBoundSlope * lineEquationNumeratorY) + (leftBoundSlope * leftBoundStartX) - leftBoundStartY);
                    float lineYA = (leftBoundSlope * (lineXA - leftBoundStartX)) + leftBoundStartY;

                    // This is the slope from A to the position point, so it matches topBoundSlope
                    // up to rounding. If the position point lies on the left side, this is 0/0 and
                    // gives NaN.
                    float lineSlopeA = (lineEquationNumeratorX - lineYA) / (lineEquationNumeratorY - lineXA);

                    // B: intersection of that line with the right side
                    float rightBoundOffset = rightBoundSlope * rightBoundStartX - rightBoundStartY;
                    // The right side is y = mR(x - rx) + ry, so offset = mR*rx - ry. Intersecting
                    // it with the line through A gives x = (offset - mA*xA + yA) / (mR - mA).
                    float lineXB = ((float) 1 / (rightBoundSlope - lineSlopeA)) * (rightBoundOffset - lineSlopeA * lineXA + lineYA);
                    float lineYB = lineYA + (lineSlopeA * (lineXB - lineXA));

                    fraction = (float)(getLateralPositionValue(stop) / 100);
                    lineEquationNumeratorX = topBoundsMidpointY + (fraction * (bottomBoundsMidpointY - topBoundsMidpointY));
                    lineEquationNumeratorY = topBoundsMidpointX + (fraction * (bottomBoundsMidpointX - topBoundsMidpointX));

                    float lineXD = lineEquationDenominatorM * (lineEquationNumeratorX - (topBoundSlope * lineEquationNumeratorY) + (leftBoundSlope * leftBoundStartX) - leftBoundStartY);
                    float lineYD = (leftBoundSlope * (lineXD - leftBoundStartX)) + leftBoundStartY;

                    float lineSlopeC = (lineEquationNumeratorX - lineYD) / (lineEquationNumeratorY - lineXD);

                    float lineXC = ((float) 1 / (rightBoundSlope - lineSlopeC)) * (rightBoundOffset - lineSlopeC * lineXD + lineYD);
                    float lineYC = lineYD + (lineSlopeC * (lineXC - lineXD));

                    if(fillColor != -1) {
                        painter.setColor(fillColor);
                    } else {
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), includeBaseRates));
                    }

                    Path speedTilePath = new Path();

                    speedTilePath.moveTo(lineXA, lineYA);
                    speedTilePath.lineTo(lineXB, lineYB);
                    speedTilePath.lineTo(lineXC, lineYC);
                    speedTilePath.lineTo(lineXD, lineYD);
                    speedTilePath.close();

                    // Tiles are computed in the same unshifted space as boundsPath and must be
                    // shifted by the same offset. Otherwise they would not line up with the clip
                    // region.
                    speedTilePath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

                    canvas.drawPath(speedTilePath, painter);

                }
            }
        }
        // east-west lateral: tiles span from the bottom side to the top side,
        // with their edges parallel to the left side
        else {

            float leftBoundStartX = realNWxp;
            float leftBoundStartY = realNWyp;

            float leftBoundEndX = realSWxp;
            float leftBoundEndY = realSWyp;

            float rightBoundStartX = realNExp;
            float rightBoundStartY = realNEyp;

            float rightBoundEndX = realSExp;
            float rightBoundEndY = realSEyp;


            float leftBoundsMidpointX = (leftBoundStartX + leftBoundEndX) / 2;
            float leftBoundsMidpointY = (leftBoundStartY + leftBoundEndY) / 2;

            float rightBoundsMidpointX = (rightBoundStartX + rightBoundEndX) / 2;
            float rightBoundsMidpointY = (rightBoundStartY + rightBoundEndY) / 2;

            float bottomBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundEndY - leftBoundEndY) / (float) (rightBoundEndX - leftBoundEndX));
            float topBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundStartY - leftBoundStartY) / (float) (rightBoundStartX - leftBoundStartX));
            float negativeLeftBoundSlope = RenraRenApplication.eliminateInfinities(-(leftBoundEndY - leftBoundStartY) / (leftBoundEndX - leftBoundStartX));

            canvas.save();

            for (int i = 0; i < table.starts.length; i++) {
                float start = (float) table.starts[i];
                float stop = (float) table.stops[i];
                final double speed = table.speeds[i];

                if (start != stop) {

                    float fraction = (float)(getLateralPositionValue(start) / 100);

                    float lineEquationNumeratorX = leftBoundsMidpointY + (fraction * (rightBoundsMidpointY - leftBoundsMidpointY));
                    float lineEquationNumeratorY = leftBoundsMidpointX + (fraction * (rightBoundsMidpointX - leftBoundsMidpointX));

                    // The denominator is bottomSlope - leftSlope. The formula for A below mirrors
                    // the north-south case, with the bottom side playing the role of the left side
                    // and the negated left slope in place of the top slope.
                    float lineEquationDenominatorM = ((float) 1 / (bottomBoundSlope + negativeLeftBoundSlope));

                    // A: intersection of the bottom side with the line through the position parallel to the left side
                    float lineXA = lineEquationDenominatorM * (lineEquationNumeratorX + (negativeLeftBoundSlope * lineEquationNumeratorY) + (bottomBoundSlope * leftBoundEndX) - leftBoundEndY);
                    // Point A lies on the bottom side, the line through SW and SE.
                    float lineYA = (bottomBoundSlope * (lineXA - leftBoundEndX)) + leftBoundEndY;

                    float lineSlopeA = (lineEquationNumeratorX - lineYA) / (lineEquationNumeratorY - lineXA);

                    // B: intersection of that line with the top side
                    float topBoundOffset = topBoundSlope * leftBoundStartX - leftBoundStartY;
                    // The top side runs through NW and NE. Point B is where the line through A
                    // meets it.
                    float lineXB = ((float) 1 / (topBoundSlope - lineSlopeA)) * (topBoundOffset - lineSlopeA * lineXA + lineYA);
                    float lineYB = lineYA + (lineSlopeA * (lineXB - lineXA));

                    fraction = (float)(getLateralPositionValue(stop) / 100);
                    lineEquationNumeratorX = leftBoundsMidpointY + (fraction * (rightBoundsMidpointY - leftBoundsMidpointY));
                    lineEquationNumeratorY = leftBoundsMidpointX + (fraction * (rightBoundsMidpointX - leftBoundsMidpointX));

                    float lineXD = lineEquationDenominatorM * (lineEquationNumeratorX + (negativeLeftBoundSlope * lineEquationNumeratorY) + (bottomBoundSlope * leftBoundEndX) - leftBoundEndY);
                    float lineYD = (bottomBoundSlope * (lineXD - leftBoundEndX)) + leftBoundEndY;

                    float lineSlopeC = (lineEquationNumeratorX - lineYD) / (lineEquationNumeratorY - lineXD);

                    float lineXC = ((float) 1 / (topBoundSlope - lineSlopeC)) * (topBoundOffset - lineSlopeC * lineXD + lineYD);
                    float lineYC = lineYD + (lineSlopeC * (lineXC - lineXD));

                    if(fillColor != -1) {
                        painter.setColor(fillColor);
                    } else {
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), includeBaseRates));
                    }

                    Path speedTilePath = new Path();

                    speedTilePath.moveTo(lineXA, lineYA);
                    speedTilePath.lineTo(lineXB, lineYB);
                    speedTilePath.lineTo(lineXC, lineYC);
                    speedTilePath.lineTo(lineXD, lineYD);
                    speedTilePath.close();

                    speedTilePath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

                    canvas.drawPath(speedTilePath, painter);

                }
            }
        }
    }

/**
 * Draws endgun tables as overlays on 1024x1024 bitmaps. A circular machine draws them as arcs
 * around the centre; a lateral one draws them as strips along one edge of its field.
 */

    /**
     * Returns a new 1024x1024 ARGB_8888 bitmap. In icon mode the circle radius and the line width
     * are halved, so a circle occupies only the middle 512 pixels.
     */
    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable table, boolean icon) {

        int overlaySize = 1024;
        float overlayRadius = icon ? 256 : 512;
        int overlayLineWidth = icon ? 32 : 64;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap overlayBitmap = Bitmap.createBitmap(overlaySize, overlaySize, conf);
        Canvas overlayCanvas = new Canvas(overlayBitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			double startAng = getGraphicalMin();
			double stopAng = getGraphicalMax();
			
            // equal limits mean the full circle
            if(startAng == stopAng) {
                startAng = 0;
                stopAng = 360;
            }
			
			double diff = (double)(stopAng - startAng); // The extent of the table... make sure it is in the range 0-360
			// Brings the extent into 0-360 when stop is below start, for example start 300, stop
			// 60 gives (-240 + 360) % 360 = 120. A difference of 359 or 360 is forced to 360,
			// because the modulo would turn 360 into 0 and no sector would be drawn.
			if(diff != 359 && diff != 360) {
				diff = diff + 360;
				diff = diff % 360;
			} else {
				diff = 360;
			}
			
            final RectF overlayRect = new RectF();
            if(icon) {
                overlayRect.set(256, 256, 768, 768);
            } else {
                overlayRect.set(0, 0, overlaySize, overlaySize);
            }
            Paint arcPaint = new Paint();
			arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setColor(Color.argb(128, 230, 230, 230));
			
			// Android measures arc angles clockwise from 3 o'clock, so subtracting 90 puts 0
			// degrees at the top of the image.
			overlayCanvas.drawArc(overlayRect, (float)(startAng - 90), (float)diff, true, arcPaint);
            if (showAngleIndicators) {
                drawAngleIndicators(overlayCanvas);
            }
			
			if(table != null) {
				
				int color = 0;
				if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_FIELDINFO) {
					color = table.selectedColor;
				} else {
					color = getColorForEndgunType(table.type, 127);
				}
				
				EndgunTable tCopy = getEndgunTableForDisplay(table, startAng, stopAng);

				overlayCanvas.save();
				
				// The stroke is centred on the path, so pulling the radius in by half the line
				// width keeps the outer edge on the overlay radius. For example, 512 - 32 = 480
				// normally and 256 - 16 = 240 for the icon.
				int radiusDraw = (int) (overlayRadius - overlayLineWidth / 2);
				float centerX = 512;
				float centerY = 512;
				drawEndgunTable(overlayCanvas, tCopy, centerX, centerY, radiusDraw, overlayLineWidth, color);
			}

		} else { // Lateral
			
            // Tables with index 4 or 5 are replaced by a new table that keeps only the type. For
            // index 4, the first stop is also set to travelDistance. The other two lateral methods
            // repeat this same substitution.
            if (table.index == 4) {
                EndgunTable t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                t2.stops[0] = travelDistance;
                t2.type = table.type;
                table = t2;
            } else if (table.index == 5) {
                EndgunTable t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                t2.type = table.type;
                table = t2;
            }

			if (icon) {
				//  Draw Base rectangle
				double minLat = getMinLatitude();
				double maxLat = getMaxLatitude();
				double minLon = getMinLongitude();
				double maxLon = getMaxLongitude();
				
				// Longitude is converted to metres at the maximum latitude only. Both the base
				// shape and the strip drawing use that single factor.
				double vertMeters = Math.abs((maxLat - minLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				double horzMeters = Math.abs((maxLon - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				
				Location nw = cornerCoords[0];
	        	Location ne = cornerCoords[1];
	        	Location se = cornerCoords[2];
	        	Location sw = cornerCoords[3];
				
	        	float nwx = (float) ((nw.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				// y is measured down from the northernmost latitude and negated, because canvas y
				// grows downward. This keeps north at the top.
				float nwy = (float) (-(nw.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float nex = (float) ((ne.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float ney = (float) (-(ne.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float sex = (float) ((se.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float sey = (float) (-(se.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float swx = (float) ((sw.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float swy = (float) (-(sw.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				// Scaling factor
				double scaleFactor;
				// The larger field dimension is mapped to 512 pixels, half the image. For example,
				// a field 400 m tall and 200 m wide gives 1.28 px/m: 512 px tall and 256 px wide.
				if(vertMeters > horzMeters) {
					scaleFactor = 1024 / 2.0f / vertMeters;
				} else {
					scaleFactor = 1024 / 2.0f / horzMeters;
				}
				
				// NW
	        	nwx = nwx * (float)scaleFactor;
	        	nwy = nwy * (float)scaleFactor;
	        	// NE
	        	nex = nex * (float)scaleFactor;
	        	ney = ney * (float)scaleFactor;
	        	// SE
	        	sex = sex * (float)scaleFactor;
	        	sey = sey * (float)scaleFactor;
	        	// SW
	        	swx = swx * (float)scaleFactor;
	        	swy = swy * (float)scaleFactor;

                Path path = new Path();
                path.moveTo(nwx, nwy);
                path.lineTo(nex, ney);
                path.lineTo(sex, sey);
                path.lineTo(swx, swy);
                path.close();

                RectF lateralRect = new RectF();
                path.computeBounds(lateralRect, true);
                float centerX = 1024 / 2.0f;
                float centerY = 1024 / 2.0f;
                // Moves the centre of the shape's bounding box to the image centre (512, 512).
                float xOffset = centerX - lateralRect.centerX();
                float yOffset = centerY - lateralRect.centerY();

                path.offset(xOffset, yOffset);

				final Paint arcPaint = new Paint();
				arcPaint.setStyle(Paint.Style.FILL);
				arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				arcPaint.setColor(Color.argb(128, 230, 230, 230));
				
				overlayCanvas.drawPath(path, arcPaint);
				drawLateralEndgunTableOverlayBitmap(overlayCanvas, getColorForEndgunType(table.type, 0), table, 0);
			} else {
	        	final Paint fillPaint = new Paint();
	        	fillPaint.setStyle(Paint.Style.FILL);
	        	fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        	fillPaint.setColor(Color.argb(128, 230, 230, 230));

	        	// halfWidth is 512, so this rectangle covers the whole image.
	        	int halfWidth = (int)(1024 * 1.0 / 2.0);
	        	RectF rect = new RectF(512 - halfWidth, 0, 512 + halfWidth, 1024);
	        	overlayCanvas.drawRect(rect, fillPaint);

                // Without a positive travel distance, only the grey base is drawn.
                if(travelDistance <= 0) {
                    return overlayBitmap;
                }

                drawLateralEndgunTableInRect(table, 0, 127, rect, overlayCanvas);
			}
		}

        return overlayBitmap;

	}

  public void  drawLateralEndgunTableOverlayBitmap(Canvas canvas, int color, EndgunTable t, int lane) {
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
		
		Paint.Cap cap = new ColorManager(context).getLineCapStyle();
		
		// Circular machines draw nothing here; they use drawEndgunTable instead.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			// Do Nothing
		} else {
            EndgunTable t2 = t;
            if (t.index == 4) {
                t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                t2.stops[0] = travelDistance;
                t2.type = t.type;
            } else if (t.index == 5) {
                t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                t2.type = t.type;
            }

            Location[] orderedCorners = copyCornerCoords();
            reorderCornerCoords(orderedCorners);
            double minLat = getMinLatitude();
            double maxLat = getMaxLatitude();
            double minLon = getMinLongitude();
            double maxLon = getMaxLongitude();
            double vertMeters = Math.abs((maxLat - minLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double horzMeters = Math.abs((maxLon - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            // orderedCorners is read in the same NW, NE, SE, SW order as cornerCoords.
            Location nw = orderedCorners[0];
            Location ne = orderedCorners[1];
            Location se = orderedCorners[2];
            Location sw = orderedCorners[3];
            float nwx = (float) ((nw.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float nwy = (float) (-(nw.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float nex = (float) ((ne.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float ney = (float) (-(ne.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float sex = (float) ((se.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float sey = (float) (-(se.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swx = (float) ((sw.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float swy = (float) (-(sw.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

            // Scaling factor
            float scaleFactor;
            if (vertMeters > horzMeters) {
                scaleFactor = (float) (1024 / 2.0f / vertMeters);
            } else {
                scaleFactor = (float) (1024 / 2.0f / horzMeters);
            }

            nwx = nwx * scaleFactor;
            nwy = nwy * scaleFactor;
            nex = nex * scaleFactor;
            ney = ney * scaleFactor;
            sex = sex * scaleFactor;
            sey = sey * scaleFactor;
            swx = swx * scaleFactor;
            swy = swy * scaleFactor;

            Path path = new Path();
            path.moveTo(nwx, nwy);
            path.lineTo(nex, ney);
            path.lineTo(sex, sey);
            path.lineTo(swx, swy);
            path.close();

            RectF lateralRect = new RectF();
            path.computeBounds(lateralRect, true);
            float centerX = 1024 / 2.0f;
            float centerY = 1024 / 2.0f;
            float xOffset = centerX - lateralRect.centerX();
            float yOffset = centerY - lateralRect.centerY();

            // Shift that centers the field in the image
            Vector tVec = new Vector(xOffset, yOffset);

            // Picks the field edge the strip runs along, and the direction of travel along it.
            // lateralInverseFlag swaps both which edge side 1 refers to and the direction. For
            // example, north-south uninverted side 1 runs NW to SW, while inverted side 1 runs SE
            // to NE.
            Vector start, stop;
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                if (lateralInverseFlag) {
                    if (t2.lateralSide == 1) {
                        start = new Vector(sex, sey);
                        stop = new Vector(nex, ney);
                    } else {
                        start = new Vector(swx, swy);
                        stop = new Vector(nwx, nwy);
                    }
                } else {
                    if (t2.lateralSide == 1) {
                        start = new Vector(nwx, nwy);
                        stop = new Vector(swx, swy);
                    } else {
                        start = new Vector(nex, ney);
                        stop = new Vector(sex, sey);
                    }
                }
            } else {
                if (lateralInverseFlag) {
                    if (t2.lateralSide == 1) {
                        start = new Vector(nex, ney);
                        stop = new Vector(nwx, nwy);
                    } else {
                        start = new Vector(sex, sey);
                        stop = new Vector(swx, swy);
                    }
                } else {
                    if (t2.lateralSide == 1) {
                        start = new Vector(swx, swy);
                        stop = new Vector(sex, sey);
                    } else {
                        start = new Vector(nwx, nwy);
                        stop = new Vector(nex, ney);
                    }
                }
            }


            Vector lateralVec = stop.subtract(start);
            // Get Normal... pick left normal or right normal based on lateralSide
            Vector normal = lateralVec.get2DNormal(t2.lateralSide == 0 ? false : true);
            // Normalize and move the line outward to the middle of its lane
            Vector vOffset = normal.normalize().scale((lane + 0.5) * 25);

            // Paint for lines
            Paint linePaint = new Paint();
            linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(color);
            linePaint.setStrokeWidth(25);
            linePaint.setStrokeCap(cap);

            for (int i = 0; i < t2.starts.length; i++) {
                double tmpStart = t2.starts[i];
                double tmpStop = t2.stops[i];
                // Entries whose start equals their stop are empty and are skipped.
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart, false);
                    double lStop = getLateralPositionValue(tmpStop, false);

                    // The lateral position is divided by 100 and used as a fraction of the edge
                    // length from start to stop. For example, 50 lands at the midpoint of the
                    // edge.
                    Vector v1 = start.add(lateralVec.scale(lStart / 100.0));
                    v1 = v1.add(vOffset);
                    Vector v2 = start.add(lateralVec.scale(lStop / 100.0));
                    v2 = v2.add(vOffset);

                    // The centering shift is added last, so the strip lines up with the base shape
                    // centred in drawEndgunTableOverlayBitmap.
                    v1 = v1.add(tVec);
                    v2 = v2.add(tVec);

                    canvas.drawLine((float) v1.x, (float) v1.y, (float) v2.x, (float) v2.y, linePaint);
                }
            }
        }
	}
	
	public void drawLateralEndgunTableInRect(EndgunTable t, int lane, int alpha, RectF tabRect, Canvas canvas) {
        
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
		
		Paint.Cap cap = new ColorManager(context).getLineCapStyle();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
		}

        EndgunTable t2 = t;
        if(t.index == 4) {
            t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
            t2.type = t.type;
            t2.stops[0] = travelDistance;
        } else if (t.index == 5) {
            t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
            t2.type = t.type;
        }

        int width = (int)tabRect.width();
        int height = (int)tabRect.height();
        int noLanes = 16;
        // The rectangle width is split into 16 lanes. For a 1024 px rectangle, each lane and each
        // stroke is 64 px.
        int box = width / noLanes;

        int color = getColorForEndgunType(t2.type, alpha);

        // Field info tables use their own selected colour, so the alpha argument has no effect for
        // them.
        if (t2.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_FIELDINFO) {
            color = t2.selectedColor;
        }
        
        // Paint for lines
        Paint linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(box);
        linePaint.setStrokeCap(cap);

        float tmpStart, tmpStop;
        float _y = 0.0f;
        float _x = 0.0f;

        float lineShift = box / 2.0f;

        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            // Inverted side 0 and uninverted side 1 start from the left edge; the other two cases
            // start from the right. Further lanes step inward by one box each.
            if((lateralInverseFlag && t2.lateralSide == 0) ||
                    (!lateralInverseFlag && t2.lateralSide == 1)) {
                _x = tabRect.left + lineShift + box * lane;
            } else {
                _x = width - lineShift + tabRect.left - box * lane;
            }
            for(int i = 0; i < t2.starts.length; i++) {
                tmpStart = (float)t2.starts[i];
                tmpStop = (float)t2.stops[i];
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart);
                    double lStop = getLateralPositionValue(tmpStop);
                    double dStart = lStart / 100.0;
                    double dStop = lStop / 100.0;
                    // Both ends are inset by half a box so the line caps stay inside the
                    // rectangle. For example, with height 1024 and box 64, 0 maps to y 32 and 100
                    // maps to y 992.
                    tmpStart = (float)(dStart * (height - lineShift * 2.0));
                    tmpStop = (float)(dStop * (height - lineShift * 2.0));
                    tmpStart += lineShift;
                    tmpStop += lineShift;
                    canvas.drawLine(_x, tmpStart + tabRect.top, _x, tmpStop + tabRect.top, linePaint);
                }
            }
        } else {
            // Same side rule as the north-south case. Here the first case counts lanes up from the
            // bottom and the other down from the top.
            if((lateralInverseFlag && t2.lateralSide == 0) ||
                    (!lateralInverseFlag && t2.lateralSide == 1)) {
                _y = height - lineShift + tabRect.top - box * lane;
            } else {
                _y = tabRect.top + lineShift + box * lane;
            }
            for(int i = 0; i < t2.starts.length; i++) {
                tmpStart = (float)t2.starts[i];
                tmpStop = (float)t2.stops[i];
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart);
                    double lStop = getLateralPositionValue(tmpStop);
                    double dStart = lStart / 100.0;
                    double dStop = lStop / 100.0;
                    tmpStart = (float)(dStart * (width - lineShift * 2.0));
                    tmpStop = (float)(dStop * (width - lineShift * 2.0));
                    tmpStart += lineShift;
                    tmpStop += lineShift;
                    canvas.drawLine(tmpStart + tabRect.left, _y, tmpStop + tabRect.left, _y, linePaint);
                }
            }
        }

    }

	/**
	 * restore then save returns the canvas to its last saved state before drawing. The canvas must
	 * already hold a save, as drawEndgunTableOverlayBitmap makes, because Android treats a restore
	 * without a matching save as an error.
	 */
	public void drawEndgunLineOverlayBitmap(Canvas canvas, double start, double endAngle, int color) {
		float center = 512;
		canvas.restore();
		canvas.save();
		EndgunTable t = new EndgunTable(context, 1, 1);
		t.starts[0] = start;
		t.stops[0] = endAngle;
        // Tracker angles are shifted by panelZero, wrapping at 360. For example, panelZero 90 and
        // start 300 give 30. Equal angles are left unshifted so the entry stays empty.
        if(this instanceof TrackerSP) {
            TrackerSP ts = (TrackerSP) this;
            if (start != endAngle) {
                t.starts[0] = (ts.panelZero + start) % 360;
                t.stops[0] = (endAngle + ts.panelZero) % 360;
            }
        }
        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			// Radius 480 with a 64 px line matches the full-size circular overlay.
			drawEndgunTable(canvas, t, center, center, (int) (center - 32), 64, color);
		} else {
			drawLateralEndgunTableOverlayBitmap(canvas, color, t, 0);
			
		}
	}

    public void drawEndgunTable(Canvas overlayCanvas, EndgunTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth, int color) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;

        Paint.Cap cap = new ColorManager(context).getLineCapStyle();
        
        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);
        
        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);
        
        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];

            if(tmpStart != tmpStop) {
            	// Clockwise sweep from start to stop, wrapped into 0-360. For example, start 350
            	// and stop 10 give 20. The sweep is truncated to whole degrees. Equal angles are
            	// skipped, so one entry never draws a full ring.
            	double diff = (tmpStop - tmpStart) + 360.0;
				diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }

    /**
     * Draws only for circular machines; for laterals it draws nothing after resetting the canvas.
     */
    public void drawEndgunAntiClockLineOverlayBitmap(Canvas canvas, double start, double endAngle, int color) {
        float center = 512;
        canvas.restore();
        canvas.save();
        EndgunTable t = new EndgunTable(context, 1, 1);
        t.starts[0] = start;
        t.stops[0] = endAngle;

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            drawAntiClockEndgunTable(canvas, t, center, center, (int) (center - 32), 64, color);
        }
    }

    public void drawAntiClockEndgunTable(Canvas overlayCanvas, EndgunTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth, int color) {

        Paint.Cap cap = new ColorManager(context).getLineCapStyle();

        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);

        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);

        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];

            if(tmpStart != tmpStop) {
                // Java's % keeps the sign of the dividend, so the sweep stays between -360 and 0.
                // For example, start 10 and stop 350 give -20, while start 350 and stop 10 give
                // -700 % 360 = -340.
                double diff = (tmpStop - tmpStart) - 360.0;
                diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }
	
	
	public void drawFieldInfoTable(Canvas overlayCanvas, FieldInfoTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
        
        Paint.Cap cap = new ColorManager(context).getLineCapStyle();
        
        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);
        
        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);

        double diff = 0.0;
        int color = 0;

        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];
            
            // When there are fewer colours than entries, later entries reuse the last colour read.
            // With no colours at all, they use 0, which is fully transparent.
            if(i < tCopy.colors.length) {
            	color = tCopy.colors[i];
            }
            
            arcPaint.setColor(color);
                        
            if(tmpStart != tmpStop) {
                diff = (tmpStop - tmpStart) + 360.0;
				diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }

/**
 * Base for pivot units that render VFD and zone VRI tables into bitmaps. Both circular pivots and
 * straight laterals are drawn, chosen by the lateral field.
 */

    /**
     * Draws onto a fixed 1024x1024 bitmap. A CIRCLE pivot gets arcs by angle. A lateral gets a
     * corner-shaped field when isVRI is set and plain bands otherwise. The CIRCLE branch skips the
     * table when dataSet is null, but the lateral branches read it without a check.
     */
    public Bitmap drawVFDTableOverlayBitmap(VFDTable dataSet, boolean isVRI) {
        Bitmap overlay = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (isVRI) {
                // Draw a background for the lateral table.
                double minLatitude = getMinLatitude();
                double maxLatitude = getMaxLatitude();
                double minLongitude = getMinLongitude();
                double maxLongitude = getMaxLongitude();

                double heightMapMeters = Math.abs((maxLatitude - minLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                double widthMapMeters = Math.abs((maxLongitude - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));

                Location corner1 = cornerCoords[0];
                Location corner2 = cornerCoords[1];
                Location corner3 = cornerCoords[2];
                Location corner4 = cornerCoords[3];

                // Offset each of the corner coordinates from the north-west corner of the map, in meters.
                float corner1X = (float)((corner1.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner1Y = (float)(- (corner1.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner2X = (float)((corner2.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner2Y = (float)(- (corner2.getLatitude() - maxLatitude)
                    * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner3X = (float)((corner3.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner3Y = (float)(- (corner3.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner4X = (float)((corner4.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner4Y = (float)(- (corner4.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                // The longer side of the field maps to 512 px, half the bitmap. Example: 200 m
                // tall and 100 m wide gives 2.56 px/m, so the field spans 512 x 256 px.
                float scalingFactor;
                if (heightMapMeters > widthMapMeters) scalingFactor = (float)(1024 / 2.f
                        / heightMapMeters);
                else scalingFactor = (float)(1024 / 2.f / widthMapMeters);

                corner1X *= scalingFactor;
                corner1Y *= scalingFactor;
                corner2X *= scalingFactor;
                corner2Y *= scalingFactor;
                corner3X *= scalingFactor;
                corner3Y *= scalingFactor;
                corner4X *= scalingFactor;
                corner4Y *= scalingFactor;

                int background_color = Color.argb(128, 230, 230, 230);
                Path backgroundPath = new Path();
                backgroundPath.moveTo(corner1X, corner1Y);
                backgroundPath.lineTo(corner2X, corner2Y);
                backgroundPath.lineTo(corner3X, corner3Y);
                backgroundPath.lineTo(corner4X, corner4Y);
                backgroundPath.close();

                RectF bounds = new RectF();
                backgroundPath.computeBounds(bounds, true);
                // Centres the field on the bitmap. Each sector path below is shifted by the same
                // offset so it stays aligned with this outline.
                backgroundPath.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());

                Paint backgroundPaint = new Paint();
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(background_color);
                canvas.drawPath(backgroundPath, backgroundPaint);

                // Sector quads are built from extended edge lines and can reach past the field, so
                // drawing is clipped to its outline.
                canvas.clipPath(backgroundPath);

                // North-south lateral: the centreline runs from the midpoint of the north edge
                // (corner1-corner2) to the midpoint of the south edge (corner4-corner3).
                if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                    float front1Y = (corner1Y + corner2Y) / 2.f;
                    float front1X = (corner1X + corner2X) / 2.f;
                    float back1Y = (corner4Y + corner3Y) / 2.f;
                    float back1X = (corner4X + corner3X) / 2.f;
                    // Slopes of the west edge, east edge and north edge. A vertical edge divides
                    // by zero, which gives an infinite float, so each slope goes through
                    // eliminateInfinities before use.
                    float lineAm = RenraRenApplication.eliminateInfinities((corner4Y - corner1Y) / (corner4X - corner1X));
                    float front2LineAm = RenraRenApplication.eliminateInfinities((corner3Y - corner2Y) / (corner3X - corner2X));
                    float frontFrontAm = RenraRenApplication.eliminateInfinities((corner2Y - corner1Y) / (corner2X - corner1X));

                    canvas.save();

                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        if (beginDistance == finishDistance) continue;

                        // The lateral position is treated as a percentage of the way along the
                        // centreline. For example, 25 puts the cut a quarter of the way from front
                        // to back.
                        float perc = (float) (getLateralPositionValue(beginDistance) / 100.0);
                        // Where the west edge meets a line through the centreline point that runs
                        // parallel to the north edge.
                        float currentAupX = 1.f / (lineAm - frontFrontAm) * (front1Y + perc * (back1Y - front1Y) - frontFrontAm * (front1X + perc * (back1X - front1X)) + (lineAm * corner1X) - corner1Y);
                        float currentAupY = ((currentAupX - corner1X) * lineAm) + corner1Y;
                        float cntrAm = (front1Y + perc * (back1Y - front1Y) - currentAupY) / ((front1X + perc * (back1X - front1X)) - currentAupX);
                        // The same cross line carried over to the east edge. Together, the begin
                        // and finish cuts bound the sector quad.
                        float currentAlowX = 1.f / (front2LineAm - cntrAm) * (front2LineAm * corner2X - corner2Y - cntrAm * currentAupX + currentAupY);
                        perc = (float) (getLateralPositionValue(finishDistance) / 100.0);
                        float currentBupX = (front1Y + perc * (back1Y - front1Y) - frontFrontAm * (front1X + perc * (back1X - front1X)) + (lineAm * corner1X) - corner1Y) * (1.f / (lineAm - frontFrontAm));
                        float currentBupY = ((currentBupX - corner1X) * lineAm) + corner1Y;
                        float cntrBm = (front1Y + perc * (back1Y - front1Y) - currentBupY) / ((front1X + perc * (back1X - front1X)) - currentBupX);
                        float currentBlowX = 1.f / (front2LineAm - cntrBm) * (front2LineAm * corner2X - corner2Y - cntrBm * currentBupX + currentBupY);

                        backgroundPaint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));

                        Path speedsSector = new Path();
                        speedsSector.moveTo(currentAupX, currentAupY);
                        speedsSector.lineTo(currentAlowX, (currentAlowX - currentAupX) * cntrAm + currentAupY);
                        speedsSector.lineTo(currentBlowX, (currentBlowX - currentBupX) * cntrBm + currentBupY);
                        speedsSector.lineTo(currentBupX, currentBupY);
                        speedsSector.close();
                        speedsSector.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());
                        canvas.drawPath(speedsSector, backgroundPaint);
                    }
                } else {                // any other lateral type
                    // Other laterals: the centreline runs from the west-edge midpoint
                    // (corner1-corner4) to the east-edge midpoint (corner2-corner3).
                    float front1Y = (corner1Y + corner4Y) / 2.f;
                    float front1X = (corner1X + corner4X) / 2.f;
                    float back1Y = (corner2Y + corner3Y) / 2.f;
                    float back1X = (corner2X + corner3X) / 2.f;
                    float lineAm = RenraRenApplication.eliminateInfinities((corner3Y - corner4Y) / (corner3X - corner4X));
                    float front2LineAm = RenraRenApplication.eliminateInfinities((corner2Y - corner1Y) / (corner2X - corner1X));
                    // Stored negated, so the cross line below has slope -front3Am. That keeps it
                    // parallel to the west edge.
                    float front3Am = RenraRenApplication.eliminateInfinities(-(corner4Y - corner1Y) / (corner4X - corner1X));

                    canvas.save();

                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        if(beginDistance==finishDistance) continue;

                        float perc = (float)(getLateralPositionValue(beginDistance)/100);
                        // Where the south edge (corner4-corner3) meets the cross line through the
                        // centreline point.
                        float currentAupX = 1.f/(lineAm+front3Am) * (front1Y + perc*(back1Y-front1Y) + front3Am*(front1X + perc*(back1X-front1X)) + (lineAm*corner4X) - corner4Y);
                        float currentAupY = (currentAupX-corner4X)*lineAm + corner4Y;
                        float cntrAm = (front1Y + perc*(back1Y-front1Y) - currentAupY)/((front1X + perc*(back1X-front1X)) - currentAupX);
                        // The cross line carried over to the north edge through corner1.
                        float currentAlowX = 1.f/(front2LineAm - cntrAm) * ((front2LineAm)*corner1X - corner1Y - cntrAm*currentAupX + currentAupY);
                        perc = (float)(getLateralPositionValue(finishDistance)/100);
                        float currentBupX = (front1Y + perc*(back1Y-front1Y) + front3Am*(front1X + perc*(back1X-front1X)) + (lineAm*corner4X) - corner4Y) * (1.f/(lineAm+front3Am));
                        float currentBupY = (currentBupX-corner4X)*lineAm + corner4Y;
                        float cntrBm = (front1Y + perc*(back1Y-front1Y) - currentBupY)/((front1X + perc*(back1X-front1X)) - currentBupX);
                        float currentBlowX = 1.f/(front2LineAm - cntrBm) * ((front2LineAm)*corner1X - corner1Y - cntrBm*currentBupX + currentBupY);

                        backgroundPaint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));

                        Path speedsSector = new Path();
                        speedsSector.moveTo(currentAupX, currentAupY);
                        speedsSector.lineTo(currentAlowX, (currentAlowX-currentAupX)*cntrAm + currentAupY);
                        speedsSector.lineTo(currentBlowX, (currentBlowX-currentBupX)*cntrBm + currentBupY);
                        speedsSector.lineTo(currentBupX, currentBupY);
                        speedsSector.close();
                        speedsSector.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());
                        canvas.drawPath(speedsSector, backgroundPaint);
                    }
                }
            } else {
                if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                    // This is 512, so the band spans the full 0..1024 width.
                    int amount_of_white = (int) (1.0 * 1024 / 2);

                    Paint opaque_paint = new Paint();
                    opaque_paint.setStyle(Paint.Style.FILL);
                    opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    opaque_paint.setColor(Color.argb(136, 255, 0, 0)); // semi transparent red

                    canvas.drawRect(new RectF(1024 / 2 - amount_of_white, 0f,
                            1024 / 2 + amount_of_white, (float) 1024), opaque_paint);

                    // Without a positive travelDistance the bands can't be scaled, so only the red
                    // background is returned.
                    if (travelDistance <= 0) return overlay;

                    canvas.save();
                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        // The save before the loop pairs with this first restore, so every
                        // iteration starts from the same canvas state.
                        canvas.restore();
                        canvas.save();

                        if (beginDistance == finishDistance)
                            continue;

                        // Distance maps linearly onto the bitmap height. For example, 250 of a
                        // 1000 travelDistance starts at y = 256.
                        RectF position = new RectF(1024 / 2 - amount_of_white,
                                (int) ((beginDistance / travelDistance) * 1024),
                                1024 / 2 + amount_of_white,
                                (int) ((finishDistance / travelDistance) * 1024));
                        opaque_paint.setColor(getColorForSpeedValue
                                (freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));
                        canvas.drawRect(position, opaque_paint);
                    }
                } else {             // any other lateral type
                    int amount_of_white = (int) (1.0 * 1024 / 2);

                    Paint opaque_paint = new Paint();
                    opaque_paint.setStyle(Paint.Style.FILL);
                    opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    opaque_paint.setColor(Color.argb(136, 255, 0, 0));     // semi transparent red

                    canvas.drawRect(new RectF(0f, 1024 / 2 - amount_of_white,
                            (float) 1024, 1024 / 2 + amount_of_white), opaque_paint);

                    if(travelDistance <= 0) return overlay;

                    canvas.save();
                    for(int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float)dataSet.starts[i];
                        float finishDistance = (float)dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        canvas.restore();
                        canvas.save();

                        if(beginDistance != finishDistance) {
                            // Same scaling as the north-south case, but along X.
                            RectF position = new RectF((int)((beginDistance / travelDistance) * 1024),
                                            1024/2 - amount_of_white, (int) ((finishDistance / travelDistance)
                                    * 1024), 1024 / 2 + amount_of_white);

                            opaque_paint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(),
                                    dataSet.getMaxFrequency(), false));
                            canvas.drawRect(position, opaque_paint);
                        }
                    }
                }
            }
        } else {    // lateral == RenraRenApplication.lateralType.CIRCLE
            double minAngle = getGraphicalMin();
            double maxAngle = getGraphicalMax();
            // Equal limits are taken as a full circle.
            if(minAngle == maxAngle) {
                minAngle = 0;
                maxAngle = 360;
            }

            RectF bounds = new RectF();
            // VRI tables use only the middle half of the bitmap (256..768).
            if (isVRI) bounds.set(1024 / 4.f, 1024 / 4.f,
                    3 * 1024 / 4.f, 3 * 1024 / 4.f);
            else bounds.set(0, 0, 1024, 1024);

            double arcLength = maxAngle - minAngle;
            float sweepAngle;

            // A span of 359 or 360 draws a full disc. Otherwise the span wraps into 0..360: min
            // 300 and max 60 give -240, which becomes a 120-degree sweep.
            if(arcLength == 359 || arcLength == 360) sweepAngle = 360;
            else sweepAngle = (float) ((arcLength + 360) % 360);

            Paint opaque_paint = new Paint();
            opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            opaque_paint.setStyle(Paint.Style.FILL);
            opaque_paint.setColor(Color.argb(128, 230, 230, 230));   // semi transparent
            // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 puts 0 degrees
            // at the top.
            canvas.drawArc(bounds, (float) (minAngle - 90), sweepAngle, true, opaque_paint);

            if (dataSet != null) {

                VFDTable speedTable = getVFDTableForDisplay(dataSet, minAngle, maxAngle);

                canvas.save();
                for (int i = 0; i < speedTable.starts.length; i++) {
                    float beginDegree = (float) (speedTable.starts[i] - 90);  // offset so that 0 degrees points up
                    float finishDegree = (float) (speedTable.stops[i] - 90);
                    double freq = speedTable.frequencies[i];

                    canvas.restore();
                    canvas.save();

                    if (beginDegree != finishDegree) {
                        opaque_paint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(),
                                dataSet.getMaxFrequency(), false));
                        // The +360 % 360 lets a sector cross 0 degrees. For example, 350 to 10
                        // sweeps 20 degrees.
                        canvas.drawArc(bounds, beginDegree, (finishDegree - beginDegree + 360) % 360, true, opaque_paint);
                    }
                }
            }

            if (showAngleIndicators)
                drawAngleIndicators(canvas);
        }

        return overlay;
    }

    public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable dataSet, boolean isVRI) {
        int bitmapWidth = context.getResources().getInteger(R.integer.width_bitmap);
        int bitmapHeight = context.getResources().getInteger(R.integer.height_bitmap);

        int bitmapWidthMin = bitmapWidth / 2;
        int bitmapHeightMin = bitmapHeight / 2;

        // The bitmap created here will hold the shapes drawn for the zone VRI table
        Bitmap overlay = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);

        // The bitmap above is already allocated when null is returned here.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            // Only circular pivots are drawn here
            return null;
        } else {
            double minAngle = getGraphicalMin();
            double maxAngle = getGraphicalMax();
            if (minAngle == maxAngle) {
                minAngle = 0;
                maxAngle = 360;
            }

            // Bounds of the box in which the covered part of the circle is drawn
            RectF bounds = new RectF();
            if (isVRI) {
                bounds.set(bitmapWidth/4, bitmapHeight/4, bitmapWidth*3/4, bitmapHeight*3/4);
            } else {
                bounds.set(0, 0, bitmapWidth, bitmapHeight);
            }
            // Pixel radius of the drawn circle. It equals half of whichever bounds were chosen.
            double lengthOfPivot = bounds.width()/2;

            double arcLength = maxAngle - minAngle;
            float sweepAngle;

            if(arcLength == 359 || arcLength == 360) sweepAngle = 360;
            else sweepAngle = (float) ((arcLength + 360) % 360);

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 230, 230, 230));        // semi transparent
            // First draw an empty background. We'll add color blocks on the next pass
            canvas.drawArc(bounds, (float) (minAngle - 90), sweepAngle, true, paint);

            if (dataSet != null) {

                ZoneVRITable speedTable = (ZoneVRITable) getSpeedTableForDisplay(dataSet, minAngle, maxAngle);
                canvas.save();
                RectF doughnut = new RectF();
                double maxDistance = 0;
                double distanceFromPivot;       // Distance from pivot point. This is used to draw a correct radius (panel width)

                for (int i = 0; i < speedTable.starts.length; i++) {
                    float beginDegree = (float) (speedTable.starts[i] - 90);  // offset so that 0 degrees points up
                    float finishDegree = (float) (speedTable.stops[i] - 90);
                    // startDistances must cover every start, or indexing startDistances,
                    // stopDistances and bases would fail. The loop stops at the first row once
                    // that is not the case.
                    if (speedTable.starts.length > speedTable.startDistances.length) {
                        break;  // prevents the out of bounds error
                    }

                    float beginDist = (float) speedTable.startDistances[i];
                    float finishDist = (float) speedTable.stopDistances[i];
                    double freq = speedTable.bases[i];

                    // Scale the distances so that the farthest stop distance seen so far
                    // matches the pivot length.
                    maxDistance = Math.max(maxDistance, finishDist);
                    float distanceScale = (float) (pivotLength / maxDistance);
                    float convertedBeginDist = beginDist * distanceScale;
                    float convertedFinishDist = distanceScale * finishDist;

                    canvas.restore();
                    canvas.save();

                    if (beginDegree == finishDegree) continue;

                    // Rings that reach past pivotLength after scaling are skipped.
                    if (!(convertedBeginDist <= pivotLength && convertedFinishDist <= pivotLength)) {
                        continue;
                    }

                    paint.setStyle(Paint.Style.STROKE);
                    // Pixels per pivot-length unit, times the ring's radial span. Example:
                    // lengthOfPivot 256 and pivotLength 400 give 0.64 px per unit, so a span of
                    // 100 is a 64 px stroke.
                    double strokeThickness = (1.0D * lengthOfPivot / pivotLength);
                    strokeThickness = Math.abs(convertedFinishDist - convertedBeginDist) * strokeThickness;
                    paint.setStrokeWidth((float) strokeThickness);

                    // convert position into coordinates for an arc or the canvas
                    distanceFromPivot = (convertedBeginDist + convertedFinishDist) / 2.0;
                    // Converts the mid radius to a pixel diameter. Strokes are centred on the arc,
                    // so a ring from 100 to 200 (mid 150) gives a 192 px diameter. With its 64 px
                    // stroke it covers radii 64..128 px.
                    distanceFromPivot = (float) (distanceFromPivot * (lengthOfPivot / pivotLength) * 2.0);

                    // Rings are centred on the bitmap centre, which is also the centre of bounds
                    // in both cases.
                    doughnut.set((float) (bitmapWidthMin - distanceFromPivot / 2),
                            (float) (bitmapHeightMin - distanceFromPivot / 2),
                            (float) (bitmapWidthMin + distanceFromPivot / 2),
                            (float) (bitmapHeightMin + distanceFromPivot / 2));
                    float distanceTraveled = (finishDegree - beginDegree + 360) % 360;

                    // Fall back to a computed color when the table defines none
                    int color = speedTable.colors[i];
                    // The parsed colour is fully transparent black, which is also 0. Either way
                    // the row counts as uncoloured, and the colour is computed from its base on a
                    // 0..100 scale.
                    if (color == 0 || color == Color.parseColor("#00000000")) {
                        paint.setColor(getColorForSpeedValue(freq, 0, 100, true));
                    } else {
                        paint.setColor(color);
                    }
                    canvas.drawArc(doughnut, beginDegree, distanceTraveled, false, paint);
                }
            }

            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
        }
        return overlay;
    }

/**
 * Base for pivot units that render field overlays into 1024 x 1024 transparent bitmaps centred on
 * 512, 512. It draws either a circle slice between the graphical min and max angles or, for
 * laterals, a quadrilateral from cornerCoords.
 */


    public void drawAngleIndicators(final Canvas c) {

        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme currentTheme = app.deviceStatusTheme;
        ColorManager colorManager = new ColorManager(context);
        final Paint.Cap lineCapStyle = colorManager.getLineCapStyle();

        // Only circles get angle indicators. Laterals return before anything is drawn.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) { return; }

        // Half of the 512 px radius the overlay bitmaps use, drawn around the same centre at 512,
        // 512.
        final float circleRadius = 256;

        double gMin = getGraphicalMin();
        double gMax = getGraphicalMax();

        // If min and max are the same, draw the indicators around the whole circle.
        if(gMin == gMax) {
            gMin = 0;
            gMax = 360;
        }


        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(lineCapStyle);


        Paint textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);


        // Draw tick marks at 10 degree intervals on inside of circle.
        for(int angle = 0; angle < 360; angle += 10) {
            // check slice angles and draw if appropriate.
            // need to consider 2 cases, slice start is < slice end, and > slice end.

            boolean drawIndicatorAtThisAngle = false;
            // When gMax is less than gMin the slice wraps through north, so an angle belongs to it
            // if it lies at or past gMin or at or before gMax. For example, gMin 200 and gMax 10
            // select 200 to 350 and 0 to 10.
            if(gMax < gMin) {
                // graphical max slice position method (i.e. 200 to 10)
                if(angle >= gMin || angle <= gMax) {
                    drawIndicatorAtThisAngle = true;
                }

            } else {
                // normal method (i.e. 10 to 200)
                if (angle >= gMin && angle <= gMax) {
                    drawIndicatorAtThisAngle = true;
                }
            }

            if(drawIndicatorAtThisAngle) {


                // Ticks at 0, 90, 180 and 270 start closer to the centre, so they are longer. With
                // radius 256 they run from 179.2 px to 250.88 px from the centre, while the other
                // ticks start at 217.6 px.
                double tickMarkLineLength = circleRadius * (angle == 0 || angle == 90 || angle == 180 || angle == 270 ? 0.70 : 0.85);

                // Rotate so zero is up instead of to the left.
                double rotatedAngle = (angle + 90);

                // Because the line is drawn from the selected angles center of the circle, the start X and Y coordinantes
                // are simply the polar coordinantes reversed.  The end X and Y coordinates are the polar coordinantes with the original origin of the parent system.
                // The polar coordinantes for a circle at origin (0,0) and a specific angle and distance would be:
                // x = radius * cos(angle) and y = radius * sin(angle)

                double lineStartX = 512 - tickMarkLineLength * Math.cos(Math.toRadians(rotatedAngle));
                // Adding 90 degrees and subtracting from the centre makes angles run clockwise
                // from the top. For example, angle 0 gives cos 0 and sin 1, so y = 512 - length
                // (top), and angle 90 gives cos -1, so x = 512 + length (right).
                double lineStartY = 512 - tickMarkLineLength * Math.sin(Math.toRadians(rotatedAngle));

                double lineEndX = 512 - circleRadius * 0.98 * Math.cos(Math.toRadians(rotatedAngle));
                double lineEndY = 512 - circleRadius * 0.98 * Math.sin(Math.toRadians(rotatedAngle));


                c.drawLine((float)lineStartX, (float)lineStartY, (float)lineEndX, (float)lineEndY, paint);


                // Add indicator text if multiple of 30 degrees.
                if(angle % 30 == 0) {

                    // Labels are drawn only every 30 degrees, so they appear on every third tick.
                    int panelZeroAdjustedAngle = (int)(angle);

                    // If pivot is a tracker unit, count from panelZero, which is where the panel starts.
                    if(this instanceof TrackerSP) {
                        // Adding 360 before the modulo keeps the label from going negative when
                        // panelZero is larger than the tick angle. For example, angle 30 with
                        // panelZero 90 gives (30 - 90 + 360) % 360 = 300.
                        panelZeroAdjustedAngle = ( (int)(panelZeroAdjustedAngle - ((TrackerSP)this).panelZero + 360) ) % 360;
                    }

                    String labelText = panelZeroAdjustedAngle + "\u00B0";
                    if(indicatorSelectionType == RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE) {

                        String mappedRate;

                        if(panelZeroAdjustedAngle == 0) {
                            mappedRate = mappedSpeedRatesWithAngle.get("0.0");
                        } else {
                            String dFormat = "0.0";
                            DecimalFormat decimalFormat = new DecimalFormat(dFormat);
                            // Keys are looked up as the angle formatted with one decimal, so 30
                            // becomes "30.0". Entries in mappedSpeedRatesWithAngle must be stored
                            // in that same format or the lookup returns null.
                            mappedRate = mappedSpeedRatesWithAngle.get(decimalFormat.format(panelZeroAdjustedAngle));
                        }


                        boolean shouldDisplayMetricValues = false;
                        // PrecisionLink units decide metric display themselves. Other units read
                        // the usesMetricUnits preference, which defaults to false.
                        if(isPrecisionLink()) {
                            PrecisionLink pl = (PrecisionLink)this;
                            shouldDisplayMetricValues = pl.shouldDisplayMetricUnits();
                        } else {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            shouldDisplayMetricValues = prefs.getBoolean("usesMetricUnits", false);
                        }


                        // Imperial labels show the raw mapped text with an inch mark.
                        String unitValue = "\"";
                        labelText = mappedRate + unitValue;
                        if(shouldDisplayMetricValues) {
                            // Rates are stored in inches; show them in millimeters.
                            double rateMillimeter = Double.valueOf(mappedRate);
                            double convertedRate = RenraRenApplication.convertValue(rateMillimeter, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);

                            String dFormat = "0.0";
                            DecimalFormat decimalFormat = new DecimalFormat(dFormat);

                            // Metric labels are rounded to one decimal and followed by the
                            // millimeter unit name.
                            labelText = decimalFormat.format(convertedRate) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
                        }
                    }


                    Rect bounds = new Rect();
                    textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);

                    int height = bounds.height();
                    int width = bounds.width();

                    float lineLabelX;
                    float lineLabelY;


                    if(angle == 0|| angle == 180) {
                        // Draw horizontally centered text at 0, or 180 degrees angle.
                        lineLabelX = (512 - width * 0.5f);
                        // Labels sit at 1.1 times the radius, 281.6 px from the centre. At 0 the
                        // label is centred above the circle and nudged up a further 12.8 px, and
                        // at 180 it is centred below and nudged down.
                        lineLabelY = (float)(512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * (angle - 90) ) - height * 0.5f);

                        float rateOffsetSign = (angle == 180) ? 0.05f : -0.05f;

                        lineLabelY += rateOffsetSign * circleRadius;
                    } else if(angle < 180) {  // Quadrant I
                        double relativeAngle = angle - 90; // angle, but relative to zero instead of north.
                        // Right-half labels are left-aligned at the anchor point and pulled 12.8
                        // px back toward the circle.
                        lineLabelX = (float)(512 + circleRadius * 1.1f * Math.cos( RenraRenApplication.DEG2RAD * relativeAngle ) - 0.05f * circleRadius);
                        lineLabelY = (float)(512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * relativeAngle ));

                        // Shifting up by half the height centres the label vertically on the
                        // anchor point.
                        lineLabelY = (float)( lineLabelY - height * 0.5f);

                    } else { // Quadrant II

                        double relativeAngle = angle - 90; // angle, but relative to zero instead of north.

                        // Left-half labels subtract their width so the text ends at the anchor
                        // point and extends away from the circle.
                        lineLabelX = (float)(512 + circleRadius * 1.1f * Math.cos( RenraRenApplication.DEG2RAD * relativeAngle ) + 0.05f * circleRadius - width);
                        lineLabelY = (float) ( 512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * relativeAngle ) );

                        lineLabelY = (float)( lineLabelY - height * 0.5f);

                    }

                    // drawText positions by baseline, so adding the text height puts the top of
                    // the text at lineLabelY.
                    c.drawText(labelText, lineLabelX, lineLabelY + height, textPaint);
                }
            }


        }

    }


    /***
     * Method to draw graphical representation of pivot angle editing data over a transparent bitmap, or a rectangle for laterals.
     * @return the overlay bitmap
     */
    public Bitmap drawAngleEditorOverlayBitmap() {

        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme deviceStatusTheme = app.deviceStatusTheme;

        final float h = 512;
        final float k = 512;

        // Forward maps to 1, reverse to -1, and any other status to 0.
        double direction = getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD ? 1 : getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE ? -1 : 0;

        // For an inverted lateral, the displayed direction is inverted.
        if(lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            // Inverting a lateral flips the sign passed to the pivot line drawing.
            direction*=-1;
        }


        // Transparent bitmap to draw the angle related data on.
        Bitmap bm = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            double gMin = getGraphicalMin();
            double gMax = getGraphicalMax();

            // If min and max are the same, draw the whole circle.
            if(gMin == gMax) {
                gMin = 0;
                gMax = 360;
            }

            double degRange = (gMax - gMin);

            // A span of 359 or 360 is drawn as a full circle. Any other span is wrapped into
            // 0..360, so gMin 200 and gMax 10 give -190, which becomes a 170 degree sweep.
            if( (degRange != 359.0) && (degRange != 360.0) ) {
                degRange = (degRange + 360) % 360;
            } else {
                degRange = 360;
            }


            RectF oval = new RectF();
            float midsize = (1024/2);
            float ninesize = (512);
            oval.set(midsize - ninesize, midsize - ninesize, midsize + ninesize, midsize + ninesize);

            // Start angle in Android graphics is reported with zero being the right, which means top is actually -90 degrees, hence the circleGraphicMinAngle + -90 value.
            float startAngle = (float)(gMin + -90.0f);  // Just rotate the angle 90 degrees so top is zero instead of right.


            // 153 is 60 percent of the 255 alpha range.
            int alphaChannelFor60PctShading = 153; // Color.alpha(Color.WHITE) * 0.6;
            Paint pThermal = new Paint();
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setColor(Color.argb(alphaChannelFor60PctShading, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawArc(oval, startAngle, (float)(degRange), true, pThermal);


            // The pivot line is only drawn over the circle overlay, and only when the angle is
            // valid.
            if(hasValidPivotAngle()) {
                // Draw the line showing the pivot position.
                drawPivotLineAtAngle(c, getPivotAngle(), h, k, h, direction, Color.BLACK);
            }


        } else {
            // We are a lateral.

            double iblat = getMaxLatitude();
            double iblon = getMinLongitude();

            double latDist = Math.abs( (getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );
            double lonDist = Math.abs( (getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );


            Location c0 = this.cornerCoords[0]; // NW
            Location c1 = this.cornerCoords[1]; // NE
            Location c2 = this.cornerCoords[2]; // SE
            Location c3 = this.cornerCoords[3]; // SW

            // Every corner uses the meters-per-degree longitude at the maximum latitude, so all x
            // values share one scale.
            float c0x = (float)( (c0.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            // Coordinates are relative to the NW corner of the bounding box (max latitude, min
            // longitude). Latitude is negated because canvas y grows downward.
            float c0y = (float)( -(c0.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c1x = (float)( (c1.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c1y = (float)( -(c1.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c2x = (float)( (c2.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c2y = (float)( -(c2.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c3x = (float)( (c3.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c3y = (float)( -(c3.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );


            // Null island workaround: nudge the SW corner when both west corners sit at x = 0.
            if(c0x == 0 && c3x == 0) {
                // The nudge is applied before scaling, so it grows with scaleFactor.
                c3x = 0.1f;
            }


            float scaleFactor;
            // The longer side of the field maps to 512 px, half the bitmap width. For example, a
            // 400 m side gives 1.28 px per meter.
            if(latDist > lonDist) {
                scaleFactor = (float)( (1024 / 2.0f) / latDist);
            } else {
                scaleFactor = (float)( (1024 / 2.0f) / lonDist);
            }

            c0x *= scaleFactor;
            c0y *= scaleFactor;

            c1x *= scaleFactor;
            c1y *= scaleFactor;

            c2x *= scaleFactor;
            c2y *= scaleFactor;

            c3x *= scaleFactor;
            c3y *= scaleFactor;


            Path p = new Path();
            p.moveTo(c0x, c0y);
            p.lineTo(c1x, c1y);
            p.lineTo(c2x, c2y);
            p.lineTo(c3x, c3y);
            p.close();

            RectF oval = new RectF();
            p.computeBounds(oval, true);
            float midsize = (1024/2.0f);

            // Center the shape in the bitmap.
            p.offset(midsize - oval.centerX(), midsize - oval.centerY());

            // Create fill portion of rectangle graphic.
            Paint pThermal = new Paint();
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawPath(p, pThermal);

        }

        return bm;
    }




    /***
     * Method to draw the OT position overlay over a transparent bitmap.
     * @return the overlay bitmap
     */
    public Bitmap drawOTPositionOverlayBitmap() {

        final float h = 512;

        float outerRadius = h;


        // Transparent bitmap to draw the OT data on.
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(bitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {


            // The OT overlay always shades the slice, and the dashed OT line is added only when
            // OTEnabled is set.
            drawCircleGraphic(overlayCanvas, 512, 512, outerRadius, Color.argb(128, 230, 230, 230));


            if(OTEnabled) {

                // With outerRadius 512, the stroke is 25.6 px wide and the dashes are 102.4 px on
                // and about 23.3 px off.
                final float xOTDist = 0.05f;

                // Draw the OT position line.
                drawDashedLine(overlayCanvas, outerRadius * xOTDist, new float[] {outerRadius / 5, outerRadius / 22}, outerRadius, 70);


            }

        }


        return bitmap;
    }

    /**
     * Method used to draw OT pivot angle on screen
     *
     * @param canvas The canvas on which the line will be drawn.
     * @param strokeWidth Width of line
     * @param intervals Pattern of lines drawn. Lines are drawn [ on off ] The first value indicates the length of a drawn line (on), the second indicates the length of the gap following that line (off).
     * @param radius Radius passed on to the line config
     * @param scaleFactor Scale factor passed on to the line config
     */
    private void drawDashedLine(Canvas canvas, float strokeWidth, float[] intervals, float radius, float scaleFactor){

        ColorManager colorManager = new ColorManager(context);
        int color = colorManager.getOtpPivotColor();

        // The dashed line follows the OT position, not the current pivot angle.
        float angle = (float) getOTPosition();

        // This path always allows the diamond marker.
        DashedLineConfig config = new DashedLineConfig(
                angle,
                color,
                strokeWidth,
                intervals,
                radius,
                scaleFactor,
                true
        );
        drawDashedLine(canvas, config);
    }

    public Bitmap drawOTPositionEditorOverlayBitmap() {

        final float h = 512;

        // Transparent bitmap to draw the OT editor data on.
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(bitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            ColorManager colorManager = new ColorManager(context);
            int fieldColor = colorManager.getMapFieldAreaColor();
            int alphaChannel = 153;// 60%

            // Keeps the field area colour's RGB but replaces its alpha with 153 (60 percent).
            drawCircleGraphic(overlayCanvas, 512, 512, h, Color.argb(alphaChannel, Color.red(fieldColor), Color.green(fieldColor), Color.blue(fieldColor)));
        }


        return bitmap;
    }

    /**
     * Fills the slice between the graphical min and max angles. Equal min and max fill the whole
     * circle.
     */
    private void drawCircleGraphic(Canvas overlayCanvas, int hOffset, int vOffset, float circleRadius, int fillColor) {

        double graphicalOTCircleMinAngle = getGraphicalMin();
        double graphicalOTCircleMaxAngle = getGraphicalMax();

        // If min and max are the same, draw the whole circle.
        if(graphicalOTCircleMinAngle == graphicalOTCircleMaxAngle) {
            graphicalOTCircleMinAngle = 0;
            graphicalOTCircleMaxAngle = 360;
        }

        double circleGraphicAngleRange = (graphicalOTCircleMaxAngle - graphicalOTCircleMinAngle);

        if( (circleGraphicAngleRange != 359.0) && (circleGraphicAngleRange != 360.0) ) {
            circleGraphicAngleRange = (circleGraphicAngleRange + 360) % 360;
        } else {
            circleGraphicAngleRange = 360;
        }

        // Start angle in Android graphics is reported with zero being the right, so rotate by -90 to make zero the top of the circle.
        graphicalOTCircleMinAngle = graphicalOTCircleMinAngle - 90;


        RectF oval = new RectF();

        oval.set(hOffset - circleRadius, vOffset - circleRadius, hOffset + circleRadius, vOffset + circleRadius);


        float otGraphicalAngleMinStartAndrdr = (float)(graphicalOTCircleMinAngle);


        Paint pThermal = new Paint();
        pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
        pThermal.setStyle(Paint.Style.FILL);
        pThermal.setColor(fillColor);
        overlayCanvas.drawArc(oval, otGraphicalAngleMinStartAndrdr, (float)(circleGraphicAngleRange), true, pThermal);

    }


    /**
     * Same shape logic as drawAngleEditorOverlayBitmap, but without the pivot line or direction
     * handling.
     */
    public Bitmap drawEditorOverlayBitmap() {

        // Transparent bitmap to draw the field shape on.
        Bitmap bm = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            double gMin = getGraphicalMin();
            double gMax = getGraphicalMax();

            // If min and max are the same, draw the whole circle.
            if(gMin == gMax) {
                gMin = 0;
                gMax = 360;
            }

            double degRange = (gMax - gMin);

            if( (degRange != 359.0) && (degRange != 360.0) ) {
                degRange = (degRange + 360) % 360;
            } else {
                degRange = 360;
            }


            RectF oval = new RectF();
            float midsize = (1024/2);
            float ninesize = (512);
            oval.set(midsize - ninesize, midsize - ninesize, midsize + ninesize, midsize + ninesize);

            // Start angle in Android graphics is reported with zero being the right, which means top is actually -90 degrees, hence the circleGraphicMinAngle + -90 value.
            float startAngle = (float)(gMin + -90.0f);  // Just rotate the angle 90 degrees so top is zero instead of right.


            int alphaChannelFor60PctShading = 153;
            Paint pThermal = new Paint();
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setColor(Color.argb(alphaChannelFor60PctShading, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawArc(oval, startAngle, (float)(degRange), true, pThermal);

        } else {
            // We are a rectangular.

            double iblat = getMaxLatitude();
            double iblon = getMinLongitude();

            double latDist = Math.abs( (getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );
            double lonDist = Math.abs( (getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );



            Location c0 = this.cornerCoords[0]; // NW
            Location c1 = this.cornerCoords[1]; // NE
            Location c2 = this.cornerCoords[2]; // SE
            Location c3 = this.cornerCoords[3]; // SW

            float c0x = (float)( (c0.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c0y = (float)( -(c0.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c1x = (float)( (c1.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c1y = (float)( -(c1.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c2x = (float)( (c2.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c2y = (float)( -(c2.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c3x = (float)( (c3.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c3y = (float)( -(c3.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );


            // Null island workaround: nudge the SW corner when both west corners sit at x = 0.
            if(c0x == 0 && c3x == 0) {
                c3x = 0.1f;
            }


            float scaleFactor;
            if(latDist > lonDist) {
                scaleFactor = (float)( (1024 / 2.0f) / latDist);
            } else {
                scaleFactor = (float)( (1024 / 2.0f) / lonDist);
            }

            c0x *= scaleFactor;
            c0y *= scaleFactor;

            c1x *= scaleFactor;
            c1y *= scaleFactor;

            c2x *= scaleFactor;
            c2y *= scaleFactor;

            c3x *= scaleFactor;
            c3y *= scaleFactor;


            Path p = new Path();
            p.moveTo(c0x, c0y);
            p.lineTo(c1x, c1y);
            p.lineTo(c2x, c2y);
            p.lineTo(c3x, c3y);
            p.close();

            RectF oval = new RectF();
            p.computeBounds(oval, true);
            float midsize = (1024/2.0f);

            // Center the shape in the bitmap.
            p.offset(midsize - oval.centerX(), midsize - oval.centerY());

            // Create fill portion of rectangle graphic.
            Paint pThermal = new Paint();
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawPath(p, pThermal);

        }

        return bm;
    }


    /**
     * Inner (non-static) class, so each instance is tied to a PivotController. The dash pattern
     * array is stored as passed in, not copied.
     */
    public class DashedLineConfig
    {
        public double angle;
        public int color;

        public float strokeWidth;
        public float[] dashPattern;

        public float radius;
        public float scaleFactor;

        public boolean canShowDiamond;

        public DashedLineConfig(double angle, int color, float strokeWidth, float[] dashPattern, float radius, float scaleFactor, boolean canShowDiamond )
        {
            this.angle = angle;
            this.color = color;

            this.strokeWidth = strokeWidth;
            this.dashPattern = dashPattern;

            this.radius = radius;
            this.scaleFactor = scaleFactor;

            this.canShowDiamond = canShowDiamond;
        }
    }


	public Bitmap drawSISOverlayBitmap() {

		boolean is_6ValleyDeviceTheme = false;
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = ((RenraRenApplication)context.getApplicationContext()).deviceStatusTheme;

		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			is_6ValleyDeviceTheme = true;
		}

		ColorManager colorManager = new ColorManager(context);
		Paint.Cap lineCapStyle = colorManager.getLineCapStyle();
		// For the 1024 bitmap these are 112 and 84 px. In the Valley theme both become (int)(512 *
		// 0.0625) = 32, so no border shows.
		float outerStatusStrokeWidth = 0.875F * 512 / 4.0F;
		float innerStatusStrokeWidth = 0.65625F * 512 / 4.0F;
		if (is_6ValleyDeviceTheme == true) {
			outerStatusStrokeWidth = (((int)(512 * GLANCE_ENDGUN_STROKE_WIDTH)));
			innerStatusStrokeWidth = outerStatusStrokeWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			float width = 512 * 0.95F;
			RectF rect = new RectF();
			rect.set(0, 0, 1024, 1024);
			if (stopAngleEnabled == true) {
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(128, 230, 230, 230));
				canvas.drawRect(rect, paint);
				if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
					// width = 486.4, so the line spans 49.92 to 974.08 (924.16 px). The position
					// value is used as a percentage: 0 puts the line at 49.92 and 50 at the
					// centre, 512.
					int startY = (int) ((512 - 0.95F * width) + 1.9F * width * (getLateralPositionValue(stopAtAngle) / 100));
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					paint.setColor(colorManager.getOuterStrokePivotColor());
					paint.setStrokeWidth(outerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					// The inner line is drawn over the wider outer one, leaving a border of the
					// outer colour. Keep this order.
					canvas.drawLine(512 - 0.95F * width, startY, 512 + 0.95F * width, startY, paint);
					paint.setColor(colorManager.getSisPivotColor());
					paint.setStrokeWidth(innerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(512 - 0.95F * width, startY, 512 + 0.95F * width, startY, paint);
				} else {
					int startX = (int) ((512 - 0.95F * width) + 1.9F * width * (getLateralPositionValue(stopAtAngle) / 100));
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					paint.setColor(colorManager.getOuterStrokePivotColor());
					paint.setStrokeWidth(outerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(startX, 512 - 0.95F * width, startX, 512 + 0.95F * width, paint);
					paint.setColor(colorManager.getSisPivotColor());
					paint.setStrokeWidth(innerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(startX, 512 - 0.95F * width, startX, 512 + 0.95F * width, paint);
				}
			}
		}
		else {
			double angleMin = getGraphicalMin();
			double angleMax = getGraphicalMax();
			float angleSpan;

			// Equal limits are taken as no limit, and the whole circle is shaded.
			if (angleMin == angleMax) {
				angleMin = 0;
				angleMax = 360;
			}

			RectF oval = new RectF();
			oval.set(0, 0, 1024, 1024);

			double actualSpan = angleMax - angleMin;
			// A span of 359 or 360 counts as a full circle. Otherwise adding 360 handles ranges
			// that wrap past zero: min 300 and max 60 give (-240 + 360) % 360 = 120.
			if ((actualSpan == 359.0) || (actualSpan == 360.0))
				angleSpan = 360;
			else
				angleSpan = (float) ((actualSpan + 360.0) % 360);

			// Draw the circle area map on the unit
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(128, 230, 230, 230));
			// Android arcs start at 3 o'clock, so 90 is subtracted to start from straight up like
			// the rest of the drawing.
			canvas.drawArc(oval, (float) (angleMin-90.0), angleSpan, true, paint);

			float startAngle = (float) getStopAtAngle();
			if (stopAngleEnabled == true)
				drawPivotLineAtAngle(canvas, startAngle, 512, 512, 512, 0, Color.RED);

		}
		return bitmap;
	}

	public void drawPivotLineOverlayBitmap(Canvas canvas, double direction, int status_color, int arrowDirection) {

		float center = 512;

		// Drops the state saved on the previous call and saves a fresh one, so every call starts
		// from the same canvas state. The canvas must already hold a save when this is called.
		canvas.restore();
		canvas.save();
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			double angle = direction;
			if (this instanceof TrackerSP) {
				angle = ((TrackerSP)this).panelZero + angle;
				// Java % keeps the sign, so a negative sum stays negative. The trigonometry below
				// still places it correctly.
				angle = angle % 360;
			}
			drawPivotLineAtAngle(canvas, angle, center, center, center, arrowDirection, status_color);
		}
		else
			drawLateralLineAtDistance(canvas, direction, status_color, lateral);
	}

	public void drawPivotDashedLineOverlayBitmap(Canvas canvas, double direction, int color) {
		// Dashes of 64 px on and about 23.3 px off.
		float[] dashes = new float[] { 512 / 8.0F, 0.045454547F * 512 };

		DashedLineConfig config = new DashedLineConfig(
				direction,
				color,
				512 * 0.05F,
				dashes,
				512,
				0.0F,
				false
		);
		drawDashedLine(canvas, config);
		// Exact double comparison. The black pivot line is skipped only when the dashed line is at
		// exactly the stored pivotAngle.
		if (direction != pivotAngle) {
			if (hasValidPivotAngle()) {
				float center = 512;
				drawPivotLineAtAngle(canvas, getPivotAngle(), center, center, center, 0, Color.BLACK);
			}
		}
	}

	public void drawDashedLine(Canvas canvas) {

		// 12.8 px thick, with dashes of 16 on and about 11.6 off.
		float lineThickness = 512 * 0.025F;
		float dashOnInt = 512 / 32.0F;
		float dashOffInt = 0.022727273F * 512;
		float gap_between_dashes = 32.0F;
		float[] dashPattern = new float[] { dashOnInt, dashOffInt };

		drawDashedLine(canvas, lineThickness, dashPattern, 512, gap_between_dashes);
	}

	public void drawDashedLine(Canvas canvas, DashedLineConfig config) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(config.strokeWidth);
		paint.setPathEffect(new DashPathEffect(config.dashPattern, 0));
		paint.setColor(config.color);

		// Calculate the end point of the dashed line
		float centerX = 512;
		float centerY = 512;
		// The end point is pulled in by half the stroke width and by scaleFactor so the line's end
		// and any diamond there stay inside the 512 radius. For the pivot dashed overlay that is
		// 512 - 12.8 - 0 = 499.2.
		float endX = (float) (centerX - ((config.radius - config.strokeWidth / 2) - config.scaleFactor) * Math.cos(Math.toRadians(config.angle + 90)));
		float endY = (float) (centerY - ((config.radius - config.strokeWidth / 2) - config.scaleFactor) * Math.sin(Math.toRadians(config.angle + 90)));

		canvas.drawLine(centerX, centerY, endX, endY, paint);
		canvas.save();
		// The diamond is drawn at the dashed line's end, and scaleFactor is its half-diagonal.
		if (config.canShowDiamond){
			drawDiamondAtAngle(canvas, config.color, endX, endY, config.angle, config.scaleFactor);
		}
		canvas.restore();
	}

	private void drawDiamondAtAngle(Canvas canvas, int color, float x, float y, double angle, float size) {
		// Create a Paint object for the fill
		Paint gradientPaint = new Paint();
		gradientPaint.setColor(color);
		gradientPaint.setStyle(Paint.Style.FILL);

		// Create a Paint object for the white border
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3); // Set the width of the border

		// Save the canvas state
		canvas.save();

		// Rotate the canvas
		canvas.rotate((float) angle, x, y);

		// Create a path for the diamond shape
		Path path = new Path();
		path.moveTo(x, y - size);
		path.lineTo(x + size, y);
		path.lineTo(x, y + size);
		path.lineTo(x - size, y);
		path.close();

		// Draw the filled path
		canvas.drawPath(path, gradientPaint);

		// Draw the path with the white border
		canvas.drawPath(path, borderPaint);

		// Restore the canvas state to its original state
		canvas.restore();
	}


	/**
	 * Angles run clockwise from straight up. x = cx - r*cos(d+90) works out to cx + r*sin(d), so
	 * 90 points right. An arrowDirection of 1 or -1 picks the side the arrowhead sits on; any
	 * other value draws no arrowhead.
	 */
	public void drawPivotLineAtAngle(Canvas canvas, double direction, float centerX, float centerY, float R, double arrowDirection, int outerStrokeColor)
	{
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = ((RenraRenApplication)context.getApplicationContext()).deviceStatusTheme;

		ColorManager colorManager = new ColorManager(context);
		int fillPivotColor =  colorManager.getOuterStrokePivotColor();
		Paint.Cap lineCapStyle = colorManager.getLineCapStyle();
		float outerStatusStrokeWidth = 0.875F * R / 4.0F;
		float innerStatusStrokeWidth = 0.65625F * R / 4.0F;

		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			innerStatusStrokeWidth = (((int)(R * GLANCE_ENDGUN_STROKE_WIDTH)));
			outerStatusStrokeWidth = innerStatusStrokeWidth;
		}
		// Half the gap between outer and inner widths. With R = 512 in the AgSense theme that is
		// (112 - 84) / 2 = 14.
		float lineThickness = (outerStatusStrokeWidth - innerStatusStrokeWidth) * 0.5f;

		//draw an arrow head if Forward or Reverse.  Otherwise, don't draw the arrow head.
		boolean showArrowHead = arrowDirection == 1 || arrowDirection == -1;

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		float endpointX;
		float endpointY;
		double lineRadius = R;

		// Find the end point of the circle path with the radius
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
			// Pulling in by half the outer width keeps the cap of the wide outer stroke inside the
			// circle.
			lineRadius = R - outerStatusStrokeWidth / 2;
			endpointX = (float) (centerX - ((lineRadius) * Math.cos(Math.toRadians(direction+90))));
			endpointY = (float) (centerY - ((lineRadius) * Math.sin(Math.toRadians(direction+90))));
		}
		else {
			endpointX = (float)(centerX - ((lineRadius)*Math.cos(Math.toRadians(direction+90))));
			endpointY = (float)(centerY - ((lineRadius)*Math.sin(Math.toRadians(direction+90))));
		}
		// Draw the circle line with the outer color
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
			paint.setColor(fillPivotColor);
			paint.setStrokeWidth(outerStatusStrokeWidth);
			paint.setStrokeCap(lineCapStyle);
			canvas.drawLine(centerX, centerY, endpointX, endpointY, paint);
		}

		// Draw the arrow Outline
		if (showArrowHead) {
			if (deviceStatusTheme != RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {

				float ArrowBox_BottomY;
				float ArrowBox_TopY;

				// The triangle sits beside the line, offset sideways by arrowTipHeight toward the
				// arrowDirection side. It spans tipWidth along the line, ending at
				// ArrowBox_BottomY. In the Valley theme at R = 512: inner 32, tipWidth 96, bottom
				// 419.2, sideways offset 64.
				ArrowBox_BottomY = R*0.85f - 0.5F * innerStatusStrokeWidth;
				float tipWidth = 3.0F * innerStatusStrokeWidth;
				ArrowBox_TopY = ArrowBox_BottomY - tipWidth;


				float halfTipWidth = tipWidth / 2.0F;

				float arrowTipHeight = R * 2.0F * (float) GLANCE_ENDGUN_STROKE_WIDTH;

				// Draw arrow on the end of the circle line
				// segments are for identification
				float ArrowTipX;
				float ArrowTipY;
				float ArrowRightX;
				float ArrowRightY;
				float ArrowCornerX;
				float ArrowCornerY;

				//Arrow Tip
				ArrowTipX = (float) (centerX - (arrowDirection * -1.0 * arrowTipHeight * Math.cos(Math.toRadians(direction)) - (ArrowBox_BottomY) * Math.sin(Math.toRadians(direction))));
				ArrowTipY = (float) (centerY - (arrowDirection * -1.0 * arrowTipHeight * Math.sin(Math.toRadians(direction)) + (ArrowBox_BottomY) * Math.cos(Math.toRadians(direction))));

				// Arrow right side
				ArrowRightX = (float) (centerX - (arrowDirection * -1.0 * (halfTipWidth + arrowTipHeight) * Math.cos(Math.toRadians(direction)) - (ArrowBox_BottomY - halfTipWidth) * Math.sin(Math.toRadians(direction))));
				ArrowRightY = (float) (centerY - ((arrowDirection * -1.0 * (halfTipWidth + arrowTipHeight) * Math.sin(Math.toRadians(direction))) + ((ArrowBox_BottomY - halfTipWidth) * Math.cos(Math.toRadians(direction)))));

				// Arrow left side
				ArrowCornerX = (float) (centerX - (arrowDirection * -1.0 * arrowTipHeight * Math.cos(Math.toRadians(direction)) - (ArrowBox_TopY) * Math.sin(Math.toRadians(direction))));
				ArrowCornerY = (float) (centerY - ((arrowDirection * -1.0 * arrowTipHeight * Math.sin(Math.toRadians(direction))) + ((ArrowBox_TopY) * Math.cos(Math.toRadians(direction)))));

				Path arrowTriangle = new Path();
				arrowTriangle.moveTo(ArrowTipX, ArrowTipY);
				arrowTriangle.lineTo(ArrowRightX, ArrowRightY);
				arrowTriangle.lineTo(ArrowCornerX, ArrowCornerY);
				arrowTriangle.close();

				paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(outerStrokeColor);
				paint.setStrokeWidth(innerStatusStrokeWidth / 2.0F);
				canvas.drawPath(arrowTriangle, paint);
			}
			else { // AgSense device status theme

				float ArrowBox_BottomY;
				float ArrowTipRadius;

				// At R = 512 with widths 112/84: bottom 433.2, tip radius 475.2, base radius
				// 223.2, and the side corner 134.4 sideways at radius 349.2. The sign of
				// arrowDirection flips the side, the same way as in the other theme.
				ArrowBox_BottomY = (R - outerStatusStrokeWidth / 2.0F) * 0.95F;
				ArrowTipRadius = 0.5F * innerStatusStrokeWidth + ArrowBox_BottomY;
				double arrowBaseRadius = ArrowTipRadius - 3.0F * innerStatusStrokeWidth;
				// sideways offset of the third corner, signed by the rotation direction
				double arrowSideOffset = (float) -(1.6F * arrowDirection * innerStatusStrokeWidth);
				double arrowSideRadius = ArrowBox_BottomY - innerStatusStrokeWidth;

				// Draw arrow on the end of the circle line
				// segments are for identification
				float ArrowTipX;
				float ArrowTipY;
				float ArrowRightX;
				float ArrowRightY;
				float ArrowCornerX;
				float ArrowCornerY;

				//Arrow Tip, on the line
				ArrowTipX = (float)(centerX - Math.cos(Math.toRadians(direction + 90)) * ArrowTipRadius);
				ArrowTipY = (float)(centerY - ArrowTipRadius * Math.sin(Math.toRadians(direction + 90)));

				// Arrow base, on the line
				ArrowRightX = (float)(centerX - Math.cos(Math.toRadians(direction + 90)) * arrowBaseRadius);
				ArrowRightY = (float)(centerY - arrowBaseRadius * Math.sin(Math.toRadians(direction + 90)));
				// Arrow side corner, off the line
				ArrowCornerX = (float)(centerX - (Math.cos(Math.toRadians(direction)) * arrowSideOffset - Math.sin(Math.toRadians(direction)) * arrowSideRadius));
				ArrowCornerY = (float)(centerY - (arrowSideOffset * Math.sin(Math.toRadians(direction)) + arrowSideRadius * Math.cos(Math.toRadians(direction))));

				Path arrowTriangle = new Path();
				arrowTriangle.setFillType(Path.FillType.EVEN_ODD);
				arrowTriangle.moveTo(ArrowTipX, ArrowTipY);
				arrowTriangle.lineTo(ArrowRightX, ArrowRightY);
				arrowTriangle.lineTo(ArrowCornerX, ArrowCornerY);
				arrowTriangle.lineTo(ArrowTipX, ArrowTipY);
				arrowTriangle.close();

				Paint fillArrowPaint = new Paint();
				fillArrowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				fillArrowPaint.setStyle(Paint.Style.FILL);
				fillArrowPaint.setColor(outerStrokeColor);

				canvas.drawPath(arrowTriangle, fillArrowPaint);
				// Outline the arrow triangle with a thin border

				paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(fillPivotColor);
				paint.setStrokeWidth(lineThickness);
				canvas.drawPath(arrowTriangle, paint);
			}
		}

		// Draw the inner stroke line
		paint.setColor(outerStrokeColor);
		paint.setStrokeWidth(innerStatusStrokeWidth);
		paint.setStrokeCap(lineCapStyle);
		canvas.drawLine(centerX, centerY, endpointX, endpointY, paint);

	}

	/**
	 * Draws one lateral position line across the four-corner field polygon into a 1024x1024 bitmap
	 * frame. Corners are read by index as NW, NE, SE, SW, so cornerCoords must keep that order.
	 */
	public void drawLateralLineAtDistance(Canvas canvas, double lateralPos, int color, RenraRenApplication.lateralType lateral) {
		RenraRenApplication appData = (RenraRenApplication) context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = appData.deviceStatusTheme;


		ColorManager cm = new ColorManager(context);
		double lineDelta = 25000;
		int ssmc = cm.getOuterStrokePivotColor();
		Paint.Cap cap = cm.getLineCapStyle();
		double maxLat = getMaxLatitude();
		double minLong = getMinLongitude();
		// xMax is the north-south extent in metres and yMax the east-west extent, both at the
		// box's maximum latitude.
		double xMax = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double yMax = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

		int width = 1024;
		int height = 1024;

		Location nLoc = cornerCoords[0];
		Location eLoc = cornerCoords[1];
		Location sLoc = cornerCoords[2];
		Location wLoc = cornerCoords[3];
		// Projection puts the origin at the bounding box's NW corner, with x in metres east and y
		// in metres south, so y grows downward as on a Canvas.
		Float nx = (float) ((nLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ny = (float) (-(nLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float ex = (float) ((eLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ey = (float) (-(eLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float sx = (float) ((sLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float sy = (float) (-(sLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float wx = (float) ((wLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float wy = (float) (-(wLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		if (nx == 0 && wx == 0) { // avoid an infinite slope on the west edge by pushing it to the east slightly
			wx = (float) 0.1;
		}


		float scale;
		// The larger extent maps to half the bitmap width. Example: an 800 m extent gives a scale
		// of 512/800 = 0.64 px per metre.
		if (xMax > yMax) {
			scale = (float) (width / 2f / xMax);

		} else {
			scale = (float) (height / 2f / yMax);
		}

		nx *= (float) scale;
		ny *= (float) scale;
		ex *= (float) scale;
		ey *= (float) scale;
		sx *= (float) scale;
		sy *= (float) scale;
		wx *= (float) scale;
		wy *= (float) scale;


		// create polygon
		Path p = new Path();

		p.moveTo(nx, ny);
		p.lineTo(ex, ey);
		p.lineTo(sx, sy);
		p.lineTo(wx, wy);
		p.close();


		// center the polygon in the bitmap
		RectF bounds = new RectF();
		p.computeBounds(bounds, true);
		p.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The stroke width shrinks as the field grows. Example: xMax 500 m gives ns 50 px and an
		// inner width of 36 px. The Valley theme fixes both at 10 px.
		double ns = lineDelta / xMax;
		double innerns = ns * 0.72d;
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			ns = 10f;
			innerns = ns;
		}

		// determine position of line
		float rot = (float) (getLateralPositionValue(lateralPos) / 100d);
		if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
			float topY = (ny + ey) / 2f;
			float topX = (nx + ex) / 2f;

			float edyWY = RenraRenApplication.eliminateInfinities((wy - ny) / (wx - nx));
			float edyEY = RenraRenApplication.eliminateInfinities((sy - ey) / (sx - ex));
			float edyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));

			float px1;
			float py1;

			// keep the line inside the bitmap
			rot = Math.min((float) (1024 - ns / 2) / (float) 1024, Math.max((float) (ns / 2) / (float) 1024, rot));


			// determine pivot point
			px1 = topY + rot * (((sy + wy) / 2f) - topY);
			py1 = topX + rot * (((sx + wx) / 2f) - topX);

			// determine end points
			float nsx = 1 / (edyWY - edyNE) * (px1 - edyNE * py1 + edyWY * nx - ny);
			float nsy = edyWY * (nsx - nx) + ny;

			// This is where the line from the west intersection through the pivot meets the east
			// edge.
			float esx = 1 / (edyEY - ((px1 - nsy) / (py1 - nsx))) * (edyEY * ex - ey - ((px1 - nsy) / (py1 - nsx)) * nsx + nsy);
			float esy = ((px1 - nsy) / (py1 - nsx)) * (esx - nsx) + nsy;

			// compute length;
			float dnsx = esx - nsx;
			float dnsy = esy - nsy - (nsy - nsy);
			float length = (float) Math.sqrt(dnsx * dnsx + dnsy * dnsy);

			// rotate to intersection
			float angle = (float) ((float) Math.atan2(dnsy, dnsx) * (180d / Math.PI));

			Matrix mat = new Matrix();
			mat.postRotate(angle, 0, 0);
			Path path = new Path();
			// The segment is built around the origin so the rotation turns it about its middle
			// before it is moved.
			path.moveTo(-length / 2, 0);
			path.lineTo(length / 2, 0);
			path.transform(mat);

			// center the polygon in the bitmap
			path.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());

			// move to pivot point (px1 holds the y coordinate here)
			path.offset(py1, px1);


			// The wide outline must be drawn before the narrower coloured stroke, which then
			// covers all but its edges.
			if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
				paint.setShader(null);
				paint.setColor(ssmc);
				paint.setStrokeWidth((float) ns);
				paint.setStrokeCap(cap);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}

			// render line with normal color
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

		} else if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			float leftX = (nx + wx) / 2f;
			float leftY = (ny + wy) / 2f;

			float wdySW = RenraRenApplication.eliminateInfinities((sy - wy) / (sx - wx));
			float wdyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			float wdyNW = RenraRenApplication.eliminateInfinities(-(wy - ny) / (wx - nx));

			float px1;
			float py1;

			// determine pivot points
			px1 = leftX + rot * (((ex + sx) / 2f) - leftX);
			py1 = leftY + rot * (((ey + sy) / 2f) - leftY);

			// determine end points
			float nwx = 1 / (wdySW + wdyNW) * (wdyNW * px1 + py1 + wdySW * wx - wy);
			float nwy = wdySW * (nwx - wx) + wy;
			float slope = (py1 - nwy) / (px1 - nwx);

			// compute length;
			float dnsx = 1 / (wdyNE - slope) * (wdyNE * nx - ny - slope * nwx + nwy) - nwx;
			float dnsy = slope * dnsx + nwy - nwy;
			float length = (float) Math.sqrt(dnsx * dnsx + dnsy * dnsy);

			// rotate to intersection
			float angle = (float) ((float) Math.atan2(-dnsx, dnsy) * (180d / Math.PI));
			if (lateralInverseFlag) {
				if (angle < 0) {
					angle += 180f;
				}
			}
			// rotate the shape
			Matrix mat = new Matrix();
			mat.postRotate(angle, 0, 0);


			Path path = new Path();
			path.moveTo(0, -length / 2);
			path.lineTo(0, length / 2);

			path.transform(mat);

			// center the polygon in the bitmap
			path.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());

			path.offset(px1, py1);


			if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
				paint.setShader(null);
				paint.setColor(ssmc);
				paint.setStrokeWidth((float) ns);
				paint.setStrokeCap(cap);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}

			// render line with normal color
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

		}

	}

	/**
	 * Fills the band of the field between the start position (startAngle) and the current position
	 * (currDistance). Uses getPivotType() rather than the lateral field to pick the branch. For
	 * any other type the path stays empty and nothing is drawn.
	 */
	public void drawIrrigatedArea(Canvas canvas, int color) {
		RenraRenApplication appData = (RenraRenApplication) context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = appData.deviceStatusTheme;


		ColorManager cm = new ColorManager(context);
		double lineDelta = 25000;
		cm.getOuterStrokePivotColor();
		Paint.Cap cap = cm.getLineCapStyle();
		double maxLat = getMaxLatitude();
		double minLong = getMinLongitude();
		double xMax = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double yMax = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

		int width = 1024;
		int height = 1024;

		Location nLoc = cornerCoords[0];
		Location eLoc = cornerCoords[1];
		Location sLoc = cornerCoords[2];
		Location wLoc = cornerCoords[3];
		Float nx = (float) ((nLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ny = (float) (-(nLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float ex = (float) ((eLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ey = (float) (-(eLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float sx = (float) ((sLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float sy = (float) (-(sLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float wx = (float) ((wLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float wy = (float) (-(wLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		if (nx == 0 && wx == 0) { // avoid an infinite slope on the west edge by pushing it to the east slightly
			wx = (float) 0.1;
		}


		float scale;
		if (xMax > yMax) {
			scale = (float) (width / 2f / xMax);

		} else {
			scale = (float) (height / 2f / yMax);
		}

		nx *= (float) scale;
		ny *= (float) scale;
		ex *= (float) scale;
		ey *= (float) scale;
		sx *= (float) scale;
		sy *= (float) scale;
		wx *= (float) scale;
		wy *= (float) scale;


		// create polygon
		Path p = new Path();

		p.moveTo(nx, ny);
		p.lineTo(ex, ey);
		p.lineTo(sx, sy);
		p.lineTo(wx, wy);
		p.close();


		// center the polygon in the bitmap
		RectF bounds = new RectF();
		p.computeBounds(bounds, true);
		p.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		double ns = lineDelta / xMax;
		double innerns = ns * 0.72d;
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			ns = 10f;
			innerns = ns;
		}

		// Both positions become 0..1 fractions along the field, like rot in
		// drawLateralLineAtDistance.
		float rotsta = (float) (getLateralPositionValue(startAngle) / 100d);
		float rotcurr = (float) (getLateralPositionValue(currDistance) / 100d);


		float px1 = 0, py1 = 0;

		Path clippedIrrigatedPath = new Path();
		float nwx, nwy, sex, sey;

		RenraRenApplication.lateralType pt = getPivotType();
		if (pt == RenraRenApplication.lateralType.LATERAL_NS) {

			float topY = (ny + ey) / 2f;
			float topX = (nx + ex) / 2f;
			float edyWY = RenraRenApplication.eliminateInfinities((wy - ny) / (wx - nx));
			float edyEY = RenraRenApplication.eliminateInfinities((sy - ey) / (sx - ex));
			float edyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			// determine pivot, kept inside the bitmap

			float testns = (float) ns / 2;
			float limna = testns / (float) width;
			float limnb = (float) (width - ns / 2) / (float) width;
			float startrot = Math.min(limnb, Math.max(limna, rotsta));

			px1 = topY + startrot * (((sy + wy) / 2f) - topY);
			py1 = topX + startrot * (((sx + wx) / 2f) - topX);

			// determine end points 
			nwx = 1 / (edyWY - edyNE) * (px1 - edyNE * py1 + edyWY * nx - ny);
			nwy = edyWY * (nwx - nx) + ny;

			sex = 1 / (edyEY - ((px1 - nwy) / (py1 - nwx))) * (edyEY * ex - ey - ((px1 - nwy) / (py1 - nwx)) * nwx + nwy);
			sey = ((px1 - nwy) / (py1 - nwx)) * (sex - nwx) + nwy;

			float testnf = (float) ns / 2;
			float limnf = testnf / (float) width;
			float limnfb = (float) (width - ns / 2) / (float) width;
			float endrot = Math.min(limnfb, Math.max(limnf, rotcurr));

			float nfp1y = topY + endrot * (((sy + wy) / 2f) - topY);
			float nfp1x = topX + endrot * (((sx + wx) / 2f) - topX);


			float nfpnwx = 1 / (edyWY - edyNE) * (nfp1y - edyNE * nfp1x + edyWY * nx - ny);
			float nfpnwy = edyWY * (nfpnwx - nx) + ny;

			float nfpsex = 1 / (edyEY - ((nfp1y - nfpnwy) / (nfp1x - nfpnwx))) * (edyEY * ex - ey - ((nfp1y - nfpnwy) / (nfp1x - nfpnwx)) * nfpnwx + nfpnwy);
			float nfpsey = ((nfp1y - nfpnwy) / (nfp1x - nfpnwx)) * (nfpsex - nfpnwx) + nfpnwy;

			// The corners are start-west, start-east, current-east and current-west, giving a
			// quadrilateral that does not cross itself.
			clippedIrrigatedPath.moveTo(nwx, nwy);
			clippedIrrigatedPath.lineTo(sex, sey);
			clippedIrrigatedPath.lineTo(nfpsex, nfpsey);
			clippedIrrigatedPath.lineTo(nfpnwx, nfpnwy);

			clippedIrrigatedPath.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		} else if (pt == RenraRenApplication.lateralType.LATERAL_EW) {
			float leftY = (ny + wy) / 2f;
			float leftX = (nx + wx) / 2f;
			// In this branch px1 and nfp1y hold y values and py1 and nfp1x hold x values, and the
			// end-point formulas are written for that order.
			px1 = leftY + rotsta * (((ey + sy) / 2f) - leftY);
			py1 = leftX + rotsta * (((ex + sx) / 2f) - leftX);

			float wdySW = RenraRenApplication.eliminateInfinities((sy - wy) / (sx - wx));
			float wdyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			float wdyNW = RenraRenApplication.eliminateInfinities(-(wy - ny) / (wx - nx));

			// determine pivot
			nwx = 1 / (wdySW + wdyNW) * (px1 + wdyNW * py1 + wdySW * wx - wy);
			nwy = wdySW * (nwx - wx) + wy;
			float startSlope = (px1 - nwy) / (py1 - nwx);
			sex = 1 / (wdyNE - startSlope) * (wdyNE * nx - ny - startSlope * nwx + nwy);
			sey = startSlope * (sex - nwx) + nwy;

			float nfp1y = leftY + rotcurr * (((ey + sy) / 2f) - leftY);
			float nfp1x = leftX + rotcurr * (((ex + sx) / 2f) - leftX);

			// determine end points
			float nfpnwx = 1 / (wdySW + wdyNW) * (wdyNW * nfp1x + nfp1y + wdySW * wx - wy);
			float nfpnwy = wdySW * (nfpnwx - wx) + wy;
			float endSlope = (nfp1y - nfpnwy) / (nfp1x - nfpnwx);
			float nfpsex = 1 / (wdyNE - endSlope) * (wdyNE * nx - ny - endSlope * nfpnwx + nfpnwy);
			float nfpsey = endSlope * (nfpsex - nfpnwx) + nfpnwy;

			clippedIrrigatedPath.moveTo(nwx, nwy);
			clippedIrrigatedPath.lineTo(sex, sey);
			clippedIrrigatedPath.lineTo(nfpsex, nfpsey);
			clippedIrrigatedPath.lineTo(nfpnwx, nfpnwy);
			clippedIrrigatedPath.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		}


		// Only the Valley theme applies the given colour. Otherwise the paint keeps its default
		// colour with FILL style.
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.FILL);
		}
		clippedIrrigatedPath.close();
		canvas.drawPath(clippedIrrigatedPath, paint);

	}

	public void drawPivotSectionOverlayBitmap(Canvas canvas, double startAngle, double stopAngle, int color) {
		// Pops the caller's saved state and pushes a fresh one, so repeated overlay calls do not
		// stack transforms or clips. A matching save() must already exist.
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			RectF arcOval = new RectF();
			arcOval.set(0, 0, 1024, 1024);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			// Turns a panel-relative range into an absolute one by adding panelZero, wrapping at
			// 360.
			if (this instanceof TrackerSP) {
				if (startAngle != stopAngle) {
					startAngle = (startAngle + ((TrackerSP) this).panelZero) % 360;
					stopAngle = (stopAngle + ((TrackerSP) this).panelZero) % 360;
				}
			}
			// Compass angles have 0 at north, while drawArc has 0 at three o'clock, hence the -90.
			float startArc = (float) (startAngle - 90f);
			float stopArc = (float) (stopAngle - 90f);
			// Equal angles draw nothing; they never draw a full circle. The sweep wraps clockwise.
			// Example: start 350, stop 10 gives (20 + 360) % 360 = 20 degrees.
			if (startArc != stopArc) {
				canvas.drawArc(arcOval, startArc, (stopArc - startArc + 360f) % 360f, true, paint);
			}
		} else {
			// Lateral machines reuse a one-entry SpeedTable, so the start and stop values are
			// treated as lateral positions.
			SpeedTable st = new SpeedTable(context, 1, 1);
			st.starts[0] = startAngle;
			st.stops[0] = stopAngle;

			drawLateralSpeedTableOverlayBitmap(canvas, color, st, false);
		}

	}

	public void drawPivotSectionAntiClockOverlayBitmap(Canvas canvas, double startAngle, double stopAngle, int color) {
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			RectF arcOval = new RectF();
			arcOval.set(0, 0, 1024, 1024);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			if (this instanceof TrackerSP) {
				if (startAngle != stopAngle) {
					startAngle = (startAngle + ((TrackerSP) this).panelZero) % 360;
					stopAngle = (stopAngle + ((TrackerSP) this).panelZero) % 360;
				}
			}
			float startArc = (float) (startAngle - 90f);
			float stopArc = (float) (stopAngle - 90f);
			if (startArc != stopArc) {
				// Java's % keeps the dividend's sign, so the sweep is zero or negative and drawArc
				// runs counterclockwise. Example: start 10, stop 350 gives (340 - 360) % 360 =
				// -20.
				canvas.drawArc(arcOval, startArc, (stopArc - startArc - 360f) % 360f, true, paint);

			}
		} else {
			SpeedTable st = new SpeedTable(context, 1, 1);
			st.starts[0] = startAngle;
			st.stops[0] = stopAngle;

			drawLateralSpeedTableOverlayBitmap(canvas, color, st, false);
		}
	}

	/**
	 * Draws crossing diagonal stripes clipped to boundingBoxPath. The save/restore pair keeps the
	 * clip from reaching later drawing.
	 */
	public void drawProgramRunningGraphic(Canvas canvas, RectF boundingBox, Path boundingBoxPath, float lineWidth, int alpha, boolean invert) {
		canvas.save();

		ColorManager cm = new ColorManager(context);

		float xPos = boundingBox.left;
		float yPos = boundingBox.top;
		// boxWidth holds the box height and boxHeight its width. The stripe maths uses them as
		// named.
		float boxWidth = boundingBox.height();
		float boxHeight = boundingBox.width();

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		int c = cm.getProgramPivotColor();
		// The alpha argument replaces whatever alpha the program colour had.
		paint.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)));

		canvas.clipPath(boundingBoxPath);

		int stripeCount = 6;
		// invert doubles the stripes from 6 to 12. Example: a 120 px box side with 6 stripes gives
		// 20 px spacing.
		if (invert) {
			stripeCount = 12;
		}
		float verticalSpacing = boxWidth / stripeCount;
		float horizontalSpacing = boxHeight / stripeCount;

		for (int i = 1; i <= stripeCount; i++) {
			float stripeYPos = yPos + 0;
			float stripeXPos = xPos + horizontalSpacing * i;

			float endPosY = yPos + boxWidth;
			float endPosX = yPos + (boxWidth - verticalSpacing * i);
			canvas.drawLine(stripeXPos, stripeYPos, xPos + boxHeight, endPosX, paint);
			canvas.drawLine(stripeXPos, endPosY, xPos, endPosX, paint);

			stripeXPos = xPos + (boxHeight - horizontalSpacing * i);
			stripeYPos = yPos + 0;

			canvas.drawLine(stripeXPos, stripeYPos, xPos, endPosX, paint);
			canvas.drawLine(stripeXPos, endPosY, xPos + boxHeight, endPosX, paint);

		}

		canvas.restore();
	}

/**
 * Shared pivot logic: angle limits, speed, endgun and VFD tables clipped to a view arc from angle1
 * to angle2, and status colors.
 */
	
	public double getClosestAngleToAngle(final double d) {
        // Laterals other than a circle get no angle limit, and d is returned as is.
        if( this.lateral != RenraRenApplication.lateralType.CIRCLE ) return d;

        double lower = min_angle, upper = max_angle;
        // Equal limits mean no restriction, so every d in 0..360 comes back unchanged.
        if( lower == upper ) { lower = 0; upper = 360; }

        // When upper < lower the allowed arc wraps through 0. For example, 300..60 accepts both
        // 350 and 10.
        if( upper < lower ? (d >= lower || d <= upper) : (d >= lower && d <= upper) )
            return d;
        
        // Distance to each limit, also across the 0/360 boundary
        double diff1 = Math.min(Math.min(Math.abs(d - lower),Math.abs(d+360.0 - lower)),Math.abs(d - (360.0+lower)));
        double diff2 = Math.min(Math.min(Math.abs(d - upper),Math.abs(d+360.0 - upper)),Math.abs(d - (360.0+upper)));
        
        // Ties go to upper. Example: with limits 30..90 and d = 350, diff1 is 40 (350 against 390)
        // and diff2 is 100 (350 against 450), so 30 is returned.
        return diff1 < diff2 ? lower : upper;
    }

    public SpeedTable getSpeedTableForDisplay(final SpeedTable o, final double angle1, final double angle2) {

        // Lets make the zones into a nice neat collection of arrays
        // first lets build a temp set of the speed table entries
        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();
        ArrayList<Double> speeds = new ArrayList<Double>();
        
        double[] spdValues = o.speeds;
    	//check if table type is a base rate table then add base rate table as speed value
    	if(o.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE){
    		// Base-rate tables show their base values, and the result's speeds array then holds
    		// those bases.
    		spdValues = o.bases;
    	}
        
        for(int i = 0; i < o.numEntries; i++) {
            // Only add them to the array if they have values
            // stop marks the end of the list, or potentially
            // the end of a table... this can happen from time
            // to time since the end of the table is not left
            // empty, but instead reverts to a different set
            // of starts and stops, so we cannot rely totally
            // on the end
            double start = o.starts[i];
            double stop = o.stops[i];
            double speed = spdValues[i];

            // An entry counts as present when its start or stop is nonzero. The first entry with
            // both at 0 ends the scan, and later entries are ignored.
            if( (start != 0.0) || (stop != 0.0) ) {
                starts.add(start);
                stops.add(stop);
                speeds.add(speed);
                continue;
            }


            // if its a precision link, stop is kind of by default when end of list is reached.
            if(i == 0) {
                // An all-zero first entry still yields one entry: 0..360 for a precision link,
                // 0..0 otherwise.
                starts.add(start);
                //check if unit is precision link
                if (isPrecisionLink()) {
                    stops.add(360.0);
                } else {
                    stops.add(stop);
                }
                speeds.add(speed);
            } else if(isPrecisionLink()){
                // The list holds one entry per earlier index at this point, so i - 1 is the
                // previous entry. For a precision link, a stop of 0 on it is read as running to
                // 360.
                if(o.stops[i-1]==0) {
                    stops.set((i - 1), 360.0);
                }
            }

            break;
        }
        
        // The braces are only for scope
        {
            ArrayList<Double> temp_starts = new ArrayList<Double>();
            ArrayList<Double> temp_stops = new ArrayList<Double>();
            ArrayList<Double> temp_speeds = new ArrayList<Double>();

            // The entries are only clipped to the view when the angles cover
            // (almost) the whole circle or (almost) nothing
            boolean alternative_viewing = false;
            // Speed entries are clipped only when the view spans at least 359 or at most 1 degree.
            // For any span in between, they are returned unclipped.
            if (Math.abs(angle2 - angle1) >= 359.0)
                alternative_viewing = true;
            else if (Math.abs(angle2 - angle1) <= 1.0)
                alternative_viewing = true;

            if (alternative_viewing == true) {
                for (int i = 0; i < starts.size(); i++) {
                    double temp_start = starts.get(i).doubleValue();
                    double temp_stop = stops.get(i).doubleValue();
                    double temp_speed = speeds.get(i).doubleValue();

                    boolean start_is_in_view = false;
                    // angle2 < angle1 means the view wraps through 0, so a point is in view when
                    // it lies on either side of the wrap.
                    if (angle2 < angle1)
                    {
                        if (temp_start >= angle1 || temp_start <= angle2)
                            start_is_in_view = true;
                    }
                    else if (temp_start >= angle1 && temp_start <= angle2)
                        start_is_in_view = true;


                    boolean stop_is_in_view = false;
                    if (angle2 < angle1)
                    {
                        if (temp_stop >= angle1 || temp_stop <= angle2)
                            stop_is_in_view = true;
                    }
                    else if (temp_stop >= angle1 && temp_stop <= angle2)
                        stop_is_in_view = true;


                    // Completely in range
                    if (start_is_in_view == true && stop_is_in_view == true) {
                        // No overlap!
                        if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1)) {
                            temp_starts.add(temp_start);
                            temp_stops.add(temp_stop);
                            temp_speeds.add(temp_speed);
                        }
                        // An Overlap!
                        else {
                            // Break it in two ranges

                            temp_starts.add(temp_start);
                            temp_stops.add(angle2);
                            temp_speeds.add(temp_speed);

                            temp_starts.add(angle1);
                            temp_stops.add(temp_stop);
                            temp_speeds.add(temp_speed);
                        }
                    }
                    // Partially in range
                    else if (start_is_in_view == true && stop_is_in_view == false) {
                        temp_starts.add(temp_start);
                        temp_stops.add(angle2);
                        temp_speeds.add(temp_speed);
                    }
                    else if (start_is_in_view == false && stop_is_in_view == true) {
                        temp_starts.add(angle1);
                        temp_stops.add(temp_stop);
                        temp_speeds.add(temp_speed);
                    }
                    // Not in view at all
                    else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
                    }
                    // Have to assume they jumped the whole region
                    else {
                        // Both ends are outside the view but on opposite sides, so the entry
                        // covers the whole view and the view bounds replace its own.
                        temp_starts.add(angle1);
                        temp_stops.add(angle2);
                        temp_speeds.add(temp_speed);
                    }
                }

                starts = temp_starts;
                stops = temp_stops;
                speeds = temp_speeds;
            }
        }


        // Now we can convert their values back to arrays
        SpeedTable table = o.copy();

        // Array lengths follow the filtered list and may differ from o.numEntries.
        double[] temp_new_starts = new double[starts.size()];
        double[] temp_new_stops = new double[starts.size()];
        double[] temp_new_speeds = new double[starts.size()];
        for(int i = 0; i < starts.size(); i++) {
            temp_new_starts[i] = starts.get(i);
            temp_new_stops[i] = stops.get(i);
            temp_new_speeds[i] = speeds.get(i);
        }
        
        table.starts = temp_new_starts;
        table.stops = temp_new_stops;
        table.speeds = temp_new_speeds;

        return table;
    }

    public EndgunTable getEndgunTableForDisplay(final EndgunTable o, final double angle1, final double angle2) {

        EndgunTable table = o;
        // No clipping when the view covers (almost) the whole circle or (almost) nothing
        double diff = angle2 - angle1;
        // In this case the caller gets o itself rather than a copy, so changes made to the result
        // reach the input table. Otherwise a copy with clipped arrays is returned.
        if ((Math.abs(diff) >= 359.0) ||
                (Math.abs(diff) <= 1.0))
        {
            return o;
        }

        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();


        for(int i = 0; i < o.starts.length; i++) {
            double temp_start = o.starts[i];
            double temp_stop = o.stops[i];


            boolean start_is_in_view = false;
            if (angle2 < angle1)
            {
                if (temp_start >= angle1 || temp_start <= angle2)
                    start_is_in_view = true;
            }
            else if (temp_start >= angle1 && temp_start <= angle2)
                start_is_in_view = true;


            boolean stop_is_in_view = false;
            if (angle2 < angle1)
            {
                if (temp_stop >= angle1 || temp_stop <= angle2)
                    stop_is_in_view = true;
            }
            else if (temp_stop >= angle1 && temp_stop <= angle2)
                stop_is_in_view = true;


            // Completely in range
            if (start_is_in_view == true && stop_is_in_view == true) {
                // No overlap!
                if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1) || (angle2 < angle1 && temp_start >= angle1 && temp_stop <= angle2)) {
                    starts.add(temp_start);
                    stops.add(temp_stop);
                }
                // An Overlap!
                else {
                    // Break it in two ranges

                    starts.add(temp_start);
                    stops.add(angle2);

                    starts.add(angle1);
                    stops.add(temp_stop);
                }
            }
            // Partially in range
            else if (start_is_in_view == true && stop_is_in_view == false) {
                starts.add(temp_start);
                stops.add(angle2);
            }
            else if (start_is_in_view == false && stop_is_in_view == true) {
                starts.add(angle1);
                stops.add(temp_stop);
            }
            // Not in view at all
            else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
            }
            // Have to assume they jumped the whole region
            else {
                starts.add(angle1);
                stops.add(angle2);
            }
        }


        table = o.copy();
        double[] temp_new_starts = new double[starts.size()];
        double[] temp_new_stops = new double[starts.size()];
        for(int i = 0; i < starts.size(); i++) {
            temp_new_starts[i] = starts.get(i);
            temp_new_stops[i] = stops.get(i);
        }
        table.starts = temp_new_starts;
        table.stops = temp_new_stops;

        return table;
    }

    
    public VFDTable getVFDTableForDisplay(final VFDTable o, final double angle1, final double angle2) {

        // Lets make the zones into a nice neat collection of arrays
        // first lets build a temp set of the vfd table entries,
        // filling the gaps between them with the maximum frequency
        
        ArrayList<Double> starts = new ArrayList<>();
        ArrayList<Double> stops = new ArrayList<>();
        ArrayList<Double> frequencies = new ArrayList<>();
        
        // Gaps are filled at vfdFrequencyMax. Example: entries 30..90 at 40 and 120..200 at 50
        // give 0..30 max, 30..90 at 40, 90..120 max, 120..200 at 50, and 200..360 max.
        for(int i = 0; i < o.numEntries; i++) {
            double start = o.starts[i];
            double stop = o.stops[i];
            double frequency = o.frequencies[i];

            // Only add them to the array if they have values
            // stop marks the end of the list, or potentially
            // the end of a table... this can happen from time
            // to time since the end of the table is not left
            // empty, but instead reverts to a different set
            // of starts and stops, so we cannot rely totally
            // on the end
            if(start == 0.0 && stop == 0.0) {
                // Since we are leaving the empty space behind, it must be in full vfd
                if (i > 0) {
                    // The tail from the previous stop to 360 runs at vfdFrequencyMax. With no
                    // entries at all, the whole circle 0..360 does.
                    starts.add(o.stops[i - 1]);
                    stops.add(360.0);
                    frequencies.add(o.vfdFrequencyMax);
                } else {
                    starts.add(stop);
                    stops.add(360.0);
                    frequencies.add(o.vfdFrequencyMax);
                }
                break;
            }
            else {
                // A first entry starting above 0 gets a leading gap from 0 at maximum frequency.
                if (i == 0 && start > 0.0) {
                    starts.add(0.0);
                    stops.add(start);
                    frequencies.add(o.vfdFrequencyMax);
                }
                starts.add(start);
                stops.add(stop);
                frequencies.add(frequency);

                if (i < o.numEntries - 1) {
                    // When the next entry is all zero its start is 0, so no gap is added here and
                    // that zero entry adds the tail instead.
                    double new_start = o.starts[i + 1];

                    if (new_start > stop) {
                        starts.add(stop);
                        stops.add(new_start);
                        frequencies.add(o.vfdFrequencyMax);
                    }
                } else if (stop < 360.0) {
                    // A stop of 0 on the last entry means it runs to the end of the circle.
                    if (stop == 0.0) {
                        // The entry just added runs to the end of the circle
                        stops.set(stops.size() - 1, 360.0);
                    }
                    else {
                        starts.add(stop);
                        stops.add(360.0);
                        frequencies.add(o.vfdFrequencyMax);
                    }
                }
            }
        }

        // Now that we have all of the entries where we want them, lets break them down into the view
        // this area uses starts, stops and frequencies

        ArrayList<Double> temp_starts = new ArrayList<Double>();
        ArrayList<Double> temp_stops = new ArrayList<Double>();
        ArrayList<Double> temp_frequencies = new ArrayList<Double>();

        // Unlike speed tables, VFD entries are always clipped to the view.
        for(int i = 0; i < starts.size(); i++) {
            double temp_start = starts.get(i).doubleValue();
            double temp_stop = stops.get(i).doubleValue();
            double temp_frequency = frequencies.get(i).doubleValue();

            boolean start_is_in_view = false;
            if (angle2 < angle1) {
                if (temp_start >= angle1 || temp_start <= angle2)
                    start_is_in_view = true;
            }
            else if (temp_start >= angle1 && temp_start <= angle2)
                start_is_in_view = true;


            boolean stop_is_in_view = false;
            if (angle2 < angle1) {
                if (temp_stop >= angle1 || temp_stop <= angle2)
                    stop_is_in_view = true;
            }
            else if (temp_stop >= angle1 && temp_stop <= angle2)
                stop_is_in_view = true;



            // Completely in range
            if (start_is_in_view == true && stop_is_in_view == true) {
                // No overlap!
                if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1)) {
                    temp_starts.add(temp_start);
                    temp_stops.add(temp_stop);
                    temp_frequencies.add(temp_frequency);
                }
                // An Overlap!
                else {
                    // Break it in two ranges

                    temp_starts.add(temp_start);
                    temp_stops.add(angle2);
                    temp_frequencies.add(temp_frequency);

                    temp_starts.add(angle1);
                    temp_stops.add(temp_stop);
                    temp_frequencies.add(temp_frequency);
                }
            }
            // Partially in range
            else if (start_is_in_view == true && stop_is_in_view == false) {
                temp_starts.add(temp_start);
                temp_stops.add(angle2);
                temp_frequencies.add(temp_frequency);
            }
            else if (start_is_in_view == false && stop_is_in_view == true) {
                temp_starts.add(angle1);
                temp_stops.add(temp_stop);
                temp_frequencies.add(temp_frequency);
            }
            // Not in view at all
            else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
            }
            // Have to assume they jumped the whole region
            else {
                temp_starts.add(angle1);
                temp_stops.add(angle2);
                temp_frequencies.add(temp_frequency);
            }
        }

        starts = temp_starts;
        stops = temp_stops;
        frequencies = temp_frequencies;

        // Now we can convert their values back to arrays
        VFDTable table = o.copy();
        
        double[] new_starts = new double[starts.size()];
        double[] new_stops = new double[starts.size()];
        double[] new_frequencies = new double[starts.size()];
        
        for(int i = 0; i < starts.size(); i++) {
            new_starts[i] = starts.get(i);
            new_stops[i] = stops.get(i);
            new_frequencies[i] = frequencies.get(i);
        }
    
        table.starts = new_starts;
        table.stops = new_stops;
        table.frequencies = new_frequencies;
        
        return table;
    }
    
    /**
     * Returns the keys "statusColor" and "irrigatedColor". assignStatus runs first so that status
     * and behind reflect the current data.
     */
    public HashMap<String, Integer> getStatusColor(boolean withAlpha) {
    	assignStatus();
    	
        ColorManager cm = new ColorManager(context);
        HashMap<String, Integer> colors = new HashMap<String, Integer>();
        
        int color = 0;
        int color2 = 0;
        int alpha = 0x99;
        
        // Missing data or a unit that is behind overrides the run status with the comm color.
        if (dataIsAvailable == true && behind == false) {
        	// Set the pivot color
            switch (this.status) {
              case ON:
              case FWD:
              case REV:
            	  boolean wet = false;
            	  boolean aux1 = false;
            	  // Pump-type units count as wet by pumpState and all others by pressure above 0.
            	  // Only pump units can show the aux1 variants.
            	  boolean pumpUnit = this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE 
            			  || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE
            			  || this.unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE;
            	  if (pumpUnit) {
            		  if (this.pumpState && behind == false) wet = true;
            	  } else {
            		  if (this.getPressure() > 0 && behind == false) wet = true;
            	  }
            	  
            	  if (pumpUnit && this.relay1.state == true) aux1 = true;
            	  
            	  // color2 is set only when running wet and stays 0 in every other case.
            	  if (wet) {
            		  if (aux1) {
  	            		color = cm.getRunWetAuxPivotColor();
  	            	  	color2 = cm.getRunWetAuxIrrigatedColor();
  	            	} else {
  	            		color = cm.getRunWetPivotColor();
  	            		color2 = cm.getRunWetIrrigatedColor();
  	            	}
            	  } else {
            		  if (aux1) {
            			color = cm.getRunDryAuxPivotColor();
            		  } else {
            			color = cm.getRunDryPivotColor();  
            		  }
            	  }
            	  alpha = 0x80;
                  break;

              case IDLE:
            	color = cm.getIdlePivotColor();
            	alpha = 0x99;
                break;

              case OFF:
              default:
            	  color = cm.getOffPivotColor();
            	  alpha = 0x80;
            	  break;
            }
        } else {
        	color = cm.getCommPivotColor();
        }
        
        // Alpha is 0x80 when running or off and 0x99 when idle or in the comm state. With alpha
        // applied, a color2 of 0 becomes black at that alpha.
        if (withAlpha == true) {
        	color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        	color2 = Color.argb(alpha, Color.red(color2), Color.green(color2), Color.blue(color2));
        }
        
        
        colors.put("statusColor", color);
        colors.put("irrigatedColor", color2);
        
        return colors;
    }
    
    public HashMap<String, Integer> getStatusColor(boolean withAlpha, double zoom) {
    	// Below the transparency zoom the colors keep their own alpha. A zoom of 0 is handled like
    	// a zoom above the threshold.
    	if ((zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (zoom != 0)) {
    		return getStatusColor(false);
    	} else {
    		return getStatusColor(withAlpha);
    	}
    }
    
    /**
     * The gradient runs from y 0 to radius and mirrors beyond it. No data gives flat grey, behind
     * is checked before power, and any power state other than on or idle is red.
     */
    public LinearGradient getStatusShader(float radius) {
    	RenraRenApplication mApplication = (RenraRenApplication)context.getApplicationContext();	
    	
        // we give default circles the status color
        if(dataIsAvailable == false) {
        	LinearGradient test;
        	if (context.getResources().getBoolean(R.bool.isTablet)) {
        		test = new LinearGradient(0, 0, 0, radius, 0xffE2E2E2,0xffE2E2E2, Shader.TileMode.MIRROR);
        	} else {
        		test = new LinearGradient(0, 0, 0, radius, 0xffE2E2E2,0xffE2E2E2, Shader.TileMode.MIRROR);
        	}
        	return test;
        }
        // Force circle to be backlit if it is behind
        else if(behind == true) {
        	return new LinearGradient(0, 0, 0, radius, 0xff262626,0xffA6A6A6, Shader.TileMode.MIRROR);
        }
        // Otherwise we'll just make it the normal color
        else {
	        if(power == RenraRenApplication.powerStatus.POWER_ON) {
	        	return new LinearGradient(0, 0, 0, radius, 0xff00CC00,0xff006600, Shader.TileMode.MIRROR);
	        }
	        else if(power == RenraRenApplication.powerStatus.POWER_IDLE) {
	        	return new LinearGradient(0, 0, 0, radius, 0xffEEEEEE,0xffCCCCCC, Shader.TileMode.MIRROR);
	        }
	        else {
	        	return new LinearGradient(0, 0, 0, radius, 0xffFF0000,0xffCC0000, Shader.TileMode.MIRROR);
	        }
	        
        }
    }
    
    public int getColorForSpeedValue(double current_value, double min_value, double max_value, boolean reverseColors) {
    	 
    	// Lets interpret the color values
        current_value = Math.min(max_value, Math.max(min_value, current_value));
        // Lets just reverse the colors for the tabs
        if (reverseColors) {
            current_value = max_value + min_value - current_value;
        }
        
        double red = 1.0;
        double blue = 0.0;
        double green = 1.0;
        
        // 75% - 100%, transform green from 0.5 to 0
        if (current_value >= (min_value + 3 * (max_value - min_value) * 0.25)) {
    		green = 0.5 * (1 - ((current_value - (min_value + 3 * (max_value - min_value) * 0.25)) / ((max_value) - (min_value + 3 * (max_value - min_value) * 0.25) ) ) ); 
        }
        // 50% - 75%, transform green from 1 to 0.5
        else if (current_value >= (min_value + 2 * (max_value - min_value) * 0.25)) {
        	green = 0.5 + 0.5 * (1 - ((current_value - (min_value + 2 * (max_value - min_value) * 0.25)) / ((min_value + 3 * (max_value - min_value) * 0.25) - (min_value + 2 * (max_value - min_value) * 0.25) ) ));
        }
        // 25% - 50%, transform red from 0 to 1
        else if (current_value >= (min_value + 1 * (max_value - min_value) * 0.25)) {
        	red = (current_value - (min_value + 1 * (max_value - min_value) * 0.25)) / ((min_value + 2 * (max_value - min_value) * 0.25) - (min_value + 1 * (max_value - min_value) * 0.25) );
        }
        // 0% - 25%, blue with green from 0 to 1
        else {
        	red = 0.0;
        	blue = 1.0;
        	green = 0.0 + 1.0 * ((current_value - (min_value + 0 * (max_value - min_value) * 0.25)) / ((min_value + 1 * (max_value - min_value) * 0.25) - (min_value + 0 * (max_value - min_value) * 0.25) ) );
        }
        
        // Alpha is always 127. When min equals max every value falls in the top band, 0/0 gives
        // NaN, and the cast turns it into green 0, so the result is red.
        return Color.argb(127, (int)(red * 255), (int)(green * 255), (int)(blue * 255));
    }
    
    

    public int getColorForEndgunType(RenraRenApplication.pivotTableType table_type, double zoom) {
    	// Below the transparency zoom the endgun color is fully opaque, otherwise 0x7f. A zoom of
    	// 0 gets 0x7f.
    	if ((zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (zoom != 0)) {
    		return getColorForEndgunType(table_type, 0xff);
    	} else {
    		return getColorForEndgunType(table_type, 0x7f);
    	}
    }
    
	/**
	 * The given alpha replaces the color's own. Unlisted table types fall back to the first endgun
	 * color.
	 */
	public int getColorForEndgunType(RenraRenApplication.pivotTableType table_type, int alpha) {
		ColorManager cm = new ColorManager(context);
		switch (table_type) {
		case PIVOT_TABLE_ENDGUN: {
			int color = cm.getEg1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_2: {
			int color = cm.getEg2PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_3: {
			int color = cm.getEg3PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_4: {
			int color = cm.getEg4PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_AUX_RELAY_1: {
			int color = cm.getAux1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_AUX_RELAY_2: {
			int color = cm.getAux2PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		default: {
			int color = cm.getEg1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		}
	}
	
	public double calculateTimeBetweenAngles(double startAngle, double endAngle) {
		
		// While idle, the last direction of travel is used so that a time can still be estimated.
		RenraRenApplication.directionStatus tempDir = dir;
		if(dir == RenraRenApplication.directionStatus.DIRECTION_IDLE) {
			tempDir = lastDir;
		}
		
		return calculateTimeBetweenAngles(startAngle, endAngle, tempDir);
	}
	

    /**
     * Returns 0 unless the pivot is a circle and a stop angle is enabled. Works in 0.1° steps,
     * each worth 1/3600 of the circle.
     */
    private double calculateTimeBetweenAnglesForPrecisionLink(double startAngle, double stopAngle, RenraRenApplication.directionStatus direction, double ipm, double wheelTrack, double maxSpeed) 
    {
    	boolean stopAtAngleActive=stopAngleEnabled;
		double totalTime = 0;
    	boolean VRIActive = hasSpeedControl && (activeSpeedTable != 4);
    	
    	if (lateral == RenraRenApplication.lateralType.CIRCLE)
    	{
            // This is the circumference at the wheel track. A track of 1000 gives about 6283.2, or
            // 75398.2 after the ×12.
            double Length = Math.PI * 2 * wheelTrack;
            double Length_inches = Length * 12;
            // This is the time to cross one 0.1° step at maxSpeed: 75398.2 / maxSpeed / 3600.
            double TimeDegree = Length_inches / maxSpeed / 3600; //Time per angle step
    	
            HashMap<Double, Double> speedList = new HashMap<Double, Double>();
            
            SpeedTable table = getCurrentSpeedTableForDirection(direction);
            
            boolean needToLoadConstantSpeed = !VRIActive; 
            
            if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
            	needToLoadConstantSpeed = true;
            
            if (!needToLoadConstantSpeed)  //Need to create a whole table of the speed at each angle
            {
               	if (table != null) //Otherwise we have no info
            	{
                	//Note:  Arrays are from 0 to 359 inclusive!
              		for (double i=0; i<360; i=i+.1)
            		{
            			// Keys are rounded to one decimal because adding 0.1 to a double drifts
            			// (0.1 ten times is not exactly 1.0). The lookups below round the same way
            			// so their keys match.
            			speedList.put(Math.round(i*10)/10.0, 1.0);
            		}
            		
            		for (int i = 0; i < table.numEntries; i++)
            		{
            			double start_angle = table.starts[i];
            			double stop_angle = table.stops[i];
            			double speed_value = table.speeds[i];
            			
            			if (speed_value == 0)
            				continue;
            			
            			start_angle = Math.round(start_angle*10)/10.0;
            			stop_angle = Math.round(stop_angle*10)/10.0;
            			
            			if (stop_angle == 359)
                			stop_angle = 360.0;
            			
            			if (start_angle == 0 && stop_angle == 0)
            				continue;
            			
            			if (speed_value == 0)
            				speed_value = 100;

            			if (start_angle<=stop_angle)
            			{
            				for (double j=start_angle; j<stop_angle; j=j+.1) 
                			{   
                				// A table speed of 50 is stored as 0.5, so that step takes twice
                				// as long.
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}    
            			}
            			else
            			{
            				for (double j=start_angle; j<360; j=j+.1) 
                			{   
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}
            				for (double j=0; j<stop_angle; j=j+.1) 
                			{   
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}
            			}
            		}  

                	if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
                    {
                		if (stopAtAngleActive)
                		{
                			if (startAngle < stopAngle)
                			{
                    			for (double j=startAngle; j<stopAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       // Dividing by the fraction stretches the step time: at 0.5
                                       // each step costs 2 × TimeDegree.
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                			}
                			else
                			{
                    			for (double j=startAngle; Math.round(j*10)/10.0<360; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != null && speedList.get(startRounded) != 0.0) 
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    			for (double j=0; Math.round(j*10)/10.0<stopAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != null && speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}                    				
                    			}
                			}
                		}
                    }
                    else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
                    {
                		if (stopAtAngleActive)
                		{
                    		if (stopAngle < startAngle)
                    		{
                    			for (double j=stopAngle; j<startAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    		}
                    		else
                    		{
                    			for (double j=stopAngle; j<360; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}

                    			for (double j=0; j<startAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    		}
                		}
                    }
            	}
            }
            else //Going to assume max speed and figure out distance and angles in between
            {
            	if (stopAtAngleActive)
            	{
            	    double distance = 0;
            	    double angleDif = 0;
            		
            		if (direction==RenraRenApplication.directionStatus.DIRECTION_FORWARD)
            		{
            			// Forward from 350 to 10 is (360-350)+10 = 20°.
            			if (startAngle>=stopAngle)
            				angleDif=(360-startAngle)+stopAngle;
            			else
                			angleDif=stopAngle-startAngle;
            		}
            		else if (direction==RenraRenApplication.directionStatus.DIRECTION_REVERSE)
            		{
            			if (startAngle>=stopAngle)
            				angleDif=startAngle-stopAngle;
            			else
            				angleDif=(360-stopAngle)+startAngle;
            		}

                  // The constant-speed case assumes 100% speed and uses ipm instead of the table.
                  distance = Length_inches*(angleDif/360); //Distance traveled at 100% speed between angles

                  totalTime = (int)Math.round((distance/ipm));
            	}
            }

            // The result is rounded to whole units before it is returned.
            totalTime = (int)Math.round(totalTime);
    	}
    	
        return totalTime;
    }
	
	/* When calculating time between angles, have to consider current speeds and at what angle the speed changes from one setting to another */
	public double calculateTimeBetweenAngles(double start, double stop, RenraRenApplication.directionStatus direction) 
	{
		// The direction argument matters only here. The travel direction used below comes from
		// dir, or from lastDir while idle.
		if (direction == RenraRenApplication.directionStatus.DIRECTION_IDLE && lastDir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			return 0;
		
		RenraRenApplication.directionStatus actualDirection;
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			actualDirection = lastDir;
		else
			actualDirection = dir;

		// PrecisionLink computes time from its wheel track and speeds. Its result is multiplied by
		// 60 here.
		if(unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) //Precision link has its own calculation
		{
			PrecisionLink pl = (PrecisionLink)this;
			return calculateTimeBetweenAnglesForPrecisionLink(start, stop, actualDirection, pl.ipm, pl.lastWheelTrack, pl.maxSpeed)*60.0;
		}
		
        HashMap<Double, Double> speedList = new HashMap<Double, Double>();
        
        double startAngle = Math.max(Math.min(start, 360), 0);
        
        double stopAngle = Math.max(Math.min(stop, 360), 0);
 
		if (fullHr == 0 && fullMin == 0)
			return 0;
		
		// With fullHr=2 and fullMin=30 this is 2.5, and each 0.1° step run at 100% speed adds 2.5 s
		// to the sum below. A slower zone scales that step by 100/speed, so 50% adds 5.0.
		double timeOfRotationInHours = ((fullHr*60*60)+(fullMin*60.0))/60.0/60.0; //Also the seconds per tenth of a degree at full speed
		
		startAngle = Math.round(startAngle * 10) / 10.0d;
		stopAngle = Math.round(stopAngle * 10) / 10.0d;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStop = new ArrayList(); //all angles before the stop, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStart = new ArrayList(); //all angles after the start, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		
		// In reverse the pivot runs from start down to stop, so the span covered is [stop, start).
		// For example, reverse from 10 to 350 covers [350,360) and [0,10), which is 20°.
		if (actualDirection == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
	        // Reverse from 0 to 360 is kept as one full-circle range instead of being split.
	        if (startAngle == 0 && stopAngle == 360)
			{
	        	expandedAnglesStart.add(startAngle);
	        	expandedAnglesStop.add(stopAngle);
			}
			else if (stopAngle >= startAngle)
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(startAngle);
			}
			else
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(startAngle);
			}
		}
		else
		{
			// Going forward, a start at or past the stop wraps through 360. Equal angles count as
			// a full circle: 90 to 90 gives [90,360) and [0,90).
			if (startAngle >= stopAngle)
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(stopAngle);
			}	
			else
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(stopAngle);
			}
		}
		
		SpeedTable table = getCurrentSpeedTableForDirection(actualDirection);
		
		// Speed table 4, no speed control and zone VRI tables all fall back to one constant speed
		// at every angle.
		boolean needToLoadConstantSpeed = !(hasSpeedControl && (activeSpeedTable != 4));
        
        if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
        	needToLoadConstantSpeed = true;
        
        if (!needToLoadConstantSpeed) //Need to create a whole table of the speed at each angle
        {
           	if (table != null) //Otherwise we have no info
        	{
            	//Note:  Arrays are from 0 to 359 inclusive!
          		for (double i=0; i<360; i=i+.1)
        		{
        			speedList.put(Math.round(i*10)/10.0, timeOfRotationInHours);
        		}
        		
        		// Later entries overwrite earlier ones wherever their ranges overlap.
        		for (int i = 0; i < table.numEntries; i++)
        		{
        			double start_angle = table.starts[i];
        			double stop_angle = table.stops[i];
        			double speed_value = table.speeds[i];
        			
        			// 359 is read as 360 so the last degree of the circle is filled.
        			if (stop_angle == 359)
            			stop_angle = 360;
        			
        			start_angle = Math.round(start_angle*10.0)/10.0;
        			stop_angle = Math.round(stop_angle*10.0)/10.0;
        			
        			// Zero-speed entries and 0–0 entries leave the default full-speed value in
        			// place.
        			if (speed_value == 0)
        				continue;
        			
        			if (start_angle == 0 && stop_angle == 0)
        				continue;
        			
        			if (stop_angle>start_angle)
        			{
            			for (double j=start_angle; Math.round(j*10)/10.0<stop_angle; j=j+.1) //Fills from start_angle up to stop_angle
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
        			}
        			else
        			{
            			// A table entry whose start is past its stop wraps through 360.
            			for (double j=start_angle; j<360; j=j+.1)
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
            			for (double j=0; j<stop_angle; j=j+.1)
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
        			}
        		} 
        	}
        }
        else
        {
        	// A zero or negative speed would divide by zero, so no time is given.
        	if (pivotSpeed <= 0)
        		return 0;
        	
      		for (double i=0; i<360; i=i+.1)
    		{
    			speedList.put(Math.round(i*10)/10.0, timeOfRotationInHours*100/pivotSpeed);
    		}
        }
        
		double secondsBetweenAngles = 0;

		for (int i=0; i<expandedAnglesStart.size(); i++)
		{
			double start_angle = expandedAnglesStart.get(i);
			double stop_angle = expandedAnglesStop.get(i);
			
			// The loop test uses the rounded angle, so drift in j cannot add or drop a step at the
			// end of a range.
			for (double j=start_angle; Math.round(j*10)/10.0<stop_angle; j=j+.1)
			{			
				// Lookups use the same one-decimal rounding as the fill loops, so drifted values
				// of j still find their slot.
				double truncated_angle = (Math.round(j*10)/10.0); //Round to one decimal

    			// Without a table and without constant speed the map stays empty, and the sum
    			// stays 0.
    			if (speedList.get(truncated_angle) != null)
    				secondsBetweenAngles += speedList.get(truncated_angle);
			}	
		}

		return secondsBetweenAngles; //Sum is in seconds
	}
	
	/**
	 * This is the half-degree variant. It uses 720 slots and returns seconds.
	 */
	public double calculateTimeBetweenAngles1(double start, double stop, RenraRenApplication.directionStatus direction) 
	{
		RenraRenApplication.directionStatus actualDirection;
		if (dir==RenraRenApplication.directionStatus.DIRECTION_IDLE)
			actualDirection = lastDir;
		else
			actualDirection = dir;
        
        double startAngle = Math.max(Math.min(start, 360), 0);
        
		double stopAngle = Math.max(Math.min(stop, 360), 0);
		
		if (fullHr == 0 && fullMin == 0)
			return 0;
		
		double secondsPerRotation = (fullHr*60*60)+(fullMin*60); //The time for the pivot to make the whole rotation
		// A 2 h 30 min rotation is 9000 s, which gives 12.5 s per half degree.
		double secondsPerHalfDegree = secondsPerRotation/720;

		double secondsBetweenAngles = 0;
		
		// Angles snap to the nearest half degree, so 10.3 becomes 10.5 and 10.2 becomes 10.0.
		startAngle = Math.round(startAngle * 2) / 2.0d;
		stopAngle = Math.round(stopAngle * 2) / 2.0d;
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStop = new ArrayList(); //all angles before the stop, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStart = new ArrayList(); //all angles after the start, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		
		if (actualDirection==RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
	        if (startAngle == 0 && stopAngle == 360)
			{
	        	expandedAnglesStart.add(startAngle);
	        	expandedAnglesStop.add(stopAngle);
			}
			else if (stopAngle>=startAngle)
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(startAngle);
			}
			else
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(startAngle);
			}
		}
		else
		{
			if (startAngle>=stopAngle)
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(stopAngle);
			}
			else
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(stopAngle);
			}
		}
		
		SpeedTable table = getCurrentSpeedTableForDirection(actualDirection);
		
		// Constant speed applies unless speed control is on, the table is not 4, 6 or 7, and the
		// unit is not a PrecisionLink without VRIFlag.
		boolean needToLoadConstantSpeed = 	!(hasSpeedControl && activeSpeedTable != 4 && activeSpeedTable != 6 && activeSpeedTable != 7 && (unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE || ((PrecisionLink)(this)).VRIFlag));

		if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
        	needToLoadConstantSpeed = true;
        
        if (needToLoadConstantSpeed)  //Same speed at every angle
        {
        	if (pivotSpeed<=0)
        	{
        		return 0;
        	}
        	for (int i=0; i<expandedAnglesStart.size(); i++)
        	{
    			double start_angle = expandedAnglesStart.get(i);
    			double stop_angle = expandedAnglesStop.get(i);	
    			
    			// 90° at 50% with a 9000 s rotation gives 0.25 × 18000 = 4500 s.
    			secondsBetweenAngles += ((stop_angle-start_angle)/360)*(secondsPerRotation/(pivotSpeed/100));
        	}
        }
        else //Need to create a whole table of the speed at each angle
        {
           	if (table != null) //Otherwise we have no info
        	{
            	ArrayList<Double> speedsForAngle = new ArrayList<Double>();
            	
            	//Note:  Arrays are from 0 to 719 inclusive!
            	for (int j=0; j<720; j++)
            	{
            		speedsForAngle.add(secondsPerHalfDegree);
            	}

        		for (int i = 0; i < table.numEntries; i++)
        		{
        			double start_angle = table.starts[i];
        			double stop_angle = table.stops[i];
        			double speed_value = table.speeds[i];
        			
        			start_angle = Math.round(start_angle * 2) / 2.0d;
        			stop_angle = Math.round(stop_angle * 2) / 2.0d;

        			if (speed_value == 0)
        				continue;
        			
        			if (start_angle == 0 && stop_angle == 0)
        				continue;

        			if (stop_angle>start_angle)
        			{
    					// Slot j covers angles [j/2, j/2 + 0.5), so 10.5° maps to slot 21.
    					for (int j=(int)(2*start_angle); j<(int)(2*stop_angle); j++)
    					{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				// A 50% zone doubles the slot time: 12.5 / 0.5 = 25 s.
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
    					}
        			}
        			else
        			{
        				for (int j=(int)(2*start_angle); j<720; j++)
        				{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
        				}
        				
    					for (int j=0; j<(int)(2*stop_angle); j++)
    					{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
    					}
        			}
        		} 
        		
            	for (int i=0; i<expandedAnglesStart.size(); i++)
    			{
        			double start_angle = expandedAnglesStart.get(i);
        			double stop_angle = expandedAnglesStop.get(i);	
        			
					// A stop of 360 ends at slot 719, so the index stays within the list.
					for (int j=(int)(2*start_angle); j<(int)(2*stop_angle); j++)
					{
            			secondsBetweenAngles += speedsForAngle.get(j);
					} 					
    			}			
        	}
        }

		return secondsBetweenAngles;
	}
	
	public String getTimeBetweenAnglesString(double start, double stop, RenraRenApplication.directionStatus direction)
	{
		return getTimeToSISString(calculateTimeBetweenAngles(start,stop,direction)); //Can input angles within the range, then hours and minutes are calculated
	}
	
	private String getTimeToSISString(double seconds)
	{
   	 	// NaN, zero and negative times all show dashes in place of numbers.
   	 	if(!Double.isNaN(seconds) && seconds>0)
   	 	{
	    	// 5400 s gives 1 h 30 min. Any leftover seconds are dropped, not rounded.
	    	double hours = Math.floor(seconds/60/60);
	    	double minutes = Math.floor((seconds-(hours*60*60))/60);

	    	if (minutes == 60)
	    	{
	    		minutes = 0;
	    		hours = hours+1;
	    	}
	    	
	        // This pattern adds grouping separators for large hour counts, such as 1,234.
	        DecimalFormat formatter = new DecimalFormat("#,##0");
	        
	        return formatter.format(hours)+" "+context.getString(R.string.hour_abbreviation)+" "+formatter.format(minutes)+" "+ context.getString(R.string.minute_abbreviation);
   	 	}
   	 	else
   	 	{
   		 	return "-- "+context.getString(R.string.hour_abbreviation)+" -- "+ context.getString(R.string.minute_abbreviation);
   	 	}
	}
	
	/**
	 * Returns 0 when no PC_STOP_NOW command is pending. A time already past gives 0 or a negative
	 * count.
	 */
	public int getMinutesUntilNextStopCommand()
	{
		Date nextStopCommandExecution=null;
		
		// Keeps the earliest next run among all stop commands.
		for (int i=0;i<timedCommands.size();i++)
		{
			if (timedCommands.get(i).type == RenraRenApplication.pendingCommandType.PC_STOP_NOW)
			{
				if (nextStopCommandExecution==null)
					nextStopCommandExecution = getNextExecutionTimeForCommand(timedCommands.get(i));
				else if (getNextExecutionTimeForCommand(timedCommands.get(i)).before(nextStopCommandExecution))
					nextStopCommandExecution = getNextExecutionTimeForCommand(timedCommands.get(i));
			}
		}
		
		if (nextStopCommandExecution==null)
			return 0;
		
	    Date d = new Date();

	    long timeRemaining = nextStopCommandExecution.getTime() - (d.getTime());

	    // toMinutes truncates, so 150000 ms gives 2, not 2.5.
	    return (int) TimeUnit.MILLISECONDS.toMinutes(timeRemaining); //Minutes until the next stop command
	}

	public int getMinutesUntilSIS()
	{
		// 0 stands for "no estimate": no stop angle, a stop angle of -1, or no usable current
		// angle.
		if (!stopAngleEnabled || stopAtAngle == -1 || !hasValidPivotAngle()) 
			return 0;
		
		return (int)(calculateTimeBetweenAngles(this.pivotAngle, stopAtAngle)/60); 
	}

	public boolean isMoving()
	{
		// A unit flagged behind is never reported as moving, even if its status is ON, FWD or REV.
		return (((status == RenraRenApplication.pivotStatus.ON) || (status == RenraRenApplication.pivotStatus.FWD) || (status == RenraRenApplication.pivotStatus.REV)) && !behind);
	}

	public RenraRenApplication.directionStatus getDirectionForDisplay()
	{
		// Idle and unknown both fall back to the last known direction, so the display keeps an
		// arrow.
		if (dir != RenraRenApplication.directionStatus.DIRECTION_IDLE && dir != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
			return dir;
		else
			return lastDir;
	}
	
	@Override
	public String getStatusLabelString()
	{
 		String distanceUnits = "";
 		
 		// Circle pivots show their angle. Other lateral types show distance in whole units.
 		if (lateral == RenraRenApplication.lateralType.CIRCLE)
 		{
 			return getPivotAngleString();
 		}
 		else //Linear
 		{
 			double distance = getCurrDistance();
 			distanceUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(context);
 			DecimalFormat twoPlace = new DecimalFormat("#,##0");
 			
 			// Only the unit label changes to meters. The distance is formatted as returned.
 			if (shouldDisplayMetricUnits())
 			{ 	
 				distanceUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context); 
 			}

 			return twoPlace.format(distance)+" "+distanceUnits;
 		}
	}
	
	public String getSpeedString()
	{
		DecimalFormat formatter = new DecimalFormat("#,##0");
		String speed = formatter.format(pivotSpeed)+"%";
		
		return speed;
	}
	
	public String getRateString()
	{
		if (isCalculatingRate)
			return context.getString(R.string.calculating_message);
		
		String rateUnits = "\"";
		
		if (shouldDisplayMetricUnits())
		{
			rateUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
		}
		
		DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat twoDecimalFormatter = new DecimalFormat("#,##0.00");

		// Precision drops as the value grows: 123.4 shows as "123", 12.34 as "12.3", and 1.234 as
		// "1.23". Negative values get two decimals.
		if (getAcreInches()>=100)
			return wholeNumberFormatter.format(getAcreInches())+rateUnits;
		if (getAcreInches()>=10)
			return oneDecimalFormatter.format(getAcreInches())+rateUnits;
		else
			return twoDecimalFormatter.format(getAcreInches())+rateUnits;
	}
	
	public String getPressureString()
    {
    	return getPressureString(getPressure());
    }
	
	public String getDeviceCardPressureString(double rawPressure)
    {
    	return getPressureString(getDeviceCardPressure(rawPressure));
    }

	@Override
	public String getPressureString(double pressure) {

		DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");
		String pressureString = wholeNumberFormatter.format(pressure);
		
    	// Whole numbers show no decimal (40 shows as "40"), and fractional values show one (40.25
    	// shows as "40.3").
    	if (Math.round(pressure)!=pressure)
    	{
    		pressureString =  oneDecimalFormatter.format(pressure);
    	}
    	
 		String pressureUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(context);
 		
 		// Metric always shows one decimal. The value is formatted as passed, and only the label
 		// changes to bar.
 		if (shouldDisplayMetricUnits())
 		{
 			pressureString = oneDecimalFormatter.format(pressure);
 			pressureUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(context); 
 		}

		return pressureString + pressureUnits;
	}
	
	public String getPivotAngleString()
	{
        DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");

		// Any recorded angle error hides the angle, whatever pivotAngle holds.
		if (errorAngle != -1)
    	{
			return "N/A";
		}

	 	switch(unitType)
	 	{
	 	// These unit types report tenths of a degree, so they show one decimal. All others are
	 	// rounded to whole degrees.
	 	case FIELD_COMMANDER_UNIT_TYPE:
	 	case COMMANDER_VP_UNIT_TYPE:
         case ICON_LINK_UNIT_TYPE:
		 	return oneDecimalFormatter.format(pivotAngle)+ " \u00b0";
	 	default:;
	 		return wholeNumberFormatter.format(pivotAngle)+ " \u00b0";
	 	}
	}
	
	public boolean hasValidPivotAngle() {
		
		// -1 marks "no angle". Any negative value or recorded error makes the angle invalid.
		boolean hasPivotAngle = (pivotAngle >= 0 && errorAngle == -1);
		
		// Only circles cap the angle at 360. Other lateral types have no upper bound here.
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
			return hasPivotAngle && (pivotAngle <= 360);
		else
			return hasPivotAngle;
	}

/**
 * This is the base for pivot units that hold speed, endgun, program, VFD and aux tables, and it
 * resolves which table is currently active. Selections are kept as table index values and matched
 * against each table's index field, not its array position.
 */

    // control table getters
    public SpeedTable getCurrentSpeedTable () {
        // if this is a pivot point, then we can have multiple speed tables, but only one can be active
        int i;
        SpeedTable st;
        SpeedTable returnValue = null;

        if(hasSpeedControl && speedTables != null)
        {
            for(i = 0; i < speedTables.length; i++)
            {
                st = speedTables[i];
                // The loop matches on each table's own index field, never on its position in the
                // array. Auxiliary tables are skipped even when their index equals the selection.
                // Because the checks below run for each element in turn, an index-6 table placed
                // before an index-7 table is returned for a selection of 7 before the exact match
                // is reached.
                if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == activeSpeedTable) {
                    returnValue = st;
                    break;
                }
                else
                {
                    // if no VRIgrid or VRIis, check for max flat rate numbers as the actual
                    // table index from the cployee will vary from what the index of the table
                    // in the array of tables is, ie. Forward flat rate max number is 6 and
                    // Reverse flat rate max number is 8 while their array index when pushed into
                    // the list above may be off as their max index is dependant on the number
                    // of tables you have in the controller, some may just have 2 or 3 tables.
                    if(!hasVRIis && !hasVRIisGrid && ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == 6 && activeSpeedTable == 7))
                    {
                        returnValue = st;
                        break;
                    }
                    if(!hasVRIis && !hasVRIisGrid && ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == 8 && activeSpeedTable == 9))
                    {
                        returnValue = st;
                        break;
                    }
                }
            }

            if (returnValue == null) {
                // If nothing matches, the first array slot is the default. An empty speedTables
                // throws ArrayIndexOutOfBoundsException here.
                returnValue = speedTables[0];

            }
        }
        else
        {
            // Each call builds a new table that is not stored in speedTables, so changes made to
            // it are not kept on this unit.
            returnValue = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public SpeedTable getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus direction) {
        // if this is a pivot point, then we can have multiple speed tables, but only one can be active
        int i;
        SpeedTable st;
        SpeedTable returnValue = null;

        if(hasSpeedControl && speedTables != null)
        {
            // With a VRI grid and no flat rate selected, the direction is ignored and
            // activeSpeedTable decides the table.
            if(hasVRIisGrid && !isFlatRateSelected())
            {
                returnValue = this.getCurrentSpeedTable();
            }
            else
            {
                if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    for(i = 0; i < speedTables.length; i++) {
                        st = speedTables[i];
                        // Forward accepts every non-auxiliary table not tagged reverse, so tables
                        // without a direction qualify as well. Matching is on activeFwdSpeedTable.
                        if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && ((st.direction != RenraRenApplication.directionStatus.DIRECTION_REVERSE))) {
                            if (st.index == activeFwdSpeedTable) {
                                returnValue = st;
                                break;
                            } else {
                                // check for max flat rate numbers as the actual
                                // table index from the cployee will vary from what the index of the table
                                // in the array of tables is, ie. Forward flat rate max number is 6 and
                                // Reverse flat rate max number is 8 while their array index when pushed into
                                // the list above may be off as their max index is dependant on the number
                                // of tables you have in the controller, some may just have 2 or 3 tables.
                                if (st.index == 6 && activeFwdSpeedTable == 7) {
                                    returnValue = st;
                                    break;
                                }
                            }
                        }
                    }

                    if (returnValue == null) {
                        // no matching table found, so use the current active (this may fail though if currently idle)
                        // TODO: is this the best thing to do if the table lookup fails?
                        returnValue = this.getCurrentSpeedTable();
                    }
                }
                else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    for(i = 0; i < speedTables.length; i++) {
                        st = speedTables[i];
                        // Reverse accepts every non-auxiliary table not tagged forward. Matching
                        // is on activeRevSpeedTable, and a selection of 9 aliases the table
                        // indexed 8.
                        if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && ((st.direction != RenraRenApplication.directionStatus.DIRECTION_FORWARD))) {
                            if (st.index == activeRevSpeedTable) {
                                returnValue = st;
                                break;
                            } else {
                                // check for max flat rate numbers as the actual
                                // table index from the cployee will vary from what the index of the table
                                // in the array of tables is, ie. Forward flat rate max number is 6 and
                                // Reverse flat rate max number is 8 while their array index when pushed into
                                // the list above may be off as their max index is dependant on the number
                                // of tables you have in the controller, some may just have 2 or 3 tables.
                                if (st.index == 8 && activeRevSpeedTable == 9) {
                                    returnValue = st;
                                    break;
                                }
                            }
                        }
                    }

                    if (returnValue == null) {
                        // no matching table found, so use the current active (this may fail though if currently idle)
                        // TODO: is this the best thing to do if the table lookup fails?
                        returnValue = this.getCurrentSpeedTable();
                    }
                }
                else {
                    returnValue = this.getCurrentSpeedTable();  // no direction (e.g. idle), use the current active table
                }
            }
        }
        else
        {
            returnValue = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgunTable () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgunControl && endgunTables != null)
        {
            for(i = 0; i < endgunTables.length; i++)
            {
                endgunTable = endgunTables[i];
                if (endgunTable.index == activeEndgunTable) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                // As with the speed tables, the first slot is the default on a miss, and an empty
                // array throws here.
                returnValue = endgunTables[0];
            }
        }
        else
        {
            // Each call builds a new table that is not stored in endgunTables, so changes made to
            // it are not kept on this unit.
            returnValue = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public Program getCurrentProgram () {
        int i;
        Program program;
        Program returnValue = null;

        if (programs != null) {
            for(i = 0; i < programs.length; i++)
            {
                program = programs[i];

                // Unlike the other getters, a miss here has no fallback. With a non-null programs
                // array and no index equal to activeProgram, the result is null. No has-control
                // flag is checked either.
                if (program.index == activeProgram) {
                    returnValue = program;
                    break;
                }
            }
        } else {
            // this isn't a Fieldcommander - for compliance
            returnValue = new Program(context, RenraRenApplication.FIELD_COMMANDER_PROGRAM_STEPS_SIZE, 1);
        }

        return returnValue;
    }


    public EndgunTable getCurrentEndgun2Table() {
        int i;
        EndgunTable endgun2Table;
        EndgunTable returnValue = null;

        if(hasEndgun2Control && endgun2Tables != null)
        {
            for(i = 0; i < endgun2Tables.length; i++)
            {
                endgun2Table = endgun2Tables[i];
                if (endgun2Table.index == activeEndgun2Table) {
                    returnValue = endgun2Table;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun2Tables[0];
            }
        }
        else
        {
            returnValue = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgun3Table () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgun3Control && endgun3Tables != null)
        {
            for(i = 0; i < endgun3Tables.length; i++)
            {
                endgunTable = endgun3Tables[i];
                if (endgunTable.index == activeEndgun3Table) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun3Tables[0];
            }
        }
        else
        {
            // Endgun 3 and 4 placeholders use the Commander VP table size, while endgun 1 and 2
            // use the Field Commander size.
            returnValue = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgun4Table () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgun4Control && endgun4Tables != null)
        {
            for(i = 0; i < endgun4Tables.length; i++)
            {
                endgunTable = endgun4Tables[i];
                if (endgunTable.index == activeEndgun4Table) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun4Tables[0];
            }
        }
        else
        {
            returnValue = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public VFDTable getCurrentVFDTable (String serial) {
        VFDTable currentVfd = null;

        int currentVFDTableIndex = 1; // set to default in current VFD table
        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(serial))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(serial);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");
                    if(vfdDict.containsKey("activeVFDTable"))
                    {
                        // The stored value must be an Integer. Any other type throws
                        // ClassCastException, and a null value throws NullPointerException on
                        // unboxing. If the key is absent, the table with index 1 is looked for.
                        currentVFDTableIndex = (Integer)vfdDict.get("activeVFDTable");
                    }

                    if(vfdDict.containsKey("vfdTables"))
                    {
                        // This has a side effect: it overwrites this.vfdTables with the array held
                        // for the given crop link. If any key is missing, the method returns null
                        // and vfdTables is left as it was.
                        vfdTables = (VFDTable[])vfdDict.get("vfdTables");
                    }
                    else
                    {
                        return currentVfd;
                    }
                }
                else
                {
                    return currentVfd;
                }
            }
            else
            {
                return currentVfd;
            }
        }
        else
        {
            return currentVfd;
        }

        int i;
        VFDTable vfdTable;
        // There is no break, so if several tables share the index, the last one wins. If none
        // match, the result is null.
        for(i = 0; i < vfdTables.length; i++)
        {
            vfdTable = vfdTables[i];
            if (vfdTable.index == currentVFDTableIndex) {
                currentVfd = vfdTable;
            }
        }

        return currentVfd;
    }

    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType tableType) {
        // This passes a null serial, so VFD lookups through this overload only succeed if the
        // crop-link map holds an entry under null.
        return this.getCurrentTableOfType(tableType, null);
    }

    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType tableType, String serial) {
        PivotTable pivotTable;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
                // The directional lookup is driven by the dir field, so dir must be updated before
                // asking for the current table. By default it is idle, which falls through to
                // activeSpeedTable.
                if(hasDirectionalSpeedControl == true) {
                    pivotTable = this.getCurrentSpeedTableForDirection(this.dir);
                }
                else
                {
                    pivotTable = this.getCurrentSpeedTable();
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                pivotTable = this.getCurrentEndgunTable();
                break;
            case PIVOT_TABLE_ENDGUN_2:
                pivotTable = this.getCurrentEndgun2Table();
                break;
            case PIVOT_TABLE_ENDGUN_3:
                pivotTable = this.getCurrentEndgun3Table();
                break;
            case PIVOT_TABLE_ENDGUN_4:
                pivotTable = this.getCurrentEndgun4Table();
                break;
            case PIVOT_TABLE_AUXILIARY:
                // TODO: this may need to change for vri grid
                if(this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // This relies on every unit typed PRECISION_LINK being a PrecisionLink
                    // instance. Otherwise the cast throws ClassCastException.
                    PrecisionLink pl = (PrecisionLink) this;
                    pivotTable = pl.getCurrentAuxiliaryTable();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if(this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both the COMMANDER_VP and ICON_LINK unit types are cast to CommanderVP, so
                    // an IconLink unit has to be a CommanderVP instance.
                    CommanderVP vp = (CommanderVP) this;
                    pivotTable = vp.getCurrentAuxRelay1Table();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if(this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    CommanderVP vp = (CommanderVP) this;
                    pivotTable = vp.getCurrentAuxRelay2Table();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_VFD:
                // the serial for vfd tables is CropLink
                pivotTable = this.getCurrentVFDTable(serial);
                break;
            case PIVOT_TABLE_PROGRAMS:
                pivotTable = this.getCurrentProgram();
                break;
            default:
                pivotTable = null;
                break;
        }
        return pivotTable;
    }

    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType tableType, String name) {
        return this.getTableOfTypeByName(tableType, name, null);
    }
    /*
    CropLink needs to be passed in to use correct cropLinkTables for VFD Tables
     */
    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType tableType, String name, String cropLinkSerial) {
        PivotTable ec;
        PivotTable returnEC = null;
        int i;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
            // Auxiliary tables are kept in speedTables and told apart by their type, so they are
            // searched here together with the speed tables.
            case PIVOT_TABLE_AUXILIARY:
                if(speedTables != null) {
                    for(i = 0; i < speedTables.length; i++)
                    {
                        ec = speedTables[i];
                        // There is no break, so the last table with this name wins. A table whose
                        // name is null throws NullPointerException, while a null name argument
                        // matches nothing.
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                // Unlike the speed case, this branch has no null check. endgunTables (and likewise
                // the endgun2–4 and aux relay arrays below) must be non-null whenever this type is
                // requested.
                for(i = 0; i < endgunTables.length; i++)
                {
                    ec = endgunTables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                for(i = 0; i < endgun2Tables.length; i++)
                {
                    ec = endgun2Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                for(i = 0; i < endgun3Tables.length; i++)
                {
                    ec = endgun3Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                for(i = 0; i < endgun4Tables.length; i++)
                {
                    ec = endgun4Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    for(i = 0; i < vp.auxRelay1Tables.length; i++)
                    {
                        ec = vp.auxRelay1Tables[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    for(i = 0; i < vp.auxRelay2Tables.length; i++)
                    {
                        ec = vp.auxRelay2Tables[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_VFD:
                // TODO: CropLink is a member of VFD tables for serial number and must be in tables to be created properly.
                VFDTable[] vfdTablesForCropLink = this.getVFDTablesForCropLink(cropLinkSerial);
                if (vfdTablesForCropLink != null) {
                    for (i = 0; i < vfdTablesForCropLink.length; i++)
                    {
                        ec = vfdTablesForCropLink[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            default:
                returnEC = null;
        }

        return returnEC;
    }

    public PivotTable getTableOfTypeByIndex(RenraRenApplication.pivotTableType tableType, int index) {
        return this.getTableOfTypeByIndex(tableType, index, null);
    }

    /*
    CropLink needs to be passed in to use correct cropLinkTables for VFD Table
     */
    public PivotTable getTableOfTypeByIndex(RenraRenApplication.pivotTableType tableType, int index, String cropLinkSerial) {
        PivotTable ec;
        PivotTable returnEC = null;
        int i;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
            case PIVOT_TABLE_AUXILIARY:
                if(speedTables != null) {
                    for(i = 0; i < speedTables.length; i++)
                    {
                        ec = speedTables[i];
                        if (ec.index == index) {
                            // Speed lookups stop at the first index match, while every other type
                            // below keeps scanning and returns the last match.
                            returnEC = ec;
                            break;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                if(endgunTables != null)
                {
                    for(i = 0; i < endgunTables.length; i++)
                    {
                        ec = endgunTables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                if(endgun2Tables != null)
                {
                    for(i = 0; i < endgun2Tables.length; i++)
                    {
                        ec = endgun2Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if(endgun3Tables != null)
                {
                    for(i = 0; i < endgun3Tables.length; i++)
                    {
                        ec = endgun3Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if(endgun4Tables != null)
                {
                    for(i = 0; i < endgun4Tables.length; i++)
                    {
                        ec = endgun4Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    if (vp.auxRelay1Tables != null) {
                        for(i = 0; i < vp.auxRelay1Tables.length; i++)
                        {
                            ec = vp.auxRelay1Tables[i];
                            if (ec.index == index) {
                                returnEC = ec;
                            }
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    if (vp.auxRelay2Tables != null) {
                        for(i = 0; i < vp.auxRelay2Tables.length; i++)
                        {
                            ec = vp.auxRelay2Tables[i];
                            if (ec.index == index) {
                                returnEC = ec;
                            }
                        }
                    }
                }
                break;
            case PIVOT_TABLE_VFD:
                // TODO: CropLink Table is a a member of VFD tables for serial number and must be in tables to be created properly.
                VFDTable[] vfdTablesForCropLink = this.getVFDTablesForCropLink(cropLinkSerial);
                if (vfdTablesForCropLink != null) {
                    for (i = 0; i < vfdTablesForCropLink.length; i++) {
                        VFDTable vfdTable = vfdTablesForCropLink[i];
                        if (vfdTable.index == index) {
                            // Finding the table also changes it. Every table matching the index is
                            // stamped with this serial and marked as having fractional angles, so
                            // a null serial is written through as well.
                            vfdTable.cropLinkSerial = cropLinkSerial;
                            vfdTable.hasFractionalAngles = true;
                            returnEC = vfdTable;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_PROGRAMS:
                if (programs != null) {
                    for(i = 0; i < programs.length; i++)
                    {
                        ec = programs[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            default:
                returnEC = null;
        }

        return returnEC;
    }

    public SpeedTable getForwardFlatRateTable () {
        PivotTable flatRateTable;

        if(hasVRIisGrid) {
            // Flat-rate table indexes move with the VRI grid: with a grid they are 11 forward and
            // 13 reverse, without one they are 6 and 8. The result is null when no table has that
            // index.
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 11);
        }
        else
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
        }

        return (SpeedTable)flatRateTable;
    }

    public SpeedTable getReverseFlatRateTable () {
        PivotTable flatRateTable;

        if(hasVRIisGrid)
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 13);
        }
        else
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 8);
        }

        return (SpeedTable)flatRateTable;
    }

    public VFDTable[] getVFDTablesForCropLink (String cropLink) {
        VFDTable[] returnTables = null;

        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(cropLink))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(cropLink);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");

                    if(vfdDict.containsKey("vfdTables"))
                    {
                        returnTables = (VFDTable[])vfdDict.get("vfdTables");
                    }
                }
            }
        }

        return returnTables;
    }

    public void setVFDTablesForCropLink (VFDTable[] tables, String cropLink) {
        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(cropLink))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(cropLink);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");
                    // This only replaces tables under an existing crop link entry that already has
                    // a "vfd" map. It never creates either one, so for an unknown serial the call
                    // does nothing.
                    vfdDict.put("vfdTables", tables);
                }
            }
        }
    }

    /**
     *
     * @param tableType     - Speed, endgun, vfd, etc
     * @param cropLinkSerial - Only used when tableType is VFD, as there are possibly multiple
     *                       Speed tables for each CropLink.
     * @return the number of non-empty tables of the given type
     */
    public int getNumTablesOfType(RenraRenApplication.pivotTableType tableType, String cropLinkSerial) {
        int returnValue = 0;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
                if(this.isPivotPoint() || this.isFieldCommander() || this.isCommanderVP() || this.isPrecisionLink() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(speedTables);
                }
                break;
            case PIVOT_TABLE_ZONE_VRI:
                // Zone VRI tables are counted for every unit type with a separate counter, unlike
                // the plain speed types above.
                returnValue = getNonEmptyTablesZoneVRICount(speedTables);
                break;
            case PIVOT_TABLE_ENDGUN:
                if(this.isTrackerSP() == false) {
                    returnValue = getNonEmptyTablesCount(endgunTables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                if(this.isFieldCommander() || this.isCommanderVP() || this.isIconLink() || this.isPrecisionLink()) {
                    returnValue = getNonEmptyTablesCount(endgun2Tables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if(this.isCommanderVP() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(endgun3Tables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if(this.isCommanderVP() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(endgun4Tables);
                }
                break;
            case PIVOT_TABLE_AUXILIARY:
                if(this.isPrecisionLink()) {
                    // For a PrecisionLink this is always 2, without looking at any array.
                    returnValue = 2;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    returnValue = getNonEmptyTablesCount(vp.auxRelay1Tables);
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    returnValue = getNonEmptyTablesCount(vp.auxRelay2Tables);
                }
                break;
            case PIVOT_TABLE_VFD:
                // VFD tables are counted for any unit type, taken from the given crop link's
                // entry.
                VFDTable[] vfdTables = this.getVFDTablesForCropLink(cropLinkSerial);
                returnValue = getNonEmptyTablesCount(vfdTables);
                break;
            case PIVOT_TABLE_PROGRAMS:
                if(this.isFieldCommander()) {
                    returnValue = getNonEmptyTablesCount(programs);
                }
                break;
            default:
                returnValue = 0;
        }

        return returnValue;
    }

/**
 * Shared table bookkeeping for pivot units. The table arrays are matched by each table's own index
 * field, not by array position.
 */
	
	/**
	 * Returns the map size, not a table count: 2 when tableInfos is non-null, 0 when it is null
	 * (the map has just been cleared).
	 */
	private int getNonEmptyTablesCount(Object[] tableInfos) {
		if (values.size() > 0)
			values.clear();		
		ArrayList<Integer> listTypes = new ArrayList<Integer>();
		ArrayList<Integer> listZoneVRITypes = new ArrayList<Integer>();
		if (tableInfos != null) {
			for (int i = 0; i < tableInfos.length; ++i) {
				PivotTable table = (PivotTable) tableInfos[i];
				RenraRenApplication.pivotTableType tableInfo = table.type;
				if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)) {
					// An endgun or aux relay table at index 4 or 5 ends the whole scan, so tables
					// after it in the array are never examined.
					if (table.index == 4 || table.index == 5)
						break;
				}
				
				double[] starts = table.starts;
				double[] stops = table.stops;
				boolean table1Modified = false;
				boolean table2Modified = false;
				boolean table3Modified = false;
				if (starts != null) {
					for (double start : starts) {
						if (start != 0) {
							table1Modified = true;
							break;
						}
					}
				}
				
				if (stops != null) {
					for (double end : stops) {
						if (end != 0) {
							table2Modified = true;
							break;
						}
					}
				}
				
				if (table.programStepsList != null) {
					int programsSize = table.programStepsList.size();
					for (int j = 0; j < programsSize; ++j) {
						ProgramSteps programStep = table.programStepsList.get(j);
						if (programStep != null && programStep.conditional != 0) {
							table3Modified = true;
							break;
						}
					}
				}
				
				// A table counts as used when any start or stop is non-zero or any program step
				// has a non-zero conditional.
				if (table1Modified || table2Modified || table3Modified) {
					if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)) {
						// Speed-type indexes 4 to 9 fall into neither list. Only field commanders
						// list 0 to 3.
						if (isFieldCommander()) {
							if (table.index <= 3) {
								listTypes.add(table.index);
							} else if (table.index >= 10) {
								listZoneVRITypes.add(table.index);
							}
						} else {
							if (table.index >= 10) {
								listZoneVRITypes.add(table.index);
							}	
						}
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
						// handle seperatly 
						if (table.index <= 5) {
							listZoneVRITypes.add(table.index);
						}
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
						if (table.index <= 3) {
							listTypes.add(table.index);
						} else if (table.index >= 10) {
							listZoneVRITypes.add(table.index);
						}							
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
						// Program tables are listed only for field commanders.
						if (isFieldCommander() && table.index <= 3)
							listTypes.add(table.index);
					} else {
						listTypes.add(table.index);
					}
				}
			}
			values.put(0, listTypes);
			values.put(1, listZoneVRITypes);
		} 

		return values.size();
	} 
	
	/**
	 * Only ZoneVRITable entries are read, and their starts and stops must be non-null. List 0 is
	 * always empty here.
	 */
	private int getNonEmptyTablesZoneVRICount(Object[] tableInfos) {
		if (values.size() > 0)
			values.clear();		
		ArrayList<Integer> listTypes = new ArrayList<Integer>();
		ArrayList<Integer> listZoneVRITypes = new ArrayList<Integer>();
		if (tableInfos != null) {
			for (int i = 0; i < tableInfos.length; ++i) {
				Object tableInfo = tableInfos[i];
				if (tableInfo instanceof ZoneVRITable) {
					PivotTable table = (PivotTable) tableInfo;
					RenraRenApplication.pivotTableType type = table.type;
					double[] starts = table.starts;
					double[] stops = table.stops;
					boolean table1Modified = false;
					boolean table2Modified = false;
					
					for (double start : starts) {
						if (start != 0) {
							table1Modified = true;
							break;
						}
					}
					for (double end : stops) {
						if (end != 0) {
							table2Modified = true;
							break;
						}
					}
					
					// Grid and VRIis units list every zone index in range (up to 9 or up to 5)
					// whether or not the table holds data. Other units list only zone VRI tables
					// that have a non-zero start or stop.
					if (this.hasVRIisGrid) {
						if (table.index <= 9) {
							listZoneVRITypes.add(table.index);
						}
					} else {
						if (this.hasVRIis) {
							if (table.index <= 5) {
								listZoneVRITypes.add(table.index);
							}
						} else if (table1Modified || table2Modified){
							if (type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
								if (table.index <= 5) {
									listZoneVRITypes.add(table.index);
								}
							}
						}						
					}
				}

			}
			values.put(0, listTypes);
			values.put(1, listZoneVRITypes);
		} 

		return values.size();
	} 
	
	public HashMap<Integer, ArrayList<Integer>> getTableIndexs() {
		return values;
		
	}
	
	/**
	 * Inverse of getNonEmptyTablesCount: collects tables whose starts and stops are all zero,
	 * using the same index rules. Returns null for null input. The map is not cleared here and a
	 * key is written only when its list is non-empty, so a key from an earlier call stays until it
	 * is overwritten.
	 */
	public HashMap<Integer, ArrayList<PivotTable>> getEmptyTablesValue(Object[] tables) {
		ArrayList<PivotTable> listTypes = new ArrayList<PivotTable>();
		ArrayList<PivotTable> listZoneVRITypes = new ArrayList<PivotTable>();
		if (tables != null) {
			for (int i = 0; i < tables.length; ++i) {
				PivotTable table = (PivotTable) tables[i];
				if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)) {
					// As above, this ends the scan rather than skipping the table.
					if (table.index == 4 || table.index == 5)
						break;
				}
				double[] starts = table.starts;
				double[] stops = table.stops;
					
				boolean table1Modified = false;
				boolean table2Modified = false;
				for (double start : starts) {
					if (start != 0) {
						table1Modified = true;
						break;
					}
				}
				for (double end : stops) {
					if (end != 0) {
						table2Modified = true;
						break;
					}
				}
					
				if (!table1Modified && !table2Modified) {
					if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) ||
							table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) || 
								table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE) ||
									table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)) {
						if (isFieldCommander()) {
							if (table.index <= 3) {
								listTypes.add(table);
							} else if (table.index >= 10) {
								listZoneVRITypes.add(table);
							}
						} else {
							if (table.index >= 10) {
								listZoneVRITypes.add(table);
							}	
						}
					} else if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
						// handle seperatly 
						if (table.index <= 5) {
							listZoneVRITypes.add(table);
						}
					} else if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
						if (table.index <= 3) {
							listTypes.add(table);
						} else if (table.index >= 10) {
							listZoneVRITypes.add(table);
						}							
					} else {
						listTypes.add(table);
					}
						
				}
			}
			if (listTypes.size() > 0)
				valuesEmptyTables.put(0, listTypes);
			if (listZoneVRITypes.size() > 0)
				valuesEmptyTables.put(1, listZoneVRITypes);
			return valuesEmptyTables;
		}
		return null;
	}
	
	
	/**
	 * Tracker SP wins over the requested type. deviceId is passed on only for VFD tables.
	 */
	public int getNumVRITables(String deviceId, RenraRenApplication.pivotTableType type) {
      if (this.isTrackerSP()) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, "");
      } else if (type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD, deviceId);
      }
      else if (hasZoneVRI || hasVRIis) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI, "");
      }
      else if (hasVRIisGrid)
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI, "");
      else
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, "");
	}	
	
	public boolean isFlatRateSelected() {
		boolean flat1Rates = false;
		boolean flat2Rates = false;
		boolean flat3Rates = false;
		boolean flat4Rates = false;
		
		// 6/8 and 7/9 select the first two flat-rate settings, and 11/13 and 12/14 the last two.
		if (activeSpeedTable == 6 || activeSpeedTable == 8)
			flat1Rates = true;
		
		if (activeSpeedTable == 7 || activeSpeedTable == 9)
			flat2Rates = true;
		
		if (activeSpeedTable == 11 || activeSpeedTable == 13)
			flat3Rates = true;
		
		if (activeSpeedTable == 12 || activeSpeedTable == 14)
			flat4Rates = true;
			
		// On grid units only the last two flat-rate settings count.
		if (hasVRIisGrid) {
			return flat3Rates || flat4Rates;
		} else
			return flat1Rates || flat2Rates || flat3Rates || flat4Rates;
	}
	
	public int getSpeedTableSize() {
		if (isPivotPoint())
			return RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
		else if (isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
		else if (isPrecisionLink())
			return RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
		else if (isTrackerSP())
			return RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
		else if (isCommanderVP())
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
		else if (isIconLink())
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
		else
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;

	}

	public int getEndgunTableSize() {
		if (isPivotPoint())
			return RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
		else if (isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
		else if (isPrecisionLink())
			return RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
		else if (isTrackerSP())
			return 0;
		else if (isCommanderVP())
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
		else if (isIconLink())
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
		else
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
	}
	
	public int getProgramsSize() {
		if(isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_PROGRAM_STEPS_SIZE;
		else
			return 0;
	}
	
	
	public void updateSpeedTableArray(SpeedTable table) {
		if (this.isFieldCommander()) {
			// For field commanders, an index of 10 or more first grows the array to 15 slots.
			// Slots 6 to 14 are always replaced with new speed tables built with (i-5)*10, which
			// is 10 for slot 6 up to 90 for slot 14. Any existing entries there are discarded.
			if (table.index >= 10 && speedTables.length < 15) {
				SpeedTable[] speedTablesNew = new SpeedTable[15];
				for (int i = 0; i < speedTables.length; i++) {
					speedTablesNew[i] = speedTables[i];
				}
				
				for (int i = 6; i < 15; i++) {
					SpeedTable speedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, (i-5)*10);
					speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
					speedTablesNew[i] = speedTable;
				}
				this.speedTables = speedTablesNew;
			}
		
		}
		// Every slot whose index matches is replaced. A table with no matching index is not stored
		// at all.
		for (int i = 0; i < speedTables.length; i++) {
			if (table.index == speedTables[i].index) {
				speedTables[i] = table;
			}
		}
	}
	
	/**
	 * Same rule as the speed tables: matched by index, and unmatched tables are dropped.
	 */
	public void updateEndgunTableArray(EndgunTable table) {
		for (int i = 0; i < endgunTables.length; i++) {
			if (table.index == endgunTables[i].index) {
				endgunTables[i] = table;
			}
		}
	}
	
	public void updateEndgun2TableArray(EndgunTable table) {
		for (int i = 0; i < endgun2Tables.length; i++) {
			if (table.index == endgun2Tables[i].index) {
				endgun2Tables[i] = table;
			}
		}
	}
	
	public void updateEndgun3TableArray(EndgunTable table) {
		for (int i = 0; i < endgun3Tables.length; i++) {
			if (table.index == endgun3Tables[i].index) {
				endgun3Tables[i] = table;
			}
		}
	}
	
	public void updateEndgun4TableArray(EndgunTable table) {
		for (int i = 0; i < endgun4Tables.length; i++) {
			if (table.index == endgun4Tables[i].index) {
				endgun4Tables[i] = table;
			}
		}
	}
	
	
	private void updateProgramsArray(Program program) {
		for (int i = 0; i < programs.length; i++) {
			if (program.index == programs[i].index) {
				programs[i] = program;
			}
		}		
	}
	
	public void updateVFDTableArray(VFDTable[] vfdTables, VFDTable table) {
		for (int i = 0; i < vfdTables.length; i++) {
			if (table.index == vfdTables[i].index) {
				vfdTables[i] = table;
			}
		}
	}


	public void incrementTableByValue(SpeedTable table, double percent) {

		// Clamped to ±100 and turned into a factor. For example, 10 becomes 0.1, so a rate of 2.0
		// becomes 2.2.
		percent = Math.min(100, Math.max(-100, percent));
		percent /= 100.0;  // convert back into % decimal
		
		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE || table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
			
			// make sure we are not going below the pivot's minimum speed or
			// above the pivot's maximum speed
			if (isFieldCommander() || isPivotPoint() || isCommanderVP() || isIconLink()) {
				// Limits are computed lazily, only when unset or non-positive. Other unit types
				// keep whatever min/max they already hold.
				if (minRate <= 0 || maxRate <= 0) {
					calculateMinandMaxRates();
				}
			}
			for (int i = 0; i < table.numEntries; i++) {

				// Rows with both start and stop at zero are unused and left untouched.
				if (table.starts[i] == 0 && table.stops[i] == 0)
					continue;
				
				double newRate = table.rates[i] * (1 + percent);
				// but rate can't be faster or slower than max/min rate
				newRate = Math.max(minRate, newRate);
				newRate = Math.min(maxRate, newRate);
				
				if (isPrecisionLink())
					newRate = ((PrecisionLink) this).getRoundedRate(newRate);
				
				// The speed comes from the clamped, rounded rate, so speed and rate stay
				// consistent.
				double newSpeed = getSpeedForRate(newRate);
				if (table.hasFractionalSpeeds)
					table.speeds[i] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
				else
					table.speeds[i] = Math.round(newSpeed);
				
				table.rates[i] = newRate;
				if (table.hasBaseRate) {
					double newBase = getBaseChangeForRate(table, newRate);
					table.bases[i] = newBase;
				}
			}
		} else {
			for (int i = 0; i < table.numEntries; i++) {

				// Bounds checks allow starts or stops shorter than numEntries. A row is skipped
				// only when both are zero or absent.
				if (i >= table.starts.length || table.starts[i] == 0) {
					if (i >= table.stops.length || table.stops[i] == 0)
						continue;
				}
	
				double newSpeed = table.speeds[i] * (1 + percent);
				// Speed stays within ±100 after scaling. For example, 80 at +50% gives 120, which
				// becomes 100.
				newSpeed = Math.min(100, Math.max(-100, newSpeed));
				if (table.hasFractionalSpeeds)
					table.speeds[i] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
				else
					table.speeds[i] = Math.round(newSpeed);
				
				// The rate is derived from the rounded speed, not the unrounded one.
				double newRate = getRateForSpeed(table.speeds[i]);
				table.rates[i] = newRate;
				if (table.hasBaseRate) {
					double newBase = getBaseChangeForRate(table, newRate);
					table.bases[i] = newBase;
				}
			}
		}
	}

	public void updateBaseRateForTable(SpeedTable table, double rate) {

		// A zero rate leaves the table unchanged, including currentBaseRate.
		if (rate == 0)
			return;
		
		// need to enforce min/max pivot rates here.
		// but note that this table has an average base rate for the table's
		// rate, so this new average rate may not match the rates we will get
		// on the angle table.
		rate = Math.max(minRate, rate);
		rate = Math.min(maxRate, rate);
		
		for (int j = 0; j < table.numEntries; j++) {

			if (table.starts[j] == 0 && table.stops[j] == 0)
				continue;
			
			// Bases are percentages of the table rate. For example, base 80 at rate 1.5 gives 1.2.
			double newRate = (table.bases[j] / 100.0) * rate;
			if (isPrecisionLink())
				newRate = ((PrecisionLink) this).getRoundedRate(newRate);
			double newSpeed = getSpeedForRate(newRate);
			if (table.hasFractionalSpeeds)
				newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
			else
				newSpeed = Math.round(newSpeed);
			table.speeds[j] = newSpeed;
			table.rates[j] = newRate;
		}
		table.currentBaseRate = rate;
	}
	
	public boolean validateTable(PivotTable table) {
		boolean valid = true;
		
		// Circle units check angles. Other units require every start and stop to lie within 0 to
		// travelDistance.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			valid = table.checkAngles();
		} else {
			valid = true;
			for (int n = 0; n < table.numEntries; n++) {
				double start = table.starts[n];
				double end = table.stops[n];
				if (start < 0 || start > travelDistance)
					valid = false;
				if (end < 0 || end > travelDistance)
					valid = false;
			}
		}
		
		
		if (table instanceof SpeedTable) {
			SpeedTable speedTable = (SpeedTable) table;
			if (speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY && 
					speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE &&
						 speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
				// Speeds are checked only while the table is still valid, so an earlier failure is
				// kept.
				if (valid) {
					valid = ((SpeedTable)table).checkSpeeds();
				} else
					valid = false;
			}
		}

		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
			// A VFD type is assumed to always be a VFDTable instance.
			VFDTable vfdTable = (VFDTable) table;
			if (valid) {
				valid = vfdTable.checkFrequencies();
				
			} else 
				valid = false;
		}

		// Auxiliary tables return before any gap removal or reordering.
		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
			return valid;
		}
		
		// a valid table gets its gaps removed or its rows reordered by start angle
		if (valid) {
			if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && table instanceof SpeedTable) {
				table.removeGapsInAngles(true);
			} else if (unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE && table.numEntries > RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE) {
				table.removeGapsInAngles(false);
			} else {
				table.reorderRowsByStartAngle();
			}
		}
		
		return valid;
	}
	
	public void calculateMinandMaxRates() {
		
		// These unit types keep their existing minRate and maxRate.
		if (isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink())
			return;
		
		// Total time in minutes. For example, 20 h 30 min gives 1230.
		double time = fullHr*60.0 + fullMin;
		double wateredArea = getWateredArea();
		double flow = this.flowRate;
		// Endgun flow is added only when both endgun flow and length are positive.
		if (endgunFlowRate > 0.0 && endgunLength > 0.0)
			flow += endgunFlowRate;
		
		double gpm = flow * time;
		double inches = 27120 * wateredArea;
		minRate = gpm / (1 * inches);  // applied at 100%
		// Because of the 100% and 1% divisors, maxRate is always 100 times minRate.
		maxRate = gpm / (inches * 0.01); // applied at 1%
	}

/**
 * Values are stored in English units (feet, GPM, inches, gallons). The getters and setters convert
 * to and from metric when metric display is on.
 */

// Flat rate speed conversions
public double getRateForSpeed(double speed) {
	// The speed is a percent clamped to 0..100. Zero returns before any division by the fraction.
	double fraction = Math.min(100, Math.max(0, speed)) / 100.0;
	if (fraction == 0) return 0;
	// Min and max rates are recalculated only while either is non-positive.
	if (minRate <= 0 || maxRate <= 0)
		calculateMinandMaxRates();
	return getRateForSpeedForPivot(fraction);
}
public double getSpeedForRate(double rate) {
	if (rate == 0) return 0;
	// Unlike getRateForSpeed, this recalculates the limits only for Field Commander or PivotPoint
	// panels.
	if ((isFieldCommander() || isPivotPoint()) && (minRate <= 0 || maxRate <= 0))
		calculateMinandMaxRates();
	// The rate is clamped to [minRate, maxRate] before conversion.
	double speed = getSpeedForRateForPivot(Math.min(maxRate, Math.max(minRate, rate)));
	// Field Commander speeds step in halves
	return isFieldCommander() ? Math.round(speed * 2) / 2.0 : speed;
}
public double getBaseChangeForRate(SpeedTable table, double rate) {
	if (rate != 0 && table.hasBaseRate && table.currentBaseRate != 0) {
		if ((isFieldCommander() || isPivotPoint()) && (minRate <= 0 || maxRate <= 0))
			calculateMinandMaxRates();
		// Clamping happens only once both limits are positive; otherwise the raw rate is used.
		if (minRate > 0 && maxRate > 0)
			rate = Math.min(maxRate, Math.max(minRate, rate));
		// This gives the rate as a percent of the current base rate, so a rate of 0.5 with a base
		// of 1.0 gives 50.
		return rate / table.currentBaseRate * 100.0;
	}
	return 0;
}

public double getRateForSpeedForPivot(double speed) {
	// This is the full run time in minutes, so 20 h 30 min gives 1230.
	return calculateRateForSpeed(fullHr * 60.0 + fullMin, speed);
}
public double calculateRateForSpeed(double fullTimeInMinutes, double speed) {
	double wateredArea = getWateredArea();
	// total flow over the full run time, spread over the watered area
	double totalFlow = endgunFlowRate > 0 ? flowRate + endgunFlowRate : flowRate;
	// The speed passed here is a fraction from 0 to 1, not a percent, so the rate is inversely
	// proportional to it. Endgun flow is added only when positive.
	return totalFlow * fullTimeInMinutes / (wateredArea * 27120.0 * speed);
}
public double getSpeedForRateForPivot(double rate) {
	return calculateSpeedForRate(fullHr * 60.0 + fullMin, rate);
}
public double calculateSpeedForRate(double fullTimeInMinutes, double rate) {
	double wateredArea = getWateredArea();
	double totalFlow = endgunFlowRate > 0 ? flowRate + endgunFlowRate : flowRate;
	// This is the inverse of calculateRateForSpeed, scaled by 100 to give a percent. If R is the
	// rate at speed 0.5, then calculateSpeedForRate(R) returns 50.
	return totalFlow * fullTimeInMinutes / (wateredArea * 27120.0 * rate) * 100.0;
}

// Get actual hours for pivot based on speed or speed based on hours
public double getHoursForSpeed(double speed) {
	double fraction = Math.min(100, Math.max(0, speed)) / 100.0;
	if (fraction == 0) return 0;
	// A full time of 20 h 30 min gives 20.5.
	double hours = fullHr + fullMin / 60.0;
	// round the full run time to one decimal place
	try {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		// This gives one decimal with a ',' separator, and the replace turns it into '.' for
		// parseDouble, so 20.46 becomes "20,5" and then 20.5. If parsing throws, hours keeps its
		// unrounded value.
		hours = Double.parseDouble(new DecimalFormat("#,##0.0", symbols).format(hours).replace(',', '.'));
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	if (lateral == RenraRenApplication.lateralType.CIRCLE) {
		// only part of the circle is travelled
		double arc = ((int) max_angle - (int) min_angle + 360) % 360;
		if (arc > 0 && arc < 359)
			hours *= arc / 360.0;
	}
	// Hours grow as speed drops, so 50% doubles the scaled full run time.
	return hours / fraction;
}
public double getSpeedForHours(double inchTime) {
	if (inchTime == 0) return 0;
	// This inverts the full run time with no arc scaling or rounding. A full time of 20 h and an
	// inchTime of 40 h gives 50%. The result is clamped to 0..100.
	double speed = Math.min(100, Math.max(0, (fullHr + fullMin / 60.0) / inchTime * 100.0));
	// Field Commander speeds round to halves, so 47.3 gives 47.5.
	return isFieldCommander() ? Math.round(speed * 2) / 2.0 : speed;
}

public boolean hasPressureSensor() {
	boolean hasSensor = false;
	for (AnalogSensor sensor : analogSensors) {
		// Null entries are skipped.
		if (sensor != null && sensor.isPressureSensor())
			hasSensor = true;
	}
	return hasSensor;
}

@Override
public ArrayList<HashMap<String, String>> getVRIModuleDisplayData() {
	ArrayList<HashMap<String, String>> vriData = new ArrayList<HashMap<String, String>>();
	// Drawable ids are stored as strings because every row map is String to String.
	String mod_vri = String.valueOf(R.drawable.mod_vri);
	String vri_panel_name = String.valueOf(R.drawable.vri_panel_name);
	String vri_table_name = String.valueOf(R.drawable.vri_table_name);
	
	// The legacy VRI flag takes precedence over the grid flag.
	if (hasVRIis) {
		String vriName = context.getString(R.string.vri_legacy_title);
		HashMap<String, String> fixed = new HashMap<String, String>();
		fixed.put("image", mod_vri);
		fixed.put("text", vriName);
		vriData.add(fixed);
		
		if (!isFlatRateSelected()) {
			SpeedTable table = getCurrentSpeedTable();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("image", vri_table_name);
			map.put("text", table.name);
			vriData.add(map);
		}
	} else if (hasVRIisGrid) {
		String vriName = context.getString(R.string.vri_full_grid_title);
		HashMap<String, String> fixed = new HashMap<String, String>();
		fixed.put("image", mod_vri);
		fixed.put("text", vriName);
		vriData.add(fixed);
		
		if (!isFlatRateSelected()) {
			// With the grid VRI the current table is cast to ZoneVRITable.
			ZoneVRITable table = (ZoneVRITable)getCurrentSpeedTable();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("image", vri_table_name);
			map.put("text", table.name);
			vriData.add(map);
			
			if (table.panel != null && !table.panel.equals("")) {
				HashMap<String, String> panel_map = new HashMap<String, String>();
				panel_map.put("image", vri_panel_name);
				panel_map.put("text", table.panel);
				vriData.add(panel_map);
			}
		}
	}
	
	// pad the list to four rows
	if (vriData.size() < 4) {
		int remaining = 4 - vriData.size();
		for (int i = 0; i < remaining; i++)
			vriData.add(new HashMap<String, String>());
	}
	
	return vriData;
}

@Override
public ArrayList<Integer> getNavigationItems(boolean isAtAGlance) {
	ArrayList<Integer> navItems = new ArrayList<Integer>();
	
	Integer pivotGuide = Integer.valueOf(R.string.kAtAGlanceSection);
	Integer unitInfo = Integer.valueOf(R.string.kUnitInfoSection);
	Integer pivotData = Integer.valueOf(R.string.kPivotDataSection);
	Integer safetySensors = Integer.valueOf(R.string.kSensorSection);
	Integer graphs = Integer.valueOf(R.string.kGraphsSection);
	Integer currUnitConfig = Integer.valueOf(R.string.kMainConfigSection);
	Integer actionButtonSelect = Integer.valueOf(R.string.kControlsSection);
	Integer commandsSection = Integer.valueOf(R.string.kCommandSection);
	Integer speedTables = Integer.valueOf(R.string.kTablesSection);
	
	// The add order is the order of the navigation list. Tables and sensors appear only when
	// present.
	if (isAtAGlance) {
		navItems.add(pivotGuide);
		navItems.add(unitInfo);
		navItems.add(pivotData);
		navItems.add(commandsSection);
		if (usesTables())
			navItems.add(speedTables);
		if (getNumAttachedSensors() > 0)
			navItems.add(safetySensors);
		navItems.add(graphs);
		navItems.add(currUnitConfig);
		navItems.add(actionButtonSelect);
	} else {
		navItems.add(Integer.valueOf(R.string.kGroupMapSection));
		navItems.add(commandsSection);
		if (usesTables())
			navItems.add(speedTables);
		if (getNumAttachedSensors() > 0)
			navItems.add(safetySensors);
		navItems.add(graphs);
		navItems.add(currUnitConfig);
		navItems.add(actionButtonSelect);
	}
	
	return navItems;
}

public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
	ArrayList<RenraRenApplication.lateralType> display = new ArrayList<RenraRenApplication.lateralType>();
	display.add(RenraRenApplication.lateralType.CIRCLE);
	display.add(RenraRenApplication.lateralType.LATERAL_NS);
	display.add(RenraRenApplication.lateralType.LATERAL_EW);
	
	// The swing-around and universal linear types are offered only for IconLink.
	if (isIconLink()) {
		display.add(RenraRenApplication.lateralType.SWING_AROUND_LINEAR);
		display.add(RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR);
	}
	
	return display;
}
public void setTravelDistance(double distance) {
	// This is a no-op for circles, and the value is stored in feet.
	if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
	travelDistance = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(distance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : distance;
}
public void setActiveSpeedTableValue(int speedTable) {
	this.activeSpeedTable = speedTable;

	if (hasVRIisGrid) {
		// With the grid VRI, table numbers 6 to 9 map to 11 to 14, and any other number is kept as
		// is.
		if (speedTable == 6) {
			activeSpeedTable = 11;
		} else if (speedTable == 7) {
			activeSpeedTable = 12;
		} else if (speedTable == 8) {
			activeSpeedTable = 13;
		} else if (speedTable == 9) {
			activeSpeedTable = 14;
		}
	}

	// This tests the original argument, not the remapped one, so a grid unit given 6 still copies
	// the current pivotSpeed into the forward flat-rate table. Table 7 does the same only for
	// CommanderVP and IconLink.
	if (isFieldCommander() || isCommanderVP() || 	isIconLink()) {
		if (speedTable == 6) {
			getForwardFlatRateTable().speeds[0] = pivotSpeed;
		} else if (speedTable == 7 && (isCommanderVP() || isIconLink()))
			getForwardFlatRateTable().speeds[0] = pivotSpeed;
	}
}
public double getIpm() { 
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(ipm, RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE) : ipm;
}

public double getPivotAngle() { return pivotAngle; }
public double getStopAtAngle() { return stopAtAngle; }
public double getOTPosition() { return OTPosition; }

public double getStartAngle() { return startAngle; }

public double getPressure() { return RenraRenApplication.convertPressureForCurrentUnitSystem(pressure(), shouldDisplayMetricUnits()); }
public double getDeviceCardPressure(double value) { return RenraRenApplication.convertPressureForCurrentUnitSystem(value, shouldDisplayMetricUnits()); }

public double getAcreInches() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(acreInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : acreInches;
}
public void setAcreInches(double dpi) {
	this.acreInches = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(dpi, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : dpi;
}
public double getPivotLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(pivotLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : pivotLength;
}
public double getLinearLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(linearLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : linearLength;
}
public void setPivotLength(double length) {
	this.pivotLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public void setLinearLength(double length) {
	this.linearLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public double getEndgunLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(endgunLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : endgunLength;
}
public void setEndgunLength(double length) {
	this.endgunLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public double getGraphicalMin() { return min_angle; }
public double getGraphicalMax() {
	// A max in [359, 360) with a min of 0 is drawn as 360 so the circle closes.
	if (max_angle >= 359 && max_angle < 360 && getGraphicalMin() == 0)
		return 360;
	else
		return max_angle;
}
public double getRoadAngle() { return roadAngle; }
public double getFlowRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR) : flowRate;
}
public void setFlowRate(double flowRate) {
	this.flowRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM) : flowRate;
}
public double getEndgunFlowRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR) : endgunFlowRate;
}
public void setEndgunFlowRate(double flowRate) {
	this.endgunFlowRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM) : flowRate;
}
public int getYearlyAllotment() {
	// The result is truncated to an int after conversion.
	return (int)(shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER) : yearlyAllotment);
}
public void setYearlyAllotment(int allotment) {
	// The converted gallons are truncated to an int.
	this.yearlyAllotment = shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(allotment, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON) : allotment;
}
public int getYearlyAllotmentUsed() {
	return (int)(shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER) : yearlyAllotmentUsed);
}
public double getYearlyAllotmentInches() {
	// In metric the value is truncated to whole millimetres, while inches keep their fraction.
	return shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : yearlyAllotmentInches;
}
public double getYearlyAllotmentUsedInches() {
	return shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(yearlyAllotmentUsedInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : yearlyAllotmentUsedInches;
}
public double getMinRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(minRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : minRate;
}
public void setMinRate(double rate) {
	minRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : rate;
}
public double getMaxRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(maxRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : maxRate;
}
public void setMaxRate(double rate) {
	maxRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : rate;
}
public double getCurrDistance() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(currDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER)
			: currDistance;
}
public double getTravelDistance(boolean includeOffset) {
	if (shouldDisplayMetricUnits()) {
		// The offset is added after conversion, so it is 20 in metres but 50 in feet.
		return includeOffset ? RenraRenApplication.convertValue(travelDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) + 20
					: RenraRenApplication.convertValue(travelDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
	} else {
		return includeOffset ? travelDistance + 50 : travelDistance;
	}
}
public double getStopDistance() {
	// stopAtAngle holds a distance in feet for laterals and an angle for circles. Only the
	// distance is converted.
	if (lateral != RenraRenApplication.lateralType.CIRCLE) {
		return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(stopAtAngle, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : stopAtAngle;
	}

	return stopAtAngle;
}
public void setStopDistance(double distance) {
	// This is a no-op for circles, where stopAtAngle is an angle set elsewhere.
	if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
	stopAtAngle = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(distance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : distance;
}

public double getStopDistance(double distance) {
	// The value is converted only for laterals in metric; angles pass through unchanged.
	return ((lateral != RenraRenApplication.lateralType.CIRCLE) && shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(distance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : distance;
}
public double pressure() {
	// This returns the raw stored value; getPressure applies the unit conversion.
	return pressureMV;
}

/**
 * Pivot state, options, configuration and geometry for one machine, on top of what Unit holds.
 * copyPropertiesToUnit makes a second instance whose tables and lists can be edited without
 * touching this one, except for the fields noted there.
 */

    /**
     * Copies this pivot's state onto unitToCopyTo and returns it. Faults, tables, programs, linked
     * CLs, corners, crash zones and recipients become new objects. startingSide, the panel sync
     * items, yearStartDate, the diagnostic lists and the zoom/zone lists stay shared, so changing
     * their contents changes both pivots.
     */
    @Override
    public PivotController copyPropertiesToUnit(Unit unitToCopyTo) {

        // The unit returned by the superclass is cast, so it must be a PivotController or this
        // throws ClassCastException.
        PivotController pivotToCopyTo = (PivotController) super.copyPropertiesToUnit(unitToCopyTo);

        pivotToCopyTo.pumpState = pumpState;
        pivotToCopyTo.status = status;
        pivotToCopyTo.pivotSpeed = pivotSpeed;
        pivotToCopyTo.ipm = ipm;
        pivotToCopyTo.pivotAngle = pivotAngle;
        pivotToCopyTo.errorAngle = errorAngle;
        pivotToCopyTo.startAngle = startAngle;
        pivotToCopyTo.stopAtAngle = stopAtAngle;
        pivotToCopyTo.stopAngleEnabled = stopAngleEnabled;
        pivotToCopyTo.dir = dir;
        pivotToCopyTo.lastDir = lastDir;
        pivotToCopyTo.pressureMV = pressureMV;
        pivotToCopyTo.acreInches = acreInches;
        pivotToCopyTo.dualFlatRateEnabled = dualFlatRateEnabled;
        pivotToCopyTo.endgunState = endgunState;
        pivotToCopyTo.endgun2State = endgun2State;
        pivotToCopyTo.endgun3State = endgun3State;
        pivotToCopyTo.endgun4State = endgun4State;
        pivotToCopyTo.last_lat = last_lat;
        pivotToCopyTo.last_lng = last_lng;
        pivotToCopyTo.currDistance = currDistance;
        pivotToCopyTo.travelDistance = travelDistance;
        pivotToCopyTo.fullRevTime = fullRevTime;
        pivotToCopyTo.remainingRevTime = remainingRevTime;
        pivotToCopyTo.timeToSIS = timeToSIS;
        pivotToCopyTo.timeToOneTimePosition = timeToOneTimePosition;
        pivotToCopyTo.currentCycleTime = currentCycleTime;
        pivotToCopyTo.wfpFlag = wfpFlag;


        // A null fault list stays null in the copy, not empty.
        pivotToCopyTo.faults = copyFaults();

        pivotToCopyTo.towerNum = towerNum;

        pivotToCopyTo.faultCategory = faultCategory;

        pivotToCopyTo.cmdAbilities = cmdAbilities;
        pivotToCopyTo.hasStart = hasStart;
        pivotToCopyTo.hasStartTime = hasStartTime;
        pivotToCopyTo.hasStartDir = hasStartDir;
        pivotToCopyTo.hasStop = hasStop;
        pivotToCopyTo.hasStopTime = hasStopTime;
        pivotToCopyTo.hasStopAngle = hasStopAngle;
        pivotToCopyTo.hasChangeDir = hasChangeDir;
        pivotToCopyTo.sim_dir_start = sim_dir_start;
        pivotToCopyTo.autoRestartFlag = autoRestartFlag;
        pivotToCopyTo.hasSpeedControl = hasSpeedControl;
        pivotToCopyTo.hasDirectionalSpeedControl = hasDirectionalSpeedControl;
        pivotToCopyTo.hasZoneVRI = hasZoneVRI;
        pivotToCopyTo.hasBigSpeedTables = hasBigSpeedTables;
        pivotToCopyTo.hasEndgunControl = hasEndgunControl;
        pivotToCopyTo.hasEndgunDisplay = hasEndgunDisplay;
        pivotToCopyTo.hasEndgun2Control = hasEndgun2Control;
        pivotToCopyTo.hasEndgun3Control = hasEndgun3Control;
        pivotToCopyTo.hasEndgun4Control = hasEndgun4Control;
        pivotToCopyTo.hasVFDControl = hasVFDControl;

        // Each table array keeps its length and its null slots, so every table stays at the same
        // position in the copy.
        pivotToCopyTo.speedTables = copySpeedTables();
        pivotToCopyTo.endgunTables = copyEndgunTables();
        pivotToCopyTo.endgun2Tables = copyEndgun2Tables();
        pivotToCopyTo.endgun3Tables = copyEndgun3Tables();
        pivotToCopyTo.endgun4Tables = copyEndgun4Tables();
        pivotToCopyTo.programs = copyPrograms();


        pivotToCopyTo.activeSpeedTable = activeSpeedTable;
        pivotToCopyTo.activeFwdSpeedTable = activeFwdSpeedTable;
        pivotToCopyTo.activeRevSpeedTable = activeRevSpeedTable;
        pivotToCopyTo.activeEndgunTable = activeEndgunTable;
        pivotToCopyTo.activeEndgun2Table = activeEndgun2Table;
        pivotToCopyTo.activeEndgun3Table = activeEndgun3Table;
        pivotToCopyTo.activeEndgun4Table = activeEndgun4Table;
        pivotToCopyTo.activeProgram = activeProgram;
        pivotToCopyTo.showAngleIndicators = showAngleIndicators;
        pivotToCopyTo.underSpeedOverride = underSpeedOverride;

        // linkedCLs must be non-null here, because copyLinkedCLs reads it without a check.
        pivotToCopyTo.linkedCLs = copyLinkedCLs();

        pivotToCopyTo.pivotType = pivotType;
        pivotToCopyTo.lateral = lateral;
        pivotToCopyTo.lateralInverseFlag = lateralInverseFlag;
        pivotToCopyTo.pivotLength = pivotLength;
        pivotToCopyTo.linearLength = linearLength;
        pivotToCopyTo.panelPivotLength = panelPivotLength;
        pivotToCopyTo.isPanelMismatch = isPanelMismatch;
        pivotToCopyTo.panelFlowRate = panelFlowRate;
        pivotToCopyTo.minAppDepth = minAppDepth;
        // These are reference copies. The array and list objects are shared with the source.
        pivotToCopyTo.startingSide = startingSide;
        pivotToCopyTo.resolvedPanelSyncItems = resolvedPanelSyncItems;
        pivotToCopyTo.selectedPanelSyncItems = selectedPanelSyncItems;
        pivotToCopyTo.endgunLength = endgunLength;

        pivotToCopyTo.fullHr = fullHr;
        pivotToCopyTo.fullMin = fullMin;
        pivotToCopyTo.linearFullHr = linearFullHr;
        pivotToCopyTo.linearFullMin = linearFullMin;

        pivotToCopyTo.min_angle = min_angle;
        pivotToCopyTo.max_angle = max_angle;
        pivotToCopyTo.roadAngle = roadAngle;
        pivotToCopyTo.roadAngleEnabled = roadAngleEnabled;
        pivotToCopyTo.zpsi = zpsi;
        pivotToCopyTo.flowRate = flowRate;
        pivotToCopyTo.endgunFlowRate = endgunFlowRate;
        pivotToCopyTo.yearlyAllotment = yearlyAllotment;
        pivotToCopyTo.yearlyAllotmentUsed = yearlyAllotmentUsed;
        pivotToCopyTo.yearlyAllotmentInches = yearlyAllotmentInches;
        pivotToCopyTo.yearlyAllotmentUsedInches = yearlyAllotmentUsedInches;
        // Date is mutable and is not cloned, so both pivots hold the same Date object.
        pivotToCopyTo.yearStartDate = yearStartDate;
        pivotToCopyTo.minRate = minRate;
        pivotToCopyTo.maxRate = maxRate;


        pivotToCopyTo.cornerCoords = copyCornerCoords();
        pivotToCopyTo.hasCrashZones = hasCrashZones;
        pivotToCopyTo.crashZoneArray = copyCrashZoneArray();

        pivotToCopyTo.OTPosition = OTPosition;
        pivotToCopyTo.OTOffset = OTOffset;
        pivotToCopyTo.OTDescription = OTDescription;
        pivotToCopyTo.OTRecipientsArray = copyOTRecipientsArray();
        pivotToCopyTo.OTEnabled = OTEnabled;

        pivotToCopyTo.programFlag = programFlag;
        // The diagnostic lists are shared. getMachineDiagnosticsViewData on either pivot reads the
        // same contents.
        pivotToCopyTo.alignmentList = alignmentList;
        pivotToCopyTo.tpmsList = tpmsList;
        pivotToCopyTo.xTecList = xTecList;
        pivotToCopyTo.waterPressureList = waterPressureList;

        pivotToCopyTo.sisDir = sisDir;
        pivotToCopyTo.sisAngle = sisAngle;
        pivotToCopyTo.sisEnabled = sisEnabled;
        pivotToCopyTo.sisDirState = sisDirState;

        // These lists are private but are assigned by reference, so the copy and the source keep
        // adding to the same lists.
        pivotToCopyTo.pivotZoom = pivotZoom;
        pivotToCopyTo.pivotZoneLatitude = pivotZoneLatitude;
        pivotToCopyTo.pivotZoneLongitude = pivotZoneLongitude;

        return pivotToCopyTo;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. Every entry must be
     * non-null, because each is copied through copy().
     */
    public ArrayList<Fault> copyFaults() {

        ArrayList<Fault> faultsToCopyTo = new ArrayList<Fault>();

        if (faults == null) {
            return null;
        }

        for (int i = 0; i < faults.size(); i++) {

            Fault currFault = faults.get(i);

            faultsToCopyTo.add(currFault.copy());

        }

        return faultsToCopyTo;


    }

    /**
     * Returns null for a null array. Null slots stay null, and every other table is replaced by
     * its own copy.
     */
    public SpeedTable[] copySpeedTables() {

        if (speedTables == null) {
            return null;
        }

        SpeedTable[] speedTablesToCopyTo = new SpeedTable[speedTables.length];

        for (int i = 0; i < speedTables.length; i++) {

            SpeedTable curTable = (SpeedTable) speedTables[i];

            if (curTable != null) {

                speedTablesToCopyTo[i] = curTable.copy();
            }
        }

        return speedTablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the first endgun's tables.
     */
    public EndgunTable[] copyEndgunTables() {
        if (endgunTables == null) {
            return null;
        }

        EndgunTable[] endgunTablesToCopyTo = new EndgunTable[endgunTables.length];

        for (int i = 0; i < endgunTables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgunTables[i];

            if (curTable != null) {

                endgunTablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgunTablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the second endgun's tables.
     */
    public EndgunTable[] copyEndgun2Tables() {
        if (endgun2Tables == null) {
            return null;
        }

        EndgunTable[] endgun2TablesToCopyTo = new EndgunTable[endgun2Tables.length];

        for (int i = 0; i < endgun2Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun2Tables[i];

            if (curTable != null) {

                endgun2TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun2TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the third endgun's tables.
     */
    public EndgunTable[] copyEndgun3Tables() {
        if (endgun3Tables == null) {
            return null;
        }

        EndgunTable[] endgun3TablesToCopyTo = new EndgunTable[endgun3Tables.length];

        for (int i = 0; i < endgun3Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun3Tables[i];

            if (curTable != null) {

                endgun3TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun3TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for the fourth endgun's tables.
     */
    public EndgunTable[] copyEndgun4Tables() {
        if (endgun4Tables == null) {
            return null;
        }

        EndgunTable[] endgun4TablesToCopyTo = new EndgunTable[endgun4Tables.length];

        for (int i = 0; i < endgun4Tables.length; i++) {

            EndgunTable curTable = (EndgunTable) endgun4Tables[i];

            if (curTable != null) {

                endgun4TablesToCopyTo[i] = curTable.copy();
            }
        }

        return endgun4TablesToCopyTo;
    }

    /**
     * Same rules as copySpeedTables, for programs.
     */
    public Program[] copyPrograms() {
        if (programs == null) {
            return null;
        }

        Program[] programsToCopyTo = new Program[programs.length];

        for (int i = 0; i < programs.length; i++) {

            Program curProgram = (Program) programs[i];

            if (curProgram != null) {

                programsToCopyTo[i] = curProgram.copy();
            }
        }

        return programsToCopyTo;
    }

    /**
     * Works on the array it is given rather than on a field, because VFD tables live inside each
     * linked CL's "vfd" map.
     */
    public VFDTable[] copyVFDTables(VFDTable[] vfdTables) {

        if (vfdTables == null) {
            return null;
        }

        VFDTable[] vfdTablesCopy = new VFDTable[vfdTables.length];

        for (int i = 0; i < vfdTables.length; i++) {

            VFDTable currTable = vfdTables[i];

            if (currTable != null) {

                vfdTablesCopy[i] = currTable.copy();
            }
        }

        return vfdTablesCopy;
    }

    /**
     * Unlike the table copies, entries are not null-checked, so each corner is passed straight to
     * the Location copy constructor.
     */
    public Location[] copyCornerCoords() {

        if (cornerCoords == null) {
            return null;
        }

        Location[] cornerCoordsCopy = new Location[cornerCoords.length];

        for (int i = 0; i < cornerCoords.length; i++) {

            Location currLocation = cornerCoords[i];

            cornerCoordsCopy[i] = new Location(currLocation);
        }

        return cornerCoordsCopy;
    }

    /**
     * Rebuilds each linked CL entry with only "alias", "relays" and "vfd". Any other key in the
     * source map is left out. Keys are inserted in the source's key order, so the LinkedHashMap
     * keeps that order.
     */
    public LinkedHashMap<String, Object> copyLinkedCLs() {

        LinkedHashMap<String, Object> linkedCLsCopy = new LinkedHashMap<String, Object>();

        for (int i = 0; i < linkedCLs.keySet().toArray().length; i++) {

            String currKey = (String) linkedCLs.keySet().toArray()[i];
            // Every value in linkedCLs must be a HashMap, or this cast throws.
            HashMap currLinkedCLHashMap = (HashMap) linkedCLs.get(currKey);

            HashMap currLinkedCLHashMapCopy = new HashMap<String, Object>();

            String alias = (String) currLinkedCLHashMap.get("alias");
            currLinkedCLHashMapCopy.put("alias", alias);

            ArrayList currRelays = (ArrayList) currLinkedCLHashMap.get("relays");

            ArrayList currRelaysCopy = new ArrayList();

            // When "relays" is null in the source, the key is left out of the copy rather than
            // stored as null. Each relay in the list must be non-null for copy() to be called on
            // it.
            if (currRelays != null) {

                for (int a = 0; a < currRelays.size(); a++) {

                    Relay currRelay = (Relay) currRelays.get(a);
                    Relay currRelayCopy = currRelay.copy();
                    currRelaysCopy.add(currRelayCopy);
                }

                currLinkedCLHashMapCopy.put("relays", currRelaysCopy);
            }

            HashMap vfdHashMap = (HashMap) currLinkedCLHashMap.get("vfd");

            HashMap vfdHashMapCopy = new HashMap<String, Object>();

            // "vfd" follows the same rule: absent or null in the source means absent in the copy.
            if (vfdHashMap != null) {

                // These casts unbox the stored values. A missing key throws NullPointerException.
                // A value of another boxed type, such as an Integer where a Double is expected,
                // throws ClassCastException.
                double vfdFrequencyMin = (double) vfdHashMap.get("vfdFrequencyMin");
                double vfdFrequencyMax = (double) vfdHashMap.get("vfdFrequencyMax");
                double vfdFlowRateMin = (double) vfdHashMap.get("vfdFlowRateMin");
                double vfdFlowRateMax = (double) vfdHashMap.get("vfdFlowRateMax");
                String vfdUnitString = (String) vfdHashMap.get("vfdUnitString");
                int activeVFDTable = (int) vfdHashMap.get("activeVFDTable");

                vfdHashMapCopy.put("vfdFrequencyMin", vfdFrequencyMin);
                vfdHashMapCopy.put("vfdFrequencyMax", vfdFrequencyMax);
                vfdHashMapCopy.put("vfdFlowRateMin", vfdFlowRateMin);
                vfdHashMapCopy.put("vfdFlowRateMax", vfdFlowRateMax);
                vfdHashMapCopy.put("vfdUnitString", vfdUnitString);
                vfdHashMapCopy.put("activeVFDTable", activeVFDTable);

                VFDTable[] vfdTablesCopy = (VFDTable[]) vfdHashMap.get("vfdTables");

                // "vfdTables" is optional inside "vfd". It is put only when the source array is
                // non-null.
                if (vfdTablesCopy != null) {
                    vfdTablesCopy = copyVFDTables(vfdTablesCopy);

                    vfdHashMapCopy.put("vfdTables", vfdTablesCopy);
                }


                currLinkedCLHashMapCopy.put("vfd", vfdHashMapCopy);
            }

            linkedCLsCopy.put(currKey, currLinkedCLHashMapCopy);
        }

        return linkedCLsCopy;
    }

    /**
     * crashZoneArray must be non-null. Each zone becomes a new array of new Location objects, so
     * moving a point in the copy leaves the source untouched.
     */
    public ArrayList<Location[]> copyCrashZoneArray() {

        ArrayList<Location[]> crashZoneArrayCopy = new ArrayList<Location[]>();

        for (int i = 0; i < crashZoneArray.size(); i++) {

            Location[] currCrashZone = crashZoneArray.get(i);

            Location[] currCrashZoneCopyArray = new Location[currCrashZone.length];

            for (int a = 0; a < currCrashZone.length; a++) {

                Location currLocationCopy = new Location(currCrashZone[a]);

                currCrashZoneCopyArray[a] = currLocationCopy;
            }

            crashZoneArrayCopy.add(currCrashZoneCopyArray);
        }

        return crashZoneArrayCopy;
    }

    /**
     * OTRecipientsArray must be non-null. An empty list gives an empty copy.
     */
    public ArrayList<Recipient> copyOTRecipientsArray() {

        ArrayList<Recipient> OTRecipientsArrayCopy = new ArrayList<Recipient>();

        Iterator iterator = OTRecipientsArray.iterator();

        while (iterator.hasNext()) {

            Recipient currRecipient = (org.torvotor.alerts.data.model.Recipient) iterator.next();

            // Each new Recipient is built from id and name only.
            Recipient currRecipientCopy = new Recipient(currRecipient.getId(), currRecipient.getName());

            OTRecipientsArrayCopy.add(currRecipientCopy);
        }

        return OTRecipientsArrayCopy;
    }

    /**
     * Application data (user name and token) comes from this.context. The passed-in context is
     * used only to look up the path strings.
     */
    public void sendStartProgram(Context context, String eventName) {

        RenraRenApplication eventContext = (RenraRenApplication) this.context.getApplicationContext();

        String uriString = context.getString(R.string.apiPath) + context.getString(R.string.runTableSaveAndSend) + this.serial;

        // The user name is URI-encoded because it is placed in a query string.
        uriString += "&username=" + Uri.encode(eventContext.name());
        uriString += "&os=droid&v=3.8.9";
        // The token is appended after the other query parameters. eventName is passed through to
        // the request.
        assignJSONParametersFromPOSTRequest(uriString + "&token=" + eventContext.token(), RenraRenApplication.requestType.NEW_API_SEND_START_PROGRAM_REQUEST, eventName);
    }

    /**
     * Same request as sendStartProgram with the same request type. Only the path resource differs.
     */
    public void saveOnlyProgram(Context context, String eventName) {

        RenraRenApplication eventContext = (RenraRenApplication) this.context.getApplicationContext();

        String uriString = context.getString(R.string.apiPath) + context.getString(R.string.runTablesSaveTabletoDB) + this.serial;
        uriString += "&username=" + Uri.encode(eventContext.name());
        uriString += "&os=droid&v=3.8.9";
        assignJSONParametersFromPOSTRequest(uriString + "&token=" + eventContext.token(), RenraRenApplication.requestType.NEW_API_SEND_START_PROGRAM_REQUEST, eventName);
    }

    /**
     * Builds one row per diagnostic category that hasMdCfgAvailableCommandForKey reports. With
     * none available, the list is empty. Rows are added in the order alignment, XTec, tire
     * pressure, water application, whatever order the flags are read in.
     */
    public ArrayList<HashMap<String, String>> getMachineDiagnosticsViewData() {
        ArrayList<HashMap<String, String>> machineDiagnosticsData = new ArrayList<>();

        boolean hasAlignmentVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kAlignment), null);
        boolean hasWaterAppVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kWaterPressure), null);
        boolean hasTpmsVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kTpms), null);
        boolean hasXtecVal = hasMdCfgAvailableCommandForKey(context.getString(R.string.kXTec), null);

        // ALIGNMENT
        if (hasAlignmentVal) {
            // Each row holds the keys "text", "detailText", "image" and "statusImage". Images are
            // stored as the string form of a resource id.
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.alignment_title));
            String detailText = getDetailText(alignmentList, RenraRenApplication.FaultCategoryType.ALIGNMENT);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasAlignmentVal ? String.valueOf(R.drawable.icon_alignment) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(alignmentList, RenraRenApplication.FaultCategoryType.ALIGNMENT));
            machineDiagnosticsData.add(machineDiagnostics);

        }

        // XTEC
        if (hasXtecVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.XTEC_DRIVE;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.xtec_title));
            String detailText = getDetailText(xTecList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasXtecVal ? String.valueOf(R.drawable.icon_speed) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(xTecList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }

        // TIRE PRESSURE
        if (hasTpmsVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.TIRE_PRESSURE;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.tire_pressure_title));
            String detailText = getDetailText(tpmsList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasTpmsVal ? String.valueOf(R.drawable.icon_tire) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(tpmsList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }

        // WATER APPLICATION [PRESSURE]
        if (hasWaterAppVal) {
            final RenraRenApplication.FaultCategoryType categoryType = RenraRenApplication.FaultCategoryType.WATER_APPLICATION;
            HashMap<String, String> machineDiagnostics = new HashMap<>();
            machineDiagnostics.put("text", context.getResources().getString(R.string.water_application_title));
            String detailText = getDetailText(waterPressureList, categoryType);
            machineDiagnostics.put("detailText", detailText);
            machineDiagnostics.put("image", hasWaterAppVal ? String.valueOf(R.drawable.icon_water_app) : String.valueOf(0));
            machineDiagnostics.put("statusImage", getStatusImage(waterPressureList, categoryType));
            machineDiagnosticsData.add(machineDiagnostics);
        }
        return machineDiagnosticsData;
    }

    /**
     * A fault in the category takes precedence over the tower list and shows the fault location.
     * For example, ["5"] gives the tower title followed by " 5", two or more entries give the
     * "multiple" title, and an empty list gives "".
     */
    private String getDetailText(ArrayList<String> mdList, RenraRenApplication.FaultCategoryType category) {
        String detailText;
        if (isMDFault(category)) {
            detailText = getFaultLocation();
        } else if (mdList.size() == 1 && mdList.get(0) != null) {
            detailText = context.getResources().getString(R.string.tower_title) + " " + mdList.get(0);
        } else if (mdList.size() > 1) {
            detailText = context.getResources().getString(R.string.multiple_title);
        } else {
            // A single null entry also ends up here, since it passes neither earlier check.
            detailText = "";
        }

        return detailText;
    }

    /**
     * Returns a drawable resource ID as a string: okay, detailed fault or detailed warning.
     */
    private String getStatusImage(ArrayList<String> faultRows, RenraRenApplication.FaultCategoryType faultCategoryType) {
        // Manage the fault and warning status images here.
        String image = String.valueOf(R.drawable.status_okay);
        // A fault of the requested category takes precedence over any warning rows. For
        // WATER_APPLICATION, low and high pressure faults also count as a match.
        if (isMDFault(faultCategoryType)) {
            image = String.valueOf(R.drawable.status_fault_detailed);
        } else if ((faultRows != null) && (!faultRows.isEmpty()) && (faultRows.size() > 0)) {
            image = String.valueOf(R.drawable.status_warning_detailed);
        }

        return image;
    }

    /**
     * Tower numbers 31, 32 and 33 map to the corner, endgun and panel labels. Any other positive
     * number is shown as a numbered tower, and zero or negative numbers give an empty string.
     */
    public String getFaultLocation() {
        if (towerNum == 31) {
            return context.getResources().getString(R.string.corner_title);
        } else if (towerNum == 32) {
            return context.getResources().getString(R.string.endgun_title);
        } else if (towerNum == 33) {
            return context.getResources().getString(R.string.panel_title);
        } else if (towerNum > 0) {
            return (context.getResources().getString(R.string.tower_title) + " " + towerNum);
        }
        else {
            return "";
        }
    }

    private boolean isMDFault(RenraRenApplication.FaultCategoryType type) {
        if ((faultCategory == type) || ((type == RenraRenApplication.FaultCategoryType.WATER_APPLICATION) && ((faultCategory == RenraRenApplication.FaultCategoryType.LOW_PRESSURE) || (faultCategory == RenraRenApplication.FaultCategoryType.HIGH_PRESSURE)))) {
            return true;
        }

        return false;
    }

    public Bitmap getMapColorPin() {

        // Status is refreshed first so that the pin matches the latest data.
        assignStatus();

        int imageResourceID;
        boolean pressure;

        ImageManager im = new ImageManager(context);
        // When data is missing or behind, the communication pin is shown whatever the pivot status
        // is.
        if (dataIsAvailable && !behind) {
            switch (status) {
                case FWD:
                case REV:
                case ON:
                    // These unit types report water through the pump state, while the others use a
                    // positive pressure reading. Only these unit types can show the aux variant,
                    // when relay 1 is on.
                    boolean hasRelayAux = (((unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE) || (unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) || (unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE)));
                    if (hasRelayAux) {
                        pressure = this.pumpState && !behind;
                    } else {
                        pressure = getPressure() > 0.0 && !behind;
                    }
                    boolean isAux = (hasRelayAux && relay1.state);

                    if (pressure) {
                        if (isAux) {
                            imageResourceID = im.getRunWetAuxPinIcon();

                        } else {
                            imageResourceID = im.getRunWetPinIcon();
                        }
                    } else {
                        if (isAux) {
                            imageResourceID = im.getRunDryAuxPinIcon();
                        } else {
                            imageResourceID = im.getRunDryPinIcon();
                        }
                    }

                    break;

                case IDLE:
                    imageResourceID = im.getIdlePinIcon();
                    break;

                default:
                    imageResourceID = im.getOffPinIcon();
            }
        } else {
            imageResourceID = im.getCommPinIcon();
        }

        // Compute height in pixels for requested dp.
        final float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_COLOR_PIN_DEFAULT_HEIGHT, context.getResources().getDisplayMetrics());

        return getScaledBitmap(imageResourceID, heightInPixels);
    }

    public String getLinearTimeToSISStringFormat(RenraRenApplication.directionStatus direction) {
        double hours = getLinearRuntimes(direction);
        return getTimeToSISString(hours);
    }

    public double getLinearRuntimes(RenraRenApplication.directionStatus direction) {
        double minutes = (fullHr * 60) + fullMin;
        // Distance covered per minute at the current speed percentage. At 50% speed the full run
        // takes twice the full run time. For example, 1,000 over 600 minutes at 50 gives about
        // 0.833 per minute. A zero speed or a zero full run time gives a non-finite rate.
        double minuteRate = travelDistance / (minutes * (100.0 / pivotSpeed));
        double otherStopAtAngle;
        double otherCurrAngle;

        // In reverse the two endpoints swap, so the difference measures travel from the current
        // position toward the stop in the direction of motion.
        if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            otherStopAtAngle = currDistance;
            otherCurrAngle = stopAtAngle;
        } else {
            otherStopAtAngle = stopAtAngle;
            otherCurrAngle = currDistance;
        }

        double degreeMoveToEndOfTrack = otherStopAtAngle - otherCurrAngle;
        double timeForCalc = degreeMoveToEndOfTrack / minuteRate;
        double runTimeMin = timeForCalc * 60.0;

        return runTimeMin;
    }

    /**
     * Nothing is drawn when direction angles are disabled. A negative position skips only that
     * line.
     */
    private void drawLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Canvas canvas, ColorManager colorManager, RenraRenApplication.lateralType lateralType) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            if (arStopAtAngle >= 0) {
                drawLateralLineAtDistance(canvas, arStopAtAngle, colorManager.getArPivotColor(), lateralType);
            }
            if (arStart >= 0) {
                drawLateralLineAtDistance(canvas, arStart, colorManager.getArPivotColor(), lateralType);
            }
        }
    }

    /**
     * The lines are drawn vertically, with the percentage position along x. A 0 to 100 value spans
     * 1.9 * rectSize, which is the full 2 * mRadius. For example, with rectSize 100 and cX 200, a
     * value of 50% lands at x = 200.
     */
    private void drawEWLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Paint paint,
                                                           float rectSize, float cX, float cY, RenraRenApplication.DeviceStatusTheme theme, Canvas canvas, ColorManager colorManager,
                                                           Paint.Cap cap, float bodyStrokeWidth, float outlineStrokeWidth) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            float mRadius = 0.95f * rectSize;

            // StopAtAngle indicator
            int arStopAtAnglePosition = (int) (cX - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStopAtAngle) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(arStopAtAnglePosition, cY - mRadius, arStopAtAnglePosition, cY + mRadius, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(arStopAtAnglePosition, cY - mRadius, arStopAtAnglePosition, cY + mRadius, paint);


            // Start indicator
            int arStartPosition = (int) (cX - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStart) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(arStartPosition, cY - mRadius, arStartPosition, cY + mRadius, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(arStartPosition, cY - mRadius, arStartPosition, cY + mRadius, paint);
        }
    }

    /**
     * This is the horizontal counterpart: the lines run across x and the position is placed along
     * y, from cY - mRadius to cY + mRadius.
     */
    private void drawLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Paint paint,
                                                         float rectSize, float cX, float cY, RenraRenApplication.DeviceStatusTheme theme, Canvas canvas, ColorManager colorManager,
                                                         Paint.Cap cap, float bodyStrokeWidth, float outlineStrokeWidth) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            float mRadius = 0.95f * rectSize;

            // StopAtAngle indicator
            int arStopAtAnglePosition = (int) (cY - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStopAtAngle) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(cX - mRadius, arStopAtAnglePosition, cX + mRadius, arStopAtAnglePosition, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(cX - mRadius, arStopAtAnglePosition, cX + mRadius, arStopAtAnglePosition, paint);


            // Start indicator
            int arStartPosition = (int) (cY - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStart) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(cX - mRadius, arStartPosition, cX + mRadius, arStartPosition, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(cX - mRadius, arStartPosition, cX + mRadius, arStartPosition, paint);
        }
    }

    @Override
    public String getSISUnitLabel() {
        // Non-circle pivots report distance in meters or feet. Circles report degrees.
        if (getPivotType() != RenraRenApplication.lateralType.CIRCLE) {
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context);
            } else {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(context);
            }
        }
        return "\u00b0";
    }

    public boolean isPanelMismatch() {

        if ((lateral == RenraRenApplication.lateralType.CIRCLE)
                && (isPanelMismatch == false)
                && (!unavailableFlag || !ownerLockedFlag)
                ) {
            return true;

        } else {
            return false;
        }

    }

    /** True while the panel reports a pivot length other than the configured one (whole feet). */
    public boolean isPivotLengthMismatch() {
        return isPanelMismatch() && Math.round(pivotLength) != Math.round(panelPivotLength);
    }

    public boolean isFlowRateMismatch() {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        String formattedNum = df.format(flowRate);
        Number num = null;
        try {
            // The value is rounded to one decimal before it is compared with the panel value. Both
            // formatting and parsing use the default locale, so the grouping and decimal
            // separators round-trip. A parse failure is reported as no mismatch.
            num = NumberFormat.getInstance().parse(formattedNum);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        boolean isFRDifferent = ((num != null) && (num.doubleValue() != panelFlowRate));
        // Resolve panel sync status MAD
        boolean isFRResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("MAD"));
        return (isPanelMismatch() && isFRDifferent && !isFRResolved);
    }

    public boolean isFullRunTimeMismatch() {

        boolean isOutdated = false;

        int panelRuntimeMinutes = (this.fullHr * 60) + this.fullMin;

        if ((isPanelMismatch() == true)) {
            // Only CommanderVP and ICON Link units are compared. For every other unit type,
            // isOutdated stays false.
            if (this.isCommanderVP() || this.isIconLink()) {
                double currentRunTime = ((CommanderVP) this).getMinRevTimeInMinutes();

                // Runtimes that differ by less than 6 minutes count as matching, which absorbs
                // rounding between the panel and the computed runtime.
                if ((Math.abs(currentRunTime - (double) panelRuntimeMinutes) < 6)) {
                    isOutdated = false;
                } else {
                    isOutdated = ((double) panelRuntimeMinutes != currentRunTime);
                }
            }

        } else {
            isOutdated = false;
        }

        // Resolve panel sync status FRT
        boolean isFRTResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("FRT"));
        return (isOutdated && !isFRTResolved);
    }

    public boolean isMinAppDepthMismatch() {
        boolean convertedTableDepthIsDifferent = false;

        DecimalFormat df = new DecimalFormat("#,##0.000");
        String formattedNum = df.format(minAppDepth);
        // Depth is rounded to three decimals before it is compared, so finer differences from unit
        // conversion are ignored.
        double num = Utils.toDouble(formattedNum);

        convertedTableDepthIsDifferent = num != minRate;
        // Resolve panel sync status MAD
        boolean isResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("MAD"));
        return (isPanelMismatch() && convertedTableDepthIsDifferent && !isResolved);
    }

    /**
     * Get pivot panel's pivot length using SIS measurement settings.
     *
     * @return pivot panel's pivot length.
     */
    public double getPanelPivotLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(panelPivotLength,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return panelPivotLength;
        }
    }

    /**
     * Set minimum application depth using SIS measurement settings.
     *
     * @param depth in selected distance unit.
     */
    public void setMinAppDepth(double depth) {
        if (shouldDisplayMetricUnits()) {
            this.minAppDepth = RenraRenApplication.convertValue(depth,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.minAppDepth = depth;
        }
    }

    /**
     * Gets minimum application depth using SIS measurement settings.
     *
     * @return minimum application depth.
     */
    public double getMinAppDepth() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(minAppDepth,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return minAppDepth;
        }
    }

    /**
     * Recalculates minimum application depth using current values of full pivot time, pivot length and endgun length.
     *
     * @return minimum application depth.
     */
    public double calculateMinAppDepth() {
        double length = pivotLength;
        double dl = endgunLength;
        double minutes = (fullHr * 60) + fullMin,
                gpm = (int) (flowRate + endgunFlowRate);
        // Area is that of a full circle whose radius is pivot plus endgun length, in square feet,
        // divided by 43,560 square feet per acre. The flow is cast to int, so any fractional
        // gallons per minute are dropped.
        double acres = ((length + dl) * Math.PI * (length + dl) / 43560.0);

        // Gallons applied (gpm times minutes), divided by 27,154 gallons per acre-inch, spread
        // over the acres, gives inches. For example, 1,000 ft with no endgun is about 72.12 acres,
        // and 800 gpm over 1,440 minutes gives about 0.588 in. A zero total length gives a zero
        // area and a non-finite result.
        return gpm * minutes / 27154.0 / acres;
    }

    /**
     * Recalculates flow rate using current values of full pivot time, pivot length and endgun length.
     *
     * @return flow rate.
     */
    public double calculateFlowRate() {
        double length = this.pivotLength;
        double dl = this.endgunLength;
        double minutes = (fullHr * 60.0) + fullMin,
                acres = ((length + dl) * Math.PI * (length + dl) / 43560.0),
                inchesAcre = minAppDepth * 27154.0 * acres;

        // This is the inverse of calculateMinAppDepth. For example, 0.588 in over 72.12 acres in
        // 1,440 minutes needs about 800 gpm in total, and the endgun share is taken off that. A
        // zero full run time gives a non-finite result.
        return (inchesAcre / minutes) - endgunFlowRate;
    }

    public void setFullRunTime(int hr, int mins) {
        this.fullHr = hr;
        this.fullMin = mins;
        setPivotRunTime();
    }


    public double getFullRunTime() {
        return (this.fullHr * 60) + this.fullMin;
    }

    /**
     * @param depth minimum application depth in SIS measurement unit.
     * @return depth in inches.
     */
    public double minApplicationDepth(double depth) {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(depth, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            return depth;
        }

    }

    public void setHours(int hours) {
        this.fullHr = hours;
        setPivotRunTime();
    }

    public void setMins(int mins) {
        this.fullMin = mins;
        setPivotRunTime();
    }

    public void setLinearHours(int hours) {
        this.linearFullHr = hours;
        setLinearRunTime();
    }

    public void setLinearMins(int mins) {
        this.linearFullMin = mins;
        setLinearRunTime();
    }

    public void setPivotRunTime() {
        int rt = (this.fullHr * 60) + this.fullMin;

        if (rt < 0) {
            rt = 0;
        }

        // The total is clamped to the range 0 to 14,400 minutes and then split again, so fullMin
        // always ends up between 0 and 59. For example, 2 h 75 min is stored as 3 h 15 min.
        if (rt > 14400) {
            rt = 14400;
        }

        this.fullHr = rt / 60;
        this.fullMin = rt - (this.fullHr * 60);
    }

    public void setLinearRunTime() {
        int rt = (this.linearFullHr * 60) + this.linearFullMin;

        if (rt < 0) {
            rt = 0;
        }

        // This uses the same 0 to 14,400 minute clamp and normalisation as setPivotRunTime,
        // applied to the linear run time.
        if (rt > 14400) {
            rt = 14400;
        }

        this.linearFullHr = rt / 60;
        this.linearFullMin = rt - (this.linearFullHr * 60);
    }

    @Override
    public boolean isSwingUniversal() {
        return ((isIconLink()) && isSwingAroundUniversalAuto());
    }

    @Override
    public boolean isSwingAroundUniversalAuto() {
        return (lateral == RenraRenApplication.lateralType.SWING_AROUND_LINEAR || lateral == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR);
    }

    @Override
    public boolean hasVRI() {
        // An empty or null VRI field ID hides VRI, even when either VRI flag is set.
        return ((hasVRIis || hasVRIisGrid) && (vriFieldId != null) && (!vriFieldId.isEmpty()));
    }

    @Override
    public boolean isSwingUniversalLinear() {
        return (isIconLink() && isLinear() || isSwingUniversal());
    }

    public boolean hasPivotZ() {
        return false;
    }

    public void initSpeedTables() {
        // Do nothing
    }

    public double calculateYearAllotment() {
        // area = (pi * (length + dl)^2) / 43560

        int yearAllot = this.yearlyAllotment;

        // Both divisions are integer divisions, so remainders are dropped. For example, 10,000
        // gives 22 and then 0, so passTimes is 0.
        int recurTime = yearAllot / 453;
        int inches = recurTime / 60;
        double passTimes = inches / getAcres();
        return passTimes;
    }

    public double getAcres() {

        double length = this.pivotLength;
        double dl = this.endgunLength;

        double graphicalMin = getGraphicalMin();
        double graphicalMax = getGraphicalMax();

        // Rotation is in degrees. When min is below max the span counts both end degrees, so 10 to
        // 100 gives 91. Otherwise the span wraps past 360, so 300 to 60 gives 120, and equal min
        // and max count as a full 360.
        double rotation = graphicalMin < graphicalMax ? (graphicalMax - graphicalMin) + 1.0 : (360.0 - graphicalMin) + graphicalMax;

        // This is the full-circle area scaled by the fraction of the circle that the rotation
        // covers.
        return ((length + dl) * Math.PI * (length + dl) / 43560) * (rotation / 360.0);
    }

    public String appendOTPCommands(ArrayList<String> metaCommands, String command) {
        // Locale.US keeps the decimal separator as '.', whatever the device locale is.
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        // OTP parameters are appended only when the unit lists the OTP key among its meta
        // commands. When OTP is disabled, only the enabled=0 flag is sent.
        if (metaCommands.contains(context.getString(R.string.kOTPEnabled))) {
            if (OTEnabled == false) {
                command = command + "&" + context.getString(R.string.kOTPEnabled) + "=0";
            } else {
                command = command + "&" + context.getString(R.string.kOTPEnabled) + "=1";
                command = command + "&" + context.getString(R.string.kOTPAngle) + "=" + df.format(OTPosition);
                command = command + "&" + context.getString(R.string.kOTPOffset) + "=" + OTOffset.toInt();
            }
        }
        return command;
    }

    public boolean isAngleInconsistent(double angle) {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        String formattedNum = df.format(angle);
        double num = Utils.toDouble(formattedNum);
        return (OTPosition != angle);
    }

    public boolean isOffsetInconsistent(RenraRenApplication.OTOffSet angle) {
        return false;
    }

    public boolean isDescriptionInconsistent(String description) {
        // Handles a null description: two nulls count as consistent.
        return (OTDescription == null ? description != null : !OTDescription.equals(description));
    }

    public boolean between(double value, double firstImage, double lastImage) {
        // Both bounds are inclusive.
        return (value >= firstImage && value <= lastImage);
    }

    public boolean canDisplaySISLine() {
        return false;
    }

    public float getPivotGraphicRadius(float masterRadius, int layerNum) {
        // Each layer moves 3 px inward. For example, layer 2 on a radius of 100 gives 94.
        return (masterRadius - (layerNum * 3));
    }

    public Bitmap drawDualSISOverlayBitmap() {
        // No Support
        return null;
    }

    public Bitmap drawDirectionTableOverlayBitmap() {
        //  No support
        return null;
    }

    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int option) {
        // Sub-class should implement
        return null;
    }

    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int option) {
        // Sub-class should implement
        return null;
    }

    @Override
    public int getDefaultNavigationItem(boolean dropDownView) {
        return R.string.kControlsSection;
    }

    public void sendImmediateTimedCommand(TimedCommand tc) {
        // override in sub-class
    }

}
