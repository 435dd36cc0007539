package com.torvotor.valley365.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceScreenTest;
import net.renraren.wagnetmobile.views.widget_views.ProgramsWidgetView;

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
    private TabbedNavigationActivity main;
    private DeviceActivity device;
    /** The unit a test opens: the North Pivot (a Commander VP), or for the program tests the seeded Field Commander. */
    private String serial = "100101";
    static final String FIELD_COMMANDER = "110111";

    @Rule
    public TestName test = new TestName();

    @Before
    public void openPivot() throws Exception {
        AppRunner.dropReceivers();
        server = AppRunner.server();
        server.reset();
        if (test.getMethodName().startsWith("program")) serial = FIELD_COMMANDER;
        if (test.getMethodName().startsWith("weatherStation")) serial = "400401";
        main = MainScreenTest.signIn("grower1", "Grower#2026");
        device = (DeviceActivity) DeviceScreenTest.openDevice(main, serial);
        RuntimeEnvironment.setQualifiers("w400dp-h1600dp"); // a tall screen, so every row is laid out
    }

    private JSONObject stored() {
        return server.data.optJSONObject("devices").optJSONObject(serial);
    }

    /** Opens the device screen's Configuration, from its bar or from More as a phone shows it. */
    static MainConfigActivityNew configuration(DeviceActivity device) throws Exception {
        net.renraren.wagnetmobile.fragments.DeviceFragment fragment = device.getDeviceFragment();
        int index = fragment.getDeviceViewTypes().indexOf(R.string.kMainConfigSection);
        if (index > 3) {
            MainScreenTest.tap(fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kMoreSection)));
            AppRunner.waitFor(() -> DeviceScreenTest.findText(fragment.dropdownSelectionView, device.getString(R.string.kMainConfigSection)) != null, 5000);
            DeviceScreenTest.clickText(fragment.dropdownSelectionView, device.getString(R.string.kMainConfigSection));
        } else {
            MainScreenTest.tap(fragment.listButtonView.getButtonAtIndex(index));
        }
        AppRunner.idle();
        MainConfigActivityNew config = next(device);
        RecyclerView list = config.findViewById(R.id.main_config_list);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 10000);
        // The device screen's reading refresh ends first: its broadcast makes the rows again from the unit, as it would for a user.
        RenraRenApplication app = (RenraRenApplication) config.getApplication();
        AppRunner.waitFor(() -> !app.refreshManager.hasPendingRefresh(app.getCurrentUnit()), 10000);
        AppRunner.waitFor(() -> false, 300);
        return config;
    }

    /** Lays a configuration list out at its full length (as a user scrolls through it), so every row is bound. */
    private static void layOutRows(Activity activity) {
        AppRunner.idle();
        View list = activity.findViewById(R.id.main_config_list);
        if (list == null) return;
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth() > 0 ? list.getWidth() : 1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 20000);
    }

    /** The row (its root) whose title is the given text. */
    private static View row(Activity activity, String title) {
        layOutRows(activity);
        View row = MainScreenTest.find(activity.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        while (row.findViewById(R.id.text_lbl_value) == null) row = (View) row.getParent();
        return row;
    }

    /** Save, confirmed: waits until the stand-in holds what the configuration sent. */
    private JSONObject save(MainConfigActivityNew config) throws Exception {
        Shadows.shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().has("mainConfigSent"), 15000);
        return stored().getJSONObject("mainConfigSent");
    }

    /** Starts the activity the given one started for a result; the request code is kept in the shadow. */
    private static <T extends Activity> T next(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return AppRunner.follow(from);
    }

    /** Taps the value of the configuration row with this title (the row's value label takes the tap). */
    private static void clickValueOf(Activity activity, String title) {
        layOutRows(activity);
        View row = MainScreenTest.find(activity.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        while (row.findViewById(R.id.text_lbl_value) == null) row = (View) row.getParent();
        MainScreenTest.tap(row.findViewById(R.id.text_lbl_value));
    }

    @Test
    public void rowChoiceComesBackAndSaveIsHeld() throws Exception {
        MainConfigActivityNew config = configuration(device);
        AppRunner.show(config, "config-list");
        // The Full Run Time group's sub title says what its rows hold.
        layOutRows(config);
        View fullRunTime = MainScreenTest.find(config.getWindow().getDecorView(), config.getString(R.string.full_run_time_sub_title));
        assertTrue("the Full Run Time sub title", fullRunTime != null && fullRunTime.isShown());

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
    }

    /** Alias and length typed, the centre set on the map and the duty cycle picked, one after the other: Save sends them all. */
    @Test
    public void editsMadeTogetherAreAllSaved() throws Exception {
        MainConfigActivityNew config = configuration(device);
        typeInto(config, config.getString(R.string.alias_title), "Pivot A");
        typeInto(config, config.getString(R.string.pivot_length_title) + " ("
                + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(config).trim() + ")", "1400");
        // The map is dragged down on the centre screen and the centre confirmed: the point under the crosshair moves north.
        tapSetCentre(config);
        ShadowActivity.IntentForResult toCentre = Shadows.shadowOf(config).getNextStartedActivityForResult();
        NewSetCenterActivity centre = AppRunner.launch(toCentre.intent);
        AppRunner.waitFor(() -> false, 1000);
        View map = centre.findViewById(R.id.set_center_map);
        AppRunner.swipe(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f + 150);
        Shadows.shadowOf(centre).clickMenuItem(R.id.menu_group_license_agree_item);
        double latitude = Shadows.shadowOf(centre).getResultIntent().getDoubleExtra("Latitude", 0);
        Shadows.shadowOf(config).receiveResult(toCentre.intent, Activity.RESULT_OK, Shadows.shadowOf(centre).getResultIntent());
        // The duty cycle comes from its option screen: 30 seconds.
        clickValueOf(config, config.getString(R.string.duty_cycle_period));
        ShadowActivity.IntentForResult toDutyCycle = Shadows.shadowOf(config).getNextStartedActivityForResult();
        MainConfigDutyCycleFilterOptionsActivity options = AppRunner.launch(toDutyCycle.intent);
        MainScreenTest.click(options, "30 sec");
        Shadows.shadowOf(options).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(toDutyCycle.intent, Activity.RESULT_OK, Shadows.shadowOf(options).getResultIntent());
        AppRunner.idle();
        AppRunner.show(config, "config-edits-together");

        save(config);
        JSONObject held = stored().getJSONObject("device");
        assertEquals("Pivot A", held.getString("kAlias"));
        assertEquals(1400, held.getJSONObject("kConfig").getInt("kLength"));
        assertEquals(latitude, held.getJSONObject("kConfig").getJSONObject("kCenter").getDouble("kCenterLat"), 1e-4);
        assertEquals("23", stored().getJSONObject("mainConfigSent").getString("dcp"));
    }

    private static android.widget.ToggleButton toggle(Activity config, String title) {
        return row(config, title).findViewById(R.id.toggle_value);
    }

    /** The value a configuration row shows (a text row draws it as its value label's hint). */
    private static String valueOf(Activity activity, String title) {
        android.widget.TextView value = row(activity, title).findViewById(R.id.text_lbl_value);
        assertTrue(title, value.isShown() && value.getHeight() > 0);
        return String.valueOf(value.getText().length() > 0 ? value.getText() : value.getHint());
    }

    /** Up leaves the saved configuration; once the unit has read back what the stand-in holds, the device screen opens it again. */
    private static MainConfigActivityNew reopen(MainConfigActivityNew config, DeviceActivity device, java.util.function.BooleanSupplier readBack) throws Exception {
        Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(readBack, 30000);
        assertTrue("the unit read back what was saved", readBack.getAsBoolean());
        return configuration(device);
    }

    /** The Icon Link's switch rows show the state they hold: Endgun 3 and 4 turn on, Allow Dealer Control (on at the stand-in) off;
     *  Save has the stand-in hold them, and the configuration opened again shows them. */
    @Test
    public void switchesTurnOnAndOff() throws Exception {
        serial = "500501";
        DeviceActivity link = (DeviceActivity) DeviceScreenTest.openDevice(main, serial);
        MainConfigActivityNew config = configuration(link);
        String dealer = config.getString(R.string.allow_delear_control_title), gun3 = config.getString(R.string.endgun_3_title);
        String gun4 = config.getString(R.string.endgun_4_title);
        assertTrue(toggle(config, dealer).isShown() && toggle(config, dealer).isChecked());
        assertFalse(toggle(config, gun3).isChecked());
        MainScreenTest.tap(toggle(config, gun3));
        assertTrue(toggle(config, gun3).isChecked());
        MainScreenTest.tap(toggle(config, dealer));
        assertFalse(toggle(config, dealer).isChecked());
        MainScreenTest.tap(toggle(config, gun4));
        assertTrue(toggle(config, gun4).isChecked());
        AppRunner.show(config, "config-switches");
        save(config);
        JSONObject held = stored().getJSONObject("device");
        assertEquals(1, held.getJSONObject("kConfig").getInt("kEndgun3Selection"));
        assertEquals(1, held.getJSONObject("kConfig").getInt("kEndgun4Selection"));
        assertEquals(0, held.getJSONObject("kUnitPageSetup").getInt("kDealerControl"));

        net.renraren.wagnetmobile.dataobjects.CommanderVP unit = (net.renraren.wagnetmobile.dataobjects.CommanderVP) app().getUnitWithSerial(serial);
        MainConfigActivityNew again = reopen(config, link, () -> !unit.allowsDealerControl && unit.hasEndgun3Equipped && unit.hasEndgun4Equipped);
        AppRunner.show(again, "config-switches-reopened");
        assertTrue(toggle(again, gun3).isShown() && toggle(again, gun3).isChecked());
        assertTrue(toggle(again, gun4).isChecked());
        assertFalse(toggle(again, dealer).isChecked());
    }

    /** The weather station (no Forecast & Plan: its features answer sends it to Controls): Graphs, picked on the bar, is still
     *  drawn when Configuration is left with Up (the host stops the device screen under it, then starts it again with the result). */
    @Test
    public void weatherStationKeepsGraphsAfterConfiguration() throws Exception {
        net.renraren.wagnetmobile.fragments.DeviceFragment fragment = device.getDeviceFragment();
        // Controls, tapped, asks for the user's features; once answered, Graphs is tapped.
        MainScreenTest.tap(fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kControlsSection)));
        AppRunner.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("UserEngagement/getFeatures")) && !device.loadingBarView.isActive, 20000);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("UserEngagement/getFeatures")));
        MainScreenTest.tap(fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kGraphsSection)));
        assertNotNull(shown(fragment.containerLayout, net.renraren.wagnetmobile.views.GraphContainerView.class));
        ActivityController<?> host = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(device), "controller");
        MainConfigActivityNew config = configuration(device);
        host.pause().stop(); // the host's part: Configuration covers the device screen
        Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        assertTrue(config.isFinishing());
        ActivityController<?> left = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(config), "controller");
        left.pause();
        host.restart(); // the device screen comes back: started again, handed Configuration's result, resumed
        Shadows.shadowOf(device).receiveResult(config.getIntent(), Shadows.shadowOf(config).getResultCode(), Shadows.shadowOf(config).getResultIntent());
        host.resume();
        left.stop().destroy();
        AppRunner.waitFor(() -> false, 2000);
        AppRunner.show(device, "weather-graphs-after-config");
        // Graphs is still what is drawn, not the Controls list.
        assertNotNull("Graphs drawn", shown(fragment.containerLayout, net.renraren.wagnetmobile.views.GraphContainerView.class));
        assertNull("Controls drawn", shown(fragment.containerLayout, net.renraren.wagnetmobile.views.DeviceView.class));
    }

    /** Taps a row's value: its option screen opens, the choice is tapped, and Up takes it back to the configuration. */
    private static void choose(MainConfigActivityNew config, String row, Class<? extends Activity> screen, String choice) throws Exception {
        clickValueOf(config, row);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertNotNull(row + " opens its screen", request);
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity options = AppRunner.launch(request.intent);
        AppRunner.waitFor(() -> MainScreenTest.find(options.getWindow().getDecorView(), choice) != null, 10000);
        AppRunner.show(options, "config-option-" + screen.getSimpleName());
        MainScreenTest.click(options, choice);
        Shadows.shadowOf(options).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(options).getResultIntent());
        AppRunner.idle();
    }

    /** A crop link's VFD, Grain Bin, Relay 1, Relay 2, Soil Moisture Probe Type and Device Links rows open their screens; the choices
     *  are saved, held by the stand-in and shown again. */
    @Test
    public void cropLinkRowsOpenTheirScreensAndTheChoicesAreSaved() throws Exception {
        serial = "300301";
        RuntimeEnvironment.setQualifiers("w400dp-h2400dp");
        DeviceActivity link = (DeviceActivity) DeviceScreenTest.openDevice(main, serial);
        MainConfigActivityNew config = configuration(link);
        String enabled = RenraRenApplication.EnableOrDisableFilterOptions.ENABLED.toString(config);
        choose(config, config.getString(R.string.vfd_title), MainConfigVFDFilterOptionsActivity.class, enabled);
        choose(config, config.getString(R.string.grain_bin_title), MainConfigGrainBinFilterOptionsActivity.class, enabled);
        choose(config, config.getString(R.string.relay_title) + " 1", MainConfigRelay3Relay4FilterOptionsActivity.class,
                RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(config));
        choose(config, config.getString(R.string.relay_title) + " 2", MainConfigRelay3Relay4FilterOptionsActivity.class,
                RenraRenApplication.relay3Relay4FilterOptions.MOMEMNTARY.toString(config));
        choose(config, config.getString(R.string.soil_moisture_probe_type_title), MainConfigSoilMoistureProbeFilterOptionsActivity.class,
                config.getString(R.string.kSMProbeAcclima));

        // Device Links lists the links; its + adds the North Pivot, confirmed.
        clickValueOf(config, config.getString(R.string.device_links_title));
        ShadowActivity.IntentForResult toLinks = Shadows.shadowOf(config).getNextStartedActivityForResult();
        assertEquals(MainConfigIrrigationRemoveLinksActivity.class.getName(), toLinks.intent.getComponent().getClassName());
        MainConfigIrrigationRemoveLinksActivity links = AppRunner.launch(toLinks.intent);
        Shadows.shadowOf(links).clickMenuItem(R.id.menu_notes_new);
        ShadowActivity.IntentForResult toAdd = Shadows.shadowOf(links).getNextStartedActivityForResult();
        MainConfigIrrigationAddLinksActivity adding = AppRunner.launch(toAdd.intent);
        AppRunner.waitFor(() -> MainScreenTest.find(adding.getWindow().getDecorView(), "North Pivot") != null, 10000);
        MainScreenTest.click(adding, "North Pivot");
        AppRunner.show(adding, "config-option-add-links");
        Shadows.shadowOf(adding).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(links).receiveResult(toAdd.intent, Activity.RESULT_OK, Shadows.shadowOf(adding).getResultIntent());
        Shadows.shadowOf(links).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(toLinks.intent, Activity.RESULT_OK, Shadows.shadowOf(links).getResultIntent());
        AppRunner.idle();
        AppRunner.show(config, "config-croplink-chosen");

        // Save: the stand-in holds each choice where the unit reads it.
        save(config);
        JSONObject held = stored().getJSONObject("device").getJSONObject("kConfig");
        assertTrue(held.has("kVFD"));
        assertEquals(1, held.getInt("kBTFlag"));
        assertEquals(1, held.getJSONObject("kRelays").getJSONObject("1").getInt("kRelayDis"));
        assertEquals(1, held.getJSONObject("kRelays").getJSONObject("2").getInt("kRelayMomentary"));
        assertEquals(RenraRenApplication.soilProbeType.SOIL_PROBE_ACCLIMA.ordinal(), held.getInt("kSMTypeOpt"));
        assertEquals("100101", held.getJSONArray("kLinkedSerials").getString(0));

        // The unit reads them back; the configuration opened again shows them.
        net.renraren.wagnetmobile.dataobjects.CropLink unit = (net.renraren.wagnetmobile.dataobjects.CropLink) app().getUnitWithSerial(serial);
        MainConfigActivityNew again = reopen(config, link, () -> unit.hasVFD && unit.BTFlag && unit.relay1.disabledFlag
                && unit.relay2.momentaryFlag && unit.irrigationLinks.size() == 1);
        AppRunner.show(again, "config-croplink-reopened");
        assertEquals(enabled, valueOf(again, again.getString(R.string.vfd_title)));
        assertEquals(enabled, valueOf(again, again.getString(R.string.grain_bin_title)));
        assertEquals(RenraRenApplication.relay3Relay4FilterOptions.DISABLED.toString(again), valueOf(again, again.getString(R.string.relay_title) + " 1"));
        assertEquals(again.getString(R.string.kSMProbeAcclima), valueOf(again, again.getString(R.string.soil_moisture_probe_type_title)));
        assertEquals("1 " + again.getString(R.string.link_title), valueOf(again, again.getString(R.string.device_links_title)));
    }

    /** A crop link's VFD turned on (max 60 Hz) and saved: its device screen's VFD widget takes 45 Hz, sent from the opened tray; the stand-in takes the command and the tray shows it sent. */
    @Test
    public void cropLinkVfdFrequencySentFromItsDeviceScreen() throws Exception {
        serial = "300301";
        RuntimeEnvironment.setQualifiers("w400dp-h2400dp");
        DeviceActivity link = (DeviceActivity) DeviceScreenTest.openDevice(main, serial);
        MainConfigActivityNew config = configuration(link);
        clickValueOf(config, config.getString(R.string.vfd_title));
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        MainConfigVFDFilterOptionsActivity vfd = AppRunner.launch(request.intent);
        String enabled = RenraRenApplication.EnableOrDisableFilterOptions.ENABLED.toString(vfd), max = vfd.getString(R.string.vfd_max_freq_title);
        AppRunner.waitFor(() -> MainScreenTest.find(vfd.getWindow().getDecorView(), enabled) != null, 10000);
        MainScreenTest.click(vfd, enabled);
        AppRunner.waitFor(() -> { layOut(vfd.findViewById(R.id.filter_recyclerView)); return MainScreenTest.find(vfd.getWindow().getDecorView(), max) != null; }, 10000);
        View maxRow = MainScreenTest.find(vfd.getWindow().getDecorView(), max);
        while (maxRow.findViewById(R.id.text_value) == null) maxRow = (View) maxRow.getParent();
        typeDone(maxRow.findViewById(R.id.text_value), "60");
        View maxFlowRow = MainScreenTest.find(vfd.getWindow().getDecorView(), vfd.getString(R.string.vfd_max_flow_rate_title));
        while (maxFlowRow.findViewById(R.id.text_value) == null) maxFlowRow = (View) maxFlowRow.getParent();
        typeDone(maxFlowRow.findViewById(R.id.text_value), "1200");
        Shadows.shadowOf(vfd).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(vfd).getResultIntent());
        AppRunner.idle();
        save(config);
        takeCommandSent(config);
        Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        net.renraren.wagnetmobile.dataobjects.CropLink unit = (net.renraren.wagnetmobile.dataobjects.CropLink) app().getUnitWithSerial(serial);
        AppRunner.waitFor(() -> unit.hasVFD && unit.vfdFrequencyMax == 60 && DeviceScreenTest.scrollTo(link, net.renraren.wagnetmobile.views.widget_views.VFDWidgetView.class) != null, 30000);
        // A flow rate of 600 is queued; the frequency typed back to the drive's current 0 Hz leaves the tray with no command.
        EditText flowRate = DeviceScreenTest.scrollTo(link, net.renraren.wagnetmobile.views.widget_views.VFDWidgetView.class).textField2;
        DeviceScreenTest.bringIntoSight(link, flowRate);
        typeDone(flowRate, "600");
        View tray = link.getDeviceFragment().deviceView.pendingCommandView;
        String one = "1 " + link.getString(R.string.pending_command_title), none = link.getString(R.string.no_commands_title);
        AppRunner.waitFor(() -> DeviceScreenTest.findText(tray, one) != null, 10000);
        assertTrue(DeviceScreenTest.findText(tray, one) != null && DeviceScreenTest.inSight(DeviceScreenTest.findText(tray, one)));
        EditText frequency = DeviceScreenTest.scrollTo(link, net.renraren.wagnetmobile.views.widget_views.VFDWidgetView.class).textField1;
        DeviceScreenTest.bringIntoSight(link, frequency);
        typeDone(frequency, "0");
        AppRunner.waitFor(() -> DeviceScreenTest.findText(tray, none) != null, 10000);
        AppRunner.show(link, "device-croplink-vfd-back");
        assertTrue(DeviceScreenTest.findText(tray, none) != null && DeviceScreenTest.inSight(DeviceScreenTest.findText(tray, none)));
        frequency = DeviceScreenTest.scrollTo(link, net.renraren.wagnetmobile.views.widget_views.VFDWidgetView.class).textField1;
        DeviceScreenTest.bringIntoSight(link, frequency);
        typeDone(frequency, "45");
        int before = stored().optJSONObject("device").optJSONArray("kLastCmds").length();
        AppRunner.show(link, "device-croplink-vfd");
        DeviceScreenTest.sendFromTray(link, 1);
        String sent = link.getString(R.string.command_sent_title);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(link).contains(sent), 40000);
        assertTrue(AppRunner.visibleTexts(link).toString(), AppRunner.visibleTexts(link).contains(sent));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("sendNewAPICommandURL") + serial) && r.contains(server.s("kPCVFDFrequency") + "=45")));
        assertEquals(before + 1, stored().optJSONObject("device").optJSONArray("kLastCmds").length());
    }

    /** A crop link's flow meter: its Yearly Start Date row (Recurring off) opens the date picker; today picked and saved, the
     *  stand-in counts the meter's water report from today, and the device screen's Total row shows that total. */
    @Test
    public void flowMeterYearStartCountsTheWaterReport() throws Exception {
        serial = "300301";
        RuntimeEnvironment.setQualifiers("w400dp-h2400dp");
        DeviceActivity link = (DeviceActivity) DeviceScreenTest.openDevice(main, serial);
        MainConfigActivityNew config = configuration(link);
        clickValueOf(config, config.getString(R.string.digital_title) + " 1");
        ShadowActivity.IntentForResult request = Shadows.shadowOf(config).getNextStartedActivityForResult();
        MainConfigDigitalSensorsFilterOptionsActivity meter = AppRunner.launch(request.intent);
        layOut(meter.findViewById(R.id.filter_recyclerView));
        View recurring = MainScreenTest.find(meter.getWindow().getDecorView(), meter.getString(R.string.recurring_title));
        while (recurring.findViewById(R.id.toggle_value) == null) recurring = (View) recurring.getParent();
        assertFalse(((android.widget.ToggleButton) recurring.findViewById(R.id.toggle_value)).isChecked());
        MainScreenTest.click(meter, meter.getString(R.string.yearly_start_date_label));
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dates != null && dates.isShowing());
        AppRunner.show(dates, "config-flow-year-start");
        java.util.Calendar today = java.util.Calendar.getInstance(app().getUnitWithSerial(serial).timezone);
        ((android.widget.DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(today.get(java.util.Calendar.YEAR),
                today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(meter).clickMenuItem(android.R.id.home);
        Shadows.shadowOf(config).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(meter).getResultIntent());
        AppRunner.idle();
        save(config);
        assertEquals(String.format(java.util.Locale.US, "%02d/%02d", today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH)),
                stored().getJSONObject("device").getJSONObject("kConfig").getJSONObject("kDigitals").getJSONObject("1").getJSONObject("kFlow").getString("kYearStart"));

        // Back on the device screen, the unit's next reading asks for the report; the meter's Total row shows what the
        // stand-in's flow readings of meter 1 add up to since today began (each reading's gallons a minute until the next).
        today.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        java.util.function.Supplier<String> total = () -> {
            org.json.JSONArray history = stored().optJSONArray("history");
            double gallons = 0;
            for (int i = 1; i < history.length(); i++) {
                long start = Math.max(history.optJSONObject(i - 1).optLong("t"), today.getTimeInMillis() / 1000), end = history.optJSONObject(i).optLong("t");
                if (end > start) gallons += history.optJSONObject(i - 1).optJSONObject("flow").optDouble("1", 0) * (end - start) / 60.0;
            }
            return String.valueOf(Math.round(gallons));
        };
        Shadows.shadowOf(config).clickMenuItem(android.R.id.home);
        AppRunner.waitFor(() -> { DeviceScreenTest.scrollTo(link, com.torvotor.valley365.views.widget_views.SensorsGlanceWidgetView.class);
            return String.join("\n", AppRunner.visibleTexts(link)).contains(total.get() + " "); }, 40000);
        AppRunner.show(link, "config-flow-water-report");
        String shown = String.join("\n", AppRunner.visibleTexts(link));
        assertTrue(total.get() + " in " + shown, shown.contains("Well meter Total (1)") && shown.contains(total.get() + " "));
    }

    /** The first visible view of the given kind in the tree, if any. */
    private static <T extends View> T shown(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown() && root.getHeight() > 0) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = shown(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An option screen shows its list over the whole screen with its rows' words, and no stray bar, search or box. */
    @Test
    public void optionScreenShowsItsListOnly() throws Exception {
        MainConfigActivityNew config = configuration(device);
        clickValueOf(config, config.getString(R.string.duty_cycle_period));
        MainConfigDutyCycleFilterOptionsActivity options = AppRunner.launch(Shadows.shadowOf(config).getNextStartedActivityForResult().intent);
        AppRunner.show(options, "options-duty-cycle");
        View list = options.findViewById(R.id.filter_recyclerView);
        assertTrue(list.getHeight() + " of " + options.findViewById(android.R.id.content).getHeight(),
                list.getHeight() > options.findViewById(android.R.id.content).getHeight() * 0.9);
        assertTrue(AppRunner.visibleTexts(options).containsAll(java.util.Arrays.asList("30 sec", "1 min")));
        android.view.View content = options.findViewById(android.R.id.content);
        for (Class<? extends View> stray : java.util.Arrays.asList(android.widget.Button.class, android.widget.SearchView.class,
                net.renraren.wagnetmobile.views.LoadingBarView.class, com.torvotor.valley365.views.HelpSidebarView.class)) {
            assertNull(stray.getSimpleName(), shown(content, stray));
        }
    }

    /** The back key leaves the field-information editor, opened from "+", for the configuration under it. */
    @Test
    public void fieldInformationEditorLeftWithBack() throws Exception {
        MainConfigActivityNew config = configuration(device);
        MainScreenTest.click(config, config.getString(R.string.fieldinformation_title));
        layOutRows(config);
        MainScreenTest.tap(MainScreenTest.find(config.getWindow().getDecorView(), "+"));
        AddEditFieldDescriptionsActivity editor = AppRunner.launch(Shadows.shadowOf(config).getNextStartedActivityForResult().intent);
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            editor.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        AppRunner.idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void fieldInformationAddedAndSaved() throws Exception {
        MainConfigActivityNew config = configuration(device);
        MainScreenTest.click(config, config.getString(R.string.fieldinformation_title));
        // The field information group's add button opens the editor for a new description.
        layOutRows(config);
        MainScreenTest.tap(MainScreenTest.find(config.getWindow().getDecorView(), "+"));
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
        // A plan date, 15 June of this year, picked in its dialog.
        MainScreenTest.tap(fields.plandateValue);
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        ((android.widget.DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(year, java.util.Calendar.JUNE, 15);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("06/15/" + year, fields.plandateValue.getText().toString());
        typeDone(fields.shortdescriptionValue, "Beans");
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
        takeCommandSent(config);

        // The unit takes the stored description (with its id) back; its row opens the editor to edit it.
        String fid = stored().optJSONObject("device").optJSONArray("kFieldInfo").optJSONObject(0).optString("kFid");
        AppRunner.waitFor(() -> !app().getCurrentUnit().fieldinformation.isEmpty()
                && fid.equals(app().getCurrentUnit().fieldinformation.get(0).fid), 15000);
        MainConfigActivityNew again = configuration(device);
        MainScreenTest.click(again, again.getString(R.string.fieldinformation_title));
        layOutRows(again);
        AppRunner.show(again, "config-field-info-row");
        tapRow(again, "Beans");
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(again).getNextStartedActivityForResult();
        AddEditFieldDescriptionsActivity edited = AppRunner.launch(edit.intent);
        assertEquals(fid, edited.getEditorFragment().getFieldinfoarray().get(0));
        assertEquals("06/15/" + year, edited.getEditorFragment().plandateValue.getText().toString());
        // A description with spaces, an ampersand and a hash reaches the stand-in whole.
        String wheat = "Wheat & Rye #2";
        typeDone(edited.getEditorFragment().shortdescriptionValue, wheat);
        Shadows.shadowOf(edited).clickMenuItem(R.id.menu_editor_confirm);
        Shadows.shadowOf(again).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(edited).getResultIntent());
        AppRunner.idle();
        Shadows.shadowOf(again).clickMenuItem(R.id.menu_main_config_save);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> wheat.equals(storedField().optString("kDescription")), 15000);
        assertEquals(1, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());
        assertEquals(wheat, storedField().optString("kDescription"));
        takeCommandSent(again);

        // The editor's delete button, confirmed, deletes it at the stand-in.
        tapRow(again, wheat);
        AddEditFieldDescriptionsActivity deleting = AppRunner.launch(Shadows.shadowOf(again).getNextStartedActivityForResult().intent);
        MainScreenTest.tap(deleting.getEditorFragment().getDeleteBtn());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("device").optJSONArray("kFieldInfo").length() == 0, 15000);
        assertEquals(0, stored().optJSONObject("device").optJSONArray("kFieldInfo").length());
    }

    /** Waits for the save's "Command Sent" alert over the configuration and takes its OK, as the user does before going on. */
    private static void takeCommandSent(Activity config) throws Exception {
        String title = config.getString(R.string.command_sent_title);
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 40000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    /** Types into a field the user sees and presses the keyboard's Done. */
    private static void typeDone(EditText field, String value) {
        assertTrue(field.isShown() && field.isEnabled());
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.idle();
    }

    /** Taps the configuration list's row that shows the text (its nearest part that takes a tap). */
    private static void tapRow(Activity activity, String text) {
        layOutRows(activity);
        View view = MainScreenTest.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        MainScreenTest.tap(view);
    }

    private JSONObject storedField() {
        return stored().optJSONObject("device").optJSONArray("kFieldInfo").optJSONObject(0);
    }

    private RenraRenApplication app() {
        return (RenraRenApplication) device.getApplication();
    }

    private JSONObject program(String id) {
        return stored().optJSONObject("tables") == null || stored().optJSONObject("tables").optJSONObject("programs") == null
                ? null : stored().optJSONObject("tables").optJSONObject("programs").optJSONObject(id);
    }

    @Test
    public void programStepsBuiltAndSavedOnlyAtTheStandIn() throws Exception {
        // Loaded, the programs list shows the West Pivot's program 1; laid out, it counts its rows (the add item reads that):
        // the new program is number 2.
        ActivityController<TableListActivity> list = programsList(device.getString(R.string.steps_title, "1"));
        Shadows.shadowOf(list.get()).clickMenuItem(R.id.menu_notes_new);
        list.pause().stop(); // the host's part: the editor covers the list
        ProgramEditorActivity editor = AppRunner.follow(list.get());
        assertEquals(2, editor.getIntent().getIntExtra("tableNum", 0));

        // Step 1 keeps its type (forward until angle) and takes 90 degrees; step 2, added, starts there.
        typeInto(editor, editor.getString(R.string.angle_title), "90");
        MainScreenTest.tap(editor.findViewById(R.id.add_step_button));
        AppRunner.idle();
        // Step 2's type row opens its choices; "delay" comes back with Up, and its time is typed.
        clickValueOf(editor, editor.getString(R.string.type_title));
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        ProgramStepSubTypesOptionsActivity types = AppRunner.launch(choose.intent);
        AppRunner.show(types, "programs-step-types");
        assertTrue(AppRunner.visibleTexts(types).containsAll(types.getIntent().getStringArrayListExtra("resProgramSubOptionsArrayList")));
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
        AppRunner.waitFor(() -> program("2") != null && start.get().loadingBarView.isActive == false
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 40000);
        JSONObject saved = program("2");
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
        Shadows.shadowOf(editor).receiveResult(save.intent, Activity.RESULT_OK, Shadows.shadowOf(start.get()).getResultIntent());
        assertTrue(editor.isFinishing());
    }

    /** The stand-in's seed holds the West Pivot's program 1 with one step, forward until 90 degrees; the list shows it. */
    private ActivityController<TableListActivity> storedProgramListed() throws Exception {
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
        layOut(list.get().tableList);
        MainScreenTest.tap(list.get().tableList.findViewById(R.id.left_button));
        list.pause().stop(); // the host's part: the editor covers the list
        ProgramEditorActivity editor = AppRunner.follow(list.get());
        MainScreenTest.tap(editor.findViewById(R.id.add_step_button));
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
        Shadows.shadowOf(editor).receiveResult(save.intent, Activity.RESULT_OK, Shadows.shadowOf(start.get()).getResultIntent());

        // Back in the list: it loads the program again, and the unit's last reading tells program 1 running.
        list.restart();
        waitShown(list.get(), device.getString(R.string.steps_title, "2"));
        PivotController unit = (PivotController) app().getCurrentUnit();
        AppRunner.waitFor(() -> unit.programFlag && unit.activeProgram == 1, 40000);
        assertTrue(unit.programFlag);
        assertEquals(1, unit.activeProgram);

        // The row's start button opens the start-step screen on its two steps; Send sends it without a start.
        MainScreenTest.tap(list.get().tableList.findViewById(R.id.right_button));
        list.pause().stop(); // the host's part: the start-step screen covers the list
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

    /** The device screen's programs card opens the programs list (the device screen is left: the host stops it, its receivers too). */
    private ActivityController<TableListActivity> programsList(String shown) throws Exception {
        AppRunner.waitFor(() -> DeviceScreenTest.scrollTo(device, ProgramsWidgetView.class) != null, 40000);
        AppRunner.show(device, "programs-card");
        MainScreenTest.tap(DeviceScreenTest.scrollTo(device, ProgramsWidgetView.class).getRoundedFrameLayout());
        Intent listIntent = Shadows.shadowOf(device).getNextStartedActivity();
        ((ActivityController<?>) org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(device), "controller")).pause().stop();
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
        layOutRows(activity);
        View row = MainScreenTest.find(activity.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.text_value) == null) row = (View) row.getParent();
        EditText field = row.findViewById(R.id.text_value);
        assertTrue(title + " takes typing", field.isShown() && field.isEnabled());
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.idle();
    }

    @Test
    public void setCentreCancelledKeepsTheCentre() throws Exception {
        MainConfigActivityNew config = configuration(device);
        // The configuration's map row starts the centre screen (its map is the map stand-in).
        tapSetCentre(config);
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
        MainConfigActivityNew config = configuration(device);
        tapSetCentre(config);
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

    /** The map row's Set Center button. */
    private static void tapSetCentre(MainConfigActivityNew config) {
        View button = row(config, config.getString(R.string.set_center_title)).findViewById(R.id.set_center_corner_btn);
        assertTrue(button.isShown() && config.getString(R.string.set_center_title).contentEquals(((android.widget.Button) button).getText()));
        MainScreenTest.tap(button);
    }

    @Test
    public void speedTablesListDownloadsTheStoredTables() throws Exception {
        // The speed card's table button opens the list: it downloads each table, then ends its loading bar.
        TableListActivity tables = tableListOf(net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView.class);
        AppRunner.waitFor(() -> !tables.loadingBarView.isActive && AppRunner.visibleTexts(tables).contains("Corn"), 40000);
        AppRunner.show(tables, "tables-speed");
        assertTrue(AppRunner.visibleTexts(tables).contains("Corn"));
        SpeedTable corn = null;
        for (SpeedTable table : tables.thisUnit.speedTables) if (table != null && "Corn".equals(table.name)) corn = table;
        assertNotNull("table 10 of the stand-in downloaded", corn);
        assertEquals(0.5, corn.rates[0], 1e-9); // a rate table's value is its depth

        // A table's edit button opens the editor; confirm asks, and Send sends the table to the stand-in.
        EditorActivity editor = edit(tables, "Corn");
        AppRunner.show(editor, "tables-editor");

        // The editor's options button opens the options; their name row renames the table: the stand-in holds the new name.
        MainScreenTest.tap(editor.findViewById(R.id.options_button));
        EditorOptionsActivity options = AppRunner.follow(editor);
        AppRunner.waitFor(() -> options.getOptionsList().getChildCount() > 0, 40000);
        MainScreenTest.click(options, options.getString(R.string.table_name_title));
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("Beans");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> "Beans".equals(stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName")), 40000);
        assertEquals("Beans", stored().optJSONObject("tables").optJSONObject("speed").optJSONObject("10").optString("kName"));
        // Adjust Entire Table keeps the typed percentage: its row still shows it when the list is drawn again.
        MainScreenTest.click(options, options.getString(R.string.adjust_entire_table_title));
        AlertDialog adjust = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) adjust.findViewById(R.id.editText1)).setText("10");
        adjust.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreenTest.click(options, options.getString(R.string.adjust_entire_table_title));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(() -> false, 1000);
        assertTrue(AppRunner.visibleTexts(options).toString(), AppRunner.visibleTexts(options).contains("10%"));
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
        MainScreenTest.tap(rows.getChildAt(row).findViewById(cell));
        editor.getEditorFragment().getValueDisplayView().getTextField().setText(value);
    }

    /** Taps the table button of the device screen's card of the given kind: the device screen opens the table list. */
    private <T extends View> TableListActivity tableListOf(Class<T> card) throws Exception {
        T widget = DeviceScreenTest.scrollTo(device, card);
        assertNotNull(card.getSimpleName() + " on the device screen", widget);
        MainScreenTest.tap(widget.findViewById(R.id.table_button));
        AppRunner.idle();
        return AppRunner.follow(device);
    }

    /** Taps the edit button of the list's row that shows the table's name: the list opens the editor on that table. */
    private static EditorActivity edit(TableListActivity list, String name) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRunner.show(list, "tables-row-" + name);
        layOut(list.tableList);
        View row = MainScreenTest.find(list.tableList, name);
        assertNotNull(name, row);
        while (row.getParent() != list.tableList) row = (View) row.getParent();
        MainScreenTest.tap(row.findViewById(R.id.left_button));
        return AppRunner.follow(list);
    }

    /** Opens a kind's table list from its device-screen card; waits for the download and the named table. */
    private <T extends View> TableListActivity openList(Class<T> card, String name) throws Exception {
        TableListActivity list = tableListOf(card);
        AppRunner.waitFor(() -> !list.loadingBarView.isActive && AppRunner.visibleTexts(list).contains(name), 40000);
        AppRunner.show(list, "tables-" + card.getSimpleName().toLowerCase());
        assertTrue(card.getSimpleName() + " lists " + name, AppRunner.visibleTexts(list).contains(name));
        return list;
    }

    private JSONObject storedAux() {
        return stored().optJSONObject("tables").optJSONObject("aux").optJSONObject("1_1");
    }

    private JSONObject storedEndgun() {
        return stored().optJSONObject("tables").optJSONObject("endgun").optJSONObject("1_1");
    }

    @Test
    public void endgunTableEditedAndSent() throws Exception {
        // The pivot's end gun card lists the stand-in's end gun tables; the edited stop goes out with the table.
        TableListActivity endgun = openList(net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView.class, "Corners");
        EditorActivity editor = edit(endgun, "Corners");
        // The stop cell tapped: the value display's - and + are in sight, and + steps the stop from 50 to 50.1 (the table has tenths).
        android.widget.ListView rows = editor.getEditorFragment().getTableListView();
        AppRunner.waitFor(() -> rows.getChildCount() > 0, 40000);
        MainScreenTest.tap(rows.getChildAt(0).findViewById(R.id.textView3));
        net.renraren.wagnetmobile.views.ValueDisplayView display = editor.getEditorFragment().getValueDisplayView();
        assertTrue(DeviceScreenTest.inSight(display.getMinusButton()) && DeviceScreenTest.inSight(display.getPlusButton()));
        MainScreenTest.tap(display.getPlusButton());
        assertEquals("50.1", display.getTextField().getText().toString());
        typeInto(editor, 0, R.id.textView3, "55");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> storedEndgun().optJSONArray("kTable").optJSONObject(0).optDouble("kStopPrefix") == 55, 40000);
        assertEquals(40.0, storedEndgun().getJSONArray("kTable").getJSONObject(0).getDouble("kStartPrefix"), 1e-9);
        assertEquals(55.0, storedEndgun().getJSONArray("kTable").getJSONObject(0).getDouble("kStopPrefix"), 1e-9);
    }

    @Test
    public void auxRelayTableListedAndSent() throws Exception {
        // The pivot's aux relay 1 card lists the stand-in's aux relay 1 tables.
        TableListActivity aux = openList(net.renraren.wagnetmobile.views.widget_views.AuxRelayTableWidgetView.class, "Wash");

        // An aux relay table goes out by its own send: the stand-in holds the edited stop.
        EditorActivity editor = edit(aux, "Wash");
        typeInto(editor, 0, R.id.textView3, "25");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> storedAux().has("sent"), 40000);
        assertEquals(10.0, storedAux().getJSONArray("kTable").getJSONObject(0).getDouble("kStartPrefix"), 1e-9);
        assertEquals(25.0, storedAux().getJSONArray("kTable").getJSONObject(0).getDouble("kStopPrefix"), 1e-9);
    }

    @Test
    public void vfdTableOfTheCropLinkEditedAndSent() throws Exception {
        // The pivot's VFD crop link (20 to 60 Hz): its VFD card lists the crop link's tables; the edit button opens
        // the editor's VFD branch.
        TableListActivity list = openList(net.renraren.wagnetmobile.views.widget_views.VFDTableWidgetView.class, "Low");
        EditorActivity editor = edit(list, "Low");
        AppRunner.show(editor, "tables-vfd-editor");
        // 75 Hz lies outside the drive's range: refused, the user is told; 50 Hz is sent.
        int asked = server.requests().size();
        refused(editor, R.id.textView4, "75");
        assertTrue(server.requests().subList(asked, server.requests().size()).stream().noneMatch(r -> r.contains(server.s("sendNewAPIVFDTableURL"))));
        typeInto(editor, 0, R.id.textView4, "50");
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> stored().optJSONObject("tables").optJSONObject("vfd").optJSONObject("1").has("sent"), 40000);
        JSONObject row = stored().getJSONObject("tables").getJSONObject("vfd").getJSONObject("1").getJSONArray("kTable").getJSONObject(0);
        assertEquals(180.0, row.getDouble("kStopPrefix"), 1e-9);
        assertEquals(50.0, row.getDouble("kHertz"), 1e-9);
    }

    /** The editor's Send holds a table to the unit's rules: an endgun stop of 400 degrees is refused, the user is told, and
     *  nothing is sent. */
    @Test
    public void rulesTableValueLimits() throws Exception {
        EditorActivity endgun = edit(openList(net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView.class, "Corners"), "Corners");
        int asked = server.requests().size();
        refused(endgun, R.id.textView3, "400");
        assertTrue(server.requests().subList(asked, server.requests().size()).stream().noneMatch(r -> r.contains(server.s("sendNewAPIEndgunTableURL"))));
        assertEquals(50.0, storedEndgun().getJSONArray("kTable").getJSONObject(0).getDouble("kStopPrefix"), 1e-9);
    }

    /** Types the value into the first row's cell, confirms and sends: the editor stays open and a dialog tells that the value is refused. */
    private static void refused(EditorActivity editor, int cell, String value) throws Exception {
        typeInto(editor, 0, cell, value);
        Shadows.shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        AlertDialog send = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        send.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        AlertDialog told = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a dialog tells", told != send && told.isShowing());
        AppRunner.show(told, "tables-refused-" + value);
        View message = DeviceScreenTest.findText(told.getWindow().getDecorView(), editor.getString(R.string.invalid_value));
        assertTrue(message != null && message.isShown() && message.getHeight() > 0);
        assertFalse(editor.isFinishing());
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The duty cycle picked (30 sec) and saved: the stand-in holds it, and the configuration opened again shows it. */
    @Test
    public void dutyCycleSavedIsShownOnReopening() throws Exception {
        MainConfigActivityNew config = configuration(device);
        String row = config.getString(R.string.duty_cycle_period);
        choose(config, row, MainConfigDutyCycleFilterOptionsActivity.class, "30 sec");
        assertEquals("23", save(config).getString("dcp"));
        net.renraren.wagnetmobile.dataobjects.CommanderVP unit = (net.renraren.wagnetmobile.dataobjects.CommanderVP) app().getUnitWithSerial(serial);
        MainConfigActivityNew again = reopen(config, device, () -> unit.dutyCyclePeriod == RenraRenApplication.adjustableDutyCycleType.DUTY_CYCLE_30_SEC);
        AppRunner.show(again, "config-duty-cycle-reopened");
        assertEquals("30 sec", valueOf(again, row));
    }
}
