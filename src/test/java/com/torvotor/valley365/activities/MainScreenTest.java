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

    static String next(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void farmTabListsUnitsAndOpensDeviceScreen() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        OverviewFragment farm = main.getOverviewFragment();
        assertEquals(2, groups(main).size());
        assertEquals("All Groups | All Devices", farm.filterButton.getText().toString());
        AppRunner.show(main, "10-main-farm");

        // In the pivot management module a tapped unit opens its device screen.
        ((RenraRenApplication) main.getApplication()).selectedModule = RenraRenApplication.moduleType.MODULE_PIVOT_MANAGEMENT;
        Unit unit = groups(main).get(0).units.get(0);
        farm.onUnitClick(unit, 0, 0, unit.serial);
        AppRunner.idle();
        assertEquals(DeviceActivity.class.getName(), next(main));
    }

    @Test
    public void unitSearchAndGroupSelectionNarrowTheList() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        ArrayList<UnitGroup> all = new ArrayList<>(groups(main));
        UnitGroup first = all.get(0);
        Unit unit = first.units.get(1);

        // A unit's alias (any case) keeps only that unit in its group.
        main.updateDisplayedUserGroupsWithSearch(unit.alias.toUpperCase());
        assertEquals(1, groups(main).size());
        assertEquals(Arrays.asList(unit), new ArrayList<>(groups(main).get(0).units));
        // Its serial finds it too; a group's name keeps the whole group; unknown text leaves nothing.
        main.updateDisplayedUserGroupsWithSearch(unit.serial);
        assertEquals(unit, groups(main).get(0).units.get(0));
        main.updateDisplayedUserGroupsWithSearch(first.name);
        assertEquals(first.units.size(), groups(main).get(0).units.size());
        main.updateDisplayedUserGroupsWithSearch("no such unit");
        assertEquals(0, groups(main).size());

        // With the search cleared, only the groups chosen in the filter are listed.
        main.getOverviewFragment().setSelectedGroups(new ArrayList<>(Arrays.asList(String.valueOf(first.index))));
        main.updateDisplayedUserGroupsWithSearch("");
        assertEquals(1, groups(main).size());
        assertEquals(first.name, groups(main).get(0).name);
        assertEquals("1 Groups | All Devices", main.getOverviewFragment().filterButton.getText().toString());
    }

    @Test
    public void bottomBarAndInAppRoutesOpenTheirPages() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        main.getBottomNavView().setSelectedItemId(R.id.alert_item);
        AppRunner.idle();
        assertEquals(2, main.mPager.getCurrentItem());
        assertEquals(R.string.kAlertSection, main.getSelectedItemId());
        assertEquals("Alerts", main.getSupportActionBar().getTitle().toString());
        main.getBottomNavView().setSelectedItemId(R.id.news_item);
        AppRunner.idle();
        assertEquals(R.string.kMoreSection, main.getSelectedItemId());
        AppRunner.show(main, "11-main-news");
        click(page(main, net.renraren.wagnetmobile.fragments.MoreFragment.class).requireView(), "Contacts");
        assertEquals("org.torvotor.alerts.ui.activities.AlertContactsActivity", next(main));
        // The support page loads the support site for the user's language and id.
        main.getBottomNavView().setSelectedItemId(R.id.support_item);
        AppRunner.idle();
        WebView web = page(main, com.torvotor.valley365.fragments.SupportFragment.class).requireView().findViewById(com.torvotor.valleythreesixfive.R.id.webView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(main.getString(R.string.support_page_url)) && url.contains("&uid=1001"));

        // In-app message actions (the message sheet's buttons): their routes open their screens.
        main.getInAppMessagingViewModel().onActionEvent("GoToBilling");
        assertEquals("org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity", next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToSettings");
        assertEquals(AppSettingsActivity.class.getName(), next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToAccount");
        assertEquals(AccountMgmtActivity.class.getName(), next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToHome");
        assertEquals(0, main.mPager.getCurrentItem());
        main.getInAppMessagingViewModel().onActionEvent("GoToAlerts");
        assertEquals(R.string.kAlertSection, main.getSelectedItemId());
        main.getInAppMessagingViewModel().onActionEvent("GoToInsights");
        assertEquals(R.string.kInsightsSection, main.getSelectedItemId());
    }

    @Test
    public void sidebarEntriesOpenTheirScreensAndSignOut() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        main.sidebarView.show();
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
    public void adminDealerGetsAdminTabAndExitEndsImpersonation() throws Exception {
        TabbedNavigationActivity main = signIn("dealer1", "Dealer#2026");
        assertEquals(View.VISIBLE, main.getBottomNavViewAdmin().getVisibility());
        assertEquals(View.GONE, main.getBottomNavView().getVisibility());
        main.getBottomNavViewAdmin().setSelectedItemId(R.id.more_item);
        AppRunner.waitFor(() -> false, 3000);
        assertEquals(R.string.kAdminSection, main.getSelectedItemId());
        AppRunner.show(main, "13-main-admin");

        // Devices of the dealer's customers: a firmware update (OTAP) from the row's sheet.
        AdminFragment admin = page(main, AdminFragment.class);
        admin.requireView().findViewById(R.id.manage_devices_list_button_view).performClick();
        AgSenseViewHolders.ManageDevicesGroupViewHolder device =
                (AgSenseViewHolders.ManageDevicesGroupViewHolder) row(admin.requireView().findViewById(R.id.manage_devices_list), 1);
        assertEquals("100101", device.deviceId.getText().toString());
        standin.StandInServer server = AppRunner.server();
        device.oTapImage.performClick();
        sheet(main).findViewById(R.id.request_button).performClick();
        String update = "/otap?serial=100101&otap=41&";
        AppRunner.waitFor(() -> fetches(server.requests(), update) > 0, 15000);
        assertEquals(1, fetches(server.requests(), update));
        // ... and a serial swap from the same row: the stand-in moves the device to the new serial.
        org.json.JSONObject devices = server.data.getJSONObject("devices");
        device.swapImage.performClick();
        View form = sheet(main);
        ((EditText) form.findViewById(R.id.editText)).setText(" 100199 ");
        form.findViewById(R.id.request_button).performClick();
        AppRunner.waitFor(() -> devices.has("100199"), 15000);
        assertTrue(devices.has("100199"));
        assertFalse(devices.has("100101"));

        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        app.isImpersonated = true;
        app.impersonatedUserName = "grower1";
        main.onNewIntent(new Intent(main, TabbedNavigationActivity.class).putExtra("Exit", true));
        assertFalse(app.isImpersonated);
        assertNull(app.impersonatedUserName);
    }

    @Test
    public void alertsTabFiltersSearchesRefreshesAndOpensDetails() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        main.getBottomNavView().setSelectedItemId(R.id.alert_item);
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
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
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

    /** Map page: a tapped cluster zooms in to its units (tapped again while the unit is still in one); the unit's own marker opens its callout, whose alias opens the device screen. */
    @Test
    public void mapClusterZoomsToUnitWhoseCalloutOpensDeviceScreen() throws Exception {
        TabbedNavigationActivity main = signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        app.selectedModule = RenraRenApplication.moduleType.MODULE_PIVOT_MANAGEMENT;
        OverviewFragment farm = main.getOverviewFragment();
        farm.listButtonView.getButtonAtIndex(1).performClick();
        // The first readings came before the page listened: a refresh draws the units, and ends by fitting the camera.
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        runClock(() -> !main.loadingBarView.isActive);
        float zoom = farm.groupMap.getCameraPosition().zoom;
        Marker probe = null;
        for (int taps = 0; probe == null && taps < 5; taps++) {
            Marker marker = liveMarker(farm, "700701");
            if (renderer(farm).getCluster(marker) == null) probe = marker;
            else tap(farm, marker);
        }
        assertNotNull(probe);
        assertTrue(farm.groupMap.getCameraPosition().zoom > zoom);
        tap(farm, probe);
        assertEquals(View.VISIBLE, farm.unitOverview.getVisibility());
        assertEquals("Soil Probe South", farm.unitOverview.getAliasLabel().getText().toString());
        farm.unitOverview.getAliasLabel().performClick();
        AppRunner.idle();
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

    static int fetches(java.util.List<String> requests, String path) {
        int n = 0;
        for (String request : requests) if (request.contains(path)) n++;
        return n;
    }
}
