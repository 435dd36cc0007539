/*
 * Abstract data-binding class for the select_carrier_bottomsheet_layout layout. It holds final
 * references to its five views: a carrier list, a close image, the root, a search view and a
 * title. It declares no bindable variable. The inflate overloads all reach
 * ViewDataBinding.inflateInternal with this layout's id, substituting the default component when
 * none is given, and the bind overloads wrap an existing view.
 * SelectCarrierBottomsheetLayoutBindingImpl provides the concrete construction.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * With no variables, this binding is used only for typed view access.
 */
public abstract class SelectCarrierBottomsheetLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView carrierRecyclerView;

  @NonNull
  public final AppCompatImageView imgClose;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SearchView svSearchCarrier;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The view arguments go into the same-named fields in this order. The Impl fills them from fixed
   * bindings-array slots, so the two must stay in step.
   */
  protected SelectCarrierBottomsheetLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView carrierRecyclerView, AppCompatImageView imgClose,
      ConstraintLayout rootLayout, SearchView svSearchCarrier, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carrierRecyclerView = carrierRecyclerView;
    this.imgClose = imgClose;
    this.rootLayout = rootLayout;
    this.svSearchCarrier = svSearchCarrier;
    this.tvTitle = tvTitle;
  }

  /**
   * Delegates with the default component, which leads to a null root and attachToRoot false, so
   * the view is returned unattached.
   */
  @NonNull
  public static SelectCarrierBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot true adds the result to root; otherwise root only shapes layout parameters.
   */
  @NonNull
  public static SelectCarrierBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectCarrierBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectCarrierBottomsheetLayoutBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.select_carrier_bottomsheet_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SelectCarrierBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload called with root null and attachToRoot false.
    return ViewDataBinding.<SelectCarrierBottomsheetLayoutBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.select_carrier_bottomsheet_layout, null, false, component);
  }

  /**
   * Uses the default component; the view must be the root of a select_carrier_bottomsheet_layout.
   */
  public static SelectCarrierBottomsheetLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectCarrierBottomsheetLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The general binding from ViewDataBinding.bind is cast to this class, with the layout id
    // fixed.
    return (SelectCarrierBottomsheetLayoutBinding)bind(component, view, net.renraren.wagnetmobile.R.layout.select_carrier_bottomsheet_layout);
  }
}
