/*
 * Part of the HTTP chain in which a Context yields the RenraRenApplication. This factory turns
 * that application into an Interceptor through provideHeaderInterceptor2, the kind of Interceptor
 * the OkHttpClient factory takes as its header interceptor.
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import okhttp3.Interceptor;

/**
 * Supplies an Interceptor that the module builds from the RenraRenApplication.
 */
public final class NetworkModule_ProvideHeaderInterceptor2Factory implements Factory<Interceptor> {
  private final NetworkModule module;

  /**
   * Resolved on every get(), so no application or interceptor is kept here.
   */
  private final Provider<RenraRenApplication> appProvider;

  public NetworkModule_ProvideHeaderInterceptor2Factory(NetworkModule module,
      Provider<RenraRenApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Interceptor get() {
    return provideHeaderInterceptor2(module, appProvider.get());
  }

  public static NetworkModule_ProvideHeaderInterceptor2Factory create(NetworkModule module,
      Provider<RenraRenApplication> appProvider) {
    return new NetworkModule_ProvideHeaderInterceptor2Factory(module, appProvider);
  }

  public static Interceptor provideHeaderInterceptor2(NetworkModule instance,
      RenraRenApplication app) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideHeaderInterceptor2(app));
  }
}
