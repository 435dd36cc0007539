/*
 * Binds either a whole unit or a single VFD pump to the VFD pumps overview list item inside a list
 * view holder. The item view is looked up lazily on first use, and both setters pass straight
 * through to it.
 */
package com.torvotor.valley365.views.widget_views

import android.view.View

import com.torvotor.valley365.views.OverviewViewHolder
import com.torvotor.valley365.views.VFDPumpsOverviewListItemView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Pump
import net.renraren.wagnetmobile.dataobjects.Unit

open class OverviewVFDPumpsViewHolder(itemView: View) : OverviewViewHolder(itemView) {
    override val overviewItem: VFDPumpsOverviewListItemView by lazy {
        view.findViewById<View>(R.id.vfdpumps_list_item) as VFDPumpsOverviewListItemView
    }

    companion object {
        @JvmField
        val layoutResource = R.layout.view_holder_vfdpumps
    }
    init {
        View.inflate(view.context, R.layout.view_holder_vfdpumps, null)
    }

    override fun setUnit(unit: Unit) {
        overviewItem.setUnit(unit)
    }

    open fun setUnitVFDPump(pump: Pump) {
        overviewItem.setUnit(pump)
    }
}
