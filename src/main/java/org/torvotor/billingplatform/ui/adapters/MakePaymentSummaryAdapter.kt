/*
 * Lists the invoices selected for payment, one group row each with no children, showing "#" plus
 * the invoice id and the due amount put through the account_balance string. Rows come from the
 * list handed to setData, which starts empty.
 */
package org.torvotor.billingplatform.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.SectionedRecyclerViewAdapter
import org.torvotor.billingplatform.data.model.InvoiceBillingProfileObjItem
import org.torvotor.billingplatform.ui.views.BillingModuleViewHolder
import org.torvotor.billingplatform.utils.BillingUtils

class MakePaymentSummaryAdapter(
    var thisActivity: Context
): SectionedRecyclerViewAdapter(){


    private var selectedInvoicesList = ArrayList<InvoiceBillingProfileObjItem>()

    override fun getGroupCount() = selectedInvoicesList.size

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val headerHolder = holder as BillingModuleViewHolder.SummaryInvoiceListViewHolder
        val selectedInvoice = selectedInvoicesList[groupPosition]
        // The id is put into the text as it is, so a null id shows as "#null".
        headerHolder.invoiceId.text = "#${selectedInvoice.id}"
        // account_balance is filled in with the due amount after amountTwoDecimalFormatter formats
        // it.
        headerHolder.invoiceAmount.text = thisActivity.getString(
            R.string.account_balance,
            BillingUtils.amountTwoDecimalFormatter(selectedInvoice.dueAmount.toString())
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BillingModuleViewHolder.SummaryInvoiceListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false))

    /**
     * This layout id is also the view type that onCreateViewHolder inflates.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int = R.layout.list_invoice_item

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int = 0

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ){
    }

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = null

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getGroup(groupPosition: Int): Any? = null

    override fun getChildrenCount(groupPosition: Int): Int = 0

    /**
     * Only swaps the list reference and does not notify, so rows already on screen show the new
     * data only once the adapter is notified or laid out again.
     */
    fun setData(selectedInvoiceList: ArrayList<InvoiceBillingProfileObjItem>) {
        this.selectedInvoicesList = selectedInvoiceList
    }
}
