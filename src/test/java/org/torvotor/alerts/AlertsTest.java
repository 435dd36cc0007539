package org.torvotor.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.AccountTest;
import com.torvotor.valley365.activities.TabbedNavigationActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.torvotor.alerts.ui.activities.AlertContactsActivity;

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
}
