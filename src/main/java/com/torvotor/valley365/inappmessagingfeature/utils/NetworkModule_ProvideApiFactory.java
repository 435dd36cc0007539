/*
 * Turns a Retrofit into the APIs service via NetworkModule.provideApi. The factory keeps the
 * module and a Retrofit provider, and resolves the Retrofit afresh on each get().
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import com.torvotor.valley365.inappmessagingfeature.data.APIs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideApiFactory implements Factory<APIs> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public APIs get() {
    return provideApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiFactory(module, retrofitProvider);
  }

  /**
   * Static entry usable without a factory instance; it throws NullPointerException if the module
   * returns null, so no null APIs is handed out through this path.
   */
  public static APIs provideApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideApi(retrofit));
  }
}
