/*
 * Grid form of the scheduling holder: it looks up the item by the grid item id and exposes the
 * grid layout resource for whoever inflates the holder.
 */
package com.torvotor.valley365.views

import android.view.View
import net.renraren.wagnetmobile.R

open class OverviewSchedulingGridViewHolder(itemView: View) : OverviewSchedulingViewHolder(itemView) {

    override val overviewItem: SchedulingOverviewListItemView by lazy {
        view.findViewById<View>(R.id.scheduling_overview_grid_item) as SchedulingOverviewListItemView
    }

    init {
        View.inflate(view.context, R.layout.view_holder_overview_scheduling_grid, null)
    }

    companion object {
        @JvmField
        val layoutResource = R.layout.view_holder_overview_scheduling_grid
    }
}
