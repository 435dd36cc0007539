/*
 * Binds an OTPositionSettingsViewModel to a bottom-sheet layout that holds an angle field, three
 * timing tabs, a recipient picker, a description field and an expandable options area. Each
 * LiveData the view model exposes is observed under its own local field id. A change sets one bit
 * in mDirtyFlags and asks for a rebind; executeBindings later snapshots those bits, reads only the
 * affected values, derives drawables, colors, visibilities and texts, and pushes them to the
 * views. During that pass, derived conditions such as angle focus add branch bits to a local copy,
 * so later steps read only the values they still need. Clicks and text edits flow back through
 * numbered listener wrappers into the two dispatch methods, which forward them to the view model
 * when one is set.
 */
package net.renraren.wagnetmobile.databinding;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;

import org.torvotor.alerts.ui.adapter.BindingAdaptersKt;
import org.torvotor.alerts.ui.adapter.UIBindingAdapters;
import org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel;

/**
 * Implements both callback Listener interfaces so that the eight listener objects built in the
 * constructor can route every event back into this one instance, told apart by a numeric source
 * id.
 */
public class OneTimePositionBottomSheetViewBindingImpl extends OneTimePositionBottomSheetViewBinding implements net.renraren.wagnetmobile.generated.callback.OnClickListener.Listener, net.renraren.wagnetmobile.generated.callback.OnTextChanged.Listener {

    /**
     * No included layouts are declared, so sIncludes stays null and mapBindings treats every view
     * as part of this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no binding expression are placed into the bindings array at
        // fixed slots 19 to 25, after the bound views at 0 to 18. The constructor then casts
        // bindings[19] to the CoordinatorLayout, bindings[20] to the root ConstraintLayout and so
        // on, so each slot here must match the position the superclass constructor expects for
        // that view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coordinate_layout, 19);
        sViewsWithIds.put(R.id.root_layout, 20);
        sViewsWithIds.put(R.id.btn_layout, 21);
        sViewsWithIds.put(R.id.alert_timing_tv, 22);
        sViewsWithIds.put(R.id.tabs_layout, 23);
        sViewsWithIds.put(R.id.description_optional_tv, 24);
        sViewsWithIds.put(R.id.characters_limit_tv, 25);
    }
    /**
     * Pending work as bits. Bits 0x1 to 0x2000 mark the fourteen observed LiveData fields, 0x4000
     * marks a new view model and 0x8000 marks a full rebind; higher bits are only ever set on the
     * local copy inside executeBindings. The initial -1 sets every bit, so the binding counts as
     * pending even before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    /**
     * Second word of pending bits. Inside executeBindings its local copy carries the
     * recipient-type branch: 0x2 when the type is ONE_RECIPIENT, 0x1 otherwise. The field itself
     * only ever holds its initial -1 or the zero that invalidateAll and executeBindings write.
     */
    private long mDirtyFlags_1 = -1L;
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * The ScrollView root and mboundView16 have no named field in the superclass, so this class
     * holds them itself. mboundView16 receives the show-more click and is hidden while either text
     * field has focus.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView16;
    // listeners
    private final View.OnClickListener mCallback15;
    /**
     * Listener wrappers, each tagged with a source id in the constructor. The id, not the field
     * name, selects the branch in the dispatch methods: mCallback12 carries id 1, and so on up to
     * mCallback19, which carries id 8.
     */
    private final View.OnClickListener mCallback16;
    private final TextViewBindingAdapter.OnTextChanged mCallback13;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback17;
    private final TextViewBindingAdapter.OnTextChanged mCallback18;

    /**
     * mapBindings walks root and fills a 26-slot array (indices 0 to 25) from the view tags and
     * sViewsWithIds. The private constructor then takes each view from its slot in that array.
     */
    public OneTimePositionBottomSheetViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private OneTimePositionBottomSheetViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 14 passed here is the number of local field ids for observed LiveData, matching
        // cases 0 to 13 in onFieldChange. The views follow in the order the superclass declares
        // its fields, each cast from its fixed bindings slot.
        super(bindingComponent, root, 14
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[19]
            , (android.widget.ImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (android.widget.LinearLayout) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            );
        // Clears the tag on each bound view once the view has been found, so the tag no longer
        // holds lookup data. setRootTag then links the root view to this binding.
        this.add.setTag(null);
        this.angleEt.setTag(null);
        this.angleLayout.setTag(null);
        this.atAngleTv.setTag(null);
        this.confirmButton.setTag(null);
        this.currentLocationBtn.setTag(null);
        this.descriptionEt.setTag(null);
        this.errorRecipient.setTag(null);
        this.fiveDegreesBeforeTv.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView16 = (android.widget.LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.otpAngleTv.setTag(null);
        this.remove.setTag(null);
        this.sentToTv.setTag(null);
        this.showMoreLayout.setTag(null);
        this.showMoreOptionsIcon.setTag(null);
        this.showMoreOptionsTv.setTag(null);
        this.spinnerContact.setTag(null);
        this.tenDegreesBeforeTv.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 4);
        // The second argument is the source id each wrapper passes back. Click wrappers use ids 1,
        // 3, 4, 5, 6 and 8, and the two text-change wrappers use ids 2 and 7.
        mCallback16 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 5);
        mCallback13 = new net.renraren.wagnetmobile.generated.callback.OnTextChanged(this, 2);
        mCallback14 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 3);
        mCallback19 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 8);
        mCallback12 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 1);
        mCallback17 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 6);
        mCallback18 = new net.renraren.wagnetmobile.generated.callback.OnTextChanged(this, 7);
        // Setting the full-rebind bit here means the first executeBindings attaches the listeners
        // and computes every view property, even before any view model is set.
        invalidateAll();
    }

    /**
     * Replaces the pending bits with 0x8000 alone rather than adding to them. Every condition in
     * executeBindings includes 0x8000, so this single bit recomputes every view and reattaches the
     * listeners, and any finer field bits that were pending become redundant.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8000L;
                mDirtyFlags_1 = 0x0L;
        }
        // requestRebind schedules executeBindings instead of running it at once, so several
        // invalidations made before the next pass are handled together.
        requestRebind();
    }

    /**
     * Reports pending work when either word is non-zero. Both words are read under the same lock
     * that the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 14, the view model, is accepted. Any other id returns false so the caller
     * knows this layout has no such variable, and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (14 == variableId) {
            setViewModel((org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the view model before raising bit 0x4000, so the next pass reads the new instance.
     * Every read condition in executeBindings includes 0x4000, so a new view model re-reads all
     * its LiveData and re-registers the observers. The listeners are gated by 0x8000 alone and are
     * not reattached.
     */
    @Override
    public void setViewModel(@Nullable org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        // Tells observers of this binding that property 14 changed, then asks for a rebind.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    /**
     * Called when an observed LiveData emits. localFieldId is the slot under which
     * updateLiveDataRegistration registered it in executeBindings. Slot n sets bit 1 shifted left
     * by n; for example, slot 12 (textWithCursorPosition) sets 0x1000. A true result lets the base
     * class schedule a rebind, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShouldShowRedBorder((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelFormattedOTPositionWithPrefix((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsEditTextEmpty((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelRecipientType((androidx.lifecycle.LiveData<org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel.RecipientType>) object, fieldId);
            case 4 :
                return onChangeViewModelIsTab2Selected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelIsTab3Selected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelIsPermissionGranted((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelRecipientName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelIsAngleEditTextFocused((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelRecipientsCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeViewModelIsTab1Selected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelIsDescEditTextFocused((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeViewModelTextWithCursorPosition((androidx.lifecycle.LiveData<kotlin.Pair<java.lang.String,java.lang.Integer>>) object, fieldId);
            case 13 :
                return onChangeViewModelShowMore((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the whole-value change a LiveData reports, and only that sets the bit. The
     * thirteen handlers below follow the same pattern, each with its own bit.
     */
    private boolean onChangeViewModelShouldShowRedBorder(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelShouldShowRedBorder, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFormattedOTPositionWithPrefix(androidx.lifecycle.LiveData<java.lang.String> ViewModelFormattedOTPositionWithPrefix, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsEditTextEmpty(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsEditTextEmpty, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRecipientType(androidx.lifecycle.LiveData<org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel.RecipientType> ViewModelRecipientType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsTab2Selected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsTab2Selected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsTab3Selected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsTab3Selected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsPermissionGranted(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsPermissionGranted, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRecipientName(androidx.lifecycle.LiveData<java.lang.String> ViewModelRecipientName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsAngleEditTextFocused(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsAngleEditTextFocused, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRecipientsCount(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelRecipientsCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsTab1Selected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsTab1Selected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsDescEditTextFocused(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsDescEditTextFocused, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTextWithCursorPosition(androidx.lifecycle.LiveData<kotlin.Pair<java.lang.String,java.lang.Integer>> ViewModelTextWithCursorPosition, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowMore(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelShowMore, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one binding pass in three phases. It first reads and derives values for the pending
     * bits, then resolves combined conditions using branch bits added to the local copy, and
     * finally writes only the view properties whose masks meet those bits.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags_1 = 0;
        // Copies and clears both words in one locked block. A LiveData change that arrives while
        // this pass runs therefore sets fresh bits in the fields and triggers another pass instead
        // of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags_1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0;
        }
        // Reads mViewModel once into a local, so every read in this pass uses the same instance
        // even if setViewModel runs meanwhile. Each read below checks for a null view model and
        // leaves the default when there is none.
        OTPositionSettingsViewModel viewModel = mViewModel;
        boolean viewModelShouldShowRedBorder = false;
        Drawable spinnerContactBackground = null;
        String viewModelFormattedOTPositionWithPrefix = null;
        float editTextEmptyAlpha = 0.0f;
        boolean notViewModelIsEditTextEmpty = false;
        OTPositionSettingsViewModel.RecipientType viewModelRecipientType = null;
        boolean recipientTypeIsOneRecipient = false;
        int tab2ColorInt = 0;
        Drawable tab2Background = null;
        int tab3ColorInt = 0;
        Drawable tab3Background = null;
        MutableLiveData<Boolean> viewModelIsAngleEditTextFocused = null;
        Boolean viewModelIsAngleEditTextFocusedValue = null;
        boolean angleEditTextFocused = false;
        Drawable angleLayoutBackground = null;
        int confirmButtonVisibility = 0;
        int angleFocusedHiddenVisibility = 0;
        boolean notAngleEditTextFocused = false;
        InputFilter viewModelAngleInputFilter = null;
        String tempUnitOTDescription = null;
        int tab1ColorInt = 0;
        Drawable tab1Background = null;
        MutableLiveData<Boolean> viewModelIsDescEditTextFocused = null;
        Boolean viewModelIsDescEditTextFocusedValue = null;
        boolean descEditTextFocused = false;
        Drawable descriptionEtBackground = null;
        Pair<String, Integer> viewModelTextWithCursorPosition = null;
        boolean viewModelShowMore = false;
        Drawable showMoreOptionsIconDrawable = null;
        String showMoreOptionsText = null;

        // 0xffff covers the fourteen field bits plus 0x4000 and 0x8000. When none of these is set,
        // the whole read phase is skipped.
        if ((dirtyFlags & 0xffffL) != 0) {

            // Mask 0xc101 is 0x8000 | 0x4000 | 0x100 | 0x1. The red-border flag is needed for the
            // spinner background and also for the error label, whose visibility further depends on
            // angle focus (bit 0x100). That is why an angle-focus change alone still reads it.
            if ((dirtyFlags & 0xc101L) != 0) {
                LiveData<Boolean> viewModelShouldShowRedBorderLiveData = null;
                if (viewModel != null) {
                    // read viewModel.shouldShowRedBorder
                    viewModelShouldShowRedBorderLiveData = viewModel.getShouldShowRedBorder();
                }
                // Registers this binding as the observer of the current LiveData in slot 0, in
                // place of any earlier one. A null argument drops the earlier registration, which
                // happens when the view model is cleared.
                updateLiveDataRegistration(0, viewModelShouldShowRedBorderLiveData);
                // safeUnbox turns a null LiveData or a null value into false, so with no view
                // model the picker gets the gray border and the error label stays hidden.
                viewModelShouldShowRedBorder = ViewDataBinding.safeUnbox(viewModelShouldShowRedBorderLiveData != null ? viewModelShouldShowRedBorderLiveData.getValue() : null);
                if((dirtyFlags & 0xc001L) != 0) {
                    if(viewModelShouldShowRedBorder) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                // When the red border is on, bit 0x800000000 is set. The later block guarded by
                // 0x800000000 then re-reads angle focus, which the error label needs for its red
                // border and not angle-focused test.
                if((dirtyFlags & 0xc101L) != 0) {
                    if(viewModelShouldShowRedBorder) {
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                    }
                }
                // Only the spinner background depends on this ternary, so mask 0xc001 leaves out
                // the angle-focus bit. A pure focus change does not reload the drawable.
                if((dirtyFlags & 0xc001L) != 0) {
                    // read viewModel.shouldShowRedBorder ? @drawable/red_border_8dp_white_bg : @drawable/gray_border_white_bg
                    spinnerContactBackground = viewModelShouldShowRedBorder ? AppCompatResources.getDrawable(spinnerContact.getContext(), R.drawable.red_border_8dp_white_bg) : AppCompatResources.getDrawable(spinnerContact.getContext(), R.drawable.gray_border_white_bg);
                }
            }

            // The formatted position string serves as both the hint and the text of the angle
            // field. A null LiveData or a null value leaves it null.
            if ((dirtyFlags & 0xc002L) != 0) {
                LiveData<String> viewModelFormattedOTPositionWithPrefixLiveData = null;
                if (viewModel != null) {
                    // read viewModel.formattedOTPositionWithPrefix
                    viewModelFormattedOTPositionWithPrefixLiveData = viewModel.getFormattedOTPositionWithPrefix();
                }
                updateLiveDataRegistration(1, viewModelFormattedOTPositionWithPrefixLiveData);
                if (viewModelFormattedOTPositionWithPrefixLiveData != null) {
                    viewModelFormattedOTPositionWithPrefix = viewModelFormattedOTPositionWithPrefixLiveData.getValue();
                }
            }

            if ((dirtyFlags & 0xc004L) != 0) {
                LiveData<Boolean> viewModelIsEditTextEmptyLiveData = null;
                if (viewModel != null) {
                    // read viewModel.isEditTextEmpty
                    viewModelIsEditTextEmptyLiveData = viewModel.isEditTextEmpty();
                }
                updateLiveDataRegistration(2, viewModelIsEditTextEmptyLiveData);
                // A null value unboxes to false, so missing data counts as not empty. Empty dims
                // add, remove and confirm to alpha 0.5 and disables confirm, for example;
                // otherwise the alpha is 1.0 and confirm is enabled.
                boolean viewModelIsEditTextEmpty = ViewDataBinding.safeUnbox(viewModelIsEditTextEmptyLiveData != null ? viewModelIsEditTextEmptyLiveData.getValue() : null);
                if(viewModelIsEditTextEmpty) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
                // read viewModel.isEditTextEmpty ? 0.5f : 1.0f
                editTextEmptyAlpha = viewModelIsEditTextEmpty ? 0.5f : 1.0f;
                // read !viewModel.isEditTextEmpty
                notViewModelIsEditTextEmpty = !viewModelIsEditTextEmpty;
            }

            // Mask 0xc288 covers recipientType (0x8), recipientName (0x80) and recipientsCount
            // (0x200) plus the view-model and full-rebind bits. The picker text is built from all
            // three, so a change to any of them reclassifies the type.
            if ((dirtyFlags & 0xc288L) != 0) {
                LiveData<OTPositionSettingsViewModel.RecipientType> viewModelRecipientTypeLiveData = null;
                if (viewModel != null) {
                    // read viewModel.recipientType
                    viewModelRecipientTypeLiveData = viewModel.getRecipientType();
                }
                updateLiveDataRegistration(3, viewModelRecipientTypeLiveData);
                if (viewModelRecipientTypeLiveData != null) {
                    viewModelRecipientType = viewModelRecipientTypeLiveData.getValue();
                }
                // A null type compares unequal to ONE_RECIPIENT and takes the other branch. The
                // result goes into dirtyFlags_1: 0x2 selects the single-recipient text, and 0x1
                // triggers the MORE_RECIPIENT check later in the pass.
                recipientTypeIsOneRecipient = viewModelRecipientType == OTPositionSettingsViewModel.RecipientType.ONE_RECIPIENT;
                if(recipientTypeIsOneRecipient) {
                        dirtyFlags_1 |= 0x2L;
                }
                else {
                        dirtyFlags_1 |= 0x1L;
                }
            }

            // Tab 2 (fiveDegreesBeforeTv) gets the selected middle-tab drawable and primary blue
            // text when its flag is true, and the unselected drawable and black text otherwise.
            // Both resources are resolved from that view's own context.
            if ((dirtyFlags & 0xc010L) != 0) {
                MutableLiveData<Boolean> viewModelIsTab2SelectedLiveData = null;
                if (viewModel != null) {
                    // read viewModel.isTab2Selected
                    viewModelIsTab2SelectedLiveData = viewModel.isTab2Selected();
                }
                updateLiveDataRegistration(4, viewModelIsTab2SelectedLiveData);
                boolean viewModelIsTab2Selected = ViewDataBinding.safeUnbox(viewModelIsTab2SelectedLiveData != null ? viewModelIsTab2SelectedLiveData.getValue() : null);
                if(viewModelIsTab2Selected) {
                        dirtyFlags |= 0x20000000L;
                        dirtyFlags |= 0x200000000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                        dirtyFlags |= 0x100000000000000L;
                }
                // read viewModel.isTab2Selected ? @drawable/middle_tab_selected_16dp_padding : @drawable/middle_tab_unselected_15dp_padding
                tab2Background = AppCompatResources.getDrawable(fiveDegreesBeforeTv.getContext(), viewModelIsTab2Selected ? R.drawable.middle_tab_selected_16dp_padding : R.drawable.middle_tab_unselected_15dp_padding);
                // read viewModel.isTab2Selected ? @color/primary_blue : @color/black
                tab2ColorInt = getColorFromResource(fiveDegreesBeforeTv, viewModelIsTab2Selected ? R.color.primary_blue : R.color.black);
            }

            // Tab 3 (tenDegreesBeforeTv) follows the same pattern with the right-tab drawables.
            // Only one of the tab flags is read per mask, so each tab restyles independently.
            if ((dirtyFlags & 0xc020L) != 0) {
                MutableLiveData<Boolean> viewModelIsTab3SelectedLiveData = null;
                if (viewModel != null) {
                    // read viewModel.isTab3Selected
                    viewModelIsTab3SelectedLiveData = viewModel.isTab3Selected();
                }
                updateLiveDataRegistration(5, viewModelIsTab3SelectedLiveData);
                boolean viewModelIsTab3Selected = ViewDataBinding.safeUnbox(viewModelIsTab3SelectedLiveData != null ? viewModelIsTab3SelectedLiveData.getValue() : null);
                if(viewModelIsTab3Selected) {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x20000000000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x10000000000L;
                }
                // read viewModel.isTab3Selected ? @color/primary_blue : @color/black
                tab3ColorInt = getColorFromResource(tenDegreesBeforeTv, viewModelIsTab3Selected ? R.color.primary_blue : R.color.black);
                // read viewModel.isTab3Selected ? @drawable/right_tab_selected_16dp_padding : @drawable/right_tab_unselected_16dp_padding
                tab3Background = AppCompatResources.getDrawable(tenDegreesBeforeTv.getContext(), viewModelIsTab3Selected ? R.drawable.right_tab_selected_16dp_padding : R.drawable.right_tab_unselected_16dp_padding);
            }

            // Mask 0xc940 adds isPermissionGranted (0x40) and isDescEditTextFocused (0x800) to
            // angle focus (0x100). The current-location button and mboundView16 combine those
            // values with angle focus, so a change to either of them re-reads it.
            if ((dirtyFlags & 0xc940L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isAngleEditTextFocused
                    viewModelIsAngleEditTextFocused = viewModel.isAngleEditTextFocused();
                }
                // The LiveData and its raw value are kept in outer variables so the later re-read
                // can fall back to them when there is no view model.
                updateLiveDataRegistration(8, viewModelIsAngleEditTextFocused);
                if (viewModelIsAngleEditTextFocused != null) {
                    viewModelIsAngleEditTextFocusedValue = viewModelIsAngleEditTextFocused.getValue();
                }
                angleEditTextFocused = ViewDataBinding.safeUnbox(viewModelIsAngleEditTextFocusedValue);
                // Branch bits for the angle-focus results. Focused sets 0x8000000000000000 so
                // zeroDp is read later; unfocused sets 0x4000000000000000 so eightDp is read
                // instead. The other bits record the remaining ternaries on focus.
                if((dirtyFlags & 0xc100L) != 0) {
                    if(angleEditTextFocused) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x200000000000L;
                            dirtyFlags |= 0x8000000000000L;
                            dirtyFlags |= 0x8000000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x100000000000L;
                            dirtyFlags |= 0x4000000000000L;
                            dirtyFlags |= 0x4000000000000000L;
                    }
                }
                // When the angle field is unfocused, bit 0x1000000000000 asks the later phase to
                // read description focus, because the angle-or-description test then depends on
                // it. When the angle field is focused, that result is already known.
                if((dirtyFlags & 0xc900L) != 0) {
                    if(angleEditTextFocused) {
                            dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000000000L;
                    }
                }
                // Focusing the angle field gives its layout a blue border and shows the confirm
                // button. It also hides otpAngleTv, sentToTv and spinnerContact, and losing focus
                // reverses all of these.
                if((dirtyFlags & 0xc100L) != 0) {
                    // read viewModel.isAngleEditTextFocused ? @drawable/blue_border_white_bg : @drawable/gray_border_white_bg
                    angleLayoutBackground = AppCompatResources.getDrawable(angleLayout.getContext(), angleEditTextFocused ? R.drawable.blue_border_white_bg : R.drawable.gray_border_white_bg);
                    confirmButtonVisibility = angleEditTextFocused ? View.VISIBLE : View.GONE;
                    angleFocusedHiddenVisibility = angleEditTextFocused ? View.GONE : View.VISIBLE;
                }
                // An unfocused angle field sets bit 0x800000000000, which requests the permission
                // read for the current-location button. When the field is focused the button is
                // hidden anyway, so the permission is not read.
                if((dirtyFlags & 0xc140L) != 0) {
                    // read !viewModel.isAngleEditTextFocused
                    notAngleEditTextFocused = !angleEditTextFocused;
                    if(notAngleEditTextFocused) {
                            dirtyFlags |= 0x800000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000L;
                    }
                }
            }

            // angleInputFilter and tempUnit come from plain getters, not LiveData. They are read
            // only for a new view model or a full rebind, so later changes to them reach the views
            // only when one of those happens.
            if ((dirtyFlags & 0xc000L) != 0) {
                PivotController viewModelTempUnit = null;
                if (viewModel != null) {
                    // read viewModel.angleInputFilter
                    viewModelAngleInputFilter = viewModel.getAngleInputFilter();
                    // read viewModel.tempUnit
                    viewModelTempUnit = viewModel.getTempUnit();
                }
                // A null tempUnit leaves the description text null.
                if (viewModelTempUnit != null) {
                    // read viewModel.tempUnit.OTDescription
                    tempUnitOTDescription = viewModelTempUnit.OTDescription;
                }
            }

            // Tab 1 (atAngleTv) follows the same selected/unselected pattern with the left-tab
            // drawables and colors.
            if ((dirtyFlags & 0xc400L) != 0) {
                MutableLiveData<Boolean> viewModelIsTab1SelectedLiveData = null;
                if (viewModel != null) {
                    // read viewModel.isTab1Selected
                    viewModelIsTab1SelectedLiveData = viewModel.isTab1Selected();
                }
                updateLiveDataRegistration(10, viewModelIsTab1SelectedLiveData);
                boolean viewModelIsTab1Selected = ViewDataBinding.safeUnbox(viewModelIsTab1SelectedLiveData != null ? viewModelIsTab1SelectedLiveData.getValue() : null);
                if(viewModelIsTab1Selected) {
                        dirtyFlags |= 0x2000000000L;
                        dirtyFlags |= 0x80000000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000L;
                        dirtyFlags |= 0x40000000000000L;
                }
                // read viewModel.isTab1Selected ? @drawable/left_tab_selected_16dp_padding : @drawable/left_tab_unselected_16dp_padding
                tab1Background = viewModelIsTab1Selected ? AppCompatResources.getDrawable(atAngleTv.getContext(), R.drawable.left_tab_selected_16dp_padding) : AppCompatResources.getDrawable(atAngleTv.getContext(), R.drawable.left_tab_unselected_16dp_padding);
                // read viewModel.isTab1Selected ? @color/primary_blue : @color/black
                tab1ColorInt = getColorFromResource(atAngleTv, viewModelIsTab1Selected ? R.color.primary_blue : R.color.black);
            }

            // Description focus on its own only swaps the description field's border between blue
            // and gray. Its combination with angle focus is resolved in the later phase.
            if ((dirtyFlags & 0xc800L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isDescEditTextFocused
                    viewModelIsDescEditTextFocused = viewModel.isDescEditTextFocused();
                }
                updateLiveDataRegistration(11, viewModelIsDescEditTextFocused);
                if (viewModelIsDescEditTextFocused != null) {
                    viewModelIsDescEditTextFocusedValue = viewModelIsDescEditTextFocused.getValue();
                }
                // safeUnbox maps a missing value to false, which gives the gray border.
                descEditTextFocused = ViewDataBinding.safeUnbox(viewModelIsDescEditTextFocusedValue);
                if(descEditTextFocused) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
                // read viewModel.isDescEditTextFocused ? @drawable/blue_border_white_bg : @drawable/gray_border_white_bg
                descriptionEtBackground = AppCompatResources.getDrawable(descriptionEt.getContext(), descEditTextFocused ? R.drawable.blue_border_white_bg : R.drawable.gray_border_white_bg);
            }

            // Mask 0xd000 is 0x8000 | 0x4000 | 0x1000. The Pair of text and cursor index is passed
            // whole to UIBindingAdapters.setTextWithCursorPosition.
            if ((dirtyFlags & 0xd000L) != 0) {
                LiveData<Pair<String, Integer>> viewModelTextWithCursorPositionLiveData = null;
                if (viewModel != null) {
                    // read viewModel.textWithCursorPosition
                    viewModelTextWithCursorPositionLiveData = viewModel.getTextWithCursorPosition();
                }
                updateLiveDataRegistration(12, viewModelTextWithCursorPositionLiveData);
                if (viewModelTextWithCursorPositionLiveData != null) {
                    viewModelTextWithCursorPosition = viewModelTextWithCursorPositionLiveData.getValue();
                }
            }

            // Mask 0xe100 includes angle focus (0x100) because the options layout's visibility is
            // showMore and not angle-focused. The chevron and label below, under 0xe000, depend on
            // showMore alone.
            if ((dirtyFlags & 0xe100L) != 0) {
                LiveData<Boolean> viewModelShowMoreLiveData = null;
                if (viewModel != null) {
                    // read viewModel.showMore
                    viewModelShowMoreLiveData = viewModel.getShowMore();
                }
                updateLiveDataRegistration(13, viewModelShowMoreLiveData);
                // Bit 0x800000 is set when showMore is true, so the later block re-reads angle
                // focus for the layout visibility.
                viewModelShowMore = ViewDataBinding.safeUnbox(viewModelShowMoreLiveData != null ? viewModelShowMoreLiveData.getValue() : null);
                if(viewModelShowMore) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
                // showMore false gives the down chevron and the show_more_options text; showMore
                // true gives the up chevron and show_less_options.
                if((dirtyFlags & 0xe000L) != 0) {
                    // read !viewModel.showMore
                    boolean notViewModelShowMore = !viewModelShowMore;
                    if(notViewModelShowMore) {
                            dirtyFlags |= 0x20000000000000L;
                            dirtyFlags |= 0x2000000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000000000L;
                            dirtyFlags |= 0x1000000000000000L;
                    }
                    // read !viewModel.showMore ? @drawable/icon_chevron_down : @drawable/icon_chevron_up
                    showMoreOptionsIconDrawable = AppCompatResources.getDrawable(showMoreOptionsIcon.getContext(), notViewModelShowMore ? R.drawable.icon_chevron_down : R.drawable.icon_chevron_up);
                    // read !viewModel.showMore ? @string/show_more_options : @string/show_less_options
                    showMoreOptionsText = showMoreOptionsTv.getResources().getString(notViewModelShowMore ? R.string.show_more_options : R.string.show_less_options);
                }
            }
        }

        boolean recipientTypeIsMoreRecipients = false;
        // Runs only when the recipient type was found not to be ONE_RECIPIENT. It separates
        // MORE_RECIPIENT from any other value, including null, and sets 0x8000000000 to request
        // the name and count reads below.
        if ((dirtyFlags_1 & 0x1L) != 0) {
            // read viewModel.recipientType == MORE_RECIPIENT
            recipientTypeIsMoreRecipients = viewModelRecipientType == OTPositionSettingsViewModel.RecipientType.MORE_RECIPIENT;
            if(recipientTypeIsMoreRecipients) {
                    dirtyFlags |= 0x8000000000L;
            }
            else {
                    dirtyFlags |= 0x4000000000L;
            }
        }

        // Second phase: values that only some branches need are read here, once the branch bits
        // above have shown they are required.
        LiveData<String> viewModelRecipientNameLiveData = null;
        String viewModelRecipientName = null;
        String recipientNoMoreText = null;
        // Entered when the single-recipient text is needed (dirtyFlags_1 bit 0x2), or when a true
        // red border or a true showMore needs angle focus (bits 0x800000000 or 0x800000).
        if ((dirtyFlags & 0x800800000L) != 0
            || (dirtyFlags_1 & 0x2L) != 0) {

            // For a single recipient, the picker shows recipient_nomore_text formatted with the
            // recipient name. A null name is passed to the format as it is.
            if ((dirtyFlags_1 & 0x2L) != 0) {
                if (viewModel != null) {
                    // read viewModel.recipientName
                    viewModelRecipientNameLiveData = viewModel.getRecipientName();
                }
                updateLiveDataRegistration(7, viewModelRecipientNameLiveData);
                if (viewModelRecipientNameLiveData != null) {
                    viewModelRecipientName = viewModelRecipientNameLiveData.getValue();
                }
                recipientNoMoreText = spinnerContact.getResources().getString(R.string.recipient_nomore_text, viewModelRecipientName);
            }
            // Re-reads angle focus because a change such as showMore alone (bit 0x2000) skips the
            // 0xc940 block. Without this re-read, notAngleEditTextFocused would keep its default
            // false, and the options layout and error label would stay hidden.
            if ((dirtyFlags & 0x800800000L) != 0) {
                // With no view model, it falls back to the LiveData and value from the earlier
                // read, which are null unless that block ran.
                MutableLiveData<Boolean> angleFocusedLiveData = viewModel != null ? viewModel.isAngleEditTextFocused() : viewModelIsAngleEditTextFocused;
                updateLiveDataRegistration(8, angleFocusedLiveData);
                angleEditTextFocused = ViewDataBinding.safeUnbox(angleFocusedLiveData != null ? angleFocusedLiveData.getValue() : viewModelIsAngleEditTextFocusedValue);
                if((dirtyFlags & 0xc100L) != 0) {
                    if(angleEditTextFocused) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x200000000000L;
                            dirtyFlags |= 0x8000000000000L;
                            dirtyFlags |= 0x8000000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x100000000000L;
                            dirtyFlags |= 0x4000000000000L;
                            dirtyFlags |= 0x4000000000000000L;
                    }
                }
                if((dirtyFlags & 0xc900L) != 0) {
                    if(angleEditTextFocused) {
                            dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000000000L;
                    }
                }
                notAngleEditTextFocused = !angleEditTextFocused;
                if((dirtyFlags & 0xc140L) != 0) {
                    if(notAngleEditTextFocused) {
                            dirtyFlags |= 0x800000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000L;
                    }
                }
            }
        }

        int showMoreLayoutVisibility = 0;
        // The layout is shown only when showMore is true and the angle field is unfocused. For
        // example, showMore true with the angle field focused gives GONE, and showMore false gives
        // GONE whatever the focus.
        if ((dirtyFlags & 0xe100L) != 0) {
            // read viewModel.showMore && !viewModel.isAngleEditTextFocused
            boolean showMoreLayoutShown = viewModelShowMore ? notAngleEditTextFocused : false;
            if(showMoreLayoutShown) {
                    dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x10000L;
            }
            showMoreLayoutVisibility = showMoreLayoutShown ? View.VISIBLE : View.GONE;
        }

        int errorRecipientVisibility = 0;
        // The error label appears only for a red border while the angle field is unfocused.
        // Focusing the angle field hides it even when the border is red.
        if ((dirtyFlags & 0xc101L) != 0) {
            // read viewModel.shouldShowRedBorder && !viewModel.isAngleEditTextFocused
            boolean errorRecipientShown = viewModelShouldShowRedBorder ? notAngleEditTextFocused : false;
            if(errorRecipientShown) {
                    dirtyFlags |= 0x8000000L;
            }
            else {
                    dirtyFlags |= 0x4000000L;
            }
            errorRecipientVisibility = errorRecipientShown ? View.VISIBLE : View.GONE;
        }

        // These four values have no initializer, and every path through the if/else below assigns
        // them. Each later use therefore sees either a value read from the view model or its zero,
        // false or null default.
        int viewModelEightDp;
        int viewModelZeroDp;
        boolean viewModelIsPermissionGranted;
        String spinnerContactText;
        // Mask 0xc001808000000000 joins the branch bits that ask for eightDp, zeroDp, description
        // focus, permission and the multi-recipient text. If none of them was set, the else branch
        // supplies the defaults.
        if ((dirtyFlags & 0xc001808000000000L) != 0) {
            // read viewModel.eightDp
            viewModelEightDp = (dirtyFlags & 0x4000000000000000L) != 0 && viewModel != null ? viewModel.getEightDp() : 0;
            // read viewModel.zeroDp
            viewModelZeroDp = (dirtyFlags & 0x8000000000000000L) != 0 && viewModel != null ? viewModel.getZeroDp() : 0;
            // Permission is read only when the angle field is unfocused. Otherwise it stays false
            // and the current-location button stays hidden.
            if ((dirtyFlags & 0x800000000000L) != 0) {
                MutableLiveData<Boolean> viewModelIsPermissionGrantedLiveData = null;
                if (viewModel != null) {
                    // read viewModel.isPermissionGranted
                    viewModelIsPermissionGrantedLiveData = viewModel.isPermissionGranted();
                }
                updateLiveDataRegistration(6, viewModelIsPermissionGrantedLiveData);
                viewModelIsPermissionGranted = ViewDataBinding.safeUnbox(viewModelIsPermissionGrantedLiveData != null ? viewModelIsPermissionGrantedLiveData.getValue() : null);
            }
            else {
                viewModelIsPermissionGranted = false;
            }
            // Builds the multi-recipient text from the truncated recipient name and
            // recipientsCount minus one. With three recipients the format receives 2; a null count
            // unboxes to 0 and passes -1.
            if ((dirtyFlags & 0x8000000000L) != 0) {
                LiveData<Integer> viewModelRecipientsCountLiveData = null;
                if (viewModel != null) {
                    // read viewModel.recipientName
                    viewModelRecipientNameLiveData = viewModel.getRecipientName();
                    // read viewModel.recipientsCount
                    viewModelRecipientsCountLiveData = viewModel.getRecipientsCount();
                }
                updateLiveDataRegistration(7, viewModelRecipientNameLiveData);
                updateLiveDataRegistration(9, viewModelRecipientsCountLiveData);
                // Falls back to any name read earlier in this pass when the LiveData is null.
                String recipientNameValue = viewModelRecipientNameLiveData != null ? viewModelRecipientNameLiveData.getValue() : viewModelRecipientName;
                Integer viewModelRecipientsCount = viewModelRecipientsCountLiveData != null ? viewModelRecipientsCountLiveData.getValue() : null;
                // read viewModel.getTruncatedRecipient(viewModel.recipientName)
                String truncatedRecipient = viewModel != null ? viewModel.getTruncatedRecipient(recipientNameValue) : null;
                // read viewModel.recipientsCount - 1
                int viewModelRecipientsCountMinus1 = ViewDataBinding.safeUnbox(viewModelRecipientsCount) - 1;
                spinnerContactText = spinnerContact.getResources().getString(R.string.recipient_more_text, truncatedRecipient, Integer.valueOf(viewModelRecipientsCountMinus1));
            }
            else {
                spinnerContactText = null;
            }
            // Description focus is read here as well, because an angle-focus change alone (0x100)
            // skips the 0xc800 block and would leave descEditTextFocused at false for the
            // either-focused test below.
            if ((dirtyFlags & 0x1000000000000L) != 0) {
                // With no view model, it falls back to the reference kept from the earlier block.
                MutableLiveData<Boolean> descFocusedLiveData = viewModel != null ? viewModel.isDescEditTextFocused() : viewModelIsDescEditTextFocused;
                updateLiveDataRegistration(11, descFocusedLiveData);
                descEditTextFocused = ViewDataBinding.safeUnbox(descFocusedLiveData != null ? descFocusedLiveData.getValue() : viewModelIsDescEditTextFocusedValue);
                if((dirtyFlags & 0xc800L) != 0) {
                    if(descEditTextFocused) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
            }
        }
        else {
            // Defaults when no branch bit asked for these values: no permission, zero margins and
            // no multi-recipient text.
            viewModelIsPermissionGranted = false;
            viewModelZeroDp = 0;
            viewModelEightDp = 0;
            spinnerContactText = null;
        }

        // The recipient-type result picks the text. A type that is neither ONE_RECIPIENT nor
        // MORE_RECIPIENT shows select_contact, and MORE_RECIPIENT keeps the text built above.
        // Without bit 0x1 the value is cleared here and may be set again below for a single
        // recipient.
        if ((dirtyFlags_1 & 0x1L) != 0) {
            if (!recipientTypeIsMoreRecipients) {
                spinnerContactText = spinnerContact.getResources().getString(R.string.select_contact);
            }
        }
        else {
            spinnerContactText = null;
        }

        int currentLocationBtnVisibility = 0;
        // The current-location button is visible only when the angle field is unfocused and
        // permission is granted. A focused angle field forces the permission flag to false first.
        if ((dirtyFlags & 0xc140L) != 0) {
            // read !viewModel.isAngleEditTextFocused && viewModel.isPermissionGranted
            if (!notAngleEditTextFocused) {
                viewModelIsPermissionGranted = false;
            }
            if(viewModelIsPermissionGranted) {
                    dirtyFlags |= 0x80000000000L;
            }
            else {
                    dirtyFlags |= 0x40000000000L;
            }
            currentLocationBtnVisibility = viewModelIsPermissionGranted ? View.VISIBLE : View.GONE;
        }

        int mboundView16Visibility = 0;
        // mboundView16 is hidden when either text field has focus. A focused angle field settles
        // the result as true without looking at the description field.
        if ((dirtyFlags & 0xc900L) != 0) {
            // read viewModel.isAngleEditTextFocused || viewModel.isDescEditTextFocused
            if (angleEditTextFocused) {
                descEditTextFocused = true;
            }
            if(descEditTextFocused) {
                    dirtyFlags |= 0x800000000000000L;
            }
            else {
                    dirtyFlags |= 0x400000000000000L;
            }
            mboundView16Visibility = descEditTextFocused ? View.GONE : View.VISIBLE;
        }

        int angleFocusedMarginTop = 0;
        // Top margin for the angle layout and the confirm button: eightDp when the angle field is
        // unfocused, zeroDp when it is focused. Each value was fetched only under its own branch
        // bit, so the chosen one is the value read from the view model, and it is 0 when there is
        // no view model.
        if ((dirtyFlags & 0xc100L) != 0) {
            // read !viewModel.isAngleEditTextFocused ? viewModel.eightDp : viewModel.zeroDp
            angleFocusedMarginTop = !angleEditTextFocused ? viewModelEightDp : viewModelZeroDp;
        }

        // The picker text is derived only when a recipient field, the view model or a full rebind
        // is pending. With a ONE_RECIPIENT type it takes the text built with the recipient name.
        boolean spinnerContactTextChanged = (dirtyFlags & 0xc288L) != 0;
        if (spinnerContactTextChanged) {
            if (recipientTypeIsOneRecipient) {
                spinnerContactText = recipientNoMoreText;
            }
        }
        else {
            // Outside those passes the value goes unused, because the write below is skipped under
            // the same flag.
            spinnerContactText = null;
        }

        // batch finished
        if ((dirtyFlags & 0xc004L) != 0) {
            // Alpha is set only from API 11, where View.setAlpha exists. The confirm button's
            // enabled state follows the emptiness flag on every level.
            if(getBuildSdkInt() >= 11) {

                    add.setAlpha(editTextEmptyAlpha);
                    confirmButton.setAlpha(editTextEmptyAlpha);
                    remove.setAlpha(editTextEmptyAlpha);
            }
            this.confirmButton.setEnabled(notViewModelIsEditTextEmpty);
        }
        // Listeners are attached only on a full rebind (0x8000), which the constructor's
        // invalidateAll guarantees for the first pass. A new view model does not reattach them;
        // they reach the current view model through mViewModel when each event fires.
        if ((dirtyFlags & 0x8000L) != 0) {
            this.add.setOnClickListener(mCallback14);
            // Only the onTextChanged slot is supplied and the before and after watchers are null.
            // The description field is wired the same way below.
            TextViewBindingAdapter.setTextWatcher(this.angleEt, null, mCallback13, null, null);
            this.atAngleTv.setOnClickListener(mCallback15);
            TextViewBindingAdapter.setTextWatcher(this.descriptionEt, null, mCallback18, null, null);
            this.fiveDegreesBeforeTv.setOnClickListener(mCallback16);
            this.mboundView16.setOnClickListener(mCallback19);
            this.remove.setOnClickListener(mCallback12);
            this.tenDegreesBeforeTv.setOnClickListener(mCallback17);
        }
        if ((dirtyFlags & 0xc000L) != 0) {
            // Installs the view model's filter on the angle field and fills the description from
            // tempUnit.OTDescription. Both are null when there is no view model.
            UIBindingAdapters.setInputFilter(this.angleEt, viewModelAngleInputFilter);
            TextViewBindingAdapter.setText(this.descriptionEt, tempUnitOTDescription);
        }
        if ((dirtyFlags & 0xd000L) != 0) {
            // On a full rebind this runs before the two writes under 0xc002, so the formatted
            // position set next is the last text applied to the angle field in that pass.
            UIBindingAdapters.setTextWithCursorPosition(this.angleEt, viewModelTextWithCursorPosition);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            this.angleEt.setHint(viewModelFormattedOTPositionWithPrefix);
            TextViewBindingAdapter.setText(this.angleEt, viewModelFormattedOTPositionWithPrefix);
        }
        // Every angle-focus layout change sits under one mask, so the border, margins and
        // visibilities switch together.
        if ((dirtyFlags & 0xc100L) != 0) {
            ViewBindingAdapter.setBackground(this.angleLayout, angleLayoutBackground);
            BindingAdaptersKt.setLayoutMarginTop(this.angleLayout, angleFocusedMarginTop);
            this.confirmButton.setVisibility(confirmButtonVisibility);
            BindingAdaptersKt.setLayoutMarginTop(this.confirmButton, angleFocusedMarginTop);
            this.otpAngleTv.setVisibility(angleFocusedHiddenVisibility);
            this.sentToTv.setVisibility(angleFocusedHiddenVisibility);
            this.spinnerContact.setVisibility(angleFocusedHiddenVisibility);
        }
        // Tab writes use each tab's own mask, so selecting one tab restyles only the tabs whose
        // selection flag changed.
        if ((dirtyFlags & 0xc400L) != 0) {
            ViewBindingAdapter.setBackground(this.atAngleTv, tab1Background);
            this.atAngleTv.setTextColor(tab1ColorInt);
        }
        // Mask 0xc140 ties the button to both angle focus and permission.
        if ((dirtyFlags & 0xc140L) != 0) {
            this.currentLocationBtn.setVisibility(currentLocationBtnVisibility);
        }
        if ((dirtyFlags & 0xc800L) != 0) {
            ViewBindingAdapter.setBackground(this.descriptionEt, descriptionEtBackground);
        }
        // Mask 0xc101 matches the derivation of errorRecipientVisibility, so the label updates on
        // a red-border or an angle-focus change.
        if ((dirtyFlags & 0xc101L) != 0) {
            this.errorRecipient.setVisibility(errorRecipientVisibility);
        }
        if ((dirtyFlags & 0xc010L) != 0) {
            ViewBindingAdapter.setBackground(this.fiveDegreesBeforeTv, tab2Background);
            this.fiveDegreesBeforeTv.setTextColor(tab2ColorInt);
        }
        // Mask 0xc900 covers both focus flags that decide this visibility.
        if ((dirtyFlags & 0xc900L) != 0) {
            this.mboundView16.setVisibility(mboundView16Visibility);
        }
        if ((dirtyFlags & 0xe100L) != 0) {
            this.showMoreLayout.setVisibility(showMoreLayoutVisibility);
        }
        // The chevron and label change with showMore alone, while the options layout above also
        // needs angle focus, hence the different masks.
        if ((dirtyFlags & 0xe000L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.showMoreOptionsIcon, showMoreOptionsIconDrawable);
            TextViewBindingAdapter.setText(this.showMoreOptionsTv, showMoreOptionsText);
        }
        if ((dirtyFlags & 0xc001L) != 0) {
            ViewBindingAdapter.setBackground(this.spinnerContact, spinnerContactBackground);
        }
        // Uses the flag computed during derivation, so the picker text is rewritten only in passes
        // where it was derived.
        if (spinnerContactTextChanged) {
            TextViewBindingAdapter.setText(this.spinnerContact, spinnerContactText);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            ViewBindingAdapter.setBackground(this.tenDegreesBeforeTv, tab3Background);
            this.tenDegreesBeforeTv.setTextColor(tab3ColorInt);
        }
    }
    // Callback Impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Click dispatch. Source ids come from the wrappers built in the constructor, and a click
        // with no view model set is ignored.
        switch(sourceId) {
            // Id 1 is the remove button.
            case 1: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onMinusClicked();
                }
                break;
            }
            // Id 8 is mboundView16, the show-more row.
            case 8: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.showMoreClicked();
                }
                break;
            }
            // Id 3 is the add button.
            case 3: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onPlusClicked();
                }
                break;
            }
            // Ids 4, 5 and 6 are the three tabs (atAngleTv, fiveDegreesBeforeTv,
            // tenDegreesBeforeTv), each selecting its own Tab value.
            case 4: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.selectTab(org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel.Tab.AT_ANGLE);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.selectTab(org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel.Tab.FIVE_DEGREES_BEFORE);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.selectTab(org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel.Tab.TEN_DEGREES_BEFORE);
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // Id 2 is the angle field and id 7 is the description field. Only the new text is
        // forwarded; the start, before and count arguments are dropped.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onTextChanged(callbackArg_0);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                org.torvotor.alerts.ui.viewmodels.OTPositionSettingsViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onDescTextChanged(callbackArg_0);
                }
                break;
            }
        }
    }
}
