/*
 * Fills a shared-user row from a DeviceSharedWithUser and routes taps on its edit and delete icons
 * to a UserItemClickListener. setItem and setUserItemClick mark bits in mDirtyFlags and request a
 * rebind. executeBindings then copies four text fields from the item and, on a full rebind only,
 * attaches the two click listeners. The click path reads the current item and listener when a tap
 * arrives, so a listener set later takes effect without a rebind.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.renraren.wagnetmobile.R;

public class ItemDeviceSharedUserBindingImpl extends ItemDeviceSharedUserBinding implements net.renraren.wagnetmobile.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // avatar_iv and divider_view are found by id into slots 7 and 8. Neither has bound
        // attributes, so their tags are not cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.avatar_iv, 7);
        sViewsWithIds.put(R.id.divider_view, 8);
    }
    /**
     * Source id 1 is the edit listener and id 2 the delete listener, matching the switch in
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemDeviceSharedUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: slot 0 is the root ConstraintLayout, which also serves as contentLayout;
        // slots 1 to 6 are tagged views; slots 7 and 8 come from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemDeviceSharedUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.view.View) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.contentLayout.setTag(null);
        this.controlTv.setTag(null);
        this.deleteIv.setTag(null);
        this.editIv.setTag(null);
        this.lastnameTv.setTag(null);
        this.nameTv.setTag(null);
        this.userNameTv.setTag(null);
        setRootTag(root);
        mCallback1 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 1);
        mCallback2 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 2);
        // Sets the full-rebind bit 0x4, so the first pass fills the text and attaches both
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 9 and 13 match the ids the two setters notify; any other id returns false.
        if (9 == variableId) {
            setItem((com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser) variable);
        }
        else if (13 == variableId) {
            setUserItemClick((com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter.UserItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser Item) {
        // Bit 0x1 reaches the text update through mask 0x5. The 0x2 bit from setUserItemClick
        // matches no view update, because the listener is only read on click.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setUserItemClick(@Nullable com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter.UserItemClickListener UserItemClick) {
        this.mUserItemClick = UserItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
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
        java.lang.String itemSharedWithUsernameDeviceSharedWithUserItemSharedWithUsername = null;
        java.lang.String itemFirstName = null;
        java.lang.String itemControl = null;
        com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser item = mItem;
        com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter.UserItemClickListener userItemClick = mUserItemClick;
        java.lang.String itemLastName = null;

        // 0x5 means either the item changed or a full rebind is due.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null item all four strings stay null, which blanks the text views instead
                // of leaving earlier values.
                if (item != null) {
                    // read item.sharedWithUsername
                    itemSharedWithUsernameDeviceSharedWithUserItemSharedWithUsername = item.getShared_with_username();
                    // read item.firstName
                    itemFirstName = item.getFirst_name();
                    // read item.control
                    itemControl = item.getControl();
                    // read item.lastName
                    itemLastName = item.getLast_name();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.controlTv, itemControl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastnameTv, itemLastName);
            // nameTv shows the first name, and userNameTv shows the shared-with username.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameTv, itemFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userNameTv, itemSharedWithUsernameDeviceSharedWithUserItemSharedWithUsername);
        }
        // Attached only on a full rebind, since the listener objects themselves never change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.deleteIv.setOnClickListener(mCallback2);
            this.editIv.setOnClickListener(mCallback1);
        }
    }
    /**
     * Passes the item as it is at click time, which may be null. Without a listener the tap does
     * nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // item
        com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser item = mItem;
        // userItemClick
        com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter.UserItemClickListener userItemClick = mUserItemClick;
        // userItemClick != null
        boolean userItemClickJavaLangObjectNull = false;


        switch(sourceId) {
            case 1: {
                // userItemClick != null
                userItemClickJavaLangObjectNull = (userItemClick) != (null);
                if (userItemClickJavaLangObjectNull) {



                    // editIv, id 1, calls onUserUpdateClicked, and deleteIv, id 2, calls
                    // onUserDeleteClicked; both receive the row's current item.
                    userItemClick.onUserUpdateClicked(item);
                }
                break;
            }
            case 2: {
                // userItemClick != null
                userItemClickJavaLangObjectNull = (userItemClick) != (null);
                if (userItemClickJavaLangObjectNull) {



                    userItemClick.onUserDeleteClicked(item);
                }
                break;
            }
        }
    }
    // bits: 0x1 item, 0x2 userItemClick, 0x4 rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
