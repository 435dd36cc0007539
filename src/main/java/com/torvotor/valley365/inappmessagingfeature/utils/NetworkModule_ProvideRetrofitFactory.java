/*
 * Last step before the API service: NetworkModule.provideRetrofit combines an OkHttpClient with
 * the RenraRenApplication, and a Retrofit is what NetworkModule_ProvideApiFactory consumes. The
 * header interceptor factory also takes a RenraRenApplication, so the application reaches Retrofit
 * both directly and through the client's interceptor.
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit from an OkHttpClient and the RenraRenApplication, both handed to the module.
 */
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<RenraRenApplication> appProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module,
      Provider<OkHttpClient> clientProvider, Provider<RenraRenApplication> appProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.appProvider = appProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the application, and each get() asks both providers again
    // rather than reusing earlier results.
    return provideRetrofit(module, clientProvider.get(), appProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider, Provider<RenraRenApplication> appProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, clientProvider, appProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule instance, OkHttpClient client,
      RenraRenApplication app) {
    // Rejects a null Retrofit from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(client, app));
  }
}
