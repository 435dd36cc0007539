/*
 * Declares the views of the alert profile settings popup, along with two bindable variables: one
 * alert profile and the user's full alerts response. Static helpers inflate
 * alert_profile_settings_popup or wrap an existing view. A concrete subclass supplies both
 * abstract setters and decides how each variable drives the views. The public view fields are
 * fixed at construction, while the two variables can be replaced at any time through their
 * setters.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.data.model.AlertProfileResponse;
import org.torvotor.alerts.data.model.AlertProfilesByUserResponse;

public abstract class AlertProfileSettingsPopupBinding extends ViewDataBinding {
    /**
     * Popup controls exposed for click handling: close, create, delete, edit and mute, plus the
     * text showing the profile's name.
     */
    @NonNull
    public final AppCompatImageView closeSettingsPopup;
    @NonNull
    public final LinearLayout createAlertProfile;
    @NonNull
    public final LinearLayout deleteAlertProfile;
    @NonNull
    public final LinearLayout editAlertProfile;
    @NonNull
    public final LinearLayout muteAlertProfile;
    @NonNull
    public final AppCompatTextView profileName;
    /**
     * The profile the popup acts on, read back through getAlertProfile.
     */
    @Bindable
    protected AlertProfileResponse mAlertProfile;
    /**
     * The full alerts response for the user, kept next to the single profile, read back through
     * getAlerts.
     */
    @Bindable
    protected AlertProfilesByUserResponse mAlerts;
    /**
     * Each view argument is stored in the matching final field, so the parameter order must match
     * the order the subclass passes.
     */
    protected AlertProfileSettingsPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                               AppCompatImageView closeSettingsPopup, LinearLayout createAlertProfile,
                                               LinearLayout deleteAlertProfile, LinearLayout editAlertProfile,
                                               LinearLayout muteAlertProfile, AppCompatTextView profileName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeSettingsPopup = closeSettingsPopup;
        this.createAlertProfile = createAlertProfile;
        this.deleteAlertProfile = deleteAlertProfile;
        this.editAlertProfile = editAlertProfile;
        this.muteAlertProfile = muteAlertProfile;
        this.profileName = profileName;
    }
    public abstract void setAlertProfile(@Nullable AlertProfileResponse AlertProfile);
    @Nullable
    public AlertProfileResponse getAlertProfile() {
        return mAlertProfile;
    }

    public abstract void setAlerts(@Nullable AlertProfilesByUserResponse Alerts);
    @Nullable
    public AlertProfilesByUserResponse getAlerts() {
        return mAlerts;
    }
    /**
     * Uses the default binding component and delegates to the four-argument overload.
     */
    @NonNull
    public static AlertProfileSettingsPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates the popup layout, attaching it to root only if attachToRoot is true.
     */
    @NonNull
    @Deprecated
    public static AlertProfileSettingsPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<AlertProfileSettingsPopupBinding>inflateInternal(inflater, R.layout.alert_profile_settings_popup, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlertProfileSettingsPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attachment, leaving the caller to place the root view.
     */
    @NonNull
    @Deprecated
    public static AlertProfileSettingsPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<AlertProfileSettingsPopupBinding>inflateInternal(inflater, R.layout.alert_profile_settings_popup, null, false, bindingComponent);
    }
    @NonNull
    public static AlertProfileSettingsPopupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds a view inflated from alert_profile_settings_popup, found by the layout id passed here.
     */
    @NonNull
    @Deprecated
    public static AlertProfileSettingsPopupBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (AlertProfileSettingsPopupBinding)bind(bindingComponent, view, R.layout.alert_profile_settings_popup);
    }
}
