/*
 * Declares the views of create_duplicate_alert_profile plus one bindable variable, an
 * AlertProfileResponse held in mAlerts. Callers inflate or bind through the static methods, then
 * pass a response to setAlerts. The concrete subclass implements setAlerts to store the value and
 * schedule a rebind that reads it. getAlerts returns the last value stored, or null before any has
 * been set.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.data.model.AlertProfileResponse;

@SuppressWarnings("unchecked")
public abstract class CreateDuplicateAlertProfileBinding extends ViewDataBinding {

    @Bindable
    protected AlertProfileResponse mAlerts;

    /**
     * Every view field in this class is annotated nullable, so check each one before use rather
     * than assuming the layout always supplies it.
     */
    @Nullable
    public final AppCompatEditText alertProfileNameEt;


    @Nullable
    public final AppCompatTextView alertProfileNameTv;


    @Nullable
    public final AppCompatImageView closeSettingsPopup;


    @Nullable
    public final CoordinatorLayout coordinateLayout;


    @Nullable
    public final AppCompatButton createProfileButton;


    @Nullable
    public final AppCompatTextView errorAsterisk;


    @Nullable
    public final AppCompatTextView errorProfileName;


    @Nullable
    public final AppCompatTextView profileHeader;


    @Nullable
    public final ProgressBar progressBar;


    @Nullable
    public final LinearLayout rootLayout;


    @Nullable
    public final AppCompatTextView spinnerContact;

    /**
     * Receives the views in the same order as the fields. Because the caller casts them out of a
     * bindings array, two arguments of the same type, such as the several text views, could be
     * swapped without a compile error.
     */
    protected CreateDuplicateAlertProfileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatEditText alertProfileNameEt
        , AppCompatTextView alertProfileNameTv
        , AppCompatImageView closeSettingsPopup
        , CoordinatorLayout coordinateLayout
        , AppCompatButton createProfileButton
        , AppCompatTextView errorAsterisk
        , AppCompatTextView errorProfileName
        , AppCompatTextView profileHeader
        , ProgressBar progressBar
        , LinearLayout rootLayout
        , AppCompatTextView spinnerContact
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alertProfileNameEt = alertProfileNameEt;
        this.alertProfileNameTv = alertProfileNameTv;
        this.closeSettingsPopup = closeSettingsPopup;
        this.coordinateLayout = coordinateLayout;
        this.createProfileButton = createProfileButton;
        this.errorAsterisk = errorAsterisk;
        this.errorProfileName = errorProfileName;
        this.profileHeader = profileHeader;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.spinnerContact = spinnerContact;
    }

    /**
     * Implementations must store the value and mark the binding dirty so that the next binding
     * pass reads it. Null is accepted.
     */
    public abstract void setAlerts(@Nullable AlertProfileResponse alerts);

    @Nullable
    public AlertProfileResponse getAlerts() {
        return mAlerts;
    }

    /**
     * Uses the default component from DataBindingUtil. With attachToRoot true, the new layout is
     * added to root; with false, root only supplies layout parameters.
     */
    @NonNull
    public static CreateDuplicateAlertProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateDuplicateAlertProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
        , @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.create_duplicate_alert_profile, root, attachToRoot, component);
    }

    @NonNull
    public static CreateDuplicateAlertProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * to a hierarchy itself.
     */
    @NonNull
    @Deprecated
    public static CreateDuplicateAlertProfileBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable Object component) {
        return ViewDataBinding.<CreateDuplicateAlertProfileBinding>inflateInternal(inflater, R.layout.create_duplicate_alert_profile, null, false, component);
    }

    /**
     * Wraps a view already inflated from create_duplicate_alert_profile instead of inflating a new
     * one.
     */
    public static CreateDuplicateAlertProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CreateDuplicateAlertProfileBinding bind(@NonNull View view, @Nullable Object component
        ) {
        // The cast is needed because the static ViewDataBinding.bind returns the base binding
        // type.
        return (CreateDuplicateAlertProfileBinding)bind(component, view, R.layout.create_duplicate_alert_profile);
    }
}
