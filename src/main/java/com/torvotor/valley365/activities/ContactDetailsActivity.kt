/*
 * Lets the user confirm or complete the account's contact and billing details, submits them, and
 * then moves on to either a password-change screen or the main tabbed screen. At creation, a
 * background thread asks AccountManagement for account, country and state data. The account answer
 * arrives as a local broadcast that fills the form from AccountManagement.shared. Every watched
 * text change re-reads the form into the private string fields and enables the confirm button only
 * when all required fields pass, so those fields hold what the save thread later encodes into the
 * request URL. Receivers exist only between onStart and onStop, and both the success and failure
 * broadcasts leave through presentDashBoardScreen.
 */
package com.torvotor.valley365.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.util.TypedValue
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvotor.valley365.adapters.CountrySelection
import com.torvotor.valley365.adapters.StateSelection
import com.torvotor.valley365.dataobjects.AccountManagement
import com.torvotor.valley365.dataobjects.tempObj
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import java.net.URL
import java.net.URLEncoder
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

/**
 * Acts as its own TextWatcher for the required fields, so any edit in one of them runs the
 * whole-form check.
 */
class ContactDetailsActivity : AppCompatActivity(), TextWatcher {
    // Views
    lateinit var firstNameEdiText: AppCompatEditText
    lateinit var lastNameEdiText: AppCompatEditText
    lateinit var emailIdEdiText: AppCompatEditText
    lateinit var phoneEdiText: AppCompatEditText
    /**
     * The country has no text listener, so changing it alone does not re-run the form check; it is
     * filled only by the account response or by the value read back in onResume.
     */
    lateinit var countryText: AppCompatTextView
    private lateinit var countryLayout: LinearLayoutCompat
    lateinit var stateLayout: LinearLayoutCompat
    lateinit var stateText: AppCompatTextView
    lateinit var cityEditText: AppCompatEditText
    lateinit var postalCodeEditText: AppCompatEditText
    lateinit var addressLine1EditText: AppCompatEditText
    lateinit var addressLine2EditText: AppCompatEditText
    private lateinit var confirmButton: AppCompatButton
    lateinit var loadingBarView: LoadingBarView

    // Variables
    private lateinit var firstName: String
    private lateinit var lastName: String
    private lateinit var emailId: String
    private lateinit var phoneNumber: String
    /**
     * The three phone parts are assigned only when the phone text is longer than nine characters,
     * so until then they keep older values or stay unset; the confirm button is enabled only for
     * exactly ten characters, which keeps them current when the save thread reads them.
     */
    private lateinit var first3Digits: String
    private lateinit var second3Digits: String
    private lateinit var remainingDigits: String
    private lateinit var country: String
    private lateinit var state: String
    private lateinit var city: String
    private lateinit var postalCode: String
    private lateinit var billingAddressLine1: String
    private lateinit var billingAddressLine2: String
    private lateinit var thisApp: RenraRenApplication
    /**
     * Assigned on the save thread just before it is handed to
     * AccountManagement.sendAccountDetails.
     */
    private lateinit var saveAccountDetailsUrl: URL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_details)
        thisApp = application as RenraRenApplication
        setupToolBarTileAndSubTitle()
        initView()
        addTextChangeListener()
        // Asked once the screen has started: the answer's broadcast reaches only the receiver that onStart registers.
        window.decorView.post { Thread(getAccountAndAlerts).start() }
    }

    /*
     A broadcast receiver to receive Account details response from backend
     */
    private val getAccountResponse: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs on the main thread through LocalBroadcastManager and copies the shared account
        // values into the form; each setText on a watched field re-runs the form check, so the
        // confirm button reflects the filled data once the last watched field is set.
        override fun onReceive(context: Context, intent: Intent) {
            val firstName = AccountManagement.shared.firstName
            val lastName = AccountManagement.shared.lastName
            val phone = AccountManagement.shared.phone
            val email = AccountManagement.shared.email
            val country = AccountManagement.shared.country
            val state = AccountManagement.shared.state
            val city = AccountManagement.shared.city
            val postalCode = AccountManagement.shared.postalCode
            val addressLine1 = AccountManagement.shared.addressLine1
            val addressLine2 = AccountManagement.shared.addressLine2
            firstNameEdiText.setText(firstName)
            lastNameEdiText.setText(lastName)
            emailIdEdiText.setText(email)
            phoneEdiText.setText(phone)
            countryText.setText(country)
            stateText.setText(state)
            cityEditText.setText(city)
            postalCodeEditText.setText(postalCode)
            addressLine1EditText.setText(addressLine1)
            addressLine2EditText.setText(addressLine2)
        }
    }

    /*
     A Broadcast Receiver to get notified when save account details success
     */
    private val dataUpdatedReceiver = object : BroadcastReceiver() {
        // Reached only when the save result is broadcast while this screen is started, since the
        // receiver is removed in onStop.
        override fun onReceive(context: Context, intent: Intent) {
            AppCenterUtility.logEvent(
                thisApp,
                "Account Confirmation Screen",
                "Success"
            )
            dismissLoadingBar()
            presentDashBoardScreen()
        }
    }

    /*
    A Broadcast Receiver to get notified when save account details failed
     */
    private val accountUpdateFailedReceiver = object : BroadcastReceiver() {
        // A failed save also leaves through presentDashBoardScreen after the error message is set,
        // so the user is not kept on this form to retry.
        override fun onReceive(context: Context, intent: Intent) {
            AppCenterUtility.logEvent(
                thisApp,
                "Account Confirmation Screen",
                "failed"
            )
            errorDismissLoadingBar()
            presentDashBoardScreen()
        }
    }

    /*
    A Runnable to request send Account details of Bakend server
     */
    private val saveContactDetails = Runnable {
        // Runs on the thread started by the confirm button, so it reads the snapshot taken by the
        // last form check rather than the views. Free-text values are URL-encoded as UTF-8, while
        // the phone parts are appended as they are; for a phone entered as 0123456789 the query
        // carries phone1=012, phone2=345 and phone3=6789.
        val thisApp = application as RenraRenApplication
        val urlBuilder = StringBuilder()
        urlBuilder.append(resources.getString(R.string.apiPath))
            .append(resources.getString(R.string.sendAccountDetailsURL)).append(Utils.getEncodedUserName(thisApp.name()))
            .append(
                "&token="
            )
            .append(thisApp.token())
            .append("&email=").append(URLEncoder.encode(emailId, "UTF-8")).append("&first_name=").append(URLEncoder.encode(firstName, "UTF-8")).append("&last_name=")
            .append(URLEncoder.encode(lastName, "UTF-8"))
            .append("&state=").append(URLEncoder.encode(state, "UTF-8")).append("&zip=").append(URLEncoder.encode(postalCode, "UTF-8")).append("&city=").append(URLEncoder.encode(city, "UTF-8"))
            .append("&country=")
            .append(URLEncoder.encode(country, "UTF-8")).append("&phone1=").append(first3Digits).append("&phone2=").append(second3Digits)
            .append("&phone3=").append(remainingDigits).append("&address=").append(URLEncoder.encode(billingAddressLine1, "UTF-8"))
            .append("&address2=").append(URLEncoder.encode(billingAddressLine2, "UTF-8"))
            .append("&is_account_validated=").append("1")
        val urlString = urlBuilder.toString()
        saveAccountDetailsUrl = URL(urlString)
        // Only the endpoint part of the address is logged, not the query with the token and
        // personal fields.
        AppCenterUtility.logEvent(
            thisApp,
            "Account Confirmation Screen",
            resources.getString(R.string.apiPath) + resources.getString(R.string.sendAccountDetailsURL)
        )
        // Inside the Runnable lambda, this refers to the activity, which is passed as both
        // arguments; the result reaches this screen only through the data-updated or update-failed
        // broadcasts.
        AccountManagement().sendAccountDetails(this, this, saveAccountDetailsUrl)
    }

    /**
     * Started from onCreate on a plain thread. Account details are requested on every run, and so
     * are states. Countries are requested only while the shared list is empty, so a list loaded
     * earlier in the process is reused.
     */
    private val getAccountAndAlerts = Runnable {
        // Get Account Details
        AccountManagement().also {
            it.getAccountDetails(applicationContext)
        }
        if (AccountManagement.listOfCountries.size == 0) {
            AccountManagement().also {
                it.getCountries(applicationContext)
            }
        }
        AccountManagement().also {
            it.getStates(applicationContext)
        }
    }

    /**
     * Each receiver matches only intents whose action equals the string resource given here.
     */
    private fun setUpBroadcast() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(getAccountResponse, IntentFilter(getString(R.string.kGetUserAccountResponse)))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(dataUpdatedReceiver, IntentFilter(getString(R.string.kDataUpdatedBroadcast)))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                accountUpdateFailedReceiver,
                IntentFilter(getString(R.string.kAccountUpdateFailedBroadcast))
            )
    }

    /**
     * Paired with setUpBroadcast through onStart and onStop, so each receiver is registered at
     * most once at a time and none outlives the started screen.
     */
    private fun removeBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAccountResponse)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataUpdatedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountUpdateFailedReceiver)
    }

    /**
     * Back is consumed without calling super, so the screen can only be left through
     * presentDashBoardScreen after a save result.
     */
    override fun onBackPressed() {

    }

    /**
     * Picks the next screen from the stored password. A password that fails
     * Utilities.isValidPassword goes to ForcePwdChangeActivity. A valid one also goes there when
     * forcing is not turned off and the password is flagged as not secured; otherwise it goes to
     * TabbedNavigationActivity. Each path starts its target with NEW_TASK and CLEAR_TOP and
     * finishes this activity.
     */
    private fun presentDashBoardScreen() {
        val ps = thisApp.pass
        // resolve new password requirements
        if (Utilities.isValidPassword(ps)) {
            if (!thisApp.isForcePwdTurnedOff) {
                if (thisApp.isPasswordNotSecured) {
                    // Credentials are saved before either start of the forced password change.
                    Utilities.saveUserNamePassword(this)
                    val intent = Intent(this, ForcePwdChangeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                    return
                }
            }
            val intent = Intent(this, TabbedNavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            Utilities.saveUserNamePassword(this)
            val intent = Intent(this, ForcePwdChangeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }


    private fun initView() {
        loadingBarView = findViewById(R.id.loadingBarView1)
        firstNameEdiText = findViewById(R.id.first_name_edit_text)
        lastNameEdiText = findViewById(R.id.last_name_edit_text)
        emailIdEdiText = findViewById(R.id.email_edit_text)
        phoneEdiText = findViewById(R.id.phone_edit_text)
        countryText = findViewById(R.id.country_textview)
        countryLayout = findViewById(R.id.country_layout)
        stateLayout = findViewById(R.id.state_province_layout)
        stateText = findViewById(R.id.state_province_textview)
        cityEditText = findViewById(R.id.city_edit_text)
        postalCodeEditText = findViewById(R.id.postal_code_edit_text)
        addressLine1EditText = findViewById(R.id.addressLine1_edit_text)
        addressLine2EditText = findViewById(R.id.addressLine2_edit_text)
        confirmButton = findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button)
        // Marks the shared country selection as a contact-screen pick and opens the selection
        // screen with the current value; the picked value is read back from tempObj in onResume.
        countryLayout.setOnClickListener {
            AccountManagement.countrySel = CountrySelection(false, true)
            val intent = Intent(this@ContactDetailsActivity, SelectionInputActivity::class.java)
            intent.putExtra("selectionInputType", "Country")
            intent.putExtra("isFromContact", true)
            intent.putExtra("countryInput", countryText.text.toString())
            startActivity(intent)
        }
        // Same pattern as the country picker, using the shared state selection and passing the
        // current state.
        stateLayout.setOnClickListener {
                AccountManagement.stateSel = StateSelection(false, true)
                val intent = Intent(this@ContactDetailsActivity, SelectionInputActivity::class.java)
                intent.putExtra("selectionInputType", "State")
                intent.putExtra("isFromContact", true)
                intent.putExtra("stateInput", stateText.text.toString())
                startActivity(intent)
        }
        // The loading bar is shown on the main thread before the request thread starts, so it is
        // active when a result receiver later checks isActive.
        confirmButton.setOnClickListener {
            showLoadingBar()
            Thread(saveContactDetails).start()
        }
    }

    private fun setupToolBarTileAndSubTitle() {
        val toolbar = supportActionBar
        // The non-null assertion throws if the activity's theme provides no support action bar.
        toolbar!!.title = resources.getString(R.string.your_contact_detail)
        toolbar.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.primary_blue,
                    null
                )
            )
        )
        toolbar.setStackedBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.primary_blue,
                    null
                )
            )
        )
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status bar color set next to take
        // effect.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window.statusBarColor = resources.getColor(R.color.primary_blue, null)
    }

    /*
     To Show a Loading View while the account details are being updated
     */
    private fun showLoadingBar() {
        loadingBarView.setViewModel(
            getString(R.string.updating_account_details_title),
            false,
            true,
            false,
            -1,
            R.color.valley_gray_color
        )
        loadingBarView.show()
    }

    /**
     * Acts only while the bar is still showing. It switches the bar to the success message and
     * dismisses it with 5000, a longer delay argument than the 1000 used on failure.
     */
    private fun dismissLoadingBar() {
        if (loadingBarView.isActive) {
            loadingBarView.setViewModel(
                getString(R.string.data_update_success),
                false,
                true,
                true,
                0,
                R.color.valley_gray_color
            )
            loadingBarView.dismiss(5000)
        }
    }

    /**
     * Same guard as dismissLoadingBar, but with the failure text, the error drawable and a light
     * red color.
     */
    private fun errorDismissLoadingBar() {
        if (loadingBarView.isActive) {
            loadingBarView.setViewModel(
                resources.getString(R.string.data_update_failure),
                false,
                false,
                true,
                R.drawable.error,
                R.color.agsense_light_red
            )
            loadingBarView.dismiss(1000)
        }
    }

    /**
     * Applies a country and state picked on the selection screens, which reach this screen through
     * tempObj. When the shown country equals tempObj.country, any picked state is applied;
     * otherwise the state is cleared and marked required, because a state chosen for another
     * country no longer fits. For example, a shown country A and a picked country B clears the
     * state and then shows B.
     */
    override fun onResume() {
        super.onResume()
        if (countryText.text == tempObj.country) {
            if (tempObj.state != null) {
                stateText.text = tempObj.state
            }
        } else {
            // Clearing the watched state text re-runs the form check, which disables the button
            // because the state is now empty; the country set below has no listener.
            stateText.text = ""
            stateText.hint = resources.getString(R.string.required_title)
        }
        if (tempObj.country != null) {
            countryText.text = tempObj.country
        }
    }

    override fun onStart() {
        super.onStart()
        setUpBroadcast()
    }

    override fun onStop() {
        super.onStop()
        removeBroadcast()
    }

    /*
  add listener for text change
   */
    private fun addTextChangeListener() {
        firstNameEdiText.addTextChangedListener(this)
        lastNameEdiText.addTextChangedListener(this)
        emailIdEdiText.addTextChangedListener(this)
        phoneEdiText.addTextChangedListener(this)
        stateText.addTextChangedListener(this)
        cityEditText.addTextChangedListener(this)
        postalCodeEditText.addTextChangedListener(this)
        addressLine1EditText.addTextChangedListener(this)
        // A second watcher on the email field only colors the text, red while the trimmed text
        // fails the pattern and black otherwise; the first watcher still runs the full check.
        emailIdEdiText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!isValidEmail(s!!.trim().toString())) { // Invalid email
                    emailIdEdiText.setTextColor(Color.RED)
                } else { // Valid email
                    emailIdEdiText.setTextColor(Color.BLACK)
                }
            }
        })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Every watched change re-validates the whole form, not just the field that changed.
     */
    override fun afterTextChanged(s: Editable?) {
        differentAddressValidation()
    }

    private fun differentAddressValidation() {
        firstName = firstNameEdiText.text.toString()
        lastName = lastNameEdiText.text.toString()
        emailId = emailIdEdiText.text!!.trim().toString()
        phoneNumber = phoneEdiText.text.toString()
        // A phone of nine characters leaves the parts untouched. One of ten or more is split at
        // 0..3, 3..6 and 6..10, so anything past the tenth character is dropped, though such a
        // phone fails the length check below.
        if (phoneNumber.length > 9) {
            first3Digits = phoneNumber.substring(0, 3)
            second3Digits = phoneNumber.substring(3, 6)
            remainingDigits = phoneNumber.substring(6, 10)
        }
        country = countryText.text.toString()
        state = stateText.text.toString()
        city = cityEditText.text.toString()
        postalCode = postalCodeEditText.text.toString()
        billingAddressLine1 = addressLine1EditText.text.toString()
        billingAddressLine2 = addressLine2EditText.text.toString()
        if (firstName.isNotEmpty() && lastName.isNotEmpty() && (emailId.isNotEmpty() && isValidEmail(emailId)) &&
            phoneNumber.isNotEmpty() && phoneNumber.length == 10 && country.isNotEmpty() && state.isNotEmpty() &&
            city.isNotEmpty() && billingAddressLine1.isNotEmpty() && postalCode.isNotEmpty()
        ) {
            enableState()
        } else {
            disableState()
        }
    }

    private fun enableState() {
        // The alpha is stored as a dimension resource, so it is read through TypedValue and taken
        // as a float.
        val outValue = TypedValue()
        resources.getValue(R.dimen.alpha_value_for_enable, outValue, true)
        confirmButton.alpha = outValue.float
        confirmButton.isEnabled = true
    }

    private fun disableState() {
        // Reads the disabled alpha the same way, and also turns the button off so a click cannot
        // start the save thread.
        val outValue = TypedValue()
        resources.getValue(R.dimen.alpha_value_for_disable, outValue, true)
        confirmButton.alpha = outValue.float
        confirmButton.isEnabled = false
    }

    /**
     * This method verifies entered email syntax
     *
     * @param target email address
     * @return Result of valid/invalid email address
     */
    private fun isValidEmail(target: String): Boolean {
        // matches() requires the whole string to fit the platform email pattern, so surrounding
        // spaces would fail; both callers trim first.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
