package net.renraren.wagnetmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.ContactDetailsActivity;
import com.torvotor.valley365.activities.ForcePwdChangeActivity;
import com.torvotor.valley365.activities.LicenseAgreementActivity;
import com.torvotor.valley365.activities.SelectionInputActivity;
import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Signing in, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
    }

    private static RenraRenApplication app() {
        return (RenraRenApplication) RuntimeEnvironment.getApplication();
    }

    /** The launcher, then the login form it opens. */
    private static LoginActivity loginScreen() throws Exception {
        Activity splash = AppRunner.launch(new Intent(app(), SplashScreenActivity.class));
        return (LoginActivity) AppRunner.follow(splash);
    }

    /** Types the name and password and taps "Log in"; waits for the next screen or a dialog. */
    private static void signIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitForNextOrDialog(login);
    }

    private static void waitForNextOrDialog(Activity activity) throws Exception {
        AppRunner.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
    }

    private static Class<?> next(Activity activity) {
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        assertNotNull("no next screen", next);
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    private JSONObject user(String name) throws Exception {
        return server.userNamed(name);
    }

    @Test
    public void goodSignInOpensTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        AppRunner.show(login, "signin-form");
        signIn(login, "grower1", "Grower#2026");
        assertEquals(TabbedNavigationActivity.class, next(login));
        assertEquals(server.tokenOf("grower1"), app().token);
        assertEquals("1001", app().userID);
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "grower1", "Wrong#2026");
        assertEquals("The user name or password is not correct", dialogMessage());
        AppRunner.show(login, "signin-refused");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        assertNull(server.tokenOf("grower1"));

        int before = server.requests().size();
        ShadowAlertDialog.reset();
        signIn(login, "grower1", "");
        assertEquals(login.getString(R.string.invalid_login_text), dialogMessage());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void rememberMeSignsInAgainAtTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch1).performClick();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(TabbedNavigationActivity.class, next(login));

        app().hasRequestedAutomaticLogin = false; // a new start of the app
        app().token = null;
        LoginActivity again = loginScreen();
        AppRunner.waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null, 20000);
        assertEquals("grower1", ((EditText) again.findViewById(R.id.username_edit_text)).getText().toString());
        assertEquals(TabbedNavigationActivity.class, next(again));
        assertEquals(server.tokenOf("grower1"), app().token);
    }

    @Test
    public void demoLoginsSignIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.demo_button).performClick();
        waitForNextOrDialog(login);
        assertEquals(TabbedNavigationActivity.class, next(login));
        assertEquals(server.tokenOf(login.getString(R.string.demo_username_v365)), app().token);

        LoginActivity weather = loginScreen();
        weather.weatherDemoLogin(null);
        waitForNextOrDialog(weather);
        assertEquals(TabbedNavigationActivity.class, next(weather));
    }

    @Test
    public void forgotPasswordSendsTheLinkByEmailOrSms() throws Exception {
        LoginActivity login = loginScreen();
        for (int id : new int[]{R.id.reset_radio_email, R.id.reset_radio_sms}) {
            login.findViewById(R.id.support_button).performClick();
            ((EditText) login.findViewById(R.id.username_forgot_edit_text)).setText("grower1");
            login.findViewById(R.id.submit_button).performClick();
            AppRunner.waitFor(() -> login.findViewById(R.id.reset_radio_group).getVisibility() == View.VISIBLE, 20000);
            login.findViewById(id).performClick();
            login.findViewById(R.id.submit_button).performClick();
            AppRunner.waitFor(() -> login.findViewById(R.id.success_message_layout).getVisibility() == View.VISIBLE, 20000);
            AppRunner.show(login, "signin-reset-sent");
            assertEquals(View.VISIBLE, login.findViewById(R.id.success_message_layout).getVisibility());
            login.findViewById(R.id.submit_button).performClick(); // "Back to Login"
        }
        assertEquals(2, server.data.getJSONArray("passwordResets").length());
        assertEquals("SMS", server.data.getJSONArray("passwordResets").getJSONObject(1).getString("deliveryType"));
    }

    @Test
    public void lockedAccountsShowTheirDialogAndAPaymentLockKeepsItsSession() throws Exception {
        server.setLock("grower1", 1037, 1037, "Too many attempts");
        LoginActivity login = loginScreen();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(login.getString(R.string.maximum_invalid_attempts), dialogMessage());
        AppRunner.show(login, "signin-locked");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());

        server.setLock("grower1", 1035, 1035, "Payment due");
        ShadowAlertDialog.reset();
        LoginActivity paying = loginScreen();
        signIn(paying, "grower1", "Grower#2026");
        assertEquals(TabbedNavigationActivity.class, next(paying));
        assertEquals(server.tokenOf("grower1"), app().token);
    }

    @Test
    public void aNewLicenceIsAgreedToBeforeTheMainScreen() throws Exception {
        user("grower1").put("newLicenseVersion", true);
        LoginActivity login = loginScreen();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(LicenseAgreementActivity.class, next(login));
        Activity licence = AppRunner.follow(login);
        AppRunner.show(licence, "signin-licence");
        Shadows.shadowOf(licence).clickMenuItem(R.id.menu_group_license_agree_item);
        AppRunner.waitFor(() -> Shadows.shadowOf(licence).peekNextStartedActivity() != null, 20000);
        assertEquals(TabbedNavigationActivity.class, next(licence));
        assertTrue(user("grower1").getBoolean("licenseAccepted"));
    }

    @Test
    public void theLinksOpenTheTermsSupportAndLegalPages() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.license_button).performClick();
        assertEquals(LicenseAgreementActivity.class, next(login));
        Shadows.shadowOf(login).getNextStartedActivity();
        login.supportAction(null);
        assertEquals("https://www.portal.example/index.php?content=support",
                Shadows.shadowOf(login).getNextStartedActivity().getDataString());
        login.legalAction(null);
        assertEquals("http://www.legal.example/legal-policy", Shadows.shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstLoginDetailsArePickedAndSaved() throws Exception {
        user("grower1").put("is_account_validated", "0");
        LoginActivity login = loginScreen();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(ContactDetailsActivity.class, next(login));
        ActivityController<ContactDetailsActivity> form = Robolectric.buildActivity(ContactDetailsActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup();
        ContactDetailsActivity details = form.get();
        EditText first = details.findViewById(R.id.first_name_edit_text);
        AppRunner.waitFor(() -> first.getText().length() > 0, 20000);
        assertEquals("Gail", first.getText().toString());
        AppRunner.show(details, "signin-first-login");

        pick(form, R.id.country_layout, "United States"); // loads the country's states
        pick(form, R.id.state_province_layout, "Iowa");
        assertEquals("Iowa", ((TextView) details.findViewById(R.id.state_province_textview)).getText().toString());

        ((EditText) details.findViewById(R.id.phone_edit_text)).setText("4025550101"); // ten digits, as the form asks
        assertTrue(details.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).isEnabled());
        details.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null, 20000);
        assertEquals(TabbedNavigationActivity.class, next(details));
        assertEquals("1", user("grower1").getString("is_account_validated"));
        assertEquals("Iowa", user("grower1").getString("state"));
    }

    /** Opens a picker from the form, taps the row with the text, confirms, and comes back. */
    private static void pick(ActivityController<ContactDetailsActivity> form, int field, String text) throws Exception {
        ContactDetailsActivity details = form.get();
        details.findViewById(field).performClick();
        Intent intent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(SelectionInputActivity.class.getName(), intent.getComponent().getClassName());
        form.pause();
        SelectionInputActivity picker = AppRunner.launch(intent);
        RecyclerView list = picker.findViewById(R.id.selection_input_recyclerView);
        View[] row = new View[1];
        AppRunner.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (textOf(list.getChildAt(i)).equals(text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, 20000);
        AppRunner.show(picker, "signin-picker-" + text.replace(' ', '-'));
        assertNotNull("no row " + text, row[0]);
        row[0].performClick();
        Shadows.shadowOf(picker).clickMenuItem(R.id.menu_editor_confirm);
        AppRunner.waitFor(picker::isFinishing, 20000);
        assertTrue(picker.isFinishing());
        form.resume();
    }

    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textOf(group.getChildAt(i));
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }

    @Test
    public void anUnsafePasswordIsChangedBeforeTheMainScreen() throws Exception {
        user("grower1").put("passwordNotSecured", true);
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch1).performClick();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(ForcePwdChangeActivity.class, next(login));
        Activity change = AppRunner.follow(login);
        AppRunner.show(change, "signin-force-password");
        ((EditText) change.findViewById(R.id.new_pwd_edit_text)).setText("Harvest#2027");
        ((EditText) change.findViewById(R.id.repear_new_pwd_edit_text)).setText("Harvest#2027");
        change.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> change.findViewById(R.id.password_set_successful).getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(change, "signin-password-changed");
        assertEquals(change.getString(R.string.password_updated_title),
                ((TextView) change.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(StandInServer.md5("Harvest#2027"), user("grower1").getString("passwordHash"));
        change.findViewById(R.id.continue_button).performClick();
        assertEquals(TabbedNavigationActivity.class, next(change));
    }

    @Test
    public void theSameOldPasswordIsRefusedLocally() throws Exception {
        user("grower1").put("annualPwdUpdate", true);
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch1).performClick();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(ForcePwdChangeActivity.class, next(login));
        Activity change = AppRunner.follow(login);
        String changeUrl = change.getString(R.string.sendChangePasswordURL);
        ((EditText) change.findViewById(R.id.new_pwd_edit_text)).setText("Grower#2026");
        ((EditText) change.findViewById(R.id.repear_new_pwd_edit_text)).setText("Grower#2026");
        change.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        assertEquals(change.getString(R.string.force_pwd_change_error3),
                ((TextView) change.findViewById(R.id.password_error_text)).getText().toString());
        ((EditText) change.findViewById(R.id.new_pwd_edit_text)).setText("short1A");
        change.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        assertEquals(change.getString(R.string.force_pwd_change_error),
                ((TextView) change.findViewById(R.id.password_error_text)).getText().toString());
        AppRunner.idle(); // lays the longer error text out before the picture
        AppRunner.show(change, "signin-password-rule");
        // No change request is sent (requests of the main screen's start may still arrive).
        assertTrue(server.requests().stream().noneMatch(r -> r.contains(changeUrl)));
    }

    @Test
    public void laterPutsTheAnnualChangeOffForThisUser() throws Exception {
        user("grower1").put("annualPwdUpdate", true);
        LoginActivity login = loginScreen();
        signIn(login, "grower1", "Grower#2026");
        app().isLaterAllowed = true; // as the remote configuration allows it
        Activity change = AppRunner.follow(login);
        assertEquals(View.VISIBLE, change.findViewById(R.id.toobar_text_later).getVisibility());
        change.findViewById(R.id.toobar_text_later).performClick();
        assertEquals(TabbedNavigationActivity.class, next(change));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
        assertEquals(today, change.getSharedPreferences("RENRAREN_PREFS", 0).getString("1001", null));
    }

    /** The rules the sign-in rests on: password strength, the MD5 sent, the lock texts. */
    @Test
    public void passwordRulesHashAndLockTexts() throws Exception {
        assertTrue(com.torvotor.valley365.utilities.Utilities.isValidPassword("Grower#2026"));
        assertTrue(com.torvotor.valley365.utilities.Utilities.isValidPassword("grower2026!")); // 3 of 4 kinds
        assertFalse(com.torvotor.valley365.utilities.Utilities.isValidPassword("G#2026a")); // too short
        assertFalse(com.torvotor.valley365.utilities.Utilities.isValidPassword("growergrower1")); // 2 kinds

        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", RenraRenApplication.MD5_Hash("password"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RenraRenApplication.MD5_Hash(null));

        LoginActivity login = loginScreen();
        int[] codes = {1034, 1035, 1036, 1037, 1};
        int[] texts = {R.string.not_currently_used, R.string.payment, R.string.account_information_needed,
                R.string.maximum_invalid_attempts, R.string.account_information_needed};
        for (int i = 0; i < codes.length; i++) {
            login.getLockAlertMessageNew(codes[i]);
            assertEquals(login.getString(texts[i]), dialogMessage());
        }
    }
}
