package net.renraren.wagnetmobile.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimeZone;

/** The model: the device list and last readings from the stand-in, and the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataModelTest {

    private static Unit unit(RenraRenApplication app, String serial) {
        for (UnitGroup group : app.userGroups) {
            for (Unit u : group.units) {
                if (serial.equals(u.serial)) return u;
            }
        }
        return null;
    }

    /** Signs in through the login screen and opens the main screen, which loads the farm. */
    @Test
    public void signedInAppHoldsTheFarmWithItsReadings() throws Exception {
        AppRunner.server().reset();
        assertNotNull(AppRunner.signIn("grower1", "Grower#2026"));
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        AppRunner.waitFor(() -> unit(app, "400401") != null && unit(app, "400401").batt > 0
                && unit(app, "100101").batt > 0 && unit(app, "200201").batt > 0 && unit(app, "300301").batt > 0, 30000);

        CommanderVP pivot = (CommanderVP) unit(app, "100101");
        assertEquals("North Pivot", pivot.alias);
        assertEquals(92.5, pivot.getPivotAngle(), 1e-9);
        assertEquals(RenraRenApplication.pivotStatus.OFF, pivot.status);
        assertEquals(RenraRenApplication.directionStatus.DIRECTION_FORWARD, pivot.getDirectionForDisplay());
        assertEquals(13.1, pivot.batt, 1e-9);

        ValleyPumpController pump = (ValleyPumpController) unit(app, "200201");
        assertEquals(5.0, pump.suctionPressure, 1e-9);
        assertEquals(0.0, pump.dischargePressure, 1e-9);

        CropLink probe = (CropLink) unit(app, "300301");
        assertEquals(35.0, probe.analogSensors[0].currentValues[0], 1e-9);
        WeatherTrac weather = (WeatherTrac) unit(app, "400401");
        assertEquals(63.0, weather.analogSensors[1].currentValues[0], 1e-9);
    }

    /** A pivot's reading as the last-reading answer carries it, under the protocol names. */
    private static JSONObject reading(RenraRenApplication app, String power, String dir, String lastDir, double angle) throws Exception {
        JSONObject r = new JSONObject().put(app.getString(R.string.kPower), power).put(app.getString(R.string.kDir), dir)
                .put(app.getString(R.string.kLastDir), lastDir).put(app.getString(R.string.kAngle), angle)
                .put(app.getString(R.string.kTimezone), -7200);
        return new JSONObject().put(app.getString(R.string.kDevice),
                new JSONObject().put(app.getString(R.string.kReading), new JSONArray().put(r)));
    }

    @Test
    public void rulesOfTheModel() throws Exception {
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();

        // Unit conversions, English to metric and back; other quantities and no quantity stay as they are.
        assertEquals(6.894757, RenraRenApplication.convertValue(100.0, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
                RenraRenApplication.metricUnitType.METRIC_UNIT_BAR), 1e-6);
        assertEquals(100.0, RenraRenApplication.convertValue(212.0, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT,
                RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS), 1e-9);
        assertEquals(32.0, RenraRenApplication.convertValue(0.0, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS,
                RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT), 1e-9);
        assertEquals(1000.0, RenraRenApplication.convertValue(304.8, RenraRenApplication.metricUnitType.METRIC_UNIT_METER,
                RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET), 1e-9);
        assertEquals(7.0, RenraRenApplication.convertValue(7.0, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
                RenraRenApplication.metricUnitType.METRIC_UNIT_METER), 1e-9);
        assertEquals(378.5411784, RenraRenApplication.convertVolumeForCurrentUnitSystem(100.0, true), 1e-6);
        assertEquals(100.0, RenraRenApplication.convertPressureForCurrentUnitSystem(100.0, false), 1e-9);

        // Direction and status from readings.
        JSONObject entry = new JSONObject().put(app.getString(R.string.ksidType), 4).put(app.getString(R.string.kSerial), "555")
                .put(app.getString(R.string.kAlias), "Test");
        CommanderVP pivot = new CommanderVP(app, entry);
        pivot.assignLastReading(reading(app, "ON", "REV", "FWD", 180.0));
        assertEquals(RenraRenApplication.pivotStatus.REV, pivot.status);
        assertTrue(pivot.isMoving());
        pivot.assignLastReading(reading(app, "ON", "IDLE", "REV", 400.5));
        assertEquals(RenraRenApplication.pivotStatus.ON, pivot.status);
        assertEquals(RenraRenApplication.directionStatus.DIRECTION_REVERSE, pivot.getDirectionForDisplay());
        assertEquals(0.0, pivot.getPivotAngle(), 1e-9);
        pivot.assignLastReading(reading(app, "OFF", "FWD", "FWD", 10.0));
        assertEquals(RenraRenApplication.pivotStatus.OFF, pivot.status);
        assertFalse(pivot.isMoving());

        // Run time and speed: 20 h for a full circle; half speed doubles it, a half circle halves it.
        pivot.fullHr = 20;
        pivot.fullMin = 0;
        pivot.lateral = RenraRenApplication.lateralType.CIRCLE;
        pivot.min_angle = 0;
        pivot.max_angle = 360;
        assertEquals(40.0, pivot.getHoursForSpeed(50), 1e-9);
        assertEquals(50.0, pivot.getSpeedForHours(40), 1e-9);
        assertEquals(0.0, pivot.getHoursForSpeed(0), 1e-9);
        pivot.max_angle = 180;
        assertEquals(20.0, pivot.getHoursForSpeed(50), 1e-9);
        // A speed table of one entry, 0 to 90° at 50 %: only that quarter runs at half speed, so a forward circle takes 25 h.
        SpeedTable slowQuarter = new SpeedTable(app, 1, 1);
        slowQuarter.stops[0] = 90;
        slowQuarter.speeds[0] = 50;
        pivot.speedTables = new SpeedTable[] {slowQuarter};
        pivot.hasSpeedControl = true;
        pivot.activeSpeedTable = 1;
        pivot.activeFwdSpeedTable = 1;
        pivot.dir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
        assertEquals(25 * 3600.0, pivot.calculateTimeBetweenAngles(0, 360, RenraRenApplication.directionStatus.DIRECTION_FORWARD), 1e-6);

        // Time zones: the offset (seconds) is taken four hours from the server's reference.
        assertEquals("America/Chicago", pivot.timezone.getID());
        app.observeDST = false;
        TimeZone fixed = pivot.getTimeZoneFromOffset(-7200 * 1000);
        assertEquals(-6 * 3600 * 1000, fixed.getRawOffset());
        assertFalse(fixed.useDaylightTime());
        app.observeDST = true;

        // The command-reply check: only code 0 is success.
        assertTrue(pivot.commandIsOK(0));
        assertFalse(pivot.commandIsOK(1));
        assertFalse(pivot.commandIsOK(-1));
        assertEquals(RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED, pivot.getCommandStatus("YES"));
        assertEquals(RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED, pivot.getCommandStatus("No"));
        assertEquals(RenraRenApplication.commandStatus.COMMAND_PENDING, pivot.getCommandStatus("yes"));
    }

    /** Model rules that no seeded unit reaches from the screens, on plain input. */
    @Test
    public void rulesOfTheModelForUnseededSettings() throws Exception {
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();

        // A digital input made a flow meter, with no unit stored and no options read, counts per hour.
        DigitalSensor meter = new DigitalSensor(app, 1);
        meter.setType(RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER);
        assertEquals(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH, meter.getMeasurementUnitArray().get(0));
        assertEquals(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, meter.getMetricMeasurementUnitArray().get(0));

        // A Field Commander's ET gage on digital input 1 is sent as code 4 and read back from it.
        FieldCommander commander = new FieldCommander(app, new JSONObject().put(app.getString(R.string.ksidType), 1)
                .put(app.getString(R.string.kSerial), "556").put(app.getString(R.string.kAlias), "Test"));
        commander.assignDigitalSensors(new JSONObject().put("dig1sel", 4).put("dig2sel", 4));
        assertEquals(RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE, commander.digitalSensors[0].type);
        assertEquals(4, commander.getDigitalSensorURLIdentifierForInput(1));

        // An Icon Link with the ARAS ability shows the ARAS widget.
        IconLink icon = new IconLink(app, new JSONObject().put(app.getString(R.string.ksidType), 5)
                .put(app.getString(R.string.kSerial), "557").put(app.getString(R.string.kAlias), "Test"));
        icon.assignPermissions(new JSONObject().put(app.getString(R.string.kARASCmdAbility), 1)
                .put(app.getString(R.string.kDirTableCmdAbility), 1));
        assertTrue(icon.showWidgetOfType("ARASWidgetView"));
        // Set to auto reverse, with the direction table ability, it shows the forward/reverse position widget.
        icon.autoRevStop = RenraRenApplication.autoStopRevOption.AUTO_REVERSE;
        assertTrue(icon.showWidgetOfType("ForwardReversePositionWidgetView"));

        // A main configuration that lists one pivot zone gives zone A its centre and zoom.
        JSONObject zone = new JSONObject().put(app.getString(R.string.kZone), 1).put(app.getString(R.string.kZoom), 16)
                .put(app.getString(R.string.kCenter), new JSONObject().put(app.getString(R.string.kCenterLat), 40.5)
                        .put(app.getString(R.string.kCenterLng), -96.5));
        icon.assignMainConfig(new JSONObject().put(app.getString(R.string.kPivotZoneGps), new JSONArray().put(zone)));
        assertEquals(16, icon.pivotZoneZoom[0]);
        assertEquals(40.5, icon.pivotALatitude, 1e-9);
        assertEquals(-96.5, icon.pivotALongitude, 1e-9);
    }
}
