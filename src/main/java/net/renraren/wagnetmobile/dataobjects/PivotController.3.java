package net.renraren.wagnetmobile.dataobjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class PivotController extends Unit {
	
	public RenraRenApplication.FaultCategoryType faultCategory;
	public ArrayList<Fault> faults;
	public int towerNum;
	
	/**
	 * Assigns any commands that will be needed to execute on this controller to the appropriate member variables
	 * @param jsonData	A JSONArray containing all pending commands reported by this controller
	 */
	public void assignTimedCmds( JSONArray jsonData ) {
		
		// Times are read as US-format month/day/year in the controller's own time zone, not the
		// phone's, so "03/04/24 06:00:00" means 6 AM where the unit is.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(this.timezone);
		
		// Each call replaces the whole list, so commands from an earlier report are dropped rather
		// than merged.
		timedCommands = new ArrayList<TimedCommand>();
		for(int i = 0; i < jsonData.length(); i++)
		{
			JSONObject jCmd;
			try {
				jCmd = (JSONObject) jsonData.getJSONObject(i);
				
				TimedCommand newCmd = new TimedCommand();
				String cmdPrefix = ParseTool.parseString(jCmd, this.context.getString(R.string.kCommandPrefix));
				// kId takes precedence over kCommandId; when both are null or missing the
				// identifier stays 0.
				int cmdId = 0;
				if (!jCmd.isNull (this.context.getString(R.string.kId))) {
					cmdId = ParseTool.parseInt(jCmd, this.context.getString(R.string.kId));
				}
				else if (!jCmd.isNull (this.context.getString(R.string.kCommandId))) {
					cmdId = ParseTool.parseInt(jCmd, this.context.getString(R.string.kCommandId));
				}
				
				String cmdTime = ParseTool.parseString(jCmd, this.context.getString(R.string.kTime));
				int cmdType = ParseTool.parseInt(jCmd, this.context.getString(R.string.kType));
				
				// Any type value other than the ALWAYS code, including unknown ones, is treated as
				// a one-time command.
				if (cmdType == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					newCmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					newCmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}			
				newCmd.days= ParseTool.parseInt(jCmd, this.context.getString(R.string.kDays));
				
				// Start is tested before Stop, so a prefix containing both words becomes a start
				// command. Matching is case-sensitive, so "start" in lower case matches neither
				// branch and the entry is ignored.
				if ( (cmdPrefix.contains("Start")) || (cmdPrefix.contains("START"))) {
					newCmd.identifier = cmdId;
					newCmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
				
					// The wait-for-pressure flag is honoured only on field commanders at version
					// 38 or later. Elsewhere "WFP" in the prefix has no effect.
					if (this.isFieldCommander() &&
						this.version >= 38)
					{
						if (cmdPrefix.contains("WFP"))
							newCmd.waitForPressure = true;
					}

					
					boolean handledForward = false;
					boolean handledReverse = false;
					boolean handledDry = false;
					boolean handledWet = false;
					newCmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					if (  (cmdPrefix.contains("FWD")) || (cmdPrefix.contains("Fwd")) ||
					      (cmdPrefix.contains("FORWARD")) || (cmdPrefix.contains("Forward"))
					   ) {
						handledForward = true;
					}
					
					if (  (cmdPrefix.contains("REV")) || (cmdPrefix.contains("Rev")) ||
					      (cmdPrefix.contains("REVERSE")) || (cmdPrefix.contains("Reverse"))
					   ) {
						handledReverse = true;
					}
					if ( (cmdPrefix.contains("DRY")) || (cmdPrefix.contains("Dry"))) {
						handledDry = true;
					}
					if ( (cmdPrefix.contains("WET")) || (cmdPrefix.contains("Wet"))) {
						handledWet = true;
					}
					
					// The order of this chain decides conflicts. Forward wins over reverse and dry
					// wins over wet. For example, "FWD REV DRY WET" gives FORWARD_DRY and "DRY
					// WET" gives DRY_ONLY. The branches cover every flag combination, so one of
					// them always sets startSide.
					if ((handledForward) && (handledDry)){					
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					} else if ((handledReverse) && (handledDry)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
					} else if ((handledForward) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_WET;
					} else if ((handledReverse) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_WET;
					} else if ((handledForward) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.FORWARD_ONLY;
					} else if ((handledReverse) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.REVERSE_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (handledDry)){
						newCmd.startSide = RenraRenApplication.startSideType.DRY_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.WET_ONLY;
					} else if ((!handledForward) && (!handledReverse) && (!handledDry) && (!handledWet)){
						newCmd.startSide = RenraRenApplication.startSideType.NONE;
					}
					
		
					if (cmdTime != null) {

						try {
							Date temp = sdf.parse(cmdTime);

							Date currentTime = new Date();
							// A future time is kept as given. A past time is kept only for
							// repeating commands, which are moved to their next run. Past one-time
							// commands are discarded.
							if(temp.after(currentTime))
							{
								newCmd.time = temp;	
								this.timedCommands.add(newCmd);
							} else if (newCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
								newCmd.time = temp;
								newCmd.time = this.getNextExecutionTimeForCommand(newCmd);
								this.timedCommands.add(newCmd);
							}
						} catch (ParseException e) {
								e.printStackTrace();
						} catch (Exception e) {
								e.printStackTrace();
						}
					}
				}
				else if ( (cmdPrefix.contains("Stop")) || (cmdPrefix.contains("STOP")))
				{
					newCmd.identifier = cmdId;
					newCmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

					try {
						// A missing time also lands in the catch below, so the stop command is
						// skipped.
						Date temp = sdf.parse(cmdTime);
						
						Date currentTime = new Date();
						if(temp.after(currentTime))
						{
							newCmd.time = temp;	
							this.timedCommands.add(newCmd);
						} else if (newCmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
							newCmd.time = temp;
							newCmd.time = this.getNextExecutionTimeForCommand(newCmd);
							this.timedCommands.add(newCmd);
						}
					} catch (ParseException e) {
							e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			catch (JSONException e) {
				// A malformed entry skips only itself. Commands already collected stay in the
				// list.
				continue;	//	If there was a problem just move on to the next entry
			}
			
		}
		
		return;
	}

	
	/**
	 * Assigns any linked control units that report to this controller to the appropriate member variables
	 * @param jsonData	A JSONObject containing all linked CLs of this controller
	 */	
	public void assignLinkedCLs( JSONObject jsonData ) {
		
		// The insertion order keeps CLs in the order the server sent them. A repeated serial
		// overwrites the earlier entry but keeps its first position.
		this.linkedCLs = new LinkedHashMap<String, HashMap<String,Object>>();
					
		// A missing key and an explicit JSON null both leave the map empty.
		if (jsonData.isNull(this.context.getString(R.string.kCropLinkUnits))) return;	//	If there are no Linked CLs then return
		
		JSONArray jCLs = null;
			
		try {
			jCLs = jsonData.getJSONArray(this.context.getString(R.string.kCropLinkUnits));
			for(int i = 0; i < jCLs.length(); i++) {

				//	Grab this CL object
				JSONObject jCL = (JSONObject) jCLs.get(i);			
				
				//	Get all of the vital information for the CL
				String serNum = Integer.toString(ParseTool.parseInt(jCL,this.context.getString(R.string.kSerial)));
				String cLName = ParseTool.parseString(jCL,this.context.getString(R.string.kAlias));
				
				//	Make a new CL Hash and assign its name
				HashMap<String, Object> tempCL = new HashMap<String, Object>();
				tempCL.put("alias", cLName);
				
				//	Here we will now get all the relays for this CL (still within this loop). 
				//		1. Grab the list of relays
				//		2. For each object, find the relay number, alias, disabled/momentary flags and cmd type
				//		3. Make a Relay object for it
				//		4. Add the Relay into the ArrayList and then add the Array to the CL Hash 
				ArrayList<Relay> tempRelayArray = new ArrayList<Relay>();
						
				//	If the linked CL has relays then find them not all CLs will have relays
				JSONArray jRelays = null;
				if (!jCL.isNull(this.context.getString(R.string.kRelays))) {
										
					try {
						jRelays = ParseTool.parseJSONArray(jCL,this.context.getString(R.string.kRelays));

						if(jRelays != null) {
							for(int x = 0; x < jRelays.length(); x++) {
								
								JSONObject jRelay = (JSONObject) jRelays.get(x);
								int relayNum = ParseTool.parseInt(jRelay,this.context.getString(R.string.kRelayNum));
								String relayName = ParseTool.parseString(jRelay,this.context.getString(R.string.kAlias));
								boolean relayDisabledFlag = ParseTool.parseBoolean(jRelay, this.context.getString(R.string.kRelayDisabled));
								boolean relayMomentaryFlag = ParseTool.parseBoolean(jRelay, this.context.getString(R.string.kRelayMomentary));
								int cmdType = 0;
								// A missing or non-integer selector leaves cmdType at 0 before it
								// is mapped to a command type.
								if (!jRelay.isNull(this.context.getString(R.string.kRelaySel))) { 
									try {
										cmdType = jRelay.getInt(this.context.getString(R.string.kRelaySel));
									}
									catch (JSONException e) {
										// cmdType stays 0
									}
								}
													
								Relay tempRelay = new Relay();
								tempRelay.alias = relayName;
								tempRelay.disabledFlag = relayDisabledFlag;
								tempRelay.momentaryFlag = relayMomentaryFlag;
								tempRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(cmdType);
								tempRelay.relayNum = relayNum;
								
								// Every relay on a linked CL gets the OTHER control type, whatever
								// its data says.
								tempRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
								
								tempRelayArray.add(tempRelay);		//	Add this relay to the array
							} // end for
						}	// end of jRelays != null
					} catch (JSONException e) {
						// skip the remaining relays of this CL
					}
				}
				
				//	Now add the relay array to the linked CL
				if(tempRelayArray.size() > 0) {
					// The "relays" key exists only when at least one relay was read, so readers
					// must handle its absence.
					tempCL.put("relays", tempRelayArray);
				}
				
				if( ParseTool.parseBoolean(jCL, this.context.getString(R.string.kVFD)) ) {
					double vfdFreqMin = ParseTool.parseDouble(jCL, this.context.getString(R.string.kHertzMin));
					double vfdFreqMax = ParseTool.parseDouble(jCL, this.context.getString(R.string.kHertzMax));
					double vfdFlowRateMin = ParseTool.parseDouble(jCL, this.context.getString(R.string.kVFDFlowRateMin));
					double vfdFlowRateMax = ParseTool.parseDouble(jCL, this.context.getString(R.string.kVFDFlowRateMax));
					// "gph" is used when the unit string is absent.
					String vfdUnits = ParseTool.parseString(jCL, this.context.getString(R.string.kVFDUnits), "gph");
					
					HashMap<String,Object> vfdSettings = new HashMap<String, Object>();
					vfdSettings.put("vfdFrequencyMin",vfdFreqMin);
					vfdSettings.put("vfdFrequencyMax", vfdFreqMax);
					vfdSettings.put("vfdFlowRateMin", vfdFlowRateMin);
					vfdSettings.put("vfdFlowRateMax", vfdFlowRateMax);
					vfdSettings.put("vfdUnitString", vfdUnits);
					// This fixes the active table at 1, since no table selection is read from the
					// data.
					vfdSettings.put("activeVFDTable", 1);		//	Active table is assumed to be table 1
					
					tempCL.put("vfd", vfdSettings);
				}
				
				//	If even the relays are null then only the name will be assigned in this entire CL hash
				if(tempCL.size() > 0) {
					//	Add this info to the CL dictionary of the control unit
					this.linkedCLs.put(serNum, tempCL); 
				}
			} // end for
		} catch (JSONException e) {
			// stop reading the remaining CLs
		}
			
		return;
	}
	
	/**
	 * Assigns any system go/stop reasons from the JSONArray.  These should be assigned to the faults variable on pivot.
	 * @param jsonData	A JSONArray that holds all reasons why a system is not moving.
	 */
	public void assignFaults(JSONArray jsonData ) {
		
		// These three fields are reset first, so an empty array means no faults, NO_FAULT and
		// tower 0.
		this.faults = new ArrayList<Fault>();
		this.faultCategory = RenraRenApplication.FaultCategoryType.NO_FAULT;
		this.towerNum = 0;
		for(int i = 0; i < jsonData.length(); i++) {
			JSONObject jFault;
			try {
				jFault = (JSONObject)jsonData.get(i);
				
				String fault = ParseTool.parseString(jFault,this.context.getString(R.string.kFault));
				int faultNum = ParseTool.parseInt(jFault,this.context.getString(R.string.kFaultNum));
				
				// An entry with an empty name is not listed, but its tower number and category
				// below still apply.
				if(!fault.equals("")) {
					Fault faultObject = new Fault();
					faultObject.faultName = fault;
					faultObject.faultNum = faultNum;
					faults.add(faultObject);
				}
				
				// Tower and category are overwritten on every entry, so the last readable entry
				// decides both. For example, entries with numbers 5 then 0 end with the category
				// for 0.
				this.towerNum = ParseTool.parseInt(jFault,this.context.getString(R.string.kTowerNum));
				this.faultCategory = RenraRenApplication.FaultCategoryType.setType(faultNum);
				
			} catch (JSONException e) {
				continue;
			}
		}
		
	}
	

}
