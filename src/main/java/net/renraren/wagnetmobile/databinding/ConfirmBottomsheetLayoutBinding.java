/*
 * Declares the four view references, the bottom-sheet data variable the concrete subclass binds,
 * and the inflate and bind factories. The data is kept in mBottosheetData and read back by
 * getBottosheetData. setBottosheetData is left to the subclass, which stores the value, marks it
 * dirty and schedules a rebind. The overloads without a component pass DataBindingUtil's default
 * component on to those that take one, and all of them use R.layout.confirm_bottomsheet_layout.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

/**
 * Binding for the confirmation bottom sheet: title, description, and the confirm and cancel buttons, all filled from a BottomSheetData.
 */
public abstract class ConfirmBottomsheetLayoutBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton buttonCancel;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton buttonConfirm;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView descriptionTv;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleTv;
    /**
     * Written only by the subclass's setter; it is null until data is first set.
     */
    @Bindable
    protected com.torvotor.valley365.utilities.BottomSheetData mBottosheetData;
    /**
     * The subclass passes mapped-view indices 4, 3, 2 and 1 in this parameter order.
     */
    protected ConfirmBottomsheetLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton buttonCancel
        , androidx.appcompat.widget.AppCompatButton buttonConfirm
        , androidx.appcompat.widget.AppCompatTextView descriptionTv
        , androidx.appcompat.widget.AppCompatTextView titleTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonCancel = buttonCancel;
        this.buttonConfirm = buttonConfirm;
        this.descriptionTv = descriptionTv;
        this.titleTv = titleTv;
    }
    /**
     * The subclass stores the value, sets dirty bit 0x1 and requests a rebind, so the texts update
     * on the next binding pass rather than at once.
     */
    public abstract void setBottosheetData(@Nullable com.torvotor.valley365.utilities.BottomSheetData bottosheetData);
    @Nullable
    public com.torvotor.valley365.utilities.BottomSheetData getBottosheetData() {
        return mBottosheetData;
    }
    @NonNull
    public static ConfirmBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ConfirmBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // root supplies the layout params and, when attachToRoot is true, becomes the sheet's
        // parent.
        return ViewDataBinding.<ConfirmBottomsheetLayoutBinding>inflateInternal(inflater, R.layout.confirm_bottomsheet_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ConfirmBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ConfirmBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ConfirmBottomsheetLayoutBinding>inflateInternal(inflater, R.layout.confirm_bottomsheet_layout, null, false, bindingComponent);
    }
    @NonNull
    public static ConfirmBottomsheetLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ConfirmBottomsheetLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // view must be the root of a confirm_bottomsheet_layout.
        return (ConfirmBottomsheetLayoutBinding)bind(bindingComponent, view, R.layout.confirm_bottomsheet_layout);
    }
}
