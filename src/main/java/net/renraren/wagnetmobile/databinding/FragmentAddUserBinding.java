/*
 * Holds typed references to the five views of the add-user layout so callers skip view lookups.
 * The static methods are the only way to get an instance: the inflate overloads build
 * R.layout.fragment_add_user, and bind wraps a view that is already inflated. Each overload
 * without a component argument passes the default component to its deprecated twin, and every path
 * ends in ViewDataBinding.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

/**
 * Binding for the add-user page of device sharing: user name field, control permission chooser, and the add and cancel buttons. No variables.
 */
public abstract class FragmentAddUserBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton addUserButton;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton cancelAddUserButton;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView controlText;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView controlTypeText;
    @NonNull
    public final androidx.appcompat.widget.AppCompatEditText userNameEditText;
    /**
     * Every view reference is final and set only here, so a binding always points at the views it
     * was created with; the local field count tells the base class how many observable fields to
     * watch.
     */
    protected FragmentAddUserBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton addUserButton
        , androidx.appcompat.widget.AppCompatButton cancelAddUserButton
        , androidx.appcompat.widget.AppCompatTextView controlText
        , androidx.appcompat.widget.AppCompatTextView controlTypeText
        , androidx.appcompat.widget.AppCompatEditText userNameEditText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addUserButton = addUserButton;
        this.cancelAddUserButton = cancelAddUserButton;
        this.controlText = controlText;
        this.controlTypeText = controlTypeText;
        this.userNameEditText = userNameEditText;
    }
    @NonNull
    public static FragmentAddUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentAddUserBinding>inflateInternal(inflater, R.layout.fragment_add_user, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAddUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with attachToRoot false means the inflated root takes no layout parameters
        // from a parent and is not added to one, so the caller must attach it later.
        return ViewDataBinding.<FragmentAddUserBinding>inflateInternal(inflater, R.layout.fragment_add_user, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentAddUserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddUserBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of an inflated fragment_add_user layout, otherwise the cast to
        // this type cannot hold.
        return (FragmentAddUserBinding)bind(bindingComponent, view, R.layout.fragment_add_user);
    }
}
