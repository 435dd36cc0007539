/*
 * Binds the in-app popup card to four inputs: whether the current screen is the first, whether it
 * is the last, the page count, and an InAppMessagingViewModel. Each setter stores its value, sets
 * one bit in mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits,
 * then updates only the visibilities and text that depend on them. Seven click listeners are
 * attached once, on the full rebind, and pass through _internalCallbackOnClick to the view model,
 * which is read when a click arrives and not during binding.
 */
package net.renraren.wagnetmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel;

import net.renraren.wagnetmobile.R;

public class FragmentInAppPopupBindingImpl extends FragmentInAppPopupBinding implements net.renraren.wagnetmobile.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the view pager is found by its id, and it lands in slot 9 of the bindings array;
        // the other views are matched by their layout tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view_pager, 9);
    }
    /**
     * The root card is kept only so its binding tag can be cleared; none of its attributes are
     * bound.
     */
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    /**
     * Each listener carries a source id that _internalCallbackOnClick switches on. Ids 1 to 7
     * belong to closeIv, previousButton, nextButton, closeButton, featuresButton, pageCountTv and
     * cancelTv, as wired in executeBindings.
     */
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;

    public FragmentInAppPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans root into a 10-slot array (indexes 0 to 9) before delegating, so every index cast
        // in the private constructor must stay below 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentInAppPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the child views in its own parameter order, which is not slot order
        // (slot 8 is passed first). A zero local field count means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (com.google.android.material.tabs.TabLayout) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[9]
            );
        // The tags only served to locate these views during mapBindings, so they are cleared here;
        // setRootTag then ties root to this binding.
        this.cancelTv.setTag(null);
        this.closeButton.setTag(null);
        this.closeIv.setTag(null);
        this.featuresButton.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.nextButton.setTag(null);
        this.pageCountTv.setTag(null);
        this.previousButton.setTag(null);
        this.tabLayout.setTag(null);
        setRootTag(root);
        // The listeners are built before invalidateAll so that they already exist when the first
        // executeBindings attaches them.
        mCallback8 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 6);
        mCallback6 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 4);
        mCallback4 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 2);
        mCallback9 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 7);
        mCallback7 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 5);
        mCallback5 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 3);
        mCallback3 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 1);
        // Runs last so the first pass sees the full-rebind bit and sets every listener, visibility
        // and text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns the bits instead of OR-ing them, since 0x10 alone already matches every mask in
        // executeBindings; each mask includes it.
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and true
            // again after any setter until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // These ids are the same ones the setters pass to notifyPropertyChanged. A value of the
        // wrong type throws ClassCastException at the cast, and an unknown id returns false.
        if (7 == variableId) {
            setIsFirstScreen((java.lang.Boolean) variable);
        }
        else if (8 == variableId) {
            setIsLastScreen((java.lang.Boolean) variable);
        }
        else if (11 == variableId) {
            setPageCount((java.lang.Integer) variable);
        }
        else if (14 == variableId) {
            setViewModel((InAppMessagingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the value, sets bit 0x1 under the lock and schedules a rebind. The next three setters
     * follow the same pattern with bits 0x2, 0x4 and 0x8.
     */
    @Override
    public void setIsFirstScreen(@Nullable java.lang.Boolean IsFirstScreen) {
        this.mIsFirstScreen = IsFirstScreen;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setIsLastScreen(@Nullable java.lang.Boolean IsLastScreen) {
        this.mIsLastScreen = IsLastScreen;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setPageCount(@Nullable java.lang.Integer PageCount) {
        this.mPageCount = PageCount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    /**
     * Bit 0x8 appears in no mask in executeBindings, so a new view model changes no view; it is
     * only read when a click arrives.
     */
    @Override
    public void setViewModel(@Nullable InAppMessagingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock means a setter running meanwhile leaves its bit
        // for the next pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so a concurrent setter cannot change a value
        // partway through the pass.
        java.lang.Boolean isFirstScreen = mIsFirstScreen;
        java.lang.Boolean isLastScreen = mIsLastScreen;
        java.lang.Integer pageCount = mPageCount;
        InAppMessagingViewModel viewModel = mViewModel;
        boolean isFirstScreenBoolean = false;
        int cancelTvVisibility = 0;
        int pageCountTvVisibility = 0;
        int previousButtonVisibility = 0;
        int closeButtonVisibility = 0;
        int nextButtonVisibility = 0;
        int featuresButtonVisibility = 0;
        java.lang.String pageCountText = null;

        // Mask 0x17 covers every group that reads isFirstScreen: its own bit, the last-screen and
        // page-count groups that combine with it, and the full rebind. safeUnbox turns null into
        // false.
        if ((dirtyFlags & 0x17L) != 0) {
                isFirstScreenBoolean = ViewDataBinding.safeUnbox(isFirstScreen);

                // With isFirstScreen true, cancelTv and pageCountTv become VISIBLE and
                // previousButton INVISIBLE. With false, cancelTv becomes INVISIBLE, pageCountTv
                // GONE so it takes no space, and previousButton VISIBLE.
                if ((dirtyFlags & 0x11L) != 0) {
                    // read isFirstScreen ? View.VISIBLE : View.INVISIBLE
                    cancelTvVisibility = ((isFirstScreenBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read isFirstScreen ? View.VISIBLE : View.GONE
                    pageCountTvVisibility = ((isFirstScreenBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read isFirstScreen ? View.INVISIBLE : View.VISIBLE
                    previousButtonVisibility = ((isFirstScreenBoolean) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                }
        }

        // A null isLastScreen unboxes to false, so closeButton stays INVISIBLE until the value is
        // explicitly true.
        if ((dirtyFlags & 0x12L) != 0) {
            // read isLastScreen ? View.VISIBLE : View.INVISIBLE
            closeButtonVisibility = ((ViewDataBinding.safeUnbox(isLastScreen)) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        if ((dirtyFlags & 0x14L) != 0) {
            // For pageCount 3 the text is 1/3. The leading 1 is constant, and pageCountTv is
            // visible only on the first screen.
            pageCountText = "1/" + pageCount;
        }

        // nextButton is VISIBLE only when first and last are both false. A null for either counts
        // as false, so both null also shows it.
        if ((dirtyFlags & 0x13L) != 0) {
            // read !isFirstScreen && !isLastScreen ? View.VISIBLE : View.INVISIBLE
            nextButtonVisibility = ((!isFirstScreenBoolean && !ViewDataBinding.safeUnbox(isLastScreen)) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        // featuresButton needs both the first screen and more than one page. For example, true
        // with 3 pages shows it, while true with 1 page, or with a null count unboxed to 0, hides
        // it as GONE.
        if ((dirtyFlags & 0x15L) != 0) {
            // read isFirstScreen && pageCount > 1 ? View.VISIBLE : View.GONE
            featuresButtonVisibility = ((isFirstScreenBoolean && ViewDataBinding.safeUnbox(pageCount) > 1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Listeners are attached only on a full rebind; they never change, so later passes skip
        // them.
        if ((dirtyFlags & 0x10L) != 0) {
            this.cancelTv.setOnClickListener(mCallback9);
            this.closeButton.setOnClickListener(mCallback6);
            this.closeIv.setOnClickListener(mCallback3);
            this.featuresButton.setOnClickListener(mCallback7);
            this.nextButton.setOnClickListener(mCallback5);
            this.pageCountTv.setOnClickListener(mCallback8);
            this.previousButton.setOnClickListener(mCallback4);
        }
        // tabLayout takes previousButton's value, so it is INVISIBLE on the first screen and
        // VISIBLE on every later one.
        if ((dirtyFlags & 0x11L) != 0) {
            this.cancelTv.setVisibility(cancelTvVisibility);
            this.pageCountTv.setVisibility(pageCountTvVisibility);
            this.previousButton.setVisibility(previousButtonVisibility);
            this.tabLayout.setVisibility(previousButtonVisibility);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.closeButton.setVisibility(closeButtonVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.featuresButton.setVisibility(featuresButtonVisibility);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.nextButton.setVisibility(nextButtonVisibility);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.pageCountTv, pageCountText);
        }
    }
    /**
     * Reads the view model and isLastScreen at click time; a click that comes before any view
     * model is set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // isLastScreen
        java.lang.Boolean isLastScreen = mIsLastScreen;
        // viewModel
        InAppMessagingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onCloseClicked();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onPreviousClicked();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Ids 3 to 6 (nextButton, closeButton, featuresButton, pageCountTv) all call
                    // onNextClicked with the current isLastScreen, which may be null.
                    viewModel.onNextClicked(isLastScreen);
                }
                break;
            }
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onNextClicked(isLastScreen);
                }
                break;
            }
            case 5: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onNextClicked(isLastScreen);
                }
                break;
            }
            case 6: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onNextClicked(isLastScreen);
                }
                break;
            }
            case 7: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // cancelTv, id 7, calls onCloseClicked just as closeIv, id 1, does.
                    viewModel.onCloseClicked();
                }
                break;
            }
        }
    }
    // bits: 0x1 isFirstScreen, 0x2 isLastScreen, 0x4 pageCount, 0x8 viewModel, 0x10 rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
