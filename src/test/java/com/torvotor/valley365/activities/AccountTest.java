/*
 * Robolectric tests that sign in against the StandInServer, drive the account, settings, farm and
 * group rename, user creation, device sharing, forced update and sign-out screens by taps, swipes,
 * key events and menu clicks, then check both what is shown and what the server stored. The static
 * helpers find rows in RecyclerViews by scrolling, find clickable views by their text, open
 * sidebar entries and step from one screen to the next with AppRunner.follow. Server work finishes
 * asynchronously, so each check waits with AppRunner.waitFor and a time limit in milliseconds
 * before asserting. Static flags and properties are cleared in setUp, since tests share one
 * process.
 */
package com.torvotor.valley365.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.accountmodule.ui.activity.CreateNewUserActivity;
import com.torvotor.valley365.accountmodule.ui.activity.DeviceSharingActivity;
import com.torvotor.valley365.dataobjects.AccountManagement;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.SignInTest;
import net.renraren.wagnetmobile.activities.SplashScreenActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

/** Account and settings screens, opened from the main screen after signing in through the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Taken from AppRunner and reset before each test; tests read user and device records from it
     * to see what the app sent.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
        // The static state flag is cleared so openAccount waits until the account screen sets it
        // again, not on a value left by an earlier test.
        AccountMgmtActivity.Companion.setStateAvail(false);
        // The shared country list is emptied, for the same reason of state surviving between tests
        // in one process.
        AccountManagement.Companion.setListOfCountries(new ArrayList<>());
        // A remote-config value set by an earlier test in this process would otherwise carry over.
        System.clearProperty("firebase.remoteconfig");
    }

    /** The row of a list that holds the view with the given id, scrolled into view; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inList(RecyclerView list, int id) throws Exception {
        // The adapter is re-read at each step; each row is scrolled to and given up to 3 seconds
        // to bind, and the first visible match wins, so gone or invisible views with the same id
        // in other rows are skipped. With no adapter or no match the result is null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            int at = i;
            // The lambda needs an effectively final copy of i.
            AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null, 3000);
            View found = list.findViewHolderForAdapterPosition(at).itemView.findViewById(id);
            if (found != null && found.getVisibility() == View.VISIBLE) return (T) found;
        }
        return null;
    }

    /**
     * Any exception thrown by inList becomes null here.
     */
    public static View inListOrNull(RecyclerView list, int id) {
        try {
            return inList(list, id);
        } catch (Exception e) {
            return null;
        }
    }

    public static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) throws Exception {
        // Waits up to 15 seconds for the adapter to hold more than position items, then up to 5
        // seconds for that row to be bound after scrolling.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 15000);
        list.scrollToPosition(position);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The clickable view (or its clickable parent) that shows the text. */
    public static View withText(View root, String text) {
        // Depth-first search; an exact text match climbs to the nearest ancestor with a click
        // listener, and if none has one the result is null and the search goes on with the next
        // sibling.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the toolbar's home button, which opens the sidebar, then the sidebar's entry with the title. */
    public static void sidebar(TabbedNavigationActivity main, int title) {
        // The toolbar's last ImageButton child is taken as the home button, since the loop keeps
        // overwriting home.
        View home = null;
        for (int i = 0; i < main.toolBar.getChildCount(); i++) {
            if (main.toolBar.getChildAt(i) instanceof ImageButton) home = main.toolBar.getChildAt(i);
        }
        assertNotNull("home button", home);
        home.performClick();
        AppRunner.idle();
        View entry = withText(main.sidebarView, main.getString(title));
        RecyclerView list = main.sidebarView.sidebarList;
        // Up to 4 drags, each from 80% to 20% of the list's height, with the entry searched again
        // after each.
        for (int drag = 0; entry == null && drag < 4; drag++) { // a finger drags the list up to the entries below
            AppRunner.swipe(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.2f);
            entry = withText(main.sidebarView, main.getString(title));
        }
        // On failure the message lists every visible text, to show what the sidebar held.
        assertNotNull(main.getString(title) + " in " + AppRunner.visibleTexts(main), entry);
        entry.performClick();
        AppRunner.idle();
    }

    /** Opens the account screen from the sidebar and waits for the account to be shown. */
    public static AccountMgmtActivity openAccount(TabbedNavigationActivity main) throws Exception {
        sidebar(main, R.string.account_title);
        // The account screen is the activity the main screen started from the sidebar.
        AccountMgmtActivity account = AppRunner.follow(main);
        RecyclerView list = account.findViewById(R.id.account_mgmt_recyclerView);
        // Both conditions are needed: an adapter on the list and the static state flag that setUp
        // cleared.
        AppRunner.waitFor(() -> list.getAdapter() != null && AccountMgmtActivity.Companion.isStateAvail(), 15000);
        return account;
    }

    /** Opens the country or state picker from the account form, picks a row, confirms; the account screen it brings back. */
    private static AccountMgmtActivity pickPlace(AccountMgmtActivity account, int fieldId, String name) throws Exception {
        EditText field = inList(account.findViewById(R.id.account_mgmt_recyclerView), fieldId);
        // Same start and end point, so the swipe is a tap at the field's centre, which opens the
        // picker.
        AppRunner.swipe(field, field.getWidth() / 2f, field.getHeight() / 2f, field.getWidth() / 2f, field.getHeight() / 2f);
        SelectionInputActivity picker = AppRunner.follow(account);
        RecyclerView places = picker.findViewById(R.id.selection_input_recyclerView);
        AppRunner.waitFor(() -> withText(places, name) != null, 15000);
        withText(places, name).performClick();
        // Confirm makes the picker start the next screen; the wait holds until that start is
        // queued.
        Shadows.shadowOf(picker).clickMenuItem(R.id.menu_editor_confirm);
        AppRunner.waitFor(() -> Shadows.shadowOf(picker).peekNextStartedActivity() != null, 15000);
        // The returned account screen is a new activity, so callers replace their reference with
        // it.
        return AppRunner.follow(picker);
    }

    /** Signs in through the login screen and returns the main screen it opens. */
    public static TabbedNavigationActivity signIn(String user, String password) throws Exception {
        // Every screen between the login screen and the main screen is followed in turn, each
        // given up to 10 seconds to start its next one.
        Activity next = AppRunner.signIn(user, password);
        while (next != null && !(next instanceof TabbedNavigationActivity)) {
            Activity from = next;
            AppRunner.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 10000);
            next = AppRunner.follow(from);
        }
        assertNotNull("main screen", next);
        return (TabbedNavigationActivity) next;
    }

    @Test
    public void passwordChangeRefusedThenAccepted() throws Exception {
        // First a wrong current password must be refused with the mismatch message, then the right
        // one must make the server store the MD5 of the new password.
        AccountMgmtActivity account = openAccount(signIn("grower1", "Grower#2026"));
        RecyclerView list = account.findViewById(R.id.account_mgmt_recyclerView);
        EditText current = inList(list, R.id.et_current_password);
        // Climbs from the current-password field to the first ancestor that holds the update
        // button, the password form.
        View form = (View) current.getParent();
        while (form.findViewById(R.id.btn_update_password) == null) form = (View) form.getParent();
        ((EditText) form.findViewById(R.id.et_new_password)).setText("Newpass#2027");
        ((EditText) form.findViewById(R.id.et_confirm_new_password)).setText("Newpass#2027");
        current.setText("Wrong#2026");
        // The button must be visible with its title before it is tapped.
        assertShownText(form.findViewById(R.id.btn_update_password), account.getString(R.string.change_password_title));
        form.findViewById(R.id.btn_update_password).performClick();
        TextView error = form.findViewById(R.id.password_error_text);
        // The error text is empty until the refusal arrives.
        AppRunner.waitFor(() -> error.getText().length() > 0, 15000);
        assertEquals(account.getString(R.string.does_not_match_current_pwd_error_msg), error.getText().toString());
        AppRunner.show(account, "account-password-refused");
        current.setText("Grower#2026");
        form.findViewById(R.id.btn_update_password).performClick();
        // The wait compares ignoring case, while the assert lower-cases the stored value, so it
        // needs StandInServer.md5 to give lower case.
        String hash = StandInServer.md5("Newpass#2027");
        JSONObject user = server.userNamed("grower1");
        AppRunner.waitFor(() -> hash.equalsIgnoreCase(user.optString("passwordHash")), 15000);
        assertEquals(hash, user.optString("passwordHash").toLowerCase());
    }

    /** The name is edited, the country and state picked in their list screens, and all saved. */
    @Test
    public void accountDetailsAreSaved() throws Exception {
        AccountMgmtActivity account = openAccount(signIn("grower1", "Grower#2026"));
        AppRunner.show(account, "account-open");
        assertEquals("Gail", ((EditText) account.findViewById(R.id.et_firstName)).getText().toString());
        assertEquals(account.getString(R.string.first_name_hint), ((TextView) account.findViewById(R.id.tv_firstName)).getText().toString());
        assertTrue(account.findViewById(R.id.tv_username).isShown());
        // The Contact section: its header's help button reads, and the phone and e-mail fields are labelled above them.
        RecyclerView rows = account.findViewById(R.id.account_mgmt_recyclerView);
        // The help button is a TextView that reads a question mark.
        TextView help = inList(rows, R.id.btn_help_icon);
        assertShownText(help, "?");
        EditText phone = inList(rows, R.id.et_mobile_phone);
        AppRunner.show(account, "account-contact");
        assertLabelAbove(account.getString(R.string.phone_hint), phone);
        assertLabelAbove(account.getString(R.string.email_hint), ((View) phone.getParent()).findViewById(R.id.et_email));
        // Country is picked before state, and each pick hands back a fresh account screen.
        account = pickPlace(account, R.id.et_country, "Canada");
        account = pickPlace(account, R.id.et_stateOrProvince, "Alberta");
        // Looked up again in the new screen's list.
        EditText state = inList(account.findViewById(R.id.account_mgmt_recyclerView), R.id.et_stateOrProvince);
        assertEquals("Alberta", state.getText().toString());
        AppRunner.show(account, "account-picked");
        EditText first = inList(account.findViewById(R.id.account_mgmt_recyclerView), R.id.et_firstName);
        first.setText("Gina");
        // Save is tapped after the picks, so one request carries name, country and state.
        Shadows.shadowOf(account).clickMenuItem(R.id.menu_table_edit_save);
        JSONObject user = server.userNamed("grower1");
        // The wait is on the country only; the other fields are asserted once it arrives.
        AppRunner.waitFor(() -> "Canada".equals(user.optString("country")), 15000);
        assertEquals("Canada", user.optString("country"));
        assertEquals("2", user.optString("country_id")); // Canada's id in the stand-in's country list
        assertEquals("Alberta", user.optString("state"));
        assertEquals("Gina", user.optString("first_name"));
    }

    /** Back from the country list, the user taps the city field: the city takes the tap and no country list opens again. */
    @Test
    public void leavingTheCountryFieldOpensNoList() throws Exception {
        AccountMgmtActivity account = openAccount(signIn("grower1", "Grower#2026"));
        RecyclerView rows = account.findViewById(R.id.account_mgmt_recyclerView);
        // A tap on the country field opens its picker.
        EditText country = inList(rows, R.id.et_country);
        AppRunner.swipe(country, country.getWidth() / 2f, country.getHeight() / 2f, country.getWidth() / 2f, country.getHeight() / 2f);
        SelectionInputActivity picker = AppRunner.follow(account);
        assertNotNull("country list", picker);
        // Back is sent as a down and an up event, as a key press delivers it.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            picker.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        AppRunner.idle();
        // The picker must be finishing after Back.
        assertTrue(picker.isFinishing());
        EditText city = inList(rows, R.id.et_city);
        AppRunner.swipe(city, city.getWidth() / 2f, city.getHeight() / 2f, city.getWidth() / 2f, city.getHeight() / 2f);
        // The tap must land in the city field, giving it focus.
        assertTrue(city.hasFocus());
        // No further start may be queued after the picker, such as a second country list.
        Intent next = Shadows.shadowOf(account).getNextStartedActivity();
        org.junit.Assert.assertNull("opened again: " + next, next);
    }

    /** Taps a settings row, picks a row in the list screen it opens, and hands the result back. */
    private static void pick(AppSettingsActivity settings, int row, int listId, int position) throws Exception {
        // Taps the settings row, launches the list screen from its for-result intent, taps the
        // list row, leaves by the home item, and hands the list's result code and intent back to
        // the settings screen as its activity result.
        RecyclerView rows = settings.findViewById(R.id.app_settings_recyclerView);
        rowAt(rows, row).itemView.performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        Activity list = AppRunner.launch(started.intent);
        rowAt(list.findViewById(listId), position).itemView.performClick();
        Shadows.shadowOf(list).clickMenuItem(android.R.id.home);
        ShadowActivity shown = Shadows.shadowOf(list);
        Shadows.shadowOf(settings).receiveResult(started.intent, shown.getResultCode(), shown.getResultIntent());
        AppRunner.idle();
    }

    /**
     * The detail text of the given settings row.
     */
    private static String label(AppSettingsActivity settings, int row) throws Exception {
        RecyclerView rows = settings.findViewById(R.id.app_settings_recyclerView);
        return ((TextView) rowAt(rows, row).itemView.findViewById(R.id.detail_text_label)).getText().toString();
    }

    @Test
    public void settingsPickersComeBack() throws Exception {
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        sidebar(main, R.string.action_settings);
        AppSettingsActivity settings = AppRunner.follow(main);
        // It opens on the zone stored for the user (-6 hours).
        assertEquals("(GMT-06:00)", label(settings, 2));
        AppRunner.show(settings, "settings-open");
        // Row 2 is the time zone; picking position 3 must make 3 the selected index.
        pick(settings, 2, R.id.timezones_recyclerView, 3);
        assertEquals(3, settings.getSelectedIndex());
        // Row 7 opens the category list; position 1 must give category type 1, which is later
        // stored as kDeviceCategoryId "1".
        pick(settings, 7, R.id.groups_recyclerView, 1);
        assertEquals(RenraRenApplication.DeviceCategoryFilter.setType(1), settings.getLocalSelectedCategory());
        // Row 5 is the farm; its label must then read the name of the farm whose index matches the
        // picked farm id.
        pick(settings, 5, R.id.farms_recyclerView, 1);
        int farmId = settings.getFarmID();
        assertEquals(app.farms.stream().filter(f -> f.getIndex() == farmId).findFirst().get().getName(), label(settings, 5));
        // Row 6 is the group, checked the same way by its name.
        pick(settings, 6, R.id.groups_recyclerView, 1);
        UnitGroup group = app.getGroupWithIndex(settings.getGroupID());
        assertEquals(group.name, label(settings, 6));
        AppRunner.show(settings, "settings-picked");
        // Taken before save; the waits poll this object, so they pass only if the server's save
        // changes it rather than replacing it.
        JSONObject stored = server.userNamed("grower1").getJSONObject("settings");
        Shadows.shadowOf(settings).clickMenuItem(R.id.ic_menu_save);
        // Waits for the group id, then checks the farm id and category, which arrive in the same
        // save.
        AppRunner.waitFor(() -> String.valueOf(group.index).equals(stored.optString("kGroupId_default")), 15000);
        assertEquals(String.valueOf(settings.getFarmID()), stored.optString("kFarmId_default"));
        assertEquals("1", stored.optString("kDeviceCategoryId"));
        // The picked time zone goes out as its hour offset plus 5, in seconds.
        assertEquals(settings.getLocalTimeZone(), stored.getString("time_zone"));
        // For example, a local zone of "-6" gives (-6 + 5) * 3600 = -3600, so kTimezone must read
        // "-3600".
        assertEquals(String.valueOf((int) ((Double.parseDouble(settings.getLocalTimeZone()) + 5) * 3600)), stored.getString("kTimezone"));
    }

    @Test
    public void farmAndGroupAreRenamed() throws Exception {
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        // The first group of the user is expected as the label of the overview list's first
        // header.
        UnitGroup group = app.userGroups.get(0);
        // The farm list's first row: the first group under its farm's header. The group's button, then Customize.
        AgSenseViewHolders.GroupButtonDoubleViewHolder header =
                (AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0);
        assertEquals(group.name, header.textLabel.getText().toString());
        // The group's button opens a dialog; its Customize entry opens the rename screen.
        MainScreenTest.tap(header.imageButton);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.customize_title)).performClick();
        // The host's part: the main screen goes to the back while the rename screen shows, and comes back when it closes.
        ActivityController<?> host = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(main), "controller");
        // Pause then stop, the order of a screen going to the back.
        host.pause().stop();
        EditFarmOrGroupActivity groupEdit = AppRunner.follow(main);
        ((EditText) groupEdit.findViewById(R.id.et_farm_group_name)).setText("North pivots");
        Shadows.shadowOf(groupEdit).clickMenuItem(R.id.menu_table_edit_save);
        // Waits for both the group object's name to change in place and the rename screen to
        // finish.
        AppRunner.waitFor(() -> "North pivots".equals(group.name) && groupEdit.isFinishing(), 15000);
        assertEquals("North pivots", group.name);
        // Restart then resume brings the main screen back, so its list rebinds with the new name.
        host.restart().resume();
        AppRunner.idle();
        // The farm tab's header shows the new name.
        header = (AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0);
        assertEquals("North pivots", header.textLabel.getText().toString());
        // The header must actually show the new name with some width, not only hold it.
        assertTrue(header.textLabel.isShown() && header.textLabel.getWidth() > 0);
        AppRunner.show(main, "group-renamed");
        // The farm's button on the same header.
        header = (AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0);
        // The same header's second label and button belong to the farm.
        assertEquals("Home Farm", header.textLabel2.getText().toString());
        MainScreenTest.tap(header.imageButton2);
        EditFarmOrGroupActivity edit = AppRunner.follow(main);
        ((EditText) edit.findViewById(R.id.et_farm_group_name)).setText("Home quarter");
        Shadows.shadowOf(edit).clickMenuItem(R.id.menu_table_edit_save);
        // The server's first farm of the user; the wait polls this object for the new name.
        JSONObject farm = server.userNamed("grower1").getJSONArray("farms").getJSONObject(0);
        AppRunner.waitFor(() -> "Home quarter".equals(farm.optString("kFarmName")), 15000);
        AppRunner.show(edit, "farm-renamed");
        assertEquals("Home quarter", farm.optString("kFarmName"));
        // The city must be unchanged, so the rename keeps the farm's other fields.
        assertEquals("Lincoln", farm.optString("kCity"));
    }

    @Test
    public void dealerCreatesUser() throws Exception {
        // A dealer account, since only the created user's dealer_id is checked against it.
        TabbedNavigationActivity main = signIn("dealer1", "Dealer#2026");
        // The user waits for the main screen's download bar to go (its slide-in and out run on the clock).
        AppRunner.waitFor(() -> {
            // Each poll advances the main looper by 200 ms so the bar's animations run, for up to
            // 30 seconds in all.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !main.loadingBarView.isShown();
        }, 30000);
        sidebar(main, R.string.create_a_user);
        // The form is built from the intent the sidebar started and brought up with setup(),
        // giving the controller that SignInTest.pick needs.
        ActivityController<CreateNewUserActivity> form = Robolectric.buildActivity(CreateNewUserActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        CreateNewUserActivity create = form.get();
        // ids and values are parallel arrays of the same length, field by field.
        int[] ids = {R.id.first_name_edit_text, R.id.last_name_edit_text, R.id.user_name_edit_text, R.id.email_edit_text,
                R.id.phone_edit_text, R.id.city_edit_text, R.id.postal_code_edit_text, R.id.addressLine1_edit_text};
        String[] values = {"Nora", "Newfield", "grower2", "nora@example.com", "4025550199", "Ames", "50010", "3 Barn Lane"};
        for (int i = 0; i < ids.length; i++) ((TextView) create.findViewById(ids[i])).setText(values[i]);
        SignInTest.pick(form, R.id.country_layout, "United States"); // loads the country's states
        SignInTest.pick(form, R.id.state_province_layout, "Iowa");
        assertEquals("Iowa", ((TextView) create.findViewById(R.id.state_province_textview)).getText().toString());
        View confirm = create.findViewById(R.id.confirm_button);
        View scroll = confirm;
        while (!(scroll instanceof ScrollView)) scroll = (View) scroll.getParent();
        // Four drags, each from 90% to 10% of the scroll view's height.
        for (int drag = 0; drag < 4; drag++) { // a finger drags the form up to its end
            AppRunner.swipe(scroll, scroll.getWidth() / 2f, scroll.getHeight() * 0.9f, scroll.getWidth() / 2f, scroll.getHeight() * 0.1f);
        }
        AppRunner.show(create, "user-form");
        // The confirm button must be shown, have a height, be on screen and be enabled before it
        // is tapped.
        assertTrue(confirm.isShown());
        assertTrue(confirm.getHeight() > 0);
        assertTrue(confirm.getGlobalVisibleRect(new Rect()));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The success layout becomes visible once the server has answered.
        AppRunner.waitFor(() -> create.findViewById(R.id.create_success_layout).getVisibility() == View.VISIBLE, 15000);
        AppRunner.show(create, "user-created");
        JSONObject created = server.userNamed("grower2");
        assertNotNull(created);
        // The new user must be tied to the dealer who created it.
        assertEquals(server.userNamed("dealer1").getString("uid"), created.getString("dealer_id"));
        assertEquals("Ames", created.getString("city"));
        assertEquals("United States", created.getString("country"));
        assertEquals("Iowa", created.getString("state"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp") // the device screen's size in DeviceScreenTest
    public void deviceIsSharedAndUnshared() throws Exception {
        // Well 1's device screen, opened from the farm list; its sharing card's add entry.
        Activity well = net.renraren.wagnetmobile.fragments.DeviceScreenTest.openDevice(MainScreenTest.signIn("grower1", "Grower#2026"), "200201");
        // Scrolls the device screen to the sharing widget and returns it.
        View card = net.renraren.wagnetmobile.fragments.DeviceScreenTest.scrollTo(well, net.renraren.wagnetmobile.views.widget_views.DeviceSharingWidgetView.class);
        View add = card.findViewById(R.id.add_people_tv);
        assertTrue(add.isShown() && ((TextView) add).getText().length() > 0);
        add.performClick();
        DeviceSharingActivity sharing = AppRunner.follow(well);
        // Waits up to 5 seconds for the sharing form to exist.
        AppRunner.waitFor(() -> sharing.findViewById(R.id.user_name_edit_text) != null, 5000);
        org.junit.Assert.assertFalse(sharing.findViewById(R.id.loadingBarView).isShown()); // nothing loads: no loading bar under the form
        ((EditText) sharing.findViewById(R.id.user_name_edit_text)).setText("dealer1");
        // The form's buttons read, and the control choice shows its default before it is changed.
        TextView control = sharing.findViewById(R.id.control_type_text);
        AppRunner.show(sharing, "device-share-form");
        assertShownText(sharing.findViewById(R.id.add_user_button), sharing.getString(R.string.share_add_user_title));
        assertShownText(sharing.findViewById(R.id.cancel_add_user_button), sharing.getString(R.string.cancel));
        assertShownText(control, sharing.getString(R.string.no_control_add_user));
        // The control choice opens a dialog; its notes-only entry is tapped by its text.
        control.performClick();
        View notesOnly = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sharing.getString(R.string.notes_only_add_user));
        notesOnly.performClick();
        AppRunner.idle();
        assertShownText(control, sharing.getString(R.string.notes_only_add_user));
        sharing.findViewById(R.id.add_user_button).performClick();
        // A one-element array lets the wait's lambda assign the list it finds.
        RecyclerView[] users = new RecyclerView[1];
        // Waits until the user list exists and holds exactly one row, the person just added.
        AppRunner.waitFor(() -> (users[0] = sharing.findViewById(R.id.user_list_rv)) != null
                && users[0].getAdapter() != null && users[0].getAdapter().getItemCount() == 1, 15000);
        AppRunner.show(sharing, "device-shared");
        JSONObject device = server.data.getJSONObject("devices").getJSONObject("200201");
        assertEquals("dealer1", device.getJSONArray("sharedWith").getJSONObject(0).getString("username"));
        // The stored control value must be 1, which the assertion names notes only.
        assertEquals("notes only", 1, device.getJSONArray("sharedWith").getJSONObject(0).getInt("control"));
        // The list offers to add another person.
        assertShownText(sharing.findViewById(R.id.user_name_tv), sharing.getString(R.string.share_add_people_title));
        // Deletes the only row and confirms the alert; then both the server's list and the adapter
        // must become empty.
        rowAt(users[0], 0).itemView.findViewById(R.id.delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> device.optJSONArray("sharedWith").length() == 0 && users[0].getAdapter().getItemCount() == 0, 15000);
        assertEquals(0, device.getJSONArray("sharedWith").length());
        assertEquals(0, users[0].getAdapter().getItemCount());
    }

    /** A view the user sees (shown, with a size) that reads the text. */
    private static void assertShownText(TextView view, String text) {
        // Shown means isShown plus a nonzero width and height.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertEquals(text, view.getText().toString());
    }

    /** A label the user sees right above the field, in the field's own form. */
    private static void assertLabelAbove(String label, View field) {
        // Searched only within the field's parent, the field's own form.
        View shown = net.renraren.wagnetmobile.fragments.DeviceScreenTest.findText((View) field.getParent(), label);
        assertNotNull(label, shown);
        assertShownText((TextView) shown, label);
        int[] at = new int[2], fieldAt = new int[2];
        shown.getLocationOnScreen(at);
        field.getLocationOnScreen(fieldAt);
        // The label's bottom must be at or above the field's top, and the field's top less than
        // three label heights below the label's top; a label at y 100 of height 20 needs the
        // field's top from 120 up to below 160.
        assertTrue(label + " above its field", at[1] + shown.getHeight() <= fieldAt[1] && fieldAt[1] - at[1] < 3 * shown.getHeight());
    }

    /** The dialog shown on the given screen (screens of earlier tests in this process may show theirs). */
    private static AlertDialog dialogOf(Activity activity) {
        // Only an AlertDialog still showing whose base context is this activity counts.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == activity) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void forcedUpdateWithLogoutFromRemoteConfig() throws Exception {
        // Publishes a force-update config with a version range and isForceLogout true, then starts
        // the process, before the launcher runs.
        SignInTest.publishAndStartProcess("app_forceupdate_json", new JSONObject().put("v365", new JSONObject().put("forceUpdate",
                new JSONObject().put("minAppVersion", "3.9.0").put("maxAppVersion", "4.0").put("isForceLogout", true))));
        // The app's start: the launcher, then the sign-in screen, where the update is checked.
        Activity launcher = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        LoginActivity login = AppRunner.follow(launcher);
        // Waits up to 10 seconds for the update dialog on the login screen.
        AppRunner.waitFor(() -> dialogOf(login) != null, 10000);
        AlertDialog update = dialogOf(login);
        assertNotNull("no update dialog", update);
        AppRunner.show(update, "forced-update");
        assertEquals(login.getString(R.string.force_update_message), Shadows.shadowOf(update).getMessage().toString());
        // The negative button is gone, leaving no way to decline the update.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // The session ends (the sign-in screen) and the store page opens.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(login).getNextStartedActivity().getAction());
        // getNextStartedActivity takes starts in order: the call above took the ACTION_VIEW
        // intent, this one the following start.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        // Signed in, the user must hold a token on the server.
        assertTrue(server.tokenOf("grower1").length() > 0);
        sidebar(main, R.string.sign_out_title);
        // Confirms the sign-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 15000);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After sign-out the server's token must be empty and the main screen finishing.
        assertEquals("", server.userNamed("grower1").optString("token"));
        assertTrue(main.isFinishing());
    }

    /** The Address and Change Password forms name each field right above it, as the Contact form does. */
    @Test
    public void addressAndPasswordFieldsAreLabelled() throws Exception {
        AccountMgmtActivity account = openAccount(signIn("grower1", "Grower#2026"));
        RecyclerView rows = account.findViewById(R.id.account_mgmt_recyclerView);
        // The address form is the parent of the country field.
        View address = (View) inList(rows, R.id.et_country).getParent();
        AppRunner.show(account, "account-address-labels");
        // Each pair is a label string id and the field it must sit above.
        int[][] fields = {{R.string.country_hint, R.id.et_country}, {R.string.address_line1_hint, R.id.et_addressLine1},
                {R.string.address_line2_hint, R.id.et_addressLine2}, {R.string.city_hint, R.id.et_city},
                {R.string.state_hint, R.id.et_stateOrProvince}, {R.string.postal_code_hint, R.id.et_postalCode}};
        for (int[] field : fields) assertLabelAbove(account.getString(field[0]), address.findViewById(field[1]));
        // The password form is the parent of the current-password field.
        View password = (View) inList(rows, R.id.et_current_password).getParent();
        AppRunner.show(account, "account-password-labels");
        assertLabelAbove(account.getString(R.string.current_password_label), password.findViewById(R.id.et_current_password));
        assertLabelAbove(account.getString(R.string.new_password_label), password.findViewById(R.id.et_new_password));
        assertLabelAbove(account.getString(R.string.repeat_new_password_label), password.findViewById(R.id.et_confirm_new_password));
    }
}
