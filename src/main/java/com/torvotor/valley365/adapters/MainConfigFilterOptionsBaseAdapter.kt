package com.torvotor.valley365.adapters

import android.app.Activity
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * What the config option screens with a choice group and an options group share. Group 0 lists the
 * choices, with a check mark on the chosen one; group 1 holds the options as [title, value, field
 * type]. The collections are the caller's own (see setGroups); S is the element type the caller
 * keeps, String or String?. View types are layout ids.
 */
abstract class MainConfigFilterOptionsBaseAdapter<S : String?>(protected val host: Activity) : SectionedRecyclerViewAdapter() {

    var listDataHeader: List<S> = ArrayList()
    var listDataChild: Map<S, List<List<S>>?> = HashMap()

    /**
     * Keeps the caller's collections as they are; the caller refreshes the list afterwards.
     */
    fun setGroups(listDataHeader: List<S>, listDataChild: Map<S, List<List<S>>?>) {
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    override fun getGroupCount(): Int = if (listDataHeader.size > 0) listDataHeader.size else 1

    override fun getChildrenCount(groupPosition: Int): Int {
        if (listDataHeader.size == 0) return 0
        return listDataChild[listDataHeader[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getChild(groupPosition: Int, childPosition: Int): Any? =
        listDataChild[listDataHeader[groupPosition]]?.get(childPosition)

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getGroupItemViewType(groupPosition: Int): Int =
        if (listDataHeader.size == 0) R.layout.list_item_no_results else R.layout.list_item_group_helpview_button

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int =
        if (groupPosition == 0) R.layout.list_item_right_image else R.layout.list_item_child_textview

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = host.layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.list_item_no_results -> AgSenseViewHolders.NoResultHolder(itemView)
            R.layout.list_item_right_image -> AgSenseViewHolders.DetailTextViewImageHolder(itemView)
            R.layout.list_item_child_textview -> AgSenseViewHolders.CommonChildTextViewHolder(itemView)
            else -> AgSenseViewHolders.GroupButtonHelpViewHolder(itemView)
        }
    }

    override fun onBindGroupViewHolder(viewHolder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (listDataHeader.size == 0) {
            showNoInfoView(viewHolder)
            return
        }
        val holder = viewHolder as AgSenseViewHolders.GroupButtonHelpViewHolder
        holder.imageButton.visibility = View.GONE
        holder.textLabel.text = listDataHeader[groupPosition]
    }

    /** The row [title, value, field type] of a child. */
    protected fun rowValues(groupPosition: Int, childPosition: Int): List<S> =
        listDataChild[listDataHeader[groupPosition]]!![childPosition]

    /** A choice row of group 0: its label, the check mark when chosen, and what a tap does. */
    protected fun bindCheckRow(viewHolder: RecyclerView.ViewHolder, label: String?, checked: Boolean, onClick: () -> kotlin.Unit) {
        val holder = viewHolder as AgSenseViewHolders.DetailTextViewImageHolder
        holder.textLabel.visibility = View.VISIBLE
        holder.detailTextLabel.visibility = View.GONE
        holder.imageView.setImageDrawable(host.resources.getDrawable(R.drawable.check, null))
        holder.textLabel.text = label
        holder.imageView.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { onClick() }
    }

    /** An option row of group 1 with its title, the extra parts of the shared row layout hidden. */
    protected fun bindOptionRow(viewHolder: RecyclerView.ViewHolder, title: String): AgSenseViewHolders.CommonChildTextViewHolder {
        val holder = viewHolder as AgSenseViewHolders.CommonChildTextViewHolder
        holder.textName.text = title
        holder.textFieldsLayout.visibility = View.VISIBLE
        holder.btnSetCentreCorner.visibility = View.GONE
        holder.resolveMismatchLayout.visibility = View.GONE
        holder.toggleValue.visibility = View.GONE
        return holder
    }

    /**
     * Shows a row's value: in an edit row as the hint (after Done the field is emptied so the hint
     * shows again), otherwise as the label.
     */
    protected fun showValue(holder: AgSenseViewHolders.CommonChildTextViewHolder, editable: Boolean, value: String) {
        holder.textValue.visibility = if (editable) View.VISIBLE else View.GONE
        holder.textLabel.visibility = if (editable) View.GONE else View.VISIBLE
        if (editable) holder.textValue.hint = Editable.Factory.getInstance().newEditable(value) else holder.textLabel.text = value
    }

    fun showNoInfoView(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as AgSenseViewHolders.NoResultHolder
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.weight = 1.0f
        params.gravity = Gravity.LEFT
        holder.noResultsLabel.layoutParams = params
        holder.noResultsLabel.text = host.getString(R.string.no_info_title)
    }
}
