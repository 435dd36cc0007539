package com.torvotor.valley365.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvotor.valley365.fragments.OverviewFragment;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The main screen after sign-in: the farm tab's units, tab routing, the sidebar, sign-out, the impersonation exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {

    /** Signs in through the login form, starts the main screen it starts and waits for the units. */
    static TabbedNavigationActivity signIn(String user, String password) throws Exception {
        AppRunner.server();
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        TabbedNavigationActivity main = AppRunner.follow(login);
        AppRunner.waitFor(() -> !main.loadingBarView.isActive && groups(main).size() > 0, 20000);
        return main;
    }

    static ArrayList<UnitGroup> groups(TabbedNavigationActivity main) {
        return main.getOverviewFragment().overviewAdapter.getUserGroups();
    }

    /** Clicks the view that holds the text (or its nearest clickable parent). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppRunner.idle();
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

        // In-app message actions (the message sheet's buttons): their routes open their screens.
        main.getInAppMessagingViewModel().onActionEvent("GoToBilling");
        assertEquals("org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity", next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToSettings");
        assertEquals(AppSettingsActivity.class.getName(), next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToAccount");
        assertEquals(AccountMgmtActivity.class.getName(), next(main));
        main.getInAppMessagingViewModel().onActionEvent("GoToHome");
        assertEquals(0, main.mPager.getCurrentItem());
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

        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        app.isImpersonated = true;
        app.impersonatedUserName = "grower1";
        main.onNewIntent(new Intent(main, TabbedNavigationActivity.class).putExtra("Exit", true));
        assertFalse(app.isImpersonated);
        assertNull(app.impersonatedUserName);
    }
}
