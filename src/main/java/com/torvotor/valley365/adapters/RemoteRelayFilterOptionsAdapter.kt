/*
 * Drives a one-section filter list made of a header row with a help button, followed by one
 * checkable row per relayCommandType value. Each row derives its command type from its position
 * and shows a check mark when that type equals the activity's selectedFilter. Tapping a row sets
 * isRequiredValueExist, reports the choice to the item listener, stores it as the activity's
 * selectedFilter, rebinds every row and invalidates the options menu. Both listeners are lateinit
 * and must be set before a row or the help button is tapped.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.RemoteRelayFilterOptionsActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class RemoteRelayFilterOptionsAdapter(var thisActivity: RemoteRelayFilterOptionsActivity): SectionedRecyclerViewAdapter() {
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    @set:JvmName("assignOnHelpListener")
    lateinit var onHelpListener: OnHelpListener
    fun setOnHelpListener(listener: OnHelpListener) { onHelpListener = listener }

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_helpview_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // There is one row for each enum constant, so adding a constant adds a row.
        return RenraRenApplication.relayCommandType.values().size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        var thisholder = holder as AgSenseViewHolders.GroupButtonHelpViewHolder
        thisholder.topLayout.setBackgroundColor(thisActivity.resources.getColor(R.color.valley_gray_color))
        thisholder.textLabel.text = thisActivity.getString(R.string.relay_options_title)
        thisholder.imageButton.visibility = View.VISIBLE
        // The help button is labeled "?" and reports the group position to onHelpListener.
        thisholder.imageButton.text = "?"

        thisholder.imageButton.setOnClickListener{
            onHelpCall(groupPosition)
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val holder = holder as AgSenseViewHolders.DetailTextViewImageHolder
        holder.textLabel.visibility = View.VISIBLE
        holder.detailTextLabel.visibility = View.GONE
        holder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))

        // the third row maps to command type 3, the others to their position
        val newfilterType = if (childPosition == 2) {3} else {childPosition}
        // The mapped number is converted to the enum value, which then serves both as the row
        // label and as the key compared with selectedFilter.
        val thisfilterType = RenraRenApplication.relayCommandType.assignRelayCommandType(newfilterType)
        holder.textLabel.text = thisfilterType.toString(thisActivity)
        // INVISIBLE rather than GONE keeps the image's space, so labels stay aligned whether or
        // not a row is checked.
        if (thisfilterType == thisActivity.selectedFilter) {
            holder.imageView.visibility = View.VISIBLE
        }
        else {
            holder.imageView.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            // The flag is true when the tapped type differs from selectedTempFilter. It is set
            // before the listener runs, and selectedFilter still holds the previous choice while
            // the listener executes.
            RemoteRelayFilterOptionsActivity.isRequiredValueExist = thisActivity.selectedTempFilter != thisfilterType
            onItemClickCall(childPosition,thisfilterType)
            thisActivity.selectedFilter = thisfilterType
            // Rebinding every row hides the old check mark and shows the new one.
            notifyDataSetChanged()

            // Makes the activity rebuild its options menu after the selection and flag have
            // changed.
            thisActivity.invalidateOptionsMenu()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val thisInflater = thisActivity.layoutInflater
        val view = thisInflater.inflate(viewType, parent, false)
        when (viewType) {
            R.layout.list_item_group_helpview_button -> {
                return AgSenseViewHolders.GroupButtonHelpViewHolder(view)
            }
            R.layout.list_item_right_image -> {
                return AgSenseViewHolders.DetailTextViewImageHolder(view)
            }
            else -> {
                // Unknown view types fall back to the detail row holder.
                return AgSenseViewHolders.DetailTextViewImageHolder(view)
            }
        }
    }

    fun onItemClickCall(childPosition:Int,
                        assignRelayCommandType: RenraRenApplication.relayCommandType) {
        onItemClickListener.onItemClick(childPosition,assignRelayCommandType)
    }

    fun onHelpCall(groupposition:Int) {
        onHelpListener.onHelpClick(groupposition)
    }


    interface OnItemClickListener {
        fun onItemClick(childPosition:Int,assignRelayCommandType: RenraRenApplication.relayCommandType)
    }

    interface OnHelpListener {
        fun onHelpClick(groupposition:Int)
    }
}
