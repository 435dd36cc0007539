/*
 * Holds the two views of the no_new_contacts_layout layout, the add-contact button and the root
 * LinearLayout, and provides inflate and bind factories. Overloads that take no component pass
 * DataBindingUtil's default component to a deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal, or the base bind, with this layout's id. The constructor stores
 * the views its subclass found.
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

public abstract class NoNewContactsLayoutBinding extends ViewDataBinding {

    /**
     * This button belongs to the nested layout and is a separate view from the addNewContactBtn
     * field of the multi-select contacts binding.
     */
    @NonNull
    public final AppCompatButton addNewContactBtn;
    @NonNull
    public final LinearLayout addNewContactsView;

    protected NoNewContactsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton addNewContactBtn, LinearLayout addNewContactsView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addNewContactBtn = addNewContactBtn;
        this.addNewContactsView = addNewContactsView;
    }

    @NonNull
    public static NoNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NoNewContactsLayoutBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.no_new_contacts_layout, root, attachToRoot, component);
    }

    @NonNull
    public static NoNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoNewContactsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<NoNewContactsLayoutBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.no_new_contacts_layout, null, false, component);
    }

    @NonNull
    public static NoNewContactsLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoNewContactsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (NoNewContactsLayoutBinding) bind(component, view, net.renraren.wagnetmobile.R.layout.no_new_contacts_layout);
    }
}
