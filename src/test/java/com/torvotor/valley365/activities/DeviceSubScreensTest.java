/*
 * Robolectric UI tests for the screens opened from a unit's device screen or from the farm's group
 * sheet: notes, timed commands, load control, remote relays, stop-in-slot favourites, pump control
 * and machine diagnostics. Each UI test signs in through the DeviceScreenTest or MainScreenTest
 * helpers, follows each started activity with AppRunner.follow, and acts on views and menu items
 * through Robolectric shadows. It then polls the JSON kept in the StandInServer's data with
 * AppRunner.waitFor until the change it sent arrives. The server is shared by every test and reset
 * before each one, and the private helpers read paths out of its data, returning an empty value
 * when a path is missing so that polls keep retrying. One test, timedCommandAndLoadControlRules,
 * drives the parsing of timed commands and load control on a CommanderVP directly, with no screen.
 */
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
import net.renraren.wagnetmobile.views.AgSenseViewHolders;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens opened from a unit's screen: notes, timed commands, load control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceSubScreensTest {
    /**
     * Handle on the in-process server, taken from AppRunner before each test; tests both read its
     * data and hold references to JSON objects inside it, polling them again after an action.
     */
    private StandInServer server;

    /**
     * The receivers are dropped and the server reset before the server's data is read by any test,
     * so a test starts from the reset state and not from the notes, commands or overrides an
     * earlier test sent.
     */
    @Before
    public void setUp() throws Exception {
        AppRunner.dropReceivers();
        server = AppRunner.server();
        server.reset();
    }

    /** The stand-in's state of the pivot 100101. */
    private JSONObject pivot() throws Exception {
        // Each call reads the object afresh from the server's data, so polls through this helper
        // see what the server holds at that moment.
        return unit("100101");
    }

    /** The stand-in's state of a unit; the Center Pivot 120121 is seeded powered, stop-in-slot on, with a load-control event and a scheduled override. */
    private JSONObject unit(String serial) throws Exception {
        // Walks devices, then the serial, then device; a missing serial throws a JSONException,
        // which most callers catch, while loadControlRestartModeSent lets it fail the test.
        return server.data.getJSONObject("devices").getJSONObject(serial).getJSONObject("device");
    }

    /** Texts of the notes the stand-in holds for the pivot. */
    private String storedNotes() {
        // Joins each note's kBody with a newline, for example two notes A and B give "A\nB\n", so
        // callers can test with contains.
        try {
            JSONArray notes = pivot().getJSONArray("kNotes");
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < notes.length(); i++) texts.append(notes.getJSONObject(i).optString("kBody")).append('\n');
            return texts.toString();
        } catch (Exception e) {
            // Any missing key or array gives an empty string, so a poll simply sees no match yet
            // instead of failing.
            return "";
        }
    }

    /** From the device's notes widget: add a note, edit it from the list, delete it; the stand-in follows each step. */
    @Test
    public void noteAddedEditedAndDeleted() throws Exception {
        // The main screen is kept because the pivot is opened from it again later in the test.
        Activity main = DeviceScreenTest.signIn();
        Activity device = DeviceScreenTest.openDevice(main, "100101");
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, NotesWidgetView.class), "Notes");
        // follow hands back the activity the device screen started when the header was tapped.
        NotesActivity notes = AppRunner.follow(device);
        Shadows.shadowOf(notes).clickMenuItem(R.id.menu_notes_new);
        AddEditDeleteNoteActivity add = AppRunner.follow(notes);
        ((EditText) add.findViewById(R.id.note_text_view)).setText("Check the end gun nozzle");
        Shadows.shadowOf(add).clickMenuItem(R.id.ic_menu_save);
        // Saving reaches the server asynchronously, so the test polls for up to 20 s; the
        // assertion then passes the stored texts as its message, so a failure shows what the
        // server holds.
        AppRunner.waitFor(() -> storedNotes().contains("Check the end gun nozzle"), 20000);
        assertTrue(storedNotes(), storedNotes().contains("Check the end gun nozzle"));

        // The pivot opened again: its notes widget shows the note; the notes list opens the editor on a tap.
        AppRunner.waitFor(() -> add.isFinishing(), 10000);
        // The pivot is reopened from the kept main screen, so its notes widget reads the notes
        // again and must now show the saved one.
        Activity again = DeviceScreenTest.openDevice(main, "100101");
        DeviceScreenTest.scrollTo(again, NotesWidgetView.class);
        assertTrue(String.join("\n", AppRunner.visibleTexts(again)).contains("Check the end gun nozzle"));
        DeviceScreenTest.tapWidgetHeader(again, DeviceScreenTest.scrollTo(again, NotesWidgetView.class), "Notes");
        NotesActivity list = AppRunner.follow(again);
        // The list fills after the screen opens, so the test waits for at least one row before
        // tapping a note in it.
        AppRunner.waitFor(() -> ((RecyclerView) list.findViewById(R.id.notes_list)).getChildCount() > 0, 20000);
        AppRunner.show(list, "notes-list");
        DeviceScreenTest.clickText(list.findViewById(R.id.notes_list), "Check the end gun nozzle");
        AddEditDeleteNoteActivity edit = AppRunner.follow(list);
        ((EditText) edit.findViewById(R.id.note_text_view)).setText("Nozzle replaced");
        Shadows.shadowOf(edit).clickMenuItem(R.id.ic_menu_save);
        AppRunner.waitFor(() -> storedNotes().contains("Nozzle replaced"), 20000);
        // The old words must be gone as well, so the edit replaced the note's text instead of
        // adding a second note beside it.
        assertTrue(storedNotes(), storedNotes().contains("Nozzle replaced") && !storedNotes().contains("end gun"));

        // The device screen's refresh reads it again: the list shows the edited note; it is deleted from its editor.
        net.renraren.wagnetmobile.dataobjects.Unit pivot = ((net.renraren.wagnetmobile.dataobjects.RenraRenApplication) again.getApplication()).getUnitWithSerial("100101");
        // Up closes the list and the device screen's refresh item then asks the app to read the
        // unit again.
        Shadows.shadowOf(list).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(again).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        // The refresh is finished for the notes once the app's model holds the edited text.
        AppRunner.waitFor(() -> pivot.notes.stream().anyMatch(n -> "Nozzle replaced".equals(n.text)), 20000);
        // The refresh ends (its loading bar gone and the rows made again) before the user taps the widget.
        AppRunner.waitFor(() -> !((DeviceActivity) again).loadingBarView.isActive
                && !((net.renraren.wagnetmobile.dataobjects.RenraRenApplication) again.getApplication()).refreshManager.hasPendingRefresh(pivot), 20000);
        // A condition that never holds makes waitFor just spend 300 ms, letting work the refresh
        // posted run before the tap.
        AppRunner.waitFor(() -> false, 300);
        DeviceScreenTest.tapWidgetHeader(again, DeviceScreenTest.scrollTo(again, NotesWidgetView.class), "Notes");
        NotesActivity list2 = AppRunner.follow(again);
        // The new list fills asynchronously, so the test waits for the edited note's row before
        // clicking it.
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list2.findViewById(R.id.notes_list), "Nozzle replaced") != null, 10000);
        DeviceScreenTest.clickText(list2.findViewById(R.id.notes_list), "Nozzle replaced");
        // The editor opened from an existing note carries the delete button; tapping it raises a
        // confirmation dialog whose positive button deletes.
        AddEditDeleteNoteActivity delete = AppRunner.follow(list2);
        ((TextView) delete.findViewById(R.id.delete_note_button)).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll ends when no stored note contains the text, so the delete removed the note at
        // the server.
        AppRunner.waitFor(() -> !storedNotes().contains("Nozzle replaced"), 20000);
        assertTrue(storedNotes(), !storedNotes().contains("Nozzle replaced"));
    }

    /** Timed commands from the Start widget's clock: a one-time start for tomorrow at this hour (picked in the date and time pickers)
     *  is sent, then deleted from the Scheduled tab. */
    @Test
    public void timedCommandAddedAndDeleted() throws Exception {
        DeviceActivity device = (DeviceActivity) DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        // The clock button on the Start/Stop widget opens the timed command setup screen.
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        TimedCmdSetupActivity timed = AppRunner.follow(device);
        RecyclerView setup = timed.findViewById(R.id.cmd_setup_recyclerView);
        String dateTime = timed.getString(R.string.date_time_title);
        // Scrolls one position at a time until the Date Time header is bound or every position was
        // tried; with n items this makes at most n scrolls, each followed by 100 ms of looper
        // time.
        for (int i = 0; DeviceScreenTest.findText(setup, dateTime) == null && i < setup.getAdapter().getItemCount(); i++) {
            setup.scrollToPosition(i);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the list lays out on the next frame
        }
        // The assertion prints the screen's visible texts when the header was never found.
        View header = DeviceScreenTest.findText(setup, dateTime);
        assertTrue(String.join("\n", AppRunner.visibleTexts(timed)), header != null);
        while (header.getParent() != setup) header = (View) header.getParent();
        // The row under the header is the next child; this relies on both being laid out next to
        // each other.
        View dateRow = setup.getChildAt(setup.indexOfChild(header) + 1); // the row under "Date Time" shows today's date and time
        while (!dateRow.hasOnClickListeners() && dateRow instanceof ViewGroup) dateRow = ((ViewGroup) dateRow).getChildAt(0);
        // The row must be shown and laid out with a height, so the click below stands for a tap a
        // user could make.
        assertTrue(dateRow.isShown() && dateRow.getHeight() > 0);
        dateRow.performClick();
        android.app.AlertDialog dates = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow is worked out in the unit's own time zone, so the picked day is the day after
        // today where the unit is.
        Calendar tomorrow = Calendar.getInstance(((RenraRenApplication) device.getApplication()).getUnitWithSerial("100101").timezone);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dates.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens a second dialog for the time; the test idles and waits until
        // the latest dialog is no longer the date dialog.
        AppRunner.idle();
        AppRunner.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != dates, 5000);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // the hour stays
        AppRunner.idle();
        AppRunner.show(timed, "timed-one-time-tomorrow");
        assertNoBlankButtonNorHelp(timed);
        // The send item posts the command; the poll then waits for exactly one timed command at
        // the server for the pivot.
        Shadows.shadowOf(timed).clickMenuItem(R.id.menu_timed_cmd_setup_send_item);
        AppRunner.waitFor(() -> timedCommands().length() == 1, 20000);
        assertEquals(1, timedCommands().length());
        assertTrue(timedCommands().toString(), timedCommands().toString().contains("Start"));
        // The pivot's last reading still shows power OFF, so sending a timed start did not start
        // the pivot at once.
        assertEquals("OFF", server.lastReading("100101").optString(server.s("kPower")));

        // Back on the device screen, its refresh reads the command in; the Scheduled tab lists it and deletes it.
        int id = timedCommands().getJSONObject(0).getInt("kId");
        Shadows.shadowOf(timed).clickMenuItem(android.R.id.home);
        net.renraren.wagnetmobile.dataobjects.Unit pivot = ((RenraRenApplication) device.getApplication()).getUnitWithSerial("100101");
        Shadows.shadowOf(device).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        // timedCommands can be null until the refresh has read the unit, hence the null check
        // before the stream.
        AppRunner.waitFor(() -> pivot.timedCommands != null && pivot.timedCommands.stream().anyMatch(c -> c.identifier == id), 20000);
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        timed = AppRunner.follow(device);
        ((ButtonBarView) timed.findViewById(R.id.button_bar_view)).getButtonWithTextAtIndex(1).performClick();
        RecyclerView list = timed.findViewById(R.id.cmd_setup_recyclerView);
        // The tab's rows come asynchronously, so the test waits for a delete button to be bound
        // before clicking it.
        AppRunner.waitFor(() -> list.findViewById(R.id.deleteBtn) != null, 10000);
        AppRunner.show(timed, "timed-scheduled");
        list.findViewById(R.id.deleteBtn).performClick();
        // The delete button raises a dialog; the test taps its item that carries the Delete text.
        DeviceScreenTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), timed.getString(R.string.delete));
        // The poll ends when the pivot holds no timed command at all.
        AppRunner.waitFor(() -> timedCommands().length() == 0, 20000);
        assertEquals(0, timedCommands().length());
    }

    /** A one-time start left at the screen's own date and time (today, now) is sent: the stand-in holds it for today's current
     *  minute, not a year ahead. */
    @Test
    public void oneTimeCommandForNowHeldForToday() throws Exception {
        DeviceActivity device = (DeviceActivity) DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        // The screen is opened early in a minute, so it is sent within the minute it shows.
        AppRunner.waitFor(() -> System.currentTimeMillis() % 60000 < 20000, 61000);
        // Floors the current time to the start of its minute, for example 125000 ms becomes 120000
        // ms.
        long minute = System.currentTimeMillis() / 60000 * 60000;
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        TimedCmdSetupActivity timed = AppRunner.follow(device);
        RecyclerView setup = timed.findViewById(R.id.cmd_setup_recyclerView);
        String today = timed.getString(R.string.today_title);
        // Scrolls until the Date Time header is bound, as in the timed command test above, so the
        // date row under it is on screen.
        for (int i = 0; DeviceScreenTest.findText(setup, timed.getString(R.string.date_time_title)) == null && i < setup.getAdapter().getItemCount(); i++) {
            setup.scrollToPosition(i);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the list lays out on the next frame
        }
        // The date row must start with the today title, showing that the screen's own default date
        // is today.
        assertTrue(String.join("\n", AppRunner.visibleTexts(timed)), AppRunner.visibleTexts(timed).stream().anyMatch(t -> t.startsWith(today)));
        AppRunner.show(timed, "timed-one-time-now");
        Shadows.shadowOf(timed).clickMenuItem(R.id.menu_timed_cmd_setup_send_item);
        AppRunner.waitFor(() -> timedCommands().length() == 1, 20000);
        // The server's kTime is parsed with a two-digit year, a 24-hour clock and US digits, in
        // the unit's time zone.
        SimpleDateFormat wire = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        wire.setTimeZone(((RenraRenApplication) device.getApplication()).getUnitWithSerial("100101").timezone);
        long held = wire.parse(timedCommands().getJSONObject(0).getString("kTime")).getTime();
        // The held time must fall between the start of the minute noted earlier and now; a command
        // held for a later date, such as a year ahead, would fail this.
        assertTrue(timedCommands().toString(), held >= minute && held <= System.currentTimeMillis());
    }

    /** A recurring start on Monday and Friday (the picked days are marked) is sent; on the Scheduled tab's week (days side by side),
     *  deleting only the Friday command keeps Monday at the stand-in. */
    @Test
    public void recurringCommandKeepsItsOtherDays() throws Exception {
        DeviceActivity device = (DeviceActivity) DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        TimedCmdSetupActivity timed = AppRunner.follow(device);
        RecyclerView setup = timed.findViewById(R.id.cmd_setup_recyclerView);
        String monday = timed.getString(R.string.monday_title), friday = timed.getString(R.string.friday_title);
        // The recurring row switches the setup to recurring mode, and its weekday rows can then be
        // tapped.
        tapRow(setup, timed.getString(R.string.recurring_title));
        tapRow(setup, monday);
        tapRow(setup, friday);
        AppRunner.show(timed, "timed-recurring-days");
        // Monday and Friday must be marked and Tuesday not, so only the tapped days took a check
        // mark.
        assertTrue(marked(setup, monday) && marked(setup, friday));
        assertTrue(!marked(setup, timed.getString(R.string.tuesday_title)));
        Shadows.shadowOf(timed).clickMenuItem(R.id.menu_timed_cmd_setup_send_item);
        AppRunner.waitFor(() -> timedCommands().length() == 1, 20000);
        // The command's kDays is expected to equal the sum of the Monday and Friday values of the
        // weekdays enum.
        int monFri = RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt() + RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
        assertEquals(monFri, timedCommands().getJSONObject(0).getInt("kDays"));

        // Back on the device screen, its refresh reads the command in; the Scheduled tab shows it on Monday and Friday.
        int id = timedCommands().getJSONObject(0).getInt("kId");
        Shadows.shadowOf(timed).clickMenuItem(android.R.id.home);
        net.renraren.wagnetmobile.dataobjects.Unit pivot = ((RenraRenApplication) device.getApplication()).getUnitWithSerial("100101");
        Shadows.shadowOf(device).clickMenuItem(R.id.menu_tabbed_navigation_refresh_item);
        AppRunner.waitFor(() -> pivot.timedCommands != null && pivot.timedCommands.stream().anyMatch(c -> c.identifier == id), 20000);
        DeviceScreenTest.find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.timeButton).performClick();
        TimedCmdSetupActivity scheduled = AppRunner.follow(device);
        ((ButtonBarView) scheduled.findViewById(R.id.button_bar_view)).getButtonWithTextAtIndex(1).performClick();
        RecyclerView week = scheduled.findViewById(R.id.cmd_setup_recyclerView);
        // A one-element array lets the lambda below store the holder it finds, since a lambda can
        // only capture effectively final locals.
        AgSenseViewHolders.RecurringCommandViewHolder[] row = new AgSenseViewHolders.RecurringCommandViewHolder[1];
        // recurringRow returns null until the row is bound, so the wait retries until it appears
        // or 10 s pass.
        AppRunner.waitFor(() -> (row[0] = recurringRow(week, id)) != null, 10000);
        AppRunner.show(scheduled, "timed-scheduled-week");
        View mondayLabel = DeviceScreenTest.findText(week, monday), fridayLabel = DeviceScreenTest.findText(week, friday);
        // Monday and Friday labels share one top edge, so the week's days sit in a single line.
        assertEquals(top(mondayLabel), top(fridayLabel)); // the header's days in one line
        assertTrue(row[0].mondayView.isShown() && row[0].fridayView.isShown() && row[0].fridayView.getWidth() > 0);
        // The bottom of the Friday cell must be no lower than the bottom of the list.
        assertTrue(top(row[0].fridayView) + row[0].fridayView.getHeight() <= top(week) + week.getHeight()); // the row is on the screen
        // Tapping the Friday cell offers to delete only that day; the dialog item's text is built
        // from the message resource with Friday filled in.
        row[0].fridayView.performClick();
        DeviceScreenTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scheduled.getString(R.string.delete_one_only_message, friday));
        // The poll ends once one command remains and its kDays equals Monday's value alone, so
        // deleting Friday left Monday in place.
        AppRunner.waitFor(() -> timedCommands().length() == 1 && timedCommands().optJSONObject(0).optInt("kDays") == RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt(), 20000);
        assertEquals(1, timedCommands().length());
        assertEquals(RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt(), timedCommands().getJSONObject(0).getInt("kDays"));
    }

    /** The farm's group sheet: a recurring start on Monday and Friday for "Pivots", the picked days marked; both pivots hold it at the stand-in. */
    @Test
    public void groupRecurringCommandDaysMarkedAndSent() throws Exception {
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        ((net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0)).imageButton.performClick();
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.group_commands_title));
        GroupCmdSetupActivity setup = AppRunner.follow(main);
        String recurring = setup.getString(R.string.schedule_recurring_title);
        // The setup list is filled after the screen opens, so the test waits up to 40 s for the
        // recurring row.
        AppRunner.waitFor(() -> DeviceScreenTest.findText(setup.getCmdSetupList(), recurring) != null, 40000);
        tapRow(setup.getCmdSetupList(), recurring);
        tapRow(setup.getCmdSetupList(), setup.getString(R.string.monday_title));
        tapRow(setup.getCmdSetupList(), setup.getString(R.string.friday_title));
        AppRunner.show(setup, "group-cmd-recurring-days");
        assertTrue(marked(setup.getCmdSetupList(), setup.getString(R.string.monday_title)));
        assertTrue(marked(setup.getCmdSetupList(), setup.getString(R.string.friday_title)));
        assertTrue(!marked(setup.getCmdSetupList(), setup.getString(R.string.tuesday_title)));
        // The next item moves on to the summary, which lists one row per unit in the group; two
        // rows are awaited.
        Shadows.shadowOf(setup).clickMenuItem(R.id.menu_group_cmd_setup_next_item);
        GroupCmdSummaryActivity summary = AppRunner.follow(setup);
        AppRunner.waitFor(() -> summary.getCmdSummaryList().getChildCount() == 2, 40000);
        Shadows.shadowOf(summary).clickMenuItem(R.id.menu_group_cmd_summary_send_item);
        int monFri = RenraRenApplication.weekdays.WEEKDAY_MONDAY.toInt() + RenraRenApplication.weekdays.WEEKDAY_FRIDAY.toInt();
        // Both units must each hold exactly one timed command before their days are checked.
        AppRunner.waitFor(() -> heldAt("100101", "kTimedCmds").length() == 1 && heldAt("500501", "kTimedCmds").length() == 1, 40000);
        // The serial is the assertion message, so a failure names the unit whose days were wrong.
        for (String serial : new String[] {"100101", "500501"}) assertEquals(serial, monFri, heldAt(serial, "kTimedCmds").getJSONObject(0).getInt("kDays"));
    }

    /** A service record written from the notes list keeps its type: the Service Record filter finds it and its time reads in 12-hour form. */
    @Test
    public void serviceRecordNoteFilteredAndTimed() throws Exception {
        Activity main = DeviceScreenTest.signIn();
        Activity device = DeviceScreenTest.openDevice(main, "100101");
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, NotesWidgetView.class), "Notes");
        NotesActivity notes = AppRunner.follow(device);
        Shadows.shadowOf(notes).clickMenuItem(R.id.menu_notes_new);
        AddEditDeleteNoteActivity add = AppRunner.follow(notes);
        ((EditText) add.findViewById(R.id.note_text_view)).setText("Gearbox oil changed");
        // The type label opens a dialog; tapping its Service Record entry sets the note's type.
        add.findViewById(R.id.notetype_label).performClick();
        DeviceScreenTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(R.string.service_record_title));
        AppRunner.idle();
        AppRunner.show(add, "note-editor-service-record");
        View label = add.findViewById(R.id.note_type_tv), value = add.findViewById(R.id.notetype_label);
        // Same top edge puts the label and its value on one line.
        assertEquals(top(label), top(value)); // "Type" and its value side by side, not drawn over each other
        // The label's right edge must not pass where the value's text begins at the value's right
        // edge; with a value spanning 200 to 400 and text 120 wide, the label must end by 280.
        assertTrue(left(label) + label.getWidth() <= left(value) + value.getWidth() - ((TextView) value).getPaint().measureText(add.getString(R.string.service_record_title)));
        Shadows.shadowOf(add).clickMenuItem(R.id.ic_menu_save);
        AppRunner.waitFor(() -> storedNotes().contains("Gearbox oil changed"), 20000);
        JSONArray held = pivot().getJSONArray("kNotes");
        // Only the note with this body is checked; its pserv value at the server must be "1".
        for (int i = 0; i < held.length(); i++) {
            if ("Gearbox oil changed".equals(held.getJSONObject(i).optString("kBody"))) assertEquals("1", held.getJSONObject(i).getString("pserv"));
        }

        // The device screen opened again: the widget shows the note's time in 12-hour form; the list's Service Record filter finds it.
        AppRunner.waitFor(add::isFinishing, 10000);
        Activity again = DeviceScreenTest.openDevice(main, "100101");
        NotesWidgetView widget = DeviceScreenTest.scrollTo(again, NotesWidgetView.class);
        AppRunner.show(again, "notes-widget-time");
        // Keeps the visible texts that start with a date of two-digit parts followed by " - ",
        // which are the widget's note times.
        java.util.List<String> times = AppRunner.visibleTexts(again).stream().filter(t -> t.matches("\\d\\d/\\d\\d/\\d\\d - .*")).collect(java.util.stream.Collectors.toList());
        // Each time must end in an hour from 1 to 12, two minute digits and AM or PM; a time such
        // as 13:05 or 0:05 fails.
        assertTrue(String.join("\n", AppRunner.visibleTexts(again)), !times.isEmpty() && times.stream().allMatch(t -> t.matches(".* - ([1-9]|1[0-2]):\\d\\d [AP]M")));
        DeviceScreenTest.tapWidgetHeader(again, widget, "Notes");
        NotesActivity list = AppRunner.follow(again);
        RecyclerView rows = list.findViewById(R.id.notes_list);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(rows, "Gearbox oil changed") != null, 20000);
        // The filter button starts an activity for a result; the test takes that intent from the
        // shadow and launches the filter screen itself.
        list.findViewById(R.id.filter_button).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(list).getNextStartedActivityForResult();
        NotesFilterActivity filter = AppRunner.launch(request.intent);
        RecyclerView types = filter.findViewById(R.id.notes_filter_recyclerView);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(types, list.getString(R.string.service_record_title)) != null, 5000);
        DeviceScreenTest.clickText(types, list.getString(R.string.service_record_title));
        Shadows.shadowOf(filter).clickMenuItem(android.R.id.home);
        // The filter's result intent is handed back to the list by hand as RESULT_OK, which is how
        // the list learns the picked type.
        Shadows.shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        // A never-true condition gives the list one second to apply the filter before the rows are
        // checked.
        AppRunner.waitFor(() -> false, 1000);
        AppRunner.show(list, "notes-service-records");
        assertTrue(DeviceScreenTest.findText(rows, "Gearbox oil changed") != null);
        // A standard note from the seed must be filtered out.
        assertTrue(DeviceScreenTest.findText(rows, "Checked tower 3 tires") == null); // a standard note
        // The list also shows the Service Record title, so the chosen filter is on view.
        assertTrue(String.join("\n", AppRunner.visibleTexts(list)), AppRunner.visibleTexts(list).contains(list.getString(R.string.service_record_title)));
    }

    /** A load-control event ahead (the Center Pivot's seed): the device's banner opens load control, a 12-hour override is sent and the stand-in holds it
     *  beside the scheduled one. */
    @Test
    public void loadControlOverrideSent() throws Exception {
        // The Center Pivot is opened because its seed carries a load-control event, so the banner
        // is shown.
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "120121");
        View banner = device.findViewById(R.id.load_control_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        AppRunner.show(loadControl, "load-control");
        // The load control screen must show no blank button and keep its help panel hidden.
        assertNoBlankButtonNorHelp(loadControl);
        // The send item raises a confirmation dialog; its positive button sends the override.
        Shadows.shadowOf(loadControl).clickMenuItem(R.id.menu_send_item);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The seeded override keeps id 77 and first place, and the new one follows it with another
        // id.
        AppRunner.waitFor(() -> overrides("120121").length() == 2, 20000);
        assertEquals(2, overrides("120121").length());
        assertTrue(overrides("120121").toString(), overrides("120121").getJSONObject(0).optInt("kOverrideID") == 77
                && overrides("120121").getJSONObject(1).optInt("kOverrideID") != 77);
    }

    /** The pivot's linked crop link relays: the Remote relays widget lists them, one is set to full auto and sent; the stand-in holds it. */
    @Test
    public void remoteRelayCommandSent() throws Exception {
        // The first relay of the first crop link unit is taken before any tap and polled later by
        // reference.
        JSONObject relay = pivot().getJSONObject("kCropLinks").getJSONArray("kCropLinkUnits").getJSONObject(0).getJSONArray("kRelays").getJSONObject(0);
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, RemoteRelayWidgetView.class), device.getString(R.string.remote_relays_title));
        RemoteRelaysDetailsActivity relays = AppRunner.follow(device);
        RecyclerView list = relays.findViewById(R.id.remoterelaysdetails_recyclerView);
        // The relay list fills asynchronously; the test waits for the Booster pump row before
        // tapping it.
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, "Booster pump") != null, 10000);
        AppRunner.show(relays, "remote-relays");
        DeviceScreenTest.clickText(list, "Booster pump");
        RemoteRelayFilterOptionsActivity options = AppRunner.follow(relays);
        RecyclerView filters = options.findViewById(R.id.filter_recyclerView);
        // The full-auto label is the enum's own text for this context, so it matches what the
        // options list shows.
        String fullAuto = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(options);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(filters, fullAuto) != null, 10000);
        DeviceScreenTest.clickText(filters, fullAuto);
        // Saving on the options screen sends the relay command; no Up or result hand-back is
        // needed here.
        Shadows.shadowOf(options).clickMenuItem(R.id.menu_group_cmd_setup_save_item);
        // The relay's kRelaySel at the server must become 3 after full auto is picked and saved.
        AppRunner.waitFor(() -> relay.optInt("kRelaySel") == 3, 20000);
        assertEquals(3, relay.optInt("kRelaySel"));
    }

    /** A relay's type picked on its options screen and left with Up, unsent: the Remote relays screen opened again still shows
     *  the relay's own type (manual), and the stand-in holds it. */
    @Test
    public void remoteRelayPickLeftUnsentIsNotKept() throws Exception {
        JSONObject relay = pivot().getJSONObject("kCropLinks").getJSONArray("kCropLinkUnits").getJSONObject(0).getJSONArray("kRelays").getJSONObject(0);
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "100101");
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, RemoteRelayWidgetView.class), device.getString(R.string.remote_relays_title));
        RemoteRelaysDetailsActivity relays = AppRunner.follow(device);
        RecyclerView list = relays.findViewById(R.id.remoterelaysdetails_recyclerView);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, "Booster pump") != null, 10000);
        DeviceScreenTest.clickText(list, "Booster pump");
        // The options screen is launched from the captured intent, so its result can be handed
        // back by hand below.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(relays).getNextStartedActivityForResult();
        RemoteRelayFilterOptionsActivity options = AppRunner.launch(request.intent);
        RecyclerView filters = options.findViewById(R.id.filter_recyclerView);
        String fullAuto = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(options);
        String manual = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(options);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(filters, fullAuto) != null, 10000);
        DeviceScreenTest.clickText(filters, fullAuto);
        Shadows.shadowOf(options).clickMenuItem(android.R.id.home);
        // The result reaches the relays screen, then Up closes it without any send.
        Shadows.shadowOf(relays).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(options).getResultIntent());
        Shadows.shadowOf(relays).clickMenuItem(android.R.id.home);
        AppRunner.idle();
        // Reopening the Remote relays screen from the device screen reads the relay again.
        DeviceScreenTest.tapWidgetHeader(device, DeviceScreenTest.scrollTo(device, RemoteRelayWidgetView.class), device.getString(R.string.remote_relays_title));
        RemoteRelaysDetailsActivity again = AppRunner.follow(device);
        RecyclerView rows = again.findViewById(R.id.remoterelaysdetails_recyclerView);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(rows, "Booster pump") != null, 10000);
        AppRunner.show(again, "remote-relays-unsent-pick");
        String shown = String.join("\n", AppRunner.visibleTexts(again));
        // The reopened list must show the manual label and not full auto, so the unsent pick was
        // not kept.
        assertTrue(shown, shown.contains(manual) && !shown.contains(fullAuto));
        // The server still holds kRelaySel 0 for the relay.
        assertEquals(0, relay.optInt("kRelaySel"));
    }

    /** SIS favourites (the Center Pivot, running with stop-in-slot on): 45° saved from the Stop-in-slot widget shows in the saved list, where it is picked and sent from the tray. */
    @Test
    public void sisFavouriteSavedPickedAndSent() throws Exception {
        // The Center Pivot is powered with stop-in-slot on in its seed, so the Stop-in-slot widget
        // is shown.
        DeviceActivity device = (DeviceActivity) DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "120121"); // powered, stop-in-slot on
        RenraRenApplication app = (RenraRenApplication) device.getApplication();
        // The app loads the two seeded favourites through posted requests, so the wait advances
        // the looper while polling.
        waitRunning(() -> app.sisFavorites.size() == 2);
        SISWidgetView sis = DeviceScreenTest.scrollTo(device, SISWidgetView.class);
        ((EditText) sis.findViewById(R.id.text_field_1)).setText("45");
        // The favourite control saves the typed angle; the server's list and the app's list must
        // both reach three entries.
        sis.findViewById(R.id.favorite_ll).performClick();
        waitRunning(() -> favourites().length() == 3 && app.sisFavorites.size() == 3);
        // The new favourite is appended, so it sits at index 2 after the two seeded ones.
        assertEquals(45.0, favourites().getDouble(2), 0.01);

        sis.findViewById(R.id.saved_sis_layout).performClick();
        // The saved list is started for a result; the test launches it from the captured intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(device).getNextStartedActivityForResult();
        SISFavoriteListActivity list = AppRunner.launch(request.intent);
        RecyclerView rows = list.findViewById(R.id.viewdeveloper);
        waitRunning(() -> rows.getChildCount() == 3);
        AppRunner.show(list, "sis-favourites");
        View saved = null; // the row of the saved 45°
        // Walks the laid-out rows and keeps the first whose angle text contains " 45.0".
        for (int i = 0; saved == null && i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.angle)).getText().toString().contains(" 45.0")) saved = rows.getChildAt(i);
        }
        saved.findViewById(R.id.select_button).performClick();
        Shadows.shadowOf(list).clickMenuItem(android.R.id.home);
        // The saved list's result goes back to the device screen, which sets the widget's unit
        // stop angle to 45.
        Shadows.shadowOf(device).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
        AppRunner.idle();
        assertEquals(45.0, ((PivotController) sis.tempUnit).stopAtAngle, 0.01);
        // The tray helper sends the pending change; the server's last reading for the unit must
        // then show a stop angle of 45.
        DeviceScreenTest.sendFromTray(device, 2);
        waitRunning(() -> stopAngle() == 45.0);
        assertEquals(45.0, stopAngle(), 0.01);
    }

    /** A Field Commander with pressure sensing (w2cp, version 38 or later): the restart row opens the restart modes; wait for pressure is sent. */
    @Test
    public void loadControlRestartModeSent() throws Exception {
        // The West Pivot's JSON is taken before the test acts and polled later by reference.
        JSONObject fc = unit("110111"); // the West Pivot, seeded with a load-control event ahead
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "110111");
        // The current unit must be a FieldCommander, since the restart row is checked on that
        // unit.
        assertTrue(((RenraRenApplication) device.getApplication()).getCurrentUnit() instanceof FieldCommander);
        device.findViewById(R.id.load_control_layout).performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        RecyclerView list = loadControl.findViewById(R.id.loadcontrol_recyclerView);
        ((ButtonBarView) loadControl.findViewById(R.id.load_control_list_button_view)).getButtonWithTextAtIndex(2).performClick();
        // The restart row shows the current setting, Disabled; tapping it starts the restart modes
        // screen for a result.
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
        // The restart screen's result is handed back to load control by hand as RESULT_OK.
        Shadows.shadowOf(loadControl).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(restart).getResultIntent());
        // The restart row must then show the wait-for-pressure mode.
        AppRunner.waitFor(() -> DeviceScreenTest.findText(list, wait) != null, 10000);
        assertTrue(DeviceScreenTest.findText(list, wait) != null); // the restart row shows the mode chosen
        // No send item is pressed; after Up the poll waits for both the auto restart and the
        // wait-for-pressure flags at the server.
        Shadows.shadowOf(loadControl).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlAutoRestart")
                && fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlRestartWFP"), 40000);
        assertTrue(fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlAutoRestart")
                && fc.optJSONObject("kLoadControlPrefix").optBoolean("kLoadControlRestartWFP"));
    }

    /** The Enhanced pump controller's VFD widget opens the pumps screen: both pumps' rows on the screen; pump 2's page
     *  disables it, confirmed and sent: the stand-in holds it disabled. */
    @Test
    public void pumpControllerPumpsListedAndOneDisabled() throws Exception {
        // Unit 200201 is opened to reach its pump controller's VFD widget.
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "200201");
        DeviceScreenTest.scrollTo(device, SimpleTableWidgetView.class);
        // Several SimpleTableWidgetView widgets may be on screen, so the VFD title is found first
        // and the walk climbs its parents to the widget holding it.
        View widget = DeviceScreenTest.findText(device.getWindow().getDecorView(), device.getString(R.string.vfd_title));
        while (!(widget instanceof SimpleTableWidgetView)) widget = (View) widget.getParent();
        DeviceScreenTest.tapWidgetHeader(device, widget, device.getString(R.string.vfd_title));
        VPCVFDPumpsActivity pumps = AppRunner.follow(device);
        RecyclerView list = pumps.findViewById(R.id.vfd_pumps_list);
        // The pumps list fills asynchronously; two bound rows are awaited.
        AppRunner.waitFor(() -> list.getChildCount() == 2, 10000);
        AppRunner.show(pumps, "vfd-pumps");
        String shown = String.join("\n", AppRunner.visibleTexts(pumps));
        assertTrue(shown, shown.contains("Pump 1") && shown.contains("Pump 2"));
        assertEquals(2, list.getAdapter().getItemCount()); // a row per pump
        View second = list.getChildAt(1);
        // The first row must begin in the top quarter of the list; with a list 800 high, its top
        // lies less than 200 below the list's top.
        assertTrue(top(list.getChildAt(0)) < top(list) + list.getHeight() / 4); // the rows start at the top
        assertTrue(top(second) + second.getHeight() <= top(list) + list.getHeight()); // and both are on the screen

        com.torvotor.valley365.views.VFDPumpsOverviewListItemView pump2 = second.findViewById(R.id.vfdpumps_list_item);
        // The advance button must be shown, laid out and carry an image, so a user can find it.
        assertTrue(pump2.getAdvanceButton().isShown() && pump2.getAdvanceButton().getWidth() > 0 && pump2.getAdvanceButton().getDrawable() != null);
        pump2.getAdvanceButton().performClick();
        // Half a second lets the pump's page open before it is searched for.
        AppRunner.waitFor(() -> false, 500);
        com.torvotor.valley365.views.OverviewPageViewToggleSwitch page = DeviceScreenTest.find(pump2, com.torvotor.valley365.views.OverviewPageViewToggleSwitch.class);
        assertTrue(page.isShown());
        // A swipe at one point flips the pump state switch, as a tap would.
        AppRunner.swipe(page.getPumpStateSwitchButton().getCustomSwitch(), 5, 5, 5, 5); // the user flips the switch
        AppRunner.show(pumps, "vfd-pump-disable");
        assertTrue(page.getSendButton().isShown() && page.getSendButton().getText().length() > 0);
        page.getSendButton().performClick();
        // Pump 2 is index 1 of kList in the first reading; the object is taken once and polled by
        // reference.
        JSONObject pump2Held = server.data.getJSONObject("devices").getJSONObject("200201").getJSONObject("device").getJSONArray("kReading")
                .getJSONObject(0).getJSONObject("kPumps").getJSONArray("kList").getJSONObject(1);
        // The poll ends when that pump's kEnabled reads Disabled.
        AppRunner.waitFor(() -> "Disabled".equals(pump2Held.optString("kEnabled")), 20000);
        assertEquals("Disabled", pump2Held.optString("kEnabled"));
    }

    /** From the banner: the Center Pivot's scheduled override is cleared, auto restart switched on; the stand-in holds both. */
    @Test
    public void loadControlOverrideClearedAndRestartSet() throws Exception {
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "120121");
        device.findViewById(R.id.load_control_layout).performClick();
        LoadControlViewActivity loadControl = AppRunner.follow(device);
        ButtonBarView tabs = loadControl.findViewById(R.id.load_control_list_button_view);
        RecyclerView list = loadControl.findViewById(R.id.loadcontrol_recyclerView);
        // The button at index 1 of the load control bar lists the scheduled override with its
        // button.
        tabs.getButtonWithTextAtIndex(1).performClick();
        AppRunner.waitFor(() -> list.findViewById(R.id.schedule_button) != null, 10000);
        // The schedule button asks for confirmation; the positive button clears the override.
        list.findViewById(R.id.schedule_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The unit must hold no override at all once the clear arrives.
        AppRunner.waitFor(() -> overrides("120121").length() == 0, 20000);
        assertEquals(0, overrides("120121").length());

        // The button at index 2 shows the restart settings, whose switch turns auto restart on.
        tabs.getButtonWithTextAtIndex(2).performClick();
        AppRunner.waitFor(() -> list.findViewById(R.id.switch1) != null, 10000);
        list.findViewById(R.id.switch1).performClick();
        // Up leaves the screen, and the poll waits for auto restart to be true at the server.
        Shadows.shadowOf(loadControl).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> restartSetting("120121", "kLoadControlAutoRestart"), 20000);
        assertTrue(restartSetting("120121", "kLoadControlAutoRestart"));
    }

    /** The Icon Link East Link has machine diagnostics: its widget opens the details screen, whose rows show what the stand-in answered. */
    @Test
    public void machineDiagnosticsDetailsShown() throws Exception {
        // Unit 500501 is opened because it has machine diagnostics.
        Activity device = DeviceScreenTest.openDevice(DeviceScreenTest.signIn(), "500501");
        MachineDiagnosticsWidgetView widget = DeviceScreenTest.scrollTo(device, MachineDiagnosticsWidgetView.class);
        // The widget's header is brought into view before the screen is shown and the header
        // tapped.
        DeviceScreenTest.bringIntoSight(device, widget.getHeaderContentlayout());
        AppRunner.show(device, "machine-diagnostics-widget");
        DeviceScreenTest.tapWidgetHeader(device, widget, device.getString(R.string.machine_diagnostics_title));
        MDDetailsViewActivity details = AppRunner.follow(device);
        RecyclerView list = details.findViewById(R.id.md_details_recycler_view);
        // The details list gets its adapter and rows asynchronously; both are awaited before
        // checking.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 20000);
        AppRunner.show(details, "machine-diagnostics");
        // The server's request log must include a request that contains the diagnostics details
        // name.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("getMDDeviceDetails"))));
        assertTrue(list.isShown() && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The first row must have a height and the screen more than two texts, so the answer was
        // drawn.
        assertTrue(row.getHeight() > 0 && AppRunner.visibleTexts(details).size() > 2);
    }

    /** The farm tab's group sheet: a one-time start for "Pivots" set up, reviewed and sent, then a load-control override; the stand-in holds each for both its pivots. */
    @Test
    public void groupCommandAndOverrideSent() throws Exception {
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        // The sheet button is kept because the same group sheet is opened again for the override.
        View sheetButton = ((net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonDoubleViewHolder) MainScreenTest.row(main.getOverviewFragment().overviewList, 0)).imageButton;
        sheetButton.performClick();
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.group_commands_title));
        GroupCmdSetupActivity setup = AppRunner.follow(main);
        String once = setup.getString(R.string.schedule_one_time_title);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(setup.getCmdSetupList(), once) != null, 40000);
        // Choosing the one-time row sets up a one-time start for the group.
        DeviceScreenTest.clickText(setup.getCmdSetupList(), once);
        Shadows.shadowOf(setup).clickMenuItem(R.id.menu_group_cmd_setup_next_item);
        GroupCmdSummaryActivity summary = AppRunner.follow(setup);
        AppRunner.waitFor(() -> summary.getCmdSummaryList().getChildCount() == 2, 40000);
        AppRunner.show(summary, "group-cmd-summary");
        // Two summary rows show one row per pivot in the group.
        assertEquals(2, summary.getCmdSummaryList().getChildCount()); // a row per pivot
        Shadows.shadowOf(summary).clickMenuItem(R.id.menu_group_cmd_summary_send_item);
        // Also waits until the summary's adapter awaits no command, so the dialog read next
        // reports the final result.
        AppRunner.waitFor(() -> heldAt("100101", "kTimedCmds").length() == 1 && heldAt("500501", "kTimedCmds").length() == 1
                && !summary.getCmdSummaryAdapter().getAwaitingCommands(), 40000);
        for (String serial : new String[] {"100101", "500501"}) assertTrue(serial, heldAt(serial, "kTimedCmds").toString().contains("Start"));
        // The latest dialog's title must be the commands sent title.
        assertEquals(summary.getString(R.string.commands_sent_title), // every pivot answered, all good
                Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The same sheet overrides load control for the group, once confirmed.
        sheetButton.performClick();
        // The override entry opens a summary screen for the group override.
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.override_load_control_title));
        GroupCmdSummaryActivity override = AppRunner.follow(main);
        Shadows.shadowOf(override).clickMenuItem(R.id.menu_group_cmd_summary_send_item);
        // The send raises a confirmation dialog; tapping OK sends the override to both units.
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), override.getString(R.string.ok));
        // The poll waits for one override at each unit and no command still awaited.
        AppRunner.waitFor(() -> heldAt("100101", "kLoadControlPrefix", "kLoadControlOverride").length() == 1
                && heldAt("500501", "kLoadControlPrefix", "kLoadControlOverride").length() == 1 && !override.getCmdSummaryAdapter().getAwaitingCommands(), 40000);
        assertEquals(1, heldAt("100101", "kLoadControlPrefix", "kLoadControlOverride").length());
        assertEquals(1, heldAt("500501", "kLoadControlPrefix", "kLoadControlOverride").length());
    }

    /** The screen shows no button without words or image, and its help panel only when asked for. */
    private static void assertNoBlankButtonNorHelp(Activity screen) {
        // Checks run on the whole window, so dialogs are not included but toolbars and every view
        // of the screen are.
        View root = screen.getWindow().getDecorView();
        // The list of blank buttons doubles as the message, naming any offenders on failure.
        assertTrue(DeviceScreenTest.blankButtons(root).toString(), DeviceScreenTest.blankButtons(root).isEmpty());
        assertFalse(screen.findViewById(R.id.sidebar_view).isShown());
    }

    /** Scrolls the list until a row shows the text, and taps it. */
    private static void tapRow(RecyclerView list, String text) throws InterruptedException {
        // Scrolls one position at a time, 50 ms apart, until a row shows the text or every
        // position was tried; if none shows it, clickText is still called.
        for (int i = 0; DeviceScreenTest.findText(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.waitFor(() -> false, 50);
        }
        DeviceScreenTest.clickText(list, text);
        // A 100 ms pause lets the tap's change draw before the caller checks or taps again.
        AppRunner.waitFor(() -> false, 100);
    }

    /** Whether the row that shows the text carries its check mark (shown, with a picture). */
    private static boolean marked(RecyclerView list, String text) {
        // Climbs from the text view to the list's direct child, so the check image is looked up
        // within that row only.
        View row = DeviceScreenTest.findText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        android.widget.ImageView check = row.findViewById(R.id.image_view);
        // Image alpha 255 and view alpha 1 together mean the mark is fully opaque, not a faded
        // placeholder.
        return check.isShown() && check.getWidth() > 0 && check.getDrawable() != null && check.getDrawable().getIntrinsicWidth() > 0
                && check.getImageAlpha() == 255 && check.getAlpha() == 1f; // drawn opaque
    }

    /** The Scheduled tab's week row that holds the recurring command, or null. */
    private static AgSenseViewHolders.RecurringCommandViewHolder recurringRow(RecyclerView week, int id) {
        // Only bound children are searched, so a row scrolled off screen is not found; the match
        // uses the Friday cell's command identifier.
        for (int i = 0; i < week.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = week.getChildViewHolder(week.getChildAt(i));
            if (holder instanceof AgSenseViewHolders.RecurringCommandViewHolder
                    && ((AgSenseViewHolders.RecurringCommandViewHolder) holder).fridayView.thisCmd != null
                    && ((AgSenseViewHolders.RecurringCommandViewHolder) holder).fridayView.thisCmd.identifier == id) {
                return (AgSenseViewHolders.RecurringCommandViewHolder) holder;
            }
        }
        // Null lets the caller's waitFor try again until the row is bound.
        return null;
    }

    /**
     * The view's top edge in screen coordinates, so views inside different parents can be
     * compared.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /**
     * The view's left edge in screen coordinates, used with the width to find the right edge.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }

    /** The array at the path in a unit's state at the stand-in; empty if it has none. */
    private JSONArray heldAt(String serial, String... path) {
        try {
            JSONObject o = server.data.getJSONObject("devices").getJSONObject(serial).getJSONObject("device");
            for (int i = 0; i < path.length - 1 && o != null; i++) o = o.optJSONObject(path[i]);
            JSONArray held = o == null ? null : o.optJSONArray(path[path.length - 1]);
            // A missing step or array gives a fresh empty array, so callers can ask for its length
            // while polling.
            return held == null ? new JSONArray() : held;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Timed commands kept from a report and the next run by weekday mask; load-control events and overrides in the unit's zone. */
    @Test
    public void timedCommandAndLoadControlRules() throws Exception {
        // The unit is built directly, with no screen; the expected times are all worked out in the
        // same zone set on it.
        CommanderVP unit = new CommanderVP();
        unit.context = RuntimeEnvironment.getApplication();
        unit.timezone = TimeZone.getTimeZone("America/Chicago");
        // Times are written and read in the same form and zone the unit's commands use.
        SimpleDateFormat wire = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
        wire.setTimeZone(unit.timezone);
        Calendar now = Calendar.getInstance(unit.timezone);
        // One minute back puts today's slot just in the past, so a repeating command at that time
        // must move to a later day.
        now.add(Calendar.MINUTE, -1); // today's slot has just passed
        Calendar in2Days = (Calendar) now.clone();
        in2Days.add(Calendar.DAY_OF_MONTH, 2);
        // Calendar's DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives the index into the
        // weekdays enum's values.
        int mask = RenraRenApplication.weekdays.values()[in2Days.get(Calendar.DAY_OF_WEEK) - 1].toInt();
        int always = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt(), once = RenraRenApplication.commandFrequency.FREQUENCY_ONCE.toInt();
        // Of four commands the test expects two kept, ids 2 and 3: the past one-time start is
        // dropped, as is the one whose prefix is lower case.
        unit.assignTimedCmds(new JSONArray().put(cmd(1, "Start FWD", "01/05/20 06:00:00", once, 0)) // past, once: dropped
                .put(cmd(2, "Stop", "12/31/30 18:30:00", once, 0))
                .put(cmd(3, "Start REV Wet", wire.format(now.getTime()), always, mask)) // past, repeating: next masked day
                .put(cmd(4, "start", "12/31/30 18:30:00", once, 0))); // lower case: no command
        assertEquals(2, unit.timedCommands.size());
        assertEquals(wire.parse("12/31/30 18:30:00"), unit.getTimedCommandById(2).time);
        // Prefix Start REV Wet is expected to become a reverse wet start side.
        TimedCommand repeat = unit.getTimedCommandById(3);
        assertEquals(RenraRenApplication.startSideType.REVERSE_WET, repeat.startSide);
        Calendar next = Calendar.getInstance(unit.timezone);
        next.setTime(repeat.time);
        // The repeating command's next run must fall on the day two days on, at the same hour and
        // minute as before.
        assertEquals(in2Days.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE));
        // With no weekday bits, the next execution time is expected to equal the stored time
        // unchanged.
        repeat.days = 0; // no weekday: the stored time stays
        // Formatting and parsing again drops the milliseconds, since the form stops at seconds, so
        // the two times compare equal.
        repeat.time = wire.parse(wire.format(now.getTime()));
        assertEquals(repeat.time, unit.getNextExecutionTimeForCommand(repeat));

        // An event or override without a start is dropped; a missing stop leaves it open.
        unit.assignLoadControl(new JSONObject().put(s("kLoadControl"), new JSONArray()
                        .put(new JSONObject().put(s("kStartTime"), "07/01/30 14:00:00").put(s("kStopTime"), "07/01/30 18:00:00"))
                        .put(new JSONObject().put(s("kStopTime"), "07/02/30 18:00:00"))
                        .put(new JSONObject().put(s("kStartTime"), "07/03/30 14:00:00")))
                .put(s("kLoadControlOverride"), new JSONArray().put(new JSONObject().put(s("kOverrideID"), 10))
                        .put(new JSONObject().put(s("kOverrideID"), 9).put(s("kOverrideStartTime"), "07/01/30 13:00:00"))));
        // Two events are kept; the one without a start is dropped, and the one without a stop
        // keeps a null stop date.
        assertEquals(2, unit.loadControlArray.size());
        assertEquals(wire.parse("07/01/30 18:00:00"), unit.loadControlArray.get(0).stopDate);
        assertEquals(null, unit.loadControlArray.get(1).stopDate);
        // Only override 9, which has a start time, is kept, with its start parsed in the unit's
        // zone.
        assertEquals(1, unit.overrideArray.size());
        assertEquals(9, unit.overrideArray.get(0).identifier);
        assertEquals(wire.parse("07/01/30 13:00:00"), unit.overrideArray.get(0).startDate);
    }

    /**
     * Builds a command object whose key names all pass through s, the same helper the load-control
     * input uses.
     */
    private JSONObject cmd(int id, String prefix, String time, int type, int days) throws Exception {
        return new JSONObject().put(s("kId"), id).put(s("kCommandPrefix"), prefix).put(s("kTime"), time).put(s("kType"), type).put(s("kDays"), days);
    }

    /**
     * Delegates to the server's s method.
     */
    private String s(String name) {
        return server.s(name);
    }

    /**
     * Reads the stop angle from the unit's last reading; any failure gives NaN, which never equals
     * 45, so polls keep waiting.
     */
    private double stopAngle() {
        try {
            return server.lastReading("120121").optDouble(s("kStopInSlotAngle"));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Reads a flag from the unit's kLoadControlPrefix; any failure gives false, so the poll
     * retries.
     */
    private boolean restartSetting(String serial, String key) {
        try {
            return unit(serial).getJSONObject("kLoadControlPrefix").optBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits with the main looper's clock running on (100 ms a turn): the device screen posts its favourites requests 100 ms ahead. */
    private static void waitRunning(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each check first runs the main looper 100 ms on, so delayed posts come due; the whole
        // wait gives up after 40 s.
        AppRunner.waitFor(() -> {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 40000);
    }

    /**
     * Finds the user entry whose username matches and returns its favourites for the Center Pivot;
     * no match or any missing key gives an empty array.
     */
    private JSONArray favourites() {
        try {
            JSONArray users = server.data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if ("grower1".equals(users.getJSONObject(i).getString("username"))) return users.getJSONObject(i).getJSONObject("sisFavorites").getJSONArray("120121");
            }
        } catch (Exception e) {
        }
        return new JSONArray();
    }

    /**
     * The unit's override list, or an empty array when the prefix, the array or the unit is
     * missing.
     */
    private JSONArray overrides(String serial) {
        try {
            JSONObject lc = unit(serial).optJSONObject("kLoadControlPrefix");
            JSONArray o = lc == null ? null : lc.optJSONArray("kLoadControlOverride");
            return o == null ? new JSONArray() : o;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * The pivot's timed commands, or an empty array when there are none or the read fails, so
     * polls on the length keep retrying.
     */
    private JSONArray timedCommands() {
        try {
            JSONArray timed = pivot().optJSONArray("kTimedCmds");
            return timed == null ? new JSONArray() : timed;
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
