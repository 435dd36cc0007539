package com.torvotor.valley365.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** A pivot's configuration, opened and saved by a signed-in grower and held by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigurationTest {
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = AppRunner.server();
        server.reset();
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        AppRunner.follow(login);
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null, 20000);
        assertNotNull(app.getUnitWithSerial("100101"));
        app.setCurrentUnit(app.getUnitWithSerial("100101").identifier);
        RuntimeEnvironment.setQualifiers("w400dp-h1600dp"); // a tall screen, so every row is laid out
    }

    @Test
    public void configurationOpensAndIsSaved() throws Exception {
        // As DeviceActivity.presentMainConfigActivity starts it.
        MainConfigActivityNew config = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainConfigActivityNew.class));
        RecyclerView list = config.findViewById(R.id.main_config_list);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        AppRunner.show(config, "config-list");
        assertNotNull(rowWithText(list, config.getString(R.string.alias_title)));
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.json.JSONObject device = server.data.getJSONObject("devices").getJSONObject("100101");
        AppRunner.waitFor(() -> device.has("mainConfigSent"), 15000);
        assertTrue(device.has("mainConfigSent"));
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<TextView> texts = new ArrayList<>();
            collect(row, texts);
            for (TextView t : texts) if (text.equals(t.getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
