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

import standin.StandInServer;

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
    public void pivotOpens() throws Exception {
        Activity main = signIn();
        Activity device = openDevice(main, "100101");
        AppRunner.show(device, "device-pivot");
        System.out.println(server.requests());
        Activity pump = openDevice(main, "200201");
        AppRunner.show(pump, "device-pump");
        Activity probe = openDevice(main, "300301");
        AppRunner.show(probe, "device-probe");
    }
}
