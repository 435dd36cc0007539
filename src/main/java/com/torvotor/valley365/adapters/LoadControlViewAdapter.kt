/*
 * Drives a sectioned list for one unit's load control screen. It has three sections: set-up,
 * scheduled overrides and settings. Which one it shows depends on how selectedSection compares
 * with the activity's section numbers. setGroups or setUnit must run first. They store the headers
 * and children, keep thisUnit as the unit shown, and make tempUnit an editable copy that the
 * switches change and the send tasks receive. In the set-up section, row taps choose the override
 * type or open the date and then time pickers, which write tempOverrideStart and tempOverrideEnd.
 * showOverrideAlert then asks for confirmation and starts a thread that sends the override, while
 * scheduled rows list tempUnit's overrides with a delete action.
 */
package com.torvotor.valley365.adapters

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.LoadControlViewActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendClearLoadControlOverrideTask
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendLoadControlOverrideTask
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.loadControlOverrideType
import net.renraren.wagnetmobile.views.AgSenseViewHolders.LoadControlChildViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.LoadControlGroupViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultsHolder

/**
 * Takes the activity for strings, the inflater, the dialogs, the loading bar and shared state such
 * as selectedLoadControl and the section numbers. selectedSection decides which section's rows are
 * built.
 */
class LoadControlViewAdapter(
    var thisActivity: LoadControlViewActivity,
    var selectedSection: Int?
) : SectionedRecyclerViewAdapter() {
    /**
     * Group of the last tapped set-up row, or -1 until setGroups sets it to 0. getGroupCount can
     * hide the last header only while this is 0.
     */
    var clickedGroupPosition = -1
    /**
     * Custom override window being edited. setUnit sets it to now through now plus 12 hours, the
     * pickers rewrite it, set-up group 1 displays it and showCustomOverrideAlert sends it.
     */
    var tempOverrideStart: Date? = null
    var tempOverrideEnd: Date? = null
    /**
     * Which end the pickers edit: 0 means the start and any other value the end. It is set from
     * the tapped child in set-up group 1.
     */
    var tempTimeSelection: Int = 0
    /**
     * thisUnit is the unit as given and supplies the time zone, the command ability and the
     * scheduled-section empty check. tempUnit is its copy: the switches mutate it, its override
     * list is shown and trimmed, and the send tasks receive it.
     */
    var thisUnit: Unit? = null
    var tempUnit: Unit? = null
    /**
     * Header texts in group order. listDataChild maps each header text to its row texts, and a
     * header without an entry makes the !! lookups throw.
     */
    var listDataHeader = ArrayList<String>()
    var listDataChild = HashMap<String, ArrayList<String>>()
    /**
     * True only for a FieldCommander with w2cp set and version 38 or higher. It replaces the
     * restart switch with a text label whose tap goes to childSelectionListener. setUnit assigns
     * it only for FieldCommander units, so other units keep the previous value.
     */
    var wfpIsEnabled=false
    /**
     * Restart mode text passed in by sendSelectedLCRtype. While it is non-null, it decides the
     * restart flags written to tempUnit on each bind of settings row 0.
     */
    var filterType: String? = null
    /**
     * Renaming the generated setter on the JVM keeps it from clashing with the explicit
     * setChildSelectionListener below. Reading either listener before it is set throws
     * UninitializedPropertyAccessException.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: ChildSelectionListener
    fun setChildSelectionListener(listener: ChildSelectionListener) { childSelectionListener = listener }
    @set:JvmName("assignOnHelpListener")
    lateinit var onHelpListener: OnHelpListener
    fun setOnHelpListener(listener: OnHelpListener) { onHelpListener = listener }

    /**
     * Receives the restart-state label text when settings row 0 is tapped while wfpIsEnabled is
     * true.
     */
    interface ChildSelectionListener {
        fun onChildClick(text: String)
    }

    /**
     * Receives the group position of a settings header whose help icon was tapped.
     */
    interface OnHelpListener {
        fun onHelpClick(groupposition: Int)
    }



    /**
     * Replaces the list data and resets clickedGroupPosition to 0. The unit is applied only when
     * non-null, so a null keeps the current thisUnit, tempUnit and window. Nothing here calls
     * notifyDataSetChanged.
     */
    fun setGroups(
        listDataHeader: ArrayList<String>,
        listDataChild: HashMap<String, ArrayList<String>>,
        unit: Unit?) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
        clickedGroupPosition = 0
        unit?.let { this.setUnit(it) }
    }

    /**
     * The unit must be non-null, or the !! throws. Each call makes a fresh tempUnit copy from the
     * new unit, so edits made to the previous copy are dropped and the custom window restarts at
     * now.
     */
    fun setUnit(unit: Unit?) {
        thisUnit = unit
        tempUnit = unit!!.copy()
        if(thisUnit!!.isFieldCommander){
            wfpIsEnabled= (thisUnit as FieldCommander).w2cp && ((thisUnit as FieldCommander).version)>=38
        }
        // Default custom override window: from now until 12 hours later
        tempOverrideStart = Date()
        // Example: a call at 09:30 gives a window from 09:30 to 21:30. Calendar.add carries past
        // midnight, so a call at 15:00 ends at 03:00 the next day.
        val calendar = Calendar.getInstance()
        calendar.time = tempOverrideStart
        calendar.add(Calendar.HOUR, 12)
        tempOverrideEnd = calendar.time
    }



    /**
     * Scheduled and settings sections show every header. Elsewhere, while clickedGroupPosition is
     * 0, the last header appears only when selectedLoadControl is 1. Example: three headers give 2
     * groups for 0 or any other value, and 3 groups for 1. Any other clickedGroupPosition,
     * including the initial -1, shows all headers.
     */
    override fun getGroupCount(): Int {
        return if ((selectedSection == thisActivity.scheduledSection ||
                    selectedSection == thisActivity.settingsSection)
        ) {
            listDataHeader.size
        } else if (clickedGroupPosition == 0) {
            if (thisActivity.selectedLoadControl.toInt() == 0) {
                listDataHeader.size - 1
            } else if (thisActivity.selectedLoadControl.toInt() == 1) {
                listDataHeader.size
            } else {
                listDataHeader.size - 1
            }
        }
        else {
            listDataHeader.size
        }
    }

    /**
     * Sections other than scheduled count the child list for the header and throw if it is
     * missing. The scheduled section counts tempUnit's overrides, returning 0 for null or empty,
     * so an override removed by deleteOverride disappears at once.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if ((selectedSection != thisActivity.scheduledSection)) {
            return listDataChild[listDataHeader[groupPosition]]!!.size
        } else {
            return if (tempUnit?.overrideArray != null
                && tempUnit?.overrideArray?.size!! > 0
            ) {
                tempUnit?.overrideArray!!.size
            } else {
                0
            }
        }
    }

    /**
     * Rows are bound straight from listDataHeader, listDataChild and tempUnit, so no item objects
     * are returned here.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    /**
     * Ids are plain positions, and child ids restart at 0 in each group.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }


    /**
     * Asks for confirmation, and Cancel does nothing. On OK the clear request starts on a new
     * thread with tempUnit. The override is then removed from tempUnit's list right away, without
     * waiting for the thread, and the list refreshes.
     */
    fun deleteOverride(thisOverride: LoadControlOverride) {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok)
        ) { _: DialogInterface?, _: Int ->
            val sendingOverrideMessage = thisActivity.resources.getString(R.string.sending_overrides)
            // Shows the sending message in the activity's loading bar before the thread starts.
            thisActivity.loadingBarView.setViewModel(sendingOverrideMessage, false, true, false, -1, R.color.valley_gray_color)
            thisActivity.loadingBarView.show()
            val thisThread = Thread(
                SendClearLoadControlOverrideTask(
                    tempUnit, thisOverride
                )
            )
            thisThread.start()

            // Both tempUnit and its list are checked first, and remove does nothing if the list no
            // longer holds this override.
            if (tempUnit != null && tempUnit?.overrideArray != null) {
                tempUnit?.overrideArray!!.remove(thisOverride)
            }
            notifyDataSetChanged()
        }
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel)
        ) { _: DialogInterface?, _: Int -> }
        val alert = builder.create()
        alert.setTitle(thisActivity.getString(R.string.delete_scheduled_override_title))
        alert.setMessage(thisActivity.getString(R.string.delete_scheduled_override_message))
        alert.show()
    }

    /**
     * First step of editing the window. It shows the stored start or end date in the unit's time
     * zone and, on OK, stores the picked date and opens the time picker. Cancel leaves the window
     * unchanged.
     */
    private fun showDatePickerAlert() {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val factory = thisActivity.layoutInflater
        if (tempTimeSelection == 0) {
            builder.setTitle(R.string.override_start_title)
        } else {
            builder.setTitle(R.string.override_end_title)
        }
        val dateView = factory.inflate(R.layout.dialog_date_picker, null)
        val dp = dateView.findViewById<View>(R.id.datePicker1) as DatePicker
        val calendar = Calendar.getInstance()
        calendar.timeZone = tempUnit?.timezone
        if (tempTimeSelection == 0) {
            calendar.time = tempOverrideStart
        } else {
            calendar.time = tempOverrideEnd
        }
        dp.updateDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok)
        ) { _: DialogInterface?, _: Int ->
            val tempDate = Calendar.getInstance()
            tempDate.timeZone = tempUnit?.timezone
            tempDate[Calendar.YEAR] = dp.year
            tempDate[Calendar.MONTH] = dp.month
            tempDate[Calendar.DATE] = dp.dayOfMonth
            val date = tempDate.time
            // The value is stored before the time step runs. Cancelling the time picker therefore
            // keeps this date with the current clock time and skips the clamping done there.
            if (tempTimeSelection == 1) {
                tempOverrideEnd = date
            } else {
                tempOverrideStart = date
            }
            showTimePickerAlert()
        }
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel)
        ) { _: DialogInterface?, _: Int -> }
        builder.setView(dateView)
        builder.create().show()
    }

    /**
     * Second step. It shows the hour and minute of the value from the date step and, on OK, writes
     * the picked ones onto that value and then clamps the window.
     */
    private fun showTimePickerAlert() {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val factory = thisActivity.layoutInflater

        if (tempTimeSelection == 0) {
            builder.setTitle(R.string.override_start_title)
        } else {
            builder.setTitle(R.string.override_end_title)
        }
        val dateView = factory.inflate(R.layout.dialog_time_picker, null)
        val tp = dateView.findViewById<View>(R.id.timePicker1) as TimePicker
        val calendar = Calendar.getInstance()
        calendar.timeZone = tempUnit?.timezone
        if (tempTimeSelection == 0) {
            calendar.time = tempOverrideStart
        } else {
            calendar.time = tempOverrideEnd
        }
        tp.currentHour = calendar[Calendar.HOUR_OF_DAY]
        tp.currentMinute = calendar[Calendar.MINUTE]
        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok)
        ) { _: DialogInterface?, _: Int ->
            val tempDate = Calendar.getInstance()
            tempDate.timeZone = tempUnit?.timezone
            if (tempTimeSelection == 1) {
                tempDate.time = tempOverrideEnd
            } else {
                tempDate.time = tempOverrideStart
            }
            // Seconds and milliseconds are not reset. They come from the date step or from
            // setUnit's now.
            tempDate[Calendar.HOUR_OF_DAY] = tp.currentHour
            tempDate[Calendar.MINUTE] = tp.currentMinute
            var date = tempDate.time
            if (tempTimeSelection == 1) {
                tempOverrideEnd = date
            } else {
                tempOverrideStart = date
            }
            // A start in the past becomes now, and only then is the end pushed to at least start
            // plus 12 hours, so the minimum counts from the clamped start. Example: start tomorrow
            // 08:00 with end tomorrow 14:00 gives an end of 20:00.
            val nowTime = Calendar.getInstance()
            if (nowTime.time.after(tempOverrideStart)) {
                tempOverrideStart = nowTime.time
            }
            tempDate.time = tempOverrideStart
            tempDate.add(Calendar.HOUR, 12)
            date = tempDate.time
            if (tempOverrideEnd!!.before(date)) {
                tempOverrideEnd = date
            }
            notifyDataSetChanged()
        }
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel)
        ) { _: DialogInterface?, _: Int -> }
        builder.setView(dateView)
        builder.create().show()
    }

    /**
     * The window runs from the current instant to 12 hours later and ignores tempOverrideStart and
     * tempOverrideEnd.
     */
    private fun showTwelveHourOverrideAlert() {
        val start = Date()
        val calendar = Calendar.getInstance()
        calendar.time = start
        calendar.add(Calendar.HOUR, 12)
        val stop = calendar.time
        showScheduleOverrideAlert(start, stop)
    }

    /**
     * Refuses windows shorter than one day: if the end is before start plus one day, a message
     * shows and nothing is sent. Example: start Mon 10:00 with end Tue 08:00 is refused, while end
     * Tue 10:00 is not before the check and goes on. The pickers enforce only 12 hours, so 12 to
     * 24 hour windows stop here, and a null end skips the check.
     */
    private fun showCustomOverrideAlert() {
        val start = tempOverrideStart
        val stop = tempOverrideEnd
        val calendar = Calendar.getInstance()
        calendar.time = start
        calendar.add(Calendar.DATE, 1)
        val checkDate = calendar.time
        if (stop != null && stop.before(checkDate)) {
            val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
            builder.setIcon(0)
            builder.setTitle(thisActivity.getString(R.string.schedule_override_title))
            builder.setMessage(R.string.override_duration_message)
            builder.setPositiveButton(thisActivity.getString(R.string.ok)
            ) { _: DialogInterface?, _: Int -> }
            builder.create().show()
        } else {
            showScheduleOverrideAlert(start, stop)
        }
    }

    /**
     * Shows the window with a long date and short time in thisUnit's zone and asks for
     * confirmation. Send builds a manual, non-removable override stamped with the application's
     * name() and starts SendLoadControlOverrideTask on a new thread with tempUnit. The new
     * override is not added to tempUnit's list here.
     */
    private fun showScheduleOverrideAlert(start: Date?, stop: Date?) {
        var messageFormatted: String
        val formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        formatter.timeZone = thisUnit?.timezone
        val title = thisActivity.getString(R.string.schedule_override_title)
        messageFormatted = thisActivity.getString(R.string.schedule_override_message) + "\n\n"
        messageFormatted += thisActivity.getString(R.string.start) + ": " + formatter.format(start) + "\n"
        messageFormatted += (thisActivity.getString(R.string.end_short_title)
                + ": " + formatter.format(stop))
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        builder.setPositiveButton(thisActivity.resources.getString(R.string.send)
        ) { _: DialogInterface?, _: Int ->
            val currentApp = thisActivity.applicationContext as RenraRenApplication
            val thisOverride = LoadControlOverride()
            thisOverride.username = currentApp.name()
            thisOverride.startDate = start
            thisOverride.stopDate = stop
            thisOverride.overrideType = loadControlOverrideType.OVERRIDE_MANUAL
            thisOverride.removable = false
            val sendingOverrideMessage = thisActivity.resources.getString(R.string.sending_overrides)
            thisActivity.loadingBarView.setViewModel(sendingOverrideMessage, false, true, false, -1, R.color.valley_gray_color)
            thisActivity.loadingBarView.show()
            val thisThread = Thread(
                SendLoadControlOverrideTask(
                    tempUnit, thisOverride
                )
            )
            thisThread.start()
            notifyDataSetChanged()
        }
        builder.setNegativeButton(thisActivity.resources.getString(R.string.dont_send)
        ) { _: DialogInterface?, _: Int -> }
        val alert = builder.create()
        alert.setTitle(title)
        alert.setMessage(messageFormatted)
        alert.show()
    }

    /**
     * The holder must be a NoResultsHolder, or the cast throws. getGroupItemViewType picks that
     * layout when thisUnit has no overrides.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder?) {
        val noResultsHolder = holder as NoResultsHolder
        val noResults = thisActivity.getString(R.string.no_schedule_overrides)
        noResultsHolder.noResultsLabel.text = noResults.toString()
    }

    /**
     * View types are layout resource ids, so the type itself is inflated. Any id not listed still
     * gets a child holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_header_load_control -> LoadControlGroupViewHolder(view)
            R.layout.list_item_child_load_control -> LoadControlChildViewHolder(view)
            R.layout.list_item_no_scheduled_results -> NoResultsHolder(view)
            else -> LoadControlChildViewHolder(view)
        }
    }

    /**
     * The scheduled section uses the no-results layout when thisUnit's overrides are null or
     * empty. The rows under the header are counted from tempUnit instead.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if ((selectedSection != thisActivity.scheduledSection)) {
            R.layout.list_item_header_load_control
        } else {
            if (thisUnit?.overrideArray != null && thisUnit?.overrideArray!!.size
                > 0) {
                R.layout.list_item_header_load_control
            } else {
                R.layout.list_item_no_scheduled_results
            }
        }
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_child_load_control
    }

    /**
     * Must agree with getGroupItemViewType: the same thisUnit check chooses between the no-results
     * holder and the header holder, or the casts throw. Only the settings section makes the help
     * icon visible, and its tap reports the group through onHelpCall.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        if ((selectedSection == thisActivity.scheduledSection)) {
            // In the scheduled section, a null or empty override array shows the no-results row.
            if (thisUnit?.overrideArray == null || thisUnit?.overrideArray!!.size  == 0) {
                showNoInfoView(holder)
            } else {
                val itemController = holder as LoadControlGroupViewHolder
                itemController.headerTitle.text = listDataHeader[groupPosition]
            }
        } else {
            val itemController = holder as LoadControlGroupViewHolder
            itemController.headerTitle.text = listDataHeader[groupPosition]
            if (selectedSection == thisActivity.settingsSection) {
                itemController.iconButton.visibility = View.VISIBLE
                itemController.iconButton.setOnClickListener { onHelpCall(groupPosition) }
            }
        }
    }

    /**
     * Binds one child row for the selected section. Capability comes from thisUnit, and
     * canSendLoadControlCommands is null when thisUnit is null, which makes the later !! checks
     * throw.
     */
    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        val itemController = holder as LoadControlChildViewHolder
        val canSendLoadControlCommands = thisUnit?.hasAvailableCommandForKey(
            thisActivity.getString(R.string.kLoadControlCmdAbility), null
        )
        // Set-up section: group 0 lists the override types with a check on the chosen one, and
        // group 1 shows the start and end of the custom window.
        if ((selectedSection == thisActivity.setUpSection)
        ) {
            val headerString = listDataChild[listDataHeader[groupPosition]]!![childPosition]
            itemController.titleLabel.text = headerString.toString()
            itemController.scheduleButton.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
            when (groupPosition) {
                0 -> {
                    itemController.loadControlRestartState.visibility = View.GONE
                    // selectedLoadControl is compared directly to the child index, so group 0's
                    // row order has to line up with those values.
                    if (thisActivity.selectedLoadControl.toInt() == childPosition) {
                        itemController.scheduleButton.visibility = View.VISIBLE
                    } else {
                        itemController.scheduleButton.visibility = View.INVISIBLE
                    }
                }
                1 -> {
                    itemController.loadControlRestartState.visibility = View.VISIBLE
                    // Child 0 shows the start and child 1 the end, each built by getStrForDate in
                    // thisUnit's zone.
                    val start = getStrForDate(tempOverrideStart)
                    val stop = getStrForDate(tempOverrideEnd)
                    if (childPosition == 0) {
                        itemController.loadControlRestartState.text = start
                    }
                    if (childPosition == 1) {
                        itemController.loadControlRestartState.text = stop
                    }
                }
            }
            // Each tap records the group for getGroupCount. In group 0 the child index becomes the
            // chosen setup. In group 1, if the unit allows load control commands, child 0 edits
            // the start and child 1 the end through the date and then time pickers. Every tap
            // refreshes the list.
            itemController.itemView.setOnClickListener {
                clickedGroupPosition = groupPosition
                when (groupPosition) {
                    0 -> {
                        val loadControlSetup =
                            RenraRenApplication.loadControlSetup.assignLoadControlSetup(
                                childPosition
                            )
                        thisActivity.selectedLoadControl = loadControlSetup
                    }
                    1 -> if (canSendLoadControlCommands!!) {
                        if(childPosition==0){
                            tempTimeSelection=0
                        }else if(childPosition==1){
                            tempTimeSelection=1
                        }

                        showDatePickerAlert()
                    }
                }
                notifyDataSetChanged()
            }
        } else if ((selectedSection == thisActivity.scheduledSection)) {
            // Scheduled section: each child is tempUnit's override at the same index. Its times
            // are formatted as month/day/year with 12-hour time in thisUnit's zone.
            val formatter = SimpleDateFormat("MM/dd/yyyy h:mm a")
            formatter.timeZone = thisUnit?.timezone
            itemController.titleLabel.setTypeface(itemController.titleLabel.typeface, Typeface.BOLD)
            val thisOverride = if (tempUnit?.overrideArray != null) tempUnit?.overrideArray!![childPosition] else null
            // The user name is appended after a dash only when it is non-null and non-empty.
            if (thisOverride?.username != null
                && thisOverride.username != ""
            ) {
                itemController.titleLabel.text = thisOverride.overrideType.toString(thisActivity) + " - " + thisOverride.username
            } else {
                itemController.titleLabel.text = thisOverride?.overrideType?.toString(thisActivity)
            }
            itemController.startStopLabel.visibility = View.VISIBLE
            // The end is appended after a dash only when present, so an override without stopDate
            // shows just its start.
            itemController.startStopLabel.text = (formatter.format(
                thisOverride?.startDate
            ) + (thisOverride?.stopDate?.let { " - " + formatter.format(it) } ?: ""))
            itemController.scheduleButton.setImageDrawable(
                thisActivity.resources.getDrawable(
                    R.drawable.delete
                )
            )
            // Delete appears only for removable overrides on a unit that allows load control
            // commands. Overrides sent from showScheduleOverrideAlert are created non-removable,
            // and a null override makes the !! throw.
            if (thisOverride?.removable!!) {
                if (canSendLoadControlCommands!!) {
                    itemController.scheduleButton?.visibility = View.VISIBLE
                    itemController.scheduleButton?.setOnClickListener { deleteOverride(thisOverride) }
                } else {
                    itemController.scheduleButton?.visibility = View.GONE
                }
            } else {
                itemController.scheduleButton.visibility = View.GONE
            }
        } else if (selectedSection == thisActivity.settingsSection) {
            // Settings section: child 0 is the restart mode, child 1 ignoreTimedCommands and child
            // 2 loadControlAutoStop. Each switch only flips the flag on tempUnit and rebinds, and
            // nothing is sent from here. Without command ability the click listener is cleared.
            itemController.titleLabel.text =
                listDataChild[listDataHeader[groupPosition]]!![childPosition].toString()

            when (childPosition) {
                0 -> {
                    // With wfpIsEnabled the row shows a text state instead of the switch, and a
                    // row tap passes that text to childSelectionListener. Otherwise the switch
                    // toggles loadControlRestartEnabled.
                    if(wfpIsEnabled){
                        itemController.scheduleButton?.visibility = View.GONE
                        itemController.aSwitch?.visibility = View.GONE
                        itemController.loadControlRestartState?.visibility = View.VISIBLE
                    }
                    else{
                        itemController.scheduleButton?.visibility = View.GONE
                        itemController.loadControlRestartState?.visibility = View.GONE
                        itemController.aSwitch?.visibility = View.VISIBLE

                        if (canSendLoadControlCommands!!) {
                            itemController.aSwitch?.setOnClickListener {
                                tempUnit?.loadControlRestartEnabled = !tempUnit?.loadControlRestartEnabled!!
                                notifyDataSetChanged()
                            }
                        } else {
                            itemController.aSwitch?.setOnClickListener(null)
                        }
                    }
                    // The switch is set from tempUnit on every bind, so a toggle shows after
                    // notifyDataSetChanged.
                    itemController.aSwitch?.isChecked=tempUnit?.loadControlRestartEnabled!!

                    itemController.itemView.setOnClickListener {
                        if(wfpIsEnabled){
                            unitSelected(itemController.loadControlRestartState.text.toString())
                        }

                    }
                    // For a FieldCommander with wfpIsEnabled and command ability, each bind
                    // rewrites the label and both restart flags on tempUnit. The source is
                    // filterType when one was chosen, otherwise the current flags. Wait for
                    // pressure means both flags true, enabled means restart only, and disabled
                    // means both false. Example: a WFP flag of true with restart false becomes
                    // disabled, and both flags are set false.
                    if(thisUnit?.isFieldCommander!!) {
                        val commander = thisUnit as FieldCommander
                        val tempCommander = tempUnit as FieldCommander
                        if(wfpIsEnabled){

                            if (canSendLoadControlCommands!!) {
                            // filterType stays set after sendSelectedLCRtype, so every later bind
                            // reapplies the chosen mode. Text matching neither the
                            // wait-for-pressure nor the enabled label counts as disabled.
                            if(filterType!=null) {
                                if (filterType == RenraRenApplication.loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(
                                        thisActivity
                                    )
                                ) {
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(thisActivity)
                                    (tempUnit as FieldCommander).loadControlWFPFlag = true
                                    (tempUnit as FieldCommander).loadControlRestartEnabled=true
                                } else if (filterType == RenraRenApplication.loadControlSettings.ENABLED.toString(
                                        thisActivity
                                    )
                                ) {
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.ENABLED.toString(thisActivity)
                                    (tempUnit as FieldCommander).loadControlRestartEnabled = true
                                    (tempUnit as FieldCommander).loadControlWFPFlag = false
                                } else {
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.DISABLED.toString(thisActivity)

                                    (tempUnit as FieldCommander).loadControlRestartEnabled = false
                                    (tempUnit as FieldCommander).loadControlWFPFlag = false
                                }

                            }else{
                                if (tempCommander.loadControlWFPFlag &&  tempCommander.loadControlRestartEnabled ) {
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(thisActivity)
                                    (tempUnit as FieldCommander).loadControlWFPFlag = true
                                    (tempUnit as FieldCommander).loadControlRestartEnabled=true

                                } else if (tempCommander.loadControlRestartEnabled) {
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.ENABLED.toString(thisActivity)

                                    (tempUnit as FieldCommander).loadControlRestartEnabled = true
                                    (tempUnit as FieldCommander).loadControlWFPFlag = false
                                }else{
                                    itemController.loadControlRestartState.text=RenraRenApplication.loadControlSettings.DISABLED.toString(thisActivity)
                                    (tempUnit as FieldCommander).loadControlRestartEnabled = false
                                    (tempUnit as FieldCommander).loadControlWFPFlag = false
                                }
                            }
                        } else {
                            // Without command ability the label follows the flags, but nothing is
                            // written back to tempUnit.
                            itemController.loadControlRestartState.text =
                                if (tempCommander.loadControlWFPFlag && tempCommander.loadControlRestartEnabled) {
                                    RenraRenApplication.loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(thisActivity)
                                } else if (tempCommander.loadControlRestartEnabled) {
                                    RenraRenApplication.loadControlSettings.ENABLED.toString(thisActivity)
                                } else {
                                    RenraRenApplication.loadControlSettings.DISABLED.toString(thisActivity)
                                }
                        }
                        }else{
                            // A FieldCommander without wfpIsEnabled shows the switch, as the
                            // non-wfp branch above set up.
                            itemController.aSwitch?.visibility=View.VISIBLE
                            itemController.loadControlRestartState?.visibility = View.GONE
                        }

                    }
                }
                1 -> {
                    // Child 1 toggles ignoreTimedCommands on tempUnit only.
                    itemController.loadControlRestartState?.visibility = View.GONE
                    itemController.scheduleButton?.visibility = View.GONE
                    itemController.aSwitch?.visibility = View.VISIBLE
                    if (canSendLoadControlCommands!!) {
                        itemController.aSwitch?.setOnClickListener {
                            // Flips the local copy, and the rebind then shows the new value
                            // through isChecked.
                            tempUnit!!.ignoreTimedCommands = !tempUnit!!.ignoreTimedCommands
                            notifyDataSetChanged()
                        }
                    } else {
                        itemController.aSwitch?.setOnClickListener(null)
                    }
                    itemController.aSwitch?.isChecked=tempUnit?.ignoreTimedCommands!!

                }
                2 -> {
                    // Child 2 toggles loadControlAutoStop on tempUnit the same way.
                    itemController.loadControlRestartState?.visibility = View.GONE
                    itemController.scheduleButton?.visibility = View.GONE
                    itemController.aSwitch?.visibility = View.VISIBLE
                    if (canSendLoadControlCommands!!) {
                        itemController.aSwitch?.setOnClickListener {
                            tempUnit!!.loadControlAutoStop = !tempUnit!!.loadControlAutoStop
                            notifyDataSetChanged()
                        }
                    } else {
                        itemController.aSwitch?.setOnClickListener(null)
                    }
                    itemController.aSwitch?.isChecked=tempUnit?.loadControlAutoStop!!

                }



            }
        }
    }

    /**
     * Forwards to childSelectionListener, which must already have been set.
     */
    fun unitSelected(text: String) {
        childSelectionListener.onChildClick(text)
    }

    /**
     * Forwards to onHelpListener, which must already have been set.
     */
    fun onHelpCall(groupposition: Int) {
        onHelpListener.onHelpClick(groupposition)
    }

     /**
      * Entry point for sending. selectedLoadControl 0 sends a window from now to 12 hours later, 1
      * sends the custom window after its one-day check, and any other value only refreshes the
      * list.
      */
     fun showOverrideAlert() {
        if (thisActivity.selectedLoadControl.toInt() == 0) {
            showTwelveHourOverrideAlert()
        }else if (thisActivity.selectedLoadControl.toInt() == 1){
            showCustomOverrideAlert()
        }
        notifyDataSetChanged()
    }

    /**
     * Stores the chosen restart mode text and rebinds. Settings row 0 then compares it with the
     * three mode labels.
     */
    fun sendSelectedLCRtype(filterType: String?) {
        this.filterType=filterType
        notifyDataSetChanged()
    }

    /**
     * Formats a date as a short date passed through getSemanticStringForDate, then a space and a
     * short time, with both formatters set to thisUnit's zone.
     */
    fun getStrForDate(date: Date?): String {
        val dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT)
        dateFormatter.timeZone = thisUnit?.timezone
        val timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
        timeFormatter.timeZone = thisUnit?.timezone
        val dateString = RenraRenApplication.getSemanticStringForDate(
            thisActivity, date, dateFormatter
        )
        return "$dateString " + timeFormatter.format(date)
    }

}
