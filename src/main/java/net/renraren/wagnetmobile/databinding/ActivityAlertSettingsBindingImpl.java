/*
 * Wires the activity_alert_settings view tree into the base binding's fields and keeps its five
 * included layouts in step with it. The static tables tell mapBindings where each view lands in a
 * 13-slot array. The constructor hands those slots to the superclass and registers the includes,
 * and the rebind methods fan out to every include. No expressions of its own are bound, so a
 * rebind clears the dirty bits and runs the includes' bindings. The dirty-flag word is guarded by
 * synchronizing on this binding.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.renraren.wagnetmobile.BR;
import net.renraren.wagnetmobile.R;

public class ActivityAlertSettingsBindingImpl extends ActivityAlertSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The 13 slots are laid out as follows: 0 is the root, 1 and 2 are containers holding
        // includes, 3 to 7 are the included bindings, and 8 to 12 are views found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        // The four layouts included inside the view in slot 1 take slots 4 to 7 in the listed
        // order, so no_matched_contact goes to slot 4 and failed_alert_profile_response_layout to
        // slot 7.
        sIncludes.setIncludes(1, 
            new String[] {"no_matched_contact", "add_new_contacts_layout", "add_new_alert_profile_layout", "failed_alert_profile_response_layout"},
            new int[] {4, 5, 6, 7},
            new int[] {R.layout.no_matched_contact,
                R.layout.add_new_contacts_layout,
                R.layout.add_new_alert_profile_layout,
                R.layout.failed_alert_profile_response_layout});
        // The single include inside the view in slot 2 takes slot 3.
        sIncludes.setIncludes(2, 
            new String[] {"alert_profile_item_row_header"},
            new int[] {3},
            new int[] {R.layout.alert_profile_item_row_header});
        // Maps view ids to slots 8 to 12; these views are located by id rather than by tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.torvotor.valleythreesixfive.R.id.loadingBarView, 8);
        sViewsWithIds.put(R.id.alert_shimmer_layout, 9);
        sViewsWithIds.put(R.id.shimmer_view, 10);
        sViewsWithIds.put(R.id.refresh_layout, 11);
        sViewsWithIds.put(R.id.alert_recyclerView, 12);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;
    @NonNull
    private final android.widget.LinearLayout containerLinearLayout;

    public ActivityAlertSettingsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root tree and returns the 13-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityAlertSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 5 local fields, one per include, matching ids 0 to 4 in onFieldChange. Slot 1
        // becomes rootLayout.
        super(bindingComponent, root, 5
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[9]
            , (net.renraren.wagnetmobile.databinding.AddNewAlertProfileLayoutBinding) bindings[6]
            , (net.renraren.wagnetmobile.databinding.AddNewContactsLayoutBinding) bindings[5]
            , (net.renraren.wagnetmobile.databinding.AlertProfileItemRowHeaderBinding) bindings[3]
            , (net.renraren.wagnetmobile.databinding.FailedAlertProfileResponseLayoutBinding) bindings[7]
            , (net.renraren.wagnetmobile.databinding.NoMatchedContactBinding) bindings[4]
            , (net.renraren.wagnetmobile.views.LoadingBarView) bindings[8]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            );
        // Makes this binding the container of each include, so the include's rebinding is tied to
        // this one.
        setContainedBinding(this.includeAddNewAlertProfileLayout);
        setContainedBinding(this.includeAddNewContactsLayout);
        setContainedBinding(this.includeAlertProfileHeader);
        setContainedBinding(this.includeFailedResponseAlertProfileLayout);
        setContainedBinding(this.includeMoMatchedContactsLayout);
        this.coordinatorRootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clearing the tags on the views in slots 0, 1 and 2 removes the markers mapBindings used
        // to locate them.
        this.coordinatorRootLayout.setTag(null);
        this.containerLinearLayout = (android.widget.LinearLayout) bindings[2];
        this.containerLinearLayout.setTag(null);
        this.rootLayout.setTag(null);
        // Records this binding on the root view so that a later bind on the same view can find it.
        setRootTag(root);
        // Marks everything dirty so that the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is flag 5, which stands for no field. It only makes hasPendingBindings
                // report true until the next executeBindings.
                mDirtyFlags = 0x20L;
        }
        // The includes are invalidated too, so their own bindings are refreshed in the same pass.
        includeAlertProfileHeader.invalidateAll();
        includeMoMatchedContactsLayout.invalidateAll();
        includeAddNewContactsLayout.invalidateAll();
        includeAddNewAlertProfileLayout.invalidateAll();
        includeFailedResponseAlertProfileLayout.invalidateAll();
        // Schedules executeBindings rather than running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are checked under the lock, then each include in turn. Any one pending
            // makes the whole binding pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeAlertProfileHeader.hasPendingBindings()) {
            return true;
        }
        if (includeMoMatchedContactsLayout.hasPendingBindings()) {
            return true;
        }
        if (includeAddNewContactsLayout.hasPendingBindings()) {
            return true;
        }
        if (includeAddNewAlertProfileLayout.hasPendingBindings()) {
            return true;
        }
        if (includeFailedResponseAlertProfileLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored for any id, and the method reports true regardless.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is passed down so that LiveData observed inside the includes follows the same
        // lifecycle.
        includeAlertProfileHeader.setLifecycleOwner(lifecycleOwner);
        includeMoMatchedContactsLayout.setLifecycleOwner(lifecycleOwner);
        includeAddNewContactsLayout.setLifecycleOwner(lifecycleOwner);
        includeAddNewAlertProfileLayout.setLifecycleOwner(lifecycleOwner);
        includeFailedResponseAlertProfileLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0 to 4 each map to one include and to dirty bit 1 shifted left by that
        // id; for example, id 2 sets 0x4. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeMoMatchedContactsLayout((net.renraren.wagnetmobile.databinding.NoMatchedContactBinding) object, fieldId);
            case 1 :
                return onChangeIncludeAddNewAlertProfileLayout((net.renraren.wagnetmobile.databinding.AddNewAlertProfileLayoutBinding) object, fieldId);
            case 2 :
                return onChangeIncludeFailedResponseAlertProfileLayout((net.renraren.wagnetmobile.databinding.FailedAlertProfileResponseLayoutBinding) object, fieldId);
            case 3 :
                return onChangeIncludeAddNewContactsLayout((net.renraren.wagnetmobile.databinding.AddNewContactsLayoutBinding) object, fieldId);
            case 4 :
                return onChangeIncludeAlertProfileHeader((net.renraren.wagnetmobile.databinding.AlertProfileItemRowHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeMoMatchedContactsLayout(net.renraren.wagnetmobile.databinding.NoMatchedContactBinding IncludeMoMatchedContactsLayout, int fieldId) {
        // Only a whole-object change (BR._all) marks the include dirty. A change to a single
        // property returns false and leaves the flags alone; a true result tells the base class a
        // rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeAddNewAlertProfileLayout(net.renraren.wagnetmobile.databinding.AddNewAlertProfileLayoutBinding IncludeAddNewAlertProfileLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeFailedResponseAlertProfileLayout(net.renraren.wagnetmobile.databinding.FailedAlertProfileResponseLayoutBinding IncludeFailedResponseAlertProfileLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeAddNewContactsLayout(net.renraren.wagnetmobile.databinding.AddNewContactsLayoutBinding IncludeAddNewContactsLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeAlertProfileHeader(net.renraren.wagnetmobile.databinding.AlertProfileItemRowHeaderBinding IncludeAlertProfileHeader, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the includes run, so a change arriving during this pass
            // sets a bit again.
            mDirtyFlags = 0;
        }
        // Each include is rebound in place, since this binding has no expressions of its own to
        // evaluate.
        executeBindingsOn(includeAlertProfileHeader);
        executeBindingsOn(includeMoMatchedContactsLayout);
        executeBindingsOn(includeAddNewContactsLayout);
        executeBindingsOn(includeAddNewAlertProfileLayout);
        executeBindingsOn(includeFailedResponseAlertProfileLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeMoMatchedContactsLayout
        flag 1 (0x2L): includeAddNewAlertProfileLayout
        flag 2 (0x4L): includeFailedResponseAlertProfileLayout
        flag 3 (0x8L): includeAddNewContactsLayout
        flag 4 (0x10L): includeAlertProfileHeader
        flag 5 (0x20L): null
    flag mapping end*/
}
