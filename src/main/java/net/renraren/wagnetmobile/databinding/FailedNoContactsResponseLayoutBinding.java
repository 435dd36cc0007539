/*
 * Exposes failed_no_contacts_response_layout through two typed views, a container LinearLayout and
 * a refresh button. Static methods either inflate that layout or wrap a view already inflated from
 * it. The binding holds no variables, so callers attach any behaviour, such as a click listener,
 * directly to refreshButton.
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

@SuppressWarnings("unchecked")
public abstract class FailedNoContactsResponseLayoutBinding extends ViewDataBinding {

    /**
     * Both view fields are annotated nullable, so check them before use.
     */
    @Nullable
    public final LinearLayout failedOtpContactLayout;


    @Nullable
    public final AppCompatButton refreshButton;

    /**
     * Stores the two views after the base class has recorded the root. The arguments must follow
     * field order, because both views arrive from a single positional list.
     */
    protected FailedNoContactsResponseLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout failedOtpContactLayout
        , AppCompatButton refreshButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.failedOtpContactLayout = failedOtpContactLayout;
        this.refreshButton = refreshButton;
    }

    /**
     * Uses the default component. With attachToRoot true, the layout becomes a child of root; with
     * false, root only supplies layout parameters.
     */
    @NonNull
    public static FailedNoContactsResponseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FailedNoContactsResponseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
        , @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.failed_no_contacts_response_layout, root, attachToRoot, component);
    }

    /**
     * Inflates detached with no parent, so the caller must add the returned binding's root to a
     * view hierarchy.
     */
    @NonNull
    public static FailedNoContactsResponseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FailedNoContactsResponseLayoutBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable Object component) {
        return ViewDataBinding.<FailedNoContactsResponseLayoutBinding>inflateInternal(inflater, R.layout.failed_no_contacts_response_layout, null, false, component);
    }

    /**
     * For a view already inflated from failed_no_contacts_response_layout, this wraps it rather
     * than inflating a copy.
     */
    public static FailedNoContactsResponseLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FailedNoContactsResponseLayoutBinding bind(@NonNull View view, @Nullable Object component
        ) {
        // The cast is needed because the static ViewDataBinding.bind returns the base binding
        // type.
        return (FailedNoContactsResponseLayoutBinding)bind(component, view, R.layout.failed_no_contacts_response_layout);
    }
}
