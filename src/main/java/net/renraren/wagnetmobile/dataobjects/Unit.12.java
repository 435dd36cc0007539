package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser;
import com.torvotor.valley365.dataobjects.FieldInformation;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for a monitored device. As a ClusterItem it is placed on the map at
 * latitude/longitude, titled by alias, with its identifier as the snippet. Most behaviour methods
 * here return false, "" or do nothing until a subclass overrides them.
 */
public abstract class Unit implements ClusterItem {
	public int identifier;
	public Context context;
	public String serial;
	public int version;
	public Date lastReading;
	public String lastReadingUNIXTime;
	public boolean hasNewReading;
	public boolean checkForNewReading;
	public boolean badBattery;
	public boolean unavailableFlag;
	public boolean ownerLockedFlag;
	public boolean behind;
	public String gpsfix;
	public double latitude;
	public double longitude;
	public double pivotALatitude;
	public double pivotBLatitude;
	public double pivotCLatitude;
	public double pivotDLatitude;
	public double pivotALongitude;
	public double pivotBLongitude;
	public double pivotCLongitude;
	public double pivotDLongitude;
	/**
	 * Four zoom levels, all starting at 14. copyPropertiesToUnit shares this array instead of
	 * copying it.
	 */
	public int[] pivotZoneZoom = {14, 14, 14, 14};
	public RenraRenApplication.powerStatus power = RenraRenApplication.powerStatus.POWER_OFF;
	public int signal;
	public double batt;
	public RenraRenApplication.commandStatus quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
	public int currentPage = -1;
	public ArrayList<Command> activeCmds = new ArrayList<Command>();
	public ArrayList<Command> fiveCmds = new ArrayList<Command>();
	public ArrayList<TimedCommand> timedCommands = new ArrayList<TimedCommand>();
	public ArrayList<Note> notes = new ArrayList<Note>();
	public ArrayList<FieldInformation> fieldinformation = new ArrayList<FieldInformation>();
	/**
	 * These start as empty arrays rather than null. If they are ever set to null, the copy methods
	 * return null for them.
	 */
	public AnalogSensor[] analogSensors = new AnalogSensor[0];
	public DigitalSensor[] digitalSensors = new DigitalSensor[0];
	public int numAnalogInputs;
	public int numDigitalInputs;
	public boolean hasInputNames;
	public ArrayList<DataGroup> data = new ArrayList<DataGroup>();
	public RenraRenApplication.dataPlotType currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
	public ArrayList<RenraRenApplication.requestType> requests = new ArrayList<RenraRenApplication.requestType>();
	public ArrayList<RenraRenApplication.requestType> completedRequests = new ArrayList<RenraRenApplication.requestType>();
	public boolean isProgramNeedsGetLastReading;

	public String ptDeviceId;

	public boolean isPkAnalog1 = false;
	public boolean isPkAnalog2 = false;
	public boolean isFlowConfigured = false;
	public boolean isOwned = false;
	public ArrayList<DeviceSharedWithUser> sharedWith = new ArrayList<DeviceSharedWithUser>();
	public String brand = "AgSense";
	
	public String alias;
	public RenraRenApplication.unitTypeNumber unitType;
	public String handle;
	public int groupNumber;
	public int orderInGroup; // position within group
	public Relay relay1;
	public Relay relay2;
	public boolean hasRelayOnTime;
	public boolean hasRelayOffTime;
	public String powerTypeText;
	public String serviceLevelText;
	public String carrierText;
	public RenraRenApplication.serviceType service;
	public boolean dev3G;
	public boolean dev3GSoft;

	public JSONObject cmdAbilities;
	public JSONObject mdCfgAbilities;
	public JSONArray availableItems;  // JSON array of all items (JSON objects) available for the selected controller
	public JSONArray defaultItems; // JSON array of the default [possibly four] items for the selected controller
	public JSONArray selectedItems; // JSON array of currently selected items for the selected controller
	public TimeZone timezone = TimeZone.getDefault();
	public boolean dataIsAvailable;
	public boolean allowsDealerControl;

	/**
	 * This always returns four maps, but only slot 0 is filled. Slots 1 to 3 stay empty maps
	 * because their text is never set. The image is a drawable resource id written as a decimal
	 * string.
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

			// For an item that passes isJSONValid, the title is taken from the first entry of
			// value's labels array, replacing the plain "label" field. If that array is missing,
			// the whole slot is dropped.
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
		if (shouldDisplayMetricUnits())
			rate = RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR,
					RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
		relay.rate = rate;
	}

	/**
	 * This is the inverse of setRelayRateValue, so a value set in metric mode reads back in metric
	 * units.
	 */
	public double getRelayRate(Relay relay) {
		if (shouldDisplayMetricUnits())
			return RenraRenApplication.convertValue(relay.rate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH,
					RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
		return relay.rate;
	}

	public boolean ignoreTimedCommands;
	public boolean loadControlMonitorEnabled;
	public boolean loadControlRestartEnabled;
	public boolean loadControlAutoStop;
	public boolean underLoadControl;
	public boolean pendingLoadControl;
	public boolean underOverride;
	public boolean pendingOverride;
	public ArrayList<LoadControlEvent> loadControlArray;
	public ArrayList<LoadControlOverride> overrideArray;

	public boolean hasVRI() {
		return false;
	}

	public boolean hasTankTracSupport() {
		return false;
	}

	/**
	 * Copies are mixed. Commands, notes, field information, sensors, load-control lists and both
	 * relays get element copies. The abilities JSON, selectedItems, availableItems, pivotZoneZoom,
	 * timezone, data, requests, completedRequests and sharedWith are shared references, so
	 * changing them in place shows up in both units. dev3GSoft is not copied, so the target keeps
	 * its own value.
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
		// activeCmds, fiveCmds, notes and fieldinformation must be non-null, because their copy
		// methods read size() without a null check.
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
		// relay1 and relay2 must be non-null here, since both are copied unconditionally.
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
	 * A null defaultItems yields an empty array, not null. The array is new, but its elements are
	 * the same JSON objects as in the source.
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

	/**
	 * A null list stays null. Null entries are dropped, so later commands shift to lower indices
	 * in the copy.
	 */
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
	 * Unlike the list copies, null entries are replaced by a fresh sensor built with that index.
	 * The copy keeps the source's length and positions.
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

	public Unit copy() {
		Unit u = null;
		return u;
	}

	/**
	 * By default only index 0 counts as OK.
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

	/**
	 * This is true only on non-tablet layouts. isDev3GSoftTab is the tablet-only counterpart of
	 * isDev3GSoft.
	 */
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
	 * Only indexes 0 and 1 are read, from analog sensors 0 and 1. Any other index gives "".
	 */
	public String getCropLinkPKUlTraSonicWaterColorValue(int deviceIndex){
		if(deviceIndex == 0) return getWaterColorValue(analogSensors[0]);
		if(deviceIndex == 1) return getWaterColorValue(analogSensors[1]);
		return "";
	}

	/**
	 * An index past the end of the array falls back to sensor 0. A null array gives "".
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
	 * The colour comes from optionalValues[1]. A missing array or missing entry gives "".
	 */
	private String getWaterColorValue(AnalogSensor analogSensor) {
		if(analogSensor.optionalValues != null && analogSensor.optionalValues[1] != null)
			return analogSensor.optionalValues[1].toString();

		return "";
	}

	public String getSISUnitLabel(){return "";}

	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so 3.0 gives "3". In metric mode
	 * the value is taken as inches and shown in centimeters, so 1.0 gives "2.54".
	 */
	public String getMetricConvertedValue(double value){
		DecimalFormat df = new DecimalFormat("#.##");
		if (shouldDisplayMetricUnits())
			value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
					RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);

		return df.format(value);
	}

	/**
	 * Resource strings for the URL come from the context argument, while the application object
	 * comes from this unit's context. Only the username is URI-encoded. The JSON is sent as the
	 * POST body.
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
	 * The cast relies on isPivotController() being true. Every other unit reports "NA".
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
	
	/**
	 * This returns null, not an empty list, so callers must check for null.
	 */
	public ArrayList<Runnable> getCriticalRequests() {
		return null;
	}
	
	public ArrayList<Runnable> getBasicRequests() {
		return null;
	}

	/**
	 * By default only commands 1 and 2 are reported as present.
	 */
	public boolean hasCommand(int which) {
		return (which == 1 || which == 2);
	}
}
