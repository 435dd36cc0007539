package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterItem;
import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser;
import com.torvotor.valley365.dataobjects.FieldInformation;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for devices shown as map cluster items, holding the latest state parsed from the server's
 * device JSON. The context field must be set before any assign method runs with a non-null
 * argument, because every key name is read from string resources.
 */
public abstract class Unit implements ClusterItem {

    public boolean isOwned = false;
    public String powerTypeText;
    public int version;
    public boolean dev3G;
    public boolean dev3GSoft;

    public RenraRenApplication.serviceType service;
    public double batt;
    public boolean behind;
    public boolean badBattery;

    public ArrayList<DeviceSharedWithUser> sharedWith = new ArrayList<>();

    public Date lastReading;
    public String lastReadingUNIXTime;
    public int signal;
    /**
     * Stays at the device's zone until a reading supplies an offset. The notes, commands and
     * load-control dates are all parsed in this zone.
     */
    public TimeZone timezone = TimeZone.getDefault();

    public Context context;

    public String carrierText;
    public String gpsfix;

    public ArrayList<Command> activeCmds = new ArrayList<>();
    public ArrayList<Command> fiveCmds = new ArrayList<>();
    public ArrayList<Note> notes = new ArrayList<>();
    public ArrayList<FieldInformation> fieldinformation = new ArrayList<>();

    public String serviceLevelText;
    /**
     * Only changes when a reading carries a power value, so a unit with no readings stays
     * POWER_OFF.
     */
    public RenraRenApplication.powerStatus power = RenraRenApplication.powerStatus.POWER_OFF;

    public boolean loadControlMonitorEnabled;
    public boolean pendingLoadControl;
    public boolean underLoadControl;
    public boolean pendingOverride;
    public boolean underOverride;
    public boolean loadControlRestartEnabled;
    public boolean loadControlAutoStop;
    public boolean ignoreTimedCommands;
    public ArrayList<LoadControlEvent> loadControlArray;
    public ArrayList<LoadControlOverride> overrideArray;
    public boolean allowsDealerControl;

    public JSONArray defaultItems;
    public JSONArray selectedItems;
    public JSONArray availableItems;

    public boolean dataIsAvailable;

    /**
     * Merges one device payload into this unit. A null payload, or one without the device group,
     * changes nothing. A missing or malformed sub-section is skipped, and that section's fields
     * keep their previous values unless they are reset below.
     */
    public void assignLastReading(JSONObject info) {
        // if reading exists, get the info
        if (info != null && !info.isNull(context.getString(R.string.kDevice))) {
            try {
                JSONObject infoGroup = info.getJSONObject(context.getString(R.string.kDevice));

                powerTypeText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevPower));

                serviceLevelText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevService));
                this.service = RenraRenApplication.serviceType.setType(serviceLevelText);
                carrierText = ParseTool.parseString(infoGroup, context.getString(R.string.kDevCarrier));
                this.version = ParseTool.parseInt(infoGroup, context.getString(R.string.kVersion));
                this.dev3G = ParseTool.parseBoolean(infoGroup, context.getString(R.string.kDev3G));
                this.dev3GSoft = ParseTool.parseBoolean(infoGroup, context.getString(R.string.kDev3GSoft));

                JSONObject readingGroup = null;
                if (!infoGroup.isNull(context.getString(R.string.kReading))) {
                    try {
                        // Only the first reading is used. An empty reading array throws here and
                        // skips the whole reading block, leaving readingGroup null, so analogs and
                        // digitals are skipped too.
                        readingGroup = infoGroup.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
                        badBattery = ParseTool.parseBoolean(readingGroup, context.getString(R.string.kBadBattery));
                        gpsfix = ParseTool.parseString(readingGroup, context.getString(R.string.kGPSFix));
                        // The offset is scaled by 1000 before conversion, so -21600 is passed as
                        // -21600000. This must run before the date below and before the notes,
                        // commands and load-control parsers, because each of them builds its
                        // formatter from this.timezone.
                        this.timezone = getTimeZoneFromOffset(ParseTool.parseInt(readingGroup, context.getString(R.string.kTimezone)) * 1000);
                        if (!readingGroup.isNull(context.getString(R.string.kDate))) {
                            try {
                                // Locale.US keeps the parse independent of the device locale. With
                                // a two-digit year, SimpleDateFormat places the year within 80
                                // years before and 20 years after now.
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
                                sdf.setTimeZone(this.timezone);
                                // If parsing fails, lastReading keeps the value from the previous
                                // call.
                                this.lastReading = (sdf.parse(readingGroup.getString(context.getString(R.string.kDate))));
                            } catch (JSONException jsonException) {
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        lastReadingUNIXTime = ParseTool.parseString(readingGroup, context.getString(R.string.kTime));
                        this.batt = ParseTool.parseDouble(readingGroup, context.getString(R.string.kBatt));
                        this.signal = ParseTool.parseInt(readingGroup, context.getString(R.string.kSignal));
                        // Anything above 31 is treated as no signal, so 99 becomes 0 while 0 to 31
                        // pass through.
                        if (this.signal > 31) {
                            this.signal = 0;
                        }
                        this.behind = ParseTool.parseBoolean(readingGroup, context.getString(R.string.kBehind));

                        if (!readingGroup.isNull(context.getString(R.string.kPower))) {
                            try {
                                power = RenraRenApplication.powerStatus.setStatus(readingGroup.getString(context.getString(R.string.kPower)));
                            } catch (JSONException e) {
                            }
                        }

                        // Cleared on every reading, so commands from an earlier payload never
                        // linger when this one has none.
                        activeCmds = new ArrayList<>();
                        if (!readingGroup.isNull(context.getString(R.string.kActiveCmds))) {
                            JSONArray activeInfo = readingGroup.getJSONArray(context.getString(R.string.kActiveCmds));
                            for (int i = 0; i < activeInfo.length(); i++) {
                                JSONObject current = activeInfo.getJSONObject(i);
                                Command cmd = new Command();
                                cmd.text = ParseTool.parseString(current, context.getString(R.string.kCommandPrefix));
                                cmd.text = strReplace(cmd.text);
                                // When the command text is empty after the replacement, the
                                // entry's name is shown instead.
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

                if (!infoGroup.isNull(context.getString(R.string.kConfig))) {
                    try {
                        assignMainConfig(infoGroup.getJSONObject(context.getString(R.string.kConfig)));
                    } catch (JSONException e) {
                    }
                }

                // Reset first so a payload without page setup withdraws an earlier grant.
                allowsDealerControl = false;
                JSONObject pageSetup = ParseTool.parseJSONObject(infoGroup, context.getString(R.string.kUnitPageSetup));
                if (pageSetup != null) {
                    allowsDealerControl = ParseTool.parseBoolean(pageSetup, context.getString(R.string.kDealerControl));
                }

                // Analogs and digitals come from the same first reading, so they are skipped
                // whenever it could not be read.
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

                if (!infoGroup.isNull(context.getString(R.string.kCommandAbilities))) {
                    try {
                        assignPermissions(infoGroup.getJSONObject(context.getString(R.string.kCommandAbilities)));
                    } catch (JSONException e) {
                    }
                }


                // Reset on each call. availableItems is reset only when a device card is present,
                // so it otherwise keeps its old value.
                defaultItems = new JSONArray();
                selectedItems = new JSONArray();

                JSONObject deviceCard = ParseTool.parseJSONObject(infoGroup, context.getString(R.string.kDeviceCard));
                if (deviceCard != null) {
                    JSONArray toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kDefaultItems));
                    if (toAssign != null) {
                        // When default items exist, selectedItems stays empty.
                        defaultItems = toAssign;
                    } else {
                        toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kSelectedItems));
                        if (toAssign != null) {
                            // Both fields point at the same JSONArray instance, so changing one
                            // changes the other.
                            defaultItems = toAssign;
                            selectedItems = toAssign;
                        }
                    }

                    availableItems = new JSONArray();
                    toAssign = ParseTool.parseJSONArray(deviceCard, context.getString(R.string.kAvailableItems));
                    if (toAssign != null) {
                        availableItems = toAssign;
                    }
                }

                if (!infoGroup.isNull(context.getString(R.string.kLoadControlPrefix))) {
                    try {
                        assignLoadControl(infoGroup.getJSONObject(context.getString(R.string.kLoadControlPrefix)));
                    } catch (JSONException e) {

                    }
                }

                // device has been successfully updated
                dataIsAvailable = true;

                // The share list is only refreshed for owned units. Other units keep whatever list
                // they already had.
                if (isOwned) {
                    if (!infoGroup.isNull(context.getString(R.string.kSharedWith))) {
                        JSONArray sharedWith = ParseTool.parseJSONArray(infoGroup,context.getString(R.string.kSharedWith));
                        // TypeToken keeps the element type that erasure would drop, so Gson builds
                        // DeviceSharedWithUser objects rather than maps.
                        Type type = new TypeToken<ArrayList<DeviceSharedWithUser>>(){}.getType();
                        this.sharedWith = new Gson().fromJson(sharedWith.toString(), type);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Works out whether the device-details request succeeded and broadcasts the result under the
     * "good" extra. An error code takes precedence. Without one, a status other than "success"
     * gives -1. Otherwise the code stays 0. A null json still broadcasts, and the context is
     * needed in every case.
     */
    public void assignMDDeviceDetailsReading(JSONObject json) {
        boolean status;

        JSONObject errorDict = null;
        if (json != null && json.has(context.getString(R.string.kError))) {
            errorDict = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
        }

        int code = 0;

        if (errorDict != null && errorDict.has(context.getString(R.string.kCode)) && !errorDict.isNull(context.getString(R.string.kCode)))
            code = ParseTool.parseInt(errorDict, context.getString(R.string.kCode));
        else if (json != null && json.has("status") && !json.isNull("status")) {
            // The comparison is exact and case-sensitive, so "Success" counts as a failure.
            if (!ParseTool.parseString(json, "status").equals("success"))
                code = -1;
        }


        status = commandIsOK(code);

        /** Send local broadcast to notify listeners that the device details have been downloaded*/
        Intent intent = new Intent(context.getString(R.string.kMDDeviceDetailsDownloadedBroadcast));
        intent.putExtra("good", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Replaces every occurrence of the run-table title with the program title in command text
     * shown to the user.
     */
    private String strReplace(String ss) {
        return ss.replace(context.getString(R.string.run_table_title), context.getString(R.string.program_title));
    }

    /**
     * Replaces the note list. A note whose timestamp is missing or unparseable is still added with
     * a null time. An entry that is not an object is skipped.
     */
    public void assignNotes(JSONArray notes) {
        this.notes = new ArrayList<>();
        // Uses the reading's zone, so on a full payload this must run after the timezone is set.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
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
                note.finfo = ParseTool.parseString(currentGroup, "finfo");
                note.pserv = ParseTool.parseString(currentGroup, "pserv");
                this.notes.add(note);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Replaces the field-information list. Every value is kept as the raw string from the payload,
     * and entries that are not objects are skipped.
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
     * Replaces the recent-command list. A command with a missing or unparseable time is kept with
     * a null time.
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
                cmd.text = strReplace(cmd.text);
                cmd.identifier = ParseTool.parseInt(currentGroup, context.getString(R.string.kCommandId));
                if (!currentGroup.isNull(context.getString(R.string.kTime))) {
                    try {
                        cmd.time = sdf.parse(currentGroup.getString(context.getString(R.string.kTime)));
                    } catch (JSONException | ParseException e) {
                    }
                }
                // The acknowledgement string is mapped to a status through getCommandStatus.
                cmd.status = this.getCommandStatus(ParseTool.parseString(currentGroup, context.getString(R.string.kAck)));
                cmd.name = ParseTool.parseString(currentGroup, context.getString(R.string.kSender));
                this.fiveCmds.add(cmd);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Rebuilds the load-control state. Events and overrides without a parseable start time are
     * dropped, while a bad stop time only leaves stopDate null.
     */
    public void assignLoadControl(JSONObject loadControl) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        sdf.setTimeZone(this.timezone);

        // Comes from the unit's command abilities, not from the load-control payload.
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
                    JSONObject currentItem = (JSONObject) items.get(i);

                    if (!currentItem.isNull(context.getString(R.string.kStartTime))) {
                        LoadControlEvent item = new LoadControlEvent();
                        try {
                            item.startDate = sdf.parse(currentItem.getString(context.getString(R.string.kStartTime)));
                        } catch (ParseException | JSONException p) {
                        }

                        if (!currentItem.isNull(context.getString(R.string.kStopTime))) {
                            try {
                                item.stopDate = sdf.parse(currentItem.getString(context.getString(R.string.kStopTime)));
                            } catch (ParseException | JSONException p) {
                            }
                        }

                        item.name = ParseTool.parseString(currentItem, context.getString(R.string.kPowerCompanyName));
                        item.allowsOverride = ParseTool.parseBoolean(currentItem, context.getString(R.string.kOverrideAllowed));

                        // Keeps only events with a start date, so later code can rely on startDate
                        // being non-null.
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
                        item.overrideType = RenraRenApplication.loadControlOverrideType.assignLoadControlOverrideType(ParseTool.parseString(currentItem, context.getString(R.string.kOverrideEvent)));
                        item.removable = ParseTool.parseBoolean(currentItem, context.getString(R.string.kOverrideDelete));

                        // The same rule applies to overrides: a start date is required, a stop
                        // date is optional.
                        if (item.startDate != null) {
                            this.overrideArray.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        this.loadControlRestartEnabled = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlAutoRestart));
        // The cast is only reached for FieldCommander units, so other types never touch this flag.
        if (this.isFieldCommander())
            ((FieldCommander) this).loadControlWFPFlag = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlRestartWFP));
        this.ignoreTimedCommands = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlIgnoreTimedCmds));
        this.loadControlAutoStop = ParseTool.parseBoolean(loadControl, context.getString(R.string.kLoadControlAutoStop));
    }
}
