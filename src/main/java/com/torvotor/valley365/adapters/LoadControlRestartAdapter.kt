/*
 * Lists one selectable row per loadControlSettings value and marks the activity's current
 * selection with a check image. A tap writes the chosen setting into the activity's selectedFilter
 * and passes it to childSelectionListener through unitSelected. It then rebinds every row so the
 * check moves to the tapped row. The listener must be set before any tap, because it is lateinit.
 */
package com.torvotor.valley365.adapters

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.LoadControlRestartActivity

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class LoadControlRestartAdapter(var thisActivity: LoadControlRestartActivity) : SectionedRecyclerViewAdapter() {
    /**
     * The generated setter is renamed so it does not clash on the JVM with the explicit
     * setChildSelectionListener, which has the same signature. Reading the property before
     * assignment throws UninitializedPropertyAccessException.
     */
    @set:JvmName("assignChildSelectionListener")
    lateinit var childSelectionListener: ChildSelectionListener
    fun setChildSelectionListener(listener: ChildSelectionListener) { childSelectionListener = listener }

    interface ChildSelectionListener {
        fun onChildClick(selectedChildIndex: Int, commandType: RenraRenApplication.loadControlSettings)
    }

    var listDataChild: ArrayList<String> = arrayListOf()

    fun setGroups(listDataChild: ArrayList<String>) {
        this.listDataChild = listDataChild
    }

    /**
     * The row count equals the number of enum values. Each position is turned into a value with
     * setType or assignLoadControlCommandType.
     */
    override fun getGroupCount(): Int {

        return RenraRenApplication.loadControlSettings.values().size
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
     * All rows share one layout id, which onCreateViewHolder uses as its viewType.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_right_image
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val itemView = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DetailTextViewImageHolder(itemView)
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val viewHolder: AgSenseViewHolders.DetailTextViewImageHolder = holder as AgSenseViewHolders.DetailTextViewImageHolder
        viewHolder.textLabel.visibility = View.VISIBLE
        viewHolder.detailTextLabel.visibility = View.GONE
        // The check drawable is set on every bind, and visibility alone decides whether it
        // appears.
        viewHolder.imageView.setImageDrawable(thisActivity.resources.getDrawable(R.drawable.check))
        val unitText = RenraRenApplication.loadControlSettings.setType(groupPosition).toString(thisActivity)
        viewHolder.textLabel.text = unitText
        // Only the row whose position equals selectedFilter.toInt() shows the check. For example,
        // a value of 2 marks the third row and hides the image on all others.
        if (thisActivity.selectedFilter.toInt() == groupPosition) {
            viewHolder.imageView.visibility = View.VISIBLE
        } else {
            viewHolder.imageView.visibility = View.GONE
        }
        // The activity state is updated before the listener is told and before the rows rebind, so
        // the rebind reads the new selection.
        viewHolder.itemView.setOnClickListener {
            thisActivity.selectedFilter = RenraRenApplication.loadControlSettings.assignLoadControlCommandType(groupPosition)
            unitSelected(viewHolder, RenraRenApplication.loadControlSettings.assignLoadControlCommandType(groupPosition))
            notifyDataSetChanged()
        }
    }

    fun unitSelected(holder: AgSenseViewHolders.DetailTextViewImageHolder, commandType: RenraRenApplication.loadControlSettings) {
        // The index passed to the listener comes from getChildPosition on the holder, not from
        // groupPosition.
        val positionClicked = getChildPosition(holder)
        childSelectionListener.onChildClick(positionClicked, commandType)
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {

    }

    /**
     * The caller must pass a NoResultHolder or the cast throws. The label gets wrap-content size,
     * weight 1 and left gravity, then the no-info text.
     */
    fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        val noResultHolder: AgSenseViewHolders.NoResultHolder = holder as AgSenseViewHolders.NoResultHolder
        val noInfoAvailable = thisActivity.getString(R.string.no_info_title)
        val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.weight = 1.0f
        textParams.gravity = Gravity.LEFT
        noResultHolder.noResultsLabel.layoutParams = textParams
        noResultHolder.noResultsLabel.text = noInfoAvailable
    }
}
