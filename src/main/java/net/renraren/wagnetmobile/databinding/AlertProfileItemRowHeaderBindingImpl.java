/*
 * Concrete binding for the alert profile list header: it maps the header's root, its create button
 * and its contacts text into the superclass fields. The header has no expressions that read data,
 * so executeBindings writes no view and only clears the pending flags. setAlerts simply keeps the
 * reference for getAlerts.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class AlertProfileItemRowHeaderBindingImpl extends AlertProfileItemRowHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The button and the text view have ids but no bindings; they get slots 1 and 2, and the
        // root LinearLayout fills slot 0.
        sViewsWithIds.put(R.id.create_new_alert, 1);
        sViewsWithIds.put(R.id.manage_contacts, 2);
    }

    public AlertProfileItemRowHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0 and the two id-mapped views at 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AlertProfileItemRowHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        // Only the root carried a binding tag, so it is the only view whose tag is cleared.
        this.alertProfileHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the single flag used by this binding so hasPendingBindings is true until
                // the next pass.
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
        if (2 == variableId) {
            setAlerts((org.torvotor.alerts.data.model.AlertProfilesByUserResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference without setting mDirtyFlags or requesting a rebind, since
     * executeBindings reads no variable.
     */
    @Override
    public void setAlerts(@Nullable org.torvotor.alerts.data.model.AlertProfilesByUserResponse Alerts) {
        this.mAlerts = Alerts;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flags; with nothing bound, clearing them is the whole pass.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
