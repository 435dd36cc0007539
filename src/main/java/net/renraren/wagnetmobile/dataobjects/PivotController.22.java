package net.renraren.wagnetmobile.dataobjects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;

/**
 * Values are stored in English units (feet, GPM, inches, gallons). The getters and setters convert
 * to and from metric when metric display is on.
 */
public abstract class PivotController extends Unit {
public int activeSpeedTable;
public double pivotLength;
public int fullHr;
public int fullMin;
public double ipm;
public double flowRate;
public double endgunFlowRate;
public double acreInches;
public double pivotSpeed = -1;
public double pivotAngle = -1;
public double startAngle;
public double endgunLength;
public double min_angle;
public double max_angle;
public double minRate;
public double maxRate;

public int yearlyAllotmentUsed;
public int yearlyAllotment;
public double yearlyAllotmentInches;
public double yearlyAllotmentUsedInches;
public double currDistance;
public double travelDistance;
public double stopAtAngle;
public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
public double OTPosition;
public double roadAngle;
public boolean hasVRIis, hasVRIisGrid;
public double pressureMV;
public double linearLength;

// Flat rate speed conversions
public double getRateForSpeed(double speed) {
	// The speed is a percent clamped to 0..100. Zero returns before any division by the fraction.
	double fraction = Math.min(100, Math.max(0, speed)) / 100.0;
	if (fraction == 0) return 0;
	// Min and max rates are recalculated only while either is non-positive.
	if (minRate <= 0 || maxRate <= 0)
		calculateMinandMaxRates();
	return getRateForSpeedForPivot(fraction);
}
public double getSpeedForRate(double rate) {
	if (rate == 0) return 0;
	// Unlike getRateForSpeed, this recalculates the limits only for Field Commander or PivotPoint
	// panels.
	if ((isFieldCommander() || isPivotPoint()) && (minRate <= 0 || maxRate <= 0))
		calculateMinandMaxRates();
	// The rate is clamped to [minRate, maxRate] before conversion.
	double speed = getSpeedForRateForPivot(Math.min(maxRate, Math.max(minRate, rate)));
	// Field Commander speeds step in halves
	return isFieldCommander() ? Math.round(speed * 2) / 2.0 : speed;
}
public double getBaseChangeForRate(SpeedTable table, double rate) {
	if (rate != 0 && table.hasBaseRate && table.currentBaseRate != 0) {
		if ((isFieldCommander() || isPivotPoint()) && (minRate <= 0 || maxRate <= 0))
			calculateMinandMaxRates();
		// Clamping happens only once both limits are positive; otherwise the raw rate is used.
		if (minRate > 0 && maxRate > 0)
			rate = Math.min(maxRate, Math.max(minRate, rate));
		// This gives the rate as a percent of the current base rate, so a rate of 0.5 with a base
		// of 1.0 gives 50.
		return rate / table.currentBaseRate * 100.0;
	}
	return 0;
}

public double getRateForSpeedForPivot(double speed) {
	// This is the full run time in minutes, so 20 h 30 min gives 1230.
	return calculateRateForSpeed(fullHr * 60.0 + fullMin, speed);
}
public double calculateRateForSpeed(double fullTimeInMinutes, double speed) {
	double wateredArea = getWateredArea();
	// total flow over the full run time, spread over the watered area
	double totalFlow = endgunFlowRate > 0 ? flowRate + endgunFlowRate : flowRate;
	// The speed passed here is a fraction from 0 to 1, not a percent, so the rate is inversely
	// proportional to it. Endgun flow is added only when positive.
	return totalFlow * fullTimeInMinutes / (wateredArea * 27120.0 * speed);
}
public double getSpeedForRateForPivot(double rate) {
	return calculateSpeedForRate(fullHr * 60.0 + fullMin, rate);
}
public double calculateSpeedForRate(double fullTimeInMinutes, double rate) {
	double wateredArea = getWateredArea();
	double totalFlow = endgunFlowRate > 0 ? flowRate + endgunFlowRate : flowRate;
	// This is the inverse of calculateRateForSpeed, scaled by 100 to give a percent. If R is the
	// rate at speed 0.5, then calculateSpeedForRate(R) returns 50.
	return totalFlow * fullTimeInMinutes / (wateredArea * 27120.0 * rate) * 100.0;
}

// Get actual hours for pivot based on speed or speed based on hours
public double getHoursForSpeed(double speed) {
	double fraction = Math.min(100, Math.max(0, speed)) / 100.0;
	if (fraction == 0) return 0;
	// A full time of 20 h 30 min gives 20.5.
	double hours = fullHr + fullMin / 60.0;
	// round the full run time to one decimal place
	try {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		// This gives one decimal with a ',' separator, and the replace turns it into '.' for
		// parseDouble, so 20.46 becomes "20,5" and then 20.5. If parsing throws, hours keeps its
		// unrounded value.
		hours = Double.parseDouble(new DecimalFormat("#,##0.0", symbols).format(hours).replace(',', '.'));
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	if (lateral == RenraRenApplication.lateralType.CIRCLE) {
		// only part of the circle is travelled
		double arc = ((int) max_angle - (int) min_angle + 360) % 360;
		if (arc > 0 && arc < 359)
			hours *= arc / 360.0;
	}
	// Hours grow as speed drops, so 50% doubles the scaled full run time.
	return hours / fraction;
}
public double getSpeedForHours(double inchTime) {
	if (inchTime == 0) return 0;
	// This inverts the full run time with no arc scaling or rounding. A full time of 20 h and an
	// inchTime of 40 h gives 50%. The result is clamped to 0..100.
	double speed = Math.min(100, Math.max(0, (fullHr + fullMin / 60.0) / inchTime * 100.0));
	// Field Commander speeds round to halves, so 47.3 gives 47.5.
	return isFieldCommander() ? Math.round(speed * 2) / 2.0 : speed;
}

public boolean hasPressureSensor() {
	boolean hasSensor = false;
	for (AnalogSensor sensor : analogSensors) {
		// Null entries are skipped.
		if (sensor != null && sensor.isPressureSensor())
			hasSensor = true;
	}
	return hasSensor;
}

@Override
public ArrayList<HashMap<String, String>> getVRIModuleDisplayData() {
	ArrayList<HashMap<String, String>> vriData = new ArrayList<HashMap<String, String>>();
	// Drawable ids are stored as strings because every row map is String to String.
	String mod_vri = String.valueOf(R.drawable.mod_vri);
	String vri_panel_name = String.valueOf(R.drawable.vri_panel_name);
	String vri_table_name = String.valueOf(R.drawable.vri_table_name);
	
	// The legacy VRI flag takes precedence over the grid flag.
	if (hasVRIis) {
		String vriName = context.getString(R.string.vri_legacy_title);
		HashMap<String, String> fixed = new HashMap<String, String>();
		fixed.put("image", mod_vri);
		fixed.put("text", vriName);
		vriData.add(fixed);
		
		if (!isFlatRateSelected()) {
			SpeedTable table = getCurrentSpeedTable();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("image", vri_table_name);
			map.put("text", table.name);
			vriData.add(map);
		}
	} else if (hasVRIisGrid) {
		String vriName = context.getString(R.string.vri_full_grid_title);
		HashMap<String, String> fixed = new HashMap<String, String>();
		fixed.put("image", mod_vri);
		fixed.put("text", vriName);
		vriData.add(fixed);
		
		if (!isFlatRateSelected()) {
			// With the grid VRI the current table is cast to ZoneVRITable.
			ZoneVRITable table = (ZoneVRITable)getCurrentSpeedTable();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("image", vri_table_name);
			map.put("text", table.name);
			vriData.add(map);
			
			if (table.panel != null && !table.panel.equals("")) {
				HashMap<String, String> panel_map = new HashMap<String, String>();
				panel_map.put("image", vri_panel_name);
				panel_map.put("text", table.panel);
				vriData.add(panel_map);
			}
		}
	}
	
	// pad the list to four rows
	if (vriData.size() < 4) {
		int remaining = 4 - vriData.size();
		for (int i = 0; i < remaining; i++)
			vriData.add(new HashMap<String, String>());
	}
	
	return vriData;
}

@Override
public ArrayList<Integer> getNavigationItems(boolean isAtAGlance) {
	ArrayList<Integer> navItems = new ArrayList<Integer>();
	
	Integer pivotGuide = Integer.valueOf(R.string.kAtAGlanceSection);
	Integer unitInfo = Integer.valueOf(R.string.kUnitInfoSection);
	Integer pivotData = Integer.valueOf(R.string.kPivotDataSection);
	Integer safetySensors = Integer.valueOf(R.string.kSensorSection);
	Integer graphs = Integer.valueOf(R.string.kGraphsSection);
	Integer currUnitConfig = Integer.valueOf(R.string.kMainConfigSection);
	Integer actionButtonSelect = Integer.valueOf(R.string.kControlsSection);
	Integer commandsSection = Integer.valueOf(R.string.kCommandSection);
	Integer speedTables = Integer.valueOf(R.string.kTablesSection);
	
	// The add order is the order of the navigation list. Tables and sensors appear only when
	// present.
	if (isAtAGlance) {
		navItems.add(pivotGuide);
		navItems.add(unitInfo);
		navItems.add(pivotData);
		navItems.add(commandsSection);
		if (usesTables())
			navItems.add(speedTables);
		if (getNumAttachedSensors() > 0)
			navItems.add(safetySensors);
		navItems.add(graphs);
		navItems.add(currUnitConfig);
		navItems.add(actionButtonSelect);
	} else {
		navItems.add(Integer.valueOf(R.string.kGroupMapSection));
		navItems.add(commandsSection);
		if (usesTables())
			navItems.add(speedTables);
		if (getNumAttachedSensors() > 0)
			navItems.add(safetySensors);
		navItems.add(graphs);
		navItems.add(currUnitConfig);
		navItems.add(actionButtonSelect);
	}
	
	return navItems;
}

public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
	ArrayList<RenraRenApplication.lateralType> display = new ArrayList<RenraRenApplication.lateralType>();
	display.add(RenraRenApplication.lateralType.CIRCLE);
	display.add(RenraRenApplication.lateralType.LATERAL_NS);
	display.add(RenraRenApplication.lateralType.LATERAL_EW);
	
	// The swing-around and universal linear types are offered only for IconLink.
	if (isIconLink()) {
		display.add(RenraRenApplication.lateralType.SWING_AROUND_LINEAR);
		display.add(RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR);
	}
	
	return display;
}
public void setTravelDistance(double distance) {
	// This is a no-op for circles, and the value is stored in feet.
	if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
	travelDistance = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(distance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : distance;
}
public void setActiveSpeedTableValue(int speedTable) {
	this.activeSpeedTable = speedTable;

	if (hasVRIisGrid) {
		// With the grid VRI, table numbers 6 to 9 map to 11 to 14, and any other number is kept as
		// is.
		if (speedTable == 6) {
			activeSpeedTable = 11;
		} else if (speedTable == 7) {
			activeSpeedTable = 12;
		} else if (speedTable == 8) {
			activeSpeedTable = 13;
		} else if (speedTable == 9) {
			activeSpeedTable = 14;
		}
	}

	// This tests the original argument, not the remapped one, so a grid unit given 6 still copies
	// the current pivotSpeed into the forward flat-rate table. Table 7 does the same only for
	// CommanderVP and IconLink.
	if (isFieldCommander() || isCommanderVP() || 	isIconLink()) {
		if (speedTable == 6) {
			getForwardFlatRateTable().speeds[0] = pivotSpeed;
		} else if (speedTable == 7 && (isCommanderVP() || isIconLink()))
			getForwardFlatRateTable().speeds[0] = pivotSpeed;
	}
}
public double getIpm() { 
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(ipm, RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE) : ipm;
}

public double getPivotAngle() { return pivotAngle; }
public double getStopAtAngle() { return stopAtAngle; }
public double getOTPosition() { return OTPosition; }

public double getStartAngle() { return startAngle; }

public double getPressure() { return RenraRenApplication.convertPressureForCurrentUnitSystem(pressure(), shouldDisplayMetricUnits()); }
public double getDeviceCardPressure(double value) { return RenraRenApplication.convertPressureForCurrentUnitSystem(value, shouldDisplayMetricUnits()); }

public double getAcreInches() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(acreInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : acreInches;
}
public void setAcreInches(double dpi) {
	this.acreInches = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(dpi, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : dpi;
}
public double getPivotLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(pivotLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : pivotLength;
}
public double getLinearLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(linearLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : linearLength;
}
public void setPivotLength(double length) {
	this.pivotLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public void setLinearLength(double length) {
	this.linearLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public double getEndgunLength() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(endgunLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : endgunLength;
}
public void setEndgunLength(double length) {
	this.endgunLength = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(length, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : length;
}
public double getGraphicalMin() { return min_angle; }
public double getGraphicalMax() {
	// A max in [359, 360) with a min of 0 is drawn as 360 so the circle closes.
	if (max_angle >= 359 && max_angle < 360 && getGraphicalMin() == 0)
		return 360;
	else
		return max_angle;
}
public double getRoadAngle() { return roadAngle; }
public double getFlowRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR) : flowRate;
}
public void setFlowRate(double flowRate) {
	this.flowRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM) : flowRate;
}
public double getEndgunFlowRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR) : endgunFlowRate;
}
public void setEndgunFlowRate(double flowRate) {
	this.endgunFlowRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM) : flowRate;
}
public int getYearlyAllotment() {
	// The result is truncated to an int after conversion.
	return (int)(shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER) : yearlyAllotment);
}
public void setYearlyAllotment(int allotment) {
	// The converted gallons are truncated to an int.
	this.yearlyAllotment = shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(allotment, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON) : allotment;
}
public int getYearlyAllotmentUsed() {
	return (int)(shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER) : yearlyAllotmentUsed);
}
public double getYearlyAllotmentInches() {
	// In metric the value is truncated to whole millimetres, while inches keep their fraction.
	return shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : yearlyAllotmentInches;
}
public double getYearlyAllotmentUsedInches() {
	return shouldDisplayMetricUnits() ? (int)RenraRenApplication.convertValue(yearlyAllotmentUsedInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : yearlyAllotmentUsedInches;
}
public double getMinRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(minRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : minRate;
}
public void setMinRate(double rate) {
	minRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : rate;
}
public double getMaxRate() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(maxRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER) : maxRate;
}
public void setMaxRate(double rate) {
	maxRate = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(rate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH) : rate;
}
public double getCurrDistance() {
	return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(currDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER)
			: currDistance;
}
public double getTravelDistance(boolean includeOffset) {
	if (shouldDisplayMetricUnits()) {
		// The offset is added after conversion, so it is 20 in metres but 50 in feet.
		return includeOffset ? RenraRenApplication.convertValue(travelDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) + 20
					: RenraRenApplication.convertValue(travelDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
	} else {
		return includeOffset ? travelDistance + 50 : travelDistance;
	}
}
public double getStopDistance() {
	// stopAtAngle holds a distance in feet for laterals and an angle for circles. Only the
	// distance is converted.
	if (lateral != RenraRenApplication.lateralType.CIRCLE) {
		return shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(stopAtAngle, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : stopAtAngle;
	}

	return stopAtAngle;
}
public void setStopDistance(double distance) {
	// This is a no-op for circles, where stopAtAngle is an angle set elsewhere.
	if (lateral == RenraRenApplication.lateralType.CIRCLE) return;
	stopAtAngle = shouldDisplayMetricUnits() ? RenraRenApplication.convertValue(distance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET) : distance;
}

public double getStopDistance(double distance) {
	// The value is converted only for laterals in metric; angles pass through unchanged.
	return ((lateral != RenraRenApplication.lateralType.CIRCLE) && shouldDisplayMetricUnits()) ? RenraRenApplication.convertValue(distance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER) : distance;
}
public double pressure() {
	// This returns the raw stored value; getPressure applies the unit conversion.
	return pressureMV;
}
}
