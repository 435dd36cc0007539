/*
 * Supplies the InAppMessagingViewModel key string from
 * InAppMessagingViewModel_HiltModules.KeyModule through one shared factory that holds no state.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InAppMessagingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static InAppMessagingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if the @Provides method yields null, which this method,
    // returning a constant, does not.
    return Preconditions.checkNotNullFromProvides(InAppMessagingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder is initialized on the first create() call, so the single instance is built lazily.
   */
  private static final class InstanceHolder {
    private static final InAppMessagingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InAppMessagingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
