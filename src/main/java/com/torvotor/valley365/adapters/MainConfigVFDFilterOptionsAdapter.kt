package com.torvotor.valley365.adapters

import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigVFDFilterOptionsActivity
import com.torvotor.valley365.listners.OnItemClickListener
import com.torvotor.valley365.utilities.Utils

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Adapter for the VFD screen. Group 0 lists the enable/disable options, with a check mark on the
 * activity's selectedFilter. Group 1, present only while VFD is enabled, holds the frequency, flow
 * rate and unit rows; each row is [title, current value, field type]. View types are layout ids.
 */
class MainConfigVFDFilterOptionsAdapter(var thisActivity: MainConfigVFDFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    var listDataHeader = ArrayList<String>()
    var listDataChild = HashMap<String, ArrayList<ArrayList<String>>>()

    private lateinit var onItemClickListener: OnItemClickListener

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

            // Rows follow the order of the display array, so the row index is the option's type.
            val item = RenraRenApplication.EnableOrDisableFilterOptions.setType(childPosition)
            holder.textLabel.text = values[0]
            holder.imageView.visibility = if (item == thisActivity.selectedFilter) View.VISIBLE else View.INVISIBLE

            holder.itemView.setOnClickListener {
                onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, null, item)
            }
            return
        }

        val holder = viewHolder as AgSenseViewHolders.CommonChildTextViewHolder
        holder.textName.text = values[0].trim()
        holder.textFieldsLayout.visibility = View.VISIBLE
        holder.btnSetCentreCorner.visibility = View.GONE
        holder.resolveMismatchLayout.visibility = View.GONE
        holder.toggleValue.visibility = View.GONE

        if (values[2].trim() == RenraRenApplication.mainconfigSettingFiledType.EDITTEXT_FIELD.toString(thisActivity)) {
            holder.textValue.visibility = View.VISIBLE
            holder.textLabel.visibility = View.GONE
            // The current value is the hint; after Done the field is emptied so the hint shows again.
            holder.textValue.hint = Editable.Factory.getInstance().newEditable(values[1].trim())
            holder.textValue.inputType = if (isUnitsRow(holder.textName.text.toString())) {
                InputType.TYPE_CLASS_TEXT
            } else {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        } else {
            holder.textValue.visibility = View.GONE
            holder.textLabel.visibility = View.VISIBLE
            holder.textLabel.text = values[1].trim()
        }

        holder.textValue.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && holder.textValue.text.toString().isNotEmpty()) {
                val text = holder.textValue.text.toString()
                // The units row carries text; every other row is a number (frequency, flow rate or pressure).
                val value: Any = if (isUnitsRow(holder.textName.text.toString())) text else Utils.toDouble(text)
                onItemClickListener.onItemInputOptionsClick(groupPosition, childPosition, null, value)
                holder.textValue.clearFocus()
                holder.textValue.setText("")
            }
            false
        }
    }

    private fun isUnitsRow(title: String): Boolean = title.trim() == thisActivity.getString(R.string.units_title)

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
