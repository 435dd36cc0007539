/*
 * Concrete binding for the add-alert-profile layout. mapBindings fills three slots: the root
 * LinearLayout at 0, and the button and text found by id at 1 and 2. The constructor casts these
 * into the parent's fields. With no variables or observed data, executeBindings only clears the
 * dirty bits.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class AddNewAlertProfileLayoutBindingImpl extends AddNewAlertProfileLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.create_profile_btn, 1);
        sViewsWithIds.put(R.id.learn_more_text, 2);
    }

    public AddNewAlertProfileLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot indexes in sViewsWithIds must agree with the casts below; a slot holding a view
        // of another type makes its cast throw ClassCastException.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AddNewAlertProfileLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (AppCompatButton) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        // Clears the root's plain tag; setRootTag then attaches this binding to the root so bind
        // can find it later.
        this.addNewAlertProfileLayout.setTag(null);
        setRootTag(root);
        // Queues one rebind; since there are no expressions, it changes no view.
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
        // Returns true from invalidateAll until executeBindings clears the bits.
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so resetting the flags is the whole pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
