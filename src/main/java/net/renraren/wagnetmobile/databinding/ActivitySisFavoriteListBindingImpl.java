/*
 * Concrete binding for the favorites-list layout. It maps four views into slots 0 to 3, hands
 * slots 1 to 3 to the parent's fields, and keeps the ConstraintLayout root in mboundView0. It
 * declares no variables or observed fields, so a rebind only clears the single invalidate bit and
 * changes no view.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valleythreesixfive.R;

import net.renraren.wagnetmobile.views.LoadingBarView;

public class ActivitySisFavoriteListBindingImpl extends ActivitySisFavoriteListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor. title_tv and
        // loadingBarView come from the imported R, while viewdeveloper is read from the net.renraren
        // R.
        sViewsWithIds.put(R.id.title_tv, 1);
        sViewsWithIds.put(net.renraren.wagnetmobile.R.id.viewdeveloper, 2);
        sViewsWithIds.put(R.id.loadingBarView, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivitySisFavoriteListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the slot count: slot 0 is the root, and slots 1 to 3 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivitySisFavoriteListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (LoadingBarView) bindings[3]
            , (AppCompatTextView) bindings[1]
            , (RecyclerView) bindings[2]
            );
        // The root is kept in a private field because the parent declares no public field for it.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and requests a rebind, which here only clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // After this call the bits stay at exactly 0x1 until executeBindings resets them,
                // so hasPendingBindings reports true in between.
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the same lock that invalidateAll uses keeps hasPendingBindings consistent
        // across threads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
