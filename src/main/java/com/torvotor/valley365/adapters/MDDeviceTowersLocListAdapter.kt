/*
 * Lists tower location titles as centered-text rows, each a group with no children, and shows the
 * row whose title equals the fragment's selectedTowerLocationTitle in black and the rest in gray.
 * Tapping a row first reports it to onItemClickListener, then stores its title in the fragment as
 * the new selection, then rebinds every row so the highlight moves. Both setGroups and the
 * listener must be set before rows are bound or tapped.
 */
package com.torvotor.valley365.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.dataobjects.MDDeviceTowerLocInfoModel
import com.torvotor.valley365.fragments.MDDeviceDetailsViewFragment
import com.torvotor.valley365.listners.OnItemClickListener

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class MDDeviceTowersLocListAdapter(
    var thisActivity: Activity,
    private var mdDeviceDetailsViewFragment: MDDeviceDetailsViewFragment
) :
    SectionedRecyclerViewAdapter() {
    lateinit var mdDeviceTowerLocInfoList: ArrayList<MDDeviceTowerLocInfoModel>

    override fun getGroupCount(): Int {
        return mdDeviceTowerLocInfoList.size
    }

    /**
     * JvmName renames the generated setter so that it does not clash with the explicit
     * setOnItemClickListener below, which has the same JVM signature.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    fun setGroups(mdDeviceTowerLocInfoList: ArrayList<MDDeviceTowerLocInfoModel>) {
        this.mdDeviceTowerLocInfoList = mdDeviceTowerLocInfoList
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
    }

    /**
     * The cast holds because both onCreateViewHolder branches build a SimpleCenterTextViewHolder.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val itemControllerHolder = holder as AgSenseViewHolders.SimpleCenterTextViewHolder
        val mdDeviceTowerLocInfoModel = mdDeviceTowerLocInfoList[groupPosition]

        itemControllerHolder.textLabel.text = mdDeviceTowerLocInfoModel.towerLocationTitle
        // Selection is by title equality, so duplicate titles are all shown in black together.
        if(mdDeviceTowerLocInfoModel.towerLocationTitle==mdDeviceDetailsViewFragment.selectedTowerLocationTitle)
            itemControllerHolder.textLabel.setTextColor(thisActivity.getColor(R.color.black))
        else
            itemControllerHolder.textLabel.setTextColor(thisActivity.getColor(R.color.valley_medium_gray_color))

        // A new click listener is attached on each bind and captures this row's position and
        // model. The listener call runs before the fragment's selection is updated, so it still
        // sees the previous selectedTowerLocationTitle. notifyDataSetChanged then recolors all
        // rows.
        itemControllerHolder.textLabel.setOnClickListener {
            onItemClickListener.onItemInputOptionsClick(groupPosition, 0,null,mdDeviceTowerLocInfoModel)
            mdDeviceDetailsViewFragment.selectedTowerLocationTitle=mdDeviceTowerLocInfoModel.towerLocationTitle
            notifyDataSetChanged()
        }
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
     * With no children, the list consists only of group rows.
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

    /**
     * The layout id serves as the view type that onCreateViewHolder inflates.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_one_center_label
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        val itemView: View = layoutInflater.inflate(viewType, parent, false)
        if (viewType == R.layout.list_item_one_center_label) {
            return AgSenseViewHolders.SimpleCenterTextViewHolder(itemView)
        }
        return AgSenseViewHolders.SimpleCenterTextViewHolder(itemView)
    }
}
