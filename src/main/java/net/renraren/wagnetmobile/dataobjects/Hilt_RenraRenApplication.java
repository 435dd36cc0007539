package net.renraren.wagnetmobile.dataobjects;

import android.app.Application;

/**
 * Base of RenraRenApplication named by its @HiltAndroidApp annotation. The application has no
 * injected members, so onCreate only passes through.
 */
public abstract class Hilt_RenraRenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
