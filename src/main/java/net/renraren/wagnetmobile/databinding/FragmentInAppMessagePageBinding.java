/*
 * Exposes the eight views of the in-app message page and two bindable variables, the message
 * entity and the view model. Callers obtain an instance through inflate or bind, then call
 * setMessage and setViewModel. The setters are abstract and left to the concrete subclass, while
 * the getters here just return the stored fields.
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
 * Binding for one in-app message page: title, image, web content, link and call-to-action texts, with the message and the view model as variables.
 */
public abstract class FragmentInAppMessagePageBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView actionTitleTv;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView actionTv;
    @NonNull
    public final View emptyView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView linkTv;
    @NonNull
    public final android.webkit.WebView popupContent;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView popupIv;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView popupTitle;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @Bindable
    protected com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity mMessage;
    /**
     * Same rules as mMessage: null until setViewModel stores a view model.
     */
    @Bindable
    protected com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel mViewModel;
    protected FragmentInAppMessagePageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatTextView actionTitleTv
        , androidx.appcompat.widget.AppCompatTextView actionTv
        , View emptyView
        , androidx.appcompat.widget.AppCompatTextView linkTv
        , android.webkit.WebView popupContent
        , androidx.appcompat.widget.AppCompatImageView popupIv
        , androidx.appcompat.widget.AppCompatTextView popupTitle
        , android.widget.ProgressBar progressBar) {
        // The base constructor receives the local field count before the views are stored; the
        // eight view fields are final and never reassigned afterwards.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionTitleTv = actionTitleTv;
        this.actionTv = actionTv;
        this.emptyView = emptyView;
        this.linkTv = linkTv;
        this.popupContent = popupContent;
        this.popupIv = popupIv;
        this.popupTitle = popupTitle;
        this.progressBar = progressBar;
    }
    /**
     * Declared abstract so the concrete subclass decides how a new message is stored and which
     * bindings it invalidates.
     */
    public abstract void setMessage(@Nullable com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity message);
    @Nullable
    public com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity getMessage() {
        // Returns the last value stored by the subclass, which may be null.
        return mMessage;
    }
    public abstract void setViewModel(@Nullable com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel viewModel);
    @Nullable
    public com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static FragmentInAppMessagePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentInAppMessagePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Every inflate path ends here or in the parentless overload below, always with
        // R.layout.fragment_in_app_message_page; both variables stay null after inflation until
        // their setters run.
        return ViewDataBinding.<FragmentInAppMessagePageBinding>inflateInternal(inflater, R.layout.fragment_in_app_message_page, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentInAppMessagePageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentInAppMessagePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflating with no parent leaves the root detached, so the caller must add it to a view
        // hierarchy.
        return ViewDataBinding.<FragmentInAppMessagePageBinding>inflateInternal(inflater, R.layout.fragment_in_app_message_page, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentInAppMessagePageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentInAppMessagePageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only when the view is the root of this page's layout.
        return (FragmentInAppMessagePageBinding)bind(bindingComponent, view, R.layout.fragment_in_app_message_page);
    }
}
