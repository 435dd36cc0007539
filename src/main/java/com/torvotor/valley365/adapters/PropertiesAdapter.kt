/*
 * Lists the entries of the activity's thisUnit available-item data, one row each and no child
 * rows. It checks the row whose type matches the item chosen in tempUnit at the activity's
 * groupPosition. Until the activity reports thisUnit initialized, the list has no rows and binding
 * fills in no data. A tap stores the row's type, value and label as a JSON object in
 * tempUnit.defaultItems at that same position, then rebinds every row so the check follows the new
 * choice.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.PropertiesActivity

import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

import org.json.JSONObject

class PropertiesAdapter(var thisActivity: PropertiesActivity) : SectionedRecyclerViewAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        var layoutInflater = thisActivity.layoutInflater
        view = layoutInflater?.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(view)
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        var viewHolder = (holder as AgSenseViewHolders.DetailTextViewImageHolder)
        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE

        viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        if (thisActivity.isThisUnitInitialized()) {
            val availableItems = thisActivity.thisUnit.getAvailableItemDisplayData()
            // Each entry must be a HashMap, or this cast throws ClassCastException.
            val availableItem = availableItems[groupPosition] as HashMap<*, *>
            // thisActivity.groupPosition is the activity's own field and indexes the selected
            // items. It is not this method's groupPosition parameter, which indexes the available
            // items.
            val type = thisActivity.tempUnit.getSelectedItemDisplayData()[thisActivity.groupPosition] as HashMap<*, *>
            val typeValue = "${type["type"]}"
            // Both sides are compared as strings, so an Int 3 and a String "3" match. Two missing
            // types both become "null" and also match.
            if ("${availableItem["type"]}" == typeValue) {
                viewHolder.imageView.setVisibility(View.VISIBLE)
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE)
            }
            // A missing label casts to null and leaves the text empty.
            viewHolder.textLabel.text = availableItem["label"] as CharSequence?
            viewHolder.itemView.setOnClickListener {
                // The listener keeps the availableItem from this bind. The JSON object copies its
                // three values when the row is tapped.
                var jsonObject = JSONObject()
                jsonObject.put("type", availableItem["type"])
                jsonObject.put("value", availableItem["value"])
                jsonObject.put("label", availableItem["label"])

                thisActivity.tempUnit.defaultItems.put(thisActivity.groupPosition, jsonObject)
                this.notifyDataSetChanged()

            }

        }
    }
    override fun getGroupCount(): Int {
        if (thisActivity.isThisUnitInitialized()) {
            var availableItems = thisActivity.thisUnit.getAvailableItemDisplayData()
            return availableItems.size
        } else {
            return 0
        }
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
