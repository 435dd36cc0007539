/*
 * Builds OTPositionSettingsViewModel instances from providers for the application and two
 * PivotController values, in the form of a Dagger factory. get asks each provider for a value on
 * every call and passes the values to newInstance. The static create method wraps a set of
 * providers. newInstance builds a view model directly from plain values.
 */
package org.torvotor.alerts.ui.viewmodels;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.renraren.wagnetmobile.dataobjects.PivotController;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OTPositionSettingsViewModel_Factory implements Factory<OTPositionSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  // Both controller providers share a type, so only argument position tells them apart. Swapping
  // tempUnit and thisUnit still compiles but hands the view model the wrong controller.
  private final Provider<PivotController> tempUnitProvider;

  private final Provider<PivotController> thisUnitProvider;

  public OTPositionSettingsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<PivotController> tempUnitProvider, Provider<PivotController> thisUnitProvider) {
    this.applicationProvider = applicationProvider;
    this.tempUnitProvider = tempUnitProvider;
    this.thisUnitProvider = thisUnitProvider;
  }

  @Override
  public OTPositionSettingsViewModel get() {
    // Providers are queried in constructor-argument order, and a new view model is built on each
    // call.
    return newInstance(applicationProvider.get(), tempUnitProvider.get(), thisUnitProvider.get());
  }

  public static OTPositionSettingsViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<PivotController> tempUnitProvider,
      Provider<PivotController> thisUnitProvider) {
    return new OTPositionSettingsViewModel_Factory(applicationProvider, tempUnitProvider, thisUnitProvider);
  }

  public static OTPositionSettingsViewModel newInstance(Application application,
      PivotController tempUnit, PivotController thisUnit) {
    return new OTPositionSettingsViewModel(application, tempUnit, thisUnit);
  }
}
