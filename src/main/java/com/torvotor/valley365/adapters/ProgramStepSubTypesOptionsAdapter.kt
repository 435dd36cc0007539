/*
 * Shows a single-choice list of option names, with one group row per string and no child rows.
 * Each row compares its text with the activity's selectedFilter to decide whether its check image
 * shows. Tapping a different row writes that row's text back into selectedFilter, then rebinds
 * every row through notifyDataSetChanged, which moves the check. setGroups has to run before the
 * list is laid out, because getGroupCount reads the lateinit list.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.ProgramStepSubTypesOptionsActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders
import java.util.ArrayList

class ProgramStepSubTypesOptionsAdapter (var thisActivity: ProgramStepSubTypesOptionsActivity) :
    SectionedRecyclerViewAdapter() {

    /**
     * Kept by reference, so changes the caller makes to the same list appear after the next
     * notify.
     */
    lateinit var listDataHeader: ArrayList<String>

    fun setGroups(listDataHeader: ArrayList<String>) {
        this.listDataHeader = listDataHeader
    }

    override fun getGroupCount(): Int {
        return listDataHeader.size
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val socialViewHolder = holder as AgSenseViewHolders.IconTextViewImageHolder
        socialViewHolder.textLabel.visibility = View.VISIBLE
        socialViewHolder.detailTextLabel.visibility = View.GONE
        socialViewHolder.iconView.visibility = View.GONE
        // The check drawable is set on every bind; the visibility chosen below decides whether it
        // shows.
        socialViewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        socialViewHolder.textLabel.text = listDataHeader[groupPosition]
        // The check mark is only shown for the currently selected option
        if (listDataHeader[groupPosition] == thisActivity.selectedFilter.toString()) {
            socialViewHolder.imageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so checked and unchecked rows
            // keep the same layout.
            socialViewHolder.imageView.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            if (listDataHeader[groupPosition] == thisActivity.selectedFilter.toString()) {
                // Tapping the row that is already selected does nothing, which avoids a needless
                // rebind.
                return@setOnClickListener
            }
            // The row text becomes the new selection. For example, tapping "B" while "A" is
            // selected leaves B's row as the only checked one after the rebind.
            thisActivity.selectedFilter = socialViewHolder.textLabel.text.toString()
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater
        val v = layoutInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_right_left_image
            -> return AgSenseViewHolders.IconTextViewImageHolder(v)
        }
        // Every view type gets the same holder, so the group cast in onBindGroupViewHolder always
        // succeeds.
        return AgSenseViewHolders.IconTextViewImageHolder(v)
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

    /**
     * No group has children, so onBindChildViewHolder is left empty.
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

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_left_image
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }
}
