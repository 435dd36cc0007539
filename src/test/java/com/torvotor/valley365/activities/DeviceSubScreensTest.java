package com.torvotor.valley365.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;
import net.renraren.wagnetmobile.views.widget_views.NotesWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RemoteRelayWidgetView;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.activities.SISFavoriteListActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import com.torvotor.valley365.views.ButtonBarView;
import com.torvotor.valley365.views.widget_views.MachineDiagnosticsWidgetView;
import com.torvotor.valley365.views.widget_views.SimpleTableWidgetView.SimpleTableWidgetView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens opened from a unit's screen: notes, timed commands, load control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceSubScreensTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppRunner.dropReceivers();
        server = AppRunner.server();
        server.reset();
    }

    /** The stand-in's state of the pivot 100101. */
    private JSONObject pivot() throws Exception {
        return server.data.getJSONObject("devices").getJSONObject("100101").getJSONObject("device");
    }

    /** Texts of the notes the stand-in holds for the pivot. */
    private String storedNotes() {
        try {
            JSONArray notes = pivot().getJSONArray("kNotes");
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < notes.length(); i++) texts.append(notes.getJSONObject(i).optString("kBody")).append('\n');
            return texts.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** From the device's notes widget: add a note, edit it from the list, delete it; the stand-in follows each step. */
    @Test
    public void noteAddedEditedAndDeleted() throws Exception {
        Activity main = DeviceScreenTest.signIn();
        Activity device = DeviceScreenTest.openDevice(main, "100101");
        NotesWidgetView widget = DeviceScreenTest.scrollTo(device, NotesWidgetView.class);
        widget.findViewById(R.id.headercontent_layout).performClick();
        NotesActivity notes = AppRunner.follow(device);
        Shadows.shadowOf(notes).clickMenuItem(R.id.menu_notes_new);
        AddEditDeleteNoteActivity add = AppRunner.follow(notes);
        ((EditText) add.findViewById(R.id.note_text_view)).setText("Check the end gun nozzle");
        Shadows.shadowOf(add).clickMenuItem(R.id.ic_menu_save);
        AppRunner.waitFor(() -> storedNotes().contains("Check the end gun nozzle"), 20000);
        assertTrue(storedNotes(), storedNotes().contains("Check the end gun nozzle"));

        // The pivot opened again: its notes widget shows the note; the notes list opens the editor on a tap.
        AppRunner.waitFor(() -> add.isFinishing(), 10000);
        Activity again = DeviceScreenTest.openDevice(main, "100101");
        DeviceScreenTest.scrollTo(again, NotesWidgetView.class);
        assertTrue(String.join("\n", AppRunner.visibleTexts(again)).contains("Check the end gun nozzle"));
        NotesActivity list = AppRunner.launch(new android.content.Intent(device, NotesActivity.class));
        AppRunner.waitFor(() -> ((RecyclerView) list.findViewById(R.id.notes_list)).getChildCount() > 0, 20000);
        AppRunner.show(list, "notes-list");
        DeviceScreenTest.clickText(list.findViewById(R.id.notes_list), "Check the end gun nozzle");
        AddEditDeleteNoteActivity edit = AppRunner.follow(list);
        ((EditText) edit.findViewById(R.id.note_text_view)).setText("Nozzle replaced");
        Shadows.shadowOf(edit).clickMenuItem(R.id.ic_menu_save);
        AppRunner.waitFor(() -> storedNotes().contains("Nozzle replaced"), 20000);
        assertTrue(storedNotes(), storedNotes().contains("Nozzle replaced") && !storedNotes().contains("end gun"));

        // Read again, the list shows the edited note; it is deleted from its editor.
        net.renraren.wagnetmobile.dataobjects.Unit pivot = ((net.renraren.wagnetmobile.dataobjects.RenraRenApplication) again.getApplication()).getCurrentUnit();
        new Thread(new net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LastReadingRequestTask(pivot)).start();
        AppRunner.waitFor(() -> pivot.notes.stream().anyMatch(n -> "Nozzle replaced".equals(n.text)), 20000);
        NotesActivity list2 = AppRunner.launch(new android.content.Intent(device, NotesActivity.class));
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list2.findViewById(R.id.notes_list), "Nozzle replaced") != null, 10000);
        DeviceScreenTest.clickText(list2.findViewById(R.id.notes_list), "Nozzle replaced");
        AddEditDeleteNoteActivity delete = AppRunner.follow(list2);
        ((TextView) delete.findViewById(R.id.delete_note_button)).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> !storedNotes().contains("Nozzle replaced"), 20000);
        assertTrue(storedNotes(), !storedNotes().contains("Nozzle replaced"));
    }

    /** Timed commands from the Start widget's clock: a one-time start sent with the screen's defaults, then deleted from the Scheduled tab. */
    @Test
    public void timedCommandAddedAndDeleted() throws Exception {
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        TimedCmdSetupActivity timed = AppRunner.follow(device);
        Shadows.shadowOf(timed).clickMenuItem(R.id.menu_timed_cmd_setup_send_item);
        AppRunner.waitFor(() -> timedCommands().length() == 1, 20000);
        assertEquals(1, timedCommands().length());
        assertTrue(timedCommands().toString(), timedCommands().toString().contains("Start"));
        assertEquals("OFF", server.lastReading("100101").optString(server.s("kPower")));

        // Later, with the pivot read again, the Scheduled tab lists the command and deletes it.
        net.renraren.wagnetmobile.dataobjects.Unit pivot = ((DeviceActivity) device).getDeviceFragment().thisUnit;
        new Thread(new net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LastReadingRequestTask(pivot)).start();
        int id = timedCommands().getJSONObject(0).getInt("kId");
        AppRunner.waitFor(() -> pivot.timedCommands != null && pivot.timedCommands.stream().anyMatch(c -> c.identifier == id), 20000);
        timed.finish();
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        timed = AppRunner.follow(device);
        ((ButtonBarView) timed.findViewById(R.id.button_bar_view)).getButtonWithTextAtIndex(1).performClick();
        RecyclerView list = timed.findViewById(R.id.cmd_setup_recyclerView);
        AppRunner.waitFor(() -> list.findViewById(R.id.deleteBtn) != null, 10000);
        AppRunner.show(timed, "timed-scheduled");
        list.findViewById(R.id.deleteBtn).performClick();
        DeviceScreenTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), timed.getString(R.string.delete));
        AppRunner.waitFor(() -> timedCommands().length() == 0, 20000);
        assertEquals(0, timedCommands().length());
    }

    /** A load-control event ahead: the device's banner opens load control, a 12-hour override is sent and the stand-in holds it. */
    @Test
    public void loadControlOverrideSent() throws Exception {
        JSONObject event = new JSONObject().put("kStartTime", "12/31/30 14:00:00").put("kStopTime", "12/31/30 18:00:00")
                .put("kPowerCompanyName", "Rural Power").put("kOverrideAllowed", true);
        pivot().put("kLoadControlPrefix",
                new JSONObject().put("kPendingLoadControl", true).put("kLoadControl", new JSONArray().put(event)));
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        View banner = device.findViewById(R.id.load_control_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        AppRunner.show(loadControl, "load-control");
        Shadows.shadowOf(loadControl).clickMenuItem(R.id.menu_send_item);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> overrides().length() == 1, 20000);
        assertEquals(1, overrides().length());
    }

    /** The pivot's linked crop link relays: the Remote relays widget lists them, one is set to full auto and sent; the stand-in holds it. */
    @Test
    public void remoteRelayCommandSent() throws Exception {
        JSONObject relay = pivot().getJSONObject("kCropLinks").getJSONArray("kCropLinkUnits").getJSONObject(0).getJSONArray("kRelays").getJSONObject(0);
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        DeviceScreenTest.scrollTo(device, RemoteRelayWidgetView.class).findViewById(R.id.headercontent_layout).performClick();
        RemoteRelaysDetailsActivity relays = AppRunner.follow(device);
        RecyclerView list = relays.findViewById(R.id.remoterelaysdetails_recyclerView);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, "Booster pump") != null, 10000);
        AppRunner.show(relays, "remote-relays");
        DeviceScreenTest.clickText(list, "Booster pump");
        RemoteRelayFilterOptionsActivity options = AppRunner.follow(relays);
        RecyclerView filters = options.findViewById(R.id.filter_recyclerView);
        String fullAuto = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(options);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(filters, fullAuto) != null, 10000);
        DeviceScreenTest.clickText(filters, fullAuto);
        Shadows.shadowOf(options).clickMenuItem(R.id.menu_group_cmd_setup_save_item);
        AppRunner.waitFor(() -> relay.optInt("kRelaySel") == 3, 20000);
        assertEquals(3, relay.optInt("kRelaySel"));
    }

    /** SIS favourites: 45° saved from the Stop-in-slot widget, 180° picked from the saved list and sent from the tray. */
    @Test
    public void sisFavouriteSavedPickedAndSent() throws Exception {
        pivot().getJSONArray("kReading").getJSONObject(0).put("kStopInSlot", "1").put("kPower", "ON");
        DeviceActivity device = (DeviceActivity) DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        RenraRenApplication app = (RenraRenApplication) device.getApplication();
        waitRunning(() -> app.sisFavorites.size() == 2);
        SISWidgetView sis = DeviceScreenTest.scrollTo(device, SISWidgetView.class);
        ((EditText) sis.findViewById(R.id.text_field_1)).setText("45");
        sis.findViewById(R.id.favorite_ll).performClick();
        waitRunning(() -> favourites().length() == 3 && app.sisFavorites.size() == 3);
        assertEquals(45.0, favourites().getDouble(2), 0.01);

        sis.findViewById(R.id.saved_sis_layout).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(device).getNextStartedActivityForResult();
        SISFavoriteListActivity list = AppRunner.launch(request.intent);
        RecyclerView rows = list.findViewById(R.id.viewdeveloper);
        waitRunning(() -> rows.getChildCount() == 3);
        AppRunner.show(list, "sis-favourites");
        rows.getChildAt(1).findViewById(R.id.select_button).performClick();
        Shadows.shadowOf(list).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(device).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
        AppRunner.idle();
        assertEquals(180.0, ((PivotController) sis.tempUnit).stopAtAngle, 0.01);
        assertTrue(device.getDeviceFragment().pendingCommandAdapter.getCount() > 0);
        device.getDeviceFragment().deviceView.pendingCommandView.sendButton.performClick();
        waitRunning(() -> stopAngle() == 180.0);
        assertEquals(180.0, stopAngle(), 0.01);
    }

    /** A Field Commander with pressure sensing (w2cp, version 38 or later): the restart row opens the restart modes; wait for pressure is sent. */
    @Test
    public void loadControlRestartModeSent() throws Exception {
        JSONObject fc = server.data.getJSONObject("devices").getJSONObject("110111").getJSONObject("device"); // the West Pivot
        fc.put("kLoadControlPrefix", new JSONObject().put("kPendingLoadControl", true)
                .put("kLoadControl", new JSONArray().put(new JSONObject().put("kStartTime", "12/31/30 14:00:00").put("kOverrideAllowed", true))));
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "110111");
        assertTrue(((RenraRenApplication) device.getApplication()).getCurrentUnit() instanceof FieldCommander);
        device.findViewById(R.id.load_control_layout).performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        RecyclerView list = loadControl.findViewById(R.id.loadcontrol_recyclerView);
        ((ButtonBarView) loadControl.findViewById(R.id.load_control_list_button_view)).getButtonWithTextAtIndex(2).performClick();
        String disabled = RenraRenApplication.loadControlSettings.DISABLED.toString(loadControl);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, disabled) != null, 10000);
        DeviceScreenTest.clickText(list, disabled);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(loadControl).getNextStartedActivityForResult();
        LoadControlRestartActivity restart = AppRunner.launch(request.intent);
        String wait = RenraRenApplication.loadControlSettings.ENABLE_WAIT_FOR_PRESSURE.toString(restart);
        RecyclerView modes = restart.findViewById(R.id.load_control_restart_recyclerView);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(modes, wait) != null, 10000);
        AppRunner.show(restart, "load-control-restart");
        DeviceScreenTest.clickText(modes, wait);
        Shadows.shadowOf(restart).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(loadControl).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(restart).getResultIntent());
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, wait) != null, 10000);
        assertTrue(DeviceScreenTest.findText(list, wait) != null); // the restart row shows the mode chosen
        Shadows.shadowOf(loadControl).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlAutoRestart")
                && fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlRestartWFP"), 40000);
        assertTrue(fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlAutoRestart")
                && fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlRestartWFP"));
    }

    /** An Enhanced pump controller: its VFD widget opens the pumps screen, which shows the pumps of its reading. */
    @Test
    public void pumpControllerPumpsListed() throws Exception {
        JSONObject vpc = server.data.getJSONObject("devices").getJSONObject("200201").getJSONObject("device");
        vpc.getJSONArray("kReading").getJSONObject(0).getJSONObject("kPumps").getJSONArray("kList").getJSONObject(0).put("kVFDSpeed", 57.0);
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "200201");
        DeviceScreenTest.scrollTo(device, SimpleTableWidgetView.class);
        View widget = DeviceScreenTest.findText(device.getWindow().getDecorView(), device.getString(R.string.vfd_title));
        while (!(widget instanceof SimpleTableWidgetView)) widget = (View) widget.getParent();
        widget.findViewById(R.id.headercontent_layout).performClick();
        VPCVFDPumpsActivity pumps = AppRunner.follow(device);
        RecyclerView list = pumps.findViewById(R.id.vfd_pumps_list);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        AppRunner.show(pumps, "vfd-pumps");
        String shown = String.join("\n", AppRunner.visibleTexts(pumps));
        assertTrue(shown, shown.contains("Pump 1") && shown.contains("57%"));
        assertEquals(2, list.getAdapter().getItemCount()); // a row per pump
    }

    /** From the banner: a scheduled override is cleared, auto restart switched on; the stand-in holds both. */
    @Test
    public void loadControlOverrideClearedAndRestartSet() throws Exception {
        JSONObject override = new JSONObject().put("kOverrideID", 77).put("kOverrideStartTime", "12/30/30 08:00:00")
                .put("kOverrideStopTime", "12/30/30 20:00:00").put("kOverrideUserID", "grower1").put("kOverrideEvent", "scheduled").put("kOverrideDelete", true);
        JSONObject event = new JSONObject().put("kStartTime", "12/31/30 14:00:00").put("kOverrideAllowed", true);
        pivot().put("kLoadControlPrefix", new JSONObject().put("kPendingLoadControl", true)
                .put("kLoadControl", new JSONArray().put(event)).put("kLoadControlOverride", new JSONArray().put(override)));
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        device.findViewById(R.id.load_control_layout).performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        ButtonBarView tabs = loadControl.findViewById(R.id.load_control_list_button_view);
        RecyclerView list = loadControl.findViewById(R.id.loadcontrol_recyclerView);
        tabs.getButtonWithTextAtIndex(1).performClick();
        AppRunner.waitFor(() -> list.findViewById(R.id.schedule_button) != null, 10000);
        list.findViewById(R.id.schedule_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> overrides().length() == 0, 20000);
        assertEquals(0, overrides().length());

        tabs.getButtonWithTextAtIndex(2).performClick();
        AppRunner.waitFor(() -> list.findViewById(R.id.switch1) != null, 10000);
        list.findViewById(R.id.switch1).performClick();
        Shadows.shadowOf(loadControl).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(this::autoRestart, 20000);
        assertTrue(autoRestart());
    }

    /** An Icon Link pivot with diagnostics: the widget opens the details screen, loaded from the stand-in. */
    @Test
    public void machineDiagnosticsDetailsLoaded() throws Exception {
        JSONObject tower = new JSONObject().put("towerNumber", "1").put("status", "1").put("details", "").put("warning", "");
        JSONObject none = new JSONObject().put("towers", new JSONArray());
        server.data.getJSONObject("devices").getJSONObject("100101").put("sidType", 5).put("mdDetails", new JSONObject()
                .put("total_towers", "1").put("towers", "1").put("alignment_Status", new JSONObject().put("towers", new JSONArray().put(tower)))
                .put("tire_Status", none).put("xtec_Status", none).put("wp_Status", none));
        pivot().getJSONObject("kCommandAbilities").put("kMDCmdAbility", 1);
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        MDDetailsViewActivity details = null;
        RecyclerView list = null;
        // An answer that comes before the screen's receiver is live (onStart) is not shown: the user opens it again.
        for (int tries = 0; tries < 3 && (list == null || list.getChildCount() == 0); tries++) {
            if (details != null) details.finish();
            DeviceScreenTest.scrollTo(device, MachineDiagnosticsWidgetView.class).findViewById(R.id.headercontent_layout).performClick();
            details = AppRunner.follow(device);
            RecyclerView shown = list = details.findViewById(R.id.md_details_recycler_view);
            AppRunner.waitFor(() -> shown.getAdapter() != null && shown.getChildCount() > 0, 20000);
        }
        AppRunner.show(details, "machine-diagnostics");
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("getMDDeviceDetails"))));
        assertTrue(list.getChildCount() > 0);
    }

    /** The farm tab's group sheet: a one-time start for "Pivots" set up, reviewed and sent, then a load-control override; the stand-in holds each for both its pivots. */
    @Test
    public void groupCommandAndOverrideSent() throws Exception {
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        View sheetButton = ((net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0)).imageButton;
        sheetButton.performClick();
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.group_commands_title));
        GroupCmdSetupActivity setup = AppRunner.follow(main);
        String once = setup.getString(R.string.schedule_one_time_title);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(setup.getCmdSetupList(), once) != null, 40000);
        DeviceScreenTest.clickText(setup.getCmdSetupList(), once);
        Shadows.shadowOf(setup).clickMenuItem(R.id.menu_group_cmd_setup_next_item);
        GroupCmdSummaryActivity summary = AppRunner.follow(setup);
        AppRunner.waitFor(() -> summary.getCmdSummaryList().getChildCount() == 2, 40000);
        AppRunner.show(summary, "group-cmd-summary");
        assertEquals(2, summary.getCmdSummaryList().getChildCount()); // a row per pivot
        Shadows.shadowOf(summary).clickMenuItem(R.id.menu_group_cmd_summary_send_item);
        AppRunner.waitFor(() -> heldAt("100101", "kTimedCmds").length() == 1 && heldAt("500501", "kTimedCmds").length() == 1
                && !summary.getCmdSummaryAdapter().getAwaitingCommands(), 40000);
        for (String serial : new String[] {"100101", "500501"}) assertTrue(serial, heldAt(serial, "kTimedCmds").toString().contains("Start"));
        assertEquals(summary.getString(R.string.commands_sent_title), // every pivot answered, all good
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The same sheet overrides load control for the group, once confirmed.
        sheetButton.performClick();
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.override_load_control_title));
        GroupCmdSummaryActivity override = AppRunner.follow(main);
        Shadows.shadowOf(override).clickMenuItem(R.id.menu_group_cmd_summary_send_item);
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), override.getString(R.string.ok));
        AppRunner.waitFor(() -> heldAt("100101", "kLoadControlPrefix", "kLoadControlOverride").length() == 1
                && heldAt("500501", "kLoadControlPrefix", "kLoadControlOverride").length() == 1 && !override.getCmdSummaryAdapter().getAwaitingCommands(), 40000);
        assertEquals(1, heldAt("100101", "kLoadControlPrefix", "kLoadControlOverride").length());
        assertEquals(1, heldAt("500501", "kLoadControlPrefix", "kLoadControlOverride").length());
    }

    /** The array at the path in a unit's state at the stand-in; empty if it has none. */
    private JSONArray heldAt(String serial, String... path) {
        try {
            JSONObject o = server.data.getJSONObject("devices").getJSONObject(serial).getJSONObject("device");
            for (int i = 0; i < path.length - 1 && o != null; i++) o = o.optJSONObject(path[i]);
            JSONArray held = o == null ? null : o.optJSONArray(path[path.length - 1]);
            return held == null ? new JSONArray() : held;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Timed commands kept from a report and the next run by weekday mask; load-control events and overrides in the unit's zone. */
    @Test
    public void timedCommandAndLoadControlRules() throws Exception {
        CommanderVP unit = new CommanderVP();
        unit.context = RuntimeEnvironment.getApplication();
        unit.timezone = TimeZone.getTimeZone("America/Chicago");
        SimpleDateFormat wire = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        wire.setTimeZone(unit.timezone);
        Calendar now = Calendar.getInstance(unit.timezone);
        now.add(Calendar.MINUTE, -1); // today's slot has just passed
        Calendar in2Days = (Calendar) now.clone();
        in2Days.add(Calendar.DAY_OF_MONTH, 2);
        int mask = RenraRenApplication.weekdays.values()[in2Days.get(Calendar.DAY_OF_WEEK) - 1].toInt();
        int always = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt(), once = RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toInt();
        unit.assignTimedCmds(new JSONArray().put(cmd(1, "Start FWD", "01/05/20 06:00:00", once, 0)) // past, once: dropped
                .put(cmd(2, "Stop", "12/31/30 18:30:00", once, 0))
                .put(cmd(3, "Start REV Wet", wire.format(now.getTime()), always, mask)) // past, repeating: next masked day
                .put(cmd(4, "start", "12/31/30 18:30:00", once, 0))); // lower case: no command
        assertEquals(2, unit.timedCommands.size());
        assertEquals(wire.parse("12/31/30 18:30:00"), unit.getTimedCommandById(2).time);
        TimedCommand repeat = unit.getTimedCommandById(3);
        assertEquals(RenraRenApplication.startSideType.REVERSE_WET, repeat.startSide);
        Calendar next = Calendar.getInstance(unit.timezone);
        next.setTime(repeat.time);
        assertEquals(in2Days.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE));
        repeat.days = 0; // no weekday: the stored time stays
        repeat.time = wire.parse(wire.format(now.getTime()));
        assertEquals(repeat.time, unit.getNextExecutionTimeForCommand(repeat));

        // An event or override without a start is dropped; a missing stop leaves it open.
        unit.assignLoadControl(new JSONObject().put(s("kLoadControl"), new JSONArray()
                        .put(new JSONObject().put(s("kStartTime"), "07/01/30 14:00:00").put(s("kStopTime"), "07/01/30 18:00:00"))
                        .put(new JSONObject().put(s("kStopTime"), "07/02/30 18:00:00"))
                        .put(new JSONObject().put(s("kStartTime"), "07/03/30 14:00:00")))
                .put(s("kLoadControlOverride"), new JSONArray().put(new JSONObject().put(s("kOverrideID"), 10))
                        .put(new JSONObject().put(s("kOverrideID"), 9).put(s("kOverrideStartTime"), "07/01/30 13:00:00"))));
        assertEquals(2, unit.loadControlArray.size());
        assertEquals(wire.parse("07/01/30 18:00:00"), unit.loadControlArray.get(0).stopDate);
        assertEquals(null, unit.loadControlArray.get(1).stopDate);
        assertEquals(1, unit.overrideArray.size());
        assertEquals(9, unit.overrideArray.get(0).identifier);
        assertEquals(wire.parse("07/01/30 13:00:00"), unit.overrideArray.get(0).startDate);
    }

    private JSONObject cmd(int id, String prefix, String time, int type, int days) throws Exception {
        return new JSONObject().put(s("kId"), id).put(s("kCommandPrefix"), prefix).put(s("kTime"), time).put(s("kType"), type).put(s("kDays"), days);
    }

    private String s(String name) {
        return server.s(name);
    }

    private boolean autoRestart() {
        return restartSetting("kLoadControlAutoRestart");
    }

    private double stopAngle() {
        try {
            return server.lastReading("100101").optDouble(s("kStopInSlotAngle"));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private boolean restartSetting(String key) {
        try {
            return pivot().getJSONObject("kLoadControlPrefix").optBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits with the main looper's clock running on (100 ms a turn): the device screen posts its favourites requests 100 ms ahead. */
    private static void waitRunning(java.util.function.BooleanSupplier done) throws InterruptedException {
        AppRunner.waitFor(() -> {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 40000);
    }

    private JSONArray favourites() {
        try {
            JSONArray users = server.data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if ("grower1".equals(users.getJSONObject(i).getString("username"))) return users.getJSONObject(i).getJSONObject("sisFavorites").getJSONArray("100101");
            }
        } catch (Exception e) {
        }
        return new JSONArray();
    }

    private JSONArray overrides() {
        try {
            JSONObject lc = pivot().optJSONObject("kLoadControlPrefix");
            JSONArray o = lc == null ? null : lc.optJSONArray("kLoadControlOverride");
            return o == null ? new JSONArray() : o;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private JSONArray timedCommands() {
        try {
            JSONArray timed = pivot().optJSONArray("kTimedCmds");
            return timed == null ? new JSONArray() : timed;
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
