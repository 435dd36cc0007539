/*
 * Models one pump controller unit. It parses the server's reading and configuration JSON into
 * relays, pumps, discrete outputs, pressures, volumes, faults and pivot links, draws a
 * three-section pressure gauge onto a Canvas, and builds GET URLs that send commands, timed
 * commands and the main configuration back. Data comes in through assignLastReading and
 * assignMainConfig, which overwrite the public fields in place; for enhanced and pro units, a
 * thread started from assignLastReading fills systemInfo for the PLC row readers. Pressures,
 * variance and set-point limits are held in PSI and converted only for display or when metric
 * input is read back. Relays 3 to 5, the sensor arrays and the outputs are created in
 * initWithDictionary or copied by copyPropertiesToUnit, so most methods need one of these to have
 * run first.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.torvotor.valley365.dataobjects.IrrigationLink;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Math.atan2;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.*;

/**
 * Extends SerialUnit, whose context, serial, relay1, relay2, sensor arrays, tier checks and
 * unit-conversion helpers are used throughout. This class adds relays 3 to 5, four discrete
 * outputs, the pump list and the PLC settings.
 */
public class ValleyPumpController extends SerialUnit
{
    /**
     * Angle in degrees above the horizontal at which the gauge's left and right sections meet the
     * top one. drawGlanceGraphic converts it with DEG2RAD, so 45 puts both joins on the upper
     * diagonals.
     */
    public static final double PUMP_GRAPHIC_SECTION_ANGLE = 45.0;

    /**
     * Held in PSI. setSetPointPressure converts metric input from bar before storing it,
     * getSetPointPressure converts it back for display, and sendPendingCommands sends this stored
     * value.
     */
    public double setPointPressure;
    public double setPointSpeed;
    /**
     * Raw discharge pressure from the last reading. getDischargePressure and the station display
     * convert it for the current unit system.
     */
    public double dischargePressure;
    public double suctionPressure;
    public double temperature; //In °F
    public double flowRate; //In gpm
    public double waterLevel; //In inches
    public Relay relay3;
    public Relay relay4;
    public Relay relay5;
    /**
     * Set in initWithDictionary and assignMainConfig, with 4 as the default. Like minsetpoint and
     * maxsetpoint it is stored in PSI: the setters convert bar input, and sendMainConfig sends all
     * three as plain doubles.
     */
    public double variance;
    public double minsetpoint;
    public double maxsetpoint;
    /**
     * Each entry is a one-key map from a display title to a volume, kept in the order the reading
     * lists them. assignLastReading replaces the whole list on every reading, and
     * getVolumeViewData turns it into text rows.
     */
    public ArrayList<HashMap<String, Double>> volumes = new ArrayList<HashMap<String, Double>>();
    public pumpSystemMode systemMode;
    public double systemAmps;
    public pumpSystemStatus systemStatus = pumpSystemStatus.PUMP_OFF;
    public String systemType = "";
    public boolean waterInputSwitchState = false;
    /**
     * numFaults is the count the reading reports, while faults holds the names the reading
     * actually lists. Only the faults list decides whether getDisplayStatus shows a fault.
     */
    public int numFaults = 0;
    public ArrayList<Fault> faults = new ArrayList<Fault>();
    /**
     * Rebuilt from the alarms array on each reading. A copy made by copyPropertiesToUnit shares
     * this list object with its source.
     */
    public ArrayList<String> activeAlarms = new ArrayList<String>();
    public boolean remoteLockoutFlag;
    public boolean hasVFD;
    public double vfdFrequency;
    public double vfdFrequencyMin;
    public double vfdFrequencyMax;
    public boolean WTFlag;
    public boolean powerOutput5v;
    public boolean powerOutput12v;
    public double powerDebounceOn;
    public double powerDebounceOff;

    public ArrayList<Relay> discreteOutputs = new ArrayList<Relay>();
    /**
     * PLC settings JSON. requestPLCInfo assigns it from a background thread, so it is null until
     * the first fetch completes and may hold an earlier response while a newer fetch is still
     * running.
     */
    public JSONObject systemInfo;
    /**
     * Read from the config block of each reading. It decides whether relays 3 and 4 are parsed,
     * whether relays 3 to 5 appear in the glance data, and whether getNumEnabledRelays counts all
     * five relays itself.
     */
    public boolean hasExtraRelays;
    /**
     * Replaced only when a reading carries a pump list. The glance data and the pump view data
     * list one row per entry.
     */
    public ArrayList<Pump> pumps = new ArrayList<Pump>();
    /**
     * Operation-state text from the reading. getNominalStatus matches it exactly against off, low
     * and high, while getDisplayStatus also treats any text that contains off as off.
     */
    public String operationStateString = "";

    /**
     * Used by copy(), which then fills the fields through copyPropertiesToUnit. relay3 to relay5
     * stay null on an instance built this way until that copy runs.
     */
    public ValleyPumpController()
    {
        super();
    }

    public ValleyPumpController(Context context, JSONObject jsonObject)
    {
        super(context, jsonObject);
    }

    /**
     * Calls the base initializer first, then sets this unit's type and defaults. It builds fresh
     * sensor arrays, five relays and four discrete outputs, replacing any objects held before.
     * Sensors are created here with zero-based indexes, while the option builders below use
     * one-based input numbers. Every relay starts with the RELAY_CONTROL_OTHER type and
     * disabledFlag set, and stays disabled until a parsed config clears the flag.
     */
    @Override
    public void initWithDictionary(JSONObject jsonObject)
    {
        super.initWithDictionary(jsonObject);

        unitType = unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE;
        variance = 4;
        minsetpoint = 0;
        maxsetpoint = 0;

        numAnalogInputs = VPC_ANALOG_INPUT_SIZE;
        numDigitalInputs = VPC_DIGITAL_INPUT_SIZE;

        analogSensors = new AnalogSensor[numAnalogInputs];
        for (int i = 0; i < numAnalogInputs; i++) {
            analogSensors[i] = new AnalogSensor(context, i);
        }
        digitalSensors = new DigitalSensor[numDigitalInputs];
        for (int i = 0; i < numDigitalInputs; i++) {
            digitalSensors[i] = new DigitalSensor(context, i);
        }

        relay1 = new Relay();
        relay2 = new Relay();
        relay3 = new Relay();
        relay4 = new Relay();
        relay5 = new Relay();

        // Each alias is the localized relay title followed by a space and the relay number.
        // assignLastReading later passes the current alias as the fallback when it reads a
        // configured alias.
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

        relay1.relayNum = 1;
        relay2.relayNum = 2;
        relay3.relayNum = 3;
        relay4.relayNum = 4;
        relay5.relayNum = 5;

        relay1.disabledFlag = true;
        relay2.disabledFlag = true;
        relay3.disabledFlag = true;
        relay4.disabledFlag = true;
        relay5.disabledFlag = true;

        initDiscreteOutputs();
    }

    /**
     * Replaces discreteOutputs with four new Relay objects numbered 1 to 4, so index i always
     * holds output i+1. assignLastReading calls this before it applies output states, so an output
     * that a reading leaves out is a freshly built Relay and does not keep its old state.
     */
    public void initDiscreteOutputs() {
        discreteOutputs = new ArrayList<Relay>();
        Relay output1 = new Relay();
        Relay output2 = new Relay();
        Relay output3 = new Relay();
        Relay output4 = new Relay();

        output1.alias = context.getString(R.string.output_title) + " 1";
        output2.alias = context.getString(R.string.output_title) + " 2";
        output3.alias = context.getString(R.string.output_title) + " 3";
        output4.alias = context.getString(R.string.output_title) + " 4";

        output1.relayNum = 1;
        output2.relayNum = 2;
        output3.relayNum = 3;
        output4.relayNum = 4;

        output1.controlType = relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        output2.controlType = relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        output3.controlType = relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;
        output4.controlType = relayControlType.RELAY_CONTROL_DISCRETE_OUTPUT;

        discreteOutputs.add(output1);
        discreteOutputs.add(output2);
        discreteOutputs.add(output3);
        discreteOutputs.add(output4);
    }

    /**
     * Copies fields onto the unit returned by the base copy; that unit must be a
     * ValleyPumpController, or the cast throws ClassCastException. Relays, pumps, discrete outputs
     * and faults are copied through their own copy methods. volumes and activeAlarms are assigned
     * by reference, so both units share those lists until a reading replaces them. Flags such as
     * SMFlag, tankFlag and soilProbe are inherited fields that are copied here too.
     */
    @Override
    public ValleyPumpController copyPropertiesToUnit(Unit unit)
    {
        ValleyPumpController u = (ValleyPumpController)super.copyPropertiesToUnit(unit);

        u.SMFlag = this.SMFlag;
        u.analogProbeFlag = this.analogProbeFlag;
        u.WMFlag = this.WMFlag;
        u.BTFlag = this.BTFlag;
        u.tankFlag = this.tankFlag;
        u.tankOrientation = this.tankOrientation;
        u.soilProbe = this.soilProbe;
        u.grainBin = this.grainBin;
        u.hasExtraRelays = this.hasExtraRelays;

        u.relay1 = relay1.copy();
        u.relay2 = relay2.copy();
        u.relay3 = relay3.copy();
        u.relay4 = relay4.copy();
        u.relay5 = relay5.copy();
        u.operationStateString = this.operationStateString;
        u.pumps = copyPumps();

        u.setPointPressure = this.setPointPressure;
        u.setPointSpeed = this.setPointSpeed;
        u.dischargePressure = this.dischargePressure;
        u.suctionPressure = this.suctionPressure;
        u.temperature = this.temperature;
        u.flowRate = this.flowRate;
        u.waterLevel = this.waterLevel;

        u.variance = this.variance;
        u.minsetpoint = this.minsetpoint;
        u.maxsetpoint = this.maxsetpoint;

        u.volumes = this.volumes;
        u.discreteOutputs = copyDiscreteOutputs();
        u.systemMode = this.systemMode;
        u.systemAmps = this.systemAmps;
        u.systemStatus = this.systemStatus;
        u.systemType = this.systemType;
        u.waterInputSwitchState = this.waterInputSwitchState;
        u.faults = copyFaults();
        u.activeAlarms = activeAlarms;

        u.remoteLockoutFlag = this.remoteLockoutFlag;
        u.hasVFD = this.hasVFD;
        u.vfdFrequencyMin = this.vfdFrequencyMin;
        u.vfdFrequencyMax = this.vfdFrequencyMax;
        u.WTFlag = this.WTFlag;

        u.powerOutput5v = this.powerOutput5v;
        u.powerOutput12v = this.powerOutput12v;
        u.powerDebounceOn = this.powerDebounceOn;
        u.powerDebounceOff = this.powerDebounceOff;

        return u;
    }

    /**
     * Relays 3, 4 and 5 are held by this class. Any other number, including 1 and 2, is answered
     * by the base class.
     */
    @Override
    public Relay getRelayByNumber(int relayNumber)
    {
        if (relayNumber == 3) {
            return relay3;
        } else if (relayNumber == 4) {
            return relay4;
        } else if (relayNumber == 5) {
            return relay5;
        } else {
            return super.getRelayByNumber(relayNumber);
        }
    }

    /**
     * Builds the sensor types that can be chosen for one analog input, each as a new AnalogSensor
     * bound to the clamped input number, and always puts ANALOG_NONE first. Inputs 1 to 4 offer
     * seventeen more types on a basic unit, only the thermistor on an enhanced one, and nothing
     * more on other tiers. Inputs 5 and 6 offer the same five types on any tier. Any other clamped
     * input gets only the none entry.
     */
    @Override
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNumber)
    {
        // Clamps the input into 1..VPC_ANALOG_INPUT_SIZE, so 0 or a negative number becomes input
        // 1 and a number that is too large becomes the last input.
        inputNumber = Math.max(1, inputNumber);
        inputNumber = Math.min(VPC_ANALOG_INPUT_SIZE, inputNumber);
        ArrayList<AnalogSensor> analogSensorOptions = new ArrayList<>();

        AnalogSensor s0 = new AnalogSensor(context, inputNumber);
        s0.type = analogSensorType.ANALOG_NONE;
        AnalogSensor s1 = new AnalogSensor(context, inputNumber);
        s1.type = analogSensorType.ANALOG_TRANSDUCER_200;
        AnalogSensor s2 = new AnalogSensor(context, inputNumber);
        s2.type = analogSensorType.ANALOG_TRANSDUCER_30;
        AnalogSensor s3 = new AnalogSensor(context, inputNumber);
        s3.type = analogSensorType.ANALOG_PRESSURE_SWITCH;
        AnalogSensor s4 = new AnalogSensor(context, inputNumber);
        s4.type = analogSensorType.ANALOG_TANK_MONITOR;
        AnalogSensor s5 = new AnalogSensor(context, inputNumber);
        s5.type = analogSensorType.ANALOG_RHT_HUMIDITY;
        AnalogSensor s6 = new AnalogSensor(context, inputNumber);
        s6.type = analogSensorType.ANALOG_DECAGON_LEAF_WETNESS;
        AnalogSensor s7 = new AnalogSensor(context, inputNumber);
        s7.type = analogSensorType.ANALOG_SOLAR_RADIATION;
        AnalogSensor s8 = new AnalogSensor(context, inputNumber);
        s8.type = analogSensorType.ANALOG_A2X200;
        AnalogSensor s9 = new AnalogSensor(context, inputNumber);
        s9.type = analogSensorType.ANALOG_TRANSDUCER_100;
        AnalogSensor s10 = new AnalogSensor(context, inputNumber);
        s10.type = analogSensorType.ANALOG_TRANSDUCER_250;
        AnalogSensor s11 = new AnalogSensor(context, inputNumber);
        s11.type = analogSensorType.ANALOG_IRROMETER_200;
        AnalogSensor s12 = new AnalogSensor(context, inputNumber);
        s12.type = analogSensorType.ANALOG_ROCHESTER_R3D;
        AnalogSensor s13 = new AnalogSensor(context, inputNumber);
        s13.type = analogSensorType.ANALOG_VOLTAGE_INPUT;
        AnalogSensor s14 = new AnalogSensor(context, inputNumber);
        s14.type = analogSensorType.ANALOG_CT_AMPS;
        AnalogSensor s15 = new AnalogSensor(context, inputNumber);
        s15.type = analogSensorType.ANALOG_SURE_FIRE_400_PSI;
        AnalogSensor s16 = new AnalogSensor(context, inputNumber);
        s16.type = analogSensorType.ANALOG_SCALED_INPUT;
        AnalogSensor s17 = new AnalogSensor(context, inputNumber);
        s17.type = analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
        AnalogSensor s18 = new AnalogSensor(context, inputNumber);
        s18.type = analogSensorType.ANALOG_DAVIS_WIND_DIRECTION;
        AnalogSensor s19 = new AnalogSensor(context, inputNumber);
        s19.type = analogSensorType.ANALOG_THERMISTOR;
        AnalogSensor s20 = new AnalogSensor(context, inputNumber);
        s20.type = analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS;
        AnalogSensor s20a = new AnalogSensor(context, inputNumber);
        s20a.type = analogSensorType.ANALOG_420_MA;
        AnalogSensor s20b = new AnalogSensor(context, inputNumber);
        s20b.type = analogSensorType.ANALOG_420_MA_TANK;

        analogSensorOptions.add(s0);

        // Inputs 1 to 4 are the only ones whose list depends on the tier. The options are returned
        // in the order they are added.
        if (inputNumber <= 4) {
            if (isBasic()) {
                analogSensorOptions.add(s1);
                analogSensorOptions.add(s2);
                analogSensorOptions.add(s3);
                analogSensorOptions.add(s4);
                analogSensorOptions.add(s5);
                analogSensorOptions.add(s6);
                analogSensorOptions.add(s7);
                analogSensorOptions.add(s8);
                analogSensorOptions.add(s9);
                analogSensorOptions.add(s10);
                analogSensorOptions.add(s11);
                analogSensorOptions.add(s12);
                analogSensorOptions.add(s13);
                analogSensorOptions.add(s14);
                analogSensorOptions.add(s15);
                analogSensorOptions.add(s16);
                analogSensorOptions.add(s17);
            } else if (isEnhanced()) {
                analogSensorOptions.add(s19);
            }

        } else if (inputNumber == 5) {
            // Inputs 5 and 6 get wind direction, thermistor, tape liquid level and both 4-20 mA
            // types, whatever the tier.
            analogSensorOptions.add(s18);
            analogSensorOptions.add(s19);
            analogSensorOptions.add(s20);
            analogSensorOptions.add(s20a);
            analogSensorOptions.add(s20b);

        } else if (inputNumber == 6) {
            analogSensorOptions.add(s18);
            analogSensorOptions.add(s19);
            analogSensorOptions.add(s20);
            analogSensorOptions.add(s20a);
            analogSensorOptions.add(s20b);
        }

        return analogSensorOptions;
    }

    /**
     * Returns display strings for one sub-setting of a sensor type. The tape liquid-level type
     * gets model lengths or signed calibration offsets, the tank monitor gets volume or height,
     * barometric pressure gets three units, and both 4-20 mA types get four localized modes.
     * optionType matters only for the tape type. Any other type returns an empty list. The context
     * parameter hides the inherited field, so the caller's context supplies the strings.
     */
    @Override
    public ArrayList<String> getSubOptionsForAnalogOption(Context context, analogSensorType option, analogOptionType optionType) {
        ArrayList<String> subOptions = new ArrayList<>();

        if (option == analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {
            // TAPE MODEL
            if (optionType == analogOptionType.MODEL) {
                subOptions.add("12");
                subOptions.add("24");
                subOptions.add("36");

                // CALIBRATION ADJUSTMENT
            } else if (optionType == analogOptionType.CALIBRATION_ADJUSTMENT) {
                // Zero comes first, then the offsets run from +4 down to -4; the list is returned
                // in exactly this order.
                subOptions.add("0");
                subOptions.add("+4");
                subOptions.add("+3");
                subOptions.add("+2");
                subOptions.add("+1");
                subOptions.add("+0.75");
                subOptions.add("+0.5");
                subOptions.add("+0.25");
                subOptions.add("-0.25");
                subOptions.add("-0.5");
                subOptions.add("-0.75");
                subOptions.add("-1");
                subOptions.add("-2");
                subOptions.add("-3");
                subOptions.add("-4");
            }
        } else if (option == analogSensorType.ANALOG_TANK_MONITOR) {
            subOptions.add(ListViewDisplay.VOLUME.toString(context));
            subOptions.add(ListViewDisplay.HEIGHT.toString(context));
        } else if (option == analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
            subOptions.add(metricUnitType.METRIC_MILLI_BAR.toTitle(context));
            subOptions.add(englishUnitType.ENGLISH_UNIT_INCHES_OF_MERCURY.toTitle(context));
            subOptions.add(metricUnitType.METRIC_UNIT_KPA.toTitle(context));
        } else if (option == analogSensorType.ANALOG_420_MA_TANK || option == analogSensorType.ANALOG_420_MA) {
            subOptions.add(context.getResources().getString(R.string.generic_title));
            subOptions.add(context.getResources().getString(R.string.vertical_tank_title));
            subOptions.add(context.getResources().getString(R.string.discharge_title));
            subOptions.add(context.getResources().getString(R.string.vfd_title));
        }

        return  subOptions;
    }

    /**
     * Converts the PSI set point for the current unit system, then formats it with the base
     * getPressureString.
     */
    public String getSetPointPressureString() {
        return getPressureString(getSetPointPressure());
    }

    public double getSetPointPressure() {
        return convertPressureForCurrentUnitSystem(setPointPressure, shouldDisplayMetricUnits());
    }

    /**
     * Formats the last discharge pressure after converting it for the current unit system.
     */
    public String getPressureString() {
        return getPressureString(getDischargePressure());
    }

    public double getDischargePressure() {
        return convertPressureForCurrentUnitSystem(dischargePressure, shouldDisplayMetricUnits());
    }

    public double getVfdFrequencyMin() {
        double minFrequency = vfdFrequencyMin;
        if (shouldDisplayMetricUnits()) {
            minFrequency = convertValue(minFrequency, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
        }
        return minFrequency;
    }

    public double getVfdFrequencyMax() {
        double maxFrequency = vfdFrequencyMax;
        if (shouldDisplayMetricUnits()) {
            maxFrequency = convertValue(maxFrequency, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
        }
        return maxFrequency;
    }

    /**
     * Builds an empty instance through the no-argument constructor and fills it with
     * copyPropertiesToUnit, so any field that method does not assign keeps its Java default in the
     * copy.
     */
    @Override
    public ValleyPumpController copy()
    {
        ValleyPumpController unitCopy = new ValleyPumpController();
        return copyPropertiesToUnit(unitCopy);
    }

    /**
     * Applies one reading response in stages: the error check, the base fields, the device config
     * block, the first entry of the reading array, and for enhanced and pro units the PLC config
     * and a background PLC fetch. Each section is read only when its object is present, so an
     * absent section leaves earlier values as they were. Faults, alarms, volumes and discrete
     * outputs are rebuilt whenever the reading entry exists. hasNewReading is set before the error
     * check, so it is true even when an error ends the parse.
     */
    @Override
    public void assignLastReading(JSONObject lastReadingJSONObject)
    {
        hasNewReading = true;

        JSONObject errObj = ParseTool.parseJSONObject(lastReadingJSONObject, context.getString(R.string.kError));
        // When the response carries an error object, handleError decides from its code whether to
        // stop. If it returns true, nothing else is parsed and every field keeps its previous
        // value.
        if (errObj != null) {
            if (handleError(ParseTool.parseInt(errObj, context.getString(R.string.kCode)))) {
                return;
            }
        }
        // Base
        super.assignLastReading(lastReadingJSONObject);

        // Config
        JSONObject device = ParseTool.parseJSONObject(lastReadingJSONObject, context.getString(R.string.kDevice));
        // Everything below needs the device object. Without it, neither config nor reading is
        // applied and no PLC fetch starts.
        if (device != null) {
            // The config block sits in one try. A JSONException, for example when the config value
            // is not an object, abandons the rest of the config: fields already assigned keep
            // their new values and the rest keep their old ones.
            if (!device.isNull(context.getString(R.string.kConfig))) {
                try {
                    JSONObject config = device.getJSONObject(context.getString(R.string.kConfig));
                    // hasExtraRelays is read before the relays, so the relay 3 and 4 branch below
                    // uses this response's value rather than the previous one.
                    hasExtraRelays = ParseTool.parseBoolean(config, context.getString(R.string.kHasExtraRelays));
                    // hasVFD is true whenever the VFD key holds any non-null value. The frequency
                    // limits are read only when that value is an object.
                    hasVFD = !config.isNull(context.getString(R.string.kVFD));
                    if (hasVFD) {
                        JSONObject vfdConfig = ParseTool.parseJSONObject(config, context.getString(R.string.kVFD));
                        if (vfdConfig != null) {
                            vfdFrequencyMin = ParseTool.parseDouble(vfdConfig, context.getString(R.string.kHertzMin));
                            vfdFrequencyMax = ParseTool.parseDouble(vfdConfig, context.getString(R.string.kHertzMax));
                        }
                    }
                    // Config -> LoadControl
                    JSONObject loadControl = ParseTool.parseJSONObject(device, context.getString(R.string.kLoadControlPrefix));
                    // Load-control flags come from the device object, not from config. When they
                    // are absent, each relay keeps its previous loadControlEnabledFlag.
                    JSONObject relays = null;
                    if (loadControl != null) {
                        relays = ParseTool.parseJSONObject(loadControl, context.getString(R.string.kLoadControlRelay));
                    }
                    // Config -> Relays
                    JSONObject relaysObj = ParseTool.parseJSONObject(config, context.getString(R.string.kRelays));
                    // Relays 1 and 2 are always parsed, relays 3 and 4 only on units with extra
                    // relays, and relay 5 comes from the monitor-relays key of config. All of this
                    // is skipped when config has no relays object. Each relay passes its current
                    // alias as the fallback value.
                    if (relaysObj != null) {

                        //RELAY 1
                        JSONObject relay1obj = ParseTool.parseJSONObject(relaysObj, "1");
                        if (relay1obj != null) {
                            relay1.alias = ParseTool.parseString(relay1obj, context.getString(R.string.kAlias), relay1.alias);
                            relay1.momentaryFlag = ParseTool.parseBoolean(relay1obj, context.getString(R.string.kRelayMomentary));
                            relay1.disabledFlag = ParseTool.parseBoolean(relay1obj, context.getString(R.string.kRelayDis));
                            relay1.continuousRadioCommFlag = ParseTool.parseBoolean(relay1obj, context.getString(R.string.kRelayContinuousRadioComm));
                            relay1.onOffOppFlag = ParseTool.parseBoolean(relay1obj, context.getString(R.string.kRelayOnOffOpp));
                            relay1.delayTimer = ParseTool.parseInt(relay1obj, context.getString(R.string.kRelayDelayTimer));
                            if (relays != null) {
                                relay1.loadControlEnabledFlag = ParseTool.parseBoolean(relays, "1");
                            }
                        }

                        //RELAY 2
                        JSONObject relay2obj = ParseTool.parseJSONObject(relaysObj, "2");
                        if (relay2obj != null) {
                            relay2.alias = ParseTool.parseString(relay2obj, context.getString(R.string.kAlias), relay2.alias);
                            relay2.momentaryFlag = ParseTool.parseBoolean(relay2obj, context.getString(R.string.kRelayMomentary));
                            relay2.disabledFlag = ParseTool.parseBoolean(relay2obj, context.getString(R.string.kRelayDis));
                            relay2.continuousRadioCommFlag = ParseTool.parseBoolean(relay2obj, context.getString(R.string.kRelayContinuousRadioComm));
                            relay2.onOffOppFlag = ParseTool.parseBoolean(relay2obj, context.getString(R.string.kRelayOnOffOpp));
                            relay2.delayTimer = ParseTool.parseInt(relay2obj, context.getString(R.string.kRelayDelayTimer));
                            if (relays != null) {
                                relay2.loadControlEnabledFlag = ParseTool.parseBoolean(relays, "2");
                            }
                        }
                        //RELAY 3
                        if (hasExtraRelays) {
                            JSONObject relay3obj = ParseTool.parseJSONObject(relaysObj, "3");
                            if (relay3obj != null) {
                                relay3.alias = ParseTool.parseString(relay3obj, context.getString(R.string.kAlias), relay3.alias);
                                relay3.momentaryFlag = ParseTool.parseBoolean(relay3obj, context.getString(R.string.kRelayMomentary));
                                relay3.disabledFlag = ParseTool.parseBoolean(relay3obj, context.getString(R.string.kRelayDis));
                                relay3.continuousRadioCommFlag = ParseTool.parseBoolean(relay3obj, context.getString(R.string.kRelayContinuousRadioComm));
                                relay3.onOffOppFlag = ParseTool.parseBoolean(relay3obj, context.getString(R.string.kRelayOnOffOpp));
                                relay3.delayTimer = ParseTool.parseInt(relay3obj, context.getString(R.string.kRelayDelayTimer));
                                if (relays != null) {
                                    relay3.loadControlEnabledFlag = ParseTool.parseBoolean(relays, "3");
                                }
                            }
                            //RELAY 4
                            JSONObject relay4obj = ParseTool.parseJSONObject(relaysObj, "4");
                            if (relay4obj != null) {
                                relay4.alias = ParseTool.parseString(relay4obj, context.getString(R.string.kAlias), relay4.alias);
                                relay4.momentaryFlag = ParseTool.parseBoolean(relay4obj, context.getString(R.string.kRelayMomentary));
                                relay4.disabledFlag = ParseTool.parseBoolean(relay4obj, context.getString(R.string.kRelayDis));
                                relay4.continuousRadioCommFlag = ParseTool.parseBoolean(relay4obj, context.getString(R.string.kRelayContinuousRadioComm));
                                relay4.onOffOppFlag = ParseTool.parseBoolean(relay4obj, context.getString(R.string.kRelayOnOffOpp));
                                relay4.delayTimer = ParseTool.parseInt(relay4obj, context.getString(R.string.kRelayDelayTimer));
                                if (relays != null) {
                                    relay4.loadControlEnabledFlag = ParseTool.parseBoolean(relays, "4");
                                }
                            }
                        }
                        //RELAY 5
                        JSONObject relay5obj = ParseTool.parseJSONObject(config, context.getString(R.string.kMonitorRelays));
                        // Relay 5 is always set non-momentary and takes only its alias and
                        // disabled flag from config. Unlike relays 1 to 4, it reads no
                        // load-control, delay, radio or opposite settings here.
                        if (relay5obj != null) {
                            relay5.alias = ParseTool.parseString(relay5obj, context.getString(R.string.kAlias), relay5.alias);
                            relay5.momentaryFlag = false;
                            relay5.disabledFlag = ParseTool.parseBoolean(relay5obj, context.getString(R.string.kRelayDis));
                        }
                    }
                    // These settings are read even when config has no relays object. Both debounce
                    // values pass 0 as their fallback.
                    WTFlag = ParseTool.parseBoolean(config, context.getString(R.string.kWTFlag));
                    powerOutput5v = ParseTool.parseBoolean(config, context.getString(R.string.kPowerOutput5v));
                    powerOutput12v = ParseTool.parseBoolean(config, context.getString(R.string.kPowerOutput12v));
                    powerDebounceOn = ParseTool.parseDouble(config, context.getString(R.string.kPowerDebounceOn), 0);
                    powerDebounceOff = ParseTool.parseDouble(config, context.getString(R.string.kPowerDebounceOff), 0);
                } catch (JSONException jse) {
                    //LET it happen
                }
            }
            // Device -> Reading

            JSONArray readingArray = ParseTool.parseJSONArray(device, context.getString(R.string.kReading));
            // Only the first element of the reading array is used. If the array is absent or its
            // first element is not an object, reading stays null and every reading field below is
            // skipped.
            JSONObject reading = null;
            try {
                if (readingArray != null) {
                    reading = readingArray.getJSONObject(0);
                }
            } catch (JSONException jse) {
                //Let it happen
            }
            if (reading != null) {
                // Reading -> Relays
                JSONObject relaysObj = ParseTool.parseJSONObject(reading, context.getString(R.string.kRelays));
                // A relay counts as on only when its value equals on after lower-casing, so ON and
                // On both match and any other text means off. Relays 3 and 4 are read only when
                // the unit has extra relays.
                if (relaysObj != null) {
                    String state = ParseTool.parseString(relaysObj, String.valueOf(1)).toLowerCase();
                    relay1.state = state.equals("on");

                    state = ParseTool.parseString(relaysObj, String.valueOf(2)).toLowerCase();
                    relay2.state = state.equals("on");

                    if (hasExtraRelays) {
                        state = ParseTool.parseString(relaysObj, String.valueOf(3)).toLowerCase();
                        relay3.state = state.equals("on");

                        state = ParseTool.parseString(relaysObj, String.valueOf(4)).toLowerCase();
                        relay4.state = state.equals("on");
                    }
                }
                // Reading -> Monitor
                JSONObject monitorObj = ParseTool.parseJSONObject(reading, context.getString(R.string.kMonitorRelays));
                // Relay 5's live state is the entry keyed 1 in the reading's monitor object,
                // tested the same way as relays 1 to 4.
                if (monitorObj != null) {
                    String state = ParseTool.parseString(monitorObj, String.valueOf(1)).toLowerCase();
                    relay5.state = state.equals("on");
                }
                operationStateString = ParseTool.parseString(reading, context.getString(R.string.kOpState));
                // Reading -> Pumps
                JSONObject pumpsObj = ParseTool.parseJSONObject(reading, context.getString(R.string.kPumps));
                // The pump list is replaced only when the list array is present. An entry that is
                // not an object is logged and skipped, so pumps can hold fewer entries than the
                // array. Enabled and lockout are strings compared with enabled after lower-casing;
                // running and the temperature switch are booleans; N/A is passed as the start-type
                // fallback.
                if (pumpsObj != null) {
                    JSONArray pumpList = ParseTool.parseJSONArray(pumpsObj, context.getString(R.string.kList));
                    if (pumpList != null) {
                        pumps = new ArrayList<Pump>();
                        for (int i = 0; i < pumpList.length(); i++) {
                            try {
                                JSONObject pumpObj = pumpList.getJSONObject(i);
                                int pumpId = ParseTool.parseInt(pumpObj, context.getString(R.string.kId));
                                Pump p = new Pump(pumpId);
                                p.setEnabled(ParseTool.parseString(pumpObj, context.getString(R.string.kEnabled)).toLowerCase().equals("enabled"));
                                p.setLocked(ParseTool.parseString(pumpObj, context.getString(R.string.kLockout)).toLowerCase().equals("enabled"));
                                p.setRunning(ParseTool.parseBoolean(pumpObj, context.getString(R.string.kRunningFlag)));
                                p.setTempSwitchFlag(ParseTool.parseBoolean(pumpObj, context.getString(R.string.kTempSwitch)));
                                p.setSpeed(ParseTool.parseDouble(pumpObj, context.getString(R.string.kVFDSpeed)));
                                p.setRuntimeHrs(ParseTool.parseDouble(pumpObj, context.getString(R.string.kRuntimeHrs)));
                                p.setMotorAmps(ParseTool.parseDouble(pumpObj, context.getString(R.string.kMotorAmps)));
                                p.setStartType(ParseTool.parseString(pumpObj, context.getString(R.string.kStartType), "N/A"));
                                pumps.add(p);
                            } catch (JSONException e) {
                                Log.d("VPC", "pumpList JSE");
                            }
                        }
                    }
                }
                // Pressures, temperature, flow and water level are stored raw. Their getters
                // convert them for display, and the rest of this class treats the set point and
                // discharge pressure as PSI.
                setPointPressure = ParseTool.parseDouble(reading, context.getString(R.string.kDischargeSetPoint));
                dischargePressure = ParseTool.parseDouble(reading, context.getString(R.string.kDischargePressure));
                suctionPressure = ParseTool.parseDouble(reading, context.getString(R.string.kSuctionPressure));
                temperature = ParseTool.parseDouble(reading, context.getString(R.string.kTemperature));
                flowRate = ParseTool.parseDouble(reading, context.getString(R.string.kFlow));
                waterLevel = ParseTool.parseDouble(reading, context.getString(R.string.kWaterLevel));
                //Volumes
                JSONObject volumesObj = ParseTool.parseJSONObject(reading, context.getString(R.string.kVolumes));
                // The reported count, not the length of the values array, drives the loop. A value
                // index past the array's end throws JSONException, which is logged and skips that
                // entry. A title index past the titles array leaves the title empty. For example,
                // a count of 3 with three values but two titles gives a third entry whose title is
                // the empty string.
                JSONArray volumeTitles = ParseTool.parseJSONArray(volumesObj, context.getString(R.string.kLabels));
                JSONArray volumeValues = ParseTool.parseJSONArray(volumesObj, context.getString(R.string.kValues));
                int numVolumes = ParseTool.parseInt(reading, context.getString(R.string.kNumVolumes));
                volumes = new ArrayList<HashMap<String, Double>>();
                for (int i = 0; i < numVolumes; i++) {
                    try {
                        Double volume = volumeValues.getDouble(i);
                        String volumeTitleString = "";
                        if (i < volumeTitles.length()) {
                            volumeTitleString = volumeTitles.getString(i);
                        }
                        // Titles are matched case-insensitively in a fixed order, so a title
                        // containing both today and total becomes the localized today title. A
                        // title that matches none of the three is kept as sent. Lower-casing with
                        // Locale.US gives the same result whatever the device locale.
                        if (volumeTitleString.toLowerCase(Locale.US).contains("today")) {
                            volumeTitleString = context.getString(R.string.today_title);
                        } else if (volumeTitleString.toLowerCase(Locale.US).contains("season")) {
                            volumeTitleString = context.getString(R.string.season_title);
                        } else if (volumeTitleString.toLowerCase(Locale.US).contains("total")) {
                            volumeTitleString = context.getString(R.string.total_title);
                        }
                        HashMap<String, Double> volHash = new HashMap<String, Double>();
                        volHash.put(volumeTitleString, volume);
                        volumes.add(volHash);
                    } catch (JSONException e) {
                        Log.d("VPC", "volumes JSE");
                    }
                }
                // Reading -> System
                systemMode = pumpSystemMode.assignPumpSystemMode(ParseTool.parseString(reading, context.getString(R.string.kSystemMode)));
                // systemMode and systemStatus come from their enum helpers. The water input switch
                // counts as open whenever its text contains open, in any case.
                systemAmps = ParseTool.parseDouble(reading, context.getString(R.string.kAmps));
                systemStatus = pumpSystemStatus.assignPumpSystemStatus(ParseTool.parseString(reading, context.getString(R.string.kSysStatus)));
                waterInputSwitchState = ParseTool.parseString(reading, context.getString(R.string.kWaterInputSwitch)).toLowerCase(Locale.US).contains("open");
                // Reading -> Faults
                try {
                    // A count that fails integer parsing becomes 0, and the fault list is then
                    // left empty.
                    numFaults = ParseTool.parseInt(reading, context.getString(R.string.kNumFaults));
                } catch (NumberFormatException nfe) {
                    numFaults = 0;
                }
                // The fault list is emptied on every reading and filled only when the count is
                // positive and the array exists. It then takes every entry of the array, so a
                // count of 2 with three names gives three faults. An entry that fails getString is
                // logged and skipped.
                faults = new ArrayList<>();

                JSONArray faultArray = ParseTool.parseJSONArray(reading, context.getString(R.string.kFaults));

                if (numFaults > 0 && faultArray != null) {
                    for (int i = 0 ; i < faultArray.length(); i++) {
                        try {
                            String aFault = faultArray.getString(i);
                            Fault f = new Fault();
                            f.faultName = aFault;
                            faults.add(f);
                        }
                        catch (JSONException jsObject) {
                            Log.d("VPC", "faults JSE");
                        }
                    }
                }
                // Alarms are replaced as a whole on every reading. Each string in the array is
                // kept; an entry that fails is logged and skipped.
                activeAlarms = new ArrayList<>();
                JSONArray activeAlarmArray = ParseTool.parseJSONArray(reading, context.getString(R.string.kAlarms));
                if (activeAlarmArray != null) {
                    for (int i = 0; i < activeAlarmArray.length(); i++) {
                        try {
                            String aAlarm = activeAlarmArray.getString(i);
                            activeAlarms.add(aAlarm);
                        } catch (JSONException e) {
                            Log.d("VPC", "alarms JSE");
                        }
                    }
                }
                // Resetting first makes sure four outputs exist before states are applied by
                // index. The local JSON array named discreteOutputs hides the field, so
                // this.discreteOutputs is the list of Relay objects and the bare name is the
                // array.
                initDiscreteOutputs();
                JSONArray discreteOutputs = ParseTool.parseJSONArray(reading, context.getString(R.string.kDiscreteOutput));

                // Array index i sets output i+1. An output is on when its text contains on in any
                // case, which is looser than the exact match used for relays. Only the get call at
                // index 0 can throw. A JSONException there skips all four outputs, which then stay
                // as fresh Relay objects.
                if (discreteOutputs != null) {
                    try {
                        boolean state;
                        String stateStr;
                        if (discreteOutputs.length() > 0) {
                            if (discreteOutputs.get(0) != null) {
                                stateStr = discreteOutputs.optString(0, null);
                                if (stateStr != null) {
                                    state = stateStr.toLowerCase(Locale.US).contains("on");
                                    if (this.discreteOutputs != null && !this.discreteOutputs.isEmpty()) {
                                        Relay relay = this.discreteOutputs.get(0);
                                        if (relay != null) relay.state = state;
                                    }
                                }
                            }
                        }
                        if (discreteOutputs.length() > 1) {
                            stateStr = discreteOutputs.optString(1, null);
                            if (stateStr != null) {
                                state = stateStr.toLowerCase(Locale.US).contains("on");
                                if (this.discreteOutputs != null && this.discreteOutputs.size() > 1) {
                                    Relay relay = this.discreteOutputs.get(1);
                                    if (relay != null) relay.state = state;
                                }
                            }
                        }
                        if (discreteOutputs.length() > 2) {
                            stateStr = discreteOutputs.optString(2, null);
                            if (stateStr != null) {
                                state = stateStr.toLowerCase(Locale.US).contains("on");
                                if (this.discreteOutputs != null && this.discreteOutputs.size() > 2) {
                                    Relay relay = this.discreteOutputs.get(2);
                                    if (relay != null) relay.state = state;
                                }
                            }
                        }
                        if (discreteOutputs.length() > 3) {
                            stateStr = discreteOutputs.optString(3, null);
                            if (stateStr != null) {
                                state = stateStr.toLowerCase(Locale.US).contains("on");
                                if (this.discreteOutputs != null && this.discreteOutputs.size() > 3) {
                                    Relay relay = this.discreteOutputs.get(3);
                                    if (relay != null) relay.state = state;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("VPC", "discrete outputs JSE");
                    }
                }

                remoteLockoutFlag = ParseTool.parseBoolean(reading, context.getString(R.string.kRemoteLock));
            }

            // Enhanced and pro units also read systemType from the PLC config, and every reading
            // starts a new thread that fetches PLC settings into systemInfo. The fetch finishes
            // after this method returns, so a caller reading systemInfo right away may still see
            // the previous response.
            if (isEnhanced() || isPro()) {
                JSONObject plcConfig = ParseTool.parseJSONObject(device, context.getString(R.string.kPLCConfig));
                if (plcConfig != null) {
                    systemType = ParseTool.parseString(plcConfig, context.getString(R.string.kSystemType));
                }
                Thread thread = new Thread(this::requestPLCInfo);
                thread.start();
            }
        }
    }

    /**
     * Applies the main config after the base class. variance passes 4 and the set-point limits
     * pass 0 as fallbacks, and irrigationLinks is rebuilt from the pivot-links object. Each key of
     * that object is parsed with Integer.valueOf, so a key that is not a number throws
     * NumberFormatException. Only links whose serial is all digits and greater than zero are kept,
     * so a serial of 0 drops the link.
     */
    @Override
    public void assignMainConfig(JSONObject lastReading)
    {
        super.assignMainConfig(lastReading);
        variance = ParseTool.parseDouble(lastReading, context.getString(R.string.kVariance), 4);
        minsetpoint = ParseTool.parseDouble(lastReading, "minsetpoint", 0);
        maxsetpoint = ParseTool.parseDouble(lastReading, "maxsetpoint", 0);

        irrigationLinks = new ArrayList<>();
        JSONObject pivotLinks = ParseTool.parseJSONObject(lastReading, context.getString(R.string.kPivotLinks));
        if (pivotLinks != null) {
            Iterator<String> keys = pivotLinks.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject obj = ParseTool.parseJSONObject(pivotLinks, key);
                int index = Integer.valueOf(key);
                // The serial is read as an integer and turned back into text, so the digit check
                // below tests that text. A parsed value of 0 fails the greater-than-zero test.
                String serial = String.valueOf(ParseTool.parseInt(obj, context.getString(R.string.kPivotSerial)));
                int pressureType = ParseTool.parseInt(obj, context.getString(R.string.kPivotPressureType));

                double setPoint = ParseTool.parseDouble(obj, context.getString(R.string.kPivotSetPoint));
                double centerSetPoint = ParseTool.parseDouble(obj, context.getString(R.string.kPivotCenterSetPoint));
                double endSetPoint = ParseTool.parseDouble(obj, context.getString(R.string.kPivotEndSetPoint));
                double suctionSetPoint = ParseTool.parseDouble(obj, context.getString(R.string.kPivotSuctionSetPoint));
                double initialSetPoint = ParseTool.parseDouble(obj, context.getString(R.string.kInitialSetPoint));

                String aux1Selection = ParseTool.parseString(obj, context.getString(R.string.kAux1));
                String aux1Value = ParseTool.parseString(obj, context.getString(R.string.kAux1Setting));
                String aux2Selection = ParseTool.parseString(obj, context.getString(R.string.kAux2));
                String aux2Value = ParseTool.parseString(obj, context.getString(R.string.kAux2Setting));

                HashMap<String, Object> pivot = new HashMap<String, Object>();
                pivot.put("index", index);
                pivot.put("serial", serial);
                pivot.put("pressure_type", pressureType);
                pivot.put("set_point", setPoint);
                pivot.put("center_set_point", centerSetPoint);
                pivot.put("end_set_point", endSetPoint);
                pivot.put("suction_set_point", suctionSetPoint);
                pivot.put("aux_1", aux1Selection);
                pivot.put("aux_1_setting", aux1Value);
                pivot.put("aux_2", aux2Selection);
                pivot.put("aux_2_setting", aux2Value);

                IrrigationLink irrigationLink = new IrrigationLink();
                irrigationLink.setPivot_pres_end_set_point(endSetPoint);
                irrigationLink.setPivot_pres_center_set_point(centerSetPoint);
                irrigationLink.setInitial_set_point(initialSetPoint);
                irrigationLink.setLinkedPivotAux1(aux1Selection);
                irrigationLink.setLinkedPivotAux1Setting(aux1Value);
                irrigationLink.setLinkedPivotAux2(aux2Selection);
                irrigationLink.setLinkedPivotAux2Setting(aux2Value);

                // A kept link is named by its serial unless the application knows a unit with that
                // serial; then that unit's alias and type are used. Every kept link starts
                // checked, so sendMainConfig includes it.
                if (serial.matches("\\d+") && Integer.parseInt(serial) > 0) {
                    irrigationLink.setSerialNumber(serial);
                    Unit linkedUnit = null;
                    RenraRenApplication myApp = (RenraRenApplication) context.getApplicationContext();
                    linkedUnit = myApp.getUnitWithSerial(serial);
                    irrigationLink.setSerialUnitName(serial);
                    if (linkedUnit != null) {
                        irrigationLink.setSerialUnitName(linkedUnit.alias);
                        irrigationLink.setDeviceType(linkedUnit.unitType);
                    }
                    irrigationLink.setChecked(true);
                    irrigationLinks.add(irrigationLink);
                }
            }
        }
    }

    /**
     * Overwrites systemInfo with the whole response. The row readers below then pick values out of
     * it by section name.
     */
    public void assignPLCInfo(JSONObject jsonObject) {
        systemInfo = jsonObject;
    }

    /**
     * Routes the PLC-info request to assignPLCInfo. Every other request type, including command
     * and config sends, goes to the base class.
     */
    @Override
    public void assignJSONParametersFromRequest(String urlString, requestType rt)
    {
        switch (rt) {
            case NEW_API_PLC_INFO_REQUEST:
                assignPLCInfo(JSONParser.getJSONFromUrl(urlString,context));
                break;
            default:
                super.assignJSONParametersFromRequest(urlString, rt);
                break;
        }
    }

    /**
     * Builds the PLC-info URL from the API path, this unit's serial, the URL-encoded user name and
     * the token, then fetches it through assignJSONParametersFromRequest. assignLastReading runs
     * this on its own thread; when called directly, the fetch runs on the calling thread.
     */
    public void requestPLCInfo() {
        RenraRenApplication myApp = ((RenraRenApplication) context.getApplicationContext());
        String plcURL = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIPLCInfoURL) + serial;
        plcURL += "&username=" + Uri.encode(myApp.name());
        plcURL += "&token=" + myApp.token();
        assignJSONParametersFromRequest(plcURL, requestType.NEW_API_PLC_INFO_REQUEST);
    }

    /**
     * NEW GLANCE VIEW
     */
    public void drawGlanceGraphic(Canvas canvas, float width, float height, float x, float y) {
        // Draws at the given origin in the full-size layout rather than the widget one, so the
        // status text appears under the gauge.
        drawGlanceGraphic(canvas, width, height, x, y, false);
    }

    /**
     * Draws the upper half of a ring as three sections (left, top and right), plus a needle, a
     * fault icon when faulted, and the status text. Only width sets the size: r = width/2, the
     * inner radius is 0.6r and each join is offset by 0.05r. For width 200 that gives r = 100, an
     * inner radius of 60 and 5-pixel offsets; height is not read. Section colors, the needle angle
     * and the text all come from getDisplayStatus and getNominalStatus.
     */
    public void drawGlanceGraphic(Canvas canvas, float width, float height, float x, float y, boolean isWidget) {
        //width and height always same for meter view
        float sectionAngle = (float) (DEG2RAD * PUMP_GRAPHIC_SECTION_ANGLE);

        float r = (float) (width / 2.0);
        float r2 = (float) (0.6 * r);
        float borderSize = (float) (0.05 * r);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.agsense_dark_text_color));
        paint.setTextSize((float) (0.2 * width));
        paint.setTypeface(Typeface.DEFAULT);
        pumpPressureStatus displayStatus = getDisplayStatus();
        String statusString = getPumpPressureStatusString(displayStatus);
        Rect bounds = new Rect();
        paint.getTextBounds(statusString, 0, statusString.length(), bounds);
        int textHeight = bounds.height();
        int textWidth = bounds.width();
        // The center sits width/2 below y, plus half the text height. A widget puts the center at
        // y + 1.5r instead, which is 150 below y for width 200, because widgets draw no text.
        Point center = new Point((int) (x + width / 2), (int) (y + width / 2 + textHeight / 2.0f));
        if (isWidget) {
            center.y = (int) (y + 3 * r / 2);
        }
        //create the gauge section arc rect's
        RectF rect = new RectF(center.x - r, center.y - r, center.x + r, center.y +r);
        RectF insideRect = new RectF(center.x - r2, center.y - r2, center.x + r2, center.y +r2);
        //create points to draw path
        //point0 lies on the x axis of center, at the left edge
        Point point0 = new Point((int)(center.x - r), center.y);
        // Each join point is moved perpendicular to the 45-degree radius by borderSize, so
        // neighbouring sections leave a gap. For r = 100 and borderSize 5, point1 lands about 74
        // left of and 67 above the center, so its angle from the left horizontal is about 42
        // degrees instead of 45. Point truncates every coordinate to int.
        Point point1 = new Point((int)(center.x - r*Math.cos(sectionAngle) - borderSize*Math.sin(sectionAngle)), (int)(center.y - r*Math.sin(sectionAngle) + borderSize*Math.cos(sectionAngle)));
        Point point2 = new Point((int)(center.x - r2*Math.cos(sectionAngle) - borderSize*Math.sin(sectionAngle)), (int)(center.y - r2*Math.sin(sectionAngle) + borderSize*Math.cos(sectionAngle)));
        //LEFT
        Path path2 = new Path();
        path2.moveTo(point0.x, point0.y);
        // Android measures arc angles clockwise from three o'clock, so starting at 180 and
        // sweeping about +42 moves up from the left edge to point1.
        path2.arcTo(rect, 180, (float) (atan2(center.y - point1.y, center.x - point1.x)/DEG2RAD));
        path2.lineTo(point2.x, point2.y);
        // The inner arc starts at 180 plus point2's angle, about 220 degrees for width 200, and
        // sweeps back by the same amount to the left end of the inner ring before the path closes
        // at point0.
        float insideTheta = (float) (atan2(center.y - point2.y, center.x - point2.x)/DEG2RAD);
        path2.arcTo(insideRect, 180+insideTheta, -insideTheta);
        path2.lineTo(point0.x, point0.y);
        path2.close();

        Paint paint2 = new Paint();
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        // An unconfigured unit gets outlined sections; every other state gets filled ones. This
        // paint is reused for all three sections, and only its color changes.
        if (displayStatus == pumpPressureStatus.PUMP_PRESSURE_NOT_CONFIG) {
            paint2.setStyle(Paint.Style.STROKE);
        } else {
            paint2.setStyle(Paint.Style.FILL);
        }

        paint2.setColor(getMeterSectionColor(0));
        canvas.drawPath(path2, paint2);

        // The top section's corners are the two 45-degree joins on each ring, each moved toward
        // the top by borderSize, so its gaps match those of the side sections.
        Point point4 = new Point((int)(center.x - r * Math.cos(sectionAngle) + borderSize * Math.sin(sectionAngle)), (int)(center.y - r * Math.sin(sectionAngle) - borderSize * Math.cos(sectionAngle)));
        Point point5 = new Point((int)(center.x + r * Math.cos(sectionAngle) - borderSize * Math.sin(sectionAngle)), (int)(center.y - r * Math.sin(sectionAngle) - borderSize *Math.cos(sectionAngle)));
        Point point6 = new Point((int)(center.x + r2 * Math.cos(sectionAngle) - borderSize * Math.sin(sectionAngle)), (int)(center.y - r2 * Math.sin(sectionAngle) - borderSize * Math.cos(sectionAngle)));
        Point point7 = new Point((int)(center.x - r2 * Math.cos(sectionAngle) + borderSize * Math.sin(sectionAngle)), (int)(center.y - r2 * Math.sin(sectionAngle) - borderSize * Math.cos(sectionAngle)));
        //TOP
        Path path1 = new Path();
        path1.moveTo(point4.x, point4.y);
        // The angles are negated because screen y grows downward. For width 200, theta1 is about
        // -48 and theta2 about -132, so the outer arc starts at -132 (upper left) and sweeps about
        // +84 clockwise to the upper right.
        float theta1 = -(float)(atan2(center.y - point4.y, center.x - point4.x)/DEG2RAD);
        float theta2 = -(float)(atan2(center.y - point5.y, center.x - point5.x)/DEG2RAD);
        path1.arcTo(rect, theta2, theta1-theta2);

        path1.lineTo(point6.x, point6.y);
        // The inner arc uses the mirrored x difference, giving about -50 for point6 and -130 for
        // point7. It sweeps about -80 counter-clockwise to close the band.
        float theta3 = -(float)(atan2(center.y - point6.y, point6.x - center.x)/DEG2RAD);
        float theta4 = -(float)(atan2(center.y - point7.y, point7.x - center.x)/DEG2RAD);
        path1.arcTo(insideRect, theta3, theta4 - theta3);
        path1.lineTo(point4.x, point4.y);
        path1.close();

        paint2.setColor(getMeterSectionColor(1));
        canvas.drawPath(path1, paint2);

        //RIGHT
        Point point8 = new Point((int)(center.x + r), center.y);
        Point point9 = new Point((int)(center.x + r*Math.cos(sectionAngle) + borderSize*Math.sin(sectionAngle)), (int)(center.y - r*Math.sin(sectionAngle) + borderSize*Math.cos(sectionAngle)));
        Point point10 = new Point((int)(center.x + r2*Math.cos(sectionAngle) + borderSize*Math.sin(sectionAngle)), (int)(center.y - r2*Math.sin(sectionAngle) + borderSize*Math.cos(sectionAngle)));
        Path path3 = new Path();
        path3.moveTo(point8.x, point8.y);

        float theta = (float) (atan2(center.y - point9.y, point9.x - center.x)/DEG2RAD);
        path3.arcTo(rect, 0, -theta);
        path3.lineTo(point10.x, point10.y);
        float theta1p5 = (float) (atan2(center.y - point10.y, point10.x - center.x)/DEG2RAD);
        path3.arcTo(insideRect, -theta1p5, theta1p5);
        path3.lineTo(point8.x, point8.y);
        path3.close();

        paint2.setColor(getMeterSectionColor(2));
        canvas.drawPath(path3, paint2);

        // The needle is built pointing straight up. It has a base half-circle of radius borderSize
        // at the center and a tip half-circle of radius borderSize/4 that reaches r above the
        // center: a 5-pixel base and a 1.25-pixel tip for width 200. It is then rotated about the
        // center by getMeterNeedleAngle, cut to whole degrees.
        float needleSize = borderSize/4;
        Path meterNeedle = new Path();
        RectF meterCenterRect = new RectF(center.x-borderSize,center.y-borderSize,center.x+borderSize,center.y+borderSize);//meter needle center circle
        RectF meterNeedleCircle = new RectF(center.x-needleSize, center.y-r, center.x+needleSize, center.y-r+2*needleSize);//meter needle top circle
        meterNeedle.moveTo(center.x-borderSize,center.y);
        meterNeedle.lineTo(center.x-needleSize, center.y-r+needleSize);
        meterNeedle.arcTo(meterNeedleCircle, 180,180);
        meterNeedle.lineTo(center.x+borderSize,center.y);
        meterNeedle.arcTo(meterCenterRect,0,180);
        meterNeedle.lineTo(center.x-borderSize,center.y);
        //ROTATE Path
        Matrix matrix = new Matrix();
        double pumpNeedle = getMeterNeedleAngle();
        matrix.postRotate((int)pumpNeedle, center.x, center.y);
        meterNeedle.transform(matrix);
        //END ROTATE
        meterNeedle.close();

        Paint meterNeedlePaint = new Paint();
        meterNeedlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        meterNeedlePaint.setStyle(Paint.Style.FILL);
        // The needle is gray when the unit is unconfigured and opaque black otherwise.
        if (displayStatus == pumpPressureStatus.PUMP_PRESSURE_NOT_CONFIG) {
            meterNeedlePaint.setColor(ContextCompat.getColor(context,R.color.gray_color));
        } else {
            meterNeedlePaint.setColor(0xFF000000);
        }

        canvas.drawPath(meterNeedle, meterNeedlePaint);

        // The fault icon is scaled to 0.3 of the width (0.2 in a widget), centered horizontally,
        // with its middle r/2 above the gauge center. For width 200 that is a 60-pixel icon
        // centered 50 pixels above the center.
        if (getDisplayStatus() == pumpPressureStatus.PUMP_PRESSURE_FAULT) {
            float iconSizeFactor = 0.3f;
            if (isWidget) {
                iconSizeFactor = 0.2f;
            }

            Bitmap faultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fault);
            int iconSize = (int)(iconSizeFactor * width);
            Bitmap resized = Bitmap.createScaledBitmap(faultIcon, iconSize, iconSize, true);

            int x1 = (int)(center.x - 0.5*iconSizeFactor*width);
            int y1 = (int)(center.y - r/2.0f - 0.5*iconSizeFactor*width);
            canvas.drawBitmap(resized, x1, y1, null);
        }

        // Widgets get no status text. Otherwise the text is centered on the gauge with its
        // baseline textHeight plus half the text size below the center; the text size is 0.2 of
        // the width, so for width 200 the baseline sits textHeight + 20 below the center.
        if (!isWidget) {
            canvas.drawText(statusString, center.x - textWidth / 2.0f, center.y + textHeight + paint.getTextSize() / 2.0f, paint);
        }
    }

    /**
     * Uses the view's width and height with the origin at its top-left corner, in the full-size
     * layout.
     */
    @Override
    public void drawGlanceGraphic(View v, Canvas canvas) {
        drawGlanceGraphic(v, canvas, false);
    }

    /**
     * Passes the view's size on; only its width affects the drawing.
     */
    public void drawGlanceGraphic(View v, Canvas canvas, boolean isWidget) {
        int width = v.getWidth();
        int height = v.getHeight();
        drawGlanceGraphic(canvas, width, height, 0,0, isWidget);
    }

    /**
     * Section 0 is left, 1 is top and 2 is right. An off display paints every section in the
     * widget background gray, and an unconfigured one in plain gray. Otherwise only the section
     * that matches the nominal state is lit: top green for nominal, left red for low, right red
     * for high; the rest stay gray. A fault display still lights by nominal state, so with faults
     * present and state low, section 0 is red.
     */
    public int getMeterSectionColor(int section) {
        pumpPressureStatus nominalStatus = getNominalStatus();
        pumpPressureStatus displayStatus = getDisplayStatus();

        //OFF GRAY
        if (displayStatus == pumpPressureStatus.PUMP_PRESSURE_OFF) {
            return ContextCompat.getColor(context, R.color.widget_background_gray);

        } else if (displayStatus == pumpPressureStatus.PUMP_PRESSURE_NOT_CONFIG) {
            return ContextCompat.getColor(context, R.color.gray_color);
        }

        //NOMINAL
        if (nominalStatus == pumpPressureStatus.PUMP_PRESSURE_NOMINAL && section == 1) {
            return ContextCompat.getColor(context, R.color.agsense_on_green);
            //LOW or HIGH
        } else if ((nominalStatus == pumpPressureStatus.PUMP_PRESSURE_LOW && section == 0) || (nominalStatus == pumpPressureStatus.PUMP_PRESSURE_HIGH && section == 2)) {
            return ContextCompat.getColor(context, R.color.agsense_off_red);
        }

        return ContextCompat.getColor(context, R.color.widget_background_gray);
    }

    /**
     * Picks a pumpNeedleAngle constant: the off angle when the display is off or unconfigured,
     * otherwise the angle for the nominal state, with the off angle as the final fallback. A fault
     * does not move the needle; it follows the nominal state.
     */
    public double getMeterNeedleAngle() {
        pumpPressureStatus nominalStatus = getNominalStatus();
        pumpPressureStatus displayStatus = getDisplayStatus();
        if (displayStatus == pumpPressureStatus.PUMP_PRESSURE_OFF || displayStatus == pumpPressureStatus.PUMP_PRESSURE_NOT_CONFIG) {
            return pumpNeedleAngle.pumpNeedleAngleOff.toDouble();

        } else if (nominalStatus == pumpPressureStatus.PUMP_PRESSURE_NOMINAL) {
            return pumpNeedleAngle.pumpNeedleAngleNominalOk.toDouble();

        } else if (nominalStatus == pumpPressureStatus.PUMP_PRESSURE_LOW) {
            return pumpNeedleAngle.pumpNeedleAngleLow.toDouble();
        } else if (nominalStatus == pumpPressureStatus.PUMP_PRESSURE_HIGH) {
            return pumpNeedleAngle.pumpNeedleAngleHigh.toDouble();
        }

        return pumpNeedleAngle.pumpNeedleAngleOff.toDouble();
    }

    /**
     * Turns the pending command keys into one GET request. Each listed key adds a parameter whose
     * value is read from this unit's current fields, so callers set relay states, outputs, the
     * system mode or the set point before calling. Start wins over stop when both are listed. Pump
     * enable and disable entries are copied unchanged, in list order. The URL ends with the os,
     * empty v and token parameters.
     */
    @Override
    public void sendPendingCommands(ArrayList<String> commands)
    {
        // The US symbols keep a period as the decimal separator whatever the device locale, and
        // the pattern keeps one decimal: 60 becomes 60.0 and 52.47 becomes 52.5.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        RenraRenApplication myApp = (RenraRenApplication) context.getApplicationContext();
        String getURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
        getURL = getURL + "&username=" + Uri.encode(myApp.name());

        if (commands.contains(context.getString(R.string.kPCStart))) {
            getURL = getURL + "&" + context.getString(R.string.kPCStart) + "=1";
        } else if (commands.contains(context.getString(R.string.kPCStop))) {
            getURL = getURL + "&" + context.getString(R.string.kPCStop) + "=1";
        }
        if (commands.contains(context.getString(R.string.kPCSystemMode))) {
            int systemModeInt = systemMode.toInt();
            getURL = getURL + "&" + context.getString(R.string.kPCSystemMode) + "=" + systemModeInt;
        }
        // The set point is sent in PSI as stored, because setSetPointPressure has already
        // converted any metric input.
        if (commands.contains(context.getString(R.string.kPCSetPointPressure))) {
            String pressureVal = decimalFormat.format(setPointPressure);
            getURL = getURL + "&" + context.getString(R.string.kPCSetPointPressure) + "=" + pressureVal;
        }
        if (commands.contains(context.getString(R.string.kPCRelay1))) {
            if (relay1.state) {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay1) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay1) + "=0";
            }
        }
        if (commands.contains(context.getString(R.string.kPCRelay2))) {
            if (relay2.state) {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay2) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay2) + "=0";
            }
        }
        if (commands.contains(context.getString(R.string.kPCRelay3))) {
            if (relay3.state) {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay3) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay3) + "=0";
            }
        }
        if (commands.contains(context.getString(R.string.kPCRelay4))) {
            if (relay4.state) {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay4) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPCRelay4) + "=0";
            }
        }

        // Output keys are the output prefix followed by 1 to 4, and they map to discreteOutputs
        // indexes 0 to 3. initDiscreteOutputs guarantees those four entries exist.
        String key = context.getString(R.string.kOutput)+"1";
        if (commands.contains(key)) {
            if (discreteOutputs.get(0).state) {
                getURL = getURL + "&" + key + "=1";
            } else {
                getURL = getURL + "&" + key + "=0";
            }
        }
        key = context.getString(R.string.kOutput)+"2";
        if (commands.contains(key)) {
            if (discreteOutputs.get(1).state) {
                getURL = getURL + "&" + key + "=1";
            } else {
                getURL = getURL + "&" + key + "=0";
            }
        }
        key = context.getString(R.string.kOutput)+"3";
        if (commands.contains(key)) {
            if (discreteOutputs.get(2).state) {
                getURL = getURL + "&" + key + "=1";
            } else {
                getURL = getURL + "&" + key + "=0";
            }
        }
        key = context.getString(R.string.kOutput)+"4";
        if (commands.contains(key)) {
            if (discreteOutputs.get(3).state) {
                getURL = getURL + "&" + key + "=1";
            } else {
                getURL = getURL + "&" + key + "=0";
            }
        }
        // Unlike the fixed keys, these entries carry their own value after the = and are appended
        // unchanged, so several pumps can be enabled or disabled in one request.
        String start = context.getString(R.string.kPCPumpEnable) + "=";
        String stop = context.getString(R.string.kPCPumpDisable) + "=";
        for (int i=0; i<commands.size(); i++) {
            String str = commands.get(i);
            if (str.startsWith(start) || str.startsWith(stop)) {
                getURL = getURL + "&" + str;
            }
        }
        if (commands.contains(context.getString(R.string.kPCResetAlarms))) {
            getURL = getURL + "&" + context.getString(R.string.kPCResetAlarms) + "=1";
        }
        getURL = getURL + "&os=droid&v=";
        getURL += "&token=" + myApp.token();
        assignJSONParametersFromRequest(getURL, requestType.SEND_NEW_API_COMMAND_REQUEST);
    }


    /**
     * Sends a start for PC_START_NOW and a stop for any other command type. With isSend the
     * request uses timing 3 and the command identifier. Otherwise a one-off command sends timing 1
     * with month, day, hour and minute, and a repeating one sends timing 2 with hour, minute and
     * the days string. It is sent as SEND_NEW_API_COMMAND_REQUEST.
     */
    @Override
    public void sendTimedCommand(TimedCommand command, boolean isSend) {
        RenraRenApplication myApp = (RenraRenApplication) context.getApplicationContext();
        String getURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
        getURL = getURL + "&username=" + Uri.encode(myApp.name());

        if (command.type == pendingCommandType.PC_START_NOW) {
            getURL += "&start=1";
            if (isSend) {
                getURL += "&start_timing=3&start_id=" + command.identifier;
            } else {

                // Time fields are taken in the unit's time zone, and a null command time leaves
                // the calendar at the current moment. Calendar.MONTH is zero-based, hence the +1,
                // so month index 2 goes out as start_m=3. The hour uses the 24-hour clock, so 2:05
                // pm gives start_hr=14 and start_min=5.
                Calendar cal = Calendar.getInstance(timezone);
                if (command.time != null) {
                    cal.setTime(command.time);
                }
                if (command.frequency == commandFrequency.FREQUENCY_ONCE) {
                    getURL = getURL + "&start_timing=1";
                    getURL += "&start_m=" + (cal.get(Calendar.MONTH)+1) + "&start_d=" + cal.get(Calendar.DATE);
                    getURL += "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min=" + cal.get(Calendar.MINUTE);
                } else {
                    getURL = getURL + "&start_timing=2";
                    getURL += "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&start_min=" + cal.get(Calendar.MINUTE);
                    getURL += "&start_days=" + command.days;
                }
            }
            // The relay named in the command gets 1 for a start; the stop branch below sends 0 for
            // the same relay.
            getURL += "&rly" + command.relayNum + "=1";
        } else{
            getURL += "&stop=1";
            if (isSend) {
                getURL += "&stop_timing=3&stop_id=" + command.identifier;

            } else {

                // Same schedule fields as the start branch, under the stop_ prefix.
                Calendar cal = Calendar.getInstance(timezone);
                if (command.time != null) {
                    cal.setTime(command.time);
                }
                if (command.frequency == commandFrequency.FREQUENCY_ONCE) {
                    getURL = getURL + "&stop_timing=1";
                    getURL += "&stop_m=" + (cal.get(Calendar.MONTH)+1) + "&stop_d=" + cal.get(Calendar.DATE);
                    getURL += "&stop_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + cal.get(Calendar.MINUTE);
                } else {
                    getURL = getURL + "&stop_timing=2";
                    getURL += "&stop_hr=" + cal.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + cal.get(Calendar.MINUTE);
                    getURL += "&stop_days=" + command.days;
                }
            }
            getURL += "&rly" + command.relayNum + "=0";
        }
        getURL += "&os=droid&v=";
        getURL += "&token=" + myApp.token();
        assignJSONParametersFromRequest(getURL, requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    /**
     * Without extra relays the base count is used. With them, each of the five relays whose
     * disabledFlag is clear adds one, giving 0 to 5.
     */
    @Override
    public int getNumEnabledRelays()
    {
        if (!hasExtraRelays) {
            return super.getNumEnabledRelays();
        }
        int numEnabledRelays = 0;
        if (!relay1.disabledFlag) numEnabledRelays += 1;
        if (!relay2.disabledFlag) numEnabledRelays += 1;
        if (!relay3.disabledFlag) numEnabledRelays += 1;
        if (!relay4.disabledFlag) numEnabledRelays += 1;
        if (!relay5.disabledFlag) numEnabledRelays += 1;
        return numEnabledRelays;
    }

    /**
     * Counts relays 1 to 4 for which an on, off or mo command is available under the relays key,
     * giving 0 to 4. Relay 5 is not checked.
     */
    public int getNumAvailableRelays()
    {
        int numRelays = 0;
        if (hasAvailableCommandForKey("relays", "1", "on") || hasAvailableCommandForKey("relays", "1", "off") || hasAvailableCommandForKey("relays", "1", "mo")) { numRelays += 1; }
        if (hasAvailableCommandForKey("relays", "2", "on") || hasAvailableCommandForKey("relays", "2", "off") || hasAvailableCommandForKey("relays", "2", "mo")) { numRelays += 1; }
        if (hasAvailableCommandForKey("relays", "3", "on") || hasAvailableCommandForKey("relays", "3", "off") || hasAvailableCommandForKey("relays", "3", "mo")) { numRelays += 1; }
        if (hasAvailableCommandForKey("relays", "4", "on") || hasAvailableCommandForKey("relays", "4", "off") || hasAvailableCommandForKey("relays", "4", "mo")) { numRelays += 1; }
        return numRelays;
    }

    /**
     * Builds a new list holding each pump's copy() result in the same order; the list itself is
     * never shared with the source.
     */
    public ArrayList<Pump> copyPumps() {
        ArrayList<Pump> newPumps = new ArrayList<Pump>();

        for (int i = 0; i < pumps.size(); i++) {
            Pump curPump = pumps.get(i);
            newPumps.add(curPump.copy());
        }
        return newPumps;
    }

    /**
     * Builds a new list of each output's copy() in the same order, so index i is still output i+1.
     */
    public ArrayList<Relay> copyDiscreteOutputs() {
        ArrayList<Relay> newOutputs = new ArrayList<Relay>();
        for (int i = 0; i < discreteOutputs.size(); i++) {
            Relay curOutput = discreteOutputs.get(i);
            newOutputs.add(curOutput.copy());
        }
        return newOutputs;
    }

    /**
     * Returns null when faults is null; otherwise a new list of each fault's copy(), in order.
     */
    public ArrayList<Fault> copyFaults() {
        ArrayList<Fault> newFaults = new ArrayList<Fault>();

        if (this.faults == null) return null;

        for (int i = 0; i < faults.size(); i++) {
            Fault curFault = faults.get(i);
            newFaults.add(curFault.copy());
        }
        return newFaults;
    }

    /**
     * Maps operationStateString by exact, case-insensitive match: off, low and high pick their
     * states, and any other text, including the empty string, is nominal. For example, Low gives
     * PUMP_PRESSURE_LOW, but Low pressure is nominal.
     */
    public pumpPressureStatus getNominalStatus() {
        pumpPressureStatus status = pumpPressureStatus.PUMP_PRESSURE_NOMINAL;

        if (operationStateString.toLowerCase().equals("off")) {
            status = pumpPressureStatus.PUMP_PRESSURE_OFF;
        } else if (operationStateString.toLowerCase().equals("low")) {
            status = pumpPressureStatus.PUMP_PRESSURE_LOW;
        } else if (operationStateString.toLowerCase().equals("high")) {
            status = pumpPressureStatus.PUMP_PRESSURE_HIGH;
        }
        return status;
    }

    /**
     * A basic unit that is not configured shows not configured, ahead of everything else.
     * Otherwise the nominal status is used, replaced by fault when the faults list is not empty,
     * or else by off when the state text contains off anywhere. So Pump off shows off even though
     * getNominalStatus calls it nominal, and any fault outranks off.
     */
    public pumpPressureStatus getDisplayStatus() {
        boolean hasConfig = getConfigStatus();
        pumpPressureStatus status;
        if (isBasic() && !hasConfig) {
            status = pumpPressureStatus.PUMP_PRESSURE_NOT_CONFIG;
        } else {
            status = getNominalStatus();

            if (faults.size() > 0) {
                status = pumpPressureStatus.PUMP_PRESSURE_FAULT;
            } else if ((operationStateString.toLowerCase(Locale.US)).contains("off")) {
                status = pumpPressureStatus.PUMP_PRESSURE_OFF;
            }

        }

        return status;
    }

    /**
     * A basic unit counts as configured once any analog sensor whose type is not none has its
     * R.string.kDissel option equal to 1 or its kLVUnit option equal to 2. Non-basic units always
     * get false, which getDisplayStatus does not consult for them. The stored option values must
     * print as plain integers, since Integer.valueOf parses their toString.
     */
    private Boolean getConfigStatus()
    {
        if (isBasic() && analogSensors.length > 0) {
            for (int i = 0; i < analogSensors.length; i++) {
                AnalogSensor sensor = analogSensors[i];
                if (sensor.type != analogSensorType.ANALOG_NONE) {
                    if (sensor.optionalValuesDictionary.get(context.getString(R.string.kDissel)) != null) {
                        if (Integer.valueOf(sensor.optionalValuesDictionary.get(context.getString(R.string.kDissel)).toString()) == 1) {
                            return true;
                        }
                    }
                    if (sensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit)) != null) {
                        if (Integer.valueOf(sensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit)).toString()) == 2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like getConfigStatus, but starts at array index 4, so it checks only the fifth and later
     * analog sensors. It returns true when one of them is not none and has its kLVUnit option
     * equal to 3. Non-basic units get false.
     */
    public Boolean getVFDStatus()
    {
        if (isBasic() && analogSensors.length > 0) {
            for (int i = 4; i < analogSensors.length; i++) {
                AnalogSensor sensor = analogSensors[i];
                if (sensor.type != analogSensorType.ANALOG_NONE) {
                    if (sensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit)) != null) {
                        if (Integer.valueOf(sensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit)).toString()) == 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps each status to its localized label; a status without a case falls back to the OK
     * string.
     */
    public String getPumpPressureStatusString(pumpPressureStatus pumpPressureStatus) {
        String statusString = "";
        switch (pumpPressureStatus) {
            case PUMP_PRESSURE_NOMINAL:
                statusString = context.getString(R.string.ok);
                break;
            case PUMP_PRESSURE_LOW:
                statusString = context.getString(R.string.low_title);
                break;
            case PUMP_PRESSURE_HIGH:
                statusString = context.getString(R.string.high_title);
                break;
            case PUMP_PRESSURE_OFF:
                statusString = context.getString(R.string.off);
                break;
            case PUMP_PRESSURE_FAULT:
                statusString = context.getString(R.string.fault);
                break;
            case PUMP_PRESSURE_NOT_CONFIG:
                statusString = context.getString(R.string.not_configured);
                break;
            default:
                statusString = context.getString(R.string.ok);
        }
        return statusString;
    }

    /**
     * Builds station rows as maps with image (a drawable id as text), text and name keys.
     * Discharge pressure, set point and flow are always listed. Enhanced and pro units add input
     * switch, suction pressure, temperature and water level, in that order. Pressures go through
     * convertPressureForCurrentUnitSystem, while the unit labels for flow, temperature and water
     * level follow the usesMetricUnits preference.
     */
    public ArrayList<HashMap<String, String>> getPumpStationDisplayArray() {
        ArrayList<HashMap<String, String>> startList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> dataMap;

        dataMap = new HashMap<String, String>();
        String powerImageString = "";
        if (power == powerStatus.POWER_OFF) {
            powerImageString = String.valueOf(R.drawable.power_off);
        } else {
            powerImageString = String.valueOf(R.drawable.power_on);
        }
        dataMap.put("image", powerImageString);
        dataMap.put("text", power.toString(context));
        String powerString = context.getString(R.string.power_title);
        dataMap.put("name", powerString);

        String key = "image";
        String value = String.valueOf(R.drawable.discharge_pressure);
        dataMap = new HashMap<String, String>();
        dataMap.put(key, value);
        value = getPressureString(convertPressureForCurrentUnitSystem(dischargePressure, shouldDisplayMetricUnits()));
        dataMap.put("text", value);
        String dischargeString = context.getString(R.string.discharge_title);
        dataMap.put("name", dischargeString);
        if (dataMap.size() > 0 ) {
            startList.add(dataMap);
        }

        key = "image";
        value = String.valueOf(R.drawable.set_point);
        dataMap = new HashMap<String, String>();
        dataMap.put(key, value);
        value = getPressureString(convertPressureForCurrentUnitSystem(setPointPressure, shouldDisplayMetricUnits()));
        dataMap.put("text", value);
        String setPointString = context.getString(R.string.set_point_title);
        dataMap.put("name", setPointString);
        if (dataMap.size() > 0 ) {
            startList.add(dataMap);
        }

        // Flow is shown with thousands separators and no decimals, so 1234.6 becomes 1,235
        // followed by the unit label.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useMetric = settings.getBoolean("usesMetricUnits", false);
        String unitString_gpm = englishUnitType.ENGLISH_UNIT_GPM.toString(context).trim();
        String unitString2 = unitString_gpm;
        if (useMetric) unitString2 = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(context).trim();
        key = "text";
        double gpmVal = getFlowRate();
        value = decimalFormat.format(gpmVal) + " " + unitString2;

        dataMap = new HashMap<String, String>();
        dataMap.put("image", String.valueOf(R.drawable.sensor_flow));
        dataMap.put(key, value);
        String flowString = context.getString(R.string.legend_sensor_flow);
        dataMap.put("name", flowString);
        if (dataMap.size() > 0 ) {
            startList.add(dataMap);
        }

        if (isEnhanced() || isPro()) {
            dataMap = new HashMap<String, String>();
            dataMap.put("image", String.valueOf(R.drawable.input_switch));
            dataMap.put("text", getInputSwitchString(waterInputSwitchState));
            String inputSwitchString = context.getString(R.string.input_switch_title);
            dataMap.put("name", inputSwitchString);
            if (dataMap.size() > 0 ) {
                startList.add(dataMap);
            }

            dataMap = new HashMap<String, String>();
            dataMap.put("image", String.valueOf(R.drawable.suction_pressure));
            dataMap.put("text", getPressureString(convertPressureForCurrentUnitSystem(suctionPressure, shouldDisplayMetricUnits())));
            String suctionString = context.getString(R.string.suction_title);
            dataMap.put("name", suctionString);
            if (dataMap.size() > 0 ) {
                startList.add(dataMap);
            }

            // Temperature and water level share a one-decimal pattern, so 72.46 shows as 72.5.
            decimalFormat = new DecimalFormat("#,##0.0");
            String unitString3 = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context).trim();

            if (useMetric) unitString3 = metricUnitType.METRIC_UNIT_CELSIUS.toString(context).trim();
            value = decimalFormat.format(getTemperature()) + " " + unitString3;

            dataMap = new HashMap<String, String>();
            dataMap.put("image", String.valueOf(R.drawable.sensor_thermistor));
            dataMap.put("text", value);
            String temperatureString = context.getString(R.string.temp_abbreviation);
            dataMap.put("name", temperatureString);
            if (dataMap.size() > 0 ) {
                startList.add(dataMap);
            }

            String unitString4 = englishUnitType.ENGLISH_UNIT_INCH.toString(context).trim();

            if (useMetric) unitString4 = metricUnitType.METRIC_UNIT_CENTIMETER.toString(context).trim();
            value = decimalFormat.format(getWaterLevel()) + " " + unitString4;

            dataMap = new HashMap<String, String>();
            dataMap.put("image", String.valueOf(R.drawable.water_level));
            dataMap.put("text", value);
            String waterLevelString = context.getString(R.string.water_level_title_label);
            dataMap.put("name", waterLevelString);
            if (dataMap.size() > 0 ) {
                startList.add(dataMap);
            }

            if (remoteLockoutFlag) {
                dataMap = new HashMap<String, String>();
                dataMap.put("image", String.valueOf(R.drawable.lockout_white));
                dataMap.put("text", "");
                String remoteLockoutString = context.getString(R.string.remote_lockout_title);
                dataMap.put("name", remoteLockoutString);
            }
        }

        return startList;
    }

    /**
     * Returns glance rows in order: one per pump, then relays 3, 4 and 5, then the base-class
     * rows. A pump row has a running or stopped icon and its speed cut to a whole percent, so 87.9
     * shows as 87%, or the localized disabled text. A relay row is added only when the unit has
     * extra relays and that relay is not disabled.
     */
    @Override
    public ArrayList<HashMap<String, String>> getGlanceViewSensorData() {
        ArrayList<HashMap<String, String>> startList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> dataMap;

        //Pressure
        String image = String.valueOf(R.drawable.discharge_pressure);
        String text = getPressureString(dischargePressure);
        HashMap<String, String> dataMap2 = new HashMap<String, String>();
        dataMap2.put("image", image);
        dataMap2.put("text", text);

        image = String.valueOf(R.drawable.set_point);
        text = getPressureString(setPointPressure);
        HashMap<String, String> dataMap3 = new HashMap<String, String>();
        dataMap3.put("image", image);
        dataMap3.put("text", text);

        //Pumps
        for (int i = 0; i < pumps.size(); i++) {
            Pump pump = pumps.get(i);
            image = pump.getRunning() ? String.valueOf(R.drawable.pump_on) : String.valueOf(R.drawable.pump_off);
            text = pump.getEnabled() ? (int) pump.getSpeed() + "%" : context.getResources().getString(R.string.disabled);
            dataMap = new HashMap<String, String>();
            dataMap.put("image", image);
            dataMap.put("text", text);
            startList.add(dataMap);
        }

        //Add relays
        if (hasExtraRelays) {
            String color = "";
            if (!relay3.disabledFlag) {
                if (relay3.state) {
                    color = "green";
                } else {
                    color = "red";
                }
                dataMap = new HashMap<String, String>();
                dataMap.put("color", color);
                dataMap.put("text", relay3.alias);
                startList.add(dataMap);
            }
            if (!relay4.disabledFlag) {
                if (relay4.state) {
                    color = "green";
                } else {
                    color = "red";
                }
                dataMap = new HashMap<String, String>();
                dataMap.put("color", color);
                dataMap.put("text", relay4.alias);
                startList.add(dataMap);
            }
            if (!relay5.disabledFlag) {
                if (relay5.state) {
                    color = "green";
                } else {
                    color = "red";
                }
                dataMap = new HashMap<String, String>();
                dataMap.put("color", color);
                dataMap.put("text", relay5.alias);
                startList.add(dataMap);
            }
        }
        startList.addAll(super.getGlanceViewSensorData());
        return startList;
    }

    /**
     * True means the reading's switch text contained open and gives the localized open label;
     * false gives closed.
     */
    public String getInputSwitchString(boolean inputSwitchState) {
        String statusString = "";
        if (inputSwitchState) {
            statusString = context.getString(R.string.open_title);
        } else {
            statusString = context.getString(R.string.closed_title);
        }
        return statusString;
    }

    @Override
    public String getServiceLevelString() {
        return service.toString(context);
    }

    /**
     * Takes a value in the current display unit and stores PSI: metric input is read as bar and
     * converted, and English input is stored as is. setVarienceValue below applies the same rule.
     */
    public void setVariance(double variance) {
        double varianceValue = variance;
        if (shouldDisplayMetricUnits()) {
            varianceValue = convertValue(varianceValue, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        this.variance = varianceValue;
    }

    /**
     * Same rule as setVariance: a metric value is treated as bar and stored as PSI, which
     * sendPendingCommands later sends unchanged.
     */
    public void setSetPointPressure(double setPointPressure) {
        double setPointPresureValue = setPointPressure;
        if (shouldDisplayMetricUnits()) {
            setPointPresureValue = convertValue(setPointPresureValue, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        this.setPointPressure = setPointPresureValue;
    }

    /**
     * Converts the stored Fahrenheit value to Celsius only when metric display is on; otherwise
     * returns it unchanged.
     */
    public double getTemperature() {
        double tempVal = temperature;
        if (shouldDisplayMetricUnits()) {
            tempVal = convertValue(tempVal, englishUnitType.ENGLISH_UNIT_FAHRENHEIT, metricUnitType.METRIC_UNIT_CELSIUS);
        }
        return tempVal;
    }

    /**
     * Converts stored gallons per minute to cubic meters per hour only in metric mode.
     */
    public double getFlowRate() {
        double flowVal = flowRate;
        if (shouldDisplayMetricUnits()) {
            flowVal = convertValue(flowVal, englishUnitType.ENGLISH_UNIT_GPM, metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        }
        return flowVal;
    }

    /**
     * Converts stored inches to centimeters only in metric mode.
     */
    public double getWaterLevel() {
        double waterLevelValue = waterLevel;
        if (shouldDisplayMetricUnits()) {
            waterLevelValue = convertValue(waterLevelValue, englishUnitType.ENGLISH_UNIT_INCH, metricUnitType.METRIC_UNIT_CENTIMETER);
        }
        return waterLevelValue;
    }

    //System
    public String getSystemTitle(int row) {
        // Row 0 is the PLC version and lines up with row 0 of getSystemValueForRow. Any other row
        // gets an empty title.
        switch (row) {
            case 0:
                return context.getString(R.string.plc_ver_major);
        }
        return "";
    }

    public String getFillModeTitle(int row) {
        // Rows 0 to 4 line up with the same rows of getFillModeValueForRow. Anything else gets an
        // empty string.
        switch (row) {
            case 0:
                return context.getString(R.string.target);
            case 1:
                return context.getString(R.string.max);
            case 2:
                return context.getString(R.string.fill_mode_ramp_speed);
            case 3:
                return context.getString(R.string.alarm_delay);
            case 4:
                return context.getString(R.string.max_pumps);
        }
        return "";
    }

    public String getOperationTitle(int row) {
        // Rows 0 to 11 line up with the same rows of getOperationValueForRow. Other rows give an
        // empty string.
        switch (row) {
            case 0:
                return context.getString(R.string.set_point_deadband);
            case 1:
                return context.getString(R.string.set_point_shutdown_delay);
            case 2:
                return context.getString(R.string.primary_pump_start_delay);
            case 3:
                return context.getString(R.string.ramp_speed);
            case 4:
                return context.getString(R.string.pid_gain);
            case 5:
                return context.getString(R.string.start_deadband);
            case 6:
                return context.getString(R.string.stop_deadband);
            case 7:
                return context.getString(R.string.lag_pump_start_delay);
            case 8:
                return context.getString(R.string.stop_delay);
            case 9:
                return context.getString(R.string.vfd_start_delay);
            case 10:
                return context.getString(R.string.vfd_min_speed);
            case 11:
                return context.getString(R.string.vfd_decal_lag_start);
        }
        return "";
    }

    public String getScalingTitle(int row) {
        // Rows 0 to 11 line up with the same rows of getScalingValueForRow; rows 6 and 7 read the
        // max_flow and min_flow keys there.
        switch (row) {
            case 0:
                return context.getString(R.string.max_supply);
            case 1:
                return context.getString(R.string.min_supply);
            case 2:
                return context.getString(R.string.max_discharge_pressure);
            case 3:
                return context.getString(R.string.min_discharge_pressure);
            case 4:
                return context.getString(R.string.max_water_level);
            case 5:
                return context.getString(R.string.min_water_level);
            case 6:
                return context.getString(R.string.max_flow_pvc);
            case 7:
                return context.getString(R.string.min_flow_pvc);
            case 8:
                return context.getString(R.string.max_temp);
            case 9:
                return context.getString(R.string.min_temp);
            case 10:
                return context.getString(R.string.max_station_draw);
            case 11:
                return context.getString(R.string.min_station_draw);
        }
        return "";
    }

    public String getAlarmParametersTitle(int row) {
        // Rows 0 to 14 line up with the same rows of getAlarmParametersValueForRow. Other rows
        // give an empty string.
        switch (row) {
            case 0:
                return context.getString(R.string.hihi_discharge_alarm);
            case 1:
                return context.getString(R.string.hihi_discharge_delay);
            case 2:
                return context.getString(R.string.hi_discharge_alarm);
            case 3:
                return context.getString(R.string.hi_discharge_delay);
            case 4:
                return context.getString(R.string.low_discharge_alarm);
            case 5:
                return context.getString(R.string.low_discharge_delay);
            case 6:
                return context.getString(R.string.low_discharge_start_delay);
            case 7:
                return context.getString(R.string.low_supply_alarm);
            case 8:
                return context.getString(R.string.low_supply_delay);
            case 9:
                return context.getString(R.string.low_level);
            case 10:
                return context.getString(R.string.low_level_delay);
            case 11:
                return context.getString(R.string.over_temp_delay);
            case 12:
                return context.getString(R.string.high_flow);
            case 13:
                return context.getString(R.string.vfd_speed_deadband);
            case 14:
                return context.getString(R.string.vfd_speed_delay);
        }
        return "";
    }

    /**
     * Builds the PLC version by joining the system section's major and minor values with a period,
     * each with 0 as fallback, then formats the result as a one-decimal number. Major 2 and minor
     * 14 give 2.14, shown as 2.1; two absent values give 0.0.
     */
    public String getSystemValueForRow(int row) {
        metricUnitType metricUnit = metricUnitType.METRIC_UNIT_NONE;
        englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_NONE;
        String section = "system";
        String keyMajor = "";
        String keyMinor = null;
        boolean isNumeric = false;
        boolean isInt = true;

        switch (row) {
            case 0:
                section = "system";
                keyMajor = "plc_ver_major";
                keyMinor = "plc_ver_minor";
                isNumeric = true;
                isInt = false;
                break;
        }
        JSONObject systemObject = ParseTool.parseJSONObject(systemInfo, section);
        String majorValueStr = ParseTool.parseString(systemObject, keyMajor, "0");
        String minorValueStr = ParseTool.parseString(systemObject, keyMinor, "0");
        String valueStr = majorValueStr+"."+minorValueStr;
        return getUnitInfoValueString(valueStr, englishUnit, metricUnit, isNumeric, isInt);
    }
    /**
     * Reads one fill_mode setting from systemInfo. Rows 0 to 3 are numbers in pressure, frequency,
     * frequency and minute units, rounded to whole numbers. Row 4, max_pumps, is returned as its
     * stored text.
     */
    public String getFillModeValueForRow(int row) {
        metricUnitType metricUnit = metricUnitType.METRIC_UNIT_NONE;
        englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_NONE;
        String section = "fill_mode";
        String keyMajor = "";
        boolean isNumeric = false;
        boolean isInt = true;

        switch (row) {
            case 0:
                section = "fill_mode";
                keyMajor = "target";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 1:
                section = "fill_mode";
                keyMajor = "max";
                englishUnit = englishUnitType.ENGLISH_UNIT_HERTZ;
                metricUnit = metricUnitType.METRIC_UNIT_HERTZ;
                isNumeric = true;
                break;
            case 2:
                section = "fill_mode";
                keyMajor = "ramp_speed";
                englishUnit = englishUnitType.ENGLISH_UNIT_HERTZ;
                metricUnit = metricUnitType.METRIC_UNIT_HERTZ;
                isNumeric = true;
                break;
            case 3:
                section = "fill_mode";
                keyMajor = "alarm_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_MINUTE;
                metricUnit = metricUnitType.METRIC_UNIT_MINUTE;
                isNumeric = true;
                break;
            case 4:
                section = "fill_mode";
                keyMajor = "max_pumps";
                isNumeric = false;
                break;
        }
        JSONObject systemObject = ParseTool.parseJSONObject(systemInfo, section);
        String valueStr = ParseTool.parseString(systemObject, keyMajor);

        return getUnitInfoValueString(valueStr, englishUnit, metricUnit, isNumeric, isInt);
    }

    /**
     * Reads an operation setting from systemInfo with 0 as the fallback text. Every row except
     * pid_gain is numeric and rounded to a whole number. Pressure rows become bar in metric mode,
     * while time and frequency rows pass the same unit on both sides of the conversion.
     */
    public String getOperationValueForRow(int row) {
        metricUnitType metricUnit = metricUnitType.METRIC_UNIT_NONE;
        englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_NONE;
        String section = "operation";
        String keyMajor = "";
        boolean isNumeric = false;
        boolean isInt = true;

        switch (row) {
            case 0:
                section = "operation";
                keyMajor = "set_point_deadband";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 1:
                section = "operation";
                keyMajor = "set_point_shutdown_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_MINUTE;
                metricUnit = metricUnitType.METRIC_UNIT_MINUTE;
                isNumeric = true;
                break;
            case 2:
                section = "operation";
                keyMajor = "primary_pump_start_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = true;
                break;
            case 3:
                section = "operation";
                keyMajor = "ramp_speed";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 4:
                section = "operation";
                keyMajor = "pid_gain";
                isNumeric = false;
                break;
            case 5:
                section = "operation";
                keyMajor = "start_deadband";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 6:
                section = "operation";
                keyMajor = "stop_deadband";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 7:
                section = "operation";
                keyMajor = "lag_pump_start_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = true;
                break;
            case 8:
                section = "operation";
                keyMajor = "stop_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = true;
                break;
            case 9:
                section = "operation";
                keyMajor = "vfd_start_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_MINUTE;
                metricUnit = metricUnitType.METRIC_UNIT_MINUTE;
                isNumeric = true;
                break;
            case 10:
                section = "operation";
                keyMajor = "vfd_min_speed";
                englishUnit = englishUnitType.ENGLISH_UNIT_HERTZ;
                metricUnit = metricUnitType.METRIC_UNIT_HERTZ;
                isNumeric = true;
                break;
            case 11:
                section = "operation";
                keyMajor = "vfd_decal_lag_start";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = true;
                break;

        }
        JSONObject systemObject = ParseTool.parseJSONObject(systemInfo, section);
        String valueStr = ParseTool.parseString(systemObject, keyMajor, "0");

        return getUnitInfoValueString(valueStr, englishUnit, metricUnit, isNumeric, isInt);
    }

    /**
     * Water-level, temperature and station-draw rows keep one decimal. Pressure and flow rows
     * round to whole numbers, and flow converts to cubic meters per minute in metric mode.
     */
    public String getScalingValueForRow(int row) {
        metricUnitType metricUnit = metricUnitType.METRIC_UNIT_NONE;
        englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_NONE;
        String section = "scaling";
        String keyMajor = "";
        boolean isNumeric = false;
        boolean isInt = true;

        switch (row) {
            case 0:
                section = "scaling";
                keyMajor = "max_supply";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 1:
                section = "scaling";
                keyMajor = "min_supply";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 2:
                section = "scaling";
                keyMajor = "max_discharge_pressure";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 3:
                section = "scaling";
                keyMajor = "min_discharge_pressure";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                break;
            case 4:
                section = "scaling";
                keyMajor = "max_water_level";
                englishUnit = englishUnitType.ENGLISH_UNIT_INCH;
                metricUnit = metricUnitType.METRIC_UNIT_CENTIMETER;
                isNumeric = true;
                isInt = false;
                break;
            case 5:
                section = "scaling";
                keyMajor = "min_water_level";
                englishUnit = englishUnitType.ENGLISH_UNIT_INCH;
                metricUnit = metricUnitType.METRIC_UNIT_CENTIMETER;
                isNumeric = true;
                isInt = false;
                break;
            case 6:
                section = "scaling";
                keyMajor = "max_flow";
                englishUnit = englishUnitType.ENGLISH_UNIT_GPM;
                metricUnit = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                isNumeric = true;
                break;
            case 7:
                section = "scaling";
                keyMajor = "min_flow";
                englishUnit = englishUnitType.ENGLISH_UNIT_GPM;
                metricUnit = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                isNumeric = true;
                break;
            case 8:
                section = "scaling";
                keyMajor = "max_temp";
                englishUnit = englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
                metricUnit = metricUnitType.METRIC_UNIT_CELSIUS;
                isNumeric = true;
                isInt = false;
                break;
            case 9:
                section = "scaling";
                keyMajor = "min_temp";
                englishUnit = englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
                metricUnit = metricUnitType.METRIC_UNIT_CELSIUS;
                isNumeric = true;
                isInt = false;
                break;
            case 10:
                section = "scaling";
                keyMajor = "max_station_draw";
                englishUnit = englishUnitType.ENGLISH_UNIT_AMPERE;
                metricUnit = metricUnitType.METRIC_UNIT_AMPERE;
                isNumeric = true;
                isInt = false;
                break;
            case 11:
                section = "scaling";
                keyMajor = "min_station_draw";
                englishUnit = englishUnitType.ENGLISH_UNIT_AMPERE;
                metricUnit = metricUnitType.METRIC_UNIT_AMPERE;
                isNumeric = true;
                isInt = false;
                break;
        }
        JSONObject systemObject = ParseTool.parseJSONObject(systemInfo, section);
        String valueStr = ParseTool.parseString(systemObject, keyMajor);

        return getUnitInfoValueString(valueStr, englishUnit, metricUnit, isNumeric, isInt);
    }
    /**
     * Only the threshold rows (0, 2, 4, 7, 9 and 12) are numeric. The delay and deadband rows
     * return the stored text with the English unit label added. The level threshold keeps one
     * decimal; the other thresholds round to whole numbers.
     */
    public String getAlarmParametersValueForRow(int row) {
        metricUnitType metricUnit = metricUnitType.METRIC_UNIT_NONE;
        englishUnitType englishUnit = englishUnitType.ENGLISH_UNIT_NONE;
        String section = "alarms";
        String keyMajor = "";
        boolean isNumeric = false;
        boolean isInt = true;

        switch (row) {
            case 0:
                section = "alarms";
                keyMajor = "hihi_discharge_alarm";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                isInt = true;
                break;
            case 1:
                section = "alarms";
                keyMajor = "hihi_discharge_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 2:
                section = "alarms";
                keyMajor = "hi_discharge_alarm";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                isInt = true;
                break;
            case 3:
                section = "alarms";
                keyMajor = "hi_discharge_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 4:
                section = "alarms";
                keyMajor = "low_discharge_alarm";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                isInt = true;
                break;
            case 5:
                section = "alarms";
                keyMajor = "low_discharge_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 6:
                section = "alarms";
                keyMajor = "low_discharge_start_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_MINUTE;
                metricUnit = metricUnitType.METRIC_UNIT_MINUTE;
                isNumeric = false;
                break;
            case 7:
                section = "alarms";
                keyMajor = "low_supply_alarm";
                englishUnit = englishUnitType.ENGLISH_UNIT_PSI;
                metricUnit = metricUnitType.METRIC_UNIT_BAR;
                isNumeric = true;
                isInt = true;
                break;
            case 8:
                section = "alarms";
                keyMajor = "low_supply_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 9:
                section = "alarms";
                keyMajor = "low_level";
                englishUnit = englishUnitType.ENGLISH_UNIT_INCH;
                metricUnit = metricUnitType.METRIC_UNIT_CENTIMETER;
                isNumeric = true;
                isInt = false;
                break;
            case 10:
                section = "alarms";
                keyMajor = "low_level_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 11:
                section = "alarms";
                keyMajor = "over_temp_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
            case 12:
                section = "alarms";
                keyMajor = "high_flow";
                englishUnit = englishUnitType.ENGLISH_UNIT_GPM;
                metricUnit = metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE;
                isNumeric = true;
                isInt = true;
                break;
            case 13:
                section = "alarms";
                keyMajor = "vfd_speed_deadband";
                englishUnit = englishUnitType.ENGLISH_UNIT_HERTZ;
                metricUnit = metricUnitType.METRIC_UNIT_HERTZ;
                isNumeric = false;
                break;
            case 14:
                section = "alarms";
                keyMajor = "vfd_speed_delay";
                englishUnit = englishUnitType.ENGLISH_UNIT_SECOND;
                metricUnit = metricUnitType.METRIC_UNIT_SECOND;
                isNumeric = false;
                break;
        }
        JSONObject systemObject = ParseTool.parseJSONObject(systemInfo, section);
        String valueStr = ParseTool.parseString(systemObject, keyMajor);

        return getUnitInfoValueString(valueStr, englishUnit, metricUnit, isNumeric, isInt);
    }

    /**
     * Formats one PLC value. Numeric text is parsed, converted to the metric unit when metric
     * display is on and an English unit is set, then rounded to an integer or given one decimal.
     * The unit label is added with no separator. The English label is chosen before the numeric
     * check, so non-numeric values carry it too. Numeric rows need text that parses: null or empty
     * input makes Double.parseDouble throw.
     */
    public String getUnitInfoValueString(String valueStr, englishUnitType englishUnit, metricUnitType metricUnit, boolean isNumeric, boolean isInt) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
        String unitString = englishUnit.toString(context);
        double value = 0;
        if (isNumeric) {
            value = Double.parseDouble(valueStr);
            if (englishUnit != englishUnitType.ENGLISH_UNIT_NONE && shouldDisplayMetricUnits()) {
                unitString = metricUnit.toString(context);
                value = convertValue(value, englishUnit, metricUnit);
            }
            // isInt rounds half up through Math.round, so 42.5 gives 43. Otherwise the pattern
            // turns 1234.56 into 1,234.6.
            valueStr = isInt ? Integer.toString((int) Math.round(value)) : decimalFormat.format(value);
        }
        return valueStr + unitString;
    }

    /**
     * One row per pump. The title is the localized pump title plus the id, and detailText is the
     * speed cut to a whole percent or the disabled text. image is the running or stopped icon, and
     * lockImage is the lockout drawable id, or 0 when the pump is not locked.
     */
    public ArrayList<HashMap<String, String>> getVFDPumpViewData(){
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item;

        for (int i = 0; i < pumps.size(); i++) {
            Pump pump = pumps.get(i);
            String value = pump.getEnabled() ? (int) pump.getSpeed() + "%" : context.getResources().getString(R.string.disabled);
            String imageString = pump.getRunning() ? String.valueOf(R.drawable.pump_on) : String.valueOf(R.drawable.pump_off);
            String lockoutString = pump.getLocked() ? String.valueOf(R.drawable.lockout_white) : String.valueOf(0);

            item = new HashMap<String, String>();
            item.put("text", context.getResources().getString(R.string.pump_title) + " " + pump.getId());
            item.put("detailText", value);
            item.put("image", imageString);
            item.put("lockImage", lockoutString);
            data.add(item);

        }
        return data;
    }

    /**
     * Each one-key volume map becomes one row, with the title as text and the formatted volume as
     * detailText. The loops over keySet and values each run once, because assignLastReading puts
     * one entry in each map.
     */
    public ArrayList<HashMap<String, String>> getVolumeViewData(){
        ArrayList<HashMap<String, String>> startList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> dataMap;

        for (HashMap<String, Double> volume: volumes) {
            dataMap = new HashMap<String, String>();
            for (String key: volume.keySet()) {
                dataMap.put("text", key);
            }
            for (Double value2 : volume.values()) {
                String valString = getVolumeString(convertVolumeForCurrentUnitSystem(value2, shouldDisplayMetricUnits()));
                dataMap.put("detailText", valString);
            }
            startList.add(dataMap);
        }

        return startList;
    }

    /**
     * Formats with thousands separators and one decimal, so 12345.67 becomes 12,345.7, then adds
     * the gallon label, or the liter label in metric mode.
     */
    public String getVolumeString(double volumeInGallons){
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");
        String unitString = englishUnitType.ENGLISH_UNIT_GALLON.toString(context);
        String valueString = decimalFormat.format(volumeInGallons);
        if (shouldDisplayMetricUnits()) {
            unitString = metricUnitType.METRIC_UNIT_LITER.toString(context);
            valueString = decimalFormat.format(volumeInGallons);
        }
        return valueString + unitString;
    }

    /**
     * Basic units expose analog inputs 1 to 6 and enhanced units input 1; pro and other tiers get
     * an empty list. sendMainConfig indexes analogSensors with these numbers minus one, so a basic
     * unit needs at least six sensor slots.
     */
    @Override
    public List<Integer> getAnalogSensorInputNumbersByDeviceType() {
        //the available inputs depend on the device type
        List<Integer> integerList = new ArrayList<Integer>();
        if (isBasic()) {
            integerList.add(1);
            integerList.add(2);
            integerList.add(3);
            integerList.add(4);
            integerList.add(5);
            integerList.add(6);
        } else if (isEnhanced()) {
            integerList.add(1);
        }

        return integerList;
    }

    /**
     * Basic units expose digital inputs 1 to 3 and enhanced units inputs 1 and 2; other tiers get
     * none. sendMainConfig names its URL fields by list position, which matches these numbers
     * because each list starts at 1 and counts up.
     */
    @Override
    public List<Integer> getDigitalSensorInputNumbersByDeviceType() {

        //the available inputs depend on the device type
        List<Integer> integerList = new ArrayList<Integer>();
        if (isBasic()) {
            integerList.add(1);
            integerList.add(2);
            integerList.add(3);
        } else if (isEnhanced()) {
            integerList.add(1);
            integerList.add(2);
        }

        return integerList;
    }

    /**
     * Clamps the input to 1..VPC_DIGITAL_INPUT_SIZE. A basic unit offers seven types on inputs 1
     * and 2 and five on input 3 (no flush monitor or switch closure); any other basic input gets
     * an empty list. Enhanced units get none, flow meter, tipping bucket and ET gage on any input,
     * and other tiers get nothing. The flow-meter entry is a FlowMeter preset to one meter type,
     * which sendMainConfig casts back.
     */
    @Override
    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNumber) {
        inputNumber = Math.max(1, inputNumber);
        inputNumber = Math.min(VPC_DIGITAL_INPUT_SIZE, inputNumber);

        ArrayList<DigitalSensor> sensorOptions = new ArrayList<DigitalSensor>();
        DigitalSensor d0 = new DigitalSensor(context, inputNumber);
        d0.type = digitalSensorType.DIGITAL_NONE;
        FlowMeter f1 = new FlowMeter(context, inputNumber);
        f1.flowType = flowMeterType.FLOW_NETAFIM;
        DigitalSensor d2 = new DigitalSensor(context, inputNumber);
        d2.type = digitalSensorType.DIGITAL_DAVIS_WIND_SPEED;
        DigitalSensor d3 = new DigitalSensor(context, inputNumber);
        d3.type = digitalSensorType.DIGITAL_TIPPING_BUCKET;
        DigitalSensor d4 = new DigitalSensor(context, inputNumber);
        d4.type = digitalSensorType.DIGITAL_ET_GAGE;
        DigitalSensor d5 = new DigitalSensor(context, inputNumber);
        d5.type = digitalSensorType.DIGITAL_FLUSH_MONITOR;
        DigitalSensor d6 = new DigitalSensor(context, inputNumber);
        d6.type = digitalSensorType.DIGITAL_SWITCH_CLOSURE;

        if (isBasic()) {
            switch (inputNumber) {
                case 1:
                case 2:
                    sensorOptions.add(d0);
                    sensorOptions.add(f1);
                    sensorOptions.add(d2);
                    sensorOptions.add(d3);
                    sensorOptions.add(d4);
                    sensorOptions.add(d5);
                    sensorOptions.add(d6);
                    break;
                case 3:
                    sensorOptions.add(d0);
                    sensorOptions.add(f1);
                    sensorOptions.add(d2);
                    sensorOptions.add(d3);
                    sensorOptions.add(d4);
                    break;
            }
        } else if (isEnhanced()) {
            sensorOptions.add(d0);
            sensorOptions.add(f1);
            sensorOptions.add(d3);
            sensorOptions.add(d4);
        }
        return sensorOptions;
    }

    /**
     * Always returns the same seventeen meter types in a fixed order, each a new FlowMeter on the
     * clamped input. Neither the tier nor the input number changes the list.
     */
    @Override
    public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNumber) {
        inputNumber = Math.max(1, inputNumber);
        inputNumber = Math.min(VPC_DIGITAL_INPUT_SIZE, inputNumber);

        ArrayList<FlowMeter> resultList = new ArrayList<FlowMeter>();
        FlowMeter f0 = new FlowMeter(context, inputNumber);
        f0.setFlowMeterType(flowMeterType.FLOW_NETAFIM);
        FlowMeter f1 = new FlowMeter(context, inputNumber);
        f1.setFlowMeterType(flowMeterType.FLOW_NETAFIM_OCTAVE);
        FlowMeter f2 = new FlowMeter(context, inputNumber);
        f2.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_DIRECT);
        FlowMeter f3 = new FlowMeter(context, inputNumber);
        f3.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_8550);
        FlowMeter f4 = new FlowMeter(context, inputNumber);
        f4.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_EA_631);
        FlowMeter f5 = new FlowMeter(context, inputNumber);
        f5.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_FC_100_01);
        FlowMeter f6 = new FlowMeter(context, inputNumber);
        f6.setFlowMeterType(flowMeterType.FLOW_MCMAG_3000);
        FlowMeter f7 = new FlowMeter(context, inputNumber);
        f7.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000HF);
        FlowMeter f8 = new FlowMeter(context, inputNumber);
        f8.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000LF);
        FlowMeter f9 = new FlowMeter(context, inputNumber);
        f9.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_PE102);

        FlowMeter f10 = new FlowMeter(context, inputNumber);
        f10.setFlowMeterType(flowMeterType.FLOW_ENDRESS_HAUSER);
        FlowMeter f11 = new FlowMeter(context, inputNumber);
        f11.setFlowMeterType(flowMeterType.FLOW_SIEMENS_MAG5000);
        FlowMeter f12 = new FlowMeter(context, inputNumber);
        f12.setFlowMeterType(flowMeterType.FLOW_BANJO);
        FlowMeter f13 = new FlowMeter(context, inputNumber);
        f13.setFlowMeterType(flowMeterType.FLOW_SPARLING_TIGERMAG);
        FlowMeter f14 = new FlowMeter(context, inputNumber);
        f14.setFlowMeterType(flowMeterType.FLOW_GENERIC);
        FlowMeter f15 = new FlowMeter(context, inputNumber);
        f15.setFlowMeterType(flowMeterType.FLOW_DRIPGARD);
        FlowMeter f16 = new FlowMeter(context, inputNumber);
        f16.setFlowMeterType(flowMeterType.FLOW_VALLEY_SEAMETRICS_AG3000);


        resultList.add(f0);
        resultList.add(f1);
        resultList.add(f2);
        resultList.add(f3);
        resultList.add(f4);
        resultList.add(f5);
        resultList.add(f6);
        resultList.add(f7);
        resultList.add(f8);
        resultList.add(f9);
        resultList.add(f10);
        resultList.add(f11);
        resultList.add(f12);
        resultList.add(f13);
        resultList.add(f14);
        resultList.add(f15);
        resultList.add(f16);
        return resultList;
    }

    /**
     * Returns a new modifiable list of 0 through 5 on each call, so callers may change it.
     */
    @Override
    public ArrayList<String> getExtraRelayDelayTimerOptions() {
        return new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5"));
    }

    /**
     * Stores the maximum set point in PSI, converting from bar when metric display is on;
     * setMinSetPointValue and setVarienceValue follow the same rule.
     */
    public void setMaxSetPointValue(double maxSetPointValue) {
        double maxSetPointValueConverted = maxSetPointValue;
        if (shouldDisplayMetricUnits()) {
            maxSetPointValueConverted = convertValue(maxSetPointValueConverted, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        this.maxsetpoint = maxSetPointValueConverted;
    }

    public void setMinSetPointValue(double minSetPointValue) {
        double minSetPointValueConverted = minSetPointValue;
        if (shouldDisplayMetricUnits()) {
            minSetPointValueConverted = convertValue(minSetPointValueConverted, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        this.minsetpoint = minSetPointValueConverted;
    }

    public void setVarienceValue(double varienceValue) {
        double varienceValueConverted = varienceValue;
        if (shouldDisplayMetricUnits()) {
            varienceValueConverted = convertValue(varienceValueConverted, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        this.variance = varienceValueConverted;
    }

    /**
     * Converts a value entered in the display unit back to PSI: bar becomes PSI in metric mode,
     * and the value is unchanged otherwise. It runs the opposite way to getMetricConvertedValue.
     */
    public Double getConvertedValue(double valueToConvert) {
        double convertedValue = valueToConvert;
        if (shouldDisplayMetricUnits()) {
            convertedValue = convertValue(convertedValue, metricUnitType.METRIC_UNIT_BAR, englishUnitType.ENGLISH_UNIT_PSI);
        }
        return convertedValue;
    }

    /**
     * Formats a PSI value with at most two decimals and no trailing zeros, converting it to bar
     * with the bar label in metric mode. 50.0 PSI prints as 50 followed by the PSI label, and a
     * converted 3.4474 prints as 3.45. This format uses the device locale's decimal separator,
     * unlike the US-fixed formats used for URLs.
     */
    @Override
    public String getMetricConvertedValue(double convertedVal) {
        String valString = "";
        DecimalFormat df = new DecimalFormat("#.##");
        if (shouldDisplayMetricUnits()) {
            double setPointValue = convertValue(convertedVal, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
            valString = df.format(setPointValue) + " " + metricUnitType.METRIC_UNIT_BAR.toString(context);
        } else {
            valString = df.format(convertedVal) + " " + englishUnitType.ENGLISH_UNIT_PSI.toString(context);
        }
        return valString;
    }

    /**
     * Same conversion and format as getMetricConvertedValue, without the unit label.
     */
    public String getMetricConvertedValueOnly(double convertedVal) {
        String valString = "";
        DecimalFormat df = new DecimalFormat("#.##");
        if (shouldDisplayMetricUnits()) {
            double setPointValue = convertValue(convertedVal, englishUnitType.ENGLISH_UNIT_PSI, metricUnitType.METRIC_UNIT_BAR);
            valString = df.format(setPointValue);
        } else {
            valString = df.format(convertedVal);
        }
        return valString;
    }

    /**
     * Puts the whole configuration into one GET URL, in this order: alias, the analog and digital
     * sensors for this tier's inputs, the checked pivot links, variance and set-point limits, then
     * either the basic-only power, VFD and relay settings or, for other tiers, latitude and
     * longitude. Values are read straight from the fields, so pressures go out in PSI. It is sent
     * as SEND_NEW_API_COMMAND_REQUEST, like ordinary commands.
     */
    @Override
    public void sendMainConfig()
    {
        RenraRenApplication myApp = (RenraRenApplication) context.getApplicationContext();
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        String getURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + serial;
        getURL = getURL + "&username=" + Uri.encode(myApp.name());
        getURL = getURL + "&" + context.getString(R.string.kAlias) + "=" + Uri.encode(alias);

        // Basic units use the CL analog type key and other tiers the VPC one. Either is sent as 1
        // before the per-input fields.
        if (analogSensors.length > 0) {
            String analogType = myApp.getString(R.string.kVPCAnalogType);
            if (isBasic()) {
                analogType = myApp.getString(R.string.kCLAnalogType);
            }
            getURL = getURL + "&" + analogType + "=1";
            for (int i = 0; i < getAnalogSensorInputNumbersByDeviceType().size(); i++) {
                AnalogSensor analogSensor = analogSensors[getAnalogSensorInputNumbersByDeviceType().get(i) - 1];
                // The sensor type is sent as its enum ordinal, so reordering or inserting
                // constants in analogSensorType changes the numbers the server receives.
                getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSel) + "=" + analogSensor.type.ordinal();
                if (analogSensor.type != analogSensorType.ANALOG_NONE) {
                    getURL = getURL + "&an" + analogSensor.inputNum + "alias=" + Uri.encode(analogSensor.alias);
                    // These threshold types send their low and high triggers in the US one-decimal
                    // format, so a trigger of 12 goes out as 12.0.
                    if (analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_30 ||
                            analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_100 ||
                            analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_200 ||
                            analogSensor.type == analogSensorType.ANALOG_TRANSDUCER_250 ||
                            analogSensor.type == analogSensorType.ANALOG_A2X200 ||
                            analogSensor.type == analogSensorType.ANALOG_CT_AMPS ||
                            analogSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION ||
                            analogSensor.type == analogSensorType.ANALOG_DECAGON_LEAF_WETNESS ||
                            analogSensor.type == analogSensorType.ANALOG_RHT_HUMIDITY ||
                            analogSensor.type == analogSensorType.ANALOG_IRROMETER_200 ||
                            analogSensor.type == analogSensorType.ANALOG_SURE_FIRE_400_PSI ||
                            analogSensor.type == analogSensorType.ANALOG_VOLTAGE_INPUT ||
                            analogSensor.type == analogSensorType.ANALOG_THERMISTOR)
                    {
                        String loType = "&an" + analogSensor.inputNum + "trlo=";
                        String hiType = "&an" + analogSensor.inputNum + "trhi=";
                        double loVal = analogSensor.lowTrigger;
                        double hiVal = analogSensor.highTrigger;
                        getURL = getURL + loType + decimalFormat.format(loVal);
                        getURL = getURL + hiType + decimalFormat.format(hiVal);
                    }
                    // Both 4-20 mA types send scaled minimum, scaled maximum and SI units from the
                    // option dictionary, and the plain 4-20 mA type also sends its kLVUnit option.
                    // The tank monitor and the 4-20 mA tank type send the tank's geometry and
                    // level unit instead. An option key that is absent from the dictionary is
                    // concatenated as the text null.
                    if (analogSensor.type == analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == analogSensorType.ANALOG_420_MA_TANK || analogSensor.type == analogSensorType.ANALOG_420_MA) {
                        if (analogSensor.type == analogSensorType.ANALOG_420_MA_TANK || analogSensor.type == analogSensorType.ANALOG_420_MA) {
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kScaledMin) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMin));
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kScaledMax) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMax));
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSIUnits) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kSIUnits));
                            if (analogSensor.type == analogSensorType.ANALOG_420_MA) {
                                getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kLVUnit) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit));
                            }
                        }
                        if (analogSensor.type != analogSensorType.ANALOG_420_MA) {
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSpecificGravityFluid) + "=" + analogSensor.tank.specificGravity;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kTankDiameterFt) + "=" + analogSensor.tank.tankDiameterFt;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kTankDiameterIn) + "=" + analogSensor.tank.tankDiameterIn;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kTankHeightFt) + "=" + analogSensor.tank.tankHeightFt;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kTankHeightIn) + "=" + analogSensor.tank.tankHeightIn;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSensorDistanceFt) + "=" + analogSensor.tank.sensorDistanceFt;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSensorDistanceIn) + "=" + analogSensor.tank.sensorDistanceIn;
                            getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kLVUnit) + "=" + analogSensor.tank.lvUnit;
                        }
                    }
                    // The thermistor start date is the stored kGddsd option, which must be a Date
                    // since it is cast, or else the first day of the current year. Only its month
                    // and day, formatted in the unit's time zone, are sent, as two separate fields
                    // such as 01 and 01.
                    if (analogSensor.type == analogSensorType.ANALOG_THERMISTOR) {
                        SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
                        monthDayFormat.setTimeZone(timezone);

                        Date gddsd = null;
                        if (analogSensor.optionalValuesDictionary.containsKey(context.getString(R.string.kGddsd))) {
                            gddsd = (Date) analogSensor.optionalValuesDictionary.get(context.getString(R.string.kGddsd));
                        } else {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            gddsd = cal.getTime();
                        }
                        String gddsdStr = monthDayFormat.format(gddsd);
                        String[] comps = gddsdStr.split("/");
                        String month = comps[0];
                        String day = comps[1];

                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kGddsdm) + "=" + month;
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kGddsdd) + "=" + day;
                    }
                    if (analogSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D) {
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kTankCapacity) + "=" + analogSensor.tank.tankCapacity;
                    }
                    if (analogSensor.type == analogSensorType.ANALOG_CT_AMPS) {
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kOpt) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kOpt));
                    }
                    if (analogSensor.type == analogSensorType.ANALOG_SCALED_INPUT) {
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kVoltsMin) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kVoltsMin));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kVoltsMax) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kVoltsMax));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kScaledMin) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMin));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kScaledMax) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMax));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kSIUnits) + "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kSIUnits));
                    }
                    if (analogSensor.type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kUnits)+ "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kUnits));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kOffset)+ "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kOffset));
                    }
                    if (analogSensor.type == analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kModel)+ "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kModel));
                        getURL = getURL + "&an" + analogSensor.inputNum + context.getString(R.string.kCalib)+ "=" + analogSensor.optionalValuesDictionary.get(context.getString(R.string.kCalib));
                    }
                }
            }
        }
        // Basic units use the CL digital type key and other tiers the VPC one. Each listed input
        // sends sel=0 when it has no sensor. Otherwise it sends its alias (Digital by default),
        // its type number and fields for that type. Debounce values and most flow-meter options
        // are cast to Integer or Double, so the dictionary must already hold those types.
        if (digitalSensors.length > 0) {
            String digitalType = myApp.getString(R.string.kVPCDigitalType);
            if (isBasic()) {
                digitalType = myApp.getString(R.string.kCLDigitalType);
            }
            getURL = getURL + "&" + digitalType + "=1";
            List<Integer> digitalSensorInputNumbersByDeviceType = getDigitalSensorInputNumbersByDeviceType();
            for (int i = 0; i < digitalSensorInputNumbersByDeviceType.size(); i++) {
                DigitalSensor digitalSensor = digitalSensors[digitalSensorInputNumbersByDeviceType.get(i) - 1];
                HashMap<String, Object> options = digitalSensor.optionalValuesDictionary;
                if (digitalSensor.type == digitalSensorType.DIGITAL_NONE) {
                    getURL = getURL + "&dig" + (i + 1) + "sel=" + 0;
                } else {
                    String digAlias = String.valueOf(options.containsKey(context.getString(R.string.kAlias)) ? options.get(context.getString(R.string.kAlias)) : "Digital");
                    getURL = getURL + "&dig" + (i + 1) + "alias=" + Uri.encode(digAlias);
                    getURL = getURL + "&dig" + (i + 1) + "sel=" + digitalSensorType.toInt(digitalSensor.type);
                    if (digitalSensor.type == digitalSensorType.DIGITAL_DAVIS_WIND_SPEED ||
                            digitalSensor.type == digitalSensorType.DIGITAL_TIPPING_BUCKET ||
                            digitalSensor.type == digitalSensorType.DIGITAL_ET_GAGE) {
                        int dbon = options.containsKey(context.getString(R.string.kDebounceOn)) ? (Integer) options.get(context.getString(R.string.kDebounceOn)) : 0;
                        getURL = getURL + "&dig" + (i + 1) + "dbon=" + dbon;
                        int dboff = options.containsKey(context.getString(R.string.kDebounceOff)) ? (Integer) options.get(context.getString(R.string.kDebounceOff)) : 0;
                        getURL = getURL + "&dig" + (i + 1) + "dboff=" + dboff;
                    }
                    if (digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
                        FlowMeter flowMeter = (FlowMeter) digitalSensor;
                        HashMap<String, Object> optionalValues = flowMeter.optionalValuesDictionary;

                        // Every flow meter sends flow_type (default 1), opt0 as the yearly
                        // allotment (default 0) and opt1 as the year start's month and day. The
                        // slash is URL-encoded, so the default year start goes out as 01%2F01.
                        int flowType = optionalValues.containsKey(context.getString(R.string.kInnerd)) ? (Integer) optionalValues.get(context.getString(R.string.kInnerd)) : 1;
                        getURL = getURL + "&dig" + (i + 1) + "flow_type=" + flowType;

                        int yearAllotment = optionalValues.containsKey(context.getString(R.string.kYearAllotment)) ? (Integer) optionalValues.get(context.getString(R.string.kYearAllotment)) : 0;
                        getURL = getURL + "&dig" + (i + 1) + "opt0=" + yearAllotment;

                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
                        dateFormat.setTimeZone(timezone);

                        Date yearStart = null;
                        if (optionalValues.containsKey(context.getString(R.string.kYearStart))) {
                            yearStart = (Date) optionalValues.get(context.getString(R.string.kYearStart));
                        } else {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            yearStart = cal.getTime();
                        }
                        String opt1Value = dateFormat.format(yearStart);
                        getURL = getURL + "&dig" + (i + 1) + "opt1=" + Uri.encode(opt1Value);

                        // Extra fields depend on the meter type. One type sends nothing more. The
                        // branch that sends pdi and hid defaults them to 3 and 1, reads its
                        // K-factor from the stored value's text (default 0.167) and galperrev from
                        // a stored String (default 0.167). The generic type adds a K-factor
                        // (default 0.0) and opt2 to opt4 (default 0). One further type defaults
                        // its K-factor to 0.061117, and all others to 0.0.
                        if (flowMeter.flowType == flowMeterType.FLOW_DRIPGARD) {
                            // no extra parameters for this meter type
                        } else if (flowMeter.flowType == flowMeterType.FLOW_MCCROMETER_EA_631) {
                            int pdi = optionalValues.containsKey(context.getString(R.string.kPdi)) ? (Integer) optionalValues.get(context.getString(R.string.kPdi)) : 3;
                            int hid = optionalValues.containsKey(context.getString(R.string.kHid)) ? (Integer) optionalValues.get(context.getString(R.string.kHid)) : 1;
                            Double kfactor = optionalValues.containsKey(context.getString(R.string.kKFactor)) ? Double.parseDouble(optionalValues.get(context.getString(R.string.kKFactor)).toString()) : 0.167;
                            String galperrev = optionalValues.containsKey(context.getString(R.string.kKFactorRevolution)) ? (String) optionalValues.get(context.getString(R.string.kKFactorRevolution)) : "0.167";
                            getURL = getURL + "&dig" + (i + 1) + "pdi=" + pdi;
                            getURL = getURL + "&dig" + (i + 1) + "hid=" + hid;
                            if (kfactor != null) {
                                getURL = getURL + "&dig" + (i + 1) + "kfactor=" + kfactor;
                            }
                            if (galperrev != null) {
                                getURL = getURL + "&dig" + (i + 1) + "galperrev=" + Double.parseDouble(galperrev);
                            }
                        } else if (flowMeter.flowType == flowMeterType.FLOW_GENERIC) {
                            Double kfactor = optionalValues.containsKey(context.getString(R.string.kKFactor)) ? (Double) optionalValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.0);
                            int opt2 = optionalValues.containsKey(context.getString(R.string.kOpt2)) ? (Integer) optionalValues.get(context.getString(R.string.kOpt2)) : 0;
                            int opt3 = optionalValues.containsKey(context.getString(R.string.kOpt3)) ? (Integer) optionalValues.get(context.getString(R.string.kOpt3)) : 0;
                            int opt4 = optionalValues.containsKey(context.getString(R.string.kOpt4)) ? (Integer) optionalValues.get(context.getString(R.string.kOpt4)) : 0;
                            getURL = getURL + "&dig" + (i + 1) + "kfactor=" + kfactor;
                            getURL = getURL + "&dig" + (i + 1) + "opt2=" + opt2;
                            getURL = getURL + "&dig" + (i + 1) + "opt3=" + opt3;
                            getURL = getURL + "&dig" + (i + 1) + "opt4=" + opt4;
                        } else if (flowMeter.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
                            Double kfactor = optionalValues.containsKey(context.getString(R.string.kKFactor)) ? (Double) optionalValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.061117);
                            getURL = getURL + "&dig" + (i + 1) + "kfactor=" + kfactor;
                        } else {
                            Double kfactor = optionalValues.containsKey(context.getString(R.string.kKFactor)) ? (Double) optionalValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.0);
                            getURL = getURL + "&dig" + (i + 1) + "kfactor=" + kfactor;
                        }
                    }
                }
            }
        }
        // Sent only when links exist. Each checked link uses its list position as the suffix, so
        // unchecked links leave gaps: links 0 and 2 are sent when the middle one is unchecked. Set
        // points are added as Java's default double text.
        if (irrigationLinks.size() > 0) {
            getURL = getURL + "&" + context.getString(R.string.kVpcPivotLinkVal) + "=1";
            for (int i = 0; i < irrigationLinks.size(); i++) {
                if (irrigationLinks.get(i).isChecked()) {
                    getURL = getURL + "&" + context.getString(R.string.kVpcPivotLinks) + i + "=" + irrigationLinks.get(i).getSerialNumber();
                    getURL = getURL + "&" + context.getString(R.string.kPivotCenterSetPoint) + i + "=" + irrigationLinks.get(i).getPivot_pres_center_set_point();
                    getURL = getURL + "&" + context.getString(R.string.kPivotEndSetPoint) + i + "=" + irrigationLinks.get(i).getPivot_pres_end_set_point();
                    getURL = getURL + "&" + context.getString(R.string.kInitialSetPoint) + i + "=" + irrigationLinks.get(i).getInitial_set_point();
                    getURL = getURL + "&" + context.getString(R.string.kAux1Setting) + i + "=" + irrigationLinks.get(i).getLinkedPivotAux1Setting();
                    getURL = getURL + "&" + context.getString(R.string.kAux2Setting) + i + "=" + irrigationLinks.get(i).getLinkedPivotAux2Setting();
                }
            }
        }
        // Variance and the set-point limits are sent in PSI as stored, as Java's default double
        // text, so 4 goes out as 4.0.
        getURL = getURL + "&" + context.getString(R.string.kVariance) + "=" + variance;
        getURL = getURL + "&" + context.getString(R.string.kMinSetPoint) + "=" + minsetpoint;
        getURL = getURL + "&" + context.getString(R.string.kMaxSetPoint) + "=" + maxsetpoint;

        // Power, VFD and relay settings are sent only for basic units. The VFD type is 1 with both
        // frequency limits when hasVFD is set, and 0 otherwise.
        if (isBasic()) {
            if (WTFlag) {
                getURL = getURL + "&" + context.getString(R.string.kOtherSerial) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kOtherSerial) + "=0";
            }
            if (hasVFD) {
                getURL = getURL + "&" + context.getString(R.string.kCl_VRI_type) + "=1";
                getURL = getURL + "&" + context.getString(R.string.kZeroHz) + "=" + vfdFrequencyMin;
                getURL = getURL + "&" + context.getString(R.string.kTenHz) + "=" + vfdFrequencyMax;
            } else {
                getURL = getURL + "&" + context.getString(R.string.kCl_VRI_type) + "=0";
            }
            if (powerOutput5v) {
                getURL = getURL + "&" + context.getString(R.string.kPowerOutput5v) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPowerOutput5v) + "=0";
            }
            if (powerOutput12v) {
                getURL = getURL + "&" + context.getString(R.string.kPowerOutput12v) + "=1";
            } else {
                getURL = getURL + "&" + context.getString(R.string.kPowerOutput12v) + "=0";
            }
            getURL = getURL + "&" + context.getString(R.string.kPwrDebounceOn) + "=" + powerDebounceOn;
            getURL = getURL + "&" + context.getString(R.string.kPwrDebounceOff) + "=" + powerDebounceOff;

            // A disabled relay among relays 1 to 4 sends only its disabled flag. An enabled one
            // sends its alias, a no field that is the inverse of momentary, then its momentary,
            // continuous-radio, disabled (0), opposite and delay settings.
            getURL += "&" + context.getResources().getString(R.string.kCLRelayType) + "=1";

            if (relay1.disabledFlag) {
                getURL += "&relay1" + context.getString(R.string.kRelayDis) + "=" + (relay1.disabledFlag ? 1: 0);
            } else {
                getURL += "&relay1alias=" + Uri.encode(relay1.alias);
                getURL += "&relay1no=" + (relay1.momentaryFlag ? 0 : 1);
                getURL += "&relay1" + context.getString(R.string.kRelayMomentary) + "=" + (relay1.momentaryFlag ? 1: 0);
                getURL += "&relay1" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (relay1.continuousRadioCommFlag ? 1: 0);
                getURL += "&relay1" + context.getString(R.string.kRelayDis) + "=" + (relay1.disabledFlag ? 1: 0);
                getURL += "&relay1" + context.getString(R.string.kRelayOnOffOpp) + "=" + (relay1.onOffOppFlag ? 1: 0);
                getURL += "&relay1" + context.getString(R.string.kRelayDelayTimer) + "=" + relay1.delayTimer;
            }
            if (relay2.disabledFlag) {
                getURL += "&relay2" + context.getString(R.string.kRelayDis) + "=" + (relay2.disabledFlag ? 1: 0);
            } else {
                getURL += "&relay2alias=" + Uri.encode(relay2.alias);
                getURL += "&relay2no=" + (relay2.momentaryFlag ? 0 : 1);
                getURL += "&relay2" + context.getString(R.string.kRelayMomentary) + "=" + (relay2.momentaryFlag ? 1: 0);
                getURL += "&relay2" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (relay2.continuousRadioCommFlag ? 1: 0);
                getURL += "&relay2" + context.getString(R.string.kRelayDis) + "=" + (relay2.disabledFlag ? 1: 0);
                getURL += "&relay2" + context.getString(R.string.kRelayOnOffOpp) + "=" + (relay2.onOffOppFlag ? 1: 0);
                getURL += "&relay2" + context.getString(R.string.kRelayDelayTimer) + "=" + relay2.delayTimer;
            }
            if (relay3.disabledFlag) {
                getURL += "&relay3" + context.getString(R.string.kRelayDis) + "=" + (relay3.disabledFlag ? 1: 0);
            } else {
                getURL += "&relay3alias=" + Uri.encode(relay3.alias);
                getURL += "&relay3no=" + (relay3.momentaryFlag ? 0 : 1);
                getURL += "&relay3" + context.getString(R.string.kRelayMomentary) + "=" + (relay3.momentaryFlag ? 1: 0);
                getURL += "&relay3" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (relay3.continuousRadioCommFlag ? 1: 0);
                getURL += "&relay3" + context.getString(R.string.kRelayDis) + "=" + (relay3.disabledFlag ? 1: 0);
                getURL += "&relay3" + context.getString(R.string.kRelayOnOffOpp) + "=" + (relay3.onOffOppFlag ? 1: 0);
                getURL += "&relay3" + context.getString(R.string.kRelayDelayTimer) + "=" + relay3.delayTimer;
            }
            if (relay4.disabledFlag) {
                getURL += "&relay4" + context.getString(R.string.kRelayDis) + "=" + (relay4.disabledFlag ? 1: 0);
            } else {
                getURL += "&relay4alias=" + Uri.encode(relay4.alias);
                getURL += "&relay4no=" + (relay4.momentaryFlag ? 0 : 1);
                getURL += "&relay4" + context.getString(R.string.kRelayMomentary) + "=" + (relay4.momentaryFlag ? 1: 0);
                getURL += "&relay4" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (relay4.continuousRadioCommFlag ? 1: 0);
                getURL += "&relay4" + context.getString(R.string.kRelayDis) + "=" + (relay4.disabledFlag ? 1: 0);
                getURL += "&relay4" + context.getString(R.string.kRelayOnOffOpp) + "=" + (relay4.onOffOppFlag ? 1: 0);
                getURL += "&relay4" + context.getString(R.string.kRelayDelayTimer) + "=" + relay4.delayTimer;
            }
            // Relay 5 uses the AC1 keys, with the reverse sense to the relay disabled fields: 0
            // when disabled, and 1 plus the URL-encoded alias when enabled.
            if (relay5.disabledFlag) {
                getURL += "&" + context.getString(R.string.kAc1Dis) + "=" + 0;
            } else {
                getURL += "&" + context.getString(R.string.kAc1Dis) + "=" + 1;
                getURL += "&" + context.getString(R.string.kAc1Alias) + "=" + Uri.encode(relay5.alias);
            }
        } else {
            // Non-basic units send latitude and longitude instead, with fourteen decimals and a
            // period separator, so 41.5 becomes 41.50000000000000.
            DecimalFormat df = new DecimalFormat("0.00000000000000", new DecimalFormatSymbols(Locale.US));
            getURL += "&lat=" + df.format(latitude) + "&lng=" + df.format(longitude);
        }
        // The os, empty v, token and empty callback parameters always go last.
        getURL += "&os=droid&v=";
        getURL += "&token=" + myApp.token();
        getURL += "&callback=";

        assignJSONParametersFromRequest(getURL, requestType.SEND_NEW_API_COMMAND_REQUEST);
    }
}
