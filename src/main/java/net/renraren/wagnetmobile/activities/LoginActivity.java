/*
 * Runs the login screen: it checks typed or remembered credentials on a background thread, then
 * sends a result code to a main-looper Handler that picks the next screen or an alert. A
 * forgot-password flow shares the same layout: it looks up the username through a view model, lets
 * the user pick email or SMS, and asks for a reset link on another thread. In that flow the submit
 * button's current label decides what a tap does. The threads share state through activity fields
 * (messageCode, lockMessage, responseMessage) and the application object (token, userID, lock and
 * password flags). A VALID result leads to requestWeatherGroups, which then sends
 * LICENSE_AGREEMENT or HIDE_WEATHER_TAB.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.torvotor.embrace.utilities.EmbraceManager;
import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity;
import com.torvotor.valley365.activities.BaseActivity;
import com.torvotor.valley365.activities.ContactDetailsActivity;
import com.torvotor.valley365.activities.ForcePwdChangeActivity;
import com.torvotor.valley365.activities.LicenseAgreementActivity;
import com.torvotor.valley365.activities.TabbedNavigationActivity;
import com.torvotor.valley365.networkutils.NetworkBuilder;
import com.torvotor.valley365.networkutils.NetworkRepository;
import com.torvotor.valley365.utilities.KeychainManager;
import com.torvotor.valley365.utilities.NetworkUtils;
import com.torvotor.valley365.utilities.Utilities;
import com.torvotor.valley365.utilities.Utils;
import com.torvotor.valley365.viewmodels.signalr.SignalRViewModel;
import com.torvotor.valley365.views.LoginLoadingView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.UserDetailsViewModel;
import net.renraren.wagnetmobile.dataobjects.UserDetailsResponseModel;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.views.LoadingView;
import net.renraren.wagnetmobile.views.ResizingTextView;

import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository;
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel;
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory;
import org.torvotor.forcepassword.ForcePasswordObserver;
import org.torvotor.uiutils.ViewModelFactory;

/**
 * Login screen, including the forgot password flow.
 */
public class LoginActivity extends BaseActivity {

    /** The UI handler   */
    public LoginActivityHandler requestHandler;

    /**
     * Values for Message.what that the background tasks post to requestHandler; handleMessage
     * switches on them, so they only need to be distinct from each other.
     */
    public static final int VALID = 100;
    public static final int INVALID = 200;
    public static final int NETWORK_ERROR = 300;

    /**
     * Handled by going straight to showDesiredActivity, skipping the account-validation check that
     * HIDE_WEATHER_TAB makes.
     */
    public static final int SHOW_WEATHER_TAB = 400;

    /**
     * Sent by GetWeatherGroupsTask when no new license has to be accepted; the handler then sends
     * unvalidated accounts to the contact details screen and everyone else to showDesiredActivity.
     */
    public static final int HIDE_WEATHER_TAB = 500;

    /**
     * Sent when a new license version exists for a customer account; the handler opens the license
     * screen and finishes this activity.
     */
    public static final int LICENSE_AGREEMENT = 600;

    /**
     * Used both for the plain invalid-login code and the invalid-with-attempts code; the handler
     * shows responseMessage in the invalid-login dialog.
     */
    public static final int INVALID_CREDENTIALS = 700;

    /** Logging tag   */
    private static final String TAG = "LoginActivity";

    /**
     * Written by the login thread from the "messageCode" entry of the server answer and copied to
     * the application, where presentLockedAccountAlert reads it back.
     */
    public Integer messageCode;
    public Integer reasonCode;
    public String lockText;
    /**
     * Lock state from the last login: 4 when the server sent non-empty lock text, 0 after a
     * locked-account code. The VALID handler shows a lock alert only when this is non-zero, and
     * showLockMessageAlert switches to the password-expiry title when it is 3.
     */
    public int lockMessage;
    public String responseMessage;
    /**
     * True while the forgot-password view is open; saved in onSaveInstanceState so a recreated
     * activity reopens that view.
     */
    private Boolean tappedOnForgetPassword = false;
    public ConstraintLayout loginFields;
    private LoginLoadingView loginLoadingView;
    private AppCompatTextView loginButton;
    private ConstraintLayout constraintLayout;

    /**
     * Publishes the remote password-change interval and two switches as LiveData; onCreate copies
     * them into fields and the application, and onDestroy removes the observers and releases it.
     */
    private ForcePasswordObserver forcePasswordManger;
    /**
     * Days the user may postpone a password change. It is parsed from the observed string and
     * stays at its last value (0 at first) if the string is not a number.
     */
    private int remoteInterval;
    /**
     * Date string saved under the user's ID when the user chose to change the password later. It
     * stays null if none is stored, and showForcePasswordScreen treats null as due now.
     */
    private String savedLaterDate;
    /**
     * Days from savedLaterDate to today, filled by getSavedInterval and compared with
     * remoteInterval.
     */
    private int savedInterval;
    private AppCompatImageButton passwordVisibilityBtn;
    private AppCompatTextView demoButton;
    private CheckBox loginSwitch;
    private ResizingTextView rememberMeLabel;
    private ResizingTextView label;
    private ScrollView scrollView;
    /**
     * Masked contact values from the username lookup. They fill the radio labels and later the
     * success text, so they must be set before showForgotPasswordSuccessView runs.
     */
    private String maskedEmailId = "";
    private String maskedPhoneNumber = "";
    /**
     * Either "EMail" or "SMS", set when a radio option is chosen or preselected. It is passed to
     * the reset request and compared in showForgotPasswordSuccessView.
     */
    private String resetDeliveryType;
    /**
     * Username captured when the user continues from the username step; reused by the Send step so
     * later edits to the hidden field do not matter.
     */
    private String resetUserName;

    /**
     * progressBar belongs to the login overlay; forgotPasswordProgressBar belongs to the
     * forgot-password flow. The two showLoading methods each drive one of them.
     */
    private ProgressBar progressBar;
    private ProgressBar forgotPasswordProgressBar;

    /**
     * Whether the password is shown in plain text; updateVisibilityToggleBtn resets it to false
     * whenever the field is emptied.
     */
    private boolean isPasswordVisible = false;

    /**
     * Public because the static handler class changes these fields' backgrounds and reads their
     * text.
     */
    public EditText usernameField;
    public EditText passwordField;
    public EditText forgotPassUsernameField;
    public LoadingView loadingView;
    private AppCompatImageView mailImage;
    private AppCompatImageView backButton;
    public LinearLayout errorMessageLayout;
    public LinearLayout successMessageLayout;
    public AppCompatTextView errorMessageText;
    public AppCompatTextView successMessageText;
    public AppCompatTextView errorContactText;
    public AppCompatTextView successContactText;
    public AppCompatTextView titleText;
    public AppCompatTextView successTitleText;
    public AppCompatTextView placeHolderText;
    private ResizingTextView forgotPasswordButton;
    public AppCompatButton submitButton;
    public RelativeLayout resetpasswordFields;
    public RadioGroup resetRadioGroup;
    public RadioButton resetRadioEmail;
    public RadioButton resetRadioSms;

    /**
     * Scoped to this activity through ViewModelProvider, so they survive configuration changes and
     * the observers attached in onCreate keep receiving results.
     */
    private SignalRViewModel signalRViewModel;
    private UserDetailsViewModel userDetailsViewModel;

    private BillingDetailsByUserViewModel billingDetailsByUserViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Starts App Center's analytics and crash modules and logs a login event before any layout
        // work, so a failure later in onCreate can still be reported.
        AppCenter.start(getApplication(), "APP_CENTER_APP_SECRET",
                Analytics.class, Crashes.class);
        AppCenterUtility.logEvent(getApplication(), "App Login", "App Login");
        // Forces a font scale of 1 so the system font-size setting does not resize this screen.
        // scaledDensity becomes density times 1; for example density 2.625 with a system scale of
        // 1.3 gives 2.625 instead of about 3.41. This runs before super.onCreate and
        // setContentView so the views inflated next measure sp sizes with this density.
        Configuration configuration = new Configuration();
        float ratio = 1f;
        configuration.fontScale = ratio;

        getApplicationContext().getResources().getConfiguration().updateFrom(configuration);
        Configuration overrideConfiguration = getApplicationContext().getResources().getConfiguration();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = metrics.density * overrideConfiguration.fontScale;
        getBaseContext().getResources().updateConfiguration(overrideConfiguration, metrics);
        super.onCreate(savedInstanceState);
        
        /* Initialize the message handler for the background threads  */
        requestHandler = new LoginActivityHandler(this);
        // Phones are locked to portrait. A 411 by 891 dp screen has a smallest side of 411, below
        // 550, so it is locked; an 800 by 1280 dp tablet keeps free rotation.
        if(getSmallestWidthDp() <550)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        // Each view model gets its own factory and a new repository; the user-details one drives
        // the forgot-password lookup observed in observeUserDetails.
        signalRViewModel = new ViewModelProvider(this, new ViewModelFactory(new NetworkRepository())).get(SignalRViewModel.class);

        billingDetailsByUserViewModel = new ViewModelProvider(this, new BillingPlatformViewModelFactory(new BillingNetWorkCallsRepository())).get(BillingDetailsByUserViewModel.class);

        userDetailsViewModel = new ViewModelProvider(this, new ViewModelFactory(new NetworkRepository())).get(UserDetailsViewModel.class);

        // Both login fields share the focus listener for border and scrolling. Only the password
        // field's watcher also updates the eye toggle.
        usernameField = findViewById(R.id.username_edit_text);
        usernameField.addTextChangedListener(textChangedListener);
        usernameField.setOnFocusChangeListener(onFocusChangeListener);
        passwordField = findViewById(R.id.password_edit_text);
        passwordField.addTextChangedListener(passwordTextChangedListener);
        passwordField.setOnFocusChangeListener(onFocusChangeListener);
        // setTextCursorDrawable with a resource id exists only from API 29, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            usernameField.setTextCursorDrawable(R.color.black);
            passwordField.setTextCursorDrawable(R.color.black);
        }
        // The forgot-password field uses the same watcher as the username field, so typing in it
        // also re-evaluates the login and submit buttons.
        forgotPassUsernameField = findViewById(R.id.username_forgot_edit_text);
        forgotPassUsernameField.addTextChangedListener(textChangedListener);

        successMessageText = findViewById(R.id.success_message_text);
        placeHolderText = findViewById(R.id.place_holder_text);
        errorMessageLayout = findViewById(R.id.error_message_layout);
        successMessageLayout = findViewById(R.id.success_message_layout);
        successContactText = findViewById(R.id.success_contact_text);
        errorContactText = findViewById(R.id.error_contact_text);
        errorMessageText = findViewById(R.id.error_message_text);
        submitButton = findViewById(R.id.submit_button);
        resetpasswordFields = findViewById(R.id.rest_password_fields_layout);
        titleText = findViewById(R.id.title_text);
        successTitleText = findViewById(R.id.success_title_text);
        resetRadioGroup = findViewById(R.id.reset_radio_group);
        resetRadioEmail = findViewById(R.id.reset_radio_email);
        resetRadioSms = findViewById(R.id.reset_radio_sms);
        backButton = findViewById(R.id.back_button);
        mailImage = findViewById(R.id.mail_image);
        loginFields = findViewById(R.id.login_fields_layout);
        constraintLayout = findViewById(R.id.constraint_layout);
        scrollView = findViewById(R.id.scroll_layout);
        progressBar = findViewById(R.id.progress_bar);
        forgotPasswordProgressBar = findViewById(R.id.forgot_password_progress_bar);
        loginButton = findViewById(R.id.login_button);
        passwordVisibilityBtn = findViewById(R.id.password_visibility_toggle);
        demoButton = findViewById(R.id.demo_button);
        loginSwitch = (CheckBox) findViewById(R.id.switch1);
        rememberMeLabel = findViewById(R.id.remember_me_label);
        forgotPasswordButton = findViewById(R.id.support_button);
        // The forgot-password link and the forgot-password title use the same format string with a
        // question-mark argument, so both read the same.
        forgotPasswordButton.setText(getString(R.string.forgot_password_title, getString(R.string.question_mark)));
        titleText.setText(getString(R.string.forgot_password_title, getString(R.string.question_mark)));
        label = findViewById(R.id.label);
        ResizingTextView button = (ResizingTextView) findViewById(R.id.license_button);

        // Keeps the soft keyboard closed when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView suportLabel = (TextView) findViewById(R.id.version_label);
        TextView moreSupport = (TextView) findViewById(R.id.copyright_textView);
        String versionName = "3.8.9";
        suportLabel.setText(getString(R.string.version_name,versionName));
        moreSupport.setText(getString(R.string.login_page_copyright_label, String.valueOf((Calendar.getInstance()).get(Calendar.YEAR))));

        // On this first call loginLoadingView is still null, so showLoadingView only looks the
        // overlay up and hides it.
        showLoadingView(false);
        // The stay-logged-in choice lives in the app's private preferences (default false), while
        // the saved username and password come from KeychainManager; either may be null.
        SharedPreferences settings = getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
        boolean savedSwitchState	= settings.getBoolean("stayLoggedIn", false);
        String savedUsername = KeychainManager.INSTANCE.getUser(LoginActivity.this);
        String savedPassword = KeychainManager.INSTANCE.getPassword(LoginActivity.this);
        RenraRenApplication appState = (RenraRenApplication)getApplication();
        // The eye toggle starts disabled and half transparent with the password masked;
        // updateVisibilityToggleBtn enables it once the password field has text.
        passwordVisibilityBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eye_visibility_on));
        passwordVisibilityBtn.setBackgroundDrawable(null);
        passwordVisibilityBtn.setEnabled(false);
        passwordVisibilityBtn.setAlpha(0.5F);
        passwordVisibilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // The LiveData observers copy the remote settings into remoteInterval and into the
        // application's flags, where showForcePasswordScreen reads them after a successful login.
        if(forcePasswordManger == null)
        forcePasswordManger = new ForcePasswordObserver(LoginActivity.this, appState);
        forcePasswordManger.getInterval().observe(this, s -> {
            try {
                remoteInterval = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        });
        forcePasswordManger.getForcePwdUpdateTurnedOff().observe(this, b -> {
            appState.isForcePwdTurnedOff = b;
        });
        forcePasswordManger.getLaterAllowed().observe(this, b -> {
            appState.isLaterAllowed = b;
        });

        // Attach the lookup observers now, so results from a lookup started before a recreation
        // still reach the screen.
        observeUserDetails();

        // Keeps the saved credentials (possibly null) on the application until a manual, demo or
        // automatic login replaces them.
        appState.name = savedUsername;
        appState.pass = savedPassword;
        // The terms-of-use link logs a tap and opens the license screen without the extra that the
        // post-login license path adds.
        button.setOnClickListener(view -> {
            trackDeviceCommandEvent("Terms of use", "login_page");
            Intent licenseAgreement = new Intent(LoginActivity.this, LicenseAgreementActivity.class);
            startActivity(licenseAgreement);
        });
        System.out.println("user=" + savedUsername + " stayLoggedIn=" + savedSwitchState);
        // The saved state is set before the listener below is attached, so restoring it does not
        // write the preference back.
        loginSwitch.setChecked(savedSwitchState);

        // Each toggle is written at once with commit, which is synchronous, so the VALID handler
        // reads the current choice.
        loginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor prefEditor	= settings.edit();
                prefEditor.putBoolean("stayLoggedIn", isChecked);
                prefEditor.commit();
            }
        });

        // hide the action bar
        ActionBar supportActionBar = getSupportActionBar();
		// The login screen shows no action bar; getSupportActionBar may return null depending on
		// the theme.
		if( supportActionBar != null ) {
			supportActionBar.hide();
		}

        // user/pass is NOT null
        // AND the user checked the stay logged in checkbox
        if( !(savedUsername == null || savedPassword == null || !savedSwitchState) )
        {
            /* Populate the text fields for the user */
            usernameField.setText(savedUsername);
            // Automatic login needs a saved username, a saved password and the stay-logged-in box
            // all present; the fields are filled first so the user sees what is being sent.
            passwordField.setText(savedPassword);

            /* Only request the automatic login once */
            if( !appState.hasRequestedAutomaticLogin )
            {
                /* Initiate the automatic login process */
                validateLogin(savedUsername, savedPassword);
                // The flag lives on the application object, which outlives this activity, so
                // returning to or recreating the login screen does not log in again in the same
                // process.
                appState.hasRequestedAutomaticLogin = true;

                SharedPreferences.Editor manager = settings.edit();

                // Records that this login was automatic; apply writes it asynchronously.
                manager.putBoolean("isAutoLogin", true);
                manager.apply();

            }
        }

        // Cleared each time the login screen is created.
        appState.tokenIsInvalid = false;

        // Leaving the forgot-password username field performs a click on the submit button.
        // Whatever the button's current label selects runs then. A field that loses its focus
        // because it is hidden (the lookup's answer, the error view) is not left by the user.
        forgotPassUsernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isShown is false when the field or any ancestor is hidden, so focus lost by
                // hiding the field does not trigger a submit.
                if (!hasFocus && v.isShown()) {
                    submitButton.performClick();
                }
            }
        });

    }

    /**
     * Flips between masked and plain text and swaps the eye icon to match; the flag records the
     * new state.
     */
    private void togglePasswordVisibility() {
        if (isPasswordVisible) {
            passwordVisibilityBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eye_visibility_on));
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            isPasswordVisible = false;
        } else {
            passwordVisibilityBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eye_visibility_off));
            passwordVisibilityBtn.setBackgroundDrawable(null);
            passwordField.setTransformationMethod(null);
            isPasswordVisible = true;
        }
        // Puts the cursor back at the end of the text after the transformation method changes.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Both outcomes of the username lookup first hide the forgot-password spinner started in
     * continueToResetPasswordScreen, then choose between the contact choice and the error view.
     */
    private void observeUserDetails() {

        userDetailsViewModel.getUserDetailsModelLiveData().observe(this, responseModel -> {
            showLoadingBarView(false);
            // An answer that fails isValidResponse is treated the same as a failure and shows the
            // error view.
            if (isValidResponse(responseModel)) {
                showUserDetailsForResetPassword(responseModel);
            } else {
                showForgotPasswordErrorView();
            }
        });
        // No user with the name (or no answer): the error view.
        userDetailsViewModel.getFailureResponseLiveData().observe(this, failure -> {
            showLoadingBarView(false);
            showForgotPasswordErrorView();
        });

    }

    /**
     * Needs a non-null answer with a username and at least one contact value that is not null.
     * Empty strings still pass here; for example email "" and phone null passes, and
     * showUserDetailsForResetPassword then shows the error view.
     */
    private boolean isValidResponse(UserDetailsResponseModel responseModel) {
        return responseModel != null &&
                (responseModel.getEmail() != null || responseModel.getMobilephone() != null) &&
                responseModel.getUsername() != null;
    }

    /**
     * Turns the lookup answer into the contact-choice step: the title and button change to the
     * send texts, the username field is hidden, and the radio buttons are set up according to
     * which contact values are non-empty.
     */
    private void showUserDetailsForResetPassword(UserDetailsResponseModel responseModel) {
        ResponseState responseState = ResponseState.NEITHER;

        boolean isEmailPresent = responseModel.getEmail() != null && !responseModel.getEmail().isEmpty();
        boolean isMobilePresent = responseModel.getMobilephone() != null && !responseModel.getMobilephone().isEmpty();

        if (!isEmailPresent && !isMobilePresent) {
            showForgotPasswordErrorView();
        } else {
            // The radio listener is removed before clearCheck and setChecked run below, so those
            // programmatic changes do not fire it; updateSubmitButtonState attaches it again at
            // the end.
            resetRadioGroup.setOnCheckedChangeListener(null);
            disabledSubmitButton();
            // submitAction and onBackClick compare the button text with the literals "Continue",
            // "Back to Login" and "Send", so these string resources must read exactly those words
            // for taps to be routed.
            submitButton.setText(R.string.send);
            titleText.setText(R.string.send_link_reset_password_text);
            setViewVisibility(successMessageLayout, false);
            setViewVisibility(errorMessageLayout, false);
            setViewVisibility(resetRadioGroup, true);
            setViewVisibility(forgotPassUsernameField, false);
            setViewVisibility(placeHolderText, false);

            // Classification example: email "j***@host" with phone "" gives ONLY_EMAIL. Both
            // non-empty gives BOTH_PRESENT. The case where neither is present was already sent to
            // the error view above.
            if (isEmailPresent && isMobilePresent) {
                responseState = ResponseState.BOTH_PRESENT;
            } else if (isEmailPresent) {
                responseState = ResponseState.ONLY_EMAIL;
            } else if (isMobilePresent) {
                responseState = ResponseState.ONLY_MOBILE;
            }
            resetRadioGroup.requestFocus();
            resetRadioGroup.clearCheck();
            // With both contacts, both options show, none is checked and submit stays disabled
            // until the user picks one. With a single contact, that option is preselected, the
            // delivery type is set and submit is enabled and focused.
            switch (responseState) {
                case BOTH_PRESENT:
                case NEITHER:
                    resetRadioGroup.requestFocus();
                    disabledSubmitButton();
                    maskedEmailId = responseModel.getEmail();
                    resetRadioEmail.setText(getString(R.string.send_email_title, maskedEmailId));
                    maskedPhoneNumber = responseModel.getMobilephone();
                    resetRadioSms.setText(getString(R.string.send_sms_title, maskedPhoneNumber));
                    setViewVisibility(resetRadioEmail, true);
                    setViewVisibility(resetRadioSms, true);
                    resetRadioSms.setChecked(false);
                    resetRadioEmail.setChecked(false);

                    break;
                case ONLY_EMAIL:
                    maskedEmailId = responseModel.getEmail();
                    resetRadioEmail.setText(getString(R.string.send_email_title, maskedEmailId));
                    resetDeliveryType = "EMail";
                    resetRadioEmail.setChecked(true);
                    enabledSubmitButton();
                    submitButton.requestFocus();
                    setViewVisibility(resetRadioEmail, true);
                    setViewVisibility(resetRadioSms, false);

                    break;
                case ONLY_MOBILE:
                    maskedPhoneNumber = responseModel.getMobilephone();
                    resetRadioSms.setText(getString(R.string.send_sms_title, maskedPhoneNumber));
                    resetDeliveryType = "SMS";
                    resetRadioSms.setChecked(true);
                    enabledSubmitButton();
                    submitButton.requestFocus();
                    setViewVisibility(resetRadioEmail, false);
                    setViewVisibility(resetRadioSms, true);

                    break;
            }

            // Attach the radio listener only now, after every programmatic check change above.
            updateSubmitButtonState();
        }
    }

    /**
     * Which contact values the lookup returned; it selects the radio layout in
     * showUserDetailsForResetPassword.
     */
    enum ResponseState {BOTH_PRESENT, ONLY_EMAIL, ONLY_MOBILE, NEITHER}

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take up no layout space.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    /**
     * The listener maps the checked radio to a delivery type and enables submit. An id of -1, as
     * after clearCheck, disables submit again.
     */
    private void updateSubmitButtonState() {
        resetRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == -1) {
                disabledSubmitButton();
            } else if (checkedId == R.id.reset_radio_email) {
                resetDeliveryType = "EMail";
                enabledSubmitButton();
                submitButton.requestFocus();
            } else if (checkedId == R.id.reset_radio_sms) {
                resetDeliveryType = "SMS";
                enabledSubmitButton();
                submitButton.requestFocus();
            }
        });
    }

    /**
     * Shows the failure view. The button label becomes "Back to Login", so the next submit tap
     * returns to the login fields, while the back arrow reopens the username step. Hiding the
     * username field makes it lose focus, which its focus listener ignores because the field is no
     * longer shown.
     */
    private void showForgotPasswordErrorView() {
        Utilities.hideKeyboard(getCurrentFocus(), LoginActivity.this);
        submitButton.setText(R.string.back_to_login);
        errorMessageText.setText(R.string.reset_password_message1);
        titleText.setText(getString(R.string.success_check_text, getString(R.string.kEmail)));
        errorContactText.setText(contactUsText(getString(R.string.reset_password_message2)));
        // LinkMovementMethod is what passes taps in the text on to the ClickableSpan; without it
        // the "Contact Us" phrase would not respond.
        errorContactText.setMovementMethod(LinkMovementMethod.getInstance());
        forgotPassUsernameField.setVisibility(View.GONE);
        successMessageLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.VISIBLE);
        resetRadioGroup.setVisibility(View.GONE);
        errorContactText.setVisibility(View.VISIBLE);
        placeHolderText.setVisibility(View.GONE);
        errorMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the first "Contact Us" in the message a link to the support page, drawn in the primary
     * blue and without an underline. The phrase must appear with that exact case, because the span
     * range comes from indexOf; for example, if it starts at index 20 the span covers 20 to 30.
     */
    private SpannableString contactUsText(String message) {
        SpannableString ss = new SpannableString(message);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openLink(getString(R.string.support_page_url));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(LoginActivity.this.getColor(R.color.primary_blue));
            }
        };
        int startIndex = message.indexOf("Contact Us");
        int endIndex = startIndex + "Contact Us".length();
        ss.setSpan(clickableSpan1, startIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Check if preferences are set when the activity is resumed.
     */
    @Override
    protected void onResume()
    {
        // Re-checks the login button, since fields may have been filled while the activity was
        // away.
        super.onResume();
        validateLoginCredentials();
    }

    /**
     * Validates the Login
     * @param usernameInput The username to validate
     * @param passwordInput The password to validate
     */
    public void validateLogin(String usernameInput, String passwordInput) {
        // Starts the "Login" trace, which the login thread stops, shows the login overlay and logs
        // the tap. Only then are the inputs checked, so the overlay is already up when the check
        // runs.
        EmbraceManager.startEmbraceTracking("Login");
        showLoadingView(true);
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getLoginAnalyticsParams());

        // No task starts when the helper reports a null or empty username or password.
        if(Utilities.checkUsernameTokenOrPwdNullOrEmpty(usernameInput, passwordInput)) {
            return;
        }
        // The server call blocks, so it runs on its own thread; its result returns through
        // requestHandler on the main thread.
        GetNewAPIUserIDTask newAPILoginTask = new LoginActivity.GetNewAPIUserIDTask(usernameInput, passwordInput);
        new Thread(newAPILoginTask).start();
    }

    /**
     * Builds the network API from the application state, then asks the view model for the user's
     * details. The username is appended to the path as typed, so "jdoe" ends the URL with "/jdoe"
     * if the resource path ends with a slash. The answer arrives in the LiveData observed by
     * observeUserDetails.
     */
    public void validateResetPassword(String usernameInput) {
        NetworkBuilder.createNetworkAPI((RenraRenApplication)getApplication());
        String url = getString(R.string.apiPath) + getString(R.string.userDetailsByUsernameURL)+usernameInput;
        userDetailsViewModel.getUserDetailsByUserName(url);
    }

    /**
     * Requests the weather
     */
    public void requestWeatherGroups()
    {
        // GetWeatherGroupsTask only decides between the license screen and HIDE_WEATHER_TAB; it is
        // started after a VALID login and from the lock alert's OK button.
        GetWeatherGroupsTask weatherRequestTask = new LoginActivity.GetWeatherGroupsTask();
        new Thread(weatherRequestTask).start();
    }


    /**
     * Presents an Alert to the User.
     */
    public void presentNetworkErrorAlert()
    {
        // Hides the login overlay first so the screen is usable again once the dialog closes.
        showLoadingView(false);

        try{
            AlertDialog.Builder alert  = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);

            alert.setIcon(R.drawable.yellow_alert);
            alert.setTitle(getString(R.string.network_error));
            alert.setMessage(getString(R.string.network_error_message));
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            // BadTokenException happens when the window is gone, for example the activity finished
            // while the login thread was running; the dialog is then skipped.
            alert.create().show();
        } catch (final WindowManager.BadTokenException e) {
            /*
             * Catches exception when activity not active(while showing dialog) to avoid crash
             */
        }

    }

    /**
     * Presents an Locked Account Error Message to the User.
     */
    public void presentLockedAccountAlert() {
        // Reads the code the login thread stored on the application rather than the activity
        // field, then lets getLockAlertMessageNew choose the text.
        RenraRenApplication appState = (RenraRenApplication)getApplication();
        getLockAlertMessageNew(appState.messageCode);

    }

    /**
     * Presents an Invalid Login Error to the User.
     */
    public void presentInvalidLoginAlert(String msg)
    {
        // Hides the login overlay and shows msg under the invalid-login title. msg may be the
        // server's message or the local empty-field text.
        showLoadingView(false);
        try{
            AlertDialog.Builder alert  = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);

            alert.setIcon(R.drawable.yellow_alert);
            alert.setTitle(getString(R.string.invalid_login));
            alert.setMessage(msg);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });

            alert.create().show();
        } catch (final WindowManager.BadTokenException e) {
            /*
             * Catches exception when activity not active(while showing dialog) to avoid crash
             */
        }
    }

    /**
     * Leaves the forgot-password view and clears the flag so a recreation does not reopen it.
     */
    public void cancelAction(View v) {
        resetpasswordFields.setVisibility(View.GONE);
        loginFields.setVisibility(View.VISIBLE);
        tappedOnForgetPassword = false;
    }

    /**
     * The back arrow's action depends on the current step, read from the submit label. On the
     * username step ("Continue") it returns to login. From the contact choice ("Send") or the
     * result views ("Back to Login") it reopens the username step; the typed username is kept
     * because the view is the back button.
     */
    public void onBackClick(View v) {
        String submitButtonTitle = submitButton.getText().toString();
        switch (submitButtonTitle) {
            case "Continue":
                Utilities.hideKeyboard(v, LoginActivity.this);
                backToLogin();
                break;

            case "Back to Login":
                forgotPasswordAction(v);
                break;
            case "Send":
                forgotPasswordAction(v);
                break;
            default:
                break;
        }
    }

    /**
     * Same effect as cancelAction; this one is called from code instead of from the layout.
     */
    public void backToLogin() {
        resetpasswordFields.setVisibility(View.GONE);
        loginFields.setVisibility(View.VISIBLE);
        tappedOnForgetPassword = false;
    }

    /**
     * Shows the username step, then enables or disables submit for the field's current text. The
     * flag is set so onSaveInstanceState records that this view is open.
     */
    public void forgotPasswordAction(View v) {
        showForgotPasswordView(v);
        validateUserName();
        tappedOnForgetPassword = true;
    }

    /**
     * Resets the forgot-password layout to the username step, with every other part of the flow
     * hidden.
     */
    void showForgotPasswordView(View v) {
        titleText.setText(getString(R.string.forgot_password_title, getString(R.string.question_mark)));
        submitButton.setText(getString(R.string.continue_title));
        // The username is cleared for every caller except the back arrow; for example, a
        // recreation passes a new View with no id and gets an empty field.
        if(v.getId()!= R.id.back_button)
        forgotPassUsernameField.setText("");
        resetRadioGroup.setVisibility(View.GONE);
        successMessageLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.GONE);
        loginFields.setVisibility(View.GONE);
        mailImage.setVisibility(View.GONE);
        successTitleText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        forgotPasswordProgressBar.setVisibility(View.GONE);
        resetpasswordFields.setVisibility(View.VISIBLE);
        forgotPassUsernameField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        placeHolderText.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the link-sent view for the chosen channel. Only the exact string "EMail" selects the
     * email texts; any other value, "SMS" included, gets the SMS texts. The masked contact comes
     * from the earlier lookup.
     */
    void showForgotPasswordSuccessView(String deliverType) {
        titleText.setVisibility(View.GONE);
        resetRadioGroup.setVisibility(View.GONE);
        successMessageLayout.setVisibility(View.VISIBLE);
        successTitleText.setVisibility(View.VISIBLE);
        errorMessageLayout.setVisibility(View.GONE);
        mailImage.setVisibility(View.VISIBLE);
        submitButton.setText(getString(R.string.back_to_login));
        forgotPassUsernameField.setVisibility(View.GONE);
        forgotPasswordProgressBar.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // The username is cleared here so the next visit to the username step starts empty.
        forgotPassUsernameField.setText("");
        if (deliverType.equals("EMail")) {
            successTitleText.setText(getString(R.string.success_check_text, getString(R.string.kEmail)));
            successContactText.setText(contactUsText(getString(R.string.reset_password_contactus, getString(R.string.kEmail))));
            successMessageText.setText(getString(R.string.mail_reset_password_link, maskedEmailId));
        } else {
            successTitleText.setText(getString(R.string.success_check_text, getString(R.string.kMessages)));
            successContactText.setText(contactUsText(getString(R.string.reset_password_contactus, getString(R.string.kSms))));
            successMessageText.setText(getString(R.string.sms_reset_password_link, maskedPhoneNumber));
        }
        successContactText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Maps the server's lock reason code to a message. 1035 selects the payment text and is the
     * only case that passes true for isPayment; any unlisted code falls back to the
     * account-information text.
     */
    public void getLockAlertMessageNew(int reasonCode) {
        switch (reasonCode) {
            case 1035:
                //payment
                showLockMessageAlert(getString(R.string.payment), true);
                break;
            case 1036:
                //account information
                showLockMessageAlert(getString(R.string.account_information_needed), false);
                break;
            case 1037:
                //invalid attempts
                showLockMessageAlert(getString(R.string.maximum_invalid_attempts), false);
                break;
            case 1034:
                //not currently used
                showLockMessageAlert(getString(R.string.not_currently_used), false);
                break;
            default:
                showLockMessageAlert(getString(R.string.account_information_needed), false);
                break;
        }
    }

    /**
     * A lockMessage of 3 picks the password-expiry title and every other value the account-lock
     * title. Pressing OK continues the login through requestWeatherGroups unless the application
     * marks the account locked, in which case the overlay is hidden and the user stays here.
     */
    private void showLockMessageAlert(String lockMsg, boolean isPayment) {
        AlertDialog.Builder alert  = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        if (lockMessage == 3) {
            alert.setTitle(getString(R.string.password_expiration_title));
        }else {
            alert.setTitle(R.string.account_lock_title);
        }
        alert.setMessage(lockMsg);
        alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            RenraRenApplication appState = (RenraRenApplication) getApplication();
            if (!appState.isLocked) {
                requestWeatherGroups();
            } else
                showLoadingView(false);

        });
        alert.create().show();
    }

    /**
     * Performs Required Actions When "Demo User" Button is Selected
     * @param view The required view parameter
     */
    public void demoLogin(View view)
    {
        // Fills both fields with the demo credentials from resources, stores them on the
        // application and logs in. showDesiredActivity later recognises this username and skips
        // the password checks.
        usernameField.setText(getString(R.string.demo_username_v365));
        passwordField.setText(getString(R.string.demo_password_v365));
        RenraRenApplication appState = (RenraRenApplication)getApplication();
        appState.name = usernameField.getText().toString();
        appState.pass = passwordField.getText().toString();
        validateLogin(appState.name, appState.pass);
    }

    /**
     * Performs Required Actions When "Weather Demo" Button is Selected
     * @param view The required view parameter
     */
    public void weatherDemoLogin(View view)
    {
        // Same as demoLogin but with the weather demo account; that username is not matched in
        // showDesiredActivity, so its password goes through the usual checks.
        usernameField.setText(getString(R.string.demo_weather_username_v365));
        passwordField.setText(getString(R.string.demo_weather_password_v365));
        RenraRenApplication appState = (RenraRenApplication)getApplication();
        appState.name = usernameField.getText().toString();
        appState.pass = passwordField.getText().toString();

        validateLogin(appState.name, appState.pass);
    }

    /**
     * Performs Required Actions When "Login" Button is Selected
     * @param view The required view parameter
     */
    public void userLogin(View view)
    {
        // The credentials go onto the application before validation, so later steps such as
        // saveUserNamePassword read what was typed.
        Utilities.hideKeyboard(getCurrentFocus(), LoginActivity.this);
        String usernameInput = usernameField.getText().toString();
        String passwordInput = passwordField.getText().toString();
        RenraRenApplication appState = (RenraRenApplication)getApplication();
        appState.name = usernameInput;
        appState.pass = passwordInput;

        // user and pass are not empty
        if( !( usernameInput.isEmpty() || passwordInput.isEmpty() ) )
        {
            validateLogin(usernameInput, passwordInput);
        }

        // display alert because username and/or password is empty
        else {
            // An empty username or password never reaches the network; the dialog shows the local
            // invalid-login text instead.
            presentInvalidLoginAlert(getString(R.string.invalid_login_text));
        }
    }

    /**
     * Dispatches on the button's current label: "Continue" looks up the username, "Back to Login"
     * returns to login, and "Send" requests the reset link. Any other label does nothing.
     */
    public void submitAction(View view) {
        String submitButtonTitle = submitButton.getText().toString();
        switch (submitButtonTitle) {
            case "Continue":
                continueToResetPasswordScreen();
                break;

            case "Back to Login":
                backToLogin();
                break;
            case "Send":
                // Send runs only while online. It shows the spinner and starts the reset request
                // with the username and channel captured in the earlier steps.
                if (new NetworkUtils(this).isNetworkOnline()) {
                    showLoadingBarView(true);
                    GetResetPassword getMessageTask = new GetResetPassword(resetUserName, resetDeliveryType);
                    new Thread(getMessageTask).start();
                } else {
                    Utils.showNetworkErrorAlert(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty username shows a toast and stays on this step. Otherwise, when online, it shows the
     * spinner and starts the lookup, whose result arrives through observeUserDetails.
     */
    private void continueToResetPasswordScreen() {
        Utilities.hideKeyboard(getCurrentFocus(), LoginActivity.this);
        resetUserName = forgotPassUsernameField.getText().toString();
        if (resetUserName.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_valid_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (new NetworkUtils(this).isNetworkOnline()) {
            showLoadingBarView(true);
            validateResetPassword(resetUserName);

        } else {
            Utils.showNetworkErrorAlert(this);
        }
    }

    /**
     * Performs Required Actions When "Support" Button is Selected
     * @param view The required view parameter
     */
    public void supportAction(View view)
    {
        // Opens the same support page as forgetPasswordAction.
        openLink("https://www.portal.example/index.php?content=support");
    }

    /**
     * Sends User to Forget Password Webpage When "Forgot your Username or Password?" Button is Selected
     * @param view The required view parameter
     */
    public void forgetPasswordAction(View view)
    {
        openLink("https://www.portal.example/index.php?content=support");
    }

    /**
     * Performs Required Actions When "Contact Us" Button is Selected.
     * @param view The required view parameter
     */
    public void contactUsAction(View view)
    {
        openLink(getString(R.string.support_page_url));
    }

    /**
     * Opens the marketing home page
     * @param view The required view parameter
     */
    public void marketingAction(View view)
    {
        openLink("http://irrigation.example/");
    }

    /**
     * Opens the company website
     * @param view The required view parameter
     */
    public void websiteAction(View view)
    {
        openLink("https://www.portal.example");
    }

    /**
     * Opens the legal policy page
     * @param view The required view parameter
     */
    public void legalAction(View view)
    {
        openLink("http://www.legal.example/legal-policy");
    }

    /**
     * Method to Open Link in Web Browser
     * @param url The URL link to be opened.
     */
    public void openLink(String url)
    {
        // Opens the URL in whatever app handles ACTION_VIEW for it; if no app is installed for it,
        // the tap does nothing.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            /*
             * Catches exception when URL not supported by any app installed on device.
             */
        }
    }

    /**
     * Returns the lock message for the given lock type
     * @param lockType The type of the lock
     * @param lockMessageText The lock message received from the server
     */
    public String getLockAlertMessage(int lockType, String lockMessageText)
    {
        // Types 1 and 3 return fixed texts whatever lockMessageText holds; a non-numeric or null
        // text only causes a caught exception. Type 4 returns the server text itself, and any
        // other type returns an empty string.
        switch (lockType) {
            case 1:
                try {
                    Integer.parseInt(lockMessageText);
                } catch (NumberFormatException | NullPointerException e) {
                }
                return getString(R.string.account_lock_message);
            case 2:
                return getString(R.string.account_lock_message_2);
            case 3:
                try {
                    Integer.parseInt(lockMessageText);
                } catch (NumberFormatException | NullPointerException e) {
                }
                return getString(R.string.password_expiration_message);
            case 4:
                return lockMessageText;
            default:
                return "";
        }
    }

    /**
     * Returns the smaller screen dimension in dp
     */
    public float getSmallestWidthDp()
    {
        // Converts pixels to dp by dividing by density and returns the smaller side. For example,
        // 1080 by 2340 px at density 2.625 gives about 411 by 891 dp, so it returns about 411.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        System.out.println("width is " + widthDp);
        System.out.println("height is " + heightDp);
        return Math.min(widthDp, heightDp);
    }

    /**
     * Returns the larger screen dimension in dp
     */
    public float getLargestWidthDp()
    {
        // Same conversion as getSmallestWidthDp but returns the larger side, about 891 in that
        // example.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        System.out.println("width is " + widthDp);
        System.out.println("height is " + heightDp);
        return Math.max(widthDp, heightDp);
    }

    /**
     * Authenticates the user on a background thread
     */
    private class GetNewAPIUserIDTask implements Runnable
    {
        /**
         * Credentials are copied in when the task is built, so edits to the fields during the
         * request do not change what is sent.
         */
        private String _username = null;
        private String _password = null;

        /**
         * Constructs a new instance with the provided username and password
         * @param username The username to authenticate
         * @param password The users password
         */
        private GetNewAPIUserIDTask(String username, String password)
        {
            _username 	= username;
            _password 	= password;
        }

        /**
         * Requests the UserID using the Username and Password
         */
        public void run()
        {
            // Runs on a worker thread. It calls the blocking token request, stores the result
            // codes on the activity and the application, and reports through requestHandler or,
            // for the payment lock, starts the next screen directly.
            RenraRenApplication appState = (RenraRenApplication)getApplication();

            /*
             * Requests the token and the lock messages for the UserID using the Username and Password
             */
            HashMap<String, String> tokenandLockMessges = appState.getTokenandLockMessges(_username, _password);
            String token = tokenandLockMessges.get("token");
            String uid = tokenandLockMessges.get("uid");
            // The answer must hold a numeric "messageCode"; a missing or non-numeric value throws
            // here and no message is sent.
            messageCode = Integer.parseInt(tokenandLockMessges.get("messageCode"));
            appState.messageCode = messageCode;
            lockText = tokenandLockMessges.get("lockMessage");

            // Any non-empty lock text marks the login as carrying a lock message (4), which the
            // VALID handler uses to decide on showing a lock alert.
            if(lockText != null && !lockText.equals("")){
                lockMessage = 4;
            }
            responseMessage = tokenandLockMessges.get("message");

            EmbraceManager.stopEmbraceTracking("Login");

            // The branches are tested in order: invalid login, payment lock, other locks, invalid
            // with attempts, then success when a token exists or the account is flagged locked.
            // Anything else is reported as a network error.
            if (messageCode == RenraRenApplication.LoginErrorMessageType.LOGIN_INVALID_ERROR.getError()) {
                responseMessage = tokenandLockMessges.get(getString(R.string.kmessage));
                // Views may only be changed on the UI thread, so the red borders are posted there.
                runOnUiThread(() -> {
                    usernameField.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.red_background_border));
                    passwordField.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.red_background_border));
                });
                Message msg = Message.obtain(requestHandler, INVALID_CREDENTIALS);
                requestHandler.sendMessage(msg);
            } else if (messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT.getError()) {
                // A payment lock still stores the token and user ID and opens the main tabs
                // directly, skipping the handler, the license check and the password checks.
                appState.token = token;
                appState.userID = uid;
                Utils.clearUserPreference(LoginActivity.this, false);
                SharedPreferences startPrefs = getSharedPreferences("RENRAREN_PREFS", 0);
                // create and edit the preference editor that will be modified
                SharedPreferences.Editor manager = startPrefs.edit();
                manager.putString("token", appState.token);
                manager.putBoolean("observeDST", appState.observeDST);
                manager.apply();
                // save the userID to the FirebaseAnalytics
                FirebaseAnalyticsManager.logUserScope(appState);
                EmbraceManager.logUserDetails(appState.name, appState.userID);
                Intent tabbedNavIntent = null;

                tabbedNavIntent = new Intent(LoginActivity.this, TabbedNavigationActivity.class);
                startActivity(tabbedNavIntent);

                LoginActivity.this.finish();
            } else if (messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_ACCOUNT_INFO.getError()
                    || messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_CLOSED_ACCOUNT.getError()
                    || messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_MAX_ATTEMPT.getError()
                    || messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT.getError()) {
                // For these lock codes lockMessage is reset to 0 and INVALID is sent, which shows
                // the lock alert for appState.messageCode.
                lockMessage = 0;
                Message msg = Message.obtain(requestHandler, INVALID);
                requestHandler.sendMessage(msg);
            } else if(messageCode ==RenraRenApplication.LoginErrorMessageType.LOGIN_INVALID_ERROR_WITH_ATTEMPTS.getError()){
                // The message text is read using the key from the kmessage string resource.
                responseMessage = tokenandLockMessges.get(getString(R.string.kmessage));
                runOnUiThread(() -> {
                    usernameField.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.red_background_border));
                    passwordField.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.red_background_border));
                });
                Message msg = Message.obtain(requestHandler, INVALID_CREDENTIALS);
                System.out.println(msg);
                requestHandler.sendMessage(msg);
            }

            /* If they were able to get a token, the credentials were valid   */
            else if( token != null || appState.isLocked) {
                // Future-lock codes still let the user in. The flag is written synchronously with
                // commit and also set on the application, so a later screen can show the
                // upcoming-lock alert.
                if (messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT.getError()
                        || messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_PAYMENT.getError()
                        || messageCode == RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO.getError()) {
                    Boolean isFutureAccountLocked = (PreferenceManager.getDefaultSharedPreferences(appState)
                            .edit().putBoolean("isFutureAccountLocked", true)).commit();
                    appState.shouldShowFutureLockMessageAlert=true;
                }
                appState.token = token;
                appState.userID = uid;
                // User preferences are cleared before the new token is written; commit makes the
                // write finish before VALID is sent.
                Utils.clearUserPreference(LoginActivity.this, false);
                SharedPreferences startPrefs = getSharedPreferences("RENRAREN_PREFS", 0);
                // create and edit the preference editor that will be modified
                SharedPreferences.Editor manager = startPrefs.edit();
                manager.putString("token", appState.token);
                manager.putBoolean("observeDST", appState.observeDST);
                manager.commit();

                Message msg = Message.obtain(requestHandler, VALID);
                requestHandler.sendMessage(msg);
            }

            /* The token is null, so the login was not authenticated    */
            else
            {
                // No token and no lock flag is reported as a network error, because a rejected
                // login would have matched one of the codes above.
                Message msg = Message.obtain(requestHandler, NETWORK_ERROR);
                requestHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Requests a password reset link on a background thread
     */
    private class GetResetPassword implements Runnable
    {
        /**
         * Holds the username and delivery type captured from the flow's fields when Send was
         * tapped.
         */
        private String _username = null;
        private String _deliveryType = null;

        /**
         * Constructs a new instance with the provided username and delivery type
         * @param username The username whose password is reset
         * @param deliveryType The way the reset link is delivered
         */
        private GetResetPassword(String username, String deliveryType)
        {
            _username = username;
            _deliveryType = deliveryType;
        }

        /**
         * Requests the password reset for the Username
         */
        public void run()
        {
            // Runs the blocking reset request off the UI thread. The status is read using the key
            // from the kstatus string resource.
            RenraRenApplication appState = (RenraRenApplication)getApplication();

            String status = (String) appState.getResetResponse(_username, _deliveryType).get(getString(R.string.kstatus));
            // The result is shown on the UI thread: the spinner is hidden and submit re-enabled
            // either way. Only a status equal to the kSuccess resource shows the link-sent view;
            // any other value, null included, shows the error view.
            runOnUiThread(() -> {
                showLoadingBarView(false);
                enabledSubmitButton();
                if (status != null && status.equals(getString(R.string.kSuccess))) {
                    showForgotPasswordSuccessView(_deliveryType);
                } else {
                    showForgotPasswordErrorView();
                }
            });

        }
    }

    /**
     * Calculates the number of days since the date the user chose to change
     * the password later
     */
    private void getSavedInterval(){
        // Reads the date saved under the current user ID, so it must run after the login has set
        // appState.userID. Today is formatted as yyyy-MM-dd, and the day difference between the
        // two goes into savedInterval.
        RenraRenApplication appState = (RenraRenApplication) this.getApplication();
        SharedPreferences settings = this.getSharedPreferences("RENRAREN_PREFS",
                Context.MODE_PRIVATE);
        savedLaterDate = settings.getString(appState.userID, null);

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault());
        Date currentDate = new Date();
        String todaysDate = simpleDateFormat.format(currentDate);

        // Without a saved date, savedInterval keeps its previous value; showForcePasswordScreen
        // treats the null date as due anyway. A parse failure also leaves savedInterval unchanged.
        if (savedLaterDate != null) {
            try {
                savedInterval = Utilities.calculateDayDifference(todaysDate, savedLaterDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls the user to the desired activity
     * Tabbed view or Force change pwd screen
     */
    private void showDesiredActivity(){
        // The demo username always goes to the main tabs. Any other user reaches them only if the
        // typed password passes isValidPassword and no forced change is due; otherwise the
        // credentials are saved and the force-change screen opens. The login screen then finishes.
        String passFromUser = passwordField.getText().toString();
        Intent activity;
        if(usernameField.getText().toString().equals(getString(R.string.demo_username_v365))){
            activity = new Intent(LoginActivity.this,TabbedNavigationActivity.class);
        } else {
            boolean isValidPassword = Utilities.isValidPassword(passFromUser);
            if(isValidPassword && !showForcePasswordScreen()){
                activity = new Intent(LoginActivity.this,TabbedNavigationActivity.class);
            } else{
                activity = new Intent(LoginActivity.this,ForcePwdChangeActivity.class);
                Utilities.saveUserNamePassword(LoginActivity.this);
            }

        }
        startActivity(activity);
        finish();
    }

    /**
     * Method is used to decide user state =  should be redirected to force password change
     * screen or not
     */
    private boolean showForcePasswordScreen() {
        // Forces a change when the annual-update flag is set. Otherwise it forces one only if
        // forcing is not turned off and the password is flagged not secure, and then when
        // postponing is not allowed or the postponement ran out. For example, with postponing
        // allowed and remoteInterval 30, a savedInterval of 31 forces the change, 12 does not, and
        // no saved date does.
        boolean isForceChangePassword = false;
        RenraRenApplication appState = (RenraRenApplication) this.getApplication();
        boolean isAnnualPwdUpdateFalg = appState.isAnnualPwdUpdate;

        if (isAnnualPwdUpdateFalg) {

            isForceChangePassword = true;
        }
        else {
            if (!appState.isForcePwdTurnedOff) {
                if (appState.isPasswordNotSecured) {
                    if (appState.isLaterAllowed) {
                        if (savedInterval >= remoteInterval || savedLaterDate == null) {
                            // Update Now
                            isForceChangePassword = true;
                        }
                    } else {
                        isForceChangePassword = true;
                    }
                }
            }
        }
        return isForceChangePassword;
    }

    /**
     * Static, holding the activity only through a WeakReference, so messages still queued do not
     * keep a finished activity in memory.
     */
    private static class LoginActivityHandler extends Handler {

        /** Required reference to the UI   */
        private final WeakReference<LoginActivity> _thisActivity;

        /**
         * Constructor
         * @param activity The activity this handler reports to
         */
        public LoginActivityHandler(LoginActivity activity)
        {
            // Bound to the main looper, so handleMessage runs on the UI thread even though the
            // worker threads send the messages.
            super(Looper.getMainLooper());
            _thisActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final LoginActivity thisActivity = _thisActivity.get();

            RenraRenApplication appState = null;
            SharedPreferences startPrefs = null;

            switch (msg.what)
            {
                case LoginActivity.VALID:
                {
                    /**
                     *   All these preference items are updated in the VALID case
                     * so that there is no chance some user data gets updated without the others.
                     *
                     */
                    appState = (RenraRenApplication)thisActivity.getApplication();
                    startPrefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);

                    // create and edit the preference editor that will be modified
                    SharedPreferences.Editor userProfileEdit = startPrefs.edit();
                    // The stay-logged-in choice decides below whether the credentials are saved
                    // for automatic login.
                    boolean stayLoggedIn = startPrefs.getBoolean("stayLoggedIn", false);

                    // put user name into the preference file
                    userProfileEdit.putString("user", appState.name);
                    // Only the user name and ID are kept in this preference file; any stored
                    // "pass" entry is removed, and the password is saved only through
                    // saveUserNamePassword.
                    userProfileEdit.remove("pass");

                    userProfileEdit.putString("userID", appState.userID);

                    userProfileEdit.putBoolean("isLoginSuccessful", true);
                    // finish all the writes to the preference edit
                    userProfileEdit.apply();

                    // Must run before the path reaches showDesiredActivity, which reads
                    // savedInterval and savedLaterDate through showForcePasswordScreen.
                    thisActivity.getSavedInterval();

                    if(stayLoggedIn)
                    {
                        Utilities.saveUserNamePassword(_thisActivity.get());
                    }
                    // Fresh principal and correlation IDs are made for each login before the
                    // SignalR negotiation starts on the view model.
                    appState.signalRPrinclipalId = Utilities.generatePrincipleId(_thisActivity.get());
                    appState.signalRCorrelationId = Utilities.generateRandomUUID();
                    NetworkBuilder.createNetworkAPISIgnalR(appState);
                    thisActivity.signalRViewModel.negotiationResponse(thisActivity.getString(R.string.signalRBaseURL) + thisActivity.getString(R.string.negotiateSignalR));
                    appState.userBalanceAPICompleted = false;
                    CreateNewUserActivity.Companion.assignDefaultValues();
                    // save the userID to the FirebaseAnalytics
                    FirebaseAnalyticsManager.logUserScope(appState);
                    EmbraceManager.logUserDetails(appState.name, appState.userID);

                    // Only before the first recorded login is the unit preference set from the
                    // account: unitsys "0" turns metric off and any other number turns it on.
                    // unitsys must be numeric or parseInt throws.
                    if( !startPrefs.getBoolean("hasLoggedIn", false) )
                    {
                        String countryLocale = Locale.getDefault().getCountry();
                        if (!countryLocale.equals("US") && !countryLocale.equals("LR")) {
                            countryLocale.equals("MM");
                        }

                        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(appState).edit();
                        pref.putBoolean("usesMetricUnits", (Integer.parseInt(appState.unitsys) == 0) ? false : true);
                        pref.apply();

                        startPrefs.edit().apply();
                    }

                    // by default, the app starts on the Control/Monitor tab
                    appState.selectedModule = RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL;
                    // Example: lock text was sent (lockMessage 4) and reasonCode is 1037, so the
                    // invalid-attempts alert appears and its OK button continues the login.
                    // Without a lock alert, an unlocked account goes on to the license check, and
                    // a locked one just hides the overlay.
                    if (thisActivity.lockMessage != 0 && appState.reasonCode > 0) {
                        thisActivity.getLockAlertMessageNew(appState.reasonCode);
                    } else if (!appState.isLocked) {
                        thisActivity.requestWeatherGroups();
                    } else
                        thisActivity.showLoadingView(false);

                    break;
                }

                /* A new license agreement has to be accepted first   */
                case LoginActivity.LICENSE_AGREEMENT:
                {

                    // Logs the user and the screen shown, opens the license screen with the
                    // "licenseAgreement" extra and finishes, so Back does not return to the login
                    // screen.
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RenraRenApplication appState = (RenraRenApplication)thisActivity.getApplication();
                            // save the userID to the FirebaseAnalytics
                            FirebaseAnalyticsManager.logUserScope(appState);
                            EmbraceManager.logUserDetails(appState.name, appState.userID);

                            FirebaseAnalyticsManager.logEvent("list_view_map_view_shown", FirebaseAnalyticsManager.postSuccessLoginAnalyticsParams("eula"));
                            Intent getEULAActivity = new Intent(thisActivity,
                                    LicenseAgreementActivity.class);
                            getEULAActivity.putExtra("licenseAgreement", "licenseAgreement");
                            thisActivity.startActivity(getEULAActivity);
                            thisActivity.finish();
                        }
                    });

                    break;
                }


                /* The account is locked and we'll notify the user   */
                case LoginActivity.INVALID:
                {
                    // The dialog is skipped when the activity is already finishing, because a
                    // dialog needs a live window.
                    FirebaseAnalyticsManager.logEvent("dialog_shown", FirebaseAnalyticsManager.postInvalidLoginAnalyticsParams());
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentLockedAccountAlert();
                            }
                        }
                    });

                    break;
                }

                /* The credentials were invalid and we'll notify the user   */
                case LoginActivity.INVALID_CREDENTIALS:
                {
                    // The task posted its own red borders before sending this message, so these
                    // borders are applied last and are the ones that stay on the fields.
                    FirebaseAnalyticsManager.logEvent("dialog_shown", FirebaseAnalyticsManager.postInvalidLoginAnalyticsParams());
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentInvalidLoginAlert(thisActivity.responseMessage);
                            }
                        }
                    });
                    thisActivity.usernameField.setBackground(ResourcesCompat.getDrawable(thisActivity.getResources(), R.drawable.red_bg_border, null));
                    thisActivity.passwordField.setBackground(ResourcesCompat.getDrawable(thisActivity.getResources(), R.drawable.red_bg_border, null));
                    break;
                }

                /* There was a network error with the device    */
                case LoginActivity.NETWORK_ERROR:
                {
                    // The alert also hides the login overlay, so the user can retry.
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentNetworkErrorAlert();
                            }
                        }
                    });

                    break;
                }

                /* Because everything was successful, we'll automatically advance to the next screen    */
                case LoginActivity.SHOW_WEATHER_TAB:
                {
                    // Goes straight to the tabs or the force-change screen.
                    thisActivity.showDesiredActivity();
                    break;
                }

                case LoginActivity.HIDE_WEATHER_TAB:
                {
                    // An isAccountValidated value of "0" sends the user to the contact details
                    // screen. Any other value takes the normal route through showDesiredActivity.
                    appState = (RenraRenApplication) thisActivity.getApplication();
                    FirebaseAnalyticsManager.logUserScope(appState);
                    EmbraceManager.logUserDetails(appState.name, appState.userID);
                    // accounts that are not validated yet go to the contact details screen
                    if (appState.isAccountValidated.equals("0")) {
                        FirebaseAnalyticsManager.logEvent("list_view_map_view_shown", FirebaseAnalyticsManager.postSuccessLoginAnalyticsParams("account_validation"));
                        thisActivity.startActivity(new Intent(thisActivity, ContactDetailsActivity.class));
                        thisActivity.finish();
                    } else {
                        thisActivity.showDesiredActivity();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Decides whether the license agreement has to be shown before continuing.
     */
    private class GetWeatherGroupsTask implements Runnable
    {
        /**
         * Runs on a worker thread and only reads application flags. A customer account
         * (case-insensitive match) with a newer license gets LICENSE_AGREEMENT; everyone else gets
         * HIDE_WEATHER_TAB.
         */
        public void run()
        {
            RenraRenApplication appState = (RenraRenApplication)getApplication();
            if (appState.isNewLicenseVersionAvailable && appState.userType.equalsIgnoreCase("customer")) {
                Message msg = Message.obtain(requestHandler, LoginActivity.LICENSE_AGREEMENT);
                requestHandler.sendMessage(msg);

            }
            else {
                Message msg = Message.obtain(requestHandler, LoginActivity.HIDE_WEATHER_TAB);
                requestHandler.sendMessage(msg);
            }


        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity and the activities below it in the same affinity, leaving the
        // app rather than returning to an earlier screen.
        if (this.isFinishing())
            return;

        finishAffinity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is saved; the step inside the forgot-password flow is not.
        outState.putBoolean("tappedOnForgetPassword", tappedOnForgetPassword);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreation that had the forgot-password view open reopens it at the username step with
        // an empty field, because the placeholder View has no id. The flag is cleared here and set
        // again by forgotPasswordAction.
        tappedOnForgetPassword = savedInstanceState.getBoolean("tappedOnForgetPassword");
        if (tappedOnForgetPassword) {
            tappedOnForgetPassword = false;
            forgotPasswordAction(new View(this));
        }
    }

    /**
     * Logs a button tap with the given title and screen name and an empty middle argument.
     */
    void trackDeviceCommandEvent(String ActionOnTitle, String ScreenPage) {
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInteractionsTermsOfUse(ActionOnTitle, "", ScreenPage));

    }

    /**
     * Shows or hides the loading dialog.
     * @param shouldShow True indicates the loading view should be displayed; false indicates it should be hidden.
     */
    @SuppressWarnings("WeakerAccess")
    private void showLoadingBarView(boolean shouldShow)
    {
        // Drives the forgot-password spinner. It first resets the login overlay, progress bar and
        // alpha if the overlay was found before, then finds the overlay again. Showing dims the
        // username field and submit button to 0.4; hiding restores them to 1.
        Log.d(TAG, "showLoadingView(" + shouldShow + ")");
        if (this.loginLoadingView != null) {
            this.loginLoadingView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            setAlpha(1f);
        }

        this.loginLoadingView = null;

        this.loginLoadingView = findViewById(R.id.loadingView);

        if(shouldShow) {
            Log.d(TAG, "shouldShow, set visible");
            this.loginLoadingView.setVisibility(View.VISIBLE);
            forgotPasswordProgressBar.setVisibility(View.VISIBLE);
            setAlphaForgotPassword(0.4f);
        }
        else {
            this.loginLoadingView.setVisibility(View.INVISIBLE);
            forgotPasswordProgressBar.setVisibility(View.GONE);
            setAlphaForgotPassword(1f);
        }
    }

    /**
     * Shows or hides the loading dialog.
     * @param shouldShow True indicates the loading view should be displayed; false indicates it should be hidden.
     */
    @SuppressWarnings("WeakerAccess")
    public void showLoadingView(boolean shouldShow)
    {
        // Drives the login overlay. It resets the overlay first, as showLoadingBarView does, then
        // either shows it with the login progress bar and dims the login controls to 0.7, or hides
        // both and restores full opacity.
        Log.d(TAG, "showLoadingView(" + shouldShow + ")");
        if (this.loginLoadingView != null) {
            this.loginLoadingView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            setAlpha(1f);
        }

        this.loginLoadingView = null;

        this.loginLoadingView = findViewById(R.id.loadingView);

        if(shouldShow) {
            Log.d(TAG, "shouldShow, set visible");
            this.loginLoadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            setAlpha(0.7f);
        }
        else {
            this.loginLoadingView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            setAlpha(1f);
        }
    }

    /**
     * Disable password visibility toggle button
     */
    private void disablePasswordVisibilityButton() {
        // Resets the toggle to disabled, half transparent and masked. The password watcher is
        // removed while the transformation changes and then added back, so it stays attached once.
        passwordField.removeTextChangedListener(passwordTextChangedListener);
        passwordVisibilityBtn.setEnabled(false);
        passwordVisibilityBtn.setAlpha(0.5F);
        passwordVisibilityBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eye_visibility_on));
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordField.addTextChangedListener(passwordTextChangedListener);
    }

    /**
     * Enable password visibility toggle button
     */
    private void enablePasswordVisibilityButton() {
        passwordVisibilityBtn.setEnabled(true);
        passwordVisibilityBtn.setAlpha(1F);
    }

    /**
     * Update password toggle button
     */
    private void updateVisibilityToggleBtn() {
        // An empty password turns off plain-text mode and disables the toggle. Any text enables
        // the toggle but keeps the current masked or plain state.
        if (passwordField.getText().length() == 0) {
            isPasswordVisible = false;
            disablePasswordVisibilityButton();
        } else {
            enablePasswordVisibilityButton();
        }
    }

    /**
     * Shared by the username field and the forgot-password field; any edit in either re-checks the
     * login button and, when the forgot-password field is shown, the submit button.
     */
    TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateLoginCredentials();
            validateUserName();
        }
    };
    /**
     * Same checks as textChangedListener, plus the eye toggle, which depends on whether the
     * password field is empty.
     */
    TextWatcher passwordTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateVisibilityToggleBtn();
            validateLoginCredentials();
            validateUserName();
        }
    };

    /**
     * Waits 200 ms before acting. It then swaps the field border and, on gaining focus, scrolls by
     * the gap between the last child's top plus top padding and the visible bottom. For example, a
     * top of 1200 with no padding, scrollY 0 and height 900 scrolls down by 300; a negative gap
     * scrolls up.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            scrollView.postDelayed(()->{
                setBackGroundView(v, hasFocus);
                if (hasFocus) {
                    int bottom = scrollView.getChildAt(scrollView.getChildCount()-1).getTop() +
                            scrollView.getPaddingTop();
                    int sy = scrollView.getScrollY();
                    int sh = scrollView.getHeight();
                    int delta = bottom - (sy + sh);
                    scrollView.smoothScrollBy(0, delta);
                }
            },200);
        }
    };

    /**
     * Update the border for the edit text views when on focus
     * @param v
     * @param hasFocus
     */
    private void setBackGroundView(View v, boolean hasFocus) {
        // The blue border marks focus, or a non-empty username when called from validateUserName;
        // the plain border covers every other case.
        if (hasFocus) {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_blue_bg_border, null));
        } else {
            v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_background_border, null));
        }
    }

    /**
     * Checks that both the username and the password are filled in
     */
    public boolean isValid() {
        // Any character counts, spaces included; both fields must be non-empty.
        if (!usernameField.getText().toString().isEmpty() && !passwordField.getText().toString().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dims or restores every login control together, including the surrounding layout, while the
     * login overlay is shown.
     */
    public void setAlpha(float alpha) {
        usernameField.setAlpha(alpha);
        passwordField.setAlpha(alpha);
        loginButton.setAlpha(alpha);
        demoButton.setAlpha(alpha);
        loginSwitch.setAlpha(alpha);
        rememberMeLabel.setAlpha(alpha);
        forgotPasswordButton.setAlpha(alpha);
        label.setAlpha(alpha);
        constraintLayout.setAlpha(alpha);
    }


    /**
     * The forgot-password counterpart of setAlpha; it only touches the username field and the
     * submit button.
     */
    public void setAlphaForgotPassword(float alpha) {
        forgotPassUsernameField.setAlpha(alpha);
        submitButton.setAlpha(alpha);
    }

    /**
     * Disable or enable the loginButton based on the forms
     */

    private void validateLoginCredentials() {
        // The login button is enabled at full opacity only when both fields have text; otherwise
        // it is disabled and drawn at 0.4.
        if (isValid()) {
            loginButton.setEnabled(true);
            loginButton.setAlpha(1f);
        } else {
            loginButton.setEnabled(false);
            loginButton.setAlpha(0.4f);
        }
    }

    /**
     * Disable or enable the submitButton based on the forms
     */
    private void validateUserName() {
        // Acts only while the username field is visible, either shown with its parents or set to
        // VISIBLE itself, so edits elsewhere do not enable submit on the contact-choice or result
        // views. The border turns blue whenever the field has text, focused or not.
        if ((forgotPassUsernameField.isShown()) || forgotPassUsernameField.getVisibility() == View.VISIBLE) {
            if (isValidUserName()) {
                enabledSubmitButton();
            } else {
                disabledSubmitButton();
            }
            setBackGroundView(forgotPassUsernameField, forgotPassUsernameField.getText().length() > 0);
        }
    }

    /**
     * Any non-empty text passes; the name is checked only by the server lookup.
     */
    public boolean isValidUserName() {
        return !forgotPassUsernameField.getText().toString().isEmpty();
    }

    /**
     * Enabled and disabled submit differ in opacity, 1 and 0.4, matching the login button.
     */
    private void enabledSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setAlpha(1f);
    }

    private void disabledSubmitButton() {
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.4f);
    }

    /**
     * called when the activity should wind down
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // reset the panel mismatch flag when this activity is paused
        RenraRenApplication appState= (RenraRenApplication)getApplication();
        // The panel mismatch flag on the application is cleared each time this screen is paused.
        appState.isPanelMismatch = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observers were added with this activity as owner; they are removed here before the
        // force-password helper is released.
        forcePasswordManger.getInterval().removeObservers(this);
        forcePasswordManger.getLaterAllowed().removeObservers(this);
        forcePasswordManger.getForcePwdUpdateTurnedOff().removeObservers(this);
        forcePasswordManger.release();
    }

}
