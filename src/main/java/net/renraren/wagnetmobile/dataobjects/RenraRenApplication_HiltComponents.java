/*
 * Declares the application's Dagger component tree: SingletonC is the root component, and each
 * nested abstract class is a subcomponent reached from its parent through a builder module. The
 * tree runs from SingletonC to ActivityRetainedC and ServiceC, from ActivityRetainedC to ActivityC
 * and ViewModelC, from ActivityC to FragmentC and ViewC, and from FragmentC to ViewWithFragmentC.
 * A child can use every binding of its ancestors, so bindings from NetworkModule in the root reach
 * all the way down to views. Hilt's component managers get each child's builder through the
 * entry-point interfaces its parent implements, so a parent instance must exist before any of its
 * children can be built.
 */
package net.renraren.wagnetmobile.dataobjects;

import com.torvotor.valley365.activities.ForcePwdChangeActivity_GeneratedInjector;
import com.torvotor.valley365.activities.TabbedNavigationActivity_GeneratedInjector;
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.AppRoutingViewModel_HiltModules;
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel_HiltModules;
import com.torvotor.valley365.inappmessagingfeature.utils.NetworkModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

@SuppressWarnings("ALL")
public final class RenraRenApplication_HiltComponents {
  /**
   * Private because the class only groups the nested modules and components and is never
   * instantiated.
   */
  private RenraRenApplication_HiltComponents() {
  }

  /**
   * Listing ActivityRetainedC under subcomponents makes its Builder injectable in whichever
   * component installs this module, here SingletonC.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Exposes that Builder under Hilt's generic ActivityRetainedComponentBuilder type, which is
     * the type SingletonC's retained-component entry point hands to the component manager.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(
        RenraRenApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC is a child of the retained component and
   * sees its bindings as well as the singleton ones.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(RenraRenApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC: ViewModel
   * dependencies come from the retained and singleton levels, never from an activity.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(RenraRenApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a plain view component gets activity-level bindings but none from
   * any fragment.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(RenraRenApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, making each FragmentC a child of the activity component that builds
   * it.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(RenraRenApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC rather than ActivityC, so views attached to a fragment can also use
   * that fragment's bindings.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        RenraRenApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in the root, so services see singleton bindings only, with no retained or activity
   * state.
   */
  @Module(
      subcomponents = RenraRenApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(RenraRenApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Declares no modules; everything it can inject comes from ActivityC and its ancestors.
   */
  @Subcomponent
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AppRoutingViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          InAppMessagingViewModel_HiltModules.KeyModule.class,
          RenraRenApplication_HiltComponents.ActivityCBuilderModule.class,
          RenraRenApplication_HiltComponents.ViewModelCBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The two activity injector interfaces supply the injection methods for ForcePwdChangeActivity
   * and TabbedNavigationActivity. The ViewModel factory entry points and modules connect
   * activities to the Hilt ViewModel factory, and the builder entry points let fragments and views
   * be created from this component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          RenraRenApplication_HiltComponents.FragmentCBuilderModule.class,
          RenraRenApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ActivityC implements ForcePwdChangeActivity_GeneratedInjector,
      TabbedNavigationActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Declares no modules; its bindings come from the enclosing FragmentC and everything above it.
   */
  @Subcomponent
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implements DefaultViewModelFactories.FragmentEntryPoint so fragments reach the same ViewModel
   * factory path as activities. It also implements the ViewWithFragment builder entry point,
   * through which views inside the fragment obtain their component.
   */
  @Subcomponent(
      modules = RenraRenApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * The BindsModules bind AppRoutingViewModel and InAppMessagingViewModel here, and
   * HiltViewModelFactory reaches them through ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          AppRoutingViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          InAppMessagingViewModel_HiltModules.BindsModule.class
      }
  )
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Declares no modules, so a service component can only use what SingletonC provides.
   */
  @Subcomponent
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          NetworkModule.class,
          RenraRenApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          RenraRenApplication_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  @SuppressWarnings({
      "unchecked",
      "rawtypes"
  })
  public abstract static class SingletonC implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      RenraRenApplication_GeneratedInjector {
  }
}
