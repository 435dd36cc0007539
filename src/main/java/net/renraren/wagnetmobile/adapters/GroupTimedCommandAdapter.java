/*
 * Drives the timed-command screen for a group of units: a setup section of selection widgets, with
 * an optional load-control widget, and a summary section with one row per unit in the group.
 * Button presses update the inherited selection fields, re-check the group's permissions at the
 * chosen frequency and refresh the widgets through updateWidgetArray. Confirming a schedule or
 * load-control dialog fills pendingCommandSerials with a PENDING entry per eligible unit and hands
 * the send to the UnitGroup. commandResponseReceived then marks entries acknowledged or not and,
 * once none are pending, shows a result dialog. While showCommandStatus is set, the summary rows
 * read the same map to show a spinner, check mark or cross.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandFrequency;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.startSideType;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.CommandSetupViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GenericSelectionWidgetViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupCommandSummaryViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.LoadControlWidgetViewHolder;
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.LoadControlWidgetView;

/**
 * Extends TimedCommandAdapter and reuses its selection fields, widgets and button handlers, but
 * lays out only a setup section and a group summary section.
 */
public class GroupTimedCommandAdapter extends TimedCommandAdapter
{
    /**
     * Units of the group. Summary row N shows tempUnits.get(N), and both confirm dialogs walk this
     * list to pick which units get a command. It starts as an empty list, so the one-argument
     * constructor still leaves a usable list.
     */
    public ArrayList<Unit> tempUnits = new ArrayList<>();
    /**
     * Widget view from the most recent bind of the load-control row; each rebind replaces it.
     */
    public LoadControlWidgetView loadControlWidget;
    /**
     * Code placed in widgetArray for the load-control row. getChildItemViewType and
     * onBindChildViewHolder test for it before deferring to the superclass, so it takes precedence
     * over any superclass code with the same value.
     */
    public static final int LOAD_CONTROL_WIDGET = 9;

    /**
     * Null when built with the one-argument constructor. hasPermissionForSelectedCommand then
     * answers false, but several other methods use the group without a null check and need it set.
     */
    UnitGroup thisUnitGroup;
    /**
     * Maps a unit serial to PENDING, ACKNOWLOEDGED or NOT_ACKNOWLEDGED. A fresh map replaces it
     * each time a confirm dialog is built, and it is filled with PENDING for every unit named in
     * that dialog. commandResponseReceived updates it and the summary rows read it.
     */
    public HashMap<String,String> pendingCommandSerials = new HashMap<>();
    /**
     * Set when the user confirms a send and cleared once no tracked serial is still pending. While
     * it is set, the button handlers leave showCommandStatus on.
     */
    public boolean awaitingCommands = false;
    public static String PENDING = "pending";
    public static String ACKNOWLOEDGED = "ack";
    public static String NOT_ACKNOWLEDGED = "nack";
    /**
     * Gates the status icons in the summary rows. It is turned on with awaitingCommands at confirm
     * time and turned off by the first selection change made after all responses are in.
     */
    public boolean showCommandStatus = false;

    /**
     * Leaves thisUnitGroup null and keeps the superclass section layout, so every permission check
     * answers false.
     */
    public GroupTimedCommandAdapter(TimedCmdActivity context)
    {
        super();
        mActivity = context;
    }

    /**
     * Puts the setup widgets in section 0 and the group summary in section 1. The value -1 drops
     * the one-time and recurring command sections, leaving two sections.
     */
    public GroupTimedCommandAdapter(TimedCmdActivity context, UnitGroup unitGroup)
    {
        super();
        mActivity = context;
        thisUnitGroup = unitGroup;
        tempUnits = unitGroup.getTempUnits();

        oneTimeCmdsSection = -1;
        recurringCmdsSection = -1;
        setupCmdsSection = 0;
        summarySection = 1;
        numSections = 2;
    }

    /**
     * Seeds the selections: the first group unit becomes thisUnit, and the command is start now,
     * forward wet, without wait-for-pressure, at the current time. An empty tempUnits makes get(0)
     * throw IndexOutOfBoundsException. selectedPermission starts true without consulting the
     * group.
     */
    @Override
    public void initializeSelections()
    {
        thisUnit = tempUnits.get(0);
        selectedCommandType = pendingCommandType.PC_START_NOW;
        selectedFrequency = commandFrequency.FREQUENCY_NOW;
        selectedDirection = startSideType.FORWARD_WET;
        selectedWFP = false;
        selectedTime = new Date();
        selectedPermission = true;
    }

    /**
     * Asks the group whether cmdType is allowed at the current selectedFrequency, so the answer
     * can change when the frequency does. For that reason frequencyBtnPress sets the frequency
     * before calling this. Without a group, every command is refused.
     */
    @Override
    public boolean hasPermissionForSelectedCommand(pendingCommandType cmdType)
    {
        if (null != thisUnitGroup)
        {
            return thisUnitGroup.hasPermissionForCommand(cmdType,selectedFrequency);
        }
        else
        {
            return false;
        }

    }

    /**
     * Rebuilds widgetArray, which sets the order of the setup rows. The load-control code goes
     * first so it lands at position 0, which setupWidgetCorners relies on. The other codes are
     * added only when the group is not load-control only, and the conditional ones depend on group
     * permission or wait-for-pressure support. Example: a group with load control and direction
     * permission, but no pump permission and no WFP, gives [9, 2, 3, 8, 1, 4].
     */
    @Override
    public void setupWidgetArray()
    {
        widgetArray = new ArrayList<>();

        if (thisUnitGroup.hasLoadControl())
        {
            widgetArray.add(LOAD_CONTROL_WIDGET);
        }

        // widget type codes are the ones handled by TimedCommandAdapter
        if (!thisUnitGroup.hasLoadControlOnly())
        {
            widgetArray.add(2);
            widgetArray.add(3);
            widgetArray.add(8);

            widgetArray.add(1);
            if (null != thisUnitGroup)
            {
                // Permission is checked at FREQUENCY_NONE, so the set of rows does not change when
                // the user switches frequency.
                if (thisUnitGroup.hasPermissionForCommand(pendingCommandType.PC_DIRECTION_FORWARD,commandFrequency.FREQUENCY_NONE))
                {
                    widgetArray.add(4);
                }

                if (thisUnitGroup.hasPermissionForCommand(pendingCommandType.PC_PUMP_DRY,commandFrequency.FREQUENCY_NONE))
                {
                    widgetArray.add(6);
                }

                if (thisUnitGroup.hasWFP())
                {
                    widgetArray.add(7);
                }

            }
        }
    }

    /**
     * Refreshes the widgets from the current selections, then has the activity redraw. Direction,
     * pump and wait-for-pressure are refreshed only under the same group checks setupWidgetArray
     * uses to add their rows. The type and frequency updates here skip a widget that is still
     * null.
     */
    @Override
    public void updateWidgetArray()
    {
        //commandTypeWidget
        updateCommandTypeWidget();

        //commandFrequencyWidget
        updateCommandFrequencyWidget();

        //dayFrequencyWidget
        updateDayFrequencyWidget();

        //directionWidget
        if (null != thisUnitGroup)
        {
            if (thisUnitGroup.hasPermissionForCommand(pendingCommandType.PC_DIRECTION_FORWARD,commandFrequency.FREQUENCY_NONE))
            {
                updateDirectionWidget();
            }
        }


        //pumpWidget
        if (null != thisUnitGroup)
        {
            if (thisUnitGroup.hasPermissionForCommand(pendingCommandType.PC_PUMP_DRY,commandFrequency.FREQUENCY_NONE))
            {
                updatePumpWidget();
            }
        }

        //timeWidget
        updateTimeWidget();

        if (null != thisUnitGroup)
        {
            if (thisUnitGroup.hasWFP())
            {
                updateWaitForPressureWidget();
            }
        }

        mActivity.notifyDataSetChanged();
    }

    /**
     * Fills the two-column container: frequency, days and time on the left; command type,
     * direction and pump on the right. New widget views are created and bound on every call. Old
     * views are removed first so that repeated binds do not stack duplicates. Wait-for-pressure
     * and load control are not placed here.
     */
    @Override
    public void getWidgetViewsForContainer(CommandSetupViewHolder currentView)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // remove any old views
        currentView.leftLayout.removeAllViews();
        currentView.rightLayout.removeAllViews();

        currentView.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;

        // Each getX call stores the new view in the inherited field and binds it, so the addView
        // calls below must come after them.
        getCommandFrequencyWidget(new GenericSelectionWidgetView(mActivity));
        getDayFrequencyWidget(new GenericSelectionWidgetView(mActivity));
        getTimeWidget(new GenericSelectionWidgetView(mActivity));

        currentView.leftLayout.addView(commandFrequencyWidget,layoutParams);
        currentView.leftLayout.addView(dayFrequencyWidget,layoutParams);
        currentView.leftLayout.addView(timeWidget,layoutParams);

        getCommandTypeWidget(new GenericSelectionWidgetView(mActivity));
        getDirectionWidget(new GenericSelectionWidgetView(mActivity));
        getPumpWidget(new GenericSelectionWidgetView(mActivity));

        currentView.rightLayout.addView(commandTypeWidget,layoutParams);
        currentView.rightLayout.addView(directionWidget,layoutParams);
        currentView.rightLayout.addView(pumpWidget,layoutParams);

    }

    /**
     * Handles one command response from an Intent carrying a boolean "good" and a String "serial".
     * Only serials already tracked are updated. A response with an unknown or missing serial
     * changes no entry but still triggers the completeness check below.
     */
    public void commandResponseReceived(Intent intent)
    {
        // A missing "good" extra counts as not acknowledged.
        boolean good = intent.getBooleanExtra("good",false);
        String cmdSerial = intent.getStringExtra("serial");
        if (null != cmdSerial)
        {
            if (pendingCommandSerials.containsKey(cmdSerial))
            {
                pendingCommandSerials.put(cmdSerial, good ? ACKNOWLOEDGED : NOT_ACKNOWLEDGED);
            }
        }

        // Redraws first so the row's spinner becomes a check mark or cross even while other units
        // are still pending.
        mActivity.notifyDataSetChanged();

        // Scans every tracked serial. Any value other than ack or nack means a response is still
        // outstanding, so no dialog is shown yet. With an empty map nothing is outstanding, and
        // the success dialog appears.
        Object[] thisKeys = pendingCommandSerials.keySet().toArray();

        boolean responseReceived = true;
        boolean commandsAllAreTrue = true;
        for(int s=0; s<thisKeys.length; s++)
        {
            String thisSerial = (String) thisKeys[s];
            String commandResult = pendingCommandSerials.get(thisSerial);

            // A PENDING entry clears both flags. Example: three serials holding ack, pending and
            // nack leave responseReceived false, so no dialog appears.
            if (!commandResult.equals(ACKNOWLOEDGED) && !commandResult.equals(NOT_ACKNOWLEDGED))
            {
                responseReceived = false;
                commandsAllAreTrue = false;
            }
            else if (commandResult == NOT_ACKNOWLEDGED)
            {
                commandsAllAreTrue = false;
            }
        }

        // Every tracked unit has answered. Clearing awaitingCommands lets the next selection
        // change hide the status icons, and one dialog summarizes the batch.
        if (responseReceived)
        {
            awaitingCommands = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

            builder.setPositiveButton(mActivity.getString(R.string.ok), (dialog, which) -> {}); //dismiss

            String messageTitle;
            String messageBody;



            // Success only when every entry is ack; a single nack switches to the warning icon and
            // the not-sent text.
            if (commandsAllAreTrue)
            {
                messageTitle = mActivity.getString(R.string.commands_sent_title);
                messageBody = mActivity.getString(R.string.commands_sent_message);
            }
            else
            {
                builder.setIcon(R.drawable.yellow_alert);
                messageTitle = mActivity.getString(R.string.commands_not_sent_title);
                messageBody = mActivity.getString(R.string.commands_not_sent_message);
            }

            AlertDialog dialog = builder.create();
            dialog.setTitle(messageTitle);
            dialog.setMessage(messageBody);

            dialog.show();
        }
    }

    /**
     * Keeps the bound load-control view and wires its schedule button. It is called on every bind,
     * so the newest view always carries the listener.
     */
    public void getLoadControlWidget(LoadControlWidgetView widgetView)
    {
        loadControlWidget = widgetView;

        loadControlWidget.scheduleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scheduleLoadControlBtnPress();
            }
        });
    }

    /**
     * Binds the frequency widget with three visible choices, then fills their labels and states
     * through updateCommandFrequencyWidget.
     */
    @Override
    public void getCommandFrequencyWidget(GenericSelectionWidgetView widgetView)
    {
        commandFrequencyWidget = widgetView;

        commandFrequencyWidget.setVisibleSelections(3);
        commandFrequencyWidget.titleLabel.setText(mActivity.getString(R.string.command_frequency_title));

        updateCommandFrequencyWidget();

    }

    /**
     * Follows the same pattern for direction: store the view, show three choices, set the title,
     * then refresh through the inherited updateDirectionWidget.
     */
    @Override
    public void getDirectionWidget(GenericSelectionWidgetView widgetView)
    {
        directionWidget = widgetView;

        directionWidget.setVisibleSelections(3);
        directionWidget.titleLabel.setText(mActivity.getString(R.string.direction));

        updateDirectionWidget();
    }

    /**
     * Follows the same pattern for the pump widget, titled with the water label.
     */
    @Override
    public void getPumpWidget(GenericSelectionWidgetView widgetView)
    {
        pumpWidget = widgetView;

        pumpWidget.setVisibleSelections(3);
        pumpWidget.titleLabel.setText(mActivity.getString(R.string.water_title));

        updatePumpWidget();
    }

    /**
     * Start is button 1 and stop is button 2. The selected type gets state 1 and the other gets 0;
     * either drops to -1 when the group lacks permission for it at the current frequency. Any type
     * other than start now is shown with stop selected. Listeners are reattached on each refresh,
     * replacing the previous ones.
     */
    @Override
    public void updateCommandTypeWidget()
    {
        if (null != commandTypeWidget)
        {
            GenericSelectionWidgetView thisWidget = commandTypeWidget;

            boolean startAllowed = hasPermissionForSelectedCommand(pendingCommandType.PC_START_NOW);
            boolean stopAllowed = hasPermissionForSelectedCommand(pendingCommandType.PC_STOP_NOW);

            thisWidget.selection1Button.setText(mActivity.getString(R.string.start));
            thisWidget.selection2Button.setText(mActivity.getString(R.string.stop));

            if (selectedCommandType == pendingCommandType.PC_START_NOW)
            {
                int start1State = startAllowed ? 1 : -1;
                thisWidget.setSelectionButtonState(thisWidget.selection1Button, start1State);
                int start2State = stopAllowed ? 0 : -1;
                thisWidget.setSelectionButtonState(thisWidget.selection2Button, start2State);
            }
            else
            {
                int startState = startAllowed ? 0 : -1;
                thisWidget.setSelectionButtonState(thisWidget.selection1Button, startState);
                int stopState = stopAllowed ? 1 : -1;
                thisWidget.setSelectionButtonState(thisWidget.selection2Button, stopState);
            }

            thisWidget.selection1Button.setOnClickListener(new View.OnClickListener()
            {         // start
                @Override
                public void onClick(View v)
                {
                    commandTypeBtnPress(1);
                }
            });

            thisWidget.selection2Button.setOnClickListener(new View.OnClickListener()
            {         // stop
                @Override
                public void onClick(View v)
                {
                    commandTypeBtnPress(2);
                }
            });
        }
    }

    /**
     * Labels the three frequency buttons and gives state 1 to the one matching selectedFrequency;
     * any other frequency value leaves all three at 0. If the selected command is not permitted,
     * all three are then forced to -1, overriding the selection.
     */
    @Override
    public void updateCommandFrequencyWidget()
    {
        if (null != commandFrequencyWidget)
        {
            commandFrequencyWidget.selection1Button.setText(mActivity.getString(R.string.send_now_title));
            commandFrequencyWidget.selection2Button.setText(mActivity.getString(R.string.schedule_one_time_title));
            commandFrequencyWidget.selection3Button.setText(mActivity.getString(R.string.schedule_recurring_title));

            // set the selected election
            if (selectedFrequency == commandFrequency.FREQUENCY_NOW)
            {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection3Button, 0);
            }
            else if (selectedFrequency == commandFrequency.FREQUENCY_ONCE)
            {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection3Button, 0);
            }
            else if (selectedFrequency == commandFrequency.FREQUENCY_ALWAYS)
            {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection3Button, 1);
            }
            else
            {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, 0);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection3Button, 0);
            }

            if (!selectedPermission)
            {
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection1Button, -1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection2Button, -1);
                commandFrequencyWidget.setSelectionButtonState(commandFrequencyWidget.selection3Button, -1);
            }

            // Button indexes 1 to 3 match the cases in frequencyBtnPress.
            commandFrequencyWidget.selection1Button.setOnClickListener(new View.OnClickListener()
            {// now
                @Override
                public void onClick(View v)
                {
                    frequencyBtnPress(1);
                }
            });

            commandFrequencyWidget.selection2Button.setOnClickListener(new View.OnClickListener()    //one-time
            {
                @Override
                public void onClick(View v)
                {
                    frequencyBtnPress(2);
                }
            });

            commandFrequencyWidget.selection3Button.setOnClickListener(new View.OnClickListener()    //recurring
            {
                @Override
                public void onClick(View v)
                {
                    frequencyBtnPress(3);
                }
            });
        }
    }

    /**
     * Lets the superclass set the wait-for-pressure buttons, then forces both to -1 if the group
     * lacks wait-for-pressure support or the command is not permitted. Needs thisUnitGroup and
     * waitForPressureWidget set before the call.
     */
    @Override
    public void updateWaitForPressureWidget()
    {
        super.updateWaitForPressureWidget();

        if ((!thisUnitGroup.hasWFP()) || (!selectedPermission))
        {
            waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection1Button,-1);
            waitForPressureWidget.setSelectionButtonState(waitForPressureWidget.selection2Button,-1);
        }
    }

    /**
     * Asks the user to confirm a load-control override for every group unit that offers the
     * load-control command ability. Each such unit gets a PENDING entry, and the first ten are
     * listed by alias. The map is replaced before the dialog opens, so the entries exist even if
     * the user cancels.
     */
    public void scheduleLoadControlBtnPress()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        String messageTitle = mActivity.getString(R.string.confirm_title);
        RenraRenApplication appContext = (RenraRenApplication) mActivity.getApplicationContext();

        // While an earlier batch is still awaited, its status icons stay visible.
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        pendingCommandSerials = new HashMap<>();

        int numPivots = 0;

        String messageBody = "Do you want to schedule a 12 hour load control override for the following units?\n\n";
        for (int u=0; u<tempUnits.size(); u++)
        {
            Unit thisUnit = tempUnits.get(u);

            // Eligibility is decided per unit, with null passed as the second argument.
            if (thisUnit.hasAvailableCommandForKey(mActivity.getString(R.string.kLoadControlCmdAbility),null))
            {
                numPivots++;

                // Keyed by serial so commandResponseReceived can match the serial extra of each
                // response.
                pendingCommandSerials.put(thisUnit.serial,PENDING);

                // Only the first ten eligible units are named in the message.
                if (numPivots <= 10)
                {
                    messageBody += thisUnit.alias;
                    messageBody += "\n";
                }
            }

        }

        // Example: 13 eligible units name the first 10 and append the additional-units format
        // filled with 3.
        if (numPivots > 10)
        {
            String summaryAppend = String.format(mActivity.getString(R.string.additional_units_format),numPivots - 10);
            messageBody += summaryAppend;
        }

        // will perform on OK button press
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), (dialog, which) ->
        {
            // Runs only on OK. Marks the batch as awaited and turns on the status icons before
            // asking the group to send.
            awaitingCommands = true;
            showCommandStatus = true;

            // A single group-level call sends the override; responses are matched against the
            // per-unit map built above.
            thisUnitGroup.sendLoadControlOverride();
        });

        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {}); //dismiss

        AlertDialog dialog = builder.create();
        dialog.setTitle(mActivity.getString(R.string.confirm_title));
        dialog.setMessage(messageBody);

        dialog.show();
    }

    /**
     * Each selection handler in this class clears the status icons first, but only when no batch
     * is awaited. This keeps the results of an in-flight send on screen while the user edits.
     */
    @Override
    public void commandTypeBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        super.commandTypeBtnPress(btnIndex);
    }

    /**
     * Maps buttons 1, 2 and 3 to now, once and recurring; any other index keeps the current
     * frequency. It then re-checks permission at the new frequency and, if the chosen type is no
     * longer allowed, switches between start and stop when the other is allowed. Example: with
     * start selected, the user picks recurring and the group allows only stop as recurring, so the
     * selection becomes stop with selectedPermission true. If neither is allowed,
     * selectedPermission stays false, which sets the frequency buttons to -1 and blocks
     * scheduleCommandBtnPress.
     */
    @Override
    public void frequencyBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        switch (btnIndex)
        {
            case 1:
            {
                selectedFrequency = commandFrequency.FREQUENCY_NOW;
                break;
            }

            case 2:
            {
                selectedFrequency = commandFrequency.FREQUENCY_ONCE;
                break;
            }

            case 3:
            {
                selectedFrequency = commandFrequency.FREQUENCY_ALWAYS;
                break;
            }
        }

        selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);

        boolean hasStartPermission = hasPermissionForSelectedCommand(pendingCommandType.PC_START_NOW);
        boolean hasStopPermission = hasPermissionForSelectedCommand(pendingCommandType.PC_STOP_NOW);

        if (!selectedPermission)
        {
            if ((selectedCommandType == pendingCommandType.PC_START_NOW) && hasStopPermission)
            {
                selectedCommandType = pendingCommandType.PC_STOP_NOW;
                selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
            }
            else if ((selectedCommandType == pendingCommandType.PC_STOP_NOW) && hasStartPermission)
            {
                selectedCommandType = pendingCommandType.PC_START_NOW;
                selectedPermission = hasPermissionForSelectedCommand(selectedCommandType);
            }
        }

        // Refreshes every widget, because a frequency change can change the permission state shown
        // by each of them.
        updateWidgetArray();
    }

    @Override
    public void daysBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        super.daysBtnPress(btnIndex);
    }

    @Override
    public void directionBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        super.directionBtnPress(btnIndex);
    }

    @Override
    public void pumpBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        super.pumpBtnPress(btnIndex);
    }

    @Override
    public void waitForPressureBtnPress(int btnIndex)
    {
        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        super.waitForPressureBtnPress(btnIndex);
    }

    /**
     * Builds a confirmation that lists the group's pivot controllers permitted to run the current
     * command at its frequency. It also resets pendingCommandSerials to a PENDING entry for each
     * of them. A recurring command with no days selected (selectedDays of 0) gets a warning dialog
     * instead.
     */
    @Override
    public void scheduleCommandBtnPress()
    {
        // Presses are ignored while the selected command is not permitted; frequencyBtnPress keeps
        // selectedPermission current.
        if (!selectedPermission)
        {
            // ignore button press
            return;
        }

        //if we're repeating, make sure we have valid day
        if ((selectedFrequency == commandFrequency.FREQUENCY_ALWAYS) && (selectedDays == 0))
        {
            // need days selection
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

            builder.setIcon(R.drawable.yellow_alert);
            builder.setNegativeButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // dismiss
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(mActivity.getString(R.string.invalid_days_title));
            dialog.setMessage(mActivity.getString(R.string.invalid_days_message));
            dialog.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.agsense_alert_dialog_style);

        String messageBody = mActivity.getString(R.string.units_command_message);
        messageBody += "\n\n";

        // Used only to choose which pivots are listed. The OK handler calls getCurrentCommand
        // again, so the command sent reflects the selections at the moment OK is pressed.
        TimedCommand currentCommand = getCurrentCommand();

        if (!awaitingCommands)
        {
            showCommandStatus = false;
        }

        // The map is replaced before the user answers, so a cancelled dialog still leaves PENDING
        // entries for the listed pivots.
        pendingCommandSerials = new HashMap<>();

        int numPivots = 0;

        for (int u=0; u<tempUnits.size(); u++)
        {
            Unit thisUnit = tempUnits.get(u);

            // Units that are not pivot controllers get no tracking entry, so they never hold up
            // the completeness check in commandResponseReceived.
            if (thisUnit.isPivotController())
            {
                PivotController pivot = (PivotController) thisUnit;
                if(pivot.hasPermisssionForCommand(currentCommand.type, currentCommand.frequency))
                {
                    numPivots++;

                    pendingCommandSerials.put(pivot.serial,PENDING);

                    if (numPivots <= 10)
                    {
                        messageBody += pivot.alias;
                        messageBody += "\n";
                    }
                }
            }

        }

        // Same ten-name cap as the load-control dialog.
        if (numPivots > 10)
        {
            String summaryAppend = String.format(mActivity.getString(R.string.additional_units_format),numPivots - 10);
            messageBody += summaryAppend;
        }

        // will perform on OK button press
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), (dialog, which) ->
        {
            awaitingCommands = true;
            showCommandStatus = true;

            // The group receives the command; responses are matched against the pivots tracked
            // above.
            thisUnitGroup.sendTimedCommand(getCurrentCommand());
        });

        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), (dialog, which) -> {});  // dismiss

        AlertDialog dialog = builder.create();
        dialog.setTitle(mActivity.getString(R.string.confirm_title));
        dialog.setMessage(messageBody);
        dialog.show();

        // AlertDialog.show does not block, so these lines run right after the dialog appears,
        // before the user picks OK or cancel.
        setupCommands();
        notifyDataSetChanged();
    }

    /**
     * The summary section has one row per group unit. In the setup section, portrait tablets use
     * fixed counts: 3 with load control, 2 without. Other layouts use one row per widget code plus
     * one extra last row, which setupWidgetCorners rounds at the bottom. A load-control-only group
     * drops one row: widgetArray is then [9], so 1 + 1 - 1 leaves just the load-control row.
     */
    @Override
    public int getChildrenCount(int section)
    {
        if (section == summarySection)
        {
            return tempUnits.size();
        }

        if (section == setupCmdsSection)
        {
            int deductLoadControl = thisUnitGroup.hasLoadControlOnly() ? 1 : 0;

            if (mActivity.getResources().getBoolean(R.bool.isPortraitTablet))
            {
                if (thisUnitGroup.hasLoadControl())
                    return 3 - deductLoadControl;
                else
                    return 2 - deductLoadControl;
            }
            else
            {
                return widgetArray.size() + 1 - deductLoadControl;
            }
        }

        return super.getChildrenCount(section);
    }

    /**
     * View types are layout resource ids, which onCreateViewHolder inflates directly. Summary rows
     * use the group summary layout, and a setup row holding LOAD_CONTROL_WIDGET uses the
     * load-control layout. Every other row goes to the superclass, including the extra row past
     * the end of widgetArray.
     */
    @Override
    public int getChildItemViewType(int section, int position)
    {
        if (section == summarySection)
        {
            return R.layout.list_item_group_command_summary;
        }

        if (section == setupCmdsSection)
        {
            if (position < widgetArray.size())
            {
                int widgetCode = widgetArray.get(position);

                if (widgetCode == LOAD_CONTROL_WIDGET)
                {
                    return R.layout.list_item_load_control_widget;
                }
                else
                {
                    return super.getChildItemViewType(section, position);
                }
            }
            else
            {
                return super.getChildItemViewType(section, position);
            }
        }

        return super.getChildItemViewType(section, position);
    }

    /**
     * Binds summary rows from tempUnits and binds the load-control row itself; all other setup
     * rows go to the superclass.
     */
    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int section, int position)
    {
        if (section == summarySection)
        {
            GroupCommandSummaryViewHolder summaryHolder = (GroupCommandSummaryViewHolder) holder;

            // The tag records the row position on the item view.
            summaryHolder.itemView.setTag(position);

            Unit thisUnit = tempUnits.get(position);

            // A pivot controller row describes what the current command would do for that unit. If
            // the unit lacks permission for the command at its frequency, the row is dimmed to 0.5
            // alpha and shows the none label.
            if (thisUnit.isPivotController())
            {
                PivotController thisController = (PivotController) thisUnit;
                if (null != thisController)
                {
                    summaryHolder.aliasLabel.setText(thisController.alias);
                    summaryHolder.glanceGraphicView.thisUnit = thisController;

                    // Both indicators start hidden on each bind because a recycled holder may
                    // still show them from an earlier row.
                    summaryHolder.statusImage.setVisibility(View.GONE);
                    summaryHolder.progressIndicatorView.setVisibility(View.GONE);

                    // Read at bind time, so every row follows the live selections.
                    TimedCommand currentCommand = getCurrentCommand();

                    if(thisController.hasPermisssionForCommand(currentCommand.type, currentCommand.frequency))
                    {
                        summaryHolder.interiorLayout.setAlpha(1.0f);
                        String labelString = mActivity.getString(R.string.start);

                        if (currentCommand.type == pendingCommandType.PC_STOP_NOW)
                        {
                            labelString = mActivity.getString(R.string.stop);
                        }

                        // Any other frequency adds no suffix.
                        if (currentCommand.frequency == commandFrequency.FREQUENCY_NOW)
                        {
                            labelString = labelString + " " + mActivity.getString(R.string.now);
                        }
                        else if (currentCommand.frequency == commandFrequency.FREQUENCY_ONCE)
                        {
                            labelString = labelString + " " + mActivity.getString(R.string.one_time_title);
                        }
                        else if (currentCommand.frequency == commandFrequency.FREQUENCY_ALWAYS)
                        {
                            labelString = labelString + " " + mActivity.getString(R.string.recurring_title);
                        }

                        // Direction and water details are added only for start. Example: start at
                        // one time, with selectedDirection REVERSE_WET and a controller allowed
                        // both reverse and wet at that frequency. The label is then the start
                        // label, a space, the one-time label, then ", " with the reverse label and
                        // ", " with the wet label.
                        if (currentCommand.type == pendingCommandType.PC_START_NOW)
                        {
                            boolean directionNotSet = true;
                            boolean pumpNotSet = true;

                            pendingCommandType direction = pendingCommandType.PC_DIRECTION_FORWARD;

                            // The FORWARD and REVERSE values pick a direction; WET_ONLY, DRY_ONLY
                            // or a null selection leave it unset, so no direction text is added.
                            if ((null != selectedDirection) && ((selectedDirection == startSideType.FORWARD_DRY) || (selectedDirection == startSideType.FORWARD_WET) || (selectedDirection == startSideType.FORWARD_ONLY)))
                            {
                                direction = pendingCommandType.PC_DIRECTION_FORWARD;
                                directionNotSet = false;
                            }
                            else if ((null != selectedDirection) && ((selectedDirection == startSideType.REVERSE_DRY) || (selectedDirection == startSideType.REVERSE_WET) || (selectedDirection == startSideType.REVERSE_ONLY)))
                            {
                                direction = pendingCommandType.PC_DIRECTION_REVERSE;
                                directionNotSet = false;
                            }

                            // Each part is appended only if this particular controller is allowed
                            // it at the command's frequency, so rows within one group can differ.
                            if (!directionNotSet && thisController.hasPermisssionForCommand(direction, currentCommand.frequency))
                            {
                                if (direction == pendingCommandType.PC_DIRECTION_FORWARD)
                                {
                                    labelString = labelString + ", " + mActivity.getString(R.string.forward);
                                }
                                else
                                {
                                    labelString = labelString + ", " + mActivity.getString(R.string.reverse);
                                }
                            }

                            pendingCommandType pump = pendingCommandType.PC_PUMP_DRY;

                            // FORWARD_ONLY and REVERSE_ONLY match neither list, so no water text
                            // is added for them.
                            if ((selectedDirection == startSideType.FORWARD_DRY) || (selectedDirection == startSideType.REVERSE_DRY) || (selectedDirection == startSideType.DRY_ONLY))
                            {
                                pump = pendingCommandType.PC_PUMP_DRY;
                                pumpNotSet = false;
                            }
                            else if ((selectedDirection == startSideType.FORWARD_WET) || (selectedDirection == startSideType.REVERSE_WET) || (selectedDirection == startSideType.WET_ONLY))
                            {
                                pump = pendingCommandType.PC_PUMP_WET;
                                pumpNotSet = false;
                            }

                            if (!pumpNotSet && thisController.hasPermisssionForCommand(pump, currentCommand.frequency))
                            {
                                if (pump == pendingCommandType.PC_PUMP_DRY)
                                {
                                    labelString = labelString + ", " + mActivity.getString(R.string.dry_title);
                                }
                                else
                                {
                                    labelString = labelString + ", " + mActivity.getString(R.string.wet_title);
                                }
                            }

                            // The wait-for-pressure suffix needs a FieldCommander unit with a
                            // pressure sensor, w2cp set, version 38 or above, and
                            // wait-for-pressure selected.
                            if (thisController.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE)
                            {
                                FieldCommander fc = (FieldCommander) thisController;
                                if (fc.hasPressureSensor() && fc.w2cp && (fc.version >= 38) && selectedWFP)
                                {
                                    labelString = labelString + ", " + mActivity.getString(R.string.wait_for_pressure_abbreviation);
                                }
                            }
                        }

                        summaryHolder.directionLabel.setText(labelString);

                        // Status icons appear only while showCommandStatus is set and the unit has
                        // a tracking entry. PENDING shows the spinner, ack the green check, and
                        // any other value the red cross.
                        if (showCommandStatus)
                        {
                            if (pendingCommandSerials.containsKey(thisController.serial))
                            {
                                String cmdStatus = pendingCommandSerials.get(thisController.serial);

                                if (cmdStatus.equals(PENDING))
                                {
                                    // mark as pending
                                    summaryHolder.progressIndicatorView.setVisibility(View.VISIBLE);
                                }
                                else if (cmdStatus.equals(ACKNOWLOEDGED))
                                {
                                    summaryHolder.statusImage.setVisibility(View.VISIBLE);
                                    summaryHolder.statusImage.setImageResource(R.drawable.green_checkmark);
                                }
                                else
                                {
                                    summaryHolder.statusImage.setVisibility(View.VISIBLE);
                                    summaryHolder.statusImage.setImageResource(R.drawable.red_x);
                                }
                            }
                        }
                    }
                    else
                    {
                        summaryHolder.interiorLayout.setAlpha(0.5f);
                        summaryHolder.directionLabel.setText(mActivity.getString(R.string.none_title));
                    }
                }
            }
            else
            {
                // Non-pivot units show no command. Crop link units stay at full opacity, while
                // others are dimmed.
                summaryHolder.aliasLabel.setText(thisUnit.alias);
                summaryHolder.glanceGraphicView.thisUnit = thisUnit;

                summaryHolder.statusImage.setVisibility(View.GONE);
                summaryHolder.progressIndicatorView.setVisibility(View.GONE);

                if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE)
                {
                    summaryHolder.interiorLayout.setAlpha(1.0f);
                }
                else
                {
                    summaryHolder.interiorLayout.setAlpha(0.5f);
                }

                summaryHolder.directionLabel.setText(mActivity.getString(R.string.none_title));
            }
        }
        else if ((section == setupCmdsSection) && (position < widgetArray.size()) && (widgetArray.get(position) == LOAD_CONTROL_WIDGET))
        {
            // Must run before the margin change below, because setupWidgetCorners sets the bottom
            // margin to 0 at position 0.
            setupWidgetCorners(holder, position);

            LoadControlWidgetViewHolder loadControlWidgetViewHolder = (LoadControlWidgetViewHolder) holder;

            if (thisUnitGroup.hasLoadControlOnly())
            {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loadControlWidgetViewHolder.containerLayout.getLayoutParams();
                // 8dp converted to pixels for the display density, for example 24 px at density 3.
                float bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mActivity.getResources().getDisplayMetrics());
                layoutParams.bottomMargin = (int) bottomMargin;
            }

            // Stores the view and wires the schedule button again on every bind.
            getLoadControlWidget(loadControlWidgetViewHolder.widgetView);
        }
        else
        {
            super.onBindChildViewHolder(holder, section, position);
        }
    }

    /**
     * Inflates viewType as a layout id. For types the superclass owns, this inflated view is
     * dropped and the superclass builds its own holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = mActivity.getLayoutInflater().inflate(viewType, parent, false);

        if (viewType == R.layout.list_item_group_command_summary)
        {
            return new GroupCommandSummaryViewHolder(convertView);
        }
        else if (viewType == R.layout.list_item_load_control_widget)
        {
            return new LoadControlWidgetViewHolder(convertView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Rounds corners and sets 12dp margins by row position. With load control, position 0 is the
     * load-control card rounded on all sides, and position 1 rounds its top corners. Otherwise,
     * position 0 rounds the top, position widgetArray.size() (the extra last row) rounds the
     * bottom, and rows in between get no rounding and no margins. The casts rely on widgetArray[0]
     * being the load-control code whenever the group has load control. They also rely on the
     * container's layout params being LinearLayout params in the load-control row and FrameLayout
     * params in generic rows.
     */
    @Override
    public void setupWidgetCorners(RecyclerView.ViewHolder holder, int position)
    {
        if ((position <= 1) && thisUnitGroup.hasLoadControl())
        {
            if (position == 0)
            {
                LoadControlWidgetViewHolder thisHolder = (LoadControlWidgetViewHolder) holder;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thisHolder.containerLayout.getLayoutParams();

                // 12dp in pixels, for example 36 px at density 3; the same conversion is repeated
                // in the branches below.
                float standardMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.All;
                layoutParams.topMargin = (int) standardMargin;
                layoutParams.bottomMargin = 0;
                thisHolder.containerLayout.setLayoutParams(layoutParams);
            }
            else if (position == 1)
            {
                GenericSelectionWidgetViewHolder thisHolder = (GenericSelectionWidgetViewHolder) holder;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thisHolder.containerLayout.getLayoutParams();

                float standardMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
                layoutParams.topMargin = (int) standardMargin;
                layoutParams.bottomMargin = 0;
                thisHolder.containerLayout.setLayoutParams(layoutParams);
            }
        }
        else
        {
            GenericSelectionWidgetViewHolder thisHolder = (GenericSelectionWidgetViewHolder) holder;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thisHolder.containerLayout.getLayoutParams();

            float standardMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());

            if(position == 0)
            {
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Top;
                layoutParams.topMargin = (int) standardMargin;
                layoutParams.bottomMargin = 0;
            }
            else if (position == widgetArray.size())
            {
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.Bottom;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = (int) standardMargin;
            }
            else
            {
                thisHolder.containerLayout.cornersToRound = RoundedFrameLayout.CornersToRound.None;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }

            thisHolder.containerLayout.setLayoutParams(layoutParams);

        }
    }



}
