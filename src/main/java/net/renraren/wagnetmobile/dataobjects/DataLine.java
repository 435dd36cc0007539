/*
 * Holds one chart series: its title, a line type, parallel-free arrays of ids and values, and
 * display settings such as color, axis and style. Type-based predicates tell the chart code
 * whether the series is plotted alone, selectable, convertible or bar data. For lines of the
 * generic type, keyword matches on the title pick the measurement kind and its English and metric
 * units. A pressure-switch pass rewrites the values in place, and clone produces an independent
 * copy of both arrays.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Locale;

public class DataLine implements Cloneable{
	
	public String title;
	public String sen;
	public int gid;
	public RenraRenApplication.dataLineType type;
	public int[] xids;
	public Object[] values;
	public int color;
	/**
	 * Starts at -1 so a new line has no axis until one is assigned; clone carries the assigned
	 * value across.
	 */
	public int axisId = -1;
	public boolean isPkSensorSelected;
	public boolean isDefaultSelected;
	public RenraRenApplication.dataLineStyleType style = RenraRenApplication.dataLineStyleType.DATALINE_STYLE_LINE;
	public int imageResource;
	
	/**
	 * Types not listed here fall through to false, so a newly added type is shared with other
	 * lines by default.
	 */
	public boolean needsPlottedAlone(){		
		switch(type){
		
			case DATALINE_SIGNAL:
			case DATALINE_BATTERY:
			case DATALINE_SUM:
			case DATALINE_AVERAGE:
			case DATALINE_PREV_DAY_ET:
			case DATA_LINE_ANALOG_SENSOR1:
			case DATA_LINE_ANALOG_SENSOR2:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Inverse default to needsPlottedAlone: any type not listed here is selectable.
	 */
	public boolean isSelectable(){
		switch(type){
			case DATALINE_TIME:
			case DATALINE_STRESS:
			case DATALINE_BAR_TIME:
			case DATALINE_FULL:
			case DATALINE_REFILL:
				return false;
				
			default:
				return true;
		}
	}

	/**
	 * Matching on ordinals ties the result to the declaration order of the line-type enum, so
	 * inserting or reordering constants before or within that range silently changes which types
	 * convert.
	 */
	public boolean canConvertValues() {
		//- line types at ordinals 11 through 16 hold convertible values
		switch(type.ordinal()){
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				return true;
			default:
				return false;
		}
	}
		
	/**
	 * Only previous-day ET lines are drawn as bars; that type also gets its own measurement kind
	 * and unit in the methods below.
	 */
	public boolean containsBarGraphData(){		
		switch(type){
		
			case DATALINE_PREV_DAY_ET:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Only generic lines are classified by title; every other type except previous-day ET yields
	 * no measurement.
	 */
	public RenraRenApplication.measurementType getMeasurementType() {		
		if (this.type == RenraRenApplication.dataLineType.DATALINE_OTHER){
			// Keywords are tested in a fixed order and the first hit wins, so a title like "Temp
			// Pressure" lowercases to "temp pressure" and returns pressure, not temperature.
			// Lowercasing with Locale.US keeps matching stable under locales with special case
			// rules. A null title falls through to none.
			if (this.title != null && this.title.toLowerCase(Locale.US).contains("pres"))
				return RenraRenApplication.measurementType.MEASUREMENT_PRESSURE; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("angle"))
				return RenraRenApplication.measurementType.MEASUREMENT_ANGLE; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("temp"))
				return RenraRenApplication.measurementType.MEASUREMENT_TEMPERATURE;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("hum"))
				return RenraRenApplication.measurementType.MEASUREMENT_RELATIVE_HUMIDITY;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("flow"))
				return RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("rain"))
				return RenraRenApplication.measurementType.MEASUREMENT_CURRENT_RAIN;
			else
				return RenraRenApplication.measurementType.MEASUREMENT_NONE;
		}
		else if (this.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET)
			return RenraRenApplication.measurementType.MEASUREMENT_DAY_ET;
		else
			return RenraRenApplication.measurementType.MEASUREMENT_NONE;
	}
	
	/**
	 * Uses the same keyword order as getMeasurementType so a title maps to a matching kind and
	 * unit; changing one chain means changing all three.
	 */
	public RenraRenApplication.englishUnitType getMeasurementUnitType(){
		if (this.type == RenraRenApplication.dataLineType.DATALINE_OTHER){
			if (this.title != null && this.title.toLowerCase(Locale.US).contains("pres"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("angle"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_DEGREE; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("temp"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("hum"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("flow"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("rain"))
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
			else
				return RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
		}
		else if (this.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET)
			return RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH;
		else
			return RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
	}
	
	/**
	 * Metric counterpart of getMeasurementUnitType, with the same branch order and the same
	 * null-title fallback.
	 */
	public RenraRenApplication.metricUnitType getMetricMeasurementUnitType(){
		if (this.type == RenraRenApplication.dataLineType.DATALINE_OTHER){
			if (this.title != null && this.title.toLowerCase(Locale.US).contains("pres"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_BAR; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("angle"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_DEGREE; 
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("temp"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("hum"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("flow"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR;
			else if (this.title != null && this.title.toLowerCase(Locale.US).contains("rain"))
				return RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
			else
				return RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
		}
		else if (this.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET)
			return RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER;
		else
			return RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
	}
	
	/**
	 * Rewrites values in place, so every element must be a Double when this is called or the cast
	 * throws.
	 */
	public void modifyDataForPressureSwitch() {

		// Example: a reading of 150.0 becomes 10, while 42.0 and 32678.0 both become 0.
		for (int i = 0; i < this.values.length; i++) {
			/** Readings above 100, other than 32678, become 10; 
			 * everything else becomes 0. */
			
			if (((Double)this.values[i] > 100)  && (((Double)this.values[i]).doubleValue() != 32678))
				this.values[i] = 10;
			else
				this.values[i] = 0;
			
		}
	}
	
	@Override
	public DataLine clone() {
		 
		// Built field by field rather than through super.clone, so any field added to the class
		// must also be copied here or the clone keeps its default.
		DataLine dl = new DataLine();
		
		dl.title = this.title;
		dl.gid = this.gid;
		dl.sen = this.sen;
		dl.color = this.color;
		
		dl.isDefaultSelected = this.isDefaultSelected;
		dl.isPkSensorSelected = this.isPkSensorSelected;
		
		//- clone xids
		dl.xids = new int[this.xids.length];
		// Both xids and values must be non-null, since their lengths are read directly.
		for(int i=0; i<dl.xids.length; i++)
			dl.xids[i] = this.xids[i];
		
		
		//- clone values
		dl.values = new Object[this.values.length];
		// The new array holds the same element references, so the clone's array can be rewritten
		// without touching this line's array.
		for(int i=0; i<dl.values.length; i++)    
			dl.values[i] = this.values[i];
		
		
		dl.type = this.type;
		dl.axisId = this.axisId;
		dl.style = this.style;
		dl.imageResource = this.imageResource;
		
		return dl;
	}

}
