/*
 * Shows a single-level list of farms with an "all farms" row on top and a check mark on the
 * selected row. Tapping a row updates the selection state held in static fields of
 * FarmListActivity, then rebuilds the selected and displayed user groups from
 * FarmListActivity.userGroups. It saves the selected group ids to SharedPreferences and redraws
 * the list. The group view type doubles as the layout resource id, which onCreateViewHolder
 * inflates directly.
 */
package com.torvotor.valley365.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.FarmListActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * thisActivity supplies the inflater, resources, strings, farmsList and SharedPreferences.
 * Selection state is read and written through FarmListActivity's static fields, not through this
 * instance.
 */
class FarmListAdapter(var thisActivity: FarmListActivity) : SectionedRecyclerViewAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        // viewType is the layout id from getGroupItemViewType, so every row becomes a
        // DetailTextViewImageHolder.
        val view = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(view)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val holderDetailTextViewImage = holder as AgSenseViewHolders.DetailTextViewImageHolder
        val drawableSelected = thisActivity.getResources().getDrawable(R.drawable.check)
        holderDetailTextViewImage.imageView.setImageDrawable(drawableSelected)
        // INVISIBLE rather than GONE keeps the check mark's space, so labels stay aligned whether
        // or not a row is selected.
        holderDetailTextViewImage.detailTextLabel.visibility = View.GONE
        // Position 0 is the "all farms" row; the farms follow it.
        if (groupPosition == 0) {
            holderDetailTextViewImage.textLabel.text = thisActivity.getString(R.string.all_farms_title)
            // A selection of -1 also puts the check mark on the "all farms" row.
            if (FarmListActivity.selectedIndexFarm == 0 || FarmListActivity.selectedIndexFarm == -1) {
                holderDetailTextViewImage.imageView.visibility = View.VISIBLE
            } else {
                holderDetailTextViewImage.imageView.visibility = View.INVISIBLE
            }
            holderDetailTextViewImage.itemView.setOnClickListener { updateSelectedFarms(0) }
        } else {
            // Row positions are offset by one for the "all farms" row: position 3 reads
            // farmsList[2].
            val thisFarm = thisActivity.farmsList[groupPosition - 1]
            val thisLabel = thisFarm.name
            holderDetailTextViewImage.textLabel.text = thisLabel
            // Matching uses the farm's index property, not its row position.
            if (FarmListActivity.selectedIndexFarm == thisFarm.index) {
                holderDetailTextViewImage.imageView.visibility = View.VISIBLE
            } else {
                holderDetailTextViewImage.imageView.visibility = View.INVISIBLE
            }
            holderDetailTextViewImage.itemView.setOnClickListener { updateSelectedFarms(thisFarm.index) }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun getGroupCount(): Int {
        // With an empty farmsList this still yields one row, the "all farms" row.
        return thisActivity.farmsList.size + 1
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

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    /**
     * Takes a farm index, or 0 for all farms. Example: tapping a farm with index 7 when 0 was
     * selected sets selectedIndexFarm to 7. selectedGroups then holds the indexes, as strings, of
     * every user group whose farmId is 7.
     */
    fun updateSelectedFarms(thisFarmIndex: Int) {
        // Re-tapping the selected row skips this block, so selectedGroups is left as it stands.
        if (FarmListActivity.selectedIndexFarm != thisFarmIndex) {
            FarmListActivity.selectedIndexFarm = thisFarmIndex
            FarmListActivity.selectedGroups = ArrayList()
            for (thisUserGroup in FarmListActivity.userGroups) {
                if (thisUserGroup.farmId == FarmListActivity.selectedIndexFarm || FarmListActivity.selectedIndexFarm == 0) {
                    FarmListActivity.selectedGroups.add(thisUserGroup.index.toString())
                }
            }
        }
        // These run even when the selection is unchanged, so the displayed groups are re-derived
        // and re-saved on every tap.
        updateDisplayedUserGroups()
        saveSelectedGroups()
        notifyDataSetChanged()
    }

    fun updateDisplayedUserGroups() {
        // A new list replaces the old one each time, so entries from an earlier selection do not
        // remain.
        FarmListActivity.displayedUserGroups = ArrayList()
        for (thisUserGroup in FarmListActivity.userGroups) {
            if (FarmListActivity.selectedIndexFarm == thisUserGroup.farmId || FarmListActivity.selectedIndexFarm == 0) {
                FarmListActivity.displayedUserGroups.add(thisUserGroup)
            }
        }
    }

    fun saveSelectedGroups() {
        // apply() writes in the background. The list becomes a set, so duplicate ids collapse and
        // order is not kept.
        val sharedPreferences = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        val editor = sharedPreferences!!.edit()
        editor.putStringSet("selectedGroups", FarmListActivity.selectedGroups.toMutableSet())
        editor.apply()
    }
}
