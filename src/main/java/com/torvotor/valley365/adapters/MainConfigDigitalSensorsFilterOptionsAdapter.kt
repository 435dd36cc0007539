package com.torvotor.valley365.adapters

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigDigitalSensorsFilterOptionsActivity
import com.torvotor.valley365.utilities.Utils

import java.util.Calendar

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.mainconfigSettingFiledType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType

/**
 * Adapter for the digital sensor (and flow meter) screen. Group 0 lists the input types as
 * [label, type name, field type]; the row whose type name equals the activity's selectedFilter is
 * checked. Group 1 holds the options of the chosen type: name, and for flow meters the flow type,
 * yearly allotment, recurring flag and yearly start date; debounce times for pulse sensors.
 * View types are layout ids.
 */
class MainConfigDigitalSensorsFilterOptionsAdapter(var thisActivity: MainConfigDigitalSensorsFilterOptionsActivity) : MainConfigFilterOptionsBaseAdapter<String>(thisActivity) {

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

    override fun onBindChildViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val values = rowValues(groupPosition, childPosition)

        if (groupPosition == 0) {
            bindCheckRow(viewHolder, values[0].trim(), values[1] == thisActivity.selectedFilter.toString()) {
                onItemClickListener.onItemClick(childPosition, values[1])
            }
            return
        }

        val title = values[0].trim()
        val fieldType = values[2].trim()
        val holder = bindOptionRow(viewHolder, title)
        holder.itemView.setOnClickListener(null)

        when (fieldType) {
            mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity) -> {
                showValue(holder, true, values[1].trim())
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
                showValue(holder, false, values[1].trim())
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
}
