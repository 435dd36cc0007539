/*
 * Shows a bottom sheet form that creates a new alert contact or edits an existing one, reached
 * either by phone number plus carrier or by email address. onCreateView binds the views, wires the
 * listeners, picks new or edit mode from the fragment arguments and starts the carrier fetch;
 * onViewCreated then subscribes to the view model's LiveData, which delivers every server reply.
 * Text watchers copy the field text into the name, emailId, phoneNumber and carrierName snapshots
 * and enable the buttons, and the request builders read those snapshots rather than the views. A
 * successful create or edit sets isContactUpdated and closes the sheet after a delay, and the
 * dialog's dismiss listener reports that flag to the AlertContactsUpdateListener.
 */
package org.torvotor.alerts.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.torvotor.valley365.accountmodule.extensions.disableView
import com.torvotor.valley365.accountmodule.extensions.enableView
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.setBackgroundDrawableRes
import com.torvotor.valley365.accountmodule.extensions.setTextColorRes
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.setEnabledStateForAllChildren
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.CreateContactLayoutBinding
import net.renraren.wagnetmobile.databinding.SelectCarrierBottomsheetLayoutBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.data.api.AlertAPIBuilder
import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.CarriersByUserModel
import org.torvotor.alerts.data.model.ContactsUserModel
import org.torvotor.alerts.listeners.AlertContactsUpdateListener
import org.torvotor.alerts.ui.adapter.CarrierListRecyclerViewAdapter
import org.torvotor.alerts.ui.adapter.OnCarrierClickListener
import org.torvotor.alerts.ui.viewmodels.AlertContactViewModel
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory

/**
 * The empty primary constructor lets the framework recreate the sheet, and the secondary
 * constructor below supplies the real inputs. The sheet is also its own TextWatcher: it is
 * registered on all four input views, so any edit re-reads every field and re-runs the confirm
 * button check.
 */
class CreateContactFragment() : BottomSheetDialogFragment(), TextWatcher {
    /**
     * Inflated in onCreateView, and initView takes every view field from it, so none of those
     * lateinit views may be touched before onCreateView runs.
     */
    private lateinit var binding: CreateContactLayoutBinding
    /**
     * Used for the user name and token in the carrier URL, for getQueryMap, and as the argument to
     * AlertAPIBuilder.createNetworkAPI before each request.
     */
    private lateinit var thisApp: RenraRenApplication

    private lateinit var rootLayout: ConstraintLayout
    /**
     * Nullable, and every call on it goes through ?., so if initViewModel has not run, a fetch or
     * submit does nothing instead of throwing.
     */
    private var alertContactViewModel: AlertContactViewModel? = null

    // Header
    private lateinit var closeButton: AppCompatImageView

    // Select Phone Or Email
    private lateinit var selectPhoneButton: AppCompatTextView
    private lateinit var selectEmailButton: AppCompatTextView

    // EditText
    private lateinit var nameEditText: AppCompatEditText
    private lateinit var emailEditText: AppCompatEditText

    // Phone
    private lateinit var phoneEditText: AppCompatEditText
    /**
     * The phone test button is enabled only when the phone text is non-empty and a real carrier,
     * not the placeholder, has been chosen.
     */
    private lateinit var sendTestButton: AppCompatTextView
    /**
     * Shown only when the chosen carrier's name contains "International", compared without regard
     * to case.
     */
    private lateinit var internationalCarrierInfoTextView: AppCompatTextView
    /**
     * A plain text view used as the carrier picker. Its text is either a carrier name or the
     * select_carrier placeholder, and phone validation treats the placeholder as "no carrier".
     */
    private lateinit var selectCarrierSpinner: AppCompatTextView
    /**
     * Holds the phone inputs. It is visible in phone mode and gone in email mode.
     */
    private lateinit var phoneDetailLayout: ConstraintLayout

    // Email
    private lateinit var sendTestEmailButton: AppCompatTextView

    // CreateContactButton
    private lateinit var confirmButton: AppCompatButton

    // FetchAllCarriers
    private var carriersList: ArrayList<CarriersByUserModel> = ArrayList()
    /**
     * 0 until a carrier is known. It is set from the contact in edit mode or from a picker
     * selection, and it goes into phone create and phone test request bodies.
     */
    private var carrierId = 0
    /**
     * Rebuilt on each click of the carrier field. onDestroyView dismisses it if it is still
     * showing.
     */
    private var carrierListDialog: BottomSheetDialog? = null
    /**
     * Replaced every time displayCarrierListBottomSheet builds a new picker.
     */
    private lateinit var carrierListAdapter: CarrierListRecyclerViewAdapter

    // Check User Selection
    private var isPhoneNumber = true
    /**
     * Set to true only by a successful create or edit reply. The dismiss listener passes it to the
     * listener, which tells the caller whether anything changed.
     */
    private var isContactUpdated = false

    // User Detail OnNext
    private lateinit var name: String
    /**
     * These snapshots, together with name, are refreshed by allFieldsValidation on every text
     * change. The request builders and validators read them, not the views.
     */
    private lateinit var emailId: String
    private lateinit var phoneNumber: String
    private lateinit var carrierName: String

    /**
     * Chooses the analytics event, the flag passed to the request body builders, and whether
     * confirm calls editContact or createContact.
     */
    private var isEditContactFlow: Boolean = false
    /**
     * Passed to every analytics event from this sheet, and switched to the edit screen name when a
     * contact is present.
     */
    private var pagetype: String = "new_contacts_screen"
    /**
     * Set by the secondary constructor, then replaced in onAttach whenever the cast to the host
     * succeeds.
     */
    private var alertContactsUpdateListener: AlertContactsUpdateListener? = null
    // Kept in the arguments, so a sheet made again by the system with no arguments to its
    // constructor still edits the same contact.
    private val contact: ContactsUserModel? get() = arguments?.getSerializable("contact") as ContactsUserModel?
    private val isFromFrag: Boolean get() = arguments?.getBoolean("isFromFrag") ?: false

    /**
     * The contact and the flag go into the arguments so they survive recreation. The listener is
     * held only in the field, and onAttach fills it again from the host.
     */
    constructor(
        editContact: ContactsUserModel?,
        listener: AlertContactsUpdateListener,
        isFromFrag: Boolean = false
    ) : this() {
        alertContactsUpdateListener = listener
        // editContact may be null, in which case the contact getter returns null and the sheet
        // opens as a new contact.
        arguments = Bundle().apply { putSerializable("contact", editContact); putBoolean("isFromFrag", isFromFrag) }
    }

    companion object {
        const val TAG = "CreateContactBottomSheetDialog"
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so the factory with its new
     * AlertRepository is used only when no instance exists yet for this owner.
     */
    private fun initViewModel() {
        alertContactViewModel = ViewModelProvider(
            this,
            AlertViewModelFactory(AlertRepository())
        )[AlertContactViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the returned root becomes the dialog's content.
        binding = CreateContactLayoutBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        thisApp = requireActivity().application as RenraRenApplication
        // Logs the close event and then dismisses the dialog, which runs the dismiss listener
        // below.
        binding.imgClose.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertContacts(
                    "close_new_contact_click_event",
                    "Close New Contact",
                    pagetype
                )
            )
            dialog?.dismiss()
        }
        // The dialog already exists here because DialogFragment builds it before onCreateView.
        // Every dismissal path ends here: the close button, the delayed dismiss after success, and
        // onDetach. dismissAllowingStateLoss removes the fragment even after state is saved, and
        // the listener then learns whether a contact changed.
        dialog?.setOnDismissListener {
            super.dismissAllowingStateLoss()
            alertContactsUpdateListener?.isContactUpdated(isContactUpdated)
        }
        // Must come before fetchAllCarrier here and before handleObservables in onViewCreated,
        // since both reach the view model.
        initViewModel()

        // Has to run first, because every later call reads the lateinit view fields it assigns.
        initView()
        clickListener()
        addTextChangeListener()
        // allFieldsValidation must run before clearAllFields or fillContactEditDetails. Their
        // setText calls fire the watchers, and the phone watcher reads carrierName, which is
        // lateinit and is first assigned inside allFieldsValidation.
        confirmButton.disableView()
        allFieldsValidation()
        // Sets the default phone layout. fillContactEditDetails switches to the email layout when
        // the contact has no phone number.
        layoutVisibility()
        if (contact == null) {
            pagetype = "new_contacts_screen"
            clearAllFields()
            isEditContactFlow = false
        } else {
            pagetype = "edit_contacts_screen"
            // The setText calls inside it fire the validation watcher, but it ends by disabling
            // confirm, so confirm stays off until the user changes a field.
            fillContactEditDetails()
            isEditContactFlow = true
        }

        // Runs on every view creation. The result arrives through carriersLiveData once the
        // observers are attached in onViewCreated.
        fetchAllCarrier()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData keeps its latest value and hands it to a new active observer, so a carrier
        // reply that finished before this point is still delivered.
        handleObservables()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If isFromFrag is set, the listener comes from the parent fragment; otherwise it
            // comes from the host context. When the host does not implement the interface, the
            // ClassCastException is printed and the listener keeps its earlier value.
            alertContactsUpdateListener = if (isFromFrag) parentFragment as AlertContactsUpdateListener
            else context as AlertContactsUpdateListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // handleObservables registers with the fragment itself as owner, whose lifecycle outlasts
        // the view. Removing the observers here keeps a recreated view from adding a second set on
        // top.
        removeObservers()
        // Closes the carrier picker so it does not stay on screen after its host view is gone.
        if (carrierListDialog != null) {
            if (carrierListDialog!!.isShowing) {
                carrierListDialog!!.dismiss()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dismissing here runs the dismiss listener, so the update flag is reported even when the
        // host detaches the fragment.
        dialog?.dismiss()
    }

    /**
     * Caches the binding's views in fields and resets isContactUpdated, so each new view starts
     * with nothing to report.
     */
    private fun initView() {
        rootLayout = binding.rootLayout
        closeButton = binding.imgClose
        selectPhoneButton = binding.tvPhone
        selectEmailButton = binding.tvEmail
        nameEditText = binding.etName
        phoneEditText = binding.etPhonenumber
        emailEditText = binding.etEmail
        sendTestButton = binding.tvSendtest
        sendTestEmailButton = binding.tvSendtestEmail
        selectCarrierSpinner = binding.spinnerCarrier
        internationalCarrierInfoTextView = binding.tvInternationalCarrierInfo
        phoneDetailLayout = binding.lyPhoneDetails
        confirmButton = binding.createContactButton
        isContactUpdated = false
    }

    /**
     * Switches to email mode. Clearing the phone and email text and resetting the carrier text
     * fires the watchers, which refreshes the snapshots. validationOnFields then re-checks the
     * form with isPhoneNumber now false. The name is kept.
     */
    private fun phoneUnSelect() {
        isPhoneNumber = false
        selectEmailButton.setBackgroundDrawableRes(R.drawable.email_selected)
        selectPhoneButton.setBackgroundDrawableRes(R.drawable.phone_un_selected)
        selectEmailButton.setTextColorRes(R.color.main_blue)
        selectPhoneButton.setTextColorRes(R.color.agsense_dark_text_color)
        phoneEditText.setText("")
        emailEditText.setText("")
        selectCarrierSpinner.text = resources.getString(R.string.select_carrier)
        emailEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
        phoneDetailLayout.gone()
        emailEditText.visible()
        sendTestEmailButton.visible()
        validationOnFields()
    }

    /**
     * Mirror of phoneUnSelect for phone mode. Both contact fields are emptied again, so switching
     * modes never carries typed data across.
     */
    private fun phoneSelect() {
        isPhoneNumber = true
        selectEmailButton.setBackgroundDrawableRes(R.drawable.email_un_selected)
        selectPhoneButton.setBackgroundDrawableRes(R.drawable.phone_selected)
        selectEmailButton.setTextColorRes(R.color.agsense_dark_text_color)
        selectPhoneButton.setTextColorRes(R.color.main_blue)
        phoneEditText.setText("")
        emailEditText.setText("")
        selectCarrierSpinner.text = resources.getString(R.string.select_carrier)
        phoneDetailLayout.visible()
        emailEditText.gone()
        sendTestEmailButton.gone()
        validationOnFields()
    }

    /**
     * Applies the new-contact title and button text. The empty setText calls fire the watchers.
     * All three action buttons start disabled.
     */
    private fun clearAllFields() {
        binding.tvTitle.text = resources.getString(R.string.new_contact)
        confirmButton.text = resources.getString(R.string.action_create_contact)
        nameEditText.setText("")
        phoneEditText.setText("")
        emailEditText.setText("")
        selectCarrierSpinner.text = resources.getString(R.string.select_carrier)
        isPhoneNumber = true
        sendTestButton.disableView()
        sendTestEmailButton.disableView()
        confirmButton.disableView()
    }

    /**
     * A contact with a null or empty phone number is treated as an email contact.
     */
    private fun fillContactEditDetails() {
        if (contact != null) {
            isEditContactFlow = true
            // Repeats phoneUnSelect's styling without clearing any fields, so the email loaded
            // below is kept.
            if (contact!!.phoneNumber.isNullOrEmpty()) {
                isPhoneNumber = false
                selectEmailButton.setBackgroundDrawableRes(R.drawable.email_selected)
                selectPhoneButton.setBackgroundDrawableRes(R.drawable.phone_un_selected)
                selectEmailButton.setTextColorRes(R.color.main_blue)
                selectPhoneButton.setTextColorRes(R.color.agsense_dark_text_color)
                emailEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                phoneDetailLayout.gone()
                emailEditText.visible()
                sendTestEmailButton.visible()
            }
            binding.tvTitle.text = resources.getString(R.string.edit_contact_title)
            confirmButton.text = resources.getString(R.string.confirm_title)
            nameEditText.setText(contact!!.name)
            // A null phone or email is shown as empty text.
            phoneEditText.setText(contact!!.phoneNumber ?: "")
            emailEditText.setText(contact!!.email ?: "")
            // A contact without a carrier name shows the placeholder, which validationPhoneDetails
            // rejects until a carrier is picked.
            selectCarrierSpinner.text = contact!!.carrierName
                ?: resources.getString(R.string.select_carrier)

            // The snapshots are read back from the views. For example, carrierName becomes the
            // placeholder text when the contact had no carrier.
            name = nameEditText.text.toString()
            emailId = emailEditText.text.toString()
            phoneNumber = phoneEditText.text.toString()
            carrierName = selectCarrierSpinner.text.toString()
            // A missing carrier id becomes 0.
            carrierId = contact!!.carrier ?: 0

            confirmButton.disableView()
        } else {
            isEditContactFlow = false
        }
    }

    /**
     * Builds the carrier URL on the IO dispatcher by joining the API path and endpoint resources
     * with the encoded user name, the token parameter and the token. Exceptions are only printed.
     * Once shown, the loading bar is hidden only by the carriers or error observers.
     */
    private fun fetchAllCarrier() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                AlertAPIBuilder.createNetworkAPI(thisApp)
                val apiUrl =
                    getString(R.string.apiPath) + getString(R.string.getCarriersByUser) +
                            Utils.getEncodedUserName(thisApp.name()) +
                            getString(R.string.tokenParam) + thisApp.token()
                // View changes must run on the main thread, so the loading bar is shown through
                // withContext(Dispatchers.Main).
                withContext(Dispatchers.Main) { showLoadingBar() }
                alertContactViewModel?.fetchAllCarrier(apiUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The focus listeners colour the borders: blue while a field is focused, red on leaving it
     * empty (or, for email, invalid), and gray otherwise.
     */
    private fun addTextChangeListener() {
        nameEditText.setOnFocusChangeListener { _, b ->
            if (b) {
                nameEditText.setBackgroundResource(R.drawable.contact_edit_text_blue_bg_border)
            } else {
                if (nameEditText.text.toString().isEmpty()) {
                    nameEditText.setBackgroundResource(R.drawable.contact_edit_text_red_bg_border)
                } else {
                    nameEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                }
            }
        }
        phoneEditText.setOnFocusChangeListener { _, b ->
            if (b) {
                phoneEditText.setBackgroundResource(R.drawable.contact_edit_text_blue_bg_border)
            } else {
                if (phoneEditText.text.toString().isEmpty()) {
                    phoneEditText.setBackgroundResource(R.drawable.contact_edit_text_red_bg_border)
                } else {
                    phoneEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                }
            }
        }
        emailEditText.setOnFocusChangeListener { _, b ->
            if (b) {
                emailEditText.setBackgroundResource(R.drawable.contact_edit_text_blue_bg_border)
            } else {
                if (!Utilities.isValidEmail(emailEditText.text.toString())) {
                    emailEditText.setBackgroundResource(R.drawable.contact_edit_text_red_bg_border)
                } else {
                    emailEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                }
            }
        }

        // This shared watcher is added before the field-specific watchers below, so on each edit
        // the snapshots are refreshed before those watchers read carrierName.
        nameEditText.addTextChangedListener(this)
        phoneEditText.addTextChangedListener(this)
        emailEditText.addTextChangedListener(this)
        selectCarrierSpinner.addTextChangedListener(this)


        // Checks every email change. The test email button is enabled and the border turns gray
        // only for a valid address; while the text is invalid the border is red and the button is
        // disabled.
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val isValidEmail = Utilities.isValidEmail(s.toString())
                if (!isValidEmail) {
                    emailEditText.setBackgroundResource(R.drawable.contact_edit_text_red_bg_border)
                    sendTestEmailButton.disableView()
                } else {
                    emailEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                    sendTestEmailButton.enableView()
                }
            }
        })

        // Uses the carrierName snapshot. For example, phone "555" with the placeholder still in
        // the carrier field leaves the test button disabled; picking a carrier later enables it
        // through the carrier watcher.
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text only disables the test button. The red border comes from the focus
                // listener when the field loses focus.
                if (s.toString().isEmpty()) {
                    sendTestButton.disableView()
                } else {
                    phoneEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                    if (!carrierName.isNullOrEmpty() && !carrierName.equals(
                            resources.getString(R.string.select_carrier), true
                        )
                    ) {
                        sendTestButton.enableView()
                    } else {
                        sendTestButton.disableView()
                    }
                }
            }
        })

        // Only clears a red border once text is present. Marking the field red is left to the
        // focus listener.
        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    nameEditText.setBackgroundResource(R.drawable.contact_edit_text_gray_bg_border)
                }
            }
        })

        // A carrier whose name contains "International" shows the info line. Any other carrier
        // enables the phone test button if a number is already entered. The placeholder or empty
        // text hides the info line.
        selectCarrierSpinner.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty() && !s.toString()
                        .equals(resources.getString(R.string.select_carrier), true)
                ) {
                    if (s.toString().contains("International", true)) showInternationalCarrierInfoView()
                    else {
                        if (phoneEditText.text.toString().isNotEmpty()) sendTestButton.enableView()
                    }
                } else {
                    internationalCarrierInfoTextView.gone()
                }

            }
        })
    }

    private fun clickListener() {
        selectPhoneButton.setOnClickListener {
            closeKeyboard()
            phoneSelect()
        }

        selectEmailButton.setOnClickListener {
            closeKeyboard()
            phoneUnSelect()
        }
        // The picker opens only after carriers have loaded; before that the click does nothing. A
        // new dialog and adapter are built from the current carriersList on every click.
        selectCarrierSpinner.setOnClickListener {
            clearEditFocus()
            closeKeyboard()
            if (carriersList.isNotEmpty()) {
                carrierListDialog = displayCarrierListBottomSheet(carriersList)
                if (carrierListDialog!!.isShowing) {
                    carrierListDialog!!.dismiss()
                }
                carrierListDialog!!.show()
            }
        }
        // Sends an "email" test with carrier 0 to the emailId snapshot. The sending indicator is
        // shown before the request and hidden by the sentTest observers.
        sendTestEmailButton.setOnClickListener {
            try {
                clearEditFocus()
                AlertsAnalyticsManager.logEvent(
                    "button_click",
                    AlertsAnalyticsManager.clickButtonAlertContacts(
                        "alert_send_test_click_event",
                        "send test",
                        pagetype
                    )
                )

                closeKeyboard()
                AlertAPIBuilder.createNetworkAPI(thisApp)
                // An empty map is used when there is no view model.
                val json = alertContactViewModel?.getSendTestRequestBody(
                    "email",
                    0,
                    emailId
                ) ?: HashMap()
                showSendTestProgress()
                val queryMap = alertContactViewModel?.getQueryMap(thisApp)
                queryMap?.let { params ->
                    alertContactViewModel?.sendTest(params, json)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Sends a "text" test with the chosen carrierId and the phoneNumber snapshot as typed. The
        // confirm path, by contrast, strips non-digits before converting the number.
        sendTestButton.setOnClickListener {
            try {
                clearEditFocus()
                AlertsAnalyticsManager.logEvent(
                    "button_click",
                    AlertsAnalyticsManager.clickButtonAlertContacts(
                        "alert_send_test_click_event",
                        "alert_send_test_click_event",
                        pagetype
                    )
                )
                closeKeyboard()
                AlertAPIBuilder.createNetworkAPI(thisApp)
                val json = alertContactViewModel?.getSendTestRequestBody(
                    "text",
                    carrierId,
                    phoneNumber
                ) ?: HashMap()
                showSendTestProgress()
                val queryMap = alertContactViewModel?.getQueryMap(thisApp)
                queryMap?.let { params ->
                    alertContactViewModel?.sendTest(params, json)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Logs the edit or create event, builds the phone or email request body, shows the loading
        // bar and calls editContact or createContact. The reply arrives through
        // editContactLiveData or createContactLiveData.
        confirmButton.setOnClickListener {
            try {
                clearEditFocus()
                if (isEditContactFlow) {
                    AlertsAnalyticsManager.logEvent(
                        "button_click",
                        AlertsAnalyticsManager.clickButtonAlertContacts(
                            "confirm_contact_click_event",
                            "Confrim",
                            pagetype
                        )
                    )
                } else {
                    AlertsAnalyticsManager.logEvent(
                        "button_click",
                        AlertsAnalyticsManager.clickButtonAlertContacts(
                            "new_contact_click_event",
                            "New Contact",
                            pagetype
                        )
                    )
                }
                closeKeyboard()
                AlertAPIBuilder.createNetworkAPI(thisApp)
                val json: HashMap<String, Any> = HashMap()
                // Only the digits of phoneNumber are converted, so dashes, spaces and a leading
                // sign are dropped first. If no digits remain, toLong throws NumberFormatException;
                // the catch below prints it, and no request is sent because showLoadingBar comes
                // after this point. New contacts send recipientId 0.
                val requestBody: HashMap<String, Any> = if (isPhoneNumber) {
                    alertContactViewModel?.getCreateContactRequestBodyForPhone(
                        name,
                        phoneNumber.filter { it.isDigit() }.toLong(),
                        carrierId,
                        contact?.recipientId?.toLong() ?: 0L,
                        isEditContactFlow
                    ) ?: HashMap()
                } else {
                    alertContactViewModel?.getCreateContactRequestBodyForEmail(
                        name,
                        emailId,
                        contact?.recipientId?.toLong() ?: 0L,
                        isEditContactFlow
                    ) ?: HashMap()
                }
                showLoadingBar()
                // The same request body shape goes to editContact or createContact.
                // isEditContactFlow, also passed into the body builders, decides which is called.
                if (isEditContactFlow) {
                    val queryMap = alertContactViewModel?.getQueryMap(thisApp)
                    queryMap?.let { params ->
                        alertContactViewModel?.editContact(params, requestBody)
                    }
                } else {
                    val queryMap = alertContactViewModel?.getQueryMap(thisApp)
                    queryMap?.let { params ->
                        alertContactViewModel?.createContact(params, requestBody)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a separate picker dialog with this fragment's theme and its own binding, which
     * shadows the field of the same name. Outside touches and the back key are ignored, so only
     * the close icon or a selection dismisses it.
     */
    private fun displayCarrierListBottomSheet(carrierList: ArrayList<CarriersByUserModel>): BottomSheetDialog {
        val carrierBottomSheet = BottomSheetDialog(requireContext(), theme)
        val inflater = layoutInflater
        val binding = DataBindingUtil.inflate<SelectCarrierBottomsheetLayoutBinding>(
            inflater, R.layout.select_carrier_bottomsheet_layout, null, false
        )
        carrierBottomSheet.setContentView(binding.root)
        carrierBottomSheet.window?.setBackgroundDrawableResource(android.R.color.transparent)
        carrierBottomSheet.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes the key, so back does nothing while the picker
        // is open; other keys pass through.
        carrierBottomSheet.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        carrierBottomSheet.setOnShowListener { dialog: DialogInterface ->
            val sheetDialog = dialog as BottomSheetDialog
            val bottomSheet = sheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                val layoutParams = it.layoutParams
                // 90% of the screen height. For example, 2400 px gives 2160. If no context is
                // available, the height falls back to 600 px.
                val height = context?.resources?.displayMetrics?.heightPixels?.times(0.9)?.toInt() ?: 600
                layoutParams.height = height
                behavior.isDraggable = false
                behavior.isFitToContents = true
                behavior.isHideable = false
                behavior.peekHeight =
                    resources.getDimension(R.dimen.select_carrier_bottomsheet_height).toInt()
                // Clears the focus that onActionViewExpanded gave the search field when the sheet
                // is shown.
                binding.svSearchCarrier.clearFocus()
            }
        }

        binding.imgClose.setOnClickListener {
            carrierBottomSheet.dismiss()
        }
        // The adapter holds the full carrier list, and each query change is passed to its filter.
        carrierListAdapter = CarrierListRecyclerViewAdapter(carrierList)
        binding.carrierRecyclerView.adapter = carrierListAdapter
        binding.carrierRecyclerView.setHasFixedSize(true)

        // Expanding the SearchView up front keeps the search field open instead of collapsed to an
        // icon.
        binding.svSearchCarrier.dispatchSetActivated(true)
        binding.svSearchCarrier.onActionViewExpanded()
        binding.svSearchCarrier.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                carrierListAdapter.filter.filter(newText)
                // Returning false leaves the SearchView's own handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
        // search_src_text is the id of the SearchView's internal EditText, which is styled
        // directly here.
        val searchEditText = binding.svSearchCarrier.findViewById<EditText>(R.id.search_src_text)
        searchEditText.setPadding(0, 0, 0, 0)
        searchEditText.setTextAppearance(R.style.SearchEditText)
        searchEditText.hint = getString(R.string.search_label)
        searchEditText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        searchEditText.setHintTextColor(resources.getColor(R.color.grey_secondary, null))
        // A selection stores the carrier id and name and writes the name into the carrier field,
        // which fires the carrier watchers and the validation watcher. It then shows or hides the
        // international info line and closes the picker.
        carrierListAdapter.onItemSelectionListener = object : OnCarrierClickListener {
            override fun onItemClicked(carrier: CarriersByUserModel) {
                carrierId = carrier.id
                carrierName = carrier.name
                selectCarrierSpinner.text = carrierName
                if (carrierName.contains("International", true)) showInternationalCarrierInfoView()
                else {
                    internationalCarrierInfoTextView.gone()
                }
                carrierBottomSheet.dismiss()
            }
        }

        return carrierBottomSheet
    }

    /**
     * Default phone-mode layout, applied before the new or edit branch in onCreateView.
     */
    private fun layoutVisibility() {
        phoneDetailLayout.visible()
        emailEditText.gone()
        sendTestEmailButton.gone()
    }

    /**
     * Disables every child of the root layout and dims the sheet to 60% opacity while a request
     * runs.
     */
    private fun showLoadingBar() {
        binding.progressBar.show()
        binding.rootLayout.setEnabledStateForAllChildren(false)
        binding.root.alpha = 0.6f
    }

    /**
     * Undoes showLoadingBar by re-enabling the children and restoring full opacity.
     */
    private fun dismissLoadingBar() {
        binding.progressBar.hide()
        binding.rootLayout.setEnabledStateForAllChildren(true)
        binding.root.alpha = 1.0f
    }

    private fun removeObservers() {
        alertContactViewModel?.carriersLiveData?.removeObservers(this)
        alertContactViewModel?.sentTestLiveData?.removeObservers(this)
        alertContactViewModel?.createContactLiveData?.removeObservers(this)
        alertContactViewModel?.editContactLiveData?.removeObservers(this)
        alertContactViewModel?.errorLiveData?.removeObservers(this)
    }

    private fun handleObservables() {
        // An empty or null carrier list in the reply keeps whatever list was loaded before.
        alertContactViewModel?.carriersLiveData?.observe(this) { carrier ->
            dismissLoadingBar()
            carrier?.let {
                if (!it.carriers.isNullOrEmpty()) {
                    carriersList = it.carriers
                }
            }
        }
        // Success is a status equal to the kSuccess string resource. Any other status shows the
        // server message as an error, or an empty message if it has none.
        alertContactViewModel?.sentTestLiveData?.observe(this) { status ->
            hideSendTestProgress()
            status?.let {
                if (it.status == getString(R.string.kSuccess)) {
                    val message = resources.getString(R.string.test_msg_sent)
                    showSnackBar(requireContext(), message, false)
                } else {
                    showSnackBar(requireContext(), it.message ?: "", true)
                }
            }
        }
        alertContactViewModel?.sentTestFailedLiveData?.observe(this) { message ->
            hideSendTestProgress()
            message?.let {
                showSnackBar(requireContext(), it, true)
            }
        }
        // Success is judged by a non-empty recipientId in the reply. The dismiss is delayed 2000
        // ms so the success message is seen before the sheet closes.
        alertContactViewModel?.createContactLiveData?.observe(this) { status ->
            dismissLoadingBar()
            status?.let {
                if (!it.recipientId.isNullOrEmpty()) {
                    isContactUpdated = true
                    val message = resources.getString(R.string.contact_created_success)
                    showSnackBar(requireContext(), message, false)
                    Handler(Looper.getMainLooper()).postDelayed({
                        dialog?.dismiss()
                    }, 2000)
                } else {
                    val message = resources.getString(R.string.api_error_msg)
                    showSnackBar(requireContext(), message, true)
                }
            }
        }
        // Edit success is judged by the status string instead of a recipient id. Otherwise it
        // follows the same steps as create.
        alertContactViewModel?.editContactLiveData?.observe(this) { status ->
            dismissLoadingBar()
            status?.let {
                if (it.status == getString(R.string.kSuccess)) {
                    isContactUpdated = true
                    val message = resources.getString(R.string.contact_edited_success)
                    showSnackBar(requireContext(), message, false)
                    Handler(Looper.getMainLooper()).postDelayed({
                        dialog?.dismiss()
                    }, 2000)
                } else {
                    val message = resources.getString(R.string.api_error_msg)
                    showSnackBar(requireContext(), message, true)
                }
            }
        }
        // Generic failures clear the loading bar and show the error text in red.
        alertContactViewModel?.errorLiveData?.observe(this) { error ->
            dismissLoadingBar()
            error?.let {
                showSnackBar(requireContext(), it, true)
            }
        }
    }

    /**
     * Anchors to the sheet's coordinator layout and overrides LENGTH_LONG with 4000 ms. Errors use
     * the error_dark colour and other messages the swap_sucess colour, always with white text. The
     * margins 10, 10, 10, 50 are raw pixels; the cast to CoordinatorLayout.LayoutParams relies on
     * the snackbar's parent being that coordinator layout.
     */
    private fun showSnackBar(context: Context, message: String, isError: Boolean = false) {
        val snackBar = Snackbar.make(
            binding.coordinateLayout, message, Snackbar.LENGTH_LONG
        ).setDuration(4000)
        if (snackBar is Snackbar) {
            val snack = snackBar
            val color = if (isError)
                ContextCompat.getColor(context, R.color.error_dark)
            else
                ContextCompat.getColor(context, R.color.swap_sucess)

            val sbView = snack.view
            sbView.setBackgroundColor(color)
            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            val params: CoordinatorLayout.LayoutParams =
                sbView.layoutParams as CoordinatorLayout.LayoutParams

            params.setMargins(10, 10, 10, 50)
            sbView.layoutParams = params
            snack.show()
        }
    }
    /**
     * The same theme is used by onCreateDialog and by the carrier picker dialog.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    /**
     * Builds the sheet as non-draggable and non-hideable, with a peek height taken from
     * dimen_560dp.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        bottomSheetDialog.setContentView(R.layout.create_contact_layout)
        bottomSheetDialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isDraggable = false
                behavior.isFitToContents = true
                behavior.isHideable = false
                behavior.peekHeight =
                    resources.getDimension(R.dimen.dimen_560dp).toInt()
            }
        }
        return bottomSheetDialog
    }

    /**
     * Colours the text from the first "Contact" to the end, and makes the range up to one
     * character before the end clickable. For example, in a 60-character string with "Contact" at
     * index 40, the colour covers 40 to 60 and the click covers 40 to 59.
     */
    private fun showInternationalCarrierInfoView() {
        val str =  requireActivity().getString(R.string.internation_carrier_info)
        val ss = SpannableString(str)
        val end = ss.length
        val start = str.indexOf("Contact")


        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(requireActivity(), R.color.primary_blue)
        )

        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openNewsTab()
            }
        }, (start), end-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        internationalCarrierInfoTextView.text = ss
        internationalCarrierInfoTextView.visibility = android.view.View.VISIBLE
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link would
        // not respond.
        internationalCarrierInfoTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Opens the support page in a browser.
     */
    fun openNewsTab() {
        val application = requireActivity().application as RenraRenApplication
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    application.getString(R.string.support_page_url)
                )
            )
        )
    }


    /**
     * Refreshes all four snapshots from the views and then re-checks the confirm button. The
     * shared watcher runs this on every edit.
     */
    private fun allFieldsValidation() {
        name = nameEditText.text.toString()
        emailId = emailEditText.text.toString()
        phoneNumber = phoneEditText.text.toString()
        carrierName = selectCarrierSpinner.text.toString()
        validationOnFields()
    }


    /**
     * Only the checks for the current mode apply. For example, in email mode a missing carrier
     * does not block confirm.
     */
    private fun validationOnFields() {
        if ((isPhoneNumber && validationPhoneDetails()) || (!isPhoneNumber && validationEmailDetails())) {
            confirmButton.enableView()
        } else {
            confirmButton.disableView()
        }
    }

    /**
     * Needs a name, a phone number and a carrier other than the placeholder (compared without
     * regard to case). For example, name "A", phone "5" and the placeholder carrier gives false.
     */
    private fun validationPhoneDetails(): Boolean {
        return name.isNotEmpty() && phoneNumber.isNotEmpty() && carrierName.isNotEmpty() && !carrierName.equals(
            resources.getString(R.string.select_carrier),
            true
        )
    }

    /**
     * Needs a name and an email that Utilities.isValidEmail accepts.
     */
    private fun validationEmailDetails(): Boolean {
        return name.isNotEmpty() && emailId.isNotEmpty() && Utilities.isValidEmail(emailId)
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Called after any change to the name, phone, email or carrier views.
     */
    override fun afterTextChanged(s: Editable?) {

        allFieldsValidation()
    }

    /**
     * Clearing focus fires the focus listeners, so leaving an empty field through a button tap
     * still paints its border red.
     */
    private fun clearEditFocus() {
        nameEditText.clearFocus()
        phoneEditText.clearFocus()
        emailEditText.clearFocus()
    }

    /**
     * Hides the keyboard using this sheet's window token, with HIDE_NOT_ALWAYS.
     */
    private fun closeKeyboard() {
        val imm = requireActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * tvSending is shown in both modes and tvEmailSending only in email mode. Both test buttons
     * are hidden so a second test cannot be started while one is sending.
     */
    private fun showSendTestProgress() {
        if (!isPhoneNumber) binding.tvEmailSending.show()
        binding.tvSending.show()
        sendTestButton.hide()
        sendTestEmailButton.hide()
    }

    /**
     * Hides both sending labels. The email test button is shown again only in email mode, matching
     * its visibility rules in phoneSelect and phoneUnSelect.
     */
    private fun hideSendTestProgress() {
        binding.tvEmailSending.hide()
        binding.tvSending.hide()
        sendTestButton.show()
        if (!isPhoneNumber) sendTestEmailButton.show()
    }

}
