/*
 * Concrete binding for sis_favorite_list_item that turns the bound SISFavorite's selected state
 * into view state. setSisFavorite stores the favorite, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2. executeBindings snapshots and clears the bits under the lock,
 * then recomputes the select image visibility and the select button's alpha and enabled state
 * whenever either bit is set. Only the select image and select button are updated; the other views
 * are just mapped.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SISFavorite;

public class SisFavoriteListItemBindingImpl extends SisFavoriteListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only slots 3 to 6 come from view ids. The root (0), the select image (1) and the select
        // button (2) have no id entry here; mapBindings fills those slots from the binding tags in
        // the layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.table_button_fl, 3);
        sViewsWithIds.put(R.id.table_button, 4);
        sViewsWithIds.put(R.id.angle, 5);
        sViewsWithIds.put(R.id.delete_button, 6);
    }

    public SisFavoriteListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, 0 to 6, covering all seven views passed to the parent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SisFavoriteListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot numbers, for example bindings[2] for selectButton, bindings[1]
        // for selectImage and bindings[0] for the root ConstraintLayout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (net.renraren.wagnetmobile.views.TableGraphicButton) bindings[4]
            , (net.renraren.wagnetmobile.utilities.RoundedFrameLayout) bindings[3]
            );
        // These three views were located through their binding tags, so the tags are cleared after
        // mapping and the root is then tagged with this binding.
        this.selectButton.setTag(null);
        this.selectImage.setTag(null);
        this.sisFavoriteItemLyt.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation, separate from the 0x1 bit that setSisFavorite
                // sets, and executeBindings reacts to either.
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
        // Variable id 12 is the one this binding routes to setSisFavorite; any other id leaves
        // everything unchanged and returns false, so the caller can tell it was not accepted.
        if (12 == variableId) {
            setSisFavorite((net.renraren.wagnetmobile.dataobjects.SISFavorite) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSisFavorite(@Nullable net.renraren.wagnetmobile.dataobjects.SISFavorite SisFavorite) {
        // The field is assigned before the bit is set, so a rebind triggered by the bit always
        // reads the new favorite.
        this.mSisFavorite = SisFavorite;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 12 that setVariable accepts, so observers of this binding hear about
        // the new favorite before the rebind is requested.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a setter that runs during this pass
        // sets a fresh bit, which triggers a later rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SISFavorite sisFavorite = mSisFavorite;
        // Starts at 0, which is View.VISIBLE, so the image stays visible unless the favorite is
        // not selected.
        int selectImageVisibility = 0;
        float selectButtonAlpha;
        boolean selectButtonEnabled;

        // The mask 0x3 covers both the setter bit (0x1) and the invalidate bit (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            boolean sisFavoriteSelected;
            // A null favorite is treated as not selected, so clearing the binding hides the image
            // and re-enables the button.
            if (sisFavorite != null) {
                sisFavoriteSelected = sisFavorite.getSelected();
            }
            else {
                sisFavoriteSelected = false;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (sisFavoriteSelected) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }
            // a selected favorite shows its check image and dims the select button
            if (!sisFavoriteSelected) {
                selectImageVisibility = View.INVISIBLE;
            }
            // Worked example: selected true gives a visible image, alpha 0.5 and a disabled
            // button; selected false gives an INVISIBLE image, alpha 1.0 and an enabled button.
            selectButtonAlpha = sisFavoriteSelected ? 0.5f : 1.0f;
            selectButtonEnabled = !sisFavoriteSelected;
        }
        else {
            // These placeholder values are never applied, because the block below runs only under
            // the same 0x3 mask.
            selectButtonAlpha = 0f;
            selectButtonEnabled = false;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // View.setAlpha exists from API level 11, so on older builds only the enabled state
            // and the visibility change.
            if (getBuildSdkInt() >= 11) {
                this.selectButton.setAlpha(selectButtonAlpha);
            }
            this.selectButton.setEnabled(selectButtonEnabled);
            this.selectImage.setVisibility(selectImageVisibility);
        }
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2 before
     * the first rebind.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
