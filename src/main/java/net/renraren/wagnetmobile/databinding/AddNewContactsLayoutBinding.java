/*
 * Gives typed access to the add-contacts layout's root LinearLayout and add-contact button, and
 * provides static inflate and bind methods for add_new_contacts_layout. Each path reaches
 * ViewDataBinding.inflateInternal or bind with that layout id, using
 * DataBindingUtil.getDefaultComponent() when the caller gives no component.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public abstract class AddNewContactsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton addNewContactBtn;

  @NonNull
  public final LinearLayout addNewContactsView;

  /**
   * Stores views a subclass has already cast, after the base constructor records the component,
   * root and observed-field count.
   */
  protected AddNewContactsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton addNewContactBtn, LinearLayout addNewContactsView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addNewContactBtn = addNewContactBtn;
    this.addNewContactsView = addNewContactsView;
  }

  @NonNull
  public static AddNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the deprecated overload with the default component; attachToRoot chooses whether
    // root becomes the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddNewContactsLayoutBinding>inflateInternal(inflater, R.layout.add_new_contacts_layout, root, attachToRoot, component);
  }

  @NonNull
  public static AddNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the returned root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AddNewContactsLayoutBinding>inflateInternal(inflater, R.layout.add_new_contacts_layout, null, false, component);
  }

  @NonNull
  public static AddNewContactsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddNewContactsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view already inflated from add_new_contacts_layout, cast to this
    // type.
    return (AddNewContactsLayoutBinding)bind(component, view, R.layout.add_new_contacts_layout);
  }
}
