/*
 * Shows the invoice list in a RecyclerView and lets the user toggle invoices to pay. It keeps a
 * running total, a count and the selected invoices in an activity-scoped
 * BillingDetailsByUserViewModel. onCreateView binds the views and wires the adapter. onViewCreated
 * then fetches the view model, starts observing invoices and renders the summary through
 * updateData. Each adapter tap arrives at onItemInputOptionsClick, which adds or subtracts the
 * invoice and re-renders. Because the view model belongs to the activity, the chosen total is
 * still there for the card-choosing screen that the continue button opens.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import org.torvotor.billingplatform.data.model.InvoiceBillingProfileObjItem
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.adapters.InvoicesAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel

class InvoicesFragment : Fragment() , OnClickListener {

    //views
    private lateinit var invoicesList: RecyclerView
    private lateinit var totalInvoicesTitleTv: AppCompatTextView
    private lateinit var totalInvoicesAmountTv: AppCompatTextView
    private lateinit var continueBtn: AppCompatButton

    /**
     * Replaced wholesale by the observer in observeData whenever the view model publishes a
     * non-null list.
     */
    var invoiceMutableList: ArrayList<InvoiceBillingProfileObjItem> = arrayListOf()

    //adapter
    private lateinit var invoicesAdapter: InvoicesAdapter

    /**
     * Stays null until initViewModel runs from onViewCreated; updateData, the amount methods and
     * the analytics bundle all read and write totals through it.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = View.inflate(context, R.layout.fragment_invoices, null)
        initView(view)
        setUpView()
        return view
    }

    private fun initView(thisView: View) {
        //views
        invoicesList = thisView.findViewById(R.id.payment_options_list)
        totalInvoicesTitleTv = thisView.findViewById(R.id.total_invoices_title)
        totalInvoicesAmountTv = thisView.findViewById(R.id.total_invoices_amount)
        continueBtn = thisView.findViewById(R.id.continue_btn)
    }

    //set up view
    private fun setUpView() {
        //RecyclerView setup
        with (invoicesList) {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            val dividerItemDecoration = DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
            // Replaces the default divider with the app's own drawable; it is loaded through the
            // fragment's resources, not the RecyclerView's.
            dividerItemDecoration.setDrawable(this@InvoicesFragment.resources.getDrawable(R.drawable.recycler_view_divider, null))
            addItemDecoration(dividerItemDecoration)
            invoicesAdapter = InvoicesAdapter(this@InvoicesFragment)
            // Routes item taps back to this fragment's onItemInputOptionsClick.
            invoicesAdapter.onItemClickListener = this@InvoicesFragment
            adapter = invoicesAdapter
        }
    }

    /**
     * The adapter passes the item and its position as Any?, so the casts throw if it sends other
     * types. Example: with a total of 50.0 and a count of 1, tapping an unselected invoice due
     * 20.0 gives 70.0 and 2.
     */
    override fun onItemInputOptionsClick(invoiceItem: Any?, any: Any?) {
        val item: InvoiceBillingProfileObjItem = invoiceItem as InvoiceBillingProfileObjItem

        val groupPosition = any as Int

        if(item.isSelected) {
            subtractTotalAmount(item, groupPosition)
        }else {
            addTotalAmount(item, groupPosition)
        }

        updateData()

    }

    private fun updateData() {
        // Renders the view model's count into the title string, and the formatted total into the
        // balance string.
        totalInvoicesTitleTv.text = getString(R.string.total_invoices, billingDetailsByUserViewModel?.invoicesCount)
        val formattedTotalAmountStr: String = resources.getString(R.string.account_balance)
        // The total goes to BillingUtils as its toString form, to be shown with two decimals.
        val totalAmountTv: String = BillingUtils.amountTwoDecimalFormatter(billingDetailsByUserViewModel?.invoicesTotalAmount.toString())
        totalInvoicesAmountTv.text = String.format(formattedTotalAmountStr, totalAmountTv)

        // create a TypedValue object
        val outValue = TypedValue()

        // With no invoices selected, the button is dimmed to the disabled alpha from resources and
        // marked not clickable.
        if (billingDetailsByUserViewModel?.invoicesCount == 0) {

            //  get the float value of the dimen resource
            resources.getValue(R.dimen.alpha_value_for_disable, outValue, true)
            val alphaValueFloat = outValue.float

            continueBtn.alpha = alphaValueFloat
            continueBtn.isClickable = false
        } else {

            //  get the float value of the dimen resource
            resources.getValue(R.dimen.alpha_value_for_enable, outValue, true)
            val alphaValueFloat = outValue.float

            continueBtn.alpha = alphaValueFloat
            // On click it navigates first, then copies invoicesTotalAmount into totalAmount for
            // the payment flow, then logs the analytics event.
            continueBtn.setOnClickListener {
                presentChooseCreditCardFragment()
                billingDetailsByUserViewModel?.totalAmount = billingDetailsByUserViewModel?.invoicesTotalAmount!!
                // logEvent
                FirebaseAnalyticsManager.logEvent(
                    "checkbox_select",
                    getAnalyticsMakePaymentParams()
                )
            }
        }

    }

    private fun presentChooseCreditCardFragment() {
        // The destination receives its screen title under the "Title" key.
        val args = bundleOf("Title" to requireActivity().getString(R.string.make_payment_title))
        this.findNavController().navigate(R.id.chooseCreditCardFragment, args)
    }

    private fun initViewModel() {
        // The null check keeps one reference even if onViewCreated runs again.
        if(billingDetailsByUserViewModel == null){
            billingDetailsByUserViewModel = ViewModelProvider(requireActivity())[BillingDetailsByUserViewModel::class.java]
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeData()
        updateData()
    }

    private fun observeData() {
        initViewModel()
        // Observed with the activity as lifecycle owner, so updates keep arriving as long as the
        // activity is alive.
        billingDetailsByUserViewModel?.invoiceMutableLiveData?.observe(requireActivity()) { response ->
            if (response != null) {
                invoiceMutableList = response
            }
        }


    }

    private fun subtractTotalAmount(invoiceItem: InvoiceBillingProfileObjItem, groupPosition: Int) {
        // Before setUpView has created the adapter, a tap changes neither the item nor any totals.
        if (!::invoicesAdapter.isInitialized) {
            return
        }

        invoiceItem.isSelected = false

        // A null dueAmount counts as 0.0, so the total is unchanged but the count still drops by
        // one.
        billingDetailsByUserViewModel!!.invoicesTotalAmount =
            billingDetailsByUserViewModel!!.invoicesTotalAmount - (invoiceItem.dueAmount ?: 0.0)

        // Removal matches by equals; if the item is not in the list, the list stays as it was.
        billingDetailsByUserViewModel?.selectedInvoicesList?.remove(invoiceItem)
        invoicesAdapter.notifyItemChanged(groupPosition)
        billingDetailsByUserViewModel?.invoicesCount = billingDetailsByUserViewModel?.invoicesCount!! - 1
    }

    private fun addTotalAmount(invoiceItem: InvoiceBillingProfileObjItem, groupPosition: Int) {

        if (!::invoicesAdapter.isInitialized) {
            return
        }

        // The flag is set before the adapter is told to redraw, so the row shows its new state.
        invoiceItem.isSelected = true

        billingDetailsByUserViewModel!!.invoicesTotalAmount =
            billingDetailsByUserViewModel!!.invoicesTotalAmount + (invoiceItem.dueAmount ?: 0.0)

        billingDetailsByUserViewModel?.selectedInvoicesList?.add(invoiceItem)
        invoicesAdapter.notifyItemChanged(groupPosition)
        billingDetailsByUserViewModel?.invoicesCount = billingDetailsByUserViewModel?.invoicesCount!! + 1
    }

    /**
     * Builds the parameters for the payment-click event from the current selection.
     */
    private fun getAnalyticsMakePaymentParams(): Bundle {
        val params = Bundle()
        params.putString("event_category", "Make_payment")
        params.putString("ITEM_ID", "select_invoices_pay")
        // Only an explicit true for isPayInAdvance reports "advance"; false or a missing view
        // model reports "current".
        params.putString("Payment_type", if(billingDetailsByUserViewModel?.isPayInAdvance == true) "advance" else "current")
        val invoiceIdBuilder = StringBuilder()
        var appended  = ""
        // Joins ids with commas, each prefixed "inv_". The separator starts empty, so ids 12 and
        // 15 give "inv_12,inv_15", and a null item gives "inv_null".
        billingDetailsByUserViewModel!!.selectedInvoicesList.forEach { invoiceIdBuilder.append(appended).append("inv_").append(it?.id); appended = "," }
        params.putString("Invoice_id", invoiceIdBuilder.toString())
        params.putString("number_of_invoices", billingDetailsByUserViewModel?.invoicesCount.toString())
        params.putString("Invoice_totals", billingDetailsByUserViewModel?.invoicesTotalAmount.toString())
        return params
    }

}
