/*
 * Drives a unit's timed-command screen as a list with three sections: upcoming one-time commands,
 * a weekly grid of recurring commands, and a setup form for scheduling a new command. setUnit
 * splits the unit's timedCommands into a time-sorted one-time list and per-weekday recurring rows,
 * and picks which setup widgets the unit type gets; the bind methods then draw rows from those
 * lists. Each setup button press writes one of the selected* fields and calls updateWidgetArray,
 * which redraws every bound widget so the selected, unselected and disabled states stay consistent
 * with one another. Scheduling and deleting change timedCommands in place, start a background send
 * task, set the activity's awaiting-response count, and rebuild the lists before notifying the
 * list.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;

/**
 * Sections are identified by the index fields below. getGroupCount reports numSections (3), so
 * group positions run 0..2; summarySection, at -1, matches none of them, and its branch in
 * onBindGroupViewHolder is reached only if a caller passes -1.
 */
public class TimedCommandAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Supplies strings, resources, the layout inflater and the application object, and exposes
     * cmdsAwaitingResponse and setupCommands, which every schedule and delete path sets or calls
     * after changing timedCommands.
     */
    public TimedCmdActivity mActivity;
    /**
     * Unit whose timedCommands list is read and changed in place by the alerts and the schedule
     * button. Most methods dereference it without a null check, so setUnit must run before any
     * bind or button handler.
     */
    public Unit thisUnit;

    /**
     * getChildrenCount, getChildItemViewType and both bind methods compare positions against these
     * fields, so changing one value reorders the sections everywhere at once.
     * showDeleteAllCmdsAlert also uses the one-time and recurring indices to decide which
     * frequency to delete.
     */
    public int oneTimeCmdsSection = 0, recurringCmdsSection = 1, setupCmdsSection = 2, summarySection = -1, numSections = 3;

    /**
     * oneTimeCmds holds FREQUENCY_ONCE commands sorted by time; its positions match the child rows
     * of the one-time section one to one, which the delete alerts rely on. recurringCmds holds
     * FREQUENCY_ALWAYS commands unsorted and is only used for emptiness checks and to build the
     * grid.
     */
    public ArrayList<TimedCommand> oneTimeCmds = new ArrayList<>(), recurringCmds = new ArrayList<>();
    /**
     * Grid of the recurring section: each row has seven command identifiers, Sunday first, and row
     * r holds each weekday's r-th earliest command. An identifier of 0 marks an empty cell, which
     * works because getCurrentCommand never hands out an identifier below 1.
     */
    public ArrayList<ArrayList<Integer>> recurringCmdArray = new ArrayList<>();
    /**
     * Relays of a CropLink that accept an "on" or "mo" command, in relay1..relay4 order; that
     * order decides which selection button each relay occupies and which relay relayBtnPress picks
     * from a 1-based button index.
     */
    public ArrayList<Relay> relayArray = new ArrayList<>();
    /**
     * Ordered widget kinds for the phone setup layout: child position i of the setup section shows
     * widgetArray[i], and the child after the last entry is the schedule button. Must list the
     * same widgets that updateWidgetArray redraws for the unit type.
     */
    public ArrayList<Integer> widgetArray = new ArrayList<>();

    /**
     * Plain keys stored in widgetArray and switched on in onBindChildViewHolder; the numbers carry
     * no meaning beyond telling the kinds apart.
     */
    public static final int RELAY_WIDGET = 0, COMMAND_TYPE_WIDGET = 1, COMMAND_FREQUENCY_WIDGET = 2, DAY_FREQUENCT_WIDGET = 3,
            DIRECTION_WIDGET = 4, DIRECTION_PUMP_WIDGET = 5, PUMP_WIDGET = 6, WAIT_FOR_PRESSURE_WIDGET = 7, TIME_WIDGET = 8;

    // Setup page values
    public GenericSelectionWidgetView relayWidget,
                                       commandTypeWidget,
                                       commandFrequencyWidget,
                                       dayFrequencyWidget,
                                       directionWidget,
                                       directionPumpWidget,
                                       pumpWidget,
                                       waitForPressureWidget,
                                       timeWidget;

    /**
     * Relay number the new command targets. Starts at 0 and is replaced by the first offered relay
     * in setupCommands when the current value is not among relayArray.
     */
    public int selectedRelayNum;
    /**
     * Whether the unit allows the selected command type. When false, the frequency, days, time,
     * relay, direction, pump and wait-for-pressure widgets draw as disabled (-1), and
     * scheduleCommandBtnPress returns without sending.
     */
    public boolean selectedPermission = false;
    public RenraRenApplication.pendingCommandType selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
    public RenraRenApplication.commandFrequency selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
    /**
     * Bitmask of weekday flags taken from weekdays.toInt(); daysBtnPress adds or subtracts one
     * flag per press, and a recurring command cannot be scheduled while it is 0.
     */
    public int selectedDays = 0;
    public RenraRenApplication.startSideType selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
    public boolean selectedWFP = false; // wait for Pressure
    /**
     * Absolute instant of the new command. The pickers read and write its calendar fields in
     * thisUnit.timezone, and each confirmed pick replaces the Date object instead of changing the
     * old one.
     */
    public Date selectedTime = new Date();


    /**
     * Leaves mActivity and thisUnit null; an adapter built this way has to receive both before
     * setUnit or any binding runs, since initializeSelections reads the activity's application and
     * strings.
     */
    public TimedCommandAdapter() {
    }

    public TimedCommandAdapter(TimedCmdActivity timedCmdActivity) {
        mActivity = timedCmdActivity;
    }

    /**
     * setUnit runs only after mActivity is assigned, because the permission lookup in
     * initializeSelections needs the activity for its string keys.
     */
    public TimedCommandAdapter(TimedCmdActivity timedCmdActivity, Unit unit) {
        this(timedCmdActivity);
        setUnit(unit);
    }

    /**
     * The order matters: initializeSelections resets the selections and permission for the new
     * unit, setupCommands rebuilds the lists and may replace selectedRelayNum, and
     * setupWidgetArray decides which widgets exist. It does not notify the list, so callers
     * refresh the view themselves.
     */
    public void setUnit(Unit un) {
        thisUnit = un;
        initializeSelections();
        setupCommands();
        setupWidgetArray();
    }

    /* Initialization */

    public void initializeSelections() {
        // Pivot controllers default to a start command when they report a start time and to a stop
        // otherwise; CropLinks do the same based on a relay-on time. Any other unit type keeps
        // whatever selectedCommandType already held.
        if (thisUnit.isPivotController()) {
            if (((PivotController) thisUnit).hasStartTime)
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            else
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
        } else if (thisUnit.isCropLink()) {
            if (((CropLink) thisUnit).hasRelayOnTime)
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            else
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
        }

        // A fresh selection is always one-time, so the day widget starts disabled and the time
        // picker starts with the date dialog.
        selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;

        // Default start side per unit type: FieldCommander gets FORWARD_ONLY, CropLink gets NONE,
        // and all others get FORWARD_DRY, which is also the choice the direction-pump widget
        // highlights first.
        if (thisUnit.isFieldCommander())
            selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
        else if (thisUnit.isCropLink())
            selectedDirection = RenraRenApplication.startSideType.NONE;
        else
            selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;

        // The time starts at the current instant; the pickers later move it forward if a chosen
        // time falls before now.
        selectedWFP = false;
        selectedTime = new Date();
        // Computed last because it depends on the command type chosen just above.
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
    }

    /**
     * A start type looks up the timed-start ability key; every other type, including stop, looks
     * up the timed-stop key. The null second argument is passed through unchanged to the unit's
     * lookup.
     */
    public boolean hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType selCmdType) {
        RenraRenApplication appRef = (RenraRenApplication) mActivity.getApplication();
        if (selCmdType == RenraRenApplication.pendingCommandType.PC_START_NOW)
            return thisUnit.hasAvailableCommandForKey(mActivity.getString(R.string.kTimedStartCmdAbility), null);
        else
            return thisUnit.hasAvailableCommandForKey(mActivity.getString(R.string.kTimedStopCmdAbility), null);
    }

    /**
     * Builds new lists on each call instead of clearing the old ones, so anything holding the
     * previous lists keeps their old contents. relayArray is emptied even when there is no unit or
     * no command list.
     */
    public void setupCommands() {
        oneTimeCmds = new ArrayList<>();
        recurringCmds = new ArrayList<>();
        recurringCmdArray = new ArrayList<>();
        relayArray = new ArrayList<>();
        // Commands whose frequency is neither FREQUENCY_ONCE nor FREQUENCY_ALWAYS land in neither
        // list and are not shown in any section.
        if (thisUnit != null && thisUnit.timedCommands != null) {
            for (int index = 0; index < thisUnit.timedCommands.size(); index++) {
                TimedCommand cmd = thisUnit.timedCommands.get(index);
                if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
                    oneTimeCmds.add(cmd);
                else if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS)
                    recurringCmds.add(cmd);
            }

            // sort one time cmds by time
            if (oneTimeCmds.size() > 0) {
                // Ascending by Date, so the soonest one-time command is the first child row of its
                // section.
                Collections.sort(oneTimeCmds, new Comparator<TimedCommand>() {
                    public int compare(TimedCommand o1, TimedCommand o2) {
                        return o1.time.compareTo(o2.time);
                    }
                });
            }

            // Each recurring command's identifier is added to the list of every weekday whose bit
            // is set in its days mask; a command set for Monday and Wednesday appears in both m
            // and w.
            if (recurringCmds.size() > 0) {
                //set up recurringCmdArray
                ArrayList<Integer> su = new ArrayList<>(), m = new ArrayList<>(), tu = new ArrayList<>(), w = new ArrayList<>(), th = new ArrayList<>(), f = new ArrayList<>(), sa = new ArrayList<>();
                for (int index = 0; index < recurringCmds.size(); index++) {
                    TimedCommand cmd = recurringCmds.get(index);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0)
                        su.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0)
                        m.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0)
                        tu.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0)
                        w.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0)
                        th.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0)
                        f.add(cmd.identifier);
                    if ((cmd.days & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0)
                        sa.add(cmd.identifier);
                }

                // Orders identifiers by the hour and then the minute of their command's time in
                // the unit's timezone, ignoring the date. For 07:30 against 07:05 the hour
                // difference is 0 and the minute difference is 25, so 07:05 sorts first.
                Comparator<? super Integer> cmdComparator = new Comparator<Integer>() {
                    public int compare(Integer cmdId1, Integer cmdId2) {
                        TimedCommand c1 = thisUnit.getTimedCommandById(cmdId1);
                        TimedCommand c2 = thisUnit.getTimedCommandById(cmdId2);

                        // Hours and minutes are read in thisUnit.timezone, the zone the rows show.
                        Calendar cal1 = Calendar.getInstance(thisUnit.timezone);
                        Calendar cal2 = Calendar.getInstance(thisUnit.timezone);
                        cal1.setTime(c1.time);
                        cal2.setTime(c2.time);
                        int hodiff = cal1.get(Calendar.HOUR_OF_DAY) - cal2.get(Calendar.HOUR_OF_DAY);
                        if (hodiff == 0)
                            return cal1.get(Calendar.MINUTE) - cal2.get(Calendar.MINUTE);
                        else
                            return hodiff;
                    }
                };
                // Each weekday list is sorted on its own, so rows of the grid line up by rank
                // within a day, not by equal times across days.
                su.sort(cmdComparator);
                m.sort(cmdComparator);
                tu.sort(cmdComparator);
                w.sort(cmdComparator);
                th.sort(cmdComparator);
                f.sort(cmdComparator);
                sa.sort(cmdComparator);

                // The longest weekday list sets the number of grid rows.
                int maxcmds = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(su.size(), m.size()), tu.size()), w.size()), th.size()), f.size()), sa.size());
                // Rows are built with a 1-based index, and a day with fewer commands is padded
                // with 0. With one Sunday command and three Monday commands there are three rows;
                // the Sunday column holds that command's identifier, then 0, then 0.
                for (int index = 1; index <= maxcmds; index++) {
                    ArrayList<Integer> thisrow = new ArrayList<>();
                    thisrow.add(index <= su.size() ? su.get(index - 1) : 0);
                    thisrow.add(index <= m.size() ? m.get(index - 1) : 0);
                    thisrow.add(index <= tu.size() ? tu.get(index - 1) : 0);
                    thisrow.add(index <= w.size() ? w.get(index - 1) : 0);
                    thisrow.add(index <= th.size() ? th.get(index - 1) : 0);
                    thisrow.add(index <= f.size() ? f.get(index - 1) : 0);
                    thisrow.add(index <= sa.size() ? sa.get(index - 1) : 0);

                    recurringCmdArray.add(thisrow);
                }
            }

            // A relay is offered when the unit lists either an "on" or an "mo" command for that
            // relay number; relays are checked in number order 1 to 4.
            if (thisUnit.isCropLink()) {
                CropLink clUnit = (CropLink) thisUnit;
                if (clUnit.hasCommandForKey("relays", "1", "on") || clUnit.hasCommandForKey("relays", "1", "mo"))
                    relayArray.add(clUnit.relay1);
                if (clUnit.hasCommandForKey("relays", "2", "on") || clUnit.hasCommandForKey("relays", "2", "mo"))
                    relayArray.add(clUnit.relay2);
                if (clUnit.hasCommandForKey("relays", "3", "on") || clUnit.hasCommandForKey("relays", "3", "mo"))
                    relayArray.add(clUnit.relay3);
                if (clUnit.hasCommandForKey("relays", "4", "on") || clUnit.hasCommandForKey("relays", "4", "mo"))
                    relayArray.add(clUnit.relay4);

                // Keeps the current relay choice when it is still offered and otherwise falls back
                // to the first offered relay. With no relay offered, selectedRelayNum is left
                // unchanged.
                if (relayArray.size() > 0) {
                    boolean foundSelectedRelay = false;
                    for (int index = 0; index < relayArray.size(); index++) {
                        if (relayArray.get(index).relayNum == selectedRelayNum) {
                            foundSelectedRelay = true;
                            break;
                        }
                    }
                    if (!foundSelectedRelay) {
                        Relay firstRelay = relayArray.get(0);
                        selectedRelayNum = firstRelay.relayNum;
                    }
                }
            }
        }
    }

    /**
     * Order: frequency, days and time first, then the relay widget for CropLinks, command type,
     * and finally the direction and pump widgets for the unit type. A CommanderVP gets six
     * entries, so its phone setup section has seven children including the schedule button.
     */
    public void setupWidgetArray() {
        widgetArray = new ArrayList<>();

        widgetArray.add(COMMAND_FREQUENCY_WIDGET);
        widgetArray.add(DAY_FREQUENCT_WIDGET);
        widgetArray.add(TIME_WIDGET);
        if (thisUnit.isCropLink())
            widgetArray.add(RELAY_WIDGET);
        widgetArray.add(COMMAND_TYPE_WIDGET);
        // PrecisionLink and TrackerSP units get one combined direction-and-pump widget instead of
        // separate ones.
        if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()) {
            widgetArray.add(DIRECTION_PUMP_WIDGET);
        } else {
            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                widgetArray.add(DIRECTION_WIDGET);
                widgetArray.add(PUMP_WIDGET);
            } else if (thisUnit.isFieldCommander()) {
                // A FieldCommander shows a direction widget only when it reports a start
                // direction, and a wait-for-pressure widget only with a pressure sensor, the w2cp
                // flag and version 38 or higher.
                FieldCommander fcUnit = (FieldCommander) thisUnit;
                if (fcUnit.hasStartDir)
                    widgetArray.add(DIRECTION_WIDGET);
                if (fcUnit.hasPressureSensor()) {
                    if (fcUnit.w2cp && fcUnit.version >= 38)
                        widgetArray.add(WAIT_FOR_PRESSURE_WIDGET);
                }
            }
        }
    }

    /**
     * Redraws the same widget set that setupWidgetArray chose for the unit type. Each update
     * method skips its widget when the field is still null, so this can run before the widgets are
     * bound.
     */
    public void updateWidgetArray() {
        if (thisUnit.isCropLink())
            updateRelayWidget();
        updateCommandTypeWidget();
        updateCommandFrequencyWidget();
        updateDayFrequencyWidget();
        if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()) {
            updateDirectionPumpWidget();
        } else {
            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                updateDirectionWidget();
                updatePumpWidget();
            } else if (thisUnit.isFieldCommander()) {
                FieldCommander fcUnit = (FieldCommander) thisUnit;
                if (fcUnit.hasStartDir)
                    updateDirectionWidget();
                if (fcUnit.hasPressureSensor()) {
                    if (fcUnit.w2cp && fcUnit.version >= 38)
                        updateWaitForPressureWidget();
                }
            }
        }
        updateTimeWidget();
    }

    // Strings

    public String getStrForDate(Date date, RenraRenApplication.commandFrequency frequency) {
        // Both formatters use the default locale's short style and the unit's timezone, so times
        // read as the unit's local time. One-time commands show a semantic date plus " - " plus
        // the time; recurring ones show only the time, since their weekdays give the day.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormatter.setTimeZone(thisUnit.timezone);
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormatter.setTimeZone(thisUnit.timezone);

        if (frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
            return RenraRenApplication.getSemanticStringForDate(mActivity, date, dateFormatter) + " - " + timeFormatter.format(date);
        else
            return timeFormatter.format(date);
    }

    /**
     * Portrait-tablet path: the left column gets frequency, days and time, and the right column
     * gets the unit-specific widgets. Fresh widget views are created on every bind and each get
     * method stores its view in the matching field, so later update calls redraw these views; the
     * columns are emptied first so a rebind does not stack duplicates.
     */
    public void getWidgetViewsForContainer(AgSenseViewHolders.CommandSetupViewHolder timedCmdVH) {
        LinearLayout.LayoutParams widgetLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timedCmdVH.leftLayout.removeAllViews();
        timedCmdVH.rightLayout.removeAllViews();
        timedCmdVH.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
        getCommandFrequencyWidget(new GenericSelectionWidgetView(mActivity));
        getDayFrequencyWidget(new GenericSelectionWidgetView(mActivity));
        getTimeWidget(new GenericSelectionWidgetView(mActivity));
        timedCmdVH.leftLayout.addView(commandFrequencyWidget, widgetLP);
        timedCmdVH.leftLayout.addView(dayFrequencyWidget, widgetLP);
        timedCmdVH.leftLayout.addView(timeWidget, widgetLP);

        // CropLinks get relay and command-type widgets but no direction or pump widgets in this
        // layout.
        if (thisUnit.isCropLink()) {
            getRelayWidget(new GenericSelectionWidgetView(mActivity));
            getCommandTypeWidget(new GenericSelectionWidgetView(mActivity));
            timedCmdVH.rightLayout.addView(relayWidget, widgetLP);
            timedCmdVH.rightLayout.addView(commandTypeWidget, widgetLP);
        } else if (thisUnit.isPrecisionLink() || thisUnit.isTrackerSP()) {
            getCommandTypeWidget(new GenericSelectionWidgetView(mActivity));
            getDirectionPumpWidget(new GenericSelectionWidgetView(mActivity));
            timedCmdVH.rightLayout.addView(commandTypeWidget, widgetLP);
            timedCmdVH.rightLayout.addView(directionPumpWidget, widgetLP);
        } else {
            if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                getCommandTypeWidget(new GenericSelectionWidgetView(mActivity));
                getDirectionWidget(new GenericSelectionWidgetView(mActivity));
                getPumpWidget(new GenericSelectionWidgetView(mActivity));
                timedCmdVH.rightLayout.addView(commandTypeWidget, widgetLP);
                timedCmdVH.rightLayout.addView(directionWidget, widgetLP);
                timedCmdVH.rightLayout.addView(pumpWidget, widgetLP);
            } else if (thisUnit.isFieldCommander()) {
                // Mirrors the FieldCommander checks in setupWidgetArray so both layouts offer the
                // same widgets.
                FieldCommander fcUnit = (FieldCommander) thisUnit;
                getCommandTypeWidget(new GenericSelectionWidgetView(mActivity));
                timedCmdVH.rightLayout.addView(commandTypeWidget, widgetLP);
                if (fcUnit.hasStartDir) {
                    getDirectionWidget(new GenericSelectionWidgetView(mActivity));
                    timedCmdVH.rightLayout.addView(directionWidget, widgetLP);
                }
                if (fcUnit.hasPressureSensor()) {
                    if (fcUnit.w2cp && fcUnit.version >= 38) {
                        getWaitForPressureWidget(new GenericSelectionWidgetView(mActivity));
                        timedCmdVH.rightLayout.addView(waitForPressureWidget, widgetLP);
                    }
                }
            }
        }
    }

    /* Commands */

    public TimedCommand getCurrentCommand() {
        // Snapshot of the current selections. The command holds the same Date instance as
        // selectedTime; the pickers replace selectedTime with a new Date, so later picks do not
        // alter a scheduled command.
        TimedCommand cmd = new TimedCommand();
        cmd.type = selectedCommandType;
        cmd.frequency = selectedFrequency;
        cmd.time = selectedTime;
        cmd.days = selectedDays;
        cmd.startSide = selectedDirection;
        cmd.waitForPressure = selectedWFP;

        cmd.relayNum = selectedRelayNum;
        // The new identifier is one more than the largest existing one and at least 1. With
        // existing identifiers 3 and 7 it becomes 8; with no commands it is 1, so 0 stays free to
        // mark empty grid cells.
        int newId = 1;
        if (thisUnit.timedCommands != null) {
            for (int index = 0; index < thisUnit.timedCommands.size(); index++) {
                TimedCommand otherCmd = thisUnit.timedCommands.get(index);
                newId = Math.max(newId, otherCmd.identifier + 1);
            }
        }
        cmd.identifier = newId;

        return cmd;
    }

    /* Alerts */

    public void startCountDown(final TextView countDownView, final TimedCommand timedCommand, long millis) {
        // Keeps the unit current at the time of the call so a finished timer computes the next run
        // for that unit even if thisUnit is replaced later.
        final Unit unit = thisUnit;
        // The label keeps its running timer in its tag; a rebound (recycled) label stops the old one.
        if (countDownView.getTag() instanceof CountDownTimer)
            ((CountDownTimer) countDownView.getTag()).cancel();
        // The timer ticks once per second and is stored as the label's tag, which is how the next
        // call for the same label finds and cancels it.
        countDownView.setTag(new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole hours, minutes and seconds. For
                // 3,725,000 ms: 1 hour leaves 125,000, 2 minutes leave 5,000, and 5 seconds, shown
                // as "01:02:05". Each part gets at least two digits, so 123 hours would print as
                // "123".
                double totalMillis = millisUntilFinished;
                double hours = Math.floor(totalMillis / (1000 * 60 * 60));
                totalMillis = totalMillis - (hours * 1000 * 60 * 60);
                double mins = Math.floor(totalMillis / (1000 * 60));
                totalMillis = totalMillis - (mins * 60 * 1000);
                double secs = Math.floor(totalMillis / 1000);
                DecimalFormat formatter = new DecimalFormat("00");
                countDownView.setText(formatter.format(hours) + ":" + formatter.format(mins) + ":" + formatter.format(secs));
            }

            // Android's CountDownTimer calls onFinish at once when started with zero or negative
            // time, so a past one-time command shows "00:00:00" as soon as it binds.
            public void onFinish() {
                countDownView.setText("00:00:00");
                // A recurring command's time is advanced to the unit's next execution time and a
                // new countdown starts on the same label, so the label keeps counting across runs
                // while it stays bound.
                if (timedCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                    // start new countdown for next time
                    timedCommand.time = unit.getNextExecutionTimeForCommand(timedCommand);
                    Calendar currTime = Calendar.getInstance(unit.timezone);
                    currTime.setTime(new Date());
                    Calendar sched = Calendar.getInstance(unit.timezone);
                    sched.setTime(timedCommand.time);
                    // Both calendars wrap plain instants, so this equals the scheduled time minus
                    // now in milliseconds.
                    long restOfTime = sched.getTimeInMillis() - currTime.getTimeInMillis();
                    startCountDown(countDownView, timedCommand, restOfTime);
                }
            }
        }.start());
    }

    /**
     * The index refers to oneTimeCmds; an index at or past its size shows no dialog at all.
     */
    private void showDeleteStartAlert(final int thisId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        if (thisId < oneTimeCmds.size()) {
            final TimedCommand cmdToDelete = oneTimeCmds.get(thisId);
            // On confirm the send task gets true, the form both single delete alerts use, while
            // scheduling passes false. The command is removed locally right after its thread
            // starts, then the activity is told one response is pending and asked to rebuild
            // before the list refreshes.
            builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), (dialog, which) -> {
                final RenraRenApplication.SendTimedCommandTask task = new RenraRenApplication.SendTimedCommandTask(thisUnit, cmdToDelete, true);
                new Thread(task).start();
                thisUnit.timedCommands.remove(cmdToDelete);
                mActivity.cmdsAwaitingResponse = 1;
                mActivity.setupCommands();
                notifyDataSetChanged();
            });
            builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});
            AlertDialog dialog = builder.create();
            // Title and message both insert the upper-cased start word; the message also names the
            // unit by its alias.
            dialog.setTitle(mActivity.getString(R.string.confirm_clear_title, mActivity.getString(R.string.start).toUpperCase()));
            dialog.setMessage(mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.start).toUpperCase(), thisUnit.alias));
            dialog.show();
        }
    }

    /**
     * Same flow as the start alert with the stop wording; which one runs depends only on the
     * command type at the time of the tap.
     */
    private void showDeleteStopAlert(final int thisId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        if (thisId < oneTimeCmds.size()) {
            final TimedCommand cmdToDelete = oneTimeCmds.get(thisId);
            builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    final RenraRenApplication.SendTimedCommandTask task = new RenraRenApplication.SendTimedCommandTask(thisUnit, cmdToDelete, true);
                    new Thread(task).start();
                    thisUnit.timedCommands.remove(cmdToDelete);
                    mActivity.cmdsAwaitingResponse = 1;
                    mActivity.setupCommands();
                    notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setTitle(mActivity.getString(R.string.confirm_clear_title, mActivity.getString(R.string.stop).toUpperCase()));
            dialog.setMessage(mActivity.getString(R.string.confirm_clear_message, mActivity.getString(R.string.stop).toUpperCase(), thisUnit.alias));
            dialog.show();
        }
    }

    /**
     * The section index chooses which frequency is deleted: the one-time section removes
     * FREQUENCY_ONCE commands and the recurring section removes FREQUENCY_ALWAYS ones; any other
     * index matches nothing.
     */
    public void showDeleteAllCmdsAlert(final int thisSection) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Matches are collected first and removed afterwards, because removing from
                // timedCommands during the indexed loop would shift later commands past the index
                // and skip them.
                ArrayList<TimedCommand> cmdsToDelete = new ArrayList<>();
                for (int index = 0; index < thisUnit.timedCommands.size(); index++) {
                    TimedCommand cmd = thisUnit.timedCommands.get(index);
                    if (thisSection == oneTimeCmdsSection && cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                        cmdsToDelete.add(cmd);
                    } else if (thisSection == recurringCmdsSection && cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                        cmdsToDelete.add(cmd);
                    }
                }

                // The awaiting count equals the number of delete tasks started, one thread per
                // command. The rebuild and refresh below run even when nothing matched.
                if (cmdsToDelete.size() > 0) {
                    mActivity.cmdsAwaitingResponse = cmdsToDelete.size();
                    for (int i = 0; i < cmdsToDelete.size(); i++) {
                        TimedCommand command = cmdsToDelete.get(i);
                        thisUnit.timedCommands.remove(command);
                        final RenraRenApplication.SendTimedCommandTask task = new RenraRenApplication.SendTimedCommandTask(thisUnit, command, true);
                        new Thread(task).start();
                    }
                }
                mActivity.setupCommands();
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});
        AlertDialog dialog = builder.create();
        dialog.setTitle(mActivity.getString(R.string.delete_command_title));
        dialog.setMessage(mActivity.getString(R.string.delete_command_message));
        dialog.show();
    }

    /**
     * Shown for one-time commands before the time picker. The minimum date is one second before
     * now so today stays selectable, and the picker opens on selectedTime's date as seen in the
     * unit's timezone.
     */
    public void showDatePickerAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)
            builder.setTitle(mActivity.getString(R.string.select_start_time_title));
        else
            builder.setTitle(mActivity.getString(R.string.select_stop_time_title));

        View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(thisUnit.timezone);
        cal.setTime(selectedTime);
        long minDate = System.currentTimeMillis()-1000;
        datePicker.setMinDate(minDate);
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The new calendar starts at the current instant in the unit's timezone and only year,
        // month and day are replaced, so the time of day is temporary until the chained time
        // picker sets it. Cancel leaves selectedTime as it was and skips the time picker.
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), (dialog, which) -> {
            Calendar newCal = Calendar.getInstance();
            newCal.setTimeZone(thisUnit.timezone);
            newCal.set(Calendar.YEAR, datePicker.getYear());
            newCal.set(Calendar.MONTH, datePicker.getMonth());
            newCal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

            selectedTime = newCal.getTime();
            showTimePickerAlert();
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens on selectedTime's hour and minute in the unit's timezone; the title follows the
     * selected command type.
     */
    public void showTimePickerAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)
            builder.setTitle(mActivity.getString(R.string.select_start_time_title));
        else
            builder.setTitle(mActivity.getString(R.string.select_stop_time_title));

        View dialogView = inflater.inflate(R.layout.dialog_time_picker, null);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(thisUnit.timezone);
        cal.setTime(selectedTime);
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), (dialog, which) -> {
            // Recurring: hour and minute are applied to today in the unit's timezone, and a result
            // before now moves a day ahead. At 18:00, picking 06:00 gives 06:00 tomorrow, so the
            // stored time is always the next occurrence.
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                Calendar newCal = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                newCal.setTimeZone(thisUnit.timezone);
                newCal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                newCal.set(Calendar.MINUTE, timePicker.getMinute());
                if (newCal.before(now))
                    newCal.add(Calendar.DATE, 1);

                selectedTime = newCal.getTime();
            } else {
                // One-time: the date chosen earlier is kept and only hour and minute change; a
                // result before now still moves a day ahead. Picking 06:00 today at 18:00 gives
                // 06:00 tomorrow.
                Calendar newCal = Calendar.getInstance();
                Calendar now = Calendar.getInstance();
                newCal.setTimeZone(thisUnit.timezone);
                newCal.setTime(selectedTime);
                newCal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                newCal.set(Calendar.MINUTE, timePicker.getMinute());
                if (newCal.before(now))
                    newCal.add(Calendar.DATE, 1);

                selectedTime = newCal.getTime();
            }
            // Rebinding the list redraws the time widget with the new selectedTime.
            notifyDataSetChanged();
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs when a recurring grid cell is tapped; TrackerSP units return at once, matching the grid
     * binding, which adds no cell listeners for that type.
     */
    public void showModifyDeleteCmdAlert(final int thisCmdId, final RenraRenApplication.weekdays selectedDay) {
        if (thisUnit.isTrackerSP())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
        builder.setIcon(R.drawable.yellow_alert);

        String title = mActivity.getString(R.string.modify_command_title);
        String message = mActivity.getString(R.string.modify_command_message, selectedDay.toString(mActivity));
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty cell passes identifier 0; when the lookup returns null, confirming does
                // nothing.
                TimedCommand selectedCmd = thisUnit.getTimedCommandById(thisCmdId);
                if (selectedCmd != null) {
                    // Clears only the tapped weekday's bit, which is set because the cell came
                    // from that day's list. Monday plus Wednesday with Wednesday tapped leaves
                    // Monday; when no day remains the whole command is removed and one response is
                    // awaited.
                    selectedCmd.days -= selectedDay.toInt();
                    if (selectedCmd.days == 0) {
                        mActivity.cmdsAwaitingResponse = 1;
                        thisUnit.timedCommands.remove(selectedCmd);
                    }

                    mActivity.setupCommands();
                    notifyDataSetChanged();
                    // The list is rebuilt from the local change before the modify task is sent
                    // with the command identifier and the removed day.
                    final RenraRenApplication.SendModifiedTimedCommandTask task = new RenraRenApplication.SendModifiedTimedCommandTask(thisUnit, selectedCmd.identifier, selectedDay);
                    new Thread(task).start();
                }
            }
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /* Setup Widget Content */
    public void getRelayWidget(GenericSelectionWidgetView widgetView) {
        // Each get method stores the given view in its field so updates and button presses redraw
        // it, sets how many selection buttons show, sets the title, and draws the current state.
        // The relay widget shows one button per offered relay, at most four.
        relayWidget = widgetView;
        widgetView.setVisibleSelections(Math.min(4, relayArray.size()));
        widgetView.titleLabel.setText(mActivity.getString(R.string.relays_title));
        updateRelayWidget();
    }
    /**
     * Two buttons: start or on first, stop or off second.
     */
    public void getCommandTypeWidget(GenericSelectionWidgetView widgetView) {
        commandTypeWidget = widgetView;
        widgetView.setVisibleSelections(2);
        widgetView.titleLabel.setText(mActivity.getString(R.string.command_type_title));
        updateCommandTypeWidget();
    }
    public void getCommandFrequencyWidget(GenericSelectionWidgetView widgetView) {
        commandFrequencyWidget = widgetView;
        widgetView.setVisibleSelections(2);
        widgetView.titleLabel.setText(mActivity.getString(R.string.command_frequency_title));
        updateCommandFrequencyWidget();
    }
    /**
     * Seven buttons, Monday first, while the recurring grid runs Sunday first.
     */
    public void getDayFrequencyWidget(GenericSelectionWidgetView widgetView) {
        dayFrequencyWidget = widgetView;
        widgetView.setVisibleSelections(7);
        widgetView.titleLabel.setText(mActivity.getString(R.string.day_frequency_title));
        updateDayFrequencyWidget();
    }
    /**
     * Three buttons: forward, reverse, and no change.
     */
    public void getDirectionWidget(GenericSelectionWidgetView widgetView) {
        directionWidget = widgetView;
        widgetView.setVisibleSelections(3);
        widgetView.titleLabel.setText(mActivity.getString(R.string.direction));
        updateDirectionWidget();
    }
    /**
     * Four buttons, one per direction-and-pump combination.
     */
    public void getDirectionPumpWidget(GenericSelectionWidgetView widgetView) {
        directionPumpWidget = widgetView;
        widgetView.setVisibleSelections(4);
        widgetView.titleLabel.setText(mActivity.getString(R.string.direction));
        updateDirectionPumpWidget();
    }
    /**
     * Three buttons: dry, wet and no change. The title reads as water for CommanderVP, IconLink
     * and FieldCommander units and as pump state otherwise.
     */
    public void getPumpWidget(GenericSelectionWidgetView widgetView) {
        pumpWidget = widgetView;
        widgetView.setVisibleSelections(3);
        if (thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isFieldCommander())
            widgetView.titleLabel.setText(mActivity.getString(R.string.water_title));
        else
            widgetView.titleLabel.setText(mActivity.getString(R.string.pump_state));
        updatePumpWidget();
    }
    /**
     * Two buttons: don't wait and wait.
     */
    public void getWaitForPressureWidget(GenericSelectionWidgetView widgetView) {
        waitForPressureWidget = widgetView;
        widgetView.setVisibleSelections(2);
        widgetView.titleLabel.setText(mActivity.getString(R.string.wait_for_pressure_title));
        updateWaitForPressureWidget();
    }
    /**
     * A single button that shows the selected time and opens the pickers.
     */
    public void getTimeWidget(GenericSelectionWidgetView widgetView) {
        timeWidget = widgetView;
        widgetView.setVisibleSelections(1);
        widgetView.titleLabel.setText(mActivity.getString(R.string.time));
        updateTimeWidget();
    }

    // Button states: 1 = selected, 0 = unselected, -1 = disabled
    public void updateRelayWidget() {
        // Relay indexes 0, 1, 2 and 3 map to selection buttons 1 to 4; relayArray holds at most
        // four relays, so each gets its own button. A missing permission overrides the selected
        // state, and each listener passes the 1-based index that relayBtnPress maps back into
        // relayArray.
        if (relayWidget != null) {
            for (int index = 0; index < relayArray.size(); index++) {
                final int btnIndex = index+1;
                Relay thisRelay = relayArray.get(index);
                Button relayBtn = relayWidget.selection1Button;
                if (index > 2)
                    relayBtn = relayWidget.selection4Button;
                else if (index == 2)
                    relayBtn = relayWidget.selection3Button;
                else if (index == 1)
                    relayBtn = relayWidget.selection2Button;
                relayBtn.setText(thisRelay.alias);
                if (thisRelay.relayNum == selectedRelayNum)
                    relayWidget.setSelectionButtonState(relayBtn, 1);
                else
                    relayWidget.setSelectionButtonState(relayBtn, 0);

                if (!selectedPermission)
                    relayWidget.setSelectionButtonState(relayBtn, -1);

                relayBtn.setOnClickListener(view -> relayBtnPress(btnIndex));
            }
        }
    }
    public void updateCommandTypeWidget() {
        if (commandTypeWidget != null) {
            // Both permissions are checked, not just the selected one, so the unselected button is
            // disabled when its own command is not allowed.
            boolean hasPermToStart = (hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_START_NOW));
            boolean hasPermToStop = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW);
            if (thisUnit.isCropLink())
                commandTypeWidget.selection1Button.setText(mActivity.getString(R.string.on));
            else
                commandTypeWidget.selection1Button.setText(mActivity.getString(R.string.start));
            if (thisUnit.isCropLink())
                commandTypeWidget.selection2Button.setText(mActivity.getString(R.string.off));
            else
                commandTypeWidget.selection2Button.setText(mActivity.getString(R.string.stop));
            // The selected type's button is 1 and the other 0, each replaced by -1 when that type
            // is not permitted.
            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                commandTypeWidget.setSelectionButtonState(commandTypeWidget.selection1Button, hasPermToStart ? 1 : -1);
                commandTypeWidget.setSelectionButtonState(commandTypeWidget.selection2Button, hasPermToStop ? 0 : -1);
            } else {
                commandTypeWidget.setSelectionButtonState(commandTypeWidget.selection1Button, hasPermToStart ? 0 : -1);
                commandTypeWidget.setSelectionButtonState(commandTypeWidget.selection2Button, hasPermToStop ? 1 : -1);
            }
            // For a CropLink whose selected relay is momentary, the off button is always disabled,
            // whatever the permission.
            if (thisUnit.isCropLink()) {
                Relay relay = thisUnit.getRelayByNumber(selectedRelayNum);
                if (relay != null && relay.momentaryFlag)
                    commandTypeWidget.setSelectionButtonState(commandTypeWidget.selection2Button, -1);
            }
            commandTypeWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commandTypeBtnPress(1);
                }
            });
            commandTypeWidget.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commandTypeBtnPress(2);
                }
            });
        }
    }
    public void updateCommandFrequencyWidget() {
        // Button 1 is one-time and button 2 recurring; any other frequency, such as FREQUENCY_NOW,
        // leaves both unselected. A missing permission then disables both.
        if (commandFrequencyWidget != null) {
            commandFrequencyWidget.selection1Button.setText(mActivity.getString(R.string.one_time_title));
            commandFrequencyWidget.selection2Button.setText(mActivity.getString(R.string.recurring_title));
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 0);
            } else if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 1);
            } else {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 0);
            }

            if (!selectedPermission) {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, -1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, -1);
            }

            commandFrequencyWidget.selection1Button.setOnClickListener(view -> frequencyBtnPress(1));
            commandFrequencyWidget.selection2Button.setOnClickListener(view -> frequencyBtnPress(2));
        }
    }
    public void updateDayFrequencyWidget() {
        // Button 1 is Monday through button 7 Sunday. Days are only selectable for a permitted
        // recurring command; otherwise all seven are disabled, though their listeners are still
        // set.
        if (dayFrequencyWidget != null) {
            dayFrequencyWidget.selection1Button.setText(mActivity.getString(R.string.monday_title));
            dayFrequencyWidget.selection2Button.setText(mActivity.getString(R.string.tuesday_title));
            dayFrequencyWidget.selection3Button.setText(mActivity.getString(R.string.wednesday_title));
            dayFrequencyWidget.selection4Button.setText(mActivity.getString(R.string.thursday_title));
            dayFrequencyWidget.selection5Button.setText(mActivity.getString(R.string.friday_title));
            dayFrequencyWidget.selection6Button.setText(mActivity.getString(R.string.saturday_title));
            dayFrequencyWidget.selection7Button.setText(mActivity.getString(R.string.sunday_title));

            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS && selectedPermission) {
                // A button is selected when its weekday's bit is set in selectedDays.
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection1Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection1Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection2Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection2Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection3Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection3Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection4Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection4Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection5Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection5Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection6Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection6Button, 0);

                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0)
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection7Button, 1);
                else
                    dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection7Button, 0);
            } else {
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection1Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection2Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection3Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection4Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection5Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection6Button, -1);
                dayFrequencyWidget.setSelectionButtonState(dayFrequencyWidget.selection7Button, -1);
            }

            dayFrequencyWidget.selection1Button.setOnClickListener(view -> daysBtnPress(1));
            dayFrequencyWidget.selection2Button.setOnClickListener(view -> daysBtnPress(2));
            dayFrequencyWidget.selection3Button.setOnClickListener(view -> daysBtnPress(3));
            dayFrequencyWidget.selection4Button.setOnClickListener(view -> daysBtnPress(4));
            dayFrequencyWidget.selection5Button.setOnClickListener(view -> daysBtnPress(5));
            dayFrequencyWidget.selection6Button.setOnClickListener(view -> daysBtnPress(6));
            dayFrequencyWidget.selection7Button.setOnClickListener(view -> daysBtnPress(7));
        }
    }
    public void updateDirectionWidget() {
        // Enabled only for a permitted start command. Each start side maps to one button by its
        // direction part: forward sides select button 1, reverse sides button 2, and dry-only,
        // wet-only or none select no change.
        if (directionWidget != null) {
            directionWidget.selection1Button.setText(RenraRenApplication.startSideType.FORWARD_ONLY.toString(mActivity, thisUnit.unitType));
            directionWidget.selection2Button.setText(RenraRenApplication.startSideType.REVERSE_ONLY.toString(mActivity, thisUnit.unitType));
            directionWidget.selection3Button.setText(mActivity.getString(R.string.no_change_title));

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission) {
                switch (selectedDirection) {
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        directionWidget.setSelectionButtonState(directionWidget.selection1Button, 1);
                        directionWidget.setSelectionButtonState(directionWidget.selection2Button, 0);
                        directionWidget.setSelectionButtonState(directionWidget.selection3Button, 0);
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        directionWidget.setSelectionButtonState(directionWidget.selection1Button, 0);
                        directionWidget.setSelectionButtonState(directionWidget.selection2Button, 1);
                        directionWidget.setSelectionButtonState(directionWidget.selection3Button, 0);
                        break;
                    case DRY_ONLY:
                    case WET_ONLY:
                    case NONE:
                        directionWidget.setSelectionButtonState(directionWidget.selection1Button, 0);
                        directionWidget.setSelectionButtonState(directionWidget.selection2Button, 0);
                        directionWidget.setSelectionButtonState(directionWidget.selection3Button, 1);
                        break;
                    default:
                        break;
                }
            } else {
                directionWidget.setSelectionButtonState(directionWidget.selection1Button, -1);
                directionWidget.setSelectionButtonState(directionWidget.selection2Button, -1);
                directionWidget.setSelectionButtonState(directionWidget.selection3Button, -1);
            }
            directionWidget.selection1Button.setOnClickListener(view -> directionBtnPress(1));
            directionWidget.selection2Button.setOnClickListener(view -> directionBtnPress(2));
            directionWidget.selection3Button.setOnClickListener(view -> directionBtnPress(3));
        }
    }
    public void updateDirectionPumpWidget() {
        // Enabled only for a permitted start command. Each of the four dry or wet, forward or
        // reverse sides selects its own button.
        if (directionPumpWidget != null) {
            directionPumpWidget.selection1Button.setText(RenraRenApplication.startSideType.FORWARD_DRY.toString(mActivity, thisUnit.unitType));
            directionPumpWidget.selection2Button.setText(RenraRenApplication.startSideType.REVERSE_DRY.toString(mActivity, thisUnit.unitType));
            directionPumpWidget.selection3Button.setText(RenraRenApplication.startSideType.FORWARD_WET.toString(mActivity, thisUnit.unitType));
            directionPumpWidget.selection4Button.setText(RenraRenApplication.startSideType.REVERSE_WET.toString(mActivity, thisUnit.unitType));

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission) {
                switch (selectedDirection) {
                    case FORWARD_DRY:
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, 1);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, 0);
                        break;
                    case FORWARD_WET:
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, 1);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, 0);
                        break;
                    case REVERSE_DRY:
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, 1);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, 0);
                        break;
                    case REVERSE_WET:
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, 1);
                        break;
                    // Any other side, such as FORWARD_ONLY or NONE, highlights button 1 without
                    // changing selectedDirection until a button is pressed.
                    default:
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, 1);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, 0);
                        directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, 0);
                        break;
                }
            } else {
                directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection1Button, -1);
                directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection2Button, -1);
                directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection3Button, -1);
                directionPumpWidget.setSelectionButtonState(directionPumpWidget.selection4Button, -1);
            }
            directionPumpWidget.selection1Button.setOnClickListener(view -> directionPumpBtnPress(1));
            directionPumpWidget.selection2Button.setOnClickListener(view -> directionPumpBtnPress(2));
            directionPumpWidget.selection3Button.setOnClickListener(view -> directionPumpBtnPress(3));
            directionPumpWidget.selection4Button.setOnClickListener(view -> directionPumpBtnPress(4));
        }
    }
    public void updatePumpWidget() {
        // Enabled only for a permitted start command. Each start side maps by its pump part: dry
        // sides select button 1, wet sides button 2, and sides without a pump part select no
        // change.
        if (pumpWidget != null) {
            pumpWidget.selection1Button.setText(RenraRenApplication.startSideType.DRY_ONLY.toString(mActivity, thisUnit.unitType));
            pumpWidget.selection2Button.setText(RenraRenApplication.startSideType.WET_ONLY.toString(mActivity, thisUnit.unitType));
            pumpWidget.selection3Button.setText(mActivity.getString(R.string.no_change_title));

            if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW && selectedPermission) {
                switch (selectedDirection) {
                    case FORWARD_DRY:
                    case REVERSE_DRY:
                    case DRY_ONLY:
                        pumpWidget.setSelectionButtonState(pumpWidget.selection1Button, 1);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection2Button, 0);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection3Button, 0);
                        break;
                    case FORWARD_WET:
                    case REVERSE_WET:
                    case WET_ONLY:
                        pumpWidget.setSelectionButtonState(pumpWidget.selection1Button, 0);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection2Button, 1);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection3Button, 0);
                        break;
                    case FORWARD_ONLY:
                    case REVERSE_ONLY:
                    case NONE:
                        pumpWidget.setSelectionButtonState(pumpWidget.selection1Button, 0);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection2Button, 0);
                        pumpWidget.setSelectionButtonState(pumpWidget.selection3Button, 1);
                        break;
                    default:
                        break;
                }
            } else {
                pumpWidget.setSelectionButtonState(pumpWidget.selection1Button, -1);
                pumpWidget.setSelectionButtonState(pumpWidget.selection2Button, -1);
                pumpWidget.setSelectionButtonState(pumpWidget.selection3Button, -1);
            }
            pumpWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pumpBtnPress(1);
                }
            });
            pumpWidget.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pumpBtnPress(2);
                }
            });
            pumpWidget.selection3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pumpBtnPress(3);
                }
            });
        }
    }
    public void updateWaitForPressureWidget() {
        // Button 2 is selected when waiting is chosen and button 1 otherwise; both are disabled
        // without permission or for a stop command.
        if (waitForPressureWidget != null) {
            waitForPressureWidget.selection1Button.setText(mActivity.getString(R.string.dont_wait_title));
            waitForPressureWidget.selection2Button.setText(mActivity.getString(R.string.wait_title));
            if (selectedWFP) {
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection1Button, 0);
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection2Button, 1);
            } else {
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection1Button, 1);
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection2Button, 0);
            }
            if (!selectedPermission || selectedCommandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection1Button, -1);
                waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection2Button, -1);
            }
            waitForPressureWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    waitForPressureBtnPress(1);
                }
            });
            waitForPressureWidget.selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    waitForPressureBtnPress(2);
                }
            });
        }
    }
    public void updateTimeWidget() {
        // The label uses getStrForDate, so it shows date and time for one-time and only time for
        // recurring. The text color is set after the state, so it replaces whatever color the
        // state applied.
        if (timeWidget != null) {
            timeWidget.selection1Button.setText(getStrForDate(selectedTime, selectedFrequency));
            timeWidget.setSelectionButtonState(timeWidget.selection1Button, 0);
            if (!selectedPermission)
                timeWidget.setSelectionButtonState(timeWidget.selection1Button, -1);
            timeWidget.selection1Button.setTextColor(ContextCompat.getColor(mActivity, R.color.agsense_dark_text_color));
            timeWidget.selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timeBtnPress();
                }
            });
        }
    }

    /**
     * Button numbers are 1-based. A momentary relay has its off button disabled, so choosing one
     * switches the command type to start and rechecks permission; other relays keep the current
     * type.
     */
    public void relayBtnPress(int button) {
        Relay relay = relayArray.get(button-1);
        selectedRelayNum = relay.relayNum;
        if (relay.momentaryFlag) {
            selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
            selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
        }

        updateWidgetArray(); // update everything to ensure it's permitted
    }

    /**
     * Button 1 selects start and 2 selects stop. Permission is rechecked for the new type before
     * the redraw, so choosing a type the unit does not allow disables the other widgets.
     */
    public void commandTypeBtnPress(int button) {
        switch (button) {
            case 1:
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW;
                break;
            case 2:
                selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
            default:
                break;
        }

        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
        updateWidgetArray(); // update everything to ensure it's permitted
    }

    /**
     * Only the frequency changes; selectedTime stays the same, but the time widget switches
     * between date-and-time and time-only text.
     */
    public void frequencyBtnPress(int button) {
        switch (button) {
            case 1:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
                break;
            case 2:
                selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
                break;
            default:
                break;
        }
        updateWidgetArray(); // update everything to ensure it's permitted
    }

    /**
     * Toggles one weekday bit: subtracts the flag when set, adds it when clear. Because the check
     * comes before the change, each bit stays 0 or 1; pressing Monday twice returns selectedDays
     * to its starting value.
     */
    public void daysBtnPress(int day) {
        switch (day) {
            case 1:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt();
                break;
            case 2:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt();
                break;
            case 3:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt();
                break;
            case 4:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt();
                break;
            case 5:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
                break;
            case 6:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt();
                break;
            case 7:
                if ((selectedDays & RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0)
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt();
                else
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt();
                break;
            default:
                break;
        }
        updateWidgetArray(); // update everything to ensure it's permitted
    }

    /**
     * Changes the direction part and keeps the pump part. REVERSE_WET with button 1 becomes
     * FORWARD_WET; FORWARD_ONLY with button 3 becomes NONE; DRY_ONLY with button 2 becomes
     * REVERSE_DRY.
     */
    public void directionBtnPress(int button) {
        switch (button) {
            case 1:
                switch (selectedDirection) {
                    case DRY_ONLY:
                    case FORWARD_DRY:
                    case REVERSE_DRY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                        break;
                    case WET_ONLY:
                    case FORWARD_WET:
                    case REVERSE_WET:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
                        break;
                }
                break;
            case 2:
                switch (selectedDirection) {
                    case DRY_ONLY:
                    case FORWARD_DRY:
                    case REVERSE_DRY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                        break;
                    case WET_ONLY:
                    case FORWARD_WET:
                    case REVERSE_WET:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY;
                        break;
                }
                break;
            case 3:
                switch (selectedDirection) {
                    case DRY_ONLY:
                    case FORWARD_DRY:
                    case REVERSE_DRY:
                        selectedDirection = RenraRenApplication.startSideType.DRY_ONLY;
                        break;
                    case WET_ONLY:
                    case FORWARD_WET:
                    case REVERSE_WET:
                        selectedDirection = RenraRenApplication.startSideType.WET_ONLY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.NONE;
                        break;
                }
                break;
            default:
                break;
        }
        updateWidgetArray();
    }

    /**
     * Each button sets one combined direction-and-pump side directly.
     */
    public void directionPumpBtnPress(int button) {
        switch (button) {
            case 1:
                selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                break;
            case 2:
                selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                break;
            case 3:
                selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                break;
            case 4:
                selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                break;
            default:
                break;
        }
        updateWidgetArray();
    }

    /**
     * Changes the pump part and keeps the direction part. REVERSE_ONLY with button 1 becomes
     * REVERSE_DRY; NONE with button 2 becomes WET_ONLY; FORWARD_WET with button 3 becomes
     * FORWARD_ONLY.
     */
    public void pumpBtnPress(int button) {
        switch (button) {
            case 1:
                switch (selectedDirection) {
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.DRY_ONLY;
                        break;
                }
                break;
            case 2:
                switch (selectedDirection) {
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_WET;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_WET;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.WET_ONLY;
                        break;
                }
                break;
            case 3:
                switch (selectedDirection) {
                    case FORWARD_DRY:
                    case FORWARD_WET:
                    case FORWARD_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY;
                        break;
                    case REVERSE_DRY:
                    case REVERSE_WET:
                    case REVERSE_ONLY:
                        selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY;
                        break;
                    default:
                        selectedDirection = RenraRenApplication.startSideType.NONE;
                        break;
                }
                break;
            default:
                break;
        }
        updateWidgetArray();
    }

    /**
     * Button 1 turns waiting off and button 2 turns it on; any other number leaves it unchanged
     * before the redraw.
     */
    public void waitForPressureBtnPress(int button) {
        switch (button) {
            case 1:
                selectedWFP = false;
                break;
            case 2:
                selectedWFP = true;
                break;
            default:
                break;
        }
        updateWidgetArray();
    }

    /**
     * One-time commands pick a date and then a time; recurring ones pick only a time, since their
     * days come from the day widget.
     */
    public void timeBtnPress() {
        if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE)
            showDatePickerAlert();
        else
            showTimePickerAlert();
    }

    public void scheduleCommandBtnPress() {
        if (!selectedPermission) // safety - selection button should have been disabled
            return;

        // A recurring command with no weekday chosen shows an alert and returns without adding or
        // sending anything.
        if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
            if (selectedDays == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);
                builder.setIcon(R.drawable.yellow_alert);
                builder.setNegativeButton(mActivity.getString(R.string.ok), (dialogInterface, i) -> {});
                AlertDialog dialog = builder.create();
                dialog.setTitle(mActivity.getString(R.string.invalid_days_title));
                dialog.setMessage(mActivity.getString(R.string.invalid_days_message));
                dialog.show();

                return;
            }
        }
        // The new command is added locally before its send thread starts, so the rebuilt lists
        // show it at once. The selections are not reset, so the form keeps its values for the next
        // command.
        TimedCommand thisCmd = getCurrentCommand();
        if (thisUnit.timedCommands == null)
            thisUnit.timedCommands = new ArrayList<>();
        thisUnit.timedCommands.add(thisCmd);

        mActivity.cmdsAwaitingResponse = 1;
        final RenraRenApplication.SendTimedCommandTask task = new RenraRenApplication.SendTimedCommandTask(thisUnit, thisCmd, false);
        new Thread(task).start();

        mActivity.setupCommands();
        notifyDataSetChanged();
    }

    /* Section Info */

    @Override
    public int getGroupCount() {
        // Always three sections: one-time, recurring and setup.
        return numSections;
    }

    @Override
    public int getChildrenCount(int section) {
        // The one-time section has at least one child, a placeholder when empty. The recurring
        // section has a header plus one child per grid row, or a single placeholder when there are
        // no rows. The setup section has two children on a portrait tablet, the widget container
        // and the button, or one per widget plus the button otherwise.
        if (section == oneTimeCmdsSection)
            return Math.max(oneTimeCmds.size(), 1);
        else if (section == recurringCmdsSection)
            return 1+recurringCmdArray.size();
        else if (section == setupCmdsSection) {
            if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet))
                return 2;
            else
                return 1+widgetArray.size();
        }

        // Any other section index gets one child.
        return 1;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Must agree with the cast in onBindGroupViewHolder, which picks its holder type from the
        // same tablet flag.
        if (mActivity.getResources().getBoolean(R.bool.isTablet))
            return R.layout.list_item_group_underlined_2_view_button;

        return R.layout.list_item_group_view_button;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Layout resource ids serve as view types, so onCreateViewHolder can inflate the type
        // directly and choose the holder from it.
        if (groupPosition == oneTimeCmdsSection) {
            if (oneTimeCmds.size() == 0)
                return R.layout.list_item_two_labels;
            else
                return R.layout.list_item_one_time_command;
        } else if (groupPosition == recurringCmdsSection) {
            if (recurringCmds.size() == 0)
                return R.layout.list_item_two_labels;
            else if (childPosition == 0)
                return R.layout.list_item_recurring_command_header;
            else
                return R.layout.list_item_recurring_command;
        } else if (groupPosition == setupCmdsSection) {
            // The last child of the setup section is always the schedule button, whichever layout
            // the widgets use.
            if (childPosition >= getChildrenCount(setupCmdsSection)-1)
                return R.layout.list_item_centered_button;
            else if (mActivity.getResources().getBoolean((R.bool.isPortraitTablet)))
                return R.layout.list_item_command_setup_tablet;
            else
                return R.layout.list_item_generic_widget;
        } else
            return R.layout.list_item_one_time_command;
    }


    /* ViewHolder Configuration */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout the view type names; a type not listed below yields null.
        View holderView = mActivity.getLayoutInflater().inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.list_item_command_setup_tablet:
                return new AgSenseViewHolders.CommandSetupViewHolder(holderView);
            case R.layout.list_item_recurring_command_header:
                return new AgSenseViewHolders.RecurringCommandHeaderViewHolder(holderView);
            case R.layout.list_item_recurring_command :
                return new AgSenseViewHolders.RecurringCommandViewHolder(holderView);
            case R.layout.list_item_one_time_command :
                return new AgSenseViewHolders.OneTimeCommandViewHolder(holderView);
            case R.layout.list_item_group_view_button:
                return new AgSenseViewHolders.GroupButtonViewHolder(holderView);
            case R.layout.list_item_group_underlined_2_view_button:
                return new AgSenseViewHolders.GroupUnderlinedButton2ViewHolder(holderView);
            case R.layout.list_item_centered_button:
                return new AgSenseViewHolders.CenteredButtonViewHolder(holderView);
            case R.layout.list_item_generic_widget:
                return new AgSenseViewHolders.GenericSelectionWidgetViewHolder(holderView);
            case R.layout.list_item_two_labels:
                return new AgSenseViewHolders.DetailTextViewHolder(holderView);
        }

        return null;
    }

    /**
     * Widget rows form one rounded card: position 0 rounds the top corners with a 12 dp top
     * margin, the position equal to the widget count rounds the bottom with a 12 dp bottom margin,
     * and other positions are square with no margins. All margins are set on every bind because
     * holders are reused.
     */
    public void setupWidgetCorners(RecyclerView.ViewHolder viewToUpdate, int thisChildPosition) {
        AgSenseViewHolders.GenericSelectionWidgetViewHolder genericViewHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder) viewToUpdate;
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) genericViewHolder.containerLayout.getLayoutParams();
        float mrgn = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
        int totalWidgetChildren = widgetArray.size();
        if (thisChildPosition == 0) {
            genericViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
            containerLayoutParams.topMargin = (int) mrgn;
            containerLayoutParams.bottomMargin = 0;
        } else if (thisChildPosition == totalWidgetChildren) {
            genericViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
            containerLayoutParams.topMargin = 0;
            containerLayoutParams.bottomMargin = (int) mrgn;
        } else {
            genericViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None;
            containerLayoutParams.topMargin = 0;
            containerLayoutParams.bottomMargin = 0;
        }
        genericViewHolder.containerLayout.setLayoutParams(containerLayoutParams);
    }

    @Override
    public void onBindGroupViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition) {

        final AgSenseViewHolders.GroupButtonViewHolder groupButtonView;
        // The tablet group row hides the left and center buttons, uses a white background and sets
        // 8 dp margins on the image button, the label and the underline; phones use a light gray
        // background.
        if (mActivity.getResources().getBoolean(R.bool.isTablet)) {
            AgSenseViewHolders.GroupUnderlinedButton2ViewHolder underlinedView = (AgSenseViewHolders.GroupUnderlinedButton2ViewHolder) holder;
            groupButtonView = underlinedView;
            underlinedView.leftImageButton.setVisibility(View.GONE);
            underlinedView.centerImageButton.setVisibility(View.GONE);
            underlinedView.topLayout.setBackgroundColor(Color.WHITE);
            int pixelsMrgn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mActivity.getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) underlinedView.imageButton.getLayoutParams()).rightMargin = pixelsMrgn;
            ((ViewGroup.MarginLayoutParams) underlinedView.textLabel.getLayoutParams()).leftMargin = pixelsMrgn;
            ViewGroup.MarginLayoutParams underlineMrgn = (ViewGroup.MarginLayoutParams) underlinedView.baselineBarView.getLayoutParams();
            underlineMrgn.leftMargin = pixelsMrgn;
            underlineMrgn.rightMargin = pixelsMrgn;
        } else {
            groupButtonView = (AgSenseViewHolders.GroupButtonViewHolder) holder;
            groupButtonView.topLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.light_gray_background));
        }

        // The image button, which asks to delete all commands of its section, shows only when that
        // section has commands and never on the setup section.
        if (groupPosition == oneTimeCmdsSection) {
            groupButtonView.textLabel.setText(mActivity.getString(R.string.one_time_command_title));
            if (oneTimeCmds.size() > 0)
                groupButtonView.imageButton.setVisibility(View.VISIBLE);
            else
                groupButtonView.imageButton.setVisibility(View.GONE);
        } else if (groupPosition == recurringCmdsSection) {
            groupButtonView.textLabel.setText(mActivity.getString(R.string.recurring_command_title));
            if(recurringCmds.size() > 0)
                groupButtonView.imageButton.setVisibility(View.VISIBLE);
            else
                groupButtonView.imageButton.setVisibility(View.GONE);
        } else if (groupPosition == setupCmdsSection) {
            groupButtonView.textLabel.setText(mActivity.getString(R.string.setup_commands_title));
            groupButtonView.imageButton.setVisibility(View.GONE);
        } else if (groupPosition == summarySection) {
            groupButtonView.textLabel.setText(R.string.summary_title);
            groupButtonView.imageButton.setVisibility(View.GONE);
        }

        // The listener is set for every section; showDeleteAllCmdsAlert matches nothing for
        // sections other than one-time and recurring.
        groupButtonView.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAllCmdsAlert(groupPosition);
            }
        });
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int thisSection, int thisChildPosition) {
        // An empty one-time section shows one text row with its detail label hidden.
        if (thisSection == oneTimeCmdsSection) {
            if (oneTimeCmds.size() == 0) {
                AgSenseViewHolders.DetailTextViewHolder textViewHolder = (AgSenseViewHolders.DetailTextViewHolder) holder;
                textViewHolder.textLabel.setText(mActivity.getString(R.string.no_commands_title));
                textViewHolder.detailTextLabel.setText("");
                textViewHolder.detailTextLabel.setVisibility(View.GONE);
            } else {
                AgSenseViewHolders.OneTimeCommandViewHolder oneTimeCmdViewHolder = (AgSenseViewHolders.OneTimeCommandViewHolder) holder;

                // The child position indexes oneTimeCmds directly, matching the sort done in
                // setupCommands.
                final TimedCommand theCommand = oneTimeCmds.get(thisChildPosition);
                String thisDirection = theCommand.startSide.toString(mActivity, thisUnit.unitType);
                // The direction line is hidden for stop commands, for a NONE side, and when the
                // side has no text for this unit type.
                if (theCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW || theCommand.startSide == RenraRenApplication.startSideType.NONE || thisDirection.equals(""))
                    oneTimeCmdViewHolder.directionLabel.setVisibility(View.GONE);
                else {
                    oneTimeCmdViewHolder.directionLabel.setVisibility(View.VISIBLE);
                    oneTimeCmdViewHolder.directionLabel.setText(thisDirection);
                }
                // Start rows are green. Pivot units show start, and FieldCommanders at version 38
                // or higher add the wait-for-pressure abbreviation when it is set; other units
                // show the relay alias and ON when the relay is found, or plain start when it is
                // not.
                if (theCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    String startString = mActivity.getString(R.string.start);
                    if (thisUnit.isPivotController()) {
                        if (thisUnit.isFieldCommander()) {
                            FieldCommander fcUnit = (FieldCommander) thisUnit;
                            if (fcUnit.version >= 38 && theCommand.waitForPressure)
                                startString += " " + mActivity.getString(R.string.wait_for_pressure_abbreviation);
                        }
                    } else {
                        Relay relay = thisUnit.getRelayByNumber(theCommand.relayNum);
                        if (relay != null) {
                            startString = relay.alias + " " + mActivity.getString(R.string.on).toUpperCase();
                        }
                    }
                    oneTimeCmdViewHolder.commandLabel.setText(startString);
                    oneTimeCmdViewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.agsense_light_green));
                } else {
                    // Stop rows are red; units other than pivot controllers replace the stop text
                    // with the relay alias and OFF when the relay is found.
                    if (thisUnit.isPivotController()) {
                        oneTimeCmdViewHolder.commandLabel.setText(mActivity.getString(R.string.stop));
                    } else {
                        oneTimeCmdViewHolder.commandLabel.setText(mActivity.getString(R.string.stop));
                        Relay relay = thisUnit.getRelayByNumber(theCommand.relayNum);
                        if (relay != null) {
                            String relayStr = relay.alias + " " + mActivity.getString(R.string.off).toUpperCase();
                            oneTimeCmdViewHolder.commandLabel.setText(relayStr);
                        }
                    }
                    oneTimeCmdViewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.agsense_light_red));
                }
                oneTimeCmdViewHolder.dateLabel.setText(getStrForDate(theCommand.time, theCommand.frequency));
                // Remaining time from now until the command, in milliseconds; a command already
                // past gives a negative value and the countdown shows zeros.
                Calendar currTime = Calendar.getInstance(thisUnit.timezone);
                currTime.setTime(new Date());
                Calendar sched = Calendar.getInstance(thisUnit.timezone);
                sched.setTime(theCommand.time);
                long diff = sched.getTimeInMillis() - currTime.getTimeInMillis();
                // Every bind starts a timer counting down to the command time as measured from
                // now, in place of the one the label had.
                startCountDown(oneTimeCmdViewHolder.countdownLabel, theCommand, diff);
                // The tapped position and the command's type decide which confirmation opens; the
                // position is the one captured at bind time.
                oneTimeCmdViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (theCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW)
                            showDeleteStartAlert(thisChildPosition);
                        else
                            showDeleteStopAlert(thisChildPosition);
                    }
                });
            }
        } else if (thisSection == recurringCmdsSection) {
            // An empty recurring section shows one text row with its detail label hidden.
            if (recurringCmds.size() == 0) {
                AgSenseViewHolders.DetailTextViewHolder textViewHolder = (AgSenseViewHolders.DetailTextViewHolder) holder;
                textViewHolder.textLabel.setText(mActivity.getString(R.string.no_commands_title));
                textViewHolder.detailTextLabel.setText("");
                textViewHolder.detailTextLabel.setVisibility(View.GONE);
            } else if (thisChildPosition == 0) {
                AgSenseViewHolders.RecurringCommandHeaderViewHolder headerViewHolder = (AgSenseViewHolders.RecurringCommandHeaderViewHolder) holder;
                // On portrait tablets the header labels are filled with short weekday names in the
                // default locale, stepping one day at a time from a fixed Sunday, and all get a
                // gray background.
                if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet)) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(2018, 0, 7, 0, 0, 0); // sunday
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
                    String weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.sundayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // monday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.mondayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // tuesday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.tuesdayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // wednesday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.wednesdayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // thursday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.thursdayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // friday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.fridayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1); // saturday
                    weekDayName = sdf.format(cal.getTime());
                    headerViewHolder.saturdayLabel.setText(weekDayName);
                    cal.add(Calendar.DAY_OF_YEAR, 1);

                    headerViewHolder.sundayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.mondayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.tuesdayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.wednesdayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.thursdayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.fridayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                    headerViewHolder.saturdayLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.widget_background_gray));
                }

                // Today's weekday, in the device's default timezone, gets white text on green. The
                // chain of conditional assignments starts at Sunday and replaces the label and
                // layout only on a matching day.
                Calendar weekDate = Calendar.getInstance();
                weekDate.setTime(new Date());

                int wkDate = weekDate.get(Calendar.DAY_OF_WEEK);
                TextView realThisWeekLabel = headerViewHolder.sundayLabel;
                RoundedFrameLayout realCurrentLayout = headerViewHolder.sundayLayout;
                realThisWeekLabel = (wkDate == Calendar.MONDAY) ? headerViewHolder.mondayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.MONDAY) ? headerViewHolder.mondayLayout : realCurrentLayout;
                realThisWeekLabel = (wkDate == Calendar.TUESDAY) ? headerViewHolder.tuesdayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.TUESDAY) ? headerViewHolder.tuesdayLayout : realCurrentLayout;
                realThisWeekLabel = (wkDate == Calendar.WEDNESDAY) ? headerViewHolder.wednesdayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.WEDNESDAY) ? headerViewHolder.wednesdayLayout : realCurrentLayout;
                realThisWeekLabel = (wkDate == Calendar.THURSDAY) ? headerViewHolder.thursdayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.THURSDAY) ? headerViewHolder.thursdayLayout : realCurrentLayout;
                realThisWeekLabel = (wkDate == Calendar.FRIDAY) ? headerViewHolder.fridayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.FRIDAY) ? headerViewHolder.fridayLayout : realCurrentLayout;
                realThisWeekLabel = (wkDate == Calendar.SATURDAY) ? headerViewHolder.saturdayLabel : realThisWeekLabel;
                realCurrentLayout = (wkDate == Calendar.SATURDAY) ? headerViewHolder.saturdayLayout : realCurrentLayout;

                realThisWeekLabel.setTextColor(Color.WHITE);
                realThisWeekLabel.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.agsense_green));
                if (!mActivity.getResources().getBoolean(R.bool.isPortraitTablet))
                    realCurrentLayout.cornerRadius = 19;
            } else {
                AgSenseViewHolders.RecurringCommandViewHolder recurringCmdViewHolder = (AgSenseViewHolders.RecurringCommandViewHolder) holder;
                // Child 0 is the header, so grid row r is child r + 1.
                ArrayList<Integer> cmdRow = recurringCmdArray.get(thisChildPosition - 1);
                recurringCmdViewHolder.sundayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(0)), thisUnit);
                recurringCmdViewHolder.mondayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(1)), thisUnit);
                recurringCmdViewHolder.tuesdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(2)), thisUnit);
                recurringCmdViewHolder.wednesdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(3)), thisUnit);
                recurringCmdViewHolder.thursdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(4)), thisUnit);
                recurringCmdViewHolder.fridayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(5)), thisUnit);
                recurringCmdViewHolder.saturdayView.setViewFromTimedCommand(thisUnit.getTimedCommandById(cmdRow.get(6)), thisUnit);

                // TrackerSP units get no cell listeners, so their recurring commands cannot be
                // changed from the grid.
                if (thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                    recurringCmdViewHolder.sundayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(0), RenraRenApplication.weekdays.WEEKDAY_SUNDAY));
                    recurringCmdViewHolder.mondayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(1), RenraRenApplication.weekdays.WEEKDAY_MONDAY));
                    recurringCmdViewHolder.tuesdayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(2), RenraRenApplication.weekdays.WEEKDAY_TUESDAY));
                    recurringCmdViewHolder.wednesdayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(3), RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY));
                    recurringCmdViewHolder.thursdayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(4), RenraRenApplication.weekdays.WEEKDAY_THURSDAY));
                    recurringCmdViewHolder.fridayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(5), RenraRenApplication.weekdays.WEEKDAY_FRIDAY));
                    recurringCmdViewHolder.saturdayView.setOnClickListener(view -> showModifyDeleteCmdAlert(cmdRow.get(6), RenraRenApplication.weekdays.WEEKDAY_SATURDAY));
                }
            }
        } else if (thisSection == setupCmdsSection) {
            // The button reads send for FREQUENCY_NOW and schedule for any other frequency, and
            // always closes the card with rounded bottom corners and a 12 dp bottom margin.
            if (thisChildPosition >= getChildrenCount(setupCmdsSection)-1) {
                AgSenseViewHolders.CenteredButtonViewHolder centerButtonViewHolder = (AgSenseViewHolders.CenteredButtonViewHolder) holder;
                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW)
                    centerButtonViewHolder.centerButton.setText(mActivity.getString(R.string.send_command_title));
                else
                    centerButtonViewHolder.centerButton.setText(mActivity.getString(R.string.schedule_command_title));
                float mrgn = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics()); // bottom margin
                LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) centerButtonViewHolder.containerLayout.getLayoutParams();
                centerButtonViewHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
                containerLayoutParams.topMargin = 0;
                containerLayoutParams.bottomMargin = (int) mrgn;
                centerButtonViewHolder.containerLayout.setLayoutParams(containerLayoutParams);
                centerButtonViewHolder.centerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scheduleCommandBtnPress();
                    }
                });
            } else if (mActivity.getResources().getBoolean((R.bool.isPortraitTablet))) {
                // On portrait tablets a single container child holds every widget, rebuilt on each
                // bind.
                AgSenseViewHolders.CommandSetupViewHolder timedCmdVH = (AgSenseViewHolders.CommandSetupViewHolder) holder;
                getWidgetViewsForContainer(timedCmdVH);
            } else {
                // On phones the widget kind at this position decides which get method binds the
                // holder's view; an unknown kind falls back to the command-type widget.
                AgSenseViewHolders.GenericSelectionWidgetViewHolder widgetViewHolder = (AgSenseViewHolders.GenericSelectionWidgetViewHolder) holder;
                setupWidgetCorners(holder, thisChildPosition);

                switch (widgetArray.get(thisChildPosition)) {
                    case COMMAND_TYPE_WIDGET:
                        getCommandTypeWidget(widgetViewHolder.widgetView);
                        break;
                    case COMMAND_FREQUENCY_WIDGET:
                        getCommandFrequencyWidget(widgetViewHolder.widgetView);
                        break;
                    case DAY_FREQUENCT_WIDGET:
                        getDayFrequencyWidget(widgetViewHolder.widgetView);
                        break;
                    case DIRECTION_WIDGET:
                        getDirectionWidget(widgetViewHolder.widgetView);
                        break;
                    case DIRECTION_PUMP_WIDGET:
                        getDirectionPumpWidget(widgetViewHolder.widgetView);
                        break;
                    case PUMP_WIDGET:
                        getPumpWidget(widgetViewHolder.widgetView);
                        break;
                    case WAIT_FOR_PRESSURE_WIDGET:
                        getWaitForPressureWidget(widgetViewHolder.widgetView);
                        break;
                    case TIME_WIDGET:
                        getTimeWidget(widgetViewHolder.widgetView);
                        break;
                    case RELAY_WIDGET:
                        getRelayWidget(widgetViewHolder.widgetView);
                        break;
                    default:
                        getCommandTypeWidget(widgetViewHolder.widgetView);
                        break;
                }
            }
        }
    }

    /**
     * No backing item objects are kept; children and groups are identified by position alone.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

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
}
