/*
 * Lists every fieldinfoColorType value as a row with a colored circle icon, the type's label and a
 * check mark on the activity's current filter. Tapping a row first reports the position and type
 * to the registered OnItemClickListener. It then stores the type as the activity's selectedFilter,
 * redraws the rows and asks the activity to rebuild its options menu. The listener must be set
 * before any row is tapped.
 */
package com.torvotor.valley365.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.FieldInfoColorFilterOptionsActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.fieldinfoColorType
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class FieldInfoColorFilterOptionsAdapter(var thisActivity: FieldInfoColorFilterOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * The renamed setter keeps the generated property setter from clashing on the JVM with the
     * explicit setOnItemClickListener below. Both would otherwise compile to the same signature.
     * Being lateinit, reading the property before assignment throws
     * UninitializedPropertyAccessException.
     */
    @set:JvmName("assignOnItemClickListener")
    lateinit var onItemClickListener: OnItemClickListener
    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)
        // Both branches build the same holder type, so any view type gets an
        // IconTextViewImageHolder.
        return when (viewType) {
            R.layout.list_item_right_left_image -> AgSenseViewHolders.IconTextViewImageHolder(view)
            else -> AgSenseViewHolders.IconTextViewImageHolder(view)
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.IconTextViewImageHolder
        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE
        // The red default also covers positions above 9, which match no case below.
        var drawableIcon: Drawable = thisActivity.getResources().getDrawable(R.drawable.red_circle)
        // The icon is chosen by row position, while the label and the selection test use
        // assignColorCommandType(groupPosition). Icon and label match only while that function
        // maps positions 0 to 9 in this same color order.
        when (groupPosition) {
            0 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.red_circle)
            }
            1 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.orange_circle)
            }
            2 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.yellow_circle)
            }
            3 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.lime_green_circle)
            }
            4 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.green_circle)
            }
            5 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.violet_circle)
            }
            6 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.magenta_circle)
            }
            7 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.white_circle)
            }
            8 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.gray_circle)
            }
            9 -> {
                drawableIcon = thisActivity.getResources().getDrawable(R.drawable.black_circle)
            }

        }
        viewHolder.iconView.setImageDrawable(drawableIcon)
        val drawableSelected = thisActivity.getResources().getDrawable(R.drawable.check)
        viewHolder.imageView.setImageDrawable(drawableSelected)
        val thisType = fieldinfoColorType.assignColorCommandType(groupPosition)
        viewHolder.textLabel.text = thisType.toString(thisActivity)
        // The check mark shows only on the row whose type equals selectedFilter. INVISIBLE keeps
        // the icon's space for the other rows.
        if (thisType == thisActivity.selectedFilter) viewHolder.imageView.visibility = View.VISIBLE else viewHolder.imageView.visibility = View.INVISIBLE
        viewHolder.itemView.setOnClickListener {
            val assignRelayCommandType = fieldinfoColorType.assignColorCommandType(groupPosition)
            // The listener runs before selectedFilter changes, so code inside it still sees the
            // previous filter on the activity.
            onItemClickCall(groupPosition, assignRelayCommandType)
            val newFilter = fieldinfoColorType.assignColorCommandType(groupPosition)
            thisActivity.selectedFilter = newFilter
            notifyDataSetChanged()
            // Rebuilding the options menu lets menu items reflect the new filter.
            thisActivity.invalidateOptionsMenu()
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    override fun getGroupCount(): Int {
        // One row per enum constant, so adding a constant adds a row. That row falls back to the
        // red icon unless a case is added above.
        return fieldinfoColorType.values().size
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
        // This layout id is also the viewType that onCreateViewHolder inflates.
        return R.layout.list_item_right_left_image
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        // No child rows exist, since getChildrenCount returns 0, so this value is never used for
        // inflation.
        return 0
    }

    interface OnItemClickListener {
        fun onItemClick(childPosition: Int, assignRelayCommandType: fieldinfoColorType)
    }

    /**
     * Callers pass the group position here, since the list has no child rows.
     */
    fun onItemClickCall(childPosition: Int, assignRelayCommandType: fieldinfoColorType) {
        onItemClickListener.onItemClick(childPosition, assignRelayCommandType)
    }
}
