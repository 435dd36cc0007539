/*
 * Holder for the taller tile: overviewItem is cast to OverviewGridItem2 under the same id, and its
 * companion names the second grid layout.
 */
package com.torvotor.valley365.views

import android.view.View

import net.renraren.wagnetmobile.R

class OverviewGridViewHolder2(itemView: View) : OverviewGridViewHolder(itemView) {

    override val overviewItem: OverviewGridItem2 by lazy { view.findViewById<View>(R.id.overview_grid_item) as OverviewGridItem2}

    init {
        View.inflate(view.context, layoutResource, null)
    }

    companion object {
        const val layoutResource = R.layout.view_holder_overview_grid_2
    }
}
