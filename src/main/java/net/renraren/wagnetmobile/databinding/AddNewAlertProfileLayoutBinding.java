/*
 * Exposes the add-alert-profile layout's root LinearLayout, create-profile button and learn-more
 * text as typed fields, with static inflate and bind methods tied to add_new_alert_profile_layout.
 * The inflate overloads without a component and the one-argument bind fill in
 * DataBindingUtil.getDefaultComponent(). They forward to the deprecated overloads that take a
 * component, which call inflateInternal or bind with the layout id.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public abstract class AddNewAlertProfileLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addNewAlertProfileLayout;

  @NonNull
  public final AppCompatButton createProfileBtn;

  @NonNull
  public final AppCompatTextView learnMoreText;

  /**
   * The views arrive already cast by the subclass. This constructor only stores them, after the
   * base class records the component, root and observed-field count.
   */
  protected AddNewAlertProfileLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout addNewAlertProfileLayout, AppCompatButton createProfileBtn,
      AppCompatTextView learnMoreText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addNewAlertProfileLayout = addNewAlertProfileLayout;
    this.createProfileBtn = createProfileBtn;
    this.learnMoreText = learnMoreText;
  }

  @NonNull
  public static AddNewAlertProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is true, the inflated layout is added to root; if it is false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewAlertProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddNewAlertProfileLayoutBinding>inflateInternal(inflater, R.layout.add_new_alert_profile_layout, root, attachToRoot, component);
  }

  @NonNull
  public static AddNewAlertProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewAlertProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false inflates a detached view, which the caller must add to a parent
    // itself.
    return ViewDataBinding.<AddNewAlertProfileLayoutBinding>inflateInternal(inflater, R.layout.add_new_alert_profile_layout, null, false, component);
  }

  @NonNull
  public static AddNewAlertProfileLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewAlertProfileLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds or creates the binding for a view already inflated from this layout and casts it to
    // this type.
    return (AddNewAlertProfileLayoutBinding)bind(component, view, R.layout.add_new_alert_profile_layout);
  }
}
