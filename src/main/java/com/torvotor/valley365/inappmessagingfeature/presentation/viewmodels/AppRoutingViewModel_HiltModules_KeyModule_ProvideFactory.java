/*
 * Supplies the AppRoutingViewModel key string from AppRoutingViewModel_HiltModules.KeyModule
 * through one shared factory that holds no state, and get() and provide() both read the module's
 * constant.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppRoutingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AppRoutingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws NullPointerException if the @Provides method returns null.
    return Preconditions.checkNotNullFromProvides(AppRoutingViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AppRoutingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppRoutingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
