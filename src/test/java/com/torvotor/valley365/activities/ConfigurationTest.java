package com.torvotor.valley365.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.EditorActivity;
import net.renraren.wagnetmobile.activities.EditorOptionsActivity;
import net.renraren.wagnetmobile.activities.NewSetCenterActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** A pivot's configuration and tables, reached from its device screen by a signed-in grower, held by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigurationTest {
    private StandInServer server;
    private DeviceActivity device;

    @Before
    public void openPivot() throws Exception {
        server = AppRunner.server();
        server.reset();
        TabbedNavigationActivity main = MainScreenTest.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) main.getApplication();
        app.setCurrentUnit(app.getUnitWithSerial("100101").identifier);
        app.tempUnit = null;
        device = AppRunner.launch(new Intent(main, DeviceActivity.class));
        RuntimeEnvironment.setQualifiers("w400dp-h1600dp"); // a tall screen, so every row is laid out
    }

    private JSONObject stored() {
        return server.data.optJSONObject("devices").optJSONObject("100101");
    }

    /** Starts the activity the given one started for a result; the request code is kept in the shadow. */
    private static <T extends Activity> T next(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return AppRunner.follow(from);
    }

    /** Taps the value of the configuration row with this title (the row's value label takes the tap). */
    private static void clickValueOf(Activity activity, String title) {
        View row = MainScreenTest.find(activity.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        while (row.findViewById(R.id.text_lbl_value) == null) row = (View) row.getParent();
        row.findViewById(R.id.text_lbl_value).performClick();
        AppRunner.idle();
    }

    @Test
    public void rowChoiceComesBackAndSaveIsHeld() throws Exception {
        device.presentMainConfigActivity();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(device).peekNextStartedActivityForResult();
        MainConfigActivityNew config = next(device);
        RecyclerView list = config.findViewById(R.id.main_config_list);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        AppRunner.show(config, "config-list");

        // The duty cycle row opens its option screen; "30 sec" is chosen and comes back with Up.
        clickValueOf(config, config.getString(R.string.duty_cycle_period));
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertEquals(MainConfigDutyCycleFilterOptionsActivity.class.getName(), request.intent.getComponent().getClassName());
        MainConfigDutyCycleFilterOptionsActivity options = AppRunner.launch(request.intent);
        MainScreenTest.click(options, "30 sec");
        Shadows.shadowOf(options).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(options).getResultIntent());
        AppRunner.idle();

        // Save, confirmed in the dialog: the stand-in holds the new period (code 23).
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().has("mainConfigSent"), 15000);
        assertEquals("23", stored().optJSONObject("mainConfigSent").optString("dcp"));
        assertEquals(MainConfigActivityNew.class.getName(), opened.intent.getComponent().getClassName());
    }

    @Test
    public void fieldInformationAddedAndSaved() throws Exception {
        device.presentMainConfigActivity();
        MainConfigActivityNew config = next(device);
        MainScreenTest.click(config, config.getString(R.string.fieldinformation_title));
        // The field information group's add button opens the editor for a new description.
        config.mainConfigFragment.onFieldInfoGroupItemClick(0);
        ShadowActivity.IntentForResult add = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertEquals(21, add.requestCode);
        AddEditFieldDescriptionsActivity editor = AppRunner.launch(add.intent);
        AppRunner.show(editor, "config-field-info");
        // What the editor's rows take: angles 90 to 180, the description, then confirm.
        editor.getEditorFragment().getFieldinfoarray().set(1, "90");
        editor.getEditorFragment().getFieldinfoarray().set(2, "180");
        editor.getEditorFragment().getFieldinfoarray().set(7, "Beans");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(config).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        AppRunner.idle();
        assertEquals(1, config.mainConfigFragment.tempUnit.fieldinformation.size());

        // Saving the configuration sends the new description; the stand-in holds it.
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("device").optJSONArray("kFieldInfo").length() > 0, 15000);
        assertEquals(1, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());

        // The unit takes the stored description (with its id) back; its row opens the editor to edit it.
        String fid = stored().optJSONObject("device").optJSONArray("kFieldInfo").optJSONObject(0).optString("kFid");
        AppRunner.waitFor(() -> !app().getCurrentUnit().fieldinformation.isEmpty()
                && fid.equals(app().getCurrentUnit().fieldinformation.get(0).fid), 15000);
        device.presentMainConfigActivity();
        MainConfigActivityNew again = next(device);
        MainScreenTest.click(again, again.getString(R.string.fieldinformation_title));
        again.mainConfigFragment.onFieldInfoChildClick(0, 0, "", 0);
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(again).getNextStartedActivityForResult();
        AddEditFieldDescriptionsActivity edited = AppRunner.launch(edit.intent);
        assertEquals(fid, edited.getEditorFragment().getFieldinfoarray().get(0));
        edited.getEditorFragment().getFieldinfoarray().set(7, "Wheat");
        Shadows.shadowOf(edited).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(again).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(edited).getResultIntent());
        AppRunner.idle();
        Shadows.shadowOf(again).clickMenuItem(R.id.menu_main_config_save);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "Wheat".equals(storedField().optString("kDescription")), 15000);
        assertEquals(1, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());
        assertEquals("Wheat", storedField().optString("kDescription"));

        // The editor's delete button, confirmed, deletes it at the stand-in.
        again.mainConfigFragment.onFieldInfoChildClick(0, 0, "", 0);
        AddEditFieldDescriptionsActivity deleting = AppRunner.launch(Shadows.shadowOf(again).getNextStartedActivityForResult().intent);
        deleting.getEditorFragment().getDeleteBtn().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("device").optJSONArray("kFieldInfo").length() == 0, 15000);
        assertEquals(0, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());
    }

    private JSONObject storedField() {
        return stored().optJSONObject("device").optJSONArray("kFieldInfo").optJSONObject(0);
    }

    private RenraRenApplication app() {
        return (RenraRenApplication) device.getApplication();
    }

    @Test
    public void setCentreOpensWithoutPlayServicesAndLeavesTheCentre() throws Exception {
        device.presentMainConfigActivity();
        MainConfigActivityNew config = next(device);
        // The configuration's map row starts the centre screen (its map is the map stand-in).
        config.callingMapActivity(config.getString(R.string.set_center_title));
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertEquals(NewSetCenterActivity.class.getName(), request.intent.getComponent().getClassName());
        NewSetCenterActivity centre = AppRunner.launch(request.intent);
        AppRunner.show(centre, "config-set-centre");
        assertEquals(config.getString(R.string.set_center_title), centre.getSupportActionBar().getTitle().toString());
        assertTrue(AppRunner.visibleTexts(centre).contains(config.getString(R.string.select_string)));
        // Up leaves without a result: the unit keeps its centre.
        Shadows.shadowOf(centre).clickMenuItem(android.R.id.home);
        assertTrue(centre.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(centre).getResultCode());
    }

    @Test
    public void setCentreTakesTheDraggedMapCentreBackToTheConfiguration() throws Exception {
        device.presentMainConfigActivity();
        MainConfigActivityNew config = next(device);
        config.callingMapActivity(config.getString(R.string.set_center_title));
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        NewSetCenterActivity centre = AppRunner.launch(request.intent);
        AppRunner.waitFor(() -> false, 1000);
        double before = app().getCurrentUnit().latitude;
        // The user drags the map down: the point under the crosshair (the camera's target) moves north.
        View map = centre.findViewById(R.id.set_center_map);
        AppRunner.swipe(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f + 150);
        android.view.MenuItem confirm = Shadows.shadowOf(centre).getOptionsMenu().findItem(R.id.menu_group_license_agree_item);
        assertTrue(confirm.isEnabled());
        Shadows.shadowOf(centre).clickMenuItem(R.id.menu_group_license_agree_item);
        assertTrue(centre.isFinishing());
        Intent result = Shadows.shadowOf(centre).getResultIntent();
        double latitude = result.getDoubleExtra("Latitude", 0);
        assertTrue(latitude + " vs " + before, latitude > before + 0.0001);
        assertEquals(app().getCurrentUnit().longitude, result.getDoubleExtra("Longitude", 0), 0.0001);
        // Back in the configuration, the unit being edited takes the new centre.
        Shadows.shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(latitude, config.mainConfigFragment.tempUnit.latitude, 1e-9);
    }

    @Test
    public void speedTablesListDownloadsTheStoredTables() throws Exception {
        // As the device screen's table entry starts it: the list downloads each table, then ends its loading bar.
        Intent intent = new Intent(device, TableListActivity.class)
                .putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);
        TableListActivity tables = AppRunner.launch(intent);
        AppRunner.waitFor(() -> !tables.loadingBarView.isActive && tables.tableList.getVisibility() == View.VISIBLE, 20000);
        AppRunner.show(tables, "tables-speed");
        assertEquals(View.VISIBLE, tables.tableList.getVisibility());
        SpeedTable corn = null;
        for (SpeedTable table : tables.thisUnit.speedTables) if (table != null && "Corn".equals(table.name)) corn = table;
        assertNotNull("table 10 of the stand-in downloaded", corn);
        assertEquals(0.5, corn.rates[0], 1e-9); // a rate table's value is its depth

        // A table's edit button opens the editor; confirm asks, and Send sends the table to the stand-in.
        tables.tableListAdapter.editButtonAction(10);
        AppRunner.idle();
        EditorActivity editor = AppRunner.follow(tables);
        AppRunner.show(editor, "tables-editor");

        // The options' name row renames the table: the stand-in holds the new name.
        editor.presentEditorOptionsActivity();
        EditorOptionsActivity options = AppRunner.follow(editor);
        AppRunner.waitFor(() -> options.getOptionsList().getChildCount() > 0, 10000);
        MainScreenTest.click(options, options.getString(R.string.table_name_title));
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("Beans");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "Beans".equals(stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName")), 15000);
        assertEquals("Beans", stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName"));
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").has("kTblState"), 15000);
        assertTrue(stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").has("kTblState"));
        assertEquals(0.5, stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10")
                .optJSONArray("kTable").optJSONObject(0).optDouble("kDepth"), 1e-9);
    }
}
