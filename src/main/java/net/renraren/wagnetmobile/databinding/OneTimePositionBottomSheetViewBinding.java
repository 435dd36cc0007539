/*
 * Abstract data-binding class for the one_time_position_bottom_sheet_view layout. It holds a final
 * reference to each view the layout exposes and one bindable OTPositionSettingsViewModel. Every
 * static inflate overload ends in ViewDataBinding.inflateInternal with this layout's id, using
 * DataBindingUtil's default component when the caller gives none. The bind overloads wrap a view
 * that is already inflated. A concrete subclass must implement setViewModel; getViewModel only
 * returns whatever is in mViewModel.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel;

public abstract class OneTimePositionBottomSheetViewBinding extends ViewDataBinding {
  /**
   * Each view field is final and is set once in the constructor from the argument of the same
   * name, so the fields never change after construction.
   */
  @NonNull
  public final AppCompatImageView add;

  @NonNull
  public final AppCompatTextView alertTimingTv;

  @NonNull
  public final AppCompatEditText angleEt;

  @NonNull
  public final LinearLayout angleLayout;

  @NonNull
  public final AppCompatTextView atAngleTv;

  @NonNull
  public final RelativeLayout btnLayout;

  @NonNull
  public final AppCompatTextView charactersLimitTv;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final CoordinatorLayout coordinateLayout;

  @NonNull
  public final ImageView currentLocationBtn;

  @NonNull
  public final AppCompatEditText descriptionEt;

  @NonNull
  public final AppCompatTextView descriptionOptionalTv;

  @NonNull
  public final AppCompatTextView errorRecipient;

  @NonNull
  public final AppCompatTextView fiveDegreesBeforeTv;

  @NonNull
  public final AppCompatTextView otpAngleTv;

  @NonNull
  public final AppCompatImageView remove;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView sentToTv;

  @NonNull
  public final ConstraintLayout showMoreLayout;

  @NonNull
  public final AppCompatImageView showMoreOptionsIcon;

  @NonNull
  public final TextView showMoreOptionsTv;

  @NonNull
  public final AppCompatTextView spinnerContact;

  @NonNull
  public final LinearLayout tabsLayout;

  @NonNull
  public final AppCompatTextView tenDegreesBeforeTv;

  /**
   * Protected so the subclass's setViewModel can write it; getViewModel returns it as is, which is
   * null until something assigns it.
   */
  @Bindable
  protected OTPositionSettingsViewModel mViewModel;

  /**
   * The first three arguments go straight to ViewDataBinding, and each remaining argument is
   * copied into the field of the same name. A subclass must pass the views in exactly this order,
   * because several parameters share a type (for example the many AppCompatTextView ones) and a
   * swapped pair would still compile.
   */
  protected OneTimePositionBottomSheetViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView add, AppCompatTextView alertTimingTv,
      AppCompatEditText angleEt, LinearLayout angleLayout, AppCompatTextView atAngleTv,
      RelativeLayout btnLayout, AppCompatTextView charactersLimitTv,
      AppCompatButton confirmButton, CoordinatorLayout coordinateLayout,
      ImageView currentLocationBtn, AppCompatEditText descriptionEt,
      AppCompatTextView descriptionOptionalTv, AppCompatTextView errorRecipient,
      AppCompatTextView fiveDegreesBeforeTv, AppCompatTextView otpAngleTv,
      AppCompatImageView remove, ConstraintLayout rootLayout, AppCompatTextView sentToTv,
      ConstraintLayout showMoreLayout, AppCompatImageView showMoreOptionsIcon,
      TextView showMoreOptionsTv, AppCompatTextView spinnerContact, LinearLayout tabsLayout,
      AppCompatTextView tenDegreesBeforeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.add = add;
    this.alertTimingTv = alertTimingTv;
    this.angleEt = angleEt;
    this.angleLayout = angleLayout;
    this.atAngleTv = atAngleTv;
    this.btnLayout = btnLayout;
    this.charactersLimitTv = charactersLimitTv;
    this.confirmButton = confirmButton;
    this.coordinateLayout = coordinateLayout;
    this.currentLocationBtn = currentLocationBtn;
    this.descriptionEt = descriptionEt;
    this.descriptionOptionalTv = descriptionOptionalTv;
    this.errorRecipient = errorRecipient;
    this.fiveDegreesBeforeTv = fiveDegreesBeforeTv;
    this.otpAngleTv = otpAngleTv;
    this.remove = remove;
    this.rootLayout = rootLayout;
    this.sentToTv = sentToTv;
    this.showMoreLayout = showMoreLayout;
    this.showMoreOptionsIcon = showMoreOptionsIcon;
    this.showMoreOptionsTv = showMoreOptionsTv;
    this.spinnerContact = spinnerContact;
    this.tabsLayout = tabsLayout;
    this.tenDegreesBeforeTv = tenDegreesBeforeTv;
  }

  /**
   * Left abstract so the generated implementation can store the model and schedule a rebind of the
   * views that depend on it.
   */
  public abstract void setViewModel(@Nullable OTPositionSettingsViewModel viewModel);

  @Nullable
  public OTPositionSettingsViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Delegates with the default component to the overload that passes a null root and false for
   * attachToRoot, so the new view is not added to any parent.
   */
  @NonNull
  public static OneTimePositionBottomSheetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; when false, root only supplies
   * layout parameters, the usual LayoutInflater contract.
   */
  @NonNull
  public static OneTimePositionBottomSheetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OneTimePositionBottomSheetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both the layout id and the binding subclass type are fixed here, so a caller cannot pick
    // another layout through this class.
    return ViewDataBinding.<OneTimePositionBottomSheetViewBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.one_time_position_bottom_sheet_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static OneTimePositionBottomSheetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with root null and attachToRoot false.
    return ViewDataBinding.<OneTimePositionBottomSheetViewBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.one_time_position_bottom_sheet_view, null, false, component);
  }

  /**
   * Uses the default component; the view must be the root of a one_time_position_bottom_sheet_view
   * layout for the cast in the next overload to succeed.
   */
  public static OneTimePositionBottomSheetViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OneTimePositionBottomSheetViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding type, so the result is cast down to this
    // class.
    return (OneTimePositionBottomSheetViewBinding)bind(component, view, net.renraren.wagnetmobile.R.layout.one_time_position_bottom_sheet_view);
  }
}
