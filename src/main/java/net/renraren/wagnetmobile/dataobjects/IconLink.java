/*
 * Turns server JSON for an ICON_LINK controller into display state on top of CommanderVP, and
 * draws its direction-table and dual-SIS overlay bitmaps. assignLastReading builds the panel
 * analog and digital sensors from the latest reading, and it also reads warning details and panel
 * hours. assignMDDeviceDetailsReading parses the machine-diagnostics JSON with Gson into
 * mdDeviceDetailsDataModel and rebuilds four tower lists. Each list holds a panel entry with id 33
 * first, then one entry per tower. The diagnostics getters read that model and those lists, so
 * they expect assignMDDeviceDetailsReading to have run first. They pick a list by tab type, find
 * the selected tower, and turn status codes into icons, texts and a tower to open first, given as
 * an [Integer id, String title] pair.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.torvotor.valley365.dataobjects.AlignmentStatusData;
import com.torvotor.valley365.dataobjects.AlignmentTowerData;
import com.torvotor.valley365.dataobjects.DriveData;
import com.torvotor.valley365.dataobjects.FaultData;
import com.torvotor.valley365.dataobjects.MDDeviceDetailsDataModel;
import com.torvotor.valley365.dataobjects.MDDeviceTabInfoModel;
import com.torvotor.valley365.dataobjects.MDDeviceTowerLocInfoModel;
import com.torvotor.valley365.dataobjects.TireData;
import com.torvotor.valley365.dataobjects.TirePressureTowerData;
import com.torvotor.valley365.dataobjects.TireStatusData;
import com.torvotor.valley365.dataobjects.WPStatusData;
import com.torvotor.valley365.dataobjects.WPTowerData;
import com.torvotor.valley365.dataobjects.XtecStatusData;
import com.torvotor.valley365.dataobjects.XtecTowerData;
import com.torvotor.valley365.utilities.ColorManager;
import com.torvotor.valley365.utilities.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconLink extends CommanderVP {
	/**
	 * Null until assignMDDeviceDetailsReading parses a diagnostics payload. The tab-data and
	 * tower-to-land methods dereference it directly, and copyPropertiesToUnit hands the same
	 * object to a mirror unit.
	 */
	public MDDeviceDetailsDataModel mdDeviceDetailsDataModel;

	/**
	 * Rebuilt in place by the set…TowersInfo methods, which call clear() before refilling. Index 0
	 * is always the panel entry (id 33), and index k is tower k. Copies made by
	 * copyPropertiesToUnit point at these same list objects, so a rebuild here also changes what a
	 * copy sees.
	 */
	private ArrayList<MDDeviceTowerLocInfoModel> alignmentTowerLocationsList = new ArrayList<>();
	private ArrayList<MDDeviceTowerLocInfoModel> wpTowerLocationsList = new ArrayList<>();
	private ArrayList<MDDeviceTowerLocInfoModel> tirePressureTowerLocationsList = new ArrayList<>();
	private ArrayList<MDDeviceTowerLocInfoModel> xtecStatusTowerLocationsList = new ArrayList<>();
	
	/**
	 * Written by assignLinearPivot on each reading and returned by canDisplaySISLine.
	 */
	public boolean canDisplaySIS;

	/**
	 * Used by copy() to get an empty instance that copyPropertiesToUnit then fills. Only the input
	 * counts are set here; the unit type is assigned in initWithDictionary.
	 */
	public IconLink() {
		super();
		this.numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
		
		this.canDisplaySIS = canDisplaySIS; }

	public IconLink(Context context, JSONObject deviceJSONObject) {
		super(context, deviceJSONObject);
	}

	public IconLink(JSONObject deviceJSONObject) {
		super(deviceJSONObject);
	}

	// assigns values to its controller properties from the properties of the JSONObject
	@Override
	public void initWithDictionary(JSONObject deviceJSONObject) {
		// The superclass parses first, and then the unit type and both input counts are set. Those
		// counts matter later: assignLastReading numbers its panel sensors so that they continue
		// after the analog and digital inputs.
		super.initWithDictionary(deviceJSONObject);

		this.unitType = RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE;
		this.numAnalogInputs = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;

	}

	// assigns controller values for last readings from Control Panel.
	@Override
	public void assignLastReading(JSONObject deviceJSONObject) {
		// The superclass reading is applied first, and the panel sensors are then layered on top.
		// Only the first element of the reading array is used. The nested try blocks keep a
		// malformed reading from stopping the warning-details and panel-config parsing that
		// follows.
		super.assignLastReading(deviceJSONObject);

		if (deviceJSONObject != null && !deviceJSONObject.isNull(context.getString(R.string.kDevice))) {
			try {
				JSONObject transmitterDictionary = deviceJSONObject.getJSONObject(context.getString(R.string.kDevice));
				if (!transmitterDictionary.isNull(context.getString(R.string.kReading))) {
					try {
						JSONArray readingsArray = transmitterDictionary.getJSONArray(context.getString(R.string.kReading));
						// getJSONObject(0) throws on an empty reading array. The inner catch then
						// skips all panel sensor work, and the sensor arrays keep whatever they
						// held before.
						JSONObject readingDictionary = readingsArray.getJSONObject(0);
						JSONObject linPivDictionary = ParseTool.parseJSONObject(readingDictionary, context.getString(R.string.klinpiv));

						if (linPivDictionary != null) {
							this.assignLinearPivot(linPivDictionary, readingDictionary);
						}

						JSONObject panelWeatherDictionary = ParseTool.parseJSONObject(readingDictionary, context.getString(R.string.kPanelWeather));
						int nextRowIndex = 0;
						if (panelWeatherDictionary != null) {
							// Sized to one slot when a panel temperature key is present and to
							// zero otherwise. Both sensor arrays are replaced only inside this
							// panel-weather branch. A reading without panel weather therefore
							// leaves the previous arrays in place.
							this.analogPanelSensors = new AnalogSensor[!panelWeatherDictionary.isNull(context.getString(R.string.kPanelTemperature)) ? 1 : 0];
							int numSensors = this.getNumAnalogInputs();
							if (!panelWeatherDictionary.isNull(context.getString(R.string.kPanelTemperature))) {
								//Panel Temperature
								AnalogSensor analogSensor = new AnalogSensor(context, numSensors + 1);
								analogSensor.preferredMeasurementType = (this.shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								analogSensor.type = (analogSensor.preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH) ? RenraRenApplication.analogSensorType.ANALOG_ICON_LINK_TEMPERATURE : RenraRenApplication.analogSensorType.ANALOG_ICON_LINK_TEMPERATURE;
								analogSensor.alias = context.getString(R.string.panel_temperature_title) ;
								analogSensor.currentValues = new double[1];
								analogSensor.currentValues[0] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanelTemperature));
								// numSensors still equals getNumAnalogInputs() here, so this works
								// out to 0. The temperature sensor always lands in the single
								// slot, and its sensor number is one past the last analog input.
								nextRowIndex = numSensors + 1 - this.getNumAnalogInputs() - 1;
								this.analogPanelSensors[nextRowIndex++] = analogSensor;
							}
							
							
							// The rows are counted first so that the digital array is sized
							// exactly: one row for wind, one if any of the four rain totals
							// exists, and one for flow or flow total. The flow keys are read from
							// the reading itself, not from panel weather, yet they are still only
							// considered when panel weather exists.
							int numRows = 0;
							if (!panelWeatherDictionary.isNull(context.getString(R.string.kPanelWindSpeed))) {
								numRows++;
							}
							
							if (!panelWeatherDictionary.isNull(context.getString(R.string.kPanel12HrRain)) ||
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanel24HrRain)) || 
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanel7DayRain)) || 
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanelYtdRain))) {
								numRows++;
							}
							
							if(!readingDictionary.isNull(context.getString(R.string.kPanelFlow)) || 
									! readingDictionary.isNull(context.getString(R.string.kPanelFlowTotal))){
								numRows ++;
							}
							// numSensors is reset to the digital input count, and each sensor
							// present bumps it before construction. With N digital inputs, the
							// first panel sensor is numbered N+1 whichever kind it is.
							this.digitalPanelSensors = new DigitalSensor[numRows];
							numSensors = this.getNumDigitalInputs();
							if (!panelWeatherDictionary.isNull(context.getString(R.string.kPanelWindSpeed))) {
									numSensors ++;
									DigitalSensor digitalSensor = new DigitalSensor(context, numSensors);
									digitalSensor.preferredMeasurementType = (this.shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
									digitalSensor.type = (digitalSensor.preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH) ? RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_WIND_SPEED : RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_WIND_SPEED;
									digitalSensor.alias = context.getString(R.string.panel_wind_speed_title);
									digitalSensor.currentValues = new double[1];
									digitalSensor.currentValues[0] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanelWindSpeed));
									// The row is the sensor's position among the panel sensors
									// actually present. With no wind but with rain and flow, rain
									// gets number N+1 and row 0, and flow gets N+2 and row 1. The
									// bounds check skips the store rather than throwing if the
									// count and the rows ever disagree.
									nextRowIndex =  numSensors - this.getNumDigitalInputs() - 1;
									if(nextRowIndex >= 0 && nextRowIndex < this.digitalPanelSensors.length)
										this.digitalPanelSensors[nextRowIndex] = digitalSensor;
							}
							
							if (!panelWeatherDictionary.isNull(context.getString(R.string.kPanel12HrRain)) ||
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanel24HrRain)) || 
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanel7DayRain)) || 
									!panelWeatherDictionary.isNull(context.getString(R.string.kPanelYtdRain))) {
								
									numSensors ++;
									
									//Panel Rain
									DigitalSensor digitalSensor = new DigitalSensor(context, numSensors);
									digitalSensor.preferredMeasurementType = (this.shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
									// A non-zero rain total marks the sensor as the panel rain
									// type. When every total is zero it gets the tipping-bucket
									// type instead. getRainAccessoryText only matches the rain
									// type, so with all-zero totals its text comes from the
									// superclass.
									if(isNotZero(panelWeatherDictionary,context.getString(R.string.kPanel12HrRain)) || isNotZero(panelWeatherDictionary,context.getString(R.string.kPanel24HrRain)) ||
											isNotZero(panelWeatherDictionary,context.getString(R.string.kPanel24HrRain)) || isNotZero(panelWeatherDictionary,context.getString(R.string.kPanel7DayRain)) || 
											isNotZero(panelWeatherDictionary,context.getString(R.string.kPanelYtdRain))){
										digitalSensor.type =  RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN;
									}else{
										digitalSensor.type =  RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
									}
									
									digitalSensor.alias = context.getString(R.string.panel_rain_title);
									// Five slots hold the 12-hour, 24-hour, 7-day and year-to-date
									// totals in that order, and the fifth is fixed at 0.
									digitalSensor.currentValues = new double[5];
									digitalSensor.currentValues[0] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanel12HrRain));
									digitalSensor.currentValues[1] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanel24HrRain));
									digitalSensor.currentValues[2] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanel7DayRain));
									digitalSensor.currentValues[3] = ParseTool.parseDouble(panelWeatherDictionary,context.getString(R.string.kPanelYtdRain));
									digitalSensor.currentValues[4] = 0;
									
									nextRowIndex = numSensors - this.getNumDigitalInputs() - 1;
									if(nextRowIndex >= 0 && nextRowIndex < this.digitalPanelSensors.length)
										this.digitalPanelSensors[nextRowIndex] = digitalSensor;
							}
							
								// The flow sensor stores the instant flow and the flow total from
								// the top-level reading in two slots. Its row follows wind and
								// rain when they are present.
								if (!readingDictionary.isNull(context.getString(R.string.kPanelFlow)) || ! readingDictionary.isNull(context.getString(R.string.kPanelFlowTotal))) {
								numSensors ++;
								//Panel Flow
								DigitalSensor digitalSensor = new DigitalSensor(context, numSensors);
								digitalSensor.preferredMeasurementType = (this.shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
								digitalSensor.type =  RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_FLOW;
								digitalSensor.alias = context.getString(R.string.panel_flow_title);
								digitalSensor.currentValues = new double[2];
								digitalSensor.currentValues[0] = ParseTool.parseDouble(readingDictionary,context.getString(R.string.kPanelFlow));
								digitalSensor.currentValues[1] = ParseTool.parseDouble(readingDictionary,context.getString(R.string.kPanelFlowTotal));

								nextRowIndex = numSensors - this.getNumDigitalInputs()  - 1;
								if(nextRowIndex >= 0 && nextRowIndex < this.digitalPanelSensors.length)
									this.digitalPanelSensors[nextRowIndex] = digitalSensor;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// This has its own try block, so a bad warning-details array does not stop the
				// panel configuration below from being read. It runs even when the reading block
				// above failed.
				if (! transmitterDictionary.isNull(context.getString(R.string.kMDWarningDetails))) {
					try {
						assignMDWarningDetailsArray(ParseTool.parseJSONArray(transmitterDictionary, context.getString(R.string.kMDWarningDetails)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Total hours and wet hours are kept as the raw strings from the panel
				// configuration, without any numeric parsing.
				if (!transmitterDictionary.isNull(context.getString(R.string.kPanelCfg))) {
					try {
						JSONObject panelConfig = ParseTool.parseJSONObject(transmitterDictionary, context.getString(R.string.kPanelCfg));
						totalHours = ParseTool.parseString(panelConfig, context.getString(R.string.kCfgTotalHours));
						wetHours = ParseTool.parseString(panelConfig, context.getString(R.string.kCfgWetHours));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True when the key parses to any non-zero double. It is used to choose between the rain and
	 * tipping-bucket sensor types.
	 */
	private boolean isNotZero(JSONObject deviceJSONObject, String key){
		return ParseTool.parseDouble(deviceJSONObject,key) != 0;
	}
	
	
	public void assignLinearPivot(JSONObject linPivDictionary, JSONObject readingDictionary) {
		// The zone comes from the integer under the value key, with -1 when that key is absent.
		// canDisplaySIS is reset to false on every reading. It becomes true only when the reading
		// carries a stop-in-slot object whose zone text equals this zone's text, for example both
		// zone texts being "A".
		currentZone_2 = RenraRenApplication.currentZone.setType(ParseTool.parseInt(linPivDictionary, context.getString(R.string.kValue),-1));
		canDisplaySIS = false;
		String zoneString = ParseTool.parseString(linPivDictionary, context.getString(R.string.kText));
		if (! readingDictionary.isNull(context.getString(R.string.kPCStopInSlot))) {
			String slotZoneString = ParseTool.parseString(ParseTool.parseJSONObject(readingDictionary, context.getString(R.string.kPCStopInSlot)), context.getString(R.string.kZone));
			if (slotZoneString.equals(zoneString)) {
				canDisplaySIS = true;
			}

		}
	}

	// assigns controller values for last mdDeviceReading from Control Panel.
	@Override
	public void assignMDDeviceDetailsReading(JSONObject deviceJSONObject) {
		if (deviceJSONObject == null) {
			return;
		}
		// Every literal "[]" in the serialized JSON is replaced by null before Gson runs, so empty
		// arrays reach the model as null fields. The tower builders and the warning checks below
		// test for null rather than for empty. The replacement also touches "[]" found inside
		// string values.
		String modifiedJsonString = deviceJSONObject.toString().replaceAll("\\[]","null");
			JSONObject modifiedJsonObject = null;
			try {
				modifiedJsonObject = new JSONObject(modifiedJsonString);
				Gson gson = new Gson();
				mdDeviceDetailsDataModel = gson.fromJson(modifiedJsonObject.toString(), MDDeviceDetailsDataModel.class);

				// The four builders run in this order and share the single catch. An exception in
				// one stops the ones after it, and those lists keep their contents from the
				// previous reading. The alignment builder clears its list before it reads the
				// status data.
				setAlignmentTowersInfo(mdDeviceDetailsDataModel.getTowers(), mdDeviceDetailsDataModel.getAlignmentStatusData());

				setTirePressureTowersInfo(mdDeviceDetailsDataModel.getTowers(), mdDeviceDetailsDataModel.getTireStatusData());

				setXtecTowersInfo(mdDeviceDetailsDataModel.getTowers(), mdDeviceDetailsDataModel.getXtecStatusData());

				setWPTowersInfo(mdDeviceDetailsDataModel.getTowers(), mdDeviceDetailsDataModel.getWpStatusData());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// The superclass always receives the original, unmodified object, even when parsing
			// the modified copy failed.
			super.assignMDDeviceDetailsReading(deviceJSONObject);
	}

	private void setAlignmentTowersInfo(String Towers, AlignmentStatusData alignmentStatusData) {
		// The result is the panel entry, then towers 1..N, where N comes from the Towers string. A
		// tower found in the status data by tower number is marked configured and keeps its
		// status. Other towers get the not-configured template. For example, Towers "3" with data
		// for towers "1" and "3" gives [Panel, Tower 1, Tower 2 (not configured), Tower 3].
		alignmentTowerLocationsList.clear();
		FaultData warningData = null;
		if (isFaultInfoNotNull(alignmentStatusData.getAlignmentFaultInfo())) {
			warningData =  alignmentStatusData.getAlignmentFaultInfo();
		}

		// Only the alignment panel entry receives a fault location. getDefaultPanelSegment turns
		// the location into hasWarning or hasFault, and getTowerToBeLandedInfoForSATab and
		// getPanelStatusIcon later read those fields.
		MDDeviceTowerLocInfoModel defaultTowerData = getDefaultPanelSegment(true,(warningData != null) ? warningData.getTowerLocation():null);
		alignmentTowerLocationsList.add(defaultTowerData);

		// Utils.convertStringToNumber is evaluated on every pass. A zero or non-positive count
		// leaves only the panel entry.
		if (Utils.convertStringToNumber(Towers) > 0) {
			for (int j = 0; j <= Utils.convertStringToNumber(Towers)-1; j++) {
				MDDeviceTowerLocInfoModel model = new MDDeviceTowerLocInfoModel();
				int towerCount = j + 1;
				if (Utils.convertStringToNumber(Towers) >= towerCount) {
					boolean isTowerNumberMatched = false;
					AlignmentTowerData tower = null;
					if (alignmentStatusData.getAlignmentTowerData() != null) {
						for(int index = 0; index < alignmentStatusData.getAlignmentTowerData().size(); index++) {
							// The first status entry whose tower number matches wins. Status
							// entries may arrive in any order, because the lookup is by number and
							// not by position.
							if (Utils.convertStringToNumber(alignmentStatusData.getAlignmentTowerData().get(index).getTowerNumber()) == towerCount) {
								tower = alignmentStatusData.getAlignmentTowerData().get(index);
								isTowerNumberMatched = true;
								break;
							}
						}
					}

					if (isTowerNumberMatched) {
						model.towerLocationTitle = context.getResources().getString(R.string.tower_title) + " " + Utils.convertStringToNumber(tower.getTowerNumber());
						model.towerLocationId = Utils.convertStringToNumber(tower.getTowerNumber());
						if (tower.getStatus() != null && !tower.getStatus().isEmpty()) {
							model.towerStatus = tower.getStatus();
						}
						model.isTowerConfiguredWithMD = true;
					} else {
						// The freshly created model above is discarded here in favour of the
						// not-configured template with the same tower number and title.
						model = getNotConfiguredTowerLocationData(towerCount);
					}
				}
				alignmentTowerLocationsList.add(model);
			}
		}
	}

	private void setTirePressureTowersInfo(String Towers, TireStatusData tireStatusData) {
		tirePressureTowerLocationsList.clear();
		// Tire-pressure and Xtec panel entries are marked not configured. getCurrentTowerInfo only
		// returns configured entries, so selecting the panel on those tabs yields a new empty
		// model.
		MDDeviceTowerLocInfoModel defaultTowerData = getDefaultPanelSegment(false,"");
		tirePressureTowerLocationsList.add(defaultTowerData);

		if (Utils.convertStringToNumber(Towers) > 0) {
			for (int j = 0; j <= Utils.convertStringToNumber(Towers)-1; j++) {
				MDDeviceTowerLocInfoModel model = new MDDeviceTowerLocInfoModel();
				int towerCount = j + 1;
				if (Utils.convertStringToNumber(Towers) >= towerCount) {
					boolean isTowerNumberMatched = false;
					TirePressureTowerData tower = null;
					if (tireStatusData.getTireStatusTowersData() != null) {
						for(int index = 0; index < tireStatusData.getTireStatusTowersData().size(); index++) {
							if (Utils.convertStringToNumber(tireStatusData.getTireStatusTowersData().get(index).getTowerNumber()) == towerCount) {
								tower = tireStatusData.getTireStatusTowersData().get(index);
								isTowerNumberMatched = true;
								break;
							}
						}
					}

					if (isTowerNumberMatched) {
						model.towerLocationTitle = context.getResources().getString(R.string.tower_title) + " " + Utils.convertStringToNumber(tower.getTowerNumber());
						model.towerLocationId = Utils.convertStringToNumber(tower.getTowerNumber());
						if (tower.getTireData() != null && tower.getTireData().size() > 0) {
							model.towerTirePressureTireInfo = tower.getTireData();
						}
						model.isTowerConfiguredWithMD = true;
					} else {
						model = getNotConfiguredTowerLocationData(towerCount);
					}
				}
				tirePressureTowerLocationsList.add(model);
			}
		}
	}

	private void setXtecTowersInfo(String Towers, XtecStatusData xtecStatusData) {
		xtecStatusTowerLocationsList.clear();

		MDDeviceTowerLocInfoModel defaultTowerData = getDefaultPanelSegment(false,"");
		xtecStatusTowerLocationsList.add(defaultTowerData);

		if (Utils.convertStringToNumber(Towers) > 0) {
			for (int j = 0; j <= Utils.convertStringToNumber(Towers)-1; j++) {
				MDDeviceTowerLocInfoModel model = new MDDeviceTowerLocInfoModel();
				int towerCount = j + 1;
				if (Utils.convertStringToNumber(Towers) >= towerCount) {
					boolean isTowerNumberMatched = false;
					XtecTowerData tower = null;
					if (xtecStatusData.getXtecTowerData() != null) {
						for(int index = 0; index < xtecStatusData.getXtecTowerData().size(); index++) {
							if (Utils.convertStringToNumber(xtecStatusData.getXtecTowerData().get(index).getTowerNumber()) == towerCount) {
								tower = xtecStatusData.getXtecTowerData().get(index);
								isTowerNumberMatched = true;
								break;
							}
						}
					}

					if (isTowerNumberMatched) {
						model.towerLocationTitle = context.getResources().getString(R.string.tower_title) + " " + Utils.convertStringToNumber(tower.getTowerNumber());
						model.towerLocationId = Utils.convertStringToNumber(tower.getTowerNumber());
						if (tower.getDriveData() != null && tower.getDriveData().size() > 0) {
							model.towerXtechDriveInfo = tower.getDriveData();
						}
						model.isTowerConfiguredWithMD = true;
					} else {
						model = getNotConfiguredTowerLocationData(towerCount);
					}
				}
				xtecStatusTowerLocationsList.add(model);
			}
		}
	}

	private void setWPTowersInfo(String Towers, WPStatusData wpStatusData) {
		wpTowerLocationsList.clear();

		// The water-application panel entry is marked configured but carries no fault location, so
		// its hasFault and hasWarning are left untouched. For matched towers, the raw warning and
		// WP strings are copied from the tower data.
		MDDeviceTowerLocInfoModel defaultTowerData = getDefaultPanelSegment(true,"");
		wpTowerLocationsList.add(defaultTowerData);

		if (Utils.convertStringToNumber(Towers) > 0) {
			for (int j = 0; j <= Utils.convertStringToNumber(Towers)-1; j++) {
				MDDeviceTowerLocInfoModel model = new MDDeviceTowerLocInfoModel();
				int towerCount = j + 1;
				if (Utils.convertStringToNumber(Towers) >= towerCount) {
					boolean isTowerNumberMatched = false;
					WPTowerData tower = null;
					if (wpStatusData.getWpTowerData() != null) {
						for(int index = 0; index < wpStatusData.getWpTowerData().size(); index++) {
							if (Utils.convertStringToNumber(wpStatusData.getWpTowerData().get(index).getTowerNumber()) == towerCount) {
								tower = wpStatusData.getWpTowerData().get(index);
								isTowerNumberMatched = true;
								break;
							}
						}
					}

					if (isTowerNumberMatched) {
						model.towerLocationTitle = context.getResources().getString(R.string.tower_title) + " " + Utils.convertStringToNumber(tower.getTowerNumber());
						model.towerLocationId = Utils.convertStringToNumber(tower.getTowerNumber());
						model.towerWarning = tower.getWarning();
						model.towerWP = tower.getWp();
						model.isTowerConfiguredWithMD = true;
					} else {
						model = getNotConfiguredTowerLocationData(towerCount);
					}
				}
				wpTowerLocationsList.add(model);
			}
		}
	}

	/**
	 * Builds the panel entry with id 33 and the panel title. A non-empty location that converts to
	 * 0 sets hasWarning to 0, and any other number sets hasFault. For example, "5" gives hasFault
	 * 5 and "33" gives hasFault 33. A null or empty location sets neither field.
	 */
	private MDDeviceTowerLocInfoModel getDefaultPanelSegment(boolean canShowMismatchErrorBanner, String towerLocation) {
		MDDeviceTowerLocInfoModel defaultTowerData = new MDDeviceTowerLocInfoModel();
		defaultTowerData.towerLocationTitle = context.getString(R.string.panel_title);
		defaultTowerData.towerLocationId = 33;
		defaultTowerData.isTowerConfiguredWithMD = canShowMismatchErrorBanner;
		if (towerLocation != null) {
			if (!towerLocation.isEmpty()) {
				int towerNumber = Utils.convertStringToNumber(towerLocation);
				if (towerNumber == 0) {
					defaultTowerData.hasWarning = towerNumber;
				} else {
					defaultTowerData.hasFault = towerNumber;
				}
			}
		}
		return defaultTowerData;
	}

	/**
	 * A template for towers that have no status data: it holds a title such as "Tower 4", the id
	 * 4, and isTowerConfiguredWithMD false.
	 */
	private MDDeviceTowerLocInfoModel getNotConfiguredTowerLocationData(int towerNumber) {
		MDDeviceTowerLocInfoModel model = new MDDeviceTowerLocInfoModel();
		model.towerLocationTitle = context.getResources().getString(R.string.tower_title) + " " + towerNumber;
		model.towerLocationId = towerNumber;
		model.isTowerConfiguredWithMD =	false;
		return model;
	}

	// draws direction table with markers for current positions
	// assumes all required properties have been initialized
	@Override
	public Bitmap drawDirectionTableOverlayBitmap() {
		// Draws on a 1024×1024 bitmap whose centre is (512, 512). Android's drawArc measures
		// angles clockwise from three o'clock, so 90 is subtracted from each angle to put 0 at the
		// top.
		int  x = 1024;
		int  y = 1024;
		int  p = x / 2;
		int  q = y / 2;
		Bitmap pBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas pCanvas = new Canvas(pBitmap);
		int fillAlpha = 128;
		double min, max;
		min = this.getGraphicalMin();
		max = this.getGraphicalMax();
		// Equal limits mean no range is configured, and the table is then drawn as a full circle.
		if (min == max) {
			max = 360;
			min = 0;
		}
		// fill the table area with a transparent light gray arc
		RectF tableRect = new RectF();
		tableRect.set(0, 0, x, y);
		double span;
		float arcSpan;
		// draw a full circle when the span covers the whole range
		span = max - min;
		// A span of 359 or 360 draws a full circle. Other spans wrap into 0..359. For example, min
		// 30 and max 300 give 270, while min 300 and max 30 give -270, which wraps to 90.
		if (span != 359 && span != 360) {
			arcSpan = (float)((span + 360) % 360);
		} else {
			arcSpan = 360;
		}
		float fromAngle = (float) (min - 90);
		Paint tablePaint = new Paint();
		tablePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		tablePaint.setStyle(Paint.Style.FILL);
		tablePaint.setColor(Color.argb(fillAlpha, 230, 230, 230));
		pCanvas.drawArc(tableRect, fromAngle, arcSpan, true, tablePaint);

		// fill the valid direction region with blue
		float fwdA, revA;
		// The blue sector runs clockwise from forward to reverse. For example, forward 10 and
		// reverse 100 give a span of 90, and forward 100 and reverse 10 give 270. Nothing is drawn
		// when the two angles are equal or direction angles are disabled.
		fwdA = (float)(this.getFwdAngle() - 90);
		revA = (float)(this.getRevAngle() - 90);

		if ((fwdA != revA) && (this.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED)) {
			tablePaint.setColor(Color.BLUE);
			span = ((revA - fwdA) + 360) % 360;
			fromAngle = fwdA;
			arcSpan = (float)span;
			pCanvas.drawArc(tableRect, fromAngle, arcSpan, true, tablePaint);

			// draw directional marker lines
			int color = Color.YELLOW;
			// fwdAngle
			if (this.fwdAngle >= 0)
				this.drawPivotLineAtAngle(pCanvas, this.getFwdAngle(), p, q, q, 1.0, color);

			// revAngle
			if (this.revAngle >= 0)
				this.drawPivotLineAtAngle(pCanvas, this.getRevAngle(), p, q, q, -1.0, color);
		}

		return pBitmap;
	}

	@Override
	public Bitmap drawDualSISOverlayBitmap() {
		ColorManager colorManager = new ColorManager(this.context);

		int  x = 1024;
		int  y = 1024;
		int  p = x / 2;
		int  q = y / 2;
		// With integer arithmetic, 7*512/8/4 gives 112 and 512/4*0.65625 gives 84. Each SIS line
		// is stroked twice at these widths, the wide outer colour first and the narrower SIS
		// colour on top.
		float circleStrokeWidth = 7 * p / 8 / 4;
		float inwardMarkerStrokeWidth = p / 4 * 0.65625f;
		Bitmap pBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas pCanvas = new Canvas(pBitmap);
		int fillAlpha = 128;
		double min, max;
		if (this.lateral != RenraRenApplication.lateralType.CIRCLE) {
			// For non-circle machines, l is 486.4 and the track inset is 0.95*l, which is 462.08.
			// The track therefore spans 49.92 to 974.08, and l*1.9 (924.16) is exactly that
			// length.
			float  l = 0.95f * p;
			RectF tableRect = new RectF();
			tableRect.set(0, 0, x, y);
			// Draw light gray background for line track
			if (dualSISEnabled) {
				Paint tablePaint = new Paint();
				tablePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				tablePaint.setStyle(Paint.Style.FILL);
				tablePaint.setColor(Color.argb(fillAlpha, 230, 230, 230));
				pCanvas.drawRect(tableRect, tablePaint);

				if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
					float inset = 0.95f * l;
					float startPX = p - inset;

					// Display DualSIS NS pivot to catch up
					int dualSISandsY = (int) (startPX + (l * 1.9f) * (this.getLateralPositionValue(this.dualSISAngle) / 100.0));
					// linePaint is the same Paint object as tablePaint. It is switched to stroke
					// style after the background fill, so the style and colour must be set again
					// before each line.
					Paint linePaint = tablePaint;
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setShader(null);
					linePaint.setColor(colorManager.getOuterStrokePivotColor());
					linePaint.setStrokeWidth(circleStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(startPX, dualSISandsY, (p + inset), dualSISandsY, linePaint);

					linePaint.setColor(colorManager.getSisPivotColor());
					linePaint.setStrokeWidth(inwardMarkerStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(startPX, dualSISandsY, (p + inset), dualSISandsY, linePaint);

					// Display DualSIS NS pivot to be caught up
					dualSISandsY = (int) (startPX + (l * 1.9f) * (this.getLateralPositionValue(this.dualSISAngle2) / 100.0));
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setShader(null);
					linePaint.setColor(colorManager.getOuterStrokePivotColor());
					linePaint.setStrokeWidth(circleStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(startPX, dualSISandsY, (p + inset), dualSISandsY, linePaint);

					linePaint.setColor(colorManager.getSisPivotColor());
					linePaint.setStrokeWidth(inwardMarkerStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(startPX, dualSISandsY, (p + inset), dualSISandsY, linePaint);
				} else { // EW Lateral
					float inset = 0.95f * l;
					float  startPY = p - inset;
					// Display DualSIS EW Pivot to catch up
					int dualSISandsX =  (int)(startPY + (l * 1.9f) * (this.getLateralPositionValue(this.dualSISAngle) / 100.0));
					Paint linePaint = tablePaint;
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setShader(null);
					linePaint.setColor(colorManager.getOuterStrokePivotColor());
					linePaint.setStrokeWidth(circleStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(dualSISandsX, startPY, dualSISandsX, (p + inset), linePaint);

					linePaint.setColor(colorManager.getSisPivotColor());
					linePaint.setStrokeWidth(inwardMarkerStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(dualSISandsX, startPY, dualSISandsX, (p + inset), linePaint);

					// Display DualSIS EW Pivot to be caught up
					dualSISandsX =  (int)(startPY + (l * 1.9f) * (this.getLateralPositionValue(this.dualSISAngle2) / 100.0));

					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setShader(null);
					linePaint.setColor(colorManager.getOuterStrokePivotColor());
					linePaint.setStrokeWidth(circleStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(dualSISandsX, startPY, dualSISandsX, (p + inset), linePaint);

					linePaint.setColor(colorManager.getSisPivotColor());
					linePaint.setStrokeWidth(inwardMarkerStrokeWidth);
					linePaint.setStrokeCap(Paint.Cap.ROUND);

					pCanvas.drawLine(dualSISandsX, startPY, dualSISandsX, (p + inset), linePaint);
				}
			}
		} else {
			// For circle machines the same background arc as the direction table is drawn. The two
			// SIS lines are placed at dualSISAngle and dualSISAngle2 and are only drawn when dual
			// SIS is enabled.
			min = this.getGraphicalMin();
			max = this.getGraphicalMax();
			if (min == max) {
				min = 0;
				max = 360;
			}
			// fill the table area with a transparent light gray arc
			RectF tableRect = new RectF();
			tableRect.set(0, 0, x, y);
			double span;
			float arcSpan;
			// draw a full circle when the span covers the whole range
			span = max - min;
			if (span != 359 && span != 360) { arcSpan = (float)((span + 360) % 360); }
			else { arcSpan = 360; }
			float fromAngle = (float) (min - 90);
			Paint tablePaint = new Paint();
			tablePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			tablePaint.setStyle(Paint.Style.FILL);
			tablePaint.setColor(Color.argb(fillAlpha, 230, 230, 230));
			pCanvas.drawArc(tableRect, fromAngle, arcSpan, true, tablePaint);
			float fwdA, revA;
			fwdA = (float)dualSISAngle;
			revA = (float)dualSISAngle2;

			if (dualSISEnabled) {

				// offset by the panel zero when the table is not a full circle
				if (span != 360 && ((int)max - (int)min + 360) % 360 < 359) {
					// For example, min 20 and max 200 give a wrapped span of 180, which is below
					// 359, so both angles are shifted by panelZero. Min 0 with max 360 gives a
					// span of 360 and keeps the raw angles.
					fwdA = Float.sum(fwdA, (float) panelZero);
					revA = Float.sum(revA, (float) panelZero);
				}

				// draw the two SIS lines
				int color = Color.RED;
				// fwdAngle
				this.drawPivotLineAtAngle(pCanvas, fwdA, p, q, q, 0.0, color);

				// revAngle
				this.drawPivotLineAtAngle(pCanvas, revA, p, q, q, 0.0, color);
			}
		}
		return pBitmap;
	}

	@Override
	public String getSpeedString() {
		DecimalFormat formatter;
		// Speed is shown as a percentage with one decimal and grouping. For example, 1234.56
		// becomes "1,234.6%" and 0 becomes "0.0%".
		formatter = new DecimalFormat("#,##0.0");
		return formatter.format(this.pivotSpeed) + "%";
	}
	
	@Override
	public void assignPermissions(JSONObject groupJSONObject) {
		super.assignPermissions(groupJSONObject);
		// Only non-circle machines recompute the aux relay abilities. Each one requires its own
		// command key together with the table command key.
		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			this.hasAuxRelay1Control = this.hasCommandForKey(context.getString(R.string.kAux1CmdAbility), context.getString(R.string.kTableCmdAbility));
			this.hasAuxRelay2Control = this.hasCommandForKey(context.getString(R.string.kAux2CmdAbility), context.getString(R.string.kTableCmdAbility));
		}
	}
	
	@Override
	public EndgunTable getCurrentEndgun2Table() {
		// Without endgun 2 control or tables, a new default table is returned. Otherwise the
		// method returns the table whose index equals activeEndgun2Table, falling back to the
		// first table when none matches.
		if (!this.hasEndgun2Control || (this.endgun2Tables == null))
			return new EndgunTable(this.context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
		for (int j=0; j<this.endgun2Tables.length; j++) {
			EndgunTable table = this.endgun2Tables[j];
			if (table.index == this.activeEndgun2Table)
				return table;
		}
		return this.endgun2Tables[0];
	}
	
	
	@Override
	public void updateEndgun2TableArray(EndgunTable table) {
		// Every slot whose index equals the given table's index is replaced. When nothing matches,
		// the array is left unchanged.
		for (int j=0; j<this.endgun2Tables.length; j++) {
			if (table.index == this.endgun2Tables[j].index)
				this.endgun2Tables[j] = table;
		}
	}
	
	@Override
	public String getRainAccessoryText(int detailType,boolean shouldDisplayUnitString) {
		String pString = null;
		// detailType values outside 0..3 return null without consulting the superclass. Within
		// that range the method uses the last panel sensor of the rain type, and it falls back to
		// the superclass when none exists, for example when every rain total was zero.
		if(detailType >= 0 && detailType <= 3){
			if(this.digitalPanelSensors != null){
				for (int i = 0; i < this.digitalPanelSensors.length; i++) {
					DigitalSensor itemSensor = this.digitalPanelSensors[i];
					if(itemSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN ){
						if(shouldDisplayUnitString){
							pString = itemSensor.getCurrentValueString(this.context, detailType) + itemSensor.getMeasurementUnitString(this.context, detailType);
						}else{
							pString = itemSensor.getCurrentValueString(this.context, detailType);
						}
					}
				}
			}
			if(pString == null){
				pString = super.getRainAccessoryText(detailType, shouldDisplayUnitString);
			}
		}
		
		
		return pString;
	}


	@Override
	public IconLink copyPropertiesToUnit(Unit mirrorUnit) {
		// The model, the warning map, the four tower lists and the two status flags are shared by
		// reference with the mirror, not duplicated. A later clear() and rebuild on either unit is
		// seen by both.
		IconLink mirrorIconLink = (IconLink)super.copyPropertiesToUnit(mirrorUnit);
		mirrorIconLink.mdDeviceDetailsDataModel = this.mdDeviceDetailsDataModel;
		mirrorIconLink.mdWarningDetailsHashMap = this.mdWarningDetailsHashMap;
		mirrorIconLink.alignmentTowerLocationsList = this.alignmentTowerLocationsList;
		mirrorIconLink.tirePressureTowerLocationsList = this.tirePressureTowerLocationsList;
		mirrorIconLink.wpTowerLocationsList = this.wpTowerLocationsList;
		mirrorIconLink.xtecStatusTowerLocationsList = this.xtecStatusTowerLocationsList;
		mirrorIconLink.fullRunTimeStatus = this.fullRunTimeStatus;
		mirrorIconLink.flowRateStatus = this.flowRateStatus;
		return mirrorIconLink;
	}

	@Override
	public IconLink copy(){
		// A fresh IconLink from the no-arg constructor is filled by copyPropertiesToUnit, so it
		// ends up sharing the diagnostics lists with this unit.
		IconLink pIconLink = new IconLink();
		return (IconLink)this.copyPropertiesToUnit(pIconLink);
	}

	// ------------- Building Data Models For UI Population Specifically For MD -------------

	public ArrayList<MDDeviceTabInfoModel> getMDSelectedSegmentTabData(RenraRenApplication.MDDeviceTabsSegmentType segmentType, int selectedSegmentTowerNumber) {
		ArrayList<MDDeviceTabInfoModel> tabsData = new ArrayList<>();
		// The tower is looked up once for the chosen tab. Each case logs an analytics event, then
		// adds one or more rows, each with a title, an image, a status icon and a description.
		MDDeviceTowerLocInfoModel towerData = getCurrentTowerInfo(segmentType, selectedSegmentTowerNumber);

		switch (segmentType) {
			case MD_DEVICE_TAB_WATER_APPLICATION:
				AppCenterUtility.logEvent(JSONParser.thisApp,
						context.getResources().getString(R.string.machine_diagnostics_title),
						context.getString(R.string.water_application_title));
				MDDeviceTabInfoModel item = new MDDeviceTabInfoModel();
				item.headerTitle = context.getResources().getString(R.string.water_application_title);
				item.leftImage = R.drawable.icon_water_app;
				item.topRightCornerStatusImage = getCurrentSegmentStatusIcon(segmentType, mdDeviceDetailsDataModel.getWpStatusData().getWpsFaultInfo(), selectedSegmentTowerNumber);
				// The panel row shows the pressureMV and pressureMA values, each with its unit,
				// separated by a blank line. A value whose flag is off contributes an empty
				// string.
				if (selectedSegmentTowerNumber == 33) {
					String pressureA = "";
					String pressureUnitA = "";
					if (pressureMVFlag) {
						pressureA = getConvertedWPValue(Double.toString(pressureMV));
						pressureUnitA = "(" + context.getString(R.string.megavolt_abbreviation) + ")";
					}
					String pressureB = "";
					String pressureUnitB = "";
					if (pressureMAFlag) {
						pressureB = getConvertedWPValue(Double.toString(pressureMA));
						pressureUnitB = "(" + context.getString(R.string.milliampere_abbreviation) + ")";
					}
					item.descriptionInfo = pressureA + pressureUnitA + "\n" + "\n" + pressureB + pressureUnitB;
				} else {
					if (towerData.towerWP != null && !towerData.towerWP.isEmpty() && !towerData.towerWP.equalsIgnoreCase("null")) {
						String wp = towerData.towerWP;
						int wpData = Utils.convertStringToNumber(wp);
						// Tower WP codes 254 and 255 or above are shown as texts rather than
						// pressures. For example, "254" shows the error string, "300" the
						// never-seen string, and "40" becomes a formatted pressure.
						if (wpData == 254) {
							item.descriptionInfo = context.getResources().getString(R.string.error);
						} else if (wpData >= 255) {
							item.descriptionInfo = context.getResources().getString(R.string.never_seen_title);
						} else {
							item.descriptionInfo = getConvertedWPValue(wp);
						}
					}
				}
				tabsData.add(item);
				break;
			case MD_DEVICE_TAB_MOTOR_GEARBOX:
				AppCenterUtility.logEvent(JSONParser.thisApp,
						context.getResources().getString(R.string.machine_diagnostics_title),
						context.getString(R.string.motor_gearbox_title));
				ArrayList<DriveData> driveData = towerData.towerXtechDriveInfo;
				// Only the first drive decides whether the Xtec row appears, which happens when
				// its vfd converts to 1. After that, every drive, including the first, adds a
				// runtime row.
				if (driveData.size() > 0) {
					DriveData data = driveData.get(0);
					int activeVFD = -1;
					if (data != null && data.getVfd() != null && !data.getVfd().isEmpty()) {
						activeVFD = Utils.convertStringToNumber(data.getVfd());
					}
					if (activeVFD == 1) {
						MDDeviceTabInfoModel itemA = new MDDeviceTabInfoModel();
						itemA.headerTitle = context.getResources().getString(R.string.xtec_title);
						itemA.leftImage = R.drawable.icon_speed;
						itemA.topRightCornerStatusImage = getCurrentSegmentStatusIcon(segmentType, mdDeviceDetailsDataModel.getXtecStatusData().getXtecFaultInfo(), selectedSegmentTowerNumber);
						if (itemA.topRightCornerStatusImage == R.drawable.status_fault_detailed) {
							FaultData faultData = null;
							int faultInfo = -1;
							faultData = mdDeviceDetailsDataModel.getXtecStatusData().getXtecFaultInfo();

							if (faultData != null && faultData.getExtInfo() != null && !faultData.getExtInfo().isEmpty()) {
								faultInfo = Utils.convertStringToNumber(faultData.getExtInfo());
							}
							// fault codes from 13 to 254 share one category
							int faultCodeNumber = -1;
							// For example, extInfo "200" collapses to code 13 and "5" stays 5. A
							// missing extInfo leaves -1. The description is only filled for
							// categories other than no-additional-data and unknown.
							if(isBetween(faultInfo)){
								faultCodeNumber = 13;
							} else {
								faultCodeNumber = faultInfo;
							}
							RenraRenApplication.VFDFaultCategoryType status = RenraRenApplication.VFDFaultCategoryType.setType(faultCodeNumber);
							switch (status) {
								case VFD_NO_ADDITIONAL_DATA:
								case VFD_UNKNOWN:
									break;
								default:
									itemA.descriptionInfo = status.toString(context);
									break;
							}

						}
						tabsData.add(itemA);
					}
					for (int i = 0; i < driveData.size(); i++) {
						DriveData runtime = driveData.get(i);
						long runTimeInSeconds = -1;
						if (runtime != null && runtime.getRunTime() != null && !runtime.getRunTime().isEmpty()) {
							try {
								// An unparsable runtime leaves -1, which is still passed on to
								// convertSecondsToHours. The row therefore always appears, even
								// without a usable value.
								runTimeInSeconds = Long.parseLong(runtime.getRunTime());
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}

						MDDeviceTabInfoModel itemB = new MDDeviceTabInfoModel();
						itemB.headerTitle = context.getResources().getString(R.string.drive_train_runtime_title);
						itemB.leftImage = R.drawable.icon_fwd_rev_drive_runtime;
						itemB.topRightCornerStatusImage = 0;
						itemB.descriptionInfo = RenraRenApplication.convertSecondsToHours(runTimeInSeconds, this.context);

						tabsData.add(itemB);
					}
				}
				break;
			case MD_DEVICE_TAB_SAFETY_ALIGNMENT:
				AppCenterUtility.logEvent(JSONParser.thisApp,
						context.getResources().getString(R.string.machine_diagnostics_title),
						context.getString(R.string.safety_alignment_title));
				MDDeviceTabInfoModel alignmentItem = new MDDeviceTabInfoModel();
				alignmentItem.headerTitle = context.getResources().getString(R.string.alignment_title);
				alignmentItem.leftImage = R.drawable.icon_alignment;
				AlignmentStatusData alignmentStatusData = mdDeviceDetailsDataModel.getAlignmentStatusData();
				FaultData faultData;
				faultData = alignmentStatusData.getAlignmentFaultInfo();

				// The panel row uses the panel entry's hasFault and hasWarning through
				// getPanelStatusIcon, and has an empty description. Tower rows map status "7" to a
				// fault when the fault location is this tower and to a warning otherwise. Status
				// "1" maps to okay, and any other or empty status to no data.
				if (selectedSegmentTowerNumber == 33 && isFaultInfoNotNull(faultData)) {
					alignmentItem.topRightCornerStatusImage = getPanelStatusIcon(towerData.hasFault, towerData.hasWarning, selectedSegmentTowerNumber, segmentType);
					alignmentItem.descriptionInfo = "";
				} else {
					if(!towerData.towerStatus.isEmpty()){
						switch (towerData.towerStatus) {
							case "7":
								if (isFaultInfoNotNull(faultData) && selectedSegmentTowerNumber == Utils.convertStringToNumber(faultData.getTowerLocation())) {
									alignmentItem.topRightCornerStatusImage = R.drawable.status_fault_detailed;
								} else {
									alignmentItem.topRightCornerStatusImage = R.drawable.status_warning_detailed;
								}
								break;
							case "1":
								alignmentItem.topRightCornerStatusImage = R.drawable.status_okay;
								break;
							default:
								alignmentItem.topRightCornerStatusImage = R.drawable.status_no_data;
								alignmentItem.descriptionInfo = context.getResources().getString(R.string.tire_no_data);
								break;
						}
					} else {
						alignmentItem.topRightCornerStatusImage = R.drawable.status_no_data;
						alignmentItem.descriptionInfo = context.getResources().getString(R.string.tire_no_data);
					}
				}
				tabsData.add(alignmentItem);
				break;
			case MD_DEVICE_TAB_TIRE_PRESSURE:
				AppCenterUtility.logEvent(JSONParser.thisApp,
						context.getResources().getString(R.string.machine_diagnostics_title),
						context.getString(R.string.tire_pressure_title));
				// Each tire becomes a row titled with its location name. The four status strings
				// are converted only when they are present and not the text "null"; otherwise each
				// stays UNKNOWN.
				ArrayList<TireData> tires = towerData.towerTirePressureTireInfo;

				if (tires.size() > 0) {
					for (int i = 0; i < tires.size(); i++) {
						TireData tireData = tires.get(i);
						RenraRenApplication.TireSensorStatus TireStatus = RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_UNKNOWN;
						if (tireData.getTireSensorStatus() != null && !tireData.getTireSensorStatus().equalsIgnoreCase("null") && !tireData.getTireSensorStatus().isEmpty()) {
							TireStatus = RenraRenApplication.TireSensorStatus.setStatus(Utils.convertStringToNumber(tireData.getTireSensorStatus()));
						}

						RenraRenApplication.TireBatteryStatus BatteryStatus = RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_UNKNOWN;
						if (tireData.getTireBatteryStatus() != null && !tireData.getTireBatteryStatus().equalsIgnoreCase("null") && !tireData.getTireBatteryStatus().isEmpty()) {
							BatteryStatus = RenraRenApplication.TireBatteryStatus.setStatus(Utils.convertStringToNumber(tireData.getTireBatteryStatus()));
						}

						RenraRenApplication.TirePressureStatus PressureStatus = RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_UNKNOWN;
						if (tireData.getTireTpStatus() != null && !tireData.getTireTpStatus().equalsIgnoreCase("null") && !tireData.getTireTpStatus().isEmpty()) {
							PressureStatus = RenraRenApplication.TirePressureStatus.setStatus(Utils.convertStringToNumber(tireData.getTireTpStatus()));
						}

						RenraRenApplication.TireLocationStatus LocationStatus = RenraRenApplication.TireLocationStatus.TIRE_LOCATION_STATUS_UNKNOWN;
						if (tireData.getTireLocation() != null && !tireData.getTireLocation().equalsIgnoreCase("null") && !tireData.getTireLocation().isEmpty()) {
							LocationStatus = RenraRenApplication.TireLocationStatus.setStatus(tireData.getTireLocation());
						}
						String tireName = LocationStatus.toString(context);

						MDDeviceTabInfoModel itemC = new MDDeviceTabInfoModel();
						itemC.headerTitle = tireName;
						itemC.leftImage = R.drawable.icon_tire;


						// The branches are checked in order and the first match wins. All-OK, then
						// faulted pressure, then sensor states, then battery unavailable, and only
						// then old or low pressure. Reordering them changes which icon a tire with
						// several problems gets.
						if (TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_OK && BatteryStatus ==  RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_OK
								&& (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OK)) {
							itemC.topRightCornerStatusImage = R.drawable.status_okay;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure());
							}
						} else if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_FAULTED) {
							itemC.topRightCornerStatusImage = R.drawable.status_fault_detailed;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure());
							}
						} else if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD_AND_FAULTED) {
							itemC.topRightCornerStatusImage = R.drawable.status_fault_detailed;
							itemC.bottomFeatureImageOne = R.drawable.status_old_data;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure());
							}
						} else if (TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_NOT_CONFIGURED) {
							itemC.topRightCornerStatusImage = R.drawable.status_not_configured;
							itemC.descriptionInfo = context.getResources().getString(R.string.tire_not_configured);
						} else if (TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_NO_RESPONSE) {
							itemC.topRightCornerStatusImage = R.drawable.ic_waiting_for_data;
							itemC.descriptionInfo = context.getResources().getString(R.string.tire_waiting_for_data);
						} else if (TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_NOT_REQUESTED || TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_NEVER_SEEN) {
							itemC.topRightCornerStatusImage = R.drawable.status_no_data;
							itemC.descriptionInfo = context.getResources().getString(R.string.tire_no_data);
						} else if (TireStatus == RenraRenApplication.TireSensorStatus.TIRE_SENSOR_STATUS_NOT_USED) {
							// nothing is shown for an unused sensor
						} else if (BatteryStatus == RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_UNAVAILABLE) {
							itemC.topRightCornerStatusImage = R.drawable.status_no_data;
							String pressure = "";
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								pressure = getConvertedWPValue(tireData.getTirePressure());
							}
							itemC.descriptionInfo = context.getResources().getString(R.string.tire_no_data) + "\n" + "\n" + pressure;

						} else if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD) {
							itemC.topRightCornerStatusImage = R.drawable.status_okay;
							itemC.bottomFeatureImageOne = R.drawable.status_old_data;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure());
							}
						} else if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_LOW) {
							itemC.topRightCornerStatusImage = R.drawable.status_warning_detailed;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure()) + " (" + context.getResources().getString(R.string.low_title) + ")";
							}
						}
						else if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD_AND_LOW) {
							itemC.bottomFeatureImageOne = R.drawable.status_old_data;
							itemC.topRightCornerStatusImage = R.drawable.status_warning_detailed;
							if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
								itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure()) + " (" + context.getResources().getString(R.string.low_title) + ")";
							}
						}

						// Low battery adds its image on top of whatever branch ran, and raises the
						// icon to a warning unless it is already fault, no-data, not-configured or
						// warning. For example, a tire with OK sensor and pressure but low battery
						// matches no branch above and ends with a warning icon and its pressure as
						// text.
						if (BatteryStatus == RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_LOW) {
							itemC.bottomFeatureImageTwo = R.drawable.status_low_battery;
							switch(itemC.topRightCornerStatusImage) {
								case R.drawable.status_fault_detailed:
								case R.drawable.status_no_data:
								case R.drawable.status_not_configured:
								case R.drawable.status_warning_detailed:
									break;
								default:
									itemC.topRightCornerStatusImage = R.drawable.status_warning_detailed;
									break;
							}
							// Low-pressure states already set a description that ends with the low
							// suffix, so only the other states get the plain pressure here.
							if (PressureStatus != RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_LOW && PressureStatus != RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD_AND_LOW) {
								if(tireData.getTirePressure() != null && !tireData.getTirePressure().isEmpty() && !tireData.getTirePressure().equalsIgnoreCase("null")) {
									itemC.descriptionInfo = getConvertedWPValue(tireData.getTirePressure());
								}
							}
						}
						tabsData.add(itemC);
					}
				}
				break;
		}
		return tabsData;
	}

	private MDDeviceTowerLocInfoModel getCurrentTowerInfo(RenraRenApplication.MDDeviceTabsSegmentType segmentType, int selectedSegmentTowerNumber) {
		// The search keeps the last configured entry whose id matches. When nothing matches, the
		// result is a new empty model, which happens for example when the panel (33) is selected
		// on the tire-pressure or Xtec tabs, since those panel entries are not configured.
		ArrayList<MDDeviceTowerLocInfoModel> selectedSegmentData = getMDSelectedSegmentTowerLocationsData(segmentType);
		MDDeviceTowerLocInfoModel towerData = new MDDeviceTowerLocInfoModel();

		for (int index = 0; index < selectedSegmentData.size(); index++) {
			if(selectedSegmentData.get(index).towerLocationId == selectedSegmentTowerNumber && selectedSegmentData.get(index).isTowerConfiguredWithMD){
				towerData = selectedSegmentData.get(index);
			}
		}

		return towerData;
	}

	private String getConvertedWPValue(String magnitude) {
		String value = "";
		try {
			double wpValue = Double.parseDouble(magnitude);
			DecimalFormat decimalFormatZero = new DecimalFormat("#,##0");
			DecimalFormat decimalFormatOne = new DecimalFormat("#,##0.0");
			DecimalFormat decimalFormatTwo = new DecimalFormat("#,##0.00");
			// A whole value is formatted with no decimals and anything else with one decimal. For
			// example, "32" gives "32" and "32.45" gives "32.5", with the psi unit string appended
			// and no space. With metric units the value is converted from psi to bar and shown
			// with two decimals. Unparsable input returns "".
			String convertedInfo = decimalFormatZero.format(wpValue);
			if (Math.round(wpValue) != wpValue) {
				convertedInfo = decimalFormatOne.format(wpValue);
			}
			RenraRenApplication.metricUnitType metricUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR;
			RenraRenApplication.englishUnitType englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI;
			String unit = englishUnit.toString(context);
			if (shouldDisplayMetricUnits()) {
				convertedInfo = decimalFormatTwo.format(RenraRenApplication.convertValue(wpValue, englishUnit, metricUnit));
				unit = metricUnit.toString(context);
			}
			value = convertedInfo + unit;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public ArrayList<Object> getMDTowerNotConfigErrorMsgData(RenraRenApplication.MDDeviceTabsSegmentType segmentType, int selectedTowerNumber) {
		ArrayList<Object> errorInfoList = new ArrayList<>();
		switch (segmentType) {
			case MD_DEVICE_TAB_SAFETY_ALIGNMENT:
				// The list returned holds [message string, drawable id]. Panel selections get a
				// tab-specific message; towers get the shared tower-not-configured pair.
				if (selectedTowerNumber == 33) {
					errorInfoList.add(context.getResources().getString(R.string.sa_panel_not_configured_title));
					errorInfoList.add(R.drawable.icon_panel_sa);
				} else {
					errorInfoList.addAll(getDefaultErrorMessageInfo());
				}
				break;
			case MD_DEVICE_TAB_WATER_APPLICATION:
				// For the water-application panel the list stays empty.
				if (selectedTowerNumber == 33) {
				} else {
					errorInfoList.addAll(getDefaultErrorMessageInfo());
				}
				break;
			case MD_DEVICE_TAB_TIRE_PRESSURE:
				if (selectedTowerNumber == 33) {
					errorInfoList.add(context.getResources().getString(R.string.tp_panel_not_configured_title));
					errorInfoList.add(R.drawable.icon_panel_tp);
				} else {
					errorInfoList.addAll(getDefaultErrorMessageInfo());
				}
				break;
			case MD_DEVICE_TAB_MOTOR_GEARBOX:
				if (selectedTowerNumber == 33) {
					errorInfoList.add(context.getResources().getString(R.string.mg_panel_not_configured_title));
					errorInfoList.add(R.drawable.icon_panel_mg);
				} else {
					errorInfoList.addAll(getDefaultErrorMessageInfo());
				}
				break;
		}
		return errorInfoList;
	}

	private ArrayList<Object> getDefaultErrorMessageInfo() {
		ArrayList<Object> errorInfoList = new ArrayList<>();
		errorInfoList.add(context.getResources().getString(R.string.tower_not_configured_title));
		errorInfoList.add(R.drawable.icon_no_md);
		return errorInfoList;
	}

	public ArrayList<MDDeviceTowerLocInfoModel> getMDSelectedSegmentTowerLocationsData(RenraRenApplication.MDDeviceTabsSegmentType segmentTabType) {
		// Alignment is the starting value, so an unmatched tab type returns the alignment list.
		ArrayList<MDDeviceTowerLocInfoModel> selectedSegmentData = alignmentTowerLocationsList;
		switch (segmentTabType) {
			case MD_DEVICE_TAB_SAFETY_ALIGNMENT:
				selectedSegmentData = alignmentTowerLocationsList;
				break;
			case MD_DEVICE_TAB_TIRE_PRESSURE:
				selectedSegmentData = tirePressureTowerLocationsList;
				break;
			case MD_DEVICE_TAB_WATER_APPLICATION:
				selectedSegmentData = wpTowerLocationsList;
				break;
			case MD_DEVICE_TAB_MOTOR_GEARBOX:
				selectedSegmentData = xtecStatusTowerLocationsList;
				break;
		}
		return selectedSegmentData;
	}

	private int getCurrentSegmentStatusIcon(RenraRenApplication.MDDeviceTabsSegmentType segmentType, FaultData faultData ,int selectedTowerNumber){
		int statusIcon = R.drawable.status_okay;
		boolean isFault = false;
		// A fault wins whenever the fault's tower location equals the selected tower. Otherwise
		// water application and Xtec look for a warning flag of 1. Tire pressure and alignment
		// stay okay.
		if (faultData != null && faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty()) {
			if (selectedTowerNumber == Utils.convertStringToNumber(faultData.getTowerLocation())) {
				statusIcon = R.drawable.status_fault_detailed;
				isFault = true;
			}
		}
		if (!isFault) {
			switch (segmentType) {
				case MD_DEVICE_TAB_TIRE_PRESSURE:
					break;
				case MD_DEVICE_TAB_WATER_APPLICATION:
					try {
						if (mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData() != null) {
							// The warning is read by position, entry selectedTowerNumber-1, which
							// assumes the status list is ordered by tower. For the panel (33) the
							// size check normally fails. Parse errors are swallowed, and the icon
							// stays okay.
							if (mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().size() >= selectedTowerNumber) {
								if (Integer.parseInt(mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().get(selectedTowerNumber - 1).getWarning()) == 1) {
									statusIcon = R.drawable.status_warning_detailed;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MD_DEVICE_TAB_MOTOR_GEARBOX:
					try {
						if (mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData() != null) {
							if (mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().size() >= selectedTowerNumber) {
								if (mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(selectedTowerNumber - 1).getDriveData() != null && !mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(selectedTowerNumber - 1).getDriveData().isEmpty() &&
										mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(selectedTowerNumber - 1).getDriveData().get(0) != null &&
										mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(selectedTowerNumber - 1).getDriveData().get(0).getWarning() != null &&
										(Integer.parseInt(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(selectedTowerNumber - 1).getDriveData().get(0).getWarning()) == 1)) {
									statusIcon = R.drawable.status_warning_detailed;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MD_DEVICE_TAB_SAFETY_ALIGNMENT:
					break;
			}
		}
		return statusIcon;
	}

	public ArrayList<Object> getCurrentSegmentTowerNumberToBeLanded(RenraRenApplication.MDDeviceTabsSegmentType segmentType) {
		ArrayList<Object> segmentTowerToBeLandedDetails = new ArrayList<>();
		switch (segmentType) {
			case MD_DEVICE_TAB_WATER_APPLICATION:
				segmentTowerToBeLandedDetails = getTowerToBeLandedInfoForWATab(getMDSelectedSegmentTowerLocationsData(segmentType));
				break;
			case MD_DEVICE_TAB_SAFETY_ALIGNMENT:
				segmentTowerToBeLandedDetails = getTowerToBeLandedInfoForSATab(getMDSelectedSegmentTowerLocationsData(segmentType));
				break;
			case MD_DEVICE_TAB_TIRE_PRESSURE:
				segmentTowerToBeLandedDetails = getTowerToBeLandedInfoForTPTabs(getMDSelectedSegmentTowerLocationsData(segmentType));
				break;
			case MD_DEVICE_TAB_MOTOR_GEARBOX:
				segmentTowerToBeLandedDetails = getTowerToBeLandedInfoForXTecTab(getMDSelectedSegmentTowerLocationsData(segmentType));
				break;
		}
		// Each tab picks its tower first. An empty pick then falls back to the panel for water
		// application and to Tower 1 for the other tabs, so the caller always receives an [id,
		// title] pair.
		segmentTowerToBeLandedDetails = getSuccessTowerToBeLandedInfoForAllTabs(segmentType,segmentTowerToBeLandedDetails);
		return segmentTowerToBeLandedDetails;
	}

	private ArrayList<Object> getSuccessTowerToBeLandedInfoForAllTabs(RenraRenApplication.MDDeviceTabsSegmentType segmentType, ArrayList<Object> segmentTowerToBeLandedDetails){
		if(segmentTowerToBeLandedDetails.size() <= 0){
			switch(segmentType){
				case MD_DEVICE_TAB_WATER_APPLICATION:
					segmentTowerToBeLandedDetails.add(33);
					segmentTowerToBeLandedDetails.add(context.getString(R.string.panel_title));
					break;
				default:
					segmentTowerToBeLandedDetails.add(1);
					segmentTowerToBeLandedDetails.add(context.getString(R.string.tower_title) + " " + 1);
					break;
			}
		}
		return segmentTowerToBeLandedDetails;
	}

	private ArrayList<Object> getTowerToBeLandedInfoForSATab(ArrayList<MDDeviceTowerLocInfoModel> allTowersData) {
		ArrayList<Object> towerToBeLandedDetailsList = new ArrayList<>();
		if (allTowersData.size() > 0) {
			LinkedHashMap<Integer, String> towerToBeLandedMap = new LinkedHashMap<>();
			// Every entry, including the panel, is checked. The panel counts as faulted when
			// alignment fault info exists and its hasFault is 33. Tower entries with status "7"
			// count as faulted when they are the fault's tower and as warnings otherwise.
			for (int index = 0; index < allTowersData.size(); index++) {
				MDDeviceTowerLocInfoModel towerData = allTowersData.get(index);
				boolean isThisWarningTower = false;
				boolean isThisFaultTower = false;
				FaultData faultData = mdDeviceDetailsDataModel.getAlignmentStatusData().getAlignmentFaultInfo();
				// hasFault is only ever set on the panel entry, and only from the alignment fault
				// location. A fault location of "33" therefore marks the panel itself.
				if (isFaultInfoNotNull(faultData) && towerData.hasFault == 33) {
					isThisFaultTower = true;
				}
				else if(!towerData.towerStatus.isEmpty()){
					switch (towerData.towerStatus) {
						case "7":
							if (isFaultInfoNotNull(faultData) && towerData.towerLocationId == Utils.convertStringToNumber(faultData.getTowerLocation())) {
								isThisFaultTower = true;
							} else {
								isThisWarningTower = true;
							}
							break;
						case "1":
							break;
					}
				}
				if (isThisFaultTower) {
					towerToBeLandedMap.put(towerData.towerLocationId, "fault");
				} else if (isThisWarningTower){
					towerToBeLandedMap.put(towerData.towerLocationId, "warning");
				}
			}
			towerToBeLandedDetailsList = getFinalTowerTobeLanded(towerToBeLandedMap);
		}
		return towerToBeLandedDetailsList;
	}

	private ArrayList<Object> getTowerToBeLandedInfoForTPTabs(ArrayList<MDDeviceTowerLocInfoModel> allTowersData) {
		ArrayList<Object> towerToBeLandedDetailsList = new ArrayList<>();
		if (allTowersData.size() > 0) {
			LinkedHashMap<Integer, String> towerToBeLandedMap = new LinkedHashMap<>();
			for (int index = 0; index < allTowersData.size(); index++) {
				MDDeviceTowerLocInfoModel towerData = allTowersData.get(index);
				ArrayList<TireData> tires = towerData.towerTirePressureTireInfo;
				// Any faulted tire (faulted or old-and-faulted) makes the whole tower a fault. Low
				// battery or low pressure makes it a warning. Towers with no tire data are
				// skipped.
				if (tires.size() > 0) {
					boolean isThisWarningTower = false;
					boolean isThisFaultTower = false;
					for (int i = 0; i < tires.size(); i++) {
						TireData tireData = tires.get(i);

						RenraRenApplication.TireBatteryStatus BatteryStatus = RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_UNKNOWN;
						if (tireData.getTireBatteryStatus() != null && !tireData.getTireBatteryStatus().equalsIgnoreCase("null") && !tireData.getTireBatteryStatus().isEmpty()) {
							BatteryStatus = RenraRenApplication.TireBatteryStatus.setStatus(Utils.convertStringToNumber(tireData.getTireBatteryStatus()));
						}

						RenraRenApplication.TirePressureStatus PressureStatus = RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_UNKNOWN;
						if (tireData.getTireTpStatus() != null && !tireData.getTireTpStatus().equalsIgnoreCase("null") && !tireData.getTireTpStatus().isEmpty()) {
							PressureStatus = RenraRenApplication.TirePressureStatus.setStatus(Utils.convertStringToNumber(tireData.getTireTpStatus()));
						}

						if (PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_FAULTED || PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD_AND_FAULTED) {
							isThisFaultTower = true;
						} else if (BatteryStatus == RenraRenApplication.TireBatteryStatus.TIRE_BATTERY_STATUS_LOW || PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_LOW ||
								PressureStatus == RenraRenApplication.TirePressureStatus.TIRE_PRESSURE_STATUS_OLD_AND_LOW) {
							isThisWarningTower = true;
						}
					}
					if (isThisFaultTower) {
						towerToBeLandedMap.put(towerData.towerLocationId, "fault");
					} else if (isThisWarningTower){
						towerToBeLandedMap.put(towerData.towerLocationId, "warning");
					}
				}
			}
			towerToBeLandedDetailsList = getFinalTowerTobeLanded(towerToBeLandedMap);
		}
		return towerToBeLandedDetailsList;
	}

	// Picks the lowest faulted tower, else the lowest warning tower, else tower 1
	private ArrayList<Object> getFinalTowerTobeLanded(LinkedHashMap<Integer, String> towerToBeLandedMap){
		ArrayList<Object> towerToBeLandedResult = new ArrayList<>();
		int towerNumberToBeLanded = 1;
		ArrayList<Integer> faultTowers = new ArrayList<>();
		ArrayList<Integer> warningTowers = new ArrayList<>();
		// The insertion order of the map does not matter, because the minimum is taken afterwards.
		// For example, {3: warning, 7: fault, 2: fault} gives tower 2.
		for(Map.Entry<Integer, String> entry : towerToBeLandedMap.entrySet()){
			if(entry.getValue().equals("fault")){
				faultTowers.add(entry.getKey());
			} else if(entry.getValue().equals("warning")){
				warningTowers.add(entry.getKey());
			}
		}
		if(faultTowers.size() > 0){
			towerNumberToBeLanded = getSmallestNumberFromArray(faultTowers);
		} else if(warningTowers.size() > 0){
			towerNumberToBeLanded = getSmallestNumberFromArray(warningTowers);
		}
		// Results of 0, 31 or 32 fall through to Tower 1. A result of 33 is returned with the
		// panel title, and any other number is returned with a "Tower n" title.
		if (towerNumberToBeLanded != 0) {
			switch (towerNumberToBeLanded) {
				case 31:
				case 32:
					break;
				case 33:	// Panel
					towerToBeLandedResult.add(towerNumberToBeLanded);
					towerToBeLandedResult.add(context.getString(R.string.panel_title));
					return towerToBeLandedResult;
				default:
					towerToBeLandedResult.add(towerNumberToBeLanded);
					towerToBeLandedResult.add(context.getString(R.string.tower_title) + " " + towerNumberToBeLanded);
					return towerToBeLandedResult;
			}
		}
		towerToBeLandedResult.add(1);
		towerToBeLandedResult.add(context.getString(R.string.tower_title) + " " + 1);
		return towerToBeLandedResult;
	}

	private Integer getSmallestNumberFromArray(ArrayList<Integer> numbersArray){
		// Collections.min throws on an empty list. Both callers only call this after checking that
		// the list has entries.
		return numbersArray.get(numbersArray.indexOf(Collections.min(numbersArray)));
	}

	/**
	 * Lands on the tower named by the fault location: 33 gives the panel, and 0, 31 or 32 give
	 * Tower 1. A null fault, an empty location or the text "null" returns an empty list.
	 */
	private ArrayList<Object> getTowerToBeLandedInfoForSAMGWATabs(FaultData faultData) {
		ArrayList<Object> towerToBeLandedDetailsList = new ArrayList<>();
		if (faultData != null) {
			if (faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty() && !faultData.getTowerLocation().equalsIgnoreCase("null")) {
				int towerToBeLanded = Utils.convertStringToNumber(faultData.getTowerLocation());
				if (towerToBeLanded != 0) {
					switch (towerToBeLanded) {
						case 31:
						case 32:
							break;
						case 33:	// Panel
							towerToBeLandedDetailsList.add(towerToBeLanded);
							towerToBeLandedDetailsList.add(context.getString(R.string.panel_title));
							return towerToBeLandedDetailsList;
						default:
							towerToBeLandedDetailsList.add(towerToBeLanded);
							towerToBeLandedDetailsList.add(context.getString(R.string.tower_title) + " " + towerToBeLanded);
							return towerToBeLandedDetailsList;
					}
				}
				towerToBeLandedDetailsList.add(1);
				towerToBeLandedDetailsList.add(context.getString(R.string.tower_title) + " " + 1);
			}
		}
		return towerToBeLandedDetailsList;
	}

	private ArrayList<Object> getTowerToBeLandedInfoForWATab(ArrayList<MDDeviceTowerLocInfoModel> allTowersData) {
		ArrayList<Object> towerToBeLandedDetailsList = new ArrayList<>();
		if (allTowersData.size() > 0) {
			LinkedHashMap<Integer, String> towerToBeLandedMap = new LinkedHashMap<>();
			// The loop starts at 1 to skip the panel entry, so list index k is tower k and its
			// status is read at position k-1. Water application and Xtec use the same logic; they
			// differ only in which status data they read.
			for (int index = 1; index < allTowersData.size(); index++) {
				MDDeviceTowerLocInfoModel towerData = allTowersData.get(index);
				boolean isThisFaultTower = false;
				boolean isThisWarningTower = false;
				FaultData faultData = mdDeviceDetailsDataModel.getWpStatusData().getWpsFaultInfo();
				isThisFaultTower = faultData != null && faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty() &&
						towerData.towerLocationId == Utils.convertStringToNumber(faultData.getTowerLocation());
				if (!isThisFaultTower) {
					// Short-circuit evaluation guards the positional read, but Integer.parseInt
					// can still throw on a non-numeric warning string. There is no catch here.
					isThisWarningTower = (mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData() != null) &&
							!mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().isEmpty() &&
							(mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().size() >= index) &&
							(mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().get(index-1).getWarning() != null) &&
							(Integer.parseInt(mdDeviceDetailsDataModel.getWpStatusData().getWpTowerData().get(index-1).getWarning()) == 1);
				}
				if (isThisFaultTower) {
					towerToBeLandedMap.put(towerData.towerLocationId, "fault");
				} else if (isThisWarningTower){
					towerToBeLandedMap.put(towerData.towerLocationId, "warning");
				}
			}
			// A fault location of "0" is recorded as a fault on tower 1, after the loop, so it
			// competes with the other faults for the lowest number.
			FaultData faultData = mdDeviceDetailsDataModel.getWpStatusData().getWpsFaultInfo();
			if(faultData != null && faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty()){
				if(faultData.getTowerLocation().equals("0")){
					towerToBeLandedMap.put(1,"fault");
				}
			}
			// An empty map leaves the result empty rather than defaulting to Tower 1. That lets
			// the fallback for all tabs choose the panel for water application.
			if (!towerToBeLandedMap.isEmpty()) {
				towerToBeLandedDetailsList = getFinalTowerTobeLanded(towerToBeLandedMap);
			}
		}
		return towerToBeLandedDetailsList;
	}

	private ArrayList<Object> getTowerToBeLandedInfoForXTecTab(ArrayList<MDDeviceTowerLocInfoModel> allTowersData) {
		ArrayList<Object> towerToBeLandedDetailsList = new ArrayList<>();
		if (allTowersData.size() > 0) {
			LinkedHashMap<Integer, String> towerToBeLandedMap = new LinkedHashMap<>();
			for (int index = 1; index < allTowersData.size(); index++) {
				MDDeviceTowerLocInfoModel towerData = allTowersData.get(index);
				boolean isThisFaultTower = false;
				boolean isThisWarningTower = false;
				FaultData faultData = mdDeviceDetailsDataModel.getXtecStatusData().getXtecFaultInfo();
				isThisFaultTower = faultData != null && faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty() &&
						towerData.towerLocationId == Utils.convertStringToNumber(faultData.getTowerLocation());
				if (!isThisFaultTower) {
					isThisWarningTower = (mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData() != null) &&
							!mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().isEmpty() &&
							(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().size() >= index) &&
							(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(index-1).getDriveData() != null) &&
							!mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(index-1).getDriveData().isEmpty() &&
							(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(index-1).getDriveData().get(0) != null) &&
							(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(index-1).getDriveData().get(0).getWarning() != null) &&
							(Integer.parseInt(mdDeviceDetailsDataModel.getXtecStatusData().getXtecTowerData().get(index-1).getDriveData().get(0).getWarning()) == 1);
				}
				if (isThisFaultTower) {
					towerToBeLandedMap.put(towerData.towerLocationId, "fault");
				} else if (isThisWarningTower){
					towerToBeLandedMap.put(towerData.towerLocationId, "warning");
				}
			}
			FaultData faultData = mdDeviceDetailsDataModel.getXtecStatusData().getXtecFaultInfo();
			if(faultData != null && faultData.getTowerLocation() != null && !faultData.getTowerLocation().isEmpty()){
				if(faultData.getTowerLocation().equals("0")){
					towerToBeLandedMap.put(1,"fault");
				}
			}
			if (!towerToBeLandedMap.isEmpty()) {
				towerToBeLandedDetailsList = getFinalTowerTobeLanded(towerToBeLandedMap);
			}
		}
		return towerToBeLandedDetailsList;
	}

	private int getPanelStatusIcon(int faultTowerLocation, int warningTowerLocationPanel, int selectedTowerNumber, RenraRenApplication.MDDeviceTabsSegmentType segmentType) {
		// A selected tower equal to the fault location gives a fault icon. Otherwise the result is
		// okay when the panel entry's hasFault differs from the given location and a non-zero
		// warning location was passed, and a warning in every other case.
		if (selectedTowerNumber == faultTowerLocation) {
			return R.drawable.status_fault_detailed;
		} else if ((getMDSelectedSegmentTowerLocationsData(segmentType).get(0).hasFault != faultTowerLocation) && (warningTowerLocationPanel != 0)) {
			return R.drawable.status_okay;
		}
		return R.drawable.status_warning_detailed;
	}

	private boolean isFaultInfoNotNull(FaultData data) {
		return data != null && data.getTowerLocation() != null && !data.getTowerLocation().isEmpty();
	}

	// Lateral types offered for display
	@Override
	public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
		// Always offers four choices: circle, then the current lateral axis (EW when set, NS
		// otherwise), then the swing-around and universal auto linear types.
		ArrayList<RenraRenApplication.lateralType> lateralTypeDisplayArray = new ArrayList<RenraRenApplication.lateralType>();
		lateralTypeDisplayArray.add(RenraRenApplication.lateralType.CIRCLE);
		if(this.lateral == RenraRenApplication.lateralType.LATERAL_EW){
			lateralTypeDisplayArray.add(RenraRenApplication.lateralType.LATERAL_EW);
		}else {
			lateralTypeDisplayArray.add(RenraRenApplication.lateralType.LATERAL_NS);
		}
		lateralTypeDisplayArray.add(RenraRenApplication.lateralType.SWING_AROUND_LINEAR);
		lateralTypeDisplayArray.add(RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR);
		return lateralTypeDisplayArray;
	}

	public boolean canShowZone(){
		// Zones apply to linear machines and to towable pivots only.
		return (this.machineType == RenraRenApplication.MachineType.LINEAR ||
				(this.machineType == RenraRenApplication.MachineType.PIVOT &&
				this.panelPivotType == RenraRenApplication.PanelPivotType.TOWABLE_PIVOT));
	}

	public boolean isLinearMode(){
		// Linear mode means the zone read by assignLinearPivot is LINEAR_A or LINEAR_B.
		return (this.currentZone_2 == RenraRenApplication.currentZone.LINEAR_A) || this.currentZone_2 == RenraRenApplication.currentZone.LINEAR_B;
	}

	// Field text only when zones can be shown and a field number is set
	@Override
	public String getActiveField() {
		if(this.canShowZone() && (this.fieldNumber != -1) ){
				return context.getString(R.string.field_title, this.fieldNumber);
		}
		return "";
	}

	@Override
	public boolean hasPivotZ(){
		// Pivot Z requires a swing or universal linear machine whose current zone is PIVOT_Z.
		return (this.isSwingUniversalLinear() && (this.currentZone_2 == RenraRenApplication.currentZone.PIVOT_Z));
	}

	@Override
	public boolean canDisplaySISLine(){
		return(canDisplaySIS);
	}

	@Override
	public boolean isFlowRateActive(){
		return flowRateStatus;
	}

	@Override
	public boolean isFullRunTimeActive(){
		return fullRunTimeStatus;
	}

	@Override
	public boolean isMismatchBannerShown(){
		// The banner shows when full run time is inactive but mismatched, or when flow rate is
		// inactive and either the flow rate or the minimum application depth is mismatched.
		return (!isFullRunTimeActive() && isFullRunTimeMismatch()) ||
				(!isFlowRateActive() && (isFlowRateMismatch() || isMinAppDepthMismatch()));
	}

	private boolean isBetween(int errorCode) {
		// Inclusive at both ends: 13 and 254 are in range, while 12 and 255 are not.
		return ((13 <= errorCode) && (errorCode <= 254));
	}

	@Override
	public boolean usesTables() {
		// Always true for this controller type.
		return true;
	}
}
