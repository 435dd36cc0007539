/*
 * Concrete binding for select_carrier_bottomsheet_layout. The constructor maps the root and four
 * id-bearing views into a five-slot array and passes them to the parent's final fields. With no
 * variables, invalidateAll only sets one dirty flag and requests a rebind, and executeBindings
 * only clears that flag.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class SelectCarrierBottomsheetLayoutBindingImpl extends SelectCarrierBottomsheetLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 4 come from view ids; slot 0 is reserved for the root, so it has no entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.img_close, 2);
        sViewsWithIds.put(R.id.sv_search_carrier, 3);
        sViewsWithIds.put(R.id.carrier_recyclerView, 4);
    }

    public SelectCarrierBottomsheetLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SelectCarrierBottomsheetLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields, so the count is 0. The casts follow the slot numbers above, for
        // example bindings[4] for carrier_recyclerView and bindings[0] for the root.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.SearchView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // The root's mapping tag is cleared once it has been read, and the root is then tagged
        // with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x1; the field initializer has already run by
        // this point.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag, 0x1, stands for the whole binding being stale.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Shares the lock with every writer of mDirtyFlags, so it sees a consistent value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is evaluated against the views; clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }

    /**
     * Initialized to all ones, but the constructor's invalidateAll replaces it before first use.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
