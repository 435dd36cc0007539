/*
 * Feeds a sectioned help sidebar from three parallel structures: header titles in listDataHeader,
 * plus child strings and icon resource IDs in maps keyed by those same titles. Layout resource IDs
 * serve as view types, and onCreateViewHolder turns each one into the matching holder class. Empty
 * data falls back to a "no info" row: no headers give one no-results group, and an empty child map
 * gives one no-results child per group. Data is replaced through setGroups or setGroupsWithIcon,
 * and setSpannable switches on error highlighting; none of these refresh the list themselves.
 */
package com.torvotor.valley365.adapters

import android.app.Activity
import android.content.res.Resources
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class HelpSidebarAdapter(var thisActivity: Activity) : SectionedRecyclerViewAdapter() {

    // maps header titles : child titles
    open var listDataChild: HashMap<String, ArrayList<String>> = HashMap<String, ArrayList<String>>()
    /**
     * Icon IDs per header title; entry n belongs to child n+1, because the first child of a
     * section shows no icon.
     */
    open var listDataIcons: HashMap<String, ArrayList<Int>> = HashMap<String, ArrayList<Int>>()
    /**
     * Order here sets group order, and each title doubles as the key into both maps.
     */
    open var listDataHeader: ArrayList<String> = ArrayList()

    /**
     * When true, child rows colour the invalid-auto-calculations phrase.
     */
    private var isSpannable : Boolean = false



    // Pass on header data and hashmap of string : data
    fun setGroups(listDataHeader: ArrayList<String>, listDataChild:  HashMap<String, ArrayList<String>>){
        // Only the header and child references are swapped; listDataIcons keeps whatever it held
        // before, and the caller must notify the adapter to redraw.
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
    }

    fun setGroupsWithIcon(listDataHeader: ArrayList<String>, listDataChild:  HashMap<String, ArrayList<String>>, listDataIcons: HashMap<String, ArrayList<Int>>){
        this.listDataHeader = listDataHeader
        this.listDataChild = listDataChild
        this.listDataIcons = listDataIcons
    }

    override fun getGroupCount(): Int {
        if(listDataHeader.size > 0) {
            return listDataHeader.size
        }
        return 1 // for no results
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty child map reports one placeholder child for every group.
        if(listDataChild.size == 0){
            return 1 // for no results
        }
        // Otherwise the header's entry is required, since a title missing from the map makes the
        // !! throw.
        return listDataChild.get(listDataHeader.get(groupPosition))?.size!!
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null // not used
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return listDataChild.get(listDataHeader.get(groupPosition))?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // Both empty checks pick the no-results layout, which onCreateViewHolder maps to
        // NoResultHolder; the bind methods repeat the same checks, so holder and data agree.
        if(listDataHeader.size == 0) {
            return R.layout.list_item_no_results
        }
        return R.layout.list_item_header_helpsidebar
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        if(listDataChild.size == 0) {
            return R.layout.list_item_no_results
        }
        return R.layout.list_item_child_helpsidebar
    }


    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {

        if(listDataHeader.size == 0){
            showNoInfoView(holder)
        }
        else {
            val groupHolder = holder as AgSenseViewHolders.HelpSidebarGroupViewHolder
            if(listDataHeader.size == 0){
                groupHolder.itemView.visibility = View.GONE
                return
            }
            val headerTitleObj = listDataHeader.get(groupPosition)
            // An empty title keeps the row but drops the label padding and clears the text.
            if(headerTitleObj.length == 0){
                groupHolder.textLabel.setPadding(0,0,0,0)
                groupHolder.textLabel.visibility = View.VISIBLE
                groupHolder.textLabel.text = ""
                return //no text label
            }
            /** get the padded label text, but check if it is to be hidden **/
            groupHolder.textLabel.setPadding(0,margin(10f),0,margin(10f))
            // Together with the padding set just above, this undoes what an empty or hidden title
            // left on a recycled holder.
            groupHolder.textLabel.visibility = View.VISIBLE
            val headerTitle: String = listDataHeader.get(groupPosition)
            // Titles equal to the ar_as or options string keep their row but hide the label.
            if(headerTitle == thisActivity.getString(R.string.ar_as_title) || headerTitle == thisActivity.getString(R.string.options_title)){
                groupHolder.textLabel.visibility = View.GONE
            }
            groupHolder.textLabel.text = headerTitle
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if(listDataChild.size == 0){
            showNoInfoView(holder)
        }
        else{
            val childHolder = holder as AgSenseViewHolders.HelpSidebarChildViewHolder

            /** get the simple text **/
            val listChildItem = listDataChild.get(listDataHeader.get(groupPosition)!!)!!.get(childPosition)

            childHolder.textLabel.text = listChildItem

            /** highlight certain section, if found and enabled **/
            // spannable for certain commands
            if(isSpannable) {
                val invalidAutoCalcSpan: String = thisActivity.getString(R.string.invalid_auto_calculations)
                // The phrase is searched for inside the child text, and colouring runs from its
                // start to the end of the item: if it begins at index 12 of a 40-character item,
                // characters 12 to 39 turn error_dark.
                val invalidAutoCalcIndex: Int = listChildItem!!.indexOf(invalidAutoCalcSpan)
                if (invalidAutoCalcIndex != -1) {
                    val sb = SpannableString(listChildItem)
                    val fcs = ForegroundColorSpan(
                        ContextCompat.getColor(
                            thisActivity,
                            R.color.error_dark
                        )
                    )
                    sb.setSpan(fcs, invalidAutoCalcIndex, listChildItem.length, 0)
                    // The spanned copy replaces the plain text set above only when the phrase is
                    // found.
                    childHolder.textLabel.setText(sb)
                }
            }

            /** check and add 'list items' icons **/
            val thisCellIcons = listDataIcons.get(listDataHeader.get(groupPosition)!!)
            // The first child of each section shows no icon.
            if(childPosition == 0){
                childHolder.indication_icon.visibility = View.GONE
            }
            else {
                // Children beyond the icon list hide the icon: with one icon, child 1 uses entry
                // 0, while child 2 has none because 1 < 2. The !! needs an icon entry for this
                // header, which setGroups alone does not supply.
                if(thisCellIcons!!.size < childPosition){
                    childHolder.indication_icon.visibility = View.GONE
                }
                else {
                    val iconDrawable = thisCellIcons.get(childPosition - 1) // first entry ('') does not have an icon
                    childHolder.indication_icon.visibility = View.VISIBLE
                    val drawable = thisActivity.resources.getDrawable(iconDrawable)
                    childHolder.indication_icon.setImageDrawable(drawable)
                }
            }
        }
    }


    /**
     * Used for both header and child placeholders; the cast holds when the group or child view
     * type picked list_item_no_results.
     */
    open fun showNoInfoView(holder: RecyclerView.ViewHolder) {
        /** when there are no dates available **/
        val noResultsHolder: AgSenseViewHolders.NoResultHolder = holder as AgSenseViewHolders.NoResultHolder
        val noResultsString : String = thisActivity.getString(R.string.no_info_title)
        // Fresh layout params are applied on every bind, so the label's own XML sizing is replaced
        // each time.
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.weight = 1.0f
        params.gravity = Gravity.LEFT

        noResultsHolder.noResultsLabel.setLayoutParams(params);
        noResultsHolder.noResultsLabel.text = noResultsString
        return
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val v: View = inflater.inflate(viewType, parent, false)
        val viewHolder: RecyclerView.ViewHolder

        // Any unknown view type falls back to the header holder.
        when (viewType) {

            R.layout.list_item_header_helpsidebar -> viewHolder = AgSenseViewHolders.HelpSidebarGroupViewHolder(v)
            R.layout.list_item_child_helpsidebar -> viewHolder = AgSenseViewHolders.HelpSidebarChildViewHolder(v)

            R.layout.list_item_no_results -> viewHolder = AgSenseViewHolders.NoResultHolder(v)
            else -> viewHolder = AgSenseViewHolders.HelpSidebarGroupViewHolder(v)
        }
        return viewHolder
    }

    fun margin(value: Float): Int {
        val r: Resources = thisActivity.resources
        // Converts density-independent pixels to pixels and truncates, so 10dp gives 20 at density
        // 2.0 and 15 at density 1.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.displayMetrics).toInt()
    }

    fun setSpannable(spannable: Boolean) {
        // Takes effect only on rows bound after the call.
        this.isSpannable = spannable
    }
}
