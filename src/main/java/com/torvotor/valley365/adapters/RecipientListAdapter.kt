/*
 * Shows exactly one row, with no children, inflated from view_items_recipient_list and bound to a
 * RecipientListViewHolder. Both the name and contact labels are made visible and given the same
 * constant text. Nothing in the row depends on groupPosition or on the activity's data, and the
 * activity is used only for its layout inflater.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.AlertDetailsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Adapter for sectioned view showing the recipients of an alert
 */

class RecipientListAdapter(var thisActivity: AlertDetailsActivity) : SectionedRecyclerViewAdapter() {


    /**
     * viewType is inflated as a layout resource id, the one getGroupItemViewType returns, and is
     * always wrapped in a RecipientListViewHolder whatever that layout is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        val layoutInflater = thisActivity.layoutInflater
            view = layoutInflater?.inflate(viewType, parent, false)
            return AgSenseViewHolders.RecipientListViewHolder(view)
    }




    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The cast throws ClassCastException for any holder that is not a RecipientListViewHolder.
        var dataExpandableListViewHolder = holder as AgSenseViewHolders.RecipientListViewHolder
        dataExpandableListViewHolder.recipientNameLabel.visibility = View.VISIBLE
        dataExpandableListViewHolder.recipientContactLabel.visibility = View.VISIBLE
        dataExpandableListViewHolder.recipientNameLabel.text = " jdoe@mail.example "
        dataExpandableListViewHolder.recipientContactLabel.text = " jdoe@mail.example "
    }




    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.view_items_recipient_list
    }

    override fun getGroupCount(): Int {
        // Fixed at one, whatever the activity's state.
        return 1
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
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
