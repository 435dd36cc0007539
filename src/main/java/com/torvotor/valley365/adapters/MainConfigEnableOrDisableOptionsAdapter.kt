package com.torvotor.valley365.adapters

import android.app.Activity
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.listners.OnItemClickListener

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

/**
 * The screens that switch a part on or off (monitor relay, VFD). Group 0 lists the enable/disable
 * options, with a check mark on selectedFilter. Group 1, present only while enabled, holds the rows
 * [title, current value, field type]; a value entered is reported with the row's position.
 */
abstract class MainConfigEnableOrDisableOptionsAdapter(host: Activity) : MainConfigFilterOptionsBaseAdapter<String>(host) {

    private lateinit var onItemClickListener: OnItemClickListener

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /** The option the screen has chosen. */
    protected abstract val selectedFilter: RenraRenApplication.EnableOrDisableFilterOptions

    /** The input type of the edit row with this title. */
    protected abstract fun inputType(title: String): Int

    /** The value reported for the text entered in the row with this title. */
    protected abstract fun enteredValue(title: String, text: String): Any

    override fun onBindChildViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val values = rowValues(groupPosition, childPosition)

        if (groupPosition == 0) {
            // Rows follow the order of the display array, so the row index is the option's type.
            val item = RenraRenApplication.EnableOrDisableFilterOptions.setType(childPosition)
            bindCheckRow(viewHolder, values[0], item == selectedFilter) {
                onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, null, item)
            }
            return
        }

        val holder = bindOptionRow(viewHolder, values[0].trim())
        val editable = values[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(host)
        showValue(holder, editable, values[1].trim())
        if (editable) holder.textValue.inputType = inputType(holder.textName.text.toString())

        holder.textValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && holder.textValue.text.toString().isNotEmpty()) {
                val value = enteredValue(holder.textName.text.toString(), holder.textValue.text.toString())
                onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, null, value)
                holder.textValue.clearFocus()
                holder.textValue.setText("")
            }
            false
        }
    }
}
