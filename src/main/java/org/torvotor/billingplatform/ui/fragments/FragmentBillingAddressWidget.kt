/*
 * Collects the billing address used when adding a card, editing a saved payment method or making a
 * manual payment, and lets the user choose between the account's default address and a typed-in
 * different one. onCreateView reads mode flags from activity-scoped view models, binds the views,
 * builds the default address text and picks which layout to show; onViewCreated then subscribes to
 * the payment-method results. The review button builds a BillingAddressObject and then either
 * sends an update for the loaded payment method, or stores the card data keyed by its last four
 * digits and waits on the payment widget before creating the method or moving on. Country and
 * state come from a shared selection destination through BillingSummaryViewModel, and local
 * broadcasts report whether the state list reload finished. During an update the window ignores
 * touches until the result or error observer clears the flag.
 */
package org.torvotor.billingplatform.ui.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.Country
import com.torvotor.valley365.dataobjects.State

import java.util.stream.Collectors
import java.util.stream.Stream

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.billingplatform.data.model.BillingAddressObject
import org.torvotor.billingplatform.data.model.CardFormData
import org.torvotor.billingplatform.data.model.ErrorModel
import org.torvotor.billingplatform.data.model.GetPaymentMethodById
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.listeners.OnAlertDlgClickListener
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.billingplatform.viewmodels.BillingSummaryViewModel
import org.torvotor.billingplatform.viewmodels.GetPaymentMethodsViewModel

/**
 * Acts as its own TextWatcher for the address fields and as its own alert-dialog listener, so text
 * changes and the dialog's positive button are handled by methods of this class.
 */
class FragmentBillingAddressWidget : Fragment(), TextWatcher, OnAlertDlgClickListener {
    /**
     * Set in onCreate only when the host is a BillingDashBoardActivity; under any other host it
     * stays uninitialized and every later access throws.
     */
    private lateinit var thisActivity: BillingDashBoardActivity
    private lateinit var checkedImageView: AppCompatImageView
    lateinit var postalCodeEditText: AppCompatEditText
    lateinit var cityEditText: AppCompatEditText
    private lateinit var defaultAddressLine: AppCompatTextView
    lateinit var defaultAddressTitle: AppCompatTextView
    private lateinit var defaultAddressLayout: ConstraintLayout
    private lateinit var differentAddressLayout: LinearLayoutCompat
    private lateinit var imageBillingAddressHelp: AppCompatImageView
    private lateinit var buttonReviewOrder: AppCompatButton
    lateinit var layoutDifferentAddress: AppCompatTextView
    private lateinit var titleDifferentBillingAddress: AppCompatTextView
    private lateinit var titleDifferentBillingAddressSelected: AppCompatTextView
    private lateinit var snackBarLayout: CoordinatorLayout
    private lateinit var countryTextView: AppCompatTextView
    lateinit var stateTextView: AppCompatTextView
    private lateinit var countryLayout: LinearLayoutCompat
    private lateinit var stateOrProvinceLayout: LinearLayoutCompat
    /**
     * Filled by getData from AccountManagement; countries keeps only non-null country names, while
     * statesList gets every state's name through toString.
     */
    var countryList = java.util.ArrayList<Country>()
    private var stateOrProvinceList = java.util.ArrayList<State>()
    val countries = java.util.ArrayList<String>()
    val statesList = java.util.ArrayList<String>()
    /**
     * Shared at activity scope; its isAddCardSelected, isEditCardSelected, isManualPayment and
     * isDefaultAddressSelected flags decide the mode, the button label and which layout is shown.
     */
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null
    /**
     * Holds the address built from the form or the account defaults, or, in edit mode, the address
     * of the loaded payment method, which isValidateBillingAddress compares against the form.
     */
    private var billingAddressObject: BillingAddressObject? = null
    private lateinit var onAlertDlgClickListener: OnAlertDlgClickListener
    /**
     * Card data of the payment method being edited; read only by isValidateBillingAddress to
     * detect whether anything changed.
     */
    private var thisCardData: CardFormData? = null
    private var paymentMethodsViewModel: GetPaymentMethodsViewModel? = null
    /**
     * Taken from the first query response entry and sent in both the create and the update request
     * bodies.
     */
    private var billingProfileId: String? = null
    private lateinit var billingSummaryViewModel: BillingSummaryViewModel
    /**
     * Selector values passed to layoutVisibility: 1 shows the different-address form, 0 shows the
     * default address card.
     */
    private var differentAddress = 1
    private var defaultAddress = 0
    private lateinit var loadingBarView: LoadingBarView
    /**
     * The payment method loaded for editing; form values are written into its billingAddress
     * before the update request is built from it.
     */
    private var getPaymentMethodById: GetPaymentMethodById? = null

    private lateinit var billingAddressLine1: AppCompatEditText
    private lateinit var billingAddressLine2: AppCompatEditText

    /**
     * Read by differentAddressValidation to choose between inserting the postal code hyphen and
     * trimming a trailing hyphen.
     */
    private var keyDel = 0

    companion object {
        /**
         * Creates the fragment with no arguments, so the "Title" lookups below yield null unless
         * arguments arrive through navigation.
         */
        fun newInstance(): FragmentBillingAddressWidget {
            return FragmentBillingAddressWidget()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists so thisActivity is ready for string lookups and request
        // headers later on.
        initActivityInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so layout params on the XML root are not resolved against the
        // container.
        val view = View.inflate(requireContext(), R.layout.fragment_billing_address_widget, null)
        // View models come first because setUpView, setupDefaultBillingAddress and
        // defaultAddressLayoutVisibility all read their flags; views must be bound before any of
        // them touch widgets.
        initViewModel()
        setHasOptionsMenu(true)
        initViews(view)
        initInterface()
        setUpView()
        setupDefaultBillingAddress()
        setUpClickListener()
        getData()
        // Runs last because it reads the bound views and view model flags and may disable the
        // button through validation.
        defaultAddressLayoutVisibility()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as BillingDashBoardActivity).supportActionBar?.setTitle(arguments?.getString("Title"))
        // Only edit mode needs the loaded payment method, which fills the form once it arrives.
        if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
            observeGetPaymentMethodData()
        }
        observeBillingProfileId()
        observeCreatePaymentResponse()
        observeUpdatePaymentMethodData()
    }

    private fun initViewModel() {
        if (billingDetailsByUserViewModel == null) {
            // Activity scope means the same instances are shared with the other billing
            // destinations of this activity, including the country and state selection screen.
            billingDetailsByUserViewModel = ViewModelProvider(requireActivity())[BillingDetailsByUserViewModel::class.java]
        }
        billingSummaryViewModel = ViewModelProvider(requireActivity())[BillingSummaryViewModel::class.java]
        if (paymentMethodsViewModel == null) {
            // The repository and factory are built only when the field is still null; the provider
            // returns an already created activity-scoped instance without using the factory.
            val repository = BillingNetWorkCallsRepository()
            val factory = BillingPlatformViewModelFactory(repository)
            paymentMethodsViewModel = ViewModelProvider(requireActivity(), factory)[GetPaymentMethodsViewModel::class.java]
        }
    }

    private fun initActivityInstance() {
        (activity as? BillingDashBoardActivity)?.let {
            thisActivity = it
        }
    }

    private fun initInterface() {
        // Passed to showConfirmOkDialog so its positive button lands in dialogPositiveBtnSelected.
        onAlertDlgClickListener = this
    }

    private fun initViews(thisView: View) {
        defaultAddressTitle = thisView.findViewById(R.id.default_address_title)
        titleDifferentBillingAddress = thisView.findViewById(R.id.title_different_address)
        titleDifferentBillingAddressSelected = thisView.findViewById(R.id.title_different_address_selected)
        differentAddressLayout = thisView.findViewById(R.id.differentAddressLayout)
        defaultAddressLayout = thisView.findViewById(R.id.defaultAddressLayout)
        countryTextView = thisView.findViewById(R.id.country_textview)
        stateTextView = thisView.findViewById(R.id.stateprovince_textview)
        countryLayout = thisView.findViewById(R.id.country_layout)
        stateOrProvinceLayout = thisView.findViewById(R.id.stateorprovince_layout)
        postalCodeEditText = thisView.findViewById(R.id.postalCode)
        cityEditText = thisView.findViewById(R.id.city)
        defaultAddressLine = thisView.findViewById(R.id.default_billing_address_line_1)
        billingAddressLine1 = thisView.findViewById(R.id.addressLine1)
        billingAddressLine2 = thisView.findViewById(R.id.addressLine2)
        checkedImageView = thisView.findViewById(R.id.checkedImageView)
        imageBillingAddressHelp = thisView.findViewById(R.id.questionMarkImageView)
        buttonReviewOrder = thisView.findViewById(R.id.reviewOrder)
        // The loading bar comes from another module's resources; its xButton is hidden for every
        // use on this screen.
        loadingBarView = thisView.findViewById(com.torvotor.valleythreesixfive.R.id.loadingBarView)
        loadingBarView.xButton.visibility = View.GONE
        snackBarLayout = thisView.findViewById(R.id.layoutForSnackBar)
    }

    private fun setUpView() {
        // Highlights the default address card when that choice was stored earlier;
        // layoutVisibility repeats the same styling later.
        if (billingDetailsByUserViewModel?.isDefaultAddressSelected == true) {
            defaultAddressLayout.setBackgroundResource(R.drawable.billing_address_bg)
            checkedImageView.visibility = View.VISIBLE
        }
        // The button label follows the mode, with add card checked before edit and edit before
        // manual payment; with none set the layout's own text stays.
        if (billingDetailsByUserViewModel?.isAddCardSelected == true) {
            buttonReviewOrder.text = resources.getString(R.string.add_card_text)
        } else if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
            buttonReviewOrder.text = resources.getString(R.string.save)
        } else if (billingDetailsByUserViewModel?.isManualPayment == true) {
            buttonReviewOrder.text = resources.getString(R.string.button_review_order)
        }
    }

    private fun getData() {
        // The source lists are replaced and the name lists cleared before refilling, so creating
        // the view again does not duplicate entries.
        countryList = AccountManagement.listOfCountries
        stateOrProvinceList = AccountManagement.listOfStates
        countries.clear()
        statesList.clear()
        for (country in countryList) {
            country.country_name?.let {
                countries.add(it)
            }
        }
        for (state in stateOrProvinceList) {
            statesList.add(state.state_name.toString())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setText() {
        // Shows the country and state picked on the selection screen; called at the end of
        // layoutVisibility, so after a switch to the default address both become empty.
        countryTextView.text = billingSummaryViewModel.countryName
        stateTextView.text = billingSummaryViewModel.stateName
    }

    private fun setUpClickListener() {
        addTextChangeListener()
        // The address object is built first because both paths read it: edit mode sends an update,
        // every other mode stores the card info and then waits on the payment widget.
        buttonReviewOrder.setOnClickListener {
            setBillingAddressObject()
            if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
                updatePaymentMethodAPICall()
            } else {
                storeCardInfoInModel()
                // Each click registers these observers again on the activity lifecycle.
                observePaymentMethodWidgetLiveData()
            }
        }

        // Switching to a different address revalidates the form, so the button stays disabled
        // until the required fields are filled.
        titleDifferentBillingAddress.setOnClickListener {
            reviewOrderButtonState(false)
        }

        // Choosing the default address enables the button without any field checks.
        defaultAddressLayout.setOnClickListener {
            reviewOrderButtonState(true)
        }
        imageBillingAddressHelp.setOnClickListener {
            BillingUtils.showCustomBillingAddressInfoAlertDlg(requireContext(), R.layout.billing_address_info_popup)
        }

        // Country and state both open the same selection destination; isCountrySelected is true
        // for the country picker and false for the state picker below, and the matching temp name
        // is reset to empty.
        countryLayout.setOnClickListener {
            findNavController().navigate(
                R.id.selectionInputFragment, bundleOf("Title" to arguments?.getString("Title"))
            )
            billingSummaryViewModel.isCountrySelected = true
            billingSummaryViewModel.tempCountryName = ""
        }

        stateOrProvinceLayout.setOnClickListener {
            findNavController().navigate(
                R.id.selectionInputFragment, bundleOf("Title" to arguments?.getString("Title"))
            )
            billingSummaryViewModel.isCountrySelected = false
            billingSummaryViewModel.tempStateName = ""
        }
    }

    private fun setBillingAddressObject() {
        // Read up front but used only in the different-address branch.
        val city = cityEditText.text.toString()
        val postalCode = postalCodeEditText.text.toString()
        val addressLine1 = billingAddressLine1.text.toString()
        val addressLine2 = billingAddressLine2.text.toString()

        // The default address is built from the account's stored fields and posted, regardless of
        // what the form contains.
        if (billingDetailsByUserViewModel?.isDefaultAddressSelected == true) {
            setDefaultBillingAddressObject()
        } else {
            // Name and phone always come from the account even for a typed address; region and
            // country come from BillingSummaryViewModel, not from the text views.
            val firstName = AccountManagement.shared.firstName
            val lastName = AccountManagement.shared.lastName
            val region = billingSummaryViewModel.stateName
            val phone = AccountManagement.shared.phone
            val countryName = billingSummaryViewModel.countryName
            billingAddressObject = BillingAddressObject(
                firstName, lastName, addressLine1, addressLine2, city, region, postalCode, phone, countryName
            )
            // In edit mode the address is only attached to the loaded method and nothing is
            // posted; if no method has loaded yet, the safe call skips the assignment.
            if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
                getPaymentMethodById?.billingAddress = billingAddressObject
            } else {
                // postValue delivers the address asynchronously on the main thread, so observers
                // see it after this click handler returns.
                billingDetailsByUserViewModel?.billingAddressModelLiveData?.postValue(billingAddressObject)
            }
        }
    }

    private fun observePaymentMethodWidgetLiveData() {
        // Only runs while the fragment is attached to an activity.
        val activityAtStart = activity
        activityAtStart?.let {
            if (isAdded) {
                billingDetailsByUserViewModel?.paymentWidgetLiveData?.observe(requireActivity()) { isWidgetDismissed ->
                    if (isWidgetDismissed != null && billingDetailsByUserViewModel?.isAddCardSelected == true) {
                        makeCreatePaymentMethodAPICall()
                    } else {
                        if (activity != null && isAdded) {
                            presentSummaryMakePaymentFragment()
                        }
                    }
                }
                billingDetailsByUserViewModel?.paymentWidgetLiveData?.removeObservers(this)
            }
        }
    }

    private fun observeBillingProfileId() {
        // Only the first query response entry's id is kept; a null response leaves the previous id
        // in place.
        billingDetailsByUserViewModel?.billingDetailsByUserViewModel?.observe(requireActivity()) {
            if (it != null) {
                billingProfileId = it.queryResponse?.get(0)?.id
            }
        }
    }

    //== Data need for api request ==
    private val allCardsInfoHashMap = LinkedHashMap<String, ArrayList<Any>>()

    /**
     * Builds the request map keyed by card last four digits, each value listing the address, the
     * card form data and the payment nonce in that order, which getCreatePaymentMethodRequestBody
     * then reads.
     */
    private fun storeCardInfoInModel() {
        // One list per call, filled in the order address, card form data, nonce.
        val cardInfoArray = ArrayList<Any>()
        billingDetailsByUserViewModel?.allCardsInfoListData?.observe(requireActivity()) {
            if (it != null) {
                // For payment types other than PaymentMethod, entries already held in the shared
                // map are merged into the local one.
                if (billingDetailsByUserViewModel?.paymentType != BillingDetailsByUserViewModel.PaymentWidgetData.PaymentMethod) {
                    allCardsInfoHashMap.putAll(it)
                }
            }
        }
        billingDetailsByUserViewModel?.cardFormDataModelLiveData?.observe(requireActivity()) {
            if (it != null) {
                // For the PaymentMethod type, card data is stored only while a card is being
                // added.
                if (billingDetailsByUserViewModel?.paymentType == BillingDetailsByUserViewModel.PaymentWidgetData.PaymentMethod) {
                    if (billingDetailsByUserViewModel?.isAddCardSelected == false) {
                        return@observe
                    }
                }
                // Without a built address nothing is stored for this card.
                val addressObject = billingAddressObject ?: return@observe
                cardInfoArray.add(addressObject)
                cardInfoArray.add(it)
                // A missing nonce is stored as an empty string so the list keeps its three
                // positions.
                val paymentNonceValue = billingDetailsByUserViewModel?.paymentNonceValue ?: ""
                cardInfoArray.add(paymentNonceValue)
                // A missing lastFour uses an empty key, and a second card with the same last four
                // digits replaces the earlier entry.
                allCardsInfoHashMap[it.lastFour ?: ""] = cardInfoArray
                billingDetailsByUserViewModel?.allCardsInfoListData?.postValue(null)
                billingDetailsByUserViewModel?.allCardsInfoListData?.postValue(allCardsInfoHashMap)
            }
        }
    }

    private fun makeCreatePaymentMethodAPICall() {
        // The bar is shown before the request; the create response observer acts only while it is
        // still active.
        showLoadingBar(thisActivity.getString(R.string.processing_title))
        paymentMethodsViewModel?.let {
            // Request headers are built from the host activity and its application object.
            val headerParams = BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
            it.createPaymentMethodCall(
                headerParams, it.getCreatePaymentMethodRequestBody(billingProfileId, allCardsInfoHashMap)
            )
        }
    }

    private fun observeCreatePaymentResponse() {
        activity?.let {
            if (isAdded) {
                // Observed with the view lifecycle owner, so the observer ends with the view;
                // onDestroyView also removes it explicitly.
                paymentMethodsViewModel?.createPaymentModelLiveData?.observe(viewLifecycleOwner) { model ->
                    if (::loadingBarView.isInitialized && loadingBarView.isActive) {
                        // Defaults to the error title with icon 0 when the model has neither
                        // errors nor payment methods.
                        var messageText: String = thisActivity.getString(R.string.error_downloading_date_title)
                        var successIconId = 0
                        // A non-empty error list wins over returned payment methods.
                        if (model?.errorModel?.isNotEmpty() == true) {
                            handleErrorResponse()
                            successIconId = R.drawable.error
                        } else if (model?.paymentMethods?.isNotEmpty() == true) {
                            messageText = thisActivity.getString(R.string.download_complete)
                            FirebaseAnalyticsManager.logEvent("button_click", getAnalyticsParams())
                            handleSuccessResponse()
                            successIconId = R.drawable.success
                        }
                        dismissLoadingBar(messageText, successIconId)
                    }
                }
                // Operation 1 makes the error observer show the create-failure dialog.
                observeErrorModelLiveData(operation = 1)
            }
        }
    }

    private fun handleSuccessResponse() {
        activity?.let {
            if (isAdded) {
                if (billingDetailsByUserViewModel?.isAddCardSelected == true) {
                    // Clearing the response stops it being redelivered, and the flags fall back to
                    // the default-address state for the next visit.
                    paymentMethodsViewModel?.createPaymentModelLiveData?.postValue(null)
                    billingDetailsByUserViewModel?.isAddCardSelected = false
                    billingDetailsByUserViewModel?.isDefaultAddressSelected = true
                    // Empties the shared map in place so a later add-card request starts without
                    // the previous card.
                    billingDetailsByUserViewModel?.allCardsInfoListData?.value?.clear()
                    BillingUtils.showSnackBar(snackBarLayout, requireActivity(), ErrorModel(0, requireActivity().getString(R.string.add_card_success)))
                    popBackStack()
                } else {
                    // Navigation waits until the fragment is resumed.
                    lifecycleScope.launchWhenResumed {
                        findNavController().navigate(R.id.makePaymentSummaryFragment, null)
                    }
                }
            }
        }
    }

    private fun handleErrorResponse() {
        activity?.let {
            if (isAdded) {
                // ErrorModel code 1 is used for failure snackbars and 0 for success snackbars
                // throughout this class.
                BillingUtils.showSnackBar(snackBarLayout, requireActivity(), ErrorModel(1, requireActivity().getString(R.string.add_card_failed)))
            }
        }
    }

    private fun showCreatePaymentAPIFailsDialog() {
        // The positive button of this dialog leads to dialogPositiveBtnSelected, which unwinds the
        // payment flow; the trailing 1 is passed through as given.
        val context = requireActivity()
        val message = thisActivity.getString(R.string.create_payment_error_message)
        val title = thisActivity.getString(R.string.create_payment_error_title)
        val positiveBtnTitle = thisActivity.getString(R.string.go_back_title)
        val layoutId = R.layout.confirmation_ok_dialog_layout
        val icId = R.drawable.icon_rejected_payment
        BillingUtils.showConfirmOkDialog(
            layoutId, context, message, title, positiveBtnTitle, icId, onAlertDlgClickListener, 1
        )
    }

    private fun showLoadingBar(message: String) {
        // Does nothing until initViews has bound the bar.
        if (::loadingBarView.isInitialized) {
            loadingBarView.setViewModel(
                message, false, true, false, -1, R.color.white
            )
            loadingBarView.show()
        }
    }

    private fun dismissLoadingBar(messageText: String, successIconId: Int) {
        // Skipped when the bar is not active, so the several result paths that call this cannot
        // redo a dismissal; otherwise the final message and icon are set before the bar is
        // dismissed with 1000L.
        if (::loadingBarView.isInitialized && loadingBarView.isActive) {
            loadingBarView.setViewModel(
                messageText, false, true, true, successIconId, R.color.valley_gray_color
            )
            loadingBarView.dismiss(1000L)
        }
    }

    private fun addTextChangeListener() {
        cityEditText.addTextChangedListener(this)
        postalCodeEditText.addTextChangedListener(this)
        billingAddressLine1.addTextChangedListener(this)
    }

    private fun reviewOrderButtonState(isDefaultAddress: Boolean) {
        // The choice is stored in the shared view model first because onTextChanged and later
        // screens read it from there.
        billingDetailsByUserViewModel?.isDefaultAddressSelected = isDefaultAddress
        if (billingDetailsByUserViewModel?.isDefaultAddressSelected!!) {
            // The default address always enables the button; a different address must pass
            // differentAddressValidation.
            enableState()
            layoutVisibility(defaultAddress)
        } else {
            differentAddressValidation()
            layoutVisibility(differentAddress)
        }
    }

    private fun enableState() {
        val value = TypedValue()
        // The alpha is read from a dimension resource as a float, resolving references.
        resources.getValue(R.dimen.alpha_value_for_enable, value, true)
        buttonReviewOrder.alpha = value.float
        buttonReviewOrder.isEnabled = true
    }

    private fun disableState() {
        val value = TypedValue()
        resources.getValue(R.dimen.alpha_value_for_disable, value, true)
        buttonReviewOrder.alpha = value.float
        buttonReviewOrder.isEnabled = false
    }

    /**
     * Same field order as the typed-address branch, but every value comes from the account.
     */
    private fun setDefaultBillingAddressObject() {
        // Default billing info coming from AccountManagement
        billingAddressObject = BillingAddressObject(
            AccountManagement.shared.firstName,
            AccountManagement.shared.lastName,
            AccountManagement.shared.addressLine1,
            AccountManagement.shared.addressLine2,
            AccountManagement.shared.city,
            AccountManagement.shared.state,
            AccountManagement.shared.postalCode,
            AccountManagement.shared.phone,
            AccountManagement.shared.country
        )
        // Posted so other observers of the shared view model receive the default address too.
        billingDetailsByUserViewModel?.billingAddressModelLiveData?.postValue(billingAddressObject)
    }

    private fun setupDefaultBillingAddress() {
        val city = AccountManagement.shared.city
        val state = AccountManagement.shared.state
        val postal = AccountManagement.shared.postalCode
        val country = AccountManagement.shared.country
        val address1 = AccountManagement.shared.addressLine1

        // A postal code longer than five characters without a hyphen is formatted through
        // BillingUtils; a null postal gives length 0, so the check stops before the non-null
        // assertion.
        val formattedPostal = if ((postal?.length ?: 0) > 5 && !(postal?.contains("-")!!)) {
            BillingUtils.formatPostalCode(postal)
        } else {
            postal
        }

        // Joins the non-null, non-empty parts with ", "; e.g. city "Oak", state null, postal
        // "12345" and country "US" give "Oak, 12345, US".
        val address2line: String =
            Stream.of(city, state, formattedPostal, country).filter { it != null && it.isNotEmpty() }.collect(Collectors.joining(", "))
        // Check if Address line 2 exists
        val address2 = AccountManagement.shared.addressLine2 ?: ""

        val defaultAddressText = if (address2.isNotEmpty()) {
            address1 + "\n" + address2 + ", " + address2line
        } else {
            address1 + "\n" + address2line
        }
        defaultAddressLine.text = defaultAddressText
    }


    /**
     * Manual payment goes straight to the summary; otherwise the address and card screens are
     * popped and the payment method list is opened fresh.
     */
    private fun presentSummaryMakePaymentFragment() {
        if (billingDetailsByUserViewModel?.isManualPayment == true) {
            findNavController().navigate(R.id.makePaymentSummaryFragment, null)
        } else {
            popBackStack()
            // An existing paymentMethodFragment entry is removed first so the navigate call below
            // does not stack a second copy.
            if (Navigation.findNavController(requireView()).currentDestination != null && Navigation.findNavController(requireView()).currentDestination?.id == R.id.paymentMethodFragment
            ) {
                Navigation.findNavController(requireView()).popBackStack(R.id.paymentMethodFragment, true)
            }
            FirebaseAnalyticsManager.logEvent("button_click", getAnalyticsParams())

            // Resets the choice so the next visit starts on the default address.
            billingDetailsByUserViewModel?.isDefaultAddressSelected = true
            findNavController().navigate(R.id.paymentMethodFragment, null)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Validation runs only for the different-address form while attached; the non-null
        // assertion requires initViewModel to have run.
        if (!billingDetailsByUserViewModel?.isDefaultAddressSelected!! && isAdded) {
            differentAddressValidation()
        }
    }

    override fun afterTextChanged(s: Editable?) = Unit

    /**
     * Checks the required fields and reformats the postal code as the user types, enabling or
     * disabling the button.
     */
    private fun differentAddressValidation() {
        val city = cityEditText.text.toString().trim()
        val addressLine1 = billingAddressLine1.text.toString().trim()
        var postalCode = postalCodeEditText.text.toString()
        val country = countryTextView.text.toString()
        val state = stateTextView.text.toString()

        // Handling detection of the backspace key event
        postalCodeEditText.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                keyDel = 1
            }
            keyDel = 0
            false // Pass the event on to the EditText
        }
        if (keyDel == 0) {
            // A code of six or more characters without a hyphen gets one after the fifth, e.g.
            // "123456" becomes "12345-6".
            if (postalCodeEditText.text.toString().length >= 6 && !postalCode.contains("-")) {
                val part1: String = postalCode.substring(0, 5) // Get the first five characters
                val part2: String = postalCode.substring(5) // Get the remaining characters

                // Combine the parts with a hyphen in the middle
                postalCode = "$part1-$part2"
                // setText fires onTextChanged again and re-enters this method, which then sees the
                // hyphen and stops; the cursor is moved to the end of the new text.
                if (postalCodeEditText.text.toString() != postalCode) {
                    postalCodeEditText.setText(postalCode)
                    postalCodeEditText.inputType = InputType.TYPE_CLASS_NUMBER
                    postalCodeEditText.setSelection(postalCodeEditText.text!!.length)
                }
            }
        } else {
            // Handling backspace on the postal code field
            if (postalCode.length == 6) {
                postalCode = postalCode.substring(0, 5)
                postalCodeEditText.setText(postalCode)
                postalCodeEditText.inputType = InputType.TYPE_CLASS_NUMBER
                postalCodeEditText.setSelection(postalCodeEditText.text!!.length)
            }
            keyDel = 0
        }

        // Every required field must be non-empty and, in edit mode, something must differ from the
        // loaded payment method; postalCode here is the possibly reformatted value.
        if (city.isEmpty() || addressLine1.isEmpty() || postalCode.isEmpty() || country.isEmpty() || state.isEmpty() || !isValidateBillingAddress()) {
            disableState()
        } else {
            enableState()
        }
    }

    /**
     * Returns true outside edit mode; in edit mode it also copies city, postal code and street
     * into the loaded method's address as a side effect.
     */
    private fun isValidateBillingAddress(): Boolean {
        if (billingDetailsByUserViewModel?.isEditCardSelected != true) {
            return true
        }
        val city = cityEditText.text.toString()
        val addressLine1 = billingAddressLine1.text.toString()
        val postalCode = postalCodeEditText.text.toString()
        getPaymentMethodById?.billingAddress?.locality = city
        getPaymentMethodById?.billingAddress?.postalCode = postalCode
        getPaymentMethodById?.billingAddress?.streetAddress = addressLine1
        val nameOnCard = getPaymentMethodById?.cardHolderName
        val expDate = getPaymentMethodById?.expirationDate

        // Returns false only when card holder name, expiry date, country, postal code, region,
        // city and street all match the loaded values, so an unchanged edit cannot be saved.
        return !(nameOnCard == thisCardData?.cardHolderName && expDate == thisCardData?.expiryDate && billingAddressObject?.countryName == billingSummaryViewModel.countryName && billingAddressObject?.postalCode == postalCode && billingAddressObject?.region == billingSummaryViewModel.stateName && billingAddressObject?.locality == city && billingAddressObject?.streetAddress == addressLine1)
    }

    @SuppressLint("UseCompatLoadingForDrawables ")
    private fun layoutVisibility(selectedRadioButton: Int) {
        if (selectedRadioButton == defaultAddress) {
            titleDifferentBillingAddress.visibility = View.VISIBLE
            titleDifferentBillingAddressSelected.visibility = View.GONE
            differentAddressLayout.visibility = View.GONE
            defaultAddressLayout.setBackgroundResource(R.drawable.billing_address_bg)
            checkedImageView.visibility = View.VISIBLE
            defaultAddressTitle.setTextColor(resources.getColor(R.color.black, null))
            defaultAddressLine.visibility = View.VISIBLE
            // Choosing the default address discards earlier country and state picks, so a later
            // switch back requires picking them again.
            billingSummaryViewModel.countryName = ""
            billingSummaryViewModel.stateName = ""
            billingSummaryViewModel.tempCountryName = ""
            billingSummaryViewModel.tempStateName = ""
        } else {
            defaultAddressLine.visibility = View.GONE
            titleDifferentBillingAddress.visibility = View.GONE
            // In edit mode the default card is hidden entirely, leaving only the form.
            if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
                titleDifferentBillingAddressSelected.visibility = View.GONE
                defaultAddressLayout.visibility = View.GONE
            } else {
                titleDifferentBillingAddressSelected.visibility = View.VISIBLE
            }
            differentAddressLayout.visibility = View.VISIBLE
            checkedImageView.visibility = View.GONE
            defaultAddressLayout.setBackgroundResource(0)
            defaultAddressTitle.setTextColor(resources.getColor(R.color.dark_gray, null))
        }
        // Runs for both layouts so the country and state text views match the summary view model.
        setText()
    }

    override fun dialogPositiveBtnSelected(any: Any?) {
        activity?.let {
            if (isAdded) {
                // popBackStack with inclusive true removes the destination and everything above
                // it, and returns false without effect when that destination is not on the stack.
                Navigation.findNavController(requireView()).popBackStack(R.id.invoiceFragment, true)
            }
        }
        Navigation.findNavController(requireView()).popBackStack(R.id.makePaymentFragment, true)
        Navigation.findNavController(requireView()).popBackStack(R.id.chooseCreditCardFragment, true)
        Navigation.findNavController(requireView()).popBackStack(R.id.billingAddressFragment, true)
        Navigation.findNavController(requireView()).popBackStack(R.id.cardTransactionFragment, true)
        Navigation.findNavController(requireView()).popBackStack(R.id.paymentMethodFragment, true)
    }

    override fun dialogNegativeBtnSelected() = Unit

    /**
     * Builds the analytics bundle logged on successful card creation and when moving to the
     * payment method list.
     */
    private fun getAnalyticsParams(): Bundle {
        val bundle = Bundle()
        bundle.putString("event_category", "Add_card")

        bundle.putString("ITEM_ID", "bnav_add_card")
        val source =
            if (billingDetailsByUserViewModel?.paymentType == BillingDetailsByUserViewModel.PaymentWidgetData.PaymentMethod) "bnav_payment_method" else "bnav_set_up_payment_method"
        bundle.putString("source", source)

        bundle.putString("Payment_method_type", billingDetailsByUserViewModel?.paymentMethodType?.toStringValue())
        return bundle
    }

    private fun observeGetPaymentMethodData() {
        // Registers the observer for the card data before the one for the method that fills the
        // form.
        observeGetPaymentMethodByIdModelData()
        observeGetPaymentMethodByIdData()
    }

    private fun observeGetPaymentMethodByIdData() {
        paymentMethodsViewModel?.getPaymentMethodViewModelLiveData?.observe(requireActivity()) {
            // A loaded method is kept for the update request and shown in the form; a null value
            // or a detached fragment only dismisses the loading bar with the success text.
            if (it != null && isAdded) {
                getPaymentMethodById = it
                showAddressDetails(it.billingAddress)
            } else {
                dismissLoadingBar(thisActivity.getString(R.string.download_complete), R.drawable.success)
            }
        }
    }

    private fun observeGetPaymentMethodByIdModelData() {
        paymentMethodsViewModel?.getPaymentMethodByIdModelData?.observe(requireActivity()) {
            // Kept for the change detection in isValidateBillingAddress.
            if (it != null && isAdded) {
                thisCardData = it.cardFormData
                billingAddressObject = it.billingAddress
            }
        }
    }

    private fun defaultAddressLayoutVisibility() {
        // Edit mode always starts on the different-address form; other modes restore the last
        // stored choice, and the non-null assertion requires the view model.
        if (billingDetailsByUserViewModel?.isEditCardSelected == true) {
            reviewOrderButtonState(false)
        } else {
            reviewOrderButtonState(billingDetailsByUserViewModel!!.isDefaultAddressSelected)
        }
    }

    private fun showAddressDetails(billingAddressObject: BillingAddressObject?) {
        // Country and state come from the loaded address unless a country selection already
        // succeeded, so a pick made on the selection screen survives returning here.
        if (billingDetailsByUserViewModel?.isCountrySelectionSuccess == false) {
            billingSummaryViewModel.stateName = billingAddressObject?.region
            billingSummaryViewModel.countryName = billingAddressObject?.countryName
        }
        countryTextView.text = billingSummaryViewModel.countryName
        stateTextView.text = billingSummaryViewModel.stateName
        postalCodeEditText.setText(billingAddressObject?.postalCode)
        cityEditText.setText(billingAddressObject?.locality)
        billingAddressLine1.setText(billingAddressObject?.streetAddress)
        billingAddressLine2.setText(billingAddressObject?.extendedAddress)

        // After a successful country selection the state list is not reloaded.
        if (billingDetailsByUserViewModel?.isCountrySelectionSuccess == true) {
            return
        }
        // The first country whose name matches case-insensitively sets AccountManagement.countryID
        // and starts GetStatesTask on a new thread; with no match nothing loads.
        for (country in AccountManagement.listOfCountries) {
            val countryName = country.country_name
            if (countryName.equals(billingSummaryViewModel.countryName, ignoreCase = true)) {
                // The bar stays up until a country selection broadcast or another dismiss call
                // closes it.
                showLoadingBar(thisActivity.getString(R.string.processing_title))
                AccountManagement.countryID = country.country_id
                val countryChangeUser = AccountManagement()
                val stateRunnable: Runnable = RenraRenApplication.GetStatesTask(countryChangeUser, requireActivity())
                val stateThread = Thread(stateRunnable)
                stateThread.start()
                break
            }
        }
    }

    private fun updatePaymentMethodAPICall() {
        // Touches are blocked until the update result or error observer clears the flag.
        showLoadingBar(requireActivity().getString(R.string.updating_title))
        setFlagNotTouchable()
        paymentMethodsViewModel?.let {
            val headerParams = BillingUtils.getAPIRequestHeaderParams(thisActivity, thisActivity.thisApp)
            it.updatePaymentMethodCall(
                headerParams,
                getPaymentMethodById?.let { getPaymentMethodById ->
                    it.getUpdatePaymentMethodRequestBody(
                        getPaymentMethodById, billingProfileId, getPaymentMethodById.isAutoPay ?: false
                    )
                })
        }
    }

    private fun observeUpdatePaymentMethodData() {
        paymentMethodsViewModel?.updatePaymentModelLiveData?.observe(viewLifecycleOwner) { model ->
            if (model?.errorModel?.isNotEmpty() == true) {
                showFailureMessage()
            } else if (model?.isSuccessful == true) {
                makeMutableDataNull()
                popBackStack()
                billingDetailsByUserViewModel?.errorModelLiveData?.postValue(
                    ErrorModel(
                        0, requireActivity().getString(R.string.credit_card_updated)
                    )
                )
            }
            // Both outcomes, and a value with neither, dismiss the bar and restore touch input.
            dismissLoadingBar("", 0)
            clearFlagNotTouchable()
        }
        // Operation 2 makes the error observer show the update-failure snackbar.
        observeErrorModelLiveData(2)
    }

    @SuppressLint("SwitchIntDef")
    private fun observeErrorModelLiveData(operation: Int) {
        paymentMethodsViewModel?.errorMessageModelLiveData?.observe(requireActivity()) {
            try {
                // Operation 1 shows the create-failure dialog, 2 the update-failure snackbar, and
                // any other value only dismisses the bar.
                when (operation) {
                    1 -> {
                        showCreatePaymentAPIFailsDialog()
                    }

                    2 -> {
                        showFailureMessage()
                    }
                }
                dismissLoadingBar("", 0)
                clearFlagNotTouchable()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        paymentMethodsViewModel?.errorMessageModelLiveData?.removeObservers(requireActivity())
    }

    private fun clearFlagNotTouchable() {
        activity?.let {
            // Only touches the window while attached to an activity.
            if (isAdded) {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    private fun setFlagNotTouchable() {
        // Makes the window ignore all touches until clearFlagNotTouchable runs.
        requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun makeMutableDataNull() {
        // Clears every cached edit value so the next edit starts without stale data, and resets
        // the flags to the default-address state.
        paymentMethodsViewModel?.updatePaymentModelLiveData?.postValue(null)
        paymentMethodsViewModel?.getPaymentMethodViewModelLiveData?.postValue(null)
        paymentMethodsViewModel?.getPaymentMethodByIdViewModelLiveData?.postValue(null)
        paymentMethodsViewModel?.getPaymentMethodByIdModelData?.postValue(null)
        billingDetailsByUserViewModel?.isEditCardSelected = false
        billingDetailsByUserViewModel?.isDefaultAddressSelected = true
        billingDetailsByUserViewModel?.isCountrySelectionSuccess = false
    }

    private fun showFailureMessage() {
        // showing error messages
        BillingUtils.showSnackBar(snackBarLayout, thisActivity, ErrorModel(1, requireActivity().getString(R.string.credit_card_update_failed)))
    }

    private fun popBackStack() {
        // Both pops are inclusive, removing the address and card transaction destinations with
        // everything above them.
        Navigation.findNavController(requireView()).popBackStack(R.id.billingAddressFragment, true)
        Navigation.findNavController(requireView()).popBackStack(R.id.cardTransactionFragment, true)
    }

    override fun onStart() {
        super.onStart()
        // Receivers are registered in onStart and unregistered in onStop, so broadcasts are
        // handled only while the fragment is started.
        registerDataBroadcasts()
    }

    private fun registerDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            countrySelectionSuccessReceiver, IntentFilter(getString(R.string.kCountrySelectionSuccessBroadcast))
        )
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            countrySelectionFailedReceiver, IntentFilter(getString(R.string.kCountrySelectionFailBroadcast))
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    private fun unregisterDataBroadcasts() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countrySelectionSuccessReceiver)
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countrySelectionFailedReceiver)
    }

    private val countrySelectionSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only while the bar is showing; the success flag stops showAddressDetails from
            // reloading states again.
            if (loadingBarView.isActive) {
                dismissLoadingBar(thisActivity.getString(R.string.download_complete), R.drawable.success)
                billingDetailsByUserViewModel?.isCountrySelectionSuccess = true
            }
        }
    }

    private val countrySelectionFailedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Always dismisses with the error title; dismissLoadingBar itself skips the call when
            // the bar is not active.
            dismissLoadingBar(thisActivity.getString(R.string.error_downloading_date_title), R.drawable.error)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the observers registered with the view lifecycle before the view goes away.
        paymentMethodsViewModel?.createPaymentModelLiveData?.removeObservers(viewLifecycleOwner)
        paymentMethodsViewModel?.updatePaymentModelLiveData?.removeObservers(viewLifecycleOwner)
    }
}
