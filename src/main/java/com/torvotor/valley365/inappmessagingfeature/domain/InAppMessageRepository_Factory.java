/*
 * Dagger factory that builds an InAppMessageRepository from an APIs instance supplied through a
 * Provider.
 */
package com.torvotor.valley365.inappmessagingfeature.domain;

import com.torvotor.valley365.inappmessagingfeature.data.APIs;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InAppMessageRepository_Factory implements Factory<InAppMessageRepository> {
  private final Provider<APIs> apIsProvider;

  public InAppMessageRepository_Factory(Provider<APIs> apIsProvider) {
    this.apIsProvider = apIsProvider;
  }

  @Override
  public InAppMessageRepository get() {
    // Asks the provider for APIs on every call, so each get returns a new repository rather than a
    // cached one.
    return newInstance(apIsProvider.get());
  }

  public static InAppMessageRepository_Factory create(Provider<APIs> apIsProvider) {
    return new InAppMessageRepository_Factory(apIsProvider);
  }

  // Builds the repository directly when the caller already holds an APIs instance.
  public static InAppMessageRepository newInstance(APIs apIs) {
    return new InAppMessageRepository(apIs);
  }
}
