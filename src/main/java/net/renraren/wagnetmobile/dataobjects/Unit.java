/*
 * Holds one remote device's state and fills it from server JSON: readings, configuration, sensors,
 * relays, commands, notes, load control and graph data. It also turns that state into map markers
 * and display maps for the app. Request methods build a query URL from the application's user name
 * and token and fetch it through JSONParser. They pass the parsed object to the synchronized
 * assignJSONParametersFromRequest, which dispatches on the request type to an assign method,
 * records the type and may send a local broadcast. In a last-reading response, the time zone is
 * read before any date, and the main config builds the sensor arrays before analog and digital
 * values are matched to them by input number. Graph responses become DataLine lists merged into
 * DataGroups and converted between English and metric units to follow the shared preference.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.maps.android.clustering.ClusterItem;
import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser;
import com.torvotor.valley365.dataobjects.FieldInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;
import net.renraren.wagnetmobile.utilities.RefreshManager;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.json.JSONException;
import java.util.Iterator;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import androidx.preference.PreferenceManager;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.util.TypedValue;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import java.text.DecimalFormat;
import java.util.SimpleTimeZone;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;
import com.torvotor.valley365.utilities.Utils;
import java.text.DateFormat;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;

/**
 * ClusterItem is met by getPosition, getTitle and getSnippet near the end, so a map clusterer
 * places the unit at its latitude and longitude, titles it with the alias and uses the identifier
 * as snippet.
 */
public abstract class Unit implements ClusterItem
{
    /**
     * Every parser and URL builder resolves its string keys and the application object through
     * this context, so it has to be set before initWithDictionary or any request runs.
     */
    public Context context;

    /**
     * Key the application uses to find this unit; it is also sent as the "identifier" broadcast
     * extra and returned as the cluster snippet.
     */
    public int identifier;
    /**
     * Set from the sidType number in initWithDictionary; every isX type check, the input-count
     * tables and getNumEnabledRelays compare against it.
     */
    public RenraRenApplication.unitTypeNumber unitType;
    /**
     * Derived from the service text of each reading; isBasic, isEnhanced, isLite, isPro and
     * getServiceLevelString read it.
     */
    public RenraRenApplication.serviceType service;
    public int version;
    /**
     * Filled from the center object of the main config, or from the location object for units
     * where isAquaTrac or isValleyPumpController is true; the map pin, cluster position and
     * distances use them.
     */
    public double latitude, longitude;
    public double pivotALatitude, pivotALongitude, pivotBLatitude, pivotBLongitude;
    public double pivotCLatitude, pivotCLongitude, pivotDLatitude, pivotDLongitude;
    /**
     * Four zoom levels, each 14 by default; copyPropertiesToUnit hands the same array object to
     * the copy.
     */
    public int[] pivotZoneZoom = new int[] {14, 14, 14, 14};
    /**
     * Raw time text of the last reading, sent back as the t query parameter when the refresh
     * manager has a pending refresh for this unit.
     */
    public String lastReadingUNIXTime;
    /**
     * Starts as the device's default zone and is replaced from the offset in each reading; every
     * MM/dd/yy HH:mm:ss parser and the graph date parts use it.
     */
    public TimeZone timezone = TimeZone.getDefault();
    public String serial;
    public String alias;
    /**
     * Starts as POWER_OFF and changes only when a reading carries a power value.
     */
    public RenraRenApplication.powerStatus power = RenraRenApplication.powerStatus.POWER_OFF;
    /**
     * Cellular signal value; assignLastReading turns anything above 31 into 0, so the icons in
     * getImageForSignalStrength see 0 to 31.
     */
    public int signal;
    /**
     * Only ever raised by assignAnalogSensors, which takes the larger of the current count and the
     * configured count; for units where isWeatherTrac is true it is also what getNumAnalogInputs
     * returns.
     */
    public int numAnalogInputs;
    public int numDigitalInputs;
    /**
     * Battery voltage from the reading; getImageForBatteryVoltage and the battery overlay and
     * device card format it.
     */
    public double batt;
    public String handle;
    public String carrierText;
    public String serviceLevelText;
    public String powerTypeText;
    public int orderInGroup;
     /**
      * Starts at -1 and is carried over by copyPropertiesToUnit.
      */
     public int currentPage = -1;
    /**
     * Command ability tree from the reading; while it is null allowsControl is false and every
     * hasCommandForKey and hasAvailableCommandForKey lookup returns false.
     */
    public JSONObject cmdAbilities;
    /**
     * Commands still running on the device, rebuilt from each reading that has a reading group.
     */
    public ArrayList<Command> activeCmds = new ArrayList<>();
    /**
     * Recent commands with their acknowledgement status, rebuilt by assignLastCmds.
     */
    public ArrayList<Command> fiveCmds = new ArrayList<>();
    /**
     * Searched by id in getTimedCommandById; copyTimedCommands returns null when this is null.
     */
    public ArrayList<TimedCommand> timedCommands = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<FieldInformation> fieldinformation = new ArrayList<>();
    /**
     * Both relays are created disabled in initWithDictionary and stay so until configuration code
     * enables them.
     */
    public Relay relay1, relay2;
    /**
     * Empty until a main config builds one sensor per input, numbered from 1.
     */
    public AnalogSensor[] analogSensors = new AnalogSensor[0];
    public DigitalSensor[] digitalSensors = new DigitalSensor[0];
    /**
     * Graph groups built by createDataGroups; later downloads merge into groups already here
     * instead of replacing them.
     */
    public ArrayList<DataGroup> data = new ArrayList<>();
    public RenraRenApplication.dataPlotType currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
    /**
     * Checked by hasExecutedRequest; completedRequests below is the list that
     * assignJSONParametersFromRequest appends to.
     */
    public ArrayList<RenraRenApplication.requestType> requests = new ArrayList<>();
    public ArrayList<RenraRenApplication.requestType> completedRequests = new ArrayList<>();
    public boolean isProgramNeedsGetLastReading;
    public boolean hasInputNames;
    /**
     * Device card slot lists; assignLastReading resets defaultItems and selectedItems on every
     * reading and replaces availableItems only when a device card is present.
     */
    public JSONArray selectedItems;
    public JSONArray defaultItems;
    public JSONArray availableItems;
    /**
     * When set, the reading URLs add the t parameter if the refresh manager also reports a pending
     * refresh for this unit.
     */
    public boolean checkForNewReading;
    public String vriFieldId;
    public String ptDeviceId;
    /**
     * Overwritten from the JSON in initWithDictionary; the same brand literal, compared ignoring
     * case, decides the brand flag in getLastReadingString and sendDeviceCardConfig.
     */
    public String brand = "AgSense";
    public int groupNumber;
    /**
     * Set by handleError on error 11 and cleared when a later code is OK.
     */
    public boolean ownerLockedFlag;
    /**
     * Reset to false on each reading and set from the page setup's dealer control value when a
     * page setup object exists.
     */
    public boolean allowsDealerControl;
    /**
     * Set only after a reading's device object has been parsed without an uncaught JSONException.
     */
    public boolean dataIsAvailable;
    public boolean behind;
    /**
     * Set by command and reading-request responses: acknowledged when the error code is 0, not
     * acknowledged otherwise.
     */
    public RenraRenApplication.commandStatus quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
    /**
     * Recomputed at the end of assignMainConfig: true when analog input 1 or 2 has the
     * ANALOG_PK_ULTRASONIC type.
     */
    public boolean isPkAnalog1, isPkAnalog2;

    public LinkedHashMap<String, Object> linkedCLs = new LinkedHashMap<>();
    /**
     * Load control state from the load control object; drawLoadControlImage picks its icon from
     * the override and under-control flags.
     */
    public boolean pendingLoadControl;
    public boolean pendingOverride;
    public boolean underLoadControl;
    public boolean underOverride;
    public boolean ignoreTimedCommands;
    /**
     * Rebuilt by assignLoadControl; entries without a parsed start date are never added, so
     * getCurrentLoadControlOverride can compare start dates.
     */
    public ArrayList<LoadControlOverride> overrideArray;
    public ArrayList<LoadControlEvent> loadControlArray;
    public boolean loadControlMonitorEnabled;
    public boolean loadControlRestartEnabled;
    public boolean loadControlAutoStop;

    /**
     * Set when a flow meter value arrives for a unit where isCropLink is true; never cleared here.
     */
    public boolean isFlowConfigured;

    /**
     * Bad battery flag of the reading; counts as one warning on the device card.
     */
    public boolean badBattery;
    public boolean hasRelayOnTime, hasRelayOffTime;

    /**
     * Read once from the JSON in initWithDictionary.
     */
    public int tankNum;
    /**
     * GPS fix text of the reading; the device card's warnings slot compares it with "none"
     * ignoring case.
     */
    public String gpsfix;

    /**
     * Time of the last reading, parsed in the unit's zone; requestGraphData without arguments does
     * nothing while it is null.
     */
    public Date lastReading;
    /**
     * Parsed from a soil moisture device card item whenever one is shown.
     */
    public Date soilMoistureLastReading;
    /**
     * Cleared by handleError for any failing code other than 7, 8 and 11.
     */
    public boolean hasNewReading;
    /**
     * Set by handleError on error 8 and cleared when a later code is OK.
     */
    public boolean unavailableFlag;

    /**
     * Raw flags from the device object; isDev3G, isDev3GSoft and isDev3GSoftTab combine them with
     * the tablet resource flag.
     */
    public boolean dev3G, dev3GSoft;

    /**
     * Each list is rebuilt from a JSON array of strings by its assign method, skipping entries
     * that are not readable as strings.
     */
    public ArrayList<String> tpmsList, waterPressureList, xTecList, alignmentList;
    /**
     * Ability tree consulted by hasMdCfgAvailableCommandForKey, set through assignMdPermissions.
     */
    public JSONObject mdCfgAbilities;
    /**
     * Maps "tower title + number" to localized warning texts; a LinkedHashMap keeps the server's
     * tower order.
     */
    public LinkedHashMap<String, ArrayList<String>> mdWarningDetailsHashMap = new LinkedHashMap<> ();

    /**
     * For owned units the last-reading URL adds the shared-with flag and the reading's shared-with
     * list is parsed into sharedWith.
     */
    public boolean isOwned = false;
    /**
     * Replaced as a whole with Gson's result when an owned unit's reading has a shared-with list.
     */
    public ArrayList<DeviceSharedWithUser> sharedWith = new ArrayList<>();

    /**
     * Leaves context unset; callers must assign context before any parser or URL builder runs,
     * since all of them read resources through it.
     */
    public Unit() {
    }

    /**
     * The context is stored first because initWithDictionary resolves every key through it.
     */
    public Unit(Context c, JSONObject jsonDictionary) {
        context = c;

        initWithDictionary(jsonDictionary);



    } //close constructor(context, jsondictionary)


    public Unit(JSONObject jsonDictionary) {
        initWithDictionary(jsonDictionary);
    } //close constructor(jsondictionary)



    /**
     * Reads only the identity fields of a unit list entry: brand, type, serial, alias, ownership
     * and tank number, plus two disabled default relays. Readings, sensors and configuration
     * arrive later through the request methods.
     */
    public void initWithDictionary(JSONObject jsonDictionary)
    {

        brand = ParseTool.parseString(jsonDictionary, context.getString(R.string.kbrand));

        // The numeric sidType picks the enum value; all later type checks depend on this line.
        unitType = RenraRenApplication.unitTypeNumber.setType(ParseTool.parseInt(jsonDictionary, context.getString(R.string.ksidType)));

        // For this type the serial is the integer device id written as text, so every URL built
        // from serial addresses the device by that id, and ptDeviceId holds the same text.
        if (this.unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE)
        {
            this.serial = String.valueOf(ParseTool.parseInt(jsonDictionary, context.getString(R.string.kptDeviceId)));
            this.ptDeviceId = String.valueOf(ParseTool.parseInt(jsonDictionary, context.getString(R.string.kptDeviceId)));
        } else {
            this.serial = ParseTool.parseString(jsonDictionary, context.getString(R.string.kSerial));
        }
        // Alias is the title of the cluster marker and the name given to the pin Location.
        this.alias = ParseTool.parseString(jsonDictionary, context.getString(R.string.kAlias));

        // Reset here; nothing later in this class sets it, though copyPropertiesToUnit carries it.
        this.hasInputNames = false;

        this.relay1 = new Relay();
        this.relay2 = new Relay();
        // Default aliases are the localized relay title plus the relay number, for example "<relay
        // title> 1".
        this.relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
        this.relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
        // Disabled until configuration enables them, so getNumEnabledRelays and the glance view
        // skip them by default.
        this.relay1.disabledFlag = true;
        this.relay2.disabledFlag = true;

        this.relay1.relayNum = 1;
        this.relay2.relayNum = 2;

        // Ownership decides whether the last-reading URL carries the shared-with flag and whether
        // sharedWith is parsed.
        isOwned = ParseTool.parseBoolean(jsonDictionary, context.getString(R.string.kIsOwned));

        this.tankNum = ParseTool.parseInt(jsonDictionary, context.getString(R.string.kTankNum));

    } //close initWithDictionary



    /**
     * Fetches the URL with a GET through JSONParser and hands the parsed object, as it comes back,
     * to the dispatching overload below; the call blocks until the response is parsed.
     */
    public void assignJSONParametersFromRequest(String inputURLString, RenraRenApplication.requestType requestType)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromUrl(inputURLString, context);

        assignJSONParametersFromRequest(jsonDictionary, requestType);


    } //close assignJSONParametersFromRequest

    /**
     * Same as the GET variant but sends body as a POST body; the response takes the same dispatch
     * path.
     */
    public void assignJSONParametersFromPOSTRequest(String inputURLString, RenraRenApplication.requestType requestType, String body)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromPostBodyUrl(inputURLString, context, body);

        assignJSONParametersFromRequest(jsonDictionary, requestType);

    } //close assignJSONParametersFromPOSTRequest

    /**
     * Same dispatch path for a DELETE request.
     */
    public void assignJSONParametersFromDeleteRequest(String inputURLString, RenraRenApplication.requestType requestType)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromDeleteUrl(inputURLString, context);

        assignJSONParametersFromRequest(jsonDictionary, requestType);
    }

    /**
     * Only the HTTP status matters for this request, so no JSON is parsed. An IOException leaves
     * the status at 0, which is not HTTP_OK, so assignArrayResponse reports failure; other request
     * types fall through with no effect.
     */
    public void assignStatusCodeFromPOSTRequest(String inputURLString, RenraRenApplication.requestType requestType, String body)
    {
        int statusCode = 0;
        try {
            statusCode = JSONParser.getStatusCode(inputURLString, body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (requestType) {
            case NEW_API_SEND_DEVICE_CARD_CONFIG_REQUEST:
                assignArrayResponse(statusCode);
                break;
            default:
                break;
        }

    }

    /**
     * Applies a parsed response according to requestType. Only last reading, main config and graph
     * data send a local broadcast. The broadcast goes out after the fields are assigned, so
     * receivers see the new values.
     * It holds the unit's lock, which the device screen also takes to copy the unit on the main thread.
     */
    public synchronized void assignJSONParametersFromRequest(JSONObject jsonDictionary, RenraRenApplication.requestType requestType)
    {


        // -1 means no broadcast; the cases that set it store a string resource id whose text
        // becomes the intent action.
        int broadcastString = -1;

        switch (requestType)
        {
            case NEW_API_LAST_READING_REQUEST:
                // A last reading fills almost every field of the unit before its broadcast goes
                // out.
                assignLastReading(jsonDictionary);
                broadcastString = R.string.kFastReadingBroadcast;
                break;
            case GET_MD_DEVICE_DETAILS_REQUEST:
                assignMDDeviceDetailsReading(jsonDictionary);
                break;
            case NEW_API_MAIN_CONFIG_REQUEST:
                assignMainConfig(jsonDictionary);
                broadcastString = R.string.kMainConfigBroadcast;
                break;
            case NEW_API_GRAPH_DATA_REQUEST:
                // Grouping type 0 puts lines into the sensor and soil groups rather than a cable
                // group.
                assignGraphData(jsonDictionary, 0);
                broadcastString = R.string.kDataDownloadedBroadcast;
                break;
            case SEND_NEW_API_COMMAND_REQUEST:
                assignCommandResponse(jsonDictionary);
                break;
            case SEND_NEW_API_DELETE_NOTE_REQUEST:
                assignDeleteNoteRequest(jsonDictionary);
                break;
            case SEND_NEW_API_READING_REQUEST:
                assignReadingRequestResponse(jsonDictionary);
                break;
            case SEND_NEW_API_GRAPH_DEFAULTS_REQUEST:
                assignGraphSettingsResponse(jsonDictionary);
                break;
            case NEW_API_SEND_START_PROGRAM_REQUEST:
                // Start-program and delete-program responses only send the command broadcast with
                // a good flag.
                assignResponse(jsonDictionary);
                break;
            case NEW_API_DELETE_PROGRAM_REQUEST:
                assignDeleteResponse(jsonDictionary);
                break;
            // Other request types, including SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST, are
            // parsed by nothing here but are still recorded below.
            default:
                break;
        }

        // Every request type is appended, handled or not, and only after its assign method
        // returns.
        this.completedRequests.add(requestType);

        if (broadcastString != -1) { //we have a broadcast to send
            Intent intent = new Intent(context.getString(broadcastString));
            // Receivers compare this identifier with the unit they show, since the action string
            // alone does not say which unit changed.
            intent.putExtra("identifier", this.identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    } //close assignJSONParametersFromRequest



    /**
     * Builds the full URL from the application's API path and the query from getLastReadingString,
     * then fetches and applies it on the calling thread.
     */
    public void requestLastReading()
    {
        String logUrl = ((RenraRenApplication) context.getApplicationContext()).getString(R.string.apiPath) + getLastReadingString();
        assignJSONParametersFromRequest(logUrl, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST);
    }

    /**
     * Same pattern as requestLastReading for the MD device details path; the response only
     * produces a good/bad broadcast.
     */
    public void requestMDDeviceDetailsReading()
    {
        String logUrl = ((RenraRenApplication) context.getApplicationContext()).getString(R.string.apiPath) + getMDDeviceDetailsReadingString();
        assignJSONParametersFromRequest(logUrl, RenraRenApplication.requestType.GET_MD_DEVICE_DETAILS_REQUEST);
    }



    /**
     * Query order: details path with the encoded user name, then serial, an optional t parameter
     * and the token. The t value is added only when checkForNewReading is set and the refresh
     * manager exists and reports a pending refresh for this unit.
     */
    public String getMDDeviceDetailsReadingString()
    {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();

        String logString = renrarenApp.getString(R.string.getMDDeviceDetails) + Uri.encode(renrarenApp.name());
        logString += "&serial=" + this.serial;

        if (this.checkForNewReading)
        {
            if (renrarenApp.refreshManager != null) {
                if (renrarenApp.refreshManager.hasPendingRefresh(this)) {
                    logString += "&t=" + this.lastReadingUNIXTime;
                }
            }
        }

        logString += "&token=" + renrarenApp.token();

        return logString;
    }


    /**
     * Builds the last-reading query: serial, encoded user name, optional t, token, then the
     * shared-with flag for owned units and a 1 or 0 brand flag. Example: an owned unit with the
     * default brand and no pending refresh ends with "&token=…&<shared key>=1&<brand key>=1".
     */
    public String getLastReadingString() {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();


        String logString = renrarenApp.getString(R.string.getNewAPILastReadingURL) + this.serial;
        logString += "&username=" + Uri.encode(renrarenApp.name());

        // t asks the server about readings newer than the one already held; without a pending
        // refresh the latest reading is requested.
        if(this.checkForNewReading) {
            if(renrarenApp.refreshManager!=null){
                if (renrarenApp.refreshManager.hasPendingRefresh(this)) {
                    logString += "&t=" + this.lastReadingUNIXTime;
                }
            }
        }

            logString += "&token=" + renrarenApp.token();

            // Only owned units ask for the shared-with list; assignLastReading reads it back under
            // the same key.
            if (isOwned) {

                logString += "&" + context.getString(R.string.kSharedWith) + "=1";
            }

            // A brand matching the literal ignoring case sends 1; an empty brand or any other
            // brand sends 0.
            if (!this.brand.isEmpty()) {
                if (this.brand.equalsIgnoreCase("Agsense")) {
                    logString += "&" + context.getString(R.string.kisAgsenseDevice) + "=1";
                }
                else
                logString += "&" + context.getString(R.string.kisAgsenseDevice) + "=0";
            }else
                logString += "&" + context.getString(R.string.kisAgsenseDevice) + "=0";

        return logString;
    } //getLastReadingString

    /**
     * Map form of the serial, user name, optional t and token from getLastReadingString; the user
     * name is already Uri-encoded, and the shared-with and brand flags are not included.
     */
    public HashMap<String, String> getLastReadingQueryParameters(){
        HashMap<String, String> queryParms = new HashMap<>();
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();


        queryParms.put("serial", this.serial);
        queryParms.put("username",Uri.encode(renrarenApp.name()));

        if(this.checkForNewReading) {
            if(renrarenApp.refreshManager!=null){
                if (renrarenApp.refreshManager.hasPendingRefresh(this)) {
                    queryParms.put("t", this.lastReadingUNIXTime);
                }
            }
        }

        queryParms.put("token", renrarenApp.token());
        return queryParms;
    }



    /**
     * Requests a 31-day window ending at the last reading; start is 31 calendar days earlier,
     * computed in the device's default zone. With no reading yet nothing is requested.
     */
    public void requestGraphData() {
        if (this.lastReading != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.lastReading);
            calendar.add(Calendar.DAY_OF_MONTH, -31);
            Date startDate = calendar.getTime();
            Date stopDate = this.lastReading;


            this.requestGraphData(startDate, stopDate);
        }
    } //close requestGraphData()


    /**
     * Sends the start and stop as separate day, month and year parameters, each taken in the
     * unit's zone, so a stop instant just after midnight in the unit's zone counts as the new day
     * even if the device's zone is still on the previous one.
     */
    public void requestGraphData(Date startDate, Date stopDate)
    {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();

        String logString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIGraphDataURL) + this.serial;
        logString += "&username=" + Uri.encode(renrarenApp.name());

        Calendar startCal = Calendar.getInstance(this.timezone);
        startCal.setTime(startDate);

        Calendar stopCal = Calendar.getInstance(this.timezone);
        stopCal.setTime(stopDate);

        int startDay = startCal.get(Calendar.DAY_OF_MONTH); //this number starts at 1 for the first day of the month
        int startMonth = startCal.get(Calendar.MONTH) + 1;  //this number is zero-based, 0 means January
        int startYear = startCal.get(Calendar.YEAR);

        logString += "&" + context.getString(R.string.kGraphStartDay)   + "=" + startDay;
        logString += "&" + context.getString(R.string.kGraphStartMonth) + "=" + startMonth;
        logString += "&" + context.getString(R.string.kGraphStartYear)  + "=" + startYear;

        int stopDay = stopCal.get(Calendar.DAY_OF_MONTH);
        int stopMonth = stopCal.get(Calendar.MONTH) + 1;
        int stopYear = stopCal.get(Calendar.YEAR);

        logString += "&" + context.getString(R.string.kGraphStopDay)   + "=" + stopDay;
        logString += "&" + context.getString(R.string.kGraphStopMonth) + "=" + stopMonth;
        logString += "&" + context.getString(R.string.kGraphStopYear)  + "=" + stopYear;

        // The token goes last; the response is applied as graph data and ends in the
        // data-downloaded broadcast.
        logString += "&token=" + renrarenApp.token();

        this.assignJSONParametersFromRequest(logString, RenraRenApplication.requestType.NEW_API_GRAPH_DATA_REQUEST);
    }

    /**
     * Creates the application's refresh manager on first use, then starts timers for the unit the
     * application holds under this identifier rather than for this object; if no unit is
     * registered under it, no timers start.
     */
    public void scheduleCommandRefresh() {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        if(app.refreshManager ==null){
            app.refreshManager = new RefreshManager(context);
        }

        Unit unit = app.getUnitWithIdentifier(this.identifier);
        if (unit != null) {
            app.refreshManager.initTimersForUnit(unit);
        }
    }


    /**
     * Sends every field of fieldInfo as a query parameter; only description and variety are
     * Uri-encoded, so the others are sent as their raw text.
     */
    public void saveFieldDescriptionsData(FieldInformation fieldInfo){
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();

        String logString = this.context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISaveFieldInfoURL) + serial;
        logString += "&username=" + Uri.encode(renrarenApp.name());

        logString += "&fid=" + fieldInfo.fid;
        logString += "&start_angle=" + fieldInfo.start_angle;
        logString += "&stop_angle=" + fieldInfo.stop_angle;
        logString += "&begindate=" + fieldInfo.begindate;
        logString += "&middate=" + fieldInfo.middate;
        logString += "&enddate=" + fieldInfo.enddate;
        logString += "&color=" + fieldInfo.color;
        logString += "&description=" + Uri.encode(fieldInfo.description);
        logString += "&variety=" + Uri.encode(fieldInfo.variety);
        logString += "&os=droid&v=3.8.9";

        logString += "&token=" + renrarenApp.token();

        assignJSONParametersFromRequest(logString, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST);
    }


    /**
     * Parses the device object of a last-reading response. Each nested section sits in its own
     * try, so a malformed section is skipped while later ones still run; a JSONException outside
     * those blocks stops parsing there and leaves dataIsAvailable unset. A null response or a null
     * device entry leaves the unit untouched.
     */
    public void assignLastReading(JSONObject info) {
        // if reading exists, get the info
        if (info != null && !info.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject infoGroup = info.getJSONObject(context.getString(R.string.kDevice));

                // Device-level fields come from the device object itself, before the reading
                // array, so they update even when the reading is missing.
                powerTypeText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevPower));

                serviceLevelText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevService));
                this.service = RenraRenApplication.serviceType.setType(serviceLevelText);
                carrierText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevCarrier));
                this.version = ParseTool.parseInt(infoGroup, context.getString(R.string.kVersion));
                this.dev3G = ParseTool.parseBoolean(infoGroup, context.getString(R.string.kDev3G));
                this.dev3GSoft = ParseTool.parseBoolean(infoGroup, context.getString(R.string.kDev3GSoft));

                JSONObject readingGroup = null;
                // isNull is true for both a missing and a JSON-null reading key, so units without
                // a reading skip straight to the config.
                if (!infoGroup.isNull(context.getString(R.string.kReading))) {
                    try {
                        // Only the first reading in the array is used; an empty array throws here
                        // and the catch skips the rest of the reading block, leaving readingGroup
                        // null so analog and digital values are skipped too.
                        readingGroup = infoGroup.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
                        badBattery = ParseTool.parseBoolean(readingGroup, context.getString(R.string.kBadBattery));
                        gpsfix = ParseTool.parseString(readingGroup, context.getString(R.string.kGPSFix));
                        // The reported offset is multiplied by 1000 before getTimeZoneFromOffset,
                        // so 3600 arrives as 3,600,000. The zone is set before the date below and
                        // before notes, commands and load control are parsed, since all of them
                        // use it.
                        this.timezone = getTimeZoneFromOffset(ParseTool.parseInt(readingGroup, context.getString(R.string.kTimezone)) * 1000);
                        if (!readingGroup.isNull(context.getString(R.string.kDate))) {
                            try {
                                // Reading dates use a two-digit year in the unit's zone; a parse
                                // failure is printed and leaves the previous lastReading.
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                                sdf.setTimeZone(this.timezone);
                                this.lastReading = (sdf.parse(readingGroup.getString(context.getString(R.string.kDate))));
                            } catch (JSONException jsonException) {
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Kept as text because it is only echoed back as the t parameter of later
                        // reading requests.
                        lastReadingUNIXTime = ParseTool.parseString(readingGroup, context.getString(R.string.kTime));
                        this.batt = ParseTool.parseDouble(readingGroup, context.getString(R.string.kBatt));
                        this.signal = ParseTool.parseInt(readingGroup, context.getString(R.string.kSignal));
                        // Values above 31 are replaced with 0, so a reported 99 is stored as 0.
                        if (this.signal > 31) {
                            this.signal = 0;
                        }
                        this.behind = ParseTool.parseBoolean(readingGroup, context.getString(R.string.kBehind));

                        // A missing power value keeps the previous status instead of resetting it.
                        if (!readingGroup.isNull(context.getString(R.string.kPower))) {
                            try {
                                power = RenraRenApplication.powerStatus.setStatus(readingGroup.getString(context.getString(R.string.kPower)));
                            } catch (JSONException e) {
                            }
                        }

                        // Replaced on every reading so finished commands drop out; an absent list
                        // leaves it empty.
                        activeCmds = new ArrayList<>();
                        if (!readingGroup.isNull(context.getString(R.string.kActiveCmds))) {
                            JSONArray activeInfo = readingGroup.getJSONArray(context.getString(R.string.kActiveCmds));
                            for (int i = 0; i < activeInfo.length(); i++) {
                                JSONObject current = activeInfo.getJSONObject(i);
                                Command cmd = new Command();
                                cmd.text = ParseTool.parseString(current, context.getString(R.string.kCommandPrefix));
                                // The title replacement runs before the empty check, so an entry
                                // whose command text is empty falls back to its name.
                                cmd.text = strReplace(cmd.text);
                                if (cmd.text.equals("")) {
                                    cmd.text = ParseTool.parseString(current, context.getString(R.string.kName));
                                }
                                cmd.identifier = ParseTool.parseInt(current, context.getString(R.string.kCommandId));
                                cmd.tblNum = ParseTool.parseInt(current, context.getString(R.string.kTblNumber));
                                activeCmds.add(cmd);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                // Runs before the analog and digital values further down so that the sensor arrays
                // exist with their types when values are matched by input number.
                if (!infoGroup.isNull(context.getString(R.string.kConfig))) {
                    try {
                        assignMainConfig(infoGroup.getJSONObject(context.getString(R.string.kConfig)));
                    } catch (JSONException e) {
                    }
                }

                // Reset first so a missing page setup reads as no dealer control.
                allowsDealerControl = false;
                JSONObject pageSetup = ParseTool.parseJSONObject(infoGroup, context.getString(R.string.kUnitPageSetup));
                if (pageSetup != null) {
                    allowsDealerControl = ParseTool.parseBoolean(pageSetup, context.getString(R.string.kDealerControl));
                }

                // Values need the sensors built by the config above; without a reading group no
                // values are touched.
                if (readingGroup != null) {
                    JSONObject analogValues = ParseTool.parseJSONObject(readingGroup, context.getString(R.string.kAnalogs));
                    if (analogValues != null) {
                        assignAnalogValues(analogValues);
                    }

                    JSONObject digitalValues = ParseTool.parseJSONObject(readingGroup, context.getString(R.string.kDigitals));
                    if (digitalValues != null) {
                        assignDigitalValues(digitalValues);
                    }
                }

                // Notes, field information and recent commands are each replaced as whole lists
                // when present and left as they were when absent.
                if (!infoGroup.isNull(context.getString(R.string.kNotes))) {
                    try {
                        assignNotes(infoGroup.getJSONArray(context.getString(R.string.kNotes)));
                    } catch (JSONException e) {
                    }
                }

                if (!infoGroup.isNull(context.getString(R.string.kFieldInfo))) {
                    try {
                        assignFieldInformation(infoGroup.getJSONArray(context.getString(R.string.kFieldInfo)));
                    } catch (JSONException e) {
                    }
                }

                if (!infoGroup.isNull(context.getString(R.string.kLastCmds))) {
                    try {
                        assignLastCmds(infoGroup.getJSONArray(context.getString(R.string.kLastCmds)));
                    } catch (JSONException e) {
                    }
                }

                // The ability tree is stored as is; later permission lookups walk it key by key.
                if (!infoGroup.isNull(context.getString(R.string.kCommandAbilities))) {
                    try {
                        assignPermissions(infoGroup.getJSONObject(context.getString(R.string.kCommandAbilities)));
                    } catch (JSONException e) {
                    }
                }


                // Both lists are reset before the card is read, so a reading without a device card
                // clears them.
                defaultItems = new JSONArray();
                selectedItems = new JSONArray();

                JSONObject deviceCard = ParseTool.parseJSONObject(infoGroup, context.getString(R.string.kDeviceCard));
                if (deviceCard != null) {
                    // A defaults list wins and leaves selectedItems empty; only when it is missing
                    // does the selected list fill both.
                    JSONArray toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kDefaultItems));
                    if (toAssign != null) {
                        defaultItems = toAssign;
                    } else {
                        toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kSelectedItems));
                        if (toAssign != null) {
                            defaultItems = toAssign;
                            selectedItems = toAssign;
                        }
                    }

                    // availableItems is cleared and refilled only inside this branch, so a reading
                    // without a card keeps the previous list.
                    availableItems = new JSONArray();
                    toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kAvailableItems));
                    if (toAssign != null) {
                        availableItems = toAssign;
                    }
                }

                // The load control block runs after the abilities above because assignLoadControl
                // checks cmdAbilities for the monitor flag.
                if (!infoGroup.isNull(context.getString(R.string.kLoadControlPrefix))) {
                    try {
                        assignLoadControl(infoGroup.getJSONObject(context.getString(R.string.kLoadControlPrefix)));
                    } catch (JSONException e) {

                    }
                }

                // device has been successfully updated
                dataIsAvailable = true;

                // Only owned units read the list; Gson with a TypeToken turns each element into a
                // DeviceSharedWithUser rather than a generic map.
                if (isOwned) {
                    if (!infoGroup.isNull(context.getString(R.string.kSharedWith))) {
                        JSONArray sharedWith = ParseTool.parseJSONArray(infoGroup,context.getString(R.string.kSharedWith));
                        Type type = new TypeToken<ArrayList<DeviceSharedWithUser>>(){}.getType();
                        this.sharedWith = new Gson().fromJson(sharedWith.toString(), type);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Reduces an MD device details response to a success flag and broadcasts it; nothing is stored
     * on the unit.
     */
    public void assignMDDeviceDetailsReading(JSONObject json) {
        boolean status;

        JSONObject errorDict = null;
        if (json != null && json.has(context.getString(R.string.kError))) {
            errorDict = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
        }

        int code = 0;

        // An error code wins when present and not null; otherwise a status other than "success"
        // sets -1; with neither, code stays 0 and counts as success. Example: {"status":"failed"}
        // gives -1 and good=false.
        if (errorDict != null && errorDict.has(context.getString(R.string.kCode)) && !errorDict.isNull(context.getString(R.string.kCode)))
            code = ParseTool.parseInt(errorDict, context.getString(R.string.kCode));
        else if (json != null && json.has("status") && !json.isNull("status")) {
            if (!ParseTool.parseString(json, "status").equals("success"))
                code = -1;
        }


        // commandIsOK treats only 0 as success.
        status = commandIsOK(code);

        /** Send local broadcast to notify listeners that the device details have been downloaded*/
        Intent intent = new Intent(context.getString(R.string.kMDDeviceDetailsDownloadedBroadcast));
        intent.putExtra("good", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Swaps every occurrence of the run table title for the program title, so command texts use
     * the program wording.
     */
    private String strReplace(String ss) {
        return ss.replace(context.getString(R.string.run_table_title), context.getString(R.string.program_title));
    }

    /**
     * Rebuilds the notes list; an entry that cannot be read is skipped, and a timestamp that fails
     * to parse leaves that note's time null.
     */
    public void assignNotes(JSONArray notes) {
        this.notes = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        // Timestamps are read in the unit's zone, so timezone must already be set from the
        // reading.
        sdf.setTimeZone(this.timezone);

        for (int i = 0; i < notes.length(); i++) {
            try {
                JSONObject currentGroup = notes.getJSONObject(i);
                Note note = new Note();
                note.text = ParseTool.parseString(currentGroup, context.getString(R.string.kBody));
                if (!currentGroup.isNull(context.getString(R.string.kTimestamp))) {
                    try {
                        note.time = sdf.parse(currentGroup.getString(context.getString(R.string.kTimestamp)));
                    } catch (JSONException | ParseException e) {
                    }
                }
                note.name = ParseTool.parseString(currentGroup, context.getString(R.string.kNoteby));
                note.identifier = ParseTool.parseInt(currentGroup, context.getString(R.string.kId));
                // finfo and pserv are read with literal keys rather than string resources.
                note.finfo = ParseTool.parseString(currentGroup, "finfo");
                note.pserv = ParseTool.parseString(currentGroup, "pserv");
                this.notes.add(note);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Rebuilds the field information list, keeping every value as the raw text the server sent;
     * unreadable entries are skipped.
     */
    public void assignFieldInformation(JSONArray fieldinformationinfo) {
        this.fieldinformation = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        sdf.setTimeZone(this.timezone);

        for (int i = 0; i < fieldinformationinfo.length(); i++) {
            try {
                JSONObject currentGroup = fieldinformationinfo.getJSONObject(i);
                FieldInformation fieldInfo = new FieldInformation();
                fieldInfo.fid = ParseTool.parseString(currentGroup, context.getString(R.string.kFid));
                fieldInfo.start_angle = ParseTool.parseString(currentGroup, context.getString(R.string.kCCStartAngle));
                fieldInfo.stop_angle = ParseTool.parseString(currentGroup, context.getString(R.string.kCCStopAngle));
                fieldInfo.begindate = ParseTool.parseString(currentGroup, context.getString(R.string.kBegindate));
                fieldInfo.middate = ParseTool.parseString(currentGroup, context.getString(R.string.kMiddate));
                fieldInfo.enddate = ParseTool.parseString(currentGroup, context.getString(R.string.kEnddate));
                fieldInfo.color = ParseTool.parseString(currentGroup, context.getString(R.string.kColor));
                fieldInfo.description = ParseTool.parseString(currentGroup, context.getString(R.string.kDescription));
                fieldInfo.variety = ParseTool.parseString(currentGroup, context.getString(R.string.kVariety));
                fieldinformation.add(fieldInfo);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Rebuilds the recent command list; the acknowledgement text maps to a status through
     * getCommandStatus and the time is parsed in the unit's zone.
     */
    public void assignLastCmds(JSONArray cmds) {
        this.fiveCmds = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        sdf.setTimeZone(this.timezone);

        for (int i = 0; i < cmds.length(); i++) {
            try {
                JSONObject currentGroup = cmds.getJSONObject(i);
                Command cmd = new Command();
                cmd.text = ParseTool.parseString(currentGroup, context.getString(R.string.kCommandPrefix));
                // The same program-title substitution used for active commands.
                cmd.text = strReplace(cmd.text);
                cmd.identifier = ParseTool.parseInt(currentGroup, context.getString(R.string.kCommandId));
                if (!currentGroup.isNull(context.getString(R.string.kTime))) {
                    try {
                        cmd.time = sdf.parse(currentGroup.getString(context.getString(R.string.kTime)));
                    } catch (JSONException | ParseException e) {
                    }
                }
                // "YES"/"Yes" becomes acknowledged, "NO"/"No" not acknowledged, and anything else,
                // including an empty value, pending.
                cmd.status = this.getCommandStatus(ParseTool.parseString(currentGroup, context.getString(R.string.kAck)));
                cmd.name = ParseTool.parseString(currentGroup, context.getString(R.string.kSender));
                this.fiveCmds.add(cmd);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reads load control state, scheduled events and overrides. Events and overrides need a start
     * time that parses; items that lack one are dropped, so both lists only hold dated entries.
     */
    public void assignLoadControl(JSONObject loadControl) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        sdf.setTimeZone(this.timezone);

        // Depends on cmdAbilities, so it reflects the abilities stored before this call.
        this.loadControlMonitorEnabled = hasCommandForKey(context.getString(R.string.kLoadControlCmdAbility), null);

        this.pendingLoadControl = ParseTool.parseBoolean(loadControl, context.getString(R.string.kPendingLoadControl));
        this.underLoadControl = ParseTool.parseBoolean(loadControl, context.getString(R.string.kUnderLoadControl));
        this.pendingOverride = ParseTool.parseBoolean(loadControl, context.getString(R.string.kPendingOverride));
        this.underOverride = ParseTool.parseBoolean(loadControl, context.getString(R.string.kInOverride));

        //Load control scheduled events
        this.loadControlArray = new ArrayList<>();
        if (!loadControl.isNull(context.getString(R.string.kLoadControl))) {
            try {
                JSONArray items = loadControl.getJSONArray(context.getString(R.string.kLoadControl));

                for (int i = 0; i < items.length(); i++) {
                    // Each item is cast straight to JSONObject; an element of another type throws
                    // ClassCastException, which these catch blocks do not handle.
                    JSONObject currentItem = (JSONObject) items.get(i);

                    if (!currentItem.isNull(context.getString(R.string.kStartTime))) {
                        LoadControlEvent item = new LoadControlEvent();
                        try {
                            item.startDate = sdf.parse(currentItem.getString(context.getString(R.string.kStartTime)));
                        } catch (ParseException | JSONException p) {
                        }

                        // A stop time is optional; without it stopDate stays null.
                        if (!currentItem.isNull(context.getString(R.string.kStopTime))) {
                            try {
                                item.stopDate = sdf.parse(currentItem.getString(context.getString(R.string.kStopTime)));
                            } catch (ParseException | JSONException p) {
                            }
                        }

                        item.name = ParseTool.parseString(currentItem, context.getString(R.string.kPowerCompanyName));
                        item.allowsOverride = ParseTool.parseBoolean(currentItem, context.getString(R.string.kOverrideAllowed));

                        // An item whose start time fails to parse is skipped even though its other
                        // fields were read.
                        if (item.startDate != null) {
                            this.loadControlArray.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        this.overrideArray = new ArrayList<>();
        if (!loadControl.isNull(context.getString(R.string.kLoadControlOverride))) {
            try {
                JSONArray items = loadControl.getJSONArray(context.getString(R.string.kLoadControlOverride));

                for (int i = 0; i < items.length(); i++) {
                    JSONObject currentItem = (JSONObject) items.get(i);

                    if (!currentItem.isNull(context.getString(R.string.kOverrideStartTime))) {
                        LoadControlOverride item = new LoadControlOverride();
                        item.identifier = ParseTool.parseInt(currentItem, context.getString(R.string.kOverrideID));

                        try {
                            item.startDate = sdf.parse(currentItem.getString(context.getString(R.string.kOverrideStartTime)));
                        } catch (ParseException | JSONException p) {
                        }

                        if (!currentItem.isNull(context.getString(R.string.kOverrideStopTime))) {
                            try {
                                item.stopDate = sdf.parse(currentItem.getString(context.getString(R.string.kOverrideStopTime)));
                            } catch (ParseException | JSONException p) {
                            }
                        }

                        item.username = ParseTool.parseString(currentItem, context.getString(R.string.kOverrideUserID));
                        // The event text maps to an override type through the enum's own lookup.
                        item.overrideType = RenraRenApplication.loadControlOverrideType.assignLoadControlOverrideType(ParseTool.parseString(currentItem, context.getString(R.string.kOverrideEvent)));
                        item.removable = ParseTool.parseBoolean(currentItem, context.getString(R.string.kOverrideDelete));

                        if (item.startDate != null) {
                            this.overrideArray.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        this.loadControlRestartEnabled = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlAutoRestart));
        // The restart-after flag is stored on the FieldCommander subclass only when the type check
        // says the unit is one, so the cast matches the type.
        if (this.isFieldCommander())
            ((FieldCommander) this).loadControlWFPFlag = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlRestartWFP));
        this.ignoreTimedCommands = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlIgnoreTimedCmds));
        this.loadControlAutoStop = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlAutoStop));
    }


    /**
     * Builds the analog and digital sensor arrays and reads the unit position from a main config
     * object. Sensor arrays are rebuilt from scratch, so a config must arrive before readings can
     * store values into them.
     */
    public void assignMainConfig(JSONObject mc) {

    	JSONObject anOb = ParseTool.parseJSONObject(mc, context.getString(R.string.kAnalogs));
    	if (anOb != null) {

    		// WeatherTrac units carry the analog count on the main config; copy it into the analogs object
    		if (this.isWeatherTrac() && mc.has(context.getString(R.string.kNumAnalogs))) {
    			// This local shadows the field of the same name; the count reaches the field only
    			// when assignAnalogSensors reads it back from anOb.
    			int numAnalogInputs = ParseTool.parseInt(mc, context.getString(R.string.kNumAnalogs));
    			try {
					anOb.put(context.getString(R.string.kNumAnalogs), numAnalogInputs);
				} catch(JSONException ignored) {}
    		}

    		// assignAnalogSensors takes the larger of the current and configured counts, so the
    		// array never shrinks below the type's fixed size.
    		assignAnalogSensors(anOb);
    	} else {
    		// Without an analogs object every input gets a default sensor numbered from 1, with no
    		// configured type.
    		analogSensors = new AnalogSensor[this.getNumAnalogInputs()];
    		for (int i=0; i<this.getNumAnalogInputs(); i++) {
    			AnalogSensor as = new AnalogSensor(this.context, i+1);
    			analogSensors[i] = as;
    		}
    	}

    	JSONObject dOb = ParseTool.parseJSONObject(mc, context.getString(R.string.kDigitals));
    	if (dOb != null) {

    		// WeatherTrac units carry the digital count on the main config; copy it into the digitals object
    		if (this.isWeatherTrac() && mc.has(context.getString(R.string.kNumDigitals))) {
    			int numDigitalInputs = ParseTool.parseInt(mc, context.getString(R.string.kNumDigitals));
    			try {
					dOb.put(context.getString(R.string.kNumDigitals), numDigitalInputs);
				} catch (JSONException ignored) {}
    		}

    		assignDigitalSensors(dOb);
    	} else {
    		// Same fallback for digital inputs: one default sensor per input, numbered from 1.
    		digitalSensors = new DigitalSensor[this.getNumDigitalInputs()];
    		for (int i=0; i<this.getNumDigitalInputs(); i++) {

    			DigitalSensor d = new DigitalSensor(context, i+1);
    			digitalSensors[i] = d;
    		}
    	}

    	// Most units report their position under the center key; the two types tested here use the
    	// location key with the same latitude and longitude names.
    	String centerKey = context.getString(R.string.kCenter);
		if (this.isAquaTrac() || this.isValleyPumpController()) {
			centerKey = context.getString(R.string.kLocation);
		}

    	// A missing or null position keeps the previous coordinates.
    	if (!mc.isNull(centerKey)) {
	    	try {
				JSONObject cho = mc.getJSONObject(centerKey);
				this.latitude = ParseTool.parseDouble(cho, context.getString(R.string.kCenterLat));
				this.longitude = ParseTool.parseDouble(cho, context.getString(R.string.kCenterLng));
			} catch (JSONException ignored) {}
    	}

    	// The flags are cleared and recomputed each time so a sensor that changed type no longer
    	// counts.
    	this.isPkAnalog1 = false;
    	this.isPkAnalog2 = false;
    	// The loop runs to the numAnalogInputs field and only inputs 1 and 2 set a flag.
    	for (int i=0; i<this.numAnalogInputs; i++) {
    		AnalogSensor as = this.analogSensors[i];
    		if (as != null && as.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC) {
    			if (as.inputNum == 1) {
    				this.isPkAnalog1 = true;
    			} else if (as.inputNum == 2) {
    				this.isPkAnalog2 = true;
    			}
    		}
    	}
    }

    /**
     * Rebuilds analogSensors from the analogs object, keyed "1", "2" and so on. Each configured
     * input gets its type from the graph selection code and type-specific options; inputs without
     * an entry keep the defaults their constructor gives.
     */
    public void assignAnalogSensors(JSONObject anOb) {
    	if (anOb.has(context.getString(R.string.kNumAnalogs))) {
    		int num = ParseTool.parseInt(anOb, context.getString(R.string.kNumAnalogs));
    		// The count only grows: a type fixed at 4 inputs with a config saying 2 keeps 4, while
    		// a count of 6 raises it to 6. Without the key the existing field value is used as is.
    		numAnalogInputs = Math.max(this.getNumAnalogInputs(), num);
    	}

    	// The array is rebuilt, so values from the previous reading are dropped until
    	// assignAnalogValues runs again.
    	analogSensors = new AnalogSensor[numAnalogInputs];
    	for (int i=0; i<numAnalogInputs; i++) {
    		int inputNum = i + 1;

    		AnalogSensor as = new AnalogSensor(this.context, inputNum);
    		// The preferred system is taken from the shared preference when the sensor is built
    		// and does not follow later changes by itself.
    		as.preferredMeasurementType = this.shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

    		JSONObject asOb = ParseTool.parseJSONObject(anOb, String.valueOf(inputNum));
    		if (asOb != null) {
    			// The type code is an int autoboxed to Integer, as assignAnalogSensorType
    			// requires.
    			as.type = assignAnalogSensorType(
    			ParseTool.parseInt(asOb, context.getString(R.string.kGraphSelection)));

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR ||
    				as.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D ||
    				as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
    				// Only SerialUnit instances record the tank flag and orientation; other units
    				// still parse the sensor but skip the tank data.
    				if (this instanceof SerialUnit) {
    					SerialUnit tankUnit = (SerialUnit) this;
    					tankUnit.tankFlag = true;

    					JSONObject tankDataObject = ParseTool.parseJSONObject(asOb, context.getString(R.string.kTank));
    					if (tankDataObject != null) {
    						// Orientation falls back to 0 when the tank type is absent.
    						tankUnit.tankOrientation = ParseTool.parseInt(tankDataObject, context.getString(R.string.kTankType), 0);

    						as.tank.specificGravity = ParseTool.parseDouble(tankDataObject, context.getString(R.string.kSpecificGravity));

    						as.tank.tankDiameter = ParseTool.parseString(tankDataObject, context.getString(R.string.kTankDiameter));
    						// The diameter is kept as text and also split: index 0 of the split is
    						// truncated into feet and index 1 times 12 into inches, so parts of 10
    						// and 0.5 give 10 ft 6 in. Sensor distance and tank height below are
    						// split the same way.
    						String dia = String.valueOf(as.parseDouble(ParseTool.parseString(tankDataObject, context.getString(R.string.kTankDiameter))));
    						as.tank.tankDiameterFt = (int) as.divideIntegerAndDecimalParts(dia)[0];
    						as.tank.tankDiameterIn = (int) ((as.divideIntegerAndDecimalParts(dia)[1] * 12));

    						as.tank.sensorDistance = ParseTool.parseString(tankDataObject, context.getString(R.string.kSensorDistance));
    						String sen = String.valueOf(as.parseDouble(ParseTool.parseString(tankDataObject, context.getString(R.string.kSensorDistance))));
    						as.tank.sensorDistanceFt = (int) as.divideIntegerAndDecimalParts(sen)[0];
    						as.tank.sensorDistanceIn = (int) ((as.divideIntegerAndDecimalParts(sen)[1] * 12));

    						as.tank.tankHeight = ParseTool.parseString(tankDataObject, context.getString(R.string.kTankHeight));
    						String h = String.valueOf(as.parseDouble(ParseTool.parseString(tankDataObject, context.getString(R.string.kTankHeight))));
    						as.tank.tankHeightFt = (int) as.divideIntegerAndDecimalParts(h)[0];
    						as.tank.tankHeightIn = (int) ((as.divideIntegerAndDecimalParts(h)[1] * 12));

    						as.tank.tankCapacity = ParseTool.parseString(tankDataObject, context.getString(R.string.kTankCapacity));

    						as.tank.lvUnit = ParseTool.parseInt(tankDataObject, context.getString(R.string.kLvUnit));

    						int uomType = ParseTool.parseInt(tankDataObject, context.getString(R.string.kTankUOM));
    						// Codes above 2 pick a metric capacity unit and codes 0 to 2 an
    						// English one; the two fields are set independently, so only one of
    						// them changes per call.
    						if(uomType > 2) {
    							as.tank.tankUOMMetricUnit_2 = RenraRenApplication.tankUOMMetricUnit.assignTankUOMMetricUnit(uomType);
    						} else if(uomType <= 2) {
    							as.tank.tankUOMEnglishUnit_2 = RenraRenApplication.tankUOMEnglishUnit.assignTankUOMEnglishUnit(uomType);
    						}
    						 
    					}
    				}
    			}

    			if ((as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA) ||
    				(as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)) {

    				//read the saved value
    				int lv = ParseTool.parseInt(asOb, context.getString(R.string.kLVUnit));

    				// The LV unit is stored for both 4–20 mA types; only a value of 1 on a
    				// SerialUnit marks it as a tank below.
    				as.optionalValuesDictionary.put(context.getString(R.string.kLVUnit), lv);

    				if ((lv == 1) && (this instanceof SerialUnit)) {
    					SerialUnit tankUnit = (SerialUnit) this;
    					tankUnit.tankFlag = true;

    					JSONObject tankData = ParseTool.parseJSONObject(asOb, context.getString(R.string.kTank));
    					if (tankData != null) {
    						tankUnit.tankOrientation = ParseTool.parseInt(tankData, context.getString(R.string.kTankType), 0);
    					}

    					// Layout read back by assignAnalogValues: [0] LV unit, [1] scaled minimum,
    					// [2] scaled maximum, [3] SI units filled in later from each reading.
    					as.optionalValues = new Object[4];
    					as.optionalValues[0] = lv;

    					double scaleMin = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMin));
    					double scaleMax = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMax));

    					as.optionalValues[1] = scaleMin;
    					as.optionalValues[2] = scaleMax;
    				}
    			}

    			// Voltage and scaled ranges plus SI units apply to the scaled input and both 4–20
    			// mA types.
    			if (
    				(as.type == RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT)
    				||
    				(as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
    				||
    				(as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
    				) {
    				double voltage_min = ParseTool.parseDouble(asOb, context.getString(R.string.kVoltsMin));
    				double voltage_max = ParseTool.parseDouble(asOb, context.getString(R.string.kVoltsMax));

    				as.optionalValuesDictionary.put(context.getString(R.string.kVoltsMin), voltage_min);
    				as.optionalValuesDictionary.put(context.getString(R.string.kVoltsMax), voltage_max);

    				double scale_min = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMin));
    				double scale_max = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMax));

    				as.optionalValuesDictionary.put(context.getString(R.string.kScaledMin), scale_min);
    				as.optionalValuesDictionary.put(context.getString(R.string.kScaledMax), scale_max);

    				String units = ParseTool.parseString(asOb, context.getString(R.string.kSIUnits));

    				as.optionalValuesDictionary.put(context.getString(R.string.kSIUnits), units);
    			}

    			// Barometric sensors keep a units code and an offset.
    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
    				int units = ParseTool.parseInt(asOb, context.getString(R.string.kUnits));
    				as.optionalValuesDictionary.put(context.getString(R.string.kUnits), units);
    				int offset = ParseTool.parseInt(asOb, context.getString(R.string.kOffset));
    				as.optionalValuesDictionary.put(context.getString(R.string.kOffset), offset);
    			}

    			if ((as.type == RenraRenApplication.analogSensorType.ANALOG_CT_AMPS) ||
    				(as.type == RenraRenApplication.analogSensorType.ANALOG_UV_SENSOR)) {
    				int opt = ParseTool.parseInt(asOb, context.getString(R.string.kOpt));
    				as.optionalValuesDictionary.put(context.getString(R.string.kOpt), opt);
    			}
    			// Display selection, soil depth and range are stored for every configured sensor,
    			// whatever its type.
    			int dissel = ParseTool.parseInt(asOb, context.getString(R.string.kDissel));
    			as.optionalValuesDictionary.put(context.getString(R.string.kDissel), dissel);

    			double soilDepth = ParseTool.parseDouble(asOb, context.getString(R.string.kSoilDepth));
    			as.optionalValuesDictionary.put(context.getString(R.string.kSoilDepth), soilDepth);

    			double range = ParseTool.parseDouble(asOb, context.getString(R.string.kRange));
    			as.optionalValuesDictionary.put(context.getString(R.string.kRange), range);

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {
    				int model = ParseTool.parseInt(asOb, context.getString(R.string.kModel));
    				as.optionalValuesDictionary.put(context.getString(R.string.kModel), model);

    				String calib = ParseTool.parseString(asOb, context.getString(R.string.kCalib));
    				as.optionalValuesDictionary.put(context.getString(R.string.kCalib), calib);
    			}

    			// The growing-degree-day start is stored as a Date built from month and day only;
    			// parsing "MM/dd" yields a date in 1970, so only its month and day are meaningful.
    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR) {
    				String gddsd = ParseTool.parseString(asOb, context.getString(R.string.kGddsd));
    				String gddsm = ParseTool.parseString(asOb, context.getString(R.string.kGddsm));
    				String dateStr = gddsm + "/" + gddsd;

    				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
    				formatter.setTimeZone(timezone);
    				Date date = null;
    				try {
    					date = formatter.parse(dateStr);
    				}
    				catch (ParseException ex){
    					//fall back to the 1st day of the current year
    					Calendar cal = Calendar.getInstance();
    					// The fallback is midnight on the first day of the current year in the
    					// device's default zone.
    					cal.set(Calendar.DAY_OF_YEAR, 1);
    					cal.set(Calendar.HOUR_OF_DAY, 0);
    					cal.set(Calendar.MINUTE, 0);
    					cal.set(Calendar.SECOND, 0);
    					cal.set(Calendar.MILLISECOND, 0);
    					date = cal.getTime();
    				}

    				as.optionalValuesDictionary.put(context.getString(R.string.kGddsd), date);
    			}

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC) {
    				// Each value is kept as text, with the literal shown here when the key is
    				// missing.
    				String pMin = ParseTool.parseString(asOb, context.getString(R.string.kPhysicalRangeMin), "3.875");
    				as.optionalValuesDictionary.put(context.getString(R.string.kPhysicalRangeMin), pMin);
    				String pMax = ParseTool.parseString(asOb, context.getString(R.string.kPhysicalRangeMax), "39.00");
    				as.optionalValuesDictionary.put(context.getString(R.string.kPhysicalRangeMax), pMax);
    				String z = ParseTool.parseString(asOb, context.getString(R.string.kInvertedZeroLine), "24.375");
    				as.optionalValuesDictionary.put(context.getString(R.string.kInvertedZeroLine), z);
    				String gMin = ParseTool.parseString(asOb, context.getString(R.string.kGraphRangeMin), "-10.00");
    				as.optionalValuesDictionary.put(context.getString(R.string.kGraphRangeMin), gMin);
    				String gMax = ParseTool.parseString(asOb, context.getString(R.string.kGraphRangeMax), "+10.00");
    				as.optionalValuesDictionary.put(context.getString(R.string.kGraphRangeMax), gMax);

    			}

    			String aliasMetric = ParseTool.parseString(asOb, context.getString(R.string.kAlias));

    			// An empty alias becomes the localized analog title plus the input number, such as
    			// "<analog title> 3".
    			if (aliasMetric == null || aliasMetric.equals("")) {
    				as.alias = context.getResources().getString(R.string.analog_title) + " " + inputNum;
    			} else {
    				as.alias = aliasMetric;
    			}

    			as.lowTrigger = ParseTool.parseDouble(asOb, context.getString(R.string.kLowTrigger));
    			as.highTrigger = ParseTool.parseDouble(asOb, context.getString(R.string.kHighTrigger));

    			// Weight is read only for the wire sensor variant the sensor itself reports.
    			if (as.isWaterMarkWireSensor()) {
    				as.weight = ParseTool.parseInt(asOb, context.getString(R.string.kWeight));
    			}

    		}
    		// Stored whether or not the config described this input, so every slot of the array is
    		// non-null.
    		analogSensors[i] = as;
    	}
	}

	/**
	 * Rebuilds digitalSensors from the digitals object the same way as the analog builder; a flow
	 * meter input gets a FlowMeter object, and every slot gets the current unit preference.
	 */
	public void assignDigitalSensors(JSONObject dOb) {
    	if (dOb.has(context.getString(R.string.kNumDigitals))) {
    		int num = ParseTool.parseInt(dOb, context.getString(R.string.kNumDigitals));
    		// Same rule as the analog count: the larger of the current and configured counts.
    		numDigitalInputs = Math.max(this.getNumDigitalInputs(), num);
    	}

    	digitalSensors = new DigitalSensor[numDigitalInputs];
    	for (int i=0; i<numDigitalInputs; i++) {
    		int inputNum = i + 1;

    		DigitalSensor d = new DigitalSensor(this.context, inputNum);

    		JSONObject dsOb = ParseTool.parseJSONObject(dOb, String.valueOf(inputNum));
    		if (dsOb != null) {
    			int selection = ParseTool.parseInt(dsOb, context.getString(R.string.kGraphSelection));
    			RenraRenApplication.digitalSensorType ds = assignDigitalSensorType(selection);
    			// The plain sensor built above is replaced before its type is set, so the
    			// FlowMeter receives the alias and options below.
    			if (ds == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
    				d = new FlowMeter(this.context, inputNum);
    			}
    			d.setType(ds);

    			String aliasMetric = ParseTool.parseString(dsOb, context.getString(R.string.kAlias));

    			if (aliasMetric == null || aliasMetric.equals("")) {
    				d.alias = context.getResources().getString(R.string.digital_title) + " " + inputNum;
    			} else {
    				d.alias = aliasMetric;
    			}

    			// flow meters keep these values in a nested flow object; the pulse count flag stays on the sensor object
    			Object[] options = new Object[6];

    			// Flow meters keep these values in a nested flow object; the layout of options is
    			// [inner diameter, K factor, count pulses, pdi, hid, opt3].
    			if (d.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
    				JSONObject flow = ParseTool.parseJSONObject(dsOb, context.getString(R.string.kFlow));

    				int innerDiameter = ParseTool.parseInt(flow, context.getString(R.string.kInnerd));
    				double dri = ParseTool.parseDouble(flow, context.getString(R.string.kKFactor));
    				boolean count = ParseTool.parseBoolean(dsOb, context.getString(R.string.kCountPulses));
    				double pdi = ParseTool.parseDouble(flow, context.getString(R.string.kPdi));
    				double hid = ParseTool.parseDouble(flow, context.getString(R.string.kHid));
    				int opt = ParseTool.parseInt(flow, context.getString(R.string.kOpt3));

    				options[0] = innerDiameter;
    				options[1] = dri;
    				options[2] = count;
    				options[3] = pdi;
    				options[4] = hid;
    				options[5] = opt;
    			} else {
    				int innerDiameter = ParseTool.parseInt(dsOb, context.getString(R.string.kInnerd));
    				double dri = ParseTool.parseDouble(dsOb, context.getString(R.string.kKFactor));
    				boolean count = ParseTool.parseBoolean(dsOb, context.getString(R.string.kCountPulses));
    				double pdi = ParseTool.parseDouble(dsOb, context.getString(R.string.kPdi));
    				double hid = ParseTool.parseDouble(dsOb, context.getString(R.string.kHid));
    				int opt = ParseTool.parseInt(dsOb, context.getString(R.string.kOpt3));

    				options[0] = innerDiameter;
    				options[1] = dri;
    				options[2] = count;
    				options[3] = pdi;
    				options[4] = hid;
    				options[5] = opt;
    			}

    			// Sensor-specific values are read from the raw object first, then the six common
    			// options are applied.
    			d.assignOptionalValuesForSensor(dsOb, timezone);
    			d.assignOptionalValues(options);
    		}
    		// Set after the branch so unconfigured inputs also get the current preference.
    		d.preferredMeasurementType = this.shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
    		digitalSensors[i] = d;
    	}
	}


    /**
     * Stores the current analog readings into the sensors built by the main config. Each key is an
     * input number; the sensor's configured type decides which values are read and how
     * currentValues is laid out. Missing, null and "N/A" values are stored as -99999.0, which
     * display code treats as no reading.
     */
    public void assignAnalogValues(JSONObject statusJSON)
    {
        Iterator<String> iterator = statusJSON.keys();
        // The tank flag is cleared first and set again below only if a tank sensor appears in this
        // reading.
        if(this instanceof SerialUnit) {
            ((SerialUnit)this).tankFlag = false;
        }
        while(iterator.hasNext())
        {
            int input = 0;
            String stringInput = iterator.next();
            try {
                // A key that is not a number leaves input 0; sensors are numbered from 1, so the
                // lookup below finds nothing and the key is ignored.
                input = Integer.parseInt(stringInput);
            } catch (NumberFormatException e) {

            }
            AnalogSensor analogSensor = this.getAnalogSensorForInput(input);
            if(analogSensor != null)
            {
                JSONObject analogJSON = ParseTool.parseJSONObject(statusJSON, stringInput);
                if(analogJSON != null)
                {
                    if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D || analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                    {
                        // This sets the flag for this unit that indicates that it has at least one tank.
                        if(this instanceof SerialUnit)
                            ((SerialUnit)this).tankFlag = true;
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {

                            // Slot counts: 3 for tank monitors and R3D sensors, 5 for 4–20 mA
                            // tanks, and with tank support 6 for 4–20 mA tanks and 4 for tank
                            // monitors, leaving room for total capacity.
                            int array_size = 3;
                            if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                                array_size = 5;
                            if(this.hasTankTracSupport()) {
                                if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                                    array_size = 6;
                                } else if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR) {
                                    array_size = 4;
                                }
                            }
                            analogSensor.currentValues = new double[array_size];
                            // Tank values start after the milliamp and scaled input values of a 4-20 mA tank.
                            int valueIndex = 0;
                            // A 4–20 mA tank puts milliamps and scaled input in slots 0 and 1, so
                            // the tank values start at slot 2.
                            if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                                double milliAmp = ParseTool.parseDouble(sensorValue, context.getString(R.string.kMilliamps));
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kMilliamps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kMilliamps))) {
                                    milliAmp = -99999.0;
                                }
                                double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                    scaledInput = -99999.0;
                                }
                                String SIUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;

                                valueIndex = 2;
                                // When the sensor was configured as a tank (optionalValues of
                                // length 4), only slot 3 receives the units so the scale range
                                // stays; otherwise the options are replaced by the units alone.
                                if (analogSensor.isTankMonitor()) {
                                    if (analogSensor.optionalValues != null && analogSensor.optionalValues.length > 3)
                                        analogSensor.optionalValues[3] = SIUnits;
                                } else {
                                    analogSensor.optionalValues = new Object[1];
                                    analogSensor.optionalValues[0] = SIUnits;
                                }
                            }
                            // Gallons may arrive under either of two keys; the second is tried
                            // only when the first is "N/A" or null.
                            double gallons = ParseTool.parseDouble(sensorValue, context.getString(R.string.kGal));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kGal)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kGal))) {
                                gallons = ParseTool.parseDouble(sensorValue, context.getString(R.string.kGallon));
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kGallon)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kGallon))) {
                                    gallons = -99999.0;
                                }
                            }

                            double percentCmdAb = ParseTool.parseDouble(sensorValue, context.getString(R.string.kPercentCmdAbility));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kPercentCmdAbility)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kPercentCmdAbility))) {
                                percentCmdAb = -99999.0;
                            }

                            double liquidHeight = ParseTool.parseDouble(sensorValue, context.getString(R.string.kLiquidHeight));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kLiquidHeight)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kLiquidHeight))) {
                                liquidHeight = -99999.0;
                            }

                            double fullCapacity = ParseTool.parseDouble(sensorValue, context.getString(R.string.kTotalCapacity));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kTotalCapacity)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kTotalCapacity))) {
                                fullCapacity = -99999.0;
                            }

                            // Resulting layout: tank monitor [gallons, percent, height,
                            // capacity?]; 4–20 mA tank [mA, scaled, gallons, percent, height,
                            // capacity?].
                            analogSensor.currentValues[valueIndex] = gallons;
                            analogSensor.currentValues[valueIndex + 1] = percentCmdAb;
                            analogSensor.currentValues[valueIndex + 2] = liquidHeight;
                            // Capacity is written only when both the unit and the sensor support
                            // it, matching the larger array sizes above.
                            if (this.hasTankTracSupport() && analogSensor.isTankSensor()) {
                                analogSensor.currentValues[valueIndex + 3] = fullCapacity;
                            }

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_CT_AMPS)
                    {
                        // CT amps sensors store [battery voltage, amps].
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if(sensorValue != null)
                        {
                            double batteryVoltage = ParseTool.parseDouble(sensorValue, context.getString(R.string.kBatteryVoltage));
                            if(ParseTool.parseString(sensorValue, context.getString(R.string.kBatteryVoltage)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kBatteryVoltage)))
                            {
                                batteryVoltage = -99999.0;
                            }

                            double amps = ParseTool.parseDouble(sensorValue, context.getString(R.string.kAmps));
                            if(ParseTool.parseString(sensorValue, context.getString(R.string.kAmps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kAmps)))
                            {
                                amps = -99999.0;
                            }

                            analogSensor.currentValues = new double[2];
                            analogSensor.currentValues[0] = batteryVoltage;
                            analogSensor.currentValues[1] = amps;
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT)
                    {
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {
                            double batteryVoltage = ParseTool.parseDouble(sensorValue, context.getString(R.string.kBatteryVoltage));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kBatteryVoltage)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kBatteryVoltage))) {
                                batteryVoltage = -99999.0;
                            }

                            double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                scaledInput = -99999.0;
                            }

                            String siUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                            // Three slots are allocated but only two are written, so slot 2 stays
                            // 0.0.
                            analogSensor.currentValues = new double[3];
                            analogSensor.currentValues[0] = batteryVoltage;
                            analogSensor.currentValues[1] = scaledInput;

                            analogSensor.optionalValues = new Object[1];
                            analogSensor.optionalValues[0] = siUnits;
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
                    {
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {
                            double milliAmp = ParseTool.parseDouble(sensorValue, context.getString(R.string.kMilliamps));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kMilliamps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kMilliamps))) {
                                milliAmp = -99999.0;
                            }

                            double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                scaledInput = -99999.0;
                            }

                            String siUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                            // A 4–20 mA input configured as a tank stores a fill percentage
                            // computed from the scale range saved by assignAnalogSensors.
                            if(analogSensor.isTankMonitor())
                            {
                                // This sets the flag for this unit that indicates that it has at least one tank.
                                if(this instanceof SerialUnit)
                                    ((SerialUnit)this).tankFlag = true;
                                analogSensor.currentValues = new double[3];
                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;
                                double displayPercentage = 0.0;
                                // The percentage needs the scale range in options [1] and [2] and
                                // a real scaled value; otherwise slot 2 gets the no-reading value.
                                if(analogSensor.optionalValues != null && analogSensor.optionalValues.length > 2 && scaledInput != -99999.0)
                                {
                                    double lowerRange = (double) analogSensor.optionalValues[1];
                                    double upperRange = (double) analogSensor.optionalValues[2];
                                    // The scaled value is clamped into the range before scaling:
                                    // with range 0 to 50, a value of 25 gives 50 % and a value of
                                    // 60 is clamped to 50 and gives 100 %.
                                    double minValue = Math.min(upperRange, Math.max(lowerRange, scaledInput));
                                    displayPercentage = ((minValue - lowerRange) * 100.0) / (upperRange - lowerRange);
                                    analogSensor.currentValues[2] = displayPercentage;
                                }
                                else
                                {
                                    analogSensor.currentValues[2] = -99999.0;
                                }
                                if(analogSensor.optionalValues != null && analogSensor.optionalValues.length > 3)
                                    analogSensor.optionalValues[3] = siUnits;
                            }
                            else
                            {
                                analogSensor.currentValues = new double[2];
                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;

                                analogSensor.optionalValues = new Object[1];
                                analogSensor.optionalValues[0] = siUnits;
                            }
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
                    {
                        // Barometric readings come as values and units arrays; only their first
                        // entries are used, and an empty array throws, leaving the units unset.
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            analogSensor.currentValues = new double[1];
                            if (values != null && values.get(0) != null) {
                                Double barometricPressure = ((Number) values.get(0)).doubleValue();
                                analogSensor.currentValues[0] = barometricPressure;
                            } else {
                                analogSensor.currentValues[0] = -99999.0;
                            }
                            analogSensor.optionalValues = new Object[1];
                            JSONArray jsonArray = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kUnits));
                            String tempUnits = "N/A";
                            if (jsonArray != null && jsonArray.get(0) != null) {
                                tempUnits = (String) jsonArray.get(0);
                            }
                            analogSensor.optionalValues[0] = tempUnits;

                        } catch (JSONException je) {

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR)
                    {
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            // A thermistor with four values stores [amperage, voltage, resistance,
                            // temperature]; fewer values fall back to the single sensor value in
                            // slot 0.
                            if(values != null && values.length() > 3) {
                                analogSensor.currentValues = new double[4];
                                if (values != null && !values.isNull(0)) {
                                    Double amperage = ((Number) values.get(0)).doubleValue();
                                    analogSensor.currentValues[0] = amperage;
                                } else {
                                    analogSensor.currentValues[0] = -99999.0;
                                }

                                if (values != null && !values.isNull(1)) {
                                    Double voltage = ((Number) values.get(1)).doubleValue();
                                    analogSensor.currentValues[1] = voltage;
                                } else {
                                    analogSensor.currentValues[1] = -99999.0;
                                }

                                if (values != null && !values.isNull(2)) {
                                    // Resistance and temperature arrive as strings, so they are
                                    // parsed rather than cast to Number.
                                    Double resistance = Double.parseDouble((String) values.get(2));
                                    analogSensor.currentValues[2] = resistance;
                                } else {
                                    analogSensor.currentValues[2] = -99999.0;
                                }

                                if (values != null && !values.isNull(3)) {
                                    Double temperature = Double.parseDouble((String) values.get(3));
                                    analogSensor.currentValues[3] = temperature;
                                } else {
                                    analogSensor.currentValues[3] = -99999.0;
                                }
                            }
                            else
                            {
                                // This fallback writes into the existing currentValues array
                                // instead of allocating one.
                                analogSensor.currentValues[0] = ParseTool.parseDouble(analogJSON, context.getString(R.string.kSensorValue));
                                if (ParseTool.parseString(analogJSON, context.getString(R.string.kSensorValue)).equals("N/A") || analogJSON.isNull(context.getString(R.string.kSensorValue)) ) {
                                    analogSensor.currentValues[0] = -99999.0;
                                }
                            }
                        } catch (JSONException je)
                        {

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC)
                    {
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            analogSensor.currentValues = new double[1];
                            Number value = 0;
                            if (values != null && values.get(0) != null) {
                                // A first entry whose text contains "null" is stored as 0 rather
                                // than the no-reading value.
                                if (values.get(0).toString().contains("null")) {
                                    value = 0;
                                } else {
                                    value = (Number) values.get(0);
                                }

                                analogSensor.currentValues[0] = value.doubleValue();
                            } else {
                                analogSensor.currentValues[0] = -99999.0;
                            }
                            // Options layout for this type: [0] units text, [1] water color text.
                            analogSensor.optionalValues = new Object[2];
                            JSONArray jsonArray = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kUnits));
                            String tempUnits = "N/A";
                            if (jsonArray != null && jsonArray.get(0) != null) {
                                tempUnits = (String) jsonArray.get(0);
                            }
                            analogSensor.optionalValues[0] = tempUnits;

                            String waterColor = ParseTool.parseString(analogJSON, context.getString(R.string.kWaterColor));
                            analogSensor.optionalValues[1] = waterColor;
                        } catch (JSONException je) {

                        }
                    }
                    else
                    {
                        // Other types read a single value into slot 0 of the existing array.
                        analogSensor.currentValues[0] = ParseTool.parseDouble(analogJSON, context.getString(R.string.kSensorValue));
                        if (ParseTool.parseString(analogJSON, context.getString(R.string.kSensorValue)).equals("N/A") || analogJSON.isNull(context.getString(R.string.kSensorValue))) {
                            analogSensor.currentValues[0] = -99999.0;
                        }
                    }
                }
            }
        }

    }


	/**
	 * Stores current digital readings into the sensors built by the config, dispatching on each
	 * sensor's type. Missing and "N/A" values become -99999.0 as on the analog side.
	 */
	public void assignDigitalValues(JSONObject valuesJSON){
		//loop through values of this unit
		Iterator<?> keys = valuesJSON.keys();
	    while( keys.hasNext() ) {
	    	String key = (String)keys.next();
	    	int currentInput = 0;
	    	try{
	    		currentInput = Integer.parseInt(key); //key should always be a number representing the digital number you reference for value data, 0 or greater
	    	}catch (NumberFormatException ex){
	    	}
	    	// Keys that are not numbers end up as input 0, which no configured sensor carries.
	    	DigitalSensor digitalSensor = getDigitalSensorForInput(currentInput);
	    	if (digitalSensor!=null){
	    		//find this input in the array and find the object returned within that input
	    	    JSONObject currentJSONObject = ParseTool.parseJSONObject(valuesJSON,key);
	    	   if (currentJSONObject!=null){
	    	        
    		    	//handle Davis wind speed first
    		    	if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED){
    		    		//CMD handling for wind speed which returns 2 values 'Pcspeed' and 'Windgust'
    		    		JSONObject windSpeedJSONObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
    		    		// Wind speed stores [current speed, gust].
    		    		if (windSpeedJSONObject!=null){
    		    			double pcSpeed = ParseTool.parseDouble(windSpeedJSONObject,context.getString(R.string.kPCSpeed)); 
    		    			if (ParseTool.parseString(windSpeedJSONObject,context.getString(R.string.kPCSpeed)).equals("N/A") || (windSpeedJSONObject.isNull(context.getString(R.string.kPCSpeed)))){
    		    				pcSpeed = -99999.0;
    		    			}
    		    			double gustSpeed = ParseTool.parseDouble(windSpeedJSONObject,context.getString(R.string.kWindGust)); 
    		    			if (ParseTool.parseString(windSpeedJSONObject,context.getString(R.string.kWindGust)).equals("N/A") || (windSpeedJSONObject.isNull(context.getString(R.string.kWindGust)))){
    		    				gustSpeed = -99999.0;
    		    			}
    		    			digitalSensor.currentValues = new double[2];
    			    		digitalSensor.currentValues[0] = pcSpeed;
    			    		digitalSensor.currentValues[1] = gustSpeed;
    		    		}
    		    	}
    		    	else if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET){
    		    		//get the values array
    		    		JSONArray valuesArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kValues));
    		    		JSONArray labelsArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kLabels));
    		    		// The labelled format maps each label to a fixed slot: [0] 12 hr, [1] 24
    		    		// hr, [2] 7 day or week, [3] year to date, [4] ET or previous; slots
    		    		// without a label stay -99999.0.
    		    		if ((valuesArray != null) && (labelsArray != null)){ //no labels arrays signifies the older tipping bucket which always returns 12hr, day, week and year values        		    			
    		    			digitalSensor.currentValues = new double[5];
    			    		digitalSensor.currentValues[0] = -99999.0; //12hr reading
    			    		digitalSensor.currentValues[1] = -99999.0; //24hr reading
    			    		digitalSensor.currentValues[2] = -99999.0; //7 day reading
    			    		digitalSensor.currentValues[3] = -99999.0; //year reading
    			    		digitalSensor.currentValues[4] = -99999.0; //ET day reading
    		    			//we have some values
    			    		for (int labelName = 0; labelName < labelsArray.length(); labelName++){
    			    			try {
									String label = labelsArray.getString(labelName);
									
									// Labels are matched case-insensitively by substring in this
									// order, so a label "24 Hr Rain" fills slot 1 and "Prev Day
									// ET" fills slot 4; the ET test runs last, so earlier
									// categories win for labels that contain "et".
									if (label.toLowerCase().contains("12hr")||label.toLowerCase().contains("12 hr")){
										//first item
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[0] = value;
										}
									}
									else if (label.toLowerCase().contains("24hr")||label.toLowerCase().contains("24 hr")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[1] = value;
										}
									}
									else if (label.toLowerCase().contains("7day")||label.toLowerCase().contains("7 day")||label.toLowerCase().contains("week")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[2] = value;
										}
									}
									else if (label.toLowerCase().contains("ytd")||label.toLowerCase().contains("year")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[3] = value;
										}
									}
									else if (label.toLowerCase().contains("et")||label.toLowerCase().contains("prev")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[4] = value;
										}
									}
								}
								catch (JSONException e) {
								}
    			    			
    			    		}//eo foreach          		    			
    		    		}
    		    		else{
	    		    		//handle normally
	    		    		//get sensor value object
	    		    		JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    		// Older tipping buckets send named keys instead of arrays; their
	    		    		// layout is the same five slots with the ET slot left empty.
	    		    		if (sensorObject!=null){
	    		    			double value12HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k12HrReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k12HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k12HrReading)))){
	    		    				value12HrReading = -99999.0;
	    		    			}
	    		    			double value24HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kDayReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kDayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kDayReading)))){
	    		    				value24HrReading = -99999.0;
	    		    			}
	    		    			double value7DayReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k7DayReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k7DayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k7DayReading)))){
	    		    				value7DayReading = -99999.0;
	    		    			}
	    		    			double valueYearReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kYearReading));
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kYearReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kYearReading)))){
	    		    				valueYearReading = -99999.0;
	    		    			}
	    		    			
	    			    		digitalSensor.currentValues = new double[5];
	    			    		digitalSensor.currentValues[0] = value12HrReading; //12hr reading
	    			    		digitalSensor.currentValues[1] = value24HrReading; //24hr reading
	    			    		digitalSensor.currentValues[2] = value7DayReading; //7 day reading
	    			    		digitalSensor.currentValues[3] = valueYearReading; //year reading
	    			    		digitalSensor.currentValues[4] = -99999.0; //ET day reading
	    		    		}
    		    		}//end of handling tipping bucket that does not return labels or values arrays.
    		    	}
    		    	else if ((digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) || (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR)){ // 12HR; 24 HR; YTD
    		    		//get sensor value object
	    		    	JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    	if (sensorObject!=null){
	    		    		double value12HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k12HrReading)); 
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.k12HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k12HrReading)))){
	    		    			value12HrReading = -99999.0;
	    		    		}
	    		    		double value24HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kDayReading)); 
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kDayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kDayReading)))){
	    		    			value24HrReading = -99999.0;
	    		    		}
	    		    		double valueYearReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kYearReading));
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kYearReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kYearReading)))){
	    		    			valueYearReading = -99999.0;
	    		    		}
	    		    		
	    		    		// Flush monitors store [valve state, 1 hr, 12 hr, 24 hr, year]; ET
	    		    		// gages store [12 hr, 24 hr, year].
	    		    		if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR){		    		    		
		    		    		//add the flush timer label: off or hours ago logged from 1Hr Reading index
	    		    			boolean isValveStatus = (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).toLowerCase().contains("on"));
	    		    			double numericValueForValueStatus = 1;
	    		    			if (!isValveStatus){
	    		    				numericValueForValueStatus = 0;
	    		    			}
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kSensorValue)))){
		    		    			numericValueForValueStatus = -99999.0;
		    		    		}
	    		    			
	    		    			double value1HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k1HrReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k1HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k1HrReading)))){
	    		    				value1HrReading = -99999.0;
	    		    			}
	    		    			
	    		    			digitalSensor.currentValues = new double[5];
		    			    	digitalSensor.currentValues[0] = numericValueForValueStatus;
		    			    	digitalSensor.currentValues[1] = value1HrReading;	    		    			
		    			    	digitalSensor.currentValues[2] = value12HrReading; //12hr reading
		    			    	digitalSensor.currentValues[3] = value24HrReading; //24hr reading
		    			    	digitalSensor.currentValues[4] = valueYearReading; //year reading
	    			    	}
	    			    	else{ //DIGITAL_ET_GAGE
		    		    		digitalSensor.currentValues = new double[3];
		    			    	digitalSensor.currentValues[0] = value12HrReading; //12hr reading
		    			    	digitalSensor.currentValues[1] = value24HrReading; //24hr reading
		    			    	digitalSensor.currentValues[2] = valueYearReading; //year reading
	    			    	}
	    		    	}
    		    	}
    		    	else if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE){
    		    		//get sensor value object
	    		    	JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    	if (sensorObject!=null){
	    		    		// Switch closures reduce to one value: 1 when the text contains "on",
	    		    		// 0 otherwise, -99999.0 when absent.
	    		    		boolean isCurrentlyTriggered = (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).toLowerCase().contains("on"));
	    		    		double switchValue = 1;
	    		    		if (!isCurrentlyTriggered){
	    		    			switchValue = 0;
	    		    		}
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kSensorValue)))){
	    		    			switchValue = -99999.0;
		    		    	}
	    		    		digitalSensor.currentValues = new double[1];
	    			    	digitalSensor.currentValues[0] = switchValue; //value for this complex triggered status
	    		    	}
    		    	}
    		    	else{
    		    		//default handling, if this is only some other normal value like flow meter
    		    		//check for cropLink and append addition info from label, units
    			    	if (isCropLink()){
    			    		//handle flow meter being configured when flow value JSONObject exists
    			    		if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER){
    			    			// The flow flag is set once any flow value object arrives for this
    			    			// unit and is never cleared here.
    			    			isFlowConfigured = true;
    			    		}
    		    			//get label
    		    			JSONArray labelArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kLabels));
    		    			try{
    		    				// The first label is used unless its text contains "null"; without
    		    				// a labels array the alias stands in.
    		    				if ((labelArray != null) && (labelArray.get(0)!=null)){
    		    					if (!labelArray.get(0).toString().contains("null")){
        		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.kLabel), labelArray.get(0));
    		    					}
        		    			}
    		    				else{
    		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.kLabel), digitalSensor.alias);
    		    				}
    		    			}catch(JSONException e){
    		    				e.printStackTrace();
    		    			}
    		    			//get units
    		    			JSONArray unitsArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kUnits));
    		    			try{
    		    				// Units work the same way, but a missing units array stores the
    		    				// number -99999.0 instead of text.
    		    				if ((unitsArray != null) && (unitsArray.get(0)!=null)){
    		    					if (!unitsArray.get(0).toString().contains("null")){
        		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.unitKey), unitsArray.get(0));
    		    					}
        		    			}
    		    				else{
    		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.unitKey), -99999.0);
    		    				}
    		    			}catch(JSONException e){
    		    				e.printStackTrace();
    		    			}
    			    	}
    		    		JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
    		    		if (sensorObject!=null){
    		    			// The per-minute key is the primary value; "N/A" gives the no-reading
    		    			// value and a null key falls back to the per-hour key.
    		    			digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.kGallonsPerMin)); //assume gallons per min reading exists

                            if(ParseTool.parseString(sensorObject,context.getString(R.string.kGallonsPerMin)).equals("N/A")) //check for N/A string return from parse attempt and set to non-reading that won't cause problem on app
                            {
                                digitalSensor.currentValues[0] = -99999.0;

                            }else if(sensorObject.isNull(context.getString(R.string.kGallonsPerMin))){//fall back on gallons per hr if gallons per min does not exist

                                digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.kGallonsPerHr));

                                if(ParseTool.parseString(sensorObject,context.getString(R.string.kGallonsPerHr)).equals("N/A")) //check to make sure that the object does exist
                                {
                                    digitalSensor.currentValues[0] = -99999.0;
                                }
                            }
                            //check for uom DPM
                            if (digitalSensor.optionalValuesDictionary.containsKey(context.getString(R.string.unitKey))){
                                // When the stored unit text equals the DPM key, the value under
                                // that key replaces the one read above.
                                if (digitalSensor.optionalValuesDictionary.get(context.getString(R.string.unitKey)).toString().equals(context.getString(R.string.dpm))){
                                    digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.dpm)); //has uom DPM so use this value
                                }
                            }

                        }else{  									//sensor value is not a JSON object
    		    			//check for value returned directly, for example a flow value
    		    			digitalSensor.currentValues[0] = ParseTool.parseDouble(currentJSONObject,context.getString(R.string.kSensorValue)); 
                             // Some sensors send the value directly rather than as an object.
                             if(ParseTool.parseString(currentJSONObject,context.getString(R.string.kSensorValue)).equals("N/A")  			//check for N/A string return from parse attempt and set to non-reading that won't cause problem on app
                            		 || currentJSONObject.isNull(context.getString(R.string.kSensorValue))){ 		//check for null sensor value
                     	digitalSensor.currentValues[0] = -99999.0;
                             }
                        }
    		    	} 		    	
	    	   }
	    	}
	    }
	}
	
	/**
	 * Stored by reference; later ability lookups read this object directly.
	 */
	public void assignPermissions(JSONObject permissionsJSON){
		cmdAbilities = permissionsJSON;
	}

	public void assignMdPermissions(JSONObject permissionsJSON){
		mdCfgAbilities = permissionsJSON;
	}
    /**
     * Each of these builders replaces its list and skips entries that cannot be read as strings.
     */
    public void assignAlignmentArray(JSONArray alignmentArray){
    	this.alignmentList = new ArrayList<String>();
    	for (int i=0; i<alignmentArray.length();i++){
    		try{
    			String item = alignmentArray.getString(i);
    			this.alignmentList.add(item);
    		}
    		catch (JSONException e) {

            }
    		
    	}  	
    }
    
    public void assignTpmsArray(JSONArray tpmsArray){
    	this.tpmsList = new ArrayList<String>();
    	for (int i=0; i<tpmsArray.length();i++){
    		try{
    			String item = tpmsArray.getString(i);
    			this.tpmsList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }
    
    public void assignWpArray(JSONArray wpArray){
    	this.waterPressureList = new ArrayList<String>();
    	for (int i=0; i<wpArray.length();i++){
    		try{
    			String item = wpArray.getString(i);
    			this.waterPressureList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }
    
    public void assignXTecArray(JSONArray xtecArray){
    	this.xTecList = new ArrayList<String>();
    	for (int i=0; i<xtecArray.length();i++){
    		try{
    			String item = xtecArray.getString(i);
    			this.xTecList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }

	/**
	 * Rebuilds the warning map: each tower entry becomes "tower title + number" mapped to the
	 * localized texts of the three recognised codes; other codes are dropped. Any exception stops
	 * the loop, keeping the towers already added.
	 */
	public void assignMDWarningDetailsArray(JSONArray warningDetailArray){
		try {
			ArrayList<String> warningDetailsArray;
			mdWarningDetailsHashMap.clear();

			for (int i = 0; i < warningDetailArray.length(); i++) {
				JSONObject warningArray = warningDetailArray.getJSONObject(i);
				String towerNumber = warningArray.getString(context.getString(R.string.towerNumber_title));

				JSONArray tempArray = warningArray.getJSONArray(context.getString(R.string.warning_details_title));

				warningDetailsArray = new ArrayList<>();

				for (int j = 0; j < tempArray.length(); j++) {
					// Codes are compared with the enum names and stored as the enum's localized
					// text.
					if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPBATLOW.toString())) {
						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPBATLOW.toString(context));
					} else if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPLOW.toString())) {
						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPLOW.toString(context));
					} else if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPOLDLOW.toString())) {

						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPOLDLOW.toString(context));
					}
				}

				mdWarningDetailsHashMap.put(context.getString(R.string.tower_title)+" "+towerNumber, warningDetailsArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Turns a graph response into DataLines and merges them into data. Time stamps become a time
	 * line, each selected sensor a value line, bar time stamps a bar time line, and only the "etb"
	 * bar series a bar line; then defaults pick the date range and selected lines, and values are
	 * converted to the current unit preference. A missing graph, display or data object leaves
	 * data unchanged.
	 */
	public  void assignGraphData(JSONObject json, int dataGroupingType)
	{
		JSONObject graph = ParseTool.parseJSONObject(json, context.getString(R.string.kGraph));
		if (graph == null) return;
		
		JSONObject display = ParseTool.parseJSONObject(graph, context.getString(R.string.kDisplay));
		if (display == null) return;
		
		JSONObject graphData = ParseTool.parseJSONObject(graph, context.getString(R.string.kGraphData));
		if (graphData == null) return;
		
		ArrayList<DataLine> lines = new ArrayList<DataLine>();

		JSONArray timestamps = ParseTool.parseJSONArray(graphData, context.getString(R.string.kTimestamp));
		if (timestamps != null)
		{
			DataLine newLine = new DataLine();
			newLine.type = RenraRenApplication.dataLineType.DATALINE_TIME;
			
			ArrayList<Date> values = new ArrayList<Date>();
			ArrayList<Integer> xids = new ArrayList<Integer>();
			
			for (int i = 0; i < timestamps.length(); i++)
			{
				try
				{
					// Time stamps are seconds and are multiplied to milliseconds; entries that
					// fail to parse are skipped, so ["100","x","300"] gives two dates and xids [0,
					// 2].
					long time = Long.parseLong(timestamps.getString(i));
					time *= 1000;
					values.add(new Date(time));
					xids.add(Integer.valueOf(i));
				}
				catch (JSONException je) {}
				catch (java.lang.NumberFormatException e) {}
			}
			
			
			newLine.values = new Object[values.size()];
			for (int i = 0; i < values.size(); i++)
			{
				newLine.values[i] = values.get(i);
			}
			
			newLine.xids = new int[xids.size()];
			for (int i = 0; i < xids.size(); i++)
			{
				newLine.xids[i] = xids.get(i);
			}
			
			lines.add(newLine);
		}
		
		JSONArray selection = ParseTool.parseJSONArray(display, context.getString(R.string.kGraphSelection));
		JSONArray values2 = ParseTool.parseJSONArray(graphData, context.getString(R.string.kGraphSelection));
		
		if (selection != null && values2 != null)
		{
			JSONObject meta = new JSONObject();
			JSONArray subArray = new JSONArray();
			// Sensor metadata and value arrays pair by position, up to the shorter of the two.
			for (int i = 0; i < java.lang.Math.min(selection.length(), values2.length()); i++)
			{				
				try
				{
					meta = selection.getJSONObject(i);
					subArray = values2.getJSONArray(i);
				}
				catch (JSONException je) {}
				
				DataLine newLine = new DataLine();
				newLine.title = ParseTool.parseString(meta, context.getString(R.string.kAlias));
				newLine.gid = i;
				newLine.sen = ParseTool.parseString(meta, context.getString(R.string.kGraphSensor));
				// The type is chosen from the sensor key after sen is set, since
				// assignDataLineType reads it.
				newLine.type = assignDataLineType(newLine);
				try
				{
					String temp = ParseTool.parseString(meta, context.getString(R.string.kColor));
					if (temp != null)
					{
						if (temp.length()>0) 
						{
							// A color that Color.parseColor rejects becomes black; an empty color
							// leaves the DataLine default.
							newLine.color = Color.parseColor(temp);
						}
					}
				} 
				catch (IllegalArgumentException iae)
				{
					newLine.color = Color.BLACK;
				}
				
				ArrayList<Double> values = new ArrayList<Double>();
				ArrayList<Integer> xids = new ArrayList<Integer>();
				
				for (int j = 0; j < subArray.length(); j++)
				{
					try
					{
						String value = subArray.getString(j);
						// "-" and unparseable values become -99999.0 but keep their xid, so value
						// positions stay aligned with time stamps.
						if (value.equals("-"))
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
						else
						{
							Double value2 = Double.parseDouble(value);
							values.add(value2);
							xids.add(Integer.valueOf(j));
						}
					}
					catch (JSONException je) 
					{
						values.add(-99999.0);
						xids.add(Integer.valueOf(j));
					}
					catch (java.lang.NumberFormatException e) 
					{
						values.add(-99999.0);
						xids.add(Integer.valueOf(j));
					}
				}
				
				newLine.values = new Object[values.size()];
				for (int j = 0; j < values.size(); j++)
				{
					// Signal values above 31 are drawn as 0, the same rule assignLastReading
					// applies to the current signal.
					if (newLine.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL && values.get(j) > 31.0)
					{
						newLine.values[j] = 0.0;
					}
					else
					{
						newLine.values[j] = values.get(j);
					}
				}
				
				newLine.xids = new int[xids.size()];
				for (int j = 0; j < xids.size(); j++)
				{
					newLine.xids[j] = xids.get(j);
				}
				
				lines.add(newLine);
			}
		}

		
		JSONArray barTimeStamps = ParseTool.parseJSONArray(graphData, context.getString(R.string.kBarTimestamp));
		if (barTimeStamps != null)
		{
			DataLine newLine = new DataLine();
			newLine.type = RenraRenApplication.dataLineType.DATALINE_BAR_TIME;
			
			ArrayList<Date> values = new ArrayList<Date>();
			ArrayList<Integer> xids = new ArrayList<Integer>();
			
			for (int i = 0; i < barTimeStamps.length(); i++)
			{
				try
				{
					long time = Long.parseLong(barTimeStamps.getString(i));
					time *= 1000;
					values.add(new Date(time));
					xids.add(Integer.valueOf(i));
				}
				catch (JSONException je) {}
				catch (java.lang.NumberFormatException e) {}
			}
			
			
			newLine.values = new Object[values.size()];
			for (int i = 0; i < values.size(); i++)
			{
				newLine.values[i] = values.get(i);
			}
			
			newLine.xids = new int[xids.size()];
			for (int i = 0; i < xids.size(); i++)
			{
				newLine.xids[i] = xids.get(i);
			}
			
			lines.add(newLine);
		}
		

		JSONArray barSelection = ParseTool.parseJSONArray(display, context.getString(R.string.kBarGraphSelection));
		JSONArray barValues = ParseTool.parseJSONArray(graphData, context.getString(R.string.kBarGraphSelection));
		
		if (barSelection != null && barValues != null)
		{
			JSONObject meta = new JSONObject();
			JSONArray subArray = new JSONArray();
			for (int i = 0; i < java.lang.Math.min(barSelection.length(), barValues.length()); i++)
			{				
				try
				{
					meta = barSelection.getJSONObject(i);
					subArray = barValues.getJSONArray(i);
				}
				catch (JSONException je) {}
				
				DataLine newLine = new DataLine();
				newLine.title = ParseTool.parseString(meta, context.getString(R.string.kAlias));
				newLine.gid = i;
				newLine.sen = ParseTool.parseString(meta, context.getString(R.string.kGraphSensor));
				// Only the "etb" bar series is turned into a line; other bar selections are
				// ignored.
				if (newLine.sen.equals("etb"))
				{			
					newLine.type = assignDataLineType(newLine);
					try
					{
						String temp = ParseTool.parseString(meta, context.getString(R.string.kColor));
						if (temp != null)
						{
							if (temp.length()>0) 
							{
								newLine.color = Color.parseColor(temp);
							}
						}
					} 
					catch (IllegalArgumentException iae)
					{
						newLine.color = Color.BLACK;
					}
					
					ArrayList<Double> values = new ArrayList<Double>();
					ArrayList<Integer> xids = new ArrayList<Integer>();
					
					for (int j = 0; j < subArray.length(); j++)
					{
						try
						{
							String value = subArray.getString(j);
							if (value.equals("-"))
							{
								values.add(-99999.0);
								xids.add(Integer.valueOf(j));
							}
							else
							{
								Double value2 = Double.parseDouble(value);
								values.add(value2);
								xids.add(Integer.valueOf(j));
							}
						}
						catch (JSONException je) 
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
						catch (java.lang.NumberFormatException e) 
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
					}
					
					newLine.values = new Object[values.size()];
					for (int j = 0; j < values.size(); j++)
					{
						newLine.values[j] = values.get(j);
					}
					
					newLine.xids = new int[xids.size()];
					for (int j = 0; j < xids.size(); j++)
					{
						newLine.xids[j] = xids.get(j);
					}
					
					lines.add(newLine);
				}
			}
		}
		
		// Grouping runs before defaults are applied so that the defaults reach the merged groups
		// in data.
		createDataGroups(lines, dataGroupingType);
		
		JSONObject defaults = ParseTool.parseJSONObject(display, context.getString(R.string.kDefaults));
		if (defaults != null)
		{
			String durationString = ParseTool.parseString(defaults, context.getString(R.string.kDuration));
			RenraRenApplication.dateRangeType  dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
			// "d", "2d" and "w" pick day, two-day and week ranges; any other duration keeps month.
			if (durationString.equals("d"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
			}
			else if (durationString.equals("2d"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY;
			}
			else if (durationString.equals("w"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
			}
			
			JSONArray selected = ParseTool.parseJSONArray(defaults, context.getString(R.string.kSelected));
			if (selected != null)
			{
				for (int i = 0; i < data.size(); i++)
				{
					DataGroup group = data.get(i);
					group.defaultDateRange = dateRange;
					group.defaultSelectedLines = new ArrayList<Boolean>();
					
					boolean containsData = false;
					for (int j = 0; j < group.lines.size(); j++)
					{
						DataLine line = group.lines.get(j);
						
						// A line is selected when its key appears quoted in the selected array's
						// text, so ["an1","batt"] selects "an1" but not "an12".
						boolean temp = selected.toString().contains("\"" + line.sen + "\"");
						if (temp) containsData = true;
						
						group.defaultSelectedLines.add(temp);
						
						// A line of either of these two types switches the group's default range
						// to week.
						if (line.type == RenraRenApplication.dataLineType.DATA_LINE_ANALOG_SENSOR1 || line.type == RenraRenApplication.dataLineType.DATA_LINE_ANALOG_SENSOR2)
						{
							dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
							group.defaultDateRange = dateRange;
						}
					}
					
					// A group with no selected lines gets null, which getDefaultDataGroup treats
					// as having no defaults.
					if (!containsData) group.defaultSelectedLines = null;
					
					group.getDefaultSelectedDataLines();
				}
			}
		}
		
		// Converts every group whose stored unit system differs from the current preference.
		checkDataMeasurementUnits();
	}
	
	/**
	 * Parses a command response and broadcasts its result with the unit's serial. The error object
	 * is looked for under the command object if present, else at the top level; the code starts at
	 * -1, so a response with no error object at all is reported as a failure.
	 */
	public void assignCommandResponse(JSONObject json)
	{
		int errorCode = -1;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			Log.v("Error Res:>> ", command.toString());
			
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		else
		{
			JSONObject error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}

		// Only code 0 is success.
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		broadcast.putExtra("serial", serial);
		
		if (!commandIsOK(errorCode))
		{
			// Failures carry the application's localized text for the server's error text and
			// code.
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		
		// A success marks the quick command acknowledged and starts refresh timers so the new
		// state is fetched later.
		if (commandIsOK)
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
			scheduleCommandRefresh();
		}
		else
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
	}
	
    /**
     * Succeeds only on an error object with code 0 or a status of "success"; an error object
     * without a code keeps -1.
     */
    public void assignDeleteResponse(JSONObject json)
    {
        int errorCode = -1;

        if (json != null && json.has(context.getString(R.string.kError)))
        {
            JSONObject error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
            if (error != null && error.has(context.getString(R.string.kCode)))
            {
                errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
            }
        }
        else if (json != null && json.has("status") && ParseTool.parseString(json, "status").equals("success"))
        {
            errorCode = 0;
        }

        boolean commandIsOK = commandIsOK(errorCode);

        Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
        broadcast.putExtra("good", commandIsOK);

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

	/**
	 * Like assignDeleteResponse, but an error object with a null or missing code falls through to
	 * the status check.
	 */
	public void assignResponse(JSONObject json)
	{
        JSONObject error = null;
		int errorCode = -1;

		if (json != null && json.has(context.getString(R.string.kError)))
        {
            error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
        }

        if (error != null && error.has(context.getString(R.string.kCode)) && !error.isNull(context.getString(R.string.kCode)))
        {
            errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
        }
        else if (json != null && json.has("status") && !json.isNull("status") && ParseTool.parseString(json, "status").equals("success"))
        {
            errorCode = 0;
        }

		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	/**
	 * Only HTTP 200 counts as success; the "isFrom" extra marks the broadcast as coming from the
	 * device card save.
	 */
	public void assignArrayResponse(int responseCode)
	{
		int errorCode = -1;
		
		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			errorCode = 0;
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		broadcast.putExtra("isFrom", "deviceCard");
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	/**
	 * The code starts at 0 here, so a response with no command or error object is reported as a
	 * success.
	 */
	public void assignDeleteNoteRequest(JSONObject json)
	{
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kDeleteNoteBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	/**
	 * Also starts at 0, so an absent error counts as success; the quick command status is set
	 * before the broadcast goes out.
	 */
	public void assignReadingRequestResponse(JSONObject json)
	{
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		if (commandIsOK)
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
		}
		else
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
		
		Intent broadcast = new Intent(context.getString(R.string.kReadingRequestBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		
	}
	
	
	/**
	 * Same defaults as the reading request: missing error objects count as success.
	 */
	public void assignGraphSettingsResponse(JSONObject json)
	{		
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kGraphSettingsSentBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	
	/**
	 * Requests a load control override; start and stop go as Unix seconds, so a stop Date of
	 * 1,700,000,000,500 ms is sent as 1700000000. Both dates must be set or the call throws.
	 */
	public void sendLoadControlOverride(LoadControlOverride override)
	 {
		 RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
		 
		 String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		 requestString += "&username=" + Uri.encode(application.name());
		 requestString += "&lc=1";
		 requestString += "&lcstart=" + (override.startDate.getTime() / 1000L) + "&lcstop=" + (override.stopDate.getTime() / 1000L);
		 requestString += "&token=" + application.token();
		 requestString += "&os=droid&v=3.8.9";
		 
		 assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	 }
	 
	 /**
	  * Cancels an override by its server id with lc=0.
	  */
	 public void sendClearLoadControlOverride(LoadControlOverride override)
	 {
		 RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
		 
		 
		 String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		 
		 requestString += "&username=" + Uri.encode(application.name());
		 requestString += "&lc=0";
		 requestString += "&lcid=" + override.identifier;
		 requestString += "&token=" + application.token();
		 requestString += "&os=droid&v=3.8.9";
		 
		 assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	 }
	
	 /**
	  * The note text is Base64 encoded from the platform's default charset, then URL-encoded
	  * because Base64 output can contain "+", "/", "=" and, with DEFAULT flags, line breaks.
	  */
	 public void sendNote(Note note)
	 {
		RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();

		String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPINoteURL) + serial;
		requestString += "&type=" + note.notesType;
		requestString += "&username=" + Uri.encode(application.name());
		
		String base64 = Base64.encodeToString(note.text.getBytes(), Base64.DEFAULT);
		try 
		{
			base64 = URLEncoder.encode(base64, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		 
		requestString += "&note=" + base64;
		requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + application.token();
		 
		assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		
	 }
	 
	 
	 /**
	  * Same encoding as sendNote, addressed to an existing note by its identifier.
	  */
	 public void sendEditNote(Note note)
	 {
		RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();

		String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEditNoteURL) + serial;
		requestString += "&username=" + Uri.encode(application.name());
		 
		String base64 = Base64.encodeToString(note.text.getBytes(), Base64.DEFAULT);
		try 
		{
			base64 = URLEncoder.encode(base64, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		 
		requestString += "&note=" + base64;
		requestString += "&id=" + note.identifier;
		requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + application.token();
		 
		assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		 
	 }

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
        requestString += serial;
        requestString += "&username=" + Uri.encode(app.name());
        // The note is addressed by its server identifier; the response goes to
        // assignDeleteNoteRequest.
        requestString += "&id=" + note.identifier;
        requestString += "&os=droid&v=3.8.9";
        // The token is kept in a local so the log line below can mask exactly that text.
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
        // The field is addressed by its fid; the response is applied with the delete-note request
        // type and so produces the delete-note broadcast.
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
        // request=1 asks the device for a fresh reading; the response updates quickCommandStatus
        // and sends the reading-request broadcast.
        requestString += "&request=1";
        requestString += "&os=droid&v=3.8.9";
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
        // The timed command is addressed by its id and the weekday taken off it is sent as its bit
        // value from days.toInt(); the command keeps its other days.
        requestString += "&time_id=" + id;
        requestString += "&time_days=" + days.toInt();
        requestString += "&os=droid&v=3.8.9";
        requestString += "&token=" + app.token();

        assignJSONParametersFromRequest(requestString,
                RenraRenApplication.requestType.SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST
        );

    }

    /**
     * Notes are allowed only when the notes ability is exactly 1.
     */
    public boolean allowsNotes() {
        return hasAvailableCommandForKey(context.getString(R.string.kNotes), null);
    }

    /**
     * Control is allowed whenever any ability tree was received, whatever it contains.
     */
    public boolean allowsControl() {
        return cmdAbilities != null;
    }

    public boolean allowsConfig() {
        return hasAvailableCommandForKey(context.getString(R.string.kConfig), null);
    }

    /**
     * A relay counts as controllable when relays.<num> has an on, off or mo ability of 1, or when
     * outputs_on or outputs_off has 1 under <num>.
     */
    public boolean allowsControlOfRelay(int num) {
        if (cmdAbilities == null)
            return false;

        return hasAvailableCommandForKey("relays", String.valueOf(num), "on") ||
                hasAvailableCommandForKey("relays", String.valueOf(num), "off") ||
                hasAvailableCommandForKey("relays", String.valueOf(num), "mo") ||
                hasAvailableCommandForKey("outputs_on", String.valueOf(num), null) ||
                hasAvailableCommandForKey("outputs_off", String.valueOf(num), null);
    }

    /**
     * hasCommandForKey accepts ability values 1 or 2 through hasCommand, while
     * hasAvailableCommandForKey accepts only 1.
     */
    public boolean hasCommandForKey(String firstKey, String secondKey) {
        return hasCommandForKey(firstKey, secondKey, null);
    }

    public boolean hasAvailableCommandForKey(String firstKey, String secondKey) {
        return hasAvailableCommandForKey(firstKey, secondKey, null);
    }

    /**
     * Walks up to three levels of cmdAbilities; a missing intermediate object throws JSONException
     * and the method returns false.
     */
    public boolean hasCommandForKey(String firstKey, String secondKey, String thirdKey) {
        try {

            if (cmdAbilities == null)
                return false;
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
     * Same walk as hasCommandForKey, but the leaf value must be exactly 1.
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
     * True for the seven pivot-style unit types listed.
     */
    public boolean isPivotController() {
        return (isPivotPoint() || isFieldCommander() ||
                isPrecisionLink() || isTrackerSP() ||
                isCommanderVP() || isIconLink() ||
                isPivoTrac());
    }

    /**
     * True for the five serial-style unit types listed.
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

    /**
     * Also requires the lowercased service text to equal the monitor service title; either value
     * being null gives false.
     */
    public boolean isFCV() {
        if (unitType == null || serviceLevelText == null) {
            return false;
        }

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
        // Repeating commands whose time has passed are moved forward; one-shot and future commands
        // return their stored time.
        if (command.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
            if (new Date().after(command.time)) {
                Calendar timedCommandDateTime = GregorianCalendar.getInstance();
                timedCommandDateTime.setTimeZone(timezone);
                timedCommandDateTime.setTime(command.time);
                Calendar nextDateTime = GregorianCalendar.getInstance();
                nextDateTime.setTimeZone(timezone);
                nextDateTime.setTime(new Date());
                // Today's date gets the command's hour and minute in the unit's zone; seconds and
                // milliseconds stay those of the current time.
                nextDateTime.set(Calendar.HOUR_OF_DAY, timedCommandDateTime.get(Calendar.HOUR_OF_DAY));
                nextDateTime.set(Calendar.MINUTE, timedCommandDateTime.get(Calendar.MINUTE));
                // When that time is still ahead today it is returned without consulting the days
                // bits.
                if (new Date().before(nextDateTime.getTime())) {
                    return nextDateTime.getTime();
                } else {
                    Date nextExecutionTime = command.time;
                    boolean foundCommandDateTime = false;
                    // Otherwise the next seven days are tried and the first whose bit is set in
                    // command.days wins. Example: a 06:00 command for Mondays checked on a Monday
                    // at 07:00 moves to the following Monday at 06:00; with no bits set the stored
                    // time is returned.
                    for (int i = 0; i < 7; i += 1) {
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
     * Linear search by identifier; null when the list is null or no command matches.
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

    /**
     * Thresholds in volts: 3.75 and above full, 3.7 up to 3.75 two bars, below 3.7 low; 3.72 shows
     * two bars.
     */
    public int getImageForBatteryVoltage() {
        int returnValue;
        if (batt >= 3.75) {
            returnValue = R.drawable.fullbattery;
        } else if (batt >= 3.7) {
            returnValue = R.drawable.twobarbattery;
        } else {
            returnValue = R.drawable.lowbattery;
        }
        return returnValue;
    }

    /**
     * Thresholds: 25 and up full, 20 four bars, 15 three, 10 two, below 10 low; 17 shows three
     * bars.
     */
    public int getImageForSignalStrength() {
        int returnValue;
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

    /**
     * Fixed input counts per type from the application constants; units where isIconLink is true
     * and unknown types use the CommanderVP size, and units where isWeatherTrac is true use the
     * parsed numAnalogInputs field.
     */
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
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        } else if (isAquaTrac()) {
            returnVal = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
        } else if (isCropLink()) {
            returnVal = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
        } else if (isWeatherTrac()) {
            returnVal = numAnalogInputs;
        } else if (isValleyPumpController()) {
            returnVal = RenraRenApplication.VPC_ANALOG_INPUT_SIZE;
        } else
            returnVal = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
        return returnVal;
    }

    /**
     * Same table for digital inputs, with the parsed numDigitalInputs for units where
     * isWeatherTrac is true.
     */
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
            returnVal = numDigitalInputs;
        } else if (isValleyPumpController()) {
            returnVal = RenraRenApplication.VPC_DIGITAL_INPUT_SIZE;
        } else
            returnVal = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
        return returnVal;
    }

    public int getNumAttachedSensors() {
        return (getNumAnalogSensors() + getNumDigitalSensors()
                + getNumEnabledRelays());
    }

    /**
     * Counts slots holding a sensor with a type other than ANALOG_NONE; a null array counts 0.
     */
    public int getNumAnalogSensors() {
        int returnValue = 0;
        if (analogSensors == null)
            return returnValue;
        for (int i = 0; i < analogSensors.length; i += 1) {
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

    /**
     * Pivot-style types count an enabled relay only when it is not used as an end gun; three
     * serial-style types count every enabled relay; other types count none.
     */
    public int getNumEnabledRelays() {
        int returnValue = 0;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                if (!relay1.disabledFlag
                        && relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN
                        && relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                    returnValue = 1;
                if (!relay2.disabledFlag
                        && relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN
                        && relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                    returnValue += 1;
                break;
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

    /**
     * Counts analog inputs configured as pressure switches.
     */
    public int getNumSwitches() {
        int returnValue = 0;

        for (int i = 0; i < analogSensors.length; i += 1) {
            if ((analogSensors[i] != null) && (analogSensors[i].type != null) && (analogSensors[i].type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH))
                returnValue += 1;
        }
        return returnValue;
    }

    /**
     * Matches on the sensor's inputNum rather than array position, so a gap in the numbering still
     * finds the right sensor.
     */
    public AnalogSensor getAnalogSensorForInput(int inputNum) {
        if (analogSensors == null)
            return null;
        for (AnalogSensor sensor : analogSensors) {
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
     * Only relays 1 and 2 live on this class; any other number returns null.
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

  
  /**
   * Returns a pointer to the data group with the given title, if it exists in the station.
   * Returns null if the datagroup is not found.
   */
  public DataGroup getDataGroupByTitle(String title)
  {
    // Titles are compared exactly; createDataGroups uses this to find a grain bin cable group to
    // merge into.
    DataGroup ret = null;
    for (int k = 0; k < data.size(); k++)
    {
      DataGroup dg = data.get(k);
      if (dg.title.equals(title))
      {
        ret = dg;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Determines the default group to refresh and show.
   */
  public DataGroup getDefaultDataGroup()
  {
    DataGroup ret;
    
    // An empty list gets one new sensor group, which is stored and returned so later calls see it.
    if (data == null || data.size() == 0)
    {
      ret = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);
      data = new ArrayList<DataGroup>();
      data.add(ret);
      return ret;
    }
    
    ret = data.get(0);
    
    boolean didFindDataLines = false;
    
    int maxSelected = 0;
    // Among groups with default selections, the one with the most selected lines wins; the >=
    // makes the later group win a tie.
    for (int i = 0; i < data.size(); i++)
    {
      DataGroup dg = data.get(i);
      if (dg.defaultSelectedLines != null)
      {
        int selected = 0;
        for (int k = 0; k < dg.defaultSelectedLines.size(); k++)
        {
          // The list holds autoboxed values, which are the shared Boolean.TRUE instance, so
          // identity comparison matches them.
          if (dg.defaultSelectedLines.get(k) == Boolean.TRUE)
          {
            selected++;
          }
        }
        if (selected >= maxSelected)
        {
          maxSelected = selected;
          ret = dg;
        }
        didFindDataLines = true;
      }
    }
    
    if (didFindDataLines)
    {
      return ret;
    }
    
    //if no data lines for each data group
    //choose the first data group,
    // preferring soil over bins.
    int soilIndex = -1;
    int binIndex = -1;
    // Scanning from the end leaves the lowest index of each type, so the first soil group is
    // preferred, then the first grain bin group, then group 0.
    for (int i = data.size() - 1; i >= 0; i--)
    {
      DataGroup dg = data.get(i);
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)
      {
        soilIndex = i;
      }
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
      {
        binIndex = i;
      }
    }
    
    if (soilIndex != -1)
    {
      ret = data.get(soilIndex);
    }
    else if (binIndex != -1)
    {
      ret = data.get(binIndex);
    }
    else
    {
      ret = data.get(0);
    }
    
    return ret;
  }
  
  /**
   * Returns a list of the titles of data groups the unit
   * recommends that the user see by default.
   */
  public ArrayList<String> getDataGroupTitles()
  {
    ArrayList<String> ret = new ArrayList<String>();
    
    for (int k = 0; k < data.size(); k++)
    {
      DataGroup dg = data.get(k);
      
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
      {
        //the sensor group title is always kept first
        if (ret.size() == 0)
        {
          ret.add(dg.title);
        }
        else
        {
          ret.set(0, dg.title);
        }
      }
      
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)
      {
        ret.add(dg.title);
      }
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
      {
        //grain bin groups are not listed.
      }
    }
    
    return ret;
  }
  
  /**
   * A bar graph needs exactly one selected line. Sum and average lines qualify; other lines
   * qualify when their analog or digital sensor allows it, or when their title mentions flow or
   * rain.
   */
  public boolean canShowBarGraphForDataGroup(DataGroup dg)
  {
    if (dg == null)
    {
      return false;
    }
    ArrayList<DataLine> selectedDataLines = dg.getSelectedDataLines();
    
    if (selectedDataLines != null)
    {
      //bar graphs cannot be plotted with no selected lines or multiple lines
      if (selectedDataLines.size() != 1)
      {
        return false;
      }
      
      DataLine singleSelectedDataLine = selectedDataLines.get(0);
      if (singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_SUM ||
          singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_AVERAGE ||
          singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE)
      {
        return true;
      }
      
      if (singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
      {
        String currentSensor = singleSelectedDataLine.sen;
        
        // "an3" names analog input 3 and is looked up at array position 2; "angle" is excluded
        // because it also starts with "an".
        if (currentSensor != null && currentSensor.startsWith("an") && !currentSensor.equals("angle"))
        {
          String analognumStr = currentSensor.substring(2);
          if (analognumStr.matches("\\d+"))
          {
            try
            {
              int analogNum = Integer.parseInt(analognumStr);
              if (analogNum <= 0 || analogNum > analogSensors.length)
              {
                return false;
              }
              else
              {
                return analogSensors[analogNum - 1].canShowBarGraph();
              }
            }
            catch (NumberFormatException e)
            {
              e.printStackTrace();
              return false;
            }
          }
          else
          {
            return false;
          }
        }
        else if (currentSensor != null && currentSensor.startsWith("dig"))
        {
          // Letters are stripped after "dig", so "dig2b" becomes digital input 2.
          String digitalnumStr = currentSensor.substring(3);
          digitalnumStr = digitalnumStr.replaceAll("\\p{Alpha}", "");
          int digitalNum = Integer.parseInt(digitalnumStr);
          if (digitalNum <= 0 || digitalNum > digitalSensors.length)
          {
            return false;
          }
          else
          {
            return digitalSensors[digitalNum - 1].canShowBarGraph();
          }
        }
        else if (singleSelectedDataLine.title != null && 
            (singleSelectedDataLine.title.toLowerCase(Locale.US).contains("flow") ||
                singleSelectedDataLine.title.toLowerCase(Locale.US).contains("rain")))
        {
          return true;
        }
        else
        {
          return false;
        }
      }
    }
    return false;
  }
  
  /**
   * This method decides which initial plot type to use when first viewing a group.
   */
  public RenraRenApplication.dataPlotType getDefaultPlotTypeForDataGroup(DataGroup dg)
  {
    // Soil groups that can show bars keep their own default plot type; other bar-capable groups
    // plot bars.
    if (canShowBarGraphForDataGroup(dg))
    {
      //bar graph-able soil sensors keep the group's default plot type.
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) 
      {
        return dg.getDefaultDataPlotType();
      }
      
      return RenraRenApplication.dataPlotType.DATAPLOT_BAR;
    }
    else
    {
      // if not bargraph able, check to see if the data group defaults
      // to a vertical dispersion, and if so use the current soil plot type.
      if (dg.getDefaultDataPlotType() == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION)
      {
        // Vertical dispersion groups use the plot type last chosen for soil data instead.
        return currentSoilPlotType;
      }
      else
      { //return the default plot type of the given data group
        return dg.getDefaultDataPlotType();
      }
    }
  }
  
  /**
   * Returns the string for the measurement type and unit of a data group.
   */
  public String getMeasurementStringForDataGroup(DataGroup dg, RenraRenApplication.dataPlotType plotType)
  {
    String ret = "";
    
    // The label is built as "<measurement> (<unit>)" when every selected line shares the first
    // line's measurement type, and the mixed-units title otherwise; groups other than the sensor
    // group always get the mixed title.
    boolean usesMetric = shouldDisplayMetricUnits();
    
    // first, determine which measurement type to use
    // second, get the unit as a string
    
    ret = context.getString(R.string.mixed_units_title);
    
    if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
    {
      ArrayList<DataLine> selectedDataLines = dg.getSelectedDataLines();
      
      Object unit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
      
      if (usesMetric)
      {
        unit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
      }
      
      RenraRenApplication.measurementType typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_NONE;
      
      // get the type and unit for the first selected data line
      DataLine selectedDataLine = selectedDataLines.get(0);
      String singleSensor = selectedDataLine.sen;
      if (singleSensor != null && singleSensor.startsWith("an") && !singleSensor.equals("angle"))
      {
        String analognumStr = singleSensor.substring(2);
        int sensorNum = 0;
        try
        {
          sensorNum = Integer.parseInt(analognumStr);
        }
        catch (NumberFormatException e)
        {
          sensorNum = 0;
        }
        if (sensorNum > 0 && sensorNum <= analogSensors.length)
        {
          AnalogSensor as = analogSensors[sensorNum - 1];
          typeForUnit = (RenraRenApplication.measurementType) as.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = as.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = as.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (singleSensor != null && singleSensor.startsWith("dig"))
      {
        String digitalNum = singleSensor.substring(3);
        digitalNum = digitalNum.replaceAll("\\p{Alpha}", "");
        
        int dsensorNum = 0;
        try
        {
          dsensorNum = Integer.parseInt(digitalNum);
        }
        catch (NumberFormatException e)
        {
          dsensorNum = 0;
        }
        if (dsensorNum > 0 && dsensorNum <= digitalSensors.length)
        {
          DigitalSensor ds = digitalSensors[dsensorNum - 1];
          typeForUnit = (RenraRenApplication.measurementType) ds.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = ds.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = ds.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_OTHER
          || selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET)
      {
        typeForUnit = selectedDataLine.getMeasurementType();
        if (usesMetric)
        {
          unit = selectedDataLine.getMetricMeasurementUnitType();
        }
        else
        {
          unit = selectedDataLine.getMeasurementUnitType();
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
      {
        typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_VOLTAGE;
        // A lone battery or signal line returns at once with its fixed label.
        if (selectedDataLines.size() == 1)
        {
          return typeForUnit.toString(context) + " ("
              + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context).trim() + ")";
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
      {
        typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_SIGNAL_STRENGTH;
        if (selectedDataLines.size() == 1)
        {
          return typeForUnit.toString(context);
        }
      }
      
      // next we check all data lines for commonality with the first data line's
      // measurement type
      boolean sameUnitType = true;
      // Lines whose sensor number falls outside the array are skipped rather than counted as a
      // mismatch.
      for (int i = 1; i < selectedDataLines.size(); i++)
      {
        DataLine dl = selectedDataLines.get(i);
        
        String currSen = dl.sen;
        if (currSen != null && currSen.startsWith("an") && !currSen.equals("angle"))
        {
          String csensornumStr = currSen.substring(2);
          int csensorNum = Integer.parseInt(csensornumStr);
          if (csensorNum <= 0 || csensorNum > analogSensors.length)
          {
            continue;
          }
          if (analogSensors[csensorNum - 1].getMeasurementTypeArray().get(0) != typeForUnit)
          {
            sameUnitType = false;
          }
        }
        else if (currSen != null && currSen.startsWith("dig"))
        {
          String cdigitalNumStr = currSen.substring(3).replaceAll("\\p{Alpha}", "");
          int cdsensorNum = Integer.parseInt(cdigitalNumStr);
          if (cdsensorNum <= 0 || cdsensorNum > digitalSensors.length)
          {
            continue;
          }
          if (digitalSensors[cdsensorNum - 1].getMeasurementTypeArray().get(0) != typeForUnit)
          {
            sameUnitType = false;
          }
        }
        else
        {
          boolean didMatch = false;

          if (dl.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
          {
            if (dl.getMeasurementType() == typeForUnit)
            {
              didMatch = true;
            }
          }
          else if (dl.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
          {
            if (typeForUnit == RenraRenApplication.measurementType.MEASUREMENT_VOLTAGE)
            {
              didMatch = true;
            }
          }
          else if (dl.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
          {
            if (typeForUnit == RenraRenApplication.measurementType.MEASUREMENT_SIGNAL_STRENGTH)
            {
              didMatch = true;
            }
          }
          else
          {
            // Line types not listed above never break the match.
            didMatch = true;
          }
          
          if (!didMatch)
          {
            sameUnitType = false;
          }
        }
      }
      
      if (sameUnitType)
      {
        ret = typeForUnit.toString(context);
        
        String unitString;
        if (usesMetric)
        {
          // The unit object holds a metric or English enum according to usesMetric, so the cast
          // matches how it was filled.
          unitString = ((RenraRenApplication.metricUnitType)unit).toString(context);
        }
        else
        {
          unitString = ((RenraRenApplication.englishUnitType)unit).toString(context);
        }
        
        if (!unitString.equals(""))
        {
          ret = ret + " (" + unitString.trim() + ")";
        }
      }
    }
    return ret;
  }
  
  /**
   * Sensor groups use the analog and digital title and grain bin groups the temperature title in
   * the preferred scale; with exactly one selected line the line's long title is used instead.
   * Other group types return an empty string.
   */
  public String getGraphTitleForDataGroup(DataGroup dg, RenraRenApplication.dataPlotType plotType,
      RenraRenApplication.dateRangeType rangeType)
  {
    String ret = "";
    
    if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
    {
      ret = context.getResources().getString(R.string.analog_digital_title);
      
      if (dg.getSelectedDataLines().size() == 1)
      {
        ret = getLongTitleForDataLine(dg.getSelectedDataLines().get(0), dg);
      }
    }
    else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
    {
      String typeString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);

      if (shouldDisplayMetricUnits())
      {
        typeString = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
      }
      
      ret = context.getString(R.string.grain_bin_temp_title) + " (" + typeString + ")";

      if (dg.getSelectedDataLines().size() == 1)
      {
        ret = getLongTitleForDataLine(dg.getSelectedDataLines().get(0), dg);
      }
    }
    
    return ret;
  }
  
  
  /**
   * Builds the long title of a data line, including its unit where there is one.
   * @param dl the data line
   * @param dg the data group holding the line
   * @return the title, or an empty string for unknown group types
   */
  public String getLongTitleForDataLine(DataLine dl, DataGroup dg)
  {
    String ret = "";
    
    boolean usesMetric = shouldDisplayMetricUnits();
    
    // Battery, signal, weighted-average and threshold lines get fixed titles whatever group they
    // are in.
    if (dl.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
    {
      ret =  context.getResources().getString(R.string.battery_voltage_title) + " ("
          + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context).trim() + ")"; 
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
    {
      ret =  context.getString(R.string.signal_strength_title);
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE)
    {
      ret = context.getString(R.string.wa_title);
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_THRESHOLD)
    {
      ret = context.getString(R.string.threshold_title);
    } else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) 
    {
      // for a sensor line, we first look up the measurement unit 
      // before using the line title
      Object unit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
      
      if (usesMetric)
      {
        unit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
      }
      
      RenraRenApplication.measurementType typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_NONE;
      
      String sen = dl.sen;
      
      // Sensor lines find their unit through the analog or digital sensor named by the key, as in
      // getMeasurementStringForDataGroup.
      if (sen != null && sen.startsWith("an") && !sen.equals("angle"))
      {
        Integer sensorNum = 0;
        try
        {
          sensorNum = Integer.valueOf(sen.substring(2));
        }
        catch (NumberFormatException e)
        {
          sensorNum = 0;
        }
        if (sensorNum > 0 && sensorNum <= analogSensors.length)
        {
          sensorNum--; 
          
          AnalogSensor as = analogSensors[sensorNum];
          typeForUnit = (RenraRenApplication.measurementType) as.getMeasurementTypeArray().get(0);
          
          if (usesMetric)
          {
            unit = as.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = as.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (sen != null && sen.startsWith("dig"))
      {
        String digitalNum = sen.substring(3);
        digitalNum = digitalNum.replaceAll("\\p{Alpha}", "");
        
        int sensorNum = Integer.parseInt(digitalNum);
        if (sensorNum > 0 && sensorNum <= digitalSensors.length)
        {
          sensorNum--;
          DigitalSensor ds = digitalSensors[sensorNum];
          typeForUnit = (RenraRenApplication.measurementType) ds.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = ds.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = ds.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (dl.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
      {
        typeForUnit = dl.getMeasurementType();
        if (usesMetric)
        {
          unit = dl.getMetricMeasurementUnitType();
        }
        else
        {
          unit = dl.getMeasurementUnitType();
        }
      }
      
      String unitString;
      if (usesMetric)
      {
        unitString = ((RenraRenApplication.metricUnitType)unit).toString(context);
      }
      else
      {
        unitString = ((RenraRenApplication.englishUnitType)unit).toString(context);
      }

      // only add a unit string when there truly is a unit
      if (!unitString.equals(""))
      {
        unitString = unitString.trim();
        ret = dl.title + " (" + unitString + ")";
      }
      else
      {
        ret = dl.title;
      }
      
    } else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
    {
      
      String typeString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
      
      if (usesMetric)
      {
        typeString = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
      }
      typeString = typeString.trim();
      
      // Grain bin lines always carry the temperature scale.
      ret = dl.title + " (" + typeString + ")";
    }
    
    return ret;
  }
  
  
  /**
   * Returns the simple string name of the Service Level assigned to a station.
   */
  public String getServiceLevelString()
  {
    return service.toString(context);
  }
  
  /**
   * Returns the override with the earliest start date, or null if there is none.
   */
  public LoadControlOverride getCurrentLoadControlOverride()
  {
    LoadControlOverride ret = null;
    
    // A null or empty list gives null.
    if (overrideArray == null || overrideArray.size() == 0)
    {
      return ret;
    }
    else
    {
      ret = overrideArray.get(0);
      for (int k = 1; k < overrideArray.size(); k++)
      {
        LoadControlOverride o = overrideArray.get(k);
        
        // Strictly earlier start dates replace the current pick, so of two equal starts the one
        // earlier in the list is kept.
        if (o.startDate.before(ret.startDate))
        {
          ret = o;
        }
      }
    }
    return ret;
  }
  
  /**
   * Returns a boolean indicating if the object should use metric units for data displays
   */
  public boolean shouldDisplayMetricUnits()
  {
    // Reads the app-wide default shared preferences on every call; false when the key was never
    // stored.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("usesMetricUnits", false);
  }
  
  public boolean isBasic()
  {
    boolean serviceLevelIsBasic = false; 
    if (service == RenraRenApplication.serviceType.BASIC)
    {
      serviceLevelIsBasic = true;
    }
    return serviceLevelIsBasic;
  }
  
  
  public boolean isEnhanced()
  {
    boolean serviceLevelIsEnhanced = false; 
    if (service == RenraRenApplication.serviceType.ENHANCED)
    {
      serviceLevelIsEnhanced = true;
    }
    return serviceLevelIsEnhanced;
  }
  
  public boolean isLite()
  {
    boolean serviceLevelIsLite = false; 
    if (service == RenraRenApplication.serviceType.LITE)
    {
      serviceLevelIsLite = true;
    }
    return serviceLevelIsLite;
  }
  
  public boolean isPro()
  {
    boolean serviceLevelIsPro = false; 
    if (service == RenraRenApplication.serviceType.PRO)
    {
      serviceLevelIsPro = true;
    }
    return serviceLevelIsPro;
  }
  
  /**
   * Updates the unit's state flags for the error code of a request.
   * @return true if error was handled, false if error should be handled by calling method
   */
  public boolean handleError(int errorCode)
  {
    // The application context must be a RenraRenApplication or this cast throws.
    RenraRenApplication app = (RenraRenApplication) this.context.getApplicationContext();
    // The else branch is the only path that returns false, and it also clears the unavailable and
    // owner-locked flags set by earlier failures.
    boolean didHandleAnyError = true;
    // 7: invalid token
    if (errorCode == 7 && !app.tokenIsInvalid)
    {
      //explicitly set invalid flag here
      app.tokenIsInvalid = true;
      
      //send invalid token broadcast
      Intent t = new Intent(context.getString(R.string.kInvalidTokenBroadcast));
      LocalBroadcastManager.getInstance(context).sendBroadcast(t);
    }
    // 8: station unavailable
    else if (errorCode == 8)
    {
      unavailableFlag = true;
    }
    // 11: owner locked
    else if (errorCode == 11)
    {
      ownerLockedFlag = true;
    }
    // any other failing code means there is no new reading
    else if (!commandIsOK(errorCode))
    {
      System.err.println("Refresh test: no new reading");
      hasNewReading = false;
    }
    else
    {
      didHandleAnyError = false;
      unavailableFlag = false;
      ownerLockedFlag = false;
    }
    return didHandleAnyError;
  }
  
  /**
   * Parses the xml into a flat map. Each key is the path of parent tag names
   * joined by ':', with the "num" attribute of a tag appended after its name
   * when present; each value is the trimmed text of the tag.
   * @param xmlText the xml to parse
   * @return the map of tag paths to text values
   */
  public HashMap<String, String> parseWithParentTags(String xmlText)
  {
    // Example: "<a><b num=\"2\">x</b></a>" yields "a:b:2" → "x". The whitespace text between tags
    // is also stored, trimmed to "" under the enclosing path, and a later tag with the same path
    // overwrites an earlier value.
    HashMap<String, String> map = new HashMap<String, String>();

    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);

      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(new StringReader(xmlText));

      int eventType = xpp.getEventType();
      // flatten it to key value.
      String parent = "";
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          String name = xpp.getName();
          // Each start tag extends the current path, so the parent string always names the open
          // tags from the root.
          if (parent != null && !parent.equals(""))
          {
            name = parent + ":" + name;
          }
          String namespace = xpp.getNamespace();
          String num = xpp.getAttributeValue(namespace, "num");
          // append the num attribute when present
          if (num != null)
          {
            name = name + ":" + num;
          }
          parent = name;
        }
        else if (eventType == XmlPullParser.TEXT)
        {
          String value = "";
          try
          {
            value = xpp.getText().trim();
          }
          catch (Exception e)
          {
            value = "";
          }
          map.put(parent, value);
        }
        else if (eventType == XmlPullParser.END_TAG)
        {
          String endName = xpp.getName();
          // drop the closed tag name and everything after it
          String[] pathsArray = parent.split(":");
          String newParent = "";
          for (int i = 0; i < pathsArray.length; i++)
          {
            if (pathsArray[i].equals(endName))
            {
              break;
            }
            if (i == 0)
            {
              newParent = pathsArray[0];
            }
            else
            {
              newParent = newParent + ":" + pathsArray[i];
            }
          }

          parent = newParent;
        }
        eventType = xpp.next();
      }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return map;
  }

  // Provide a key fragment, search for any value associated with it
  public String getValueForSubstringKey(HashMap<String, String> map, String keyFragment)
  {
    // A key matches when it equals the fragment, ends with ":fragment", or contains ":fragment:".
    // HashMap order is unspecified, so with several matches which value is returned is not fixed;
    // no match returns "".
    String value = "";
    Object[] keys = map.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
    {
      String key = (String) keys[i];
      
      if (key.equals(keyFragment))
      {
        value = map.get(key);
        break;
        
      }
      
      else if (key.endsWith(':' + keyFragment))
      {
        value = map.get(key);
        break;
        // only the first value found is returned
      }
      else if (key.contains(':' + keyFragment + ':'))
      {
        value = map.get(key);
        break;
      }
    }
    return value;
  }
  
  // A unit has a single position, so this is its latitude.
  public double getMaxLatitude() {return latitude;}
  
  // A unit has a single position, so this is its longitude.
  public double getMaxLongitude() {return longitude;}


	public double getMinLatitude(){
		return this.latitude;
	}

	public double getMinLongitude(){
		return this.longitude;
	}

	/**
	 * The alias doubles as the Location provider name; only latitude and longitude are set.
	 */
	public Location getPinLocation(){
		Location currentLocation = new Location(this.alias);

		currentLocation.setLatitude(this.latitude);
		currentLocation.setLongitude(this.longitude);

		return currentLocation;
	}

	public Location getOverlayLocation(){
		return getPinLocation();
	}

	/**
	 * Every direction maps to the same overlay location here.
	 */
	public Location getAccessoryLocation(RenraRenApplication.cardinalDirection direction){
		return getOverlayLocation();
	}

	/**
	 * One distance in meters per group member in the group's order, measured with
	 * Location.distanceTo; a member at the same coordinates, such as this unit itself, gives 0.
	 */
	public ArrayList<Double> distanceToGroupMembers(UnitGroup unitGroup){

		ArrayList<Unit> arrayList = unitGroup.units;
		ArrayList<Double> groupDistances = new ArrayList<Double>();
		Location unitLocation;
		Double distanceBetween;
		Unit groupMember;

		Location currentLocation = new Location("");
		currentLocation.setLatitude(this.latitude);
		currentLocation.setLongitude(this.longitude);

		for (int i = 0; i < arrayList.size(); i++){
			groupMember = arrayList.get(i);
			unitLocation = new Location("");
			unitLocation.setLatitude(groupMember.latitude);
			unitLocation.setLongitude(groupMember.longitude);
			distanceBetween = new Double(currentLocation.distanceTo(unitLocation));
			groupDistances.add(distanceBetween);
		}

		return groupDistances;

	}

	public void drawLoadControlImage(Canvas canvas, float leftPosition, float topPosition, float markerHeight){

		float multiplier = .6f;
		int drawable = 0;

		// An active or pending override takes priority over load control, and either beats the
		// approaching icon.
		if (underOverride || pendingOverride){
			drawable = R.drawable.lc_override;
		}
		else if (underLoadControl){
			drawable = R.drawable.lc_under;
		}
		else{
			drawable = R.drawable.lc_approaching;
		}
		// The icon is scaled to 60 % of the marker height and centered on the given point; a
		// resource that fails to decode returns null and makes the next line throw.
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight * multiplier);
		float yPos = bitmap.getHeight();
		float xPos = bitmap.getWidth();

		canvas.drawBitmap(bitmap, leftPosition - (xPos / 2), topPosition - (yPos / 2), null);

	}

	/**
	 * Same centering and 60 % scaling for the fault icon.
	 */
	public void drawFaultImage(Canvas canvas, float leftPosition, float topPosition, float markerHeight){
		float multiplier = .6f;
		int drawable = R.drawable.status_fault;
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight * multiplier);
		float yPos = bitmap.getHeight();
		float xPos = bitmap.getWidth();

		canvas.drawBitmap(bitmap, leftPosition - (xPos / 2), topPosition - (yPos / 2), null);

	}

	public BitmapDescriptor getMarkerIcon(double zoomLevel, String levelDescription) {
		return this.getMarkerIcon(levelDescription);
	}

	/**
	 * MapsInitializer runs first because BitmapDescriptorFactory needs the maps library
	 * initialized; the pin is scaled to the custom marker height converted from dp to pixels.
	 */
	public BitmapDescriptor getMarkerIcon(String levelDescription) {

		MapsInitializer.initialize(context);
		int drawable = R.drawable.custom_pin;
		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);
		return BitmapDescriptorFactory.fromBitmap(bitmap);

	}

	public BitmapDescriptor getMarkerIcon() {
		return this.getMarkerIcon(null);
	}

	/**
	 * Draws the label in white on a transparent bitmap as wide as the battery image, three
	 * margins, the text and 10 px; the battery image is decoded only to size the canvas and is not
	 * drawn.
	 */
	public BitmapDescriptor getAliasMarkerBitmap(double zoom, String label){

		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_ACCESSORY, context.getResources().getDisplayMetrics());
		double leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int drawable = R.drawable.map_battery_black;
		double bitmapMargin = leftMargin * 3;


		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);

		int yPos = bitmap.getHeight();
		double xPos = bitmap.getWidth();

		Paint textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);




		// text shrinks as the zoom level grows
		float textSize = (float) (28 - zoom * 1.2);


		// The size shrinks with zoom: zoom 10 gives 28 − 12 = 16 dp.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));

		Rect textBounds = new Rect();
		textPaint.getTextBounds(label, 0, label.length(), textBounds);

		int textWidth = textBounds.width() + 10;
		int textHeight = textBounds.height();
		
		Bitmap overlayBitmap = Bitmap.createBitmap(((int) (xPos + bitmapMargin + textWidth )), ((int) markerHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBitmap);


		// The baseline sits at (text height + marker height) / 2, which centers the text
		// vertically.
		double areaHeightCenter = (textHeight + markerHeight)/2;
		double areaWidthCenter = (xPos + bitmapMargin)/2;

		canvas.drawText(label, (float) (areaWidthCenter), (float) areaHeightCenter, textPaint);

		return BitmapDescriptorFactory.fromBitmap(overlayBitmap);

	}

	/**
	 * Lays out the accessory icon two margins from the left and vertically centered, then the text
	 * starting after the image plus three margins; black text is used on pressure adapters and
	 * white otherwise.
	 */
	public BitmapDescriptor getMarkerAccessory(String level, RenraRenApplication.overlayType whichType, boolean isPressureAdapter) {

		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_ACCESSORY, context.getResources().getDisplayMetrics());
		double leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int drawable = whichType.getImageResource(isPressureAdapter);


		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);

		double yPos = bitmap.getHeight();
		double xPos = bitmap.getWidth();

		int textWidth;
		int textHeight;

		Paint textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		if (isPressureAdapter){
			textPaint.setColor(Color.BLACK);
		}
		else{
			textPaint.setColor(Color.WHITE);
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The text is 4 px shorter than the marker so it fits its height.
		textPaint.setTextSize((float) markerHeight - 4);

		Rect textBounds = new Rect();
		textPaint.getTextBounds(level, 0, level.length(), textBounds);
		textWidth = textBounds.width();
		textHeight = textBounds.height();

		// the text starts after the image and three margins
		double imageWidth = xPos + 3 * leftMargin;

		Bitmap overlayBitmap = Bitmap.createBitmap((int) (textWidth + imageWidth), ((int) markerHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBitmap);

		canvas.drawBitmap(bitmap, (float) (leftMargin * 2), (float) ((markerHeight - yPos) / 2), null);

		double textHeightCenter = (textHeight + markerHeight)/2;


		canvas.drawText(level, (float) imageWidth, (float) textHeightCenter, textPaint);

		return BitmapDescriptorFactory.fromBitmap(overlayBitmap);
	}

	/**
	 * Scales a drawable so its longer side equals targetHeight while keeping the aspect ratio; a
	 * 100×50 image with target 40 becomes 40×20. Each side is at least 1 px, and null comes back
	 * when the resource cannot be decoded.
	 */
	public Bitmap getScaledBitmap(int drawable, double targetHeight){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		double height = 0;
		double width = 0;
		double newHeight = 0;
		double newWidth = 0;

		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;

		try{
			originalBitmap = BitmapFactory.decodeResource(context.getResources(), drawable, bitmapOptions);
		}
		catch(Exception e){
			return null;
		}

		// handle the possibility that the resource can't be decoded
		if (originalBitmap == null){
			return null;
		}

		height = originalBitmap.getHeight();
		width = originalBitmap.getWidth();

		if (height > width){
			newHeight = targetHeight;
			newWidth = (width/height) * targetHeight;

		}
		else{
			newHeight = (height/width) * targetHeight;
			newWidth = targetHeight;
		}	

		newHeight = Math.max(newHeight, 1);
		newWidth = Math.max(newWidth, 1);

		scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) newWidth, (int) newHeight, true);

		// createScaledBitmap can return the source when the size does not change, so the original
		// is recycled only when a new bitmap was made.
		if (originalBitmap != scaledBitmap) {
			if (!originalBitmap.isRecycled()){
				originalBitmap.recycle();
			}       
		}	

		return scaledBitmap; 
	}

	/**
	 * Hides the marker once 1300 × FEET2METERS meters spans more than 15 pixels at this latitude
	 * and zoom; negative zoom levels also hide it.
	 */
	public boolean shouldShowMarkerForZoomLevel(double zoomLevel) {
		if (zoomLevel < 0){
			return false;
		}
		double meterPerPixel = RenraRenApplication.getMetersPerPixelAtLatitude(this.latitude, zoomLevel);

		double limit = 1300.0 * RenraRenApplication.FEET2METERS;

		double pixelWidth = limit / meterPerPixel;

		if (pixelWidth > 15.0){
			return (false);
		}

		return (true);

	}

	/**
	 * The base class offers no navigation items.
	 */
	public ArrayList<Integer> getNavigationItems(boolean addHyperlink){
		ArrayList<Integer> navigationItems = new ArrayList<Integer>();

		return navigationItems;
	}

	/**
	 * Turns an offset in milliseconds into a TimeZone. The offset is first moved back four hours,
	 * so 0 becomes −14,400,000 ms. Accounts that do not observe daylight time get a fixed zone;
	 * otherwise four fixed zone IDs are tried in order, then the first available ID with that raw
	 * offset that uses daylight time, then a fixed zone.
	 */
	public TimeZone getTimeZoneFromOffset(int offset){
		long unixTimeNow = System.currentTimeMillis() / 1000L;

		int adjustedOffset = offset - (4 * 3600 * 1000);

		System.err.println("The offset for " + this.alias + " is " + offset);

		if (!((RenraRenApplication) (this.context.getApplicationContext())).observeDST){
			System.err.println("The account doesn't observe DST");
			return new SimpleTimeZone(adjustedOffset, "offset timezone");
		}

		TimeZone timeZone = TimeZone.getTimeZone("America/New_York");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/New_York");
		}

		timeZone  = TimeZone.getTimeZone("America/Chicago");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Chicago");
		}

		timeZone = TimeZone.getTimeZone("America/Denver");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Denver");
		}

		timeZone  = TimeZone.getTimeZone("America/Los_Angeles");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Los_Angeles");
		}

		String[] availableIds = TimeZone.getAvailableIDs(adjustedOffset);

		for (String id : availableIds){
			timeZone = TimeZone.getTimeZone(id);
			if (timeZone.useDaylightTime()){
				return timeZone;
			}
		}

		return new SimpleTimeZone(adjustedOffset, "");
	}

	/**
	 * Matching is case-sensitive on the listed spellings; anything else, including "yes", counts
	 * as pending.
	 */
	public RenraRenApplication.commandStatus getCommandStatus(String responseString){
		if (responseString.equals("YES") || responseString.equals("Yes")){
			return RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
		}
		else if (responseString.equals("NO") || responseString.equals("No")){
			return RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
		return RenraRenApplication.commandStatus.COMMAND_PENDING;
	}

	/**
	 * Whole values show no decimals and others one decimal: 45.0 gives "45" and 12.34 gives
	 * "12.3". Metric display always uses one decimal and the bar unit, but the value is not
	 * converted here; the unit text is appended with no space added.
	 */
	public String getPressureString(double pressureValue){

		DecimalFormat oneDigitFormat = new DecimalFormat("#,##0");
		DecimalFormat twoDigitFormat = new DecimalFormat("#,##0.0");
					String pressureString = oneDigitFormat.format(pressureValue);

			if (Math.round(pressureValue) != pressureValue){
				pressureString = twoDigitFormat.format(pressureValue);
			}
			String units =  RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(context);
			
			if (shouldDisplayMetricUnits()){
				pressureString = twoDigitFormat.format(pressureValue);
				units = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(context);
			}
			
			pressureString = pressureString + units;
			
			return pressureString;
	}

	/**
	 * Maps the server's graph-selection code to a sensor type. The argument must be an Integer (an
	 * int autoboxes) or the cast throws; codes outside 0 to 30 give ANALOG_NONE.
	 */
	public RenraRenApplication.analogSensorType assignAnalogSensorType(Object analogSensorString){
		RenraRenApplication.analogSensorType returnedType = RenraRenApplication.analogSensorType.ANALOG_NONE;
		int integerType = ((Integer) analogSensorString).intValue();

		switch(integerType){
		case 0:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_NONE;
			break;
		case 1:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;
			break;
		case 2:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_GEMS_TEMP;
			break;
		case 3:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_RHT_HUMIDITY;
			break;
		case 4:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
			break;
		case 5:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;
			break;
		case 6:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION;
			break;
		case 7:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
			break;			
		case 8:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SSVA;
			break;	
		case 9:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
			break;
		case 10:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;
			break;
		case 11:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR;
			break;	
		case 12:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_10HS;
			break;
		case 13:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS;
			break;
		case 14:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_A2X200;
			break;
		case 15:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D;
			break;
		case 16:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_LEAF_WETNESS;
			break;
		case 17:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SOLAR_RADIATION;
			break;
		case 18:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SPECTRUM_SM100;
			break;
		case 19:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_30;
			break;			
		case 20:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_VOLTAGE_INPUT;
			break;	
		case 21:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_GS1;
			break;
		case 22:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_CT_AMPS;
			break;
		case 23:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS;
			break;
		case 24:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SURE_FIRE_400_PSI;
			break;
		case 25:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT;
			break;
		case 26:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_420_MA;
			break;
		case 27:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
			break;
		case 28:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK;
			break;
		case 29:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_UV_SENSOR;
			break;
		case 30:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC;
			break;					
		}

		return returnedType;
	}

	/**
	 * Codes 0 to 7 map to digital types; any other code gives DIGITAL_NONE.
	 */
	public RenraRenApplication.digitalSensorType assignDigitalSensorType(int digitalSensorInt){

		RenraRenApplication.digitalSensorType returnedType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;

		switch(digitalSensorInt){
		case 0:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
			break;
		case 1:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER;
			break;
		case 2:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED;
			break;
		case 3:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
			break;
		case 4:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
			break;
		case 5:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_PPC_MONITOR;
			break;			
		case 6:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR;
			break;	
		case 7:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE;
			break;
		}
		return returnedType;
	}

	/**
	 * Picks a line type from the sensor key. Order matters: "wavg" is tested before "avg" and
	 * "smtemp" before "sm", so "smtemp1" is a soil temperature line, not a soil moisture line.
	 * Keys that match nothing stay DATALINE_OTHER.
	 */
	public dataLineType assignDataLineType(DataLine dataLine){
		dataLineType returnedLineType = dataLineType.DATALINE_OTHER;
		if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("batt")){
			returnedLineType=  dataLineType.DATALINE_BATTERY;
		}	
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("sig")){
			returnedLineType= dataLineType.DATALINE_SIGNAL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("wavg")){
			returnedLineType= dataLineType.DATALINE_WEIGHTED_AVERAGE;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("threshold")){
			returnedLineType= dataLineType.DATALINE_THRESHOLD;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("avg") || (dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("average")){
			returnedLineType= dataLineType.DATALINE_AVERAGE;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("full")){
			returnedLineType= dataLineType.DATALINE_FULL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("refill")){
			returnedLineType= dataLineType.DATALINE_REFILL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("sum")){
			returnedLineType= dataLineType.DATALINE_SUM;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("stress")){
			returnedLineType= dataLineType.DATALINE_STRESS;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.startsWith("smtemp"))){
			returnedLineType= dataLineType.DATALINE_SOIL_SENSOR_TEMP;
		}
		else if ((dataLine.sen != null) && ((dataLine.sen.startsWith("SS")) || (dataLine.sen.startsWith("sm")))){
			returnedLineType= dataLineType.DATALINE_SOIL_SENSOR;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.startsWith("an")) && !((dataLine.sen.equals("angle")))){
			// "an<N>" refers to the analog sensor on input N
			try{
				// "an2" looks up analog input 2 at array position 1; an index out of range or a
				// sensor without a type throws and is caught, leaving DATALINE_OTHER.
				String sensorInputString = dataLine.sen.split("an")[1];
				int sensorInputNumber = Integer.parseInt(sensorInputString);
				AnalogSensor dLineAnalogSensor = analogSensors[sensorInputNumber - 1];

				if (dLineAnalogSensor.type.isSoilMoistureSensor()){
					returnedLineType= dataLineType.DATALINE_SOIL_SENSOR;	
				}
			}
			catch(Exception e){
				// a malformed or unknown input leaves the line type unchanged
			}
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("etb")){
			returnedLineType= dataLineType.DATALINE_PREV_DAY_ET;
		}

		else if ((dataLine.sen != null) && (dataLine.sen.toLowerCase(Locale.US).contains("pktrlo1") || dataLine.sen.toLowerCase(Locale.US).contains("pktrhi1"))){
			returnedLineType= dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.toLowerCase(Locale.US).contains("pktrlo2") || dataLine.sen.toLowerCase(Locale.US).contains("pktrhi2"))){
			returnedLineType= dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2;
		}

		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("rk1")){
			returnedLineType= dataLineType.DATA_LINE_ANALOG_SENSOR1;
		}

		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("rk2")){
			returnedLineType= dataLineType.DATA_LINE_ANALOG_SENSOR2;
		}
		return returnedLineType;
	}
		
	/**
	 * With id 0 the lines go into a sensor group and a soil group; any other id builds a grain bin
	 * group titled with that cable number, such as "<cable> 3". New groups are merged into an
	 * existing group of the same kind when there is one, otherwise appended to data.
	 */
	public void createDataGroups(ArrayList<DataLine> dataLines, int deviceID) {
		
		if (deviceID == 0) {
			
			// SENSORS and TIMES data group
			DataGroup newGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);
			DataGroup newSoilGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS);
			
			boolean addedDataToNewGroup = false;
			int i;
			for (i = 0; i < dataLines.size(); i += 1) {
				DataLine line = dataLines.get(i);
				switch (line.type) {
					case DATALINE_OTHER:
					case DATALINE_BATTERY:
					case DATALINE_SIGNAL:
					case DATALINE_PREV_DAY_ET:
                    case DATA_LINE_ANALOG_SENSOR1:
                    case DATA_LINE_ANALOG_SENSOR2:
					case DATA_LINE_PK_TRIGGER_SENSOR_1:
					case DATA_LINE_PK_TRIGGER_SENSOR_2:
						// Lines are cloned so the groups never share DataLine objects with the
						// parsed list.
						newGroup.insertDataLine(line.clone());
						addedDataToNewGroup = true;
						break;
					case DATALINE_TIME:
						newGroup.times = line.clone();
						break;
                    case DATALINE_BAR_TIME:
                        newGroup.barTimes = line.clone();
                        break;
					default:
						break;
				}
			}

			boolean addedDataToNewSoilGroup = false;
			for (i = 0; i < dataLines.size(); i += 1) {
				DataLine line = dataLines.get(i);
				// cases are positions in RenraRenApplication.dataLineType
				switch (line.type.ordinal()) {
					case 2:
					case 3:
					case 7:
					case 8:
					case 17:
					case 18:
						// These positions mark the soil group as having data; the positions in the
						// next set are inserted too, but by themselves do not cause the group to
						// be kept.
						newSoilGroup.insertDataLine(line.clone());
						addedDataToNewSoilGroup = true;
						break;
					case 4:
					case 5:
					case 6:
					case 9:
					case 10:
						// added to the soil group without marking it as having data
						newSoilGroup.insertDataLine(line.clone());
						break;
					case 0:
						newSoilGroup.times = line.clone();
						break;
					default:
						break;
				}
			}

			if (addedDataToNewGroup) {
				boolean mergedData = false;
				
				// The new group is merged into every existing sensor group; its values are
				// converted first so they match the group's unit system. The conversion flips
				// hasMetricData, so repeated calls in this loop convert only once.
				for (i = data.size() - 1; i >= 0; i -= 1) {
					DataGroup group = data.get(i);
					
					if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {
						
						checkDataMeasurementsForDataGroup(newGroup);
						group.mergeDataFromGroup(newGroup);
						mergedData = true;
					}
				}
				
				// Without an existing sensor group the new one is appended as is.
				if (mergedData == false)
					data.add(newGroup);
			}
			if (addedDataToNewSoilGroup) {
				boolean mergedData = false;
				for (i = data.size() - 1; i >= 0; i -= 1) {
					DataGroup group = data.get(i);

					if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {

						checkDataMeasurementsForDataGroup(newSoilGroup);
						group.mergeDataFromGroup(newSoilGroup);
						mergedData = true;
					}
				}

				if (!mergedData)
					data.add(newSoilGroup);
			}
		} else {
			
			DecimalFormat formatter = new DecimalFormat("#,##0");
			
			// data group title is the cable number given by the device ID
			DataGroup newGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN);
			// The grouping number is formatted with grouping separators, so 1200 appears as
			// "1,200" in the title.
			newGroup.title = context.getResources().getString(R.string.cable) + " " + formatter.format(deviceID);
			
			int i;
			for (i = 0; i < dataLines.size(); i += 1) {
				DataLine line = dataLines.get(i);
				switch (line.type) {
					case DATALINE_OTHER:
					case DATALINE_BATTERY:
					case DATALINE_SIGNAL:
					case DATA_LINE_ANALOG_SENSOR1:
					case DATA_LINE_ANALOG_SENSOR2:
						newGroup.insertDataLine(line.clone());
						break;
					case DATALINE_TIME:
						newGroup.times = line.clone();
						break;
					default:
						break;
				}
			}
			
			// A cable group with the same title receives the new lines instead of a duplicate
			// group.
			DataGroup matchingGroup = getDataGroupByTitle(context.getResources().getString(R.string.cable) + " " + formatter.format(deviceID));
			
			if (matchingGroup != null) {
				checkDataMeasurementsForDataGroup(newGroup);
				matchingGroup.mergeDataFromGroup(newGroup);
			} else {
				data.add(newGroup);
			}
		}
	}
	
	public void checkDataMeasurementUnits() {
		
		// Empty or null data does nothing.
		if (data != null && data.size() > 0) {
			int i;
			for (i = 0; i < data.size(); i += 1) {
				DataGroup group = data.get(i);
				
				checkDataMeasurementsForDataGroup(group);
			}
		}
	}
	
	/**
	 * Converts a group's values only when the preference differs from the group's hasMetricData,
	 * then records the new system, so calling it twice does nothing the second time. -99999.0 and
	 * null values stay the no-reading value.
	 */
	public void checkDataMeasurementsForDataGroup(DataGroup group) {
		
		boolean shouldDisplayMetric = shouldDisplayMetricUnits();
		if (shouldDisplayMetric != group.hasMetricData) {
			if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {

				for (int i = 0; i < group.lines.size(); i++) {
					DataLine line = group.lines.get(i);

					if (line.canConvertValues()) {
						RenraRenApplication.englishUnitType inputUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
						RenraRenApplication.metricUnitType metricInputUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
						// set up input unit

						int sensorNumber = 0;
						// "an12" and "rk1" take the number after two characters; "pktrlo1" fails
						// that parse and takes the number from position 6, giving 1.
						if (line.sen != null && (line.sen.startsWith("an") || line.sen.startsWith("rk") || line.sen.startsWith("pktr"))) {

							String sensorNumberString = line.sen.substring(2);

							try {
								sensorNumber = Integer.parseInt(sensorNumberString);
							} catch (NumberFormatException e) {
							}

							try {
								if (line.sen.startsWith("pktr")) {
									sensorNumberString = line.sen.substring(6);
									sensorNumber = Integer.parseInt(sensorNumberString);
								}

							} catch (NumberFormatException e) {
							}

							if (sensorNumber > 0 && sensorNumber <= analogSensors.length) {
								AnalogSensor s = analogSensors[sensorNumber - 1];
								inputUnit = s.getMeasurementUnitArray().get(0);
								metricInputUnit = s.getMetricMeasurementUnitArray().get(0);
							}
						} else if (line.sen != null && line.sen.startsWith("dig")) {

							String sensorNumberString = line.sen.substring(3);
							sensorNumberString = sensorNumberString.replaceAll("\\p{Alpha}", "");

							try {
								sensorNumber = Integer.parseInt(sensorNumberString);
							} catch (NumberFormatException e) {
							}

							if (sensorNumber > 0 && sensorNumber <= digitalSensors.length) {
								DigitalSensor s = digitalSensors[sensorNumber - 1];
								inputUnit = s.getMeasurementUnitArray().get(0);
								metricInputUnit = s.getMetricMeasurementUnitArray().get(0);
							}

						} else if (line.type == RenraRenApplication.dataLineType.DATALINE_OTHER
								|| line.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET) {
							inputUnit = line.getMeasurementUnitType();
							metricInputUnit = line.getMetricMeasurementUnitType();
						}

						for (int j = 0; j < line.values.length; j += 1) {
							// Values are assumed to be Doubles; a null slot is replaced with the
							// no-reading value before the cast below.
							if (line.values[j] == null || ((Double)line.values[j]).doubleValue() == -99999.0) {
								line.values[j] = -99999.0;
								continue;
							}
							Double value = (Double)line.values[j];
							Double newValue;

							if (shouldDisplayMetric)
								newValue = RenraRenApplication.convertValue(value.doubleValue(), inputUnit, metricInputUnit);
							else
								newValue = RenraRenApplication.convertValue(value.doubleValue(), metricInputUnit, inputUnit);
							
							line.values[j] = newValue;
						}
					}
				}
				
			} else if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) {
				for (int i = 0; i < group.lines.size(); i += 1) {
					DataLine line = group.lines.get(i);
					// Soil groups convert only soil temperature lines, between Fahrenheit and
					// Celsius.
					if (line.type == RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR_TEMP) {
						RenraRenApplication.englishUnitType convertFrom = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
						RenraRenApplication.metricUnitType convertTo = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
						for (int j = 0; j < line.values.length; j += 1) {
							Double value = (Double)line.values[j];
							Double newValue;
							if (value == null || value.doubleValue() == -99999.0) {
								line.values[j] = -99999.0;
								continue;
							}
							if (shouldDisplayMetric)
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertFrom, convertTo);
							else
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertTo, convertFrom);
							line.values[j] = newValue;
						}
					}
				}
			} else if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN) {
				
				for (int i = 0; i < group.lines.size(); i += 1) {
					DataLine line = group.lines.get(i);
					// convert values if line has numerical data
					if (line.canConvertValues()) {
						
						RenraRenApplication.englishUnitType convertFrom = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
						RenraRenApplication.metricUnitType convertTo = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
						
						for (int j = 0; j < line.values.length; j += 1) {
							Double value = (Double)line.values[j];
							Double newValue;
							if (value == null || value.doubleValue() == -99999.0) {
								line.values[j] = -99999.0;
								continue;
							}
							
							if (shouldDisplayMetric)
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertFrom, convertTo);
							else
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertTo, convertFrom);
								
							line.values[j] = newValue;
						}
					}
				}
			}
			group.hasMetricData = shouldDisplayMetric;
		}
	}

	/**
	 * Looks in requests only; completed requests are tracked in a separate list.
	 */
	public boolean hasExecutedRequest(RenraRenApplication.requestType request) {
		
		int i;
		for (i = 0; i < requests.size(); i += 1) {
			if (requests.get(i) == request)
				return true;
		}
		return false;
	}
	
	public String getAccessoryText(RenraRenApplication.overlayType overlayType, boolean includeUnits) {
		String accessoryText = null;
		
		switch (overlayType) {
			case OVERLAY_SIGNAL: {
				// Signal is shown as a whole number and battery with two decimals, with the volt
				// unit when requested.
				DecimalFormat numFormatter = new DecimalFormat("#,##0");
				accessoryText = numFormatter.format(this.signal);
				break;
			}
			case OVERLAY_BATTERY: {
				DecimalFormat numFormatter = new DecimalFormat("#,##0.00");
				if (includeUnits)
					accessoryText = numFormatter.format(this.batt) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context);
				else
					accessoryText = numFormatter.format(this.batt);
				break;
			}
			// Rain overlays map 12 hr, 24 hr, week and year to value slots 0 through 3 of the rain
			// sensor.
			case OVERLAY_12_HR_RAIN: {
				accessoryText = getRainAccessoryText(0, includeUnits);
				break;
			}
			case OVERLAY_24_HR_RAIN: {
				accessoryText = getRainAccessoryText(1, includeUnits);
				break;
			}
			case OVERLAY_WEEK_RAIN: {
				accessoryText = getRainAccessoryText(2, includeUnits);
				break;
			}
			case OVERLAY_YTD_RAIN: {
				accessoryText = getRainAccessoryText(3, includeUnits);
				break;
			}
			default:
				break;
		}
		return accessoryText;
	}
	
	/**
	 * Returns null for slots outside 0 to 3 or when there is no rain sensor; with several tipping
	 * buckets the last one in the array wins.
	 */
	public String getRainAccessoryText(int rainType, boolean includeUnits) {
		
		if (rainType < 0 || rainType > 3 || digitalSensors == null)
			return null;

		String rainAccessoryText = null;
		int i;
		for (i = 0; i < digitalSensors.length; i += 1) {
			DigitalSensor ds = digitalSensors[i];
			
			if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET) { // rain sensor
				if (includeUnits) {

					rainAccessoryText = ds.getCurrentValueString(context, rainType) + ds.getMeasurementUnitString(context, rainType);
				} else {

					rainAccessoryText = ds.getCurrentValueString(context, rainType);
				}
			}
		}
		return rainAccessoryText;

	}
	
	/**
	 * Builds the glance list in this order: enabled relays, then switch states, then one entry per
	 * measurement of every other configured sensor. Relays and switches carry a green or red
	 * color, sensors carry text, image and name.
	 */
	public ArrayList<HashMap<String, String>> getGlanceViewSensorData() {
		
		ArrayList<HashMap<String, String>> glanceData = new ArrayList<>();

		if (relay1 != null && !relay1.disabledFlag) {
			String relay1Color = (relay1.state) ? "green" : "red";
			HashMap<String, String> relay1Map = new HashMap<>();
			relay1Map.put("color", relay1Color);
			relay1Map.put("text", relay1.alias);
			glanceData.add(relay1Map);
		}

		if (relay2 != null && !relay2.disabledFlag) {
			String relay2Color = (relay2.state) ? "green" : "red";
			HashMap<String, String> relay2Map = new HashMap<>();
			relay2Map.put("color", relay2Color);
			relay2Map.put("text", relay2.alias);
			glanceData.add(relay2Map);
		}

		// The extra relays are read only for the unit type tested here, whose object is a
		// CropLink.
		if (unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
			CropLink cl = (CropLink)this;
			if (cl.hasExtraRelays) {
				
				if (!cl.relay3.disabledFlag) {
					String relay3Color = (cl.relay3.state) ? "green" : "red";
					HashMap<String, String> relay3Map = new HashMap<String, String>();
					relay3Map.put("color", relay3Color);
					relay3Map.put("text", cl.relay3.alias);
					glanceData.add(relay3Map);
				}
				if (!cl.relay4.disabledFlag) {
					String relay4Color = (cl.relay4.state) ? "green" : "red";
					HashMap<String, String> relay4Map = new HashMap<String, String>();
					relay4Map.put("color", relay4Color);
					relay4Map.put("text", cl.relay4.alias);
					glanceData.add(relay4Map);
				}
				
				if (!cl.relay5.disabledFlag) {
					String relay5Color = (cl.relay5.state) ? "green" : "red";
					HashMap<String, String> relay5Map = new HashMap<String, String>();
					relay5Map.put("color", relay5Color);
					relay5Map.put("text", cl.relay5.alias);
					glanceData.add(relay5Map);
				}
			}
		}
		
		ArrayList<HashMap<String, String>> switchList = new ArrayList<>();
		ArrayList<HashMap<String, String>> deviceList = new ArrayList<>();
		if (analogSensors != null) {
			int i;
			for (i = 0; i < analogSensors.length; i += 1) {
				AnalogSensor analogSensor = analogSensors[i];
				if (analogSensor != null) {

					// Each sensor's preferred system is refreshed from the preference before its
					// text is formatted.
					analogSensor.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

					if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH) {
						String switchStateString = analogSensor.getNonNumericValueString(0);
						// A switch is green when its state text equals the localized "on" in upper
						// case, red otherwise.
						String switchColor = (switchStateString.equals(context.getString(R.string.on).toUpperCase())) ? "green" : "red";
						HashMap<String, String> switchMap = new HashMap<>();
						switchMap.put("color", switchColor);
						switchMap.put("text", analogSensor.alias);
						switchList.add(switchMap);

					} else if (analogSensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE) {

						ArrayList<RenraRenApplication.measurementType> analogMeasurements = analogSensor.getMeasurementTypeArray();

						int j;
						for (j = 0; j < analogMeasurements.size(); j += 1) {

							String text = analogSensor.getCurrentValueString(context, j) + analogSensor.getMeasurementUnitString(context, j);
							HashMap<String, String> map = new HashMap<>();
							map.put("text", text);
							// Tank sensors use the drawn glance graphic instead of an image
							// resource.
							if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR ||
                                analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D ||
							    analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                            {
								// tank monitors show a dedicated glance graphic
								
								map.put("image", "glanceGraphic");
							} else {
								map.put("image", String.valueOf(analogSensor.getSensorImageResource()));
							}
							map.put("name", analogSensor.alias);
							deviceList.add(map);
						}
					}
				}
			}
		}
		
		if (digitalSensors != null) {
			int i;
			for (i = 0; i < digitalSensors.length; i += 1) {
				DigitalSensor digitalSensor = digitalSensors[i];
				if (digitalSensor != null) {
					
					digitalSensor.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
					
					if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE) {
						String switchStateString = digitalSensor.getNonNumericValueString(0);
						String switchColor = (switchStateString.equals(context.getString(R.string.on).toUpperCase())) ? "green" : "red";
						HashMap<String, String> switchMap = new HashMap<String, String>();
						switchMap.put("color", switchColor);
						switchMap.put("text", digitalSensor.alias);
						switchList.add(switchMap);

						
					} else if (digitalSensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE) {
						ArrayList<RenraRenApplication.measurementType> digitalMeasurements = digitalSensor.getMeasurementTypeArray();
						
						int j;
						for (j = 0; j < digitalMeasurements.size(); j += 1) {
							RenraRenApplication.measurementType measurement = digitalMeasurements.get(j);
							
							String measurementString = "";
							String sensorName = digitalSensor.alias;
							switch (measurement) {
								case MEASUREMENT_WEEK_RAIN:
									measurementString = context.getString(R.string.week_title);
									sensorName = digitalSensor.alias + "-" + measurementString;
									break;
								case MEASUREMENT_DAY_RAIN:
								case MEASUREMENT_DAY_ET:
									measurementString = "24" + context.getString(R.string.hour_abbreviation);
									sensorName = digitalSensor.alias + "-" + measurementString;
									break;
								case MEASUREMENT_12HR_RAIN:
									// 12 hr rain is left out of the glance view.
									continue;
								case MEASUREMENT_PREV_DAY_ET:
									if(digitalSensor.getCurrentValueString(context, j) == "N/A") {
										continue;
									}
									measurementString = context.getString(R.string.previous_day_et_abbr);
									sensorName = context.getString(R.string.previous_day_et_title);
									break;
								case MEASUREMENT_CURRENT_RAIN:
								case MEASUREMENT_CURRENT_ET:
									measurementString = "12" + context.getString(R.string.hour_abbreviation);
									sensorName = digitalSensor.alias + "-" + measurementString;
									break;
								case MEASUREMENT_YTD_RAIN:
								case MEASUREMENT_YTD_ET:
									measurementString = context.getString(R.string.year_title);
									sensorName = digitalSensor.alias + "-" + measurementString;
									break;
								default:
									break;
							}
							String imageString = String.valueOf(digitalSensor.getSensorImageResource());
							String titleString = measurementString + "-" + digitalSensor.getCurrentValueString(context, j) + digitalSensor.getMeasurementUnitString(context, j);
							// A measurement without a prefix shows value and unit alone.
							if (measurementString.isEmpty() || measurementString.equals("")) {
								titleString = digitalSensor.getCurrentValueString(context, j) + digitalSensor.getMeasurementUnitString(context, j);
							}
							String detailString = digitalSensor.getCurrentValueString(context, j) + " " + digitalSensor.getMeasurementUnitString(context, j);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", imageString);
							map.put("text", titleString);
							map.put("name", sensorName);
							map.put("detailText", detailString);
							deviceList.add(map);
						}
					}
				}
			}
		}
		// Switches are appended before sensors so they appear right after the relays.
		if (switchList.size() > 0) {
			glanceData.addAll(switchList);
		}
		if (deviceList.size() > 0) {
			glanceData.addAll(deviceList);
		}
		
		return glanceData;
	}
	
	public ArrayList<HashMap<String, String>> getVRIModuleDisplayData() {
		return new ArrayList<>();
	}
	
	/**
	 * Each available item becomes a label/type/value map; an item whose value is itself JSON takes
	 * its label from the first entry of that value's labels array. An empty-slot entry is always
	 * put first, and items that fail to read are skipped.
	 */
	public ArrayList<HashMap<String, String>> getAvailableItemDisplayData() {
		
		if (availableItems == null)
			return new ArrayList<>();

		ArrayList<HashMap<String, String>> itemVector = new ArrayList<>();
		int i;
		for (i = 0; i < availableItems.length(); i += 1) {
			JSONObject itemObject;
			try {
				itemObject = (JSONObject)availableItems.get(i);
				String itemLabel = itemObject.getString("label");
				String itemType = itemObject.getString("type");
				String itemValue = itemObject.getString("value");
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				// a JSON value carries its label as the first entry of its labels array
				if (JSONParser.isJSONValid(itemObject)) {
					itemLabel = itemObject.getJSONObject("value").getJSONArray(context.getString(R.string.kLabels)).get(0).toString();
				}
			
				map.put("label", itemLabel);
				map.put("type", itemType);
				map.put("value", itemValue);
				itemVector.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		HashMap<String, String> emptySlotMap = new HashMap<String, String>();
		emptySlotMap.put("label", context.getString(R.string.empty_slot_title));
		emptySlotMap.put("type", context.getString(R.string.kEmptySlot));
		emptySlotMap.put("value", "");
		itemVector.add(0, emptySlotMap);
		
		return itemVector;
		
	}

// root device type

    // Device Card Parsing
    public ArrayList<HashMap<String,String>> getDefaultItemDisplayData()
    {
        // Builds the four device card slots from defaultItems: each slot is either an empty map or
        // a name/image/text map. A slot stays empty when its image or text ends up empty. Null
        // defaultItems returns an empty list, and a slot whose parsing throws is left out, so the
        // list can be shorter than four.
        ArrayList<HashMap<String,String>> displayData = new ArrayList<HashMap<String, String>>();
        DecimalFormat df = new DecimalFormat("#,##0");
        DecimalFormat df1d = new DecimalFormat("#,##0.0");
        DecimalFormat df2d = new DecimalFormat("#,##0.00");

        // Positions past the end of defaultItems become empty maps, keeping the card at four
        // slots.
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

                JSONObject currentJsonObject = (JSONObject) defaultItems.get(i);

                String displayString = "";
                String imageString = "";
                String type = ParseTool.parseString(currentJsonObject, "type");
                String value = ParseTool.parseString(currentJsonObject, "value");
                String label = ParseTool.parseString(currentJsonObject, "label");
                // the raw value is shown unless a branch below replaces it
                String valueString = value;

                // The last-reading slot shows the date when the reading is more than a day old and
                // the time otherwise, both in the unit's zone.
                if(type.equals("date"))
                {
                    displayString = context.getString(R.string.last_reading_title);

                    imageString = String.valueOf(R.drawable.reading);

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
                    valueString = df2d.format(batt) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context);
                }
                else if(type.equals("pnl_volts"))
                {
                    displayString = context.getString(R.string.voltage_title);
                    imageString = String.valueOf(R.drawable.sensor_voltage);
                    // Panel voltage exists only on the CommanderVP class, so other units keep the
                    // raw value.
                    if(this.isCommanderVP() || this.isIconLink())
                    {
                        valueString = df.format(((CommanderVP)this).panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context);
                    }
                }
                else if(type.equals("sigstr"))
                {
                    displayString = context.getString(R.string.signal_strength_title);
                    imageString = String.valueOf(R.drawable.signal);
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

                    // Power values are matched ignoring case; unknown values keep the raw text
                    // with the off icon.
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

                    // Speed and depth texts come from the PivotController class; other units show
                    // the raw value.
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
                    // The VRI slot shows ON when the value contains the always-on ability key, and
                    // OFF otherwise, prefixed by the VRI variant named in the value.
                    if (value.toLowerCase(Locale.US).contains(context.getString(R.string.kAlwaysOnCmdAbility))) {
                        offString = context.getString(R.string.on).toUpperCase();
                    }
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
                    displayString = context.getString(R.string.pressure_title);
                    // The icon depends on whether the label equals the mV pressure key.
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

                    // Outputs count as on for "on" or "1", ignoring case.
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
                        // "analog3tc" names input 3 through the single character after "analog";
                        // the rest of the type, "3tc", selects capacity, volume or SI values.
                        int mAnalogPortNumber = Integer.parseInt(type.substring(6, 7));
                        if (getAnalogSensorForInput(mAnalogPortNumber) != null)
                        {
                            AnalogSensor analogSensor = getAnalogSensorForInput(mAnalogPortNumber);
                            String valueData_unitType = type.substring(6);
                            boolean valueData_contains_tc_key = valueData_unitType.contains("tc");
                            boolean valueData_contains_volume_key = valueData_unitType.contains("volume");
                            boolean valueData_contains_si_key = valueData_unitType.contains("si");
                            int mAnalogUnits = 0;
                            if(valueData_contains_tc_key) {
                                // The value slot depends on the sensor layout built by
                                // assignAnalogValues: total capacity sits at slot 5 on a 4–20 mA
                                // tank and slot 3 on other tanks, volume at slot 2 on a 4–20 mA
                                // tank.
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

                            if (!valueData_contains_tc_key) {
                                imageString = String.valueOf(analogSensor.getSensorImageResource());
                            }
                            String unitString =  analogSensor.getMeasurementUnitString(context, mAnalogUnits);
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
                            // "digital2" names input 2 through everything after "digital".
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

                                    // Switch closures on units where isAquaTrac is true show the
                                    // first label of a JSON value; a label that cannot be read
                                    // skips the slot entirely.
                                    if(JSONParser.isJSONValid(currentJsonObject)) {
                                        JSONObject obj = currentJsonObject.getJSONObject("value");
                                        JSONArray arr = obj.getJSONArray(context.getString(R.string.kLabels));
                                        try {
                                            valueString = arr.get(0).toString();
                                        } catch (JSONException e) {
                                            continue;
                                        }
                                    } else {
                                        valueString = "";
                                    }

                                    imageString = digitalSensor.getCurrentValueString(context, 0).equalsIgnoreCase(context.getString(R.string.on)) ? String.valueOf(R.drawable.relay_on) : String.valueOf(R.drawable.relay_off);
                                } else {
                                    displayString = digitalSensor.getDisplayString(context);
                                    boolean isTippingBucket = digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
                                    imageString = String.valueOf(digitalSensor.getSensorImageResource());
                                    // Tipping buckets show their 24 hr value, other sensors slot
                                    // 0.
                                    valueString = digitalSensor.getCurrentValueString(context, isTippingBucket? 1: 0);
                                }
                            }
                        }
                        else
                        {
                            boolean isRelayStatus =  type.startsWith("relay");

                            if(isRelayStatus)
                            {
                                // "relay3" names relay 3; relays 3 and 4 exist only on the two
                                // subclasses checked below.
                                int relayNumber = Integer.valueOf(type.substring(5));

                                switch (relayNumber) {
                                    case 1:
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
                                int numWarnings = 0;

                                // Each warning found overwrites the text, so one warning shows its
                                // own text and more than one shows a count.
                                if(this.badBattery)
                                {
                                    numWarnings++;
                                    valueString = context.getString(R.string.bad_battery_title);
                                }

                                if (this.isFieldCommander() || this.isPrecisionLink() || this.isValleyPumpController() || this.isPivoTrac())
                                {
                                    if (gpsfix.toLowerCase().equals("none"))
                                    {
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
                                    // Units where isIconLink is true replace the text with the
                                    // server's own value when it mentions diagnostics or warnings
                                    // and is not "No Warnings".
                                    if(value.contains("Diagnostics")
                                            || (!value.contains("No Warnings") && (value.contains("Warning") || value.contains("Warnings")))){
                                        imageString = String.valueOf(R.drawable.info_warnings);
                                        valueString = value;
                                    }
                                }
                            }
                            else if(type.startsWith("endgun"))
                            {
                                // "endgun2" names end gun 2; numbers outside 1 to 4 leave the
                                // state off with an empty title.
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
                                displayString = context.getString(R.string.angle_title);
                                imageString = String.valueOf(R.drawable.status_angle);
                            }
                            else if (type.equals(context.getString(R.string.kTotalGenerationToday)))
                            {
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
                                SimpleDateFormat dateFormatUTC = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                                dateFormatUTC.setTimeZone(timezone);
                                // The value is a MM/dd/yy HH:mm:ss time stamp in the unit's zone;
                                // a parse failure skips the slot through the ParseException catch.
                                soilMoistureLastReading = dateFormatUTC.parse(value);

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
                                displayString = "";
                                imageString = "";
                                valueString = "";
                            }
                        }
                    }
                }

                // A slot is kept only with both an image and a text; a missing title alone does
                // not empty it.
                if (imageString.equals("") || valueString.equals(""))
                {
                    HashMap<String,String> emptyHashMap = new HashMap<String, String>();
                    displayData.add(emptyHashMap);
                }
                else
                {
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


	/**
	 * Always returns four maps; only the first is filled, with the 3G-off title and icon.
	 */
	public ArrayList<HashMap<String, String>> get3gTo4gSupportItemDisplayData() {
		// each map consists of "name" (title), "image" (image id string) and "text" (label beneath title)
		ArrayList<HashMap<String, String>> displayData = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < 4; i++) {
			HashMap<String, String> singleItem = new HashMap<String, String>();

			String name = "";
			String image = "";
			String text = "";

			// Prefill based on slot number
			if (i == 0) {
				name = context.getString(R.string.off_3g_title);
				image = String.valueOf(R.drawable.ic_3g_off);
				text = context.getString(R.string.off_3g_title);
			}

			// Leave the slot's map empty if the text is empty
			if (!text.equals("")) {
				singleItem.put("name", name);   // Title
				singleItem.put("image", image); // Icon
				singleItem.put("text", text);   // Label beneath icon
			}

			displayData.add(singleItem);
		}

		return displayData;
	}

	// Returns up to 4 HashMap items: each map consists of "name" (title), "type" (name used in saved JSON) and "text" (label beneath title)
	public ArrayList<HashMap<String, String>> getSelectedItemDisplayData() {
		// Returns up to four slots for the card editor. Missing positions become empty-slot
		// entries, a slot whose JSON value has unreadable labels is left out, and items with an
		// empty type or value show the empty-slot title but keep their type and value.
		ArrayList<HashMap<String, String>> displayData = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < 4; i++) {
			// Check if there is selectable data for the card slot
			// If there is none, add an empty slot
			if (i >= defaultItems.length()) {
				HashMap<String, String> singleItem = new HashMap<String, String>();
				String name = context.getString(R.string.empty_slot_title);
				singleItem.put("name", name);	// Title
				singleItem.put("type", context.getResources().getString(R.string.kEmptySlot));	// Type of selected data
				singleItem.put("text", "");		// Label beneath icon
				displayData.add(singleItem);
				continue;
			}

			JSONObject nItemData;
			try {
				nItemData = (JSONObject) defaultItems.get(i);
			} catch (JSONException e) {
				// If a slot is not found, do not add it
				continue;
			}

			// Parse basic data
			String type = ParseTool.parseString(nItemData, "type");
			String itemValue = ParseTool.parseString(nItemData, "value");
			String label = ParseTool.parseString(nItemData, "label");

			// An item whose value is JSON takes its name from the first entry of the value's
			// labels array.
			if (JSONParser.isJSONValid(nItemData)) {
				String labelsStr = context.getString(R.string.kLabels);

				try {
					JSONObject itemData = nItemData.getJSONObject("value");
					JSONArray itemLabels = itemData.getJSONArray(labelsStr);

					label = itemLabels.get(0).toString();
				} catch (JSONException e) {
					// If the labels cannot be read, do not add the slot
					continue;
				}
			}

			// Show an empty slot if the type or the value of the selected data is empty
			if (type.equals("") || itemValue.equals("")) {
				HashMap<String, String> singleItem = new HashMap<String, String>();
				String name = context.getString(R.string.empty_slot_title);
				singleItem.put("name", name);	// Title
				singleItem.put("type", type);	// Type of selected data
				singleItem.put("text", itemValue);		// Label beneath icon
				displayData.add(singleItem);
			} else {

				HashMap<String, String> singleItem = new HashMap<String, String>();
				String name = label;
				singleItem.put("name", name);   	// Title
				singleItem.put("type", type);		// Type of selected data
				singleItem.put("text", itemValue);  // Data values beneath icon

				displayData.add(singleItem);
			}
		}

		return displayData;
	}

	// Stores the rate in GPH, converting from cubic meters per hour when metric units are displayed
	public void setRelayRateValue(Relay relay, double rate) {
		// Rates are always stored in GPH; with metric display the entered value is taken as cubic
		// meters per hour and converted first.
		if (shouldDisplayMetricUnits())
			rate = RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR,
					RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
		relay.rate = rate;
	}

	/**
	 * The inverse of setRelayRateValue: the stored GPH is converted for metric display.
	 */
	public double getRelayRate(Relay relay) {
		if (shouldDisplayMetricUnits())
			return RenraRenApplication.convertValue(relay.rate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH,
					RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
		return relay.rate;
	}

	public boolean hasVRI() {
		return false;
	}

	public boolean hasTankTracSupport() {
		return false;
	}

	/**
	 * Copies state into u for display. Sensors, commands, notes, field data, load control lists
	 * and relays are copied element by element, while data, requests, completedRequests,
	 * sharedWith, selectedItems, availableItems, cmdAbilities and pivotZoneZoom are the same
	 * objects in both units.
	 */
	public Unit copyPropertiesToUnit(Unit u) {
		u.identifier = identifier;
		u.context = this.context;
		u.alias = alias;
		u.unitType = unitType;
		u.handle = handle;
		u.groupNumber = groupNumber;
		u.orderInGroup = orderInGroup;
		u.serial = serial;
		u.version = version;
		u.dev3G = dev3G;
		u.service = service;
		u.cmdAbilities = cmdAbilities;
		u.mdCfgAbilities = mdCfgAbilities;
		// copyDefaultItems builds a new array instead of sharing this one
		u.defaultItems = copyDefaultItems();
		u.selectedItems = selectedItems;
		u.availableItems = availableItems;
		u.latitude = latitude;
		u.longitude = longitude;
		u.pivotALatitude = pivotALatitude;
		u.pivotBLatitude = pivotBLatitude;
		u.pivotCLatitude = pivotCLatitude;
		u.pivotDLatitude = pivotDLatitude;
		u.pivotALongitude = pivotALongitude;
		u.pivotBLongitude = pivotBLongitude;
		u.pivotCLongitude = pivotCLongitude;
		u.pivotDLongitude = pivotDLongitude;
		u.pivotZoneZoom = pivotZoneZoom;
		u.timezone = timezone;
		u.powerTypeText = powerTypeText;
		u.serviceLevelText = serviceLevelText;
		u.carrierText = carrierText;
		u.badBattery = badBattery;
		u.gpsfix = gpsfix;
		u.dataIsAvailable = dataIsAvailable;
		u.allowsDealerControl = allowsDealerControl;
		u.unavailableFlag = unavailableFlag;
		u.ownerLockedFlag = ownerLockedFlag;
		u.behind = behind;
		u.power = power;
		u.batt = batt;
		u.signal = signal;
		u.quickCommandStatus = quickCommandStatus;
		u.currentPage = currentPage;
		u.lastReading = lastReading;
		u.lastReadingUNIXTime = this.lastReadingUNIXTime;
		u.hasNewReading = hasNewReading;
		u.checkForNewReading = checkForNewReading;
		u.activeCmds = copyActiveCmds();
		u.fiveCmds = copyFiveCmds();
		u.timedCommands = copyTimedCommands();
		u.notes = copyNotes();
		u.fieldinformation = copyFieldInformation();
		u.analogSensors = copyAnalogSensors();
		u.digitalSensors = copyDigitalSensors();
		u.numAnalogInputs = numAnalogInputs;
		u.numDigitalInputs = numDigitalInputs;
		u.hasInputNames = hasInputNames;
		u.loadControlMonitorEnabled = loadControlMonitorEnabled;
		u.pendingLoadControl = pendingLoadControl;
		u.underLoadControl = underLoadControl;
		u.loadControlArray = copyLoadControlArray();
		u.pendingOverride = pendingOverride;
		u.underOverride = underOverride;
		u.overrideArray = copyOverrideArray();
		u.loadControlRestartEnabled = loadControlRestartEnabled;
		u.ignoreTimedCommands = ignoreTimedCommands;
		u.loadControlAutoStop = loadControlAutoStop;
		u.relay1 = this.relay1.copy();
		u.relay2 = this.relay2.copy();
		u.hasRelayOnTime = hasRelayOnTime;
		u.hasRelayOffTime = hasRelayOffTime;
		u.data = this.data;
		u.currentSoilPlotType = this.currentSoilPlotType;
		u.requests = this.requests;
		u.completedRequests = this.completedRequests;
		u.isProgramNeedsGetLastReading = this.isProgramNeedsGetLastReading;
		u.isPkAnalog1 = this.isPkAnalog1;
		u.isPkAnalog2 = this.isPkAnalog2;
		u.isFlowConfigured = this.isFlowConfigured;
		u.isOwned = this.isOwned;
		u.sharedWith = this.sharedWith;
		u.brand = brand;
		u.ptDeviceId = ptDeviceId;
		return u;
	}

	/**
	 * Null defaultItems gives an empty array rather than null.
	 */
	private JSONArray copyDefaultItems() {
		JSONArray copyDefaultItems = new JSONArray();

		if (defaultItems != null) {
			for (int i = 0; i < defaultItems.length(); i++) {
				try {
					copyDefaultItems.put(defaultItems.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return copyDefaultItems;
	}

	public ArrayList<Command> copyActiveCmds() {
		ArrayList<Command> arrayList = new ArrayList<Command>();
		for (int i = 0; i < activeCmds.size(); i++) {
			arrayList.add(activeCmds.get(i).copy());
		}
		return arrayList;
	}

	public ArrayList<Command> copyFiveCmds() {
		ArrayList<Command> arrayList = new ArrayList<Command>();
		if (!fiveCmds.isEmpty()) {
			for (int i = 0; i < fiveCmds.size(); i++) {
				arrayList.add(fiveCmds.get(i).copy());
			}
		}
		return arrayList;
	}

	public ArrayList<TimedCommand> copyTimedCommands() {
		if (timedCommands == null)
			return null;
		ArrayList<TimedCommand> arrayList = new ArrayList<TimedCommand>();
		for (int i = 0; i < timedCommands.size(); i++) {
			if (timedCommands.get(i) != null) {
				arrayList.add(timedCommands.get(i).copy());
			}
		}
		return arrayList;
	}

	public ArrayList<Note> copyNotes() {
		ArrayList<Note> arrayList = new ArrayList<Note>();
		for (int i = 0; i < notes.size(); i++) {
			if (notes.get(i) != null) {
				arrayList.add(notes.get(i).copy());
			}
		}
		return arrayList;
	}

	public ArrayList<FieldInformation> copyFieldInformation() {
		ArrayList<FieldInformation> arrayList = new ArrayList<FieldInformation>();
		for (int i = 0; i < fieldinformation.size(); i++) {
			arrayList.add(fieldinformation.get(i).copy());
		}
		return arrayList;
	}

	/**
	 * Null entries are filled with new default sensors so the copy has no gaps; a null array stays
	 * null.
	 */
	public AnalogSensor[] copyAnalogSensors() {
		if (analogSensors == null)
			return null;
		AnalogSensor[] arrayList = new AnalogSensor[analogSensors.length];
		for (int i = 0; i < analogSensors.length; i++) {
			if (analogSensors[i] == null) {
				arrayList[i] = new AnalogSensor(context, i);
			} else {
				arrayList[i] = analogSensors[i].copy();
			}
		}
		return arrayList;
	}

	public DigitalSensor[] copyDigitalSensors() {
		if (digitalSensors == null)
			return null;
		DigitalSensor[] arrayList = new DigitalSensor[digitalSensors.length];
		for (int i = 0; i < digitalSensors.length; i++) {
			if (digitalSensors[i] == null) {
				arrayList[i] = new DigitalSensor(context, i);
			} else {
				arrayList[i] = digitalSensors[i].copy();
			}
		}
		return arrayList;
	}

	public ArrayList<LoadControlEvent> copyLoadControlArray() {
		if (loadControlArray == null)
			return null;
		ArrayList<LoadControlEvent> arrayList = new ArrayList<LoadControlEvent>();
		for (int i = 0; i < loadControlArray.size(); i++) {
			if (loadControlArray.get(i) != null) {
				arrayList.add(loadControlArray.get(i).copy());
			}
		}
		return arrayList;
	}

	public ArrayList<LoadControlOverride> copyOverrideArray() {
		if (overrideArray == null)
			return null;
		ArrayList<LoadControlOverride> arrayList = new ArrayList<LoadControlOverride>();
		for (int i = 0; i < overrideArray.size(); i++) {
			if (overrideArray.get(i) != null) {
				arrayList.add(overrideArray.get(i).copy());
			}
		}
		return arrayList;
	}

	// ClusterItem methods
	@Override
	public LatLng getPosition() {
		return new LatLng(latitude, longitude);
	}

	@Override
	public String getTitle() {
		return alias;
	}

	@Override
	public String getSnippet() {
		return String.valueOf(identifier);
	}

	/**
	 * The base class returns no copy.
	 */
	public Unit copy() {
		return null;
	}

	/**
	 * Only 0 counts as success for every response parser in this class.
	 */
	public boolean commandIsOK(int index) {
		return index == 0;
	}

	public String getActiveField() {
		return "";
	}

	public void sendMainConfig() {
	}

	public void sendTimedCommand(TimedCommand tCmd, boolean setTimeStamp) {
	}

	public boolean showWidgetOfType(String type) {
		return false;
}

	public boolean isShowSchedulingCVRPrompt() {
		return false;
	}

	public void sendPendingCommands(ArrayList<String> commands) {
	}

	public void sendGraphDefaults(ArrayList<String> graphDefaults) {
	}

	public void sendGraphDefaults(HashMap<String, Object> graphDefaults) {
	}

	public boolean isDev3G() {
			 return dev3G && !context.getResources().getBoolean(R.bool.isTablet);
	}

	public boolean isDev3GSoft() {
		return dev3GSoft && !context.getResources().getBoolean(R.bool.isTablet);
	}

	public boolean isDev3GSoftTab() {
		return dev3GSoft && context.getResources().getBoolean(R.bool.isTablet);
	}

	public boolean shouldPlotInvertedForDataGroup(DataGroup dataGroup) {return false;}

	public boolean isSwingAroundUniversalAuto() { return false; }

	public void drawGlanceGraphic(View v, Canvas c) {}

	public void drawPKGlanceGraphic(View v, Canvas c, int index) {}

	public void drawWeightedAvgGraphicCircle(View v, Canvas c, int index) {}

	/**
	 * Device index 0 or 1 reads the water color of analog sensor 1 or 2; other indexes return "".
	 */
	public String getCropLinkPKUlTraSonicWaterColorValue(int deviceIndex){
		if(deviceIndex == 0) return getWaterColorValue(analogSensors[0]);
		if(deviceIndex == 1) return getWaterColorValue(analogSensors[1]);
		return "";
	}

	/**
	 * An index past the end falls back to sensor 0; the value is the first current value,
	 * converted for display.
	 */
	public String getCropLinkPKUlTraSonicWaterLevelValue(int deviceIndex) {
		if(analogSensors != null) {
			if (deviceIndex >= analogSensors.length)
				return getMetricConvertedValue(analogSensors[0].currentValues[0]);
			return getMetricConvertedValue(analogSensors[deviceIndex].currentValues[0]);
		}
		return "";
	}

	/**
	 * Needs optionalValues with at least two entries, as the PK ultrasonic layout provides.
	 */
	private String getWaterColorValue(AnalogSensor analogSensor) {
		if(analogSensor.optionalValues != null && analogSensor.optionalValues[1] != null)
			return analogSensor.optionalValues[1].toString();

		return "";
	}

	public String getSISUnitLabel(){return "";}

	/**
	 * Formats with up to two decimals; with metric display the value is taken as inches and
	 * converted to centimeters first, so 10 becomes 25.4.
	 */
	public String getMetricConvertedValue(double value){
		DecimalFormat df = new DecimalFormat("#.##");
		if (shouldDisplayMetricUnits())
			value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
					RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);

		return df.format(value);
	}

	/**
	 * Posts the card JSON as the request body; only the HTTP status decides the reported result,
	 * through assignArrayResponse. The URL uses the passed context for its paths and this unit's
	 * context for the application and the brand key.
	 */
	public void sendDeviceCardConfig(Context context, String json) {
		RenraRenApplication app = (RenraRenApplication) this.context.getApplicationContext();
		String url = context.getString(R.string.apiPath) + context.getString(R.string.SetDeviceCardConfig) + serial;
		url += "&username=" + Uri.encode(app.name());

		String osName = "droid";
		String version = "3.8.9";

		url += "&os=" + osName;
		url += "&v=" + version;
		url += "&token=" + app.token();

		// Tell the server whether this unit is an AgSense device
		if (!brand.isEmpty() && brand.equalsIgnoreCase("Agsense")) {
			url += "&" + this.context.getString(R.string.kisAgsenseDevice) + "=1";
		} else {
			url += "&" + this.context.getString(R.string.kisAgsenseDevice) + "=0";
		}

		assignStatusCodeFromPOSTRequest(url, RenraRenApplication.requestType.NEW_API_SEND_DEVICE_CARD_CONFIG_REQUEST, json);
	}

	public boolean showQuickCommands() {
		return false;
	}

	public int getDefaultNavigationItem(boolean isTablet) {
		return R.string.kUnitInfoSection;
	}

	public boolean isMismatchBannerShown() {return false;};

	public boolean isSwingUniversal() {
		return false;
	}

	public boolean isSwingUniversalLinear() {
		return false;
	}

	/**
	 * Pivot controllers describe their lateral setting through the enum; other units return "NA".
	 */
	public String getLateralType(){
		String lateralType = "NA";
		if (isPivotController()) {
			PivotController controller = (PivotController) this;
			lateralType = controller.lateral.toStringValue(context, controller.unitType);
		}
		return lateralType;
	}

	public String getStatusLabelString() {
		return "";
	}
	
	public ArrayList<Runnable> getCriticalRequests() {
		return null;
	}
	
	public ArrayList<Runnable> getBasicRequests() {
		return null;
	}

	/**
	 * Ability values 1 and 2 both count as having the command.
	 */
	public boolean hasCommand(int which) {
		return (which == 1 || which == 2);
	}

}
