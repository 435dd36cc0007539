/*
 * Shows a bottom sheet that duplicates an alert profile under a new name and an assigned contact.
 * onCreateView binds the given profile, caches the views, wires validation and starts loading
 * contacts through AlertContactViewModel. A contact is chosen either from a second picker sheet
 * or, after CreateContactFragment calls back isContactUpdated, from the refreshed list. Confirm
 * builds a request body through AlertProfileViewModel and posts it. The LiveData observers
 * registered in onViewCreated show a snackbar and close the sheet, and the dismiss listener then
 * reports isProfileUpdated to the AlertProfilesUpdateListener.
 */
package org.torvotor.alerts.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torvotor.valley365.accountmodule.extensions.disableView
import com.torvotor.valley365.accountmodule.extensions.enableView
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.setEnabledStateForAllChildren
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.utils.TextUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.CreateDuplicateAlertProfileBinding
import net.renraren.wagnetmobile.databinding.SelectAlertContactBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.data.api.AlertAPIBuilder
import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.AlertProfileResponse
import org.torvotor.alerts.data.model.ContactsUserModel
import org.torvotor.alerts.data.model.ContactsUserResponse
import org.torvotor.alerts.listeners.AlertContactsUpdateListener
import org.torvotor.alerts.listeners.AlertProfilesUpdateListener
import org.torvotor.alerts.ui.adapter.AlertContactsAdapter
import org.torvotor.alerts.ui.adapter.OnContactItemClickListener
import org.torvotor.alerts.ui.adapter.OnContactSearchListener
import org.torvotor.alerts.ui.viewmodels.AlertContactViewModel
import org.torvotor.alerts.ui.viewmodels.AlertProfileViewModel
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory

/**
 * Implements TextWatcher itself so that the same instance can be added to both the name field and
 * the contact spinner, and every edit of either re-runs allFieldsValidation. It implements
 * AlertContactsUpdateListener so that CreateContactFragment can report a newly created contact
 * back to it.
 */
class CreateDuplicateProfileFragment : BottomSheetDialogFragment, TextWatcher, AlertContactsUpdateListener {

    /**
     * Assigned in onCreateView; every access goes through safe calls, so calls made before
     * inflation do nothing.
     */
    private var binding: CreateDuplicateAlertProfileBinding? = null
    private var selectContactSpinner: AppCompatTextView? = null
    private lateinit var createContactBottomSheet: CreateContactFragment
    private lateinit var thisApp: RenraRenApplication
    /**
     * Starts empty and is replaced only by a contact response that has at least one recipient.
     */
    private var contactList: List<ContactsUserModel> = ArrayList()
    /**
     * Set by isContactUpdated; while true, each non-empty contact response auto-selects its last
     * recipient. Only another isContactUpdated call changes it back.
     */
    private var isNewContactAdded: Boolean? = false
    private var alertContactViewModel: AlertContactViewModel? = null
    private var alertProfileViewModel: AlertProfileViewModel? = null
    private var contactListDialog: BottomSheetDialog? = null
    private var contactListAdapter: AlertContactsAdapter? = null
    /**
     * Set by a picker click or by auto-selection of a new contact; while it is null, the confirm
     * handler returns without sending anything.
     */
    private var contactRecipientId: Int? = null
    /**
     * Refreshed from the name field by allFieldsValidation and sent as the new profile's name on
     * confirm.
     */
    private var profileName: String? = null
    private var contactSpinnerText: String? = null
    private var confirmButton: AppCompatButton? = null
    private var nameErrorTitleText: AppCompatTextView? = null
    private var nameErrorDescText: AppCompatTextView? = null
    private var createAlertProfileNameEditText: AppCompatEditText? = null
    private var alertProfile: AlertProfileResponse? = null
    /**
     * Comes only from the three-argument constructor; while it is null, confirm sends nothing.
     */
    private var sequenceNum: Int? = null
    /**
     * Set by the constructor and overwritten in onAttach when the host context implements the
     * interface.
     */
    private var alertProfilesUpdateListener : AlertProfilesUpdateListener?=null
    private var rootLayout: LinearLayout? = null
    /**
     * Becomes true only after a duplicate response with a non-empty alertProfileId; it is reported
     * on dismiss and suppresses the cancel event in onDetach.
     */
    private var isProfileUpdated: Boolean = false

    /**
     * With this constructor alertProfile and sequenceNum stay null, so the bound profile is empty
     * and the confirm handler returns before building a request.
     */
    constructor() : super()

    constructor(
        alertProfile: AlertProfileResponse?,
        sequenceNum: Int?,
        listener: AlertProfilesUpdateListener
    ) : this() {
        this.alertProfile = alertProfile
        this.sequenceNum = sequenceNum
        this.alertProfilesUpdateListener = listener
    }

    /**
     * Uses the theme from getTheme. On show it finds the design_bottom_sheet container and sets it
     * to fit its content and not be hideable, so a swipe down cannot hide it, with a peek height
     * taken from the dimen_560dp resource.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog =
            BottomSheetDialog(requireContext(), theme)
        bottomSheetDialog.setContentView(R.layout.create_duplicate_alert_profile)
        bottomSheetDialog.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheet =
                (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            // The container may not be found, in which case the default behaviour is kept.
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.isFitToContents = true
                behavior.isHideable = false
                behavior.peekHeight =
                    resources.getDimension(R.dimen.dimen_560dp)
                        .toInt()
            }
        }
        return bottomSheetDialog
    }

    /**
     * Order matters: initView assigns confirmButton and the other view fields, so disabling,
     * validation and the listeners must come after it. initViewModel must run before
     * fetchAllContacts and before the confirm click, which use the view models.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CreateDuplicateAlertProfileBinding.inflate(inflater, container, false)
        binding?.lifecycleOwner = viewLifecycleOwner
        thisApp = requireActivity().application as RenraRenApplication
        binding?.closeSettingsPopup?.setOnClickListener {
            dialog?.dismiss()
        }
        // Every path that closes the sheet ends here (close button, delayed success dismiss, error
        // dismiss), so the listener always learns whether a duplicate was created.
        dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
            super.dismissAllowingStateLoss()
            alertProfilesUpdateListener?.isProfileUpdated(isProfileUpdated)
        })
        binding?.alerts = alertProfile
        initViewModel()
        initView()
        // The button starts disabled; allFieldsValidation then enables it only if both fields are
        // already filled.
        confirmButton?.disableView()
        addTextChangeListener()
        allFieldsValidation()
        fetchAllContacts()
        // Shows the loading bar first, so every early return below has to clear it again.
        confirmButton?.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Confirm Duplicate Alert",
                    "Duplicate Alerts Screen"
                )
            )
            showLoadingBar()
            AlertAPIBuilder.createNetworkAPI(thisApp)
            var hashMap: HashMap<String, Any>? = null
            // For example, with sequenceNum 3 and contactRecipientId 42 the body is built from the
            // current profileName, 3, 42 and true; if either id is null, no body is built.
            if (null != contactRecipientId && null != sequenceNum) {
                hashMap = alertProfileViewModel?.getCreateDuplicateProfileRequestBody(
                    profileName.toString(),
                    sequenceNum!!,
                    contactRecipientId!!,
                    true
                )
            }
            // The run block returns from the click lambda, clears the loading bar and sends no
            // request.
            val requestBody = hashMap ?: run {
                dismissLoadingBar()
                return@setOnClickListener
            }
            alertProfileViewModel?.let {
                val queryMap = it.getQueryMap(thisApp)
                // When getQueryMap returns null, no request is sent.
                if (queryMap != null) {
                    it.createDuplicateAlertProfile(queryMap, requestBody)
                }
            }

        }
        return binding?.root
    }

    /**
     * Observers are registered here, after onCreateView has created both view models; earlier, the
     * safe calls would find null view models and register nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleObservables()
    }

    /**
     * The cast throws ClassCastException when the host does not implement the listener. That
     * exception is caught and printed, and the listener passed to the constructor is kept.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            alertProfilesUpdateListener = context as AlertProfilesUpdateListener?
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the contact picker so it does not outlive this sheet's view; removing the observers
     * here stops responses from touching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeObservers()
        if (contactListDialog != null && contactListDialog!!.isShowing) {
            contactListDialog?.dismiss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Logged when the fragment detaches without a successful duplicate.
        if (!isProfileUpdated) AlertsAnalyticsManager.logEvent(
            "button_click",
            AlertsAnalyticsManager.clickButtonAlertSettings(
                "alert_settings_featue_manage_events",
                "Cancel Duplicate Alert",
                "Duplicate Alerts Screen"
            )
        )
        // removeObservers also runs from onDestroyView, so this second call usually finds nothing
        // left to remove.
        removeObservers()
        dialog?.dismiss()
    }

    /**
     * Both this sheet and the contact picker are built with this style through the theme property.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    /**
     * Caches the views from the binding and resets isProfileUpdated, so a re-created view starts
     * with no duplicate recorded.
     */
    private fun initView() {
        isProfileUpdated = false
        rootLayout = binding?.rootLayout
        selectContactSpinner = binding?.spinnerContact
        createAlertProfileNameEditText = binding?.alertProfileNameEt
        confirmButton = binding?.createProfileButton
        nameErrorTitleText = binding?.errorAsterisk
        nameErrorDescText = binding?.errorProfileName
        selectContactSpinner?.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Assigned To",
                    "Duplicate Alerts Screen"
                )
            )
            // Clears focus from the name field, which triggers its focus listener (red border if
            // empty), and hides the keyboard before the picker opens.
            createAlertProfileNameEditText?.clearFocus()
            closeKeyboard()
            // The picker opens only after contacts have loaded, even when there are none; before
            // that the tap does nothing.
            if (contactList.isNotEmpty() || alertContactViewModel?.contactsLiveData?.value != null) {
                // Each tap builds a new picker dialog and a new adapter, and replaces
                // contactListAdapter, so the picker always starts from the current contactList.
                contactListDialog = displayContactListBottomSheet(contactList)
                if (contactListDialog?.isShowing == true) {
                    contactListDialog?.dismiss()
                }
                contactListDialog?.show()
            }
        }
    }

    /**
     * Observers use the fragment itself as the lifecycle owner, which is why removeObservers(this)
     * is called explicitly when the view is destroyed.
     */
    private fun handleObservables() {
        // Ignores null responses; an empty recipient list only clears the loading bar, so the
        // previous contact list is kept.
        alertContactViewModel?.contactsLiveData?.observe(this) { contactResponse: ContactsUserResponse? ->
            contactResponse?.let {
                dismissLoadingBar()
                if (it.recipients.isNotEmpty()) {
                    contactList = it.recipients
                    // The adapter is notified, but it was built with the list from when the picker
                    // opened.
                    contactListAdapter?.notifyDataSetChanged()
                    // For example, after a new contact is saved and the refetch returns five
                    // recipients, index 4 is taken, its name goes into the spinner (which re-runs
                    // validation through the text watcher) and its recipientId is stored.
                    if (this.isNewContactAdded == true) {
                        val addedLastIndex = contactResponse.recipients.size - 1
                        val newContact = contactResponse.recipients[addedLastIndex]
                        selectContactSpinner?.text = newContact.name
                        contactRecipientId = newContact.recipientId
                    }
                }
            }
        }
        // A failed contact fetch only re-enables the form; contactList keeps its previous value.
        alertContactViewModel?.contactsFailedLiveData?.observe(this) { dismissLoadingBar() }
        alertProfileViewModel?.let {
            it.duplicateAlertProfileLiveData?.observe(this) { duplicateAlertProfileResponse ->
                duplicateAlertProfileResponse?.let { response ->
                    dismissLoadingBar()
                    // Success is decided only by a non-empty alertProfileId, while the listener
                    // receives alertProfileRecipientId.
                    if (!response.alertProfileId.isNullOrEmpty()){
                        alertProfilesUpdateListener?.updateDuplicateProfileId(response.alertProfileRecipientId)
                        isProfileUpdated = true
                        rootLayout?.let { layout ->
                            TextUtils.showSnackBar(
                                layout,
                                requireContext(),
                                resources.getString(R.string.alerts_duplicated), RenraRenApplication.SnackBarType.SUCCESS
                            )
                        }
                        // The 2000 ms delay leaves the success snackbar visible before the sheet
                        // closes; closing runs the dismiss listener, which reports true.
                        Handler(Looper.getMainLooper())
                            .postDelayed({
                                dialog?.dismiss()
                            }, 2000L)
                    }else {
                        // A response without a profile id shows the error snackbar and closes at
                        // once, but only when rootLayout is set.
                        rootLayout?.let { layout ->
                            TextUtils.showSnackBar(
                                layout,
                                requireContext(),
                                resources.getString(R.string.api_error_msg), RenraRenApplication.SnackBarType.FAIL
                            )
                            dialog?.dismiss()
                        }
                    }
                }
            }
            // API errors take the same path as a response without a profile id: an error snackbar
            // and an immediate dismiss.
            it.errorLiveData?.observe(this) { error ->
                error?.let {
                    rootLayout?.let { layout ->
                        TextUtils.showSnackBar(
                            layout,
                            requireContext(),
                            resources.getString(R.string.api_error_msg), RenraRenApplication.SnackBarType.FAIL
                        )
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Covers all four LiveData streams registered in handleObservables.
     */
    private fun removeObservers() {
        alertProfileViewModel?.duplicateAlertProfileLiveData?.removeObservers(this)
        alertProfileViewModel?.errorLiveData?.removeObservers(this)
        alertContactViewModel?.contactsLiveData?.removeObservers(this)
        alertContactViewModel?.contactsFailedLiveData?.removeObservers(this)
    }

    /**
     * Disables every child of the root layout and dims the sheet to 60% opacity. Nested calls are
     * not counted, so one dismissLoadingBar undoes any number of show calls.
     */
    private fun showLoadingBar() {
        binding?.progressBar?.show()
        binding?.rootLayout?.setEnabledStateForAllChildren(false)
        binding?.root?.alpha = 0.6F
    }

    /**
     * Restores full opacity and re-enables all children; the confirm button's enabled state may
     * also change with them.
     */
    private fun dismissLoadingBar() {
        binding?.progressBar?.hide()
        binding?.rootLayout?.setEnabledStateForAllChildren(true)
        binding?.root?.alpha = 1.0F
    }

    /**
     * Both view models are scoped to this fragment, and each factory gets its own AlertRepository.
     */
    private fun initViewModel() {
        alertContactViewModel = ViewModelProvider(
            this, AlertViewModelFactory(AlertRepository())
        )[AlertContactViewModel::class.java]
        alertProfileViewModel = ViewModelProvider(
            this, AlertViewModelFactory(AlertRepository())
        )[AlertProfileViewModel::class.java]
    }

    /**
     * Shows the loading bar and builds the request URL on the IO dispatcher from the apiPath and
     * getContactsByUser resources, the encoded user name, tokenParam and the token. The result
     * arrives through contactsLiveData, which clears the bar.
     */
    private fun fetchAllContacts() {
        showLoadingBar()
        // lifecycleScope cancels the coroutine when the fragment is destroyed.
        lifecycleScope.launch(
            Dispatchers.IO
        ) {
            try {
                AlertAPIBuilder.createNetworkAPI(thisApp)
                val getContactUrl = getString(R.string.apiPath) +
                        getString(R.string.getContactsByUser) + Utils.getEncodedUserName(
                    thisApp.name()
                ) +
                        getString(R.string.tokenParam) + thisApp.token()
                alertContactViewModel?.fetchAllContact(
                    getContactUrl
                )
            } catch (e: Exception) {
                // An exception here is printed only; contactsLiveData and contactsFailedLiveData
                // receive nothing from this block.
                e.printStackTrace()
            }
        }
    }

    // Builds the contact picker bottom sheet
    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    private fun displayContactListBottomSheet(contactList: List<ContactsUserModel>?): BottomSheetDialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        val selectContactViewBinding = DataBindingUtil.inflate<SelectAlertContactBinding>(
            layoutInflater,
            R.layout.select_alert_contact,
            null,
            false
        )
        bottomSheetDialog.setContentView(selectContactViewBinding.root)
        bottomSheetDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Returning true for the back key consumes it, so back does not close the picker; the
        // close icon, a contact pick or add contact close it.
        bottomSheetDialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        bottomSheetDialog.setOnShowListener { dialog: DialogInterface ->
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Search",
                    "Search Screen"
                )
            )
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                val layoutParams = bottomSheet.layoutParams
                // Sets the sheet to 90% of the screen height, e.g. 2000 px gives 1800 px; it falls
                // back to 600 px when no context is available.
                layoutParams.height = (context?.resources?.displayMetrics?.heightPixels?.times(
                    0.9
                ))?.toInt() ?: 600
                behavior.isFitToContents = true
                behavior.isHideable = false
                behavior.peekHeight =
                    resources.getDimension(R.dimen.select_carrier_bottomsheet_height).toInt()
                // Clearing focus after the sheet opens keeps the search field from holding focus
                // when the sheet first shows.
                selectContactViewBinding.svSearchContact.clearFocus()
            }
        }
        selectContactViewBinding.imgClose.setOnClickListener { bottomSheetDialog.dismiss() }
        // A null list is treated as empty, so the picker can still open with no contacts and offer
        // add contact.
        contactListAdapter = AlertContactsAdapter(contactList ?: emptyList())
        selectContactViewBinding.contactRecyclerView.adapter = contactListAdapter
        selectContactViewBinding.contactRecyclerView.setHasFixedSize(true)
        selectContactViewBinding.svSearchContact.dispatchSetActivated(true)
        //open keyboard
        selectContactViewBinding.svSearchContact.onActionViewExpanded()
        selectContactViewBinding.svSearchContact.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke re-filters the adapter, which reports an empty or non-empty
                // result through onContactSearchListener.
                contactListAdapter?.filter?.filter(newText)
                // Returning false leaves the SearchView's default handling in place.
                return false
            }
        })

        selectContactViewBinding.addNewContactBtn.setOnClickListener {
            AlertsAnalyticsManager.logEvent(
                "button_click",
                AlertsAnalyticsManager.clickButtonAlertSettings(
                    "alert_settings_featue_manage_events",
                    "Add contact",
                    "Search Screen"
                )
            )
            // The picker closes before CreateContactFragment opens; once that sheet reports
            // success, isContactUpdated triggers a refetch and auto-selection.
            bottomSheetDialog.dismiss()
            createNewContact()
        }
        // The SearchView's inner EditText is looked up by the appcompat search_src_text id so that
        // its padding, text style, hint and alignment can be set.
        val searchView = selectContactViewBinding.svSearchContact.findViewById<EditText>(
            androidx.appcompat.R.id.search_src_text
        )
        searchView.setPadding(0, 0, 0, 0)
        searchView.setTextAppearance(R.style.SearchEditText)
        searchView.hint = getString(R.string.search_label)
        searchView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        searchView.setHintTextColor(resources.getColor(R.color.grey_secondary, null))
        // Setting the spinner text fires the fragment's text watcher, so validation runs again
        // with the picked contact.
        contactListAdapter?.onContactItemClickListener = object : OnContactItemClickListener {
            override fun onItemClicked(contact: ContactsUserModel) {
                selectContactSpinner?.text = contact.name
                contactRecipientId = contact.recipientId
                bottomSheetDialog.dismiss()
            }
        }

        // Shows the no-result layout when a filter matches nothing and hides it again when it
        // matches something.
        contactListAdapter?.onContactSearchListener = object : OnContactSearchListener {
            override fun onEmptySearch() {
                selectContactViewBinding!!.noSearchedContactLayout.visible()
            }

            override fun onContactSearch() {
                selectContactViewBinding!!.noSearchedContactLayout.gone()
            }
        }
        return bottomSheetDialog
    }

    /**
     * Enables confirm only when the name is non-empty and the spinner no longer shows the
     * select_contact string (compared ignoring case). For example, an empty name disables it, and
     * so does a name with the spinner still showing that string; a name with a picked contact name
     * enables it.
     */
    private fun allFieldsValidation() {
        contactSpinnerText = selectContactSpinner?.text.toString()
        // Also refreshes profileName, which the confirm handler sends.
        profileName = createAlertProfileNameEditText?.text.toString()

        if (profileName!!.isEmpty() || contactSpinnerText == null || contactSpinnerText.equals(
                resources.getString(
                    R.string.select_contact
                ), ignoreCase = true
            )
        ) {
            confirmButton?.disableView()
        } else {
            confirmButton?.enableView()
        }
    }

    /**
     * The name field's border is blue while focused. On losing focus it turns red and the error
     * texts appear if the field is empty, otherwise it turns gray and the errors are hidden.
     */
    private fun addTextChangeListener() {
        createAlertProfileNameEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    createAlertProfileNameEditText?.setBackgroundResource(
                        R.drawable.contact_edit_text_blue_bg_border
                    )
                    nameErrorDescText?.gone()
                    nameErrorTitleText?.gone()
                } else {
                    if (createAlertProfileNameEditText?.text.toString().isEmpty()) {
                        createAlertProfileNameEditText?.setBackgroundResource(
                            R.drawable.contact_edit_text_red_bg_border
                        )
                        nameErrorDescText?.visible()
                        nameErrorTitleText?.visible()
                    } else {
                        createAlertProfileNameEditText?.setBackgroundResource(
                            R.drawable.contact_edit_text_gray_bg_border
                        )
                        nameErrorDescText?.gone()
                        nameErrorTitleText?.gone()
                    }
                }
            }
        // Registering the fragment on both views makes every edit of either one call
        // afterTextChanged, and so allFieldsValidation.
        createAlertProfileNameEditText?.addTextChangedListener(this)
        selectContactSpinner?.addTextChangedListener(this)

        // Turns the border back to gray as soon as the field has text, clearing the red state left
        // by an earlier empty blur.
        createAlertProfileNameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    createAlertProfileNameEditText?.setBackgroundResource(
                        R.drawable.contact_edit_text_gray_bg_border
                    )
                }
            }
        })
        selectContactSpinner?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    !s.toString().equals(
                        resources.getString(R.string.select_contact),
                        ignoreCase = true
                    )
                }
            }
        })
    }

    /**
     * Uses the root view's window token; HIDE_NOT_ALWAYS leaves the keyboard up if it was opened
     * explicitly.
     */
    private fun closeKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding?.root?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * The shared callback for the name field and the spinner; it keeps the confirm button's state
     * in step with both.
     */
    override fun afterTextChanged(s: Editable?) {
        allFieldsValidation()
    }

    /**
     * Builds a new CreateContactFragment each time, with this fragment as its update listener, and
     * shows it on the child fragment manager so it is tied to this sheet.
     */
    private fun createNewContact(contact: ContactsUserModel? = null) {
        createContactBottomSheet = CreateContactFragment(contact, this, false)
        if (!createContactBottomSheet.isAdded) {
            createContactBottomSheet.show(childFragmentManager, "CreateContactBottomSheetDialog")
        }
    }

    /**
     * Called by CreateContactFragment. true refetches contacts and, through isNewContactAdded,
     * makes the observer select the last recipient; false only clears that flag.
     */
    override fun isContactUpdated(isUpdated: Boolean) {
        this.isNewContactAdded = isUpdated
        if (isUpdated) {
            fetchAllContacts()
        }
    }

    companion object {
        const val TAG = "CreateDuplicateProfileBottomSheetDialog"
    }
}
