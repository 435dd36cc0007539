/*
 * Lists the pumps of a ValleyPumpController, one group per pump, with no child rows. setGroups
 * must run before the adapter is queried. The unit must be a ValleyPumpController, or the casts in
 * the count, type and bind methods throw. The view type is chosen from the pump count. Each pump
 * group binds an OverviewVFDPumpsViewHolder with both the whole unit and the pump at that group's
 * index.
 */
package com.torvotor.valley365.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.views.widget_views.OverviewVFDPumpsViewHolder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class VPCVFDPumpsAdapter(thisActivity: AppCompatActivity): SectionedRecyclerViewAdapter() {
    var thisActivity: AppCompatActivity
    /**
     * Reading this before setGroups throws UninitializedPropertyAccessException.
     */
    lateinit var thisUnit: Unit

    init {
        this.thisActivity = thisActivity
    }

    /**
     * Only stores the unit. The list reflects it after the next adapter refresh.
     */
    fun setGroups(unit: Unit) {
        thisUnit = unit
    }

    /**
     * The group count is the pump count. For example, 3 pumps give groups 0 to 2.
     */
    override fun getGroupCount(): Int {
        return (thisUnit as ValleyPumpController).pumps.size
    }

    /**
     * The choice depends only on the pump count, not on groupPosition, so all groups share one
     * type at any moment.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return if((thisUnit as ValleyPumpController).pumps.size == 0) {
            R.layout.list_item_no_results
        } else{
            R.layout.view_holder_vfdpumps
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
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

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val unitController = thisUnit as ValleyPumpController
        // This uses the same pump-count test as getGroupItemViewType, so the holder cast below
        // matches the layout that was inflated.
        if(unitController.pumps.size == 0){
            //no data - show no info view
            showNoInfoView(holder)
        }else {
            val pumpHolder = holder as OverviewVFDPumpsViewHolder
            if(unitController.pumps.size == 0) {
                pumpHolder.itemView.visibility = View.GONE
            }else {
                // groupPosition indexes the pump list directly.
                val vfdPump = unitController.pumps.get(groupPosition)
                pumpHolder.setUnit(thisUnit)
                pumpHolder.setUnitVFDPump(vfdPump)
            }
        }
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
    }

    /**
     * Replaces the label's layout params with wrap_content, weight 1 and left gravity, then shows
     * the no-info text.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder){
        val noResultHolder = holder as AgSenseViewHolders.NoResultHolder

        val hint = thisActivity.getString(R.string.no_info_title)
        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        params.weight = 1.0f
        params.gravity = Gravity.LEFT
        noResultHolder.noResultsLabel.setLayoutParams(params)
        noResultHolder.noResultsLabel.text = hint
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id, inflated with the activity's inflater.
        val inflater = thisActivity.layoutInflater
        val view = inflater.inflate(viewType,parent,false)
        return when(viewType) {
            R.layout.view_holder_vfdpumps -> OverviewVFDPumpsViewHolder(view)
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(view)
            else -> {OverviewVFDPumpsViewHolder(view)}
        }
    }


}
