/*
 * Drives a two-mode sectioned list for one unit's timed commands. In SETUP mode the rows let the
 * user build a start or stop command. In SCHEDULED mode they list the unit's existing one-time
 * commands and a weekday grid of its recurring commands. setUnit seeds the selected* fields from
 * the unit and calls setupView, which splits the unit's commands into sorted lists, gathers
 * selectable relays, numbers the visible sections and refreshes the list. Row taps and the date
 * and time dialogs change the selected* fields and then renumber or refresh the list.
 * getCurrentCommand packs the selections into a new TimedCommand, and delete, help and grid-cell
 * taps go out through callback properties the host assigns.
 */
package com.torvotor.valley365.adapters

import android.app.AlertDialog
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.CropLink
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.TimedCommand
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Groups of the sectioned adapter are the sections and children are the rows. No item objects are
 * kept; every row is bound straight from the selected* fields and the command lists. thisActivity
 * supplies strings, colors, layout inflation and the dialogs, so it must stay valid while the list
 * is shown.
 */
open class TimedCmdSetupAdapter (var thisActivity: AppCompatActivity) : SectionedRecyclerViewAdapter() {

    /**
     * SETUP selects the command-building sections and SCHEDULED selects the lists of existing
     * commands; setSectionNumbers and every lookup below branch on this value.
     */
    enum class TimedCmdSetupAdapaterViewType {
        SETUP,
        SCHEDULED
    }

    //Indexes of the different sections when Timed Command Setup view is visible
    var commandFrequencySection: Int = 0
    /**
     * Each index is a group position, and -1 means the section is not shown in the current layout.
     * setSectionNumbers resets all of them except commandFrequencySection, timeSection and
     * commandTypeSection. Those three keep their SETUP positions while SCHEDULED is active, which
     * is why getChildrenCount and the bind methods test activeViewType before comparing a position
     * with them. The starting values here are replaced by the first setupView.
     */
    var dayFrequencySection: Int = -1
    var timeSection: Int = 1
    var relaySection: Int = -1
    var commandTypeSection: Int = 2
    var wfpSection: Int = 3
    var directionSection: Int = 4
    var directionPumpSection: Int = -1
    var pumpSection: Int = 5

    //Indexes of the different sections when Scheduled Commands view is visible
    var oneTimeCmdSection: Int = -1
    var recurringCmdSection: Int = -1

    /**
     * Host callbacks, each optional. The help callback receives the tapped group position, which
     * is the frequency section. The delete callback receives the command shown in the row. The
     * recurring callback receives the grid cell's command, which may be null for an empty cell,
     * together with the weekday of that column.
     */
    var onHelpButtonSelection: ((commandFrequencySection: Int) -> Unit)? = null
    var onDeleteCommandSelection: ((command: TimedCommand) -> Unit)? = null
    var onRecurringCommandSelection: ((command: TimedCommand?, day: RenraRenApplication.weekdays) -> Unit)? = null

    //variable which controls which view is shown
    var activeViewType : TimedCmdSetupAdapaterViewType = TimedCmdSetupAdapaterViewType.SETUP
        set(newViewType) {
            // The field is assigned before setupView runs, so the section numbering and the
            // rebuilt lists reflect the new mode.
            field = newViewType
            setupView()
        }

    /**
     * Stays null until setUnit is called. Most unit-dependent steps are skipped while it is null:
     * no relays, no permission (false), no commands, and the default time zone is used.
     */
    var thisUnit: net.renraren.wagnetmobile.dataobjects.Unit? = null

    /**
     * Relay number carried into new commands. setupCommands replaces it with the first available
     * relay when the current number is not among the relays the unit offers.
     */
    var selectedRelayNum: Int = 0
    var selectedCommandType: RenraRenApplication.pendingCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW
    var selectedFrequency: RenraRenApplication.commandFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE
    var selectedDirection: RenraRenApplication.startSideType = RenraRenApplication.startSideType.NONE
    /**
     * Holds a full instant. One-time commands use its date and time, while recurring commands only
     * display and sort by its time of day.
     */
    var selectedTime: Date = Date()
    /**
     * Bit mask of weekday flags from RenraRenApplication.weekdays. daysChildAction toggles the
     * bits and each bit is tested with `and`, so any set of days can be combined.
     */
    var selectedDays: Int = 0
    var selectedWFP: Boolean = false
    /**
     * Cached result of hasPermissionForSelectedCommand for selectedCommandType. It enables or
     * disables most SETUP rows and is recomputed whenever the command type changes.
     */
    var selectedPermission: Boolean = false

    var oneTimeCmds: ArrayList<TimedCommand> = ArrayList() //one-time commands for the thisUnit
    var recurringCmds: ArrayList<TimedCommand> = ArrayList() //recurring commands for the thisUnit
    /**
     * Each inner list has seven entries, one per weekday from Sunday to Saturday, and holds
     * command identifiers rather than commands. A 0 marks an empty cell.
     */
    var recurringCmdArray: ArrayList<ArrayList<Int>> = ArrayList() //array of recurringCmds commands --- array of identifiers!
    var relayArray : ArrayList<Relay> = ArrayList()
    /**
     * Number of groups for the current mode; getGroupCount returns it.
     */
    var numSections: Int = 0 //number of sections depending on selectedFrequency and thisUnit

    //set this before anything displayed
    fun setUnit(unit: net.renraren.wagnetmobile.dataobjects.Unit) {
        // Selections are seeded before setupView, so the relay check in setupCommands and the
        // section numbering both see the unit's default command type.
        thisUnit = unit
        initializeSelections()
        setupView()
    }

    /**
     * Picks the default command type from the unit's current state. A PivotController with a start
     * time, or a CropLink with a relay on-time, defaults to start; otherwise it defaults to stop.
     * Any other unit keeps whatever type was selected before. Frequency, direction,
     * wait-for-pressure and time are then reset. selectedDays and selectedRelayNum keep their
     * previous values.
     */
    open fun initializeSelections () {
        thisUnit?.let {
            if (it.isPivotController()) {
                if ((it as PivotController).hasStartTime) {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW
                } else {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW
                }
            }
            else if (it.isCropLink())
            {
                if ((it as CropLink).hasRelayOnTime) {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW
                }
                else {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW
                }
            }
        }
        selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE
        selectedDirection = RenraRenApplication.startSideType.NONE
        selectedWFP = false
        selectedTime = Date()
        // Comparing with true turns a null result into false, so an unknown permission disables
        // the rows.
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
    }

    /**
     * setupCommands must run before setSectionNumbers, because the SCHEDULED numbering reads the
     * sizes of oneTimeCmds and recurringCmdArray that setupCommands rebuilds.
     */
    open fun setupView() {
        setupCommands()
        setSectionNumbers()
        notifyDataSetChanged()
    }

    /*
     * Checks the unit's ability codes for timed start or timed stop commands.
     * Called from initializeSelections, when the user changes the command type,
     * and when the command type rows are bound.
    */
    open fun hasPermissionForSelectedCommand (commandType: RenraRenApplication.pendingCommandType) : Boolean? {
        // Start commands are checked against the timed-start ability key and every other type
        // against the timed-stop key, with a null second argument. The result of
        // hasAvailableCommandForKey is passed through unchanged and may be null.
        if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            thisUnit?.let {
                return it.hasAvailableCommandForKey(thisActivity.getString(R.string.kTimedStartCmdAbility), null)
            }
        } else {
            thisUnit?.let {
                return it.hasAvailableCommandForKey(thisActivity.getString(R.string.kTimedStopCmdAbility), null)
            }
        }
        // Reached only when thisUnit is null, so a unit-less adapter reports no permission.
        return false
    }

    /**
     * Assigns consecutive group positions to the sections the current mode needs and counts them
     * in numSections. SETUP order is: frequency, days (recurring only), time, relay (CropLink or
     * ValleyPumpController), command type, then the unit-specific start options. SCHEDULED order
     * is one-time followed by recurring, each only when it has content. Changing the order here
     * moves the sections on screen; every lookup compares against these fields rather than fixed
     * numbers.
     */
    open fun setSectionNumbers() {
        numSections = 0
        relaySection = -1
        dayFrequencySection = -1
        wfpSection = -1
        directionSection = -1
        directionPumpSection = -1
        pumpSection = -1
        oneTimeCmdSection = -1
        recurringCmdSection = -1

        // The SETUP branch always produces at least the frequency, time and command type sections,
        // so numSections is at least 3 there.
        when (activeViewType) {
            TimedCmdSetupAdapaterViewType.SETUP -> {
                commandFrequencySection = numSections
                numSections += 1
                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                    dayFrequencySection = numSections
                    numSections += 1
                }
                timeSection = numSections
                numSections += 1

                thisUnit?.let {
                    if (it.isCropLink() || it.isValleyPumpController()) {
                        relaySection = numSections
                        numSections += 1
                    }
                }

                commandTypeSection = numSections
                numSections += 1
                // The extra sections exist only for a start command. Example: a FieldCommander
                // with hasStartDir, a pressure sensor, w2cp and version 40, with one-time
                // frequency and start selected: frequency 0, time 1, command type 2, direction 3,
                // wait for pressure 4, numSections 5. Selecting stop drops the last two, leaving
                // 3.
                if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    thisUnit?.let {
                        if (it.isPrecisionLink()) {
                            directionPumpSection = numSections
                            numSections += 1
                        } else if (it.isCommanderVP() || it.isIconLink()) {
                            directionSection = numSections
                            // For CommanderVP and IconLink units, the water section directly
                            // follows the direction section, and both are counted at once.
                            pumpSection = directionSection + 1
                            numSections += 2
                        } else if (it.isFieldCommander()) {
                            val fc: FieldCommander = (it as FieldCommander)
                            if (fc.hasStartDir) {
                                directionSection = numSections
                                numSections += 1
                            }
                             // Wait for pressure is offered only when the FieldCommander has a
                             // pressure sensor, the w2cp flag is set and the version is 38 or
                             // higher.
                             if (fc.hasPressureSensor() && fc.w2cp && (fc.version >= 38)) {
                                wfpSection = numSections
                                numSections += 1
                            }
                        }
                    }
                }
            }

            TimedCmdSetupAdapaterViewType.SCHEDULED -> {
                // With no scheduled commands of either kind, numSections is 0 and the SCHEDULED
                // list has no groups.
                if (oneTimeCmds.size > 0) {
                    oneTimeCmdSection = numSections
                    numSections += 1
                }
                if (recurringCmdArray.size > 0) {
                    recurringCmdSection = numSections
                    numSections += 1
                }
            }
        }
    }

    /**
     * Renumbers and redraws without rebuilding the command and relay lists. The child actions use
     * it after a selection changes, because only the visible sections can change.
     */
    fun updateList() {
        setSectionNumbers()
        notifyDataSetChanged()
    }

    /**
     * Formats in the unit's time zone when it has one, otherwise in the device default, using the
     * short locale styles. One-time commands show the semantic date and the time, joined by " - "
     * when useDashFormat is set and by a space otherwise. Any other frequency shows only the time.
     * Example: a one-time command with useDashFormat gives the semantic date string, then " - ",
     * then the short time.
     */
    fun getStrForDate(date: Date, thisFrequency: RenraRenApplication.commandFrequency, useDashFormat: Boolean): String {
        val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        thisUnit?.let { it: net.renraren.wagnetmobile.dataobjects.Unit ->
            it.timezone?.let {
                dateFormat.timeZone = it
            }
        }

        val timeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        thisUnit?.let { it: net.renraren.wagnetmobile.dataobjects.Unit ->
            it.timezone?.let {
                timeFormat.timeZone = it
            }
        }

        if (thisFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            if (useDashFormat) {
                return RenraRenApplication.getSemanticStringForDate(thisActivity, date, dateFormat) + " - " + timeFormat.format(date)
            }
            else {
                return RenraRenApplication.getSemanticStringForDate(thisActivity, date, dateFormat) + " " + timeFormat.format(date)
            }
        }
        else {
            return timeFormat.format(date)
        }
    }

    /**
     * First step of the one-time date and time entry. It shows a date picker preset to
     * selectedTime in the unit's zone, and on OK stores the date and opens showTimePickerAlert.
     * Cancel leaves selectedTime unchanged and opens no time picker.
     */
    fun showDatePickerAlert() {
        var builder : AlertDialog.Builder = AlertDialog.Builder(thisActivity, R.style.date_time_picker_dialog_style)
        val layoutInflater  = thisActivity.layoutInflater
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            builder.setTitle(thisActivity.getString(R.string.select_start_time_title))
        }
        else {
            builder.setTitle(thisActivity.getString(R.string.select_stop_time_title))
        }
        val dialogView  = layoutInflater.inflate(R.layout.dialog_date_picker, null)

        val datePicker : DatePicker = dialogView.findViewById<View>(R.id.datePicker1) as DatePicker

        // The calendar is switched to the unit's zone before the time is set, so the picker shows
        // the unit's calendar day rather than the device's.
        val newCalendar : Calendar = Calendar.getInstance()
        thisUnit?.let {
            it.timezone?.let {
                newCalendar.timeZone = it
            }
        }
        newCalendar.setTime(selectedTime)

        // Subtracting one second keeps today selectable while blocking earlier dates.
        datePicker.minDate = (System.currentTimeMillis() - 1000)

        datePicker.updateDate(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                              newCalendar.get(Calendar.DAY_OF_MONTH))

        //store the selected date, then show the time picker
        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok), { dialog, position ->
            val newCalendar = Calendar.getInstance()
            thisUnit?.let {
                it.timezone?.let {
                    newCalendar.timeZone = it
                }
            }
            // The calendar starts at the current moment, so only year, month and day come from the
            // picker. Hour, minute and second stay at the current clock time until the time picker
            // replaces them.
            newCalendar.set(Calendar.YEAR , datePicker.year)
            newCalendar.set(Calendar.MONTH , datePicker.month)
            newCalendar.set(Calendar.DAY_OF_MONTH , datePicker.dayOfMonth)

            val time : Date = newCalendar.time

            selectedTime = time

            // The time dialog opens only from OK, so any date change is followed by a time choice
            // that starts from the newly stored date.
            showTimePickerAlert()
        })
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel), { dialog, position ->
            //cancel button
        })

        builder.setView(dialogView)
        builder.create().show()
    }

    /**
     * Shows a time picker preset to selectedTime's hour and minute in the unit's zone, using the
     * device's 12- or 24-hour setting. On OK it writes the new time back to selectedTime and
     * redraws. Cancel changes nothing.
     */
    fun showTimePickerAlert() {
        var builder : AlertDialog.Builder = AlertDialog.Builder(thisActivity, R.style.date_time_picker_dialog_style)
        val layoutInflater  = thisActivity.layoutInflater
        if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            builder.setTitle(thisActivity.getString(R.string.select_start_time_title))
        }
        else {
            builder.setTitle(thisActivity.getString(R.string.select_stop_time_title))
        }
        val dialogView  = layoutInflater.inflate(R.layout.dialog_time_picker, null)

        val timePicker : TimePicker = dialogView.findViewById<View>(R.id.timePicker1) as TimePicker

        //get Calendar and assign date saved previously.
        val newCalendar : Calendar = Calendar.getInstance()
        thisUnit?.let {
            it.timezone?.let {
                newCalendar.timeZone = it
            }
        }
        newCalendar.time = selectedTime

        //set whether to use 24 hour format or not in picker
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(thisActivity))

        //set relevant time in picker
        timePicker.currentHour = newCalendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = newCalendar.get(Calendar.MINUTE)

        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok), { dialog, position ->
            if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                // Recurring commands take today's date in the unit's zone with the chosen hour and
                // minute, so any earlier date stored in selectedTime is discarded.
                val newCalendar = Calendar.getInstance()
                val reference = Calendar.getInstance()
                thisUnit?.let {
                    it.timezone?.let {
                        newCalendar.timeZone = it
                    }
                }
                newCalendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour);
                newCalendar.set(Calendar.MINUTE, timePicker.currentMinute);

                // before() compares instants, so the device-zone reference still gives the right
                // order. Example: at 15:00 unit time, choosing 09:00 yields tomorrow at 09:00,
                // while choosing 17:00 stays today.
                if (newCalendar.before(reference)) {
                    newCalendar.add(Calendar.DATE, 1)
                }
                val lastTime: Date = newCalendar.time

                selectedTime = lastTime
            }
            else {
                // One-time commands keep the date chosen in the date dialog and only replace hour
                // and minute. The same one-day roll forward applies when the result has already
                // passed.
                val newCalendar = Calendar.getInstance()
                val reference = Calendar.getInstance()
                thisUnit?.let {
                    it.timezone?.let {
                        newCalendar.timeZone = it
                    }
                }
                newCalendar.time = selectedTime

                newCalendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour);
                newCalendar.set(Calendar.MINUTE, timePicker.currentMinute);

                if (newCalendar.before(reference)) {
                    newCalendar.add(Calendar.DATE, 1)
                }

                val lastTime: Date = newCalendar.time

                selectedTime = lastTime
            }
            // Only the time row's text changes, so the sections are not renumbered here.
            notifyDataSetChanged()
        })
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel), { dialog, position ->
            //cancel button
        })

        builder.setView(dialogView)
        builder.create().show()
    }

    /*
     * The above methods collect command characteristics from the user.   This method creates a command
     * object populated by the choices the user has made.
     */
    fun getCurrentCommand() : TimedCommand {
        // Copies each selection into the new command. The identifier is derived from the unit's
        // existing commands so that it does not collide with them.
        val currentCmd: TimedCommand = TimedCommand()

        currentCmd.type = selectedCommandType
        currentCmd.frequency = selectedFrequency
        currentCmd.time = selectedTime
        currentCmd.days = selectedDays
        currentCmd.startSide = selectedDirection
        currentCmd.waitForPressure = selectedWFP
        currentCmd.relayNum = selectedRelayNum


        // Starts at 1 and takes the largest existing identifier plus one. Example: existing
        // identifiers 3 and 8 give 9. A unit with no commands, or no command list, gives 1.
        var identifier = 1
        thisUnit?.let {
            it.timedCommands?.let {
                for(i in 0..it.size - 1) {
                    val previousCmd = it[i]
                    identifier = Math.max(identifier, previousCmd.identifier + 1)
                }
            }
        }

        currentCmd.identifier = identifier

        return currentCmd
    }

    /**
     * Rebuilds every derived list from thisUnit: one-time commands sorted by time, recurring
     * commands grouped into the weekday grid, and the relays that can be chosen. The lists are
     * replaced with new objects rather than cleared, so nothing else should hold on to the old
     * ones.
     */
    fun setupCommands() {
        oneTimeCmds = ArrayList()
        recurringCmds = ArrayList()

        //these are arrays of identifiers (not commands!)
        recurringCmdArray = ArrayList()

        relayArray = ArrayList()

        // With no unit or no command list, all four lists stay empty and the relay selection is
        // not checked.
        if (!(thisUnit == null) && !(thisUnit?.timedCommands == null)) {
            thisUnit?.let {
                it.timedCommands?.forEach {
                    // Only one-time and recurring commands are kept; commands with any other
                    // frequency appear in neither list.
                    if (it.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                        it?.let {
                            oneTimeCmds.add(it)
                        }
                    } else if (it.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                        it?.let {
                            recurringCmds.add(it)
                        }
                    }
                }
            }

            if (oneTimeCmds.size > 0) {
                    // Ascending by instant, so the soonest one-time command is the first row.
                    Collections.sort(oneTimeCmds, object : Comparator<TimedCommand> {
                        override fun compare(lhs: TimedCommand, rhs: TimedCommand): Int {
                            return lhs.time.compareTo(rhs.time)
                        }
                    })
            }

            if (recurringCmds.size > 0) {
                // One list of identifiers per weekday. A command whose day mask has several bits
                // set is added to every matching day.
                var sundays : ArrayList<Int> = ArrayList()
                val mondays : ArrayList<Int> = ArrayList()
                val tuesdays : ArrayList<Int> = ArrayList()
                val wednesdays : ArrayList<Int> = ArrayList()
                val thursdays : ArrayList<Int> = ArrayList()
                val fridays : ArrayList<Int> = ArrayList()
                val saturdays : ArrayList<Int> = ArrayList()

                var numberOfCommandsMax = 0

                // group recurringCommands by days
                recurringCmds.forEach() {
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0) {
                        sundays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0) {
                        mondays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0) {
                        tuesdays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0) {
                        wednesdays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0) {
                        thursdays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0) {
                        fridays.add(it.identifier)
                    }
                    if ((it.days and RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0) {
                        saturdays.add(it.identifier)
                    }
                }

                // orders command identifiers by the time of day of their commands
                val byTimeOfDay = Comparator<Int> { lhsId, rhsId ->
                    val lhs = thisUnit?.getTimedCommandById(lhsId)
                    val rhs = thisUnit?.getTimedCommandById(rhsId)
                    // Ids come from thisUnit's own recurring commands, so both lookups are
                    // expected to find a command. Hours and minutes are read in the unit's time
                    // zone when it has one, and only the time of day counts, so 06:00 on any date
                    // sorts before 07:30.
                    val lhsCal = Calendar.getInstance()
                    val rhsCal = Calendar.getInstance()
                    thisUnit?.timezone?.let {
                        lhsCal.timeZone = it
                        rhsCal.timeZone = it
                    }
                    lhsCal.time = lhs!!.time
                    rhsCal.time = rhs!!.time
                    // Minutes break ties in hours, and seconds are ignored. Example: 06:45 against
                    // 07:10 gives -1, so 06:45 comes first; equal hour and minute gives 0.
                    var diff: Int = lhsCal.get(Calendar.HOUR_OF_DAY) - rhsCal.get(Calendar.HOUR_OF_DAY)
                    if (diff == 0) {
                        diff = lhsCal.get(Calendar.MINUTE) - rhsCal.get(Calendar.MINUTE)
                    }
                    diff
                }

                // These sorts keep equal elements in their prior order, so commands with the same
                // time of day stay in the order the unit listed them.
                sundays.sortWith(byTimeOfDay)
                mondays.sortWith(byTimeOfDay)
                tuesdays.sortWith(byTimeOfDay)
                wednesdays.sortWith(byTimeOfDay)
                thursdays.sortWith(byTimeOfDay)
                fridays.sortWith(byTimeOfDay)
                saturdays.sortWith(byTimeOfDay)

                // The busiest weekday decides how many grid rows are built.
                numberOfCommandsMax = Math.max(numberOfCommandsMax, sundays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, mondays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, tuesdays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, wednesdays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, thursdays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, fridays.size)
                numberOfCommandsMax = Math.max(numberOfCommandsMax, saturdays.size)

                // Row i holds the i-th command of each day, or 0 where that day has fewer
                // commands. Example: Monday [4, 7] and Wednesday [5] build [0,4,0,5,0,0,0] and
                // then [0,7,0,0,0,0,0], so the recurring section has one header plus two rows.
                for(i in 1..numberOfCommandsMax) {
                    val dayArray : ArrayList<Int> = ArrayList()

                    //0 indicates NULL COMMAND
                    dayArray.add(if (i <= sundays.size) sundays[i - 1] else 0)
                    dayArray.add(if (i <= mondays.size) mondays[i - 1] else 0)
                    dayArray.add(if (i <= tuesdays.size) tuesdays[i - 1] else 0)
                    dayArray.add(if (i <= wednesdays.size) wednesdays[i - 1] else 0)
                    dayArray.add(if (i <= thursdays.size) thursdays[i - 1] else 0)
                    dayArray.add(if (i <= fridays.size) fridays[i - 1] else 0)
                    dayArray.add(if (i <= saturdays.size) saturdays[i - 1] else 0)

                    recurringCmdArray.add(dayArray)
                }
            }

            // Only CropLink and ValleyPumpController units get a relay list. For any other unit
            // relayArray stays empty and selectedRelayNum is left alone.
            if (thisUnit?.isCropLink() == true || thisUnit?.isValleyPumpController() == true) {
                thisUnit?.let {
                    if (it.isCropLink()) {
                        val crop = (it as CropLink)
                        // A relay is listed when the unit reports either of the two command keys
                        // for that relay number under the relays key. Relays 1 to 4 are checked in
                        // order, so relayArray follows relay number.
                        if (crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "1", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "1", "mo")) {
                            relayArray.add(crop.relay1)
                        }

                        if (crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "2", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "2", "mo")) {
                            relayArray.add(crop.relay2)
                        }

                        if (crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "3", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "3", "mo")) {
                            relayArray.add(crop.relay3)
                        }

                        if (crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "4", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || crop.hasCommandForKey(thisActivity.getString(R.string.kRelays), "4", "mo")) {
                            relayArray.add(crop.relay4)
                        }
                    } else if (it.isValleyPumpController()) {
                        val vp  = (it as ValleyPumpController)

                        if (vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "1", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "1", "mo")) {
                            relayArray.add(vp.relay1)
                        }

                        if (vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "2", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "2", "mo")) {
                            relayArray.add(vp.relay2)
                        }

                        if (vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "3", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "3", "mo")) {
                            relayArray.add(vp.relay3)
                        }

                        if (vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "4", thisActivity.getString(R.string.kAlwaysOnCmdAbility))
                                || vp.hasCommandForKey(thisActivity.getString(R.string.kRelays), "4", "mo")) {
                            relayArray.add(vp.relay4)
                        }
                    }
                }
                // Keeps the current relay when it is still listed. Otherwise it falls back to the
                // first listed relay, so a new command never refers to a relay that is not shown.
                if (relayArray.size > 0) {
                    var foundSelected = false
                    for (i in 0..relayArray.size - 1) {
                        val relay = relayArray[i]
                        if (relay.relayNum == selectedRelayNum) {
                            foundSelected = true
                            break
                        }
                    }
                    if (!foundSelected) {
                        selectedRelayNum = relayArray[0].relayNum
                    }
                }
            }
        }
    }

    /**
     * Forwards the help tap only when a host callback is set; the group position is passed
     * unchanged.
     */
    fun onGroupButtonSelection(groupPosition: Int) {
        onHelpButtonSelection?.let {
            onHelpButtonSelection?.invoke(groupPosition)
        }
    }
/* FREQUENCY */
    open fun frequencyChildAction (childPosition : Int) {
        // Row 0 selects one-time and row 1 selects recurring; other positions leave the frequency
        // as it was. updateList then adds or removes the days section and retitles the time
        // section.
        when (childPosition) {
            0 -> selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE

            1 -> selectedFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS
        }

        updateList()
    }

    fun daysChildAction (childPosition : Int) {
        // Each row toggles its own day bit: it subtracts the bit when set and adds it when clear,
        // so the mask stays a plain set of flags. Example: with the Monday and Friday bits set,
        // tapping row 1 clears Monday and leaves Friday.
        when (childPosition) {
            0 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()
                }
            }

            1 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()
                }
            }

            2 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()
                }
            }

            3 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()
                }
            }

            4 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()
                }
            }

            5 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()
                }
            }

            6 -> {
                if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0) {
                    selectedDays -= RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()
                }
                else {
                    selectedDays += RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()
                }
            }
        }

        updateList()
    }

/* TIME */
    fun timeChildAction() {
        // One-time commands go through the date dialog first, while recurring commands only need a
        // time of day.
        if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            showDatePickerAlert()
        } else {
            showTimePickerAlert()
        }
    }

/* COMMAND TYPE */
    fun commandTypeChildAction (childPosition : Int) {
        // Row 0 is start and row 1 is stop. The cached permission is refreshed for the new type
        // before renumbering, because the start-only sections appear or vanish with this choice.
        when (childPosition) {
            0 -> selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW

            1 -> selectedCommandType = RenraRenApplication.pendingCommandType.PC_STOP_NOW
        }
        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
        updateList()
    }

/* WAIT FOR PRESSURE */
    fun waitForPressureChildAction (childPosition : Int) {
        when (childPosition) {
            0 -> selectedWFP = false

            1 -> selectedWFP = true
        }
        updateList()
    }

/* DIRECTION */
    fun directionChildAction (childPosition: Int) {
        // Changes the direction part of selectedDirection and keeps the water part. Row 0 is no
        // change, row 1 forward and row 2 reverse. Example: FORWARD_WET with row 2 tapped becomes
        // REVERSE_WET, and NONE with row 1 tapped becomes FORWARD_ONLY.
        when (childPosition) {
            0 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.REVERSE_DRY,
                    RenraRenApplication.startSideType.DRY_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.DRY_ONLY

                    RenraRenApplication.startSideType.FORWARD_WET, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.WET_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.WET_ONLY

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.NONE
                }
            }

            1 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.REVERSE_DRY,
                    RenraRenApplication.startSideType.DRY_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY

                    RenraRenApplication.startSideType.FORWARD_WET, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.WET_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_WET

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY
                }
            }

            2 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.REVERSE_DRY,
                    RenraRenApplication.startSideType.DRY_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY

                    RenraRenApplication.startSideType.FORWARD_WET, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.WET_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_WET

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY
                }
            }
        }
        updateList()
    }

/* Direction and Pump for Precision */
    fun directionPumpChildAction (childPosition : Int) {
        // The four rows map directly onto the four combined values: forward dry, reverse dry,
        // forward wet, reverse wet. Whatever was selected before is replaced.
        when (childPosition) {
            0 -> {
                selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY
            }
            1 -> {
                selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY
            }
            2 -> {
                selectedDirection = RenraRenApplication.startSideType.FORWARD_WET
            }
            3 -> {
                selectedDirection = RenraRenApplication.startSideType.REVERSE_WET
            }
        }

        updateList()
    }

/* Pump and Direction for CommanderVP */
    fun pumpChildAction (childPosition : Int) {
        // Changes the water part of selectedDirection and keeps the direction part. Row 0 is no
        // change, row 1 is on (wet) and row 2 is off (dry). Example: REVERSE_ONLY with row 2
        // tapped becomes REVERSE_DRY, and NONE with row 1 tapped becomes WET_ONLY.
        when (childPosition) {
            0 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.FORWARD_WET,
                    RenraRenApplication.startSideType.FORWARD_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_ONLY

                    RenraRenApplication.startSideType.REVERSE_DRY, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.REVERSE_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_ONLY

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.NONE
                }
            }

            1 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.FORWARD_WET,
                    RenraRenApplication.startSideType.FORWARD_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_WET

                    RenraRenApplication.startSideType.REVERSE_DRY, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.REVERSE_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_WET

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.WET_ONLY
                }
            }

            2 -> {
                when (selectedDirection) {
                    RenraRenApplication.startSideType.FORWARD_DRY, RenraRenApplication.startSideType.FORWARD_WET,
                    RenraRenApplication.startSideType.FORWARD_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.FORWARD_DRY

                    RenraRenApplication.startSideType.REVERSE_DRY, RenraRenApplication.startSideType.REVERSE_WET,
                    RenraRenApplication.startSideType.REVERSE_ONLY
                    -> selectedDirection = RenraRenApplication.startSideType.REVERSE_DRY

                    else
                    -> selectedDirection = RenraRenApplication.startSideType.DRY_ONLY
                }
            }
        }

        updateList()
    }

    override fun getGroupCount(): Int {
        return numSections
    }

    /**
     * Sections that are not shown have index -1, which never equals a real group position, so each
     * shown section matches at most one branch. Fixed counts follow the rows bound in
     * bindSetupViewHolder: 2 frequencies, 7 days, 1 time, 2 command types, 2 wait choices, 3
     * directions, 4 direction and water combinations, and 3 water states.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (activeViewType == TimedCmdSetupAdapaterViewType.SETUP) {
            if (groupPosition == relaySection) {
                return relayArray.size
            } else if (groupPosition == commandFrequencySection) {
                return 2
            } else if (groupPosition == dayFrequencySection) {
                return 7
            } else if (groupPosition == timeSection) {
                return 1
            } else if (groupPosition == commandTypeSection) {
                return 2
            } else if (groupPosition == wfpSection) {
                return 2
            } else if (groupPosition == directionSection) {
                return 3
            } else if (groupPosition == directionPumpSection) {
                return 4
            } else if (groupPosition == pumpSection) {
                return 3
            }

            return 0
        } else if (activeViewType == TimedCmdSetupAdapaterViewType.SCHEDULED) {
            if (groupPosition == oneTimeCmdSection) {
                // An empty one-time list still gets one placeholder row.
                return Math.max(1, oneTimeCmds.size)
            } else if (groupPosition == recurringCmdSection) {
                // The extra child is the weekday header row, which comes before the grid rows.
                return 1 + recurringCmdArray.size
            }

            return 0
        }

        return 0
    }

    /**
     * View types are layout resource ids, which lets onCreateViewHolder inflate the returned value
     * directly. Every SETUP row uses the same checkmark layout.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return when (activeViewType) {
            TimedCmdSetupAdapaterViewType.SETUP -> {
                R.layout.list_item_right_image
            }

            TimedCmdSetupAdapaterViewType.SCHEDULED -> {
                if (groupPosition == oneTimeCmdSection) {
                    if (oneTimeCmds.size == 0) {
                        return R.layout.list_item_two_labels
                    }
                    else {
                        return R.layout.list_item_one_time_command
                    }
                }
                else if (groupPosition == recurringCmdSection) {
                    if (recurringCmds.size == 0) {
                        return R.layout.list_item_two_labels
                    }
                    else {
                        return if (childPosition == 0) {
                            R.layout.list_item_recurring_command_header
                        } else {
                            R.layout.list_item_recurring_command
                        }
                    }
                }

                -1
            }
        }
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button_18
    }

    /**
     * Rows are bound from the adapter's own fields, so no group or child objects are exposed.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * viewType is the layout id chosen in the view-type methods. It is inflated as is, and each
     * known layout gets its matching holder, with the checkmark holder used for any other id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = thisActivity.layoutInflater.inflate(viewType, parent, false)
        var vh : RecyclerView.ViewHolder?

        when (viewType) {
            R.layout.list_item_group_view_button_18 -> {
                vh = AgSenseViewHolders.GroupButton18ViewHolder(v)
            }

            R.layout.list_item_right_image -> {
                vh = AgSenseViewHolders.DetailTextViewImageHolder(v)
            }

            R.layout.list_item_two_labels -> {
                vh = AgSenseViewHolders.DetailTextViewHolder(v)
            }

            R.layout.list_item_one_time_command -> {
                vh = AgSenseViewHolders.OneTimeCommandViewHolder(v)
            }

            R.layout.list_item_recurring_command_header -> {
                vh = AgSenseViewHolders.RecurringCommandHeaderViewHolder(v)
            }

            R.layout.list_item_recurring_command -> {
                vh = AgSenseViewHolders.RecurringCommandViewHolder(v)
            }

            else -> {
                vh = AgSenseViewHolders.DetailTextViewImageHolder(v)
            }
        }

        return vh
    }

    /**
     * Every group header uses the same button layout. The help and text buttons are hidden on
     * every bind because holders are recycled, and only the frequency header turns the help button
     * back on.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val myHolder: AgSenseViewHolders.GroupButton18ViewHolder = holder as AgSenseViewHolders.GroupButton18ViewHolder
        myHolder.topLayout.setBackgroundColor(thisActivity.resources.getColor(R.color.valley_gray_color, null))
        myHolder.imageButton.setVisibility(View.GONE)
        myHolder.textButton.setVisibility(View.GONE)

        if (activeViewType == TimedCmdSetupAdapaterViewType.SETUP) {
            if (groupPosition == relaySection) {
                myHolder.textLabel.text = thisActivity.resources.getString(R.string.relay_title)
            } else if (groupPosition == commandFrequencySection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.command_frequency_title)

                myHolder.imageButton.setVisibility(View.VISIBLE)
                myHolder.imageButton.setImageResource(R.drawable.help)
                myHolder.imageButton.setOnClickListener({ onGroupButtonSelection(groupPosition) })
            } else if (groupPosition == dayFrequencySection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.day_frequency_title)
            } else if (groupPosition == timeSection) {
                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                    myHolder.textLabel.text = thisActivity.getString(R.string.time)
                } else {
                    myHolder.textLabel.text = thisActivity.getString(R.string.date_time_title)
                }
            } else if (groupPosition == commandTypeSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.command_type_title)
            } else if (groupPosition == wfpSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.wait_for_pressure_title)
            } else if (groupPosition == directionSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.direction)
            }
            else if (groupPosition == directionPumpSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.direction)
            }
            else if (groupPosition == pumpSection) {
                // For CommanderVP, IconLink and FieldCommander units, the pump section is titled
                // as water; any other unit gets the pump state title.
                if ((thisUnit != null) &&
                    (thisUnit!!.isCommanderVP() || thisUnit!!.isIconLink() || thisUnit!!.isFieldCommander()))  {
                    myHolder.textLabel.text = thisActivity.getString(R.string.water_title)
                } else {
                    myHolder.textLabel.text = thisActivity.getString(R.string.pump_state)
                }
            }
            else {
                myHolder.textLabel.text = ""
            }
        } else if (activeViewType == TimedCmdSetupAdapaterViewType.SCHEDULED) {
            if (groupPosition == oneTimeCmdSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.one_time_title)
            } else if (groupPosition == recurringCmdSection) {
                myHolder.textLabel.text = thisActivity.getString(R.string.recurring_title)
            }
        }
    }

    /**
     * Anything that is not SETUP is bound as SCHEDULED.
     */
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        if (activeViewType == TimedCmdSetupAdapaterViewType.SETUP) {
            bindSetupViewHolder(holder, groupPosition, childPosition)
        } else {
            bindScheduledViewHolder(holder, groupPosition, childPosition)
        }
    }

    /**
     * Sets each row's label, its click action and its enabled state, and shows the check image
     * only on the row matching the current selection. Most rows are enabled only with
     * selectedPermission. Direction, water and wait rows also require a start command, and
     * command-type rows check permission per type.
     */
    fun bindSetupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val myHolder: AgSenseViewHolders.DetailTextViewImageHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
        var showCheck = false

        // Recycled holders may carry another section's state, so background, label visibility and
        // the check image are reset before each section fills them in.
        myHolder.itemView.setBackgroundColor(Color.WHITE)
        myHolder.textLabel.setVisibility(View.VISIBLE)
        myHolder.detailTextLabel.setVisibility((View.GONE))

        myHolder.imageView.setImageDrawable(this@TimedCmdSetupAdapter.thisActivity.resources.getDrawable(R.drawable.check))

        if (groupPosition == relaySection) {
            val groupRelay = relayArray[childPosition]
            myHolder.textLabel.setText(groupRelay.alias)

            if (selectedRelayNum == groupRelay.relayNum) {
                showCheck = true
            }

            myHolder.setEnabled(selectedPermission)

            // The relay is looked up again at click time by the bound position, so the click uses
            // relayArray as it stands when the row is tapped.
            myHolder.itemView.setOnClickListener {
                val groupRelay1 = relayArray[childPosition]
                selectedRelayNum = groupRelay1.relayNum
                // Choosing a momentary relay forces a start command and refreshes the permission,
                // because the stop row is disabled for momentary relays below.
                if (groupRelay1.momentaryFlag) {
                    selectedCommandType = RenraRenApplication.pendingCommandType.PC_START_NOW
                    selectedPermission = hasPermissionForSelectedCommand(selectedCommandType) == true
                }
                updateList()
            }
        } else if (groupPosition == commandFrequencySection) {
            if (childPosition == 0) {
                myHolder.textLabel.text = thisActivity.getString(R.string.one_time_title)

                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    showCheck = true
                }
            }
            else if (childPosition == 1) {
                myHolder.textLabel.text = thisActivity.getString(R.string.recurring_title)

                if (selectedFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
                    showCheck = true
                }
            }

            myHolder.itemView.setOnClickListener({ frequencyChildAction(childPosition) })
            myHolder!!.setEnabled(selectedPermission)
        } else if (groupPosition == dayFrequencySection) {
            when {
                childPosition == 0 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.sunday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_SUNDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 1 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.monday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 2 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.tuesday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_TUESDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 3 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.wednesday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 4 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.thursday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_THURSDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 5 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.friday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }

                childPosition == 6 -> {
                    myHolder.textLabel.text = thisActivity.getString(R.string.saturday_title)

                    if ((selectedDays and RenraRenApplication.weekdays.WEEKDAY_SATURDAY.toInt()) > 0) {
                        showCheck = true
                    }
                }
            }

            myHolder.itemView.setOnClickListener({ daysChildAction(childPosition) })
            myHolder.setEnabled(selectedPermission)
        } else if (groupPosition == timeSection) {
            myHolder.textLabel.text = getStrForDate(selectedTime, selectedFrequency, true)

            myHolder.itemView.setOnClickListener {
                timeChildAction()
            }

            // Disabled for the FREQUENCY_NOW frequency as well as when permission is missing.
            myHolder.setEnabled(selectedPermission && (selectedFrequency != RenraRenApplication.commandFrequency.FREQUENCY_NOW))
        } else if (groupPosition == commandTypeSection) {
            var isOnForLabel = false // Convenience variable
            var isEnabled = false
            // CropLink and ValleyPumpController units label the two command types on and off;
            // other units use start and stop.
            thisUnit?.let {
                if (it.isCropLink() || it.isValleyPumpController()) {
                    isOnForLabel = true
                }
            }

            if (childPosition == 0) {
                if (isOnForLabel) {
                    myHolder.textLabel.setText(thisActivity.getString(R.string.on))
                } else {
                    myHolder.textLabel.setText(thisActivity.getString(R.string.start))
                }

                if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    showCheck = true
                }

                // Each command-type row is enabled by its own type's permission rather than
                // selectedPermission, so the user can still switch to a type that is allowed. A
                // null result leaves the row disabled.
                val hasPermissionForStart = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_START_NOW)
                hasPermissionForStart?.let {
                    isEnabled = it
                }
            } else if (childPosition == 1) {
                if (isOnForLabel) {
                    //labels correspond to Relay's on/off states...
                    myHolder.textLabel.setText(thisActivity.getString(R.string.off))
                } else {
                    myHolder.textLabel.setText(thisActivity.getString(R.string.stop))
                }

                if (selectedCommandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                    showCheck = true
                }

                // On a CropLink, "OFF" cannot be selected for a momentary relay.
                var hasPermissionForStop = hasPermissionForSelectedCommand(RenraRenApplication.pendingCommandType.PC_STOP_NOW)
                if (thisUnit?.isCropLink() == true) {
                    val relay: Relay? = thisUnit?.getRelayByNumber(selectedRelayNum)
                    relay?.let {
                        if (it.momentaryFlag) {
                            hasPermissionForStop = false
                        }
                    }
                }

                hasPermissionForStop?.let {
                    isEnabled = it
                }
            }

            myHolder.itemView.setOnClickListener{
                commandTypeChildAction(childPosition)
            }
            // isEnabled stays false unless a permission check returned true.
            myHolder.setEnabled(isEnabled)
        } else if (groupPosition == wfpSection) {
            if (childPosition == 0) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.dont_wait_title))

                if (!selectedWFP) {
                    showCheck = true
                }
            } else if (childPosition == 1) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.wait_title))

                if (selectedWFP) {
                    showCheck = true
                }
            }

            myHolder.itemView.setOnClickListener{
                waitForPressureChildAction(childPosition)
            }

            // Wait-for-pressure is relevant only to start commands, so a selected stop disables
            // these rows even when permission is granted.
            myHolder.setEnabled((selectedPermission && (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)))
        } else if (groupPosition == directionSection) {
            if (childPosition == 0) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.no_change_title))

                // The no-change row is checked for any value without a direction: DRY_ONLY,
                // WET_ONLY or NONE.
                if ((selectedDirection == RenraRenApplication.startSideType.DRY_ONLY) ||
                    (selectedDirection == RenraRenApplication.startSideType.WET_ONLY) ||
                    (selectedDirection == RenraRenApplication.startSideType.NONE)) {
                    showCheck = true
                }
            } else if (childPosition == 1) {
                myHolder.textLabel.setText(RenraRenApplication.startSideType.FORWARD_ONLY.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY) ||
                    (selectedDirection == RenraRenApplication.startSideType.FORWARD_WET) ||
                    (selectedDirection == RenraRenApplication.startSideType.FORWARD_ONLY)) {
                    showCheck = true
                }
            } else if (childPosition == 2) {
                myHolder.textLabel.setText(RenraRenApplication.startSideType.REVERSE_ONLY.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                if ((selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY) ||
                    (selectedDirection == RenraRenApplication.startSideType.REVERSE_WET) ||
                    (selectedDirection == RenraRenApplication.startSideType.REVERSE_ONLY)) {
                    showCheck = true
                }
            }
            myHolder.itemView.setOnClickListener{
                directionChildAction(childPosition)
            }
            myHolder.setEnabled((selectedPermission && (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)))
        } else if (groupPosition == directionPumpSection) {
            when {
                childPosition == 0 -> {
                    myHolder.textLabel.setText(RenraRenApplication.startSideType.FORWARD_DRY.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                    if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY)) {
                        showCheck = true
                    }
                }

                childPosition == 1 -> {
                    myHolder.textLabel.setText(RenraRenApplication.startSideType.REVERSE_DRY.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                    if ((selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY)) {
                        showCheck = true
                    }
                }

                childPosition == 2 -> {
                    myHolder.textLabel.setText(RenraRenApplication.startSideType.FORWARD_WET.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                    if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_WET)) {
                        showCheck = true
                    }
                }

                childPosition == 3 -> {
                    myHolder.textLabel.setText(RenraRenApplication.startSideType.REVERSE_WET.toString(this@TimedCmdSetupAdapter.thisActivity, thisUnit?.unitType))

                    if ((selectedDirection == RenraRenApplication.startSideType.REVERSE_WET)) {
                        showCheck = true
                    }
                }
            }
            myHolder.itemView.setOnClickListener{
                directionPumpChildAction(childPosition)
            }
            myHolder.setEnabled((selectedPermission && (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)))
        }
            else if (groupPosition == pumpSection) {
            if (childPosition == 0) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.no_change_title))

                // No change here means no water part: the forward-only, reverse-only and NONE
                // values.
                if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_ONLY) ||
                    (selectedDirection == RenraRenApplication.startSideType.REVERSE_ONLY) ||
                    (selectedDirection == RenraRenApplication.startSideType.NONE)) {
                    showCheck = true
                }
            } else if (childPosition == 1) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.on))

                if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_WET) ||
                    (selectedDirection == RenraRenApplication.startSideType.REVERSE_WET) ||
                    (selectedDirection == RenraRenApplication.startSideType.WET_ONLY)) {
                    showCheck = true
                }
            } else if (childPosition == 2) {
                myHolder.textLabel.setText(thisActivity.getString(R.string.off))

                if ((selectedDirection == RenraRenApplication.startSideType.FORWARD_DRY) ||
                    (selectedDirection == RenraRenApplication.startSideType.REVERSE_DRY) ||
                    (selectedDirection == RenraRenApplication.startSideType.DRY_ONLY)) {
                    showCheck = true
                }
            }

            myHolder.itemView.setOnClickListener{
                pumpChildAction(childPosition)
            }
            myHolder.setEnabled((selectedPermission && (selectedCommandType == RenraRenApplication.pendingCommandType.PC_START_NOW)))
        }

        // Exactly one row per single-choice section shows the check. In the days section, every
        // row whose bit is set shows it.
        if (showCheck) {
            myHolder.imageView.setVisibility(View.VISIBLE)
        } else {
            myHolder.imageView.setVisibility(View.GONE)
        }
    }

    /**
     * Binds the SCHEDULED rows. One-time rows show command, direction and date with a delete
     * button. The recurring section shows a header with today's column highlighted, followed by
     * grid rows that resolve identifiers back to commands through the unit.
     */
    fun bindScheduledViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        if (groupPosition == oneTimeCmdSection) {
            if (oneTimeCmds.size == 0) {
                val myHolder: AgSenseViewHolders.DetailTextViewHolder = holder as AgSenseViewHolders.DetailTextViewHolder

                myHolder.textLabel.text = thisActivity.getString(R.string.no_commands_title)
                myHolder.detailTextLabel.text = ""
                myHolder.detailTextLabel.visibility = View.GONE
            }
            else {
                val myHolder: AgSenseViewHolders.OneTimeCommandViewHolder = holder as AgSenseViewHolders.OneTimeCommandViewHolder

                // The child position indexes oneTimeCmds directly, so this relies on setupCommands
                // having run since the unit's commands last changed.
                val aCommand = oneTimeCmds.get(childPosition)

                var directionStr: String? = aCommand.startSide.toString(thisActivity, thisUnit?.unitType)
                // The direction label is hidden for stop commands, for NONE, and when the unit
                // type yields an empty direction string.
                if ((aCommand.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) || (aCommand.startSide == RenraRenApplication.startSideType.NONE) || directionStr.equals("")) {
                    myHolder.directionLabel.visibility = View.GONE
                }
                else {
                    myHolder.directionLabel.visibility = View.VISIBLE
                    myHolder.directionLabel.text = directionStr
                }

                // Start commands on pivot controllers show start. Other units show the relay alias
                // followed by the upper-cased on string when the relay is found, and plain start
                // otherwise.
                if (aCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                    // Default the string to Pivot semantic Start.
                    var commandString = thisActivity.getString(R.string.start)

                    thisUnit?.also {
                        if (it.isPivotController()) {
                    // If wait for pressure applies, append to the command string
                            if (it.isFieldCommander() && it.version >= 38 && (aCommand.waitForPressure)) {
                                // The wait-for-pressure abbreviation is added only for a
                                // FieldCommander at version 38 or higher, and only when the
                                // command has wait-for-pressure set.
                                commandString += " " + thisActivity.getString(R.string.wait_for_pressure_abbreviation)
                            }
                        }

                    // CropLink & VP gotta deal with LABELS.

                        else {
                            val relay: Relay? = it.getRelayByNumber(aCommand.relayNum)
                            relay?.let {
                                commandString = relay.alias + " " + thisActivity.getString(R.string.on).toUpperCase(Locale.getDefault())
                            }
                        }
                    }
                    myHolder.commandLabel.text = commandString
                } else {
                    // VP & CL must look up Relay Alias.
                    thisUnit?.let {
                        if (it.isPivotController()) {
                            myHolder.commandLabel.text = thisActivity.getString(R.string.stop)
                        }

                        else {
                            // The stop label is set first, so it remains when no relay matches the
                            // command's relay number.
                            myHolder.commandLabel.text = thisActivity.getString(R.string.stop)
                            val relay: Relay? = it.getRelayByNumber(aCommand.relayNum)
                            relay?.let {
                                val commandString = relay.alias + " " + thisActivity.getString(R.string.off).toUpperCase(Locale.getDefault())
                                myHolder.commandLabel.text = commandString
                            }
                        }
                    }
                }

                myHolder.dateLabel.text = getStrForDate(aCommand.time, aCommand.frequency, false)

                // The command captured at bind time is passed to the host, which does the actual
                // deletion and rebuild.
                myHolder.deleteButton.setOnClickListener({
                    onDeleteCommandSelection?.let {
                        onDeleteCommandSelection?.invoke(aCommand)
                    }
                })
            }
        }
        else if (groupPosition == recurringCmdSection) {
            if (recurringCmds.size == 0) {
                val myHolder: AgSenseViewHolders.DetailTextViewHolder = holder as AgSenseViewHolders.DetailTextViewHolder

                myHolder.textLabel.text = thisActivity.getString(R.string.no_commands_title)
                myHolder.detailTextLabel.text = ""
                myHolder.detailTextLabel.visibility = View.GONE
            }
            else {
                if (childPosition == 0) {
                    val myHolder: AgSenseViewHolders.RecurringCommandHeaderViewHolder = holder as AgSenseViewHolders.RecurringCommandHeaderViewHolder

                    // Today's weekday is read in the unit's time zone. When the unit has no time
                    // zone, cal stays null, day stays null and the Sunday column is highlighted.
                    var timezone: TimeZone? = null
                    var cal: Calendar? = null
                    thisUnit?.timezone?.let {
                        it.let {
                            timezone = it
                        }
                        cal = Calendar.getInstance(timezone)
                    }
                    val date = Date()
                    cal?.time = date

                    val day: Int? = cal?.get(Calendar.DAY_OF_WEEK)

                    var dayLabel: TextView = myHolder.sundayLabel

                    var dayLayout: RoundedFrameLayout = myHolder.sundayLayout

                    // Each test replaces the default Sunday label when today matches, so the last
                    // matching day wins; only one can match.
                    if ((day != null) && (day == Calendar.MONDAY)) {
                        dayLabel = myHolder.mondayLabel

                        dayLayout = myHolder.mondayLayout

                    }

                    if ((day != null) && (day == Calendar.TUESDAY)) {
                        dayLabel = myHolder.tuesdayLabel

                        dayLayout = myHolder.tuesdayLayout

                    }

                    if ((day != null) && (day == Calendar.WEDNESDAY)) {
                        dayLabel = myHolder.wednesdayLabel

                        dayLayout = myHolder.wednesdayLayout

                    }

                    if ((day != null) && (day == Calendar.THURSDAY)) {
                        dayLabel = myHolder.thursdayLabel

                        dayLayout = myHolder.thursdayLayout

                    }

                    if ((day != null) && (day == Calendar.FRIDAY)) {
                        dayLabel = myHolder.fridayLabel

                        dayLayout = myHolder.fridayLayout

                    }

                    if ((day != null) && (day == Calendar.SATURDAY)) {
                        dayLabel = myHolder.saturdayLabel

                        dayLayout = myHolder.saturdayLayout

                    }

                    // Only the label is recolored; dayLayout is chosen alongside it but not
                    // changed here.
                    dayLabel.setTextColor(Color.WHITE)
                    dayLabel.setBackgroundColor(thisActivity.resources.getColor(R.color.secondary_color, null))
                }
                else {
                    val myHolder: AgSenseViewHolders.RecurringCommandViewHolder = holder as AgSenseViewHolders.RecurringCommandViewHolder

                    // Grid rows start at child 1 because child 0 is the header.
                    val dayRowArray = recurringCmdArray.get(childPosition - 1)

                    // Each cell's identifier is resolved through the unit, and empty cells hold 0.
                    // setViewFromTimedCommand receives whatever the lookup returns, including
                    // null.
                    val sunday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(0))
                    val monday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(1))
                    val tuesday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(2))
                    val wednesday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(3))
                    val thursday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(4))
                    val friday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(5))
                    val saturday: TimedCommand? = thisUnit?.getTimedCommandById(dayRowArray.get(6))


                    myHolder.sundayView.setViewFromTimedCommand(sunday, thisUnit)
                    myHolder.mondayView.setViewFromTimedCommand(monday, thisUnit)
                    myHolder.tuesdayView.setViewFromTimedCommand(tuesday, thisUnit)
                    myHolder.wednesdayView.setViewFromTimedCommand(wednesday, thisUnit)
                    myHolder.thursdayView.setViewFromTimedCommand(thursday, thisUnit)
                    myHolder.fridayView.setViewFromTimedCommand(friday, thisUnit)
                    myHolder.saturdayView.setViewFromTimedCommand(saturday, thisUnit)

                    // Tracker units get no cell click listeners. For every other unit, each cell
                    // reports its command, possibly null, with its column's weekday, so tapping an
                    // empty cell can start a new command for that day.
                    if (thisUnit?.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
                        myHolder.sundayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(sunday, RenraRenApplication.weekdays.WEEKDAY_SUNDAY)
                        }
                        myHolder.mondayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(monday, RenraRenApplication.weekdays.WEEKDAY_MONDAY)
                        }

                        myHolder.tuesdayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(tuesday, RenraRenApplication.weekdays.WEEKDAY_TUESDAY)
                        }

                        myHolder.wednesdayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(wednesday, RenraRenApplication.weekdays.WEEKDAY_WEDNESDAY)
                        }

                        myHolder.thursdayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(thursday, RenraRenApplication.weekdays.WEEKDAY_THURSDAY)
                        }

                        myHolder.fridayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(friday, RenraRenApplication.weekdays.WEEKDAY_FRIDAY)
                        }

                        myHolder.saturdayView.setOnClickListener {
                            onRecurringCommandSelection?.invoke(saturday, RenraRenApplication.weekdays.WEEKDAY_SATURDAY)
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down from the given duration, ticking once per second, and writes the remaining time
     * into the supplied view. When the time runs out it refreshes the adapter. The unit and
     * command are stored but not read by the timer.
     */
    private inner class countDownTimer : CountDownTimer {
        var countDownView : TextView? = null
        var thisUnit : net.renraren.wagnetmobile.dataobjects.Unit? = null
        var command : TimedCommand? = null
        var ga: TimedCmdSetupAdapter? = null

        constructor(countdownMillis: Long, cdv: TextView?, cmd: TimedCommand?, unit: net.renraren.wagnetmobile.dataobjects.Unit?, sa: TimedCmdSetupAdapter) : super(countdownMillis, 1000) {
            countDownView = cdv
            thisUnit = unit
            command = cmd
            ga = sa
        }

        /**
         * Splits whole seconds into days, hours, minutes and seconds. Example: 90061000 ms is
         * 90061 s, giving 1 day with 3661 s left, then 1 hour with 61 s, then 1 minute and 1
         * second, shown as "1d:1h:1m:1s".
         */
        override fun onTick(millisUntilFinished: Long) {
            var timeLeft : Long = millisUntilFinished / 1000

            var daysLeft : Long = (timeLeft / (24 * 60 * 60))
            timeLeft -= (daysLeft * (24 * 60 * 60))

            var hoursLeft : Long = (timeLeft / (60 * 60))
            timeLeft -= (hoursLeft * (60 * 60))

            var minutesLeft : Long = (timeLeft / 60)
            timeLeft -= (minutesLeft * 60)

            var secondsLeft : Long= (timeLeft)

            countDownView?.text = ("" + daysLeft + "d:" + hoursLeft + "h:" + minutesLeft + "m:" + secondsLeft + "s")
        }

        /**
         * Redrawing the list at zero lets the rows re-bind once the command's time has been
         * reached.
         */
        override fun onFinish() {
            ga?.let {
                it.notifyDataSetChanged()
            }
        }
    }


    /**
     * Creates and starts a timer for one view. The timer is not stored by the adapter, and it
     * keeps writing to countDownView until it finishes.
     */
    fun startCountDown(countDownView : TextView, timedCommand : TimedCommand, countdownMilliseconds: Long) {
        countDownTimer(countdownMilliseconds, countDownView, timedCommand, thisUnit, this).start()
    }
}
