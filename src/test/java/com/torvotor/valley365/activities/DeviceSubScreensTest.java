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
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import com.torvotor.valley365.views.ButtonBarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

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

    /** A crop link's relays: the Remote relays widget lists them, one is set to full auto and sent; the stand-in holds it. */
    @Test
    public void remoteRelayCommandSent() throws Exception {
        JSONObject relay = new JSONObject().put("kRelayNum", 1).put("kAlias", "Booster pump").put("kRelaySel", 0);
        pivot().put("kCropLinks", new JSONObject().put("kCropLinkUnits", new JSONArray().put(new JSONObject()
                .put("kSerial", 700701).put("kAlias", "Well link").put("kRelays", new JSONArray().put(relay)))));
        pivot().getJSONObject("kCommandAbilities").put("kRemotePumpCmdAbility", 1);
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
