/*
 * Runs a forced or yearly password change screen. Text watchers and focus listeners check the two
 * input fields as the user types. The checks are a password rule, a no-spaces rule and a match
 * against the stored current password's hash, and their results switch red borders, asterisks, a
 * shared error line and the confirm button on or off. Confirm runs the checks once more in a fixed
 * order, then builds a request URL and passes it to the view model. A LiveData observer then swaps
 * the form for a result panel whose toolbar title records the outcome. Both Later and Continue
 * open the tabbed navigation screen, and stored credentials are deleted first unless
 * stay-logged-in is set.
 */
package com.torvotor.valley365.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.torvotor.valley365.analytics.ForcePasswordAnalyticsManager
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.utilities.KeychainManager
import com.torvotor.valley365.utilities.Utilities
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.forcepassword.ForcePasswordViewModel

import dagger.hilt.android.AndroidEntryPoint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager

import org.torvotor.uiutils.ViewModelFactory

@AndroidEntryPoint
class ForcePwdChangeActivity :
    AppCompatActivity() {
    /**
     * Hash of the keychain password, set once in onCreate. Every "same as current password" check
     * compares a typed value's hash to this, and the request sends it as the password parameter.
     */
    private var currentPassword: String = ""
    // ui elements
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var passwordLayout: RelativeLayout
    private lateinit var passwordSuccessLayout: RelativeLayout
    private lateinit var progressBarView: ProgressBar
    private lateinit var circleImage: ImageView
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var toolbarTextLater: AppCompatTextView
    private lateinit var forcePwdTextView: AppCompatTextView
    private lateinit var passwordErrorText: AppCompatTextView
    private lateinit var passwordUpdatedText1: AppCompatTextView
    private lateinit var passwordUpdatedText2: AppCompatTextView
    private lateinit var newPasswordText: AppCompatTextView
    private lateinit var repeatNewPasswordText: AppCompatTextView
    private lateinit var newPasswordAsterisk: AppCompatTextView
    private lateinit var repeatNewPasswordAsterisk: AppCompatTextView
    private lateinit var newPwdEditText: AppCompatEditText
    private lateinit var repeatNewPwdEditText: AppCompatEditText
    private lateinit var continueButton: AppCompatButton
    private lateinit var confirmButton: AppCompatButton

    /**
     * Application object cast in initView. Its flags choose the title, the message and whether
     * Later is shown, and it supplies the user name and user ID.
     */
    private lateinit var thisApp: RenraRenApplication

    /**
     * Nullable and assigned only in initViewModel. Every use goes through a safe call, so if it
     * were never set the observer would not attach and confirm would send nothing.
     */
    private var forcePasswordViewModel: ForcePasswordViewModel? = null

    /**
     * Call order matters here. initView must come first because setPageTitle and
     * setForcePasswordMessage read thisApp and write views. sharedPreferences must be assigned
     * before the observer and analytics code read it. initViewModel must run before
     * observeResetPasswordAPIResponse.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_pwd_change)
        initView()
        setPageTitle()
        setForcePasswordMessage()
        sharedPreferences = getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE)
        // Only the hash is kept, so every later comparison hashes the typed text before comparing.
        currentPassword = RenraRenApplication.MD5_Hash(KeychainManager.getPassword(this))
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_blue)
        initViewModel()
        // Later stays visible only when both flags are true. For example, if later is allowed but
        // this is not an annual update, Later is hidden.
        if (!(thisApp.isLaterAllowed && thisApp.isAnnualPwdUpdate))
            this.toolbarTextLater.visibility = View.INVISIBLE
        newPwdEditText.requestFocus()
        // new password edit text focus change listener
        newPwdEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val newPassword = newPwdEditText.text.toString()
            // Leaving the first field runs full validation. Focusing it while empty clears any
            // leftover red state and error text and keeps confirm disabled.
            if (!hasFocus) {
                validatePassword()
            } else {
                if (newPassword.isEmpty()) {
                    newPasswordSuccessView()
                    disableConfirmButton()
                    showErrorMessage("")
                }

            }
        }
        // repeat new password edit text focus change listener
        repeatNewPwdEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val newPassword = newPwdEditText.text.toString()
                val repeatPassword = repeatNewPwdEditText.text.toString()
                // Acts only when the repeat field is left empty; a non-empty repeat field does
                // nothing on focus loss. validatePassword re-checks the first field, then the
                // repeat border is reset and confirm is disabled. The error line is cleared only
                // when both fields are empty.
                if (repeatPassword.isEmpty()) {
                    validatePassword()
                    repeatNewPasswordSuccessView()
                    disableConfirmButton()
                    if (newPassword.isEmpty()) {
                        showErrorMessage("")
                    }

                }
            }
        }
        // confirm button click listener
        confirmButton.setOnClickListener { view ->
            val newPwd = newPwdEditText.text.toString()
            val repeatPwd = repeatNewPwdEditText.text.toString()
            // Checks run top to bottom and the first failing one wins, so errors in the first
            // field hide errors in the repeat field. For example, an invalid new password paired
            // with a mismatched repeat shows only the first field's error.
            when {
                !Utilities.isValidPassword(newPwd) ||
                        newPwd.contains(getString(R.string.space)) -> {
                    displayNewPasswordErrorViews(getString(R.string.force_pwd_change_error))
                }

                RenraRenApplication.MD5_Hash(newPwd) == currentPassword -> {
                    displayNewPasswordErrorViews(getString(R.string.force_pwd_change_error3))
                }

                !Utilities.isValidPassword(repeatPwd) ||
                repeatPwd.contains(getString(R.string.space)) -> {
                    displayRepeatNewPasswordErrorViews(getString(R.string.force_pwd_change_error))
                    newPasswordSuccessView()
                }

                // On a mismatch, both fields turn red while the error text names the repeat field.
                newPwd != repeatPwd -> {
                    displayRepeatNewPasswordErrorViews(getString(R.string.force_pwd_change_error2))
                    newPasswordErrorView()
                }

                RenraRenApplication.MD5_Hash(repeatPwd) == currentPassword -> {
                    displayRepeatNewPasswordErrorViews(getString(R.string.force_pwd_change_error3))
                    return@setOnClickListener
                }

                else -> {
                    // This is the only path to the network call. It clears the error line and both
                    // borders, hides the keyboard and logs the click before sending.
                    showErrorMessage("")
                    newPasswordSuccessView()
                    repeatNewPasswordSuccessView()
                    Utilities.hideKeyboard(view, this)
                    FirebaseAnalyticsManager
                        .logEvent("button_click",
                            ForcePasswordAnalyticsManager
                                .clickButton("Set a New Password", "Confirm New Password"))
                    changeNewPasswordApiCall()
                }
            }
        }

        // later button click listener
        toolbarTextLater.setOnClickListener {
            // Records today's date under the current user's ID before leaving the screen.
            saveTheDate()
            FirebaseAnalyticsManager
                .logEvent("button_click",
                    ForcePasswordAnalyticsManager
                        .clickButton("Set a New Password", "Later"))
            startTabbedNavigationActivity()
        }
        // continue button click listeners
        continueButton.setOnClickListener {
            // The result panel is visible only after a response, so Continue from the form logs
            // nothing. The title tells success apart from failure, because the warning and error
            // views set the same title.
            if (passwordSuccessLayout.visibility == View.VISIBLE) {
                if (toolbarTitle.text == getString(R.string.password_updated_title)) {
                    FirebaseAnalyticsManager.logEvent(
                        "button_click",
                        ForcePasswordAnalyticsManager
                            .clickButton("Password Updated", "Continue To Valley 365")
                    )
                } else {
                    FirebaseAnalyticsManager.logEvent(
                        "button_click",
                        ForcePasswordAnalyticsManager
                            .clickButton("Unable to Change Password", "Continue To Valley 365")
                    )
                }
            }
            startTabbedNavigationActivity()
        }

        observeResetPasswordAPIResponse()
        sendAnalyticsEvent()
    }

    // Method to display new password error views
    private fun displayNewPasswordErrorViews(errorMessage: String) {
        showErrorMessage(errorMessage)
        disableConfirmButton()
        newPasswordErrorView()
        repeatNewPasswordSuccessView()
    }

    // Method to display repeat new password error views
    private fun displayRepeatNewPasswordErrorViews(errorMessage: String) {
        showErrorMessage(errorMessage)
        repeatNewPasswordErrorView()
        disableConfirmButton()
    }

    // method for navigated tabbed navigation activity
    private fun startTabbedNavigationActivity() {
        clearPreference()
        val intent = Intent(this, TabbedNavigationActivity::class.java)
        startActivity(intent)
        finish()
    }

    // method for new password validation error views
    private fun newPasswordErrorView() {
        newPwdEditText.setBackgroundResource(R.drawable.edit_text_red_bg_border)
        newPasswordAsterisk.visibility = View.VISIBLE
    }

    // method for repeat new password validations error views
    private fun repeatNewPasswordErrorView() {
        repeatNewPwdEditText.setBackgroundResource(R.drawable.edit_text_red_bg_border)
        repeatNewPasswordAsterisk.visibility = View.VISIBLE
    }

    // method for repeat new password validations success view
    private fun repeatNewPasswordSuccessView() {
        repeatNewPwdEditText.setBackgroundResource(R.drawable.billing_address_edittext_shape)
        repeatNewPasswordAsterisk.visibility = View.GONE
    }

    // method  for new password success view
    private fun newPasswordSuccessView() {
        newPwdEditText.setBackgroundResource(R.drawable.billing_address_edittext_shape)
        newPasswordAsterisk.visibility = View.GONE
    }

    /**
     * If the first field has text, it is checked against the rule and spaces, then against the
     * current hash. If it passes, the error is cleared, and when the repeat field also has text,
     * confirm is enabled and the repeat text gets the same two checks. Equality between the two
     * fields is left to the confirm click. If the first field is empty, this path treats that as
     * an error.
     */
    private fun validatePassword() {
        val newPassword = newPwdEditText.text.toString()
        val repeatPassword = repeatNewPwdEditText.text.toString()

        if (newPassword.isNotEmpty()) {
            if (!Utilities.isValidPassword(newPassword) ||
                newPassword.contains(getString(R.string.space))) {
                displayNewPasswordErrorViews(getString(R.string.force_pwd_change_error))
            } else if (RenraRenApplication.MD5_Hash(newPassword) == currentPassword) {
                displayNewPasswordErrorViews(getString(R.string.force_pwd_change_error3))
            } else {
                showErrorMessage("")
                newPasswordSuccessView()
                if (repeatPassword.isNotEmpty()) {
                    // Enabled before the repeat checks on purpose: a repeat failure below disables
                    // it again through displayRepeatNewPasswordErrorViews, so the failure wins.
                    enableConfirmButton()
                    when {
                        !Utilities.isValidPassword(repeatPassword) ||

                        repeatPassword.contains(getString(R.string.space)) -> {
                            displayRepeatNewPasswordErrorViews(getString(R.string.force_pwd_change_error))
                        }

                        RenraRenApplication.MD5_Hash(repeatPassword) == currentPassword -> {
                            displayRepeatNewPasswordErrorViews(getString(R.string.force_pwd_change_error3))
                        }

                        else -> {
                            repeatNewPasswordSuccessView()
                        }
                    }
                }
            }
        } else {
            // Here an empty first field shows the error and turns red. The focus-gain and
            // text-watcher paths clear it instead.
            showErrorMessage(getString(R.string.force_pwd_change_error))
            disableConfirmButton()
            newPasswordErrorView()
            if (newPassword.isNotEmpty() && repeatPassword.isNotEmpty()) {
                when {
                    !Utilities.isValidPassword(repeatPassword) ||
                            repeatPassword.contains(getString(R.string.space)) -> {
                        showErrorMessage(getString(R.string.force_pwd_change_error))
                        repeatNewPasswordErrorView()
                    }
                    RenraRenApplication.MD5_Hash(repeatPassword) == currentPassword -> {
                        showErrorMessage(getString(R.string.force_pwd_change_error3))
                        repeatNewPasswordErrorView()
                    }

                    else -> {
                        repeatNewPasswordSuccessView()
                    }
                }
            }
        }
    }

    /**
     * Checks only the given first-field text. When it passes, confirm is enabled and both fields
     * are reset to normal without comparing them, so a mismatch surfaces only on the confirm
     * click. Both watchers call this once the other field has text.
     */
    private fun newPasswordValidation(newPassword: String) {
        when {
            !Utilities.isValidPassword(newPassword) ||
                    newPassword.contains(getString(R.string.space)) -> {
                showErrorMessage(getString(R.string.force_pwd_change_error))
                disableConfirmButton()
                newPasswordErrorView()
                repeatNewPasswordSuccessView()

            }
            RenraRenApplication.MD5_Hash(newPassword) == currentPassword -> {
                showErrorMessage(getString(R.string.force_pwd_change_error3))
                disableConfirmButton()
                newPasswordErrorView()
                repeatNewPasswordSuccessView()
            }

            else -> {
                newPasswordSuccessView()
                showErrorMessage("")
                repeatNewPasswordSuccessView()
                enableConfirmButton()
            }
        }
    }

    // text watcher for new password edit text
    private val textWatcherNewPassword: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                       after: Int) {

        }

        // Emptying the first field returns both fields to a neutral state and disables confirm.
        // Otherwise validation runs only when the repeat field already has text, so typing in the
        // first field alone shows no error until focus leaves.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val repeatPassword = repeatNewPwdEditText.text.toString()
            // for new password validation error.
            if (s != null && s.isEmpty()) {
                newPasswordSuccessView()
                showErrorMessage("")
                disableConfirmButton()
                if (repeatPassword.isNotEmpty())
                    repeatNewPasswordSuccessView()
            } else if (repeatPassword.isNotEmpty()) {
                newPasswordValidation(s.toString())
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    // text watcher for repeat new password edit text
    private val textWatcherRepeatPassword: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                       after: Int) {

        }

        // Edits here validate the first field's text, not the repeat text. For example, a valid
        // first password plus "x" typed here enables confirm, and the click then reports the
        // mismatch. Emptying this field calls validatePassword, which skips the repeat branch, so
        // confirm stays disabled.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val newPassword = newPwdEditText.text.toString()
            // for repeat new password validation error.
            if (s != null && s.isEmpty()) {
                repeatNewPasswordSuccessView()
                disableConfirmButton()
                showErrorMessage("")
                validatePassword()
            } else if (newPassword.isNotEmpty()) {
                newPasswordValidation(newPassword)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private fun showErrorMessage(errorMessage: String) {
        // One error line serves both fields, so the last caller's text is what shows. An empty
        // string clears it.
        passwordErrorText.text = errorMessage
    }

    private fun enableConfirmButton() {
        confirmButton.isEnabled = true
        confirmButton.isClickable = true
        confirmButton.alpha = 1f
    }

    /**
     * Disabling blocks clicks, and alpha 0.4 dims the button. enableConfirmButton restores alpha
     * to 1.
     */
    private fun disableConfirmButton() {
        confirmButton.isEnabled = false
        confirmButton.isClickable = false
        confirmButton.alpha = 0.4f
    }

    /**
     * The watchers are attached only after every view is looked up, because both watchers read
     * both edit texts.
     */
    private fun initView() {
        passwordLayout = findViewById(R.id.password_layout)
        passwordSuccessLayout = findViewById(R.id.password_set_successful)
        progressBarView = findViewById(R.id.progress_bar)
        circleImage = findViewById(R.id.circle_image)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarTextLater = findViewById(R.id.toobar_text_later)
        forcePwdTextView = findViewById(R.id.force_pwd_text_view)
        passwordErrorText = findViewById(R.id.password_error_text)
        passwordUpdatedText1 = findViewById(R.id.password_updated_text1)
        passwordUpdatedText2 = findViewById(R.id.password_updated_text2)
        newPasswordText = findViewById(R.id.new_password_text)
        repeatNewPasswordText = findViewById(R.id.repeat_new_password_text)
        newPasswordAsterisk = findViewById(R.id.new_password_asterisk)
        repeatNewPasswordAsterisk = findViewById(R.id.repeat_new_password_asterisk)
        newPwdEditText = findViewById(R.id.new_pwd_edit_text)
        repeatNewPwdEditText = findViewById(R.id.repear_new_pwd_edit_text)
        continueButton = findViewById(R.id.continue_button)
        confirmButton = findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button)

        thisApp = application as RenraRenApplication

        // add text watcher for edit texts
        newPwdEditText.addTextChangedListener(textWatcherNewPassword)
        repeatNewPwdEditText.addTextChangedListener(textWatcherRepeatPassword)
    }

    private fun initViewModel() {
        // The provider scopes the view model to this activity, and the factory gives it a new
        // NetworkRepository.
        forcePasswordViewModel = ViewModelProvider(
            this,
            ViewModelFactory(NetworkRepository())
        )[ForcePasswordViewModel::class.java]
    }

    /**
     * isPasswordNotSecured takes priority over isAnnualPwdUpdate. When neither flag is set, the
     * forced title is used.
     */
    private fun setPageTitle() {
        var pageTitle = ""
        when {
            thisApp.isPasswordNotSecured -> pageTitle = getString(R.string.force_pwd_screen_title)
            thisApp.isAnnualPwdUpdate -> pageTitle = getString(R.string.annual_pwd_screen_title)
            else -> pageTitle = getString(R.string.force_pwd_screen_title)
        }
        toolbarTitle.text = pageTitle
    }

    /**
     * Uses the same priority as setPageTitle: the insecure-password text first, then the annual
     * text, then the forced text as fallback.
     */
    private fun setForcePasswordMessage() {
        var pageTitle = ""
        when {
            thisApp.isPasswordNotSecured -> pageTitle = getString(R.string.force_pwd_change_text)
            thisApp.isAnnualPwdUpdate -> pageTitle = getString(R.string.annual_pwd_change_text)
            else -> pageTitle = getString(R.string.force_pwd_change_text)
        }
        forcePwdTextView.text = pageTitle
    }

    private fun changeNewPasswordApiCall() {
        // The progress bar shown here is hidden by responseCommonView once a response arrives.
        progressBarView.visibility = View.VISIBLE
        var password = RenraRenApplication.MD5_Hash(newPwdEditText.text?.trim().toString())
        NetworkBuilder.createNetworkAPI(thisApp)
        // The URL joins the API path, the change-password endpoint and the encoded user name, then
        // adds the current and new hashes as query parameters.
        val urlStr = (getString(R.string.apiPath) + getString(R.string.sendChangePasswordURL) +
                Utils.getEncodedUserName(thisApp.name()) + "&password=" + currentPassword +
                "&newpassword=" + password)
        forcePasswordViewModel?.changePassword(urlStr)
    }

    // observe API response
    private fun observeResetPasswordAPIResponse() {
        // Read once when the observer is registered, not on each response.
        val stayLoggedInEnabled = sharedPreferences.getBoolean("stayLoggedIn", false)
        forcePasswordViewModel?.changePasswordModelLiveData?.observe(this) { data ->
            if (data != null) {
                if (data.status == getString(R.string.kSuccess)) {
                    // The new password is stored only when stay-logged-in is on. Otherwise
                    // clearPreference deletes the credentials when the user leaves.
                    if (stayLoggedInEnabled) {
                        thisApp.pass = newPwdEditText.text.toString()
                        val newPassword = thisApp.pass
                        // As the login screen does: without the encrypted store, savePassword
                        // keeps a stored password, so the old one goes first.
                        sharedPreferences.edit().remove("pass").apply()
                        KeychainManager.savePassword(this, newPassword)
                    }
                    showResponseSuccessView()
                } else if (data.status == getString(R.string.kFail)) {
                    // A fail status with msg_code 1023 shows the warning view. Any other fail
                    // code, or any unrecognised status, shows the error view.
                    if (data.msg_code != null && data.msg_code == 1023) {
                        showResponseWarningView()
                    } else {
                        showResponseErrorView()
                    }
                } else {
                    showResponseErrorView()
                }
            }
        }
    }

    private fun showResponseSuccessView() {
        // Success keeps the image and texts from the layout and changes only the title, which the
        // Continue handler checks.
        responseCommonView()
        toolbarTitle.text = getString(R.string.password_updated_title)
    }

    private fun showResponseWarningView() {
        // Shares the error view's title but uses a different image and different texts.
        responseCommonView()
        toolbarTitle.text = getString(R.string.unable_change_password)
        circleImage.setImageResource(R.drawable.shield_warning)
        passwordUpdatedText1.text = getString(R.string.force_pwd_updated_warning)
        passwordUpdatedText2.text = getString(R.string.force_pwd_updated_warning_desc)
    }

    private fun showResponseErrorView() {
        responseCommonView()
        circleImage.setImageResource(R.drawable.warningcircle)
        toolbarTitle.text = getString(R.string.unable_change_password)
        passwordUpdatedText1.text = getString(R.string.force_pwd_updated_error)
        passwordUpdatedText2.text = getString(R.string.force_pwd_updated_desc_error)
    }

    /**
     * Hides the form and shows the result panel. Later is hidden too, so Continue is the only way
     * forward.
     */
    private fun responseCommonView() {
        if (progressBarView.visibility == View.VISIBLE)
            progressBarView.visibility = View.GONE
        passwordLayout.visibility = View.GONE
        passwordSuccessLayout.visibility = View.VISIBLE
        toolbarTextLater.visibility = View.INVISIBLE
    }

    /**
     * Deletes stored credentials unless stay-logged-in is set. This runs on every exit through
     * startTabbedNavigationActivity.
     */
    private fun clearPreference() {
        val stayLoggedIn = sharedPreferences.getBoolean("stayLoggedIn", false)
        if (!stayLoggedIn) {
            KeychainManager.deleteCredentials()
        }
    }

    private fun saveTheDate() {
        // The key is the user ID, so each user has one stored date, overwritten each time Later is
        // tapped.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        val editor = sharedPreferences.edit()
        editor.putString(thisApp.userID(), currentDate)
        editor.apply()
    }

    /**
     * The first call ever writes false, so only the very first screen view across launches reports
     * "True". It runs at the end of onCreate, before any response, so the branch taken depends on
     * the layout's starting visibilities.
     */
    private fun sendAnalyticsEvent() {
        var firstVisit = ""
        if (sharedPreferences.getBoolean("isFirstVisit", true)) {
            firstVisit = "True"
            sharedPreferences.edit().apply {
                putBoolean("isFirstVisit", false)
                apply()
            }
        } else {
            firstVisit = "False"
        }

        if (passwordLayout.visibility == View.VISIBLE) {
            FirebaseAnalyticsManager
                .logEvent(
                    "screen_view",
                    ForcePasswordAnalyticsManager.screenView("Set a New Password", firstVisit)
                )
        } else if (passwordSuccessLayout.visibility == View.VISIBLE &&
            toolbarTitle.text == getString(R.string.password_updated_title)) {
            FirebaseAnalyticsManager
                .logEvent(
                    "screen_view",
                    ForcePasswordAnalyticsManager.screenView("Password Updated", firstVisit)
                )
        } else {
            FirebaseAnalyticsManager
                .logEvent(
                    "screen_view",
                    ForcePasswordAnalyticsManager.screenView("Unable to Change Password", firstVisit)
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches observers owned by this activity from the response LiveData.
        forcePasswordViewModel?.changePasswordModelLiveData?.removeObservers(this)
    }
}
