/*
 * Supplies the okhttp3 Cache that NetworkModule builds from an Android Context. The factory stores
 * the module and a Context provider, and each get() fetches the Context and calls the module again
 * rather than reusing an earlier Cache.
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvideCache$app_Valley365ReleaseFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideCache$app_Valley365ReleaseFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    return provideCache$app_Valley365Release(module, contextProvider.get());
  }

  public static NetworkModule_ProvideCache$app_Valley365ReleaseFactory create(
      NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideCache$app_Valley365ReleaseFactory(module, contextProvider);
  }

  /**
   * Throws NullPointerException when the module returns null instead of a Cache.
   */
  public static Cache provideCache$app_Valley365Release(NetworkModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCache$app_Valley365Release(context));
  }
}
