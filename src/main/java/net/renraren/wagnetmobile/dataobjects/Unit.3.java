package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import com.google.maps.android.clustering.ClusterItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract unit placed on a map cluster by latitude and longitude, holding the analog and digital
 * sensors built from the unit's main config JSON.
 */
@SuppressWarnings("unused")
public abstract class Unit implements ClusterItem {
	/**
	 * Must be set before assignMainConfig runs, since every JSON key and default alias is read
	 * through it.
	 */
	public Context context;
	/**
	 * Used for parsing the thermistor start date and passed on to each configured digital sensor.
	 */
	public TimeZone timezone = TimeZone.getDefault();

    public double latitude, longitude;
    public int numAnalogInputs, numDigitalInputs;

	/**
	 * Recomputed by assignMainConfig and true when input 1 or 2 is a PK ultrasonic sensor.
	 */
	public boolean isPkAnalog1 = false, isPkAnalog2 = false;

    // analog & digital sensors
    public AnalogSensor[] analogSensors = {};
    public DigitalSensor[] digitalSensors = {};

    /**
     * Rebuilds both sensor arrays, the map position and the PK flags from the main config. Without
     * an analogs or digitals object, plain sensors numbered from 1 are created instead.
     */
    public void assignMainConfig(JSONObject mc) {

    	JSONObject anOb = ParseTool.parseJSONObject(mc, context.getString(R.string.kAnalogs));
    	if (anOb != null) {

    		// WeatherTrac units carry the analog count on the main config; copy it into the analogs object
    		if (this.isWeatherTrac() && mc.has(context.getString(R.string.kNumAnalogs))) {
    			// This local shadows the field, so the field is only updated inside
    			// assignAnalogSensors from the copied value.
    			int numAnalogInputs = ParseTool.parseInt(mc, context.getString(R.string.kNumAnalogs));
    			try {
					anOb.put(context.getString(R.string.kNumAnalogs), numAnalogInputs);
				} catch(JSONException ignored) {}
    		}

    		assignAnalogSensors(anOb);
    	} else {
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
    		digitalSensors = new DigitalSensor[this.getNumDigitalInputs()];
    		for (int i=0; i<this.getNumDigitalInputs(); i++) {

    			DigitalSensor d = new DigitalSensor(context, i+1);
    			digitalSensors[i] = d;
    		}
    	}

    	String centerKey = context.getString(R.string.kCenter);
		// AquaTrac units and valley pump controllers keep their position under the location key
		// instead of the center key.
		if (this.isAquaTrac() || this.isValleyPumpController()) {
			centerKey = context.getString(R.string.kLocation);
		}

    	// A missing or JSON-null position, or one that is not an object, leaves latitude and
    	// longitude at their previous values.
    	if (!mc.isNull(centerKey)) {
	    	try {
				JSONObject cho = mc.getJSONObject(centerKey);
				this.latitude = ParseTool.parseDouble(cho, context.getString(R.string.kCenterLat));
				this.longitude = ParseTool.parseDouble(cho, context.getString(R.string.kCenterLng));
			} catch (JSONException ignored) {}
    	}

    	// Cleared first so a sensor removed from a later config does not leave a stale flag.
    	this.isPkAnalog1 = false;
    	this.isPkAnalog2 = false;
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

    public void assignAnalogSensors(JSONObject anOb) {
    	if (anOb.has(context.getString(R.string.kNumAnalogs))) {
    		int num = ParseTool.parseInt(anOb, context.getString(R.string.kNumAnalogs));
    		// The count never drops below getNumAnalogInputs(), so a smaller number in the config
    		// does not remove inputs. Without the key, the current field value sizes the array.
    		numAnalogInputs = Math.max(this.getNumAnalogInputs(), num);
    	}

    	analogSensors = new AnalogSensor[numAnalogInputs];
    	for (int i=0; i<numAnalogInputs; i++) {
    		int inputNum = i + 1;

    		AnalogSensor as = new AnalogSensor(this.context, inputNum);
    		as.preferredMeasurementType = this.shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

    		// Each sensor's settings are keyed by its 1-based input number as text, "1", "2" and
    		// so on.
    		JSONObject asOb = ParseTool.parseJSONObject(anOb, String.valueOf(inputNum));
    		if (asOb != null) {
    			as.type = assignAnalogSensorType(
    			ParseTool.parseInt(asOb, context.getString(R.string.kGraphSelection)));

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR ||
    				as.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D ||
    				as.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
    				// Tank settings are stored only for serial units. Other unit types get the
    				// sensor type alone.
    				if (this instanceof SerialUnit) {
    					SerialUnit tankUnit = (SerialUnit) this;
    					tankUnit.tankFlag = true;

    					JSONObject tankDataObject = ParseTool.parseJSONObject(asOb, context.getString(R.string.kTank));
    					if (tankDataObject != null) {
    						tankUnit.tankOrientation = ParseTool.parseInt(tankDataObject, context.getString(R.string.kTankType), 0);

    						as.tank.specificGravity = ParseTool.parseDouble(tankDataObject, context.getString(R.string.kSpecificGravity));

    						as.tank.tankDiameter = ParseTool.parseString(tankDataObject, context.getString(R.string.kTankDiameter));
    						// Round-tripping through parseDouble makes the split work on plain
    						// number text.
    						String dia = String.valueOf(as.parseDouble(ParseTool.parseString(tankDataObject, context.getString(R.string.kTankDiameter))));
    						as.tank.tankDiameterFt = (int) as.divideIntegerAndDecimalParts(dia)[0];
    						// The fractional part is scaled by 12 and truncated by the cast, so a
    						// fraction of 0.33 gives 3.96 and then 3 inches.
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
    						// Codes above 2 select a metric unit and codes up to 2 an English
    						// unit. Only one of the two fields is set.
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

    				as.optionalValuesDictionary.put(context.getString(R.string.kLVUnit), lv);

    				// A 4-20 mA sensor counts as a tank only when the saved level unit is 1.
    				if ((lv == 1) && (this instanceof SerialUnit)) {
    					SerialUnit tankUnit = (SerialUnit) this;
    					tankUnit.tankFlag = true;

    					JSONObject tankData = ParseTool.parseJSONObject(asOb, context.getString(R.string.kTank));
    					if (tankData != null) {
    						tankUnit.tankOrientation = ParseTool.parseInt(tankData, context.getString(R.string.kTankType), 0);
    					}

    					// Slot 3 is left null; only level unit, scaled minimum and scaled maximum
    					// are filled.
    					as.optionalValues = new Object[4];
    					as.optionalValues[0] = lv;

    					double scaleMin = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMin));
    					double scaleMax = ParseTool.parseDouble(asOb, context.getString(R.string.kScaledMax));

    					as.optionalValues[1] = scaleMin;
    					as.optionalValues[2] = scaleMax;
    				}
    			}

    			// A 4-20 mA tank sensor passes this check and the two checks above, so it collects
    			// the tank, level-unit and voltage/scale settings.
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
    			// These three values are stored for every configured analog sensor, whatever its
    			// type.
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

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR) {
    				String gddsd = ParseTool.parseString(asOb, context.getString(R.string.kGddsd));
    				String gddsm = ParseTool.parseString(asOb, context.getString(R.string.kGddsm));
    				String dateStr = gddsm + "/" + gddsd;

    				// The pattern has no year, so a successful parse lands in 1970. Only the
    				// fallback uses the current year.
    				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
    				formatter.setTimeZone(timezone);
    				Date date = null;
    				try {
    					date = formatter.parse(dateStr);
    				}
    				catch (ParseException ex){
    					//fall back to the 1st day of the current year
    					Calendar cal = Calendar.getInstance();
    					cal.set(Calendar.DAY_OF_YEAR, 1);
    					cal.set(Calendar.HOUR, 0);
    					cal.set(Calendar.MINUTE, 0);
    					cal.set(Calendar.SECOND, 0);
    					cal.set(Calendar.MILLISECOND, 0);
    					date = cal.getTime();
    				}

    				as.optionalValuesDictionary.put(context.getString(R.string.kGddsd), date);
    			}

    			if (as.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC) {
    				// PK ultrasonic ranges stay strings, with these defaults used when a key is
    				// absent.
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

    			// An empty or missing alias becomes the analog title followed by the input number,
    			// e.g. "… 3".
    			if (aliasMetric == null || aliasMetric.equals("")) {
    				as.alias = context.getResources().getString(R.string.analog_title) + " " + inputNum;
    			} else {
    				as.alias = aliasMetric;
    			}

    			as.lowTrigger = ParseTool.parseDouble(asOb, context.getString(R.string.kLowTrigger));
    			as.highTrigger = ParseTool.parseDouble(asOb, context.getString(R.string.kHighTrigger));

    			// Weight is read only for Watermark wire sensors.
    			if (as.isWaterMarkWireSensor()) {
    				as.weight = ParseTool.parseInt(asOb, context.getString(R.string.kWeight));
    			}

    		}
    		// Inputs with no settings object are still stored, with the default type and the
    		// preferred measurement system.
    		analogSensors[i] = as;
    	}
	}

	/**
	 * Rebuilds the digital sensor array from the digitals object. The count grows the same way as
	 * for analogs.
	 */
	public void assignDigitalSensors(JSONObject dOb) {
    	if (dOb.has(context.getString(R.string.kNumDigitals))) {
    		int num = ParseTool.parseInt(dOb, context.getString(R.string.kNumDigitals));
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
    			if (ds == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
    				// The flow meter must replace the plain sensor before the type, alias and
    				// options are set, or they would go to the discarded object.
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

    			if (d.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
    				JSONObject flow = ParseTool.parseJSONObject(dsOb, context.getString(R.string.kFlow));

    				int innerDiameter = ParseTool.parseInt(flow, context.getString(R.string.kInnerd));
    				double dri = ParseTool.parseDouble(flow, context.getString(R.string.kKFactor));
    				boolean count = ParseTool.parseBoolean(dsOb, context.getString(R.string.kCountPulses));
    				double pdi = ParseTool.parseDouble(flow, context.getString(R.string.kPdi));
    				double hid = ParseTool.parseDouble(flow, context.getString(R.string.kHid));
    				int opt = ParseTool.parseInt(flow, context.getString(R.string.kOpt3));

    				// Positions are fixed: inner diameter, K-factor, pulse-count flag, pdi, hid,
    				// opt3. Both branches must fill them in the same order.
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

    			// Sensor-specific values are read from the JSON before the positional options are
    			// applied.
    			d.assignOptionalValuesForSensor(dsOb, timezone);
    			d.assignOptionalValues(options);
    		}
    		// Set after a possible FlowMeter swap and for unconfigured inputs too, so every stored
    		// sensor carries the unit's measurement system.
    		d.preferredMeasurementType = this.shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
    		digitalSensors[i] = d;
    	}
	}
}
