/*
 * Shows one end gun's mode as three choices (always on, always off, table) plus a table graphic,
 * and turns taps on them into pending commands. The type of thisTable picks which of four end gun
 * slots every method reads and writes. Each choice compares the unit's applied value (thisUnit)
 * with an edited copy (tempUnit). initView inflates the layout and calls setupView. Each selection
 * action changes tempUnit, adds or removes entries in the shared pendingCommandAdapter, calls
 * setupView again to redraw, and logs an analytics event. The table graphic instead hands tempUnit
 * to the application and sends a local broadcast carrying the table type.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.views.TableGraphicButton;

public class EndgunWidgetView extends WidgetView {

    public TextView titleLabel;
    /**
     * Draws tempUnit's current table for the chosen slot; setupView points it at tempUnit on every
     * run so it follows edits rather than the applied state.
     */
    public TableGraphicButton tableButton;
    /**
     * Shown over the table graphic only while the edited slot value is always off, when the table
     * itself is not drawn.
     */
    public ImageButton tableButtonLabel;
    /**
     * Shows thisTable's name, and is visible only while the edited value selects a table rather
     * than always on or always off.
     */
    public TextView tableLabel;
    public Button selection1Button;
    public Button selection2Button;
    public Button selection3Button;
    /**
     * Decides which end gun slot (1 to 4) this widget controls, and is replaced by tempUnit's
     * current table after each selection. setupView reads its type and name, so it must be set
     * before initView runs.
     */
    public EndgunTable thisTable;

    public EndgunWidgetView(Context context) {
        super(context);
    }

    public EndgunWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the three-selection layout into this view, binds the child views by id, then fills
     * them through setupView. thisUnit, tempUnit and thisTable must already be set at that point,
     * or setupView fails on their fields.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        layoutResourceID = R.layout.view_endgun_widget_3_selections;

        if (layoutResourceID != -1) {
            View rootView = inflate(context, layoutResourceID, this);

            titleLabel = (TextView) rootView.findViewById(R.id.title_label);
            tableButton = (TableGraphicButton) rootView.findViewById(R.id.table_button);
            tableButtonLabel = (ImageButton) rootView.findViewById(R.id.table_button_label);
            tableLabel = (TextView) rootView.findViewById(R.id.table_label);
            selection1Button = (Button) rootView.findViewById(R.id.selection_1_button);
            selection2Button = (Button) rootView.findViewById(R.id.selection_2_button);
            selection3Button = (Button) rootView.findViewById(R.id.selection_3_button);

            // Runs only after every child view is bound, because setupView writes to all of them.
            setupView();
        }
    }

    /**
     * Redraws the widget from the current state and rebinds the click handlers; each action method
     * calls it again after changing tempUnit. For the chosen slot, soloTable is the applied value
     * on thisUnit and tempSoloTable the edited value on tempUnit.
     */
    public void setupView() {
        int soloTable;
        int tempSoloTable;

        // Each branch reads the same four things for its slot: title, applied value, edited value,
        // and the edited table for the graphic. Any type that is not end gun 2, 3 or 4 falls
        // through to the first end gun.
        if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4){
            titleLabel.setText(mContext.getString(R.string.endgun_4_title));
            soloTable = thisUnit.activeEndgun4Table;
            tempSoloTable = tempUnit.activeEndgun4Table;
            tableButton.thisUnit = tempUnit;
            tableButton.thisTable = tempUnit.getCurrentEndgun4Table();
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
            titleLabel.setText(mContext.getString(R.string.endgun_3_title));
            soloTable = thisUnit.activeEndgun3Table;
            tempSoloTable = tempUnit.activeEndgun3Table;
            tableButton.thisUnit = tempUnit;
            tableButton.thisTable = tempUnit.getCurrentEndgun3Table();
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
            titleLabel.setText(mContext.getString(R.string.endgun_2_title));
            soloTable = thisUnit.activeEndgun2Table;
            tempSoloTable = tempUnit.activeEndgun2Table;
            tableButton.thisUnit = tempUnit;
            tableButton.thisTable = tempUnit.getCurrentEndgun2Table();
        } else {
            titleLabel.setText(mContext.getString(R.string.endgun_title));
            soloTable = thisUnit.activeEndgunTable;
            tempSoloTable = tempUnit.activeEndgunTable;
            tableButton.thisUnit = tempUnit;
            tableButton.thisTable = tempUnit.getCurrentEndgunTable();
        }

        // The button texts are fixed and do not depend on the slot.
        selection1Button.setText(mContext.getString(R.string.always_on_title));
        selection2Button.setText(mContext.getString(R.string.always_off_title));
        // The layout may lack a third button, so each use of it here is guarded.
        if (selection3Button != null) {
            selection3Button.setText(mContext.getString(R.string.table));
        }

        // Asks the graphic to redraw, since its unit and table were just reassigned above.
        tableButton.invalidate();
        // 5 = always off: show the label instead of drawing the table
        if (tempSoloTable == 5) {
            tableButtonLabel.setVisibility(VISIBLE);
            tableButton.shouldDrawTable = false;
        } else {
            tableButtonLabel.setVisibility(GONE);
            tableButton.shouldDrawTable = true;
        }

        // The label starts hidden and is shown again below only in the table case.
        tableLabel.setText(thisTable.name);
        tableLabel.setVisibility(GONE);

        // Only the button matching the edited value gets a non-zero state. It is 1 when that value
        // equals the applied one and 2 when it is a change not yet applied. Example: applied 2 and
        // edited 4 give selection1State 2 with the other two states 0; applied 4 and edited 4 give
        // selection1State 1.
        int selection1State = 0;
        int selection2State = 0;
        int selection3State = 0;

        // 4 = always on, 5 = always off, anything else is a table
        if (tempSoloTable == 4) {
            if (soloTable == tempSoloTable) {
                selection1State = 1;
            } else {
                selection1State = 2;
            }
        } else if (tempSoloTable == 5) {
            if (soloTable == tempSoloTable) {
                selection2State = 1;
            } else {
                selection2State = 2;
            }
        } else {
            tableLabel.setVisibility(VISIBLE);
            if (soloTable == tempSoloTable) {
                selection3State = 1;
            } else {
                selection3State = 2;
            }
        }

        // Applies the states worked out above; the other two buttons get 0.
        setSelectionButtonState(selection1Button, selection1State);
        setSelectionButtonState(selection2Button, selection2State);
        if (selection3Button != null) {
            setSelectionButtonState(selection3Button, selection3State);
        }

        // Availability depends only on thisUnit, the applied unit, and not on edits in tempUnit.
        boolean hasAvailability = false;
        // endgun command available if either endgun or pc_endgun are available.
        if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) {
            hasAvailability = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun4), mContext.getString(R.string.kAlwaysOnCmdAbility));
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
            hasAvailability = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun3), mContext.getString(R.string.kAlwaysOnCmdAbility));
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
            hasAvailability = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun2), mContext.getString(R.string.kAlwaysOnCmdAbility));
        } else {
            // For the first end gun, either of two command keys is enough to enable the widget.
            hasAvailability = (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kEndgun1), mContext.getString(R.string.kAlwaysOnCmdAbility)) ||
                    thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kPCEndgun), mContext.getString(R.string.kAlwaysOnCmdAbility)));
        }

        // Enabled: full opacity and live handlers. Disabled: half opacity and no handlers, so taps
        // do nothing.
        if (hasAvailability) {
            setViewOpacity(selection1Button, 1.0f);
            setViewOpacity(selection2Button, 1.0f);
            if (selection3Button != null) {
                setViewOpacity(selection3Button, 1.0f);
            }
            setViewOpacity(tableButton, 1.0f);

            // Old handlers are dropped before new ones are attached, since setupView runs again
            // after every action.
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            selection3Button.setOnClickListener(null);
            tableButton.setOnClickListener(null);

            selection1Button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selection1ButtonAction();
                }
            });

            selection2Button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selection2ButtonAction();
                }
            });

            if (selection3Button != null) {
                selection3Button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        selection3ButtonAction();
                    }

                });
            }

            tableButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    tableButtonAction();
                }
            });
        } else {
            setViewOpacity(selection1Button, 0.5f);
            setViewOpacity(selection2Button, 0.5f);
            if (selection3Button != null) {
                setViewOpacity(selection3Button, 0.5f);
            }
            setViewOpacity(tableButton, 0.5f);

            // Listeners set by an earlier enabled run must be removed here, or the dimmed buttons
            // would still react.
            selection1Button.setOnClickListener(null);
            selection2Button.setOnClickListener(null);
            if (selection3Button != null) {
                selection3Button.setOnClickListener(null);
            }
            tableButton.setOnClickListener(null);
        }
    }

    /**
     * Sets the edited slot to always on (4) and updates the pending commands to match. An on
     * command is queued only when the applied value is not already 4. Any queued off or table
     * command for the slot is dropped, so at most one mode command for the slot stays pending from
     * this action.
     */
    public void selection1ButtonAction() {
        String endgunType = "";
        int soloTable;
        int tempSoloTable;
        HashMap<String, Object> cmdMap1 = new HashMap<>();
        HashMap<String, Object> cmdMap2 = new HashMap<>();
        HashMap<String, Object> cmdMap3 = new HashMap<>();

        // 4 = always on
        if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4){
            tempUnit.activeEndgun4Table = 4;
            // Re-read after the edit so the table name put in the table command, and setupView's
            // later branch, both use tempUnit's current table.
            thisTable = tempUnit.getCurrentEndgun4Table();
            soloTable = thisUnit.activeEndgun4Table;
            tempSoloTable = tempUnit.activeEndgun4Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
            // The table command map carries the table name as well as the command type, unlike the
            // on and off maps.
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 4";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
            tempUnit.activeEndgun3Table = 4;
            thisTable = tempUnit.getCurrentEndgun3Table();
            soloTable = thisUnit.activeEndgun3Table;
            tempSoloTable = tempUnit.activeEndgun3Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 3";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
            tempUnit.activeEndgun2Table = 4;
            thisTable = tempUnit.getCurrentEndgun2Table();
            soloTable = thisUnit.activeEndgun2Table;
            tempSoloTable = tempUnit.activeEndgun2Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 2";
        } else {
            tempUnit.activeEndgunTable = 4;
            thisTable = tempUnit.getCurrentEndgunTable();
            soloTable = thisUnit.activeEndgunTable;
            tempSoloTable = tempUnit.activeEndgunTable;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 1";
        }

        // Example: applied 5 (always off) and edited 4 differ, so PC_ENDGUN_ON is queued. With
        // applied 4 nothing is queued, and the removals below still clear any stale off or table
        // command.
        if (soloTable != tempSoloTable) {
            pendingCommandAdapter.pendingCommandAdded(cmdMap1);
        }
        pendingCommandAdapter.removeCmdIfExists(cmdMap2);
        pendingCommandAdapter.removeCmdIfExists(cmdMap3);

        // Refreshes the pending-command list once, after all additions and removals.
        pendingCommandAdapter.notifyDataSetChanged();

        // Redraws so the button states and the table graphic show the new edited value.
        setupView();
        String widget = "Always On";
        ArrayList<String> additionalParams = new ArrayList<String>();
        // Logs the tap as "Always On" for the chosen end gun; every caller in this class sends an
        // empty extra-parameter list.
        trackDeviceCommandEvent(widget, additionalParams, endgunType);
    }

    /**
     * Mirror of selection1ButtonAction for always off (5): it queues the off command only when the
     * applied value differs, and drops any on or table command for the slot.
     */
    public void selection2ButtonAction() {
        String endgunType = "";
        int soloTable;
        int tempSoloTable;
        HashMap<String, Object> cmdMap1 = new HashMap<>();
        HashMap<String, Object> cmdMap2 = new HashMap<>();
        HashMap<String, Object> cmdMap3 = new HashMap<>();
        // 5 = always off
        if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4){
            tempUnit.activeEndgun4Table = 5;
            thisTable = tempUnit.getCurrentEndgun4Table();
            soloTable = thisUnit.activeEndgun4Table;
            tempSoloTable = tempUnit.activeEndgun4Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 4";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
            tempUnit.activeEndgun3Table = 5;
            thisTable = tempUnit.getCurrentEndgun3Table();
            soloTable = thisUnit.activeEndgun3Table;
            tempSoloTable = tempUnit.activeEndgun3Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 3";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
            tempUnit.activeEndgun2Table = 5;
            thisTable = tempUnit.getCurrentEndgun2Table();
            soloTable = thisUnit.activeEndgun2Table;
            tempSoloTable = tempUnit.activeEndgun2Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 2";
        } else {
            tempUnit.activeEndgunTable = 5;
            thisTable = tempUnit.getCurrentEndgunTable();
            soloTable = thisUnit.activeEndgunTable;
            tempSoloTable = tempUnit.activeEndgunTable;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 1";
        }

        // Example: applied 4 and edited 5 queue the off command; applied 5 queues nothing.
        if (soloTable != tempSoloTable) {
            pendingCommandAdapter.pendingCommandAdded(cmdMap2);
        }
        pendingCommandAdapter.removeCmdIfExists(cmdMap1);
        pendingCommandAdapter.removeCmdIfExists(cmdMap3);

        pendingCommandAdapter.notifyDataSetChanged();

        setupView();
        String widget = "Always Off";
        ArrayList<String> additionalParams = new ArrayList<String>();
        trackDeviceCommandEvent(widget, additionalParams, endgunType);
    }

    /**
     * Switches the edited slot back to a table instead of a fixed mode. If the unit is applied as
     * always on or off, the edited value becomes table 1. Otherwise it copies the unit's applied
     * table, which then matches the applied value.
     */
    public void selection3ButtonAction() {
        String endgunType = "";
        int soloTable;
        int tempSoloTable;
        HashMap<String, Object> cmdMap1 = new HashMap<>();
        HashMap<String, Object> cmdMap2 = new HashMap<>();
        HashMap<String, Object> cmdMap3 = new HashMap<>();
        // Keep the unit's current table, or fall back to table 1 when it is always on/off
        if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4){
            // Example: applied 5 makes the edited value 1, which differs, so a table command
            // naming table 1 is queued. Applied 3 makes the edited value 3, which matches, so any
            // pending table command is removed instead.
            if (thisUnit.activeEndgun4Table == 4 ||
                    thisUnit.activeEndgun4Table == 5) {
                tempUnit.activeEndgun4Table = 1;
            } else {
                tempUnit.activeEndgun4Table = thisUnit.activeEndgun4Table;
            }
            // Fetched after the value is set, so tableName in the command names the table now
            // selected in tempUnit.
            thisTable = tempUnit.getCurrentEndgun4Table();
            soloTable = thisUnit.activeEndgun4Table;
            tempSoloTable = tempUnit.activeEndgun4Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_4_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 4";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) {
            if (thisUnit.activeEndgun3Table == 4 ||
                    thisUnit.activeEndgun3Table == 5) {
                tempUnit.activeEndgun3Table = 1;
            } else {
                tempUnit.activeEndgun3Table = thisUnit.activeEndgun3Table;
            }
            thisTable = tempUnit.getCurrentEndgun3Table();
            soloTable = thisUnit.activeEndgun3Table;
            tempSoloTable = tempUnit.activeEndgun3Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_3_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 3";
        } else if(thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) {
            if (thisUnit.activeEndgun2Table == 4 ||
                    thisUnit.activeEndgun2Table == 5) {
                tempUnit.activeEndgun2Table = 1;
            } else {
                tempUnit.activeEndgun2Table = thisUnit.activeEndgun2Table;
            }
            thisTable = tempUnit.getCurrentEndgun2Table();
            soloTable = thisUnit.activeEndgun2Table;
            tempSoloTable = tempUnit.activeEndgun2Table;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_2_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 2";
        } else {
            if (thisUnit.activeEndgunTable == 4 ||
                    thisUnit.activeEndgunTable == 5) {
                tempUnit.activeEndgunTable = 1;
            } else {
                tempUnit.activeEndgunTable = thisUnit.activeEndgunTable;
            }
            thisTable = tempUnit.getCurrentEndgunTable();
            soloTable = thisUnit.activeEndgunTable;
            tempSoloTable = tempUnit.activeEndgunTable;
            cmdMap1.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_ON);
            cmdMap2.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_OFF);
            cmdMap3.put("commandType", RenraRenApplication.pendingCommandType.PC_ENDGUN_TABLE);
            cmdMap3.put("tableName", thisTable.name);
            endgunType = "End Gun 1";
        }

        // The table command is the only one here that is removed when nothing changes, since
        // choosing the applied table undoes any earlier table edit.
        if (soloTable != tempSoloTable) {
            pendingCommandAdapter.pendingCommandAdded(cmdMap3);
        } else {
            pendingCommandAdapter.removeCmdIfExists(cmdMap3);
        }

        // Any on or off command for this slot is dropped either way, so only the table choice can
        // stay pending.
        pendingCommandAdapter.removeCmdIfExists(cmdMap1);
        pendingCommandAdapter.removeCmdIfExists(cmdMap2);

        pendingCommandAdapter.notifyDataSetChanged();

        setupView();
        String widget = "Table";
        ArrayList<String> additionalParams = new ArrayList<String>();
        trackDeviceCommandEvent(widget, additionalParams, endgunType);
    }

    /**
     * Opens the table list for this slot. It logs the graphic tap, publishes the edited unit on
     * the application object, then broadcasts the slot's table type.
     */
    public void tableButtonAction() {
        Bundle eventParams = FirebaseAnalyticsManager.getDeviceInteractionsParams("Table_Editor_Actions",thisUnit.serial,thisUnit.unitType.toString(),"Graphic ICON Clicks",new ArrayList<String>(),thisUnit.getLateralType(), FirebaseAnalyticsManager.getWidgetType(thisTable.type));
        // The edited unit is stored on the application before the broadcast, so whoever handles it
        // can read tempUnit rather than the applied unit.
        FirebaseAnalyticsManager.logEvent("button_click", eventParams);
        ((RenraRenApplication)thisActivity.getApplication()).tempUnit = tempUnit;

        Intent intentStartBroadcast = new Intent(thisActivity.getString(R.string.kTableListBroadcast));
        // The table type lets the receiver tell which of the four end gun slots to list.
        intentStartBroadcast.putExtra("tableType", thisTable.type);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intentStartBroadcast);
    }

    //push analytics
    private void trackDeviceCommandEvent( String widget, ArrayList<String> additionalParams, String engunType) {
        // Logged under the "button_click" event name, with the command-tray event label, unit
        // serial, unit type, lateral type and end gun name.
        Bundle eventParams = FirebaseAnalyticsManager.getDeviceCommandsParams("add_command_to_app_tray", thisUnit.serial, thisUnit.unitType.toString(), widget, additionalParams, thisUnit.getLateralType(), engunType);
        FirebaseAnalyticsManager.logEvent("button_click", eventParams);
    }
}
