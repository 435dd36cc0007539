/*
 * Binds the position-settings screen's views and keeps the back button's visibility tied to the
 * view model's isAngleEditTextFocused LiveData. The constructor maps five views and then calls
 * invalidateAll to queue a first rebind. Setting a view model or a change in the LiveData sets
 * bits in mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the
 * lock, reads the LiveData again from the current view model, registers it as observed field 0,
 * and shows the button when the value is true. The bits are 0x1 for a LiveData change, 0x2 for a
 * new view model and 0x4 for a full invalidation.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.MapView;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel;

public class ActivityOtPositionSettingsBindingImpl extends ActivityOtPositionSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 2 to 4 are found by view id. Slot 0 is the root, and slot 1 holds the back button,
        // which is not listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.map_layout, 2);
        sViewsWithIds.put(R.id.pivotMap, 3);
        sViewsWithIds.put(R.id.bottom_sheet_container, 4);
    }

    public ActivityOtPositionSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-element array (slots 0 to 4); its indexes must match the casts
        // in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityOtPositionSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed fields and covers the single LiveData registered at index
        // 0 in executeBindings.
        super(bindingComponent, root, 1
            , (AppCompatImageView) bindings[1]
            , (FrameLayout) bindings[4]
            , (CoordinatorLayout) bindings[0]
            , (FrameLayout) bindings[2]
            , (MapView) bindings[3]
            );
        // Clears the tags of the root and the back button. setRootTag then attaches this binding
        // to the root.
        this.backButton.setTag(null);
        this.coordinateLayout.setTag(null);
        setRootTag(root);
        // Sets the full-invalidate bit so the first executeBindings pass sets the back button's
        // visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so earlier bits are dropped; 0x4 alone still
                // passes the 0x7 check in executeBindings.
                mDirtyFlags = 0x4L;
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
        // 14 is the id this binding uses for its view model, and setViewModel notifies with the
        // same id. Any other id leaves the binding unchanged and returns false.
        if (14 == variableId) {
            setViewModel((OTPositionSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable OTPositionSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings read isAngleEditTextFocused from the new view
            // model and move the observation to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Index 0 is the only observed field, the LiveData registered in executeBindings;
                // other indexes report no change.
                return onChangeViewModelIsAngleEditTextFocused((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsAngleEditTextFocused(MutableLiveData<Boolean> ViewModelIsAngleEditTextFocused, int fieldId) {
        // field id 0 means "all properties changed"
        if (fieldId == 0) {
            synchronized(this) {
                    // Setting bit 0x1 and returning true tells the base class that a rebind is
                    // needed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits in one locked step means a change that arrives during
            // binding sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OTPositionSettingsViewModel viewModel = mViewModel;
        int viewModelBackButtonVisibilityViewVISIBLEViewGONE = 0;
        MutableLiveData<Boolean> viewModelIsAngleEditTextFocused = null;
        boolean viewModelIsAngleEditTextFocusedGetValue = false;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isAngleEditTextFocused
                    viewModelIsAngleEditTextFocused = viewModel.isAngleEditTextFocused();
                }
                // With no view model this registers null, which drops any earlier observer on slot
                // 0, so an old view model's LiveData no longer triggers rebinds.
                updateLiveDataRegistration(0, viewModelIsAngleEditTextFocused);


                // read viewModel.isAngleEditTextFocused.getValue()
                viewModelIsAngleEditTextFocusedGetValue = ViewDataBinding.safeUnbox(viewModelIsAngleEditTextFocused != null ? viewModelIsAngleEditTextFocused.getValue() : null);
            // Bits 0x8 and 0x10 record which branch the value took. They are set only on the local
            // copy and are not read again in this pass.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsAngleEditTextFocusedGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.isAngleEditTextFocused.getValue() ? View.VISIBLE : View.GONE
                viewModelBackButtonVisibilityViewVISIBLEViewGONE = ((viewModelIsAngleEditTextFocusedGetValue) ? (View.VISIBLE) : (View.GONE));
        }
        // Example: if isAngleEditTextFocused holds true, the button becomes VISIBLE. If it holds
        // false or null, or there is no view model, safeUnbox gives false and the button becomes
        // GONE.
        if ((dirtyFlags & 0x7L) != 0) {

            this.backButton.setVisibility(viewModelBackButtonVisibilityViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
