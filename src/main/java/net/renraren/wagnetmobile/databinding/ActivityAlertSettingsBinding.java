/*
 * Exposes typed, final references to the views and nested include bindings of the
 * activity_alert_settings layout, each assigned once in a concrete subclass's constructor. The
 * static inflate overloads chain down to ViewDataBinding.inflateInternal. The forms without a root
 * pass null and false, so the inflated tree is not attached to any parent. bind wraps a view
 * already inflated from this layout, and the overloads without a component fill in
 * DataBindingUtil.getDefaultComponent().
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.LoadingBarView;

public abstract class ActivityAlertSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView alertRecyclerView;

  @NonNull
  public final ShimmerFrameLayout alertShimmerLayout;

  /**
   * The include fields are child bindings for layouts included inside this one, not plain views,
   * and each keeps its own views and rebind cycle.
   */
  @NonNull
  public final AddNewAlertProfileLayoutBinding includeAddNewAlertProfileLayout;

  @NonNull
  public final AddNewContactsLayoutBinding includeAddNewContactsLayout;

  @NonNull
  public final AlertProfileItemRowHeaderBinding includeAlertProfileHeader;

  @NonNull
  public final FailedAlertProfileResponseLayoutBinding includeFailedResponseAlertProfileLayout;

  @NonNull
  public final NoMatchedContactBinding includeMoMatchedContactsLayout;

  @NonNull
  public final LoadingBarView loadingBarView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout shimmerView;

  /**
   * _localFieldCount is the number of local observable fields the base class allocates for this
   * binding.
   */
  protected ActivityAlertSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView alertRecyclerView, ShimmerFrameLayout alertShimmerLayout,
      AddNewAlertProfileLayoutBinding includeAddNewAlertProfileLayout,
      AddNewContactsLayoutBinding includeAddNewContactsLayout,
      AlertProfileItemRowHeaderBinding includeAlertProfileHeader,
      FailedAlertProfileResponseLayoutBinding includeFailedResponseAlertProfileLayout,
      NoMatchedContactBinding includeMoMatchedContactsLayout, LoadingBarView loadingBarView,
      SwipeRefreshLayout refreshLayout, RelativeLayout rootLayout, LinearLayout shimmerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertRecyclerView = alertRecyclerView;
    this.alertShimmerLayout = alertShimmerLayout;
    this.includeAddNewAlertProfileLayout = includeAddNewAlertProfileLayout;
    this.includeAddNewContactsLayout = includeAddNewContactsLayout;
    this.includeAlertProfileHeader = includeAlertProfileHeader;
    this.includeFailedResponseAlertProfileLayout = includeFailedResponseAlertProfileLayout;
    this.includeMoMatchedContactsLayout = includeMoMatchedContactsLayout;
    this.loadingBarView = loadingBarView;
    this.refreshLayout = refreshLayout;
    this.rootLayout = rootLayout;
    this.shimmerView = shimmerView;
  }

  @NonNull
  public static ActivityAlertSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAlertSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_alert_settings under root. With attachToRoot false, the tree is
    // created but left unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_alert_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlertSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAlertSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_alert_settings, null, false, component);
  }

  public static ActivityAlertSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAlertSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_alert_settings, and the layout id selects the binding that
    // this cast expects.
    return (ActivityAlertSettingsBinding)bind(component, view, R.layout.activity_alert_settings);
  }
}
