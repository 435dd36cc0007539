/*
 * Models one kind of irrigation panel controller as a unit that keeps its state in public fields.
 * It reads server JSON into those fields: the last reading, the main configuration, permissions,
 * speed tables and aux relay tables. It also turns those fields back into URL query strings for
 * commands, configuration and tables. The flow starts when getCriticalRequests queues a
 * last-reading task. assignPermissions sets the VRI flags that initSpeedTables and
 * assignSpeedTable use to lay out the speed table array, so permissions should be assigned before
 * tables are parsed. Every send method builds a request string, appends the token last and passes
 * it to assignJSONParametersFromRequest. Pressure fields are stored in psi, and their setters and
 * getters convert to and from bar when metric display is on.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.adjustableDutyCycleType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoRestartSetting;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleAutoStopFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.selectValue;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on TrackerSP and uses inherited state throughout, including context, serial, lateral,
 * speedTables, relay1, relay2, cmdAbilities and minRate, so the superclass must have filled these
 * before the parse and send methods run.
 */
public class CommanderVP extends TrackerSP {
	// Permissions
	public boolean hasCruiseControl;
	/**
	 * Set in assignPermissions. Each is true when the command abilities offer any one of
	 * always-on, always-off or table control for that relay.
	 */
	public boolean hasAuxRelay1Control;
	public boolean hasAuxRelay2Control;
	
	// Status
	public boolean waitForPressure;
	/**
	 * Set from the reading's lockout string. It is true only when that string equals "on",
	 * ignoring case, and false for any other value.
	 */
	public boolean panelLockoutFlag;
	/**
	 * Raw panel flow values from the reading, kept in English units. getPanelFlowMertricValue and
	 * getPanelFlowTotalMertricValue convert them for metric display.
	 */
	public double panelFlow;
	public double panelFlowTotal;
	public boolean hasEndgunConfig;
	public boolean hasEndgun3Equipped;
	public boolean hasEndgun4Equipped;
	/**
	 * Kept exactly as the strings parsed from the reading. No number parsing is done on them here.
	 */
	public String totalHours;
	public String wetHours;
	
	//Cruise control
	public boolean cruiseControlEnabled;
	/**
	 * Filled from the reading's flags and its cruise control settings object. The hours value is
	 * sent with one decimal when cruise control is enabled.
	 */
	public boolean cruiseControlActive;
	/**
	 * Parsed with the pattern MM/dd/yy HH:mm:ss in the unit's timezone. If a date fails to parse,
	 * it keeps its earlier value.
	 */
	public Date cruiseControlStartDate;
	public Date cruiseControlEndDate;
	public double cruiseControlStartAngle;
	public double cruiseControlEndAngle;
	public double cruiseControlHours;
	public double cruiseControlPercent;
	
	//Aux relay tables
	public AuxRelayTable[] auxRelay1Tables;
	/**
	 * Arrays of five tables built by initNewAPIAuxRelayTables the first time assignAuxTable sees
	 * that relay number. They stay null until then, and the getters and copy methods handle that
	 * case.
	 */
	public AuxRelayTable[] auxRelay2Tables;
	/**
	 * Holds a table number, not an array position. getCurrentAuxRelay1Table and
	 * getCurrentAuxRelay2Table search the array for a matching index. The value is sent as is with
	 * the aux relay table commands.
	 */
	public int activeAuxRelay1Table;
	public int activeAuxRelay2Table;
	
	//Configuration
	public RenraRenApplication.adjustableDutyCycleType dutyCyclePeriod;
	/**
	 * Filled by assignMainConfig. sendMainConfig then writes these values back through each enum's
	 * integer form.
	 */
	public RenraRenApplication.autoStopRevOption autoRevStop;
	/**
	 * Sent as a whole number, both as arasdel in the main configuration and under its own key in
	 * pending commands.
	 */
	public int autoRestartDelay;	
	public RenraRenApplication.autoRestartSetting autoRestart;
	public RenraRenApplication.selectValue selectValueToEdit;
	
	/**
	 * Sent with no decimals as presdel. The pressure fields below are stored in psi. Setters
	 * convert from bar and getters convert to bar when metric display is on.
	 */
	public int pressureDelay;
	public double pressureLowerLimit;
	public double pressureMALow;
	public double pressureMAHigh;
	public double pressureMAChange;
	public double pressureMVLow;
	public double pressureMVHigh;
	public double pressureMVChange;
	public double endPressureLow;
	public double endPressureHigh;
	public double endPressureChange;
	/**
	 * Compared, ignoring case, with the kSelect string to choose between pivot formulas and the
	 * minRate ratio in the rate and speed conversions. It is also compared with one specific panel
	 * type name when deriving hasVriz.
	 */
	public String panelType;
	public RenraRenApplication.MachineType machineType;
	public RenraRenApplication.PanelPivotType panelPivotType;
	public String panelVersion;
	/**
	 * Parsed from the panel configuration. In this class it is only copied to other units.
	 */
	public int directionOffset;
	
	/**
	 * Defaults to once and is overwritten from the single stop-in-slot object of each reading.
	 */
	public RenraRenApplication.commandFrequency stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
	/**
	 * Defaults to disabled. The reading parser uses 2 as the integer default when the direction
	 * angle type key is missing.
	 */
	public RenraRenApplication.directionAngleFrequency directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
	public RenraRenApplication.directionAngleAutoStopFrequency directionAsFrequency = RenraRenApplication.directionAngleAutoStopFrequency.DIRECTION_ANGLES_DISABLED;
	
	/**
	 * Degrees on a circle. On a lateral they are distances stored in feet, which
	 * setDualSISDistance converts from metres when metric is on. Negative values from a reading
	 * are clamped to 0.
	 */
	public double dualSISAngle;
	public double dualSISAngle2;
	public boolean dualSISEnabled;
	/**
	 * Read with ParseTool's negative default when missing. getFwdAngle and getRevAngle add
	 * panelZero and wrap modulo 360.
	 */
	public double fwdAngle;
	public double revAngle;
	
	/**
	 * Starts as an empty array rather than null, so copying the unit before the first reading
	 * gives empty arrays instead of null.
	 */
	public AnalogSensor[] analogPanelSensors = new AnalogSensor[0];
	
	/**
	 * An instance initializer sets this to an empty array before any constructor body runs.
	 * assignLastReading replaces it on each reading.
	 */
	public DigitalSensor[] digitalPanelSensors;	
	{
		digitalPanelSensors = new DigitalSensor[0];
	}
	
	/**
	 * Zone and machine mode enums start at NONE. A reading sets them through setType, with -1
	 * passed when the key is absent.
	 */
	public RenraRenApplication.activeZone activeZone_2 = RenraRenApplication.activeZone.NONE;
	public RenraRenApplication.currentZone currentZone_2 = RenraRenApplication.currentZone.NONE;
	public int fieldNumber;
	public RenraRenApplication.machineMode machineMode_2 = RenraRenApplication.machineMode.NONE;	
	
	/**
	 * vriz comes from the device config flag (1 means true). hasVriz is derived from the panel
	 * type and version, and it controls whether vrizflag and the endgun selections are sent.
	 */
	public boolean vriz;
	public boolean hasVriz;
	
	/**
	 * Hours as a decimal string. getMinRevTime parses it and gives 0 when it is empty, null or not
	 * a number.
	 */
	public String minRevTime;
	public double pivotRevolution;
	/**
	 * Starts at -1 until a reading supplies a value. It is sent with one decimal under the linear
	 * duty cycle key.
	 */
	public double linearSpeed = -1;
	public double linearDepth;
	public double linearRevolution;
	public double linearMinRate;
	public String linearMinRevTime;
	
	/**
	 * Read from the panel sync resolve object of the main configuration. They stay false when that
	 * object is absent.
	 */
	public boolean fullRunTimeStatus = false;
	public boolean flowRateStatus = false;
	
	/**
	 * Used by copy(). It sets the input counts directly because the dictionary constructors' setup
	 * is not involved.
	 */
	public CommanderVP() {
		super();
		numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * Both dictionary constructors leave all setup to the superclass constructor.
	 */
	public CommanderVP(JSONObject dict) {
		super(dict);
	}
	
	public CommanderVP(Context context, JSONObject dict) {
		super(context, dict);
	}
	
	/**
	 * Calls super first, so the unit type and input counts set afterwards replace whatever the
	 * superclass assigned.
	 */
	@Override
	public void initWithDictionary(JSONObject dict)
	{ 
		super.initWithDictionary(dict);
		
		unitType = RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
		numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * Builds the speed table array from the VRI flags. With zone VRI or VRIis it holds 7 slots:
	 * zone tables in 0..4, a slow table at 5 and a fast table at 6. With a VRIis grid it holds 12
	 * slots: zone tables in 0..9 and the two single-entry tables at 10 and 11. Otherwise it holds
	 * 11 slots: nine rate tables in 0..8 and the two single-entry tables at 9 and 10.
	 */
	@Override
	public void initSpeedTables()
	{
		int i;

		// tableIndex is the array length. The slow and fast tables go in its last two positions,
		// tableIndex-2 and tableIndex-1.
		int tableIndex = 11;

		if (hasZoneVRI || hasVRIis) {
			speedTables = new SpeedTable[7];
			tableIndex = 7;
			for (i = 0; i < 5; i++) {
				ZoneVRITable zoneVRITable = new ZoneVRITable(context, 10, i);
				zoneVRITable.type = pivotTableType.PIVOT_TABLE_ZONE_VRI;
				speedTables[i] = zoneVRITable;
			}
		} else if (hasVRIisGrid) {
			speedTables = new SpeedTable[12];
			tableIndex = 12;
			for (i = 0; i < 10; i++) {
				ZoneVRITable zoneVRITable = new ZoneVRITable(context, 10, i);
				zoneVRITable.type = pivotTableType.PIVOT_TABLE_ZONE_VRI;
				speedTables[i] = zoneVRITable;
			}
		} else {
			speedTables = new SpeedTable[11];
			for (i = 0; i < 9; i++) {
				SpeedTable speedTable = new SpeedTable(context,
						RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE, (i + 1) * 10);
				speedTable.type = pivotTableType.PIVOT_TABLE_RATE;
				speedTables[i] = speedTable;
			}
		}
		// Numbers given to the two single-entry tables: 6 and 8 normally, 11 and 13 on a grid.
		// These match the numbers sendPendingCommands and assignSpeedTable treat as the slow and
		// reverse tables.
		int tableIndex2 = (hasVRIisGrid) ? 11 : 6;
		int tableIndex3 = (hasVRIisGrid) ? 13 : 8;

		// The first single-entry table runs the whole span at 100 percent speed, with direction
		// left unknown.
		SpeedTable slow = new SpeedTable(context, 1, tableIndex2);
		slow.type = pivotTableType.PIVOT_TABLE_RATE;
		// The stop covers the full range: 360 degrees on a circle, or travelDistance on a lateral.
		slow.stops[0] = (lateral == RenraRenApplication.lateralType.CIRCLE) ? 360.0
				: travelDistance;
		slow.speeds[0] = 100.0;
		// The rate comes from getRateForSpeed(100). Outside the kSelect panel type that equals
		// minRate divided by 1.
		slow.rates[0] = getRateForSpeed(100.0);
		slow.direction = directionStatus.DIRECTION_UNKNOWN;
		speedTables[tableIndex - 2] = slow;

		// The second single-entry table has the same full span and 100 percent speed but is marked
		// for reverse.
		SpeedTable fast = new SpeedTable(context, 1, tableIndex3);
		fast.type = pivotTableType.PIVOT_TABLE_RATE;
		fast.stops[0] = (lateral != lateralType.CIRCLE) ? travelDistance : 360.0;
		fast.speeds[0] = 100.0;
		fast.rates[0] = getRateForSpeed(100.0);
		fast.direction = directionStatus.DIRECTION_REVERSE;
		speedTables[tableIndex - 1] = fast;
	}

	/**
	 * Rebuilds one relay's five-slot table array. Any relayNum other than 2 builds relay 1. Slots
	 * 0..2 hold tables 1..3 at endgun table size, slot 3 holds table 4 with a single span entry,
	 * and slot 4 holds table 5 with a single default entry.
	 */
	public void initNewAPIAuxRelayTables(final int relayNum) {
		final AuxRelayTable[] tables;
		final pivotTableType ttype;
		int i;
		if (relayNum != 2) {
			tables = auxRelay1Tables = new AuxRelayTable[5];
			ttype = pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
		}
		else {
			tables = auxRelay2Tables = new AuxRelayTable[5];
			ttype = pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
		}
		// Tables numbered 1 to 3, each with COMMANDER_VP_ENDGUN_TABLE_SIZE entries.
		for (i = 0; i < 3; ++i) {
			AuxRelayTable curRelay = new AuxRelayTable(context,
					RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, i + 1);
			curRelay.type = ttype;
			tables[i] = curRelay;
		}
		AuxRelayTable curRelay = new AuxRelayTable(context, 1, 4);
		curRelay.type = ttype;
		// Table 4 stops at 359 degrees on a circle, not 360 as in the speed tables. On a lateral
		// it stops at travelDistance.
		curRelay.stops[0] = ((lateral == lateralType.CIRCLE)?359.0:travelDistance);
		tables[3] = curRelay;
		curRelay = new AuxRelayTable(context, 1, 5);
		curRelay.type = ttype;
		tables[4] = curRelay;
	}

	/**
	 * Handles aux table downloads here and passes every other request type to the superclass. For
	 * a download, the JSON is fetched and parsed on the calling thread, stored as a non-current
	 * table, and then a table-downloaded broadcast is sent.
	 */
	@Override
	public void assignJSONParametersFromRequest(String urlPath, requestType rType) {
		String broadcastString = null;
		switch(rType) {
		case NEW_API_AUX_TABLE_REQUEST:
			JSONObject dict = JSONParser.getJSONFromUrl(urlPath, context);
			// currentTable is false here, so assignAuxTable also sets the application's
			// currentTable to the downloaded table.
			assignAuxTable(dict, false);
			broadcastString = context.getString(R.string.kTableDownloadedBroadcast);
			break;
		default:
			super.assignJSONParametersFromRequest(urlPath, rType);
			break;
		}
		// broadcastString stays null for request types handled by the superclass, so this class
		// sends no extra broadcast for them.
		if (broadcastString != null) {
			Intent broadcastIntent = new Intent(broadcastString);
			LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Requests one aux table by relay number and table number. The user name is URI-encoded, and
	 * the token goes last like in the other request builders.
	 */
	public void requestAuxTable(int tableIndex, int auxNum) {
		RenraRenApplication renraRenApplication = ((RenraRenApplication)context.getApplicationContext());
		String reqString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIAuxTableURL) + serial;
		reqString += "&username=" + Uri.encode(renraRenApplication.name()) + "&auxnum=" + auxNum + "&tblnum=" + tableIndex;
		reqString += "&token=" + renraRenApplication.token();
		assignJSONParametersFromRequest(reqString, requestType.NEW_API_AUX_TABLE_REQUEST);
	}
	
	/**
	 * Resets both request tracking lists on every call, then returns a single last-reading task.
	 * getBasicRequests returns the same, so basic and critical loads do the same work.
	 */
	@Override
	public ArrayList<Runnable> getCriticalRequests() {
		requests = new ArrayList<>();
		completedRequests = new ArrayList<requestType>();
		ArrayList<Runnable> reqs = new ArrayList<Runnable>();
		RenraRenApplication.LastReadingRequestTask lastReadingTask = new RenraRenApplication.LastReadingRequestTask(
				this);
		reqs.add(lastReadingTask);
		return reqs;
	}

	@Override
	public ArrayList<Runnable> getBasicRequests() {
		return getCriticalRequests();
	}

	/**
	 * Parses a last-reading response. hasNewReading is set before any check, so it stays true even
	 * when an error code is handled and the method returns early.
	 */
	@Override
	public void assignLastReading(JSONObject dict) {  
		hasNewReading = true;
		JSONObject error = ParseTool.parseJSONObject(dict, context.getString(R.string.kError));
		// An error object whose code handleError accepts stops parsing before the superclass sees
		// the reading.
		if (error != null && handleError(ParseTool.parseInt(error, context.getString(R.string.kCode))))
			return;
		// The superclass parses first. The null and missing-device checks come after it, so they
		// only guard this class's own fields.
		super.assignLastReading(dict);
		if ((dict == null) || (dict.isNull(context.getString(R.string.kDevice))))
			return;
		JSONArray readings = null;
		try {
			JSONObject device = dict
					.getJSONObject(context.getString(R.string.kDevice));
			if (!device.isNull(context.getString(R.string.kReading)))
			{
				readings = ParseTool.parseJSONArray(device,
						context.getString(R.string.kReading));
				if (readings != null)
				{
					// Only the first element of the reading array is used.
					JSONObject reading = readings.getJSONObject(0);
					JSONObject linearPivot = ParseTool
							.parseJSONObject(reading, context.getString(R.string.klinpiv));
					if (linearPivot != null) // linear pivot
					{
						assignLinearPivot(linearPivot);
					}

					// fieldNumber becomes -1 when the key is missing.
					fieldNumber = ParseTool.parseInt(reading,
							context.getString(R.string.kFieldNumber), -1);
					this.machineMode_2 = RenraRenApplication.machineMode.setType(ParseTool
							.parseInt(reading, context.getString(R.string.kMachineMode), -1));
					pivotRevolution = ParseTool.parseDouble(reading,
							context.getString(R.string.kPivotHrs));
					
					linearSpeed = ParseTool
							.parseDouble(reading, context.getString(R.string.kLinearSpeed));
					linearDepth = ParseTool.parseDouble(reading,
							context.getString(R.string.kLinearDepth));

					linearRevolution = ParseTool.parseDouble(reading,
							context.getString(R.string.kLinearHrs));
					
					// digital panel sensor
					digitalPanelSensors = new DigitalSensor[reading
							.isNull(context.getString(R.string.kPanelFlow)) ? 0 : 1];
					// digital input
					int digitalInputIndex = getNumDigitalInputs();
					// The panel sensor array is rebuilt on each reading with one slot when panel
					// flow is present and none otherwise. The sensor is numbered after the regular
					// digital inputs and stored back at slot 0. For example, with N inputs,
					// digitalInputIndex becomes N+1 and the slot is N+1-N-1 = 0.
					if (!reading.isNull(context.getString(R.string.kPanelFlow)))
					{
						++digitalInputIndex;
						DigitalSensor digitalIconLinkFlow;
						digitalIconLinkFlow = new DigitalSensor(context, digitalInputIndex);

						digitalIconLinkFlow.preferredMeasurementType = shouldDisplayMetricUnits() ? measurementSystemType.MEASUREMENT_SYSTEM_METRIC
								: measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
						digitalIconLinkFlow.type = digitalSensorType.DIGITAL_ICON_LINK_FLOW;
						digitalIconLinkFlow.alias = context
								.getString(R.string.panel_flow_title);
						// Holds two values: the current flow first and the running total second.
						digitalIconLinkFlow.currentValues = new double[] {
								ParseTool.parseDouble(reading,
										context.getString(R.string.kPanelFlow)),
								ParseTool.parseDouble(reading,
										context.getString(R.string.kPanelFlowTotal)) };

						// The slot is derived from the sensor number, so raising the increment
						// above one would index past this one-slot array.
						digitalPanelSensors[digitalInputIndex - getNumDigitalInputs() - 1] = digitalIconLinkFlow;

					}

					// Stop-in-slot settings arrive as an optional object with single and dual
					// parts. Each part only changes fields when it is present.
					JSONObject panelControllerStopInSlot = ParseTool
							.parseJSONObject(reading, context.getString(R.string.kPCStopInSlot));
					if (panelControllerStopInSlot != null)
					{
						JSONObject single = ParseTool.parseJSONObject(panelControllerStopInSlot,
								context.getString(R.string.kSingle));
						if (single != null) {
							double value = ParseTool.parseDouble(single,
									context.getString(R.string.kAngle));
							// Negative angles are clamped to 0 before storing.
							stopAtAngle = (value < 0.0) ? 0.0 : value;
							stopAngleFrequency = RenraRenApplication.commandFrequency.assignCommandFrequency(ParseTool
									.parseInt(single, context.getString(R.string.kFrequency)));
							stopAngleEnabled = ParseTool.parseBoolean(single,
									context.getString(R.string.kEnabled));
						}
						// Dual stop-in-slot keys are the angle key with "1" or "2" appended.
						JSONObject dual = ParseTool.parseJSONObject(panelControllerStopInSlot,
								context.getString(R.string.kDual));
						if (dual != null)
						{
							// assign value
							double value = ParseTool.parseDouble(dual,
									context.getString(R.string.kAngle) + 1);
							// Both dual angles are clamped at 0 like the single angle.
							dualSISAngle = (value < 0) ? 0.0D : value;

							value = ParseTool.parseDouble(dual,
									context.getString(R.string.kAngle) + 2);
							dualSISAngle2 = (value < 0) ? 0.0D : value;

							// The dual enabled state and the auto-stop direction frequency are
							// both parsed from the enabled key of the dual object.
							dualSISEnabled = ParseTool.parseBoolean(dual,
									context.getString(R.string.kEnabled));
							directionAsFrequency = RenraRenApplication.directionAngleAutoStopFrequency
									.assignDirectionAngleFrequency(ParseTool.parseInt(dual,
											context.getString(R.string.kEnabled)));
						}
					}
					// Direction angle type defaults to 2 when missing, before the enum maps the
					// value.
					directionFrequency = RenraRenApplication.directionAngleFrequency
							.assignDirectionAngleFrequency(ParseTool.parseInt(reading,
									context.getString(R.string.kPCDirAngleType), 2));
					// The forward and reverse direction angles use ParseTool's negative default
					// when absent.
					fwdAngle = ParseTool.parseDoubleWithDefaultNegative(reading,
							context.getString(R.string.kPCDirFwdAngle));														   
					revAngle = ParseTool.parseDoubleWithDefaultNegative(reading,
							context.getString(R.string.kPCDirRevAngle));
							
					// The lockout string is lowercased with the US locale before it is compared
					// with "on". This relies on parseString returning a non-null string.
					String str = ParseTool
							.parseString(reading, context.getString(R.string.kPanelLockout));
					// panel lockout
					if (str.toLowerCase(Locale.US).equals("on")) {
						panelLockoutFlag = true;
					} else {
						panelLockoutFlag = false;
					}

					// The panel flow values are stored here as well as inside the digital panel
					// sensor built above.
					panelFlow = ParseTool.parseDouble(reading,
							context.getString(R.string.kPanelFlow));
					panelFlowTotal = ParseTool.parseDouble(reading,
							context.getString(R.string.kPanelFlowTotal));

					// Cruise control flags are read on every reading, even when the settings
					// object below is absent.
					cruiseControlEnabled = ParseTool.parseBoolean(reading,
							context.getString(R.string.kCruiseControlEnabled));
					cruiseControlActive = ParseTool.parseBoolean(reading,
							context.getString(R.string.kCruiseControlActive));
					
					// Total and wet hours are copied as strings without numeric checks.
					totalHours =  ParseTool
							.parseString(reading, context.getString(R.string.kTotalHours));
					wetHours =  ParseTool
							.parseString(reading, context.getString(R.string.kWetHours));

					// The settings object is only parsed when present. Otherwise start and end
					// dates, angles, hours and percent keep their previous values.
					if (!reading.isNull(context.getString(R.string.kCCSettings)))
					{ 
						JSONObject ccSettings = ParseTool
								.parseJSONObject(reading, context.getString(R.string.kCCSettings));
						// SimpleDateFormat is built per reading and set to the unit's timezone, so
						// times are read as the unit's local time.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
						dateFormatter.setTimeZone(timezone);
						// The start date is assigned before the stop date is parsed, so a bad stop
						// time still leaves a new start date in place.
						try {
							cruiseControlStartDate = dateFormatter.parse(ParseTool
									.parseString(ccSettings, context.getString(R.string.kStartTime)));
							cruiseControlEndDate = dateFormatter.parse(ParseTool
									.parseString(ccSettings, context.getString(R.string.kStopTime)));
						} catch (ParseException e) {

						}
						// Angles, hours per pass and the adjusted percent are read after the date
						// attempt, whether or not the dates parsed.
						cruiseControlStartAngle = ParseTool.parseDouble(ccSettings,
								context.getString(R.string.kCCStartAngle));
						cruiseControlEndAngle = ParseTool.parseDouble(ccSettings,
								context.getString(R.string.kCCStopAngle));
						cruiseControlHours = ParseTool.parseDouble(ccSettings,
								context.getString(R.string.kCCHoursPerPass));
						cruiseControlPercent = ParseTool.parseDouble(ccSettings,
								context.getString(R.string.kCCAdjustedPercentTimer));
					}
				}
			}

			// Each aux entry is stored as the current table for its relay. An entry that fails to
			// read is skipped without stopping the others.
			if (!device.isNull(context.getString(R.string.kAux))) {
				JSONArray auxArray;
				try {
					auxArray = device
							.getJSONArray(context.getString(R.string.kAux));
					// The loop continues past failed entries because each element has its own try
					// block.
					for (int i = 0; i < auxArray.length(); i++) {
						try {
							JSONObject auxTable = (JSONObject) auxArray
									.get(i);
							assignAuxTable(auxTable, true);
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
				}
			}
			// panel configuration
			JSONObject paramConfig = ParseTool
					.parseJSONObject(device, context.getString(R.string.kPanelCfg));
			// Panel configuration is optional. Without it, panel type, version and the derived
			// hasVriz keep their earlier values.
			if (paramConfig != null) {
				assignPanelConfiguration(paramConfig);
			}
			
			// vrizflag equal to 1 means true and any other number means false. An absent flag
			// leaves vriz unchanged.
			if (!device.isNull(context.getString(R.string.kConfig))) {
				JSONObject config = device
						.getJSONObject(context.getString(R.string.kConfig));
				if (!config.isNull("vrizflag")) {
					vriz = config.getInt("vrizflag") == 1;
				}
			}
		} catch (JSONException e) {
			// Any JSON failure in the outer block abandons the rest of the parse. Fields already
			// assigned keep their new values.
			return;
		}
	}

	/**
	 * Assigns panel configuration data to the instance variables
	 */
	public void assignPanelConfiguration(JSONObject panelConfiguration) {
		// Copies the panel's minimum linear rate and revolution time, type, version, direction
		// offset and machine and pivot types into fields.
		linearMinRevTime = ParseTool.parseString(panelConfiguration,
				context.getString(R.string.kLinearMinRevTime));
		linearMinRate = ParseTool.parseDouble(panelConfiguration,
				context.getString(R.string.kLinearMinRate));
		panelType = ParseTool.parseString(panelConfiguration,
				context.getString(R.string.kPanelType));
		panelVersion = ParseTool.parseString(panelConfiguration,
				context.getString(R.string.kPanelVersion));
		directionOffset = ParseTool.parseInt(panelConfiguration,
				context.getString(R.string.kDirectionOffset));
		// hasVriz needs one specific panel type name and a version of at least 2.01. For example,
		// "2.0" gives false and "2.01" gives true. Any other panel type gives false without
		// parsing the version.
		hasVriz = (!panelType.equals("AutoPilot") || Float
				.parseFloat(panelVersion) < 2.01f) ? false : true;
		// Stored as a string. getMinRevTime parses it on demand.
		minRevTime = ParseTool.parseString(panelConfiguration,
				context.getString(R.string.kMinRevTime));
		// Machine type and pivot type are mapped from integers by the enums' setType methods.
		machineType = RenraRenApplication.MachineType.setType(ParseTool.parseInt(panelConfiguration,
				context.getString(R.string.kMachineType)));
		panelPivotType = RenraRenApplication.PanelPivotType.setType(ParseTool.parseInt(panelConfiguration,
				context.getString(R.string.kPivotType)));		
	}
	
	/**
	 * Assigns linear pivot data to the relevant variables
	 */
	public void assignLinearPivot(JSONObject linearPivot) {
		// Only the active zone is taken from the linear pivot object, with -1 passed through
		// setType when the value is missing.
		activeZone_2 = RenraRenApplication.activeZone.setType(ParseTool.parseInt(linearPivot,
				context.getString(R.string.kValue),-1));
	}
	
	/**
	 * Parses this class's main configuration after the superclass has done its part.
	 */
	@Override
	public void assignMainConfig(JSONObject dict) {
		super.assignMainConfig(dict);
		
		// IconLink units override this flag to true whatever the dictionary says.
		hasEndgunConfig = ParseTool.parseBoolean(dict, context.getString(R.string.kHasEndgunConfig));
		if (isIconLink()) { // IconLink always has an endgun config
			hasEndgunConfig = true;
		}
		hasEndgun3Equipped = ParseTool.parseBoolean(dict,
				context.getString(R.string.kEndgun3Selection));
		hasEndgun4Equipped = ParseTool.parseBoolean(dict,
				context.getString(R.string.kEndgun4Selection));
		// The duty cycle, auto reverse/stop, delay and restart setting are mapped from integers
		// through their enums. The auto stop mapping is given -1.0 as its second argument.
		dutyCyclePeriod = RenraRenApplication.adjustableDutyCycleType.setType(ParseTool.parseInt(dict, context.getString(R.string.kDcp)));
		autoRevStop = RenraRenApplication.autoStopRevOption.assignAutoStopRevOption(ParseTool.parseInt(dict, context.getString(R.string.kCVPAutoRevStop)), -1.0);
		autoRestartDelay = ParseTool.parseInt(dict, context.getString(R.string.kCVPAutoRestartDelay));
		autoRestart = RenraRenApplication.autoRestartSetting.assignAutoRestartSetting(ParseTool.parseInt(dict, context.getString(R.string.kCVPAutoRestartSetting)));
		
		// Every pressure threshold below is read from the nested pressure trigger object, not from
		// the top-level dictionary.
		JSONObject pressureTrigger = ParseTool.parseJSONObject(dict, context.getString(R.string.kPressTrigger));
		pressureMVLow = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMVLow));
		pressureMVHigh = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMVHigh));
		pressureMVChange = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMVChange));
		pressureMALow = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMALow));
		pressureMAHigh = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMAHigh));
		pressureMAChange = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kPressMAChange));
		endPressureLow = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kEndPressLow));
		endPressureHigh = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kEndPressHigh));
		endPressureChange = ParseTool.parseDouble(pressureTrigger, context.getString(R.string.kEndPressChange));
		
		// The panel sync selections are copied into a fresh array. An entry that fails to read is
		// left null while the others still fill in.
		if (!dict.isNull(context.getString(R.string.kUsrPnlSyncSel)))
		{
			JSONArray panelSyncItems = ParseTool.parseJSONArray(dict, context.getString(R.string.kUsrPnlSyncSel));
			if (panelSyncItems != null)
			{
				resolvedPanelSyncItems = new String[panelSyncItems.length()];
				for (int i = 0; i < panelSyncItems.length(); i++) {
					try {
						resolvedPanelSyncItems[i] = panelSyncItems
								.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// selectValueToEdit is mapped from its integer key. sendPendingCommands later maps it back
		// to 1 or 2.
		selectValueToEdit = RenraRenApplication.selectValue.selectValueToEdit(ParseTool.parseInt(dict, context.getString(R.string.kSelValueToEdit)));
		// Both flags are read with getBoolean inside one try block. If the first key is missing or
		// not a boolean, the second flag keeps its earlier value.
		if (!dict.isNull(context.getString(R.string.kPanelSyncResolve)))
		{
			try {
				JSONObject panelView = dict.getJSONObject(context.getString(R.string.kPanelSyncResolve));
				fullRunTimeStatus = panelView.getBoolean(context.getString(R.string.kFulRunTimeStatus));
				flowRateStatus = panelView.getBoolean(context.getString(R.string.kFlowRateStatus));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// autoRestartFlag, pressureDelay and pressureLowerLimit are read from top-level keys, not
		// from the pressure trigger object.
		autoRestartFlag = ParseTool.parseBoolean(dict, context.getString(R.string.kAutoRestartFlag));
		pressureDelay = ParseTool.parseInt(dict, context.getString(R.string.kCVPPresDelay));
		pressureLowerLimit = ParseTool.parseDouble(dict, context.getString(R.string.kCVPPresLimit));	
		
		// Relay aliases, control types and rates fill the inherited relay1 and relay2 objects.
		relay1.alias = ParseTool.parseString(dict, context.getString(R.string.kAux1Alias));
		relay2.alias = ParseTool.parseString(dict, context.getString(R.string.kAux2Alias));
		
		int relayValue = ParseTool.parseInt(dict, context.getString(R.string.kAux1Option));
		// Control types are mapped with the IconLink unit type number for both relays.
		relay1.controlType = RenraRenApplication.relayControlType.assignRelayControlType(relayValue, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);
		
		relayValue = ParseTool.parseInt(dict, context.getString(R.string.kAux2Option));
		relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(relayValue, RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE);
		
		relay1.rate = ParseTool.parseDouble(dict, context.getString(R.string.kAux1Rate));
		relay2.rate = ParseTool.parseDouble(dict, context.getString(R.string.kAux2Rate));
	}
	
	/**
	 * Parses one speed table, stores it in speedTables and returns it. It can also mark the table
	 * as active. The array is built on demand, using the current VRI flags.
	 */
	@Override
	public SpeedTable assignSpeedTable(JSONObject dict, boolean currentTable) {
		if (speedTables == null) {
			initSpeedTables();
		}

		// Table 0 is only valid on a VRIis grid. Elsewhere it returns null without changing
		// anything.
		int index = ParseTool.parseInt(dict, context.getString(R.string.kTableNumber));
		if ((!hasVRIisGrid) && (index == 0)) {
			return null;
		}
		// A zero size falls back to a default. Zone VRI tables (numbers up to 5, or up to 9 on a
		// grid) read kSize with getSpeedTableSize as its default. Other tables use
		// getSpeedTableSize directly. For example, with no VRI flags, table 7 takes
		// getSpeedTableSize.
		int size = ParseTool.parseInt(dict, context.getString(R.string.kTableSize));
		if (size == 0) {
			if ((((!hasZoneVRI) && (!hasVRIis)) || (index > 5)) && ((!hasVRIisGrid) || (index > 9))) {
				size = getSpeedTableSize();
			} else
				size =  ParseTool
						.parseInt(dict, context.getString(R.string.kSize),getSpeedTableSize());
		}
		// A plain table is made first and replaced with a ZoneVRITable for zone numbers. Those are
		// up to 5 with zone VRI or VRIis, and up to 9 on a grid.
		SpeedTable speedTable = new SpeedTable(context, size, index);
		if (((hasZoneVRI || hasVRIis) && (index <= 5)) || ((hasVRIisGrid) && (index <= 9))) {
			speedTable = new ZoneVRITable(context, size, index);
		}
		ZoneVRITable zoneVRITable;
		// State, running, panel and the can-send, enable, disable and delete abilities are only
		// read for VRIis and grid, not for plain zone VRI.
		if ((speedTable instanceof ZoneVRITable) && (hasVRIis || hasVRIisGrid)) {
			zoneVRITable = (ZoneVRITable) speedTable;
			zoneVRITable.stateFlag = ParseTool.parseBoolean(dict, context.getString(R.string.kStateFlag));
			zoneVRITable.runningFlag = ParseTool.parseBoolean(dict, context.getString(R.string.kRunningFlag));
			zoneVRITable.panel = ParseTool.parseString(dict, context.getString(R.string.kPanelID));
			zoneVRITable.canSend = ParseTool.parseBoolean(dict, context.getString(R.string.kSend));
			zoneVRITable.canEnable = ParseTool.parseBoolean(dict, context.getString(R.string.kEnable));
			zoneVRITable.canDisable = ParseTool.parseBoolean(dict, context.getString(R.string.kDisable));
			zoneVRITable.canDelete = ParseTool.parseBoolean(dict, context.getString(R.string.kDelete));
			zoneVRITable.canSendThenEnable = ParseTool.parseBoolean(dict, context.getString(R.string.kSendThenEnable));
		}

		// direction
		speedTable.direction = RenraRenApplication.directionStatus.setStatus(ParseTool.parseInt(dict, context.getString(R.string.kDirection)));

		// Circle tables accept fractional angles, which later send code formats with one decimal.
		if (lateral == lateralType.CIRCLE) { // circle - support decimal
			speedTable.hasFractionalAngles = true;
		}
		// index validation
		if ((hasVRIisGrid)&&((index == 6 || index == (12)))&&(size == 1)) {
			// On a grid, a single-entry table 6 is handled as table 11, and single-entry table 12
			// keeps 12. The stored index only changes to 11 when the selected module is not VRI,
			// but the local index used below always becomes 11.
			if (index == 6) {
				if  (((RenraRenApplication) context.getApplicationContext()).selectedModule != RenraRenApplication.moduleType.MODULE_VRI) {
					speedTable.index = 11;
				}
				index = 11;
			}
			else if(index == 12) {
				speedTable.index = 12;
				index = 12;
			}
		}

		// Only current tables change the active numbers. With directional control, a forward table
		// sets activeFwdSpeedTable. A reverse table sets activeRevSpeedTable, where 6 (off grid)
		// or 7 become 8, and 12 on a grid becomes 13.
		if (currentTable) {
			boolean enableTable = true;
			// hasDirectionalSpeedControl is set true by assignPermissions, so this branch runs
			// once permissions are assigned.
			if (hasDirectionalSpeedControl) {
				if (speedTable.direction == directionStatus.DIRECTION_FORWARD) {
					activeFwdSpeedTable = index;
					enableTable = true;
				} else if (speedTable.direction == directionStatus.DIRECTION_REVERSE) {
					// Reverse tables numbered 6 without a grid, or 7, are stored as table 8 to
					// match the single-entry reverse slot built in initSpeedTables.
					if ((!hasVRIisGrid && index == 6) || index == 7) {
						activeRevSpeedTable = 8;
						speedTable.index = 8;
					} else if (index == 12 && hasVRIisGrid) {
						activeRevSpeedTable = 13;
						speedTable.index = 13;
					}
					else {
						activeRevSpeedTable = index;
						speedTable.index = index;
					}
					enableTable = true;
				} else if (dir == directionStatus.DIRECTION_FORWARD) {
					enableTable = true;
					if (activeFwdSpeedTable == 0) {
						enableTable = true;
					} else {
						enableTable = false;
					}
					if (!enableTable) {
						activeRevSpeedTable = index;
					}
				} else if (dir == directionStatus.DIRECTION_REVERSE) {
					enableTable = true;
					if (activeRevSpeedTable == 0) {
						enableTable = true;
					} else {
						enableTable = false;
					}
					if (!enableTable) {
						activeFwdSpeedTable = index;
					}
				}
			}
			// activeSpeedTable changes whenever enableTable stayed true, which is every case
			// except the one above.
			if (enableTable)
				activeSpeedTable = index;
		}

		// base
		boolean isBase = ParseTool.parseInt(dict, context.getString(R.string.kBase)) == 1;
		// A base rate applies when kBase equals 1, and is always on for zone VRI table numbers.
		// currentBaseRate is read only when it applies.
		speedTable.hasBaseRate = isBase;
		if ((hasZoneVRI || hasVRIis) && (index <= 5) || ((hasVRIisGrid) && (index <= 9)))
			speedTable.hasBaseRate = true;
		if (speedTable.hasBaseRate) {
			speedTable.currentBaseRate = ParseTool.parseDouble(dict, context.getString(R.string.kBaseInches));
		}
		// The type follows from base and zone: zone tables become ZONE_VRI, other base tables
		// BASE_RATE, and all others RATE.
		if (speedTable.hasBaseRate) {
			if (((hasZoneVRI || hasVRIis) && (index <= 5)) || ((hasVRIisGrid) && (index <= 9))) {
				speedTable.type = pivotTableType.PIVOT_TABLE_ZONE_VRI;
			} else
				speedTable.type = pivotTableType.PIVOT_TABLE_BASE_RATE;
		}
		else
			speedTable.type = pivotTableType.PIVOT_TABLE_RATE;
		// table entries
		JSONArray entries = ParseTool.parseJSONArray(dict, context.getString(R.string.kTable));
		// A spare ZoneVRITable is made so the zone-only writes below always have a target. It is
		// replaced by the real table only when the type is ZONE_VRI.
		zoneVRITable = new ZoneVRITable(context, speedTable.numEntries, speedTable.index);
		if (speedTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI)
			zoneVRITable = (ZoneVRITable) speedTable;

		// Reads up to size rows. Rows missing from a shorter array are skipped and keep their
		// defaults, and a row that fails to read is skipped the same way.
		if (!dict.isNull(context.getString(R.string.kTable))) { // there is a table
			// Each row reads start, stop and base into shared arrays first. The remaining fields
			// depend on the table type.
			for (int i = 0; i < size; i++) {
				try {
					if (i >= entries.length())
						continue;
					JSONObject entry = (JSONObject) entries.get(i);

					double start = ParseTool.parseDouble(entry,
							context.getString(R.string.kStartPrefix));
					double stop = ParseTool.parseDouble(entry,
							context.getString(R.string.kStopPrefix));
					double base = ParseTool.parseDouble(entry, context.getString(R.string.kBase));
					double speed = ParseTool.parseDouble(entry,
							context.getString(R.string.kSpeed));
					double depth = ParseTool.parseDouble(entry,
							context.getString(R.string.kDepth));

					// fill value into table
					speedTable.starts[i] = start;
					// Start, stop and base are written into every table type. Speed and rate
					// depend on the type, as chosen next.
					speedTable.stops[i] = stop;
					speedTable.bases[i] = base;

					// Zone VRI rows store start and stop distances instead of speed and rate.
					if (speedTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI) {
						double startDis = ParseTool.parseDouble(entry,
								context.getString(R.string.kStartDistance));
						double stopDis = ParseTool.parseDouble(entry,
								context.getString(R.string.kStopDistance));
						zoneVRITable.startDistances[i] = startDis;
						zoneVRITable.stopDistances[i] = stopDis;
					} else if (speedTable.index == 7) {
						// For table 7, the row's depth is treated as a speed percentage, and the
						// rate is derived from it.
						speedTable.speeds[i] = depth;
						speedTable.rates[i] = getRateForSpeed(speedTable.speeds[i]);
					} else {
						// For other tables, depth is the rate. A positive speed is taken as given.
						// Zero or a negative speed is derived from the rate by getSpeedForRate.
						speedTable.rates[i] = depth;
						if (speed > 0.0)
							speedTable.speeds[i] = speed;
						else {
							speedTable.speeds[i] = getSpeedForRate(speedTable.rates[i]);
						}
					}
				} catch (JSONException e) {

				}
			}
			// assign colors
			if ((speedTable.type == pivotTableType.PIVOT_TABLE_ZONE_VRI)
					&& (!dict.isNull(context.getString(R.string.kColors)))) {
				// Colors are parsed as hex strings with "#" added in front. Entries that fail to
				// parse become 0. Each zone row's base value then picks its color by position, so
				// bases[2] = 1.0 takes colors[1]. Out-of-range bases keep their default color.
				JSONArray colorArray = ParseTool.parseJSONArray(dict, context.getString(R.string.kColors));
				if (colorArray != null) {
					int[] colors = new int[colorArray.length()];
					for (int i = 0; i < colorArray.length(); i++) {
						try {
							String str = colorArray.getString(i);
							// A null entry falls back to an all-zero hex string before parsing.
							if (str == null) {
								str = "00000000";
							}
							// Color.parseColor needs the leading "#", and the server strings
							// arrive without it.
							str = "#" + str;
							try {
								colors[i] = Color.parseColor(str);
							} catch (IllegalArgumentException e) {
								colors[i] = 0;
							}
						} catch (JSONException e) {
						}
					}
					// Base values are truncated to int to use them as color positions.
					for (int j = 0; j < zoneVRITable.bases.length; j++) {
						int k = (int) zoneVRITable.bases[j];
						if (k < colors.length)
							zoneVRITable.colors[j] = colors[k];
					}

				}
			}
		}

		// table name
		speedTable.name = ParseTool.parseString(dict, context.getString(R.string.kName), speedTable.name);
		// The name comes from kName, then from the kTableCmdAbility key when kName is null. If
		// both are missing it keeps the table's own default name.
		if (dict.isNull(context.getString(R.string.kName))) {
			speedTable.name = ParseTool.parseString(dict, context.getString(R.string.kTableCmdAbility), speedTable.name);
		}
		//table state
		if (!dict.isNull(context.getString(R.string.kTblState))) {
			// tblState is only changed when the key is present.
			speedTable.tblState = ParseTool.parseBoolean(dict, context.getString(R.string.kTblState));
		}
		// updateSpeedTableArray stores the table. A non-current table also becomes the
		// application's currentTable, which is how a table download reaches the editor.
		updateSpeedTableArray(speedTable);
		if (!currentTable) 
			((RenraRenApplication) context.getApplicationContext()).currentTable = speedTable;
		return speedTable;
	}
	
	/**
	 * Parses one aux relay table, stores it in the matching relay's array and can mark it as
	 * active. A wrapper object under the aux key is unwrapped first, so both wrapped and bare
	 * responses are accepted.
	 */
	public void assignAuxTable(JSONObject dict, boolean currentTable)  {
		try {
			if ((dict.has(context.getResources().getString(R.string.kAux)))&&(dict.getJSONObject(context.getResources().getString(R.string.kAux)) !=null)) {
				dict = dict.getJSONObject(context.getResources().getString(R.string.kAux));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The relay number defaults to 1. Any value other than 2 is treated as relay 1 when
		// initializing and typing, but only 1 or 2 are stored.
		int auxNum = ParseTool.parseInt(dict, context.getString(R.string.kAuxNumber), 1);
		// The five-slot array for that relay is built on first use.
		boolean needsInit = (auxNum != 2) ? auxRelay1Tables == null : auxRelay2Tables == null;
		if (needsInit) {
			initNewAPIAuxRelayTables(auxNum);
		}
		
		// The table number is read as a string and converted to an integer. Table 0 returns right
		// after initialization.
		int index = Integer.valueOf(ParseTool.parseString(dict, context.getString(R.string.kTableNumber)));
		if (index == 0) return;
		int size = ParseTool.parseInt(dict, context.getString(R.string.kTableSize));
		
		// A zero size uses the default aux relay table size.
		if (size == 0)
			size = RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE;
		
		AuxRelayTable aux = new AuxRelayTable(context, size, index);
		// A current table records its number as that relay's active table.
		if (currentTable) {
			switch (auxNum) {
			case 2:
				activeAuxRelay2Table = index;
				break;
			case 1:
			default:
				activeAuxRelay1Table = index;
				break;
			}
		}	
		switch (auxNum) {
		case 2:
			aux.type = pivotTableType.PIVOT_TABLE_AUX_RELAY_2;
			break;
		case 1:
		default:
			aux.type = pivotTableType.PIVOT_TABLE_AUX_RELAY_1;
			break;
		}
		if (lateral == lateralType.CIRCLE) { // circle - support decimal
			aux.hasFractionalAngles = true;
		}
		// Without an entry array, the first entry is set to 0 to 0. Otherwise up to size rows are
		// copied, and missing or unreadable rows are skipped.
		JSONArray table = ParseTool.parseJSONArray(dict, context.getString(R.string.kTable));
		if (table == null) {
			aux.starts[0] = 0;
			aux.stops[0] = 0;
		} else {
		for (int i = 0; i < size; i++) {
			try {
				if (i >= table.length())
					continue;
				JSONObject entry = (JSONObject) table.get(i);

				double start = ParseTool.parseDouble(entry,
						context.getString(R.string.kStartPrefix));
				double stop = ParseTool.parseDouble(entry,
						context.getString(R.string.kStopPrefix));
				aux.starts[i] = start;
				aux.stops[i] = stop;
			} catch (JSONException e) {
				
			}
		}
		}
		
		// The name is only taken from the dictionary when the table allows name edits. Otherwise
		// the table keeps its default name.
		if (aux.canEditName()) {
			aux.name = ParseTool.parseString(dict, context.getString(R.string.kName), aux.name);
		}
		
		// Relay numbers other than 1 or 2 are not stored in either array.
		switch (auxNum) {
		case 1:
			updateAuxRelay1Tables(aux);
			break;
		case 2:
			updateAuxRelay2Tables(aux);
			break;
		default:
			break;
		}
		
		// Like speed tables, a non-current aux table becomes the application's currentTable.
		if (!currentTable)
			((RenraRenApplication) context.getApplicationContext()).currentTable = aux;
	}
	
	/**
	 * Derives this class's abilities from the command permissions after the superclass has parsed
	 * them.
	 */
	@Override
	public void assignPermissions(JSONObject dict) {
		super.assignPermissions(dict);
		hasCruiseControl = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);
		
		// Relay control needs any one of always-on, always-off or table abilities under that
		// relay's key.
		hasAuxRelay1Control = hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
							|| hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
							|| hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
		
		hasAuxRelay2Control = hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
							|| hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
							|| hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
		
		// The three VRI flags are cleared and then given priority: a grid wins over VRIis, and
		// VRIis wins over zone VRI. So at most one of them is true afterwards.
		hasZoneVRI = false;
		hasVRIis = false;
		hasVRIisGrid = false;
		hasVRIisGrid = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisGridCmdAbility));
		if (!hasVRIisGrid) {
			hasVRIis = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRIisCmdAbility));
			if (!hasVRIis) {
				hasZoneVRI = hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kZoneVRICmdAbility));
			}
		}
		// Directional speed control is always on for this unit, which assignSpeedTable and
		// sendPendingCommands rely on.
		hasDirectionalSpeedControl = true;
	}
	
	/**
	 * Builds one command request from a list of pending command keys. Each present key adds its
	 * parameter, taken from the current field values. Some speed cases send an extra request
	 * first. Order of appends does not matter to a query string, but each key is checked once
	 * except where noted.
	 */
	@Override
	public void sendPendingCommands(ArrayList<String> commands)
	{
		// US symbols keep the decimal point as "." whatever the device locale.
		DecimalFormat dfm=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDigitFormatter = new DecimalFormat("0.0",
				new DecimalFormatSymbols(Locale.US));
		RenraRenApplication renraRenApplication = ((RenraRenApplication) context.getApplicationContext());
		// The request path is followed by the serial, then the URI-encoded user name. The token is
		// appended last, after logging.
		String requestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPICommandURL) + serial;
	    
		requestString = requestString + "&username=" + Uri.encode(renraRenApplication.name());
		
		// If both start and stop are pending, only start is sent.
		if (commands.contains(context.getString(R.string.kPCStart))) { // command start
            requestString = requestString + "&" + context.getString(R.string.kPCStart)+ "=" +1;
        } else if (commands.contains(context.getString(R.string.kPCStop))) { // command stop
            requestString = requestString + "&" + context.getString(R.string.kPCStop)+ "=" +1;
        }
        
        // The stop-in-slot direction sends sisDirState unchanged.
        if (commands.contains(context.getString(R.string.sisDir))) { // sis direction
            requestString = requestString + "&" + context.getString(R.string.sisDir)+ "=" + sisDirState;
        }
        // An explicit direction command sends the unit's dir. The forward and reverse pending
        // command types are only checked when that key is absent.
        if(commands.contains(context.getString(R.string.kPCDirection)))			// pc direction
		{
        	requestString = requestString + "&" + context.getString(R.string.kPCDirection)+ "=" + dir.toInt(); 
		}else if(commands.contains(pendingCommandType.PC_DIRECTION_FORWARD.toString())) {	 // pc forward
			requestString = requestString + "&" + context.getString(R.string.kPCDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();
		} else if(commands.contains(pendingCommandType.PC_DIRECTION_REVERSE.toString())) {	 // pc reverse
			requestString = requestString + "&" + context.getString(R.string.kPCDirection )+ "=" + directionStatus.DIRECTION_REVERSE.toInt();
		}

        //panel command linear speed
        if(commands.contains(context.getString(R.string.kPCLinearSpeed))) {
        	// A linear speed command adds speed table 6 when no speed command is pending. Then it
        	// sends linearSpeed with one decimal.
        	if(!commands.contains(context.getString(R.string.kPCSpeed))){
        		requestString = requestString + "&" + context.getString(R.string.kPCSpeed) + "=" + 6;
        	}
        	requestString = requestString + "&" + context.getString(R.string.kLinearDutyCycle) + "=" + oneDigitFormatter.format(linearSpeed);
		}
        
        
        
        if (commands.contains(context.getString(R.string.kPCSpeed)))   //  pc speed
        { 	
            // With dual flat rates, the forward rate from table 6 goes in this request. The
            // reverse rate from table 8 goes in a second request, which is sent right away, before
            // this one.
            if (dualFlatRateEnabled)  // enable rate pair
            { 
            	// Both tables are fetched as speed-type tables 6 and 8. This relies on
            	// getTableOfTypeByIndex returning them.
            	SpeedTable forwardTable = ((SpeedTable) getTableOfTypeByIndex(
						pivotTableType.PIVOT_TABLE_SPEED, 6));
				SpeedTable reverseTable = ((SpeedTable) getTableOfTypeByIndex(
						pivotTableType.PIVOT_TABLE_SPEED, 8));
				
                double appRate = forwardTable.rates[0];
                double reversAppRate = reverseTable.rates[0];
                
                double pivotSpeed = forwardTable.speeds[0];

                double pivotSpeedRev = reverseTable.speeds[0];
              
                // send forward table
                requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +6;
                // App depth is formatted with two decimals, for example 0.5 becomes "0.50".
                requestString = requestString + "&" + context.getString(R.string.kPCAppDepth)+ "=" + dfm.format(appRate); //fwd app rate
                requestString = requestString + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();
                
                // The second request repeats the path and user name and carries only the reverse
                // speed parameters, with its own trailer and token.
                String anotherRequestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPICommandURL) + serial;
    		    
                anotherRequestString = anotherRequestString + "&username=" + Uri.encode(renraRenApplication.name());
                //Reverse table
                anotherRequestString = anotherRequestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +6;
                anotherRequestString = anotherRequestString + "&" + context.getString(R.string.kPCAppDepth)+ "=" + dfm.format(reversAppRate);//rev app rate
                anotherRequestString = anotherRequestString + "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt();
                anotherRequestString += "&os=droid&v=3.8.9";
    			anotherRequestString += "&token=" + renraRenApplication.token();
    			assignJSONParametersFromRequest(anotherRequestString, requestType.NONE);
            } else {	
            	// The single-entry slow table (6, or 11 on a grid) sends its own number and the
            	// pivotSpeed field with one decimal as the duty cycle.
            	if((!hasVRIisGrid&&activeSpeedTable==6) || (hasVRIisGrid && activeSpeedTable==11))
            	{	
            		requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeSpeedTable;
            		requestString = requestString + "&" + context.getString(R.string.kPCDutyCycle) + "=" + oneDigitFormatter.format(pivotSpeed) ;//send speed
            	}else if((!hasVRIisGrid&&activeSpeedTable==7) || (hasVRIisGrid && activeSpeedTable==12))
            	{	
            		// The single-entry fast table (7, or 12 on a grid) is sent as table 6. Its
            		// duty cycle uses the pivot duty cycle key on swing universal units and the
            		// panel key otherwise.
            		requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +6;
            		if(isSwingUniversal()) {
            			requestString = requestString + "&" + context.getString(R.string.kPivotDutyCycle)+ "=" + oneDigitFormatter.format(pivotSpeed) ;
            		}else {
            			requestString = requestString + "&" + context.getString(R.string.kPCDutyCycle)+ "=" + oneDigitFormatter.format(pivotSpeed) ;//send speed
            		}
            	}else {
					if (hasDirectionalSpeedControl) {
						// check direction speed table, which need send command twice.
						int countTable = 0;
						// The count of repeated speed keys in the list tells whether both forward
						// and reverse tables were changed.
						for (int i = 0; i < commands.size(); i++) {
							if (commands.get(i).equals(
									context.getString(R.string.kPCSpeed))) {
								countTable++;
							}
						}
						//
						if (countTable > 1) {
							// Two distinct, non-zero directional tables go out as two requests:
							// forward in this one and reverse in a separate one sent immediately.
							if (activeFwdSpeedTable > 0 && activeRevSpeedTable > 0 && activeFwdSpeedTable != activeRevSpeedTable) {
						        requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeFwdSpeedTable;
								requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
										+ directionStatus.DIRECTION_FORWARD.toInt();
								String anotherRequestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPICommandURL) + serial;
					    		    
								anotherRequestString = anotherRequestString + "&username=" + Uri.encode(renraRenApplication.name());
								anotherRequestString = anotherRequestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeRevSpeedTable;
								anotherRequestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
										+ directionStatus.DIRECTION_REVERSE.toInt();
								anotherRequestString += "&os=droid&v=3.8.9";
				    			anotherRequestString += "&token=" + renraRenApplication.token();
				    			assignJSONParametersFromRequest(anotherRequestString, requestType.NONE);
							} else {
								// Otherwise the active table is sent with its direction. Idle or
								// unknown direction is sent as 0.
								requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeSpeedTable;
								SpeedTable currentSpeedTable = getCurrentSpeedTable();
								if((currentSpeedTable.direction != directionStatus.DIRECTION_IDLE)&&(currentSpeedTable.direction !=directionStatus.DIRECTION_UNKNOWN)) {
									requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
											+ currentSpeedTable.direction.toInt();
								} else {
									requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
											+ 0;
								}
							}
						} else {
							requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeSpeedTable;
							SpeedTable currentSpeedTable = getCurrentSpeedTable();
							if((currentSpeedTable.direction != directionStatus.DIRECTION_IDLE)&&(currentSpeedTable.direction !=directionStatus.DIRECTION_UNKNOWN)) {
								requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
										+ currentSpeedTable.direction.toInt();
							} else {
								requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "="
										+ 0;
							}
						}
					} else {
						// This branch sends direction 0 and is reached only when directional
						// control is off.
						requestString = requestString + "&" + context.getString(R.string.kPCSpeed)+ "=" +activeSpeedTable;
						requestString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + 0;
					}
				}
            }
        }
    
        // VRIIS commands are already "key=value" strings in the list and are appended as they are.
        // Every match is added, so repeated entries are all sent.
        String vriisPrefix = context.getString(R.string.kPCVRIISTable)+"=";
		String panelPrefix = context.getString(R.string.kPCVRIIS)+"=";
		String deletePrefix = context.getString(R.string.kPCVRIISDelete)+"=";
		String enablePrefix = context.getString(R.string.kPCVRIISEnable)+"=";

		for (int i = 0; i < commands.size(); i++) {
			String str = commands.get(i);
			if (str.startsWith(vriisPrefix)||str.startsWith(panelPrefix)||
					str.startsWith(deletePrefix)||str.startsWith(enablePrefix)) {
				requestString += "&" + str;
			}
		}
        
		// pump state
		if(commands.contains(context.getString(R.string.kPCPumpState)))
		{ 
		    // Pump state sends 1 or 0 from the pumpState field.
		    if(pumpState)
		    { 
		    	requestString = requestString + "&" + context.getString(R.string.kPCPumpState)+ "=" + 1;
		    } else {
		    	requestString = requestString + "&" + context.getString(R.string.kPCPumpState)+ "=" + 0;
		    }
		}
		// Dual stop-in-slot sends 0 when disabled, or 1 and both angles with one decimal when
		// enabled.
		if(commands.contains(context.getString(R.string.kPCSISDual)))	// sis dual
		{ 
		    if(!dualSISEnabled)
		    {
		    	requestString = requestString + "&" + context.getString(R.string.kPCSISDual)+ "=" + 0;
		    }else {
		    	requestString = requestString + "&" + context.getString(R.string.kPCSISDual)+ "=" + 1;
		    	requestString = requestString + "&" + context.getString(R.string.kPCDualSISAngle)+ "=" + oneDigitFormatter.format(dualSISAngle); 
		    	requestString = requestString + "&" + context.getString(R.string.kPCDualSISAngle2)+ "=" + oneDigitFormatter.format(dualSISAngle2); 
		    }
		}
		
		// IconLink units send single stop-in-slot under kSis. The value is an angle on a circle
		// and a distance on a lateral. They also append the dual settings again from the IconLink
		// view of this object.
		if (isIconLink()) // in case user configures stop in slot
		{
			// The cast is only reached after isIconLink() has returned true.
			IconLink iconLink = (IconLink) this;
			if (commands.contains(context.getString(R.string.kPCSISSingle)))
			{
				// With single stop-in-slot disabled only kSis=0 is sent, with no position.
				if (!stopAngleEnabled) { // stop in slot type single		
					requestString = requestString + "&" + context.getString(R.string.kSis)+ "=" + 0; 
				}else {
					requestString = requestString + "&" + context.getString(R.string.kSis)+ "=" + 1; 
		            // The same stopAtAngle field carries degrees on a circle and a distance on a
		            // lateral. Only the key differs.
		            if(lateral == lateralType.CIRCLE) {
		                requestString = requestString + "&" + context.getString(R.string.kPCSISAngle)+ "=" + oneDigitFormatter.format(stopAtAngle);
		            }else {
		            	requestString = requestString + "&" + context.getString(R.string.kPCSISDist)+ "=" + oneDigitFormatter.format(stopAtAngle);
		            }
				}
			}
			if(commands.contains(context.getString(R.string.kPCSISDual)))	// sis dual
			{ 
			    if(!iconLink.dualSISEnabled)
			    {
			    	requestString = requestString + "&" + context.getString(R.string.kPCSISDual)+ "=" + 0;
			    }else {
			    	requestString = requestString + "&" + context.getString(R.string.kPCSISDual)+ "=" + 1;
			    	requestString = requestString + "&" + context.getString(R.string.kPCDualSISAngle)+ "=" + oneDigitFormatter.format(iconLink.dualSISAngle); 
			    	requestString = requestString + "&" + context.getString(R.string.kPCDualSISAngle2)+ "=" + oneDigitFormatter.format(iconLink.dualSISAngle2); 
			    }
			}
		}
		else { // in case user configures stop in slot
			// Other units use the panel stop-in-slot key, and always send an angle when it is
			// enabled.
			if (commands.contains(context.getString(R.string.kPCStopInSlot)))
			{ 
			    
			    if(!stopAngleEnabled)
			    { // stop in slot type single
			    	requestString = requestString + "&" + context.getString(R.string.kPCStopInSlot)+ "=" + 0;
			    }
			    else
			    {	
			    	requestString = requestString + "&" + context.getString(R.string.kPCStopInSlot)+ "=" + 1;
					requestString = requestString + "&" + context.getString(R.string.kPCSISAngle)+ "=" + oneDigitFormatter.format(stopAtAngle); 

				}  // end if
			}
		} // end if
			
		// otp
		requestString = appendOTPCommands(commands, requestString);// append the otp
		
		// The inherited appendOTPCommands step runs just before this. The relay states then send 1
		// or 0 from relay1.state and relay2.state.
		if (commands.contains(context.getString(R.string.kPCAux1State)))
			{ // in case user configures relay 1 state
			    if(relay1.state)
			    {
			    	requestString = requestString + "&" + context.getString(R.string.kPCAux1State)+ "=" +1;
			    } else {
			    	requestString = requestString + "&" + context.getString(R.string.kPCAux1State)+ "=" + 0 ;
			    }
			}
		
		if (commands.contains(context.getString(R.string.kPCAux2State))) // in case user configures relay 2 state 
			{ 
			    
			    if(relay2.state)
			    { 
			    	requestString = requestString + "&" + context.getString(R.string.kPCAux2State)+ "=" +1; 
			    }
			    else
			    { 
			    	requestString = requestString + "&" + context.getString(R.string.kPCAux2State)+ "=" +0;
			    }
		}
        
		// Cruise control sends 0 when disabled, or 1 plus the hours per pass with one decimal.
		if(commands.contains(context.getString(R.string.kPCCruiseControl)) ) // in case user configures cruise control
		{ // enable/disable cruise control
			if(!cruiseControlEnabled) { 
		    	requestString = requestString + "&" + context.getString(R.string.kPCCruiseControl)+ "=" + 0;
		    } else  { 
		    	requestString = requestString + "&" + context.getString(R.string.kPCCruiseControl)+ "=" + 1;
		        requestString = requestString + "&" + context.getString(R.string.kPCCruiseControlHours)+ "=" + oneDigitFormatter.format(cruiseControlHours);
		    }
		} // end if
		
        // Each endgun key sends the matching active table number.
        if(commands.contains(context.getString(R.string.kPCEndgun)))	// in case user configures active endgun table
			 {
			 	requestString = requestString + "&" + context.getString(R.string.kPCEndgun)+ "=" + activeEndgunTable; // send active endgun table
			 }
	
        if(commands.contains(context.getString(R.string.kPCEndgun2)))	// in case user configures active endgun table
        {
        	requestString = requestString + "&" + context.getString(R.string.kPCEndgun2)+ "=" + activeEndgun2Table; // send active endgun table
        }
	
        if(commands.contains(context.getString(R.string.kPCEndgun3)))	// in case user configures active endgun table
        {
        	requestString = requestString + "&" + context.getString(R.string.kPCEndgun3)+ "=" + activeEndgun3Table; // send active endgun table
        }
        if(commands.contains(context.getString(R.string.kPCEndgun4)))	// in case user configures active endgun table
        {
        	requestString = requestString + "&" + context.getString(R.string.kPCEndgun4)+ "=" + activeEndgun4Table; // send active endgun table
        }
	
        // amp tables
        if(commands.contains(context.getString(R.string.kPCAuxRelay1Table)))	// in case user configures active amp table
        {
        	// The aux relay table keys send the active table numbers, not array positions.
        	requestString = requestString + "&" + context.getString(R.string.kPCAuxRelay1Table) + "=" + activeAuxRelay1Table;
        }
        	
        if(commands.contains(context.getString(R.string.kPCAuxRelay2Table)))	// in case user configures active amp table
        {
        	requestString = requestString + "&" + context.getString(R.string.kPCAuxRelay2Table) + "=" + activeAuxRelay2Table;
        }

        // Each linked controller is numbered from 1 in key set order. That position is rebuilt
        // with toArray on each pass, so the map must not change during the loop.
        for (int a = 0; a <  linkedCLs.size(); a++) {
        	
        	String clSer = (String) linkedCLs.keySet().toArray()[a];
			HashMap<String, Object> clCfg = (HashMap<String, Object>) linkedCLs
					.get(clSer);
			// Configs without a relays list are skipped.
			ArrayList<Relay> relayArray = ((ArrayList<Relay>) clCfg.get("relays"));
			
			if (relayArray != null) {
			    // Every relay command starts as manual. Each relay then fills position relayNum-1
			    // when relayNum is between 1 and the list size. Duplicates keep the last one seen,
			    // and out-of-range numbers are ignored.
			    ArrayList<Object> relayComs = new ArrayList<Object>();
			    
			    int numRelays = relayArray.size();
			    
			    for (int i = 0; i < numRelays; i++) {
			        relayComs.add(RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL);
			    }
			    
				for (int i = 0; i < numRelays; i++) {
					Relay relay = relayArray.get(i);
					int relayNum = relay.relayNum;
					RenraRenApplication.relayCommandType comState = relay.commandType; 
					if (relayNum > 0 && relayNum <= numRelays) {
						relayComs.set(relayNum - 1, comState);
					}
				}
				
				// The value is the linked serial followed by one comma-separated integer per
				// relay, in relay-number order.
				if (commands.contains(context.getString(R.string.kPCLinkedRelays)+(a+1))) {
					requestString += "&"	+ context.getString(R.string.kPCLinkedRelays)+(a+1) + "=" + clSer;

					for (int n = 0; n < relayComs.size(); n++)
						requestString += "," + ((RenraRenApplication.relayCommandType) relayComs.get(n)).toInt();
				}
			}
		}
		
		if(commands.contains(context.getString(R.string.kPCVFDTable)))  // vfd table
		 { 
			// The first linked config whose vfd map holds an active table is sent, and the loop
			// stops. Configs with a vfd map but no active table are removed from linkedCLs through
			// the iterator as it passes.
			Iterator<Map.Entry<String, Object>> iterator = linkedCLs.entrySet().iterator();
			while (iterator.hasNext()) {
				HashMap<String, Object> clCfg = (HashMap<String, Object>) iterator.next().getValue();
				if(clCfg.containsKey("vfd")) { 
					HashMap<String, Object> vfdCfg = (HashMap<String, Object>) clCfg.get("vfd");
					if(vfdCfg.containsKey("activeVFDTable")) {
						String vfdTable = String.valueOf(vfdCfg.get("activeVFDTable"));
						requestString += "&" + context.getString(R.string.kPCVFDTable) + "=" + vfdTable; 
					     break;   
					}
					else {
						iterator.remove();
					}
				}
			}			 				
		 }
		
		// append auto reverse / auto stop config
		if (commands.contains(context.getString(R.string.kPCAutoRevAutoStop))) {
			// The auto reverse/stop state number is taken for this unit type.
			requestString += "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=" + autoRevStop.getStateNumber(RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE);
		}
		
		// append auto reverse direction angle type, fwd and rev angle
		if(commands.contains(context.getString(R.string.kPCDirAngleType)) || commands.contains(context.getString(R.string.kPCDirFwdAngle)) ||
				commands.contains(context.getString(R.string.kPCDirRevAngle))) {
			// Any one of the three direction keys sends all three values. The angles are sent with
			// one decimal and are not offset by panelZero.
			requestString += "&" + context.getString(R.string.kPCDirAngleType)+ "="+directionFrequency.toInt();
			requestString += "&" + context.getString(R.string.kPCDirFwdAngle)+ "="+oneDigitFormatter.format(fwdAngle);
			requestString += "&" + context.getString(R.string.kPCDirRevAngle)+ "="+oneDigitFormatter.format(revAngle);
		}
		
		// auto restart and auto restart effect
		if (commands.contains(context.getString(R.string.kPCAutoRestart))) {
			// Auto restart sends 1 or 0 from autoRestartFlag.
			if (autoRestartFlag)
				requestString += "&" + context.getString(R.string.kPCAutoRestart)+ "="+ 1;
			else
				requestString += "&" + context.getString(R.string.kPCAutoRestart)+ "="
						+ 0;
		}

		if (commands.contains(context.getString(R.string.kPCAutoRestartEffect))) {
			// Pressure maps to 1 and power to 2. Every other setting, including disabled and both,
			// sends 3.
			if (autoRestart == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE)
				requestString += "&" + context.getString(R.string.kPCAutoRestartEffect)+ "="+ 1;
			else if (autoRestart == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER)
				requestString += "&" + context.getString(R.string.kPCAutoRestartEffect)+ "="+ 2;
			else
				requestString += "&" + context.getString(R.string.kPCAutoRestartEffect)+ "="+ 3;
		}
        //The key of the command value is "kSelValueToEdit"
		if (commands.contains(context.getString(R.string.kSelValueToEdit))) {
			// Only the flow rate and minimum depth values are sent, as 1 and 2. Any other value
			// appends nothing.
			if (selectValueToEdit == RenraRenApplication.selectValue.FLOW_RATE) {
				requestString += "&" + context.getString(R.string.kSelValueToEdit) + "=" + 1;
			} else if(selectValueToEdit == RenraRenApplication.selectValue.MIN_APP_DEPTH) {
				requestString += "&" + context.getString(R.string.kSelValueToEdit) + "=" + 2;
			}
		}

		// load control flags
		if (commands.contains(context.getString(R.string.kLoadControlAutoRestart))) {
			// The load control flags each send 1 or 0 from their fields.
			if (loadControlRestartEnabled) {
				requestString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=" + 1;
			} else {
				requestString += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=" + 0;
			}
		}
		if (commands.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))) {
			if (ignoreTimedCommands){
				requestString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=" + 1;
			}else {
				requestString += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=" + 0;
			}
		}
		if (commands.contains(context.getString(R.string.kLoadControlAutoStop))) {
			if (loadControlAutoStop){
				requestString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=" + 1;
			} else {
				requestString += "&" + context.getString(R.string.kLoadControlAutoStop) + "=" + 0;
			}
		}

		DecimalFormat whole = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		// The auto restart delay is sent as a whole number.
		if (commands.contains(context.getString(R.string.kCVPAutoRestartDelay))) {
			requestString += "&" + context.getString(R.string.kCVPAutoRestartDelay)+ "="+whole.format(autoRestartDelay);
		}
		// The trailer is added before logging, so the logged string has everything except the
		// token.
		requestString += "&os=droid&v=3.8.9";
		// logged without the token
		AppCenterUtility.logEvent(JSONParser.thisApp, "CommandStrings", requestString);
		requestString += "&token=" + renraRenApplication.token();
		// The request type marks this as a command send for the shared request handler.
		assignJSONParametersFromRequest(requestString, requestType.SEND_NEW_API_COMMAND_REQUEST);
		
	}
	
	/**
	 * Builds the full main configuration request from the current fields and sends it, logging a
	 * copy without the token. The geometry, runtime, flags, sensors and relays are all appended
	 * into one query string.
	 */
	@Override
	public void sendMainConfig()
	{
		String userID;  
		RenraRenApplication renraRenApplication = ((RenraRenApplication) context.getApplicationContext());
		// userID is read from the application but is not added to this request.
		userID = renraRenApplication.userID();
		DecimalFormat whole = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDigitFormatter = new DecimalFormat("0.0",
				new DecimalFormatSymbols(Locale.US));
		DecimalFormat dfm = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat tDfm = new DecimalFormat("0.000",new DecimalFormatSymbols(Locale.US));
		
		String requestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPIMainConfigURL) + serial;
	    requestString = requestString + "&username=" + Uri.encode(renraRenApplication.name());

		// Coordinates are written with fourteen decimals using US symbols.
		DecimalFormat coordFmt = new DecimalFormat("0.00000000000000",new DecimalFormatSymbols(Locale.US));
		
		// A circle sends its center. Laterals send four corners, taken from the application's
		// tempUnit when one is set and from this unit otherwise.
		if (lateral ==lateralType.CIRCLE)
	    {   
			requestString = requestString + "&lat=" + coordFmt.format(latitude);
	        requestString = requestString + "&lng=" +coordFmt.format(longitude);
	    } else {
	    	
	    	if (renraRenApplication.tempUnit != null) {
	    		 // This assumes tempUnit is a PivotController with at least four corner
	    		 // coordinates.
	    		 PivotController pivotController = (PivotController)renraRenApplication.tempUnit;
	    		 requestString = requestString + "&lat1=" + coordFmt.format(pivotController.cornerCoords[0].getLatitude());
		    	 requestString = requestString + "&lng1=" + coordFmt.format(pivotController.cornerCoords[0].getLongitude());
		    	 
		    	 requestString = requestString + "&lat2=" + coordFmt.format(pivotController.cornerCoords[1].getLatitude());
		    	 requestString = requestString + "&lng2=" + coordFmt.format(pivotController.cornerCoords[1].getLongitude());
		    		 
		    	 requestString = requestString + "&lat3=" + coordFmt.format(pivotController.cornerCoords[2].getLatitude());
		    	 requestString = requestString + "&lng3=" + coordFmt.format(pivotController.cornerCoords[2].getLongitude());
		    		 
		    	 requestString = requestString + "&lat4=" + coordFmt.format(pivotController.cornerCoords[3].getLatitude());
		    	 requestString = requestString + "&lng4=" + coordFmt.format(pivotController.cornerCoords[3].getLongitude());	 
	    	 } else {
	    	 
		    	 
		    	 // Without a tempUnit, this unit's own cornerCoords must hold four entries.
		    	 requestString = requestString + "&lat1=" + coordFmt.format(cornerCoords[0].getLatitude());
		    	 requestString = requestString + "&lng1=" + coordFmt.format(cornerCoords[0].getLongitude());
		    	 
		    	 requestString = requestString + "&lat2=" + coordFmt.format(cornerCoords[1].getLatitude());
		    	 requestString = requestString + "&lng2=" + coordFmt.format(cornerCoords[1].getLongitude());
		    		 
		    	 requestString = requestString + "&lat3=" + coordFmt.format(cornerCoords[2].getLatitude());
		    	 requestString = requestString + "&lng3=" + coordFmt.format(cornerCoords[2].getLongitude());
		    		 
		    	 requestString = requestString + "&lat4=" + coordFmt.format(cornerCoords[3].getLatitude());
		    	 requestString = requestString + "&lng4=" + coordFmt.format(cornerCoords[3].getLongitude());
		    	 
	    	 }
	    	 
	    	 // pivot areas
	    	 if (isSwingUniversal())
	    	 {
	    		 // Swing universal laterals also send the center and four pivot points, each with
	    		 // its zoom value.
	    		 requestString = requestString + "&lat=" + coordFmt.format(latitude);
	 	         requestString = requestString + "&lng=" + coordFmt.format(longitude);
	         
		         requestString = requestString + "&pivota_lat=" + coordFmt.format(pivotALatitude);
		         requestString = requestString + "&pivota_lng=" + coordFmt.format(pivotALongitude);
		         requestString = requestString + "&pivota_zoom=" + pivotZoneZoom[0];
		         
		         requestString = requestString + "&pivotb_lat=" + coordFmt.format(pivotBLatitude);
		         requestString = requestString + "&pivotb_lng=" + coordFmt.format(pivotBLongitude);
		         requestString = requestString + "&pivotb_zoom=" + pivotZoneZoom[1];
		         
		         requestString = requestString + "&pivotc_lat=" + coordFmt.format(pivotCLatitude);
		         requestString = requestString + "&pivotc_lng=" + coordFmt.format(pivotCLongitude);
		         requestString = requestString + "&pivotc_zoom=" + pivotZoneZoom[2];
		         
		         requestString = requestString + "&pivotd_lat=" + coordFmt.format(pivotDLatitude);
		         requestString = requestString + "&pivotd_lng=" + coordFmt.format(pivotDLongitude);
		         requestString = requestString + "&pivotd_zoom=" + pivotZoneZoom[3];
	    	 }
	     }
		// The alias is URI-encoded, and lateral is sent as its enum integer.
		requestString = requestString + "&alias=" + Uri.encode(alias);
		requestString = requestString + "&lateral=" + lateral.toInt();

	     // A circle sends pivot length only, and a lateral sends linear length only. Swing
	     // universal sends both, as whole numbers.
	     if(lateral == lateralType.CIRCLE)
	     {   
	         requestString = requestString + "&pivot_length=" + whole.format(pivotLength);
	     }else {
	    	 if(isSwingUniversal()) {
	    		 requestString = requestString + "&pivot_length=" + whole.format(pivotLength); 
	    		 requestString = requestString + "&linear_length=" + whole.format(linearLength);
	    	 }else {
	    	 requestString = requestString + "&linear_length=" + whole.format(linearLength);
	    	 }
	     }  
	     
	     if(isSwingUniversal()) {
	    	 // Runtimes are sent in minutes. For example, 20 h 30 min becomes 20*60+30 = 1230.
	    	 requestString = requestString + "&pivot_runtime=" + (fullHr * 60 + fullMin);
	    	 requestString = requestString + "&linear_runtime=" + (linearFullHr * 60 + linearFullMin);
	     }else {
	    	 requestString = requestString + "&pivot_runtime=" + (fullHr * 60 + fullMin);
	     }

	     // Endgun length and the angle limits are whole numbers.
	     requestString = requestString + "&endgun_length=" + whole.format(endgunLength);
	     requestString = requestString + "&min_angle=" + whole.format(min_angle);
	     requestString = requestString + "&max_angle=" + whole.format(max_angle);
	     
	     // A disabled road angle is sent as -1.
	     if (roadAngleEnabled)
	       requestString = requestString + "&pivot_road=" + whole.format(roadAngle);
	     else {
	    	 requestString = requestString + "&pivot_road=-1";
	     }
	     
	     // The zoom is always sent as 14.
	     requestString = requestString + "&zoom=14";
	     requestString = requestString + "&estflow=" + oneDigitFormatter.format(flowRate);
	     // Endgun flow and yearly allotment are appended with default number formatting. Only
	     // estflow is fixed to one decimal.
	     requestString = requestString + "&estegflow=" + endgunFlowRate;
	     requestString = requestString + "&yrallot=" + yearlyAllotment;
	     
		// The year start goes as MM/dd in the unit's timezone, then URI-encoded.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd", Locale.US);
		dateFormatter.setTimeZone(timezone);

		requestString = requestString + "&yrstart=" + Uri.encode(dateFormatter.format(yearStartDate));
		
	     // Endgun 3 and 4 selections are only sent when there is an endgun config or vriz
	     // capability.
	     requestString = requestString + (hasEndgunConfig || hasVriz ? "&eg3sel=" + ((hasEndgun3Equipped) ? 1 : 0) : "");
	     requestString = requestString + (hasEndgunConfig || hasVriz ? "&eg4sel=" + ((hasEndgun4Equipped) ? 1 : 0) : "");	
	     // vrizflag is only sent when hasVriz is true.
	     if (hasVriz) requestString += "&vrizflag=" + ((vriz) ? 1 : 0);
	     
	     // pressure flags
	     if (isIconLink()) {
	    	 // Only IconLink units send the four pressure feature flags.
	    	 requestString = requestString + "&presflag=" + ((pressureMVFlag) ? 1 : 0);
	    	 requestString = requestString + "&rempresflag=" + ((pressureMAFlag) ? 1 : 0);
	    	 requestString = requestString + "&psflag=" + ((pressureSwitchFlag) ? 1 : 0);
	    	 requestString = requestString + "&endpresflag=" + ((endPressureTPMSFlag) ? 1 : 0);
	     }
	     
	     // The duty cycle and auto reverse/stop state are converted for this unit's type.
	     requestString = requestString + "&dcp=" +dutyCyclePeriod.toInt(unitType);
	     
	     requestString = requestString + "&aras=" + autoRevStop.getStateNumber(unitType);
	     requestString = requestString + "&arasdel=" + whole.format(autoRestartDelay);
	     requestString = requestString + "&arsetting=" + autoRestart.toInt();
	     
	     // IconLink units add reverse/stop positions and the panel sync selection. The positions
	     // are skipped for swing-around universal auto units and when auto reverse/stop is
	     // disabled.
	     if (isIconLink())
	     {
	         // With auto stop, directionAsFrequency decides the positions, and the dual
	         // stop-in-slot angles are sent when it equals 1. With auto reverse,
	         // directionFrequency is used instead.
	         if(!isSwingAroundUniversalAuto() && (isAutoReverse() || isAutoStop()))
	         {
		          
	             if(isAutoStop())
	             {
	                 requestString = requestString + "&" + context.getString(R.string.kARASPosition)+ "="+this.directionAsFrequency.toInt();
	                 // Forward and reverse positions go under linear keys on laterals and under
	                 // angle keys on a circle, each with one decimal.
	                 if(this.directionAsFrequency.toInt() == 1)
	                 { 
	                	 String fwd = oneDigitFormatter.format(this.dualSISAngle);
	                 	 String rev = oneDigitFormatter.format(this.dualSISAngle2);
	                 	 
	                 	 if (lateral !=lateralType.CIRCLE)
	                 	 { 
	                          requestString = requestString + "&" + context.getString(R.string.kForwardARASLinearPostion)+ "="+fwd;
	                          requestString = requestString + "&" + context.getString(R.string.kReverseARASLinearPostion)+ "="+rev;
	                      }else {
		                          requestString = requestString + "&" + context.getString(R.string.kForwardARASPostion)+ "="+fwd;
		                          requestString = requestString + "&" + context.getString(R.string.kReverseARASPostion)+ "="+rev;
	                 	 }  
	                 }
	             } else
	             {  
	            	 
	                int value =  directionFrequency.toInt();
	                // A direction frequency of 2 is sent as 0. Positions follow only when the sent
	                // value is 1.
	                if(value == 2) 
	                	value = 0;
	                
	                requestString = requestString + "&" + context.getString(R.string.kARASPosition)+ "="+ value;
	                
	                if(value==1)
	                {  
	                    String fwd = oneDigitFormatter.format(this.fwdAngle);
		                String rev = oneDigitFormatter.format(this.revAngle);
		                
		                if(lateral !=lateralType.CIRCLE)
		                {         
		                     requestString = requestString + "&" + context.getString(R.string.kForwardARASLinearPostion)+ "="+fwd;
		                     requestString = requestString + "&" + context.getString(R.string.kReverseARASLinearPostion)+ "="+rev;
		                }else
		                { 
		                  	requestString = requestString + "&" + context.getString(R.string.kForwardARASPostion)+ "="+fwd;
		                  	requestString = requestString + "&" + context.getString(R.string.kReverseARASPostion)+ "="+rev;
		                }  
	                }
	             }  // end if
	         }
	        // The minimum app depth is added with three decimals only when "MAD" is among the
	        // selected sync items. All selected items are then joined with commas.
	        requestString += "&sel_val_to_edit=" + selectValueToEdit.toInt();
		    //min app depth
			if (selectedPanelSyncItems != null && selectedPanelSyncItems.contains("MAD"))
				requestString += "&minappdepth=" + tDfm.format(minAppDepth);

			//add usr_pnl_sync_sel
			if (selectedPanelSyncItems != null && !selectedPanelSyncItems.isEmpty())
				requestString += "&usr_pnl_sync_sel=" + String.join(",",selectedPanelSyncItems);

		 }
		 // The pressure delay and lower limit are whole numbers. The trigger thresholds use Java's
		 // default double text, for example 5.0 becomes "5.0".
		 requestString += "&presdel="+ whole.format(pressureDelay);
		 requestString += "&presll="+ whole.format(pressureLowerLimit);
	     requestString += "&mptlo="+ pressureMVLow ;
	     requestString += "&mpthi="+ pressureMVHigh;
	     requestString += "&mptchg="+ pressureMVChange;
	     
	    // Remote and end pressure thresholds are only sent for IconLink units.
	    if (isIconLink()) {
		     requestString = requestString + "&rptlo="+ pressureMALow;
		     requestString = requestString + "&rpthi="+ pressureMAHigh;
		     requestString = requestString + "&rptchg="+ pressureMAChange;
			 requestString = requestString + "&eptlo="+ endPressureLow;
		     requestString = requestString + "&epthi="+ endPressureHigh;
		     requestString = requestString + "&eptchg="+ endPressureChange;
		}
	     // panel_zero goes as a whole number.
	     requestString += "&panel_zero="+ whole.format(panelZero);
	     
		 // Sends alias, type and both triggers for each analog input. analogSensors must hold at
		 // least COMMANDER_VP_ANALOG_INPUT_SIZE non-null sensors.
		 for (int i = 0; i < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE; ++i)
		 {
		    	// Parameters share a per-input prefix, so input 1 gives an1alias, an1sel, an1trlo
		    	// and an1trhi.
		    	String analogPrefix = "&an" + (i + 1);
		    	
		        AnalogSensor sensor = analogSensors[i];
		        int sensorTypeInt = RenraRenApplication.analogSensorType.toInt(sensor.type);
		        double lowTrigger = sensor.lowTrigger;
		        double highTrigger = sensor.highTrigger;
		        requestString += analogPrefix + "alias=" + Uri.encode(sensor.alias);
		        requestString += analogPrefix + "sel=" + sensorTypeInt;
		        requestString += analogPrefix + "trlo=" + oneDigitFormatter.format(lowTrigger);
		        requestString += analogPrefix + "trhi=" + oneDigitFormatter.format(highTrigger);
		 }
		    
		 // Each digital input sends alias, type, meter type and counts-per-second, plus a value
		 // for flow meters. digitalSensors must hold enough non-null sensors.
		 for (int i = 0; i < RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE; ++i)
		 {
			// Defaults are no meter type, no per-second counting and an empty value for sensors
			// that are not flow meters.
			DigitalSensor sensor = digitalSensors[i];
			String digitalPrefix = "&dig" + (i + 1);
		    int sensorTypeInt = RenraRenApplication.digitalSensorType.toInt(sensor.type);
		    int flowTypeInt = 0;
		    int perSecond = 0;
		    String value = "";
		    
		    requestString += digitalPrefix + "alias=" +  Uri.encode(sensor.alias);
		    	
		    // A flow meter sensor must actually be a FlowMeter instance for this cast.
		    if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER)
		    {   
		       FlowMeter flowMeter = (FlowMeter)sensor;
		       flowTypeInt = RenraRenApplication.flowMeterType.toInt(flowMeter.flowType);
		       
		       // One meter type sends two numeric IDs from optionalValues[0] and [1]. Each may
		       // hold an Integer or a Double, and the instanceof checks pick the right unboxing.
		       if (flowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631)
		       {
		           if (flowMeter.optionalValues[0] instanceof Integer)
		           {
		        	   requestString += digitalPrefix + "pid=" + ((Integer) flowMeter.optionalValues[0]).intValue();
		           } else {
		        	   requestString += digitalPrefix + "pid=" + ((Double) flowMeter.optionalValues[0]).doubleValue(); 
		           }
		           if (flowMeter.optionalValues[1] instanceof Integer)
		           {
		        	   requestString += digitalPrefix + "hid=" + ((Integer) flowMeter.optionalValues[1]).intValue();
		           } else {
		        	   requestString += digitalPrefix + "hid=" + ((Double) flowMeter.optionalValues[1]).doubleValue();
		           }
		       } else if (flowMeter.optionalValues[0] instanceof Double){
		           // Other flow meters send optionalValues[0] with two decimals when it is a
		           // Double, and an empty value otherwise.
		           value = dfm.format(((Double) flowMeter.optionalValues[0]).doubleValue());
		       }
		    }
		       
		    // The last optional value decides counts-per-second. It must be the Boolean.TRUE
		    // instance for cps to become 1.
		    if (sensor.optionalValues[(sensor.optionalValues.length - 1)] == Boolean.TRUE)
		    {
		        perSecond = 1;
		    }
		    
		    // Type, meter type and cps are always sent. The value parameter is only added for flow
		    // meters.
		    requestString += digitalPrefix + "sel=" + sensorTypeInt;
		    requestString += digitalPrefix + "m=" + flowTypeInt;
		    requestString += digitalPrefix + "cps=" + perSecond;
		    if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER)
		    {
		    	requestString += digitalPrefix + "v=" + value;
		    }
		 }
		 
		    // relay config
		    requestString += "&"+context.getString(R.string.kAux1Option)+"="+relay1.controlType.toInt();
		    // Relay option is always sent. Alias and one-decimal rate follow only for chemigation
		    // or fertigation control.
		    if (relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
		    		|| relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
		    	requestString += "&"+context.getString(R.string.kAux1Alias)+"="+Uri.encode(relay1.alias);
		    	requestString += "&"+context.getString(R.string.kAux1Rate)+"="+oneDigitFormatter.format(relay1.rate);
		    }//chemigation or fertigation
		    
		    requestString += "&"+context.getString(R.string.kAux2Option)+"="+relay2.controlType.toInt();
		    if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
		    		|| relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
		    	requestString += "&"+context.getString(R.string.kAux2Alias)+"="+Uri.encode(relay2.alias);
		    	requestString += "&"+context.getString(R.string.kAux2Rate)+"="+oneDigitFormatter.format(relay2.rate);
		    }//chemigation or fertigation
		 
		 //dealer control
		 if (allowsDealerControl) { 
		    	// Dealer control sends 1 or 0 from allowsDealerControl.
		    	requestString = requestString + "&" + context.getString(R.string.kDealerControl)+ "=" + 1; //enable dealer control 
		 } else {
			 requestString = requestString + "&" + context.getString(R.string.kDealerControl)+ "=" + 0; //disable dealer control
		 }
	     // The logged copy is taken before the token is appended, so the debug log never holds it.
	     requestString += "&os=droid&v=3.8.9";
	     // logged without the token
	     String loggedRequestString = requestString;
	     requestString += "&token=" + renraRenApplication.token();
		 assignJSONParametersFromRequest(requestString, requestType.SEND_NEW_API_COMMAND_REQUEST);
		 
		 // The log line is written after the request has been handed to the request handler.
		 Log.d("CommanderVP","--->"+loggedRequestString+"<---");
	}
	
    /**
     * Sends a table edit with send=1, the same as sendAuxTable(table, false).
     */
    public void sendAuxTable(AuxRelayTable table) {  	
    	sendAuxTable(table, false);    	
    }
    
    /**
     * Sends every entry of an aux table plus its number. isInit sends send=0 instead of 1.
     */
    public void sendAuxTable(AuxRelayTable table, boolean isInit) {  	
    	RenraRenApplication renraRenApplication = ((RenraRenApplication) context.getApplicationContext());
    	String requestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPIAuxTableURL) + serial;
    	requestString = requestString + "&username=" + Uri.encode(renraRenApplication.name());
    	
    	// Relay 2 tables send aux=2, and every other table type sends aux=1.
    	int auxNum = 1;
    	switch(table.type) {
    	case PIVOT_TABLE_AUX_RELAY_2:
    		auxNum = 2;
    		break;
    	case PIVOT_TABLE_AUX_RELAY_1:
    	default:
    		break;
    	}
    	requestString = requestString + "&aux=" + auxNum;
        // Fractional tables send one decimal and others whole numbers. For example, 12.34 becomes
        // "12.3" or "12".
        DecimalFormat decimalFormat = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));
        DecimalFormat wholeFormat = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
        if (!table.hasFractionalAngles) {
        	decimalFormat = wholeFormat;
        }
        
        // Entry parameters are numbered from 0, so entry i becomes start{i} and stop{i}. All
        // numEntries entries are sent, including unused ones.
        for (int i = 0; i < table.numEntries; i++) {
    	  requestString = requestString + "&start" + i + "=" + decimalFormat.format(table.starts[i]);
          requestString = requestString + "&stop" + i + "=" + decimalFormat.format(table.stops[i]);
        }
        // The table's index is sent as tblnum.
        requestString = requestString + "&tblnum=" + table.index;
        requestString = requestString + "&send=" + ((isInit) ? 0 : 1);
        requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + renraRenApplication.token();
		assignJSONParametersFromRequest(requestString, requestType.SEND_NEW_API_COMMAND_REQUEST);
    }
    
    /**
     * Renames an aux table. The name is sent Base64-encoded and then URL-encoded.
     */
    public void sendAuxTableName(AuxRelayTable table) {  	
    	RenraRenApplication renraRenApplication = ((RenraRenApplication) context.getApplicationContext());
    	String requestString = context.getString(R.string.apiPath)+ context.getString(R.string.sendNewAPIAuxTableNameURL) + serial;
    	requestString = requestString + "&username=" + Uri.encode(renraRenApplication.name());
    	
    	// The relay number follows the same type rule as sendAuxTable.
    	int auxNum = 1;
    	switch(table.type) {
    	case PIVOT_TABLE_AUX_RELAY_2:
    		auxNum = 2;
    		break;
    	case PIVOT_TABLE_AUX_RELAY_1:
    	default:
    		break;
    	}
    	requestString = requestString + "&aux=" + auxNum;
    	
        requestString = requestString + "&tblnum=" + table.index;
        // The name is turned into bytes with the platform default charset. Base64.DEFAULT output
        // ends with a newline.
        String encodedString = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
        try {
        	// URL-encoding escapes the Base64 "+", "/", "=" and the trailing newline so they
        	// survive the query string. If the charset is unsupported, the raw Base64 is sent.
        	encodedString = URLEncoder.encode(encodedString, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        requestString = requestString + "&name=" + encodedString;
        requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + renraRenApplication.token();
   
		assignJSONParametersFromRequest(requestString, requestType.SEND_NEW_API_COMMAND_REQUEST);
		
    }
    
    /**
     * Aux relay tables go through sendAuxTable, and all other types go to the superclass.
     */
    @Override
    public void sendTable(PivotTable table, boolean isInit) {
		switch(table.type) {
		case PIVOT_TABLE_AUX_RELAY_2:
		case PIVOT_TABLE_AUX_RELAY_1:
			sendAuxTable((AuxRelayTable) table, isInit);
			break;
		default:
			super.sendTable(table, isInit);
			break;
		}
	}
	
	/**
	 * Aux relay table names go through sendAuxTableName, and all other types go to the superclass.
	 */
	@Override
	public void sendTableName(PivotTable table) {
		switch(table.type) {
		case PIVOT_TABLE_AUX_RELAY_2:
		case PIVOT_TABLE_AUX_RELAY_1:
		    sendAuxTableName((AuxRelayTable) table);
		    break;
		default:
			super.sendTableName(table);
			break;
		}
	}
	
	/**
	 * Unlike assignPermissions, this checks for available commands. Any of always-on, always-off
	 * or table control under the relay's key allows control.
	 */
	@Override
	public boolean allowsControlOfRelay(int num) {
		// Without command abilities no relay can be controlled.
		if (cmdAbilities == null) return false;
        
		if (num == 1) {
			return hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
				    || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
				    || hasAvailableCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
		} else if (num == 2) {
			return hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility))
				    || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility))
				    || hasAvailableCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
		// Relay numbers other than 1 and 2 are never controllable.
		return false;
	}
	
	/**
	 * The display serial is the raw serial with no formatting.
	 */
	@Override
	public String getSerialForDisplay() {
		return serial;
	}
	
	/**
	 * Replaces every slot whose table has the same number. A table with no matching slot is
	 * dropped, not appended. Null input or an uninitialized array changes nothing.
	 */
	public void updateAuxRelay1Tables(AuxRelayTable table) {
		if ((table == null) || (auxRelay1Tables == null)) return;
		
		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (auxRelay1Tables[i] != null && table.index == auxRelay1Tables[i].index) {
				auxRelay1Tables[i] = table;
			}
		}
	}
	
	/**
	 * Same rule as for relay 1, applied to the relay 2 array.
	 */
	public void updateAuxRelay2Tables(AuxRelayTable table) {
		if ((table == null) || (auxRelay2Tables == null)) return;
		
		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (auxRelay2Tables[i] != null && table.index == auxRelay2Tables[i].index) {
				auxRelay2Tables[i] = table;
			}
		}
	}
	
	/**
	 * Returns the table whose number matches activeAuxRelay1Table, or slot 0 when none matches.
	 * Without control or an array it returns a new default table 1, so edits to that object are
	 * not kept.
	 */
	public AuxRelayTable getCurrentAuxRelay1Table() {
		if (hasAuxRelay1Control && (auxRelay1Tables != null)) {
			for(AuxRelayTable table : auxRelay1Tables) {
				if ((table != null) && (table.index == activeAuxRelay1Table))
					return table;
			}
			return auxRelay1Tables[0];
		}
		
		return new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
	}
	
	/**
	 * Same lookup and fallbacks as for relay 1, using the relay 2 array and active number.
	 */
	public AuxRelayTable getCurrentAuxRelay2Table() {
		if (hasAuxRelay2Control && (auxRelay2Tables != null)) {
			for(AuxRelayTable table : auxRelay2Tables) {
				if ((table != null) && (table.index == activeAuxRelay2Table))
					return table;
			}
			return auxRelay2Tables[0];
		}
		
		return new AuxRelayTable(context, RenraRenApplication.COMMANDER_VP_AUX_RELAY_TABLE_SIZE, 1);
	}
	
	/**
	 * Converts a speed percentage to an application rate. Speed is clamped to 0..100 and divided
	 * by 100. For example, minRate 0.25 at speed 50 gives 0.25/0.5 = 0.5, and speed 150 is clamped
	 * to 100 and gives 0.25.
	 */
	@Override
	public double getRateForSpeed(double speed)
	{
		double fraction = Math.max(0.0, speed);
	    fraction = Math.min(100.0, fraction) / 100.0;

	    // Zero speed returns 0 instead of dividing by zero.
	    if (fraction == 0) return 0;
	    //panel type update
		if(panelType != null 
				&& panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) {
			// Panels whose type matches kSelect use the superclass pivot formula with the
			// fraction.
			return getRateForSpeedForPivot(fraction); 
		}
		else {
			return minRate / fraction; 
		}
	} 

		
	/**
	 * Converts an application rate to a speed percentage, the inverse of getRateForSpeed.
	 */
	@Override
	public double getSpeedForRate(double rate)
	{
		// A zero rate returns 0 speed.
		if(rate == 0) return 0;
		
		// Rates below minRate are raised to it, so the result never exceeds 100. For example, with
		// minRate 0.25, rate 0.5 gives 50 and rate 0.1 gives 100.
		double limitedRate = Math.max(minRate, rate);
		//panel type update
		if(panelType != null 
				&& panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) {
			return getSpeedForRateForPivot(limitedRate); 
		}
		else {
			return minRate / limitedRate * 100.0; 
		}
	}
	
	/**
	 * Offers circle plus the current lateral orientation: east-west when already east-west,
	 * otherwise north-south.
	 */
	@Override
	public ArrayList<lateralType> getLateralTypeDisplayArray() {
		ArrayList<lateralType> displayedTypeArray = new ArrayList<lateralType>();
		displayedTypeArray.add(lateralType.CIRCLE);
		
		if (lateral == lateralType.LATERAL_EW) 
			displayedTypeArray.add(lateralType.LATERAL_EW);
		else
			displayedTypeArray.add(lateralType.LATERAL_NS);
		
		return displayedTypeArray;
	}
	
	/**
	 * The input is clamped to 1..COMMANDER_VP_ANALOG_INPUT_SIZE. Every input gets the same two
	 * choices: none and thermistor.
	 */
	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int input) {
		int inp = Math.max(1, input);
        inp = Math.min(RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE, inp);
        ArrayList<AnalogSensor> analogOptions = new ArrayList<AnalogSensor>();
        
        AnalogSensor analogNone = new AnalogSensor(context, inp);
        analogNone.type = RenraRenApplication.analogSensorType.ANALOG_NONE;
        
        AnalogSensor analogThermistor = new AnalogSensor(context, inp);
		analogThermistor.type = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
        
		analogOptions.add(analogNone);
		analogOptions.add(analogThermistor);
		
		return analogOptions;
	}
	
	/**
	 * The input is clamped to the digital input range. Input 1 offers none, tipping bucket and ET
	 * gauge, and every other input offers none and a default flow meter.
	 */
	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int input) {
		int inp = Math.max(1, input);
        inp = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inp);
        ArrayList<DigitalSensor> digitalOptions = new ArrayList<DigitalSensor>();
		
		DigitalSensor digitalNone = new DigitalSensor(context, inp);
		digitalNone.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
		
		FlowMeter defaultFlowMeter = new FlowMeter(context, inp);
		defaultFlowMeter.flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		
		DigitalSensor tipBucket = new DigitalSensor(context, inp);
		tipBucket.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
		
		DigitalSensor etGage = new DigitalSensor(context, inp);
		etGage.type = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
			
		if (inp == 1)
		{
			digitalOptions.add(digitalNone);
			digitalOptions.add(tipBucket);
			digitalOptions.add(etGage);
		} else {
			digitalOptions.add(digitalNone);
			digitalOptions.add(defaultFlowMeter);
		}
		
		return digitalOptions;
	}
	
	/**
	 * Returns eleven flow meter choices in a fixed order, each numbered for the clamped input.
	 */
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int input) {
		int inp = Math.max(1, input);
        inp = Math.min(RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE, inp);
        ArrayList<FlowMeter> options = new ArrayList<FlowMeter>();
        
        FlowMeter netafim = new FlowMeter(context, inp);
        netafim.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);
        
        FlowMeter direct = new FlowMeter(context, inp);
        direct.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT);
        
        FlowMeter m8550 = new FlowMeter(context, inp);
        m8550.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550);
        
        FlowMeter ea631 = new FlowMeter(context, inp);
        ea631.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631);
        
        FlowMeter fc10001 = new FlowMeter(context, inp);
        fc10001.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC_100_01);
        
        FlowMeter mag3000 = new FlowMeter(context, inp);
        mag3000.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCMAG_3000);
        
        FlowMeter ag2000hf = new FlowMeter(context, inp);
        ag2000hf.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF);
        
        FlowMeter ag2000lf = new FlowMeter(context, inp);
        ag2000lf.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF);
        
        FlowMeter pe102 = new FlowMeter(context, inp);
        pe102.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102);
        
        FlowMeter endress = new FlowMeter(context, inp);
        endress.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER);
        
        FlowMeter siemensMag5000 = new FlowMeter(context, inp);
        siemensMag5000.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000);
        
        options.add(netafim);
        options.add(direct);
        options.add(m8550);
        options.add(ea631);
        options.add(fc10001);
        options.add(mag3000);
        options.add(ag2000hf);
        options.add(ag2000lf);
        options.add(pe102);
        options.add(endress);
        options.add(siemensMag5000);
        
        return options;
	}
	
	/**
	 * Lists the adjustable duty cycle periods in order from 30 seconds to 10 minutes.
	 */
	public ArrayList<adjustableDutyCycleType> getAdjustableDutyCycleOptions()
	{
		ArrayList<adjustableDutyCycleType> options = new ArrayList<adjustableDutyCycleType>();
		
		options.add(adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_1_MIN);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_1_MIN_30_SEC);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_2_MIN);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_3_MIN);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_4_MIN);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_5_MIN);
		options.add(adjustableDutyCycleType.DUTY_CYCLE_10_MIN);
		
		return options;
	}
	
	/**
	 * Includes the disabled option, unlike getAutoStopRevOptionArray.
	 */
	public ArrayList<autoStopRevOption> getAutoStopRevOptions()
	{
		ArrayList<autoStopRevOption> options = new ArrayList<autoStopRevOption>();
		
		options.add(autoStopRevOption.AUTO_STOP_REV_DISABLED);
		options.add(autoStopRevOption.AUTO_REVERSE);
		options.add(autoStopRevOption.AUTO_STOP);
		
		return options;
	}
	
	/**
	 * Lists the four auto restart settings: disabled, pressure, power and both.
	 */
	public ArrayList<autoRestartSetting> getAutoRestartSettingOptions()
	{
		ArrayList<autoRestartSetting> options = new ArrayList<autoRestartSetting>();
		
		options.add(autoRestartSetting.AUTO_RESTART_DISABLED);
		options.add(autoRestartSetting.AUTO_RESTART_BY_PRESSURE);
		options.add(autoRestartSetting.AUTO_RESTART_BY_POWER);
		options.add(autoRestartSetting.AUTO_RESTART_BY_BOTH);
		
		return options;
	}

	/**
	 * Lists the two values that sendPendingCommands can send for selectValueToEdit.
	 */
	public ArrayList<selectValue> getSelectValEditWaterApplicationSettingOptions()
	{
		ArrayList<selectValue> options = new ArrayList<selectValue>();

		options.add(selectValue.FLOW_RATE);
		options.add(selectValue.MIN_APP_DEPTH);

		return options;
	}

	/**
	 * Lists the three relay control types: none, chemigation and fertigation. Only the last two
	 * make sendMainConfig send an alias and rate.
	 */
	public ArrayList<relayControlType> getAuxRelayControlTypeOptions()
	{
		ArrayList<relayControlType> options = new ArrayList<relayControlType>();
		
		options.add(relayControlType.RELAY_CONTROL_NONE);
		options.add(relayControlType.RELAY_CONTROL_CHEMIGATION);
		options.add(relayControlType.RELAY_CONTROL_FERTIGATION);
		
		return options;
	}
	
	/**
	 * Sets the state flag on every zone VRI table except the one numbered exceptIndex. Every
	 * speedTables slot must be non-null, since each one is dereferenced.
	 */
	public void setZoneVRISpeedTableState(boolean state,int exceptIndex){
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable sList = speedTables[i];
			if((sList.type == pivotTableType.PIVOT_TABLE_ZONE_VRI) && (sList.index != exceptIndex)){
				((ZoneVRITable)sList).stateFlag = state;
			}
		}
	}
	
	/**
	 * Sets the running flag on every zone VRI table except exceptIndex, with the same non-null
	 * requirement.
	 */
	public void setZoneVRISpeedTableRunning(boolean running,int exceptIndex){
		for (int i = 0; i < speedTables.length; i++) {
			SpeedTable sList = speedTables[i];
			if((sList.type == pivotTableType.PIVOT_TABLE_ZONE_VRI) && (sList.index != exceptIndex)){
				((ZoneVRITable)sList).runningFlag = running;
			}
		}
	}
	
	/**
	 * Reports the listed request types as already executed for this unit. Every other type is
	 * passed to the superclass.
	 */
	@Override
	public boolean hasExecutedRequest(requestType rType)
	{
		if ((rType == requestType.MAIN_CONFIG_REQUEST) || (rType == requestType.LONG_READING_REQUEST)
				|| (rType == requestType.NOTES_REQUEST)
				|| (rType == requestType.FIVE_CMDS_REQUEST)
				|| (rType == requestType.TIMED_CMDS_REQUEST)
				|| (rType == requestType.CURRENT_SPEED_TABLE_REQUEST)
				|| (rType == requestType.CURRENT_ENDGUN_TABLE_REQUEST)
				|| (rType == requestType.CURRENT_ENDGUN_2_TABLE_REQUEST)
				|| (rType == requestType.SPEED_TABLE_REQUEST)) {
			return true;
		}
		return super.hasExecutedRequest(rType);
	}
	
	// value setters
	public void setPressureLowerLimit(double pressureLowerLimit) {
		// Each pressure setter takes the displayed unit and stores psi, converting from bar only
		// when metric display is on.
		this.pressureLowerLimit = convertPressureToEnglishUnitsIfMetric(pressureLowerLimit);
	}

	public void setPressureMVLow(double pressureMVLow) {
		this.pressureMVLow = convertPressureToEnglishUnitsIfMetric(pressureMVLow);
	}

	public void setPressureMVHigh(double pressureMVHigh) {
		this.pressureMVHigh = convertPressureToEnglishUnitsIfMetric(pressureMVHigh);
	}

	public void setPressureMVChange(double pressureMVChange) {
		this.pressureMVChange = convertPressureToEnglishUnitsIfMetric(pressureMVChange);
	}

	public void setPressureMALow(double pressureMALow) {
		this.pressureMALow = convertPressureToEnglishUnitsIfMetric(pressureMALow);
	}

	public void setPressureMAHigh(double pressureMAHigh) {
		this.pressureMAHigh = convertPressureToEnglishUnitsIfMetric(pressureMAHigh);
	}

	public void setPressureMAChange(double pressureMAChange) {
		this.pressureMAChange = convertPressureToEnglishUnitsIfMetric(pressureMAChange);
	}

	public void setEndPressureLow(double endPressureLow) {
		this.endPressureLow = convertPressureToEnglishUnitsIfMetric(endPressureLow);
	}

	public void setEndPressureHigh(double endPressureHigh) {
		this.endPressureHigh = convertPressureToEnglishUnitsIfMetric(endPressureHigh);
	}

	public void setEndPressureChange(double endPressureChange) {
		this.endPressureChange = convertPressureToEnglishUnitsIfMetric(endPressureChange);
	}

	/**
	 * Shared by all the pressure setters. Bar is converted to psi when metric is on, and the value
	 * is left unchanged otherwise.
	 */
	private double convertPressureToEnglishUnitsIfMetric(double pressure) {
		return shouldDisplayMetricUnits() ?
				RenraRenApplication.convertValue(pressure, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI) :
				pressure;
	}

	// value getters
	public double getPressureLowerLimit() {
		// Each pressure getter returns the stored psi value converted to bar when metric display
		// is on.
		return convertPressureToMetricIfNeeded(pressureLowerLimit);
	}

	public double getPressureMVLow() {
		return convertPressureToMetricIfNeeded(pressureMVLow);
	}

	public double getPressureMVHigh() {
		return convertPressureToMetricIfNeeded(pressureMVHigh);
	}

	public double getPressureMVChange() {
		return convertPressureToMetricIfNeeded(pressureMVChange);
	}

	public double getPressureMALow() {
		return convertPressureToMetricIfNeeded(pressureMALow);
	}

	public double getPressureMAHigh() {
		return convertPressureToMetricIfNeeded(pressureMAHigh);
	}

	public double getPressureMAChange() {
		return convertPressureToMetricIfNeeded(pressureMAChange);
	}

	public double getEndPressureLow() {
		return convertPressureToMetricIfNeeded(endPressureLow);
	}

	public double getEndPressureHigh() {
		return convertPressureToMetricIfNeeded(endPressureHigh);
	}

	public double getEndPressureChange() {
		return convertPressureToMetricIfNeeded(endPressureChange);
	}

	/**
	 * The inverse of the setter conversion, used by every pressure getter.
	 */
	private double convertPressureToMetricIfNeeded(double pressure) {
		return shouldDisplayMetricUnits() ?
				RenraRenApplication.convertValue(pressure, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR) :
				pressure;
	}

	/**
	 * Converts a gallon total to cubic metres for metric display.
	 */
	public double getPanelFlowTotalMertricValue(double panelFlowTotalValue) {
		if (shouldDisplayMetricUnits()) {
			return RenraRenApplication.convertValue(panelFlowTotalValue, englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER);
		}
		return panelFlowTotalValue;
	}

	/**
	 * Converts gallons per minute to cubic metres per minute for metric display.
	 */
	public double getPanelFlowMertricValue(double panelFlowValue) {
		if (shouldDisplayMetricUnits()) {
			return RenraRenApplication.convertValue(panelFlowValue, englishUnitType.ENGLISH_UNIT_GPM, metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
		}
		return panelFlowValue;
	}

	/**
	 * A circle returns the stored angle unchanged. A lateral converts stored feet to metres when
	 * metric is on.
	 */
	public double getDualSISDistance() {	
		if (lateral == lateralType.CIRCLE) return dualSISAngle;
		return (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(dualSISAngle, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER) : dualSISAngle;
	}

	public double getDualSISDistance2() {
		if (lateral == lateralType.CIRCLE) return dualSISAngle2;
		return (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(dualSISAngle2, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER) : dualSISAngle2;
	}

	/**
	 * Ignored on a circle. On a lateral, metres are converted to feet before storing.
	 */
	public void setDualSISDistance(double value) {
		if (lateral == lateralType.CIRCLE) return;
		
		dualSISAngle = (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(value, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET) : value;
	}

	public void setDualSISDistance2(double value) {
		if (lateral == lateralType.CIRCLE) return;
		
		dualSISAngle2 = (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(value, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET) : value;
	}

	/**
	 * Returns the minutes until the nearer dual stop-in-slot point. It returns 0 when dual
	 * stop-in-slot is disabled, the pivot angle is invalid or either angle is -1.
	 */
	public int getMinutesUntilDualSIS() {
		if (!dualSISEnabled || !hasValidPivotAngle() || (dualSISAngle == -1) || (dualSISAngle2 == -1))
			return 0;
		
		// Both times come from the superclass's time-between-angles calculation, in seconds from
		// the current pivot angle.
		double seconds1 = calculateTimeBetweenAngles(pivotAngle, dualSISAngle);
		double seconds2 = calculateTimeBetweenAngles(pivotAngle, dualSISAngle2);
		
		// Each time is truncated to whole minutes before taking the smaller. For example, 125 s
		// and 400 s become 2 and 6, giving 2.
		int time1 = (int)(seconds1/60.0);
		int time2 = (int)(seconds2/60.0);
		
		return Math.min(time1, time2);
	}

	/**
	 * Adds panelZero and wraps modulo 360. For example, 350 plus 20 gives 10. A negative sum stays
	 * negative, because Java's % keeps the sign.
	 */
	public double getFwdAngle() {
		return (fwdAngle + panelZero)%360;
	}

	/**
	 * Same offset and wrap as getFwdAngle, applied to the reverse angle.
	 */
	public double getRevAngle() {
		return (revAngle + panelZero)%360;
	}

	/**
	 * Copies this class's fields onto the unit after the superclass copy. Tables and panel sensors
	 * get new arrays through the copy methods, while Date fields are assigned by reference.
	 */
	@Override
	public CommanderVP copyPropertiesToUnit(Unit unit) {
		// The unit passed in must be a CommanderVP, since the superclass result is cast to one.
		CommanderVP vp = (CommanderVP) super.copyPropertiesToUnit(unit);
		
		vp.panelLockoutFlag = panelLockoutFlag;
		vp.panelFlow = panelFlow;
		vp.panelFlowTotal = panelFlowTotal;
		vp.waitForPressure = waitForPressure;
		
		//Cruise control
		vp.hasCruiseControl = hasCruiseControl;
		vp.cruiseControlEnabled = cruiseControlEnabled;
		vp.cruiseControlActive = cruiseControlActive;
		// The same Date objects are shared by both units, so changing one date changes it in both.
		vp.cruiseControlStartDate = cruiseControlStartDate;
		vp.cruiseControlEndDate = cruiseControlEndDate;
		vp.cruiseControlStartAngle = cruiseControlStartAngle;
		vp.cruiseControlEndAngle = cruiseControlEndAngle;
		vp.cruiseControlHours = cruiseControlHours;
		vp.cruiseControlPercent = cruiseControlPercent;
		
		//Relay
		vp.hasAuxRelay1Control = hasAuxRelay1Control;
		vp.hasAuxRelay2Control = hasAuxRelay2Control;
		// Aux relay arrays are rebuilt table by table, and null arrays stay null.
		vp.auxRelay1Tables = copyAuxRelay1Tables();
		vp.auxRelay2Tables = copyAuxRelay2Tables();
		vp.activeAuxRelay1Table = activeAuxRelay1Table;
		vp.activeAuxRelay2Table = activeAuxRelay2Table;
		
		//Endgun
		vp.hasEndgunConfig = hasEndgunConfig;
		vp.hasEndgun3Equipped = hasEndgun3Equipped;
		vp.hasEndgun4Equipped = hasEndgun4Equipped;
		
		//Configuration
		vp.dutyCyclePeriod = dutyCyclePeriod;
		vp.autoRevStop = autoRevStop;
		vp.autoRestartDelay = autoRestartDelay;
		vp.autoRestart = autoRestart;
		vp.selectValueToEdit = selectValueToEdit;
		vp.pressureDelay = pressureDelay;
		vp.pressureLowerLimit = pressureLowerLimit;
		vp.pressureMALow = pressureMALow;
		vp.pressureMAHigh = pressureMAHigh;
		vp.pressureMAChange = pressureMAChange;
		vp.pressureMVLow = pressureMVLow;
		vp.pressureMVHigh = pressureMVHigh;
		vp.pressureMVChange = pressureMVChange;
		vp.endPressureLow = endPressureLow;
		vp.endPressureHigh = endPressureHigh;
		vp.endPressureChange = endPressureChange;
		
		vp.panelType = panelType;
		vp.machineType = machineType;
		vp.panelPivotType = panelPivotType;
		vp.panelVersion = panelVersion;
		vp.directionOffset = directionOffset;
		vp.dualSISAngle = dualSISAngle;
		vp.dualSISAngle2 = dualSISAngle2;
		vp.dualSISEnabled = dualSISEnabled;
		vp.stopAngleFrequency = stopAngleFrequency;
		
		vp.directionFrequency = directionFrequency;
		vp.directionAsFrequency = directionAsFrequency;
		vp.fwdAngle = fwdAngle;
		vp.revAngle = revAngle;
		vp.activeZone_2 = activeZone_2;
		vp.currentZone_2 = currentZone_2;
		vp.fieldNumber = fieldNumber;
		vp.machineMode_2 = machineMode_2;
		// Panel sensors are rebuilt so the copy does not share sensor objects with this unit.
		vp.analogPanelSensors = copyAnalogPanelSensors();
		vp.digitalPanelSensors = copyDigitalPanelSensors();
		vp.vriz = vriz;
		vp.hasVriz = hasVriz;
		vp.minRevTime = minRevTime;
		vp.pivotRevolution = pivotRevolution;
		vp.linearSpeed = linearSpeed;
		vp.linearDepth = linearDepth;
		vp.linearRevolution = linearRevolution;
		vp.linearMinRate = linearMinRate;
		vp.linearMinRevTime = linearMinRevTime;
		return vp;
	}
			
	/**
	 * Copies each panel sensor. Null slots are filled with a new sensor numbered after the regular
	 * analog inputs, so slot 0 becomes input count plus 1.
	 */
	public AnalogSensor[] copyAnalogPanelSensors() { 
	   	
		if (analogPanelSensors == null) {
			return null;
		}

		AnalogSensor[] sensors = new AnalogSensor[analogPanelSensors.length];

		for (int i = 0; i < analogPanelSensors.length; i++) {
			if (analogPanelSensors[i] == null)
				sensors[i] = new AnalogSensor(context,
						getNumAnalogInputs() + i + 1);
			else
				sensors[i] = analogPanelSensors[i].copy();
		}
		return sensors;
	}
	
	/**
	 * Synchronized on this unit while copying the panel sensors. Null slots get a new sensor
	 * numbered after the regular digital inputs, but only when that number is positive.
	 */
	public synchronized DigitalSensor[] copyDigitalPanelSensors() { 
		DigitalSensor[] sensors;
		if (digitalPanelSensors == null) {
			return null;
		}

		sensors = new DigitalSensor[digitalPanelSensors.length];

		for (int i = 0; i < digitalPanelSensors.length; i++) {
			if (digitalPanelSensors[i] == null) {
				int number = getNumDigitalInputs() + i + 1;
				if (number > 0)
					sensors[i] = new DigitalSensor(context, number);
			} else {
				sensors[i] = digitalPanelSensors[i].copy();
			}
		}
		return sensors;
	}

	/**
	 * Copies into a new instance made by the no-argument constructor.
	 */
	@Override
	public CommanderVP copy() {
		return copyPropertiesToUnit(new CommanderVP());
	}
	
	/**
	 * Null slots stay null in the copy, and the others are copied table by table.
	 */
	public AuxRelayTable[] copyAuxRelay1Tables() {
		AuxRelayTable[] tables;
	   	
		if (auxRelay1Tables == null) {
			return null;
		}

		tables = new AuxRelayTable[auxRelay1Tables.length];

		for (int i = 0; i < auxRelay1Tables.length; i++) {
			if (auxRelay1Tables[i] != null) {
				tables[i] = auxRelay1Tables[i].copy();
			}
		}
		return tables;
	}
	
	/**
	 * Same per-table copy as for relay 1, using the relay 2 array.
	 */
	public AuxRelayTable[] copyAuxRelay2Tables() {
		AuxRelayTable[] tables;
	   	
		if (auxRelay2Tables == null) {
			return null;
		}

		tables = new AuxRelayTable[auxRelay2Tables.length];

		for (int i = 0; i < auxRelay2Tables.length; i++) {
			if (auxRelay2Tables[i] != null) {
				tables[i] = auxRelay2Tables[i].copy();
			}
		}
		return tables;
	}

	/**
	 * Ignored on a circle. On a lateral, metric input in metres is stored as feet.
	 */
	public void setForwardAngle(double angle) {
		if (lateral == lateralType.CIRCLE) return;

		fwdAngle = (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(angle, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET) : angle;
	}

	/**
	 * Same rule as setForwardAngle, applied to the reverse angle.
	 */
	public void setReverseAngle(double angle) {
		if (lateral == lateralType.CIRCLE) return;

		revAngle = (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(angle, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET) : angle;
	}

	/**
	 * Angles on a circle and English display pass through unchanged. Lateral distances are
	 * converted from feet to metres for metric display.
	 */
	public double getAngle(double angle) {
		return (lateral == lateralType.CIRCLE || !shouldDisplayMetricUnits()) ? angle : RenraRenApplication.convertValue(angle, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);

	}

	/**
	 * minRate is kept in inches and shown in millimetres when metric is on.
	 */
	public double getMinAppRate() {
		return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(minRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER) : minRate;
	}

	/**
	 * Same inch-to-millimetre rule for the linear minimum rate.
	 */
	public double getLinearMinAppRate() {
		return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(linearMinRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER) : linearMinRate;
	}

	/**
	 * Parses the stored hours string. Null, empty or non-numeric text gives 0.
	 */
	public double getMinRevTime() {
		double revTime = 0.0;
		
		try {
			if ((minRevTime != null) && !minRevTime.isEmpty())
				revTime = Double.parseDouble(minRevTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return revTime;
	}

	/**
	 * Uses the panelFlowRate field, not panelFlow, and converts gallons per minute to cubic metres
	 * per hour for metric display.
	 */
	public double getPanelFlowRate() {
		return (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(panelFlowRate, englishUnitType.ENGLISH_UNIT_GPM, metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR) : panelFlowRate;
	}

	/**
	 * Three decimals with grouping in the default locale. For example, 0.25 becomes "0.250".
	 */
	public String linearMinAppRate() {
		DecimalFormat df = new DecimalFormat("#,##0.000");
		String result = df.format(getLinearMinAppRate());

		return result;
	}

	public String minAppRate() {
		DecimalFormat df = new DecimalFormat("#,##0.000");
		String result = df.format(getMinAppRate());

		return result;
	}

	public String minAppDepth() {
		DecimalFormat df = new DecimalFormat("#,##0.000");
		String result = df.format(getMinAppDepth());

		return result;
	}

	/**
	 * English units show one decimal, and metric shows up to three. For example, 1234.5 shows as
	 * "1,234.5" with English-style grouping.
	 */
	public String getFlowRateValue() {
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
		DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.###");
		String flowRateValue = decimalFormat.format(getFlowRate());

		if (shouldDisplayMetricUnits()) {
			flowRateValue = decimalFormat2.format(getFlowRate());
		}
		return flowRateValue;
	}

	/**
	 * Combines the formatted value with its unit through the rate_value string resource.
	 */
	public String flowRate() {
		return context.getString(R.string.rate_value, getFlowRateValue(), flowRateUnit());
	}

	public String getPanelFlowRateValue() {
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
		DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.###");
		String panelFlowRateValue = decimalFormat.format(getPanelFlowRate());

		if (shouldDisplayMetricUnits()) {
			panelFlowRateValue = decimalFormat2.format(getPanelFlowRate());
		}
		return panelFlowRateValue;
	}

	public String panelFlowRate() {
		return context.getString(R.string.rate_value, getPanelFlowRateValue(), flowRateUnit());
	}

	/**
	 * Metric uses cubic metres per hour, and English uses gallons per minute in upper case.
	 */
	public String flowRateUnit() {
		if (shouldDisplayMetricUnits()) {
			return metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(context).trim();
		} else {
			return englishUnitType.ENGLISH_UNIT_GPM.toString(context).trim().toUpperCase(Locale.getDefault());
		}
	}

	/**
	 * The whole hours become minutes, and the fraction adds its minutes. For example, 2.5 h gives
	 * 2*60 + (150 % 60) = 150.
	 */
	public double getMinRevTimeInMinutes() {
		double dMinRevTime = getMinRevTime();
		return ((int)dMinRevTime) * 60 + (dMinRevTime * 60.0 % 60.0);

	}

	/**
	 * The reference rate is 0.25 inch, converted to millimetres for metric display and formatted
	 * with three decimals.
	 */
	public String potentialValue() {
		double potentialRate = 0.25;
		DecimalFormat df = new DecimalFormat("#,##0.000");
		if (shouldDisplayMetricUnits()) {
			potentialRate = RenraRenApplication.convertValue(potentialRate, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER);
		}
		return df.format(potentialRate);
	}

	/**
	 * Compares formatted strings, so any minimum rate that rounds to the same three decimals
	 * counts as equal. For example, 0.2501 gives "0.250".
	 */
	public boolean isPotentialValue() {
		String potValue = potentialValue();
		return Objects.equals(minAppRate(), potValue);
	}

	/**
	 * True only when the minimum revolution time parses to exactly 24.
	 */
	public boolean isRevPotentialValue() {
		double minRevTime = getMinRevTime();
		return minRevTime == 24.0d;
	}

	/**
	 * Metric input in millimetres is stored in inches.
	 */
	public void setLinearDepth(double depth) {
		linearDepth = (shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(depth, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH) : depth;
	}

	/**
	 * Returns the stored inches, or millimetres when metric display is on.
	 */
	public double getLinearDepth() {
		return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(linearDepth, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_MILLIMETER) : linearDepth;
	}

	/**
	 * Works like getSpeedForRate, but the kSelect panel type uses the linear runtime. The clamp
	 * still uses minRate.
	 */
	public double getLinearSpeedForRate(double rate) {
		if (rate == 0) return 0;
		
		double limitedRate = Math.max(minRate, rate);
		
		// panel type update
		if (panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) {
			return calculateLinearSpeedForRate(limitedRate);
		} else {
			return minRate / limitedRate * 100.0;
		}
	}

	/**
	 * Passes the linear full runtime in minutes to the shared calculation.
	 */
	public double calculateLinearSpeedForRate(double rate) {
		return calculateSpeedForRate((linearFullHr * 60.0) + linearFullMin, rate);
	}

	/**
	 * Clamps speed to 0..100 and divides by 100. Outside kSelect panels the rate is linearMinRate
	 * divided by that fraction, so 0.3 at 50 percent gives 0.6.
	 */
	public double getLinearRateForSpeed(double speed){

		double fraction = Math.max(0.0, speed);
	    fraction = Math.min(100.0, fraction) / 100.0;

	    if (fraction == 0) return 0;
		// panel type update
		if (panelType != null && panelType.equalsIgnoreCase(context.getResources().getString(R.string.kSelect))) {
			return calculateLinearRateForSpeed(fraction);
		} else {
			return linearMinRate / fraction;
		}
	}

	/**
	 * Passes the linear full runtime in minutes to the shared rate calculation.
	 */
	public double calculateLinearRateForSpeed(double speed) {
		return calculateRateForSpeed((linearFullHr * 60.0) + linearFullMin, speed);
	}

	/**
	 * Returns the hours for a full linear pass at the given speed percentage.
	 */
	public double getLinearHoursForSpeed(double speed) {
		double fraction = Math.max(0.0, speed);
		fraction = Math.min(100.0, fraction) / 100.0;

		if (fraction == 0) return 0; // don't show anything, can't display an infinite

		// The linear runtime is rounded to one decimal before dividing. The text is formatted with
		// "," as the decimal mark, which is then swapped to "." so parseDouble reads it. For
		// example, 10 h 20 min becomes 10.3, and at 50 percent this gives 20.6.
		double totalLinearHours = linearFullHr + (linearFullMin/60.0);

		try {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
			String formatted = new DecimalFormat("#,##0.0", symbols).format(totalLinearHours);
			formatted = formatted.replace(',', '.');
			totalLinearHours = Double.parseDouble(formatted);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return totalLinearHours / fraction;
	}

	/**
	 * The inverse of getLinearHoursForSpeed, clamped to 0..100. For example, 10 total hours shown
	 * as 20 gives 50, and shown as 5 gives 200, clamped to 100.
	 */
	public double getLinearSpeedForHours(double displayedHours) {
		if (displayedHours == 0) return 0;

		double totalLinearHours = linearFullHr + (linearFullMin/60.0);
		double totalRounded = totalLinearHours;

		displayedHours = Math.max(0.0, (totalRounded / displayedHours) * 100);
		return Math.min(100.0, displayedHours);
	}
	
	/**
	 * Offers only auto reverse and auto stop, without the disabled option.
	 */
	public ArrayList<autoStopRevOption> getAutoStopRevOptionArray() {
		ArrayList<autoStopRevOption> autoStopRevOptionArray = new  ArrayList<autoStopRevOption>();
		autoStopRevOptionArray.add(autoStopRevOption.AUTO_REVERSE);
		autoStopRevOptionArray.add(autoStopRevOption.AUTO_STOP);
		return autoStopRevOptionArray;		
	}
	
	/**
	 * Offers always and disabled for the direction angles.
	 */
	public ArrayList<directionAngleFrequency> getDirectionAngleFrequencyArray() {
		ArrayList<directionAngleFrequency> directionFrequencyArray = new  ArrayList<directionAngleFrequency>();
		directionFrequencyArray.add(directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
		directionFrequencyArray.add(directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
		return directionFrequencyArray;	
	}
	
	/**
	 * Checks the ARAS ability among available commands, while isARASEnable checks the granted
	 * command list.
	 */
	public boolean isARASEditable() {
	 	return hasAvailableCommandForKey(context.getString(R.string.kARASCmdAbility), null);
	 }
	
	public boolean isARASEnable() {
	    return hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
	}

	/**
	 * Checks the direction table command ability.
	 */
	@Override
	public boolean isFwdRevEnable() {
	    return hasCommandForKey(context.getString(R.string.kDirTableCmdAbility), null);
	}

	/**
	 * Checks the second stop-in-slot command ability.
	 */
	@Override
	public boolean isFwdRevSIS2Enable() {
	    return hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
	}
	
	// whether automatic reverse or automatic stop is set
	public boolean isAutoRevStopEnable(){
		// True for either auto reverse or auto stop.
		return isAutoReverse() || isAutoStop();
	}
	// whether auto reverse / auto stop is disabled
	public boolean isAutoRevStopDisable(){
		// True only when the option is exactly disabled.
		return autoRevStop == autoStopRevOption.AUTO_STOP_REV_DISABLED;
	}
	
	public boolean isAutoReverse() {
		return autoRevStop == autoStopRevOption.AUTO_REVERSE;
	}
	
	public boolean isAutoStop() {
		return autoRevStop == autoStopRevOption.AUTO_STOP;
	}

	/**
	 * Auto reverse needs the direction table ability, and auto stop needs the second stop-in-slot
	 * ability.
	 */
	@Override
	public boolean isForwardReverseEnable() {
		return autoRevStop != autoStopRevOption.AUTO_STOP_REV_DISABLED && 
		((isAutoReverse() && isFwdRevEnable()) || (isAutoStop() && isFwdRevSIS2Enable()));
	}
	
	/**
	 * Offers always and disabled for the auto-stop direction angles.
	 */
	public ArrayList<directionAngleAutoStopFrequency> getDirectionAngleAutoStopFrequencyArray()
	{
		ArrayList<directionAngleAutoStopFrequency> directionFrequencyArray = new  ArrayList<directionAngleAutoStopFrequency>();
		directionFrequencyArray.add(directionAngleAutoStopFrequency.DIRECTION_ANGLES_ALWAYS);
		directionFrequencyArray.add(directionAngleAutoStopFrequency.DIRECTION_ANGLES_DISABLED);		
		return directionFrequencyArray;
	}
	
	/**
	 * True only when direction angles apply always.
	 */
	public boolean hasAutoReverseDirectionFrequency() { 
		return (directionFrequency == directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);
	}
	

	/**
	 * The same check for the auto-stop direction frequency.
	 */
	public boolean hasAutoStopDirectionFrequency() { 
		return (directionAsFrequency == directionAngleAutoStopFrequency.DIRECTION_ANGLES_ALWAYS);
	}
	
	/**
	 * Millimetres for metric and inches for English, with whitespace trimmed.
	 */
	public String rateUnit() {
		if (shouldDisplayMetricUnits()) {
			return metricUnitType.METRIC_UNIT_MILLIMETER.toString(context).trim();
		} else {
			return englishUnitType.ENGLISH_UNIT_INCHES.toString(context).trim();
		}
	}

	/**
	 * Fills the reference string with hours and minutes from the full run time fields.
	 */
	public String getFullRunTimev365Reference(){
		return context.getString(R.string.full_run_time_v365_reference,
								 String.valueOf(fullHr), context.getString(R.string.hours_abbreviation).toLowerCase(Locale.getDefault()),
								 String.valueOf(fullMin), context.getString(R.string.minute_abbreviation));
	}

	public String getFullRunTimePanelReference(){
		double dMinRevTime = getMinRevTime();
		int hour = ((int)dMinRevTime);
		// Splits the decimal hours into hours and minutes. For example, 2.75 gives 2 h and 45 min.
		int minute =  ((int)(dMinRevTime * 60) % 60);
		return context.getString(R.string.full_run_time_panel_reference,
								 hour, context.getString(R.string.hours_abbreviation).toLowerCase(Locale.getDefault()),
								 minute, context.getString(R.string.minute_abbreviation));
	}

	/**
	 * Wraps the formatted flow rate in its reference string.
	 */
	public String getFlowRateV365String(){
		return context.getString(R.string.flow_rate_v365_reference, flowRate());
	}

	public String getFlowRatePanelString(){
		return context.getString(R.string.flow_rate_panel_reference, panelFlowRate());
	}

	/**
	 * Uses the minimum application depth and its unit.
	 */
	public String getMinDepthV365String(){
		String rateUnit = rateUnit();
		String rateValue = context.getString(R.string.rate_value, minAppDepth(), rateUnit);
		return context.getString(R.string.min_depth_v365_reference, rateValue);
	}

	/**
	 * Uses the minimum application rate and its unit.
	 */
	public String getMinDepthPanelString(){
		String rateUnit = rateUnit();
		String rateValue = context.getString(R.string.rate_value, minAppRate(), rateUnit);
		return context.getString(R.string.min_depth_panel_reference, rateValue);
	}

	/**
	 * Wraps the flow rate in the calculated-depth reference string.
	 */
	public String getCalculatedMinDepthString(){
		return context.getString(R.string.min_depth_calculate_reference, flowRate());
	}

	/**
	 * Adds a parenthesised default note when the minimum rate matches the reference value.
	 */
	public String getCalculatedFlowRate(){
		String rateUnit = rateUnit();
		String rateValue = context.getString(R.string.rate_value, minAppRate(), rateUnit);
		String potentialValue = "";
		// potentialValue stays empty unless isPotentialValue() holds.
		if (isPotentialValue()) {
			String defaultValue = context.getString(R.string.potentially_default_value);
			potentialValue =  context.getString(R.string.three_strings_value, "(", defaultValue, ")");
		}
		return context.getString(R.string.flow_rate_calculate_reference, rateValue, potentialValue);
	}

	/**
	 * These two methods always return false in this class.
	 */
	public boolean isFlowRateActive() {
		return false;
	}

	public boolean isFullRunTimeActive() {
		return false;
	}
	
	/**
	 * Always reports that this unit uses tables.
	 */
	@Override
	public boolean usesTables(){
		return true;
	}
}
