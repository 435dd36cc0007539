/*
 * Holds typed references to the favorites-list screen's loading bar, title text and RecyclerView,
 * and offers static inflate and bind entry points for the activity_sis_favorite_list layout. Each
 * entry point ends in ViewDataBinding.inflateInternal or bind with that layout id. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent() to the deprecated ones that take
 * it.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.LoadingBarView;

public abstract class ActivitySisFavoriteListBinding extends ViewDataBinding {
  @NonNull
  public final LoadingBarView loadingBarView;

  @NonNull
  public final AppCompatTextView titleTv;

  @NonNull
  public final RecyclerView viewdeveloper;

  /**
   * Receives views that a subclass has already located; the base constructor records the binding
   * component, the root and the number of observed fields.
   */
  protected ActivitySisFavoriteListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingBarView loadingBarView, AppCompatTextView titleTv, RecyclerView viewdeveloper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingBarView = loadingBarView;
    this.titleTv = titleTv;
    this.viewdeveloper = viewdeveloper;
  }

  @NonNull
  public static ActivitySisFavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component; attachToRoot decides
    // whether the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySisFavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySisFavoriteListBinding>inflateInternal(inflater, R.layout.activity_sis_favorite_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySisFavoriteListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no parent layout parameters are applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySisFavoriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySisFavoriteListBinding>inflateInternal(inflater, R.layout.activity_sis_favorite_list, null, false, component);
  }

  @NonNull
  public static ActivitySisFavoriteListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySisFavoriteListBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for view under activity_sis_favorite_list and casts the result to this
    // type.
    return (ActivitySisFavoriteListBinding)bind(component, view, R.layout.activity_sis_favorite_list);
  }
}
