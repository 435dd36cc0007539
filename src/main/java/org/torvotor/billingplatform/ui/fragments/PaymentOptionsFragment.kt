/*
 * Offers two ways to pay, either the full balance or a chosen subset of invoices, plus tappable
 * support phone and email links, and sends the user to the matching next screen. Payment state
 * lives in a BillingDetailsByUserViewModel scoped to the hosting activity, so values written here
 * are seen by destination fragments of the same activity. onCreateView must run initViewModel
 * before observeData and setUpView, because both read the view model, and initView must look up
 * the views before setUpView fills them. A tap on an option first resets the view model's
 * selection fields, then sets isInvoiceSelected and navigates.
 */
package org.torvotor.billingplatform.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import org.torvotor.billingplatform.data.model.PaymentOptionType
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.PaymentOptionsAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel

class PaymentOptionsFragment : Fragment(), OnClickListener {

    /**
     * Created lazily by initViewModel; the !! uses elsewhere rely on onCreateView or
     * makeDefaultValues having run it first.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null
    var paymentOptions: ArrayList<PaymentOptionType> = ArrayList()
    private lateinit var assistancePaymentTitle: AppCompatTextView
    private lateinit var payTypeDesc: AppCompatTextView
    private lateinit var paymentOptionsList: RecyclerView
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter

    /**
     * Latest invoice list delivered by the view model, kept so makeDefaultValues can clear each
     * invoice's isSelected flag.
     */
    private var invoiceMutableList: ArrayList<InvoiceBillingProfileObjItem> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = View.inflate(context, R.layout.fragment_make_payment, null)
        initViewModel()
        observeData()
        initView(view)
        setUpView()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action bar title is replaced from the "Title" argument only in automatic payment
        // mode; the cast requires the host to be a BillingDashBoardActivity.
        if (billingDetailsByUserViewModel!!.isAutomaticPayment) {
            (requireActivity() as BillingDashBoardActivity).supportActionBar?.apply {
                title = arguments?.getString("Title")
            }
        }
    }

    private fun initViewModel() {
        // Reuses the instance already obtained, and ViewModelProvider on the activity hands every
        // fragment of that activity the same object.
        if (billingDetailsByUserViewModel == null) {
            billingDetailsByUserViewModel = ViewModelProvider(
                requireActivity(),
            ).get(BillingDetailsByUserViewModel::class.java)
        }
    }

    private fun initView(thisView: View) {
        assistancePaymentTitle = thisView.findViewById(R.id.assistance_payment_title)
        payTypeDesc = thisView.findViewById(R.id.pay_type_desc)
        paymentOptionsList = thisView.findViewById(R.id.payment_options_list)
    }

    private fun setUpView() {
        //create payment options list
        paymentOptions.clear()
        // The list is cleared first so a recreated view still holds exactly two options, added as
        // total balance then some invoices; onItemInputOptionsClick treats group 0 as total
        // balance and group 1 as invoices.
        val paymentOptionType1 = PaymentOptionType()
        paymentOptionType1.icon = R.drawable.icon_total_balance
        // The view model's totalBalanceValue is turned into a string, passed through
        // BillingUtils.amountTwoDecimalFormatter and inserted into the total_balance_value
        // template.
        paymentOptionType1.type = String.format(
            resources.getString(R.string.total_balance_value),
            BillingUtils.amountTwoDecimalFormatter(billingDetailsByUserViewModel?.totalBalanceValue.toString())
        )

        val paymentOptionType2 = PaymentOptionType()
        paymentOptionType2.icon = R.drawable.icon_some_invoices
        paymentOptionType2.type = getString(R.string.only_some_invoices_title)

        paymentOptions.add(paymentOptionType1)
        paymentOptions.add(paymentOptionType2)
        //list view
        paymentOptionsList.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        addTextViewLinks()
        // Add Divider
        val itemDecor = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        paymentOptionsList.addItemDecoration(itemDecor)

        // The adapter receives the fragment itself, and taps come back through
        // onItemInputOptionsClick via onItemClickListener.
        paymentOptionsAdapter = PaymentOptionsAdapter(this)
        paymentOptionsAdapter.onItemClickListener = this@PaymentOptionsFragment
        paymentOptionsList.adapter = paymentOptionsAdapter

        // payTypeDesc is only ever made visible here; outside automatic payment mode it keeps the
        // visibility the layout gives it.
        if (billingDetailsByUserViewModel!!.isAutomaticPayment) {
            payTypeDesc.visibility = View.VISIBLE
        }
    }


    /**
     * The shown phone number and email are matched as substrings of the formatted text and made
     * clickable; dialing uses the separate action_phone_number resource as its URI, while mail
     * builds a mailto URI from the same email that is shown.
     */
    private fun addTextViewLinks() {
        val phoneNumber =
            requireActivity().getString(R.string.support_phoneNumber)
        val email = requireActivity().getString(R.string.support_email)

        assistancePaymentTitle.text = requireActivity().getString(
            R.string.assistance_payment_call_title,
            phoneNumber,
            email,
        )

        BillingUtils.makeLinks(
            assistancePaymentTitle,
            Pair(
                phoneNumber,
                View.OnClickListener {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(getString(R.string.action_phone_number))
                    startActivity(intent)
                },
            ),
            Pair(
                email,
                View.OnClickListener {
                    startActivity(
                        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")),
                    )
                },
            ),
        )
    }

    private fun presentChooseCreditCardFragment() {
        // The credit card screen reads "Title" for its action bar.
        val bundle = bundleOf(
            "Title" to requireActivity().getString(R.string.make_payment_title),
        )
        findNavController().navigate(R.id.chooseCreditCardFragment, bundle)
    }

    /**
     * Resets payment state so each new choice starts clean: totalAmount takes the full balance (a
     * balance of 120.0 gives 120.0, or 0.0 when none is available), invoice count and sum go to
     * zero, the default address is marked selected and every cached invoice is deselected.
     */
    private fun makeDefaultValues() {
        initViewModel()//creating instance of this viewModel
        billingDetailsByUserViewModel?.totalAmount =
            billingDetailsByUserViewModel?.totalBalanceValue ?: 0.0
        billingDetailsByUserViewModel?.invoicesCount = 0
        billingDetailsByUserViewModel?.invoicesTotalAmount = 0.0
        billingDetailsByUserViewModel?.isDefaultAddressSelected = true
        billingDetailsByUserViewModel?.selectedInvoicesList?.clear()
        invoiceMutableList.forEach {
            if (it == null) return@forEach
            it.isSelected = false
        }
    }

    /**
     * groupPosition must be a non-null Int or the cast throws; values other than 0 and 1 only
     * reset the defaults and do not navigate.
     */
    override fun onItemInputOptionsClick(groupPosition: Any?, childPosition: Any?) {
        makeDefaultValues() //put default values to avoid any errors
        when (groupPosition as Int) {
            0 -> {
                // Total balance path: no invoice subset, and the logged event carries totalAmount,
                // which makeDefaultValues has just set to the full balance.
                billingDetailsByUserViewModel!!.isInvoiceSelected = false
                //Google-analytics
                FirebaseAnalyticsManager.logEvent("checkbox_select", getAnalyticsParams())
                presentChooseCreditCardFragment()
            }

            1 -> {
                // Invoice path: the invoice screen opens without arguments and relies on the
                // shared view model for its state.
                billingDetailsByUserViewModel!!.isInvoiceSelected = true
                presentInvoicesFragment()
            }
        }
    }

    private fun presentInvoicesFragment() {
        findNavController().navigate(R.id.invoiceFragment, null)
    }

    private fun observeData() {
        // invoices list
        billingDetailsByUserViewModel?.invoiceMutableLiveData?.observe(requireActivity()) { invoiceList ->
            if (invoiceList == null) return@observe
            // Null emissions are skipped, so the previously cached list stays in place.
            invoiceMutableList = invoiceList
        }

        // The invoice sum is requested only after the observer above is registered.
        billingDetailsByUserViewModel?.sumOfAllInvoices()
    }

    /**
     * Payment_type is "advance" only when isPayInAdvance is exactly true and "current" otherwise,
     * including when it is null.
     */
    private fun getAnalyticsParams(): Bundle {
        val bundle = Bundle()
        bundle.putString("event_category", "Make_payment")
        bundle.putString("ITEM_ID", "total_balance_pay")
        bundle.putString(
            "Payment_type",
            if (billingDetailsByUserViewModel?.isPayInAdvance == true) {
                "advance"
            } else {
                "current"
            },
        )
        // String concatenation turns the amount into text, so a totalAmount of 120.0 is sent as
        // "120.0".
        bundle.putString("total_balance", "" + billingDetailsByUserViewModel?.totalAmount)
        return bundle
    }
}
