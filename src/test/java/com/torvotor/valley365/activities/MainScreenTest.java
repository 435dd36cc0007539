package com.torvotor.valley365.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.torvotor.valley365.fragments.AdminFragment;
import com.torvotor.valley365.fragments.AlertsFragment;
import com.torvotor.valley365.fragments.OverviewFragment;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The main screen after sign-in: farm, alerts, support, more and admin tabs, tab routing, the sidebar, sign-out, the impersonation exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {

    @Before
    public void resetServer() throws Exception {
        AppRunner.dropReceivers();
        AppRunner.server().reset();
    }

    /** Signs in through the login form, starts the main screen it starts and waits for the units. */
    static TabbedNavigationActivity signIn(String user, String password) throws Exception {
        TabbedNavigationActivity main = AppRunner.signIn(user, password);
        AppRunner.waitFor(() -> !main.loadingBarView.isActive && groups(main).size() > 0, 20000);
        return main;
    }

    static ArrayList<UnitGroup> groups(TabbedNavigationActivity main) {
        return main.getOverviewFragment().overviewAdapter.getUserGroups();
    }

    /** Clicks the view that holds the text (or its nearest clickable parent). */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppRunner.idle();
    }

    /** The page of the given kind that shows its view now. */
    static <T extends Fragment> T page(TabbedNavigationActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
        }
        return null;
    }

    /** Lets animations and delayed work (the loading bar's dismissal) of the next two seconds run. */
    static void settle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static RecyclerView.ViewHolder row(View list, int position) throws Exception {
        AppRunner.waitFor(() -> ((RecyclerView) list).findViewHolderForAdapterPosition(position) != null, 15000);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view as a finger would: it is on screen, with a size. */
    public static void tap(View view) {
        assertTrue(view + " is not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        AppRunner.idle();
    }

    /** Scrolls the list as a swipe would until a row shows the text, and taps it. */
    static void clickInList(RecyclerView list, String text) throws Exception {
        for (int position = 0; find(list, text) == null && position < list.getAdapter().getItemCount(); position += 3) {
            list.scrollToPosition(position);
            AppRunner.waitFor(() -> find(list, text) != null, 200);
        }
        click(list, text);
    }

    /** Opens the filter screen from the farm tab, taps the rows that show the texts and comes back with the up arrow. */
    static void chooseFilters(TabbedNavigationActivity main, String... rows) throws Exception {
        tap(main.getOverviewFragment().filterButton);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Activity filter = AppRunner.launch(request.intent);
        RecyclerView list = filter.findViewById(R.id.filter_recyclerView);
        for (String row : rows) clickInList(list, row);
        Shadows.shadowOf(filter).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        AppRunner.idle();
    }

    /** The serials the farm list holds now. */
    static java.util.List<String> serials(TabbedNavigationActivity main) {
        java.util.List<String> serials = new ArrayList<>();
        for (UnitGroup group : groups(main)) for (Unit unit : group.units) serials.add(unit.serial);
        return serials;
    }

    static java.util.List<String> groupNames(TabbedNavigationActivity main) {
        java.util.List<String> names = new ArrayList<>();
        for (UnitGroup group : groups(main)) names.add(group.name);
        return names;
    }

    static String next(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void farmTabListsUnitsWithTypeNamesAndTappedUnitsOpenTheirDeviceScreens() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        assertEquals(main.getString(R.string.all_groups_title) + " | " + main.getString(R.string.filter_all_devices_title), farm.filterButton.getText().toString());
        // The farm header and the first group's header share one line, so units follow at once.
        AgSenseViewHolders.GroupButtonDoubleViewHolder header = (AgSenseViewHolders.GroupButtonDoubleViewHolder) row(farm.overviewList, 0);
        assertEquals(header.textLabel.getTop(), header.textLabel2.getTop());
        assertTrue(header.itemView.getHeight() < farm.overviewList.getHeight() / 5);
        settle();
        AppRunner.show(main, "10-main-farm");
        // Unit rows are as tall as what they show: three units lie wholly on the phone's list, and North Pivot's row
        // ends (less its padding) with its band of name, serial, type, state and readings.
        int whole = 0;
        for (int i = 0; i < farm.overviewList.getChildCount(); i++) {
            View unitRow = farm.overviewList.getChildAt(i);
            if (farm.overviewList.getChildViewHolder(unitRow) instanceof com.torvotor.valley365.views.OverviewViewHolder
                    && unitRow.getTop() >= 0 && unitRow.getBottom() <= farm.overviewList.getHeight()) whole++;
        }
        assertTrue(whole + " units", whole >= 3);
        com.torvotor.valley365.views.OverviewListItem north = DeviceScreenTest.unitItem(main, "100101");
        View band = (View) north.getAliasLabel().getParent().getParent();
        int[] bandAt = new int[2], rowAt = new int[2];
        band.getLocationOnScreen(bandAt);
        north.getLocationOnScreen(rowAt);
        assertEquals(bandAt[1] + band.getHeight() + north.getTopLayout().getPaddingBottom(), rowAt[1] + north.getHeight());

        // Each row names its unit's type readably (no enum constant names).
        assertEquals("Commander VP", DeviceScreenTest.unitItem(main, "100101").getUnitTypeLabel().getText().toString());
        assertEquals("WeatherTrac", DeviceScreenTest.unitItem(main, "400401").getUnitTypeLabel().getText().toString());
        assertFalse(DeviceScreenTest.unitItem(main, "200201").getUnitTypeLabel().getText().toString().contains("_TYPE"));

        // In Monitor & Control a tapped unit opens its device screen, whose status card names the type.
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        for (String serial : new String[]{"100101", "200201", "400401"}) {
            Activity device = DeviceScreenTest.openDevice(main, serial);
            assertEquals(DeviceActivity.class, device.getClass());
            assertEquals(serial, app.getCurrentUnit().serial);
            String shown = String.join("\n", AppRunner.visibleTexts(device));
            assertTrue(shown, shown.contains(app.getCurrentUnit().unitType.toString()) && !shown.contains("_UNIT_TYPE"));
            if (serial.equals("100101")) AppRunner.show(device, "10-main-farm-device");
        }
    }

    /** On a tablet the farm tab lays out its grid; a tapped unit opens the tablet device screen. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletFarmTabOpensTabletDeviceScreen() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        settle();
        AppRunner.show(main, "17-main-tablet");
        for (String serial : new String[]{"100101", "200201", "400401"}) {
            Activity device = DeviceScreenTest.openDevice(main, serial);
            assertEquals(DeviceTabletActivity.class, device.getClass());
            assertEquals(serial, ((RenraRenApplication) main.getApplication()).getCurrentUnit().serial);
            if (serial.equals("100101")) {
                AppRunner.show(device, "17-main-tablet-device");
                // The unit list on the left names its units readably: no page of a row lies over its name.
                RecyclerView units = device.findViewById(R.id.overview_list);
                java.util.List<String> names = new ArrayList<>();
                for (int i = 0; i < units.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = units.getChildViewHolder(units.getChildAt(i));
                    if (!(holder instanceof com.torvotor.valley365.views.OverviewViewHolder) || holder.itemView.getBottom() > units.getHeight()) continue; // rows wholly on screen
                    com.torvotor.valley365.views.OverviewListItem item = ((com.torvotor.valley365.views.OverviewViewHolder) holder).getOverviewItem();
                    TextView name = item.getAliasLabel();
                    android.graphics.Rect nameAt = new android.graphics.Rect(), pageAt = new android.graphics.Rect();
                    assertTrue(name.isShown() && name.getGlobalVisibleRect(nameAt) && name.getWidth() > 0 && name.getHeight() > 0);
                    for (View page : item.getPageArray()) assertFalse(page.isShown() && page.getGlobalVisibleRect(pageAt) && android.graphics.Rect.intersects(nameAt, pageAt));
                    names.add(name.getText().toString());
                }
                assertTrue(names.toString(), names.containsAll(Arrays.asList("North Pivot", "Well 1")));
            }
        }
    }

    @Test
    public void searchNarrowsTheFarmList() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        // The search field opens from its icon; the typed text is drawn whole in it, beside the filter button and the info icon.
        tap(farm.searchView.findViewById(androidx.appcompat.R.id.search_button));
        assertFalse(farm.searchView.isIconified());
        EditText field = farm.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // A unit's alias (any case) keeps only that unit in its group.
        field.setText("NORTH PIV");
        AppRunner.idle();
        assertEquals(Arrays.asList("100101"), serials(main));
        settle();
        AppRunner.show(main, "18-main-search");
        assertTrue(field.isShown() && farm.infoIcon.isShown() && farm.filterButton.isShown());
        assertTrue(field.getWidth() + " wide", field.getPaint().measureText("NORTH PIV") <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
        // It opens from a tap on the field too (the info icon goes); a unit's serial finds it.
        field.setText("");
        farm.searchView.setIconified(true);
        tap(farm.searchView);
        assertFalse(farm.searchView.isIconified());
        assertEquals(View.GONE, farm.infoIcon.getVisibility());
        field.setText("400401");
        AppRunner.idle();
        assertEquals(Arrays.asList("400401"), serials(main));
        // A group's name keeps the whole group; unknown text leaves nothing.
        field.setText("Sensors");
        AppRunner.idle();
        assertEquals(1, groups(main).size());
        assertTrue(serials(main).containsAll(Arrays.asList("300301", "400401")));
        field.setText("no such unit");
        AppRunner.idle();
        assertEquals(0, groups(main).size());
    }

    /** The filter screen's status, category and group choices narrow the list (grower1's pivots are off, its sensors on). */
    @Test
    public void statusCategoryAndGroupFiltersNarrowTheFarmList() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        chooseFilters(main, main.getString(R.string.running_title));
        assertFalse(serials(main).contains("100101"));
        assertTrue(serials(main).contains("400401"));
        assertEquals(main.getString(R.string.all_groups_title) + " | " + main.getString(R.string.running_title), farm.filterButton.getText().toString());
        settle();
        AppRunner.show(main, "19-main-filter-running");
        chooseFilters(main, main.getString(R.string.power_off_title));
        assertTrue(serials(main).containsAll(Arrays.asList("100101", "200201")));
        assertFalse(serials(main).contains("400401"));

        // Irrigation lists the pivots only; Other lists the rest.
        chooseFilters(main, main.getString(R.string.filter_all_devices_title), main.getString(R.string.irrigation_title));
        assertTrue(serials(main).contains("100101"));
        assertFalse(serials(main).contains("200201") || serials(main).contains("400401"));
        chooseFilters(main, main.getString(R.string.other_title));
        assertFalse(serials(main).contains("100101"));
        assertTrue(serials(main).contains("400401"));

        // A group taken out of the choice leaves the list.
        chooseFilters(main, main.getString(R.string.all_categories_title), "Pivots");
        assertEquals(Arrays.asList("Sensors"), groupNames(main));
        assertEquals("1 " + main.getString(R.string.groups_title) + " | " + main.getString(R.string.filter_all_devices_title), farm.filterButton.getText().toString());
    }

    /** VRI lists the farm's pivots, each with its VRI state, and no other unit. */
    @Test
    public void vriModuleListsPivots() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        tap(farm.moduleButtonView.getButtonAtIndex(0));
        settle();
        click(farm.dropdownSelectionView, main.getString(R.string.module_vri_title));
        assertEquals(RenraRenApplication.moduleType.MODULE_VRI, ((RenraRenApplication) main.getApplication()).selectedModule);
        assertTrue(serials(main).contains("100101"));
        assertFalse(serials(main).contains("200201") || serials(main).contains("400401"));
        com.torvotor.valley365.views.OverviewListItem pivot = DeviceScreenTest.unitItem(main, "100101");
        String state = pivot.getStateLabel().getText().toString();
        assertTrue(state, state.equals(main.getString(R.string.running_title)) || state.equals(main.getString(R.string.not_running_title)));
        settle();
        AppRunner.show(main, "20-main-vri");
    }

    @Test
    public void bottomBarAndInAppRoutesOpenTheirPages() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        tap(main.getBottomNavView().findViewById(R.id.alert_item));
        AppRunner.idle();
        assertEquals(2, main.mPager.getCurrentItem());
        assertEquals(R.string.kAlertSection, main.getSelectedItemId());
        assertEquals("Alerts", main.getSupportActionBar().getTitle().toString());
        tap(main.getBottomNavView().findViewById(R.id.news_item));
        AppRunner.idle();
        assertEquals(R.string.kMoreSection, main.getSelectedItemId());
        AppRunner.show(main, "11-main-news");
        click(page(main, net.renraren.wagnetmobile.fragments.MoreFragment.class).requireView(), "Contacts");
        assertEquals("org.torvotor.alerts.ui.activities.AlertContactsActivity", next(main));
        // The support page loads the support site for the user's language and id.
        tap(main.getBottomNavView().findViewById(R.id.support_item));
        AppRunner.idle();
        WebView web = page(main, com.torvotor.valley365.fragments.SupportFragment.class).requireView().findViewById(com.torvotor.valleythreesixfive.R.id.webView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(main.getString(R.string.support_page_url)) && url.contains("&uid=1001"));
    }

    /** The in-app messages pop-up after sign-in: Next turns the page (its tab follows, the "1/4" counter of the first page goes); a page's action opens its screen. */
    @Test
    public void inAppMessagesTurnPagesAndTheirActionOpensItsScreen() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        AppRunner.waitFor(() -> main.getInAppMessagingFragment() != null && main.getInAppMessagingFragment().getDialog() != null
                && main.getInAppMessagingFragment().getDialog().isShowing(), 20000);
        android.app.Dialog dialog = main.getInAppMessagingFragment().requireDialog();
        View popup = dialog.getWindow().getDecorView();
        settle();
        TextView count = popup.findViewById(R.id.page_count_tv);
        assertEquals("1/4", count.getText().toString());
        assertTrue(count.isShown());
        AppRunner.show(dialog, "16-main-messages");
        tap(popup.findViewById(R.id.features_button));
        settle();
        com.google.android.material.tabs.TabLayout tabs = popup.findViewById(R.id.tab_layout);
        assertEquals(1, main.getInAppMessagingFragment().getCurrentPage());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertFalse(count.isShown());
        assertTrue(popup.findViewById(R.id.previous_button).isShown());
        AppRunner.show(dialog, "16-main-messages-2");
        tap(popup.findViewById(R.id.next_button));
        settle();
        assertEquals(2, tabs.getSelectedTabPosition());
        tap(popup.findViewById(R.id.previous_button));
        settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        // The second message's action opens billing.
        View open = find(popup, "Open billing");
        while (!open.hasOnClickListeners()) open = (View) open.getParent();
        tap(open);
        assertEquals("org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity", next(main));
        assertFalse(dialog.isShowing());
    }

    /** Dark mode turned on under the in-app messages pop-up: the main screen is made again and shows the messages
     *  again from the first page; its X then leaves no pop-up behind. */
    @Test
    public void inAppMessagesShowAgainWhenDarkModeIsTurnedOn() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        java.util.function.Predicate<TabbedNavigationActivity> shown = m -> m.getInAppMessagingFragment() != null
                && m.getInAppMessagingFragment().getDialog() != null && m.getInAppMessagingFragment().getDialog().isShowing();
        AppRunner.waitFor(() -> shown.test(main), 20000);
        org.robolectric.android.controller.ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(main), "controller");
        org.robolectric.RuntimeEnvironment.setQualifiers("+night"); // the user turns dark mode on
        controller.configurationChange(org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration());
        TabbedNavigationActivity turned = (TabbedNavigationActivity) controller.get(); // as Android makes it again
        assertNotSame(main, turned);
        AppRunner.waitFor(() -> shown.test(turned), 20000);
        settle();
        assertEquals("1/4", ((TextView) turned.getInAppMessagingFragment().requireDialog().findViewById(R.id.page_count_tv)).getText().toString());
        closeMessages(turned);
        settle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void sidebarEntriesOpenTheirScreensAndSignOut() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        Shadows.shadowOf(main).clickMenuItem(android.R.id.home); // the action bar's menu button
        AppRunner.idle();
        AppRunner.show(main, "12-main-sidebar");
        click(main, "Account");
        assertEquals(AccountMgmtActivity.class.getName(), next(main));
        click(main, "Billing");
        assertEquals("org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity", next(main));
        click(main, "Create a user");
        assertNotNull(next(main));
        click(main, "Settings");
        assertEquals(AppSettingsActivity.class.getName(), next(main));
        click(main, "Contacts");
        assertNotNull(next(main));

        click(main, "Sign Out");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(main::isFinishing, 20000);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void adminDealerGetsAdminTabWithItsButtons() throws Exception {
        TabbedNavigationActivity main = signIn("dealer1", "Dealer#2026");
        assertEquals(View.VISIBLE, main.getBottomNavViewAdmin().getVisibility());
        assertEquals(View.GONE, main.getBottomNavView().getVisibility());
        tap(main.getBottomNavViewAdmin().findViewById(R.id.more_item));
        AppRunner.waitFor(() -> false, 3000);
        assertEquals(R.string.kAdminSection, main.getSelectedItemId());
        AdminFragment admin = page(main, AdminFragment.class);
        // The list switch says Users and Devices; a user's row shows its sign-in-as button.
        TextView users = admin.requireView().findViewById(R.id.manage_users_list_button_view);
        assertEquals(main.getString(R.string.admin_users_title), users.getText().toString());
        AgSenseViewHolders.ManageUsersGroupViewHolder user =
                (AgSenseViewHolders.ManageUsersGroupViewHolder) row(admin.requireView().findViewById(R.id.manage_devices_list), 1);
        assertTrue(user.openUser.isShown() && user.openUser.getDrawable() != null && user.openUser.getWidth() > 0);
        settle();
        AppRunner.show(main, "13-main-admin");

        // Devices of the dealer's customers: a firmware update (OTAP) from the row's sheet.
        click(admin.requireView(), main.getString(R.string.admin_devices_title));
        AgSenseViewHolders.ManageDevicesGroupViewHolder device =
                (AgSenseViewHolders.ManageDevicesGroupViewHolder) row(admin.requireView().findViewById(R.id.manage_devices_list), 1);
        assertEquals("100101", device.deviceId.getText().toString());
        assertTrue(device.oTapImage.getDrawable() != null && device.swapImage.getDrawable() != null);
        AppRunner.show(main, "13-main-admin-devices");
        standin.StandInServer server = AppRunner.server();
        tap(device.oTapImage);
        sheet(main).findViewById(R.id.request_button).performClick();
        String update = "/otap?serial=100101&otap=41&";
        AppRunner.waitFor(() -> fetches(server.requests(), update) > 0, 15000);
        assertEquals(1, fetches(server.requests(), update));
        // ... and a serial swap from the same row: the stand-in moves the device to the new serial.
        org.json.JSONObject devices = server.data.getJSONObject("devices");
        tap(device.swapImage);
        View form = sheet(main);
        ((EditText) form.findViewById(R.id.editText)).setText(" 100199 ");
        form.findViewById(R.id.request_button).performClick();
        AppRunner.waitFor(() -> devices.has("100199"), 15000);
        assertTrue(devices.has("100199"));
        assertFalse(devices.has("100101"));
    }

    /** dealer1 signs in as grower1 from the users list; the banner's X, on the main screen or on a device screen, brings back dealer1's own farm, once. */
    @Test
    public void impersonationEndsOnceFromTheBannersX() throws Exception {
        TabbedNavigationActivity dealer = signIn("dealer1", "Dealer#2026");
        RenraRenApplication app = (RenraRenApplication) dealer.getApplication();
        assertEquals(Arrays.asList("Customer pivots"), groupNames(dealer));
        closeMessages(dealer);

        TabbedNavigationActivity customer = impersonate(dealer, "grower1");
        closeMessages(customer);
        assertTrue(app.isImpersonated);
        assertTrue(groupNames(customer).contains("Sensors"));
        assertTrue(customer.findViewById(R.id.impersonation_view).isShown());
        settle();
        AppRunner.show(customer, "21-main-impersonated");
        // The X on the main screen: the screen is made again for the dealer.
        tap(customer.findViewById(R.id.close_img));
        TabbedNavigationActivity own = madeAgain(customer);
        closeMessages(own);
        assertFalse(app.isImpersonated);
        assertEquals(Arrays.asList("Customer pivots"), groupNames(own));
        assertFalse(own.findViewById(R.id.impersonation_view).isShown());
        settle();
        AppRunner.show(own, "21-main-impersonation-ended");

        // The X on a device screen goes back to the main screen with "Exit": it ends once.
        TabbedNavigationActivity again = impersonate(own, "grower1");
        closeMessages(again);
        Activity device = DeviceScreenTest.openDevice(again, "400401");
        tap(device.findViewById(R.id.close_img));
        Intent exit = Shadows.shadowOf(device).peekNextStartedActivity();
        assertTrue(exit.getBooleanExtra("Exit", false) && (exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The host's part of FLAG_ACTIVITY_CLEAR_TOP: the main screen below and the screens above it close.
        for (Activity closed : new Activity[]{device, again}) {
            ((org.robolectric.android.controller.ActivityController<?>) ReflectionHelpers.getField(Shadows.shadowOf(closed), "controller")).pause().stop().destroy();
        }
        // It ends the impersonation and is made again without "Exit" (the host runs the recreation it posts at once).
        TabbedNavigationActivity ended = AppRunner.follow(device);
        AppRunner.waitFor(() -> ended.getOverviewFragment() != null && ended.getOverviewFragment().getView() != null && groups(ended).size() > 0
                && !ended.loadingBarView.isActive, 20000);
        assertFalse(ended.getIntent().hasExtra("Exit"));
        assertFalse(app.isImpersonated);
        assertEquals(Arrays.asList("Customer pivots"), groupNames(ended));
        org.robolectric.android.controller.ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(ended), "controller");
        AppRunner.waitFor(() -> controller.get() != ended, 3000);
        assertSame(ended, controller.get());
        assertFalse(ended.isDestroyed());
    }

    /** Closes the in-app messages pop-up with its X if it shows (it covers the screen while it does). */
    static void closeMessages(TabbedNavigationActivity main) throws Exception {
        java.util.function.BooleanSupplier shown = () -> main.getInAppMessagingFragment() != null && main.getInAppMessagingFragment().getDialog() != null
                && main.getInAppMessagingFragment().getDialog().isShowing();
        AppRunner.waitFor(shown, 3000);
        if (shown.getAsBoolean()) tap(main.getInAppMessagingFragment().requireDialog().findViewById(R.id.close_iv));
        AppRunner.waitFor(() -> !shown.getAsBoolean(), 3000);
    }

    /** From the admin tab's users list, the user's sign-in-as button; the main screen it opens, with the user's units. */
    static TabbedNavigationActivity impersonate(TabbedNavigationActivity dealer, String username) throws Exception {
        tap(dealer.getBottomNavViewAdmin().findViewById(R.id.more_item));
        AppRunner.waitFor(() -> page(dealer, AdminFragment.class) != null, 5000);
        RecyclerView list = page(dealer, AdminFragment.class).requireView().findViewById(R.id.manage_devices_list);
        AgSenseViewHolders.ManageUsersGroupViewHolder user = null;
        for (int position = 1; user == null && position < 20; position++) {
            AgSenseViewHolders.ManageUsersGroupViewHolder candidate = (AgSenseViewHolders.ManageUsersGroupViewHolder) row(list, position);
            if (username.equals(candidate.username.getText().toString())) user = candidate;
        }
        tap(user.openUser);
        AppRunner.waitFor(() -> Shadows.shadowOf(dealer).peekNextStartedActivity() != null, 20000);
        TabbedNavigationActivity main = AppRunner.follow(dealer);
        AppRunner.waitFor(() -> !main.loadingBarView.isActive && groups(main).size() > 0, 20000);
        return main;
    }

    /** The main screen that the given one was made again as (its host controller holds the new one), once its farm is in. */
    static TabbedNavigationActivity madeAgain(TabbedNavigationActivity from) throws Exception {
        org.robolectric.android.controller.ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(from), "controller");
        AppRunner.waitFor(() -> controller.get() != from && ((TabbedNavigationActivity) controller.get()).getOverviewFragment() != null
                && ((TabbedNavigationActivity) controller.get()).getOverviewFragment().getView() != null
                && groups((TabbedNavigationActivity) controller.get()).size() > 0 && !((TabbedNavigationActivity) controller.get()).loadingBarView.isActive, 20000);
        assertNotSame(from, controller.get());
        return (TabbedNavigationActivity) controller.get();
    }

    @Test
    public void alertsTabFiltersSearchesRefreshesAndOpensDetails() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        tap(main.getBottomNavView().findViewById(R.id.alert_item));
        AppRunner.waitFor(() -> page(main, AlertsFragment.class) != null && page(main, AlertsFragment.class).getAlertAdapter() != null, 20000);
        AlertsFragment alerts = page(main, AlertsFragment.class);
        // The one alert of the seed is a day old: "Today" finds none, "30 days" lists it.
        alerts.listButtonView.getButtonWithTextAtIndex(0).performClick();
        assertEquals(View.VISIBLE, alerts.noContentAvailableView.getVisibility());
        alerts.listButtonView.getButtonWithTextAtIndex(1).performClick();
        AppRunner.waitFor(() -> alerts.getAlertAdapter().getGroupCount() == 1, 5000);
        assertEquals(1, alerts.getAlertAdapter().getGroupCount());
        settle();
        AppRunner.show(main, "14-main-alerts");

        // Search by device or alert name; no match shows the no-results view.
        androidx.appcompat.widget.SearchView search = alerts.requireView().findViewById(R.id.search_view);
        search.setQuery("no such alert", false);
        AppRunner.waitFor(() -> alerts.getAlertAdapter().getGroupCount() == 0, 5000);
        assertEquals(View.VISIBLE, alerts.noContentAvailableView.getVisibility());
        search.setQuery("north", false);
        AppRunner.waitFor(() -> alerts.getAlertAdapter().getGroupCount() == 1, 5000);
        assertEquals(View.INVISIBLE, alerts.noContentAvailableView.getVisibility());

        // The row opens the alert's details.
        row(alerts.requireView().findViewById(R.id.alert_list), 0).itemView.performClick();
        Activity details = AppRunner.follow(main);
        assertEquals(AlertDetailsActivity.class, details.getClass());
        assertEquals("Pivot stopped", ((TextView) details.findViewById(R.id.alert_details_name)).getText().toString());
        assertFalse(((TextView) details.findViewById(R.id.alert_details_date)).getText().toString().isEmpty());
        assertEquals(details.getString(R.string.show_device_title), ((TextView) details.findViewById(R.id.btn_show_device)).getText().toString());

        // The category filter: only weather stations, which have no alert.
        alerts.requireView().findViewById(R.id.filter_button).performClick();
        Intent filterIntent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity filter = AppRunner.launch(filterIntent);
        String weather = RenraRenApplication.AlertsFilterType.setType(4).toString(filter);
        click(filter, weather);
        Shadows.shadowOf(filter).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        AppRunner.waitFor(() -> alerts.getAlertAdapter().getGroupCount() == 0, 5000);
        assertEquals(0, alerts.getAlertAdapter().getGroupCount());

        // Pull to refresh fetches the alerts again; the settings icon opens alert settings.
        standin.StandInServer server = AppRunner.server();
        int fetched = fetches(server.requests(), "/alertshistory");
        SwipeRefreshLayout refresh = alerts.refreshLayout;
        assertTrue(refresh.isShown() && refresh.getHeight() > 0);
        float x = refresh.getWidth() / 2f;
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true); // the spinner's animation runs as frames are drawn
        try {
            AppRunner.swipe(refresh, x, refresh.getHeight() * 0.1f, x, refresh.getHeight() * 0.9f); // a finger pulls the list down
            assertTrue(refresh.isRefreshing());
            drawFrames(main, 1000); // the spinner settles, then the refresh starts
        } finally {
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        }
        AppRunner.waitFor(() -> fetches(server.requests(), "/alertshistory") > fetched, 20000);
        assertTrue(fetches(server.requests(), "/alertshistory") > fetched);
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_alert_settings_icon);
        assertEquals("org.torvotor.alerts.ui.activities.AlertSettingsActivity", next(main));
    }

    @Test
    public void farmTabEntriesAndTheMapSettingsOpenTheirScreens() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        // The first row is the first group under its farm's header: farm → rename, group → commands.
        AgSenseViewHolders.GroupButtonDoubleViewHolder header = (AgSenseViewHolders.GroupButtonDoubleViewHolder) row(farm.overviewList, 0);
        header.imageButton2.performClick();
        Intent rename = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(EditFarmOrGroupActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals("Home Farm", rename.getStringExtra("selectedFarmName"));
        assertEquals(EditFarmOrGroupActivity.class, AppRunner.launch(rename).getClass());
        header.imageButton.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Group Commands");
        Intent commands = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GroupCmdSetupActivity.class.getName(), commands.getComponent().getClassName());
        assertEquals(101, commands.getIntExtra("groupIndexSelection", -1));
        assertEquals(GroupCmdSetupActivity.class, AppRunner.launch(commands).getClass());

        // The module selector lists the modules; a choice becomes the selected module.
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        farm.moduleButtonView.getButtonAtIndex(0).performClick();
        settle();
        assertEquals(View.VISIBLE, farm.dropdownSelectionView.getVisibility());
        click(farm.dropdownSelectionView, "VRI");
        assertEquals(RenraRenApplication.moduleType.MODULE_VRI, app.selectedModule);
        click(farm.dropdownSelectionView, "Monitor & Control");

        // The legend opens under its bar; the map page shows and its
        // settings button opens the map settings.
        View legendTabs = farm.requireView().findViewById(R.id.tab_bar_layout);
        int before = legendTabs.getVisibility();
        farm.requireView().findViewById(R.id.legend_layout).performClick();
        assertNotEquals(before, legendTabs.getVisibility());
        // Its Other tab counts grower1's units (the sensors are on); the counts drawn stay the same when the refresh updates every unit.
        settle();
        tap((View) find(legendTabs, main.getString(R.string.other_title)).getParent());
        drawFrames(main, 1000); // the pager slides to the tab
        String counts = legendCounts(farm);
        assertTrue(counts, counts.matches(".*\\([1-9]\\d*\\).*"));
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        runClock(() -> !main.loadingBarView.isActive);
        assertEquals(counts, legendCounts(farm));
        farm.listButtonView.getButtonAtIndex(1).performClick();
        AppRunner.idle();
        assertEquals(View.VISIBLE, farm.mapLayout.getVisibility());
        AppRunner.show(main, "15-main-map");
        farm.groupButton.performClick();
        Activity settings = AppRunner.follow(main);
        assertEquals(net.renraren.wagnetmobile.activities.MapSettingsActivity.class, settings.getClass());
        farm.listButtonView.getButtonAtIndex(0).performClick();
        AppRunner.idle();
    }

    /** Map page: a tapped cluster zooms in to its units (tapped again while the unit is still in one); the unit's own marker opens its callout,
     *  which shows the unit's name and readings and whose name, tapped, opens the device screen. */
    @Test
    public void mapClusterZoomsToUnitWhoseCalloutOpensDeviceScreen() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        OverviewFragment farm = mapPage(main);
        float zoom = farm.groupMap.getCameraPosition().zoom;
        Marker probe = unclusteredMarker(farm, "700701");
        assertTrue(farm.groupMap.getCameraPosition().zoom > zoom);
        tap(farm, probe);
        calloutAtFootOfMap(main, farm, "Soil Probe South", "15-main-map-callout");
        tap(farm.unitOverview.getAliasLabel());
        assertEquals(DeviceActivity.class.getName(), next(main));
        assertEquals("700701", app.getCurrentUnit().serial);
    }

    /** dealer1's admin tab: switched from a users search to Devices, the list loads once (no device twice); a swap to a serial
     *  that is in use is refused with that refusal code's message, and nothing moves. */
    @Test
    public void adminDevicesLoadOnceAndSwapToSerialInUseRefused() throws Exception {
        TabbedNavigationActivity main = signIn("dealer1", "Dealer#2026");
        main.getBottomNavViewAdmin().setSelectedItemId(R.id.more_item);
        AppRunner.waitFor(() -> false, 3000);
        AdminFragment admin = page(main, AdminFragment.class);
        EditText search = admin.requireView().findViewById(R.id.devices_search_view);
        search.setText("grower");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppRunner.waitFor(() -> false, 2000);
        standin.StandInServer server = AppRunner.server();
        String devicesPath = server.s("getDevicesURL") + "dealer1&"; // the admin list's load (the farm's own device list is another path)
        int loads = fetches(server.requests(), devicesPath);
        admin.requireView().findViewById(R.id.manage_devices_list_button_view).performClick();
        RecyclerView list = admin.requireView().findViewById(R.id.manage_devices_list);
        AppRunner.waitFor(() -> fetches(server.requests(), devicesPath) > loads && list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 15000);
        AppRunner.waitFor(() -> false, 2000); // a second load would be in by now
        assertEquals(server.requests().stream().filter(r -> r.contains(devicesPath)).collect(java.util.stream.Collectors.toList()).toString(),
                loads + 1, fetches(server.requests(), devicesPath));
        java.util.List<String> serials = new ArrayList<>();
        for (com.torvotor.valley365.dataobjects.DeviceItemNeeded item : com.torvotor.valley365.dataobjects.AdminDevices.Companion.getDeviceList()) serials.add(item.getSerial());
        assertEquals(serials.toString(), new java.util.HashSet<>(serials).size(), serials.size()); // the rows' list: each device once

        // The row of 100101: a swap to 200201, which is in use.
        AgSenseViewHolders.ManageDevicesGroupViewHolder device = null;
        for (int p = 0; device == null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            RecyclerView.ViewHolder holder = row(list, p);
            if (holder instanceof AgSenseViewHolders.ManageDevicesGroupViewHolder
                    && "100101".equals(((AgSenseViewHolders.ManageDevicesGroupViewHolder) holder).deviceId.getText().toString())) {
                device = (AgSenseViewHolders.ManageDevicesGroupViewHolder) holder;
            }
        }
        device.swapImage.performClick();
        View form = sheet(main);
        ((EditText) form.findViewById(R.id.editText)).setText("200201");
        form.findViewById(R.id.request_button).performClick();
        AppRunner.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000);
        AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        AppRunner.show(main, "admin-swap-refused");
        assertEquals(main.getString(R.string.swap_failed_case_1104), Shadows.shadowOf(refused).getMessage().toString());
        org.json.JSONObject devices = server.data.getJSONObject("devices");
        assertTrue(devices.has("100101") && devices.has("200201"));
        assertEquals("Well 1", devices.getJSONObject("200201").getJSONObject("device").getString("kAlias"));
    }

    /** The map page, opened for the first time after sign-in: the farm's units are clustered on it at once (no refresh), soil probe 700701 among them. */
    @Test
    public void mapPageShowsTheFarmsUnitsWhenFirstOpened() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("700701") != null && app.getUnitWithSerial("700701").dataIsAvailable, 20000);
        OverviewFragment farm = main.getOverviewFragment();
        farm.listButtonView.getButtonAtIndex(1).performClick();
        Marker marker = liveMarker(farm, "700701");
        AppRunner.show(main, "map-first-open");
        assertTrue(marker.isVisible());
        ClusterManager<Unit> manager = ReflectionHelpers.getField(farm, "clusterManager");
        java.util.Set<String> clustered = new java.util.HashSet<>();
        for (Unit unit : manager.getAlgorithm().getItems()) clustered.add(unit.serial);
        for (String serial : new String[] {"100101", "200201", "300301", "400401", "600601", "700701"}) assertTrue(serial + " in " + clustered, clustered.contains(serial));
    }

    /** The legend's labels and counts drawn in sight, in order. */
    static String legendCounts(OverviewFragment farm) {
        java.util.List<String> texts = new ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singletonList(farm.vpPager));
        for (View view; (view = views.poll()) != null; ) {
            if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) texts.add(((TextView) view).getText().toString());
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
        }
        return String.join(" ", texts);
    }

    /** Lets the looper's clock run (the cluster renderer and the loading bar post their work ahead in time). */
    static void runClock(java.util.function.BooleanSupplier done) throws InterruptedException {
        AppRunner.waitFor(() -> {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 40000);
    }

    @SuppressWarnings("unchecked")
    static DefaultClusterRenderer<Unit> renderer(OverviewFragment farm) {
        ClusterManager<Unit> manager = ReflectionHelpers.getField(farm, "clusterManager");
        return manager == null ? null : (DefaultClusterRenderer<Unit>) manager.getRenderer();
    }

    /** The visible marker of the unit, or of the cluster holding it, once the current renderer shows the clusters of the camera's zoom (markers of replaced renderers stay on the map). */
    static Marker liveMarker(OverviewFragment farm, String serial) throws Exception {
        Marker[] found = new Marker[1];
        runClock(() -> {
            found[0] = null;
            DefaultClusterRenderer<Unit> shown = renderer(farm);
            ClusterManager<Unit> manager = ReflectionHelpers.getField(farm, "clusterManager");
            if (shown == null || !manager.getAlgorithm().getClusters(farm.groupMap.getCameraPosition().zoom).equals(ReflectionHelpers.getField(shown, "mClusters"))) return false;
            for (Marker m : farm.groupMap.getMarkers()) {
                Unit item = shown.getClusterItem(m);
                Cluster<Unit> cluster = shown.getCluster(m);
                boolean holds = item != null ? serial.equals(item.serial) : cluster != null && cluster.getItems().stream().anyMatch(u -> serial.equals(u.serial));
                if (m.isVisible() && holds) found[0] = m;
            }
            return found[0] != null;
        });
        assertNotNull("marker of " + serial + " at " + farm.groupMap.getCameraPosition(), found[0]);
        return found[0];
    }

    /** The farm tab's map page. The first readings came before the page listened: a refresh draws the units, and ends by fitting the camera. */
    static OverviewFragment mapPage(TabbedNavigationActivity main) throws Exception {
        OverviewFragment farm = main.getOverviewFragment();
        farm.listButtonView.getButtonAtIndex(1).performClick();
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        runClock(() -> !main.loadingBarView.isActive);
        return farm;
    }

    /** The unit's own marker, its cluster tapped (the camera zooming in each time) until the unit stands alone. */
    static Marker unclusteredMarker(OverviewFragment farm, String serial) throws Exception {
        Marker found = null;
        for (int taps = 0; found == null && taps < 10; taps++) {
            Marker marker = liveMarker(farm, serial);
            if (renderer(farm).getCluster(marker) == null) found = marker;
            else tap(farm, marker);
        }
        assertNotNull(serial + " still clustered at " + farm.groupMap.getCameraPosition(), found);
        return found;
    }

    /** After a marker's tap: the callout sits at the foot of the map, under half its height, with the unit's name and a reading
     *  drawn (the readings are laid out off the main thread); returns the reading. */
    static TextView calloutAtFootOfMap(TabbedNavigationActivity main, OverviewFragment farm, String alias, String png) throws Exception {
        settle();
        java.util.function.Supplier<TextView> reading = () -> shownText(farm.unitOverview.getDefaultSensorGlanceView());
        AppRunner.waitFor(() -> reading.get() != null, 10000);
        AppRunner.show(main, png);
        int[] calloutAt = new int[2], mapAt = new int[2];
        farm.unitOverview.getLocationOnScreen(calloutAt);
        farm.mapView.getLocationOnScreen(mapAt);
        assertTrue(farm.unitOverview.getHeight() + " px", farm.unitOverview.isShown() && farm.unitOverview.getHeight() < farm.mapView.getHeight() / 2);
        assertEquals(mapAt[1] + farm.mapView.getHeight(), calloutAt[1] + farm.unitOverview.getHeight());
        assertEquals(alias, farm.unitOverview.getAliasLabel().getText().toString());
        assertNotNull(reading.get());
        return reading.get();
    }

    /** The first text drawn under the view: shown, with a size and some text. */
    static TextView shownText(View view) {
        if (view instanceof TextView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger tap on the middle of the marker's icon on the map view. */
    static void tap(OverviewFragment farm, Marker marker) {
        android.graphics.Point at = farm.groupMap.getProjection().toScreenLocation(marker.getPosition());
        int[] size = marker.iconSize();
        float x = at.x - (marker.getAnchorU() - 0.5f) * size[0], y = at.y - (marker.getAnchorV() - 0.5f) * size[1];
        AppRunner.swipe(farm.mapView, x, y, x, y);
    }

    /** The view of the admin row's bottom sheet. */
    static View sheet(TabbedNavigationActivity main) throws Exception {
        AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment") != null, 5000);
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        return sheet.requireDialog().getWindow().getDecorView();
    }

    /** Draws the screen's frames for the given time, as the device's renderer does each frame (the host's part:
     *  Robolectric draws none, so a view animation such as the pull-to-refresh spinner's would never end). */
    public static void drawFrames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        for (long t = 0; t <= millis; t += 16) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            root.draw(canvas);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    static int fetches(java.util.List<String> requests, String path) {
        int n = 0;
        for (String request : requests) if (request.contains(path)) n++;
        return n;
    }

    @Test
    public void alertsPullToRefreshStopsItsSpinnerAndFetchesEachTime() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        tap(main.getBottomNavView().findViewById(R.id.alert_item));
        AppRunner.waitFor(() -> page(main, AlertsFragment.class) != null && page(main, AlertsFragment.class).getAlertAdapter() != null, 20000);
        standin.StandInServer server = AppRunner.server();
        int fetched = fetches(server.requests(), "/alertshistory");
        // Two pulls on the alerts list: each fetches the alerts once, and the spinner drawn on the page stops when it ends.
        for (int pull = 1; pull <= 2; pull++) {
            SwipeRefreshLayout refresh = page(main, AlertsFragment.class).refreshLayout;
            assertTrue(refresh.isShown() && refresh.getHeight() > 0);
            float x = refresh.getWidth() / 2f;
            int expected = fetched + pull;
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true); // the spinner's animation runs as frames are drawn
            try {
                AppRunner.swipe(refresh, x, refresh.getHeight() * 0.1f, x, refresh.getHeight() * 0.9f); // a finger pulls the list down
                assertTrue(refresh.isRefreshing());
                drawFrames(main, 1000); // the spinner settles, then the refresh starts
                AppRunner.waitFor(() -> fetches(server.requests(), "/alertshistory") == expected && !main.loadingBarView.isActive
                        && page(main, AlertsFragment.class) != null && !page(main, AlertsFragment.class).refreshLayout.isRefreshing(), 20000);
                drawFrames(main, 1000); // the spinner's circle shrinks away
            } finally {
                org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
            }
            assertEquals(expected, fetches(server.requests(), "/alertshistory"));
            SwipeRefreshLayout shown = page(main, AlertsFragment.class).refreshLayout;
            assertTrue(shown.isShown());
            assertFalse(shown.isRefreshing());
            for (int i = 0; i < shown.getChildCount(); i++) // the spinner's circle (the layout's one image) is not drawn
                assertFalse(shown.getChildAt(i) instanceof android.widget.ImageView && shown.getChildAt(i).isShown());
        }
        settle();
        AppRunner.show(main, "37-alerts-refreshed");
    }

    /** Grain Bin 1 on the phone: its map callout sits at the foot of the map with its name and a reading in sight; the name, tapped,
     *  opens its device screen, whose list scrolls past the status card to its Notes and Device Sharing widgets; Notes opens its screen. */
    @Test
    public void grainBinCalloutOpensDeviceScreenThatScrollsToNotes() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = mapPage(main);
        tap(farm, unclusteredMarker(farm, "600601"));
        assertTrue(DeviceScreenTest.inSight(calloutAtFootOfMap(main, farm, "Grain Bin 1", "grain-bin-map-callout")));
        DeviceScreenTest.tapOnScreen(main, farm.unitOverview.getAliasLabel());
        DeviceActivity device = AppRunner.follow(main);
        assertEquals("600601", ((RenraRenApplication) main.getApplication()).getCurrentUnit().serial);
        AppRunner.waitFor(() -> DeviceScreenTest.scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DeviceSharingWidgetView.class) != null, 10000);
        AppRunner.show(device, "grain-bin-device");
        assertNotNull(DeviceScreenTest.scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DeviceSharingWidgetView.class));
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, net.renraren.wagnetmobile.views.widget_views.NotesWidgetView.class), "Notes");
        assertEquals(NotesActivity.class, AppRunner.follow(device).getClass());
    }
}
