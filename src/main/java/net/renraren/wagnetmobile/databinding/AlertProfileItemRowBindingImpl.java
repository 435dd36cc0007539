/*
 * Binds one alert profile to a list row: the row's name, contact and status label are filled from
 * an AlertProfileResponse, and the row's root layout is handed to a UI adapter along with the
 * profile's disabled and status values. Callers set the profile through setAlertProfile or
 * setVariable, which marks mDirtyFlags and asks for a rebind. executeBindings later takes those
 * flags under the object lock, reads the profile once and writes every bound view in one pass. A
 * null profile still binds: the texts become null and both numbers unbox to 0.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class AlertProfileItemRowBindingImpl extends AlertProfileItemRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no binding expression to their slot in the bindings array, so
     * alert_notifier lands at index 4 and more_btn at index 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.alert_notifier, 4);
        sViewsWithIds.put(R.id.more_btn, 5);
    }

    public AlertProfileItemRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array from the root view: slots 4 and 5 come from
        // sViewsWithIds, and slots 0 to 3 come from the layout's own bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AlertProfileItemRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order of these casts must match the parameter order of the superclass constructor,
        // and each index must match the slot mapBindings filled; a mismatch gives a
        // ClassCastException or binds the wrong view. The 0 passed on means no observable fields
        // are tracked.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to find these views, so they no longer carry
        // binding markers once mapped.
        this.alertProfileName.setTag(null);
        this.contactName.setTag(null);
        this.mutedSymbol.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the field initializer, so it replaces the all-ones start value of mDirtyFlags
        // with 0x2 and schedules the first full bind.
        invalidateAll();
    }

    /**
     * Sets only bit 0x2, which executeBindings treats like a profile change through its 0x3 mask,
     * so every view is rewritten on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the same lock the setters use, and returns true from any setter or
     * invalidateAll call until executeBindings clears them.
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
     * Variable id 1 is the only id this row accepts. Any other id returns false without touching
     * the binding, so a caller can tell the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setAlertProfile((org.torvotor.alerts.data.model.AlertProfileResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference first and then sets bit 0x1 under the lock. The rebind it requests will
     * therefore see the new profile, and observers are told about property id 1.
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
     * Always false, because no observable fields are registered for this binding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the flags and zeroes them in one locked step. A setter that runs during the bind
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int mAlertProfileProfileStatusInt2 = 0;
        int mutedSymbolViewVISIBLEViewGONE = 0;

        java.lang.String mutedSymbolAndroidStringMutedTitleMutedSymbolAndroidStringCreatingTitle = null;
        org.torvotor.alerts.data.model.AlertProfileResponse alertProfile = mAlertProfile;
        java.lang.String contactNameRecipientName = null;
        java.lang.String alertProfileNameAlertProfileName = null;
        boolean mAlertProfileProfileStatusIntEqual2 = false;
        java.lang.Integer alertProfileProfileStatus = null;
        int alertProfileProfileDisabledInt1 = 0;
        java.lang.Integer alertProfileProfileDisabled = null;
        boolean alertProfileProfileDisabledIntEqual1 = false;
        boolean mutedSymbolVisible = false;

        // Mask 0x3 covers both the profile setter (0x1) and invalidateAll (0x2), so either one
        // recomputes all values.
        if ((dirtyFlags & 0x3L) != 0) {
                    // With a null profile the Integer fields stay null, and safeUnbox below turns
                    // them into 0.
                    if (alertProfile != null) {
                        // read alertProfile.profileStatus
                        alertProfileProfileStatus = alertProfile.getProfileStatus();
                        // read alertProfile.recipientName
                        contactNameRecipientName = alertProfile.getRecipientName();
                        // read alertProfile.alertProfileName
                        alertProfileNameAlertProfileName = alertProfile.getAlertProfileName();
                        // read alertProfile.alertProfileDisabled
                        alertProfileProfileDisabled = alertProfile.getAlertProfileDisabled();
                    }


                    // read (alertProfile.profileStatus) == (2)
                    mAlertProfileProfileStatusIntEqual2 = (androidx.databinding.ViewDataBinding.safeUnbox(alertProfileProfileStatus) == 2);
                    // read safeUnbox(alertProfile.profileStatus)
                    mAlertProfileProfileStatusInt2 = androidx.databinding.ViewDataBinding.safeUnbox(alertProfileProfileStatus);
                    // read safeUnbox(alertProfile.alertProfileDisabled)
                    alertProfileProfileDisabledInt1 = androidx.databinding.ViewDataBinding.safeUnbox(alertProfileProfileDisabled);
                    // read (safeUnbox(alertProfile.alertProfileDisabled)) == (1)
                    alertProfileProfileDisabledIntEqual1 = (alertProfileProfileDisabledInt1 == 1);
                if((dirtyFlags & 0x3L) != 0) {
                    if(alertProfileProfileDisabledIntEqual1) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(mAlertProfileProfileStatusIntEqual2) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                    // read (alertProfile.profileStatus) == (2) ? @string/creating_title : @string/muted_title
                    mutedSymbolAndroidStringMutedTitleMutedSymbolAndroidStringCreatingTitle = ((mAlertProfileProfileStatusIntEqual2) ? (mutedSymbol.getResources().getString(R.string.creating_title)) : (mutedSymbol.getResources().getString(R.string.muted_title)));
        }

        // The muted symbol shows when the profile is disabled or its status is 2. For example,
        // disabled 1 with status 0 shows it, disabled 0 with status 2 shows it, and 0 with 0 hides
        // it with GONE.
        if ((dirtyFlags & 0x3L) != 0) {

                // read (alertProfile.alertProfileDisabled) == (1) || (alertProfile.profileStatus) == (2)
                mutedSymbolVisible = (alertProfileProfileDisabledIntEqual1 || mAlertProfileProfileStatusIntEqual2);
                if(mutedSymbolVisible) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
                // GONE rather than INVISIBLE, so a hidden symbol takes no room in the row layout.
                mutedSymbolViewVISIBLEViewGONE = ((mutedSymbolVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // All views are written only when a relevant flag was set. A pass with no such bit leaves
        // the row untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.alertProfileName, alertProfileNameAlertProfileName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactName, contactNameRecipientName);
            // The text is set even while the symbol is hidden: status 2 picks creating_title, and
            // any other status, including a null profile's 0, picks muted_title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mutedSymbol, mutedSymbolAndroidStringMutedTitleMutedSymbolAndroidStringCreatingTitle);
            this.mutedSymbol.setVisibility(mutedSymbolViewVISIBLEViewGONE);
            // Passes the unboxed disabled and status values, each 0 when the profile or its field
            // is null, to the adapter together with the row's root layout.
            org.torvotor.alerts.ui.adapter.UIBindingAdapters.setLayoutEnabledWithException(this.rootLayout, alertProfileProfileDisabledInt1, mAlertProfileProfileStatusInt2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
