/*
 * Declares the typed view reference and the factory methods for this bottom-sheet layout, while
 * the concrete subclass holds the dirty-tracking state. Each inflate or bind overload that takes
 * no component passes DataBindingUtil's default component on to the overload that takes one. That
 * overload then inflates or binds R.layout.coming_soon_bottomsheet_layout through ViewDataBinding.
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
 * Binding for the “coming soon” bottom sheet; only its close icon is looked up.
 */
public abstract class ComingSoonBottomsheetLayoutBinding extends ViewDataBinding {
    /**
     * Set once in the constructor from the subclass's mapped views.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView imgClose;
    protected ComingSoonBottomsheetLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView imgClose) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgClose = imgClose;
    }
    @NonNull
    public static ComingSoonBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ComingSoonBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // root supplies the layout params and, when attachToRoot is true, becomes the parent of
        // the inflated sheet.
        return ViewDataBinding.<ComingSoonBottomsheetLayoutBinding>inflateInternal(inflater, R.layout.coming_soon_bottomsheet_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ComingSoonBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ComingSoonBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the layout params declared on the sheet's root are not
        // applied from this call.
        return ViewDataBinding.<ComingSoonBottomsheetLayoutBinding>inflateInternal(inflater, R.layout.coming_soon_bottomsheet_layout, null, false, bindingComponent);
    }
    @NonNull
    public static ComingSoonBottomsheetLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ComingSoonBottomsheetLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // view must be the root of a coming_soon_bottomsheet_layout, and the cast assumes bind
        // returns this binding type.
        return (ComingSoonBottomsheetLayoutBinding)bind(bindingComponent, view, R.layout.coming_soon_bottomsheet_layout);
    }
}
