/*
 * Declares the views and the bindable carrier variable for one carrier list row, plus static
 * helpers that inflate carrier_item_row or wrap an existing view. The contact text and the row
 * layout are fixed at construction. The carrier is written through the abstract setCarrier, which
 * a concrete subclass supplies along with how the row displays it.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

import org.torvotor.alerts.data.model.CarriersByUserModel;

public abstract class CarrierItemRowBinding extends ViewDataBinding {
    /**
     * Text view and row container from the layout, set once by the constructor.
     */
    @NonNull
    public final AppCompatTextView contactName;
    @NonNull
    public final LinearLayout rowLayout;
    /**
     * The carrier shown in this row, returned by getCarrier and written only through the
     * subclass's setCarrier.
     */
    @Bindable
    protected CarriersByUserModel mCarrier;
    /**
     * The two view arguments are stored in order, so a subclass must pass the text view first and
     * the layout second.
     */
    protected CarrierItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    AppCompatTextView contactName, LinearLayout rowLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contactName = contactName;
        this.rowLayout = rowLayout;
    }
    public abstract void setCarrier(@Nullable CarriersByUserModel Carrier);
    @Nullable
    public CarriersByUserModel getCarrier() {
        return mCarrier;
    }
    /**
     * Uses the default binding component and delegates to the overload that names the layout.
     */
    @NonNull
    public static CarrierItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates carrier_item_row under root, attaching only when attachToRoot is true, and returns
     * its binding.
     */
    @NonNull
    @Deprecated
    public static CarrierItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<CarrierItemRowBinding>inflateInternal(inflater, R.layout.carrier_item_row, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CarrierItemRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CarrierItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<CarrierItemRowBinding>inflateInternal(inflater, R.layout.carrier_item_row, null, false, bindingComponent);
    }
    /**
     * Wraps an already inflated carrier row view using the default component.
     */
    @NonNull
    public static CarrierItemRowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast relies on the view having been inflated from carrier_item_row, whose layout id is
     * passed to pick the binding.
     */
    @NonNull
    @Deprecated
    public static CarrierItemRowBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (CarrierItemRowBinding)bind(bindingComponent, view, R.layout.carrier_item_row);
    }
}
