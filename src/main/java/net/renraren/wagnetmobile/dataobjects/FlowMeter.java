package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONObject;

/**
 * A digital input that counts the pulses of a flow meter of a given model (flowType).
 *
 * optionalValues holds the values edited by the options dialogs, one per options section, the
 * count-pulses flag always last: McCrometer EA631 {pipe diameter (Integer, inches), model number
 * (Integer, 1-based), count pulses}, Seametrics AG2000 HF {meter size (Integer, inches), count
 * pulses}, every other model {K factor (Double), count pulses}.
 *
 * optionalValuesDictionary holds the configuration as the server names it: kInnerd (the flow type
 * number), kYearAllotment, kYearStart (a Date), kPdi, kHid, kKFactor, kKFactorRevolution (text),
 * kOpt2 (pulse type), kOpt3 (interval), kOpt4 (debounce) and the keys of a plain digital sensor.
 */
public class FlowMeter extends DigitalSensor {

    /** Pipe diameters (inches) of the McCrometer EA631. */
    private static final int[] EA631_PIPE_DIAMETERS = {4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 30, 36};
    /** Number of EA631 model numbers (hid 1..3). */
    private static final int EA631_MODEL_COUNT = 3;
    /** Meter sizes (inches) of the Seametrics AG2000 HF. */
    private static final int[] AG2000HF_METER_SIZES = {2, 3, 4, 6, 8, 10, 12};
    /** Nominal K factors (pulses per gallon) of the AG2000 HF, by meter size above. */
    private static final double[] AG2000HF_K_FACTORS = {80.0, 35.0, 20.0, 9.0, 5.0, 3.2, 2.2};

    private static final int DEFAULT_PIPE_DIAMETER = 3;
    private static final int DEFAULT_MODEL_NUMBER = 1;
    private static final double DEFAULT_GALLONS_PER_REVOLUTION = 0.167;

    public RenraRenApplication.flowMeterType flowType;

    public FlowMeter(Context mContext, int inputNum) {
        super(mContext, inputNum);
        setType(RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER);
        setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);
    }

    @Override
    public FlowMeter copy() {
        FlowMeter meter = new FlowMeter(this.mContext, this.inputNum);
        meter.alias = this.alias;
        meter.type = this.type;
        meter.flowType = this.flowType;
        meter.sensorStrings = this.sensorStrings.clone();
        meter.currentValues = this.currentValues.clone();
        meter.preferredMeasurementType = this.preferredMeasurementType;
        meter.optionalValues = this.optionalValues.clone();
        meter.optionalValuesDictionary = new HashMap<String, Object>();
        Iterator<Map.Entry<String, Object>> it = this.optionalValuesDictionary.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> pair = it.next();
            meter.optionalValuesDictionary.put(pair.getKey(), pair.getValue());
        }
        return meter;
    }

    /** Sets the model and gives optionalValues that model's layout with default values. */
    public void setFlowMeterType(RenraRenApplication.flowMeterType flowType) {
        this.flowType = flowType;
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            this.optionalValues = new Object[]{DEFAULT_PIPE_DIAMETER, DEFAULT_MODEL_NUMBER, false};
        } else if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            this.optionalValues = new Object[]{AG2000HF_METER_SIZES[0], false};
        } else {
            this.optionalValues = new Object[]{0.0, false};
        }
    }

    public RenraRenApplication.flowMeterType getFlowMeterType() {
        return flowType;
    }

    /** The model for a flow type number (kInnerd); also made this meter's model. */
    public RenraRenApplication.flowMeterType assignFlowMeterType(int flowTypeNumber) {
        this.flowType = RenraRenApplication.flowMeterType.setType(flowTypeNumber);
        return this.flowType;
    }

    @Override
    public void assignOptionalValuesForSensor(JSONObject dataSection, TimeZone currentTimeZone) {
        super.assignOptionalValuesForSensor(dataSection, currentTimeZone);

        // The flow settings come in a nested flow object; older replies keep them on the sensor.
        JSONObject flow = ParseTool.parseJSONObject(dataSection, mContext.getString(R.string.kFlow));
        if (flow == null) {
            flow = dataSection;
        }

        int flowTypeNumber = ParseTool.parseInt(flow, mContext.getString(R.string.kInnerd), 1);
        this.flowType = RenraRenApplication.flowMeterType.setType(flowTypeNumber);

        optionalValuesDictionary.put(mContext.getString(R.string.kInnerd), flowTypeNumber);
        optionalValuesDictionary.put(mContext.getString(R.string.kYearAllotment), ParseTool.parseInt(flow, mContext.getString(R.string.kYearAllotment)));
        optionalValuesDictionary.put(mContext.getString(R.string.kPdi), ParseTool.parseInt(flow, mContext.getString(R.string.kPdi), DEFAULT_PIPE_DIAMETER));
        optionalValuesDictionary.put(mContext.getString(R.string.kHid), ParseTool.parseInt(flow, mContext.getString(R.string.kHid), DEFAULT_MODEL_NUMBER));
        optionalValuesDictionary.put(mContext.getString(R.string.kKFactor), ParseTool.parseDouble(flow, mContext.getString(R.string.kKFactor)));
        optionalValuesDictionary.put(mContext.getString(R.string.kKFactorRevolution),
                ParseTool.parseString(flow, mContext.getString(R.string.kKFactorRevolution), String.valueOf(DEFAULT_GALLONS_PER_REVOLUTION)));
        optionalValuesDictionary.put(mContext.getString(R.string.kOpt2), ParseTool.parseInt(flow, mContext.getString(R.string.kOpt2)));
        optionalValuesDictionary.put(mContext.getString(R.string.kOpt3), ParseTool.parseInt(flow, mContext.getString(R.string.kOpt3)));
        optionalValuesDictionary.put(mContext.getString(R.string.kOpt4), ParseTool.parseInt(flow, mContext.getString(R.string.kOpt4)));

        // The year start is sent as "MM/dd" in the unit's time zone.
        String yearStart = ParseTool.parseString(flow, mContext.getString(R.string.kYearStart));
        if (yearStart != null && yearStart.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
            if (currentTimeZone != null) {
                sdf.setTimeZone(currentTimeZone);
            }
            try {
                optionalValuesDictionary.put(mContext.getString(R.string.kYearStart), sdf.parse(yearStart));
            } catch (ParseException e) {
                // No year start: the senders use the first day of the current year.
            }
        }
    }

    /**
     * values are {flow type number, K factor, count pulses, pipe diameter, model number, opt3}, as
     * read from the configuration.
     */
    @Override
    public void assignOptionalValues(Object[] values) {
        if (values[0] instanceof Integer) {
            this.flowType = RenraRenApplication.flowMeterType.setType((Integer) values[0]);
        }
        Object countPulses = values[2];
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            optionalValues = new Object[]{(int) toDouble(values[3]), (int) toDouble(values[4]), countPulses};
        } else if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            optionalValues = new Object[]{meterSizeForKFactor(toDouble(values[1])), countPulses};
        } else {
            optionalValues = new Object[]{toDouble(values[1]), countPulses};
        }
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0.0;
    }

    /** One section per optional value: the model's settings, then count pulses. */
    @Override
    public int getNumOptionsSections() {
        return optionalValues.length;
    }

    private boolean isLastSection(int section) {
        return section >= getNumOptionsSections();
    }

    /** Title of an options section (1-based). */
    public String getOptionsTitleForSection(int section) {
        if (isLastSection(section)) {
            return mContext.getString(R.string.count_pulses_title);
        }
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            return section == 1 ? mContext.getString(R.string.pipe_diameter_title) : mContext.getString(R.string.model_number_title);
        }
        if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            return mContext.getString(R.string.meter_size_title);
        }
        return getKFactorTitle();
    }

    /** Title of the value sent as K factor: gallons (or cubic meters) per pulse, K factor for the generic meter. */
    private String getKFactorTitle() {
        if (flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC) {
            return mContext.getString(R.string.k_factor_title);
        }
        if (preferredMeasurementType == RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC) {
            return mContext.getString(R.string.cubic_meters_per_pulse_title);
        }
        return mContext.getString(R.string.gallons_per_pulse_title);
    }

    /**
     * Choices of an options section (1-based): pipe diameters or model numbers of the EA631, meter
     * sizes of the AG2000 HF; for other models the label of the value to type.
     */
    public CharSequence[] getOptionalValueDisplayArrayForSection(int section) {
        ArrayList<String> items;
        if (isLastSection(section)) {
            items = new ArrayList<String>();
            items.add(mContext.getString(R.string.yes));
            items.add(mContext.getString(R.string.no));
        } else if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            items = section == 1 ? getPipeDiameterValuesbyFlowType() : getModelNumberValuesbyFlowType();
        } else if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            items = getMeterSizeValuesbyFlowType();
        } else {
            items = new ArrayList<String>();
            items.add(getKFactorTitle());
        }
        return items.toArray(new CharSequence[0]);
    }

    /** Rows of the options group of the settings screen: {title, current value, field type}. */
    public ArrayList<ArrayList<String>> getOptionalValueDisplayArrayForSection() {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        String textField = RenraRenApplication.mainconfigSettingFiledType.TEXTVIEW_FIELD.toString(mContext);
        String editField = RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(mContext);
        if (flowType == RenraRenApplication.flowMeterType.FLOW_DRIPGARD) {
            return rows;
        }
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            int pdi = dictionaryInt(R.string.kPdi, DEFAULT_PIPE_DIAMETER);
            int hid = dictionaryInt(R.string.kHid, DEFAULT_MODEL_NUMBER);
            rows.add(row(mContext.getString(R.string.pipe_diameter_title), inchesLabel(pdi), textField));
            rows.add(row(mContext.getString(R.string.model_number_title), modelLabel(hid), textField));
            return rows;
        }
        if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            int size = meterSizeForKFactor(dictionaryDouble(R.string.kKFactor));
            rows.add(row(mContext.getString(R.string.meter_size_title), size > 0 ? inchesLabel(size) : "", textField));
            return rows;
        }
        DecimalFormat df = new DecimalFormat("#,##0.000");
        rows.add(row(getKFactorTitle(), df.format(dictionaryDouble(R.string.kKFactor)), editField));
        if (flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC) {
            rows.add(row(mContext.getString(R.string.pulse_type_title),
                    itemAt(getPulseTypeOptionsbyFlowType(), dictionaryInt(R.string.kOpt2, 0)), textField));
            rows.add(row(mContext.getString(R.string.interval_title),
                    itemAt(getIntervalOptionsbyFlowType(), dictionaryInt(R.string.kOpt3, 0)), textField));
            // kOpt4 is 1 for the first debounce choice, 0 for the second.
            rows.add(row(mContext.getString(R.string.debounce_title),
                    itemAt(getDebounceOptionsbyFlowType(), dictionaryInt(R.string.kOpt4, 1) == 1 ? 0 : 1), textField));
        }
        return rows;
    }

    private static ArrayList<String> row(String title, String value, String fieldType) {
        ArrayList<String> row = new ArrayList<String>();
        row.add(title);
        row.add(value);
        row.add(fieldType);
        return row;
    }

    private static String itemAt(ArrayList<String> items, int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : "";
    }

    private int dictionaryInt(int keyRes, int defaultValue) {
        Object value = optionalValuesDictionary.get(mContext.getString(keyRes));
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    private double dictionaryDouble(int keyRes) {
        Object value = optionalValuesDictionary.get(mContext.getString(keyRes));
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    private String inchesLabel(int inches) {
        return inches + " " + mContext.getString(R.string.flow_meter_inches_unit);
    }

    private String modelLabel(int number) {
        return mContext.getString(R.string.model_number_title) + " " + number;
    }

    /** Instructions above the value typed in the first options section. */
    public String getOptionsInstructions() {
        return mContext.getString(R.string.flow_meter_options_instructions, getKFactorTitle());
    }

    /** Text of the configuration row: the model, with its K factor where one is typed. */
    public String getFlowMeterDisplayString() {
        String text = flowType == null ? "" : flowType.toString(mContext);
        if (optionalValues.length > 0 && optionalValues[0] instanceof Double
                && flowType != RenraRenApplication.flowMeterType.FLOW_DRIPGARD) {
            text += " (" + new DecimalFormat("#,##0.0##").format((Double) optionalValues[0]) + ")";
        }
        return text;
    }

    public ArrayList<String> getPipeDiameterValuesbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            for (int inches : EA631_PIPE_DIAMETERS) {
                values.add(inchesLabel(inches));
            }
        }
        return values;
    }

    public ArrayList<String> getModelNumberValuesbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631) {
            for (int i = 1; i <= EA631_MODEL_COUNT; i++) {
                values.add(modelLabel(i));
            }
        }
        return values;
    }

    public ArrayList<String> getMeterSizeValuesbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF) {
            for (int inches : AG2000HF_METER_SIZES) {
                values.add(inchesLabel(inches));
            }
        }
        return values;
    }

    public ArrayList<String> getPulseTypeOptionsbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC) {
            values.add(mContext.getString(R.string.flow_pulse_type_contact));
            values.add(mContext.getString(R.string.flow_pulse_type_voltage));
        }
        return values;
    }

    public ArrayList<String> getIntervalOptionsbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC) {
            for (String interval : mContext.getResources().getStringArray(R.array.flow_interval_options)) {
                values.add(interval);
            }
        }
        return values;
    }

    public ArrayList<String> getDebounceOptionsbyFlowType() {
        ArrayList<String> values = new ArrayList<String>();
        if (flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC) {
            values.add(mContext.getString(R.string.on));
            values.add(mContext.getString(R.string.off));
        }
        return values;
    }

    /** K factor (pulses per gallon) of an AG2000 HF of the given meter size in inches. */
    public double assignResultValueByMeterSize(int meterSize) {
        for (int i = 0; i < AG2000HF_METER_SIZES.length; i++) {
            if (AG2000HF_METER_SIZES[i] == meterSize) {
                return AG2000HF_K_FACTORS[i];
            }
        }
        return 0.0;
    }

    private static int meterSizeForKFactor(double kFactor) {
        for (int i = 0; i < AG2000HF_K_FACTORS.length; i++) {
            if (AG2000HF_K_FACTORS[i] == kFactor) {
                return AG2000HF_METER_SIZES[i];
            }
        }
        return 0;
    }

    /**
     * Gallons per propeller revolution of the EA631 from its pipe diameter (kPdi) and model
     * (kHid): the reference 0.167 gal at 3 in scales with the pipe's cross-section, and each model
     * step doubles it; stored as text under kKFactorRevolution.
     */
    public void calculatePulseRevolutionValueByModelNumPipeDiameter() {
        int pdi = dictionaryInt(R.string.kPdi, DEFAULT_PIPE_DIAMETER);
        int hid = dictionaryInt(R.string.kHid, DEFAULT_MODEL_NUMBER);
        double ratio = (double) pdi / DEFAULT_PIPE_DIAMETER;
        double gallons = DEFAULT_GALLONS_PER_REVOLUTION * ratio * ratio * Math.pow(2, Math.max(hid, 1) - 1);
        optionalValuesDictionary.put(mContext.getString(R.string.kKFactorRevolution), new DecimalFormat("0.000", new java.text.DecimalFormatSymbols(Locale.US)).format(gallons));
    }
}
