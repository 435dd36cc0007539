/*
 * Finds the views of no_new_contacts_layout and places them in two slots: the root LinearLayout at
 * 0 and the add_new_contact_btn button at 1. One dirty bit tracks whether a pass is due. No values
 * are bound into the views, so a pass just clears that bit. As the child of the multi-select
 * contacts binding, its invalidateAll and its passes are triggered from that parent.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class NoNewContactsLayoutBindingImpl extends NoNewContactsLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The root needs no entry because mapBindings always places it at slot 0; only the button
        // is found by its id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.add_new_contact_btn, 1);
    }

    public NoNewContactsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 covers slots 0 and 1, matching the two indices the constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private NoNewContactsLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                           Object[] bindings) {
        // Zero observed fields means onFieldChange never has an object to handle.
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[1]
                , (LinearLayout) bindings[0]
        );
        // The root's layout marker is cleared so the view carries only the tag set by setRootTag.
        this.addNewContactsView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the single 0x1 bit and requests a rebind; hasPendingBindings stays true until
            // executeBindings zeroes the flags.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
          return variableSet;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
