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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.AccountTest;
import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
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
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
    }

    private static RecyclerView.ViewHolder firstRow(RecyclerView list) throws Exception {
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null, 15000);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void contactWithCarrierIsAdded() throws Exception {
        TabbedNavigationActivity main = AccountTest.signIn("grower1", "Grower#2026");
        main.presentContactsActivity();
        AlertContactsActivity contacts = AppRunner.follow(main);
        JSONArray stored = server.userNamed("grower1").getJSONArray("contacts");
        int before = stored.length();
        contacts.findViewById(R.id.add_new_contact_btn).performClick();
        AppRunner.waitFor(() -> contacts.getSupportFragmentManager().findFragmentByTag("CreateContactBottomSheetDialog") != null, 5000);
        Fragment sheet = contacts.getSupportFragmentManager().findFragmentByTag("CreateContactBottomSheetDialog");
        View form = sheet.requireView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Field hand");
        ((EditText) form.findViewById(R.id.et_phonenumber)).setText("5550100");
        View carrier = form.findViewById(R.id.spinner_carrier);
        AppRunner.waitFor(() -> { carrier.performClick(); return ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.carrier_recyclerView) != null; }, 15000);
        Dialog carriers = ShadowDialog.getLatestDialog();
        firstRow(carriers.findViewById(R.id.carrier_recyclerView)).itemView.performClick();
        AppRunner.idle();
        form.findViewById(R.id.create_contact_button).performClick();
        AppRunner.waitFor(() -> stored.length() > before, 15000);
        AppRunner.show(contacts, "alert-contact-added");
        assertEquals(before + 1, stored.length());
        JSONObject added = stored.getJSONObject(before);
        assertEquals("Field hand", added.getString("name"));
        assertEquals("5550100", added.getString("phone_number"));
    }

    /** Lets the app's delayed steps (a sheet closing, a list reloading 2 s after a change) run. */
    private static void later() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private static View sheetView(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        AppRunner.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static AlertSettingsActivity openAlertSettings() throws Exception {
        AccountTest.signIn("grower1", "Grower#2026");
        // The alerts tab's settings icon opens it so.
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AlertSettingsActivity.class));
    }

    @Test
    public void alertProfileIsMutedAndDeleted() throws Exception {
        AlertSettingsActivity settings = openAlertSettings();
        RecyclerView list = settings.findViewById(R.id.alert_recyclerView);
        JSONArray profiles = server.userNamed("grower1").getJSONArray("alertProfiles");
        JSONObject profile = profiles.getJSONObject(0);
        firstRow(list).itemView.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mute_alert_profile).performClick();
        AppRunner.waitFor(() -> profile.optInt("alert_profile_is_disabled") == 1, 15000);
        assertEquals(1, profile.getInt("alert_profile_is_disabled"));
        firstRow(list).itemView.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_alert_profile).performClick();
        AppRunner.waitFor(() -> profiles.length() == 0, 15000);
        assertEquals(0, profiles.length());
    }

    @Test
    public void contactIsEditedTestedAndDeleted() throws Exception {
        TabbedNavigationActivity main = AccountTest.signIn("grower1", "Grower#2026");
        main.presentContactsActivity();
        AlertContactsActivity contacts = AppRunner.follow(main);
        RecyclerView list = contacts.findViewById(R.id.alert_recyclerView);
        firstRow(list);
        JSONArray stored = server.userNamed("grower1").getJSONArray("contacts");
        // The list shows the newest contact first: row 1 is the phone contact.
        RecyclerView.ViewHolder phoneRow = AccountTest.rowAt(list, 1);
        phoneRow.itemView.findViewById(R.id.edit_contact_btn).performClick();
        View form = sheetView(contacts, "CreateContactBottomSheetDialog");
        EditText phone = form.findViewById(R.id.et_phonenumber);
        assertEquals("4025550101", phone.getText().toString());
        phone.setText("");
        assertFalse("no number, no saving", form.findViewById(R.id.create_contact_button).isEnabled());
        phone.setText("4025550111");
        assertTrue(form.findViewById(R.id.create_contact_button).isEnabled());
        form.findViewById(R.id.tv_sendtest).performClick();
        AppRunner.waitFor(() -> server.data.optJSONArray("sentTests") != null && server.data.optJSONArray("sentTests").length() == 1, 15000);
        assertEquals("4025550111", server.data.getJSONArray("sentTests").getJSONObject(0).getString("to"));
        form.findViewById(R.id.create_contact_button).performClick();
        JSONObject edited = stored.getJSONObject(0);
        AppRunner.waitFor(() -> "4025550111".equals(edited.optString("phone_number")), 15000);
        AppRunner.show(contacts, "alert-contact-edited");
        later();
        AppRunner.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null, 15000);
        firstRow(list).itemView.findViewById(R.id.delete_contact_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        AppRunner.waitFor(() -> stored.length() == 1, 15000);
        assertEquals(601, stored.getJSONObject(0).getInt("recipient_id"));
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
        assertEquals(1, profiles.getMuteProfileRequestBody(701, 0).get(0).isDisabled());
        assertEquals(0, profiles.getMuteProfileRequestBody(701, 1).get(0).isDisabled());
    }

    @Test
    public void oneTimePositionAlertIsSet() throws Exception {
        TabbedNavigationActivity main = AccountTest.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null, 20000);
        // The device screen's one-time position command opens the editor on the current unit.
        app.setCurrentUnit(app.getUnitWithSerial("100101").identifier);
        app.tempUnit = null;
        OTPositionEditorActivity editor = AppRunner.launch(new Intent(main, OTPositionEditorActivity.class));
        ((EditText) editor.findViewById(R.id.angle_et)).setText("123.4");
        editor.findViewById(R.id.confirm_button).performClick();
        editor.findViewById(R.id.spinner_contact).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView contacts = sheet.findViewById(R.id.contact_recyclerView);
        AppRunner.waitFor(() -> AccountTest.inListOrNull(contacts, R.id.checkbox) != null, 15000);
        AccountTest.inListOrNull(contacts, R.id.checkbox).performClick();
        sheet.findViewById(R.id.confirm_contact).performClick();
        AppRunner.idle();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_editor_confirm));
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        PivotController saved = (PivotController) app.tempUnit;
        assertEquals(123.4, saved.OTPosition, 0.001);
        assertEquals(1, saved.OTRecipientsArray.size());
    }
}
