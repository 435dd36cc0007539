package com.torvotor.valley365.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.EditorActivity;
import net.renraren.wagnetmobile.activities.EditorOptionsActivity;
import net.renraren.wagnetmobile.activities.NewSetCenterActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;
import net.renraren.wagnetmobile.views.widget_views.ProgramsWidgetView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import java.util.concurrent.TimeUnit;

/** A pivot's configuration and tables, reached from its device screen by a signed-in grower, held by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigurationTest {
    private StandInServer server;
    private DeviceActivity device;

    @Rule
    public TestName test = new TestName();

    @Before
    public void openPivot() throws Exception {
        AppRunner.dropReceivers();
        server = AppRunner.server();
        server.reset();
        if (test.getMethodName().startsWith("program")) fieldCommanderWithPrograms();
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
        // Where the field lies: angles 90 to 180 typed in; the map stand-in draws it at the unit's place.
        com.torvotor.valley365.fragments.AddEditFieldDescriptionFragment fields = editor.getEditorFragment();
        AppRunner.waitFor(() -> fields.getPivotMap() != null, 40000);
        for (EditText angle : new EditText[] {fields.beginangleValue, fields.endangleValue}) {
            angle.setText(angle == fields.beginangleValue ? "90" : "180");
            angle.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertEquals("180.0", fields.getFieldinfoarray().get(2));
        assertEquals(fields.tempUnit.getOverlayLocation().getLatitude(), fields.getOverlays().get(0).getPosition().latitude, 1e-9);
        fields.getFieldinfoarray().set(7, "Beans");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(config).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        AppRunner.idle();
        assertEquals(1, config.mainConfigFragment.tempUnit.fieldinformation.size());

        // Saving the configuration sends the new description; the stand-in holds it.
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("device").optJSONArray("kFieldInfo").length() > 0, 15000);
        assertEquals(1, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());
        assertEquals(90.0, storedField().optDouble("kCCStartAngle"), 1e-9);
        assertEquals(180.0, storedField().optDouble("kCCStopAngle"), 1e-9);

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

    /**
     * For the program tests: 100101 as a Field Commander (sid type 1) that may run programs, idle, with two end guns
     * (the programs list loads the end gun 2 tables before the programs, and stops short without them).
     */
    private void fieldCommanderWithPrograms() throws Exception {
        JSONObject unit = server.data.getJSONObject("devices").getJSONObject("100101").put("sidType", 1);
        unit.getJSONObject("tables").getJSONObject("endgun").put("2_1", new JSONObject().put("kEndgunNumber", 2)
                .put("kHasEndgun", true).put("kTableNumber", 1).put("kTable", new JSONArray()));
        unit.getJSONObject("device").getJSONObject("kCommandAbilities").put("kProgramCmdAbility", 1);
        unit.getJSONObject("device").getJSONArray("kReading").getJSONObject(0).put("kPower", "IDLE");
    }

    private JSONObject program(String id) {
        return stored().optJSONObject("tables") == null || stored().optJSONObject("tables").optJSONObject("programs") == null
                ? null : stored().optJSONObject("tables").optJSONObject("programs").optJSONObject(id);
    }

    @Test
    public void programStepsBuiltAndSavedOnlyAtTheStandIn() throws Exception {
        // Loaded, the programs list tells there is no program yet; laid out, it counts its rows (the add item reads that).
        ActivityController<TableListActivity> list = programsList(device.getString(R.string.no_program_msg));
        Shadows.shadowOf(list.get()).clickMenuItem(R.id.menu_notes_new);
        list.pause().stop();
        ProgramEditorActivity editor = AppRunner.follow(list.get());
        assertEquals(1, editor.getIntent().getIntExtra("tableNum", 0));

        // Step 1 keeps its type (forward until angle) and takes 90 degrees; step 2, added, starts there.
        typeInto(editor, editor.getString(R.string.angle_title), "90");
        editor.findViewById(R.id.add_step_button).performClick();
        AppRunner.idle();
        // Step 2's type row opens its choices; "delay" comes back with Up, and its time is typed.
        clickValueOf(editor, editor.getString(R.string.type_title));
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ProgramStepSubTypesOptionsActivity types = AppRunner.launch(choose.intent);
        MainScreenTest.click(types, types.getString(R.string.condition_delay_title));
        Shadows.shadowOf(types).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(editor).receiveResult(choose.intent, Activity.RESULT_OK, Shadows.shadowOf(types).getResultIntent());
        AppRunner.idle();
        typeInto(editor, editor.getString(R.string.time), "30");
        AppRunner.show(editor, "programs-step");
        assertFalse(AppRunner.visibleTexts(editor).contains(editor.getString(R.string.error)));
        // A delay step carries no commands.
        assertTrue(!AppRunner.visibleTexts(editor).contains(editor.getString(R.string.commands_title)));

        // OK goes on to the start-step screen; Save Only stores the program at the stand-in, not sent nor started.
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ShadowActivity.IntentForResult save = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<ProgramsStartStepActivity> start = Robolectric.buildActivity(ProgramsStartStepActivity.class, save.intent).setup();
        AppRunner.show(start.get(), "programs-start");
        MainScreenTest.click(start.get(), start.get().getString(R.string.program_save_only_button));
        AppRunner.waitFor(() -> program("1") != null && start.get().loadingBarView.isActive == false
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 40000);
        JSONObject saved = program("1");
        assertEquals(1, saved.getJSONArray("kSteps").getJSONObject(0).getInt("kConditional"));
        assertEquals(90.0, saved.getJSONArray("kSteps").getJSONObject(0).getDouble("kStepsAngle"), 1e-9);
        assertEquals(5, saved.getJSONArray("kSteps").getJSONObject(1).getInt("kConditional"));
        assertEquals(30, saved.getJSONArray("kSteps").getJSONObject(1).getInt("kStepsDelay"));
        assertEquals(90, saved.getJSONArray("kSteps").getJSONObject(1).getInt("kStartAngle"));
        assertTrue(!saved.getJSONObject("sent").has("sendstart"));
        assertTrue(!saved.getJSONObject("sent").getJSONArray("RunTables").getJSONObject(1).has("sp_sel"));
        assertEquals(0, saved.getInt("kIsPersistent"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();
        Shadows.shadowOf(editor).receiveResult(save.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    /** The stand-in holds program 1 with one step, forward until 90 degrees; the list shows it. */
    private ActivityController<TableListActivity> storedProgramListed() throws Exception {
        stored().getJSONObject("tables").put("programs", new JSONObject().put("1", new JSONObject().put("kTblId", 1)
                .put("kSteps", new JSONArray().put(new JSONObject().put("kConditional", 1).put("kStepsAngle", 90)))));
        return programsList(device.getString(R.string.steps_title, "1"));
    }

    /** Waits for the start-step screen's answer and takes its success dialog's OK. */
    private static void confirmed(ProgramsStartStepActivity start) throws Exception {
        AppRunner.waitFor(() -> !start.loadingBarView.isActive && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 40000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void programEditedSavedSentAndStartedThenSentFromTheList() throws Exception {
        // The row's edit button opens the editor on program 1; a second step, to 180 degrees, is added.
        ActivityController<TableListActivity> list = storedProgramListed();
        list.get().tableList.findViewById(R.id.left_button).performClick();
        AppRunner.idle();
        list.pause().stop();
        ProgramEditorActivity editor = AppRunner.follow(list.get());
        editor.findViewById(R.id.add_step_button).performClick();
        AppRunner.idle();
        typeInto(editor, editor.getString(R.string.angle_title), "180");
        // OK, then Save, Send & Start: the stand-in holds both steps and runs program 1.
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ShadowActivity.IntentForResult save = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<ProgramsStartStepActivity> start = Robolectric.buildActivity(ProgramsStartStepActivity.class, save.intent).setup();
        MainScreenTest.click(start.get(), start.get().getString(R.string.program_save_send_start_button));
        confirmed(start.get());
        assertEquals(1, program("1").getJSONObject("sent").getInt("sendstart"));
        assertEquals(180.0, program("1").getJSONArray("kSteps").getJSONObject(1).getDouble("kStepsAngle"), 1e-9);
        start.pause().stop().destroy();
        Shadows.shadowOf(editor).receiveResult(save.intent, Activity.RESULT_OK, null);

        // Back in the list: it loads the program again, and the unit's last reading tells program 1 running.
        list.restart();
        waitShown(list.get(), device.getString(R.string.steps_title, "2"));
        PivotController unit = (PivotController) app().getCurrentUnit();
        AppRunner.waitFor(() -> unit.programFlag && unit.activeProgram == 1, 40000);
        assertTrue(unit.programFlag);
        assertEquals(1, unit.activeProgram);

        // The row's start button opens the start-step screen on its two steps; Send sends it without a start.
        list.get().tableList.findViewById(R.id.right_button).performClick();
        list.pause().stop();
        ProgramsStartStepActivity send = AppRunner.follow(list.get());
        layOut(send.findViewById(R.id.start_steps_on_program_recyclerView));
        AppRunner.show(send, "programs-send");
        assertTrue(AppRunner.visibleTexts(send).contains("2"));
        assertFalse(AppRunner.visibleTexts(send).contains(send.getString(R.string.program_save_only_button)));
        MainScreenTest.click(send, send.getString(R.string.send_only_title));
        confirmed(send);
        assertEquals(0, program("1").getJSONObject("sent").getInt("sendstart"));
        assertEquals(1, program("1").getJSONObject("sent").getInt("startnum"));
        assertEquals(2, program("1").getJSONArray("kSteps").length());
    }

    @Test
    public void programDeletedBySwipe() throws Exception {
        // A swipe left over the program's row asks; Delete deletes it at the stand-in, and the list is empty.
        ActivityController<TableListActivity> list = storedProgramListed();
        RecyclerView rows = list.get().tableList;
        View row = rows.findViewById(R.id.left_button);
        while (row.getParent() != rows) row = (View) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        AppRunner.swipe(rows, 900, y, 50, y);
        AppRunner.waitFor(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }, 40000);
        MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), device.getString(R.string.delete));
        AppRunner.waitFor(() -> program("1") == null, 40000);
        assertTrue(program("1") == null);
        waitShown(list.get(), device.getString(R.string.no_program_msg));
    }

    /** The device screen's programs card opens the programs list (the device screen is left, its receivers too). */
    private ActivityController<TableListActivity> programsList(String shown) throws Exception {
        AppRunner.waitFor(() -> DeviceScreenTest.scrollTo(device, ProgramsWidgetView.class) != null, 40000);
        DeviceScreenTest.scrollTo(device, ProgramsWidgetView.class).getRoundedFrameLayout().performClick();
        AppRunner.idle();
        Intent listIntent = Shadows.shadowOf(device).getNextStartedActivity();
        AppRunner.dropReceivers();
        ActivityController<TableListActivity> list = Robolectric.buildActivity(TableListActivity.class, listIntent).setup();
        waitShown(list.get(), shown);
        return list;
    }

    /** Waits, the looper's clock running (the list shows its rows 2 s after loading), until the list shows the text. */
    private static void waitShown(TableListActivity list, String text) throws Exception {
        AppRunner.waitFor(() -> { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            layOut(list.tableList);
            return AppRunner.visibleTexts(list).contains(text); }, 40000);
        assertTrue(text, AppRunner.visibleTexts(list).contains(text));
    }

    /** Measures and lays out a list as a drawn frame would (no frame is drawn here): its rows are bound. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }

    /** Types a value into the editable row with this title and presses Done. */
    private static void typeInto(Activity activity, String title, String value) {
        View row = MainScreenTest.find(activity.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.text_value) == null) row = (View) row.getParent();
        EditText field = row.findViewById(R.id.text_value);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.idle();
    }

    @Test
    public void setCentreCancelledKeepsTheCentre() throws Exception {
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
        AppRunner.waitFor(() -> !tables.loadingBarView.isActive && AppRunner.visibleTexts(tables).contains("Corn"), 40000);
        AppRunner.show(tables, "tables-speed");
        assertTrue(AppRunner.visibleTexts(tables).contains("Corn"));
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
        AppRunner.waitFor(() -> options.getOptionsList().getChildCount() > 0, 40000);
        MainScreenTest.click(options, options.getString(R.string.table_name_title));
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("Beans");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "Beans".equals(stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName")), 40000);
        assertEquals("Beans", stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName"));
        // The editor shows the table's rows; the first row's depth is tapped and 0.6 typed, which confirm takes.
        typeInto(editor, 0, R.id.textView4, "0.60");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").has("kTblState"), 40000);
        assertTrue(stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").has("kTblState"));
        assertEquals(0.6, stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10")
                .optJSONArray("kTable").optJSONObject(0).optDouble("kDepth"), 1e-9);
        assertEquals(0.75, stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10")
                .optJSONArray("kTable").optJSONObject(1).optDouble("kDepth"), 1e-9);
    }

    /** Taps a cell (its label's id) of a row of the editor's table, then types the value into the value display. */
    private static void typeInto(EditorActivity editor, int row, int cell, String value) throws Exception {
        android.widget.ListView rows = editor.getEditorFragment().getTableListView();
        AppRunner.waitFor(() -> rows.getChildCount() > row, 40000);
        rows.getChildAt(row).findViewById(cell).performClick();
        editor.getEditorFragment().getValueDisplayView().getTextField().setText(value);
    }

    /** Opens a kind's table list as its device-screen card does; waits for the download and the named table. */
    private TableListActivity openList(RenraRenApplication.pivotTableType kind, String name) throws Exception {
        TableListActivity list = AppRunner.launch(new Intent(device, TableListActivity.class).putExtra("tableType", kind));
        AppRunner.waitFor(() -> !list.loadingBarView.isActive && AppRunner.visibleTexts(list).contains(name), 40000);
        AppRunner.show(list, "tables-" + kind.name().toLowerCase());
        assertTrue(kind + " lists " + name, AppRunner.visibleTexts(list).contains(name));
        return list;
    }

    private JSONObject storedAux() {
        return stored().optJSONObject("tables").optJSONObject("aux").optJSONObject("1_1");
    }

    @Test
    public void otherTableKindsListAndAuxRelaySends() throws Exception {
        // The stand-in also holds an aux relay 1 table; the unit learns its tables from its last reading.
        stored().getJSONObject("tables").put("aux", new JSONObject().put("1_1", new JSONObject().put("kTableNumber", 1).put("kName", "Wash")
                .put("kTable", new JSONArray().put(new JSONObject().put("kStartPrefix", 10).put("kStopPrefix", 20)))));
        new RenraRenApplication.LastReadingRequestTask(app().getCurrentUnit()).run();
        openList(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, "Corners");
        TableListActivity aux = openList(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, "Wash");

        // An aux relay table goes out by its own send: the stand-in holds the edited stop.
        aux.tableListAdapter.editButtonAction(1);
        AppRunner.idle();
        EditorActivity editor = AppRunner.follow(aux);
        typeInto(editor, 0, R.id.textView3, "25");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> storedAux().has("sent"), 40000);
        assertEquals(10.0, storedAux().getJSONArray("kTable").getJSONObject(0).getDouble("kStartPrefix"), 1e-9);
        assertEquals(25.0, storedAux().getJSONArray("kTable").getJSONObject(0).getDouble("kStopPrefix"), 1e-9);
    }

    @Test
    public void vfdTableOfTheCropLinkEditedAndSent() throws Exception {
        // A VFD crop link (20 to 60 Hz) linked to the pivot, with a VFD table at the stand-in.
        stored().getJSONObject("device").put("kCropLinks", new JSONObject().put("kCropLinkUnits", new JSONArray().put(new JSONObject()
                .put("kSerial", 800801).put("kAlias", "Well VFD").put("kVFD", true).put("kHertzMin", 20).put("kHertzMax", 60))));
        stored().getJSONObject("tables").put("vfd", new JSONObject().put("1", new JSONObject().put("kTableNumber", 1).put("kName", "Low")
                .put("kTable", new JSONArray().put(new JSONObject().put("kStartPrefix", 0).put("kStopPrefix", 180).put("kHertz", 45)))));
        new RenraRenApplication.LastReadingRequestTask(app().getCurrentUnit()).run();
        // As the VFD card starts it: the crop link's table list; its edit button opens the editor's VFD branch.
        TableListActivity list = AppRunner.launch(new Intent(device, TableListActivity.class)
                .putExtra("tableType", RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD).putExtra("cropLinkSerial", "800801"));
        AppRunner.waitFor(() -> !list.loadingBarView.isActive && AppRunner.visibleTexts(list).contains("Low"), 40000);
        AppRunner.show(list, "tables-vfd");
        assertTrue(AppRunner.visibleTexts(list).contains("Low"));
        list.tableListAdapter.editButtonAction(1);
        AppRunner.idle();
        EditorActivity editor = AppRunner.follow(list);
        AppRunner.show(editor, "tables-vfd-editor");
        typeInto(editor, 0, R.id.textView4, "50");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("tables").optJSONObject("vfd").optJSONObject("1").has("sent"), 40000);
        JSONObject row = stored().getJSONObject("tables").getJSONObject("vfd").getJSONObject("1").getJSONArray("kTable").getJSONObject(0);
        assertEquals(180.0, row.getDouble("kStopPrefix"), 1e-9);
        assertEquals(50.0, row.getDouble("kHertz"), 1e-9);
    }

    @Test
    public void rulesTableValueLimits() throws Exception {
        // validateTable: on a circle angles lie in 0..360 and speeds in 0..100 (a rate table's speeds are not checked).
        PivotController unit = (PivotController) app().getCurrentUnit();
        SpeedTable speed = new SpeedTable(device, 1, 1);
        speed.stops[0] = 180;
        speed.speeds[0] = 100.5;
        assertFalse(unit.validateTable(speed));
        speed.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
        assertTrue(unit.validateTable(speed));
        speed.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
        speed.speeds[0] = 100;
        assertTrue(unit.validateTable(speed));
        speed.stops[0] = 360.5;
        assertFalse(unit.validateTable(speed));
        // A fractional speed is rounded to a half and kept within 0..100.
        assertEquals(37.5, SpeedTable.getRoundedFractionalSpeed(37.3), 1e-9);
        assertEquals(100.0, SpeedTable.getRoundedFractionalSpeed(100.4), 1e-9);
        assertEquals(0.0, SpeedTable.getRoundedFractionalSpeed(-3), 1e-9);

        // A VFD table's used rows keep their frequency within the crop link's range; an empty row is not checked.
        VFDTable vfd = new VFDTable(device, 2, 1);
        vfd.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
        vfd.vfdFrequencyMin = 20;
        vfd.vfdFrequencyMax = 60;
        vfd.starts[0] = 90;
        vfd.stops[0] = 180;
        vfd.frequencies[0] = 19;
        assertFalse(unit.validateTable(vfd));
        vfd.frequencies[0] = 60;
        assertTrue(unit.validateTable(vfd));

        // A lateral's rows are positions within its travel distance, not angles.
        PivotController lateral = (PivotController) unit.copy();
        lateral.lateral = RenraRenApplication.lateralType.LATERAL_NS;
        lateral.travelDistance = 1000;
        SpeedTable run = new SpeedTable(device, 1, 1);
        run.stops[0] = 1000;
        assertTrue(lateral.validateTable(run));
        run.stops[0] = 1001;
        assertFalse(lateral.validateTable(run));
    }
}
