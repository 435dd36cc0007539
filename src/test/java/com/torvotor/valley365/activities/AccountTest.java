package com.torvotor.valley365.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/** Account and settings screens, opened from the main screen after signing in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
    }

    /** Signs in through the login screen and returns the main screen it opens. */
    public static TabbedNavigationActivity signIn(String user, String password) throws Exception {
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        Activity next = AppRunner.follow(login);
        while (next != null && !(next instanceof TabbedNavigationActivity)) {
            Activity from = next;
            AppRunner.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 10000);
            next = AppRunner.follow(from);
        }
        assertNotNull("main screen", next);
        return (TabbedNavigationActivity) next;
    }

    @Test
    public void accountDetailsAreSaved() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        main.presentAccountMgmtActivity();
        AccountMgmtActivity account = AppRunner.follow(main);
        AppRunner.show(account, "account-open");
        EditText first = account.findViewById(R.id.et_firstName);
        first.setText("Gina");
        account.onOptionsItemSelected(new RoboMenuItem(R.id.menu_table_edit_save));
        JSONObject user = server.userNamed("grower1");
        AppRunner.waitFor(() -> "Gina".equals(user.optString("first_name")), 15000);
        AppRunner.show(account, "account-saved");
        assertEquals("Gina", user.optString("first_name"));
    }

    @Test
    public void appSettingsAreSaved() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        main.presentAppSettingsActivity();
        AppSettingsActivity settings = AppRunner.follow(main);
        JSONObject stored = server.userNamed("grower1").getJSONObject("settings");
        stored.put("time_zone", "");
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.ic_menu_save));
        AppRunner.waitFor(() -> stored.optString("time_zone").length() > 0, 15000);
        AppRunner.show(settings, "settings-saved");
        assertEquals(settings.getLocalTimeZone(), stored.getString("time_zone"));
        assertEquals(String.valueOf((Integer.parseInt(settings.getLocalTimeZone()) + 5) * 3600), stored.getString("kTimezone"));
    }
}
