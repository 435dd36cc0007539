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

/**
 * Base for device units. As a ClusterItem, a unit can be grouped with nearby markers on a map.
 */
public abstract class Unit implements ClusterItem
{
    public Context context;

    public int identifier;
    public RenraRenApplication.unitTypeNumber unitType;
    public RenraRenApplication.serviceType service;
    public int version;
    public double latitude, longitude;
    public double pivotALatitude, pivotALongitude, pivotBLatitude, pivotBLongitude;
    public double pivotCLatitude, pivotCLongitude, pivotDLatitude, pivotDLongitude;
    public int[] pivotZoneZoom = new int[] {14, 14, 14, 14};
    public String lastReadingUNIXTime;
    /**
     * Starts as the device zone. Graph requests use it to split dates into day, month and year.
     */
    public TimeZone timezone = TimeZone.getDefault();
    public String serial;
    public String alias;
    public RenraRenApplication.powerStatus power = RenraRenApplication.powerStatus.POWER_OFF;
    public int signal;
    public int numAnalogInputs;
    public int numDigitalInputs;
    public double batt;
    public String handle;
    public String carrierText;
    public String serviceLevelText;
    public String powerTypeText;
    public int orderInGroup;
     public int currentPage = -1;
    public JSONObject cmdAbilities;
    public ArrayList<Command> activeCmds = new ArrayList<>();
    public ArrayList<Command> fiveCmds = new ArrayList<>();
    public ArrayList<TimedCommand> timedCommands = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<FieldInformation> fieldinformation = new ArrayList<>();
    public Relay relay1, relay2;
    public AnalogSensor[] analogSensors = new AnalogSensor[0];
    public DigitalSensor[] digitalSensors = new DigitalSensor[0];
    public ArrayList<DataGroup> data = new ArrayList<>();
    public RenraRenApplication.dataPlotType currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
    public ArrayList<RenraRenApplication.requestType> requests = new ArrayList<>();
    public ArrayList<RenraRenApplication.requestType> completedRequests = new ArrayList<>();
    public boolean isProgramNeedsGetLastReading;
    public boolean hasInputNames;
    public JSONArray selectedItems;
    public JSONArray defaultItems;
    public JSONArray availableItems;
    public boolean checkForNewReading;
    public String vriFieldId;
    public String ptDeviceId;
    public String brand = "AgSense";
    public int groupNumber;
    public boolean ownerLockedFlag;
    public boolean allowsDealerControl;
    public boolean dataIsAvailable;
    public boolean behind;
    public RenraRenApplication.commandStatus quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
    public boolean isPkAnalog1, isPkAnalog2;

    /**
     * Insertion order of the entries is kept.
     */
    public LinkedHashMap<String, Object> linkedCLs = new LinkedHashMap<>();
    public boolean pendingLoadControl;
    public boolean pendingOverride;
    public boolean underLoadControl;
    public boolean underOverride;
    public boolean ignoreTimedCommands;
    public ArrayList<LoadControlOverride> overrideArray;
    public ArrayList<LoadControlEvent> loadControlArray;
    public boolean loadControlMonitorEnabled;
    public boolean loadControlRestartEnabled;
    public boolean loadControlAutoStop;

    public boolean isFlowConfigured;

    public boolean badBattery;
    public boolean hasRelayOnTime, hasRelayOffTime;

    public int tankNum;
    public String gpsfix;

    public Date lastReading;
    public Date soilMoistureLastReading;
    public boolean hasNewReading;
    public boolean unavailableFlag;

    public boolean dev3G, dev3GSoft;

    public ArrayList<String> tpmsList, waterPressureList, xTecList, alignmentList;
    public JSONObject mdCfgAbilities;
    /**
     * Warning details keep the order in which they were added.
     */
    public LinkedHashMap<String, ArrayList<String>> mdWarningDetailsHashMap = new LinkedHashMap<> ();

    public boolean isOwned = false;
    public ArrayList<DeviceSharedWithUser> sharedWith = new ArrayList<>();

    public Unit() {
    }

    public Unit(Context c, JSONObject jsonDictionary) {
        context = c;

        // context must be set before this call, because initWithDictionary looks up every JSON key
        // through context.getString.
        initWithDictionary(jsonDictionary);



    } //close constructor(context, jsondictionary)


    public Unit(JSONObject jsonDictionary) {
        initWithDictionary(jsonDictionary);
    } //close constructor(jsondictionary)



    /**
     * JSON keys come from string resources, so context must be non-null here. Relays are always
     * rebuilt as disabled, named from the relay title resource plus their number, and
     * hasInputNames is reset to false.
     */
    public void initWithDictionary(JSONObject jsonDictionary)
    {

        brand = ParseTool.parseString(jsonDictionary, context.getString(R.string.kbrand));

        unitType = RenraRenApplication.unitTypeNumber.setType(ParseTool.parseInt(jsonDictionary, context.getString(R.string.ksidType)));

        // For this unit type the serial is the numeric ptDeviceId turned into a string, so serial
        // and ptDeviceId hold the same text.
        if (this.unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE)
        {
            this.serial = String.valueOf(ParseTool.parseInt(jsonDictionary, context.getString(R.string.kptDeviceId)));
            this.ptDeviceId = String.valueOf(ParseTool.parseInt(jsonDictionary, context.getString(R.string.kptDeviceId)));
        } else {
            this.serial = ParseTool.parseString(jsonDictionary, context.getString(R.string.kSerial));
        }
        this.alias = ParseTool.parseString(jsonDictionary, context.getString(R.string.kAlias));

        this.hasInputNames = false;

        this.relay1 = new Relay();
        this.relay2 = new Relay();
        this.relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
        this.relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
        this.relay1.disabledFlag = true;
        this.relay2.disabledFlag = true;

        this.relay1.relayNum = 1;
        this.relay2.relayNum = 2;

        isOwned = ParseTool.parseBoolean(jsonDictionary, context.getString(R.string.kIsOwned));

        this.tankNum = ParseTool.parseInt(jsonDictionary, context.getString(R.string.kTankNum));

    } //close initWithDictionary



    public void assignJSONParametersFromRequest(String inputURLString, RenraRenApplication.requestType requestType)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromUrl(inputURLString, context);

        assignJSONParametersFromRequest(jsonDictionary, requestType);


    } //close assignJSONParametersFromRequest

    public void assignJSONParametersFromPOSTRequest(String inputURLString, RenraRenApplication.requestType requestType, String body)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromPostBodyUrl(inputURLString, context, body);

        assignJSONParametersFromRequest(jsonDictionary, requestType);

    } //close assignJSONParametersFromPOSTRequest

    public void assignJSONParametersFromDeleteRequest(String inputURLString, RenraRenApplication.requestType requestType)
    {
        JSONObject jsonDictionary = JSONParser.getJSONFromDeleteUrl(inputURLString, context);

        assignJSONParametersFromRequest(jsonDictionary, requestType);
    }

    public void assignStatusCodeFromPOSTRequest(String inputURLString, RenraRenApplication.requestType requestType, String body)
    {
        // Stays 0 if the request throws, and that 0 is still handed to assignArrayResponse.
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
     */
    public void assignJSONParametersFromRequest(JSONObject jsonDictionary, RenraRenApplication.requestType requestType)
    {


        // -1 means no broadcast; otherwise this holds the string resource id of the broadcast
        // action.
        int broadcastString = -1;

        switch (requestType)
        {
            case NEW_API_LAST_READING_REQUEST:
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
                assignResponse(jsonDictionary);
                break;
            case NEW_API_DELETE_PROGRAM_REQUEST:
                assignDeleteResponse(jsonDictionary);
                break;
            default:
                break;
        }

        // Every request type is recorded as completed, including ones the switch ignores and
        // responses that were assigned nothing.
        this.completedRequests.add(requestType);

        if (broadcastString != -1) { //we have a broadcast to send
            Intent intent = new Intent(context.getString(broadcastString));
            // Receivers use the identifier to tell which unit was updated, since many units share
            // the same action.
            intent.putExtra("identifier", this.identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    } //close assignJSONParametersFromRequest



    public void requestLastReading()
    {
        String logUrl = ((RenraRenApplication) context.getApplicationContext()).getString(R.string.apiPath) + getLastReadingString();
        assignJSONParametersFromRequest(logUrl, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST);
    }

    public void requestMDDeviceDetailsReading()
    {
        String logUrl = ((RenraRenApplication) context.getApplicationContext()).getString(R.string.apiPath) + getMDDeviceDetailsReadingString();
        assignJSONParametersFromRequest(logUrl, RenraRenApplication.requestType.GET_MD_DEVICE_DETAILS_REQUEST);
    }



    public String getMDDeviceDetailsReadingString()
    {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();

        String logString = renrarenApp.getString(R.string.getMDDeviceDetails) + Uri.encode(renrarenApp.name());
        logString += "&serial=" + this.serial;

        // "t" is sent only when new readings are being checked and the refresh manager has a
        // pending refresh for this unit. Otherwise the server gets no timestamp.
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


    public String getLastReadingString() {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();


        String logString = renrarenApp.getString(R.string.getNewAPILastReadingURL) + this.serial;
        logString += "&username=" + Uri.encode(renrarenApp.name());

        if(this.checkForNewReading) {
            if(renrarenApp.refreshManager!=null){
                if (renrarenApp.refreshManager.hasPendingRefresh(this)) {
                    logString += "&t=" + this.lastReadingUNIXTime;
                }
            }
        }

            logString += "&token=" + renrarenApp.token();

            // Owned units add the shared-with flag set to 1. Units that are not owned leave it out
            // instead of sending 0.
            if (isOwned) {

                logString += "&" + context.getString(R.string.kSharedWith) + "=1";
            }

            // The flag is 1 only when brand equals "Agsense" in any letter case. An empty or
            // different brand sends 0.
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
     * Holds the same serial, username, optional t and token as getLastReadingString. It has no
     * shared-with or brand flags, and username is already URI-encoded in the map.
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
     * Asks for the 31 days up to the last reading, so a reading on 31 March starts the range on 28
     * February (29 in a leap year). Does nothing while lastReading is null.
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


    public void requestGraphData(Date startDate, Date stopDate)
    {
        RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();

        String logString = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIGraphDataURL) + this.serial;
        logString += "&username=" + Uri.encode(renrarenApp.name());

        // Day, month and year are read in the unit's timezone rather than the device's. An instant
        // near midnight can therefore fall on a different calendar day than the device shows.
        Calendar startCal = Calendar.getInstance(this.timezone);
        startCal.setTime(startDate);

        Calendar stopCal = Calendar.getInstance(this.timezone);
        stopCal.setTime(stopDate);

        int startDay = startCal.get(Calendar.DAY_OF_MONTH); //this number starts at 1 for the first day of the month
        int startMonth = startCal.get(Calendar.MONTH) + 1;  //this number is zero-based, 0 means January
        int startYear = startCal.get(Calendar.YEAR);

        // 5 January is sent as day 5, month 1.
        logString += "&" + context.getString(R.string.kGraphStartDay)   + "=" + startDay;
        logString += "&" + context.getString(R.string.kGraphStartMonth) + "=" + startMonth;
        logString += "&" + context.getString(R.string.kGraphStartYear)  + "=" + startYear;

        int stopDay = stopCal.get(Calendar.DAY_OF_MONTH);
        int stopMonth = stopCal.get(Calendar.MONTH) + 1;
        int stopYear = stopCal.get(Calendar.YEAR);

        logString += "&" + context.getString(R.string.kGraphStopDay)   + "=" + stopDay;
        logString += "&" + context.getString(R.string.kGraphStopMonth) + "=" + stopMonth;
        logString += "&" + context.getString(R.string.kGraphStopYear)  + "=" + stopYear;

        logString += "&token=" + renrarenApp.token();

        this.assignJSONParametersFromRequest(logString, RenraRenApplication.requestType.NEW_API_GRAPH_DATA_REQUEST);
    }

    /**
     * Timers are started for the instance the application holds under this identifier, which need
     * not be this object. If no unit is registered under it, nothing is scheduled.
     */
    public void scheduleCommandRefresh() {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        // The refresh manager is created on first use and then shared through the application.
        if(app.refreshManager ==null){
            app.refreshManager = new RefreshManager(context);
        }

        Unit unit = app.getUnitWithIdentifier(this.identifier);
        if (unit != null) {
            app.refreshManager.initTimersForUnit(unit);
        }
    }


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
        logString += "&description=" + fieldInfo.description;
        logString += "&variety=" + fieldInfo.variety;
        logString += "&os=droid&v=3.8.9";

        logString += "&token=" + renrarenApp.token();

        // The save response goes through the last-reading path, so it is parsed by
        // assignLastReading and sends the fast-reading broadcast.
        assignJSONParametersFromRequest(logString, RenraRenApplication.requestType.NEW_API_LAST_READING_REQUEST);
    }

}
