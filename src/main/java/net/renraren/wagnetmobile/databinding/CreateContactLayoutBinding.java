/*
 * Exposes the views of create_contact_layout as typed fields and provides static entry points that
 * either inflate that layout or wrap a copy of it that is already inflated. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.create_contact_layout, and every bind
 * overload ends in the static ViewDataBinding.bind with the same id. The object returned is
 * therefore whatever subclass the data binding library creates for that layout id. The class holds
 * no variables or bound data, so callers read and change the views directly through its fields.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.R;

/**
 * Unchecked warnings are suppressed because inflateInternal returns a generic binding type that is
 * cast to this class without a runtime check.
 */
@SuppressWarnings("unchecked")
public abstract class CreateContactLayoutBinding extends ViewDataBinding {

    /**
     * Each view field is final and set once in the constructor. Every view is in the single
     * create_contact_layout, so none is null.
     */
    @NonNull
    public final CoordinatorLayout coordinateLayout;


    @NonNull
    public final AppCompatButton createContactButton;


    @NonNull
    public final AppCompatEditText etEmail;


    @NonNull
    public final AppCompatEditText etName;


    @NonNull
    public final AppCompatEditText etPhonenumber;


    @NonNull
    public final AppCompatImageView imgClose;


    @NonNull
    public final LinearLayout lyButtons;


    @NonNull
    public final ConstraintLayout lyPhoneDetails;


    @NonNull
    public final LinearLayout lySendemailtest;


    @NonNull
    public final LinearLayout lySendtest;


    @NonNull
    public final ProgressBar progressBar;


    @NonNull
    public final ConstraintLayout rootLayout;


    @NonNull
    public final AppCompatTextView spinnerCarrier;


    @NonNull
    public final AppCompatTextView tvEmail;


    @NonNull
    public final AppCompatTextView tvEmailSending;


    @NonNull
    public final AppCompatTextView tvInternationalCarrierInfo;


    @NonNull
    public final AppCompatTextView tvNameLabel;


    @NonNull
    public final AppCompatTextView tvPhone;


    @NonNull
    public final AppCompatTextView tvPhoneNumHintLabel;


    @NonNull
    public final AppCompatTextView tvSendalertLabel;


    @NonNull
    public final AppCompatTextView tvSending;


    @NonNull
    public final AppCompatTextView tvSendtest;


    @NonNull
    public final AppCompatTextView tvSendtestEmail;


    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Receives the root view and then each mapped view, in the same order as the fields. The
     * caller casts each argument from a bindings array, so two arguments of the same type, such as
     * the three edit texts, could be swapped without a compile error and bind the wrong view to a
     * field. _localFieldCount goes to ViewDataBinding for its tracking of observable fields.
     */
    protected CreateContactLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CoordinatorLayout coordinateLayout
        , AppCompatButton createContactButton
        , AppCompatEditText etEmail
        , AppCompatEditText etName
        , AppCompatEditText etPhonenumber
        , AppCompatImageView imgClose
        , LinearLayout lyButtons
        , ConstraintLayout lyPhoneDetails
        , LinearLayout lySendemailtest
        , LinearLayout lySendtest
        , ProgressBar progressBar
        , ConstraintLayout rootLayout
        , AppCompatTextView spinnerCarrier
        , AppCompatTextView tvEmail
        , AppCompatTextView tvEmailSending
        , AppCompatTextView tvInternationalCarrierInfo
        , AppCompatTextView tvNameLabel
        , AppCompatTextView tvPhone
        , AppCompatTextView tvPhoneNumHintLabel
        , AppCompatTextView tvSendalertLabel
        , AppCompatTextView tvSending
        , AppCompatTextView tvSendtest
        , AppCompatTextView tvSendtestEmail
        , AppCompatTextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinateLayout = coordinateLayout;
        this.createContactButton = createContactButton;
        this.etEmail = etEmail;
        this.etName = etName;
        this.etPhonenumber = etPhonenumber;
        this.imgClose = imgClose;
        this.lyButtons = lyButtons;
        this.lyPhoneDetails = lyPhoneDetails;
        this.lySendemailtest = lySendemailtest;
        this.lySendtest = lySendtest;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.spinnerCarrier = spinnerCarrier;
        this.tvEmail = tvEmail;
        this.tvEmailSending = tvEmailSending;
        this.tvInternationalCarrierInfo = tvInternationalCarrierInfo;
        this.tvNameLabel = tvNameLabel;
        this.tvPhone = tvPhone;
        this.tvPhoneNumHintLabel = tvPhoneNumHintLabel;
        this.tvSendalertLabel = tvSendalertLabel;
        this.tvSending = tvSending;
        this.tvSendtest = tvSendtest;
        this.tvSendtestEmail = tvSendtestEmail;
        this.tvTitle = tvTitle;
    }

    /**
     * This is the non-deprecated way to inflate with a parent. It uses the default component from
     * DataBindingUtil, which is null unless the app has installed one. With attachToRoot true, the
     * new layout is added to root as a child; with false, a non-null root only supplies layout
     * parameters.
     */
    @NonNull
    public static CreateContactLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Marked deprecated in favour of the overloads without a component. The three-argument inflate
     * ends here, passing the default component.
     */
    @NonNull
    @Deprecated
    public static CreateContactLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
        , @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.create_contact_layout, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching. Layout attributes on the layout's root that
     * need a parent are therefore not applied, and the caller must add the returned root view to a
     * hierarchy itself.
     */
    @NonNull
    public static CreateContactLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateContactLayoutBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable Object component) {
        return ViewDataBinding.<CreateContactLayoutBinding>inflateInternal(inflater, R.layout.create_contact_layout, null, false, component);
    }

    /**
     * Wraps a view that was already inflated from create_contact_layout, for example through
     * setContentView, instead of inflating a second copy.
     */
    public static CreateContactLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CreateContactLayoutBinding bind(@NonNull View view, @Nullable Object component
        ) {
        // The cast is needed because the static ViewDataBinding.bind returns the base binding
        // type.
        return (CreateContactLayoutBinding)bind(component, view, R.layout.create_contact_layout);
    }
}
