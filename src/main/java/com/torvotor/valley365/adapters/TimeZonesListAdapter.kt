/*
 * Lists time zones as a sectioned list in which every entry is a group with no children. Each row
 * shows the zone's GMT label and a check image that is visible only on the row matching the
 * activity's selectedIndex. Tapping a row writes its position back to the activity and rebinds
 * every row, so the check moves to the new row. The activity owns the selection state, and the
 * adapter only reads and writes it.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.TimeZonesListActivity

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.R.layout.list_item_right_image
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewImageHolder

class TimeZonesListAdapter(val thisActivity: TimeZonesListActivity, val timeZoneList: ArrayList<TimeZonesListActivity.TimeZone>) : SectionedRecyclerViewAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Child rows are never created, so the child methods here only satisfy the base adapter.
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        // One group per time zone, so groupPosition indexes straight into timeZoneList.
        return timeZoneList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as DetailTextViewImageHolder

        viewHolder.textLabel.setVisibility(View.VISIBLE)
        viewHolder.textLabel.setText(timeZoneList[groupPosition].timeZone_GMT)

        // The detail label is hidden, so the row shows only the GMT text and the check.
        viewHolder.detailTextLabel.setVisibility(View.GONE)

        // Visibility is set in both branches because recycled holders may still show the check
        // from a previous row.
        if (thisActivity.selectedIndex == groupPosition) {
            viewHolder.imageView.setVisibility(View.VISIBLE)
        } else {
            viewHolder.imageView.setVisibility(View.GONE)
        }
        viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        viewHolder.itemView.setOnClickListener {
            // Rebinding the whole list is what hides the check on the previously selected row.
            thisActivity.selectedIndex = groupPosition
            notifyDataSetChanged()
        }
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // The layout resource id doubles as the view type, which onCreateViewHolder inflates.
        return list_item_right_image
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = thisActivity.layoutInflater.inflate(viewType, parent, false)

        return DetailTextViewImageHolder(view)
    }
}
