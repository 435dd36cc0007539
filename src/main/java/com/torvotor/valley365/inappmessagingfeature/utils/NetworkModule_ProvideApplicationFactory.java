package com.torvotor.valley365.inappmessagingfeature.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Supplies RenraRenApplication, which the module derives from the Context given to it.
 */
public final class NetworkModule_ProvideApplicationFactory implements Factory<RenraRenApplication> {
  private final NetworkModule module;

  private final Provider<Context> appProvider;

  public NetworkModule_ProvideApplicationFactory(NetworkModule module,
      Provider<Context> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public RenraRenApplication get() {
    // The Context is read from its provider at call time, not when this factory is built.
    return provideApplication(module, appProvider.get());
  }

  public static NetworkModule_ProvideApplicationFactory create(NetworkModule module,
      Provider<Context> appProvider) {
    return new NetworkModule_ProvideApplicationFactory(module, appProvider);
  }

  public static RenraRenApplication provideApplication(NetworkModule instance, Context app) {
    // Throws if the module returns null, so an injected RenraRenApplication is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideApplication(app));
  }
}
