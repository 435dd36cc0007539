/*
 * Shows the final summary of a billing payment, submits the transaction, and switches the same
 * layout between summary, loading, success and failure states. onCreateView inflates the layout
 * and binds the views. onViewCreated then gets two view models: a details view model scoped to the
 * activity and shared with the earlier payment steps, and a payment view model scoped to this
 * fragment. It registers observers and fills the summary from the details view model. Pressing pay
 * builds a JSON body and passes it to the payment view model, whose transaction or error LiveData
 * then drives updateUI or showFailureView. The buttons on the result views either pop the flow's
 * destinations or start another activity.
 */
package org.torvotor.billingplatform.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.dataobjects.AccountManagement
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.LoginActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.torvotor.billingplatform.data.model.BillingAddressObject
import org.torvotor.billingplatform.data.model.BillingTransactionModel
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.data.model.InvoiceBillingProfileObjItem
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.MakePaymentSummaryAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingMakeAPaymentViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory

class MakePaymentSummaryFragment : Fragment() {

    /**
     * Payment nonce for a newly entered card. It is copied once from the details view model in
     * observables() and is not observed. When null or empty, startTransactionCall pays with the
     * stored paymentMethodId instead.
     */
    private var nonceValue: String? = null

    /**
     * Scoped to the host activity, so it holds the card, invoice and address choices made on the
     * earlier screens.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null

    /**
     * Scoped to this fragment. It runs the transaction call and publishes its result or error.
     */
    private var billingMakeAPaymentViewModel: BillingMakeAPaymentViewModel? = null

    private lateinit var invoicesList: RecyclerView

    private lateinit var subTotalLayout: LinearLayoutCompat

    private lateinit var subTotalAmount: AppCompatTextView

    private lateinit var totalAmountText: AppCompatTextView

    private lateinit var totalAmountBalance: AppCompatTextView

    private lateinit var visaText: AppCompatTextView

    private lateinit var payText: AppCompatTextView
    private lateinit var payBtnLL: LinearLayoutCompat
    private lateinit var logOutTextView: AppCompatTextView

    private lateinit var errorTitleMessage: AppCompatTextView

    private lateinit var errorBodyMessage: AppCompatTextView

    /**
     * Invoices chosen by the user. They fill the list adapter and the request body when
     * isInvoiceSelected is true.
     */
    private var selectedInvoicesList = ArrayList<InvoiceBillingProfileObjItem>()

    /**
     * Full invoice list from the details view model's LiveData. It is sent in the request when no
     * individual invoices were chosen.
     */
    private var invoiceMutableList = ArrayList<InvoiceBillingProfileObjItem>()

    private lateinit var makePaymentSummaryAdapter: MakePaymentSummaryAdapter

    /**
     * Amount shown on screen and on the pay button. It is the invoice total or the balance value,
     * depending on the invoice mode.
     */
    private var totalAmount = 0.0

    private lateinit var paymentSummeryWidgetSS: MaterialCardView

    private lateinit var saveCardCheckBox: AppCompatCheckBox

    /**
     * Mirrors the save-card checkbox and is sent as storeThisPaymentMethod.
     */
    private var isSavedCardEnabled = false

    /**
     * Id of the first profile in the billing-details response, filled by an observer.
     */
    private var billingProfileId: String? = null

    /**
     * First error from a transaction response. showFailureView picks its texts by this error's
     * code and falls through to the layout defaults while it is null.
     */
    private var errorInfo: ErrorModel? = null

    private lateinit var transactionStatusLoadingLL: LinearLayoutCompat

    private lateinit var transactionStatusSuccessLL: LinearLayoutCompat

    private lateinit var transactionStatusFailureLL: LinearLayoutCompat

    private lateinit var backToFarmsTextView: AppCompatTextView
    private lateinit var makeAnotherPaymentTextView: AppCompatTextView
    private lateinit var traAgainTextView: AppCompatTextView

    private lateinit var yourBalanceIsNowTextView: AppCompatTextView

    private lateinit var backToHomeTextView: AppCompatTextView

    /**
     * Copied once from the details view model's totalAmount and sent as the request's totalAmount.
     */
    private var totalBalanceAmount = 0.0

    private var billingAddressObjItem: BillingAddressObject? = null

    /**
     * Set only when the host is BillingDashBoardActivity. Every string lookup, header build and
     * the success view read it.
     */
    private lateinit var thisActivity: BillingDashBoardActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. initActivityInstance runs first so thisActivity is ready, and
        // the views are bound here so onViewCreated can fill them.
        val view = View.inflate(context, R.layout.fragment_transaction_status, null)
        initActivityInstance()
        initViews(view)

        return view
    }

    /**
     * Each view model is created only while its field is still null, so a second call keeps the
     * existing instances.
     */
    private fun initViewModel() {

        if (billingDetailsByUserViewModel == null) {
            // Activity scope gives every fragment of this activity the same instance, which
            // carries the state from the earlier steps.
            billingDetailsByUserViewModel =
                ViewModelProvider(thisActivity)[BillingDetailsByUserViewModel::class.java]
        }

        if (billingMakeAPaymentViewModel == null) {
            val billingMakeAPaymentNetworkCallsRepository = BillingNetWorkCallsRepository()
            val viewModelFactory = BillingPlatformViewModelFactory(
                billingMakeAPaymentNetworkCallsRepository
            )
            // The factory supplies a new repository, which this view model needs for its network
            // calls.
            billingMakeAPaymentViewModel = ViewModelProvider(this, viewModelFactory)[BillingMakeAPaymentViewModel::class.java]
        }
    }

    /**
     * All observers use the activity as lifecycle owner, so they stay active for the activity's
     * lifetime, not just the fragment view's. Must run after initViewModel, or every ?. call here
     * does nothing.
     */
    private fun observables() {

        billingDetailsByUserViewModel?.cardFormDataModelLiveData?.observe(
            requireActivity(), androidx.lifecycle.Observer { cardFormDataModel ->
                if (cardFormDataModel == null) return@Observer
                val lastFour = cardFormDataModel.lastFour
                val cardType = cardFormDataModel.cardTypeString

                // Overwrites the card line whenever the card-form data changes, for example to
                // show the type and last four digits of a newly entered card.
                visaText.text = thisActivity.getString(
                    R.string.pay_with_visa_title,
                    BillingUtils.getCardTypeText(cardType), lastFour
                )
            })


        // A one-time read. A nonce set after this point is not picked up.
        nonceValue = billingDetailsByUserViewModel?.paymentNonceValue

        billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.observe(
            requireActivity(), androidx.lifecycle.Observer { model ->
                if (model == null) return@Observer
                // Only the first profile's id is used for the payment.
                billingProfileId = model.queryResponse?.get(0)?.id
            })

        billingDetailsByUserViewModel?.invoiceMutableLiveData?.observe(
            requireActivity(), androidx.lifecycle.Observer { list ->
                if (list == null) return@Observer
                invoiceMutableList = list
            })

        billingDetailsByUserViewModel?.billingAddressModelLiveData?.observe(
            requireActivity(), androidx.lifecycle.Observer { billingAddressModel ->
                if (billingAddressModel == null) return@Observer
                billingAddressObjItem = billingAddressModel
            })

        billingDetailsByUserViewModel?.totalAmount?.let { totalBalanceAmount = it }

        billingMakeAPaymentViewModel?.billingTransactionModelLiveData?.observe(
            requireActivity(), androidx.lifecycle.Observer {

                // A transaction response arrived; updateUI decides between success and failure.
                updateUI(it)
            })


        // Any error from the call goes straight to the failure view. Because errorInfo is not set
        // here, the title and body keep their default texts.
        billingMakeAPaymentViewModel?.errorMessageModelLiveData?.observe(
            requireActivity(), androidx.lifecycle.Observer { errorMessageModel ->

                showFailureView()
            })

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()

        observables()

        // A non-zero paymentMethodId means a stored card was chosen, so its type and last four
        // digits fill the card line. startTransactionCall treats 0 the same way, as "no stored
        // method".
        if (billingDetailsByUserViewModel?.paymentMethodId != 0) {

            val cardType = billingDetailsByUserViewModel!!.selectedPaymentCardType
            val lastFour = billingDetailsByUserViewModel!!.selectedPaymentFourDigits

            visaText.text = thisActivity.getString(
                R.string.pay_with_visa_title,
                BillingUtils.getCardTypeText(cardType), lastFour
            )
        }

        // The save option appears only for a new card when fewer than five cards are saved. For
        // example, 4 saved cards shows the checkbox and 5 hides it.
        saveCardCheckBox.visibility = if (billingDetailsByUserViewModel?.isNewCard == true
            && billingDetailsByUserViewModel?.savedCardCounts!! < 5
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val isInvoiceSelected = billingDetailsByUserViewModel!!.isInvoiceSelected

        // Invoice mode lists the chosen invoices and hides the subtotal row. Balance mode does the
        // reverse and shows the balance as the subtotal.
        if (isInvoiceSelected) {
            invoicesList.visibility = View.VISIBLE
            subTotalLayout.visibility = View.GONE

            totalAmount = billingDetailsByUserViewModel?.invoicesTotalAmount ?: 0.0
            selectedInvoicesList = billingDetailsByUserViewModel?.selectedInvoicesList ?: ArrayList()

            val size = selectedInvoicesList.size
            var invoiceString = thisActivity.getString(R.string.total_single_invoice, size)
            // One invoice, and also zero, uses the singular string. For example, a size of 3
            // switches to total_invoices with 3.
            if (size > 1) {
                invoiceString = thisActivity.getString(R.string.total_invoices, size)
            }
            totalAmountText.text = invoiceString

            initAdapter()
        } else {
            totalAmount = billingDetailsByUserViewModel?.totalBalanceValue ?: 0.0

            invoicesList.visibility = View.GONE
            subTotalLayout.visibility = View.VISIBLE

            subTotalAmount.text = thisActivity.getString(
                R.string.account_balance,
                BillingUtils.amountTwoDecimalFormatter(totalAmount.toString())
            )
        }

        // The total row and the pay button both show totalAmount with two decimals.
        totalAmountBalance.text = thisActivity.getString(
            R.string.account_balance,
            BillingUtils.amountTwoDecimalFormatter(totalAmount.toString())
        )
        payText.text = thisActivity.getString(
            R.string.pay_with_amount,
            BillingUtils.amountTwoDecimalFormatter(totalAmount.toString())
        )
    }

    private fun initActivityInstance() {
        val instance = activity
        // Any other host leaves thisActivity unassigned.
        if (instance is BillingDashBoardActivity) {
            thisActivity = instance
        }
    }


    private fun initViews(view: View) {

        invoicesList = view.findViewById(R.id.invoices_List)
        subTotalLayout = view.findViewById(R.id.sub_total_layout)
        subTotalAmount = view.findViewById(R.id.sub_total_Amount)
        totalAmountText = view.findViewById(R.id.total_balance_text)
        totalAmountBalance = view.findViewById(R.id.total_balance_amount)
        visaText = view.findViewById(R.id.visa_text)
        payText = view.findViewById(R.id.pay_btn_tv)
        errorTitleMessage = view.findViewById(R.id.error_title_message)
        errorBodyMessage = view.findViewById(R.id.error_body_message)
        payBtnLL = view.findViewById(R.id.pay_btn_ll)
        paymentSummeryWidgetSS = view.findViewById(R.id.payment_summery_widget_NS)

        // The transaction starts on every press. The loading view that follows hides this button.
        payBtnLL.setOnClickListener {

            startTransactionCall()
        }

        saveCardCheckBox = view.findViewById(R.id.check_box_save_card)

        transactionStatusLoadingLL = view.findViewById(R.id.transaction_status_loading_ll)
        transactionStatusSuccessLL = view.findViewById(R.id.transaction_status_success_ll)
        transactionStatusFailureLL = view.findViewById(R.id.transaction_status_failure_ll)

        yourBalanceIsNowTextView = view.findViewById(R.id.your_balance_is_now_tv)

        backToFarmsTextView = view.findViewById(R.id.back_to_farms_tv)
        backToHomeTextView = view.findViewById(R.id.back_to_home_tv)
        logOutTextView = view.findViewById(R.id.logout_tv)
        // Logout returns to LoginActivity in a cleared task, finishes this activity, and resets
        // the unlock flag that showSuccessView can set.
        logOutTextView.setOnClickListener {
            val intent = Intent(thisActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            requireActivity().finish()
            TabbedNavigationActivity.setAmountPaidForUnlock(false)
        }
        backToFarmsTextView.setOnClickListener {
            navigateToHomePage()
        }

        backToHomeTextView.setOnClickListener {
            presentBillingDashBoard()
        }

        makeAnotherPaymentTextView = view.findViewById(R.id.make_another_payment_tv)
        makeAnotherPaymentTextView.setOnClickListener {
            presentMakeAPaymentActivity()
        }

        traAgainTextView = view.findViewById(R.id.try_again_tv)
        traAgainTextView.setOnClickListener {
            presentMakeAPaymentActivity()
        }

        saveCardCheckBox.setOnCheckedChangeListener { _, isChecked ->
            isSavedCardEnabled = isChecked
        }

    }

    /**
     * Restarts TabbedNavigationActivity in a cleared task and finishes the current activity.
     */
    private fun navigateToHomePage() {
        val intent = Intent(requireActivity(), TabbedNavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * "Make another payment" and "try again" both pop back past the card-choice screen, dropping
     * this summary and the steps before it.
     */
    private fun presentMakeAPaymentActivity() {
        popBackStackToChooseCreditCardFragment()
    }

    /**
     * First drops the summary chain, then also pops makePaymentFragment, so the user lands before
     * the payment flow.
     */
    private fun presentBillingDashBoard() {
        popBackStackToChooseCreditCardFragment()
        popBackStackMakePaymentFragment()
    }

    private fun popBackStackMakePaymentFragment() {
        Navigation.findNavController(requireView()).apply {
            popBackStack(R.id.makePaymentFragment, true)
        }
    }

    /**
     * Each inclusive popBackStack removes the named destination and everything above it. A
     * destination not on the back stack is skipped, because popBackStack then returns false and
     * changes nothing.
     */
    private fun popBackStackToChooseCreditCardFragment() {
        Navigation.findNavController(requireView()).apply {
            popBackStack(R.id.makePaymentSummaryFragment, true)
        }
        Navigation.findNavController(requireView()).apply {
            popBackStack(R.id.invoiceFragment, true)
        }
        Navigation.findNavController(requireView()).apply {
            popBackStack(R.id.billingAddressFragment, true)
        }
        Navigation.findNavController(requireView()).apply {
            popBackStack(R.id.chooseCreditCardFragment, true)
        }
    }

    private fun startTransactionCall() {

        // With no nonce, the stored method's id is sent with an empty nonce. With a nonce, the
        // nonce is sent with paymentMethodId 0. Both branches show the loading view before the
        // call.
        if (nonceValue.isNullOrEmpty()) {
            // No nonce: pay with the already stored payment method
            showLoadingView()
            // Headers come from BillingUtils using the host activity and its app object.
            val apiHeaderParam =
                BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
            billingMakeAPaymentViewModel?.startTransactionCall(
                apiHeaderParam,
                getTransactionRequestBody("", billingDetailsByUserViewModel?.paymentMethodId!!)
            )
        } else {
            showLoadingView()
            val apiHeaderParam =
                BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
            billingMakeAPaymentViewModel?.startTransactionCall(
                apiHeaderParam,
                getTransactionRequestBody(nonceValue.toString(), 0)
            )
        }
    }

    /**
     * Builds the JSON body: profile id, amount, save flag, method id, nonce, a nested billing
     * object and an invoices array. Android's JSONObject.put with a null value removes the key. So
     * a null billingProfileId, firstName or lastName leaves that key out, while the other address
     * fields fall back to an empty string.
     */
    private fun getTransactionRequestBody(
        nonceValue: String,
        paymentMethodId: Int,
    ): RequestBody {

        val jsonPayload = JSONObject().apply {
            put("billingProfileId", billingProfileId)
            put("totalAmount", totalBalanceAmount)
            put("storeThisPaymentMethod", isSavedCardEnabled)
            put("paymentMethodId", paymentMethodId)
            put("paymentNonce", nonceValue)
        }

        val billingObject = JSONObject().apply {
            put("firstName", billingAddressObjItem?.firstName)
            put("lastName", billingAddressObjItem?.lastName)
            put("streetAddress", billingAddressObjItem?.streetAddress ?: "")
            put("extendedAddress", billingAddressObjItem?.extendedAddress ?: "")
            put("locality", billingAddressObjItem?.locality ?: "")
            put("region", billingAddressObjItem?.region ?: "")
            put("postalCode", billingAddressObjItem?.postalCode ?: "")
            // The phone number comes from the shared account object, not from the billing address.
            put("phoneNumber", AccountManagement.shared.phone ?: "")
            put("countryName", billingAddressObjItem?.countryName ?: "")
        }

        jsonPayload.put("billing", billingObject)

        val jsonArray = JSONArray()

        // In invoice mode, only the chosen invoices are sent. Otherwise every invoice from
        // invoiceMutableList is sent, so the array may be empty if that LiveData never emitted.
        if (billingDetailsByUserViewModel != null && billingDetailsByUserViewModel?.isInvoiceSelected!! == true) {
            for (item in selectedInvoicesList) {
                jsonArray.put(getInvoiceObject(item))
            }
        } else {
            for (item in invoiceMutableList) {
                jsonArray.put(getInvoiceObject(item))
            }
        }

        jsonPayload.put("invoices", jsonArray)

        val requestBody = jsonPayload.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        return requestBody
    }

    /**
     * Each entry pairs the invoice id with its grandTotalAmount. A null item gives an empty
     * object, because both puts receive null.
     */
    private fun getInvoiceObject(invoiceBillingProfileObjItem: InvoiceBillingProfileObjItem?): JSONObject {
        val invoiceObject = JSONObject()
        invoiceObject.put("invoiceId", invoiceBillingProfileObjItem?.id)
        invoiceObject.put("amount", invoiceBillingProfileObjItem?.grandTotalAmount)
        return invoiceObject
    }

    /**
     * The adapter is created and attached only while the fragment is added. The layout manager is
     * vertical and not reversed.
     */
    private fun initAdapter() {
        if (activity != null && isAdded) {
            makePaymentSummaryAdapter = MakePaymentSummaryAdapter(requireActivity())
            invoicesList.adapter = makePaymentSummaryAdapter
        }
        makePaymentSummaryAdapter.setData(selectedInvoicesList)
        invoicesList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * A non-empty error list counts as failure and keeps its first error for showFailureView. A
     * null model or an empty list counts as success. Any exception while reading the model also
     * counts as failure. The analytics event is sent with 1 for failure and 0 for success.
     */
    private fun updateUI(billingTransactionModel: BillingTransactionModel?) {
        try {
            if (billingTransactionModel?.errorsInfoList != null && billingTransactionModel.errorsInfoList?.size!! > 0) {
                errorInfo = billingTransactionModel.errorsInfoList?.get(0)!!
                showFailureView()
                trackGoogleAnalyticsEvent(1)
            } else {
                showSuccessView()
                trackGoogleAnalyticsEvent(0)
            }
        } catch (e: Exception) {
            showFailureView()
            trackGoogleAnalyticsEvent(1)
        }
    }

    /**
     * Hides the loading view, the summary card and the pay button, then shows the failure view.
     * The error code picks the texts: 1 and 3 share one message pair, and 2 has its own.
     */
    private fun showFailureView() {

        transactionStatusLoadingLL.visibility = View.GONE
        transactionStatusSuccessLL.visibility = View.GONE
        transactionStatusFailureLL.visibility = View.VISIBLE
        payBtnLL.visibility = View.GONE
        paymentSummeryWidgetSS.visibility = View.GONE

        when (errorInfo?.errorCode) {
            1, 3 -> {
                errorTitleMessage.text =
                    resources.getString(R.string.your_payment_dint_go_through)

                errorBodyMessage.text =
                    resources.getString(R.string.credit_card_error_message_one)
            }

            2 -> {
                errorTitleMessage.text =
                    resources.getString(R.string.your_payment_was_rejected_status)

                errorBodyMessage.text =
                    resources.getString(R.string.credit_card_error_message_two)
            }

            // Code 4 is shown as a success layout with the "might take some time" message. Only
            // the button back to the billing dashboard stays visible.
            4 -> {
                transactionStatusFailureLL.visibility = View.GONE
                transactionStatusSuccessLL.visibility = View.VISIBLE
                backToFarmsTextView.visibility = View.GONE
                backToHomeTextView.visibility = View.VISIBLE

                yourBalanceIsNowTextView.text =
                    getString(R.string.it_might_take_some_time_message)
            }
        }


    }

    /**
     * When the app's message code is ACCOUNT_LOCKED_PAYMENT, only logout is offered and the unlock
     * flag is set to true. Otherwise the delay message and the dashboard button appear. Both
     * branches hide the loading view, the failure view, the summary card and the pay button.
     */
    private fun showSuccessView() {

        if (thisActivity.thisApp.messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT.error) {
            yourBalanceIsNowTextView.text =
                getString(R.string.overdue_balance_desc)
            yourBalanceIsNowTextView.visibility = View.VISIBLE
            logOutTextView.visibility = View.VISIBLE
            backToHomeTextView.visibility = View.GONE
            backToFarmsTextView.visibility = View.GONE
            transactionStatusLoadingLL.visibility = View.GONE
            transactionStatusSuccessLL.visibility = View.VISIBLE
            transactionStatusFailureLL.visibility = View.GONE
            payBtnLL.visibility = View.GONE
            paymentSummeryWidgetSS.visibility = View.GONE
            TabbedNavigationActivity.setAmountPaidForUnlock(true)

        } else {
            yourBalanceIsNowTextView.text =
                thisActivity.getString(R.string.it_might_take_some_time_message)
            yourBalanceIsNowTextView.visibility = View.VISIBLE
            backToHomeTextView.visibility = View.VISIBLE
            backToFarmsTextView.visibility = View.GONE

            transactionStatusLoadingLL.visibility = View.GONE
            transactionStatusSuccessLL.visibility = View.VISIBLE
            transactionStatusFailureLL.visibility = View.GONE
            payBtnLL.visibility = View.GONE
            paymentSummeryWidgetSS.visibility = View.GONE
        }
    }

    /**
     * Hides the summary, the pay button and both result views, so only the loading view shows
     * while the call runs.
     */
    private fun showLoadingView() {
        transactionStatusLoadingLL.visibility = View.VISIBLE
        transactionStatusSuccessLL.visibility = View.GONE
        transactionStatusFailureLL.visibility = View.GONE
        payBtnLL.visibility = View.GONE
        paymentSummeryWidgetSS.visibility = View.GONE
    }

    /**
     * A failure (1) sends the parameters with the extra error entry; any other value sends the
     * plain set built with 0.
     */
    private fun trackGoogleAnalyticsEvent(errorCode: Int) {
        val params = getAnalyticsParams(0)
        FirebaseAnalyticsManager.logEvent(
            "button_click",
            if (errorCode == 1) {
                getAnalyticsParams(errorCode)
            } else {
                params
            })

    }

    /**
     * Payment_type is "advance" only when isPayInAdvance is true, and "current" otherwise,
     * including when the view model is null. The error entry is added only for 1.
     */
    private fun getAnalyticsParams(selectedTransactionNumber: Int): Bundle {
        val bundle = Bundle()
        bundle.putString("event_category", "Make_payment")
        bundle.putString("ITEM_ID", "bnav_perform_payment")
        bundle.putString(
            "Payment_type",
            if (billingDetailsByUserViewModel?.isPayInAdvance == true) "advance" else "current"
        )
        if (selectedTransactionNumber == 1) {
            bundle.putString(
                "error",
                "Client side error"
            )
        }
        bundle.putString(
            "Payment_method_type",
            billingDetailsByUserViewModel?.paymentMethodType?.toStringValue()
        )


        return bundle
    }
}
