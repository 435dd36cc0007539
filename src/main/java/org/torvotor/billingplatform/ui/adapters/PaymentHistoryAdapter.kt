/*
 * Shows a list of BillingHistory records in a RecyclerView, one group per record with no children,
 * so every child callback returns a fixed placeholder. onCreateViewHolder inflates the layout id
 * that getGroupItemViewType returns. onBindGroupViewHolder compares each record's type with string
 * resources to choose the second text line and the amount shown, and checkPaymentType refines the
 * text for payment rows. Tapping a row copies the record's fields into a Bundle and navigates to
 * the payment history detail screen. The adapter reports zero groups until setData supplies a
 * list.
 */
package org.torvotor.billingplatform.ui.adapters

import android.annotation.SuppressLint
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

/**
 * thisActivity is used only as a Context here, to resolve strings and colors.
 */
class PaymentHistoryAdapter(var thisActivity: Context) :
    SectionedRecyclerViewAdapter() {

    /**
     * Starts empty, so getGroupCount is 0 until setData replaces this reference.
     */
    private var billingHistoryData = ArrayList<BillingHistory>()

    override fun getGroupCount(): Int = billingHistoryData.size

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
        // The layout resource id doubles as the view type, which onCreateViewHolder inflates
        // directly.
        return R.layout.list_payment_history
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        // The cast holds only for holders built by this adapter's onCreateViewHolder.
        val viewHolder = holder as BillingModuleViewHolder.PaymentHistoryViewHolder
        val historyItem = billingHistoryData[groupPosition]
        var amount: String? = ""
        var activityTwo = ""

        val id = billingHistoryData[groupPosition].id
        val paymentType = billingHistoryData[groupPosition].paymentType
        val type = billingHistoryData[groupPosition].type

        if (paymentType.equals("CREDIT CARD LOG") || paymentType.equals("CREDIT CARD")) {
            thisActivity.getString(R.string.credit_card_title)
        }
        // A missing amount is shown as 0.0; the invoice, refund, rejected and pending branches
        // below replace it with their own field.
        amount = billingHistoryData[groupPosition].amount
        if (amount == null) amount = "0.0"

        // If created is null, the let yields null and the date text is cleared.
        viewHolder.date.text =
            billingHistoryData[groupPosition].created?.let {
                BillingUtils.convertTimeStampToDate(
                    it,
                    "Created"
                )
            }

        viewHolder.activityOne.text = type

        // A type that matches none of these titles leaves activityTwo empty and keeps the amount
        // set above.
        when {
            type == thisActivity.getString(R.string.payment_title) -> {
                activityTwo = checkPaymentType(groupPosition)
            }
            type == thisActivity.getString(R.string.credit_title) -> {
                activityTwo = thisActivity.getString(R.string.credit_note, id)
            }
            type == thisActivity.getString(R.string.invoice_title) -> {
                // A null or non-positive dueAmount gives the paid note. For example, dueAmount
                // 12.5 gives the invoice note with the id, the formatted due amount and the
                // converted due date.
                activityTwo = if (billingHistoryData[groupPosition].dueAmount?.let {
                        it > 0.0
                    } == true) {
                    thisActivity.getString(
                        R.string.invoice_note,
                        id,
                        BillingUtils.amountTwoDecimalFormatter(billingHistoryData[groupPosition].dueAmount.toString()),
                        billingHistoryData[groupPosition].dueDate?.let {
                            BillingUtils.convertTimeStampToDate(it, "dueDate")
                        }
                    )
                } else {
                    thisActivity.getString(R.string.invoice_paid_note, id)
                }
                amount = billingHistoryData[groupPosition].grandTotalAmount.toString()
            }
            type == thisActivity.getString(R.string.refund_title) -> {
                activityTwo = thisActivity.getString(
                    R.string.refund_note,
                    id,
                    BillingUtils.amountTwoDecimalFormatter(billingHistoryData[groupPosition].dueAmount.toString())
                )
                amount = billingHistoryData[groupPosition].refundAmount.toString()
            }
            type == thisActivity.getString(R.string.rejected_payment_title) -> {
                activityTwo = thisActivity.getString(
                    R.string.rejected_note,
                    id
                )
                amount = billingHistoryData[groupPosition].torvotorDeclineAmount.toString()
            }
            type == thisActivity.getString(R.string.pending_title) -> {
                // Pending rows replace the raw type label with the in-process text.
                viewHolder.activityOne.text = thisActivity.getString(R.string.payment_in_process)
                activityTwo = thisActivity.getString(R.string.payment_in_process_id, id)
                amount = billingHistoryData[groupPosition].amount.toString()
            }
        }

        // Rejected payments are shown in red and struck through
        if (type.equals(thisActivity.getString(R.string.rejected_payment_title))) {
            viewHolder.amount.setTextColor(ContextCompat.getColor(thisActivity, R.color.red))
            // Assigning paintFlags replaces every flag. The else branch resets it to anti-alias
            // only, so a recycled holder that last showed a rejected row loses its strike-through
            // and red color.
            viewHolder.amount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            viewHolder.amount.setTextColor(ContextCompat.getColor(thisActivity, R.color.black))
            viewHolder.amount.paintFlags = Paint.ANTI_ALIAS_FLAG
        }
        // Whatever amount the branches left is formatted and inserted into the account_balance
        // string.
        viewHolder.amount.text = thisActivity.getString(R.string.account_balance, BillingUtils.amountTwoDecimalFormatter(amount))
        viewHolder.activityTwo.text = activityTwo

        val finalType = type
        // The listener is set again on every bind, so a recycled row opens the record it now
        // shows. It captures historyItem and id from this bind.
        viewHolder.itemView.setOnClickListener {
            val bundle = Bundle()

            bundle.putString("type", finalType)
            bundle.putString("id", id)
            bundle.putString(
                "amount",
                historyItem.amount
            )
            bundle.putString(
                "date_created",
                historyItem.created
            )
            bundle.putString(
                "due_date",
                historyItem.dueDate
            )
            bundle.putString(
                "payment_type",
                historyItem.paymentType
            )
            bundle.putString(
                "refund_amount",
                historyItem.refundAmount
            )
            // The numeric fields default to 0.0 when null. The string fields are put as they are
            // and may be null.
            bundle.putDouble(
                "due_amount",
                historyItem.dueAmount ?: 0.0
            )
            bundle.putString(
                "tax_total_amount",
                historyItem.taxTotalAmount
            )
            bundle.putDouble(
                "grand_total_amount",
                historyItem.grandTotalAmount ?: 0.0
            )
            bundle.putString(
                "payment_amount",
                historyItem.paymentAmount
            )
            bundle.putString(
                "credited_amount",
                historyItem.creditedAmount
            )
            bundle.putString(
                "check_number",
                historyItem.checkNumber
            )
            bundle.putString(
                "credit_type",
                historyItem.creditType
            )
            bundle.putString(
                "torvotor_declined_amount",
                historyItem.torvotorDeclineAmount
            )

            // The detail screen receives the fields nested under the single key "bundle", not at
            // the top level.
            val arg = bundleOf("bundle" to bundle)

            // findNavController walks up from the row's view, so the list must be hosted inside a
            // navigation host.
            Navigation.findNavController(holder.itemView)
                .navigate(R.id.paymentHistoryDetailFragment, arg)
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

    }

    /**
     * Builds the second text line for payment rows from the record's payment type.
     */
    private fun checkPaymentType(groupPosition: Int): String {
        val id = billingHistoryData[groupPosition].id
        val paymentType = billingHistoryData[groupPosition].paymentType
        var checkNum = billingHistoryData[groupPosition].checkNumber
        // A missing check number is shown as "--".
        if (checkNum == null) checkNum = "--"

        // The matches are exact and case-sensitive. Any other value, including null, falls through
        // to the credit-card note.
        return if (paymentType.equals("Paypal") || paymentType.equals("ACH") || paymentType.equals("CASH")) {
            thisActivity.getString(R.string.payment_note, id)
        } else if (paymentType.equals("CHECK")) {
            thisActivity.getString(R.string.check_note, id, checkNum)
        } else {
            thisActivity.getString(R.string.credit_card_note, id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BillingModuleViewHolder.PaymentHistoryViewHolder(itemView)
    }

    /**
     * Only the reference is stored and no change is signalled, so the caller must notify the
     * adapter before the new rows appear.
     */
    fun setData(billingHistoryList: ArrayList<BillingHistory>) {
        this.billingHistoryData = billingHistoryList
    }
}
