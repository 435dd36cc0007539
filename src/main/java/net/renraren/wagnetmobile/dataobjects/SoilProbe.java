/*
 * Holds one soil probe's settings and latest readings and turns them into colours, labels and
 * unit-bearing strings for display. The primary moisture reading is classed as soil water tension
 * when the analog type is a Watermark, as IAW for a Sentek probe with calibration 0, and otherwise
 * as VWC. That class picks the unit and conversion used by the display-string methods. The
 * displayType field picks between average and sum in the colour, value and label methods alike.
 * Each unit-aware method reads the metric flag from default shared preferences at call time, and
 * copy duplicates depths and exclusions but shares the reading arrays with the original.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import net.renraren.wagnetmobile.R;

public class SoilProbe {
    /**
     * Primary probe model; together with smCalibration it decides whether readings are IAW (see
     * isSentekWithIAW) and which name getDisplayString shows.
     */
    public RenraRenApplication.soilProbeType smType;
    /**
     * Calibration code: 0 with a Sentek model means IAW readings, 1 and 2 pick other labels in
     * getSmCalibration, and any other value falls into the default label branch there.
     */
    public int smCalibration;
    /**
     * Analog probe model; a Watermark 200SS or 200SSVA here makes the primary measurement soil
     * water tension regardless of smType.
     */
    public RenraRenApplication.soilProbeType anSmType;
    public int numSensors, numTempSensors, numSalSensors, numSecSensors, numDpSensors;
    /**
     * Sensor depths, 12 zeros after construction; a zero counts as unset in checkForValidDepths.
     */
    public double smDepths[];
    /**
     * May be null; copyExclusions keeps null rather than returning an empty list.
     */
    public ArrayList<Integer> exclusions;
    public Date SMLastReading;
    public boolean hasDepthValues;

    /**
     * Aggregate moisture values in the probe's stored unit, which is inches when isSentekWithIAW
     * holds; full and refill bound the colour scale in getProbeColor, and stress starts at -1.
     */
    public double sum, full, refill, stress, average;
    /**
     * Per-depth readings indexed by sensor offset; the display-string methods guard only against
     * an offset past the end, so the array they read must be non-null when they run.
     */
    public double currSMReadings[], currTempReadings[], currSalReadings[], currSecReadings[], currDpReadings[];

    public double currAnsmWeights[];
    public String currAnsmAlias[];
    /**
     * 1 selects average and any other value selects sum, in getProbeColor, getSumValueForDisplay,
     * getSMAverageOrSumDisplay and getDisplayFullRefill.
     */
    public int displayType;
    public int probeID;
    public RenraRenApplication.soilType sType;
    public int anHighthreshold;
    public RenraRenApplication.analogSoilType anaSoilType;

    /**
     * Sets the non-zero defaults; smType stays null, so isSentekWithIAW is false and the switch in
     * getDisplayString throws NullPointerException until smType is set.
     */
    public SoilProbe(){
        anSmType = RenraRenApplication.soilProbeType.SOIL_PROBE_NONE;
        smDepths = new double[12];
        stress = -1;
        anHighthreshold = -1;
        displayType = 1;
        sType = RenraRenApplication.soilType.SOIL_TYPE_GENERIC;
        anaSoilType = RenraRenApplication.analogSoilType.ANALOG_SOIL_TYPE_NONE;
    }

    /**
     * Depths and exclusions get new containers, so edits to the copy's depth slots or exclusion
     * list don't reach the original; the reading arrays, weights, aliases and the Date are shared
     * references, so writing currSMReadings[i] on either object shows in both.
     */
    public SoilProbe copy () {
        SoilProbe temp = new SoilProbe();
        temp.smType = smType;
        temp.anSmType = anSmType;
        temp.numSensors = numSensors;
        temp.numTempSensors = numTempSensors;
        temp.numSalSensors = numSalSensors;
        temp.numSecSensors = numSecSensors;
        temp.numDpSensors = numDpSensors;
        // Sized from the source rather than fixed at 12, so a depth array of another length copies
        // intact.
        temp.smDepths = new double[smDepths.length];
        for (int i = 0; i < smDepths.length; i++)
            temp.smDepths[i] = smDepths[i];
        temp.hasDepthValues = hasDepthValues;
        temp.exclusions = copyExclusions();
        temp.SMLastReading = SMLastReading;
        temp.sum = sum;
        temp.full = full;
        temp.refill = refill;
        temp.stress = stress;
        temp.average = average;
        temp.displayType = displayType;
        temp.currSMReadings = currSMReadings;
        temp.currTempReadings = currTempReadings;
        temp.currSalReadings = currSalReadings;
        temp.currSecReadings = currSecReadings;
        temp.currDpReadings= currDpReadings;
        temp.probeID = probeID;
        temp.sType = sType;
        temp.smCalibration = smCalibration;
        temp.anaSoilType = anaSoilType;
        temp.anHighthreshold = anHighthreshold;
        temp.currAnsmWeights = currAnsmWeights;
        temp.currAnsmAlias = currAnsmAlias;

        return temp;
    }

    /**
     * Maps the displayed moisture value (average or sum per displayType) onto an opaque
     * blue-green-red ramp: blue at full, green halfway, red at refill.
     */
    public int getProbeColor(){
        double val = average;
        if (displayType != 1) {
            val = sum;
        }
        double alpha = 255;
        double maxValue = 20;
        double medVal = maxValue / 2.0;
        // maps full to 10 and refill to 20
        double value = medVal - ((full - val) / (full - refill)) * -medVal;
        // NaN arises when full equals refill and val equals full (0/0); it becomes 10, the wet
        // end, which renders as full blue. If full equals refill but val differs, value is
        // infinite and the clamp pins it to 10 or 20.
        if (Double.isNaN(value)) value = medVal;
        // Clamps to [10, 20]; values beyond full pin to 10 and beyond refill pin to 20, which
        // keeps every channel within 0..204.
        value = Math.max(value, medVal);
        value = Math.min(value, 2 * medVal);
        double red = 0.0;
        // Green peaks at 204 when value is 15 and falls linearly to 0 at 10 and at 20; value 18
        // gives (1 - 3/5) * 204 = 81.6, truncated to 81.
        double green = (1 - Math.abs(value - 15.0) / Math.abs(-5.0)) * 204.0;
        double blue = 0.0;
        // past the midpoint toward refill
        if (value > 15.0) {
            // Rises from 0 at 15 to 204 at 20; value 18 gives (1 - 2/5) * 204 = 122.4, so 122.
            red = (1 - (2 * medVal - value) / 5.0) * 204.0;
        }
        // past the midpoint toward full
        else if (value < 15.0) {
            // The expression equals 1 + (10 - value) / 5, rising from 0 at 15 to 204 at 10; value
            // 12 gives 0.6 * 204 = 122.4.
            blue = (1 - (medVal - value) / -5.0) * 204.0;
        }

        // The casts truncate toward zero, and at exactly 15 neither red nor blue is set, giving
        // pure green.
        int color = Color.argb((int) alpha, (int) red, (int) green, (int) blue);

        return color;
    }

    /**
     * Sets hasDepthValues false if any slot is 0; with the 12 zero slots from the constructor it
     * stays false until every depth is filled, and an empty array yields true.
     */
    public void checkForValidDepths(){
        hasDepthValues = true;
        for (int i = 0; i < smDepths.length; i++) {
            if (smDepths[i] == 0) hasDepthValues = false;
        }
    }

    /**
     * Returns the largest depth, or 0 when no depth is positive, because the running maximum
     * starts at 0.
     */
    public double getMaxDepth(){
        double maxValue = 0;
        for (int i = 0; i < smDepths.length; i++) {
            if (smDepths[i] > maxValue) maxValue = smDepths[i];
        }
        return maxValue;
    }

    /**
     * Because the running minimum starts at 0, the result is 0 unless some depth is negative, in
     * which case it is the most negative depth.
     */
    public double getMinDepth(){
        double minValue = 0;
        for (int i = 0; i < smDepths.length; i++) {
            if (smDepths[i] < minValue) minValue = smDepths[i];
        }
        return minValue;
    }

    /**
     * Counts the primary moisture type plus each extra sensor family with a positive count, giving
     * 1 to 5; unlike getSensorTypeArray it ignores whether the matching readings array is null, so
     * the two can disagree.
     */
    public int getNumSensorTypes() {
        int types = 1;
        if(numTempSensors > 0) {
            types++;
        }
        if (numSalSensors > 0) {
            types++;
        }
        if (numSecSensors > 0) {
            types++;
        }
        if (numDpSensors > 0) {
            types++;
        }
        return types;
    }

    /**
     * Builds the ordered list of measurement types to show: the primary type first, then
     * temperature, VIC, SEC and DP, each only when its count is positive and its readings array is
     * non-null.
     */
    public ArrayList<RenraRenApplication.soilProbeMeasurementType> getSensorTypeArray(){
        ArrayList<RenraRenApplication.soilProbeMeasurementType> types = new ArrayList<>();
        //first handle native and analog seperately
        if (anSmType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA || anSmType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS) {
            types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT);
        }
        else {
            if (isSentekWithIAW()) {
                types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_IAW);
            } else {
                types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC);
            }
        }

        if(numTempSensors > 0 && currTempReadings != null) {
            types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_TEMP);
        }

        if (numSalSensors > 0 && currSalReadings != null) {
            types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VIC);
        }

        if (numSecSensors > 0 && currSecReadings != null) {
            types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SEC);
        }

        if (numDpSensors > 0 && currDpReadings != null) {
            types.add(RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_DP);
        }

        return types;
    }

    /**
     * Formats the converted average or sum with three decimals and grouping, so 1234.5 becomes
     * 1,234.500 followed directly by the unit string; separators follow the default locale.
     */
    public String getSumDisplayString(Context context) {
        double val = getSMAverageOrSumDisplay(context);
        String unit = getSMCalibrationUnitString(context);

        DecimalFormat f = new DecimalFormat("#,##0.000");
        String sumString = f.format(val);
        return sumString + unit;
    }

    /**
     * Returns the reading at offset with the unit chosen by the primary measurement type; an
     * offset past the end returns 0.0 with no unit.
     */
    public String getSMDisplayString(Context context, int offset) {
        boolean metric = shouldDisplayMetricUnits(context);
        if (currSMReadings.length <= offset)
            return "0.0";
        double value = currSMReadings[offset];
        RenraRenApplication.soilProbeMeasurementType type = getSoilProbeMeasurementType();
        String unitString = "";

        // Conversion and unit lookup are two passes over the same type check, so adding a
        // measurement type means updating this block, the metric unit block and the English unit
        // block below.
        if(metric) {
            if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT) {
                value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_CENTIBAR, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIBAR);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC) {
                value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT, RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_IAW) {
                value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
            }
        }

        // Two decimals with grouping, rounded half-even as DecimalFormat does by default, so 3.456
        // becomes 3.46.
        DecimalFormat f = new DecimalFormat("#,##0.00");
        String displayString = f.format(value);

        if(metric) {
            if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT) {
                unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIBAR.toString(context);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC) {
                unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(context);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_IAW) {
                unitString = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
            }
        } else {
            if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT) {
                unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(context);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC) {
                unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
            } else if (type == RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_IAW) {
                unitString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(context);
            }
        }

        return (displayString + unitString);
    }

    /**
     * Same pattern as getSMDisplayString, with Fahrenheit as the stored unit and Celsius as the
     * metric target; an out-of-range offset returns 0.0 without a unit.
     */
    public String getTempDisplayString(Context context, int offset) {
        boolean metric = shouldDisplayMetricUnits(context);
        if (currTempReadings.length <= offset)
            return "0.0";
        double value = currTempReadings[offset];

        if(metric){
            value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
        }

        DecimalFormat f = new DecimalFormat("#,##0.00");
        String displayString = f.format(value);

        String tempUnit = metric ? RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context) : RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);

        return (displayString + tempUnit);
    }

    /**
     * Salinity readings keep the percent unit in both modes, only switching which unit set
     * supplies the suffix.
     */
    public String getSalDisplayString(Context context, int offset) {
        boolean metric = shouldDisplayMetricUnits(context);
        if (currSalReadings.length <= offset)
            return "0.0";
        double value = currSalReadings[offset];

        if(metric){
            value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT, RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT);
        }

        DecimalFormat f = new DecimalFormat("#,##0.00");
        String displayString = f.format(value);

        String tempUnit = metric ? RenraRenApplication.metricUnitType.METRIC_UNIT_PERCENT.toString(context) : RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);

        return (displayString + tempUnit);
    }

    /**
     * Uses three decimals, matching its fallback string 0.000.
     */
    public String getSecDisplayString(Context context, int offset) {
        boolean metric = shouldDisplayMetricUnits(context);
        if (currSecReadings.length <= offset)
            return "0.000";
        double value = currSecReadings[offset];

        if(metric){
            value = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_DSPM, RenraRenApplication.metricUnitType.METRIC_UNIT_DSPM);
        }

        DecimalFormat f = new DecimalFormat("#,##0.000");
        String displayString = f.format(value);

        String tempUnit = metric ? RenraRenApplication.metricUnitType.METRIC_UNIT_DSPM.toString(context) : RenraRenApplication.englishUnitType.ENGLISH_UNIT_DSPM.toString(context);

        return (displayString + tempUnit);
    }

    /**
     * Ignores the metric preference and adds no unit suffix, formatting one decimal, so 12.34
     * becomes 12.3.
     */
    public String getDpDisplayString(Context context, int offset) {
        if (currDpReadings.length <= offset)
            return "0.0";
        double value = currDpReadings[offset];

        DecimalFormat f = new DecimalFormat("#,##0.0");
        String displayString = f.format(value);

        return displayString;
    }

    /**
     * Returns the stored average or sum with no unit conversion, unlike getSMAverageOrSumDisplay,
     * which converts IAW values to millimetres in metric mode.
     */
    public double getSumValueForDisplay() {
        if(displayType == 1) {
            return average;
        }
        else return sum;
    }



    /**
     * Only IAW values are converted; any other probe's sum passes through unchanged whatever the
     * preference.
     */
    public double getSMSum(Context context) {
        if(shouldDisplayMetricUnits(context) && isSentekWithIAW()){
            return RenraRenApplication.convertValue(sum, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }
        else return sum;
    }

    public double getSMAverage(Context context) {
        if(shouldDisplayMetricUnits(context) && isSentekWithIAW()){
            return RenraRenApplication.convertValue(average, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }
        else return average;
    }

    /**
     * True only for one of the four Sentek models with calibration 0; a null smType yields false.
     */
    public boolean isSentekWithIAW(){
        return (smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_DD || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_7SENSOR || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_TRISCAN) && smCalibration == 0;
    }

    /**
     * Chooses by displayType like getSumValueForDisplay but applies the metric conversion.
     */
    public double getSMAverageOrSumDisplay(Context context) {
        if(displayType == 1) {
            return getSMAverage(context);
        }
        else return getSMSum(context);
    }

    /**
     * Full and refill follow the same conversion rule as getSMSum, so they stay in the unit of the
     * converted sum and average shown beside them.
     */
    public double getSMFull(Context context) {
        if(shouldDisplayMetricUnits(context) && isSentekWithIAW()){
            return RenraRenApplication.convertValue(full, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }
        else return full;
    }

    public double getSMRefill(Context context) {
        if(shouldDisplayMetricUnits(context) && isSentekWithIAW()){
            return RenraRenApplication.convertValue(refill, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }
        else return refill;
    }

    /**
     * Returns millimetres or inches for IAW probes; every other probe gets the percent string from
     * the English unit set in both modes.
     */
    public String getSMCalibrationUnitString(Context context) {
        String vwcUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);

        if(isSentekWithIAW())
        {
            return shouldDisplayMetricUnits(context) ? RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context) : RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(context);
        }

        return vwcUnit;
    }

    /**
     * A Watermark analog type wins even over a Sentek smType with calibration 0.
     */
    public RenraRenApplication.soilProbeMeasurementType getSoilProbeMeasurementType(){
        if (anSmType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA || anSmType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS) {
            return RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
        } else {
            if (isSentekWithIAW()) {
                return RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_IAW;
            }
            else {
                return RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
            }
        }
    }

    /**
     * Returns null for null exclusions, otherwise a new list holding the same Integer elements.
     */
    public ArrayList<Integer> copyExclusions() {
        if(exclusions == null) {
            return null;
        }
        ArrayList<Integer> returnValue = new ArrayList<Integer>();
        for (int i = 0; i < exclusions.size(); i++) {
            returnValue.add(exclusions.get(i));
        }
        return returnValue;
    }

    /**
     * Maps smType to a localised probe name; unlisted types fall to the none label, and a null
     * smType throws NullPointerException at the switch.
     */
    public String getDisplayString(Context context){
        switch(smType){
            case SOIL_PROBE_ACCLIMA:
                return context.getResources().getString(R.string.kSMProbeAcclima);
            case SOIL_PROBE_AQUACHECK:
                return context.getResources().getString(R.string.kSMProbeAquaCheck);
            case SOIL_PROBE_SENTEK:
                return context.getResources().getString(R.string.kSMProbeSentek);
            case SOIL_PROBE_DECAGON_5TE:
                return context.getResources().getString(R.string.kSMProbeDecagon5TE);
            case SOIL_PROBE_DECAGON_MPS2:
                return context.getResources().getString(R.string.kSMProbeDecagon5MPS2);
            case SOIL_PROBE_DECAGON_5TM:
                return context.getResources().getString(R.string.kSMProbeDecagon5TM);
            case SOIL_PROBE_HYDRASCOUT:
                return context.getResources().getString(R.string.kSMProbeHydraScout);
            case SOIL_PROBE_CS65X:
                return context.getResources().getString(R.string.kSMProbeCS65X);
            case SOIL_PROBE_DECAGON_GS3:
                return context.getResources().getString(R.string.kSMProbeDecagon5GS3);
            case SOIL_PROBE_SENTEK_TRISCAN:
                return context.getResources().getString(R.string.kSMProbeSentekTriSCAN);
            case SOIL_PROBE_SENTEK_7SENSOR:
                return context.getResources().getString(R.string.kSMProbeSentek7Sensor);
            case SOIL_PROBE_SENTEK_DD:
                return context.getResources().getString(R.string.kSMProbeSentekDD);
            case SOIL_PROBE_ACCLIMA_TDR_315L:
                return context.getResources().getString(R.string.kSMProbeAcclimaTDR315L);
            case SOIL_PROBE_GREENSHIELD:
                return context.getResources().getString(R.string.kSMProbeGreenShield);
            case SOIL_PROBE_ENVIROPRO:
                return context.getResources().getString(R.string.kSMProbeEnviroPro);
            case SOIL_PROBE_WIZEONE:
                return context.getResources().getString(R.string.kSMProbeWizeOne);
            case SOIL_PROBE_GENERIC_SDI12:
                return context.getResources().getString(R.string.kSMProbeGenericSDI12);
            case SOIL_PROBE_TEROS_12:
                return context.getResources().getString(R.string.kSMProbeTEROS12);
            default:
                return context.getResources().getString(R.string.kSMProbeNone);
        }
    }
    /**
     * GENERIC2_CLAY is shared: AquaCheck probes label it generic2 and all other probes label it
     * clay; unlisted types get the generic label, and a null sType throws at the switch.
     */
    public String getDisplaySoilTypeString(Context context){
        switch(sType){
            case SOIL_TYPE_GENERIC2_CLAY:
                if(smType == RenraRenApplication.soilProbeType.SOIL_PROBE_AQUACHECK){
                    return context.getResources().getString(R.string.generic2_title);
                }
                else
                    return context.getResources().getString(R.string.clay_title);
            case SOIL_TYPE_FINE_SAND:
                return context.getResources().getString(R.string.fine_sand_title);
            case SOIL_TYPE_COARSE_SAND:
                return context.getResources().getString(R.string.coarse_sand_title);
            case SOIL_TYPE_LOAMY_SAND:
                return context.getResources().getString(R.string.loamy_sand_title);
            case SOIL_TYPE_LOAM:
                return context.getResources().getString(R.string.loam_title);
            case SOIL_TYPE_SANDY_LOAM_COARSE_SAND:
                return context.getResources().getString(R.string.sandy_laom_coarse_land_title);
            case SOIL_TYPE_SANDY_LOAM_FINE_SAND:
                return context.getResources().getString(R.string.sandy_loam_fine_sand_title);
            case SOIL_TYPE_SANDY_CLAY_LOAM:
                return context.getResources().getString(R.string.sandy_clay_loam_title);
            case SOIL_TYPE_SILTY_CLAY_LOAM:
                return context.getResources().getString(R.string.silty_clay_loam_title);
            default:
                return context.getResources().getString(R.string.generic_title);
        }
    }
    /**
     * The label follows the same displayType rule as the value it captions.
     */
    public String getDisplayFullRefill(Context context){
        if(displayType == 1){
            return context.getResources().getString(R.string.avg_title);
        }
        else
            return context.getResources().getString(R.string.sm_title);
    }
    /**
     * The label depends on both code and model: for Sentek models 1 reads as VWC and 0 as IAW,
     * matching isSentekWithIAW, and codes other than 0, 1 or 2 also get the IAW label even though
     * isSentekWithIAW is false for them.
     */
    public String getSmCalibration(Context context){
        switch(smCalibration){
            case 1:
                if(smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_TRISCAN || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_7SENSOR || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_DD){
                    return context.getResources().getString(R.string.vwc_abbr_title);
                }
                else if(smType == RenraRenApplication.soilProbeType.SOIL_PROBE_HYDRASCOUT) {
                    return context.getResources().getString(R.string.generic_vwc_title);
                }
                return context.getResources().getString(R.string.generic2_title);
            case 2:
                return context.getResources().getString(R.string.none_raw_values_title);
            default:
                if(smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_TRISCAN || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_7SENSOR || smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_DD){
                    return context.getResources().getString(R.string.iaw_abbr_title);
                }
                else if(smType == RenraRenApplication.soilProbeType.SOIL_PROBE_HYDRASCOUT) {
                    return context.getResources().getString(R.string.none_title);
                }
                return context.getResources().getString(R.string.generic_title);
        }
    }
    /**
     * Maps the analog soil type to its label; ANALOG_SOIL_TYPE_NONE and unlisted values get the
     * none label.
     */
    public String getDisplayAnalogSoilTypeString(Context context){
        switch(anaSoilType){
            case ANALOG_SOIL_TYPE_SILTY_CLAY_LOAM_TOPSOIL:
                return context.getResources().getString(R.string.silty_clay_loam_top_soil_title);
            case ANALOG_SOIL_TYPE_SILT_LOAM_TOPSOIL:
                return context.getResources().getString(R.string.silt_loam_topsoil_title);
            case ANALOG_SOIL_TYPE_UPLAND_SILT_LOAM_TOPSOIL:
                return context.getResources().getString(R.string.upland_silt_loam_topsoil_title);
            case ANALOG_SOIL_TYPE_BOTTOMLND_SILT_LOAM:
                return context.getResources().getString(R.string.bottomlnd_silt_loam_title);
            case ANALOG_SOIL_TYPE_FINE_SANDY_LOAM:
                return context.getResources().getString(R.string.fine_sandy_loam_title);
            case ANALOG_SOIL_TYPE_SANDY_LOAM:
                return context.getResources().getString(R.string.sandy_loam_title);
            case ANALOG_SOIL_TYPE_LOAMY_SAND:
                return context.getResources().getString(R.string.loamy_sand_o_neill_title);
            case ANALOG_SOIL_TYPE_FINE_SAND:
                return context.getResources().getString(R.string.fine_sand_valentine_title);
            default:
                return context.getResources().getString(R.string.none_title);
        }
    }

    /**
     * Read on every call rather than cached, so a preference change takes effect on the next
     * display call; the flag defaults to false, meaning English units, when never set.
     */
    public boolean shouldDisplayMetricUnits(Context context){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean metric = sharedPreferences.getBoolean("usesMetricUnits", false);

        return metric;
    }

}
