/*
 * Grid version of OverviewViewHolder that narrows overviewItem to the OverviewGridItem found by id
 * in the row, looked up on first use.
 */
package com.torvotor.valley365.views

import android.view.View

import net.renraren.wagnetmobile.R

open class OverviewGridViewHolder(itemView: View) : OverviewViewHolder(itemView) {

    override val overviewItem: OverviewGridItem by lazy { view.findViewById<View>(R.id.overview_grid_item) as OverviewGridItem}

    init {
        View.inflate(view.context, layoutResource, null)
    }

    companion object {
        const val layoutResource = R.layout.view_holder_overview_grid
    }
}
