/*
 * Shows the signed-in user's alert contacts, loaded from the alerts API through
 * AlertContactViewModel, and lets the user add, edit, delete and search them. onCreate builds the
 * views and placeholder rows, creates the view model, starts the first fetch and registers the
 * observers. Fetches run on the IO dispatcher and post their results to LiveData; the contacts
 * observer rebuilds the adapter, switches between the list and the empty "add contact" view, and
 * refreshes the menu so search appears only when contacts exist. Deleting goes through a confirm
 * bottom sheet, then deleteContact, then a delayed refetch; the create/edit sheet gets this
 * activity as its AlertContactsUpdateListener and triggers the same refetch.
 */
package org.torvotor.alerts.ui.activities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.extensions.hide
import com.torvotor.valley365.extensions.show
import com.torvotor.valley365.utilities.BottomSheetData
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.utils.TextUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.databinding.ActivityAlertSettingsBinding
import net.renraren.wagnetmobile.databinding.AddNewContactsLayoutBinding
import net.renraren.wagnetmobile.databinding.ConfirmBottomsheetLayoutBinding
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

import org.torvotor.alerts.analytics.AlertsAnalyticsManager
import org.torvotor.alerts.data.api.AlertAPIBuilder
import org.torvotor.alerts.data.api.AlertRepository
import org.torvotor.alerts.data.model.ContactsUserModel
import org.torvotor.alerts.listeners.AlertContactsUpdateListener
import org.torvotor.alerts.ui.adapter.AlertContactsAdapter
import org.torvotor.alerts.ui.adapter.OnContactClickListener
import org.torvotor.alerts.ui.adapter.OnContactSearchListener
import org.torvotor.alerts.ui.fragments.CreateContactFragment
import org.torvotor.alerts.ui.viewmodels.AlertContactViewModel
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory

/**
 * This will be inherits its properties from BaseActivity class.
 * This class will be used to view alert contacts details and also inherits its properties from
 * AlertContactsUpdateListener
 */
class AlertContactsActivity : BaseActivity(), AlertContactsUpdateListener {

    /**
     * These are the variables used within this class.
     */
    private lateinit var alertContactsAdapter: AlertContactsAdapter
    /**
     * Nullable until initViewModel runs; every later use goes through ?. so calls made before then
     * do nothing.
     */
    private var alertContactViewModel: AlertContactViewModel? = null
    private lateinit var thisApp: RenraRenApplication
    private var contactListRecyclerview: RecyclerView?= null
    /**
     * Holds the last non-empty response in reverse order; the adapter is built from this list.
     */
    private var contactsList: List<ContactsUserModel> = ArrayList()
    private var refreshLayout: SwipeRefreshLayout? = null
    internal var binding: ActivityAlertSettingsBinding? = null
    private lateinit var rootLayout: RelativeLayout
    private lateinit var loadingView: LoadingBarView
    private var shimmerLoader: ShimmerFrameLayout? =null
    private var addNewContactsBinding: AddNewContactsLayoutBinding? = null
    private var addNewContactView: LinearLayout? = null
    private var createContactListener: AlertContactsUpdateListener? = null
    private lateinit var createContactBottomSheet: CreateContactFragment
    /**
     * Read by onPrepareOptionsMenu to show or hide the search item; set by the contacts observer
     * on each response.
     */
    private var isContactListNotEmpty: Boolean = false
    /**
     * Placeholder row count for the shimmer: 26 on tablets, lowered to 15 on phones in onCreate
     * before the rows are inflated.
     */
    private var numOfShimmerItems = 26
    /**
     * Kept in a field so onDestroy can dismiss a confirm sheet that is still open.
     */
    internal var deleteContactBottomSheet: BottomSheetDialog? = null

    /**
     * This Method will be manipulated or executed when the activity is launch or re launched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On phones the screen is locked to portrait and fewer shimmer rows are inflated.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            numOfShimmerItems = 15
        }
        createContactListener = this
        binding = ActivityAlertSettingsBinding.inflate(layoutInflater)
        binding?.lifecycleOwner = this
        thisApp = application as RenraRenApplication

        binding?.root?.let { setContentView(it) }
        var actionBar: ActionBar? = supportActionBar
        actionBar?.let {
            actionBar.title = resources.getString(R.string.contacts_title)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)

        }
        // rootLayout is lateinit and anchors every snackbar, so it must be set before any observer
        // fires.
        binding?.rootLayout?.let {
            rootLayout = binding!!.rootLayout
        }
        binding?.loadingBarView?.let {
            loadingView = binding!!.loadingBarView
        }

        refreshLayout = binding?.refreshLayout
        addNewContactsBinding = binding?.includeAddNewContactsLayout

        // Pull-to-refresh refetches only when online; offline, the spinner is stopped here because
        // no observer will stop it.
        refreshLayout?.setOnRefreshListener {
            if (NetworkUtils(this).isNetworkOnline()) {
                fetchAllContact()
            } else {
                refreshLayout?.isRefreshing = false
                Utils.showNetworkErrorAlert(this)
            }
        }

        loadingView.setViewModel("", false, true, true, 0, R.color.white_color)
        contactListRecyclerview = binding?.alertRecyclerView
        addNewContactView = addNewContactsBinding?.addNewContactsView
        shimmerLoader = binding?.alertShimmerLayout

        // Inflates numOfShimmerItems copies of the shimmer row, e.g. 15 on a phone, with the
        // profile image hidden in each, and stacks them in shimmerView.
        for (i in 1..numOfShimmerItems) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val shimmerRow = inflater
                    .inflate(R.layout.list_item_shimmer, null)
            val profile = shimmerRow.findViewById<View>(R.id.user_profile)
            profile.hide()
            binding?.shimmerView?.addView(shimmerRow)
        }

        // The add button in the empty-list layout does the same as the menu's add item: it logs
        // the click and opens a blank create sheet.
        addNewContactsBinding?.addNewContactBtn?.setOnClickListener {
            AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("alert_contacts_add_click_event", "Add contact", "alert_contacts_home_screen"))
            createNewContact()
        }

        contactListRecyclerview?.layoutManager = LinearLayoutManager(this)
        contactListRecyclerview?.setHasFixedSize(true)

        // The view model must exist before fetchAllContact and handleObservers run, because both
        // reach it through a null-safe reference.
        initViewModel()
        fetchAllContact()
        handleObservers()
    }

    /**
     * A null contact opens the sheet to add a contact; onItemEditClicked passes the tapped contact
     * to edit it. The sheet gets this activity as listener, so a save reaches isContactUpdated.
     */
    fun createNewContact(contact: ContactsUserModel? = null) {
        createContactBottomSheet = CreateContactFragment( contact, this, false)

        if (!createContactBottomSheet.isAdded) {
            // The tag used here is the one onDestroy looks up to remove the sheet.
            createContactBottomSheet.show(
                supportFragmentManager,
                "CreateContactBottomSheetDialog"
            )
        }
    }

    /**
     * Detaches the four observers, closes an open delete dialog and removes the create/edit sheet
     * when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        alertContactViewModel?.contactsLiveData?.removeObservers(this)
        alertContactViewModel?.deleteContactLiveData?.removeObservers(this)
        alertContactViewModel?.contactsFailedLiveData?.removeObservers(this)
        alertContactViewModel?.errorLiveData?.removeObservers(this)

        deleteContactBottomSheet?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        supportFragmentManager.findFragmentByTag("CreateContactBottomSheetDialog")
            ?.let {
                // commitAllowingStateLoss is used because the activity's state may already be
                // saved at this point, which would make a plain commit throw.
                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
    }

    /**
     * This methods is use to check if the api failed, error or success will be called and caught.
     * so therefor it will subscribe and observe when any of the methods have changes.
     */
    private fun handleObservers() {
        // Any response, empty or not, hides the shimmer, stops the refresh spinner and ends the
        // "Contacts" tracking started elsewhere.
        alertContactViewModel?.contactsLiveData?.observe(this, { resp ->
            shimmerLoader?.hide()
            refreshLayout?.isRefreshing = false
            EmbraceManager.stopEmbraceTracking("Contacts")
            if (resp.recipients.isNotEmpty()) {
                isContactListNotEmpty = true
                // Recipients are shown newest-first by reversing the response, so [A, B, C]
                // appears as C, B, A.
                contactsList = resp.recipients.reversed()
                // A new adapter is built on every response, so its search and click listeners are
                // attached again below each time.
                alertContactsAdapter = AlertContactsAdapter(contactsList, true)
                contactListRecyclerview?.adapter = alertContactsAdapter
                // The adapter reports whether a filter matched anything; with no match, the
                // no-matched-contacts layout (which holds the clear-search button) is shown.
                alertContactsAdapter.onContactSearchListener = object: OnContactSearchListener{
                    override fun onEmptySearch() {
                        binding?.includeMoMatchedContactsLayout?.noMatchedContactsView?.visible()
                    }

                    override fun onContactSearch() {
                        binding?.includeMoMatchedContactsLayout?.noMatchedContactsView?.gone()
                    }
                }

                alertContactsAdapter.onContactClickListener = object: OnContactClickListener{
                    override fun onItemEditClicked(contact: ContactsUserModel) {
                        /* Opens Bottomsheet for editing the contact. */
                        createNewContact(contact)
                    }

                    // Builds a non-cancelable confirm sheet whose confirm button calls
                    // deleteContact with this contact.
                    override fun onItemDeleteClicked(contact: ContactsUserModel) {
                        /* Opens Bottomsheet for confirming the contact deletion. */
                        deleteContactBottomSheet = displayConfirmBottomSheet(
                            contact,
                            BottomSheetData(
                                resources.getString(R.string.delete_contact_title),
                                resources.getString(R.string.delete_alertcontact_desc),
                                resources.getString(R.string.delete_contact),
                                resources.getString(R.string.cancel),
                                "CONFIRM",
                                false
                            ),
                            listenerOne = {
                                deleteContact(contact)
                            }
                        )

                        deleteContactBottomSheet?.let {
                            if (it.isShowing) {
                                deleteContactBottomSheet?.dismiss()
                            }
                        }

                        deleteContactBottomSheet?.show()
                    }

                }
                /* Hides the add new contact view and shows the contact list. */
                addNewContactView?.hide()
                contactListRecyclerview?.show()
            }else {
                isContactListNotEmpty = false
                contactListRecyclerview?.hide()
                addNewContactView?.visible()
            }
            // Makes the framework call onPrepareOptionsMenu again so the search item follows
            // isContactListNotEmpty.
            invalidateOptionsMenu()
        })

        // A non-empty success field counts as a deleted contact; anything else shows the generic
        // API error.
        alertContactViewModel?.deleteContactLiveData?.observe(this) { model ->
            if (model == null) return@observe
            if (model.success != null && model.success.isNotEmpty()) {
                TextUtils.showSnackBar(rootLayout, this,
                    this.resources.getString(R.string.contact_deleted),
                    RenraRenApplication.SnackBarType.SUCCESS
                )
                // After 2000 ms the list is reloaded through isContactUpdated(true), which also
                // restarts the shimmer.
                Handler(Looper.getMainLooper()).postDelayed({
                    isContactUpdated(true)
                }, 2000)
            }
            else {
                TextUtils.showSnackBar(rootLayout, this,
                    resources.getString(R.string.api_error_msg),
                    RenraRenApplication.SnackBarType.FAIL
                )
            }
        }

        // Failure of the contacts call ends loading the same way as success, but leaves the list
        // and empty views hidden as fetchAllContact left them.
        alertContactViewModel?.contactsFailedLiveData?.observe(this, { message ->
            shimmerLoader?.hide()
            EmbraceManager.stopEmbraceTracking("Contacts")
            TextUtils.showSnackBar(rootLayout, this, resources.getString(R.string.api_error_msg), RenraRenApplication.SnackBarType.FAIL)
            refreshLayout?.isRefreshing = false
            println("View CONTACT Error: $message")
        })

        // Unlike the failure observer above, this one leaves the refresh spinner and tracking
        // state as they are.
        alertContactViewModel?.errorLiveData?.observe(this, { message ->
            shimmerLoader?.hide()
            TextUtils.showSnackBar(rootLayout, this, resources.getString(R.string.api_error_msg), RenraRenApplication.SnackBarType.FAIL)
        })
    }

    /**
     * Shows the shimmer loader and requests the contacts of the current user.
     * The request is started with Coroutines on the IO dispatcher.
     */
    private fun fetchAllContact() {
        // The list and empty views stay hidden behind the shimmer until one of the observers
        // reacts.
        shimmerLoader?.visible()
        shimmerLoader?.startLayoutAnimation()
        contactListRecyclerview?.hide()
        addNewContactView?.hide()
        // The request runs on the IO dispatcher; results come back only through the view model's
        // LiveData, not as a return value.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                AlertAPIBuilder.createNetworkAPI(thisApp)
                val url = getString(R.string.apiPath)
                val apiEndPoint = getString(R.string.getContactsByUser)
                // The query suffix is the encoded user name, then the tokenParam string, then the
                // session token; the full URL is apiPath + getContactsByUser + this suffix.
                val token = "${
                    Utils.getEncodedUserName(thisApp.name())
                }${getString(R.string.tokenParam)}${thisApp.token()}"
                alertContactViewModel?.fetchAllContact("$url$apiEndPoint$token")
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * This will assign and update the AlertContacts model class,
     * this'll be called in onCreate method.
     */
    private fun initViewModel() {
        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes; the factory supplies it with a new AlertRepository.
        alertContactViewModel = ViewModelProvider(
            this,
            AlertViewModelFactory(AlertRepository())
        ).get(AlertContactViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ic_alert_contacts_menu, menu)
        val searchMenuItem = menu.findItem(R.id.ic_contacts_search)
        val searchView = searchMenuItem.actionView as SearchView
        val editText: EditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text)
        // textCursorDrawable exists only from API 29 (Q), so older devices keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.textCursorDrawable?.setTint(ContextCompat.getColor(this, R.color.white_color))
        }

        val closeButton =
            searchView.findViewById(androidx.appcompat.R.id.search_close_btn) as ImageView
        closeButton.setColorFilter(
            ContextCompat.getColor(this, R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        // Clearing resets the query, filters the adapter with an empty string, and puts focus and
        // the keyboard back on the search field.
        binding?.includeMoMatchedContactsLayout?.clearSearchBtn?.setOnClickListener {
            AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("clear_search_click_event", "Clear search", "alert_contacts_home_screen"))
            searchView.setQuery("", false)
            alertContactsAdapter.filter.filter("")
            searchView.requestFocus()
            Utilities.showKeyboard(searchView, this)
        }

        // Every keystroke filters the adapter; submitting filters again and drops focus, which
        // hides the keyboard.
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                alertContactsAdapter.filter.filter(query)
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                alertContactsAdapter.filter.filter(query)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home finishes the activity. The add item logs and opens a blank create sheet; the search
     * item only logs the tap. Every case still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.ic_contacts_add -> {
                AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("alert_contacts_add_click_event", "Add contact", "alert_contacts_home_screen"))
                createNewContact()
            }
            R.id.ic_contacts_search -> {
                AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("alert_contacts_search_click_event", "Search", "alert_contacts_home_screen"))
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true so the menu is shown; only the search item's visibility changes.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.ic_contacts_search).isVisible = isContactListNotEmpty
        return true
    }

    /**
     * Listener callback used by the create/edit sheet and by the delete observer; only true causes
     * a refetch.
     */
    override fun isContactUpdated(isUpdated: Boolean) {
        if (isUpdated) {
            fetchAllContact()
        }
    }

    /**
     * This is used for deleting contact using bottomsheet.
     */
    fun deleteContact(contact: ContactsUserModel) {
        // Runs on the IO dispatcher. The body carries the contact's recipientId, or is an empty
        // map if the view model is missing. If getQueryMap returns null, no request is sent. The
        // outcome arrives through deleteContactLiveData.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                AlertsAnalyticsManager.logEvent("button_click", AlertsAnalyticsManager.clickButtonAlertContacts("delete_contacts_confirm_click_event", "Delete contact Confirmation", "alert_contacts_home_screen"))
                AlertAPIBuilder.createNetworkAPI(thisApp)

                val deleteContactRequestBody = alertContactViewModel?.deleteContactRequestBody(contact.recipientId) ?: hashMapOf()
                val params = alertContactViewModel?.getQueryMap(thisApp)
                params?.let {
                    alertContactViewModel?.deleteContact(it, deleteContactRequestBody)
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * This method displays the confirm bottomsheet based on the action passed.
     */

    fun displayConfirmBottomSheet(
        contact: ContactsUserModel,
        bottosheetData: BottomSheetData,
        listenerOne: (ContactsUserModel) -> Unit
    ): BottomSheetDialog {

        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        // Once shown, the sheet's height and peek height are both set to the 270dp dimension so it
        // opens fully expanded; 270 pixels is the fallback if resources are null.
        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<View>(androidx.navigation.ui.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                val layoutParams = bottomSheet.layoutParams
                layoutParams.height =
                    if (resources != null) resources.getDimension(R.dimen.dimen_270dp).toInt() else 270
                behavior.peekHeight =
                    if (resources != null) resources.getDimension(R.dimen.dimen_270dp).toInt() else 270
            }
        }

        // Only the "CONFIRM" type gets content; any other type returns an empty dialog.
        when (bottosheetData.type) {
            "CONFIRM" -> {
                val binding: ConfirmBottomsheetLayoutBinding = DataBindingUtil.inflate(
                    layoutInflater, R.layout.confirm_bottomsheet_layout, null, false
                )
                binding.bottosheetData = bottosheetData
                dialog.setContentView(binding.root)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCanceledOnTouchOutside(bottosheetData.setCancelOnTouchOutside)

                // When outside touches may not cancel, the key listener returns true for the back
                // key, consuming it so back does not close the sheet either.
                if (!bottosheetData.setCancelOnTouchOutside){
                    dialog.setOnKeyListener { _, keyCode, _ ->
                        keyCode == KeyEvent.KEYCODE_BACK
                    }
                }

                val confirmButton = binding.buttonConfirm
                val cancelButton = binding.buttonCancel

                // The listener runs before the dialog is dismissed; the listener's work happens on
                // its own coroutine.
                confirmButton.setOnClickListener {
                    listenerOne.invoke(contact);
                    dialog.dismiss()
                }

                cancelButton.setOnClickListener{
                    dialog.dismiss()
                }
            }
        }

        return dialog
    }



    /**
     * Sets up the loading bar with the downloading title and shows it; dismissLoadingBar undoes
     * this.
     */
    fun showLoadingBar(title :String = "") {
        binding?.loadingBarView?.setViewModel(resources.getString(R.string.downloading_data_title), false, true, false, -1, R.color.white_color)
        binding?.loadingBarView?.show()
    }

    fun dismissLoadingBar() {
        // Does nothing unless the bar is active; otherwise it resets the bar to the same setup
        // used in onCreate and closes it without animation.
        if (binding?.loadingBarView?.isActive == true) {
            binding?.loadingBarView?.setViewModel(resources.getString(R.string.downloading_data_title), false, true, true, 0, R.color.white_color)
            binding?.loadingBarView?.dismissImmediately()
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing if no view has focus.
     */
    private fun closeKeyboard() {
        val view = this.currentFocus
        view?.let { v ->
            val imm = getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * Closes the keyboard when a touch ends or moves outside the focused EditText; the event is
     * always passed on to super.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val view = currentFocus
        view?.let { v ->
            val ev = event.action
            if ((ev == MotionEvent.ACTION_UP || ev == MotionEvent.ACTION_MOVE) && v is EditText) {
                val scrcoords = IntArray(2)
                v.getLocationOnScreen(scrcoords)
                // Converts the raw screen position into the EditText's parent coordinates. For
                // example, a view at screen x 100 with left 20, touched at rawX 50, gives x = 50 +
                // 20 − 100 = −30; that is less than left, so the touch counts as outside.
                val x = event.rawX + v.left - scrcoords[0]
                val y = event.rawY + v.top - scrcoords[1]
                if (x < v.left || x > v.right || y < v.top || y > v.bottom)
                    closeKeyboard()
            }
        }

        return super.dispatchTouchEvent(event)
    }
}
