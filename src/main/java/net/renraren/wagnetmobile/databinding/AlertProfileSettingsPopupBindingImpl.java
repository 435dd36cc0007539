/*
 * Binds the settings popup to a single alert profile and to the user's alerts list. Each setter
 * sets its own flag bit (0x1 for the profile, 0x2 for the alerts) and invalidateAll sets 0x4.
 * executeBindings then rewrites only the views that depend on a changed input: mask 0x5 covers the
 * profile-driven icon, mute text and name, and mask 0x6 covers whether the create entry is
 * enabled. Null inputs still bind, falling back to an unmuted profile and an empty list.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class AlertProfileSettingsPopupBindingImpl extends AlertProfileSettingsPopupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Four views with ids but no bindings get slots 5 to 8. Slots 0 to 4 hold the views that
        // bound expressions write.
        sViewsWithIds.put(R.id.close_settings_popup, 5);
        sViewsWithIds.put(R.id.edit_alert_profile, 6);
        sViewsWithIds.put(R.id.mute_alert_profile, 7);
        sViewsWithIds.put(R.id.delete_alert_profile, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Icon and text inside the mute entry. They have no public field and are kept here so
     * executeBindings can set the drawable and the label.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;

    public AlertProfileSettingsPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots are needed to hold indices 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AlertProfileSettingsPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the superclass constructor: close at 5, create at 2, delete
        // at 8, edit at 6, mute at 7 and name at 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.createAlertProfile.setTag(null);
        // Slots 0, 3 and 4 hold views with no public field, so they are cast and kept here; their
        // binding tags are then cleared.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.profileName.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of the flags with 0x4, which both the 0x5 and 0x6
        // masks include, so the first pass binds every view.
        invalidateAll();
    }

    /**
     * Bit 0x4 falls inside both masks in executeBindings, so a full invalidation recomputes the
     * profile views and the create entry.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True from any setter or invalidateAll call until executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 1 goes to the profile and id 2 to the alerts list; any other id is rejected with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setAlertProfile((org.torvotor.alerts.data.model.AlertProfileResponse) variable);
        }
        else if (2 == variableId) {
            setAlerts((org.torvotor.alerts.data.model.AlertProfilesByUserResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, so the next pass refreshes only the views driven by the profile, unless bit
     * 0x2 is also pending.
     */
    @Override
    public void setAlertProfile(@Nullable org.torvotor.alerts.data.model.AlertProfileResponse AlertProfile) {
        this.mAlertProfile = AlertProfile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, so only the clickability and alpha of the create entry are recomputed for an
     * alerts change.
     */
    @Override
    public void setAlerts(@Nullable org.torvotor.alerts.data.model.AlertProfilesByUserResponse Alerts) {
        this.mAlerts = Alerts;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Always false, because no observable fields are registered.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed in one locked step, so a setter that runs during the pass
        // sets new bits and triggers another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int alertProfileAlertProfileDisabledInt = 0;
        org.torvotor.alerts.data.model.AlertProfilesByUserResponse alerts = mAlerts;
        android.graphics.drawable.Drawable mboundView3AndroidDrawableAlertNotificationsOffMboundView3AndroidDrawableAlertNotificationOn = null;
        float createAlertProfileAndroidBuildVERSIONSDKINT1105f = 0;
        java.lang.String alertProfileAlertProfileName = null;
        int mAlertsAlertProfilesSize = 0;
        boolean mAlertsAlertProfilesSize10 = false;
        java.lang.String mboundView42 = null;
        org.torvotor.alerts.data.model.AlertProfileResponse alertProfile = mAlertProfile;
        java.lang.Integer alertProfileAlertProfileDisabled = null;
        boolean alertProfileAlertProfileDisabledIntEqual0 = false;
        java.util.List<org.torvotor.alerts.data.model.AlertProfileResponse> alertsAlertProfiles = null;

        // A null profile leaves alertProfileDisabled null, and safeUnbox turns it into 0, so the
        // popup shows it as not muted.
        if ((dirtyFlags & 0x5L) != 0) {
                    if (alertProfile != null) {
                        // read alertProfile.alertProfileDisabled
                        alertProfileAlertProfileDisabled = alertProfile.getAlertProfileDisabled();
                        // read alertProfile.alertProfileName
                        alertProfileAlertProfileName = alertProfile.getAlertProfileName();
                    }


                    // read safeUnbox(alertProfile.alertProfileDisabled)
                    alertProfileAlertProfileDisabledInt = androidx.databinding.ViewDataBinding.safeUnbox(alertProfileAlertProfileDisabled);
                    // read (safeUnbox(alertProfile.alertProfileDisabled)) == (0)
                    alertProfileAlertProfileDisabledIntEqual0 = (alertProfileAlertProfileDisabledInt == 0);
                if((dirtyFlags & 0x5L) != 0) {
                    if(alertProfileAlertProfileDisabledIntEqual0) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read (alertProfile.alertProfileDisabled) == (0) ? true : false
                    alertProfileAlertProfileDisabledIntEqual0 = ((alertProfileAlertProfileDisabledInt == 0) ? (true) : (false));

                    // read (alertProfile.alertProfileDisabled) == (0) ? @string/mute_alerts : @string/unmute_alerts
                    mboundView42 = ((alertProfileAlertProfileDisabledIntEqual0) ? (mboundView4.getResources().getString(R.string.mute_alerts)) : (mboundView4.getResources().getString(R.string.unmute_alerts)));
                    // read AppCompatResources.getDrawable(mboundView3.getContext(), (alertProfile.alertProfileDisabled) == (0) ? R.drawable.alert_notifications_off : R.drawable.alert_notification_on)
                    mboundView3AndroidDrawableAlertNotificationsOffMboundView3AndroidDrawableAlertNotificationOn = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView3.getContext(), ((alertProfileAlertProfileDisabledIntEqual0) ? (R.drawable.alert_notifications_off) : (R.drawable.alert_notification_on)));
        }

        // Only the alerts setter or invalidateAll reach this block; a profile-only change keeps
        // the create entry's current state.
        if ((dirtyFlags & 0x6L) != 0) {


                // A null alerts object or a null list both count as size 0, which leaves creation
                // enabled.
                if (alerts != null) {
                    // read alerts.alertProfiles
                    alertsAlertProfiles = alerts.getAlertProfiles();
                }


                    // read alerts.alertProfiles.size()
                    mAlertsAlertProfilesSize = (alertsAlertProfiles != null ? alertsAlertProfiles.size() : 0);
                    // read (alerts.alertProfiles.size()) >= (10)
                    mAlertsAlertProfilesSize10 = ((mAlertsAlertProfilesSize) >= (10));
                if((dirtyFlags & 0x6L) != 0) {
                    if(mAlertsAlertProfilesSize10) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read (alerts.alertProfiles.size()) >= (10) ? 0.5f : 1.0f
                    createAlertProfileAndroidBuildVERSIONSDKINT1105f = ((mAlertsAlertProfilesSize10) ? (0.5f) : (1.0f));
                    // read (alerts.alertProfiles.size()) >= (10) ? false : true
                    mAlertsAlertProfilesSize10 = (((mAlertsAlertProfilesSize) >= (10)) ? (false) : (true));
        }
        // At 10 or more profiles the create entry becomes unclickable and half transparent; at 9
        // or fewer it is clickable and opaque. mAlertsAlertProfilesSize10 was reassigned above to
        // mean clickable, not the size check.
        if ((dirtyFlags & 0x6L) != 0) {

            this.createAlertProfile.setClickable(mAlertsAlertProfilesSize10);
            // View.setAlpha is only available from API level 11, so older devices keep full
            // opacity and rely on clickability alone.
            if(getBuildSdkInt() >= 11) {

                this.createAlertProfile.setAlpha(createAlertProfileAndroidBuildVERSIONSDKINT1105f);
            }
        }
        // The profile views change together. Disabled 0 shows the alert_notifications_off icon
        // with mute_alerts text, and any other value shows alert_notification_on with
        // unmute_alerts.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, mboundView3AndroidDrawableAlertNotificationsOffMboundView3AndroidDrawableAlertNotificationOn);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, mboundView42);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.profileName, alertProfileAlertProfileName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
