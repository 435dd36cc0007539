/*
 * Declares the binding for a header row: a single TextView plus a bindable title string whose
 * setter a subclass implements. The static inflate and bind methods create the binding for the
 * item_header layout or attach it to a view already inflated from that layout. The overloads
 * without a component use the default one.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public abstract class ItemHeaderBinding extends ViewDataBinding {

    @NonNull
    public final TextView headerTitle;

    /**
     * The last title given to setHeaderTitle, null until one is set; getHeaderTitle returns it
     * unchanged.
     */
    @Bindable
    protected String mHeaderTitle;

    /**
     * Only stores the header view; the caller passes it already cast from the inflated layout.
     */
    protected ItemHeaderBinding(@NonNull Object _bindingComponent, @NonNull View _root,
        int _localFieldCount, @NonNull TextView headerTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerTitle = headerTitle;
    }

    public abstract void setHeaderTitle(@Nullable String headerTitle);

    @Nullable
    public String getHeaderTitle() {
        return mHeaderTitle;
    }

    /**
     * With attachToRoot true the header is added to root; with false, root only supplies layout
     * parameters.
     */
    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the header must be added to a container by the caller.
     */
    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ItemHeaderBinding>inflateInternal(inflater, R.layout.item_header, null, false, component);
    }

    /**
     * Assumes the view was inflated from item_header, and uses the default component.
     */
    public static ItemHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemHeaderBinding)bind(component, view, R.layout.item_header);
    }
}
