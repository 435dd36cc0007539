package net.renraren.wagnetmobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.activities.MainScreenTest;
import com.torvotor.valley365.activities.TabbedNavigationActivity;
import com.torvotor.valley365.fragments.AddEditDeleteNoteFragment;
import com.torvotor.valley365.fragments.NotesFragment;
import com.torvotor.valley365.fragments.OverviewFragment;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SerialMainConfigArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.fragments.MoreFragment;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;
import net.renraren.wagnetmobile.fragments.UnitListFragment;
import net.renraren.wagnetmobile.views.AgSenseViewHolders;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** The older screens of net.renraren.wagnetmobile, each started from its place in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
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

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    /** Scrolls the list until a shown view holds the text, and taps it (or its nearest clickable parent). */
    private static void tap(RecyclerView list, String text) throws InterruptedException {
        View view = DeviceScreenTest.findText(list, text);
        for (int position = 0; (view == null || !view.isShown()) && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppRunner.waitFor(() -> false, 100);
            view = DeviceScreenTest.findText(list, text);
        }
        assertTrue("no " + text, view != null && view.isShown() && view.getHeight() > 0);
        DeviceScreenTest.clickText(list, text);
        AppRunner.idle();
    }

    /** Scrolls the list until a shown view holds the text, and returns it. */
    private static View scrollTo(ExpandableListView list, String text) {
        View view = DeviceScreenTest.findText(list, text);
        for (int i = 0; (view == null || !view.isShown()) && i < list.getCount(); i++) {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            view = DeviceScreenTest.findText(list, text);
        }
        assertTrue("no " + text, view != null && view.isShown() && view.getHeight() > 0);
        return view;
    }

    /** The older unit list as its own start hosted it, on the main screen, once its rows are in. */
    private UnitListFragment showUnitList() throws Exception {
        AppRunner.waitFor(() -> !main.userGroups.isEmpty() && app.getUnitWithSerial("100101").dataIsAvailable, 20000);
        UnitListFragment list = new UnitListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        AppRunner.waitFor(() -> list.unitList.getChildCount() > 2, 5000);
        return list;
    }

    /** Taps the options button of the group's header on the older unit list; the intent of the screen it starts. */
    private Intent openGroupOptions(UnitListFragment list, UnitGroup group) throws Exception {
        View button = null;
        for (int position = 0; button == null && position < list.unitAdapter.getItemCount(); position++) {
            list.unitList.scrollToPosition(position);
            AppRunner.waitFor(() -> false, 100);
            RecyclerView.ViewHolder holder = list.unitList.findViewHolderForAdapterPosition(position);
            if (holder instanceof AgSenseViewHolders.GroupButtonViewHolder
                    && group.name.contentEquals(((AgSenseViewHolders.GroupButtonViewHolder) holder).textLabel.getText())) {
                button = ((AgSenseViewHolders.GroupButtonViewHolder) holder).imageButton;
            }
        }
        assertTrue(button != null && button.isShown() && button.getWidth() > 0);
        button.performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The title of the dialog shown last, once one shows. */
    private static String dialogTitle() throws InterruptedException {
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** The farm tab's filter button opens the filter screen, whose up arrow hands the choice back; the map page's
     *  settings button opens the map settings, whose up arrow comes back with OK; neither shows a blank button. */
    @Test
    public void filterAndMapSettingsFromMainScreen() throws Exception {
        OverviewFragment farm = main.getOverviewFragment();
        MainScreenTest.tap(farm.filterButton);
        FilterOptionsActivity filter = AppRunner.follow(main);
        AppRunner.waitFor(() -> filter.getFilterOptionsList().getChildCount() > 0, 5000);
        assertTrue(filter.getFilterOptionsList().getChildCount() > 0);
        AppRunner.show(filter, "older-filter-options");
        assertTrue(DeviceScreenTest.blankButtons(filter.getFilterOptionsList()).toString(), DeviceScreenTest.blankButtons(filter.getFilterOptionsList()).isEmpty());
        Shadows.shadowOf(filter).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        assertNotNull(Shadows.shadowOf(filter).getResultIntent().getSerializableExtra("selectedFilter"));

        MainScreenTest.tap(farm.listButtonView.getButtonAtIndex(1));
        MainScreenTest.tap(farm.groupButton);
        MapSettingsActivity map = AppRunner.follow(main);
        AppRunner.waitFor(() -> map.getMapSettingsList().getChildCount() > 0, 5000);
        assertTrue(map.getMapSettingsList().getChildCount() > 0);
        AppRunner.show(map, "older-map-settings");
        assertTrue(DeviceScreenTest.blankButtons(map.getMapSettingsList()).toString(), DeviceScreenTest.blankButtons(map.getMapSettingsList()).isEmpty());
        Shadows.shadowOf(map).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(map).getResultCode());
    }

    @Test
    public void morePageListsItsEntries() throws Exception {
        MainScreenTest.tap(main.getBottomNavView().findViewById(R.id.news_item));
        AppRunner.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreFragment && ((MoreFragment) f).moreList != null), 5000);
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MoreFragment).findFirst().get();
        assertTrue(more.moreAdapter.getGroupCount() > 0);
        AppRunner.waitFor(() -> !main.loadingBarView.isActive, 20000); // the sign-in's download bar has gone from over the first row
        AppRunner.show(main, "older-more-page");
        assertTrue(AppRunner.visibleTexts(main).containsAll(java.util.List.of(main.getString(R.string.account_title), "Sign Out")));
        int accounts = 0; // one Account row: the group above the rows repeats none of them
        for (int i = 0; i < more.moreList.getChildCount(); i++) if (DeviceScreenTest.findText(more.moreList.getChildAt(i), main.getString(R.string.account_title)) != null) accounts++;
        assertEquals(1, accounts);
    }

    /** The older group commands, from the group's options (the load-control Schedule readable): a one-time start set up and
     *  sent with the rows' own buttons reaches the stand-in for each pivot of the group, and the summary says that all were sent. */
    @Test
    public void groupOptionsSendAGroupCommand() throws Exception {
        UnitListFragment list = showUnitList();
        GroupOptionsActivity group = AppRunner.launch(openGroupOptions(list, main.displayedUserGroups.get(0)));
        AppRunner.waitFor(() -> group.getGroupOptionsList().getChildCount() > 0, 5000);
        tap(group.getGroupOptionsList(), group.getString(R.string.group_commands_title));
        TimedCmdActivity timed = AppRunner.follow(group);
        assertNull(timed.timedCommandList2); // one pane on a phone
        AppRunner.waitFor(() -> timed.timedCommandList.getChildCount() > 0, 5000);
        tap(timed.timedCommandList, timed.getString(R.string.schedule_one_time_title));
        AppRunner.show(timed, "older-group-commands");
        // The load-control widget's Schedule button: its words read on its blue.
        DeviceScreenTest.assertReadable((android.widget.Button) DeviceScreenTest.findText(timed.timedCommandList, timed.getString(R.string.schedule_title)));
        tap(timed.timedCommandList, timed.getString(R.string.schedule_command_title));
        confirm();
        AppRunner.waitFor(() -> device("100101").optJSONArray("kTimedCmds").length() > 0 && device("500501").optJSONArray("kTimedCmds").length() > 0, 10000);
        assertEquals(1, device("100101").getJSONArray("kTimedCmds").length());
        assertEquals(1, device("500501").getJSONArray("kTimedCmds").length());
        assertEquals(timed.getString(R.string.commands_sent_title), dialogTitle());
        // Each pivot's summary row shows its answer.
        java.util.List<String> answered = new java.util.ArrayList<>();
        for (int position = 0; position < timed.timedCommandList.getAdapter().getItemCount(); position++) {
            timed.timedCommandList.scrollToPosition(position);
            AppRunner.waitFor(() -> false, 100);
            RecyclerView.ViewHolder holder = timed.timedCommandList.findViewHolderForAdapterPosition(position);
            if (holder instanceof AgSenseViewHolders.GroupCommandSummaryViewHolder
                    && ((AgSenseViewHolders.GroupCommandSummaryViewHolder) holder).statusImage.isShown()) {
                answered.add(((AgSenseViewHolders.GroupCommandSummaryViewHolder) holder).aliasLabel.getText().toString());
            }
        }
        assertTrue(answered.toString(), answered.contains("North Pivot") && answered.contains("East Link"));
        AppRunner.show(timed, "older-group-commands-sent");
    }

    /** The older unit list on the main screen: its segment buttons name their segments, available units read as
     *  available, and a tapped row opens the unit's device screen. */
    @Test
    public void unitListShowsUnitsAndOpensTheDevice() throws Exception {
        UnitListFragment list = showUnitList();
        assertEquals(main.getString(R.string.kListViewSection), list.listButtonView.listButton.getText().toString());
        assertEquals(main.getString(R.string.kGroupMapSection), list.listButtonView.mapButton.getText().toString());
        AppRunner.show(main, "older-unit-list");
        String alias = app.getUnitWithSerial("100101").alias;
        AgSenseViewHolders.GlanceViewHolder row = null;
        for (int i = 0; i < list.unitList.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.unitList.getChildViewHolder(list.unitList.getChildAt(i));
            if (holder instanceof AgSenseViewHolders.GlanceViewHolder) {
                AgSenseViewHolders.GlanceViewHolder glance = (AgSenseViewHolders.GlanceViewHolder) holder;
                assertFalse(glance.unitAliasView.getText() + " reads unavailable", glance.unavailableLabel.isShown());
                if (alias.contentEquals(glance.unitAliasView.getText())) row = glance;
            }
        }
        assertTrue(row != null && row.unitAliasView.isShown());
        row.itemView.performClick();
        AppRunner.idle();
        assertEquals(DeviceActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A group's options button on the older unit list, then "View Group Map": the list turns to its map, showing
     *  that group alone. */
    @Test
    public void groupOptionsShowTheGroupOnTheUnitListMap() throws Exception {
        UnitListFragment list = showUnitList();
        UnitGroup second = main.displayedUserGroups.get(1);
        Intent options = openGroupOptions(list, second);
        GroupOptionsActivity group = AppRunner.launch(options);
        tap(group.getGroupOptionsList(), group.getString(R.string.view_group_map_title));
        assertTrue(group.isFinishing());
        Shadows.shadowOf(main).receiveResult(options, Activity.RESULT_OK, Shadows.shadowOf(group).getResultIntent());
        AppRunner.idle();
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.group_map).getVisibility());
        assertEquals(View.GONE, list.unitList.getVisibility());
        assertEquals(1, list.getGroupsOnMap().size());
        assertEquals(second.name, list.getGroupsOnMap().get(0).name);
        AppRunner.show(main, "older-group-map");
    }

    /** The older load-control screen of a unit tapped on the farm list: the labelled 12-hour row's button sends an
     *  override to the stand-in. */
    @Test
    public void loadControlSchedulesAnOverride() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "100101");
        LoadControlActivity lc = AppRunner.launch(new Intent(device, LoadControlActivity.class));
        View title = scrollTo(lc.loadControlList, lc.getString(R.string.twelve_hour_override_title));
        android.widget.Button schedule = ((View) title.getParent()).findViewById(R.id.schedule_button);
        assertEquals(lc.getString(R.string.schedule_title), schedule.getText().toString());
        assertTrue(schedule.isShown() && schedule.getWidth() > 0);
        AppRunner.show(lc, "older-load-control");
        schedule.performClick();
        confirm();
        AppRunner.waitFor(() -> device("100101").optJSONObject("kLoadControlPrefix").optJSONArray("kLoadControlOverride").length() > 0, 10000);
        assertEquals(1, device("100101").getJSONObject("kLoadControlPrefix").getJSONArray("kLoadControlOverride").length());
    }

    /** The older tablet notes of a unit that has none, tapped on the farm list: a new note is sent, and once "Note
     *  Sent" is confirmed the list shows it. */
    @Test
    public void tabletNotesSendsANewNote() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "200201");
        TabletNotesActivity notes = AppRunner.launch(new Intent(device, TabletNotesActivity.class));
        notes.addNoteButton.performClick();
        AddEditDeleteNoteFragment editor = (AddEditDeleteNoteFragment) notes.getSupportFragmentManager().findFragmentById(R.id.add_note_fragment);
        editor.noteEditText.setText("Greased the gearbox");
        notes.saveNoteButton.performClick();
        AppRunner.waitFor(() -> device("200201").optJSONArray("kNotes").length() == 1, 10000);
        assertEquals("Greased the gearbox", device("200201").getJSONArray("kNotes").getJSONObject(0).getString("kBody"));
        assertEquals(notes.getString(R.string.note_sent_title), dialogTitle());
        confirm();
        NotesFragment list = (NotesFragment) notes.getSupportFragmentManager().findFragmentById(R.id.notes_fragment);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list.notesListView, "Greased the gearbox") != null, 5000);
        assertTrue(DeviceScreenTest.findText(list.notesListView, "Greased the gearbox").isShown());
        AppRunner.show(notes, "older-tablet-notes");
    }

    /** The older configuration of a pivot tapped on the farm list, from its own start: no download bar stays over it, and its
     *  "Set Center" row opens the set-centre map with its confirm button. */
    @Test
    public void linkedRelaysAndOlderConfigurationOfTheDevice() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "100101");
        LinkedRelayActivity relays = AppRunner.launch(new Intent(device, LinkedRelayActivity.class));
        assertTrue(AppRunner.visibleTexts(relays).contains("Remote Relays"));
        MainConfigActivity config = AppRunner.launch(new Intent(device, MainConfigActivity.class));
        assertNotNull(config.mainConfigFragment.getView());
        AppRunner.waitFor(() -> false, 2000);
        AppRunner.show(config, "older-main-config");
        assertFalse(AppRunner.visibleTexts(config).contains(config.getString(R.string.downloading_data_title)));
        View setCenter = scrollTo(config.mainConfigFragment.configList, config.getString(R.string.set_center_title));
        while (!setCenter.hasOnClickListeners()) setCenter = (View) setCenter.getParent();
        setCenter.performClick();
        AppRunner.idle();
        // A Commander VP's set-centre screen.
        assertEquals(NewSetCenterActivity.class.getName(), Shadows.shadowOf(config).peekNextStartedActivity().getComponent().getClassName());
        NewSetCenterActivity center = AppRunner.follow(config);
        AppRunner.show(center, "older-set-center");
        View confirm = center.findViewById(R.id.menu_group_license_agree_item);
        assertTrue(confirm != null && confirm.isShown() && confirm.getWidth() > 0 && confirm.getHeight() > 0);
    }

    /** The older configuration of a sensor unit: analog 1's name row renames the input; Save, confirmed, has the stand-in hold the
     *  name, and the configuration opened again shows it. */
    @Test
    public void olderConfigurationOfASensorUnit() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "300301");
        MainConfigActivity config = AppRunner.launch(new Intent(device, MainConfigActivity.class));
        assertTrue(config.mainConfigFragment.configAdapter instanceof SerialMainConfigArrayAdapter);
        assertTrue(config.mainConfigFragment.configAdapter.getGroupCount() > 0);
        assertTrue(AppRunner.visibleTexts(config).contains("Analog 1 - Watermark 200SS"));
        View name = scrollTo(config.mainConfigFragment.configList, "Soil moisture 12 in");
        while (!name.hasOnClickListeners()) name = (View) name.getParent();
        name.performClick();
        ((android.widget.EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("North probe");
        confirm();
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        confirm();
        AppRunner.waitFor(() -> "North probe".equals(device("300301").optJSONObject("kConfig").optJSONObject("kAnalogs").optJSONObject("1").optString("kAlias")), 20000);
        assertEquals("North probe", device("300301").getJSONObject("kConfig").getJSONObject("kAnalogs").getJSONObject("1").getString("kAlias"));
        AppRunner.waitFor(() -> "North probe".equals(app.getUnitWithSerial("300301").analogSensors[0].alias), 30000);
        Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        MainConfigActivity again = AppRunner.launch(new Intent(device, MainConfigActivity.class));
        scrollTo(again.mainConfigFragment.configList, "North probe");
        AppRunner.show(again, "older-config-analog-name");
    }

    /** The older configuration of a sensor unit on a device set to German, where the period groups digits: analog 2's low trigger
     *  typed as 1.5 shows as 1,5, not as fifteen. */
    @Test
    @Config(qualifiers = "de-rDE-w400dp-h800dp")
    public void olderConfigurationTriggerTypedWithAPeriod() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "300301");
        MainConfigActivity config = AppRunner.launch(new Intent(device, MainConfigActivity.class));
        View low = scrollTo(config.mainConfigFragment.configList, config.getString(R.string.low_trigger_title));
        while (!low.hasOnClickListeners()) low = (View) low.getParent();
        low.performClick();
        AppRunner.idle(); // the dialog shows, and its OK button takes the typed values
        ((android.widget.EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("1.5");
        confirm();
        AppRunner.waitFor(() -> false, 1000);
        View row = scrollTo(config.mainConfigFragment.configList, config.getString(R.string.low_trigger_title));
        while (row.findViewById(R.id.detail_text_label) == null) row = (View) row.getParent();
        AppRunner.show(config, "older-config-trigger-period");
        String shown = ((android.widget.TextView) row.findViewById(R.id.detail_text_label)).getText().toString();
        assertTrue(shown, shown.startsWith("1,5"));
    }

    @Test
    public void legendNewsFeedAndArticle() throws Exception {
        LegendActivity legend = AppRunner.launch(new Intent(main, LegendActivity.class));
        assertTrue(legend.legendTable.getAdapter().getCount() > 0);

        Activity news = AppRunner.launch(new Intent(main, NewsfeedActivity.class));
        AppRunner.waitFor(() -> AppRunner.visibleTexts(news).contains("Service notice"), 10000);
        ListView list = find(news.getWindow().getDecorView(), ListView.class);
        View first = list.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        AppRunner.swipe(list, x, y, x, y); // a finger's tap on the first article's row
        // The list runs the row's click once its pressed state has shown.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Activity article = AppRunner.follow(news);
        assertTrue(article instanceof NewsArticleActivity);
        assertTrue(AppRunner.visibleTexts(article).contains("Service notice"));
    }

    /** The older configuration of a pivot, from its own start: Set Center opens the centre map, the point picked there (the map
     *  dragged, then confirmed) comes back to the latitude row, and Save, confirmed, has the stand-in hold the new centre. */
    @Test
    public void olderConfigurationSetCenterIsSaved() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "120121");
        MainConfigActivity config = AppRunner.launch(new Intent(device, MainConfigActivity.class));
        View setCenter = scrollTo(config.mainConfigFragment.configList, config.getString(R.string.set_center_title));
        while (!setCenter.hasOnClickListeners()) setCenter = (View) setCenter.getParent();
        setCenter.performClick();
        AppRunner.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult toCentre = Shadows.shadowOf(config).getNextStartedActivityForResult();
        NewSetCenterActivity centre = AppRunner.launch(toCentre.intent);
        AppRunner.waitFor(() -> false, 1000);
        // The user drags the map down (the point under the crosshair moves north) and confirms.
        View map = centre.findViewById(R.id.set_center_map);
        AppRunner.swipe(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f + 150);
        View confirm = centre.findViewById(R.id.menu_group_license_agree_item);
        assertTrue(confirm.isShown() && confirm.getWidth() > 0);
        confirm.performClick();
        Intent result = Shadows.shadowOf(centre).getResultIntent();
        double latitude = result.getDoubleExtra("Latitude", 0);
        assertTrue(latitude + "", latitude > 40.8137);
        Shadows.shadowOf(config).receiveResult(toCentre.intent, Activity.RESULT_OK, result);
        AppRunner.idle();
        scrollTo(config.mainConfigFragment.configList, new java.text.DecimalFormat("#.#####").format(latitude) + "\u00b0");
        AppRunner.show(config, "older-config-set-center");
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        confirm();
        AppRunner.waitFor(() -> device("120121").optJSONObject("kConfig").optJSONObject("kCenter").optDouble("kCenterLat") > 40.8137, 20000);
        assertEquals(latitude, device("120121").getJSONObject("kConfig").getJSONObject("kCenter").getDouble("kCenterLat"), 1e-5);
    }

    /** The older load control of the Center Pivot (a load-control event and a scheduled override ahead): the delete buttons show
     *  their icon; "Ignore Timed Commands" tapped turns from red (off) to green (on), and Up sends it to the stand-in. */
    @Test
    public void loadControlSwitchShowsItsStateAndIsSent() throws Exception {
        Activity device = DeviceScreenTest.openDevice(main, "120121");
        LoadControlActivity lc = AppRunner.launch(new Intent(device, LoadControlActivity.class));
        android.widget.ImageButton delete = lc.loadControlList.findViewById(R.id.delete_button);
        assertTrue(DeviceScreenTest.inSight(delete) && delete.getDrawable() != null);
        String title = lc.getString(R.string.ignore_timed_commands_title);
        View ignore = ((View) scrollTo(lc.loadControlList, title).getParent()).findViewById(R.id.switch_button);
        assertTrue(DeviceScreenTest.pixelsOf(ignore, 0xffe93939) > 100 && DeviceScreenTest.pixelsOf(ignore, 0xff2dc529) == 0); // off
        MainScreenTest.tap(ignore);
        View on = ((View) scrollTo(lc.loadControlList, title).getParent()).findViewById(R.id.switch_button);
        assertTrue(DeviceScreenTest.pixelsOf(on, 0xff2dc529) > 100 && DeviceScreenTest.pixelsOf(on, 0xffe93939) == 0); // on
        scrollTo(lc.loadControlList, lc.getString(R.string.load_control_auto_stop_title)); // the switch above it in sight
        AppRunner.show(lc, "older-load-control-switch");
        Shadows.shadowOf(lc).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> device("120121").optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlIgnoreTimedCmds"), 10000);
        assertTrue(device("120121").getJSONObject("kLoadControlPrefix").getBoolean("kLoadControlIgnoreTimedCmds"));
    }
}
