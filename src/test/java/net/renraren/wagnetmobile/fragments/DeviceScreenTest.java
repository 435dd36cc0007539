package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torvotor.valley365.activities.DeviceActivity;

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
import org.robolectric.annotation.GraphicsMode;

import net.renraren.wagnetmobile.dataobjects.Unit;

import java.util.HashMap;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        server.reset();
    }

    /** Signs in through the login screen and opens the main screen, as a user does. */
    static Activity signIn() throws Exception {
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        Activity main = AppRunner.follow(login);
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> app.getUnitWithSerial("100101") != null, 20000);
        return main;
    }

    /** Opens the device screen as the farm tab does: select the unit, then start DeviceActivity. */
    static Activity openDevice(Activity main, String serial) throws Exception {
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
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
    }

    @Test
    public void pumpAndProbeOpen() throws Exception {
        Activity main = signIn();
        AppRunner.show(openDevice(main, "200201"), "device-pump");
        Activity probe = openDevice(main, "300301");
        AppRunner.show(probe, "device-probe");
        assertTrue(String.join("\n", AppRunner.visibleTexts(probe)).contains("300301"));
    }

    /** Start in the pending tray, sent with the tray's send button: the stand-in's pivot runs and the next reading shows it. */
    @Test
    public void startCommandChangesState() throws Exception {
        Activity main = signIn();
        DeviceActivity device = (DeviceActivity) openDevice(main, "100101");
        DeviceFragment fragment = device.getDeviceFragment();
        HashMap<String, Object> start = new HashMap<>();
        start.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
        fragment.pendingCommandAdapter.pendingCommandAdded(start);
        fragment.deviceView.pendingCommandView.sendButton.performClick();
        AppRunner.waitFor(() -> "ON".equals(power()), 20000);
        assertEquals("ON", power());
        Unit pivot = fragment.thisUnit;
        new Thread(new RenraRenApplication.LastReadingRequestTask(pivot)).start();
        AppRunner.waitFor(() -> pivot.power == RenraRenApplication.powerStatus.POWER_ON, 20000);
        AppRunner.show(device, "device-pivot-started");
        assertEquals(RenraRenApplication.powerStatus.POWER_ON, pivot.power);
    }

    private String power() {
        try {
            return server.lastReading("100101").optString(server.s("kPower"));
        } catch (Exception e) {
            return null;
        }
    }
}
