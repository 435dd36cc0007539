/*
 * Shows a list of dropdown choices, each built from a map with "title", "detailText", "icon" and
 * "isSelected" entries. Taps are reported by list position through clickListener.
 */
package com.torvotor.valley365.adapters

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * Simple adapter for feeding in an arraylist of selection choices
 */
class DropdownSelectionAdapter(val selections: ArrayList<Map<String, Any?>>, val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<AgSenseViewHolders.DropdownSelectionViewHolder>() {
    override fun getItemCount(): Int {
        return selections.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgSenseViewHolders.DropdownSelectionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return AgSenseViewHolders.DropdownSelectionViewHolder(view)
    }

    /**
     * Every row uses one layout, and its resource id serves as the view type that
     * onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.list_item_dropdown
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AgSenseViewHolders.DropdownSelectionViewHolder, position: Int) {
        holder.apply {
            detailLabel.visibility = View.VISIBLE
            val selection = selections[position]

            // title, detailText and isSelected are cast to non-null types, so each map must hold
            // them. Only icon may be null.
            titleLabel.text = selection["title"] as String
            detailLabel.text = selection["detailText"] as String
            iconView.setImageDrawable(selection["icon"] as Drawable?)
            // The status image shows only on selected choices. Hiding it otherwise matters because
            // holders are reused across rows.
            statusImageView.visibility = if (selection["isSelected"] as Boolean) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // An empty detail text hides its label, so the row shows the title alone.
            if (detailLabel.text.isEmpty()) {
                detailLabel.visibility = View.GONE
            } else {
                detailLabel.visibility = View.VISIBLE
            }

            backgroundLayout.cornerRadius = 10f

            // The position is captured at bind time and passed unchanged to clickListener.
            topLayout.setOnClickListener {
                clickListener.invoke(position)
            }
        }
    }
}
