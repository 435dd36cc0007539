/*
 * Shows a pump on/off switch for a unit and turns each toggle into a pending pump command.
 * thisUnit supplies the switch's default state and tempUnit the edited state. initView binds the
 * views and calls setupView, which also enables the switch only when the unit offers a matching
 * command ability. A toggle runs switchButton1Action, which flips the state on tempUnit, adds or
 * withdraws PC_PUMP_WET or PC_PUMP_DRY in pendingCommandAdapter, and calls setupView again to
 * redraw. For Tracker SP, Commander VP and Icon Link units, pumpStateChanged also clears flat-rate
 * edits when the pump goes off and sends a local broadcast.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.utilities.Utilities;
import com.torvotor.valley365.views.V365CustomSwitch;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class PumpWidgetView extends WidgetView {
    /* Constructor */
    public PumpWidgetView(Context context) {
        super(context);
    }

    public PumpWidgetView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /* View Elements */
    public TextView titleLabel;
    /**
     * Bound in initView; the inner switch from getCustomSwitch() carries the checked state and the
     * listener.
     */
    public V365CustomSwitch switchButton1;

    @Override
    public void initView(Context context) {
        super.initView(context);
        layoutResourceID = R.layout.view_pump_state_widget;

        if (layoutResourceID != -1) {
            final View holderView = inflate(context, layoutResourceID, this);
            titleLabel = holderView.findViewById(R.id.title_label);
            switchButton1 = holderView.findViewById(R.id.switch_button_1);

            // Called after both views are bound, because setupView uses them directly.
            setupView();
        }
    }

    public void setupView() {
        // Without both units nothing is configured, and the switch keeps its inflated state.
        if (thisUnit != null
                && tempUnit != null) {
            switchButton1.setAreLabelsShown(false);
            switchButton1.setARAS(false);

            /* Set Title */
            if (thisUnit.isCommanderVP()
                    || thisUnit.isIconLink()
                    || thisUnit.isFieldCommander()) {
                // Commander VP, Icon Link and Field Commander units get the water title; all
                // others get the pump state title.
                titleLabel.setText(mContext.getString(R.string.water_title));
            } else {
                titleLabel.setText(mContext.getString(R.string.pump_state));
            }

            /* Configure Field Commander */
            if (thisUnit.isFieldCommander()) {
                /* Relay 2 Pump Control */
                if (!thisUnit.relay2.disabledFlag
                        && thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
                    // On a Field Commander the pump is relay 2. The switch reflects it only when
                    // relay 2 is enabled and set to pump control; otherwise the switch state is
                    // left untouched.
                    switchButton1.setDefaultState(thisUnit.relay2.state);
                    switchButton1.getCustomSwitch().setChecked(tempUnit.relay2.state);
                }
            } else if (thisUnit.isPrecisionLink()) {
                // The default state comes from thisUnit and the checked state from tempUnit, so
                // the switch shows pending edits against thisUnit's value.
                final PrecisionLink thisPL = (PrecisionLink) thisUnit;
                final PrecisionLink tempPL = (PrecisionLink) tempUnit;
                switchButton1.setDefaultState(thisPL.pumpState);
                switchButton1.getCustomSwitch().setChecked(tempPL.pumpState);
            } else if (thisUnit.isTrackerSP()
                    || thisUnit.isCommanderVP()
                    || thisUnit.isIconLink()) {
                /* Tracker, Commander VP, or Icon Link */
                final TrackerSP thisTracker = (TrackerSP) thisUnit;
                final TrackerSP tempTracker = (TrackerSP) tempUnit;
                switchButton1.setDefaultState(thisTracker.pumpState);
                switchButton1.getCustomSwitch().setChecked(tempTracker.pumpState);
            }

            /* Check Button Functionality */
            boolean functionality = false;
            // A Field Commander needs an always-off or always-on ability under the kEndgun2 key.
            // Other units need a water-on or water-off ability with no sub-key, and either one of
            // the pair is enough.
            if (thisUnit.isFieldCommander()) {
                if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2), mContext.getString(R.string.kAlwaysOffCmdAbility))
                        || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2), mContext.getString(R.string.kAlwaysOnCmdAbility))) {
                    /* FC Relay 2 */
                    functionality = true;
                }
            } else if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kWaterOnCmdAbility), null)
                    || thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kWaterOffCmdAbility), null)) {
                /* All Others */
                functionality = true;
            }

            // An enabled switch is drawn at full opacity and routes every check change to
            // switchButton1Action. A disabled one is drawn at half opacity, with the listener
            // removed and clicks blocked.
            if (functionality) {
                /* Button Enabled */
                setViewOpacity(switchButton1, 1.0f);
                // The listener is attached after the checked state was set above, so on the first
                // setupView call, loading the state does not trigger an action.
                switchButton1.getCustomSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> switchButton1Action());
                switchButton1.getCustomSwitch().setClickable(true);
            } else {
                /* Button Disabled */
                setViewOpacity(switchButton1, 0.5f);
                switchButton1.getCustomSwitch().setOnCheckedChangeListener(null);
                switchButton1.getCustomSwitch().setClickable(false);
            }
        }
    }

    public void switchButton1Action() {
        // Does nothing unless both units and the pending command adapter exist.
        if (thisUnit != null
                && tempUnit != null
                && pendingCommandAdapter != null) {
            /* Toggle Pump State */
            boolean initialPumpState = false;
            boolean currentPumpState = false;

            if (thisUnit.isFieldCommander()) {
                /* Field Commander Relay 2 */
                tempUnit.relay2.state = !tempUnit.relay2.state;
                initialPumpState = thisUnit.relay2.state;
                currentPumpState = tempUnit.relay2.state;
            } else if (thisUnit.isPrecisionLink()) {
                /* Precision Link */
                final PrecisionLink thisPL = (PrecisionLink) thisUnit;
                final PrecisionLink tempPL = (PrecisionLink) tempUnit;
                tempPL.pumpState = !tempPL.pumpState;
                initialPumpState = thisPL.pumpState;
                currentPumpState = tempPL.pumpState;
            } else if (thisUnit.isTrackerSP()
                    || thisUnit.isCommanderVP()
                    || thisUnit.isIconLink()) {
                /* Tracker, Commander VP, or Icon Link */
                final TrackerSP thisTracker = (TrackerSP) thisUnit;
                final TrackerSP tempTracker = (TrackerSP) tempUnit;
                tempTracker.pumpState = !tempTracker.pumpState;
                initialPumpState = thisTracker.pumpState;
                currentPumpState = tempTracker.pumpState;

                // Only this branch calls pumpStateChanged, so Field Commander and Precision Link
                // toggles send no broadcast from here.
                pumpStateChanged();
            }

            /* Pending Commands */
            HashMap<String, Object> cmdDictions = new HashMap<String, Object>();
            cmdDictions.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_WET);
            HashMap<String, Object> cmdDictionsOff = new HashMap<String, Object>();
            cmdDictionsOff.put("commandType", RenraRenApplication.pendingCommandType.PC_PUMP_DRY);
            // A state that now differs from thisUnit queues PC_PUMP_WET when turned on or
            // PC_PUMP_DRY when turned off, then logs a button_click event. A state toggled back to
            // thisUnit's value removes the command queued by the earlier toggle; for example, off,
            // then on, then off again removes PC_PUMP_WET.
            if (initialPumpState != currentPumpState) {
                String action;
                /* Mark Change */
                if (currentPumpState) {
                    pendingCommandAdapter.pendingCommandAdded(cmdDictions);
                    action = "Water ON";
                } else {
                    pendingCommandAdapter.pendingCommandAdded(cmdDictionsOff);
                    action = "Water OFF";
                }
                FirebaseAnalyticsManager.logEvent("button_click",
                        Utilities.getCommandButtonsAnalyticsParams(thisUnit.serial, thisUnit.unitType.toString(), action, "device_detail_View", thisUnit.getLateralType()));
            } else {
                /* Remove Possible Commands */
                if (currentPumpState) {
                    pendingCommandAdapter.removeCmdIfExists(cmdDictionsOff);
                } else {
                    pendingCommandAdapter.removeCmdIfExists(cmdDictions);
                }
                // The adapter is notified explicitly here, only after removals.
                pendingCommandAdapter.notifyDataSetChanged();
            }

            // Redraws from the updated tempUnit so that the switch, its opacity and its listener
            // match the new state.
            setupView();
        }
    }

    public void pumpStateChanged() {
        // The flat-rate clean-up applies only to Commander VP and Icon Link unit types, which are
        // read through the CommanderVP type.
        if (tempUnit.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE
                || tempUnit.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            final CommanderVP tempCVP = (CommanderVP) tempUnit;
            // Turning the pump off drops all three flat-rate pending commands (plain, forward and
            // reverse). It also copies the speed tables, acreInches, pivotSpeed and
            // dualFlatRateEnabled from thisUnit back into tempUnit, discarding any edited
            // flat-rate values.
            if (!tempCVP.pumpState) {
                /* Pump is Off, Remove Flat Rate Commands */
                final HashMap<String, Object> cmdDictions = new HashMap<String, Object>();
                cmdDictions.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE);
                final HashMap<String, Object> cmdDictionsFwd = new HashMap<String, Object>();
                cmdDictionsFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_FWD);
                final HashMap<String, Object> cmdDictionsRev = new HashMap<String, Object>();
                cmdDictionsRev.put("commandType", RenraRenApplication.pendingCommandType.PC_FLAT_RATE_REV);

                pendingCommandAdapter.removeCmdIfExists(cmdDictions);
                pendingCommandAdapter.removeCmdIfExists(cmdDictionsFwd);
                pendingCommandAdapter.removeCmdIfExists(cmdDictionsRev);

                /* Restore Flat Rate Values from Current Unit */
                tempUnit.activeSpeedTable = thisUnit.activeSpeedTable;
                tempUnit.activeFwdSpeedTable = thisUnit.activeFwdSpeedTable;
                tempUnit.activeRevSpeedTable = thisUnit.activeRevSpeedTable;
                tempUnit.acreInches = thisUnit.acreInches;
                tempUnit.pivotSpeed = thisUnit.pivotSpeed;
                tempUnit.dualFlatRateEnabled = thisUnit.dualFlatRateEnabled;
            }
        }
        // This local broadcast is sent on every call, whatever the pump state or unit type, to
        // in-app receivers registered for kPumpCommandStateChangedBroadcast.
        final Intent intent = new Intent(mContext.getString(R.string.kPumpCommandStateChangedBroadcast));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
