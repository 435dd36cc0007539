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

/** A pivot's configuration, tables and programs, changed by a signed-in grower and held by the stand-in. */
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
    public void configurationChangedAndSaved() throws Exception {
        // As DeviceActivity.presentMainConfigActivity starts it.
        MainConfigActivityNew config = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainConfigActivityNew.class));
        RecyclerView list = config.findViewById(R.id.main_config_list);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        AppRunner.show(config, "config-list");
        rowWithText(list, config.getString(R.string.type_title)).performClick();
        ShadowActivity.IntentForResult option = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertNotNull(option);
        Activity typeScreen = AppRunner.launch(option.intent);
        RecyclerView options = typeScreen.findViewById(com.torvotor.valleythreesixfive.R.id.filter_recyclerView);
        AppRunner.waitFor(() -> options.getChildCount() > 1, 5000);
        AppRunner.show(typeScreen, "config-type");
        String chosen = ((TextView) firstText(options.getChildAt(1))).getText().toString();
        options.getChildAt(1).performClick();
        Shadows.shadowOf(typeScreen).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(option.intent, Shadows.shadowOf(typeScreen).getResultCode(), Shadows.shadowOf(typeScreen).getResultIntent());
        AppRunner.waitFor(() -> false, 500);
        AppRunner.show(config, "config-changed");
        System.out.println("CHOSEN " + chosen);
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> server.requests().toString().contains(config.getString(R.string.sendNewAPIMainConfigURL)), 15000);
        System.out.println(server.requests());
    }

    @Test
    public void speedTableOpened() throws Exception {
        // As TabbedNavigationActivity.presentTableListActivity starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), net.renraren.wagnetmobile.activities.TableListActivity.class);
        intent.putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);
        intent.putExtra("groupposition", 0);
        intent.putExtra("childposition", 0);
        intent.putExtra("unitserialnumber", "100101");
        Activity tables = AppRunner.launch(intent);
        RecyclerView list = tables.findViewById(R.id.table_list_view);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        AppRunner.waitFor(() -> false, 3000);
        AppRunner.show(tables, "tables-list");
        System.out.println("TABLEROWS " + list.getChildCount());
        list.getChildAt(0).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(tables).peekNextStartedActivity() != null, 5000);
        System.out.println("NEXT " + Shadows.shadowOf(tables).peekNextStartedActivity());
        net.renraren.wagnetmobile.activities.EditorActivity editor = AppRunner.follow(tables);
        AppRunner.waitFor(() -> false, 2000);
        AppRunner.show(editor, "table-editor");
        // A tap on the first row's speed cell (the table adapter's delegate), a typed value, then send.
        editor.getEditorFragment().fieldSelected(0, 2);
        EditText value = editor.findViewById(R.id.value_display_view).findViewById(R.id.text_field);
        System.out.println("VALUE WAS " + value.getText());
        value.setText("55");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> server.requests().toString().contains(editor.getString(R.string.sendNewAPISpeedTableURL)), 15000);
        System.out.println(server.requests());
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

    private static TextView firstText(View row) {
        List<TextView> texts = new ArrayList<>();
        collect(row, texts);
        return texts.get(0);
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
