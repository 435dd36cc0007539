/*
 * Assembles an OkHttpClient from three parts: a header Interceptor, an HttpLoggingInterceptor and
 * a Cache, by delegating to NetworkModule.provideOkHttpClient. The factory holds one provider per
 * part, and get() resolves all three and passes them on. Building a client therefore first builds
 * its interceptors and cache, and the resulting client is the kind the Retrofit factory consumes.
 */
package com.torvotor.valley365.inappmessagingfeature.utils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> headerInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<Interceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments are evaluated left to right, so the header interceptor is resolved before the
    // logging interceptor and the cache, and a failure in an earlier provider stops the later
    // ones.
    return provideOkHttpClient(module, headerInterceptorProvider.get(), httpLoggingInterceptorProvider.get(), cacheProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<Interceptor> headerInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, headerInterceptorProvider, httpLoggingInterceptorProvider, cacheProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance, Interceptor headerInterceptor,
      HttpLoggingInterceptor httpLoggingInterceptor, Cache cache) {
    // Throws NullPointerException if the module returns a null client.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(headerInterceptor, httpLoggingInterceptor, cache));
  }
}
