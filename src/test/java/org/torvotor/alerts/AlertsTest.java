/*
 * Drives the alert screens in Robolectric against the app's test server, whose per-user JSON
 * (alertProfiles, contacts, otp, devices) the tests read back to confirm what the app sent. Each
 * UI test signs in through AppRunner, reaches a screen by tapping as a user would, then waits on
 * list rows, bottom sheets found by fragment tag, and dialogs before acting on them. Delays the
 * app schedules on the main looper are run by advancing its clock, so waits and clock advances are
 * interleaved. setUp resets the server before every test, so the ids asserted (profile 701,
 * contact 601) come from that reset data. One test checks recipient comparison and mute bodies
 * directly, without any screen.
 */
package org.torvotor.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.AccountTest;
import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.views.widget_views.OneTimePositionWidgetView;
import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;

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
import org.robolectric.shadows.ShadowDialog;
import org.torvotor.alerts.data.api.AlertRepository;
import org.torvotor.alerts.data.model.Recipient;
import org.torvotor.alerts.data.model.RecipientKt;
import org.torvotor.alerts.ui.activities.AlertContactsActivity;
import org.torvotor.alerts.ui.activities.AlertSettingsActivity;
import org.torvotor.alerts.ui.activities.OTPositionEditorActivity;
import org.torvotor.alerts.ui.viewmodels.AlertProfileViewModel;

import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

/** Alert contacts and alert profiles, reached from the main screen after signing in. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Set in setUp; tests fetch JSONArrays from it once and then wait on their lengths, so they
     * watch the same objects the server changes as requests arrive.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        // Without the reset, profiles or contacts added or deleted by an earlier test would change
        // the counts and ids the assertions expect.
        server.reset();
    }

    private static RecyclerView.ViewHolder firstRow(RecyclerView list) throws Exception {
        // findViewHolderForAdapterPosition returns null until row 0 is bound and laid out, so an
        // adapter with items is not enough; the wait allows up to 15 s for the load.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null, 15000);
        // Row 0 is the first adapter item; in these lists that is the newest entry, as the later
        // tests rely on.
        return list.findViewHolderForAdapterPosition(0);
    }

    /** Lets the app's delayed steps (a sheet closing, a list reloading 2 s after a change) run. */
    private static void later() {
        // idleFor moves the paused main looper's clock forward by 2100 ms and runs every task due
        // by then, just past the 2 s reload delay.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private static View sheetView(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        // The sheet is a DialogFragment added asynchronously; requireView throws if the fragment
        // has no view yet, so the fragment must be found first.
        AppRunner.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Signs in, opens the alerts tab and taps its settings icon. */
    private static AlertSettingsActivity openAlertSettings() throws Exception {
        // Returns the main screen after the login screen has been passed with this account.
        TabbedNavigationActivity main = AccountTest.signIn("grower1", "Grower#2026");
        // Setting the selected item fires the bottom navigation listener the same way a tap on the
        // alerts tab does.
        main.getBottomNavView().setSelectedItemId(R.id.alert_item);
        // The condition never holds, so this only lets 2000 ms of app work run, giving the alerts
        // tab time to put its menu in place before the icon is clicked.
        AppRunner.waitFor(() -> false, 2000);
        // clickMenuItem sends the item to the activity's options-item handler, which starts the
        // settings screen.
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_alert_settings_icon);
        // follow returns the activity that the click started, so the caller gets a live
        // AlertSettingsActivity.
        return AppRunner.follow(main);
    }

    /** A control a user can see and tap: shown, with a size, and a word or a picture. */
    private static void assertVisibleControl(View control) {
        // Width and height are 0 until layout has run, so this also proves the control was
        // measured and placed.
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        // A control counts as worded when it is itself a TextView with non-empty text, as a Button
        // is.
        boolean worded = control instanceof android.widget.TextView && ((android.widget.TextView) control).getText().length() > 0;
        boolean pictured = control instanceof android.widget.ImageView && ((android.widget.ImageView) control).getDrawable() != null;
        // A layout used as a button (an icon plus a label) passes through any shown child that has
        // text or a drawable; hidden children are not counted.
        if (control instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) control).getChildCount(); i++) {
                View child = ((android.view.ViewGroup) control).getChildAt(i);
                worded |= child.isShown() && child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().length() > 0;
                pictured |= child.isShown() && child instanceof android.widget.ImageView && ((android.widget.ImageView) child).getDrawable() != null;
            }
        }
        // Either a word or a picture is enough; a shown, sized control with neither fails.
        assertTrue(worded || pictured);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alertProfileIsDuplicatedMutedAndDeleted() throws Exception {
        // The settings screen lists alert profiles; the reset data starts this account with one
        // profile.
        AlertSettingsActivity settings = openAlertSettings();
        RecyclerView list = settings.findViewById(R.id.alert_recyclerView);
        // Fetched once: its length goes from 1 to 2 after duplicating and back to 1 after
        // deleting.
        JSONArray profiles = server.userNamed("grower1").getJSONArray("alertProfiles");
        // The overflow button of the only row, found before the checks so the same view is tested
        // and clicked.
        View more = firstRow(list).itemView.findViewById(R.id.more_btn);
        AppRunner.show(settings, "alert-settings");
        // The two screen actions and the row's overflow button must each be drawn with a label or
        // icon.
        assertVisibleControl(settings.findViewById(R.id.create_new_alert));
        assertVisibleControl(settings.findViewById(R.id.manage_contacts));
        assertVisibleControl(more);
        // Opens the options popup as a dialog, which getLatestDialog then returns.
        more.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Lets the popup lay out so its option views have sizes for assertVisibleControl.
        AppRunner.idle();
        // All four options must be visible: duplicate, mute, delete and close.
        for (int id : new int[] {R.id.create_alert_profile, R.id.mute_alert_profile, R.id.delete_alert_profile, R.id.close_settings_popup}) {
            assertVisibleControl(options.findViewById(id));
        }
        // The create option on an existing profile opens the duplicate sheet, not a blank profile
        // form.
        options.findViewById(R.id.create_alert_profile).performClick();
        View form = sheetView(settings, "CreateDuplicateProfileBottomSheetDialog");
        ((EditText) form.findViewById(R.id.alert_profile_name_et)).setText("Night alerts");
        View contact = form.findViewById(R.id.spinner_contact);
        // The picker opens once the contacts have loaded.
        AppRunner.waitFor(() -> { contact.performClick(); return ShadowDialog.getLatestDialog().findViewById(R.id.contact_recyclerView) != null; }, 15000);
        // Picks the first contact, which closes the picker and fills the sheet's contact field.
        firstRow(ShadowDialog.getLatestDialog().findViewById(R.id.contact_recyclerView)).itemView.performClick();
        // The sheet's button reads as the create title even though it duplicates.
        assertEquals(settings.getString(R.string.create_alert_profile_title), ((android.widget.TextView) form.findViewById(R.id.create_profile_button)).getText().toString());
        // Sends the duplicate; the server appends it to the profile array.
        form.findViewById(R.id.create_profile_button).performClick();
        // The copy lands at index 1 because the server appends after the source at index 0.
        AppRunner.waitFor(() -> profiles.length() == 2, 15000);
        // Kept as a reference so later polls see the settings field once the app copies it over.
        JSONObject copy = profiles.getJSONObject(1);
        // Time passes once the app has the answer: the sheet closes, the list reloads and the source's settings are copied.
        AppRunner.waitFor(() -> { later(); return copy.has("settings") && list.isShown() && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null; }, 40000);
        AppRunner.show(settings, "alert-profile-duplicated");
        assertEquals("Night alerts", copy.getString("alert_profile_name"));
        // The source holds sequence number 1, so the copy takes 2 as the lowest number not in use.
        assertEquals("lowest free sequence number", 2, copy.getInt("selection_num"));
        // The list shows the newest profile first: row 1 is the source.
        JSONObject source = profiles.getJSONObject(0);
        // Row 1 is the source because the list puts the copy first; muting it must change index 0
        // on the server.
        AccountTest.rowAt(list, 1).itemView.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mute_alert_profile).performClick();
        // optInt gives 0 while the field is missing, so the wait ends only when the server stores
        // 1.
        AppRunner.waitFor(() -> source.optInt("alert_profile_is_disabled") == 1, 15000);
        assertEquals(1, source.getInt("alert_profile_is_disabled"));
        // Row 0 is the copy, so deleting it must leave the source.
        firstRow(list).itemView.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_alert_profile).performClick();
        AppRunner.waitFor(() -> profiles.length() == 1, 15000);
        // The one profile left is 701, the source from the reset data, which proves the delete
        // reached the copy.
        assertEquals(701, profiles.getJSONObject(0).getInt("alert_profile_id"));
    }

    /** Dark mode turned on while a contact is being edited: the contacts screen is made again and its sheet still edits that contact. */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void contactEditSheetStaysAnEditWhenDarkModeIsTurnedOn() throws Exception {
        AlertSettingsActivity settings = openAlertSettings();
        // Waits for the profile list so the settings screen has finished loading before its
        // contacts button is used.
        firstRow(settings.findViewById(R.id.alert_recyclerView));
        settings.findViewById(R.id.manage_contacts).performClick();
        // The contacts screen started by the button.
        AlertContactsActivity contacts = AppRunner.follow(settings);
        // The edit button on the first contact opens the contact sheet in edit mode.
        firstRow(contacts.findViewById(R.id.alert_recyclerView)).itemView.findViewById(R.id.edit_contact_btn).performClick();
        View edit = sheetView(contacts, "CreateContactBottomSheetDialog");
        // The name loaded into the form is kept to compare after the screen is made again.
        String name = ((EditText) edit.findViewById(R.id.et_name)).getText().toString();
        // The edit title tells the edit sheet apart from the add sheet, which shares its fragment
        // tag.
        assertEquals(contacts.getString(R.string.edit_contact_title), ((android.widget.TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        // The shadow keeps the ActivityController that built this activity in a private field;
        // reflection reads it so the configuration change is driven on this very activity.
        org.robolectric.android.controller.ActivityController<?> controller = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(contacts), "controller");
        // The leading plus adds the night qualifier to the current ones instead of replacing the
        // width and height set by @Config.
        RuntimeEnvironment.setQualifiers("+night"); // the user turns dark mode on
        // Passing the new configuration makes the controller recreate the activity, as the
        // platform does when the activity does not handle the change itself.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The controller now holds the new instance; the old contacts activity is destroyed.
        AlertContactsActivity turned = (AlertContactsActivity) controller.get(); // as Android makes it again
        // The sheet must be restored into the new activity's fragment manager under the same tag.
        View again = sheetView(turned, "CreateContactBottomSheetDialog");
        AppRunner.show(turned, "alert-contact-edit-dark");
        // Still the edit title after the rebuild, so the sheet did not fall back to add mode.
        assertEquals(turned.getString(R.string.edit_contact_title), ((android.widget.TextView) again.findViewById(R.id.tv_title)).getText().toString());
        // The action button reads as confirm, the edit sheet's label.
        assertEquals(turned.getString(R.string.confirm_title), ((android.widget.TextView) again.findViewById(R.id.create_contact_button)).getText().toString());
        // The restored form still shows the contact loaded before dark mode was turned on.
        assertEquals(name, ((EditText) again.findViewById(R.id.et_name)).getText().toString());
    }

    /** Added with a carrier from the picker; edited (no number, no saving), sent a test message, deleted. */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactIsAddedEditedTestedAndDeleted() throws Exception {
        AlertSettingsActivity settings = openAlertSettings();
        firstRow(settings.findViewById(R.id.alert_recyclerView));
        settings.findViewById(R.id.manage_contacts).performClick();
        AlertContactsActivity contacts = AppRunner.follow(settings);
        RecyclerView list = contacts.findViewById(R.id.alert_recyclerView);
        // Waits for the contacts to load so the row checks below see bound rows.
        firstRow(list);
        AppRunner.show(contacts, "alert-contacts");
        // Both per-row buttons must be drawn with an icon or label.
        assertVisibleControl(firstRow(list).itemView.findViewById(R.id.edit_contact_btn));
        assertVisibleControl(firstRow(list).itemView.findViewById(R.id.delete_contact_btn));
        JSONArray stored = server.userNamed("grower1").getJSONArray("contacts");
        // Counted before adding so later waits compare against it, e.g. 1 before, 2 after adding.
        int before = stored.length();
        // Add opens the same sheet tag as edit, in add mode.
        contacts.findViewById(R.id.add_new_contact_btn).performClick();
        View form = sheetView(contacts, "CreateContactBottomSheetDialog");
        ((EditText) form.findViewById(R.id.et_name)).setText("Field hand");
        ((EditText) form.findViewById(R.id.et_phonenumber)).setText("5550100");
        View carrier = form.findViewById(R.id.spinner_carrier);
        // Clicked on each poll because the carrier list opens only once carriers have loaded; the
        // null check covers polls before any dialog exists.
        AppRunner.waitFor(() -> { carrier.performClick(); return ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.carrier_recyclerView) != null; }, 15000);
        // Picks the first carrier, which fills the carrier field the form needs before it saves.
        firstRow(ShadowDialog.getLatestDialog().findViewById(R.id.carrier_recyclerView)).itemView.performClick();
        // Lets the picker close and the form see the chosen carrier.
        AppRunner.idle();
        form.findViewById(R.id.create_contact_button).performClick();
        // The server appends the new contact, so the length grows past the earlier count.
        AppRunner.waitFor(() -> stored.length() > before, 15000);
        // Appended at the end, so its index equals the count before adding.
        JSONObject added = stored.getJSONObject(before);
        assertEquals("Field hand", added.getString("name"));
        // The first stored contact is still 601, so the new one was not put in front on the
        // server.
        assertEquals(601, stored.getJSONObject(0).getInt("recipient_id"));
        // The list shows the newest contact first.
        AppRunner.waitFor(() -> { later(); return list.getAdapter().getItemCount() == before + 1 && list.findViewHolderForAdapterPosition(0) != null; }, 15000);
        // Row 0 is the newest contact, the one just added.
        firstRow(list).itemView.findViewById(R.id.edit_contact_btn).performClick();
        View edit = sheetView(contacts, "CreateContactBottomSheetDialog");
        EditText phone = edit.findViewById(R.id.et_phonenumber);
        // The edit form is filled from the stored contact, including the number typed when adding.
        assertEquals("5550100", phone.getText().toString());
        phone.setText("");
        // An empty number disables saving at once, without a click.
        assertFalse("no number, no saving", edit.findViewById(R.id.create_contact_button).isEnabled());
        phone.setText("4025550111");
        // A number turns saving back on.
        assertTrue(edit.findViewById(R.id.create_contact_button).isEnabled());
        // The phone Send Test asks the server to send a test message to the number now in the
        // field, not the stored one.
        edit.findViewById(R.id.tv_sendtest).performClick();
        // optJSONArray gives null until the server records its first sent test, so both the null
        // and the count are checked.
        AppRunner.waitFor(() -> server.data.optJSONArray("sentTests") != null && server.data.optJSONArray("sentTests").length() == 1, 15000);
        // The test went to the edited number, which is not saved yet.
        assertEquals("4025550111", server.data.getJSONArray("sentTests").getJSONObject(0).getString("to"));
        // Phone mode: once the test is answered, Send Test comes back and the e-mail Send Test stays hidden.
        AppRunner.waitFor(edit.findViewById(R.id.tv_sendtest)::isShown, 15000);
        assertFalse("no e-mail Send Test in phone mode", edit.findViewById(R.id.tv_sendtest_email).isShown());
        // Saving the edit updates the contact already on the server.
        edit.findViewById(R.id.create_contact_button).performClick();
        // Watches the same object added earlier, so the edit changed that contact instead of
        // appending another.
        AppRunner.waitFor(() -> "4025550111".equals(added.optString("phone_number")), 15000);
        AppRunner.show(contacts, "alert-contact-edited");
        // Lets the delayed list reload run after the save.
        later();
        AppRunner.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null, 15000);
        // Row 0 is the edited contact; delete asks for confirmation in a dialog.
        firstRow(list).itemView.findViewById(R.id.delete_contact_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // Back to the count before adding, so only that contact was removed.
        AppRunner.waitFor(() -> stored.length() == before, 15000);
        assertEquals(before, stored.length());
        // With no contacts left, duplicating a profile leaves the sheet undimmed and the picker offers "add new contact".
        while (stored.length() > 0) {
            int n = stored.length();
            AppRunner.waitFor(() -> { later(); return list.isShown() && list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(0) != null; }, 15000);
            firstRow(list).itemView.findViewById(R.id.delete_contact_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
            AppRunner.waitFor(() -> stored.length() < n, 15000);
            assertEquals(n - 1, stored.length());
        }
        // A real back press sends a down event and then an up event; the activity handles back on
        // the pair and finishes.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            contacts.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        AppRunner.idle();
        // isFinishing is true once finish has been called, so the contacts screen is closing back
        // to settings.
        assertTrue(contacts.isFinishing());
        // The number of contact fetches so far; the wait below needs a new one, which shows the
        // sheet loaded contacts itself rather than reusing an earlier list.
        long asked = server.requests().stream().filter(r -> r.contains(server.s("getContactsByUser"))).count();
        // The settings list is still loaded underneath, so row 0's overflow button is there to
        // tap.
        firstRow(settings.findViewById(R.id.alert_recyclerView)).itemView.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_alert_profile).performClick();
        View sheet = sheetView(settings, "CreateDuplicateProfileBottomSheetDialog");
        // A fetch counted after this point can only come from opening the duplicate sheet.
        AppRunner.waitFor(() -> server.requests().stream().filter(r -> r.contains(server.s("getContactsByUser"))).count() > asked, 15000);
        // With no contacts to show, the loading bar must still go away.
        AppRunner.waitFor(() -> !sheet.findViewById(R.id.progress_bar).isShown(), 3000);
        assertFalse("loading bar gone", sheet.findViewById(R.id.progress_bar).isShown());
        // An alpha of exactly 1 means the sheet is not left dimmed after an empty contact load.
        assertEquals(1f, sheet.getAlpha(), 0f);
        sheet.findViewById(R.id.spinner_contact).performClick();
        AppRunner.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // With no contacts, the picker still opens and offers its add-new-contact button.
        assertTrue("the contact picker opens", picker.isShowing() && picker.findViewById(R.id.add_new_contact_btn) != null);
        assertVisibleControl(picker.findViewById(R.id.add_new_contact_btn));
    }

    @Test
    public void alertRules() {
        // Recipients: the same ids in any order agree; the count of each id matters.
        Recipient a = new Recipient(1, "A");
        Recipient b = new Recipient(2, "B");
        assertFalse(RecipientKt.areRecipientsInconsistent(Arrays.asList(a, b), Arrays.asList(b, a)));
        assertTrue(RecipientKt.areRecipientsInconsistent(Arrays.asList(a, b, b), Arrays.asList(a, a, b)));
        assertTrue(RecipientKt.areRecipientsInconsistent(Arrays.asList(a), Arrays.asList(a, b)));
        // Mute toggles: a live profile (0) is sent as disabled (1), a muted one as live.
        AlertProfileViewModel profiles = new AlertProfileViewModel(new AlertRepository());
        // Profile 701 currently live (0) gives a body whose first entry is disabled (1); the muted
        // case flips back to 0.
        assertEquals(1, profiles.getMuteProfileRequestBody(701, 0).get(0).isDisabled());
        assertEquals(0, profiles.getMuteProfileRequestBody(701, 1).get(0).isDisabled());
    }

    /** From the device screen: Enabled without recipients opens the editor (its timing tabs named) while the device screen is paused,
     *  as the host does; the angle and a recipient set there come back to the widget after the result and the resume, Enabled queues
     *  the command, Send sends it carrying that angle and saves the alert. */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneTimePositionAlertIsSaved() throws Exception {
        // Signs in and opens the device screen for device 100101 through its ActivityController,
        // so its lifecycle can be paused and resumed by hand.
        org.robolectric.android.controller.ActivityController<DeviceActivity> host = DeviceScreenTest.openDeviceController(DeviceScreenTest.signIn(), "100101");
        DeviceActivity device = host.get();
        // The widget's second selection is Enabled; with no recipients set, it starts the editor
        // instead of queuing the command.
        DeviceScreenTest.scrollTo(device, OneTimePositionWidgetView.class).findViewById(R.id.selection_2_button).performClick();
        AppRunner.idle();
        // peek leaves the intent queued; it is needed later to hand the editor's result back to
        // this exact request.
        Intent started = Shadows.shadowOf(device).peekNextStartedActivity();
        // Paused before the editor is followed, so the device screen is in the state it has on a
        // device while another activity covers it.
        host.pause(); // the editor comes over the device screen
        OTPositionEditorActivity editor = AppRunner.follow(device);
        AppRunner.show(editor, "otp-editor");
        // Each pair is a tab view and the string it must show.
        for (int[] tab : new int[][] {{R.id.at_angle_tv, R.string.ot_at_angle_title}, {R.id.five_degrees_before_tv, R.string.ot_five_degrees_before_title},
                {R.id.ten_degrees_before_tv, R.string.ot_ten_degrees_before_title}}) {
            android.widget.TextView shown = editor.findViewById(tab[0]);
            // A width above 0 shows the tab was laid out, not just present in the hierarchy.
            assertTrue(shown.isShown() && shown.getWidth() > 0);
            assertEquals(editor.getString(tab[1]), shown.getText().toString());
        }
        // The plus step stops at 359.9°.
        ((EditText) editor.findViewById(R.id.angle_et)).setText("359.9");
        editor.findViewById(R.id.confirm_button).performClick();
        // One plus step from 359.9 stays at 359.9 instead of going past it.
        editor.findViewById(R.id.add).performClick();
        AppRunner.idle();
        // The field shows the angle with a degree sign added by the editor.
        assertEquals("359.9°", ((EditText) editor.findViewById(R.id.angle_et)).getText().toString());
        ((EditText) editor.findViewById(R.id.angle_et)).setText("247.5");
        assertEquals(editor.getString(R.string.confirm_title), ((android.widget.TextView) editor.findViewById(R.id.confirm_button)).getText().toString());
        // Confirm commits the typed angle before the recipient is chosen.
        editor.findViewById(R.id.confirm_button).performClick();
        editor.findViewById(R.id.spinner_contact).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView contacts = sheet.findViewById(R.id.contact_recyclerView);
        // Polled until the contact list shows a row with a checkbox, since contacts load after the
        // sheet opens.
        AppRunner.waitFor(() -> AccountTest.inListOrNull(contacts, R.id.checkbox) != null, 15000);
        // Checks the first contact found, giving the alert one recipient.
        AccountTest.inListOrNull(contacts, R.id.checkbox).performClick();
        assertEquals(editor.getString(R.string.confirm_title), ((android.widget.TextView) sheet.findViewById(R.id.confirm_contact)).getText().toString());
        sheet.findViewById(R.id.confirm_contact).performClick();
        AppRunner.idle();
        // The editor's confirm menu item finishes it with RESULT_OK.
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // Delivers the editor's result to the device screen for the intent peeked earlier.
        Shadows.shadowOf(device).receiveResult(started, android.app.Activity.RESULT_OK, null);
        // Resumed after the result, the order the platform uses: the result arrives before the
        // screen resumes.
        host.resume();
        // The condition never holds, so this lets 1000 ms pass for the widget to refresh.
        AppRunner.waitFor(() -> false, 1000);
        View widget = DeviceScreenTest.scrollTo(device, OneTimePositionWidgetView.class);
        // Enabled again, now with a recipient: this time it queues the command instead of opening
        // the editor.
        widget.findViewById(R.id.selection_2_button).performClick();
        AppRunner.idle();
        AppRunner.show(device, "otp-widget-after-editor");
        String time = ((android.widget.TextView) widget.findViewById(R.id.time_to_ot_position_label)).getText().toString();
        // Catches a unit added twice, such as a time built from text that already ends in min.
        assertTrue(time, time.endsWith(" min") && !time.contains("min min")); // the time carries its unit once
        // 92.5° to 247.5° forward on a 20 h circle: 87.5° at the table's 60 % and 67.5° at its 40 %.
        assertEquals("17 h 28 min", time);
        android.widget.TextView angle = widget.findViewById(R.id.one_time_angle);
        assertTrue(angle.getText().toString(), angle.isShown() && angle.getText().toString().contains("247.5°"));
        // Sends the queued command from the device screen's tray.
        DeviceScreenTest.sendFromTray(device, 1);
        JSONObject otp = server.userNamed("grower1").getJSONObject("otp");
        // The server keeps one-time positions under the device id; the wait ends once this device
        // has one.
        AppRunner.waitFor(() -> otp.has("100101"), 20000);
        // Exactly one alert is saved for the device.
        assertEquals(1, otp.getJSONArray("100101").length());
        // The device command carried what the user set: enabled, at 247.5°.
        String command = server.requests().stream().filter(r -> r.contains(server.s("kOTPEnabled") + "=")).findFirst().orElse("");
        assertTrue(command, command.contains(server.s("kOTPEnabled") + "=1") && command.contains(server.s("kOTPAngle") + "=247.5"));
        // The device state the server now holds after the command.
        JSONObject held = server.data.getJSONObject("devices").getJSONObject("100101").getJSONObject("device").getJSONObject("kOneTimePosition");
        assertEquals(247.5, held.getDouble("kPosition"), 0.001);
        assertTrue(held.getBoolean("kIsEnabled"));
    }
}
