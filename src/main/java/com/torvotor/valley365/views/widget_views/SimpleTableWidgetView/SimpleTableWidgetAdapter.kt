/*
 * Feeds rows of string maps into a RecyclerView, one SimpleTableWidgetViewHolder per map. Every
 * row shares one view type, and that view type is itself the layout resource inflated for new
 * holders.
 */
package com.torvotor.valley365.views.widget_views.SimpleTableWidgetView

import android.app.Activity
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class SimpleTableWidgetAdapter(val activity: Activity): RecyclerView.Adapter<SimpleTableWidgetViewHolder>() {

    var displayData: ArrayList<HashMap<String, String>> = ArrayList()

    override fun getItemCount() = displayData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleTableWidgetViewHolder {
        val layoutInflater = activity.layoutInflater
        // viewType is always SimpleTableWidgetViewHolder.layoutResource, as returned by
        // getItemViewType, so it is inflated directly as a layout id.
        var view = layoutInflater.inflate(viewType, parent, false)
        return SimpleTableWidgetViewHolder(view)
    }

    override fun onBindViewHolder(holder: SimpleTableWidgetViewHolder, position: Int) {
        val data = displayData.get(position)
        holder.setDisplayData(data)
    }

    override fun getItemViewType(position: Int): Int = SimpleTableWidgetViewHolder.layoutResource



}
