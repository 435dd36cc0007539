/*
 * Models one field controller unit on top of SerialUnit: it fills its sensors and five relays from
 * server JSON, builds the HTTP GET URLs that read, command and configure the unit, and supplies
 * the option lists that configuration screens show. initWithDictionary must run first, because it
 * creates the sensor arrays and relay objects that later calls fill. assignLastReading then
 * overwrites relay settings, VFD calibration, power outputs and live states from each reading. The
 * sending methods read those same public fields back and end by passing their URL to
 * assignJSONParametersFromRequest with a request type.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.torvotor.valley365.fragments.MainConfigFragmentNew;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.ListViewDisplay;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogOptionType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilProbeType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.soilType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relays 1 and 2 come from the base type and relay3 to relay5 from here. relay3 and relay4 are
 * parsed, read and counted only when hasExtraRelays is set, and relay5 is the monitor relay, which
 * has its own keys. The VFD fields hold a straight-line calibration between frequency and flow
 * rate, which both conversion methods use.
 */
public class CropLink extends SerialUnit 
{

	/**
	 * Read from the config block on each reading. It gates parsing of the relay 3 and 4 settings
	 * and states, the extra-relay branch of allowsControl and the five-relay count in
	 * getNumEnabledRelays.
	 */
	public boolean      hasExtraRelays;
	/**
	 * Parsed with a default of 0.0 when absent. sendMainConfig always sends both back as plain
	 * doubles, whether or not either power output is on.
	 */
	public double       powerDebounceOn, powerDebounceOff;			// power outputs on/off
	public boolean      powerOutput5v, powerOutput12v;				// power output (5v / 12v)
	/**
	 * Set whenever the config holds a non-null VFD entry, even an empty one. It enables live VFD
	 * parsing, makes allowsControl return true, and makes sendMainConfig send the calibration
	 * fields.
	 */
	public boolean      hasVFD;									// if the CropLink device reads from a VFD
	/**
	 * The min and max pairs define the calibrated line used by getVFDFrequencyForFlowRate and
	 * getVFDFlowRateForFrequency. vfdFrequency and vfdFlowRate are the live values from the latest
	 * reading, and vfdFrequency is the value sendPendingCommands sends.
	 */
	public double       vfdFrequency, vfdFrequencyMin, vfdFrequencyMax;
	public double       vfdFlowRate, vfdFlowRateMin, vfdFlowRateMax;
	/**
	 * Unit label for the VFD flow rate. It falls back to gph when the VFD block lacks one, and
	 * sendMainConfig sends it unencoded.
	 */
	public String       vfdUnitString;
 	/**
 	 * Parsed from the config on each reading and sent back by sendMainConfig under the
 	 * other-serial key as 1 or 0.
 	 */
 	public boolean      WTFlag;
 	/**
 	 * Holds the device's config-year array without its first element. It is cleared and refilled
 	 * in place rather than reassigned.
 	 */
 	public ArrayList<String> configYear = new ArrayList<String>();
 	/**
 	 * In this class these are only carried across by copyPropertiesToUnit; nothing here assigns
 	 * them from a reading.
 	 */
 	public String flowTotal1,flowTotal2,flowTotal3;
    /**
     * initWithDictionary creates these with relay numbers 3 to 5. relay5 is the monitor relay: its
     * settings come from the monitor-relays key, and sendMainConfig writes it under its own alias
     * and disable keys.
     */
    public Relay relay3, relay4, relay5;
        
	/**
	 * Builds a blank unit with only the input counts set. copy() uses it as the target, so relay3
	 * to relay5 stay null until copyPropertiesToUnit or initWithDictionary assigns them.
	 */
	public CropLink()
	{
		this.numAnalogInputs = RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
	}
	
	/**
	 * Every parse and URL builder in this class looks up keys and resource strings through
	 * this.context, so the unit is usable only once that field is set.
	 */
	public CropLink(JSONObject cropLinkDictionary) {
		super(cropLinkDictionary);
	}

	public CropLink(Context context, JSONObject cropLinkDictionary) {
		super(context, cropLinkDictionary);
	}


	/**
	 * Calls the base parse first, then imposes this type's fixed layout. Any earlier sensors and
	 * relays are discarded and fresh default ones are built; assignLastReading later applies the
	 * per-relay settings from the server config.
	 */
	@Override
	public void initWithDictionary(JSONObject cropLinkDictionary) {
		super.initWithDictionary(cropLinkDictionary);
		
		// A negative bin number leaves grainBin as it was. A value of 0 or more creates a new bin
		// holding that number, which getLastReadingString sends as bin_num and sendMainConfig
		// sends for grain-bin units.
		int gbNumber = ParseTool.parseInt(cropLinkDictionary, context.getString(R.string.kBinNum));
		if (gbNumber >= 0) {
		    grainBin = new GrainBin();
		    grainBin.binNum = gbNumber;
		}
		
		// Fixes the unit type and input counts whatever the dictionary said, because the arrays
		// below are sized from these counts.
		this.unitType = unitTypeNumber.CROP_LINK_UNIT_TYPE;
		this.numAnalogInputs 	= RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE;
		this.numDigitalInputs 	= RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE;
		this.hasInputNames = true;
		
		// sendMainConfig reads the sensor for input number n from index n - 1, so the array must
		// stay in input order from index 0 upward.
		this.analogSensors = new AnalogSensor[this.numAnalogInputs];
		for(int i=0; i<this.numAnalogInputs; ++i)
			this.analogSensors[i] = new AnalogSensor(this.context, i);
		
		this.digitalSensors = new DigitalSensor[this.numDigitalInputs];
		for(int i=0; i<this.numDigitalInputs; ++i)
			this.digitalSensors[i] = new DigitalSensor(this.context,i);
		
		// Replacing the relays resets every flag to the Relay defaults. aliases, control types and
		// numbers are then set below, and the remaining settings wait for the next config.
		this.relay1 = new Relay();
		this.relay2 = new Relay();
        this.relay3 = new Relay();
        this.relay4 = new Relay();
        this.relay5 = new Relay();
		
		// Each default alias is the localized relay title followed by a space and the number.
		// assignLastReading keeps this name when the config carries no alias.
		this.relay1.alias = context.getResources().getString(R.string.relay_title) + " 1";
		this.relay2.alias = context.getResources().getString(R.string.relay_title) + " 2";
        this.relay3.alias = context.getResources().getString(R.string.relay_title) + " 3";
        this.relay4.alias = context.getResources().getString(R.string.relay_title) + " 4";
        this.relay5.alias = context.getResources().getString(R.string.relay_title) + " 5";

        // All five relays start with the generic control type; nothing in this class changes it.
        this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
		this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        this.relay3.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        this.relay4.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
        this.relay5.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

		// relayNum links each object to the number used by getRelayByNumber, the rly parameter of
		// timed commands and the slots of linked relays.
		this.relay1.relayNum = 1;
		this.relay2.relayNum = 2;
        this.relay3.relayNum = 3;
        this.relay4.relayNum = 4;
        this.relay5.relayNum = 5;
	}
	
    /**
     * Returns the latest-reading URL without sending it. Unlike the send methods, the base is
     * taken straight from the last-reading string resource with no apiPath prefix. The username is
     * URI-encoded, while the token is appended as it is.
     */
    public String getLastReadingString()
    {
        RenraRenApplication appDelegate = (RenraRenApplication) this.context.getApplicationContext();
        
        String stringURL =  this.context.getString(R.string.getNewAPILastReadingURL) + this.serial;
        stringURL += "&username=" + Uri.encode(appDelegate.name());
        
        // bin_num is added only when initWithDictionary created a grain bin, narrowing the request
        // to that bin.
        if(grainBin != null) {
        	stringURL += "&bin_num=" + grainBin.binNum;
        }
        
        // The t parameter with the last reading's UNIX time is added only when all three hold:
        // new-reading checks are on, a refresh manager exists, and it reports a pending refresh
        // for this unit. A null manager simply omits it.
        if(this.checkForNewReading && appDelegate.refreshManager != null && appDelegate.refreshManager.hasPendingRefresh(this)) {
        	stringURL += "&t=" + this.lastReadingUNIXTime;
        }
                
        stringURL += "&token=" + appDelegate.token();

        // Owned units add the shared-with key with the value 1; other units send nothing for it.
        if(this.isOwned) {
            stringURL += "&" + context.getString(R.string.kSharedWith) + "=1";
        }

        return stringURL;       
    }
    
    /**
     * Applies one server reading in a fixed order. An error block may stop it early; the base type
     * then parses its part, and this method fills relay settings, VFD calibration and power
     * outputs from the config block, then relay states and live VFD values, then the config-year
     * list. JSON failures are caught and ignored, so fields already written keep their new values
     * and the rest keep their old ones.
     */
    public void assignLastReading(JSONObject reading) {
        
        // Set before any check, so it stays true even when an error or a missing device object
        // ends the method early.
        this.hasNewReading = true;
        
        JSONObject error = ParseTool.parseJSONObject(reading, this.context.getString(R.string.kError));
        if(error != null){
        	int error_code = ParseTool.parseInt(error, this.context.getString(R.string.kCode));
        	
            // The method returns here only when handleError reports true. Otherwise a reading
            // carrying an error block still goes on to normal parsing.
            if(this.handleError(error_code))
                return;
        }
        
        // The base parse runs before the null check below, so it must cope with a null reading
        // itself.
        super.assignLastReading(reading);

        if(reading == null) return;
        // An absent or JSON-null device entry leaves every field below untouched.
        if(reading.isNull(context.getString(R.string.kDevice))) return;
        
        JSONObject deviceObject = null;
        try
        {
            deviceObject = reading.getJSONObject(context.getString(R.string.kDevice));
            
            if(deviceObject != null) {
                // Config
                if(!deviceObject.isNull(context.getString(R.string.kConfig))) {

                    try {
                        JSONObject configObject = deviceObject.getJSONObject(context.getString(R.string.kConfig));
                        if(configObject != null) {
                        
                        	// Parsed before the relays because relays 3 and 4, here and in the
                        	// reading block, are read only when this flag is set.
                        	this.hasExtraRelays = ParseTool.parseBoolean(configObject, context.getString(R.string.kHasExtraRelays));
                            
                            // isNull is true for an absent key as well as a JSON null, so hasVFD
                            // turns false when the config has no VFD entry. An empty VFD object
                            // still turns it true.
                            this.hasVFD = !configObject.isNull(context.getString(R.string.kVFD));
                            if(this.hasVFD) {
                                JSONObject vfdObject = ParseTool.parseJSONObject(configObject, context.getString(R.string.kVFD));
                                
                                if(vfdObject != null) {
                                    this.vfdFrequencyMin = ParseTool.parseDouble(vfdObject, context.getString(R.string.kHertzMin));
                                    this.vfdFrequencyMax = ParseTool.parseDouble(vfdObject, context.getString(R.string.kHertzMax));
                                    this.vfdFlowRateMin = ParseTool.parseDouble(vfdObject, context.getString(R.string.kVFDFlowRateMin));
                                    this.vfdFlowRateMax = ParseTool.parseDouble(vfdObject, context.getString(R.string.kVFDFlowRateMax));
                                    // gph is the fallback unit when the VFD block has no units
                                    // entry.
                                    this.vfdUnitString = ParseTool.parseString(vfdObject, context.getString(R.string.kVFDUnits),
                                    		"gph");
                                }
                            }
                            
                            // Relays
                            JSONObject loadControlObject = ParseTool.parseJSONObject(deviceObject, context.getString(R.string.kLoadControlPrefix));
                            // The load-control block is read from the device object rather than
                            // the config, and unwrapped one level to its relay map, whose keys are
                            // relay numbers as strings.
                            if(loadControlObject != null) {
                                loadControlObject = ParseTool.parseJSONObject(loadControlObject, context.getString(R.string.kLoadControlRelay));
                            }
                            
                            JSONObject relaysObject = ParseTool.parseJSONObject(configObject, context.getString(R.string.kRelays));
                            if(relaysObject != null) {
                                // Each relay's settings sit under its number as a string key. A
                                // missing entry leaves that relay's previous settings in place.
                                JSONObject relay1Object = ParseTool.parseJSONObject(relaysObject, "1");
                                if(relay1Object != null) {
                                    // The current alias is passed as the default, so a config
                                    // without an alias keeps the name set in initWithDictionary or
                                    // by an earlier reading.
                                    this.relay1.alias = ParseTool.parseString(relay1Object, context.getString(R.string.kAlias), this.relay1.alias);
                                    this.relay1.momentaryFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayMomentary));
                                    this.relay1.disabledFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayDis));
                                    this.relay1.continuousRadioCommFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayContinuousRadioComm));
                                    this.relay1.onOffOppFlag = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayOnOffOpp));
                                    this.relay1.delayTimer = ParseTool.parseInt(relay1Object, context.getString(R.string.kRelayDelayTimer));
                                    this.relay1.excludeWaterOn = ParseTool.parseBoolean(relay1Object, context.getString(R.string.kRelayExcludeWater));
                                    // The load-control flag changes only when the load-control
                                    // block exists; otherwise it keeps its last value.
                                    if(loadControlObject != null) {
                                        this.relay1.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "1");
                                    }
                                }
                                
                                JSONObject relay2Object = ParseTool.parseJSONObject(relaysObject, "2");
                                if(relay2Object != null) {
                                    this.relay2.alias = ParseTool.parseString(relay2Object, context.getString(R.string.kAlias), this.relay2.alias);
                                    this.relay2.momentaryFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayMomentary));
                                    this.relay2.disabledFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayDis));
                                    this.relay2.continuousRadioCommFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayContinuousRadioComm));
                                    this.relay2.onOffOppFlag = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayOnOffOpp));
                                    this.relay2.delayTimer = ParseTool.parseInt(relay2Object, context.getString(R.string.kRelayDelayTimer));
                                    this.relay2.excludeWaterOn = ParseTool.parseBoolean(relay2Object, context.getString(R.string.kRelayExcludeWater));
                                    if(loadControlObject != null) {
                                        this.relay2.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "2");
                                    }
                                }

                                // On units without extra relays, relays 3 and 4 are skipped
                                // entirely and keep their current settings.
                                if(this.hasExtraRelays) {
                                    JSONObject relay3 = ParseTool.parseJSONObject(relaysObject, "3");
                                    if(relay3 != null) {
                                        this.relay3.alias = ParseTool.parseString(relay3, context.getString(R.string.kAlias), this.relay3.alias);
                                        this.relay3.momentaryFlag = ParseTool.parseBoolean(relay3, context.getString(R.string.kRelayMomentary));
                                        this.relay3.disabledFlag = ParseTool.parseBoolean(relay3, context.getString(R.string.kRelayDis));
                                        this.relay3.continuousRadioCommFlag = ParseTool.parseBoolean(relay3, context.getString(R.string.kRelayContinuousRadioComm));
                                        this.relay3.onOffOppFlag = ParseTool.parseBoolean(relay3, context.getString(R.string.kRelayOnOffOpp));
                                        this.relay3.delayTimer = ParseTool.parseInt(relay3, context.getString(R.string.kRelayDelayTimer));
                                        this.relay3.excludeWaterOn = ParseTool.parseBoolean(relay3, context.getString(R.string.kRelayExcludeWater));
                                        if(loadControlObject != null) {
                                            this.relay3.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "3");
                                        }
                                    }

                                    JSONObject relay4 = ParseTool.parseJSONObject(relaysObject, "4");
                                    if(relay4 != null) {
                                        this.relay4.alias = ParseTool.parseString(relay4, context.getString(R.string.kAlias), this.relay4.alias);
                                        this.relay4.momentaryFlag = ParseTool.parseBoolean(relay4, context.getString(R.string.kRelayMomentary));
                                        this.relay4.disabledFlag = ParseTool.parseBoolean(relay4, context.getString(R.string.kRelayDis));
                                        this.relay4.continuousRadioCommFlag = ParseTool.parseBoolean(relay4, context.getString(R.string.kRelayContinuousRadioComm));
                                        this.relay4.onOffOppFlag = ParseTool.parseBoolean(relay4, context.getString(R.string.kRelayOnOffOpp));
                                        this.relay4.delayTimer = ParseTool.parseInt(relay4, context.getString(R.string.kRelayDelayTimer));
                                        this.relay4.excludeWaterOn = ParseTool.parseBoolean(relay4, context.getString(R.string.kRelayExcludeWater));
                                        if(loadControlObject != null) {
                                            this.relay4.loadControlEnabledFlag = ParseTool.parseBoolean(loadControlObject, "4");
                                        }
                                    }
                                }

                                // The monitor relay comes from its own config key, not from the
                                // relays map, and this read is reached only when the relays map
                                // exists. Only its alias and disabled flag are taken, and
                                // momentary is forced to false.
                                JSONObject relay5Object = ParseTool.parseJSONObject(configObject, context.getString(R.string.kMonitorRelays));
                                if(relay5Object != null) {
                                    this.relay5.alias = ParseTool.parseString(relay5Object, context.getString(R.string.kAlias), this.relay5.alias);
                                    this.relay5.momentaryFlag = false;
                                    this.relay5.disabledFlag = ParseTool.parseBoolean(relay5Object, context.getString(R.string.kRelayDis));
                                }
                            }

                            // Read from the config block on every reading, whether or not the
                            // relays map was present.
                            this.WTFlag = ParseTool.parseBoolean(configObject, context.getString(R.string.kWTFlag));

                            // Power outputs
                            this.powerOutput5v = ParseTool.parseBoolean(configObject, context.getString(R.string.kPowerOutput5v));
                            this.powerOutput12v = ParseTool.parseBoolean(configObject, context.getString(R.string.kPowerOutput12v));
                            
                            // Both debounce times fall back to 0.0 when the config omits them.
                            this.powerDebounceOn = ParseTool.parseDouble(configObject, context.getString(R.string.kPowerDebounceOn), 0.0);
                            this.powerDebounceOff = ParseTool.parseDouble(configObject, context.getString(R.string.kPowerDebounceOff), 0.0);
                        }
                    }
                    catch (JSONException e) {}
                }
                
                // States come from the first element of the reading array only. An empty array
                // throws, and the catch below leaves every state unchanged.
                if(!deviceObject.isNull(context.getString(R.string.kReading))) {
                    try
                    {
                        JSONObject readingObject = deviceObject.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
                        JSONObject relaysObject = ParseTool.parseJSONObject(readingObject, context.getString(R.string.kRelays));
                        
                        if(relaysObject != null) {
                            
                            // The match ignores case, so on, On and ON all switch the relay on.
                            // Any other text, including off or empty, leaves it off.
                            String relay1State = ParseTool.parseString(relaysObject, String.valueOf(1)).toLowerCase();
                            this.relay1.state = relay1State.equals("on");
                            
                            String relay2State = ParseTool.parseString(relaysObject, String.valueOf(2)).toLowerCase();
                            this.relay2.state = relay2State.equals("on");
                            if(this.hasExtraRelays) {
	                        	
	                            String relay3State = ParseTool.parseString(relaysObject, String.valueOf(3)).toLowerCase();
	                            this.relay3.state = relay3State.equals("on");
	                            
	                            String relay4State = ParseTool.parseString(relaysObject, String.valueOf(4)).toLowerCase();
	                            this.relay4.state = relay4State.equals("on");
	                        
	                        }
                        }
                        // The monitor relay's state is the entry keyed 1 inside the reading's
                        // monitor-relays object, and is read whether or not the unit has extra
                        // relays.
                        JSONObject relay5Object = ParseTool.parseJSONObject(readingObject, context.getString(R.string.kMonitorRelays));
                        if(relay5Object != null) {
                        	String relayMonitor1State = ParseTool.parseString(relay5Object, String.valueOf(1)).toLowerCase();
                        	this.relay5.state = relayMonitor1State.equals("on");
                        }
                        
                        // Live VFD values are read only when the config just set hasVFD. This is
                        // why the config block must be parsed before the reading block.
                        if (this.hasVFD) {
                            JSONObject vfdObject = ParseTool.parseJSONObject(readingObject, context.getString(R.string.kVFD));
                            if (vfdObject != null) {
                                this.vfdFrequency = ParseTool.parseDouble(vfdObject, context.getString(R.string.kHertz));
                                this.vfdFlowRate = ParseTool.parseDouble(vfdObject, context.getString(R.string.kGallonsPerHr));
                            }
                        }
                    }
                    catch (JSONException e) {}
                }

                // The list is replaced only when this key is present, and an absent key keeps the
                // previous list. A non-array value throws into the outer catch after the earlier
                // fields are already set.
                if (!deviceObject.isNull(context.getString(R.string.KConfigYearLists))) {
                    JSONArray cyArray = deviceObject.getJSONArray(context.getString(R.string.KConfigYearLists));
                    ArrayList<String> year = new ArrayList<String>();
                    
                    // The first array element is always dropped: an array of a, b, c leaves
                    // configYear holding b and c, and a one-element array leaves it empty.
                    for (int i = 0; i < cyArray.length(); i++) {
                    	if(i>0) {
                    		year.add(cyArray.get(i).toString());
                    	}
                    }
                    // Clearing and refilling keeps the same list object, so every holder of this
                    // reference sees the new years.
                    this.configYear.clear();
                    this.configYear.addAll(year);
                }
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Runs the base permission parse first, then asks hasCommandForKey, with no sub-key, whether
     * timed start and timed stop commands are permitted, and stores the answers as the relay
     * on-time and off-time abilities.
     */
    public void assignPermissions(JSONObject permissions)
    {
        super.assignPermissions(permissions);

        this.hasRelayOnTime = this.hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
        this.hasRelayOffTime = this.hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);
    }
    
    /**
     * Requests the water report for this serial under the NEW_API_WATER_REPORT_DATA_REQUEST type,
     * which tells the response handler in assignJSONParametersFromRequest what the data is.
     */
    public void requestNewAPIWaterReport() {
        RenraRenApplication appDelegate = ((RenraRenApplication) context.getApplicationContext());
        
        String stringURL = context.getString(R.string.apiPath) + this.context.getString(R.string.getNewAPIWaterReportURL) + this.serial;
        stringURL += "&username=" + Uri.encode(appDelegate.name());

        stringURL += "&token=" + appDelegate.token();

        this.assignJSONParametersFromRequest(stringURL, RenraRenApplication.requestType.NEW_API_WATER_REPORT_DATA_REQUEST);
    }

    /**
     * Sends only the settings whose keys appear in commands, each with the value held in this
     * object at call time. Callers therefore update relay states, load-control flags or
     * vfdFrequency first and then list the changed keys. An empty list sends just the serial,
     * username, os tag and token.
     */
    public void sendPendingCommands(ArrayList<String> commands)
    {
    	// The 0 pattern with US symbols prints a whole number with no grouping and no
    	// locale-specific decimal comma. DecimalFormat rounds half-even, so 42.6 is sent as 43 and
    	// 42.5 as 42.
    	DecimalFormat format = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
    	DecimalFormat format1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        
    	RenraRenApplication appDelegate = ((RenraRenApplication) context.getApplicationContext());
        String userIDString = appDelegate.userID();
        
        String stringURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + this.serial;
        
        stringURL += "&username=" + Uri.encode(appDelegate.name());

        // Relay values are 1 when state is on and 0 when it is off; the same pattern repeats for
        // relays 2 to 4.
        if (commands.contains(this.context.getResources().getString(R.string.kPCRelay1))) {
            if (this.relay1.state) {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay1)	+ "=1";
            } else {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay1)	+ "=0";
            }
        }
        
        if (commands.contains(this.context.getResources().getString(R.string.kPCRelay2))) { 
            if (this.relay2.state) {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay2) + "=1";
            } else {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay2) + "=0";
            }
        }
        if (commands.contains(this.context.getResources().getString(R.string.kPCRelay3))) {
            if (this.relay3.state) {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay3)	+ "=1";
            } else {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay3)	+ "=0";
            }
        }
        
        if (commands.contains(this.context.getResources().getString(R.string.kPCRelay4))) {
            if (this.relay4.state) {
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay4)	+ "=1";
            } else{
                stringURL += "&" + this.context.getResources().getString(R.string.kPCRelay4)	+ "=0";
            }
        }
        
        // The load-control auto-restart and ignore-timed-commands flags follow the same 1 or 0
        // rule, using inherited fields.
        if (commands.contains(this.context.getResources().getString(R.string.kLoadControlAutoRestart))) { 
            if (this.loadControlRestartEnabled) {
                stringURL+= "&" + this.context.getResources().getString(R.string.kLoadControlAutoRestart) + "=1";
            } else {
                stringURL += "&" + this.context.getResources().getString(R.string.kLoadControlAutoRestart)	+ "=0";
            }
        }
        
        if (commands.contains(this.context.getResources().getString(R.string.kLoadControlIgnoreTimedCmds))) { 
            if (this.ignoreTimedCommands) {
                stringURL+= "&" + this.context.getResources().getString(R.string.kLoadControlIgnoreTimedCmds) + "=1";
            } else {
                stringURL += "&" + this.context.getResources().getString(R.string.kLoadControlIgnoreTimedCmds)	+ "=0";
            }
        }
    	
        // A frequency edit and a flow-rate edit both send only the frequency key. The flow rate
        // itself is never sent, so a flow-rate change reaches the unit only through the
        // vfdFrequency value stored here.
        if (commands.contains(this.context.getString(R.string.kPCVFDFrequency)) 
        		|| commands.contains(this.context.getString(R.string.kPCVFDFlowRate))) {
            stringURL += "&" + context.getString(R.string.kPCVFDFrequency) + "=" + format.format(vfdFrequency);
        } 
        
        // Linked Relays
        for (int linkIndex = 0; linkIndex < this.linkedCLs.size(); linkIndex++) {
            String linkedSerial = (String)this.linkedCLs.keySet().toArray()[linkIndex];
            HashMap<String,Object> linkedCLDictionary = (HashMap<String,Object>)this.linkedCLs.get(linkedSerial);
            // Each linked entry is a map whose relays entry holds Relay objects. Entries without
            // it send nothing, even if commands names them.
            ArrayList<Relay> linkedRelayDictionary = (ArrayList<Relay>)linkedCLDictionary.get("relays");
            if (linkedRelayDictionary != null) {
            	
                ArrayList<relayCommandType> relayCommandTypesArray = new ArrayList<relayCommandType >();
                int numLinkedRelays = linkedRelayDictionary.size();                    
                // initialize array for each of the 4 possible relays
                for (int relayIndex = 0; relayIndex < 4; relayIndex++) {
                    relayCommandTypesArray.add(relayCommandType.RELAY_COMMAND_MANUAL);
                }
                // Relays numbered 1 to 4 overwrite their own slot with their command type. Other
                // numbers are ignored, and slots with no relay stay manual. For example, a single
                // linked relay numbered 3 gives manual, manual, its type, manual.
                for (int relayIndex = 0; relayIndex < numLinkedRelays; relayIndex++) {
                    Relay linkedRelay = linkedRelayDictionary.get(relayIndex);
                    int linkedRelayNumber = linkedRelay.relayNum;
                    RenraRenApplication.relayCommandType commandType = linkedRelay.commandType;
                    if (linkedRelayNumber > 0 && linkedRelayNumber <= 4) {
                        relayCommandTypesArray.set(linkedRelayNumber - 1, commandType);
                    }
                }
                // The value is the linked serial followed by four comma-separated command codes,
                // as serial,a,b,c,d. It is sent only when commands holds the key for that link
                // number.
                if (commands.contains(this.context.getString(R.string.kPCLinkedRelays) + (linkIndex + 1))) {
                    stringURL += "&" + this.context.getString(R.string.kPCLinkedRelays) + (linkIndex + 1) + "=" + linkedSerial;
                    for(int j=0; j< relayCommandTypesArray.size(); j++) {
                    	stringURL += ","+relayCommandTypesArray.get(j).toInt();
                    }
                }
            }
        }
        
        
        // Every command URL ends with the os tag and then the account token.
        stringURL += "&os=droid&v=";

        stringURL += "&token=" + appDelegate.token();

        this.assignJSONParametersFromRequest(stringURL, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);

    }


    /**
     * Builds one start or stop schedule for a relay. PC_START_NOW selects the start keys and any
     * other type the stop keys. Timing 3 removes a schedule by its identifier, 1 runs once at
     * month, day, hour and minute, and 2 repeats at hour and minute on the stored days. The relay
     * parameter is 1 for start and 0 for stop.
     */
    @Override
    public void sendTimedCommand(TimedCommand timedCommand, boolean isScheduleRemove) {
        RenraRenApplication appDelegate = ((RenraRenApplication) this.context.getApplicationContext());
        String userIDString = appDelegate.userID();
        String stringURL = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + this.serial;

        stringURL += "&username=" + Uri.encode(appDelegate.name());
        if(timedCommand.type == pendingCommandType.PC_START_NOW) {
            stringURL += "&start=1";
            if(isScheduleRemove) {
                stringURL += "&start_timing=3&start_id=" + timedCommand.identifier;
            }
            else {
                // Times are read in the unit's own time zone, and a null time leaves the calendar
                // at the current moment. Calendar.MONTH counts from 0, hence the plus one; a time
                // of 14:30 gives start_hr=14 and start_min=30.
                Calendar cal = Calendar.getInstance(this.timezone);
                if(timedCommand.time != null) {
                    cal.setTime(timedCommand.time);
                }

                // Any frequency other than FREQUENCY_ONCE is sent as a repeating schedule, with
                // the days field passed through as stored.
                if(timedCommand.frequency == commandFrequency.FREQUENCY_ONCE) {
                    stringURL += "&start_timing=1";
                    stringURL += "&start_m=" + (cal.get(Calendar.MONTH)+1) + "&start_d=" + cal.get(Calendar.DAY_OF_MONTH) + "&start_hr=" + cal.get(Calendar.HOUR_OF_DAY)+ "&start_min=" + cal.get(Calendar.MINUTE);
                }
                else {
                    stringURL += "&start_timing=2";
                    stringURL += "&start_hr="+ cal.get(Calendar.HOUR_OF_DAY) + "&start_min=" + cal.get(Calendar.MINUTE);
                    stringURL += "&start_days=" + timedCommand.days;
                }
            }

            // The key uses relayNum directly, so relay 3 becomes rly3=1.
            stringURL += "&rly" + timedCommand.relayNum + "=1";
        }
        else {
            stringURL += "&stop=1";
            if(isScheduleRemove) {
                stringURL += "&stop_timing=3&stop_id=" + timedCommand.identifier;
            }
            else {
                // Uses the same calendar handling as the start branch: the unit's time zone, the
                // current moment when time is null, and a one-based month.
                Calendar cal = Calendar.getInstance(this.timezone);
                if(timedCommand.time != null) {
                    cal.setTime(timedCommand.time);
                }

                if(timedCommand.frequency == commandFrequency.FREQUENCY_ONCE) {
                    stringURL += "&stop_timing=1";
                    stringURL += "&stop_m=" + (cal.get(Calendar.MONTH)+1) + "&stop_d=" + cal.get(Calendar.DAY_OF_MONTH) + "&stop_hr=" + cal.get(Calendar.HOUR_OF_DAY)+ "&stop_min=" + cal.get(Calendar.MINUTE);
                }
                else {
                    stringURL += "&stop_timing=2";
                    stringURL += "&stop_hr="+ cal.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + cal.get(Calendar.MINUTE);
                    stringURL += "&stop_days=" + timedCommand.days;
                }
            }

            // A stop schedule always pairs with 0 for its relay.
            stringURL += "&rly" + timedCommand.relayNum + "=0";
        }

        stringURL += "&os=droid&v=";

        stringURL += "&token=" + appDelegate.token();

        this.assignJSONParametersFromRequest(stringURL, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    /**
     * Returns true as soon as relay 1 or 2 allows control. Relays 3, 4 and 5 are checked only on
     * units with extra relays, and a VFD alone is enough. A unit with both base relays blocked, no
     * extra relays and no VFD returns false.
     */
    public boolean allowsControl() {
        for(int i=1; i<3; ++i) {
            if(this.allowsControlOfRelay(i)) return true;
        }

        if(hasExtraRelays) {
            for(int i=3; i<6; ++i) {
                if(this.allowsControlOfRelay(i)) return true;
            }
        }

        if(this.hasVFD) return true;

        return false;
    }

    /**
     * Fills the whole view with one bitmap stretched to the view's width and height. -1 selects
     * the blank device drawable; any other value is used as a drawable resource id.
     */
    public void drawPKGlanceGraphic(View view, Canvas canvas, int layoutIntID)
    {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        
        if(layoutIntID == -1) {
            Bitmap iconGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_blank);
            iconGraphic = Bitmap.createScaledBitmap(iconGraphic,(int)viewWidth, (int)viewHeight, true);
            canvas.drawBitmap(iconGraphic, (int)0.0f, (int)0.0f, null);            
        }
        else {
            Bitmap iconGraphic = BitmapFactory.decodeResource(context.getResources(), layoutIntID);
            iconGraphic = Bitmap.createScaledBitmap(iconGraphic,(int)viewWidth, (int)viewHeight, true);
            canvas.drawBitmap(iconGraphic, (int)0.0f, (int)0.0f, null); 
        }
    }

    /**
     * Draws one glance picture chosen in priority order: grain bin, then soil probe, then tank,
     * then the blank device. Without available data it always draws the blank device and no
     * overlay. Bitmaps are drawn as squares sized to the view's height at the top-left corner.
     */
    public void drawGlanceGraphic(View aView, Canvas aCanvas)
    {
        float viewHeight = aView.getHeight();

        if(this.dataIsAvailable) {
            if(this.BTFlag) {
                Bitmap possibleGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.bin_background);
                possibleGraphic = Bitmap.createScaledBitmap(possibleGraphic,(int)viewHeight, (int)viewHeight, true);
                aCanvas.drawBitmap(possibleGraphic, (int)0.0f, (int)0.0f, null);
            }
            else if(this.SMFlag) {
                this.drawProbeGraphic(aView, aCanvas);
            }
            else if(this.tankFlag) {
                // The tank reading comes from sensors whose inputNum equals tankNum. The value
                // index depends on the sensor type, and if several sensors match, the last one in
                // array order wins. With no match, or a values array too short, 0.0 is drawn.
                double reading = 0.0;
                for(AnalogSensor sensor2 : this.analogSensors) {
                    if(sensor2 == null || sensor2.type == null) continue;
                    if(sensor2.inputNum != this.tankNum) continue;

                    // The tank monitor and the type grouped with it use index 1, the 4-20 mA tank
                    // type uses index 3, and a plain 4-20 mA sensor acting as a tank monitor uses
                    // index 2. Each index is checked against the array length before use.
                    if(sensor2.type == analogSensorType.ANALOG_TANK_MONITOR || sensor2.type == analogSensorType.ANALOG_ROCHESTER_R3D) {
                        if(sensor2.currentValues.length > 1) {
                            reading = sensor2.currentValues[1];
                        }
                    }
                    else if (sensor2.type == analogSensorType.ANALOG_420_MA_TANK) {
                        if(sensor2.currentValues.length > 3) {
                            reading = sensor2.currentValues[3];
                        }
                    }
                    else if(sensor2.type == analogSensorType.ANALOG_420_MA && sensor2.isTankMonitor()) {
                        if(sensor2.currentValues.length > 2) {
                            reading = sensor2.currentValues[2];
                        }
                    }
                }
                this.drawTankGraphic(aView, aCanvas, reading);
            }
            else {
                Bitmap deviceGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_blank);
                deviceGraphic = Bitmap.createScaledBitmap(deviceGraphic,(int)viewHeight, (int)viewHeight, true);
                aCanvas.drawBitmap(deviceGraphic, (int)0.0f, (int)0.0f, null);
            }

            // The load-control badge is drawn over the chosen picture only when monitoring is
            // enabled and at least one of the four load-control or override states holds. It is
            // centred in the view with a radius of half the smaller side, so a 200 by 100 view
            // gives centre 100, 50 and radius 50.
            if(this.loadControlMonitorEnabled && (this.underLoadControl || this.underOverride || this.pendingLoadControl || this.pendingOverride)) {
                float centerX = aView.getWidth() / 2.0f;
                float centerY = viewHeight / 2.0f;
                float radius = Math.min(centerY, aView.getWidth() / 2.0f);
                this.drawLoadControlImage(aCanvas, centerX, centerY, radius);
            }
        }
        else {
            Bitmap deviceGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_blank);
            deviceGraphic = Bitmap.createScaledBitmap(deviceGraphic,(int)viewHeight, (int)viewHeight, true);
            aCanvas.drawBitmap(deviceGraphic, (int)0.0f, (int)0.0f, null);
        }
    }

    /**
     * Without extra relays the base count is used. With them, each of relays 1 to 5 adds one
     * unless disabled, so the monitor relay counts too; relay 4 disabled and the rest enabled
     * gives 4.
     */
    public int getNumEnabledRelays() {
        if(!this.hasExtraRelays) return super.getNumEnabledRelays();
        int numEnabledRelays = 0;
        numEnabledRelays += (!this.relay1.disabledFlag ? 1 : 0);
        numEnabledRelays += (!this.relay2.disabledFlag ? 1 : 0);
        numEnabledRelays += (!this.relay3.disabledFlag ? 1 : 0);
        numEnabledRelays += (!this.relay4.disabledFlag ? 1 : 0);
        numEnabledRelays += (!this.relay5.disabledFlag ? 1 : 0);
        return numEnabledRelays;
    }


	/**
	 * Counts relays 1 to 4 that have any on, off or mo command available, so the result ranges
	 * from 0 to 4. Relay 5 is never counted here.
	 */
	public int getNumAvailableRelays() {
		int numRelays = 0;
		if(this.hasAvailableCommandForKey("relays", "1", "on") ||
				this.hasAvailableCommandForKey("relays", "1", "off") ||
				this.hasAvailableCommandForKey("relays", "1", "mo"))
		{
			numRelays++;
		}
		if(this.hasAvailableCommandForKey("relays", "2", "on") ||
				this.hasAvailableCommandForKey("relays", "2", "off") ||
				this.hasAvailableCommandForKey("relays", "2", "mo"))
		{
			numRelays++;
		}
		if(this.hasAvailableCommandForKey("relays", "3", "on") ||
				this.hasAvailableCommandForKey("relays", "3", "off") ||
				this.hasAvailableCommandForKey("relays", "3", "mo"))
		{
			numRelays++;
		}
		if(this.hasAvailableCommandForKey("relays", "4", "on") ||
				this.hasAvailableCommandForKey("relays", "4", "off") ||
				this.hasAvailableCommandForKey("relays", "4", "mo"))
		{
			numRelays++;
		}
		return numRelays;
	}

    /**
     * Inverts the calibration line flow = slope * frequency + intercept and clamps the answer to
     * the frequency range. With frequencies 20 to 60 and flows 200 to 1000, the slope is 800 / 40
     * = 20 and the intercept 1000 - 60 * 20 = -200. A flow of 600 then gives (600 + 200) / 20 =
     * 40, and a flow of 100 gives 15, clamped to 20.
     */
    public double getVFDFrequencyForFlowRate(double aFlowRate) {
        // A negative minimum, a frequency range that is empty or reversed, or a reversed flow
        // range marks the calibration as unusable, and the input is returned unchanged.
        if(this.vfdFrequencyMin < 0 || this.vfdFrequencyMax <= this.vfdFrequencyMin ||
            this.vfdFlowRateMin < 0 || this.vfdFlowRateMax < this.vfdFlowRateMin) {
            return aFlowRate;
        }

        double slope = (this.vfdFlowRateMax - this.vfdFlowRateMin) / (this.vfdFrequencyMax - this.vfdFrequencyMin);
        double yIntercept = this.vfdFlowRateMax - (this.vfdFrequencyMax * slope);

        double vfdFrequencyForFlowRate = (aFlowRate - yIntercept) / slope;

        return Math.min(this.vfdFrequencyMax, Math.max(this.vfdFrequencyMin, vfdFrequencyForFlowRate));
    }

    /**
     * Relays 3, 4 and 5 are held in this class; any other number is passed to the base lookup.
     */
    public Relay getRelayByNumber(int relayNum) {
        if (relayNum == 3) {
            return this.relay3;
        }
        else if (relayNum == 4) {
            return this.relay4;
        }
        else if (relayNum == 5) {
            return this.relay5;
        }
        return super.getRelayByNumber(relayNum);
    }


    /**
     * Lists the analog inputs that sendMainConfig writes: 1 to 6 for the basic, enhanced and pro
     * models, and only 1 and 5 for lite. Any other model gets an empty list, so no per-input
     * analog fields are sent.
     */
    public List<Integer> getAnalogSensorInputNumbersByDeviceType() {
        List<Integer> inputNumbers = new ArrayList<Integer>();
        
        if(this.isBasic() || this.isEnhanced() || this.isPro()) {
            inputNumbers.add(1);
            inputNumbers.add(2);
            inputNumbers.add(3);
            inputNumbers.add(4);
            inputNumbers.add(5);
            inputNumbers.add(6);
        }
        else if(this.isLite()) {
            inputNumbers.add(1);
            inputNumbers.add(5);
        }
        
        return inputNumbers;
    }


	/**
	 * Lists the digital inputs that sendMainConfig writes: 1 and 2 for basic, 1 for lite, 1 to 3
	 * for enhanced and pro, and none otherwise. Each list starts at 1 with no gaps, which lets
	 * sendMainConfig number digital keys by list position plus one.
	 */
	@Override
	public List<Integer> getDigitalSensorInputNumbersByDeviceType() {
		List<Integer> inputNumbers = new ArrayList<Integer>();
        
        if(this.isBasic()) {
            inputNumbers.add(1);
            inputNumbers.add(2);
        }
        else if(this.isLite()) {
        	inputNumbers.add(1);
        }
        else if(this.isEnhanced() || this.isPro()) {
            inputNumbers.add(1);
            inputNumbers.add(2);
            inputNumbers.add(3);
        }
        
        return inputNumbers;
	}


    /**
     * Forward form of the same line: flow = frequency * slope + intercept, clamped to the flow
     * range, behind the same validity guard. With the 20 to 60 and 200 to 1000 calibration, 40
     * gives 40 * 20 - 200 = 600, and 70 gives 1200, clamped to 1000.
     */
    public double getVFDFlowRateForFrequency(double aFrequency) {
        if(this.vfdFrequencyMin < 0 || this.vfdFrequencyMax <= this.vfdFrequencyMin ||
            this.vfdFlowRateMin < 0 || this.vfdFlowRateMax < this.vfdFlowRateMin) {
            return aFrequency;
        }

        double slope = (this.vfdFlowRateMax - this.vfdFlowRateMin) / (this.vfdFrequencyMax - this.vfdFrequencyMin);
        double yIntercept = this.vfdFlowRateMax - (this.vfdFrequencyMax * slope);

        double vfdFlowRateForFrequency = (aFrequency * slope) + yIntercept;

        return Math.min(this.vfdFlowRateMax, Math.max(this.vfdFlowRateMin, vfdFlowRateForFrequency));
    }
    
    /**
     * Builds new selectable digital types for one input, after clamping its number to between 1
     * and the digital input count. Inputs 1 and 2 get seven options including the flush monitor,
     * and every higher input gets the other six in the same order, with none first.
     */
    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int aDigitalInputNum) {
    
    	aDigitalInputNum = Math.max(1,aDigitalInputNum);
        aDigitalInputNum = Math.min(RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE,aDigitalInputNum);
    	
        ArrayList<DigitalSensor> options = new ArrayList<DigitalSensor>();
        
        DigitalSensor sensor0 = new DigitalSensor(context,aDigitalInputNum);
        sensor0.type = digitalSensorType.DIGITAL_NONE;
        
        FlowMeter sensor7 = new FlowMeter(context,aDigitalInputNum);
        sensor7.flowType = flowMeterType.FLOW_NETAFIM;
        
        DigitalSensor sensor1 = new DigitalSensor(context,aDigitalInputNum);
        sensor1.type = digitalSensorType.DIGITAL_DAVIS_WIND_SPEED;
        
        DigitalSensor sensor2 = new DigitalSensor(context,aDigitalInputNum);
        sensor2.type = digitalSensorType.DIGITAL_TIPPING_BUCKET;
        
        DigitalSensor sensor3 = new DigitalSensor(context,aDigitalInputNum);
        sensor3.type = digitalSensorType.DIGITAL_ET_GAGE;
        
        DigitalSensor sensor4 = new DigitalSensor(context,aDigitalInputNum);
        sensor4.type = digitalSensorType.DIGITAL_FLUSH_MONITOR;
        
        DigitalSensor sensor5 = new DigitalSensor(context,aDigitalInputNum);
        sensor5.type = digitalSensorType.DIGITAL_SWITCH_CLOSURE;
        
        if(aDigitalInputNum == 1 || aDigitalInputNum == 2) {
	        options.add(sensor0);
	        options.add(sensor7);
	        options.add(sensor1);
	        options.add(sensor2);
	        options.add(sensor3);
	        options.add(sensor4);
	        options.add(sensor5);
        }
        else {
        	options.add(sensor0);
        	options.add(sensor7);
            options.add(sensor1);
            options.add(sensor2);
            options.add(sensor3);
            options.add(sensor5);
        }
        
        return options;
    }

    /**
     * Returns seventeen new flow-meter presets for one clamped input, each set up through
     * setFlowMeterType, in the order screens list them. The list is the same for every input.
     */
    public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int aDigitalInputNum) {
        aDigitalInputNum = Math.max(1,aDigitalInputNum);
        aDigitalInputNum = Math.min(RenraRenApplication.CROP_LINK_DIGITAL_INPUT_SIZE,aDigitalInputNum);
        
        ArrayList<FlowMeter> options = new ArrayList<FlowMeter>();

        //Netafim
        FlowMeter sensor1 = new FlowMeter(context,aDigitalInputNum);
        sensor1.setFlowMeterType(flowMeterType.FLOW_NETAFIM);
        
        // Netafim Octave
        FlowMeter sensor2 = new FlowMeter(context,aDigitalInputNum);
        sensor2.setFlowMeterType(flowMeterType.FLOW_NETAFIM_OCTAVE);
        
        // GF Signet (Direct)
        FlowMeter sensor3 = new FlowMeter(context,aDigitalInputNum);
        sensor3.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_DIRECT);
        
        // GF Signet (8550)
        FlowMeter sensor4 = new FlowMeter(context,aDigitalInputNum);
        sensor4.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_8550);

        // McCrometer (EA 631)
        FlowMeter sensor5 = new FlowMeter(context,aDigitalInputNum);
        sensor5.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_EA_631);
        
        // McCrometer (FC-100-01)
        FlowMeter sensor6 = new FlowMeter(context,aDigitalInputNum);
        sensor6.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_FC_100_01);
        
        // MCMAG 3000
        FlowMeter sensor7 = new FlowMeter(context,aDigitalInputNum);
        sensor7.setFlowMeterType(flowMeterType.FLOW_MCMAG_3000);
        
        // Seametrics (AG2000 HF)
        FlowMeter sensor8 = new FlowMeter(context,aDigitalInputNum);
        sensor8.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000HF);
        
        // Seametrics (AG2000 LF)
        FlowMeter sensor9 = new FlowMeter(context,aDigitalInputNum);
        sensor9.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000LF);
        
        // Seametrics (PE102)
        FlowMeter sensor10 = new FlowMeter(context,aDigitalInputNum);
        sensor10.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_PE102);
        
        // Endress and Hauser
        FlowMeter sensor11 = new FlowMeter(context,aDigitalInputNum);
        sensor11.setFlowMeterType(flowMeterType.FLOW_ENDRESS_HAUSER);
        
        // Siemens Mag 5000
        FlowMeter sensor12 = new FlowMeter(context,aDigitalInputNum);
        sensor12.setFlowMeterType(flowMeterType.FLOW_SIEMENS_MAG5000);
        
        // Banjo
        FlowMeter sensor13 = new FlowMeter(context,aDigitalInputNum);
        sensor13.setFlowMeterType(flowMeterType.FLOW_BANJO);

        // Sparling Tigermag
        FlowMeter sensor14 = new FlowMeter(context,aDigitalInputNum);
        sensor14.setFlowMeterType(flowMeterType.FLOW_SPARLING_TIGERMAG);

        // Generic
        FlowMeter sensor15 = new FlowMeter(context,aDigitalInputNum);
        sensor15.setFlowMeterType(flowMeterType.FLOW_GENERIC);

        // dripgard
        FlowMeter sensor16 = new FlowMeter(context,aDigitalInputNum);
        sensor16.setFlowMeterType(flowMeterType.FLOW_DRIPGARD);

        // Valley/Seametrics (AG3000)
        FlowMeter sensor17 = new FlowMeter(context,aDigitalInputNum);
        sensor17.setFlowMeterType(flowMeterType.FLOW_VALLEY_SEAMETRICS_AG3000);
        
        options.add(sensor1);
        options.add(sensor2);
        options.add(sensor3);
        options.add(sensor4);
        options.add(sensor5);
        options.add(sensor6);
        options.add(sensor7);
        options.add(sensor8);
        options.add(sensor9);
        options.add(sensor10);
        options.add(sensor11);
        options.add(sensor12);
        options.add(sensor13);
        options.add(sensor14);
        options.add(sensor15);
        options.add(sensor16);
        options.add(sensor17);

        return options;
    }

    /**
     * Returns the live flow rate from the last reading, not a value derived from vfdFrequency.
     */
    public double getVFDFlowRate() {
        return this.vfdFlowRate;
    }

    /**
     * Copies this type's fields onto unit, which must be a CropLink because the base result is
     * cast to one. The soil probe and relays 3 to 5 are copied with their own copy methods, and
     * the soil probe only when present, so a null probe leaves the target's field as it was.
     */
    public CropLink copyPropertiesToUnit(Unit unit) {
        CropLink copiedCL = (CropLink)super.copyPropertiesToUnit(unit);

        copiedCL.SMFlag = this.SMFlag;
        copiedCL.analogProbeFlag = this.analogProbeFlag;
        copiedCL.WMFlag = this.WMFlag;
        copiedCL.BTFlag = this.BTFlag;
        copiedCL.tankFlag = this.tankFlag;
        copiedCL.tankOrientation = this.tankOrientation;
        if(this.soilProbe != null) copiedCL.soilProbe = this.soilProbe.copy();
        copiedCL.grainBin = this.grainBin.copy();

        copiedCL.hasExtraRelays = this.hasExtraRelays;
        copiedCL.relay3 = this.relay3.copy();
        copiedCL.relay4 = this.relay4.copy();
        copiedCL.relay5 = this.relay5.copy();

        copiedCL.hasVFD = this.hasVFD;
        copiedCL.vfdFrequency = this.vfdFrequency;
        copiedCL.vfdFrequencyMin = this.vfdFrequencyMin;
        copiedCL.vfdFrequencyMax = this.vfdFrequencyMax;
        copiedCL.vfdFlowRate = this.vfdFlowRate;
        copiedCL.vfdFlowRateMin = this.vfdFlowRateMin;
        copiedCL.vfdFlowRateMax = this.vfdFlowRateMax;
        copiedCL.vfdUnitString = this.vfdUnitString;

        copiedCL.WTFlag = this.WTFlag;

        copiedCL.powerOutput5v = this.powerOutput5v;
        copiedCL.powerOutput12v = this.powerOutput12v;
        copiedCL.powerDebounceOn = this.powerDebounceOn;
        copiedCL.powerDebounceOff = this.powerDebounceOff;
        copiedCL.configYear = this.configYear;

        copiedCL.flowTotal1 = this.flowTotal1;
        copiedCL.flowTotal2 = this.flowTotal2;
        copiedCL.flowTotal3 = this.flowTotal3;

        return copiedCL;
    }

    /**
     * Duplicates through a blank instance from the no-argument constructor. Anything set neither
     * by the base copy nor by copyPropertiesToUnit keeps that constructor's defaults.
     */
    public CropLink copy() {
        return (CropLink)this.copyPropertiesToUnit(new CropLink());
    }

	/**
	 * Offers analog sensor types for one input, after clamping its number to between 1 and the
	 * analog input count. Inputs 1 to 4 get eighteen general types, none through voltage input,
	 * and inputs 1 and 2 add the ultrasonic type as a nineteenth. Inputs 5 and 6 start with none,
	 * may add the two 4-20 mA types by model, then add liquid-level, wind direction and thermistor
	 * for any known model.
	 */
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int aAnalogInputNum) {
		aAnalogInputNum = Math.max(1,aAnalogInputNum);
		aAnalogInputNum = Math.min(RenraRenApplication.CROP_LINK_ANALOG_INPUT_SIZE, aAnalogInputNum);
		
		ArrayList<AnalogSensor> options = new ArrayList<AnalogSensor>();
        AnalogSensor sensor0 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor0.type = analogSensorType.ANALOG_NONE;
        
        //Pressure Transducer (30 PSI)
        AnalogSensor sensor1 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor1.type = analogSensorType.ANALOG_TRANSDUCER_30;
        
        //Pressure Transducer (100 PSI)
        AnalogSensor sensor2 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor2.type = analogSensorType.ANALOG_TRANSDUCER_100;
        
        //Pressure Transducer (200 PSI)
        AnalogSensor sensor3 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor3.type = analogSensorType.ANALOG_TRANSDUCER_200;
        
        //Pressure Transducer (250 PSI)
        AnalogSensor sensor4 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor4.type = analogSensorType.ANALOG_TRANSDUCER_250;
        
        //A2X200
        AnalogSensor sensor5 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor5.type = analogSensorType.ANALOG_A2X200;
        
        //CT Amps
        AnalogSensor sensor6 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor6.type = analogSensorType.ANALOG_CT_AMPS;
        
        //Barometric Pressure
        AnalogSensor sensor7 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor7.type = analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
        
        //Solar Radiation
        AnalogSensor sensor8 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor8.type = analogSensorType.ANALOG_SOLAR_RADIATION;
        
        //Decagon Leaf Wetness Sensor
        AnalogSensor sensor9 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor9.type = analogSensorType.ANALOG_DECAGON_LEAF_WETNESS;
        
        //RHT Humidity Sensor
        AnalogSensor sensor10 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor10.type = analogSensorType.ANALOG_RHT_HUMIDITY;
        
        //200 KPA Irrometer Soil Moisture Sensor
        AnalogSensor sensor11 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor11.type = analogSensorType.ANALOG_IRROMETER_200;
        
        //Rochester R3D Sensor
        AnalogSensor sensor12 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor12.type = analogSensorType.ANALOG_ROCHESTER_R3D;
        
        //Scaled Input
        AnalogSensor sensor13 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor13.type = analogSensorType.ANALOG_SCALED_INPUT;
        
        //Sure-Fire 400 psi Pressure Transducer
        AnalogSensor sensor14 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor14.type = analogSensorType.ANALOG_SURE_FIRE_400_PSI;
        
        //Pressure Switch
        AnalogSensor sensor15 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor15.type = analogSensorType.ANALOG_PRESSURE_SWITCH;
        
        //Tank Level Sensor
        AnalogSensor sensor16 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor16.type = analogSensorType.ANALOG_TANK_MONITOR;
        
        //Voltage Input
        AnalogSensor sensor17 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor17.type = analogSensorType.ANALOG_VOLTAGE_INPUT;
        
        //4/20ma 
        AnalogSensor sensor18 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor18.type = analogSensorType.ANALOG_420_MA;
        
        //4/20ma Tank
        AnalogSensor sensor19 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor19.type = analogSensorType.ANALOG_420_MA_TANK;
        
        //E Tape Liquid Level Sensor
        AnalogSensor sensor20 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor20.type = analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS;

        // Davis Wind Direction
        AnalogSensor sensor21 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor21.type = analogSensorType.ANALOG_DAVIS_WIND_DIRECTION;

        // Thermistor
        AnalogSensor sensor22 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor22.type = analogSensorType.ANALOG_THERMISTOR;

        // PK Ultrasonic
        AnalogSensor sensor23 = new AnalogSensor(this.context,aAnalogInputNum);
        sensor23.type = analogSensorType.ANALOG_PK_ULTRASONIC;

         // Input 6 on a lite unit yields none, liquid-level, wind direction and thermistor. The
         // same input on a pro unit yields none, both 4-20 mA types and those three, while input 5
         // also offers the 4-20 mA pair on lite.
         if(aAnalogInputNum>4) {
	        options.add(sensor0);
	        if(aAnalogInputNum == 5) {
	        	if(this.isLite() || this.isEnhanced() || this.isPro()) {
	        		options.add(sensor18);
			        options.add(sensor19);
	        	}
	        }
	        if(aAnalogInputNum == 6) {
	        	if(this.isEnhanced() || this.isPro()) {
			    	options.add(sensor18);
			        options.add(sensor19);
	        	}
	        }
	        if(this.isLite()||this.isBasic()||this.isEnhanced()||this.isPro()) {
		        options.add(sensor20);
                options.add(sensor21);
                options.add(sensor22);
	        }
        }
        else {
        	options.add(sensor0);
        	options.add(sensor1);
        	options.add(sensor2);
        	options.add(sensor3);
	        options.add(sensor4);
	        options.add(sensor5);
	        options.add(sensor6);
	        options.add(sensor7);
	        options.add(sensor8);
	        options.add(sensor9);
	        options.add(sensor10);
	        options.add(sensor11);
	        options.add(sensor12);
	        options.add(sensor13);
	        options.add(sensor14);
	        options.add(sensor15);
	        options.add(sensor16);
	        options.add(sensor17);
	        if(aAnalogInputNum <= 2) {
	        	 options.add(sensor23);
	        }

        }
        
        return options;
	}


	/**
	 * Returns suboption strings by sensor type and option: model lengths or calibration offsets
	 * for the liquid-level type, volume or height for the tank monitor, three unit titles for
	 * barometric pressure, and generic or vertical tank for both 4-20 mA types. Any other
	 * combination returns an empty list. The context parameter shadows the field and is used for
	 * every lookup.
	 */
	@Override
	public ArrayList<String> getSubOptionsForAnalogOption(Context context, analogSensorType aSensorType, analogOptionType aOptionType) {
		ArrayList<String> suboptions = new ArrayList<String>();
		
		if(aSensorType == analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {
			if(aOptionType == analogOptionType.MODEL) {
				suboptions.add("12");
				suboptions.add("24");
				suboptions.add("36");
			}
			else if(aOptionType == analogOptionType.CALIBRATION_ADJUSTMENT) {
				// Zero comes first, then offsets from +4 down to -4, with quarter steps only
				// between +1 and -1 and no second zero, giving 15 entries in all.
				suboptions.add("0");
				
				suboptions.add("+4");
				suboptions.add("+3");
				suboptions.add("+2");
				suboptions.add("+1");
				 suboptions.add("+0.75");
		            suboptions.add("+0.5");
		            suboptions.add("+0.25");
		            suboptions.add("-0.25");
		            suboptions.add("-0.5");
		            suboptions.add("-0.75");
				suboptions.add("-1");
				suboptions.add("-2");
				suboptions.add("-3");
				suboptions.add("-4");
			}
		}
		else if(aSensorType == analogSensorType.ANALOG_TANK_MONITOR) {
			suboptions.add(ListViewDisplay.VOLUME.toString(context));
			suboptions.add(ListViewDisplay.HEIGHT.toString(context));
		}
		else if(aSensorType == analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
			suboptions.add(metricUnitType.METRIC_MILLI_BAR.toTitle(context));
			suboptions.add(englishUnitType.ENGLISH_UNIT_INCHES_OF_MERCURY.toTitle(context));
			suboptions.add(metricUnitType.METRIC_UNIT_KPA.toTitle(context));
		}
		else if(aSensorType == analogSensorType.ANALOG_420_MA_TANK || aSensorType == analogSensorType.ANALOG_420_MA) {
			suboptions.add(context.getResources().getString(R.string.generic_title));
			suboptions.add(context.getResources().getString(R.string.vertical_tank_title));
		}
		
		return suboptions;
	}


	/**
	 * Creates a new mutable list of 0 to 5 on each call, so a caller may change it without
	 * affecting later calls.
	 */
	@Override
	public ArrayList<String> getExtraRelayDelayTimerOptions() {
		ArrayList<String> extraOptions = new ArrayList<String>(Arrays.asList("0","1","2","3","4","5"));
		return extraOptions;
	}


	/**
	 * Returns eight probe choices, each a new SoilProbe with only smType set, with the none choice
	 * first.
	 */
	@Override
	public ArrayList<SoilProbe> getSoilProbeInputTypes() {
		
		ArrayList<SoilProbe> probes = new ArrayList<SoilProbe>();
        
        SoilProbe noneSensor = new SoilProbe();
        noneSensor.smType = soilProbeType.SOIL_PROBE_NONE;
        
        SoilProbe accumaSensor = new SoilProbe();
        accumaSensor.smType = soilProbeType.SOIL_PROBE_ACCLIMA;
        
        SoilProbe aquacheckSensor = new SoilProbe();
        aquacheckSensor.smType = soilProbeType.SOIL_PROBE_AQUACHECK;
        
        SoilProbe sentekSensor = new SoilProbe();
        sentekSensor.smType = soilProbeType.SOIL_PROBE_SENTEK;
        
        SoilProbe sentekTriscanSensor = new SoilProbe();
        sentekTriscanSensor.smType = soilProbeType.SOIL_PROBE_SENTEK_TRISCAN;
        
        SoilProbe sentekSevenSensor = new SoilProbe();
        sentekSevenSensor.smType = soilProbeType.SOIL_PROBE_SENTEK_7SENSOR;
        
        SoilProbe decagon5TE = new SoilProbe();
        decagon5TE.smType = soilProbeType.SOIL_PROBE_DECAGON_5TE;
        
        SoilProbe decagonMPS2 = new SoilProbe();
        decagonMPS2.smType = soilProbeType.SOIL_PROBE_DECAGON_MPS2;
	
        probes.add(noneSensor);
        probes.add(accumaSensor);
        probes.add(aquacheckSensor);
        probes.add(sentekSensor);
        probes.add(sentekTriscanSensor);
        probes.add(sentekSevenSensor);
        probes.add(decagon5TE);
        probes.add(decagonMPS2);
        
		return probes;
	}


	/**
	 * Serialises the whole unit configuration into one GET URL and sends it. The URL carries
	 * identity and the dealer flag, per-input analog and digital setup, irrigation links, grain
	 * bin and cables, VFD calibration, power outputs, soil probe and relays. Everything comes from
	 * the current fields, so screens edit this object and then call this method; only the inputs
	 * listed for the model are written.
	 */
	@Override
	public void sendMainConfig() {
		RenraRenApplication appDelegate = ((RenraRenApplication) this.context.getApplicationContext());
    	// US symbols keep a dot as the decimal separator, and the 0.0 pattern gives one decimal
    	// place, so 12.34 becomes 12.3 and 5 becomes 5.0.
    	DecimalFormat format2 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        
        String stringURL =  this.context.getString(R.string.apiPath) + this.context.getString(R.string.sendNewAPIMainConfigURL) + this.serial;
        stringURL += "&username=" + Uri.encode(appDelegate.name());
        
        // The alias is URI-encoded, as is every free-text alias in this URL.
        stringURL += "&" + this.context.getString(R.string.kAlias) + "=" + Uri.encode(this.alias);

        if(this.allowsDealerControl) {
            stringURL += "&" + this.context.getString(R.string.kDealerControl) + "=1";
        } else {
            stringURL += "&" + this.context.getString(R.string.kDealerControl) + "=0";
        }
        
        // The analog type flag and the per-input fields are sent whenever the analog array is
        // non-empty.
        if(this.analogSensors.length > 0) {
            stringURL += "&" + appDelegate.getString(R.string.kCLAnalogType) + "=1";
            
            
            List<Integer> analogInputs = this.getAnalogSensorInputNumbersByDeviceType();
            for(int aIndex=0; aIndex<analogInputs.size(); ++aIndex) {
                int aIndexNum = analogInputs.get(aIndex);

                // Input number n reads array index n - 1, so lite's inputs 1 and 5 read indexes 0
                // and 4.
                AnalogSensor aSensor = this.analogSensors[aIndexNum - 1];
                // The selection code is sent for every listed input, including none, so the unit
                // learns that an input was cleared. Every other field is skipped for none.
                stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSel) + "=" + analogSensorType.toInt(aSensor.type);

                if(aSensor.type == analogSensorType.ANALOG_NONE) continue;

                stringURL += "&an" + aSensor.inputNum + "alias=" + Uri.encode(aSensor.alias);

                // These types carry only low and high triggers, each formatted to one decimal
                // place.
                if(aSensor.type == analogSensorType.ANALOG_TRANSDUCER_30 ||
                    aSensor.type == analogSensorType.ANALOG_TRANSDUCER_100 ||
                    aSensor.type == analogSensorType.ANALOG_TRANSDUCER_200 ||
                    aSensor.type == analogSensorType.ANALOG_TRANSDUCER_250 ||
                    aSensor.type == analogSensorType.ANALOG_A2X200 ||
                    aSensor.type == analogSensorType.ANALOG_CT_AMPS ||
                    aSensor.type == analogSensorType.ANALOG_DAVIS_WIND_DIRECTION ||
                    aSensor.type == analogSensorType.ANALOG_DECAGON_LEAF_WETNESS ||
                    aSensor.type == analogSensorType.ANALOG_RHT_HUMIDITY ||
                    aSensor.type == analogSensorType.ANALOG_IRROMETER_200 ||
                    aSensor.type == analogSensorType.ANALOG_SURE_FIRE_400_PSI ||
                    aSensor.type == analogSensorType.ANALOG_VOLTAGE_INPUT ||
                    aSensor.type == analogSensorType.ANALOG_THERMISTOR ||
                    aSensor.type == analogSensorType.ANALOG_PK_ULTRASONIC)
                {
                    stringURL += "&an" + aSensor.inputNum + "trlo=" + format2.format(aSensor.lowTrigger);
                    stringURL += "&an" + aSensor.inputNum + "trhi=" + format2.format(aSensor.highTrigger);
                }
                if(aSensor.type == analogSensorType.ANALOG_TANK_MONITOR || aSensor.type == analogSensorType.ANALOG_420_MA_TANK ||
                    aSensor.type == analogSensorType.ANALOG_420_MA) {

                    // The tank unit code is sent only for owned units whose sensor counts as a
                    // tank sensor. The metric code replaces the English one when metric display is
                    // on.
                    if(this.isOwned && aSensor.isTankSensor()) {
                        int tankUom_Int = aSensor.tank.tankUOMEnglishUnit_2.toInt();
                        if(this.shouldDisplayMetricUnits()) tankUom_Int = aSensor.tank.tankUOMMetricUnit_2.toInt();
                        
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankUOM) + "=" + tankUom_Int;
                    }

                    if(aSensor.type == analogSensorType.ANALOG_420_MA_TANK || aSensor.type == analogSensorType.ANALOG_420_MA) {
                        
                        // 4-20 mA scaling values are appended in their string form exactly as
                        // stored in optionalValuesDictionary, with no formatting or encoding.
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kScaledMin) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMin));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kScaledMax) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMax));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSIUnits) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kSIUnits));
                        // Only the plain 4-20 mA type takes its level unit from the dictionary.
                        // The tank types send the tank's lvUnit in the block below instead.
                        if(aSensor.type == analogSensorType.ANALOG_420_MA) {
                            stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kLVUnit) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kLVUnit));
                        }

                    }
                    // Tank geometry, fluid specific gravity, sensor distance and level unit are
                    // sent for the tank monitor and the 4-20 mA tank type, but not for plain 4-20
                    // mA.
                    if(!(aSensor.type == analogSensorType.ANALOG_420_MA)) {
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSpecificGravityFluid) + "=" + aSensor.tank.specificGravity;
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankDiameterFt) + "=" + aSensor.tank.tankDiameterFt;
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankDiameterIn) + "=" + aSensor.tank.tankDiameterIn;
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankHeightFt) + "=" + aSensor.tank.tankHeightFt;
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankHeightIn) + "=" + aSensor.tank.tankHeightIn;

                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSensorDistanceFt) + "=" + aSensor.tank.sensorDistanceFt;
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSensorDistanceIn) + "=" + aSensor.tank.sensorDistanceIn;

                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kLVUnit) + "=" + aSensor.tank.lvUnit;
                    }
                }
                // A thermistor sends its degree-day start date as separate month and day fields.
                // The date comes from the dictionary or, when absent, from the first day of the
                // current year at midnight. It is formatted as MM/dd in the unit's time zone and
                // split on the slash, so each part is two digits with a leading zero.
                if(aSensor.type == analogSensorType.ANALOG_THERMISTOR) {
                	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd",Locale.getDefault());
                	dateFormat.setTimeZone(this.timezone);
                	
                	Date gddsdDate = null;
                	
                    if(aSensor.optionalValuesDictionary.containsKey(context.getString(R.string.kGddsd))) {
                        // The stored value must be a Date, or the cast throws.
                        gddsdDate = (Date) aSensor.optionalValuesDictionary.get(context.getString(R.string.kGddsd));
                        
                    }else {
                    	Calendar gddsd = Calendar.getInstance();
                    	gddsd.set(Calendar.DAY_OF_YEAR, 1);
                    	gddsd.set(Calendar.HOUR,0);
                    	gddsd.set(Calendar.MINUTE,0);
                    	gddsd.set(Calendar.SECOND,0);
                    	gddsd.set(Calendar.MILLISECOND,0);
                        gddsdDate = gddsd.getTime();
                    }
                    
                    String[] sepDates = dateFormat.format(gddsdDate).split("/");
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kGddsdm) + "=" + sepDates[0];
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kGddsdd) + "=" + sepDates[1];
                    
                }
                if(aSensor.type == analogSensorType.ANALOG_ROCHESTER_R3D) {
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kTankCapacity) + "=" + aSensor.tank.tankCapacity;
                }
                if(aSensor.type == analogSensorType.ANALOG_CT_AMPS) {
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kOpt) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kOpt));
                }
                if(aSensor.type == analogSensorType.ANALOG_SCALED_INPUT) {
                    
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kVoltsMin) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kVoltsMin));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kVoltsMax) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kVoltsMax));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kScaledMin) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMin));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kScaledMax) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kScaledMax));
                        stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kSIUnits) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kSIUnits));
                    
                }
                if(aSensor.type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE) {
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kUnits) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kUnits));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kOffset) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kOffset));
                }
                if(aSensor.type == analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) {
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kModel) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kModel));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kCalib) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kCalib));
                }
                if (aSensor.type == analogSensorType.ANALOG_PK_ULTRASONIC) {
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kPhysicalRangeMin) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kPhysicalRangeMin));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kPhysicalRangeMax) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kPhysicalRangeMax));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kInvertedZeroLine) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kInvertedZeroLine));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kGraphRangeMin) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kGraphRangeMin));
                    stringURL += "&an" + aSensor.inputNum + context.getString(R.string.kGraphRangeMax) + "=" + aSensor.optionalValuesDictionary.get(context.getString(R.string.kGraphRangeMax));

                }
            }
        }
        // Digital fields are sent whenever the base reports any digital sensors.
        if(this.getNumDigitalSensors() > 0) { // Sensor is compatible with the Digital Sensors
            stringURL += "&" + appDelegate.getString(R.string.kCLDigitalType) + "=1";
            
            List<Integer> digitalInputs = this.getDigitalSensorInputNumbersByDeviceType();
            for(int dIndex=0; dIndex<digitalInputs.size(); ++dIndex) {
                int dIndexNum = digitalInputs.get(dIndex);

                // Each slot must hold a DigitalSensor for this cast, and slots typed as flow
                // meters must hold a FlowMeter for the cast below.
                DigitalSensor dSensor = (DigitalSensor)this.digitalSensors[dIndexNum - 1];
                
                HashMap<String,Object> dValues = dSensor.optionalValuesDictionary;
                // A cleared input sends only sel=0, and the loop moves on.
                if(dSensor.type == digitalSensorType.DIGITAL_NONE) {
                    stringURL += "&dig" + (dIndex + 1) + "sel=0";
                    continue;
                }

                // Keys are numbered by list position plus one. Because each model's digital list
                // starts at 1 with no gaps, this equals the input number.
                int i = dIndex + 1;
                
                // The alias comes from the sensor's dictionary, falling back to the word Digital.
                String alias = "Digital";
                if(dValues.containsKey(context.getString(R.string.kAlias))) {
                    alias = String.valueOf(dValues.get(context.getString(R.string.kAlias)));
                }

                stringURL += "&" + "dig" + i + "alias=" + Uri.encode(alias); 
                stringURL += "&" + "dig" + i + "sel=" + digitalSensorType.toInt(dSensor.type);
                if (dSensor.type == digitalSensorType.DIGITAL_DAVIS_WIND_SPEED || dSensor.type == digitalSensorType.DIGITAL_TIPPING_BUCKET || dSensor.type == digitalSensorType.DIGITAL_ET_GAGE) {

                    int debounceON, debounceOFF;
                    // Debounce values must be stored as Integer for the unboxing cast; an absent
                    // key sends 0.
                    debounceON = dValues.containsKey(context.getString(R.string.kDebounceOn)) ? (Integer)dValues.get(context.getString(R.string.kDebounceOn)) : 0;
                    
                    debounceOFF = dValues.containsKey(context.getString(R.string.kDebounceOff)) ? (Integer)dValues.get(context.getString(R.string.kDebounceOff)) : 0;
                    
                    stringURL += "&dig" + i + "dbon=" + debounceON;
                    stringURL += "&dig" + i + "dboff=" + debounceOFF;
                }
                // A flow meter sends its flow-type code, defaulting to 1, its yearly allotment,
                // defaulting to 0, the year start as MM/dd and the selected year, then calibration
                // fields that depend on its flow type.
                if (dSensor.type == digitalSensorType.DIGITAL_FLOW_METER) {
                    FlowMeter fSensor = (FlowMeter)dSensor;

                    HashMap<String,Object> fValues = fSensor.optionalValuesDictionary;
                    int innerd, yearalt;
                    innerd = fValues.containsKey(context.getString(R.string.kInnerd)) ? (Integer)fValues.get(context.getString(R.string.kInnerd)) : 1;          
                    yearalt = fValues.containsKey(context.getString(R.string.kYearAllotment)) ? (Integer)fValues.get(context.getString(R.string.kYearAllotment)) : 0;

                    stringURL+= "&dig" + i + "flow_type=" + innerd;
                    stringURL += "&dig" + i + "opt0=" + yearalt;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd",Locale.getDefault());
                    dateFormat.setTimeZone(this.timezone);
                    
                    Date yearStartDate = null;
                    
                    // Without a stored year start, the first day of the current year is used.
                    if(fValues.containsKey(context.getString(R.string.kYearStart))) {
                        yearStartDate = (Date)fValues.get(context.getString(R.string.kYearStart));
                    }else {
                    	Calendar gddsd = Calendar.getInstance();
                    	gddsd.set(Calendar.DAY_OF_YEAR, 1);
                    	gddsd.set(Calendar.HOUR,0);
                    	gddsd.set(Calendar.MINUTE,0);
                    	gddsd.set(Calendar.SECOND,0);
                    	gddsd.set(Calendar.MILLISECOND,0);
                        
                        yearStartDate = gddsd.getTime();
                    }
                    
                    // The MM/dd text is URI-encoded because the slash is reserved in a query
                    // string.
                    stringURL += "&dig" + i + "opt1=" + Uri.encode(dateFormat.format(yearStartDate));
                    
                    SimpleDateFormat dateYear = new SimpleDateFormat("yyyy",Locale.getDefault());
                    dateYear.setTimeZone(this.timezone);
                    
                    
                    
                    // A stored selected-year value of 0 sends a year selection of 0. Anything
                    // else, including the default 1, sends the four-digit year of the start date
                    // in the unit's time zone.
                    String flagYearSelected = fValues.containsKey(context.getString(R.string.KYearselected)) ? (String)fValues.get(context.getString(R.string.KYearselected)) : "1";
                    
                    if(flagYearSelected.equals("0")) {
                        stringURL += "&yr" + i + "sel=0";
                    }
                    else {
                        stringURL += "&yr" + i + "sel=" + Uri.encode(dateYear.format(yearStartDate));
                    }
                    
                    // The first flow type checked sends no calibration fields at all.
                    if(fSensor.flowType == flowMeterType.FLOW_DRIPGARD) {
                    }
                    else if(fSensor.flowType==flowMeterType.FLOW_MCCROMETER_EA_631) {
                        // McCrometer
                        int pdi = fValues.containsKey(context.getString(R.string.kPdi)) ? (Integer) fValues.get(context.getString(R.string.kPdi)) : 3;
                        // This branch sends pdi (default 3), hid (default 1), the K factor and the
                        // per-revolution value (default 0.167 each). The K factor is parsed from
                        // its text, so a stored Double or a numeric String both work. The
                        // per-revolution value must be stored as a String that parses as a number.
                        int hid = fValues.containsKey(context.getString(R.string.kHid)) ? (Integer) fValues.get(context.getString(R.string.kHid)) : 1;
                        Double kfactor = fValues.containsKey(context.getString(R.string.kKFactor)) ? Double.parseDouble(fValues.get(context.getString(R.string.kKFactor)).toString()) : 0.167;
                        
                        String kfactorRevolution = fValues.containsKey(context.getString(R.string.kKFactorRevolution)) ? (String)fValues.get(context.getString(R.string.kKFactorRevolution)) : "0.167";
                        stringURL += "&dig" + i + "pdi=" + pdi;
                        stringURL += "&dig" + i + "hid=" + hid;
                        if(kfactor != null) {
                            stringURL += "&dig" + i + "kfactor=" + kfactor;
                        }
                        if(kfactorRevolution != null) {
                            stringURL += "&dig" + i + "galperrev=" + Double.parseDouble(kfactorRevolution);
                        }
                    }
                    else if(fSensor.flowType==flowMeterType.FLOW_GENERIC) {
                        // Generic Flow Meter
                        Double kfactor = fValues.containsKey(context.getString(R.string.kKFactor)) ? (Double)fValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.0);
                        
                        int opt2, opt3, opt4;
                        // The generic meter needs its K factor stored as a Double and opt2 to opt4
                        // stored as Integer; absent keys give 0.0 and 0.
                        opt2 = fValues.containsKey(context.getString(R.string.kOpt2)) ? (Integer)fValues.get(context.getString(R.string.kOpt2)) :0;
                        
                        opt3 = fValues.containsKey(context.getString(R.string.kOpt3)) ? (Integer)fValues.get(context.getString(R.string.kOpt3)) :0;
                        
                        opt4 = fValues.containsKey(context.getString(R.string.kOpt4)) ? (Integer)fValues.get(context.getString(R.string.kOpt4)) :0;
                        
                        stringURL += "&dig" + i + "kfactor=" + kfactor;
                        stringURL += "&dig" + i + "opt2=" + opt2;
                        stringURL += "&dig" + i + "opt3=" + opt3;
                        stringURL += "&dig" + i + "opt4=" + opt4;
                        
                    }
                    else if (fSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
                        // This type's K factor defaults to 0.061117, and every remaining type
                        // defaults to 0.0; all of them cast a stored value to Double.
                        stringURL += "&dig"+i+"kfactor=" + (fValues.containsKey(context.getString(R.string.kKFactor)) ? (Double)fValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.061117));
                        
                    }
                    else {
                        stringURL += "&dig"+i+"kfactor=" + (fValues.containsKey(context.getString(R.string.kKFactor)) ? (Double)fValues.get(context.getString(R.string.kKFactor)) : Double.valueOf(0.0));
                    }
                }
            }
        }
        // Only checked irrigation links are sent, each keyed by its list position, so the numbers
        // can skip: with links 0 and 2 checked the keys end in 0 and 2.
        if(this.irrigationLinks.size() > 0) {
            for(int cIndex=0; cIndex<this.irrigationLinks.size(); ++cIndex) {
                if(this.irrigationLinks.get(cIndex).isChecked()) stringURL += "&" + this.context.getString(R.string.kFCLink) + cIndex + "=" + this.irrigationLinks.get(cIndex).getSerialNumber();
            }
        }
        
        // For a grain-bin unit, the bin number, temperature limits, center order and invert flags
        // go first. Then each cable in the config fragment's static cable list adds five fields
        // suffixed with its index. That list is shared static state, so whatever it holds at call
        // time is what gets sent.
        if(this.BTFlag) {
            stringURL += "&" + this.context.getString(R.string.kCLBinType) + "=1";
            stringURL += "&" + this.context.getString(R.string.kBin) + "=" + this.grainBin.binNum;
            stringURL += "&" + this.context.getString(R.string.kBinMinTemp) + "=" + this.grainBin.minTemp;
            stringURL += "&" + this.context.getString(R.string.kBinMaxTemp) + "=" + this.grainBin.maxTemp;
            stringURL += "&" + this.context.getString(R.string.kCenterOrder) + "=" + (this.grainBin.centerOrder ? 1 : 0);
            stringURL += "&" + this.context.getString(R.string.kInvert) + "=" + (this.grainBin.invert ? 1 : 0);

            if(MainConfigFragmentNew.tempGrainBinCableList.size() > 0) {
        		for(int cableIndex = 0; cableIndex< MainConfigFragmentNew.tempGrainBinCableList.size(); cableIndex++) {
        			 stringURL += "&" + this.context.getString(R.string.kBinNum) + cableIndex + "=" + MainConfigFragmentNew.tempGrainBinCableList.get(cableIndex).getBinNum();
        			 stringURL += "&" + this.context.getString(R.string.kCableNumber) + cableIndex + "=" + MainConfigFragmentNew.tempGrainBinCableList.get(cableIndex).getCableNum();
        			 stringURL += "&" + this.context.getString(R.string.kBoardNumber) + cableIndex + "=" + MainConfigFragmentNew.tempGrainBinCableList.get(cableIndex).getBoardNum();
        			 stringURL += "&" + this.context.getString(R.string.kSensorStart) + cableIndex + "=" + MainConfigFragmentNew.tempGrainBinCableList.get(cableIndex).getStartSensor();
        			 stringURL += "&" + this.context.getString(R.string.kSensorCount) + cableIndex + "=" + MainConfigFragmentNew.tempGrainBinCableList.get(cableIndex).getNumSensor();
				}
        	}
        }
        else {
            // Non-bin units send bin type 0 and no cable data.
            stringURL += "&" + this.context.getString(R.string.kCLBinType) + "=0";
        }

        if(this.WTFlag) {
        	stringURL += "&" + this.context.getString(R.string.kOtherSerial) + "=1";
        }
        else {
        	stringURL += "&" + this.context.getString(R.string.kOtherSerial) + "=0";
        }
        
        if(this.hasVFD) {
            stringURL += "&" + this.context.getString(R.string.kCl_VRI_type) + "=1";
            // The calibration values use Java's default double text, so 60 is sent as 60.0.
            stringURL += "&" + this.context.getString(R.string.kZeroHz) + "=" + vfdFrequencyMin;
            stringURL += "&" + this.context.getString(R.string.kTenHz) + "=" + vfdFrequencyMax;
            stringURL += "&" + this.context.getString(R.string.kZeroGph) + "=" + vfdFlowRateMin;
            stringURL += "&" + this.context.getString(R.string.kTenGph) + "=" + vfdFlowRateMax;
            stringURL += "&" + this.context.getString(R.string.kVFDUnits) + "=" + vfdUnitString;
        }
        else {
            stringURL += "&" + this.context.getString(R.string.kCl_VRI_type) + "=0";
        }
        
        if(this.powerOutput5v) {
            stringURL += "&" + this.context.getString(R.string.kPowerOutput5v) + "=1";
        }
        else {
            stringURL += "&" + this.context.getString(R.string.kPowerOutput5v) + "=0";
        }
        
        if(this.powerOutput12v) {
            stringURL += "&" + this.context.getString(R.string.kPowerOutput12v) + "=1";
        }
        else {
            stringURL += "&" + this.context.getString(R.string.kPowerOutput12v) + "=0";
        }
        
        // Both debounce times are always sent, even when both power outputs are off.
        stringURL += "&" + this.context.getString(R.string.kPowerDebounceOn) + "=" + this.powerDebounceOn;
        stringURL += "&" + this.context.getString(R.string.kPowerDebounceOff) + "=" + this.powerDebounceOff;
        
        if(this.soilProbe != null) {
            // The probe type is sent as its enum ordinal, so reordering soilProbeType changes the
            // codes sent.
            stringURL += "&" + context.getResources().getString(R.string.kCLSmType) + "=" + this.soilProbe.smType.ordinal();
            if(this.soilProbe.smType != soilProbeType.SOIL_PROBE_NONE) {
                stringURL += "&" + this.context.getString(R.string.kProbeId) + "=" + this.soilProbe.probeID;
                stringURL += "&" + this.context.getString(R.string.kSmSoilType) + "=" + soilType.getSoilType(context, this.soilProbe.getDisplaySoilTypeString(context));
                stringURL += "&" + this.context.getString(R.string.kSmCalibration) + "=" + this.soilProbe.smCalibration;

                // Depth keys are numbered from 1, one per entry in smDepths.
                for(int i=0; i<this.soilProbe.smDepths.length; ++i) {
                    stringURL += "&" + this.context.getString(R.string.kPsd) + (i+1) + "=" + this.soilProbe.smDepths[i];
                }

                stringURL += "&" + this.context.getString(R.string.kSmFullLine) + "=" + this.soilProbe.full;
                stringURL += "&" + this.context.getString(R.string.kSmRefillLine) + "=" + this.soilProbe.refill;
                stringURL += "&" + this.context.getString(R.string.kSmStressLine) + "=" + this.soilProbe.stress;

                // displayType 1 sends fuel gauge 0, and any other display type sends 1.
                int fuelType = (this.soilProbe.displayType == 1 ? 0 : 1);
                stringURL += "&" + this.context.getString(R.string.kSmFuelGauge) + "=" + fuelType;
            }
        }
        
        stringURL += "&" + this.context.getResources().getString(R.string.kCLRelayType) + "=" + "1";
        
        // A disabled relay sends only its disable flag as 1. An enabled relay sends its alias, a
        // no value that is the inverse of momentary, momentary, radio comm, disable 0, opposite,
        // delay timer and exclude-water fields.
        if(this.relay1.disabledFlag) {
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayDis) + "=" + (this.relay1.disabledFlag ? 1 : 0);
        }
        else {
        	stringURL += "&" + "relay1" + "alias=" + Uri.encode(this.relay1.alias);
        	stringURL += "&" + "relay1" + "no=" + (this.relay1.momentaryFlag ? 0 : 1);
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayMomentary) + "=" + (this.relay1.momentaryFlag ? 1 : 0);
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (this.relay1.continuousRadioCommFlag ? 1 : 0);
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayDis) + "=" + (this.relay1.disabledFlag ? 1 : 0);
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayOnOffOpp) + "=" + (this.relay1.onOffOppFlag ? 1 : 0);
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayDelayTimer) + "=" + this.relay1.delayTimer;
        	stringURL += "&" + "relay1" + context.getString(R.string.kRelayExcludeWater) + "=" + (this.relay1.excludeWaterOn ? 1 : 0);
        }
        
        if(this.relay2.disabledFlag) {
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayDis) + "=" + (this.relay2.disabledFlag ? 1 : 0);
        }
        else {
        	stringURL += "&" + "relay2" + "alias=" + Uri.encode(this.relay2.alias);
        	stringURL += "&" + "relay2" + "no=" + (this.relay2.momentaryFlag ? 0 : 1);
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayMomentary) + "=" + (this.relay2.momentaryFlag ? 1 : 0);
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (this.relay2.continuousRadioCommFlag ? 1 : 0);
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayDis) + "=" + (this.relay2.disabledFlag ? 1 : 0);
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayOnOffOpp) + "=" + (this.relay2.onOffOppFlag ? 1 : 0);
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayDelayTimer) + "=" + this.relay2.delayTimer;
        	stringURL += "&" + "relay2" + context.getString(R.string.kRelayExcludeWater) + "=" + (this.relay2.excludeWaterOn ? 1 : 0);
        }
            
        // Relays 3 and 4 are sent only for the pro model, by the same rules as relays 1 and 2.
        if(this.isPro()) {
	        if(this.relay3.disabledFlag) {
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayDis) + "=" + (this.relay3.disabledFlag ? 1 : 0);
	        }
	        else {
	        	stringURL += "&" + "relay3" + "alias=" + Uri.encode(this.relay3.alias);
	        	stringURL += "&" + "relay3" + "no=" + (this.relay3.momentaryFlag ? 0 : 1);
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayMomentary) + "=" + (this.relay3.momentaryFlag ? 1 : 0);
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (this.relay3.continuousRadioCommFlag ? 1 : 0);
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayDis) + "=" + (this.relay3.disabledFlag ? 1 : 0);
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayOnOffOpp) + "=" + (this.relay3.onOffOppFlag ? 1 : 0);
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayDelayTimer) + "=" + this.relay3.delayTimer;
	        	stringURL += "&" + "relay3" + context.getString(R.string.kRelayExcludeWater) + "=" + (this.relay3.excludeWaterOn ? 1 : 0);
	        }
		        
	        if(this.relay4.disabledFlag) {
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayDis) + "=" + (this.relay4.disabledFlag ? 1 : 0);
	        }
	        else {
	        	stringURL += "&" + "relay4" + "alias=" + Uri.encode(this.relay4.alias);
	        	stringURL += "&" + "relay4" + "no=" + (this.relay4.momentaryFlag ? 0 : 1);
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayMomentary) + "=" + (this.relay4.momentaryFlag ? 1 : 0);
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayContinuousRadioComm) + "=" + (this.relay4.continuousRadioCommFlag ? 1 : 0);
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayDis) + "=" + (this.relay4.disabledFlag ? 1 : 0);
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayOnOffOpp) + "=" + (this.relay4.onOffOppFlag ? 1 : 0);
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayDelayTimer) + "=" + this.relay4.delayTimer;
	        	stringURL += "&" + "relay4" + context.getString(R.string.kRelayExcludeWater) + "=" + (this.relay4.excludeWaterOn ? 1 : 0);
	        }
        }
        
        // The monitor relay is also sent only for pro. Its flag runs opposite to disabledFlag: 0
        // when disabled, and 1 followed by the alias when enabled.
        if(this.isPro()) {
        	if(this.relay5.disabledFlag) {
        		stringURL += "&" + context.getString(R.string.kAc1Dis) + "=0";
        	}
        	else {
        		stringURL += "&" + context.getString(R.string.kAc1Dis) + "=1";
        		stringURL += "&" + context.getString(R.string.kAc1Alias) + "=" + Uri.encode(this.relay5.alias);
        	}
        }
        
        stringURL += "&os=droid&v=";
        // the logged copy stops before the token
        int tokenStart = stringURL.length();
        stringURL += "&token=" + appDelegate.token();
        // The callback field closes the URL after the token.
        stringURL += "&callback=";

        Log.i("configString", stringURL.substring(0, tokenStart));
        // The config is sent under the same request type as relay commands.
        this.assignJSONParametersFromRequest(stringURL, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	}


	/**
	 * Soil-type choices for the probe editor; soilProbe must be set. One probe type adds a second
	 * generic entry after generic and drops clay, so every type ends up with 10 entries.
	 */
	@Override
	public ArrayList<String> getSoilTypeSubOptions(Context context) {
		ArrayList<String> options = new ArrayList<String>();
        options.add(context.getResources().getString(R.string.generic_title));
        if (this.soilProbe.smType == soilProbeType.SOIL_PROBE_AQUACHECK) {
            options.add(context.getResources().getString(R.string.generic2_title));
        }
        options.add(context.getResources().getString(R.string.fine_sand_title));
        options.add(context.getResources().getString(R.string.coarse_sand_title));
        options.add(context.getResources().getString(R.string.loamy_sand_title));
        options.add(context.getResources().getString(R.string.loam_title));
        options.add(context.getResources().getString(R.string.sandy_laom_coarse_land_title));
        options.add(context.getResources().getString(R.string.sandy_loam_fine_sand_title));
        options.add(context.getResources().getString(R.string.sandy_clay_loam_title));
        options.add(context.getResources().getString(R.string.silty_clay_loam_title));
        if (!(this.soilProbe.smType == soilProbeType.SOIL_PROBE_AQUACHECK)) {
            options.add(context.getResources().getString(R.string.clay_title));
        }
		return options;
	}


	/**
	 * Two fixed display choices for the full and refill lines, the same for every probe.
	 */
	@Override
	public ArrayList<String> getFullRefillGaugeSubOptions(Context context) {
		ArrayList<String> options = new ArrayList<String>();
        options.add(context.getResources().getString(R.string.avg_title));
        options.add(context.getResources().getString(R.string.sm_title));
		return options;
	}


	/**
	 * Three related probe types offer two abbreviated calibration modes, and every other type
	 * offers generic. One further type also adds a second generic and a raw-values choice.
	 * soilProbe must be set.
	 */
	@Override
	public ArrayList<String> getProbeCalibrationSubOptions(Context context) {
		ArrayList<String> options = new ArrayList<String>();
        if (this.soilProbe.smType == soilProbeType.SOIL_PROBE_SENTEK || this.soilProbe.smType == soilProbeType.SOIL_PROBE_SENTEK_TRISCAN || this.soilProbe.smType == soilProbeType.SOIL_PROBE_SENTEK_7SENSOR) {
            options.add(context.getResources().getString(R.string.iaw_abbr_title));
            options.add(context.getResources().getString(R.string.vwc_abbr_title));
        } else {
            options.add(context.getResources().getString(R.string.generic_title));

        }
        if (this.soilProbe.smType == soilProbeType.SOIL_PROBE_AQUACHECK) {
            options.add(context.getResources().getString(R.string.generic2_title));
            options.add(context.getResources().getString(R.string.none_raw_values_title));
        }
		return options;
	}

    /**
     * True only when the unit has extra relays and the monitor relay is not disabled.
     */
    public boolean hasMonitorRelay() {
        return this.hasExtraRelays && !this.relay5.disabledFlag;
    }
}
