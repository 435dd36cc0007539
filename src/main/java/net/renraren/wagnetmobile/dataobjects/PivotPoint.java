/*
 * Specializes PivotController for pivot-point units. JSON parsing goes through the parent, and the
 * initWithDictionary override then sets the unit type and the analog and digital input counts to
 * the pivot-point values. copy() rebuilds an instance field by field, starting from the
 * no-argument constructor. The analog-sensor methods map sensor types to string identifiers and
 * back, and list the selectable sensor types for an input. The speed and pressure overrides adjust
 * display text based on displayType and the first analog sensor.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class PivotPoint extends PivotController
{
    public double hunpsi;
    /**
     * A value of 1 switches getSpeedString to a whole-number per-minute display; any other value
     * keeps the parent's text.
     */
    public int displayType;
    public String sid_id,psensor;
    public boolean speedFlag,endgunFlag,startFlag,dirFlag;


    /**
     * Sets only the input counts; copy() assigns every other field afterwards.
     */
    public PivotPoint() // used by copy()
    {
        numAnalogInputs = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;

        numDigitalInputs = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
    }

    /**
     * Both JSON constructors pass straight through to PivotController.
     */
    public PivotPoint(Context context, JSONObject pivotPointJSON)
    {
        super(context, pivotPointJSON);
    }

    public PivotPoint(JSONObject pivotPointJSON)
    {
        super(pivotPointJSON);
    }

    @Override
    public void initWithDictionary(JSONObject pivotPointJSON)
    {
        // The parent runs first, so the three assignments below override whatever it set for unit
        // type and input counts.
        super.initWithDictionary(pivotPointJSON);

        unitType = RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE;

        numAnalogInputs = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;

        numDigitalInputs = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
    }

    @Override
    public PivotPoint copy()
    {
        // Reference-typed fields assigned directly, such as context, are shared with the original;
        // separate collections and objects come only from the copy...() helpers and the relay
        // copy() calls. Any field added to this class or its parent must also be added here, or
        // copies keep its default value.
        PivotPoint newPivotPoint = new PivotPoint();

        newPivotPoint.identifier = identifier;

        newPivotPoint.context = context;

        newPivotPoint.alias = alias;

        newPivotPoint.unitType = unitType;

        newPivotPoint.handle = handle;

        newPivotPoint.groupNumber = groupNumber;
        newPivotPoint.orderInGroup = orderInGroup;

        newPivotPoint.serial = serial;

        newPivotPoint.version = version;

        newPivotPoint.service = service;

        newPivotPoint.latitude = latitude;

        newPivotPoint.longitude = longitude;

        newPivotPoint.timezone = timezone;

        newPivotPoint.powerTypeText = powerTypeText;

        newPivotPoint.serviceLevelText = serviceLevelText;

        newPivotPoint.carrierText = carrierText;

        newPivotPoint.power = power;

        newPivotPoint.batt = batt;

        newPivotPoint.signal = signal;

        newPivotPoint.quickCommandStatus = quickCommandStatus;

        newPivotPoint.lastReading = lastReading;

        newPivotPoint.lastReadingUNIXTime = lastReadingUNIXTime;

        newPivotPoint.hasNewReading = hasNewReading;

        newPivotPoint.checkForNewReading = checkForNewReading;

        newPivotPoint.activeCmds = activeCmds;

        newPivotPoint.fiveCmds = copyFiveCmds();

        newPivotPoint.notes = copyNotes();

        newPivotPoint.fieldinformation = copyFieldInformation();

        newPivotPoint.analogSensors = copyAnalogSensors();

        newPivotPoint.digitalSensors = copyDigitalSensors();

        // These copied values overwrite the defaults the no-argument constructor set.
        newPivotPoint.numAnalogInputs = numAnalogInputs;

        newPivotPoint.numDigitalInputs = numDigitalInputs;

        newPivotPoint.hasInputNames = hasInputNames;

        newPivotPoint.loadControlMonitorEnabled = loadControlMonitorEnabled;

        newPivotPoint.pendingLoadControl = pendingLoadControl;

        newPivotPoint.underLoadControl = underLoadControl;

        newPivotPoint.loadControlArray = copyLoadControlArray();

        newPivotPoint.pendingOverride = pendingOverride;

        newPivotPoint.underOverride = underOverride;

        newPivotPoint.overrideArray = copyOverrideArray();

        newPivotPoint.loadControlRestartEnabled = loadControlRestartEnabled;

        newPivotPoint.ignoreTimedCommands = ignoreTimedCommands;

        newPivotPoint.loadControlAutoStop = loadControlAutoStop;

        // relay1 and relay2 must be non-null here, since copy() is called on them.
        newPivotPoint.relay1 = relay1.copy();

        newPivotPoint.relay2 = relay2.copy();

        // data and requests are assigned rather than copied, so when they are objects, edits
        // through either pivot affect both.
        newPivotPoint.data = data;

        newPivotPoint.currentSoilPlotType = currentSoilPlotType;

        newPivotPoint.requests = requests;

        newPivotPoint.behind = behind;

        newPivotPoint.status = status;

        newPivotPoint.pivotSpeed = pivotSpeed;

        newPivotPoint.ipm = ipm;

        newPivotPoint.pivotAngle = pivotAngle;

        newPivotPoint.errorAngle = errorAngle;

        newPivotPoint.stopAtAngle = stopAtAngle;

        newPivotPoint.stopAngleEnabled = stopAngleEnabled;

        newPivotPoint.dir = dir;

        newPivotPoint.pressureMV = pressureMV;

        newPivotPoint.acreInches = acreInches;

        newPivotPoint.endgunState = endgunState;
        newPivotPoint.endgun2State = endgun2State;
        newPivotPoint.endgun3State = endgun3State;
        newPivotPoint.endgun4State = endgun4State;

        newPivotPoint.last_lat = last_lat;

        newPivotPoint.last_lng = last_lng;

        newPivotPoint.currDistance = currDistance;

        newPivotPoint.travelDistance = travelDistance;

        newPivotPoint.fullRevTime = fullRevTime;

        newPivotPoint.remainingRevTime = remainingRevTime;

        newPivotPoint.currentCycleTime = currentCycleTime;

        newPivotPoint.wfpFlag = wfpFlag;

        newPivotPoint.hasStart = hasStart;

        newPivotPoint.hasStartTime = hasStartTime;

        newPivotPoint.hasStartDir = hasStartDir;

        newPivotPoint.hasStop = hasStop;

        newPivotPoint.hasStopTime = hasStopTime;

        newPivotPoint.hasStopAngle = hasStopAngle;

        newPivotPoint.hasChangeDir = hasChangeDir;

        newPivotPoint.timedCommands = copyTimedCommands();

        newPivotPoint.sim_dir_start = sim_dir_start;

        newPivotPoint.hasSpeedControl = hasSpeedControl;

        newPivotPoint.hasDirectionalSpeedControl = hasDirectionalSpeedControl;

        newPivotPoint.hasBigSpeedTables = hasBigSpeedTables;

        newPivotPoint.hasEndgunControl = hasEndgunControl;
        newPivotPoint.hasEndgunDisplay = hasEndgunDisplay;
        newPivotPoint.hasEndgun2Control = hasEndgun2Control;
        newPivotPoint.hasEndgun3Control = hasEndgun3Control;
        newPivotPoint.hasEndgun4Control = hasEndgun4Control;

        newPivotPoint.speedTables = copySpeedTables();

        newPivotPoint.endgunTables = copyEndgunTables();

        newPivotPoint.endgun2Tables = copyEndgun2Tables();
        newPivotPoint.endgun3Tables = copyEndgun3Tables();
        newPivotPoint.endgun4Tables = copyEndgun4Tables();

        newPivotPoint.programs = copyPrograms();

        newPivotPoint.activeSpeedTable = activeSpeedTable;
        newPivotPoint.activeFwdSpeedTable = activeFwdSpeedTable;
        newPivotPoint.activeRevSpeedTable = activeRevSpeedTable;

        newPivotPoint.activeEndgunTable = activeEndgunTable;

        newPivotPoint.activeEndgun2Table = activeEndgun2Table;
        newPivotPoint.activeEndgun3Table = activeEndgun3Table;
        newPivotPoint.activeEndgun4Table = activeEndgun4Table;

        newPivotPoint.activeProgram = activeProgram;

        newPivotPoint.showAngleIndicators = showAngleIndicators;

        newPivotPoint.underSpeedOverride = underSpeedOverride;

        newPivotPoint.linkedCLs = copyLinkedCLs();

        newPivotPoint.pivotType = pivotType;
        newPivotPoint.lateral = lateral;
        newPivotPoint.lateralInverseFlag = lateralInverseFlag;

        newPivotPoint.pivotLength = pivotLength;
        newPivotPoint.linearLength = linearLength;
        newPivotPoint.endgunLength = endgunLength;

        newPivotPoint.fullHr = fullHr;
        newPivotPoint.fullMin = fullMin;

        newPivotPoint.min_angle = min_angle;
        newPivotPoint.max_angle = max_angle;

        newPivotPoint.zpsi = zpsi;

        newPivotPoint.flowRate = flowRate;

        newPivotPoint.minRate = minRate;
        newPivotPoint.maxRate = maxRate;

        newPivotPoint.cornerCoords = copyCornerCoords();

        // The remaining fields are the ones declared in this class rather than in PivotController.
        newPivotPoint.sid_id = sid_id;

        newPivotPoint.speedFlag = speedFlag;

        newPivotPoint.endgunFlag = endgunFlag;

        newPivotPoint.startFlag = startFlag;

        newPivotPoint.dirFlag = dirFlag;

        newPivotPoint.psensor = psensor;

        newPivotPoint.hunpsi = hunpsi;

        newPivotPoint.displayType = displayType;

        return newPivotPoint;
    }

    // Display type 1 shows the speed as a whole number in inches (or centimeters) per minute
    @Override
    public String getSpeedString()
    {
        String speedStr;

        // Example: with displayType 1, a getIpm() value of 12.9 shows as 12 followed directly by
        // the unit label, since the int cast truncates.
        if (displayType == 1)
        {
            String imperialUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM.toString(context);
            String unit;

            // Only the label depends on the metric setting; the number always comes from getIpm().
            if (shouldDisplayMetricUnits())
            {
                unit = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE.toString(context);
            }
            else
            {
                unit = imperialUnit;
            }

            double ipmVal = getIpm();
            speedStr = String.valueOf((int) ipmVal) + unit;
        }
        else
        {
            // Other display types keep the parent's formatting.
            speedStr = super.getSpeedString();
        }

        return speedStr;
    }

    @Override
    public String getPressureString()
    {
        // The parent's text is the default and is kept when there are no analog sensors.
        String pressureStr = super.getPressureString();

        // Prioritize non-numeric strings if applicable
        if (analogSensors != null && analogSensors.length > 0)
        {
            AnalogSensor mainAnalogSensor = analogSensors[0];

            // Only input 0 of the first sensor is checked; when it does not show a numeric value,
            // its text replaces the parent's string.
            if (!mainAnalogSensor.showsNumericValue(0))
            {
                pressureStr = mainAnalogSensor.getNonNumericValueString(0);
            }
        }

        return pressureStr;
    }

    /**
     * Turns a JSON sensor-type string into the enum. Matching is exact and case-sensitive, and
     * both "none" and any unrecognized string give ANALOG_NONE. typeString must be non-null, since
     * toString() is called on it.
     */
    @Override
    public RenraRenApplication.analogSensorType assignAnalogSensorType(Object typeString)
    {
        RenraRenApplication.analogSensorType type;

        if (typeString.toString().equals("none"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_NONE;
        }
        else if (typeString.toString().equals("msp300"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER;
        }
        else if (typeString.toString().equals("raw"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_RAW_DATA;
        }
        else if (typeString.toString().equals("pswitch"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
        }
        else if (typeString.toString().equals("200psi"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
        }
        else if (typeString.toString().equals("other"))
        {
            type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_OTHER;
        }
        else
        {
            type = RenraRenApplication.analogSensorType.ANALOG_NONE;
        }

        return type;
    }

    /**
     * Inverse of assignAnalogSensorType for the first analog sensor: each known type returns the
     * string that parses back to it, e.g. ANALOG_TRANSDUCER_200 gives "200psi". analogSensors must
     * hold at least one element, or the index access throws.
     */
    public String getPressureSensorURLIdentifier()
    {
        AnalogSensor pressureSensor = analogSensors[0];
        String sensorType;

        switch (pressureSensor.type)
        {
            case ANALOG_TRANSDUCER:
                sensorType = "msp300";
                break;
            case ANALOG_RAW_DATA:
                sensorType = "raw";
                break;
            case ANALOG_PRESSURE_SWITCH:
                sensorType = "pswitch";
                break;
            case ANALOG_TRANSDUCER_200:
                sensorType = "200psi";
                break;
            case ANALOG_TRANSDUCER_OTHER:
                sensorType = "other";
                break;
            // ANALOG_NONE and any enum value not listed above map to "none".
            case ANALOG_NONE:
            default:
                sensorType = "none";
                break;
        }

        return sensorType;
    }

    /**
     * Builds a fresh AnalogSensor for each selectable type, all bound to the same clamped input
     * number, for the caller to choose from.
     */
    @Override
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNumber)
    {
        // Clamps to the range 1 to PIVOT_POINT_ANALOG_INPUT_SIZE: zero or a negative value becomes
        // 1, and anything past the last input becomes the last input.
        inputNumber = Math.max(1, inputNumber);

        // Keep the input number within the pivot point's analog inputs
        inputNumber = Math.min(RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE, inputNumber);

        ArrayList<AnalogSensor> sensorOptions = new ArrayList<>();

        AnalogSensor AMP_transducerSensor = new AnalogSensor(context, inputNumber);
        AMP_transducerSensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER;

        AnalogSensor AMP_rawSensor = new AnalogSensor(context, inputNumber);
        AMP_rawSensor.type = RenraRenApplication.analogSensorType.ANALOG_RAW_DATA;

        AnalogSensor AMP_pressureSwitchSensor = new AnalogSensor(context, inputNumber);
        AMP_pressureSwitchSensor.type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;

        AnalogSensor AMP_transducer200Sensor = new AnalogSensor(context, inputNumber);
        AMP_transducer200Sensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;

        AnalogSensor AMP_transducerOtherSensor = new AnalogSensor(context, inputNumber);
        AMP_transducerOtherSensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_OTHER;

        AnalogSensor AMP_otherSensor = new AnalogSensor(context, inputNumber);
        AMP_otherSensor.type = RenraRenApplication.analogSensorType.ANALOG_NONE;

        // Options are returned as transducer, raw, pressure switch, 200 transducer, other
        // transducer, then none.
        sensorOptions.add(AMP_transducerSensor);
        sensorOptions.add(AMP_rawSensor);
        sensorOptions.add(AMP_pressureSwitchSensor);
        sensorOptions.add(AMP_transducer200Sensor);
        sensorOptions.add(AMP_transducerOtherSensor);
        sensorOptions.add(AMP_otherSensor);

        return sensorOptions;
    }
}
