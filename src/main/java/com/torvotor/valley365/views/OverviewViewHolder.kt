/*
 * Wraps a RecyclerView row and forwards unit data, a listener and the filter selection to the
 * OverviewListItem found inside the row's view. That child view is looked up lazily, so the first
 * call to setUnit, setFilter or getFilter, or to the three-argument constructor, does the lookup.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

open class OverviewViewHolder : RecyclerView.ViewHolder {
    lateinit var context: Context
    val view : View = itemView

    companion object {
        @JvmField
        val layoutResource = net.renraren.wagnetmobile.R.layout.view_holder_overview
    }

    /**
     * Found by id on first access and cached after that. If the id is missing or the view is of
     * another type, the cast throws at that first access, not when the holder is built.
     */
    open val overviewItem: OverviewListItem by lazy { view.findViewById<View>(net.renraren.wagnetmobile.R.id.overview_list_item) as OverviewListItem }

    open fun setUnit(unit: Unit) {
        overviewItem.setUnit(unit)
    }

    fun setFilter(filter: RenraRenApplication.FilterOption) {
        overviewItem.selectedFilter = filter
    }

    fun getFilter(): RenraRenApplication.FilterOption {
        return overviewItem.selectedFilter
    }

    /**
     * Runs the one-argument constructor first, so itemView is in place before this body triggers
     * the lazy lookup.
     */
    constructor(itemView: View, listener: OverviewListItem.OverviewListItemListener, sizeForTablet: Boolean) : this(itemView) {
        this.overviewItem.listener = listener
    }

    constructor(itemView: View) : super(itemView) {
        View.inflate(itemView.context, layoutResource, null)
    }


}
