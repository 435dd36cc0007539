/*
 * Supplies the Context by passing the RenraRenApplication from its provider to the module's
 * provideContext each time get is called; nothing is cached here.
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Supplies the application Context, which the module takes from RenraRenApplication.
 */
public final class NetworkModule_ProvideContextFactory implements Factory<Context> {
  private final NetworkModule module;

  private final Provider<RenraRenApplication> applicationProvider;

  public NetworkModule_ProvideContextFactory(NetworkModule module,
      Provider<RenraRenApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // Each call asks the provider again for the application.
    return provideContext(module, applicationProvider.get());
  }

  /**
   * Static entry point that wraps the module and the provider.
   */
  public static NetworkModule_ProvideContextFactory create(NetworkModule module,
      Provider<RenraRenApplication> applicationProvider) {
    return new NetworkModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context provideContext(NetworkModule instance, RenraRenApplication application) {
    // A null result from the module throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideContext(application));
  }
}
