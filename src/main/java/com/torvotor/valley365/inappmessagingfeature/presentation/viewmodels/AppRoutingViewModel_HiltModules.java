/*
 * Registers AppRoutingViewModel with Hilt's view-model lookup through two modules. BindsModule
 * puts the instance into the @HiltViewModelMap map under its fully qualified class name, and
 * KeyModule adds that same name to the @HiltViewModelMap.KeySet set.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AppRoutingViewModel_HiltModules {
  private AppRoutingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must equal the string KeyModule.provide() returns, and the two are spelled the
     * same here.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.AppRoutingViewModel")
    public abstract ViewModel binds(AppRoutingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.AppRoutingViewModel";
    }
  }
}
