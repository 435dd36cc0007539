/*
 * Models a pivot or lateral unit as a PivotController specialization. It reads server JSON into
 * stop-in-slot, direction-angle, sensor and flag fields, then turns those same fields back into
 * query-string API requests. assignLastReading, assignMainConfig and assignPermissions fill the
 * public state. sendPendingCommands and sendMainConfig read that state, and the two overlay
 * bitmaps and the minute estimates are drawn or computed from it. initSpeedTables reads
 * hasBigSpeedTables, which assignPermissions sets, and sendMainConfig reads the sensor arrays that
 * assignMainConfig builds. The option-list methods return freshly built candidate sensors, relays
 * and duty-cycle values whose codes match the ones written back to the server.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.torvotor.valley365.utilities.ColorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.adjustableDutyCycleType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionAngleFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.requestType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.serviceType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCommander extends PivotController {

	/**
	 * First dual stop-in-slot position. It is an angle for a circle, and for a lateral a distance
	 * that setDualSISDistance stores in feet. Parsed values below zero become 0, and the value is
	 * sent with one decimal place.
	 */
	public double dualSISAngle;
	/**
	 * Second dual stop-in-slot position, with the same units, clamping and formatting as
	 * dualSISAngle.
	 */
	public double dualSISAngle2;
	/**
	 * When false, sendPendingCommands sends the dual stop-in-slot key as 0, the overlays draw no
	 * dual lines and getMinutesUntilDualSIS returns 0.
	 */
	public boolean dualSISEnabled;
	/**
	 * Frequency for the single stop-in-slot angle. It starts as once and is replaced by each
	 * reading that carries a single stop-in-slot block.
	 */
	public commandFrequency stopAngleFrequency = commandFrequency.FREQUENCY_ONCE;

	/**
	 * Stays null until assignMainConfig runs, which falls back to one minute when the dcp key has
	 * no value. sendMainConfig calls toInt on it, so it relies on that call having happened first.
	 */
	public adjustableDutyCycleType dutyCyclePeriod;

	/**
	 * Forward direction-change angle, parsed with parseDoubleWithDefaultNegative.
	 * drawDirectionTableOverlayBitmap skips its yellow line for any negative value.
	 */
	public double fwdAngle;
	/**
	 * Reverse direction-change angle, with the same parsing and overlay rule as fwdAngle.
	 */
	public double revAngle;
	/**
	 * While this is disabled, the overlay draws no blue wedge and getMinutesUntilAutoReverse
	 * returns 0.
	 */
	public directionAngleFrequency directionFrequency = directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
	/**
	 * Sent only with an enabled auto restart, and only when its own key is queued.
	 */
	public boolean autoRestartWFPFlag;
	/**
	 * Sent whenever its own key is queued alongside the load-control restart key, whether or not
	 * that restart is enabled.
	 */
	public boolean loadControlWFPFlag;

	/**
	 * Sent as its int code when queued. It stays none until a reading supplies a value.
	 */
	public commandFrequency stopDirChangeFrequency = commandFrequency.FREQUENCY_NONE;

	/**
	 * Read from main config. A value of 1 removes the hydraulic option from digital input 1 in
	 * getDigitalSensorOptionsForInput.
	 */
	public int tnlstart;
	/**
	 * Set from command permissions. When true, the direction command is sent as a fixed 1 instead
	 * of the current dir code.
	 */
	public boolean rndir;
	/**
	 * Copied from an immediate start command just before sending, then written as 0 or 1.
	 */
	public boolean waitForPressure;
	/**
	 * wre, w2cp and srse are booleans read from main config and written back as 0 or 1. w2cp also
	 * gates wait-for-pressure on immediate starts.
	 */
	public boolean wre;
	public boolean w2cp;
	public boolean srse;
	/**
	 * Reset to false on every reading that has a device block, then taken from that block's unit
	 * page setup if present. sendMainConfig writes it back as 0 or 1.
	 */
	public boolean hideEstimatedRate;
	
	/**
	 * psih and psil mirror the high and low trigger of analog input 1. They are held in psi, as
	 * getPsih and getPsil treat them.
	 */
	public double psih;
	public double psil;

	/**
	 * Used by copy(). No dictionary setup runs on this path, so the input counts are set directly
	 * here.
	 */
	public FieldCommander() {
        numAnalogInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
	}

	public FieldCommander(Context c, JSONObject dict) {
		super(c, dict);
	}

	public FieldCommander(JSONObject dict) {
		super(dict);
	}

    @Override
	public void initWithDictionary(JSONObject dict) {
		super.initWithDictionary(dict);
		unitType =  unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;

        numAnalogInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
	}

	@Override
	public void  initSpeedTables() {
		int count  = 3;
		int size = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
		int startIdx = 0;
		int idx = 0;

		SpeedTable t;

		// hasBigSpeedTables comes from assignPermissions, so the 15-slot layout appears only when
		// permissions were assigned before this call.
		if (hasBigSpeedTables) {
			int totalTables = 15;		// Standard 3 + Endgun + Fwd + Rev + 9 Big
			if (speedTables == null) {
				speedTables = new SpeedTable[totalTables];
			} else {
				// Existing entries are carried into the larger array, but the loops below then
				// replace every slot.
				SpeedTable[] newTables = new SpeedTable[totalTables];
				for (int i = 0; i < speedTables.length; i++) {
					newTables[i] = speedTables[i];
				}
				speedTables = newTables;
			}
		} else {
			speedTables = new SpeedTable[6];
		}
		for (int i = startIdx; i < count; i++) {
			idx = i + 1;
			t = new SpeedTable(context, size, idx);
			t.type = pivotTableType.PIVOT_TABLE_SPEED;
			speedTables[i] = t;
		}

		// Endgun
		t = new SpeedTable(context, 1, 4);		// Endgun
		speedTables[3] = t;

		t = new SpeedTable(context, 1, 6);		// Direction Forward
		// A direction table has one stop spanning the whole run at speed 100. That stop is 360
		// degrees for a circle or the full travelDistance for a lateral.
		t.stops[0] = (lateral == lateralType.CIRCLE) ? 360d : travelDistance;
		t.speeds[0] = 100.0d;
		t.direction = directionStatus.DIRECTION_FORWARD;
		speedTables[4] = t;

		t = new SpeedTable(context, 1, 8);		// Direction Reverse
		t.stops[0] = (lateral == lateralType.CIRCLE) ? 360d : travelDistance;
		t.speeds[0] = 100.0d;
		t.direction = directionStatus.DIRECTION_REVERSE;
		speedTables[5] = t;

		if (hasBigSpeedTables) {
			// Add the Big Table sets (There are 9 of them)
			startIdx = startIdx + count + 3;
			int startSlot = 10;
	        int slotInterval = 10;
	        size = RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE;

	        // Big tables are numbered in steps of ten from 10. startIdx is 0 + 3 + 3 = 6, so slot
	        // 6 gets 10, slot 7 gets 20 and slot 14 gets 10 + 8 × 10 = 90.
	        for (int i = startIdx; i < speedTables.length; i++) {
	        	idx = startSlot + ((i - startIdx) * slotInterval);
	            t = new SpeedTable(context, size, idx);
		        t.type = pivotTableType.PIVOT_TABLE_SPEED;
		        speedTables[i] = t;
	        }
		}
	}

    @Override
	public void assignLastReading(JSONObject dict) {
		double angle;
		hasNewReading = true;
		JSONObject errorDict = ParseTool.parseJSONObject(dict, context.getString(R.string.kError));
		if (errorDict != null) {
			int code = ParseTool.parseInt(errorDict, context.getString(R.string.kCode));
			if (handleError(code)) {
				Log.e("PolledRefresh", "NO NEW READING for " + serial);
				return;
			}
		}
		super.assignLastReading(dict);

		if (dict != null && !dict.isNull(context.getString(R.string.kDevice))) {
        	try {
				JSONObject device = dict.getJSONObject(context.getString(R.string.kDevice));
				if (!device.isNull(context.getString(R.string.kReading))) {
					try {
						JSONArray readingArray = device.getJSONArray(context.getString(R.string.kReading));
						// Only the first reading is used. An empty array throws here, which skips
						// the rest of this block but not the config.
						JSONObject reading = readingArray.getJSONObject(0);
						autoRestartFlag = ParseTool.parseBoolean(reading, context.getString(R.string.kAutoRestartFlag));
				        ipm = ParseTool.parseDouble(reading, context.getString(R.string.kInchesPerMin));

				        JSONObject stopInSlotDict = ParseTool.parseJSONObject(reading, context.getString(R.string.kPCStopInSlot));
				        if (stopInSlotDict != null) {
				        	// SIS Dual and SIS Single are mutually exclusive
				        	JSONObject stopInSlotSingle = ParseTool.parseJSONObject(stopInSlotDict, context.getString(R.string.kSingle));
					        // A single block sets stopAtAngle, its frequency and its enabled flag.
					        // A negative angle is stored as 0, so 0 is the smallest value ever
					        // kept.
					        if (stopInSlotSingle != null) {
					        	angle = ParseTool.parseDouble(stopInSlotSingle, context.getString(R.string.kAngle));
						        if (angle < 0) {
						        	stopAtAngle = 0;
						        } else {
						        	stopAtAngle = angle;
						        }
						        stopAngleFrequency = commandFrequency.assignCommandFrequency(ParseTool.parseInt(stopInSlotSingle, context.getString(R.string.kFrequency)));
						        stopAngleEnabled = ParseTool.parseBoolean(stopInSlotSingle, context.getString(R.string.kEnabled));
				        	}
				        	JSONObject stopInSlotDual = ParseTool.parseJSONObject(stopInSlotDict, context.getString(R.string.kDual));
					        // Dual angles live under the angle key with "1" or "2" appended. Each
					        // is clamped at 0 like the single angle; the dual block is read even
					        // when a single block was present.
					        if (stopInSlotDual != null) {
					        	angle = ParseTool.parseDouble(stopInSlotDual, context.getString(R.string.kAngle) + "1");
					        	if (angle < 0) {
					        		dualSISAngle = 0;
					        	} else {
					        		dualSISAngle = angle;
					        	}
					        	angle = ParseTool.parseDouble(stopInSlotDual, context.getString(R.string.kAngle) + "2");
					        	if (angle < 0) {
					        		dualSISAngle2 = 0;
					        	} else {
					        		dualSISAngle2 = angle;
					        	}
					        	dualSISEnabled = ParseTool.parseBoolean(stopInSlotDual, context.getString(R.string.kEnabled));
					        }
				        }
				        // Direction angle type, both angles and the stop-at-direction-change
				        // frequency come from the same reading entry, so they refresh together or
				        // not at all.
				        directionFrequency = directionAngleFrequency
								.assignDirectionAngleFrequency(ParseTool.parseInt(reading, context
										.getString(R.string.kPCDirAngleType), 2));
				        fwdAngle = ParseTool.parseDoubleWithDefaultNegative(reading, context.getString(R.string.kPCDirFwdAngle));
				        revAngle = ParseTool.parseDoubleWithDefaultNegative(reading, context.getString(R.string.kPCDirRevAngle));

				        stopDirChangeFrequency = commandFrequency.assignCommandFrequency(ParseTool.parseInt(reading, context.getString(R.string.kPCStopAtDirChange)));
					} catch (JSONException e) {
					}
				}

				if (!device.isNull(context.getString(R.string.kConfig))) {
					try {
						// Rebuilds analogSensors, together with psil, psih and zpsi, from the
						// device config.
						assignAnalogSensors(device.getJSONObject(context.getString(R.string.kConfig)));
					} catch (JSONException e) {
					}
				}
                // Reset first, so a device without a page-setup block shows the estimated rate.
                hideEstimatedRate = false;
                JSONObject unitPageSetup = ParseTool.parseJSONObject(device, context.getString(R.string.kUnitPageSetup));
                if (unitPageSetup != null) {
                    hideEstimatedRate = ParseTool.parseBoolean(unitPageSetup, context.getString(R.string.kHideEstimatedRate));
                }
			} catch (JSONException e) {
			}
		}
	}

    @Override
	public void assignMainConfig(JSONObject dict) {
		super.assignMainConfig(dict);
		srse = ParseTool.parseBoolean(dict, context.getString(R.string.kSrse));
		wre = ParseTool.parseBoolean(dict, context.getString(R.string.kWre));
		w2cp = ParseTool.parseBoolean(dict, context.getString(R.string.kW2cp));
		// The one-minute default stays unless the dcp key has a value.
		dutyCyclePeriod = adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
		if (!dict.isNull(context.getString(R.string.kDcp))) {
			dutyCyclePeriod = adjustableDutyCycleType.setType(ParseTool.parseInt(dict, context.getString(R.string.kDcp)));
		}
		tnlstart = ParseTool.parseInt(dict, context.getString(R.string.kTNLFlag));
		this.assignAnalogSensors(dict);
		this.assignDigitalSensors(dict);
	}

    @Override
	public void assignAnalogSensors(JSONObject dict) {
		analogSensors = new AnalogSensor[getNumAnalogInputs()];
		AnalogSensor sensor = new AnalogSensor(context, 1);
		sensor.type = assignAnalogSensorType(ParseTool.parseInt(dict, "an1sel"));
		double d = ParseTool.parseDouble(dict, "an1trlo");
		sensor.lowTrigger = d;
		psil = d;
		d = ParseTool.parseDouble(dict, "an1trhi");
		sensor.highTrigger = d;
		psih = d;
		d = ParseTool.parseDouble(dict, "an1zpsi");
		zpsi = d;
		sensor.currentValues[0] = pressure();
		sensor.preferredMeasurementType = shouldDisplayMetricUnits()?measurementSystemType.MEASUREMENT_SYSTEM_METRIC:measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
		analogSensors[0] = sensor;
	}

    @Override
	public void assignDigitalSensors(JSONObject dict) {
		digitalSensors = new DigitalSensor[getNumDigitalInputs()];
		DigitalSensor sensor = new DigitalSensor(context, 1);
		sensor.type = assignDigital1SensorType(ParseTool.parseInt(dict, "dig1sel"));
		sensor.preferredMeasurementType = shouldDisplayMetricUnits()?measurementSystemType.MEASUREMENT_SYSTEM_METRIC:measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
		digitalSensors[0] = sensor;
		sensor = new DigitalSensor(context, 2);
		sensor.type = assignDigital2SensorType(ParseTool.parseInt(dict, "dig2sel"));
		sensor.preferredMeasurementType = shouldDisplayMetricUnits()?measurementSystemType.MEASUREMENT_SYSTEM_METRIC:measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
		digitalSensors[1] = sensor;
	}

    @Override
	public void assignPermissions(JSONObject dict) {
		super.assignPermissions(dict);
		rndir = this.hasCommandForKey(context.getString(R.string.kChangeDirCmdAbility), null);
		if (service == serviceType.ENHANCED || service == serviceType.PRO) {
			if (version >= 35) {
				hasDirectionalSpeedControl = true;
			}
			hasBigSpeedTables = true;
		}
	}

    @Override
	public void sendPendingCommands(ArrayList<String> commands) {
		// US symbols keep the decimal separator a period on every device locale. For example,
		// 12.34 formats as "12.3" and 7 as "7.0".
		DecimalFormat formatDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols (Locale.US));
		RenraRenApplication masterController = (RenraRenApplication) context.getApplicationContext();
		String urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		urlString += "&username=" + Uri.encode(masterController.name());

		// Start or stop (if there is one it should be the only one)
		if(commands.contains(context.getString(R.string.kPCStart))){
			urlString += ("&" + context.getString(R.string.kPCStart) + "=1");
		} else if (commands.contains(context.getString(R.string.kPCStop))){
			urlString += ("&" + context.getString(R.string.kPCStop) + "=1");
		}
		// The generic direction key sends either the fixed 1 (rndir) or the current dir code. The
		// explicit forward and reverse keys, added by sendImmediateTimedCommand, are checked only
		// when the generic key is absent.
		if(commands.contains(context.getString(R.string.kPCDirection))){
			if (rndir) {
				urlString += ("&" + context.getString(R.string.kPCDirection) + "=1");
			} else {
				urlString += "&" + context.getString(R.string.kPCDirection) + "=" + dir.toInt();
			}
		} else if(commands.contains(pendingCommandType.PC_DIRECTION_FORWARD.toString())) {
			urlString += ("&" + context.getString(R.string.kPCDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt());
		} else if (commands.contains(pendingCommandType.PC_DIRECTION_REVERSE.toString())) {
			urlString += ("&" + context.getString(R.string.kPCDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt());
		}
		if(commands.contains(context.getString(R.string.kPCSpeed))){
			// Override the command for "Unified Speed" setups
			if (dualFlatRateEnabled) {
				// With dual flat rate, both directions' duty cycles from the one-entry tables 6
				// and 8 go out as table 6. The main request carries reverse when dir is reverse
				// and forward otherwise; the second request carries the other direction. Example:
				// dir reverse, fwd 80, rev 50 gives duty cycle "50.0" with the reverse code in the
				// main request, and "80.0" with the forward code in the second.
				SpeedTable table;
				table = (SpeedTable) this.getTableOfTypeByIndex(
						pivotTableType.PIVOT_TABLE_SPEED, 6);
				double fwd = table.speeds[0];
				table = (SpeedTable) this.getTableOfTypeByIndex(
						pivotTableType.PIVOT_TABLE_SPEED, 8);
				double rev = table.speeds[0];

				directionStatus dir1;
				directionStatus dir2;
				double speed1;
				double speed2;
				if (dir == directionStatus.DIRECTION_REVERSE) {
					dir1 = directionStatus.DIRECTION_FORWARD;
					dir2 = directionStatus.DIRECTION_REVERSE;
					speed1 = fwd;
					speed2 = rev;
				} else {
					dir1 = directionStatus.DIRECTION_REVERSE;
					dir2 = directionStatus.DIRECTION_FORWARD;
					speed1 = rev;
					speed2 = fwd;
				}

		        urlString += "&" + context.getString(R.string.kPCSpeed) + "=6";
		        urlString += "&" + context.getString(R.string.kPCDutyCycle) + "=" + formatDecimal.format(speed2);
		        urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + dir2.toInt();

		        // The other direction goes out as a separate request
		        String secondUrlString = context.getString(R.string.apiPath)
						+ context.getString(R.string.sendNewAPICommandURL)
						+ serial;
				// The second request repeats username, os, v and token because it is sent on its
				// own, before the main one.
				secondUrlString += "&username=" + Uri.encode(masterController.name());
		        secondUrlString += "&" + context.getString(R.string.kPCSpeed) + "=6";
		        secondUrlString += "&" + context.getString(R.string.kPCDutyCycle) + "=" + formatDecimal.format(speed1);
		        secondUrlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + dir1.toInt();
				secondUrlString += "&os=droid&v=3.8.9";
		        secondUrlString += "&token=" + masterController.token();
		        assignJSONParametersFromRequest(secondUrlString, requestType.NONE);
			} else {
				// Endgun table 4 sends the current table's direction only when directional control
				// is on and that direction is neither idle nor unknown. Otherwise it sends
				// direction 0.
				if (activeSpeedTable == 4) {	//Endgun
					urlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
					SpeedTable table = getCurrentSpeedTable();
					if (hasDirectionalSpeedControl && table.direction != directionStatus.DIRECTION_IDLE
							&& table.direction != directionStatus.DIRECTION_UNKNOWN) {
						urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + table.direction.toInt();
					} else {
						urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
					}
				} else if (activeSpeedTable == 6) {		// Pivot Direction
					// Table 6 sends pivotSpeed as its duty cycle and no speed-direction parameter.
					urlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
					urlString += "&" + context.getString(R.string.kPCDutyCycle) + "=" + formatDecimal.format(pivotSpeed);
				} else if (hasDirectionalSpeedControl) {
					// contains() only reports presence, so occurrences are counted to see whether
					// more than one speed key was queued.
					int countSpeedCmds = 0;
					for (int i = 0; i < commands.size(); i++) {
						if (commands.get(i).equals(context.getString(R.string.kPCSpeed))) {
							countSpeedCmds += 1;
						}
					}
					// Split sending needs two speed keys, both active tables above 0, and the
					// tables different. Example: two speed keys with forward table 2 and reverse
					// table 3 give speed 2 forward in the main request and speed 3 reverse in a
					// separate request. Equal tables fall to the single-table branch.
					if (countSpeedCmds > 1 && activeFwdSpeedTable > 0 && activeRevSpeedTable > 0 && activeFwdSpeedTable != activeRevSpeedTable) {	// Unified Speed
						urlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeFwdSpeedTable;
						urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_FORWARD.toInt();

						// The reverse table goes out as a separate request
						String secondUrlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
						secondUrlString += "&username=" + Uri.encode(masterController.name());
						secondUrlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeRevSpeedTable;
						secondUrlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + directionStatus.DIRECTION_REVERSE.toInt();
						secondUrlString += "&os=droid&v=3.8.9";
						secondUrlString += "&token=" + masterController.token();
						assignJSONParametersFromRequest(secondUrlString, requestType.NONE);
					} else {
						urlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
						// Uses the current table's own direction, or 0 when that direction is idle
						// or unknown.
						SpeedTable table = getCurrentSpeedTable();
						if (table.direction != directionStatus.DIRECTION_IDLE &&
								table.direction != directionStatus.DIRECTION_UNKNOWN) {
							urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=" + table.direction.toInt();
						} else {
							urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
						}
					}
				} else {
					// Without directional control, the active table always goes out with direction
					// 0.
					urlString += "&" + context.getString(R.string.kPCSpeed) + "=" + activeSpeedTable;
					urlString += "&" + context.getString(R.string.kPCSpeedDirection) + "=0";
				}
			}
		}
        if(commands.contains(context.getString(R.string.kPCPumpState))){
	        // Pump state is taken from relay2.state, not from the command list.
	        if(relay2.state){
	        	urlString += ("&" + context.getString(R.string.kPCPumpState) + "=1");
	        } else {
	        	urlString += ("&" + context.getString(R.string.kPCPumpState) + "=0");
	        }
        }
		// When single stop-in-slot is being enabled and dual is enabled locally, dual is also
		// written as 0 in the same request.
		if(commands.contains(context.getString(R.string.kPCSISSingle))){
			if (!stopAngleEnabled) {
				urlString += "&" + context.getString(R.string.kPCSISSingle) + "=0";
			} else {
				urlString += "&" + context.getString(R.string.kPCSISSingle) + "=1";
				urlString += "&" + context.getString(R.string.kPCSISAngle) + "=" + formatDecimal.format(stopAtAngle);
				urlString += "&" + context.getString(R.string.kPCSISFrequency) + "=" + stopAngleFrequency.toInt();
				if (dualSISEnabled) {
					urlString += "&" + context.getString(R.string.kPCSISDual) + "=0";
				}
			}
		}
		// appendOTPCommands returns the extended string, so its result must be assigned back. It
		// runs between the single and dual stop-in-slot groups.
		urlString = appendOTPCommands(commands, urlString);
		// Dual stop-in-slot writes 0 when disabled, or 1 plus both angles at one decimal place.
		if(commands.contains(context.getString(R.string.kPCSISDual))){
			if (!dualSISEnabled) {
				urlString += "&" + context.getString(R.string.kPCSISDual) + "=0";
			} else {
				urlString += "&" + context.getString(R.string.kPCSISDual) + "=1";
				urlString += "&" + context.getString(R.string.kPCDualSISAngle) + "=" + formatDecimal.format(dualSISAngle);
				urlString += "&" + context.getString(R.string.kPCDualSISAngle2) + "=" + formatDecimal.format(dualSISAngle2);
			}
		}
		if(commands.contains(context.getString(R.string.kPCStopAtDirChange))){
			urlString += ("&" + context.getString(R.string.kPCStopAtDirChange) + "=" + this.stopDirChangeFrequency.toInt());
		}
		// The endgun keys send the active table numbers unchanged.
		if(commands.contains(context.getString(R.string.kPCEndgun))){
			urlString += ("&" + context.getString(R.string.kPCEndgun) + "=" + activeEndgunTable);
		}
		if(commands.contains(context.getString(R.string.kPCEndgun2))){
			urlString += ("&" + context.getString(R.string.kPCEndgun2) + "=" + activeEndgun2Table);
		}
		// The WFP flag goes out only inside an enabled auto restart. When auto restart is off,
		// only its 0 is sent.
		if(commands.contains(context.getString(R.string.kPCAutoRestart))){
			if (autoRestartFlag) {
				urlString += ("&" + context.getString(R.string.kPCAutoRestart) + "=1");
				if (commands.contains(context.getString(R.string.kPCAutoRestartWFP))) {
					if (autoRestartWFPFlag) {
						urlString += ("&" + context.getString(R.string.kPCAutoRestartWFP) + "=1");
					} else {
						urlString += ("&" + context.getString(R.string.kPCAutoRestartWFP) + "=0");
					}
				}
			} else {
				urlString += ("&" + context.getString(R.string.kPCAutoRestart) + "=0");
			}
		}
		// Each linked entry's position i in the map's key order names its key, so the second entry
		// is checked against the linked-relays key plus "2". A four-slot command list defaults to
		// manual, and each relay with relayNum 1 to 4 overwrites its slot; other numbers are
		// ignored. Example: relays 2 and 4 give "=name,manual,c2,manual,c4", each written as its
		// int code. Entries with no relays list are skipped.
		for (int i = 0; i < linkedCLs.size(); i++) {
			// The key array is rebuilt on every pass, and the numbering follows the map's
			// iteration order.
			String tempClName = (String) linkedCLs.keySet().toArray()[i];
			HashMap<String, Object> tempClMap = (HashMap) linkedCLs.get(tempClName);
			@SuppressWarnings("unchecked")
			ArrayList<Relay> rlArray = (ArrayList<Relay>) tempClMap.get("relays");
			if (rlArray != null) {
				ArrayList<relayCommandType> curRlCommands = new ArrayList<relayCommandType>();
				int sz = rlArray.size();
				for (int idx = 0; idx < 4; idx++) {
					curRlCommands.add(relayCommandType.RELAY_COMMAND_MANUAL);
				}
				for (int idx = 0; idx < sz; idx++) {
					Relay rl = rlArray.get(idx);
					int tmpNum = rl.relayNum;
					relayCommandType tmpCmdType = rl.commandType;
					if ((tmpNum > 0) && (tmpNum <= 4)) {
						curRlCommands.set(tmpNum - 1, tmpCmdType);
					}
				}
				if (commands.contains(context.getString(R.string.kPCLinkedRelays) + (i + 1))) {
					urlString += ("&" + context.getString(R.string.kPCLinkedRelays) + (i + 1) + "=" + tempClName);
					for (int idx = 0; idx < curRlCommands.size(); idx++) {
						relayCommandType tmpType = curRlCommands.get(idx);
						urlString += ("," + tmpType.toInt());
					}
				}
			}
		}
		// Only the first linked entry whose vfd map holds activeVFDTable is sent, and then the
		// loop stops. Entries whose vfd map lacks that key are removed from linkedCLs through the
		// iterator. Entries without a vfd map are left in place.
		if (commands.contains(context.getString(R.string.kPCVFDTable))) {
			Iterator<Map.Entry<String, Object>> it = this.linkedCLs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> mp = it.next();
				HashMap<String, Object> tmpDict = (HashMap<String, Object>) mp.getValue();
				if (tmpDict.containsKey("vfd")) {
					HashMap<String, Object> vfdDict = (HashMap<String, Object>) tmpDict.get("vfd");
					if (vfdDict.containsKey("activeVFDTable")) {
						String vfdTable = String.valueOf(vfdDict.get("activeVFDTable"));
						urlString += ("&" + context.getString(R.string.kPCVFDTable) + "=" + vfdTable);
						break;
					} else {
						it.remove();
					}
				}
			}
		}
		if (commands.contains(context.getString(R.string.kPCWaitForPressure))) {
			if (waitForPressure) {
				urlString += ("&" + context.getString(R.string.kPCWaitForPressure) + "=1");
			} else {
				urlString += ("&" + context.getString(R.string.kPCWaitForPressure) + "=0");
			}
		}
		// Queuing any one of the three direction-angle keys sends all three values, so they always
		// travel together.
		if (commands.contains(context.getString(R.string.kPCDirAngleType))
				|| commands.contains(context.getString(R.string.kPCDirFwdAngle))
				|| commands.contains(context.getString(R.string.kPCDirRevAngle))) {
			urlString += "&" + context.getString(R.string.kPCDirAngleType) + "=" + directionFrequency.toInt();
			urlString += "&" + context.getString(R.string.kPCDirFwdAngle) + "=" + formatDecimal.format(fwdAngle);
			urlString += "&" + context.getString(R.string.kPCDirRevAngle) + "=" + formatDecimal.format(revAngle);
		}
		// The WFP flag here is sent whenever its key is queued, independent of whether
		// load-control restart is enabled.
		if (commands.contains(context.getString(R.string.kLoadControlAutoRestart))) {
			if (loadControlRestartEnabled) {
				urlString += ("&" + context.getString(R.string.kLoadControlAutoRestart) + "=1");
			} else {
				urlString += ("&" + context.getString(R.string.kLoadControlAutoRestart) + "=0");
			}
			if (commands.contains(context.getString(R.string.kLoadControlRestartWFP))) {
				if (loadControlWFPFlag) {
					urlString += ("&" + context.getString(R.string.kLoadControlRestartWFP) + "=1");
				} else {
					urlString += ("&" + context.getString(R.string.kLoadControlRestartWFP) + "=0");
				}
			}
		}
		if (commands.contains(context.getString(R.string.kLoadControlIgnoreTimedCmds))) {
			if (ignoreTimedCommands) {
				urlString += ("&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=1");
			} else {
				urlString += ("&" + context.getString(R.string.kLoadControlIgnoreTimedCmds) + "=0");
			}
		}
		if (commands.contains(context.getString(R.string.kLoadControlAutoStop))) {
			if (loadControlAutoStop) {
				urlString += ("&" + context.getString(R.string.kLoadControlAutoStop) + "=1");
			} else {
				urlString += ("&" + context.getString(R.string.kLoadControlAutoStop) + "=0");
			}
		}
		// os, v and token are always appended last, after every command group.
		urlString += "&os=droid&v=3.8.9";
		urlString += "&token=" + masterController.token();
        assignJSONParametersFromRequest(urlString, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}

    @Override
	public void sendMainConfig() {
		RenraRenApplication masterController = (RenraRenApplication) context.getApplicationContext();
		// "0" rounds to a whole number with half-even rounding, so 402.6 becomes "403" and 12.5
		// becomes "12".
		DecimalFormat formatBasicDecimal = new DecimalFormat("0", new DecimalFormatSymbols (Locale.US));
		DecimalFormat formatDecimal = new DecimalFormat("0.000", new DecimalFormatSymbols (Locale.US));
		String urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
		urlString += "&username=" + Uri.encode(masterController.name());

		DecimalFormat df = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols (Locale.US));
		// A circle sends its centre point, while any lateral sends four corners as lat1/lng1
		// through lat4/lng4.
		if (lateral == lateralType.CIRCLE) {
			urlString += "&lat=" + df.format(latitude) + "&lng=" + df.format(longitude);
		} else {
			urlString += "&lat1=" + df.format(cornerCoords[0].getLatitude()) + "&lng1=" + df.format(cornerCoords[0].getLongitude());
			urlString += "&lat2=" + df.format(cornerCoords[1].getLatitude()) + "&lng2=" + df.format(cornerCoords[1].getLongitude());
			urlString += "&lat3=" + df.format(cornerCoords[2].getLatitude()) + "&lng3=" + df.format(cornerCoords[2].getLongitude());
			urlString += "&lat4=" + df.format(cornerCoords[3].getLatitude()) + "&lng4=" + df.format(cornerCoords[3].getLongitude());
		}
		urlString += "&alias=" + Uri.encode(alias);
		urlString += "&lateral=" + lateral.toInt();
		if (lateral == lateralType.CIRCLE) {
			urlString += "&pivot_length=" + formatBasicDecimal.format(pivotLength);
		} else {
			urlString += "&field_length=" + formatBasicDecimal.format(travelDistance);
		}
		urlString += "&pivot_type=" + pivotType.toInt();
		// Runtime goes out in minutes, so 2 h 30 min gives 150.
		int totalTime = fullHr * 60 + fullMin;
		urlString += "&pivot_runtime=" + totalTime;
		AnalogSensor a = analogSensors[0];
		// The triggers use Java's default double text, so 10 is written "10.0".
		urlString += "&an1trlo=" + a.lowTrigger + "&an1trhi=" + a.highTrigger;
		urlString += "&an1zpsi=" + formatDecimal.format(zpsi);
		urlString += "&an1sel=" + getPressureSensorURLIdentifier();
		urlString += "&endgun_length=" + formatBasicDecimal.format(endgunLength);
		urlString += "&min_angle=" + formatBasicDecimal.format(min_angle);
		urlString += "&max_angle=" + formatBasicDecimal.format(max_angle);
		if (roadAngleEnabled) {
			urlString += "&pivot_road=" + formatBasicDecimal.format(roadAngle);
		} else {
			// -1 marks the road angle as disabled.
			urlString += "&pivot_road=-1";
		}
        urlString += "&zoom=14";
		urlString += "&dig1sel=" + getDigitalSensorURLIdentifierForInput(1);
		urlString += "&dig2sel=" + getDigitalSensorURLIdentifierForInput(2);
        urlString += "&estflow=" + flowRate;
        urlString += "&estegflow=" + endgunFlowRate;
        urlString += "&yrallot=" + yearlyAllotment;
        // Year start is written as month/day in the unit's time zone and URL-encoded, so the slash
        // becomes %2F.
        SimpleDateFormat shortDate = new SimpleDateFormat("MM/dd", Locale.US);
        shortDate.setTimeZone(timezone);
        urlString += "&yrstart=" + Uri.encode(shortDate.format(yearStartDate));
        urlString += "&srse=" + (srse ? 1 : 0);
		urlString += "&wre=" + (wre ? 1 : 0);
		urlString += "&w2cp=" + (w2cp ? 1 : 0);
		urlString += "&dcp=" + dutyCyclePeriod.toInt();
		// The relay 2 selector and its alias are sent only when relay 2 has a control type.
		if (relay2.controlType != relayControlType.RELAY_CONTROL_NONE) {
			urlString += "&eg2sel=" + getRelay2ControlIdentifier();
			urlString += "&eg2selname=" + Uri.encode(relay2.alias);
		}
		if (allowsDealerControl) {
    		urlString += "&" + context.getString(R.string.kDealerControl) + "=1";
		} else {
			urlString += "&" + context.getString(R.string.kDealerControl) + "=0";
		}
        if (hideEstimatedRate) {
            urlString += "&" + context.getString(R.string.kHideEstimatedRate) + "=1";
        } else {
            urlString += "&" + context.getString(R.string.kHideEstimatedRate) + "=0";
        }

		urlString += "&os=droid&v=3.8.9";
		urlString += "&token=" + masterController.token();
        assignJSONParametersFromRequest(urlString, requestType.SEND_NEW_API_COMMAND_REQUEST);
	}

    @Override
	public void sendImmediateTimedCommand(TimedCommand immediateCmd){
		ArrayList<String> immediateCommands = new ArrayList<String>();
		if (immediateCmd.type == pendingCommandType.PC_START_NOW) {
			immediateCommands.add(context.getString(R.string.kPCStart));
			if (this.hasStartDir) {
				switch (immediateCmd.startSide) {
				case FORWARD_DRY:
				case FORWARD_WET:
				case FORWARD_ONLY:
					immediateCommands.add(pendingCommandType.PC_DIRECTION_FORWARD.toString());
					break;
				case REVERSE_DRY:
				case REVERSE_WET:
				case REVERSE_ONLY:
					immediateCommands.add(pendingCommandType.PC_DIRECTION_REVERSE.toString());
					break;
				// Other start sides add no direction key.
				default:
					break;
				}
			}
			if (this.hasPressureSensor() && w2cp) {
				if (version >= 38) {
					immediateCommands.add(context.getString(R.string.kPCWaitForPressure));
					// Copied before sendPendingCommands runs, because that method reads
					// waitForPressure rather than the command.
					waitForPressure = immediateCmd.waitForPressure;
				}
			}
		} else if (immediateCmd.type == pendingCommandType.PC_STOP_NOW) {
			immediateCommands.add(context.getString(R.string.kPCStop));
		}
		sendPendingCommands(immediateCommands);
	}

    @Override
	public boolean allowsControlOfRelay(int relayNum) {
		if (this.cmdAbilities == null) return false;
		if (relayNum == 2 && relay2.controlType == relayControlType.RELAY_CONTROL_OTHER) {
			boolean endgun2CmdsEnabled =
					this.hasAvailableCommandForKey(context.getString(R.string.kEndgun2),context.getString(R.string.kAlwaysOnCmdAbility)) && this.hasAvailableCommandForKey(context.getString(R.string.kEndgun2),context.getString(R.string.kAlwaysOnCmdAbility));
			return (this.hasEndgun2Control && endgun2CmdsEnabled);
		}
		return false;
	}

    @Override
	public Bitmap drawDirectionTableOverlayBitmap() {
		double minAngle = 0;
		double maxAngle = 360.0;
		float centerX = 512;
		float centerY = 512;
		Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		minAngle = getGraphicalMin();
		maxAngle = getGraphicalMax();
		if (minAngle == maxAngle) {
			minAngle = 0;
			maxAngle = 360;
		}
        // Draw section arc
        RectF oval = new RectF();
        Paint p = new Paint();
        float sweepAngle;
        oval.set(0f, 0f, 1024f, 1024f);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        double vectorSpan = maxAngle - minAngle;
        // A span of 359 or 360 draws a full disc, and other spans are wrapped into 0–360. Example:
        // min 300 and max 60 give −240, then (360 − 240) % 360 = 120 degrees.
        if (vectorSpan == 359.0 || vectorSpan == 360.0) {		// 359/360
        	sweepAngle = 360.0f;
		} else {
			vectorSpan = (360 + vectorSpan) % 360;
			sweepAngle = (float) vectorSpan;
		}
		p.setColor(Color.argb(128, 230, 230, 230));
        // Canvas arcs start at 3 o'clock and run clockwise, so 90 is subtracted to put compass 0
        // at the top.
        c.drawArc(oval, (float)(minAngle - 90.0), sweepAngle, true, p);
        float startAngle = (float) (fwdAngle - 90d);
        float stopAngle = (float) (revAngle - 90d);
        if (startAngle != stopAngle && this.directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            // Wrapped the same way. Example: fwd 350 and rev 10 give start 260 and stop −80, so
            // the sweep is −340, then (360 − 340) % 360 = 20.
            sweepAngle = stopAngle - startAngle;
            sweepAngle = (360.0f + sweepAngle) % 360.0f;
            p.setColor(Color.BLUE);
            c.drawArc(oval, startAngle, sweepAngle, true, p);
	        int dirFwdColor = Color.YELLOW;
	        if (fwdAngle >= 0) {
	        	drawPivotLineAtAngle(c, fwdAngle, centerX, centerY, centerX, 1.0f, dirFwdColor);
	        }
	        if (revAngle >= 0) {
	        	drawPivotLineAtAngle(c, revAngle, centerX, centerY, centerX, -1.0f, dirFwdColor);
	        }
		}
		return bmp;
	}

    @Override
	public Bitmap drawDualSISOverlayBitmap() {

		ColorManager colorManager = new ColorManager(context);
		float centerX = 512;
		float centerY = 512;
		float strokeWeightOuter = 0.875f * (centerX / 4f);
		float strokeWeightInner = 0.65625f * (centerX / 4f);
		float sisPivotAngle = 0f;
		Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);

		if (lateral != lateralType.CIRCLE) {
			float fLeftPos = 0;
			float fRightPos = 0;
			float fTopPos = 0;
			float fBottomPos = 0;

			// Track geometry: the inset is 0.95 × 0.95 × 512 = 462.08, so lines run from 49.92 to
			// 974.08, and arrowLength is 486.4 × 1.9 = 924.16.
			float fOffset = (float) (centerX * 0.95f);
			float fInset = 0.95f * fOffset;
			fLeftPos = centerX - fInset;
			fRightPos = fInset + centerX;
			double arrowLength = fOffset * 1.9f;
			RectF oval = new RectF();
			Paint p = new Paint();
			oval.set(0f, 0f, 1024f, 1024f);

			if (this.dualSISEnabled) {
				double d = 0f;
				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.argb(128, 230, 230, 230));
				c.drawRect(oval, p);
				// North-south laterals get horizontal lines at a y position, and the other branch
				// draws vertical lines at an x position.
				if (lateral == lateralType.LATERAL_NS) {
					fBottomPos = fInset + centerY;
					fTopPos = centerY - fInset;
					// The position value is divided by 100 and scaled along the track. At 50 the
					// coordinate is 49.92 + 924.16 × 0.5 = 512 after truncation.
					d = getLateralPositionValue(this.dualSISAngle) / 100.0d;
					sisPivotAngle = (int) (fTopPos + (arrowLength * d));
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);

					// Each line is drawn twice: a 112-pixel outer stroke, then an 84-pixel inner
					// stroke in the stop-in-slot colour on top, giving an outlined bar.
					p.setColor(colorManager.getOuterStrokePivotColor());
					p.setStrokeWidth(strokeWeightOuter);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(fLeftPos, sisPivotAngle, fRightPos,
							sisPivotAngle, p);

					p.setColor(colorManager.getSisPivotColor());
					p.setStrokeWidth(strokeWeightInner);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(fLeftPos, sisPivotAngle, fRightPos,
							sisPivotAngle, p);

					d = getLateralPositionValue(this.dualSISAngle2) / 100.0d;
					sisPivotAngle = (int) (fTopPos + (arrowLength * d));
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(colorManager.getOuterStrokePivotColor());
					p.setStrokeWidth(strokeWeightOuter);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(fLeftPos, sisPivotAngle, fRightPos,
							sisPivotAngle, p);

					p.setColor(colorManager.getSisPivotColor());
					p.setStrokeWidth(strokeWeightInner);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(fLeftPos, sisPivotAngle, fRightPos,
							sisPivotAngle, p);
				} else {
					fBottomPos = fInset + centerY;
					fTopPos = centerY - fInset;
					d = getLateralPositionValue(dualSISAngle) / 100.0d;
					sisPivotAngle = (int) (fLeftPos + (arrowLength * d));
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(colorManager.getOuterStrokePivotColor());
					p.setStrokeWidth(strokeWeightOuter);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(sisPivotAngle, fTopPos, sisPivotAngle,
							fBottomPos, p);

					p.setColor(colorManager.getSisPivotColor());
					p.setStrokeWidth(strokeWeightInner);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(sisPivotAngle, fTopPos, sisPivotAngle,
							fBottomPos, p);

					d = getLateralPositionValue(dualSISAngle2) / 100.0d;
					sisPivotAngle = (int) (fLeftPos + (arrowLength * d));
					p.setStyle(Paint.Style.STROKE);
					p.setShader(null);
					p.setColor(colorManager.getOuterStrokePivotColor());
					p.setStrokeWidth(strokeWeightOuter);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(sisPivotAngle, fTopPos, sisPivotAngle,
							fBottomPos, p);

					p.setColor(colorManager.getSisPivotColor());
					p.setStrokeWidth(strokeWeightInner);
					p.setStrokeCap(Paint.Cap.ROUND);
					c.drawLine(sisPivotAngle, fTopPos, sisPivotAngle,
							fBottomPos, p);
				}
			}
		} else {		// Circle
			double minAngle = 0;
			double maxAngle = 360.0;
			minAngle = getGraphicalMin();
			maxAngle = getGraphicalMax();
			if (minAngle == maxAngle) {
				minAngle = 0;
				maxAngle = 360;
			}
			// Draw section arc
			RectF oval = new RectF();
			Paint p = new Paint();
			float sweepAngle;
			oval.set(0f, 0f, 1024f, 1024f);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			double vectorSpan = maxAngle - minAngle;
			if (vectorSpan == 359.0 || vectorSpan == 360.0) { // 359/360
				sweepAngle = 360.0f;
			} else {
				vectorSpan = (360 + vectorSpan) % 360;
				sweepAngle = (float) vectorSpan;
			}
			p.setColor(Color.argb(128, 230, 230, 230));
			c.drawArc(oval, (float) (minAngle - 90.0), sweepAngle, true, p);
			// Circle lines use the stored angles directly, with no lateral scaling.
			float startAngle = (float) dualSISAngle;
			float stopAngle = (float) dualSISAngle2;

			if (this.dualSISEnabled) {
				int dualSisColor = Color.RED;
				drawPivotLineAtAngle(c, startAngle, centerX, centerY,
						centerX, 0, dualSisColor);
				drawPivotLineAtAngle(c, stopAngle, centerX, centerY,
						centerX, 0, dualSisColor);
			}
		}
		return bmp;
	}

	/**
	 * Gives minutes to the nearer of the two dual stop positions. Each time from
	 * calculateTimeBetweenAngles is divided by 60 and truncated before the smaller is taken; for
	 * example, 5400 and 1500 give 90 and 25, so 25. Returns 0 unless dual is enabled, the pivot
	 * angle is valid and neither angle is -1.
	 */
	public int getMinutesUntilDualSIS(){
		int minutesUntilStop =  0;
		if (dualSISEnabled && hasValidPivotAngle() && dualSISAngle != -1 &&
				dualSISAngle2 != -1 ) {
			minutesUntilStop = Math.min((int) (this.calculateTimeBetweenAngles(pivotAngle, dualSISAngle) / 60d),
					(int) (this.calculateTimeBetweenAngles(pivotAngle, dualSISAngle2) / 60d));
		}
		return minutesUntilStop;
	}

	/**
	 * Moving in reverse counts toward fwdAngle, while any other direction, including idle, counts
	 * toward revAngle. The result is in truncated whole minutes, and is 0 when direction angles
	 * are disabled or the pivot angle is invalid.
	 */
	public int getMinutesUntilAutoReverse(){
		int minutesUntilStop =  0;
		if (directionFrequency != directionAngleFrequency.DIRECTION_ANGLES_DISABLED && hasValidPivotAngle()) {
			if (this.dir == directionStatus.DIRECTION_REVERSE) {
				minutesUntilStop = (int) (this.calculateTimeBetweenAngles(pivotAngle, fwdAngle) / 60d);
			} else {
				minutesUntilStop = (int) (this.calculateTimeBetweenAngles(pivotAngle, revAngle) / 60d);
			}
		}
		return minutesUntilStop;
	}

    @Override
	public String getSpeedString() {
        DecimalFormat formatter = new DecimalFormat("#,##0");
		DecimalFormat formatter2 = new DecimalFormat ("#,##0.0");
		if (pivotType == pivotTypeNumber.TL_PIVOT || lateral != lateralType.CIRCLE) {
			englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_IPM;
			String ipmUnit = englishUnit.toString(context);
			if (shouldDisplayMetricUnits()) {
				metricUnitType metricIPM = metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE;
				ipmUnit = metricIPM.toString(context);
			}
			return formatter.format(getIpm()) + ipmUnit;
		} else {
			return formatter2.format(pivotSpeed) + "%";
		}
	}

    @Override
	public String getPressureString() {
		String str = super.getPressureString();
		if (analogSensors != null && analogSensors.length > 0) {
			AnalogSensor a = analogSensors[0];
			if (a != null && !a.showsNumericValue(0)) {
				str = a.getNonNumericValueString(0);
			}
		}
		return str;
	}

    @Override
	public analogSensorType assignAnalogSensorType(Object type) {
		int idx = (Integer) type;
        switch (idx) {
            case 0: return analogSensorType.ANALOG_NONE;
            case 1: return analogSensorType.ANALOG_TRANSDUCER_100;
            case 4: return analogSensorType.ANALOG_TRANSDUCER_200;
            case 5: return analogSensorType.ANALOG_TRANSDUCER_250;
            case 6: return analogSensorType.ANALOG_PRESSURE_SWITCH;
            case 7: return analogSensorType.ANALOG_IRROMETER_200;
            case 8: return analogSensorType.ANALOG_TRANSDUCER_VALLEY;
        }
        return analogSensorType.ANALOG_NONE;
    }

	/**
	 * Reverse of assignAnalogSensorType, used for sending. The first four types go through
	 * analogSensorType.toInt, and the last three use the fixed codes 6, 7 and 8 that the parser
	 * accepts.
	 */
	public int getPressureSensorURLIdentifier() {
		AnalogSensor sensor = analogSensors[0];
		analogSensorType sensorType = sensor.type;
        switch (sensorType) {
            case ANALOG_NONE: case ANALOG_TRANSDUCER_100:
            case ANALOG_TRANSDUCER_200:  case ANALOG_TRANSDUCER_250:
                return analogSensorType.toInt(sensorType);
            case ANALOG_PRESSURE_SWITCH:
                return 6;
            case ANALOG_IRROMETER_200:
                return 7;
            case ANALOG_TRANSDUCER_VALLEY:
                return 8;
        }
        return 0;
	}

	/**
	 * Input 1 accepts codes 1, 2 and 4, and input 2 accepts 2 and 4.
	 * getDigitalSensorURLIdentifierForInput writes the same codes back.
	 */
	public digitalSensorType assignDigital1SensorType(int type) {
		switch(type){
		case 1:
			return digitalSensorType.DIGITAL_TL_HYDRAULIC;
		case 2:
			return digitalSensorType.DIGITAL_TIPPING_BUCKET;
		case 4:
			return digitalSensorType.DIGITAL_ET_GAGE;
        default:
            return digitalSensorType.DIGITAL_NONE;
		}
	}

	/**
	 * Code 1 falls to DIGITAL_NONE here, so a hydraulic selection arriving for input 2 reads back
	 * as none.
	 */
	public digitalSensorType assignDigital2SensorType(int type) {

		switch(type){
		case 2:
			return digitalSensorType.DIGITAL_TIPPING_BUCKET;
		case 4:
			return digitalSensorType.DIGITAL_ET_GAGE;
		default:
			return digitalSensorType.DIGITAL_NONE;
		}
	}
	
	/**
	 * Any input other than 1 reads slot 1, and unmapped types send 0.
	 */
	public int getDigitalSensorURLIdentifierForInput(int input) {
		DigitalSensor sensor;
		if (input == 1) {
			sensor = digitalSensors[0];
		} else {
			sensor = digitalSensors[1];
		}
		digitalSensorType sensorType = sensor.type;
		switch(sensorType){
		case DIGITAL_TL_HYDRAULIC:
			return 1;
		case DIGITAL_TIPPING_BUCKET:
			return 2;
		case DIGITAL_ET_GAGE:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * An ENDGUN_2 control type also maps to 0.
	 */
	public int getRelay2ControlIdentifier() {
		switch (relay2.controlType) {
		case RELAY_CONTROL_PUMP:
			return 1;
		case RELAY_CONTROL_OTHER:
			return 2;
        case RELAY_CONTROL_NONE:
		default:
			return 0;
		}
	}

    @Override
	public ArrayList<lateralType> getLateralTypeDisplayArray() {
		ArrayList<lateralType> array = new ArrayList<lateralType>();
		array.add(lateralType.CIRCLE);	// Circle
		if (lateral == lateralType.LATERAL_EW) {
			array.add(lateralType.LATERAL_EW);
		} else {
			array.add(lateralType.LATERAL_NS);
		}
		return array;
	}

    @Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNumber) {
		int iInput = Math.max(1, inputNumber);
		int totalInputs = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
		iInput = Math.min(totalInputs, iInput);
		ArrayList<AnalogSensor> sensors = new ArrayList<AnalogSensor>();
		AnalogSensor none = new AnalogSensor(context, iInput);
		none.type = analogSensorType.ANALOG_NONE;
		AnalogSensor s100 = new AnalogSensor(context, iInput);
		s100.type = analogSensorType.ANALOG_TRANSDUCER_100;
		AnalogSensor s200 = new AnalogSensor(context, iInput);
		s200.type = analogSensorType.ANALOG_TRANSDUCER_200;
		AnalogSensor s250 = new AnalogSensor(context, iInput);
		s250.type = analogSensorType.ANALOG_TRANSDUCER_250;
		AnalogSensor sapt = new AnalogSensor(context, iInput);
		sapt.type = analogSensorType.ANALOG_PRESSURE_SWITCH;
		AnalogSensor sirr = new AnalogSensor(context, iInput);
		sirr.type = analogSensorType.ANALOG_IRROMETER_200;
		AnalogSensor sval = new AnalogSensor(context, iInput);
		sval.type = analogSensorType.ANALOG_TRANSDUCER_VALLEY;
		sensors.add(none);
		sensors.add(s100);
		sensors.add(s200);
		if (!this.isFCV()) {
			sensors.add(s250);
		}
		sensors.add(sapt);
		if (!this.isFCV()) {
			sensors.add(sirr);
		}
		sensors.add(sval);
		return sensors;
	}

    @Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNumber) {
		int iInput = Math.max(1, inputNumber);
		int totalInputs = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
		iInput = Math.min(totalInputs, iInput);
		ArrayList<DigitalSensor> sensors = new ArrayList<DigitalSensor>();
		DigitalSensor hydraulic = new DigitalSensor(context, iInput);
		hydraulic.type = digitalSensorType.DIGITAL_TL_HYDRAULIC;
		DigitalSensor bck = new DigitalSensor(context, iInput);
		bck.type = digitalSensorType.DIGITAL_TIPPING_BUCKET;
		DigitalSensor et = new DigitalSensor(context, iInput);
		et.type = digitalSensorType.DIGITAL_ET_GAGE;
		DigitalSensor none = new DigitalSensor(context, iInput);
		none.type = digitalSensorType.DIGITAL_NONE;
		if (iInput == 1) {
			if (tnlstart != 1) {
				sensors.add(hydraulic);
			}
			sensors.add(bck);
			sensors.add(et);
			sensors.add(none);
		} else if (iInput == 2) {
			sensors.add(bck);
			sensors.add(et);
			sensors.add(none);
		}
		return sensors;
	}

	/**
	 * A fixed list running from 30 seconds to 10 minutes.
	 */
	public ArrayList<adjustableDutyCycleType> getAdjustableDutyCycleOptions(){
		ArrayList<adjustableDutyCycleType> array = new ArrayList<adjustableDutyCycleType>();
		array.add(adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_1_MIN);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_1_MIN_30_SEC);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_2_MIN);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_3_MIN);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_4_MIN);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_5_MIN);
		array.add(adjustableDutyCycleType.DUTY_CYCLE_10_MIN);
		return array;
	}

	/**
	 * Builds three new relays, each titled with the relay title plus " 2". The OTHER option keeps
	 * relay 2's current alias when relay 2 already uses OTHER, so a custom name survives.
	 */
	public ArrayList<Relay> getRelay2Options() {
		ArrayList<Relay> array = new ArrayList<Relay>();
		Relay endgunRelay = new Relay();
		endgunRelay.controlType = relayControlType.RELAY_CONTROL_ENDGUN_2;
		endgunRelay.alias = context.getString(R.string.relay_title) + " 2";
		Relay pumpRelay = new Relay();
		pumpRelay.controlType = relayControlType.RELAY_CONTROL_PUMP;
		pumpRelay.alias = context.getString(R.string.relay_title) + " 2";
		Relay otherRelay = new Relay();
		otherRelay.controlType = relayControlType.RELAY_CONTROL_OTHER;
		otherRelay.alias = context.getString(R.string.relay_title) + " 2";
		if (relay2.controlType == relayControlType.RELAY_CONTROL_OTHER) {
			otherRelay.alias = relay2.alias;
		}
		array.add(endgunRelay);
		array.add(pumpRelay);
		array.add(otherRelay);
		return array;
	}
	
	/**
	 * Circles return the stored angle as is. Laterals convert the stored feet to metres when
	 * metric units are shown.
	 */
	public double getDualSISDistance() {
		if (lateral == lateralType.CIRCLE) {
			return dualSISAngle;
		} else {
			if (shouldDisplayMetricUnits()) {
				return RenraRenApplication.convertValue(dualSISAngle, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
			} else {
				return dualSISAngle;
			}
		}
	}

	/**
	 * Same rule as getDualSISDistance, applied to the second position.
	 */
	public double getDualSISDistance2() {
		if (lateral == lateralType.CIRCLE) {
			return dualSISAngle2;
        } else {
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.convertValue(dualSISAngle2, englishUnitType.ENGLISH_UNIT_FEET, metricUnitType.METRIC_UNIT_METER);
            } else {
                return dualSISAngle2;
            }
		}
	}

	/**
	 * Inverse of getDualSISDistance for laterals, converting metres back to feet. On a circle the
	 * call changes nothing.
	 */
	public void setDualSISDistance(double distance) {
		if (lateral == lateralType.CIRCLE) {
			return;
		} else {
			if (shouldDisplayMetricUnits()) {
				dualSISAngle = RenraRenApplication.convertValue(distance, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET);
			} else {
				dualSISAngle = distance;
			}
		}
	}

	/**
	 * Same conversion as setDualSISDistance, storing into the second position.
	 */
	public void setDualSISDistance2(double distance) {
		if (lateral == lateralType.CIRCLE) {
			return;
		} else {
			if (shouldDisplayMetricUnits()) {
				dualSISAngle2 = RenraRenApplication.convertValue(distance, metricUnitType.METRIC_UNIT_METER, englishUnitType.ENGLISH_UNIT_FEET);
			} else {
				dualSISAngle2 = distance;
			}
		}
	}

	/**
	 * Converts psi to bar, then truncates: 40 psi, about 2.76 bar, returns 2.0. With English units
	 * psil is returned unchanged.
	 */
	public double getPsil() {
		if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(psil, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
        } else {
            return psil;
        }
	}

	/**
	 * Same conversion and truncation, applied to the high trigger.
	 */
	public double getPsih() {
		if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(psih, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
        } else {
            return psih;
        }
	}

    @Override
	public FieldCommander copyPropertiesToUnit(Unit toUnit){
		FieldCommander copied = (FieldCommander) super.copyPropertiesToUnit(toUnit);
		copied.dualSISAngle = dualSISAngle;
		copied.dualSISAngle2 = dualSISAngle2;
		copied.dualSISEnabled = dualSISEnabled;
		copied.stopAngleFrequency = stopAngleFrequency;
		copied.directionFrequency = directionFrequency;
		copied.fwdAngle = fwdAngle;
		copied.revAngle = revAngle;
		copied.autoRestartWFPFlag = autoRestartWFPFlag;
		copied.loadControlWFPFlag = loadControlWFPFlag;
		copied.stopDirChangeFrequency = stopDirChangeFrequency;
		copied.tnlstart = tnlstart;
		copied.rndir = rndir;
		copied.waitForPressure = waitForPressure;
		copied.psih = psih;
		copied.psil = psil;
		copied.srse = srse;
		copied.wre = wre;
		copied.w2cp = w2cp;
		copied.dutyCyclePeriod = dutyCyclePeriod;
        copied.hideEstimatedRate = hideEstimatedRate;
		return copied;
	}

    @Override
	public FieldCommander copy(){
		FieldCommander copied = new FieldCommander();
		return this.copyPropertiesToUnit(copied);
	}

	@Override
	public String getLastReadingString() {
		RenraRenApplication masterController = (RenraRenApplication) context.getApplicationContext();
		String urlString = masterController.getString(R.string.getNewAPILastReadingURL) + serial;
		urlString += "&username=" + Uri.encode(masterController.name());
		urlString += "&token=" + masterController.token();
		if (isOwned) {
			urlString += ("&" + context.getString(R.string.kSharedWith) + "=1");
		}
		return urlString;
	}
}
