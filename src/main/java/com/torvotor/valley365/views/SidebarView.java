/*
 * Slide-in sidebar panel holding a logo, a close button and a list fed by SidebarAdapter.
 * setActivity must be called before show or dismiss, since both load their animations from the
 * stored activity and dismissal also hides that activity's blockingButton. The isActive,
 * isAnimating and shouldDismiss flags coordinate the two animations: a dismiss requested while the
 * show animation runs is remembered and carried out with a 1000 ms delay when that animation ends.
 * dismissImmediately skips animation entirely.
 */
package com.torvotor.valley365.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.torvotor.valley365.activities.TabbedNavigationActivity;
import com.torvotor.valley365.adapters.SidebarAdapter;

import net.renraren.wagnetmobile.R;

public class SidebarView extends LinearLayout
{
    public ImageView logoImageView;
    public ImageButton closeButton;
    public RecyclerView sidebarList;
    public TabbedNavigationActivity thisActivity;
    public SidebarAdapter sidebarAdapter;

    public boolean isActive;
    public boolean shouldDismiss;
    public boolean isAnimating;

    // constructors
    public SidebarView(Context context)
    {
        super(context);
        initView(context);
    }

    /* XML */
    public SidebarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        View view = inflate(context, R.layout.view_sidebar, this);

        logoImageView = (ImageView) view.findViewById(R.id.logo_image);


        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                dismiss(0);
            }
        });

        sidebarList = (RecyclerView) view.findViewById(R.id.sidebar_list);

    }

    public void setActivity(TabbedNavigationActivity activity) {

        thisActivity = activity;
        // Uses the new logo only when the title string resource equals "Valley365", and the login
        // logo otherwise.
        int draResId = "Valley365".equals(thisActivity.getString(R.string.valley_365_title)) ?
                R.drawable.valley_new_logo : R.drawable.login_logo;
        logoImageView.setImageDrawable(AppCompatResources.getDrawable(thisActivity, draResId));

        sidebarAdapter = new SidebarAdapter(thisActivity);
        sidebarList.setAdapter(sidebarAdapter);
    }

    public void show()
    {
        // Repeated calls while active do nothing; clearing shouldDismiss stops a request made
        // before this show from closing the panel when its animation ends.
        if (isActive) return;
        setVisibility(View.VISIBLE);
        isActive = true;
        shouldDismiss = false;
        isAnimating = true;

        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.show_sidebar);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (shouldDismiss) {
                    dismiss(1000);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    public void dismiss(long milliseconds)
    {
        shouldDismiss = true;
        // The request is recorded before returning, so a dismiss during the show animation is
        // carried out from onAnimationEnd; when the panel is not active nothing else happens.
        if (isAnimating || !isActive) return;

        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.hide_sidebar);
        // Delays the hide animation; the blocking button's 150 ms fade in onAnimationStart waits
        // for the same delay.
        animation.setStartOffset(milliseconds);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                thisActivity.blockingButton.animate().alpha(0.0f).setDuration(150).setStartDelay(milliseconds);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                thisActivity.blockingButton.setVisibility(View.GONE);
                shouldDismiss = false;
                isActive = false;
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        startAnimation(animation);
        // The view turns invisible as soon as the hide animation starts, but isActive is cleared
        // only when it ends, so a show call in between is ignored.
        setVisibility(View.INVISIBLE);
    }

    public void dismissImmediately()
    {
        // Unlike dismiss, this resets the flags at once and leaves no pending request.
        if (!isActive) return;
        setVisibility(View.GONE);
        thisActivity.blockingButton.setVisibility(View.GONE);
        shouldDismiss = false;
        isActive = false;
    }

}
