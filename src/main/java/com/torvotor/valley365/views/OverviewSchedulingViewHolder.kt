/*
 * View holder for scheduling rows. It finds the scheduling item in its view and passes both Unit
 * and Equipment to that item's setUnit.
 */
package com.torvotor.valley365.views

import android.view.View
import com.torvotor.valley365.dataobjects.Equipment
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

open class OverviewSchedulingViewHolder(itemView: View) : OverviewViewHolder(itemView) {

    override val overviewItem: SchedulingOverviewListItemView by lazy {
        view.findViewById<View>(R.id.scheduling_list_item) as SchedulingOverviewListItemView
    }

    init {
        // The inflated view has no parent and is not kept, so overviewItem is looked up only in
        // view.
        View.inflate(view.context, R.layout.view_holder_scheduling, null)
    }

    override fun setUnit(unit: Unit) {
        overviewItem.setUnit(unit)
    }

    open fun setUnitScheduling(unit: Equipment) {
        overviewItem.setUnit(unit)
    }

    companion object {
        @JvmField
        val layoutResource = R.layout.view_holder_scheduling
    }
}
