/*
 * Shows a slide-in status banner with a message, an optional close button, and either a progress
 * bar or a status image over a chosen background color. The display fields act as a view model:
 * setViewModel and setViewModelDictionary assign them and call updateView to apply them, and
 * getViewModelDictionary returns them under the same keys. The flags isActive, isAnimating and
 * shouldDismiss link show and dismiss, so that a dismiss requested while the slide-in is running
 * is deferred until the slide-in ends.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;

public class LoadingBarView extends LinearLayout {
    private Context mContext;

    private TextView messageLabel;
    private ProgressBar progressBar;
    private ImageView statusImageView;

    public RelativeLayout topLayout;
    public ImageButton xButton;
    public String messageText;
    /**
     * These defaults apply at construction: close button and progress bar shown, status image
     * hidden, gray background.
     */
    public boolean showCloseButton = true;
    public boolean showProgressBar = true;
    public boolean showStatusImage = false;
    public int statusImageResource = R.drawable.success;
    public int backgroundColorResource = R.color.valley_gray_color;

    public boolean isActive;
    public boolean shouldDismiss;
    public boolean isAnimating;

    public LoadingBarView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;

        View view = inflate(context, R.layout.view_loading_bar, this);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        xButton = (ImageButton) view.findViewById(R.id.image_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        messageLabel = (TextView) view.findViewById(R.id.message_label);
        // The message starts as the downloading text until a view model replaces it.
        messageText = mContext.getString(R.string.downloading_data_title);

        statusImageView = (ImageView) view.findViewById(R.id.status_image_view);

        updateView();
    }

    private void updateView(){
        messageLabel.setText(messageText);

        // INVISIBLE hides a control but keeps its space, so the message does not shift when the
        // close button or progress bar is hidden.
        xButton.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);
        statusImageView.setVisibility(showStatusImage ? View.VISIBLE : View.INVISIBLE);

        if(showStatusImage){
            statusImageView.setImageResource(statusImageResource);
        }

        // When neither progress or status is selected, show neither
        if (!showProgressBar && !showStatusImage) {
            progressBar.setVisibility(GONE);
            statusImageView.setVisibility(GONE);
        }

        // backgroundColorResource is a color resource id, not a color value, so it is resolved
        // through ContextCompat here.
        topLayout.setBackgroundColor(ContextCompat.getColor(mContext, backgroundColorResource));
    }

    public void setViewModel (String msgText, boolean showCloseBtn, boolean showProgBar, boolean showStatusImg, int statusImgRsrc, int bgColorRsrc){
        messageText = msgText;
        showCloseButton = showCloseBtn;
        showProgressBar = showProgBar;
        showStatusImage = showStatusImg;
        // When no status image is requested, the previous image resource is kept, so it reappears
        // if a later update shows the image without setting one.
        if(showStatusImg){
            statusImageResource = statusImgRsrc;
        }
        backgroundColorResource = bgColorRsrc;

        updateView();
    }

    /**
     * Keys must match those written by getViewModelDictionary. A missing boolean or int key
     * unboxes null and throws a NullPointerException.
     */
    public void setViewModelDictionary(HashMap <String, Object> viewModel){
        messageText = (String) viewModel.get("messageText");
        showCloseButton = (boolean) viewModel.get("showCloseButton");
        showProgressBar = (boolean) viewModel.get("showProgressBar");
        showStatusImage = (boolean) viewModel.get("showStatusImage");
        statusImageResource = (int) viewModel.get("statusImageResource");
        backgroundColorResource = (int) viewModel.get("backgroundColorResource");

        updateView();
    }

    public HashMap <String, Object> getViewModelDictionary(){
        HashMap<String, Object> viewModel = new HashMap<String, Object>();

        viewModel.put("messageText", messageText);
        viewModel.put("showCloseButton", showCloseButton);
        viewModel.put("showProgressBar", showProgressBar);
        viewModel.put("showStatusImage", showStatusImage);
        viewModel.put("statusImageResource", statusImageResource);
        viewModel.put("backgroundColorResource", backgroundColorResource);

        return viewModel;
    }

    /**
     * Calling show again while the banner is active does nothing, so it never restarts the
     * slide-in.
     */
    public void show(){
        if(isActive){
            return;
        }

        LoadingBarView instance = this;
        this.setVisibility(VISIBLE);
        this.isActive = true;
        this.isAnimating = true;
        // Clearing shouldDismiss here drops any dismiss request made before this show.
        this.shouldDismiss = false;

        Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                instance.isAnimating = false;

                // If dismiss was called during the slide-in, it runs now with a fixed one-second
                // hold before sliding out.
                if(shouldDismiss){
                    dismiss(1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(slideInAnimation);
    }

    public void dismiss(long animationDelay) {
        // The flag is set before the early return, so a call made during the slide-in is
        // remembered and carried out when that animation ends.
        this.shouldDismiss = true;

        if (this.isAnimating || ! this.isActive) {
            return;
        }

        Animation slideOutToLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        // The start offset holds the banner in place for animationDelay milliseconds before the
        // slide-out begins.
        slideOutToLeft.setStartOffset(animationDelay);
        slideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shouldDismiss = false;
                // Clearing isActive here allows a later show call to run again.
                isActive = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(slideOutToLeft);
        this.setVisibility(INVISIBLE);
    }

    /**
     * Hides the banner at once without animation; GONE also frees its layout space.
     */
    public void dismissImmediately(){
        if(isActive){
            this.setVisibility(GONE);
            this.shouldDismiss = false;
            this.isActive = false;
        }
    }
}
