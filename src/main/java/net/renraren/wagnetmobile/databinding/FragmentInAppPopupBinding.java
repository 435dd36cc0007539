/*
 * Declares the binding for the in-app popup layout: nine non-null view references, four bindable
 * variables, and factories that inflate or bind the layout. The first and last screen flags, page
 * count and view model sit in protected fields. Their setters are abstract and their getters
 * return the fields. The inflate and bind overloads without a component pass DataBindingUtil's
 * default component to the overloads that take one, which let ViewDataBinding inflate or bind
 * R.layout.fragment_in_app_popup.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel;

import net.renraren.wagnetmobile.R;

public abstract class FragmentInAppPopupBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView cancelTv;

  @NonNull
  public final AppCompatTextView closeButton;

  @NonNull
  public final AppCompatImageView closeIv;

  @NonNull
  public final AppCompatTextView featuresButton;

  @NonNull
  public final AppCompatTextView nextButton;

  @NonNull
  public final AppCompatTextView pageCountTv;

  @NonNull
  public final AppCompatTextView previousButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The variables are boxed and nullable, so an unset flag or count reads as null rather than
   * false or zero.
   */
  @Bindable
  protected Boolean mIsFirstScreen;

  @Bindable
  protected Boolean mIsLastScreen;

  @Bindable
  protected Integer mPageCount;

  @Bindable
  protected InAppMessagingViewModel mViewModel;

  /**
   * Stores the given views unchanged in the final fields and passes _localFieldCount to
   * ViewDataBinding.
   */
  protected FragmentInAppPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView cancelTv, AppCompatTextView closeButton, AppCompatImageView closeIv,
      AppCompatTextView featuresButton, AppCompatTextView nextButton, AppCompatTextView pageCountTv,
      AppCompatTextView previousButton, TabLayout tabLayout, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelTv = cancelTv;
    this.closeButton = closeButton;
    this.closeIv = closeIv;
    this.featuresButton = featuresButton;
    this.nextButton = nextButton;
    this.pageCountTv = pageCountTv;
    this.previousButton = previousButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public abstract void setIsFirstScreen(@Nullable Boolean isFirstScreen);

  @Nullable
  public Boolean getIsFirstScreen() {
    // Returns the last stored value, or null if it was never set.
    return mIsFirstScreen;
  }

  public abstract void setIsLastScreen(@Nullable Boolean isLastScreen);

  @Nullable
  public Boolean getIsLastScreen() {
    return mIsLastScreen;
  }

  public abstract void setPageCount(@Nullable Integer pageCount);

  @Nullable
  public Integer getPageCount() {
    return mPageCount;
  }

  public abstract void setViewModel(@Nullable InAppMessagingViewModel viewModel);

  @Nullable
  public InAppMessagingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component; the returned binding is cast to this type by inflateInternal's
   * type argument.
   */
  @NonNull
  public static FragmentInAppPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInAppPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentInAppPopupBinding>inflateInternal(inflater, R.layout.fragment_in_app_popup, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  @NonNull
  public static FragmentInAppPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInAppPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentInAppPopupBinding>inflateInternal(inflater, R.layout.fragment_in_app_popup, null, false, component);
  }

  /**
   * Binds a view that was already inflated from fragment_in_app_popup, using the default
   * component.
   */
  public static FragmentInAppPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentInAppPopupBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentInAppPopupBinding)bind(component, view, R.layout.fragment_in_app_popup);
  }
}
