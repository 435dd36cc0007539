/*
 * Backs a sectioned list of editing options for one pivot table and its controller unit, where
 * every option is a group row with no children. setTable stores the table and calls
 * setSectionNumbers, which assigns each visible row an index; getGroupItemViewType,
 * onCreateViewHolder and onBindGroupViewHolder then use those indices to pick a layout and fill
 * each row. Tapping a row opens an alert dialog or bottom sheet that writes the choice back into
 * tempTable, tempUnit or incrementValue and redraws the list. tempUnit must be assigned before
 * setTable is called, because setSectionNumbers reads it.
 */
package net.renraren.wagnetmobile.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.views.CustomBottomSheet
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import kotlin.math.max
import kotlin.math.min
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.EditorOptionsActivity
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.SpeedTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Holds the table being edited and the unit that owns it, plus the row layout worked out from
 * them; every dialog and sheet opened from a row writes into this shared state.
 */
class EditorOptionsAdapter(var thisActivity: EditorOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * Number of group rows shown, rebuilt by setSectionNumbers and returned by getGroupCount.
     */
    var numOptionsRows = 0
    var optionsSection = 0
    var directionSection = 1
    var baseRateSection = 2
    /**
     * Null until setTable is called; most reads use safe calls, but the base rate code casts it to
     * SpeedTable without a null check.
     */
    var tempTable: PivotTable? = null
    /**
     * lateinit, so reading it before it is assigned throws; setSectionNumbers, the binders and
     * every dialog read it.
     */
    lateinit var tempUnit: PivotController

    /**
     * Percentage shown on the adjust row; increment and decrement step it by 5 and clamp it to
     * -100..100, while the adjust dialog stores the typed whole number as it is.
     */
    var incrementValue = 0

    /**
     * Each of these holds a row's position in the list, or -1 when the row is hidden; since group
     * positions start at 0, a -1 never matches any row.
     */
    var nameRow = -1
    var directionRow = -1
    var baseRateRow = -1
    var angleRow = -1
    var incrementRow = -1

    /**
     * Gives each shown row the next free index, in the order name, direction, base rate, angle,
     * increment, counting up in numOptionsRows. Example: a non-auxiliary speed table with a base
     * rate, an editable direction and a CIRCLE unit gets rows 0, 1, 2, 3 and 4, and a count of 5.
     */
    fun setSectionNumbers() {
        // A null table also passes this test, since null differs from the auxiliary type, so the
        // null check below has to run after it to clear the name row.
        if (tempTable?.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
            nameRow = 0
            numOptionsRows = 1
        }
        else {
            nameRow = -1
            numOptionsRows = 0
        }

        if (tempTable == null) {
            nameRow = -1
            numOptionsRows = 0
        }


        // canEditDirection() on a null table gives null, which is not true, so the direction row
        // is hidden.
        if (tempTable?.canEditDirection() == true) {
            directionRow = numOptionsRows
            numOptionsRows += 1
        } else {
            directionRow = -1
        }

        // Reset before the test so a table swapped in through setTable does not keep an index from
        // the one before.
        baseRateRow = -1
        if (tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
            // The cast relies on these four table types all being SpeedTable; any other class
            // under one of these types would throw here.
            if ((tempTable as SpeedTable).hasBaseRate) {
                baseRateRow = numOptionsRows
                numOptionsRows += 1
            }
        }


        // The angle row depends on the unit's lateral type and not on the table, so it can appear
        // even when tempTable is null.
        if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
            angleRow = numOptionsRows
            numOptionsRows += 1
        }

        // The adjust-entire-table row is shown for the same four table types as the base rate row,
        // but it does not need a base rate.
        incrementRow = -1
        if (tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE ||
            tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
            incrementRow = numOptionsRows
            numOptionsRows += 1
        }
    }

    /**
     * The entry point for a new table; the row indices go stale unless setSectionNumbers runs
     * after every change of table.
     */
    fun setTable(table: PivotTable?) {
        tempTable = table
        setSectionNumbers()
    }

    /**
     * Each option is a group with no children, so the group count is the whole list length.
     */
    override fun getGroupCount(): Int {
        return numOptionsRows
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupPosition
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
     * Adds 5 and then clamps to -100..100. Example: 98 becomes 103 and is clamped to 100. The
     * notify call redraws the row with the new value.
     */
    fun increment() {
        incrementValue += 5
        incrementValue = min(incrementValue, 100)
        incrementValue = max(incrementValue, -100)
        notifyDataSetChanged()
    }

    /**
     * Mirror of increment: -98 becomes -103 and is clamped to -100.
     */
    fun decrement() {
        incrementValue -= 5
        incrementValue = min(incrementValue, 100)
        incrementValue = max(incrementValue, -100)
        notifyDataSetChanged()
    }

    /**
     * Returns a layout resource ID, which onCreateViewHolder inflates directly. On a speed-rate
     * table the angle row is a text row that opens a three-way sheet; on other tables it is a
     * switch.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        if (groupPosition == angleRow) {
            if (tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE)
                return R.layout.list_item_text_image
            else
                return R.layout.list_item_switch_btn
        }
        return R.layout.list_item_text_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Steps the direction forward -> reverse -> unknown; unknown and idle both go to forward.
     * Example: reverse is neither unknown, idle nor forward, so it becomes unknown.
     */
    fun updateDirection() {
        if (tempTable?.direction != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN &&
                tempTable?.direction != RenraRenApplication.directionStatus.DIRECTION_IDLE) {
            if (tempTable?.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
                tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE
            else
                tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN
        }
        else {
            tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD
        }
    }

    /**
     * Any status other than forward or reverse, idle included, is shown as the "any" text.
     */
    fun getDirectionText(dir: RenraRenApplication.directionStatus): String {
        when (dir) {
            RenraRenApplication.directionStatus.DIRECTION_FORWARD -> return thisActivity.getString(R.string.forward)
            RenraRenApplication.directionStatus.DIRECTION_REVERSE -> return thisActivity.getString(R.string.reverse)
            else -> return thisActivity.getString(R.string.any)
        }
    }

    /**
     * The hint holds the current name, so saving with an empty field keeps that name. The result
     * is cut to its first 32 characters, stored on the local table, and sent through a copy of it.
     */
    fun showEditNameAlert() {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_one_text_input, null)
        builder.setTitle(thisActivity.resources.getString(R.string.edit_table_name_title))

        val messageLabel = dialogView.findViewById(R.id.pressureLabel) as TextView
        val nameLabel = dialogView.findViewById(R.id.textView10) as TextView
        val input = dialogView.findViewById(R.id.editText1) as EditText
        val extraLabel = dialogView.findViewById(R.id.textVie12) as TextView
        messageLabel.text = thisActivity.getString(R.string.edit_table_name_message)
        nameLabel.text = thisActivity.getString(R.string.table_name_title)

        input.hint = tempTable?.name
        extraLabel.text = ""
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        builder.setPositiveButton(thisActivity.getString(R.string.save), DialogInterface.OnClickListener
        { dialog, which ->
            var tempName: String = (if (input.text.toString() != "")
                input.text.toString()
            else
                input.hint.toString())
            if (tempName.length > 32)
                tempName = tempName.substring(0, 32)
            tempTable?.name = tempName

            // A copy carries the new name to the send task, so the background thread does not hold
            // the table that the list keeps editing.
            val updateTable = tempTable?.copy()
            updateTable?.name = tempName
            val task = RenraRenApplication.SendTableNameTask(tempUnit, updateTable)
            // The send task runs on its own thread, not the UI thread; the list redraws at once
            // without waiting for it to finish.
            val t = Thread(task)
            t.start()
            this.notifyDataSetChanged()
        })
        builder.setNegativeButton(thisActivity.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> })

        builder.setView(dialogView)
        val dlg = builder.create()
        dlg.show()
    }

    /**
     * Shares the one-text-input layout with the other dialogs. The field allows any text, so the
     * entry is read with toIntOrNull, and an empty field takes the hint "0", which resets the
     * percentage to 0.
     */
    fun showAdjustEntireTableAlert(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_one_text_input, null)
        builder.setTitle("Edit Adjust Entire table")

        val messageLabel = dialogView.findViewById(R.id.pressureLabel) as TextView
        val nameLabel = dialogView.findViewById(R.id.textView10) as TextView
        val input = dialogView.findViewById(R.id.editText1) as EditText
        val extraLabel = dialogView.findViewById(R.id.textVie12) as TextView
        messageLabel.text = "Adjust Entire Table and select Save to send it to the unit."
        nameLabel.text = thisActivity.getString(R.string.adjust_entire_table_title)

        input.hint = "0"
        extraLabel.text = ""
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        builder.setPositiveButton(thisActivity.getString(R.string.save), DialogInterface.OnClickListener
        { dialog, which ->
            var tempName: String = (if (input.text.toString() != "")
                input.text.toString()
            else
                input.hint.toString())

            // The row is drawn from incrementValue, so the entry is kept there. Text that is not a
            // whole number leaves the value as it was.
            incrementValue = tempName.toIntOrNull() ?: incrementValue
            this.notifyDataSetChanged()
        })
        // Redraws the list while the dialog is being built, before anything has been entered.
        notifyDataSetChanged()
        builder.setNegativeButton(thisActivity.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> })

        builder.setView(dialogView)
        val dlg = builder.create()
        dlg.show()
    }

    /**
     * The hint shows the current base rate: in metric, values of 100 or more with no decimals and
     * smaller ones with one decimal; in English units always with two decimals.
     */
    fun showBaseRateAlert() {
        val baseRateValue : Double
        // Cast without a check; this dialog is only opened from the base rate row, which
        // setSectionNumbers shows for SpeedTable types only.
        val br = tempTable as SpeedTable
        val formatter2 = DecimalFormat("#,##0")
        val formatter1 = DecimalFormat("#,##0.0")
        val formatter = DecimalFormat("#,##0.00")

        val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_one_text_input, null)
        builder.setTitle(thisActivity.resources.getString(R.string.edit_base_rate_title))

        val messageLabel = dialogView.findViewById(R.id.pressureLabel) as TextView
        val nameLabel = dialogView.findViewById(R.id.textView10) as TextView
        val input = dialogView.findViewById(R.id.editText1) as EditText
        val extraLabel = dialogView.findViewById(R.id.textVie12) as TextView
        messageLabel.text = thisActivity.getString(R.string.edit_base_rate_message)
        nameLabel.text = thisActivity.resources.getString(R.string.base_rate)

        if (tempUnit.shouldDisplayMetricUnits()) {
            baseRateValue = br.getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC)
            if (baseRateValue >= 100.0)
                input.hint = formatter2.format(baseRateValue)
            else
                input.hint = formatter1.format(baseRateValue)
        }
        else {
            baseRateValue = br.getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH)
            input.hint = formatter.format(baseRateValue)
        }

        extraLabel.text = ""
        // Number keypad with a decimal point but no minus sign.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        builder.setPositiveButton(thisActivity.getString(R.string.ok), DialogInterface.OnClickListener
        { dialog, which ->
            var tempBaseRate : Double
            // An empty field becomes "0", which the check below treats as "no change".
            val temp = (if (input.text.toString() != "")
                input.text.toString()
            else
                "0")
            tempBaseRate = try {
                // Parses with the default locale's separators. NumberFormat.parse reads the
                // longest leading number it can and ignores the rest, so "12abc" gives 12, and
                // text with no leading number throws ParseException, which is caught as 0.0.
                val format = NumberFormat.getInstance()
                val number = format.parse(temp)
                number.toDouble()
            } catch (e: ParseException) {
                0.0
            }

            // A result of 0 never updates the table, so the base rate cannot be set to zero from
            // this dialog.
            if (tempBaseRate != 0.0) {
                val sTable = tempTable as SpeedTable
                // A metric entry is converted from millimetres to inches before it is stored, so
                // updateBaseRateForTable always gets an inch value.
                if (tempUnit.shouldDisplayMetricUnits()) {
                    tempBaseRate = RenraRenApplication.convertValue(tempBaseRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH)
                }
                tempUnit.updateBaseRateForTable(sTable, tempBaseRate)
                this.notifyDataSetChanged()
            }
        })
        builder.setNegativeButton(thisActivity.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> })

        builder.setView(dialogView)
        val dlg = builder.create()
        dlg.show()
    }

    /**
     * Works out which row a position is by comparing it with the indices from setSectionNumbers,
     * then casts the holder to the type that getGroupItemViewType picked for that row.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder
        val viewHolder2: AgSenseViewHolders.DetailTextViewSwitchHolder
        val formatter2 = DecimalFormat("#,##0")
        val formatter1 = DecimalFormat("#,##0.0")
        val formatter = DecimalFormat("#,##0.00")

        if (groupPosition == nameRow) {
            viewHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            viewHolder.textLabel.text = thisActivity.getString(R.string.table_name_title)
             viewHolder.detailTextLabel.text = tempTable?.name

            // Auxiliary tables never reach this branch, because setSectionNumbers hides their name
            // row; this check guards against that anyway.
            if (tempTable?.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                viewHolder.itemView.setOnClickListener {
                    showEditNameAlert()
                }
            }
        } else if (groupPosition == directionRow) {
            viewHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            viewHolder.textLabel.text = thisActivity.getString(R.string.direction)
            // A null table falls back to unknown, which getDirectionText shows as "any".
            viewHolder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
            viewHolder.itemView.setOnClickListener {
                showActionSheet(viewHolder)
            }
        } else if (groupPosition == baseRateRow) {
            viewHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            viewHolder.textLabel.text = thisActivity.getString(R.string.base_rate)
            val br = tempTable as SpeedTable
            // The English text, such as "12.50", is built first and replaced in the metric branch;
            // the English branch adds an inch mark, giving 12.50".
            var baseRateValueEnglish = formatter.format(br.getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH))
            val units: String
            if (tempUnit.shouldDisplayMetricUnits()) {
                // In metric the format is chosen by testing the table's baseRate field, while the
                // text shown is the metric value from getBaseRate.
                baseRateValueEnglish = if (br.baseRate >= 100)
                    formatter2.format(br.getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC))
                else
                    formatter1.format(br.getBaseRate(RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC))
                units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity)
            }
            else
                units = "\""
            viewHolder.detailTextLabel.text = "${baseRateValueEnglish}${units}"
            viewHolder.itemView.setOnClickListener  {
                showBaseRateAlert()
            }
        } else if (groupPosition == angleRow) {
            // Speed-rate tables offer none, angle or rate through a sheet; other tables only
            // switch angle indicators on or off.
            if (tempTable?.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
                viewHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
                viewHolder.textLabel.text = thisActivity.getString(R.string.show_indicators_title)
                // With indicators off the row reads "none" whatever indicatorSelectionType holds.
                if (tempUnit.showAngleIndicators) {
                    if (tempUnit.indicatorSelectionType == RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE)
                        viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE.toString(thisActivity)
                    else
                        viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_ANGLE.toString(thisActivity)
                }
                else
                    viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_NONE.toString(thisActivity)
                viewHolder.itemView.setOnClickListener {
                    showAngleIndicatorActionSheet(viewHolder)
                }
            }
            else {
                viewHolder2 = holder as AgSenseViewHolders.DetailTextViewSwitchHolder
                viewHolder2.aSwitch.visibility = View.VISIBLE
                viewHolder2.textLabel.text = thisActivity.getString(R.string.show_angle_indicators_title)
                // The old listener is removed before isChecked is set; otherwise setting the state
                // of a recycled switch would fire the previous row's listener and flip the
                // setting.
                viewHolder2.aSwitch.setOnCheckedChangeListener(null)
                viewHolder2.aSwitch.isChecked = tempUnit.showAngleIndicators
                viewHolder2.aSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    tempUnit.showAngleIndicators = !tempUnit.showAngleIndicators
                    notifyDataSetChanged()
                })

            }
        }
        else if (groupPosition == incrementRow) {
            viewHolder = holder as AgSenseViewHolders.DetailTextViewImageViewHolder
            // Colour is set in both branches because the holder is reused, and a red from an
            // earlier negative value would otherwise stay. Example: -10 shows "-10%" in red, and 0
            // shows "0%" in the normal colour.
            viewHolder.detailTextLabel.text = ""
            viewHolder.textLabel.text = thisActivity.getString(R.string.adjust_entire_table_title)
            viewHolder.detailTextLabel.text = "${formatter2.format(incrementValue)}%"

            if (incrementValue < 0)
                viewHolder.detailTextLabel.setTextColor(Color.RED)
            else
                viewHolder.detailTextLabel.setTextColor(ContextCompat.getColor(thisActivity, R.color.details_text_color))

            viewHolder.itemView.setOnClickListener {
                // The holder passed here is not read by showAdjustEntireTableAlert.
                showAdjustEntireTableAlert(viewHolder)
            }
        }
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
    }

    // Create custom view holders depending on the "viewType"
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is the layout ID from getGroupItemViewType; inflating with attachToRoot false
        // leaves it to the RecyclerView to add the view.
        val inflater = thisActivity.layoutInflater
        val itemView = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.list_item_switch_btn -> AgSenseViewHolders.DetailTextViewSwitchHolder(itemView)
            R.layout.list_item_text_edittext -> AgSenseViewHolders.TextViewEditTextHolder(itemView)
            R.layout.list_item_text_image -> AgSenseViewHolders.DetailTextViewImageViewHolder(itemView)
            else -> AgSenseViewHolders.DetailTextViewImageViewHolder(itemView)
        }
    }

    /**
     * Sets the direction at once and changes only this holder's label instead of redrawing the
     * whole list; "any" stores the unknown status.
     */
    fun showActionSheet(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        val chooseVibrateTypeSheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        val anySelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.any))
        anySelectItem.setOnClickListener {
            tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN
            chooseVibrateTypeSheet.hide()
            viewHolder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
        }

        val forwardSelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.forward))
        forwardSelectItem.setOnClickListener {
            tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_FORWARD
            chooseVibrateTypeSheet.hide()
            viewHolder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
        }

        val reverseSelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.reverse))
        reverseSelectItem.setOnClickListener {
            tempTable?.direction = RenraRenApplication.directionStatus.DIRECTION_REVERSE
            chooseVibrateTypeSheet.hide()
            viewHolder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
        }
        chooseVibrateTypeSheet.show()
    }

    /**
     * Matches on localized display strings, so callers must pass the exact resource text. Angle
     * and rate switch indicators on; any other string, "none" included, switches them off and sets
     * the none type.
     */
    fun updateIndicatorSelection(indicatorType: String) {
        if (indicatorType == thisActivity.getString(R.string.angle_title)) {
            tempUnit.showAngleIndicators = true
            tempUnit.indicatorSelectionType = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_ANGLE
        }
        else if (indicatorType == thisActivity.getString(R.string.rate_title)) {
            tempUnit.showAngleIndicators = true
            tempUnit.indicatorSelectionType = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE
        }
        else {
            tempUnit.showAngleIndicators = false
            tempUnit.indicatorSelectionType = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_NONE
        }
    }

    /**
     * Reads only indicatorSelectionType; the showAngleIndicators flag that the binder also checks
     * is not read here.
     */
    fun updateIndicatorText(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {
        if (tempUnit.indicatorSelectionType == RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_ANGLE)
            viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_ANGLE.toString(thisActivity)
        else if (tempUnit.indicatorSelectionType == RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE)
            viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE.toString(thisActivity)
        else
            viewHolder.detailTextLabel.text = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_NONE.toString(thisActivity)
    }

    /**
     * Each choice hides the sheet, writes the selection to the unit, updates this row's label,
     * then redraws the list so other rows see the change.
     */
    fun showAngleIndicatorActionSheet(viewHolder: AgSenseViewHolders.DetailTextViewImageViewHolder) {

        val chooseVibrateTypeSheet = CustomBottomSheet(thisActivity, R.style.CustomBottomSheetDialogTheme)

        val noneSelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.none_title))
        noneSelectItem.setOnClickListener {
            chooseVibrateTypeSheet.hide()
            updateIndicatorSelection(thisActivity.getString(R.string.none_title))
            updateIndicatorText(viewHolder)
            notifyDataSetChanged()
        }

        val angleSelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.angle_title))
        angleSelectItem.setOnClickListener {
            chooseVibrateTypeSheet.hide()
            updateIndicatorSelection(thisActivity.getString(R.string.angle_title))
            updateIndicatorText(viewHolder)
            notifyDataSetChanged()
        }

        val rateSelectItem = chooseVibrateTypeSheet.addSelectionItem(thisActivity.getString(R.string.rate_title))
        rateSelectItem.setOnClickListener {
            chooseVibrateTypeSheet.hide()
            updateIndicatorSelection(thisActivity.getString(R.string.rate_title))
            updateIndicatorText(viewHolder)
            notifyDataSetChanged()
        }

        chooseVibrateTypeSheet.show()
    }

    /**
     * Wraps a TextWatcher so that only afterTextChanged reaches the callback; a null Editable
     * reaches it as the string "null", since toString on a null nullable value returns that text.
     */
    private fun EditText.onChange (afterTextChanged: (String)->Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                afterTextChanged.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
