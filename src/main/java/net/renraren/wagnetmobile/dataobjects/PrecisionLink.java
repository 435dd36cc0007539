/*
 * Models one PrecisionLink pivot panel on top of PivotController. JSON from the server is turned
 * into fields, relays 3 to 5, auxiliary tables and a derived speed percentage, and user changes
 * are turned back into query-string requests. Data comes in through assignLastReading,
 * assignPanelConfiguration and assignNewAPIAuxiliaryTables, which fill the shared fields.
 * sendPendingCommands, sendMainConfig and sendNewAPIAuxTable later read those fields to build URLs
 * for assignJSONParametersFromRequest. Rate and speed conversions all read minRate, maxRate and
 * panelVersion as they stand at call time. initWithDictionary has to run before the relay code,
 * because it is what creates relays 3 to 5.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PivotController variant with three extra relays, two auxiliary tables (one forward, one
 * reverse), panel configuration fields and its own mapping between application rate and speed
 * percentage.
 */
@SuppressWarnings("serial")
public class PrecisionLink extends PivotController
{
	/**
	 * Set from the configuration block of each reading. It decides whether relays 3 and 4 are
	 * parsed from readings and whether relay 3, 4 and 5 settings are sent in sendMainConfig.
	 */
	public boolean hasExtraRelays;
	public double panelVersion;
	public boolean arasFlag;
	public int currAuxSelect;
	/**
	 * Holds the depth value from the latest reading. assignLastReading derives pivotSpeed from it,
	 * and the floating-table branch of sendPendingCommands sends it as the depth.
	 */
	public double currRate;
	public double maxSpeed;
	public double speedAdjustedRate;
	public measurementSystemType panelMeasurementType;
	
	/**
	 * The state and location pairs are parsed from readings and combined into revOption and
	 * fwdOption. sendPendingCommands reads them back when the auto-reverse/auto-stop command is
	 * sent.
	 */
	public int revAutoStopState;
	public double revAutoStopLocation;
	public boolean revAuxEnabled;
	public autoStopRevOption revOption;
	
	public int fwdAutoStopState;
	public double fwdAutoStopLocation;
	/**
	 * Each flag is set from the enabled key of the matching auxiliary table and is echoed back by
	 * the forward and reverse aux commands.
	 */
	public boolean fwdAuxEnabled;
	public autoStopRevOption fwdOption;
	
	public int circleToUse;
	public String positionSensor;
	public double lastWheelTrack;
	public double irrigatedRadius;
	public double waterFlow; //in gpm or m^3/min
	public String lastTowerGear;
	public double lastTowerTire;
	public String overwaterSensor;
	public double overwaterTime;
	public double sensorSafety;
	public boolean sensorSpeedCon;
	public boolean wrongDirectionSafety;
	/**
	 * Total minutes, built from the hours and minutes tokens of the panel's run-time string.
	 */
	public int systemRunTime;
	/**
	 * Set after every speed table assignment, and true whenever activeSpeedTable is anything other
	 * than 6.
	 */
	public boolean VRIFlag;
	
	/**
	 * Created in initWithDictionary. copyPropertiesToUnit calls copy() on each one, so they must
	 * not be null when a unit is copied.
	 */
	public Relay relay3, relay4, relay5;
	
	public PrecisionLink()
	{
		// Used by copy(). It sets only the input counts and leaves relays 3 to 5 unset;
		// copyPropertiesToUnit fills those in afterwards.
		numAnalogInputs = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
	}
	
	public PrecisionLink(Context cont, JSONObject bundle) 
	{
		super(cont, bundle);
	}
	
	public PrecisionLink(JSONObject bundle)
	{
		super(bundle);
	}
	
	@Override
	public void initWithDictionary(JSONObject bundle)
	{
		// The parent runs first, so context and the inherited fields are already set when the
		// lines below read resources through context.
		super.initWithDictionary(bundle);
		unitType = unitTypeNumber.PRECISION_LINK_UNIT_TYPE;
		numAnalogInputs = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
		hasInputNames = true;
		// All five relays are created again on every call, so calling this again throws away
		// aliases, flags and states parsed earlier. Readings later replace the default alias only
		// when they carry one, because the current alias is passed as the parse fallback.
		relay1 = new Relay();
		relay2 = new Relay();
		relay3 = new Relay();
		relay4 = new Relay();
		relay5 = new Relay();
		relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
		relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
		relay3.alias = context.getResources().getString(R.string.relay_title) + " 3";
		relay4.alias = context.getResources().getString(R.string.relay_title) + " 4";
		relay5.alias = context.getResources().getString(R.string.relay_title) + " 5";
		relay1.controlType = relayControlType.RELAY_CONTROL_OTHER;
		relay2.controlType = relayControlType.RELAY_CONTROL_OTHER;
		relay3.controlType = relayControlType.RELAY_CONTROL_OTHER;
		relay4.controlType = relayControlType.RELAY_CONTROL_OTHER;
		relay5.controlType = relayControlType.RELAY_CONTROL_OTHER;
		// These numbers are the keys that getRelayByNumber and the parent class use to find the
		// relays.
		relay1.relayNum = 1;
		relay2.relayNum = 2;
		relay3.relayNum = 3;
		relay4.relayNum = 4;
		relay5.relayNum = 5;
	}
	
	/**
	 * Fills 13 slots in order: slots 0 to 8 hold large rate tables, slot 9 a one-entry table with
	 * no set direction, slot 10 a one-entry reverse table, slot 11 the forward auxiliary table and
	 * slot 12 the reverse one.
	 */
	@Override
	public void initSpeedTables()
	{
		speedTables = new SpeedTable[13];
		for (int i=0; i<9; i++) {
			// The third constructor argument runs 10, 20 and so on up to 90 for slots 0 to 8.
			// Slots 9 and 10 use 6 and 8, the same numbers sendPendingCommands uses for its
			// floating and flat lookups.
			SpeedTable bigTable = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE, (10*(i+1)));
			bigTable.type = pivotTableType.PIVOT_TABLE_RATE;
			speedTables[i] = bigTable;
		}
		
		SpeedTable floatingTable = new SpeedTable(context, 1, 6);
		floatingTable.type = pivotTableType.PIVOT_TABLE_RATE;
		// A circle stops at 360 and a lateral stops at travelDistance. Both one-entry tables copy
		// minRate as it is now, so a later change to minRate does not reach them until this method
		// runs again.
		floatingTable.stops[0] = ((lateral == lateralType.CIRCLE) ? 360 : travelDistance);
		floatingTable.rates[0] = minRate;
		floatingTable.direction = directionStatus.DIRECTION_UNKNOWN;
		speedTables[9] = floatingTable;
		
		SpeedTable flatTable = new SpeedTable(context, 1, 8);
		flatTable.type = pivotTableType.PIVOT_TABLE_RATE;
		// The condition is written the other way round, but the result is the same: travelDistance
		// for a lateral and 360 for a circle.
		flatTable.stops[0] = ((lateral != lateralType.CIRCLE) ? travelDistance : 360);
		flatTable.rates[0] = minRate;
		flatTable.direction = directionStatus.DIRECTION_REVERSE;
		speedTables[10] = flatTable;
		
		// The auxiliary tables start empty. Later auxiliary data replaces them in place, because
		// updateSpeedTableArray matches on type and direction.
		SpeedTable fwdAuxTable = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		fwdAuxTable.name = context.getResources().getString(R.string.fwd_aux_table_title);
		fwdAuxTable.type = pivotTableType.PIVOT_TABLE_AUXILIARY;
		fwdAuxTable.direction = directionStatus.DIRECTION_FORWARD;
		speedTables[11] = fwdAuxTable;
		
		SpeedTable revAuxTable = new SpeedTable(context, RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE, 0);
		revAuxTable.name = context.getResources().getString(R.string.rev_aux_table_title);
		revAuxTable.type = pivotTableType.PIVOT_TABLE_AUXILIARY;
		revAuxTable.direction = directionStatus.DIRECTION_REVERSE;
		speedTables[12] = revAuxTable;
	}
	
	/**
	 * Only the auxiliary-table request is handled here. It fetches JSON from the URL, takes the
	 * array under the aux key and passes it to assignNewAPIAuxiliaryTables. Every other request
	 * type goes to PivotController.
	 */
	@Override
	public void assignJSONParametersFromRequest(String URLString, requestType type)
	{
		switch (type) {
			case NEW_API_AUX_TABLE_REQUEST: 
			{
				JSONArray parameters = ParseTool.parseJSONArray(JSONParser.getJSONFromUrl(URLString, context), context.getString(R.string.kAux)); 
				assignNewAPIAuxiliaryTables(parameters);
			}
				break;
			default: 
			{
				super.assignJSONParametersFromRequest(URLString, type);
			}
				break;
		}		
	}

	public void requestAuxiliaryTables()
	{
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		// The serial comes directly after the endpoint path, so that path resource has to end
		// where the serial value begins. The username is URI-encoded, but the token is appended as
		// it is.
		String url = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIAuxTableURL) + serial;
		url += "&username=" + Uri.encode(app.name());
		url += "&token=" + app.token();
		assignJSONParametersFromRequest(url, requestType.NEW_API_AUX_TABLE_REQUEST);
	}
	
	/**
	 * Parses a reading in stages. It checks the error block, then lets the parent parse, then
	 * reads device config (relay settings), then the first reading entry (live state), then the
	 * speed, auxiliary and endgun tables. JSON failures inside a stage skip only that stage,
	 * except that a missing reading key ends the method before the tables are read.
	 */
	@Override
	public void assignLastReading(JSONObject theReading)
	{
		hasNewReading = true;
		// An error block with a code that handleError accepts ends the method here. Only
		// hasNewReading has been set by then, and the parent never sees this reading.
		JSONObject errorObj = ParseTool.parseJSONObject(theReading, context.getString(R.string.kError));
		if (errorObj != null) {
			int code = ParseTool.parseInt(errorObj, context.getString(R.string.kCode));
			if (handleError(code)) {
				return;
			}
		}
		super.assignLastReading(theReading);
		// The null check comes after the parent call, so the parent also receives null readings
		// and readings without a device.
		if (theReading == null || theReading.isNull(context.getString(R.string.kDevice))) {
			return;
		}
		try {
			JSONObject device = theReading.getJSONObject(context.getString(R.string.kDevice));
			if (!device.isNull(context.getString(R.string.kConfig))) {
				try 
				{
					JSONObject panelConfig = device.getJSONObject(context.getString(R.string.kConfig));
					// Parsed first because the relay 3 and 4 block below depends on it, so relay
					// availability always matches the same config block.
					hasExtraRelays = ParseTool.parseBoolean(panelConfig, context.getString(R.string.kHasExtraRelays));
					// The load-control block sits on the device, not inside config. If it is
					// missing, the load-control flags of all relays keep their previous values.
					JSONObject loadControlPrefix = ParseTool.parseJSONObject(device, context.getString(R.string.kLoadControlPrefix));
					JSONObject loadControlRelay = null;
					if (loadControlPrefix != null) {
						loadControlRelay = ParseTool.parseJSONObject(loadControlPrefix, context.getString(R.string.kLoadControlRelay));
					}
					JSONObject relays = ParseTool.parseJSONObject(panelConfig, context.getString(R.string.kRelays));
					// Relay 5 settings are read only inside this block, so a config without the
					// relays object leaves relay 5 unchanged even if monitor relays are present.
					if (relays != null) {
						JSONObject relay1Object = ParseTool.parseJSONObject(relays, String.valueOf(1));
						if (relay1Object != null) {
							relay1.alias = ParseTool.parseString(relay1Object, context.getString(R.string.kAlias), relay1.alias);
							relay1.momentaryFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayMomentary));
							relay1.disabledFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayDis));
							if (loadControlRelay != null) {
								// Load-control flags are looked up by the relay number as a string
								// key, "1" to "4". Relay 5 has no load-control flag.
								relay1.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlRelay, "1");
							}
						}
						JSONObject relay2Object = ParseTool.parseJSONObject(relays, String.valueOf(2));
						if (relay2Object != null) 
						{
							relay2.alias = ParseTool.parseString(relay2Object, context.getString(R.string.kAlias), relay2.alias);
							relay2.momentaryFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayMomentary));
							relay2.disabledFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayDis));
							if (loadControlRelay != null) {
								relay2.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlRelay, "2");
							}
						}
						// Relays 3 and 4 also carry continuous-radio, on/off-opposite and
						// delay-timer settings that relays 1 and 2 do not.
						if (hasExtraRelays) 
						{
							JSONObject relay3Object = ParseTool.parseJSONObject(relays, String.valueOf(3));
							if (relay3Object != null) {
								relay3.alias = ParseTool.parseString(relay3Object, context.getString(R.string.kAlias), relay3.alias);
								relay3.momentaryFlag = ParseTool.parseBoolean(relay3Object, context.getString(R.string.kRelayMomentary));
								relay3.continuousRadioCommFlag = ParseTool.parseBoolean(relay3Object, context.getString(R.string.kRelayContinuousRadioComm));
								relay3.disabledFlag = ParseTool.parseBoolean(relay3Object, context.getString(R.string.kRelayDis));
								relay3.onOffOppFlag = ParseTool.parseBoolean(relay3Object, context.getString(R.string.kRelayOnOffOpp));
								relay3.delayTimer = ParseTool.parseInt(relay3Object, context.getString(R.string.kRelayDelayTimer));
								if (loadControlRelay != null) {
									relay3.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlRelay, "3");
								}
							}
							JSONObject relay4Object = ParseTool.parseJSONObject(relays, String.valueOf(4));
							if (relay4Object != null) {
								relay4.alias = ParseTool.parseString(relay4Object, context.getString(R.string.kAlias), relay4.alias);
								relay4.momentaryFlag = ParseTool.parseBoolean(relay4Object, context.getString(R.string.kRelayMomentary));
								relay4.continuousRadioCommFlag = ParseTool.parseBoolean(relay4Object, context.getString(R.string.kRelayContinuousRadioComm));
								relay4.disabledFlag = ParseTool.parseBoolean(relay4Object, context.getString(R.string.kRelayDis));
								relay4.onOffOppFlag = ParseTool.parseBoolean(relay4Object, context.getString(R.string.kRelayOnOffOpp));
								relay4.delayTimer = ParseTool.parseInt(relay4Object, context.getString(R.string.kRelayDelayTimer));
								if (loadControlRelay != null) {
									relay4.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlRelay, "4");
								}
							}
						}
						JSONObject monitorRelays = ParseTool.parseJSONObject(panelConfig, context.getString(R.string.kMonitorRelays));
						if (monitorRelays != null) {
							relay5.alias = ParseTool.parseString(monitorRelays, context.getString(R.string.kAlias), relay5.alias);
							// Relay 5 is always set to non-momentary, whatever the config says.
							relay5.momentaryFlag = false;
							relay5.continuousRadioCommFlag = ParseTool.parseBoolean(monitorRelays, context.getString(R.string.kRelayContinuousRadioComm));
							relay5.disabledFlag = ParseTool.parseBoolean(monitorRelays, context.getString(R.string.kRelayDis));
							relay5.onOffOppFlag = ParseTool.parseBoolean(monitorRelays, context.getString(R.string.kRelayOnOffOpp));
							relay5.delayTimer = ParseTool.parseInt(monitorRelays, context.getString(R.string.kRelayDelayTimer));
						}
					}
				} 
				catch (JSONException e) {
					//Couldn't get the body of device config from the last reading
					//Possibly just missing the body for this reading, just ignore this and continue
				}
			}
			if (!device.isNull(context.getString(R.string.kReading))) {
				try {
					// Only the first element of the reading array is used. An empty array throws,
					// and that skips the rest of this stage.
					JSONObject reading = device.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
					// Both values are reset first, so a reading without an endgun key hides the
					// display and reports the endgun as off, instead of keeping the last value.
					hasEndgunDisplay = false;
					endgunState = false;
					if (!reading.isNull(context.getString(R.string.kEndgun))) {
						try {
							String endgunText = reading.getString(context.getString(R.string.kEndgun));
							// The endgun counts as on for "2" or for "ON" in three letter cases.
							// Any other text, such as "1" or "oN", counts as off but still turns
							// the display on.
							if (endgunText.equals("2") || endgunText.equals("ON") || endgunText.equals("On") || endgunText.equals("on")) {
								endgunState = true;
							}
							hasEndgunDisplay = true;
						} catch (JSONException e) {
							//Ignore and continue
						}
					}
					// Unlike the endgun, the water state counts as on only for exactly "ON" in
					// upper case.
					pumpState = ParseTool.parseString(reading, context.getString(R.string.kWater)).equals("ON");
					ipm = ParseTool.parseDouble(reading, context.getString(R.string.kInchesPerMin));
					currRate = ParseTool.parseDouble(reading, context.getString(R.string.kDepth));

					//Get indication for floating rate to determine percentage of speed
					if (minRate != 0 || maxRate != 0) {
						pivotSpeed = 100 - ((currRate-minRate)/(maxRate-minRate)) * (100-1);
						pivotSpeed = Math.min(100, pivotSpeed);
						pivotSpeed = Math.max(1, pivotSpeed);
					}
					autoRestartFlag = ParseTool.parseBoolean(reading, context.getString(R.string.kAutoRestartFlag));
					fwdAutoStopState = ParseTool.parseInt(reading, context.getString(R.string.kFwdAutoStopState));
					revAutoStopState = ParseTool.parseInt(reading, context.getString(R.string.kRevAutoStopState));
					// The angles are read with parseInt, so both location fields hold whole-number
					// values even though they are declared as double.
					fwdAutoStopLocation = ParseTool.parseInt(reading, context.getString(R.string.kFwdAutoStopAngle));
					revAutoStopLocation = ParseTool.parseInt(reading, context.getString(R.string.kRevAutoStopAngle));
					// Each option combines the state with the angle. sendPendingCommands takes
					// them apart again through getStateNumber and getSelectionNumber.
					fwdOption = autoStopRevOption.assignAutoStopRevOption(fwdAutoStopState, fwdAutoStopLocation);
					revOption = autoStopRevOption.assignAutoStopRevOption(revAutoStopState, revAutoStopLocation);
					currAuxSelect = ParseTool.parseInt(reading, context.getString(R.string.kCurrAuxSelect));
					JSONObject relays = ParseTool.parseJSONObject(reading, context.getString(R.string.kRelays));
					// Live states for relays 3 and 4 are taken only when the config block of the
					// same or an earlier reading reported extra relays. The comparison ignores
					// case, so "ON" and "On" both mean on.
					if (relays != null && hasExtraRelays) {
						String relayState3 = ParseTool.parseString(relays, String.valueOf(3)).toLowerCase();
						relay3.state = relayState3.equals("on");
						String relayState4 = ParseTool.parseString(relays, String.valueOf(4)).toLowerCase();
						relay4.state = relayState4.equals("on");
					}	
					JSONObject monitorRelays = ParseTool.parseJSONObject(reading, context.getString(R.string.kMonitorRelays));
					if (monitorRelays != null) {
						// Relay 5's live state sits under key "1" of the monitor-relays object,
						// not under "5".
						String relayState5 = ParseTool.parseString(monitorRelays, String.valueOf(1)).toLowerCase();
						relay5.state = relayState5.equals("on");
					}	
					arasFlag = ParseTool.parseBoolean(reading, context.getString(R.string.kArasFlag));
				} catch (JSONException e) {
					//Couldn't get the body of the latest reading, just ignore and continue
				}
			}
			else {
				// Without a reading entry, the speed, auxiliary and endgun tables in this device
				// block are not parsed at all.
				return;
			}
			
			if (!device.isNull(context.getString(R.string.kSpeed))) {
				try 
				{
					// The overridden assignSpeedTable also refreshes VRIFlag, so every speed table
					// that arrives here updates it.
					assignSpeedTable(device.getJSONObject(context.getString(R.string.kSpeed)), true);
				} catch (JSONException e) 
				{
					//Didn't receive speed table body, continue without assigning it
				}				
			}
			// Reset for every reading that gets this far, so any earlier dual flat-rate state is
			// cleared whether or not aux tables follow.
			dualFlatRateEnabled = false;
			if (!device.isNull(context.getString(R.string.kAux))) {
				try 
				{
					JSONArray auxTables = device.getJSONArray(context.getString(R.string.kAux));
					// The aux tables are converted to speeds with the minRate in effect right now,
					// as set by the panel configuration or the parent.
					assignNewAPIAuxiliaryTables(auxTables);
				} 
				catch (JSONException e) 
				{
					//Didn't receive auxiliary table array body, continue without assigning it
				}				
			}
			if (!device.isNull(context.getString(R.string.kPCEndgun))) {
				try 
				{
					assignEndgunTable(device.getJSONObject(context.getString(R.string.kPCEndgun)), true);
				} catch (JSONException e) 
				{
					//Didn't receive endgun table body, continue without assigning it
				}				
			}
			if (!device.isNull(context.getString(R.string.kPCEndgun2))) {
					// This call has no try of its own, so a JSONException here is caught by the
					// outer handler. Nothing is assigned after it, so no other work is lost.
					assignEndgunTable(device.getJSONObject(context.getString(R.string.kPCEndgun2)), true);
			}
		} catch (JSONException e) {
			//Couldn't get the body of the latest reading, just ignore and continue
		}
	}
	
	/**
	 * Copies panel configuration strings into typed fields. Many values come as "number unit"
	 * text, and only the number before the first space is kept. An empty or non-numeric first
	 * token in wheel track, radius, water flow, tire or run-time hours makes Double.valueOf or
	 * Integer.valueOf throw a NumberFormatException. This method does not catch it, so the fields
	 * after that point keep their old values.
	 */
	public void assignPanelConfiguration(JSONObject panelConfig)
	{
		panelVersion = ParseTool.parseDouble(panelConfig, context.getString(R.string.kPanelVersion));
		circleToUse = ParseTool.parseInt(panelConfig, context.getString(R.string.kCircleNum));
		positionSensor = ParseTool.parseString(panelConfig, context.getString(R.string.kPositionSensor));
		// For example, "1200 ft" splits into ["1200", "ft"] and becomes 1200.0.
		lastWheelTrack = Double.valueOf(ParseTool.parseString(panelConfig, context.getString(R.string.kLastWheelTrack)).split(" ")[0]);
		irrigatedRadius = Double.valueOf(ParseTool.parseString(panelConfig, context.getString(R.string.kIrrigatedRadius)).split(" ")[0]);
		waterFlow = Double.valueOf(ParseTool.parseString(panelConfig, context.getString(R.string.kWaterFlow)).split(" ")[0]);
		lastTowerGear = ParseTool.parseString(panelConfig, context.getString(R.string.kLastTowerGear));
		lastTowerTire = Double.valueOf(ParseTool.parseString(panelConfig, context.getString(R.string.kLastTowerTire)).split(" ")[0]);
		overwaterSensor = ParseTool.parseString(panelConfig, context.getString(R.string.kOverwaterSensor));
		String overwaterTimeString = ParseTool.parseString(panelConfig, context.getString(R.string.kOverwaterTime)).split(" ")[0];
		// Overwater time, max speed and sensor safety keep their previous values when their text
		// is empty.
		if (!overwaterTimeString.isEmpty()) {
			overwaterTime = Double.valueOf(overwaterTimeString);
		}
		// minRate and maxRate feed pivotSpeed, getRoundedRate and the speed-for-rate mapping, so
		// changing them changes how later readings and tables are converted.
		minRate = ParseTool.parseDouble(panelConfig, context.getString(R.string.kPnlCfgMinRate));
		maxRate = ParseTool.parseDouble(panelConfig, context.getString(R.string.kPnlCfgMaxRate));
		String maxSpeedString = ParseTool.parseString(panelConfig, context.getString(R.string.kMaxSpeed)).split(" ")[0];
		if (!maxSpeedString.isEmpty()) {
			maxSpeed = Double.valueOf(maxSpeedString);
		}
		speedAdjustedRate = ParseTool.parseDouble(panelConfig, context.getString(R.string.kSpeedAdjustedRate));
		String sensorSafetyString = ParseTool.parseString(panelConfig, context.getString(R.string.kSensorSafety)).split(" ")[0];
		if (!sensorSafetyString.isEmpty()) {
			sensorSafety = Double.valueOf(sensorSafetyString);
		}
		String speedCon = ParseTool.parseString(panelConfig, context.getString(R.string.kSensorSpeed)).toLowerCase();
		// A case-insensitive substring test, so any text containing "enabled" sets the flag. That
		// includes "not enabled".
		if (speedCon.contains("enabled")) {
			sensorSpeedCon = true;
		}
		else {
			sensorSpeedCon = false;
		}
		String direction = ParseTool.parseString(panelConfig, context.getString(R.string.kWrongDirSafety)).toLowerCase();
		if (direction.contains("enabled")) {
			wrongDirectionSafety = true;
		}
		else {
			wrongDirectionSafety = false;
		}
		// The expected tokens are hours, a word, minutes and a word. For example, "12 h 30 m"
		// splits into ["12", "h", "30", "m"], giving 12 × 60 + 30 = 750. A value with no third
		// token counts hours only.
		systemRunTime = 0;
		String timeString = ParseTool.parseString(panelConfig, context.getString(R.string.kSystemRunTime));
		String[] allTime = timeString.split(" ");
		int hours = Integer.valueOf(allTime[0]);
		systemRunTime += hours * 60;
		if (allTime.length > 2) {
			int minutes = Integer.valueOf(allTime[2]);
			systemRunTime += minutes;
		}
		// Starts as none, so unit text that names neither system leaves the panel with no
		// measurement type. Metric is checked before English.
		panelMeasurementType = measurementSystemType.MEASUREMENT_SYSTEM_NONE;
		String unitsString = ParseTool.parseString(panelConfig, context.getString(R.string.kUnits));
		if (unitsString.toLowerCase().contains("metric")) {
			panelMeasurementType = measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
		}
		else if (unitsString.toLowerCase().contains("english")) {
			panelMeasurementType = measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
		}
	}
	
	/**
	 * Passes the parsing to the parent, then derives VRIFlag from the active table that the parent
	 * has just set.
	 */
	@Override
	public SpeedTable assignSpeedTable(JSONObject speedTable, boolean assignGraph)
	{
		SpeedTable table = super.assignSpeedTable(speedTable, assignGraph);
		VRIFlag = (activeSpeedTable != 6);
		return table;
	}
	
	public void assignNewAPIAuxiliaryTables(JSONArray auxTables)
	{
		// A JSONException from get skips only that index. An element that is not a JSONObject
		// throws a ClassCastException, which is not caught here.
		for (int i=0; i<auxTables.length(); i++) {
			try {
				JSONObject auxTable = (JSONObject) auxTables.get(i);
				assignNewAPIAuxiliaryTable(auxTable);
			} catch (JSONException e) {
				//Error parsing aux table at index
				//Skip and continue
			}
		}
	}
	
	/**
	 * Builds a new auxiliary table from its JSON and swaps it in for the existing table with the
	 * same direction. Speed tables are created on first use, so this works even before anything
	 * else has set them up.
	 */
	public void assignNewAPIAuxiliaryTable(JSONObject auxTable)
	{
		if (speedTables == null) {
			initSpeedTables();
		}
		int auxTableNumber = ParseTool.parseInt(auxTable, context.getString(R.string.kTableNumber));
		// Table number 0 is also what parseInt yields for a missing key here, so an entry without
		// a number is dropped.
		if (auxTableNumber == 0) {
			return; //Invalid table number
		}
		// A size of 0, whether missing or explicit, falls back to the default auxiliary size, so
		// the new table is never empty.
		int tableSize = ParseTool.parseInt(auxTable, context.getString(R.string.kTableSize));
		if (tableSize == 0) {
			tableSize = RenraRenApplication.PRECISION_LINK_AUXILIARY_TABLE_SIZE;
		}
		boolean tableEnabled = ParseTool.parseBoolean(auxTable, context.getString(R.string.kEnabled));
		SpeedTable table = new SpeedTable(context, tableSize, 0);
		table.type = pivotTableType.PIVOT_TABLE_AUXILIARY;
		// Only number 2 means reverse. The enabled flag goes to the field for that direction,
		// which sendPendingCommands reads for the aux commands.
		if (auxTableNumber == 2) { //Reverse
			table.direction = directionStatus.DIRECTION_REVERSE;
			table.name = context.getResources().getString(R.string.rev_aux_table_title);
			revAuxEnabled = tableEnabled;
		} 
		else { //Any other table number is treated as forward
			table.direction = directionStatus.DIRECTION_FORWARD;
			table.name = context.getResources().getString(R.string.fwd_aux_table_title);
			fwdAuxEnabled = tableEnabled;
		}
		JSONArray entries = ParseTool.parseJSONArray(auxTable, context.getString(R.string.kTable));
		if (!auxTable.isNull(context.getString(R.string.kTable))) {
			// The loop is bounded by the declared size, not by the number of entries. Extra
			// entries are ignored, and slots past the entry count keep the values SpeedTable gave
			// them at construction.
			for (int i=0; i<tableSize; i++) {
				if (i < entries.length()) {
					try {
						JSONObject tableEntry = (JSONObject) entries.get(i);
						double start, stop, rate;
						start = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStartPrefix));
						stop = 	ParseTool.parseDouble(tableEntry, context.getString(R.string.kStopPrefix));
						rate = 	ParseTool.parseDouble(tableEntry, context.getString(R.string.kDepth));
						table.starts[i] = start;
						table.stops[i] = stop;
						table.rates[i] = rate;
						// The speed is derived with getSpeedForRate, which uses the current
						// minRate. For example, with minRate 0.5 a rate of 1.0 gives a speed of
						// 50.
						table.speeds[i] = getSpeedForRate(table.rates[i]);
					} catch (JSONException e) {
						//Incorrect format for entry at index, leave at 0,0
					}
				}
			}
		}
		// Replaces the first auxiliary slot with a matching direction. If no such slot exists, the
		// table is not stored anywhere.
		updateSpeedTableArray(table);
	}
	
	@Override
	public void assignPermissions(JSONObject permissions)
	{
		super.assignPermissions(permissions);
		// Endgun control is granted when any one of always-on, always-off or table commands is
		// allowed for that endgun key. The second endgun is checked the same way.
		hasEndgunControl = hasCommandForKey(context.getString(R.string.kPCEndgun), context.getString(R.string.kAlwaysOnCmdAbility));
		hasEndgunControl = hasEndgunControl || hasCommandForKey(context.getString(R.string.kPCEndgun), context.getString(R.string.kAlwaysOffCmdAbility));
		hasEndgunControl = hasEndgunControl || hasCommandForKey(context.getString(R.string.kPCEndgun), context.getString(R.string.kTableCmdAbility));
		
		hasEndgun2Control = hasCommandForKey(context.getString(R.string.kPCEndgun2), context.getString(R.string.kAlwaysOnCmdAbility));
		hasEndgun2Control = hasEndgun2Control || hasCommandForKey(context.getString(R.string.kPCEndgun2), context.getString(R.string.kAlwaysOffCmdAbility));
		hasEndgun2Control = hasEndgun2Control || hasCommandForKey(context.getString(R.string.kPCEndgun2), context.getString(R.string.kTableCmdAbility));
		
		// This only ever sets the flag to true. For other service levels it keeps whatever value
		// the parent left.
		if (service == RenraRenApplication.serviceType.ENHANCED || service == RenraRenApplication.serviceType.PRO) {
			hasDirectionalSpeedControl = true;
		}
	}
	
	/**
	 * Turns a list of pending command keys into one command URL, appending only the parameters
	 * whose keys are in the list. Most values come from fields and not from the list itself, so
	 * those fields must be set before this is called. Up to two extra requests, for the reverse
	 * rate or reverse speed, are sent before the main one.
	 */
	@Override
	public void sendPendingCommands(ArrayList<String> commandsToSend)
	{
		// The US symbols force a dot as the decimal separator, whatever the device locale.
		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		url += "&username=" + Uri.encode(app.name());
		// Start wins over stop if both are pending, so at most one of them is sent.
		if (commandsToSend.contains(context.getString(R.string.kPCStart))) {
			url += "&" + context.getString(R.string.kPCStart) + "=1";
		}
		else if (commandsToSend.contains(context.getString(R.string.kPCStop))) {
			url += "&" + context.getString(R.string.kPCStop) + "=1";
		}
		// A plain direction command sends the current dir. The forward or reverse pending types,
		// as added by sendImmediateTimedCommand, send a fixed direction instead. Only the first
		// match in this order is used.
		if (commandsToSend.contains(context.getString(R.string.kPCDirection))) {
			url += "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt();
		}
		else if (commandsToSend.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			url += "&" + context.getString(R.string.kPCDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();
		}
		else if (commandsToSend.contains(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			url += "&" + context.getString(R.string.kPCDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt();
		}
		// Relay commands send the relay's current state field, 1 for on and 0 for off, so the
		// caller has to set state before queueing the key.
		if (commandsToSend.contains(context.getString(R.string.kPCRelay3))) {
			if (relay3.state) {
				url += "&" + context.getString(R.string.kPCRelay3) + "=1";
			} else {
				url += "&" + context.getString(R.string.kPCRelay3) + "=0";
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kPCRelay4))) {
			if (relay4.state) {
				url += "&" + context.getString(R.string.kPCRelay4) + "=1";
			} else {
				url += "&" + context.getString(R.string.kPCRelay4) + "=0";
			}
		}
		// There are three cases: dual flat rate sends separate forward and reverse depths, active
		// table 6 sends the current depth, and anything else sends table numbers, split by
		// direction when directional control allows it.
		if (commandsToSend.contains(context.getString(R.string.kPCSpeed))) {
			if (dualFlatRateEnabled) {
				// The two one-entry tables are found by their numbers, 6 and 8, and only their
				// first rate is used.
				SpeedTable forward = (SpeedTable) getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 6);
				SpeedTable reverse = (SpeedTable) getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 8);
				double forwardRate = forward.rates[0];
				double reverseRate = reverse.rates[0];
				
				url += "&" + context.getString(R.string.kPCSpeed) + "=6"; //PrecisionLink FLAT table number
				url += "&" + context.getString(R.string.kPCAppDepth) + "=" + twoDecimals.format(forwardRate);
				url += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();
				
				//The reverse rate goes out in a separate request
				String reverseUrl = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
				reverseUrl += "&username=" + Uri.encode(app.name());
				reverseUrl += "&" + context.getString(R.string.kPCSpeed) + "=6"; //PrecisionLink FLAT table number
				reverseUrl += "&" + context.getString(R.string.kPCAppDepth) + "=" + twoDecimals.format(reverseRate);
				reverseUrl += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt();
				reverseUrl += "&os=droid&v=3.8.9";
				reverseUrl += "&token=" + app.token();
				// The reverse request is sent right away, so it goes out before the main URL,
				// which is only sent at the end of this method.
				assignJSONParametersFromRequest(reverseUrl, requestType.NONE);
			}
			else if (activeSpeedTable == 6) { //Dynamic Pivot
				//Floating rate sends the depth along with the table number
				url += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
				// Two decimals with a dot, so a currRate of 1.234 is sent as "1.23".
				url += "&" + context.getString(R.string.kPCAppDepth) + "=" + twoDecimals.format(currRate);
			} 
			else {
				if (hasDirectionalSpeedControl) {
					int speedStringCount = 0;
					// Counts how many times the speed key was queued. Directional speeds need it
					// at least twice, plus different, positive forward and reverse table numbers.
					for (int i=0; i<commandsToSend.size(); i++) {
						if (commandsToSend.get(i).equals(context.getString(R.string.kPCSpeed))) {
							speedStringCount++;
						}
					}
					if (speedStringCount > 1 && activeFwdSpeedTable > 0 && activeRevSpeedTable > 0 && activeFwdSpeedTable != activeRevSpeedTable) {
						//Directional Speeds
						url += "&" + context.getString(R.string.kPCSpeed) + "=" + activeFwdSpeedTable;
						url += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();
						
						//The reverse speed goes out in a separate request
						String reverseUrl = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
						reverseUrl += "&username=" + Uri.encode(app.name());
						reverseUrl += "&" + context.getString(R.string.kPCSpeed) + "=" + activeRevSpeedTable;
						reverseUrl += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt();
						reverseUrl += "&os=droid&v=3.8.9";
						reverseUrl += "&token=" + app.token();
						// As in the dual flat-rate case, the reverse request goes out before the
						// main one.
						assignJSONParametersFromRequest(reverseUrl, requestType.NONE);
					}
					else { //Just speed
						url += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
						SpeedTable table = getCurrentSpeedTable();
						// Idle and unknown directions are both sent as 0. Any other table
						// direction is sent as its integer value.
						if (table.direction != directionStatus.DIRECTION_IDLE && table.direction != directionStatus.DIRECTION_UNKNOWN) {
							url += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + table.direction.toInt();
						}
						else {
							url += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + 0;
						}
					}
				}
				else {
					// Without directional control, the direction is always 0.
					url += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
					url += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + 0;
				}
			}
		}
		// Sends the pumpState field, which sendImmediateTimedCommand sets before calling here.
		if (commandsToSend.contains(context.getString(R.string.kPCPumpState))) {
			if (pumpState) {
				url += "&" + context.getString(R.string.kPCPumpState) + "=1";
			} else {
				url += "&" + context.getString(R.string.kPCPumpState) + "=0";
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kPCStopInSlot))) {
			if (!stopAngleEnabled) {
				url += "&" + context.getString(R.string.kPCStopInSlot) + "=0";
			}
			else {
				url += "&" + context.getString(R.string.kPCStopInSlot) + "=1";
				// The angle is sent with one decimal only when stop-in-slot is enabled. When it is
				// disabled, only the 0 flag goes out.
				url += "&" + context.getString(R.string.kPCSISAngle) + "=" + oneDecimal.format(stopAtAngle);
			}
		}
		// Parameters added by appendOTPCommands come after the stop-in-slot parameters and before
		// the aux parameters in the query string.
		url = appendOTPCommands(commandsToSend, url);
		if (commandsToSend.contains(context.getString(R.string.kPCFwdAux))) {
			if (fwdAuxEnabled) {
				url += "&" + context.getString(R.string.kPCFwdAux) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kPCFwdAux) + "=0";
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kPCRevAux))) {
			if (revAuxEnabled) {
				url += "&" + context.getString(R.string.kPCRevAux) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kPCRevAux) + "=0";
			}
		}
		// The endgun parameters carry the active table numbers, not on/off flags.
		if (commandsToSend.contains(context.getString(R.string.kPCEndgun))) {
			url += "&" + context.getString(R.string.kPCEndgun) + "=" + activeEndgunTable;
		}
		if (commandsToSend.contains(context.getString(R.string.kPCEndgun2))) {
			url += "&" + context.getString(R.string.kPCEndgun2) + "=" + activeEndgun2Table;
		}
		
		//iterate over the different relay objects if we're sending commands with link
		for (int i = 0; i < linkedCLs.size(); i++)
		{
			//construct our loadController relay object array here
			String linkDev = linkedCLs.keySet().toArray()[i].toString();
			// Each linked device's configuration is a map, and its relay list sits under "relays".
			// Devices without one are skipped and send nothing.
			HashMap linkConfig = (HashMap) linkedCLs.get(linkDev);
			ArrayList<Relay> relaysArr = (ArrayList<Relay>)linkConfig.get("relays");
			if (relaysArr == null) {
				continue;
			}
			ArrayList<relayCommandType> commandArr = new ArrayList<relayCommandType>();
			int numRelays = relaysArr.size();
			//initialize array
			for (int j=0; j < numRelays; j++)
			{
				// Every relay command starts as manual, so relays with no linked control are
				// reported as manual.
				commandArr.add(relayCommandType.RELAY_COMMAND_MANUAL);
			}
			
			//assign values for each loadController relay already controlled by Link
			for (int r = 0; r < numRelays; r++)
			{
				//get this linked controlled relay
				Relay linkedCtrl = relaysArr.get(r);
				
				//get its corresponding loadController relay
				int loadControllerRelay = linkedCtrl.relayNum;
				relayCommandType linkedCommand = linkedCtrl.commandType;
				
				// relayNum is 1-based. For example, with three relays and one linked relay
				// numbered 2 set to some command C, the array becomes [manual, C, manual]. Numbers
				// outside 1 to size are ignored.
				if (loadControllerRelay > 0 && loadControllerRelay <= numRelays) {
					//Subtract one for index in array
					loadControllerRelay--;
					
					//Set the command to whatever we have in linked control
					commandArr.set(loadControllerRelay, linkedCommand);
				}
			}
			
			//check whether the linked device is included in pending commands
			if (commandsToSend.contains(context.getString(R.string.kPCLinkedRelays) + (i + 1)))
			{
				//now we'll need to add to our url
				url = url + "&" + context.getString(R.string.kPCLinkedRelays) + (i + 1) + "=" + linkDev;
				// Produces "key{i+1}=device,c1,c2,…", one integer per relay. The suffix i+1 comes
				// from the device's position in the key set, so the pending key has to use that
				// same position.
				for (int k = 0; k < commandArr.size(); k++)
				{
					relayCommandType curRelayType = commandArr.get(k);
					url = url + "," + curRelayType.toInt();
				}
			}
		}
		
		//if the OTP list contains pending command to change VFD table, send the first linked VFD's active table
		if (commandsToSend.contains(context.getString(R.string.kPCVFDTable)))
		{
			// Takes the first device whose vfd map has an active table. Devices whose vfd map has
			// no active table are removed from linkedCLs itself, so the removal lasts beyond this
			// call.
			Iterator<? extends Map.Entry<String, ?>> iterator = linkedCLs.entrySet().iterator();
			while (iterator.hasNext())
			{
				HashMap entry = (HashMap) iterator.next().getValue();
				if (entry.containsKey("vfd"))
				{
					HashMap vfd = (HashMap) entry.get("vfd");
					if (vfd.containsKey("activeVFDTable")) {
						String activeVFDTable = String.valueOf(vfd.get("activeVFDTable"));
						url = url + "&" + context.getString(R.string.kPCVFDTable) + "=" + activeVFDTable;
						break;
					}
					//vfd isn't linked, remove from hashmap
					iterator.remove();
				}
			}
		}
		
		if (commandsToSend.contains(context.getString(R.string.kPCAutoRestart))) {
			if (autoRestartFlag) {
				url += "&" + context.getString(R.string.kPCAutoRestart) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kPCAutoRestart) + "=0";
			}
		}
		// When the flag is off, only the 0 flag is sent. When it is on, both directions' state and
		// selection numbers follow.
		if (commandsToSend.contains(context.getString(R.string.kPCAutoRevAutoStop))) {
			if (!arasFlag) {
				url += "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=0";
			}
			else {
				url += "&" + context.getString(R.string.kPCAutoRevAutoStop) + "=1";
				int fwdState = fwdOption.getStateNumber();
				int revState = revOption.getStateNumber();
				
				url += "&" + context.getString(R.string.kPCARASFwd) + "=" + fwdState + "&" + context.getString(R.string.kPCARASRev) + "=" + revState;
				int fwdSelection = fwdOption.getSelectionNumber();
				int revSelection = revOption.getSelectionNumber();
				
				url += "&" + context.getString(R.string.kPCARASFwdSelection) + "=" + fwdSelection + "&" + context.getString(R.string.kPCARASRevSelection) + "=" + revSelection;
				// The angle, as a whole number, is sent only for selection 2. Other selections
				// send the angle key with an empty value.
				if (fwdSelection == 2) {
					url += "&" + context.getString(R.string.kPCARASFwdAngle) + "=" + ((int)fwdAutoStopLocation);
				}
				else {
					url += "&" + context.getString(R.string.kPCARASFwdAngle) + "=";
				}
				if (revSelection == 2) {
					url += "&" + context.getString(R.string.kPCARASRevAngle) + "=" + ((int)revAutoStopLocation);
				}
				else {
					url += "&" + context.getString(R.string.kPCARASRevAngle) + "=";
				}
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kLoadControlAutoRestart))) {
			if (loadControlRestartEnabled) {
				url += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kLoadControlAutoRestart) + "=0";
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))) {
			if (ignoreTimedCommands) {
				url += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0";
			}
		}
		if (commandsToSend.contains(context.getString(R.string.kLoadControlAutoStop))) {
			if (loadControlAutoStop) {
				url += "&" + context.getString(R.string.kLoadControlAutoStop) + "=1";
			}
			else {
				url += "&" + context.getString(R.string.kLoadControlAutoStop) + "=0";
			}
		}
		// The os and app version parameters and the token always come last. The request type lets
		// assignJSONParametersFromRequest treat the reply as a command response.
		url += "&os=droid&v=3.8.9";
		url += "&token=" + app.token();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Sends the unit's whole main configuration in one request: location, geometry, runtime,
	 * flows, every analog and digital input, the settings of relays 3 to 5 when present, and
	 * dealer control.
	 */
	@Override
	public void sendMainConfig()
	{
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		DecimalFormat noDecimals = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		
		String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
		url += "&username=" + Uri.encode(app.name());
		// Fourteen decimals keep the coordinates exact to well below a metre, with a dot as the
		// separator.
		DecimalFormat locFormat = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
		// A circle sends one centre point. Any lateral sends four corners from cornerCoords, which
		// must then hold at least four entries.
		if (lateral == lateralType.CIRCLE) {
			url += "&lat=" + locFormat.format(latitude) + "&lng=" + locFormat.format(longitude);
		}
		else {
			url += "&lat1=" + locFormat.format(cornerCoords[0].getLatitude()) + "&lng1=" + locFormat.format(cornerCoords[0].getLongitude());
			url += "&lat2=" + locFormat.format(cornerCoords[1].getLatitude()) + "&lng2=" + locFormat.format(cornerCoords[1].getLongitude());
			url += "&lat3=" + locFormat.format(cornerCoords[2].getLatitude()) + "&lng3=" + locFormat.format(cornerCoords[2].getLongitude());
			url += "&lat4=" + locFormat.format(cornerCoords[3].getLatitude()) + "&lng4=" + locFormat.format(cornerCoords[3].getLongitude());
		}
		url += "&alias=" + Uri.encode(alias);
		url += "&pivot_length=" + noDecimals.format(pivotLength);
		url += "&lateral=" + lateral.toInt();
		// For example, 12 hours and 30 minutes are sent as 750.
		url += "&pivot_runtime=" + ((fullHr*60) + fullMin); //Total minutes
		url += "&endgun_length=" + noDecimals.format(endgunLength);
		url += "&min_angle=" + noDecimals.format(min_angle);
		url += "&max_angle=" + noDecimals.format(max_angle);
		// When the road angle is disabled, -1 is sent.
		if (roadAngleEnabled) {
			url += "&pivot_road=" + noDecimals.format(roadAngle);
		}
		else {
			url += "&pivot_road=-1";
		}
		url += "&zoom=14";
		// The flow values are joined without a DecimalFormat, so they use Java's default double
		// text, such as "250.0".
		url += "&estflow=" + flowRate;
		url += "&estegflow=" + endgunFlowRate;
		
		// Each analog input n sends its type number, an encoded alias and the low and high
		// triggers with one decimal, under keys such as "an1sel".
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE; i++)
		{
			String analogSelPrefix, analogTypePrefix, analogLowPrefix, analogHighPrefix;
			analogSelPrefix = "&an" + (i+1) + "sel=";
			analogTypePrefix = "&an" + (i+1) + "alias=";
			analogLowPrefix = "&an" + (i+1) + "trlo=";
			analogHighPrefix = "&an" + (i+1) + "trhi=";
			AnalogSensor sensor = analogSensors[i];
			int selVal = analogSensorType.toInt(sensor.type);
			String type = sensor.alias;
			double lt = sensor.lowTrigger;
			double ht = sensor.highTrigger;
			
			url += analogSelPrefix + selVal;
			url += analogTypePrefix + Uri.encode(type);
			url += analogLowPrefix + oneDecimal.format(lt);
			url += analogHighPrefix + oneDecimal.format(ht);
		}
		//kFactor and pdi keep the last read value when a sensor doesn't provide one
		double kFactor = 0, pdi = 0;
		for (int i = 0; i < RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE; i++)
		{
			int digitalSelNum, digitalInnerNum, digitalDistanceNum, digitalKFactorNum, digitalPDINum, digitalHIDNum;
			digitalSelNum = i+1;
			digitalInnerNum = i+1;
			digitalDistanceNum = i+1;
			digitalKFactorNum = i+1;
			digitalPDINum = i+1;
			digitalHIDNum = i+1;
			
			DigitalSensor sensor = digitalSensors[i];
			
			// Every digital input sends its selection. Inputs whose type is none send nothing
			// else.
			String selPrefix = "&dig" + digitalSelNum + "sel=";
			
			if (sensor.type != digitalSensorType.DIGITAL_NONE) {
				// The alias key uses the sensor's own inputNum, while the other keys for this
				// input use the loop position i+1.
				String typePrefix = "&dig" + sensor.inputNum + "alias=";
				String type = sensor.alias;
				url += typePrefix + Uri.encode(type);
			}
			int selVal = digitalSensorType.toInt(sensor.type);
			url += selPrefix + selVal;
			if (sensor.type != digitalSensorType.DIGITAL_NONE) {
				int innerVal = 0, distanceVal = 0, hidVal = 0;
				// Only a flow meter gets non-zero inner and distance values. Both are set from the
				// meter's flow type.
				if (sensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
					FlowMeter meter = (FlowMeter) sensor;
					innerVal = flowMeterType.toInt(meter.flowType);
					distanceVal = flowMeterType.toInt(meter.flowType);
				}
				
				// A non-Double first optional value leaves the k-factor and pdi from the previous
				// input in place, as noted above.
				if ((sensor.optionalValues[0]) instanceof Double) {
					kFactor = (Double) (sensor.optionalValues[0]);
					pdi = (Double) (sensor.optionalValues[0]);
				}

				// The hid value needs at least three optional values. Its source depends on the
				// type of the second one: Boolean reads the third as an Integer, Double truncates
				// the second, and anything else casts the second to Integer. A mismatched type
				// throws a ClassCastException.
				if (sensor.optionalValues.length > 2) {
					Object obj = sensor.optionalValues[1];
					if (obj instanceof Boolean) {
						hidVal = (Integer) (sensor.optionalValues[2]);
					} else if (obj instanceof Double) {
						hidVal = (int) ((Double) (sensor.optionalValues[1])).doubleValue();
					} else {
						hidVal = (Integer) (sensor.optionalValues[1]);
					}
				}
				String innerDPrefix = "&innerd" + digitalInnerNum + "=";
				url += innerDPrefix + innerVal;
				String distancePrefix = "&distance" + digitalDistanceNum + "=";
				url += distancePrefix + distanceVal;
				String kFactorPrefix = "&kfactor" + digitalKFactorNum + "=";
				url += kFactorPrefix + twoDecimals.format(kFactor);
				String pdiPrefix = "&pdi" + digitalPDINum + "=";
				url += pdiPrefix + twoDecimals.format(pdi);
				String hidPrefix = "&hid" + digitalHIDNum + "=";
				url += hidPrefix + hidVal;
			}
		}
		// Relay 5 sends only its alias and disabled flag. Relays 3 and 4 send their full settings.
		if (hasExtraRelays) 
		{
			url += "&relay3alias=" + Uri.encode(relay3.alias);
			// The no and mo keys are always opposites: a momentary relay sends no=0 and mo=1.
			url += "&relay3no=" + ((!relay3.momentaryFlag) ? 1 : 0);
			url += "&relay3mo=" + ((relay3.momentaryFlag) ? 1 : 0);
			url += "&relay3co=" + ((relay3.continuousRadioCommFlag) ? 1 : 0);
			url += "&relay3dis=" + ((relay3.disabledFlag) ? 1 : 0);
			url += "&relay3opp=" + ((relay3.onOffOppFlag) ? 1 : 0);
			url += "&relay3dlytime=" + relay3.delayTimer;
			url += "&relay4alias=" + Uri.encode(relay4.alias);
			url += "&relay4no=" + ((!relay4.momentaryFlag) ? 1 : 0);
			url += "&relay4mo=" + ((relay4.momentaryFlag) ? 1 : 0);
			url += "&relay4co=" + ((relay4.continuousRadioCommFlag) ? 1 : 0);
			url += "&relay4dis=" + ((relay4.disabledFlag) ? 1 : 0);
			url += "&relay4opp=" + ((relay4.onOffOppFlag) ? 1 : 0);
			url += "&relay4dlytime=" + relay4.delayTimer;
			url += "&relay5alias=" + Uri.encode(relay5.alias);
			url += "&relay5dis=" + ((relay5.disabledFlag) ? 1 : 0);
		}
		if (allowsDealerControl) {
			url += "&" + context.getString(R.string.kDealerControl) + "=1";
		}
		else {
			url += "&" + context.getString(R.string.kDealerControl) + "=0";
		}
		url += "&os=droid&v=3.8.9";
		url += "&token=" + app.token();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Sends the table to the panel at once, not only saving it.
	 */
	public void sendNewAPIAuxTable(SpeedTable auxTable)
	{
		sendNewAPIAuxTable(auxTable, false);
	}
	
	/**
	 * Serialises one auxiliary table into a single "tbltry" parameter of start, stop and rate
	 * values joined by commas. saveOnly decides whether the server is told to send the table on to
	 * the panel now.
	 */
	public void sendNewAPIAuxTable(SpeedTable auxTable, boolean saveOnly)
	{
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIPLAuxTableURL) + serial;
		url += "&username=" + Uri.encode(app.name());
		// The table's direction tells the server which auxiliary table, forward or reverse, is
		// being replaced.
		url += "&spdir=" + auxTable.direction.toInt();
		DecimalFormat twoDecimals = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat noDecimals = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		// saveOnly true sends send=0, otherwise send=1.
		int sendNow = (saveOnly == true) ? 0 : 1;
		url += "&send=" + sendNow;
		url += "&tbltry=";
		DecimalFormat formatter = noDecimals;
		// Angles are whole numbers unless the table is flagged as having fractional angles, in
		// which case one decimal is used. Rates always use two decimals.
		if (auxTable.hasFractionalAngles) {
			formatter = oneDecimal;
		}
		boolean fractionalRates = auxTable.hasFractionalSpeeds;
		for (int i=0; i<auxTable.numEntries; i++) {
			url += formatter.format(auxTable.starts[i]) + ",";
			url += formatter.format(auxTable.stops[i]) + ",";
			double rate = auxTable.rates[i];
			// No comma after the last rate. For example, entries 0–90 at 0.5 and 90–180 at 1.25
			// give "0,90,0.50,90,180,1.25". A table with no entries sends an empty value.
			if (i != (auxTable.numEntries-1)) {
				url += twoDecimals.format(rate) + ",";
			}
			else {
				url += twoDecimals.format(rate);
			}
		}	
		url += "&os=droid&v=3.8.9";
		url += "&token=" + app.token();
		assignJSONParametersFromRequest(url, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}
	
	/**
	 * Turns a start-now or stop-now timed command into pending keys and sends them at once. Other
	 * command types send a list with no commands.
	 */
	@Override
	public void sendImmediateTimedCommand(TimedCommand tc)
	{
		ArrayList<String> pendingCommands = new ArrayList<String>();
		if (tc.type == pendingCommandType.PC_START_NOW) {
			pendingCommands.add(context.getString(R.string.kPCStart));
			// The start side is read twice. The first switch chooses the direction and the second
			// chooses wet or dry, so a forward-wet start queues start, forward and pump on.
			switch (tc.startSide) {
			case FORWARD_DRY:
			case FORWARD_WET:
			case FORWARD_ONLY:
				pendingCommands.add(pendingCommandType.PC_DIRECTION_FORWARD.toString());
				break;
			case REVERSE_DRY:
			case REVERSE_WET:
			case REVERSE_ONLY:
				pendingCommands.add(pendingCommandType.PC_DIRECTION_REVERSE.toString());
				break;
			default:
				break;
			}
			switch (tc.startSide) {
			case FORWARD_DRY:
			case REVERSE_DRY:
			case DRY_ONLY:
				pendingCommands.add(context.getString(R.string.kPCPumpState));
				// pumpState is set before sendPendingCommands runs, because that method sends the
				// field's value and not something taken from the key list.
				pumpState = false;
				break;
			case FORWARD_WET:
			case REVERSE_WET:
			case WET_ONLY:
				pendingCommands.add(context.getString(R.string.kPCPumpState));
				pumpState = true;
				break;
			default:
				break;
			}
		}
		else if (tc.type == pendingCommandType.PC_STOP_NOW) {
			pendingCommands.add(context.getString(R.string.kPCStop));
		}
		sendPendingCommands(pendingCommands);
	}
	
	@Override
	public String getSpeedString()
	{
		// The metric label is centimetres per minute, and the value is getIpm truncated to a whole
		// number, so 7.9 is shown as "7".
		String unit = "_";
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE.toString(context);
		}
		else {
			unit = englishUnitType.ENGLISH_UNIT_IPM.toString(context);
		}
		return String.valueOf((int) getIpm()) + unit;
	}
	
	/**
	 * The number of decimals shrinks as the value grows: two below 10, one from 10 to under 100,
	 * none from 100 up. For example, 12.345 is shown as "12.3".
	 */
	@Override
	public String getRateString()
	{
		String unit = "_";
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
		}
		else {
			// English units use a plain inch mark.
			unit = "\"";
		}
		// These patterns have no fixed locale, so separators follow the device's default locale,
		// unlike the request formats.
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		DecimalFormat singleDecimalPlace = new DecimalFormat("#,##0.0");
		DecimalFormat twoDecimalPlaces = new DecimalFormat("#,##0.00");
		if (getCurrRate() >= 100) {
			return noDecimalPlaces.format(getCurrRate()) + unit;
		}
		if (getCurrRate() >= 10) {
			return singleDecimalPlace.format(getCurrRate()) + unit;
		}
		return twoDecimalPlaces.format(getCurrRate()) + unit;
	}
	
	public String getLastWheelTrackString()
	{
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		String unit = englishUnitType.ENGLISH_UNIT_FEET.toString(context);
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_METER.toString(context);
		}
		// The stored value is formatted as it is; only the unit label changes with the display
		// system.
		return noDecimalPlaces.format(lastWheelTrack) + unit;
	}
	
	public String getIrrigatedRadiusString()
	{
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		String unit = englishUnitType.ENGLISH_UNIT_FEET.toString(context);
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_METER.toString(context);
		}
		return noDecimalPlaces.format(irrigatedRadius) + unit;
	}
	
	public String getWaterFlowString()
	{
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		String unit = englishUnitType.ENGLISH_UNIT_GPM.toString(context);
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE.toString(context);
		}
		return noDecimalPlaces.format(waterFlow) + unit;
	}
	
	public String getLastTowerTireString()
	{
		DecimalFormat noDecimals = new DecimalFormat("#,##0");
		DecimalFormat twoDecimals = new DecimalFormat("#,##0.00");
		String unit = englishUnitType.ENGLISH_UNIT_INCH.toString(context);
		// Metric display keeps two decimals, so a tire value of 38.1 is shown as "38.10" before
		// the unit. English display rounds to a whole number.
		String num = noDecimals.format(lastTowerTire);
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_CENTIMETER.toString(context);
			num = twoDecimals.format(lastTowerTire);
		}
		return num + unit;
	}
	
	public String getMinRateString()
	{
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		DecimalFormat singleDecimalPlace = new DecimalFormat("#,##0.0");
		DecimalFormat twoDecimalPlaces = new DecimalFormat("#,##0.00");
		
		// English display always shows two decimals. Metric display shows one decimal below 100
		// and none from 100 up. Labels are trimmed so the number and unit sit together.
		String unit = englishUnitType.ENGLISH_UNIT_INCH.toString(context).trim();
		String quantity = twoDecimalPlaces.format(getMinRate());
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(context).trim();
			double quantityNum = getMinRate();
			if (quantityNum >= 100) {
				quantity = noDecimalPlaces.format(quantityNum);
			}
			else {
				quantity = singleDecimalPlace.format(quantityNum);
			}
		}
		return quantity + unit;
	}
	
	public String getMaxRateString()
	{
		DecimalFormat noDecimalPlaces = new DecimalFormat("#,##0");
		DecimalFormat singleDecimalPlace = new DecimalFormat("#,##0.0");
		DecimalFormat twoDecimalPlaces = new DecimalFormat("#,##0.00");
		
		// Same formatting rules as getMinRateString, applied to the maximum rate.
		String unit = englishUnitType.ENGLISH_UNIT_INCH.toString(context).trim();
		String quantity = twoDecimalPlaces.format(getMaxRate());
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_MILLIMETER.toString(context).trim();
			double quantityNum = getMaxRate();
			if (quantityNum >= 100) {
				quantity = noDecimalPlaces.format(quantityNum);
			}
			else {
				quantity = singleDecimalPlace.format(quantityNum);
			}
		}
		return quantity + unit;
	}
	
	public String getMaxSpeedString()
	{
		DecimalFormat noDecimal = new DecimalFormat("#,##0");
		String unit = englishUnitType.ENGLISH_UNIT_IPM.toString(context);
		if (shouldDisplayMetricUnits()) {
			unit = metricUnitType.METRIC_UNIT_MILLIMETERS_PER_MINUTE.toString(context);
		}
		// Unit labels here are inches per minute or millimetres per minute.
		return noDecimal.format(maxSpeed) + unit;
	}
	
	@Override
	public void updateSpeedTableArray(SpeedTable newTable)
	{
		// An auxiliary table replaces the first existing auxiliary slot with the same direction
		// and is dropped if there is none. All other table types are handled by the parent.
		if (newTable.type == pivotTableType.PIVOT_TABLE_AUXILIARY) {
			for (int i=0; i<speedTables.length; i++) {
				SpeedTable table = speedTables[i];
				if (table != null && table.type == pivotTableType.PIVOT_TABLE_AUXILIARY && table.direction == newTable.direction) {
					speedTables[i] = newTable;
					return;
				}
			}
		}
		else {
			super.updateSpeedTableArray(newTable);
		}
	}
	
	public SpeedTable getCurrentAuxiliaryTable()
	{
		// Returns the first forward auxiliary table, never the reverse one. It returns null when
		// none is stored.
		for (int i=0; i<speedTables.length; i++) {
			SpeedTable table = speedTables[i];
			if (table != null && table.type == pivotTableType.PIVOT_TABLE_AUXILIARY && table.direction == directionStatus.DIRECTION_FORWARD) {
				return table;
			}
		}
		return null;
	}
	
	@Override
	public double getRateForSpeed(double speed)
	{
		// The speed is clamped to 0–100 and speed 0 gives rate 0. Otherwise the rate is inversely
		// proportional to the speed. For example, with minRate 0.5 a speed of 50 gives 0.5 / 0.5 =
		// 1.0, which is then rounded and bounded by getRoundedRate.
		speed = Math.min(100, Math.max(0, speed));
		double percentageOfMaxSpeed = speed / 100;
		if (percentageOfMaxSpeed == 0) {
			return 0;
		}
		double rate = minRate / percentageOfMaxSpeed;
		return getRoundedRate(rate);
	}
	
	@Override
	public double getSpeedForRate(double rate)
	{
		// Rate 0 gives speed 0. Rates below minRate are raised to it, so they give 100. For
		// example, with minRate 0.5 a rate of 2.0 gives 25.
		if (rate == 0) {
			return 0;
		}
		rate = Math.max(minRate, rate);
		return (minRate/rate) * 100;
	}
	
	/**
	 * Snaps a rate onto the panel's step and keeps it within minRate and maxRate. Values at or
	 * beyond either limit return that limit directly.
	 */
	public double getRoundedRate(double rate)
	{
		if (rate >= maxRate) {
			return maxRate;
		}
		if (rate <= minRate) {
			return minRate;
		}
		// Multiplying by 20 and dividing back rounds to the nearest 0.05. For example, 1.23
		// becomes 24.6, rounds to 25 and gives 1.25.
		double ten = rate * 20;
		double roundedTen = Math.round(ten);
		double roundedRate = roundedTen / 20;
		// Panels of version 7.0 or later use 0.01 steps for rates up to 2.0, so 1.234 becomes
		// 123.4, rounds to 123 and gives 1.23.
		if (panelVersion >= 7.0 && (rate <= 2.0)) {
			double hundred = rate * 100;
			double roundedHundred = Math.round(hundred);
			roundedRate = roundedHundred / 100;
		}
		// Clamped again because rounding can step just past a limit.
		roundedRate = ((roundedRate < minRate) ? minRate : roundedRate);
		roundedRate = ((roundedRate > maxRate) ? maxRate : roundedRate);
		return roundedRate;
	}
	
	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum)
	{
		// The input number is clamped into 1 to the analog input count, so 0 or a negative value
		// is treated as input 1.
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE, inputNum);
		ArrayList<AnalogSensor> returnArray = new ArrayList<AnalogSensor>();
		AnalogSensor none = new AnalogSensor(context, inputNum);
		none.type = analogSensorType.ANALOG_NONE;
		AnalogSensor trans100 = new AnalogSensor(context, inputNum);
		trans100.type = analogSensorType.ANALOG_TRANSDUCER_100;
		AnalogSensor rht = new AnalogSensor(context, inputNum);
		rht.type = analogSensorType.ANALOG_RHT_HUMIDITY;
		AnalogSensor trans200 = new AnalogSensor(context, inputNum);
		trans200.type = analogSensorType.ANALOG_TRANSDUCER_200;
		AnalogSensor trans250 = new AnalogSensor(context, inputNum);
		trans250.type = analogSensorType.ANALOG_TRANSDUCER_250;
		AnalogSensor pressureSwitch = new AnalogSensor(context, inputNum);
		pressureSwitch.type = analogSensorType.ANALOG_PRESSURE_SWITCH;
		AnalogSensor irrometer200 = new AnalogSensor(context, inputNum);
		irrometer200.type = analogSensorType.ANALOG_IRROMETER_200;
		AnalogSensor thermistor = new AnalogSensor(context, inputNum);
		thermistor.type = analogSensorType.ANALOG_THERMISTOR;
		AnalogSensor trans30 = new AnalogSensor(context, inputNum);
		trans30.type = analogSensorType.ANALOG_TRANSDUCER_30;
		AnalogSensor vInput = new AnalogSensor(context, inputNum);
		vInput.type = analogSensorType.ANALOG_VOLTAGE_INPUT;
		// Inputs 1 to 4 offer nine sensor types, without the thermistor. Higher inputs offer only
		// none and thermistor.
		if (inputNum <= 4) {
			returnArray.add(none);
			returnArray.add(trans100);
			returnArray.add(rht);
			returnArray.add(trans200);
			returnArray.add(trans250);
			returnArray.add(pressureSwitch);
			returnArray.add(irrometer200);
			returnArray.add(trans30);
			returnArray.add(vInput);
		} else {
			returnArray.add(none);
			returnArray.add(thermistor);
		}
		return returnArray;
	}
	
	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum)
	{
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE, inputNum);
		ArrayList<DigitalSensor> returnArray = new ArrayList<DigitalSensor>();
		DigitalSensor none = new DigitalSensor(context, inputNum);
		none.type = digitalSensorType.DIGITAL_NONE;
		FlowMeter netafim = new FlowMeter(context, inputNum);
		netafim.flowType = flowMeterType.FLOW_NETAFIM;
		DigitalSensor tippingBucket = new DigitalSensor(context, inputNum);
		tippingBucket.type = digitalSensorType.DIGITAL_TIPPING_BUCKET;
		DigitalSensor etGage = new DigitalSensor(context, inputNum);
		etGage.type = digitalSensorType.DIGITAL_ET_GAGE;
		DigitalSensor drw = new DigitalSensor(context, inputNum);
		drw.type = digitalSensorType.DIGITAL_PPC_MONITOR;
		// Every digital input gets the same five choices, in this order. The flow meter choice is
		// a FlowMeter object set to the Netafim type.
		returnArray.add(none);
		returnArray.add(netafim);
		returnArray.add(tippingBucket);
		returnArray.add(etGage);
		returnArray.add(drw);
		return returnArray;
	}
	
	/**
	 * Lists the eleven flow meter models that can be picked for a digital input, each as its own
	 * FlowMeter object. The input number is clamped as in the sensor lists.
	 */
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNum)
	{
		inputNum = Math.max(1, inputNum);
		inputNum = Math.min(RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE, inputNum);
		ArrayList<FlowMeter> returnArray = new ArrayList<FlowMeter>();
		FlowMeter netafim = new FlowMeter(context, inputNum);
		netafim.setFlowMeterType(flowMeterType.FLOW_NETAFIM);
		FlowMeter gfDirect = new FlowMeter(context, inputNum);
		gfDirect.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_DIRECT);
		FlowMeter gf8550 = new FlowMeter(context, inputNum);
		gf8550.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_8550);
		FlowMeter mccrometer631 = new FlowMeter(context, inputNum);
		mccrometer631.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_EA_631);
		FlowMeter mccrometer100 = new FlowMeter(context, inputNum);
		mccrometer100.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_FC_100_01);
		FlowMeter mcMag = new FlowMeter(context, inputNum);
		mcMag.setFlowMeterType(flowMeterType.FLOW_MCMAG_3000);
		FlowMeter seaMetricsHF = new FlowMeter(context, inputNum);
		seaMetricsHF.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000HF);
		FlowMeter seaMetricsLF = new FlowMeter(context, inputNum);
		seaMetricsLF.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000LF);
		FlowMeter seaMetricsPE = new FlowMeter(context, inputNum);
		seaMetricsPE.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_PE102);
		FlowMeter endergyHauser = new FlowMeter(context, inputNum);
		endergyHauser.setFlowMeterType(flowMeterType.FLOW_ENDRESS_HAUSER);
		FlowMeter siemensMag5000 = new FlowMeter(context, inputNum);
		siemensMag5000.setFlowMeterType(flowMeterType.FLOW_SIEMENS_MAG5000);
		returnArray.add(netafim);
		returnArray.add(gfDirect);
		returnArray.add(gf8550);
		returnArray.add(mccrometer631);
		returnArray.add(mccrometer100);
		returnArray.add(mcMag);
		returnArray.add(seaMetricsHF);
		returnArray.add(seaMetricsLF);
		returnArray.add(seaMetricsPE);
		returnArray.add(endergyHauser);
		returnArray.add(siemensMag5000);
		return returnArray;
	}
	
	public ArrayList<String> getExtraRelayTypeOptions()
	{
		// These three strings are the settings offered for relays 3 and 4, matching the momentary
		// and disabled flags that sendMainConfig sends.
		ArrayList<String> operations = new ArrayList<String>();
		operations.add(context.getString(R.string.normal_title));
		operations.add(context.getString(R.string.momentary_relay_title));
		operations.add(context.getString(R.string.disabled));
		return operations;
	}
	
	public ArrayList<Integer> getExtraRelayDelayTimerOptions()
	{
		// Delay timer choices run from 0 to 5. The list is a new ArrayList, so callers may change
		// it.
		ArrayList<Integer> operations = new ArrayList<Integer>(Arrays.asList(0,1,2,3,4,5));
		return operations;
	}
	
	@Override
	public Relay getRelayByNumber(int rlyNum)
	{
		// Numbers 3 to 5 are answered here and every other number goes to the parent, so relays 1
		// and 2 come from PivotController.
		if (rlyNum == 3) {
			return relay3;
		}
		if (rlyNum == 4) {
			return relay4;
		}
		if (rlyNum == 5) {
			return relay5;
		}
		return super.getRelayByNumber(rlyNum);
	}
	
	public double getCurrRate()
	{
		// currRate is kept in the English unit and converted only when returned for metric
		// display.
		if (shouldDisplayMetricUnits()) {
			return RenraRenApplication.convertValue(currRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM, metricUnitType.METRIC_UNIT_MILLIMETERS_PER_MINUTE);
		}
		return currRate;
	}
	
	@Override
	public ArrayList<lateralType> getLateralTypeDisplayArray()
	{
		ArrayList<lateralType> pivotTypes = new ArrayList<lateralType>();
		// Circle is always offered first, followed by the unit's current lateral orientation. Any
		// lateral setting other than east-west adds north-south.
		pivotTypes.add(lateralType.CIRCLE);
		if (lateral == lateralType.LATERAL_EW) {
			pivotTypes.add(lateralType.LATERAL_EW);
		}
		else {
			pivotTypes.add(lateralType.LATERAL_NS);
		}
		return pivotTypes;
	}
	
	/**
	 * Copies the PrecisionLink fields onto a unit that the parent has already filled. Relays 3 to
	 * 5 are copied with copy(), not shared, so they must exist on this object. The cast requires
	 * that unit is a PrecisionLink.
	 */
	@Override
	public PrecisionLink copyPropertiesToUnit(Unit unit)
	{
		PrecisionLink unitObj = (PrecisionLink)super.copyPropertiesToUnit(unit);
		unitObj.panelVersion = panelVersion;
		unitObj.panelMeasurementType = panelMeasurementType;
		unitObj.pumpState = pumpState;
		unitObj.arasFlag = arasFlag;
		unitObj.currAuxSelect = currAuxSelect;
		unitObj.currRate = currRate;
		unitObj.fwdAutoStopLocation = fwdAutoStopLocation;
		unitObj.fwdAutoStopState = fwdAutoStopState;
		unitObj.fwdOption = fwdOption;
		unitObj.fwdAuxEnabled = fwdAuxEnabled;
		unitObj.revAutoStopLocation = revAutoStopLocation;
		unitObj.revAutoStopState = revAutoStopState;
		unitObj.revOption = revOption;
		unitObj.revAuxEnabled = revAuxEnabled;
		unitObj.circleToUse = circleToUse;
		unitObj.positionSensor = positionSensor;
		unitObj.lastWheelTrack = lastWheelTrack;
		unitObj.irrigatedRadius = irrigatedRadius;
		unitObj.waterFlow = waterFlow;
		unitObj.lastTowerGear = lastTowerGear;
		unitObj.lastTowerTire = lastTowerTire;
		unitObj.overwaterSensor = overwaterSensor;
		unitObj.overwaterTime = overwaterTime;
		unitObj.maxSpeed = maxSpeed;
		unitObj.speedAdjustedRate = speedAdjustedRate;
		unitObj.sensorSafety = sensorSafety;
		unitObj.sensorSpeedCon = sensorSpeedCon;
		unitObj.wrongDirectionSafety = wrongDirectionSafety;
		unitObj.systemRunTime = systemRunTime;
		unitObj.VRIFlag = VRIFlag;
		unitObj.hasExtraRelays = hasExtraRelays;
		unitObj.relay3 = relay3.copy();
		unitObj.relay4 = relay4.copy();
		unitObj.relay5 = relay5.copy();
		return unitObj;
	}
	
	@Override
	public PrecisionLink copy()
	{
		// Starts from the no-argument constructor, so everything beyond the input counts comes
		// from copyPropertiesToUnit.
		PrecisionLink unitObj = new PrecisionLink();
		return copyPropertiesToUnit(unitObj);
	}
}
