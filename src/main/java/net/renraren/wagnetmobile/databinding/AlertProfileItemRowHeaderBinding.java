/*
 * Declares the views and the bindable alerts variable for the alert profile list header, plus
 * static helpers that inflate alert_profile_item_row_header or attach to an existing view. The
 * three public view fields are set once in the constructor. The mAlerts field is written through
 * the abstract setAlerts that a concrete subclass supplies.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.data.model.AlertProfilesByUserResponse;

public abstract class AlertProfileItemRowHeaderBinding extends ViewDataBinding {
    /**
     * Views from the header layout. They are final and set only by the constructor, so they stay
     * the same for the binding's lifetime.
     */
    @NonNull
    public final LinearLayout alertProfileHeader;
    @NonNull
    public final AppCompatButton createNewAlert;
    @NonNull
    public final AppCompatTextView manageContacts;
    /**
     * Holds the current alerts response and is returned by getAlerts. Only the subclass's
     * setAlerts writes it.
     */
    @Bindable
    protected AlertProfilesByUserResponse mAlerts;
    protected AlertProfileItemRowHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                               LinearLayout alertProfileHeader, AppCompatButton createNewAlert, AppCompatTextView manageContacts) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alertProfileHeader = alertProfileHeader;
        this.createNewAlert = createNewAlert;
        this.manageContacts = manageContacts;
    }
    public abstract void setAlerts(@Nullable AlertProfilesByUserResponse Alerts);
    @Nullable
    public AlertProfilesByUserResponse getAlerts() {
        return mAlerts;
    }
    /**
     * Uses the default binding component; the overload below does the inflation.
     */
    @NonNull
    public static AlertProfileItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates the header layout into the given parent when attachToRoot is true, or just with its
     * layout params otherwise, and returns the binding tied to the new views.
     */
    @NonNull
    @Deprecated
    public static AlertProfileItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<AlertProfileItemRowHeaderBinding>inflateInternal(inflater, R.layout.alert_profile_item_row_header, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent, so the root is not attached anywhere and the caller must add it.
     */
    @NonNull
    public static AlertProfileItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static AlertProfileItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<AlertProfileItemRowHeaderBinding>inflateInternal(inflater, R.layout.alert_profile_item_row_header, null, false, bindingComponent);
    }
    /**
     * Wraps a view that was already inflated from this layout.
     */
    @NonNull
    public static AlertProfileItemRowHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast depends on the view having come from alert_profile_item_row_header; the layout id
     * is passed so the matching binding class is chosen.
     */
    @NonNull
    @Deprecated
    public static AlertProfileItemRowHeaderBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (AlertProfileItemRowHeaderBinding)bind(bindingComponent, view, R.layout.alert_profile_item_row_header);
    }
}
