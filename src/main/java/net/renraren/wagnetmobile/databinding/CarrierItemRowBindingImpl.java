/*
 * Binds a carrier model to a row layout. setCarrier stores the model, marks it dirty and schedules
 * a rebind; executeBindings then copies the carrier's name into contactName. The dirty bits are
 * read and cleared under the object's lock, so a change made while bindings run is kept for the
 * next pass.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class CarrierItemRowBindingImpl extends CarrierItemRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public CarrierItemRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps two views, index 0 the row layout and index 1 the text view; no views are looked up
        // by id, since sViewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CarrierItemRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.contactName.setTag(null);
        this.rowLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes the text even if setCarrier is never
        // called, in which case the text is null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means everything is invalid and 0x1 means the carrier changed;
                // executeBindings tests 0x3, so either bit updates the text.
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
        // 4 is the carrier variable's id; for any other id the method returns false and changes
        // nothing.
        if (4 == variableId) {
            setCarrier((org.torvotor.alerts.data.model.CarriersByUserModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCarrier(@Nullable org.torvotor.alerts.data.model.CarriersByUserModel carrier) {
        this.mCarrier = carrier;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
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
        org.torvotor.alerts.data.model.CarriersByUserModel carrier = mCarrier;
        String carrierName = null;
        // Example: after only setCarrier, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the name
        // is read; a null carrier leaves the text null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (carrier != null) {
                carrierName = carrier.getName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactName, carrierName);
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
