/*
 * Shows a list of card-form error messages, one row per string, using only top-level groups with
 * no children. updateList swaps in a new list and redraws every row, and onBindGroupViewHolder
 * writes the string at the row's position into the holder's errorInfo text.
 */
package org.torvotor.billingplatform.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter

import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder

class CardFormErrorInfoWidgetViewAdapter(var thisActivity: Context) : SectionedRecyclerViewAdapter() {

    /**
     * Holds the caller's list reference as passed to updateList, so the row count is always this
     * list's size.
     */
    private var cardFormErrorInfo = arrayListOf<String>()

    override fun getGroupCount(): Int = cardFormErrorInfo.size

    override fun getChildrenCount(groupPosition: Int): Int = 0

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int = R.layout.view_card_form_error_list_item

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int = 0

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(viewType, parent, false)
        return BillingModuleViewHolder.CardFormErrorInfoWidgetViewHolder(view)
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val itemHolder = holder as BillingModuleViewHolder.CardFormErrorInfoWidgetViewHolder
        itemHolder.errorInfo.text = cardFormErrorInfo[groupPosition]
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {}

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(cardFormErrorInfo: ArrayList<String>?) {
        // The list must be non-null: the !! throws a NullPointerException on null before any
        // redraw happens.
        this.cardFormErrorInfo = cardFormErrorInfo!!
        notifyDataSetChanged()
    }
}
