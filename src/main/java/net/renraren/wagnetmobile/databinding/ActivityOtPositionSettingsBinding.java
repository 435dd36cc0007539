/*
 * Exposes final references to the map, the back button, and the bottom-sheet and map containers of
 * the activity_ot_position_settings layout, plus a bindable OTPositionSettingsViewModel. The
 * concrete subclass defines what setViewModel stores and updates, while getViewModel returns the
 * field as it stands. The inflate and bind overloads follow the same chain as the other bindings,
 * ending in ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's id.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel;

public abstract class ActivityOtPositionSettingsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final FrameLayout bottomSheetContainer;

  @NonNull
  public final CoordinatorLayout coordinateLayout;

  @NonNull
  public final FrameLayout mapLayout;

  /**
   * A Google Maps MapView needs its host to forward lifecycle callbacks such as onCreate and
   * onResume to it.
   */
  @NonNull
  public final MapView pivotMap;

  @Bindable
  protected OTPositionSettingsViewModel mViewModel;

  protected ActivityOtPositionSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView backButton, FrameLayout bottomSheetContainer,
      CoordinatorLayout coordinateLayout, FrameLayout mapLayout, MapView pivotMap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.bottomSheetContainer = bottomSheetContainer;
    this.coordinateLayout = coordinateLayout;
    this.mapLayout = mapLayout;
    this.pivotMap = pivotMap;
  }

  /**
   * Abstract: the concrete binding supplies the storage and rebinding, and a null model is
   * accepted.
   */
  public abstract void setViewModel(@Nullable OTPositionSettingsViewModel viewModel);

  @Nullable
  public OTPositionSettingsViewModel getViewModel() {
    // Returns the field directly, so the result is null until a model has been stored.
    return mViewModel;
  }

  @NonNull
  public static ActivityOtPositionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOtPositionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_ot_position_settings. With attachToRoot false, the tree is left
    // unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_ot_position_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOtPositionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOtPositionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the caller must add the returned root view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_ot_position_settings, null, false, component);
  }

  public static ActivityOtPositionSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOtPositionSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from activity_ot_position_settings for this cast to hold.
    return (ActivityOtPositionSettingsBinding)bind(component, view, R.layout.activity_ot_position_settings);
  }
}
