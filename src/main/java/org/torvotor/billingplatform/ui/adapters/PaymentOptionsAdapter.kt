/*
 * Lists the payment options held by PaymentOptionsFragment, one group per option with no children,
 * each showing its icon and label beside a chevron. The adapter keeps no list of its own and reads
 * the fragment's paymentOptions on every count and bind. Changes to that list therefore appear
 * once the adapter is notified. A row tap is passed to onItemClickListener with the row's
 * position.
 */
package org.torvotor.billingplatform.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.fragments.PaymentOptionsFragment
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder

class PaymentOptionsAdapter(var thisActivity: PaymentOptionsFragment) : SectionedRecyclerViewAdapter() {

    /**
     * Must be assigned before any row is tapped; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClickListener: OnClickListener

    override fun getGroupCount(): Int = thisActivity.paymentOptions.size

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // The layout id is also the view type, and onCreateViewHolder inflates it directly.
        return R.layout.make_payment_list_item
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as BillingModuleViewHolder.ListItemWidgetViewHolder

        val type = thisActivity.paymentOptions[groupPosition]

        viewHolder.imageView.background = thisActivity.resources.getDrawable(R.drawable.chevron, null)

        viewHolder.icon.setImageResource(type.icon)
        viewHolder.title.text = type.type
        viewHolder.itemView.setOnClickListener {
            // The second argument is always 0 because groups here have no children.
            onItemClickListener.onItemInputOptionsClick(groupPosition, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BillingModuleViewHolder.ListItemWidgetViewHolder(itemView)
    }
}
