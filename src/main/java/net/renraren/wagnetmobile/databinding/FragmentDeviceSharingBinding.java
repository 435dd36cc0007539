/*
 * Gives callers direct references to the device sharing page's text view, linear layout and
 * recycler view. Instances come only from the static methods, which either inflate
 * R.layout.fragment_device_sharing or wrap an existing root view. Each non-deprecated overload
 * fills in the default component and forwards to its deprecated twin.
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
 * Binding for the device sharing page: the “add user” row and the list of users the device is shared with. No variables.
 */
public abstract class FragmentDeviceSharingBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView userListRv;
    @NonNull
    public final android.widget.LinearLayout userListWidget;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView userNameTv;
    /**
     * Called by the concrete subclass once view lookup is done; the three fields are final, so
     * they never change for the life of the binding.
     */
    protected FragmentDeviceSharingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView userListRv
        , android.widget.LinearLayout userListWidget
        , androidx.appcompat.widget.AppCompatTextView userNameTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.userListRv = userListRv;
        this.userListWidget = userListWidget;
        this.userNameTv = userNameTv;
    }
    @NonNull
    public static FragmentDeviceSharingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentDeviceSharingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot true the new root is added to the given parent; with false the parent
        // only supplies layout parameters.
        return ViewDataBinding.<FragmentDeviceSharingBinding>inflateInternal(inflater, R.layout.fragment_device_sharing, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDeviceSharingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentDeviceSharingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentDeviceSharingBinding>inflateInternal(inflater, R.layout.fragment_device_sharing, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentDeviceSharingBinding bind(@NonNull View view) {
        // Falls back to whatever default component DataBindingUtil currently holds.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentDeviceSharingBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentDeviceSharingBinding)bind(bindingComponent, view, R.layout.fragment_device_sharing);
    }
}
