/*
 * Implements the contact-form binding for a layout without variables or expressions, so its real
 * work is locating the views once and handing them to the parent constructor. The static
 * sViewsWithIds table maps each view id to a slot in the array that mapBindings fills. The private
 * constructor then casts each slot to the type the parent expects. The dirty-flag methods keep the
 * base class's rebind cycle working, but executeBindings has no view to update, so it only clears
 * the flag.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

@SuppressWarnings("unchecked")
public class CreateContactLayoutBindingImpl extends CreateContactLayoutBinding  {

    /**
     * A null value tells mapBindings there are no included layouts with bindings of their own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the bindings array. For example, R.id.et_email
        // is put at 12, so bindings[12] becomes etEmail in the constructor below. Slot 0 is left
        // for the root ScrollView, and every slot must stay below the 25 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.coordinate_layout, 1);
        sViewsWithIds.put(R.id.root_layout, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.img_close, 5);
        sViewsWithIds.put(R.id.tv_name_label, 6);
        sViewsWithIds.put(R.id.et_name, 7);
        sViewsWithIds.put(R.id.tv_sendalert_label, 8);
        sViewsWithIds.put(R.id.ly_buttons, 9);
        sViewsWithIds.put(R.id.tv_phone, 10);
        sViewsWithIds.put(R.id.tv_email, 11);
        sViewsWithIds.put(R.id.et_email, 12);
        sViewsWithIds.put(R.id.ly_sendemailtest, 13);
        sViewsWithIds.put(R.id.tv_sendtest_email, 14);
        sViewsWithIds.put(R.id.tv_email_sending, 15);
        sViewsWithIds.put(R.id.ly_phone_details, 16);
        sViewsWithIds.put(R.id.et_phonenumber, 17);
        sViewsWithIds.put(R.id.tv_phone_num_hint_label, 18);
        sViewsWithIds.put(R.id.spinner_carrier, 19);
        sViewsWithIds.put(R.id.ly_sendtest, 20);
        sViewsWithIds.put(R.id.tv_sendtest, 21);
        sViewsWithIds.put(R.id.tv_sending, 22);
        sViewsWithIds.put(R.id.tv_international_carrier_info, 23);
        sViewsWithIds.put(R.id.create_contact_button, 24);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    /**
     * mapBindings walks the view tree under root once and returns 25 slots, covering indexes 0 to
     * 24. The mapping is done inside the this(...) argument because Java allows no statement
     * before that call.
     */
    public CreateContactLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private CreateContactLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing observable is bound. Argument order must
        // match the parent constructor: slot 1 becomes coordinateLayout, slot 24 becomes
        // createContactButton, and so on. Changing a slot in sViewsWithIds therefore requires
        // changing the matching cast here.
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[24]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[12]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[7]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        // Slot 0 holds the layout's root ScrollView. It has no entry in sViewsWithIds and is kept
        // only in this private field.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag used to locate the root so the tag is free for app use. setRootTag then
        // records this binding on root so it can be looked up from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the pending flag and schedules a first rebind, so hasPendingBindings reports true
        // until executeBindings has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this class defines, so plain assignment loses no other bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock as the writers, so a flag set on another thread
            // is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There is no variable to store, so the value is not kept and true is returned for every
        // id.
        boolean variableSet = true;
            return variableSet;
    }
    // No local fields are observed, so no field change needs a rebind.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is bound to data, so a binding pass only resets the flag. After this,
            // hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
