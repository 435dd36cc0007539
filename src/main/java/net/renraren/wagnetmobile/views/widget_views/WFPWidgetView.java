package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvotor.valley365.views.V365CustomSwitch;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Subclass of {@link WidgetView}, a reusable component that shows an individual block of information
 * on the View Unit screen within an overall stack of widgets for a specific job and pivot.  This
 * widget contains the UI and functional elements to show and
 * actually control a Wait for Pressure on/off setting.  This is saved until the user explicitly commits
 * to applying it to the target pivot, as changes here do not cause changes
 * in the underlying, in-production pivot parameters (just the temp unit objects).  However, the widget
 * does indicate situations in which the temp unit has differing values from the this unit, and it also
 * can record per-field commands into a specified pending command adapter for later sending
 * to the target controller once the user has elected to commit the changes.
 */
public class WFPWidgetView extends WidgetView {

    /**
     * Label for WFP settings widget.
     */
    public TextView titleLabel;

    /**
     * Toggle switch for choosing a wait for pressure setting.
     */
    public V365CustomSwitch switchButton1;

    /**
     * Value determining whether to submit a command when
     * WFP is changed in the widget
     */
    public boolean startSelected = false;

    /**
     * Constructor for widget of this class, when created in code.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    public WFPWidgetView(Context context) {
        super(context);
    }

    /**
     * Constructor for widget of this class, when created from the layout XML.
     *
     * @param context The context of the resource pool in which this View is going to run.
     * @param attrs A collection of attributes, as found associated with a tag in an XML document.
     */
    public WFPWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes the view values.
     *
     * @param context The context of the resource pool in which this View is going to run.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_wfp_widget;

        if (layoutResourceID != -1) {
            // Inflation happens only once. initView runs again from setUnitandTempUnit and
            // startCommandAdded, and a non-null titleLabel marks the layout as already inflated.
            if (titleLabel == null) {

                View view = View.inflate(context, layoutResourceID, this);

                titleLabel = view.findViewById(R.id.title_label);
                switchButton1 = view.findViewById(R.id.switch_button_1);
            }

            setupView();
        }
    }

    /**
     * Synchronizes the views with the Unit and tempUnit objects.
     */
    public void setupView() {
        titleLabel.setText(mContext.getString(R.string.wait_for_pressure_title));
        switchButton1.setAreLabelsShown(false);
        switchButton1.setARAS(false);

        boolean thisUnitWFPIsSet = false;
        boolean tempUnitWFPIsSet = false;

        // Only FieldCommander and CommanderVP or IconLink units carry the setting; other units
        // show it as off. The IconLink branch requires those units to be CommanderVP instances.
        if (thisUnit.isFieldCommander()) {
            thisUnitWFPIsSet = ((FieldCommander)thisUnit).waitForPressure;
            tempUnitWFPIsSet = ((FieldCommander)tempUnit).waitForPressure;
        } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            thisUnitWFPIsSet = ((CommanderVP)thisUnit).waitForPressure;
            tempUnitWFPIsSet = ((CommanderVP)tempUnit).waitForPressure;
        }

        // The default state reflects the committed value, while the checked state shows the staged
        // temp value.
        switchButton1.setDefaultState(thisUnitWFPIsSet);
        switchButton1.getCustomSwitch().setOnCheckedChangeListener(null);
        switchButton1.getCustomSwitch().setChecked(tempUnitWFPIsSet);

        // Without the kW2cp command available on the unit, the switch is dimmed and cannot be
        // clicked.
        if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kW2cp), null) == false) {
            setViewOpacity(switchButton1, (float)0.5);
            switchButton1.getCustomSwitch().setOnClickListener(null);
            switchButton1.getCustomSwitch().setClickable(false);
        } else {
            setViewOpacity(switchButton1, (float)1.0);
            switchButton1.getCustomSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchButton1Action();
                }
            });
            switchButton1.getCustomSwitch().setClickable(true);
        }
    }

    /**
     * Click event handler for when the WFP setting is changed.  The code in this method will
     * also add or remove pending commands in the shared pending command adapter
     * as appropriate.
     */
    public void switchButton1Action() {
        // The handler can fire before units and the adapter are assigned; it does nothing then.
        if ((thisUnit == null) || (tempUnit == null) || (pendingCommandAdapter == null)) {
            return;
        }

        boolean thisUnitWFPIsSet = false;
        boolean tempUnitWFPIsSet = false;

        if (thisUnit.isFieldCommander()) {
            FieldCommander toFieldCommander = (FieldCommander)thisUnit;
            FieldCommander toFieldCommanderTemp = (FieldCommander)tempUnit;
            // The handler flips the temp value rather than reading the switch, so each call
            // toggles it exactly once.
            toFieldCommanderTemp.waitForPressure = !toFieldCommanderTemp.waitForPressure;
            thisUnitWFPIsSet = toFieldCommander.waitForPressure;
            tempUnitWFPIsSet = toFieldCommanderTemp.waitForPressure;
        } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
            CommanderVP toCommanderVP = (CommanderVP)tempUnit;
            toCommanderVP.waitForPressure = !toCommanderVP.waitForPressure;
            thisUnitWFPIsSet = ((CommanderVP)thisUnit).waitForPressure;
            tempUnitWFPIsSet = toCommanderVP.waitForPressure;
        }

        // Commands are recorded only after startCommandAdded(true). Otherwise only the temp unit
        // changes.
        if (startSelected) {
            HashMap<String, Object> cmd = new HashMap<String, Object>();
            cmd.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);

            HashMap<String, Object> oppositeCmd = new HashMap<String, Object>();
            oppositeCmd.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);


            // A difference stages ON or OFF to match the temp value. A return to the committed
            // value removes the command staged by the earlier toggle, e.g. the OFF command when
            // the temp value is back to on.
            if (thisUnitWFPIsSet != tempUnitWFPIsSet) {
                if (tempUnitWFPIsSet) {
                    pendingCommandAdapter.pendingCommandAdded(cmd);
                } else {
                    pendingCommandAdapter.pendingCommandAdded(oppositeCmd);
                }

            } else {
                if (tempUnitWFPIsSet) {
                    pendingCommandAdapter.removeCmdIfExists(oppositeCmd);
                } else {
                    pendingCommandAdapter.removeCmdIfExists(cmd);
                }

                pendingCommandAdapter.notifyDataSetChanged();
            }
        }

        setupView();
    }

    /**
     *  Toggles whether the pending command created by this widget for the temp pivot WFP
     *  setting will be added to the pending command adapter
     *  shared between all of the views.
     *
     * @param start true if WFP commands should be added; otherwise, false.
     */
    public void startCommandAdded(boolean start) {
        // When commands are switched off, the temp value is reset to the committed one so no
        // unsent change stays staged.
        startSelected = start;

        if (!startSelected) {
            if (thisUnit.isFieldCommander()) {
                FieldCommander toCL = (FieldCommander) thisUnit;
                FieldCommander toCLTemp = (FieldCommander) tempUnit;
                toCLTemp.waitForPressure = toCL.waitForPressure;
            } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                CommanderVP toCL = (CommanderVP) thisUnit;
                CommanderVP toCLTemp = (CommanderVP) tempUnit;
                toCLTemp.waitForPressure = toCL.waitForPressure;
            }
        }

        // This re-runs setupView; the layout is not inflated again because titleLabel is already
        // set.
        initView(mContext);
    }

}
