/*
 * Models one digital input channel of a device, whose selected type decides which readings it
 * holds and how they are named, measured and drawn. The context constructor starts with a single
 * zeroed slot keyed "dig" plus the input number. setType resizes that storage to match the type.
 * getMeasurementTypeArray, the two unit lists and currentValues are read side by side by index.
 * Flow-meter units come from optionalValuesDictionary when it holds the unit key, else from the
 * last element of optionalValues. showsNumericValue and getNonNumericValueString together decide
 * whether a slot is drawn as a number or as ON/OFF/N/A text.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONObject;

public class DigitalSensor extends Sensor
{
    /**
     * The selected input kind. Every switch below branches on it, so it decides the measurement
     * list, the units, the label, the icon and how values are shown.
     */
    public RenraRenApplication.digitalSensorType type;

    /**
     * Positional options for this input. Only its last element is read, and only for the
     * flow-meter unit when the dictionary has no unit entry; assignOptionalValues replaces it with
     * a one-element array.
     */
    public Object [] optionalValues;

    /**
     * This class sets none of its own fields here; type, optionalValues and the arrays are filled
     * only by the context constructor.
     */
    public DigitalSensor()
    {
        super();
    }

    /**
     * Builds an untyped input. For input 3 the alias is the localized digital title followed by "
     * 3", and the only sensor string is "dig3". optionalValues starts as one null slot, so a flow
     * meter with no dictionary unit reads as per hour until an option is set.
     */
    public DigitalSensor(Context mContext, int inputNum)
    {
        this.mContext = mContext;
        this.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
        this.alias = this.mContext.getString(R.string.digital_title) + " " + inputNum;
        this.inputNum = inputNum;
        this.sensorStrings = new String[1];
        this.sensorStrings[0] = "dig" + inputNum;
        this.currentValues = new double[1];
        this.currentValues[0] = 0;
        this.optionalValues = new Object[1];
        this.optionalValuesDictionary = new HashMap();
    }

    /**
     * Rebuilds through the context constructor so mContext and inputNum carry over, then
     * overwrites every field it set with this sensor's state.
     */
    public DigitalSensor copy()
    {
        DigitalSensor sensor = new DigitalSensor(this.mContext, this.inputNum);

        sensor.alias = this.alias;
        sensor.type = this.type;
        // sensorStrings and currentValues are cloned, so a reading written into one does not show
        // in the other. optionalValues and the dictionary also get new containers, and their
        // elements are still the same objects.
        sensor.sensorStrings = this.sensorStrings.clone();
        sensor.currentValues = this.currentValues.clone();

        // Element references are copied one by one into a new array of the same length, so
        // replacing a slot in either sensor leaves the other untouched.
        sensor.optionalValues = new Object[this.optionalValues.length];

        for(int i = 0; i < this.optionalValues.length; i++)
        {
            sensor.optionalValues[i] = this.optionalValues[i];
        }

        sensor.optionalValuesDictionary = new HashMap();

        // Entries are re-inserted key by key into the new map, so later puts or removals on one
        // sensor's dictionary do not reach the other.
        Iterator it = this.optionalValuesDictionary.entrySet().iterator();

        while(it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();

            String key = (String) pairs.getKey();
            Object value = pairs.getValue();

            sensor.optionalValuesDictionary.put(key, value);
        }

        return sensor;
    }

    /**
     * Resizes currentValues to one zeroed slot per entry of getMeasurementTypeArray: wind speed and
     * DIGITAL_ICON_LINK_FLOW 2, ET gage 3, and tipping bucket, flush monitor and
     * DIGITAL_ICON_LINK_RAIN 5. Every other type
     * keeps the arrays it already has.
     */
    public void setType(RenraRenApplication.digitalSensorType type)
    {
        // Wind speed is the only type that also changes sensorStrings, adding a gust key after the
        // base one: input 2 gives "dig2" and "dig2g".
        if(type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED)
        {
            this.sensorStrings = new String[2];
            this.sensorStrings[0] = "dig" + this.inputNum;
            this.sensorStrings[1] = "dig" + this.inputNum + "g";

            this.currentValues = new double[2];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
        }
        else if(type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET)
        {
            this.currentValues = new double[5];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
            this.currentValues[2] = 0;
            this.currentValues[3] = 0;
            this.currentValues[4] = 0;
        }
        else if(type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE)
        {
            this.currentValues = new double[3];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
            this.currentValues[2] = 0;
        }
        else if(type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR)
        {
            this.currentValues = new double[5];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
            this.currentValues[2] = 0;
            this.currentValues[3] = 0;
            this.currentValues[4] = 0;
        }
        else if(type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN)
        {
            this.currentValues = new double[5];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
            this.currentValues[2] = 0;
            this.currentValues[3] = 0;
            this.currentValues[4] = 0;
        }
        else if(type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_FLOW)
        {
            this.currentValues = new double[2];
            this.currentValues[0] = 0;
            this.currentValues[1] = 0;
        }

        this.type = type;
    }

    @Override
    public void assignOptionalValuesForSensor(JSONObject dataSection, TimeZone currentTimeZone)
    {
        // The dictionary is rebuilt from nothing, so any earlier entries, including a unit entry,
        // are dropped. It then holds the alias and three values read from dataSection by
        // ParseTool: the pulse-counting flag and the debounce-on and debounce-off numbers.
        this.optionalValuesDictionary = new HashMap();

        this.optionalValuesDictionary.put(this.mContext.getString(R.string.kAlias), this.alias);
        this.optionalValuesDictionary.put(this.mContext.getString(R.string.kCountPulses), ParseTool.parseBoolean(dataSection, this.mContext.getString(R.string.kCountPulses)));
        this.optionalValuesDictionary.put(this.mContext.getString(R.string.kDebounceOn), ParseTool.parseInt(dataSection, this.mContext.getString(R.string.kDebounceOn)));
        this.optionalValuesDictionary.put(this.mContext.getString(R.string.kDebounceOff), ParseTool.parseInt(dataSection, this.mContext.getString(R.string.kDebounceOff)));
    }

    /**
     * Expects an array of at least three elements; only index 2 is kept, as the single option that
     * the flow-meter unit fallback reads.
     */
    public void assignOptionalValues(Object[] values)
    {
        optionalValues = new Object[1];
        optionalValues[0] = values[2];
    }

    /**
     * An untyped input has no option section to show; every other type has exactly one.
     */
    public int getNumOptionsSections()
    {
        if(this.type == RenraRenApplication.digitalSensorType.DIGITAL_NONE)
        {
            return 0;
        }

        return 1;
    }

    @Override
    public ArrayList<RenraRenApplication.measurementType> getMeasurementTypeArray()
    {
        // The position of each entry is its index into currentValues and into both unit lists.
        // Flush monitor slot 0 is MEASUREMENT_NONE because it is an on/off state that
        // showsNumericValue renders as text.
        ArrayList<RenraRenApplication.measurementType> measurements = new ArrayList<RenraRenApplication.measurementType>();

        switch (this.type)
        {
            // Tipping bucket and ICON_LINK_RAIN produce the same five entries in the same order,
            // and flush monitor has a state slot followed by four flush counts.
            case DIGITAL_NONE:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                break;
            case DIGITAL_FLOW_METER:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE);
                break;
            case DIGITAL_DAVIS_WIND_SPEED:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_SPEED);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_GUST);
                break;
            case DIGITAL_TIPPING_BUCKET:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_WEEK_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_PREV_DAY_ET);
                break;
            case DIGITAL_ET_GAGE:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_CURRENT_ET);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_ET);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_ET);
                break;
            case DIGITAL_PPC_MONITOR:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                break;
            case DIGITAL_FLUSH_MONITOR:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_1HR_FLUSHES);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_FLUSHES);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_24HR_FLUSHES);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_FLUSHES);
                break;
            case DIGITAL_SWITCH_CLOSURE:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                break;
            case DIGITAL_TL_HYDRAULIC:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                break;
            case DIGITAL_ICON_LINK_WIND_SPEED:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_WIND_SPEED);
                break;
            case DIGITAL_ICON_LINK_RAIN:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_12HR_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_DAY_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_WEEK_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_YTD_RAIN);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_PREV_DAY_ET);
                break;
            case DIGITAL_ICON_LINK_FLOW:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE);
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_FLOW_TOTAL_RATE);
                break;
            default:
                measurements.add(RenraRenApplication.measurementType.MEASUREMENT_NONE);
                break;
        }

        return measurements;
    }

    @Override
    public ArrayList<RenraRenApplication.englishUnitType> getMeasurementUnitArray()
    {
        // For every type except the flow meter, this list has the same length and order as
        // getMeasurementTypeArray, so index i gives the unit of measurement i.
        ArrayList<RenraRenApplication.englishUnitType> units = new ArrayList<RenraRenApplication.englishUnitType>();

        switch (this.type)
        {
            case DIGITAL_NONE:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
            case DIGITAL_FLOW_METER:
                // A unit stored in the dictionary takes precedence. Its string form is compared
                // with the DPM, gallons-per-minute and gallons-per-hour resource strings, and the
                // break below skips optionalValues whenever the key is present.
                if(this.optionalValuesDictionary.containsKey(this.mContext.getString(R.string.unitKey)))
                {
                    if( this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.dpm)) )
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_DPM);
                    }
                    else if(this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.kGallonsPerMin)))
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
                    }
                    else if(this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.kGallonsPerHr)))
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
                    }

                    break;
                }

                // The stored unit option may be an index (0 = per minute) or a flag (true = per minute)
                if(this.optionalValues[this.optionalValues.length - 1] instanceof Integer)
                {
                    // Index 0 selects per minute; any other index, such as 1, selects per hour.
                    if( ((Integer) this.optionalValues[this.optionalValues.length - 1]).intValue() == 0)
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
                    }
                    else
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
                    }
                }
                else
                {
                    // Anything that is not an Integer counts as per minute only when it is
                    // Boolean true; an unset (null) value means per hour.
                    if( Boolean.TRUE.equals(this.optionalValues[this.optionalValues.length - 1]) )
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
                    }
                    else
                    {
                        units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH);
                    }
                }
                break;
            case DIGITAL_DAVIS_WIND_SPEED:
                // Wind speed and gust both use miles per hour, one entry per slot.
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
                break;
            case DIGITAL_TIPPING_BUCKET:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                break;
            case DIGITAL_ET_GAGE:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                break;
            case DIGITAL_PPC_MONITOR:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
            case DIGITAL_FLUSH_MONITOR:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
            case DIGITAL_SWITCH_CLOSURE:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
            case DIGITAL_TL_HYDRAULIC:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
            case DIGITAL_ICON_LINK_WIND_SPEED:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH);
                break;
            case DIGITAL_ICON_LINK_RAIN:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
                break;
            case DIGITAL_ICON_LINK_FLOW:
                // Both ICON_LINK_FLOW slots are fixed: a rate in gallons per minute and a total in
                // gallons, with no option lookup.
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
                break;
            default:
                units.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE);
                break;
        }

        return units;
    }

    @Override
    public ArrayList<RenraRenApplication.metricUnitType> getMetricMeasurementUnitArray()
    {
        // Mirrors getMeasurementUnitArray slot for slot. Flow rates in gallons per minute or per
        // hour map to cubic meters per minute or per hour, and DPM stays DPM.
        ArrayList<RenraRenApplication.metricUnitType> units = new ArrayList<RenraRenApplication.metricUnitType>();

        switch (this.type)
        {
            case DIGITAL_NONE:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
            case DIGITAL_FLOW_METER:

                // Same precedence as the English list: a dictionary unit entry decides alone, and
                // optionalValues is consulted only when the key is absent.
                if(this.optionalValuesDictionary.containsKey(this.mContext.getString(R.string.unitKey)))
                {
                    if( this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.dpm)) )
                    {
                        units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_DPM);
                    }
                    else if(this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.kGallonsPerMin)))
                    {
                        units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
                    }
                    else if(this.optionalValuesDictionary.get(this.mContext.getString(R.string.unitKey)).toString().equals(this.mContext.getResources().getString(R.string.kGallonsPerHr)))
                    {
                        units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
                    }

                    break;
                }

                // Same fallback rule as the English list, written as one flag. An Integer 0 or
                // Boolean true gives per minute; an Integer 2, a null or a Boolean false gives per
                // hour.
                boolean perMinute;
                if(this.optionalValues[this.optionalValues.length - 1] instanceof Integer)
                {
                    perMinute = ((Integer) this.optionalValues[this.optionalValues.length - 1]).intValue() == 0;
                }
                else
                {
                    perMinute = Boolean.TRUE.equals(this.optionalValues[this.optionalValues.length - 1]);
                }

                if(perMinute)
                {
                    units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
                }
                else
                {
                    units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
                }
                break;
            case DIGITAL_DAVIS_WIND_SPEED:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
                break;
            case DIGITAL_TIPPING_BUCKET:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                break;
            case DIGITAL_ET_GAGE:
                // ET gage slots use centimeters here, while tipping bucket and ICON_LINK_RAIN
                // slots use millimeters.
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
                break;
            case DIGITAL_PPC_MONITOR:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
            case DIGITAL_FLUSH_MONITOR:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
            case DIGITAL_SWITCH_CLOSURE:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
            case DIGITAL_TL_HYDRAULIC:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
            case DIGITAL_ICON_LINK_WIND_SPEED:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
                break;
            case DIGITAL_ICON_LINK_RAIN:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
                break;
            case DIGITAL_ICON_LINK_FLOW:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_MINUTE);
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
                break;
            default:
                units.add(RenraRenApplication.metricUnitType.METRIC_UNIT_NONE);
                break;
        }

        return units;
    }

    @Override
    public String getDisplayString(Context mContext)
    {
        // Maps each type to a localized name. The wind speed, rain and flow ICON_LINK types reuse
        // panel titles rather than digital-sensor names.
        switch(this.type)
        {
            case DIGITAL_NONE:
            {
                return mContext.getResources().getString(R.string.kDigitalNone);
            }
            case DIGITAL_FLOW_METER:
            {
                return mContext.getResources().getString(R.string.legend_sensor_flow);
            }
            case DIGITAL_DAVIS_WIND_SPEED:
            {
                return mContext.getResources().getString(R.string.kDigitalDavisWindSpeed);
            }
            case DIGITAL_TIPPING_BUCKET:
            {
                return mContext.getResources().getString(R.string.kDigitalTippingBucket);
            }
            case DIGITAL_ET_GAGE:
            {
                return mContext.getResources().getString(R.string.kDigitalETGage);
            }
            case DIGITAL_PPC_MONITOR:
            {
                return mContext.getResources().getString(R.string.kDigitalPPCMonitor);
            }
            case DIGITAL_FLUSH_MONITOR:
            {
                return mContext.getResources().getString(R.string.kDigitalFlushMonitor);
            }
            case DIGITAL_SWITCH_CLOSURE:
            {
                return mContext.getString(R.string.switch_closure_title);
            }
            case DIGITAL_TL_HYDRAULIC:
            {
                return mContext.getResources().getString(R.string.kDigitalTLHydraulic);
            }
            case DIGITAL_ICON_LINK_WIND_SPEED:
            {
                return this.mContext.getString(R.string.panel_wind_speed_title);
            }
            case DIGITAL_ICON_LINK_RAIN:
            {
                return this.mContext.getString(R.string.panel_rain_title);
            }
            case DIGITAL_ICON_LINK_FLOW:
            {
                return mContext.getString(R.string.panel_flow_title);
            }
        }

        // Reached only for a type with no case above; it shows the same text as an untyped input.
        return mContext.getResources().getString(R.string.kDigitalNone);
    }

    @Override
    public int getSensorImageResource()
    {
        // Each wired type shares an icon with its ICON_LINK counterpart. Untyped, ET gage, PPC
        // monitor, flush monitor and TL hydraulic inputs fall to the generic sensor icon below.
        switch(this.type)
        {
            case DIGITAL_FLOW_METER:
            case DIGITAL_ICON_LINK_FLOW:
            {
                return R.drawable.sensor_flow;
            }
            case DIGITAL_DAVIS_WIND_SPEED:
            case DIGITAL_ICON_LINK_WIND_SPEED:
            {
                return R.drawable.sensor_wind_speed;
            }
            case DIGITAL_TIPPING_BUCKET:
            case DIGITAL_ICON_LINK_RAIN:
            {
                return R.drawable.sensor_rain;
            }
            case DIGITAL_SWITCH_CLOSURE:
            {
                return R.drawable.switch_icon;
            }
        }

        return R.drawable.sensor;
    }

    @Override
    public int getSensorImageResource(int measurementTypeIndex)
    {
        switch(this.type)
        {
            case DIGITAL_DAVIS_WIND_SPEED:
            {
                // Index 1 of a wind speed input is the gust slot in getMeasurementTypeArray, so it
                // gets its own icon. Any other index falls through to the default case, which
                // gives the type-level icon.
                if(measurementTypeIndex == 1)
                {
                    return R.drawable.sensor_wind_gust;
                }
            }
            default:
            {
                return getSensorImageResource();
            }
        }
    }

    @Override
    public boolean canShowBarGraph()
    {
        // Only flow meter and tipping bucket allow a bar graph; their ICON_LINK counterparts do
        // not.
        switch(this.type)
        {
            case DIGITAL_FLOW_METER:
            case DIGITAL_TIPPING_BUCKET:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean showsNumericValue(int measurementIndex)
    {
        // An index past the stored values counts as numeric; the bounds check in
        // getNonNumericValueString returns an empty string for the same case.
        if(measurementIndex >= this.currentValues.length)
        {
            return true;
        }

        // An unavailable reading is checked before the type, so any type shows text for it, and
        // getNonNumericValueString supplies "N/A".
        if(this.currentValues[measurementIndex] == Sensor.UNAVAILABLE_CONSTANT)
        {
            return false;
        }

        switch(this.type)
        {
            // Flush monitor slot 0 is the on/off state shown as text; slots 1 to 4 are flush
            // counts shown as numbers.
            case DIGITAL_FLUSH_MONITOR:
                return (measurementIndex != 0);
            // Every slot of a switch closure is shown as text.
            case DIGITAL_SWITCH_CLOSURE:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String getNonNumericValueString(int measurementIndex)
    {
        // The empty string stays the result for every type and index that showsNumericValue treats
        // as numeric.
        String outputString = "";

        if(measurementIndex >= this.currentValues.length)
        {
            return outputString;
        }

        if(this.currentValues[measurementIndex] == Sensor.UNAVAILABLE_CONSTANT)
        {
            return "N/A";
        }

        boolean on;

        switch(this.type)
        {
            case DIGITAL_FLUSH_MONITOR:

                // The state is on only when slot 0 holds exactly 1; a value of 0 or 2 both read as
                // off. The on or off resource text is uppercased.
                if(measurementIndex == 0)
                {
                    on = (this.currentValues[0] == 1);
                    outputString = (on ? mContext.getString(R.string.on) : mContext.getString(R.string.off)).toUpperCase();
                }

                return outputString;
            case DIGITAL_SWITCH_CLOSURE:
                // A switch closure reads slot 0 whatever index is asked for, so every index of it
                // shows the same ON or OFF text.
                on = (this.currentValues[0] == 1);
                outputString = (on ? mContext.getString(R.string.on) : mContext.getString(R.string.off)).toUpperCase();
                return outputString;
        }

        return outputString;
    }
}
