/*
 * Lists one tappable row per slot of the activity's temporary unit and opens PropertiesActivity
 * for the tapped slot. Row count, row text and click target all come from
 * thisActivity.tempUnit.selectedItemDisplayData, so the adapter holds no row data of its own. No
 * section has child rows; each section is just its group row.
 */
package com.torvotor.valley365.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.DeviceCardDefaultOptionsActivity
import com.torvotor.valley365.activities.PropertiesActivity
import java.util.ArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class DeviceCardDefaultOptionsAdapter(var thisActivity: DeviceCardDefaultOptionsActivity) : SectionedRecyclerViewAdapter() {

    lateinit var listDataHeader: ArrayList<String>

    override fun getGroupCount(): Int {
        // Reports zero rows until the activity says its unit is initialized, so tempUnit is not
        // read before then.
        return if (thisActivity.isThisUnitInitialized()) {
            thisActivity.tempUnit.selectedItemDisplayData.size
        } else {
            0
        }
    }

    override fun getGroup(groupPosition: Int) = null

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupViewHolder =  holder as AgSenseViewHolders.DetailTextViewImageViewHolder
        groupViewHolder.apply {
            textLabel.visibility = View.VISIBLE
            detailTextLabel.visibility = View.VISIBLE
            // Runs on every bind, so the activity's menu icon state is refreshed each time a row
            // is drawn.
            thisActivity.setMenuIconState()
            // Slots are numbered from 1: groupPosition 0 shows the slot title followed by 1.
            textLabel.text = "${thisActivity.getString(R.string.slot_title)} ${groupPosition+1}"
            // Each entry must be a HashMap of strings, and the detail line shows its "name" value.
            val listItemData = thisActivity.tempUnit.selectedItemDisplayData[groupPosition] as java.util.HashMap<String, String>
            detailTextLabel.text = listItemData["name"]
            itemView.setOnClickListener {
                startPropertyActivity(groupPosition)
            }
        }
    }

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
     */
    override fun getGroupItemViewType(groupPosition: Int) = R.layout.list_item_text_image

    override fun getChildrenCount(sectionIndex: Int) = 0

    override fun getChild(sectionIndex: Int, itemIndex: Int) = null

    override fun getChildId(sectionIndex: Int, itemIndex: Int) = itemIndex.toLong()

    override fun getChildItemViewType(sectionIndex: Int, itemIndex: Int) = 0

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val view: View
        // Both branches inflate the viewType layout and build the same holder type.
        return when (viewType) {
            R.layout.list_item_text_image -> {
                view = inflater.inflate(viewType, parent, false)
                AgSenseViewHolders.DetailTextViewImageViewHolder(view)
            }
            else -> {
                view = inflater.inflate(viewType, parent, false)
                AgSenseViewHolders.DetailTextViewImageViewHolder(view)
            }
        }
    }

    private fun startPropertyActivity(groupPosition: Int) {
        // The slot index travels as the "groupPosition" extra. The unit is stored on the
        // application object before launch so PropertiesActivity can reach the same tempUnit. The
        // result returns to thisActivity under request code 100.
        val propertyIntent = Intent(thisActivity, PropertiesActivity::class.java)
        propertyIntent.putExtra("groupPosition", groupPosition)
        (thisActivity.application as RenraRenApplication).tempUnit = thisActivity.tempUnit
        thisActivity.startActivityForResult(propertyIntent, 100)

    }
}
