package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.activities.TabbedNavigationActivity;
import com.torvotor.valley365.fragments.AddEditDeleteNoteFragment;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SerialMainConfigArrayAdapter;
import net.renraren.wagnetmobile.adapters.UnitInfoArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.MoreFragment;
import net.renraren.wagnetmobile.fragments.UnitListFragment;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** The older screens of net.renraren.wagnetmobile, each started from its place in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderScreensTest {
    private TabbedNavigationActivity main;
    private RenraRenApplication app;

    @After
    public void dropReceivers() throws Exception {
        AppRunner.dropReceivers();
    }

    @Before
    public void signIn() throws Exception {
        dropReceivers();
        AppRunner.server().reset();
        main = AppRunner.signIn("grower1", "Grower#2026");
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

    /** The device state the stand-in keeps for a serial. */
    private static JSONObject device(String serial) {
        try {
            return AppRunner.server().data.getJSONObject("devices").getJSONObject(serial).getJSONObject("device");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static long readingRequests() {
        try {
            return AppRunner.server().requests().stream().filter(r -> r.contains("request=1")).count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    private void selectUnit(String serial) throws InterruptedException {
        AppRunner.waitFor(() -> app.getUnitWithSerial(serial).dataIsAvailable, 20000); // its reading is in
        app.setCurrentUnit(app.getUnitWithSerial(serial).identifier);
        app.tempUnit = null;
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
        ((TimedCmdActivity) timed).timedCommandAdapter.frequencyBtnPress(2);
        ((TimedCmdActivity) timed).timedCommandAdapter.scheduleCommandBtnPress();
        confirm();
        AppRunner.waitFor(() -> device("100101").optJSONArray("kTimedCmds").length() > 0, 10000);
        assertEquals(1, device("100101").getJSONArray("kTimedCmds").length());
    }

    @Test
    public void unitListOnTheMainScreenOpensTheDevice() throws Exception {
        AppRunner.waitFor(() -> !main.userGroups.isEmpty() && app.getUnitWithSerial("100101").dataIsAvailable, 20000);
        UnitListFragment list = new UnitListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        AppRunner.idle();
        assertSame(list, main.unitListFragment);
        assertTrue(list.unitAdapter.getItemCount() > 1);
        list.onUnitClick(app.getUnitWithSerial("100101"));
        assertEquals(DeviceActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadControlSchedulesAnOverride() throws Exception {
        selectUnit("100101");
        LoadControlActivity lc = AppRunner.launch(new Intent(main, LoadControlActivity.class));
        assertTrue(lc.loadControlAdapter.getGroupCount() > 0);
        lc.loadControlAdapter.showTwelveHourOverrideAlert();
        confirm();
        AppRunner.waitFor(() -> device("100101").optJSONObject("kLoadControlPrefix").optJSONArray("kLoadControlOverride").length() > 0, 10000);
        assertEquals(1, device("100101").getJSONObject("kLoadControlPrefix").getJSONArray("kLoadControlOverride").length());
        lc.onBackPressed();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lc).getResultCode());
    }

    @Test
    public void tabletNotesSendsANewNote() throws Exception {
        selectUnit("200201");
        TabletNotesActivity notes = AppRunner.launch(new Intent(main, TabletNotesActivity.class));
        notes.addNoteButton.performClick();
        AddEditDeleteNoteFragment editor = (AddEditDeleteNoteFragment) notes.getSupportFragmentManager().findFragmentById(R.id.add_note_fragment);
        editor.noteEditText.setText("Greased the gearbox");
        notes.saveNoteButton.performClick();
        AppRunner.waitFor(() -> device("200201").optJSONArray("kNotes").length() == 1, 10000);
        assertEquals("Greased the gearbox", device("200201").getJSONArray("kNotes").getJSONObject(0).getString("kBody"));
    }

    @Test
    public void unitInfoListsSectionsAndRequestsAReading() throws Exception {
        selectUnit("100101");
        UnitInfoArrayAdapter info = new UnitInfoArrayAdapter(main);
        ExpandableListView parent = new ExpandableListView(main);
        for (int g = 0; g < info.getGroupCount(); g++) {
            assertNotNull(info.getGroupView(g, true, null, parent));
            for (int c = 0; c < info.getChildrenCount(g); c++) assertNotNull(info.getChildView(g, c, false, null, parent));
        }
        assertTrue(info.cycleSection >= 0 && info.infoSection > info.cycleSection);
        long before = readingRequests();
        info.readingRequested();
        confirm();
        AppRunner.waitFor(() -> readingRequests() > before, 10000);
        assertTrue(readingRequests() > before);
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
    public void olderConfigurationOfASensorUnitAndItsSetCentre() throws Exception {
        selectUnit("300301");
        MainConfigActivity config = AppRunner.launch(new Intent(main, MainConfigActivity.class));
        assertTrue(config.mainConfigFragment.configAdapter instanceof SerialMainConfigArrayAdapter);
        assertTrue(config.mainConfigFragment.configAdapter.getGroupCount() > 0);
        assertTrue(AppRunner.visibleTexts(config).contains("Analog 1 - Watermark 200SS"));
        LocalBroadcastManager.getInstance(config).sendBroadcast(new Intent(config.getString(R.string.kShowSetCenterBroadcast)));
        AppRunner.idle();
        Activity center = AppRunner.follow(config);
        assertTrue(center instanceof SetCenterActivity);
        assertTrue(AppRunner.visibleTexts(center).contains(center.getString(R.string.select_string)));
        // Dragging the map left puts a point east of the unit under the crosshair; confirming returns it.
        double longitude = app.getCurrentUnit().longitude;
        android.view.View map = center.findViewById(R.id.set_center_map);
        AppRunner.swipe(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f - 150, map.getHeight() / 2f);
        org.robolectric.Shadows.shadowOf(center).clickMenuItem(R.id.menu_group_license_agree_item);
        assertTrue(center.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(center).getResultIntent().getDoubleExtra("Longitude", 0) > longitude + 0.0001);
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
