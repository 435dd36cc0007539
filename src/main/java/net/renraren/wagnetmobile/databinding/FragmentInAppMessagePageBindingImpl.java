/*
 * Binds one in-app message page layout to a message entity and a messaging view model, filling
 * title, header, image, web content and call-to-action views. Setters store a variable, set a bit
 * in mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * object lock and writes only the views those bits cover. A message change (bit 0x1) or a full
 * invalidation (bit 0x4) refreshes every view, while the view model is read only when a click
 * arrives. Two click listeners created in the constructor route through _internalCallbackOnClick,
 * which hands the CTA action identifier or redirection link to the view model.
 */
package net.renraren.wagnetmobile.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.renraren.wagnetmobile.R;

/**
 * Implements the callback Listener so the two OnClickListener objects can call back into
 * _internalCallbackOnClick with their source id.
 */
public class FragmentInAppMessagePageBindingImpl extends FragmentInAppMessagePageBinding implements net.renraren.wagnetmobile.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings gets null for them.
        sIncludes = null;
        // Views with ids but no binding expression get fixed slots after the expression views: the
        // progress bar lands in slot 8 and the empty view in slot 9, matching the casts passed to
        // the super constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_bar, 8);
        sViewsWithIds.put(R.id.empty_view, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    /**
     * mCallback10 serves actionTv (source id 1) and mCallback11 serves linkTv (source id 2); both
     * are attached only in passes where bit 0x4 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    public FragmentInAppMessagePageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings walks the inflated view tree into a 10-slot array; slots 0 to 7 hold the
        // views with binding expressions, and slots 8 and 9 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentInAppMessagePageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are tracked, which is why
        // onFieldChange returns false. Each cast index must match the slot mapBindings filled for
        // that view.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (android.view.View) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.webkit.WebView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.widget.ProgressBar) bindings[8]
            );
        // Tags used to find the views during mapBindings are cleared once the views have been
        // captured.
        this.actionTitleTv.setTag(null);
        this.actionTv.setTag(null);
        this.linkTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.popupContent.setTag(null);
        this.popupIv.setTag(null);
        this.popupTitle.setTag(null);
        // Links the root view to this binding so that DataBindingUtil.getBinding can later find it
        // from the view.
        setRootTag(root);
        // listeners
        mCallback11 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 2);
        mCallback10 = new net.renraren.wagnetmobile.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones field initializer with 0x4, so the first pass refreshes every view
        // and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: bit 0x4 passes every test that bit 0x1 passes,
                // so a pending message bit loses nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the view-model bit 0x2, which
            // executeBindings never tests.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 10 selects the message and id 14 the view model; any other id returns false, so the
        // caller can tell the variable is not handled here.
        if (10 == variableId) {
            setMessage((com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity) variable);
        }
        else if (14 == variableId) {
            setViewModel((com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMessage(@Nullable com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity Message) {
        // The field is written before the lock is taken; executeBindings acts on the bit set
        // inside the lock.
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Bit 0x1 makes the next pass refresh every message-driven view; property id 10 is
        // reported to this binding's change listeners.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // No block in executeBindings tests bit 0x2, so a new view model changes no view; it
            // is picked up only when a click is handled.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a setter running during this pass
        // schedules a fresh pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are copied to locals once, so the whole pass works on one message and one
        // view model.
        com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity message = mMessage;
        com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel viewModel = mViewModel;
        java.lang.String messageTitle = null;
        java.lang.String messageHeader = null;
        java.lang.String serverURLMessageImageURL = null;
        java.lang.String serverURLMessageContentURL = null;
        com.torvotor.valley365.inappmessagingfeature.domain.entities.CTAEntity messageCtaElements = null;
        java.lang.String messageCtaElementsCtaText = null;
        java.lang.String messageCtaElementsContent = null;
        java.lang.String messageCtaElementsRedirectionLink = null;
        boolean ctaTextIsEmpty = false;
        boolean contentIsEmpty = false;
        boolean redirectionLinkIsEmpty = false;
        int actionTvVisibility = 0;
        int actionTitleTvVisibility = 0;
        int linkTvVisibility = 0;

        // 0x5 means the message changed (0x1) or everything was invalidated (0x4); all text, image
        // and visibility work happens only then.
        if ((dirtyFlags & 0x5L) != 0) {
                java.lang.String imageURL = null;
                java.lang.String contentURL = null;

                // With a null message every read stays null, which later counts as empty and hides
                // the CTA views.
                if (message != null) {
                    // read message.imageURL
                    imageURL = message.getImageURL();
                    // read message.ctaElements
                    messageCtaElements = message.getCtaElements();
                    // read message.contentURL
                    contentURL = message.getContentURL();
                    // read message.header
                    messageHeader = message.getHeader();
                    // read message.title
                    messageTitle = message.getTitle();
                }

                // read serverURL@imageURL
                serverURLMessageImageURL = popupIv.getResources().getString(R.string.v365BlobURL, imageURL);
                // read serverURL@contentURL
                serverURLMessageContentURL = popupContent.getResources().getString(R.string.v365BlobURL, contentURL);

                // A null ctaElements leaves all three CTA strings null.
                if (messageCtaElements != null) {
                    // read message.ctaElements.ctaText
                    messageCtaElementsCtaText = messageCtaElements.getCtaText();
                    // read message.ctaElements.content
                    messageCtaElementsContent = messageCtaElements.getContent();
                    // read message.ctaElements.redirectionLink
                    messageCtaElementsRedirectionLink = messageCtaElements.getRedirectionLink();
                }

                // TextUtils.isEmpty treats both null and zero-length strings as empty.
                ctaTextIsEmpty = android.text.TextUtils.isEmpty(messageCtaElementsCtaText);
                contentIsEmpty = android.text.TextUtils.isEmpty(messageCtaElementsContent);
                redirectionLinkIsEmpty = android.text.TextUtils.isEmpty(messageCtaElementsRedirectionLink);
            // These bits record which branch each CTA string took in the local copy only: 0x8/0x10
            // for the CTA text, 0x80/0x100 for the content, 0x800/0x1000 for the redirection link.
            if((dirtyFlags & 0x5L) != 0) {
                if(ctaTextIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contentIsEmpty) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(redirectionLinkIsEmpty) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }

        // Each bit tested here is set only when its string is non-empty, so these null tests come
        // out false. The block below then sets each flag from its isEmpty result, and in passes
        // without 0x5 all three stay false.
        boolean ctaTextMissing = (dirtyFlags & 0x8L) != 0 && messageCtaElementsCtaText == null;
        boolean redirectionLinkMissing = (dirtyFlags & 0x800L) != 0 && messageCtaElementsRedirectionLink == null;
        boolean contentMissing = (dirtyFlags & 0x80L) != 0 && messageCtaElementsContent == null;

        if ((dirtyFlags & 0x5L) != 0) {
            if (ctaTextIsEmpty) {
                ctaTextMissing = true;
            }
            if (contentIsEmpty) {
                contentMissing = true;
            }
            if (redirectionLinkIsEmpty) {
                redirectionLinkMissing = true;
            }
            // A missing string sets 0x40, 0x400 or 0x4000 and a present one sets 0x20, 0x200 or
            // 0x2000; 0x20 gates the action-identifier read below.
            if((dirtyFlags & 0x5L) != 0) {
                if(ctaTextMissing) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(contentMissing) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(redirectionLinkMissing) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }

                // read message.ctaElements.content.isEmpty() ? View.GONE : View.VISIBLE
                actionTitleTvVisibility = ((contentMissing) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read message.ctaElements.redirectionLink.isEmpty() ? View.GONE : View.VISIBLE
                linkTvVisibility = ((redirectionLinkMissing) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        else {
            // Without 0x5 no CTA value was read, so the action-button logic below changes nothing.
            ctaTextMissing = false;
        }

        // the action button is hidden when there is no CTA text or the action opens the browser
        boolean actionTvHidden = false;
        // The identifier is read only when CTA text is present. For example, ctaText "Open" with
        // identifier "GoToBrowser" sets actionTvHidden to true.
        if ((dirtyFlags & 0x20L) != 0) {
                // read message.ctaElements.actionIdentifier
                java.lang.String messageCtaElementsActionIdentifier = (messageCtaElements != null) ? messageCtaElements.getActionIdentifier() : null;
                if (messageCtaElementsActionIdentifier != null) {
                    // The comparison is exact and case-sensitive; a null identifier leaves the
                    // button shown.
                    actionTvHidden = messageCtaElementsActionIdentifier.equals("GoToBrowser");
                }
        }
        // Missing CTA text also hides the button. Hiding uses INVISIBLE, so the view keeps its
        // space, while content and link use GONE; the default of 0 is View.VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
            if (ctaTextMissing) {
                actionTvHidden = true;
            }
            if(actionTvHidden) {
                    dirtyFlags |= 0x10000L;
            }
            else {
                    dirtyFlags |= 0x8000L;
            }
            if (actionTvHidden) {
                actionTvVisibility = android.view.View.INVISIBLE;
            }
        }

        // Worked case: ctaText "Open", content "" and a non-empty redirection link give
        // actionTitleTv GONE, linkTv VISIBLE showing "Open", and actionTv VISIBLE unless the
        // identifier is "GoToBrowser". linkTv shows the CTA text; the link itself is used only on
        // click.
        if ((dirtyFlags & 0x5L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionTitleTv, messageCtaElementsContent);
                this.actionTitleTv.setVisibility(actionTitleTvVisibility);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionTv, messageCtaElementsCtaText);
                this.actionTv.setVisibility(actionTvVisibility);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.linkTv, messageCtaElementsCtaText);
                this.linkTv.setVisibility(linkTvVisibility);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, messageTitle);
                // Both URLs come from formatting the v365BlobURL string resource with the
                // message's path; the image loader also receives progressBar.
                com.torvotor.valley365.inappmessagingfeature.presentation.adapters.DataBindingAdapter.setUrl(this.popupContent, serverURLMessageContentURL);
                com.torvotor.valley365.inappmessagingfeature.presentation.adapters.DataBindingAdapter.loadImage(this.popupIv, serverURLMessageImageURL, progressBar);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.popupTitle, messageHeader);
        }
        // Only invalidateAll sets bit 0x4, so the listeners are attached on the first pass and
        // after each full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {
            this.actionTv.setOnClickListener(mCallback10);
            this.linkTv.setOnClickListener(mCallback11);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A click does nothing unless the view model, the message and its ctaElements are all
        // non-null at that moment.
        switch(sourceId) {
            // Source id 2 is the link view. It passes the redirection link to
            // onRedirectionEvent.
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel viewModel = mViewModel;
                // message.ctaElements != null
                boolean messageCtaElementsNull2 = false;
                // message
                com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity message = mMessage;
                // viewModel != null && message != null
                boolean viewModelNullMessageNull6 = false;
                // message.ctaElements
                com.torvotor.valley365.inappmessagingfeature.domain.entities.CTAEntity messageCtaElements4 = null;


                // Values are read from the fields at click time, not bind time, so a view model
                // set after the last bind still receives the event.
                viewModelNullMessageNull6 = ((viewModel) != (null)) && ((message) != (null));
                if (viewModelNullMessageNull6) {


                    messageCtaElements4 = message.getCtaElements();

                    messageCtaElementsNull2 = (messageCtaElements4) != (null);
                    if (messageCtaElementsNull2) {


                        viewModel.onRedirectionEvent(messageCtaElements4.getRedirectionLink());
                    }
                }
                break;
            }
            // Source id 1 is the action view; it passes the CTA action identifier, which may be
            // null, to onActionEvent.
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel viewModel = mViewModel;
                // message.ctaElements != null
                boolean messageCtaElementsNull2 = false;
                // message
                com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity message = mMessage;
                // viewModel != null && message != null
                boolean viewModelNullMessageNull6 = false;
                // message.ctaElements
                com.torvotor.valley365.inappmessagingfeature.domain.entities.CTAEntity messageCtaElements4 = null;


                viewModelNullMessageNull6 = ((viewModel) != (null)) && ((message) != (null));
                if (viewModelNullMessageNull6) {


                    messageCtaElements4 = message.getCtaElements();

                    messageCtaElementsNull2 = (messageCtaElements4) != (null);
                    if (messageCtaElementsNull2) {


                        viewModel.onActionEvent(messageCtaElements4.getActionIdentifier());
                    }
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
