/*
 * Shows a fixed list of six alert filter options, each with a check image that is visible when the
 * option's label is in the activity's selectedAlerts list. A tap toggles the option, and the
 * adapter changes the activity's selectedAlerts and selectedAlertNameList directly. After each
 * change it rebinds the list and calls invalidateOptionsMenu on the activity. Picking
 * ALL_CATEGORIES replaces the whole selection with that label. Picking any other option first
 * drops ALL_CATEGORIES and then toggles its own label, so the selection never becomes empty.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.AlertsFilterActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class AlertsFilterAdapter(var thisActivity: AlertsFilterActivity) : SectionedRecyclerViewAdapter() {

    companion object {
        /**
         * Shared by every adapter instance through the companion object. It is set true on each
         * selection change and is never reset in this class.
         */
        var isCategoryChanged: Boolean? = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout resource id returned by getGroupItemViewType, so it can be
        // inflated directly.
        val v = thisActivity.layoutInflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(v)
    }

    override fun getGroupCount(): Int {
        // Fixed at six groups with no children, and AlertsFilterType.setType maps positions 0 to 5
        // to options.
        return 6
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val h = holder as AgSenseViewHolders.DetailTextViewImageHolder
        h.textLabel.visibility = View.VISIBLE
        h.detailTextLabel.visibility = View.GONE
        h.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        // The selection is keyed by the localized label string, so membership depends on
        // toString(thisActivity) producing the same text each time.
        val thisFilterOption = RenraRenApplication.AlertsFilterType.setType(groupPosition)
        h.textLabel.setText(thisFilterOption.toString(thisActivity))
        val thisAlertName = thisFilterOption.toString(thisActivity)
        if (thisActivity.selectedAlerts.contains(thisAlertName)) {
            h.imageView.visibility = ImageView.VISIBLE
        } else {
            h.imageView.visibility = ImageView.INVISIBLE
        }

        // The listener captures this row's option and label, and it is replaced on every bind of a
        // recycled view.
        h.itemView.setOnClickListener { validateFilterOptions(thisFilterOption,
                thisAlertName) }
    }

    private fun validateFilterOptions(thisFilterOption : RenraRenApplication.AlertsFilterType,
                                      thisAlertName : String) {
        if (thisFilterOption != RenraRenApplication.AlertsFilterType.ALL_CATEGORIES) {
            // For example, with the selection [All categories], tapping another option sees size 1
            // and sets the flag. It then removes All and adds the new label, leaving a single
            // entry.
            if (thisActivity.selectedAlerts.size == 1) {
                isCategoryChanged = true
            }
            thisActivity.invalidateOptionsMenu()
            thisActivity.selectedAlerts.remove(RenraRenApplication.AlertsFilterType.ALL_CATEGORIES
                    .toString(thisActivity))
            updateSelectedAlerts(thisAlertName)
            notifyDataSetChanged()
        } else {
            // Clears the selection, keeps only the all-categories label, and sets the summary
            // title from the string resource.
            if (thisFilterOption == RenraRenApplication.AlertsFilterType.ALL_CATEGORIES) {
                isCategoryChanged = true
                thisActivity.invalidateOptionsMenu()
                thisActivity.selectedAlerts.clear()
                thisActivity.selectedAlerts.add(thisAlertName)
                thisActivity.selectedAlertNameList = thisActivity.getString(R.string.all_categories_title)
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Adds the label if it is absent. A present label is removed only while more than one is
     * selected, so the last remaining choice cannot be deselected.
     */
    private fun updateSelectedAlerts(thisAlertName: String) {
        if (!thisActivity.selectedAlerts.contains(thisAlertName)) {
            thisActivity.selectedAlerts.add(thisAlertName)
            isCategoryChanged = true
            thisActivity.invalidateOptionsMenu()
        } else {
            if (thisActivity.selectedAlerts.size > 1) {
                thisActivity.selectedAlerts.remove(thisAlertName)
                isCategoryChanged = true
                thisActivity.invalidateOptionsMenu()
            }
        }

        // With three entries the summary reads "3 " plus categories_title. Otherwise the single
        // entry's own label is used, and index 0 exists because the list is never emptied above.
        if (thisActivity.selectedAlerts.size > 1) {
            thisActivity.selectedAlertNameList = thisActivity.selectedAlerts.size.toString() + " " +
                    thisActivity.getString(R.string.categories_title)
        } else {
            thisActivity.selectedAlertNameList = thisActivity.selectedAlerts[0]
        }
        notifyDataSetChanged()
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        // no childs yet, no binding required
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

}
