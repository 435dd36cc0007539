/*
 * Lists the owning InvoicesFragment's invoices, one group row per invoice, with no child rows.
 * Each count and bind reads invoiceMutableList straight from the fragment, so the fragment owns
 * the data and must notify the adapter after it changes the list. A tap on a row passes that
 * invoice and its position to onItemClickListener.
 */
package org.torvotor.billingplatform.ui.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.fragments.InvoicesFragment
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder
import org.torvotor.billingplatform.utils.BillingUtils

class InvoicesAdapter(
    var thisActivity: InvoicesFragment
) : SectionedRecyclerViewAdapter() {
    /**
     * Read only inside the row click lambda, so it must be assigned before the first tap, not
     * before binding; reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var onItemClickListener: OnClickListener


    override fun getGroupCount() = thisActivity.invoiceMutableList.size


    override fun onBindGroupViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int
    ) {
        val headerHolder = holder as BillingModuleViewHolder.ListItemWidgetViewHolder
        // Entries are read with safe calls, so a null entry gives a null id in the title and
        // passes the text "null" to amountTwoDecimalFormatter.
        val item = thisActivity.invoiceMutableList[groupPosition]
        with (headerHolder) {
            icon.visibility = View.GONE
            title.setTextColor(Color.BLACK)
            title.text = String.format(
                thisActivity.getString(R.string.invoice_item_title),
                item?.id,
                BillingUtils.amountTwoDecimalFormatter(item?.dueAmount.toString()))
            // The else branch clears the check because recycled holders would otherwise keep the
            // check of a row bound earlier.
            if (item?.isSelected == true) imageView.background =
                thisActivity.resources.getDrawable(
                    R.drawable.check,
                    null)
            else imageView.background = null
            // groupPosition is captured at bind time, so the listener gets the position the row
            // had when it was last bound.
            itemView.setOnClickListener {
                onItemClickListener.onItemInputOptionsClick(
                    item,
                    groupPosition)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BillingModuleViewHolder.ListItemWidgetViewHolder(view)
    }

    /**
     * The layout resource id doubles as the view type, and onCreateViewHolder inflates it as
     * given; every group uses this one layout, so one holder class serves all rows.
     */
    override fun getGroupItemViewType(groupPosition: Int) = R.layout.make_payment_list_item

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int) = 0

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
    }


    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroup(groupPosition: Int): Any? {
       return null
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }
}
