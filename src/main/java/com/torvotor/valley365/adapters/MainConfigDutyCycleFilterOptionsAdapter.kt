/*
 * Shows a single-choice list of duty cycle types, one row per group and no child rows. Each row
 * turns its position into a fixed type code and builds the type with
 * adjustableDutyCycleType.setType. The row shows a check image when that type equals the
 * activity's selectedFilter. A tap tells the registered listener, stores the new selection on the
 * activity, then redraws every row and the options menu.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigDutyCycleFilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigDutyCycleFilterOptionsAdapter(var thisActivity: MainConfigDutyCycleFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    /**
     * Callback for a chosen row; it receives the group position and the duty cycle type built from
     * that row's code.
     */
    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.adjustableDutyCycleType)
    }

    /**
     * The setter gets a different JVM name so it does not clash with the explicit
     * setOnItemClickListener function, which has the same signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }


    /**
     * The row count is the number of pivotTypeNumber values, not a count of the codes mapped
     * below.
     */
    override fun getGroupCount(): Int {
        return RenraRenApplication.pivotTypeNumber.values().size
    }


    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE
        // Each row maps to a fixed duty cycle type code
        var position = 0
        // Any groupPosition outside 0..7 keeps code 0. Example: row 3 gives code 68, which setType
        // turns into the type shown and compared on that row.
        when (groupPosition) {
            0 -> {
                position = 23
            }
            1 -> {
                position = 38
            }
            2 -> {
                position = 53
            }
            3 -> {
                position = 68
            }
            4 -> {
                position = 69
            }
            5 -> {
                position = 70
            }
            6 -> {
                position = 71
            }
            7 -> {
                position = 76
            }
        }

        viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        val value = RenraRenApplication.adjustableDutyCycleType.setType(position)
        viewHolder.textLabel.text = value.toString(thisActivity)
        // Only the row whose type equals selectedFilter shows the check. INVISIBLE keeps the
        // image's space, so text stays aligned on every row.
        if (value == thisActivity.selectedFilter) {
            viewHolder.imageView.visibility = View.VISIBLE
        } else {
            viewHolder.imageView.visibility = View.INVISIBLE
        }
        // The click captures this row's code. The listener is told first, so it sees the old
        // selectedFilter still on the activity.
        viewHolder.itemView.setOnClickListener {
            val type = RenraRenApplication.adjustableDutyCycleType.setType(position)
            onItemClickCall(groupPosition, type)
            thisActivity.selectedFilter = RenraRenApplication.adjustableDutyCycleType.setType(position)
            // Rebinds every row so the check moves from the old selection to the new one.
            notifyDataSetChanged()
            thisActivity.invalidateOptionsMenu()
        }
    }

    fun onItemClickCall(childPosition: Int, assignRelayCommandType: RenraRenApplication.adjustableDutyCycleType) {
        // The listener is lateinit; a click before setOnItemClickListener throws
        // UninitializedPropertyAccessException.
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * No group has children, so the child methods here are never reached for binding.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType is a layout resource id from getGroupItemViewType, so it is inflated directly.
        val itemView = thisActivity.layoutInflater
                .inflate(viewType, parent, false)

        return if (viewType == R.layout.list_item_right_image) {
            AgSenseViewHolders.DetailTextViewImageHolder(itemView)
        } else {
            AgSenseViewHolders.DetailTextViewImageHolder(itemView)
        }

    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }
}
