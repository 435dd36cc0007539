/*
 * Declares the views and bindable data for a row that shows one user a device is shared with: nine
 * child views, a DeviceSharedWithUser item and a click listener. A subclass implements the two
 * setters and fills the views. The static factories either inflate the item_device_shared_user
 * layout or bind a view that is already inflated, and each overload without a component falls back
 * to the default binding component.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvotor.valley365.accountmodule.data.model.DeviceSharedWithUser;
import com.torvotor.valley365.accountmodule.ui.adapters.DeviceSharedUserAdapter;

import net.renraren.wagnetmobile.R;

public abstract class ItemDeviceSharedUserBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView avatarIv;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final AppCompatTextView controlTv;

    @NonNull
    public final AppCompatImageView deleteIv;

    @NonNull
    public final View dividerView;

    @NonNull
    public final AppCompatImageView editIv;

    @NonNull
    public final AppCompatTextView lastnameTv;

    @NonNull
    public final AppCompatTextView nameTv;

    @NonNull
    public final AppCompatTextView userNameTv;

    /**
     * Holds the last value given to setItem, null until one is set; getItem returns it unchanged.
     */
    @Bindable
    protected DeviceSharedWithUser mItem;

    /**
     * The implementing subclass forwards the row's edit and delete clicks to this listener,
     * reading it at click time.
     */
    @Bindable
    protected DeviceSharedUserAdapter.UserItemClickListener mUserItemClick;

    /**
     * Only stores the view references, which the caller must pass already cast from the inflated
     * layout. _localFieldCount tells the superclass how many observed fields to track.
     */
    protected ItemDeviceSharedUserBinding(@NonNull Object _bindingComponent, @NonNull View _root,
        int _localFieldCount, @NonNull AppCompatImageView avatarIv,
        @NonNull ConstraintLayout contentLayout, @NonNull AppCompatTextView controlTv,
        @NonNull AppCompatImageView deleteIv, @NonNull View dividerView,
        @NonNull AppCompatImageView editIv, @NonNull AppCompatTextView lastnameTv,
        @NonNull AppCompatTextView nameTv, @NonNull AppCompatTextView userNameTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarIv = avatarIv;
        this.contentLayout = contentLayout;
        this.controlTv = controlTv;
        this.deleteIv = deleteIv;
        this.dividerView = dividerView;
        this.editIv = editIv;
        this.lastnameTv = lastnameTv;
        this.nameTv = nameTv;
        this.userNameTv = userNameTv;
    }

    public abstract void setItem(@Nullable DeviceSharedWithUser item);

    @Nullable
    public DeviceSharedWithUser getItem() {
        return mItem;
    }

    public abstract void setUserItemClick(
        @Nullable DeviceSharedUserAdapter.UserItemClickListener userItemClick);

    @Nullable
    public DeviceSharedUserAdapter.UserItemClickListener getUserItemClick() {
        return mUserItemClick;
    }

    /**
     * Inflates with the default component. With attachToRoot true the row is added to root; with
     * false, root only supplies layout parameters.
     */
    @NonNull
    public static ItemDeviceSharedUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDeviceSharedUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemDeviceSharedUserBinding>inflateInternal(inflater, R.layout.item_device_shared_user, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent (root null, attachToRoot false), so the row's root layout parameters
     * from the layout are not applied until it is added somewhere.
     */
    @NonNull
    public static ItemDeviceSharedUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDeviceSharedUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ItemDeviceSharedUserBinding>inflateInternal(inflater, R.layout.item_device_shared_user, null, false, component);
    }

    /**
     * Wraps a view that was already inflated from item_device_shared_user, using the default
     * component.
     */
    public static ItemDeviceSharedUserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemDeviceSharedUserBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (ItemDeviceSharedUserBinding)bind(component, view, R.layout.item_device_shared_user);
    }
}
