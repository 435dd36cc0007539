package com.torvotor.valley365.adapters

import android.text.InputType
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigAnalogSensorsType1FilterOptionsActivity
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogOptionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType

/**
 * Adapter for the analog sensor screen. Group 0 lists the input types as [label, type name,
 * field type]; the row whose type name equals the activity's selectedFilter is checked. Group 1
 * holds the options of the chosen type as [title, value, field type]:
 * - edit rows whose title names a value of the sensor's options dictionary (ranges, volts, scaled
 *   values, units, amps, offset, soil depth, max range) report it through onItemOptionsClick with
 *   that key;
 * - the other edit rows (name, triggers, tank sizes, capacity, weight) go through
 *   onItemNameClick with their row index, which the activity maps per sensor type;
 * - page navigation rows open the sub-options screen through onItemClickNavigation;
 * - the GDD start row opens the date dialog and the display unit row the unit sheet.
 * View types are layout ids.
 */
class MainConfigAnalogSensorsType1FilterOptionsAdapter(var thisActivity: MainConfigAnalogSensorsType1FilterOptionsActivity) : MainConfigFilterOptionsBaseAdapter<String?>(thisActivity) {

    private lateinit var onItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        /** A tap on an input row; assignRelayCommandType is the row's type name. */
        fun onItemClick(childpositon: Int, assignRelayCommandType: String)

        /** Text entered in an option row that the activity maps by row index. */
        fun onItemNameClick(childPosition: Int, resname: String)

        /** A page navigation row: resName is its title, type the option it edits. */
        fun onItemClickNavigation(childPosition: Int, resName: String, type: analogOptionType)

        /** A value for the sensor's options dictionary, stored under resKey. */
        fun onItemOptionsClick(resKey: String, resValue: Any)

        /** Help for a row: the first title and message are shown in the sidebar. */
        fun onHelpClick(titleList: ArrayList<String?>, messageList: ArrayList<String?>, isSpannable: Boolean)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onBindChildViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val values = rowValues(groupPosition, childPosition)

        if (groupPosition == 0) {
            bindCheckRow(viewHolder, values[0]?.trim(), values[1] == thisActivity.selectedFilter.toString()) {
                onItemClickListener.onItemClick(childPosition, values[1] ?: "")
            }
            return
        }

        val title = values[0]?.trim() ?: ""
        val value = values[1]?.trim() ?: ""
        val fieldType = values[2]?.trim() ?: ""
        val holder = bindOptionRow(viewHolder, title)
        holder.itemView.setOnClickListener(null)

        val editable = fieldType == mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)
        showValue(holder, editable, value)
        if (editable) {
            holder.textValue.inputType = if (isTextRow(title)) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
        } else {
            holder.itemView.setOnClickListener {
                if (fieldType == mainconfigSettingFiledType.PAGE_NAVIGATION_FIELD.toString(thisActivity)) {
                    val type = when (title) {
                        thisActivity.getString(R.string.model_title) -> analogOptionType.MODEL
                        thisActivity.getString(R.string.calibration_adjustment_title) -> analogOptionType.CALIBRATION_ADJUSTMENT
                        else -> analogOptionType.NONE
                    }
                    onItemClickListener.onItemClickNavigation(childPosition, title, type)
                } else if (title == thisActivity.getString(R.string.gdd_start_title)) {
                    thisActivity.showDatePickerAlert()
                } else if (title == thisActivity.getString(R.string.display_unit)) {
                    thisActivity.showBottomSheet()
                }
            }
        }

        holder.textValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = holder.textValue.text.toString()
                holder.textValue.clearFocus()
                val optionKey = optionKeyFor(title)
                if (optionKey != null) {
                    if (text.isNotEmpty()) {
                        // Units are text; every other dictionary value is a number.
                        val optionValue: Any = if (optionKey == thisActivity.getString(R.string.kSIUnits)) text else Utils.toDouble(text)
                        onItemClickListener.onItemOptionsClick(optionKey, optionValue)
                    }
                } else if (title == thisActivity.getString(R.string.name_title) || title == thisActivity.getString(R.string.tank_alias_title)) {
                    // An empty name falls back to the name the screen was opened with.
                    thisActivity.sensorName = if (text.isEmpty()) thisActivity.sensorTempName else text
                    onItemClickListener.onItemNameClick(childPosition, thisActivity.sensorName ?: "")
                } else if (text.isNotEmpty()) {
                    onItemClickListener.onItemNameClick(childPosition, text)
                }
                holder.textValue.setText("")
            }
            false
        }
    }

    /**
     * The options-dictionary key edited by a row, or null for rows the activity maps by index.
     */
    private fun optionKeyFor(title: String): String? {
        val keys = mapOf(
            R.string.sensor_physical_range_min_title to R.string.kPhysicalRangeMin,
            R.string.sensor_physical_range_max_title to R.string.kPhysicalRangeMax,
            R.string.inverted_zero_line_title to R.string.kInvertedZeroLine,
            R.string.sensor_graph_range_min_title to R.string.kGraphRangeMin,
            R.string.sensor_graph_range_max_title to R.string.kGraphRangeMax,
            R.string.amps_title to R.string.kOpt,
            R.string.volt_in_min to R.string.kVoltsMin,
            R.string.volt_in_max to R.string.kVoltsMax,
            R.string.scaled_to_min to R.string.kScaledMin,
            R.string.scaled_to_max to R.string.kScaledMax,
            R.string.analog_4ma_title to R.string.kScaledMin,
            R.string.analog_20ma_title to R.string.kScaledMax,
            R.string.units_title to R.string.kSIUnits,
            R.string.elevation_offset_title to R.string.kOffset,
            R.string.sensor_depth_title to R.string.kSoilDepth,
            R.string.max_range_title to R.string.kRange
        )
        for ((titleId, keyId) in keys) {
            if (title == thisActivity.getString(titleId)) return thisActivity.getString(keyId)
        }
        return null
    }

    private fun isTextRow(title: String): Boolean =
        title == thisActivity.getString(R.string.name_title) ||
                title == thisActivity.getString(R.string.tank_alias_title) ||
                title == thisActivity.getString(R.string.units_title) ||
                title == thisActivity.getString(R.string.capcity_gallons_title)
}
