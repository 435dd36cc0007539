/*
 * Shows one unit's status as an expandable list, with section headers as groups and labelled
 * values as child rows. The unit is the application's current unit, read at construction and again
 * in notifyUnitChanged, which also recomputes the section indices before telling the list to
 * refresh. setSectionNumbers gives each shown section a consecutive group index and leaves absent
 * ones at -1. getGroupCount, getChildrenCount, getGroupView and getChildView all dispatch by
 * comparing the group position to those indices, so the rows built in getChildView must agree with
 * the counts in getChildrenCount. The class also opens dialogs that start background threads to
 * post a note or a reading request for the unit.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Command;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.Note;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Every header and row view is inflated fresh on each call and the recycled convertView is
 * ignored, so the adapter keeps no per-view state between calls.
 */
public class UnitInfoArrayAdapter extends BaseExpandableListAdapter {

    /**
     * Used as the context for the application object, layout inflation, string and colour lookups,
     * and dialogs.
     */
    public Activity thisActivity;
    /**
     * A reference taken from the application's current unit. It is replaced only by the
     * constructor and notifyUnitChanged, so a change to which unit is current is not seen here
     * until notifyUnitChanged runs.
     */
    public Unit thisUnit;

    /**
     * Group index of each section, or -1 when that section is not shown. numSections is the number
     * of shown sections. setSectionNumbers leaves warningSection and panelSection at -1, so their
     * branches match no group position.
     */
    public int warningSection, activeCmdsSection, recentCmdsSection, cycleSection, panelSection, infoSection, notesSection, numSections;

    /**
     * The activity's Application must be a RenraRenApplication or the cast throws. Section
     * numbering depends on the unit type and data, so it is computed right after the unit is read.
     */
    public UnitInfoArrayAdapter(Activity activity){
        super();
        this.thisActivity = activity;
        this.thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();
        setSectionNumbers();
    }

    /**
     * Assigns indices in a fixed order: active commands, recent commands, cycle, info, notes,
     * skipping those that do not apply. Example: a Field Commander with two active commands gets
     * active 0, recent 1, cycle 2, info 3, and numSections 4. A Crop Link with no active commands
     * but a notes command gets recent 0, info 1, notes 2, and numSections 3.
     */
    public void setSectionNumbers(){
        RenraRenApplication appObject =(RenraRenApplication)thisActivity.getApplication();
        int currentSection = 0;

        // Every index is reset first so that a section dropped after a unit change cannot keep a
        // stale position that the dispatch methods would still match.
        warningSection = -1;
        activeCmdsSection = -1;
        recentCmdsSection = -1;
        cycleSection = -1;
        panelSection = -1;
        infoSection = -1;
        notesSection = -1;


        // Active commands appear only when the list is non-null and non-empty, and then always
        // take index 0.
        if (thisUnit.activeCmds !=null && thisUnit.activeCmds.size() >0){
            activeCmdsSection = currentSection;
            currentSection++;
        }


        // Recent commands are always shown. With no commands, getChildrenCount still reports one
        // row for the none placeholder.
        recentCmdsSection = currentSection;
        currentSection++;

        // Cycle section
        switch (thisUnit.unitType){
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                // Only these four types get a cycle section. Both getChildView and
                // getChildrenCount cast the unit to PivotController for this section, so any type
                // added here has to be one.
                cycleSection = currentSection;
                currentSection++;
                break;
            case WEATHER_TRAC_UNIT_TYPE:
            case CROP_LINK_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            default:
                break;
        }

        // Unit Info
        infoSection = currentSection;
        // The info section is always present and follows the cycle section when there is one.
        currentSection++;


        switch (thisUnit.unitType){
            case CROP_LINK_UNIT_TYPE:
            case AQUA_TRAC_UNIT_TYPE:
            case WEATHER_TRAC_UNIT_TYPE:
                // Notes appear only for these three types, and only when the unit holds a command
                // under the notes key.
                if (thisUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null)){
                    notesSection = currentSection;
                    currentSection++;
                }
                break;
            default:
                break;
        }

        // After the last increment the counter equals the number of shown sections, which
        // getGroupCount returns.
        numSections = currentSection;

    }


    /**
     * Only opens the confirmation dialog. The request is sent later, and only if the user answers
     * yes.
     */
    public void readingRequested(){
        showReadingRequestAlert();
    }

    /**
     * Rows carry no data objects, because getChildView reads every value straight from the unit.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Child IDs are just positions, unique only within a group. This fits hasStableIds returning
     * false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Picks the section by comparing groupPosition to the stored indices. Within the cycle and
     * info sections it recomputes which optional rows exist, and the position each one takes, from
     * the unit on every call. The position then selects the label and value to show.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) thisActivity.getLayoutInflater();

        // A fresh inflation means a colour set on an earlier row, such as red OFF text, cannot
        // carry over to this row.
        convertView = inflater.inflate(R.layout.list_item_two_labels, parent, false);

        TextView primaryTextView = (TextView) convertView.findViewById(R.id.text_label);
        TextView detailTextView = (TextView) convertView.findViewById(R.id.detail_text_label);

        // The first format groups thousands and drops decimals, so 12345.6 becomes 12,346. The
        // second keeps one decimal, so 12.34 becomes 12.3.
        DecimalFormat wholeFormat = new DecimalFormat("#,##0");
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");


        if (groupPosition == warningSection){
            // Warning Area

        } else if (groupPosition == activeCmdsSection){
            // Active Commands
            if (childPosition < thisUnit.activeCmds.size()) {
                // When the position is inside the list, the command text fills the primary label
                // and the detail is cleared. Otherwise the row keeps the layout's own text.
                primaryTextView.setText(thisUnit.activeCmds.get(childPosition).text);
                detailTextView.setText("");
            }

        }else if (groupPosition == recentCmdsSection){
            // Recent Commands

            convertView = inflater.inflate(R.layout.list_item_subtitle_activity, parent, false);

            // This section inflates a different layout with a status icon and spinner, so the
            // two-label views found above are not used in this branch.
            TextView textLabel = (TextView) convertView.findViewById(R.id.textLabel);
            TextView subLabel = (TextView) convertView.findViewById(R.id.subtitleLabel);
            ImageView statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
            ProgressBar progBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            // Both formatters use the unit's own time zone, so command dates and times are shown
            // in the unit's local time rather than the phone's.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            df.setTimeZone(thisUnit.timezone);

            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            tf.setTimeZone(thisUnit.timezone);

            // With no command at this position, the row shows the none title with no subtitle.
            // This is the single placeholder row that getChildrenCount reports for an empty list.
            if (thisUnit.fiveCmds !=null && childPosition < thisUnit.fiveCmds.size()) {
               Command thisCmd = thisUnit.fiveCmds.get(childPosition);

                textLabel.setText(thisCmd.text);
                // The subtitle is the date phrase from getSemanticStringForDate, a dash, then the
                // short time.
                subLabel.setText(RenraRenApplication.getSemanticStringForDate(thisActivity,thisCmd.time, df) + " - " + tf.format(thisCmd.time) );

                // A pending command shows a spinner in place of the icon. Any other status shows
                // the drawable that the command returns for its status.
                if (thisCmd.status == RenraRenApplication.commandStatus.COMMAND_PENDING){
                    statusImage.setVisibility(View.INVISIBLE);
                    progBar.setVisibility(View.VISIBLE);
                } else {
                    progBar.setVisibility(View.INVISIBLE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(ContextCompat.getDrawable(thisActivity, thisCmd.getStatusResource()));
                }

              } else {
                textLabel.setText(thisActivity.getString(R.string.none_title));

                // GONE removes the subtitle's space so the none text sits alone. The spinner is
                // only made invisible, and the status icon's visibility is left as inflated.
                subLabel.setVisibility(View.GONE);
                progBar.setVisibility(View.INVISIBLE);
            }

        }else if (groupPosition == cycleSection){
            // Cycle Info (including number for spots etc)

            PivotController thisPivot = (PivotController) thisUnit;
            // Row 0 is total distance or cycle time, row 1 is current distance or full revolution
            // time, and row 2 is remaining revolution time. Optional rows take the next free
            // numbers. Example: a Field Commander with an active stop angle and direction angles
            // gets the time-to-stop row at 3 and auto reverse at 4.
            int currentRowNum = 3;

            int currentDistanceRow = 1;
            int remainingRevolutionTimeRow = 2;
            int minutesUntilSisRow = -1;
            int minutesUntilAutoReverseRow = -1;

            // Precision Link has no remaining revolution row
            if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE){
                // Precision Link has no row 2, so optional rows start at 2. A -1 index never
                // equals a child position.
                currentRowNum = 2;
                remainingRevolutionTimeRow = -1;
            }

            // Set flags for rows
            boolean isStopAngleActive, isDualStopAngleActive, isDirectionActive;

            // A stop angle counts only when it is enabled, its angle differs from -1.0, and the
            // pivot reports a valid angle. getChildrenCount repeats this test, and the two must
            // stay in step.
            isStopAngleActive = thisPivot.stopAngleEnabled && (thisPivot.stopAtAngle != -1.0) && thisPivot.hasValidPivotAngle();

            isDirectionActive = false;
            isDualStopAngleActive = false;

            if (thisPivot.isFieldCommander()){
                FieldCommander thisFieldCommander = (FieldCommander)thisUnit;
                // Dual stop counts when it is enabled, either of its two angles differs from -1.0,
                // and the angle is valid.
                isDualStopAngleActive = thisFieldCommander.dualSISEnabled && ((thisFieldCommander.dualSISAngle != -1.0) || (thisFieldCommander.dualSISAngle2 != -1.0)) && thisFieldCommander.hasValidPivotAngle();
                if (thisFieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED){
                    isDirectionActive = true;
                }

            }

            // Stop angle and dual stop angle share a single row
            if ((isStopAngleActive || isDualStopAngleActive) && thisUnit.unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE){
                // Single and dual stop share one row. Precision Link is excluded here, so it gets
                // no time-to-stop row even when a stop angle is active.
                minutesUntilSisRow = currentRowNum;
                currentRowNum +=1;
            }

            if (isDirectionActive){
                // The counter is not advanced, because auto reverse is the last row this section
                // assigns.
                minutesUntilAutoReverseRow = currentRowNum;
            }



            // Machines whose lateral type is not CIRCLE show distances in rows 0 and 1. Circle
            // machines show times there.
            if (childPosition == 0){
                // Travel Distance or cycle time...
                if (thisPivot.lateral != RenraRenApplication.lateralType.CIRCLE){
                    primaryTextView.setText(thisActivity.getString(R.string.total_distance_title));
                    // getTravelDistance is passed false. The unit label switches from feet to
                    // metres by the unit's display setting, and the number is formatted as
                    // returned.
                    double travelDistDisplay = thisPivot.getTravelDistance(false);
                    String distanceString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
                    if (thisUnit.shouldDisplayMetricUnits()){
                        distanceString = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
                    }
                    // Whole-number formatting, so 1234.7 is shown as 1,235 followed by the unit
                    // label.
                    detailTextView.setText(wholeFormat.format(travelDistDisplay) + distanceString);
                } else {
                    primaryTextView.setText(thisActivity.getString(R.string.current_cycle_time_title));
                    // The cycle time is turned into display text by convertMinutesToTextString, as
                    // are all the time rows in this section.
                    String displayTime = RenraRenApplication.convertMinutesToTextString(thisPivot.currentCycleTime, thisActivity);

                    detailTextView.setText(displayTime);
                }

            } else if (childPosition == currentDistanceRow) {
                // Current Distance or full revolution time
                if (thisPivot.lateral != RenraRenApplication.lateralType.CIRCLE){
                    primaryTextView.setText(thisActivity.getString(R.string.current_distance_title));
                    double currentDistDisplay = thisPivot.getCurrDistance();
                    String distanceString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
                    if (thisUnit.shouldDisplayMetricUnits()){
                        distanceString = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
                    }

                    detailTextView.setText(wholeFormat.format(currentDistDisplay) + distanceString);
                } else {
                    primaryTextView.setText(thisActivity.getString(R.string.complete_revolution_title));
                    String displayTime = RenraRenApplication.convertMinutesToTextString(thisPivot.fullRevTime, thisActivity);

                    detailTextView.setText(displayTime);
                }

            } else if (childPosition == remainingRevolutionTimeRow) {
                primaryTextView.setText(thisActivity.getString(R.string.remaining_revolution_title));
                String displayTime = RenraRenApplication.convertMinutesToTextString(thisPivot.remainingRevTime, thisActivity);
                detailTextView.setText(displayTime);
            } else if (childPosition == minutesUntilSisRow) {
                // Precision Link and TL pivots get the time-to-stop-angle label. All others get
                // the time-to-SIS label.
                if (thisUnit.isPrecisionLink() || (thisPivot.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT)){
                    primaryTextView.setText(R.string.time_to_stop_angle_title);
                }  else {
                    primaryTextView.setText(thisActivity.getString(R.string.time_to_sis_title));
                }



                // A time is shown only while the pivot has a valid angle and is moving. Otherwise
                // the row reads not applicable.
                if (thisPivot.hasValidPivotAngle() && thisPivot.isMoving()) {

                    // Get the minutes
                    int completedCycles = thisPivot.getMinutesUntilSIS();
                    // The single-stop minutes are combined with the dual-stop minutes only when
                    // the unit is a Field Commander.
                    if (thisUnit.isFieldCommander()) {
                        FieldCommander thisFieldCommander = (FieldCommander) thisUnit;

                        // Check for Dual SIS Enabled
                        int minutesUntilSIS = thisFieldCommander.getMinutesUntilDualSIS();
                        // A single-stop value of 0 is replaced by a non-zero dual value, and
                        // otherwise the smaller value is kept. Single 0 and dual 25 gives 25.
                        // Single 40 and dual 25 gives 25. Single 40 and dual 0 gives 0.
                        if (completedCycles == 0 && minutesUntilSIS != 0) {
                            completedCycles = minutesUntilSIS;
                        } else {
                            completedCycles = Math.min(minutesUntilSIS, completedCycles);
                        }
                    }

                    String displayTime = RenraRenApplication.convertMinutesToTextString(completedCycles, thisActivity);
                    detailTextView.setText(displayTime);
                } else {
                    detailTextView.setText(thisActivity.getString(R.string.not_applicable_title));
                }
            } else if (childPosition == minutesUntilAutoReverseRow) {
                // isDirectionActive can only be set for a Field Commander, so this row index
                // exists only for one and the cast matches.
                FieldCommander thisFieldCommander = (FieldCommander) thisUnit;

                primaryTextView.setText(thisActivity.getString(R.string.time_to_auto_rev_title));

                // Same rule as the stop row: minutes until auto reverse are shown only with a
                // valid angle while moving.
                if (thisFieldCommander.hasValidPivotAngle() && thisFieldCommander.isMoving()){

                    int completedCycles = thisFieldCommander.getMinutesUntilAutoReverse();
                    String displayTime =  RenraRenApplication.convertMinutesToTextString(completedCycles, thisActivity);
                    detailTextView.setText(displayTime);
                } else {
                    detailTextView.setText(thisActivity.getString(R.string.not_applicable_title));

                }
            }

        } else if (groupPosition == infoSection){
            // Info section starts here

            int currentRowNum = 3;       // Serial, Unit Type and Version always start at the top
            // Later rows are numbered in order by which ones apply to the unit type. Example for a
            // Commander VP: version 2, panel voltage 3, panel lockout 4, program 5, signal 6,
            // power type 7, service level 8, carrier 9, and faults from 10. getChildrenCount gives
            // 10 plus one per fault.
            int versionRow = 2;
            int batteryRow = -1;
            int panelVoltageRow = -1;
            int signalStrengthRow = -1;

            int powerTypeRow = -1;
            int serviceLevelRow = -1;
            int carrierRow = -1;

            int pressureMVRow = -1;
            int pressureMARow = -1;
            int pressureSwitchRow = -1;
            int tpmsRow = -1;

            int panelLockoutRow = -1;
            int programRow = -1;
            int safetyFaultRow = -1;

            // Tracker SP has no version row
            if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE){
                // Without a version row everything shifts up by one. A Tracker SP gets panel
                // voltage 2, signal 3, and faults from 4.
                currentRowNum = 2;
                versionRow = -1;
            }

            if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE
                    && thisUnit.unitType != RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE
                    && thisUnit.unitType != RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE){
                // Battery is shown for every type except Tracker SP, Commander VP and ICON Link,
                // which show panel voltage instead.
                batteryRow = currentRowNum;
                currentRowNum +=1;
            }

            if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()){
                // The panel voltage row reads the unit through a TrackerSP cast in the branch
                // below.
                panelVoltageRow = currentRowNum;
                currentRowNum +=1;
            }

            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()){
                // Panel lockout and program are taken as a pair, and both rows read the unit
                // through a CommanderVP cast.
                panelLockoutRow = currentRowNum;
                currentRowNum +=1;

                programRow = currentRowNum;
                currentRowNum +=1;
            }

            // Signal strength is present for every unit type.
            signalStrengthRow = currentRowNum;
            currentRowNum +=1;

            // Power type, service level and carrier are shown for all but Tracker SP.
            // getChildrenCount adds the same three rows.
            if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE){
                powerTypeRow = currentRowNum;
                currentRowNum +=1;

                serviceLevelRow = currentRowNum;
                currentRowNum +=1;

                carrierRow = currentRowNum;
                currentRowNum +=1;
            }

            // Optional pressure rows for ICON Link
            if (thisUnit.isIconLink()){
                // Each flag adds one row, in the fixed order MV, MA, switch, TPMS.
                // getChildrenCount counts the same four flags.
                TrackerSP iconLinkObj = (TrackerSP)thisUnit;

                if (iconLinkObj.pressureMVFlag){
                    pressureMVRow = currentRowNum;
                    currentRowNum +=1;
                }
                if (iconLinkObj.pressureMAFlag){
                    pressureMARow = currentRowNum;
                    currentRowNum +=1;
                }
                if (iconLinkObj.pressureSwitchFlag){
                    pressureSwitchRow = currentRowNum;
                    currentRowNum +=1;
                }
                if (iconLinkObj.endPressureTPMSFlag){
                    tpmsRow = currentRowNum;
                    currentRowNum +=1;
                }

            }

            // Safety faults fill the remaining rows
            if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()|| thisUnit.isCommanderVP()|| thisUnit.isIconLink()){
                // Every position at or beyond this index is a fault row. The fault is chosen by
                // subtracting this index from the position, so the first fault is at offset 0.
                safetyFaultRow = currentRowNum;
            }


            if (childPosition == 0){
                // Serial No
                if (thisUnit.isTrackerSP()){
                    primaryTextView.setText(thisActivity.getString(R.string.device_type_label));
                } else {
                    primaryTextView.setText(thisActivity.getString(R.string.serial_number_title));

                }
                detailTextView.setText(thisUnit.getSerialForDisplay());
            } else if (childPosition == 1){
                primaryTextView.setText(R.string.unit_type_title);
                // Only the serial types below need their service level string, so only a
                // SerialUnit is cast.
                SerialUnit thisSerialUnit = thisUnit instanceof SerialUnit ? (SerialUnit)thisUnit : null;

                String deviceTypeString = "";
                // For Aqua Trac and Crop Link the type name and service level text are joined and
                // trimmed. The pump controller form uses the shortened type name and is not
                // trimmed.
                if (thisUnit.isAquaTrac() || thisUnit.isCropLink() ){
                    deviceTypeString = (thisUnit.unitType.toString() + " " + thisSerialUnit.getServiceLevelString()).trim();
                } else if (thisUnit.isValleyPumpController()){
                    deviceTypeString = thisUnit.unitType.toShortenedString() + " " + thisSerialUnit.getServiceLevelString();
                } else {
                    deviceTypeString = thisUnit.unitType.toString();
                }
                detailTextView.setText(deviceTypeString);
            } else if (childPosition == versionRow) {
                primaryTextView.setText(thisActivity.getString(R.string.version_title));
                // Version uses the whole-number format, so 1205 displays as 1,205.
                detailTextView.setText(wholeFormat.format(thisUnit.version));
            } else if (childPosition == batteryRow) {
                primaryTextView.setText(thisActivity.getString(R.string.battery_voltage_title));
                // One decimal then the volt label, so 12.46 becomes 12.5 before the label.
                detailTextView.setText(decimalFormat.format(thisUnit.batt) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity));

            } else if (childPosition == panelVoltageRow) {
                TrackerSP thisTrackerObject = (TrackerSP) thisUnit;
                primaryTextView.setText(thisActivity.getString(R.string.panel_voltage_title));
                detailTextView.setText(decimalFormat.format(thisTrackerObject.panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(thisActivity));
                Log.e("Panel Voltage", decimalFormat.format(thisTrackerObject.panelVoltage));

            } else if (childPosition == signalStrengthRow){
                primaryTextView.setText(thisActivity.getString(R.string.signal_strength_title));
                detailTextView.setText(wholeFormat.format(thisUnit.signal));

            } else if (childPosition == powerTypeRow) {
                primaryTextView.setText(R.string.power_type_title);
                detailTextView.setText(thisUnit.powerTypeText);
            } else if (childPosition == serviceLevelRow) {
                primaryTextView.setText(R.string.service_level_title);
                detailTextView.setText(thisUnit.serviceLevelText);
            } else if (childPosition == carrierRow) {
                primaryTextView.setText(R.string.carrier_title);
                detailTextView.setText(thisUnit.carrierText);

            } else if (childPosition == pressureMVRow) {
                primaryTextView.setText(R.string.pressure_mv_title);
                TrackerSP trackerSPObject = (TrackerSP) thisUnit;
                // Each pressure is converted to the display unit system first, then formatted by
                // the unit's own pressure string method.
                double thisPressure = RenraRenApplication.convertPressureForCurrentUnitSystem(trackerSPObject.pressureMV, thisUnit.shouldDisplayMetricUnits());
                detailTextView.setText(trackerSPObject.getPressureString(thisPressure));
            } else if (childPosition == pressureMARow) {
                primaryTextView.setText(R.string.pressure_ma_title);
                TrackerSP trackerSPObject = (TrackerSP) thisUnit;
                double thisPressure = RenraRenApplication.convertPressureForCurrentUnitSystem(trackerSPObject.pressureMA, thisUnit.shouldDisplayMetricUnits());
                detailTextView.setText(trackerSPObject.getPressureString(thisPressure));
            } else if (childPosition == pressureSwitchRow) {
                primaryTextView.setText(R.string.pressure_switch_title);
                TrackerSP trackerSPObject = (TrackerSP) thisUnit;

                // Any positive switch value reads ON in dark green. Zero or a negative value reads
                // OFF in red.
                if (trackerSPObject.pressureSwitch > 0){
                    detailTextView.setText(thisActivity.getString(R.string.on).toUpperCase());
                    detailTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                } else {
                    detailTextView.setText(thisActivity.getString(R.string.off).toUpperCase());
                    detailTextView.setTextColor(Color.RED);
                }
            } else if (childPosition == tpmsRow) {
                primaryTextView.setText(R.string.end_pressure_tpms_title);
                TrackerSP trackerSPObject = (TrackerSP) thisUnit;
                double thisPressure = RenraRenApplication.convertPressureForCurrentUnitSystem(trackerSPObject.endPressureTPMS, thisUnit.shouldDisplayMetricUnits());
                detailTextView.setText(trackerSPObject.getPressureString(thisPressure));

            } else if (childPosition == panelLockoutRow) {
                CommanderVP thisCommanderVpObj = (CommanderVP) thisUnit;
                primaryTextView.setText(R.string.panel_lockout_title);
                // Same ON/OFF styling as the pressure switch, driven by the panel lockout flag.
                if (thisCommanderVpObj.panelLockoutFlag) {
                    detailTextView.setText(thisActivity.getString(R.string.on).toUpperCase());
                    detailTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));
                } else {
                    detailTextView.setText(thisActivity.getString(R.string.off).toUpperCase());
                    detailTextView.setTextColor(Color.RED);
                }

            } else if (childPosition == programRow) {
                CommanderVP thisCommanderVpObj = (CommanderVP) thisUnit;
                primaryTextView.setText(R.string.program_title);
                // Same ON/OFF styling again, driven by the program flag.
                if (thisCommanderVpObj.programFlag) {
                    detailTextView.setText(thisActivity.getString(R.string.on).toUpperCase());
                    detailTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.agsense_dark_green));

                } else {
                    detailTextView.setText(thisActivity.getString(R.string.off).toUpperCase());
                    detailTextView.setTextColor(Color.RED);
                }

            } else if (childPosition >= safetyFaultRow){
                // The fault list is read through PivotController. With faults starting at 10,
                // position 11 shows the second fault.
                PivotController fieldCommanderUnit = (PivotController) thisUnit;
                primaryTextView.setText(thisActivity.getString(R.string.safety_faults_title));
                String faultText = fieldCommanderUnit.faults.get(childPosition-safetyFaultRow).faultName;
                detailTextView.setText(faultText);
            }
        } else if (groupPosition == notesSection) {

            // The notes section has one row with a title and no detail text.
            primaryTextView.setText(thisActivity.getString(R.string.notes_title));
            detailTextView.setText("");

            // A click sends a local broadcast whose action is the notes segue string. The adapter
            // does not open the notes screen itself; that is left to whatever receiver is
            // registered for that action.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(thisActivity.getString(R.string.kNotesActivitySegueRequestBroadcast));
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                }
            });

        }


        // Returns the view built in this call. For recent commands that is the second layout
        // inflated in that branch.
        return convertView;

    }


    /**
     * The counts must match the row positions that getChildView assigns. A mismatch leaves rows
     * blank or hides them.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == warningSection){
            // Warning Area

        } else if (groupPosition == activeCmdsSection) {
            // Zero rows for a null or empty list, otherwise one row per active command.
            if (thisUnit.activeCmds == null || thisUnit.activeCmds.size() == 0) {
                return 0;
            } else {
                return thisUnit.activeCmds.size();
            }
        }else if (groupPosition == recentCmdsSection) {
            // Returns at least one row, so the none placeholder appears when there are no recent
            // commands.
            if (thisUnit.fiveCmds.size() > 0){
                return thisUnit.fiveCmds.size();
            } else {
                return 1;
            }
        }else if (groupPosition == cycleSection) {
            // Cycle section

           PivotController thisPivot = (PivotController)thisUnit;
            // Only circle machines other than Precision Link get the extended row
            // set. All others report just rows 0 and 1.
            if (thisPivot.lateral == RenraRenApplication.lateralType.CIRCLE && !thisPivot.isPrecisionLink()){
                // Circular Pivot
                int baseRowCount = 3;   // Total Time, Complete Time, Remaining
                if (thisPivot.isPrecisionLink()){
                    baseRowCount -=1;   // Remove the remaining field (we don't have it)
                }

                // Single and dual stop share one row. This flag stops dual stop from adding a
                // second row when single stop already did.
                boolean displayTimeToStopRow = false;

                if (thisPivot.stopAngleEnabled && (thisPivot.stopAtAngle != -1.0) && thisPivot.hasValidPivotAngle()){
                    ++baseRowCount;
                    displayTimeToStopRow = true;
                }

                if (thisPivot.isFieldCommander()){
                    FieldCommander thisFieldCommander = (FieldCommander) thisUnit;
                    // Dual stop angle shares the time to stop row
                    if (!displayTimeToStopRow && thisFieldCommander.dualSISEnabled && ((thisFieldCommander.dualSISAngle != -1.0) || (thisFieldCommander.dualSISAngle2 != -1.0)) && thisFieldCommander.hasValidPivotAngle()){
                        ++baseRowCount;
                    }

                    // Direction angles add the auto reverse row, matching the index that
                    // getChildView assigns.
                    if (!thisPivot.isPrecisionLink() && thisFieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED){
                        ++baseRowCount;
                    }
                }

                return baseRowCount;
            } else {
                // Non-circle machines and Precision Link report only rows 0 and 1.
                return 2;
            }

        } else if (groupPosition == panelSection){
            return 1;
        } else if (groupPosition == infoSection){
            // Info section starts here

            if (thisUnit.isFieldCommander() ||
                    thisUnit.isCropLink() ||
                    thisUnit.isAquaTrac() || thisUnit.isWeatherTrac()){

                // For these types getChildView places serial 0, type 1, version 2, battery 3,
                // signal 4, power type 5, service level 6 and carrier 7.
                return 3 + 5;   // Serial, Unit Type, Version + battery, power_type, service level, carrier, signal

            } else {
                if (thisUnit.isTrackerSP()||thisUnit.isCommanderVP()||thisUnit.isIconLink()){

                    int numBaseRows;
                    if (thisUnit.isCommanderVP()||thisUnit.isIconLink()) {
                        // Commander VP and ICON Link start with serial, type, version, panel
                        // voltage, lockout, program and signal, which is 7. Tracker SP starts with
                        // serial, type, panel voltage and signal, which is 4.
                        numBaseRows = 7;
                    } else {
                        numBaseRows = 4;
                    }

                    TrackerSP thisTracker = (TrackerSP) thisUnit;
                    // Check if they have the optional ones as well

                    if (thisUnit.isIconLink()) {
                        if (thisTracker.pressureMVFlag){
                            numBaseRows+=1;
                        }
                        if (thisTracker.pressureMAFlag){
                            numBaseRows+=1;
                        }
                        if (thisTracker.pressureSwitchFlag){
                            numBaseRows+=1;
                        }
                        if (thisTracker.endPressureTPMSFlag){
                            numBaseRows+=1;
                        }
                    }
                    // Check number of safety faults
                    if ((thisTracker.faults == null) || (thisTracker.faults.size() == 0)){
                        numBaseRows += 0;
                    } else {
                        numBaseRows += thisTracker.faults.size();
                    }

                    // add 3 more if not a Tracker SP: Power Type, Service Level, Carrier
                    if (!thisUnit.isTrackerSP()){
                        // These three rows are the power type, service level and carrier rows that
                        // getChildView assigns to all but Tracker SP.
                        numBaseRows +=3;
                    }

                    return numBaseRows;
                } else {
                    // 8 fixed rows plus one fault row when a fault is present, so the first fault
                    // is read at position 8 only if it exists.
                    boolean hasFault = thisUnit instanceof PivotController && ((PivotController) thisUnit).faults != null && ((PivotController) thisUnit).faults.size() > 0;
                    return 3 + 4 + 1 + (hasFault ? 1 : 0);   // Serial, Unit Type, Version, Battery, Signal, Power Type, Service Level, Carrier + 1 safety fault
                }
            }



        } else if (groupPosition == notesSection){

            // The notes section always has a single row.
            return 1;

        }


        // The warning group and any position that matches no section fall through to zero rows.
        return 0;
    }


    /**
     * Groups carry no data objects; getGroupView sets the header text from the group position
     * alone.
     */
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Reflects the last run of setSectionNumbers, so it stays stale until notifyUnitChanged runs.
     */
    public int getGroupCount() {
        return numSections;
    }

    /**
     * Group IDs are positions, and they shift when sections appear or disappear.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds each header fresh. Tablets get an underlined layout with extra side margins, and
     * phones get a plain layout.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView primaryTextView;
        ImageButton imageButton;

        LayoutInflater inflater = (LayoutInflater) thisActivity.getLayoutInflater();

        // The isTablet boolean resource selects the layout.
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)){
            convertView = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);

            ImageButton leftButton = (ImageButton) convertView.findViewById(R.id.left_image_button);
            // Only the right-hand image button is kept on tablets; the left and centre buttons are
            // hidden.
            leftButton.setVisibility(View.GONE);

            ImageButton centerButton = (ImageButton) convertView.findViewById(R.id.center_image_button);
            centerButton.setVisibility(View.GONE);


            // Modify the margins for the different output
            int extraMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());


            // Get the view Button and modify the right margin
            imageButton = (ImageButton) convertView.findViewById(R.id.image_button);
            // The margin is 8 dp converted to pixels for this screen, for example 16 px at density
            // 2.0. It becomes the button's right margin, the title's left margin, and both side
            // margins of the baseline bar.
            ViewGroup.MarginLayoutParams imgMarLay = (ViewGroup.MarginLayoutParams) imageButton.getLayoutParams();
            // The layout params are changed in place before the view is returned to the list, so
            // the first layout pass already uses them.
            imgMarLay.rightMargin = extraMargin;

            // Get the Text View and modify the left margin
            primaryTextView = (TextView) convertView.findViewById(R.id.text_label);
            ViewGroup.MarginLayoutParams textMarLay = (ViewGroup.MarginLayoutParams)primaryTextView.getLayoutParams();
            textMarLay.leftMargin = extraMargin;

            // Get the view line and modify it
            View baseLineView =convertView.findViewById(R.id.baseline_bar_view);
            ViewGroup.MarginLayoutParams lineLay = (ViewGroup.MarginLayoutParams)baseLineView.getLayoutParams();
            lineLay.setMargins(extraMargin, 0, extraMargin, 0);

        } else {
            // Getting name and image button
            convertView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
            // The phone layout has only a title and one image button.
            primaryTextView = (TextView) convertView.findViewById(R.id.text_label);
            imageButton = (ImageButton) convertView.findViewById(R.id.image_button);
        }

        // Set text based on Group
        if (groupPosition == warningSection){
            // Warning Area
            primaryTextView.setText(thisActivity.getString(R.string.warnings_title));
        } else if (groupPosition == activeCmdsSection){
            // Active Commands
            primaryTextView.setText(thisActivity.getResources().getString(R.string.active_commands));

        }else if (groupPosition == recentCmdsSection){
            // Recent Commands
            primaryTextView.setText(thisActivity.getString(R.string.recent_commands_title));

        }else if (groupPosition == cycleSection){
            // Cycle Info (including number for spots etc)
            primaryTextView.setText(R.string.cycle_info_title);

        } else if (groupPosition == panelSection) {
            // panelSection stays -1, so this header text is never reached.
            primaryTextView.setText(R.string.panel_info_title);

        } else if (groupPosition == infoSection){
            // Info Section
            primaryTextView.setText(thisActivity.getString(R.string.kUnitInfoSection));

        } else {
            // Set to empty string
            primaryTextView.setText("");
        }

        // Hide these for now
        imageButton.setVisibility(View.GONE);


        // The notes group has no branch and gets the empty header text. Every header's image
        // button is hidden, whichever layout was used.
        return convertView;
    }


    /**
     * IDs are positions, which change whenever sections are added or removed, so they are reported
     * as unstable.
     */
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child is selectable. The notes row reacts through its own click listener instead.
        return false;
    }

    /**
     * The order matters: the unit is read again, then the sections are renumbered from it, and
     * only then is the list told to refresh. Refreshing first would lay out rows against old
     * indices.
     */
    public void notifyUnitChanged(){
        thisUnit = ((RenraRenApplication)thisActivity.getApplication()).getCurrentUnit();

        setSectionNumbers();
        super.notifyDataSetChanged();
    }

    /**
     * Collects free text and, on save, posts it as a note for the unit. An empty entry sends
     * nothing.
     */
    public void showAddNoteDialog(){

        // The text field starts empty and uses the add-note title as its hint.
        final EditText edittext = new EditText(thisActivity);
        edittext.setText("");
        edittext.setHint(thisActivity.getString(R.string.add_note_title));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setTitle(thisActivity.getString(R.string.add_note_title));
        alertDialogBuilder.setMessage(thisActivity.getString(R.string.add_note_message));
        alertDialogBuilder.setView(edittext);

        //Button Saving New Note Comment here
        alertDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.save), (dialog, which) -> {
            String commentText =  edittext.getText().toString();
            // Only non-empty text becomes a Note. SendNoteTask runs on a new thread rather than
            // the UI thread, and the dialog closes without waiting for it.
            if (commentText ==null || commentText.isEmpty()){
                // Nothing to send
            } else {
                // Start the thread to send the new note
                Note newNote = new Note();
                newNote.text = commentText;

                RenraRenApplication.SendNoteTask postNoteRunnable = new RenraRenApplication.SendNoteTask(thisUnit, newNote);
                new Thread(postNoteRunnable).start();

            }
        });

        // Cancel only dismisses the dialog and discards the text.
        alertDialogBuilder.setNegativeButton(thisActivity.getString(R.string.cancel), (dialog, which) -> {

        });

        AlertDialog alert = alertDialogBuilder.create();
        // The dialog is created before this listener is set so that the listener can reach its
        // window. When the field gains focus, the window asks for the soft keyboard to stay
        // visible.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alert.show();


    }

    /**
     * Asks the user to confirm before a reading is requested for the unit.
     */
    public void showReadingRequestAlert(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
        alertDialogBuilder.setTitle(thisActivity.getString(R.string.reading_request_title));
        alertDialogBuilder.setMessage(thisActivity.getString(R.string.reading_request_message));

        alertDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        RenraRenApplication appObject =(RenraRenApplication)thisActivity.getApplication();


                        // On yes, SendReadingRequestTask is started on a new thread for the
                        // current unit, and the dialog does not wait for it to finish.
                        RenraRenApplication.SendReadingRequestTask postCmdRunnable = new RenraRenApplication.SendReadingRequestTask(thisUnit);
                        new Thread(postCmdRunnable).start();
                    }
                });

        // No only dismisses the dialog and sends nothing.
        alertDialogBuilder.setNegativeButton(thisActivity.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // The dialog is built and shown right away, with the activity as its owner.
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

}
