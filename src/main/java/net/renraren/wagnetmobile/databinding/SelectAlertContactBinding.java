/*
 * Abstract data-binding class for the select_alert_contact layout. It holds final references to
 * the layout's seven views and declares no bindable variables. Its inflate overloads reach
 * ViewDataBinding.inflateInternal with the select_alert_contact id, filling in the default binding
 * component when none is passed. The bind overloads attach to a view that is already inflated.
 * SelectAlertContactBindingImpl supplies the concrete constructor and the binding bookkeeping.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Because there is no bindable variable, callers only reach views through these fields and never
 * set data on the binding.
 */
public abstract class SelectAlertContactBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton addNewContactBtn;

  @NonNull
  public final RecyclerView contactRecyclerView;

  @NonNull
  public final AppCompatImageView imgClose;

  @NonNull
  public final LinearLayout noSearchedContactLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SearchView svSearchContact;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The trailing arguments are stored in the same-named fields in the order given. The Impl passes
   * them from fixed slots of its bindings array, so reordering parameters here means updating
   * those indices too.
   */
  protected SelectAlertContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton addNewContactBtn, RecyclerView contactRecyclerView, AppCompatImageView imgClose,
      LinearLayout noSearchedContactLayout, ConstraintLayout rootLayout, SearchView svSearchContact,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addNewContactBtn = addNewContactBtn;
    this.contactRecyclerView = contactRecyclerView;
    this.imgClose = imgClose;
    this.noSearchedContactLayout = noSearchedContactLayout;
    this.rootLayout = rootLayout;
    this.svSearchContact = svSearchContact;
    this.tvTitle = tvTitle;
  }

  /**
   * Passes the default component to the two-argument overload, which uses a null root and
   * attachToRoot false, so the view comes back detached.
   */
  @NonNull
  public static SelectAlertContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot true adds the inflated layout to root; false only uses root for layout
   * parameters.
   */
  @NonNull
  public static SelectAlertContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectAlertContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectAlertContactBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.select_alert_contact, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SelectAlertContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with root null and attachToRoot false.
    return ViewDataBinding.<SelectAlertContactBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.select_alert_contact, null, false, component);
  }

  /**
   * Uses the default component; the view must come from select_alert_contact for the cast below to
   * hold.
   */
  public static SelectAlertContactBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectAlertContactBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the general binding returned by ViewDataBinding.bind down to this class, with the
    // layout id fixed.
    return (SelectAlertContactBinding)bind(component, view, net.renraren.wagnetmobile.R.layout.select_alert_contact);
  }
}
