/*
 * Single-choice list adapter over a fixed list of selectable items: it tracks the current
 * selection, toggles it when a row is tapped through the callback handed to each row holder, and
 * then rebinds all rows so check marks follow the model.
 */
package com.torvotor.valley365.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R

class SelectableListItemAdapter(val items: List<SelectableItem>): RecyclerView.Adapter<SelectableItemViewHolder>() {

    /**
     * Starts as the first item already checked, or null if none is.
     */
    var currentSelectedItem: SelectableItem? = items.firstOrNull { it.isChecked}
        private set

    /**
     * Tapping the selected item clears the selection; tapping another unchecks the previous one
     * before checking the new one, so with A selected, tapping B leaves only B checked.
     */
    var itemClickListener: (SelectableItem, Int) -> Unit = { item, _ ->
        if (item.isChecked) {
            item.isChecked = false
            currentSelectedItem = null
        } else {
            currentSelectedItem?.isChecked = false
            item.isChecked = true
            currentSelectedItem = item
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewRoot: ViewGroup, viewType: Int): SelectableItemViewHolder {
        val view = LayoutInflater.from(viewRoot.context).inflate(R.layout.list_item_selectable, viewRoot, false)
        // The listener value is captured when the holder is created, so reassigning
        // itemClickListener later only reaches holders created afterwards.
        return SelectableItemViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: SelectableItemViewHolder, position: Int) {
        viewHolder.bind(items[position])
    }
}
