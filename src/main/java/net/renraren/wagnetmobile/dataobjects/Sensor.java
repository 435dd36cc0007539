/*
 * Abstract base for sensors that turns each reading in currentValues, indexed by field, into
 * display text. Subclasses supply per-field lists of measurement types, English units and metric
 * units. getCurrentValueString picks the field's type and units from them, converts to metric when
 * preferredMeasurementType asks for it, and formats to the type's significant digits, while
 * getMeasurementUnitString gives the matching unit label. The three list accessors return null
 * here and the formatting methods call size() on them, so a subclass must override them.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;

import org.json.JSONObject;

public abstract class Sensor {
	public Context mContext;
	public String alias;
	public double[] currentValues;
	public int inputNum;
	public RenraRenApplication.measurementSystemType preferredMeasurementType;
	public HashMap<String, Object> optionalValuesDictionary;
	public String[] sensorStrings;
	/**
	 * Marks a reading as unavailable; compared with exact equality, it makes a field show N/A
	 * instead of a number.
	 */
	public static final double UNAVAILABLE_CONSTANT = -99999;

	public int getSensorImageResource() {
		return R.drawable.thermometer;
	}

	public int getSensorImageResource(int index) {
		return R.drawable.thermometer;

	}

	public boolean canShowBarGraph() {
		return false;
	}

	public String getDisplayString(Context context) {
		return mContext.getString(R.string.sensor_title);
	}

	/**
	 * Unavailable readings return N/A and a field past currentValues returns 0.0. Otherwise the
	 * pattern has as many decimals as the type's significant digits, so 2 gives 0.00 and 3.14159
	 * shows as 3.14, while 0 gives a whole number.
	 */
	public String getCurrentValueString(Context mContext, int field) {
		boolean isMetricOutputType = this.preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;

		ArrayList mMeasurementTypes = this.getMeasurementTypeArray();
		RenraRenApplication.measurementType measurementType = RenraRenApplication.measurementType.MEASUREMENT_NONE;

		if (mMeasurementTypes.size() > field) {
			measurementType = (RenraRenApplication.measurementType) mMeasurementTypes.get(field);
		}

		if (!this.showsNumericValue(field)) {
			return this.getNonNumericValueString(field);
		}
		if (currentValues.length <= field) {
			return "0.0";
		}
		int significantDigits = measurementType.getSignificantDigits();

		double convertedValue = currentValues[field];

		String patternString = "0";
		if (significantDigits > 0) {

			patternString = "0.";
			for (int i = 0; i < measurementType.getSignificantDigits(); i++) {
				patternString += "0";
			}
		}

		DecimalFormat df = new DecimalFormat(patternString);

		ArrayList mEnglishUnits = this.getMeasurementUnitArray();
		RenraRenApplication.englishUnitType sourceUnitType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
		if (mEnglishUnits.size() > field) {
			sourceUnitType = (RenraRenApplication.englishUnitType) mEnglishUnits.get(field);
		}
		if (isMetricOutputType) {
			ArrayList mMetricUnits = this.getMetricMeasurementUnitArray();
			RenraRenApplication.metricUnitType destUnitType = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
			if (mMetricUnits.size() > field) {
				destUnitType = (RenraRenApplication.metricUnitType) mMetricUnits.get(field);
			}
			// Stored values are in the field's English unit and are converted to the field's
			// metric unit; a missing unit entry falls back to the NONE unit.
			convertedValue = RenraRenApplication.convertValue(convertedValue, sourceUnitType, destUnitType);

		} else if (this instanceof AnalogSensor) {
			if ((measurementType == RenraRenApplication.measurementType.MEASUREMENT_TANK_LIQUID_VOLUME || measurementType == RenraRenApplication.measurementType.MEASUREMENT_TOTAL_CAPACITY)
					&& sourceUnitType == RenraRenApplication.englishUnitType.ENGLISH_UNIT_TONS) {
				// it really is gallons, we just want to treat it as tons when we display in english units
				convertedValue = ((AnalogSensor) this).convertValue(convertedValue, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON,
						sourceUnitType);
			}
		}

		return df.format(convertedValue);
	}

	/**
	 * Picks the label from the same English or metric list that getCurrentValueString converts to,
	 * so value and unit agree; non-numeric or unlisted fields get an empty string.
	 */
	public String getMeasurementUnitString(Context mContext, int field) {
		if (!showsNumericValue(field)) {
			return "";
		}

		boolean isMetricOutputType = this.preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
		if (isMetricOutputType) {
			ArrayList mMetricUnits = this.getMetricMeasurementUnitArray();
			RenraRenApplication.metricUnitType destUnitType = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
			if (mMetricUnits.size() > field) {
				destUnitType = (RenraRenApplication.metricUnitType) mMetricUnits.get(field);
				return destUnitType.toString(mContext);
			} else {
				return "";
			}
		} else {
			ArrayList mEnglishUnits = this.getMeasurementUnitArray();
			RenraRenApplication.englishUnitType destUnitType = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
			if (mEnglishUnits.size() > field) {
				destUnitType = (RenraRenApplication.englishUnitType) mEnglishUnits.get(field);
				return destUnitType.toString(mContext);
			} else {
				return "";
			}

		}
	}

	/**
	 * Empty string when the subclass lists no type for this field.
	 */
	public String getMeasurementTypeString(int field) {

		ArrayList mMeasurementTypes = this.getMeasurementTypeArray();

		if (mMeasurementTypes.size() > field) {
			RenraRenApplication.measurementType destMeasurementType;
			destMeasurementType = (RenraRenApplication.measurementType) mMeasurementTypes.get(field);
			return destMeasurementType.toString(mContext);
		} else {
			return "";
		}

	}

	public ArrayList<RenraRenApplication.measurementType> getMeasurementTypeArray() {
		return null;
	}

	public ArrayList<RenraRenApplication.englishUnitType> getMeasurementUnitArray() {
		return null;
	}

	public ArrayList<RenraRenApplication.metricUnitType> getMetricMeasurementUnitArray() {
		return null;
	}

	public void assignOptionalValuesForSensor(JSONObject sensorObject, TimeZone mTimeZone) {

	}

	/**
	 * Only an unavailable reading is non-numeric; a field past currentValues counts as numeric,
	 * which sends getCurrentValueString on to its 0.0 result.
	 */
	public boolean showsNumericValue(int field) {
		if (field >= currentValues.length) {
			return true;
		}

		double val = currentValues[field];
		if (val == Sensor.UNAVAILABLE_CONSTANT) {
			return false;
		}

		return true;
	}

	/**
	 * N/A for an unavailable reading, otherwise empty, including for fields past currentValues.
	 */
	public String getNonNumericValueString(int field) {
		if (field >= currentValues.length) {
			return "";
		}

		double val = currentValues[field];
		if (val == Sensor.UNAVAILABLE_CONSTANT) {
			return "N/A";
		}

		return "";
	}
}
