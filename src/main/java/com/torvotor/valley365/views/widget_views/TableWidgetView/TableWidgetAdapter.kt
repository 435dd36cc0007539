/*
 * Adapts a list of rows, each a list of strings, to a RecyclerView. getItemViewType supplies the
 * row layout ID, which onCreateViewHolder inflates; binding hands each row's strings to the
 * holder, which rebuilds its columns.
 */
package com.torvotor.valley365.views.widget_views.TableWidgetView

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class TableWidgetAdapter(val activity: Activity) : RecyclerView.Adapter<TableWidgetViewHolder>() {

    /**
     * Replacing this does not refresh the list by itself; the owner must call notifyDataSetChanged
     * afterwards.
     */
    var displayData: ArrayList<ArrayList<String>> = arrayListOf()

    override fun getItemCount(): Int {
        return displayData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableWidgetViewHolder {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(viewType, parent, false)
        return TableWidgetViewHolder(view, activity)
    }

    /**
     * Every position reports the same row layout, so this ID doubles as the resource inflated in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return TableWidgetViewHolder.layoutResource
    }

    override fun onBindViewHolder(holder: TableWidgetViewHolder, position: Int) {
        // Assigning through the holder's setter rebuilds that row's column views.
        holder.textArray = displayData[position]
    }


}
