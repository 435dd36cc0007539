/*
 * Builds a sensor card: initView picks a one-reading or three-reading layout from the sensor's
 * kind and binds the labels. It then fills the title and readings from thisSensor, using the
 * unit's metric or English preference. Analog sensors and most digital sensors show one reading,
 * with value and unit joined in one label. DIGITAL_TIPPING_BUCKET, DIGITAL_ET_GAGE and
 * DIGITAL_ICON_LINK_RAIN digital sensors show readings captioned 12 h, 24 h and year, with units
 * in separate labels. thisSensor must be assigned before initView runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SensorWidgetView extends WidgetView {

    /**
     * The sensor to display; initView reads it and writes its preferredMeasurementType, with no
     * null check once a layout is inflated.
     */
    public Sensor thisSensor;
    public TextView titleLabel;
    /**
     * Rows 1 to 3 each have a caption, a value and a unit label; single-reading sensors write only
     * row 1, and the unit labels are written only in the three-reading case.
     */
    public TextView measurement1Label;
    public TextView measurement2Label;
    public TextView measurement3Label;
    public TextView value1Label;
    public TextView value2Label;
    public TextView value3Label;
    public TextView unit1Label;
    public TextView unit2Label;
    public TextView unit3Label;

    public SensorWidgetView(Context context) {
        super(context);
    }

    public SensorWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        super.initView(context);
        // Defaults to the single-reading layout; the check below replaces it only for the three
        // digital types that show 12 h, 24 h and year readings.
        layoutResourceID = R.layout.view_sensor_widget_1_value;

        // A null thisSensor fails instanceof here and keeps the single-reading layout, but the
        // title line below dereferences it, so it must be non-null by now.
        if (this.thisSensor instanceof DigitalSensor && (((DigitalSensor)this.thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET ||
                ((DigitalSensor)this.thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE ||
                ((DigitalSensor)this.thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN)) {
            layoutResourceID = R.layout.view_sensor_widget_3_values;
        }

        if (layoutResourceID != -1) {
            View contentView = inflate(context, layoutResourceID, this);

            titleLabel = (TextView) contentView.findViewById(R.id.title_label);
            measurement1Label = (TextView) contentView.findViewById(R.id.measurement_1_label);
            measurement2Label = (TextView) contentView.findViewById(R.id.measurement_2_label);
            measurement3Label = (TextView) contentView.findViewById(R.id.measurement_3_label);
            value1Label = (TextView) contentView.findViewById(R.id.value_1_label);
            value2Label = (TextView) contentView.findViewById(R.id.value_2_label);
            value3Label = (TextView) contentView.findViewById(R.id.value_3_label);
            unit1Label = (TextView) contentView.findViewById(R.id.unit_1_label);
            unit2Label = (TextView) contentView.findViewById(R.id.unit_2_label);
            unit3Label = (TextView) contentView.findViewById(R.id.unit_3_label);

            titleLabel.setText(thisSensor.alias);

            // Written before any value or unit string is requested, so every getter below runs
            // after the sensor has the unit's metric or English choice.
            thisSensor.preferredMeasurementType = thisUnit.shouldDisplayMetricUnits() ?
                    RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC :
                    RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;

            if (thisSensor instanceof AnalogSensor) {

                // Only the first measurement type is shown; a non-numeric reading replaces the
                // value text and no unit is appended to it.
                RenraRenApplication.measurementType type = thisSensor.getMeasurementTypeArray().get(0);
                measurement1Label.setText(type.toString(mContext) + ":");

                if (thisSensor.showsNumericValue(0)) {
                    String valString = thisSensor.getCurrentValueString(mContext, 0);
                    String unitString = thisSensor.getMeasurementUnitString(mContext, 0);

                    value1Label.setText(valString + unitString);
                } else {
                    value1Label.setText(thisSensor.getNonNumericValueString(0));
                }
            } else if (thisSensor instanceof DigitalSensor) {


                // These are the same three types as in the layout choice, so this branch always
                // runs against the three-value layout, whose rows 2 and 3 it fills.
                if (((DigitalSensor) thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET ||
                        ((DigitalSensor) thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE ||
                        ((DigitalSensor) thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {

                    int index1 = 0;
                    int index2 = 0;
                    int index3 = 0;
                    // DIGITAL_ICON_LINK_RAIN reads its three values from indices 1 to 3, skipping
                    // index 0, while the other two types use 0 to 2; for example, row 2 comes from
                    // index 2 for DIGITAL_ICON_LINK_RAIN and from index 1 for DIGITAL_ET_GAGE.
                    if (((DigitalSensor) thisSensor).type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN) {
                        index1 = 1;
                        index2 = 2;
                        index3 = 3;
                    } else {
                        index1 = 0;
                        index2 = 1;
                        index3 = 2;
                    }

                    measurement1Label.setText("12" + mContext.getString(R.string.hour_abbreviation));
                    measurement2Label.setText("24" + mContext.getString(R.string.hour_abbreviation));
                    measurement3Label.setText(mContext.getString(R.string.year_title));

                    // Units go in their own labels here, so the value labels below get the bare
                    // value string, unlike the single-reading path, which concatenates value and
                    // unit.
                    unit1Label.setText(((DigitalSensor) thisSensor).getMeasurementUnitString(mContext, index1));
                    unit2Label.setText(((DigitalSensor) thisSensor).getMeasurementUnitString(mContext, index2));
                    unit3Label.setText(((DigitalSensor) thisSensor).getMeasurementUnitString(mContext, index3));

                    if (thisSensor.showsNumericValue(index1))
                        value1Label.setText(thisSensor.getCurrentValueString(mContext, index1));
                    else
                        value1Label.setText(thisSensor.getNonNumericValueString(index1));

                    if (thisSensor.showsNumericValue(index2))
                        value2Label.setText(thisSensor.getCurrentValueString(mContext, index2));
                    else
                        value2Label.setText(thisSensor.getNonNumericValueString(index2));

                    if (thisSensor.showsNumericValue(index3))
                        value3Label.setText(thisSensor.getCurrentValueString(mContext, index3));
                    else
                        value3Label.setText(thisSensor.getNonNumericValueString(index3));

                } else {
                    // Any other digital type uses the single-reading layout and is filled the same
                    // way as an analog sensor.
                    RenraRenApplication.measurementType type = thisSensor.getMeasurementTypeArray().get(0);
                    measurement1Label.setText(type.toString(mContext) + ":");

                    if (thisSensor.showsNumericValue(0)) {
                        String valString = thisSensor.getCurrentValueString(mContext, 0);
                        String unitString = thisSensor.getMeasurementUnitString(mContext, 0);

                        value1Label.setText(valString + unitString);
                    } else {
                        value1Label.setText(thisSensor.getNonNumericValueString(0));
                    }
                }


            }

        }
    }

}
