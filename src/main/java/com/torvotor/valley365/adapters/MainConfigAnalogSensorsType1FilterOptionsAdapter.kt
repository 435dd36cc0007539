package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigAnalogSensorsType1FilterOptionsActivity
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogOptionType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.views.AgSenseViewHolders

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
class MainConfigAnalogSensorsType1FilterOptionsAdapter(var thisActivity: MainConfigAnalogSensorsType1FilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    var listDataHeader = ArrayList<String?>()
    var listDataChild = HashMap<String?, ArrayList<ArrayList<String?>>?>()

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

    /**
     * Keeps the caller's collections as they are; the caller refreshes the list afterwards.
     */
    fun setGroups(listDataHeader: ArrayList<String?>, listDataChild: HashMap<String?, ArrayList<ArrayList<String?>>?>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    override fun getGroupCount(): Int = if (listDataHeader.size > 0) listDataHeader.size else 1

    override fun getChildrenCount(groupPosition: Int): Int {
        if (listDataHeader.size == 0) return 0
        return listDataChild[listDataHeader[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getChild(groupPosition: Int, childPosition: Int): Any? =
        listDataChild[listDataHeader[groupPosition]]?.get(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getGroupItemViewType(groupPosition: Int): Int =
        if (listDataHeader.size == 0) R.layout.list_item_no_results else R.layout.list_item_group_helpview_button

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int =
        if (groupPosition == 0) R.layout.list_item_right_image else R.layout.list_item_child_textview

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = thisActivity.layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(itemView)
            R.layout.list_item_right_image -> AgSenseViewHolders.DetailTextViewImageHolder(itemView)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(itemView)
            else -> AgSenseViewHolders.GroupButtonHelpViewHolder(itemView)
        }
    }

    override fun onBindGroupViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (listDataHeader.size == 0) {
            showNoInfoView(viewHolder)
            return
        }
        val holder = viewHolder as AgSenseViewHolders.GroupButtonHelpViewHolder
        holder.imageButton.visibility = View.GONE
        holder.textLabel.text = listDataHeader[groupPosition]
    }

    override fun onBindChildViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val values = listDataChild[listDataHeader[groupPosition]]!![childPosition]

        if (groupPosition == 0) {
            val holder = viewHolder as AgSenseViewHolders.DetailTextViewImageHolder
            holder.textLabel.visibility = View.VISIBLE
            holder.detailTextLabel.visibility = View.GONE
            holder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check, null))
            holder.textLabel.text = values[0]?.trim()
            holder.imageView.visibility =
                if (values[1] == thisActivity.selectedFilter.toString()) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                onItemClickListener.onItemClick(childPosition, values[1] ?: "")
            }
            return
        }

        val holder = viewHolder as AgSenseViewHolders.CommonChildTextViewHolder
        val title = values[0]?.trim() ?: ""
        val value = values[1]?.trim() ?: ""
        val fieldType = values[2]?.trim() ?: ""
        holder.textName.text = title
        holder.textFieldsLayout.visibility = View.VISIBLE
        holder.btnSetCentreCorner.visibility = View.GONE
        holder.resolveMismatchLayout.visibility = View.GONE
        holder.toggleValue.visibility = View.GONE
        holder.itemView.setOnClickListener(null)

        if (fieldType == mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
            holder.textValue.visibility = View.VISIBLE
            holder.textLabel.visibility = View.GONE
            holder.textValue.hint = Editable.Factory.getInstance().newEditable(value)
            holder.textValue.inputType = if (isTextRow(title)) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
        } else {
            holder.textValue.visibility = View.GONE
            holder.textLabel.visibility = View.VISIBLE
            holder.textLabel.text = value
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

    fun showNoInfoView(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as AgSenseViewHolders.NoResultHolder
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.weight = 1.0f
        params.gravity = Gravity.LEFT
        holder.noResultsLabel.layoutParams = params
        holder.noResultsLabel.text = thisActivity.getString(R.string.no_info_title)
    }
}
