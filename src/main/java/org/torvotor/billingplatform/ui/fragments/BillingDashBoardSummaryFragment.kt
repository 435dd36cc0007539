/*
 * Shows the billing summary screen inside BillingDashBoardActivity: the account balance, the
 * payment-method widget (card autopay, bank-debit autopay, manual, or none set up), due and
 * next-billing messages, recent billing history and the account holder's details. onCreateView
 * wires the views, gets the activity-scoped view model, registers LiveData observers and then
 * starts the billing-details request, so every result reaches the screen through those observers.
 * The view model is also shared state: observers write flags such as isAutomaticPayment,
 * paymentType and paymentMethodType into it, and later steps read them back, including
 * pay-in-advance visibility, analytics parameters and navigation titles. The payment buttons start
 * disabled and are enabled only after the data shows a positive balance or no payment method. Taps
 * navigate with the navigation controller to the payment-method, make-payment, summary, history
 * and card screens.
 */
package org.torvotor.billingplatform.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.views.NoContentAvailableView

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.model.ACHPaymentMethod
import org.torvotor.billingplatform.data.model.AccountBalanceModel
import org.torvotor.billingplatform.data.model.BillingHistory
import org.torvotor.billingplatform.data.model.PaymentWidgetModel
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.LastActivityWidgetViewAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory

/**
 * Must be hosted by BillingDashBoardActivity, because most UI steps read resources, strings and
 * thisApp through thisActivity.
 */
class BillingDashBoardSummaryFragment : Fragment() {
    /**
     * One TypedValue is reused by every enable and disable helper. Each call fills it with
     * getValue and reads its float at once, so no call depends on what an earlier call left in it.
     */
    private val outValue = TypedValue()
    /**
     * Copied from the balance model in updateCreateWidgetUI and read only by the analytics
     * parameters, where true gives "Past" and false or null gives "current".
     */
    private var isPendingTransaction: Boolean? = false

    companion object {
        fun newInstance() = BillingDashBoardSummaryFragment()
    }

    private lateinit var thisActivity: BillingDashBoardActivity
    private lateinit var lastActivityWidgetViewAdapter: LastActivityWidgetViewAdapter
    private lateinit var accountBalanceTv: AppCompatTextView
    private lateinit var seeSummaryTv: AppCompatTextView
    private lateinit var makeAPaymentTv: AppCompatTextView
    private lateinit var setupPaymentMethodTv: AppCompatTextView
    private lateinit var paymentMethodIcon: AppCompatImageView
    private lateinit var backToFarmButton: LinearLayout
    private lateinit var errorPaymentView: View
    private lateinit var paymentErrorIcon: AppCompatImageView
    private lateinit var paymentContactErrorLabel: AppCompatTextView
    private lateinit var paymentErrorLabel: AppCompatTextView
    private lateinit var paymentHistoryLayout: LinearLayoutCompat
    private lateinit var paymentHistoryRecyclerView: RecyclerView
    private lateinit var summaryDashBoardView: View
    private lateinit var loadingBarView: LoadingBarView
    private lateinit var automaticPaymentMethodLayout: LinearLayoutCompat
    private lateinit var automaticManageBtnLayout: LinearLayoutCompat
    private lateinit var automaticPaymentTitle: AppCompatTextView
    private lateinit var noContentAvailableView: NoContentAvailableView
    private lateinit var automaticPaymentMethodCardNumberTv: AppCompatTextView
    private lateinit var automaticPaymentMethodNextBillingTv: AppCompatTextView
    private lateinit var achPaymentMethodInfoLayout: LinearLayoutCompat
    private lateinit var achPaymentContentTv: AppCompatTextView
    private lateinit var manualPaymentMethodLayout: LinearLayoutCompat
    private lateinit var manualPaymentMethodTypeTv: AppCompatTextView
    private lateinit var manualManageBtnLayout: LinearLayoutCompat
    private lateinit var payInAdvanceTv: AppCompatTextView
    private lateinit var isPendingTransactionTv: AppCompatTextView
    private lateinit var watchTutorialTv: AppCompatTextView
    private lateinit var billingDetailsByUserViewModel: BillingDetailsByUserViewModel
    private lateinit var snackBarLayout: CoordinatorLayout
    private lateinit var negativeBalanceCl: ConstraintLayout
    private lateinit var negativeBalanceDescriptionTv: AppCompatTextView

    /**
     * Set to true when the billing profile lists a pending entry; nothing in this class sets it
     * back to false, so it stays true for the rest of this fragment instance.
     */
    private var hasPendingTransaction: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order below matters: thisActivity must be set before initViews, which reads its
        // resources; all views must exist before the listeners and adapter are set; and the
        // observers are registered before the request that will feed them starts.
        val rootView = View.inflate(this.context, R.layout.billingdashboard_base_layout, null)
        initViewModel()
        initActivityInstance()
        initViews(rootView)
        setClickLister()
        initAdapter()
        addViewModelObservables()
        getBillingDetailsByUser()
        return rootView
    }

    /**
     * Wires taps that need only the views found in initViews; buttons whose state depends on
     * billing data get their listeners later, in the enable helpers.
     */
    private fun setClickLister() {
        // The loading bar's close button is hidden so the download overlay cannot be dismissed by
        // hand.
        loadingBarView.xButton.visibility = View.GONE
        automaticManageBtnLayout.setOnClickListener {
            presentPaymentMethodFragment()
        }
        manualManageBtnLayout.setOnClickListener {
            presentPaymentMethodFragment()
        }
        // BillingUtils.makeLinks is given the pay-in-advance text view and a pair of the link text
        // and its handler. The handler marks the shared view model as pay-in-advance, logs
        // analytics type 1 and opens the make-payment screen.
        BillingUtils.makeLinks(
            payInAdvanceTv,
            Pair(getString(R.string.tap_here), View.OnClickListener {
                billingDetailsByUserViewModel.isPayInAdvance = true
                trackGoogleAnalyticsEvent(1)
                presentMakeAPaymentActivity()
            })
        )
        backToFarmButton.setOnClickListener {
            // Finishing the host activity leaves the billing flow entirely rather than popping one
            // screen.
            requireActivity().finish()
        }

        paymentHistoryLayout.setOnClickListener {
            presentHistoryActivity()
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Non-null errors are shown as a snackbar inside snackBarLayout; null values are skipped
        // by the early return.
        billingDetailsByUserViewModel.errorModelLiveData.observe(
            requireActivity()
        ) {
            if (it == null) {
                return@observe
            }
            else{
                BillingUtils.showSnackBar(snackBarLayout, requireActivity(), it)
            }
        }
        billingDetailsByUserViewModel.errorModelLiveData.removeObservers(requireActivity())
        // postValue sets the value on the main thread later, so the held error is cleared after
        // this method returns.
        billingDetailsByUserViewModel.errorModelLiveData.postValue(null)


    }

    @SuppressLint("SetTextI18n")
    private fun setupBillingDate() {
        billingDetailsByUserViewModel.invoiceMutableLiveData.observe(
            requireActivity()
        ) {
            try {
                // sortedBy with a nullable selector places invoices with a null due date first, so
                // such an invoice becomes items[0].
                val items = it?.sortedBy { it?.dueDate }
                // An empty list makes items[0] throw and a null list makes items!! throw; the
                // catch at the end absorbs both, and the widgets keep their previous state.
                val dueDateObj = items!![0]?.dueDate
                // Get Due date from milli sec and convert milli sec to date String
                val dueDate = BillingUtils.convertTimeStampToDateFormat(dueDateObj)
                //Show Payment not processed,
                if (items[0]?.dueAmount!! > 0.0 && (BillingUtils.getDueDate(dueDate)
                        .before(BillingUtils.getCurrentDate()) || BillingUtils.getDueDate(dueDate) == (BillingUtils.getCurrentDate()))
                ) {
                    // Autopay shows "under processing" while the billing details hold a pending
                    // payment (the charge runs on its own). Otherwise, and for manual payment, "past due".
                    if (billingDetailsByUserViewModel.isAutomaticPayment) {
                        if (thisActivity.thisApp.isPaymentPendingStatus) showBalanceStateInfoWidget(
                            getString(R.string.payment_under_processing),
                            ContextCompat.getColor(requireContext(), R.color.payment_progress_text),
                            ContextCompat.getDrawable(requireContext(), R.drawable.payment_progressing_bg),
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_payment_progress)
                        ) else showBalanceStateInfoWidget(
                            getString(R.string.past_due),
                            ContextCompat.getColor(requireContext(), R.color.past_due),
                            ContextCompat.getDrawable(requireContext(), R.drawable.past_due_message_bg),
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_due_alert)
                        )
                        // Nested observer on the billing details. A positive balance first sets
                        // the missed-payment text, then overwrites it with the next-billing text
                        // in dark gray when the due date equals today; any earlier date keeps the
                        // missed text in the delete-button color. Zero, negative or null balances
                        // leave the line unchanged.
                        billingDetailsByUserViewModel.billingDetailsByUserViewModel.observe(
                            requireActivity()
                        ) {
                            val accountBalance =
                                it?.queryResponse?.get(0)?.accountBalanceListModel?.get(0)?.accountBalance
                            if (accountBalance != null) {
                                if (accountBalance > 0.0) {
                                    automaticPaymentMethodNextBillingTv.text = getString(
                                        R.string.payment_missed_title,
                                        dueDate
                                    )
                                    if (BillingUtils.getDueDate(dueDate) == BillingUtils.getCurrentDate()) {
                                        automaticPaymentMethodNextBillingTv.text = getString(
                                            R.string.next_billing_title,
                                            dueDate
                                        )
                                        automaticPaymentMethodNextBillingTv.setTextColor(thisActivity.getColor(R.color.dark_gray))
                                    } else {
                                        automaticPaymentMethodNextBillingTv.setTextColor(
                                            thisActivity.getColor(R.color.delete_button_bg)
                                        )
                                    }
                                    automaticPaymentMethodNextBillingTv.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        // Manual payment has no scheduled charge, so any unpaid invoice dated
                        // today or earlier is shown as past due.
                        showBalanceStateInfoWidget(
                            getString(R.string.past_due),
                            ContextCompat.getColor(requireContext(), R.color.past_due),
                            ContextCompat.getDrawable(requireContext(), R.drawable.past_due_message_bg),
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_due_alert)
                        )
                    }
                } else {
                    // Reversing the ascending list puts the invoice with the latest due date
                    // first.
                    val reverseItems = items.reversed()
                    val dueDateTemp = reverseItems[0]?.dueDate
                    // Get Due date from milli sec and convert milli sec to date String
                    val displayBillingDate =
                        BillingUtils.convertTimeStampToDateFormat(dueDateTemp)

                    // A missing amount counts as 0.0, which hides the next-billing line.
                    val dueAmount = reverseItems[0]?.dueAmount ?: 0.0
                    if (dueAmount > 0.0 && (BillingUtils.getDueDate(displayBillingDate)
                            .after(BillingUtils.getCurrentDate()) || BillingUtils.getDueDate(
                            displayBillingDate
                        ) == (BillingUtils.getCurrentDate()))
                    ) {
                        automaticPaymentMethodNextBillingTv.visibility = View.VISIBLE
                        var finalNextBillingDate = displayBillingDate
                        // A due date equal to today replaces the date text with the localized
                        // today title, for example "Next billing: Today" instead of the date.
                        if (BillingUtils.getDueDate(finalNextBillingDate) == BillingUtils.getCurrentDate()) {
                            finalNextBillingDate = thisActivity.resources.getString(R.string.today_title)
                        }
                        automaticPaymentMethodNextBillingTv.text =
                            getString(R.string.next_billing_title, finalNextBillingDate)
                    } else {
                        automaticPaymentMethodNextBillingTv.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initViewModel() {
        // Scoped to the activity, so the same view model instance and its flags (isPayInAdvance,
        // isManualPayment, payment type) are shared with the other fragments of this activity and
        // outlive navigation away from this screen.
        billingDetailsByUserViewModel = ViewModelProvider(requireActivity(), BillingPlatformViewModelFactory(
            BillingNetWorkCallsRepository()
        )
        ).get(BillingDetailsByUserViewModel::class.java)
    }


    /**
     * Finds the views and sets the start state: balance placeholder, both payment buttons
     * disabled, and an account-details panel that fills itself each time it is toggled.
     */
    private fun initViews(thisView: View) {
        accountBalanceTv = thisView.findViewById(R.id.account_balance_tv)
        seeSummaryTv = thisView.findViewById(R.id.account_balance_see_summary)
        makeAPaymentTv = thisView.findViewById(R.id.make_payment_tv)
        setupPaymentMethodTv = thisView.findViewById(R.id.setup_payment_method_tv)
        makeAPaymentTv.visibility = View.GONE
        automaticPaymentMethodLayout = thisView.findViewById(R.id.automatic_payment_method_layout)
        achPaymentMethodInfoLayout = thisView.findViewById(R.id.ach_payment_method_layout)
        achPaymentContentTv = thisView.findViewById(R.id.ach_payment_content_tv)
        automaticManageBtnLayout = thisView.findViewById(R.id.automatic_payment_widget_manage_ll)
        automaticPaymentMethodCardNumberTv =
            thisView.findViewById(R.id.automatic_payment_widget_card_number_tv)
        automaticPaymentMethodNextBillingTv =
            thisView.findViewById(R.id.automatic_payment_widget_next_billing_tv)
        manualPaymentMethodLayout = thisView.findViewById(R.id.manual_payment_method_layout)
        manualPaymentMethodTypeTv = thisView.findViewById(R.id.manual_payment_method_type_tv)
        manualManageBtnLayout = thisView.findViewById(R.id.manual_manage_btn_ll)
        payInAdvanceTv = thisView.findViewById(R.id.tv_pay_in_advance)
        isPendingTransactionTv = thisView.findViewById(R.id.isPendingTransaction)
        snackBarLayout = thisView.findViewById(R.id.layoutForSnackBar)
        watchTutorialTv = thisView.findViewById(R.id.watch_tutorial_link)
        paymentHistoryLayout = thisView.findViewById(R.id.payment_history_layout)
        val expandCollapseView = thisView.findViewById<AppCompatImageView>(R.id.expand_collapse_view)
        val layoutAccountDetailsView = thisView.findViewById<LinearLayoutCompat>(R.id.layout_account_details)
        val tvWidgetTitle = thisView.findViewById<AppCompatTextView>(R.id.widget_title)
        val userName = thisView.findViewById<AppCompatTextView>(R.id.userName)
        val userEmail = thisView.findViewById<AppCompatTextView>(R.id.userEmail)
        val addressLine1 = thisView.findViewById<AppCompatTextView>(R.id.userAddress1)
        val addressLine2 = thisView.findViewById<AppCompatTextView>(R.id.userAddress2)
        val cityStatePinCode  = thisView.findViewById<AppCompatTextView>(R.id.userAddress3)

        paymentHistoryRecyclerView = thisView.findViewById(R.id.payment_history_recyclerview)
        noContentAvailableView = thisView.findViewById(R.id.no_content_available_view)

        errorPaymentView = thisView.findViewById(R.id.paymentErrorFragmentId)
        summaryDashBoardView = thisView.findViewById(R.id.billingDashboardFragmentId)
        backToFarmButton = thisView.findViewById(R.id.backToFarmId)
        paymentContactErrorLabel = thisView.findViewById(R.id.payment_error_contactTextId)
        paymentErrorLabel = thisView.findViewById(R.id.billingSystemTextId)
        paymentErrorIcon = thisView.findViewById(R.id.illustration_imageId)

        // The loading bar's id comes from a different R class than the rest of the layout ids.
        loadingBarView = thisView.findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        automaticPaymentTitle = thisView.findViewById(R.id.automatic_payment_title)
        negativeBalanceCl = thisView.findViewById(R.id.negative_balance_cl)
        negativeBalanceDescriptionTv = thisView.findViewById(R.id.negative_balance_description_tv)


        val address2 = AccountManagement.shared.addressLine2
        val city = AccountManagement.shared.city
        val state = AccountManagement.shared.state
        var pin = AccountManagement.shared.postalCode

        // Postal codes longer than five characters with no dash are passed to
        // BillingUtils.formatPostalCode. Five-character codes, codes that already contain a dash,
        // and null are used as they are.
        if (pin != null && pin.length > 5) {
            if (!pin.contains("-")) {
                pin = BillingUtils.formatPostalCode(pin)
            }
        }

        expandCollapseView.setOnClickListener {
            userName.text = AccountManagement.shared.firstName + " " + AccountManagement.shared.lastName
            userEmail.text = AccountManagement.shared.email
            addressLine1.text = AccountManagement.shared.addressLine1

            if (!address2.isNullOrBlank()) {
                addressLine2.text = address2
                addressLine2.visibility = View.VISIBLE
            }

            // Null or empty parts are dropped before joining with a bare comma, so city "X", a
            // null state and postal code "Y" give "X,Y".
            cityStatePinCode.text = listOf(city, state, pin)
                .filter { !it.isNullOrEmpty() }
                .joinToString(",")

            // Expanding animates through an AutoTransition and marks the panel as a transition
            // group so it animates as one unit. Collapsing hides the panel at once, and the title
            // color and arrow icon swap back.
            if (layoutAccountDetailsView.visibility == View.GONE) {
                TransitionManager.beginDelayedTransition(
                    layoutAccountDetailsView,
                    AutoTransition()
                )
                layoutAccountDetailsView.isTransitionGroup = true
                layoutAccountDetailsView.visibility = View.VISIBLE
                tvWidgetTitle.setTextColor(Color.BLACK)
                expandCollapseView.setImageResource(R.drawable.ic_action_collapse)
            } else {
                layoutAccountDetailsView.visibility = View.GONE
                tvWidgetTitle.setTextColor(Color.GRAY)
                expandCollapseView.setImageResource(R.drawable.ic_action_expand)
            }
        }

        // Shows a zero balance until the billing details arrive and updateCreateWidgetUI replaces
        // it.
        accountBalanceTv.text = String.format(
            thisActivity.resources.getString(R.string.account_balance),
            BillingUtils.amountTwoDecimalFormatter("0.0")
        )
        disableMakeAPaymentSummaryButton()
        disableSetupPaymentButton()
    }


    /**
     * Dims the make-payment button using the disabled alpha dimension and turns off its
     * clickability along with the summary link. A later setOnClickListener in
     * makePaymentAndSummaryState makes them clickable again, because Android's
     * View.setOnClickListener sets the view clickable.
     */
    private fun disableMakeAPaymentSummaryButton() {
        thisActivity.resources.getValue(R.dimen.alpha_value_for_disable, outValue, true)
        this.makeAPaymentTv.alpha = outValue.float
        this.makeAPaymentTv.isClickable = false
        seeSummaryTv.isClickable = false
    }

    /**
     * Also makes the setup button visible, so it shows dimmed from the start until
     * handlingAutoPayments decides whether it is needed.
     */
    private fun disableSetupPaymentButton() {
        setupPaymentMethodTv.visibility = View.VISIBLE
        thisActivity.resources.getValue(R.dimen.alpha_value_for_disable, outValue, true)
        this.setupPaymentMethodTv.alpha = outValue.float
        this.setupPaymentMethodTv.isClickable = false
    }

    /**
     * Sets the enabled alpha and attaches the listener. Setting the listener is also what makes
     * the button clickable again after disableSetupPaymentButton. A tap logs analytics type 3 and
     * opens the card screen.
     */
    private fun enableSetupPaymentButton() {
        thisActivity.resources.getValue(R.dimen.alpha_value_for_enable, outValue, true)
        this.setupPaymentMethodTv.alpha = outValue.float
        this.setupPaymentMethodTv.setOnClickListener {
            trackGoogleAnalyticsEvent(3)
            showDropInUI()
        }
    }

    private fun initAdapter() {
        // The cast to AppCompatActivity throws if the fragment is not attached to one.
        lastActivityWidgetViewAdapter = LastActivityWidgetViewAdapter(activity as AppCompatActivity)
        paymentHistoryRecyclerView.layoutManager =
            LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        val divider = DividerItemDecoration(
            this.activity,
            DividerItemDecoration.VERTICAL
        )
        divider.setDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.recycler_view_divider
            )!!
        )
        paymentHistoryRecyclerView.addItemDecoration(divider)
        paymentHistoryRecyclerView.adapter = lastActivityWidgetViewAdapter
        // The empty state is shown until billingHistoryUserViewModel delivers a non-empty list.
        showNoResultsView()
    }

    private fun presentPaymentMethodFragment() {
        findNavController().navigate(R.id.paymentMethodFragment)
    }

    private fun presentSeeSummaryActivity() {
        findNavController().navigate(R.id.seeSummaryFragment, null)
    }

    /**
     * Opens the make-payment screen with a title chosen from the autopay flag. It marks the shared
     * view model as a manual payment in both cases, so the next screen can read it.
     */
    private fun presentMakeAPaymentActivity() {
        val bundle: Bundle = if (billingDetailsByUserViewModel.isAutomaticPayment) {
            bundleOf("Title" to thisActivity.getString(R.string.pay_in_advance))
        } else {
            bundleOf("Title" to thisActivity.getString(R.string.make_payment_title))
        }
        billingDetailsByUserViewModel.isManualPayment = true
        findNavController().navigate(R.id.makePaymentFragment, bundle)
    }

    private fun presentHistoryActivity() {
        findNavController().navigate(R.id.paymentHistoryFragment, null)
    }

    /**
     * If the host is any other activity, thisActivity stays uninitialized and the first access in
     * initViews throws UninitializedPropertyAccessException.
     */
    private fun initActivityInstance() {
        if (activity is BillingDashBoardActivity) {
            thisActivity = activity as BillingDashBoardActivity
        }
    }

    /**
     * Shows the blocking loading bar, builds the API client and request headers from the app
     * object, and then asks the view model to load. The answer arrives only through the LiveData
     * observers, which also dismiss the bar.
     */
    private fun getBillingDetailsByUser() {
        loadingBarView.setViewModel(
            getString(R.string.downloading_data_title), false, true, false, -1, R.color.white
        )
        loadingBarView.show()
        BillingRetrofitAPIBuilder.createBillingAgsenseDevRetrofitApi(
            thisActivity.thisApp
        )
        val agsenseDevAPIRequestHeaderParams =
            BillingUtils.getAgsenseDevAPIRequestHeaderParams(
                requireContext(), thisActivity.thisApp
            )
        billingDetailsByUserViewModel.getBillingDetailsByUser(
            agsenseDevAPIRequestHeaderParams,
            thisActivity.thisApp
        )
    }

    /**
     * Every observer uses the activity as lifecycle owner, so it receives updates while the
     * activity is started, not tied to this fragment's view.
     */
    private fun addViewModelObservables() {
        // A null widget means no card payment method; handlingAutoPayments then shows the setup
        // button.
        billingDetailsByUserViewModel.paymentWidgetLiveData.observe(
            requireActivity()
        ) {
            //Handle Payment Mode Logic
            handlingAutoPayments(it)
        }

        // A bank-debit method records its type as ACH before updating the widget, so the
        // pay-in-advance check and the analytics parameters see that type.
        billingDetailsByUserViewModel.achPaymentMethodLiveData.observe(
            requireActivity()
        ) {
            if (it == null) {
                return@observe
            }
            billingDetailsByUserViewModel.paymentMethodType = 
                BillingDetailsByUserViewModel.PaymentMethodType.setType("ACH")
            
            handlingAutoPayments(it)
        }
        // Main result handler. It first settles the loading bar, then fills the balance, button
        // states, pending flag, pay-in-advance link and summary link, or switches to the error
        // view when the response has no query data.
        billingDetailsByUserViewModel.billingDetailsByUserViewModel.observe(
            requireActivity()
        ) {
            // The result message is set only while the loading bar is active, so later
            // re-emissions of the same LiveData do not show another download message.
            if (loadingBarView.isActive) {
                val resultMsg: String
                val iconResId: Int
                if (it == null) {
                    iconResId = R.drawable.error
                    resultMsg = requireContext().getString(R.string.error_downloading_date_title)
                    summaryDashBoardView.visibility = View.GONE
                    errorPaymentView.visibility = View.VISIBLE
                } else {
                    iconResId = R.drawable.success
                    resultMsg = requireContext().getString(R.string.download_complete)
                }
                dismissLoadingBar(resultMsg, iconResId)
            }
            if (it?.queryResponse != null) {
                errorPaymentView.visibility = View.GONE
                summaryDashBoardView.visibility = View.VISIBLE
                val queryResponseModel = it.queryResponse?.get(0)
                updateCreateWidgetUI(queryResponseModel?.accountBalanceListModel?.get(0))
                makePaymentAndSummaryState(queryResponseModel?.accountBalanceListModel!![0].accountBalance)
                // Takes the last profile entry whose type equals the localized pending title; the
                // comparison uses the string resource, so it depends on the device language.
                val pendingTransaction = it.queryResponse?.get(0)?.paymentBillingProfileObj?.lastOrNull {
                    it?.type == getString(R.string.pending_title)
                }
                // hasPendingTransaction is set here, before canShowPayInAdvance reads it a few
                // lines below.
                pendingTransaction?.let {
                    hasPendingTransaction = true
                }
                val currentBalance = queryResponseModel.accountBalanceListModel!![0].accountBalance?:0.0
                // Example: autopay by card, balance 25.0 and no pending entry shows the link; a
                // balance of 0.0, a pending entry or ACH hides it.
                if (canShowPayInAdvance(currentBalance)){
                    payInAdvanceTv.visibility = View.VISIBLE
                }else{
                    payInAdvanceTv.visibility = View.GONE
                }

                val pastDueBalance = it.queryResponse?.get(0)?.accountBalanceListModel!![0].pastDueBalance!!
                // The summary link appears only when some of the balance is past due.
                if (pastDueBalance > 0.0) {
                    seeSummaryTv.visibility = View.VISIBLE
                } else {
                    seeSummaryTv.visibility = View.GONE
                }

            } else {
                // Reached with a null result or a result with no query data; it uses the
                // contact-us texts, unlike the system-error texts set by the error-message
                // observer.
                paymentErrorLabel.text =
                    requireContext().getString(R.string.payment_error_contact_text)
                paymentContactErrorLabel.text =
                    requireContext().getString(R.string.payment_error_contact_label)
                summaryDashBoardView.visibility = View.GONE
                errorPaymentView.visibility = View.VISIBLE
            }
        }
        billingDetailsByUserViewModel.billingHistoryUserViewModel.observe(
            requireActivity()
        ) {
            // updateActivityWidgetUI decides between the list and the empty state, based on the
            // list size.
            updateActivityWidgetUI(it!!)
        }

        // Any emission, whatever its value, ends the loading bar with an error and replaces the
        // dashboard with the system-error view and its illustration.
        billingDetailsByUserViewModel.errorMessageModelLiveData.observe(
            requireActivity()
        ) {
            try {
                val resultMsg: String = thisActivity.getString(R.string.error_downloading_date_title)
                dismissLoadingBar(resultMsg, R.drawable.error)
                paymentErrorLabel.text =
                    requireContext().getString(R.string.payment_error_contact_sytemeror)
                paymentContactErrorLabel.text =
                    requireContext().getString(R.string.payment_error_contact_label_one)
                paymentErrorIcon.setImageResource(R.drawable.error_illustration)
                summaryDashBoardView.visibility = View.GONE
                errorPaymentView.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun handlingAutoPayments(it: Any?) {
        if (it == null) {
            achPaymentMethodInfoLayout.visibility = View.GONE
            makeAPaymentTv.visibility = View.GONE
            manualPaymentMethodLayout.visibility = View.GONE
            setupPaymentMethodTv.visibility = View.VISIBLE
            automaticPaymentMethodLayout.visibility = View.GONE
            enableSetupPaymentButton()
            // The payment type recorded here is read later by canShowPayInAdvance.
            billingDetailsByUserViewModel.paymentType = 
                BillingDetailsByUserViewModel.PaymentWidgetData.setType("bnav_set_up_payment_method")
            
            //Show Tutorial Link
            enableTutorialLink()
            //Set on Click listener for tutorial link
            setViewOnClickLister()
        }
        else {
            try {
                billingDetailsByUserViewModel.paymentType = 
                    BillingDetailsByUserViewModel.PaymentWidgetData.setType("bnav_payment_method")
                
                watchTutorialTv.visibility = View.GONE
                // A value of any other type leaves isAutomaticPayment as it was, and the branch
                // below follows that earlier value.
                if (it is PaymentWidgetModel) {
                    billingDetailsByUserViewModel.isAutomaticPayment = it.isAutoPay
                } else if (it is ACHPaymentMethod) {
                    billingDetailsByUserViewModel.isAutomaticPayment = it.isAutoPay
                }
                if (billingDetailsByUserViewModel.isAutomaticPayment) {
                    makeAPaymentTv.visibility = View.GONE
                    setupPaymentMethodTv.visibility = View.GONE
                    manualPaymentMethodLayout.visibility = View.GONE
                    automaticPaymentMethodLayout.visibility = View.VISIBLE
                    automaticPaymentMethodCardNumberTv.visibility = View.VISIBLE
                    if (it is PaymentWidgetModel) {
                        achPaymentMethodInfoLayout.visibility = View.GONE
                        automaticManageBtnLayout.visibility = View.VISIBLE
                        automaticPaymentTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_automatic_payments,
                            0,
                            0,
                            0
                        )

                        // Card type and last four digits are stored on the shared view model as
                        // well as shown, so other screens of this activity can read them.
                        billingDetailsByUserViewModel.isAutoPaymentCardType = it.cardType
                        billingDetailsByUserViewModel.isAutoPaymentFourDigits = it.lastFour
                        automaticPaymentMethodCardNumberTv.text =
                            thisActivity.getString(
                                R.string.charged_from_card_ending_title,
                                BillingUtils.getCardTypeText(
                                    billingDetailsByUserViewModel.isAutoPaymentCardType
                                ),
                                billingDetailsByUserViewModel.isAutoPaymentFourDigits
                            )

                    } else if (it is ACHPaymentMethod) {
                        // Bank-debit autopay has no manage button; the info layout with its inline
                        // link is shown instead.
                        automaticManageBtnLayout.visibility = View.GONE
                        achPaymentMethodInfoLayout.visibility = View.VISIBLE
                        automaticPaymentTitle.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_ach_payment,
                            0,
                            0,
                            0
                        )
                        automaticPaymentMethodCardNumberTv.text =
                            thisActivity.getString(R.string.debited_from_your_bank_account)

                        // Two spaces are appended and the ImageSpan covers only the last one, so
                        // the icon is drawn after a one-space gap. Example: text of length 20
                        // becomes 22, and the span covers 21 to 22.
                        val suffixImage = " " + " "
                        val achContentSb = StringBuilder().append(achPaymentContentTv.text)
                            .append(suffixImage)
                            .toString()
                        val spannable = SpannableString(achContentSb)

                        val imageSpan = ImageSpan(
                            requireActivity(),
                            R.drawable.ic_manage_payment_navigation, ImageSpan.ALIGN_BASELINE
                        )
                        spannable.setSpan(imageSpan, spannable.length - 1, spannable.length, 0)
                        achPaymentContentTv.text = spannable

                        // makeLinks is given the info text and a pair of the page-link string and
                        // a handler that opens the web page.
                        val tutorialLink = getString(R.string.valley365PageLink)
                        BillingUtils.makeLinks(
                            achPaymentContentTv,
                            Pair(tutorialLink, View.OnClickListener {
                                openValley365WebPage()
                            })
                        )
                    }
                } else {
                    // Manual payment shows the make-payment button; whether it is tappable is set
                    // separately by makePaymentAndSummaryState from the balance.
                    makeAPaymentTv.visibility = View.VISIBLE
                    manualPaymentMethodLayout.visibility = View.VISIBLE
                    setupPaymentMethodTv.visibility = View.GONE
                    automaticPaymentMethodLayout.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        setupBillingDate()
    }

    private fun openValley365WebPage() {
        // Opens the page from the link resource in whatever app handles an ACTION_VIEW URL; when
        // the fragment is detached, activity is null and nothing starts.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.valley365WebAppLink)))
        activity?.startActivity(intent)
    }


    /**
     * Only a positive balance enables make-payment (analytics type 2) and the summary link. Null,
     * zero and negative balances leave both disabled.
     */
    private fun makePaymentAndSummaryState(accountBalance: Double?) {
        if (accountBalance != null && accountBalance > 0.0) {
            thisActivity.resources.getValue(R.dimen.alpha_value_for_enable, outValue, true)
            this.makeAPaymentTv.alpha = outValue.float
            this.makeAPaymentTv.setOnClickListener {
                trackGoogleAnalyticsEvent(2)
                presentMakeAPaymentActivity()
            }
            seeSummaryTv.setOnClickListener{
                presentSeeSummaryActivity()
            }
        } else {
            disableMakeAPaymentSummaryButton()
        }
    }


    /**
     * Redraws the bar with the result text and icon, then dismisses it after 1000 ms so the result
     * stays readable for a second. The isActive check makes repeated calls do nothing.
     */
    private fun dismissLoadingBar(resultMsg: String, iconResId: Int) {
        if (loadingBarView.isActive) {
            loadingBarView.setViewModel(resultMsg, false, true, true, iconResId, R.color.valley_gray_color)
            loadingBarView.show()
            loadingBarView.dismiss(1000L)
        }
    }

    /**
     * Shows the balance: an exact 0.0 goes through the no-decimal formatter, and any other value
     * is formatted as US dollars. A negative balance also shows the balance-state widget with the
     * amount without its sign, and the pending-transaction label follows the model's flag.
     */
    private fun updateCreateWidgetUI(queryObjItem: AccountBalanceModel?) {
        try {
            isPendingTransaction = queryObjItem?.isPendingTransaction
            if (queryObjItem?.accountBalance!!.equals(0.0)) {
                accountBalanceTv.text = String.format(
                    thisActivity.resources.getString(R.string.account_balance),
                    BillingUtils.amountNonDecimalFormatter(queryObjItem.accountBalance.toString())
                )
            } else {
                // Locale "en" with the US country gives dollar formatting with two decimals, for
                // example 1234.5 becomes $1,234.50.
                val format: NumberFormat =
                    NumberFormat.getCurrencyInstance(Locale("en", Locale.US.country))
                val result: String = format.format(queryObjItem.accountBalance!!)
                if (queryObjItem.accountBalance!! < 0.0) {
                    showBalanceStateInfoWidget(
                        message = String.format(getString(R.string.negative_balance), result.substring(1)),
                        color = ContextCompat.getColor(requireContext(), R.color.negative_balance),
                        background = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.negative_balance_message_bg
                        ),
                        drawableStart = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_price_check
                        )
                    )
                }
                accountBalanceTv.text = result
            }
        } catch (e: NumberFormatException) {

        }

        // Runs outside the try, so the label updates even when the balance could not be formatted.
        if (queryObjItem?.isPendingTransaction == true) {
            isPendingTransactionTv.visibility = View.VISIBLE
        } else {
            isPendingTransactionTv.visibility = View.GONE
        }


    }

    /**
     * Empty lists keep the empty state; a non-empty list replaces the adapter's rows and shows the
     * history section.
     */
    private fun updateActivityWidgetUI(billingHist: ArrayList<BillingHistory>) {
        if (billingHist.size > 0) {
            this.hideNoResultsView()
            lastActivityWidgetViewAdapter.updateList(billingHist)
        } else {
            this.showNoResultsView()
        }
    }

    private fun hideNoResultsView() {
        noContentAvailableView.visibility = View.GONE
        paymentHistoryRecyclerView.visibility = View.VISIBLE
        paymentHistoryLayout.visibility = View.VISIBLE
    }

    /**
     * Shows the icon and message with no button. It also hides the history header, so the tap
     * target that opens the history screen is gone while there is nothing to show.
     */
    private fun showNoResultsView() {
        // Label the View
        val noResultsMsg = thisActivity.getString(R.string.last_activity_no_traxs_info)
        val noResultsIcon = ContextCompat.getDrawable(requireContext(), R.drawable.receipt_long_black)

        // Setup and Show View
        noContentAvailableView.setViewModel(noResultsIcon, noResultsMsg, "", true, true)
        noContentAvailableView.button?.visibility = View.GONE
        noContentAvailableView.visibility = View.VISIBLE
        paymentHistoryRecyclerView.visibility = View.GONE
        paymentHistoryLayout.visibility = View.GONE
    }

    /**
     * Callers pass 1 for pay in advance, 2 for make payment and 3 for setting up a payment method.
     * Any other value falls to 0, which logs the pay-it-now parameters, all under the event name
     * "button_click".
     */
    private fun trackGoogleAnalyticsEvent(selectionType: Int) {
        val bundle = when (selectionType) {
            1 -> {
                getAnalyticsParams(1)
            }

            2 -> {
                getAnalyticsParams(2)
            }

            3 -> {
                getAnalyticsParams(3)
            }

            else -> {
                getAnalyticsParams(0)
            }
        }
        FirebaseAnalyticsManager.logEvent("button_click", bundle)
    }

    /**
     * Builds the event parameters for each selection type. Type 1 adds the payment method type,
     * type 2 adds automatic or manual mode, and type 3 adds the app's stored user balance and a
     * due type taken from isPendingTransaction.
     */
    private fun getAnalyticsParams(selectionType: Int): Bundle {
        val renraRenApp = requireActivity().application as RenraRenApplication
        val bundle = Bundle()

        when (selectionType) {
            1 -> {
                bundle.putString("event_category", "Billing_Landing")
                bundle.putString("ITEM_ID", "bnav_select_advance_pay")
                bundle.putString(
                    "Payment_method_type",
                    billingDetailsByUserViewModel.paymentMethodType.toStringValue()
                )
            }

            2 -> {
                bundle.putString("event_category", "Billing_Landing")
                bundle.putString("ITEM_ID", "bnav_make_payment")
                val paymentType =
                    if (billingDetailsByUserViewModel.isAutomaticPayment) "Automatic_payment" else "Manual_payment"
                bundle.putString("Payment_mode", paymentType)
            }

            3 -> {
                bundle.putString("event_category", "Billing_Landing")
                bundle.putString("ITEM_ID", "bnav_set_up_payment_method")
                bundle.putString("Total", renraRenApp.userBalance.toString())
                val dueDate = if (isPendingTransaction == true) "Past" else "current"
                bundle.putString("Due Type", dueDate)
            }

            else -> {
                bundle.putString("event_category", "Pay_it_now")
                bundle.putString("ITEM_ID", "bnav_pay_it_now")
            }
        }
        return bundle
    }

    /**
     * Opens the tutorial link from the string resource with ACTION_VIEW; nothing happens when the
     * fragment is detached.
     */
    private fun openYoutubeLink() {
        Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tutorialLink))).run {
            getActivity()?.startActivity(this)
        }
    }

    /**
     * Underlines the last tutorialLabelMsg.length characters. This assumes the full text ends with
     * the tutorial label; for example, a 30-character text with a 16-character label underlines
     * characters 14 to 30.
     */
    private fun enableTutorialLink() {
        val spannableString = SpannableString(requireActivity().getString(R.string.watch_tutorial_text))
        val tutorialLabelMsg = requireActivity().getString(R.string.watch_the_tutorial)
        spannableString.setSpan(
            UnderlineSpan(),
            spannableString.length - tutorialLabelMsg.length,
            spannableString.length,
            0
        )
        watchTutorialTv.text = spannableString
        watchTutorialTv.visibility = View.VISIBLE
    }

    private fun setViewOnClickLister() {
        // Makes the same label text tappable to open the tutorial link; enableTutorialLink sets
        // the text first, so the link applies to that spanned text.
        BillingUtils.makeLinks(
            watchTutorialTv,
            Pair(requireActivity().getString(R.string.watch_the_tutorial), View.OnClickListener {
                openYoutubeLink()
            })
        )
    }

    /**
     * All four conditions must hold: autopay on, a positive balance, no pending entry seen, and a
     * payment method type of CREDIT_CARD with the payment-method widget type recorded. Otherwise
     * the result is false.
     */
    private fun canShowPayInAdvance(accountBalance: Double):Boolean{

        if(billingDetailsByUserViewModel.isAutomaticPayment &&
            accountBalance > 0.0 &&
            !hasPendingTransaction ){
            if( BillingDetailsByUserViewModel.PaymentMethodType.CREDIT_CARD == billingDetailsByUserViewModel.paymentMethodType){
                if(BillingDetailsByUserViewModel.PaymentWidgetData.PaymentMethod == billingDetailsByUserViewModel.paymentType){
                    return true
                }
            }

        }
        return false
    }

    /**
     * One widget serves three states (negative balance, past due, payment under processing). Each
     * call replaces the text, background and start icon. A null color leaves the balance text
     * color as it is, and nothing here hides the widget again.
     */
    private fun showBalanceStateInfoWidget(message: String, color: Int?, background: Drawable?, drawableStart: Drawable?){
        negativeBalanceDescriptionTv.background = background
        negativeBalanceDescriptionTv.setCompoundDrawablesWithIntrinsicBounds(
            drawableStart, null,
            null, null
        )
        negativeBalanceCl.visibility = View.VISIBLE
        negativeBalanceDescriptionTv.text = message
        color?.let { accountBalanceTv.setTextColor(it) }
    }

    private fun showDropInUI(){
        // The card form stands for the payment SDK's drop-in (not served here), as Add card opens it.
        findNavController().navigate(R.id.cardTransactionFragment, bundleOf("Title" to getString(R.string.setup_payment_method_title)))
    }

}
