/*
 * Holds the activity's Hilt component manager and runs member injection once through it. The
 * constructor's context listener calls inject(), which casts the generated component to
 * TabbedNavigationActivity's injector. generatedComponent() and componentManager() share one
 * manager, built on first use, and a subclass may supply a different one through
 * createComponentManager().
 */
package com.torvotor.valley365.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of TabbedNavigationActivity named by its @AndroidEntryPoint annotation: injects the activity
 * through its activity component as soon as a context is available, and gives its view models Hilt's
 * factory.
 */
public abstract class Hilt_TabbedNavigationActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_TabbedNavigationActivity() {
    super();
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked creation: the volatile field is read without the lock, and the second null
    // check under componentManagerLock makes concurrent first callers build only one manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // Later calls do nothing, so members are injected once per activity instance.
    if (!injected) {
      injected = true;
      ((TabbedNavigationActivity_GeneratedInjector) this.generatedComponent()).injectTabbedNavigationActivity(UnsafeCasts.<TabbedNavigationActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
