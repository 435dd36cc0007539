package net.renraren.wagnetmobile.views.widget_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Master class for a reusable component that shows an individual block of information
 * on the View Unit screen within an overall stack of widgets for a specific job and pivot.   This class in
 * particular serves as the "skeleton" and storage class for {@link PivotController} objects for the use
 * of the various widget subclasses, which hold settings and other information.  Each subclass handles
 * the display and functional management of a single setting or similar pivot-related element.
 */
public abstract class WidgetView extends LinearLayout {
    /**
     * Resource ID for widget background and edit interface.
     */
    public int layoutResourceID = -1;

    /**
     * Parent view of the widget.
     */
    public View parentView;


    /**
     * These are thisAgUnit and tempAgUnit viewed as PivotController. They are null when the Unit
     * is null or not a pivot controller.
     */
    public PivotController thisUnit;
    public PivotController tempUnit;

    /**
     * The associated Unit object for this widget.
     */
    public Unit thisAgUnit;

    /**
     * The associated temporary Unit object for this widget.  This is
     * the place where settings saved on the associated viewing class
     * are saved temporarily.
     */
    public Unit tempAgUnit;

    /**
     * Reference to context for work with resources.
     */
    public Context mContext;

    /**
     * Reference to activity for working with common UI things.
     */
    public Activity thisActivity;

    /**
     * Shared PendingCommand array adapter for managing pending commands.
     */
    public PendingCommandAdapter pendingCommandAdapter;


    /**
     * Constructor for widget of this class, when created in code.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    public WidgetView(Context context) {
        super(context);

        mContext = context;

        // thisActivity stays null for non-Activity contexts. Subclass handlers that use it need an
        // Activity context.
        if (mContext instanceof Activity) {
            thisActivity = (Activity)mContext;
        }
    }

    /**
     * Constructor for widget of this class, when created from the layout XML.
     *
     * @param context The context of the resource pool in which this View is going to run.
     * @param attrs A collection of attributes, as found associated with a tag in an XML document.
     */
    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        if (mContext instanceof Activity) {
            thisActivity = (Activity)mContext;
        }
    }

    /**
     * Sets up this widget and its superclass (see other widget view class for customized behavior)
     *
     * @param tAU The Unit to get data on.
     * @param ttAU  The Unit to set data on.
     * @param pca The main-page command adapter.
     */
    public void setUnitandTempUnit(Unit tAU, Unit ttAU, PendingCommandAdapter pca) {
        // All fields are assigned before initView because subclasses read them while building
        // their views.
        thisAgUnit = tAU;
        tempAgUnit = ttAU;

        if ((thisAgUnit != null) && thisAgUnit.isPivotController()) {
            thisUnit = (PivotController)thisAgUnit;
        } else {
            thisUnit = null;
        }

        if ((tempAgUnit != null) && tempAgUnit.isPivotController()) {
            tempUnit = (PivotController)tempAgUnit;
        } else {
            tempUnit = null;
        }

        pendingCommandAdapter = pca;

        // Subclasses set up their views here. Calling this method again re-runs that setup.
        initView(mContext);
    }

    /**
     * The base implementation is a no-op. Subclasses set layoutResourceID, inflate their layout
     * and call setupView.
     */
    public void initView(Context context) {
        // subclasses override this method to inflate and set up their views
    }

    /**
     * Updates a Button view object according to the parameters in switch view.
     *
     * @param switchButton The switch view object to update the background of.
     * @param status       Integer value indicating the type of change.
     */
    public void setSwitchButtonState(Button switchButton, int status) {
        // Status 0 is on, 1 is off, 2 is on-changed and 3 is off-changed. Any other value leaves
        // the background unchanged.
        switch (status) {
            case 0:
                RenraRenApplication.setViewBackgroundDrawable(switchButton, ContextCompat.getDrawable(mContext, R.drawable.on_switch));
                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(switchButton, ContextCompat.getDrawable(mContext, R.drawable.off_switch));

                break;
            case 2:
                RenraRenApplication.setViewBackgroundDrawable(switchButton, ContextCompat.getDrawable(mContext, R.drawable.on_change));
                break;
            case 3:
                RenraRenApplication.setViewBackgroundDrawable(switchButton, ContextCompat.getDrawable(mContext, R.drawable.off_change));
                break;
        }
    }

    /**
     * Updates a Button view object according to the parameters and callback methods indicated.
     *
     * @param button The button view object to update the background of.
     * @param status Integer value indicating the type of change.
     */
    public void setSelectionButtonState(Button button, int status) {
        // Status -1 is disabled and dimmed to half opacity, 0 is normal, 1 is active override and
        // 2 is pending (hatched). Other values change nothing.
        switch(status) {
            case -1:
                // disabled state
                button.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                button.setBackgroundColor(Color.WHITE);
                button.setEnabled(false);
                button.setAlpha(0.5f);

                break;
            case 0:
                // normal state
                button.setTextColor(ContextCompat.getColor(mContext, R.color.agsense_dark_text_color));
                button.setBackgroundColor(Color.WHITE);
                button.setEnabled(true);
                button.setAlpha(1.0f);

                break;
            case 1:
                // active override
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.valley_medium_blue_color));
                button.setEnabled(true);
                button.setAlpha(1.0f);

                break;
            case 2:
                // pending state
                button.setTextColor(Color.WHITE);
                RenraRenApplication.setViewBackgroundDrawable(button, ContextCompat.getDrawable(mContext, R.drawable.hatch_background));
                button.setEnabled(true);
                button.setAlpha(1.0f);

                break;
        }
    }

    /**
     * Updates a text field view object according to the parameters in view.
     *
     * @param textField The text field to update the background of.
     * @param status        Integer value indicating the type of change.
     */
    public void setTextFieldState(EditText textField, int status) {
        // Status 0 means the value matches the current unit (plain white). Status 1 means it
        // differs (hatched). Other values change nothing.
        switch (status) {
            case 0:
                textField.setBackgroundColor(Color.WHITE);

                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(textField, ContextCompat.getDrawable(mContext, R.drawable.input_hatch_background));

                break;
        }
    }

    /**
     * Same status codes for a layout acting as a field, using a bordered white background for
     * status 0.
     */
    public void setTextFieldState(LinearLayout textField, int status) {
        switch (status) {
            case 0:
                RenraRenApplication.setViewBackgroundDrawable(textField, ContextCompat.getDrawable(mContext, R.drawable.white_background_border));

                break;
            case 1:
                RenraRenApplication.setViewBackgroundDrawable(textField, ContextCompat.getDrawable(mContext, R.drawable.input_hatch_background));

                break;
        }
    }


    /**
     * Status 0 is unselected (gray stroke) and 1 is selected (blue). Other values change nothing.
     */
    public void setSelectionState(LinearLayout selectionView, int status) {
        switch (status) {
            case 0:
                selectionView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dark_gray_stroke_rounded_background));

                break;
            case 1:
                selectionView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.valley_blue_rounded_background));

                break;
        }
    }

    public void setViewOpacity(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
