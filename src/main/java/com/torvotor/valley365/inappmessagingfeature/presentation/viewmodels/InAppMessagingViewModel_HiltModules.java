/*
 * Registers InAppMessagingViewModel with Hilt. BindsModule binds the injected instance as a
 * ViewModel into the @HiltViewModelMap map, keyed by its fully qualified class name, and KeyModule
 * adds the same name to the @HiltViewModelMap.KeySet set.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class InAppMessagingViewModel_HiltModules {
  private InAppMessagingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel")
    public abstract ViewModel binds(InAppMessagingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel";
    }
  }
}
