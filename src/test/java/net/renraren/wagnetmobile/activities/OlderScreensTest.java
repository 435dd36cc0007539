package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The older screens of net.renraren.wagnetmobile, each started from its place in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderScreensTest {
    private TabbedNavigationActivity main;
    private RenraRenApplication app;

    @Before
    public void signIn() throws Exception {
        AppRunner.server().reset();
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        main = AppRunner.follow(login);
        app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null && main.getOverviewFragment() != null, 20000);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void filterAndMapSettingsFromMainScreen() throws Exception {
        main.presentFilterOptionsActivity();
        FilterOptionsActivity filter = AppRunner.follow(main);
        AppRunner.waitFor(() -> filter.getFilterOptionsList().getChildCount() > 0, 5000);
        assertTrue(filter.getFilterOptionsList().getChildCount() > 0);
        filter.finishWithResult();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        assertNotNull(Shadows.shadowOf(filter).getResultIntent().getSerializableExtra("selectedFilter"));

        main.presentMapSettingsActivity();
        MapSettingsActivity map = AppRunner.follow(main);
        AppRunner.waitFor(() -> map.getMapSettingsList().getChildCount() > 0, 5000);
        assertTrue(map.getMapSettingsList().getChildCount() > 0);
        map.finishWithResult();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(map).getResultCode());
    }

    @Test
    public void morePageListsItsEntries() throws Exception {
        main.mPager.setCurrentItem(main.mPager.getAdapter().getCount() - 1);
        AppRunner.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreFragment && ((MoreFragment) f).moreList != null), 5000);
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MoreFragment).findFirst().get();
        assertTrue(more.moreAdapter.getGroupCount() > 0);
        assertTrue(AppRunner.visibleTexts(main).contains("Sign Out"));
    }

    @Test
    public void groupOptionsOpensGroupTimedCommands() throws Exception {
        Intent intent = new Intent(main, GroupOptionsActivity.class);
        intent.putExtra("groupIndexSelection", app.userGroups.get(0).index);
        GroupOptionsActivity group = AppRunner.launch(intent);
        AppRunner.waitFor(() -> group.getGroupOptionsList().getChildCount() > 0, 5000);
        assertTrue(group.getGroupOptionsList().getChildCount() > 0);
        group.presentTimedCmdsActivity();
        Activity timed = AppRunner.follow(group);
        assertTrue(timed instanceof TimedCmdActivity);
        assertTrue(AppRunner.visibleTexts(timed).contains("Send"));
    }

    @Test
    public void linkedRelaysAndOlderConfigurationOfTheDevice() throws Exception {
        app.setCurrentUnit(app.getUnitWithSerial("100101").identifier);
        LinkedRelayActivity relays = AppRunner.launch(new Intent(main, LinkedRelayActivity.class));
        assertTrue(AppRunner.visibleTexts(relays).contains("Remote Relays"));
        MainConfigActivity config = AppRunner.launch(new Intent(main, MainConfigActivity.class));
        assertNotNull(config.mainConfigFragment.getView());
    }

    @Test
    public void legendNewsFeedAndArticle() throws Exception {
        LegendActivity legend = AppRunner.launch(new Intent(main, LegendActivity.class));
        assertTrue(legend.legendTable.getAdapter().getCount() > 0);

        Activity news = AppRunner.launch(new Intent(main, NewsfeedActivity.class));
        AppRunner.waitFor(() -> AppRunner.visibleTexts(news).contains("Service notice"), 10000);
        ListView list = find(news.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity article = AppRunner.follow(news);
        assertTrue(article instanceof NewsArticleActivity);
        assertTrue(AppRunner.visibleTexts(article).contains("Service notice"));
    }
}
