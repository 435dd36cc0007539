/*
 * Holds the two views of the no_matched_contact layout, the root LinearLayout and the clear-search
 * button, and offers inflate and bind factories. Each overload that takes no component passes
 * DataBindingUtil's default component to its deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal, or the base bind, with this layout's id. The constructor stores
 * whatever views its subclass found.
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

public abstract class NoMatchedContactBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatButton clearSearchBtn;
    @NonNull
    public final LinearLayout noMatchedContactsView;

    /**
     * The button comes before the root view in the argument list, so a subclass must pass them in
     * that order.
     */
    protected NoMatchedContactBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton clearSearchBtn, LinearLayout noMatchedContactsView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clearSearchBtn = clearSearchBtn;
        this.noMatchedContactsView = noMatchedContactsView;
    }

    @NonNull
    public static NoMatchedContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoMatchedContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NoMatchedContactBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.no_matched_contact, root, attachToRoot, component);
    }

    @NonNull
    public static NoMatchedContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoMatchedContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<NoMatchedContactBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.no_matched_contact, null, false, component);
    }

    @NonNull
    public static NoMatchedContactBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NoMatchedContactBinding bind(@NonNull View view, @Nullable Object component) {
        return (NoMatchedContactBinding) bind(component, view, net.renraren.wagnetmobile.R.layout.no_matched_contact);
    }
}
