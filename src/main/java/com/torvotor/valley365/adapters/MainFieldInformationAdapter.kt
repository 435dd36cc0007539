/*
 * Shows a sectioned list of field-information entries, with one header row per group and a row per
 * entry drawn as a small single-span table graphic. Callers fill it through setGroups and setUnit,
 * and must do both before binding, because binding reads tempUnit. Each entry is a string list:
 * the title at index 0, the start value at 1, the stop value at 2 and an optional colour name at
 * 3. An empty header list becomes one "none" group, and an empty entry list becomes one "none"
 * child. When the unit disallows configuration, rows are shown at half opacity and their clicks
 * are turned off. Clicks are passed to onGroupListener or childSelectionListener, so both must be
 * set before any click arrives.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.fragments.MainConfigFragmentNew

import java.util.ArrayList
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.EndgunTable
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainFieldInformationAdapter(var thisActivity: AppCompatActivity) : SectionedRecyclerViewAdapter() {
    /**
     * Header texts, in display order; each one is also the key into listDataChild.
     */
    var listDataHeader: ArrayList<String> = ArrayList()
    /**
     * Maps each header to its entries. Each entry is read as [title, start, stop, optional colour
     * name].
     */
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: ChildSelectionListener
    fun setChildSelectionListener(listener: ChildSelectionListener) { childSelectionListener = listener }
    @set:JvmName("assignOnGroupListener")
    lateinit var onGroupListener: OnGroupListener
    fun setOnGroupListener(listener: OnGroupListener) { onGroupListener = listener }
    /**
     * Supplies allowsConfig() for every bind. Since it is lateinit, binding before setUnit throws.
     */
    lateinit var tempUnit: Unit
    /**
     * Refreshed on every child bind from the application's current unit and handed to each row's
     * table button.
     */
    var thisUnit: PivotController? = null
    /*
     * Interface for Group Item click
     */
    interface OnGroupListener {
        fun onFieldInfoGroupItemClick(groupposition: Int)
    }
    /*
     * Interface for Child Item click
     */
    interface ChildSelectionListener {
        fun onFieldInfoChildClick(selectedGroupIndex: Int, selectedChildIndex: Int, resValue: String, selectedPositionFiled: Int)
    }
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild: HashMap<String, ArrayList<ArrayList<String>>>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }
    fun setUnit(unit: Unit) {
        this.tempUnit = unit
    }
    override fun getGroupCount(): Int {
        // Reports one group even when there are no headers, so a single "none" row can be shown.
        return if (this.listDataHeader.size > 0) listDataHeader.size else 1
    }
    /**
     * With no headers there are no children. An empty entry list reports 1 so a placeholder row
     * appears. A missing key reports 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (listDataHeader.isEmpty()) {
            0
        } else if (listDataChild[listDataHeader[groupPosition]]?.size == 0) {
            1
        } else {
            listDataChild[listDataHeader[groupPosition]]?.size ?: 0
        }
    }
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
    }
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }
    /**
     * View types are layout resource ids, which onCreateViewHolder inflates directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return when {
            listDataHeader.size == 0 -> {
                R.layout.list_item_no_results
            }
            else -> {
                R.layout.list_item_group_helpview_button
            }
        }
    }
    /**
     * An entry list of size 0 selects the placeholder layout. A null list or a filled list selects
     * the field-info row layout.
     */
    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return if (listDataChild[listDataHeader[groupPosition]] == null) {
            R.layout.list_item_mainconfig_fieldinfo_list
        } else if (listDataChild[listDataHeader[groupPosition]]?.size == 0) {
            R.layout.list_item_no_results
        } else {
            R.layout.list_item_mainconfig_fieldinfo_list
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = thisActivity.layoutInflater
        val v = inflater.inflate(viewType, parent, false)
        // Any view type not listed here falls back to the group button holder.
        return when (viewType) {
            R.layout.list_item_group_helpview_button -> {
                AgSenseViewHolders.GroupButtonHelpViewHolder(v)
            }
            R.layout.list_item_no_results -> {
                AgSenseViewHolders.NoResultHolder(v)
            }
            R.layout.list_item_mainconfig_fieldinfo_list -> {
                AgSenseViewHolders.MainConfigFieldInfoListViewHolder(v)
            }
            else -> {
                AgSenseViewHolders.GroupButtonHelpViewHolder(v)
            }
        }
    }
    /**
     * The holder can only be cast to GroupButtonHelpViewHolder when headers exist, since the
     * header count chose its layout.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        if (this.listDataHeader.size == 0) {
            if (holder != null) {
                showNoInfoView(holder)
            }
        } else {
            val viewHolder = (holder as AgSenseViewHolders.GroupButtonHelpViewHolder)
            viewHolder.textLabel.text = listDataHeader[groupPosition]
            viewHolder.imageButton.visibility = View.VISIBLE
            viewHolder.imageButton.text = "+"
            // Once the fragment reports that the description limit is reached, the "+" button is
            // hidden, whatever the permission.
            if (MainConfigFragmentNew.isFieldDescriptionsLimitReached) {
                viewHolder.imageButton.visibility = View.GONE
            }
            if (tempUnit.allowsConfig()) {
                setViewOpacity(viewHolder.itemView, 1f)
                viewHolder.imageButton.isClickable = true
                val finalGroupPosition1 = groupPosition
                // The click sends this group index to onGroupListener.
                viewHolder.imageButton.setOnClickListener { onGroupClickCall(finalGroupPosition1) }
            } else {
                setViewOpacity(viewHolder.itemView, .5f)
                viewHolder.imageButton.isClickable = false
            }
        }
    }
    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        // For an empty entry list, getChildItemViewType chose the placeholder layout, so the
        // NoResultHolder cast matches.
        if (listDataChild[listDataHeader[groupPosition]]?.size == 0) {
            if (holder != null) {
                showNoInfoView(holder as AgSenseViewHolders.NoResultHolder)
            }
        } else {
            val viewHolderNew = (holder as AgSenseViewHolders.MainConfigFieldInfoListViewHolder)
            val finalChildPosition: Int = childPosition
            val dataArray = listDataChild[listDataHeader[groupPosition]]?.get(childPosition)
            viewHolderNew.titleLabel.text = dataArray?.get(0)?.trim()
            // Throws if the application's current unit is not a PivotController.
            thisUnit = (thisActivity.application as RenraRenApplication).currentUnit as PivotController
            viewHolderNew.tableButton.thisUnit=thisUnit
            viewHolderNew.tableButton.thisTable=dataArray?.let { makeFiledGraphic(it) }
            if (tempUnit.allowsConfig()) {
                setViewOpacity(viewHolderNew.itemView, 1f)
                viewHolderNew.topLayout.isClickable = true
                viewHolderNew.topLayout.setOnClickListener { view ->
                    val resValue = viewHolderNew.titleLabel.text.toString()
                    // Sends the child position captured at bind time, along with the positions
                    // worked out again from the holder.
                    unitSelected(viewHolderNew, resValue, finalChildPosition)
                }
            } else {
                setViewOpacity(viewHolderNew.itemView, .5f)
                viewHolderNew.topLayout.isClickable = false
            }
        }
    }
    /**
     * Builds a read-only table with one entry. For example, ["North", "45", "90"] gives starts
     * [45.0], stops [90.0] and red, because no colour is given.
     */
    private fun makeFiledGraphic(dataArray: ArrayList<String>): EndgunTable {
        val thisTable = EndgunTable(thisActivity, 1, 1)
        thisTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_FIELDINFO
        thisTable.direction = RenraRenApplication.directionStatus.DIRECTION_UNKNOWN
        thisTable.numEntries = 1
        val mStarts = DoubleArray(1)
        // parseDouble turns text that is not a number into 0.0, so bad data draws a zero bound
        // instead of throwing.
        mStarts[0] = parseDouble(dataArray[1])
        thisTable.starts = mStarts
        val mStops = DoubleArray(1)
        mStops[0] = parseDouble(dataArray[2])
        thisTable.stops = mStops
        thisTable.isEditable = false
        thisTable.hasFractionalAngles = false
        if(dataArray.size>3){
        thisTable.selectedColor = getColorFromColorName(dataArray[3])
        }else{
            thisTable.selectedColor = ContextCompat.getColor(thisActivity,R.color.red_color)
        }
        return thisTable
    }

    /**
     * Compares the trimmed name with each option's localized display text, and the first match's
     * index chooses the colour. For example, a match at index 4 gives green_color. With no match,
     * or a match past index 9, the colour stays red.
     */
    private fun getColorFromColorName(colourName: String):Int {
        var selectedColor:Int
        val mColors = RenraRenApplication.fieldinfoColorType.getColorFilterOptionsDisplayArray()
        selectedColor=ContextCompat.getColor(thisActivity,R.color.red_color)
        for (i in mColors.indices) {
            if (mColors[i].toString(thisActivity) == colourName.trim()) {
                when (i) {
                    0 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.red_color)
                    }
                    1 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.orange_color)
                    }
                    2 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.yellow_color)
                    }
                    3 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.lime_green_color)
                    }
                    4 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.green_color)
                    }
                    5 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.violet_color)
                    }
                    6 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.magenta_color)
                    }
                    7 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.white_color)
                    }
                    8 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.gray_color)
                    }
                    9 -> {
                        selectedColor=ContextCompat.getColor(thisActivity,R.color.black_color)
                    }
                }
                // Stops at the first match, so a later option with the same text is never used.
                break
            }
        }

        return selectedColor
    }

    /**
     * Expects a NoResultHolder. Any other holder type throws ClassCastException.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        (holder as AgSenseViewHolders.NoResultHolder).noResultsLabel.text =
            thisActivity.getString(R.string.none_title)
        if (tempUnit.allowsConfig()) {
            setViewOpacity(holder.itemView, 1f)
        } else {
            setViewOpacity(holder.itemView, .5f)
        }
    }
    private fun onGroupClickCall(groupposition: Int) {
        onGroupListener.onFieldInfoGroupItemClick(groupposition)
    }
    /**
     * Group and child indices come from the holder's current adapter position, not from values
     * saved at bind time.
     */
    fun unitSelected(holder: AgSenseViewHolders.MainConfigFieldInfoListViewHolder, resValue: String, selectedPositionFiled: Int) {
        //get the position that has been clicked
        val groupPosition = getGroupPosition(holder)
        val childPosition = getChildPosition(holder)
        childSelectionListener.onFieldInfoChildClick(groupPosition,childPosition,resValue,selectedPositionFiled)
    }
    /**
     * Returns 0.0 when the text does not parse. For example, "12.5" gives 12.5 and "N/A" gives
     * 0.0.
     */
    fun parseDouble(stringValue: String): Double {
        var parsedValue = 0.0
        try {
            parsedValue = stringValue.toDouble()
        } catch (ex: NumberFormatException) {
        }
        return parsedValue
    }
}
