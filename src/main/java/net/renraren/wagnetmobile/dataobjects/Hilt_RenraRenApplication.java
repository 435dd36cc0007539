/*
 * Builds the app's singleton Dagger component through Hilt's component manager and injects the
 * application from it in onCreate; generatedComponent hands the same instance to every caller, and
 * injection runs before the platform onCreate.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of RenraRenApplication named by its @HiltAndroidApp annotation: holds the singleton component
 * (DaggerRenraRenApplication_HiltComponents_SingletonC, which dagger-compiler makes from the committed
 * RenraRenApplication_HiltComponents) that the Hilt activities reach through the application.
 */
public abstract class Hilt_RenraRenApplication extends Application implements GeneratedComponentManagerHolder {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // Runs when the manager first needs the component; the context module wraps this
            // application, so bindings asking for the application context receive it.
            return DaggerRenraRenApplication_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_RenraRenApplication.this))
                    .build();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Subclasses must call this first in their own onCreate, or their injected fields are still
     * unset when read.
     */
    @CallSuper
    @Override
    public void onCreate() {
        ((RenraRenApplication_GeneratedInjector) generatedComponent())
                .injectRenraRenApplication(UnsafeCasts.<RenraRenApplication>unsafeCast(this));
        super.onCreate();
    }
}
