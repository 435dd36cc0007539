/*
 * Wraps failed_alert_profile_response_layout, whose only exposed view is the LinearLayout
 * failedAlertProfileLayout. It offers static methods to inflate the layout or to bind a view
 * already inflated from it. There are no variables, so after inflating, the caller works with that
 * field or getRoot() directly.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

@SuppressWarnings("unchecked")
public abstract class FailedAlertProfileResponseLayoutBinding extends ViewDataBinding {

    /**
     * Annotated nullable, so check it before use.
     */
    @Nullable
    public final LinearLayout failedAlertProfileLayout;

    /**
     * In this layout the passed view is the root itself, taken from slot 0 of the bindings array.
     * _localFieldCount goes to ViewDataBinding.
     */
    protected FailedAlertProfileResponseLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout failedAlertProfileLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.failedAlertProfileLayout = failedAlertProfileLayout;
    }

    /**
     * Uses the default component. With attachToRoot true, the layout becomes a child of root;
     * otherwise root only supplies layout parameters.
     */
    @NonNull
    public static FailedAlertProfileResponseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FailedAlertProfileResponseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
        , @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.failed_alert_profile_response_layout, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root to a
     * hierarchy.
     */
    @NonNull
    public static FailedAlertProfileResponseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FailedAlertProfileResponseLayoutBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable Object component) {
        return ViewDataBinding.<FailedAlertProfileResponseLayoutBinding>inflateInternal(inflater, R.layout.failed_alert_profile_response_layout, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout instead of creating a new one.
     */
    public static FailedAlertProfileResponseLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FailedAlertProfileResponseLayoutBinding bind(@NonNull View view, @Nullable Object component
        ) {
        // The cast is needed because the static ViewDataBinding.bind returns the base type.
        return (FailedAlertProfileResponseLayoutBinding)bind(component, view, R.layout.failed_alert_profile_response_layout);
    }
}
