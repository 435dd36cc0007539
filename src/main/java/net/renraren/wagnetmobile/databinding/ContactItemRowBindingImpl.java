/*
 * Concrete binding for a contact row. It maps seven views, keeps the contact in mContact, and on
 * each pass writes the name plus a detail line that depends on the alert type. setContact sets
 * dirty bit 0x1 and requests a rebind, and invalidateAll sets 0x2. executeBindings takes and
 * clears the bits under the lock and then reads the contact once.
 */
package net.renraren.wagnetmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

public class ContactItemRowBindingImpl extends ContactItemRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The check box, the edit and delete icons and the divider are found by id at indices 3 to
        // 6; the name (1) and detail (2) views carry the bound text.
        sViewsWithIds.put(R.id.checkbox, 3);
        sViewsWithIds.put(R.id.edit_contact_btn, 4);
        sViewsWithIds.put(R.id.delete_contact_btn, 5);
        sViewsWithIds.put(R.id.divider, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ContactItemRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus six views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContactItemRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (View) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            );
        this.contactDetail.setTag(null);
        this.contactName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes both texts, which are null if no contact
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 5 is the contact variable's id; any other id returns false and changes nothing.
        if (5 == variableId) {
            setContact((org.torvotor.alerts.data.model.ContactsUserModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setContact(@Nullable org.torvotor.alerts.data.model.ContactsUserModel contact) {
        this.mContact = contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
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
        org.torvotor.alerts.data.model.ContactsUserModel contact = mContact;
        String contactNameText = null;
        String contactDetailText = null;
        if ((dirtyFlags & 0x3L) != 0) {
            if (contact != null) {
                contactNameText = contact.getName();
                // Alert type 1 is a phone contact (number and carrier), any other an e-mail one.
                if (contact.getAlertTypeId() == 1) {
                    // Example: phone "12345" with carrier "CarrierA" gives "12345, CarrierA", and
                    // a null carrier gives just "12345".
                    contactDetailText = contact.getCarrierName() != null
                            ? contact.getPhoneNumber() + ", " + contact.getCarrierName()
                            : contact.getPhoneNumber();
                } else {
                    // Any alert type other than 1 shows the e-mail; a null e-mail clears the text.
                    contactDetailText = contact.getEmail();
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both texts are rewritten on every pass that has a dirty bit, including being set to
            // null when the contact is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactName, contactNameText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactDetail, contactDetailText);
        }
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces the value with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
