package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigDigitalSensorsFilterOptionsActivity
import com.torvotor.valley365.utilities.Utils

import java.util.Calendar

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Adapter for the digital sensor (and flow meter) screen. Group 0 lists the input types as
 * [label, type name, field type]; the row whose type name equals the activity's selectedFilter is
 * checked. Group 1 holds the options of the chosen type: name, and for flow meters the flow type,
 * yearly allotment, recurring flag and yearly start date; debounce times for pulse sensors.
 * View types are layout ids.
 */
class MainConfigDigitalSensorsFilterOptionsAdapter(var thisActivity: MainConfigDigitalSensorsFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    var listDataHeader = ArrayList<String>()
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()

    private lateinit var onItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        /** A tap on an input row; assignRelayCommandType is the row's type name. */
        fun onItemClick(childpositon: Int, assignRelayCommandType: String)

        /** Text entered in the name row (child 0 of the options group). */
        fun onItemNameClick(childPosition: Int, resname: String)

        /** A value for the sensor's options dictionary, stored under resKey. */
        fun onItemOptionsClick(resKey: String, resValue: Any)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Keeps the caller's collections as they are; the caller refreshes the list afterwards.
     */
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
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
            holder.textLabel.text = values[0].trim()
            holder.imageView.visibility =
                if (values[1] == thisActivity.selectedFilter.toString()) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                onItemClickListener.onItemClick(childPosition, values[1])
            }
            return
        }

        val holder = viewHolder as AgSenseViewHolders.CommonChildTextViewHolder
        val title = values[0].trim()
        val fieldType = values[2].trim()
        holder.textName.text = title
        holder.textFieldsLayout.visibility = View.VISIBLE
        holder.btnSetCentreCorner.visibility = View.GONE
        holder.resolveMismatchLayout.visibility = View.GONE
        holder.itemView.setOnClickListener(null)

        when (fieldType) {
            mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity) -> {
                holder.textValue.visibility = View.VISIBLE
                holder.textLabel.visibility = View.GONE
                holder.toggleValue.visibility = View.GONE
                holder.textValue.hint = Editable.Factory.getInstance().newEditable(values[1].trim())
                holder.textValue.inputType = if (title == thisActivity.getString(R.string.name_title)) {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                } else {
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
            }
            mainconfigSettingFiledType.TOGGLESWITCH_FIELD.toString(thisActivity) -> {
                holder.textValue.visibility = View.GONE
                holder.textLabel.visibility = View.GONE
                holder.toggleValue.visibility = View.VISIBLE
                holder.toggleValue.isChecked = values[1].trim() == thisActivity.getString(R.string.true_title)
            }
            else -> {
                holder.textValue.visibility = View.GONE
                holder.toggleValue.visibility = View.GONE
                holder.textLabel.visibility = View.VISIBLE
                holder.textLabel.text = values[1].trim()
                holder.itemView.setOnClickListener {
                    when (title) {
                        // The flow type has its own screen; the start date is picked in a dialog.
                        thisActivity.getString(R.string.flow_type_label) -> thisActivity.callFlowTypesActivity()
                        thisActivity.getString(R.string.yearly_start_date_label) -> thisActivity.showDatePickerAlert()
                    }
                }
            }
        }

        holder.toggleValue.setOnClickListener {
            // Recurring is stored as "0"; otherwise the year counts, and the current year is stored.
            val recurring = holder.toggleValue.isChecked
            onItemClickListener.onItemOptionsClick(
                thisActivity.getString(R.string.KYearselected),
                if (recurring) "0" else Calendar.getInstance().get(Calendar.YEAR).toString()
            )
        }

        holder.textValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && holder.textValue.text.toString().isNotEmpty()) {
                val text = holder.textValue.text.toString()
                holder.textValue.clearFocus()
                holder.textValue.setText("")
                when {
                    title == thisActivity.getString(R.string.name_title) ->
                        onItemClickListener.onItemNameClick(childPosition, text)
                    title == thisActivity.getString(R.string.debounce_on_title) ->
                        onItemClickListener.onItemOptionsClick(thisActivity.getString(R.string.kDebounceOn), Utils.toDouble(text).toInt())
                    title == thisActivity.getString(R.string.debounce_off_title) ->
                        onItemClickListener.onItemOptionsClick(thisActivity.getString(R.string.kDebounceOff), Utils.toDouble(text).toInt())
                    title.endsWith(thisActivity.getString(R.string.yearly_gallons_allotment_label)) ->
                        onItemClickListener.onItemOptionsClick(thisActivity.getString(R.string.kYearAllotment), yearlyAllotmentInGallons(Utils.toDouble(text)))
                }
            }
            false
        }
    }

    /**
     * The allotment is stored in gallons; a unit that displays metric shows and takes cubic meters.
     */
    private fun yearlyAllotmentInGallons(value: Double): Int {
        return if (thisActivity.isThisUnitInitialized() && thisActivity.thisUnit.shouldDisplayMetricUnits()) {
            RenraRenApplication.convertValue(value, metricUnitType.METRIC_UNIT_CUBIC_METER, englishUnitType.ENGLISH_UNIT_GALLON).toInt()
        } else {
            value.toInt()
        }
    }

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
