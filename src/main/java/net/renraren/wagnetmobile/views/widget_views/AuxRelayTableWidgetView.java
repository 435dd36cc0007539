/*
 * Shows and edits the mode of one auxiliary relay on a CommanderVP unit: Always On, Always Off, or
 * following a table. thisTable's type picks relay 2 or relay 1. setupView draws three selection
 * buttons and a table preview from the temporary unit, and marks each selection by whether it
 * already matches the real unit. Each selection action writes the choice into the temporary unit,
 * adds or removes the matching pending command in pendingCommandAdapter, runs setupView again and
 * logs an analytics event. The preview button hands the temporary unit to the application object
 * and asks for the table list by local broadcast.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Aux Table View
 */
public class AuxRelayTableWidgetView extends WidgetView {

    /**
     * Its type chooses the relay: PIVOT_TABLE_AUX_RELAY_2 selects relay 2, and every other type
     * falls to relay 1. Each selection action replaces it with the temporary unit's current table
     * for that relay, whose name then goes into the table command.
     */
    public AuxRelayTable thisTable;
    public CommanderVP thisCommanderVP; // The real CommanderVP
    /**
     * Holds the user's unsent choice; comparing it with thisCommanderVP decides whether a button
     * shows as unchanged or pending and whether a command is queued.
     */
    public CommanderVP tempCommanderVP; // The temporary CommanderVP

    public TextView titleLabel;
    public TableGraphicButton tableButton;
    public ImageButton tableButtonLabel;
    public TextView tableLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;

    /**
     * Alias of the chosen relay, set in setupView and sent by tableButtonAction as the "tableName"
     * extra.
     */
    private String deviceName;

    public AuxRelayTableWidgetView(Context context) {
        super(context);
    }

    public AuxRelayTableWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout, binds the child views and calls setupView at once; setupView
     * dereferences thisTable, thisUnit and tempUnit, so all three must be assigned before this
     * runs.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_aux_relay_table_widget;

        if (layoutResourceID != -1) {
            View thisView = inflate(context, layoutResourceID, this);

            titleLabel = thisView.findViewById(R.id.title_label);
            tableButton = thisView.findViewById(R.id.table_button);
            tableButtonLabel = thisView.findViewById(R.id.table_button_label);
            tableLabel = thisView.findViewById(R.id.table_label);
            selection1Button = thisView.findViewById(R.id.selection_1_button);
            selection2Button = thisView.findViewById(R.id.selection_2_button);
            selection3Button = thisView.findViewById(R.id.selection_3_button);

            setupView();
        }
    }

    /**
     * Redraws the whole widget from current state, and every selection action ends by calling it
     * again. Active table values: 4 is Always On and 5 is Always Off, the values the first two
     * actions store; any other value is a table index. A button gets state 1 when it is chosen and
     * the temporary value matches the real unit, 2 when it is chosen but the change is still
     * pending, and 0 when it is not chosen.
     */
    public void setupView() {
        thisCommanderVP = (CommanderVP)thisUnit;
        tempCommanderVP = (CommanderVP)tempUnit;

        int thisActiveTable = 0;
        int tempActiveTable = 0;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            titleLabel.setText(thisCommanderVP.relay2.alias);
            deviceName = thisCommanderVP.relay2.alias;
            thisActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay2Table;

            // The preview always draws from the temporary unit, so it shows the unsent choice.
            tableButton.thisUnit = tempCommanderVP;
            tableButton.thisTable = tempCommanderVP.getCurrentAuxRelay2Table();
        } else {
            titleLabel.setText(thisCommanderVP.relay1.alias);
            deviceName = thisCommanderVP.relay1.alias;
            thisActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay1Table;

            tableButton.thisUnit = tempCommanderVP;
            tableButton.thisTable = tempCommanderVP.getCurrentAuxRelay1Table();
        }

        selection1Button.setText(mContext.getString(R.string.always_on_title));
        selection2Button.setText(mContext.getString(R.string.always_off_title));
        selection3Button.setText(mContext.getString(R.string.table));
        tableButton.invalidate();

        int button1State = 0;
        int button2State = 0;
        int button3State = 0;

        // With 5 the preview is hidden behind tableButtonLabel. Any other value shows the current
        // table's name, which is cleared again below when the value is 4.
        if (tempActiveTable == 5) {
            // always off - show the table button label
            tableButtonLabel.setVisibility(VISIBLE);
            tableLabel.setText("");

            tableButton.shouldDrawTable = false;
        } else {
            // always on or table - draw the table
            tableButtonLabel.setVisibility(GONE);
            tableLabel.setText(tableButton.thisTable.name);

            tableButton.shouldDrawTable = true;
        }

        // Example: the real relay is at table 2 and the temporary one at 4, so button 1 gets state
        // 2 and the other two stay 0. Once both are at 4, button 1 gets state 1.
        if (tempActiveTable == 4) {
            tableLabel.setText("");

            if (thisActiveTable == tempActiveTable) {
                button1State = 1;
            } else {
                button1State = 2;
            }

            button3State = 0;
        } else if (tempActiveTable == 5) {
            if (thisActiveTable == tempActiveTable) {
                button2State = 1;
            } else {
                button2State = 2;
            }

            button1State = 0;
            button3State = 0;
        } else {
            if (thisActiveTable == tempActiveTable) {
                button3State = 1;
            } else {
                button3State = 2;
            }

            // button2State keeps its initial 0 here.
            button1State = 0;
        }

        // Update the button states
        setSelectionButtonState(selection1Button, button1State);
        setSelectionButtonState(selection2Button, button2State);
        setSelectionButtonState(selection3Button, button3State);

        // Both relays check the same always-on ability, each under its own aux key. Without it
        // every control is dimmed to half opacity and left with no click listener, so nothing can
        // be changed.
        boolean hasAbility = false;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            hasAbility = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAux2CmdAbility), mContext.getString(R.string.kAlwaysOnCmdAbility));
        } else {
            hasAbility = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kAux1CmdAbility), mContext.getString(R.string.kAlwaysOnCmdAbility));
        }

        if (hasAbility) {

            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            setViewOpacity(selection3Button, 1.0f);
            setViewOpacity(tableButton, 1.0f);

            // setupView rebinds the listeners on every call, so repeated calls leave one listener
            // per control.
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);

            selection1Button.setOnClickListener(view -> selection1ButtonAction());

            selection2Button.setOnClickListener(view -> selection2ButtonAction());

            selection3Button.setOnClickListener(view -> selection3ButtonAction());

            tableButton.setOnClickListener(view -> tableButtonAction());

        } else {

            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            setViewOpacity(selection3Button, 0.5f);
            setViewOpacity(tableButton, 0.5f);

            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);

        }
    }

    /**
     * Selects Always On by storing 4 in the temporary unit for the chosen relay, then reconciles
     * the pending commands. The ON command is queued only when the real unit is not already at 4.
     * The OFF and table commands for the same relay are asked to be removed in every case.
     */
    public void selection1ButtonAction(){
        int thisActiveTable = 0;
        int tempActiveTable = 0;
        // Each command is a map keyed by "commandType". The table command also carries
        // "tableName", taken from the table the temporary unit now selects.
        HashMap<String, Object> alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object> alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object> tableCommand = new HashMap<String, Object>();
        String auxName;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            tempCommanderVP.activeAuxRelay2Table = 4;
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay2Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 2";
        } else {
            tempCommanderVP.activeAuxRelay1Table = 4;
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay1Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 1";
        }

        // Example: the real relay is at 2, so the temporary unit becomes 4; since 2 differs from
        // 4, ON is queued. If the real relay is already at 4, nothing is queued and only the
        // removals run, so no change is left to send.
        if (thisActiveTable != tempActiveTable) {
            pendingCommandAdapter.pendingCommandAdded(alwaysOnCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(alwaysOffCommand);
        pendingCommandAdapter.removeCmdIfExists(tableCommand);
        // After the queue changes, the adapter is notified and setupView redraws from the new
        // temporary value.
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        trackDeviceCommandEvent("Always On", new ArrayList<>(), auxName);
    }

    /**
     * Selects Always Off. It mirrors selection1ButtonAction with the value 5: the OFF command is
     * queued only when the real unit differs, and the ON and table commands are removed.
     */
    public void selection2ButtonAction(){
        int thisActiveTable = 0;
        int tempActiveTable = 0;
        HashMap<String, Object> alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object> alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object> tableCommand = new HashMap<String, Object>();
        String auxName;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            tempCommanderVP.activeAuxRelay2Table = 5;
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay2Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 2";
        } else {
            tempCommanderVP.activeAuxRelay1Table = 5;
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay1Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 1";
        }

        if (thisActiveTable != tempActiveTable) {
            pendingCommandAdapter.pendingCommandAdded(alwaysOffCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(alwaysOnCommand);
        pendingCommandAdapter.removeCmdIfExists(tableCommand);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        trackDeviceCommandEvent("Always Off", new ArrayList<>(), auxName);
    }

    /**
     * Selects table mode. The index comes from the real unit, not the temporary one, so going back
     * to Table restores the real unit's table. When the real unit is at 4 or 5 there is no table
     * to restore, so index 1 is used.
     */
    public void selection3ButtonAction(){
        int thisActiveTable = 0;
        int tempActiveTable = 0;
        HashMap<String, Object> alwaysOnCommand = new HashMap<String, Object>();
        HashMap<String, Object> alwaysOffCommand = new HashMap<String, Object>();
        HashMap<String, Object> tableCommand = new HashMap<String, Object>();
        String auxName;

        if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2) {
            int lastTable = thisCommanderVP.activeAuxRelay2Table;
            if ((lastTable == 4) || (lastTable == 5)) {
                // Example: the real relay is at 5, so the temporary unit becomes 1; that differs
                // from 5, so the table command naming table 1 is queued. If the real relay is at
                // 3, the temporary unit becomes 3; the values are equal, so the table command is
                // removed instead.
                lastTable = 1;
            }

            tempCommanderVP.activeAuxRelay2Table = lastTable;
            thisTable = tempCommanderVP.getCurrentAuxRelay2Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay2Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay2Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_2_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 2";
        } else {
            int lastTable = thisCommanderVP.activeAuxRelay1Table;
            if ((lastTable == 4) || (lastTable == 5)) {
                lastTable = 1;
            }

            tempCommanderVP.activeAuxRelay1Table = lastTable;
            thisTable = tempCommanderVP.getCurrentAuxRelay1Table();

            thisActiveTable = thisCommanderVP.activeAuxRelay1Table;
            tempActiveTable = tempCommanderVP.activeAuxRelay1Table;

            alwaysOnCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_ON);
            alwaysOffCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE_OFF);
            tableCommand.put("commandType", RenraRenApplication.pendingCommandType.PC_AUX_RELAY_1_TABLE);
            tableCommand.put("tableName", thisTable.name);
            auxName = "Aux 1";
        }

        // Unlike the other two actions, a selection equal to the real unit also removes this
        // action's own command.
        if (thisActiveTable != tempActiveTable) {
            pendingCommandAdapter.pendingCommandAdded(tableCommand);
        } else {
            pendingCommandAdapter.removeCmdIfExists(tableCommand);
        }
        pendingCommandAdapter.removeCmdIfExists(alwaysOnCommand);
        pendingCommandAdapter.removeCmdIfExists(alwaysOffCommand);
        pendingCommandAdapter.notifyDataSetChanged();
        setupView();
        trackDeviceCommandEvent("Table", new ArrayList<>(), auxName);
    }

    /**
     * Logs the preview tap, then stores tempUnit on the application instance before broadcasting
     * kTableListBroadcast with the table type and the relay alias.
     */
    public void tableButtonAction(){

        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceInteractionsParams("Table_Editor_Actions",
                thisUnit.serial, thisUnit.unitType.toString(), "Graphic ICON Clicks",
                new ArrayList<>(), thisUnit.getLateralType(),
                FirebaseAnalyticsManager.getWidgetType(thisTable.type)));

        RenraRenApplication application = (RenraRenApplication) thisActivity.getApplication();
        application.tempUnit = tempUnit;

        Intent messageIntent = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        messageIntent.putExtra("tableType", thisTable.type);
        messageIntent.putExtra("tableName", deviceName);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(messageIntent);
    }

    /**
     * Logs the chosen mode as an add_command_to_app_tray event with the unit's serial, type,
     * lateral type and the relay name. Every caller passes an empty table data list.
     */
    private void trackDeviceCommandEvent(String commandName, ArrayList<String> tableDataList, String auxName) {
        FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray",
                thisUnit.serial, thisUnit.unitType.toString(), commandName, tableDataList,
                thisUnit.getLateralType(), auxName));
    }
}
