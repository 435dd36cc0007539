/*
 * Runs a form screen that collects a new user's name, login, contact details and one or two
 * addresses, posts them through CreateUserViewModel, and then shows either a success panel or a
 * snackbar whose message depends on the returned code. Every registered text field leads to
 * differentAddressValidation, which copies the text of all views into String fields and lets
 * validationOnFields enable the confirm button only when the required fields are filled. Country
 * and state are picked in SelectionInputActivity, and companion flags record which address the
 * picker was opened for. On return, onResume reads companion strings and writes them into the
 * matching views. onCreate must bind the views, wire the listeners and take a first snapshot
 * before any validation reads the String fields.
 */
package com.torvotor.valley365.accountmodule.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.torvotor.valley365.accountmodule.data.repository.AccountModuleRepository
import com.torvotor.valley365.accountmodule.extensions.disableView
import com.torvotor.valley365.accountmodule.extensions.enableView
import com.torvotor.valley365.accountmodule.extensions.gone
import com.torvotor.valley365.accountmodule.extensions.setBackgroundDrawableRes
import com.torvotor.valley365.accountmodule.extensions.setTextColorRes
import com.torvotor.valley365.accountmodule.extensions.visible
import com.torvotor.valley365.accountmodule.viewmodels.CreateUserViewModel
import com.torvotor.valley365.accountmodule.viewmodels.ValleyAccountsViewModelFactory
import com.torvotor.valley365.activities.SelectionInputActivity
import com.torvotor.valley365.adapters.CountrySelection
import com.torvotor.valley365.adapters.StateSelection
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder
import com.torvotor.valley365.utilities.Utilities

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.LoadingBarView

import org.json.JSONException

/**
 * Implements TextWatcher itself, so one afterTextChanged serves the thirteen fields registered in
 * addTextChangeListener. Its beforeTextChanged and onTextChanged callbacks are empty.
 */
class CreateNewUserActivity : AppCompatActivity(), TextWatcher {

    /**
     * View references are bound by findViewById in initView, and any use before initView runs
     * throws because they are lateinit. Names ending in DA are a second address set, which counts
     * toward validation and BillTo only when sameAsShippingAddress is false.
     */
    private lateinit var firstNameEdiText: AppCompatEditText
    private lateinit var lastNameEdiText: AppCompatEditText
    private lateinit var userNameEdiText: AppCompatEditText
    private lateinit var passwordEdiText: AppCompatEditText
    private lateinit var emailIdEdiText: AppCompatEditText
    private lateinit var phoneEdiText: AppCompatEditText
    private lateinit var countryLayout: LinearLayoutCompat
    private lateinit var stateLayout: LinearLayoutCompat
    private lateinit var countryText: AppCompatTextView
    private lateinit var cityEditText: AppCompatEditText
    private lateinit var postalCodeEditText: AppCompatEditText
    private lateinit var addressLine1EditText: AppCompatEditText
    private lateinit var addressLine2EditText: AppCompatEditText
    private lateinit var countryTextDA: AppCompatTextView
    private lateinit var stateTextDA: AppCompatTextView
    private lateinit var stateTextHeaderDA: AppCompatTextView
    private lateinit var stateTextHeader: AppCompatTextView
    private lateinit var countryLayoutDA: LinearLayoutCompat
    private lateinit var stateLayoutDA: LinearLayoutCompat
    private lateinit var cityEditTextDA: AppCompatEditText
    private lateinit var postalCodeEditTextDA: AppCompatEditText
    private lateinit var addressLine1EditTextDA: AppCompatEditText
    private lateinit var addressLine2EditTextDA: AppCompatEditText
    private lateinit var confirmButton: AppCompatButton
    private lateinit var createAnotherUserTv: TextView
    private lateinit var differentAddressTV: AppCompatTextView
    private lateinit var sameAsShippingAddressTV: AppCompatTextView
    private lateinit var backToFarmsButton: AppCompatButton
    private lateinit var stateText: AppCompatTextView
    private lateinit var rootLayout: LinearLayoutCompat
    private lateinit var differentAddressLayout: LinearLayoutCompat
    private lateinit var successLayout: RelativeLayout
    /**
     * Set from supportActionBar in setupToolBarTileAndSubTitle. Later code dereferences it with
     * !!, so that method must run first and the activity must have an action bar.
     */
    var mActionBar: ActionBar? = null
    /**
     * True means the shipping address is also the billing address: validation skips the DA fields
     * and BillTo is built from the shipping fields. It is set back to true by clearAllFields and
     * sameAsShippingAddressSelected.
     */
    private var sameAsShippingAddress = true

    private var isDifferentCountryStateSelected = false

    /**
     * Snapshots of the form text, refreshed by differentAddressValidation. Reading any of them
     * before its first call in onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var firstName: String
    private lateinit var lastName: String
    private lateinit var userName: String
    private lateinit var emailId: String
    private lateinit var phoneNumber: String
    private lateinit var country: String
    private lateinit var state: String
    private lateinit var city: String
    private lateinit var postalCode: String
    private lateinit var billingAddressLine1: String
    private lateinit var billingAddressLine2: String
    private lateinit var countryDA: String
    private lateinit var stateDA: String
    private lateinit var cityDA: String
    private lateinit var postalCodeDA: String
    private lateinit var billingAddressLine1DA: String
    private lateinit var billingAddressLine2DA: String
    /**
     * These are assigned only when the phone text has at least 10 characters, so they can stay
     * uninitialized. The confirm click reads them, but it is reachable only after
     * validationShippingAddress has required that same length.
     */
    private lateinit var first3Digits: String
    private lateinit var second3Digits: String
    private lateinit var remainingDigits: String
    lateinit var loadingBarView: LoadingBarView
    private var createUserViewModel: CreateUserViewModel? = null

    /**
     * Stays false until the first onResume after onCreate. That first pass only flips it, so the
     * companion selection values are applied on later resumes, such as the return from
     * SelectionInputActivity.
     */
    private var userComingFirstTime = false

    companion object {
        /**
         * Server result codes that errorMessageToDisplay maps to user messages. Any other code,
         * including the 0 used for request failures, gets the generic data_update_failure text.
         */
        const val case1041 = 1041
        const val case1042 = 1042
        const val case1043 = 1043
        const val case1044 = 1044
        const val case1045 = 1045
        const val case1046 = 1046
        const val case1047 = 1047
        const val case1048 = 1048
        const val case1049 = 1049
        const val case1050 = 1050

        /**
         * Companion state is shared by every instance and outlives the activity while the process
         * lives. These flags record which address's country or state picker was opened last, and
         * handleCountryStateSelection uses them on resume to choose the branch.
         */
        var differentAddressCountrySelected = false
        var shippingAddressCountrySelected = false

        var differentAddressStateSelected = false
        var shippingAddressStateSelected = false

        /**
         * Picked state and country strings for each address, applied on resume. Within this
         * activity they are only reset, in clearAllFields.
         */
        var stateShippingAddressStr = ""
        var stateDifferentAddressStr = ""

        var countryShippingAddressStr = ""
        var countryDifferentAddressStr = ""

        /**
         * Resets only the four flags. The picked strings are cleared separately by clearAllFields.
         */
        fun assignDefaultValues() {
            differentAddressCountrySelected = false
            shippingAddressCountrySelected = false

            differentAddressStateSelected = false
            shippingAddressStateSelected = false
        }
    }

    /**
     * The order matters: the toolbar sets mActionBar, the view model must exist before
     * handleObservables, and initView must bind the views before the listeners, validation and
     * clearAllFields touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_user)

        // The cast requires the application object to be a RenraRenApplication. The accounts API
        // is built from it before any request is sent.
        val application =
            getApplicationContext() as RenraRenApplication

        Valley365APIBuilder.createValley365APIAccounts(
            application
        )


        setupToolBarTileAndSubTitle()
        initViewModel()
        initView()
        clickListener()
        addTextChangeListener()

        // The button starts disabled. The snapshot that follows fills the lateinit Strings so that
        // later direct calls to validationOnFields can read them.
        confirmButton.disableView()
        differentAddressValidation()

        layoutVisibility()
        // Each setText("") fires the registered watchers, so validation reruns and the button ends
        // disabled. This call also wipes companion strings left behind by an earlier instance.
        clearAllFields()
        handleObservables()
    }

    /**
     * Both observers are tied to this activity's lifecycle and dismiss the loading bar first. A
     * response of "1" switches to the success panel; any other non-null response is parsed as an
     * integer code for the snackbar, so "1042" shows user_name_already_taken. A non-null failure
     * value shows the generic text through code 0.
     */
    private fun handleObservables() {
        createUserViewModel?.createUserResponse?.observe(
            this
        ) { createUserResponse: String? ->
            dismissLoadingBar()
            if (createUserResponse != null) {

                if (createUserResponse == "1") {

                    displaySuccessUI()

                } else {
                    showSnackBar(
                        this@CreateNewUserActivity, errorMessageToDisplay(
                            createUserResponse.toInt()
                        )
                    )
                }
            }

        }

        createUserViewModel!!.createUserFailureResponse.observe(
            this
        ) { error: String? ->
            dismissLoadingBar()
            if (error != null) {

                showSnackBar(
                    this@CreateNewUserActivity, errorMessageToDisplay(0)
                )
            }
        }


    }

    /**
     * ViewModelProvider keeps one CreateUserViewModel per activity scope, so the factory and its
     * repository build the model only the first time.
     */
    private fun initViewModel() {
        createUserViewModel =
            ViewModelProvider(this, ValleyAccountsViewModelFactory(AccountModuleRepository())).get(CreateUserViewModel::class.java)

    }

    /**
     * For example, 1047 returns enter_valid_phone_number, while 1051 falls through to else.
     */
    private fun errorMessageToDisplay(errorCode: Int): String {

        return when (errorCode) {
            case1041 -> {
                getString(R.string.enter_user_name)
            }
            case1042 -> {
                getString(R.string.user_name_already_taken)
            }
            case1043 -> {
                getString(R.string.pass_contain_numbers)
            }
            case1044 -> {
                getString(R.string.password_not_long_enough)
            }
            case1045 -> {
                getString(R.string.you_have_invalid_email)
            }
            case1046 -> {
                getString(R.string.data_update_failure)
            }
            case1047 -> {
                getString(R.string.enter_valid_phone_number)
            }
            case1048 -> {
                getString(R.string.have_entered_invalid_code)
            }
            case1049 -> {
                getString(R.string.have_entered_invalid_country)
            }
            case1050 -> {
                getString(R.string.could_have_entered)
            }
            else -> {
                getString(R.string.data_update_failure)
            }
        }

    }

    /**
     * Hides the form and shows the success panel; createAnotherUser reverses this.
     */
    private fun displaySuccessUI() {
        rootLayout.gone()
        successLayout.visible()
        mActionBar!!.title = resources.getString(R.string.success_title)
    }

    /**
     * The four picker rows set the companion flags before they open SelectionInputActivity with
     * the row's current text, so handleCountryStateSelection knows which address to fill on
     * return. Shipping rows clear both DA flags, while DA rows clear only the matching shipping
     * flag.
     */
    private fun clickListener() {
        countryLayout.setOnClickListener {
            differentAddressCountrySelected = false
            differentAddressStateSelected = false

            shippingAddressCountrySelected = true

            selectCountry(countryText.text.toString())
        }

        stateLayout.setOnClickListener {
            differentAddressStateSelected = false
            differentAddressCountrySelected = false

            shippingAddressStateSelected = true

            selectState(stateText.text.toString())
        }
        countryLayoutDA.setOnClickListener {
            differentAddressCountrySelected = true
            shippingAddressCountrySelected = false

            selectCountry(countryTextDA.text.toString())
        }
        stateLayoutDA.setOnClickListener {
            differentAddressStateSelected = true
            shippingAddressStateSelected = false

            selectState(stateTextDA.text.toString())
        }

        // Reads the String snapshots rather than the views, so it sends whatever the last watched
        // edit captured.
        confirmButton.setOnClickListener {

            var billToAddress = ""
            if (sameAsShippingAddress) {
                billToAddress =
                    "$billingAddressLine1\n$billingAddressLine2\n$state\n$postalCode\n$country"
            } else {
                billToAddress = "$billingAddressLine1DA\n$billingAddressLine2DA\n$stateDA\n$postalCodeDA\n$countryDA"
            }

            // Address, city, state, country and zip keys always come from the shipping fields;
            // only BillTo changes with the address choice. FarmName and Locale are sent empty, and
            // the phone goes as three parts, so "1234567890" is sent as 123, 456 and 7890.
            val params: MutableMap<String?, String?> = HashMap()
            try {
                params["Username"] = userName
                params["FarmName"] = ""
                params["FirstName"] = firstName
                params["LastName"] = lastName
                params["Country"] = country
                params["Address1"] = billingAddressLine1
                params["Address2"] = billingAddressLine2
                params["ZipCode"] = postalCode
                params["City"] = city
                params["State"] = state
                params["BillTo"] = billToAddress
                params["Phone1"] = first3Digits
                params["Phone2"] = second3Digits
                params["Phone3"] = remainingDigits
                params["EmailId"] = emailId
                params["Locale"] = ""
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            showLoadingBar()

            val application =
                getApplicationContext() as RenraRenApplication

            // The application name is URL-encoded as ISO-8859-1 before it goes into the query. If
            // the name is null or the charset is unsupported, the username parameter is sent
            // empty.
            var username: String = ""
            try {
                if (application.name() != null) {
                    username = URLEncoder.encode(
                        application.name(),
                        "ISO-8859-1"
                    )
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            // The token is appended exactly as application.token() returns it, without encoding.
            val url: String =
                (resources.getString(R.string.apiPath)
                        + resources.getString(R.string.createCustomerURL)
                        + "&token=" + application.token()
                        + "&username=" + username)

            // The result arrives through the observers set up in handleObservables, which dismiss
            // the loading bar shown above.
            createUserViewModel?.createNewUser(
                url,
                params as Map<String, String>
            )
        }

        differentAddressTV.setOnClickListener {
            selectedDifferentAddress()
        }

        sameAsShippingAddressTV.setOnClickListener {
            sameAsShippingAddressSelected()
        }

        // Resets the picker flags before the form is shown again, empty and with the create_a_user
        // title.
        createAnotherUserTv.setOnClickListener {
            assignDefaultValues()
            createAnotherUser()
        }

        // Clears the companion strings as well as the fields, so the next instance starts blank,
        // then returns RESULT_OK to the caller.
        backToFarmsButton.setOnClickListener {
            assignDefaultValues()
            clearAllFields()
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Every resume, including the first one after onCreate, goes through the selection handler.
     */
    override fun onResume() {
        super.onResume()
        handleCountryStateSelection()
    }

    /**
     * Picks an address by flag: the DA branch runs if either DA flag is set, and otherwise the
     * shipping branch runs. Each branch keeps or blanks the state, then sets the country from the
     * companion strings.
     */
    private fun handleCountryStateSelection() {
        if (userComingFirstTime) {
            if (differentAddressCountrySelected == true || differentAddressStateSelected == true) {

                // The state is kept only if the shown country still equals the picked country.
                // Because the country text is updated afterwards, picking a new country fails this
                // test and clears the state. For example, if "A" is shown and "B" is picked, the
                // state is blanked with the required hint and the country then becomes "B".
                if (countryTextDA.text.equals(countryDifferentAddressStr) && stateDifferentAddressStr.length > 0) {

                    stateTextDA.text = stateDifferentAddressStr

                } else {
                    stateLayoutDA.visible()
                    stateTextHeaderDA.visible()
                    stateTextDA.text = ""
                    stateTextDA.hint = resources.getString(R.string.required_title)
                }

                // An empty string means no country is stored, so the shown country is left as it
                // is.
                if (countryDifferentAddressStr.length > 0) {
                    countryTextDA.text = countryDifferentAddressStr
                }

            } else {

                // Runs when no DA flag is set, which includes the time after assignDefaultValues,
                // and applies the same rule to the shipping address.
                if (countryText.text.equals(countryShippingAddressStr) && stateShippingAddressStr.length > 0) {

                    stateText.text = stateShippingAddressStr
                } else {
                    stateLayout.visible()
                    stateTextHeader.visible()
                    stateText.text = ""
                    stateText.hint = resources.getString(R.string.required_title)
                }

                if (countryShippingAddressStr.length > 0) {
                    countryText.text = countryShippingAddressStr
                }

            }
        }
        // Setting the flag after the check makes the first resume leave the views untouched.
        if (!userComingFirstTime) {
            userComingFirstTime = true
        }
    }

    /**
     * The confirm button's id comes from a different R class than the rest of this layout.
     */
    private fun initView() {

        loadingBarView = findViewById(R.id.loadingBarView1)

        firstNameEdiText = findViewById(R.id.first_name_edit_text)
        lastNameEdiText = findViewById(R.id.last_name_edit_text)
        userNameEdiText = findViewById(R.id.user_name_edit_text)
        passwordEdiText = findViewById(R.id.password_edit_text)
        emailIdEdiText = findViewById(R.id.email_edit_text)
        phoneEdiText = findViewById(R.id.phone_edit_text)
        countryText = findViewById(R.id.country_textview)
        countryLayout = findViewById(R.id.country_layout)
        stateLayout = findViewById(R.id.state_province_layout)
        stateText = findViewById(R.id.state_province_textview)
        stateTextHeader = findViewById(R.id.state_province_header)
        cityEditText = findViewById(R.id.city_edit_text)
        postalCodeEditText = findViewById(R.id.postal_code_edit_text)
        addressLine1EditText = findViewById(R.id.addressLine1_edit_text)
        addressLine2EditText = findViewById(R.id.addressLine2_edit_text)
        countryTextDA = findViewById(R.id.country_textview_DA)
        countryLayoutDA = findViewById(R.id.country_layout_DA)
        stateLayoutDA = findViewById(R.id.state_province_layout_DA)
        stateTextDA = findViewById(R.id.state_province_textview_DA)
        stateTextHeaderDA = findViewById(R.id.state_province_header_DA)
        cityEditTextDA = findViewById(R.id.city_DA)
        postalCodeEditTextDA = findViewById(R.id.postalCode_DA)
        addressLine1EditTextDA = findViewById(R.id.addressLine1_DA)
        addressLine2EditTextDA = findViewById(R.id.addressLine2_DA)
        confirmButton = findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button)
        createAnotherUserTv = findViewById(R.id.create_another_user_text)
        differentAddressTV = findViewById(R.id.different_address_tv)
        sameAsShippingAddressTV = findViewById(R.id.shipping_address_tv)
        backToFarmsButton = findViewById(R.id.back_to_farms)
        rootLayout = findViewById(R.id.root_layout)
        differentAddressLayout = findViewById(R.id.different_address_layout)
        successLayout = findViewById(R.id.create_success_layout)

    }


    /**
     * Restores the form and the title, then empties it; the click handler has already reset the
     * companion flags.
     */
    private fun createAnotherUser() {
        layoutVisibility()
        mActionBar!!.title = resources.getString(R.string.create_a_user)
        clearAllFields()
    }

    /**
     * Shows the form with the second address hidden. It does not change sameAsShippingAddress or
     * the toggle colours; clearAllFields resets those.
     */
    private fun layoutVisibility() {
        rootLayout.visible()
        differentAddressLayout.gone()
        successLayout.gone()
    }

    /**
     * Switching the address choice revalidates at once, because the button's rule depends on
     * sameAsShippingAddress; no text change is needed.
     */
    private fun sameAsShippingAddressSelected() {
        sameAsShippingAddress = true
        rootLayout.visible()
        differentAddressLayout.gone()
        successLayout.gone()
        sameAsShippingAddressTV.setBackgroundDrawableRes(R.drawable.address_selected)
        differentAddressTV.setBackgroundDrawableRes(R.drawable.address_un_selected)
        sameAsShippingAddressTV.setTextColorRes(R.color.delete_dark_color)
        differentAddressTV.setTextColorRes(R.color.black)
        validationOnFields()
    }

    /**
     * Mirrors sameAsShippingAddressSelected and additionally shows the DA fields, which
     * validationOnFields now requires.
     */
    private fun selectedDifferentAddress() {
        sameAsShippingAddress = false
        rootLayout.visible()
        differentAddressLayout.visible()
        successLayout.gone()
        differentAddressTV.setBackgroundDrawableRes(R.drawable.address_selected)
        sameAsShippingAddressTV.setBackgroundDrawableRes(R.drawable.address_un_selected)
        differentAddressTV.setTextColorRes(R.color.delete_dark_color)
        sameAsShippingAddressTV.setTextColorRes(R.color.black)
        validationOnFields()
    }

    /**
     * Sets a fresh StateSelection on AccountManagement before launching the picker with the
     * current state text. No result is requested. On return, onResume runs
     * handleCountryStateSelection, which reads the companion values.
     */
    private fun selectState(selectedState: String) {
        com.torvotor.valley365.dataobjects.AccountManagement.stateSel = StateSelection(
            false,
            true
        )
        val intent = Intent(this, SelectionInputActivity::class.java)
        intent.putExtra("selectionInputType", "State")
        intent.putExtra("isFromContact", true)
        intent.putExtra("stateInput", selectedState)
        startActivity(intent)
    }

    /**
     * Same pattern as selectState, but for the country picker and CountrySelection.
     */
    private fun selectCountry(selectedCountry: String) {
        com.torvotor.valley365.dataobjects.AccountManagement.countrySel =
            CountrySelection(false, true)
        val intent = Intent(this, SelectionInputActivity::class.java)
        intent.putExtra("selectionInputType", "Country")
        intent.putExtra("isFromContact", true)
        intent.putExtra("countryInput", selectedCountry)
        startActivity(intent)
    }

    /**
     * Because all watched fields are set to empty here, validation reruns several times during the
     * clear. The companion strings and the address choice are reset as well, so a later resume
     * finds nothing to apply.
     */
    private fun clearAllFields() {
        firstNameEdiText.setText("")
        lastNameEdiText.setText("")
        userNameEdiText.setText("")
        emailIdEdiText.setText("")
        phoneEdiText.setText("")
        countryText.setText("")
        stateText.setText("")
        cityEditText.setText("")
        postalCodeEditText.setText("")
        addressLine1EditText.setText("")
        addressLine2EditText.setText("")
        countryTextDA.setText("")
        stateTextDA.setText("")
        cityEditTextDA.setText("")
        postalCodeEditTextDA.setText("")
        addressLine1EditTextDA.setText("")
        addressLine2EditTextDA.setText("")

        stateDifferentAddressStr = ""
        stateShippingAddressStr = ""

        countryDifferentAddressStr = ""
        countryShippingAddressStr = ""

        sameAsShippingAddress = true
        isDifferentCountryStateSelected = false

        sameAsShippingAddressTV.setBackgroundResource(R.drawable.address_selected)
        differentAddressTV.setBackgroundResource(R.drawable.address_un_selected)
        sameAsShippingAddressTV.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.delete_dark_color
            )
        )
        differentAddressTV.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.black
            )
        )
    }

    /**
     * Colours the action bar and the status bar with primary_blue.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that the statusBarColor assignment takes
     * effect.
     */
    private fun setupToolBarTileAndSubTitle() {
        mActionBar = supportActionBar
        mActionBar!!.title = resources.getString(R.string.create_a_user)
        mActionBar!!.setDisplayHomeAsUpEnabled(true)
        mActionBar!!.setHomeButtonEnabled(true)
        mActionBar!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.primary_blue, null))
        )
        mActionBar!!.setStackedBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.primary_blue,
                    null
                )
            )
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor =
            resources.getColor(R.color.primary_blue, null)

    }

    /**
     * Home finishes without setResult, so the caller gets the default RESULT_CANCELED, unlike with
     * backToFarmsButton. The item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any change in a registered field takes a full snapshot and revalidates.
     */
    override fun afterTextChanged(s: Editable?) {
        differentAddressValidation()
    }

    private fun addTextChangeListener() {

        firstNameEdiText.addTextChangedListener(this)
        lastNameEdiText.addTextChangedListener(this)

        userNameEdiText.addTextChangedListener(this)

        emailIdEdiText.addTextChangedListener(this)

        phoneEdiText.addTextChangedListener(this)

        stateText.addTextChangedListener(this)

        cityEditText.addTextChangedListener(this)

        postalCodeEditText.addTextChangedListener(this)

        addressLine1EditText.addTextChangedListener(this)

        stateTextDA.addTextChangedListener(this)

        cityEditTextDA.addTextChangedListener(this)

        postalCodeEditTextDA.addTextChangedListener(this)

        addressLine1EditTextDA.addTextChangedListener(this)

        emailIdEdiText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Shows the email in red while Utilities.isValidEmail rejects it. This affects only
            // the display; validationShippingAddress checks the same rule separately.
            override fun afterTextChanged(text: Editable?) {

                val isEmailValid = Utilities.isValidEmail(text.toString())
                if (isEmailValid == false) {
                    emailIdEdiText.setTextColor(Color.RED)
                } else {
                    emailIdEdiText.setTextColor(Color.BLACK)
                }
            }
        })

        // Colours the username red when Utilities.isValidUsername returns true, which is the same
        // result that makes validationShippingAddress fail.
        userNameEdiText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(text: Editable?) {

                val isValidUsername = Utilities.isValidUsername(text.toString())
                if (isValidUsername == true) {
                    userNameEdiText.setTextColor(Color.RED)
                } else {
                    userNameEdiText.setTextColor(Color.BLACK)
                }
            }
        })


    }


    /**
     * Copies every view's text into the String fields, then decides the button state from those
     * copies.
     */
    private fun differentAddressValidation() {
        firstName = firstNameEdiText.text.toString()
        lastName = lastNameEdiText.text.toString()
        userName = userNameEdiText.text.toString()
        emailId = emailIdEdiText.text.toString()
        phoneNumber = phoneEdiText.text.toString()
        // Split the phone number into its 3-3-4 digit parts
        if (phoneNumber.length > 9) {
            // For example, "1234567890" gives 123, 456 and 7890. Characters past the tenth are
            // dropped, and a shorter number leaves the previous parts in place.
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
        countryDA = countryTextDA.text.toString()
        stateDA = stateTextDA.text.toString()
        cityDA = cityEditTextDA.text.toString()
        postalCodeDA = postalCodeEditTextDA.text.toString()
        billingAddressLine1DA = addressLine1EditTextDA.text.toString()
        billingAddressLine2DA = addressLine2EditTextDA.text.toString()
        validationOnFields()
    }

    /**
     * && binds tighter than ||, so this reads (same && shipping) || (!same && shipping &&
     * different). The shipping fields are always required, and the DA fields only when a different
     * address is chosen.
     */
    private fun validationOnFields() {
        if (sameAsShippingAddress && validationShippingAddress() || !sameAsShippingAddress
            && validationShippingAddress() && validationDifferentAddress()
        ) {
            confirmButton.enableView()
        } else {
            confirmButton.disableView()
        }
    }

    private fun validationShippingAddress(): Boolean {
        if (firstName.isNotEmpty() && lastName.isNotEmpty() && userName.isNotEmpty() && !Utilities.isValidUsername(
                userName
            ) && emailId.isNotEmpty() && Utilities.isValidEmail(
                emailId
            )
        ) {
            if (phoneNumber.isNotEmpty() && phoneNumber.length > 9 && country.isNotEmpty()
                && state.isNotEmpty() && city.isNotEmpty()
                && billingAddressLine1.isNotEmpty() && postalCode.isNotEmpty()
            ) {
                return true
            }
        }
        return false
    }

    private fun validationDifferentAddress(): Boolean {

        if (countryDA.isNotEmpty()) {
            if (stateDA.isNotEmpty()) {
                if (cityDA.isNotEmpty()) {
                    if (billingAddressLine1DA.isNotEmpty()) {
                        if (postalCodeDA.isNotEmpty()) {
                            return true
                        }
                    }
                }
            }
        }
        return false

    }

    /**
     * The duration of 4000 ms replaces LENGTH_LONG. The message TextView is found by id and cast,
     * then recoloured white on the delete_button_bg background.
     */
    private fun showSnackBar(context: Context, message: String) {
        val snackbar: Snackbar =
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)
        snackbar.duration = 4000
        snackbar.view.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.delete_button_bg
            )
        )
        val txtView =
            snackbar.view.findViewById<View>(androidx.navigation.ui.R.id.snackbar_text) as TextView
        txtView.setTextColor(ContextCompat.getColor(context, R.color.white))
        snackbar.show()
    }

    /**
     * Shows the loading view with the creating_customer text. Both observers hide it through
     * dismissLoadingBar.
     */
    private fun showLoadingBar() {
        loadingBarView.setViewModel(
            getString(R.string.creating_customer),
            false,
            true,
            false,
            -1,
            R.color.valley_gray_color
        )
        loadingBarView.show()
    }

    /**
     * Acts only while the bar is active, so a second call, or a response after it has closed, does
     * nothing.
     */
    private fun dismissLoadingBar() {
        if (loadingBarView.isActive) {
            loadingBarView
                .setViewModel("", false, true, true, 0, R.color.valley_gray_color)
            loadingBarView.dismissImmediately()
        }
    }

    /**
     * Hides the soft keyboard for the focused view; with no focus there is no window token, so
     * nothing happens.
     */
    private fun closeKeyboard() {
        // this will give us the view which is currently focus in this layout
        val view = this.currentFocus

        // if nothing is currently focus then this will protect the App from crash
        if (view != null) {

            // now assign the system service to InputMethodManager
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            manager!!.hideSoftInputFromWindow(
                view.windowToken, 0
            )
        }
    }

    /**
     * On UP or MOVE while an EditText has focus, the touch is converted into the field's parent
     * coordinates. If the field has left 20 and right 220 and sits at screen x 50, a touch at rawX
     * 300 gives x = 300 + 20 - 50 = 270, which is past 220, so the keyboard closes. The event is
     * always passed on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val touchView: View? = currentFocus

        if ((ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE
                    ) && touchView is EditText
        ) {
            val loc = IntArray(2)
            val editText = touchView
            editText.getLocationOnScreen(loc)
            val x = ev.rawX + editText.left - loc[0]
            val y = ev.rawY + editText.top - loc[1]
            if (x < editText.left || x > editText.right || y < editText.top
                || y > editText.bottom
            ) closeKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Required by TextWatcher but empty; only afterTextChanged does work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
