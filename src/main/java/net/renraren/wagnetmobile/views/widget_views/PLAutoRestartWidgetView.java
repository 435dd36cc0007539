/*
 * Shows a unit's auto-restart setting as a set of buttons and turns taps on them into queued
 * pending commands. initView inflates the layout and hides buttons by unit family. A
 * FieldCommander gets a third wait-for-pressure choice when w2cp is set and version is 38 or more,
 * and a CommanderVP or IconLink gets pressure/power/both mode buttons. setupView compares tempUnit
 * with thisUnit to mark every button, and wires clicks only when the auto-restart ability command
 * is available. Each action edits tempUnit, rebuilds the matching pending-command entries,
 * refreshes the adapter, reruns setupView and logs an analytics event; the selection fields that
 * setupView fills are read by the next action, so setupView must run first.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

/**
 * Works from two unit objects held by the base class: thisUnit supplies the current settings and
 * tempUnit the edited ones. A command is queued only where the two differ, so editing tempUnit
 * back to thisUnit's value leaves nothing queued. Each pending command is handed to the adapter as
 * a map holding one "commandType" entry.
 */
public class PLAutoRestartWidgetView extends WidgetView {
    public TextView     titleLabel;
    public Button       selection1Button;
    public Button       selection2Button;
    public Button       selection3Button;
    public Button       subSelection1Button;
    public Button       subSelection2Button;
    public Button       subSelection3Button;
    public LinearLayout warningLayout1;
    public LinearLayout warningLayout2;

    /**
     * These six flags mirror tempUnit as of the last setupView call. The actions read them to spot
     * a tap on the choice that is already selected, and in that case they leave tempUnit
     * unchanged.
     */
    public boolean isEnabledSelected = false;
    public boolean isDisabledSelected = false;
    public boolean isEnabledAndWfpSelected = false;
    public boolean isPressureSelected = false;
    public boolean isPowerSelected = false;
    public boolean isBothSelected = false;

    /**
     * Assigned only for a FieldCommander; for every other unit it keeps its default of false.
     */
    public boolean wfpIsEnabled;
    /**
     * Decides whether the third button is shown and whether the Disabled and Enabled actions also
     * clear the wait-for-pressure command. It is reset to false on each initView and set to true
     * only for a FieldCommander with wfpIsEnabled.
     */
    public boolean has3Selections;

    /**
     * Command types for the choice and the restart mode that tempUnit currently holds, recomputed
     * by setupView. tempSubSelectionType is assigned only for a CommanderVP or IconLink, so for
     * other units it stays null and every mode button state stays 0.
     */
    public RenraRenApplication.pendingCommandType tempSelectionType;
    public RenraRenApplication.pendingCommandType tempSubSelectionType;
    /**
     * Restart mode taken from thisUnit and from tempUnit, copied by setupView only for a
     * CommanderVP or IconLink. selection2ButtonAction compares the two to decide whether a mode
     * command must be queued again after it clears the queue.
     */
    public RenraRenApplication.autoRestartSetting thisAutoRestartEffectFlag;
    public RenraRenApplication.autoRestartSetting tempAutoRestartEffectFlag;

    public PLAutoRestartWidgetView(Context context) {
        super(context);
    }

    public PLAutoRestartWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Context c) {
        // The base setup runs first. thisUnit is read right after it, so it must be non-null by
        // then, or the isFieldCommander call throws.
        super.initView(c);

        layoutResourceID = R.layout.view_pl_auto_restart_widget_new;
        // Reset before the unit check, so only a qualifying FieldCommander ends up with three
        // choices.
        has3Selections = false;

        if (thisUnit.isFieldCommander()){
            FieldCommander fieldCommander = (FieldCommander) thisUnit;

            // Both conditions are needed: w2cp true with version 38 gives the third choice, while
            // w2cp true with version 37, or w2cp false, does not.
            wfpIsEnabled = fieldCommander.w2cp && fieldCommander.version >= 38;

            if (wfpIsEnabled){
                has3Selections = true;
            }
        }

        if (layoutResourceID != -1) {
            // Inflates the layout with this view as the parent, so the widgets looked up below are
            // children of this widget.
            View mainView = View.inflate(c, layoutResourceID, this);

            titleLabel = (TextView) mainView.findViewById(R.id.title_label);
            selection1Button = (Button) mainView.findViewById(R.id.selection_1_button);
            selection2Button = (Button) mainView.findViewById(R.id.selection_2_button);
            selection3Button = (Button) mainView.findViewById(R.id.selection_3_button);
            subSelection1Button = (Button) mainView.findViewById(R.id.sub_selection_1_button);
            subSelection2Button = (Button) mainView.findViewById(R.id.sub_selection_2_button);
            subSelection3Button = (Button) mainView.findViewById(R.id.sub_selection_3_button);
            warningLayout1 = (LinearLayout) mainView.findViewById(R.id.warning_label);
            warningLayout2 = (LinearLayout) mainView.findViewById(R.id.warning_label_2);

            // has3Selections is true only for a qualifying FieldCommander, so PrecisionLink,
            // CommanderVP and IconLink units always lose the third button here.
            if (!has3Selections){
                selection3Button.setVisibility(View.GONE);
            }

            // FieldCommander and PrecisionLink never use the restart-mode buttons. PrecisionLink,
            // CommanderVP and IconLink also hide both warning layouts, so the warnings stay
            // visible for a FieldCommander and for any other unit type.
            if (thisUnit.isFieldCommander()){
                subSelection1Button.setVisibility(View.GONE);
                subSelection2Button.setVisibility(View.GONE);
                subSelection3Button.setVisibility(View.GONE);
            }

            if (thisUnit.isPrecisionLink()){
                subSelection1Button.setVisibility(View.GONE);
                subSelection2Button.setVisibility(View.GONE);
                subSelection3Button.setVisibility(View.GONE);

                warningLayout1.setVisibility(View.GONE);
                warningLayout2.setVisibility(View.GONE);
            }

            if(thisUnit.isCommanderVP()|| thisUnit.isIconLink())
            {
                warningLayout1.setVisibility(View.GONE);
                warningLayout2.setVisibility(View.GONE);
            }

            // For a CommanderVP or IconLink the mode buttons are shown only when the unit has the
            // kCVPAutoRestartSetting command. setupView still hides them again whenever tempUnit
            // has auto-restart off.
            if (thisUnit.hasCommandForKey(c.getString(R.string.kCVPAutoRestartSetting), null))
            {
                if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                    subSelection1Button.setVisibility(View.VISIBLE);
                    subSelection2Button.setVisibility(View.VISIBLE);
                    subSelection3Button.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
                {
                    subSelection1Button.setVisibility(View.GONE);
                    subSelection2Button.setVisibility(View.GONE);
                    subSelection3Button.setVisibility(View.GONE);
                }
            }

            // setupView dereferences the buttons found above, so it is called only after
            // inflation.
            setupView();
        }
    }

    public void setupView(){
        titleLabel.setText(mContext.getString(R.string.auto_restart_title));
        selection1Button.setText(mContext.getString(R.string.disabled));
        selection2Button.setText(mContext.getString(R.string.enabled));
        selection3Button.setText(thisActivity.getString(R.string.enabled_and_wait_for_pressure));
        subSelection1Button.setText(thisActivity.getString(R.string.pressure_short_title));
        subSelection2Button.setText(thisActivity.getString(R.string.power_title));
        subSelection3Button.setText(thisActivity.getString(R.string.both));


        // Locals for the current (previous) and edited (temp) flags. They stay false for a unit
        // outside the three handled families, which leaves every button state at 0.
        boolean previousAutoRestartFlag = false;
        boolean previousAutoRestartWFPFlag = false;
        boolean tempAutoRestartFlag = false;
        boolean tempAutoRestartWFPFlag = false;

        // States passed to setSelectionButtonState. A choice that tempUnit does not hold gets 0. A
        // choice that tempUnit holds and that matches thisUnit gets 1. A choice that tempUnit
        // holds but that differs from thisUnit, which is a pending change, gets 2.
        int enabledSelectionState = 0;
        int disabledSelectionState = 0;
        int enabledAndWfpSelectionState = 0;

        int pressureSelectionState = 0;
        int powerSelectionState = 0;
        int bothSelectionState = 0;

        if (thisUnit.isFieldCommander()){
            FieldCommander fieldCommander = (FieldCommander)thisUnit;
            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

            previousAutoRestartFlag = fieldCommander.autoRestartFlag;
            tempAutoRestartFlag = tempFieldCommander.autoRestartFlag;
            previousAutoRestartWFPFlag = fieldCommander.autoRestartWFPFlag;
            tempAutoRestartWFPFlag = tempFieldCommander.autoRestartWFPFlag;

            // The wait-for-pressure flag is checked first. A tempUnit with both autoRestartFlag
            // and autoRestartWFPFlag true therefore selects the third choice, not plain Enabled.
            if (tempAutoRestartWFPFlag){
                isEnabledAndWfpSelected = true;
                isDisabledSelected = false;
                isEnabledSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON;
            }
            else if (tempAutoRestartFlag){
                isEnabledSelected = true;
                isDisabledSelected = false;
                isEnabledAndWfpSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON;
            }
            else {
                isDisabledSelected = true;
                isEnabledSelected = false;
                isEnabledAndWfpSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF;
            }
        }
        else if (thisUnit.isPrecisionLink())
        {
            // PrecisionLink has only the two base choices and no wait-for-pressure flag, so
            // previousAutoRestartWFPFlag and tempAutoRestartWFPFlag stay false.
            PrecisionLink precisionLink = (PrecisionLink) thisUnit;
            PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            previousAutoRestartFlag = precisionLink.autoRestartFlag;
            tempAutoRestartFlag = tempPrecisionLink.autoRestartFlag;

            if (tempAutoRestartFlag){
                isEnabledSelected = true;
                isDisabledSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON;
            }
            else {
                isDisabledSelected = true;
                isEnabledSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF;
            }
        }
        else if(thisUnit.isCommanderVP() || thisUnit.isIconLink())
        {
            // An IconLink is also cast to CommanderVP here. Besides the on/off flag, this branch
            // copies the restart mode of both units into the fields that the mode buttons rely on.
            CommanderVP commanderVP = (CommanderVP) thisUnit;
            CommanderVP tempCommanderVP = (CommanderVP) tempUnit;

            previousAutoRestartFlag = commanderVP.autoRestartFlag;
            tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;

            thisAutoRestartEffectFlag = commanderVP.autoRestart;
            tempAutoRestartEffectFlag = tempCommanderVP.autoRestart;

            if (tempAutoRestartFlag)
            {
                isEnabledSelected = true;
                isDisabledSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON;

                // If the mode matches none of the three values, the mode flags and
                // tempSubSelectionType keep whatever an earlier call left in them.
                if (tempAutoRestartEffectFlag == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE)
                {
                    isPressureSelected = true;
                    isPowerSelected = false;
                    isBothSelected = false;
                    tempSubSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE;
                }
                else if (tempAutoRestartEffectFlag == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER)
                {
                    isPowerSelected = true;
                    isPressureSelected = false;
                    isBothSelected = false;
                    tempSubSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER;
                }
                else if (tempAutoRestartEffectFlag == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH)
                {
                    isBothSelected = true;
                    isPressureSelected = false;
                    isPowerSelected = false;
                    tempSubSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH;
                }
            }
            else
            {
                isDisabledSelected = true;
                isEnabledSelected = false;
                isPressureSelected = false;
                isPowerSelected = false;
                isBothSelected = false;
                tempSelectionType = RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF;

                // With restart off in tempUnit, the mode buttons are hidden no matter what
                // initView decided.
                subSelection1Button.setVisibility(View.GONE);
                subSelection2Button.setVisibility(View.GONE);
                subSelection3Button.setVisibility(View.GONE);
            }
        }

        // Example: thisUnit autoRestartFlag false and tempUnit true selects PC_AUTO_RESTART_ON
        // with differing flags, so enabledSelectionState is 2. Once thisUnit also reports true,
        // the same selection gives 1.
        if (tempSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF){
            if (previousAutoRestartFlag != tempAutoRestartFlag){
                disabledSelectionState = 2;
            }
            else {
                disabledSelectionState = 1;
            }
        }
        else if (tempSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON){
            if (previousAutoRestartFlag == tempAutoRestartFlag){
                enabledSelectionState = 1;
            }
            else {
                enabledSelectionState = 2;
            }
        }
        else if (tempSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON){
            if (previousAutoRestartWFPFlag == tempAutoRestartWFPFlag){
                enabledAndWfpSelectionState = 1;
            }
            else {
                enabledAndWfpSelectionState = 2;
            }
        }

        // Same scheme for the mode buttons, comparing the two modes copied above. For example,
        // thisUnit BY_POWER with tempUnit BY_BOTH gives bothSelectionState 2, and the power and
        // pressure states stay 0.
        if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE)
        {
            if (thisAutoRestartEffectFlag == tempAutoRestartEffectFlag) {
                pressureSelectionState = 1;
            } else {
                pressureSelectionState = 2;
            }
        }
        else if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER)
        {
            if (thisAutoRestartEffectFlag == tempAutoRestartEffectFlag) {
                powerSelectionState = 1;
            } else {
                powerSelectionState = 2;
            }
        }
        else if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH)
        {
            if (thisAutoRestartEffectFlag == tempAutoRestartEffectFlag) {
                bothSelectionState = 1;
            } else {
                bothSelectionState = 2;
            }
        }


        // The third button and the mode buttons are null-checked because findViewById returns null
        // when the inflated layout lacks that id.
        setSelectionButtonState(selection1Button, disabledSelectionState);
        setSelectionButtonState(selection2Button, enabledSelectionState);
        if (selection3Button != null) {
            setSelectionButtonState(selection3Button, enabledAndWfpSelectionState);
        }
        if (subSelection1Button != null)
        {
            setSelectionButtonState(subSelection1Button, pressureSelectionState);
        }
        if (subSelection2Button != null)
        {
            setSelectionButtonState(subSelection2Button, powerSelectionState);
        }
        if (subSelection3Button != null)
        {
            setSelectionButtonState(subSelection3Button, bothSelectionState);
        }

        // Check for available AutoRestartCmdAbility command
        if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAutoRestartCmdAbility), null)) {
            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            if (selection3Button != null) {
                setViewOpacity(selection3Button, 1.0f);
            }
            setViewOpacity(warningLayout1, 1.0f);
            setViewOpacity(warningLayout2, 1.0f);
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            // Choosing Disabled hides the mode buttons for a CommanderVP or IconLink before the
            // action runs, matching what setupView does for a tempUnit with restart off.
            selection1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(thisUnit.isCommanderVP() || thisUnit.isIconLink())
                    {
                        subSelection1Button.setVisibility(View.GONE);
                        subSelection2Button.setVisibility(View.GONE);
                        subSelection3Button.setVisibility(View.GONE);
                    }
                    selection1ButtonAction();
                }
            });
            // Choosing Enabled shows the mode buttons for a CommanderVP or IconLink before the
            // action runs; this path does not repeat the kCVPAutoRestartSetting check made in
            // initView.
            selection2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(thisUnit.isCommanderVP() || thisUnit.isIconLink())
                    {
                        subSelection1Button.setVisibility(View.VISIBLE);
                        subSelection2Button.setVisibility(View.VISIBLE);
                        subSelection3Button.setVisibility(View.VISIBLE);

                    }
                    selection2ButtonAction();
                }
            });
            if (selection3Button != null) {
                // These buttons always get listeners. Visibility decides whether they can be
                // tapped, since a view set to GONE receives no clicks.
                selection3Button.setOnClickListener(v -> selection3ButtonAction());
            }

            if (subSelection1Button != null)
            {
                subSelection1Button.setOnClickListener(v -> subSelection1ButtonAction());
            }
            if (subSelection2Button != null)
            {
                subSelection2Button.setOnClickListener(v -> subSelection2ButtonAction());
            }
            if (subSelection3Button != null)
            {
                subSelection3Button.setOnClickListener(v -> subSelection3ButtonAction());
            }
        } else {
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            if (selection3Button != null) {
                setViewOpacity(selection3Button, 0.5f);
            }
            setViewOpacity(warningLayout1, 0.5f);
            setViewOpacity(warningLayout2, 0.5f);
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            if (selection3Button != null) {
                selection3Button.setOnClickListener(null);
            }
            if (subSelection1Button != null) {
                subSelection1Button.setOnClickListener(null);
            }
            if (subSelection2Button != null) {
                subSelection2Button.setOnClickListener(null);
            }
            if (subSelection3Button != null) {
                subSelection3Button.setOnClickListener(null);
            }
        }
    }

    /**
     * Moves tempUnit to auto-restart off. PC_AUTO_RESTART_OFF is queued only when that differs
     * from thisUnit, so tapping Disabled while an enable is pending cancels the enable instead of
     * adding a command.
     */
    public void selection1ButtonAction(){
        // Logged before any state changes, with an empty detail list.
        trackDeviceCommandEvent("Auto Restart - Disabled", new ArrayList<String>());

        boolean previousAutoRestartFlag = false;
        boolean tempAutoRestartFlag = false;

        if (thisUnit.isFieldCommander()){

            FieldCommander fieldCommander = (FieldCommander)thisUnit;
            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

            // Both arms act the same, so the outcome depends only on isDisabledSelected, which
            // reflects tempUnit as of the last setupView.
            if (fieldCommander.autoRestartFlag){
                if (isDisabledSelected){
                    // do nothing, user reverted
                }
                else {
                    // The wait-for-pressure flag is cleared too. Otherwise setupView, which checks
                    // that flag first, would still mark the third choice.
                    tempFieldCommander.autoRestartFlag = false;
                    tempFieldCommander.autoRestartWFPFlag = false;
                }
            }
            else {
                if (isDisabledSelected){
                    // do nothing, user reverted
                }
                else {
                    tempFieldCommander.autoRestartFlag = false;
                    tempFieldCommander.autoRestartWFPFlag = false;
                }
            }

            previousAutoRestartFlag = fieldCommander.autoRestartFlag;
            tempAutoRestartFlag = tempFieldCommander.autoRestartFlag;

            // With three choices, the pending enable and wait-for-pressure commands are dropped,
            // since Disabled replaces both.
            if (has3Selections) {
                HashMap<String, Object> wfpOnCmdMap = new HashMap<String, Object>();
                wfpOnCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

                HashMap<String, Object> wfpEnabledCmdMap = new HashMap<String, Object>();
                wfpEnabledCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

                pendingCommandAdapter.removeCmdIfExists(wfpOnCmdMap);
                pendingCommandAdapter.removeCmdIfExists(wfpEnabledCmdMap);
            }
        }
        else if (thisUnit.isPrecisionLink())
        {
            PrecisionLink precisionLink = (PrecisionLink) thisUnit;
            PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            // Same rule as for FieldCommander: only isDisabledSelected matters, and only the one
            // on/off flag is changed.
            if (precisionLink.autoRestartFlag)
            {
                if (isDisabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempPrecisionLink.autoRestartFlag = false;
                }
            }
            else
            {
                if (isDisabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempPrecisionLink.autoRestartFlag = false;
                }
            }

            previousAutoRestartFlag = precisionLink.autoRestartFlag;
            tempAutoRestartFlag = tempPrecisionLink.autoRestartFlag;
        }
        else if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
        {
            CommanderVP commanderVP = (CommanderVP) thisUnit;
            CommanderVP tempCommanderVP = (CommanderVP) tempUnit;

            // Only the on/off flag is cleared; the restart mode in tempUnit is kept, so a later
            // Enabled tap still has a mode to re-queue.
            if (commanderVP.autoRestartFlag)
            {
                if (isDisabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempCommanderVP.autoRestartFlag = false;
                }
            }
            else
            {
                if (isDisabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempCommanderVP.autoRestartFlag = false;
                }
            }

            previousAutoRestartFlag = commanderVP.autoRestartFlag;
            tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;
        }


        // Each map names one command type, used below either to drop that pending entry or to add
        // it.
        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> offCmdMap = new HashMap<String, Object>();
        offCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF);

        HashMap<String, Object> pressureCmdMap = new HashMap<String, Object>();
        pressureCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE);

        HashMap<String, Object> powerCmdMap = new HashMap<String, Object>();
        powerCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER);

        HashMap<String, Object> bothCmdMap = new HashMap<String, Object>();
        bothCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH);

        // The pending enable and all three restart-mode commands are dropped first, so a disable
        // never leaves an enable or mode command queued.
        pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
        pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
        pendingCommandAdapter.removeCmdIfExists(bothCmdMap);

        // Example: thisUnit on and tempUnit on; after the tap tempUnit is off, the flags differ
        // and OFF is queued. If instead thisUnit was off with ON pending, the flags now match,
        // nothing is queued and the earlier ON stays removed.
        if (previousAutoRestartFlag != tempAutoRestartFlag){
            pendingCommandAdapter.pendingCommandAdded(offCmdMap);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(onCmdMap);
            pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
            pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
            pendingCommandAdapter.removeCmdIfExists(bothCmdMap);
        }

        // The adapter is told to refresh after the queue changes. Then setupView recomputes the
        // button states and selection fields from the edited tempUnit.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Moves tempUnit to auto-restart on and clears every auto-restart command from the queue. It
     * then queues PC_AUTO_RESTART_ON when that differs from thisUnit, re-queues the pending
     * restart mode if one differs, and logs the event after setupView has refreshed the selection
     * fields.
     */
    public void selection2ButtonAction(){
        boolean previousAutoRestartFlag = false;
        boolean tempAutoRestartFlag = false;
        boolean previousAutoRestartWFPFlag = false;

        if (thisUnit.isFieldCommander()){

            FieldCommander fieldCommander = (FieldCommander)thisUnit;
            FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

            // Both arms act the same; only isEnabledSelected decides whether tempUnit is changed.
            if (fieldCommander.autoRestartFlag){
                if (isEnabledSelected){
                    // do nothing, user reverted
                }
                else {
                    // Plain Enabled clears the wait-for-pressure flag, so setupView marks the
                    // second choice rather than the third.
                    tempFieldCommander.autoRestartFlag = true;
                    tempFieldCommander.autoRestartWFPFlag = false;
                }
            }
            else {
                if (isEnabledSelected){
                    // do nothing, user reverted
                }
                else {
                    tempFieldCommander.autoRestartFlag = true;
                    tempFieldCommander.autoRestartWFPFlag = false;
                }
            }

            previousAutoRestartFlag = fieldCommander.autoRestartFlag;
            tempAutoRestartFlag = tempFieldCommander.autoRestartFlag;
            previousAutoRestartWFPFlag = tempFieldCommander.autoRestartWFPFlag;

            // Switching from wait-for-pressure to plain Enabled drops the queued wait-for-pressure
            // command.
            if (has3Selections) {
                HashMap<String, Object> wfpEnabledCmdMap = new HashMap<String, Object>();
                wfpEnabledCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

                pendingCommandAdapter.removeCmdIfExists(wfpEnabledCmdMap);
            }
        }
        else if (thisUnit.isPrecisionLink())
        {
            PrecisionLink precisionLink = (PrecisionLink) thisUnit;
            PrecisionLink tempPrecisionLink = (PrecisionLink) tempUnit;

            if (precisionLink.autoRestartFlag)
            {
                if (isEnabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempPrecisionLink.autoRestartFlag = true;
                }
            }
            else
            {
                if (isEnabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempPrecisionLink.autoRestartFlag = true;
                }
            }

            previousAutoRestartFlag = precisionLink.autoRestartFlag;
            tempAutoRestartFlag = tempPrecisionLink.autoRestartFlag;
        }
        else if (thisUnit.isCommanderVP() || thisUnit.isIconLink())
        {
            CommanderVP commanderVP = (CommanderVP) thisUnit;
            CommanderVP tempCommanderVP = (CommanderVP) tempUnit;

            // Only the on/off flag is set; the restart mode already in tempUnit is reused for the
            // mode command below.
            if (commanderVP.autoRestartFlag)
            {
                if (isEnabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempCommanderVP.autoRestartFlag = true;
                }
            }
            else
            {
                if (isEnabledSelected)
                {
                    // do nothing, user reverted
                }
                else
                {
                    tempCommanderVP.autoRestartFlag = true;
                }
            }

            previousAutoRestartFlag = commanderVP.autoRestartFlag;
            tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;

        }

        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> offCmdMap = new HashMap<String, Object>();
        offCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF);

        HashMap<String, Object> wfpEnabledCmdMap = new HashMap<String, Object>();
        wfpEnabledCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

        HashMap<String, Object> pressureCmdMap = new HashMap<String, Object>();
        pressureCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE);

        HashMap<String, Object> powerCmdMap = new HashMap<String, Object>();
        powerCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER);

        HashMap<String, Object> bothCmdMap = new HashMap<String, Object>();
        bothCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH);

        // All six command types are removed up front, and the ones still needed are added back
        // below, so each tap rebuilds the auto-restart entries from scratch.
        pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        pendingCommandAdapter.removeCmdIfExists(offCmdMap);
        pendingCommandAdapter.removeCmdIfExists(wfpEnabledCmdMap);
        pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
        pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
        pendingCommandAdapter.removeCmdIfExists(bothCmdMap);

        // Example: thisUnit off and tempUnit switched on queues ON. If thisUnit was already on,
        // nothing is queued, which undoes a pending disable.
        if (previousAutoRestartFlag != tempAutoRestartFlag){
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(offCmdMap);
            pendingCommandAdapter.removeCmdIfExists(wfpEnabledCmdMap);
        }


        // Handle sub commands
        if (thisAutoRestartEffectFlag != tempAutoRestartEffectFlag)
        {
            // The mode fields were set by the last setupView. A mode picked earlier, and removed
            // above, is therefore queued again while it still differs from thisUnit. For units
            // other than CommanderVP and IconLink both fields are null, so nothing is added here.
            if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE)
            {
                pendingCommandAdapter.pendingCommandAdded(pressureCmdMap);
            }
            else if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER)
            {
                pendingCommandAdapter.pendingCommandAdded(powerCmdMap);
            }
            else if (tempSubSelectionType == RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH)
            {
                pendingCommandAdapter.pendingCommandAdded(bothCmdMap);
            }
        }

        // setupView runs before logging, so the types logged below reflect the edited tempUnit.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();

        ArrayList<String> selectionCmdArray = new ArrayList<>();

        // The mode type wins when one has been set; otherwise the main choice is logged. If
        // neither is set, no event is logged at all.
        if (tempSubSelectionType != null)
        {
            selectionCmdArray.add(tempSubSelectionType.toStringValue());
            trackDeviceCommandEvent("Auto Restart - Enabled", selectionCmdArray);
        }
        else if (tempSelectionType != null)
        {
            selectionCmdArray.add(tempSelectionType.toStringValue());
            trackDeviceCommandEvent("Auto Restart - Enabled", selectionCmdArray);
        }

    }

    /**
     * Only reached by tapping the third button. That button stays visible only when has3Selections
     * is true, which is set only for a FieldCommander, so the casts hold on this path.
     */
    public void selection3ButtonAction(){
        FieldCommander fieldCommander = (FieldCommander)thisUnit;
        FieldCommander tempFieldCommander = (FieldCommander)tempUnit;

        // Both arms act the same; only isEnabledAndWfpSelected decides whether tempUnit is
        // changed.
        if (fieldCommander.autoRestartWFPFlag){
            if (isEnabledAndWfpSelected){
                // do nothing, user reverted
            }
            else {
                // Only the wait-for-pressure flag is set and autoRestartFlag is left as it is.
                // setupView still marks the third choice, because it checks this flag first.
                tempFieldCommander.autoRestartWFPFlag = true;
            }
        }
        else {
            if (isEnabledAndWfpSelected){
                // do nothing, user reverted
            }
            else {
                tempFieldCommander.autoRestartWFPFlag = true;
            }
        }

        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> offCmdMap = new HashMap<String, Object>();
        offCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_OFF);

        HashMap<String, Object> wfpEnabledCmdMap = new HashMap<String, Object>();
        wfpEnabledCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_WFP_ON);

        // has3Selections is always true when the third button was tapped, so all three entries are
        // cleared before the decision below.
        if (has3Selections) {
            pendingCommandAdapter.removeCmdIfExists(onCmdMap);
            pendingCommandAdapter.removeCmdIfExists(offCmdMap);
            pendingCommandAdapter.removeCmdIfExists(wfpEnabledCmdMap);
        }

        // Example: thisUnit wait-for-pressure off and tempUnit now on queues PC_AUTO_RESTART_ON
        // and then PC_AUTO_RESTART_WFP_ON. If thisUnit already had it on, nothing is queued and
        // any OFF entry stays removed.
        if (fieldCommander.autoRestartWFPFlag != tempFieldCommander.autoRestartWFPFlag){
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
            pendingCommandAdapter.pendingCommandAdded(wfpEnabledCmdMap);
        }
        else {
            pendingCommandAdapter.removeCmdIfExists(offCmdMap);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();

        // After the setupView above, tempSelectionType is PC_AUTO_RESTART_WFP_ON, since tempUnit's
        // wait-for-pressure flag is now set.
        if (tempSelectionType != null)
        {
            ArrayList<String> array = new ArrayList<>();
            array.add(tempSelectionType.toStringValue());
            trackDeviceCommandEvent("Auto Restart Enable & Wait Pressure", array);
        }
    }

    /**
     * Sets tempUnit's restart mode to by-pressure and rebuilds the enable and mode commands around
     * it. The unit is cast to CommanderVP, so this must only run for units of that type.
     */
    private void subSelection1ButtonAction()
    {
        CommanderVP commanderVP = (CommanderVP) thisUnit;
        CommanderVP tempCommanderVP = (CommanderVP) tempUnit;
        boolean previousAutoRestartFlag = false;
        boolean tempAutoRestartFlag = false;

        // Both arms act the same; only isPressureSelected decides whether the mode is written.
        if (commanderVP.autoRestart == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE)
        {
            if (isPressureSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE;
            }
        }
        else
        {
            if (isPressureSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_PRESSURE;
            }
        }

        // The on/off flags are compared too. The pending enable removed below is queued again
        // while tempUnit still differs from thisUnit, so picking a mode never loses a pending
        // enable.
        previousAutoRestartFlag = commanderVP.autoRestartFlag;
        tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;

        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> pressureCmdMap = new HashMap<String, Object>();
        pressureCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE);

        HashMap<String, Object> powerCmdMap = new HashMap<String, Object>();
        powerCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER);

        HashMap<String, Object> bothCmdMap = new HashMap<String, Object>();
        bothCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH);

        // The other two modes and the enable are dropped. The pressure entry itself is only added
        // below when the mode differs.
        pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
        pendingCommandAdapter.removeCmdIfExists(bothCmdMap);

        if (previousAutoRestartFlag != tempAutoRestartFlag)
        {
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
        }

        // Example: thisUnit BY_POWER with tempUnit now BY_PRESSURE queues the pressure command. If
        // thisUnit was already BY_PRESSURE nothing is queued, which undoes an earlier mode change.
        if (commanderVP.autoRestart != tempCommanderVP.autoRestart)
        {
            pendingCommandAdapter.pendingCommandAdded(pressureCmdMap);
        }
        else
        {
            pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
            pendingCommandAdapter.removeCmdIfExists(bothCmdMap);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        // Logs a fixed "Pressure" label rather than the command type string.
        ArrayList<String> selectionCmdArray = new ArrayList<>();
        selectionCmdArray.add("Pressure");
        trackDeviceCommandEvent("Auto Restart - Enabled", selectionCmdArray);

    }

    /**
     * Same flow as the pressure action, but writes the by-power mode and keeps only the power
     * entry. The unit is cast to CommanderVP here as well.
     */
    private void subSelection2ButtonAction()
    {
        CommanderVP commanderVP = (CommanderVP) thisUnit;
        CommanderVP tempCommanderVP = (CommanderVP) tempUnit;
        boolean previousAutoRestartFlag = false;
        boolean tempAutoRestartFlag = false;

        if (commanderVP.autoRestart == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER)
        {
            if (isPowerSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER;
            }
        }
        else
        {
            if (isPowerSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_POWER;
            }
        }

        previousAutoRestartFlag = commanderVP.autoRestartFlag;
        tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;

        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> pressureCmdMap = new HashMap<String, Object>();
        pressureCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE);

        HashMap<String, Object> powerCmdMap = new HashMap<String, Object>();
        powerCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER);

        HashMap<String, Object> bothCmdMap = new HashMap<String, Object>();
        bothCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH);

        // Pressure, both and the enable are dropped; the enable returns below only while the
        // on/off flags still differ.
        pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
        pendingCommandAdapter.removeCmdIfExists(bothCmdMap);

        if (previousAutoRestartFlag != tempAutoRestartFlag)
        {
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
        }

        // Example: thisUnit BY_BOTH with tempUnit now BY_POWER queues the power command; a match
        // with thisUnit queues nothing.
        if (commanderVP.autoRestart != tempCommanderVP.autoRestart)
        {
            pendingCommandAdapter.pendingCommandAdded(powerCmdMap);
        }
        else
        {
            pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
            pendingCommandAdapter.removeCmdIfExists(bothCmdMap);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        ArrayList<String> selectionCmdArray = new ArrayList<>();
        selectionCmdArray.add("Power");
        trackDeviceCommandEvent("Auto Restart - Enabled", selectionCmdArray);

    }

    /**
     * Same flow as the pressure action, but writes the both mode and keeps only the both entry.
     * The unit is cast to CommanderVP here as well.
     */
    private void subSelection3ButtonAction()
    {
        CommanderVP commanderVP = (CommanderVP) thisUnit;
        CommanderVP tempCommanderVP = (CommanderVP) tempUnit;
        boolean previousAutoRestartFlag = false;
        boolean tempAutoRestartFlag = false;

        if (commanderVP.autoRestart == RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH)
        {
            if (isBothSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH;
            }
        }
        else
        {
            if (isBothSelected)
            {
                // do nothing, user reverted
            }
            else
            {
                tempCommanderVP.autoRestart = RenraRenApplication.autoRestartSetting.AUTO_RESTART_BY_BOTH;
            }
        }

        previousAutoRestartFlag = commanderVP.autoRestartFlag;
        tempAutoRestartFlag = tempCommanderVP.autoRestartFlag;

        HashMap<String, Object> onCmdMap = new HashMap<String, Object>();
        onCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_ON);

        HashMap<String, Object> pressureCmdMap = new HashMap<String, Object>();
        pressureCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_PRESSURE);

        HashMap<String, Object> powerCmdMap = new HashMap<String, Object>();
        powerCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_POWER);

        HashMap<String, Object> bothCmdMap = new HashMap<String, Object>();
        bothCmdMap.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_RESTART_BY_BOTH);

        // Pressure, power and the enable are dropped; the enable returns below only while the
        // on/off flags still differ.
        pendingCommandAdapter.removeCmdIfExists(onCmdMap);
        pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
        pendingCommandAdapter.removeCmdIfExists(powerCmdMap);

        if (previousAutoRestartFlag != tempAutoRestartFlag)
        {
            pendingCommandAdapter.pendingCommandAdded(onCmdMap);
        }

        // Example: thisUnit BY_PRESSURE with tempUnit now BY_BOTH queues the both command; a match
        // with thisUnit queues nothing.
        if (commanderVP.autoRestart != tempCommanderVP.autoRestart)
        {
            pendingCommandAdapter.pendingCommandAdded(bothCmdMap);
        }
        else
        {
            pendingCommandAdapter.removeCmdIfExists(pressureCmdMap);
            pendingCommandAdapter.removeCmdIfExists(powerCmdMap);
        }

        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        ArrayList<String> selectionCmdArray = new ArrayList<>();
        selectionCmdArray.add("Both");
        trackDeviceCommandEvent("Auto Restart - Enabled", selectionCmdArray);

    }

    /**
     * Builds analytics parameters from the unit's serial, type, lateral type and the two given
     * titles, with the fixed "add_command_to_app_tray" action and "Auto Restart" label. It logs
     * them as a "button_click" event.
     */
    private void trackDeviceCommandEvent(String LeftSubElementTitle, ArrayList<String> RightSubElementTitle)
    {
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", thisUnit.serial, thisUnit.unitType.toString(), LeftSubElementTitle, RightSubElementTitle, thisUnit.getLateralType(), "Auto Restart"));
    }

}
