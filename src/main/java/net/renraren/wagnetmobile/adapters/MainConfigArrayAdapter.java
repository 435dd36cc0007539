/*
 * Shows one unit's configuration as an expandable list of setting groups, and edits a working copy
 * of that unit through dialogs. The constructor and notifyUnitChanged take the application's
 * current unit and a copy of either the application's pending tempUnit or that unit.
 * setSectionNumbers then gives each group a position, or -1 when the unit type hides it, and
 * getGroupCount, getGroupView, getChildrenCount and getChildView compare positions against these
 * fields to decide what to draw. Each row gets a SelectionListener or InputTextListener whose
 * integer id picks a list dialog, a text dialog or PivotTypesActivity; OK handlers write into
 * tempUnit and call notifyDataSetChanged, which recomputes the sections before the list redraws.
 * getChildrenCount also sets w2cpRow and secondRelayRow, which getChildView reads, and nothing
 * here writes tempUnit back into thisUnit; the coordinates button only parks it on the
 * application.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.ImageButton;
import java.util.ArrayList;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.text.InputType;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;
import android.util.Log;
import com.torvotor.valley365.activities.PivotTypesActivity;
import io.embrace.android.embracesdk.ViewSwazzledHooks;
import android.content.SharedPreferences;

/**
 * Expandable list of the configuration settings of a unit.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter {

	/**
	 * Shared by every instance because it is static. Each constructor call overwrites it, so all
	 * adapters use the most recently passed activity for resources, inflaters, dialogs and
	 * broadcasts.
	 */
	public static Activity thisActivity;
	
	/**
	 * The application's current unit as read at construction or in notifyUnitChanged. Code here
	 * reads it for read-only mode (allowsConfig), for the metric labels in the commander group and
	 * for several type checks, but never edits it.
	 */
	public Unit thisUnit;
	/**
	 * Working copy that every row displays and every dialog writes into. Listeners reach it
	 * through this field, so replacing it in notifyUnitChanged sends later edits to the new copy.
	 */
	public Unit tempUnit;

	/**
	 * Group positions assigned by setSectionNumbers in display order from 0. getChildView,
	 * getChildrenCount, getGroupView and getFooterForGroup compare a position against these in a
	 * fixed order, so the first field that matches decides the group. The three precision link
	 * relay fields are assigned only when the unit has extra relays.
	 */
	public int generalSection, limitsSection, runTimeSection, miscSection,
				sensorsSection, commanderVPMiscSection, coordsSection,
				trackerMiscSection, precisionLinkRelay3Section,
				precisionLinkRelay4Section, precisionLinkRelay5Section;

	/**
	 * Child positions of the two optional rows at the end of the miscellaneous group.
	 * getChildrenCount writes them and getChildView reads them, so getChildView depends on the
	 * count for that group having been computed first.
	 */
	public int w2cpRow, secondRelayRow;
	
	/**
	 * Keeps the activity for all later UI work and builds the working copy that the list edits.
	 */
	public MainConfigArrayAdapter(Activity c) {
		thisActivity = c;
		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisUnit = app.getCurrentUnit();			
		// A pending app.tempUnit takes priority over the current unit, so edits parked on the
		// application by the coordinates button are picked up again. In both cases the adapter
		// keeps the result of copy() and not the shared object.
		if (app.tempUnit != null) {
			tempUnit = app.tempUnit.copy();
		} else {
			tempUnit = thisUnit.copy();
		}
		// Section positions must exist before the list asks for getGroupCount or for any group's
		// rows.
		setSectionNumbers();		
	}

	// Assigns each config section its group position for the unit type; -1 marks a section the unit does not show.
	public void setSectionNumbers() {		
		// pivot stays null for units that are not PivotControllers; isCircle below treats that
		// case as a circle.
		PivotController pivot = null;
		if(tempUnit instanceof PivotController) {
			pivot = (PivotController) tempUnit;
		}
		// i is the running group position. Each ++i gives the next position to a shown group, so
		// hidden groups leave no gap in the numbering.
		int i = 0;
		// Only the commander and tracker branches set these two, so both are reset to -1 first to
		// keep an old value from matching a group.
		trackerMiscSection = -1;
		commanderVPMiscSection = -1;
		// The general group always comes first.
		generalSection = i;
		
		// Units without a pivot controller get the circle layout.
		boolean isCircle = (pivot == null) || (pivot.lateral == RenraRenApplication.lateralType.CIRCLE);
		
		// Example for the default branch: a circle unit gets general 0, limits 1, run time 2,
		// sensors 3, misc 4 and coordinates 5. A lateral unit loses limits, and every later group
		// moves up one, ending with coordinates at 4.
		switch (tempUnit.unitType)
		{
		// Commander and icon link units share one layout that has their own miscellaneous group in
		// place of miscSection. For a circle this gives general 0, limits 1, run time 2, sensors
		// 3, commander misc 4 and coordinates 5.
		case COMMANDER_VP_UNIT_TYPE:
		case ICON_LINK_UNIT_TYPE:
			miscSection = -1;
			limitsSection = (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			commanderVPMiscSection = ++i;
			coordsSection = ++i;
			break;
		// Trackers have no run time, sensor or general misc group. A circle tracker gets general
		// 0, limits 1, tracker misc 2 and coordinates 3, so getGroupCount returns 4.
		case TRACKER_SP_UNIT_TYPE:
			miscSection = -1;
			runTimeSection = -1;
			sensorsSection = -1;
			limitsSection = (pivot.lateral == RenraRenApplication.lateralType.CIRCLE) ? ++i : -1;
			trackerMiscSection = ++i;
			coordsSection = ++i;
			break;
		case PRECISION_LINK_UNIT_TYPE:
			// The extra relay groups sit between sensors and coordinates. A circle unit with extra
			// relays gets limits 1, run time 2, sensors 3, relays 3 to 5 at positions 4 to 6 and
			// coordinates 7, eight groups in all.
			PrecisionLink precLink = (PrecisionLink) tempUnit;
			miscSection = -1;
			limitsSection = (isCircle) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			if (precLink.hasExtraRelays) {
				precisionLinkRelay3Section = ++i;
				precisionLinkRelay4Section = ++i;
				precisionLinkRelay5Section = ++i;
			}
			coordsSection = ++i;
			break;
		// These three types get no assignments here beyond general and the two resets above, so
		// the remaining section fields keep whatever values they held before this call.
		case AQUA_TRAC_UNIT_TYPE:
		case CROP_LINK_UNIT_TYPE:
		case WEATHER_TRAC_UNIT_TYPE:
			break;
		default:
			// All other types use the full layout with miscSection, including the pivot point and
			// field commander units whose misc rows getChildView builds.
			limitsSection = (isCircle) ? ++i : -1;
			runTimeSection = ++i;
			sensorsSection = ++i;
			miscSection = ++i;
			coordsSection = ++i;
		}
	}



    /**
     * Inflates a new view on every call and never reuses convertView. It finds the group by
     * testing groupPosition against the section fields in a fixed order, then picks the row from
     * row indexes worked out for the unit type. It fills the title and value and attaches the
     * listener that edits that setting.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Read on every call, so a changed preference shows on the next redraw. Here it only
        // switches unit labels, and false selects the English labels.
        boolean usesMetric = PreferenceManager.getDefaultSharedPreferences(thisActivity).getBoolean("usesMetricUnits", false);


        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // Default two-label row. The footer, checkbox and button rows below inflate or restyle
        // their own views.
        convertView = inflater.inflate(R.layout.list_item_two_labels, parent, false);

        TextView field_title = convertView.findViewById(R.id.text_label);
        TextView field_value = convertView.findViewById(R.id.detail_text_label);


        // Cast once for all groups; branches that need a narrower type cast again locally.
        PivotController pivotController = (PivotController) tempUnit;


        // getChildrenCount adds one extra row when the group has a footer, so the last child
        // becomes the footer and not a setting. A single space is the no-footer marker. Example:
        // the run time group has 1 setting plus a footer, so child 1 is the footer.
        if (isLastChild && !getFooterForGroup(groupPosition).equals(" ")) {

            convertView = inflater.inflate(R.layout.list_item_footer,parent, false);

            TextView footer = convertView.findViewById(R.id.footer_text);

            footer.setText(getFooterForGroup(groupPosition));

            // The footer background differs between the tablet and phone layouts.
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
            // childPosition is never negative, so a row set to -1 can never match and its branch
            // is skipped. getChildrenCount decides how many of these rows actually exist.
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

                // Commander and icon link units skip the pivot type row and show rows 0 to 7;
                // getChildrenCount gives them 8 rows.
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

                // Precision link units stop after the end gun flow rate row; getChildrenCount
                // gives them 6 rows, 0 to 5.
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

                // Other non-tracker units include the pivot type row. Field commanders get 9 rows,
                // so all of 0 to 8 show. Any other type here gets 5 rows, so only name through end
                // gun length, rows 0 to 4, appear.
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

                // Trackers show rows 0 to 4, matching the 5 rows that getChildrenCount returns for
                // them.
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

                // The name row exists for every unit type because name_row is fixed at 0.
                field_title.setText(thisActivity.getString(R.string.name_title));
                field_value.setText(tempUnit.alias);

                // Config number 1 opens the text dialog that sets tempUnit.alias; an empty entry
                // keeps the old name.
                convertView.setOnClickListener(new InputTextListener(1));

            }
            else if (childPosition == pivot_type_row){

                field_title.setText(thisActivity.getString(R.string.pivot_type_title));

                // pivotType formats itself through the activity's resources.
                field_value.setText(pivotController.pivotType.toString(thisActivity));

                // Selection 1 is one of the ids that opens PivotTypesActivity and shows no dialog.
                convertView.setOnClickListener(new SelectionListener(1));

            }
            else if (childPosition == lateral_row){

                field_title.setText(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.lateral_title));
                // The lateral label also takes the unit type, so the same setting can read
                // differently on different devices.
                field_value.setText(pivotController.lateral.toString(thisActivity, tempUnit.unitType));

                // Selection 2 opens the circle/lateral picker. Confirming it calls
                // notifyDataSetChanged, which recomputes the sections and can add or remove the
                // limits group.
                convertView.setOnClickListener(new SelectionListener(2));

            }
            else if (childPosition == length_row){

                // The same row shows pivot length for a circle and travel distance otherwise;
                // InputTextListener(2) makes the same split when saving.
                PivotController pivotPoint = (PivotController) tempUnit;

                // Whole numbers with grouping, so 1320.6 shows as 1,321.
                DecimalFormat df  = new DecimalFormat("#,##0");

                // Only the label changes with the metric preference; the number shown is whatever
                // the getter returns.
                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();

                if (pivotPoint.lateral == RenraRenApplication.lateralType.CIRCLE){
                    field_title.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + englishUnit + ")");
                    field_value.setText(df.format(pivotPoint.getPivotLength()));

                }
                else{
                    field_title.setText(thisActivity.getString(R.string.field_length_title) + " (" + englishUnit + ")");
                    field_value.setText(df.format(pivotPoint.getTravelDistance(false)));

                }

                // Config 2 edits the length in a dialog and saves it through setPivotLength or
                // setLinearLength, depending on the lateral type at OK time.
                convertView.setOnClickListener(new InputTextListener(2));

            }
            else if (childPosition == endgun_length_row){

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + englishUnit + ")");

                PivotController pivotPoint = (PivotController) tempUnit;

                DecimalFormat df  = new DecimalFormat("#,##0");

                // Same whole-number format as the length row.
                field_value.setText(df.format(pivotPoint.getEndgunLength()));

                // Config 3 opens the end gun length dialog.
                convertView.setOnClickListener(new InputTextListener(3));

            }
            else if (childPosition == flow_rate_row){

                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + englishUnit + ")");
                // Shown as a whole number with grouping, labelled GPM or cubic meters per hour.
                field_value.setText( df.format(pivotController.getFlowRate()) );

                // Config 9 truncates the new flow rate to an int before setFlowRate.
                convertView.setOnClickListener(new InputTextListener(9));

            }
            else if (childPosition == endgun_flow_rate_row){

                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if(usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + englishUnit + ")");
                field_value.setText( df.format(pivotController.getEndgunFlowRate()) );

                // Config 21 opens the end gun flow rate dialog, which saves the value without
                // truncation.
                convertView.setOnClickListener(new InputTextListener(21));

            }
            else if (childPosition == yearly_allotment_row){

                // The allotment is labelled in gallons or liters and shown as a whole number with
                // grouping.
                DecimalFormat df  = new DecimalFormat("#,##0");

                String englishUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();

                if (usesMetric)
                    englishUnit = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();

                field_title.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + englishUnit + ")");
                field_value.setText( df.format(pivotController.getYearlyAllotment()) );

                // Config 22 truncates the allotment to an int when saving.
                convertView.setOnClickListener(new InputTextListener(22));

            }
            else if (childPosition == year_start_date_row){

                // Only month and day are shown; the year part of yearStartDate is not displayed.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());

                // Formatting in the pivot's time zone keeps the day shown the same as the unit's
                // day, not the phone's.
                sdf.setTimeZone(pivotController.timezone);

                field_title.setText(thisActivity.getString(R.string.year_start_date_title));
                field_value.setText(sdf.format(pivotController.yearStartDate));

                // Config 23 builds no text dialog; it opens showDatePickerAlert.
                convertView.setOnClickListener(new InputTextListener(23));

            }
        }
        //Limit Configuration Section
        else if (groupPosition == limitsSection){

            // Min and max angle are always rows 0 and 1; the later rows depend on the unit type
            // and the road angle flag.
            int min_angle_row = 0;
            int max_angle_row = 1;
            int tracker_center_line_row;
            int tracker_angle_enabled_row;
            // The road angle row starts hidden and is placed at 4 for units whose flag is set; the
            // branches below may then move or hide it.
            int road_angle_row = -1;

            //these rows are displayed based on certain conditions
            if (pivotController.roadAngleEnabled)
                road_angle_row = 4;

            //Trackers
            if (tempUnit.isTrackerSP()) {
                // Trackers get the center line at 2 and never the toggle or road angle, three rows
                // in all.
                tracker_center_line_row = 2;
                tracker_angle_enabled_row = -1;
                road_angle_row = -1;
            }
            else if (tempUnit.isPrecisionLink() || tempUnit.isFieldCommander()){
                // Precision link and field commander units get the road angle toggle at 2 and the
                // road angle value at 3 only while the flag is set, so 3 or 4 rows.
                tracker_center_line_row = -1;
                tracker_angle_enabled_row = 2;

                if (pivotController.roadAngleEnabled)
                    road_angle_row = 3;
                else
                    road_angle_row = -1;
            }
            else{
                // Remaining types get the center line at 2, the toggle at 3 and road angle at 4
                // when enabled. For a commander with the flag set, getChildrenCount returns 5
                // rows, 0 to 4.
                tracker_center_line_row = 2;
                tracker_angle_enabled_row = 3;
            }


            if(childPosition == min_angle_row){
                field_title.setText(thisActivity.getString(R.string.min_angle_title));
                // Angles are shown as stored with a degree sign. String.valueOf prints a double
                // with its decimal part, for example 45.0°.
                field_value.setText(String.valueOf(pivotController.min_angle) + "\u00b0");

                // Both angle rows share config 4, one dialog that edits min and max together.
                convertView.setOnClickListener(new InputTextListener(4));

            }
            else if(childPosition == max_angle_row){
                field_title.setText(thisActivity.getString(R.string.max_angle_title));
                field_value.setText(String.valueOf(pivotController.max_angle) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(4));

            }
            else if (childPosition == tracker_center_line_row){

                // Panel zero is shown as a whole number; config 13 clamps new values to 0–359.
                TrackerSP thisTrackerSP = (TrackerSP) tempUnit;

                field_title.setText(thisActivity.getString(R.string.panel_zero_angle_title));
                field_value.setText(new DecimalFormat("#,##0").format(thisTrackerSP.panelZero) + "\u00b0");

                // Config 13 is the same dialog the tracker misc group uses for panel zero.
                convertView.setOnClickListener(new InputTextListener(13));

            }
            else if (childPosition == tracker_angle_enabled_row){

                // The toggle row switches to the checkbox layout, so the two-label views found
                // above are not used.
                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox angleEnabledCheckBox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.road_angle_enabled_title);

                // The checked state is set before the listener is attached, so filling the row
                // writes nothing back.
                if (pivotController.roadAngleEnabled)
                    angleEnabledCheckBox.setChecked(true);
                else
                    angleEnabledCheckBox.setChecked(false);

                // Tapping the checkbox writes the flag and refreshes. The refresh rebuilds the
                // group, so the road angle row appears or disappears and getChildrenCount changes
                // the row count.
                angleEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        pivotController.roadAngleEnabled = isChecked;

                        notifyDataSetChanged();

                    }
                });

                // Tapping elsewhere on the row flips the same flag; the checkbox shows the new
                // state when the row is rebuilt.
                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        pivotController.roadAngleEnabled = !pivotController.roadAngleEnabled;

                        notifyDataSetChanged();

                    }
                });

            }
            else if (childPosition == road_angle_row){

                field_title.setText(thisActivity.getString(R.string.road_angle_title));

                // Road angle is shown as a whole number even though config 28 can store a
                // fraction.
                field_value.setText(new DecimalFormat("#,##0").format(pivotController.roadAngle) + "\u00b0");

                // Config 28 clamps the entered road angle to 0–359.
                convertView.setOnClickListener(new InputTextListener(28));

            }
        }
        // full run time setting
        else if (groupPosition == runTimeSection){

            // One row shows hours and minutes. For example, fullHr 12 and fullMin 30 give 12 hours
            // 30 followed by the minute abbreviation, with the hours word lowercased.
            field_title.setText(thisActivity.getString(R.string.full_run_time_title));
            field_value.setText(String.valueOf(pivotController.fullHr) + " " + thisActivity.getString(R.string.hours_title).toLowerCase() + " "  + String.valueOf(pivotController.fullMin) + " " + thisActivity.getString(R.string.minute_abbreviation));
            // Config 5 edits hours and minutes in one two-field dialog.
            convertView.setOnClickListener(new InputTextListener(5));

        }
        //Sensor Config Section
        else if (groupPosition == sensorsSection) {

            //if pivot point
            if (tempUnit.isPivotPoint()) {

                // Pivot point sensor rows are the type at 0 and the two voltage calibration values
                // at 1 and 2. getChildrenCount shows only row 0 when the sensor is raw data or
                // none.
                PivotPoint pivotPoint = (PivotPoint) tempUnit;

                // Pivot points use only the first analog input.
                AnalogSensor sensor = tempUnit.analogSensors[0];

                // Voltages are shown to three decimals, for example 0.5 as 0.500.
                DecimalFormat df = new DecimalFormat("#,##0.000");

                switch (childPosition) {

                    //sensor type row
                    case 0:
                        field_title.setText(thisActivity.getString(R.string.sensor_type_title));

                        field_value.setText(sensor.getDisplayString(thisActivity));

                        // Selection 3 lists pressure sensor options. Changing the type resets both
                        // voltages to the new sensor's defaults.
                        convertView.setOnClickListener(new SelectionListener(3));


                        break;

                    //voltage at 0 psi row
                    case 1:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_0_title));


                        field_value.setText(df.format(pivotPoint.zpsi));

                        // Config 6 clamps the new value to 0.4–0.8.
                        convertView.setOnClickListener(new InputTextListener(6));


                        break;

                    //voltage at 100 psi row
                    case 2:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_100_psi));


                        field_value.setText(df.format(pivotPoint.hunpsi));

                        // Config 7 clamps the new value to 0–5.5.
                        convertView.setOnClickListener(new InputTextListener(7));


                        break;

                }

            }
            //if field commander
            else if (tempUnit.isFieldCommander()) {

                // Field commander sensor rows are the type at 0 and the 0 psi voltage at 1. The
                // second row is present only while the sensor type is not ANALOG_NONE.
                FieldCommander fieldCommander = (FieldCommander) tempUnit;

                AnalogSensor sensor = tempUnit.analogSensors[0];

                DecimalFormat df = new DecimalFormat("#,##0.000");

                switch (childPosition) {

                    //sensor type row
                    case 0:
                        field_title.setText(thisActivity.getString(R.string.sensor_type_title));

                        field_value.setText(sensor.getDisplayString(thisActivity));

                        // Selection 4 starts PivotTypesActivity and shows no dialog.
                        convertView.setOnClickListener(new SelectionListener(4));


                        break;

                    //voltage at 0 psi row
                    case 1:
                        field_title.setText(thisActivity.getString(R.string.voltage_at_0_title));


                        field_value.setText(df.format(fieldCommander.zpsi));

                        // Config 8 applies the same 0.4–0.8 clamp as the pivot point row.
                        convertView.setOnClickListener(new InputTextListener(8));


                        break;

                }

            }
            //if precision link
            else if (thisUnit.isPrecisionLink()) {

                //Analog Config Rows
                if (childPosition < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE) {

                    // Analog rows come first and are numbered from 1 for display. With A analog
                    // inputs, child A is the first digital row.
                    field_title.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));

                    AnalogSensor sensor = tempUnit.analogSensors[childPosition];

                    field_value.setText(sensor.getDisplayString(thisActivity));

                    // The selection id encodes the child: 8 for child 0, 9 for child 1 and so on.
                    // SelectionListener starts PivotTypesActivity for ids 8 to 16 and passes the
                    // id as ElementsFrom.
                    convertView.setOnClickListener(new SelectionListener(8 + childPosition));

                }
                //past the analog rows we display the digital config rows
                else {

                    // digitalIndex is zero-based; the label adds 1, so the first digital row reads
                    // Digital 1.
                    int digitalIndex = childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;

                    field_title.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalIndex + 1));

                    DigitalSensor digitalSensor = tempUnit.digitalSensors[childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE];

                    // Flow meters have their own summary string, so they skip the generic sensor
                    // text.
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

                    // Commander and icon link analog rows, numbered from 1 for display.
                    field_title.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));

                    AnalogSensor sensor = tempUnit.analogSensors[childPosition];

                    field_value.setText(sensor.getDisplayString(thisActivity));

                    // Ids start at 18 here. SelectionListener treats 18 as analog input 1 and 19
                    // and 20 as digital inputs 1 and 2.
                    convertView.setOnClickListener(new SelectionListener(18 + childPosition));

                }
                //past the analog rows we display the digital config rows
                else {

                    // Digital rows follow the analog rows; digitalIndex 0 is digital input 1 and
                    // reads digitalSensors[0].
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

            // configured records that one of the fixed rows 0 to 4 was built. The w2cpRow and
            // secondRelayRow checks below then run only for later positions, so an old value left
            // in those fields cannot override a fixed row.
            boolean configured = false;

            // Placeholders keep field reads valid for units of the other type; they are replaced
            // by tempUnit when it is that type.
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

                    // Pivot points have a single misc row, the display type; getChildrenCount
                    // returns 1 for them.
                    field_title.setText(thisActivity.getString(R.string.display_type_title));
                    // displayType 1 shows the literal label and any other value shows the resource
                    // string. This matches selection 5, which stores list index 0 or 1.
                    if (pivotPoint.displayType == 1)
                        field_value.setText("T-L");
                    else
                        field_value.setText(thisActivity.getString(R.string.agsense_title));

                    // Selection 5 shows the two-item display type list.
                    convertView.setOnClickListener( new SelectionListener(5) );


                }
                //any other device
                else{

                    // Field commander row 0 is external device 1, which reads digitalSensors[0].
                    field_title.setText(thisActivity.getString(R.string.external_device_title) + " 1");
                    field_value.setText(tempUnit.digitalSensors[0].getDisplayString(thisActivity));
                    // Selection 6 lists the options for digital input 1 and stores the choice in
                    // slot 0.
                    convertView.setOnClickListener( new SelectionListener(6) );

                }

                configured = true;

            }
            //external device row
            else if (childPosition == 1){

                // External device 2 reads digitalSensors[1], and selection 7 writes it.
                field_title.setText(thisActivity.getString(R.string.external_device_title) + " 2");

                field_value.setText(tempUnit.digitalSensors[1].getDisplayString(thisActivity));
                convertView.setOnClickListener(new SelectionListener(7));

                configured = true;

            }
            //safety speed for endgun settings
            else if(childPosition == 2){

                // Rows 2 and 3 are checkbox rows. Each reads fieldCommander, a placeholder unless
                // the unit is a field commander, and writes through a cast of tempUnit.
                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox saftey_speed_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.saftey_speed_endgun_message));

                if (fieldCommander.srse)
                    saftey_speed_checkbox.setChecked(true);
                else
                    saftey_speed_checkbox.setChecked(false);

                // The checkbox writes the flag without refreshing, since its own checked state
                // already shows the change.
                saftey_speed_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        ((FieldCommander) tempUnit).srse = isChecked;

                    }
                });

                // A tap on the row flips the flag and refreshes, so the rebuilt checkbox shows the
                // new value.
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

                // Same checkbox-and-row-tap pattern as the row above, for the wre flag.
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

                // Duty cycle period formats itself; selection 16 starts PivotTypesActivity.
                field_title.setText(thisActivity.getString(R.string.duty_cycle_period));
                field_value.setText(fieldCommander.dutyCyclePeriod.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(16));

                configured = true;

            }

            // These are positions past the fixed rows. At version 38 or later w2cpRow is 5, and
            // secondRelayRow follows the last row. Example: version 38 with relay 2 in use gives
            // fixed rows 0 to 4, w2cp at 5 and relay 2 at 6, seven rows.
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

                    // Same write-without-refresh checkbox and row-tap toggle as the other misc
                    // checkboxes, for the w2cp flag.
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

                    // Shown only while relay 2's control type is not RELAY_CONTROL_NONE, because
                    // only then does getChildrenCount add this row.
                    field_title.setText(thisActivity.getString(R.string.relay_2_control_title));
                    field_value.setText(tempUnit.relay2.getDisplayString(thisActivity));

                    // Selection 17 lists relay 2 control types. Picking the other type then asks
                    // for a name through showRelayNameDialog.
                    convertView.setOnClickListener(new SelectionListener(17));

                }

            }
        }
        //Tracker Sp miscellaneous settings
        else if (groupPosition == trackerMiscSection){

            // getChildrenCount gives trackers four misc rows, 0 to 3.
            int aux_1_out_row = 0;
            int aux_2_out_row = 1;
            int min_app_rate_row = 2;
            int max_app_rage_row = 3;
            int panel_zero_angle_row = 4;

            TrackerSP trackerSP = (TrackerSP) tempUnit;

            // Metric rates use whole numbers from 100 up and one decimal below that; inch rates
            // use two decimals. For example, 254.0 mm shows as 254, 12.34 mm as 12.3 and 0.5 in as
            // 0.50.
            DecimalFormat df  = new DecimalFormat("#,##0");
            DecimalFormat df_rev  = new DecimalFormat("#,##0.0");
            DecimalFormat df_inch  = new DecimalFormat("#,##0.00");

            //aux 1 relay
            if (childPosition == aux_1_out_row) {

                field_title.setText(thisActivity.getString(R.string.aux_1_out_title));

                field_value.setText(trackerSP.relay1.alias);

                // Both aux rows open config 11, one dialog that renames relay 1 and relay 2
                // together.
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

                // The abbreviation and number format both follow the metric preference; the value
                // from getMinRate is shown as returned.
                String abbreviation = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();

                if(usesMetric) {

                    abbreviation = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();

                    double min = trackerSP.getMinRate();

                    if (min >= 100)
                        field_value.setText(df.format(min));
                    else
                        field_value.setText(df_rev.format(min));

                }
                else{
                    field_value.setText(df_inch.format(trackerSP.getMinRate()));
                }

                field_title.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + abbreviation + ")");

                // Min and max rates share config 12, which edits both in one two-field dialog.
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
            // These stay -1 unless the unit is a commander or icon link with end gun
            // configuration; in that case they take rows 0 and 1.
            int endgun_4_row = -1;

            //TPMS Settings
            int pressure_mv_row = -1;
            // The four pressure flag rows get positions only for icon links.
            int pressure_ma_row = -1;
            int pressure_switch_row = -1;
            int end_pressure_tpms_row = -1;

            // Layout used when no end gun or Icon Link rows are shown
            int duty_cycle_period_row = 0;
            // Default positions, used as set for a commander without end gun configuration: rows 0
            // to 5.
            int auto_stop_rev_row = 1;
            int auto_reverse_stop_delay_row = 2;
            int auto_restart_setting_row = 3;
            int pressure_delay_row = 4;
            int pressure_lower_limit_row = 5;

            // Aux Relay Control
            int aux_1_control_row = -1;
            // Aux relay rows are placed after pressure lower limit below, so their positions
            // follow whichever layout was chosen.
            int aux_1_alias_row = -1;
            int aux_1_rate_row = -1;

            int aux_2_control_row = -1;
            int aux_2_alias_row = -1;
            int aux_2_rate_row = -1;


            //This is a CVP
            if(thisUnit.isCommanderVP()){

                // We have End Guns
                if(commander_vp.hasEndgunConfig){

                    // End guns push the shared rows down by two, to rows 2 to 7.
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

                    // Icon link with end guns: end guns at 0–1, pressure flags at 2–5 and shared
                    // rows at 6–11.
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

                    // Icon link without end guns: pressure flags at 0–3 and shared rows at 4–9.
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

                    // A chemigation or fertigation relay gets alias and rate rows right after its
                    // control row, which pushes relay 2 down by two. Example: a commander with end
                    // guns, relay 1 on chemigation and relay 2 not, gets aux 1 control 8, alias 9,
                    // rate 10 and aux 2 control 11; getChildrenCount returns 8 + 2 + 2 = 12.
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

                    // Relay 2's alias and rate rows come last, so nothing else has to shift.
                    aux_2_alias_row = aux_2_control_row + 1;
                    aux_2_rate_row = aux_2_alias_row + 1;

                }

            }

            // Rows set to -1 never match, so each position reaches at most one branch of this
            // chain.
            if(childPosition == endgun_3_row) {

                convertView = inflater.inflate(R.layout.list_item_switch, parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox endgun_3_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(thisActivity.getString(R.string.endgun_3_title));

                // The end gun flags are read from commander_vp, which is tempUnit itself.
                if (commander_vp.hasEndgun3Equipped)
                    endgun_3_checkbox.setChecked(true);
                else
                    endgun_3_checkbox.setChecked(false);

                // Same pattern as the misc checkboxes: the checkbox writes without refreshing, and
                // a row tap toggles and refreshes.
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

                // The pressure flag rows follow the same checkbox-and-row-tap pattern as the end
                // gun rows.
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

                // Selection 16 starts PivotTypesActivity here as well.
                field_title.setText(thisActivity.getString(R.string.duty_cycle_period));
                field_value.setText(commander_vp.dutyCyclePeriod.toString(thisActivity));

                convertView.setOnClickListener(new SelectionListener(16));

            }
            else if (childPosition == auto_stop_rev_row) {

                field_title.setText(thisActivity.getString(R.string.auto_stop_rev_title));
                field_value.setText(commander_vp.autoRevStop.toString(thisActivity));

                // Selection 21 lists the options from getAutoStopRevOptions and stores the chosen
                // enum.
                convertView.setOnClickListener(new SelectionListener(21));

            } else if(childPosition == auto_reverse_stop_delay_row){

                field_title.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
                // The delay is shown as an integer followed by the seconds abbreviation; config 14
                // clamps new values to 0–3000.
                field_value.setText(commander_vp.autoRestartDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                convertView.setOnClickListener(new InputTextListener(14));

            }
            else if(childPosition == auto_restart_setting_row){

                field_title.setText(thisActivity.getString(R.string.auto_restart_setting_title));
                field_value.setText(commander_vp.autoRestart.toString(thisActivity));

                // Selection 22 lists getAutoRestartSettingOptions and stores the chosen enum.
                convertView.setOnClickListener(new SelectionListener(22));

            }
            else if (childPosition == pressure_delay_row) {

                field_title.setText(thisActivity.getString(R.string.pressure_delay_title));
                field_value.setText(commander_vp.pressureDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                // Config 15 applies the same 0–3000 clamp to the pressure delay.
                convertView.setOnClickListener(new InputTextListener(15));

            }
            else if(childPosition == pressure_lower_limit_row){

                field_title.setText(thisActivity.getString(R.string.pressure_lower_limit_title));

                // The unit label here follows thisUnit.shouldDisplayMetricUnits and not the metric
                // preference used in other groups.
                if(thisUnit.shouldDisplayMetricUnits())
                    field_value.setText(commander_vp.getPressureLowerLimit() + RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity));
                else
                    field_value.setText(commander_vp.getPressureLowerLimit() + RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity));

                // Config 16 truncates the entry to an int and clamps the stored limit to 0–255.
                convertView.setOnClickListener(new InputTextListener(16));

            }
            // Relay Control Setting
            else if(childPosition == aux_1_control_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                field_value.setText(tempUnit.relay1.controlType.toString(thisActivity));

                // Selection 23 edits relay 1's control type. Picking chemigation or fertigation
                // adds its alias and rate rows on refresh.
                convertView.setOnClickListener(new SelectionListener(23));

            }
            else if(childPosition == aux_1_alias_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
                field_value.setText(tempUnit.relay1.alias);

                // Config 17 renames relay 1.
                convertView.setOnClickListener(new InputTextListener(17));

            }
            else if(childPosition == aux_1_rate_row){

                field_title.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation));

                // Rates are shown with one decimal, for example 12.34 as 12.3.
                DecimalFormat df = new DecimalFormat("#,##0.0");

                // The label follows thisUnit.shouldDisplayMetricUnits; the number comes from
                // getRelayRate.
                if(thisUnit.shouldDisplayMetricUnits()){
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay1)) + RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                }
                else{
                    field_value.setText(df.format(tempUnit.getRelayRate(tempUnit.relay1)) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                // Config 19 saves the rate for relay 1 through setRelayRateValue; config 20 does
                // the same for relay 2.
                convertView.setOnClickListener(new InputTextListener(19));

            }
            else if(childPosition == aux_2_control_row){

                field_title.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                field_value.setText(tempUnit.relay2.controlType.toString(thisActivity));

                // Selection 24 edits relay 2's control type from the same option list as relay 1.
                convertView.setOnClickListener(new SelectionListener(24));

            }
            else if(childPosition == aux_2_alias_row){

                field_title.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
                field_value.setText(tempUnit.relay2.alias);

                // Config 18 renames relay 2.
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

            // Default layout for a normal relay: type 0, name 1, continuous radio 2, on/off
            // opposite 3 and delay 4. These are the five rows getChildrenCount returns.
            int relay_title_row = 0;
            int relay_alias_row = 1;
            int continuous_row = 2;
            int on_off_opp_row = 3;
            int rad_delay_row = 4;
            // Only relay 5 uses the disabled checkbox row; relays 3 and 4 are disabled through
            // their type row.
            int disabled_row = -1;

            // Each relay's name dialog and delay list share one id: 25, 26 or 27 for relays 3, 4
            // and 5.
            int relayInputId;
            int relaySelectId;

            PrecisionLink pl = (PrecisionLink) tempUnit;

            Relay plRelay;

            // Any group reaching here that is not relay 3 or 4 is relay 5, so the else takes
            // relay5.
            if(groupPosition == precisionLinkRelay3Section){

                plRelay = pl.relay3;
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

            // Relay 5 shows the disabled checkbox at 0 and, when getChildrenCount gives it 2 rows,
            // its name at 1.
            if (groupPosition == precisionLinkRelay5Section){

                relay_title_row = -1;
                continuous_row = -1;
                rad_delay_row = -1;
                disabled_row = 0;
                on_off_opp_row = -1;

            }
            else if (plRelay.momentaryFlag && !plRelay.disabledFlag){

                // A momentary relay keeps its type and name rows and moves the delay to 2,
                // matching the 3 rows counted for it.
                continuous_row = -1;
                rad_delay_row = 2;
                on_off_opp_row = -1;

            }
            //Relay is disabled
            else if (plRelay.disabledFlag){

                // A disabled relay shows only its type row, matching the 1 row counted for it.
                relay_alias_row = -1;
                continuous_row = -1;
                rad_delay_row = -1;
                on_off_opp_row = -1;

            }

            // Relay configuration
            if(childPosition == relay_title_row){

                field_title.setText(thisActivity.getString(R.string.relay_title));

                // disabledFlag is checked first, so a relay with both flags set shows as disabled.
                if(plRelay.disabledFlag)
                    field_value.setText(thisActivity.getString(R.string.disabled));

                else if(plRelay.momentaryFlag)
                    field_value.setText(thisActivity.getString(R.string.momentary_relay_title));

                else
                    field_value.setText(thisActivity.getString(R.string.normal_title));


                // Type rows exist only for relays 3 and 4, with selections 28 and 29; relay 5 has
                // none.
                if (groupPosition == precisionLinkRelay3Section)
                    convertView.setOnClickListener(new SelectionListener(28));

                else if (groupPosition == precisionLinkRelay4Section)
                    convertView.setOnClickListener(new SelectionListener(29));

            }
            //Alias row
            else if(childPosition == relay_alias_row){
                field_title.setText(thisActivity.getString(R.string.name_title));
                field_value.setText(plRelay.alias);
                // Config 25, 26 or 27 renames this relay.
                convertView.setOnClickListener(new InputTextListener(relayInputId));

            }
            //Continuous Radio Communication row
            else if(childPosition == continuous_row){

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox continuous_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.continuous_radio_comm_title);

                // setChecked runs before the listener is attached, so filling the row writes
                // nothing back.
                continuous_checkbox.setChecked(plRelay.continuousRadioCommFlag);

                // A final local is needed so the anonymous listeners can capture the relay.
                final Relay theRelay = plRelay;

                // Checkbox taps write straight into the relay object held by tempUnit; row taps
                // toggle it and refresh.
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

                // The delay timer is shown in minutes.
                field_title.setText(R.string.delay_timer_title);
                field_value.setText(plRelay.delayTimer + " " + thisActivity.getString(R.string.minutes_title));

                // Selection 25, 26 or 27 lists getExtraRelayDelayTimerOptions for this relay.
                convertView.setOnClickListener(new SelectionListener(relaySelectId));

            }

            // Relay Disabled Checkbox
            else if(childPosition == disabled_row) {

                convertView = inflater.inflate(R.layout.list_item_switch,parent, false);

                TextView switchMessage = convertView.findViewById(R.id.text_label);
                CheckBox disabled_checkbox = convertView.findViewById(R.id.checkbox);

                switchMessage.setText(R.string.disabled);

                // Disabling relay 5 shrinks its group to one row at the next refresh. The checkbox
                // handler writes without refreshing, while a row tap refreshes.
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

            // Coordinate rows are latitude and longitude, plus the set-center or set-corners
            // button at 2 when the unit allows configuration.
            int lat_row = 0;
            int lng_row = 1;
            int coord_button_row = 2;

            // Up to five decimals without grouping, for example 41.123456 shows as 41.12346 and
            // -96.7 as -96.7.
            DecimalFormat df  = new DecimalFormat("#.#####");

            if(childPosition == lat_row) {

                field_title.setText(thisActivity.getString(R.string.latitude));
                field_value.setText(df.format(tempUnit.latitude) + "\u00b0");

                // Both coordinate rows open config 10, which edits latitude and longitude together
                // with no range checks.
                convertView.setOnClickListener(new InputTextListener(10));

            }
            else if(childPosition == lng_row) {

                field_title.setText(thisActivity.getString(R.string.longitude));
                field_value.setText(df.format(tempUnit.longitude) + "\u00b0");

                convertView.setOnClickListener(new InputTextListener(10));

            }
            // Set Center or Corner Button
            else if(childPosition == coord_button_row) {

                // The button row reuses the two-label layout: the value is hidden and the centered
                // title serves as the button text.
                field_value.setVisibility(View.GONE);

                field_title.setGravity(Gravity.CENTER);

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

                field_value.setText("");

                // Parks the working copy on the application and broadcasts a request. The title
                // text goes with it as machineType, so the receiver gets the same circle, corners
                // or linear-corners string. A later constructor or notifyUnitChanged picks the
                // parked copy up again.
                convertView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        ((RenraRenApplication) thisActivity.getApplication()).tempUnit = tempUnit;

                        Intent intent = new Intent(thisActivity.getString(R.string.kShowSetCenterBroadcast));
                        intent.putExtra("machineType", field_title.getText().toString());
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

                    }

                });

            }

        }

        // rows are read only when the unit doesn't allow configuration
        if (!thisUnit.allowsConfig())
            convertView.setOnClickListener(null);

        // The returned view is the footer, checkbox or two-label row built above; read-only units
        // keep it with no row click listener.
        return convertView;
    }

	/**
	 * Counts the rows of each group from tempUnit and, for the miscellaneous group, records
	 * w2cpRow and secondRelayRow for getChildView. The counts must agree with the row positions
	 * getChildView assigns; changing one without the other shows blank or missing rows.
	 */
	@Override
	public int getChildrenCount(int group) {
		// A group matching no branch keeps 0 rows and gets no footer.
		int rows = 0;

		if (group == generalSection) {
			// General rows: field commander 9, commander or icon link 8, precision link 6 and
			// every other type 5, rows 0 to 4.
			if (tempUnit.isFieldCommander()) {
				rows = 9;
			} else if (tempUnit.isIconLink() || tempUnit.isCommanderVP()) {
				rows = 8;
			} else if (tempUnit.isPrecisionLink()) {
				rows = 6;
			} else {
				rows = 5;
			}
		} else if (group == limitsSection) {
			PivotController pivotController = (PivotController) tempUnit;
			// Limits rows: commander and icon link get min, max, center line and toggle, plus road
			// angle when enabled. Trackers get 3. Other types get min, max and one more row, plus
			// road angle when enabled.
			if (tempUnit.isIconLink() || tempUnit.isCommanderVP()) {
				if (pivotController.roadAngleEnabled) {
					rows = 5;
				} else {
					rows = 4;
				}
			} else if (tempUnit.isTrackerSP()) {
				rows = 3;
			} else {
				if (pivotController.roadAngleEnabled) {
					rows = 4;
				} else {
					rows = 3;
				}
			}
		} else if (group == runTimeSection) {
			rows = 1;
		} else if (group == sensorsSection) {
			// A pivot point with a raw-data or absent sensor has no calibration, so only the type
			// row shows; otherwise the two voltage rows follow.
			if (tempUnit.isPivotPoint()) {
				int numSensors = tempUnit.analogSensors.length;
				AnalogSensor thisSensor = tempUnit.analogSensors[0];
				if (thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_RAW_DATA || thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE) {
					rows = 1;
				} else {
					rows = 3;
				}
			} else if (tempUnit.isFieldCommander()) {
				int numSensors = tempUnit.analogSensors.length;
				AnalogSensor thisSensor = null;
				// An exception from the indexing is printed and leaves thisSensor null.
				try {
					thisSensor = tempUnit.analogSensors[0];
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				// Field commanders show the zero-voltage row only while a sensor is selected.
				if (thisSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE) {
					rows = 1;
				} else {
					rows = 2;
				}
			} else if (thisUnit.isPrecisionLink()) {
				// Precision link shows one row per analog input, then one row per digital input.
				rows = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
				rows += RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
			} else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
				// Commander and icon link use their own input counts in the same
				// analog-then-digital order.
				rows = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
				rows += RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
			}
		} else if (group == miscSection) {

			if (tempUnit.isFieldCommander()) {
				// Units at version 38 or later get the w2cp checkbox at row 5, making 6 rows.
				// Earlier versions have 5 rows and leave w2cpRow untouched.
				if (tempUnit.version >= 38) {
					w2cpRow = 5;
					rows = 6;
				} else {
					rows = 5;
				}
				// Relay 2 gets a row only while it has a control type, and the row is added after
				// the last counted row. Example: version 38 with relay 2 set gives secondRelayRow
				// 6 and 7 rows.
				if (tempUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
					// relay 2
					secondRelayRow = rows;
					rows++;
				}
			} else if (tempUnit.isPivotPoint()) {
				// Pivot points show only the display type row.
				rows = 1;
			}
		} else if (group == trackerMiscSection) {
			rows = 4;
		} else if (group == commanderVPMiscSection) {

			// End gun configuration adds two checkbox rows to the six shared rows.
			if (((CommanderVP) thisUnit).hasEndgunConfig) {
				rows = 8;
			} else {
				rows = 6;
			}

			if (thisUnit.isIconLink()) {

				// Icon links add the four pressure flag rows.
				rows += 4;
			}

			if (thisUnit.isIconLink() || thisUnit.isCommanderVP()) {
				// Two aux control rows, plus alias and rate rows for each relay used for
				// chemigation or fertigation. Example: an icon link without end guns and both
				// relays on chemigation has 6 + 4 + 2 + 2 + 2 = 16 rows.
				rows += 2;
				if ((tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION)
						|| (tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)) {
					rows += 2;
				}
				if ((tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION)
						|| (tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)) {
					rows += 2;
				}
			}

		} else if (group == precisionLinkRelay3Section) {
			// Relay 3 has 1 row when disabled, 3 when momentary (type, name and delay) and 5
			// otherwise; relay 4 below follows the same rule.
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay3.disabledFlag) {
				rows = 1;
			} else if (precisionLink.relay3.momentaryFlag) {
				// momentary
				rows = 3;
			} else {
				rows = 5;
			}
		} else if (group == precisionLinkRelay4Section) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay4.disabledFlag) {
				rows = 1;
			} else if (precisionLink.relay4.momentaryFlag) {
				// momentary
				rows = 3;
			} else {
				rows = 5;
			}
		} else if (group == precisionLinkRelay5Section) {
			// Relay 5 has no type or delay rows: the disabled checkbox alone when disabled,
			// otherwise the checkbox and the name.
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			if (precisionLink.relay5.disabledFlag) {
				rows = 1;
			} else {
				rows = 2;
			}
		} else if (group == coordsSection) {
			// The set-center button row exists only when the unit allows configuration.
			if (thisUnit.allowsConfig()) {
				rows = 3;
			} else {
				rows = 2;
			}
		}

		// A footer row is added only to groups that already have rows, so empty groups stay empty.
		if ((rows != 0) && (!getFooterForGroup(group).equals(" "))) {
			// we have a footer so increase the number of children by 1
			rows++;
		}

		// The count includes the footer, which getChildView draws as the last child.
		return rows;
	}

	//
	// group
	//

	@Override
	public int getGroupCount() {
		// Every layout that sets coordsSection assigns it last, so its position plus one is the
		// group count. For a default circle unit this is 5 + 1 = 6.
		return coordsSection + 1;
	}

	/**
	 * Builds a fresh header on every call. Tablets use a layout whose extra buttons are hidden and
	 * whose 8dp margins are applied in code.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isGroupExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater2 = thisActivity.getLayoutInflater();
		View view;
		TextView textLabel;
		ImageButton imageButton;

		if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
			view = inflater2.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);
			((ImageButton) view.findViewById(R.id.left_image_button)).setVisibility(View.GONE);
			((ImageButton) view.findViewById(R.id.center_image_button)).setVisibility(View.GONE);
			// 8dp is converted to pixels with the display density, so density 2.0 gives 16 px.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
			imageButton = (ImageButton) view.findViewById(R.id.image_button);
			((ViewGroup.MarginLayoutParams) imageButton.getLayoutParams()).rightMargin = padding;
			textLabel = (TextView) view.findViewById(R.id.text_label);
			((ViewGroup.MarginLayoutParams) textLabel.getLayoutParams()).leftMargin = padding;
			View baseline = view.findViewById(R.id.baseline_bar_view);
			((ViewGroup.MarginLayoutParams) baseline.getLayoutParams()).setMargins(padding, 0, padding, 0);
		} else {
			view = inflater2.inflate(R.layout.list_item_group_view_button, parent, false);
			textLabel = (TextView) view.findViewById(R.id.text_label);
			imageButton = (ImageButton) view.findViewById(R.id.image_button);
		}

		// Titles are chosen with the same ordered comparisons as getChildView. All three misc
		// groups share one title, and an unmatched position gets an empty label.
		if (groupPosition == generalSection) {
			textLabel.setText(thisActivity.getString(R.string.general_title));
		} else if (groupPosition == limitsSection) {
			textLabel.setText(thisActivity.getString(R.string.graphical_limits_title));
		} else if (groupPosition == runTimeSection) {
			textLabel.setText(thisActivity.getString(R.string.full_run_time_title));
		} else if (groupPosition == sensorsSection) {
			textLabel.setText(thisActivity.getString(R.string.sensors_title));
		} else if (groupPosition == miscSection || groupPosition == trackerMiscSection || groupPosition == commanderVPMiscSection) {
			textLabel.setText(thisActivity.getString(R.string.misc_title));
		} else if (groupPosition == precisionLinkRelay3Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 3");
		} else if (groupPosition == precisionLinkRelay4Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 4");
		} else if (groupPosition == precisionLinkRelay5Section) {
			textLabel.setText(thisActivity.getString(R.string.relay_title) + " 5");
		} else if (groupPosition == coordsSection) {
			textLabel.setText(thisActivity.getString(R.string.gps_coords_title));
		} else {
			textLabel.setText("");
		}

		// The header's image button is hidden in both layouts.
		imageButton.setVisibility(View.GONE);

		return view;
	}

	//
	// child
	//

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows can be selected only when thisUnit allows configuration, matching the listener
		// removal in getChildView.
		if (thisUnit.allowsConfig()) {
			return true;
		} else {
			return false;
		}
	}

	// footers

	/**
	 * Simply returns any text we want to appear after each group. This value
	 * can be overridden to provide custom text for each group.
	 * 
	 */
	public String getFooterForGroup(int position) {
		// A single space means no footer. getChildView and getChildrenCount compare against
		// exactly this string, so an empty string would still count as a footer and add a blank
		// row.
		String footer = " ";

		// Limits groups always have a footer.
		if (position == limitsSection) {
			footer = thisActivity.getString(R.string.graphical_limits_message);
		} else if (position == runTimeSection && tempUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
			// The run time footer wording depends on whether the unit is set up as a circle.
			PivotController pivotController = (PivotController) tempUnit;
			if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
				footer = thisActivity.getString(R.string.full_run_time_circle_message);
			} else {
				footer = thisActivity.getString(R.string.full_run_time_lateral_message);
			}
		} else if (position == sensorsSection && tempUnit.isPrecisionLink()) {
			// Only precision link sensor groups get a footer.
			footer = thisActivity.getString(R.string.select_sensor_message);
		}

		return footer;
	}

	//
	// public methods
	//

	/**
	 * This interface is called from the outside to notify the adapter that the
	 * unit has been changed. This will then update and prepare the data for the
	 * table.
	 * 
	 */
	public void notifyUnitChanged() {
		// Reloads from the application and replaces tempUnit. Edits held only in the old copy are
		// dropped unless they were parked on app.tempUnit.
		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisUnit = app.getCurrentUnit();
		if (app.tempUnit != null) {
			tempUnit = app.tempUnit.copy();
		} else {
			tempUnit = thisUnit.copy();
		}

		setSectionNumbers();

		// notifyDataSetChanged runs setSectionNumbers again before the redraw.
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputing the sections first keeps group positions in step with edits. For example,
		// switching a default unit from circle to lateral sets limitsSection to -1 and moves run
		// time from 2 to 1 before the list asks again.
		setSectionNumbers();

		super.notifyDataSetChanged();
	}
	
	//
	// dialogs
	//
	
	
	/**
	 * Displays a yes/no dialog that sets whether the pulses of the digital
	 * sensor are counted.
	 * 
	 */
	public void showDigitalOptionsDialog(final DigitalSensor thisSensor) {
		// Defaults to No (index 1) unless the sensor already stored for that input has the same
		// type and a true first option.
		int checkedItem = 1;

		final CharSequence[] items = { thisActivity.getString(R.string.yes), thisActivity.getString(R.string.no) };

		// inputNum is 1-based, so input 1 is stored in slot 0.
		DigitalSensor edittedSensor = tempUnit.digitalSensors[thisSensor.inputNum - 1];
		if ((edittedSensor.type == thisSensor.type)
				&& (edittedSensor.optionalValues[0] instanceof Boolean)
				&& ((Boolean) edittedSensor.optionalValues[0] == true)) {
			checkedItem = 0;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setTitle(thisActivity.getString(R.string.count_pulses_title));

		// The empty handler lets the list track the choice; the OK handler reads it with
		// getCheckedItemPosition.
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {

			}
		});


		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				AlertDialog thisDialog = (AlertDialog) dialogInterface;
				int which = thisDialog.getListView().getCheckedItemPosition();

				// The option array is replaced by a single Boolean, which discards any earlier
				// options on this sensor object.
				thisSensor.optionalValues = new Object[1];

				if (which == 0) {
					thisSensor.optionalValues[0] = true;
				} else {
					thisSensor.optionalValues[0] = false;
				}

				// Only OK stores the sensor in tempUnit; Cancel leaves the slot unchanged.
				tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;

				notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				// nothing
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Displays a dialog that allows the user to choose flow meter.
	 * 
	 */
	public void showFlowMeterDialog(final FlowMeter thisSensor) {
		// Offers the flow meter types for this input, then starts the option dialog chain at
		// section 0. The sensor reaches tempUnit only when that chain finishes.
		ArrayList<FlowMeter> flowMeters;

		if (tempUnit.isPrecisionLink()) {
			PrecisionLink precisionLink = (PrecisionLink) tempUnit;
			flowMeters = precisionLink.getFlowMeterOptionsForInput(thisSensor.inputNum);
		} else if (tempUnit.isCommanderVP() || tempUnit.isIconLink()) {
			CommanderVP commanderVP = (CommanderVP) tempUnit;
			flowMeters = commanderVP.getFlowMeterOptionsForInput(thisSensor.inputNum);
		} else {
			// Other unit types get an empty list and therefore an empty dialog.
			flowMeters = new ArrayList<FlowMeter>();
		}

		final CharSequence[] items = new CharSequence[flowMeters.size()];
		final ArrayList<FlowMeter> flowMeterList = flowMeters;

		// Preselects the first entry unless the stored sensor for this input is a flow meter of a
		// listed type; when several entries match, the last one wins.
		int checkedItem = 0;
		for (int i = 0; i < flowMeters.size(); i++) {
			items[i] = flowMeters.get(i).flowType.toString(thisActivity);
		}

		DigitalSensor edittedSensor = tempUnit.digitalSensors[thisSensor.inputNum - 1];
		if (edittedSensor instanceof FlowMeter) {
			FlowMeter existingMeter = (FlowMeter) edittedSensor;
			for (int i = 0; i < flowMeters.size(); i++) {
				if (existingMeter.flowType == flowMeters.get(i).flowType) {
					checkedItem = i;
				}
			}
		}

		// show a flow dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setTitle(thisActivity.getString(R.string.select_flow_meter_title));

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {

			}
		});

		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				AlertDialog thisDialog = (AlertDialog) dialogInterface;
				int which = thisDialog.getListView().getCheckedItemPosition();

				// The chosen type is set on the passed sensor object, which the option dialogs
				// then fill.
				thisSensor.setFlowMeterType(flowMeterList.get(which).flowType);

				showFlowOptionsDialog(thisSensor, 0);
			}
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				// nothing
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * Shows one dialog per options section of the meter and calls itself with section + 1 until
	 * the last section, then stores the sensor in tempUnit and refreshes. Sections are 0-based
	 * here and passed 1-based to the sensor's getters. For the two list-style meter types, every
	 * section but the last is a single-choice list and the last section goes to the yes/no branch.
	 * For other types, section 0 is a numeric entry and later sections are yes/no. Example: a
	 * list-style meter with 3 sections shows list, list, yes/no.
	 */
	public void showFlowOptionsDialog(final FlowMeter thisSensor, final int section)
	{
		// currentMeter starts as the edited sensor and switches to the stored one when the stored
		// meter has the same type, so the preselection shows saved values.
		FlowMeter currentMeter = thisSensor;
    	// The sensor currently stored for this input, used only for defaults.
    	final DigitalSensor thisDigitalSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
    	
    	//Create an alert dialog
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alertDlg.setTitle(thisSensor.getOptionsTitleForSection(section + 1));
        
        // If the meter is a Seametrics AG2000HF or McCrometer EA631 (and this isn't the last section), show a single-choice list.
        if((thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF ||
        	thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631) && 
        	(section < (thisSensor.getNumOptionsSections() - 1)))
        {
    		final CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
    		
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					currentMeter = tempSensor;
			}
			
        	// For the first list-style type the matching value is optionalValues[0]. For the
        	// second, section 0 matches optionalValues[0] and section 1 matches optionalValues[1]
        	// as a 1-based list position.
        	int defaultSelection = 0;
        	if(currentMeter.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF)
        	{
        		for(int i=0; i<items.length; i++)
        		{
        			// Filter out anything except digits, decimal points
    	            String s1 = ((String) items[i]).replaceAll("[^0-9.]", "");
    	            
        			// Labels are reduced to digits and dots before comparing, so a label such as
        			// 250 x compares as 250.
        			if(Integer.parseInt(s1) == (Integer) currentMeter.optionalValues[0])
        				defaultSelection = i;
        		}
        	}
        	else if(currentMeter.flowType == flowMeterType.FLOW_MCCROMETER_EA_631)
        	{
        		if(section == 0)
        		{
        			for(int i=0; i<items.length; i++)
            		{
            			// Filter out anything except digits, decimal points
        	            String s1 = ((String) items[i]).replaceAll("[^0-9.]", "");
        	            
            			if(Integer.parseInt(s1) == (Integer) currentMeter.optionalValues[0])
            				defaultSelection = i;
            		}
        		}
        		else if(section == 1)
        		{
        			defaultSelection = 0;
        			for(int i=0; i<items.length; i++)
            		{
            			// For example, optionalValues[1] of 2 preselects the second item, index 1.
            			if((i + 1) == (Integer) currentMeter.optionalValues[1])
            				defaultSelection = i;
            		}
        		}
        	}
    		
    		alertDlg.setSingleChoiceItems(items, defaultSelection, new DialogInterface.OnClickListener()
        	{
     	       @Override
     	       public void onClick(DialogInterface dialog, int which)
     	       {
     	       }
        	});

        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
        	{
        	   @Override
        	   public void onClick(DialogInterface dialog, int which)
        	   {
        		   // Read from the list, because the single-choice handler stores nothing.
        		   int checkedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        		   
       			   if(thisSensor.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF)
        		   {
            			// Filter out anything except digits, decimal points
            	        String s1 = ((String) items[checkedIndex]).replaceAll("[^0-9.]", "");
            			
        				// The numeric part of the chosen label becomes the stored option value.
        				int counts = Integer.parseInt(s1);
        				
        				thisSensor.optionalValues[0] = counts;
        		   }
       			   else if(thisSensor.flowType == flowMeterType.FLOW_MCCROMETER_EA_631)
       			   {
       				   if(section == 0)
       				   {
       					   // Filter out anything except digits, decimal points
           	            	String s1 = ((String) items[checkedIndex]).replaceAll("[^0-9.]", "");
           	            
       					   	int counts = Integer.parseInt(s1);
       					   	thisSensor.optionalValues[0] = counts;
       				   }
       				   else if(section == 1)
       				   {
       					   	// Stored 1-based, so the first item saves 1.
       					   	thisSensor.optionalValues[1] = checkedIndex + 1;
       				   }
       			   }

        		   // Moves on to the next section, or stores the sensor after the last one. Cancel
        		   // at any step leaves tempUnit unchanged.
        		   if(section < thisSensor.getNumOptionsSections() - 1)
        			   showFlowOptionsDialog(thisSensor, section + 1);
        		   else
        		   {
	        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
	        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
        		   }
        	   }
        	});
        	
        	// setNegativeButton on click listener
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});

        	// Show alert
        	alertDlg.create().show();
        }
        else if(thisSensor.flowType != flowMeterType.FLOW_SEAMETRICS_AG2000HF &&
        		thisSensor.flowType != flowMeterType.FLOW_MCCROMETER_EA_631 &&
        		section == 0)
        {
        	// Numeric entry for meters outside the two list-style types; the first display string
        	// labels the field.
        	final CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
					
        	final LinearLayout llayout = new LinearLayout(thisActivity);
        	llayout.setOrientation(LinearLayout.VERTICAL);
        	llayout.setGravity(Gravity.CENTER_HORIZONTAL);
				
			TextView tv = new TextView(thisActivity);
			
			tv.setPadding(10, 10, 10, 10);
			tv.setGravity(Gravity.CENTER);
			
			tv.setText(thisSensor.getOptionsInstructions());
			final EditText textinput = new EditText(thisActivity);
			// The keyboard allows digits and a decimal point but no sign.
			textinput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			DecimalFormat formatter = new DecimalFormat("#,##0.0");
			// The hint falls back to 0.0. It shows the stored value to one decimal only when the
			// stored meter has the same type.
			String defaultValue = formatter.format(0);
			
			// only the same flow meter types should have the same options
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					defaultValue = formatter.format(tempSensor.optionalValues[0]);
			}
			textinput.setHint(defaultValue);
			
			TextView tvText = new TextView(thisActivity);
			tvText.setText(items[0]);
			tvText.setPadding(10, 0, 0, 5);

			llayout.addView(tv);
			llayout.addView(tvText);
			llayout.addView(textinput);
			
        	alertDlg.setView(llayout);
        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {
        	   }
        	});
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});
        	
        	final AlertDialog alert = alertDlg.create();
        	
        	// Empties the layout whenever the dialog closes.
        	alert.setOnDismissListener(new OnDismissListener()
        	{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					llayout.removeAllViews();
				}
        	});
        	
        	// The positive button's click is replaced once the dialog is shown, so the dialog
        	// stays open until the code calls dismiss. A NumberFormatException leaves it open with
        	// a toast.
        	alert.setOnShowListener(new OnShowListener()
        	{
				@Override
				public void onShow(DialogInterface dialog)
				{
			       Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			       b.setOnClickListener(new View.OnClickListener()
			       {
			           @Override
			           public void onClick(final View view)
			           {
			        	   try
			        	   {
			        		   // Filter out anything except digits, decimal points
						       String s = textinput.getText().toString().replaceAll("[^\\d.]", "");
			           			
			        		   // Input that is empty once only digits and dots are kept falls back
			        		   // to the hint value. Otherwise the raw text is parsed, and a
			        		   // ParseException leaves 0. NumberFormat follows the default locale,
			        		   // so in a US locale 1,250.5 parses to 1250.5.
			        		   double dCounts = 0;
			        		   if(s == null || s.equals(""))
			   			    		try
			   						{
			   							dCounts = NumberFormat.getInstance().parse(textinput.getHint().toString()).doubleValue();
			   						}
			   						catch (ParseException e)
			   						{
			   							// Just default to zero.
			   						}
			        		   else
			        		   {
			   			    		try
			   						{
			   							dCounts = NumberFormat.getInstance().parse(textinput.getText().toString()).doubleValue();
			   						}
			   						catch (ParseException e)
			   						{
			   							// Just default to zero.
			   						}
			        		   }
			        		   			    			
			   			    // Negative numbers are stored as 0.
			   			    if(dCounts < 0)
			   			    	dCounts = 0;

			   			    // Writes only when the sensor has an option slot.
			   			    if(thisSensor.optionalValues.length > 0)
			   				    thisSensor.optionalValues[0] = dCounts;
			   			
			   			    llayout.removeAllViews();
			   			    alert.dismiss();
			   			    
			   			    // Same continuation as the list branch: the next section, or store and
			   			    // refresh.
			   			    if(section < thisSensor.getNumOptionsSections() - 1)
			        			   showFlowOptionsDialog(thisSensor, section + 1);
			        		   else
			        		   {
				        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
				        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
			        		   }
			        	   }
			        	   catch (NumberFormatException e)
			        	   {
			        		   Toast msg = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT);
			        		   msg.show();
			        	   }
			           }
			       });
				}
        	});
        	
        	alert.show();
        }
        else
        {
        	// The final yes/no section preselects Yes when the last option value is Boolean true.
        	CharSequence[] items = {thisActivity.getString(R.string.yes), thisActivity.getString(R.string.no)};
			
			if(thisDigitalSensor instanceof FlowMeter)
			{
				FlowMeter tempSensor = (FlowMeter) thisDigitalSensor;
				if(tempSensor.flowType == thisSensor.flowType)
					currentMeter = tempSensor;
			}
			
			// The last element of optionalValues holds this answer, whatever the meter type.
			int defaultSelection = (int) ((currentMeter.optionalValues[currentMeter.optionalValues.length-1] instanceof Boolean
					&& (Boolean)currentMeter.optionalValues[currentMeter.optionalValues.length-1]) ? 0 : 1);
			
			//Create an alert dialog
            alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
            // The builder is replaced, so this dialog gets its own title and not the section
            // title.
            alertDlg.setTitle(thisActivity.getString(R.string.count_pulses_title));
            
			alertDlg.setSingleChoiceItems(items, defaultSelection, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Nothing here...
				}
			});
        	
        	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
        	{
        	   @Override
        	   public void onClick(DialogInterface dialog, int which)
        	   {
        		   int checkedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
        		   
    			   // Yes stores true and No stores false in the last option slot; the sensor is
    			   // then stored and the list refreshed.
    			   if(checkedIndex == 0)
         				thisSensor.optionalValues[thisSensor.optionalValues.length-1] = (Object) true;
         		   else
         				thisSensor.optionalValues[thisSensor.optionalValues.length-1] = (Object) false;
        		   
        		   tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
        		   MainConfigArrayAdapter.this.notifyDataSetChanged();
        	   }
        	});
        	
        	// setNegativeButton on click listener
        	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) {       		   
        	   }
        	});
        	
        	// Show alert
        	AlertDialog alert = alertDlg.create();
        	
        	alert.show();
        }
	}

	/**
	 * Asks for a name for relay 2 after it was set to the other control type. An empty entry keeps
	 * the current alias, which is shown as the hint.
	 */
	public void showRelayNameDialog()
	{
    	final AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
    	View nameView = thisActivity.getLayoutInflater().inflate(R.layout.dialog_one_text_input, null);

		alertDlg.setTitle(thisActivity.getString(R.string.edit_relay_2_name_title));

		//Get all of the views
		final TextView tvMessage = (TextView) nameView.findViewById(R.id.pressureLabel);
		final TextView tvLabel = (TextView)  nameView.findViewById(R.id.textView10);
		final EditText textinput = (EditText) nameView.findViewById(R.id.editText1);
		final TextView tvHint = (TextView)  nameView.findViewById(R.id.textVie12);
		
		tvMessage.setText(thisActivity.getString(R.string.edit_relay_2_name_message));		
		tvLabel.setText(thisActivity.getString(R.string.name_title));
		
		textinput.setHint(tempUnit.relay2.alias);
		
		textinput.setText("");
		tvHint.setText("");
		
		// This input type combination turns off keyboard suggestions for the name.
		textinput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
							   InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
							   InputType.TYPE_CLASS_TEXT);

    	alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {
    		   
    		   String name;
    		   if(textinput.getText().toString() != null && !textinput.getText().toString().isEmpty())
    			   name = textinput.getText().toString();
    		   else
    			   name = textinput.getHint().toString();
    		   
    		   // Confirming a name also sets the control type, so relay 2 is left on the other
    		   // type.
    		   tempUnit.relay2.controlType = relayControlType.RELAY_CONTROL_OTHER;
    		   tempUnit.relay2.alias = name;
    		   
    		   // This refresh follows the one that selection 17 has already done.
    		   MainConfigArrayAdapter.this.notifyDataSetChanged();
    	   }
    	});
    	
    	alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {       		   
    	   }
    	});
    	
    	alertDlg.setView(nameView);
    	AlertDialog alert = alertDlg.create();
    	alert.show();
	}
	
	/**
	 * Lets the user pick the month and day that start the unit's year; the picker is limited to
	 * the current year.
	 */
	public void showDatePickerAlert()
	{
		final PivotController thisPivotController = (PivotController) tempUnit;
		
        // Alert builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // Set the title
        builder.setTitle(thisActivity.getString(R.string.year_start_date_title));

        // Set the dialog layout view
        View dialoglayout = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.datePicker1);

        // Set the text in the main body
        TextView bodyText = (TextView) dialoglayout.findViewById(R.id.textView1);
        bodyText.setText(thisActivity.getString(R.string.year_start_date_message));
        
        // Set the current year start date on the date picker
        Calendar cal = Calendar.getInstance();
        // The current year is read before the time zone changes, so it comes from the phone's
        // zone.
        int nCurYear = cal.get(Calendar.YEAR);
        
        cal.setTimeZone(thisPivotController.timezone);
        cal.setTime(thisPivotController.yearStartDate);
        // Keeps the stored month and day but moves them into the current year, so they fall inside
        // the picker's range.
        cal.set(Calendar.YEAR, nCurYear);
        
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        
        // Set the min and max dates for the date picker
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeZone(thisPivotController.timezone);
        // The range runs from the first of January to the thirty-first of December of this year in
        // the pivot's zone, and both bounds keep the current time of day.
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DATE, 1);
        
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeZone(thisPivotController.timezone);
        maxDate.set(Calendar.MONTH, 11);
        maxDate.set(Calendar.DATE, 31);
        
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());
        
        // On ok, set the year start date
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            	// Starts from now, so the stored date keeps the current time of day along with the
            	// chosen year, month and day in the pivot's zone.
            	Calendar selectedDate = Calendar.getInstance();
            	selectedDate.setTimeZone(thisPivotController.timezone);
            	selectedDate.set(Calendar.YEAR, datePicker.getYear());
            	selectedDate.set(Calendar.MONTH, datePicker.getMonth());
            	selectedDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            	
            	// The new date is written straight into tempUnit and the row is redrawn.
            	thisPivotController.yearStartDate = selectedDate.getTime();
                notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setView(dialoglayout);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Edits the low and high trigger values of an analog sensor, then stores the sensor in
	 * tempUnit by its input number and refreshes.
	 */
	public void showTriggerValuesDialog(final AnalogSensor thisSensor)
	{
    	//Create an alert dialog
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		alertDlg.setTitle(thisActivity.getString(R.string.edit_triggers_title));

		final LinearLayout llayout = new LinearLayout(thisActivity);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
		TextView tv = new TextView(thisActivity);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		
		tv.setText(thisActivity.getString(R.string.edit_triggers_message, (thisSensor.alias)));

		final EditText lowTrigger = new EditText(thisActivity);
		final EditText highTrigger = new EditText(thisActivity);

		// The keyboard allows a sign, but negative entries are stored as 0 below.
		lowTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		highTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		
		// The hints show the current triggers as the sensor formats them.
		String lowTriggerString = thisSensor.getTriggerDisplayString(thisActivity, true);
		String highTriggerString = thisSensor.getTriggerDisplayString(thisActivity, false);
		
		lowTrigger.setHint(lowTriggerString);
		highTrigger.setHint(highTriggerString);
		
		// Only the low field gets these 10 px side margins.
		LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		inputLayout.setMargins(10, 0, 10, 0);
		
		TextView tvLow = new TextView(thisActivity);
		tvLow.setText(thisActivity.getString(R.string.low_trigger_title));
		tvLow.setPadding(10, 0, 0, 5);
		
		llayout.addView(tv);
		llayout.addView(tvLow);
		llayout.addView(lowTrigger, inputLayout);
		
		TextView tvHigh = new TextView(thisActivity);
		tvHigh.setText(thisActivity.getString(R.string.high_trigger_title));
		tvHigh.setPadding(10, 0, 0, 5);
		
		llayout.addView(tvHigh);
		llayout.addView(highTrigger);
		
		alertDlg.setView(llayout);
		alertDlg.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			   }
		});
		
		alertDlg.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {       		   
			   //Nothing...
		   }
		});
		
		final AlertDialog alert = alertDlg.create();
		
		alert.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				llayout.removeAllViews();
			}
		});
		
		alert.setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				   // The positive button is rewired after the dialog shows, so the dialog closes
				   // only through the dismiss call below.
				   Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				   b.setOnClickListener(new View.OnClickListener()
				   {
				       @Override
				       public void onClick(final View view)
				       {
				    	   try
				    	   {
				    		   String lowValue = lowTrigger.getText().toString();
				    		   String highValue = highTrigger.getText().toString();
				    		   
				    		   // An empty field leaves that trigger unchanged.
				    		   if(lowValue == null || lowValue.equals(""))
				    		   {
				    			   // Maybe we shouldn't do anything here...
				    		   }
				    		   else
				    		   {		    			    	    
					    		    double dLowValue = 0;
					    		    try
									{
										// Parsed with NumberFormat in the default locale;
										// unparsable text keeps 0.
										dLowValue = NumberFormat.getInstance().parse(lowTrigger.getText().toString()).doubleValue();
									}
									catch (ParseException e)
									{
										//do nothing...default to zero
									}
					    		    
					    		    if(dLowValue < 0)
					    		    	dLowValue = 0;
					    		    
					    		    thisSensor.setTriggerValue(dLowValue, true);
				    		   }
				    		   
				    		   if(highValue == null || highValue.equals(""))
				    		   {
				    			   // Maybe we shouldn't do anything here...
				    		   }
				    		   else
				    		   {
					    		   double dHighValue = 0;
					    		   try
									{
										dHighValue = NumberFormat.getInstance().parse(highTrigger.getText().toString()).doubleValue();
									}
									catch (ParseException e)
									{
										//do nothing...default to zero
									}
					    		   
					    		   if(dHighValue < 0)
					    		    	dHighValue = 0;
					    		   
					    		   thisSensor.setTriggerValue(dHighValue, false);
				    		   }
				    		   
						       // inputNum is 1-based; the sensor object replaces whatever was in
						       // that slot.
						       tempUnit.analogSensors[thisSensor.inputNum-1] = thisSensor;	// Move ref to current sensor into permanent storage
				    		   MainConfigArrayAdapter.this.notifyDataSetChanged();
					    	   
					    	   llayout.removeAllViews();
					    	   alert.dismiss();
				    	   }
				    	   catch (NumberFormatException e)
				    	   {
				    		   // Shown when a NumberFormatException escapes; the dialog stays open
				    		   // for another try.
				    		   Toast msg = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.try_again_message), Toast.LENGTH_SHORT);
				    		   msg.show();
				    	   }
				       }
				   });
			}
		});
		
		alert.show();
	}

	/**
	 * Rows are built straight from tempUnit, so no child objects are exposed.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Ids are positions that change when rows are added or removed, which is why stable ids are
	 * reported as false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

    /**
     * SelectionListener class listens for a click on a configuration item and either starts
     * PivotTypesActivity or shows the matching selection dialog.
     */
    private class SelectionListener implements View.OnClickListener {
		/**
		 * The id chosen by getChildView. It decides the dialog content and whether a dialog is
		 * shown at all.
		 */
		public int _selectionIndex;
		
		public SelectionListener(int selectionIndex)
		{
			_selectionIndex = selectionIndex;
		}

        /**
         * Fills the builder in the first switch and shows it in the second, except for ids that
         * start PivotTypesActivity. Each list dialog preselects the current value, and only its OK
         * handler writes to tempUnit.
         */
        @Override
        public void onClick (View v) {
            // The click hook is called first, before any dialog or activity starts.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);

            /* Calls switch and loads proper config data */
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);

            switch (_selectionIndex) {
                // These ids hand the choice to PivotTypesActivity and pass the id as ElementsFrom.
                case 1:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 16: {
                    /* Start PivotTypesActivity with the selection that opened it */
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    intent.putExtra("ElementsFrom", _selectionIndex);

                    thisActivity.startActivity(intent);

                    break;
                }

                case 13: {
                    Log.d("MainConfigArrayAdapter", "PrecisionLink analog sensor number: " + (_selectionIndex - 7));
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    intent.putExtra("ElementsFrom", _selectionIndex);
                    thisActivity.startActivity(intent);
                    break;
                }

                case 15: {
                    Intent intent = new Intent(thisActivity, PivotTypesActivity.class);
                    intent.putExtra("ElementsFrom", _selectionIndex);
                    thisActivity.startActivity(intent);
                    builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 13));
                    final int digitalInputNumber = _selectionIndex - 13;
                    PrecisionLink thisCPLink = new PrecisionLink();
                    if (tempUnit.isPrecisionLink()) {
                        thisCPLink = (PrecisionLink) tempUnit;
                    }
                    final ArrayList<DigitalSensor> digitalSensorList = thisCPLink.getDigitalSensorOptionsForInput(digitalInputNumber);
                    CharSequence[] sensorStringArray = new CharSequence[digitalSensorList.size()];
                    for (int i = 0; i < digitalSensorList.size(); i++) {
                        sensorStringArray[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
                    }

                    int sensorIndex = 0;
                    if (thisCPLink.digitalSensors.length > 0) {
                        for (int i = 0; i < digitalSensorList.size(); i++) {
                            if (thisCPLink.digitalSensors[digitalInputNumber - 1].type == digitalSensorList.get(i).type) {
                                sensorIndex = i;
                            }
                        }
                    }
                    builder.setSingleChoiceItems(sensorStringArray, sensorIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int digitalIndex = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds = digitalSensorList.get(digitalIndex);
                            if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_NONE) {
                                tempPrecisionLink.digitalSensors[_selectionIndex - 14] = ds;
                                notifyDataSetChanged();
                            } else if (ds.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                FlowMeter fm = (FlowMeter) ds;
                                showFlowMeterDialog(fm);
                            } else {
                                 showDigitalOptionsDialog(ds);
                            }
                        }
                    });
                    break;
                }

                // Circle or lateral choice. setSectionNumbers reads lateral, so the new value
                // changes the section layout on refresh.
                case 2: {

                    builder.setTitle(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.lateral_title));

                    final PivotController thisPC = (PivotController) tempUnit;
                    final ArrayList<RenraRenApplication.lateralType> latTypeList = thisPC.getLateralTypeDisplayArray();

                    CharSequence[] latStringArray = new CharSequence[latTypeList.size()];
                    for (int i = 0; i < latTypeList.size(); i++) {
                        latStringArray[i] = latTypeList.get(i).toString(thisActivity, tempUnit.unitType);
                    }

                    // Preselects the current lateral type, or the first entry if it is not in the
                    // list.
                    int latIndex = 0;
                    for (int i = 0; i < latTypeList.size(); i++) {
                        if (thisPC.lateral == latTypeList.get(i)) {
                            latIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(latStringArray, latIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PivotController tempPC = (PivotController) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int index = dialogObject.getListView().getCheckedItemPosition();

                            tempPC.lateral = latTypeList.get(index);
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // Relay 2 control for field commanders; a placeholder FieldCommander supplies the
                // options when the unit is another type.
                case 17: {
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " 2");
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    final ArrayList<Relay> r2ArrayList = fc.getRelay2Options();
                    CharSequence[] r2StringArray = new CharSequence[r2ArrayList.size()];
                    for (int i = 0; i < r2ArrayList.size(); i++) {
                        r2StringArray[i] = r2ArrayList.get(i).controlType.toString(thisActivity);
                    }

                    int r2Index = 0;
                    for (int i = 0; i < r2ArrayList.size(); i++) {
                        if (fc.relay2.controlType == r2ArrayList.get(i).controlType) {
                            r2Index = i;
                        }
                    }

                    builder.setSingleChoiceItems(r2StringArray, r2Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int r2Index = dialogObject.getListView().getCheckedItemPosition();
                            // The chosen option's copy() replaces relay 2.
                            tempFC.relay2 = r2ArrayList.get(r2Index).copy();

                            // Picking the other type also opens the name dialog, which keeps that
                            // type and sets the alias.
                            if (tempFC.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
                                showRelayNameDialog();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                // Pressure sensor choice for pivot point input 1.
                case 3: {
                    builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
                    PivotPoint thisPP = new PivotPoint();
                    if (tempUnit.isPivotPoint()) {
                        thisPP = (PivotPoint) tempUnit;
                    }
                    final ArrayList<AnalogSensor> psArrayList = thisPP.getAnalogSensorOptionsForInput(1);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    if (thisPP.analogSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (thisPP.analogSensors[0].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PivotPoint tempPivotPoint = (PivotPoint) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int psIndex = dialogObject.getListView().getCheckedItemPosition();
                            AnalogSensor as = psArrayList.get(psIndex);

                            // The sensor and both voltages are replaced only when the type
                            // changes, so picking the same type again keeps the calibration.
                            // Switching type resets zpsi and hunpsi to the new sensor's defaults.
                            if (tempPivotPoint.analogSensors[0].type != as.type) {
                                tempPivotPoint.analogSensors[0] = as;
                                tempPivotPoint.zpsi = as.getDefaultZpsiValue();
                                tempPivotPoint.hunpsi = as.getDefaultHunpsiValue();
                            }
                            // Sensors that use triggers go on to the trigger dialog, which
                            // refreshes when it saves; other sensors refresh now.
                            if (tempPivotPoint.analogSensors[0].usesTriggers()) {
                                showTriggerValuesDialog(tempPivotPoint.analogSensors[0]);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                }

                // Display type list with two entries; the checked index becomes displayType, so
                // the second entry stores 1.
                case 5: {
                    builder.setTitle(thisActivity.getString(R.string.display_type_title));
                    PivotPoint thisPP = new PivotPoint();
                    if (tempUnit.isPivotPoint()) {
                        thisPP = (PivotPoint) tempUnit;
                    }

                    CharSequence[] displayTypeArray = new CharSequence[]{"AgSense", "T-L"};
                    final int displayType = thisPP.displayType;
                    int index = thisPP.displayType == 1 ? 1 : 0;
                    builder.setSingleChoiceItems(displayTypeArray, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final PivotPoint tempPivotPoint = (PivotPoint) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int index = dialogObject.getListView().getCheckedItemPosition();

                            tempPivotPoint.displayType = index;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // External device 1 for field commanders: the options for digital input 1 are
                // stored in slot 0. Case 7 does the same for input 2 and slot 1.
                case 6: {
                    builder.setTitle(thisActivity.getString(R.string.external_device_1_title));
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    final ArrayList<DigitalSensor> psArrayList = fc.getDigitalSensorOptionsForInput(1);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    if (fc.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (fc.digitalSensors[0].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds1Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds1 = psArrayList.get(ds1Index);

                            tempFC.digitalSensors[0] = ds1;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                case 7: {
                    builder.setTitle(thisActivity.getString(R.string.external_device_2_title));
                    FieldCommander fc = new FieldCommander();
                    if (tempUnit.isFieldCommander()) {
                        fc = (FieldCommander) tempUnit;
                    }
                    final ArrayList<DigitalSensor> psArrayList = fc.getDigitalSensorOptionsForInput(2);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int psIndex = 0;
                    if (fc.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (fc.digitalSensors[1].type == psArrayList.get(i).type) {
                                psIndex = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, psIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final FieldCommander tempFC = (FieldCommander) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds2Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds2 = psArrayList.get(ds2Index);

                            tempFC.digitalSensors[1] = ds2;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // Commander and icon link digital inputs: id 19 is input 1 in slot 0 and id 20 is
                // input 2 in slot 1.
                case 19:
                case 20: {
                    builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 18));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<DigitalSensor> psArrayList = cvp.getDigitalSensorOptionsForInput(_selectionIndex - 18);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int ds1Index = 0;
                    if (cvp.digitalSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (cvp.digitalSensors[_selectionIndex - 19].type == psArrayList.get(i).type) {
                                ds1Index = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, ds1Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int ds1Index = dialogObject.getListView().getCheckedItemPosition();
                            DigitalSensor ds1 = psArrayList.get(ds1Index);

                            // No sensor is stored here for flow meters or other types. Flow meters
                            // go through the flow meter dialogs and other types through the pulse
                            // question, and each of those stores by inputNum when confirmed.
                            if (ds1.type == RenraRenApplication.digitalSensorType.DIGITAL_NONE) {
                                tempCVP.digitalSensors[_selectionIndex - 19] = ds1;
                                notifyDataSetChanged();
                            } else if (ds1.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                                FlowMeter fm = (FlowMeter) ds1;
                                showFlowMeterDialog(fm);
                            } else {
                                showDigitalOptionsDialog(ds1);
                            }
                        }
                    });
                    break;
                }

                // Analog input 1 for commander and icon link units.
                case 18: {
                    builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 17));
                    final CommanderVP cvp =  (CommanderVP) tempUnit;
                    final ArrayList<AnalogSensor> psArrayList = cvp.getAnalogSensorOptionsForInput(_selectionIndex - 17);
                    CharSequence[] psStringArray = new CharSequence[psArrayList.size()];
                    for (int i = 0; i < psArrayList.size(); i++) {
                        psStringArray[i] = psArrayList.get(i).getDisplayString(thisActivity);
                    }

                    int as1Index = 0;
                    if (cvp.analogSensors.length > 0) {
                        for (int i = 0; i < psArrayList.size(); i++) {
                            if (cvp.analogSensors[_selectionIndex - 18].type == psArrayList.get(i).type) {
                                as1Index = i;
                            }
                        }
                    }

                    builder.setSingleChoiceItems(psStringArray, as1Index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int as1Index = dialogObject.getListView().getCheckedItemPosition();
                            AnalogSensor as1 = psArrayList.get(as1Index);

                            // Replaced only when the type changes; the trigger dialog follows when
                            // the sensor uses triggers.
                            if (tempCVP.analogSensors[0].type != as1.type) {
                                tempCVP.analogSensors[0] = as1;
                            }
                            if (tempCVP.analogSensors[0].usesTriggers()) {
                                showTriggerValuesDialog(tempCVP.analogSensors[0]);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                }

                // Auto stop/reverse choices come from getAutoStopRevOptions and are stored as the
                // enum itself.
                case 21: {
                    builder.setTitle(thisActivity.getString(R.string.auto_stop_rev_title));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.autoStopRevOption> asrArrayList = cvp.getAutoStopRevOptions();
                    CharSequence[] asrStringArray = new CharSequence[asrArrayList.size()];
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        asrStringArray[i] = asrArrayList.get(i).toString(thisActivity);
                    }

                    int asrIndex = 0;
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        if (cvp.autoRevStop == asrArrayList.get(i)) {
                            asrIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(asrStringArray, asrIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int asrIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.autoStopRevOption selectedASR = asrArrayList.get(asrIndex);

                            tempCVP.autoRevStop = selectedASR;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // Auto restart choices come from getAutoRestartSettingOptions and are stored as
                // the enum itself.
                case 22: {
                    builder.setTitle(thisActivity.getString(R.string.auto_restart_setting_title));
                    final CommanderVP cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.autoRestartSetting> asrArrayList = cvp.getAutoRestartSettingOptions();
                    CharSequence[] asrStringArray = new CharSequence[asrArrayList.size()];
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        asrStringArray[i] = asrArrayList.get(i).toString(thisActivity);
                    }

                    int asrIndex = 0;
                    for (int i = 0; i < asrArrayList.size(); i++) {
                        if (cvp.autoRestart == asrArrayList.get(i)) {
                            asrIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(asrStringArray, asrIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final CommanderVP tempCVP = (CommanderVP) tempUnit;
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int asrIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.autoRestartSetting selectedASR = asrArrayList.get(asrIndex);

                            tempCVP.autoRestart = selectedASR;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                // Aux relay control type for relay 1 (id 23) or relay 2 (id 24); both use the
                // commander's control type options.
                case 23:
                case 24: {
                    builder.setTitle(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                    if (_selectionIndex == 24) {
                        builder.setTitle(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                    }
                    Relay aux_relay = tempUnit.relay1;
                    if (_selectionIndex == 24) {
                        aux_relay = tempUnit.relay2;
                    }

                    final CommanderVP aux_cvp = (CommanderVP) tempUnit;
                    final ArrayList<RenraRenApplication.relayControlType> auxRTY = aux_cvp.getAuxRelayControlTypeOptions();
                    CharSequence[] auxStringArray = new CharSequence[auxRTY.size()];
                    for (int i = 0; i < auxRTY.size(); i++) {
                        auxStringArray[i] = auxRTY.get(i).toString(thisActivity);
                    }

                    int auxIndex = 0;
                    for (int i = 0; i < auxRTY.size(); i++) {
                        if (aux_relay.controlType == auxRTY.get(i)) {
                            auxIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(auxStringArray, auxIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The captured relay object is edited in place on OK. Choosing chemigation or
                    // fertigation makes the alias and rate rows appear on refresh.
                    final Relay theRelay = aux_relay;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int auxIndex = dialogObject.getListView().getCheckedItemPosition();
                            RenraRenApplication.relayControlType selectedRTY = auxRTY.get(auxIndex);

                            theRelay.controlType = selectedRTY;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // Delay timer list for relay 3, 4 or 5; the item whose value equals the relay's
                // delayTimer is preselected.
                case 25:
                case 26:
                case 27: {
                    final PrecisionLink cpli = (PrecisionLink) tempUnit;
                    Relay r = null;
                    int rNumber = 3;
                    if (_selectionIndex == 25) {
                        r = cpli.relay3;
                    } else if (_selectionIndex == 26) {
                        r = cpli.relay4;
                        rNumber = 4;
                    } else {
                        r = cpli.relay5;
                        rNumber = 5;
                    }
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + rNumber);

                    final ArrayList<Integer> tdoList = cpli.getExtraRelayDelayTimerOptions();
                    CharSequence[] tdoStringArray = new CharSequence[tdoList.size()];

                    int tdoIndex = 0;
                    for (int i = 0; i < tdoList.size(); i++) {
                        tdoStringArray[i] = tdoList.get(i).toString() + " " + thisActivity.getString(R.string.minutes_title);
                        if (tdoList.get(i) == r.delayTimer) {
                            tdoIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(tdoStringArray, tdoIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final Relay theRelay = r;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int selectedIndex = dialogObject.getListView().getCheckedItemPosition();
                            theRelay.delayTimer = selectedIndex;
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                // Type list for relay 3 or 4: index 0 normal, 1 momentary, 2 disabled.
                case 28:
                case 29: {
                    final PrecisionLink cpli = (PrecisionLink) tempUnit;
                    Relay r = null;
                    int rNumber = 3;
                    if (_selectionIndex == 28) {
                        r = cpli.relay3;
                    } else {
                        r = cpli.relay4;
                        rNumber = 4;
                    }
                    builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + rNumber);

                    final ArrayList<String> rtoList = cpli.getExtraRelayTypeOptions();
                    CharSequence[] rtoStringArray = new CharSequence[rtoList.size()];

                    int rtoIndex = 0;
                    for (int i = 0; i < rtoList.size(); i++) {
                        rtoStringArray[i] = rtoList.get(i);
                        // Maps the two flags to an index. A relay with both flags set matches both
                        // 1 and 2, and the later index 2 wins.
                        if ((i == 0 && r.disabledFlag == false && r.momentaryFlag == false) || (i == 1 && r.momentaryFlag == true) || (i == 2 && r.disabledFlag == true)) {
                            rtoIndex = i;
                        }
                    }

                    builder.setSingleChoiceItems(rtoStringArray, rtoIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    final Relay theRelay = r;
                    builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogObject = (AlertDialog) dialog;
                            int selectedIndex = dialogObject.getListView().getCheckedItemPosition();
                            // Each choice sets both flags, so momentary and disabled are never
                            // both set afterwards. Picking index 1, for example, gives a momentary
                            // relay whose group then shows 3 rows.
                            if (selectedIndex == 0) {
                                theRelay.disabledFlag = false;
                                theRelay.momentaryFlag = false;
                            } else if (selectedIndex == 1) {
                                theRelay.disabledFlag = false;
                                theRelay.momentaryFlag = true;
                            } else if (selectedIndex == 2) {
                                theRelay.disabledFlag = true;
                                theRelay.momentaryFlag = false;
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }

                default:
                    break;
            }

            // Logs the id on every click.
            Log.d("Selection Number", _selectionIndex + "");

            // Selections that start PivotTypesActivity show no dialog.
            switch (_selectionIndex) {
                // These ids have already started PivotTypesActivity, so no dialog is shown.
                case 1:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    break;
                }

                // All other ids, unknown ones included, get a Cancel button and the dialog built
                // above; an unknown id shows a bare dialog.
                default:
                    builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
            }
        }
	}

    /**
     * InputTextListener holds the number of the configuration item it was created for.
     */
    private class InputTextListener implements View.OnClickListener {

        public InputTextListener (int configNumber) {
            _configNumber = configNumber;
        }

        /**
         * Selects which text dialog onClick builds.
         */
        public int _configNumber;
		
		/**
		 * Builds a one- or two-field text dialog for the config number, with hints showing current
		 * values. Every OK handler ignores empty fields and parses numbers with NumberFormat in
		 * the default locale; a ParseException leaves 0, which is then stored. It then applies any
		 * clamp and calls notifyDataSetChanged. Every case except 23 goes on to the shared Cancel
		 * button, setView and show at the end.
		 */
		@Override
		public void onClick(View v)
		{
			// Click hook call, as in SelectionListener.
			ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
			
			AlertDialog.Builder builder;
			LayoutInflater inflater;
			View view;
			final EditText input, input2;
			final TextView prompt, label, messView;
			TextView secondLabel;
			// Three-decimal format for voltage hints, for example 0.5 as 0.500.
			DecimalFormat df = new DecimalFormat("#,##0.000");
			
			// Hints read theUnit1, the working copy at click time; most OK handlers look tempUnit
			// up again when pressed.
			final Unit theUnit1 = tempUnit;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
			// Decides which unit names appear in prompts and labels; entered values go to the
			// setters as typed.
			final boolean metric = prefs.getBoolean("usesMetricUnits", false);


			switch(_configNumber)
			{
			case 1: //Set name
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));

				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.enter_name_message));
				label.setText(thisActivity.getString(R.string.name_title));
				// The current alias is the hint, so OK with an empty field keeps it.
				input.setHint(theUnit1.alias);
				messView.setText("");
				
			
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							tempUnit.alias = input.getText().toString();
						}
	
						notifyDataSetChanged();
					}
				});
						
				break;
				
				
			case 2: // Set Pivot Length
			
				// Circle units edit pivot length and other units edit field length, matching the
				// row shown in getChildView.
				PivotController sys = (PivotController)theUnit1;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);
				String units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				// Hints show two decimals, for example 1320.5 as 1,320.50.
				DecimalFormat df2 = new DecimalFormat("#,##0.00");
												
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
				
				
				if (sys.lateral == RenraRenApplication.lateralType.CIRCLE) {
					
					builder.setTitle(thisActivity.getString(R.string.pivot_length_title));
					
									
					prompt = (TextView) view.findViewById(R.id.pressureLabel);
					label = (TextView) view.findViewById(R.id.textView10);
					prompt.setText(thisActivity.getString(R.string.enter_pivot_length_message, units));
					label.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units2 + ")");
					input.setHint((df2.format(sys.getPivotLength())));
					messView.setText("");
					
				}
				else {
					
					builder.setTitle(thisActivity.getString(R.string.field_length_title));
					
					prompt = (TextView) view.findViewById(R.id.pressureLabel);
					label = (TextView) view.findViewById(R.id.textView10);
					prompt.setText(thisActivity.getString(R.string.enter_field_length_message, units));
					label.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units2 + ")");
					input.setHint(df2.format(sys.getTravelDistance(false)));
					messView.setText("");
					
				}
				

			
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
								double passedLength = 0;;
								
								try {
									// Grouping separators parse in the default locale, so 1,320.5
									// entered in a US locale gives 1320.5.
									passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
								}
								catch (ParseException e) {
								}
								
								PivotController sys = (PivotController)tempUnit;
								
								// The lateral type is read again from tempUnit at OK time to pick
								// the setter.
								if (sys.lateral == RenraRenApplication.lateralType.CIRCLE) {
									sys.setPivotLength(passedLength);
								}
								else {
									sys.setLinearLength(passedLength);
								}
							}
							
							notifyDataSetChanged();
						}
					});
								
				
				break;
			case 3: // Set Endgun length
				

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.endgun_length_title));
		  
				PivotController sysEndgun = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String units3 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);
				String units4 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				DecimalFormat df3 = new DecimalFormat("#,##0.00");
				
				if (metric) {
					units3 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);
					units4 = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
				
				
				prompt.setText(thisActivity.getString(R.string.enter_endgun_length_message, units3));
				label.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + units4 + ")");
				input.setHint(df3.format(sysEndgun.getEndgunLength()));
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
								double passedLength = 0;;
								
								try {
									passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
								}
								catch (ParseException e) {
								}
								
								PivotController sysEndgun = (PivotController)tempUnit;
								sysEndgun.setEndgunLength(passedLength);
							}
							
							notifyDataSetChanged();
						}
					});
						
				break;
			// Min and max angle share one dialog. Each field is applied only when filled, and
			// there is no range check.
			case 4: // Set Pivot min and max angles

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.graphical_limits_title));
				
				PivotController sysLimits = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								
				
				prompt.setText(thisActivity.getString(R.string.graphical_limits_prompt));
				label.setText(thisActivity.getString(R.string.min_angle_title));
				input.setHint(String.valueOf(sysLimits.min_angle) + "\u00b0");
				secondLabel.setText(thisActivity.getString(R.string.max_angle_title));
				input2.setHint(String.valueOf(sysLimits.max_angle) + "\u00b0");
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						double passedLength;
	
						PivotController sysLimits = (PivotController)tempUnit;
	
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Leaving the max field empty changes only the min angle, and the
							// reverse.
							sysLimits.min_angle = passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							sysLimits.max_angle = passedLength;
						}
	
						notifyDataSetChanged();
					}
				});	
				
				break;
			// Hours and minutes are entered separately; the prompt depends on circle or lateral.
			case 5: // Set full run time

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.full_run_time_title));
				
				PivotController sysRunTime = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				if (sysRunTime.lateral == RenraRenApplication.lateralType.CIRCLE) {
					prompt.setText(thisActivity.getString(R.string.full_run_time_circle_prompt));
				}
				else {
					prompt.setText(thisActivity.getString(R.string.full_run_time_lateral_prompt));
				}
								
				label.setText(thisActivity.getString(R.string.hours_title));
				input.setHint(String.valueOf(sysRunTime.fullHr));
				secondLabel.setText(thisActivity.getString(R.string.minutes_title));
				input2.setHint(String.valueOf(sysRunTime.fullMin));
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						double passedLength;
	
						PivotController sysRunTime2 = (PivotController)tempUnit;
	
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Fractions are dropped, so 2.9 hours stores 2.
							sysRunTime2.fullHr = (int)passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							sysRunTime2.fullMin = (int)passedLength;
						}
	
						notifyDataSetChanged();
					}
				});
							
				break;
			// Pivot point 0 psi voltage; a placeholder PivotPoint supplies the hint for other unit
			// types.
			case 6: // Set voltage at 0 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final PivotPoint sysB = new PivotPoint();
				PivotPoint voltage = null;
				
				if (theUnit1.isPivotPoint()) {
					voltage = (PivotPoint)theUnit1;
				}
				else {
					voltage = sysB;		//placeholder for units that are not a PivotPoint
				}
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				// The prompt gives the same 0.4 and 0.8 bounds that the OK handler enforces.
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8"));
				label.setText(thisActivity.getString(R.string.voltage_at_0_title));
				input.setHint(String.valueOf(df.format(voltage.zpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						// The value is clamped to 0.4–0.8: 1.2 stores 0.8, 0.1 stores 0.4, and
						// unparsable text (0) stores 0.4.
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotPoint)(tempUnit)).zpsi = Math.min(0.8, Math.max(0.4, passedLength));
						}
						notifyDataSetChanged();
					}
				});
									
				break;
			// Pivot point 100 psi voltage, built the same way as case 6.
			case 7: // Set voltage at 100 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final PivotPoint sysC = new PivotPoint();
				PivotPoint voltage1 = null;
				
				if (theUnit1.isPivotPoint()) {
					voltage1 = (PivotPoint)theUnit1;
				}
				else {
					voltage1 = sysC;		//placeholder for units that are not a PivotPoint
				}
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0", "5.5"));
				label.setText(thisActivity.getString(R.string.voltage_at_100_psi));
				input.setHint(String.valueOf(df.format(voltage1.hunpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						// Clamped to 0–5.5, so 6 stores 5.5 and -1 stores 0.
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotPoint)(tempUnit)).hunpsi = Math.min(5.5, Math.max(0.0, passedLength));
						}
						
						notifyDataSetChanged();
					}
				});
										
				break;
			// Field commander 0 psi voltage, with the same 0.4–0.8 clamp as case 6.
			case 8: // Set voltage at 0 psi

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.edit_voltage_title));
				
				final FieldCommander sysD = new FieldCommander();
				FieldCommander voltage2D = null;

				if (theUnit1.isFieldCommander()) {
					voltage2D = (FieldCommander)theUnit1;
				}
				else {
					voltage2D = sysD;
				}
				
				final FieldCommander fieldCommander= voltage2D;
	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8"));
				label.setText(thisActivity.getString(R.string.voltage_at_0_title));
				input.setHint(String.valueOf(df.format(fieldCommander.zpsi)));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((FieldCommander)(tempUnit)).zpsi = Math.min(0.8, Math.max(0.4, passedLength));
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			// Flow rate for any PivotController.
			case 9: // Set flow rate

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.flow_rate_title));
				
				final EditText input_ExtFR;
				final TextView label_ExtFR;
				final TextView messView_ExtFR;
				
				PivotController sysWExtRte = (PivotController)theUnit1;
								
				label_ExtFR = (TextView) view.findViewById(R.id.textView10);
				input_ExtFR = (EditText) view.findViewById(R.id.editText1);
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				messView_ExtFR = (TextView) view.findViewById(R.id.textVie12);
			
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
												
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
										
				prompt.setText(thisActivity.getString(R.string.enter_flow_rate_message, units));
				label_ExtFR.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + units2 + ")");
				// The hint uses String.valueOf, so it shows the raw getter value without grouping.
				input_ExtFR.setHint(String.valueOf(sysWExtRte.getFlowRate()));
				messView_ExtFR.setText("");
								
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input_ExtFR.getText().toString() != null) && (!input_ExtFR.getText().toString().equals(""))) {
							
							double wExtRate = 0;;
							try {
								wExtRate = NumberFormat.getInstance().parse(input_ExtFR.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
												
							PivotController sysExtFr = (PivotController)tempUnit;
							// Truncated to an int before setFlowRate, so 850.7 stores 850.
							sysExtFr.setFlowRate((int)wExtRate);
														
						}
						
						notifyDataSetChanged();
					}
				});
						
				break;
			// Latitude and longitude are stored as typed with no range check; either field may be
			// left empty to keep its value.
			case 10: // Set GPS coordinates

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.gps_coords_title));
	  
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								
				
				prompt.setText(thisActivity.getString(R.string.edit_coordinates_message));
				label.setText(thisActivity.getString(R.string.latitude));
				input.setHint(String.valueOf(theUnit1.latitude) + "\u00b0");
				secondLabel.setText(thisActivity.getString(R.string.longitude));
				input2.setHint(String.valueOf(theUnit1.longitude) + "\u00b0");
				messView.setText("");
				
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							tempUnit.latitude = passedLength;
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							tempUnit.longitude = passedLength;
						}
	
						notifyDataSetChanged();
					}
				});	
				
				break;
			// Renames relay 1 and relay 2 together; each empty field keeps its current alias.
			case 11: // Set relay names

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_out_labels_title));

				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								

				prompt.setText(thisActivity.getString(R.string.aux_out_labels_message));
				label.setText(thisActivity.getString(R.string.aux_1_out_title));
				input.setHint(theUnit1.relay1.alias);
				secondLabel.setText(thisActivity.getString(R.string.aux_2_out_title));
				input2.setHint(theUnit1.relay2.alias);
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							tempUnit.relay1.alias = input.getText().toString();
						}
	
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
							tempUnit.relay2.alias = input2.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});	
				
				break;
			// Tracker application rates; the hints use the same formats as the tracker rows.
			case 12: // set Tracker Application Rates

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_two_text_inputs, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.application_rates_title));

				// The setters below act on thisTrackerSP, the working copy captured at click time.
				final TrackerSP thisTrackerSP = (TrackerSP)theUnit1;
				DecimalFormat df12 = new DecimalFormat("#,##0");
				DecimalFormat df22 = new DecimalFormat("#,##0.0");
				DecimalFormat df32 = new DecimalFormat("#,##0.00");
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				
				secondLabel = (TextView) view.findViewById(R.id.endgunLabel);
				input2 = (EditText) view.findViewById(R.id.editText2);
				messView = (TextView) view.findViewById(R.id.textVie12);
								

				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
					
					double minRate = thisTrackerSP.getMinRate();
					double maxRate = thisTrackerSP.getMaxRate();
					
						// Metric hints use whole numbers from 100 up and one decimal below that,
						// for example 12.34 as 12.3.
						if (minRate >= 100) {
							input.setHint(df12.format((minRate)));
						}
						else {
							input.setHint(df22.format((minRate)));
						}
						
			        	if (maxRate >= 100) {
							input2.setHint(df12.format((maxRate)));
						}
						else {
							input2.setHint(df22.format((maxRate)));
						}
					
				}
				else {
					
	        		// Inch hints use two decimals, for example 0.5 as 0.50.
	        		input.setHint(df32.format(thisTrackerSP.getMinRate()));
	        		input2.setHint(df32.format(thisTrackerSP.getMaxRate()));
				}
				

				prompt.setText( thisActivity.getString(R.string.enter_rates_message, units));
				label.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + units2 + ")");
				secondLabel.setText(thisActivity.getString(R.string.max_app_rate_title) + " (" + units2 + ")");
				messView.setText("");
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
        					double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							thisTrackerSP.setMinRate(passedLength);
						}
						
						if ((input2.getText().toString() != null) && (!input2.getText().toString().equals(""))) {
        					double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input2.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							thisTrackerSP.setMaxRate(passedLength);
						}
						
						notifyDataSetChanged();
					}
				});	
	
				break;
			// Tracker panel zero angle.
			case 13: // Set Tracker panel zero angle

				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.panel_zero_angle_title));
	      
	      
				TrackerSP thisTracker = (TrackerSP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.panel_zero_angle_instructions));
				label.setText(thisActivity.getString(R.string.panel_zero_angle_title));
				input.setHint(String.valueOf(thisTracker.panelZero) + "\u00b0");
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Clamped to 0–359 and truncated: 370 stores 359, -5 stores 0 and 45.9
							// stores 45.
							double sysPZ = Math.min(Math.max(0, passedLength), 359);
													
							((TrackerSP)tempUnit).panelZero = (int)sysPZ;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			// Auto reverse stop delay for commander units.
			case 14: // Set autoreverse delay
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
	      
	      
				CommanderVP thisCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.auto_restart_delay_prompt));
				label.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
				input.setHint(String.valueOf(thisCommander.autoRestartDelay));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							// Clamped to 0–3000 and truncated, so 5000 stores 3000 and 12.7 stores
							// 12.
							double delay = Math.min(Math.max(0, passedLength), 3000);
													
							((CommanderVP)tempUnit).autoRestartDelay = (int)delay;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				break;
			// Pressure delay, with the same prompt text and clamp as case 14.
			case 15: // Set pressure delay
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.pressure_delay_title));
				
	      
				 thisCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.auto_restart_delay_prompt));
				label.setText(thisActivity.getString(R.string.pressure_delay_title));
				input.setHint(String.valueOf(thisCommander.pressureDelay));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}

							double delay = Math.min(Math.max(0, passedLength), 3000);
													
							((CommanderVP)tempUnit).pressureDelay = (int)delay;
							
						}
	
						notifyDataSetChanged();
					}
				});
										
				
				break;
			// Pressure lower limit. The prompt states the maximum as 255 psi, or as its bar value
			// from convertValue when metric.
			case 16: // Set pressure lower limit
					
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.pressure_lower_limit_title));
				
	      
				CommanderVP pressureCommander = (CommanderVP)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				String maxVal = "255";
				String maxVal2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity);
				
				
				if (metric) {
					maxVal = String.valueOf(RenraRenApplication.convertValue(255.0,
	        				RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
	        				RenraRenApplication.metricUnitType.METRIC_UNIT_BAR));
					maxVal2 = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity);
				}
				
				
				prompt.setText(thisActivity.getString(R.string.pressure_lower_limit_prompt, maxVal, maxVal2));
				label.setText(thisActivity.getString(R.string.pressure_lower_limit_title));
				input.setHint(String.valueOf(pressureCommander.getPressureLowerLimit()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							CommanderVP  sys = (CommanderVP)tempUnit;
							// The entry is truncated to an int for the setter, then the stored
							// field is clamped to 0–255, so whatever the setter stores ends up in
							// range.
							sys.setPressureLowerLimit((int)passedLength);
							sys.pressureLowerLimit = Math.max(0, sys.pressureLowerLimit);
							sys.pressureLowerLimit = Math.min(sys.pressureLowerLimit, 255);
						}
						
						notifyDataSetChanged();
					}
				});
		
				break;
			// Relay alias for aux 1 (17) or aux 2 (18); the chosen relay is captured, so OK
			// renames that object.
			case 17: // Set relay alias for aux output
			case 18:
						
				
				Relay relay13;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);

				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_1_alias_abbreviation));
				
				relay13 = theUnit1.relay1;
				
				if (_configNumber == 18) {
					relay13 = theUnit1.relay2;
					builder.setTitle(thisActivity.getString(R.string.aux_2_alias_abbreviation));
				}

			
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				prompt.setText(thisActivity.getString(R.string.relay_name_message));
				label.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
				
				if (_configNumber == 18) {
					label.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
				}
							
				input.setHint(relay13.alias);
				messView.setText("");

				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				final Relay aliasRelay = relay13;
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							aliasRelay.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});
								
				
				break;
			// Aux rate for relay 1 (19) or relay 2 (20), saved through setRelayRateValue.
			case 19: // Set aux rate
			case 20:

				Relay relay;
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.aux_1_rate_abbreviation));
				relay = theUnit1.relay1;
				
				if (_configNumber == 20) {
					relay = theUnit1.relay2;
					builder.setTitle(thisActivity.getString(R.string.aux_2_rate_abbreviation));
				}
				
				final Relay localRelay = relay;
				DecimalFormat df13 = new DecimalFormat("#,##0.0");
								
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
				
				// The hint is the current rate to one decimal.
				input.setHint(df13.format(theUnit1.getRelayRate(relay)));
				
				prompt.setText(thisActivity.getString(R.string.enter_aux_rate_message, units));
				label.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation) + " (" + units2 + ")");
				
				if (_configNumber == 20) {
					label.setText(thisActivity.getString(R.string.aux_2_rate_abbreviation) + " (" + units2 + ")");
				}

				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
        					double passedLength = 0;
							
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							tempUnit.setRelayRateValue(localRelay, passedLength);
						}
						
						notifyDataSetChanged();
					}
				});
				
				break;
			// End gun flow rate, saved as a double with no truncation.
			case 21: // Set endgun flow rate
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.endgun_flow_rate_title));
	      
	      
				PivotController endgunSys = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
				}
				
				prompt.setText(thisActivity.getString(R.string.enter_endgun_flow_rate_message, units));
				label.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + units2 + ")");
				input.setHint(String.valueOf(endgunSys.getEndgunFlowRate()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
	
							double passedLength = 0;;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotController)(tempUnit)).setEndgunFlowRate(passedLength);
						}
						
						notifyDataSetChanged();
					}
				});
										
				
				break;
			// Yearly allotment, truncated to an int on save.
			case 22: // Set yearly allotment
				
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.yearly_allotment_title));
	      	      
				PivotController yearlySys = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(thisActivity);
				units2 = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();
				
				if (metric) {
					units = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toTitle(thisActivity);
					units2 = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();
				}
				
				prompt.setText(thisActivity.getString(R.string.enter_yearly_allotment_message, units));
				label.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + units2 + ")");
				input.setHint(String.valueOf(yearlySys.getYearlyAllotment()));
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
							double passedLength = 0;
	
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}
							
							((PivotController)(tempUnit)).setYearlyAllotment((int)passedLength);
						}
						
						notifyDataSetChanged();
					}
				});	
				
				break;
			// Date picking uses its own dialog, so this case returns before the shared Cancel,
			// setView and show steps.
			case 23: // Pick a date

				showDatePickerAlert();

				return;
			// Precision link relay 3 name. Cases 26 and 27 do the same for relays 4 and 5, each
			// writing through the PrecisionLink captured at click time.
			case 25: // Set Precision Relay 3 name
			
				final PrecisionLink relay3Precision = (PrecisionLink)theUnit1;
			
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
	      
	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(relay3Precision.relay3.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
			
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay3Precision.relay3.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});					
								
				break;
			case 26: // Set Precision Relay 4 name
						
				final PrecisionLink relay4Precision = (PrecisionLink)theUnit1;
						
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
	      	      
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(relay4Precision.relay4.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay4Precision.relay4.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});		
										
				
				break;
			case 27: // Set Precision Relay 5 name
						
				final PrecisionLink relay5Precision = (PrecisionLink)theUnit1;
						
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.name_title));
				
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);
				
				
				prompt.setText(R.string.enter_relay_name_message);
				label.setText(thisActivity.getString(R.string.name_title));
				input.setHint(relay5Precision.relay5.alias);
				messView.setText("");

				
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	//disable auto-complete
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {
														
							relay5Precision.relay5.alias = input.getText().toString();
						}
						
						notifyDataSetChanged();
					}
				});	
											
				
				break;
			// Road angle; the label is hidden and only the prompt shows.
			case 28: // Set road angle
				builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
				inflater = thisActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_one_text_input, null);
				
				// Set the dialog title
				builder.setTitle(thisActivity.getString(R.string.road_angle_title));
				
	      
				final PivotController pivot = (PivotController)theUnit1;
				
				prompt = (TextView) view.findViewById(R.id.pressureLabel);
				label = (TextView) view.findViewById(R.id.textView10);
				input = (EditText) view.findViewById(R.id.editText1);
				messView = (TextView) view.findViewById(R.id.textVie12);

				label.setVisibility(View.GONE);
				prompt.setText(thisActivity.getString(R.string.road_angle_message));
				input.setHint(String.valueOf(pivot.roadAngle) + "\u00b0");
				messView.setText("");
	
				builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if ((input.getText().toString() != null) && (!input.getText().toString().equals(""))) {

							double passedLength = 0;
							try {
								passedLength = NumberFormat.getInstance().parse(input.getText().toString()).doubleValue();
							}
							catch (ParseException e) {
							}

							// Clamped to 0–359 but kept as a double, so 12.5 stores 12.5 and 400
							// stores 359.
							double theRoadAngle = Math.min(Math.max(0, passedLength), 359);

							((PivotController)tempUnit).roadAngle = theRoadAngle;

						}

						notifyDataSetChanged();
					}
				});

				break;
			// Unknown config numbers show an empty one-field dialog with only Cancel.
			default:
				
					builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
					inflater = thisActivity.getLayoutInflater();
					view = inflater.inflate(R.layout.dialog_one_text_input, null);

					break;
			}
	
			// Every case that breaks gets a Cancel button that does nothing, so closing without OK
			// leaves tempUnit unchanged.
			builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id) {}
	            
			});
	
		    // The layout inflated in the case becomes the dialog body.
		    builder.setView(view);

		    AlertDialog dialog = builder.create();

		    dialog.show();
		}
    }

}
