package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import com.google.maps.android.clustering.ClusterItem;
import com.torvotor.valley365.utilities.Utils;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// root device type
public abstract class Unit implements ClusterItem
{
    public Context context;

    public double batt;
    public String gpsfix;
    public boolean badBattery;
    public Date lastReading;
    public Date soilMoistureLastReading;
    public int signal;
    /**
     * This zone is used for every date and time shown on the card and for parsing the soil
     * moisture timestamp.
     */
    public TimeZone timezone = TimeZone.getDefault();
    /**
     * Card items in slot order, each a JSON object read for its type, value and label.
     */
    public JSONArray defaultItems;

    public Relay relay1;
    public Relay relay2;

    // Device Card Parsing
    public ArrayList<HashMap<String,String>> getDefaultItemDisplayData()
    {
        // Builds up to four card entries from defaultItems in order. Each entry is either a map
        // with name, image and text or an empty map for a blank slot.
        ArrayList<HashMap<String,String>> displayData = new ArrayList<HashMap<String, String>>();
        DecimalFormat df = new DecimalFormat("#,##0");
        DecimalFormat df1d = new DecimalFormat("#,##0.0");
        DecimalFormat df2d = new DecimalFormat("#,##0.00");

        // There are always four slots when defaultItems is set, padded with empty maps past its
        // end. A null defaultItems returns an empty list.
        for(int i = 0; i < 4; i++)
        {
            if(defaultItems == null)
            {
                break;
            }
            else if(i >= defaultItems.length())
            {
                HashMap<String,String> emptyHashMap = new HashMap<String, String>();
                displayData.add(emptyHashMap);
                continue;
            }

            try
            {
                if(defaultItems == null)
                {
                    break;
                }

                // A JSONException or ParseException thrown while building this item skips it
                // without adding an entry, so later items move up and the list holds fewer than
                // four. Other runtime exceptions, such as a failed number parse or cast, are not
                // caught and leave the method.
                JSONObject currentJsonObject = (JSONObject) defaultItems.get(i);

                String displayString = "";
                String imageString = "";
                String type = ParseTool.parseString(currentJsonObject, "type");
                String value = ParseTool.parseString(currentJsonObject, "value");
                String label = ParseTool.parseString(currentJsonObject, "label");
                // the raw value is shown unless a branch below replaces it
                String valueString = value;

                if(type.equals("date"))
                {
                    displayString = context.getString(R.string.last_reading_title);

                    imageString = String.valueOf(R.drawable.reading);

                    // lastReading is read below and must be set whenever a date item is present.
                    // Readings more than 86,400 seconds old show the short date, and newer ones
                    // show the short time, both in the unit's timezone. The division truncates: a
                    // reading 30 hours old is 108,000 s and shows the date, while one 86,400.9 s
                    // old counts as 86,400 and still shows the time.
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                    dateFormat.setTimeZone(timezone);
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                    timeFormat.setTimeZone(timezone);

                	//set valueString to last reading date string
            		if(((new Date()).getTime() - lastReading.getTime()) / 1000 > 1 * 24 * 60 * 60)
            			valueString = dateFormat.format(lastReading);
            		else
            			valueString = timeFormat.format(lastReading);

                }
                else if(type.equals("battery"))
                {
                    displayString = context.getString(R.string.battery_title);
                    imageString = String.valueOf(R.drawable.battery);
                    // Two decimals with grouping: 12.5 is shown as "12.50" followed by the volt
                    // unit.
                    valueString = df2d.format(batt) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context);
                }
                else if(type.equals("pnl_volts"))
                {
                    displayString = context.getString(R.string.voltage_title);
                    imageString = String.valueOf(R.drawable.sensor_voltage);
                    // Icon Link units are cast to CommanderVP as well, so the cast holds only if
                    // they are CommanderVP instances.
                    if(this.isCommanderVP() || this.isIconLink())
                    {
                        // Whole volts with grouping: 13.6 rounds to "14".
                        valueString = df.format(((CommanderVP)this).panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context);
                    }
                }
                else if(type.equals("sigstr"))
                {
                    displayString = context.getString(R.string.signal_strength_title);
                    imageString = String.valueOf(R.drawable.signal);
                    // This is a grouped integer: 1500 is shown as "1,500".
                    valueString = df.format(signal);
                }
                else if(type.equals("gpsfix"))
                {
                    displayString = context.getString(R.string.gps_fix_title);
                    imageString = String.valueOf(R.drawable.yellow_alert);
                    valueString = gpsfix;
                }
                else if(type.equals("power"))
                {
                    displayString = context.getString(R.string.power_title);

                    // Matched without case. An unknown state keeps the raw value with the off
                    // icon.
                    if(value.toLowerCase().equals("off"))
                    {
                        imageString = String.valueOf(R.drawable.power_off);
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                    else if(value.toLowerCase().equals("idle"))
                    {
                        imageString = String.valueOf(R.drawable.power_on);
                        valueString = context.getString(R.string.idle_title);
                    }
                    else if(value.toLowerCase().equals("running"))
                    {
                        imageString = String.valueOf(R.drawable.power_on);
                        valueString = context.getString(R.string.running_title);
                    }
                    else if(value.toLowerCase().equals("no comm"))
                    {
                        imageString = String.valueOf(R.drawable.power_off);
                        valueString = context.getString(R.string.no_comm_title);
                    }
                    else if(value.toLowerCase().equals("on"))
                    {
                        imageString = String.valueOf(R.drawable.power_on);
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        imageString = String.valueOf(R.drawable.power_off);
                    }
                }
                else if(type.equals("speed"))
                {
                    displayString = context.getString(R.string.speed_percent_title);
                    imageString = String.valueOf(R.drawable.default_percent);

                    // Units that are not pivot controllers keep the raw value.
                    if(this.isPivotController())
                    {
                        PivotController p = (PivotController)this;
                        valueString = p.getSpeedString();
                    }
                }
                else if(type.equals("depth"))
                {
                    displayString = context.getString(R.string.rate_title);
                    imageString = String.valueOf(R.drawable.default_depth);

                    if(this.isPivotController())
                    {
                        PivotController p = (PivotController)this;
                        valueString = p.getRateString();
                    }
                }
                else if(type.equals("vri")) {
                    displayString = context.getString(R.string.kVRI).toUpperCase(Locale.US);
                    imageString = String.valueOf(R.drawable.mod_vri_color_large);
                    String offString = context.getString(R.string.off).toUpperCase();
                    // The always-on key is compared exactly as stored against the lowercased
                    // value. When it is found, ON replaces OFF in every VRI text below.
                    if (value.toLowerCase(Locale.US).contains(context.getString(R.string.kAlwaysOnCmdAbility))) {
                        offString = context.getString(R.string.on).toUpperCase();
                    }
                    // contains() matches substrings, so the order Z, iS, S decides which title
                    // wins when a value holds more than one. If one title is contained in another,
                    // the longer one has to be tested first. Values matching none show the generic
                    // VRI label.
                    if(value.toLowerCase(Locale.US).contains(context.getString(R.string.vri_Z_device_card_title).toLowerCase(Locale.US))) {
                        valueString = context.getString(R.string.vri_Z_device_card_title) + ": " + offString;
                    } else if (value.toLowerCase(Locale.US).contains(context.getString(R.string.vri_iS_device_card_title).toLowerCase(Locale.US))){
                        valueString = context.getString(R.string.vri_iS_device_card_title) + ": " + offString;
                    } else if (value.toLowerCase(Locale.US).contains(context.getString(R.string.vri_S_device_card_title).toLowerCase(Locale.US))){
                        valueString = context.getString(R.string.vri_S_device_card_title) + ": " + offString;
                    } else {
                        valueString = context.getString(R.string.kVRI).toUpperCase(Locale.US) + ": " + offString;
                    }

                }
                else if(type.equals("pressure") && !value.isEmpty())
                {
                    // This branch is reached only with a non-empty value. An empty pressure value
                    // falls through to the final else and blanks the slot. For pivot controllers
                    // the value must parse as a double.
                    displayString = context.getString(R.string.pressure_title);
                    // The mV label picks its own icon; any other label uses the default pressure
                    // icon.
                    imageString = label.equals(context.getResources().getString(R.string.kPressureMv)) ? String.valueOf(R.drawable.icon_pressure_mv) : String.valueOf(R.drawable.default_pressure);

                    if(this.isPivotController())
                    {
                        PivotController p = (PivotController)this;
                        valueString = p.getDeviceCardPressureString(Double.valueOf(value)) + "(mV)";
                    }
                    else if(this.isValleyPumpController())
                    {
                        ValleyPumpController v = (ValleyPumpController)this;
                        valueString = v.getPressureString();
                    }
                }
                else if(type.equals("setpressure"))
                {
                    displayString = context.getString(R.string.set_point_pressure_title);
                    imageString = String.valueOf(R.drawable.set_point);

                    if(this.isValleyPumpController())
                    {
                        ValleyPumpController v = (ValleyPumpController)this;
                        valueString = v.getSetPointPressureString();
                    }
                }
                else if(type.equals("output1"))
                {
                    displayString = context.getString(R.string.output_title) + " 1";

                    // Only "on" or "1", in any case, counts as ON; anything else, including an
                    // empty value, shows OFF. The outputs 2 to 4 and the pressure switch follow
                    // the same rule.
                    if(value.toLowerCase().equals("on") || value.toLowerCase().equals("1"))
                    {
                        imageString = String.valueOf(R.drawable.relay_on);
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        imageString = String.valueOf(R.drawable.relay_off);
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                }
                else if(type.equals("output2"))
                {
                    displayString = context.getString(R.string.output_title) + " 2";

                    if(value.toLowerCase().equals("on") || value.toLowerCase().equals("1"))
                    {
                        imageString = String.valueOf(R.drawable.relay_on);
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        imageString = String.valueOf(R.drawable.relay_off);
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                }
                else if(type.equals("output3"))
                {
                    displayString = context.getString(R.string.output_title) + " 3";

                    if(value.toLowerCase().equals("on") || value.toLowerCase().equals("1"))
                    {
                        imageString = String.valueOf(R.drawable.relay_on);
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        imageString = String.valueOf(R.drawable.relay_off);
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                }
                else if(type.equals("output4"))
                {
                    displayString = context.getString(R.string.output_title) + " 4";

                    if(value.toLowerCase().equals("on") || value.toLowerCase().equals("1"))
                    {
                        imageString = String.valueOf(R.drawable.relay_on);
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        imageString = String.valueOf(R.drawable.relay_off);
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                }
                else if(type.equals("rempres") && !value.isEmpty())
                {
                    // Same empty-value rule as pressure. For CommanderVP and Icon Link units the
                    // value must parse as a double.
                    displayString = context.getString(R.string.pressure_ma_title);
                    imageString = String.valueOf(R.drawable.icon_pressure_ma);

                    if(this.isCommanderVP() || this.isIconLink())
                    {
                        CommanderVP v = (CommanderVP)this;
                        valueString = "" + v.getDeviceCardPressureString(Double.valueOf(value)) + "(mA)";
                    }
                }
                else if(type.equals("endpres") && !value.isEmpty())
                {
                    displayString = "TPMS";
                    imageString = String.valueOf(R.drawable.icon_pressure_tpms);

                    if(this.isCommanderVP() || this.isIconLink())
                    {
                        CommanderVP v = (CommanderVP)this;
                        valueString = "" + v.getDeviceCardPressureString(Double.valueOf(value)) + "(TPMS)";
                    }
                }
                else if (type.equals("ps"))
                {
                    displayString = context.getString(R.string.pressure_switch_title);
                    imageString = String.valueOf(R.drawable.icon_pressure_switch);

                    if (value.toLowerCase().equals("on") || value.toLowerCase().equals("1"))
                    {
                        valueString = context.getString(R.string.on).toUpperCase();
                    }
                    else
                    {
                        valueString = context.getString(R.string.off).toUpperCase();
                    }
                }
                else
                {
                    //Analog and digital sensors, relays and the remaining item types
                    boolean isAnalogSensor = type.startsWith("analog");

                    if (isAnalogSensor)
                    {
                        // Only the one character after "analog" is read as the port: "analog2tc"
                        // gives port 2, and "analog12" gives port 1. A non-digit there, or a type
                        // shorter than seven characters, throws an exception that is not caught
                        // here.
                        int mAnalogPortNumber = Integer.parseInt(type.substring(6, 7));
                        if (getAnalogSensorForInput(mAnalogPortNumber) != null)
                        {
                            AnalogSensor analogSensor = getAnalogSensorForInput(mAnalogPortNumber);
                            // The suffix starts at the port digit, for example "2tc". Keys are
                            // tested as tc, then si, then volume, so a suffix holding several keys
                            // takes the first one that matches.
                            String valueData_unitType = type.substring(6);
                            boolean valueData_contains_tc_key = valueData_unitType.contains("tc");
                            boolean valueData_contains_volume_key = valueData_unitType.contains("volume");
                            boolean valueData_contains_si_key = valueData_unitType.contains("si");
                            // The unit code is passed to both the unit and value formatting. It
                            // stays 0 unless a tc, si or volume suffix picks another code for this
                            // sensor type.
                            int mAnalogUnits = 0;
                            if(valueData_contains_tc_key) {
                                mAnalogUnits = analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK? 5: 3;
                                displayString = context.getString(R.string.total_capacity_title);
                                imageString = String.valueOf(R.drawable.ic_tank_widget);
                            } else if(valueData_contains_si_key) {
                                mAnalogUnits = analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA? 1: 0;
                                displayString = analogSensor.getDisplayString(context);
                            } else if(valueData_contains_volume_key){
                                mAnalogUnits = analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK? 2: 0;
                                displayString = context.getString(R.string.current_liquid_volume_title);
                            } else {
                                displayString = analogSensor.getDisplayString(context);
                            }

                            // Tank capacity keeps the tank widget icon; every other analog item
                            // uses the sensor's own icon.
                            if (!valueData_contains_tc_key) {
                                imageString = String.valueOf(analogSensor.getSensorImageResource());
                            }
                            String unitString =  analogSensor.getMeasurementUnitString(context, mAnalogUnits);
                            // SI items show the value with an " (SI)" tag instead of the unit
                            // string.
                            if (!valueData_contains_si_key) {
                               valueString = analogSensor.getCurrentValueString(context, mAnalogUnits) + unitString;
                            } else {
                                valueString = analogSensor.getCurrentValueString(context, mAnalogUnits) + " (SI)";
                            }
                        }
                        else
                        {
                            imageString = "";
                            displayString = "";
                            valueString = "";
                        }
                    }
                    else
                    {
                        boolean isDigitalSensor = type.startsWith("digital");

                        if (isDigitalSensor)
                        {
                            // Unlike the analog case, everything after "digital" is the port:
                            // "digital12" gives 12. It must parse as an integer or
                            // NumberFormatException escapes.
                            int mDigitalPortNumber = Integer.parseInt(type.substring(7));
                            if (getDigitalSensorForInput(mDigitalPortNumber) == null)
                            {
                                imageString = "";
                                displayString = "";
                                valueString = "";
                            }
                            else
                            {
                                DigitalSensor digitalSensor = getDigitalSensorForInput(mDigitalPortNumber);

                                if(isAquaTrac() && digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE) {
                                    displayString = digitalSensor.getDisplayString(context);

                                    // For AquaTrac switch closures, value is itself a JSON object,
                                    // and the first entry of its kLabels array is the text shown.
                                    if(JSONParser.isJSONValid(currentJsonObject)) {
                                        JSONObject obj = currentJsonObject.getJSONObject("value");
                                        JSONArray arr = obj.getJSONArray(context.getString(R.string.kLabels));
                                        // An empty labels array makes get(0) throw. The continue
                                        // then skips this item without adding a slot, so later
                                        // items move up one position.
                                        try {
                                            valueString = arr.get(0).toString();
                                        } catch (JSONException e) {
                                            continue;
                                        }
                                    } else {
                                        valueString = "";
                                    }

                                    // The icon follows the sensor's current state, compared
                                    // without case against the on string.
                                    imageString = digitalSensor.getCurrentValueString(context, 0).equalsIgnoreCase(context.getString(R.string.on)) ? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                } else {
                                    displayString = digitalSensor.getDisplayString(context);
                                    boolean isTippingBucket = digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
                                    imageString = String.valueOf(digitalSensor.getSensorImageResource());
                                    // Tipping buckets use unit code 1 and other digital sensors
                                    // use 0.
                                    valueString = digitalSensor.getCurrentValueString(context, isTippingBucket? 1: 0);
                                }
                            }
                        }
                        else
                        {
                            boolean isRelayStatus =  type.startsWith("relay");

                            if(isRelayStatus)
                            {
                                // The relay number is everything after "relay". Relays 1 and 2
                                // come from this unit, 3 and 4 only from PrecisionLink or
                                // CropLink, and any other number blanks the slot.
                                int relayNumber = Integer.valueOf(type.substring(5));

                                switch (relayNumber) {
                                    case 1:
                                        // The alias serves as both name and text, so an empty
                                        // alias blanks the slot. relay1 and relay2 must be set
                                        // when these items are present.
                                        displayString = relay1.alias;
                                        imageString = relay1.state? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                        valueString = relay1.alias;
                                        break;
                                    case 2:
                                        displayString = relay2.alias;
                                        imageString = relay2.state? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                        valueString = relay2.alias;
                                        break;
                                    case 3:
                                    case 4:
                                        Relay relay = null;
                                        if (this.isPrecisionLink())
                                        {
                                            PrecisionLink precisionLink = (PrecisionLink) this;
                                            if (relayNumber == 3) relay = precisionLink.relay3;
                                            else if (relayNumber == 4) relay = precisionLink.relay4;
                                        }
                                        else if (this.isCropLink())
                                        {
                                            CropLink cropLink = (CropLink) this;
                                            if (relayNumber == 3) relay = cropLink.relay3;
                                            else if (relayNumber == 4) relay = cropLink.relay4;
                                        }

                                        if (relay == null)
                                        {
                                            imageString = "";
                                            displayString = "";
                                            valueString = "";
                                        }
                                        else
                                        {
                                            displayString = relay.alias;
                                            imageString = relay.state? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                            valueString = relay.alias;
                                        }
                                        break;
                                    default:
                                        imageString = "";
                                        displayString = "";
                                        valueString = "";
                                        break;
                                }
                            }
                            else if(type.equals("monrelays"))//Monitor Only Relay
                            {
                                // Monitor-only relay: relay5 is read from PrecisionLink and
                                // CropLink, and any other unit gets a blank slot.
                                Relay relay5 = null;
                                if (this.isPrecisionLink())
                                {
                                    PrecisionLink p = (PrecisionLink) this;
                                    relay5 = p.relay5;
                                }
                                else if (this.isCropLink())
                                {
                                    CropLink c = (CropLink) this;
                                    relay5 = c.relay5;
                                }
                                if(relay5 != null){
                                    displayString = relay5.alias;
                                    imageString = relay5.state? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                    valueString = relay5.alias;
                                }else{
                                    imageString = "";
                                    displayString = "";
                                    valueString = "";
                                }
                            }
                            else if(type.equals("programs"))
                            {
                                displayString = context.getString(R.string.programs_title);
                                imageString = String.valueOf(R.drawable.program);

                                // Only "disabled" is translated; any other value is shown as
                                // given.
                                if(value.toLowerCase().equals("disabled"))
                                {
                                    valueString = context.getString(R.string.disabled);
                                }
                            }
                            else if(type.equals("aras"))
                            {
                                displayString = context.getString(R.string.auto_stop_auto_rev_abbreviation);
                                imageString = String.valueOf(R.drawable.aras_disabled);

                                // Set the valueString and imageString for CommanderVP and Icon Link devices
                                if(this.isCommanderVP() || this.isIconLink())
                                {
                                    // The icon stays the disabled one unless the option is auto
                                    // stop or auto reverse. Other units keep the raw value with
                                    // that icon.
                                    valueString = ((CommanderVP)this).autoRevStop.toString(context);
                                    if (((CommanderVP)this).autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_STOP)
                                    {
                                        imageString = String.valueOf(R.drawable.aras_auto_stop);
                                    }
                                    else if (((CommanderVP)this).autoRevStop == RenraRenApplication.autoStopRevOption.AUTO_REVERSE)
                                    {
                                        imageString = String.valueOf(R.drawable.aras_auto_reverse);
                                    }
                                }
                            }
                            else if(type.equals("warnings"))
                            {
                                displayString = context.getString(R.string.warnings_title);
                                imageString = String.valueOf(R.drawable.info_warnings);
                                // Each matched warning overwrites valueString, so with exactly one
                                // match its own text shows. With two or more, the count text
                                // replaces it; with none, the no-warnings text and icon are used.
                                int numWarnings = 0;

                                if(this.badBattery)
                                {
                                    numWarnings++;
                                    valueString = context.getString(R.string.bad_battery_title);
                                }

                                if (this.isFieldCommander() || this.isPrecisionLink() || this.isValleyPumpController() || this.isPivoTrac())
                                {
                                    if (gpsfix.toLowerCase().equals("none"))
                                    {
                                        // Lost GPS counts for field commanders, PrecisionLink and
                                        // PivoTrac, but for pump controllers only when they are
                                        // basic. gpsfix must be set for these units.
                                        if (!this.isValleyPumpController() || (this.isValleyPumpController() && ((ValleyPumpController)this).isBasic()))
                                        {
                                            numWarnings++;
                                            valueString = context.getString(R.string.gps_failure_title);
                                        }
                                    }
                                }

                                if (this.isValleyPumpController() && ((ValleyPumpController)this).isEnhanced())
                                {
                                    if (((ValleyPumpController)this).remoteLockoutFlag) {
                                        numWarnings++;
                                        valueString = context.getString(R.string.remote_lockout_title);
                                    }
                                }

                                if ((this.isCommanderVP() || this.isIconLink()) && ((CommanderVP)this).panelLockoutFlag)
                                {
                                    numWarnings++;
                                    valueString = context.getString(R.string.panel_lockout_title);
                                }

                                if (this.isFieldCommander() && ((FieldCommander)this).underSpeedOverride)
                                {
                                    numWarnings++;
                                    valueString = context.getString(R.string.remote_override_title);
                                }

                                if (numWarnings == 0)
                                {
                                    imageString = String.valueOf(R.drawable.command_sent);
                                    valueString = context.getString(R.string.no_warnings_title);
                                }
                                else if(numWarnings > 1)
                                {
                                    valueString = context.getString(R.string.num_warnings_title, numWarnings);
                                }
                                // Icon Link devices show their own warning text when it reports diagnostics or warnings
                                if(this.isIconLink()){
                                    // This runs after the count, so it replaces even the
                                    // no-warnings text and icon. contains("Warning") already
                                    // matches "Warnings". A value holding "No Warnings" is left
                                    // alone unless it also contains "Diagnostics".
                                    if(value.contains("Diagnostics")
                                            || (!value.contains("No Warnings") && (value.contains("Warning") || value.contains("Warnings")))){
                                        imageString = String.valueOf(R.drawable.info_warnings);
                                        valueString = value;
                                    }
                                }
                            }
                            else if(type.startsWith("endgun"))
                            {
                                // The cast is unconditional, so an endgun item on a unit that is
                                // not a PivotController throws ClassCastException. Numbers outside
                                // 1 to 4 leave the name empty, but the item still shows OFF
                                // because the status stays false.
                                int endgunNumber = Integer.valueOf(type.substring(6));
                                PivotController p = (PivotController)this;
                                boolean endgunStatus = false;

                                switch (endgunNumber) {
                                    case 1:
                                        displayString = context.getString(R.string.endgun_title);
                                        endgunStatus = p.endgunState;
                                        break;
                                    case 2:
                                        displayString = context.getString(R.string.endgun_2_title);
                                        endgunStatus = p.endgun2State;
                                        break;
                                    case 3:
                                        displayString = context.getString(R.string.endgun_3_title);
                                        endgunStatus = p.endgun3State;
                                        break;
                                    case 4:
                                        displayString = context.getString(R.string.endgun_4_title);
                                        endgunStatus = p.endgun4State;
                                        break;
                                }

                                if(endgunStatus)
                                {
                                    imageString = String.valueOf(R.drawable.eg_on);
                                    valueString = context.getString(R.string.on).toUpperCase();
                                }
                                else
                                {
                                    imageString = String.valueOf(R.drawable.eg_off);
                                    valueString = context.getString(R.string.off).toUpperCase();
                                }
                            }
                            else if(type.equals("angle"))
                            {
                                // Angle, total and wet hours, revolution time and mode items show
                                // the raw value unchanged.
                                displayString = context.getString(R.string.angle_title);
                                imageString = String.valueOf(R.drawable.status_angle);
                            }
                            else if (type.equals(context.getString(R.string.kTotalGenerationToday)))
                            {
                                // The type is matched against a string resource rather than a
                                // literal. The name stays empty, so only the icon and text show.
                                imageString = String.valueOf(R.drawable.icon_energy);
                                valueString = String.format(context.getString(R.string.solar_kWh_kWp_value),
                                        Utils.getValidateDefaultString(false, value),
                                        context.getString(R.string.solar_widget_kWh_units));
                                displayString = "";
                            }
                            else if (type.equals(context.getString(R.string.kCurrentDeviceCapacity)))
                            {
                                imageString = String.valueOf(R.drawable.icon_capacity);
                                valueString = String.format(context.getString(R.string.solar_kWh_kWp_value),
                                        Utils.getValidateDefaultString(false, value),
                                        context.getString(R.string.solar_widget_kWp_units));
                                displayString = "";
                            }
                            else if (type.equals(context.getString(R.string.kSMLastReadingType)))
                            {
                                //Process new soil moisture sensor
                                // value is time stamp : format "12/21/17 12:57:17"
                                displayString = context.getString(R.string.soil_moisture_reading);
                                imageString = String.valueOf(R.drawable.icon_soil_moisture);
                                // The timestamp is read as being in the unit's timezone. A value
                                // that does not fit the pattern throws ParseException, and this
                                // slot is dropped.
                                SimpleDateFormat dateFormatUTC = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                                dateFormatUTC.setTimeZone(timezone);
                                // Side effect: the parsed time stays on the unit in
                                // soilMoistureLastReading.
                                soilMoistureLastReading = dateFormatUTC.parse(value);

                                // This uses the same one-day rule as the date item, applied to the
                                // soil moisture time.
                                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                                dateFormat.setTimeZone(timezone);
                                DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                                timeFormat.setTimeZone(timezone);

                                //set valueString to last reading date string
                                if(((new Date()).getTime() - soilMoistureLastReading.getTime()) / 1000 > 1 * 24 * 60 * 60)
                                    valueString = dateFormat.format(soilMoistureLastReading);
                                else
                                    valueString = timeFormat.format(soilMoistureLastReading);
                            }
                            else if (type.equals("tothrs"))
                            {
                                displayString = context.getString(R.string.total_hours);
                                imageString = String.valueOf(R.drawable.total_hours);
                            }
                            else if (type.equals("wethrs"))
                            {
                                displayString = context.getString(R.string.wet_hours);
                                imageString = String.valueOf(R.drawable.wet_hours);
                            }
                            else if (type.equals("time"))
                            {
                                displayString = context.getString(R.string.revolution_time_title);
                                imageString = String.valueOf(R.drawable.revolution_time);
                            }
                            else if (type.equals("mode"))
                            {
                                displayString = context.getString(R.string.control_title);
                                imageString = String.valueOf(R.drawable.system_mode);
                            }
                            else
                            {
                                // Unknown types give a blank slot rather than the raw value.
                                displayString = "";
                                imageString = "";
                                valueString = "";
                            }
                        }
                    }
                }

                // An item with no icon or no text still takes its slot as an empty map, so the
                // items after it keep their card positions. An empty displayString alone does not
                // blank the slot.
                if (imageString.equals("") || valueString.equals(""))
                {
                    HashMap<String,String> emptyHashMap = new HashMap<String, String>();
                    displayData.add(emptyHashMap);
                }
                else
                {
                    // Callers read the keys name, image and text. image holds a drawable resource
                    // id written as a decimal string.
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("name", displayString);
                    hm.put("image", imageString);
                    hm.put("text", valueString);
                    displayData.add(hm);
                }
            }
            catch (JSONException ignored) {}
            catch (ParseException ignored) {}
        }

        return displayData;
    }
}
