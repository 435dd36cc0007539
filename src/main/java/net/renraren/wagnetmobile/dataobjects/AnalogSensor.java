/*
 * Describes one numbered analog input whose analogSensorType decides what it measures, which units
 * and image it shows, and how its readings turn into text. Three switches build index-aligned
 * lists of measurement kinds, English units and metric units, and the trigger, formatting and
 * display methods read those lists at the same slot index they use on currentValues. Trigger
 * thresholds and PK option values are stored in English units and converted to or from metric when
 * the preferred measurement system is metric. Several switches match analogSensorType ordinals
 * rather than constants. Tank types add volume, fill, height and capacity slots whose volume unit
 * follows the tank settings and the preference.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import com.torvotor.valley365.dataobjects.Tank;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;

/**
 * Nearly every method switches on type, so a new analogSensorType needs a case in each switch that
 * should treat it specially. Callers such as setTriggerValue and getNonNumericValueString read the
 * measurement and unit lists at one index together, so a slot's position in one list pairs it with
 * the same position in the others.
 */
public class AnalogSensor extends Sensor
{
	//////////////////////////////////////////////////////////////////////
	// Common attributes: type
	//////////////////////////////////////////////////////////////////////
	
	public analogSensorType type;

	/**
	 * Copied by copy(); no other method in this class reads it.
	 */
	public int weight;

	/**
	 * Thresholds held in the English unit of slot 0: setTriggerValue, setLowTrigger and
	 * setHighTrigger convert metric input before storing, and getTriggerDisplayString converts
	 * back for display.
	 */
	public double lowTrigger;
	public double highTrigger;
	/**
	 * The non-numeric formatters cast slot 0, or slot 3 for an ANALOG_420_MA tank, to String for a
	 * suffix and fall back to an empty suffix when the cast fails, while isTankMonitor reads slot
	 * 0 as an Integer mode flag.
	 */
	public Object [] optionalValues; // extra values whose meaning depends on the sensor type

	//////////////////////////////////////////////////////////////////////
	// Tank Monitor
	//////////////////////////////////////////////////////////////////////
	
	public Tank tank;
	
	//////////////////////////////////////////////////////////////////////
	// Constructors and Functions
	//////////////////////////////////////////////////////////////////////
	
	public AnalogSensor(Context c, int inputNumber)
	{
		super();
		
		// Set before the alias line, which resolves a string resource through this context.
		mContext = c;		

		type = analogSensorType.ANALOG_NONE;
		// The alias is the localized analog title, a space, then the input number, so input 3 ends
		// in " 3".
		alias = mContext.getString(R.string.analog_title) + " " + inputNumber;
		
		this.inputNum = inputNumber;
		
		this.sensorStrings = new String[1];
		// Sensor string is "an" followed by the input number, so input 3 yields "an3".
		sensorStrings[0] = "an" + inputNumber;
		
		// A single reading slot to start; thermistor lists grow with currentValues.length, so one
		// slot gives only the temperature entry.
		this.currentValues = new double[1];
		currentValues[0] = 0.0;
		
		// Slot 0 starts as a boxed Integer 0, so an ANALOG_420_MA sensor is not a tank monitor
		// until it becomes Integer 1, and a String cast of it yields an empty suffix.
		optionalValues = new Object[1];
		optionalValues[0] = 0;
		
		//////////////////////////////////////////////////////////////////////
		// Tank Monitor
		//////////////////////////////////////////////////////////////////////

		tank = new Tank();

		// Created empty so getValueFormat and setPkUltrasonicOptionValue can query it without a
		// null check; copy() rebuilds it entry by entry.
		optionalValuesDictionary = new HashMap<String, Object>();
	}

	/**
	 * Builds a fresh sensor through the constructor with the same context and input number, then
	 * overwrites its fields. Ownership differs by field: sensorStrings and currentValues are the
	 * very same arrays as the original's, so element writes show in both; optionalValues and
	 * optionalValuesDictionary are new containers holding the same element objects; the tank gets
	 * its own object from Tank.copy().
	 */
	public AnalogSensor copy()
	{
		AnalogSensor as2 = new AnalogSensor(this.mContext, this.inputNum);
		
		as2.alias = this.alias;
		as2.type = this.type;
		as2.sensorStrings = this.sensorStrings;
		
       	as2.currentValues = this.currentValues;
       	
       	as2.lowTrigger = this.lowTrigger;
       	as2.highTrigger = this.highTrigger;
       	// Element-wise copy gives the copy its own array, so replacing an entry in one sensor
       	// leaves the other's entry in place.
       	as2.optionalValues = new Object[this.optionalValues.length];
       	for (int i = 0; i < this.optionalValues.length; i++)
       		as2.optionalValues[i] = this.optionalValues[i];
       	
       	as2.tank = this.tank.copy();
       	as2.optionalValuesDictionary = new HashMap<String, Object>();
       	// Keys and values are copied one by one into the new map as shared references, so later
       	// put or replace calls on either sensor do not affect the other.
       	for (Map.Entry<String, Object> entry : this.optionalValuesDictionary.entrySet())
       	{
       		String key = entry.getKey();
       		Object value = entry.getValue();
       		as2.optionalValuesDictionary.put(key, value);
       	}

		as2.weight = weight;
       	
		return as2;
	}
	
    /**
     * Returns one measurement kind per reading slot, in slot order, for the current type; any type
     * without a case gets a single MEASUREMENT_NONE entry.
     */
    @Override
    public ArrayList<RenraRenApplication.measurementType> getMeasurementTypeArray()
	{
    	ArrayList<RenraRenApplication.measurementType> measurement = new ArrayList<RenraRenApplication.measurementType>();
		
		switch (type)
    	{
		case ANALOG_NONE:
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
			
		case ANALOG_TRANSDUCER_100:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		case ANALOG_GEMS_TEMP:
			measurement.add(measurementType.MEASUREMENT_TEMPERATURE);
			break;
			
		case ANALOG_RHT_HUMIDITY:
			measurement.add(measurementType.MEASUREMENT_RELATIVE_HUMIDITY);
			break;
			
		case ANALOG_TRANSDUCER_200:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		case ANALOG_TRANSDUCER_250:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		case ANALOG_DAVIS_WIND_DIRECTION:
			measurement.add(measurementType.MEASUREMENT_WIND_DIRECTION);
			break;
			
		case ANALOG_THERMISTOR:
		{
			measurement.add(measurementType.MEASUREMENT_TEMPERATURE);
			
			// Extra thermistor slots appear only when currentValues holds them: length 1 gives
			// [TEMPERATURE], length 3 gives [TEMPERATURE, GROWING_DEGREE_DAYS, TEMPERATURE], and
			// length 4 or more stops at four entries.
			if (this.currentValues.length > 1)
				measurement.add(measurementType.MEASUREMENT_GROWING_DEGREE_DAYS);
			
			if (this.currentValues.length > 2)
				measurement.add(measurementType.MEASUREMENT_TEMPERATURE);
			
			if (this.currentValues.length > 3)
				measurement.add(measurementType.MEASUREMENT_TEMPERATURE);
		}
			break;
			
		case ANALOG_WATERMARK_200SS:
			measurement.add(measurementType.MEASUREMENT_SOIL_WATER_TENSION);
			break;
			
		case ANALOG_PRESSURE_SWITCH:
			measurement.add(measurementType.MEASUREMENT_SWITCH);
			break;
			
		case ANALOG_IRROMETER_200:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		// Four tank slots in this order: volume, fill level, height, total capacity; both unit
		// switches list matching units at the same positions.
		case ANALOG_TANK_MONITOR:
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
			measurement.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
			measurement.add(measurementType.MEASUREMENT_TOTAL_CAPACITY);
			break;
			
		case ANALOG_DECAGON_10HS:
			measurement.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
			break;
			
		case ANALOG_WATERMARK_200SSVA:
			measurement.add(measurementType.MEASUREMENT_SOIL_WATER_TENSION);
			break;
			
		case ANALOG_A2X200:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		// The first three tank slots as for ANALOG_TANK_MONITOR, without a total capacity slot.
		case ANALOG_ROCHESTER_R3D:
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
			measurement.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
			break;
			
		case ANALOG_DECAGON_LEAF_WETNESS:
			measurement.add(measurementType.MEASUREMENT_LEAF_WETNESS);
			break;
			
		case ANALOG_SOLAR_RADIATION:
			measurement.add(measurementType.MEASUREMENT_SOLAR_RADIATION);
			break;
			
		case ANALOG_SPECTRUM_SM100:
			measurement.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
			break;
			
		case ANALOG_TRANSDUCER_30:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
			
		case ANALOG_VOLTAGE_INPUT:
			measurement.add(measurementType.MEASUREMENT_VOLTAGE);
			break;

		case ANALOG_DECAGON_GS1:
			measurement.add(measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT);
			break;

		case ANALOG_CT_AMPS:
			measurement.add(measurementType.MEASUREMENT_VOLTAGE);
			measurement.add(measurementType.MEASUREMENT_CURRENT);
			break;

		case ANALOG_E_TAPE_LIQUID_LEVELS:
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
			break;
		case ANALOG_SURE_FIRE_400_PSI:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
		// Slot 0 is the measured signal and slot 1, MEASUREMENT_NONE, the scaled value;
		// getMeasurementTypeString labels that second slot with the scaled input title.
		case ANALOG_SCALED_INPUT:
			measurement.add(measurementType.MEASUREMENT_VOLTAGE);
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
		case ANALOG_420_MA:
			measurement.add(measurementType.MEASUREMENT_CURRENT);
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
		// Signal and scaled slots come first, then the four tank slots, for six entries; the unit
		// lists follow the same layout.
		case ANALOG_420_MA_TANK:
			measurement.add(measurementType.MEASUREMENT_CURRENT);
			measurement.add(measurementType.MEASUREMENT_NONE);

			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_VOLUME);
			measurement.add(measurementType.MEASUREMENT_TANK_FILL_LEVEL);
			measurement.add(measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT);
			measurement.add(measurementType.MEASUREMENT_TOTAL_CAPACITY);
			break;
			
		case ANALOG_UV_SENSOR:
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
		case ANALOG_BAROMETRIC_PRESSURE:
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
			
		case ANALOG_TRANSDUCER:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;
		case ANALOG_TRANSDUCER_OTHER:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;

		case ANALOG_RAW_DATA:
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
		case ANALOG_TRANSDUCER_VALLEY:
			measurement.add(measurementType.MEASUREMENT_PRESSURE);
			break;

			case ANALOG_ICON_LINK_TEMPERATURE:
				measurement.add(measurementType.MEASUREMENT_TEMPERATURE);
				break;
			// Slot 1 is read by getPkUltrasonicValueDisplayString only to choose the decimal count
			// for its two range keys.
			case ANALOG_PK_ULTRASONIC:
				measurement.add(measurementType.MEASUREMENT_INCHES);
				measurement.add(measurementType.MEASUREMENT_PHYRNGMIN_IZL);
				break;

		default:
			measurement.add(measurementType.MEASUREMENT_NONE);
			break;
    	}
		
		return measurement;
	}

	/**
	 * English-unit counterpart of getMeasurementTypeArray with the same per-type slot layout;
	 * thermistor entries grow with currentValues.length in the same way.
	 */
	@Override
	public ArrayList<RenraRenApplication.englishUnitType> getMeasurementUnitArray()
	{
    	ArrayList<RenraRenApplication.englishUnitType> measurement = new ArrayList<RenraRenApplication.englishUnitType>();
		
		switch (type)
    	{
		case ANALOG_NONE:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
			
		case ANALOG_TRANSDUCER_100:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_GEMS_TEMP:
			measurement.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
			break;
			
		case ANALOG_RHT_HUMIDITY:
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			break;
			
		case ANALOG_TRANSDUCER_200:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_TRANSDUCER_250:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_DAVIS_WIND_DIRECTION:
			measurement.add(englishUnitType.ENGLISH_UNIT_DEGREE);
			break;
			
		case ANALOG_THERMISTOR:
		{
			measurement.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
			
			if (this.currentValues.length > 1)
				measurement.add(englishUnitType.ENGLISH_UNIT_GDD_FAHRENHEIT);
			
			if (this.currentValues.length > 2)
				measurement.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
			
			if (this.currentValues.length > 3)
				measurement.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
		}
			break;
			
		case ANALOG_WATERMARK_200SS:
			measurement.add(englishUnitType.ENGLISH_UNIT_CENTIBAR);
			break;
			
		case ANALOG_PRESSURE_SWITCH:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
			
		case ANALOG_IRROMETER_200:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_TANK_MONITOR:
		{
			// Volume and total capacity share one unit from getTankTrackEnglishUnitType, tons or
			// gallons; height is in feet and fill in percent.
			measurement.add(getTankTrackEnglishUnitType());
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			measurement.add(englishUnitType.ENGLISH_UNIT_FEET);
			measurement.add(getTankTrackEnglishUnitType());
		}
			break;
			
		case ANALOG_DECAGON_10HS:
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			break;
			
		case ANALOG_WATERMARK_200SSVA:
			measurement.add(englishUnitType.ENGLISH_UNIT_CENTIBAR);
			break;
			
		case ANALOG_A2X200:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_ROCHESTER_R3D:
			measurement.add(englishUnitType.ENGLISH_UNIT_GALLON);
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			measurement.add(englishUnitType.ENGLISH_UNIT_FEET);
			break;
			
		case ANALOG_DECAGON_LEAF_WETNESS:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
			
		case ANALOG_SOLAR_RADIATION:
			measurement.add(englishUnitType.ENGLISH_UNIT_WPM2);
			break;
			
		case ANALOG_SPECTRUM_SM100:
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			break;
			
		case ANALOG_TRANSDUCER_30:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
			
		case ANALOG_VOLTAGE_INPUT:
			measurement.add(englishUnitType.ENGLISH_UNIT_VOLT);
			break;

		case ANALOG_DECAGON_GS1:
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			break;

		case ANALOG_CT_AMPS:
			measurement.add(englishUnitType.ENGLISH_UNIT_VOLT);
			measurement.add(englishUnitType.ENGLISH_UNIT_AMPERE);
			break;

		case ANALOG_E_TAPE_LIQUID_LEVELS:
			measurement.add(englishUnitType.ENGLISH_UNIT_INCH);
			break;

		case ANALOG_SURE_FIRE_400_PSI:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;

		case ANALOG_SCALED_INPUT:
			measurement.add(englishUnitType.ENGLISH_UNIT_VOLT);
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;

		case ANALOG_420_MA:
			measurement.add(englishUnitType.ENGLISH_UNIT_MILLIAMPERE);
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;

		case ANALOG_420_MA_TANK:
			measurement.add(englishUnitType.ENGLISH_UNIT_MILLIAMPERE);
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			measurement.add(getTankTrackEnglishUnitType());
			measurement.add(englishUnitType.ENGLISH_UNIT_PERCENT);
			measurement.add(englishUnitType.ENGLISH_UNIT_FEET);
			measurement.add(getTankTrackEnglishUnitType());
			break;

		case ANALOG_UV_SENSOR:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case ANALOG_BAROMETRIC_PRESSURE:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
			
		case ANALOG_TRANSDUCER:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;
		case ANALOG_TRANSDUCER_OTHER:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;

		case ANALOG_RAW_DATA:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
		case ANALOG_TRANSDUCER_VALLEY:
			measurement.add(englishUnitType.ENGLISH_UNIT_PSI);
			break;

			case ANALOG_ICON_LINK_TEMPERATURE:
				measurement.add(englishUnitType.ENGLISH_UNIT_FAHRENHEIT);
				break;

			case ANALOG_PK_ULTRASONIC:
				measurement.add(englishUnitType.ENGLISH_UNIT_INCH);
				break;

		default:
			measurement.add(englishUnitType.ENGLISH_UNIT_NONE);
			break;
		}
		
		return measurement;
	}
	
	/**
	 * Metric counterpart with the same slot layout; tank volume and capacity take their unit from
	 * getTankTrackMetricUnitType.
	 */
	@Override
	public ArrayList<RenraRenApplication.metricUnitType> getMetricMeasurementUnitArray()
	{
    	ArrayList<RenraRenApplication.metricUnitType> measurement = new ArrayList<RenraRenApplication.metricUnitType>();
		
		switch (type)
    	{
		case ANALOG_NONE:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
			
		case ANALOG_TRANSDUCER_100:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_GEMS_TEMP:
			measurement.add(metricUnitType.METRIC_UNIT_CELSIUS);
			break;
			
		case ANALOG_RHT_HUMIDITY:
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			break;
			
		case ANALOG_TRANSDUCER_200:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_TRANSDUCER_250:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_DAVIS_WIND_DIRECTION:
			measurement.add(metricUnitType.METRIC_UNIT_DEGREE);
			break;
			
		case ANALOG_THERMISTOR:
		{
			measurement.add(metricUnitType.METRIC_UNIT_CELSIUS);
			
			if (this.currentValues.length > 1)
				measurement.add(metricUnitType.METRIC_UNIT_GDD_CELSIUS);
			
			if (this.currentValues.length > 2)
				measurement.add(metricUnitType.METRIC_UNIT_CELSIUS);
			
			if (this.currentValues.length > 3)
				measurement.add(metricUnitType.METRIC_UNIT_CELSIUS);
		}
			break;
			
		case ANALOG_WATERMARK_200SS:
			measurement.add(metricUnitType.METRIC_UNIT_CENTIBAR);
			break;
			
		case ANALOG_PRESSURE_SWITCH:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
			
		case ANALOG_IRROMETER_200:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_TANK_MONITOR:
		{
			measurement.add(getTankTrackMetricUnitType());
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			measurement.add(metricUnitType.METRIC_UNIT_METER);
			measurement.add(getTankTrackMetricUnitType());
		}
			break;
			
		case ANALOG_DECAGON_10HS:
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			break;
			
		case ANALOG_WATERMARK_200SSVA:
			measurement.add(metricUnitType.METRIC_UNIT_CENTIBAR);
			break;
			
		case ANALOG_A2X200:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_ROCHESTER_R3D:
			measurement.add(metricUnitType.METRIC_UNIT_LITER);
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			measurement.add(metricUnitType.METRIC_UNIT_METER);
			break;
			
		case ANALOG_DECAGON_LEAF_WETNESS:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
			
		case ANALOG_SOLAR_RADIATION:
			measurement.add(metricUnitType.METRIC_UNIT_WPM2);
			break;
			
		case ANALOG_SPECTRUM_SM100:
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			break;
			
		case ANALOG_TRANSDUCER_30:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
			
		case ANALOG_VOLTAGE_INPUT:
			measurement.add(metricUnitType.METRIC_UNIT_VOLT);
			break;

		case ANALOG_DECAGON_GS1:
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			break;

		case ANALOG_CT_AMPS:
			measurement.add(metricUnitType.METRIC_UNIT_VOLT);
			measurement.add(metricUnitType.METRIC_UNIT_AMPERE);
			break;

		case ANALOG_E_TAPE_LIQUID_LEVELS:
			measurement.add(metricUnitType.METRIC_UNIT_MILLIMETER);
			break;

		case ANALOG_SURE_FIRE_400_PSI:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;

		case ANALOG_SCALED_INPUT:
			measurement.add(metricUnitType.METRIC_UNIT_VOLT);
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;

		case ANALOG_420_MA:
			measurement.add(metricUnitType.METRIC_UNIT_MILLIAMPERE);
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;

		case ANALOG_420_MA_TANK:
			measurement.add(metricUnitType.METRIC_UNIT_MILLIAMPERE);
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			measurement.add(getTankTrackMetricUnitType());
			measurement.add(metricUnitType.METRIC_UNIT_PERCENT);
			measurement.add(metricUnitType.METRIC_UNIT_METER);
			measurement.add(getTankTrackMetricUnitType());
			break;

		case ANALOG_UV_SENSOR:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
		case ANALOG_BAROMETRIC_PRESSURE:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
			
		case ANALOG_TRANSDUCER:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;
		case ANALOG_TRANSDUCER_OTHER:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;

		case ANALOG_RAW_DATA:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
		case ANALOG_TRANSDUCER_VALLEY:
			measurement.add(metricUnitType.METRIC_UNIT_BAR);
			break;

		case ANALOG_ICON_LINK_TEMPERATURE:
			measurement.add(metricUnitType.METRIC_UNIT_CELSIUS);
			break;
		case ANALOG_PK_ULTRASONIC:
			measurement.add(metricUnitType.METRIC_UNIT_CENTIMETER);
			break;

		default:
			measurement.add(metricUnitType.METRIC_UNIT_NONE);
			break;
		}
		
		return measurement;
	}
	
	/**
	 * Maps the type to a drawable; types without a case, such as ANALOG_TANK_MONITOR,
	 * ANALOG_ROCHESTER_R3D and ANALOG_PK_ULTRASONIC, reach the generic sensor drawable after the
	 * switch.
	 */
	@Override
	public int getSensorImageResource()
	{
		switch (type)
    	{
    	case ANALOG_THERMISTOR:
    		return R.drawable.sensor_thermistor;
			
		case ANALOG_DAVIS_WIND_DIRECTION:
			return R.drawable.sensor_wind_direction;

		case ANALOG_WATERMARK_200SS:
			return R.drawable.gradient_box;
			
		case ANALOG_PRESSURE_SWITCH:
			return R.drawable.switch_icon;

		case ANALOG_TRANSDUCER_100:
		case ANALOG_TRANSDUCER_200:
		case ANALOG_TRANSDUCER_250:
		case ANALOG_IRROMETER_200:
		case ANALOG_A2X200:
		case ANALOG_TRANSDUCER_30:
		case ANALOG_SURE_FIRE_400_PSI:
			return R.drawable.sensor_pressure;
			
		case ANALOG_GEMS_TEMP:
			return R.drawable.sensor_thermistor;
			
		case ANALOG_RHT_HUMIDITY:
			return R.drawable.sensor_humidity;
			
		case ANALOG_DECAGON_10HS:
			return R.drawable.gradient_box;
			
		case ANALOG_WATERMARK_200SSVA:
			return R.drawable.gradient_box;

		case ANALOG_DECAGON_LEAF_WETNESS:
			return R.drawable.sensor_leaf;
			
		case ANALOG_SOLAR_RADIATION:
			return R.drawable.sensor_solar;
			
		case ANALOG_SPECTRUM_SM100:
			return R.drawable.gradient_box;
			
		case ANALOG_VOLTAGE_INPUT:
			return R.drawable.sensor_voltage;

		case ANALOG_DECAGON_GS1:
			return R.drawable.gradient_box;

		case ANALOG_CT_AMPS:
			return R.drawable.sensor_voltage;

		case ANALOG_SCALED_INPUT:
			return R.drawable.sensor_voltage;

		case ANALOG_420_MA:
			return R.drawable.sensor_voltage;

		case ANALOG_BAROMETRIC_PRESSURE:
			return R.drawable.sensor_pressure;
		case ANALOG_UV_SENSOR:
			return R.drawable.sensor_solar;
			
		case ANALOG_TRANSDUCER:
			return R.drawable.sensor_pressure;
		case ANALOG_TRANSDUCER_OTHER:
			return R.drawable.sensor_pressure;

		case ANALOG_RAW_DATA:
			return R.drawable.sensor_pressure;
		case ANALOG_TRANSDUCER_VALLEY:
			return R.drawable.sensor_pressure;

			case ANALOG_ICON_LINK_TEMPERATURE:
				return R.drawable.sensor_thermistor;
    	}
		
		return R.drawable.sensor;
	}
	
	/**
	 * Every slot shares the type's single image; nIndex is not consulted.
	 */
	@Override
	public int getSensorImageResource(int nIndex)
	{
		int nResource = this.getSensorImageResource();

		return nResource;
	}
	
	/**
	 * Returns the localized name of the type; ANALOG_DECAGON_GS1 returns a fixed literal, the last
	 * two cases resolve through the stored mContext instead of the argument, and a type without a
	 * case gets the none label.
	 */
	@Override
	public String getDisplayString(final Context context)
	{
		switch (type)
    	{
		case ANALOG_NONE:
			return context.getResources().getString(R.string.kAnalogNone);
			
		case ANALOG_TRANSDUCER_100:
			return context.getResources().getString(R.string.kAnalogTransducer100);
			
		case ANALOG_GEMS_TEMP:
			return context.getResources().getString(R.string.kAnalogGemsTemp);
			
		case ANALOG_RHT_HUMIDITY:
			return context.getResources().getString(R.string.kAnalogRHTHumidity);
			
		case ANALOG_TRANSDUCER_200:
			return context.getResources().getString(R.string.kAnalogTransducer200);
			
		case ANALOG_TRANSDUCER_250:
			return context.getResources().getString(R.string.kAnalogTransducer250);
			
		case ANALOG_DAVIS_WIND_DIRECTION:
			return context.getResources().getString(R.string.kAnalogDavisWindDirection);
			
		case ANALOG_THERMISTOR:
			return context.getResources().getString(R.string.kAnalogThermistor);
			
		case ANALOG_WATERMARK_200SS:
			return context.getResources().getString(R.string.kAnalogWatermark200SS);
			
		case ANALOG_PRESSURE_SWITCH:
			return context.getResources().getString(R.string.kAnalogPressureSwitch);
			
		case ANALOG_IRROMETER_200:
			return context.getResources().getString(R.string.kAnalogIrrometer200);
			
		case ANALOG_TANK_MONITOR:
			return context.getResources().getString(R.string.kAnalogTankMonitor);
			
		case ANALOG_DECAGON_10HS:
			return context.getResources().getString(R.string.kAnalogDecagon10HS);
			
		case ANALOG_WATERMARK_200SSVA:
			return context.getResources().getString(R.string.kAnalogWatermark200SSVA);
			
		case ANALOG_A2X200:
			return context.getResources().getString(R.string.kAnalogA2X200);
			
		case ANALOG_ROCHESTER_R3D:
			return context.getResources().getString(R.string.kAnalogRochesterR3D);
			
		case ANALOG_DECAGON_LEAF_WETNESS:
			return context.getResources().getString(R.string.kAnalogDecagonLeafWetness);
			
		case ANALOG_SOLAR_RADIATION:
			return context.getResources().getString(R.string.kAnalogSolarRadiation);
			
		case ANALOG_SPECTRUM_SM100:
			return context.getResources().getString(R.string.kAnalogSpectrumSM100);
			
		case ANALOG_TRANSDUCER_30:
			return context.getResources().getString(R.string.kAnalogTransducer30);
			
		case ANALOG_VOLTAGE_INPUT:
			return context.getResources().getString(R.string.kAnalogVoltageInput);

		case ANALOG_DECAGON_GS1:
			return "Decagon GS1";

		case ANALOG_CT_AMPS:
			return context.getResources().getString(R.string.analog_06v_Ct_amps);

		case ANALOG_E_TAPE_LIQUID_LEVELS:
			return context.getString(R.string.e_tape_title);

		case ANALOG_SURE_FIRE_400_PSI:
			return context.getString(R.string.surefire_400psi_title);

		case ANALOG_SCALED_INPUT:
			return context.getString(R.string.scaled_input_title);

		case ANALOG_420_MA:
			return context.getString(R.string.scaled_input_420_ma_title);

		case ANALOG_420_MA_TANK:
			return context.getString(R.string.tank_420_ma_title);

		case ANALOG_UV_SENSOR:
			return context.getString(R.string.uv_sensor_title);
		case ANALOG_BAROMETRIC_PRESSURE:
			return context.getString(R.string.barometric_pressure_title);
			
		case ANALOG_TRANSDUCER:
			return context.getResources().getString(R.string.kAnalogTransducer);
		case ANALOG_TRANSDUCER_OTHER:
			return context.getResources().getString(R.string.kAnalogTransducerOther);

		case ANALOG_RAW_DATA:
			return context.getResources().getString(R.string.kAnalogRawData);
		case ANALOG_TRANSDUCER_VALLEY:
			return context.getResources().getString(R.string.kAnalogTransducerValley);

			case ANALOG_ICON_LINK_TEMPERATURE:
				return mContext.getString(R.string.panel_temperature_title);
			case ANALOG_PK_ULTRASONIC:
				return mContext.getString(R.string.pk_ultrasonic_water_sensor_title);
		}
		
		return context.getResources().getString(R.string.kAnalogNone);
	}
	
	/**
	 * Returns true only for the listed ordinals; because the match is by position in
	 * analogSensorType, inserting or reordering enum constants changes which types report triggers
	 * without any compile error.
	 */
	public boolean usesTriggers()
	{	
		// Cases are analogSensorType ordinals.
		switch (this.type.ordinal())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 10:
		case 14:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 33:
		case 35:
			return true;
		}
		
		return false;
	}

	/**
	 * Replaces the label only for the MEASUREMENT_NONE slot of ANALOG_SCALED_INPUT, ANALOG_420_MA
	 * and ANALOG_420_MA_TANK, which is their slot 1, and of ANALOG_BAROMETRIC_PRESSURE, its slot
	 * 0; every other slot goes to the Sensor implementation.
	 */
	@Override
	public String getMeasurementTypeString(int nIndex)
	{
		ArrayList<measurementType> types = this.getMeasurementTypeArray();

		// The size check keeps an out-of-range nIndex from throwing here and leaves that index to
		// the superclass.
		if (types.size() > nIndex) {
			measurementType type = types.get(nIndex);

			if ((this.type == analogSensorType.ANALOG_SCALED_INPUT || this.type == analogSensorType.ANALOG_420_MA || this.type == analogSensorType.ANALOG_420_MA_TANK) && type == measurementType.MEASUREMENT_NONE)
				return mContext.getString(R.string.scaled_input_title);

			if (this.type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE && type == measurementType.MEASUREMENT_NONE) {
				return mContext.getString(R.string.barometric_pressure_title);
			}
		}

		return super.getMeasurementTypeString(nIndex);
	}

	/**
	 * Stores a threshold in English units; under the metric preference the input is treated as the
	 * slot 0 metric unit and passed through RenraRenApplication.convertValue to the slot 0 English
	 * unit first.
	 */
	public void setTriggerValue(double value, boolean isLowTrigger)
	{
		boolean isMetric = (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
		if (isMetric)
		{
			ArrayList<englishUnitType> englishArray = this.getMeasurementUnitArray();
			englishUnitType newType = englishArray.get(0);
			
			ArrayList<metricUnitType> metricArray = this.getMetricMeasurementUnitArray();
			metricUnitType oldType = metricArray.get(0);
			
			value = RenraRenApplication.convertValue(value, oldType, newType);
		}
		
		if (isLowTrigger)
			lowTrigger = value;
		else
			highTrigger = value;
	}
	
	/**
	 * Formats the chosen threshold with as many decimals as slot 0's measurement kind reports,
	 * converts it from English to metric under the metric preference, and appends the slot 0 unit
	 * string.
	 */
	public String getTriggerDisplayString(Context context, boolean isLowTrigger)
	{
		boolean isMetric = (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC);

		double value = highTrigger;
		
		if (isLowTrigger)
			value = lowTrigger;
		
		measurementType type = this.getMeasurementTypeArray().get(0);
		int precision = type.getSignificantDigits();
		// A digit count of 2 builds "0.00" and 0 leaves "0", so a stored 12.3 prints as "12.30" or
		// "12".
		String formatString = "0";
    	if (precision > 0)
    		formatString = "0.";
    	for (int i = 0; i < type.getSignificantDigits(); i++)
    	{
    		formatString = formatString + "0";
    	}

    	DecimalFormat formatter = new DecimalFormat(formatString);

		// The formatter is built before conversion, so the decimal count depends on the
		// measurement kind, not on which system is shown.
		if (isMetric)
		{
			ArrayList<englishUnitType> englishTypeArray = this.getMeasurementUnitArray();
			ArrayList<metricUnitType> metricTypeArray = this.getMetricMeasurementUnitArray();
			
			value = RenraRenApplication.convertValue(value, englishTypeArray.get(0), metricTypeArray.get(0));
		}
		
		String unitString = this.getMeasurementUnitString(context, 0);
		
		return formatter.format(value) + unitString;
	}
	
	/**
	 * Three decimals with locale grouping, so a specific gravity of 1.2 prints as "1.200".
	 */
	public String getSpecificGravity()
	{
		DecimalFormat formatter;
		
		formatter = new DecimalFormat("#,##0.000");
		
		return formatter.format(tank.specificGravity);
	}
	
	/**
	 * Formats a dictionary entry with three decimals; a missing key or null value gives an empty
	 * string. The value is parsed from its toString(), so a stored 1234.5 gives "1,234.500", and
	 * non-numeric text makes Double.valueOf throw NumberFormatException.
	 */
	public String getValueFormat(String propertyName)
	{
		String formatString = "#,##0.000";
		DecimalFormat formatter = new DecimalFormat(formatString);
		String s = "";

		if(this.optionalValuesDictionary.get(propertyName) != null) {
			Object value = this.optionalValuesDictionary.get(propertyName);
			double dValue = Double.valueOf(value.toString());
			s = formatter.format(dValue);
		}
		return s;
	}
		
	/**
	 * Per-type default: 0.5 for ANALOG_TRANSDUCER_100, _200, _250, ANALOG_PRESSURE_SWITCH and
	 * ANALOG_TRANSDUCER, 0.525 for ANALOG_IRROMETER_200, -1 for ANALOG_RAW_DATA, and 0 for every
	 * type that breaks out or has no case.
	 */
	public double getDefaultZpsiValue()
	{
		switch (this.type)
		{
		case ANALOG_NONE:
			break;
		case ANALOG_TRANSDUCER_100:
			return 0.5;
		case ANALOG_TRANSDUCER_200:
			return 0.5;
		case ANALOG_TRANSDUCER_250:
			return 0.5;
		case ANALOG_GEMS_TEMP:
			break;
		case ANALOG_RHT_HUMIDITY:
			break;
		case ANALOG_DAVIS_WIND_DIRECTION:
			break;
		case ANALOG_THERMISTOR:
			break;
		case ANALOG_WATERMARK_200SS:
			break;
		case ANALOG_PRESSURE_SWITCH:
			return 0.5;
		case ANALOG_IRROMETER_200:
			return 0.525;
		case ANALOG_TANK_MONITOR:
			break;
		case ANALOG_DECAGON_10HS:
			break;
		case ANALOG_WATERMARK_200SSVA:
			break;
		case ANALOG_A2X200:
			break;
		case ANALOG_ROCHESTER_R3D:
			break;
		case ANALOG_DECAGON_LEAF_WETNESS:
			break;
		case ANALOG_SOLAR_RADIATION:
			break;
		case ANALOG_SPECTRUM_SM100:
			break;
		case ANALOG_TRANSDUCER_30:
			break;
		case ANALOG_VOLTAGE_INPUT:
			break;
		case ANALOG_DECAGON_GS1:
			break;
		case ANALOG_CT_AMPS:
			break;

		case ANALOG_UV_SENSOR:
			break;
		case ANALOG_BAROMETRIC_PRESSURE:
			break;
			
		case ANALOG_TRANSDUCER:
			return 0.5;
		case ANALOG_TRANSDUCER_OTHER:
			break;

		case ANALOG_RAW_DATA:
			return -1;
		case ANALOG_TRANSDUCER_VALLEY:
			break;

		}
		
		return 0;
	}
	
	/**
	 * 2.25 for ANALOG_TRANSDUCER_200, 5.5 for ANALOG_PRESSURE_SWITCH, 4.5 for ANALOG_TRANSDUCER,
	 * -1 for ANALOG_RAW_DATA, and 0 for all others, including ANALOG_TRANSDUCER_100 and
	 * ANALOG_TRANSDUCER_250.
	 */
	public double getDefaultHunpsiValue()
	{
		switch (this.type)
		{
		case ANALOG_NONE:
			break;
		case ANALOG_TRANSDUCER_100:
			break;
		case ANALOG_TRANSDUCER_200:
			return 2.25;
		case ANALOG_TRANSDUCER_250:
			break;
		case ANALOG_GEMS_TEMP:
			break;
		case ANALOG_RHT_HUMIDITY:
			break;
		case ANALOG_DAVIS_WIND_DIRECTION:
			break;
		case ANALOG_THERMISTOR:
			break;
		case ANALOG_WATERMARK_200SS:
			break;
		case ANALOG_PRESSURE_SWITCH:
			return 5.5;
		case ANALOG_IRROMETER_200:
			break;
		case ANALOG_TANK_MONITOR:
			break;
		case ANALOG_DECAGON_10HS:
			break;
		case ANALOG_WATERMARK_200SSVA:
			break;
		case ANALOG_A2X200:
			break;
		case ANALOG_ROCHESTER_R3D:
			break;
		case ANALOG_DECAGON_LEAF_WETNESS:
			break;
		case ANALOG_SOLAR_RADIATION:
			break;
		case ANALOG_SPECTRUM_SM100:
			break;
		case ANALOG_TRANSDUCER_30:
			break;
		case ANALOG_VOLTAGE_INPUT:
			break;
		case ANALOG_DECAGON_GS1:
			break;
		case ANALOG_CT_AMPS:
			break;

		case ANALOG_UV_SENSOR:
			break;
		case ANALOG_BAROMETRIC_PRESSURE:
			break;
			
		case ANALOG_TRANSDUCER:
			return 4.5;
		case ANALOG_TRANSDUCER_OTHER:
			break;

		case ANALOG_RAW_DATA:
			return -1;
		case ANALOG_TRANSDUCER_VALLEY:
			break;

		}
		
		return 0;
	}

	/**
	 * Narrower than isPressureSensor: ANALOG_TRANSDUCER_30, ANALOG_TRANSDUCER and
	 * ANALOG_SURE_FIRE_400_PSI count as pressure sensors there but return false here.
	 */
	public boolean hasEditableVoltages()
	{
		switch (this.type)
		{
		case ANALOG_PRESSURE_SWITCH:
		case ANALOG_IRROMETER_200:
		case ANALOG_TRANSDUCER_100:
		case ANALOG_TRANSDUCER_200:
		case ANALOG_TRANSDUCER_250:
		case ANALOG_TRANSDUCER_OTHER:
		case ANALOG_TRANSDUCER_VALLEY:
			return true;

		default:
			return false;
		}
	}
	
	public boolean isPressureSensor()
	{
		// Switching on a null enum throws NullPointerException, so a null type is answered false
		// first.
		if (type == null)
			return false;
		
		switch (type)
		{
		case ANALOG_PRESSURE_SWITCH:
		case ANALOG_IRROMETER_200:
		case ANALOG_TRANSDUCER_100:
		case ANALOG_TRANSDUCER_200:
		case ANALOG_TRANSDUCER_250:
		case ANALOG_TRANSDUCER_30:
		case ANALOG_TRANSDUCER:
		case ANALOG_TRANSDUCER_OTHER:
		case ANALOG_TRANSDUCER_VALLEY:
		case ANALOG_SURE_FIRE_400_PSI:
			
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * Decides per slot whether a plain number is shown or getNonNumericValueString supplies text;
	 * an index past currentValues counts as numeric and an unavailable reading as text, both
	 * before the type is checked.
	 */
	@Override
	public boolean showsNumericValue(int index)
	{
		
		if (index >= this.currentValues.length)
			return true;
		

		// Such slots then show "N/A" from getNonNumericValueString whatever the type.
		if (this.currentValues[index] == Sensor.UNAVAILABLE_CONSTANT)
			return false;
		
		// Cases are analogSensorType ordinals.
		switch (type.ordinal())
		{
			// These two ordinals are always text: a compass abbreviation or ON/OFF from
			// getNonNumericValueString.
			case 6:
			case 9:
				return false;

			// Only the tank height slot is text here, since the formatter renders it as feet and
			// inches or a metric length.
			case 11:
			case 15:
				return getMeasurementTypeArray().get(index) != measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT;

			// Only slot 0 is text; it is formatted with two decimals and a suffix.
			case 27:
				return index > 0;

			// Slot 1 is text: a reading with one decimal plus a suffix from optionalValues.
			case 25:
			case 26:
				return index != 1;

			// Tank height and slot 1 both go to the text formatter; other slots stay numeric.
			case 28:
				if (getMeasurementTypeArray().get(index) == measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT)
					return false;
				return index != 1;

			default:
				return true;
		}		
	}

	/**
	 * Builds the text for slots showsNumericValue marks as non-numeric, switching on the same
	 * ordinals; an index past currentValues gives "" and an unavailable reading gives "N/A".
	 */
	@Override
	public String getNonNumericValueString(int index) {
		String value = "";

		if (index >= this.currentValues.length)
			return "";

		if (this.currentValues[index] == Sensor.UNAVAILABLE_CONSTANT)
			return "N/A";

		// Cases are analogSensorType ordinals.
		int typeIndex = type.ordinal();
		switch (typeIndex) {
			// Ordinals without a case give the empty string.
			default:
				return value;

			// Splits the circle into sixteen 22.5-degree sectors centred on the compass points,
			// always reading slot 0: 200 lies in [191.25, 213.75) and gives the south-southwest
			// abbreviation, and 350 passes the last bound and wraps back to north.
			case 6: {
				// Show in letters.
				double dValue = currentValues[0];

				if (dValue < 11.25)
					return mContext.getString(R.string.north_abbreviation);
				else if (dValue < 33.75)
					return mContext.getString(R.string.north_northeast_abbreviation);
				else if (dValue < 56.25)
					return mContext.getString(R.string.northeast_abbreviation);
				else if (dValue < 78.75)
					return mContext.getString(R.string.east_northeast_abbreviation);
				else if (dValue < 101.25)
					return mContext.getString(R.string.east_abbreviation);
				else if (dValue < 123.75)
					return mContext.getString(R.string.east_southeast_abbreviation);
				else if (dValue < 146.25)
					return mContext.getString(R.string.southeast_abbreviation);
				else if (dValue < 168.75)
					return mContext.getString(R.string.south_southeast_abbreviation);
				else if (dValue < 191.25)
					return mContext.getString(R.string.south_abbreviation);
				else if (dValue < 213.75)
					return mContext.getString(R.string.south_southwest_abbreviation);
				else if (dValue < 236.25)
					return mContext.getString(R.string.southwest_abbreviation);
				else if (dValue < 258.75)
					return mContext.getString(R.string.west_southwest_abbreviation);
				else if (dValue < 281.25)
					return mContext.getString(R.string.west_abbreviation);
				else if (dValue < 303.75)
					return mContext.getString(R.string.west_northwest_abbreviation);
				else if (dValue < 326.25)
					return mContext.getString(R.string.northwest_abbreviation);
				else if (dValue < 348.75)
					return mContext.getString(R.string.north_northwest_abbreviation);
				return mContext.getString(R.string.north_abbreviation);
			}
			// Slot 0 above 100 reads ON except at exactly 32678; everything else, including 100
			// itself, reads OFF, both upper-cased.
			case 9:
				double val = this.currentValues[0];
				if (val > 100 && val != 32678)
					return mContext.getResources().getString(R.string.on).toUpperCase();
				else
					return mContext.getResources().getString(R.string.off).toUpperCase();

			case 11:
			case 15:
			case 28: {
				measurementType type = this.getMeasurementTypeArray().get(index);

				if (type == measurementType.MEASUREMENT_TANK_LIQUID_HEIGHT) {
					String feetFormat;
					String inchesFormat;

					// Under the metric preference the height is converted from the slot's English
					// unit to its metric unit and shown with the measurement kind's decimals plus
					// the unit name, so two digits give the pattern "0.00".
					if (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
						feetFormat = "0";

						if (type.getSignificantDigits() > 0) {
							feetFormat = "0.";
							for (int i = 0; i < type.getSignificantDigits(); i++) {
								feetFormat = feetFormat + "0";
							}
						}

						DecimalFormat f = new DecimalFormat(feetFormat);

						englishUnitType englishType = this.getMeasurementUnitArray().get(index);
						RenraRenApplication.metricUnitType metricType = this.getMetricMeasurementUnitArray().get(index);

						double total = RenraRenApplication.convertValue(this.currentValues[index], englishType, metricType);

						feetFormat = f.format(total) + metricType.toString(mContext);

						return feetFormat;
					}

					// English heights split into feet and inches: 5.25 gives whole 5 and fraction
					// 0.25 × 12 = 3, shown as 5, the feet unit, a space, then "3.0" and the inch
					// unit; -1.25 floors to -2 with 0.75 × 12 = 9 inches.
					inchesFormat = "#,##0.0";

					double whole = Math.floor(this.currentValues[index]);
					double frac = this.currentValues[index];
					frac -= whole;
					frac *= 12;

					feetFormat = String.valueOf((int) whole) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext) + " ";

					DecimalFormat f = new DecimalFormat(inchesFormat);
					inchesFormat = f.format(frac) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);

					return feetFormat + inchesFormat;
				}

				// For ordinal 28, slot 1 shows its reading with one decimal followed by the String
				// suffix in optionalValues[0]; a non-String there leaves the suffix empty.
				if (typeIndex == 28 && index == 1) {
					double total = this.currentValues[1];

					String suffix = "";
					if (this.optionalValues != null && this.optionalValues.length > 0) {
						try {
							suffix = (String) this.optionalValues[0];
						} catch (ClassCastException e) {
						}
					}

					DecimalFormat f = new DecimalFormat("#,##0.0");
					return f.format(total) + " " + suffix;
				}
				return value;
			}
			case 25:
			case 26:
				// An ANALOG_420_MA in tank mode has the Integer flag in optionalValues[0], so its
				// suffix comes from optionalValues[3] and slot 1 shows currentValues[2]; otherwise
				// slot 1 shows currentValues[1] with the slot 0 suffix, e.g. 12.3 and "psi" give
				// "12.3 psi".
				if (this.type == analogSensorType.ANALOG_420_MA && isTankMonitor() && index == 1) {
					double total = this.currentValues[2];

					String suffix = "";
					if (this.optionalValues != null && this.optionalValues.length > 3) {
						try {
							suffix = (String) this.optionalValues[3];
						} catch (ClassCastException e) {
						}
					}

					DecimalFormat f = new DecimalFormat("#,##0.0");
					return f.format(total) + " " + suffix;

				} else if (index == 1) {
					double total = this.currentValues[1];

					String suffix = "";
					if (this.optionalValues != null && this.optionalValues.length > 0) {
						try {
							suffix = (String) this.optionalValues[0];
						} catch (ClassCastException e) {
						}
					}

					DecimalFormat f = new DecimalFormat("#,##0.0");
					return f.format(total) + " " + suffix;
				}
				// Other slots of these types give an empty string.
				return "";

			// Slot 0 uses two decimals, so 3.5 with suffix "in" gives "3.50 in"; other slots give
			// an empty string.
			case 27:
				if (index == 0) {
					double total = this.currentValues[0];

					String suffix = "";
					if (this.optionalValues != null && this.optionalValues.length > 0) {
						try {
							suffix = (String) this.optionalValues[0];
						} catch (ClassCastException e) {
						}
					}
					DecimalFormat f = new DecimalFormat("#,##0.00");
					return f.format(total) + " " + suffix;
				} else {
					return "";
				}
		}
	}

	/**
	 * Narrower than isTankMonitor: only the two types whose lists carry the four tank slots
	 * including total capacity.
	 */
	public boolean isTankSensor()
	{
		return this.type == analogSensorType.ANALOG_TANK_MONITOR || this.type == analogSensorType.ANALOG_420_MA_TANK;
	}
	
	/**
	 * Like setTriggerValue, but the caller says whether value is metric instead of the stored
	 * preference deciding; metric input is converted from the slot 0 metric unit to the slot 0
	 * English unit before storing.
	 */
	public void setLowTrigger(double value, boolean isMetric)
	{
		double newValue = value;
		
		if (isMetric)
		{
			ArrayList<englishUnitType> typeArray = this.getMeasurementUnitArray();
			ArrayList<metricUnitType> metricArray = this.getMetricMeasurementUnitArray();
			
			englishUnitType newType = typeArray.get(0);
			metricUnitType oldType = metricArray.get(0);
			
			newValue = RenraRenApplication.convertValue(value, oldType, newType);
		}
		
		lowTrigger = newValue;
	}

	/**
	 * Same conversion as setLowTrigger, writing highTrigger instead.
	 */
	public void setHighTrigger(double value, boolean isMetric)
	{
		double newValue = value;
		
		if (isMetric)
		{
			ArrayList<englishUnitType> typeArray = this.getMeasurementUnitArray();
			ArrayList<metricUnitType> metricArray = this.getMetricMeasurementUnitArray();
			
			englishUnitType newType = typeArray.get(0);
			metricUnitType oldType = metricArray.get(0);
			
			newValue = RenraRenApplication.convertValue(value, oldType, newType);
		}
		
		highTrigger = newValue;
	}
	
	/**
	 * Title of slot 0's unit in the preferred system, the same unit getTriggerDisplayString
	 * converts into.
	 */
	public String getTriggerDisplayUnits()
	{
		boolean isMetric = (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
		if (isMetric)
		{
			ArrayList<metricUnitType> unitTypeArray = this.getMetricMeasurementUnitArray();
			return unitTypeArray.get(0).toTitle(mContext);
		}
		else
		{
			ArrayList<englishUnitType> unitTypeArray = this.getMeasurementUnitArray();
			return unitTypeArray.get(0).toTitle(mContext);
		}
	}
	
	/**
	 * True for the three fixed tank types, and for ANALOG_420_MA only when optionalValues[0] is
	 * the Integer 1; the constructor's Integer 0, a String, or any other object there leaves it
	 * false.
	 */
	public boolean isTankMonitor()
	{
		boolean isTank = type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D || type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK;
		
		if (type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
		{
			if (this.optionalValues != null && this.optionalValues.length > 0) {
				Object o = this.optionalValues[0];
				if (o instanceof Integer) {
					int option = (int) o;
					if (option == 1)
						isTank = true;
				}
			}
		}
		
		return isTank;
	}
	
	/**
	 * Splits a decimal string into whole and fractional parts through BigDecimal so the fraction
	 * comes from the exact decimal digits: "12.3" gives {12.0, 0.3} and "-3.75" gives {-3.0,
	 * -0.75}, since intValue truncates toward zero; an unparsable string throws
	 * NumberFormatException.
	 */
	public double[] divideIntegerAndDecimalParts(String strValue)
	{	
		BigDecimal bigDecimal = new BigDecimal(strValue);
        
        int intValue = bigDecimal.intValue();
        BigDecimal integerPart = new BigDecimal(intValue);
        
        BigDecimal decimalPart = bigDecimal.subtract(integerPart);
        
		return new double[] {intValue, Double.valueOf(decimalPart.toPlainString())};
	}
	

	/**
	 * Null or empty input gives 0.0; anything else goes to Double.valueOf, so blank or non-numeric
	 * text throws NumberFormatException.
	 */
	public double parseDouble(String strVal) {
		if(strVal!=null && !strVal.isEmpty())
			return Double.valueOf(strVal);
		else
			return 0.0;
	}

	/**
	 * Stores a PK ultrasonic option value such as physical range min or inverted zero line.
	 *
	 * @param key
	 * @param value
	 */
	public void setPkUltrasonicOptionValue(String key, double value)
	{
		// Under the metric preference the value is converted from the slot 0 metric unit to the
		// slot 0 English unit, so entries written here are English values that
		// getPkUltrasonicValueDisplayString converts back.
		boolean isMetric = (preferredMeasurementType == measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
		double newValue = value;
		if (isMetric){
			englishUnitType oldType = this.getMeasurementUnitArray().get(0);
			metricUnitType newType = this.getMetricMeasurementUnitArray().get(0);
			newValue = RenraRenApplication.convertValue(value, newType, oldType);
		}
		
		// Either branch leaves key mapped to newValue boxed as a Double.
		if (this.optionalValuesDictionary.containsKey(key)) {
			this.optionalValuesDictionary.replace(key, newValue);
		}else{
			this.optionalValuesDictionary.put(key, newValue);
		}
	}
	
	/**
	 * Format of PK Ultrasonic depend on Unit
	 *
	 * @param key
	 *
	 * @return
	 */
	public String getPkUltrasonicValueDisplayString(String key) {
		boolean isMetric = (preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC);
		// A key with no entry makes toString() throw NullPointerException, so the key must have
		// been stored first.
		double value = Double.valueOf(optionalValuesDictionary.get(key).toString());
		ArrayList<measurementType> measurementTypeArray = this.getMeasurementTypeArray();
		RenraRenApplication.measurementType type = measurementTypeArray.get(0);
		String formatString;
		// The two keys matched against string resources take their decimal count from measurement
		// slot 1; any other key uses slot 0.
		if (key.equals(mContext.getString(R.string.kPhysicalRangeMin)) || key.equals(mContext.getString(R.string.kInvertedZeroLine))) {
			type = measurementTypeArray.get(1);
		}

		// Define the precision of digit
		int precision = type.getSignificantDigits();
		formatString = "0";
		if (precision > 0) {
			formatString = "0.";
		}

		for (int i = 0; i < type.getSignificantDigits(); i++) {
			formatString = formatString + "0";
		}

		DecimalFormat formatter = new DecimalFormat(formatString);

		// Convert before display

		englishUnitType englishType = this.getMeasurementUnitArray().get(0);
		metricUnitType metricType = this.getMetricMeasurementUnitArray().get(0);

		// Conversion and the appended unit string use slot 0, whichever slot set the decimal
		// count.
		if (isMetric) {
			value = RenraRenApplication.convertValue(value, englishType, metricType);

		}

		formatString = getMeasurementUnitString(mContext,0);
		return formatter.format(value) + formatString;
	}
	
    /**
     * Converts only gallons to tons, as gallons × 8.34 × specific gravity / 2000, so 1000 gallons
     * at specific gravity 1.0 gives 8340 / 2000 = 4.17; every other unit pair returns the input
     * unchanged.
     */
    public double convertValue(double fromValue, englishUnitType fromUnit, englishUnitType toUnit)
    {
    	switch (fromUnit)
    	{
    	case ENGLISH_UNIT_GALLON:
    		if (toUnit == englishUnitType.ENGLISH_UNIT_TONS)
    		{
    			fromValue = (fromValue * 8.34 * this.tank.specificGravity) / 2000.0;
    		}
    		break;

    	default:
    		break;
	}
    	
    	return fromValue;
    }
	
	/**
	 * The two Watermark types, the same pair that share the centibar unit and the gradient image.
	 */
	public boolean isWaterMarkWireSensor()
	{
		return type == RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS || type == RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SSVA;
	}
	
	/**
	 * Tons only when the preference is English and tank.tankUOMEnglishUnit_2 is TONS; gallons
	 * otherwise, including whenever the preference is metric.
	 */
	private englishUnitType getTankTrackEnglishUnitType()
	{
		if (preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH && tank.tankUOMEnglishUnit_2 == RenraRenApplication.tankUOMEnglishUnit.TONS)
			return RenraRenApplication.englishUnitType.ENGLISH_UNIT_TONS;
		else
			return RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON;
	}
	
	/**
	 * Liters only under the metric preference with tank.tankUOMMetricUnit_2 set to LITRE;
	 * otherwise cubic meters, so under the English preference the metric lists always report cubic
	 * meters.
	 */
	private metricUnitType getTankTrackMetricUnitType()
	{
		if (preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC && tank.tankUOMMetricUnit_2 == RenraRenApplication.tankUOMMetricUnit.LITRE)
			return RenraRenApplication.metricUnitType.METRIC_UNIT_LITER;
		else
			return RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER;
	}
}
