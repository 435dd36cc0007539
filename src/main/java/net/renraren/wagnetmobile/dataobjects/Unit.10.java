package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import com.google.maps.android.clustering.ClusterItem;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Unit implements ClusterItem {
	
	// data groups (used to section sensor data in display)
	public ArrayList<DataGroup> data = new ArrayList<>();
	
	/**
	 * Must be set before createDataGroups or the display methods run, since they read resources
	 * through it.
	 */
	public Context context;
	public RenraRenApplication.unitTypeNumber unitType;
    public String alias;
    public double batt;
    public int signal;
    public JSONArray availableItems;
	public ArrayList<RenraRenApplication.requestType> requests = new ArrayList<>();
	
	// Relays
	public Relay relay1;
	public Relay relay2;
	
    /**
     * These start as empty arrays, so the loops see zero sensors rather than null.
     */
    public AnalogSensor[] analogSensors = new AnalogSensor[0];
    public DigitalSensor[] digitalSensors = new DigitalSensor[0];
		
	/**
	 * A deviceID of 0 splits lines into a sensor group and a soil group. Any other ID builds one
	 * grain-bin group titled by cable number. Each new group is merged into an existing group of
	 * the same type or title, or else appended. With no lines, the deviceID 0 path adds nothing,
	 * but the grain-bin path still adds or merges an empty group.
	 */
	public void createDataGroups(ArrayList<DataLine> dataLines, int deviceID) {
		
		if (deviceID == 0) {
			
			// SENSORS and TIMES data group
			DataGroup newGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);
			DataGroup newSoilGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS);
			
			// A group is only kept if it received a data line. A time line alone does not count.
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
						newGroup.insertDataLine(line.clone());
						addedDataToNewGroup = true;
						break;
					case DATALINE_TIME:
						// Time and bar-time lines replace the group's value rather than being
						// inserted, so the last one in dataLines wins.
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
				
				// Every existing SENSORS group receives the new lines. The new group is first
				// converted to the preferred unit system so merged values share units. Repeat
				// calls inside this loop change nothing, because the conversion sets hasMetricData
				// to match the preference.
				for (i = data.size() - 1; i >= 0; i -= 1) {
					DataGroup group = data.get(i);
					
					if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) {
						
						checkDataMeasurementsForDataGroup(newGroup);
						group.mergeDataFromGroup(newGroup);
						mergedData = true;
					}
				}
				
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
			
			// Grouped format, so device 1234 becomes "1,234" in an English locale. The separator
			// follows the default locale.
			DecimalFormat formatter = new DecimalFormat("#,##0");
			
			// data group title is the cable number given by the device ID
			DataGroup newGroup = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN);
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
			
			// This title must be built exactly as on the title line above, otherwise an existing
			// cable group is never found and a duplicate is appended.
			DataGroup matchingGroup = getDataGroupByTitle(context.getResources().getString(R.string.cable) + " " + formatter.format(deviceID));
			
			if (matchingGroup != null) {
				checkDataMeasurementsForDataGroup(newGroup);
				matchingGroup.mergeDataFromGroup(newGroup);
			} else {
				data.add(newGroup);
			}
		}
	}
	
	/**
	 * Does nothing when data is null or empty.
	 */
	public void checkDataMeasurementUnits() {
		
		if (data != null && data.size() > 0) {
			int i;
			for (i = 0; i < data.size(); i += 1) {
				DataGroup group = data.get(i);
				
				checkDataMeasurementsForDataGroup(group);
			}
		}
	}
	
	/**
	 * Converts only when the group's hasMetricData differs from the current preference. Afterwards
	 * the flag is updated, so calling this twice never converts the same values twice.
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
						// The sensor number comes from the name after its prefix, e.g. "an3" gives
						// 3. For "pktr" names the first parse always fails, so the number is read
						// from index 6 onward instead.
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

							// Sensor numbers are 1-based, so "an1" maps to analogSensors[0]. An
							// unparsed number (0) or one past the array leaves both units at NONE.
							if (sensorNumber > 0 && sensorNumber <= analogSensors.length) {
								AnalogSensor s = analogSensors[sensorNumber - 1];
								inputUnit = s.getMeasurementUnitArray().get(0);
								metricInputUnit = s.getMetricMeasurementUnitArray().get(0);
							}
						} else if (line.sen != null && line.sen.startsWith("dig")) {

							String sensorNumberString = line.sen.substring(3);
							// Letters after the prefix are stripped before parsing, so "dig2b"
							// becomes "2".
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
							// -99999.0 marks a missing reading. Null is normalised to it, and the
							// marker is never passed through a unit conversion.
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
					// Only soil temperature lines are converted, between Fahrenheit and Celsius.
					// Other soil lines keep their values.
					if (line.type == RenraRenApplication.dataLineType.DATALINE_SOIL_SENSOR_TEMP) {
						RenraRenApplication.englishUnitType convertFrom = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
						RenraRenApplication.metricUnitType convertTo = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
						for (int j = 0; j < line.values.length; j += 1) {
							Double value = (Double)line.values[j];
							Double newValue;
							if (shouldDisplayMetric)
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertFrom, convertTo);
							else
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertTo, convertFrom);
							line.values[j] = newValue;
						}
					}
				}
			} else if (group.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN) {
				
				// Every convertible grain-bin line is treated as a temperature, between Fahrenheit
				// and Celsius.
				for (int i = 0; i < group.lines.size(); i += 1) {
					DataLine line = group.lines.get(i);
					// convert values if line has numerical data
					if (line.canConvertValues()) {
						
						RenraRenApplication.englishUnitType convertFrom = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
						RenraRenApplication.metricUnitType convertTo = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
						
						for (int j = 0; j < line.values.length; j += 1) {
							Double value = (Double)line.values[j];
							Double newValue;
							
							if (shouldDisplayMetric)
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertFrom, convertTo);
							else
								newValue = RenraRenApplication.convertValue(value.doubleValue(), convertTo, convertFrom);
								
							line.values[j] = newValue;
						}
					}
				}
			}
			// Records the system the values are now in, which the next call compares against.
			group.hasMetricData = shouldDisplayMetric;
		}
	}

	public boolean hasExecutedRequest(RenraRenApplication.requestType request) {
		
		int i;
		for (i = 0; i < requests.size(); i += 1) {
			if (requests.get(i) == request)
				return true;
		}
		return false;
	}
	
	/**
	 * Overlay types not listed here give null.
	 */
	public String getAccessoryText(RenraRenApplication.overlayType overlayType, boolean includeUnits) {
		String accessoryText = null;
		
		switch (overlayType) {
			case OVERLAY_SIGNAL: {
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
	
	public String getRainAccessoryText(int rainType, boolean includeUnits) {
		
		// Rain indices 0 to 3 follow the overlay mapping above: 12 hr, 24 hr, week, YTD. An index
		// outside that range, or having no tipping-bucket sensor, gives null. If several rain
		// sensors exist, the last one wins.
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
	 * Entries come in a fixed order: relays 1 and 2, then CropLink relays 3 to 5, then all
	 * switches, then all other sensor readings. Building the list also sets each sensor's
	 * preferredMeasurementType as a side effect.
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

		if (unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
			// This cast holds only while CROP_LINK_UNIT_TYPE is set on CropLink instances.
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

					analogSensor.preferredMeasurementType = (shouldDisplayMetricUnits()) ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

					if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH) {
						String switchStateString = analogSensor.getNonNumericValueString(0);
						// A switch shows green only when its state string equals the localized
						// "on" in upper case.
						String switchColor = (switchStateString.equals(context.getString(R.string.on).toUpperCase())) ? "green" : "red";
						HashMap<String, String> switchMap = new HashMap<>();
						switchMap.put("color", switchColor);
						switchMap.put("text", analogSensor.alias);
						switchList.add(switchMap);

					} else if (analogSensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE) {

						ArrayList<RenraRenApplication.measurementType> analogMeasurements = analogSensor.getMeasurementTypeArray();

						int j;
						// An analog sensor contributes one entry per measurement it reports.
						for (j = 0; j < analogMeasurements.size(); j += 1) {

							String text = analogSensor.getCurrentValueString(context, j) + analogSensor.getMeasurementUnitString(context, j);
							HashMap<String, String> map = new HashMap<>();
							map.put("text", text);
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
									// 12-hour rain is left out of the glance view.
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
							// For measurements with no label (the default case), the title is just
							// the value and unit, with no leading dash.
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
		if (switchList.size() > 0) {
			glanceData.addAll(switchList);
		}
		if (deviceList.size() > 0) {
			glanceData.addAll(deviceList);
		}
		
		return glanceData;
	}
	
	/**
	 * The base unit has no VRI module entries.
	 */
	public ArrayList<HashMap<String, String>> getVRIModuleDisplayData() {
		return new ArrayList<>();
	}
	
	/**
	 * A null availableItems gives an empty list with no empty-slot entry. Items whose label, type
	 * or value can't be read are skipped.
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
		// Inserted after the loop at index 0, so the empty slot is always the first choice.
		itemVector.add(0, emptySlotMap);
		
		return itemVector;
		
	}
}
