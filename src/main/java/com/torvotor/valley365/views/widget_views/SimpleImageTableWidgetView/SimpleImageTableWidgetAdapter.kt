/*
 * Feeds a list of display maps into a RecyclerView of machine diagnostics rows, and
 * SimpleImageTableWidgetViewHolder binds each row. A row can be tapped only when thisUnit offers
 * the MD command, and a tap reports its position to onItemClickListener. setUnitandTempUnit must
 * run before the first bind, and onItemClickListener must be set before the first tap, or the
 * lateinit access throws.
 */
package com.torvotor.valley365.views.widget_views.SimpleImageTableWidgetView

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.listners.OnItemClickListener

import java.util.ArrayList
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit

class SimpleImageTableWidgetAdapter(val activity: Activity) :
    RecyclerView.Adapter<SimpleImageTableWidgetViewHolder>() {

    lateinit var thisUnit: Unit
    lateinit var tempUnit: Unit
    var displayData = arrayListOf<HashMap<String, String>>()
    lateinit var onItemClickListener: OnItemClickListener


    override fun getItemCount(): Int {
        return displayData.size
    }

    /**
     * getItemViewType returns a layout resource ID, so viewType here is
     * machine_diagnostics_widget_list_item. It is inflated directly without being attached to the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleImageTableWidgetViewHolder {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)
        return SimpleImageTableWidgetViewHolder(view, activity)
    }

    fun setUnitandTempUnit(unit1 : Unit, unit2 : Unit) {
        this.thisUnit = unit1
        this.tempUnit = unit2
    }

    override fun onBindViewHolder(holder: SimpleImageTableWidgetViewHolder, position: Int) {
        holder.setDisplayData(displayData[position])
        if (thisUnit.hasAvailableCommandForKey(activity.resources.getString(R.string.kMDCmdAbility), null)) {
            setViewOpacity(holder.view, 1.0f)
            holder.view.setOnClickListener {
                // Sends the position captured at bind time, with -1 and nulls filling the
                // listener's other parameters.
                onItemClickListener.onItemInputOptionsClick(position, -1, null, null)
            }
        } else {
            setViewOpacity(holder.view, 0.5f)
            holder.view.setOnClickListener(null)
        }
    }

    fun setViewOpacity(view: View, opacity: Float) {
        view.setAlpha(opacity)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.machine_diagnostics_widget_list_item
    }
}
