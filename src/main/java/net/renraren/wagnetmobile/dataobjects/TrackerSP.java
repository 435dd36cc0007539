/*
 * Models a pivot-tracker unit on top of PivotController. It fixes the unit type, the input counts
 * and two auxiliary relays, then loads panel voltage, pressure readings and auxiliary input/output
 * states from the newest device reading. A panelZero offset and pressure flags come from the main
 * config. The offset is then added, modulo 360, to every angle getter and to speed and endgun
 * table segments, so display values depend on assignMainConfig having run. Start and stop commands
 * are turned into pending-command lists, and config or disable responses are reported through
 * local broadcasts.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class TrackerSP extends PivotController
{
    /**
     * Blank instance used by copy() as the copy target; the dictionary constructors leave the
     * input counts to initWithDictionary.
     */
    public TrackerSP() {
        super();
        this.numAnalogInputs = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;
    }

    public TrackerSP(Context context, JSONObject dictionary)
    {
        super(context, dictionary);
    }

    public TrackerSP(JSONObject dictionary)
    {
        super(dictionary);
    }

    //tracker sp specific attributes and config
    public double panelZero;

    /**
     * Set from the last reading; any value above 500.0 is stored as 0.0, as are pressureSwitch and
     * endPressureTPMS.
     */
    public double pressureMA;
    public double pressureSwitch;
    public double panelVoltage;
    public double endPressureTPMS;

    /**
     * Pressure-source flags from the main config, checked in a fixed priority order by
     * getConfiguredPressureType.
     */
    public boolean pressureMVFlag;

    public boolean pressureMAFlag;

    public boolean pressureSwitchFlag;

    public boolean endPressureTPMSFlag;

    /**
     * Auxiliary input states parsed from the reading; the auxiliary output states go into
     * relay1.state and relay2.state instead.
     */
    public boolean relay1InputState;
    public boolean relay2InputState;

    /**
     * After the superclass load, forces the unit type and input counts, and turns both relays into
     * enabled, latching (non-momentary) auxiliary relays numbered 1 and 2. The aliases come from
     * string resources, so context must already be set.
     */
    @Override
    public void initWithDictionary(JSONObject dictionary)
    {
        super.initWithDictionary(dictionary);
        unitType = RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE;
        this.numAnalogInputs = RenraRenApplication.TRACKER_SP_ANALOG_INPUT_SIZE;
        this.numDigitalInputs = RenraRenApplication.TRACKER_SP_DIGITAL_INPUT_SIZE;

        relay1.alias = context.getString(R.string.auxiliary_title) + " 1";
        relay2.alias = context.getString(R.string.auxiliary_title) + " 2";
        relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

        relay1.disabledFlag = false;
        relay2.disabledFlag = false;
        relay1.momentaryFlag = false;
        relay2.momentaryFlag = false;

        relay1.relayNum = 1;
        relay2.relayNum = 2;

    }

    /**
     * Copies the sensor, pressure and flag fields on top of what the superclass copies; the cast
     * throws ClassCastException if the superclass result is not a TrackerSP, while copy() passes a
     * fresh one.
     */
    @Override
    public TrackerSP copyPropertiesToUnit(Unit reallyATrackerSP)
    {
        TrackerSP returnUnit = (TrackerSP) super.copyPropertiesToUnit(reallyATrackerSP);

        returnUnit.pumpState = this.pumpState;
        returnUnit.panelVoltage = this.panelVoltage;
        returnUnit.relay1InputState = this.relay1InputState;
        returnUnit.relay2InputState = this.relay2InputState;

        returnUnit.panelZero = this.panelZero;
        returnUnit.pressureMA = this.pressureMA;
        returnUnit.pressureSwitch = this.pressureSwitch;
        returnUnit.endPressureTPMS = this.endPressureTPMS;

        returnUnit.pressureMVFlag = this.pressureMVFlag;
        returnUnit.pressureMAFlag = this.pressureMAFlag;
        returnUnit.pressureSwitchFlag = this.pressureSwitchFlag;
        returnUnit.endPressureTPMSFlag = this.endPressureTPMSFlag;

        return returnUnit;
    }

    @Override
    public TrackerSP copy()
    {
        return copyPropertiesToUnit(new TrackerSP());
    }

    /**
     * Only element 0 of the reading array is used. A JSONException is swallowed, so fields
     * assigned before the failing key keep their new values and later ones keep their old values.
     */
    @Override
    public void assignLastReading(JSONObject devicesReceived)
    {
        super.assignLastReading(devicesReceived);

        if(devicesReceived != null && !devicesReceived.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject readings = devicesReceived.getJSONObject(context.getString(R.string.kDevice));
                if(!readings.isNull(context.getString(R.string.kReading))) {

                    JSONArray readingArray = readings.getJSONArray(context.getString(R.string.kReading));
                    JSONObject lastReading = readingArray.getJSONObject(0);

                    // Only the exact string "ON" turns the pump on; "On" or "1" leave it off,
                    // unlike the relay checks below.
                    this.pumpState = ParseTool.parseString(lastReading, context.getString(R.string.kWater)).equals("ON");
                    this.acreInches = ParseTool.parseDouble(lastReading, context.getString(R.string.kDepth));
                    // The same depth key is read twice, once as a number and once as text; text
                    // containing "calc" in any case marks the rate as still being calculated.
                    this.isCalculatingRate = ParseTool.parseString(lastReading, context.getString(R.string.kDepth)).toLowerCase(Locale.US).contains("calc");

                    //special cases for sp
                    this.panelVoltage = ParseTool.parseDouble(lastReading, context.getString(R.string.kPanelVoltage));
                    this.pressureMA = ParseTool.parseDouble(lastReading, context.getString(R.string.kPressAmp));
                    // Values above 500 are treated as invalid and zeroed, e.g. 650.0 becomes 0.0,
                    // while 500.0 is kept.
                    if (pressureMA > 500.0)
                        pressureMA = 0.0;

                    this.pressureSwitch = ParseTool.parseDouble(lastReading, context.getString(R.string.kPressSwitch));
                    if (pressureSwitch > 500.0)
                        pressureSwitch = 0.0;

                    this.endPressureTPMS = ParseTool.parseDouble(lastReading, context.getString(R.string.kEndPressTPMS));
                    if (endPressureTPMS > 500.0)
                        endPressureTPMS = 0.0;

                    String relay1InputString = ParseTool.parseString(lastReading,  context.getString(R.string.kAux1Input));
                    // Accepts "1", "ON", "On" or "on" as active; any other text, such as "oN" or
                    // "true", gives false. The same rule is used for the other three auxiliary
                    // fields.
                    if(relay1InputString.equals("1") || relay1InputString.equals("ON") || relay1InputString.equals("On") || relay1InputString.equals("on"))
                        this.relay1InputState = true;
                    else
                        this.relay1InputState = false;

                    String relay2InputString = ParseTool.parseString(lastReading, context.getString(R.string.kAux2Input));
                    if(relay2InputString.equals("1") || relay2InputString.equals("ON") || relay2InputString.equals("On") || relay2InputString.equals("on"))
                        this.relay2InputState = true;
                    else
                        this.relay2InputState = false;

                    String relay1OutputString = ParseTool.parseString(lastReading, context.getString(R.string.kAux1Output));
                    if(relay1OutputString.equals("1") || relay1OutputString.equals("ON") || relay1OutputString.equals("On") || relay1OutputString.equals("on"))
                        this.relay1.state = true;
                    else
                        this.relay1.state = false;

                    String relay2OutputString = ParseTool.parseString(lastReading, context.getString(R.string.kAux2Output));
                    if(relay2OutputString.equals("1") || relay2OutputString.equals("ON") || relay2OutputString.equals("On") || relay2OutputString.equals("on"))
                        this.relay2.state = true;
                    else
                        this.relay2.state = false;

                }
            } catch (JSONException e) {
                //do nothing
            }
        }
    }

    /**
     * panelZero loaded here shifts every angle getter and table conversion below, so display
     * angles read before this call use the old offset.
     */
    @Override
    public void assignMainConfig(JSONObject config)
    {
        super.assignMainConfig(config);

        this.panelZero = ParseTool.parseDouble(config, context.getString(R.string.kPanelZero));
        this.pressureMVFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressFlag));
        this.pressureMAFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressAmpFlag));
        this.pressureSwitchFlag = ParseTool.parseBoolean(config, context.getString(R.string.kPressSwitchFlag));
        this.endPressureTPMSFlag = ParseTool.parseBoolean(config, context.getString(R.string.kEndPressTPMSFlag));
    }

    /**
     * Directional speed control is switched off after the superclass applies permissions, whatever
     * the permissions say.
     */
    @Override
    public void assignPermissions(JSONObject permissions)
    {
        super.assignPermissions(permissions);

        this.hasDirectionalSpeedControl = false;
    }

    /**
     * Reports that this unit type works with speed and endgun tables.
     */
    @Override
    public boolean usesTables()
    {
        return true;
    }

    /**
     * The three forward/reverse enable queries all report false for this unit type.
     */
    public boolean isForwardReverseEnable()
    {
        return false;
    }

    public boolean isFwdRevEnable()
    {
        return false;
    }

    public boolean isFwdRevSIS2Enable()
    {
        return false;
    }

    /**
     * The response element is not read; the call always reports success.
     */
    public void assignSendMainConfigResponse(Element good)
    {
        RenraRenApplication mainApp = (RenraRenApplication) context.getApplicationContext();
        mainApp.new PerformShortRefreshTask();
        // One-shot timer: after 30000 ms it runs a short refresh task built with 100, then cancels
        // itself in finally so its thread ends even if the task throws.
        final Timer myShortRefreshTimer = new Timer();
        final RenraRenApplication.ScheduleShortRefreshTask myShortRefreshTimerTask = mainApp.new ScheduleShortRefreshTask(100);
        //schedule a short refresh after 30 seconds
        myShortRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    myShortRefreshTimerTask.run();
                } finally {
                    myShortRefreshTimer.cancel();
                }
            }
        }, 30000L);
        // The success broadcast goes out at once, about 30 seconds before the scheduled refresh
        // runs.
        Intent i = new Intent(context.getString(R.string.kCommandBroadcast));
        i.putExtra("good", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public void assignDisableTableResponse(Element poweredOffObject)
    {
        // Stays 0 when the returned-status text is not an integer.
        int returnedStatus = 0;
        try {
            returnedStatus = Integer.parseInt(XMLParser.getValue(poweredOffObject, context.getString(R.string.kReturnedStatus)));
        }
        catch (NumberFormatException ex) {
            //do nothing
        }
        Intent i = new Intent(context.getString(R.string.kDisableSentBroadcast));
        i.putExtra("returned", returnedStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Parses the serial as a number, divides by 100000 and truncates, e.g. "1234567890" gives
     * 12345.6789 and then "12345". A non-numeric serial throws NumberFormatException and a null
     * one throws NullPointerException.
     */
    @Override
    public String getSerialForDisplay()
    {
        double serialValue = Double.parseDouble(this.serial);
        int rounded = (int)(serialValue / 100000.0);
        return String.valueOf(rounded);
    }

    /**
     * Builds the pending list in order: the start key, an optional direction token and an optional
     * pump key, setting pumpState locally. For example, FORWARD_WET gives [start,
     * PC_DIRECTION_FORWARD, pump] with pumpState true, and DRY_ONLY gives [start, pump] with
     * pumpState false.
     */
    @Override
    public void sendImmediateTimedCommand(TimedCommand command)
    {
        ArrayList<String> pendingCommands = new ArrayList<>();
        if(command.type == RenraRenApplication.pendingCommandType.PC_START_NOW)
        {
            pendingCommands.add(context.getString(R.string.kPCStart));
            switch(command.startSide) {
                case FORWARD_DRY:
                case FORWARD_WET:
                case FORWARD_ONLY:
                    // The direction entries are enum names from toString(), not resource strings
                    // like the start and pump keys.
                    pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
                    break;
                case REVERSE_DRY:
                case REVERSE_WET:
                case REVERSE_ONLY:
                    pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
                    break;
                default:
                    break;
            }

            switch(command.startSide) {
                case FORWARD_DRY:
                case REVERSE_DRY:
                case DRY_ONLY:
                    pendingCommands.add(context.getString(R.string.kPCPumpState));
                    this.pumpState = false;
                    break;
                case FORWARD_WET:
                case REVERSE_WET:
                case WET_ONLY:
                    pendingCommands.add(context.getString(R.string.kPCPumpState));
                    this.pumpState = true;
                    break;
                default:
                    break;
            }

        }
        else if(command.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW)
        {
            // Any command type other than start-now or stop-now leaves the list empty, and it is
            // still passed to sendPendingCommands.
            pendingCommands.add(context.getString(R.string.kPCStop));

        }

        // The list goes to sendPendingCommands, which is where the queued command tokens are acted
        // on.
        this.sendPendingCommands(pendingCommands);

    }

    @Override
    public SpeedTable getSpeedTableForDisplay(SpeedTable internalTable, double startAngle, double stopAngle)
    {
        // Each segment with start different from stop is shifted by panelZero modulo 360;
        // zero-length segments become 0,0. For example, panelZero 30 turns 340..20 into 10..50.
        // Java % keeps the sign of the sum, so results fall in 0 up to 360 only when the sum is
        // non-negative.
        ArrayList<Double> displayStarts = new ArrayList<>();
        ArrayList<Double> displayStops = new ArrayList<>();

        for(int ii = 0; ii < internalTable.starts.length; ii++)
        {
            double thisDisplayStart = internalTable.starts[ii];
            double thisDisplayStop = internalTable.stops[ii];
            double thisInternalStart = 0.0;
            double thisInternalStop = 0.0;
            if(thisDisplayStart != thisDisplayStop) {
                thisInternalStart = (thisDisplayStart + this.panelZero) % 360.0;
                thisInternalStop = (thisDisplayStop + this.panelZero) % 360.0;
                displayStarts.add(thisInternalStart);
                displayStops.add(thisInternalStop);
            }
            else
            {
                displayStarts.add(0.0);
                displayStops.add(0.0);
            }
        }

        // The copy keeps every other table field; only starts and stops are replaced, with the
        // same number of entries as the input.
        SpeedTable newInternalTable = internalTable.copy();

        double[] starts = new double[displayStarts.size()];
        double[] stops = new double[displayStarts.size()];
        for(int ii = 0; ii < displayStarts.size(); ii++) {
            starts[ii] = displayStarts.get(ii);
            stops[ii] = displayStops.get(ii);
        }

        newInternalTable.starts = starts;
        newInternalTable.stops = stops;

        // Zone VRI tables are returned after the offset only, without the superclass display
        // conversion.
        if (internalTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
            return newInternalTable;
        else
        return super.getSpeedTableForDisplay(newInternalTable, startAngle, stopAngle);
    }

    /**
     * Applies the same per-segment panelZero shift as the speed table, then always hands the
     * result to the superclass conversion.
     */
    @Override
    public EndgunTable getEndgunTableForDisplay(EndgunTable internalTable, double startAngle, double stopAngle)
    {
        ArrayList<Double> displayStarts = new ArrayList<>();
        ArrayList<Double> displayStops = new ArrayList<>();

        for(int ii = 0; ii < internalTable.starts.length; ii++)
        {
            double thisDisplayStart = internalTable.starts[ii];
            double thisDisplayStop = internalTable.stops[ii];
            double thisInternalStart = 0.0;
            double thisInternalStop = 0.0;
            if(thisDisplayStart != thisDisplayStop) {
                thisInternalStart = (thisDisplayStart + this.panelZero) % 360.0;
                thisInternalStop = (thisDisplayStop + this.panelZero) % 360.0;
                displayStarts.add(thisInternalStart);
                displayStops.add(thisInternalStop);
            }
            else
            {
                displayStarts.add(0.0);
                displayStops.add(0.0);
            }
        }

        EndgunTable newInternalTable = internalTable.copy();

        double[] starts = new double[displayStarts.size()];
        double[] stops = new double[displayStarts.size()];
        for(int ii = 0; ii < displayStarts.size(); ii++) {
            starts[ii] = displayStarts.get(ii);
            stops[ii] = displayStops.get(ii);
        }

        newInternalTable.starts = starts;
        newInternalTable.stops = stops;

        return super.getEndgunTableForDisplay(newInternalTable, startAngle, stopAngle);
    }

    @Override
    public Location getOverlayLocation()
    {
        Location newLocation = new Location(this.alias);
        // Only circle-type units get this placement; any other lateral type defers to the
        // superclass.
        if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
        {
            // Both coordinates must be non-zero; if either is exactly 0.0, the default position is
            // used.
            if(this.latitude != 0.0 && this.longitude != 0.0)
            {
                //Active/configured, overlay shows in the middle of controller pin:
                newLocation = this.getPinLocation();
            }
            else
            {
                //Not active, overlay shows at the default lat/lng:
                newLocation.setLatitude(RenraRenApplication.DEFAULT_LATITUDE);
                newLocation.setLongitude(RenraRenApplication.DEFAULT_LONGITUDE);
            }
            return newLocation;
        }
        return super.getOverlayLocation();

    }

    /**
     * The four endgun table requests count as already executed for this unit; every other request
     * defers to the superclass.
     */
    @Override
    public boolean hasExecutedRequest(RenraRenApplication.requestType request)
    {
        if(request == RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST ||
           request == RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST ||
           request == RenraRenApplication.requestType.ENDGUN_TABLE_REQUEST ||
           request == RenraRenApplication.requestType.ENDGUN_2_TABLE_REQUEST)
            return true;
        else
            return super.hasExecutedRequest(request);
    }

    /**
     * The first set flag wins in the order MV, mA, switch, end TPMS. For example, mA and switch
     * both set gives PRESSURE_MA, and no flag set falls back to PRESSURE_MV.
     */
    public RenraRenApplication.PressureType getConfiguredPressureType()
    {
        if(this.pressureMVFlag )
            return RenraRenApplication.PressureType.PRESSURE_MV;
        else if(this.pressureMAFlag)
            return RenraRenApplication.PressureType.PRESSURE_MA;
        else if(this.pressureSwitchFlag)
            return RenraRenApplication.PressureType.PRESSURE_SWITCH;
        else if(this.endPressureTPMSFlag)
            return RenraRenApplication.PressureType.PRESSURE_END_TPMS;
        return RenraRenApplication.PressureType.PRESSURE_MV;
    }

    @Override
    public String getPressureString()
    {
        // Adds nothing to the superclass pressure text.
        return super.getPressureString();
    }

    /**
     * Raw angle plus panelZero, wrapped, e.g. 350 + 20 gives 10.
     */
    @Override
    public double getPivotAngle() { return ((this.pivotAngle + this.panelZero) % 360.0); }
    @Override
    public double getStartAngle() { return ((this.startAngle + this.panelZero) % 360.0); }
    @Override
    public double getStopAtAngle() {
        // -1.0 is passed through unshifted so the "no stop angle" value is not turned into a real
        // angle such as 19 when panelZero is 20.
        if (this.stopAtAngle == -1.0)
            return stopAtAngle;
        else
            return ((this.stopAtAngle + this.panelZero) % 360.0);
    }
    @Override
    public double getOTPosition() {
        // Same -1.0 pass-through as getStopAtAngle.
        if (this.OTPosition == -1.0)
            return OTPosition;
        else
            return ((this.OTPosition + this.panelZero) % 360.0);
    }

    @Override
    public double getGraphicalMin() { return ((this.min_angle + this.panelZero) % 360.0); }
    /**
     * Wraps the maximum like the other angles. A wrapped value from 359 up to below 360 becomes
     * 360 when the displayed minimum is 0, e.g. min 0, max 359.5 and panelZero 0 give 0..360
     * instead of a range just short of a full circle.
     */
    @Override
    public double getGraphicalMax() {
        double displayMax = ((this.max_angle + this.panelZero) % 360.0);
        if((displayMax >= 359.0) && (displayMax < 360.0)) {
            if (this.getGraphicalMin() == 0.0)
                return 360.0; //full circle when the range starts at 0
            else
                return displayMax;
        }
        else {
            return displayMax;
        }
    }

    /**
     * Road angle shifted and wrapped with panelZero like the other display angles.
     */
    @Override
    public double getRoadAngle() { return ((this.roadAngle + this.panelZero) % 360.0); }

}
