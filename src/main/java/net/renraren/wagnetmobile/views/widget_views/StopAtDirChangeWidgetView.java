/*
 * Lets the user pick Disabled, One Time or Always for a FieldCommander's stop-at-direction-change
 * frequency. thisUnit holds the unit's current frequency and tempUnit the user's pending choice.
 * setupView compares the two to mark one button, and enables the buttons only when the unit offers
 * the command. Each button action writes its choice into tempUnit, then edits the shared
 * pending-command adapter. It removes the other two command kinds and queues its own only when the
 * choice differs from thisUnit. Finally it redraws with setupView and logs an analytics event.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class StopAtDirChangeWidgetView extends WidgetView {

    public TextView titleLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;

    public StopAtDirChangeWidgetView(Context context) {
        super(context);
    }

    public StopAtDirChangeWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        super.initView(context);
        layoutResourceID = R.layout.view_stop_at_dir_change_widget;
        if (layoutResourceID != -1) {
            View contentView = inflate(context, layoutResourceID, this);

            titleLabel = (TextView) contentView.findViewById(R.id.title_label);
            selection1Button = (Button) contentView.findViewById(R.id.selection_1_button);
            selection2Button = (Button) contentView.findViewById(R.id.selection_2_button);
            selection3Button = (Button) contentView.findViewById(R.id.selection_3_button);

            // setupView needs the buttons bound above, so it runs only after inflation; each
            // action method calls it again to redraw.
            setupView();

        }
    }


    /**
     * Recomputes texts, button states, opacity and listeners from scratch each time, so repeated
     * calls after every selection leave nothing from the previous state.
     */
    public void setupView() {

        // Both casts require thisUnit and tempUnit to be FieldCommander instances.
        FieldCommander thisUC = (FieldCommander)thisUnit;
        FieldCommander tempUC = (FieldCommander)tempUnit;

        titleLabel.setText(R.string.stop_at_dir_change_title);
        selection1Button.setText(mContext.getString(R.string.disabled));
        selection2Button.setText(mContext.getString(R.string.one_time_title));
        selection3Button.setText(mContext.getString(R.string.always));

        // Exactly one button gets a non-zero state: 1 when tempUnit's choice equals thisUnit's
        // current frequency, 2 when it is a pending change; the other two stay 0. For example,
        // current ONCE with pending ALWAYS gives states 0, 0, 2.
        int selection1State = 0;
        int selection2State = 0;
        int selection3State = 0;

        if (tempUC.stopDirChangeFrequency == RenraRenApplication.commandFrequency.FREQUENCY_NONE) {
            selection1State = ((thisUC.stopDirChangeFrequency != tempUC.stopDirChangeFrequency) ? 2 : 1);
        } else if (tempUC.stopDirChangeFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            if (thisUC.stopDirChangeFrequency == tempUC.stopDirChangeFrequency) {
                selection2State = 1;
            } else
                selection2State = 2;
        } else {
            // Any frequency other than NONE or ONCE is shown on the Always button.
            selection3State = ((thisUC.stopDirChangeFrequency == tempUC.stopDirChangeFrequency) ? 1 : 2);
        }


        setSelectionButtonState(selection1Button, selection1State);
        setSelectionButtonState(selection2Button, selection2State);
        setSelectionButtonState(selection3Button, selection3State);

        // Without the command ability the buttons are dimmed to half opacity and their listeners
        // set to null, which also removes listeners attached by an earlier setupView call.
        if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStopAtDirChangeCmdAbility), null) == true) {
            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            setViewOpacity(selection3Button, 1.0f);
            selection1Button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View viewParam) {
                    // Runs the Embrace SDK click hook before the action, as each of the three
                    // listeners does.
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, viewParam);
                    selection1ButtonAction();
                }
            });
            selection2Button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View viewParam) {
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, viewParam);
                    selection2ButtonAction();
                }
            });
            selection3Button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View viewParam) {
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, viewParam);
                    selection3ButtonAction();
                }
            });
        } else {

            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            setViewOpacity(selection3Button, 0.5f);
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
        }
    }

    public void selection1ButtonAction() {

        FieldCommander thisUC = (FieldCommander)thisUnit;
        FieldCommander tempUC = (FieldCommander)tempUnit;

        // The choice is stored in tempUnit first, so the setupView call below marks this button.
        tempUC.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
        // Fresh maps carrying only the commandType key are handed to the adapter for adding or
        // removing.
        final HashMap<String,Object> stopAtDirOffCommand = new HashMap<String, Object>();
        stopAtDirOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);
        final HashMap<String,Object> stopAtDirOnceCommand = new HashMap<String, Object>();
        stopAtDirOnceCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);
        final HashMap<String,Object> stopAtDirAlwaysCommand = new HashMap<String, Object>();
        stopAtDirAlwaysCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

        // Queues the off command only if it changes the unit's current frequency; picking the
        // current frequency instead drops any queued off command. For example, current ALWAYS
        // queues off, while current NONE removes it.
        if (thisUC.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_NONE) {
            pendingCommandAdapter.pendingCommandAdded(stopAtDirOffCommand);
        } else {
            pendingCommandAdapter.removeCmdIfExists(stopAtDirOffCommand);
        }

        // The other two command kinds are removed so only this choice can remain queued; the list
        // is refreshed once after all edits.
        pendingCommandAdapter.removeCmdIfExists(stopAtDirOnceCommand);
        pendingCommandAdapter.removeCmdIfExists(stopAtDirAlwaysCommand);
        pendingCommandAdapter.notifyDataSetChanged();

        // Redraws after tempUnit and the queue are updated, so the button states show the new
        // choice.
        setupView();

        trackDeviceCommandEvent("Disabled");
    }

    public void selection2ButtonAction() {

        FieldCommander thisUC = (FieldCommander)thisUnit;
        FieldCommander tempUC = (FieldCommander)tempUnit;

        // Same steps as selection1ButtonAction with ONCE: if the unit is currently ALWAYS, tapping
        // One Time sets tempUnit to ONCE, queues the once command, removes off and always, and
        // setupView gives the One Time button state 2.
        tempUC.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
        final HashMap<String,Object> stopAtDirOffCommand = new HashMap<String, Object>();
        stopAtDirOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);
        final HashMap<String,Object> stopAtDirOnceCommand = new HashMap<String, Object>();
        stopAtDirOnceCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);
        final HashMap<String,Object> stopAtDirAlwaysCommand = new HashMap<String, Object>();
        stopAtDirAlwaysCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

        if (thisUC.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
            pendingCommandAdapter.pendingCommandAdded(stopAtDirOnceCommand);
        } else {
            pendingCommandAdapter.removeCmdIfExists(stopAtDirOnceCommand);
        }

        pendingCommandAdapter.removeCmdIfExists(stopAtDirOffCommand);
        pendingCommandAdapter.removeCmdIfExists(stopAtDirAlwaysCommand);
        pendingCommandAdapter.notifyDataSetChanged();

        setupView();

        trackDeviceCommandEvent("One Time");
    }

    public void selection3ButtonAction() {

        FieldCommander thisUC = (FieldCommander)thisUnit;
        FieldCommander tempUC = (FieldCommander)tempUnit;

        // Same steps with ALWAYS; if the unit is already ALWAYS, this only clears the queued
        // commands and the Always button returns to state 1.
        tempUC.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
        final HashMap<String,Object> stopAtDirOffCommand = new HashMap<String, Object>();
        stopAtDirOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);
        final HashMap<String,Object> stopAtDirOnceCommand = new HashMap<String, Object>();
        stopAtDirOnceCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);
        final HashMap<String,Object> stopAtDirAlwaysCommand = new HashMap<String, Object>();
        stopAtDirAlwaysCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

        if (thisUC.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
            pendingCommandAdapter.pendingCommandAdded(stopAtDirAlwaysCommand);
        } else {
            pendingCommandAdapter.removeCmdIfExists(stopAtDirAlwaysCommand);
        }

        pendingCommandAdapter.removeCmdIfExists(stopAtDirOffCommand);
        pendingCommandAdapter.removeCmdIfExists(stopAtDirOnceCommand);
        pendingCommandAdapter.notifyDataSetChanged();

        setupView();

        trackDeviceCommandEvent("Always");
    }

    /**
     * Logs a button_click event for adding a Stop at Direction Change command to the app tray,
     * with the tapped button's label, the unit's serial, type and lateral type, and an empty
     * sensor list.
     */
    private void trackDeviceCommandEvent(String label) {
        ArrayList<String> sensorList = new ArrayList<String>();
        FirebaseAnalyticsManager.logEvent("button_click",
                FirebaseAnalyticsManager.getDeviceCommandsParams(
                "add_command_to_app_tray", thisUnit.serial,
                thisUnit.unitType.toString(), label, sensorList,
                thisUnit.getLateralType(), "Stop at Direction Change"));
    }
}
