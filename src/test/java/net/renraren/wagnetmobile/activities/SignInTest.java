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

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.AccountMgmtActivity;
import com.torvotor.valley365.activities.AccountTest;
import com.torvotor.valley365.activities.ContactDetailsActivity;
import com.torvotor.valley365.activities.ForcePwdChangeActivity;
import com.torvotor.valley365.activities.LicenseAgreementActivity;
import com.torvotor.valley365.activities.SelectionInputActivity;
import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.json.JSONObject;
import org.junit.After;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        // A new process opens its own store: the app's keychain keeps the one of the first test's process otherwise.
        java.lang.reflect.Field store = com.torvotor.valley365.utilities.KeychainManager.class.getDeclaredField("sharedPreferences");
        store.setAccessible(true);
        store.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteconfig"); // the other tests run with nothing published
    }

    /**
     * Publishes a remote-config value (the stand-in's setting), then does the host's part that Robolectric
     * leaves out: at a process start Android creates the manifest's providers, among them the one that
     * starts the process lifecycle (ON_START of the app's remote-config observers).
     */
    public static void publishAndStartProcess(String key, JSONObject value) throws Exception {
        File config = File.createTempFile("remoteconfig", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), new JSONObject().put(key, value.toString()).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig", config.getPath());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "net.renraren.wagnetmobile.lifecycle-process");
    }

    /** A finger's tap on the middle of the view. */
    private static void tap(View view) {
        AppRunner.swipe(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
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
        tapAndWait(login, login.findViewById(R.id.login_button));
    }

    /** Taps the view and waits for the next screen or a dialog shown after the tap (not one left from before). */
    private static void tapAndWait(Activity activity, View view) throws Exception {
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != before, 20000);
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
        // The dialog's OK is readable: not white on the dialog's white.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor() != android.graphics.Color.WHITE);
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        assertNull(server.tokenOf("grower1"));

        int before = server.requests().size();
        ShadowAlertDialog.reset();
        signIn(login, "grower1", "");
        assertEquals(login.getString(R.string.invalid_login_text), dialogMessage());
        assertEquals(before, server.requests().size());
    }

    /**
     * Remember-me keeps the name and password (the keychain: its encrypted store, or plain preferences where
     * the device has no keystore, as here). The automatic sign-in runs once per process; in this one the next
     * launch shows the kept sign-in, ready to tap.
     */
    @Test
    public void rememberMeKeepsTheSignInForTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch1).performClick();
        signIn(login, "grower1", "Grower#2026");
        assertEquals(TabbedNavigationActivity.class, next(login));
        Shadows.shadowOf(login).getNextStartedActivity(); // (Robolectric keeps one list of started screens)

        LoginActivity again = loginScreen();
        AppRunner.show(again, "signin-remembered");
        assertEquals("grower1", ((EditText) again.findViewById(R.id.username_edit_text)).getText().toString());
        assertEquals("Grower#2026", ((EditText) again.findViewById(R.id.password_edit_text)).getText().toString());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.switch1)).isChecked());
        tapAndWait(again, again.findViewById(R.id.login_button));
        assertEquals(TabbedNavigationActivity.class, next(again));
        assertEquals(server.tokenOf("grower1"), app().token);
    }

    @Test
    public void demoLoginsSignIn() throws Exception {
        LoginActivity login = loginScreen();
        tapAndWait(login, login.findViewById(R.id.demo_button));
        assertEquals(TabbedNavigationActivity.class, next(login));
        assertEquals(server.tokenOf(login.getString(R.string.demo_username_v365)), app().token);
        Shadows.shadowOf(login).getNextStartedActivity(); // (Robolectric keeps one list of started screens)

        // The weather demo's password passes the app's rules: it goes to the main screen, not the forced change.
        LoginActivity weather = loginScreen();
        View weatherDemo = weather.findViewById(R.id.weather_demo_button);
        assertTrue(weatherDemo.isShown());
        tapAndWait(weather, weatherDemo);
        assertEquals(TabbedNavigationActivity.class, next(weather));
        assertEquals(server.tokenOf(weather.getString(R.string.demo_weather_username_v365)), app().token);
        AppRunner.show(AppRunner.follow(weather), "signin-weather-demo");
    }

    /** Opens the forgot-password view, taps the name field and types the name, and taps Continue. */
    private static void forgotPassword(LoginActivity login, String name) {
        login.findViewById(R.id.support_button).performClick();
        EditText field = login.findViewById(R.id.username_forgot_edit_text);
        tap(field);
        assertTrue(field.hasFocus());
        field.setText(name);
        login.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void forgotPasswordSendsTheLinkOrShowsTheErrorView() throws Exception {
        LoginActivity login = loginScreen();
        forgotPassword(login, "grower1");
        // The answer hides the focused name field: the choice waits for the user.
        AppRunner.waitFor(() -> login.findViewById(R.id.reset_radio_group).isShown(), 20000);
        AppRunner.show(login, "signin-reset-choice");
        assertTrue(login.findViewById(R.id.reset_radio_email).isShown());
        assertTrue(login.findViewById(R.id.reset_radio_sms).isShown());
        assertFalse(login.findViewById(R.id.submit_button).isEnabled());
        assertFalse(login.findViewById(R.id.loadingView).isShown()); // nothing was sent without a choice
        login.findViewById(R.id.reset_radio_email).performClick();
        login.findViewById(R.id.submit_button).performClick();
        AppRunner.waitFor(() -> login.findViewById(R.id.success_message_layout).isShown(), 20000);
        AppRunner.show(login, "signin-reset-sent");
        assertTrue(login.findViewById(R.id.success_message_layout).isShown());
        assertFalse(login.findViewById(R.id.loadingView).isShown());
        assertEquals(1, server.data.getJSONArray("passwordResets").length());
        assertEquals("EMail", server.data.getJSONArray("passwordResets").getJSONObject(0).getString("deliveryType"));
        login.findViewById(R.id.submit_button).performClick(); // "Back to Login"
        assertTrue(login.findViewById(R.id.login_fields_layout).isShown());

        forgotPassword(login, "nobody1");
        AppRunner.waitFor(() -> login.findViewById(R.id.error_message_layout).isShown(), 20000);
        AppRunner.show(login, "signin-reset-unknown");
        assertEquals(login.getString(R.string.reset_password_message1),
                ((TextView) login.findViewById(R.id.error_message_text)).getText().toString());
        assertEquals(login.getString(R.string.back_to_login), ((TextView) login.findViewById(R.id.submit_button)).getText().toString());
        assertEquals(1, server.data.getJSONArray("passwordResets").length());
    }

    @Test
    public void lockedAccountsShowTheirDialogAndAPaymentLockKeepsItsSession() throws Exception {
        int[] codes = {1034, 1036, 1037};
        int[] texts = {R.string.not_currently_used, R.string.account_information_needed, R.string.maximum_invalid_attempts};
        for (int i = 0; i < codes.length; i++) {
            server.setLock("grower1", codes[i], codes[i], "Locked");
            ShadowAlertDialog.reset();
            LoginActivity login = loginScreen();
            signIn(login, "grower1", "Grower#2026");
            assertEquals(login.getString(texts[i]), dialogMessage());
            AppRunner.show(login, "signin-locked-" + codes[i]);
            assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        }

        server.setLock("grower1", 1035, 1035, "Payment due");
        ShadowAlertDialog.reset();
        LoginActivity paying = loginScreen();
        signIn(paying, "grower1", "Grower#2026");
        assertEquals(TabbedNavigationActivity.class, next(paying));
        assertEquals(server.tokenOf("grower1"), app().token);
    }

    @Test
    public void aNewLicenceIsAgreedToBeforeTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "licence1", "Licence#2026"); // the seed's user with a new licence version to agree to
        assertEquals(LicenseAgreementActivity.class, next(login));
        Activity licence = AppRunner.follow(login);
        AppRunner.show(licence, "signin-licence");
        Shadows.shadowOf(licence).clickMenuItem(R.id.menu_group_license_agree_item);
        AppRunner.waitFor(() -> Shadows.shadowOf(licence).peekNextStartedActivity() != null, 20000);
        assertEquals(TabbedNavigationActivity.class, next(licence));
        assertTrue(user("licence1").getBoolean("licenseAccepted"));
    }

    @Test
    public void theLinksOpenTheTermsSupportAndLegalPages() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.license_button).performClick();
        assertEquals(LicenseAgreementActivity.class, next(login));
        Shadows.shadowOf(login).getNextStartedActivity();
        AppRunner.show(login, "signin-links");
        View support = login.findViewById(R.id.support_link);
        assertTrue(support.isShown());
        support.performClick();
        assertEquals("https://www.portal.example/index.php?content=support",
                Shadows.shadowOf(login).getNextStartedActivity().getDataString());
        View legal = login.findViewById(R.id.legal_link);
        assertTrue(legal.isShown());
        legal.performClick();
        assertEquals("http://www.legal.example/legal-policy", Shadows.shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstLoginDetailsArePickedAndSaved() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "newcomer1", "Newcomer#2026"); // the seed's user whose account is not yet validated
        assertEquals(ContactDetailsActivity.class, next(login));
        ActivityController<ContactDetailsActivity> form = Robolectric.buildActivity(ContactDetailsActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup();
        ContactDetailsActivity details = form.get();
        EditText first = details.findViewById(R.id.first_name_edit_text);
        AppRunner.waitFor(() -> first.getText().length() > 0, 20000);
        assertEquals("Nils", first.getText().toString());
        AppRunner.show(details, "signin-first-login");

        pick(form, R.id.country_layout, "United States"); // loads the country's states
        pick(form, R.id.state_province_layout, "Iowa");
        assertEquals("Iowa", ((TextView) details.findViewById(R.id.state_province_textview)).getText().toString());

        ((EditText) details.findViewById(R.id.phone_edit_text)).setText("4025550101"); // ten digits, as the form asks
        assertTrue(details.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).isEnabled());
        details.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null, 20000);
        assertEquals(TabbedNavigationActivity.class, next(details));
        assertEquals("1", user("newcomer1").getString("is_account_validated"));
        assertEquals("Iowa", user("newcomer1").getString("state"));

        // The account screen shows the whole phone number (the form sent it in three parts).
        AccountMgmtActivity account = AccountTest.openAccount(AppRunner.follow(details));
        EditText phone = AccountTest.inList(account.findViewById(R.id.account_mgmt_recyclerView), R.id.et_mobile_phone);
        assertEquals("4025550101", phone.getText().toString());
    }

    /** Opens a picker from the form, taps the row with the text, confirms, and comes back. */
    public static void pick(ActivityController<? extends Activity> form, int field, String text) throws Exception {
        Activity details = form.get();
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

    /** With Remember me ticked, the changed password is the one kept: the next start signs in by itself. */
    @Test
    public void anUnsafePasswordIsChangedBeforeTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.switch1));
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.switch1)).isChecked());
        signIn(login, "unsafe1", "Unsafe#2026"); // the seed's user whose password the server calls not secure
        assertEquals(ForcePwdChangeActivity.class, next(login));
        // The screen is declared: a device starts it.
        assertNotNull(app().getPackageManager().resolveActivity(Shadows.shadowOf(login).peekNextStartedActivity(), 0));
        Activity change = AppRunner.follow(login);
        AppRunner.show(change, "signin-force-password");
        ((EditText) change.findViewById(R.id.new_pwd_edit_text)).setText("Harvest#2027");
        ((EditText) change.findViewById(R.id.repear_new_pwd_edit_text)).setText("Harvest#2027");
        change.findViewById(com.torvotor.valleythreesixfive.R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> change.findViewById(R.id.password_set_successful).getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(change, "signin-password-changed");
        assertEquals(change.getString(R.string.password_updated_title),
                ((TextView) change.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(StandInServer.md5("Harvest#2027"), user("unsafe1").getString("passwordHash"));
        change.findViewById(R.id.continue_button).performClick();
        assertEquals(TabbedNavigationActivity.class, next(change));
        Shadows.shadowOf(change).getNextStartedActivity(); // (Robolectric keeps one list of started screens)

        // The next start holds the new password, the one its automatic sign-in sends (in this process, where the automatic
        // sign-in has had its turn, the kept sign-in waits for a tap), and signs in with no new change.
        LoginActivity again = loginScreen();
        AppRunner.show(again, "signin-after-password-change");
        assertEquals("unsafe1", ((EditText) again.findViewById(R.id.username_edit_text)).getText().toString());
        assertEquals("Harvest#2027", ((EditText) again.findViewById(R.id.password_edit_text)).getText().toString());
        tapAndWait(again, again.findViewById(R.id.login_button));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(TabbedNavigationActivity.class, next(again));
        assertEquals(server.tokenOf("unsafe1"), app().token);
    }

    @Test
    public void theSameOldPasswordIsRefusedLocally() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch1).performClick();
        signIn(login, "yearly1", "Yearly#2026"); // the seed's user whose yearly password change is due
        assertEquals(ForcePwdChangeActivity.class, next(login));
        Activity change = AppRunner.follow(login);
        String changeUrl = change.getString(R.string.sendChangePasswordURL);
        ((EditText) change.findViewById(R.id.new_pwd_edit_text)).setText("Yearly#2026");
        ((EditText) change.findViewById(R.id.repear_new_pwd_edit_text)).setText("Yearly#2026");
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
        publishAndStartProcess("app_config_json", new JSONObject().put("v365", new JSONObject()
                .put("security", new JSONObject().put("isLaterAllowed", true).put("interval", "30"))));
        LoginActivity login = loginScreen();
        signIn(login, "yearly1", "Yearly#2026");
        Activity change = AppRunner.follow(login);
        assertEquals(View.VISIBLE, change.findViewById(R.id.toobar_text_later).getVisibility());
        change.findViewById(R.id.toobar_text_later).performClick();
        assertEquals(TabbedNavigationActivity.class, next(change));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
        assertEquals(today, change.getSharedPreferences("RENRAREN_PREFS", 0).getString(user("yearly1").getString("uid"), null));
    }

    /** The rules the sign-in rests on: password strength (the weather demo's password passes it), the MD5 sent. */
    @Test
    public void passwordRulesAndHash() throws Exception {
        assertTrue(com.torvotor.valley365.utilities.Utilities.isValidPassword(app().getString(R.string.demo_weather_password_v365)));
        assertTrue(com.torvotor.valley365.utilities.Utilities.isValidPassword("Grower#2026"));
        assertTrue(com.torvotor.valley365.utilities.Utilities.isValidPassword("grower2026!")); // 3 of 4 kinds
        assertFalse(com.torvotor.valley365.utilities.Utilities.isValidPassword("G#2026a")); // too short
        assertFalse(com.torvotor.valley365.utilities.Utilities.isValidPassword("growergrower1")); // 2 kinds

        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", RenraRenApplication.MD5_Hash("password"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RenraRenApplication.MD5_Hash(null));
    }
}
