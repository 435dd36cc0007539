/*
 * Holds one recycler row and forwards work to the Overview3GTo4GSupportListItem inside it, which
 * is looked up lazily and can get a listener through the secondary constructor.
 */
package com.torvotor.valley365.views

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class Overview3Gto4GSupportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val view: View = itemView
    lateinit var context: Context
    /**
     * Looked up on first access, not in the constructor; the !! and cast make a missing or wrong
     * view throw at that point.
     */
    val overviewItem: Overview3GTo4GSupportListItem by lazy { view.findViewById<View>(R.id.overview_list_item)!! as Overview3GTo4GSupportListItem }

    init {
        View.inflate(itemView.context, layoutResource, null)
    }

    constructor(itemView: View, listener: Overview3GTo4GSupportListItem.OverviewListItemListener) : this(itemView) {
        overviewItem.listener = listener
    }

    fun setUnit(unit: Unit) {
        overviewItem.setUnit(unit)
        overviewItem.setupDefaultSensorGlanceView()
    }

    companion object {
        const val layoutResource = R.layout.view_holder_3g_to_4gsupport_overview
    }
}
