/*
 * Custom LinearLayout that inflates a help panel with a logo, a title, a close button and a
 * recycler list, and drives its slide-in and slide-out animations. setActivity must run before
 * show or dismiss, since both load their animations through the stored activity. Three flags
 * coordinate the two animations: a dismiss that arrives while the show animation runs is held and
 * replayed when that animation ends. The blocking button is reached by testing the activity
 * against eight known activity classes.
 */
package com.torvotor.valley365.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.AccountMgmtActivity;
import com.torvotor.valley365.activities.LoadControlViewActivity;
import com.torvotor.valley365.activities.MDDetailsViewActivity;
import com.torvotor.valley365.activities.MainConfigActivityNew;
import com.torvotor.valley365.activities.MainConfigAnalogSensorsType1FilterOptionsActivity;
import com.torvotor.valley365.activities.ProgramsFrequencyOptionActivity;
import com.torvotor.valley365.activities.RemoteRelayFilterOptionsActivity;
import com.torvotor.valley365.activities.TimedCmdSetupActivity;
import com.torvotor.valley365.adapters.HelpSidebarAdapter;

import net.renraren.wagnetmobile.R;

/**
 *  Sidebar view that lists help entries and slides in and out with an animation.
 *  While it is shown, the hosting activity's blocking button is faded out and hidden on dismiss.
 */
public class HelpSidebarView extends LinearLayout {

    /**
     * Created anew on every setActivity call, bound to that activity.
     */
    public HelpSidebarAdapter sidebarAdapter;

    public RecyclerView sidebarList;

    public ImageView logoImageView;
    public AppCompatTextView profileNameView;
    public ImageButton closeButton;

    /**
     * isActive is true from show until a hide finishes, isAnimating only while the show animation
     * runs, and shouldDismiss records a dismiss request that may have to wait.
     */
    public boolean isActive, isAnimating, shouldDismiss;

    /**
     * Needed by show and dismiss to load animations and by the dismiss paths to reach the blocking
     * button; null until setActivity is called.
     */
    public Activity thisActivity;

    /**
     * Both constructors inflate the same layout, so the view works whether built in code or from
     * XML.
     */
    public HelpSidebarView(Context context) {
        super(context);
        initView(context);
    }

    public HelpSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        // inflate the sidebar layout into this view.
        View view = View.inflate(context, R.layout.help_view_sidebar, this);

        // initialize the different views.
        logoImageView = (ImageView) view.findViewById(R.id.profile_image);

        profileNameView = (AppCompatTextView) view.findViewById(R.id.profile_name);

        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero offset: the slide-out and the button fade begin without delay.
                dismiss(0);
            }
        });

        // list of help entries.
        sidebarList = (RecyclerView) view.findViewById(R.id.sidebar_list);

    }

    public void setActivity(Activity activity, int resId, String profileName) {
        thisActivity = activity;

        // show/hide profile image
        logoImageView.setVisibility(GONE);
        // A resId of 0 means no image and leaves the logo GONE; any other value shows that
        // drawable.
        if(resId != 0){
            logoImageView.setVisibility(VISIBLE);
            logoImageView.setImageDrawable(thisActivity.getDrawable(resId));
        }

        // set profile title
        profileNameView.setText(profileName);

        // init and set sidebarAdapter for recycler view
        sidebarAdapter = new HelpSidebarAdapter(thisActivity);

        // Replaces any adapter set by an earlier call.
        sidebarList.setAdapter(sidebarAdapter);
    }

    public void show() {
        // Calling show while shown, or while a hide animation is still running, does nothing
        // because isActive stays true until the hide ends.
        if (isActive){
            return;
        }

        setVisibility(VISIBLE);

        isActive = true;
        isAnimating = true;
        // Clears any request left over from a dismiss made while the panel was hidden.
        shouldDismiss = false;

        Animation anim = AnimationUtils.loadAnimation(thisActivity, R.anim.help_show_sidebar);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: a close tap 200 ms into the show animation only sets shouldDismiss, and
                // here the hide then starts with a 1000 ms offset.
                isAnimating = false;
                if (shouldDismiss){
                    dismiss(1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(anim);
    }

    public void dismiss(long startTime) {
        // Set before the guards so a request made during the show animation is remembered and
        // replayed from its end listener.
        shouldDismiss = true;

        // Also returns when the panel is not shown, leaving shouldDismiss true until the next show
        // resets it.
        if (isAnimating || !isActive){
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(thisActivity, R.anim.help_hide_sidebar);
        // The offset delays the slide-out; the button fade below uses the same value as its start
        // delay so the two move together.
        anim.setStartOffset(startTime);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Fades the activity's blocking button to transparent over 150 ms; activities
                // outside this chain keep their button untouched.
                if(thisActivity instanceof AccountMgmtActivity){
                    ((AccountMgmtActivity)thisActivity).blockingButton.animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof RemoteRelayFilterOptionsActivity){
                    ((RemoteRelayFilterOptionsActivity)thisActivity).blockingButton.animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof LoadControlViewActivity){
                    ((LoadControlViewActivity)thisActivity).blockingButton.animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof TimedCmdSetupActivity){
                    ((TimedCmdSetupActivity)thisActivity).getBlockingButton().animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof ProgramsFrequencyOptionActivity){
                    ((ProgramsFrequencyOptionActivity)thisActivity).getBlockingButton().animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof MDDetailsViewActivity){
                    ((MDDetailsViewActivity)thisActivity).getMdDeviceDetailsViewFragment().getBlockingButton().animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof MainConfigActivityNew){
                    ((MainConfigActivityNew)thisActivity).mainConfigFragment.blockingButton.animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }else if(thisActivity instanceof  MainConfigAnalogSensorsType1FilterOptionsActivity){
                    ((MainConfigAnalogSensorsType1FilterOptionsActivity)thisActivity).blockingButton.animate().alpha(0).setDuration(150).setStartDelay(startTime);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the button only after the slide-out finishes, then clears the flags so
                // show can run again.
                if(thisActivity instanceof AccountMgmtActivity){
                    ((AccountMgmtActivity)thisActivity).blockingButton.setVisibility(GONE);
                }else if(thisActivity instanceof RemoteRelayFilterOptionsActivity){
                    ((RemoteRelayFilterOptionsActivity)thisActivity).blockingButton.setVisibility(GONE);
                }else if(thisActivity instanceof LoadControlViewActivity){
                    ((LoadControlViewActivity)thisActivity).blockingButton.setVisibility(GONE);
                }else if(thisActivity instanceof TimedCmdSetupActivity){
                    ((TimedCmdSetupActivity)thisActivity).getBlockingButton().setVisibility(GONE);
                }else if(thisActivity instanceof ProgramsFrequencyOptionActivity){
                    ((ProgramsFrequencyOptionActivity)thisActivity).getBlockingButton().setVisibility(GONE);
                }else if(thisActivity instanceof MDDetailsViewActivity){
                    ((MDDetailsViewActivity)thisActivity).getMdDeviceDetailsViewFragment().getBlockingButton().setVisibility(GONE);
                }else if(thisActivity instanceof MainConfigActivityNew){
                    ((MainConfigActivityNew)thisActivity).mainConfigFragment.blockingButton.setVisibility(GONE);
                }else if(thisActivity instanceof  MainConfigAnalogSensorsType1FilterOptionsActivity){
                    ((MainConfigAnalogSensorsType1FilterOptionsActivity)thisActivity).blockingButton.setVisibility(GONE);
                }
                shouldDismiss = false;
                isActive = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(anim);
        // Set right after starting the animation, so the view remains hidden once the slide-out
        // ends.
        setVisibility(INVISIBLE);
    }
    /**
     * Hides at once with no animation, and hides the blocking button only for the activity
     * types checked below.
     */
    public void dismissImmediately() {
        // Does nothing when not shown, so the blocking button is left alone in that case.
        if (!isActive){
            return;
        }
        // GONE rather than INVISIBLE, so the panel also gives up its layout space.
        setVisibility(GONE);
        if(thisActivity instanceof AccountMgmtActivity){
            ((AccountMgmtActivity)thisActivity).blockingButton.setVisibility(GONE);
        }else if(thisActivity instanceof RemoteRelayFilterOptionsActivity){
            ((RemoteRelayFilterOptionsActivity)thisActivity).blockingButton.setVisibility(GONE);
        }else if(thisActivity instanceof LoadControlViewActivity){
            ((LoadControlViewActivity)thisActivity).blockingButton.setVisibility(GONE);
        }else if(thisActivity instanceof TimedCmdSetupActivity){
            ((TimedCmdSetupActivity)thisActivity).getBlockingButton().setVisibility(GONE);
        }else if(thisActivity instanceof ProgramsFrequencyOptionActivity){
            ((ProgramsFrequencyOptionActivity)thisActivity).getBlockingButton().setVisibility(GONE);
        }else if(thisActivity instanceof MDDetailsViewActivity){
            ((MDDetailsViewActivity)thisActivity).getMdDeviceDetailsViewFragment().getBlockingButton().setVisibility(GONE);
        }else if(thisActivity instanceof MainConfigActivityNew){
            ((MainConfigActivityNew)thisActivity).mainConfigFragment.blockingButton.setVisibility(GONE);
        }else if(thisActivity instanceof  MainConfigAnalogSensorsType1FilterOptionsActivity){
            ((MainConfigAnalogSensorsType1FilterOptionsActivity)thisActivity).blockingButton.setVisibility(GONE);
        }

        // Resetting both flags matches the end of the animated hide, letting show run again.
        shouldDismiss = false;
        isActive = false;
    }
}
