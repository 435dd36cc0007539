/*
 * Shows a flat list of string labels, one row per group and no child rows, and puts a check image
 * on the row whose label equals the activity's selectedStepNumber. Labels arrive through
 * setGroups, which must run before any count or bind. The selection lives on the activity: binding
 * reads it, and a tap on another row writes the parsed label back and rebinds every row so the
 * check moves.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.ProgramsStartStepActivity

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class ProgramsStartStepAdapter (var thisActivity: ProgramsStartStepActivity): SectionedRecyclerViewAdapter() {
    /**
     * Reading this lateinit list before setGroups has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listDataHeader: ArrayList<String>


    /**
     * Keeps a reference to the caller's list, so later changes to that list appear on the next
     * count or bind.
     */
    fun setGroups(groups: ArrayList<String>) {
        listDataHeader = groups
    }

    override fun getGroupCount(): Int {
        return listDataHeader.count()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_left_image
    }

    /**
     * Both paths inflate viewType as a layout resource id, the one getGroupItemViewType returns,
     * and wrap it in the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        val layoutInflater = thisActivity.layoutInflater
        when (viewType) {
            R.layout.list_item_right_left_image -> {
                view = layoutInflater?.inflate(viewType, parent, false)
                return AgSenseViewHolders.IconTextViewImageHolder(view)
            }
        }
        view = layoutInflater?.inflate(viewType, parent, false)
        return AgSenseViewHolders.IconTextViewImageHolder(view)


    }


    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        var iconTextViewImageHolder = holder as AgSenseViewHolders.IconTextViewImageHolder
        iconTextViewImageHolder.textLabel.visibility = View.VISIBLE
        iconTextViewImageHolder.detailTextLabel.visibility = View.GONE
        iconTextViewImageHolder.iconView.visibility = View.GONE

        iconTextViewImageHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        iconTextViewImageHolder.textLabel.text = listDataHeader[groupPosition]

        /**
         * Show the check mark on the currently selected step
         */
        if (listDataHeader[groupPosition] == "${thisActivity.selectedStepNumber}") {
            iconTextViewImageHolder.imageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, keeps the image's space so unchecked rows line up with the
            // checked one.
            iconTextViewImageHolder.imageView.visibility = View.INVISIBLE
        }
        iconTextViewImageHolder.itemView.setOnClickListener {
            val step = iconTextViewImageHolder.textLabel.text.toString()
            if (listDataHeader[groupPosition] == "${thisActivity.selectedStepNumber}") {

            } else {
                // Integer.parseInt throws NumberFormatException unless the tapped label is a
                // decimal integer.
                thisActivity.selectedStepNumber = Integer.parseInt(step)
                // Example: with labels 1, 2, 3 and 2 selected, tapping 3 sets selectedStepNumber
                // to 3 and the rebind moves the check from 2 to 3. A label "03" would parse to 3
                // but never match the text "3", so no row would show a check.
                this.notifyDataSetChanged()
            }
        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {

    }
}
