/*
 * Holds typed references to the views of the multi_select_alert_otp_contacts layout: action bar,
 * title, search field, contact list, empty-search panel, shimmer placeholder, buttons and two
 * nested layout bindings. It also offers static ways to create one. Each inflate or bind overload
 * that takes no component passes DataBindingUtil's default component to its deprecated twin. That
 * twin gives this layout's id to ViewDataBinding.inflateInternal, or to the base bind for a view
 * that already exists. The constructor only stores the objects that a subclass has already found
 * and cast, so each field is final and set exactly once.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

public abstract class MultiSelectAlertOtpContactsBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout actionBar;
    @NonNull
    public final AppCompatButton addNewContactBtn;
    @NonNull
    public final AppCompatButton confirmContact;
    @NonNull
    public final RecyclerView contactRecyclerView;
    @NonNull
    public final AppCompatImageView imgAddContacts;
    @NonNull
    public final AppCompatImageView imgBack;
    /**
     * Unlike the other fields, this one and includeNoNewContactsLayout each hold a whole binding
     * for a nested layout rather than a view, so their views are reached through them.
     */
    @NonNull
    public final FailedNoContactsResponseLayoutBinding includeFailedResponseOtpContactsView;
    @NonNull
    public final NoNewContactsLayoutBinding includeNoNewContactsLayout;
    @NonNull
    public final LinearLayout noSearchedContactLayout;
    @NonNull
    public final ShimmerFrameLayout otpContactShimmerLayout;
    @NonNull
    public final CoordinatorLayout rootLayout;
    @NonNull
    public final LinearLayout searchContactLayout;
    @NonNull
    public final LinearLayout shimmerView;
    @NonNull
    public final SearchView svSearchContact;
    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * The base class uses _localFieldCount to reserve slots for observed objects. The remaining
     * arguments arrive in field order and are taken as given, so a subclass must pass each view in
     * its matching position.
     */
    protected MultiSelectAlertOtpContactsBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout actionBar, AppCompatButton addNewContactBtn, AppCompatButton confirmContact, RecyclerView contactRecyclerView, AppCompatImageView imgAddContacts, AppCompatImageView imgBack, FailedNoContactsResponseLayoutBinding includeFailedResponseOtpContactsView, NoNewContactsLayoutBinding includeNoNewContactsLayout, LinearLayout noSearchedContactLayout, ShimmerFrameLayout otpContactShimmerLayout, CoordinatorLayout rootLayout, LinearLayout searchContactLayout, LinearLayout shimmerView, SearchView svSearchContact, AppCompatTextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionBar = actionBar;
        this.addNewContactBtn = addNewContactBtn;
        this.confirmContact = confirmContact;
        this.contactRecyclerView = contactRecyclerView;
        this.imgAddContacts = imgAddContacts;
        this.imgBack = imgBack;
        this.includeFailedResponseOtpContactsView = includeFailedResponseOtpContactsView;
        this.includeNoNewContactsLayout = includeNoNewContactsLayout;
        this.noSearchedContactLayout = noSearchedContactLayout;
        this.otpContactShimmerLayout = otpContactShimmerLayout;
        this.rootLayout = rootLayout;
        this.searchContactLayout = searchContactLayout;
        this.shimmerView = shimmerView;
        this.svSearchContact = svSearchContact;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static MultiSelectAlertOtpContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MultiSelectAlertOtpContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<MultiSelectAlertOtpContactsBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.multi_select_alert_otp_contacts, root, attachToRoot, component);
    }

    @NonNull
    public static MultiSelectAlertOtpContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MultiSelectAlertOtpContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<MultiSelectAlertOtpContactsBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.multi_select_alert_otp_contacts, null, false, component);
    }

    @NonNull
    public static MultiSelectAlertOtpContactsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MultiSelectAlertOtpContactsBinding bind(@NonNull View view, @Nullable Object component) {
        return (MultiSelectAlertOtpContactsBinding) bind(component, view, net.renraren.wagnetmobile.R.layout.multi_select_alert_otp_contacts);
    }
}
