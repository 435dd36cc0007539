/*
 * Checks under Robolectric that the app starts as its manifest sets it up: the Application is the
 * app's own class, the splash hands over to the login activity and finishes, and the login layout
 * holds all three form views.
 */
package net.renraren.wagnetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.SplashScreenActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its manifest: its Application, then the launcher, which leads to the login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheLoginForm() throws Exception {
        // Robolectric builds the Application the manifest names, so this fails if the manifest
        // names another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RenraRenApplication);
        Activity splash = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        Activity login = AppRunner.follow(splash);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        // findViewById returns null when the inflated layout lacks the id.
        assertNotNull(login.findViewById(R.id.username_edit_text));
        assertNotNull(login.findViewById(R.id.password_edit_text));
        assertNotNull(login.findViewById(R.id.login_button));
    }
}
