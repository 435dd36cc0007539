/*
 * Builds InAppMessagingViewModel from an InAppMessageUseCase. create() wraps the use-case provider
 * in a new factory, and each get() pulls a use case from that provider and constructs a fresh view
 * model.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels;

import com.torvotor.valley365.inappmessagingfeature.domain.InAppMessageUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppMessagingViewModel_Factory implements Factory<InAppMessagingViewModel> {
  private final Provider<InAppMessageUseCase> inAppMessageUseCaseProvider;

  public InAppMessagingViewModel_Factory(
      Provider<InAppMessageUseCase> inAppMessageUseCaseProvider) {
    this.inAppMessageUseCaseProvider = inAppMessageUseCaseProvider;
  }

  @Override
  public InAppMessagingViewModel get() {
    // The provider is queried on every get(), so whether view models share one use case depends on
    // how that provider is bound.
    return newInstance(inAppMessageUseCaseProvider.get());
  }

  public static InAppMessagingViewModel_Factory create(
      Provider<InAppMessageUseCase> inAppMessageUseCaseProvider) {
    return new InAppMessagingViewModel_Factory(inAppMessageUseCaseProvider);
  }

  public static InAppMessagingViewModel newInstance(InAppMessageUseCase inAppMessageUseCase) {
    return new InAppMessagingViewModel(inAppMessageUseCase);
  }
}
