package net.renraren.wagnetmobile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.renraren.wagnetmobile.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchLogin {
    @Test
    public void login() throws Exception {
        AppRunner.server();
        Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText("grower1");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("Grower#2026");
        login.findViewById(R.id.login_button).performClick();
        AppRunner.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        AppRunner.show(login, "s-login-after");
        System.out.println("NEXT " + Shadows.shadowOf(login).peekNextStartedActivity());
        Activity next = AppRunner.follow(login);
        if (next != null) {
            AppRunner.waitFor(() -> false, 8000);
            AppRunner.show(next, "s-next");
        }
        System.out.println(AppRunner.server().requests());
    }
}
