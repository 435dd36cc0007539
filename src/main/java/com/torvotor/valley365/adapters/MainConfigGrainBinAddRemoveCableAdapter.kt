package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigGrainBinAddOrRemoveCableActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Edits one grain bin cable. The rows come from GrainBinCable.initView: bin number, cable number,
 * board number, start sensor and sensor count (edit rows, in that order), then a delete button
 * when an existing cable is edited. Values typed in are kept in the t* fields, which the activity
 * copies into a new GrainBinCable on confirm. All rows sit in one group without a header.
 */
class MainConfigGrainBinAddRemoveCableAdapter(var thisActivity: MainConfigGrainBinAddOrRemoveCableActivity) : SectionedRecyclerViewAdapter() {

    var listData = ArrayList<ArrayList<String>>()

    // Start from the cable being edited (all zero for a new one), so untouched rows keep their value.
    var tBinNum: Int = thisActivity.thisCableValue.binNum
    var tCableNum: Int = thisActivity.thisCableValue.cableNum
    var tBoardNum: Int = thisActivity.thisCableValue.boardNum
    var tStartSensor: Int = thisActivity.thisCableValue.startSensor
    var tNumSensor: Int = thisActivity.thisCableValue.numSensor

    /**
     * Keeps the caller's rows as they are; the caller refreshes the list afterwards.
     */
    fun setGroups(listData: ArrayList<ArrayList<String>>) {
        this.listData = listData
    }

    override fun getGroupCount(): Int = 1

    override fun getChildrenCount(groupPosition: Int): Int = listData.size

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = listData[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getGroupItemViewType(groupPosition: Int): Int = R.layout.list_item_group_helpview_button

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int =
        if (isButtonRow(listData[childPosition])) R.layout.list_item_centered_button else R.layout.list_item_child_textview

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = thisActivity.layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_centered_button -> AgSenseViewHolders.CenteredButtonViewHolder(itemView)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(itemView)
            else -> AgSenseViewHolders.GroupButtonHelpViewHolder(itemView)
        }
    }

    override fun onBindGroupViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The rows need no title; the toolbar names the cable.
        val holder = viewHolder as AgSenseViewHolders.GroupButtonHelpViewHolder
        holder.imageButton.visibility = View.GONE
        holder.textLabel.text = ""
    }

    override fun onBindChildViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val values = listData[childPosition]

        if (isButtonRow(values)) {
            val holder = viewHolder as AgSenseViewHolders.CenteredButtonViewHolder
            holder.centerButton.text = values[0]
            holder.centerButton.setOnClickListener {
                thisActivity.removeBin(thisActivity.binBoardPosition)
            }
            return
        }

        val holder = viewHolder as AgSenseViewHolders.CommonChildTextViewHolder
        holder.textName.text = values[0].trim()
        holder.textFieldsLayout.visibility = View.VISIBLE
        holder.btnSetCentreCorner.visibility = View.GONE
        holder.resolveMismatchLayout.visibility = View.GONE
        holder.toggleValue.visibility = View.GONE
        holder.textLabel.visibility = View.GONE
        holder.textValue.visibility = View.VISIBLE
        holder.textValue.inputType = InputType.TYPE_CLASS_NUMBER
        // The value typed so far (or the stored one) shows as the hint.
        holder.textValue.hint = Editable.Factory.getInstance().newEditable(valueAt(childPosition)?.toString() ?: values[1].trim())

        holder.textValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val value = holder.textValue.text.toString().toIntOrNull()
                if (value != null) {
                    when (childPosition) {
                        0 -> tBinNum = value
                        1 -> tCableNum = value
                        2 -> tBoardNum = value
                        3 -> tStartSensor = value
                        4 -> tNumSensor = value
                    }
                    holder.textValue.hint = Editable.Factory.getInstance().newEditable(value.toString())
                    holder.textValue.setText("")
                    holder.textValue.clearFocus()
                    // An edit enables the confirm item.
                    MainConfigGrainBinAddOrRemoveCableActivity.isRequiredValueExist = true
                    thisActivity.invalidateOptionsMenu()
                }
            }
            false
        }
    }

    private fun valueAt(childPosition: Int): Int? = when (childPosition) {
        0 -> tBinNum
        1 -> tCableNum
        2 -> tBoardNum
        3 -> tStartSensor
        4 -> tNumSensor
        else -> null
    }

    private fun isButtonRow(values: ArrayList<String>): Boolean =
        values.size > 2 && values[2] == RenraRenApplication.mainconfigSettingFiledType.BUTTON_FIELD.toString(thisActivity)
}
