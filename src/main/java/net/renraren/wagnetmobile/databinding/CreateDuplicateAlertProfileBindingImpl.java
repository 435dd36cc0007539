/*
 * Binds an AlertProfileResponse to the profile-name edit text. setAlerts or setVariable stores the
 * response and raises a dirty bit, the library later calls executeBindings, and that pass pushes
 * the response's profile name into the view through UIBindingAdapters.appendCopy. There are two
 * dirty bits: 0x1 for a new alerts value and 0x2 for a full invalidation, and either one triggers
 * the update. The constructor maps the views and then calls invalidateAll, so the first pass runs
 * even before any response is set.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

@SuppressWarnings("unchecked")
public class CreateDuplicateAlertProfileBindingImpl extends CreateDuplicateAlertProfileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps each id to its slot, for example R.id.spinner_contact to 10, which the constructor
        // passes on as spinnerContact. Slots 0 and 1 are absent from this table. Slot 0 is the
        // root ScrollView, and slot 1, the profile-name edit text, is located by mapBindings from
        // its tag, which is why that tag is cleared below.
        sViewsWithIds.put(R.id.coordinate_layout, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.root_layout, 4);
        sViewsWithIds.put(R.id.profile_header, 5);
        sViewsWithIds.put(R.id.close_settings_popup, 6);
        sViewsWithIds.put(R.id.alert_profile_name_tv, 7);
        sViewsWithIds.put(R.id.error_asterisk, 8);
        sViewsWithIds.put(R.id.error_profile_name, 9);
        sViewsWithIds.put(R.id.spinner_contact, 10);
        sViewsWithIds.put(R.id.create_profile_button, 11);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public CreateDuplicateAlertProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots cover indexes 0 to 11, so every value in sViewsWithIds must stay below 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private CreateDuplicateAlertProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            );
        // Clears the tag that was used to find the edit text, so the tag is free for app use.
        this.alertProfileNameEt.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the full-invalidation bit, so the first executeBindings calls appendCopy, passing a
        // null name if no response has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than OR-ing it, which drops any pending 0x1. The update still
                // happens because 0x2 alone passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2 is handled, the same id setAlerts passes to notifyPropertyChanged. For
        // example, setVariable(2, response) stores the response and returns true, while any other
        // id returns false without storing anything. A value that is not an AlertProfileResponse
        // fails the cast.
        if (2 == variableId) {
            setAlerts((org.torvotor.alerts.data.model.AlertProfileResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlerts(@Nullable org.torvotor.alerts.data.model.AlertProfileResponse Alerts) {
        this.mAlerts = Alerts;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 bit. Observers are then told that property 2 changed, and
            // a rebind is scheduled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    // No local fields are observed, so no field change needs a rebind.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setAlerts arriving during this pass
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.torvotor.alerts.data.model.AlertProfileResponse alerts = mAlerts;
        java.lang.String alertsAlertProfileName = null;

        // 0x3 matches either bit. Right after construction the flags are 0x2, and 0x2 & 0x3 = 2,
        // so this block runs; with a null response the name stays null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (alerts != null) {
                    // read alerts.alertProfileName
                    alertsAlertProfileName = alerts.getAlertProfileName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs under the same 0x3 test, so the edit text receives the name, or null, on every
            // pass in which either bit was set.
            org.torvotor.alerts.ui.adapter.UIBindingAdapters.appendCopy(this.alertProfileNameEt, alertsAlertProfileName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): alerts
        flag 1 (0x2L): null
    flag mapping end*/
}
