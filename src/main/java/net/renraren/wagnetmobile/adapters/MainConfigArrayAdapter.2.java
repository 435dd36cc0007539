package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list of a unit's configuration, one group per section. Each child row shows a title
 * and value and opens an editor or toggles a switch. Group positions are matched against the
 * section index fields in order, so the first matching section wins. A section not used for a
 * device should hold a value that no group position takes.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter {

    // Static Member Variables
    public static Activity thisActivity;

    /**
     * Decides whether rows are clickable at all, and is used for some device-type checks in the
     * sensor and Commander VP sections.
     */
    public Unit thisUnit;
    /**
     * Rows display and edit this unit.
     */
    public Unit tempUnit;

    //group index of each configuration section
    public int generalSection;
    public int limitsSection;
    public int runTimeSection;
    public int sensorsSection;
    public int miscSection;
    public int coordsSection;
    public int precisionLinkRelay3Section;
    public int precisionLinkRelay4Section;
    public int precisionLinkRelay5Section;
    public int commanderVPMiscSection;
    public int trackerMiscSection;

    public int secondRelayRow;
    public int w2cpRow;


    /**
     * Builds one child row. Within each section, a row index of -1 never matches, since child
     * positions start at 0, so -1 hides that row. Row numbering must agree with the child counts
     * the list is given, or positions fall through every branch and come back as an empty
     * two-label row.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The preference is read for each row, so a units change shows on the next redraw without
        // rebuilding the adapter.
        boolean usesMetric = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);


        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // A fresh row is inflated on every call and the recycled convertView is discarded. Switch
        // rows inflate again below, so field_title and field_value then refer to a view that is
        // not returned.
        convertView = inflater.inflate(R.layout.list_item_two_labels, parent, false);

        TextView field_title = convertView.findViewById(R.id.text_label);
        TextView field_value = convertView.findViewById(R.id.detail_text_label);


        // Every row of every section reads this cast, so tempUnit must always be a PivotController
        // or a subclass. Otherwise a ClassCastException is thrown before any section is chosen,
        // including for footer rows.
        PivotController pivotController = (PivotController) tempUnit;


        // When a group has a footer (anything other than a single space), its last child position
        // shows the footer instead of a data row. The section's own rows therefore have to fit in
        // the positions before it.
        if (isLastChild && !getFooterForGroup(groupPosition).equals(" ")) {

            convertView = inflater.inflate(R.layout.list_item_footer,parent, false);

            TextView footer = convertView.findViewById(R.id.footer_text);

            footer.setText(getFooterForGroup(groupPosition));

            // Tablets draw the footer on white; other devices use the light gray background.
            if(thisActivity.getResources().getBoolean(R.bool.isTablet))
                convertView.setBackgroundColor(Color.WHITE);
            else
                convertView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.light_gray_background));

        }
        //General Configuration Section
        else if (groupPosition == generalSection){

            /**
             * There are many different combinations built up
             * based on which device type is being configured
             */

            //each one of these possibilities for layout is given a constant integer
            //value so that the getChildView(...) implementation can easily display the
            //proper data.  Positive values correspond to a specific child view, and
            //a value of -1 means that it is not displayed for this particular device

            int name_row = 0;
            int pivot_type_row;
            int lateral_row;
            int length_row;
            int endgun_length_row;
            int flow_rate_row;
            int endgun_flow_rate_row;
            int yearly_allotment_row;
            int year_start_date_row;


            //CVPs and Icon Links share the same layout
            if(tempUnit.isCommanderVP() || tempUnit.isIconLink()) {

                // CVP and Icon Link have no pivot type row, giving eight rows 0 to 7.
                pivot_type_row = -1;
                lateral_row = 1;
                length_row = 2;
                endgun_length_row = 3;
                flow_rate_row = 4;
                endgun_flow_rate_row = 5;
                yearly_allotment_row = 6;
                year_start_date_row = 7;

            }
            else if (tempUnit.isPrecisionLink()) {

                // Six rows 0 to 5; no yearly allotment or year start date.
                pivot_type_row = -1;
                lateral_row = 1;
                length_row = 2;
                endgun_length_row = 3;
                flow_rate_row = 4;
                endgun_flow_rate_row = 5;
                yearly_allotment_row = -1;
                year_start_date_row = -1;

            }
            else if(!tempUnit.isTrackerSP()) {

                // Any device not handled above gets the pivot type row at 1 and nine rows in
                // total.
                pivot_type_row = 1;
                lateral_row = 2;
                length_row = 3;
                endgun_length_row = 4;
                flow_rate_row = 5;
                endgun_flow_rate_row = 6;
                yearly_allotment_row = 7;
                year_start_date_row = 8;

            }
            else {

                // This last branch covers trackers: five rows, no end gun flow rate, allotment or
                // start date.
                pivot_type_row = -1;
                lateral_row = 1;
                length_row = 2;
                endgun_length_row = 3;
                flow_rate_row = 4;
                endgun_flow_rate_row = -1;
                yearly_allotment_row = -1;
                year_start_date_row = -1;

            }

            //display the data in the proper row in each group
            if (childPosition == name_row){

                field_title.setText(thisActivity.getString(R.string.name_title));
                field_value.setText(tempUnit.alias);

                convertView.setOnClickListener(new InputTextListener(1));

            }
            else if (childPosition == pivot_type_row){

                field_title.setText(thisActivity.getString(R.string.pivot_type_title));

                field_value.setText(pivotController.pivotType.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(1));

            }
            else if (childPosition == lateral_row){

                field_title.setText(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.lateral_title));
                field_value.setText(pivotController.lateral.toString(thisActivity, tempUnit.unitType));

                convertView.setOnClickListener(new SelectionListener(2));

            }
            else if (childPosition == length_row){

                PivotController pivotPoint = (PivotController) tempUnit;

                // Whole units with grouping, e.g. 1320.6 shows as "1,321".
                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();

                // Circles show pivot length; laterals show travel distance, with a title to match.
                if (pivotPoint.lateral == RenraRenApplication.lateralType.CIRCLE){
                    field_title.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + englishUnit + ")");
                    field_value.setText(df.format(pivotPoint.getPivotLength()));

                }
                else{
                    field_title.setText(thisActivity.getString(R.string.field_length_title) + " (" + englishUnit + ")");
                    field_value.setText(df.format(pivotPoint.getTravelDistance(false)));

                }

                convertView.setOnClickListener(new InputTextListener(2));

            }
            else if (childPosition == endgun_length_row){

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + englishUnit + ")");

                PivotController pivotPoint = (PivotController) tempUnit;

                DecimalFormat df  = new DecimalFormat("#,##0");

                field_value.setText(df.format(pivotPoint.getEndgunLength()));

                convertView.setOnClickListener(new InputTextListener(3));

            }
            else if (childPosition == flow_rate_row){

                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + englishUnit + ")");
                field_value.setText( df.format(pivotController.getFlowRate()) );

                convertView.setOnClickListener(new InputTextListener(9));

            }
            else if (childPosition == endgun_flow_rate_row){

                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + englishUnit + ")");
                field_value.setText( df.format(pivotController.getEndgunFlowRate()) );

                convertView.setOnClickListener(new InputTextListener(21));

            }
            else if (childPosition == yearly_allotment_row){

                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();

                if (usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + englishUnit + ")");
                field_value.setText( df.format(pivotController.getYearlyAllotment()) );

                convertView.setOnClickListener(new InputTextListener(22));

            }
            else if (childPosition == year_start_date_row){

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());

                // Formatting in the unit's time zone keeps the month and day as they fall at the
                // unit. Near midnight the device's own zone could show the neighbouring day.
                sdf.setTimeZone(pivotController.timezone);

                field_title.setText(thisActivity.getString(R.string.year_start_date_title));
                field_value.setText(sdf.format(pivotController.yearStartDate));

                convertView.setOnClickListener(new InputTextListener(23));

            }
        }
        //Limit Configuration Section
        else if (groupPosition == limitsSection){

            int min_angle_row = 0;
            int max_angle_row = 1;
            int tracker_center_line_row;
            int tracker_angle_enabled_row;
            int road_angle_row = -1;

            //these rows are displayed based on certain conditions
            if (pivotController.roadAngleEnabled)
                road_angle_row = 4;

            //Trackers
            if (tempUnit.isTrackerSP()) {
                // Trackers never show the road angle switch or road angle row, whatever
                // roadAngleEnabled holds.
                tracker_center_line_row = 2;
                tracker_angle_enabled_row = -1;
                road_angle_row = -1;
            }
            else if (tempUnit.isPrecisionLink() || tempUnit.isFieldCommander()){
                tracker_center_line_row = -1;
                // Precision Link and Field Commander have no center line row, so the angle switch
                // moves to 2 and road angle to 3 while enabled.
                tracker_angle_enabled_row = 2;

                if (pivotController.roadAngleEnabled)
                    road_angle_row = 3;
                else
                    road_angle_row = -1;
            }
            else{
                tracker_center_line_row = 2;
                tracker_angle_enabled_row = 3;
            }


            if(childPosition == min_angle_row){
                field_title.setText(thisActivity.getString(R.string.min_angle_title));
                field_value.setText(String.valueOf(pivotController.min_angle) + "\u00b0");

                // Min and max angle open the same input id, 4.
                convertView.setOnClickListener(new InputTextListener(4));

            }
            else if(childPosition == max_angle_row){
                field_title.setText(thisActivity.getString(R.string.max_angle_title));
                field_value.setText(String.valueOf(pivotController.max_angle) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(4));

            }
            else if (childPosition == tracker_center_line_row){

                TrackerSP thisTrackerSP = (TrackerSP) tempUnit;

                field_title.setText(thisActivity.getString(R.string.panel_zero_angle_title));
                field_value.setText(new DecimalFormat("#,##0").format(thisTrackerSP.panelZero) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(13));

            }
            else if (childPosition == tracker_angle_enabled_row){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox angleEnabledCheckBox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.road_angle_enabled_title);

                if (pivotController.roadAngleEnabled)
                    angleEnabledCheckBox.setChecked(true);
                else
                    angleEnabledCheckBox.setChecked(false);

                // setChecked runs before this listener is attached, so setting the initial state
                // does not fire it. If the order were swapped, building the row would write the
                // flag back and call notifyDataSetChanged from inside getChildView.
                angleEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        pivotController.roadAngleEnabled = isChecked;

                        // The road angle row exists only while roadAngleEnabled is true, so the
                        // list is refreshed to add or remove that row.
                        notifyDataSetChanged();

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        pivotController.roadAngleEnabled = !pivotController.roadAngleEnabled;

                        notifyDataSetChanged();

                    }
                });

            }
            else if (childPosition == road_angle_row){

                field_title.setText(thisActivity.getString(R.string.road_angle_title));

                field_value.setText(new DecimalFormat("#,##0").format(pivotController.roadAngle) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(28));

            }
        }
        // full run time setting
        else if (groupPosition == runTimeSection){

            field_title.setText(thisActivity.getString(R.string.full_run_time_title));
            // For example, 12 hours and 30 minutes shows as "12 <hours> 30 <minute abbreviation>",
            // with the hours label lower-cased.
            field_value.setText(String.valueOf(pivotController.fullHr) + " " + thisActivity.getString(R.string.hours_title).toLowerCase() + " "  + String.valueOf(pivotController.fullMin) + " " + thisActivity.getString(R.string.minute_abbreviation));
            convertView.setOnClickListener(new InputTextListener(5));

        }
        //Sensor Config Section
        else if (groupPosition == sensorsSection) {

            //if pivot point
            if (tempUnit.isPivotPoint()) {

                PivotPoint pivotPoint = (PivotPoint) tempUnit;

                // Pivot points and Field Commanders configure only the first analog sensor.
                AnalogSensor sensor = tempUnit.analogSensors[0];

                // Voltages show three decimals, e.g. 0.5 shows as "0.500".
                DecimalFormat df = new DecimalFormat("#,##0.000");

                switch (childPosition) {

                    //sensor type row
                    case 0:
                        field_title.setText(thisActivity.getString(R.string.sensor_type_title));

                        field_value.setText(sensor.getDisplayString(thisActivity));

                        convertView.setOnClickListener(new SelectionListener(3));


                        break;

                    //voltage at 0 psi row
                    case 1:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_0_title));


                        field_value.setText(df.format(pivotPoint.zpsi));

                        convertView.setOnClickListener(new InputTextListener(6));


                        break;

                    //voltage at 100 psi row
                    case 2:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_100_psi));


                        field_value.setText(df.format(pivotPoint.hunpsi));

                        convertView.setOnClickListener(new InputTextListener(7));


                        break;

                }

            }
            //if field commander
            else if (tempUnit.isFieldCommander()) {

                FieldCommander fieldCommander = (FieldCommander) tempUnit;

                AnalogSensor sensor = tempUnit.analogSensors[0];

                DecimalFormat df = new DecimalFormat("#,##0.000");

                switch (childPosition) {

                    //sensor type row
                    case 0:
                        field_title.setText(thisActivity.getString(R.string.sensor_type_title));

                        field_value.setText(sensor.getDisplayString(thisActivity));

                        convertView.setOnClickListener(new SelectionListener(4));


                        // Field Commander has no 100 psi row; only rows 0 and 1 exist here.
                        break;

                    //voltage at 0 psi row
                    case 1:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_0_title));


                        field_value.setText(df.format(fieldCommander.zpsi));

                        convertView.setOnClickListener(new InputTextListener(8));


                        break;

                }

            }
            //if precision link
            else if (thisUnit.isPrecisionLink()) {

                //Analog Config Rows
                if (childPosition < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE) {

                    field_title.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));

                    // The device type is decided from thisUnit, while sensor data is read from
                    // tempUnit. Both must be the same kind of device for the array sizes to match.
                    AnalogSensor sensor = tempUnit.analogSensors[childPosition];

                    field_value.setText(sensor.getDisplayString(thisActivity));

                    // The selection id grows with the child position: child 0 gives 8, child 1
                    // gives 9, and so on across the analog and digital rows.
                    convertView.setOnClickListener(new SelectionListener(8 + childPosition));

                }
                //past the analog rows we display the digital config rows
                else {

                    // Digital rows follow the analog rows. With N analog inputs, child N is
                    // labelled Digital 1 and reads digitalSensors[0].
                    int digitalIndex = childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;

                    field_title.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalIndex + 1));

                    DigitalSensor digitalSensor = tempUnit.digitalSensors[childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE];

                    // The cast is guarded by the sensor type, so only sensors typed as flow meters
                    // get the flow meter display string.
                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {

                        FlowMeter flowMeter = (FlowMeter) digitalSensor;

                        field_value.setText(flowMeter.getFlowMeterDisplayString());

                    } else {
                        field_value.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    // If Precision Link set up Digital Config Row
                    convertView.setOnClickListener(new SelectionListener(8 + childPosition));

                }

            }
            else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {

                //Analog Config Rows
                if (childPosition < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE) {

                    field_title.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));

                    AnalogSensor sensor = tempUnit.analogSensors[childPosition];

                    field_value.setText(sensor.getDisplayString(thisActivity));

                    // Same scheme offset by 18: child 0 gives 18, child 1 gives 19.
                    convertView.setOnClickListener(new SelectionListener(18 + childPosition));

                }
                //past the analog rows we display the digital config rows
                else {

                    int digitalIndex = childPosition - RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;

                    field_title.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalIndex + 1));

                    DigitalSensor digitalSensor = tempUnit.digitalSensors[childPosition - RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE];

                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {

                        FlowMeter flowMeter = (FlowMeter) digitalSensor;

                        field_value.setText(flowMeter.getFlowMeterDisplayString());

                    } else {
                        field_value.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    // Set up Digital Config Row
                    convertView.setOnClickListener(new SelectionListener(18 + childPosition));

                }

            }

        }
        // Miscellaneous settings
        else if (groupPosition == miscSection){

            // Set when one of the fixed rows 0 to 4 handled this position.
            boolean configured = false;

            // Default placeholders keep the reads below from hitting null when tempUnit is another
            // device type. For such devices the checkbox states shown come from a freshly
            // constructed object, not from tempUnit.
            PivotPoint pivotPoint = new PivotPoint();
            if (tempUnit.isPivotPoint())
                pivotPoint = (PivotPoint) tempUnit;

            FieldCommander fieldCommander = new FieldCommander();
            if (tempUnit.isFieldCommander())
                fieldCommander = (FieldCommander) tempUnit;


            //display type row
            if (childPosition == 0){

                //pivot point specific configuration
                if(tempUnit.isPivotPoint()){

                    field_title.setText(thisActivity.getString(R.string.display_type_title));
                    // A displayType of 1 shows "T-L"; any other value shows the agsense label.
                    if (pivotPoint.displayType == 1)
                        field_value.setText("T-L");
                    else
                        field_value.setText(thisActivity.getString(R.string.agsense_title));

                    convertView.setOnClickListener( new SelectionListener(5) );


                }
                //any other device
                else{

                    field_title.setText(thisActivity.getString(R.string.external_device_title) + " 1");
                    // Rows 0 and 1 index digitalSensors[0] and [1], so non pivot point devices
                    // shown here need at least two digital sensors, and every device needs at
                    // least two for row 1.
                    field_value.setText(tempUnit.digitalSensors[0].getDisplayString(thisActivity));
                    convertView.setOnClickListener( new SelectionListener(6) );

                }

                configured = true;

            }
            //external device row
            else if (childPosition == 1){

                field_title.setText(thisActivity.getString(R.string.external_device_title) + " 2");

                field_value.setText(tempUnit.digitalSensors[1].getDisplayString(thisActivity));
                convertView.setOnClickListener(new SelectionListener(7));

                configured = true;

            }
            //safety speed for endgun settings
            else if(childPosition == 2){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox saftey_speed_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.saftey_speed_endgun_message));

                if (fieldCommander.srse)
                    saftey_speed_checkbox.setChecked(true);
                else
                    saftey_speed_checkbox.setChecked(false);

                saftey_speed_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((FieldCommander) tempUnit).srse = isChecked;

                    }
                });

                // Tapping the row changes the model but not the checkbox view, so the list is
                // refreshed to redraw the checkbox with the new state.
                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((FieldCommander) tempUnit).srse = !((FieldCommander) tempUnit).srse;

                        notifyDataSetChanged();

                    }
                });

                configured = true;

            }
            //not on end gun row
            else if(childPosition == 3){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox not_on_end_gun_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.water_endgun_message));

                if (fieldCommander.wre)
                    not_on_end_gun_checkbox.setChecked(true);
                else
                    not_on_end_gun_checkbox.setChecked(false);

                not_on_end_gun_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((FieldCommander) tempUnit).wre = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((FieldCommander) tempUnit).wre = !((FieldCommander) tempUnit).wre;

                        notifyDataSetChanged();

                    }
                });

                configured = true;

            }
            //Duty Cycle Period
            else if(childPosition == 4){

                field_title.setText(thisActivity.getString(R.string.duty_cycle_period));
                field_value.setText(fieldCommander.dutyCyclePeriod.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(16));

                configured = true;

            }

            // w2cpRow and secondRelayRow are checked only when none of the fixed positions 0 to 4
            // matched. They must hold a position outside 0..4 to ever be drawn; -1 hides them.
            if(!configured){

                if(childPosition == w2cpRow){

                    convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                    TextView switchMessage = convertView.findViewById(R.id.text_label);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox);

                    switchMessage.setText(thisActivity.getString(R.string.water_speed_message));

                    if (fieldCommander.w2cp)
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            ((FieldCommander) tempUnit).w2cp = isChecked;

                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            ((FieldCommander) tempUnit).w2cp = !((FieldCommander) tempUnit).w2cp;

                            notifyDataSetChanged();

                        }
                    });

                }
                else if(childPosition == secondRelayRow){

                    field_title.setText(thisActivity.getString(R.string.relay_2_control_title));
                    field_value.setText(tempUnit.relay2.getDisplayString(thisActivity));

                    convertView.setOnClickListener(new SelectionListener(17));

                }

            }
        }
        //Tracker Sp miscellaneous settings
        else if (groupPosition == trackerMiscSection){

            int aux_1_out_row = 0;
            int aux_2_out_row = 1;
            int min_app_rate_row = 2;
            int max_app_rage_row = 3;
            int panel_zero_angle_row = 4;

            TrackerSP trackerSP = (TrackerSP) tempUnit;

            DecimalFormat df  = new DecimalFormat("#,##0");
            DecimalFormat df_rev  = new DecimalFormat("#,##0.0");
            DecimalFormat df_inch  = new DecimalFormat("#,##0.00");

            //aux 1 relay
            if (childPosition == aux_1_out_row) {

                field_title.setText(thisActivity.getString(R.string.aux_1_out_title));

                field_value.setText(trackerSP.relay1.alias);

                // Both aux output rows open the same input id, 11.
                convertView.setOnClickListener(new InputTextListener(11));

            }
            //aux 2 relay
            else if (childPosition == aux_2_out_row) {

                field_title.setText(thisActivity.getString(R.string.aux_2_out_title));

                field_value.setText(trackerSP.relay2.alias);

                convertView.setOnClickListener(new InputTextListener(11));

            }
            //min application rate
            else if (childPosition == min_app_rate_row) {

                String abbreviation = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();

                if(usesMetric) {

                    abbreviation = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();

                    // Metric rates of 100 or more drop decimals, smaller ones keep one: 125.4
                    // shows "125" and 12.34 shows "12.3".
                    double min = trackerSP.getMinRate();

                    if (min >= 100)
                        field_value.setText(df.format(min));
                    else
                        field_value.setText(df_rev.format(min));

                }
                else{
                    // Inch rates always show two decimals, e.g. 0.456 shows "0.46".
                    field_value.setText(df_inch.format(trackerSP.getMinRate()));
                }

                field_title.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + abbreviation + ")");

                // Min and max application rate share input id 12.
                convertView.setOnClickListener(new InputTextListener(12));

            }
            //max application rate
            else if (childPosition == max_app_rage_row) {

                String abbreviation = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();

                if(usesMetric) {

                    abbreviation = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();

                    double max = trackerSP.getMaxRate();

                    if (max >= 100)
                        field_value.setText(df.format(max));
                    else
                        field_value.setText(df_rev.format(max));

                }
                else{
                    field_value.setText(df_inch.format(trackerSP.getMaxRate()));
                }

                field_title.setText(thisActivity.getString(R.string.max_app_rate_title) + " (" + abbreviation + ")");

                convertView.setOnClickListener(new InputTextListener(12));

            }
            //Panel Zero Row
            else if (childPosition == panel_zero_angle_row) {

                field_title.setText(thisActivity.getString(R.string.panel_zero_angle_title));

                field_value.setText(df.format(trackerSP.panelZero) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(13));

            }
        }
        //Commander VP or Icon Link Miscellaneous Settings
        else if (groupPosition == commanderVPMiscSection){

            /**
             * There are many different combinations built up
             * based on which device type is being configured
             */

            CommanderVP commander_vp = (CommanderVP) tempUnit;

            //each one of these possibilities for layout is given a constant integer
            //value so that the getChildView(...) implementation can easily display the
            //proper data.  Positive values correspond to a specific child view, and
            //a value of -1 means that it is not displayed for this particular device

            // End Gun Settings
            int endgun_3_row = -1;
            int endgun_4_row = -1;

            //TPMS Settings
            int pressure_mv_row = -1;
            int pressure_ma_row = -1;
            int pressure_switch_row = -1;
            int end_pressure_tpms_row = -1;

            // Layout used when no end gun or Icon Link rows are shown
            int duty_cycle_period_row = 0;
            int auto_stop_rev_row = 1;
            int auto_reverse_stop_delay_row = 2;
            int auto_restart_setting_row = 3;
            int pressure_delay_row = 4;
            int pressure_lower_limit_row = 5;

            // Aux Relay Control
            int aux_1_control_row = -1;
            int aux_1_alias_row = -1;
            int aux_1_rate_row = -1;

            int aux_2_control_row = -1;
            int aux_2_alias_row = -1;
            int aux_2_rate_row = -1;


            //This is a CVP
            if(thisUnit.isCommanderVP()){

                // We have End Guns
                if(commander_vp.hasEndgunConfig){

                    // The two end gun switches take rows 0 and 1 and shift every later row by two.
                    // A CVP without end guns keeps the defaults 0 to 5, so aux 1 control becomes
                    // 6.
                    endgun_3_row = 0;
                    endgun_4_row = 1;
                    duty_cycle_period_row = 2;
                    auto_stop_rev_row = 3;
                    auto_reverse_stop_delay_row = 4;
                    auto_restart_setting_row = 5;
                    pressure_delay_row = 6;
                    pressure_lower_limit_row = 7;

                }

            }
            // Icon Link also shows the TPMS rows
            else if(thisUnit.isIconLink()){

                // We have End Guns
                if(commander_vp.hasEndgunConfig){

                    // An Icon Link with end guns stacks end guns (0 to 1), TPMS switches (2 to 5),
                    // then the shared rows (6 to 11).
                    endgun_3_row = 0;
                    endgun_4_row = 1;
                    pressure_mv_row = 2;
                    pressure_ma_row = 3;
                    pressure_switch_row = 4;
                    end_pressure_tpms_row = 5;
                    duty_cycle_period_row = 6;
                    auto_stop_rev_row = 7;
                    auto_reverse_stop_delay_row = 8;
                    auto_restart_setting_row = 9;
                    pressure_delay_row = 10;
                    pressure_lower_limit_row = 11;

                }
                else{

                    // Without end guns, the TPMS switches take rows 0 to 3 and the shared rows
                    // start at 4.
                    pressure_mv_row = 0;
                    pressure_ma_row = 1;
                    pressure_switch_row = 2;
                    end_pressure_tpms_row = 3;
                    duty_cycle_period_row = 4;
                    auto_stop_rev_row = 5;
                    auto_reverse_stop_delay_row = 6;
                    auto_restart_setting_row = 7;
                    pressure_delay_row = 8;
                    pressure_lower_limit_row = 9;

                }

            }


            //the value of auxiliary relay rows is also dependant on the control type.  I.e.;
            //if the aux relay is set up for fertigation then the user needs to see the
            //alias and default rate rows
            if(thisUnit.isIconLink() || thisUnit.isCommanderVP()) {

                // The auxiliary relay programming rows start after the pressure lower limit
                aux_1_control_row = pressure_lower_limit_row + 1;

                // Aux 1 Relay
                // If relay 1 is controlling a chemical alias and rate row is displayed
                if (tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        || tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {

                    // A chemigation or fertigation relay adds an alias row and a rate row after
                    // its control row, pushing aux 2 down by two. For example, a CVP with end guns
                    // has pressure lower limit at 7 and aux 1 control at 8; a chemical relay 1
                    // puts alias at 9, rate at 10 and aux 2 control at 11. Without one, aux 2
                    // control is 9.
                    aux_1_alias_row = aux_1_control_row + 1;
                    aux_1_rate_row = aux_1_alias_row + 1;
                    aux_2_control_row = aux_1_rate_row + 1;

                }
                //Otherwise they can't configure alias or default rate
                else
                    aux_2_control_row = aux_1_control_row + 1;

                // Aux 2 Relay
                // If relay 2 is controlling a chemical alias and rate row is displayed
                if (tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        || tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {

                    // Aux 2 alias and rate follow aux 2 control wherever it landed; in the example
                    // above they become 12 and 13.
                    aux_2_alias_row = aux_2_control_row + 1;
                    aux_2_rate_row = aux_2_alias_row + 1;

                }

            }

            // Checks run in this order, so a row index claimed by two rows shows only the earlier
            // one.
            if(childPosition == endgun_3_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox endgun_3_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.endgun_3_title));

                if (commander_vp.hasEndgun3Equipped)
                    endgun_3_checkbox.setChecked(true);
                else
                    endgun_3_checkbox.setChecked(false);

                endgun_3_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((CommanderVP) tempUnit).hasEndgun3Equipped = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((CommanderVP) tempUnit).hasEndgun3Equipped = !((CommanderVP) tempUnit).hasEndgun3Equipped;

                        notifyDataSetChanged();

                    }
                });

            } else if (childPosition == endgun_4_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox endgun_4_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.endgun_4_title));

                if (commander_vp.hasEndgun4Equipped)
                    endgun_4_checkbox.setChecked(true);
                else
                    endgun_4_checkbox.setChecked(false);

                endgun_4_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((CommanderVP) tempUnit).hasEndgun4Equipped = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((CommanderVP) tempUnit).hasEndgun4Equipped = !((CommanderVP) tempUnit).hasEndgun4Equipped;

                        notifyDataSetChanged();

                    }
                });
            } else if (childPosition == pressure_mv_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox pressure_mv_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.pressure_mv_title));

                if (commander_vp.pressureMVFlag)
                    pressure_mv_checkbox.setChecked(true);
                else
                    pressure_mv_checkbox.setChecked(false);

                pressure_mv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((TrackerSP) tempUnit).pressureMVFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((TrackerSP) tempUnit).pressureMVFlag = !((TrackerSP) tempUnit).pressureMVFlag;

                        notifyDataSetChanged();
                    }
                });

            } else if (childPosition == pressure_ma_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox pressure_ma_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.pressure_ma_title));

                if (commander_vp.pressureMAFlag)
                    pressure_ma_checkbox.setChecked(true);
                else
                    pressure_ma_checkbox.setChecked(false);

                pressure_ma_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((TrackerSP) tempUnit).pressureMAFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((TrackerSP) tempUnit).pressureMAFlag = !((TrackerSP) tempUnit).pressureMAFlag;

                        notifyDataSetChanged();
                    }
                });

            } else if (childPosition == pressure_switch_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox pressure_switch_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.pressure_switch_title));

                if (commander_vp.pressureSwitchFlag)
                    pressure_switch_checkbox.setChecked(true);
                else
                    pressure_switch_checkbox.setChecked(false);

                pressure_switch_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((TrackerSP) tempUnit).pressureSwitchFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((TrackerSP) tempUnit).pressureSwitchFlag = !((TrackerSP) tempUnit).pressureSwitchFlag;

                        notifyDataSetChanged();

                    }
                });

            } else if (childPosition == end_pressure_tpms_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox end_pressure_tpms_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.end_pressure_tpms_title));

                if (commander_vp.endPressureTPMSFlag)
                    end_pressure_tpms_checkbox.setChecked(true);
                else
                    end_pressure_tpms_checkbox.setChecked(false);

                end_pressure_tpms_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((TrackerSP) tempUnit).endPressureTPMSFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        ((TrackerSP) tempUnit).endPressureTPMSFlag = !((TrackerSP) tempUnit).endPressureTPMSFlag;

                        notifyDataSetChanged();

                    }
                });
            }
            else if (childPosition == duty_cycle_period_row) {

                field_title.setText(thisActivity.getString(R.string.duty_cycle_period));
                field_value.setText(commander_vp.dutyCyclePeriod.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(16));

            }
            else if (childPosition == auto_stop_rev_row) {

                field_title.setText(thisActivity.getString(R.string.auto_stop_rev_title));
                field_value.setText(commander_vp.autoRevStop.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(21));

            } else if(childPosition == auto_reverse_stop_delay_row){

                field_title.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
                field_value.setText(commander_vp.autoRestartDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                convertView.setOnClickListener(new InputTextListener(14));

            }
            else if(childPosition == auto_restart_setting_row){

                field_title.setText(thisActivity.getString(R.string.auto_restart_setting_title));
                field_value.setText(commander_vp.autoRestart.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(22));

            }
            else if (childPosition == pressure_delay_row) {

                field_title.setText(thisActivity.getString(R.string.pressure_delay_title));
                field_value.setText(commander_vp.pressureDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                convertView.setOnClickListener(new InputTextListener(15));

            }
            else if(childPosition == pressure_lower_limit_row){

                field_title.setText(thisActivity.getString(R.string.pressure_lower_limit_title));

                // This row follows the unit's own metric setting, not the usesMetricUnits
                // preference that the general and tracker rows use. The unit text is appended with
                // no separator.
                if(thisUnit.shouldDisplayMetricUnits())
                    field_value.setText(commander_vp.getPressureLowerLimit() + RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity));
                else
                    field_value.setText(commander_vp.getPressureLowerLimit() + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity));

                convertView.setOnClickListener(new InputTextListener(16));

            }
            // Relay Control Setting
            else if(childPosition == aux_1_control_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                field_value.setText(tempUnit.relay1.controlType.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(23));

            }
            else if(childPosition == aux_1_alias_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
                field_value.setText(tempUnit.relay1.alias);

                convertView.setOnClickListener(new InputTextListener(17));

            }
            else if(childPosition == aux_1_rate_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation));

                // Rates show one decimal, e.g. 12.34 shows "12.3".
                DecimalFormat df = new DecimalFormat("#,##0.0");

                if(thisUnit.shouldDisplayMetricUnits()){
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay1)) + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                }
                else{
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay1)) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                convertView.setOnClickListener(new InputTextListener(19));

            }
            else if(childPosition == aux_2_control_row){

                field_title.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                field_value.setText(tempUnit.relay2.controlType.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(24));

            }
            else if(childPosition == aux_2_alias_row){

                field_title.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
                field_value.setText(tempUnit.relay2.alias);

                convertView.setOnClickListener(new InputTextListener(18));

            }
            else if(childPosition == aux_2_rate_row){

                field_title.setText(thisActivity.getString(R.string.aux_2_rate_abbreviation));

                DecimalFormat df = new DecimalFormat("#,##0.0");

                if(thisUnit.shouldDisplayMetricUnits()){
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay2)) + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                }
                else{
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay2)) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                convertView.setOnClickListener(new InputTextListener(20));
            }

        }
        //precision link relays 3, 4 and 5
        else if (groupPosition == precisionLinkRelay3Section || groupPosition == precisionLinkRelay4Section || groupPosition == precisionLinkRelay5Section){

            int relay_title_row = 0;
            int relay_alias_row = 1;
            int continuous_row = 2;
            int on_off_opp_row = 3;
            int rad_delay_row = 4;
            int disabled_row = -1;

            int relayInputId;
            int relaySelectId;

            PrecisionLink pl = (PrecisionLink) tempUnit;

            Relay plRelay;

            if(groupPosition == precisionLinkRelay3Section){

                plRelay = pl.relay3;
                // Relays 3, 4 and 5 use ids 25, 26 and 27 for both their text input and selection
                // listeners.
                relayInputId = 25;
                relaySelectId = 25;

            }
            else if (groupPosition == precisionLinkRelay4Section){

                plRelay = pl.relay4;
                relayInputId = 26;
                relaySelectId = 26;

            }

            else{

                plRelay = pl.relay5;
                relayInputId = 27;
                relaySelectId = 27;

            }

            // Relay 5 shows only the disabled switch at row 0 and its alias at row 1. The alias
            // row keeps its default of 1 here.
            if (groupPosition == precisionLinkRelay5Section){

                relay_title_row = -1;
                continuous_row = -1;
                rad_delay_row = -1;
                disabled_row = 0;
                on_off_opp_row = -1;

            }
            else if (plRelay.momentaryFlag && !plRelay.disabledFlag){

                // A momentary, enabled relay shows title, alias and a delay timer at row 2, with
                // no continuous or on/off opposite switches.
                continuous_row = -1;
                rad_delay_row = 2;
                on_off_opp_row = -1;

            }
            //Relay is disabled
            else if (plRelay.disabledFlag){

                // A disabled relay shows only its title row.
                relay_alias_row = -1;
                continuous_row = -1;
                rad_delay_row = -1;
                on_off_opp_row = -1;

            }

            // Relay configuration
            if(childPosition == relay_title_row){

                field_title.setText(thisActivity.getString(R.string.relay_title));

                if(plRelay.disabledFlag)
                    field_value.setText(thisActivity.getString(R.string.disabled));

                else if(plRelay.momentaryFlag)
                    field_value.setText(thisActivity.getString(R.string.momentary_relay_title));

                else
                    field_value.setText(thisActivity.getString(R.string.normal_title));


                // Only relays 3 and 4 get a selection listener for the title row; relay 5 never
                // reaches this row because its title row is -1.
                if (groupPosition == precisionLinkRelay3Section)
                    convertView.setOnClickListener(new SelectionListener(28));

                else if (groupPosition == precisionLinkRelay4Section)
                    convertView.setOnClickListener(new SelectionListener(29));

            }
            //Alias row
            else if(childPosition == relay_alias_row){
                field_title.setText(thisActivity.getString(R.string.name_title));
                field_value.setText(plRelay.alias);
                convertView.setOnClickListener(new InputTextListener(relayInputId));

            }
            //Continuous Radio Communication row
            else if(childPosition == continuous_row){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox continuous_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.continuous_radio_comm_title);

                // The state is set before the listener is attached, so building the row does not
                // write back to the relay.
                continuous_checkbox.setChecked(plRelay.continuousRadioCommFlag);

                // plRelay is assigned in several branches, so it is not effectively final and
                // cannot be captured by the anonymous listeners. This final copy lets them capture
                // it.
                final Relay theRelay = plRelay;

                continuous_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        theRelay.continuousRadioCommFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        theRelay.continuousRadioCommFlag = !theRelay.continuousRadioCommFlag;

                        notifyDataSetChanged();

                    }
                });

            }
            //On/Off Opposite row
            else if(childPosition == on_off_opp_row){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox on_off_opp_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.on_off_opposite_title);

                on_off_opp_checkbox.setChecked(plRelay.onOffOppFlag);

                final Relay theRelay = plRelay;

                on_off_opp_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        theRelay.onOffOppFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        theRelay.onOffOppFlag = !theRelay.onOffOppFlag;

                        notifyDataSetChanged();

                    }
                });

            }
            //Delay Timer row
            else if(childPosition == rad_delay_row){

                field_title.setText(R.string.delay_timer_title);
                field_value.setText(plRelay.delayTimer + " " + thisActivity.getString(R.string.minutes_title));

                convertView.setOnClickListener(new SelectionListener(relaySelectId));

            }

            // Relay Disabled Checkbox
            else if(childPosition == disabled_row) {

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox disabled_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.disabled);

                disabled_checkbox.setChecked(plRelay.disabledFlag);

                final Relay theRelay = plRelay;

                disabled_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        theRelay.disabledFlag = isChecked;

                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        theRelay.disabledFlag = !theRelay.disabledFlag;

                        notifyDataSetChanged();

                    }
                });

            }

        }
        // GPS Coordinates Config
        else if(groupPosition == coordsSection){

            int lat_row = 0;
            int lng_row = 1;
            int coord_button_row = 2;

            // Up to five decimals with trailing zeros dropped, e.g. 41.123456 shows "41.12346" and
            // 41.5 shows "41.5".
            DecimalFormat df  = new DecimalFormat("#.#####");

            if(childPosition == lat_row) {

                field_title.setText(thisActivity.getString(R.string.latitude));
                field_value.setText(df.format(tempUnit.latitude) + "\u00b0");

                // Latitude and longitude open the same input id, 10.
                convertView.setOnClickListener(new InputTextListener(10));

            }
            else if(childPosition == lng_row) {

                field_title.setText(thisActivity.getString(R.string.longitude));
                field_value.setText(df.format(tempUnit.longitude) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(10));

            }
            // Set Center or Corner Button
            else if(childPosition == coord_button_row) {

                // The button row reuses the two-label layout: the value is hidden and the title is
                // centered to read as a button.
                field_value.setVisibility(View.GONE);

                field_title.setGravity(Gravity.CENTER);

                // Context.getColor(int) requires API level 23 or higher.
                field_title.setTextColor(thisActivity.getColor(R.color.valley_blue_color));

                //default text view is for circle only
                if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE)
                    field_title.setText(thisActivity.getString(R.string.set_center_title));

                //else we tell them to set the corners
                else {

                    //default text is for rectangle
                    field_title.setText(thisActivity.getString(R.string.set_corners_title));

                    //Icon Link gets shape specific text
                    if (tempUnit.isIconLink())
                        field_title.setText(thisActivity.getString(R.string.set_linear_corners_title));

                }

                // Clears the value text as well as hiding it.
                field_value.setText("");

                convertView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        ((RenraRenApplication) thisActivity.getApplication()).tempUnit = tempUnit;

                        // The unit is stored on the application object before the broadcast is
                        // sent, so a receiver that reads it on delivery finds the unit being
                        // edited.
                        Intent intent = new Intent(thisActivity.getString(R.string.kShowSetCenterBroadcast));
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

                    }

                });

            }

        }

        // rows are read only when the unit doesn't allow configuration
        if (!thisUnit.allowsConfig())
            convertView.setOnClickListener(null);

        // Clearing the row click above does not detach the listeners set on checkboxes inside
        // switch rows.
        return convertView;
    }

}
