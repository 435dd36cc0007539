/*
 * Lists data group titles and highlights the row whose title equals thisDataGroup.title. Tapping a
 * row sends a local broadcast carrying that row's displayed title under "selectedGroup", so the
 * selection is handled by whichever receiver listens rather than by the adapter. thisDataGroup
 * must be assigned before binding or before asking for the scroll position, because both read it.
 */
package net.renraren.wagnetmobile.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.DataGroup
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SimpleTextViewHolder

class GroupSelectionAdapter(var thisActivity: Activity) : RecyclerView.Adapter<SimpleTextViewHolder>() {

    /**
     * Reading this before it is assigned throws.
     */
    lateinit var thisDataGroup: DataGroup
    var dataGroupTitles: ArrayList<String>? = ArrayList()

    /**
     * Returns the index of the first title equal to the current group's title, for scrolling, and
     * 0 when none matches. For example, titles [A, B, C] with current title B give 1. It throws if
     * dataGroupTitles was set to null.
     */
    fun getScrollPositionForDataGroup():Int {
        dataGroupTitles!!.indices.forEach {
            if(dataGroupTitles?.get(it) == thisDataGroup.title) return it
        }
        return 0
    }

    override fun getItemCount(): Int {
        Log.d("GroupSelectionAdapter","getItemCount")
        // A null list counts as empty.
        return dataGroupTitles?.count() ?: 0
    }

    override fun onBindViewHolder(holder: SimpleTextViewHolder, position: Int) {
        Log.d("GroupSelectionAdapter","onBindViewHolder")
        holder.textLabel.text = dataGroupTitles?.get(position)
        // Both branches set the background and text colors, so recycled holders do not keep the
        // highlight from a previous row.
        if(dataGroupTitles?.get(position) == thisDataGroup.title) {
            holder.backgroundLayout.setBackgroundColor(
                    thisActivity.resources.getColor(R.color.agsense_green))
            holder.textLabel.setTextColor(Color.WHITE)
        } else {
            holder.backgroundLayout.setBackgroundColor(
                    thisActivity.resources.getColor(R.color.widget_background_gray))
            holder.textLabel.setTextColor(
                    thisActivity.resources.getColor(R.color.agsense_dark_text_color))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleTextViewHolder {
        Log.d("GroupSelectionAdapter","onCreateViewHolder")

        val view = thisActivity.layoutInflater.inflate(viewType, parent, false)
        val viewHolder = SimpleTextViewHolder(view)

        // The listener is set once per holder but reads the label at click time, so it sends
        // whichever title the holder is currently bound to.
        viewHolder.backgroundLayout.setOnClickListener {
            val intent = Intent(thisActivity.getString(R.string.kDataGroupSelectedBroadcast))
            intent.putExtra("selectedGroup", viewHolder.textLabel.text)
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent)
        }

        return viewHolder
    }

    /**
     * The single view type is the layout id, which onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.list_item_one_label
    }

}
