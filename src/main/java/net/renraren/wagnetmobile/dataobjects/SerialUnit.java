/*
 * Turns the device JSON from the newer API into state on a serial device and builds the requests,
 * labels, map pins and canvas drawings that read that state. assignLastReading is the hub: after
 * the parent parses the common fields, it reads the device block and its config, sets the BTFlag,
 * SMFlag, WAFlag, WMFlag and analogProbeFlag fields, and calls the builders for SoilProbe,
 * GrainBin, irrigation links, linked units with relays, and timed commands. The navigation,
 * widget, status label, graph and drawing methods later read those flags and objects, so until a
 * last reading is assigned they see the field defaults. For the request types handled here, a URL
 * is built from resource strings plus the user name and token held by the application object, the
 * JSON is fetched and assigned within the call, and a local broadcast announces the water report
 * and grain bin cable results. Several option hooks return null, false or nothing at this level.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.torvotor.valley365.dataobjects.GrainBinCable;
import com.torvotor.valley365.dataobjects.IrrigationLink;
import com.torvotor.valley365.utilities.Utilities;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ImageManager;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Unit with the parsing and display logic for serial devices; it is abstract because
 * getFlowMeterOptionsForInput(int) has no body here. Most state lives in public fields that
 * assignLastReading writes and the display methods further down read, so the order is parse first,
 * display later.
 */
public abstract class SerialUnit extends Unit {

    // new API
    public String boardVersion;
    /**
     * Bin layout and latest cable readings. It is built only when BTFlag is true, and
     * assignNewAPIGrainBinProperties reuses this object rather than replacing it, so a refresh
     * updates it in place.
     */
    public GrainBin       grainBin;
    /**
     * BTFlag and SMFlag come straight from config booleans, but building an analog probe also
     * forces SMFlag to true. WAFlag is set when the first qualifying analog input is a watermark
     * wire sensor on a weighted-average unit. WMFlag becomes true once any watermark wire sensor
     * is counted into a probe, and nothing in this class sets it back to false.
     */
    public boolean BTFlag, SMFlag, WAFlag, WMFlag;

    /**
     * When false, drawTankGraphic draws nothing and getStatusLabelString skips the tank lookup.
     */
    public boolean tankFlag;
    /**
     * 1 selects the horizontal tank drawing in drawTankBitmap; any other value gives the vertical
     * one.
     */
    public int tankOrientation = 0;
    public int weightIndex = -1;
    /**
     * Whole-number weighted average from the device block, truncated by the int cast so that 42.9
     * becomes 42, or -99999 when the value is missing, null or the text N/A.
     */
    public int weightedAverage;

    /**
     * Probe built either from the digital soil moisture config or from the analog inputs;
     * drawProbeGraphic, the graph title methods and the status label read it.
     */
    public SoilProbe      soilProbe;
    /**
     * Set when the first qualifying analog input is a soil moisture sensor; assignLastReading then
     * builds soilProbe from the analog inputs instead of the digital config.
     */
    public boolean        analogProbeFlag;
    /**
     * Second probe, kept only for the AQUA_TRAC_UNIT_TYPE unit type. It is built from the analog
     * soil moisture config or, when WAFlag is set, from the watermark wire inputs.
     */
    public SoilProbe analogSoilProbe;

    /**
     * Replaced by assignIrrigationLinks whenever the config carries linked serials, and copied
     * link by link in copyPropertiesToUnit.
     */
    public ArrayList<IrrigationLink> irrigationLinks = new ArrayList<IrrigationLink>();
    /**
     * Filled by copyPropertiesToUnit with every unit in the user's groups that shares this serial.
     */
    public ArrayList<Unit> currentUnitArrayList = new ArrayList<Unit>();
    /**
     * Updated only when the config contains the temperature compensation key, so an absent key
     * keeps the previous value.
     */
    public boolean tempComp;
    /**
     * Starts as AVERAGE and is overwritten from the config integer only when that key is present
     * and not null.
     */
    public RenraRenApplication.analogFillRefillGuage analogFuelGuage = RenraRenApplication.analogFillRefillGuage.AVERAGE;

    public SerialUnit() {
    }

    public SerialUnit (JSONObject linkedRocketJSON) {
        super(linkedRocketJSON);
    }

    public SerialUnit(Context context, JSONObject linkedRocketJSON) {
        super(context, linkedRocketJSON);
    }


    /**
     * Routes a request by type. Graph data goes to the parent parser first; then, if this unit has
     * a grain bin and the graph data holds exactly one entry, a new thread starts the grain bin
     * data task for cable 1. The water report is fetched and applied here and is the only case in
     * this method that ends in a broadcast. All other types are left to the parent.
     */
    @Override
    public void assignJSONParametersFromRequest(String path, RenraRenApplication.requestType type) {
        // -1 means no broadcast; only a branch that finishes its own work sets a string resource
        // id here.
        int broadcastNameId = -1;

        switch (type) {
            case NEW_API_GRAPH_DATA_REQUEST:
                super.assignJSONParametersFromRequest(path, type);
                // The size check ties the extra cable request to graph data holding exactly one
                // entry; with any other count no cable fetch starts.
                if (this.BTFlag && (this.grainBin != null) && (this.data.size() == 1)) {
                    Runnable grainBinCableDataRequest = new RenraRenApplication.GrainBinDataRequestTask(this, 1);
                    // The cable task runs on its own thread, so this call returns without waiting
                    // for the cable data.
                    Thread syncThread = new Thread(grainBinCableDataRequest);
                    syncThread.start();
                }
                break;
            case NEW_API_WATER_REPORT_DATA_REQUEST:
                // The water report JSON is fetched within this call and passed straight to the
                // parser; a null result leaves the flow totals as they were.
                JSONObject jObj = JSONParser.getJSONFromUrl(path, this.context);
                assignNewAPIWaterReport(jObj);
                broadcastNameId = R.string.kWaterReportDownloadedBroadcast;
                break;
            default:
                super.assignJSONParametersFromRequest(path, type);
                break;
        }

        // Listeners registered for this broadcast string learn that new water report values are in
        // place; the intent carries no extras.
        if (broadcastNameId != -1) {
            Intent intent = new Intent(this.context.getString(broadcastNameId));
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Copies the three flow totals from a successful water report into this unit seen as a
     * CropLink, so the cast requires this unit to be a CropLink instance. A null response, a
     * missing status or any status other than success, compared without case, leaves the totals
     * untouched. Each total changes only when its key, 1, 2 or 3, holds a non-null value.
     */
    public void assignNewAPIWaterReport(JSONObject linkedRocketJSON) {
        CropLink cropLinkObj = (CropLink) this;
        // Starts empty so that a null response or a missing status simply fails the success test
        // below.
        String status = "";

        if (linkedRocketJSON != null) {
            if (!linkedRocketJSON.isNull("status")) {
                status = ParseTool.parseString(linkedRocketJSON, "status");
            }
        }

        if (status.equalsIgnoreCase("success")) {
            JSONObject flowTotal = ParseTool.parseJSONObject(linkedRocketJSON, this.context.getString(R.string.kFlowTotal));

            if (flowTotal != null) {
                if(!flowTotal.isNull("1")) {
                    cropLinkObj.flowTotal1 = ParseTool.parseString(flowTotal, "1");
                }

                if(!flowTotal.isNull("2")) {
                    cropLinkObj.flowTotal2 = ParseTool.parseString(flowTotal, "2");
                }

                if(!flowTotal.isNull("3")) {
                    cropLinkObj.flowTotal3 = ParseTool.parseString(flowTotal, "3");
                }
            }
        }
    }

    /**
     * Overload for grain bin cable data. Only NEW_API_GRAIN_BIN_DATA_REQUEST does anything: the
     * JSON is fetched and handed to assignGraphData with the cable number, then a data-downloaded
     * broadcast is sent. Any other type returns without fetching or broadcasting.
     */
    public void assignJSONParametersFromRequest(String path, RenraRenApplication.requestType type,int cable) {

        int broadcastNameId = -1;

        switch (type) {
            case NEW_API_GRAIN_BIN_DATA_REQUEST:
                JSONObject jObj = JSONParser.getJSONFromUrl(path, this.context);
                assignGraphData(jObj, cable);

                broadcastNameId = R.string.kDataDownloadedBroadcast;
                break;
            default:
                // Do nothing.
                break;
        }

        if (broadcastNameId != -1) {
            Intent intent = new Intent(this.context.getString(broadcastNameId));
            // The cable number travels with the broadcast so that a receiver can tell which
            // cable's data arrived.
            intent.putExtra("cableNum", cable);

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Resets the inherited requests and completedRequests lists and returns a list with a single
     * task, the last reading request, so every load starts with no recorded requests.
     */
    @Override
    public ArrayList<Runnable> getCriticalRequests() {
        this.requests = new ArrayList<>();
        this.completedRequests = new ArrayList<>();
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();

        Runnable lastReadingRequest = new RenraRenApplication.LastReadingRequestTask(this);
        runnables.add(lastReadingRequest);

        return runnables;
    }

    /**
     * Basic requests are the same as the critical ones here: the list from getCriticalRequests,
     * including its reset of the two request lists.
     */
    @Override
    public ArrayList<Runnable> getBasicRequests() {
        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();

        ArrayList<Runnable> runnables = getCriticalRequests();

        return runnables;
    }

    /**
     * Default range for a cable request: from this moment back 30 days. Only the day, month and
     * year of each end are sent, so the time of day is dropped. The fetch itself happens inside
     * the overload below.
     */
    public void requestNewAPIGrainBinCableData(int cableNumber){

        Date todayDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        requestNewAPIGrainBinCableData(cal.getTime(),todayDate,cableNumber);
    }

    /**
     * Builds the grain bin data URL for one cable and runs the fetch and parse within this call.
     * grainBin must be set, because its bin number goes into the query. Start and stop dates are
     * split into day, month and year in this unit's time zone, so the same instants can fall on
     * other calendar days than in the phone's own zone.
     */
    public void requestNewAPIGrainBinCableData(Date startDate, Date stopDate, int cableNumber){

        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();

        String path = this.context.getString(R.string.apiPath) + this.context.getString(R.string.getNewAPIGraphDataURL) + this.serial;
        // The user name is URI-encoded; the token appended further down is added as is.
        path = path + "&username=" + Uri.encode(renrarenApplication.name());

        // Adds start date
        Calendar cal = Calendar.getInstance(this.timezone);
        // Both calendars use this unit's time zone, so the days sent are calendar days in
        // this.timezone.
        cal.setTime(startDate);
        Calendar cal1 = Calendar.getInstance(this.timezone);
        cal1.setTime(stopDate);
        int sDay, sMonth, sYear;

        sDay = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added: March comes back as 2 and is sent as 3.
        sMonth = cal.get(Calendar.MONTH) + 1;
        sYear = cal.get(Calendar.YEAR);

        path = path + "&" + this.context.getString(R.string.kGraphStartDay) + "=" + sDay;
        path = path + "&" + this.context.getString(R.string.kGraphStartMonth) + "=" + sMonth;
        path = path + "&" + this.context.getString(R.string.kGraphStartYear) + "=" + sYear;

        // Adds stop date.
        sDay = cal1.get(Calendar.DAY_OF_MONTH);
        sMonth = cal1.get(Calendar.MONTH) + 1;
        sYear = cal1.get(Calendar.YEAR);

        path = path + "&" + this.context.getString(R.string.kGraphStopDay) + "=" + sDay;
        path = path + "&" + this.context.getString(R.string.kGraphStopMonth) + "=" + sMonth;
        path = path + "&" + this.context.getString(R.string.kGraphStopYear) + "=" + sYear;



        path = path + "&bin_num=" + this.grainBin.binNum;
        path = path + "&cable=" + cableNumber;
        path = path + "&token=" + renrarenApplication.token();

        // The three-argument overload fetches, passes the JSON to assignGraphData and broadcasts
        // with the cable number.
        this.assignJSONParametersFromRequest(path, RenraRenApplication.requestType.NEW_API_GRAIN_BIN_DATA_REQUEST,cableNumber);
    }

    /**
     * Parses the last reading response. hasNewReading is set before anything else, so even a
     * response for which handleError returns true marks the unit as having a new reading. In that
     * case the method returns before the parent or this class read anything. Otherwise the parent
     * parses the common fields first, and this method then reads the device block in a fixed
     * order: board version and service level, weighted average, config, location, timed commands
     * and linked units.
     */
    @Override
    public void assignLastReading(JSONObject linkedRocketJSON) {
        this.hasNewReading = true;

        // Check for an error.
        JSONObject errorJSON = ParseTool.parseJSONObject(linkedRocketJSON, this.context.getString(R.string.kError));
        if (errorJSON != null) {
            // handleError decides from the error code whether parsing stops; when it returns false
            // the response is parsed normally even though it carries an error object.
            if ( handleError(  ParseTool.parseInt(errorJSON, this.context.getString(R.string.kCode))  ) ) {
                return;
            }
        }

        super.assignLastReading(linkedRocketJSON);

        if (linkedRocketJSON != null) {

            // A missing or null device key leaves every device-derived field at its previous
            // value.
            if (!linkedRocketJSON.isNull(this.context.getString(R.string.kDevice))) {
                try {
                    JSONObject deviceJSON = linkedRocketJSON.getJSONObject(this.context.getString(R.string.kDevice));

                    // Board Verison
                    this.boardVersion = ParseTool.parseString(deviceJSON, this.context.getString(R.string.kBoardVersion));

                    // Service defaults to BASIC and changes only for the texts enhanced, pro or
                    // lite in any letter case; any other text stays BASIC.
                    this.service = RenraRenApplication.serviceType.BASIC;
                    String devType = ParseTool.parseString(deviceJSON, this.context.getString(R.string.kDevTypeExtra));
                    if (devType.toLowerCase().equals("enhanced")) {
                        this.service = RenraRenApplication.serviceType.ENHANCED;
                    }
                    else if (devType.toLowerCase().equals("pro")) {
                        this.service = RenraRenApplication.serviceType.PRO;
                    }
                    else if (devType.toLowerCase().equals("lite")) {
                        this.service = RenraRenApplication.serviceType.LITE;
                    }

                    double weightAvg = ParseTool.parseDouble(deviceJSON, this.context.getString(R.string.kWeightedAverage));
                    // Yields -99999 when the value is the text N/A or is null; otherwise the
                    // parsed double truncated toward zero, so 35.8 becomes 35 and -2.5 becomes -2.
                    this.weightedAverage = (ParseTool.parseString(deviceJSON, this.context.getString(R.string.kWeightedAverage)).equals("N/A")) ? -99999 : (deviceJSON.isNull(this.context.getString(R.string.kWeightedAverage))) ? -99999 : (int) (weightAvg);

                    // A JSONException inside this block skips only the rest of the config, because
                    // it is caught here; the location, timed command and linked unit steps after
                    // it still run.
                    if (!deviceJSON.isNull(this.context.getString(R.string.kConfig))) {
                        try {
                            JSONObject configJSON = deviceJSON.getJSONObject(this.context.getString(R.string.kConfig));

                            // Soil moisture.
                            this.SMFlag = ParseTool.parseBoolean(configJSON, this.context.getString(R.string.kSMFlag));

                            if (configJSON.has(this.context.getString(R.string.kAnalogFuelguage)) && !configJSON.isNull(this.context.getString(R.string.kAnalogFuelguage))) {
                                // setType maps the stored integer to an enum value; the AVERAGE
                                // default stays when the key is absent or null.
                                this.analogFuelGuage = RenraRenApplication.analogFillRefillGuage.setType(ParseTool.parseInt(configJSON, this.context.getString(R.string.kAnalogFuelguage)));
                            }

                            // Only the first analog input that matches decides between the two
                            // analog modes, because the loop stops there. A watermark wire sensor
                            // counts only when isWeightedAverage() is true, which the version in
                            // this class never returns; otherwise a soil moisture sensor counts.
                            // If no input matches, WAFlag and analogProbeFlag keep the values they
                            // had before this reading.
                            for(int i=0;i<this.numAnalogInputs;i++) {
                                AnalogSensor analogSensor = this.analogSensors[i];
                                if(this.isWeightedAverage() && analogSensor.isWaterMarkWireSensor()) {
                                    this.WAFlag = true;
                                    this.analogProbeFlag = false;
                                    break;
                                }else if (analogSensor != null && analogSensor.type.isSoilMoistureSensor()) {
                                    this.analogProbeFlag = true;
                                    this.WAFlag = false;
                                    break;
                                }
                            }

                            // A digital probe takes precedence: the analog probe is built only
                            // when SMFlag is false. Building the analog probe sets SMFlag to true,
                            // so the navigation, status label and CVR prompt checks that test
                            // SMFlag also see the analog probe.
                            if (this.SMFlag) {
                                this.soilProbe = assignNewAPISoilProbeProperties(deviceJSON);
                                ParseTool.parseInt(configJSON, this.context.getString(R.string.kCLSMType));
                            }else if(this.analogProbeFlag) {
                                this.soilProbe = assignNewAPIAnalogProbeProperties(deviceJSON);
                            }

                            // Units of type AQUA_TRAC_UNIT_TYPE always get analogSoilProbe from
                            // the analog soil moisture config; with WAFlag set, that result is
                            // replaced by the watermark wire readings, so only one of the two
                            // survives.
                            if(this.unitType == RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE) {
                                this.analogSoilProbe = assignNewAPIAnalogSoilProbeProperties(deviceJSON);
                                if(this.WAFlag) {
                                    this.analogSoilProbe = assignATWaterMarkSensorReadings(deviceJSON);
                                }
                            }

                            if (configJSON.has(this.context.getString(R.string.kTemperatureCompensation))) {
                                this.tempComp = ParseTool.parseBoolean(configJSON, this.context.getString(R.string.kTemperatureCompensation));
                            }

                            // Grain bin.
                            this.BTFlag = ParseTool.parseBoolean(configJSON, this.context.getString(R.string.kBTFlag));

                            // When BTFlag is false grainBin is not cleared, so a bin from an
                            // earlier reading stays in place; the readers below test BTFlag as
                            // well.
                            if (this.BTFlag) {
                                this.grainBin = assignNewAPIGrainBinProperties(deviceJSON);
                            }

                            // Linked serials replace irrigationLinks only when present; a missing
                            // or null key keeps the previous list.
                            if(!configJSON.isNull(this.context.getString(R.string.kLinkedSerials))) {
                                JSONArray linkedSerials = configJSON.getJSONArray(this.context.getString(R.string.kLinkedSerials));
                                assignIrrigationLinks(linkedSerials);
                            }
                        }
                        catch (JSONException e) {}
                    }

                    // Only the first element of the reading array is read, and only its current
                    // location moves the unit's latitude and longitude; an empty array throws, is
                    // caught, and leaves the coordinates unchanged.
                    if(!deviceJSON.isNull(this.context.getString(R.string.kReading))) {
                        try {
                            JSONArray readingArrayJSON = deviceJSON.getJSONArray(this.context.getString(R.string.kReading));
                            JSONObject readingJSON = readingArrayJSON.getJSONObject(0);
                            if(!readingJSON.isNull(this.context.getString(R.string.kCurrLocation))) {
                                JSONObject currLocationJson = readingJSON.getJSONObject(this.context.getString(R.string.kCurrLocation));
                                this.latitude = ParseTool.parseDouble(currLocationJson, this.context.getString(R.string.kCenterLat));
                                this.longitude = ParseTool.parseDouble(currLocationJson, this.context.getString(R.string.kCenterLng));
                            }
                        }
                        catch (JSONException e) {}

                    }

                    // Timed commands.
                    if (!deviceJSON.isNull(this.context.getString(R.string.kTimedCmds))) {
                        // Timed commands are rebuilt from scratch by assignNewAPITimedCmds
                        // whenever the key holds a value; an absent or null key leaves the old
                        // list.
                        try {
                            JSONArray timedCommandsArray = deviceJSON.getJSONArray(this.context.getString(R.string.kTimedCmds));
                            this.assignNewAPITimedCmds(timedCommandsArray);
                        }
                        catch (JSONException e) {}
                    }

                    // Unlike the steps above, a JSONException here reaches the outer catch, which
                    // ends the method since this is the last step.
                    if( !deviceJSON.isNull(this.context.getString(R.string.kCropLinks)) ){
                        JSONObject cropLinksObj = deviceJSON.getJSONObject(this.context.getString(R.string.kCropLinks));
                        assignLinkedCLs(cropLinksObj);
                    }
                }
                catch (JSONException e) {}
            }
        }
    }

    /**
     * Reports whether the config describes a soil probe with thresholds: true only when the SM
     * flag is true and the SM config has a full or a refill value above zero. With full 0 and
     * refill 25 it returns true; with both at 0 it returns false. A missing config, which makes
     * getJSONObject throw, or any other exception gives false.
     */
    public boolean checkIsSoilProb(JSONObject deviceObj){

        boolean isSM = false;
        try{
            JSONObject configJSON = deviceObj.getJSONObject(this.context.getString(R.string.kConfig));
            boolean isAnalogSoilType = ParseTool.parseBoolean(configJSON, this.context.getString(R.string.kSMFlag));

            JSONObject smConfig = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kSMConfig));
            if(smConfig != null){
                double mSMFull = ParseTool.parseDouble(smConfig, this.context.getString(R.string.kFull));
                double mSMRefill = ParseTool.parseDouble(smConfig, this.context.getString(R.string.kRefill));
                double vSMFull = ParseTool.parseDouble(smConfig, this.context.getString(R.string.kStress));

                if((isAnalogSoilType) && ((mSMFull > 0) || (mSMRefill > 0))){
                    isSM=true;
                }

            }

        }catch (Exception e) {}

        return isSM;
    }

    /*****************************************************************************
     * Parses the linked CropLink units and their relays into linkedCLs.
     *
     *****************************************************************************/
    public void assignLinkedCLs(JSONObject croplinksObj){

        // Rebuilt on every call and keyed by the unit serial as decimal text. The LinkedHashMap
        // keeps the order units arrive in; a repeated serial replaces the earlier entry but keeps
        // its first position. Each value is a HashMap holding an alias entry and, when any relay
        // was parsed, a relays list of Relay objects.
        linkedCLs = new LinkedHashMap<String, Object>();
        JSONArray units = null;

        // Because the map was replaced above, a missing or null units key leaves linkedCLs empty
        // rather than keeping the old entries.
        if(!croplinksObj.isNull(this.context.getString(R.string.kCropLinkUnits))){
            try {
                units = croplinksObj.getJSONArray(this.context.getString(R.string.kCropLinkUnits));

                // A JSONException while reading units stops the loop; units parsed before it stay
                // in the map.
                for(int i=0; i< units.length();i++){
                    JSONObject unitsObj = (JSONObject) units.get(i);
                    String serialStr = Integer.toString(ParseTool.parseInt(unitsObj, this.context.getString(R.string.kSerial)));
                    String aliasStr = ParseTool.parseString(unitsObj, this.context.getString(R.string.kAlias));

                    HashMap<String, Object> cl = new HashMap<String, Object>();
                    cl.put("alias",aliasStr);

                    ArrayList<Relay> relays = new ArrayList<Relay>();

                    if (!unitsObj.isNull(this.context.getString(R.string.kRelays))) {
                        try {

                            JSONArray relaysJSON = ParseTool.parseJSONArray(unitsObj, this.context.getString(R.string.kRelays));

                            if (relaysJSON != null) {

                                for (int j = 0; j < relaysJSON.length(); j++) {

                                    JSONObject relayJSON = (JSONObject) relaysJSON.get(j);
                                    int relayNum = ParseTool.parseInt(relayJSON, this.context.getString(R.string.kRelayNum));
                                    String alias = ParseTool.parseString(relayJSON, this.context.getString(R.string.kAlias));
                                    boolean relayDisabled = ParseTool.parseBoolean(relayJSON, this.context.getString(R.string.kRelayDisabled));
                                    boolean relayMomentary = ParseTool.parseBoolean(relayJSON, this.context.getString(R.string.kRelayMomentary));

                                    // Defaults to 0 when the selector is missing, null or not an
                                    // int; assignRelayCommandType then maps the number to a
                                    // command type.
                                    int commandType = 0;
                                    if(!relayJSON.isNull(this.context.getString(R.string.kRelaySel))) {
                                        try {
                                            commandType = relayJSON.getInt(this.context.getString(R.string.kRelaySel));
                                        } catch (JSONException e) {}
                                    }

                                    Relay relay = new Relay();
                                    relay.alias = alias;
                                    relay.disabledFlag = relayDisabled;
                                    relay.momentaryFlag = relayMomentary;
                                    relay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(commandType);
                                    relay.relayNum = relayNum;
                                    // Every linked relay gets the OTHER control type; no control
                                    // type is read from the JSON.
                                    relay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

                                    relays.add(relay);
                                }
                            }
                        }  catch (JSONException e) {}
                    }
                    // The relays key is left out for a unit with no parsed relays, so readers must
                    // allow a missing key, as showWidgetOfType and copyLinkedCLs do with their
                    // null checks.
                    if(relays.size() > 0) {
                        cl.put("relays", relays);
                    }

                    // The alias entry is always present, so every unit read from the array gets an
                    // entry.
                    if(cl.size() > 0){
                        this.linkedCLs.put(serialStr,cl);
                    }

                }

            }  catch (JSONException e) {}

        }
    }

    /**
     * Rebuilds irrigationLinks from a JSON array of serial texts. Only entries made of digits
     * whose value is above zero are kept: 123 is kept, while 0 and 12a are skipped. Each link
     * takes the alias of the unit the application finds for that serial, falls back to the serial
     * text when none is found, and starts checked. A JSONException on one entry skips only that
     * entry.
     */
    public void assignIrrigationLinks(JSONArray serials) {
        this.irrigationLinks = new ArrayList<IrrigationLink>();

        for (int i = 0; i < serials.length(); i++) {
            try {
                IrrigationLink tempIrrigationLink = new IrrigationLink();
                String serial = serials.getString(i);

                if (serial.matches("\\d+")) {
                    int serialInt = Integer.parseInt(serial);
                    if (serialInt > 0) {
                        tempIrrigationLink.setSerialNumber(serial);
                        RenraRenApplication renrarenApplication = (RenraRenApplication)this.context.getApplicationContext();
                        Unit tempSerialUnit = renrarenApplication.getUnitWithSerial(serial);
                        if(tempSerialUnit != null){
                            tempIrrigationLink.setSerialUnitName(tempSerialUnit.alias);
                        }else {
                            tempIrrigationLink.setSerialUnitName(serial);
                        }

                        tempIrrigationLink.setChecked(true);
                        this.irrigationLinks.add(tempIrrigationLink);
                    }
                }
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Rebuilds timedCommands from the device's timed command array. The command text picks the
     * type: text containing on or mo becomes a start, otherwise text containing off becomes a
     * stop, and anything else is dropped. A future time is kept as is; a past time is kept only
     * for a repeating command, moved forward by getNextExecutionTimeForCommand, and a past
     * one-time command is dropped.
     */
    public void assignNewAPITimedCmds(JSONArray timedCommandsArray) {
        // One formatter serves every entry and parses in this unit's time zone, so the same text
        // means different instants for units in different zones.
        SimpleDateFormat mdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        mdf.setTimeZone(this.timezone);

        // Initialize the timedCommands array.
        this.timedCommands = new ArrayList<TimedCommand>();

        // A JSONException on one entry skips that entry; the rest are still read.
        for (int i = 0; i < timedCommandsArray.length(); i++) {
            try {
                JSONObject timedCommandJSON = timedCommandsArray.getJSONObject(i);
                TimedCommand timedCommand = new TimedCommand();

                // Parse the timed command JSON.
                String commandStr = ParseTool.parseString(timedCommandJSON, this.context.getString(R.string.kCommandPrefix));
                int commandNumber = 0;

                // The identifier comes from the id key, falls back to the command id key, and
                // stays 0 when both are missing or null.
                if (!timedCommandJSON.isNull(this.context.getString(R.string.kId))) {
                    commandNumber = ParseTool.parseInt(timedCommandJSON, this.context.getString(R.string.kId));
                }
                else if (!timedCommandJSON.isNull(this.context.getString(R.string.kCommandId))) {
                    commandNumber = ParseTool.parseInt(timedCommandJSON, this.context.getString(R.string.kCommandId));
                }

                String timeStr = ParseTool.parseString(timedCommandJSON, this.context.getString(R.string.kTime));

                // Check to see if this command happens every day.
                int daysFrequency = ParseTool.parseInt(timedCommandJSON, this.context.getString(R.string.kType));
                // Only the value matching FREQUENCY_ALWAYS repeats; every other type value,
                // including an unknown one, is treated as a one-time command.
                if (daysFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
                    timedCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                }
                else {
                    timedCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                }
                timedCommand.days = ParseTool.parseInt(timedCommandJSON, this.context.getString(R.string.kDays));

                int relayNumber = ParseTool.parseInt(timedCommandJSON, this.context.getString(R.string.kRelay));
                timedCommand.relayNum = relayNumber;

                // The start test runs first, so text that would pass both tests is treated as a
                // start.
                if (commandStr.toLowerCase().contains("on")  || commandStr.toLowerCase().contains("mo")) {

                    timedCommand.identifier = commandNumber;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_START_NOW;

                    if (timeStr != null) {

                        try {
                            Date tempDate = mdf.parse(timeStr);

                            Date currDateTime = new Date();
                            if (tempDate.after(currDateTime)) {
                                timedCommand.time = tempDate;
                                this.timedCommands.add(timedCommand);
                            } else if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                                // The past time is stored first because
                                // getNextExecutionTimeForCommand is given the command object
                                // itself; its result then replaces the time.
                                timedCommand.time = tempDate;

                                Date nextExecutionDate = this.getNextExecutionTimeForCommand(timedCommand);
                                timedCommand.time = nextExecutionDate;

                                this.timedCommands.add(timedCommand);
                            }
                        } catch (ParseException e) {
                            // A time that cannot be parsed prints its trace and the command is
                            // skipped; the loop goes on with the next entry.
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (commandStr.toLowerCase().contains("off")) {

                    timedCommand.identifier = commandNumber;
                    timedCommand.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

                    // This branch has no null check on the time; a null time makes the parse
                    // throw, and the general catch below turns that into a skipped command.
                    try {
                        Date tempDate = mdf.parse(timeStr);

                        Date currDateTime = new Date();
                        if (tempDate.after(currDateTime)) {
                            timedCommand.time = tempDate;
                            this.timedCommands.add(timedCommand);
                        } else if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                            timedCommand.time = tempDate;

                            Date nextExecutionDate = this.getNextExecutionTimeForCommand(timedCommand);
                            timedCommand.time = nextExecutionDate;

                            this.timedCommands.add(timedCommand);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (JSONException e) {}
        }
    }

    /**
     * New API Soil probe assignment
     */
    public SoilProbe assignNewAPISoilProbeProperties(JSONObject deviceObj) {
        // Builds a fresh SoilProbe from the device block: readings from the SM prefix object
        // inside the first reading, and thresholds, depths and exclusions from the SM config. Each
        // sensor family, SM, Temp, Sal, Sec and Dp, sizes its array from its count key and fills
        // slot j from key j+1, so a count of 3 reads keys 1, 2 and 3. When a family's object is
        // missing its array keeps its zeros.
        SoilProbe soilProbeTemp = new SoilProbe();

        // Reading assignment
        if (!deviceObj.isNull(this.context.getString(R.string.kReading))) {
            // A JSONException anywhere in the reading stops the rest of the reading parse, but the
            // config section below still runs.
            try {
                JSONArray readingArrayJSON = deviceObj.getJSONArray(this.context.getString(R.string.kReading));
                JSONObject readingJSON = readingArrayJSON.getJSONObject(0);
                JSONObject smPrefixJSON = ParseTool.parseJSONObject(readingJSON, this.context.getString(R.string.kSMPrefix));
                if (smPrefixJSON != null) {
                    // The readings sit two levels down: the SM prefix object inside the first
                    // reading, then its own reading object.
                    JSONObject readingJSON0 = ParseTool.parseJSONObject(smPrefixJSON, this.context.getString(R.string.kReading));
                    if (readingJSON0 != null) {
                        // Soil moisture assignment
                        try {

                            SimpleDateFormat mdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                            mdf.setTimeZone(this.timezone);

                            String timestampStr = ParseTool.parseString(readingJSON0, this.context.getString(R.string.kTimestamp));
                            // The text None means no reading time and gives null; any parse
                            // failure prints its trace and leaves SMLastReading as it was while
                            // the rest of the reading is still parsed.
                            if (!timestampStr.equals("None")) {
                                soilProbeTemp.SMLastReading = mdf.parse(timestampStr);
                            } else {
                                soilProbeTemp.SMLastReading = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The moisture sensor count set here also caps the exclusions read from
                        // the config below.
                        soilProbeTemp.numSensors = ParseTool.parseInt(readingJSON0, this.context.getString(R.string.kNumSM));
                        soilProbeTemp.currSMReadings = new double[soilProbeTemp.numSensors];
                        JSONObject currSMJSON = ParseTool.parseJSONObject(readingJSON0, this.context.getString(R.string.kSMPrefix));
                        if (currSMJSON != null) {
                            for (int j = 0; j < soilProbeTemp.numSensors; j++) {
                                double smReading = ParseTool.parseDouble(currSMJSON, String.valueOf(j + 1));
                                soilProbeTemp.currSMReadings[j] = smReading;
                            }

                            // Sum of all Soil Moisture sensors.
                            soilProbeTemp.sum = ParseTool.parseDouble(currSMJSON, this.context.getString(R.string.kSum));

                            // Average Soil Moisture.
                            soilProbeTemp.average = ParseTool.parseDouble(currSMJSON, this.context.getString(R.string.kAverage));

                            // Soil Moisture display type.
                            String displayTypeStr = ParseTool.parseString(currSMJSON, this.context.getString(R.string.kDisplay));
                            // displayType is 1 when the display text equals the text of the
                            // average key, and 0 for anything else.
                            if (displayTypeStr.equals(this.context.getString(R.string.kAverage))) {
                                soilProbeTemp.displayType = 1;
                            } else {
                                soilProbeTemp.displayType = 0;
                            }
                        }

                        // Temp assignment
                        soilProbeTemp.numTempSensors = ParseTool.parseInt(readingJSON0, this.context.getString(R.string.kNumTemp));
                        // Temp, Sal, Sec and Dp follow the moisture pattern: count key, array of
                        // that size, then keys 1 to count from the family's prefix object.
                        soilProbeTemp.currTempReadings = new double[soilProbeTemp.numTempSensors];
                        JSONObject currTempJSON = ParseTool.parseJSONObject(readingJSON0, this.context.getString(R.string.kTempPrefix));
                        if (currTempJSON != null) {
                            for (int j = 0; j < soilProbeTemp.numTempSensors; j++) {
                                double tempReading = ParseTool.parseDouble(currTempJSON, String.valueOf(j + 1));
                                soilProbeTemp.currTempReadings[j] = tempReading;
                            }
                        }

                        // Sal
                        soilProbeTemp.numSalSensors = ParseTool.parseInt(readingJSON0, this.context.getString(R.string.kNumSal));
                        soilProbeTemp.currSalReadings = new double[soilProbeTemp.numSalSensors];
                        JSONObject currSalJSON = ParseTool.parseJSONObject(readingJSON0, this.context.getString(R.string.kSalPrefix));
                        if (currSalJSON != null) {
                            for (int j = 0; j < soilProbeTemp.numSalSensors; j++) {
                                double SalReading = ParseTool.parseDouble(currSalJSON, String.valueOf(j + 1));
                                soilProbeTemp.currSalReadings[j] = SalReading;
                            }
                        }

                        // EC
                        soilProbeTemp.numSecSensors = ParseTool.parseInt(readingJSON0, this.context.getString(R.string.kNumEc));
                        soilProbeTemp.currSecReadings = new double[soilProbeTemp.numSecSensors];
                        JSONObject currSecJSON = ParseTool.parseJSONObject(readingJSON0, this.context.getString(R.string.kSecPrefix));
                        if (currSecJSON != null) {
                            for (int j = 0; j < soilProbeTemp.numSecSensors; j++) {
                                double SecReading = ParseTool.parseDouble(currSecJSON, String.valueOf(j + 1));
                                soilProbeTemp.currSecReadings[j] = SecReading;
                            }
                        }

                        // DP Sensor
                        soilProbeTemp.numDpSensors = ParseTool.parseInt(readingJSON0, this.context.getString(R.string.kNumDp));
                        soilProbeTemp.currDpReadings = new double[soilProbeTemp.numDpSensors];
                        JSONObject currDpJSON = ParseTool.parseJSONObject(readingJSON0, this.context.getString(R.string.kDpPrefix));
                        if (currDpJSON != null) {
                            for (int j = 0; j < soilProbeTemp.numDpSensors; j++) {
                                double DpReading = ParseTool.parseDouble(currDpJSON, String.valueOf(j + 1));
                                soilProbeTemp.currDpReadings[j] = DpReading;
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {}
        }

        // Config assignment
        JSONObject configJSON = ParseTool.parseJSONObject(deviceObj, this.context.getString(R.string.kConfig));
        // The config is read even when there was no reading, so thresholds and depths can be set
        // on a probe that has no readings.
        if(configJSON != null){
            // smType is set whenever a config exists, even when the SM config object inside it is
            // missing.
            soilProbeTemp.smType = RenraRenApplication.soilProbeType.setType(ParseTool.parseInt(configJSON, this.context.getString(R.string.kSMTypeOpt)));
            JSONObject smConfigJSON = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kSMConfig));
            if (smConfigJSON != null) {
                soilProbeTemp.probeID = ParseTool.parseInt(smConfigJSON, this.context.getString(R.string.kId));
                soilProbeTemp.full = ParseTool.parseDouble(smConfigJSON, this.context.getString(R.string.kFull));
                soilProbeTemp.refill = ParseTool.parseDouble(smConfigJSON, this.context.getString(R.string.kRefill));
                soilProbeTemp.stress = ParseTool.parseDouble(smConfigJSON, this.context.getString(R.string.kStress));
                soilProbeTemp.sType = RenraRenApplication.soilType.setType(ParseTool.parseInt(smConfigJSON, this.context.getString(R.string.kSoiltype)));
                soilProbeTemp.smCalibration = ParseTool.parseInt(smConfigJSON, this.context.getString(R.string.kSmCalibration));

                JSONArray smDepths = ParseTool.parseJSONArray(smConfigJSON, this.context.getString(R.string.kDepths));
                // Depths get one slot per JSON entry, and an empty or non-numeric entry becomes 0:
                // entries 4, an empty text, x and 12 give depths 4, 0, 0 and 12.
                soilProbeTemp.smDepths = new double[smDepths != null ? smDepths.length() : 0];
                if (smDepths != null) {
                    for (int j = 0; j < smDepths.length(); j++) {
                        if (j < soilProbeTemp.smDepths.length) {
                            String depthStr;
                            try {
                                depthStr = smDepths.getString(j);
                            } catch (JSONException e) {
                                depthStr = "";
                            }

                            if (!depthStr.equals("")) {
                                try {
                                    double depth = Double.parseDouble(depthStr);
                                    soilProbeTemp.smDepths[j] = depth;
                                } catch (NumberFormatException e) {
                                    soilProbeTemp.smDepths[j] = 0;
                                }
                            } else {
                                soilProbeTemp.smDepths[j] = 0;
                            }
                        }
                    }
                }

                // clear the exclusions array.
                soilProbeTemp.exclusions = new ArrayList<Integer>();

                JSONArray exclusionsArray = ParseTool.parseJSONArray(smConfigJSON, this.context.getString(R.string.kExclusions));
                if (exclusionsArray != null) {
                    // Only the first numSensors entries are considered, using the moisture count
                    // parsed from the reading above; with 4 sensors a fifth entry is ignored.
                    // Entries that are empty or not integers are skipped, and duplicates are kept.
                    for (int i = 0; i < exclusionsArray.length(); i++) {
                        if (i < soilProbeTemp.numSensors) {
                            String exclusionStr;
                            try {
                                exclusionStr = exclusionsArray.getString(i);
                            } catch (JSONException e) {
                                exclusionStr = "";
                            }

                            if (!exclusionStr.equals("")) {
                                try {
                                    int exclusionNumber = Integer.parseInt(exclusionStr);
                                    soilProbeTemp.exclusions.add(exclusionNumber);
                                } catch (NumberFormatException e) {
                                    // Ignore entries that aren't numbers.
                                }
                            }
                        }
                    }
                }
            }
        }

        // Check for valid depths.
        soilProbeTemp.checkForValidDepths();

        return soilProbeTemp;
    }
    /**
     * Builds the AquaTrac probe from the analog inputs that are watermark wire sensors, in input
     * order. Reading, depth, weight and alias arrays share one index per counted input; depth,
     * weight and alias come from the analogs config object keyed by input number, input i at key
     * i+1. Thresholds come from the analog soil moisture config. If the config or the analogs
     * object is missing, numSensors is 0 while the arrays keep their first length of four.
     */
    public SoilProbe assignATWaterMarkSensorReadings(JSONObject deviceObj){
        SoilProbe soilProbeTemp = new SoilProbe();
        double[] smProfile = new double[4];
        double[] smReadings = new double[4];
        double[] smWeights = new double[4];
        String[] smAliases = new String[4];

        // Stays SOIL_PROBE_NONE unless an input is counted; otherwise it ends as the type of the
        // last counted input.
        RenraRenApplication.soilProbeType smType = RenraRenApplication.soilProbeType.SOIL_PROBE_NONE;

        JSONObject configJSON = ParseTool.parseJSONObject(deviceObj, this.context.getString(R.string.kConfig));
        int numSELSM = 0;
        if(configJSON != null){
            // smType here comes from the config, while anSmType at the end comes from the counted
            // sensors.
            soilProbeTemp.smType = RenraRenApplication.soilProbeType.setType(ParseTool.parseInt(configJSON, this.context.getString(R.string.kSMTypeOpt)));

            if (configJSON.has(this.context.getString(R.string.kAnalogSoilMoisture))) {
                JSONObject anSoilMoisture = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kAnalogSoilMoisture));
                if (anSoilMoisture != null) {
                    soilProbeTemp.anaSoilType = RenraRenApplication.analogSoilType.setType(ParseTool.parseInt(anSoilMoisture, this.context.getString(R.string.kSoiltype)));
                    soilProbeTemp.full = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kFull));
                    soilProbeTemp.refill = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kRefill));
                    soilProbeTemp.stress = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kStress));
                    int anHStr = ParseTool.parseInt(anSoilMoisture, this.context.getString(R.string.kAnHighthreshold));

                    // -99999 stands for no threshold and is used when the value is the text N/A or
                    // null.
                    soilProbeTemp.anHighthreshold = (ParseTool.parseString(anSoilMoisture, this.context.getString(R.string.kAnHighthreshold)).equals("N/A")) ? -99999 : (anSoilMoisture.isNull(this.context.getString(R.string.kAnHighthreshold))) ? -99999 : anHStr;
                }
            }

            JSONObject analogsObj = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kAnalogs));
            if (analogsObj != null) {

                // The first pass only counts, so the arrays can be sized exactly before the second
                // pass fills them.
                for(int i=0;i<this.numAnalogInputs;i++){
                    AnalogSensor analogSensor = this.analogSensors[i];
                    if(analogSensor.isWaterMarkWireSensor()){
                        numSELSM++;
                    }
                }

                smProfile = new double[numSELSM];
                smReadings = new double[numSELSM];
                smWeights = new double[numSELSM];
                smAliases = new String[numSELSM];

                int index = 0;


                for(int i=0;i<this.numAnalogInputs;i++){
                    AnalogSensor analogSensor = this.analogSensors[i];

                    if(analogSensor.isWaterMarkWireSensor()){
                        // Slot 0 of currentValues is taken as the reading for every counted input.
                        smReadings[index] = analogSensor.currentValues[0];

                        int reqNum = i+1;

                        JSONObject idJSON = ParseTool.parseJSONObject(analogsObj, String.valueOf(reqNum));
                        if (idJSON != null) {

                            double depth = ParseTool.parseDouble(idJSON, this.context.getString(R.string.kSoilDepth));
                            smProfile[index] = depth;

                            double weight = ParseTool.parseDouble(idJSON, this.context.getString(R.string.kWeight));
                            smWeights[index] = weight;

                            String aliasStr = ParseTool.parseString(idJSON, this.context.getString(R.string.kAlias));
                            // An alias that is N/A, null or empty is replaced by the input number;
                            // otherwise it is trimmed, shortened by formatSensorAliasWithEllipsis
                            // and followed by the input number in parentheses, so input 3 named
                            // North becomes the formatted North followed by (3).
                            if(ParseTool.parseString(idJSON, this.context.getString(R.string.kAlias)).equals("N/A") || idJSON.isNull(this.context.getString(R.string.kAlias)) || (aliasStr != null && aliasStr.isEmpty())){
                                smAliases[index] = String.valueOf(reqNum);
                            }
                            else if(aliasStr != null) {
                                aliasStr = aliasStr.trim();
                                String formatedAlias = Utilities.formatSensorAliasWithEllipsis(aliasStr);


                                smAliases[index]= formatedAlias.concat("("+reqNum+")");

                            } else {
                                smAliases[index] = "--";
                            }

                        } else {
                            // With no per-input config, depth and weight stay 0 and the alias
                            // becomes --.
                            smProfile[index] = 0;
                            smAliases[index] = "--";
                            smWeights[index]=0;
                        }

                        // index advances only for counted inputs, keeping the arrays packed: with
                        // watermark wire sensors on inputs 2 and 4, slot 0 holds input 2 and slot
                        // 1 holds input 4, read from keys 2 and 4.
                        index++;

                        // Soil probe type of the sensor.
                        smType = analogSensor.type.getSoilProbeType();

                        if(analogSensor.isWaterMarkWireSensor()){
                            WMFlag = true;
                        }
                    }

               }
            }
        }

        // numSensors equals the number of watermark wire inputs counted, which matches the array
        // length whenever the analogs object was found.
        soilProbeTemp.numSensors = numSELSM;
        soilProbeTemp.currSMReadings = smReadings;
        soilProbeTemp.smDepths = smProfile;
        soilProbeTemp.currAnsmWeights = smWeights;
        soilProbeTemp.currAnsmAlias = smAliases;

        // Check for valid depths.
        soilProbeTemp.checkForValidDepths();

        // AquaTrac soil type
        soilProbeTemp.anSmType = smType;
        // The probe's reading time is the unit's own last reading time, since no separate
        // timestamp is read here.
        soilProbeTemp.SMLastReading = this.lastReading;

        return soilProbeTemp;
    }
    /**
     * Builds soilProbe from the analog inputs whose type is a soil moisture sensor and, as a side
     * effect, sets SMFlag. Readings come from each input's first current value and depths from the
     * analogs config keyed by input number; sum and average come from the analog SM keys of the
     * first reading. Thresholds and exclusions come from the analog soil moisture config when it
     * is present.
     */
    public SoilProbe assignNewAPIAnalogProbeProperties(JSONObject deviceObj) {
        SoilProbe soilProbeTemp = new SoilProbe();
        // Setting SMFlag here is what lets the soil data section, the status label and the CVR
        // prompt treat an analog probe like a digital one.
        this.SMFlag = true;

        // One-slot placeholders, replaced once the analogs object is found; without it numSensors
        // stays 0 while these keep one slot.
        double[] smProfile = new double[1];
        double[] smReadings = new double[1];

        RenraRenApplication.soilProbeType smType = RenraRenApplication.soilProbeType.SOIL_PROBE_NONE;

        JSONObject configJSON = ParseTool.parseJSONObject(deviceObj, this.context.getString(R.string.kConfig));
        int numSELSM = 0;
        if(configJSON != null){
            soilProbeTemp.smType = RenraRenApplication.soilProbeType.setType(ParseTool.parseInt(configJSON, this.context.getString(R.string.kSMTypeOpt)));

            if (configJSON.has(this.context.getString(R.string.kAnalogSoilMoisture))) {
                JSONObject anSoilMoisture = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kAnalogSoilMoisture));
                if (anSoilMoisture != null) {
                    soilProbeTemp.anaSoilType = RenraRenApplication.analogSoilType.setType(ParseTool.parseInt(anSoilMoisture, this.context.getString(R.string.kSoiltype)));
                    soilProbeTemp.full = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kFull));
                    soilProbeTemp.refill = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kRefill));
                    soilProbeTemp.stress = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kStress));

                    // clear the exclusions array.
                    soilProbeTemp.exclusions = new ArrayList<Integer>();

                    JSONArray exclusionsArray = ParseTool.parseJSONArray(anSoilMoisture, this.context.getString(R.string.kExclusions));
                    if (exclusionsArray != null) {
                        for (int i = 0; i < exclusionsArray.length(); i++) {
                            // numSensors is only assigned at the end of the method, so the
                            // check counts the soil moisture inputs directly.
                            if (i < countSoilMoistureInputs()) {
                                String exclusionStr;
                                try {
                                    exclusionStr = exclusionsArray.getString(i);
                                } catch (JSONException e) {
                                    exclusionStr = "";
                                }

                                if (!exclusionStr.equals("")) {
                                    try {
                                        int exclusionNumber = Integer.parseInt(exclusionStr);
                                        soilProbeTemp.exclusions.add(exclusionNumber);
                                    } catch (NumberFormatException e) {
                                        // Ignore entries that aren't numbers.
                                    }
                                }
                            }
                        }
                    }
                }
            }

            JSONObject analogsObj = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kAnalogs));
            if (analogsObj != null) {

                for(int i=0;i<this.numAnalogInputs;i++){
                    AnalogSensor analogSensor = this.analogSensors[i];
                    // Every slot up to numAnalogInputs is dereferenced, so each must hold a
                    // sensor.
                    if(analogSensor.type.isSoilMoistureSensor()){
                        numSELSM++;
                    }
                }

                smProfile = new double[numSELSM];
                smReadings = new double[numSELSM];

                int index = 0;

                for(int i=0;i<this.numAnalogInputs;i++){
                    AnalogSensor analogSensor = this.analogSensors[i];

                    if(analogSensor.type.isSoilMoistureSensor()){
                        smReadings[index] = analogSensor.currentValues[0];

                        int reqNum = i+1;

                        // Depth for input i is read from the analogs key i+1; when that entry is
                        // missing the depth is 0.
                        JSONObject idJSON = ParseTool.parseJSONObject(analogsObj, String.valueOf(reqNum));
                        if (idJSON != null) {

                            double depth = ParseTool.parseDouble(idJSON, this.context.getString(R.string.kSoilDepth));
                            smProfile[index] = depth;

                        } else {
                            smProfile[index] = 0;
                        }

                        index++;

                        // Soil probe type of the sensor.
                        smType = analogSensor.type.getSoilProbeType();

                        // WMFlag turns on for any counted soil moisture input that is also a
                        // watermark wire sensor.
                        if(analogSensor.isWaterMarkWireSensor()){
                            WMFlag = true;
                        }

                    }

                }
            }
        }

        // A missing reading array leaves sum and average unset on the new probe; an empty array
        // makes getJSONObject throw, which is caught with the same result.
        JSONArray readingArray = ParseTool.parseJSONArray(deviceObj, this.context.getString(R.string.kReading));
        if(readingArray != null){
            try {
                JSONObject readingObj = readingArray.getJSONObject(0);
                double sanMSum = ParseTool.parseDouble(readingObj, this.context.getString(R.string.kAnalogSMSum));
                soilProbeTemp.sum = sanMSum;

                double sanMAvg = ParseTool.parseDouble(readingObj, this.context.getString(R.string.kAnalogSMAvg));
                soilProbeTemp.average = sanMAvg;
            }
            catch (JSONException e) {

            }

        }

        soilProbeTemp.numSensors = numSELSM;
        soilProbeTemp.currSMReadings = smReadings;
        soilProbeTemp.smDepths = smProfile;

        // Check for valid depths.
        soilProbeTemp.checkForValidDepths();

        // AquaTrac soil type
        soilProbeTemp.anSmType = smType;
        soilProbeTemp.SMLastReading = this.lastReading;

        return soilProbeTemp;
    }
    /**
     * Builds the AquaTrac analogSoilProbe from the analog soil moisture config and the analog sum
     * and average of the first reading. It fills no per-sensor arrays and leaves numSensors unset,
     * and anSmType is always SOIL_PROBE_NONE because smType is never changed here.
     */
    public SoilProbe assignNewAPIAnalogSoilProbeProperties(JSONObject deviceObj){
        SoilProbe soilProbeTemp = new SoilProbe();
        RenraRenApplication.soilProbeType smType = RenraRenApplication.soilProbeType.SOIL_PROBE_NONE;

        JSONObject configJSON = ParseTool.parseJSONObject(deviceObj, this.context.getString(R.string.kConfig));
        if(configJSON != null){
            soilProbeTemp.smType = RenraRenApplication.soilProbeType.setType(ParseTool.parseInt(configJSON, this.context.getString(R.string.kSMTypeOpt)));

            // Both has and isNull are checked, so a key holding JSON null is skipped as well as a
            // missing key.
            if (configJSON.has(this.context.getString(R.string.kAnalogSoilMoisture)) && !configJSON.isNull(this.context.getString(R.string.kAnalogSoilMoisture))) {
                JSONObject anSoilMoisture = ParseTool.parseJSONObject(configJSON, this.context.getString(R.string.kAnalogSoilMoisture));
                soilProbeTemp.anaSoilType = RenraRenApplication.analogSoilType.setType(ParseTool.parseInt(anSoilMoisture, this.context.getString(R.string.kSoiltype)));
                soilProbeTemp.full = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kFull));
                soilProbeTemp.refill = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kRefill));
                soilProbeTemp.stress = ParseTool.parseDouble(anSoilMoisture, this.context.getString(R.string.kStress));

                int anStarttreshold = ParseTool.parseInt(anSoilMoisture, this.context.getString(R.string.kAnHighthreshold));
                // As in the watermark builder, the text N/A or a null value gives the -99999
                // no-threshold marker.
                soilProbeTemp.anHighthreshold = (ParseTool.parseString(anSoilMoisture, this.context.getString(R.string.kAnHighthreshold)).equals("N/A")) ? -99999 : (anSoilMoisture.isNull(this.context.getString(R.string.kAnHighthreshold))) ? -99999 : anStarttreshold;

                // clear the exclusions array.
                soilProbeTemp.exclusions = new ArrayList<Integer>();

                JSONArray exclusionsArray = ParseTool.parseJSONArray(anSoilMoisture, this.context.getString(R.string.kExclusions));
                if (exclusionsArray != null) {
                    for (int i = 0; i < exclusionsArray.length(); i++) {
                        // Exclusions are capped by the number of soil moisture inputs; with two
                        // such inputs only the first two entries count.
                        if (i < countSoilMoistureInputs()) {
                            String exclusionStr;
                            try {
                                exclusionStr = exclusionsArray.getString(i);
                            } catch (JSONException e) {
                                exclusionStr = "";
                            }

                            if (!exclusionStr.equals("")) {
                                try {
                                    int exclusionNumber = Integer.parseInt(exclusionStr);
                                    soilProbeTemp.exclusions.add(exclusionNumber);
                                } catch (NumberFormatException e) {
                                    // Ignore entries that aren't numbers.
                                }
                            }
                        }
                    }
                }
            }
        }

        JSONArray readingArray = ParseTool.parseJSONArray(deviceObj, this.context.getString(R.string.kReading));
        if(readingArray != null){
            try {
                JSONObject readingObj = readingArray.getJSONObject(0);
                double sanMSum = ParseTool.parseDouble(readingObj, this.context.getString(R.string.kAnalogSMSum));
                soilProbeTemp.sum = sanMSum;

                double sanMAvg = ParseTool.parseDouble(readingObj, this.context.getString(R.string.kAnalogSMAvg));
                soilProbeTemp.average = sanMAvg;
            }
            catch (JSONException e) {

            }

        }

        soilProbeTemp.anSmType = smType;
        soilProbeTemp.SMLastReading = this.lastReading;

        return soilProbeTemp;
    }

    /**
     * Counts analog inputs whose type is a soil moisture sensor, skipping null slots; the analog
     * builders use it to cap exclusions before numSensors is known.
     */
    private int countSoilMoistureInputs() {
        int count = 0;
        for (int i = 0; i < this.numAnalogInputs; i++) {
            AnalogSensor analogSensor = this.analogSensors[i];
            if (analogSensor != null && analogSensor.type.isSoilMoistureSensor()) {
                count++;
            }
        }
        return count;
    }

    /**
     * New API grain bin assignemnt.
     */
    public GrainBin assignNewAPIGrainBinProperties(JSONObject deviceObj) {
        // Builds or refreshes the grain bin from the bin config and the first reading, reusing the
        // existing GrainBin when there is one. currBinReadings is never cleared here, so a cable
        // key from an earlier call stays until it is written again.
        GrainBin grainBinTemp = (this.grainBin == null) ? new GrainBin(): this.grainBin;
        // Cable numbers in the order of the cables list; they key the readings and fill
        // orderedCables below.
        ArrayList<String> cableArray = new ArrayList<String>();

        // Config
        JSONObject binConfigJSON = ParseTool.parseJSONObject(deviceObj, this.context.getString(R.string.kBinConfig));
        if (binConfigJSON != null) {
            grainBinTemp.binNum = ParseTool.parseInt(binConfigJSON, this.context.getString(R.string.kBin));

            // numCables and numBinSensors size the loops and arrays below; a cables list shorter
            // than numCables limits the readings to the listed cables.
            grainBinTemp.numCables = ParseTool.parseInt(binConfigJSON, this.context.getString(R.string.kMaxCables));
            grainBinTemp.numBinSensors = ParseTool.parseInt(binConfigJSON, this.context.getString(R.string.kMaxSensors));
            grainBinTemp.minTemp = ParseTool.parseInt(binConfigJSON, this.context.getString(R.string.kMinTemp));
            grainBinTemp.maxTemp = ParseTool.parseInt(binConfigJSON, this.context.getString(R.string.kMaxTemp));

            grainBinTemp.centerOrder = ParseTool.parseBoolean(binConfigJSON, this.context.getString(R.string.kCenterOrder));
            grainBinTemp.celsius = ParseTool.parseBoolean(binConfigJSON, this.context.getString(R.string.kCelsius));
            grainBinTemp.invert = ParseTool.parseBoolean(binConfigJSON, this.context.getString(R.string.kInvert));

            // Cables
            JSONArray cablesJSON = ParseTool.parseJSONArray(binConfigJSON, this.context.getString(R.string.kCables));
            if (cablesJSON != null) {

                // Runs after binNum is assigned above, because each GrainBinCable copies the bin
                // number.
                this.assignGrainBinCables(grainBinTemp,cablesJSON);

                for (int j = 0; j < cablesJSON.length(); j++) {

                    String cableNumStr;
                    try {
                        JSONObject cableObj = (JSONObject)cablesJSON.get(j);
                        cableNumStr = ParseTool.parseString(cableObj, this.context.getString(R.string.kCableNum));
                    }
                    catch (JSONException e) {
                        // A cable entry that cannot be read still takes a slot, numbered by its
                        // 1-based position, so later entries stay at their positions.
                        cableNumStr = String.valueOf(j+1);
                    }

                    // put the json object name (Cable Number) into the corresponding ArrayList
                    cableArray.add(cableNumStr);
                }
            }
        }

        // Reading
        if (!deviceObj.isNull(this.context.getString(R.string.kReading))) {
            try {
                JSONArray readingArrayJSON = deviceObj.getJSONArray(this.context.getString(R.string.kReading));
                JSONObject readingJSON = readingArrayJSON.getJSONObject(0);
                // Readings sit in the bin object inside the first reading, then in its reading
                // object, keyed by cable number.
                JSONObject binJSON = ParseTool.parseJSONObject(readingJSON, this.context.getString(R.string.kBin));
                if(binJSON != null){
                    JSONObject readingJSON0 = ParseTool.parseJSONObject(binJSON, this.context.getString(R.string.kReading));
                    if (readingJSON0 != null) {
                        // Only cables in the cables list are read, up to numCables. The map key
                        // uses the reported cable number, while "order" is
                        // the 1-based position. For example, the second entry with cable number
                        // "5" is stored under "cable5" with order "2".
                        for (int i = 0; i < grainBinTemp.numCables && i < cableArray.size(); i++) {
                            // Get the cable number.
                            int cableNum = i + 1;
                            String cableNumStr = String.valueOf(cableNum);
                            String tempCableNumStr = cableArray.get(i);

                            // Create the hashtable for the cable.
                            Hashtable<String, Object> cableInfo = new Hashtable<String, Object>();

                            // Arrays are sized by the configured sensor count; if the cable has no
                            // reading object both stay at their defaults, null texts and color 0.
                            String[] values = new String[grainBinTemp.numBinSensors];
                            int[] colors = new int[grainBinTemp.numBinSensors];

                            String cableKey = "cable" + tempCableNumStr;
                            cableInfo.put("order", cableNumStr);

                            // The reading is looked up by the reported cable number, not by the
                            // position.
                            JSONObject cableReading = ParseTool.parseJSONObject(readingJSON0, tempCableNumStr);
                            if (cableReading != null) {
                                JSONObject readingsJSON =  ParseTool.parseJSONObject(cableReading, this.context.getString(R.string.kSensors));
                                if (readingsJSON != null) {
                                    // Sensor values are read as text from keys 1 to numBinSensors;
                                    // a missing sensors object fills every slot with 0.
                                    for (int j = 0; j < grainBinTemp.numBinSensors; j++) {
                                        String reading = ParseTool.parseString(readingsJSON, String.valueOf(j + 1));
                                        values[j] = reading;
                                    }
                                }
                                else {
                                    for (int j = 0; j < grainBinTemp.numBinSensors; j++) {
                                        values[j] = "0";
                                    }
                                }

                                JSONObject colorsJSON = ParseTool.parseJSONObject(cableReading, this.context.getString(R.string.kColors));
                                // Colors are used only when present and the bin has at least two
                                // sensors; each is hex text prefixed with # and defaults to
                                // FFFFFF. Otherwise every sensor is white.
                                if (colorsJSON != null && grainBinTemp.numBinSensors >= 2) {
                                    for (int j = 0; j < grainBinTemp.numBinSensors; j++) {
                                        String color = "#" + ParseTool.parseString(colorsJSON, String.valueOf(j + 1), "FFFFFF");
                                        colors[j] = Color.parseColor(color);
                                    }
                                }
                                else {
                                    for (int j = 0; j < grainBinTemp.numBinSensors; j++) {
                                        // Just set it to white.
                                        colors[j] = Color.parseColor("#FFFFFF");
                                    }
                                }
                            }

                            cableInfo.put("values", values);
                            cableInfo.put("colors", colors);

                            // A clone of the table is stored; the arrays inside it are shared with
                            // the clone, and new arrays are made on each pass.
                            grainBinTemp.currBinReadings.put(cableKey, cableInfo.clone());
                        }

                        // last reading time.
                        try {
                            SimpleDateFormat mdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                            mdf.setTimeZone(this.timezone);

                            String timeStr = ParseTool.parseString(readingJSON0, this.context.getString(R.string.kTimestamp));
                            // The text None clears binLastReading; a parse failure prints its
                            // trace and leaves the previous time.
                            if (!timeStr.equals("None")) {
                                grainBinTemp.binLastReading = mdf.parse(timeStr);
                            }
                            else {
                                grainBinTemp.binLastReading = null;
                            }
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (JSONException e) {}
        }

        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();
        // orderedCables has one slot per configured cable. A cable number that is not numeric
        // leaves 0 in its slot, as does a slot beyond the end of the cables list.
        grainBinTemp.orderedCables = new int[grainBinTemp.numCables];

        for (int i = 0; i < grainBinTemp.numCables && i < cableArray.size(); i++) {
            try {
                int cableNum = Integer.valueOf(cableArray.get(i)).intValue();
                grainBinTemp.orderedCables[i] = cableNum;
            } catch (NumberFormatException e) {

            }
        }

        return grainBinTemp;
    }

    /**
     * Replaces the bin's cable list with one GrainBinCable per JSON entry, each holding its cable
     * number, sensor count, board number, start sensor and the bin's number. A JSONException on
     * one entry skips only that cable.
     */
    public void assignGrainBinCables(GrainBin grainBinTemp, JSONArray cablesJSON){
        grainBinTemp.grainBinCables = new ArrayList<GrainBinCable>();

        for (int i = 0; i < cablesJSON.length(); i++) {
            try {
                GrainBinCable grainBinCableObj = new GrainBinCable();
                JSONObject cableObj = (JSONObject)cablesJSON.get(i);

                int cableNum = ParseTool.parseInt(cableObj, this.context.getString(R.string.kCableNum));
                grainBinCableObj.setCableNum(cableNum);

                int numSensor = ParseTool.parseInt(cableObj, this.context.getString(R.string.kNumSensor));
                grainBinCableObj.setNumSensor(numSensor);

                int boardNum = ParseTool.parseInt(cableObj, this.context.getString(R.string.kBoardNum));
                grainBinCableObj.setBoardNum(boardNum);

                int startSensor = ParseTool.parseInt(cableObj, this.context.getString(R.string.kStartSensor));
                grainBinCableObj.setStartSensor(startSensor);
                grainBinCableObj.setBinNum(grainBinTemp.binNum);

                grainBinTemp.grainBinCables.add(grainBinCableObj);
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Sends the graph default exclusions. Only whether the given list contains the soil moisture
     * sum key or the watermark sum key matters; the excluded sensor numbers themselves come from
     * soilProbe.exclusions. The URL ends with the client tag, an empty v parameter and the token,
     * and this request type falls to the parent in this class's router.
     */
    @Override
    public void sendGraphDefaults(ArrayList<String> exclusions) {

        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();

        // Construct the path.
        String path = this.context.getString(R.string.apiPath) + this.context.getString(R.string.sendNewAPIGraphDefaultsURL) + this.serial;
        // The user name is URI-encoded; the token is appended as is.
        path = path + "&username=" + Uri.encode(renrarenApplication.name());

        // Create the exclusions string.
        String exclusionsStr = this.buildNewAPIGraphDefaultsExclusionsForURL(exclusions);
        path = path + exclusionsStr;

        // Client parameters.
        path =path + "&os=droid&v=";

        path = path + "&token=" + renrarenApplication.token();
        this.assignJSONParametersFromRequest(path, RenraRenApplication.requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);
    }

    /**
     * Map version: the map's keys choose which exclusion lists are sent, exactly as in the list
     * version, and the default lines entry, when it holds lines, adds their sen values joined by
     * commas, so lines with sen 1, 3 and 4 give 1,3,4. It is routed with type NONE, which this
     * class leaves to the parent.
     */
    @Override
    public void sendGraphDefaults(HashMap<String, Object> defaultSettings) {
        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();

        // Construct the path.
        String path = this.context.getString(R.string.apiPath) + this.context.getString(R.string.sendNewAPIGraphDefaultsURL) + this.serial;
        path = path + "&username=" + Uri.encode(renrarenApplication.name());

        // Create the exclusions string.
        ArrayList<String> keys = new ArrayList<String>(defaultSettings.keySet());
        String exclusionsStr = this.buildNewAPIGraphDefaultsExclusionsForURL(keys);
        path = path + exclusionsStr;

        // PCGraphDefault lines.
        ArrayList<DataLine> defaultLines = (ArrayList<DataLine>) defaultSettings.get(this.context.getString(R.string.kPCGraphDefaultLines));
        if (defaultLines != null && defaultLines.size()>0) {
            path = path + "&" + this.context.getString(R.string.kPCGraphDefaultLines) + "=";
            for (int i = 0; i < defaultLines.size(); i++) {
                DataLine line = defaultLines.get(i);

                // The index check skips the comma after the last line, so the list has no trailing
                // comma.
                path = path + line.sen;
                if (i != (defaultLines.size()-1))
                    path = path + ",";
            }
        }

        // Client parameters.
        path =path + "&os=droid&v=";

        path = path + "&token=" + renrarenApplication.token();
        this.assignJSONParametersFromRequest(path, RenraRenApplication.requestType.NONE);
    }

    /**
     * Builds the exclusion part of the graph defaults URL. For each of the two sum keys found in
     * keys it appends an ampersand, the key, an equals sign and the probe's exclusions joined by
     * commas, so exclusions 2 and 5 give key=2,5. Both keys get the same list, no probe or no
     * exclusions sends the key with an empty value, and neither key present gives an empty text.
     */
    private String buildNewAPIGraphDefaultsExclusionsForURL(ArrayList<String> keys) {
        String exclusionsStr = "";

        if (keys.contains(this.context.getString(R.string.kPCSoilMoisutreSums))) {
            exclusionsStr = "&" + this.context.getString(R.string.kPCSoilMoisutreSums) + "=";

            if (this.soilProbe != null && this.soilProbe.exclusions != null) {
                if (this.soilProbe.exclusions.size() > 0) {
                    // All but the last exclusion get a trailing comma and the last is added alone,
                    // so no comma ends the list.
                    for (int i = 0; i < this.soilProbe.exclusions.size()-1; i++) {
                        Integer exclusion = this.soilProbe.exclusions.get(i);
                        exclusionsStr = exclusionsStr + String.valueOf(exclusion) + ",";
                    }

                    Integer exclusion = this.soilProbe.exclusions.get(this.soilProbe.exclusions.size() - 1);
                    exclusionsStr = exclusionsStr + String.valueOf(exclusion);
                }
            }
        }

        if (keys.contains(this.context.getString(R.string.kPCWatermarkSums))) {
            exclusionsStr = exclusionsStr + "&" + this.context.getString(R.string.kPCWatermarkSums) + "=";

            if (this.soilProbe != null && this.soilProbe.exclusions != null) {
                if (this.soilProbe.exclusions.size() > 0) {
                    for (int i = 0; i < this.soilProbe.exclusions.size()-1; i++) {
                        Integer exclusion = this.soilProbe.exclusions.get(i);
                        exclusionsStr = exclusionsStr + String.valueOf(exclusion) + ",";
                    }

                    Integer exclusion = this.soilProbe.exclusions.get(this.soilProbe.exclusions.size() - 1);
                    exclusionsStr = exclusionsStr + String.valueOf(exclusion);
                }
            }
        }

        return exclusionsStr;
    }

    /**
     * Decides whether a named widget applies to this unit, mostly by asking hasCommandForKey
     * whether the unit supports the matching command. An unknown widget name gives false.
     */
    @Override
    public boolean showWidgetOfType(String widgetType) {
        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();
        boolean showWidget = false;

        if (widgetType.equals("RequestReadingBtnWidgetView")) {
            if (this.hasCommandForKey(this.context.getString(R.string.kRequestCmdAbility), null)) {
                showWidget = true;
            }
        }
        else if (widgetType.equals("TimeStartStopWidgetView")) {
            boolean startCmdAvail = false;
            boolean timedStartCmdAvail = false;
            boolean stopCmdAvail = false;
            boolean timedStopCmdAvail = false;
            if (this.hasCommandForKey(this.context.getString(R.string.kStartCmdAbility), null)) {
                startCmdAvail = true;
            }
            if (this.hasCommandForKey(this.context.getString(R.string.kTimedStartCmdAbility), null)) {
                timedStartCmdAvail = true;
            }
            if (this.hasCommandForKey(this.context.getString(R.string.kStopCmdAbility), null)) {
                stopCmdAvail = true;
            }
            if (this.hasCommandForKey(this.context.getString(R.string.kTimedStopCmdAbility), null)) {
                timedStopCmdAvail = true;
            }

            // The start and stop widget shows when any one of the four start, timed start, stop
            // and timed stop abilities is available.
            if (startCmdAvail || timedStartCmdAvail || stopCmdAvail || timedStopCmdAvail) {
                showWidget = true;
            }
        }
        else if (widgetType.equals("RelayWidgetView")) {
            boolean relay1LampVisible = false;
            boolean relay2LampVisible = false;
            boolean relay3LampVisible = false;
            boolean relay4LampVisible = false;

            // A relay lamp counts when relay 1 to 4 supports either the on or the mo command;
            // hasMonitorRelay, false at this level, can also show the widget.
            relay1LampVisible = this.hasCommandForKey("relays", "1", "on") ||
                    this.hasCommandForKey("relays", "1", "mo");
            relay2LampVisible = this.hasCommandForKey("relays", "2", "on") ||
                    this.hasCommandForKey("relays", "2", "mo");
            relay3LampVisible = this.hasCommandForKey("relays", "3", "on") ||
                    this.hasCommandForKey("relays", "3", "mo");
            relay4LampVisible = this.hasCommandForKey("relays", "4", "on") ||
                    this.hasCommandForKey("relays", "4", "mo");

            showWidget = relay1LampVisible ||
                    relay2LampVisible ||
                    relay3LampVisible ||
                    relay4LampVisible ||
                    this.hasMonitorRelay();
        }
        else if (widgetType.equals("VFDWidgetView")) {
            // The cast requires a CropLink unit; hasVFD alone decides this widget.
            CropLink cropLinkObj = (CropLink) this;
            if (cropLinkObj.hasVFD) {
                showWidget = true;
            }
        }
        else if (widgetType.equals("LoadControlStatusWidgetView")) {
            if (this.hasCommandForKey(this.context.getString(R.string.kLoadControlCmdAbility), null)) {
                showWidget = true;
            }
        }
        else if (widgetType.equals("SystemModeWidgetView")) {
            if (this.hasCommandForKey(this.context.getString(R.string.kPCSystemMode), null)) {
                showWidget = true;
            }
        }
        else if (widgetType.equals("LinkedRelayWidgetView")) {
            boolean remotePumpAvailabe = false;
            boolean relaysAvailabe = false;

            // The linked relay widget needs both the remote pump command and at least one enabled
            // relay among the linked units; the search stops at the first enabled relay found.
            remotePumpAvailabe = this.hasCommandForKey(this.context.getString(R.string.kRemotePumpCmdAbility), null);

            for (Object croplinkObj : this.linkedCLs.values()) {
                // Each linked unit value is cast to a map, and its relays list may be missing.
                ArrayList<Relay> relays = (ArrayList<Relay>) ((HashMap<String, Object>) croplinkObj).get("relays");
                if (relays != null && relays.size() > 0) {
                    for (int i = 0; i < relays.size(); i++) {
                        Relay relay = relays.get(i);
                        if (!relay.disabledFlag) {
                            relaysAvailabe = true;
                            break;
                        }
                    }
                }

                if (relaysAvailabe) {
                    break;
                }
            }

            if (remotePumpAvailabe && relaysAvailabe) {
                showWidget = true;
            }
        }

        return showWidget;
    }

    /**
     * Makes a small centered label for a watermark reading, shortened by
     * formatReadingWithEllipsis, at 10sp on a rounded light gray background. Tablets get 6dp on
     * each side and phones 8dp on the right only. The margins are written into the params object
     * already set on the view, so they apply when it is laid out.
     */
    public TextView watermarkReadingTextView(String strReading)
    {
        TextView textView = new TextView(this.context);
        String formattedReading = Utilities.formatReadingWithEllipsis(strReading);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(layoutParams);
        textView.setText(formattedReading);
        textView.setTextColor(this.context.getResources().getColor(R.color.watermark_reading, null));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setBackground(this.context.getDrawable(R.drawable.rounded_light_gray_bg));

        // R.bool.isTablet picks the margin set; dp values are converted to pixels and truncated to
        // whole pixels.
        if (this.context.getResources().getBoolean(R.bool.isTablet)) {
            float textViewLeftPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.context.getResources().getDisplayMetrics());
            float textViewRightPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.context.getResources().getDisplayMetrics());

            layoutParams.setMargins((int)textViewLeftPadding,0,(int)textViewRightPadding,0);
        }
        else {
            float textViewLeftPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.context.getResources().getDisplayMetrics());
            float textViewRightPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.context.getResources().getDisplayMetrics());
            layoutParams.setMargins((int)textViewLeftPadding,0,(int)textViewRightPadding,0);
        }

        return textView;
    }

    /**
     * Detail screen version of the label above: same look at 11sp, with 12dp margins on each side
     * on tablets and 8dp on each side on phones.
     */
    public TextView watermarkReadingTextViewDetailScreen(String strReading)
    {
        TextView textView = new TextView(this.context);
        String formattedReading = Utilities.formatReadingWithEllipsis(strReading);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(layoutParams);
        textView.setText(formattedReading);
        textView.setTextColor(this.context.getResources().getColor(R.color.watermark_reading, null));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setBackground(this.context.getDrawable(R.drawable.rounded_light_gray_bg));

        if (this.context.getResources().getBoolean(R.bool.isTablet)) {
            float textViewLeftPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.context.getResources().getDisplayMetrics());
            float textViewRightPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.context.getResources().getDisplayMetrics());

            layoutParams.setMargins((int)textViewLeftPadding,0,(int)textViewRightPadding,0);
        }
        else {
            float textViewLeftPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.context.getResources().getDisplayMetrics());
            float textViewRightPadding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.context.getResources().getDisplayMetrics());
            layoutParams.setMargins((int)textViewLeftPadding,0,(int)textViewRightPadding,0);
        }

        return textView;
    }

    /**
     * Draws the weighted average icon as a square 95% of the view height. status is a drawable
     * resource id, or -1 for the blank device image drawn at the left edge 2dp down; any other id
     * is centered and moved 5 pixels lower. A view 100 pixels tall and 200 wide gets a 95 pixel
     * icon at x 52 and y 7.
     */
    @Override
    public void drawWeightedAvgGraphicCircle(View graphic, Canvas canvas, int status) {

        float graphicHeight = (graphic.getHeight() * 0.95f);
        if (status == -1) {

            // The bitmap is decoded and scaled on every draw, to the same width and height.
            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.device_blank);
            icon = Bitmap.createScaledBitmap(icon, (int) graphicHeight, (int) graphicHeight, true);
            canvas.drawBitmap(icon, (int) (graphicHeight * 0), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics()), null);

        } else {
            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), status);
            icon = Bitmap.createScaledBitmap(icon, (int) graphicHeight, (int) graphicHeight, true);
            int iconX = (graphic.getWidth() - icon.getWidth()) / 2;
            int iconY = (graphic.getHeight() - icon.getHeight()) / 2;

            canvas.drawBitmap(icon, iconX, iconY + 5, null);
        }
    }


    /**
     * Draws the probe at 90% of the view's height, or nothing when no soil probe is set.
     */
    public void drawProbeGraphic(View graphic, Canvas canvas) {

        if (this.soilProbe == null) {
            return;
        }

        float graphicHeight = (graphic.getHeight() * 0.9f);
        this.drawProbeBitmap(canvas, graphicHeight);
    }

    /**
     * Draws the probe in three layers: a filled rectangle in the probe color behind, the gradient
     * box image over it, and a triangle pointer on top marking where the current sum falls between
     * full and refill. The colored layers appear only when a probe exists and full or refill is
     * not zero; the image is drawn either way.
     */
    public void drawProbeBitmap(Canvas canvas, float height, float x, float y) {
        // Draw the rectangles to represent sensor readings and thresholds.
        if (this.soilProbe != null) {
            if (this.soilProbe.full != 0 || this.soilProbe.refill != 0) {
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(this.soilProbe.getProbeColor());

                // Covers 30% to 95% of the height across and 10% to 82% down from the origin; with
                // height 100 at the origin that is x 30 to 95 and y 10 to 82.
                RectF r = new RectF((int) (x + (height * 0.3f)), (int) (y + (height * 0.1f)), (int) (x + (height * 0.95f)), (int) (y + (height * 0.82f)));

                canvas.drawRect(r, p);
            }
        }

        // Draw the probe overlay on top of the readings.

        // Get probe image location.
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.gradient_box);

        // Draw the actual image over top of the readings.
        icon = Bitmap.createScaledBitmap(icon, (int) (height * 0.9f), (int) (height * 0.9f), true);
        // Drawn after the rectangle so the image sits on top of it; it is a square 90% of the
        // height, moved right by 10% of the height.
        canvas.drawBitmap(icon, (int) (x + (height * 0.1f)), (int) y, null);

        if (this.soilProbe != null) {
            if (this.soilProbe.full != 0 || this.soilProbe.refill != 0) {
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(this.soilProbe.getProbeColor());

                // Triangle pointer marking the current sum between the full and refill levels.
                int xLeft = (int)x;
                // The pointer is 20% of the height wide, from x to x plus that width, so at height
                // 100 it is 20 pixels wide.
                int pointerWidth = (int)(0.2*height);
                int xRight = pointerWidth + xLeft;
                int yLeft = (int)(y + (0.06*height));
                int yBottom= (int)(y+(0.9*height));
                // Linear scale from full at yLeft down to refill at yBottom. With y 0 and height
                // 100, yLeft is 6 and yBottom 90; full 30, refill 20 and a sum of 25 give 6 minus
                // 0.5 times -84, which is 48. A sum above full or below refill lands past the ends
                // and is clamped below.
                float yShift = (float) (yLeft - (((soilProbe.full - soilProbe.getSumValueForDisplay())/(soilProbe.full - soilProbe.refill))*(yLeft - yBottom)));

                // When full equals refill and the sum equals both, the division is 0/0 and gives
                // NaN, and the pointer goes to the top; with equal thresholds and any other sum
                // the result is an infinity that the clamp pins to one end.
                if (Float.isNaN(yShift)) {
                    yShift=yLeft;
                }
                // The clamp keeps the pointer within the bar: a sum far above full stops at yLeft
                // and far below refill at yBottom.
                yShift = Math.min(Math.max(yShift, yLeft), yBottom);
                // Integer division: a pointer width of 21 gives a half height of 10, so the
                // triangle is 20 pixels tall and 21 wide.
                float halfPointerHeight = pointerWidth / 2;
                Point p1 = new Point(xLeft, (int)(yShift-halfPointerHeight));
                Point p2 = new Point(xRight, (int)(yShift));
                Point p3 = new Point(xLeft, (int)(yShift+halfPointerHeight));

                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p1.x, p1.y);
                path.close();

                canvas.drawPath(path,p);
            }
        }
    }

    /**
     * Moves the drawing down by 5% of the height, leaving a small top margin.
     */
    public void drawProbeBitmap(Canvas canvas, float height) {
        this.drawProbeBitmap(canvas, height, 0, 0.05f * height);
    }

    /**
     * Draws the tank at the full view height, and only when tankFlag is set.
     */
    public void drawTankGraphic(View graphic, Canvas canvas, double sumValue) {

        if (!this.tankFlag) {
            return;
        }

        this.drawTankBitmap(canvas, sumValue, graphic.getHeight());
    }

    /**
     * Draws the tank fill for a level of 0 to 100 and then the tank image over it. Values outside
     * that range are clamped, so 130 draws as full and -5 as empty; at 0 no fill is drawn but the
     * image still is. Orientation 1 draws a horizontal capsule, anything else a vertical box with
     * a surface ellipse.
     */
    public void drawTankBitmap(Canvas canvas, double sumValue, float height, float x, float y) {

        // Keep the summed value between 0 and 100.
        sumValue = Math.max(0, Math.min(100, sumValue));

        // Draw the rectangle to represent the sensor reading or fuel level in the tank.
        if (sumValue > 0) {

            // Horizontal tank: two end ovals joined by a rectangle form a capsule, drawn once in
            // white and again in blue clipped to the filled part.
            if (this.tankOrientation == 1) {
                // Insets scale with height: border 5%, top and bottom 11%, and each end oval 27.5%
                // wide. With height 100 the ovals span 5 to 32.5 and 67.5 to 95.
                double borderWidth = (0.05 * height);
                double tankBorderHeight = (0.11 * height);

                double tankWidth = (height * 0.275);

                // Paint background for tank
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);

                RectF r;

                // Draw left side
                {
                    r = new RectF(
                            (float)(x + borderWidth),
                            (float)(y + tankBorderHeight),
                            (float)(x + borderWidth + tankWidth),
                            (float)(y + height - tankBorderHeight));
                    canvas.drawOval(r, p);
                }

                // Draw right side
                {
                    r = new RectF(
                            (float)(x + height - borderWidth - tankWidth),
                            (float)(y + tankBorderHeight),
                            (float)(x + height - borderWidth),
                            (float)(y + height - tankBorderHeight));
                    canvas.drawOval(r, p);
                }

                // Draw center
                {
                    r = new RectF(
                            (float)(x + borderWidth + (tankWidth / 2)),
                            (float)(y + tankBorderHeight),
                            (float)(x + height - borderWidth - (tankWidth / 2)),
                            (float)(y + height - tankBorderHeight));
                    canvas.drawRect(r, p);
                }

                {
                    // The fill is clipped from the level given by sumValue down to the tank floor.
                    float startY = (float) ((tankBorderHeight + y) + (1.0 - sumValue / 100.0) * (height - tankBorderHeight - tankBorderHeight));
                    // startY is the fill surface: for height 100 at y 0 the inset is 11, so a
                    // level of 50 gives 11 plus 0.5 times 78, which is 50, and the blue shape is
                    // clipped from there down to 89.
                    float endY = (float) (y + height - tankBorderHeight);

                    RectF fillPath = new RectF((float) (x + borderWidth), startY, (float) (x + height - borderWidth), endY);
                    // save and restore bracket the clip, so the overlay image drawn later is not
                    // clipped.
                    canvas.save();

                    Path clipPath = new Path();
                    clipPath.addRect(fillPath, Path.Direction.CW);
                    canvas.clipPath(clipPath);


                    // The fill is an opaque blue given as ARGB; the same shapes drawn again under
                    // the clip show only below the surface.
                    p.setColor(Color.argb(255, 0, 146, 207));

                    // Draw left side
                    {
                        r = new RectF(
                                (float)(x + borderWidth),
                                (float)(y + tankBorderHeight),
                                (float)(x + borderWidth + tankWidth),
                                (float)(y + height - tankBorderHeight));
                        canvas.drawOval(r, p);
                    }

                    // Draw right side
                    {
                        r = new RectF(
                                (float)(x + height - borderWidth - tankWidth),
                                (float)(y + tankBorderHeight),
                                (float)(x + height - borderWidth),
                                (float)(y + height - tankBorderHeight));
                        canvas.drawOval(r, p);
                    }

                    // Draw center
                    {
                        r = new RectF(
                                (float)(x + borderWidth + (tankWidth / 2)),
                                (float)(y + tankBorderHeight),
                                (float)(x + height - borderWidth - (tankWidth / 2)),
                                (float)(y + height - tankBorderHeight));
                        canvas.drawRect(r, p);
                    }

                    canvas.restore();
                }

            } else {

                // Vertical tank: insets are fractions of the height. With height 100 the top inset
                // is 6.5, the bottom 5 and each side 7, leaving 88.5 of drawable height and 86 of
                // width; a level of 50 puts the surface at 0.5 times 88.5 plus 6.5, which is
                // 50.75.
                double topBuffer = 0.065;
            double bottomBuffer = 0.05;
            double sideBuffers = 0.07;

            double borderTopHeight = height * topBuffer;
            double borderBottomHeight = height * bottomBuffer;
            double borderSideWidth = height * sideBuffers;
            double drawHeight = (height - borderTopHeight) - borderBottomHeight;

            double drawWidth = height - borderSideWidth - borderSideWidth;

            // Top of the fill, measured from y.
            double startY = ((1.0 - sumValue / 100.0) * drawHeight) + borderTopHeight;

            // Paint background for tank
            Paint p = new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.WHITE);

            {
                RectF r = new RectF((int) (x + borderSideWidth), (int) (y + borderTopHeight), (int) (x + borderSideWidth + drawWidth), (int) (y + height - borderBottomHeight));
                canvas.drawRect(r, p);
            }

            p.setColor(Color.argb(255, 0, 146, 207));


            {
                // The bottom edge works out to y plus height minus the bottom inset, so the fill
                // always reaches the tank floor.
                RectF r = new RectF((int) (x + borderSideWidth), (int) (y + startY), (int) (x + borderSideWidth + drawWidth), (int) ((y + startY) + (height - startY - borderBottomHeight)));
                canvas.drawRect(r, p);
            }

            // A darker blue draws the surface ellipse over the fill.
            p.setColor(Color.argb(255, 0, 120, 195));
            // The surface ellipse is 10% of the height tall, centered on the fill line, and spans
            // from the top inset to height minus the top inset across, so with height 100 it runs
            // from 6.5 to 93.5.
            double ellipseHeight = height * 0.1;
            {
                RectF r = new RectF((int) (x + borderTopHeight), (int) (y + startY - (ellipseHeight / 2)), (int) (x + borderTopHeight + ((height - borderTopHeight) - borderTopHeight)), (int) (y + startY + (ellipseHeight / 2)));
                canvas.drawOval(r, p);
            }
        }
        }

        // Draw the tank overlay on top of the readings.
        if (this.tankOrientation == 1) {

            // Get tank image location.
            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tank_horizontal);

            // Height-to-width ratio of the horizontal image; the image is scaled to the given
            // width and centered vertically, so a ratio of 0.5 at height 100 draws it 50 tall and
            // 25 from the top.
            double percentageHeight = icon.getHeight() / (double) icon.getWidth();

            // Draw image
            icon = Bitmap.createScaledBitmap(icon, (int) (height), (int) (height * percentageHeight), true);

            canvas.drawBitmap(icon, (int) (x), (int) (y + (((double) height * (1 - percentageHeight)) / 2)), null);

        } else {

            // Get tank image location.
            Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tank_vertical);

            // Draw image
            icon = Bitmap.createScaledBitmap(icon, (int) (height), (int) (height), true);

            // The vertical image is scaled to a square of the given height at the given origin.
            canvas.drawBitmap(icon, (int) (x), (int) (y), null);
        }
    }

    public void drawTankBitmap(Canvas canvas, double sumValue, float height) {
        this.drawTankBitmap(canvas, sumValue, height, 0, 0);
    }

    /**
     * Below the zoom at which markers should show, the default red marker at the default marker
     * height is used; otherwise the colored status pin.
     */
    @Override
    public BitmapDescriptor getMarkerIcon(double zoomLevel, String profile) {

        if (!this.shouldShowMarkerForZoomLevel(zoomLevel)) {
            Bitmap iconBitmap = this.getScaledBitmap(R.drawable.default_map_marker_red, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, this.context.getResources().getDisplayMetrics()));
            return  BitmapDescriptorFactory.fromBitmap(iconBitmap);
        } else {
            return getMarkerIcon(profile);
        }
    }

    /**
     * profile is not used; the pin depends only on the unit's state through getMapColorPin.
     */
    @Override
    public BitmapDescriptor getMarkerIcon(String profile) {
        Bitmap iconBitmap = this.getMapColorPin();

        return BitmapDescriptorFactory.fromBitmap(iconBitmap);
    }

    /**
     * Inversion applies only to soil sensor groups on units with WMFlag set, and only while every
     * selected line is a soil sensor, sum, average or weighted average line; one other selected
     * line, such as battery, turns it off. With WMFlag set and nothing selected it returns true.
     * selectedLines and lines are read at the same index, so they must line up.
     */
    @Override
    public boolean shouldPlotInvertedForDataGroup(DataGroup dataGroup) {
        if (dataGroup.type != RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
            return false;
        }
        boolean showWGinch = true;
        if (WMFlag) {
            for (int i = 0; i < dataGroup.selectedLines.size(); i++) {
                DataLine dl = dataGroup.lines.get(i);
                boolean  isSelected = dataGroup.selectedLines.get(i).booleanValue();
                if (isSelected && (dl.type != RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR) && (dl.type != RenraRenApplication.dataLineType.DATALINE_SUM) && (dl.type != RenraRenApplication.dataLineType.DATALINE_AVERAGE) && (dl.type != RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE)) {
                    showWGinch = false;
                }
            }
        } else
            showWGinch = false;

        return showWGinch;
    }

    /**
     * Adds one title per grain bin cable after the parent's titles, numbered from 1 with grouping;
     * with three cables the localized cable word is followed by 1, 2 and 3.
     */
    @Override
    public ArrayList<String> getDataGroupTitles() {
        ArrayList<String> titles = super.getDataGroupTitles();
        DecimalFormat df = new DecimalFormat("#,##0");
        int num = 0;

        if (this.BTFlag && this.grainBin != null) {
            for (int i = 0; i < this.grainBin.numCables; i++) {
                num = i+1;
                String title = this.context.getResources().getString(R.string.cable) + " " + df.format(num);
                titles.add(title);
            }
        }

        return titles;
    }

    /**
     * Axis label for a data group. Sensor groups go to the parent. Otherwise the first selected
     * line is checked first, so a battery or signal line wins over the group type; grain bin
     * groups then get temperature in Fahrenheit or Celsius, and soil groups the change title or
     * the probe's measurement type. Any other case gives an empty text. A selected line must
     * exist, and a soil group needs soilProbe unless it is a cumulative change bar.
     */
    @Override
    public String getMeasurementStringForDataGroup(DataGroup dataGroup, RenraRenApplication.dataPlotType plotType) {
        boolean metricArea = this.shouldDisplayMetricUnits();
        String stat = "";

        if (dataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {
            return super.getMeasurementStringForDataGroup(dataGroup, plotType);
        }
        else {

            // Parse sensor readings.

            DataLine dl = (DataLine) dataGroup.getSelectedDataLines().get(0);

            if (dl.type == RenraRenApplication.dataLineType.DATALINE_BATTERY) {
                stat = RenraRenApplication.measurementType.MEASUREMENT_VOLTAGE.toString(this.context) + " (" + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(this.context).trim() + ")";
            }
            else if (dl.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL) {
                stat = RenraRenApplication.measurementType.MEASUREMENT_SIGNAL_STRENGTH.toString(this.context);
            }
            else if (dataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN) {
                String label = RenraRenApplication.measurementType.MEASUREMENT_TEMPERATURE.toString(this.context);
                String unit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(this.context).trim();
                if (metricArea == true) {
                    unit = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(this.context).trim();
                }
                stat = label + " (" + unit + ")";
            }
            else if (dataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
                if (plotType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                    stat = this.context.getResources().getString(R.string.change_soil_moisture_title);
                }
                else {
                    stat = this.soilProbe.getSoilProbeMeasurementType().toString(this.context);
                }
            }
        }

        return stat;
    }

    /**
     * Soil groups get their own titles and other groups the parent's. The general soil title is
     * replaced only when exactly one line is selected: a sum line gets the summed value title, or
     * for a cumulative change bar the hourly title on a one-day range and the daily title
     * otherwise; battery and signal lines use their long titles.
     */
    @Override
    public String getGraphTitleForDataGroup(DataGroup dataGroup, RenraRenApplication.dataPlotType plotType, RenraRenApplication.dateRangeType dateRange) {
        if (dataGroup.type != RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
            return super.getGraphTitleForDataGroup(dataGroup, plotType, dateRange);
        } else {

            // Parse sensor readings.
            String title = this.context.getString(R.string.soil_moisture_sensors_title);
            if (dataGroup.getSelectedDataLines().size() == 1) {
                DataLine dl = (DataLine) dataGroup.getSelectedDataLines().get(0);

                switch (dl.type) {
                    case DATALINE_SUM:
                        title = this.context.getString(R.string.soil_summed_value_title);
                        if (plotType == RenraRenApplication.dataPlotType.DATAPLOT_CUMULATIVE_CHANGE_BAR) {
                            if (dateRange == RenraRenApplication.dateRangeType.DATE_RANGE_DAY) {
                                title = this.context.getString(R.string.soil_hourly_change_title);
                            } else {
                                title = this.context.getString(R.string.soil_daily_change_title);
                            }
                        }
                        break;
                    case DATALINE_BATTERY:
                        title = this.getLongTitleForDataLine(dl, dataGroup);
                        break;
                    case DATALINE_SIGNAL:
                        title = this.getLongTitleForDataLine(dl, dataGroup);
                        break;
                    default:
                        break;
                }
            }

            return title;
        }
    }

    /**
     * Long soil line titles are the line title followed by the trimmed unit in parentheses.
     * Weighted average and threshold lines, battery and signal lines, and lines of other groups
     * take the parent's title. Temperature lines use Fahrenheit or Celsius, other lines the unit
     * of the probe's measurement type; with no probe, or a type not listed, the plain title is
     * returned.
     */
    @Override
    public String getLongTitleForDataLine(DataLine dataLine, DataGroup dataGroup) {
        String measurementType = "";
        boolean metricArea = this.shouldDisplayMetricUnits();

        if (dataGroup.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS && dataLine.type != RenraRenApplication.dataLineType.DATALINE_BATTERY && dataLine.type != RenraRenApplication.dataLineType.DATALINE_SIGNAL) {
            if (dataLine.type == RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE || dataLine.type == RenraRenApplication.dataLineType.DATALINE_THRESHOLD) {
                return super.getLongTitleForDataLine(dataLine, dataGroup);
            }
            else if (dataLine.type == RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR_TEMP) {
                measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(this.context);
                if (metricArea) {
                    measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(this.context);
                }
            } else if (this.soilProbe != null) {
                switch (this.soilProbe.getSoilProbeMeasurementType()) {
                    case SOIL_PROBE_MEASUREMENT_VWC:
                        measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(this.context);
                        if (metricArea) {
                            measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(this.context);
                        }
                        break;
                    case SOIL_PROBE_MEASUREMENT_TEMP:
                        measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(this.context);
                        if (metricArea) {
                            measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(this.context);
                        }
                        break;
                    case SOIL_PROBE_MEASUREMENT_VIC:
                        measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(this.context);
                        if (metricArea) {
                            measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(this.context);
                        }
                        break;
                    case SOIL_PROBE_MEASUREMENT_SEC:
                        measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_DSPM.toString(this.context);
                        if (metricArea) {
                            measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_DSPM.toString(this.context);
                        }
                        break;
                    case SOIL_PROBE_MEASUREMENT_SWT:
                        measurementType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(this.context);
                        if (metricArea) {
                            measurementType = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIBAR.toString(this.context);
                        }
                        break;
                }
            }

            if (!measurementType.equals("")) {
                measurementType = measurementType.trim();
                return dataLine.title + " (" + measurementType + ")";
            } else {
                return dataLine.title;
            }
        } else {
            return super.getLongTitleForDataLine(dataLine, dataGroup);
        }
    }

    /**
     * The soil probe's sum text wins when SMFlag is set and a probe exists. Otherwise a tank unit
     * shows the reading of the analog input whose number equals tankNum, as a whole percentage, so
     * 57.6 gives 58%; with no matching input it shows 0%. A unit with neither a probe nor a tank
     * gets an empty text.
     */
    @Override
    public String getStatusLabelString() {

        if (this.SMFlag && this.soilProbe != null) {
            return this.soilProbe.getSumDisplayString(this.context);
        } else {
            String statusLabel = "";
            if (this.tankFlag) {
                double sumValue = 0;
                double tankReading;
                // Every slot of analogSensors is dereferenced, so the whole array must be filled.
                for (int i = 0; i < this.analogSensors.length; i++) {
                    AnalogSensor analogSensor = this.analogSensors[i];
                    if (analogSensor.inputNum == this.tankNum) {
                        // The value slot depends on the type: index 1 for the two types in this
                        // first test, 3 for ANALOG_420_MA_TANK and 2 for ANALOG_420_MA inputs
                        // flagged as tank monitors; a shorter values array leaves the sum as it
                        // was. If several inputs match, the last one wins.
                        if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D) {
                            if (analogSensor.currentValues.length > 1) {
                                tankReading = analogSensor.currentValues[1];
                                sumValue = tankReading;
                            }
                        } else if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                            if (analogSensor.currentValues.length > 3) {
                                tankReading = analogSensor.currentValues[3];
                                sumValue = tankReading;
                            }
                        } else if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA) {
                            if (analogSensor.isTankMonitor()) {
                                if (analogSensor.currentValues.length > 2) {
                                    tankReading = analogSensor.currentValues[2];
                                    sumValue = tankReading;
                                }
                            }
                        }
                    }
                }

                DecimalFormat df = new DecimalFormat("#,##0");
                statusLabel = df.format(sumValue) + "%";
            }

            return statusLabel;
        }
    }

    /**
     * Only a service level that is neither basic nor enhanced gets a label; basic and enhanced
     * give an empty text.
     */
    @Override
    public String getServiceLevelString() {
        if (!this.isBasic() && !this.isEnhanced()) {
            return this.service.toString(this.context);
        }
        return "";
    }

    /**
     * Every concrete subclass supplies the flow meter choices for an input; the option hooks after
     * it return null, or false for hasMonitorRelay, at this level.
     */
    public abstract ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNum);

    public List<Integer> getAnalogSensorInputNumbersByDeviceType() {
        return null;
    }

    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum) {
        return null;
    }

    public ArrayList<String> getSubOptionsForAnalogOption(Context context, RenraRenApplication.analogSensorType sensorType, RenraRenApplication.analogOptionType optionType) {
        return null;
    }

    public ArrayList<String> getFullRefillGaugeSubOptions(Context context) {
        return null;
    }

    public ArrayList<String> getFullRefillGaugeAnalogSubOptions(Context context) {
        return null;
    }

    public ArrayList<String> getProbeCalibrationSubOptions(Context context) {
        return null;
    }

    public ArrayList<SoilProbe> getSoilProbeInputTypes() {
        return null;
    }

    public ArrayList<String> getExtraRelayDelayTimerOptions() {
        return null;
    }

    /**
     * False at this level, so the relay widget depends only on relays 1 to 4.
     */
    public boolean hasMonitorRelay() {
        return false;
    }

    public ArrayList<String> getAnalogSoilTypeInputOptions(Context context) {
        return null;
    }

    public ArrayList<String> getSoilTypeSubOptions(Context context) {
        return null;
    }

    public List<Integer> getDigitalSensorInputNumbersByDeviceType() {
        return null;
    }

    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum) {
        return null;
    }

    public ArrayList<FlowMeter> getFlowMeterOptionsForInput() {
        return null;
    }

    /**
     * Lists the sections to show as string resource ids. With device-wide options the list starts
     * with at-a-glance and unit info, otherwise with the group map; sensors, soil data and grain
     * bin follow only when their data exists, and graphs and controls always close the list. A
     * device-wide grain bin unit with sensors and no probe gets six sections.
     */
    @Override
    public ArrayList<Integer> getNavigationItems(boolean withDeviceWideOptions) {
        ArrayList<Integer> itemsList = new ArrayList<Integer>();

        if (withDeviceWideOptions) {
            itemsList.add(R.string.kAtAGlanceSection);
            itemsList.add(R.string.kUnitInfoSection);

            if (this.getNumAttachedSensors() > 0) {
                itemsList.add(R.string.kSensorSection);
            }

            if (this.SMFlag && this.soilProbe != null) {
                itemsList.add(R.string.kSoilDataSection);
            }

            if (this.BTFlag && this.grainBin != null) {
                itemsList.add(R.string.kGrainBinSection);
            }

            itemsList.add(R.string.kGraphsSection);
            itemsList.add(R.string.kControlsSection);

        }
        else {

            itemsList.add(R.string.kGroupMapSection);
            if (this.getNumAttachedSensors() > 0) {
                itemsList.add(R.string.kSensorSection);
            }

            if (this.SMFlag && this.soilProbe != null) {
                itemsList.add(R.string.kSoilDataSection);
            }

            if (this.BTFlag && this.grainBin != null) {
                itemsList.add(R.string.kGrainBinSection);
            }

            itemsList.add(R.string.kGraphsSection);
            itemsList.add(R.string.kControlsSection);
        }

        return itemsList;
    }

    /**
     * Controls is the default section whatever the flag.
     */
    @Override
    public int getDefaultNavigationItem(boolean withDeviceWideOptions) {
        return R.string.kControlsSection;
    }

    /**
     * True for AquaTrac units with SMFlag set, which includes analog probes since building one
     * sets SMFlag, and for every unit where isWeatherTrac is true.
     */
    @Override
    public boolean isShowSchedulingCVRPrompt() {
        if ((this.isAquaTrac() == true && this.SMFlag ==true) || this.isWeatherTrac()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasTankTracSupport() {
        if (this.isCropLink() || this.isAquaTrac()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies this unit's state onto the parent's copy, which must be a SerialUnit for the cast.
     * Five commands, notes, field information, sensors, load control, overrides, irrigation links
     * and linked units go through their copy helpers, while activeCmds, data and requests are
     * assigned directly, so both units share those objects. relay1 and relay2 must be set, since
     * their copy methods are called. currentUnitArrayList is rebuilt from the application's
     * groups.
     */
    @Override
    public SerialUnit copyPropertiesToUnit(Unit duplicateUnit) {
        SerialUnit copiedUnit = (SerialUnit)super.copyPropertiesToUnit(duplicateUnit);

        // Identifier
        copiedUnit.identifier = this.identifier;

        // Context
        copiedUnit.context = this.context;

        // Alias
        copiedUnit.alias = this.alias;

        // Unit Type
        copiedUnit.unitType = this.unitType;

        // Device Handle
        copiedUnit.handle = this.handle;

        // Group number
        copiedUnit.groupNumber = this.groupNumber;

        // Order in group
        copiedUnit.orderInGroup = this.orderInGroup;

        // Serial number
        copiedUnit.serial = this.serial;

        // Firmware version
        copiedUnit.version = this.version;

        //Board Version
        copiedUnit.boardVersion = this.boardVersion;

        // Service level
        copiedUnit.service = this.service;

        // Latitude/Longitude
        copiedUnit.latitude = this.latitude;
        copiedUnit.longitude = this.longitude;

        // Timezone
        copiedUnit.timezone = this.timezone;

        // Power type
        copiedUnit.powerTypeText = this.powerTypeText;

        // Cell service level
        copiedUnit.serviceLevelText = this.serviceLevelText;

        // Carrier name
        copiedUnit.carrierText = this.carrierText;

        // Power status
        copiedUnit.power = this.power;

        // Battery voltage
        copiedUnit.batt = this.batt;

        // Signal strength
        copiedUnit.signal = this.signal;

        // Quick command status
        copiedUnit.quickCommandStatus = this.quickCommandStatus;

        // Last reading
        copiedUnit.lastReading = this.lastReading;

        // Last reading UNIX time
        copiedUnit.lastReadingUNIXTime = this.lastReadingUNIXTime;

        // hasNewReading
        copiedUnit.hasNewReading = this.hasNewReading;

        // checkForNewReading
        copiedUnit.checkForNewReading = this.checkForNewReading;

        // Active Commands
        copiedUnit.activeCmds = this.activeCmds;

        // Five Commands
        copiedUnit.fiveCmds = this.copyFiveCmds();

        // Notes
        copiedUnit.notes = this.copyNotes();

        // Field Info
        copiedUnit.fieldinformation = this.copyFieldInformation();

        // Analog Sensor Array
        copiedUnit.analogSensors = this.copyAnalogSensors();

        // Digital Sensor Array
        copiedUnit.digitalSensors = this.copyDigitalSensors();

        // numAnalogInputs
        copiedUnit.numAnalogInputs = this.numAnalogInputs;

        // numDigitalInputs
        copiedUnit.numDigitalInputs = this.numDigitalInputs;

        // hasInputName
        copiedUnit.hasInputNames = this.hasInputNames;

        // Load control flags are copied by value and the load control array through its copy
        // helper.
        copiedUnit.loadControlMonitorEnabled = this.loadControlMonitorEnabled;
        copiedUnit.pendingLoadControl = this.pendingLoadControl;
        copiedUnit.underLoadControl = this.underLoadControl;
        copiedUnit.loadControlArray = this.copyLoadControlArray();

        // Pending Override
        copiedUnit.pendingOverride = this.pendingOverride;

        // Under Override
        copiedUnit.underOverride = this.underOverride;

        // Override Array
        copiedUnit.overrideArray = this.copyOverrideArray();

        copiedUnit.loadControlRestartEnabled = this.loadControlRestartEnabled;
        copiedUnit.ignoreTimedCommands = this.ignoreTimedCommands;
        copiedUnit.loadControlAutoStop = this.loadControlAutoStop;

        copiedUnit.relay1 = this.relay1.copy();
        copiedUnit.relay2 = this.relay2.copy();

        // Data
        copiedUnit.data = this.data;

        // Soil plot type
        copiedUnit.currentSoilPlotType = this.currentSoilPlotType;

        // Requests
        copiedUnit.requests = this.requests;

        // Irrigation Links
        copiedUnit.irrigationLinks = this.copyIrrigationLinkDevices();

        // Units sharing this serial
        copiedUnit.currentUnitArrayList = this.getUnitWithSerialArray(this.serial);
        // Linked CL
        copiedUnit.linkedCLs = this.copyLinkedCLs();

        // Weighted average
        copiedUnit.weightedAverage = this.weightedAverage;

        return copiedUnit;
    }
    /**
     * Copies linkedCLs into new maps for each unit with a copy of every relay, keeping the order.
     * A unit with no relays key gets none in the copy, while an empty relays list is copied as an
     * empty list.
     */
    public LinkedHashMap<String, Object> copyLinkedCLs() {
        LinkedHashMap<String, Object> copyMap = new LinkedHashMap<String, Object>();

        for(int i=0;i<this.linkedCLs.keySet().toArray().length;i++){
            String serial = (String) this.linkedCLs.keySet().toArray()[i];
            HashMap<String, Object> oldCL = (HashMap<String, Object>) this.linkedCLs.get(serial);
            HashMap<String, Object> newCL = new HashMap<String, Object>();
            newCL.put("alias",(String) oldCL.get("alias"));


            ArrayList<Relay> oldRelayArray = (ArrayList<Relay>) oldCL.get("relays");
            ArrayList<Relay> newRelayArray = new ArrayList<Relay>();

            if(oldRelayArray != null){
                for(int j=0;j<oldRelayArray.size();j++){
                    Relay relay = oldRelayArray.get(j);
                    newRelayArray.add(relay.copy());
                }
                newCL.put("relays",newRelayArray);
            }

            copyMap.put(serial,newCL);
        }



        return copyMap;
    }

    /**
     * Collects every unit in every user group whose serial equals the given one, so a unit listed
     * in two groups is added twice. Each unit's serial must be non-null, since equals is called on
     * it.
     */
    public ArrayList<Unit> getUnitWithSerialArray(String uniqueSerial) {
        ArrayList<Unit> unitsArray = new ArrayList<Unit>();
        RenraRenApplication renrarenApplication = (RenraRenApplication) this.context.getApplicationContext();
        for (int i = 0; i < renrarenApplication.userGroups.size(); i++) {
            UnitGroup group = renrarenApplication.userGroups.get(i);

            for (int j = 0; j < group.units.size(); j++) {
                Unit _unit = group.units.get(j);
                if ((_unit.serial).equals(uniqueSerial)) {
                    unitsArray.add(_unit);
                }

            }
        }
        return unitsArray;
    }

    /**
     * Builds a new list from copy() of each link, in the same order.
     */
    public ArrayList<IrrigationLink> copyIrrigationLinkDevices() {
        ArrayList<IrrigationLink> copyIrrigationDevices = new ArrayList<IrrigationLink>();
        for (int i=0;i<this.irrigationLinks.size();i++) {
            IrrigationLink link = this.irrigationLinks.get(i);
            copyIrrigationDevices.add(link.copy());
        }
        return copyIrrigationDevices;
    }
    /**
     * Picks the status pin in priority order: solar, then off for power off or an enhanced pump
     * controller in PUMP_ESTOP, then, when data is available and not behind, idle, running wet,
     * running, or a fixed off pin for any other power status; a unit without current data gets the
     * communication pin. A pump controller with power on and status PUMP_FILL gets the wet running
     * pin.
     */
    public Bitmap getMapColorPin() {

        ImageManager imageManager = new ImageManager(this.context);

        int iconId;
        if(isSolarDevice()) {
            iconId = imageManager.getNonIrrigationSolorPinIcon();
        } else if(this.power == RenraRenApplication.powerStatus.POWER_OFF || this.getPowerOffState()) {
            iconId = imageManager.getNonIrrigationOffPinIcon();
        } else if(this.dataIsAvailable && !this.behind)  {
            if(this.power == RenraRenApplication.powerStatus.POWER_IDLE || this.getIdleState() ) {
                iconId = imageManager.getNonIrrigationIdlePinIcon();
            }else if(this.power == RenraRenApplication.powerStatus.POWER_ON) {
                if (this.getWetState()) {
                    iconId = imageManager.getNonIrrigationRunWetPinIcon();
                }else {
                    iconId = imageManager.getNonIrrigationOnPinIcon();
                }
            } else {
                // Any other power status with current data uses the off pin resource directly
                // instead of the image manager.
                iconId = R.drawable.non_irrigation_off_pin;
            }
        }  else {
            iconId = imageManager.getNonIrrigationCommPinIcon();
        }
        // The pin is scaled to the default non-irrigation pin height, converted from dp to pixels.
        float profileDrawableSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_NON_IRRIGATION_COLOR_PIN_DEFAULT_HEIGHT, this.context.getResources().getDisplayMetrics());
        Bitmap iconBitmap = this.getScaledBitmap(iconId, profileDrawableSize);

        return iconBitmap;
    }

    /**
     * True only for a pump controller whose system status is PUMP_OFF; the && stops before the
     * cast for any other unit.
     */
    public boolean getIdleState(){
        if ((this.isValleyPumpController() == true)&&(((ValleyPumpController) this).systemStatus==RenraRenApplication.pumpSystemStatus.PUMP_OFF)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a pump controller whose status is PUMP_ON or PUMP_FILL.
     */
    public boolean getWetState() {
        if ((this.isValleyPumpController() == true) && ((((ValleyPumpController) this).systemStatus == RenraRenApplication.pumpSystemStatus.PUMP_ON) || (((ValleyPumpController) this).systemStatus == RenraRenApplication.pumpSystemStatus.PUMP_FILL))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for an enhanced pump controller whose status is PUMP_ESTOP.
     */
    public boolean getPowerOffState() {
        if ((this.isValleyPumpController() == true) && (((ValleyPumpController) this).isEnhanced()==true) && (((ValleyPumpController) this).systemStatus == RenraRenApplication.pumpSystemStatus.PUMP_ESTOP)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for a non-lite AquaTrac whose only active mode is the watermark weighted average:
     * WAFlag set, and SMFlag, analogProbeFlag and tankFlag all clear.
     */
    public boolean isATWeightedAverageSelected() {
        return isAquaTrac() && !isLite() && WAFlag && !SMFlag && !analogProbeFlag && !tankFlag;
    }

    /**
     * Always false at this level, because isWeightedAverage returns false here.
     */
    public boolean isATProWeightedAverage(){
        return (isPro() && isWeightedAverage());
    }

    /**
     * False here; assignLastReading reads it to decide whether a watermark wire input sets WAFlag.
     */
    public boolean isWeightedAverage() {
        return false;
    }

    /**
     * Does nothing at this level.
     */
    @Override
    public void sendMainConfig () {
    }
}
