/*
 * Shows recent billing-history entries as group rows without children, capped at five. For each
 * entry it picks an icon, a status note, an amount and the amount's colour and strike-through from
 * the entry's type. The type is compared against localized string resources, so a type text that
 * matches none of them gets no icon and an empty note. updateList swaps in the data and refreshes.
 * A tap packs the entry's fields into a nested Bundle and navigates to the payment history detail
 * destination.
 */
package org.torvotor.billingplatform.ui.adapters

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import org.torvotor.billingplatform.data.model.BillingHistory
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder
import org.torvotor.billingplatform.utils.BillingUtils

class LastActivityWidgetViewAdapter(
    var thisActivity: Context
) : SectionedRecyclerViewAdapter() {

    /**
     * Starts empty, so no rows show until updateList is called; after that it holds the caller's
     * list, not a copy.
     */
    private  var paymentBillingHistory = ArrayList<BillingHistory>()

    /**
     * Shows at most five rows: 8 entries show the first 5, and 3 entries show all 3.
     */
    override fun getGroupCount(): Int {
        return if (paymentBillingHistory.size < 5) paymentBillingHistory.size else 5
    }

    override fun onBindGroupViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int
    ) {
        val headerHolder = holder as BillingModuleViewHolder.LastActivityWidgetViewHolder
        val history = paymentBillingHistory[groupPosition]

        val icon: Int
        val status: String

        // Branch values are getString results checked in order, and the first equal one wins; each
        // branch must assign both icon and status because they are vals.
        when(history.type) {
            //Payment icon and message
            thisActivity.getString(R.string.payment_title) -> {
                icon = R.drawable.icon_payment
                status = thisActivity.getString(R.string.you_made_a_payment)
            }

            //Credit icon and message
            thisActivity.getString(R.string.credit_title) -> {
                icon = R.drawable.icon_credit
                status = thisActivity.getString(R.string.credit_was_issued)
            }

            //Refund icon and message
            thisActivity.getString(R.string.refund_title) -> {
                icon = R.drawable.icon_refund
                status = thisActivity.getString(R.string.a_refund_was_issued)
            }

            //Invoice icon and message
            thisActivity.getString(R.string.invoice_title) -> {
                icon = R.drawable.icon_invoice
                status = thisActivity.getString(R.string.an_invoice_was_issued)
            }

            //Rejected Payment icon and message
            thisActivity.getString(R.string.rejected_payment_title) -> {
                icon = R.drawable.icon_transaction_error
                status = thisActivity.getString(R.string.your_payment_was_rejected)
            }

            //Pending payment icon and message
            thisActivity.getString(R.string.pending_title) -> {
                icon = R.drawable.ic_payment_being_processed
                status = thisActivity.getString(R.string.your_payment_is_being_processed)
            }
            else -> {
                // 0 marks "no icon", and the bind below checks it to clear the image instead of
                // loading resource 0.
                status = ""
                icon = 0
            }
        }

        with (headerHolder) {
            itemView.setOnClickListener {
                // All fields sit in an inner Bundle stored under the key "bundle", so the
                // destination has to read that key before it can read any field.
                val bundle : Bundle = bundleOf("bundle" to Bundle().apply {
                    putString("type", history.type)
                    putString("id", history.id)
                    // Rejected payments carry the declined amount under "torvotor_declined_amount"
                    // and put no "amount" key.
                    if (history.type == thisActivity.getString(R.string.rejected_payment_title))
                        putString("torvotor_declined_amount", history.torvotorDeclineAmount)
                    else
                    putString("amount", history.amount)
                    putString("date_created", history.created)
                    putString("due_date", history.dueDate)
                    putString("payment_type", history.paymentType)
                    putString("refund_amount", history.refundAmount)
                    // putDouble needs a non-null value, so a null amount is stored as 0.0; the
                    // string fields are put as they are, nulls included.
                    putDouble("due_amount", history.dueAmount?:.0)
                    putString("tax_total_amount", history.taxTotalAmount)
                    putDouble("grand_total_amount", history.grandTotalAmount?:.0)
                    putString("payment_amount", history.paymentAmount)
                    putString("credited_amount", history.creditedAmount)
                    putString("check_number", history.checkNumber)
                    putString("credit_type", history.creditType)
                })

                // The controller is looked up from the row's view, so this adapter has to be shown
                // inside a NavHost whose graph holds paymentHistoryDetailFragment.
                Navigation.findNavController(holder.itemView)
                    .navigate(R.id.paymentHistoryDetailFragment, bundle)
            }

            activityIcon.setImageDrawable(if (icon != 0) ContextCompat.getDrawable(thisActivity, icon) else null)
            activityNote.text = status
            activityDate.text = history.created?.let {
                BillingUtils.convertTimeStampToDate(
                    it,
                    "created"
                )
            }
            // Both branches set the colour and the paint flags because holders are recycled;
            // setPaintFlags replaces the whole flag set, so ANTI_ALIAS_FLAG also clears a
            // strike-through left from a rejected payment.
            if (history.type == thisActivity.getString(R.string.rejected_payment_title)) {
                activityAmount.setTextColor(ContextCompat.getColor(thisActivity, R.color.red))
                activityAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                activityAmount.setTextColor(ContextCompat.getColor(thisActivity, R.color.black))
                activityAmount.setPaintFlags(Paint.ANTI_ALIAS_FLAG)
            }

            // Refunds show refundAmount, rejected payments torvotorDeclineAmount, invoices
            // grandTotalAmount, and pending and any other type amount; for example an invoice with
            // grandTotalAmount 12.5 passes "12.5" to the formatter, and a null field passes
            // "null".
            val amount = when(history.type){
                thisActivity.getString(R.string.refund_title) -> history.refundAmount.toString()
                thisActivity.getString(R.string.rejected_payment_title) -> history.torvotorDeclineAmount.toString()
                thisActivity.getString(R.string.invoice_title) -> history.grandTotalAmount.toString()
                thisActivity.getString(R.string.pending_title) -> history.amount.toString()
                else -> history.amount.toString()
            }

            activityAmount.text = String.format(
                thisActivity.getString(R.string.account_balance),
                BillingUtils.amountTwoDecimalFormatter(amount))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BillingModuleViewHolder.LastActivityWidgetViewHolder(view)
    }

    override fun getGroupItemViewType(groupPosition: Int) = R.layout.view_activity_widget_list_item

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int) = 0

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
    }

    /**
     * Keeps the passed list by reference and rebinds every row; later edits to that list show only
     * after the adapter is notified again.
     */
    fun updateList(paymentBillingHistory: ArrayList<BillingHistory>){
        this.paymentBillingHistory = paymentBillingHistory
        notifyDataSetChanged()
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
