/*
 * Supplies AppRoutingViewModel, which takes no dependencies, so get() and newInstance() just
 * construct a new one on each call.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import dagger.internal.Factory;

public final class AppRoutingViewModel_Factory implements Factory<AppRoutingViewModel> {
  @Override
  public AppRoutingViewModel get() {
    return newInstance();
  }

  public static AppRoutingViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppRoutingViewModel newInstance() {
    return new AppRoutingViewModel();
  }

  /**
   * Initialized on the first create() call, which gives one shared factory built lazily through
   * JVM class initialization.
   */
  private static final class InstanceHolder {
    private static final AppRoutingViewModel_Factory INSTANCE = new AppRoutingViewModel_Factory();
  }
}
