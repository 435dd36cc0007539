/*
 * Declares the typed view fields and the bindable alert profile for one alert_profile_item_row
 * row, plus static inflate and bind methods for that layout. A subclass must implement
 * setAlertProfile. getAlertProfile returns mAlertProfile, which stays null until something assigns
 * it. Inflate and bind overloads without a component use DataBindingUtil.getDefaultComponent() and
 * forward to the deprecated ones that take it, which call inflateInternal or bind with the layout
 * id.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.data.model.AlertProfileResponse;

public abstract class AlertProfileItemRowBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout alertNotifier;

  @NonNull
  public final AppCompatTextView alertProfileName;

  @NonNull
  public final AppCompatTextView contactName;

  @NonNull
  public final AppCompatImageView moreBtn;

  @NonNull
  public final AppCompatButton mutedSymbol;

  @NonNull
  public final RelativeLayout rootLayout;

  @Bindable
  protected AlertProfileResponse mAlertProfile;

  /**
   * Six views in parameter order; a subclass must pass them in this order, each matching its
   * declared type.
   */
  protected AlertProfileItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout alertNotifier, AppCompatTextView alertProfileName,
      AppCompatTextView contactName, AppCompatImageView moreBtn, AppCompatButton mutedSymbol,
      RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertNotifier = alertNotifier;
    this.alertProfileName = alertProfileName;
    this.contactName = contactName;
    this.moreBtn = moreBtn;
    this.mutedSymbol = mutedSymbol;
    this.rootLayout = rootLayout;
  }

  /**
   * Abstract here, so the profile can only be set through a subclass; null is accepted.
   */
  public abstract void setAlertProfile(@Nullable AlertProfileResponse alertProfile);

  @Nullable
  public AlertProfileResponse getAlertProfile() {
    // Returns the last stored profile, or null if none has been stored.
    return mAlertProfile;
  }

  @NonNull
  public static AlertProfileItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and forwards to the four-argument overload; attachToRoot decides
    // whether the row joins root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertProfileItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AlertProfileItemRowBinding>inflateInternal(inflater, R.layout.alert_profile_item_row, root, attachToRoot, component);
  }

  @NonNull
  public static AlertProfileItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertProfileItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates a detached row with no parent, leaving the caller to add it to a list or layout.
    return ViewDataBinding.<AlertProfileItemRowBinding>inflateInternal(inflater, R.layout.alert_profile_item_row, null, false, component);
  }

  @NonNull
  public static AlertProfileItemRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertProfileItemRowBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for a view already inflated from alert_profile_item_row and
    // casts it to this type.
    return (AlertProfileItemRowBinding)bind(component, view, R.layout.alert_profile_item_row);
  }
}
