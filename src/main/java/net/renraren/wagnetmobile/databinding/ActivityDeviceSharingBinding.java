/*
 * Holds final references to the loading bar and fragment container of the activity_device_sharing
 * layout, each set once by a concrete subclass's constructor. The overloads without a component
 * add DataBindingUtil.getDefaultComponent(). Each inflate path ends in
 * ViewDataBinding.inflateInternal and each bind path in ViewDataBinding.bind, both with
 * R.layout.activity_device_sharing.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.LoadingBarView;

public abstract class ActivityDeviceSharingBinding extends ViewDataBinding {
  @NonNull
  public final LoadingBarView loadingBarView;

  /**
   * FragmentContainerView that the screen's fragments are placed in.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  protected ActivityDeviceSharingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LoadingBarView loadingBarView, FragmentContainerView navHostFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingBarView = loadingBarView;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public static ActivityDeviceSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the inflated tree is left unattached to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_device_sharing, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceSharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent, so the caller must add the returned root view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_device_sharing, null, false, component);
  }

  public static ActivityDeviceSharingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceSharingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root inflated from activity_device_sharing for this cast to hold.
    return (ActivityDeviceSharingBinding)bind(component, view, R.layout.activity_device_sharing);
  }
}
