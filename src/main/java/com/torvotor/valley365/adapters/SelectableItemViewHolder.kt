/*
 * Shows one selectable entry in a list row, with its name as the label and a check image visible
 * only while the entry is checked; taps go to the callback the adapter supplies.
 */
package com.torvotor.valley365.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show

import net.renraren.wagnetmobile.R

class SelectableItemViewHolder(
        private val view: View,
        private val clickListener: (SelectableItem, Int) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val textView: TextView = view.findViewById(R.id.text_label)
    private val imageView: ImageView = view.findViewById(R.id.image_check)

    fun bind(item: SelectableItem) {
        textView.text = item.name
        if (item.isChecked) {
            imageView.show()
        } else {
            imageView.hide()
        }
        // The position is read when the tap happens, not at bind time, so it follows the holder as
        // rows move; the listener is replaced on every bind.
        view.setOnClickListener { clickListener(item, adapterPosition) }
    }

}
