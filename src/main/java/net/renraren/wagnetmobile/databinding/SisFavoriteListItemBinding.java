/*
 * Abstract data-binding class for the sis_favorite_list_item layout. It exposes seven views, among
 * them a select image, a select button, a delete button, a TableGraphicButton inside a
 * RoundedFrameLayout and an angle text. It holds one bindable SISFavorite. Its inflate overloads
 * use ViewDataBinding.inflateInternal with this layout's id and the default component when none is
 * passed, and its bind overloads wrap an existing view. The subclass implements setSisFavorite and
 * derives the select views' state from the favorite.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.renraren.wagnetmobile.dataobjects.SISFavorite;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * One instance backs one item view, so changing the favorite through setSisFavorite updates only
 * that item's select views.
 */
public abstract class SisFavoriteListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView angle;

  @NonNull
  public final AppCompatImageButton deleteButton;

  @NonNull
  public final AppCompatImageButton selectButton;

  @NonNull
  public final ImageView selectImage;

  @NonNull
  public final ConstraintLayout sisFavoriteItemLyt;

  @NonNull
  public final TableGraphicButton tableButton;

  @NonNull
  public final RoundedFrameLayout tableButtonFl;

  /**
   * Written by the subclass's setSisFavorite and read by its executeBindings; getSisFavorite
   * returns it unchanged.
   */
  @Bindable
  protected SISFavorite mSisFavorite;

  /**
   * Views are stored in the same-named fields in argument order. The Impl passes them from fixed
   * bindings slots, so ordering matters where types repeat, as with the two AppCompatImageButton
   * parameters.
   */
  protected SisFavoriteListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView angle, AppCompatImageButton deleteButton, AppCompatImageButton selectButton,
      ImageView selectImage, ConstraintLayout sisFavoriteItemLyt, TableGraphicButton tableButton,
      RoundedFrameLayout tableButtonFl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.angle = angle;
    this.deleteButton = deleteButton;
    this.selectButton = selectButton;
    this.selectImage = selectImage;
    this.sisFavoriteItemLyt = sisFavoriteItemLyt;
    this.tableButton = tableButton;
    this.tableButtonFl = tableButtonFl;
  }

  /**
   * Implementations are expected to record the change and schedule a rebind so that the select
   * image and select button follow the favorite.
   */
  public abstract void setSisFavorite(@Nullable SISFavorite sisFavorite);

  @Nullable
  public SISFavorite getSisFavorite() {
    return mSisFavorite;
  }

  /**
   * Delegates with the default component, which leads to root null and attachToRoot false, so the
   * item view is returned without a parent.
   */
  @NonNull
  public static SisFavoriteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot true adds the item to root; false only borrows root's layout parameters.
   */
  @NonNull
  public static SisFavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SisFavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SisFavoriteListItemBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.sis_favorite_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SisFavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null root and attachToRoot false.
    return ViewDataBinding.<SisFavoriteListItemBinding>inflateInternal(inflater, net.renraren.wagnetmobile.R.layout.sis_favorite_list_item, null, false, component);
  }

  /**
   * Uses the default component; the view must come from sis_favorite_list_item for the cast below
   * to hold.
   */
  public static SisFavoriteListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SisFavoriteListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The general result of ViewDataBinding.bind is cast down to this class, with the layout id
    // fixed.
    return (SisFavoriteListItemBinding)bind(component, view, net.renraren.wagnetmobile.R.layout.sis_favorite_list_item);
  }
}
