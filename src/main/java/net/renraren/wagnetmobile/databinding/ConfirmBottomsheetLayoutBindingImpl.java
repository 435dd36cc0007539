/*
 * Concrete binding for the confirm sheet. It maps five views by position (root 0, title 1,
 * description 2, confirm 3, cancel 4), and its single variable, the bottom-sheet data, drives all
 * four texts. setBottosheetData sets dirty bit 0x1 and requests a rebind, and invalidateAll sets
 * 0x2. executeBindings takes and clears the bits under the lock and, if either bit is set, reads
 * the four strings and writes them all in one pass.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class ConfirmBottomsheetLayoutBindingImpl extends ConfirmBottomsheetLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is found by id; every view is reached through its mapped index.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ConfirmBottomsheetLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ConfirmBottomsheetLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices line up with the parent's parameter order: cancel 4, confirm 3, description
        // 2, title 1.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // Each mapped view's tag is cleared once it has been picked up.
        this.buttonCancel.setTag(null);
        this.buttonConfirm.setTag(null);
        this.descriptionTv.setTag(null);
        this.titleTv.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces a first pass so the views are written before any data arrives; with no data, all
        // four texts are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 3 is the id of the bottom-sheet data variable; any other id returns false and leaves the
        // binding untouched.
        if (3 == variableId) {
            setBottosheetData((com.torvotor.valley365.utilities.BottomSheetData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setBottosheetData(@Nullable com.torvotor.valley365.utilities.BottomSheetData bottosheetData) {
        this.mBottosheetData = bottosheetData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the data property changed, before the views
        // themselves are rewritten.
        notifyPropertyChanged(3);
        super.requestRebind();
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
        com.torvotor.valley365.utilities.BottomSheetData bottosheetData = mBottosheetData;
        String title = null;
        String desc = null;
        String submit = null;
        String dismiss = null;
        // Example: invalidateAll gives 0x2 and setBottosheetData then adds 0x1, so 0x3 & 0x3 is
        // nonzero and one pass reads all four fields; a null data object leaves every text null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (bottosheetData != null) {
                title = bottosheetData.getTitle();
                desc = bottosheetData.getDesc();
                submit = bottosheetData.getBtnLabelSubmit();
                dismiss = bottosheetData.getBtnLabelDismiss();
            }
        }
        // All four texts are rewritten together, because one dirty bit covers the whole data
        // object.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTv, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionTv, desc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonConfirm, submit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonCancel, dismiss);
        }
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
}
