/*
 * Dagger factory that builds an InAppMessageUseCase from a repository and the application object,
 * each taken from its own Provider.
 */
package com.torvotor.valley365.inappmessagingfeature.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InAppMessageUseCase_Factory implements Factory<InAppMessageUseCase> {
  private final Provider<InAppMessageRepository> repoProvider;

  private final Provider<RenraRenApplication> appProvider;

  public InAppMessageUseCase_Factory(Provider<InAppMessageRepository> repoProvider,
      Provider<RenraRenApplication> appProvider) {
    this.repoProvider = repoProvider;
    this.appProvider = appProvider;
  }

  @Override
  public InAppMessageUseCase get() {
    // Resolves the repository first and then the application on every call; nothing is cached, so
    // each get constructs a fresh use case.
    return newInstance(repoProvider.get(), appProvider.get());
  }

  // Wraps the two providers without resolving either of them yet.
  public static InAppMessageUseCase_Factory create(Provider<InAppMessageRepository> repoProvider,
      Provider<RenraRenApplication> appProvider) {
    return new InAppMessageUseCase_Factory(repoProvider, appProvider);
  }

  // Constructs the use case directly from dependencies that are already resolved, passing them in
  // constructor order.
  public static InAppMessageUseCase newInstance(InAppMessageRepository repo,
      RenraRenApplication app) {
    return new InAppMessageUseCase(repo, app);
  }
}
