/*
 * Declares six view references, the contact variable shared with the concrete subclass, and the
 * inflate and bind factories for R.layout.contact_item_row. Only the name and detail texts are
 * bound from the contact. The check box, the edit and delete icons and the divider are exposed
 * only as references, with no bound value. The overloads without a component pass
 * DataBindingUtil's default component on to those that take one.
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
 * Binding for one alert contact row: name, phone or e-mail, the edit and delete icons, a divider, and a check box used when contacts are picked.
 */
public abstract class ContactItemRowBinding extends ViewDataBinding {
    /**
     * Not bound from the contact, so its checked state is left to whoever holds the binding.
     */
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox checkbox;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView contactDetail;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView contactName;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView deleteContactBtn;
    /**
     * Typed as a plain View, so only View methods are available on it.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView editContactBtn;
    /**
     * Holds the last contact passed to setContact, or null until then.
     */
    @Bindable
    protected org.torvotor.alerts.data.model.ContactsUserModel mContact;
    /**
     * The subclass passes mapped-view indices 3, 2, 1, 5, 6 and 4 in this parameter order.
     */
    protected ContactItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatCheckBox checkbox
        , androidx.appcompat.widget.AppCompatTextView contactDetail
        , androidx.appcompat.widget.AppCompatTextView contactName
        , androidx.appcompat.widget.AppCompatImageView deleteContactBtn
        , View divider
        , androidx.appcompat.widget.AppCompatImageView editContactBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkbox = checkbox;
        this.contactDetail = contactDetail;
        this.contactName = contactName;
        this.deleteContactBtn = deleteContactBtn;
        this.divider = divider;
        this.editContactBtn = editContactBtn;
    }
    /**
     * The subclass stores the contact, marks bit 0x1 dirty and requests a rebind, so the texts
     * change on the next pass.
     */
    public abstract void setContact(@Nullable org.torvotor.alerts.data.model.ContactsUserModel contact);
    @Nullable
    public org.torvotor.alerts.data.model.ContactsUserModel getContact() {
        return mContact;
    }
    @NonNull
    public static ContactItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // root supplies the layout params and, when attachToRoot is true, becomes the row's
        // parent.
        return ViewDataBinding.<ContactItemRowBinding>inflateInternal(inflater, R.layout.contact_item_row, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ContactItemRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ContactItemRowBinding>inflateInternal(inflater, R.layout.contact_item_row, null, false, bindingComponent);
    }
    @NonNull
    public static ContactItemRowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactItemRowBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // view must be the root of a contact_item_row layout.
        return (ContactItemRowBinding)bind(bindingComponent, view, R.layout.contact_item_row);
    }
}
