/*
 * Finds the views of the multi-select contacts layout and places them in a 16-slot array, then
 * keeps two included layout bindings in step with itself. Its static tables tell mapBindings where
 * each view goes. Slot 0 is the root, slot 1 is the RelativeLayout that holds both includes, slots
 * 2 and 3 are the included bindings, and slots 4 to 15 come from view ids. The layout has no
 * variables of its own, so its work is passing things on to both included bindings: invalidation,
 * the pending check, the lifecycle owner and the binding pass. A whole-binding change in either
 * child sets a dirty bit here.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

public class MultiSelectAlertOtpContactsBindingImpl extends MultiSelectAlertOtpContactsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized for 16 slots. setIncludes(1, ...) states that the view at slot 1 hosts two
        // includes, pairing the first tag and layout with slot 2 and the second with slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1, 
            new String[] {"no_new_contacts_layout", "failed_no_contacts_response_layout"},
            new int[] {2, 3},
            new int[] {net.renraren.wagnetmobile.R.layout.no_new_contacts_layout, net.renraren.wagnetmobile.R.layout.failed_no_contacts_response_layout});
        // Each entry maps a view id to its slot in the bindings array; a number changed here must
        // match the index the constructor casts from.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.action_bar, 4);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.img_back, 5);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.tv_title, 6);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.img_add_contacts, 7);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.search_contact_layout, 8);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.sv_search_contact, 9);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.contact_recyclerView, 10);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.no_searched_contact_layout, 11);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.add_new_contact_btn, 12);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.otp_contact_shimmer_layout, 13);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.shimmer_view, 14);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.confirm_contact, 15);
    }

    /**
     * The RelativeLayout at slot 1 that holds both includes; it has no id entry and is kept here
     * only so its tag can be cleared.
     */
    @NonNull
    private final RelativeLayout mboundView1;

    public MultiSelectAlertOtpContactsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private MultiSelectAlertOtpContactsBindingImpl(DataBindingComponent bindingComponent, View root,
                                                   Object[] bindings) {
        // The count 2 reserves observed slots 0 and 1, which onFieldChange maps to the
        // failed-response binding and the no-new-contacts binding.
        super(bindingComponent, root, 2
                , (RelativeLayout) bindings[4]
                , (AppCompatButton) bindings[12]
                , (AppCompatButton) bindings[15]
                , (RecyclerView) bindings[10]
                , (AppCompatImageView) bindings[7]
                , (AppCompatImageView) bindings[5]
                , (net.renraren.wagnetmobile.databinding.FailedNoContactsResponseLayoutBinding) bindings[3]
                , (net.renraren.wagnetmobile.databinding.NoNewContactsLayoutBinding) bindings[2]
                , (LinearLayout) bindings[11]
                , (ShimmerFrameLayout) bindings[13]
                , (CoordinatorLayout) bindings[0]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[14]
                , (SearchView) bindings[9]
                , (AppCompatTextView) bindings[6]
        );
        // Registers each included binding with this one as a contained child before the first
        // invalidateAll passes refresh calls down to them.
        setContainedBinding(this.includeFailedResponseOtpContactsView);
        setContainedBinding(this.includeNoNewContactsLayout);
        this.mboundView1 = (RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the refresh bit and replaces any pending bits; both children are then
            // invalidated so the whole tree binds again.
            mDirtyFlags = 0x4L;
        }
        includeNoNewContactsLayout.invalidateAll();
        includeFailedResponseOtpContactsView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending here, even when this binding's own flags
        // are 0.
        if (includeNoNewContactsLayout.hasPendingBindings()) {
            return true;
        }
        if (includeFailedResponseOtpContactsView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the same owner on lets each included binding watch lifecycle-aware data under
        // the one this binding uses.
        includeNoNewContactsLayout.setLifecycleOwner(lifecycleOwner);
        includeFailedResponseOtpContactsView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any localFieldId other than 0 or 1 returns false, so only the two reserved slots can
        // mark this binding dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeFailedResponseOtpContactsView((net.renraren.wagnetmobile.databinding.FailedNoContactsResponseLayoutBinding) object, fieldId);
            case 1 :
                return onChangeIncludeNoNewContactsLayout((net.renraren.wagnetmobile.databinding.NoNewContactsLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeFailedResponseOtpContactsView(FailedNoContactsResponseLayoutBinding IncludeFailedResponseOtpContactsView, int fieldId) {
        switch (fieldId) {
            // Only BR._all, the id for a change to the whole child, sets this bit and returns
            // true; any other field id returns false and leaves the flags as they are.
            case net.renraren.wagnetmobile.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIncludeNoNewContactsLayout(NoNewContactsLayoutBinding IncludeNoNewContactsLayout, int fieldId) {
        switch (fieldId) {
            case net.renraren.wagnetmobile.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared without being read because no view here takes a bound value; the
        // pass only runs the pending bindings of the two children.
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // The children run in a fixed order: no-new-contacts first, then failed-response.
        executeBindingsOn(includeNoNewContactsLayout);
        executeBindingsOn(includeFailedResponseOtpContactsView);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeFailedResponseOtpContactsView
        flag 1 (0x2L): includeNoNewContactsLayout
        flag 2 (0x4L): null
    flag mapping end*/
}
