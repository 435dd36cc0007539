/*
 * Shows the signed-in user's account form and saves edits to it. onCreate builds the list at once
 * from tempObj when opened with an "ACCOUNT" extra or returned to with CLEAR_TOP; otherwise it
 * loads countries, account details and states on a background thread and builds the list when a
 * local broadcast says the account is loaded. Saving turns tempObj into a request URL and hands it
 * to a background task. Results come back as local broadcasts, each turned into a message code for
 * AccountManagementRequestHandler, which runs on the main thread and drives the loading bar and
 * the adapter's password views.
 */
package com.torvotor.valley365.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.embrace.utilities.EmbraceManager
import com.torvotor.valley365.adapters.AccountMgmtAdapter
import com.torvotor.valley365.adapters.CountrySelection
import com.torvotor.valley365.adapters.StateSelection
import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.AccountType
import com.torvotor.valley365.dataobjects.tempObj
import com.torvotor.valley365.utilities.KeychainManager
import com.torvotor.valley365.utilities.NetworkUtils
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.views.HelpSidebarView
import java.lang.ref.WeakReference
import java.net.URL
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

class AccountMgmtActivity : BaseActivity(), AccountMgmtAdapter.AccountTypeSelectionListener {
    /**
     * Simple class name, passed to AppCenterUtility.logEvent in onCreate as the event source.
     */
    private val _tag = AccountMgmtActivity::class.java.simpleName
    lateinit var thisApp: RenraRenApplication
    private lateinit var saveAccountDetailsUrl: URL
    lateinit var sidebarView: HelpSidebarView
    lateinit var blockingButton: Button
    lateinit var loadingBarView: LoadingBarView
    /**
     * Lazy because findViewById only finds the view after setContentView in onCreate; the first
     * read happens in showAccount.
     */
    private val accountMgmtList: RecyclerView by lazy {
        findViewById(R.id.account_mgmt_recyclerView)
    }
    /**
     * Any first read, including one from the request handler, builds the adapter from whatever
     * tempObj holds at that moment.
     */
    private val accountMgmtAdapter: AccountMgmtAdapter by lazy {
        AccountMgmtAdapter(this)
    }

    /**
     * Message codes that the receivers post and handleMessage compares against msg.what; they are
     * instance values, so the handler reads them through the activity it holds.
     */
    val CHANGE_PASSWORD = 100
    val SAVE_ACCOUNT = 200
    val DATA_UPDATED = 300
    val PASSWORD_UPDATE_FAILED = 400
    val ACCOUNT_UPDATE_FAILED = 500
    val DATA_UPDATE_FAILED = 600
    lateinit var requestHandler: AccountManagementRequestHandler

    /**
     * Companion values outlive any single activity instance, so they keep their last values when
     * the screen is opened again unless something resets them.
     */
    companion object {
        /**
         * Both state flags decide whether acccountRequestBody sends tempObj's state values or
         * empty "state" and "b_state" parameters.
         */
        var isStateAvail = false
        var isBillingStateAvail = false
        /**
         * Read by onPrepareOptionsMenu to enable or dim the save item; the home action sets it
         * back to false.
         */
        var isRequiredValueExist: Boolean = false
        var errorMessage: String? = null
        /**
         * -1 is the default when a failure broadcast carries no code, and it is the value shown to
         * showPasswordErrorLabel until a password failure arrives.
         */
        var messageCode = -1

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The handler is created here, on the main thread, so its messages are handled on the main
        // looper.
        requestHandler = AccountManagementRequestHandler(this@AccountMgmtActivity)

        // Phones are held in portrait; tablets may rotate.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        thisApp = application as RenraRenApplication

        AppCenterUtility.logEvent(thisApp, "Account Management", _tag)

        setContentView(R.layout.activity_account_mgmt)

        val actionBar = supportActionBar
        actionBar?.setTitle(getString(R.string.account_title))
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        sidebarView = findViewById(R.id.sidebar_view)!!
        sidebarView.setActivity(this, R.drawable.help_account, getString(R.string.account_title))
        blockingButton = findViewById(R.id.blocking_button)!!
        blockingButton.setOnClickListener { hideSidebar() }
        // Opening with an "ACCOUNT" extra refills tempObj from AccountManagement.shared, so the
        // form starts from the account already loaded.
        if (intent.getStringExtra("ACCOUNT") != null) {
            tempObj = AccountManagement.shared.copy()
        }
        if (intent.getStringExtra("ACCOUNT") != null || intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            // Back from the country/state picker (CLEAR_TOP) the edit in tempObj goes on.
            showAccount()
        } else {
            // Opened from the main screen (sidebar, more menu) with no account loaded: the account and
            // the country list are loaded first; the form is built when kGetUserAccountResponse arrives.
            LocalBroadcastManager.getInstance(this).registerReceiver(accountLoadedReceiver, IntentFilter(getString(R.string.kGetUserAccountResponse)))
            // Countries are fetched only when the list is still empty. countryID is set from the
            // account after getAccountDetails returns and before getStates, so the state list is
            // asked for the account's own country.
            Thread {
                if (AccountManagement.listOfCountries.isEmpty()) AccountManagement().getCountries(applicationContext)
                AccountManagement().getAccountDetails(applicationContext)
                AccountManagement.countryID = AccountManagement.shared.countryId
                AccountManagement().getStates(applicationContext)
            }.start()
        }
        loadingBarView = findViewById(R.id.loadingBarViewAccountScreen)!!
        // The loading bar stays hidden until a save or password change posts a message that shows
        // it.
        loadingBarView.visibility = View.INVISIBLE
        // Clears the password fields the adapter holds in its companion, so text typed on an
        // earlier visit is not shown again.
        AccountMgmtAdapter.confirmNewPassword = ""
        AccountMgmtAdapter.newPassword = ""
        AccountMgmtAdapter.confirmNewPassword = ""
    }

    /** The adapter reads tempObj when it is made (dealer or customer groups), so it is made once the account is there. */
    private fun showAccount() {
        accountMgmtAdapter.setAccountTypeSelectionListener(this)
        accountMgmtList.adapter = accountMgmtAdapter
    }

    /**
     * Fires once: it unregisters itself first, then copies the loaded account into tempObj and
     * builds the list. It is registered only in onCreate and is not part of the onStart and onStop
     * pair.
     */
    private val accountLoadedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            tempObj = AccountManagement.shared.copy()
            showAccount()
        }
    }

    /**
     * The result receivers are live only between onStart and onStop, so a result broadcast while
     * the screen is stopped is not handled here.
     */
    override fun onStart() {
        super.onStart()
        registerDataBroadcasts()
        EmbraceManager.stopEmbraceTracking("Account")
    }

    override fun onStop() {
        super.onStop()
        unregisterDataBroadcasts()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_table_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared, so the save item follows the current value of
        // isRequiredValueExist.
        setMenuIconState(isRequiredValueExist, menu)
        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * Item 0 of activity_table_edit is the item this changes. Enabled gives full icon alpha (255)
     * and disabled dims it to 130 out of 255. A null argument takes neither branch and leaves the
     * item as it was.
     */
    private fun setMenuIconState(isEnabled: Boolean?, menu: Menu) {
        if (isEnabled == true) {
            menu.getItem(0).isEnabled = true
            val icon = menu.getItem(0).icon
            if (icon != null) {
                icon.alpha = 255
            }
        } else if (isEnabled == false) {
            menu.getItem(0).isEnabled = false
            val icon = menu.getItem(0).icon
            if (icon != null) {
                icon.alpha = 130
            }
        }
    }

    /**
     * The blocking button starts transparent and fades to 0.6 alpha over 150 ms over the form; a
     * tap on it hides the sidebar (see onCreate).
     */
    fun showSidebar() {
        sidebarView.show()
        blockingButton.alpha = 0.0f
        blockingButton.visibility = View.VISIBLE
        blockingButton.animate().alpha(0.6f).setDuration(150)
    }

    fun hideSidebar() {
        sidebarView.dismiss(0)
    }

    /**
     * The keyboard is hidden first so it does not cover the sidebar. The help shows one group
     * holding one child; for example, ("Dealer", "desc") becomes groups ["Dealer"] and map
     * {"Dealer": ["desc"]}. groupposition is not used.
     */
    override fun onAccountTypeClick(groupposition: Int, accttypename: String, acctdescription: String) {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        val groupNames = ArrayList<String>()
        groupNames.add(accttypename)
        val childrenMap = HashMap<String, ArrayList<String>>()
        val childNames = ArrayList<String>()
        childNames.add(acctdescription)
        childrenMap[groupNames[0]] = childNames
        sidebarView.sidebarAdapter.setGroups(groupNames, childrenMap)
        sidebarView.sidebarAdapter.notifyDataSetChanged()
        showSidebar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Leaving through the up button resets the required-value flag and the country and
                // state selections, so the next opening starts without them.
                isRequiredValueExist = false
                AccountManagement.countrySel = CountrySelection(false, false)
                AccountManagement.stateSel = StateSelection(false, false)
                finish()
            }

            // The SAVE_ACCOUNT message is sent before the task thread starts, so the loading bar
            // is queued to show before any result can arrive. The outcome comes back through the
            // broadcasts registered in onStart.
            R.id.menu_table_edit_save -> {
                thisApp = application as RenraRenApplication
                val textURLString = acccountRequestBody()
                saveAccountDetailsUrl = URL(textURLString)
                val context: Context = this@AccountMgmtActivity
                if (NetworkUtils(context).isNetworkOnline()) {
                    val message = Message.obtain(requestHandler, SAVE_ACCOUNT)
                    requestHandler.sendMessage(message)
                    Thread(
                        RenraRenApplication.SendAccountDetailsTask(
                            tempObj,
                            this@AccountMgmtActivity,
                            context,
                            saveAccountDetailsUrl
                        )
                    ).start()
                } else {
                    // When offline no request is sent and the loading bar is never shown.
                    Utils.showNetworkErrorAlert(context)
                }
            }
        }
        // Each handled item also falls through to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the full request URL: apiPath, then sendAccountDetailsURL, then the encoded user
     * name, then "&key=value" pairs from tempObj. Values are appended as they are. For example,
     * isSameBillingEmail true and isSameBillingAddress false give "&is_same_bill_email=1" and
     * "&is_same_bill_address=0".
     */
    private fun acccountRequestBody(): String {
        val requestBody = StringBuilder()
        requestBody.append(resources.getString(R.string.apiPath))
            .append(resources.getString(R.string.sendAccountDetailsURL))
            .append(Utils.getEncodedUserName(thisApp.name()))
            .append("&token=").append(thisApp.token())
            .append("&email=").append(tempObj.email)
            .append("&first_name=").append(tempObj.firstName)
            .append("&last_name=").append(tempObj.lastName)
            .append("&zip=").append(tempObj.postalCode)
            .append("&city=").append(tempObj.city)
            .append("&country=").append(tempObj.country)
            .append("&country_id=").append(tempObj.countryId)
            .append("&address=").append(tempObj.addressLine1)
            .append("&address2=").append(tempObj.addressLine2)
            .append("&is_same_bill_email=").append(booleanToInt(tempObj.isSameBillingEmail))
            .append("&bill_email=").append(tempObj.billingEmail)
            .append("&is_same_bill_address=").append(booleanToInt(tempObj.isSameBillingAddress))
            .append("&b_address=").append(tempObj.billingAddress)
            .append("&b_address2=").append(tempObj.billingAddress2)
            .append("&b_city=").append(tempObj.billingCity)
            .append("&b_zip=").append(tempObj.billingZip)
            .append("&b_country=").append(tempObj.billingCountry)
            .append("&b_country_id=").append(tempObj.billingCountryId)

        // StringBuilder.append returns the same builder, so finalBody and requestBody are one
        // object. When no state is available the key is still sent with an empty value, as
        // "&state=".
        var finalBody = if (isStateAvail) {
            requestBody.append("&state=").append(tempObj.state)
        } else {
            requestBody.append("&state=")
        }
        finalBody = if (isBillingStateAvail) {
            finalBody.append("&b_state=").append(tempObj.billingState)
        } else {
            finalBody.append("&b_state=")
        }
        // business_name is added only for dealer accounts; for customer accounts the key is
        // absent.
        if (tempObj.accountType == AccountType.DEALER) {
            finalBody = finalBody.append("&business_name=").append(tempObj.businessName)
        }
        return finalBody.toString()
    }

    /**
     * Each result receiver posts its code to the handler. Local broadcasts are delivered on the
     * main thread, so the posted message runs only after onReceive returns. Fields set after
     * sendMessage, like errorMessage, are therefore in place when the handler reads them.
     */
    private val changePasswordRequestedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val message = Message.obtain(requestHandler, CHANGE_PASSWORD)
            requestHandler.sendMessage(message)
        }
    }

    private val dataUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val message = Message.obtain(requestHandler, DATA_UPDATED)
            requestHandler.sendMessage(message)
        }
    }
    private val errorReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val message = Message.obtain(requestHandler, DATA_UPDATE_FAILED)
            requestHandler.sendMessage(message)
            // This receiver reads the "errorMessage" extra, while the two failure receivers below
            // read "ErrorMessage".
            errorMessage = intent.getStringExtra("errorMessage")
        }
    }
    private val passwordUpdateFailedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val message = Message.obtain(requestHandler, PASSWORD_UPDATE_FAILED)
            requestHandler.sendMessage(message)
            errorMessage = intent.getStringExtra("ErrorMessage")
            // The code is kept in the companion, and handleMessage passes it to
            // showPasswordErrorLabel.
            messageCode = intent.getIntExtra("messageCode", -1)
        }
    }
    private val accountUpdateFailedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val message = Message.obtain(requestHandler, ACCOUNT_UPDATE_FAILED)
            requestHandler.sendMessage(message)
            errorMessage = intent.getStringExtra("ErrorMessage")
        }
    }

    /**
     * Each receiver is registered for its own action, whose name comes from a string resource.
     * unregisterDataBroadcasts must list the same five receivers.
     */
    private fun registerDataBroadcasts() {
        val context: Context = this@AccountMgmtActivity
        LocalBroadcastManager.getInstance(context).registerReceiver(
            changePasswordRequestedReceiver,
            IntentFilter(getString(R.string.kChangePasswordBroadcast))
        )
        LocalBroadcastManager.getInstance(context).registerReceiver(
            dataUpdatedReceiver,
            IntentFilter(getString(R.string.kDataUpdatedBroadcast))
        )
        LocalBroadcastManager.getInstance(context).registerReceiver(
            errorReceiver,
            IntentFilter(getString(R.string.kDataErrorBroadcast))
        )
        LocalBroadcastManager.getInstance(context).registerReceiver(
            passwordUpdateFailedReceiver,
            IntentFilter(getString(R.string.kPasswordUpdateFailedBroadcast))
        )
        LocalBroadcastManager.getInstance(context).registerReceiver(
            accountUpdateFailedReceiver,
            IntentFilter(getString(R.string.kAccountUpdateFailedBroadcast))
        )
    }

    private fun unregisterDataBroadcasts() {
        val context: Context = this@AccountMgmtActivity
        LocalBroadcastManager.getInstance(context).unregisterReceiver(changePasswordRequestedReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dataUpdatedReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(errorReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(passwordUpdateFailedReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(accountUpdateFailedReceiver)
    }

    /**
     * Turns a Boolean into the 1 or 0 that the request URL sends for the billing "same as" flags.
     */
    private fun booleanToInt(value: Boolean): Int {
        return if (value) 1 else 0
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not hold a strong reference
     * to it. Each message reads the activity back and acts on its loading bar and adapter.
     */
    class AccountManagementRequestHandler(thisActivity: AccountMgmtActivity) : Handler() {
        private val _thisActivity: WeakReference<AccountMgmtActivity>
        override fun handleMessage(msg: Message) {
            // Codes other than the six known ones fall through every branch and do nothing.
            val thisActivity: AccountMgmtActivity = _thisActivity.get()!!
            if (msg.what == thisActivity.CHANGE_PASSWORD) {
                val loadingMessage: String =
                    thisActivity.getString(R.string.updating_password_title)
                // CHANGE_PASSWORD and SAVE_ACCOUNT both show the green loading bar and differ only
                // in title.
                thisActivity.loadingBarView.setViewModel(
                    loadingMessage,
                    false,
                    true,
                    false,
                    -1,
                    R.color.agsense_light_green
                )
                thisActivity.loadingBarView.show()
            } else if (msg.what == thisActivity.SAVE_ACCOUNT) {
                val loadingMessage: String =
                    thisActivity.getString(R.string.updating_account_details_title)
                thisActivity.loadingBarView.setViewModel(
                    loadingMessage,
                    false,
                    true,
                    false,
                    -1,
                    R.color.agsense_light_green
                )
                thisActivity.loadingBarView.show()
            } else if (msg.what == thisActivity.DATA_UPDATED) {
                // The success text replaces the bar only if it is still showing, and it stays 5000
                // ms; failure paths dismiss after 1000 ms.
                if (thisActivity.loadingBarView.isActive) {
                    val successMessage: String =
                        thisActivity.resources.getString(R.string.data_update_success)
                    thisActivity.loadingBarView.setViewModel(
                        successMessage,
                        false,
                        false,
                        true,
                        R.drawable.success,
                        R.color.agsense_light_green
                    )
                    thisActivity.loadingBarView.dismiss(5000)
                }
                // When the user is remembered, the new password is read from the change-password
                // field, kept on the application, stored in the adapter as its MD5 hash and saved
                // through KeychainManager. These steps, and the password view resets below, run on
                // every DATA_UPDATED, whichever request produced it.
                if (thisActivity.accountMgmtAdapter.isUserRemembered) {
                    thisActivity.thisApp.pass =
                        thisActivity.accountMgmtAdapter.changePasswordViewHolder.newPasswordValue
                            .text
                            .toString()
                    thisActivity.accountMgmtAdapter.savedPassword =
                        RenraRenApplication.MD5_Hash(
                            thisActivity.thisApp.pass
                        )
                    KeychainManager.savePassword(thisActivity, thisActivity.thisApp.pass)
                }
                thisActivity.accountMgmtAdapter.currentPasswordSuccessView()
                thisActivity.accountMgmtAdapter.passwordInvisible()
                thisActivity.accountMgmtAdapter.disableUpdatePassword()
            } else if (msg.what == thisActivity.PASSWORD_UPDATE_FAILED) {
                if (thisActivity.loadingBarView.isActive) {
                    val failureMessage: String =
                        thisActivity.getString(R.string.password_not_updated_title)
                    thisActivity.loadingBarView.setViewModel(
                        failureMessage,
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.agsense_light_red
                    )
                    thisActivity.loadingBarView.dismiss(1000)
                }
                // The label is chosen from messageCode, which the password-failure receiver set
                // before this message ran.
                thisActivity.accountMgmtAdapter.showPasswordErrorLabel(messageCode)
            } else if (msg.what == thisActivity.ACCOUNT_UPDATE_FAILED) {
                if (thisActivity.loadingBarView.isActive) {
                    val failureMessage: String =
                        thisActivity.resources.getString(R.string.data_update_failure)
                    thisActivity.loadingBarView.setViewModel(
                        failureMessage,
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.agsense_light_red
                    )
                    thisActivity.loadingBarView.dismiss(1000)
                }
            } else if (msg.what == thisActivity.DATA_UPDATE_FAILED) {
                if (thisActivity.loadingBarView.isActive) {
                    thisActivity.loadingBarView.setViewModel(
                        thisActivity.getString(R.string.password_not_updated_network_error_title),
                        false,
                        false,
                        true,
                        R.drawable.error,
                        R.color.agsense_light_red
                    )
                    thisActivity.loadingBarView.dismiss(1000)
                }
                // errorReceiver does not set messageCode, so this label uses whatever the last
                // password failure left, or -1.
                thisActivity.accountMgmtAdapter.showPasswordErrorLabel(messageCode)
            }
        }

        /**
         * Builds an error dialog whose OK button dismisses the loading bar after 1000 ms. Codes
         * 1015 and 1023 replace errorMessage with the matching resource text; any other code shows
         * errorMessage as received.
         */
        private fun showDataErrorDialog(
            thisActiviy: AccountMgmtActivity,
            context: Context
        ) {
            try {
                val alertDialogBuilder =
                    AlertDialog.Builder(context, R.style.agsense_alert_dialog_style)
                alertDialogBuilder.setIcon(R.drawable.yellow_alert)
                alertDialogBuilder.setPositiveButton(
                    context.resources.getString(R.string.ok)
                ) { dialogInterface: DialogInterface?, i: Int -> thisActiviy.loadingBarView.dismiss(1000) }
                val alert = alertDialogBuilder.create()
                alert.setTitle(thisActiviy.getString(R.string.error))
                if (messageCode == 1015) {
                    errorMessage = context.resources
                        .getString(R.string.different_current_pwd_error_msg)
                } else if (messageCode == 1023) {
                    errorMessage =
                        context.resources.getString(R.string.does_not_match_current_pwd_error_msg)
                }
                alert.setMessage(errorMessage)
                alert.show()
            } catch (bex: WindowManager.BadTokenException) {
            }
        }

        /**
         * Assigns the reference declared without an initializer above; this runs as part of
         * construction, before the handler is used.
         */
        init {
            _thisActivity = WeakReference(thisActivity)
        }
    }
}
