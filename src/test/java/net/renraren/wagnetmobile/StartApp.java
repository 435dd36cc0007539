package net.renraren.wagnetmobile;

import android.app.Activity;

import net.renraren.wagnetmobile.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the stand-in server and the app as Android would (the manifest's
 * Application, then its launcher activity), and shows each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner.server();
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = AppRunner.launch(launcher);
        AppRunner.show(splash, "01-splash");
        Activity login = AppRunner.follow(splash);
        AppRunner.show(login, "02-login");
        // Signs in as grower1 through the login form; the main screen lists the farm's units.
        ((android.widget.EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((android.widget.EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        Activity main = AppRunner.follow(login);
        AppRunner.waitFor(() -> false, 8000);
        // The loading bar's "Download complete" goes after its delay on the looper's clock.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRunner.show(main, "03-main");
    }
}
