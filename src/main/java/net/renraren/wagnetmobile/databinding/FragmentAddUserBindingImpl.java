/*
 * Concrete binding for the add-user layout, with no variables or expressions. Its constructor maps
 * the tree into six slots, hands the five named views to the parent by slot, keeps the root linear
 * layout privately, then requests a rebind. The dirty mask is its only state, read and cleared
 * under the object's lock.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class FragmentAddUserBindingImpl extends FragmentAddUserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 5 follow the order of these puts, not the parent's parameter order; slot 0 is
        // the root, giving the 6 passed to mapBindings.
        sViewsWithIds.put(R.id.user_name_edit_text, 1);
        sViewsWithIds.put(R.id.control_text, 2);
        sViewsWithIds.put(R.id.control_type_text, 3);
        sViewsWithIds.put(R.id.add_user_button, 4);
        sViewsWithIds.put(R.id.cancel_add_user_button, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAddUserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAddUserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are reordered from slots to parameters: add button is slot 4, cancel button 5,
        // control text 2, control type text 3, name field 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            );
        // The root has no public field in the parent, so it is held here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // This layout declares no variables, so the value passed in is never stored.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This layout binds no expressions.
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}
