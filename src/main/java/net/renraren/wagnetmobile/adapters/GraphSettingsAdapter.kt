/*
 * Builds a sectioned settings list for the application's current unit: a date range, a y-axis
 * scale, and per-sensor exclusions for serial units that have a soil probe, or, as an alternative
 * layout, a single list of data groups. The init block picks the unit, and setSectionNumbers then
 * assigns each section role a position. Every count, view-type and bind method compares the
 * incoming position against those stored indices. Row clicks, edit-text focus changes and the date
 * picker dialog write choices into the adapter's fields, set a modified flag, and call
 * notifyDataSetChanged so that every row is rebound from those fields.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Date

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.GraphSettingsActivity
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButton18ViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.TextViewEditTextHolder

class GraphSettingsAdapter(thisActivity: GraphSettingsActivity, private val dateRangeEventListener: DateRangeEventListener) : SectionedRecyclerViewAdapter() {
    var thisActivity: GraphSettingsActivity = thisActivity
    /**
     * These are placeholder units that stay in use only when the application has no current unit.
     * thisUnit supplies time zone, titles and section layout, while the exclusion rows read and
     * mutate tempUnit.
     */
    var thisUnit: Unit = object : Unit() {}
    var tempUnit: Unit = object : Unit() {}
    var useCustomScale: Boolean = false
    var yMax: Double = 0.0
    var yMin: Double = 0.0
    /**
     * These are section positions, where -1 marks a section as absent. Group positions are never
     * negative, so -1 never matches in the if-chains below. setSectionNumbers recomputes all of
     * these values.
     */
    var timeRangeSection: Int = 0
    var yAxisSection: Int = 1
    var exclusionSection: Int = -1
    var dataGroupSection: Int = -1
    var numSections: Int = 2
    var showDataGroupSection: Boolean = false
    var currentDataGroup: String = ""
    var rangeStart: Date = Date()
    var rangeEnd: Date = Date()

    var hasModifiedRange: Boolean = false
    var hasModifiedSettings: Boolean = false

    /**
     * The value 0 means the date picker edits rangeStart, and 1 means it edits rangeEnd. It is set
     * just before showDatePickerAlert and read again when OK is pressed.
     */
    var tempTimeSelection: Int = 0

    interface DateRangeEventListener {
        fun onStartDateClicked()
        fun onEndDateClicked()
    }

    init {
        val application = thisActivity.applicationContext as RenraRenApplication
        // When currentUnit is null, both units keep their placeholders. For solar devices,
        // tempUnit is the same object as thisUnit, so exclusion toggles act on the application's
        // unit directly. Other units use whatever thisUnit.copy() returns.
        if (application.currentUnit != null) {
            thisUnit = application.currentUnit!!
            tempUnit = if (thisUnit.isSolarDevice) {
                application.currentUnit!!
            } else {
                thisUnit.copy()
            }
        }
        // This must run after thisUnit is chosen, because the exclusion section depends on
        // thisUnit's type.
        setSectionNumbers()
    }

    /**
     * The defaults are reset first, so a repeated call after showDataGroupSection changes leaves
     * no stale indices. For example, a SerialUnit with a soil probe and the flag off gives time
     * range at 0, y-axis at 1 and exclusions at 2, with count 3. With the flag on, only the data
     * group section exists, at 0, with count 1. Changing showDataGroupSection has no effect until
     * this runs again.
     */
    fun setSectionNumbers() {
        timeRangeSection = 0
        yAxisSection = 1
        exclusionSection = -1
        dataGroupSection = -1
        numSections = 2
        if (showDataGroupSection) {
            timeRangeSection = -1
            yAxisSection = -1
            dataGroupSection = 0
            numSections = 1
        } else {
            // The presence check here uses thisUnit, while the exclusion row count below reads
            // tempUnit.
            if (thisUnit is SerialUnit && (thisUnit as SerialUnit).soilProbe != null) {
                exclusionSection = 2
                numSections = 3
            }
        }
    }


    override fun getGroupCount(): Int {
        return numSections
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupPosition
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * This returns 2 date rows, 3 y-axis rows (auto, min, max), or one exclusion row per sensor.
     * With WMFlag true the exclusion count is fixed at 4; otherwise numSensors + 1 is used, so 6
     * sensors give 7 rows. It returns 0 when tempUnit is not a SerialUnit or has no probe.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition == timeRangeSection) {
            return 2
        } else if (groupPosition == yAxisSection) {
            return 3
        } else if (groupPosition == exclusionSection) {
            if (tempUnit is SerialUnit) {
                val serialUnit = tempUnit as SerialUnit
                val soilProbe = serialUnit.soilProbe
                if (soilProbe != null) {
                    return if (serialUnit.WMFlag == true) {
                        //Fixed four depths when WMFlag is set
                        4
                    } else {
                        soilProbe.numSensors + 1
                    }
                }
            }
            return 0
        } else if (groupPosition == dataGroupSection) {
            //The first title is shown as the group header
            return thisUnit.dataGroupTitles.size - 1
        }
        return 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childPosition
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate the viewType directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if (groupPosition == dataGroupSection) {
            R.layout.list_item_right_image
        } else {
            R.layout.list_item_group_view_button_18
        }
    }

    /**
     * In the y-axis section, rows 1 and 2 (min and max) are editable. Every other row, including
     * y-axis row 0, uses the check-image layout.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if (groupPosition == yAxisSection) {
            if (childPosition == 1 || childPosition == 2) {
                R.layout.list_item_text_edittext
            } else {
                R.layout.list_item_right_image
            }
        } else {
            R.layout.list_item_right_image
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = thisActivity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_group_view_button_18 -> {
                //Setup ViewHolder
                GroupButton18ViewHolder(view)
            }
            R.layout.list_item_text_edittext -> {
                TextViewEditTextHolder(view)
            }
            R.layout.list_item_right_image -> {
                DetailTextViewImageHolder(view)
            }
            else -> {
                // Any unexpected view type falls back to the check-image holder.
                DetailTextViewImageHolder(view)
            }
        }

    }

    /**
     * The three ordinary sections get a gray header with a fixed title. The data group header
     * instead shows dataGroupTitles[0] as a selectable row.
     */
    override fun onBindGroupViewHolder(holder: ViewHolder?, groupPosition: Int) {
        if (groupPosition == timeRangeSection) {
            val groupButton18ViewHolder = holder as GroupButton18ViewHolder
            val timeRangeStr = thisActivity.getString(R.string.date_range_title)
            setupGroupViewHolder(groupButton18ViewHolder, timeRangeStr)
        } else if (groupPosition == yAxisSection) {
            val groupButton18ViewHolder = holder as GroupButton18ViewHolder
            val yAxisStr = thisActivity.getString(R.string.y_axis_title)
            setupGroupViewHolder(groupButton18ViewHolder, yAxisStr)
        } else if (groupPosition == exclusionSection) {
            val groupButton18ViewHolder = holder as GroupButton18ViewHolder
            val exclusionsStr = thisActivity.getString(R.string.exclusions_title)
            setupGroupViewHolder(groupButton18ViewHolder, exclusionsStr)
        } else if (groupPosition == dataGroupSection) {
            val detailViewHolder = holder as DetailTextViewImageHolder
            val title = thisUnit.dataGroupTitles[0] as String
            setupDataGroupViewHolder(detailViewHolder, title)
        }
    }

    override fun onBindChildViewHolder(holder: ViewHolder?, groupPosition: Int, childPosition: Int) {
        if (groupPosition == timeRangeSection) {
            // Dates use the long locale style in the unit's time zone, so the shown day matches
            // the zone the dialog works in.
            val detailTextViewImageHolder = getDetailTextViewImageHolder(holder!!)
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)
            dateFormat.timeZone = thisUnit.timezone
            if (childPosition == 0) {
                //Start Date
                detailTextViewImageHolder.textLabel.setText(R.string.start)
                detailTextViewImageHolder.detailTextLabel.text = dateFormat.format(rangeStart)
                detailTextViewImageHolder.detailTextLabel.visibility = View.VISIBLE
                // The listener is notified first, then the selection is recorded, and then the
                // dialog opens. showDatePickerAlert depends on tempTimeSelection already being
                // set.
                detailTextViewImageHolder.itemView.setOnClickListener {
                    dateRangeEventListener.onStartDateClicked()
                    tempTimeSelection = 0
                    showDatePickerAlert()
                }
            } else {
                detailTextViewImageHolder.textLabel.setText(R.string.end_short_title)
                detailTextViewImageHolder.detailTextLabel.text = dateFormat.format(rangeEnd)
                detailTextViewImageHolder.detailTextLabel.visibility = View.VISIBLE
                detailTextViewImageHolder.itemView.setOnClickListener {
                    dateRangeEventListener.onEndDateClicked()
                    tempTimeSelection = 1
                    showDatePickerAlert()
                }
            }
        } else if (groupPosition == yAxisSection) {
            if (childPosition == 0) {
                val detailTextViewImageHolder = getDetailTextViewImageHolder(holder!!)
                detailTextViewImageHolder.textLabel.setText(R.string.auto_title)
                // The check mark on the "auto" row is shown only while no custom scale is in use.
                // A tap flips the mode and redraws the rows.
                if (useCustomScale) {
                    detailTextViewImageHolder.imageView.visibility = View.GONE
                } else {
                    detailTextViewImageHolder.imageView.visibility = View.VISIBLE
                }
                detailTextViewImageHolder.itemView.setOnClickListener {
                    useCustomScale = !useCustomScale
                    hasModifiedSettings = true
                    notifyDataSetChanged()
                }
            } else {
                val textViewEditTextHolder = holder as TextViewEditTextHolder
                //setupEditText
                val decimalFormat = DecimalFormat("#,##0.0")
                if (childPosition == 1) {
                    //Y-Min
                    textViewEditTextHolder.textLabel.setText(R.string.min_title)
                    textViewEditTextHolder.detailTextLabel.hint = ""
                    textViewEditTextHolder.detailTextLabel.setText(decimalFormat.format(yMin))
                    // The value is committed only when the field loses focus. A parse failure
                    // leaves yMin unchanged, while the typed text stays visible until the next
                    // rebind. Any changed value also switches on custom scale.
                    textViewEditTextHolder.detailTextLabel.setOnFocusChangeListener { view, hasFocus ->
                        if (!hasFocus) {
                            try {
                                val decimalFormat =
                                    NumberFormat.getInstance()
                                // NumberFormat.parse reads from the start of the text and stops at
                                // the first character it cannot use, so "12abc" gives 12.
                                val units = decimalFormat.parse(textViewEditTextHolder.detailTextLabel.text.toString()).toDouble()
                                if (units != yMin) {
                                    yMin = units
                                    useCustomScale = true
                                    hasModifiedSettings = true
                                    notifyDataSetChanged()
                                }
                            } catch (ex: ParseException) {
                            } catch (ex: IllegalStateException) {
                            }
                        }
                    }
                } else if (childPosition == 2) {
                    //Y-Max
                    textViewEditTextHolder.textLabel.setText(R.string.max_title)
                    textViewEditTextHolder.detailTextLabel.hint = ""
                    textViewEditTextHolder.detailTextLabel.setText(decimalFormat.format(yMax))
                    // This mirrors the y-min handling. A changed maximum is stored, custom scale
                    // is switched on, and the list is rebound.
                    textViewEditTextHolder.detailTextLabel.setOnFocusChangeListener { view, hasFocus ->
                        if (!hasFocus) {
                            try {
                                val decimalFormat =
                                    NumberFormat.getInstance()
                                val units = decimalFormat.parse(textViewEditTextHolder.detailTextLabel.text.toString()).toDouble()
                                if (units != yMax) {
                                    yMax = units
                                    useCustomScale = true
                                    hasModifiedSettings = true
                                    notifyDataSetChanged()
                                }
                            } catch (ex: ParseException) {
                            } catch (ex: IllegalStateException) {
                            }
                        }
                    }
                }
            }
        } else if (groupPosition == exclusionSection) {
            val detailTextViewImageHolder = getDetailTextViewImageHolder(holder!!)
            // Labels are 1-based ("S1", "S2", …). thisChildPosition is the 1-based sensor number
            // stored in the exclusions collection.
            var title = "S" + (childPosition + 1).toInt()
            detailTextViewImageHolder.textLabel.text = title
            val thisChildPosition = childPosition + 1
            if (tempUnit is SerialUnit) {
                val serialUnit = tempUnit as SerialUnit
                val soilProbe = serialUnit.soilProbe
                if (soilProbe != null && soilProbe.exclusions != null) {
                    // With WMFlag set, the label becomes the number followed by the feet unit
                    // text, so row 0 reads as 1 plus that unit.
                    if (serialUnit.WMFlag == true) {
                        title = thisChildPosition.toString() + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity)
                        detailTextViewImageHolder.textLabel.text = title
                    }
                    // getDetailTextViewImageHolder has already hidden the check mark. It is shown
                    // again only for excluded sensors, so a recycled row never keeps a stale
                    // check.
                    if (soilProbe.exclusions.contains(thisChildPosition)) {
                        detailTextViewImageHolder.imageView.visibility = View.VISIBLE
                    }
                }
            }

            // A tap toggles the sensor number in or out of exclusions. Rebinding then updates its
            // check mark. hasModifiedSettings is set for any SerialUnit, even when no probe or
            // exclusion list exists.
            detailTextViewImageHolder.itemView.setOnClickListener {
                if (tempUnit is SerialUnit) {
                    val serialUnit = tempUnit as SerialUnit
                    val soilProbe = serialUnit.soilProbe
                    if (soilProbe != null && soilProbe.exclusions != null) {
                        if (soilProbe.exclusions.contains(thisChildPosition)) {
                            soilProbe.exclusions.remove(thisChildPosition)
                        } else {
                            soilProbe.exclusions.add(thisChildPosition)
                        }
                    }
                    hasModifiedSettings = true
                    notifyDataSetChanged()
                }
            }
        } else if (groupPosition == dataGroupSection) {
            val detailViewHolder = getDetailTextViewImageHolder(holder!!)
            // Index 0 is used by the header, so child n shows title n + 1.
            val title = thisUnit.dataGroupTitles[childPosition + 1] as String
            setupDataGroupViewHolder(detailViewHolder, title)
        }
    }

    /**
     * Both header buttons are hidden, so a header only shows its title on the gray background.
     */
    fun setupGroupViewHolder(viewHolder: GroupButton18ViewHolder, text: String) {
        viewHolder.topLayout.setBackgroundColor(thisActivity.resources.getColor(R.color.valley_gray_color))
        viewHolder.imageButton.visibility = View.GONE
        viewHolder.textButton.visibility = View.GONE
        viewHolder.textLabel.text = text
    }

    /**
     * Casts a recycled holder to the check-image holder and resets it to a known state: label
     * shown, detail hidden, check mark loaded but hidden. Callers then show what their row needs.
     */
    fun getDetailTextViewImageHolder(holder: ViewHolder) : DetailTextViewImageHolder {
        var holderToSetup = holder as DetailTextViewImageHolder
        holderToSetup.textLabel.visibility = View.VISIBLE
        holderToSetup.detailTextLabel.visibility = View.GONE
        holderToSetup.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        holderToSetup.imageView.visibility = View.GONE
        return holderToSetup
    }

    /**
     * The header and every child row use this, so any title, including the header's, can become
     * the selected group. Selection compares strings exactly, and a tap redraws all rows so only
     * one check remains.
     */
    fun setupDataGroupViewHolder(viewHolder: DetailTextViewImageHolder, text: String) {
        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE
        viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        viewHolder.imageView.visibility = View.GONE
        viewHolder.textLabel.text = text
        if (text == currentDataGroup) {
            viewHolder.imageView.visibility = View.VISIBLE
        } else {
            viewHolder.imageView.visibility = View.GONE
        }
        viewHolder.itemView.setOnClickListener {
            currentDataGroup = text
            notifyDataSetChanged()
        }
    }

    /**
     * Opens a date picker for whichever end tempTimeSelection names. The selectable bounds are
     * computed in the unit's time zone. Nothing changes unless OK is pressed.
     */
    fun showDatePickerAlert() {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.layoutInflater

        builder.setTitle(thisActivity.getString(R.string.date_range_title))
        val dialogView = inflater.inflate(R.layout.dialog_date_picker, null)
        val textView1 = dialogView.findViewById<TextView>(R.id.textView1)
        textView1.text = ""
        val datePicker = dialogView.findViewById<DatePicker>(R.id.datePicker1)
        val tempDate = Calendar.getInstance()
        tempDate.timeZone = thisUnit.timezone

        if (tempTimeSelection == 0) {  // start date
            tempDate.time = rangeStart
            //If TrackerSP then limit the range
            if (thisUnit.isTrackerSP) {
                val trackerMin = Calendar.getInstance()
                trackerMin.timeZone = thisUnit.timezone
                trackerMin.add(Calendar.DATE, -30)
                datePicker.minDate = trackerMin.timeInMillis
            }

            // The latest allowed start is one day before now. The earliest end is then 24 hours
            // after the start, so at least one end day remains before now.
            val tomorrow = Calendar.getInstance()
            tomorrow.timeZone = thisUnit.timezone
            tomorrow.add(Calendar.DATE, -1)
            datePicker.maxDate = tomorrow.timeInMillis
        } else {
            tempDate.time = rangeEnd
            // The end must fall between 24 hours and 30 days after the start, and never after now.
            // A start 10 days ago gives an end limit of now. A start 40 days ago gives an end
            // limit of start plus 30 days.
            val minRangeEnd = Calendar.getInstance()
            minRangeEnd.timeZone = thisUnit.timezone
            minRangeEnd.time = rangeStart
            minRangeEnd.add(Calendar.HOUR, 24)
            datePicker.minDate = minRangeEnd.timeInMillis
            val maxRangeEnd = Calendar.getInstance()
            maxRangeEnd.timeZone = thisUnit.timezone
            maxRangeEnd.time = rangeStart
            maxRangeEnd.add(Calendar.DATE, 30)
            if (maxRangeEnd.time.after(Calendar.getInstance().time)) {
                datePicker.maxDate = Calendar.getInstance().timeInMillis
            } else {
                datePicker.maxDate = maxRangeEnd.timeInMillis
            }
        }
        // The picker opens on the range value currently being edited.
        datePicker.updateDate(tempDate.get(Calendar.YEAR), tempDate.get(Calendar.MONTH), tempDate.get(Calendar.DAY_OF_MONTH))

        builder.setPositiveButton(thisActivity.resources.getString(R.string.ok)) { dialog, which ->
            //Save selected date
            val currentTime = Calendar.getInstance()
            currentTime.timeZone = thisUnit.timezone
            currentTime.set(Calendar.YEAR, datePicker.year)
            currentTime.set(Calendar.MONTH, datePicker.month)
            currentTime.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            val time = currentTime.time
            if (tempTimeSelection == 1) {
                rangeEnd = time
            } else {
                rangeStart = time
                //Check that rangeEnd is within range
                val earliestRangeEnd = Calendar.getInstance()
                earliestRangeEnd.time = rangeStart
                earliestRangeEnd.add(Calendar.DATE, 1)
                val earliestTime = earliestRangeEnd.time
                earliestRangeEnd.add(Calendar.DATE, 29)
                val latestTime = earliestRangeEnd.time
                if (rangeEnd.before(earliestTime)) {
                    rangeEnd = earliestTime
                }
                if (rangeEnd.after(latestTime)) {
                    rangeEnd = latestTime
                }
            }
            // The range flag is set on any OK press, even when the same date is picked again.
            hasModifiedRange = true
            notifyDataSetChanged()
        }

        // Cancel only closes the dialog, and no field changes.
        builder.setNegativeButton(thisActivity.resources.getString(R.string.cancel)) { dialog, which -> }
        builder.setView(dialogView)
        val mAlertDialog = builder.create()
        mAlertDialog.show()
    }
}
