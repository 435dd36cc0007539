package net.renraren.wagnetmobile.dataobjects;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.renraren.wagnetmobile.AppRunner;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchModel {
    @Test
    public void login() throws Exception {
        AppRunner.server();
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        Activity next = AppRunner.follow(login);
        AppRunner.waitFor(() -> false, 10000);
        RenraRenApplication app = (RenraRenApplication) RuntimeEnvironment.getApplication();
        for (UnitGroup g : app.userGroups) {
            System.out.println("GROUP " + g.index + " " + g.name + " farm=" + g.farmId);
            for (Unit u : g.units) {
                System.out.println("UNIT " + u.getClass().getSimpleName() + " " + u.serial + " type=" + u.unitType);
                StringBuilder sb = new StringBuilder();
                for (Class<?> c = u.getClass(); c != Object.class; c = c.getSuperclass())
                    for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                        if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                        try { f.setAccessible(true); Object v = f.get(u);
                            if (v != null && !(v instanceof android.content.Context)) { String s = String.valueOf(v); if (s.length() > 120) s = s.substring(0,120); sb.append("   ").append(c.getSimpleName()).append('.').append(f.getName()).append('=').append(s).append('\n'); }
                        } catch (Throwable t) { }
                    }
                System.out.print(sb);
            }
        }
        System.out.println(AppRunner.server().requests());
        org.json.JSONObject r = AppRunner.server().lastReading("100101");
        System.out.println("RAW " + r);
        PivotController p = (PivotController) app.userGroups.get(0).units.get(0);
        System.out.println("ACRE-BEFORE " + p.acreInches + " key=" + app.getString(R.string.kAcreInches)); r.put("fullRevTime", 999).put("cycleTime", 7);
        p.assignLastReading(new org.json.JSONObject().put(app.getString(R.string.kDevice), new org.json.JSONObject().put(app.getString(R.string.kReading), new org.json.JSONArray().put(r))));
        System.out.println("ACRE-AFTER " + p.acreInches + " frt=" + p.fullRevTime + " cyc=" + p.currentCycleTime + " calc=" + p.isCalculatingRate + " " + p.getClass());
    }
}
