/*
 * Shows a single-level checklist of user groups: an "All Groups" row comes first, then the groups
 * held in FarmListActivity.displayedUserGroups, and the row matching the activity's
 * selectedIndexGroup gets a check image. Each bind first resets the shared
 * FarmListActivity.selectedGroups to every displayed group's index as a string. Clicking a row
 * passes its index to updateSelectedGroups, with "0" for the first row. That method records the
 * index in the activity, toggles it in selectedGroups, asks the list to rebind and writes
 * selectedGroups to SharedPreferences.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.FarmListActivity
import com.torvotor.valley365.activities.GroupListActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class GroupListAdapter(var thisActivity : GroupListActivity): SectionedRecyclerViewAdapter() {
    /**
     * One row per displayed group plus the leading "All Groups" row, so three groups give four
     * rows.
     */
    override fun getGroupCount(): Int {
        return (FarmListActivity.displayedUserGroups.size + 1)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
        groupHolder.textLabel.visibility = View.VISIBLE
        groupHolder.detailTextLabel.visibility = View.GONE
        groupHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        // Each bind refills the shared selection with every displayed group's index, so a toggle
        // made in updateSelectedGroups lasts only until the next row binds.
        FarmListActivity.selectedGroups.clear()
        for (group in FarmListActivity.displayedUserGroups) {
            // reset the selection to every displayed group
            FarmListActivity.selectedGroups.add(group.index.toString())
        }

        // All Groups
        if (groupPosition == 0) {
            // display 'All Groups'
            groupHolder.textLabel.text = thisActivity.getString(R.string.all_groups_title)

            // A selectedIndexGroup of either 0 or -1 puts the check on "All Groups".
            if (thisActivity.selectedIndexGroup == 0 || thisActivity.selectedIndexGroup == -1) {
                // show checkmark next to 'All Groups'
                groupHolder.imageView.visibility = View.VISIBLE
            } else {
                groupHolder.imageView.visibility = View.INVISIBLE
            }

            groupHolder.itemView.setOnClickListener {
                updateSelectedGroups("0")
            }

        }
        // All other groups
        else {
            // Row positions are shifted by one for the leading row, so position 2 shows
            // displayedUserGroups[1].
            val group = FarmListActivity.displayedUserGroups[groupPosition - 1]
            val groupTitle = group.name
            groupHolder.textLabel.text = groupTitle

            // Compares against the group's own index field, not its row position.
            if (thisActivity.selectedIndexGroup == group.index) {
                // show checkmark next to group
                groupHolder.imageView.visibility = View.VISIBLE
            } else {
                groupHolder.imageView.visibility = View.INVISIBLE
            }

            groupHolder.itemView.setOnClickListener {
                updateSelectedGroups(group.index.toString())
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = thisActivity.layoutInflater
        // viewType is the layout ID returned by getGroupItemViewType, so it is inflated directly
        // and every row gets the same holder type.
        val v: View = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(v)
    }


    /**
     * Each group reports no children, so only group rows are built.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Function to handle group selections. Stores group indexes in
     * FarmListActivity.selectedGroups as strings
     * @param thisGroupIndex: index of selected group
     */
    fun updateSelectedGroups(thisGroupIndex: String){
        // Recorded before the toggle, so the rebind requested below moves the checkmark to the
        // clicked row.
        thisActivity.selectedIndexGroup = thisGroupIndex.toInt()

        // current group not selected: select it
        if(!FarmListActivity.selectedGroups.contains(thisGroupIndex)){
            FarmListActivity.selectedGroups.add(thisGroupIndex)
        }
        // current group is selected (checked): unselect it
        else if(FarmListActivity.selectedGroups.size > 1){
            // A contained index is removed only while another entry remains: with {"3"} clicking
            // "3" keeps it, while {"3","5"} becomes {"5"}.
            FarmListActivity.selectedGroups.remove(thisGroupIndex)
        }


        notifyDataSetChanged()
        saveSelectedGroups()
    }

    /**
     * Function to store the list's currently selected groups in SharedPreferences
     */
    fun saveSelectedGroups(){
        val settings: SharedPreferences = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = settings.edit()
        // toMutableSet hands the editor a fresh copy, and apply updates the in-memory preferences
        // at once and writes to disk in the background.
        editor.putStringSet("selectedGroups", FarmListActivity.selectedGroups.toMutableSet())
        editor.apply()
    }
}
