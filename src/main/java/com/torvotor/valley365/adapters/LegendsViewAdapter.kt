/*
 * Shows a flat list of legend rows, each pairing an image and a label with a device count in
 * parentheses read from a shared count map. Rows are indexed by position into the labels and image
 * arrays. The count for a row is chosen by matching its label text against string resources. For
 * three labels, isFromIrrigation picks between the irrigation key and the other key. updateCount
 * swaps in a new map and rebinds every row, so shown counts follow the latest map.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.ConcurrentHashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * imageResourceIds is indexed by the same position as labels, so it needs at least labels.size
 * entries or binding throws ArrayIndexOutOfBoundsException.
 */
class LegendsViewAdapter(var thisActivity: Context, var imageResourceIds: IntArray, var labels: Array<String>, var devicesCountList: ConcurrentHashMap<String, Int>, var isFromIrrigation: Boolean) : SectionedRecyclerViewAdapter() {

    /**
     * There is one group per label, and getChildrenCount returns 0, so every row is a group row
     * with no children.
     */
    override fun getGroupCount(): Int {
        return labels.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * viewType is the layout resource id returned by getGroupItemViewType and is inflated
     * directly, so every row gets the image-and-text holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.ImageTextViewGroupViewHolder(itemView)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        val viewHolder: AgSenseViewHolders.ImageTextViewGroupViewHolder = holder as AgSenseViewHolders.ImageTextViewGroupViewHolder
        val groupName = labels[groupPosition]
        viewHolder.textLabel.text = groupName
        viewHolder.imageView.setImageResource(imageResourceIds[groupPosition])

        // A missing key counts as 0, so a partial map shows "(0)" instead of failing. For example,
        // a map holding only "running" -> 4 shows "(4)" on the running row and "(0)" on the other
        // matched rows.
        val powerOn = devicesCountList["powerOn"] ?: 0
        val idleOther = devicesCountList["idleOther"] ?: 0
        val otherpowerOff = devicesCountList["otherpowerOff"] ?: 0
        val runningWetOther = devicesCountList["runningWetOther"] ?: 0
        val otherNoCommunication = devicesCountList["otherNoCommunication"] ?: 0
        val running = devicesCountList["running"] ?: 0
        val idleIrrigation = devicesCountList["idleIrrigation"] ?: 0
        val irrigationPowerOff = devicesCountList["irrigationPowerOff"] ?: 0
        val irrigationNoCommunication = devicesCountList["irrigationNoCommunication"] ?: 0
        val runningWetAux = devicesCountList["runningWetAux"] ?: 0
        val runningWet = devicesCountList["runningWet"] ?: 0
        val runningDryAux = devicesCountList["runningDryAux"] ?: 0
        val runningDry = devicesCountList["runningDry"] ?: 0

        // Labels are compared by text with strings resolved in the current locale, so they must
        // come from the same resources. If two resources have equal text, the first branch wins. A
        // label that matches no branch shows an empty count.
        when (groupName) {
            thisActivity.getString(R.string.running_wet_valley) -> {
                // With isFromIrrigation true, the row shows the irrigation count; otherwise it
                // shows the other-device count.
                if(isFromIrrigation){
                    viewHolder.devicesCount.text = "($runningWet)"
                } else{
                    viewHolder.devicesCount.text = "($runningWetOther)"
                }
            }
            thisActivity.getString(R.string.running_dry_aux_valley) -> {
                viewHolder.devicesCount.text = "($runningDryAux)"
            }
            thisActivity.getString(R.string.running_wet_aux_valley) -> {
                viewHolder.devicesCount.text = "($runningWetAux)"
            }
            // The off label always shows irrigationPowerOff, whatever the flag is, while
            // power_off_title shows otherpowerOff.
            thisActivity.getString(R.string.off) -> {
                viewHolder.devicesCount.text =  "($irrigationPowerOff)"
            }
            thisActivity.getString(R.string.running_dry_valley) -> {
                viewHolder.devicesCount.text = "($runningDry)"
            }
            thisActivity.getString(R.string.idle_title) -> {
                if(isFromIrrigation){
                    viewHolder.devicesCount.text = "($idleIrrigation)"
                } else{
                    viewHolder.devicesCount.text = "($idleOther)"
                }
            }
            thisActivity.getString(R.string.communication_valley) ->{
                if(isFromIrrigation){
                    viewHolder.devicesCount.text = "($irrigationNoCommunication)"
                } else{
                    viewHolder.devicesCount.text = "($otherNoCommunication)"
                }
            }
            thisActivity.getString(R.string.running_title) -> {
                viewHolder.devicesCount.text = "($running)"
            }
            thisActivity.getString(R.string.power_on_title) -> {
                viewHolder.devicesCount.text = "($powerOn)"
            }
            thisActivity.getString(R.string.power_off_title) -> {
                viewHolder.devicesCount.text = "($otherpowerOff)"
            }
            else -> {
                viewHolder.devicesCount.text = ""
            }
        }
    }

    /**
     * Every group reports the same layout id, which onCreateViewHolder then inflates as its
     * viewType.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.legend_view_layout
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {

    }

    /**
     * This replaces the map reference instead of merging into it, and notifyDataSetChanged rebinds
     * all rows. Labels and images stay as they are; only the counts change.
     */
    fun updateCount(devicesCountList: ConcurrentHashMap<String, Int>) {
        this.devicesCountList = devicesCountList
        notifyDataSetChanged()
    }
}
