/*
 * Lists every pivotTypeNumber value as a row, checks the one equal to the activity's
 * selectedFilter, and lets the user pick another. Each row index is turned into an enum value with
 * pivotTypeNumber.setType, which gives both the label and the value compared. A tap reports the
 * choice to the listener, stores it on the activity, then redraws every row and the options menu
 * so both reflect the new selection.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.MainConfigTypeFilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MainConfigTypeFilterOptionsAdapter(var  thisActivity: MainConfigTypeFilterOptionsActivity) : SectionedRecyclerViewAdapter() {

    interface OnItemClickListener {
        /**
         * Gets the tapped row index and the pivotTypeNumber produced for that index.
         */
        fun onItemClick(childPosition: Int, assignRelayCommandType: RenraRenApplication.pivotTypeNumber)
    }

    /**
     * Renames the generated setter so it does not clash on the JVM with setOnItemClickListener
     * below.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }



    /**
     * Throws if no listener was set first, because onItemClickListener is lateinit.
     */
    fun onItemClickCall(childPosition: Int, assignRelayCommandType: RenraRenApplication.pivotTypeNumber) {
        this.onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }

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
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * One row per enum constant, so adding a constant adds a row.
     */
    override fun getGroupCount(): Int {
        return pivotTypeNumber.values().size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }


    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {

    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val itemHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder

        itemHolder.textLabel.visibility = View.VISIBLE
        itemHolder.detailTextLabel.visibility = View.GONE
        itemHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        itemHolder.textLabel.text = (pivotTypeNumber.setType(groupPosition)).toString(thisActivity)

        // Identity comparison works because enum constants are singletons.
        if (pivotTypeNumber.setType(groupPosition) === thisActivity.selectedFilter) {
            itemHolder.imageView.visibility = View.VISIBLE
        } else {
            itemHolder.imageView.visibility = View.INVISIBLE
        }

        // The listener is called before selectedFilter is updated, so during the callback the
        // activity still holds the previous selection. notifyDataSetChanged then rebinds every row
        // so the old check disappears and the new one shows.
        itemHolder.itemView.setOnClickListener() {
            onItemClickCall(groupPosition, pivotTypeNumber.setType(groupPosition))
            thisActivity.selectedFilter = pivotTypeNumber.setType(groupPosition)
            notifyDataSetChanged()
            thisActivity.invalidateOptionsMenu()
        }

    }


    /**
     * The same holder is returned in both branches, so any viewType gives a
     * DetailTextViewImageHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vi = thisActivity.layoutInflater
        val v = vi.inflate(viewType, parent, false)
        if (viewType == R.layout.list_item_right_image) {
            return AgSenseViewHolders.DetailTextViewImageHolder(v)
        } else {
            return AgSenseViewHolders.DetailTextViewImageHolder(v)
        }
    }

}
