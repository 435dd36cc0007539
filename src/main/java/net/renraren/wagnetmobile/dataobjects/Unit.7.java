package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.google.maps.android.clustering.ClusterItem;
import com.torvotor.valley365.dataobjects.FieldInformation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Unit implements ClusterItem {

    public String serial; // shown to the user by getSerialForDisplay

    public String serviceLevelText;

    public RenraRenApplication.unitTypeNumber unitType;

    public double batt;// battery voltage

    public int signal;// signal strength

    public Context context;  // used for string resources and the application object

    public ArrayList<TimedCommand> timedCommands = new ArrayList<>();
    public Relay relay1;
    public Relay relay2;
    /**
     * Defaults to the device zone; it sets the local time of day used when computing the next run
     * of a timed command.
     */
    public TimeZone timezone = TimeZone.getDefault();

    /**
     * Starts empty rather than null so counting and lookups work before any sensors are parsed.
     */
    public AnalogSensor[] analogSensors = new AnalogSensor[0];
    public DigitalSensor[] digitalSensors = new DigitalSensor[0];

    /**
     * Nested JSON of command flags read by the key lookups below; null means the unit offers no
     * control.
     */
    public JSONObject cmdAbilities;

    /**
     * Read only by hasMdCfgAvailableCommandForKey, with the same nesting rules as cmdAbilities.
     */
    public JSONObject mdCfgAbilities;

    /**
     * Used only for weather units; other types take a fixed size from RenraRenApplication.
     */
    public int numAnalogInputs;
    public int numDigitalInputs;

    /**
     * Generates a Delete Note request and assigns the result to this Unit's parameter object.
     *
     * @param note The note to delete.
     */
    public void sendDeleteNote(Note note) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String requestString = context.getString(R.string.apiPath);
        requestString +=
                context.getString(R.string.sendNewAPIDeleteNoteURL);
        // serial is appended straight after the URL resource without encoding, so that resource
        // must end where the serial value begins.
        requestString += serial;
        // The user name is URI-encoded so characters such as spaces or ampersands cannot break the
        // query string.
        requestString += "&username=" + Uri.encode(app.name());
        // The note is identified by its identifier, not by any position in a list.
        requestString += "&id=" + note.identifier;
        requestString += "&os=droid&v=3.8.9";
        String token = app.token();
        requestString += "&token=" + token;

        // The token is masked so it does not end up in the log
        Log.d("Unit", "Delete Note URL: " + requestString.replace("&token=" + token, "&token=***"));

        assignJSONParametersFromRequest(
                requestString,
                RenraRenApplication.requestType.SEND_NEW_API_DELETE_NOTE_REQUEST
        );
    }

    /**
     * Generates a Delete Field Description request and assigns the result to this Unit's parameter object.
     *
     * @param field The field whose description is deleted.
     */
    public void sendDeleteFieldDescription(FieldInformation field) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String requestString = context.getString(R.string.apiPath);
        requestString +=
                context.getString(R.string.sendNewAPIDeleteFieldDescriptionURL);
        requestString += serial;
        requestString += "&username=" + Uri.encode(app.name());
        requestString += "&os=droid&v=3.8.9";
        String token = app.token();
        requestString += "&token=" + token;
        // The field id is added after the token, so the masking below still leaves it visible in
        // the log.
        requestString += "&fid=" + field.fid;

        // The token is masked so it does not end up in the log
        Log.d("Unit", "Delete Note URL: " + requestString.replace("&token=" + token, "&token=***"));

        assignJSONParametersFromRequest(
                requestString,
                RenraRenApplication.requestType.SEND_NEW_API_DELETE_NOTE_REQUEST
        );
    }

    public void sendReadingRequest() {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        // Generate this class's request string
        String requestString = context.getString(R.string.apiPath);
        requestString += context.getString(R.string.sendNewAPICommandURL);
        requestString += serial;
        requestString += "&username=" + Uri.encode(app.name());
        requestString += "&request=1";
        requestString += "&os=droid&v=3.8.9";
        // The token is sent in the query string; this request is not logged, so no masking is
        // needed.
        requestString += "&token=" + app.token();

        assignJSONParametersFromRequest(requestString,
                RenraRenApplication.requestType.SEND_NEW_API_READING_REQUEST);
    }

    public void sendModifiedTimedCommand(int id,
                                         RenraRenApplication.weekdays days) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        // Generate this class's request string
        String requestString = context.getString(R.string.apiPath);
        requestString += context
                .getString(R.string.sendNewAPICommandURL);
        requestString += serial;
        requestString += "&username=" + Uri.encode(app.name());
        // The timed command is addressed by its id and its new weekday set is sent as the combined
        // bit value from days.toInt().
        requestString += "&time_id=" + id;
        requestString += "&time_days=" + days.toInt();
        requestString += "&os=droid&v=3.8.9";
        requestString += "&token=" + app.token();

        assignJSONParametersFromRequest(requestString,
                RenraRenApplication.requestType.SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST
        );

    }

    public boolean allowsNotes() {
        return hasAvailableCommandForKey(context.getString(R.string.kNotes), null);
    }

    public boolean allowsControl() {
        // Any non-null cmdAbilities counts, including an empty object; the per-key checks are done
        // separately.
        return cmdAbilities != null;
    }

    public boolean allowsConfig() {
        return hasAvailableCommandForKey(context.getString(R.string.kConfig), null);
    }

    public boolean allowsControlOfRelay(int num) {
        if (cmdAbilities == null)
            return false;

        // The relay number is used as a string key, for example "2". Any of on, off or mo under
        // relays, or the number under outputs_on or outputs_off, is enough to allow control.
        return hasAvailableCommandForKey("relays", String.valueOf(num), "on") ||
                hasAvailableCommandForKey("relays", String.valueOf(num), "off") ||
                hasAvailableCommandForKey("relays", String.valueOf(num), "mo") ||
                hasAvailableCommandForKey("outputs_on", String.valueOf(num), null) ||
                hasAvailableCommandForKey("outputs_off", String.valueOf(num), null);
    }

    public boolean hasCommandForKey(String firstKey, String secondKey) {
        return hasCommandForKey(firstKey, secondKey, null);
    }

    public boolean hasAvailableCommandForKey(String firstKey, String secondKey) {
        return hasAvailableCommandForKey(firstKey, secondKey, null);
    }

    /**
     * Walks cmdAbilities one, two or three levels deep (firstKey, then secondKey, then thirdKey)
     * and hands the leaf value to hasCommand. A missing intermediate object or a value of the
     * wrong type throws JSONException, which yields false.
     */
    public boolean hasCommandForKey(String firstKey, String secondKey, String thirdKey) {
        try {

            if (cmdAbilities == null)
                return false;
            // isNull is true both for an absent key and for a JSON null, so either returns false
            // without reaching getJSONObject.
            if (cmdAbilities.isNull(firstKey))
                return false;

            if (secondKey != null) {
                JSONObject firstObject = cmdAbilities.getJSONObject(firstKey);
                if (thirdKey != null) {
                    firstObject = firstObject.getJSONObject(secondKey);
                    return hasCommand(ParseTool.parseInt(firstObject, thirdKey));
                } else {
                    return hasCommand(ParseTool.parseInt(firstObject, secondKey));
                }
            } else {
                return hasCommand(ParseTool.parseInt(cmdAbilities, firstKey));
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * Same lookup as hasCommandForKey, but true only when the leaf value parses to exactly 1; any
     * other number means not available.
     */
    public boolean hasAvailableCommandForKey(String firstKey, String secondKey, String thirdKey) {
        try {

            if (cmdAbilities == null)
                return false;
            if (cmdAbilities.isNull(firstKey))
                return false;

            if (secondKey != null) {
                JSONObject firstObject = cmdAbilities.getJSONObject(firstKey);
                if (thirdKey != null) {
                    firstObject = firstObject.getJSONObject(secondKey);
                    return ParseTool.parseInt(firstObject, thirdKey) == 1;
                } else {
                    return ParseTool.parseInt(firstObject, secondKey) == 1;
                }
            } else {
                return ParseTool.parseInt(cmdAbilities, firstKey) == 1;
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    public boolean hasMdCfgAvailableCommandForKey(String firstKey, String secondKey) {
        return hasMdCfgAvailableCommandForKey(firstKey, secondKey, null);
    }

    /**
     Same as hasAvailableCommandForKey, but checks mdCfgAbilities.
     */
    public boolean hasMdCfgAvailableCommandForKey(String firstKey, String secondKey, String thirdKey) {
        try {

            if (mdCfgAbilities == null)
                return false;
            if (mdCfgAbilities.isNull(firstKey))
                return false;

            if (secondKey != null) {
                JSONObject firstObject = mdCfgAbilities.getJSONObject(firstKey);
                if (thirdKey != null) {
                    firstObject = firstObject.getJSONObject(secondKey);
                    return ParseTool.parseInt(firstObject, thirdKey) == 1;
                } else {
                    return ParseTool.parseInt(firstObject, secondKey) == 1;
                }
            } else {
                return ParseTool.parseInt(mdCfgAbilities, firstKey) == 1;
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * True for every pivot-type unit; these are the types whose relays exclude end gun controls
     * when counted.
     */
    public boolean isPivotController() {
        return (isPivotPoint() || isFieldCommander() ||
                isPrecisionLink() || isTrackerSP() ||
                isCommanderVP() || isIconLink() ||
                isPivoTrac());
    }

    /**
     * True for the non-pivot unit types listed here.
     */
    public boolean isSerialUnit() {
        return (isCropLink() || isAquaTrac() || isWeatherTrac() ||
                isValleyPumpController() || isSolarDevice());
    }

    public boolean isPivotPoint() {
        return unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE;
    }

    public boolean isFieldCommander() {

        return unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
    }

    public boolean isFCV() {
        if (unitType == null || serviceLevelText == null) {
            return false;
        }

        // Only serviceLevelText is lowered, so the monitor_service_title resource must be all
        // lower case for this to match.
        return (unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) &&
                serviceLevelText.toLowerCase().equals(context.getString(R.string.monitor_service_title));
    }

    public boolean isPrecisionLink() {
        return unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE;
    }

    public boolean isTrackerSP() {
        return unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE;
    }

    public boolean isCommanderVP() {
        return unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE;
    }

    public boolean isIconLink() {
        return unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE;
    }

    public boolean isPivoTrac() {
        return unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE;
    }

    public boolean isWeatherTrac() {
        return unitType == RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE;
    }

    public boolean isCropLink() {
        return unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE;
    }

    public boolean isAquaTrac() {
        return unitType == RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE;
    }

    public boolean isValleyPumpController() {
        return unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE;
    }

    public boolean isSolarDevice() {
        return unitType == RenraRenApplication.unitTypeNumber.SOLAR_UNIT_TYPE;
    }

    public boolean isSchedulingEquipment() {
        return unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE;
    }

    /**
     * Determines the next execution time for a given timed command.
     * For a command that always repeats and whose time has passed, this is the
     * command's hour and minute on the next matching weekday (today included, if
     * that time is still ahead); otherwise the command's own time is returned.
     */
    public Date getNextExecutionTimeForCommand(TimedCommand command) {
        // Only always-repeating commands whose stored time has passed are rolled forward; every
        // other case returns command.time unchanged. Example: days has Monday and Thursday set,
        // time 08:00, now Tuesday 09:00. Today's 08:00 has passed, Wednesday is not set, so
        // Thursday 08:00 is returned.
        if (command.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
            if (new Date().after(command.time)) {
                Calendar timedCommandDateTime = GregorianCalendar.getInstance();
                // Hour and minute are read in the unit's time zone, so the result keeps the unit's
                // local time of day even when the device zone differs.
                timedCommandDateTime.setTimeZone(timezone);
                timedCommandDateTime.setTime(command.time);
                Calendar nextDateTime = GregorianCalendar.getInstance();
                nextDateTime.setTimeZone(timezone);
                nextDateTime.setTime(new Date());
                nextDateTime.set(Calendar.HOUR_OF_DAY, timedCommandDateTime.get(Calendar.HOUR_OF_DAY));
                nextDateTime.set(Calendar.MINUTE, timedCommandDateTime.get(Calendar.MINUTE));
                // Today's slot is returned whenever it is still ahead; the days mask is consulted
                // only for the following days.
                if (new Date().before(nextDateTime.getTime())) {
                    return nextDateTime.getTime();
                } else {
                    Date nextExecutionTime = command.time;
                    boolean foundCommandDateTime = false;
                    // Checks the next seven days, so today's weekday is tested again one week
                    // ahead. If no weekday bit is set, the loop ends without a match and the
                    // original command.time is returned.
                    for (int i = 0; i < 7; i += 1) {
                        // Seconds and milliseconds stay as they were at the current time; only the
                        // date advances here.
                        nextDateTime.add(Calendar.DAY_OF_MONTH, 1);
                        switch (nextDateTime.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0;
                                break;
                            case Calendar.MONDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0;
                                break;
                            case Calendar.TUESDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0;
                                break;
                            case Calendar.WEDNESDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0;
                                break;
                            case Calendar.THURSDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0;
                                break;
                            case Calendar.FRIDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0;
                                break;
                            case Calendar.SATURDAY:
                                foundCommandDateTime = (command.days & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0;
                                break;
                            default:
                                foundCommandDateTime = false;
                                break;
                        }
                        if (foundCommandDateTime) {
                            nextExecutionTime = nextDateTime.getTime();
                            break;
                        }
                    }
                    return nextExecutionTime;
                }
            } else {
                return command.time;
            }
        } else {
            return command.time;
        }
    }

    /**
     * Returns the first command with this identifier, or null when the list is null or nothing
     * matches.
     */
    public TimedCommand getTimedCommandById(int id) {
        if (timedCommands == null) {
            return null;
        }
        for (int i = 0; i < timedCommands.size(); i += 1) {
            TimedCommand tempCommand = timedCommands.get(i);
            if (tempCommand.identifier == id) {
                return tempCommand;
            }
        }
        return null;
    }

    public String getSerialForDisplay() {
        return serial;
    }

    public int getImageForBatteryVoltage() {
        int returnValue;
        // Voltage bands: 3.75 and above is full, from 3.70 up to 3.75 is two bars, anything lower
        // is low.
        if (batt >= 3.75) {
            returnValue = R.drawable.fullbattery;
        } else if (batt >= 3.7) {
            returnValue = R.drawable.twobarbattery;
        } else {
            returnValue = R.drawable.lowbattery;
        }
        return returnValue;
    }

    public int getImageForSignalStrength() {
        int returnValue;
        // Signal bands: 25 and above full, 20 to 24 four bars, 15 to 19 three bars, 10 to 14 two
        // bars, below 10 low.
        if (signal >= 25) {
            returnValue = R.drawable.fullsignal;
        } else if (signal >= 20) {
            returnValue = R.drawable.fourbarsignal;
        } else if (signal >= 15) {
            returnValue = R.drawable.threebarsignal;
        } else if (signal >= 10) {
            returnValue = R.drawable.twobarsignal;
        } else {
            returnValue = R.drawable.lowsignal;
        }
        return returnValue;
    }

    public int getNumAnalogInputs() {
        int returnVal = 0;
        if (isPivotPoint()) {
            returnVal = RenraRenApplication.PIVOT_POINT_ANALOG_INPUT_SIZE;
        } else if (isFieldCommander()) {
            returnVal = RenraRenApplication.FIELD_COMMANDER_ANALOG_INPUT_SIZE;
        } else if (isPrecisionLink()) {
            returnVal = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
        } else if (isTrackerSP()) {
            returnVal = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
        } else if (isCommanderVP()) {
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        } else if (isIconLink()) {
            // Icon Link and any type not listed below use the Commander VP size.
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        } else if (isAquaTrac()) {
            returnVal = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
        } else if (isCropLink()) {
            returnVal = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
        } else if (isWeatherTrac()) {
            // Weather units report their own input count, so this is the parsed numAnalogInputs
            // rather than a fixed size.
            returnVal = numAnalogInputs;
        } else if (isValleyPumpController()) {
            returnVal = RenraRenApplication.VPC_ANALOG_INPUT_SIZE;
        } else
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        return returnVal;
    }

    public int getNumDigitalInputs() {
        int returnVal = 0;
        if (isPivotPoint()) {
            returnVal = RenraRenApplication.PIVOT_POINT_DIGITAL_INPUT_SIZE;
        } else if (isFieldCommander()) {
            returnVal = RenraRenApplication.FIELD_COMMANDER_DIGITAL_INPUT_SIZE;
        } else if (isPrecisionLink()) {
            returnVal = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
        } else if (isTrackerSP()) {
            returnVal = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;
        } else if (isCommanderVP()) {
            returnVal = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
        } else if (isIconLink()) {
            returnVal = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
        } else if (isAquaTrac()) {
            returnVal = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
        } else if (isCropLink()) {
            returnVal = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
        } else if (isWeatherTrac()) {
            // Weather units use the parsed numDigitalInputs rather than a fixed size.
            returnVal = numDigitalInputs;
        } else if (isValleyPumpController()) {
            returnVal = RenraRenApplication.VPC_DIGITAL_INPUT_SIZE;
        } else
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        return returnVal;
    }

    /**
     * Sum of configured analog sensors, configured digital sensors and counted relays; for example
     * 2 analog, 1 digital and 1 relay give 4.
     */
    public int getNumAttachedSensors() {
        return (getNumAnalogSensors() + getNumDigitalSensors()
                + getNumEnabledRelays());
    }

    public int getNumAnalogSensors() {
        int returnValue = 0;
        if (analogSensors == null)
            return returnValue;
        for (int i = 0; i < analogSensors.length; i += 1) {
            // Empty slots, slots without a type and slots typed as none are all skipped, so the
            // count can be lower than the array length.
            if ((analogSensors[i] != null) && (analogSensors[i].type != null)
                    && (analogSensors[i].type != RenraRenApplication.analogSensorType.ANALOG_NONE))
                returnValue += 1;
        }
        return returnValue;
    }

    public int getNumDigitalSensors() {
        int returnValue = 0;
        if (digitalSensors == null)
            return returnValue;
        for (int i = 0; i < digitalSensors.length; i += 1) {
            if ((digitalSensors[i] != null) && (digitalSensors[i].type != null)
                    && (digitalSensors[i].type != RenraRenApplication.digitalSensorType.DIGITAL_NONE))
                returnValue += 1;
        }
        return returnValue;
    }

    public int getNumEnabledRelays() {
        int returnValue = 0;
        // unitType must not be null here, since switching on a null enum throws. For the listed
        // types relay1 and relay2 must both be set.
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                // On pivot controllers a relay assigned to either end gun control is not counted
                // as an attached relay, even when enabled.
                if (!relay1.disabledFlag
                        && relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN
                        && relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                    returnValue = 1;
                if (!relay2.disabledFlag
                        && relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN
                        && relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                    returnValue += 1;
                break;
            // Serial units count every relay that is not disabled, whatever its control type. All
            // other types report no relays.
            case AQUA_TRAC_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
                if (!relay1.disabledFlag)
                    returnValue = 1;
                if (!relay2.disabledFlag)
                    returnValue += 1;
                break;
            default:
                break;
        }
        return returnValue;
    }

    public int getNumSwitches() {
        int returnValue = 0;

        // Unlike the other counters, this requires analogSensors to be non-null; the field starts
        // as an empty array.
        for (int i = 0; i < analogSensors.length; i += 1) {
            if ((analogSensors[i] != null) && (analogSensors[i].type != null) && (analogSensors[i].type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH))
                returnValue += 1;
        }
        return returnValue;
    }

    public AnalogSensor getAnalogSensorForInput(int inputNum) {
        if (analogSensors == null)
            return null;
        for (AnalogSensor sensor : analogSensors) {
            // Matches on the sensor's inputNum, not its array position; the first match wins and
            // null entries are skipped.
            if ((sensor != null) && (sensor.inputNum == inputNum))
                return sensor;
        }
        return null;
    }

    public DigitalSensor getDigitalSensorForInput(int inputNum) {
        if ((digitalSensors == null) || (digitalSensors.length == 0))
            return null;
        for (DigitalSensor sensor : digitalSensors) {
            if ((sensor != null) && (sensor.inputNum == inputNum))
                return sensor;
        }
        return null;
    }

    /**
     * Only relay numbers 1 and 2 exist; any other number returns null.
     */
    public Relay getRelayByNumber(int relayNumber) {
        Relay returnValue = null;
        switch (relayNumber) {
            case 1:
                returnValue = relay1;
                break;
            case 2:
                returnValue = relay2;
                break;
        }
        return returnValue;
    }

}
