package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotor.valley365.activities.DeviceActivity;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
    }

    /** Signs in through the login screen and opens the main screen, as a user does. */
    public static Activity signIn() throws Exception {
        Activity main = AppRunner.signIn("grower1", "Grower#2026");
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null, 20000);
        return main;
    }

    /** Opens the device screen as the farm tab does: select the unit, then start DeviceActivity. */
    public static Activity openDevice(Activity main, String serial) throws Exception {
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial(serial).dataIsAvailable, 20000); // its reading is in
        app.setCurrentUnit(app.getUnitWithSerial(serial).identifier);
        app.currentTable = null;
        app.tempUnit = null;
        Activity device = AppRunner.launch(new Intent(main, DeviceActivity.class));
        AppRunner.waitFor(() -> false, 6000);
        return device;
    }

    @Test
    public void pivotOpensWithReadings() throws Exception {
        Activity main = signIn();
        Activity device = openDevice(main, "100101");
        AppRunner.show(device, "device-pivot");
        String shown = String.join("\n", AppRunner.visibleTexts(device));
        assertTrue(shown, shown.contains("100101") && shown.contains("92.5 °"));
        // Below the status card, the list holds the command widgets.
        assertTrue(scrollTo(device, net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView.class) != null);
        AppRunner.show(device, "device-pivot-controls");
    }

    @Test
    public void pumpAndProbeOpen() throws Exception {
        Activity main = signIn();
        AppRunner.show(openDevice(main, "200201"), "device-pump");
        Activity probe = openDevice(main, "300301");
        AppRunner.show(probe, "device-probe");
        assertTrue(String.join("\n", AppRunner.visibleTexts(probe)).contains("300301"));
    }

    /** The Start widget puts Start in the pending tray, the tray's send button sends it: the stand-in's pivot runs and the next reading shows it. */
    @Test
    public void startCommandChangesState() throws Exception {
        Activity main = signIn();
        DeviceActivity device = (DeviceActivity) openDevice(main, "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.startButton).performClick();
        assertEquals(1, fragment.pendingCommandAdapter.getCount());
        fragment.deviceView.pendingCommandView.sendButton.performClick();
        AppRunner.waitFor(() -> "ON".equals(power()), 20000);
        assertEquals("ON", power());
        Unit pivot = fragment.thisUnit;
        new Thread(new RenraRenApplication.LastReadingRequestTask(pivot)).start();
        AppRunner.waitFor(() -> pivot.power == RenraRenApplication.powerStatus.POWER_ON, 20000);
        AppRunner.show(device, "device-pivot-started");
        assertEquals(RenraRenApplication.powerStatus.POWER_ON, pivot.power);
    }

    /** The owner has cut the user's rights to notes and speed since the screen opened: Start is refused and the error shown. */
    @Test
    public void refusedCommandShowsError() throws Exception {
        Activity main = signIn();
        DeviceActivity device = (DeviceActivity) openDevice(main, "100101");
        JSONObject pivot = server.data.getJSONObject("devices").getJSONObject("100101");
        pivot.put("owner", "dealer1").put("sharedWith", new JSONArray().put(new JSONObject().put("username", "grower1").put("control", 50)));
        find(device.getWindow().getDecorView(), TimeStartStopWidgetView.class).findViewById(R.id.startButton).performClick();
        device.getDeviceFragment().deviceView.pendingCommandView.sendButton.performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().length() > 0);
        assertEquals("OFF", power());
    }

    /** The Graphs button loads the pivot's graph from the stand-in's history; the Info button shows the unit's information. */
    @Test
    public void graphAndUnitInfoSections() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kGraphsSection)).performClick();
        AppRunner.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(server.s("getNewAPIGraphDataURL"))), 20000);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("Battery"), 10000);
        AppRunner.show(device, "device-graph");
        assertTrue(fragment.graphContainerView.isShown());
        assertTrue(String.join("\n", AppRunner.visibleTexts(device)).contains("Battery"));

        // Info is behind More on a phone's four-button bar.
        fragment.listButtonView.getButtonAtIndex(fragment.getDeviceViewTypes().indexOf(R.string.kMoreSection)).performClick();
        AppRunner.waitFor(() -> findText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection)) != null, 5000);
        clickText(fragment.dropdownSelectionView, device.getString(R.string.kUnitInfoSection));
        AppRunner.waitFor(() -> fragment.deviceInfoView != null && fragment.deviceInfoView.isShown(), 10000);
        AppRunner.show(device, "device-info");
        assertTrue(fragment.deviceInfoView.isShown());
    }

    /** Live readings: the unit joins its hub group, the stand-in pushes a changed reading, the open screen shows it. */
    @Test
    public void pushedReadingUpdatesScreen() throws Exception {
        DeviceActivity device = (DeviceActivity) openDevice(signIn(), "100101");
        AppRunner.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(server.s("addUsersToGroupSignalR"))), 20000);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(server.s("addUsersToGroupSignalR"))));
        server.changeReading("100101", "kAngle", 123.5);
        AppRunner.waitFor(() -> String.join("\n", AppRunner.visibleTexts(device)).contains("123.5 °"), 30000);
        assertTrue(String.join("\n", AppRunner.visibleTexts(device)).contains("123.5 °"));
    }

    /** Clicks the clickable view that holds the given text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue("no " + text, view != null);
        view.performClick();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
    /** Scrolls the device's list until a widget of the given class is shown, and returns it. */
    public static <T extends View> T scrollTo(Activity device, Class<T> type) {
        android.widget.ExpandableListView list = ((DeviceActivity) device).getDeviceFragment().deviceView.deviceList;
        for (int i = 0; i < list.getCount() && find(list, type) == null; i++) {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return find(list, type);
    }

    /** The first view of the given class in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String power() {
        try {
            return server.lastReading("100101").optString(server.s("kPower"));
        } catch (Exception e) {
            return null;
        }
    }
}
