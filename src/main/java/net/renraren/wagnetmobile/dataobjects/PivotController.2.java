package net.renraren.wagnetmobile.dataobjects;
import android.location.Location;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvotor.alerts.data.model.Recipient;

/**
 * Base for pivot-style units. Most public fields below are refreshed from the device block of each
 * last-reading JSON in assignLastReading.
 */
public abstract class PivotController extends Unit {
	
	public boolean underSpeedOverride;
	public boolean stopAngleEnabled;
	public int sisDirState;
	public double stopAtAngle;
	
	public boolean pumpState;
	public double pressureMV;
	public boolean isPanelMismatch = true;
	public double pivotSpeed = -1.0;
	public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	
	public boolean endgunState;
	public boolean endgun2State;
	public boolean endgun3State;
	public boolean endgun4State;
	
	public boolean hasEndgunDisplay;
	
	public double currDistance;
	
	public int sisDir;
	
	public double startAngle;
	
	public int fullRevTime;
	public int remainingRevTime;
	public int timeToSIS;
	public int currentCycleTime;
	public boolean wfpFlag;
	public double pivotAngle = -1.0;
	public double errorAngle = -1.0;
	public boolean isCalculatingRate;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	public boolean hasVRIis;
	public boolean hasVRIisGrid;
	public double panelFlowRate;
	public double acreInches;
	public boolean programFlag;
	public double travelDistance;
	
	public double minAppDepth;
	
	public boolean dualFlatRateEnabled; // determines if the pivot is configured in Dual Flat Rate
	
	public boolean hasCrashZones;
	public ArrayList<Location[]> crashZoneArray = new ArrayList<Location[]>(); // each entry holds the four corner Locations of one crash zone
	
	public boolean OTEnabled;
	public double OTPosition;
	public RenraRenApplication.OTOffSet OTOffset = RenraRenApplication.OTOffSet.AT_ANGLE;
	public double timeToOneTimePosition;
	public String OTDescription = "";
	public ArrayList<Recipient> OTRecipientsArray = new ArrayList<Recipient>();
	
	public int activeSpeedTable;
	public int activeFwdSpeedTable;
	public int activeRevSpeedTable;
	
	public double minRate;
	public int activeProgram;
	
	@Override
	public void assignLastReading(JSONObject lastReading) {
		JSONObject innerDeviceObject, tempReading;
		JSONArray crashZoneJSONArray ;
		
		// Set before the error check, so a reading that only carries an error still counts as new.
		hasNewReading = true;
		
		// Check for an error block
		JSONObject errorObject = ParseTool.parseJSONObject(lastReading, context.getString(R.string.kError));
		if (errorObject != null) {
			int errorNumber = ParseTool.parseInt(errorObject, context.getString(R.string.kCode));
			
			// When handleError returns true, nothing else is parsed and super is not called, so
			// every field keeps its previous value.
			if (handleError(errorNumber))
				return;
		}

		super.assignLastReading(lastReading);
		
		try {
			if (lastReading == null || lastReading.isNull(context.getString(R.string.kDevice))) {
				return;
			}
			innerDeviceObject = lastReading.getJSONObject(context.getString(R.string.kDevice));
			
			alias = ParseTool.parseString(innerDeviceObject, context.getString(R.string.kAlias));
			
			// The field is filled from the panel-sync key and becomes true when that key is
			// absent.
			isPanelMismatch = ParseTool.parseBoolean(innerDeviceObject, context.getString(R.string.kIsPanelSync), true);
			
			minAppDepth = ParseTool.parseDouble(innerDeviceObject, context.getString(R.string.kServerMinAppDepth));
			panelFlowRate = ParseTool.parseDouble(innerDeviceObject, context.getString(R.string.kPanelFlowRate));
			
			// Take the first entry of the reading array; a failure here does not stop the rest of the parsing
			if (!innerDeviceObject.isNull(context.getString(R.string.kReading))) {
				try {
					// Only the first reading entry is used. An empty array throws here, and the
					// catch at the end of this block skips the remaining reading fields while
					// keeping those already assigned.
					tempReading = innerDeviceObject.getJSONArray(context.getString(R.string.kReading)).getJSONObject(0);
					
					pumpState = ParseTool.parseString(tempReading, context.getString(R.string.kWater)).equals("ON");
					
					if (!tempReading.isNull(context.getString(R.string.kDir))) {
						try {
							dir = RenraRenApplication.directionStatus.setStatus(tempReading.getString(context.getString(R.string.kDir)));
						} catch (JSONException jse) {
							
						}
					}
					
					if (!tempReading.isNull(context.getString(R.string.kLastDir))) {
						try {
							lastDir = RenraRenApplication.directionStatus.setStatus(tempReading.getString(context.getString(R.string.kLastDir)));
						} catch (JSONException jse) {
							
						}
					}
					
					if (!tempReading.isNull(context.getString(R.string.kAngle))) {
						try {
							double tempAngle = tempReading.getDouble(context.getString(R.string.kAngle));
							// Angles from 0 to 360 inclusive are accepted, and errorAngle -1 means
							// no error. Out of range, for example 400.5, gives pivotAngle 0 and
							// errorAngle 400.5. A missing key leaves both unchanged.
							if (tempAngle >= 0.0 && tempAngle <= 360.0) {
								pivotAngle = tempAngle;
								errorAngle = -1.0;
							} else {
								pivotAngle = 0.0;
								errorAngle = tempAngle;
							}
						} catch (JSONException jse) {
							pivotAngle = 0;
							errorAngle = -1.0;
						} catch (NumberFormatException nfe) {
							pivotAngle = 0;
							errorAngle = -1.0;
						}
					}
					
					currDistance = ParseTool.parseDouble(tempReading, context.getString(R.string.kCurrDistance));
					
					// Reset on every reading. hasEndgunDisplay turns true whenever the endgun-1
					// value is a string, even one that matches no known state.
					endgunState = false;
					hasEndgunDisplay = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "1")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "1");
							// "2" counts as on. Any other unrecognised value leaves the endgun
							// off.
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgunState = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgunState = true;
							else if (endgunstr.equals("2"))
								endgunState = true;
							hasEndgunDisplay = true;
						} catch (JSONException jse) {
							
						}
					}
					
					// Endgun2 is read regardless of the Pivot's controller type
					endgun2State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "2")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "2");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun2State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun2State = true;
							else if (endgunstr.equals("2"))
								endgun2State = true;
						} catch (JSONException jse) {
							
						}
					}
					
					// For field commanders, relay2 mirrors endgun 2.
					if (this.isFieldCommander()) {
						relay2.state = endgun2State;
					}
					
					endgun3State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "3")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "3");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun3State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun3State = true;
							else if (endgunstr.equals("2"))
								endgun3State = true;
						} catch (JSONException jse) {
							
						}
					}
					endgun4State = false;
					if (!tempReading.isNull(context.getString(R.string.kEndgun) + "4")) {
						try {
							String endgunstr = tempReading.getString(context.getString(R.string.kEndgun) + "4");
							if (endgunstr.equals("OFF") || endgunstr.equals("Off") || endgunstr.equals("off"))
								endgun4State = false;
							else if (endgunstr.equals("ON") || endgunstr.equals("On") || endgunstr.equals("on"))
								endgun4State = true;
							else if (endgunstr.equals("2"))
								endgun4State = true;
						} catch (JSONException jse) {
							
						}
					}
					
					pivotSpeed = ParseTool.parseDouble(tempReading, context.getString(R.string.kSpeed));
					pressureMV = ParseTool.parseDouble(tempReading, context.getString(R.string.kPress));
					
					underSpeedOverride = ParseTool.parseBoolean(tempReading, context.getString(R.string.kRemoteSpeedOverride));
					
					String stopAngleEnabledString = ParseTool.parseString(tempReading, context.getString(R.string.kStopInSlot));
					// "enabled" in any case, or "1", turns the stop angle on. Any other value
					// falls back to the boolean parse of the same key.
					if (stopAngleEnabledString.toLowerCase(Locale.US).equals("enabled") || stopAngleEnabledString.equals("1")) {
						stopAngleEnabled = true;
					} else {
						stopAngleEnabled = ParseTool.parseBoolean(tempReading, context.getString(R.string.kStopInSlot));
					}
					
					if (!tempReading.isNull(context.getString(R.string.kSis))) {
						sisDirState = ParseTool.parseInt(ParseTool.parseJSONObject(tempReading, context.getString(R.string.kSis)), context.getString(R.string.kDirection));
					} else {
						// A missing stop-in-slot block means direction state 0.
						sisDirState = 0;
					}
					
					if (!tempReading.isNull(context.getString(R.string.kStopInSlotAngle))) {
						try {
							double tempAngle = tempReading.getDouble(context.getString(R.string.kStopInSlotAngle));
							// Negative angles clamp to 0 and a missing key gives 0. A value that
							// fails to parse keeps the previous angle.
							if (tempAngle < 0) {
								stopAtAngle = 0;
							} else {
								stopAtAngle = tempAngle;
							}
						} catch (JSONException jse) {
							
						}
					} else {
						stopAtAngle = 0;
					}
					
					startAngle = ParseTool.parseDouble(tempReading, context.getString(R.string.kCCStartAngle));
					fullRevTime = ParseTool.parseInt(tempReading, context.getString(R.string.kFullRevTime));
					remainingRevTime = ParseTool.parseInt(tempReading, context.getString(R.string.kRemRevTime));
					timeToSIS = ParseTool.parseInt(tempReading, context.getString(R.string.kTimeToSIS));
					currentCycleTime = ParseTool.parseInt(tempReading, context.getString(R.string.kCycleTime));
					
					wfpFlag = ParseTool.parseBoolean(tempReading, context.getString(R.string.kWfpFlag));
					
					acreInches = ParseTool.parseDouble(tempReading, context.getString(R.string.kAcreInches));
					
					// The same key is read twice: as a number for acreInches and as text, where
					// any "calc" in it marks the rate as still being calculated.
					String acreInchesStr = ParseTool.parseString(tempReading, context.getString(R.string.kAcreInches));
					isCalculatingRate = acreInchesStr.toLowerCase(Locale.US).contains("calc");
					
					if (!tempReading.isNull(context.getString(R.string.kFaults))) {
						try {
							assignFaults(tempReading.getJSONArray(context.getString(R.string.kFaults)));
						} catch (JSONException jse) {
							
						}
					}
					
					String tempProgramStr = ParseTool.parseString(tempReading, context.getString(R.string.kProgramRunning));
					programFlag = tempProgramStr.toLowerCase(Locale.US).equals("on");
					
					travelDistance = ParseTool.parseDouble(tempReading, context.getString(R.string.kTravelDistance));
					// Non-circle units reporting zero travel distance get it computed locally
					// instead.
					if (lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0) {
						calculateTravelDistance();
					}
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kCommandAbilities))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kCommandAbilities));
					sisDir = ParseTool.parseInt(cmdAbilities, context.getString(R.string.kSisDir));
					assignPermissions(tempReading);
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kMDCfgCmdAbility))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kMDCfgCmdAbility));
					assignMdPermissions(tempReading);
				} catch (JSONException jse) {
					
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kMDWarnings))) {
				try {
					tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kMDWarnings));
					assignAlignmentArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kAlignment)));
					assignTpmsArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kTpms)));
					assignWpArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kWp)));
					assignXTecArray(ParseTool.parseJSONArray(tempReading, context.getString(R.string.kXTec)));
				} catch (JSONException jse) {
					
				}
			}
			
			// Cleared on every reading. crashZoneArray is only rebuilt when the crash-zone key is
			// present, so it keeps its old entries when the key is absent.
			hasCrashZones = false;
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kHasCrashZones))) {
				crashZoneJSONArray = ParseTool.parseJSONArray(innerDeviceObject, context.getString(R.string.kHasCrashZones));
				
				if (crashZoneJSONArray != null) {
					if (crashZoneJSONArray.length() > 0) {
						hasCrashZones = true;
					}
					
					crashZoneArray = new ArrayList<Location[]>();
					
					for (int i = 0; i < crashZoneJSONArray.length(); i++) {
						try {
							JSONObject tempCrashZoneObject = (JSONObject) crashZoneJSONArray.get(i);
							
							JSONObject tempMainCrashZoneObject = tempCrashZoneObject.getJSONObject(context.getString(R.string.kMain)); 
							JSONObject tempBuddyCrashZoneObject = tempCrashZoneObject.getJSONObject(context.getString(R.string.kBuddy));
							
							String startCoords = ParseTool.parseString(tempMainCrashZoneObject, context.getString(R.string.kStartPrefix));
							String stopCoords = ParseTool.parseString(tempMainCrashZoneObject, context.getString(R.string.kStopPrefix));
							
							String buddyStartCoords = ParseTool.parseString(tempBuddyCrashZoneObject, context.getString(R.string.kStartPrefix));
							String buddyStopCoords = ParseTool.parseString(tempBuddyCrashZoneObject, context.getString(R.string.kStopPrefix));
							
							// A zone is skipped unless all four coordinate strings are non-empty.
							if (startCoords == null || startCoords.equals("") || stopCoords == null || stopCoords.equals("") || 
									buddyStartCoords == null || buddyStartCoords.equals("") || buddyStopCoords == null || buddyStopCoords.equals("")) {
								continue;
							}
							
							// Each coordinate string is "first,second". The first part becomes
							// latitude and the second longitude, so "41.2,-96.0" gives latitude
							// 41.2 and longitude -96.0.
							double startCoordsX = Double.parseDouble(startCoords.split(",")[0]);
							double startCoordsY = Double.parseDouble(startCoords.split(",")[1]);
							
							double stopCoordsX = Double.parseDouble(stopCoords.split(",")[0]);
							double stopCoordsY = Double.parseDouble(stopCoords.split(",")[1]);
							
							double buddyStartCoordsX = Double.parseDouble(buddyStartCoords.split(",")[0]);
							double buddyStartCoordsY = Double.parseDouble(buddyStartCoords.split(",")[1]);
							
							double buddyStopCoordsX = Double.parseDouble(buddyStopCoords.split(",")[0]);
							double buddyStopCoordsY = Double.parseDouble(buddyStopCoords.split(",")[1]);
							
							// Four corners: X1Y1 bottom, X2Y2 bottom, X1Y1 top, X2Y2 top
							Location X1Y1Bottom = new Location("");
							X1Y1Bottom.setLatitude(startCoordsX);
							X1Y1Bottom.setLongitude(startCoordsY);
							
							Location X2Y2Bottom = new Location("");
							X2Y2Bottom.setLatitude(stopCoordsX);
							X2Y2Bottom.setLongitude(stopCoordsY);
							
							Location X1Y1Top = new Location("");
							X1Y1Top.setLatitude(buddyStartCoordsX);
							X1Y1Top.setLongitude(buddyStartCoordsY);
							
							Location X2Y2Top = new Location("");
							X2Y2Top.setLatitude(buddyStopCoordsX);
							X2Y2Top.setLongitude(buddyStopCoordsY);
							
							
							// The main start/stop pair fills the first two slots and the buddy
							// pair the last two. reorderCornerCoords receives the array before it
							// is stored.
							Location[] coordsObject = new Location[] {X1Y1Bottom, X2Y2Bottom, X1Y1Top, X2Y2Top};
							this.reorderCornerCoords(coordsObject);
							crashZoneArray.add(coordsObject);
						} catch (JSONException jse) {
							// A zone missing its main or buddy object is skipped without stopping
							// the loop.
							continue;
						}
					}
				}
			}
			
			if (!innerDeviceObject.isNull(context.getString(R.string.kOneTimePosition))) {
				// getDouble throws when the position or time-to-alert value is missing. The outer
				// catch then ends parsing, so assignStatus and everything after it are skipped.
				tempReading = innerDeviceObject.getJSONObject(context.getString(R.string.kOneTimePosition));
				this.OTPosition = tempReading.getDouble(context.getString(R.string.kPosition));
				this.OTOffset = RenraRenApplication.OTOffSet.setType(ParseTool.parseInt(tempReading, context.getString(R.string.kOffset)));
				this.OTDescription = ParseTool.parseString(tempReading, context.getString(R.string.kDescription));
				this.timeToOneTimePosition = tempReading.getDouble(context.getString(R.string.kTimeToAlert));
				
				JSONArray tempRecipientJSONArray = ParseTool.parseJSONArray(tempReading, context.getString(R.string.kRecipients));
				// Recipients are replaced only by a non-empty array. A missing or empty array
				// keeps the previous list.
				if (tempRecipientJSONArray != null && tempRecipientJSONArray.length() > 0) {
					this.OTRecipientsArray.clear();
					for (int i = 0; i < tempRecipientJSONArray.length(); i++) {
						JSONObject tempRecipientObj = tempRecipientJSONArray.optJSONObject(i);
						if (tempRecipientObj != null) {
							int tempId = ParseTool.parseInt(tempRecipientObj, context.getString(R.string.kId));
							String tempName = ParseTool.parseString(tempRecipientObj, context.getString(R.string.kName));
							Recipient tempRecipientObject = new Recipient(tempId, tempName);
							this.OTRecipientsArray.add(tempRecipientObject);
						}
					}
				}
				
				this.OTEnabled = ParseTool.parseBoolean(tempReading, context.getString(R.string.kIsEnabled));
			}
			
			// This is the end of the parsing for the last reading, now assign the status of the device 
			// off of all the parsed data
			assignStatus();
			
			if (this.isPrecisionLink()) {
				// Pass the panel configuration on to the link
				PrecisionLink link = (PrecisionLink) this;
				JSONObject tempConfigObject = ParseTool.parseJSONObject(innerDeviceObject, context.getString(R.string.kPanelCfg));
				if (tempConfigObject != null) {
					link.assignPanelConfiguration(tempConfigObject);
				}
			}
			
			if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()) {
				JSONObject tempConfigObject = ParseTool.parseJSONObject(innerDeviceObject, context.getString(R.string.kPanelCfg));
				
				if (tempConfigObject != null) {
					this.minRate = ParseTool.parseDouble(tempConfigObject, context.getString(R.string.kTrackerSPMinRate));
				}
				
				// minRate is not reset when the panel configuration is absent. Zero, whether sent
				// or left from earlier, triggers a local calculation.
				if (this.minRate == 0) {
					this.calculateMinandMaxRates();
				}
			}
			
			if (this.unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
				// Defaults applied before the speed tables are read: forward and reverse 0, active
				// table 1.
				this.activeFwdSpeedTable = 0;
				this.activeRevSpeedTable = 0;
				
				this.activeSpeedTable = 1;
				
				if (!innerDeviceObject.isNull(context.getString(R.string.kSpeed))) {
					try {
						JSONArray speedTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kSpeed));
						// With VRI and more than one table, only one table is assigned. That is
						// the last one typed "vriis" or "vriisgrid", or the first table if none
						// matches. Otherwise every table is assigned in array order.
						if ((this.hasVRIis || this.hasVRIisGrid) && speedTableArray.length() > 1) {
							JSONObject vriSpeedTable = null;
							for (int i = 0; i < speedTableArray.length(); i++) {
								try {
									JSONObject tempTable = speedTableArray.getJSONObject(i);
									String tableType = ParseTool.parseString(tempTable, "type");
									if (tableType.equals("vriis") || tableType.equals("vriisgrid")) {
										vriSpeedTable = tempTable;
									}
								} catch (JSONException e) {
									continue;
								}
							}
							
							if (vriSpeedTable == null)
								vriSpeedTable = speedTableArray.getJSONObject(0);
							
							this.assignSpeedTable(vriSpeedTable, true);
						} else {
							for (int i = 0; i < speedTableArray.length(); i++) {
								try {
									this.assignSpeedTable((JSONObject) speedTableArray.get(i), true);
								} catch (JSONException jse) {
									continue;
								}
							}
						}
					} catch (JSONException jse) {
						
					}
				}
				
				this.dualFlatRateEnabled = false;
				// Forward table 6 together with reverse table 8 marks dual flat rate. Any other
				// pair leaves it off.
				if (this.activeFwdSpeedTable == 6 && this.activeRevSpeedTable == 8) {
					this.dualFlatRateEnabled = true;
				}
			}
			
			if (this.unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
				// Endgun
				if (!innerDeviceObject.isNull(context.getString(R.string.kPCEndgun))) {
					try {
						JSONArray endgunTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kPCEndgun));
						for (int i = 0; i < endgunTableArray.length(); i++) {
							try {
								this.assignEndgunTable((JSONObject) endgunTableArray.get(i), true);
							} catch (JSONException jse) {
								continue;
							}
						}
					} catch (JSONException jse) {
						
					}
				}
			}
			
			// Program
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				if (hasAvailableCommandForKey(context.getString(R.string.kProgramCmdAbility), null)) {
					// The active program is the table number of the first active command with a
					// positive table number, or 0 if none. It is left unchanged when the program
					// command is not available.
					this.activeProgram = 0;
					for (int i = 0; i < activeCmds.size(); i++) {
						Command tempcmd = activeCmds.get(i);
						if (tempcmd.tblNum > 0) {
							this.activeProgram = tempcmd.tblNum;
							break;
						}
					}
				}
			}
			
			// Timed Commands
			if (!innerDeviceObject.isNull(context.getString(R.string.kTimedCmds))) {
				try {
					this.assignTimedCmds(innerDeviceObject.getJSONArray(context.getString(R.string.kTimedCmds)));
				} catch (JSONException jse) {
					
				}
			}
			
			// The VFD tables below depend on crop links. A missing crop-link object, a missing VFD
			// array or an empty linked-CL map ends parsing here.
			if (innerDeviceObject.isNull(context.getString(R.string.kCropLinks))) {
				return;
			}
			
			JSONObject cropLinkObject = innerDeviceObject.getJSONObject(context.getString(R.string.kCropLinks));
			this.assignLinkedCLs(cropLinkObject);
			
			if (innerDeviceObject.isNull(context.getString(R.string.kVFD))) {
				return;
			}
			
			JSONArray vfdTableArray = innerDeviceObject.getJSONArray(context.getString(R.string.kVFD));
			
			if (this.linkedCLs.isEmpty()) {
				return;
			}
			
			String modIdForVFD = (String) this.linkedCLs.keySet().toArray()[0]; // This is to default to the first module ID in the linked CLs
			
			// The module used for VFD tables is the last key, in key-set order, whose map has a
			// "vfd" entry. It falls back to the first key when none has one.
			for (int j = 0; j < this.linkedCLs.size(); j++) {
				String tempModId = (String) this.linkedCLs.keySet().toArray()[j];
				
				HashMap<?, ?> tempModHMap = (HashMap<?, ?>) this.linkedCLs.get(tempModId);
				if (tempModHMap.containsKey("vfd")) {
					modIdForVFD = tempModId;
				}
			}
			
			// Each VFD entry that fails to read or assign is skipped, and the remaining entries
			// are still processed.
			for(int i = 0; i < vfdTableArray.length(); i++) {
				try {
					JSONObject vfdTableObject = (JSONObject) vfdTableArray.get(i);
					try {
						this.assignVFDTable(vfdTableObject, true, modIdForVFD);
					} catch(JSONException jse) {
						continue;
					} 
				} catch(JSONException jse) {
					continue;
				}
			}
		} catch (JSONException jse) {
			
		}
	}

}
