/*
 * Shows whether the user pays automatically or manually, lists their cards, and lets them add,
 * edit, delete or pick a default card, or switch payment mode. onCreate resolves the host activity
 * and the activity-scoped GetPaymentMethodsViewModel, onCreateView binds the views and the
 * CardsAdapter, and onViewCreated fetches BillingDetailsByUserViewModel before wiring observers on
 * both view models. The value of paymentWidgetLiveData picks the flow: null means the cards are
 * unsaved ones held in allCardsInfoListData, and confirm creates them; non-null means saved cards
 * are fetched from the server, and confirm updates one. Server results arrive through LiveData
 * observers. A loading bar and a window-wide FLAG_NOT_TOUCHABLE block input until a result handler
 * clears them. The fields paymentMethodType, cardFormData and mPendingAPIRequest carry the current
 * request between the method that starts it and the observer that handles its response.
 */
package org.torvotor.billingplatform.ui.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.views.CustomBottomSheet

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.DeletePaymentMethod
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.model.InvoiceBillingProfileObjItem
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.listeners.OnAlertDlgClickListener
import org.torvotor.billingplatform.listeners.OnClickListener
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.ui.adapters.CardsAdapter
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.billingplatform.viewmodels.GetPaymentMethodsViewModel

/**
 * Shows the user's payment method (automatic or manual) and the saved credit cards.
 */
class PaymentMethodFragment : Fragment(), OnClickListener, OnAlertDlgClickListener {

    /**
     * Set in onCreate only when the host is BillingDashBoardActivity; read everywhere for strings,
     * resources and the app object that the API header helpers take.
     */
    private lateinit var thisActivity: BillingDashBoardActivity
    private lateinit var cardsList: RecyclerView
    private lateinit var paymentMethodTv: AppCompatTextView
    private lateinit var currentBalanceTv: AppCompatTextView
    private lateinit var confirmBtn: AppCompatButton
    private lateinit var snackBarLayout: CoordinatorLayout
    private lateinit var addCardTv: AppCompatTextView
    /**
     * Built in setUpView during onCreateView; several methods check isInitialized before touching
     * it, since some observers and dialog callbacks can run outside the view's lifetime.
     */
    private lateinit var cardsAdapter: CardsAdapter
    /**
     * Always this fragment; it is handed to every dialog so their buttons call back into
     * dialogPositiveBtnSelected and dialogNegativeBtnSelected, with the dialog's tag telling the
     * cases apart.
     */
    private lateinit var onAlertDlgClickListener: OnAlertDlgClickListener
    /**
     * Activity-scoped and fetched lazily by initViewModel from observeData, so it stays null until
     * onViewCreated runs; click handlers and observers check for null before use.
     */
    var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null
    /**
     * Activity-scoped so that responses and the posted edit data outlive this view, for example
     * across the trip to the card entry screen and back.
     */
    private var paymentMethodsViewModel: GetPaymentMethodsViewModel? = null
    private lateinit var currentBalanceLayout: ConstraintLayout
    private lateinit var changeToAutomaticButton: AppCompatTextView
    private lateinit var paymentMethodTitleTv: AppCompatTextView
    private lateinit var paymentMethodContentTv: AppCompatTextView
    private lateinit var creditCardListTitle: AppCompatTextView
    /**
     * Id of the first billing profile in the user query response; it goes into both the create and
     * the update request bodies and is null until that LiveData delivers.
     */
    private var billingProfileId: String? = null
    private lateinit var loadingBarView: LoadingBarView
    private lateinit var noCardsTv: AppCompatTextView
    /**
     * One of the PAYMENT_* constants, or 0 for a change made only on screen. It decides whether a
     * by-id response opens the edit screen or triggers an update, which error and success texts
     * are used, and the autopay flag sent with an update.
     */
    private var paymentMethodType = 0
    /**
     * The card the current by-id or update request is about. Its paymentMethodId is sent to the
     * server, and updatePaymentMethodUI sets its isAutoPay after a success.
     */
    private var cardFormData: CardFormData? = null
    /**
     * A true value tells the by-id, update and type-2 error observers to ignore what they receive.
     * It is set to false just before each new edit or update request and back to true once a
     * result or error has been handled, so the same LiveData value delivered again does not show a
     * second snackbar or send a second request.
     */
    private val mPendingAPIRequest = AtomicBoolean(false)
    /**
     * Created on the first call to callDeviceBackButtonPopup and reused afterwards; removed in
     * onDestroyView.
     */
    private lateinit var callback: OnBackPressedCallback
    /**
     * True only while the switch-to-manual confirmation dialog is open. It is written to the saved
     * state so the dialog can be shown again after the view is recreated.
     */
    private var dialogShowing = false

    /**
     * Local copy of the view model's card map. Its keys are card last-four values, and index 1 of
     * each value list holds the CardFormData. It is rebuilt on each non-null delivery and sent as
     * the body source for the create request.
     */
    private lateinit var allCardsInfoListData: LinkedHashMap<String, ArrayList<Any>>

    /**
     * Resolves the host activity and the payment-methods view model before any view exists, so
     * everything wired in onCreateView and onViewCreated can already reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivityInstance()
        initPaymentMethodViewModel()
    }

    /**
     * ****************** handle back navigation using android device back button. ******************
     */
    private fun callDeviceBackButtonPopup() {
        // Created once so repeated calls reuse one object that onDestroyView can remove; while
        // enabled, the device back button opens the leave-confirmation dialog instead of
        // navigating.
        if (!::callback.isInitialized) {
            callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showBackNavigationDialog()
                }
            }
        }
        // Registered with the activity as lifecycle owner, so the registration does not end with
        // this view; only callback.remove() in onDestroyView detaches it.
        requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), callback)
    }

    /**
     * The "BillingHome" tag is what dialogPositiveBtnSelected checks to treat a positive answer as
     * leaving the screen and discarding unsaved cards.
     */
    private fun showBackNavigationDialog() {
        BillingUtils.showConfirmDialog(
            requireActivity(),
            R.layout.back_navigation_confirmation_dialog_layout,
            onAlertDlgClickListener,
            "BillingHome"
        )
    }

    /**
     * The order matters: the listener field must be set before any dialog can open, the views must
     * be bound before setUpView attaches the adapter, and the adapter must exist before the
     * add-card link is configured from its list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null root, so the container contributes no layout params; the fragment
        // manager still attaches the returned view to the container.
        val thisView: View = View.inflate(context, R.layout.automatic_payments_fragment_layout, null)
        initInterface()
        initView(thisView)
        setUpView()
        setClickListener()
        // The adapter was just created, so this configures the add-card link from its initial
        // list; a null list counts as fewer than five cards and leaves the link enabled.
        if (::cardsAdapter.isInitialized) {
            addCardSetClickListener(cardsAdapter.paymentMethodList)
        }
        return thisView
    }

    private fun initInterface() {
        onAlertDlgClickListener = this
    }

    private fun initActivityInstance() {
        if (activity is BillingDashBoardActivity) {
            thisActivity = activity as BillingDashBoardActivity
        }
    }

    /**
     * The factory gives the view model a new BillingNetWorkCallsRepository; the provider returns
     * the existing instance if the activity already created one, so the factory is used only the
     * first time.
     */
    private fun initPaymentMethodViewModel() {
        if (paymentMethodsViewModel == null) {
            paymentMethodsViewModel = ViewModelProvider(
                requireActivity(),
                BillingPlatformViewModelFactory(BillingNetWorkCallsRepository())
            )[GetPaymentMethodsViewModel::class.java]
        }
    }

    private fun setClickListener() {
        // The text works as a mode toggle. In automatic mode it asks for confirmation first (the
        // dialog tag is null, so a positive answer switches to manual); in manual mode it switches
        // straight to automatic. Nothing is sent to the server until the confirm button is used.
        paymentMethodTv.setOnClickListener {
            if (billingDetailsByUserViewModel != null) {
                if (billingDetailsByUserViewModel!!.isAutomaticPayment) {
                    // Recorded so that onSaveInstanceState and onViewStateRestored can reopen this
                    // dialog after a configuration change.
                    dialogShowing = true
                    BillingUtils.showConfirmDialog(
                        requireActivity(),
                        R.layout.confirmation_dialog_lyt,
                        onAlertDlgClickListener,
                        null
                    )
                    // Type 0 matches no case in trackGoogleAnalyticsEvent, so it logs
                    // "dialog_shown" with the default confirmation-dialog parameters.
                    trackGoogleAnalyticsEvent(0)
                } else {
                    presentAutomaticPaymentMethodView()
                }
            }
        }
    }

    private fun presentManualPaymentSuccessFragment() {
        // The navigation block waits until the lifecycle reaches RESUMED and is cancelled if the
        // lifecycle is destroyed first.
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(R.id.manualPaymentSuccessFragment, null)
        }
    }

    private fun initView(thisView: View) {
        cardsList = thisView.findViewById(R.id.cards_options_list)
        paymentMethodTv = thisView.findViewById(R.id.payment_method_textview)
        currentBalanceTv = thisView.findViewById(R.id.current_balance_textview)
        // The confirm button and loading bar ids come from a different module's R class than the
        // rest of this layout's ids.
        confirmBtn = thisView.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button)
        addCardTv = thisView.findViewById(R.id.addcard_textview)
        currentBalanceLayout = thisView.findViewById(R.id.current_balance_layout)
        snackBarLayout = thisView.findViewById(R.id.layoutForSnackBar)
        changeToAutomaticButton = thisView.findViewById(R.id.change_to_automatic_button)
        paymentMethodTitleTv = thisView.findViewById(R.id.payment_method_title)
        paymentMethodContentTv = thisView.findViewById(R.id.payment_method_content)
        creditCardListTitle = thisView.findViewById(R.id.credit_card_list_title)
        loadingBarView = thisView.findViewById<View>(com.torvotor.valleythreesixfive.R.id.loadingBarView) as LoadingBarView
        // The close button is hidden so the user cannot dismiss the bar while a request is
        // running; only dismissLoadingBar ends it.
        loadingBarView.xButton.visibility = View.GONE
        noCardsTv = thisView.findViewById(R.id.nocards_textview)
    }

    private fun setUpView() {
        // Guards against being called before initView has bound the list.
        if (!::cardsList.isInitialized) return
        // Vertical scrolling is turned off here, and nested scrolling below, so the card list
        // never scrolls by itself.
        val myLinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean = false
        }
        cardsList.layoutManager = myLinearLayoutManager
        cardsAdapter = CardsAdapter(this, requireActivity())
        // Card taps from the adapter come back to onItemInputOptionsClick.
        cardsAdapter.onItemClickListener = this
        cardsList.adapter = cardsAdapter
        cardsList.isNestedScrollingEnabled = false
    }

    /**
     * The adapter must pass an Int selection type and a CardFormData, since both are cast
     * directly. Type 1 means the user chose this card as the default; any other value opens the
     * edit/delete/cancel sheet for it.
     */
    override fun onItemInputOptionsClick(cardFormData: Any?, selectionType: Any?) {
        if (!::cardsList.isInitialized) return
        if (selectionType as Int == 1) {
            observePaymentMethodViewModelData(cardFormData as CardFormData)
        } else {
            showBottomSheet(cardFormData as CardFormData)
        }
    }

    private fun showBottomSheet(cardFormData: CardFormData) {
        val sheet = CustomBottomSheet(
            requireActivity(),
            R.style.CustomBottomSheetDialogTheme
        )
        // This path works on an existing card, so the add-card flag is cleared before either sheet
        // action can navigate to the card screen.
        billingDetailsByUserViewModel?.isAddCardSelected = false
        sheet.setTitleBold(false)
        // Edit is offered only when the screen was opened for a payment method; Delete and Cancel
        // are always added.
        if (billingDetailsByUserViewModel?.paymentType == BillingDetailsByUserViewModel.PaymentWidgetData.PaymentMethod) {
            sheet.addSelectionItem(
                thisActivity.getString(R.string.edit_title),
                requireActivity().getColor(R.color.account_address_widget_border)
            ).setOnClickListener {
                // The gate is reopened so the by-id observer handles the coming response.
                // PAYMENT_EDIT_CARD makes that observer open the edit screen instead of sending an
                // update. The card is stored because getPaymentMethodById reads its id from the
                // field.
                mPendingAPIRequest.set(false)
                paymentMethodType = PAYMENT_EDIT_CARD
                this.cardFormData = cardFormData
                getPaymentMethodById(thisActivity.getString(R.string.downloading_data_title))
                sheet.dismiss()
            }
        }
        sheet.addSelectionItem(
            thisActivity.getString(R.string.delete_card_title),
            requireActivity().getColor(R.color.stop_red_color)
        ).setOnClickListener {
            // An autopay card may be deleted only when it is the only card. For example, with
            // three cards and the tapped one on autopay, the size is 3, so the "can't delete"
            // notice is shown; with a single autopay card, the delete confirmation opens. A
            // non-autopay card, or a missing adapter, goes straight to the confirmation.
            if (cardFormData.isAutoPay == true && ::cardsAdapter.isInitialized && cardsAdapter.paymentMethodList?.size != 1) {
                BillingUtils.showConfirmOkDialog(
                    R.layout.confirmation_ok_dialog_layout,
                    requireActivity(),
                    thisActivity.getString(R.string.cant_delete_card_desc),
                    requireActivity().getString(R.string.cant_delete_card_yet_text),
                    thisActivity.getString(R.string.okay),
                    0,
                    onAlertDlgClickListener,
                    0
                )
            } else {
                showDeletePopup(cardFormData)
            }
            sheet.dismiss()
        }
        sheet.setTitleBold(true)
        sheet.addSelectionItem(
            thisActivity.getString(R.string.cancel),
            requireActivity().getColor(R.color.account_address_widget_border)
        ).setOnClickListener { sheet.dismiss() }
        sheet.show()
    }

    private fun showDeletePopup(cardFormData: CardFormData) {
        // The card itself is the dialog tag, so a positive answer reaches the non-null branch of
        // dialogPositiveBtnSelected and deletes that card.
        BillingUtils.showConfirmDialog(
            requireActivity(),
            R.layout.delete_confirmation_dialog,
            onAlertDlgClickListener,
            cardFormData
        )
    }

    private fun initViewModel() {
        // Uses the default factory and the activity as scope, so it shares the instance that other
        // billing screens in this activity use.
        if (billingDetailsByUserViewModel == null)
            billingDetailsByUserViewModel = ViewModelProvider(requireActivity())[BillingDetailsByUserViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // observeData must run first because it creates billingDetailsByUserViewModel; every later
        // call reads that view model through null-safe calls and would do nothing without it.
        observeData()
        checkIsCreditCardUpdated()
        setPaymentMethodViewVisibility()
        observeCreatePaymentResponse()
        observeCreditCardUpdateData()
        addViewModelObservables()
    }

    // shows a snackbar once when the credit card was marked as updated.
    private fun checkIsCreditCardUpdated() {
        // Resetting the flag right after means the "card updated" snackbar appears once per
        // update, not on every view recreation.
        if (billingDetailsByUserViewModel?.isCardUpdated == true) BillingUtils.showSnackBar(
            snackBarLayout,
            requireActivity(),
            ErrorModel(0, thisActivity.getString(R.string.credit_card_updated))
        )
        billingDetailsByUserViewModel?.isCardUpdated = false
    }

    private fun observeData() {
        initViewModel()
        if (::cardsAdapter.isInitialized) {
            // The adapter receives both view models so it can read the payment mode and the
            // selected card position itself.
            cardsAdapter.setBillingDataViewModel(billingDetailsByUserViewModel)
            cardsAdapter.setPaymentMethodViewModel(paymentMethodsViewModel)
        }
        observeAllCardsHashMapData()
        observeInvoiceData()
        observePaymentMethodData()
        observeBillingProfileId()
        observePaymentMethodByIdData()
        observeUpdatePaymentMethodData()
    }

    private fun observeBillingProfileId() {
        // Observed with the activity as owner, so the id keeps updating even while this view is
        // gone; only the first query entry is used.
        billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.observe(requireActivity()) {
            it ?: return@observe
            billingProfileId = it.queryResponse?.get(0)?.id
        }
    }

    private fun observePaymentMethodData() {
        billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(viewLifecycleOwner) { payment ->
            if (activity != null && isAdded) {
                // A null widget means the cards are the unsaved ones from the local map and
                // confirm will create them; a non-null widget means the saved cards are fetched
                // from the server.
                if (payment == null) { // payment model will give you information about which screen you are from.
                    observeAllCardsData()
                    setConfirmBtnClickListener(IS_CREATE_CARD) // 0- create card api request. 1-update api request
                } else {
                    getPaymentMethods()
                }
            }
        }
    }

    private fun showConfirmButton() {
        // This registers a new observer on each call, and it is called from every
        // setPaymentMethodViewVisibility, so the button state is re-evaluated whenever the widget
        // value changes.
        billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(viewLifecycleOwner) { paymentWidgetData ->
            if (activity != null && isAdded) {
                if (paymentWidgetData == null) { // payment model will give you information about which screen you are from.
                    // In the create flow the confirm button always shows, the add-card link is
                    // hidden, and the back button asks before leaving so unsaved cards are not
                    // dropped silently.
                    confirmBtn.visibility = View.VISIBLE
                    addCardTv.visibility = View.GONE
                    callDeviceBackButtonPopup()
                } else {
                    // the confirm button is shown only when the selected payment mode differs from the current one.
                    if ((paymentWidgetData.isAutoPay && billingDetailsByUserViewModel?.isAutomaticPayment == false) || (!paymentWidgetData.isAutoPay && billingDetailsByUserViewModel?.isAutomaticPayment == true)
                    ) {
                        confirmBtn.visibility = View.VISIBLE
                        // When switching to automatic, this makes sure some card is marked for
                        // autopay before confirm is pressed.
                        setDefaultCardForAutoPay()
                        callDeviceBackButtonPopup()
                    } else confirmBtn.visibility = View.GONE
                    setConfirmBtnClickListener(IS_UPDATE_CARD) // payment method selected.
                }
            }
        }
    }

    /**
     * Applies only when the current widget is not autopay, or is absent, and the user chose
     * automatic without any card marked for autopay; it then selects position 0. For example, two
     * cards that are both off autopay leave card 0 marked locally.
     */
    private fun setDefaultCardForAutoPay() {
        if (activity != null && isAdded)
            billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(requireActivity()) { paymentWidgetData ->
                if (paymentWidgetData == null || !paymentWidgetData.isAutoPay) {
                    if (billingDetailsByUserViewModel?.isAutomaticPayment == true && cardsAdapter.getAutomaticPaymentMethod() == null) {
                        paymentMethodsViewModel?.selectedCardPosition = 0
                        setDefaultAutoPayCard()
                    }
                }
            }
    }

    /**
     * Marks only the card at selectedCardPosition, and only if it is not already autopay. An empty
     * list, or a position past the end, changes nothing. The assigned value is true whenever the
     * caller's automatic-mode check passed.
     */
    private fun setDefaultAutoPayCard() {
        cardsAdapter.paymentMethodList?.apply {
            for (position in 0 until size) {
                if (paymentMethodsViewModel?.selectedCardPosition == position && this[position].isAutoPay == false) {
                    this[position].isAutoPay = billingDetailsByUserViewModel?.isAutomaticPayment == true
                    break
                }
            }
        }
    }

    private fun setConfirmBtnClickListener(paymentType: Int) {
        confirmBtn.setOnClickListener {
            // The card the adapter currently shows as selected for autopay; it is the card an
            // update is sent for.
            val selectedCardFormData = cardsAdapter.getAutomaticPaymentMethod()
            when (paymentType) {
                IS_UPDATE_CARD -> { // update Card api. selecting default card.
                    // Switching to manual makes getIsAutoPay return false, so the update request
                    // turns autopay off. Otherwise paymentMethodType keeps whatever value it
                    // already had.
                    if (billingDetailsByUserViewModel?.isAutomaticPayment == false) paymentMethodType =
                        PAYMENT_CHANGE_TO_MANUAL
                    // Without a selected card, the button does nothing in the update flow.
                    if (selectedCardFormData == null) return@setOnClickListener
                    mPendingAPIRequest.set(false)
                    updatePaymentMethod(selectedCardFormData)
                }
                else -> { // create Card api. Creating new card.
                    // In manual mode the selected card's autopay mark is cleared before the create
                    // request, so new cards are not saved as autopay.
                    if (billingDetailsByUserViewModel?.isAutomaticPayment == false && selectedCardFormData != null) {
                        selectedCardFormData.isAutoPay = false
                    }
                    createPaymentMethodAPICall()
                }
            }
        }
    }

    private fun observePaymentMethodViewModelData(cardFormData: CardFormData) {
        // Choosing a default card is sent to the server at once when the widget is autopay, or
        // when the user has not switched to automatic. Otherwise (no widget, or a manual widget
        // while the user picked automatic), only the screen changes: the type is set to 0, so
        // getIsAutoPay is true, and the card is marked locally until confirm sends it.
        billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(viewLifecycleOwner) { paymentWidgetData ->
            if (activity != null && isAdded) {
                if (paymentWidgetData != null) {
                    if (paymentWidgetData.isAutoPay) {
                        mPendingAPIRequest.set(false)
                        paymentMethodType = PAYMENT_DEFAULT_CARD
                        updatePaymentMethod(cardFormData)
                        return@observe
                    } else if (billingDetailsByUserViewModel?.isAutomaticPayment != true) {
                        mPendingAPIRequest.set(false)
                        paymentMethodType = PAYMENT_DEFAULT_CARD
                        updatePaymentMethod(cardFormData)
                        return@observe
                    }
                }
                paymentMethodType = 0
                this.cardFormData = cardFormData
                updatePaymentMethodUI()
            }
        }
        billingDetailsByUserViewModel?.paymentWidgetLiveData?.removeObservers(requireActivity())
    }

    private fun observeInvoiceData() {
        billingDetailsByUserViewModel?.invoiceMutableLiveData?.observe(requireActivity()) {
            // An empty invoice list makes the index below throw; the catch keeps the balance
            // layout as it was.
            try {
                it ?: run {
                    currentBalanceLayout.visibility = View.GONE
                    return@observe
                }
                // latest invoice by due date
                val result: InvoiceBillingProfileObjItem? = it.sortedBy { item ->
                    item?.dueDate
                }.reversed()[0]
                val dueAmount: Double = if (result?.dueAmount != null) result.dueAmount!! else 0.0
                var dueDate: String = BillingUtils.convertTimeStampToDateFormat(result?.dueDate)
                // The balance shows only for a positive amount due today or later. For example,
                // 42.5 due tomorrow shows that amount with the date; if it is due today, the word
                // for today replaces the date; 0.0, or a past due date, hides the layout.
                if (dueAmount > 0 && (BillingUtils.getDueDate(dueDate).after(BillingUtils.getCurrentDate()) || BillingUtils.getDueDate(dueDate) == BillingUtils.getCurrentDate())) {
                    currentBalanceLayout.visibility = View.VISIBLE
                    if (BillingUtils.getDueDate(dueDate) == BillingUtils.getCurrentDate())
                        dueDate = thisActivity.resources.getString(R.string.today_title).lowercase(Locale.getDefault())
                    currentBalanceTv.text = thisActivity.getString(R.string.current_balance_paid_title, BillingUtils.amountTwoDecimalFormatter(dueAmount.toString()), result?.id, dueDate)
                } else {
                    currentBalanceLayout.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If the activity is already started, LiveData hands the current value to the new observer
        // during observe, so removing it right away makes this a one-time read; later invoice
        // updates reach no observer added here.
        billingDetailsByUserViewModel?.invoiceMutableLiveData?.removeObservers(requireActivity())
    }

    private fun addCardSetClickListener(paymentMethodList: java.util.ArrayList<CardFormData>?) {
        val outValue = TypedValue()
        // Five cards is the limit. At five or more, the link is dimmed with the disable alpha and
        // made unclickable; below five, it is restored and given its navigation action. For
        // example, deleting one of five cards re-enables it.
        if (paymentMethodList != null && paymentMethodList.size >= 5) {
            thisActivity.resources.getValue(R.dimen.alpha_value_for_disable, outValue, true)
            addCardTv.alpha = outValue.float
            addCardTv.isClickable = false
            return
        }
        thisActivity.resources.getValue(R.dimen.alpha_value_for_enable, outValue, true)
        addCardTv.alpha = outValue.float
        addCardTv.visibility = View.VISIBLE
        addCardTv.setOnClickListener {
            billingDetailsByUserViewModel?.isAddCardSelected = true
            // A null is posted so the delete-result observer does not replay an earlier deletion
            // when this screen is shown again.
            paymentMethodsViewModel?.deletePaymentMethod?.postValue(null)
            findNavController().navigate(R.id.cardTransactionFragment, bundleOf("Title" to thisActivity.getString(R.string.add_card_text)))
        }
    }

    private fun presentManualPaymentMethodView() {
        // Like the automatic switch below, this changes only the view model flag and the screen;
        // the server is updated only through the confirm button.
        billingDetailsByUserViewModel?.isAutomaticPayment = false
        trackGoogleAnalyticsEvent(6)
        setPaymentMethodViewVisibility()
    }

    private fun presentAutomaticPaymentMethodView() {
        billingDetailsByUserViewModel?.isAutomaticPayment = true
        trackGoogleAnalyticsEvent(5)
        setPaymentMethodViewVisibility()
    }

    /**
     * The manual-mode texts are the defaults, and the automatic branch replaces them; a null view
     * model is treated as automatic. The payment-method text always offers the opposite mode. The
     * method ends by re-evaluating the confirm button.
     */
    private fun setPaymentMethodViewVisibility() {
        var paymentMethodTitle = thisActivity.getString(R.string.change_to_automatic_payment_title)
        var paymentText = thisActivity.getString(R.string.manual_payment_title)
        var paymentMethodContent = thisActivity.getString(R.string.manual_payment_method_message)
        var creditCardListTitleText =
            thisActivity.getString(R.string.your_credit_card_title)
        if (billingDetailsByUserViewModel != null && !billingDetailsByUserViewModel!!.isAutomaticPayment) { // manual payment selection
            if (::currentBalanceLayout.isInitialized) currentBalanceLayout.visibility = View.GONE
            if (::changeToAutomaticButton.isInitialized) {
                changeToAutomaticButton.visibility = View.VISIBLE
                // Reached only in manual mode; the button offers the switch back to automatic.
                changeToAutomaticButton.setOnClickListener {
                    presentAutomaticPaymentMethodView()
                }
            }
            paymentMethodTv.visibility = View.VISIBLE
        } else { // automatic payment selection
            paymentMethodTitle = thisActivity.getString(R.string.change_to_manual_payment_title)
            paymentText = thisActivity.getString(R.string.automatic_payments_title)
            paymentMethodContent = thisActivity.getString(R.string.automatic_payment_message)
            creditCardListTitleText = thisActivity.getString(R.string.charged_title)
            changeToAutomaticButton.visibility = View.GONE
            paymentMethodTv.visibility = View.VISIBLE
            // Re-reads the latest invoice so the current balance shows only in automatic mode.
            observeInvoiceData()
        }
        if (::paymentMethodTv.isInitialized) paymentMethodTv.text = paymentMethodTitle
        if (::paymentMethodTitleTv.isInitialized) paymentMethodTitleTv.text = paymentText
        if (::paymentMethodContentTv.isInitialized) paymentMethodContentTv.text = paymentMethodContent
        if (::creditCardListTitle.isInitialized) creditCardListTitle.text = creditCardListTitleText
        if (::cardsAdapter.isInitialized) cardsAdapter.notifyDataSetChanged()
        showConfirmButton()
    }

    // dialog positive button click callback.
    override fun dialogPositiveBtnSelected(cardData: Any?) {
        // Dispatch depends on the dialog tag. "BillingHome" leaves and drops the unsaved cards.
        // The Int CONFIRMATION_OK_DIALOG leaves after a create failure. Any other non-null tag is
        // the card to delete. A null tag comes from the switch-to-manual confirmation.
        if (cardData is String && cardData == "BillingHome") { // it's from back navigation
            billingDetailsByUserViewModel?.allCardsInfoListData?.value?.clear()
            popBackStackPaymentMethodFragment()
        } else if (cardData is Int && cardData == CONFIRMATION_OK_DIALOG) {
            popBackStackPaymentMethodFragment()
        } else if (cardData != null) {
            deletePaymentMethod(cardData as CardFormData)
        } else {
            dialogShowing = false
            presentManualPaymentMethodView()
        }
    }

    private fun popBackStackPaymentMethodFragment() {
        if (activity != null && isAdded)
            // Inclusive pop, so this fragment is removed as well and the user lands on the screen
            // below it.
            Navigation.findNavController(requireView()).popBackStack(R.id.paymentMethodFragment, true)
    }

    // dialog negative button click callback.
    override fun dialogNegativeBtnSelected() {
        // The user kept automatic payment, so the dialog no longer needs restoring and event 7
        // logs "keep_automatic_payment".
        dialogShowing = false
        trackGoogleAnalyticsEvent(7)
    }

    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // The key is a string resource, and onViewStateRestored reads it back with the same key.
        state.putBoolean(thisActivity.getString(R.string.dialog_showing), dialogShowing)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState ?: return
        val wasDialogShowing = savedInstanceState.getBoolean(thisActivity.getString(R.string.dialog_showing), false)

        // Only the switch-to-manual dialog is restored, because dialogShowing is set only when
        // that dialog opens; its null tag keeps the same positive-button handling.
        if (wasDialogShowing) {
            BillingUtils.showConfirmDialog(
                requireActivity(),
                R.layout.confirmation_dialog_lyt,
                onAlertDlgClickListener,
                null
            )
        }
    }

    private fun getPaymentMethods() {
        // Input is blocked until the response observer in addViewModelObservables, or the error
        // observer, clears the flag.
        showLoadingBar(thisActivity.getString(R.string.downloading_data_title))
        setFlagNotTouchable()
        BillingRetrofitAPIBuilder.createBillingV365RetrofitApi(thisActivity.thisApp)
        paymentMethodsViewModel?.getPaymentMethods(BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp))
    }

    private fun setFlagNotTouchable() {
        // Makes the whole window ignore touches; each handler that finishes a request calls
        // clearFlagNotTouchable to undo it.
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun deletePaymentMethod(cardFormData: CardFormData) {
        // With no widget, the card is an unsaved local one, so it is only removed from the list
        // and the map, without any server call; otherwise the delete request is sent and its
        // result observed.
        billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(requireActivity()) { it ->
            if (activity != null && isAdded) {
                if (it == null) {
                    updateCardsUI(cardFormData)
                } else {
                    showLoadingBar(thisActivity.getString(R.string.deleting_card))
                    BillingRetrofitAPIBuilder.createBillingV365RetrofitApi(thisActivity.thisApp)
                    // deleting card api call
                    paymentMethodsViewModel?.deletePaymentMethod(
                        BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp),
                        cardFormData.paymentMethodId
                    )
                    observeDeleteCardAPIResponse()
                }
            }
        }
    }

    private fun observeDeleteCardAPIResponse() {
        // Earlier observers are dropped first, so repeated deletions do not stack result handlers
        // on the same LiveData.
        paymentMethodsViewModel?.deletePaymentMethod?.removeObservers(viewLifecycleOwner)
        paymentMethodsViewModel?.deletePaymentMethod?.observe(viewLifecycleOwner) { deletePaymentMethodResponse ->
            val message: String
            val messageIcon: Int
            if (deletePaymentMethodResponse == null) {
                messageIcon = R.drawable.error
                message = thisActivity.getString(R.string.delete_card_failed)
            } else {
                messageIcon = R.drawable.success
                message = thisActivity.getString(R.string.delete_success)
            }
            // dismissLoadingBar does nothing unless the bar is active, so a stale null delivered
            // on observe shows no failure message by itself.
            dismissLoadingBar(message, messageIcon)
            if (deletePaymentMethodResponse == null) return@observe
            updateUI(deletePaymentMethodResponse)
        }
        // Type 3 routes a failed delete call to the "failed to delete" snackbar.
        observeErrorModelLiveData(3)
    }

    private fun dismissLoadingBar(messageText: String, messageIcon: Int) {
        // Only an active bar is changed: it is shown again with the result text and icon, then
        // dismiss(1000) is scheduled.
        if (!::loadingBarView.isInitialized) return
        if (!loadingBarView.isActive) return
        loadingBarView.setViewModel(
            messageText,
            false,
            true,
            true,
            messageIcon,
            R.color.valley_gray_color
        )
        loadingBarView.show()
        loadingBarView.dismiss(1000)
    }

    private fun showLoadingBar(message: String) {
        if (!::loadingBarView.isInitialized) return
        // If a bar is already showing, the new message is ignored and the first request's text
        // stays.
        if (loadingBarView.isActive) return
        loadingBarView.setViewModel(
            message,
            false,
            true,
            false,
            -1,
            R.color.white
        )
        loadingBarView.show()
    }

    private fun addViewModelObservables() {
        paymentMethodsViewModel?.getPaymentMethodsViewModel?.observe(viewLifecycleOwner) { getGetPaymentMethodResponse ->
            val message: String
            val messageIcon: Int
            // A null response, or one with errors, shows the download error. An empty card list
            // switches to the no-cards text and ends the handler there. Otherwise the cards are
            // loaded and "download complete" is shown.
            if (getGetPaymentMethodResponse == null || !getGetPaymentMethodResponse.errorModel.isNullOrEmpty()) {
                messageIcon = R.drawable.error
                message = thisActivity.getString(R.string.error_downloading_date_title)
            } else {
                if (getGetPaymentMethodResponse.paymentMethods.isNullOrEmpty()) {
                    showNoCardsUI()
                    return@observe
                }
                messageIcon = R.drawable.success
                message = thisActivity.getString(R.string.download_complete)
                updateCardsData(getGetPaymentMethodResponse.paymentMethods)
            }
            dismissLoadingBar(message, messageIcon)
            clearFlagNotTouchable()
        }
        paymentMethodsViewModel?.getPaymentMethodsViewModel?.removeObservers(requireActivity())
        // Type 0 falls to the generic branch, which shows the download error text in the loading
        // bar.
        observeErrorModelLiveData(0)
    }

    private fun clearFlagNotTouchable() {
        if (activity != null && isAdded)
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun updateUI(deletePaymentMethod: DeletePaymentMethod) { // update payment method UI
        // Only an exact true counts as success; false or null shows the failure snackbar and keeps
        // the card.
        if (deletePaymentMethod.isSuccessful == true) updateCardsUI(deletePaymentMethod)
        else deleteCardFailed()
    }

    /**
     * A DeletePaymentMethod comes from a server delete and is matched to a card by
     * paymentMethodId. A CardFormData is an unsaved local card; it is removed as given and also
     * dropped from the map. Afterwards the list/no-cards view and the five-card limit are
     * recomputed.
     */
    private fun updateCardsUI(deletePaymentMethod: Any?) {
        if (!::cardsAdapter.isInitialized) return
        cardsAdapter.paymentMethodList ?: return
        val paymentMethodList = cardsAdapter.paymentMethodList!!

        when (deletePaymentMethod) {
            is DeletePaymentMethod -> {
                val result = paymentMethodList.firstOrNull { card -> deletePaymentMethod.paymentMethodId == card.paymentMethodId }
                if (result != null) cardsAdapter.paymentMethodList?.remove(result)
            }
            is CardFormData -> {
                cardsAdapter.paymentMethodList?.remove(deletePaymentMethod)
                deletePaymentMethodFromHashMap(deletePaymentMethod)
            }
        }
        cardsAdapter.notifyDataSetChanged()
        if (activity != null && isAdded) BillingUtils.showSnackBar(
            snackBarLayout,
            requireActivity(),
            ErrorModel(0, thisActivity.getString(R.string.credit_card_deleted))
        )
        updateCardsListUI()
        addCardSetClickListener(paymentMethodList)
    }

    private fun deletePaymentMethodFromHashMap(cardFormData: CardFormData) {
        // The map is keyed by last four digits, so the removal uses lastFour; it runs when the
        // observer receives the map.
        billingDetailsByUserViewModel?.allCardsInfoListData?.observe(requireActivity()) { hashMapData ->
            hashMapData ?: return@observe
            hashMapData.remove(cardFormData.lastFour)
        }
    }

    private fun deleteCardFailed() {
        if (activity != null && isAdded) BillingUtils.showSnackBar(
            snackBarLayout,
            requireActivity(),
            ErrorModel(1, thisActivity.getString(R.string.failed_to_delete_card))
        )
    }

    private fun observeAllCardsData() {
        // A null map shows the no-cards text. Note that an empty map changes neither view.
        billingDetailsByUserViewModel?.allCardsInfoListData?.observe(requireActivity()) { list ->
            if (list == null) {
                showNoCardsUI()
                return@observe
            }
            val cardsInfoList = ArrayList<CardFormData>()
            for (mutableEntry in list) {
                // the card data is stored at index 1 of each entry
                cardsInfoList.add(mutableEntry.value[1] as CardFormData)
                // The adapter is refreshed inside the loop with the growing list, so three entries
                // give three updates, the last one holding all three cards.
                updateCardsData(cardsInfoList)
            }
        }
    }

    private fun updateCardsData(paymentMethodList: java.util.ArrayList<CardFormData>?) {
        if (::cardsAdapter.isInitialized) {
            // The order is: show the list, load the adapter, make sure an autopay card is marked,
            // then apply the five-card limit to the new list.
            showCardsListUI() // show card list UI if it's not showing
            cardsAdapter.updateList(paymentMethodList)
            setDefaultCardForAutoPay()
            addCardSetClickListener(paymentMethodList)
        }
    }

    private fun observeCreatePaymentResponse() {
        paymentMethodsViewModel?.createPaymentModelLiveData?.observe(viewLifecycleOwner) { createPaymentMethodResponse ->
            val message: String
            val messageIcon: Int
            // A null value, such as the one posted in makeMutableDataToNull, is ignored.
            createPaymentMethodResponse ?: return@observe
            if (!createPaymentMethodResponse.paymentMethods.isNullOrEmpty()) {
                message = thisActivity.getString(R.string.download_complete)
                messageIcon = R.drawable.success
                val snackBarMessage = getSnackBarMessage(createPaymentMethodResponse.paymentMethods!!)
                // Error code 2 means no card was saved, so the unsaved cards are cleared and the
                // screen stays; codes 0 and 1 count as at least one saved card.
                if (snackBarMessage.errorCode == 2) { // no card was saved successfully
                    BillingUtils.showSnackBar(snackBarLayout, thisActivity, ErrorModel(1, snackBarMessage.errorMessage))
                    clearUnSavedCards()
                    trackGoogleAnalyticsEvent(1)
                    return@observe
                }
                // Removing the activity-owned observers first, including the one
                // observeCreditCardUpdateData added, keeps this screen from showing the message
                // itself; the value stays in the LiveData for whichever observer registers next.
                billingDetailsByUserViewModel?.errorModelLiveData?.removeObservers(requireActivity())
                billingDetailsByUserViewModel?.errorModelLiveData?.postValue(snackBarMessage)
                trackGoogleAnalyticsEvent(8) // google analytics
                paymentMethodSuccess()
                billingDetailsByUserViewModel?.allCardsInfoListData?.value?.clear()
            } else {
                // The error dialog appears only when the response carries errors; an empty
                // response without errors only changes the loading bar.
                if (!createPaymentMethodResponse.errorModel.isNullOrEmpty()) {
                    showCreatePaymentAPIFailsDialog()
                }
                messageIcon = R.drawable.error
                message = thisActivity.getString(R.string.error_downloading_date_title)
            }
            dismissLoadingBar(message, messageIcon)
        }
        observeErrorModelLiveData(1)
    }

    private fun clearUnSavedCards() {
        // Clears both the shared map and the adapter list so no unsaved cards are left to submit
        // again.
        billingDetailsByUserViewModel?.allCardsInfoListData?.value?.clear()
        if (::cardsAdapter.isInitialized && cardsAdapter.paymentMethodList != null) {
            cardsAdapter.paymentMethodList?.clear()
            cardsAdapter.notifyDataSetChanged()
            showNoCardsUI()
        }
    }

    /**
     * @getSnackBarMessage - builds the snack bar message for the saved cards: an error when a card could not be saved,
     * when no card was saved, or when no saved card is set for automatic payment in automatic payment mode.
     */
    private fun getSnackBarMessage(paymentMethods: java.util.ArrayList<CardFormData>): ErrorModel {
        var errorModel: ErrorModel =
            ErrorModel(
                0,
                thisActivity.getString(R.string.payment_method_setup_success_msg)
            )
        var isValidCardSelected = false
        var isAutoPayCardSelected = false
        // A card counts as saved unless isSuccessful is exactly false, so null counts as saved.
        // For example, [failed, saved, saved with autopay] returns code 0 with the save-card error
        // text. All failed returns code 2. In automatic mode, [saved without autopay] returns code
        // 1, which replaces any partial-failure text.
        for (savedCardStatus in paymentMethods) {
            if (savedCardStatus.isSuccessful == false) { // card was not added successfully to our backend.
                errorModel =
                    ErrorModel(
                        0,
                        thisActivity.getString(R.string.setup_payment_method_save_card_error_msg)
                    )
                continue
            }
            isValidCardSelected = true
            if (savedCardStatus.isAutoPay == true) isAutoPayCardSelected = true
        }
        if (!isValidCardSelected) {
            errorModel = ErrorModel(
                2,
                thisActivity.getString(R.string.setup_payment_method_error_msg)
            )
        } else if (billingDetailsByUserViewModel?.isAutomaticPayment == true && !isAutoPayCardSelected) { // automatic payment selected but no saved card is set for auto pay.
            errorModel = ErrorModel(1, thisActivity.getString(R.string.setup_automatic_payment_method_error_msg))
        }
        return errorModel
    }

    private fun showCreatePaymentAPIFailsDialog() {
        // The tag CONFIRMATION_OK_DIALOG makes the dialog's button leave the screen through
        // dialogPositiveBtnSelected.
        BillingUtils.showConfirmOkDialog(
            R.layout.confirmation_ok_dialog_layout,
            requireActivity(),
            thisActivity.getString(R.string.create_payment_error_message),
            requireActivity().getString(R.string.create_payment_error_title),
            thisActivity.getString(R.string.go_back_title),
            R.drawable.icon_rejected_payment,
            onAlertDlgClickListener,
            CONFIRMATION_OK_DIALOG
        )
        trackGoogleAnalyticsEvent(1)
    }

    private fun createPaymentMethodAPICall() {
        // Unlike the fetch and by-id calls, this does not block touches; the loading bar is the
        // only signal.
        showLoadingBar(thisActivity.getString(R.string.confirming_payment_method))
        createPaymentRequest()
    }

    private fun createPaymentRequest() {
        paymentMethodsViewModel?.apply {
            val mApiHeadersMap = BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
            // The body is built from the profile id and the local map copy, not the view model's
            // map, which other paths clear.
            val requestBody = getCreatePaymentMethodRequestBody(billingProfileId, allCardsInfoListData)
            createPaymentMethodCall(mApiHeadersMap, requestBody)
        }
    }

    private fun observeAllCardsHashMapData() {
        billingDetailsByUserViewModel?.allCardsInfoListData?.observe(viewLifecycleOwner) {
            it ?: return@observe
            // A fresh LinkedHashMap keeps the insertion order and is not emptied when the view
            // model's map is cleared later; the value lists themselves are shared.
            allCardsInfoListData = LinkedHashMap()
            allCardsInfoListData.putAll(it)
        }
    }

    /**
     * Updating takes two requests: the full payment method is fetched by id first, and the by-id
     * observer then builds the update from that response.
     */
    private fun updatePaymentMethod(cardFormData: CardFormData) {
        this.cardFormData = cardFormData
        getPaymentMethodById(thisActivity.getString(R.string.updating_title))
    }

    private fun observePaymentMethodByIdData() {
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.observe(viewLifecycleOwner, Observer { paymentMethodByIdResponse ->
            if (mPendingAPIRequest.get()) return@Observer
            // A clean response with isSuccessful true either opens the edit screen
            // (PAYMENT_EDIT_CARD) or sends the update. An error response clears the loading state,
            // shows the type-specific text, and closes the gate; a null response only clears the
            // loading state.
            if (paymentMethodByIdResponse != null && paymentMethodByIdResponse.errorModel.isNullOrEmpty()) {
                if (paymentMethodByIdResponse.isSuccessful == true && activity != null && isAdded) {
                    if (paymentMethodType == PAYMENT_EDIT_CARD) {
                        dismissLoadingBar("", 0)
                        clearFlagNotTouchable()
                        updateCreditCard(paymentMethodByIdResponse)
                    } else {
                        updatePaymentMethodAPICall(paymentMethodByIdResponse)
                    }
                }
            } else {
                dismissLoadingBar("", 0)
                clearFlagNotTouchable()
                paymentMethodByIdResponse ?: return@Observer
                BillingUtils.showSnackBar(
                    snackBarLayout,
                    thisActivity,
                    ErrorModel(1, getErrorMessageText())
                )
                mPendingAPIRequest.set(true)
            }
        })
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.removeObservers(requireActivity())
        observeErrorModelLiveData(2)
    }

    /**
     * Only PAYMENT_CHANGE_TO_MANUAL gives false; 0, PAYMENT_DEFAULT_CARD and PAYMENT_EDIT_CARD all
     * send or mark autopay as true.
     */
    private fun getIsAutoPay(): Boolean = paymentMethodType != PAYMENT_CHANGE_TO_MANUAL

    /**
     * Default-card changes and edit loads have their own texts; every other type, including a
     * change to manual, uses the generic update failure text.
     */
    private fun getErrorMessageText(): String {
        var errorText: String = thisActivity.getString(R.string.payment_method_update_failed)
        if (paymentMethodType == PAYMENT_DEFAULT_CARD) {
            errorText = thisActivity.getString(R.string.change_card_error_message)
        } else if (paymentMethodType == PAYMENT_EDIT_CARD) {
            errorText = thisActivity.getString(R.string.error_downloading_date_title)
        }
        return errorText
    }

    private fun observeUpdatePaymentMethodData() {
        paymentMethodsViewModel?.updatePaymentModelLiveData?.observe(viewLifecycleOwner) { updatePaymentMethodCallResponse ->
            if (mPendingAPIRequest.get()) return@observe
            // The loading bar and touch block are cleared whatever the result, including a null
            // value.
            if (updatePaymentMethodCallResponse?.errorModel?.isNotEmpty() == true) {
                BillingUtils.showSnackBar(
                    snackBarLayout,
                    requireActivity(),
                    ErrorModel(1, getErrorMessageText())
                )
                mPendingAPIRequest.set(true)
            } else if (updatePaymentMethodCallResponse?.isSuccessful == true) updatePaymentMethodUI()
            dismissLoadingBar("", 0)
            clearFlagNotTouchable()
        }
        observeErrorModelLiveData(2)
    }

    /**
     * All cards are deselected and then only cardFormData is marked, so at most one card shows
     * autopay. For example, a change to manual (type 1) marks the card false, posts "payment
     * method updated" for the next screen, and leaves; type 2 shows its snackbar here and stays;
     * types 0 and 3 have no text and stay quietly.
     */
    private fun updatePaymentMethodUI() {
        if (::cardsAdapter.isInitialized) {
            cardsAdapter.makeAllCardsSelectionStateToFalse()
            cardFormData?.isAutoPay = getIsAutoPay()
            cardsAdapter.notifyDataSetChanged()
        }
        // Closing the gate here keeps the update and by-id observers from acting again on the same
        // response.
        mPendingAPIRequest.set(true)
        if (getSuccessMessageText().isEmpty()) return
        if (paymentMethodType == PAYMENT_DEFAULT_CARD) {
            BillingUtils.showSnackBar(snackBarLayout, requireActivity(), ErrorModel(0, getSuccessMessageText()))
            return
        }
        // the success message is posted for the screen that is shown after leaving this one.
        billingDetailsByUserViewModel?.errorModelLiveData?.removeObservers(requireActivity())
        billingDetailsByUserViewModel?.errorModelLiveData?.postValue(ErrorModel(0, getSuccessMessageText()))
        paymentMethodSuccess()
    }

    private fun getSuccessMessageText(): String {
        return when (paymentMethodType) {
            PAYMENT_CHANGE_TO_MANUAL -> thisActivity.getString(R.string.payment_method_updated)
            PAYMENT_DEFAULT_CARD -> thisActivity.getString(R.string.default_card_selection_updated)
            else -> ""
        }
    }

    private fun paymentMethodSuccess() {
        // The pop runs first. The check below then sends a user in manual mode with a positive
        // balance on the first account to the manual payment success screen; for example, a
        // balance of 12.0 navigates, and 0.0 does not.
        popBackStackPaymentMethodFragment()
        if (activity != null && isAdded) {
            billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.observe(requireActivity()) {
                if (it != null && it.queryResponse != null) {
                    if (billingDetailsByUserViewModel != null && !billingDetailsByUserViewModel!!.isAutomaticPayment) {
                        val accountBalance = it.queryResponse?.get(0)?.accountBalanceListModel?.get(0)?.accountBalance
                        if (accountBalance!! > 0) presentManualPaymentSuccessFragment()
                    }
                }
            }
            // Removing right after observing makes the balance check a one-time read of the
            // current value when the activity is started.
            billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.removeObservers(requireActivity())
        }
    }

    private fun updateCreditCard(paymentMethodByIdResponse: GetPaymentMethodById) {
        // Both responses are cleared so that, after coming back from the edit screen, these
        // observers do not replay the by-id result and reopen the editor.
        paymentMethodsViewModel?.updatePaymentModelLiveData?.postValue(null)
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.postValue(null)
        billingDetailsByUserViewModel?.isEditCardSelected = true
        findNavController().navigate(R.id.cardTransactionFragment, bundleOf("Title" to requireActivity().getString(R.string.editCard)))
        // The edit screen reads the fetched card from this LiveData; it is posted after
        // navigating, as postValue delivers it asynchronously anyway.
        paymentMethodsViewModel?.getPaymentMethodViewModelLiveData?.postValue(paymentMethodByIdResponse)
    }

    private fun observeCreditCardUpdateData() {
        billingDetailsByUserViewModel ?: return
        // Observed with the activity as owner, so messages posted by other screens also appear
        // here; the create and update success paths remove this observer before posting their own
        // message.
        billingDetailsByUserViewModel?.errorModelLiveData?.observe(requireActivity()) { it ->
            it ?: return@observe
            BillingUtils.showSnackBar(snackBarLayout, requireActivity(), it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The back callback is detached so the device back button navigates normally once this
        // view is gone.
        if (::callback.isInitialized)
            callback.remove()
        // Clears the view-owned observers and posts nulls so the next view does not receive stale
        // create, by-id or message values.
        makeMutableDataToNull()
        super.onDestroy()
    }

    /**
     * The request type decides the reaction: 0 shows the download error in the loading bar, 1
     * shows the create-failure dialog, 2 shows the update error once using the gate, and 3 shows
     * the delete failure snackbar. Each case then ends the loading state and unblocks touches.
     */
    private fun observeErrorModelLiveData(apiRequestType: Int) {
        paymentMethodsViewModel?.errorMessageModelLiveData?.observe(requireActivity(), Observer { errorModel ->
            try {
                var message = ""
                var messageIcon = R.drawable.error
                when (apiRequestType) {
                    1 -> { // create card request
                        showCreatePaymentAPIFailsDialog()
                        messageIcon = 0
                    }
                    2 -> { // update card request
                        if (mPendingAPIRequest.get()) return@Observer
                        mPendingAPIRequest.set(true)
                        BillingUtils.showSnackBar(snackBarLayout, thisActivity, ErrorModel(1, getErrorMessageText()))
                        messageIcon = 0
                    }
                    3 -> { // delete card request
                        deleteCardFailed()
                        messageIcon = 0
                    }
                    else -> {
                        message = thisActivity.getString(R.string.error_downloading_date_title)
                    }
                }
                dismissLoadingBar(message, messageIcon)
                clearFlagNotTouchable()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        // If the activity is already started, LiveData hands the current value to the new observer
        // during observe, so with this removal each call reacts only to the error present now;
        // later errors reach no observer added here.
        paymentMethodsViewModel?.errorMessageModelLiveData?.removeObservers(requireActivity())
    }

    private fun updatePaymentMethodAPICall(paymentMethodById: GetPaymentMethodById) {
        if (activity != null && isAdded)
            paymentMethodsViewModel?.apply {
                val mApiHeadersMap = BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
                // The body combines the by-id response, the billing profile id and the autopay
                // flag that paymentMethodType gives; for a change to manual, that flag is false.
                val requestBody = getUpdatePaymentMethodRequestBody(paymentMethodById, billingProfileId, getIsAutoPay())
                updatePaymentMethodCall(mApiHeadersMap, requestBody)
            }
    }

    private fun getPaymentMethodById(loadingBarMessage: String) {
        showLoadingBar(loadingBarMessage)
        setFlagNotTouchable()
        paymentMethodsViewModel?.apply {
            // Reads the id from the cardFormData field, so callers set that field first; a null
            // card sends a null id.
            getPaymentMethodById(BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp), cardFormData?.paymentMethodId)
        }
    }

    /**
     * Types 1, 5 and 8 log "button_click", 6 and 7 log "dialog_dismiss", and any other type, such
     * as 0, logs "dialog_shown" with the default confirmation-dialog parameters.
     */
    private fun trackGoogleAnalyticsEvent(selectionType: Int) {
        var eventName = "button_click"
        var bundle = getAnalyticsParams(0) // 0 is dummy value to show when none of the case matches
        when (selectionType) {
            1 -> {
                bundle = getAnalyticsParams(1)
            }
            5 -> {
                bundle = getAnalyticsParams(5)
            }
            6 -> {
                bundle = getAnalyticsParams(6)
                eventName = "dialog_dismiss"
            }
            7 -> {
                bundle = getAnalyticsParams(7)
                eventName = "dialog_dismiss"
            }
            8 -> {
                bundle = getAnalyticsParams(8)
            }
            else -> {
                eventName = "dialog_shown"
            }
        }
        FirebaseAnalyticsManager.logEvent(eventName, bundle)
    }

    private fun getAnalyticsParams(selectionType: Int): Bundle {
        var selectionKeyValue = "confirm_CCPayment_enroll"
        val bundle = Bundle()
        when (selectionType) {
            // Enrolment confirmations (8) and their failures (1) share these parameters; only a
            // failure adds the error entry. The mode is read when the event is logged.
            1, 8 -> {
                bundle.putString("event_category", "Payment_method")
                bundle.putString("ITEM_ID", selectionKeyValue)
                bundle.putString("Payment_mode", if (billingDetailsByUserViewModel?.isAutomaticPayment == false) "Manual_payment" else "Automatic_payment")
                if (selectionType == 1) bundle.putString("error", "Client side error")
                bundle.putString("Payment_method_type", billingDetailsByUserViewModel?.paymentMethodType?.toStringValue())
            }
            5 -> {
                bundle.putString("event_category", "Payment_method")
                // Logged just after the switch, so it reads the new mode; in practice this gives
                // "change_payment_to_automatic".
                bundle.putString("ITEM_ID", if (billingDetailsByUserViewModel?.isAutomaticPayment == false) "change_payment_manual_initial" else "change_payment_to_automatic")
            }
            6 -> {
                selectionKeyValue = "manual_payment_change_confirmation_dialog_dismiss"
                bundle.putString("event_category", "Payment_method")
                bundle.putString("ITEM_ID", selectionKeyValue)
                bundle.putString("user_selection", "Change_to_manual")
            }
            7 -> {
                selectionKeyValue = "manual_payment_change_confirmation_dialog_dismiss"
                bundle.putString("event_category", "Payment_method")
                bundle.putString("ITEM_ID", selectionKeyValue)
                bundle.putString("user_selection", "keep_automatic_payment")
            }
            else -> {
                selectionKeyValue = "manual_payment_change_confirmation_dialog"
                bundle.putString("event_category", "Payment_method")
                bundle.putString("ITEM_ID", selectionKeyValue)
            }
        }
        return bundle
    }

    private fun updateCardsListUI() {
        // Only a non-null empty list shows the no-cards text; a null list keeps the list view.
        if (cardsAdapter.paymentMethodList != null && cardsAdapter.paymentMethodList?.size == 0) showNoCardsUI()
        else showCardsListUI()
    }

    private fun showCardsListUI() {
        cardsList.visibility = View.VISIBLE
        noCardsTv.visibility = View.GONE
    }

    private fun showNoCardsUI() {
        cardsList.visibility = View.GONE
        noCardsTv.visibility = View.VISIBLE
    }

    private fun makeMutableDataToNull() {
        // Only observers owned by the view lifecycle are removed here; those registered with the
        // activity as owner stay.
        billingDetailsByUserViewModel?.isCountrySelectionSuccess = false
        paymentMethodsViewModel?.getPaymentMethodByIdModelData?.removeObservers(viewLifecycleOwner)
        paymentMethodsViewModel?.getPaymentMethodByIdModelData?.postValue(null)
        billingDetailsByUserViewModel?.errorModelLiveData?.removeObservers(viewLifecycleOwner)
        billingDetailsByUserViewModel?.errorModelLiveData?.postValue(null)
        paymentMethodsViewModel?.createPaymentModelLiveData?.removeObservers(viewLifecycleOwner)
        paymentMethodsViewModel?.createPaymentModelLiveData?.postValue(null)
    }

    /**
     * Two value sets overlap. paymentMethodType uses 0 (screen only), 1 (change to manual), 2
     * (default card) and 3 (edit card), while the confirm button uses IS_CREATE_CARD 0 and
     * IS_UPDATE_CARD 1. The equal values are never compared across those two uses, and
     * CONFIRMATION_OK_DIALOG 1 is only a dialog tag.
     */
    companion object {
        private const val PAYMENT_DEFAULT_CARD = 2 // update api call
        private const val PAYMENT_EDIT_CARD = 3 // edit card screen
        private const val PAYMENT_CHANGE_TO_MANUAL = 1
        private const val IS_UPDATE_CARD = 1
        private const val IS_CREATE_CARD = 0
        private const val CONFIRMATION_OK_DIALOG = 1
    }
}
